package com.velsavia.multisliceimage;

import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZHeader;
import com.velsavia.multisliceimage.Analyze.ANZImage;
import com.velsavia.multisliceimage.Analyze.Analyze75Header;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIHeader;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Beep;
import com.velsavia.util.CancelledException;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.PictureWriterThread;
import com.velsavia.util.Twiddler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A base class for Multi-slice MRI data. It provides some common utilities.
 * This class is subclassed for a particular image data type, such
 * as UNC images or Analyze 7.5 images.
 */
public abstract class MultiSliceImage implements LoadableImage, Cloneable
{
	// Static class data and methods

	/**
	 * The preferences node name for this class.
	 */
	static final String PREFERENCES_NODE_NAME = "/com/velsavia/multisliceimage";

	/**
	 * Preferences key for the preferred Class.
	 */
	private static final String PREFERRED_CLASS_NAME = "preferredClass";

	/** Name of the patient's name field, for use part of LoadableImage. */
	public static final String PATIENT_NAME_NAME = "Patient_Name";

	/** Name of the patient's ID field, for use part of LoadableImage. */
	public static final String PATIENT_ID_NAME = "Patient_ID";

	/** Name of the patient's date of birth field, for use as part of LoadableImage. */
	public static final String BIRTH_DATE_NAME = "Patient_Birth_Date";

	/** Name of the scan date field, for use part of LoadableImage. */
	public static final String SCAN_DATE_NAME = "Scan_Date";

