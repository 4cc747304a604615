package com.velsavia.multisliceimage.Analyze;

import com.velsavia.io.Input;
import com.velsavia.io.Output;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.MultiSliceImageException;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Encapsulates all the fields of an Analyze version 7.5 header file.
 * This supports the original Analyze format.
 */
public class Analyze75Header extends ANZHeader
{
    /**
     * Preference key to tell whether to give a warning if a negative pixel X size is found.
     * Preference value is a boolean.
     */
    private final static String PREF_WARN_NEG_WIDTH_KEY = "warnNegativePixelXSize";

    /**
     * Preference key to tell whether to give a warning if a negative pixel Y size is found.
     * Preference value is a boolean.
     */
    private final static String PREF_WARN_NEG_HEIGHT_KEY = "warnNegativePixelYSize";

    /**
     * Preference key to tell whether to tag non-flipped axial, coronal and sagittal orientations as flipped
     * on input.
     * Preference value is a boolean.
     */
    private final static String PREF_FLIP_NON_FLIPPED_KEY = "flipNonFlippedOrientation";

    /**
     * Preference key to tell whether to make flipped axial, coronal and sagittal orientations non-flipped
     * on input.
     * Preference value is a boolean.
     */
    private final static String PREF_DO_NOT_FLIP_FLIPPED_KEY = "doNotFlipFlippedOrientation";

    /**
     * Preference key to tell whether to create non-flipped versions of the axial, coronal and sagittal
     * orientations.
     * Preference value is a boolean.
     */
    private final static String PREF_CREATE_NON_FLIPPED_KEY = "createNonFlippedOrientation";

    /**
     * System property key. If present, warn if a negative pixel width is found when reading.
     *
     * @see #getPreferredWarnNegativePixelWidth()
     */
    public final static String WARN_NEGATIVE_PIXEL_WIDTH_PROPERTY_KEY = "analyze.warnnegwidth";

    /**
     * System property key. If present, warn if a negative pixel height is found when reading.
     *
     * @see #getPreferredWarnNegativePixelHeight()
     */
    public final static String WARN_NEGATIVE_PIXEL_HEIGHT_PROPERTY_KEY = "analyze.warnnegheight";

    /**
     * System property key. If present, tag non-flipped orientations as flipped when reading.
     *
     * @see #getPreferredFlipNonFlipped()
     */
    public final static String FLIP_NON_FLIPPED_PROPERTY_KEY = "analyze.flipnonflipped";

    /**
     * System property key. If present, make flipped orientations non-flipped when reading.
     *
     * @see #getPreferredDoNotFlipFlipped()
     */
    public final static String DO_NOT_FLIP_FLIPPED_PROPERTY_KEY = "analyze.donotflipflipped";

    /**
     * System property key. If present, create non-flipped orientations for axial, coronal and sagittal
     * orientations.
     *
     * @see #getPreferredCreateNonFlipped()
     */
    public final static String CREATE_NON_FLIPPED_PROPERTY_KEY = "analyze.createnonflipped";

    /**
     * Default value to warn if negative pixel size is encountered.
     */
    public final static boolean DEFAULT_WARN_NEGATIVE_PIXEL_SIZE = true;

    /**
     * Default value to flip non-flipped orientations.
     */
    public final static boolean DEFAULT_FLIP_NON_FLIPPED = false;

    /**
     * Default value to not flip the original images from flipped orientations.
     */
    public final static boolean DEFAULT_DO_NOT_FLIP_FLIPPED = false;

    /**
     * Default value to create non-flipped orientations for axial, coronal, sagittal orientations.
     */
    public final static boolean DEFAULT_CREATE_NON_FLIPPED = false;

    /**
     * Orientation field for data sets
     */
    public final static byte ORIENT_AXIAL = 0;
    public final static byte ORIENT_CORONAL = 1;
    public final static byte ORIENT_SAGITTAL = 2;
    public final static byte ORIENT_AXIAL_FLIPPED = 3;
    public final static byte ORIENT_CORONAL_FLIPPED = 4;
    public final static byte ORIENT_SAGITTAL_FLIPPED = 5;

    /**
     * HEADER_SIZE and DESCRIPTOR_LENGTH are not used by the code in this class.
     */
    private final static int HEADER_SIZE = 80;

    private final static int DESCRIPTOR_LENGTH = 24;
    /**
     * The length of the Originator field, in bytes.
     */
    private final static int ORIGINATOR_LENGTH = 10;

    /**
     * The length of the Generated field, in bytes.
     */
    private final static int GENERATED_LENGTH = 10;

    /**
     * The length of the Scannum field, in bytes.
     */
    private final static int SCANNUM_LENGTH = 10;

    /**
     * The length of the PatientID field, in bytes
     */
    private final static int PATIENT_ID_LENGTH = 10;

    /**
     * The length of the Exp_Date field, in bytes
     */
    private final static int EXP_DATE_LENGTH = 10;

    /**
     * The length of the Exp_Time field, in bytes
     */
    private final static int EXP_TIME_LENGTH = 10;

    /**
     * The length of the HIST un0 field, in bytes
     */
    private final static int HIST_UN0_LENGTH = 3;


    /**
     * Image orientation.
     */
    byte orient = Analyze75Header.getPreferredCreateNonFlipped() ? ORIENT_AXIAL : ORIENT_AXIAL_FLIPPED; // axial, flipped unless non-flipped is preferred

    byte[] originator = new byte[ORIGINATOR_LENGTH];  // 10 byte
    byte[] generated = new byte[GENERATED_LENGTH];  // 10 byte
    byte[] scannum = new byte[SCANNUM_LENGTH];     // 10 byte
    byte[] patientID = new byte[PATIENT_ID_LENGTH];   // 10 byte
    byte[] expDate = new byte[EXP_DATE_LENGTH];     // 10 byte
    byte[] expTime = new byte[EXP_TIME_LENGTH];     // 10 byte
    byte[] histUn0 = new byte[HIST_UN0_LENGTH];        // 3 byte

    /**
     * These integer fields are only read, copied, written and listed; the class sets them to no
     * other values.
     */
    int views;
    int volsAdded;
    int startField;
    int fieldSkip;
    int omax;
    int omin;
    int smax;
    int smin;

    private boolean flippedX = false;
    private boolean flippedY = false;

