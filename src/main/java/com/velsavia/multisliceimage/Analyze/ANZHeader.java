package com.velsavia.multisliceimage.Analyze;

import com.velsavia.io.ByteSwap;
import com.velsavia.io.Input;
import com.velsavia.io.Output;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Common fields and binary layout shared by NIFTI and Analyze 7.5 headers. Fields are read and
 * written in one fixed order, with multi-byte values in byteOrder. Each reader and writer below
 * must keep that same order, or every later field shifts.
 */
public abstract class ANZHeader implements Cloneable
{
    static final String NEW_LINE = System.getProperty("line.separator");
    public static final String EXTENSION = ".hdr";
    public static final String UPPERCASE_EXTENSION = EXTENSION.toUpperCase();
    /**
     * The compressed forms append ".gz" after the header extension, giving ".hdr.gz" and
     * ".HDR.gz".
     */
    public static final String COMPRESSED_EXTENSION = EXTENSION + ".gz";
    public static final String COMPRESSED_UPPERCASE_EXTENSION = UPPERCASE_EXTENSION + ".gz";

    /**
     * Create a header instance, either a NIFTI or Analyze 7.5 header depending on the type of file opened.
     * @param fileName
     * @return appropriate type of header object.
     * @throws ANZException if no header available.
     */
    static ANZHeader getInstance(String fileName)
            throws ANZException
    {
            // NIFTI is tried first. Any IOException from it falls back to Analyze 7.5, and only
            // the Analyze 7.5 failure message reaches the ANZException.
            try
            {
                return new NIFTIHeader(fileName);
            }
            catch (IOException ioe)
            {
                try
                {
                    return new Analyze75Header(fileName);
                }
                catch (IOException ioe2)
                {
                    throw new ANZException("could not open Analyze header: " + ioe2.getMessage());
                }
            }
    }

    int     sizeOfHdr = HDR_SIZE;
    static final int HDR_SIZE = 348;
    /**
     * The fixed-length byte fields are copied and written at their array lengths. The parameter
     * constructor replaces this array with the one from getDataTypeByteArray(), and both write
     * methods then use that array's length.
     */
    byte[]  dataTypeString = new byte[DATATYPESTRING_LEN];
    static final int DATATYPESTRING_LEN = 10;
    byte[]  dbName = new byte[DBNAME_LEN];
    static final int DBNAME_LEN = 18;
    int     extents = 16384;
    short   sessionError = 0;
    byte    regular = (byte) 0x72;
    /**
     * freqDim, phaseDim and sliceDim hold 2 bits each, packed into one dim_info byte as bits 0-1,
     * 2-3 and 4-5. For example, 1, 2 and 3 pack to 1 | 8 | 48 = 57 (0x39).
     */
    byte    freqDim = (byte) 1;
    byte    phaseDim = (byte) 2;
    byte    sliceDim = (byte) 3;
    public static final int MAXDIM = 7;
    /**
     * dim[0] holds the number of dimensions; dim[1..dim[0]] hold the sample counts, columns first.
     * setDims() sets entries past dim[0] to 1.
     */
    short[] dim = new short[MAXDIM + 1];
    float   intentP1 = (float) 0.0;
    float   intentP2 = (float) 0.0;
    float   intentP3 = (float) 0.0;
    NIFTIIntent intent = NIFTIIntent.NONE;
    ANZPixFormat dataType;
    short   bitpix;
    short   sliceStart;
    /**
     * Indexed like dim: pixdim[1..3] are the x, y and z sizes and pixdim[4] is the time between
     * frames. pixdim[0] is copied and written but never interpreted here.
     */
    float[] pixdim = new float[MAXDIM + 1];
    protected Float voxOffset = null; // we don't initialize this until we know where the image pixel data are to be written
    float   scaleSlope = (float) 0.0;
    float   scaleIntercept = (float) 0.0;
    short   sliceEnd = 0;
    SliceOrder sliceOrder = SliceOrder.UNSET;
    XYZUnits xyzUnits = XYZUnits.MM;
    TUnits  tUnits = TUnits.SEC;
    float   calMax;
    float   calMin;
    float   sliceDuration = (float) 0.0;
    float   tOffset;
    int     glMax;
    int     glMin;
    private static final int DESCRIP_LEN = 80;
    private static final int AUX_FILE_LEN = 24;
    byte[]  descrip = new byte[DESCRIP_LEN];
    byte[]  auxFile = new byte[AUX_FILE_LEN];

    //// some non-Analyze header-specific values
    RandomAccessFile raf = null;
    private final boolean compressed; // is the image compressed? Only supported in NIFTI files

    /**
     * Starts at native order, and the reading constructors may flip it. Both write methods use it,
     * so a header read in swapped order is written back in that same order. The copy constructor
     * does not copy it.
     */
    ByteOrder byteOrder = ByteOrder.nativeOrder();

    /**
     * Converts a filename to an existing Analyze header file. Any extension is first
     * removed from the filename; then the extension ".hdr" is tried, and if no such
     * file exists, the upper-case extension ".HDR" is tried.
     *
     * @param fileName the filename to convert.
     *
     * @return A File representing an existing Analyze header file.
     *
     * @throws ANZException if no equivalent Analyze header file can be found.
     */
    static File toHeaderFile(String fileName)
            throws ANZException
    {
            // Only ".hdr" and then ".HDR" are tried, not the compressed extensions. If both files
            // exist, the lower-case one wins.
            try
            {
                // first remove any extension:
                String baseName = ANZImage.stripExtension(fileName);
                // put the lower case extension first:
                String testFileName = baseName + EXTENSION;
                File file = null;
                try
                {
                    file = new File(testFileName);
                    // This FileNotFoundException is caught by the inner handler, which retries
                    // with ".HDR". The one thrown for ".HDR" reaches the outer handler and becomes
                    // an ANZException.
                    if (!file.exists())
                        throw new FileNotFoundException(testFileName + " not found");
                    else // it exists!
                        return file;
                }
                catch (IOException ioe)
                {
                    // try again with the uppercase extension:
                    testFileName = baseName + UPPERCASE_EXTENSION;
                    file = new File(testFileName);
                    if (!file.exists())
                        throw new FileNotFoundException(testFileName + " not found");
                    else // it exists!
                        return file;
                }
            }
            catch (IOException ioe)
            {
                throw new ANZException("couldn't open Analyze header: " + ioe.getMessage());
            }
    }