	/**
	 * A date format suitable for displaying a scan date. The date and time are formatted
	 * for the US locale.
	 */
	public static final DateFormat SCAN_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.US);

	/**
	 * A date format suitable for displaying a date without a time.
	 * The date is formatted for the US locale.
	 */
	public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);

	/** Name of the modality field, for use part of LoadableImage. */
	public static final String MODALITY_NAME = "Modality";

	/** Name of the pulse sequence (name) field, for use part of LoadableImage. */
	public static final String PULSE_SEQUENCE_NAME = "Pulse_Sequence";

	/** Name of the scanning sequence field, for use part of LoadableImage. */
	public static final String SCANNING_SEQUENCE_NAME = "Scanning_Sequence";

	/** Name of the sequence variant field, for use part of LoadableImage. */
	public static final String SEQUENCE_VARIANT_NAME = "Sequence_Variant";

	/** Name of the Repetition Time (TR) field, for use part of LoadableImage. */
	public static final String REPETITION_TIME_NAME = "Repetition_Time";

	/** Name of the Inversion Time (TI) field, for use part of LoadableImage. */
	public static final String INVERSION_TIME_NAME = "Inversion_Time";

	/** Name of the Echo Time (TE) field, for use part of LoadableImage. */
	public static final String ECHO_TIME_NAME = "Echo_Time";

	/** Name of the Flip Angle field, for use part of LoadableImage. */
	public static final String FLIP_ANGLE_NAME = "Flip_Angle";

	/** Name of the colour mapping field, for use part of LoadableImage. */
	public static final String COLOUR_MAPPING_NAME = "Colour_Mapping";

	/** Name of the pixel X size (width) field, for use part of LoadableImage. */
	public static final String PIXEL_X_SIZE_NAME = "pixel_x_size";

	/** Name of the pixel Y size (height) field, for use part of LoadableImage. */
	public static final String PIXEL_Y_SIZE_NAME = "pixel_y_size";

	/** Name of the spatial Z size (depth) field, for use part of LoadableImage. */
	public static final String PIXEL_Z_SIZE_NAME = "pixel_z_size";

	/** Name of the time between frames field, for use part of LoadableImage. */
	public static final String TIME_BETWEEN_FRAMES_NAME = "Time_Between_Frames";

	/** Name of the multi-element Image Position (Patient) field. */
	public static final String IMAGE_POSITION_PATIENT_NAME = "Image_Position_Patient_Coordinates";

	/** Name of the multi-element Image Orientation (Patient) field. */
	public static final String IMAGE_ORIENTATION_PATIENT_NAME = "Image_Orientation_Patient_Coordinates";

	/**
	 * Name of the Pixel Spacing field, in mm.
	 */
	public static final String PIXEL_SPACING_NAME = "Pixel_Spacing_mm";

	/** Name of the patient position field. */
	public static final String PATIENT_POSITION_NAME = "Patient_Position";

	/** Name of the slice thickness field, in mm. */
	public static final String SLICE_THICKNESS_NAME = "Slice_Thickness_mm";

	/** Name of the intensity rescale slope field. */
	public static final String INTENSITY_RESCALE_SLOPE_NAME = "Intensity_Rescale_Slope";

	/** Name of the intensity rescale intercept field. */
	public static final String INTENSITY_RESCALE_INTERCEPT_NAME = "Intensity_Rescale_Intercept";

	/** Name of the intensity rescale units field. */
	public static final String INTENSITY_RESCALE_UNITS_NAME = "Intensity_Rescale_Units";

	/** Text recorded in the audit trail when auditing information has been added. */
	public static final String AUDIT_TRAIL_ACTION_TEXT = "Audit info added";

	/** Limit on the number of dimensions for a MultiSliceImage (exclusive). */
	public final static int MAXDIM = 10;

	/** A buffer size. */
	static final int BUFFER_SIZE = 5120;

	/** Flag to use with the getPut*() methods to indicate that pixels should be returned. */
	static final boolean GET = false;

	/** Flag to use with the getPut*() methods to indicate that pixels should be stored. */
	static final boolean PUT = true;

	// Instance fields

	/**
	 * The pixel array for this image. This attribute is set to null if the pixel
	 * data is accessed through a file.
	 */
	protected PixArray pixArray = null;

	/**
	 * The file for this image. This attribute is set to null if getting
	 * the image from memory.
	 */
	protected RandomAccessFile randomAccessFile = null;

	/**
	 * The access mode of the image. This is set to
	 * "r" for read-only access and "rw" for read/write access.
	 */
	protected String mode = "rw";

	private boolean modified = false;

	public boolean isModified()
	{
		return this.modified;
	}

	public void setModified()
	{
		this.modified = true;
	}

	/**
	 * Suggested file name for the image, returned by getSuggestedFileName().
	 * If set to null, then no file name is suggested.
	 */
	private String suggestedFileName = null;

	/**
	 * The image classes known to this class, with the preferred class first.
	 */
	private static Class[] classes = null;

	/**
	 * The preferred image class.
	 * This is saved using the Preferences API.
	 */
	private static Class preferredImageClass;

	/**
	 * The default image class.
	 */
	public static final Class DEFAULT_IMAGE_CLASS = UNCImage.class;

	/**
	 * A FileFilter for image files.
	 */
	private static ImageFileFilter imageFileFilter;

	/**
	 * The width, in pixels, below which each slice is halved in toBufferedImage().
	 */
	private static final int MAX_DISPLAY_WIDTH = 2048;

	/**
	 * The preferred format is read from user preferences. The known-class order is set with the
	 * preferred class first; an unrecognised stored name falls back to the default UNC ordering.
	 */
	static
	{
		// get preferences:
		String preferredClassName =
						Preferences.userRoot().node(MultiSliceImage.PREFERENCES_NODE_NAME).get(MultiSliceImage.PREFERRED_CLASS_NAME, DEFAULT_IMAGE_CLASS.getName());
		// Class names are compared ignoring case, so a preference stored with different
		// capitalisation still matches.
		if (preferredClassName.compareToIgnoreCase(UNCImage.class.getName()) == 0)
		{
			MultiSliceImage.preferredImageClass = UNCImage.class;
			MultiSliceImage.classes = new Class[]{UNCImage.class, Analyze75Image.class, NIFTIImage.class};
		}
		else if (preferredClassName.compareToIgnoreCase(Analyze75Image.class.getName()) == 0)
		{
			MultiSliceImage.preferredImageClass = Analyze75Image.class;
			MultiSliceImage.classes = new Class[]{Analyze75Image.class, NIFTIImage.class, UNCImage.class};
		}
		else if (preferredClassName.compareToIgnoreCase(NIFTIImage.class.getName()) == 0)
		{
			MultiSliceImage.preferredImageClass = NIFTIImage.class;
			MultiSliceImage.classes = new Class[]{NIFTIImage.class, Analyze75Image.class, UNCImage.class};
		}
		else
		{
			MultiSliceImage.preferredImageClass = MultiSliceImage.DEFAULT_IMAGE_CLASS;
			MultiSliceImage.classes = new Class[]{UNCImage.class, Analyze75Image.class, NIFTIImage.class};
		}

		// set up the image file filter:
		MultiSliceImage.imageFileFilter = new ImageFileFilter(false);
	}

	/**
	 * Get the preferred image class.
	 *
	 * @return the preferred Class.
	 */
	public static Class getPreferredImageClass()
	{
		return MultiSliceImage.preferredImageClass;
	}

	/**
	 * Save the preferred image class.
	 *
	 * @param preferredClass the Class to be used as the preferred Class. Must be
	 *                       one of the classes returned by getClasses(); otherwise it is ignored.
	 */
	public static void savePreferredImageClass(Class preferredClass)
	{
		Preferences preferences = Preferences.userRoot().node(MultiSliceImage.PREFERENCES_NODE_NAME);
		// A null class, or one not in the known list, is ignored silently and leaves both the
		// stored preference and the preferred class unchanged.
		if (preferredClass != null)
			for (Class c : MultiSliceImage.classes)
				if (preferredClass.equals(c))
				{
					preferences.put(MultiSliceImage.PREFERRED_CLASS_NAME, preferredClass.getName());
					MultiSliceImage.preferredImageClass = preferredClass;
					break;
				}
	}


	/**
	 * Create an empty MultiSliceImage.
	 */
	protected MultiSliceImage()
	{
	}

	// public methods

	/**
	 * Set the name of a file that would suggest an appropriate name for this image.
	 * If this file name is not set, <code>getSuggestedFileName()</code>
	 * returns null.
	 *
	 * @param fileName the path to a file that provides a suggested
	 *                 name for the image.
	 */
	public void setSuggestedFileName(String fileName)
	{
		this.suggestedFileName = fileName;
	}

	/**
	 * Get the suggested name of a file for this image.
	 *
	 * @return the suggested file name that was set using <code>setSuggestedFileName()</code>,
	 * or null if that method was not called.
	 */
	@Override
	public String getSuggestedFileName()
	{
		return this.suggestedFileName;
	}


	/**
	 * Get the dimensions of this image.
	 *
	 * @return the dimensions of the image data.
	 * @throws MultiSliceImageException if the dimensions could not be determined.
	 */
	public abstract int[] getDims()
					throws MultiSliceImageException;

	// Non-public methods

	/**
	 * Get the byte order (endianness) of the underlying data representation.
	 */
	protected abstract ByteOrder getByteOrder();

	/**
	 * Get the number of dimensions of the image. The image formats always know it, so unlike
	 * {@link LoadableImage#getNDim()} this throws no exception.
	 *
	 * @return the number of dimensions.
	 */
	@Override
	public abstract int getNDim();

	/**
	 * Get the file data offset, i.e. the offset from the start of the file of the pixel array.
	 *
	 * @return the offset in bytes from the start of the file of the pixel array.
	 */
	protected abstract int getFileDataOffset();


	// public set methods, for adding information to this image before saving it

	/**
	 * Set the X dimension of a pixel (width).
	 *
	 * @param xSize the pixel X size.
	 * @throws MultiSliceImageException if the size can't be set.
	 */
	public abstract void setPixelXSize(float xSize)
					throws MultiSliceImageException;

	/**
	 * Set the Y dimension of a pixel (height).
	 *
	 * @param ySize the pixel Y size.
	 * @throws MultiSliceImageException if the size can't be set.
	 */
	public abstract void setPixelYSize(float ySize)
					throws MultiSliceImageException;

	/**
	 * Set the Z dimension of a pixel.
	 *
	 * @param zSize the pixel Z size.
	 * @throws MultiSliceImageException if the size can't be set.
	 */
	public abstract void setPixelZSize(float zSize)
					throws MultiSliceImageException;

	/**
	 * Set the time between frames.
	 *
	 * @param time the time between frames.
	 * @throws MultiSliceImageException if the time can't be set.
	 */
	public abstract void setTimeBetweenFrames(float time)
					throws MultiSliceImageException;

	/**
	 * Set the title of this MultiSliceImage.
	 *
	 * @param title the title of the image.
	 * @throws MultiSliceImageException if the title can't be set.
	 */
	public abstract void setTitle(String title)
					throws MultiSliceImageException;

	/**
	 * Set the patient name.
	 *
	 * @param name patient name as a String.
	 * @throws MultiSliceImageException if the name can't be set.
	 */
	public abstract void setPatientName(String name)
					throws MultiSliceImageException;

	/**
	 * Set the patient ID.
	 *
	 * @param id patient ID as a String.
	 * @throws MultiSliceImageException if the ID can't be set.
	 */
	public abstract void setPatientID(String id)
					throws MultiSliceImageException;

	/**
	 * Set the patient date of birth.
	 *
	 * @param dob date-of-birth as a Date.
	 * @throws MultiSliceImageException if the date of birth can't be set.
	 */
	public abstract void setPatientDoB(Date dob)
					throws MultiSliceImageException;

	/**
	 * Set the scan date.
	 *
	 * @param scanDate scan date as a Date.
	 * @throws MultiSliceImageException if the scan date can't be set.
	 */
	public abstract void setScanDate(Date scanDate)
					throws MultiSliceImageException;

	/**
	 * Set the pulse sequence name.
	 *
	 * @param pulseSequence the name of the pulse sequence.
	 * @throws MultiSliceImageException if the pulse sequence can't be set.
	 */
	public abstract void setPulseSequence(String pulseSequence)
					throws MultiSliceImageException;

	/**
	 * Set the scanning sequence.
	 *
	 * @param scanningSequence the scanning sequence.
	 * @throws MultiSliceImageException if the scanning sequence can't be set.
	 */
	public abstract void setScanningSequence(ScanningSequence scanningSequence)
					throws MultiSliceImageException;

	/**
	 * Set the sequence variant.
	 *
	 * @param sequenceVariant the sequence variant.
	 * @throws MultiSliceImageException if the sequence variant can't be set.
	 */
	public abstract void setSequenceVariant(SequenceVariant sequenceVariant)
					throws MultiSliceImageException;

	/**
	 * Set the modality.
	 *
	 * @param modality the modality.
	 * @throws MultiSliceImageException if the modality can't be set.
	 */
	public abstract void setModality(Modality modality)
					throws MultiSliceImageException;

	/**
	 * Get the modality.
	 *
	 * @return the modality.
	 */
	@Override
	public abstract Modality getModality();

	/**
	 * Set the scan TR.
	 *
	 * @param tr the scan TR (repetition time).
	 * @throws MultiSliceImageException if the TR can't be set.
	 */
	public abstract void setScanTR(float tr)
					throws MultiSliceImageException;

	/**
	 * Set the scan TI.
	 *
	 * @param ti the scan TI (inversion time).
	 * @throws MultiSliceImageException if the TI can't be set.
	 */
	public abstract void setScanTI(float ti)
					throws MultiSliceImageException;

	/**
	 * Set the scan TE.
	 *
	 * @param te the scan TE (echo time).
	 * @throws MultiSliceImageException if the TE can't be set.
	 */
	public abstract void setScanTE(float te)
					throws MultiSliceImageException;

	/**
	 * Set the scan TE for one echo of a multi-echo image.
	 *
	 * @param te   the scan TE (echo time).
	 * @param echo the echo number.
	 * @throws MultiSliceImageException if the TE can't be set.
	 */
	public abstract void setScanTE(float te, int echo)
					throws MultiSliceImageException;

	/**
	 * Set the flip angle.
	 *
	 * @param theta the flip angle
	 * @throws MultiSliceImageException if the flip angle can't be set.
	 */
	public abstract void setFlipAngle(float theta)
					throws MultiSliceImageException;

	/**
	 * Set the patient position.
	 *
	 * @param patientPosition the patient position
	 * @throws MultiSliceImageException if the patientPosition can't be set.
	 */
	public abstract void setPatientPosition(PatientPosition patientPosition)
					throws MultiSliceImageException;

	/**
	 * Set the pixel spacing.
	 *
	 * @param spacing the spacing (mm) as a float[], with index 0 for the X-axis,
	 *                index 1 for the Y-axis, and index 2 for the Z-axis.
	 * @throws MultiSliceImageException if method is not successful
	 */
	public abstract void setPixelSpacing(float[] spacing)
					throws MultiSliceImageException;

	/**
	 * Set the slice thickness.
	 *
	 * @param sliceThickness (in mm) as a float
	 * @throws MultiSliceImageException if method is not successful
	 */
	public abstract void setSliceThickness(float sliceThickness)
					throws MultiSliceImageException;

	/**
	 * Set the 3D Image Position (Patient) of slice 0.
	 *
	 * @param position the 3D Image Position Patient as a float[3] with X, Y and Z coordinates.
	 * @throws MultiSliceImageException if the Image Position (Patient) can't be set.
	 */
	public abstract void setImagePositionPatient(float[] position)
					throws MultiSliceImageException;

	/**
	 * Set the 3D Image Position (Patient) of a given slice.
	 *
	 * @param position the 3D Image Position Patient as a float[3] with X, Y and Z coordinates.
	 * @param slice    the slice to set the position for.
	 * @throws MultiSliceImageException if the position can't be set.
	 */
	public abstract void setImagePositionPatient(float[] position, int slice)
					throws MultiSliceImageException;

	/**
	 * Set the 3D Image Orientation (Patient) of all slices.
	 *
	 * @param orientation the direction cosines of the rows and columns (and possibly the slices).
	 * @throws MultiSliceImageException if the orientation can't be set.
	 */
	public abstract void setImageOrientationPatient(float[][] orientation)
					throws MultiSliceImageException;

	/**
	 * Set the Image Orientation and Position (Patient) of this image.
	 *
	 * @param imageOrientation the direction cosines of the rows, the columns and the slices.
	 * @param imagePosition    the position of the first pixel of the first slice.
	 * @throws MultiSliceImageException if the orientation and position can't be set.
	 */
	public abstract void setImageOrientationPositionPatient(Vector3f[] imageOrientation,
	                                                        Point3f imagePosition)
					throws MultiSliceImageException;

	/**
	 * Defines whether this MultiSliceImage is most like an axial, coronal or sagittal orientation.
	 *
	 * @return the plane, or MostLikePlane.UNKNOWN if the orientation is not known.
	 */
	@Override
	public MostLikePlane getMostLikePlane()
	{
		// Without an orientation, the plane is UNKNOWN, which disables reorientation in
		// reorientRadiological and reorient.
		float[][] imageOrientation = this.getImageOrientationPatient();
		if (imageOrientation != null)
			return MostLikePlane.getPlane(imageOrientation);
		else
			return MostLikePlane.UNKNOWN;
	}

	/**
	 * Set the 3D Image Orientation (Patient) of a given slice.
	 *
	 * @param orientation the direction cosines of the rows and columns.
	 * @param slice       the slice to set the orientation for.
	 * @throws MultiSliceImageException if the orientation can't be set.
	 */
	public abstract void setImageOrientationPatient(float[][] orientation, int slice)
					throws MultiSliceImageException;

	/**
	 * Set the intensity rescale slope and intercept of all slices.
	 *
	 * @param rescale a float[2] containing, in order, the slope and intercept.
	 * @throws MultiSliceImageException if the rescale parameters can't be set.
	 */
	public abstract void setIntensityRescale(float[] rescale)
					throws MultiSliceImageException;

	/**
	 * Set the intensity rescale slope and intercept of a given slice.
	 *
	 * @param rescale a float[2] containing, in order, the slope and intercept.
	 * @param slice   the slice to set the intensity rescale for.
	 * @throws MultiSliceImageException if the rescale parameters can't be set.
	 */
	public abstract void setIntensityRescale(float[] rescale, int slice)
					throws MultiSliceImageException;

	/**
	 * Set the intensity rescale units.
	 *
	 * @param units the rescale units.
	 * @throws MultiSliceImageException if the units can't be set.
	 */
	public abstract void setRescaleUnits(String units)
					throws MultiSliceImageException;


	/**
	 * Save the image.
	 *
	 * @param pathName the pathname to save to.
	 * @throws IOException               if the image cannot be saved.
	 * @throws MultiSliceImageException  if the image is invalid.
	 */
	public abstract void write(String pathName)
					throws IOException, MultiSliceImageException;

	/**
	 * Write this MultiSliceImage to a new file, as the specified class.
	 *
	 * @param pathName the pathname to save to.
	 * @param theClass specifies the class to save to.
	 * @return a MultiSliceImage that refers to the file to which the image was saved.
	 * @throws IOException               if the image could not be saved.
	 * @throws MultiSliceImageException  if the image cannot be saved as the desired class.
	 */
	public abstract MultiSliceImage write(String pathName, Class theClass)
					throws IOException, MultiSliceImageException;

	/**
	 * Check whether a file is an image in a format that can be loaded.
	 *
	 * @param imageFileName the file to check.
	 * @return false if the file is a directory or is not accepted by the image file filter.
	 * @throws java.io.FileNotFoundException if the file filter reports it.
	 */
	public static boolean isImage(File imageFileName)
					throws FileNotFoundException
	{
		// Directories are never images, whatever the file filter would say.
		if (imageFileName.isDirectory())
			return false;

		return MultiSliceImage.imageFileFilter.accept(imageFileName);
	}

	/**
	 * Get a new instance, using this image as a template.
	 *
	 * @param imageName the name of the new image file, or null.
	 * @param theClass  the class to create.
	 * @param nSlices   the number of slices for the new image.
	 * @return a new instance of a <code>MultiSliceImage</code>.
	 * @throws IOException              if the new image can't be created.
	 * @throws MultiSliceImageException if the new image can't be created.
	 */
	public abstract MultiSliceImage getInstance(String imageName,
	                                            Class theClass,
	                                            int nSlices)
					throws IOException, MultiSliceImageException;

	/**
	 * Get a new instance of this MultiSliceImage's class, with no file name,
	 * using this image as a template.
	 *
	 * @param nSlices the number of slices for the new image.
	 * @return a new MultiSliceImage.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if the new image can't be created.
	 */
	public MultiSliceImage getInstance(int nSlices)
					throws IOException, MultiSliceImageException
	{
		// A null name gives a new image of the same class with no file behind it.
		return this.getInstance((String) null, this.getClass(), nSlices);
	}

	/**
	 * Get a short name for this MultiSliceImage sub-class.
	 *
	 * @return an abbreviated name for this MultiSliceImage class.
	 */
	public abstract String getSimpleName();

	/**
	 * Get the classes that this MultiSliceImage service knows about.
	 *
	 * @return an array of the Classes that provide specific MultiSliceImage instances.
	 */
	public static Class[] getClasses()
	{
		// A copy is returned so that callers cannot reorder the shared class list.
		return MultiSliceImage.classes.clone();
	}

	/**
	 * Look for an image in any of the known formats.
	 *
	 * @param fileName the path to a file name to check for.
	 * @return true if the image exists in any of the known formats.
	 */
	public static boolean exists(String fileName)
	{
		// The check returns true as soon as any format reports the image, in UNC, Analyze, then
		// NIFTI order.
		return UNCImage.imageExists(fileName) ||
						Analyze75Image.imageExists(fileName) ||
						NIFTIImage.imageExists(fileName);
	}

	/**
	 * Open an existing image read-only, in any of the known formats.
	 *
	 * @param fileName the path of the image file.
	 * @return a new <code>MultiSliceImage</code>.
	 * @throws FileNotFoundException if the image is not in a recognised format or does not exist.
	 */
	public static MultiSliceImage getInstance(String fileName)
					throws MultiSliceImageException, IOException
	{
		return MultiSliceImage.getInstance(fileName, "r");
	}


	/**
	 * Open an existing image in any of the known formats, trying UNC, then NIFTI, then Analyze 7.5.
	 *
	 * @param fileName the path of the image file.
	 * @param mode     access mode: "r" for read-only access, "rw" for read/write access.
	 * @return a new <code>MultiSliceImage</code>.
	 * @throws FileNotFoundException if the image is not in a recognised format or does not exist.
	 */
	public static MultiSliceImage getInstance(String fileName,
	                                          String mode)
					throws FileNotFoundException
	{
		// Formats are tried in a fixed order: UNC, then NIFTI, then Analyze 7.5. Every failure is
		// swallowed, so only the final FileNotFoundException reaches the caller.
		try
		{
			return new UNCImage(fileName, mode);
		}
		catch (IOException e)
		{
		}
		catch (MultiSliceImageException mse)
		{
		}

		try
		{
			return new NIFTIImage(fileName, mode);
		}
		catch (IOException e)
		{
		}
		catch (MultiSliceImageException mse)
		{
		}

		try
		{
			return new Analyze75Image(fileName, mode);
		}
		catch (IOException e)
		{
		}
		catch (MultiSliceImageException mse)
		{
		}

		throw new FileNotFoundException("not a recognised image format or no such image");
	}

	/**
	 * Get a new MultiSliceImage of the same class as the template image, in a file chosen by the user.
	 *
	 * @param parent        the parent Component for dialogs.
	 * @param templateImage a template image to create a new image from.
	 * @return a new MultiSliceImage.
	 * @throws IOException               if the new image can't be created.
	 * @throws InvalidImageException     if the template image is invalid.
	 * @throws MultiSliceImageException  if the user cancels or the new image can't be created.
	 */
	public static MultiSliceImage getInstance(Component parent,
	                                          MultiSliceImage templateImage)
					throws IOException, InvalidImageException, MultiSliceImageException
	{
		return MultiSliceImage.getInstance(parent, // parent component
						templateImage, // template image
						templateImage.getClass() // desired output class
		);
	}

	/**
	 * Get a new MultiSliceImage of the same class as the template image, in a file chosen by the user,
	 * with the given number of slices.
	 *
	 * @param parent        the parent Component for dialogs.
	 * @param templateImage a template image to create a new image from.
	 * @param nSlices       the number of slices for the new image.
	 * @return a new MultiSliceImage.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if the user cancels or the new image can't be created.
	 */
	public static MultiSliceImage getInstance(Component parent,
	                                          MultiSliceImage templateImage,
	                                          int nSlices)
					throws IOException, MultiSliceImageException
	{
		return MultiSliceImage.getInstance(parent, templateImage, templateImage.getClass(), nSlices);
	}

	/**
	 * Get a new MultiSliceImage in a file chosen by the user, optionally letting the user choose the format.
	 *
	 * @param parent        the parent Component for dialogs.
	 * @param templateImage a template image to create a new image from.
	 * @param chooseFormat  true if the user is to be asked for the image format.
	 * @return a new MultiSliceImage.
	 * @throws IOException               if the new image can't be created.
	 * @throws InvalidImageException     if the template image is invalid.
	 * @throws MultiSliceImageException  if the user cancels or the new image can't be created.
	 */
	public static MultiSliceImage getInstance(Component parent,
	                                          MultiSliceImage templateImage,
	                                          boolean chooseFormat)
					throws IOException, InvalidImageException, MultiSliceImageException
	{
		return MultiSliceImage.getInstance(parent, templateImage, chooseFormat, templateImage.getTotalNSlices());
	}

	/**
	 * Get a new MultiSliceImage in a file chosen by the user, optionally letting the user choose the format,
	 * with the given number of slices.
	 *
	 * @param parent        the parent Component for dialogs.
	 * @param templateImage a template image to create a new image from.
	 * @param chooseFormat  true if the user is to be asked for the image format.
	 * @param nSlices       the number of slices for the new image.
	 * @return a new MultiSliceImage.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if there is no template image, the user cancels, or the new image can't be created.
	 */
	public static MultiSliceImage getInstance(Component parent,
	                                          MultiSliceImage templateImage,
	                                          boolean chooseFormat,
	                                          int nSlices)
					throws IOException, MultiSliceImageException
	{
		if (chooseFormat)
		{
			if (templateImage == null)
				throw new MultiSliceImageException("can't save: no template image");

			String cancelOption = "Cancel";
			// Option 0 keeps the template's own class. The Cancel option and closing the dialog
			// (null value) both end in a "cancelled" exception.
			String[] options = {"Original", UNCImage.getCommonName(), Analyze75Image.getCommonName(),
							NIFTIImage.getCommonName(), cancelOption};
			JOptionPane pane = new JOptionPane("Choose an image format", JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
			JDialog dialog = pane.createDialog(parent, "Image format chooser");
			dialog.pack();
			dialog.setVisible(true);
			String value = (String) pane.getValue();
			if (value != null && value.compareTo(cancelOption) != 0)
			{
				if (value.compareTo(options[0]) == 0)
					return MultiSliceImage.getInstance(parent, templateImage, templateImage.getClass(), nSlices);
				if (value.compareTo(options[1]) == 0)
					return MultiSliceImage.getInstance(parent, templateImage, UNCImage.class, nSlices);
				if (value.compareTo(options[2]) == 0)
					return MultiSliceImage.getInstance(parent, templateImage, Analyze75Image.class, nSlices);
				if (value.compareTo(options[3]) == 0)
					return MultiSliceImage.getInstance(parent, templateImage, NIFTIImage.class, nSlices);
				throw new MultiSliceImageException("unknown output image type: " + value);
			}
			throw new MultiSliceImageException("cancelled");
		}
		return MultiSliceImage.getInstance(parent, templateImage, templateImage.getClass(), nSlices);
	}

	/**
	 * Get a new MultiSliceImage of the given class, in a file chosen by the user.
	 *
	 * @param parent        the parent Component for dialogs.
	 * @param templateImage the template image whose header and dimensions are used in the new instance.
	 * @param theClass      the class to create.
	 * @return a new MultiSliceImage of class <code>theClass</code>.
	 * @throws IOException               if the new image can't be created.
	 * @throws InvalidImageException     if the template image is invalid.
	 * @throws MultiSliceImageException  if the user cancels or the new image can't be created.
	 */
	public static MultiSliceImage getInstance(Component parent,
	                                          MultiSliceImage templateImage,
	                                          Class theClass)
					throws IOException, InvalidImageException, MultiSliceImageException
	{
		return MultiSliceImage.getInstance(parent, // parent component
						templateImage, // template image
						theClass, // desired output class
						templateImage.getTotalNSlices()  // number of slices to create
		);
	}

	/**
	 * Get a new MultiSliceImage of the template image's class, in the named file.
	 *
	 * @param fileName      the path of the new image.
	 * @param templateImage the template image whose header and dimensions are used in the new instance.
	 * @param nSlices       the number of slices for the new image.
	 * @return a new MultiSliceImage.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if the new image can't be created.
	 */
	public static MultiSliceImage getInstance(String fileName,
	                                          MultiSliceImage templateImage,
	                                          int nSlices)
					throws IOException, MultiSliceImageException
	{
		return MultiSliceImage.getInstance(templateImage, templateImage.getClass(), new File(fileName), nSlices);
	}

	/**
	 * Get a new MultiSliceImage of the given class, in a file chosen by the user,
	 * with the given number of slices. If the chosen file exists, the user is asked whether to overwrite it.
	 *
	 * @param parent        the parent Component for dialogs. If null, an existing output file is an error.
	 * @param templateImage the template image whose header and dimensions are used in the new instance.
	 * @param theClass      the class to create.
	 * @param nSlices       the number of slices for the new image.
	 * @return a new MultiSliceImage of class <code>theClass</code>.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if the user cancels, the output file exists and <code>parent</code> is null,
	 *                                   or the new image can't be created.
	 */
	public static MultiSliceImage getInstance(Component parent,
	                                          MultiSliceImage templateImage,
	                                          Class theClass,
	                                          int nSlices)
					throws IOException, MultiSliceImageException
	{
		ImageFileChooser.SaveChooser chooser = new ImageFileChooser.SaveChooser(theClass, templateImage.getSuggestedFileName());
		// A result of 0 means the user approved a file; any other result is treated as
		// cancellation.
		if (chooser.showDialog(parent) == 0)
		{
			File selectedFile = chooser.getSelectedFile();

			// An existing file is never overwritten without asking. With no parent component there
			// is nobody to ask, so it is an error.
			if (selectedFile.isFile() && selectedFile.exists()) // image already exists
			{
				if (parent == null)
					throw new MultiSliceImageException("output file exists");
				else // warn the user and ask what to do
				{
					Beep.boop();

					Object[] options = {"Overwrite", "Cancel"};
					JOptionPane pane = new JOptionPane("Attention: output image already exists", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[1]);
					JDialog dialog = pane.createDialog(parent, "Warning!");
					dialog.pack();
					dialog.setVisible(true);
					// Closing the dialog counts as cancel, the same as choosing Cancel.
					if (pane.getValue() == null || ((String) pane.getValue()).compareTo((String) options[1]) == 0)
						throw new MultiSliceImageException("cancelled");
				}
			}

			return MultiSliceImage.getInstance(templateImage,
					theClass,
					selectedFile,
					nSlices);
		}
		else // user cancelled
			throw new MultiSliceImageException("cancelled");
	}

	/**
	 * Get a new MultiSliceImage of the given class in the given file.
	 *
	 * @param templateImage the template image whose header and dimensions are used in the new instance.
	 * @param theClass      the class to create.
	 * @param destFile      destination file for the new image.
	 * @return a new MultiSliceImage of class <code>theClass</code>.
	 * @throws IOException               if the new image can't be created.
	 * @throws InvalidImageException     if the template image is invalid.
	 * @throws MultiSliceImageException  if the new image can't be created.
	 */
	public static MultiSliceImage getInstance(MultiSliceImage templateImage,
	                                          Class theClass,
	                                          File destFile)
					throws IOException, InvalidImageException, MultiSliceImageException
	{
		return MultiSliceImage.getInstance(templateImage, // template image
						theClass, // desired output class
						destFile,
						templateImage.getTotalNSlices()  // number of slices to create
		);
	}

	/**
	 * Get a new MultiSliceImage of the template image's class, with no file name.
	 *
	 * @param templateImage the template image whose header and dimensions are used in the new instance.
	 * @param nSlices       the number of slices for the new image.
	 * @return a new MultiSliceImage of the same class as <code>templateImage</code>.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if the new image can't be created.
	 */
	public static MultiSliceImage getInstance(MultiSliceImage templateImage,
	                                          int nSlices)
					throws IOException, MultiSliceImageException
	{
		return templateImage.getInstance(nSlices);
	}

	/**
	 * Get a new MultiSliceImage of the given class in the given file, with the given number of slices.
	 *
	 * @param templateImage the template image whose header and dimensions are used in the new instance.
	 * @param theClass      the class to create.
	 * @param destFile      the File to save the image to.
	 * @param nSlices       the number of slices for the new image.
	 * @return a new MultiSliceImage of class <code>theClass</code>.
	 * @throws IOException               if the new image can't be created.
	 * @throws MultiSliceImageException  if the new image can't be created.
	 */
	public static MultiSliceImage getInstance(MultiSliceImage templateImage,
	                                          Class theClass,
	                                          File destFile,
	                                          int nSlices)
					throws IOException, MultiSliceImageException
	{
		return templateImage.getInstance(destFile.getPath(), // destination file
						theClass, // desired output class
						nSlices); // number of slices to create
	}

	/**
	 * Delete an image, including all files that belong to it.
	 *
	 * @param pathName a full file name for the image to delete,
	 *                 with or without an extension.
	 * @param imgClass class of image to delete.
	 * @return false if any image file could not be deleted, true otherwise.
	 */
	public static boolean deleteImage(String pathName,
	                                  Class imgClass)
	{
		// Analyze images are a .img/.hdr pair. The path is reduced to its stem so that either file
		// name, or none, can be given. Each file is tried with its lower-case and then upper-case
		// extension.
		if (imgClass == Analyze75Image.class)
		{
			// convert the file name to one without an extension:
			String lowerPathName = pathName.toLowerCase();
			if (lowerPathName.endsWith(".img"))
				pathName = pathName.substring(0, pathName.length() - ".img".length());
			else if (lowerPathName.endsWith(".hdr"))
				pathName = pathName.substring(0, pathName.length() - ".hdr".length());
			// attempt to delete the image/header pair
			boolean success = true;
			File toDelete = new File(pathName + ".img");
			if (toDelete.exists())
				success &= toDelete.delete();
			else // maybe upper-case extension
			{
				toDelete = new File(pathName + ANZImage.UPPERCASE_EXTENSION);
				if (toDelete.exists())
					success &= toDelete.delete();
			}
			toDelete = new File(pathName + ".hdr");
			if (toDelete.exists())
				success &= toDelete.delete();
			else // maybe upper-case extension
			{
				toDelete = new File(pathName + ANZHeader.UPPERCASE_EXTENSION);
				if (toDelete.exists())
					success &= toDelete.delete();
			}

			return success;
		}
		else if (imgClass == NIFTIImage.class)
		{
			// single-file NIFTI images:
			String lowerPathName = pathName.toLowerCase();
			// A single-file NIFTI image is deleted directly. If it does not exist, deletion falls
			// through to the compressed-pair case.
			if (lowerPathName.endsWith(".nii") || lowerPathName.endsWith(".nii.gz"))
			{
				File toDelete = new File(pathName);
				if (toDelete.exists())
					return toDelete.delete();
			}

			// compressed image/header pairs:
			if (lowerPathName.endsWith(".img.gz"))
				pathName = pathName.substring(0, pathName.length() - ".img.gz".length());
			else if (lowerPathName.endsWith(".hdr.gz"))
				pathName = pathName.substring(0, pathName.length() - ".hdr.gz".length());
			// success starts false, so that finding neither compressed file leads to a retry with
			// the uncompressed Analyze-style pair.
			boolean success = false;
			File toDelete = new File(pathName + ".img.gz");
			if (toDelete.exists())
				success = toDelete.delete();
			else // maybe upper-case extension
			{
				toDelete = new File(pathName + ANZImage.COMPRESSED_UPPERCASE_EXTENSION);
				if (toDelete.exists())
					success = toDelete.delete();
			}
			toDelete = new File(pathName + ".hdr.gz");
			if (toDelete.exists())
				success &= toDelete.delete();
			else // maybe upper-case extension
			{
				toDelete = new File(pathName + ANZHeader.COMPRESSED_UPPERCASE_EXTENSION);
				if (toDelete.exists())
					success &= toDelete.delete();
			}

			if (success)
				return success;
			else
				return MultiSliceImage.deleteImage(pathName, Analyze75Image.class); // try deleting uncompressed pair
		}
		else if (imgClass == UNCImage.class)
		{
			// A missing UNC file counts as success, since there is nothing left to remove.
			File toDelete = new File(pathName);
			if (toDelete.exists()) // if the file exists then delete it
				return toDelete.delete();
			else
				return true; // nothing to delete
		}
		else
			return true;
	}

	// Convenience delegate methods:

	/**
	 * Get the whole image in pixel format, without reorientation.
	 *
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws InvalidImageException if there is an error while loading the image.
	 */
	@Override
	public Object getPix()
					throws InvalidImageException
	{
		return this.getPix(false);
	}

	/**
	 * Get the whole image in pixel format.
	 *
	 * @param reorient true if the pixel array is to be reoriented to radiological orientation,
	 *                 false if not.
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if there is an error while loading the image.
	 */
	@Override
	public Object getPix(boolean reorient)
					throws InvalidImageException
	{
		int nDim = this.getNDim();
		int[] dims = this.getDims();

		// set up the low and high indices:
		int[] lowIndices = new int[nDim];
		int[] highIndices = new int[nDim];
		for (int i = 0; i < nDim; i++)
		{
			lowIndices[i] = 0;
			highIndices[i] = dims[i] - 1;
		}

		// now call our generic getPix() method:
		Object pixels = this.getPix(null, lowIndices, highIndices);
		if (reorient)
			MultiSliceImage.reorientRadiological(this, pixels);

		return pixels;
	}

	/**
	 * Get a block of pixels.
	 *
	 * @param lowIndices  the lower bounds of the indices of the block to return.
	 * @param highIndices the upper bounds of the indices of the block to return.
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if the specified block of pixels is invalid,
	 *          or if the image cannot be read.
	 */
	public Object getPix(int[] lowIndices, int[] highIndices)
					throws InvalidImageException
	{
		return this.getPix(null, lowIndices, highIndices);
	}

	/**
	 * Get a block of pixels, possibly reusing a supplied array.
	 *
	 * @param pixData     the array to use to store the returned pixel data, or null.
	 * @param lowIndices  the lower indices of the block of pixels to get, numbered from 0.
	 * @param highIndices the upper indices of the block of pixels to get, numbered from 0.
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if the specified block of pixels is invalid,
	 *          or if the image cannot be read.
	 */
	public Object getPix(Object pixData, int[] lowIndices, int[] highIndices)
					throws InvalidImageException
	{
		// Both corners must lie inside the image. A high index below its low index is rejected
		// below, so an empty block is never requested.
		this.checkIndices(lowIndices);
		this.checkIndices(highIndices);

		int nDim = this.getNDim();
		int[] dims = this.getDims();

		// check the high indices are also valid
		for (int i = 0; i < nDim; i++)
			if (highIndices[i] < lowIndices[i])
				throw new MultiSliceImageException("invalid high index (" + highIndices[i] + ") for dimension " + i +
								": must be greater than or equal to low index (" + lowIndices[i] + ")");

		// In-memory pixels are used first. File access applies only when no pixel array is held.
		if (this.pixArray != null) // in-memory pixels to extract
		{
			if (MultiSliceImageDebug.isOn())
				System.err.println("MSIDebug: getting pixels from in-memory MultiSliceImage datatype " +
								this.pixArray.dataType + ".");
			return this.pixArray.getPutPix(pixData,
							lowIndices,  // lower corner of block to extract
							highIndices, // upper corner of block to extract
							GET); // flag to indicate GET, not PUT
		}
		else if (this.randomAccessFile != null) // file to extract pixels from
		{
			if (MultiSliceImageDebug.isOn())
			{
				System.err.println("MSIDebug: getting pixels from random-access file. Original MultiSliceImage has dimensions:");
				for (int i = 0; i < nDim; i++)
					System.err.println("MSIDebug: 0.." + (dims[i] - 1));
			}

			return PixArray.getPutPix(
							pixData,
							this.randomAccessFile,
							this.getByteOrder(),
							this.getFileDataOffset(),
							this.getPixelDataType(),
							nDim,
							dims,
							lowIndices,  // lower corner of block to extract
							highIndices, // upper corner of block to extract
							GET); // flag to indicate GET, not PUT
		}
		else
			throw new MultiSliceImageException("pixel data not accessible");
	}

	/**
	 * Put all the pixels of the image, without reorientation.
	 *
	 * @param pixels the pixels to be inserted into this MultiSliceImage, as a
	 *               1-dimensional row-major array of the appropriate primitive data type.
	 * @throws InvalidImageException if the pixels can't be stored.
	 */
	public void putPix(Object pixels)
					throws InvalidImageException
	{
		this.putPix(pixels, false);
	}

	/**
	 * Put all the pixels of the image.
	 *
	 * @param pixels         the pixels to be inserted into this MultiSliceImage, as a
	 *                       1-dimensional row-major array of the appropriate primitive data type.
	 * @param flipHorizontal true if a copy of the pixels is to be reoriented with
	 *                       reorientRadiological() before being stored, false otherwise.
	 * @throws InvalidImageException if the pixels can't be stored.
	 */
	public void putPix(Object pixels, boolean flipHorizontal)
					throws InvalidImageException
	{
		int nDim = this.getNDim();
		int[] dims = this.getDims();

		// set up the low and high indices:
		int[] lowIndices = new int[nDim];
		int[] highIndices = new int[nDim];
		for (int i = 0; i < nDim; i++)
		{
			lowIndices[i] = 0;
			highIndices[i] = dims[i] - 1;
		}

		// flip to the correct orientation
		if (flipHorizontal)
		{
			// The pixels are copied before reorienting, so the caller's array is not flipped in
			// place.
			pixels = this.getPixelDataType().copyPixels(pixels);
			MultiSliceImage.reorientRadiological(this, pixels);
		}

		// now call the more specific method:
		this.putPix(pixels,
						lowIndices,
						highIndices);
	}

	/**
	 * Put a block of pixels.
	 *
	 * @param pixels      the pixels to be inserted into this MultiSliceImage.
	 * @param lowIndices  the lower bounds of the indices of the block to fill.
	 * @param highIndices the upper bounds of the indices of the block to fill.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if the image is read-only or the block does not fit inside the image
	 */
	public void putPix(Object pixels,
	                   int[] lowIndices,
	                   int[] highIndices)
					throws InvalidImageException
	{
		// Read-only images are rejected before anything is marked modified.
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot write pixel data: " +
							"image was opened read-only");

		// The image is marked modified before the indices are validated. A call with bad indices
		// still leaves the modified flag set.
		this.modified = true;
		this.checkIndices(lowIndices);
		this.checkIndices(highIndices);

		int nDim = this.getNDim();
		int[] dims = this.getDims();

		// check the high indices are also valid
		for (int i = 0; i < nDim; i++)
			if (highIndices[i] < lowIndices[i])
				throw new MultiSliceImageException("invalid high index (" + highIndices[i] + ") for dimension " + i +
								": must be greater than or equal to low index (" + lowIndices[i] + ")");

		if (this.pixArray != null) // in-memory pixels to store in
		{
			if (MultiSliceImageDebug.isOn())
				System.err.println("MSIDebug: putting pixels to in-memory MultiSliceImage  " +
								this.pixArray.getClass().toString() + ".");

			this.pixArray.getPutPix(pixels,
							lowIndices,  // lower corner of block to store
							highIndices, // upper corner of block to store
							PUT); // flag to indicate PUT, not GET
		}
		else if (this.randomAccessFile != null) // file to store pixels in
		{
			if (MultiSliceImageDebug.isOn())
			{
				System.err.println("MSIDebug: putting pixels to random-access file. Original MultiSliceImage has dimensions:");
				for (int i = 0; i < nDim; i++)
					System.err.println("MSIDebug: 0.." + (dims[i] - 1));
			}

			PixArray.getPutPix(pixels,
							this.randomAccessFile,
							this.getByteOrder(),
							this.getFileDataOffset(),
							this.getPixelDataType(),
							nDim,
							dims,
							lowIndices,  // lower corner of block to store
							highIndices, // upper corner of block to store
							PUT); // flag to indicate PUT, not GET
		}
		else
			throw new MultiSliceImageException("pixel data not accessible");
	}

	/**
	 * Get a single pixel at specific indices.
	 *
	 * @param indices the indices of the single pixel to return, as an int[] with
	 *                <code>indices.length == nDim</code>. The indices start from 0.
	 * @return an Object holding the pixel value.
	 * @throws InvalidImageException if failed to read the pixel value for whatever reason.
	 */
	public Object getPix(int[] indices)
					throws InvalidImageException
	{
		int nDim = this.getNDim();
		int[] dims = this.getDims();

		// check indices are valid
		this.checkIndices(indices);

		int pixel = 0;

		if (this.pixArray != null) // in-memory pixels to extract
		{
			if (MultiSliceImageDebug.isOn())
			{
				StringBuilder strBuff = new StringBuilder();
				for (int i = 0; i < nDim; i++)
					strBuff.append("[" + indices[i] + "]");
				System.err.println("MSIDebug: getting pixel " + strBuff.toString() + " from in-memory MultiSliceImage datatype " +
								this.pixArray.dataType + ".");
			}

			return this.pixArray.getPutPix(null, indices, GET);
		}
		else if (this.randomAccessFile != null) // get from file on disk
		{
			if (MultiSliceImageDebug.isOn())
			{
				String indexStr = "";
				for (int i = 0; i < nDim; i++)
					indexStr += "[" + indices[i] + "]";
				System.err.println("MSIDebug: getting pixel " + indexStr + " from random access file.");
			}

			return PixArray.getPutPix(
							null,
							indices,
							this.randomAccessFile,
							this.getByteOrder(),
							this.getFileDataOffset(),
							this.getPixelDataType(),
							nDim,
							dims,
							GET);
		}
		else
			throw new InvalidImageException("pixel data not accessible in getPix()");
	}


	/**
	 * Put a single pixel at specific indices.
	 *
	 * @param pixel   the pixel value.
	 * @param indices the indices of the pixel, as an int[] with
	 *                <code>indices.length == nDim</code>.
	 * @return the result of storing the pixel.
	 * @throws InvalidImageException if the image is read-only or the pixel can't be stored.
	 */
	public Object putPix(Object pixel,
	                     int[] indices)
					throws InvalidImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot write pixel data: " +
							"image was opened read-only");

		this.modified = true;
		int nDim = this.getNDim();
		int[] dims = this.getDims();

		// check indices are valid
		this.checkIndices(indices);

		int location = 0;

		if (this.pixArray != null) // in-memory pixels to store in
		{
			if (MultiSliceImageDebug.isOn())
			{
				StringBuilder strBuff = new StringBuilder();
				for (int i = 0; i < nDim; i++)
					strBuff.append("[" + indices[i] + "]");
				System.err.println("MSIDebug: putting pixel " + strBuff.toString() + " to in-memory MultiSliceImage.");
			}

			return this.pixArray.getPutPix(pixel, indices, PUT); // store in pixArray
		}
		else if (this.randomAccessFile != null) // write to file on disk
		{
			if (MultiSliceImageDebug.isOn())
			{
				String indexStr = "";
				for (int i = 0; i < nDim; i++)
					indexStr += "[" + indices[i] + "]";
				System.err.println("MSIDebug: putting pixel " + indexStr + " to random access file.");
			}

			return PixArray.getPutPix(pixel,
							indices,
							this.randomAccessFile,
							this.getByteOrder(),
							this.getFileDataOffset(),
							this.getPixelDataType(),
							nDim,
							dims,
							PUT);
		}
		else
			throw new InvalidImageException("pixel data not accessible in MultiSliceImage.putPix()");
	}

	/**
	 * Check whether the supplied indices are valid for this MultiSliceImage.
	 *
	 * @param indices the indices of a pixel. Indices start from 0 in each dimension.
	 * @throws InvalidImageException if any of the indices are invalid.
	 */
	private void checkIndices(int[] indices)
					throws InvalidImageException
	{
		int nDim = this.getNDim();

		// The number of indices must equal the number of dimensions. Each index must be in
		// 0..dims[i]-1.
		if (indices.length != nDim)
			throw new InvalidImageException("number of pixel indices (" + indices.length + ")" +
							" is inappropriate for a " + nDim + "-dimensional image");
		int[] dims = this.getDims();
		for (int i = 0; i < nDim; i++)
			if (indices[i] < 0 || indices[i] >= dims[i])
				throw new InvalidImageException("invalid pixel index (" + indices[i] + ") for dimension " + i +
								": must be between 0 and " + (dims[i] - 1) + " inclusive");
	}

	/**
	 * Check whether the supplied ranges of indices are valid for this MultiSliceImage.
	 *
	 * @param ranges the low:high range of indices. Indices start from 0.
	 * @throws InvalidImageException if the range of indices is invalid for this image.
	 */
	private void checkIndexRanges(int[][] ranges)
					throws InvalidImageException
	{
		int[] lows = new int[ranges.length];
		int[] highs = new int[ranges.length];
		for (int i = 0; i < ranges.length; i++)
		{
			// Each range must be a two-element low:high pair. The lows and highs are then checked
			// as two separate index sets.
			if (ranges[i].length != 2)
				throw new InvalidImageException("pixel index " + i + " is not length 2");
			lows[i] = ranges[i][0];
			highs[i] = ranges[i][1];
		}
		this.checkIndices(lows);
		this.checkIndices(highs);
	}

	/**
	 * Reorientate an Object containing pixels to radiological conventions, if possible.
	 *
	 * @param image  the image the pixels belong to.
	 * @param pixels the pixels to reorientate, in a 1-D Object of appropriate datatype.
	 */
	public static void reorientRadiological(LoadableImage image,
	                                        Object pixels)
	{
		try
		{
			MostLikePlane orientation = image.getMostLikePlane();

			float[][] imageOrientation = image.getImageOrientationPatient();
			if (imageOrientation == null)
				return;

			Vector3f rowDirection = new Vector3f(imageOrientation[0]);
			Vector3f columnDirection = new Vector3f(imageOrientation[1]);

			Vector3f xUnit = new Vector3f(1, 0, 0);
			Vector3f yUnit = new Vector3f(0, 1, 0);
			Vector3f zUnit = new Vector3f(0, 0, 1);

			switch (orientation)
			{
				// The names follow the pixel layout: flipY reverses each row (left-right), and
				// flipX reverses the row order (top-bottom). The test for each uses the row or
				// column direction.
				case AXIAL:
					if (rowDirection.dot(xUnit) < 0) // apply x-flop
						image.getPixelDataType().flipY(pixels, image.getNCols());
					if (columnDirection.dot(yUnit) < 0) // apply y-flop
						image.getPixelDataType().flipX(pixels, image.getNCols(), image.getNRows());
					break;
				case CORONAL:
					if (rowDirection.dot(xUnit) < 0) // apply x-flop
						image.getPixelDataType().flipY(pixels, image.getNCols());
					// For coronal and sagittal planes, columns should run downwards (towards -Z).
					// Rows are therefore reversed top to bottom when the column vector points
					// upwards.
					if (columnDirection.dot(zUnit) > 0) // apply y-flip
						image.getPixelDataType().flipX(pixels, image.getNCols(), image.getNRows());
					break;
				case SAGITTAL:
					if (rowDirection.dot(yUnit) < 0) // apply x-flop
						image.getPixelDataType().flipY(pixels, image.getNCols());
					if (columnDirection.dot(zUnit) > 0) // apply y-flip
						image.getPixelDataType().flipX(pixels, image.getNCols(), image.getNRows());
					break;
				default:
					break;
			}
		}
		catch (InvalidImageException e)
		{
			// ignore
		}
	}

	/**
	 * Change the supplied image orientation and position to a radiological orientation, if it is not already so.
	 *
	 * @param imageOrientation    the direction cosines of the rows (element 0) and the columns (element 1).
	 *                            These get modified by this method.
	 * @param orientationPosition the position of the first pixel - this gets modified by the method.
	 * @param nCols               the number of columns in the image
	 * @param nRows               the number of rows in the image
	 * @param pixelXSize          the pixel size along the row direction
	 * @param pixelYSize          the pixel size along the column direction
	 */
	public static void setOrientationPositionRadiological(float[][] imageOrientation,
	                                                      float[] orientationPosition,
	                                                      int nCols,
	                                                      int nRows,
	                                                      float pixelXSize,
	                                                      float pixelYSize)
	{
		Vector3f rowDirection = new Vector3f(imageOrientation[0]);
		Vector3f columnDirection = new Vector3f(imageOrientation[1]);

		Vector3f xUnit = new Vector3f(1, 0, 0);
		Vector3f yUnit = new Vector3f(0, 1, 0);
		Vector3f zUnit = new Vector3f(0, 0, 1);

		Vector3f Xs = new Vector3f(rowDirection);
		// Xs and Ys span from the first to the last pixel centre, (n-1) pixel sizes long. Adding
		// one of them moves the position to the opposite end when the matching axis is negated.
		Xs.scale((nCols - 1) * pixelXSize);
		Vector3f Ys = new Vector3f(columnDirection);
		Ys.scale((nRows - 1) * pixelYSize);
		Point3f imagePosition = new Point3f(orientationPosition);

		// Flips are decided from the original vectors, before any negation. Each case negates only
		// the axes that run against the radiological direction for that plane.
		switch (MostLikePlane.getPlane(imageOrientation))
		{
			case AXIAL:
				if (rowDirection.dot(xUnit) < 0) // apply x-flop
				{
					// negate the row vector:
					rowDirection.scale(-1);
					// move the position to the other end of the row:
					imagePosition.add(Xs);
				}
				if (columnDirection.dot(yUnit) < 0) // apply y-flop
				{
					// negate the column vector:
					columnDirection.scale(-1);
					// move the position to the other end of the column:
					imagePosition.add(Ys);
				}
				break;
			case CORONAL:
				if (rowDirection.dot(xUnit) < 0) // apply x-flop
				{
					rowDirection.scale(-1);
					imagePosition.add(Xs);
				}
				if (columnDirection.dot(zUnit) > 0) // apply y-flip
				{
					columnDirection.scale(-1);
					imagePosition.add(Ys);
				}
				break;
			case SAGITTAL:
				if (rowDirection.dot(yUnit) < 0) // apply x-flop
				{
					rowDirection.scale(-1);
					imagePosition.add(Xs);
				}
				if (columnDirection.dot(zUnit) > 0) // apply y-flip
				{
					columnDirection.scale(-1);
					imagePosition.add(Ys);
				}
				break;
			default:
				break;
		}

		// update vectors:
		orientationPosition[0] = imagePosition.x;
		orientationPosition[1] = imagePosition.y;
		orientationPosition[2] = imagePosition.z;
		imageOrientation[0][0] = rowDirection.x;
		imageOrientation[0][1] = rowDirection.y;
		imageOrientation[0][2] = rowDirection.z;
		imageOrientation[1][0] = columnDirection.x;
		imageOrientation[1][1] = columnDirection.y;
		imageOrientation[1][2] = columnDirection.z;
	}

	/**
	 * Work out the number of pixels in an image of given dimensions.
	 *
	 * @param nDim  the number of dimensions.
	 * @param dims  the size of the image dimensions. Only
	 *              the first <code>nDim</code> elements are used.
	 * @return the number of pixels as an integer.
	 * @throws MultiSliceImageException if nDim is illegal or image would be too big.
	 */
	public static int getNPixels(int nDim,
	                             int[] dims)
					throws MultiSliceImageException
	{
		// Dimensionality must be between 1 and MAXDIM - 1 inclusive, that is 1..9.
		if (nDim < 1 || nDim >= MultiSliceImage.MAXDIM)
			throw new MultiSliceImageException("illegal image dimensionality: " + nDim);

		// The product is formed in a long, so that sizes whose product exceeds Integer.MAX_VALUE
		// are detected instead of wrapping; for example, 2048 × 2048 × 1024 = 2^32 is rejected.
		long npixels = (long) 1.0;
		for (int i = 0; i < nDim; i++)
			npixels *= dims[i];

		// check that the number of pixels fits in an int
		if (npixels > 2147483647L)
			throw new MultiSliceImageException("image too large");

		return (int) npixels;
	}

	/**
	 * Get the whole of a 2D slice in pixel format, reoriented to radiological orientation.
	 *
	 * @param slice the slice to return.
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if failed to read the pixel values for whatever reason.
	 */
	@Override
	public Object getSlice(int slice)
					throws InvalidImageException
	{
		return this.getSlice(null, slice, true);
	}

	/**
	 * Get a slice, reoriented to radiological orientation, possibly reusing a supplied array.
	 *
	 * @param pixData the data buffer to put the returned pixel data in, or null.
	 * @param slice   the slice to return.
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if failed to read the pixel values for whatever reason.
	 */
	public Object getSlice(Object pixData,
	                       int slice)
					throws InvalidImageException
	{
		return this.getSlice(pixData, slice, true);
	}

	/**
	 * Get a slice, possibly reusing a supplied array.
	 *
	 * @param pixData  the data buffer to put the returned pixel data in, or null.
	 * @param slice    the slice to return.
	 * @param reorient true if the pixel array is to be reoriented to radiological orientation,
	 *                 false if not.
	 * @return a 1-dimensional array of pixel samples in appropriate format,
	 * using row-major order.
	 * @throws com.velsavia.loadableimage.InvalidImageException
	 *          if failed to read the pixel values for whatever reason.
	 */
	Object getSlice(Object pixData,
	                int slice,
	                boolean reorient)
					throws InvalidImageException, IndexOutOfBoundsException
	{
		int nDim = this.getNDim();
		// A slice needs at least rows and columns. A 2D image has only slice 0.
		if (nDim < 2)
			throw new IndexOutOfBoundsException("can't getSlice() from a " + nDim + "-dimensional image");

		// check slice
		if (nDim == 2 &&
						slice != 0)
			throw new IndexOutOfBoundsException("can only get slice 0 from a 2-dimensional image; " +
							"requested slice was " + slice);

		Object result = null;
		try
		{
			if (this.pixArray != null) // in-memory pixels to read
				result = this.pixArray.getPutSlice(pixData,
								slice, // slice to get
								MultiSliceImage.GET);
			else if (this.randomAccessFile != null) // file to read
				result = PixArray.getPutSlice(pixData,
								slice, // slice to get
								this.randomAccessFile,
								this.getByteOrder(),
								this.getFileDataOffset(),
								this.getPixelDataType(),
								nDim,
								this.getDims(),
								MultiSliceImage.GET);
			else
				throw new InvalidImageException("pixel data not accessible");
		}
		catch (MultiSliceImageException e)
		{
			// Block-level errors are re-thrown as InvalidImageException so that callers of this
			// method handle a single exception type.
			throw new InvalidImageException(e.getMessage());
		}

		if (reorient)
			MultiSliceImage.reorientRadiological(this, result);

		return result;
	}

	/**
	 * Put a slice, replacing an existing slice. A copy of the pixels is first reoriented
	 * with reorientRadiological().
	 *
	 * @param pixData the pixel data to store.
	 * @param slice   the slice index to put.
	 * @throws InvalidImageException if failed to write the pixel values for whatever reason.
	 */
	public void putSlice(Object pixData,
	                     int slice)
					throws InvalidImageException
	{
		this.putSlice(pixData, slice, true);
	}

	/**
	 * Put a slice, replacing an existing slice.
	 *
	 * @param pixData  the pixel data to store.
	 * @param slice    the slice index to put.
	 * @param flopFlag true if a copy of the pixels is to be reoriented with
	 *                 reorientRadiological() before being stored, false otherwise.
	 * @throws InvalidImageException if failed to write the pixel values for whatever reason.
	 */
	void putSlice(Object pixData,
	              int slice,
	              boolean flopFlag)
					throws InvalidImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot write pixel data: " +
							"image was opened read-only");

		this.modified = true;
		int nDim = this.getNDim();
		if (nDim < 2)
			throw new MultiSliceImageException("can't putSlice() to a " + nDim + "-dimensional image");

		// check slice
		if (nDim == 2 && slice != 0)
			throw new MultiSliceImageException("can only put slice 0 to a 2-dimensional image");

		if (flopFlag)
		{
			// This copies before flipping for the same reason: the caller's array stays unchanged.
			pixData = this.getPixelDataType().copyPixels(pixData);
			MultiSliceImage.reorientRadiological(this, pixData);
		}

		if (this.pixArray != null) // in-memory pixels to write
			this.pixArray.getPutSlice(pixData,
							slice, // slice to put
							MultiSliceImage.PUT);
		else if (this.randomAccessFile != null) // file to write
			PixArray.getPutSlice(pixData,
							slice, // slice to put
							this.randomAccessFile,
							this.getByteOrder(),
							this.getFileDataOffset(),
							this.getPixelDataType(),
							nDim,
							this.getDims(),
							MultiSliceImage.PUT);
		else
			throw new InvalidImageException("pixel data not accessible");
	}

	/**
	 * Set native colour mapping for displaying this MultiSliceImage.
	 *
	 * @param colourMapping the colour mapping.
	 * @throws MultiSliceImageException if the colour mapping can't be set.
	 */
	public abstract void setNativeColourMapping(ColourMapping colourMapping)
					throws MultiSliceImageException;

	/**
	 * Set the minimum and maximum pixel value for this MultiSliceImage
	 * as an int[] with index 0 for min and index 1 for max.
	 *
	 * @param calPixelValues the minimum and maximum pixel value to set.
	 * @throws MultiSliceImageException if the image is read-only or the supplied array
	 *                                  is null or does not have at least 2 elements.
	 */
	public void setMinMax(int[] calPixelValues)
					throws MultiSliceImageException
	{
		// The read-only check comes before the null and length checks, and the image is marked
		// modified even if those checks then fail.
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set min/max: " +
							"image was opened read-only");

		this.modified = true;
		if (calPixelValues == null)
			throw new MultiSliceImageException("Min/Max array is null");
		if (calPixelValues.length < 2)
			throw new MultiSliceImageException("Min/Max array has only " + calPixelValues.length + " element");
		this.setMinMax(calPixelValues[0], calPixelValues[1]);
	}

	/**
	 * Set the minimum and maximum pixel value for this MultiSliceImage.
	 *
	 * @param min the minimum pixel value to set.
	 * @param max the maximum pixel value to set.
	 * @throws MultiSliceImageException if the min/max pixel values can't be set.
	 */
	public abstract void setMinMax(int min,
	                               int max)
					throws MultiSliceImageException;

	/**
	 * Check minimum and maximum integer pixels values are valid for a specified type.
	 *
	 * @param minPixelValue the minimum pixel value.
	 * @param maxPixelValue the maximum pixel value.
	 * @param dataType      the pixel type to check against.
	 * @throws MultiSliceImageException if the min/max pixel values are not valid.
	 */
	public static void checkMinMax(int minPixelValue,
	                               int maxPixelValue,
	                               PixelDataType dataType)
					throws MultiSliceImageException
	{
		// Min must not exceed max. Each integer type then bounds the pair by its storable range;
		// for example, USHORT allows 0..65535.
		if (minPixelValue > maxPixelValue)
			throw new MultiSliceImageException("invalid min / values: " + minPixelValue + "; " + maxPixelValue);

		// check immediate bounds of pixel type:
		if (dataType.equals(PixelDataType.BINARY))
		{
			if (minPixelValue < 0)
				throw new MultiSliceImageException("invalid min value (" + minPixelValue + ") for " + dataType.toString() + " image");
			if (maxPixelValue > 1)
				throw new MultiSliceImageException("invalid max value (" + maxPixelValue + ") for " + dataType.toString() + " image");
		}
		else if (dataType.equals(PixelDataType.BYTE))
		{
			if (minPixelValue < -128)
				throw new MultiSliceImageException("invalid min value (" + minPixelValue + ") for " + dataType.toString() + " image");
			if (maxPixelValue > 127)
				throw new MultiSliceImageException("invalid max value (" + maxPixelValue + ") for " + dataType.toString() + " image");
		}
		else if (dataType.equals(PixelDataType.UBYTE) || dataType.equals(PixelDataType.RGB_INTERLACED) || dataType.equals(PixelDataType.RGB_BY_PLANE) || dataType.equals(PixelDataType.COLOURPACKED))
		{
			if (minPixelValue < 0)
				throw new MultiSliceImageException("invalid min value (" + minPixelValue + ") for " + dataType.toString() + " image");
			if (maxPixelValue > 255)
				throw new MultiSliceImageException("invalid max value (" + maxPixelValue + ") for " + dataType.toString() + " image");
		}
		else if (dataType.equals(PixelDataType.SHORT))
		{
			if (minPixelValue < -32768)
				throw new MultiSliceImageException("invalid min value (" + minPixelValue + ") for " + dataType.toString() + " image");
			if (maxPixelValue > 32767)
				throw new MultiSliceImageException("invalid max value (" + maxPixelValue + ") for " + dataType.toString() + " image");
		}
		else if (dataType.equals(PixelDataType.USHORT))
		{
			if (minPixelValue < 0)
				throw new MultiSliceImageException("invalid min value (" + minPixelValue + ") for " + dataType.toString() + " image");
			if (maxPixelValue > 65535)
				throw new MultiSliceImageException("invalid max value (" + maxPixelValue + ") for " + dataType.toString() + " image");
		}
		else if (dataType.equals(PixelDataType.INT) || dataType.equals(PixelDataType.LONG))
		{
			// any int values are valid
		}
		else if (dataType.equals(PixelDataType.UINT))
		{
			// UINT values above Integer.MAX_VALUE cannot be given as an int, so only the lower
			// bound is checked.
			if (minPixelValue < 0)
				throw new MultiSliceImageException("invalid min value (" + minPixelValue + ") for " + dataType.toString() + " image");
		}
		else
			throw new MultiSliceImageException("can't set integer minmax values for " + dataType.toString() + " image");
	}

	/**
	 * Set the 3D block parameters of this image from the per-slice Image Position Patient and
	 * Image Orientation Patient, if these are present.
	 * <p>
	 * If the slice orientations are consistent, the orientation is set with the slice direction as the
	 * third vector; if the slice spacing is also consistent, the position and pixel spacing are set too.
	 *
	 * @throws MultiSliceImageException if there is a problem setting the 3D block parameters
	 * @throws InvalidImageException    if the image information can't be read.
	 */
	public void set3DBlockParameters()
					throws MultiSliceImageException, InvalidImageException
	{
		int nTotalSlices = this.getNSlices();

		try
		{
			if (nTotalSlices > 1)
			{
				// Consistency is only checked when slice 0 has both a position and an orientation.
				Point3f prevPosition = null;  // in mm
				float[] position = this.getImagePositionPatient(0);
				if (position != null)
					prevPosition = new Point3f(position);

				Vector3f slicesVector = null;
				Vector3f diffVector = null;
				float[][] orientation = this.getImageOrientationPatient(0);

				if (prevPosition != null && orientation != null)
				{
					Vector3f rowDirection = new Vector3f(orientation[0]);
					Vector3f columnDirection = new Vector3f(orientation[1]);
					diffVector = new Vector3f();
					boolean slicesConsistent = true;
					boolean consistentOrientation = true;
					// Each slice step is compared with the first step, within 0.2 mm per
					// component, and each slice orientation is compared with the previous slice,
					// within 0.001. A single slice without a position is skipped, not treated as
					// inconsistent.
					for (int slice = 1; slice < nTotalSlices; slice++)
					{
						position = this.getImagePositionPatient(slice);
						if (position != null)
						{
							Point3f iPP = new Point3f(position);
							if (slicesVector == null)
							{
								slicesVector = new Vector3f();
								slicesVector.sub(iPP, prevPosition);
							}
							diffVector.sub(iPP, prevPosition);
							if (!diffVector.epsilonEquals(slicesVector, 0.2f))
								slicesConsistent = false;
							prevPosition = iPP;

							orientation = this.getImageOrientationPatient(slice);
							if (orientation != null)
							{
								Vector3f r = new Vector3f(orientation[0]);
								Vector3f c = new Vector3f(orientation[1]);
								if (!rowDirection.epsilonEquals(r, 0.001f) || !columnDirection.epsilonEquals(c, 0.001f))
									consistentOrientation = false;
								rowDirection = r;
								columnDirection = c;
							}
						}
					}

					// The block orientation is written only if all slices share an orientation.
					// The position and spacing are also reset only if the slice steps are uniform.
					if (consistentOrientation)
					{
						if (slicesConsistent)
						{
							try
							{
								// reset the origin to the origin of the first slice:
								position = this.getImagePositionPatient(0);
								if (position != null)
									this.setImagePositionPatient(position);
							}
							catch (MultiSliceImageException e)
							{
							}

							// set the new slice spacing
							this.setPixelSpacing(new float[]{this.getPixelXSize(), this.getPixelYSize(), diffVector.length()});
						}

						// set the orientation, with the slice direction as the third vector
						diffVector.normalize();
						orientation = this.getImageOrientationPatient(0);
						if (orientation != null)
						{
							float[][] o = new float[3][3];
							o[0][0] = orientation[0][0];
							o[0][1] = orientation[0][1];
							o[0][2] = orientation[0][2];
							o[1][0] = orientation[1][0];
							o[1][1] = orientation[1][1];
							o[1][2] = orientation[1][2];
							o[2][0] = diffVector.x;
							o[2][1] = diffVector.y;
							o[2][2] = diffVector.z;
							this.setImageOrientationPatient(o);
						}
					}
				}
			}
		}
		catch (ParameterNotSetException e)
		{
			throw new MultiSliceImageException(e.getMessage());
		}
	}

	/**
	 * Get a list of any regions-of-interest (ROIs) defined for this MultiSliceImage.
	 *
	 * @return null.
	 */
	@Override
	public List getROIs()
	{
		return (List) null;
	}

	/**
	 * Crop this image, creating a new in-memory MultiSliceImage of the same class.
	 *
	 * @param cropIndices the low and high indices of the crop area (<i>lowIndex</i>:<i>highIndex</i>)
	 *                    for each dimension, as an int[nDim][2].
	 * @param worker      a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose     set to true if progress messages are to be printed to <code>System.out</code>.
	 * @return the cropped image.
	 * @throws InvalidImageException if this MultiSliceImage cannot be cropped.
	 * @throws com.velsavia.util.CancelledException
	 *                               if the worker was cancelled.
	 */
	public MultiSliceImage crop(int[][] cropIndices,
	                            MonitorWorker worker,
	                            boolean verbose)
					throws InvalidImageException, CancelledException
	{
		// This check reads element 0 and 1 of every range before the per-dimension checks below. A
		// null range therefore fails here first.
		this.checkIndexRanges(cropIndices); // check offsets are within range

		int nDim = this.getNDim();
		int[] dims = this.getDims();
		if (cropIndices.length != nDim)
			throw new InvalidImageException("the number of supplied crop indices (" + cropIndices.length + ") is incorrect" +
							" for cropping a " + nDim + "-dimensional image");
		for (int i = 0; i < this.getNDim(); i++)
		{
			if (cropIndices[i] == null)
				throw new MultiSliceImageException("invalid null crop index for dimension " + i);
			else if (cropIndices[i].length != 2)
				throw new MultiSliceImageException("invalid low:high crop indices for dimension " + i);
			if (cropIndices[i][0] < 0)
				throw new MultiSliceImageException("invalid low crop index (" + cropIndices[i][0] + ") for dimension " + i);
			if (cropIndices[i][1] >= dims[i])
				throw new MultiSliceImageException("invalid high crop index (" + cropIndices[i][1] + ") for dimension " + i);
			if (cropIndices[i][1] - cropIndices[i][0] < 0)
				throw new MultiSliceImageException("invalid crop indices (" + cropIndices[i][0] + ":" + cropIndices[i][1] + ") for dimension " + i);
		}

		MultiSliceImage outputMSI = null;

		int[] croppedDims = new int[nDim];
		for (int i = 0; i < nDim; i++)
			croppedDims[i] = cropIndices[i][1] - cropIndices[i][0] + 1;

		if (this instanceof UNCImage)
			try
			{
				outputMSI = new UNCImage(UNCPixFormat.getFormat(this.getPixelDataType()),
								nDim,
								croppedDims);
			}
			catch (UNCException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
		else if (this instanceof ANZImage)
		{
			try
			{
				// The header is cloned so that the source image's header is not changed when the
				// new dimensions are set.
				ANZHeader oldHeader = (ANZHeader) ((ANZImage) this).getHeader().clone();
				oldHeader.setNCols((short) croppedDims[nDim - 1]);
				if (nDim > 1)
					oldHeader.setNRows((short) croppedDims[nDim - 2]);
				if (nDim > 2)
					oldHeader.setNSlices((short) croppedDims[nDim - 3]);
				if (nDim > 3)
					oldHeader.setNFrames((short) croppedDims[nDim - 4]);

				if (this instanceof Analyze75Image)
					outputMSI = new Analyze75Image((Analyze75Header) oldHeader);
				else if (this instanceof NIFTIImage)
					outputMSI = new NIFTIImage((NIFTIHeader) oldHeader);
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
			catch (CloneNotSupportedException e)
			{
				throw new InternalError(e.getMessage());
			}
		}
		else
			throw new MultiSliceImageException("can't crop images of class " + this.getClass().toString());

		// copy across information
		if (this instanceof InfoStorer)
		{
			// copy across properties
			((InfoStorer) outputMSI).setInfoList(((InfoStorer) this).getInfoList());

			// copy across per-sample information
			for (int dim = 0; dim < nDim; dim++)
			{
				// Per-sample information is shifted by the crop start, so output sample 0 receives
				// the information of source sample cropIndices[dim][0].
				for (int sample = 0; sample < croppedDims[dim]; sample++)
				{
					((InfoStorer) outputMSI).setInfoList(((InfoStorer) this).getInfoList(dim, sample + cropIndices[dim][0]),
									dim,
									sample);
				}
			}
		}

		// calculate what the crop offsets are in patient coordinates:
		if (nDim > 1)
		{
			float pixelXSize = 0.0f;
			float pixelYSize = 0.0f;
			float pixelZSize = 0.0f;
			try
			{
				pixelXSize = this.getPixelXSize();
				pixelYSize = this.getPixelYSize();
				if (nDim > 2)
					pixelZSize = this.getPixelZSize();
			}
			catch (ParameterNotSetException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}

			float[] origin = null;
			float[][] orientation = null;

			// shift the origin by the crop offset
			float[][] imageOrientation = this.getImageOrientationPatient();
			if (imageOrientation != null)
			{
				float cropOffsetX = imageOrientation[0][0] * pixelXSize * cropIndices[nDim - 1][0];
				float cropOffsetY = imageOrientation[0][1] * pixelXSize * cropIndices[nDim - 1][0];
				float cropOffsetZ = imageOrientation[0][2] * pixelXSize * cropIndices[nDim - 1][0];
				cropOffsetX += imageOrientation[1][0] * pixelYSize * cropIndices[nDim - 2][0];
				cropOffsetY += imageOrientation[1][1] * pixelYSize * cropIndices[nDim - 2][0];
				cropOffsetZ += imageOrientation[1][2] * pixelYSize * cropIndices[nDim - 2][0];
				if (nDim > 2)
				{
					cropOffsetX += imageOrientation[2][0] * pixelZSize * cropIndices[nDim - 3][0];
					cropOffsetY += imageOrientation[2][1] * pixelZSize * cropIndices[nDim - 3][0];
					cropOffsetZ += imageOrientation[2][2] * pixelZSize * cropIndices[nDim - 3][0];
				}
				origin = this.getImagePositionPatient(); // null if not recorded
				if (origin != null)
				{
					origin[0] += cropOffsetX;
					origin[1] += cropOffsetY;
					origin[2] += cropOffsetZ;

					try
					{
						outputMSI.setImagePositionPatient(origin);
					}
					catch (MultiSliceImageException e)
					{
						// ignore
					}
				}
			}

			// update any slice-specific positions too:
			if (nDim > 2)
				for (int slice = 0; slice < cropIndices[nDim - 3][1] - cropIndices[nDim - 3][0] + 1; slice++)
				{
					imageOrientation = this.getImageOrientationPatient(slice + cropIndices[nDim - 3][0]);
					if (imageOrientation == null)
						continue;
					float cropOffsetX = imageOrientation[0][0] * pixelXSize * cropIndices[nDim - 1][0];
					float cropOffsetY = imageOrientation[0][1] * pixelXSize * cropIndices[nDim - 1][0];
					float cropOffsetZ = imageOrientation[0][2] * pixelXSize * cropIndices[nDim - 1][0];
					cropOffsetX += imageOrientation[1][0] * pixelYSize * cropIndices[nDim - 2][0];
					cropOffsetY += imageOrientation[1][1] * pixelYSize * cropIndices[nDim - 2][0];
					cropOffsetZ += imageOrientation[1][2] * pixelYSize * cropIndices[nDim - 2][0];
					origin = this.getImagePositionPatient(slice + cropIndices[nDim - 3][0]); // null if not recorded
					if (origin != null)
					{
						origin[0] += cropOffsetX;
						origin[1] += cropOffsetY;
						origin[2] += cropOffsetZ;

						try
						{
							outputMSI.setImagePositionPatient(origin, slice);
						}
						catch (MultiSliceImageException e)
						{
							// ignore
						}
					}
				}
		}

		// swap the low/high indices if needed to get crop indices in radiological
		// orientation
		try
		{
			MostLikePlane orientation = this.getMostLikePlane();
			float[][] imageOrientation = this.getImageOrientationPatient();
			if (imageOrientation != null)
			{
				Vector3f rowDirection = new Vector3f(imageOrientation[0]);
				Vector3f columnDirection = new Vector3f(imageOrientation[1]);
				rowDirection.normalize();
				columnDirection.normalize();
				Vector3f xUnit = new Vector3f(1, 0, 0);
				Vector3f yUnit = new Vector3f(0, 1, 0);
				Vector3f zUnit = new Vector3f(0, 0, 1);

				switch (orientation)
				{
					// For display, crop indices are taken in radiological orientation. When the
					// stored axis runs the other way, the range is mirrored; for example, columns
					// 10..49 of a 256-wide image become 206..245.
					case AXIAL:
						if (rowDirection.dot(xUnit) < 0) // apply x-flop
						{
							int max = cropIndices[nDim - 1][1];
							cropIndices[nDim - 1][1] = this.getNCols() - 1 - cropIndices[nDim - 1][0];
							cropIndices[nDim - 1][0] = this.getNCols() - 1 - max;
						}
						if (columnDirection.dot(yUnit) < 0) // apply y-flop
						{
							int max = cropIndices[nDim - 2][1];
							cropIndices[nDim - 2][1] = this.getNRows() - 1 - cropIndices[nDim - 2][0];
							cropIndices[nDim - 2][0] = this.getNRows() - 1 - max;
						}
						break;
					case CORONAL:
						if (rowDirection.dot(xUnit) < 0) // apply x-flop
						{
							int max = cropIndices[nDim - 1][1];
							cropIndices[nDim - 1][1] = this.getNCols() - 1 - cropIndices[nDim - 1][0];
							cropIndices[nDim - 1][0] = this.getNCols() - 1 - max;
						}
						if (columnDirection.dot(zUnit) > 0) // apply y-flip
						{
							int max = cropIndices[nDim - 2][1];
							cropIndices[nDim - 2][1] = this.getNRows() - 1 - cropIndices[nDim - 2][0];
							cropIndices[nDim - 2][0] = this.getNRows() - 1 - max;
						}
						break;
					case SAGITTAL:
						if (rowDirection.dot(yUnit) < 0) // apply x-flop
						{
							int max = cropIndices[nDim - 1][1];
							cropIndices[nDim - 1][1] = this.getNCols() - 1 - cropIndices[nDim - 1][0];
							cropIndices[nDim - 1][0] = this.getNCols() - 1 - max;
						}
						if (columnDirection.dot(zUnit) > 0) // apply y-flip
						{
							int max = cropIndices[nDim - 2][1];
							cropIndices[nDim - 2][1] = this.getNRows() - 1 - cropIndices[nDim - 2][0];
							cropIndices[nDim - 2][0] = this.getNRows() - 1 - max;
						}
						break;
					default:
						break;
				}
			}
		}
		catch (MultiSliceImageException e)
		{
			// ignore
		}


		// now crop the pixels, one index of dimension 0 at a time
		int[] outputLowIndices = new int[nDim];
		int[] lowIndices = new int[nDim];
		int[] outputHighIndices = new int[nDim];
		int[] highIndices = new int[nDim];
		// Dimension 0 is processed one index at a time, so only one hyperplane of the source is in
		// memory at once. The other dimensions keep the fixed crop range.
		for (int i = 1; i < nDim; i++) // dimension 0 is stepped through below
		{
			lowIndices[i] = cropIndices[i][0];
			highIndices[i] = cropIndices[i][1];
			outputLowIndices[i] = 0;
			outputHighIndices[i] = cropIndices[i][1] - cropIndices[i][0];
		}
		Twiddler twiddler = null;
		if (verbose)
		{
			System.out.print("Cropping: ");
			twiddler = new Twiddler();
		}
		if (worker != null)
			worker.setAction("Cropping image", 0, cropIndices[0][1] - cropIndices[0][0] + 1); // to indicate progress
		int outputZ = 0;
		Object pix = null;
		Object outputPix = null;
		PixelDataType pixType = this.getPixelDataType();
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		double[] minmax = null;
		try
		{
			for (int z = cropIndices[0][0]; z <= cropIndices[0][1]; z++, outputZ++)
			{
				lowIndices[0] = z;
				highIndices[0] = z;
				outputLowIndices[0] = outputZ;
				outputHighIndices[0] = outputZ;
				if (twiddler != null)
					twiddler.twiddle();
				pix = this.getPix(lowIndices, highIndices);
				// The min and max are gathered from the magnitudes of the copied pixels and
				// rounded outward (floor for min, ceil for max), so the output range covers every
				// stored value.
				minmax = Histogram.getMinMax(pix, pixType, ComplexMode.MAGNITUDE);
				if (minmax[0] < min)
					min = (int) Math.floor(minmax[0]);
				if (minmax[1] > max)
					max = (int) Math.ceil(minmax[1]);
				outputMSI.putPix(pix, outputLowIndices, outputHighIndices);

				if (worker != null)
					worker.checkCancelled(Integer.valueOf(z - cropIndices[0][0]));
			}
		}
		finally
		{
			if (twiddler != null)
				twiddler.done();
		}

		// pixels have all been stored in the new MSI. Now update the min/max values:
		try
		{
			// A failure to store min/max is ignored, so the cropped image is still returned.
			outputMSI.setMinMax(min, max);
		}
		catch (MultiSliceImageException e)
		{
			// ignore
		}

		return outputMSI;
	}

	/**
	 * Pad this image up to the supplied size, creating a new in-memory MultiSliceImage of the same class,
	 * with this image centred in the new image.
	 *
	 * @param padDims the number of samples in each dimension of the new image.
	 *                If a new size is smaller than the old, the <b>old size is used instead</b>.
	 * @param worker  a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose set to true if progress messages are to be printed to <code>System.out</code>.
	 * @return the new, padded, MultiSliceImage.
	 * @throws InvalidImageException if this MultiSliceImage cannot be padded.
	 * @throws com.velsavia.util.CancelledException
	 *                               if the worker was cancelled.
	 */
	public MultiSliceImage pad(int[] padDims,
	                           MonitorWorker worker,
	                           boolean verbose)
					throws InvalidImageException, CancelledException
	{
		int nDim = this.getNDim();
		int[] dims = this.getDims();
		int[] padSizes = new int[nDim];
		if (padDims.length != nDim)
			throw new InvalidImageException("the supplied number of pad samples (" + padDims.length + ") is incorrect" +
							" for padding a " + nDim + "-dimensional image");

		MultiSliceImage outputMSI = null;

		int[] newDims = null;
		// A requested size smaller than the current size is raised to the current size, so padding
		// never crops.
		for (int i = 0; i < nDim; i++)
			if (padDims[i] < dims[i])
				padSizes[i] = dims[i];
			else
				padSizes[i] = padDims[i];

		if (this instanceof UNCImage)
			try
			{
				outputMSI = new UNCImage(UNCPixFormat.getFormat(this.getPixelDataType()),
								nDim,
								padSizes);
			}
			catch (UNCException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
		else if (this instanceof Analyze75Image)
		{
			try
			{
				Analyze75Header newHeader = (Analyze75Header) ((Analyze75Image) this).getHeader().clone();

				// Analyze headers hold dimensions as 16-bit shorts, so larger sizes would wrap
				// when cast. They are rejected first.
				if (padSizes[nDim - 1] > Short.MAX_VALUE)
					throw new MultiSliceImageException("can't pad Analyze image to " + padSizes[nDim - 1] +
									" columns; max. is " + Short.MAX_VALUE);
				newHeader.setNCols((short) padSizes[nDim - 1]);
				if (nDim > 1)
				{
					if (padSizes[nDim - 2] > Short.MAX_VALUE)
						throw new MultiSliceImageException("can't pad Analyze image to " + padSizes[nDim - 2] +
										" rows; max. is " + Short.MAX_VALUE);
					newHeader.setNRows((short) padSizes[nDim - 2]);
				}
				if (nDim > 2)
				{
					if (padSizes[nDim - 3] > Short.MAX_VALUE)
						throw new MultiSliceImageException("can't pad Analyze image to " + padSizes[nDim - 3] +
										" slices; max. is " + Short.MAX_VALUE);
					newHeader.setNSlices((short) padSizes[nDim - 3]);
				}
				if (nDim > 3)
				{
					if (padSizes[nDim - 4] > Short.MAX_VALUE)
						throw new MultiSliceImageException("can't pad Analyze image to " + padSizes[nDim - 4] +
										" frames; max. is " + Short.MAX_VALUE);

					newHeader.setNFrames((short) padSizes[nDim - 4]);
				}
				// This check comes after the header setters, so a 5D or larger image is only
				// rejected at this point.
				if (nDim > 4)
					throw new MultiSliceImageException("can't pad Analyze images of dimensionality greater than 4");
				outputMSI = new Analyze75Image(newHeader);
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
			catch (CloneNotSupportedException e)
			{
				throw new InternalError(e.getMessage());
			}
		}
		else if (this instanceof NIFTIImage)
		{
			try
			{
				NIFTIHeader newHeader = (NIFTIHeader) ((NIFTIImage) this).getHeader().clone();
				Short[] newDimsShort = new Short[nDim];
				for (int i = 0; i < nDim; i++)
				{
					if (padSizes[i] > Short.MAX_VALUE)
						throw new MultiSliceImageException("can't pad NIFTI image to " + padSizes[i] +
										" samples; max. is " + Short.MAX_VALUE);
					// NIFTI dimensions are given in reverse order to this class's dims, with
					// columns first.
					newDimsShort[nDim - i - 1] = (short) padSizes[i];
				}
				newHeader.setDims(newDimsShort);
				outputMSI = new NIFTIImage(newHeader);
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
			catch (CloneNotSupportedException e)
			{
				throw new InternalError(e.getMessage());
			}
		}
		else
			throw new MultiSliceImageException("can't pad images of class " + this.getClass().toString());

		// copy across information
		if (this instanceof InfoStorer)
		{
			// copy across properties
			((InfoStorer) outputMSI).setInfoList(((InfoStorer) this).getInfoList());

			// copy across per-sample information
			for (int dim = 0; dim < nDim; dim++)
			{
				// startPos is the offset of the old data inside the padded dimension. Integer
				// division puts any odd extra sample after the data; for example, 10 samples
				// padded to 15 start at index 2.
				int startPos = (padSizes[dim] - dims[dim]) / 2;
				for (int sample = 0; sample < dims[dim]; sample++)
				{
					((InfoStorer) outputMSI).setInfoList(((InfoStorer) this).getInfoList(dim, sample),
									dim,
									sample + startPos);
				}
			}
		}

		// calculate what the pad offsets are in patient coordinates:
		if (nDim > 1)
		{
			float pixelXSize = 0.0f;
			float pixelYSize = 0.0f;
			float pixelZSize = 0.0f;
			try
			{
				pixelXSize = this.getPixelXSize();
				pixelYSize = this.getPixelYSize();
				if (nDim > 2)
					pixelZSize = this.getPixelZSize();
			}
			catch (ParameterNotSetException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}

			float[] origin = null;
			float[][] orientation = null;

			// shift the origin by the pad offset
			float[][] imageOrientation = this.getImageOrientationPatient();
			if (imageOrientation != null)
			{
				// The origin moves back by half the added width along each in-plane direction, so
				// that the old data stays centred in patient space.
				float padOffsetX = -imageOrientation[0][0] * pixelXSize * ((padSizes[nDim - 1] - dims[nDim - 1]) / (float) 2.0);
				float padOffsetY = -imageOrientation[0][1] * pixelXSize * ((padSizes[nDim - 1] - dims[nDim - 1]) / (float) 2.0);
				float padOffsetZ = -imageOrientation[0][2] * pixelXSize * ((padSizes[nDim - 1] - dims[nDim - 1]) / (float) 2.0);
				padOffsetX -= imageOrientation[1][0] * pixelYSize * ((padSizes[nDim - 2] - dims[nDim - 2]) / (float) 2.0);
				padOffsetY -= imageOrientation[1][1] * pixelYSize * ((padSizes[nDim - 2] - dims[nDim - 2]) / (float) 2.0);
				padOffsetZ -= imageOrientation[1][2] * pixelYSize * ((padSizes[nDim - 2] - dims[nDim - 2]) / (float) 2.0);
				if (nDim > 2)
				{
					padOffsetX -= imageOrientation[2][0] * pixelZSize * ((padSizes[nDim - 3] - dims[nDim - 3]) / (float) 2.0);
					padOffsetY -= imageOrientation[2][1] * pixelZSize * ((padSizes[nDim - 3] - dims[nDim - 3]) / (float) 2.0);
					padOffsetZ -= imageOrientation[2][2] * pixelZSize * ((padSizes[nDim - 3] - dims[nDim - 3]) / (float) 2.0);
				}
				origin = this.getImagePositionPatient(); // null if not recorded
				if (origin != null)
				{
					origin[0] += padOffsetX;
					origin[1] += padOffsetY;
					origin[2] += padOffsetZ;

					try
					{
						outputMSI.setImagePositionPatient(origin);
					}
					catch (MultiSliceImageException e)
					{
						// ignore
					}
				}
			}

			// update any slice-specific positions too:
			if (nDim > 2)
			{
				int startPos = (padSizes[nDim - 3] - dims[nDim - 3]) / 2;
				for (int slice = 0; slice < dims[nDim - 3]; slice++)
				{
					imageOrientation = this.getImageOrientationPatient(slice);
					if (imageOrientation == null)
						continue;
					float padOffsetX = -imageOrientation[0][0] * pixelXSize * ((padSizes[nDim - 1] - dims[nDim - 1]) / (float) 2.0);
					float padOffsetY = -imageOrientation[0][1] * pixelXSize * ((padSizes[nDim - 1] - dims[nDim - 1]) / (float) 2.0);
					float padOffsetZ = -imageOrientation[0][2] * pixelXSize * ((padSizes[nDim - 1] - dims[nDim - 1]) / (float) 2.0);
					padOffsetX -= imageOrientation[1][0] * pixelYSize * ((padSizes[nDim - 2] - dims[nDim - 2]) / (float) 2.0);
					padOffsetY -= imageOrientation[1][1] * pixelYSize * ((padSizes[nDim - 2] - dims[nDim - 2]) / (float) 2.0);
					padOffsetZ -= imageOrientation[1][2] * pixelYSize * ((padSizes[nDim - 2] - dims[nDim - 2]) / (float) 2.0);
					origin = this.getImagePositionPatient(slice); // null if not recorded
					if (origin != null)
					{
						origin[0] += padOffsetX;
						origin[1] += padOffsetY;
						origin[2] += padOffsetZ;

						try
						{
							outputMSI.setImagePositionPatient(origin, slice + startPos);
						}
						catch (MultiSliceImageException e)
						{
							// ignore
						}
					}
				}
			}
		}

		// now pad the pixels, one index of dimension 0 at a time
		int[] outputLowIndices = new int[nDim];
		int[] lowIndices = new int[nDim];
		int[] outputHighIndices = new int[nDim];
		int[] highIndices = new int[nDim];
		for (int i = 1; i < nDim; i++) // dimension 0 is stepped through below
		{
			lowIndices[i] = 0;
			highIndices[i] = dims[i] - 1;
			// The output block starts at half the padding, rounded down, matching startPos above.
			outputLowIndices[i] = (int) ((padSizes[i] - dims[i]) / (float) 2.0);
			outputHighIndices[i] = outputLowIndices[i] + dims[i] - 1;
		}

		Twiddler twiddler = null;
		if (verbose)
		{
			System.out.print("Padding: ");
			twiddler = new Twiddler();
		}
		if (worker != null)
			worker.setAction("Padding image", 0, dims[0]); // to indicate progress
		// Dimension 0 is stepped through one index at a time. Only one hyperplane of pixels is
		// held in memory at once, and the output index starts at the padding offset.
		int outputZ = (int) ((padSizes[0] - dims[0]) / (float) 2.0); // first index of dimension 0 in the output image
		int z;
		Object pix = null;
		Object outputPix = null;
		PixelDataType pixType = this.getPixelDataType();
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		double[] minmax = null;
		try
		{
			for (z = 0; z < dims[0]; z++, outputZ++)
			{
				lowIndices[0] = z;
				highIndices[0] = z;
				outputLowIndices[0] = outputZ;
				outputHighIndices[0] = outputZ;
				if (twiddler != null)
					twiddler.twiddle();
				pix = this.getPix(lowIndices, highIndices);
				minmax = Histogram.getMinMax(pix, pixType, ComplexMode.MAGNITUDE);
				if (minmax[0] < min)
					min = (int) Math.floor(minmax[0]);
				if (minmax[1] > max)
					max = (int) Math.ceil(minmax[1]);
				outputMSI.putPix(pix, outputLowIndices, outputHighIndices);

				if (worker != null)
					worker.checkCancelled(Integer.valueOf(z));
			}
		}
		finally
		{
			if (twiddler != null)
				twiddler.done();
		}

		// pixels have all been stored in the new MSI. Now update the min/max values:
		try
		{
			outputMSI.setMinMax(min, max);
		}
		catch (MultiSliceImageException e)
		{
			// ignore
		}

		return outputMSI;
	}

	/**
	 * Reorient this image to an axial, coronal or sagittal orientation, creating a new
	 * in-memory MultiSliceImage of the same class.
	 * If the new orientation equals the source orientation, a clone of this image is returned.
	 * The new image's orientation is set in radiological convention, and its position is set so
	 * that the centres of the source and new images coincide.
	 *
	 * @param newOrientation    one of AXIAL, CORONAL or SAGITTAL.
	 * @param sourceOrientation the existing orientation of this MultiSliceImage, or null if it is to be
	 *                          worked out from the image orientation.
	 * @param flipSlices        true if the slices are to be taken in reverse order.
	 * @param worker            a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose           set to true if progress messages are to be printed to <code>System.out</code>.
	 * @return the new, reoriented, image.
	 * @throws InvalidImageException     if this MultiSliceImage is less than 3-dimensional,
	 *                                   or the orientations are invalid.
	 * @throws CancelledException        if the worker was cancelled.
	 */
	public MultiSliceImage reorient(MostLikePlane newOrientation,
	                                MostLikePlane sourceOrientation,
	                                boolean flipSlices,
	                                MonitorWorker worker,
	                                boolean verbose)
					throws InvalidImageException, CancelledException
	{
		// check parameters
		if (newOrientation != MostLikePlane.AXIAL && newOrientation != MostLikePlane.CORONAL && newOrientation != MostLikePlane.SAGITTAL)
			throw new MultiSliceImageException("can't reorient to " + newOrientation + " plane");
		if (sourceOrientation == null)
		{
			sourceOrientation = this.getMostLikePlane();
			if (sourceOrientation == MostLikePlane.UNKNOWN)
				throw new MultiSliceImageException("can't determine orientation of image");
		}
		// When the source and target planes are the same, a clone is returned without checking
		// dimensionality or changing the orientation.
		if (newOrientation == sourceOrientation) // nothing to do
			try
			{
				return (MultiSliceImage) this.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}

		int nDim = this.getNDim();
		int[] dims = this.getDims();
		if (nDim < 3)
			throw new MultiSliceImageException("can't reorient a " + nDim + "-dimensional image");

		int[] newDims = new int[nDim];
		for (int i = 0; i < nDim; i++)
			newDims[i] = dims[i];
		int nCols = this.getNCols();
		int nRows = this.getNRows();
		int nSlices = this.getNSlices();
		// nBlocks is the number of 3D volumes in the image, such as time frames; for example, 120
		// total slices of 30 per volume gives 4 blocks.
		int nBlocks = this.getTotalNSlices() / nSlices;
		// Pixel sizes that cannot be read default to 1.0 mm. This keeps the geometry computable,
		// at the cost of possibly wrong physical positions.
		float pixelXSize = 1.0f;
		float pixelYSize = 1.0f;
		float pixelZSize = 1.0f;
		try
		{
			pixelXSize = this.getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
			if (verbose)
				System.out.println("Reorient: WARNING: cannot determine pixel width; assuming 1.0 mm");
		}
		try
		{
			pixelYSize = this.getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
			if (verbose)
				System.out.println("Reorient: WARNING: cannot determine pixel height; assuming 1.0 mm");
		}
		try
		{
			pixelZSize = this.getPixelZSize();
		}
		catch (ParameterNotSetException e)
		{
			if (verbose)
				System.out.println("Reorient: WARNING: cannot determine pixel depth; assuming 1.0 mm");
		}

		float newPixelXSize = pixelXSize;
		float newPixelYSize = pixelYSize;
		float newPixelZSize = pixelZSize;

		// set up the new dimensions and pixel sizes for each transformation
		switch (sourceOrientation)
		{
			case AXIAL:
				if (newOrientation == MostLikePlane.CORONAL)
				{
					newDims[nDim - 3] = dims[nDim - 2];
					newPixelZSize = pixelYSize;
					newDims[nDim - 2] = dims[nDim - 3];
					newPixelYSize = pixelZSize;
				}
				else if (newOrientation == MostLikePlane.SAGITTAL)
				{
					newDims[nDim - 3] = dims[nDim - 1];
					newPixelZSize = pixelXSize;
					newDims[nDim - 1] = dims[nDim - 2];
					newPixelXSize = pixelYSize;
					newDims[nDim - 2] = dims[nDim - 3];
					newPixelYSize = pixelZSize;
				}
				break;
			case CORONAL:
				if (newOrientation == MostLikePlane.AXIAL)
				{
					newDims[nDim - 3] = dims[nDim - 2];
					newPixelZSize = pixelYSize;
					newDims[nDim - 2] = dims[nDim - 3];
					newPixelYSize = pixelZSize;
				}
				else if (newOrientation == MostLikePlane.SAGITTAL)
				{
					newDims[nDim - 3] = dims[nDim - 1];
					newPixelZSize = pixelXSize;
					newDims[nDim - 1] = dims[nDim - 3];
					newPixelXSize = pixelZSize;
				}
				break;
			case SAGITTAL:
				if (newOrientation == MostLikePlane.AXIAL)
				{
					newDims[nDim - 2] = dims[nDim - 1];
					newPixelYSize = pixelXSize;
					newDims[nDim - 3] = dims[nDim - 2];
					newPixelZSize = pixelYSize;
					newDims[nDim - 1] = dims[nDim - 3];
					newPixelXSize = pixelZSize;
				}
				else if (newOrientation == MostLikePlane.CORONAL)
				{
					newDims[nDim - 3] = dims[nDim - 1];
					newPixelZSize = pixelXSize;
					newDims[nDim - 1] = dims[nDim - 3];
					newPixelXSize = pixelZSize;
				}
				break;
			default: // unsupported orientations
				throw new MultiSliceImageException("can't reorient images with orientation " + sourceOrientation);
		}

		// create new image of the right dimensions:
		MultiSliceImage newImg = null;
		if (this instanceof UNCImage)
			try
			{
				newImg = new UNCImage(UNCPixFormat.getFormat(this.getPixelDataType()),
								nDim,
								newDims);
			}
			catch (UNCException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
		else if (this instanceof Analyze75Image)
		{
			try
			{
				Analyze75Header newHeader = (Analyze75Header) ((ANZImage) this).getHeader().clone();
				newHeader.setNCols((short) newDims[nDim - 1]);
				newHeader.setNRows((short) newDims[nDim - 2]);
				newHeader.setNSlices((short) newDims[nDim - 3]);
				newImg = new Analyze75Image(newHeader);
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
			catch (CloneNotSupportedException e)
			{
				throw new InternalError(e.getMessage());
			}
		}
		else if (this instanceof NIFTIImage)
		{
			try
			{
				NIFTIHeader newHeader = (NIFTIHeader) ((ANZImage) this).getHeader().clone();
				newHeader.setNCols((short) newDims[nDim - 1]);
				newHeader.setNRows((short) newDims[nDim - 2]);
				newHeader.setNSlices((short) newDims[nDim - 3]);
				newImg = new NIFTIImage(newHeader);
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
			catch (CloneNotSupportedException e)
			{
				throw new InternalError(e.getMessage());
			}
		}
		else
			throw new MultiSliceImageException("can't reorientate images of class " + this.getClass().toString());

		// copy across information
		if (this instanceof InfoStorer)
			((InfoStorer) newImg).setInfoList(((InfoStorer) this).getInfoList());

		// set the pixel sizes in the new image:
		newImg.setPixelXSize(newPixelXSize);
		newImg.setPixelYSize(newPixelYSize);
		newImg.setPixelZSize(newPixelZSize);

		// default orientation vectors for the new orientation:
		float[][] newImageOrientation = null;
		newImageOrientation = new float[3][];
		switch (newOrientation)
		{
			case AXIAL:
				newImageOrientation[0] = new float[]{1.0f, 0.0f, 0.0f};
				newImageOrientation[1] = new float[]{0.0f, 1.0f, 0.0f};
				newImageOrientation[2] = new float[]{0.0f, 0.0f, 1.0f};
				break;
			case CORONAL:
				newImageOrientation[0] = new float[]{1.0f, 0.0f, 0.0f};
				newImageOrientation[1] = new float[]{0.0f, 0.0f, -1.0f};
				newImageOrientation[2] = new float[]{0.0f, 1.0f, 0.0f};
				break;
			case SAGITTAL:
				newImageOrientation[0] = new float[]{0.0f, 1.0f, 0.0f};
				newImageOrientation[1] = new float[]{0.0f, 0.0f, -1.0f};
				newImageOrientation[2] = new float[]{1.0f, 0.0f, 0.0f};
				break;
			default:
				throw new MultiSliceImageException("can't set orientation to  " + newOrientation);
		}

		// get the current image orientation:
		float[][] imageOrientation = this.getImageOrientationPatient();
		if (imageOrientation != null)
		{
			// permute the current orientation vectors:
			switch (sourceOrientation)
			{
				case AXIAL:
					if (newOrientation == MostLikePlane.SAGITTAL)
					{
						newImageOrientation[2][0] = imageOrientation[0][0];
						newImageOrientation[2][1] = imageOrientation[0][1];
						newImageOrientation[2][2] = imageOrientation[0][2];
						newImageOrientation[0][0] = imageOrientation[1][0];
						newImageOrientation[0][1] = imageOrientation[1][1];
						newImageOrientation[0][2] = imageOrientation[1][2];
						newImageOrientation[1][0] = -imageOrientation[2][0];
						newImageOrientation[1][1] = -imageOrientation[2][1];
						newImageOrientation[1][2] = -imageOrientation[2][2];
					}
					else if (newOrientation == MostLikePlane.CORONAL)
					{
						newImageOrientation[0][0] = imageOrientation[0][0];
						newImageOrientation[0][1] = imageOrientation[0][1];
						newImageOrientation[0][2] = imageOrientation[0][2];
						newImageOrientation[2][0] = imageOrientation[1][0];
						newImageOrientation[2][1] = imageOrientation[1][1];
						newImageOrientation[2][2] = imageOrientation[1][2];
						newImageOrientation[1][0] = -imageOrientation[2][0];
						newImageOrientation[1][1] = -imageOrientation[2][1];
						newImageOrientation[1][2] = -imageOrientation[2][2];
					}
					break;
				case CORONAL:
					if (newOrientation == MostLikePlane.AXIAL)
					{
						newImageOrientation[0][0] = imageOrientation[0][0];
						newImageOrientation[0][1] = imageOrientation[0][1];
						newImageOrientation[0][2] = imageOrientation[0][2];
						newImageOrientation[2][0] = imageOrientation[1][0];
						newImageOrientation[2][1] = imageOrientation[1][1];
						newImageOrientation[2][2] = imageOrientation[1][2];
						newImageOrientation[1][0] = imageOrientation[2][0];
						newImageOrientation[1][1] = imageOrientation[2][1];
						newImageOrientation[1][2] = imageOrientation[2][2];
					}
					else if (newOrientation == MostLikePlane.SAGITTAL)
					{
						newImageOrientation[2][0] = imageOrientation[0][0];
						newImageOrientation[2][1] = imageOrientation[0][1];
						newImageOrientation[2][2] = imageOrientation[0][2];
						newImageOrientation[1][0] = imageOrientation[1][0];
						newImageOrientation[1][1] = imageOrientation[1][1];
						newImageOrientation[1][2] = imageOrientation[1][2];
						newImageOrientation[0][0] = imageOrientation[2][0];
						newImageOrientation[0][1] = imageOrientation[2][1];
						newImageOrientation[0][2] = imageOrientation[2][2];
					}
					break;
				case SAGITTAL:
					if (newOrientation == MostLikePlane.AXIAL)
					{
						newImageOrientation[1][0] = imageOrientation[0][0];
						newImageOrientation[1][1] = imageOrientation[0][1];
						newImageOrientation[1][2] = imageOrientation[0][2];
						newImageOrientation[2][0] = imageOrientation[1][0];
						newImageOrientation[2][1] = imageOrientation[1][1];
						newImageOrientation[2][2] = imageOrientation[1][2];
						newImageOrientation[0][0] = imageOrientation[2][0];
						newImageOrientation[0][1] = imageOrientation[2][1];
						newImageOrientation[0][2] = imageOrientation[2][2];
					}
					else if (newOrientation == MostLikePlane.CORONAL)
					{
						newImageOrientation[2][0] = imageOrientation[0][0];
						newImageOrientation[2][1] = imageOrientation[0][1];
						newImageOrientation[2][2] = imageOrientation[0][2];
						newImageOrientation[1][0] = imageOrientation[1][0];
						newImageOrientation[1][1] = imageOrientation[1][1];
						newImageOrientation[1][2] = imageOrientation[1][2];
						newImageOrientation[0][0] = imageOrientation[2][0];
						newImageOrientation[0][1] = imageOrientation[2][1];
						newImageOrientation[0][2] = imageOrientation[2][2];
					}
					break;
				default: // unsupported orientations
					throw new MultiSliceImageException("can't reorient " + sourceOrientation + " orientation images");
			}
		}

		// make sure that the new orientation conforms to
		// radiological conventions
		Vector3f x = new Vector3f(newImageOrientation[0]);
		Vector3f y = new Vector3f(newImageOrientation[1]);
		Vector3f z = new Vector3f(newImageOrientation[2]);
		Vector3f xUnit = new Vector3f(1, 0, 0);
		Vector3f yUnit = new Vector3f(0, 1, 0);
		Vector3f zUnit = new Vector3f(0, 0, 1);
		switch (newOrientation)
		{
			case CORONAL:
				if (x.dot(xUnit) < 0) // apply x-flop
					x.scale(-1);
				if (y.dot(zUnit) > 0) // apply y-flip
					y.scale(-1);
				if (z.dot(yUnit) < 0)
					z.scale(-1);
				break;
			case SAGITTAL:
				if (x.dot(yUnit) < 0) // apply x-flop
					x.scale(-1);
				if (y.dot(zUnit) > 0) // apply y-flip
					y.scale(-1);
				if (z.dot(xUnit) < 0)
					z.scale(-1);
				break;
			case AXIAL:
				if (x.dot(xUnit) < 0) // apply x-flop
					x.scale(-1);
				if (y.dot(yUnit) < 0) // apply y-flop
					y.scale(-1);
				if (z.dot(zUnit) < 0)
					z.scale(-1);
				break;
		}

		newImageOrientation[0][0] = x.x;
		newImageOrientation[0][1] = x.y;
		newImageOrientation[0][2] = x.z;
		newImageOrientation[1][0] = y.x;
		newImageOrientation[1][1] = y.y;
		newImageOrientation[1][2] = y.z;
		newImageOrientation[2][0] = z.x;
		newImageOrientation[2][1] = z.y;
		newImageOrientation[2][2] = z.z;

		// calculate the new image position:

		// first, get the position of the first pixel in the current image
		float[] imagePosition = this.getImagePositionPatient();
		if (imagePosition == null)
		{
			// assume centre of source image is at the origin
			float[] p0 = new float[]{-pixelXSize * (nCols - 1) / (float) 2.0,
							-pixelYSize * (nRows - 1) / (float) 2.0,
							-pixelZSize * (nSlices - 1) / (float) 2.0};
			imagePosition = p0;
		}
		// The source centre is found from the first-pixel position. The new origin is then placed
		// so that the centre of the new volume falls on the same point; for example, a 256-column
		// row of 1 mm pixels puts the centre 127.5 mm along the row vector.
		Point3f p0 = new Point3f(imagePosition);
		// centre of the source image:
		// p = p0 + Ai * (nCols-1)/2 + Bj * (nRows-1)/2 + Ck * (nSlices-1)/2
		if (imageOrientation == null) // no orientation: assume the axes are aligned with the patient axes
			imageOrientation = new float[][]{{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}};
		Vector3f Ai = new Vector3f(imageOrientation[0]);
		Ai.scale(pixelXSize * (nCols - 1) / (float) 2.0);
		p0.add(Ai);
		Vector3f Bj = new Vector3f(imageOrientation[1]);
		Bj.scale(pixelYSize * (nRows - 1) / (float) 2.0);
		p0.add(Bj);
		Vector3f Ck = new Vector3f(imageOrientation[2]);
		Ck.scale(pixelZSize * (nSlices - 1) / (float) 2.0);
		p0.add(Ck);

		// calculate the origin of the new volume:
		// x0 = p - A * (xdim-1) / 2 - B * (ydim-1) / 2 - C * (zdim-1) / 2
		Vector3f A = new Vector3f(newImageOrientation[0]);
		A.scale(newPixelXSize * (newDims[nDim - 1] - 1) / 2.0f);
		p0.sub(A);
		Vector3f B = new Vector3f(newImageOrientation[1]);
		B.scale(newPixelYSize * (newDims[nDim - 2] - 1) / 2.0f);
		p0.sub(B);
		Vector3f C = new Vector3f(newImageOrientation[2]);
		C.scale(newPixelZSize * (newDims[nDim - 3] - 1) / 2.0f);
		p0.sub(C);

		// finally, set the image orientation and position:
		try
		{
			newImg.setImageOrientationPositionPatient(new Vector3f[]{new Vector3f(newImageOrientation[0]),
							new Vector3f(newImageOrientation[1]),
							new Vector3f(newImageOrientation[2])},
							p0);
		}
		catch (MultiSliceImageException e)
		{
			try
			{
				newImg.setImageOrientationPatient(newImageOrientation);
			}
			catch (MultiSliceImageException e2)
			{
				// ignore - can't set anything!
			}
		}

		// if the new image can't store the orientation, use the calculated vectors
		newImageOrientation = newImg.getImageOrientationPatient();
		if (newImageOrientation == null)
			newImageOrientation = new float[][]{{x.x, x.y, x.z},
							{y.x, y.y, y.z},
							{z.x, z.y, z.z}};

		Twiddler twiddler = null;
		if (verbose)
		{
			System.out.print("Reorienting: ");
			twiddler = new Twiddler();
		}

		if (worker != null)
			worker.setAction("Reorienting image", 0, nSlices * nBlocks - 1); // indicate progress
		Object pix = null;
		int[] lowIndices = new int[nDim];
		int[] highIndices = new int[nDim];
		for (int i = 0; i < nDim; i++)
		{
			lowIndices[i] = 0;
			// For the per-row block, the last three dimensions span their full new extent. Each
			// one is then narrowed to a single index in the loop below, while the leading (frame)
			// indices select one block at a time.
			if (i > nDim - 4) // the 3D part of the image
				highIndices[i] = newDims[i] - 1;
			else
				highIndices[i] = lowIndices[i];
		}
		PixelDataType pixType = this.getPixelDataType();
		Vector3f dx = new Vector3f(newImageOrientation[0]); // new row direction
		Vector3f dy = new Vector3f(newImageOrientation[1]); // new column direction
		Vector3f dz = new Vector3f(newImageOrientation[2]); // new slice direction

		try
		{
			Object rowPix = pixType.getPixels(null, nCols); // pixel data from each row in turn
			// work out whether each row must be flipped:
			boolean flipRows = false;
			// When the row direction of the source image maps onto a new axis that points the
			// wrong way for radiological display, each copied row is reversed before it is stored.
			switch (sourceOrientation)
			{
				case AXIAL:
					if (newOrientation == MostLikePlane.CORONAL)
					{
						if (dx.dot(xUnit) < 0) // apply x-flop
							flipRows = true;
					}
					else if (newOrientation == MostLikePlane.SAGITTAL)
						if (dz.dot(xUnit) < 0) // apply x-flop
							flipRows = true;
					break;
				case CORONAL:
					if (newOrientation == MostLikePlane.AXIAL)
					{
						if (dx.dot(xUnit) < 0) // apply x-flop
							flipRows = true;
					}
					else if (newOrientation == MostLikePlane.SAGITTAL)
						if (dz.dot(xUnit) < 0) // apply x-flop
							flipRows = true;
					break;
				case SAGITTAL:
					if (newOrientation == MostLikePlane.AXIAL)
					{
						if (dy.dot(yUnit) < 0) // apply y-flop
							flipRows = true;
					}
					else if (newOrientation == MostLikePlane.CORONAL)
						if (dz.dot(yUnit) < 0) // apply y-flop
							flipRows = true;
					break;
				default:
					break;
			}
			for (int block = 0; block < nBlocks; block++)
			{
				for (int slice = 0; slice < nSlices; slice++)
				{
					// Taking the slices in reverse order swaps which end of the volume becomes
					// index 0 on the new slice-derived axis.
					if (flipSlices)
						pix = this.getSlice(pix, block * nSlices + (nSlices - slice - 1));
					else
						pix = this.getSlice(pix, block * nSlices + slice);

					// set up the output index that the source slice maps to:
					switch (sourceOrientation)
					{
						case AXIAL:
							if (dy.dot(zUnit) > 0)
							{
								highIndices[nDim - 2] = slice;
								lowIndices[nDim - 2] = slice;
							}
							else
							{
								highIndices[nDim - 2] = (nSlices - slice - 1);
								lowIndices[nDim - 2] = (nSlices - slice - 1);
							}
							break;
						case CORONAL:
							if (newOrientation == MostLikePlane.AXIAL)
							{
								if (dy.dot(yUnit) > 0)
								{
									highIndices[nDim - 2] = slice;
									lowIndices[nDim - 2] = slice;
								}
								else
								{
									highIndices[nDim - 2] = (nSlices - slice - 1);
									lowIndices[nDim - 2] = (nSlices - slice - 1);
								}
							}
							else if (newOrientation == MostLikePlane.SAGITTAL)
							{
								if (dx.dot(yUnit) > 0)
								{
									highIndices[nDim - 1] = slice;
									lowIndices[nDim - 1] = slice;
								}
								else
								{
									highIndices[nDim - 1] = (nSlices - slice - 1);
									lowIndices[nDim - 1] = (nSlices - slice - 1);
								}
							}
							break;
						case SAGITTAL:
							if (dx.dot(xUnit) > 0)
							{
								highIndices[nDim - 1] = slice;
								lowIndices[nDim - 1] = slice;
							}
							else
							{
								highIndices[nDim - 1] = (nSlices - slice - 1);
								lowIndices[nDim - 1] = (nSlices - slice - 1);
							}
							break;
						default:
							assert false : "invalid new orientation: " + newOrientation;
					}

					for (int row = 0; row < nRows; row++)
					{
						// The slice is copied row by row into rowPix, a buffer reused for every
						// row. Each row is then placed as a single line in the new volume, on the
						// plane chosen for this row.
						pixType.copyPixels(pix, row * nCols, rowPix);
						if (sourceOrientation == MostLikePlane.AXIAL)
						{
							if (newOrientation == MostLikePlane.CORONAL)
							{
								if (dz.dot(yUnit) > 0)
								{
									highIndices[nDim - 3] = row;
									lowIndices[nDim - 3] = row;
								}
								else
								{
									highIndices[nDim - 3] = (nRows - row - 1);
									lowIndices[nDim - 3] = (nRows - row - 1);
								}
							}
							else if (newOrientation == MostLikePlane.SAGITTAL)
							{
								if (dx.dot(yUnit) > 0)
								{
									highIndices[nDim - 1] = row;
									lowIndices[nDim - 1] = row;
								}
								else
								{
									highIndices[nDim - 1] = (nRows - row - 1);
									lowIndices[nDim - 1] = (nRows - row - 1);
								}
							}
						}
						else if (sourceOrientation == MostLikePlane.CORONAL ||
										sourceOrientation == MostLikePlane.SAGITTAL)
						{
							if (newOrientation == MostLikePlane.AXIAL)
							{
								if (dz.dot(zUnit) > 0)
								{
									highIndices[nDim - 3] = (nRows - row - 1);
									lowIndices[nDim - 3] = (nRows - row - 1);
								}
								else
								{
									highIndices[nDim - 3] = row;
									lowIndices[nDim - 3] = row;
								}
							}
							else if (newOrientation == MostLikePlane.CORONAL ||
											newOrientation == MostLikePlane.SAGITTAL)
							{
								if (dy.dot(zUnit) > 0)
								{
									highIndices[nDim - 2] = (nRows - row - 1);
									lowIndices[nDim - 2] = (nRows - row - 1);
								}
								else
								{
									highIndices[nDim - 2] = row;
									lowIndices[nDim - 2] = row;
								}
							}
						}
						else // sourceOrientation unsupported
							throw new MultiSliceImageException("can't reorient " + sourceOrientation +
											" images");
						if (flipRows)
							pixType.flipY(rowPix, dims[nDim - 1]);
						newImg.putPix(rowPix,
										lowIndices,
										highIndices);
					}
					if (worker != null)
						worker.checkCancelled(Integer.valueOf(block * nSlices + slice));
					if (twiddler != null)
						twiddler.twiddle();
				}
				// update indices for the next block (when more than 3D)
				if (nDim > 3)
				{
					lowIndices[nDim - 4]++;
					highIndices[nDim - 4] = lowIndices[nDim - 4];
					// if an index is over dimension limit, reset to zero
					// and increment next index
					for (int i = (nDim - 4); i > 0; i--)
						if (lowIndices[i] >= dims[i])
						{
							lowIndices[i] = 0;
							highIndices[i] = 0;
							lowIndices[i - 1]++;
							highIndices[i - 1] = lowIndices[i - 1];
						}
				}
			}
		}
		finally
		{
			if (twiddler != null)
				twiddler.done();
		}

		return newImg;
	}

	/**
	 * Automatically resample a MultiSliceImage to have fewer than a given number of samples.
	 * If the current image has fewer samples than the maximum,
	 * then this image is returned.
	 * Otherwise the pixel sizes are used to define a new, more nearly isotropic, pixel size.
	 * A pixel size that can't be determined is taken as 1.0.
	 *
	 * @param maxPixelScans   the maximum number of samples that the returned image should have.
	 * @param subSampleType   the type of sub-sampling to use.
	 * @param resampleAllDims true if the slice dimension is to be resampled too.
	 * @param verbose         set to true if messages are to be printed to <code>System.out</code>.
	 * @return this image, or a resampled image.
	 * @throws InvalidImageException     if this MultiSliceImage is larger than 4D, or can't be resampled.
	 * @throws com.velsavia.util.CancelledException
	 *                                   if the resampling is cancelled.
	 */
	public MultiSliceImage autoResample(int maxPixelScans,
	                                    SubSampleType subSampleType,
	                                    boolean resampleAllDims,
	                                    boolean verbose)
					throws InvalidImageException, CancelledException
	{
		// check if resampling needed
		int nDim = this.getNDim();
		if (nDim > 4)
			throw new InvalidImageException("cannot auto-resample a " + nDim + "-dimensional image");
		int[] dims = this.getDims();
		int[] newDims = new int[nDim];
		for (int i = 0; i < nDim; i++)
			newDims[i] = dims[i];

		// Images already under the limit are returned as they are, not copied, so the caller may
		// receive this same object.
		if (MultiSliceImage.getNPixels(nDim, newDims) < maxPixelScans)
			return this; // no sub-sampling necessary

		// use best-guess pixel dimensions:
		float pixelXSize = 1.0f;
		try
		{
			pixelXSize = this.getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
		}
		float pixelYSize = 1.0f;
		try
		{
			pixelYSize = this.getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
		}
		float pixelZSize = 1.0f;
		try
		{
			pixelZSize = this.getPixelZSize();
		}
		catch (ParameterNotSetException e)
		{
		}

		// number of 3D blocks in the image:
		int nPixels = 1;
		for (int i = 0; i < nDim - 3; i++)
			nPixels *= newDims[i];
		// maxSlicePixels is the sample budget for one 3D block. The overall budget is divided by
		// the number of blocks given by the leading (time and higher) dimensions; for example
		// 1,000,000 samples over 10 frames leaves 100,000 per block.
		int maxSlicePixels = maxPixelScans / nPixels;

		// define total image size:
		float imgSize = pixelXSize * newDims[nDim - 1];
		if (nDim > 1)
		{
			imgSize *= pixelYSize * newDims[nDim - 2];
			if (nDim > 2 && resampleAllDims)
				imgSize *= pixelZSize * newDims[nDim - 3];
		}

		int nSlices = 1;
		if (nDim > 2)
			nSlices = dims[nDim - 3];
		float newPixelSize;
		if (nDim > 2 && resampleAllDims)
			newPixelSize = (float) Math.pow(imgSize / maxSlicePixels, (float) 1.0 / (float) 3.0); // equal pixel size in 3D
		else
			newPixelSize = (float) Math.pow(imgSize / (maxSlicePixels / nSlices), (float) 1.0 / (float) 2.0); // equal pixel size in 2D
		// Only dimensions whose pixels are already finer than the target are reduced; coarser
		// dimensions keep their sample count. The Y and Z reductions are only reached when the X
		// pixel is finer than the target.
		if (pixelXSize < newPixelSize)
		{
			newDims[nDim - 1] = (int) Math.floor(newDims[nDim - 1] * pixelXSize / newPixelSize);
			if (nDim > 1)
			{
				if (pixelYSize < newPixelSize)
					newDims[nDim - 2] = (int) Math.floor(newDims[nDim - 2] * pixelYSize / newPixelSize);
				if (nDim > 2 && resampleAllDims)
				{
					if (pixelZSize < newPixelSize)
						newDims[nDim - 3] = (int) Math.floor(newDims[nDim - 3] * pixelZSize / newPixelSize);
				}
			}
		}

		// resample it...
		return this.reSample(newDims, // new dimensions
						InterpolationType.LINEAR, // interpolation
						subSampleType, // sub-sample type
						null, // worker
						verbose);
	}

	/**
	 * Resample a MultiSliceImage to have the given number of samples per dimension.
	 * Only the last 4 dimensions are resampled.
	 *
	 * @param newDims           the desired number of samples along each dimension. Each of the last
	 *                          4 must be greater than zero.
	 * @param interpolationType the type of interpolation to be used when calculating pixel values.
	 * @param subSampleType     the type of sub-sampling to use.
	 * @param worker            a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose           set to true if messages are to be printed to <code>System.out</code>.
	 * @return a new resampled image.
	 * @throws InvalidImageException if the specified new dimensions are invalid.
	 */
	public MultiSliceImage reSample(int[] newDims,
	                                InterpolationType interpolationType,
	                                SubSampleType subSampleType,
	                                MonitorWorker worker,
	                                boolean verbose)
					throws InvalidImageException, CancelledException
	{
		int nDim = this.getNDim();
		int[] dims = this.getDims();
		if (newDims.length != nDim)
			throw new MultiSliceImageException("the supplied number of dimensions (" + newDims.length + ")" +
							" is incorrect for resampling a " + nDim + "-dimensional image");

		// calculate the resampling factor along each dimension
		double[] newPixelDims = new double[nDim];
		for (int i = 0; i < nDim; i++)
			if (i < nDim - 4) // don't re-sample dimensions above the 4th
				newPixelDims[i] = 1.0;
			else
			{
				if (newDims[i] <= 0)
					throw new MultiSliceImageException("invalid number of samples (" + newDims[i] + ") for dimension " + i);
				// The factor is the old size divided by the new size; for example 256 samples
				// resampled to 128 gives a factor of 2.0, meaning the sample spacing doubles.
				newPixelDims[i] = (double) dims[i] / (double) newDims[i];
			}

		return this.resampleDimensions(newPixelDims,
						interpolationType,
						subSampleType,
						worker,
						verbose);
	}

	/**
	 * Resample a MultiSliceImage to have the given pixel sizes.
	 *
	 * @param newPixelDims      the desired pixel size along each dimension.
	 * @param interpolationType the type of interpolation to be used when calculating pixel values.
	 * @param subSampleType     the type of sub-sampling to use.
	 * @param worker            a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose           set to true if messages are to be printed to <code>System.out</code>.
	 * @return a new resampled image.
	 * @throws InvalidImageException if the specified new pixel sizes are invalid.
	 */
	public MultiSliceImage reSample(float[] newPixelDims,
	                                InterpolationType interpolationType,
	                                SubSampleType subSampleType,
	                                MonitorWorker worker,
	                                boolean verbose)
					throws InvalidImageException, CancelledException
	{
		// check pixel dimensions
		int nDim = this.getNDim();
		if (newPixelDims.length != nDim)
			throw new MultiSliceImageException("the supplied number of dimensions (" + newPixelDims.length + ")" +
							" is incorrect for resampling a " + nDim + "-dimensional image");
		// Only the last four entries are validated; the loop starts at nDim-4, and the i >= 0 test
		// skips negative indices when the image has fewer than four dimensions.
		for (int i = nDim - 4; i < this.getNDim(); i++)
			if (i >= 0 && newPixelDims[i] <= 0.0f)
				throw new MultiSliceImageException("invalid pixel size (" + newPixelDims[i] + ") for dimension " + i);

		// calculate the resampling factor along each dimension,
		// defaulting to no change:
		double[] newDims = new double[nDim];
		for (int i = 0; i < nDim; i++)
			newDims[i] = 1;

		if (nDim > 0)
		{
			try
			{
				float pixelXSize = this.getPixelXSize();
				if (pixelXSize > 0.0f)
					newDims[nDim - 1] = newPixelDims[nDim - 1] / pixelXSize;
			}
			catch (ParameterNotSetException e)
			{
			}
		}
		if (nDim > 1)
		{
			try
			{
				float pixelYSize = this.getPixelYSize();
				if (pixelYSize > 0.0f)
					newDims[nDim - 2] = newPixelDims[nDim - 2] / pixelYSize;
			}
			catch (ParameterNotSetException e)
			{
			}
			if (nDim > 2)
			{
				try
				{
					float pixelZSize = this.getPixelZSize();
					if (pixelZSize > 0.0f)
						newDims[nDim - 3] = newPixelDims[nDim - 3] / pixelZSize;
				}
				catch (ParameterNotSetException e)
				{
				}
				if (nDim > 3)
				{
					try
					{
						float timeBetweenFrames = this.getTimeBetweenFrames();
						if (timeBetweenFrames > 0.0f)
							newDims[nDim - 4] = newPixelDims[nDim - 4] / timeBetweenFrames;
					}
					catch (ParameterNotSetException e)
					{
					}
				}
			}
		}

		// now resample it...
		return this.resampleDimensions(newDims,
						interpolationType,
						subSampleType,
						worker,
						verbose);
	}

	/**
	 * Resample this MultiSliceImage by the supplied factor along each of the last 4 dimensions.
	 *
	 * @param newDims           the factor by which the sample spacing along each dimension is multiplied.
	 * @param interpolationType the type of interpolation to be used when calculating pixel values
	 * @param subSampleType     the type of sub-sampling to use
	 * @param worker            a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose           set to true if messages are to be printed to <code>System.out</code>.
	 * @return a new resampled image.
	 * @throws InvalidImageException if the image can't be resampled.
	 */
	private MultiSliceImage resampleDimensions(double[] newDims,
	                                           InterpolationType interpolationType,
	                                           SubSampleType subSampleType,
	                                           MonitorWorker worker,
	                                           boolean verbose)
					throws InvalidImageException, CancelledException
	{
		MultiSliceImage replacementMSI = this;
		int nDim = this.getNDim();

		try
		{   // re-sample along each dimension, starting with the last:
			float PrevPixelSize = (float) 1.0;
			// Dimensions are resampled from the last (columns) towards the first. Each pass works
			// on the output of the previous one, so later passes see the already-changed sizes.
			for (int i = nDim - 1; i >= 0; i--)
				if (i >= nDim - 4) // don't re-sample dimensions above the 4th
					if (newDims[i] != 1.0) // need to re-sample this one
					{
						if (verbose)
							System.out.print("Resampling dimension " + i + ": ");
						InterpolationType interpolationType2 = interpolationType;
						// With this interpolation mode, the in-plane dimensions (rows and columns)
						// use sinc and the slice and time dimensions use linear.
						if (interpolationType == InterpolationType.SINC_IN_PLANE_LINEAR_OTHERWISE)
						{
							if (nDim > 2 && i < (nDim - 2))
								interpolationType2 = InterpolationType.LINEAR;
							else
								interpolationType2 = InterpolationType.SINC;
						}
						replacementMSI = replacementMSI.resampleDimension(i,
										newDims[i],
										interpolationType2,
										subSampleType,
										worker,
										verbose);
					}

			// make sure we actually return something different to the original MultiSliceImage:
			if (this.equals(replacementMSI))
				try
				{
					replacementMSI = (MultiSliceImage) this.clone();
				}
				catch (CloneNotSupportedException e)
				{
					throw new MultiSliceImageException(e.getMessage());
				}

			// update the title
			String title = this.getTitle().trim();
			if (title.length() != 0)
				replacementMSI.setTitle(title + " (resampled)");
			else
				replacementMSI.setTitle("(resampled)");

			return replacementMSI;
		}
		catch (OutOfMemoryError e)
		{
			// Every intermediate image is held in memory, so running out of memory is reported as
			// an image error rather than ending the program.
			throw new MultiSliceImageException("not enough memory to resample");
		}
	}

	/**
	 * Resample this image along the specified dimension.
	 *
	 * @param dim               the dimension to resample along.
	 * @param newSize           the factor by which the sample spacing along the dimension is multiplied.
	 * @param interpolationType the type of interpolation to be used when calculating pixel values
	 * @param subSampleType     the type of sub-sampling to use
	 * @param worker            a MonitorWorker for progress and cancellation; may be null.
	 * @param verbose           set to true if progress is to be shown on <code>System.out</code>.
	 * @return a new resampled image.
	 * @throws MultiSliceImageException if the image can't be resampled.
	 */
	private MultiSliceImage resampleDimension(int dim,
	                                          double newSize,
	                                          InterpolationType interpolationType,
	                                          SubSampleType subSampleType,
	                                          MonitorWorker worker,
	                                          boolean verbose)
					throws MultiSliceImageException, CancelledException
	{
		MultiSliceImage newMSI = null; // the new (interpolated) image
		PixelDataType dataType;
		int nDim;
		try
		{
			dataType = this.getPixelDataType();
			nDim = this.getNDim();
		}
		catch (InvalidImageException e)
		{
			throw new MultiSliceImageException(e.getMessage());
		}
		int[] oldSize = this.getDims();
		int[] dims = this.getDims();

		// the new number of samples along the dimension:
		int[] newDims = this.getDims();
		// The new length is rounded up so that no source sample is dropped; for example 10 samples
		// with a spacing factor of 3.0 give ceil(10 / 3.0) = 4 new samples, and a factor of 0.5
		// gives 20.
		int newLength = (int) Math.ceil(oldSize[dim] / newSize); // round-up
		newDims[dim] = newLength;

		// get original position
		Point3f origin = null;
		float[] oldImagePosition = this.getImagePositionPatient();
		if (oldImagePosition != null)
		{
			origin = new Point3f(oldImagePosition);
		}
		float[][] imageOrientationPatient = this.getImageOrientationPatient();

		if (this instanceof UNCImage)
		{
			try
			{
				newMSI = new UNCImage(((UNCImage) this).getPixformat(),
								nDim,
								newDims);
			}
			catch (UNCException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
		}
		else if (this instanceof ANZImage)
		{
			ANZImage temp = (ANZImage) this;
			try
			{
				// check size against Analyze header limits:
				for (int i = 0; i < nDim; i++)
					if (newDims[i] > Short.MAX_VALUE)
						throw new MultiSliceImageException("an Analyze image cannot have " + newDims[i] + " samples (max=" + Short.MAX_VALUE + ")");
				if (temp instanceof Analyze75Image)
				{
					short nx = (short) newDims[nDim - 1];
					short ny = 1;
					short nz = 1;
					short nt = 1;
					if (nDim > 1)
						ny = (short) newDims[nDim - 2];
					if (nDim > 2)
						nz = (short) newDims[nDim - 3];
					if (nDim > 3)
						nt = (short) newDims[nDim - 4];
					newMSI = new Analyze75Image(nx,
									ny,
									nz,
									nt,
									temp.getDataType());
				}
				else if (temp instanceof NIFTIImage)
				{
					Short[] newDimsShort = new Short[nDim];
					for (int i = 0; i < nDim; i++)
						newDimsShort[nDim - i - 1] = (short) newDims[i];
					newMSI = new NIFTIImage(temp.getDataType(),
									newDimsShort);
				}
				else
					throw new MultiSliceImageException("can't resample a " + temp.getClass().getSimpleName() +
									" image: not implemented");
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage());
			}
		}

		// copy across information
		if (this instanceof InfoStorer)
		{
			// copy across the properties
			((InfoStorer) newMSI).setInfoList(((InfoStorer) this).getInfoList());

			// copy across per-sample information for dimensions whose size is unchanged
			for (int i = 0; i < nDim; i++)
				if (oldSize[i] == newDims[i])
					for (int j = 0; j < oldSize[i]; j++)
						((InfoStorer) newMSI).setInfoList(((InfoStorer) this).getInfoList(i, j), i, j);
		}

		// copy pixel dimensions, if this is possible
		try
		{
			// Pixel sizes are copied first. The dimension being resampled then has its size scaled
			// by the factor below, and any size that cannot be read or stored is left as it is.
			newMSI.setPixelXSize((float) (this.getPixelXSize()));
		}
		catch (MultiSliceImageException e)
		{
			// do nothing
		}
		catch (ParameterNotSetException e)
		{
			// do nothing
		}
		try
		{
			newMSI.setPixelYSize((float) (this.getPixelYSize()));
		}
		catch (MultiSliceImageException e)
		{
			// do nothing
		}
		catch (ParameterNotSetException e)
		{
			// do nothing
		}
		try
		{
			newMSI.setPixelZSize((float) (this.getPixelZSize()));
		}
		catch (MultiSliceImageException e)
		{
			// do nothing
		}
		catch (ParameterNotSetException e)
		{
			// do nothing
		}
		try
		{
			newMSI.setTimeBetweenFrames(this.getTimeBetweenFrames());
		}
		catch (MultiSliceImageException e)
		{
			// do nothing
		}
		catch (ParameterNotSetException e)
		{
			// do nothing
		}

		// now re-sample the pixels, one strip at a time along the dimension of interest

		int[] oldLow = new int[nDim]; // leading edge of block read in from old image
		int[] oldHigh = new int[nDim]; // trailing edge of block read in from old image
		int[] newHigh = new int[nDim]; // trailing edge of block written to new image
		Object newPix = null;
		Object oldPix = null;

		Twiddler twiddler = null;
		if (verbose)
		{
			twiddler = new Twiddler();
		}

		oldLow[dim] = 0;
		oldHigh[dim] = oldSize[dim] - 1;
		newHigh[dim] = newLength - 1;

		try
		{   // re-sample along rows:
			// Each branch walks every one-dimensional strip along the chosen dimension. The
			// indices of all other dimensions step like an odometer: the fastest index carries
			// into the next slower one when it passes its size.
			if (dim == nDim - 1)
			{
				int nstrips = 1; // number of strips to re-sample
				for (int i = 0; i < (nDim - 1); i++)
				{
					nstrips *= oldSize[i];
					newHigh[i] = 0;
					oldHigh[i] = 0;
					oldLow[i] = 0;
				}
				if (worker != null)
					worker.setAction("Resampling rows", 0, nstrips - 1); // indicate progress
				for (int row = 0; row < nstrips; row++)
				{
					// Cancellation and progress are checked only every 100 strips, to keep the
					// per-strip cost low.
					if (row % 100 == 0)
					{
						if (verbose)
							twiddler.twiddle();
						if (worker != null)
							worker.checkCancelled(Integer.valueOf(row));
					}
					// Each strip has low equal to high in every dimension except the one being
					// resampled, so getPix returns exactly oldSize[dim] samples.
					Object strip = this.getPix(oldPix, oldLow, oldHigh);
					Object resampled = dataType.resample(newSize,
									strip,
									newPix,
									interpolationType,
									subSampleType);
					// The same index array serves as the low corner in both images because only
					// the resampled dimension changes size. newHigh differs from oldHigh only in
					// that dimension.
					newMSI.putPix(resampled, oldLow, newHigh);
					oldLow[nDim - 2]++;
					oldHigh[nDim - 2]++;
					newHigh[nDim - 2]++;
					// Indices carry from the row (Y) index towards dimension 0. After each carry,
					// the high indices are made equal to the low ones again so that the next strip
					// is one sample thick.
					for (int i = (nDim - 2); i > 0; i--) // start at y
					{
						if (oldLow[i] >= oldSize[i])
						{
							oldLow[i] = 0;
							oldLow[i - 1]++;
							oldHigh[i - 1] = oldLow[i - 1];
							newHigh[i - 1] = oldLow[i - 1];
						}
						oldHigh[i] = oldLow[i];
						newHigh[i] = oldLow[i];
					}
					oldHigh[nDim - 2] = oldLow[nDim - 2];
				}

				// update x pixel size
				try
				{
					// The new X pixel size is the old size times the factor; for example, 0.5 mm
					// with factor 2.0 gives 1.0 mm.
					newMSI.setPixelXSize((float) (this.getPixelXSize() * newSize));
				}
				catch (MultiSliceImageException e)
				{
					// do nothing
				}
				catch (ParameterNotSetException e)
				{
					// do nothing
				}

				// update origin
				if (origin != null && imageOrientationPatient != null)
				{
					Vector3f delta = new Vector3f(imageOrientationPatient[0]);
					float pixelSize = 1.0f;
					try
					{
						pixelSize = this.getPixelXSize();
					}
					catch (ParameterNotSetException e)
					{
					}
					// Resampling keeps the first new sample centred on the span of old samples it
					// replaces, so the origin moves by half the change in pixel size along the row
					// direction; a 1.0 mm pixel with factor 2.0 shifts the origin by 0.5 mm along
					// the row vector.
					delta.scale((float) (pixelSize * (newSize - 1.0)) / 2.0f);
					origin.add(delta);
				}
			}
			// re-sample along columns:
			else if (dim == nDim - 2)
			{
				int nstrips = dims[nDim - 1]; // number of strips to re-sample
				newHigh[nDim - 1] = 0;
				oldHigh[nDim - 1] = 0;
				oldLow[nDim - 1] = 0;
				for (int i = 0; i < (nDim - 2); i++)
				{
					nstrips *= dims[i];
					newHigh[i] = 0;
					oldHigh[i] = 0;
					oldLow[i] = 0;
				}
				if (worker != null)
					worker.setAction("Resampling columns", 0, nstrips - 1); // indicate progress
				for (int row = 0; row < nstrips; row++)
				{
					if (row % 100 == 0)
					{
						if (verbose)
							twiddler.twiddle();
						if (worker != null)
							worker.checkCancelled(Integer.valueOf(row));
					}
					Object strip = this.getPix(oldPix, oldLow, oldHigh);
					Object resampled = this.getPixelDataType().resample(newSize,
									strip,
									newPix,
									interpolationType,
									subSampleType);
					newMSI.putPix(resampled, oldLow, newHigh);
					oldLow[nDim - 1]++;
					// Column strips advance along X first, then skip straight to the slice index,
					// because Y is the dimension being resampled and is read whole.
					if (oldLow[nDim - 1] >= dims[nDim - 1]) // start at x
					{
						oldLow[nDim - 1] = 0;
						if (nDim > 2)
						{
							oldLow[nDim - 3]++;
							newHigh[nDim - 3] = oldLow[nDim - 3];
							oldHigh[nDim - 3] = oldLow[nDim - 3];
						}
					}
					oldHigh[nDim - 1] = oldLow[nDim - 1];
					newHigh[nDim - 1] = oldLow[nDim - 1];
					for (int i = (nDim - 3); i > 0; i--)
					{
						if (oldLow[i] >= dims[i])
						{
							oldLow[i] = 0;
							oldLow[i - 1]++;
							newHigh[i - 1] = oldLow[i - 1];
							oldHigh[i - 1] = oldLow[i - 1];
						}
						newHigh[i] = oldLow[i];
						oldHigh[i] = oldLow[i];
					}
				}

				// update y pixel size
				try
				{
					newMSI.setPixelYSize((float) (this.getPixelYSize() * newSize));
				}
				catch (MultiSliceImageException e)
				{
					// do nothing
				}
				catch (ParameterNotSetException e)
				{
					// do nothing
				}

				// update origin
				if (origin != null && imageOrientationPatient != null)
				{
					Vector3f delta = new Vector3f(imageOrientationPatient[1]);
					float pixelSize = 1.0f;
					try
					{
						pixelSize = this.getPixelYSize();
					}
					catch (ParameterNotSetException e)
					{
					}
					// This is the same half-pixel origin shift as for rows, applied along the
					// column direction with the Y pixel size.
					delta.scale((float) (pixelSize * (newSize - 1.0)) / 2.0f);
					origin.add(delta);
				}
			}
			// re-sample along slices:
			else if (dim == nDim - 3)
			{
				int nstrips = dims[nDim - 1] * dims[nDim - 2]; // strips to re-sample
				newHigh[nDim - 1] = 0;
				oldHigh[nDim - 1] = 0;
				oldLow[nDim - 1] = 0;
				newHigh[nDim - 2] = 0;
				oldHigh[nDim - 2] = 0;
				oldLow[nDim - 2] = 0;
				for (int i = 0; i < (nDim - 3); i++)
				{
					nstrips *= dims[i];
					newHigh[i] = 0;
					oldHigh[i] = 0;
					oldLow[i] = 0;
				}
				if (worker != null)
					worker.setAction("Resampling 1-d samples", 0, nstrips - 1); // indicate progress
				for (int row = 0; row < nstrips; row++)
				{
					if (row % 100 == 0)
					{
						if (verbose)
							twiddler.twiddle();
						if (worker != null)
							worker.checkCancelled(Integer.valueOf(row));
					}
					Object strip = this.getPix(oldPix, oldLow, oldHigh);
					Object resampled = this.getPixelDataType().resample(newSize,
									strip,
									newPix,
									interpolationType,
									subSampleType);
					newMSI.putPix(resampled, oldLow, newHigh);
					oldLow[nDim - 1]++;
					if (oldLow[nDim - 1] >= dims[nDim - 1]) // start at x
					{
						oldLow[nDim - 1] = 0;
						oldLow[nDim - 2]++;
					}
					// For slice strips both X and Y are stepped, and the carry then goes to the
					// frame index, because the slice dimension is read whole.
					if (oldLow[nDim - 2] >= dims[nDim - 2]) // then y
					{
						oldLow[nDim - 2] = 0;
						if (nDim > 3)
						{
							oldLow[nDim - 4]++;
							newHigh[nDim - 4] = oldLow[nDim - 4];
							oldHigh[nDim - 4] = oldLow[nDim - 4];
						}
					}
					oldHigh[nDim - 1] = oldLow[nDim - 1];
					newHigh[nDim - 1] = oldLow[nDim - 1];
					oldHigh[nDim - 2] = oldLow[nDim - 2];
					newHigh[nDim - 2] = oldLow[nDim - 2];
					for (int i = (nDim - 4); i > 0; i--)
					{
						if (oldLow[i] >= dims[i])
						{
							oldLow[i] = 0;
							oldLow[i - 1]++;
							newHigh[i - 1] = oldLow[i - 1];
							oldHigh[i - 1] = oldLow[i - 1];
						}
						newHigh[i] = oldLow[i];
						oldHigh[i] = oldLow[i];
					}
				}

				// update slice pixel spacing
				try
				{
					newMSI.setPixelZSize((float) (this.getPixelZSize() * newSize));
				}
				catch (MultiSliceImageException e)
				{
					// do nothing
				}
				catch (ParameterNotSetException e)
				{
					// do nothing
				}

				// update origin
				if (origin != null && imageOrientationPatient != null)
				{
					Vector3f delta = new Vector3f(imageOrientationPatient[2]);
					float pixelSize = 1.0f;
					try
					{
						pixelSize = this.getPixelZSize();
					}
					catch (ParameterNotSetException e)
					{
					}
					// This is the same half-pixel origin shift, applied along the slice direction
					// with the Z pixel size. It relies on the orientation having a third (slice)
					// vector.
					delta.scale((float) (pixelSize * (newSize - 1.0)) / 2.0f);
					origin.add(delta);
				}
			}
			// re-sample along time:
			else if (dim == nDim - 4)
			{
				int nstrips = dims[nDim - 1] * dims[nDim - 2] * dims[nDim - 3]; // strips to re-sample
				newHigh[nDim - 1] = 0;
				oldHigh[nDim - 1] = 0;
				oldLow[nDim - 1] = 0;
				newHigh[nDim - 2] = 0;
				oldHigh[nDim - 2] = 0;
				oldLow[nDim - 2] = 0;
				newHigh[nDim - 3] = 0;
				oldHigh[nDim - 3] = 0;
				oldLow[nDim - 3] = 0;
				for (int i = 0; i < (nDim - 4); i++)
				{
					nstrips *= dims[i];
					newHigh[i] = 0;
					oldHigh[i] = 0;
					oldLow[i] = 0;
				}
				if (worker != null)
					worker.setAction("Resampling time series", 0, nstrips - 1); // indicate progress
				for (int row = 0; row < nstrips; row++)
				{
					if (row % 100 == 0)
					{
						if (verbose)
							twiddler.twiddle();
						if (worker != null)
							worker.checkCancelled(Integer.valueOf(row));
					}
					Object strip = this.getPix(oldPix, oldLow, oldHigh);
					Object resampled = this.getPixelDataType().resample(newSize,
									strip,
									newPix,
									interpolationType,
									subSampleType);
					newMSI.putPix(resampled, oldLow, newHigh);
					oldLow[nDim - 1]++;
					if (oldLow[nDim - 1] >= dims[nDim - 1]) // start at x
					{
						oldLow[nDim - 1] = 0;
						oldLow[nDim - 2]++;
					}
					if (oldLow[nDim - 2] >= dims[nDim - 2]) // then y
					{
						oldLow[nDim - 2] = 0;
						oldLow[nDim - 3]++;
					}
					// For time strips X, Y and slices are stepped in turn, and the carry goes to
					// dimension nDim-5, because frames are read whole.
					if (oldLow[nDim - 3] >= dims[nDim - 3]) // then slices
					{
						oldLow[nDim - 3] = 0;
						if (nDim > 4)
						{
							oldLow[nDim - 5]++;
							newHigh[nDim - 5] = oldLow[nDim - 5];
							oldHigh[nDim - 5] = oldLow[nDim - 5];
						}
					}
					oldHigh[nDim - 1] = oldLow[nDim - 1];
					newHigh[nDim - 1] = oldLow[nDim - 1];
					oldHigh[nDim - 2] = oldLow[nDim - 2];
					newHigh[nDim - 2] = oldLow[nDim - 2];
					oldHigh[nDim - 3] = oldLow[nDim - 3];
					newHigh[nDim - 3] = oldLow[nDim - 3];
					for (int i = (nDim - 5); i > 0; i--)
					{
						if (oldLow[i] >= dims[i])
						{
							oldLow[i] = 0;
							oldLow[i - 1]++;
							newHigh[i - 1] = oldLow[i - 1];
							oldHigh[i - 1] = oldLow[i - 1];
						}
						newHigh[i] = oldLow[i];
						oldHigh[i] = oldLow[i];
					}
				}

				// update time between frames
				try
				{
					newMSI.setTimeBetweenFrames((float) (this.getTimeBetweenFrames() * newSize));
				}
				catch (MultiSliceImageException e)
				{
					// do nothing
				}
				catch (ParameterNotSetException e)
				{
					// do nothing
				}
			}
			else
				throw new MultiSliceImageException("can't resample dimension " + dim + " of a " + nDim + "-dimensional image");

			// update image orientation
			float[][] o = this.getImageOrientationPatient();
			// The orientation is copied unchanged, because resampling changes spacing but not
			// direction.
			if (o != null)
				newMSI.setImageOrientationPatient(o);

			// update image origin
			if (origin != null)
				try
				{
					newMSI.setImagePositionPatient(new float[]{origin.x, origin.y, origin.z});
				}
				catch (MultiSliceImageException e)
				{
					// do nothing
				}
		}
		catch (InvalidImageException e)
		{
			// Read errors during resampling are re-thrown as MultiSliceImageException, with the
			// cause kept.
			throw new MultiSliceImageException(e.getMessage(), e);
		}
		finally
		{
			if (twiddler != null)
				twiddler.done();
		}

		return newMSI;
	}

	/**
	 * Export a MultiSliceImage to a file in some picture-file format, such as
	 * GIF, JPEG or PNG.
	 *
	 * @param format       the name of the format to export the image to.
	 * @param fileName     the name of the file to save to.
	 * @param colourMap    the colour mapping to use.
	 * @param minVal       the minimum value to scale to.
	 * @param maxVal       the maximum value to scale to.
	 * @param complexMode  how to map complex numbers to pixel values.
	 * @param slicesAcross the number of slices to put across the picture.
	 * @throws IOException           if the file name is invalid or the file could not be written.
	 * @throws InvalidImageException if the image can't be read.
	 */
	public void export(String format,
	                   String fileName,
	                   ColourMapping colourMap,
	                   double minVal,
	                   double maxVal,
	                   ComplexMode complexMode,
	                   int slicesAcross)
					throws java.io.IOException, InvalidImageException
	{
		// check file name:
		File fullFileName = new File(fileName);
		try
		{
			// Resolving the canonical path checks that the name is usable before the output stream
			// is opened.
			fullFileName.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new IOException("invalid " + format + " file name: " + e.getMessage());
		}

		// set up the image output:
		FileImageOutputStream imageOutStream = new FileImageOutputStream(fullFileName);

		// now export as normal:
		this.export(format,
						imageOutStream,
						colourMap,
						minVal,
						maxVal,
						complexMode,
						slicesAcross);
	}

	/**
	 * Export an image to some picture-file format, such as
	 * GIF, JPEG or PNG, in memory.
	 *
	 * @param format       the name of the format to convert the image to.
	 * @param colourMap    the colour mapping to use.
	 * @param minVal       the minimum value to scale to.
	 * @param maxVal       the maximum value to scale to.
	 * @param complexMode  how to map complex numbers to pixel values.
	 * @param slicesAcross the number of slices to put across the picture.
	 * @return an input stream holding the image in the requested output format.
	 * @throws java.io.IOException   if the picture could not be written.
	 * @throws InvalidImageException if the image can't be read.
	 */
	public InputStream export(String format,
	                          ColourMapping colourMap,
	                          double minVal,
	                          double maxVal,
	                          ComplexMode complexMode,
	                          int slicesAcross)
					throws java.io.IOException, InvalidImageException
	{
		ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream imageOutStream = new MemoryCacheImageOutputStream(byteArrayOutStream);
		this.export(format,
						imageOutStream,
						colourMap,
						minVal,
						maxVal,
						complexMode,
						slicesAcross);
		// The bytes are taken after the export has finished writing, so the returned stream holds
		// the whole picture.
		ByteArrayInputStream byteArrayInStream = new ByteArrayInputStream(byteArrayOutStream.toByteArray());

		return byteArrayInStream;
	}

	/**
	 * Export a MultiSliceImage to an image output stream in some picture-file format, such as
	 * GIF, JPEG or PNG. The picture is written on a separate, low-priority thread, which is waited for.
	 *
	 * @param format         the name of the format to export the image to.
	 * @param imageOutStream the stream to write to.
	 * @param colourMap      the colour mapping to use.
	 * @param minVal         the minimum value to scale to.
	 * @param maxVal         the maximum value to scale to.
	 * @param complexMode    how to map complex numbers to pixel values.
	 * @param nFrames        the number of slices to put across the picture.
	 * @throws java.io.IOException   if the writing thread is interrupted.
	 * @throws InvalidImageException if the image can't be read.
	 */
	public void export(String format,
	                   ImageOutputStream imageOutStream,
	                   ColourMapping colourMap,
	                   double minVal,
	                   double maxVal,
	                   ComplexMode complexMode,
	                   int nFrames)
					throws java.io.IOException, InvalidImageException
	{
		BufferedImage image = this.toBufferedImage(colourMap,
						minVal,
						maxVal,
						complexMode,
						nFrames);

		PictureWriterThread pictureWriterThread = new PictureWriterThread(format,
						image,
						imageOutStream);
		// The picture is written on a low-priority thread, and this method waits for it, so the
		// call still completes synchronously.
		pictureWriterThread.setPriority(Thread.MIN_PRIORITY);
		pictureWriterThread.start();
		try
		{
			pictureWriterThread.join();
		}
		catch (InterruptedException e)
		{
			throw new IOException("interrupted: " + e.getMessage());
		}
	}

	/**
	 * Get this image as a BufferedImage, with the slices laid out in a grid.
	 *
	 * @param colourMap   the colour mapping to use.
	 * @param minVal      the minimum value to scale to.
	 * @param maxVal      the maximum value to scale to.
	 * @param complexMode how to map complex numbers to pixel values.
	 * @param nFrames     the number of slices to put across the picture.
	 * @return the image as a BufferedImage.
	 * @throws IllegalArgumentException if the image can't be created.
	 * @throws InvalidImageException    if the image can't be read.
	 */
	public BufferedImage toBufferedImage(ColourMapping colourMap,
	                                     double minVal,
	                                     double maxVal,
	                                     ComplexMode complexMode,
	                                     int nFrames)
					throws IllegalArgumentException, InvalidImageException
	{
		int nCols = this.getNCols();
		int nRows = this.getNRows();
		int slices = this.getTotalNSlices();

		// These defaults are replaced at once by the grid layout computed from nFrames, which must
		// be positive.
		int nRowsAcross = slices;
		int nRowsDown = 1;

		// The grid has nFrames slices per row and enough rows to hold all slices; for example, 23
		// slices with 5 across give 5 rows, the last one partly filled.
		nRowsDown = (int) Math.ceil((float) slices / (float) nFrames);
		nRowsAcross = nFrames;

		float pixLength = 1.0f;
		float pixWidth = 1.0f;
		try
		{
			pixLength = this.getPixelYSize();
			// Pixel sizes are made positive, and zero becomes 1.0, so the aspect-ratio division
			// cannot be by zero or give a negative height.
			if (pixLength < 0)
				pixLength *= -1;
			if (pixLength == 0)
				pixLength = 1.0f;
		}
		catch (ParameterNotSetException e)
		{
		}
		try
		{
			pixWidth = this.getPixelXSize();
			if (pixWidth < 0)
				pixWidth *= -1;
			if (pixWidth == 0)
				pixWidth = 1.0f;
		}
		catch (ParameterNotSetException e)
		{
		}
		int slicePixelRows;
		int slicePixelCols = this.getNCols();
		// The slice width is halved until the total fits within MAX_DISPLAY_WIDTH. The loop
		// multiplies by the number of grid rows (nRowsDown), not the number of slices across.
		while (slicePixelCols * nRowsDown > MultiSliceImage.MAX_DISPLAY_WIDTH) // reduce overall image size
			slicePixelCols /= 2;

		// The slice height in the picture keeps the physical aspect ratio; for example, 256 × 256
		// pixels of 1 mm by 2 mm drawn 256 wide become 512 tall.
		slicePixelRows = Math.round(this.getNRows() * slicePixelCols * pixLength /
						this.getNCols() / pixWidth);

		int displayImageWidth = 0;
		int displayImageHeight = 0;

		displayImageWidth = slicePixelCols * nRowsAcross;
		displayImageHeight = slicePixelRows * nRowsDown;

		// create image
		BufferedImage displayImage = new BufferedImage(displayImageWidth,
						displayImageHeight,
						BufferedImage.TYPE_INT_RGB);

		// define slice holder
		PixelDataType dataType = this.getPixelDataType();
		BufferedImage bufImage = null;

		// create slice BufferedImage of the appropriate type, according to dataType:
		switch (dataType)
		{
			case RGB_INTERLACED:
			case RGB_BY_PLANE:
			case COLOURPACKED:
				bufImage = new BufferedImage(nCols,
								nRows,
								BufferedImage.TYPE_INT_RGB);
				break;
			default:
				// Non-colour data is drawn through an indexed image using the colour map's model,
				// so colourMap must not be null here even though the background code allows null.
				bufImage = new BufferedImage(nCols,
								nRows,
								BufferedImage.TYPE_BYTE_INDEXED,
								colourMap.cm);
				break;
		}

		Graphics displayIG = displayImage.createGraphics();

		// fill the image with the background colour:
		Color bkgndColour = Color.BLACK;
		if (colourMap != null)
			bkgndColour = colourMap.getColour((short) 0);
		displayIG.setColor(bkgndColour);
		displayIG.fillRect(0,
						0,
						displayImageWidth,
						displayImageHeight);
		int displayX = 0;
		int displayY = 0;
		// The colour look-ups take a window centre and width; the display range is minVal to maxVal.
		final double windowCentre = (minVal + maxVal) / 2.0;
		final double windowWidth = maxVal - minVal;

		// draw each slice
		for (int slice = 0; slice < slices; slice++)
		{
			// getSlice reorients each slice to radiological orientation before it is coloured.
			Object sliceData = this.getSlice(slice);

			// colour the slice, according to the data type:
			switch (dataType)
			{
				case RGB_INTERLACED:
					ColourMapping.colourLookupRGBInterlaced(nCols,
									nRows,
									(byte[]) sliceData,
									0,
									((DataBufferInt) bufImage.getRaster().getDataBuffer()).getData(),
									(short) (int) windowCentre, (short) (int) windowWidth,
									false,
									null,
									false,
									(byte) -1,
									false);
					break;
				case RGB_BY_PLANE:
					ColourMapping.colourLookupRGBByPlane(nCols,
									nRows,
									(byte[]) sliceData,
									0,
									((DataBufferInt) bufImage.getRaster().getDataBuffer()).getData(),
									(short) (int) windowCentre, (short) (int) windowWidth,
									false,
									null,
									false,
									(byte) -1,
									false);
					break;
				case COLOURPACKED:
					ColourMapping.colourLookupColourPacked(nCols,
									nRows,
									(byte[]) sliceData,
									0,
									((DataBufferInt) bufImage.getRaster().getDataBuffer()).getData(),
									(short) (int) windowCentre, (short) (int) windowWidth,
									false,
									null,
									false,
									(byte) -1,
									false);
					break;
				default:
					colourMap.colourLookup(nCols,
									nRows,
									sliceData,
									0,
									dataType,
									((DataBufferByte) bufImage.getRaster().getDataBuffer()).getData(),
									windowCentre, windowWidth,
									false,
									(boolean[]) null,
									false,
									complexMode);
					break;
			}

			displayIG.drawImage(bufImage,
							displayX,
							displayY,
							slicePixelCols,
							slicePixelRows,
							null);
			displayX += slicePixelCols;

			// increment the position for the next slice
			if (displayX >= nRowsAcross * slicePixelCols)
			{
				displayX = 0;
				displayY += slicePixelRows;
			}
		}

		return displayImage;
	}

	/**
	 * Clone a MultiSliceImage. The pixels of the clone are held in memory, and the clone
	 * has read/write access mode.
	 *
	 * @return a clone of this MultiSliceImage.
	 * @throws java.lang.CloneNotSupportedException if it is not possible to clone this MultiSliceImage for whatever reason.
	 */
	@Override
	public Object clone()
					throws java.lang.CloneNotSupportedException
	{
		MultiSliceImage image = (MultiSliceImage) super.clone();

		// The pixel array is cloned as well, so the clone does not share pixel storage with this
		// image through the field copied by super.clone().
		if (this.pixArray != null) // in-memory pixels
			image.pixArray = (PixArray) this.pixArray.clone();
		else if (this.randomAccessFile != null) // read the file into memory
		{
			try
			{
				// A file-backed image is read fully into memory for the clone. The clone then has
				// no file, so writes to it never reach the source file.
				image.randomAccessFile = null;
				image.pixArray = PixArray.getInstance(this.getPixelDataType(),
								this.randomAccessFile,
								this.getByteOrder(),
								this.getFileDataOffset(),
								this.getNDim(),
								this.getDims());
			}
			catch (InvalidImageException e)
			{
				throw new CloneNotSupportedException(e.getMessage());
			}
		}

		// Clones are always read/write, even when the source was opened read-only.
		image.mode = "rw";

		return image;
	}

	/**
	 * For testing: lists the known classes and exports the image given as the first argument as a GIF.
	 *
	 * @param args first argument must be the path of an image.
	 */
	public static void main(String[] args)
	{
		System.out.println("Testing MultiSliceImage:");
		System.out.println("Known classes are: ");
		for (Class c : MultiSliceImage.getClasses())
			System.out.println("  " + c.getSimpleName());

		System.out.println("Preferred image class is " + MultiSliceImage.getPreferredImageClass().getSimpleName());

		try
		{
			// The GIF is written next to the input image, with ".gif" appended to its name. A
			// display range of 0..750 is used.
			MultiSliceImage.getInstance(args[0]).export("GIF", args[0] + ".gif", ColourMapping.RBOW2, 0.0, 750.0, null, 5);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		catch (InvalidImageException e)
		{
			e.printStackTrace();
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		System.out.println("MultiSliceImage: *** PASSED ***");
	}

}