    /**
     * Creates a new Analyze 7.5-format header object with the given dimensions and voxel format.
     *
     * @param nX     number of pixels along the x axis
     * @param nY     number of pixels along the y axis
     * @param nZ     number of planes along the z axis
     * @param nT     number of 3D matrices along the t axis
     * @param format format of the voxels
     * @throws ANZException if the format is not an Analyze format
     */
    Analyze75Header(short nX, short nY, short nZ, short nT, ANZPixFormat format)
            throws ANZException
    {
        super(format, Analyze75Image.getPreferredCompressed(),
                nX, nY, nZ, nT);
        if (!format.isAnalyze())
        {
            throw new ANZException("cannot create an Analyze image for NIFTI datatype " + format.name());
        }
    }

    /**
     * Creates a new Analyze header object from a filename.
     * This constructor is for writing Analyze images.
     * You should call the close() method to write any modified data to disk before dereferencing.
     *
     * @param fileName the new image name.
     * @param nX       number of pixels along the x axis
     * @param nY       number of pixels along the y axis
     * @param nZ       number of planes along the z axis
     * @param nT       number of 3D matrices along the t axis
     * @param format   format of the voxels
     * @throws ANZException if there is an I/O error.
     */
    Analyze75Header(String fileName, short nX, short nY, short nZ, short nT, ANZPixFormat format)
            throws ANZException
    {
        this(fileName, new Analyze75Header(nX, nY, nZ, nT, format));
    }