    /**
     * Constructs an ANZHeader from the supplied parameters.
     *
     * @param dataType
     * @param compressed is the image data compressed
     * @param sampleCounts the number of pixels in each dimension
     * @throws ANZException if the header cannot be constructed for some reason.
     */
    ANZHeader(ANZPixFormat dataType, boolean compressed, Short ... sampleCounts)
            throws ANZException
    {
        // setDims() validates the sample counts and may throw, so an invalid dimensionality fails
        // construction. bitpix is derived from dataType, so the two always agree for headers built
        // this way.
        this.dataType = dataType;
        // set the data type string from the given data type:
        dataTypeString = dataType.getDataTypeByteArray();
        // set the bits per pixel from the given data type:
        bitpix = (short) dataType.getPixelDataType().getBitsPerPixel();

        // set the image dimensions from the given sample counts:
        this.setDims(sampleCounts);
        // compressed is final and must be assigned on every path that completes.
        this.compressed = compressed;
    }

    /**
     * Constructs an ANZHeader from the supplied input stream, and reads in the data.
     *
     * @param is       the input stream containing the header.
     * @param compressed is the image data compressed
     * @throws ANZException if a header cannot be constructed for some reason.
     */
    ANZHeader(InputStream is, boolean compressed)
            throws ANZException
    {
        // Reads the fixed header fields in file order. Unlike the RandomAccessFile constructor, it
        // makes no bitpix/data-type consistency check. On an I/O failure is is left open for the
        // caller.
        try
        {
            //// read the header structure:
            byte byte_val;
            // Native order is a first guess, corrected below once dim[0] has been read.
            byteOrder = ByteOrder.nativeOrder();

            // first, the size of the header structure (not stored)
            int headerSize = Input.Integer(is, byteOrder);

            // now the data type string:
            for (int i = 0; i < DATATYPESTRING_LEN; i++)
            {
                int inputInt = is.read();
                if (inputInt == -1)
                    throw new IOException("end of data reading data-type string");
                // read() returns 0..255, or -1 at end of stream. A -1 part-way through a field
                // aborts the whole read.
                dataTypeString[i] = (byte) (inputInt & 0xff);
            }

            // now the db name:
            for (int i = 0; i < DBNAME_LEN; i++)
            {
                int inputInt = is.read();
                if (inputInt == -1)
                    throw new IOException("end of file reading db name");
                dbName[i] = (byte) (inputInt & 0xff);
            }

            // now the extents:
            extents = Input.Integer(is, byteOrder);

            // then the session error:
            sessionError = Input.Short(is, byteOrder);

            // then the regular:
            regular = (byte) is.read();

            // then the freq/phase/slice dim bytes:
            byte_val = (byte) is.read();
            // Only the low six bits carry data; bits 6-7 are dropped.
            freqDim = (byte) (byte_val & 0x3);
            phaseDim = (byte) ((byte_val >> 2) & 0x3);
            sliceDim = (byte) ((byte_val >> 4) & 0x3);

            // then the dimensions:
            for (int i = 0; i <= 7; i++)
            {
                dim[i] = Input.Short(is, byteOrder);
                // dim[0] must lie between 1 and 7. Otherwise the file is taken to be in the other
                // byte order: a 3 stored big-endian reads as 768 little-endian. dim[0] and the
                // remaining fields are then read or corrected with the flipped order.
                if (i == 0 && (dim[0] < 1 || dim[0] > 7)) // check for byte order problems
                {
                    // byte order around the wrong way - will have to go around again
                    if (byteOrder == ByteOrder.LITTLE_ENDIAN)
                        byteOrder = ByteOrder.BIG_ENDIAN;
                    else
                        byteOrder = ByteOrder.LITTLE_ENDIAN;
                    // correct the bytes we've already read:
                    ByteSwap.Integer(headerSize);
                    // extents and sessionError are the only multi-byte fields read before dim.
                    // dataTypeString, dbName, regular and dim_info are single bytes and need no
                    // swapping.
                    extents = ByteSwap.Integer(extents);
                    sessionError = ByteSwap.Short(sessionError);
                    dim[0] = ByteSwap.Short(dim[0]);
                }
            }

            // read the intent parameters:
            intentP1 = Input.Float(is, byteOrder);
            intentP2 = Input.Float(is, byteOrder);
            intentP3 = Input.Float(is, byteOrder);

            // read the intent code:
            intent = NIFTIIntent.getIntent(is, byteOrder);

            // read the datatype:
            dataType = ANZPixFormat.getFormat(is, byteOrder);

            // read the number of bits per pixel:
            bitpix = Input.Short(is, byteOrder);

            // read the slice start:
            sliceStart = Input.Short(is, byteOrder);

            // read the pixel dimensions:
            for (int i = 0; i <= 7; i++)
                pixdim[i] = Input.Float(is, byteOrder);

            // read the vox offset:
            voxOffset = Input.Float(is, byteOrder);

            // read the scale slope:
            scaleSlope = Input.Float(is, byteOrder);

            // read the scale intercept:
            scaleIntercept = Input.Float(is, byteOrder);

            // read the slice end:
            sliceEnd = Input.Short(is, byteOrder);

            // read the slice order:
            sliceOrder = SliceOrder.getOrder(is);

            // read the units of measurement:
            byte_val = (byte) is.read();
            // The xyz and time units share one byte; each enum takes its own bits from it. The
            // write methods OR them back together.
            xyzUnits = XYZUnits.getUnits(byte_val);
            tUnits = TUnits.getUnits(byte_val);

            // read the cal max:
            calMax = Input.Float(is, byteOrder);

            // read the cal min:
            calMin = Input.Float(is, byteOrder);

            // read the slice duration:
            sliceDuration = Input.Float(is, byteOrder);

            // read the offset time:
            tOffset = Input.Float(is, byteOrder);

            // read the max and min glevels;
            glMax = Input.Integer(is, byteOrder);
            glMin = Input.Integer(is, byteOrder);

            // read the description:
            for (int i = 0; i < DESCRIP_LEN; i++)
            {
                int inputInt = is.read();
                if (inputInt == -1)
                    throw new IOException("end of file reading descrip");
                descrip[i] = (byte) (inputInt & 0xff);
            }

            // read the aux file string:
            for (int i = 0; i < AUX_FILE_LEN; i++)
            {
                int inputInt = is.read();
                if (inputInt == -1)
                    throw new IOException("end of file reading aux file name");
                auxFile[i] = (byte) (inputInt & 0xff);
            }

            // Taken from the argument, not from the header contents.
            this.compressed = compressed;
        }
        catch (IOException ioe)
        {
            throw new ANZException("I/O error reading Analyze Header: " + ioe.getMessage());
        }
    }

