package com.velsavia.multisliceimage.Analyze;

import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.io.Input;
import com.velsavia.io.Output;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.InfoNotFoundException;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.InfoList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * NIFTI header for NIFTI images.
 * <p>
 * This class can open, read and write NIFTI-compliant header information, including the NIFTI extended data.
 */
public class NIFTIHeader extends ANZHeader
{
    private static final int INTENT_NAME_LENGTH = 16;
    static final int EXTENSION_MARKER_LEN = 4;

    /**
     * Get the preferred setting for saving in FSL orientation.
     * <p>
     * The method first looks for a property, "analyze.fslorient".
     * If that is found, the value is
     * set to be true if the property value is "true", and false if it is "false".
     * Otherwise, the method looks for a value in the user's
     * preferences, with key "saveFSLOrientation".
     * If the key is not found, the default value of true is returned.
     *
     * @return true if image is to be saved in FSL orientation.
     */
    public static boolean getPreferredSaveFSLOrient()
    {
        String property = System.getProperty(NIFTIHeader.SAVE_FSL_ORIENT_PROPERTY_KEY);
        if (property != null)
        {
            // The property overrides the stored preference only when it is exactly "true" or
            // "false", ignoring case. Any other value falls through to the preference.
            if (property.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
                return true;
            else if (property.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
                return false;
        }

        // All three preferences share this one user node. The key names are part of the stored
        // format, so renaming them would lose saved settings.
        return Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").
                getBoolean(NIFTIHeader.SAVE_FSL_ORIENT_PREF_KEY, NIFTIHeader.DEFAULT_SAVE_FSL_ORIENT);
    }

    /**
     * Save the preference for whether or not a new image is to be saved in FSL orientation.
     * The preference is stored in the user's preferences store.
     *
     * @param saveFSLOrient true if image is to be saved in FSL orientation.
     */
    public static void savePreferredSaveFSLOrient(boolean saveFSLOrient)
    {
        Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").
                putBoolean(NIFTIHeader.SAVE_FSL_ORIENT_PREF_KEY, saveFSLOrient);
    }

    /**
     * Get the preferred setting for saving in SPM orientation.
     * <p>
     * The method first looks for a property, "analyze.spmorient".
     * If that is found, the value is
     * set to be true if the property value is "true", and false if it is "false".
     * Otherwise, the method looks for a value in the user's
     * preferences, with key "saveSPMOrientation".
     * If the key is not found, the default value of false is returned.
     *
     * @return true if image is to be saved in SPM orientation.
     */
    public static boolean getPreferredSaveSPMOrient()
    {
        String property = System.getProperty(NIFTIHeader.SAVE_SPM_ORIENT_PROPERTY_KEY);
        if (property != null)
        {
            if (property.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
                return true;
            else if (property.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
                return false;
        }

        return Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").
                getBoolean(NIFTIHeader.SAVE_SPM_ORIENT_PREF_KEY, NIFTIHeader.DEFAULT_SAVE_SPM_ORIENT);
    }

    /**
     * Save the preference for whether or not a new image is to be saved in SPM orientation.
     * The preference is stored in the user's preferences store.
     *
     * @param saveSPMOrient true if image is to be saved in SPM orientation.
     */
    public static void savePreferredSaveSPMOrient(boolean saveSPMOrient)
    {
        Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").
                putBoolean(NIFTIHeader.SAVE_SPM_ORIENT_PREF_KEY, saveSPMOrient);
    }

    /**
     * Get the preferred setting for saving in FSL compatible mode.
     * <p>
     * The method first looks for a property, "nifti.fslcompatible".
     * If that is found, the value is
     * set to be true if the property value is "true", and false if it is "false".
     * Otherwise, the method looks for a value in the user's
     * preferences, with key "fslCompatibleNIFTI".
     * If the key is not found, the default value of false is returned.
     *
     * @return true if image is to be saved in FSL compatible mode.
     */
    public static boolean getPreferredFSLCompatibleNIFTI()
    {
        String property = System.getProperty(NIFTIHeader.FSL_COMPATIBLE_NIFTI_PROPERTY_KEY);
        if (property != null)
        {
            if (property.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
                return true;
            else if (property.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
                return false;
        }

        return Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").
                getBoolean(NIFTIHeader.FSL_COMPATIBLE_NIFTI_PREF_KEY, NIFTIHeader.DEFAULT_FSL_COMPATIBLE_NIFTI);
    }

    /**
     * Save the preference for whether or not a new image is to be saved in FSL compatible mode.
     * The preference is stored in the user's preferences store.
     *
     * @param fslCompatible true if image is to be saved in FSL compatible mode.
     */
    public static void savePreferredFSLCompatibleNIFTI(boolean fslCompatible)
    {
        Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").
                putBoolean(NIFTIHeader.FSL_COMPATIBLE_NIFTI_PREF_KEY, fslCompatible);
    }

    /**
     * Constructor for use when creating a NIFTI image.
     *
     * @param nCols    number of columns in the image.
     * @param nRows    number of rows in the image.
     * @param nSlices  number of slices in the image.
     * @param nFrames  number of frames in the image.
     * @param pixFormat the pixel format.
     * @throws ANZException if the pixel format is not valid.
     */
    NIFTIHeader(short nCols, short nRows, short nSlices, short nFrames, ANZPixFormat pixFormat)
            throws ANZException
    {
        // The compression setting comes from the global preference, not from the caller.
        super(pixFormat,
              NIFTIImage.getPreferredCompressed(),
              nCols,
              nRows,
              nSlices,
              nFrames);
    }

    /**
     * Constructor for use when creating a NIFTI image.
     *
     * @param pixFormat the pixel format.
     * @param nPixels   the image dimensions.
     * @throws ANZException if the pixel format is not valid or the dimensions are not valid.
     */
    NIFTIHeader(ANZPixFormat pixFormat,
                Short... nPixels)
            throws ANZException
    {
        super(pixFormat,
              NIFTIImage.getPreferredCompressed(),
              nPixels);
    }

    /**
     * Construct a NIFTI header from a fileName, creating a header using the
     * default NIFTI settings for the image.
     *
     * @param fileName  the file name.
     * @param nCols     the number of columns in the image.
     * @param nRows     the number of rows in the image.
     * @param nSlices   the number of slices in the image.
     * @param nFrames   the number of frames in the 4th dimension.
     * @param pixFormat the ANZ pixel format.
     * @throws ANZException if the pixel format is not valid, or the header cannot be written.
     */
    NIFTIHeader(String fileName,
                short nCols,
                short nRows,
                short nSlices,
                short nFrames,
                ANZPixFormat pixFormat)
            throws ANZException
    {
        // A temporary header is built with the default fields and then copied, with the file
        // flavour and compression also taken from preferences.
        this(fileName,
             new NIFTIHeader(nCols, nRows, nSlices, nFrames, pixFormat),
             NIFTIImage.getPreferredNIFTIOneFile(),
             NIFTIImage.getPreferredCompressed());
    }

    /**
     * Construct a NIFTI header from a fileName, and an existing NIFTIHeader object,
     * including the compression flag.
     *
     * @param fileName     the file name.
     * @param header       the existing header to use as the basis for the new header.
     * @param isOneFile    whether or not the image is to be written in NIFTI one-file format.
     * @param isCompressed whether or not the image is compressed.
     * @throws ANZException if the header cannot be written.
     */
    NIFTIHeader(String fileName,
                NIFTIHeader header,
                boolean isOneFile,
                boolean isCompressed)
            throws ANZException
    {
        super(header, isCompressed);

        this.qForm = header.qForm;
        this.sForm = header.sForm;
        this.quaternB = header.quaternB;
        this.quaternC = header.quaternC;
        this.quaternD = header.quaternD;
        this.qOffsetX = header.qOffsetX;
        this.qOffsetY = header.qOffsetY;
        this.qOffsetZ = header.qOffsetZ;
        this.sRowX = header.sRowX.clone();
        this.sRowY = header.sRowY.clone();
        this.sRowZ = header.sRowZ.clone();
        this.intentName = header.intentName.clone();
        this.magicNumber = header.magicNumber.clone();
        // The extension list is copied only when the flags say extended data is present, so data
        // held under a zero flag is not carried over.
        if (header.extensionFlags != null)
        {
            this.extensionFlags = header.extensionFlags.clone();
            if (header.extensionFlags[0] != 0x00)
            {
                this.extendedDataList = new LinkedList();
                for (ExtendedData e : (List<ExtendedData>)header.extendedDataList)
                {
                    try
                    {
                        this.extendedDataList.add((ExtendedData)e.clone());
                    }
                    catch (CloneNotSupportedException ex)
                    {
                        // Extended data that cannot be cloned is dropped from the new header
                        // rather than shared with the source header.
                        ; // skip extended data that cannot be cloned
                    }
                }
            }
        }
        else if (isOneFile)
        {
            // A one-file image always needs the four flag bytes before the pixel data, even when
            // there is no extension.
            this.extensionFlags = new byte[4];
        }
        // This is set last so that the magic number, not the copied one, reflects the requested
        // one-file or two-file layout.
        this.magicNumber = getNIFTIMagic(isOneFile);

        // A compressed header is not written through a RandomAccessFile here, and raf stays null.
        if (!isCompressed) // a compressed file is not opened for writing here
        {
            // open the file for writing
            String libraryFileName;
            String baseFileName = ANZImage.stripExtension(fileName);
            if (isOneFile)
                libraryFileName = baseFileName + ".nii";
            else
                libraryFileName = baseFileName + ".hdr";
            try
            {
                File f = new File(libraryFileName);

                // make sure we can get a canonical path
                f.getCanonicalPath();
                this.raf = new RandomAccessFile(f, "rw");
                // The header is written immediately so that the file exists with its final layout.
                // close() rewrites it later from offset 0.
                this.write(this.raf);
                if (ANZDebug.isOn())
                    System.err.println("ANZDebug: wrote NIFTI header to " + libraryFileName + "; niftiOneFile=" + isOneFile);
            }
            catch (IOException e)
            {
                throw new ANZException("I/O error while creating NIFTI header: " + e.getMessage());
            }
        }
    } // constructor with NIFTIHeader object


    /**
     * Construct a NIFTI header from a fileName, by opening the header file in read-only mode.
     *
     * @param fileName the file name.
     * @throws ANZException          if the header cannot be opened because of format errors or I/O problems.
     * @throws FileNotFoundException if the file name is not found.
     */
    NIFTIHeader(String fileName)
            throws ANZException,
            FileNotFoundException
    {
        this(fileName, "r");
    }

    /**
     * Construct a NIFTI header from a fileName, by opening the header file in the given mode
     *
     * @param fileName the file name.
     * @param mode     the mode in which to open the file.
     * @throws ANZException          if the file cannot be opened because of format errors or I/O problems.
     * @throws FileNotFoundException if the file name is not found.
     */
    NIFTIHeader(String fileName, String mode)
            throws ANZException,
            FileNotFoundException
    {
        // toHeaderFile resolves .img and bare names to the header file, and throws if none exists.
        this(new RandomAccessFile(toHeaderFile(fileName), mode));

        if (ANZDebug.isOn())
            System.err.println("ANZDebug: opened NIFTI header file " + fileName + " with mode " + mode);

        // A two-file header opened read-only has nothing more to read, so its file is closed now.
        // A one-file image keeps raf open because the pixel data follows in the same file.
        if (mode.compareTo("r") == 0)
        {
            // close the header file of a two-file image
            if (!this.isNIFTIOneFile())
            {
                try
                {
                    this.raf.close();
                }
                catch (IOException e)
                {
                    throw new ANZException("error closing NIFTIHeader file: " + e.getMessage());
                }
                this.raf = null;
            }
        }

    } // constructor with filename and open mode (String)

    // ------------- private constructors and other private methods --------------

    /**
     * Construct a NIFTI header using the given RandomAccessFile.
     * <br>
     * This reads in the header, and leaves the file open for random access.
     *
     * @param raf our RandomAccessFile to use for reading/writing the file.
     * @throws ANZException if the file cannot be opened because of format errors or I/O problems.
     */
    private NIFTIHeader(RandomAccessFile raf)
            throws ANZException
    {
        // The Analyze fields are read first and leave the file pointer at the start of the
        // NIFTI-specific fields, so the reads below must follow the on-disk order.
        super(raf);

        // read in NIFTI specific fields after the Analyze fields
        try
        {
            this.qForm = NIFTIXForm.getXForm(raf, this.byteOrder);
            this.sForm = NIFTIXForm.getXForm(raf, this.byteOrder);
            this.quaternB = Input.Float(raf, this.byteOrder);
            this.quaternC = Input.Float(raf, this.byteOrder);
            this.quaternD = Input.Float(raf, this.byteOrder);
            this.qOffsetX = Input.Float(raf, this.byteOrder);
            this.qOffsetY = Input.Float(raf, this.byteOrder);
            this.qOffsetZ = Input.Float(raf, this.byteOrder);
            for (int i = 0; i < 4; i++)
                this.sRowX[i] = Input.Float(raf, this.byteOrder);
            for (int i = 0; i < 4; i++)
                this.sRowY[i] = Input.Float(raf, this.byteOrder);
            for (int i = 0; i < 4; i++)
                this.sRowZ[i] = Input.Float(raf, this.byteOrder);

            for (int i = 0; i < NIFTIHeader.INTENT_NAME_LENGTH; i++)
            {
                int c = raf.read();
                if (c == -1)
                    throw new IOException("end of file reading intent name");
                this.intentName[i] = (byte)(c & 0xff);
            }

            for (int i = 0; i < this.magicNumber.length; i++)
            {
                int c = raf.read();
                if (c == -1)
                    throw new IOException("end of file reading magic number");
                this.magicNumber[i] = (byte)(c & 0xff);
            }
            // Because of the magic number check, an Analyze header is rejected here rather than
            // misread as NIFTI.
            if (!isNIFTI(this.magicNumber)) // not a NIFTI file
                throw new IOException("not a NIFTI-compliant" + " image" +
                                      " - bad magic number \"" + (char)this.magicNumber[0] + (char)this.magicNumber[1] +
                                      (char)this.magicNumber[2] + (char)this.magicNumber[3] + "\"");

            // check for the presence of the NIFTI extensions flag.
            //
            // If the description starts with "FSL3." and the voxel offset is 348, no extension flags
            // are read from the file. Otherwise, the extension flags may or may not be present.
            if (!this.getDescription().regionMatches(true,
                                                     0,
                                                     NIFTIHeader.FSL_DESCRIPTION_PREFIX,
                                                     0,
                                                     NIFTIHeader.FSL_DESCRIPTION_PREFIX.length()) ||
                this.voxOffset.floatValue() != 348.0F)
            {
                // a header extension may or may not be present
                try
                {
                    // read in the extension flags
                    for (int i = 0; i < EXTENSION_MARKER_LEN; i++)
                    {
                        int c = raf.read();
                        if (c == -1)
                            throw new IOException("extension not present");
                        if (this.extensionFlags == null)
                            this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
                        this.extensionFlags[i] = (byte)(c & 0xff);
                    }
                }
                catch (IOException e)
                {
                    ; // no worries, just assume no extensions present
                }
            }
            else if (this.isNIFTIOneFile())
            {
                // For an FSL one-file image an extension is declared. The underscore prefix on the
                // description keeps it from matching the FSL prefix the next time it is read, so
                // the flags will then be read from the file.
                this.extensionFlags = new byte[]{0x01,
                                                 0x00,
                                                 0x00,
                                                 0x00};

                // mark the description with a leading underscore to indicate a header extension
                this.setDescription("_" + this.getDescription());
            }

            // read in the header extended data if present
            if (this.extensionFlags != null)
            {
                if (this.extensionFlags[0] != 0)
                {
                    // try and get all the ExtendedData records
                    if (isNIFTIOneFile())
                        // we know how long the extended data should be because of voxOffset
                        this.extendedDataList =
                                ExtendedData.getExtendedData(raf,
                                                             this.byteOrder,
                                                             (int)this.voxOffset.floatValue() - 348 - EXTENSION_MARKER_LEN);
                    else
                        // NIFTI two-file; no idea how long the extended data is - read as much as possible
                        this.extendedDataList = ExtendedData.getExtendedData(raf,
                                                                             this.byteOrder,
                                                                             Integer.MAX_VALUE);
                }
            }
        }
        catch (IOException e)
        {
            try
            {
                // The file is closed on failure because this constructor would otherwise leave it
                // open with no object to own it.
                raf.close();
            }
            catch (IOException e1)
            {
                ; // nothing we can do about this
            }
            throw new ANZException("I/O error" + " reading NIFTI Header: " +
                                   e.getMessage());
        }

        // raf is assigned only after a complete read, so a failed construction never holds an open
        // file.
        this.raf = raf; // Success
    } // private constructor with RandomAccessFile


    /**
     * The recognised header file extensions, in the order in which they are tried.
     */
    private static final String HEADER_FILE_EXTENSIONS[] = new String[]{".hdr",
                                                                         ".nii",
                                                                         ".hdr.gz",
                                                                         ".nii.gz"};

    /**
     * Get the header filename corresponding to a given file name.
     *
     * @param fileName an Analyze or NIFTI file name or prefix.
     * @return the Analyze or NIFTI header file which corresponds to this.
     * @throws ANZException if the header file cannot be found.
     */
    static File toHeaderFile(final String fileName)
            throws ANZException
    {
        // The stripped name is needed only by the .img branches below, which replace the image
        // extension with the matching header one.
        String strippedName = NIFTIImage.stripExtension(fileName); // strip off any valid extensions

        // test for all possibilities
        for (String HEADER_FILE_EXTENSION : NIFTIHeader.HEADER_FILE_EXTENSIONS)
        {
            // A name that already has a header extension is used exactly as given. The check is
            // case-insensitive, while the .img checks below are case-sensitive.
            if (fileName.toLowerCase().endsWith(HEADER_FILE_EXTENSION))
            {
                File hf = new File(fileName);
                if (!hf.exists())
                    throw new ANZException(fileName + " not found");
                else
                    return hf;
            }
        }

        // if we get here, the filename is missing or wrong, so try and correct it.
        if (fileName.endsWith(".img"))
        {
            File headerFile = new File(strippedName + ".hdr");
            if (!headerFile.exists())
                throw new ANZException(fileName + " not found");
            else
                return headerFile;
        }
        else if (fileName.endsWith(".img.gz"))
        {
            File headerFile = new File(strippedName + ".hdr.gz");
            if (!headerFile.exists())
                throw new ANZException(fileName + " not found");
            else
                return headerFile;
        }
        else if (fileName.endsWith(ANZImage.UPPERCASE_EXTENSION))
        {
            File headerFile = new File(strippedName + ANZHeader.UPPERCASE_EXTENSION);
            if (!headerFile.exists())
                throw new ANZException(fileName + " not found");
            else
                return headerFile;
        }
        else if (fileName.endsWith(ANZImage.COMPRESSED_UPPERCASE_EXTENSION))
        {
            File headerFile = new File(strippedName + ANZHeader.COMPRESSED_UPPERCASE_EXTENSION);
            if (!headerFile.exists())
                throw new ANZException(fileName + " not found");
            else
                return headerFile;
        }
        else // no extension - assume one of our defaults
        {
            // With no recognised extension, the candidates are tried in array order, so a .hdr
            // file takes precedence over a .nii file with the same base name.
            for (String HEADER_FILE_EXTENSION : NIFTIHeader.HEADER_FILE_EXTENSIONS)
            {
                File hf = new File(fileName + HEADER_FILE_EXTENSION);
                if (hf.exists()) return hf;
            }
        }

        // if we get here, we didn't find the file
        throw new ANZException("couldn't open Analyze" +
                               " header " + fileName + ": file not found");
    } // method


    /**
     * Construct a NIFTI header using the given input stream.
     * <br>
     * This reads in the header.
     *
     * @param inputStream  the input stream.
     * @param isCompressed whether or not the stream is compressed.
     * @throws ANZException if the header cannot be opened.
     */
    NIFTIHeader(InputStream inputStream,
                boolean isCompressed)
            throws ANZException
    {
        super(inputStream, isCompressed);

        // read in NIFTI specific fields after the Analyze fields
        try
        {
            this.qForm = NIFTIXForm.getXForm(inputStream, this.byteOrder);
            this.sForm = NIFTIXForm.getXForm(inputStream, this.byteOrder);
            this.quaternB = Input.Float(inputStream, this.byteOrder);
            this.quaternC = Input.Float(inputStream, this.byteOrder);
            this.quaternD = Input.Float(inputStream, this.byteOrder);
            this.qOffsetX = Input.Float(inputStream, this.byteOrder);
            this.qOffsetY = Input.Float(inputStream, this.byteOrder);
            this.qOffsetZ = Input.Float(inputStream, this.byteOrder);
            for (int i = 0; i < 4; i++)
                this.sRowX[i] = Input.Float(inputStream, this.byteOrder);
            for (int i = 0; i < 4; i++)
                this.sRowY[i] = Input.Float(inputStream, this.byteOrder);
            for (int i = 0; i < 4; i++)
                this.sRowZ[i] = Input.Float(inputStream, this.byteOrder);

            for (int i = 0; i < NIFTIHeader.INTENT_NAME_LENGTH; i++)
            {
                int c = inputStream.read();
                if (c == -1)
                    throw new IOException("end of file reading intent name");
                this.intentName[i] = (byte)(c & 0xff);
            }

            for (int i = 0; i < this.magicNumber.length; i++)
            {
                int c = inputStream.read();
                if (c == -1)
                    throw new IOException("end of file reading magic number");
                this.magicNumber[i] = (byte)(c & 0xff);
            }
            if (!isNIFTI(this.magicNumber)) // not a NIFTI file
                throw new ANZException("not a NIFTI-compliant" +
                                       " image" + " - bad magic number \"" + (char)this.magicNumber[0] + (char)this.magicNumber[1] +
                                       (char)this.magicNumber[2] + (char)this.magicNumber[3] + "\"");

            // keep a count of how many bytes we've read so far
            int headerBytesRead = 348;

            // check for the presence of the NIFTI extensions flag.
            //
            // If the description starts with "FSL3." and the voxel offset is 348, no extension flags
            // are read from the stream. Otherwise, the extension flags may or may not be present.
            if (!this.getDescription().regionMatches(true,
                                                     0,
                                                     NIFTIHeader.FSL_DESCRIPTION_PREFIX,
                                                     0,
                                                     NIFTIHeader.FSL_DESCRIPTION_PREFIX.length()) ||
                this.voxOffset.floatValue() != 348.0F)
            {
                // a header extension may or may not be present
                try
                {
                    // read in the extension flags
                    for (int i = 0; i < EXTENSION_MARKER_LEN; i++)
                    {
                        int c = inputStream.read();
                        if (c == -1)
                            throw new IOException("extension not present");
                        if (this.extensionFlags == null)
                            this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
                        this.extensionFlags[i] = (byte)(c & 0xff);
                        // Each flag byte consumed moves the stream closer to the pixel data, so
                        // the skip below must be reduced by the same amount.
                        headerBytesRead++;
                    }
                }
                catch (IOException e)
                {
                    // Do nothing - no header extension flags present
                }
            }
            else if (this.isNIFTIOneFile())
            {
                // One-File NIFTI but we don't have any extension flags yet
                this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
                // A zeroed flag means no extended data will be read from this stream, unlike the
                // RandomAccessFile constructor, which sets the flag to 1.
                this.extensionFlags[0] = 0;

                // mark the description with a leading underscore to indicate a header extension
                this.setDescription("_" + this.getDescription());
            }

            // read in the header extended data if present
            if (this.extensionFlags != null && this.extensionFlags[0] != 0)
            {
                // try and get all the ExtendedData records
                if (isNIFTIOneFile())
                    // we know how long the extended data should be because of voxOffset
                    this.extendedDataList =
                            ExtendedData.getExtendedData(inputStream,
                                                         this.byteOrder,
                                                         (int)this.voxOffset.floatValue() - 348 - EXTENSION_MARKER_LEN);
                else
                    // NIFTI two-file; no idea how long the extended data is - read as much as possible
                    this.extendedDataList =
                            ExtendedData.getExtendedData(inputStream,
                                                         this.byteOrder,
                                                         Integer.MAX_VALUE);
            }
            else if (this.isNIFTIOneFile())
            {
                // skip to the start of the pixel data
                int nBytesToRead = ((int)this.voxOffset.floatValue() - headerBytesRead);
                for (int i = 0; i < nBytesToRead; i++)
                {
                    int ch = inputStream.read();
                    if (ch == -1)
                        throw new IOException("unexpected end-of-file while reading past header");
                }
            }
        }
        catch (IOException e)
        {
            throw new ANZException("I/O error" + " reading NIFTI Header: " +
                                   e.getMessage());
        }

    } // constructor from InputStream


    /**
     * Writes the NIFTI header to a file with given file name.
     * <br>
     * Either the .nii or the .hdr extension is added to the filename, depending on
     * whether or not this is a one-file image.
     *
     * @param fileName the name of the file to write, optionally excluding the file extension.
     * @throws IOException if an error occurs writing the file.
     */
    @Override
    void write(String fileName)
            throws IOException
    {
        if (this.isNIFTIOneFile())
            this.write(new File(NIFTIImage.stripExtension(fileName) + ".nii"));
        else
            this.write(new File(ANZImage.stripExtension(fileName) + ".hdr"));
    } // method


    /**
     * Writes the NIFTI header to the given file.
     * <br>
     * The file is closed after writing.
     *
     * @param file the file to write to.
     * @throws IOException if the file name is invalid, or an error occurs writing the file.
     */
    void write(File file)
            throws IOException
    {
        // check that the filename is valid
        try
        {
            // This rejects a malformed path before FileOutputStream creates or truncates the file.
            file.getCanonicalPath(); // throws an exception if filename is not valid
        }
        catch (IOException e)
        {
            throw new IOException("invalid name: " + e.getMessage());
        }

        try (FileOutputStream outputStream = new FileOutputStream(file))
        {
            this.write(outputStream);
        }
    } // method


    /**
     * Internal method to write the NIFTI header to an OutputStream.
     *
     * @param outputStream the output stream.
     * @throws IOException if an error occurs writing to the stream.
     */
    @Override
    void write(OutputStream outputStream)
            throws IOException
    {
        super.write(outputStream);
        this.qForm.write(outputStream, this.byteOrder);
        this.sForm.write(outputStream, this.byteOrder);
        Output.Float(this.quaternB, outputStream, this.byteOrder);
        Output.Float(this.quaternC, outputStream, this.byteOrder);
        Output.Float(this.quaternD, outputStream, this.byteOrder);
        Output.Float(this.qOffsetX, outputStream, this.byteOrder);
        Output.Float(this.qOffsetY, outputStream, this.byteOrder);
        Output.Float(this.qOffsetZ, outputStream, this.byteOrder);
        for (int i = 0; i < 4; i++)
            Output.Float(this.sRowX[i], outputStream, this.byteOrder);
        for (int i = 0; i < 4; i++)
            Output.Float(this.sRowY[i], outputStream, this.byteOrder);
        for (int i = 0; i < 4; i++)
            Output.Float(this.sRowZ[i], outputStream, this.byteOrder);
        outputStream.write(this.intentName);
        outputStream.write(this.magicNumber);
        // The flag bytes are always written, even with no extensions, so the written header is 352
        // bytes plus any extended data.
        if (this.extensionFlags == null) // create a new extension flags field
            this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
        outputStream.write(this.extensionFlags);
        if (this.extendedDataList != null && this.extendedDataList.size() > 0)
            ExtendedData.write(this.extendedDataList, outputStream, this.byteOrder);
    } // internal write() method with OutputStream


    /**
     * Internal method to write the NIFTI header to a RandomAccessFile.
     *
     * @param outputStream the RandomAccessFile to write to.
     * @throws IOException if an error occurs writing to the file.
     */
    @Override
    void write(RandomAccessFile outputStream)
            throws IOException
    {
        super.write(outputStream);
        this.qForm.write(outputStream, this.byteOrder);
        this.sForm.write(outputStream, this.byteOrder);
        Output.Float(this.quaternB, outputStream, this.byteOrder);
        Output.Float(this.quaternC, outputStream, this.byteOrder);
        Output.Float(this.quaternD, outputStream, this.byteOrder);
        Output.Float(this.qOffsetX, outputStream, this.byteOrder);
        Output.Float(this.qOffsetY, outputStream, this.byteOrder);
        Output.Float(this.qOffsetZ, outputStream, this.byteOrder);
        for (int i = 0; i < 4; i++)
            Output.Float(this.sRowX[i], outputStream, this.byteOrder);
        for (int i = 0; i < 4; i++)
            Output.Float(this.sRowY[i], outputStream, this.byteOrder);
        for (int i = 0; i < 4; i++)
            Output.Float(this.sRowZ[i], outputStream, this.byteOrder);
        outputStream.write(this.intentName);
        outputStream.write(this.magicNumber);
        // This is the same rule as in the OutputStream writer, so both writers produce identical
        // bytes.
        if (this.extensionFlags == null) // create a new extension flags field
            this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
        outputStream.write(this.extensionFlags);
        if (this.extendedDataList != null && this.extendedDataList.size() > 0)
            ExtendedData.write(this.extendedDataList, outputStream, this.byteOrder);
    } // internal write() method with RandomAccessFile


    /**
     * Closes the NIFTI header.
     * <br>
     * If the header file is open, the header is written to it. For a two-file image, the header file
     * is then truncated, synced and closed; for a one-file image, the file is left open.
     *
     * @throws ANZException if the header file could not be closed.
     * @see ANZHeader#close
     */
    @Override
    void close()
            throws ANZException
    {
        // write out the header if the file is open
        if (this.raf != null)
        {
            try
            {
                // The header is rewritten from offset 0 because its fields may have changed since
                // it was opened.
                this.raf.seek(0L);
                this.write(this.raf);
                if (!isNIFTIOneFile()) // NIFTI Two-File
                {
                    // Truncation removes trailing bytes left by an earlier, longer header, for
                    // example one whose extension has since shrunk.
                    this.raf.setLength(this.raf.getFilePointer()); // truncate the file
                    this.raf.getFD().sync();
                    this.raf.close();
                }
                // For a one-file image the stream is not closed here but is dropped from this
                // header. Ownership of it is assumed to lie elsewhere.
                this.raf = null;
            }
            catch (IOException e1)
            {
                // Failures while closing are reported in debug mode, and for a two-file header then
                // thrown to the caller.
                if (ANZDebug.isOn())
                {
                    System.err.println("ANZDebug: while attempting to close NIFTIHeader file: " +
                                       e1.getMessage());
                    try
                    {
                        System.err.println("ANZDebug: raf = " + raf.getFD().toString());
                    }
                    catch (IOException e2)
                    {
                        System.err.println("ANZDebug: (couldn't get RandomAccessFile file descriptor)");
                    }
                    e1.printStackTrace();
                }
                // A one-file header shares the image's file, which the image closes and which may
                // be open read-only, so only a two-file header's own file is closed and reported.
                if (!isNIFTIOneFile())
                {
                    try
                    {
                        this.raf.close();
                    }
                    catch (IOException e3)
                    {
                        ; // nothing we can do about this
                    }
                    this.raf = null;
                    throw new ANZException("error closing NIFTIHeader file: " + e1.getMessage());
                }
            }
        }

    } // close() method


    /**
     * Finalize method: closes the header.
     */
    @Override
    protected void finalize()
            throws Throwable
    {
        try
        {
            this.close();
        }
        catch (Exception e)
        {
            // super.finalize() runs only when close() throws.
            super.finalize();
        }
    }


    /**
     * Get the offset to the first pixel value in the NIFTI file.
     *
     * @return the offset in bytes.
     */
    @Override
    int getVoxOffset()
    {
        // voxOffset is computed only once. After that it is fixed, and putInfo refuses to grow the
        // extension of an open one-file image.
        if (this.voxOffset == null)
        {
            if (this.isNIFTIOneFile())
            {
                // it's a NIFTI One-File
                int voxSize = 348 + EXTENSION_MARKER_LEN;
                if (this.extensionFlags != null)
                {
                    if (this.extensionFlags[0] != 0 &&
                        this.extendedDataList != null)
                    {
                        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
                        {
                            try
                            {
                                voxSize += ed.getSize();
                            }
                            catch (IOException e)
                            {
                                // getSize is not expected to fail for data already in memory, so a
                                // failure is treated as an internal error rather than a
                                // recoverable one.
                                throw new InternalError(e.getMessage());
                            }
                        }
                    }
                }
                this.voxOffset = (float)voxSize;
            }
            else
                this.voxOffset = 0.0F; // it's a NIFTI Two-File
        }

        return (int)this.voxOffset.floatValue();
    } // method


    /**
     * Get the bytes of the NIFTI magic string for the preferred NIFTI flavour (one-file or two-file).
     *
     * @return the bytes.
     */
    static byte[] getNIFTIMagic()
    {
        return getNIFTIMagic(NIFTIImage.getPreferredNIFTIOneFile());
    }

    /**
     * Get the bytes of the NIFTI magic string corresponding to a given NIFTI flavour.
     *
     * @param isOneFile whether or not the image is to be written in NIFTI one-file format.
     * @return the bytes.
     */
    static byte[] getNIFTIMagic(boolean isOneFile)
    {
        // The second byte is the only part that depends on the flavour. isNIFTIOneFile relies on
        // that byte alone.
        byte magic[] = new byte[4]; // the magic number
        magic[0] = 110;             // ASCII 'n'
        magic[1] = isOneFile ? (byte)43 : (byte)105;    // ASCII '+' or 'i'
        magic[2] = 49;              // ASCII '1'
        magic[3] = 0;

        return magic;
    }

    /**
     * Test whether or not the given magic bytes represent a NIFTI image.
     *
     * @param magic the given magic bytes; must be at least 4 in length.
     * @return true if the magic array represents a NIFTI image.
     */
    static boolean isNIFTI(byte[] magic)
    {
        // This accepts "ni" or "n+" followed by a digit 1 to 9 and a NUL terminator. Only the
        // second byte distinguishes one-file from two-file images.
        return (magic[0] == 110) && (magic[3] == 0) && ((magic[1] == 43) || (magic[1] == 105)) && ((magic[2] >= 49) && (magic[2] <= 57));
    } // isNIFTI() method


    /**
     * Test whether or not this NIFTI image is in one-file format.
     *
     * @return true if the image is in one-file format.
     */
    boolean isNIFTIOneFile()
    {
        if (ANZDebug.isOn())
            System.err.println("ANZDebug: testing for NIFTI one-fileness: " + (this.magicNumber[1] == 0x2b));
        // 0x2b is '+', the byte that getNIFTIMagic writes for a one-file image.
        return this.magicNumber[1] == 0x2b;
    } // isNIFTIOneFile() method


    /**
     * Get the pixel x-dimension, scaled according to the NIFTI xyz units.
     *
     * @return the pixel dimension.
     * @throws ParameterNotSetException if the pixel size has not been set.
     */
    @Override
    float getPixelXSize()
            throws ParameterNotSetException
    {
        // The stored pixdim is in the header's xyz units. Multiplying by the units' scaling factor
        // converts it to the units callers work in. The setters divide by the same factor, so a
        // get after a set returns the value given.
        return super.getPixelXSize() * this.xyzUnits.getScalingFactor();
    } // getPixelXSize() method


    /**
     * Get the pixel y-dimension, scaled according to the NIFTI xyz units.
     *
     * @return the pixel dimension.
     * @throws ParameterNotSetException if the pixel size has not been set.
     */
    @Override
    float getPixelYSize()
            throws ParameterNotSetException
    {
        return super.getPixelYSize() * this.xyzUnits.getScalingFactor();
    } // getPixelYSize() method


    /**
     * Get the pixel z-dimension, scaled according to the NIFTI xyz units.
     *
     * @return the pixel dimension.
     * @throws ParameterNotSetException if the pixel size has not been set.
     */
    @Override
    float getPixelZSize()
            throws ParameterNotSetException
    {
        return super.getPixelZSize() * this.xyzUnits.getScalingFactor();
    } // getPixelZSize() method


    /**
     * Get the time between frames, scaled according to the NIFTI time units.
     *
     * @return the time between frames.
     * @throws ParameterNotSetException if the time per frame has not been set.
     */
    @Override
    float getTimeBetweenFrames()
            throws ParameterNotSetException
    {
        // The time between frames is scaled by the time units in the same way as the pixel sizes.
        return super.getTimeBetweenFrames() * this.tUnits.getScalingFactor();
    } // getTimeBetweenFrames() method


    /**
     * Set the pixel x-dimension, scaled according to the NIFTI xyz units.
     *
     * @param size the new pixel dimension.
     */
    @Override
    void setPixelXSize(float size)
            throws MultiSliceImageException
    {
        super.setPixelXSize(size / this.xyzUnits.getScalingFactor());
    }


    /**
     * Set the pixel y-dimension, scaled according to the NIFTI xyz units.
     *
     * @param size the new pixel dimension.
     */
    @Override
    void setPixelYSize(float size)
            throws MultiSliceImageException
    {
        super.setPixelYSize(size / this.xyzUnits.getScalingFactor());
    }


    /**
     * Set the pixel z-dimension, scaled according to the NIFTI xyz units.
     *
     * @param size the new pixel dimension.
     */
    @Override
    void setPixelZSize(float size)
            throws MultiSliceImageException
    {
        super.setPixelZSize(size / this.xyzUnits.getScalingFactor());
    }


    /**
     * Set the time between image frames, scaled according to the NIFTI time units.
     *
     * @param interval the new time interval.
     */
    @Override
    void setTimeBetweenFrames(float interval)
            throws MultiSliceImageException
    {
        super.setTimeBetweenFrames(interval / this.tUnits.getScalingFactor());
    }


    /**
     * Get the DICOM {@code Image Position (Patient)}.
     * <p>
     * This is the scanner position of the voxel coordinate (0.5, 0.5, 0.5).
     *
     * @return the position, or null if the affine transform cannot be obtained.
     */
    @Override
    float[] getImagePositionPatient()
    {
        try
        {
            AffineTransform3D transform = this.getAffineTransform();
            // The (0.5, 0.5, 0.5) voxel coordinate is used so that the position refers to the
            // voxel centre, consistent with setImagePositionPatient.
            Point3d originVoxel = new Point3d(0.5, 0.5, 0.5); // the origin in voxel coordinates
            Point3d originImagePos = new Point3d();
            transform.transform(originVoxel, originImagePos); // the scanner position of the origin
            return new float[]{(float)originImagePos.x, (float)originImagePos.y, (float)originImagePos.z};
        }
        catch (InvalidImageException e)
        {
            return null;
        }
    } // getImagePositionPatient() method


    /**
     * Set the DICOM {@code Image Position (Patient)}.
     * <p>
     * The translation of the affine transform is adjusted so that the voxel coordinate (0.5, 0.5, 0.5)
     * maps to the given position. If the position is null, the translation is zeroed.
     *
     * @param p the position.
     */
    @Override
    void setImagePositionPatient(float[] p)
            throws MultiSliceImageException
    {
        try
        {
            AffineTransform3D transform = this.getAffineTransform();
            Point3d originVoxel = new Point3d(0.5, 0.5, 0.5); // the origin voxel
            // Afterwards originVoxel holds scanner coordinates, so the difference below is the
            // shift needed to bring it onto p.
            transform.transform(originVoxel); // transform the origin voxel to scanner coordinates
            float[] m = new float[12];
            transform.get12(m);

            if (p != null)
            {
                // Only the translation column changes. Shifting it by p minus the current position
                // moves the whole image rigidly.
                m[3] += (p[0] - originVoxel.x);
                m[7] += (p[1] - originVoxel.y);
                m[11] += (p[2] - originVoxel.z);
            }
            else
            {
                m[3] = m[7] = m[11] = 0.0f;
            }
            if (ANZDebug.isOn())
            {
                if (p != null)
                    System.err.println("ANZDebug: setting position to [" +
                                       p[0] + "," +
                                       p[1] + "," +
                                       p[2] + "]");
                else
                    System.err.println("ANZDebug: setting position to null");
            }
            // The false argument keeps the stored pixel sizes, so the voxel sizes come from the
            // header rather than the transform.
            this.setAffineTransform(new AffineTransform3D(m), false);
        }
        catch (InvalidImageException e)
        {
            throw new MultiSliceImageException("couldn't set image position: " + e.getMessage());
        }
    } // setImagePositionPatient() method

    /**
     * Get the DICOM {@code Image Orientation (Patient)}.
     * <p>
     * The result is a 3x3 array in the form
     *
     * <pre>
     *                  [[columns            ],
     *                   [rows               ],
     *                   [slice normal vector]]
     *</pre>
     * <p>
     * Each vector is a unit vector in the scanner frame of reference, giving the direction of
     * increasing column, row and slice index respectively.
     * </p>
     * <p>The method returns null if the affine transform cannot be obtained.</p>
     *
     * @return the orientation as a 3x3 float array.
     */
    @Override
    float[][] getImageOrientationPatient()
    {
        try
        {
            AffineTransform3D transform = this.getAffineTransform();
            // Differences from voxel (0, 0, 0) cancel the translation and leave each axis's
            // scanner direction. Normalizing then removes the voxel size.
            Point3d originVoxel = new Point3d(0.0, 0.0, 0.0); // the origin voxel
            Point3d voxel = new Point3d(originVoxel);

            Point3d originScannerPos = new Point3d();
            transform.transform(originVoxel, originScannerPos); // the scanner position of the origin
            Point3d scannerPos = new Point3d();

            // find the column vector
            voxel.set(1.0, 0.0, 0.0);
            transform.transform(voxel, scannerPos);
            Vector3d colVector = new Vector3d(scannerPos.x - originScannerPos.x,
                                              scannerPos.y - originScannerPos.y,
                                              scannerPos.z - originScannerPos.z);
            colVector.normalize();

            // find the row vector
            voxel.set(0.0, 1.0, 0.0);
            transform.transform(voxel, scannerPos);
            Vector3d rowVector = new Vector3d(scannerPos.x - originScannerPos.x,
                                              scannerPos.y - originScannerPos.y,
                                              scannerPos.z - originScannerPos.z);
            rowVector.normalize();

            // find the slice normals
            voxel.set(0.0, 0.0, 1.0);
            transform.transform(voxel, scannerPos);
            Vector3d slicesVector = new Vector3d(scannerPos.x - originScannerPos.x,
                                                 scannerPos.y - originScannerPos.y,
                                                 scannerPos.z - originScannerPos.z);
            slicesVector.normalize();

            return new float[][]{{(float)colVector.x, (float)colVector.y, (float)colVector.z},
                                 {(float)rowVector.x, (float)rowVector.y, (float)rowVector.z},
                                 {(float)slicesVector.x, (float)slicesVector.y, (float)slicesVector.z}};
        }
        catch (InvalidImageException e)
        {
            return null;
        }
    } // getImageOrientationPatient() method


    /**
     * Set the DICOM {@code Image Orientation (Patient)}.
     * <p>
     * The parameter is a 3x3 array in the form
     *
     * <pre>
     *                  [[columns            ],
     *                   [rows               ],
     *                   [slice normal vector]]
     *</pre>
     * <p>
     * Each vector gives, in the scanner frame of reference, the direction of increasing column, row and
     * slice index respectively. The vectors are normalized and scaled by the pixel sizes.
     * </p>
     * <p>If the given orientation is null, the 3x3 rotation and scaling part of the transform is zeroed.</p>
     *
     * @param orient the orientation as a 3x3 float array.
     */
    @Override
    void setImageOrientationPatient(float[][] orient)
            throws MultiSliceImageException
    {
        try
        {
            AffineTransform3D transform = this.getAffineTransform();
            float[] m = new float[12];
            transform.get12(m);

            if (orient != null)
            {
                float pixelXSize = 1.0f;
                try
                {
                    // A pixel size that is not set falls back to 1, so each axis still has unit
                    // length.
                    pixelXSize = this.getPixelXSize();
                }
                catch (ParameterNotSetException e)
                {
                    ; // do nothing - pixel size remains at default value
                }
                float pixelYSize = 1.0f;
                try
                {
                    pixelYSize = this.getPixelYSize();
                }
                catch (ParameterNotSetException e)
                {
                    ; // do nothing - pixel size remains at default value
                }
                float pixelZSize = 1.0f;
                try
                {
                    pixelZSize = this.getPixelZSize();
                }
                catch (ParameterNotSetException e)
                {
                    ; // do nothing - pixel size remains at default value
                }

                Vector3f colVector = new Vector3f(orient[0]);
                Vector3f rowVector = new Vector3f(orient[1]);
                Vector3f sliceVector = new Vector3f(orient[2]);
                colVector.normalize();
                colVector.scale(pixelXSize);
                rowVector.normalize();
                rowVector.scale(pixelYSize);
                sliceVector.normalize();
                sliceVector.scale(pixelZSize);

                // The direction vectors are columns of the 3x3 part, with m[0], m[4] and m[8]
                // forming the column axis.
                m[0] = colVector.x;
                m[1] = rowVector.x;
                m[2] = sliceVector.x;
                m[4] = colVector.y;
                m[5] = rowVector.y;
                m[6] = sliceVector.y;
                m[8] = colVector.z;
                m[9] = rowVector.z;
                m[10] = sliceVector.z;
            }
            else
            {
                m[0] = m[1] = m[2] = m[4] = m[5] = m[6] = m[8] = m[9] = m[10] = 0.0f;
            }

            if (ANZDebug.isOn())
            {
                if (orient != null)
                    System.err.println("ANZDebug: setting orientation to [[" +
                                       orient[0][0] + "," +
                                       orient[0][1] + "," +
                                       orient[0][2] + "]" +
                                       orient[1][0] + "," +
                                       orient[1][1] + "," +
                                       orient[1][2] + "]" +
                                       orient[2][0] + "," +
                                       orient[2][1] + "," +
                                       orient[2][2] + "]]");
                else
                    System.err.println("ANZDebug: setting orientation to null");
            }
            this.setAffineTransform(new AffineTransform3D(m), false);
        }
        catch (InvalidImageException e)
        {
            throw new MultiSliceImageException("couldn't set image orientation: " + e.getMessage());
        }
    } // setImageOrientationPatient() method

    /**
     * Set the image orientation and position.
     * <p>
     * If saving in FSL or SPM orientation is preferred, axes that point against the preferred
     * directions are flipped, and the position of the first voxel is moved accordingly.
     *
     * @param ijk   the orientation direction vectors i, j, k, corresponding to the column, row and slice dimensions of the image data.
     * @param first the position of the first voxel in the image data.
     * @throws MultiSliceImageException if the orientation/position parameters could not be set.
     */
    @Override
    public void setImageOrientationPositionPatient(final Vector3f[] ijk,
                                                   final Point3f first)
            throws MultiSliceImageException
    {
        // The orientation preferences are checked only for new or changed geometry. Any flip moves
        // the first-voxel position so that the same physical voxels are described.
        if (NIFTIHeader.getPreferredSaveFSLOrient() || NIFTIHeader.getPreferredSaveSPMOrient())
        {    // make sure the orientation vectors point towards the preferred directions
            Vector3f axesCheck;
            MostLikePlane mostLikePlane = MostLikePlane.getPlane(ijk);
            // Only the coronal plane differs between the FSL and SPM conventions. Every other
            // plane uses the FSL reference directions.
            switch (mostLikePlane)
            {
                case CORONAL:
                    if (NIFTIHeader.getPreferredSaveFSLOrient())
                        axesCheck = new Vector3f(1.0f, -1.0f, 1.0f);    // FSL coronal
                    else
                        axesCheck = new Vector3f(1.0f, 1.0f, 1.0f);     // SPM coronal
                    break;

                default:
                    axesCheck = new Vector3f(1.0f, -1.0f, 1.0f);
            }

            // To reverse an axis, the first voxel moves to the far end of that axis. For example,
            // 256 columns of 1 mm shift it by 255 mm along the column direction before the
            // direction is negated.
            if (ijk[0].dot(axesCheck) < 0.0f)
            {    // negative projection of the column direction on the axesCheck - flip to increase in the right direction
                Vector3f shiftVector = new Vector3f(ijk[0]);
                shiftVector.normalize();
                try
                {
                    shiftVector.scale(this.getPixelXSize());
                }
                catch (ParameterNotSetException pnse)
                { // do nothing - leave at unit pixel size
                }
                // The voxel count minus one is used because the span is from centre to centre.
                shiftVector.scale(this.getNCols() - 1);
                first.add(shiftVector);
                ijk[0].scale(-1.0f);
            }
            if (ijk[1].dot(axesCheck) < 0.0f)
            {    // negative projection of the row direction on the axesCheck - flip to increase in the right direction
                Vector3f shiftVector = new Vector3f(ijk[1]);
                shiftVector.normalize();
                try
                {
                    shiftVector.scale(this.getPixelYSize());
                }
                catch (ParameterNotSetException pnse)
                { // do nothing - leave at unit pixel size
                }
                shiftVector.scale(this.getNRows() - 1);
                first.add(shiftVector);
                ijk[1].scale(-1.0f);
            }
            if (ijk[2].dot(axesCheck) < 0.0f)
            {    // negative projection of the slices vector on the axesCheck - flip to increase in the right direction
                Vector3f shiftVector = new Vector3f(ijk[2]);
                shiftVector.normalize();
                try
                {
                    shiftVector.scale(this.getPixelZSize());
                }
                catch (ParameterNotSetException pnse)
                { // do nothing - leave at unit pixel size
                }
                shiftVector.scale(this.getNSlices() - 1);
                first.add(shiftVector);
                ijk[2].scale(-1.0f);
            }
        }
        // The orientation is set before the position because setImagePositionPatient corrects the
        // translation using the transform that is current at that point.
        this.setImageOrientationPatient(new float[][]{{ijk[0].x, ijk[0].y, ijk[0].z},
                                                      {ijk[1].x, ijk[1].y, ijk[1].z},
                                                      {ijk[2].x, ijk[2].y, ijk[2].z}});
        this.setImagePositionPatient(new float[]{first.x, first.y, first.z});
    } // method


    /**
     * Return a string representation of this NIFTI header
     *
     * @return the string representation.
     */
    @Override
    public String toString()
    {
        return this.toString(false);
    } // no-arg toString() method


    /**
     * Return a string representation of this NIFTI header
     *
     * @param html if true, the string representation is in HTML.
     * @return the string representation.
     */
    @Override
    public String toString(boolean html)
    {
        String newLine;
        if (html)
            newLine = "<br>" + NEW_LINE;
        else
            newLine = NEW_LINE;

        StringBuilder s = new StringBuilder(super.toString(html));

        // add the NIFTI bits
        s.append("Units of length are " + this.xyzUnits.toString() + "; " +
                 "units of time are " + this.tUnits.toString() + newLine);
        s.append("Intent is " + this.intent + newLine);
        s.append("Slice order is " + this.sliceOrder + newLine);
        s.append("Slice start = " + this.sliceStart + "; slice end = " + this.sliceEnd + newLine);
        s.append("Scale slope = " + this.scaleSlope + newLine);
        s.append("Scale intercept = " + this.scaleIntercept + newLine);
        s.append("Slice duration = " + this.sliceDuration + newLine);
        s.append("T Offset = " + this.tOffset + newLine);
        s.append("Q form is " + this.qForm.toString() + newLine);
        if (this.qForm != NIFTIXForm.UNKNOWN)
        {
            // Only b, c and d are stored. For display, a is recovered as sqrt(1 - b^2 - c^2 -
            // d^2).
            float a = (float)Math.sqrt(1.0 - this.quaternB * this.quaternB -
                                       this.quaternC * this.quaternC - this.quaternD * this.quaternD);
            s.append("  a = " + a +
                     "; b = " + this.quaternB +
                     "; c = " + this.quaternC +
                     "; d = " + this.quaternD +
                     "; qfac = " + this.pixdim[0] + newLine);
            s.append("  x-offset = " + this.qOffsetX +
                     "; y-offset = " + this.qOffsetY +
                     "; z-offset = " + this.qOffsetZ + newLine);
        }
        s.append("S form is " + this.sForm.toString() + newLine);
        if (this.sForm != NIFTIXForm.UNKNOWN)
        {
            s.append("  s[0][0] = " + this.sRowX[0] +
                     "; s[0][1] = " + this.sRowX[1] +
                     "; s[0][2] = " + this.sRowX[2] +
                     "; s[0][3] = " + this.sRowX[3] + newLine);
            s.append("  s[1][0] = " + this.sRowY[0] +
                     "; s[1][1] = " + this.sRowY[1] +
                     "; s[1][2] = " + this.sRowY[2] +
                     "; s[1][3] = " + this.sRowY[3] + newLine);
            s.append("  s[2][0] = " + this.sRowZ[0] +
                     "; s[2][1] = " + this.sRowZ[1] +
                     "; s[2][2] = " + this.sRowZ[2] +
                     "; s[2][3] = " + this.sRowZ[3] + newLine);
        }
        try
        {
            s.append("Affine transform to (L,P,S) is " + this.getAffineTransform().toString() + newLine);
        }
        catch (InvalidImageException e)
        {
            // do nothing - we can't give the transform
        }
        s.append("Intent name is: \"" + this.getIntentName() + "\"" + newLine);
        StringBuilder magic = new StringBuilder();
        int i = 0;
        // The magic number is shown up to its NUL terminator.
        while (i < this.magicNumber.length && this.magicNumber[i] != 0x0)
            magic.append((char)this.magicNumber[i++]);
        s.append("Magic number is: \"" + magic.toString() + "\"" + newLine);
        if (this.extensionFlags != null)
        {
            if (this.extensionFlags[0] != 0x00)
            {
                if (this.extendedDataList != null)
                {
                    if (this.extendedDataList.size() > 0)
                    {
                        s.append("NIFTI extensions:" + newLine);
                        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
                        {
                            s.append(ed.toString(html) + newLine);
                        }
                    }
                }
            }
        }

        return s.toString();
    } // (NIFTI) toString() method


    /**
     * Return a string representation of the extended info for this NIFTI header.
     *
     * @param indentCount the number of spaces each line should be indented.
     * @return the string representation.
     */
    String toString(int indentCount)
    {
        return this.toString(indentCount, false);
    }


    /**
     * Return a string representation of the extended info for this NIFTI header.
     *
     * @param indentCount the number of spaces each line should be indented.
     * @param html        if true, the string representation will be formatted as HTML.
     * @return the string representation, or an empty string if there is no info extended data.
     */
    String toString(int indentCount, boolean html)
    {
        String info = "";    // returned if there is no info extended data

        if (this.extensionFlags != null)
        {
            if (this.extensionFlags[0] != 0x00)
            {
                if (this.extendedDataList != null)
                {
                    if (this.extendedDataList.size() > 0)
                    {
                        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
                        {
                            // Only the first info extension is used. Any later ones are ignored.
                            if (ed instanceof InfoExtendedData)
                                return ((InfoExtendedData)ed).toString(indentCount, html);
                        }
                    }
                }
            }
        }

        return info;
    } // extended toString() method


    /**
     * Get the affine transformation from voxel i/j/k coordinates to the scanner
     * (L, P, S) anatomical coordinates.
     * <br>
     * The sform is used if present, otherwise the qform; if neither is present, a default
     * transform centred on the image is constructed.
     *
     * @return the affine transform in NIFTI scanner coordinates.
     * @throws InvalidImageException if the image properties are invalid.
     */
    AffineTransform3D getAffineTransform()
            throws InvalidImageException
    {
        // get the image size parameters
        float nCols = (float)this.getNCols(),
                nRows = (float)this.getNRows(),
                nSlices = (float)this.getNSlices();

        double dx = 1.0, dy = 1.0, dz = 1.0;
        try
        {
            dx = this.getPixelXSize();
        }
        catch (ParameterNotSetException e)
        {
            ; // do nothing - use default of 1.0
        }
        try
        {
            dy = this.getPixelYSize();
        }
        catch (ParameterNotSetException e)
        {
            ; // do nothing - use default of 1.0
        }
        try
        {
            dz = this.getPixelZSize();
        }
        catch (ParameterNotSetException e)
        {
            ; // do nothing - use default of 1.0
        }
        // Pixel sizes are used as magnitudes. A zero size becomes 1 so that the default or qform
        // transform is never singular, and a negative size is made positive because direction is
        // carried by the transform itself.
        if (dx == 0.0)
            dx = 1.0;
        else if (dx < 0.0)
            dx *= -1.0;
        if (dy == 0.0)
            dy = 1.0;
        else if (dy < 0.0)
            dy *= -1.0;
        if (dz == 0.0)
            dz = 1.0;
        else if (dz < 0.0)
            dz *= -1.0;

        AffineTransform3D transform = null;
        // The sform takes precedence over the qform. setAffineTransform writes both, so a header
        // set through this class reads back through the sform path.
        if (this.sForm != NIFTIXForm.UNKNOWN)
        { // there is an sform present
            try
            {
                transform = this.getSFormAffineTransform();
            }
            catch (ParameterNotSetException e)
            {
                // This branch is reached only when sForm is not UNKNOWN, so the
                // ParameterNotSetException cannot occur here.
                assert false : e.getMessage();
            }
        }
        else if (this.qForm != NIFTIXForm.UNKNOWN)
        { // there is a qform present
            try
            {
                transform = this.getQFormAffineTransform(dx, dy, dz);
            }
            catch (ParameterNotSetException e)
            {
                assert false : e.getMessage();
            }
        }
        else
        {    // there is no sform or qform, so use a default centred on the image
            // With no form present, the image centre is placed at the scanner origin. For example,
            // with 64 columns of 2 mm, offsetX = (32 - 0.5) * 2 = 63.
            float offsetX = (float)((nCols / 2.0f - 0.5f) * dx),
                    offsetY = (float)((nRows / 2.0f - 0.5f) * dy),
                    offsetZ = (float)(-(nSlices / 2.0f - 0.5f) * dz);

            boolean fslCompatible = getPreferredFSLCompatibleNIFTI();

            // The FSL-compatible default flips the x axis, and its offset with it, so that the
            // centre still lands at the origin.
            if (fslCompatible) // FSL-compatible - negate the x components
            {
                dx *= -1.0f;
                offsetX *= -1.0f;
            }

            transform = new AffineTransform3D(new float[]{(float)-dx, 0.0f, 0.0f, offsetX,
                                                          0.0f, (float)-dy, 0.0f, offsetY,
                                                          0.0f, 0.0f, (float)dz, offsetZ});
        }

        if (ANZDebug.isOn())
            System.err.println("ANZDebug: Affine transform is " + transform.toString());

        return transform;
    } // getAffineTransform()


    /**
     * Set the affine transformation from voxel i/j/k coordinates to the scanner
     * (L, P, S) anatomical coordinates.
     * <br>
     * The quaternion parameters, qfac and offsets are computed from the transform, and the sform is
     * set from the transform. If the qform code is unknown, it is set to {@link NIFTIXForm#SCANNER_ANAT}.
     *
     * @param transform     the affine transform in NIFTI scanner coordinates, or null to clear the
     *                      quaternion parameters and offsets.
     * @param setPixelSizes if true, the pixel sizes are set according to the length of the vectors of the affine
     *                      transform; if false, then the current pixel sizes are not changed.
     */
    void setAffineTransform(AffineTransform3D transform,
                            final boolean setPixelSizes)
    {
        if (transform == null)
        {
            if (ANZDebug.isOn())
                System.err.println("ANZDebug: clearing Affine transform.");

            this.qOffsetX = this.qOffsetY = this.qOffsetZ = 0.0f;
            this.quaternB = this.quaternC = this.quaternD = 0.0f;
        }
        else
        {
            if (ANZDebug.isOn())
                System.err.println("ANZDebug: setting Affine transform to " + transform.toString());

            if (this.qForm == NIFTIXForm.UNKNOWN)
            {
                this.qForm = NIFTIXForm.SCANNER_ANAT;
            }

            // the x and y rows of the transform are negated
            float[] m = new float[12];
            transform.get12(m);
            // The affine transform works in (L, P, S) coordinates while the NIFTI sform and qform
            // use the opposite sign on x and y. So the first two rows are negated before the
            // quaternion is extracted. The z row keeps its sign.
            double m11 = -m[0], m12 = -m[1], m13 = -m[2];
            double m21 = -m[4], m22 = -m[5], m23 = -m[6];
            double m31 = m[8], m32 = m[9], m33 = m[10];
            // Each column of the 3x3 part is one voxel axis in scanner space, so its length is the
            // voxel size along that axis. For example, a column of (-2, 0, 0) gives a size of 2.
            double dx = Math.sqrt(m11 * m11 + m21 * m21 + m31 * m31);  // the lengths of the column vectors are the pixel sizes
            double dy = Math.sqrt(m12 * m12 + m22 * m22 + m32 * m32);
            double dz = Math.sqrt(m13 * m13 + m23 * m23 + m33 * m33);

            // A zero-length column cannot be normalized, and it would make the later cross
            // products degenerate. Replacing it with a unit axis keeps the divisions below finite
            // and the quaternion defined.
            if (dx == 0.0)  // a zero-length axis is replaced by a unit axis
            {
                m11 = 1.0;
                m31 = 0.0;
                m21 = 0.0;
                dx = 1.0;
            }

            if (dy == 0.0)
            {
                m22 = 1.0;
                m32 = 0.0;
                m12 = 0.0;
                dy = 1.0;
            }

            if (dz == 0.0)
            {
                m33 = 1.0;
                m23 = 0.0;
                m13 = 0.0;
                dz = 1.0;
            }

            // When false, the stored pixel sizes are left alone even if the transform's column
            // lengths differ from them.
            if (setPixelSizes)
            {
                try
                {
                    this.setPixelXSize((float)dx);
                }
                catch (MultiSliceImageException e)
                {
                    assert false : e.getMessage();
                }
                try
                {
                    this.setPixelYSize((float)dy);
                }
                catch (MultiSliceImageException e)
                {
                    assert false : e.getMessage();
                }
                try
                {
                    this.setPixelZSize((float)dz);
                }
                catch (MultiSliceImageException e)
                {
                    assert false : e.getMessage();
                }
            }

            // now get the unit direction vectors
            m11 /= dx;
            m21 /= dx;
            m31 /= dx; // unit vector along i-th axis
            m12 /= dy;
            m22 /= dy;
            m32 /= dy; // unit vector along j-th axis
            m13 /= dz;
            m23 /= dz;
            m33 /= dz; // unit vector along k-th axis

            // now, make the axes orthogonal

            Vector3d ii = new Vector3d(m11, m21, m31); // get a vector along the i-direction
            Vector3d jj = new Vector3d(m12, m22, m32); // get a vector along the j-direction
            Vector3d kk = new Vector3d(m13, m23, m33); // get a vector along the k-direction

            // The columns of a real transform may be slightly skewed. k is rebuilt as the
            // normalized i x j, with its sign chosen to stay on the same side as the original k,
            // so the three axes become orthonormal.
            Vector3d cross = new Vector3d(); // get i x j (cross product); should (nearly) equal k
            cross.cross(ii, jj);
            cross.normalize();
            // Without this sign check, a left-handed input would have its k axis silently reversed
            // here. The determinant test below would then never see the handedness and could not
            // set qfac to -1.
            if (cross.dot(kk) < 0.0)
                cross.scale(-1.0);
            kk = cross;

            // j is then rebuilt from i and the new k, so i, j and k form an orthonormal set, with
            // i kept exactly as given.
            Vector3d cross2 = new Vector3d(); // get i x k; should (nearly) equal j
            cross2.cross(ii, kk);
            cross2.normalize();
            if (cross2.dot(jj) < 0.0)
                cross2.scale(-1.0);
            jj = cross2;

            m12 = jj.x;
            m22 = jj.y;
            m32 = jj.z;
            m13 = kk.x;
            m23 = kk.y;
            m33 = kk.z;

            // qfac is 1 if the determinant is positive; otherwise it is -1 and the third axis is flipped
            if (m11 * m22 * m33 - m11 * m32 * m23 -
                m21 * m12 * m33 + m21 * m32 * m13 +
                m31 * m12 * m23 - m31 * m22 * m13 > 0.0)
            {
                this.pixdim[0] = 1.0f;
            }
            else
            {
                this.pixdim[0] = -1.0f;
                m13 = -m13;
                m23 = -m23;
                m33 = -m33; // flip third axis
            }

            // now, compute quaternion parameters
            double a = m11 + m22 + m33 + 1.0;

            double b, c, d;
            // When a is well away from zero, dividing by it is numerically stable. Otherwise one
            // of b, c or d is taken from the largest diagonal term so that the divisor stays
            // large.
            if (a > 0.5)
            { // simplest case
                a = 0.5 * Math.sqrt(a);
                b = 0.25 * (m32 - m23) / a;
                c = 0.25 * (m13 - m31) / a;
                d = 0.25 * (m21 - m12) / a;
            }
            else // use the largest diagonal term
            {
                double xd = 1.0 + m11 - (m22 + m33);
                double yd = 1.0 + m22 - (m11 + m33);
                double zd = 1.0 + m33 - (m11 + m22);
                if (xd > 1.0)
                {
                    b = 0.5 * Math.sqrt(xd);
                    c = 0.25 * (m12 + m21) / b;
                    d = 0.25 * (m13 + m31) / b;
                    a = 0.25 * (m32 - m23) / b;
                }
                else if (yd > 1.0)
                {
                    c = 0.5 * Math.sqrt(yd);
                    b = 0.25 * (m12 + m21) / c;
                    d = 0.25 * (m23 + m32) / c;
                    a = 0.25 * (m13 - m31) / c;
                }
                else
                {
                    d = 0.5 * Math.sqrt(zd);
                    b = 0.25 * (m13 + m31) / d;
                    c = 0.25 * (m23 + m32) / d;
                    a = 0.25 * (m21 - m12) / d;
                }

                // The quaternions q and -q describe the same rotation. The header stores only b, c
                // and d and recomputes a as a non-negative square root, so the stored sign must
                // match a >= 0.
                if (a < 0.0) // make a non-negative
                {
                    b = -b;
                    c = -c;
                    d = -d;
                    a = -a;
                }
            }

            // The translation goes through the same sign change as the rotation rows: x and y are
            // negated and z is kept.
            this.qOffsetX = -m[3];
            this.qOffsetY = -m[7];
            this.qOffsetZ = m[11];

            this.quaternB = (float)b;
            this.quaternC = (float)c;
            this.quaternD = (float)d;

            // set the sform parameters also
            this.setSFormAffineTransform(transform);

            // quick check for debugging
            if (ANZDebug.isOn())
            {
                try
                {
                    this.getAffineTransform();
                }
                catch (InvalidImageException e)
                {
                    ; // do nothing
                }
            }
        } // else
    } // setAffineTransform()


    /**
     * Get the affine transformation from voxel i/j/k coordinates to the scanner
     * (L, P, S) anatomical coordinates from the NIFTI sform.
     *
     * @return the affine transform in NIFTI scanner coordinates.
     * @throws ParameterNotSetException if the sform is not set.
     */
    AffineTransform3D getSFormAffineTransform()
            throws ParameterNotSetException
    {
        if (this.sForm == NIFTIXForm.UNKNOWN)
            throw new ParameterNotSetException("sForm is " + NIFTIXForm.UNKNOWN);

        // the x and y rows of the sform are negated
        return new AffineTransform3D(new float[]{-this.sRowX[0], -this.sRowX[1], -this.sRowX[2], -this.sRowX[3],
                                                 -this.sRowY[0], -this.sRowY[1], -this.sRowY[2], -this.sRowY[3],
                                                 this.sRowZ[0], this.sRowZ[1], this.sRowZ[2], this.sRowZ[3]});
    } // getSFormAffineTransform()


    /**
     * Get the affine transformation from voxel i/j/k coordinates to the scanner
     * (L, P, S) anatomical coordinates from the NIFTI qform quaternion parameters.
     *
     * @param dx the pixel dimension in the x-axis.
     * @param dy the pixel dimension in the y-axis.
     * @param dz the pixel dimension in the z-axis.
     * @return the affine transform in NIFTI scanner coordinates.
     * @throws ParameterNotSetException if the qform is not set.
     */
    AffineTransform3D getQFormAffineTransform(double dx, double dy, double dz)
            throws ParameterNotSetException
    {
        if (this.qForm == NIFTIXForm.UNKNOWN)
            throw new ParameterNotSetException("qForm is " + NIFTIXForm.UNKNOWN);

        // quaternion parameters
        double b = this.quaternB;
        double c = this.quaternC;
        double d = this.quaternD;

        // compute a
        double dsquared = (double)(1.0 - (b * b + c * c + d * d));
        double a;
        // Rounding can push b^2 + c^2 + d^2 slightly above 1, which would make the square root
        // NaN. In that case (b, c, d) is rescaled to unit length and a is taken as 0, meaning a
        // 180-degree rotation.
        if (dsquared < 0.0000001) // (b,c,d) is (nearly) a unit vector
        {
            // need to normalize b,c,d
            double rsquared = 1.0 / Math.sqrt((b * b + c * c + d * d));
            b *= rsquared;
            c *= rsquared;
            d *= rsquared;
            a = 0.0;
        }
        else
        {
            a = Math.sqrt(dsquared);
        }

        // compute the transform

        float qfac = this.pixdim[0];
        // A qfac of 0 is treated as +1, so a header that leaves pixdim[0] unset still gives a
        // right-handed transform.
        if (qfac == 0)
            qfac = 1.0f;

        if (qfac < 0) // a negative qfac flips the slice direction
            dz = -dz;

        // This is the standard quaternion-to-rotation matrix with columns scaled by dx, dy and dz.
        // The x and y rows and offsets are negated to convert to (L, P, S) coordinates, matching
        // setAffineTransform.
        AffineTransform3D transform = new AffineTransform3D(
                new float[]{-(float)((a * a + b * b - c * c - d * d) * dx), -(float)((2 * (b * c - a * d) * dy)), -(float)(2 * (b * d + a * c) * dz), -this.qOffsetX,
                            -(float)((2 * (b * c + a * d) * dx)), -(float)((a * a + c * c - b * b - d * d) * dy), -(float)(2 * (c * d - a * b) * dz), -this.qOffsetY,
                            (float)(2 * (b * d - a * c) * dx), (float)((2 * (c * d + a * b) * dy)), (float)((a * a + d * d - c * c - b * b) * dz), this.qOffsetZ});
        return transform;
    } // getQFormAffineTransform() method


    /**
     * Set the sform from the given affine transformation.
     * If the sform code is unknown, it is set to {@link NIFTIXForm#SCANNER_ANAT}.
     *
     * @param transform the affine transform from voxel coordinates (i, j, k) to scanner coordinates (L, P, S).
     */
    void setSFormAffineTransform(AffineTransform3D transform)
    {
        if (this.sForm == NIFTIXForm.UNKNOWN)
            this.sForm = NIFTIXForm.SCANNER_ANAT;

        float[] m = new float[12];
        transform.get12(m);

        this.sRowX[0] = -m[0];
        this.sRowX[1] = -m[1];
        this.sRowX[2] = -m[2];
        this.sRowX[3] = -m[3];
        this.sRowY[0] = -m[4];
        this.sRowY[1] = -m[5];
        this.sRowY[2] = -m[6];
        this.sRowY[3] = -m[7];
        this.sRowZ[0] = m[8];
        this.sRowZ[1] = m[9];
        this.sRowZ[2] = m[10];
        this.sRowZ[3] = m[11];
    } // setSFormAffineTransform() method


    /**
     * Get the intent name from the NIFTI header, a null terminated string up to 16 characters long.
     *
     * @return the intent name.
     */
    String getIntentName()
    {
        StringBuilder intentName = new StringBuilder();
        int i = 0;
        // Bytes are read up to the first NUL or the full 16 bytes, so a name using all 16 bytes
        // has no terminator.
        while (i < this.intentName.length && this.intentName[i] != 0x0)
            intentName.append((char)this.intentName[i++]);

        return intentName.toString();
    } // getIntentName() method


    /**
     * Set the intent name to be inserted into the NIFTI header, a null terminated string, up to 16 characters long.
     *
     * @param intentName intent name.
     */
    void setIntentName(String intentName)
    {
        // The name is cut to 16 characters before encoding. UTF-8 can still produce more bytes
        // than that, and the copy below keeps only the first 16 bytes.
        if (intentName.length() > NIFTIHeader.INTENT_NAME_LENGTH)
            intentName = intentName.substring(0, INTENT_NAME_LENGTH);
        byte[] name;
        int i = 0;
        try
        {
            name = intentName.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            name = intentName.getBytes();    // use the system default
        }
        for (; i < name.length && i < this.intentName.length; i++)
            this.intentName[i] = name[i];
        // The remaining bytes are zero-filled so that a shorter name replaces a longer one cleanly
        // and getIntentName stops at the NUL.
        for (; i < this.intentName.length; i++)
            this.intentName[i] = 0x0;
    } // setIntentName() method


    /**
     * Set the value of an info item in the NIFTI extended data.
     * If there is no info extended data yet, it is created.
     *
     * @param substring the info key.
     * @param value     the value to associate with the key.
     * @throws MultiSliceImageException if this is a one-file image whose pixel data is already on disk.
     * @see #removeInfo
     * @see #getInfo(String)
     */
    void putInfo(String substring, String value)
            throws MultiSliceImageException
    {
        // In a one-file image the extended data sits between the header and the pixels. Once
        // voxOffset is fixed and the file is open, adding info would change the data's size and
        // overwrite pixel data.
        if (this.isNIFTIOneFile() && this.raf != null && this.voxOffset != null)
        {
            if (ANZDebug.isOn())
                System.err.println("ANZDebug: info may not be added to this image - pixel data is already on disk");
            throw new MultiSliceImageException("info may not be " +
                                               "added to this image - pixel data is already on disk");
        }

        // The first flag byte being nonzero is what makes readers and writers look for extended
        // data after the header. It is set together with creating the list.
        if (this.extendedDataList == null)
        {
            this.extensionFlags = new byte[]{0x01,
                                             0x00,
                                             0x00,
                                             0x00};
            this.extendedDataList = new LinkedList();
            this.extendedDataList.add(new InfoExtendedData());
        }

        // search for the InfoExtendedData record
        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
        {
            if (ed instanceof InfoExtendedData)
            {
                ((InfoExtendedData)ed).putInfo(substring, value);
                return;
            }
        }

        // if we get here, we didn't find an InfoExtendedData record, so create one and add to the end
        InfoExtendedData ed = new InfoExtendedData();
        ed.putInfo(substring, value);
        this.extendedDataList.add(ed);
    } // putInfo(String, String) method


    /**
     * Set the value, type and index of an info item in the NIFTI extended data.
     * If there is no info extended data yet, it is created.
     *
     * @param substring the info key.
     * @param value     the value to associate with the key.
     * @param type      the type of the value.
     * @param index     the index of the element.
     * @throws MultiSliceImageException if this is a one-file image whose pixel data is already on disk.
     * @see #removeInfo
     * @see #getInfo(String, String, int)
     */
    void putInfo(String substring,
                 String value,
                 String type,
                 int index)
            throws MultiSliceImageException
    {
        // This applies the same restriction as the two-argument putInfo: a one-file image with
        // pixels already placed cannot grow its extension.
        if (this.isNIFTIOneFile() && this.raf != null && this.voxOffset != null)
        {
            if (ANZDebug.isOn())
                System.err.println("ANZDebug: info may not be added to this image - pixel data is already on disk");
            throw new MultiSliceImageException("info may not be " +
                                               "added to this image - pixel data is already on disk");
        }

        if (this.extendedDataList == null)
        {
            this.extensionFlags = new byte[]{0x01,
                                             0x00,
                                             0x00,
                                             0x00};
            this.extendedDataList = new LinkedList();
            this.extendedDataList.add(new InfoExtendedData());
        }

        // search for the InfoExtendedData record
        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
        {
            if (ed instanceof InfoExtendedData)
            {
                ((InfoExtendedData)ed).putInfo(substring, value, type, index);
                return;
            }
        }

        // if we get here, we didn't find an InfoExtendedData record, so create one and add to the end
        InfoExtendedData ed = new InfoExtendedData();
        ed.putInfo(substring, value, type, index);
        this.extendedDataList.add(ed);
    } // putInfo(String, String, String, int) method


    /**
     * Get the value of an info item from the NIFTI extended data.
     *
     * @param substring the info key.
     * @return the string value currently associated with the given key.
     * @throws InfoNotFoundException if there is no info extended data, or the key is not present.
     * @see #removeInfo
     * @see #putInfo(String, String)
     * @see #putInfo(String, String, String, int)
     */
    String getInfo(String substring)
            throws InfoNotFoundException
    {
        // search for the InfoExtendedData record
        if (this.extendedDataList != null)
        {
            for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
            {
                // Only the first info record is searched, and removeInfo clears every info record.
                if (ed instanceof InfoExtendedData)
                {
                    return ((InfoExtendedData)ed).getInfo(substring);
                }
            }
        }
        throw new InfoNotFoundException("no info extended data");
    } // getInfo(String) method


    /**
     * Get the value of an info item with the given type and index from the NIFTI extended data.
     *
     * @param substring the info key.
     * @param type      the type of the value.
     * @param index     the index of the element.
     * @return the value (as a string) currently associated with the given key.
     * @throws InfoNotFoundException if there is no info extended data, or the key is not present.
     */
    String getInfo(String substring,
                   String type,
                   int index)
            throws InfoNotFoundException
    {
        // search for the InfoExtendedData record
        if (this.extendedDataList != null)
        {
            for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
            {
                if (ed instanceof InfoExtendedData)
                {
                    return ((InfoExtendedData)ed).getInfo(substring, type, index);
                }
            }
        }
        throw new InfoNotFoundException("no info extended data");
    } // getInfo(String, String, int) method


    /**
     * Remove an info item from the NIFTI extended data.
     * If the item is not present, no action is taken.
     *
     * @param substring the info key.
     * @see #putInfo(String, String)
     * @see #getInfo(String)
     */
    void removeInfo(String substring)
    {
        // search for the InfoExtendedData records
        if (this.extendedDataList != null)
        {
            // The key is removed from every info record, not only the first.
            for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
            {
                if (ed instanceof InfoExtendedData)
                {
                    ((InfoExtendedData)ed).removeInfo(substring);
                }
            }
        }
    } // removeInfo(String) method


    /**
     * Remove an info item with the given type and index from the NIFTI extended data.
     * If the item is not present, no action is taken.
     *
     * @param substring the info key.
     * @param type      the type of the value.
     * @param index     the index of the element.
     * @see #putInfo
     * @see #getInfo(String)
     */
    void removeInfo(String substring,
                    String type,
                    int index)
    {
        // search for the InfoExtendedData records
        if (this.extendedDataList != null)
        {
            for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
            {
                if (ed instanceof InfoExtendedData)
                {
                    ((InfoExtendedData)ed).removeInfo(substring, type, index);
                }
            }
        }
    } // removeInfo(String, String, int) method


    /**
     * Get the info list currently associated with the header.
     *
     * @return the InfoList object.
     */
    InfoList getInfoList()
    {
        // search for the InfoExtendedData record
        if (this.extendedDataList != null)
        {
            for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
            {
                if (ed instanceof InfoExtendedData)
                {
                    return ((InfoExtendedData)ed).getInfoList();
                }
            }
        }

        // An empty list is returned rather than null when no info extension exists.
        return new InfoList();
    } // method


    /**
     * Set the info list currently associated with the header.
     *
     * @param infoList the InfoList object.
     * @param forceSet if true, a new infoList is associated with the header, even if
     *                 one is already present.
     */
    void setInfoList(InfoList infoList,
                     boolean forceSet)
    {
        // A header read from a file with no extension bytes leaves extensionFlags null, so it is
        // allocated here when needed.
        if (this.extensionFlags == null)
            this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
        this.extensionFlags[0] = 0x01;
        if (this.extendedDataList == null)
        {    // it's new - create an info list to insert this data into
            this.extendedDataList = new LinkedList();
            this.extendedDataList.add(new InfoExtendedData());
        }

        // search for the InfoExtendedData record
        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
        {
            if (ed instanceof InfoExtendedData)
            {
                ((InfoExtendedData)ed).setInfoList(infoList, forceSet);
                return;
            }
        }
    } // method


    /**
     * Get the info list associated with the header for key key.
     *
     * @param  key   the info key.
     * @param  index the index of the element.
     * @return the InfoList object.
     * @see #setInfoList(InfoList, String, int, boolean)
     */
    InfoList getInfoList(String key,
                         int index)
    {
        // search for the InfoExtendedData record
        if (this.extendedDataList != null)
        {
            for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
            {
                if (ed instanceof InfoExtendedData)
                {
                    return ((InfoExtendedData)ed).getInfoList(key, index);
                }
            }
        }

        return new InfoList();
    } // method


    /**
     * Set the info list currently associated with the header for key key.
     *
     * @param infoList the InfoList object.
     * @param key      the info key.
     * @param index    the zero-based index of the key.
     * @param forceSet if true, a new infoList is associated with the header, even if
     *                 one is already present with the given key and index.
     */
    void setInfoList(InfoList infoList,
                     String key,
                     int index,
                     boolean forceSet)
    {
        // As in the other setInfoList, extensionFlags is allocated here when it is null.
        if (this.extensionFlags == null)
            this.extensionFlags = new byte[EXTENSION_MARKER_LEN];
        this.extensionFlags[0] = 0x01;
        if (this.extendedDataList == null)
        {    // it's new - create an extender to insert this data into
            this.extendedDataList = new LinkedList();
            this.extendedDataList.add(new InfoExtendedData());
        }

        // search for the InfoExtendedData record
        for (ExtendedData ed : (List<ExtendedData>)this.extendedDataList)
        {
            if (ed instanceof InfoExtendedData)
            {
                ((InfoExtendedData)ed).setInfoList(infoList, key, index, forceSet);
                return;
            }
        }
    } // method


    /**
     * Add an {@link ExtendedData} object.
     *
     * @param extendedData the object to add.
     * @throws ANZException if the extended data cannot be added.
     */
    void addExtendedData(ExtendedData extendedData)
            throws ANZException
    {
        // This requires that extendedDataList already exists. It is created by putInfo or
        // setInfoList, or when reading a header that has extensions.
        this.extendedDataList.add(extendedData);
    } // method


    /**
     * Get the list of {@link ExtendedData} objects.
     *
     * @return the list.
     */
    List getExtendedData()
    {
        return this.extendedDataList;
    } // method


    /**
     * Remove an {@link ExtendedData} object.
     *
     * @param extendedData the object to remove.
     */
    void removeExtendedData(ExtendedData extendedData)
    {
        this.extendedDataList.remove(extendedData);
    } // method


    /**
     * Utility method to clone the header.
     *
     * @return the clone.
     * @throws CloneNotSupportedException if this class cannot be cloned.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // super.clone copies references. The arrays and the extension list are replaced below so
        // that the clone and the original do not share mutable state.
        NIFTIHeader newObj = (NIFTIHeader)super.clone();
        newObj.sRowX = this.sRowX.clone();
        newObj.sRowY = this.sRowY.clone();
        newObj.sRowZ = this.sRowZ.clone();
        newObj.intentName = this.intentName.clone();
        newObj.magicNumber = this.magicNumber.clone();
        // The extended data is copied only when the flags mark it as present, which matches the
        // copying constructor.
        if (newObj.extensionFlags != null)
        {
            newObj.extensionFlags = this.extensionFlags.clone();
            if (newObj.extensionFlags[0] != 0x00)
            {
                newObj.extendedDataList = new LinkedList();
                for (ExtendedData e : (List<ExtendedData>)this.extendedDataList)
                {
                    try
                    {
                        newObj.extendedDataList.add((ExtendedData)e.clone());
                    }
                    catch (CloneNotSupportedException ex)
                    {
                        ; // skip extended data that cannot be cloned
                    }
                }
            }
        }

        return newObj;
    } // method


    // ------------------------------------------------------------------------------------------------------

    /* NIFTI 3D voxel coordinate fields */
    public NIFTIXForm qForm = NIFTIXForm.UNKNOWN;
    public NIFTIXForm sForm = NIFTIXForm.UNKNOWN;
    public float quaternB;
    public float quaternC;
    public float quaternD;
    public float qOffsetX;
    public float qOffsetY;
    public float qOffsetZ;
    public float[] sRowX = new float[4];
    public float[] sRowY = new float[4];
    public float[] sRowZ = new float[4];

    // ------------------------------------------------------------------------------------------------------

    /* NIFTI 3D extras. */
    private byte[] intentName = new byte[INTENT_NAME_LENGTH]; /* name or meaning of data. */

    // ------------------------------------------------------------------------------------------------------

    /* NIFTI magic number: "ni" or "n+" followed by a digit and a NUL terminator. */
    private byte[] magicNumber = getNIFTIMagic();

    // ------------------------------------------------------------------------------------------------------

    /* indicates what type of extra data exists following the header,
       and before the image pixel data. */
    private byte[] extensionFlags = null; // present if not NULL

    // ------------------------------------------------------------------------------------------------------

    // extended data
    private List extendedDataList = null;

    // ------------------------------------------------------------------------------------------------------

    /* constants identifying some features of the image. */
    public static final boolean DEFAULT_SAVE_FSL_ORIENT = true;
    private static final String SAVE_FSL_ORIENT_PREF_KEY = "saveFSLOrientation";
    public static final String SAVE_FSL_ORIENT_PROPERTY_KEY = "analyze.fslorient";

    public static final boolean DEFAULT_SAVE_SPM_ORIENT = false;
    private static final String SAVE_SPM_ORIENT_PREF_KEY = "saveSPMOrientation";
    public static final String SAVE_SPM_ORIENT_PROPERTY_KEY = "analyze.spmorient";

    public static final boolean DEFAULT_FSL_COMPATIBLE_NIFTI = false;
    private static final String FSL_COMPATIBLE_NIFTI_PREF_KEY = "fslCompatibleNIFTI";
    public static final String FSL_COMPATIBLE_NIFTI_PROPERTY_KEY = "nifti.fslcompatible";
    /**
     * This prefix is compared ignoring case. When the voxel offset is also 348, extension flags
     * are not read.
     */
    private static final String FSL_DESCRIPTION_PREFIX = "FSL3.";
} // NIFTIHeader class