    /**
     * Creates a new Analyze header object.
     * This constructor is for writing Analyze images.
     * You should call the close() method to write any modified data to disk before dereferencing.
     *
     * @param fileName the new image name.
     * @param header a header object to copy.
     * @throws ANZException if there is an I/O error.
     */
    Analyze75Header(String fileName, Analyze75Header header)
            throws ANZException
    {
        // The given header is copied without its data; the copy, not the argument, is written to
        // the new file, and its raf is kept open in "rw" mode for close().
        this(header, false); // first copy the given header

        // now create the header file

        String fileStemName = ANZImage.stripExtension(fileName);
        // Whatever extension fileName has is replaced with ".hdr", so an image name and a header
        // name map to the same header file.
        String headerFileName = fileStemName + ".hdr";

        try
        {
            File headerFile = new File(headerFileName);
            // The canonical path is discarded; the call is made only so that a name that cannot be
            // resolved fails before the file is opened.
            headerFile.getCanonicalPath();

            raf = new RandomAccessFile(headerFile, "rw");

            // write to the file

            this.write(raf);
        }
        catch (IOException ioe)
        {
            throw new ANZException("I/O error while creating Analyze header: " + ioe.getMessage());
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Opens an existing Analyze header file.
     * This constructor is for reading Analyze images.
     * You should call the close() method to write any modified data to disk before dereferencing.
     *
     * @param fileName the file to open.
     * @throws ANZException          if there is an I/O error.
     * @throws FileNotFoundException if the file cannot be found
     */
    Analyze75Header(String fileName)
            throws ANZException, FileNotFoundException
    {
        this(fileName, "r");
    }

    /**
     * Opens an existing Analyze header file, or creates a new one.
     * This constructor is for reading or writing Analyze images.
     * You should call the close() method to write any modified data to disk before dereferencing.
     *
     * @param fileName the file to open.
     * @param mode     the file open mode ("r" for read-only, "rw" for read-write)
     * @throws ANZException          if there is an I/O error.
     * @throws FileNotFoundException if the file cannot be found
     */
    Analyze75Header(String fileName, String mode)
            throws ANZException, FileNotFoundException
    {
        // The header is read in full by the RandomAccessFile constructor before the mode is
        // examined below.
        this(new RandomAccessFile(toHeaderFile(fileName), mode));
        if (ANZDebug.isOn())
        {
            System.err.println("ANZDebug: opened Analyze75 Header file " + fileName + " with mode " + mode);
        }
        // In read-only mode the file is closed at once and raf is cleared, so close() will not try
        // to write back to it; only "rw" keeps the file open.
        if (mode.compareTo("r") == 0)
        {
            // close the header file if we have just been reading
            try
            {
                raf.close();
            }
            catch (IOException ioe)
            {
                throw new ANZException("error closing Analyze75Header file: " + ioe.getMessage());
            }
            raf = null; // throw the pointer away
        }
    }

    /**
     * Creates an Analyze header from an external Java InputStream.
     *
     * @param is         the InputStream from which the header data will be read.
     * @param compressed true if the data in the Analyze image file is to be compressed, false if uncompressed.
     * @throws ANZException on detecting a malformed or invalid Analyze header.
     */
    Analyze75Header(InputStream is, boolean compressed)
            throws ANZException
    {
        // read the standard header fields from the super class constructor

        super(is, compressed);

        // read the remainder of the header

        try
        {
            // orientaion
            orient = (byte) is.read();
            // check orientation
            if (orient < ORIENT_AXIAL || orient > ORIENT_SAGITTAL_FLIPPED)
            {
                // invalid orientation in the header, so use the default.
                orient = ORIENT_AXIAL_FLIPPED;
            }

            // Each text field must be filled completely; a stream that ends part-way through any
            // of them is reported as an ANZException.
            int value;
            // originator
            int pos = 0;
            while (pos < originator.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading originator");
                }
                originator[pos++] = (byte) (value & 0xff);
            }
            // generated
            pos = 0;
            while (pos < generated.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading generated");
                }
                generated[pos++] = (byte) (value & 0xff);
            }
            // scannum
            pos = 0;
            while (pos < scannum.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading scannum");
                }
                scannum[pos++] = (byte) (value & 0xff);
            }
            // patient ID
            pos = 0;
            while (pos < patientID.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading patient ID");
                }
                patientID[pos++] = (byte) (value & 0xff);
            }
            // exp date
            pos = 0;
            while (pos < expDate.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading exp date");
                }
                expDate[pos++] = (byte) (value & 0xff);
            }
            // exp time
            pos = 0;
            while (pos < expTime.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading exp time");
                }
                expTime[pos++] = (byte) (value & 0xff);
            }
            // hist un0
            pos = 0;
            while (pos < histUn0.length)
            {
                value = is.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading hist un0");
                }
                histUn0[pos++] = (byte) (value & 0xff);
            }
            // views
            views = Input.Integer(is, super.byteOrder);
            // volsAdded
            volsAdded = Input.Integer(is, super.byteOrder);
            // startField
            startField = Input.Integer(is, super.byteOrder);
            // fieldSkip
            fieldSkip = Input.Integer(is, super.byteOrder);
            // omax
            omax = Input.Integer(is, super.byteOrder);
            // omin
            omin = Input.Integer(is, super.byteOrder);
            // smax
            smax = Input.Integer(is, super.byteOrder);
            // smin
            smin = Input.Integer(is, super.byteOrder);
        }
        catch (IOException ioe)
        {
            throw new ANZException("I/O Error reading Analyze Header: " + ioe.getMessage());
        }

        // Preferences and negative pixel sizes are applied only after all fields are read, since
        // the pixdim values come from the superclass.
        applyOrientationAndFlips();
    } // end of inputstream (+Boolean) constructor

    /**
     * Reads the Analyze header from a RandomAccessFile.
     * The file is kept open, and is closed if an I/O error occurs.
     *
     * @param raf The file assumed to contain only header data.
     * @throws ANZException on detecting a malformed or invalid Analyze header.
     */
    private Analyze75Header(RandomAccessFile raf)
            throws ANZException
    {
        // read the standard header fields from the super class constructor

        super(raf);

        // read the remainder of the header

        try
        {
            // orientaion
            orient = (byte) raf.read();
            // check orientation
            if (orient < ORIENT_AXIAL || orient > ORIENT_SAGITTAL_FLIPPED)
            {
                // invalid orientation in the header, so use the default.
                orient = ORIENT_AXIAL_FLIPPED;
            }

            int value;
            // originator
            int pos = 0;
            while (pos < originator.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading originator");
                }
                originator[pos++] = (byte) (value & 0xff);
            }
            // generated
            pos = 0;
            while (pos < generated.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading generated");
                }
                generated[pos++] = (byte) (value & 0xff);
            }
            // scannum
            pos = 0;
            while (pos < scannum.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading scannum");
                }
                scannum[pos++] = (byte) (value & 0xff);
            }
            // patient ID
            pos = 0;
            while (pos < patientID.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading patient ID");
                }
                patientID[pos++] = (byte) (value & 0xff);
            }
            // exp date
            pos = 0;
            while (pos < expDate.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading exp date");
                }
                expDate[pos++] = (byte) (value & 0xff);
            }
            // exp time
            pos = 0;
            while (pos < expTime.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading exp time");
                }
                expTime[pos++] = (byte) (value & 0xff);
            }
            // hist un0
            pos = 0;
            while (pos < histUn0.length)
            {
                value = raf.read();
                if (value == -1)
                {
                    throw new IOException("end of file reading hist un0");
                }
                histUn0[pos++] = (byte) (value & 0xff);
            }
            // views
            views = Input.Integer(raf, super.byteOrder);
            // volsAdded
            volsAdded = Input.Integer(raf, super.byteOrder);
            // startField
            startField = Input.Integer(raf, super.byteOrder);
            // fieldSkip
            fieldSkip = Input.Integer(raf, super.byteOrder);
            // omax
            omax = Input.Integer(raf, super.byteOrder);
            // omin
            omin = Input.Integer(raf, super.byteOrder);
            // smax
            smax = Input.Integer(raf, super.byteOrder);
            // smin
            smin = Input.Integer(raf, super.byteOrder);
        }
        catch (IOException ioe)
        {
            // On a read failure the file is closed before the exception is thrown, because the
            // caller never receives an object that would own it.
            try
            {
                raf.close();
            }
            catch (IOException ioe2)
            {
                // do nothing
            }

            throw new ANZException("I/O Error reading Analyze Header: " + ioe.getMessage());
        }

        // raf is stored only after a complete read, so a failed read leaves no open file behind.
        this.raf = raf; // save the open file for later

        applyOrientationAndFlips();
    } // end of RandomAccessFile constructor

    /**
     * Cloning constructor.
     */
    Analyze75Header(Analyze75Header other, boolean copyData)
    {
        // The fixed-length arrays were already allocated by field initializers, so the copy fills
        // them element by element and shares no array with the other header.
        super(other, copyData);

        this.orient = other.orient;
        for (int i = 0; i < this.originator.length; i++)
        {
            this.originator[i] = other.originator[i];
        }
        for (int i = 0; i < this.generated.length; i++)
        {
            this.generated[i] = other.generated[i];
        }
        for (int i = 0; i < this.scannum.length; i++)
        {
            this.scannum[i] = other.scannum[i];
        }
        for (int i = 0; i < this.patientID.length; i++)
        {
            this.patientID[i] = other.patientID[i];
        }
        for (int i = 0; i < this.expDate.length; i++)
        {
            this.expDate[i] = other.expDate[i];
        }
        for (int i = 0; i < this.expTime.length; i++)
        {
            this.expTime[i] = other.expTime[i];
        }
        for (int i = 0; i < this.histUn0.length; i++)
        {
            this.histUn0[i] = other.histUn0[i];
        }

        // flippedX and flippedY are copied, so the new header keeps any negation of a pixel size
        // made when the other header was read.
        this.flippedX = other.flippedX;
        this.flippedY = other.flippedY;
        this.views = other.views;
        this.volsAdded = other.volsAdded;
        this.startField = other.startField;
        this.fieldSkip = other.fieldSkip;
        this.omax = other.omax;
        this.omin = other.omin;
        this.smax = other.smax;
        this.smin = other.smin;
    }

    /**
     * Gets the value of the currently preferred method to warn about negative image pixel width.
     * This retrieves the following information in order:
     * <ol>
     * <li>Checks the system property WARN_NEGATIVE_PIXEL_WIDTH_PROPERTY_KEY. If present, returns the value (e.g. as
     * set by -D command-line argument)</li>
     * <li>Checks the preference PREF_WARN_NEG_WIDTH_KEY. If present, returns the value.</li>
     * <li>Returns {@link #DEFAULT_WARN_NEGATIVE_PIXEL_SIZE}.</li>
     * </ol>
     *
     * @return The currently preferred method to warn about negative voxel width when reading Analyze images.
     */
    public static boolean getPreferredWarnNegativePixelWidth()
    {
        String booleanString = System.getProperty(WARN_NEGATIVE_PIXEL_WIDTH_PROPERTY_KEY);
        if (booleanString != null)
        {
            // A system property that is neither "true" nor "false" in any case is ignored, and the
            // stored preference or the default is used instead.
            if (booleanString.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
                return true;
            }
            else if (booleanString.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
                return false;
            }
        }
        return Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .getBoolean(PREF_WARN_NEG_WIDTH_KEY,
                        DEFAULT_WARN_NEGATIVE_PIXEL_SIZE);
    } // end of getPreferredWarnNegativePixelWidth() method

    /**
     * Gets the value of the currently preferred method to warn about negative image pixel height.
     * This retrieves the following information in order:
     * <ol>
     * <li>Checks the system property WARN_NEGATIVE_PIXEL_HEIGHT_PROPERTY_KEY. If present, returns the value (e.g. as
     * set by -D command-line argument)</li>
     * <li>Checks the preference PREF_WARN_NEG_HEIGHT_KEY. If present, returns the value.</li>
     * <li>Returns {@link #DEFAULT_WARN_NEGATIVE_PIXEL_SIZE}.</li>
     * </ol>
     *
     * @return The currently preferred method to warn about negative voxel height when reading Analyze images.
     */
    public static boolean getPreferredWarnNegativePixelHeight()
    {
        String booleanString = System.getProperty(WARN_NEGATIVE_PIXEL_HEIGHT_PROPERTY_KEY);
        if (booleanString != null)
        {
            if (booleanString.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
                return true;
            }
            else if (booleanString.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
                return false;
            }
        }
        return Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .getBoolean(PREF_WARN_NEG_HEIGHT_KEY,
                        DEFAULT_WARN_NEGATIVE_PIXEL_SIZE);
    } // end of getPreferredWarnNegativePixelHeight() method

    /**
     * Saves the user-preferred method to warn if a negative width is encountered.
     *
     * @param pref true if a negative width should be shown when reading Analyze images.
     */
    public static void savePreferredWarnNegativePixelWidth(boolean pref)
    {
        Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .putBoolean(PREF_WARN_NEG_WIDTH_KEY,
                        pref);
    } // end of savePreferredWarnNegativePixelWidth() method

    /**
     * Saves the user-preferred method to warn if a negative height is encountered.
     *
     * @param pref true if a negative height should be shown when reading Analyze images.
     */
    public static void savePreferredWarnNegativePixelHeight(boolean pref)
    {
        Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .putBoolean(PREF_WARN_NEG_HEIGHT_KEY,
                        pref);
    } // end of savePreferredWarnNegativePixelHeight() method

    /**
     * Gets the value of the currently preferred method to flip non-flipped orientation.
     * This retrieves the following information in order:
     * <ol>
     * <li>Checks the system property FLIP_NON_FLIPPED_PROPERTY_KEY. If present, returns the value (e.g. as
     * set by -D command-line argument)</li>
     * <li>Checks the preference PREF_FLIP_NON_FLIPPED_KEY. If present, returns the value.</li>
     * <li>Returns {@link #DEFAULT_FLIP_NON_FLIPPED}.</li>
     * </ol>
     *
     * @return The currently preferred method to flip non-flipped orientation.
     */
    public static boolean getPreferredFlipNonFlipped()
    {
        String booleanString = System.getProperty(FLIP_NON_FLIPPED_PROPERTY_KEY);
        if (booleanString != null)
        {
            if (booleanString.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
                return true;
            }
            else if (booleanString.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
                return false;
            }
        }
        return Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .getBoolean(PREF_FLIP_NON_FLIPPED_KEY,
                        DEFAULT_FLIP_NON_FLIPPED);
    } // end of getPreferredFlipNonFlipped() method

    /**
     * Saves the user-preferred method to flip non-flipped orientation.
     *
     * @param pref true if non-flipped orientation should be flipped.
     */
    public static void savePreferredFlipNonFlipped(boolean pref)
    {
        Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .putBoolean(PREF_FLIP_NON_FLIPPED_KEY,
                        pref);
    } // end of savePreferredFlipNonFlipped() method

    /**
     * Gets the value of the currently preferred method to not flip flipped orientations.
     * This retrieves the following information in order:
     * <ol>
     * <li>Checks the system property DO_NOT_FLIP_FLIPPED_PROPERTY_KEY. If present, returns the value (e.g. as
     * set by -D command-line argument)</li>
     * <li>Checks the preference PREF_DO_NOT_FLIP_FLIPPED_KEY. If present, returns the value.</li>
     * <li>Returns {@link #DEFAULT_DO_NOT_FLIP_FLIPPED}.</li>
     * </ol>
     *
     * @return The currently preferred method to not flip flipped orientation.
     */
    public static boolean getPreferredDoNotFlipFlipped()
    {
        String booleanString = System.getProperty(DO_NOT_FLIP_FLIPPED_PROPERTY_KEY);
        if (booleanString != null)
        {
            if (booleanString.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
                return true;
            }
            else if (booleanString.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
                return false;
            }
        }
        return Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .getBoolean(PREF_DO_NOT_FLIP_FLIPPED_KEY,
                        DEFAULT_DO_NOT_FLIP_FLIPPED);
    } // end of getPreferredDoNotFlipFlipped() method

    /**
     * Saves the user-preferred method to not flip flipped orientations.
     *
     * @param pref true if flipped orientations should not be flipped.
     */
    public static void savePreferredDoNotFlipFlipped(boolean pref)
    {
        Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .putBoolean(PREF_DO_NOT_FLIP_FLIPPED_KEY,
                        pref);
    } // end of savePreferredDoNotFlipFlipped() method

    /**
     * Gets the value of the currently preferred method to create non-flipped orientations.
     * This retrieves the following information in order:
     * <ol>
     * <li>Checks the system property CREATE_NON_FLIPPED_PROPERTY_KEY. If present, returns the value (e.g. as
     * set by -D command-line argument)</li>
     * <li>Checks the preference PREF_CREATE_NON_FLIPPED_KEY. If present, returns the value.</li>
     * <li>Returns {@link #DEFAULT_CREATE_NON_FLIPPED}.</li>
     * </ol>
     *
     * @return The currently preferred method to create non-flipped orientation.
     */
    public static boolean getPreferredCreateNonFlipped()
    {
        String booleanString = System.getProperty(CREATE_NON_FLIPPED_PROPERTY_KEY);
        if (booleanString != null)
        {
            if (booleanString.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
                return true;
            }
            else if (booleanString.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
                return false;
            }
        }
        return Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .getBoolean(PREF_CREATE_NON_FLIPPED_KEY,
                        DEFAULT_CREATE_NON_FLIPPED);
    } // end of getPreferredCreateNonFlipped() method

    /**
     * Saves the user-preferred method to create non-flipped orientation.
     *
     * @param pref true if non-flipped orientations should be created.
     */
    public static void savePreferredCreateNonFlipped(boolean pref)
    {
        Preferences.userRoot()
                .node("/com/velsavia/multisliceimage/Analyze")
                .putBoolean(PREF_CREATE_NON_FLIPPED_KEY,
                        pref);
    } // end of savePreferredCreateNonFlipped() method

    /**
     * Applies preferred orientations, and checks for negative pixel dimensions, and flips the header accordingly.
     * Note that this does nothing to the image data.
     */
    private void applyOrientationAndFlips()
    {
        // Only values 0 to 5 reach here because both reading constructors replace an out-of-range
        // orientation with ORIENT_AXIAL_FLIPPED before this is called.
        if ((orient == ORIENT_AXIAL) || (orient == ORIENT_CORONAL) || (orient == ORIENT_SAGITTAL))
        {
            // Each preference only moves orient between a plain value and its flipped partner; the
            // other branch is never taken for the same header, so the two preferences cannot undo
            // each other.
            if (getPreferredFlipNonFlipped())
            {
                // no flip has been recorded in the header, but we should tag this as flipped for future use
                switch (orient)
                {
                    case ORIENT_AXIAL:
                        orient = ORIENT_AXIAL_FLIPPED;
                        break;
                    case ORIENT_CORONAL:
                        orient = ORIENT_CORONAL_FLIPPED;
                        break;
                    case ORIENT_SAGITTAL:
                        orient = ORIENT_SAGITTAL_FLIPPED;
                        break;
                }
            }
        }
        else if ((orient == ORIENT_AXIAL_FLIPPED) || (orient == ORIENT_CORONAL_FLIPPED) || (orient == ORIENT_SAGITTAL_FLIPPED))
        {
            // a slice flip is recorded in the header. We may want to do something about it.
            if (getPreferredDoNotFlipFlipped())
            {
                // a flip has been recorded in the header, but we shouldn't tag this as flipped for later use
                switch (orient)
                {
                    case ORIENT_AXIAL_FLIPPED:
                        orient = ORIENT_AXIAL;
                        break;
                    case ORIENT_CORONAL_FLIPPED:
                        orient = ORIENT_CORONAL;
                        break;
                    case ORIENT_SAGITTAL_FLIPPED:
                        orient = ORIENT_SAGITTAL;
                        break;
                }
            }
        }

        // warn if there are negative voxel sizes
        if (pixdim[1] < 0.0f)
        {
            if (getPreferredWarnNegativePixelWidth())
            {
                // need to correct for a negative pixel width, which indicates that the image data should be flipped
                if (!GraphicsEnvironment.isHeadless())
                {
                    final String message = "<html>This Analyze image has an illegal negative pixel width, which<br>" +
                            "usually indicates that it has been created by FSL software.<br>" +
                            "It will be flipped horizontally.";
                    final JCheckBox doNotShowCheckBox = new JCheckBox("Do not show this message again");
                    doNotShowCheckBox.setToolTipText("<html>Select if you do not want this message to be shown again in future");
                    doNotShowCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Selecting the box saves false, so the warning preference is off for
                            // later reads; clearing it again saves true.
                            savePreferredWarnNegativePixelWidth(!doNotShowCheckBox.isSelected());
                        }
                    });
                    JOptionPane.showMessageDialog(null,
                            new Object[]{message, doNotShowCheckBox},
                            "Negative pixel width!",
                            JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                    System.err.println("WARNING: negative pixel width encountered; flipping horizontally.");
                }
            }
            // The pixel size is made positive whether or not the warning is shown; only the
            // message depends on the preference, not the flip.
            pixdim[1] = -pixdim[1];
            // flippedX records the sign change so that getImagePositionPatient() and
            // getImageOrientationPatient() can negate the row direction;
            // setImageOrientationPatient() clears it.
            flippedX = true;
        }
        if (pixdim[2] < 0.0f)
        {
            if (getPreferredWarnNegativePixelHeight())
            {
                // need to correct for a negative pixel height, which indicates that the image data should be flipped
                if (!GraphicsEnvironment.isHeadless())
                {
                    final String message = "<html>This Analyze image has an illegal negative pixel height, which<br>" +
                            "usually indicates that it has been created by FSL software.<br>" +
                            "It will be flipped vertically.";
                    final JCheckBox box = new JCheckBox("Do not show this message again");
                    box.setToolTipText("<html>Select if you do not want this message to be shown again in future");
                    box.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            savePreferredWarnNegativePixelHeight(!box.isSelected());
                        }
                    });
                    JOptionPane.showMessageDialog(null,
                            new Object[]{message, box},
                            "Negative pixel height!",
                            JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                    System.err.println("WARNING: negative pixel height encountered; flipping vertically.");
                }
            }
            // As for the width, the height is negated regardless of the warning preference, and
            // flippedY marks that the column direction must be reversed.
            pixdim[2] = -pixdim[2];
            flippedY = true;
        }
    } // end of applyOrientationAndFlips()

    /**
     * Writes the Analyze header data to a file, ready for opening again.
     * You should use this method to write the header if you have just created it - e.g. using the
     * constructor for writing specified in the Analyze75Header constructors.
     * In normal circumstances, you do not need to use this method, as the file is written back to disk when the
     * close() method is called (which is called when the finalizer is called). However, if the file has not been opened
     * in write mode, it cannot be written back to disk with the close() method.
     *
     * @param fileName the file to write.
     * @throws IOException on detecting an I/O error.
     */
    @Override
    void write(String fileName)
            throws IOException
    {
        this.write(new File(ANZImage.stripExtension(fileName) + ".hdr"));
    }

    /**
     * Writes the Analyze header data to a file, ready for opening again.
     * You should use this method to write the header if you have just created it - e.g. using the
     * constructor for writing specified in the Analyze75Header constructors.
     * In normal circumstances, you do not need to use this method, as the file is written back to disk when the
     * close() method is called (which is called when the finalizer is called). However, if the file has not been opened
     * in write mode, it cannot be written back to disk with the close() method.
     *
     * @param hdrFile the file to write.
     * @throws IOException on detecting an I/O error.
     */
    void write(File hdrFile)
            throws IOException
    {
        try
        {
            // getCanonicalPath() is called only for its exception, so a file name that cannot be
            // resolved fails before any file is created.
            hdrFile.getCanonicalPath(); // throws IOException if file name is not canonical
        }
        catch (IOException ioe)
        {
            throw new IOException("invalid name: " + ioe.getMessage());
        }
        // The FileOutputStream opened here is handed to write(OutputStream), which writes to it;
        // it is closed here once the header has been written.
        FileOutputStream fos = new FileOutputStream(hdrFile);
        try
        {
            this.write(fos);
        }
        finally
        {
            fos.close();
        }
    }

    /*
     * Writes the header data to an OutputStream.
     * @param s the OutputStream to write.
     */
    @Override
    void write(OutputStream s)
            throws IOException
    {
        super.write(s);

        s.write(orient);
        s.write(originator, 0, originator.length);
        s.write(generated, 0, generated.length);
        s.write(scannum, 0, scannum.length);
        s.write(patientID, 0, patientID.length);
        s.write(expDate, 0, expDate.length);
        s.write(expTime, 0, expTime.length);
        s.write(histUn0, 0, histUn0.length);
        Output.Integer(this.views, s, this.byteOrder);
        Output.Integer(this.volsAdded, s, this.byteOrder);
        Output.Integer(this.startField, s, this.byteOrder);
        Output.Integer(this.fieldSkip, s, this.byteOrder);
        Output.Integer(this.omax, s, this.byteOrder);
        Output.Integer(this.omin, s, this.byteOrder);
        Output.Integer(this.smax, s, this.byteOrder);
        Output.Integer(this.smin, s, this.byteOrder);
    }

    @Override
    void write(RandomAccessFile f)
            throws IOException
    {
        super.write(f);

        f.write(orient);
        f.write(originator, 0, originator.length);
        f.write(generated, 0, generated.length);
        f.write(scannum, 0, scannum.length);
        f.write(patientID, 0, patientID.length);
        f.write(expDate, 0, expDate.length);
        f.write(expTime, 0, expTime.length);
        f.write(histUn0, 0, histUn0.length);
        Output.Integer(this.views, f, this.byteOrder);
        Output.Integer(this.volsAdded, f, this.byteOrder);
        Output.Integer(this.startField, f, this.byteOrder);
        Output.Integer(this.fieldSkip, f, this.byteOrder);
        Output.Integer(this.omax, f, this.byteOrder);
        Output.Integer(this.omin, f, this.byteOrder);
        Output.Integer(this.smax, f, this.byteOrder);
        Output.Integer(this.smin, f, this.byteOrder);
    }

    /**
     * Closes the Analyze metadata header file this class was constructed from.
     * Use this if you have opened the file from a disk file and wish to write it back to disk.
     * If you want to write the image out to a new file with a new name, use the write() method.
     *
     * @throws ANZException on detecting an I/O error.
     * @see ANZHeader#write(String)
     */
    @Override
    void close()
            throws ANZException
    {
        if (this.raf != null) // if we have a file to flush
        {
            try
            {
                this.raf.seek(0L); // write from the start
                // The header is written through the file descriptor of the open RandomAccessFile,
                // so the seek to 0 above is what places it at the start of the file; the stream
                // shares the descriptor's position.
                this.write(new FileOutputStream(raf.getFD())); //  throws IOException
                // Truncation runs after the write so that a header file that was longer than
                // sizeOfHdr loses its trailing bytes; a file that was shorter is extended by the
                // write itself.
                this.raf.setLength(sizeOfHdr); // truncate to the length of an Analyze header
            }
            catch (IOException ioe)
            {
                if (ANZDebug.isOn()) System.err.println("ANZDebug: while attempting to close " +
                        "Analyze75Header file: " + ioe.getMessage());
                // An I/O failure during the flush is reported to the caller; the finally block
                // still syncs, closes and clears raf, so a later close() does nothing.
                throw new ANZException("I/O error while closing Analyze75Header file: " + ioe.getMessage());
            }
            finally
            {
                try
                {
                    raf.getFD().sync();
                    raf.close();
                }
                catch (IOException ioe2)
                {
                    // do nothing
                }
                // Clearing raf makes close() idempotent, which matters because finalize() calls
                // close() again.
                raf = null;
            }
        }
    }

    /**
     * Called when the object is ready to be garbage collected.
     * Ensures any necessary file flushes and closes are carried out.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize()
            throws Throwable
    {
        try
        {
            close();
        }
        catch (Exception e)
        {
            // The superclass finalizer runs only when close() throws; on a normal close it is not
            // called.
            super.finalize();
        }
    } // end of finalize() method

    /**
     * The offset from the start of the file to the voxel data, in bytes.
     * A missing or negative offset is reset to zero.
     *
     * @return The offset in bytes.
     */
    @Override
    int getVoxOffset()
    {
        // A missing or negative offset is stored back as zero, so later reads of the field also
        // see 0.
        if (this.voxOffset == null)
            this.voxOffset = 0.0f;
        if (this.voxOffset < 0.0f)
            this.voxOffset = 0.0f;
        // Any fractional part of the offset is dropped; 352.7 gives 352.
        return (int) this.voxOffset.floatValue();
    }

    /**
     * Returns the data orientation in the Analyze header.
     *
     * @return a byte specifying the orientation (0 to 5, which correspond to AXIAL, CORONAL, SAGITTAL,
     * AXIAL_FLIPPED, CORONAL_FLIPPED and SAGITTAL_FLIPPED respectively).
     */
    byte getOrient()
    {
        return this.orient;
    }

    /**
     * Sets the orientation of the Analyze header.
     *
     * @param orient the orientation of the images (0 to 5, which correspond to AXIAL, CORONAL, SAGITTAL,
     *               AXIAL_FLIPPED, CORONAL_FLIPPED and SAGITTAL_FLIPPED respectively).
     * @exception MultiSliceImageException if the orientation is invalid.
     */
    void setOrient(byte orient)
            throws MultiSliceImageException
    {
        if (orient < ORIENT_AXIAL || orient > ORIENT_SAGITTAL_FLIPPED)
            throw new MultiSliceImageException("invalid orienation (" + orient + ")");
        else
            this.orient = orient;
    }

    /**
     * Gets the patient dicom position vector.
     * In Analyze image headers, this is calculated from the size of the image, and the orientation.
     * Note <b>this assumes that the image position is the centre of the field of view (isocentre)</b>.
     *
     * @return The x,y,z patient position.
     */
    @Override
    float[] getImagePositionPatient()
    {
        try
        {
            float nX = this.getNCols();
            float nY = this.getNRows();
            float nZ = this.getNSlices();
            // A non-positive dim[0] means no dimensions are recorded, so the method falls through
            // and returns null.
            if (dim[0] > 0)
            {
                // offsets from the centre of the field of view
                float zi = (float) (nZ / 2.0f - 0.5f) * pixdim[3];
                float xi = (float) (nX / 2.0f - 0.5f) * pixdim[1];
                if (flippedX)
                {
                    xi *= -1.0f;
                }
                float yi = (float) (nY / 2.0f - 0.5f) * pixdim[2];
                if (flippedY)
                {
                    yi *= -1.0f;
                }
                // The sign and axis placement per case match the direction cosines returned by
                // getImageOrientationPatient() for the same orientation, so that position and
                // orientation describe the same first voxel.
                switch (orient)
                {
                    case ORIENT_AXIAL:
                        return new float[]{-xi, yi, -zi};
                    case ORIENT_CORONAL:
                        return new float[]{-xi, zi, -yi};
                    case ORIENT_SAGITTAL:
                        return new float[]{-zi, xi, -yi};
                    case ORIENT_AXIAL_FLIPPED:
                        return new float[]{-xi, -yi, -zi};
                    case ORIENT_CORONAL_FLIPPED:
                        return new float[]{-xi, zi, yi};
                    case ORIENT_SAGITTAL_FLIPPED:
                        return new float[]{-zi, xi, yi};
                    default:
                        throw new ParameterNotSetException("image orientation is undefined in getImagePositionPatient()");
                }
            }
        }
        catch (InvalidImageException ignored)
        {
        }
        catch (ParameterNotSetException ignored)
        {
        }
        // Null is returned both when dimensions are missing and when getting the size or
        // orientation throws; callers must handle a null position.
        return (float[]) null;
    } // end of getImagePositionPatient() method

    /**
     * Sets the patient dicom position vector - NOT SUPPORTED IN ANALYZE 7.5
     *
     * @param position the x,y,z image position
     */
    @Override
    void setImagePositionPatient(float[] position)
            throws MultiSliceImageException
    {
        throw new MultiSliceImageException("setting image position (patient) is not supported in Analyze 7.5 images");
    } // end of setImagePositionPatient() method

    /**
     * Sets the patient dicom position vector - NOT SUPPORTED IN ANALYZE 7.5
     *
     * @param imOri the orientation vectors - NOT SUPPORTED IN ANALYZE 7.5
     * @param imPos the x,y,z image position, i.e. patient position of the upper left row of
     *              data in the first image
     */
    void setImagePositionPatient(Vector3f imOri,
                                 Point3f imPos)
            throws MultiSliceImageException
    {
        throw new MultiSliceImageException("setting image orientation/position (patient) is not supported in Analyze 7.5 images");
    } // end of setImagePositionPatient() method


    /**
     * Gets the preferred direction cosines.
     * Returns an array of 3 vectors, each describing the dicom patient vector for each row,
     * column and slice index direction.
     * These vectors are unit vectors.
     * e.g (1 0 0), (0 1 0), (0 0 1) means that the row, column and slice index axes are parallel to the
     * patient x, y and z axes respectively
     *
     * @return The direction cosines
     */
    @Override
    float[][] getImageOrientationPatient()
    {
        float[][] directionCosines = (float[][]) null;

        switch (orient)
        {
            case ORIENT_AXIAL_FLIPPED:
                directionCosines = new float[][]{{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}};
                break;
            case ORIENT_SAGITTAL:
                directionCosines = new float[][]{{0.0f, -1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}, {1.0f, 0.0f, 0.0f}};
                break;
            case ORIENT_CORONAL:
                directionCosines = new float[][]{{1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f}, {0.0f, -1.0f, 0.0f}};
                break;
            case ORIENT_AXIAL:
                directionCosines = new float[][]{{1.0f, 0.0f, 0.0f}, {0.0f, -1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}};
                break;
            case ORIENT_CORONAL_FLIPPED:
                directionCosines = new float[][]{{1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, -1.0f}, {0.0f, -1.0f, 0.0f}};
                break;
            case ORIENT_SAGITTAL_FLIPPED:
                directionCosines = new float[][]{{0.0f, -1.0f, 0.0f}, {0.0f, 0.0f, -1.0f}, {1.0f, 0.0f, 0.0f}};
                break;
        }
        // After the switch directionCosines is non-null only because orient is always 0 to 5;
        // setOrient() and the reading constructors keep it in that range.
        if (flippedX)
        {
            // Negating the whole row vector reverses the in-plane x direction for a header whose
            // pixel width was read as negative.
            directionCosines[0][0] *= -1.0f;
            directionCosines[0][1] *= -1.0f;
            directionCosines[0][2] *= -1.0f;
        }
        if (flippedY)
        {
            directionCosines[1][0] *= -1.0f;
            directionCosines[1][1] *= -1.0f;
            directionCosines[1][2] *= -1.0f;
        }
        return directionCosines;
    } // end of getImageOrientationPatient() method

    /**
     * Sets the preferred direction cosines.
     * For an Analyze image header, we try to correctly set the orientation.
     *
     * @param imOri the orientation vectors
     */
    @Override
    void setImageOrientationPatient(float[][] imOri)
            throws MultiSliceImageException
    {
        // Only the first two vectors are used; a third slice vector, if supplied, is ignored.
        if (imOri.length < 2)
            throw new MultiSliceImageException("invalid length of array for direction cosines");

        Vector3f v0 = new Vector3f(imOri[0]);
        Vector3f v1 = new Vector3f(imOri[1]);

        Vector3f iVec = new Vector3f(1.0f, 0.0f, 0.0f);
        Vector3f jVec = new Vector3f(0.0f, 1.0f, 0.0f);
        Vector3f kVec = new Vector3f(0.0f, 0.0f, 1.0f);

        // prioritise x and y;
        if (Math.abs(v0.dot(iVec)) > Math.abs(v0.dot(jVec)))
        {
            // pxpy
            if (Math.abs(v1.dot(jVec)) > Math.abs(v1.dot(kVec)))
            {
                // pxpyz
                if (v1.dot(jVec) > 0 && !getPreferredCreateNonFlipped())
                    this.setOrient(ORIENT_AXIAL_FLIPPED);
                else
                    this.setOrient(ORIENT_AXIAL);
            }
            else
            {
                // pxpzy
                if (!(v1.dot(kVec) > 0) && !getPreferredCreateNonFlipped())
                    this.setOrient(ORIENT_CORONAL_FLIPPED);
                else
                    this.setOrient(ORIENT_CORONAL);
            }
        }
        else
        {
            // pypx
            if (!(v1.dot(kVec) > 0) && !getPreferredCreateNonFlipped())
                this.setOrient(ORIENT_SAGITTAL_FLIPPED);
            else
                this.setOrient(ORIENT_SAGITTAL);
        }
        // we have adjusted for any flipping, so we can reset the flags
        flippedX = false;
        flippedY = false;
    } // end of setImageOrientationPatient() method

    /**
     * Sets the orientation and position information of the image.
     * For an Analyze image header, we try to correctly set the orientation; the position is ignored.
     *
     * @param imOri the image orientation, specified as 2 or 3 Vector3f objects, one for the direction
     *              of each image row and one for the direction of each image column, with the direction of the image
     *              index specified in the optional third parameter.
     * @param imPos the image position, i.e. the 3D coordinate of the uppermost, leftmost voxel
     *              in the first image.
     */
    @Override
    public void setImageOrientationPositionPatient(Vector3f[] imOri,
                                                   Point3f imPos)
            throws MultiSliceImageException
    {
        if (imOri.length == 2)
            this.setImageOrientationPatient(new float[][]{{imOri[0].x, imOri[0].y, imOri[0].z},
                    {imOri[1].x, imOri[1].y, imOri[1].z}});
        else if (imOri.length == 3)
        this.setImageOrientationPatient(new float[][]{{imOri[0].x, imOri[0].y, imOri[0].z},
                {imOri[1].x, imOri[1].y, imOri[1].z},
                {imOri[2].x, imOri[2].y, imOri[2].z}});
        else
            throw new MultiSliceImageException("directions cosines array is of incorrect length " + imOri.length);
    }

    /**
     * Returns the patient ID field of this Analyze image, as in the DICOM standard.
     *
     * @return the patient ID field of this image, or null if this is not set.
     */
    public String getPatientID()
    {
        String patientIDStr = (String) null;
        // A field whose first byte is zero is treated as unset, even if later bytes are not.
        if (patientID[0] != 0)
            patientIDStr = new String(patientID);
        return patientIDStr;
    }

    /**
     * Sets the patient ID field for this image, as in the DICOM standard.
     * If the length of given String is longer than the length of the corresponding ANALYZE field, it
     * will be truncated.
     *
     * @param id the patient ID for this image.
     */
    public void setPatientID(String id)
    {
        // make sure we don't overflow the buffer
        if (id.length() > patientID.length)
            id = id.substring(0, patientID.length);
        byte[] bytes;
        try
        {
            bytes = id.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            bytes = id.getBytes();
        }
        int i = 0;
        while (i < bytes.length && i < patientID.length)
        {
            this.patientID[i] = bytes[i];
            i++;
        }
        // The rest of the field is cleared, so a shorter ID leaves no bytes behind from a previous
        // longer one.
        while (i < patientID.length)
        {
            this.patientID[i] = '\0';
            i++;
        }
    }

    /**
     * Writes a String representation of this Analyze75Header.
     *
     * @return a string listing all the field values of this Analyze75Header.
     */
    @Override
    public String toString()
    {
        return this.toString(false);
    }

    /**
     * Gets a String representation of this Analyze75Header, with newlines.
     *
     * @return a string listing all the field values of this Analyze75Header, with newlines.
     */
    @Override
    public String toString(boolean html)
    {
        String newLine;
        if (html)
            newLine = "<br>" + NEW_LINE;
        else
            newLine = NEW_LINE;

        String headerText = super.toString(html);

        // add on any extra fields specific to Analyze75

        StringBuilder sb = new StringBuilder();
        int i = 0;
        // The stored strings end at the first zero byte or at the array length, whichever comes
        // first.
        while (i < dataTypeString.length && dataTypeString[i] != 0x00)
        {
            sb.append((char) dataTypeString[i++]);
        }
        headerText += "Stored data type string is \"" + sb.toString() + "\"" + newLine;
        sb.setLength(0);
        i = 0;
        while (i < dbName.length && dbName[i] != 0x00)
        {
            sb.append((char) dbName[i++]);
        }
        headerText += "Database name is \"" + sb.toString() + "\"" + newLine;
        headerText += "Extents = " + extents + newLine;
        headerText += "Session error = " + sessionError + newLine;
        headerText += "Regular = " + (new String(new byte[]{regular})) + newLine;
        headerText += "Minimum calibrated = " + calMin + newLine;
        headerText += "Maximum calibrated = " + calMax + newLine;

        headerText += "Orientation = ";
        switch (orient)
        {
            case ORIENT_AXIAL:
                headerText += "axial";
                break;
            case ORIENT_CORONAL:
                headerText += "coronal";
                break;
            case ORIENT_SAGITTAL:
                headerText += "sagittal";
                break;
            case ORIENT_AXIAL_FLIPPED:
                headerText += "axial (flipped)";
                break;
            case ORIENT_CORONAL_FLIPPED:
                headerText += "coronal (flipped)";
                break;
            case ORIENT_SAGITTAL_FLIPPED:
                headerText += "sagittal (flipped)";
                break;
        }
        headerText += newLine;

        headerText += "Views = " + views + newLine;
        headerText += "Volumes added = " + volsAdded + newLine;
        headerText += "Start field = " + startField + newLine;
        headerText += "Field skip = " + fieldSkip + newLine;
        headerText += "OMax = " + omax + newLine;
        headerText += "OMin = " + omin + newLine;
        headerText += "SMax = " + smax + newLine;
        headerText += "SMin = " + smin + newLine;

        return headerText;
    }

    /**
     * Returns a deep copy (clone) of the Analyze75Header.
     *
     * @return A deep copy of this object.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // super.clone() copies the array references; each array is replaced so that changing the
        // clone's fields does not affect this header.
        Analyze75Header newHeader = (Analyze75Header) super.clone();

        // shallow copies created by the above need replacing for deep copies
        newHeader.originator = this.originator.clone();
        newHeader.generated = this.generated.clone();
        newHeader.scannum = this.scannum.clone();
        newHeader.patientID = this.patientID.clone();
        newHeader.expDate = this.expDate.clone();
        newHeader.expTime = this.expTime.clone();
        newHeader.histUn0 = this.histUn0.clone();

        return newHeader;
    } // end of clone() method
}