    /**
     * Constructs an ANZHeader from the supplied randomAccessFile.
     *
     * @param f the randomAccessFile containing the header.
     * @throws ANZException if a header cannot be constructed for some reason.
     *                           The file is closed if this exception is thrown.
     */
    ANZHeader(RandomAccessFile f)
            throws ANZException
    {
        // Same layout as the stream constructor, read from offset 0 whatever the current file
        // pointer. It also rejects a header whose bitpix differs from the bits per pixel of the
        // decoded data type. On any I/O failure f is closed before the ANZException is thrown, so
        // the caller must not reuse it.
        try
        {
            byte byte_val;
            f.seek(0); // make sure we're at the start of the file
            byteOrder = ByteOrder.nativeOrder();

            // read the header size (not stored):
            int headerSize = Input.Integer(f, byteOrder);

            // read the data type string:
            for (int i = 0; i < DATATYPESTRING_LEN; i++)
            {
                int fInt = f.read();
                if (fInt == -1)
                    throw new IOException("end of file reading data type string");
                dataTypeString[i] = (byte) (fInt & 0xff);
            }

            // read the db name:
            for (int i = 0; i < DBNAME_LEN; i++)
            {
                int inputInt = f.read();
                if (inputInt == -1)
                    throw new IOException("end of file reading db name");
                dbName[i] = (byte) (inputInt & 0xff);
            }

            // read the extents:
            extents = Input.Integer(f, byteOrder);

            // read the session error:
            sessionError = Input.Short(f, byteOrder);

            // read regular:
            regular = (byte) f.read();

            // read dim_info byte:
            byte_val = (byte) f.read();
            // extract frequency, phase and slice dimensions:
            freqDim = (byte) (byte_val & 0x3);
            phaseDim = (byte) ((byte_val >> 2) & 0x3);
            sliceDim = (byte) ((byte_val >> 4) & 0x3);

            // read dimensions:
            for (int i = 0; i <= 7; i++)
            {
                dim[i] = Input.Short(f, byteOrder);
                // Same byte-order detection as the stream constructor; MAXDIM is 7.
                if (i == 0 && (dim[0] < 1 || dim[0] > MAXDIM)) // check for byte order problems
                {
                    // byte order around the wrong way - will have to go around again
                    if (byteOrder == ByteOrder.LITTLE_ENDIAN)
                        byteOrder = ByteOrder.BIG_ENDIAN;
                    else
                        byteOrder = ByteOrder.LITTLE_ENDIAN;
                    // correct the bytes we've already read:
                    ByteSwap.Integer(headerSize);
                    extents = ByteSwap.Integer(extents);
                    sessionError = ByteSwap.Short(sessionError);
                    dim[0] = ByteSwap.Short(dim[0]);
                }
            }

            // read the intent parameters:
            intentP1 = Input.Float(f, byteOrder);
            intentP2 = Input.Float(f, byteOrder);
            intentP3 = Input.Float(f, byteOrder);

            // read the intent code:
            intent = NIFTIIntent.getIntent(f, byteOrder);

            // get the data type:
            dataType = ANZPixFormat.getFormat(f, byteOrder);

            // read bits per pixel:
            bitpix = Input.Short(f, byteOrder);

            // basic integrity check on bits per pixel:
            if (dataType.getPixelDataType().getBitsPerPixel() != (int) bitpix)
                throw new IOException("mismatch between data type (" + dataType +
                                          ") + and number of bits/pixel (" + bitpix + ") in header");

            // read slice start:
            sliceStart = Input.Short(f, byteOrder);

            // read the pixel dimensions:
            for (int i = 0; i <= 7; i++)
                pixdim[i] = Input.Float(f, byteOrder);

            // read vox offset:
            voxOffset = Input.Float(f, byteOrder);

            // read scale slope:
            scaleSlope = Input.Float(f, byteOrder);

            // read scale intercept:
            scaleIntercept = Input.Float(f, byteOrder);

            // read the slice end:
            sliceEnd = Input.Short(f, byteOrder);

            // read the slice code:
            sliceOrder = SliceOrder.getOrder(f);

            // read the units byte:
            byte_val = (byte) f.read();
            xyzUnits = XYZUnits.getUnits(byte_val);
            tUnits = TUnits.getUnits(byte_val);

            // read the cal max:
            calMax = Input.Float(f, byteOrder);

            // read the cal min:
            calMin = Input.Float(f, byteOrder);

            // read the slice duration:
            sliceDuration = Input.Float(f, byteOrder);

            // read the time offset:
            tOffset = Input.Float(f, byteOrder);

            // read the glMax & glMin:
            glMax = Input.Integer(f, byteOrder);
            glMin = Input.Integer(f, byteOrder);

            // read the description string ...
            for (int i = 0; i < DESCRIP_LEN; i++)
            {
                int fInt = f.read();
                if (fInt == -1)
                    throw new IOException("end of file reading descrip");
                descrip[i] = (byte) (fInt & 0xff);
            }

            // ... and the aux file name:
            for (int i = 0; i < AUX_FILE_LEN; i++)
            {
                int fInt = f.read();
                if (fInt == -1)
                    throw new IOException("end of file reading aux file name");
                auxFile[i] = (byte) (fInt & 0xff);
            }

            // Headers read through a RandomAccessFile are always treated as uncompressed.
            compressed = false;
        }
        catch (IOException e)
        {
            try
            {
                // A failure to close is ignored, so the original read error is the one reported.
                f.close();
            }
            catch (IOException ignored)
            {
            }
            throw new ANZException("I/O error reading Analyze Header: " + e.getMessage());
        }
    }

    /**
     * Creates a header which is a copy of the supplied header, except that the
     * vox offset is not yet assigned.
     *
     * @param h the header
     * @param compressed is the image data compressed.
     */
    ANZHeader(ANZHeader h, boolean compressed)
    {
        // Copies every header field except voxOffset. raf and byteOrder are not taken from h, so
        // the copy has a null raf and native byte order. Arrays are copied element by element, so
        // the copy shares no array with h.
        sizeOfHdr = h.sizeOfHdr;
        // the data type string:
        for (int i = 0; i < dataTypeString.length; i++)
            dataTypeString[i] = h.dataTypeString[i];

        // set the db name:
        for (int i = 0; i < dbName.length; i++)
            dbName[i] = h.dbName[i];

        // the extents:
        extents = h.extents;

        // the session error:
        sessionError = h.sessionError;

        // regular:
        regular = h.regular;

        // the freq dim, phase dim and slice dim:
        freqDim = h.freqDim;
        phaseDim = h.phaseDim;
        sliceDim = h.sliceDim;

        // the dimensions:
        for (int i = 0; i <= 7; i++)
            dim[i] = h.dim[i];

        // the intent parameters:
        intentP1 = h.intentP1;
        intentP2 = h.intentP2;
        intentP3 = h.intentP3;
        intent = h.intent;

        // the data type:
        dataType = h.dataType;

        // bits per pixel:
        bitpix = h.bitpix;

        // slice start:
        sliceStart = h.sliceStart;

        // the pixel dimensions:
        for (int i = 0; i <= 7; i++)
            pixdim[i] = h.pixdim[i];

        // vox offset - not yet assigned:
        voxOffset = null;

        // the scale slope:
        scaleSlope = h.scaleSlope;

        // the scale intercept:
        scaleIntercept = h.scaleIntercept;

        // the slice end:
        sliceEnd = h.sliceEnd;

        // the slice order:
        sliceOrder = h.sliceOrder;

        // the units of measurement for each dimension:
        xyzUnits = h.xyzUnits;
        tUnits = h.tUnits;

        // the cal max:
        calMax = h.calMax;

        // the cal min:
        calMin = h.calMin;

        // the slice duration:
        sliceDuration = h.sliceDuration;

        // the offset time:
        tOffset = h.tOffset;

        // the max and min glevels:
        glMax = h.glMax;
        glMin = h.glMin;

        // the description string ...
        for (int i = 0; i < descrip.length; i++)
            descrip[i] = h.descrip[i];

        // ... and the aux file name:
        for (int i = 0; i < auxFile.length; i++)
            auxFile[i] = h.auxFile[i];

        this.compressed = compressed;
    }

    boolean isCompressed()
    {
        return compressed;
    }


    /**
     * Gets the offset to the image
     *
     * @return The number of bytes from the start of the file to the image data.
     */
    abstract int getVoxOffset();

    /**
     * Gets a copy of the header. This involves cloning the internal data structures as well.
     * The returned clone has a null randomAccessFile.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Float, enum and ByteOrder values are immutable or shared constants, so the shallow copy
        // is enough for them. Only the arrays are cloned.
        ANZHeader anheader = (ANZHeader) super.clone(); // perform the shallow copy

        // A clone never shares the original's open file.
        anheader.raf = null; // it has a null RandomAccessFile
        anheader.dataTypeString = this.dataTypeString.clone();
        anheader.dbName = this.dbName.clone();
        anheader.dim = this.dim.clone();
        anheader.pixdim = this.pixdim.clone();
        anheader.descrip = this.descrip.clone();
        anheader.auxFile = this.auxFile.clone();

        return anheader;
    }

    /**
     * Write out the header to disk.
     *
     * @param imageFilename
     * @throws IOException
     */
    abstract void write(String imageFilename)
            throws IOException;

    /**
     * Writes out this object in Analyze header format, to the given OutputStream.
     *
     * @param os The OutputStream to write to.
     * @throws IOException if a write error occurs.
     */
    void write(OutputStream os)
            throws IOException
    {
        // now write the hdr stuff to the stream:
        Output.Integer(sizeOfHdr, os, byteOrder);

        // the data type string:
        os.write(dataTypeString, 0, dataTypeString.length);

        // the db name:
        os.write(dbName, 0, dbName.length);

        // the extents:
        Output.Integer(extents, os, byteOrder);

        // the session error:
        Output.Short(sessionError, os, byteOrder);

        // regular:
        os.write(regular);

        // the freq dim, phase dim and slice dim:
        os.write((byte) (freqDim | (phaseDim << 2) | (sliceDim << 4)));

        // now the dimensions:
        for (int i = 0; i <= 7; i++)
            Output.Short(dim[i], os, byteOrder);

        // the intent parameters:
        Output.Float(intentP1, os, byteOrder);
        // Field order and widths here must match the reading constructors and
        // write(RandomAccessFile) exactly.
        Output.Float(intentP2, os, byteOrder);
        Output.Float(intentP3, os, byteOrder);

        // the intent code:
        intent.write(os, byteOrder);

        // the datatype:
        dataType.write(os, byteOrder);

        // bits per pixel:
        Output.Short(bitpix, os, byteOrder);

        // slice start:
        Output.Short(sliceStart, os, byteOrder);

        // the pixel dimensions:
        for (int i = 0; i <= 7; i++)
            Output.Float(pixdim[i], os, byteOrder);

        // vox offset:
        voxOffset = null; // force update
        // Cleared so that getVoxOffset() does not return a value read from a file or left by an
        // earlier write. This write therefore modifies the header's voxOffset field.
        Output.Float(getVoxOffset(), os, byteOrder);

        // scale slope:
        Output.Float(scaleSlope, os, byteOrder);

        // scale intercept:
        Output.Float(scaleIntercept, os, byteOrder);

        // slice end:
        Output.Short(sliceEnd, os, byteOrder);

        // the slice order:
        sliceOrder.write(os);

        // the units of measurement for each dimension:
        os.write((byte) (xyzUnits.getBits() | tUnits.getBits()));

        // the cal max:
        Output.Float(calMax, os, byteOrder);

        // the cal min:
        Output.Float(calMin, os, byteOrder);

        // the slice duration:
        Output.Float(sliceDuration, os, byteOrder);

        // the offset time:
        Output.Float(tOffset, os, byteOrder);

        // the max and min glevels:
        Output.Integer(glMax, os, byteOrder);
        Output.Integer(glMin, os, byteOrder);

        // the description:
        os.write(descrip, 0, descrip.length);

        // the aux file:
        os.write(auxFile, 0, auxFile.length);
    }

    /**
     * Write out the data to the supplied random access file. The supplied
     * randomAccessFile must be open. The current file pointer is ignored; this
     * procedure starts writing from the start of the header.
     *
     * @param f the RandomAccessFile to write to.
     * @throws IOException if there is an I/O error writing the data.
     */
    void write(RandomAccessFile f)
            throws IOException
    {
        // write the header stuff:
        f.seek(0); // start at the beginning of the file
        // Writing starts at offset 0 whatever the caller's file pointer. Afterwards the pointer
        // rests just past the aux file field, and any bytes beyond it are left as they were.
        Output.Integer(sizeOfHdr, f, byteOrder);

        // the data type string:
        f.write(dataTypeString, 0, dataTypeString.length);

        // the db name:
        f.write(dbName, 0, dbName.length);

        // the extents:
        Output.Integer(extents, f, byteOrder);

        // the session error:
        Output.Short(sessionError, f, byteOrder);

        // regular:
        f.write(regular);

        // the freq dim, phase dim and slice dim:
        f.write((byte) (freqDim | (phaseDim << 2) | (sliceDim << 4)));

        // now the dimensions:
        for (int i = 0; i <= 7; i++)
            Output.Short(dim[i], f, byteOrder);

        // the intent parameters:
        Output.Float(intentP1, f, byteOrder);
        Output.Float(intentP2, f, byteOrder);
        Output.Float(intentP3, f, byteOrder);

        // the intent code:
        intent.write(f, byteOrder);

        // the datatype:
        dataType.write(f, byteOrder);

        // bits per pixel:
        Output.Short(bitpix, f, byteOrder);

        // slice start:
        Output.Short(sliceStart, f, byteOrder);

        // the pixel dimensions:
        for (int i = 0; i <= 7; i++)
            Output.Float(pixdim[i], f, byteOrder);

        // the vox offset:
        voxOffset = null;
        // Same reset as in write(OutputStream).
        Output.Float(getVoxOffset(), f, byteOrder);

        // scale slope:
        Output.Float(scaleSlope, f, byteOrder);

        // scale intercept:
        Output.Float(scaleIntercept, f, byteOrder);

        // slice end:
        Output.Short(sliceEnd, f, byteOrder);

        // the slice order:
        sliceOrder.write(f);

        // the units of measurement for each dimension:
        f.write((byte) (xyzUnits.getBits() | tUnits.getBits()));

        // cal max:
        Output.Float(calMax, f, byteOrder);

        // cal min:
        Output.Float(calMin, f, byteOrder);

        // slice duration:
        Output.Float(sliceDuration, f, byteOrder);

        // offset time:
        Output.Float(tOffset, f, byteOrder);

        // the max and min glevels:
        Output.Integer(glMax, f, byteOrder);
        Output.Integer(glMin, f, byteOrder);

        // the description:
        f.write(descrip, 0, descrip.length);

        // the aux file:
        f.write(auxFile, 0, auxFile.length);
    }

    /**
     * Close the Analyze record.
     *
     * @throws ANZException if there is a problem closing the record.
     */
    abstract void close()
            throws ANZException;

    /**
     * To find out the the ANZ pixel format.
     *
     * @return the ANZ pixel format;
     */
    ANZPixFormat getDataType()
    {
        return this.dataType;
    }

    /**
     * To find out how many pixels there are in the image.
     *
     * @return the number of pixels in the image.
     * @see #getNCols
     * @see #getNRows
     * @see #getNSlices
     * @see #getNFrames
     */
    int getNPixels()
            throws MultiSliceImageException
    {
        // Copies dim[1..dim[0]]. For example, dim {3, 256, 256, 20, ...} gives {256, 256, 20}.
        int[] nSamples = new int[dim[0]];
        for (int i = 0; i < dim[0]; i++)
            nSamples[i] = dim[i + 1];
        return MultiSliceImage.getNPixels(dim[0], nSamples);
    }

    /**
     * To find out how many columns there are (the width in pixels).
     *
     * @return the number of columns.
     */
    int getNCols()
            throws MultiSliceImageException
    {
        // A 1-D image has columns only.
        if (dim[0] > 0)
            return dim[1];
        else
            throw new MultiSliceImageException("this is a 0-dimensional image!");
    }

    /**
     * Set the number of columns in the dataset. Note that this does not affect the file.
     * @param nCols the number of columns to set.
     */
    public void setNCols(short nCols)
    {
        dim[1] = nCols;
    }

    /**
     * To find out how many rows there are (the height in pixels).
     *
     * @return the number of rows.
     * @see #getNCols
     */
    int getNRows()
            throws MultiSliceImageException
    {
        if (dim[0] > 1)
            return dim[2];
        else
            throw new MultiSliceImageException("not a planar image");
    }

    /**
     * Set the number of rows in the dataset. Note that this does not affect the file.
     * @param nRows the number of rows to set.
     */
    public void setNRows(short nRows)
    {
        dim[2] = nRows;
    }

    /**
     * Get the number of slices in the dataset. For 2D datasets, this returns 1.
     * @return the number of slices in the dataset.
     * @throws MultiSliceImageException if this header is less than 2D.
     */
    int getNSlices()
            throws MultiSliceImageException
    {
         // A 2-D image counts as one slice; dim[3] is used only from 3-D up.
         if (dim[0] < 2)
                throw new MultiSliceImageException("not a planar image");
         else if (dim[0] == 2)
                return 1;
            else
                return dim[3];
    }

    /**
     * Set the number of slices in the dataset. Note that this does not affect the file.
     * @param nSlices the number of slices to set.
     */
    public void setNSlices(short nSlices)
    {
        dim[3] = nSlices;
    }

    /**
     * To find out how many time frames there are.
     *
     * @return the number of time frames.
     */
    int getNFrames()
            throws MultiSliceImageException
    {
        // Unlike the other dimension getters this never throws: below 4-D there is one frame.
        int nFrames = 1;
        if (dim[0] > 3)
            nFrames = dim[4];

        return nFrames;
    }

    /**
     * Set the number of frames in the dataset. Note that this does not affect the file.
     * @param nFrames the number of frames to set.
     */
    public void setNFrames(short nFrames)
    {
        // The setters write dim directly and leave dim[0] alone. A setter for a dimension above
        // dim[0] therefore changes nothing the getters report: setNFrames() on a 3-D header leaves
        // getNFrames() at 1.
        dim[4] = nFrames;
    }

    /**
     * Sets the number of samples in each of the dimensions.
     *
     * @param sampleCounts the number of samples in each dimension, starting at x.
     * @throws ANZException If the number of samples supplied is outside the range 1 - 7,
     * or if any of the samples is not positive.
     */
    public void setDims(Short ... sampleCounts)
            throws ANZException
    {
        // setDims(256, 256, 20) gives dim = {3, 256, 256, 20, 1, 1, 1, 1}. A null element throws
        // NullPointerException on unboxing. If a count fails part-way, dim[0] and the earlier
        // entries are already overwritten.
        if (sampleCounts.length < 1 || sampleCounts.length > 7)
            throw new ANZException("invalid dimensionality (" + sampleCounts.length + ") for Analyze image");

        this.dim[0] = (short) sampleCounts.length;
        if (this.dim[0] > this.dim.length)
            throw new ANZException("invalid dimensionality: " + sampleCounts.length);

        int index = 1;
        for (short nSamples : sampleCounts)
        {
            if (nSamples <= 0)
                throw new ANZException("invalid number of samples (" + nSamples + ") for dimension "
                    + index + " of an Analyze image");
            this.dim[index++] = nSamples;
        }
        // Unused dimensions are set to 1 so products over dim are unchanged.
        for (; index < this.dim.length; index++)
            this.dim[index] = 1;
    }

    /**
     * Get total number of slices from all frames (if present).
     *
     * @return the product of the number of samples in the third and higher dimensions.
     */
    int getTotalNSlices()
            throws MultiSliceImageException
    {
        // Product of dim[3..dim[0]]. A 2-D image gives 1; dims 128, 128, 30, 10 give 30 × 10 =
        // 300.
        if (dim[0] < 2)
            throw new MultiSliceImageException("image is " + dim[0] + "-dimensional");

        int nSlices = 1;
        for (int i = 3; i <= ((int) dim[0]); i++)
            nSlices *= dim[i];

        return nSlices;
    }

    /**
     * To find out the size of a pixel in millimetres in the x direction.
     *
     * @return the pixel x size in millimetres.
     * @throws ParameterNotSetException if the value has not been set.
     */
    float getPixelXSize()
            throws ParameterNotSetException
    {
        if (dim[0] > 0)
        {
            // Zero counts as unset; a negative stored size is returned as it is.
            if (pixdim[1] != 0.0)
                return pixdim[1];
            else
                throw new ParameterNotSetException("invalid pixel size: " + pixdim[1]);
        }
        else
            throw new ParameterNotSetException("image is 0-dimensional!");
    }

    /**
     * To set the size of a pixel in millimetres in the x direction.
     *
     * @param _xSize the pixel x size in millimetres to set.
     * @throws MultiSliceImageException if _xSize is not positive, or the image is 0-dimensional.
     */
    void setPixelXSize(float _xSize)
            throws MultiSliceImageException
    {
        // Zero and negative sizes are rejected, and this is checked before the dimensionality.
        if (_xSize <= 0.0)
            throw new MultiSliceImageException("illegal pixel width: " + _xSize);
        if (dim[0] > 0)
            pixdim[1] = _xSize;
        else
            throw new MultiSliceImageException("image is 0-dimensional!");
    }

    /**
     * To find out the size of a pixel in millimetres in the y direction.
     *
     * @return the pixel y size in millimetres.
     * @throws ParameterNotSetException if the image is not planar. This is because 1D images don't have a y sampling.
     */
    float getPixelYSize()
            throws ParameterNotSetException
    {
        if (dim[0] > 1)
        {
            if (pixdim[2] != 0.0)
                return pixdim[2];
            else
                throw new ParameterNotSetException("invalid pixel height: " + pixdim[2]);
        }
        else
            throw new ParameterNotSetException("not a planar image");
    }

    /**
     * To set the size of a pixel in millimetres in the y direction.
     *
     * @param _ySize the pixel y size in millimetres to set.
     * @throws MultiSliceImageException if the image is not planar or the pixel height is not positive
     */
    void setPixelYSize(float _ySize)
            throws MultiSliceImageException
    {
        if (_ySize <= 0.0)
            throw new MultiSliceImageException("illegal pixel height: " + _ySize);
        if (dim[0] > 1)
            pixdim[2] = _ySize;
        else
            throw new MultiSliceImageException("not a planar image");
    }

    /**
     * To find out the size of a pixel in millimetres in the z direction.
     *
     * @return the slice thickness in millimetres.
     * @throws ParameterNotSetException if the image is not planar.
     */
    float getPixelZSize()
            throws ParameterNotSetException
    {
        // Unlike x and y, a zero slice thickness is returned, not treated as unset.
        if (dim[0] > 1)
            return pixdim[3];
        else
            throw new ParameterNotSetException("slice thickness unset");
    }

    /**
     * To set the size of a pixel in millimetres in the z direction.
     *
     * @param _zSize the pixel z size in millimetres to set.
     * @throws MultiSliceImageException if _zSize is negative or the image is not planar.
     */
    void setPixelZSize(float _zSize)
            throws MultiSliceImageException
    {
        // Zero is accepted here, matching getPixelZSize().
        if (_zSize < 0.0)
            throw new MultiSliceImageException("illegal slice thickness: " + _zSize);
        if (dim[0] > 1)
            pixdim[3] = _zSize;
        else
            throw new MultiSliceImageException("not a planar image");
    }

    /**
     * To find out the time between frames in a dynamic image. Note that this may not exactly
     * correspond to to the time between slices.
     *
     * @return the time delta between frames, in seconds.
     * @throws ParameterNotSetException if the image is not more than 3D. This is because 1D, 2D and 3D
     * images don't have time between frames.
     */
    float getTimeBetweenFrames()
            throws ParameterNotSetException
    {
        if (dim[0] > 3)
            return pixdim[4];
        else
            throw new ParameterNotSetException("not a multi-frame image");
    }

    /**
     * To set the time between frames. Note that this may not be the same as the time delta between
     * slices.
     *
     * @param _timeDelta the time delta to set.
     * @throws MultiSliceImageException if the image is not more than 3D. This is because 1D, 2D and 3D
     * images don't have time between frames.
     */
    void setTimeBetweenFrames(float _timeDelta)
            throws MultiSliceImageException
    {
        // Any value is stored, including a negative one.
        if (dim[0] > 3)
            pixdim[4] = _timeDelta;
        else
            throw new MultiSliceImageException("not a multi-frame image");
    }

    /**
     * Returns the position in the patient of the top left corner of the image. In
     * general, the order of elements of this array is x, then y, then z, where
     * the standard Dicom coordinate system is used for the patient.
     * @return The position as an array of 3 floats, ordered x, y, then z.
     */
    abstract float[] getImagePositionPatient();


    /**
     * Set the position in the patient of the top left corner of the image.
     * @param values the values to set. The order of elements is x, then y, then z,
     * in standard Dicom patient coordinates.
     * @throws MultiSliceImageException if the values cannot be set.
     */
    abstract void setImagePositionPatient(float[] values)
        throws MultiSliceImageException;

    /**
     * Returns the Cosine of the first row and Cosine of the first column with
     * respect to the patient. In general, the coordinates are in terms of the
     * standard Dicom coordinate system for the patient. This Attribute contains
     * 6 values, Xx, Xy, Xz, Yx, Yy and Yz.
     *
     * @return Cosine of the first row and Cosine of the first column with
     * respect to the patient,  as an array of 3 arrays of 2 floats each, where
     * the outer array index (1st index value) is 0, 1, 2 for x, then y then z,
     * and the 2nd (inner) index value of 0 is the cosine value of the first
     * row, and a value of 1 is the cosine value of the first column.
     */
    abstract float[][] getImageOrientationPatient();

    /**
     * Set the Cosine of the first row and Cosine of the first column with
     * respect to the patient. In general, the coordinates are in terms of the
     * standard Dicom coordinate system for the patient.
     *
     * @param values array of 3 arrays of 2 floats each, where
     * the outer array index (1st index value) is 0,1,2 for x, then y then z,
     * and the 2nd (inner) index value of 0 is the cosine value of the xyz
     * component for the first row, and a value of 1 is the cosine value of the
     * xyz component the first column.
     *
     * @throws MultiSliceImageException if values is incorrectly set.
     */
    abstract void setImageOrientationPatient(float[][] values)
        throws MultiSliceImageException;

    abstract void setImageOrientationPositionPatient(Vector3f[] xyz, Point3f corner) throws MultiSliceImageException;

    /**
     * To get the image name. Note that Analyze image can have any escape characters, etc. in. Do not
     * assume that this is a suitable string to use as a filename.
     *
     * @return the image name in Analyze header.
     */
    public String getDBName()
    {
        // Decodes all 18 bytes with the platform default charset. The terminator and any bytes
        // after it become part of the String.
        return new String(dbName);
    }

    /**
     * To set the image name. Note that Analyze images can have any escape characters, etc. in the
     * file name, so a setFilename() method is not provided. Only 17 characters are used; excess
     * are truncated.
     *
     * @param name the image name to set.
     */
    public void setDBName(String name)
    {
        int index;

        // At most 17 characters are copied, so the terminator lands at index 17 at the latest.
        // Each char is cast to byte, keeping only its low 8 bits. Bytes after the terminator keep
        // their old contents. A null name throws NullPointerException.
        for (index = 0; index < dbName.length - 1 && index < name.length(); index++)
            this.dbName[index] = (byte) name.charAt(index);
        this.dbName[index] = 0; // terminate the string
    }

    /**
     * To get the image descriptor.
     *
     * @return the image description in Analyze header.
     */
    public String getDescription()
    {
        // Like getDBName(), decodes all 80 bytes, zero padding included.
        return new String(this.descrip);
    }

    /**
     * To set the image description. Only 80 characters are used; excess
     * is truncated.
     *
     * @param description the name to set.
     */
    void setDescription(String description)
    {
        int index = 0;

        if (description == null)
            description = "";
        // This truncation counts chars, but the loop below limits the encoded bytes to 80.
        // Non-ASCII text can encode to more than 80 bytes and is then cut at byte 80, which may
        // split a multi-byte character.
        if (description.length() > DESCRIP_LEN)
            description = description.substring(0, DESCRIP_LEN);

        // Ensure the full UTF-8 set of characters is correctly saved
        byte[] descrip_bytes;
        try
        {
            descrip_bytes = description.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ignored)
        {
            descrip_bytes = description.getBytes();
        }

        while (index < descrip_bytes.length && index < this.descrip.length)
        {
            this.descrip[index] = descrip_bytes[index];
            index++;
        }

        // Zero padding, so no bytes of an earlier, longer description remain.
        for (; index < this.descrip.length; index++)
            this.descrip[index] = 0;
    }

    /**
     * To get the minimum and maximum pixel values in the image.
     *
     * @return the minimum and maximum pixel values in the image in the zeroth
     *         index and first index respectively.
     */
    public int[] getMinMax()
    {
        int[] minMax = new int[2];
        minMax[1] = this.glMax;
        minMax[0] = this.glMin;
        return minMax;
    }

    /**
     * To set the minimum and maximum pixel values in the image. Note that calling this routine does not
     * alter the underlying image file in any way; it simply sets a property for the  object.
     *
     * @param _min the minimum pixel value to set.
     * @param _max the maximum pixel value to set.
     * @throws MultiSliceImageException if the values are invalid for the pixel data type.
     */
    public void setMinMax(int _min, int _max)
            throws MultiSliceImageException
    {
        // For float, double and complex formats the arguments are ignored and 0/0 is stored;
        // checkMinMax() is not called for them.
        if (dataType != ANZPixFormat.FLOAT && dataType != ANZPixFormat.DOUBLE && dataType != ANZPixFormat.COMPLEX && dataType != ANZPixFormat.NIFTI_COMPLEX128)
        {
            // If this throws, glMin and glMax keep their previous values.
            MultiSliceImage.checkMinMax(_min, _max, dataType.getPixelDataType());
            this.glMin = _min;
            this.glMax = _max;
        }
        else // don't bother for float/complex data types
        {
            this.glMin = 0;
            this.glMax = 0;
        }
    }

    @Override
    public String toString()
    {
        return toString(false);
    }

    /**
     * To get a String describing the  object.
     *
     * @param html use HTML syntax in the returned String. The returned String
     * can therfore be used sensibly in a JLabel or similar.
     * @return a description of the image.
     */
    public String toString(boolean html)
    {
        StringBuilder sb = new StringBuilder();
        String newLine;
        if (html)
            newLine = "<br>" + NEW_LINE;
        else
            newLine = NEW_LINE;

        sb.append("Header size = " + sizeOfHdr + " bytes" + newLine);
        sb.append("Image is " + dim[0] + "-dimensional" + newLine);

        sb.append("Dimensions are ");
        for (int i = 1; i <= dim[0]; i++)
            sb.append(" " + dim[i]);
        sb.append(newLine);

        sb.append("DataType is " + dataType.toString() + newLine);
        sb.append("Image has " + bitpix + " bits per pixel" + newLine);
        sb.append("Pixel dimensions are ");
        for (int i = 1; i <= dim[0]; i++)
        {
            // A ParameterNotSetException silently drops that dimension's entry. The line can then
            // have gaps; an unset x size makes it start with "; ".
            try
            {
                if (i == 1)
                    sb.append(getPixelXSize() + " mm");
                else if (i == 2)
                    sb.append("; " + getPixelYSize() + " mm");
                else if (i == 3)
                    sb.append("; " + getPixelZSize() + " mm");
                else if (i == 4)  // time
                    sb.append("; " + getTimeBetweenFrames() + " s");
                else
                    sb.append("; " + pixdim[i]);
            }
            catch (ParameterNotSetException pnse)
            {
            }
        }
        sb.append(newLine);
        sb.append("Vox offset=");
        // getVoxOffset() is called only when an offset is already assigned.
        if (voxOffset != null)
            sb.append(getVoxOffset());
        else
            sb.append("not yet assigned");
        sb.append(newLine);
        sb.append("Minimum pixel value is " + glMin + newLine);
        sb.append("Maximum pixel value is " + glMax + newLine);
        StringBuilder strBuf = new StringBuilder();
        int index = 0;
        // Each byte is cast straight to char, so multi-byte UTF-8 written by setDescription()
        // shows as separate characters. Reading stops at the first zero byte or at the end of the
        // field.
        while (index < descrip.length && descrip[index] != 0)
            strBuf.append((char) descrip[index++]);
        sb.append("Description is: \"" + strBuf.toString() + "\"" + newLine);
        strBuf.setLength(0);
        index = 0;
        while (index < auxFile.length && auxFile[index] != 0)
            strBuf.append((char) auxFile[index++]);
        sb.append("Auxilliary file is: \"" + strBuf.toString() + "\"" + newLine);

        return sb.toString();
    }

    ByteOrder getByteOrder()
    {
        // A null byte order falls back to big-endian. None of the constructors here sets it to
        // null.
        if (byteOrder == null)
            return ByteOrder.BIG_ENDIAN; // default
        else
            return(byteOrder);
    }
}
