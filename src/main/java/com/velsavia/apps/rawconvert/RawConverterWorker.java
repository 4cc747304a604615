package com.velsavia.apps.rawconvert;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.IndeterminateProgressMonitor;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Converts one or more files containing raw data into a {@link MultiSliceImage}.
 * The output is a MultiSliceImage of the requested type.
 */
public class RawConverterWorker extends MonitorWorker
{
	// constants
	static final String RESOURCE_PATH = "/com/velsavia/apps/rawconvert";

	// static members
	static final InputDataType defaultInputType = InputDataType.Short;
	static final float unitScale = 1.0F;
	static final ByteOrder nativeByteOrder = ByteOrder.nativeOrder();

	/**
	 * The number of possible values in a byte.
	 */
	static final int byteRange = (1 << Byte.SIZE);
	static final int zeroValue = 0;

	static final boolean defaultKeepInMemory = true;
	static final boolean defaultFlipX = false;
	static final boolean defaultFlipY = false;
	static final boolean defaultFlipSlices = false;

	// instance fields
	File[] inputFiles = null;
	MultiSliceImage outputImage = null;
	PixelDataType pixelType = null;
	ActionOwner owner = null;
	AppContext imageStore = null;
	InputDataType inputType = null;
	ByteOrder byteOrder = null;
	int initialOffset = 0;
	int sliceOffset = 0;
	boolean keepInMemory = false;
	boolean flipX = false;
	boolean flipY = false;
	boolean flipSlices = false;
	boolean verbose = false;
	boolean clipInput = false;

	/**
	 * Constructor for command line applications.
	 *
	 * @param inputType     the data type of the raw data in the input file.
	 * @param outputType    the data type of the output file.
	 * @param files         the input data files.
	 * @param byteOrder     the byte order.
	 * @param initialOffset initial offset (bytes).
	 * @param sliceOffset   inter-slice offset (bytes).
	 * @param size          the in-slice dimension of the data (number of columns and rows).
	 * @param thickness     the slice thickness (mm).
	 * @param resolution    the in-slice resolution {x, y} (mm).
	 * @param outputName    the name for the output image file.
	 * @param imageClass    the class to use for the output image.
	 * @param title         title for the output image (null if none).
	 * @param mostLikePlane for images with an undefined orientation.
	 * @param flipX         true to flip in X.
	 * @param flipY         true to flip in Y.
	 * @param flipSlices    true to flip slices.
	 * @param clipInput     true to clip the input data to the range of the output data type.
	 * @param verbose       true for verbose execution
	 *
	 * @throws InvalidArgumentException if the arguments are invalid.
	 */
	public RawConverterWorker(final InputDataType inputType,
						 final OutputType outputType,
						 final File[] files,
						 final ByteOrder byteOrder,
						 final int initialOffset,
						 final int sliceOffset,
						 final Dimension size,
						 final float thickness,
						 final float[] resolution,
						 final String outputName,
						 final Class imageClass,
						 final String title,
						 final MostLikePlane mostLikePlane,
						 final boolean flipX,
						 final boolean flipY,
						 final boolean flipSlices,
						 final boolean clipInput,
						 final boolean verbose) throws InvalidArgumentException
	{
		// The command line form has no owner or image store and always keeps the output in memory.
		this(inputType, outputType, files, byteOrder, initialOffset, sliceOffset, size, thickness, resolution,
			 imageClass, mostLikePlane, flipX, flipY, flipSlices, title, null, null, outputName, true, clipInput,
			 verbose);
	}

	/**
	 * Constructor for applications.
	 *
	 * @param inputType     the data type of the raw data in the input file.
	 * @param outputType    the data type of the output file.
	 * @param files         the input data files.
	 * @param byteOrder     the byte order.
	 * @param initialOffset initial offset (bytes).
	 * @param sliceOffset   inter-slice offset (bytes).
	 * @param size          the in-slice dimension (number of columns and rows) of the input data.
	 * @param thickness     the slice thickness (mm).
	 * @param resolution    the in-slice resolution {x, y} (mm).
	 * @param imageClass    the class to use for the output image.
	 * @param mostLikePlane for images with an undefined orientation.
	 * @param flipX         true to flip in X.
	 * @param flipY         true to flip in Y.
	 * @param flipSlices    true to flip slices.
	 * @param title         title for the output image (null if none).
	 * @param owner         the owner of this action.
	 * @param imageStore    the Image Store.
	 * @param keepInMemory  if true keep output in memory.
	 * @param clipInput     true to clip the input data to the range of the output data type.
	 *
	 * @throws InvalidArgumentException if the arguments are invalid.
	 */
	public RawConverterWorker(final InputDataType inputType,
						 final OutputType outputType,
						 final File[] files,
						 final ByteOrder byteOrder,
						 final int initialOffset,
						 final int sliceOffset,
						 final Dimension size,
						 final float thickness,
						 final float[] resolution,
						 final Class imageClass,
						 final MostLikePlane mostLikePlane,
						 final boolean flipX,
						 final boolean flipY,
						 final boolean flipSlices,
						 final String title,
						 final ActionOwner owner,
						 final AppContext imageStore,
						 final boolean keepInMemory,
						 final boolean clipInput) throws InvalidArgumentException
	{
		// This form has no output name and runs quietly.
		this(inputType, outputType, files, byteOrder, initialOffset, sliceOffset, size, thickness, resolution,
			 imageClass, mostLikePlane, flipX, flipY, flipSlices, title, owner, imageStore, (String) null, keepInMemory,
			 clipInput, false);
	}

	/**
	 * Constructor for applications.
	 *
	 * @param inputType     the data type of the raw data in the input file.
	 * @param outputType    the data type of the output file.
	 * @param files         the input data files.
	 * @param byteOrder     the byte order.
	 * @param initialOffset initial offset (bytes).
	 * @param sliceOffset   inter-slice offset (bytes).
	 * @param size          the in-slice dimension (number of columns and rows) of the input data.
	 * @param thickness     the slice thickness (mm).
	 * @param resolution    the in-slice resolution {x, y} (mm).
	 * @param imageClass    the class to use for the output image.
	 * @param mostLikePlane for images with an undefined orientation.
	 * @param flipX         true to flip in X.
	 * @param flipY         true to flip in Y.
	 * @param flipSlices    true to flip slices.
	 * @param title         title for the output image (null if none).
	 * @param owner         the owner of this action.
	 * @param imageStore    the Image Store.
	 * @param outputName    the name for the output image.
	 * @param keepInMemory  if true keep output in memory.
	 * @param clipInput     true to clip the input data to the range of the output data type.
	 * @param verbose       true for verbose execution
	 *
	 * @throws InvalidArgumentException if the arguments are invalid.
	 */
	RawConverterWorker(final InputDataType inputType,
				  final OutputType outputType,
				  final File[] files,
				  final ByteOrder byteOrder,
				  final int initialOffset,
				  final int sliceOffset,
				  final Dimension size,
				  final float thickness,
				  final float[] resolution,
				  final Class imageClass,
				  final MostLikePlane mostLikePlane,
				  final boolean flipX,
				  final boolean flipY,
				  final boolean flipSlices,
				  final String title,
				  final ActionOwner owner,
				  final AppContext imageStore,
				  final String outputName,
				  final boolean keepInMemory,
				  final boolean clipInput,
				  final boolean verbose) throws InvalidArgumentException
	{
		// The owner may be null, as for command line use. Every use of the owner below is guarded
		// against null.
		super(owner);

		// These fields must be set before createImage is called below. Its counting pass reads the
		// files with the input type, byte order and offsets held here.
		this.owner = owner;
		this.imageStore = imageStore;
		this.inputType = inputType;
		this.byteOrder = byteOrder;
		this.initialOffset = initialOffset;
		this.sliceOffset = sliceOffset;
		this.verbose = verbose;
		this.inputFiles = files;
		this.keepInMemory = keepInMemory;
		this.flipX = flipX;
		this.flipY = flipY;
		this.flipSlices = flipSlices;
		this.clipInput = clipInput;

		// The output type cannot hold the input values unless the input is clipped
		if (inputType.conversionRank(outputType) < 0 && !clipInput)
		{
			// The check runs before createImage, so no input file is read when the arguments are
			// refused.
			throw new InvalidArgumentException("input data must be clipped to produce output data");
		}

		// With no image store, the image is always built in the setDimensions form, whatever
		// keepInMemory says.
		this.outputImage = this.createImage(files,
											size,
											thickness,
											resolution,
											imageClass,
											title,
											outputName,
											outputType,
											mostLikePlane,
											keepInMemory || (imageStore == null)
		);
	}

	/**
	 * Creates a new MultiSliceImage of the appropriate type.
	 *
	 * @param files         the input data files.
	 * @param size          the in-slice size of the data (number of columns and rows).
	 * @param thickness     the slice thickness (mm).
	 * @param resolution    the in-slice resolution {x, y} (mm).
	 * @param imageClass    the class to use for the output image.
	 * @param title         title for the output image (null if none).
	 * @param outputName    the name for the output image file.
	 * @param outputType    the type for the output image.
	 * @param mostLikePlane for images with an undefined orientation.
	 * @param setDimensions if true, the image is created under the output name, or through
	 *                      {@link MultiSliceImage#getInstance} if there is no output name; otherwise a plain
	 *                      in-memory image is created.
	 */
	MultiSliceImage createImage(final File[] files,
								final Dimension size,
								final float thickness,
								final float[] resolution,
								final Class imageClass,
								final String title,
								final String outputName,
								final OutputType outputType,
								final MostLikePlane mostLikePlane,
								final boolean setDimensions) throws InvalidArgumentException
	{
		// check that the array of files is non-empty
		int nFiles = 0;
		// files may be null here; it is treated the same as an empty array.
		if (files != null)
		{
			nFiles = files.length;
		}
		// A null array counts as zero files.
		if (nFiles < 1)
		{
			if (this.owner != null)
			{
				this.owner.showStatus("no input files");
			}
			throw new InvalidArgumentException("no input files");
		}

		// check that the in-plane resolution has been defined
		if (resolution == null)
		{
			if (owner != null)
			{
				owner.showStatus("pixel sizes have not been specified");
			}
			throw new InvalidArgumentException("pixel sizes have not been specified");
		}
		else if (resolution.length != 2)
		{
			if (owner != null)
			{
				owner.showStatus("invalid pixel sizes specification");
			}
			throw new InvalidArgumentException("invalid pixel sizes specification");
		}

		// Get the output Pixel Data type from the input and output data types
		this.pixelType = this.inputType.getPixelDataType(this.inputType, outputType, imageClass);

		// Only the integer part of the Dimension is used as the number of columns and rows.
		int nColumns = (int) size.getWidth();
		// The counting pass and the output dimensions both use these truncated values.
		int nRows = (int) size.getHeight();

		if (verbose)
		{
			System.out.println("RawConverter: input data type = " + this.inputType + ".");
			System.out.println("RawConverter: input byte order = " + byteOrder + ".");
			System.out.println("RawConverter: initial offset = " + initialOffset + " bytes.");
			System.out.println("RawConverter: inter-slice offset = " + sliceOffset + " bytes.");
			System.out.println("RawConverter: in-plane matrix = " + ((int) size.getWidth()) + " x "
				+ ((int) size.getHeight()) + ".");
			System.out.println("RawConverter: pixel size = " + resolution[0] + " mm x " + resolution[1] + " mm.");
			System.out.println("RawConverter: slice thickness = " + thickness + " mm.");
			System.out.println("RawConverter: creating " + imageClass.getSimpleName() + " image.");
			if (outputName != null)
			{
				System.out.println("RawConverter: output image name = " + outputName + ".");
			}
			System.out.println("RawConverter: output data type = " + outputType + ".");
			if (mostLikePlane != null)
			{
				System.out.println("RawConverter: most-like plane = " + mostLikePlane);
			}
		}

		// read through the input files once, to count the number of slices.
		int nSlices = 0;
		// Each file is counted in the order given, which is also the order its slices are written.
		for (int fileNumber = 0; fileNumber < nFiles; fileNumber++)	// for each file
		{
			try
			{
				// This first pass only counts slices, reading every file to its end without
				// writing. The count fixes the output's slice dimension, so the second pass in
				// doInBackground must split each file into the same number of slices.
				nSlices += this.readFile(null,
										 files[fileNumber],
										 nSlices,
										 nColumns,
										 nRows,
										 null);
			}
			catch (IOException e)
			{
				// A read failure in the counting pass, including a file too short for one slice,
				// makes the constructor fail before any output image exists.
				throw new InvalidArgumentException(e.getMessage());
			}
			catch (InvalidImageException e)
			{
				throw new InvalidArgumentException(e.getMessage());
			}
		}

		MultiSliceImage theImage = null; // empty image for output

		try
		{
			if (setDimensions)
			{
				// open the output image
				if (outputName != null)	// if an output name is specified
				{
					// UNC dimensions are given slowest-varying first: slices, then rows, then
					// columns.
					if (imageClass == UNCImage.class)
					{
						theImage = new UNCImage(outputName,
												UNCPixFormat.getFormat(this.pixelType),
												3, // number of dimensions
												new int[]{nSlices, nRows, nColumns}
						);
					}
					else if (imageClass == Analyze75Image.class)
					{
						// Analyze and NIFTI dimensions are passed as shorts, so each of columns,
						// rows and slices must be at most 32767.
						theImage = new Analyze75Image(outputName,
													  (short) nColumns,
													  (short) nRows,
													  (short) nSlices,
													  (short) 1,
													  ANZPixFormat.getFormat(pixelType)
						);
					}
					else if (imageClass == NIFTIImage.class)
					{
						theImage = new NIFTIImage(outputName,
												  (short) nColumns,
												  (short) nRows,
												  (short) nSlices,
												  (short) 1,
												  ANZPixFormat.getFormat(pixelType)
						);
					}
				}
				else
				{
					if (imageClass == UNCImage.class)
					{
						// With no output name, each class is built in memory and then passed
						// through getInstance below.
						theImage = new UNCImage(UNCPixFormat.getFormat(this.pixelType), 3, new int[]{nSlices, nRows,
								                                                                               nColumns}
						);
					}
					else if (imageClass == Analyze75Image.class)
					{
						theImage = new Analyze75Image((short) nColumns,
													  (short) nRows,
													  (short) nSlices,
													  (short) 1,
													  ANZPixFormat.getFormat(pixelType)
						);
					}
					else if (imageClass == NIFTIImage.class)
					{
						theImage = new NIFTIImage((short) nColumns,
												  (short) nRows,
												  (short) nSlices,
												  (short) 1,
												  ANZPixFormat.getFormat(pixelType)
						);
					}

					// obtain the output image instance for the owner
					theImage = MultiSliceImage.getInstance(this.owner, theImage);
					// if we return from this with theImage == null, it means we cancelled the creation of a (small) image in memory.
				}
			}
			else if (imageClass == UNCImage.class)
			{
				theImage = new UNCImage(UNCPixFormat.getFormat(this.pixelType), 3, new int[]{nSlices, nRows,
						                                                                               nColumns}
				);
			}
			else if (imageClass == Analyze75Image.class)
			{
				theImage = new Analyze75Image((short) nColumns,
											  (short) nRows,
											  (short) nSlices,
											  (short) 1,
											  ANZPixFormat.getFormat(pixelType)
				);
			}
			else if (imageClass == NIFTIImage.class)
			{
				theImage = new NIFTIImage((short) nColumns,
										  (short) nRows,
										  (short) nSlices,
										  (short) 1,
										  ANZPixFormat.getFormat(pixelType)
				);
			}

			// getInstance can return null when the user cancels. An imageClass other than the
			// three handled above also leaves theImage null and ends here.
			if (theImage == null) // operation must have been cancelled
			{
				throw new InvalidArgumentException("cancelled");
			}

			// Append extra provenance information to the image.
			theImage.appendAuditInfo("Vendor", "Velsavia_Systems_Limited");
			// The audit trail records the settings needed to repeat the conversion.
			theImage.appendAuditInfo("Class that created this image", this.getClass().getName());
			theImage.appendAuditInfo("Build version", Build.getVersion());
			theImage.appendAuditInfo("Input data type", this.inputType.toString());
			theImage.appendAuditInfo("Input byte order", byteOrder.toString());
			theImage.appendAuditInfo("Initial offset (bytes)", Integer.toString(initialOffset));
			theImage.appendAuditInfo("Inter-slice offset (bytes)", Integer.toString(sliceOffset));

			// The title may be null when none was given.
			theImage.setTitle(title);
			// set resolutions
			theImage.setPixelXSize(resolution[0]);
			theImage.setPixelYSize(resolution[1]);
			// The slice thickness is used as the Z pixel size, so the gap given by sliceOffset has
			// no effect on spacing.
			theImage.setPixelZSize(thickness);

			// fix up orientation
			if (mostLikePlane != null)
			{
				float[][] orientation = null;
				float[] position = null;
				if (mostLikePlane == MostLikePlane.AXIAL)
				{
					orientation = new float[3][3];
					orientation[0] = new float[]{1.0F, 0.0F, 0.0F}; // +x -> +Rx
					orientation[1] = new float[]{0.0F, 1.0F, 0.0F}; // +y -> +Ry
					orientation[2] = new float[]{0.0F, 0.0F, 1.0F}; // +z -> +Rz
					// The position puts the centre of the volume at the origin. For example, 256
					// columns of 1 mm give an x position of -127.5 mm.
					position = new float[]{-resolution[0] * (nColumns - 1) / 2.0F,
										   -resolution[1] * (nRows - 1) / 2.0F,
										   -thickness * (nSlices - 1) / 2.0F};
				}
				else if (mostLikePlane == MostLikePlane.SAGITTAL)
				{
					orientation = new float[3][3];
					orientation[0] = new float[]{0.0F, 1.0F, 0.0F}; // +x -> +Ry
					orientation[1] = new float[]{0.0F, 0.0F, -1.0F};// +y -> -Rz
					orientation[2] = new float[]{1.0F, 0.0F, 0.0F}; // +z -> +Rx
					// The slice axis runs along Rx here, so thickness sets the x position. Rows
					// run towards -Rz, so the z position is positive.
					position = new float[]{-thickness * (nSlices - 1) / 2.0F,
										   -resolution[0] * (nColumns - 1) / 2.0F,
										   resolution[1] * (nRows - 1) / 2.0F};
				}
				else if (mostLikePlane == MostLikePlane.CORONAL)
				{
					orientation = new float[3][3];
					orientation[0] = new float[]{1.0F, 0.0F, 0.0F}; // +x -> +Rx
					orientation[1] = new float[]{0.0F, 0.0F, -1.0F};// +y -> -Rz
					orientation[2] = new float[]{0.0F, 1.0F, 0.0F}; // +z -> +Ry
					// The slice axis runs along Ry, so thickness sets the y position. Rows run
					// towards -Rz, so the z position is positive.
					position = new float[]{-resolution[0] * (nColumns - 1) / 2.0F,
										   -thickness * (nSlices - 1) / 2.0F,
										   resolution[1] * (nRows - 1) / 2.0F};
				}
				// A plane other than axial, sagittal or coronal leaves orientation null, so no
				// orientation or position is set.
				if (orientation != null)
				{
					// Only the direction cosines are set for Analyze 7.5. The position vector is
					// used for the other classes only.
					if (imageClass == Analyze75Image.class)
					{
						// Analyze 7.5 images: set the orientation only.
						theImage.setImageOrientationPatient(orientation);
					}
					else
					{
						// other image types also get the position vector
						theImage.setImageOrientationPositionPatient(new Vector3f[]{new Vector3f(orientation[0]),
								                                                   new Vector3f(orientation[1]),
								                                                   new Vector3f(orientation[2])},
																	new Point3f(position));
					}
				}
			}
		} // end try
		catch (MultiSliceImageException e)
		{
			if (this.owner != null)
			{
				this.owner.showStatus(e.getMessage());
			}
			throw new InvalidArgumentException(e.getMessage());
		}
		catch (IOException e)
		{
			if (this.owner != null)
			{
				this.owner.showStatus(e.getMessage());
			}
			throw new InvalidArgumentException(e.getMessage());
		}
		catch (InvalidImageException e)
		{
			if (this.owner != null)
			{
				this.owner.showStatus(e.getMessage());
			}
			throw new InvalidArgumentException(e.getMessage());
		}
		catch (OutOfMemoryError e)
		{
			if (this.owner != null)
			{
				this.owner.showStatus("out of memory");
			}
			// Running out of memory is reported as an argument error, so the constructor fails
			// with no image.
			throw new InvalidArgumentException("not enough memory for result");
		}

		return theImage;

	} // end of createImage()


	/**
	 * Read a single input file.
	 * Repeatedly reads slices from the file until there is not enough data for another slice.
	 *
	 * @param outputImage the output image. <code>null</code> if only reading file to count slices.
	 * @param file        the input data file.
	 * @param first       0 for the first input file, N if N output slices have been written in previous files. This is added to the
	 *                    output slice number.
	 * @param nColumns    the number of columns in a slice.
	 * @param nRows       the number of rows in a slice.
	 * @param range       if not null, update a minimum and maximum range.
	 * @return the number of slices read from the file.
	 * @throws IOException              if a read error occurs, or if not enough data for even one slice. Note
	 *                                  that running out of data after the first slice is <i>not</i> an error, we just stop reading.
	 * @throws InvalidImageException    if there is a problem writing to the output file.
	 * @throws InvalidArgumentException if values are outside the range of values for some data types (e.g. negative values
	 *                                  for unsigned data types).
	 */
	private int readFile(final MultiSliceImage outputImage,
						 final File file,
						 final int first,
						 final int nColumns,
						 final int nRows,
						 final int[] range)
		throws IOException, InvalidImageException, InvalidArgumentException
	{
		// open input file
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		// The initial offset is skipped at the start of every input file, not only the first one.
		int bytesToSkip = this.initialOffset;
		// skip may move fewer bytes than asked, so it repeats until the whole offset is passed.
		for (int skipped; bytesToSkip > 0; bytesToSkip -= skipped)
		{
			skipped = (int) dis.skip(bytesToSkip);
		}

		int slicesRead = 0;

		try
		{
			// Slice k of a file starts at initialOffset + k * (S + sliceOffset), where S is the
			// byte size of one slice. For example, with an offset of 100, a slice offset of 8 and
			// 1000-byte slices, slice 0 starts at byte 100 and slice 1 at byte 1108.
			do
			{
				// Read the next slice. See if there is enough there.
				// readSlice(...) can throw an IOException if not enough data.
				readSlice(dis,
						  outputImage,
						  nColumns,
						  nRows,
						  first + slicesRead,
						  range);

				// A slice is counted only after readSlice has returned for it, so a short final
				// slice is never counted.
				slicesRead++;

				// Skip inter-slice offset if any
				bytesToSkip = this.sliceOffset;
				// The gap is skipped after every slice, including the last one in the file.
				for (int skipped; bytesToSkip > 0; bytesToSkip -= skipped)
				{
					skipped = (int) dis.skip(bytesToSkip);
				}
			}
			while (true); // the loop ends with an IOException
		}
		catch (IOException e)
		{
			// Any IOException ends the loop, including a short read partway through a slice, so
			// trailing data too short for a whole slice is dropped. It is an error only when the
			// file does not yield even one slice.
			if (slicesRead < 1)
			{
				throw new IOException("file " + file.getName() + " does not contain enough data for a single slice");
			}
		}
		finally
		{
			// The stream is closed whether the loop ends normally, by a short read or by another
			// exception.
			dis.close();
		}

		return slicesRead;

	} // end of readFile()


	/**
	 * Read a single slice.
	 *
	 * @param dis         the Data Input Stream to read from.
	 * @param outputImage the output image. <code>null</code> if only reading through file to count slices.
	 * @param nColumns    the number of columns in a slice.
	 * @param nRows       the number of rows in a slice.
	 * @param z           the slice number.
	 * @param range       if not null, update given range with actual minimum and maximum values.
	 * @throws IOException              if there is not enough data or a read error occurs.
	 * @throws InvalidImageException    if there is an error writing the data to the outputImage.
	 * @throws InvalidArgumentException if values in the input are outside the range of the data type (e.g. negative
	 *                                  values for unsigned data types).
	 */
	void readSlice(final DataInputStream dis,
				   final MultiSliceImage outputImage,
				   final int nColumns,
				   final int nRows,
				   int z,
				   final int[] range) throws IOException, InvalidImageException, InvalidArgumentException
	{
		// create array for the slice
		int nElements = nColumns * nRows;
		// Complex pixels hold two values each. A 256 x 256 complex slice therefore reads 131072
		// values.
		if (this.pixelType.isComplex())
		{
			nElements *= 2;
		}
		// read slice - readArray() will throw IOException if there is not enough data
		Object inputData = this.inputType.readArray(dis, nElements, this.byteOrder);

		if (outputImage != null)
		{
			// Coercion and flipping happen only when writing. The counting pass only moves the
			// stream forward by one slice.
			inputData = this.inputType.coerceData(inputData, this.pixelType, this.clipInput);

			if (this.flipX)
			{
				// Flips work on the coerced array of the output pixel type, not on the raw input
				// values.
				this.pixelType.flipX(inputData, nColumns, nRows);
			}
			if (this.flipY)
			{
				// flipY takes only the column count; it needs no row count.
				this.pixelType.flipY(inputData, nColumns);
			}
			if (this.flipSlices)
			{
				// z already includes the slices from earlier files, so the flip reverses the order
				// across all files together. With 10 slices in total, slice 0 is written to index
				// 9.
				z = outputImage.getTotalNSlices() - 1 - z;
			}

			// write slice to the output image - may throw InvalidImageException
			outputImage.putSlice(inputData, z);

			// The same range array is shared by all slices and files, so it ends up holding the
			// extremes of the whole image.
			if (range != null)
			{
				if (this.pixelType == PixelDataType.BINARY)
				{
					range[0] = 0;
					range[1] = 1;
				}
				else if (this.pixelType == PixelDataType.UBYTE)
				{
					// For UBYTE the range is compared as unsigned values from 0 to 255.
					byte[] slice = (byte[]) inputData;
					for (int pixel = 0; pixel < slice.length; pixel++)
					{
						// Masking reads the byte as unsigned, so -1 is counted as 255.
						int thisPixel = (int) slice[pixel] & 0xff;
						if (thisPixel < range[0])
						{
							// The value is within 0 to 255, so the short cast keeps it unchanged.
							range[0] = (short) thisPixel;
						}
						if (thisPixel > range[1])
						{
							range[1] = (short) thisPixel;
						}
					}
				}
				else if (this.pixelType == PixelDataType.BYTE)
				{
					byte[] slice = (byte[]) inputData;
					for (int pixel = 0; pixel < slice.length; pixel++)
					{
						byte thisPixel = slice[pixel];
						// BYTE values are compared as signed, from -128 to 127.
						if (thisPixel < range[0])
						{
							range[0] = thisPixel;
						}
						if (thisPixel > range[1])
						{
							range[1] = thisPixel;
						}
					}
				}
				else if (this.pixelType == PixelDataType.SHORT)
				{
					short[] slice = (short[]) inputData;
					for (int pixel = 0; pixel < slice.length; pixel++)
					{
						short thisPixel = slice[pixel];
						if (thisPixel < range[0])
						{
							range[0] = thisPixel;
						}
						if (thisPixel > range[1])
						{
							range[1] = thisPixel;
						}
					}
				}
				else if (this.pixelType == PixelDataType.USHORT)
				{
					short[] slice = (short[]) inputData;
					for (int pixel = 0; pixel < slice.length; pixel++)
					{
						// Masking reads the short as unsigned, so -1 is counted as 65535.
						int thisPixel = slice[pixel] & 0xffff;
						if (thisPixel < range[0])
						{
							range[0] = thisPixel;
						}
						if (thisPixel > range[1])
						{
							range[1] = thisPixel;
						}
					}
				}
				else if (this.pixelType == PixelDataType.INT)
				{
					int[] slice = (int[]) inputData;
					for (int pixel = 0; pixel < slice.length; pixel++)
					{
						int thisPixel = slice[pixel];
						if (thisPixel < range[0])
						{
							range[0] = thisPixel;
						}
						if (thisPixel > range[1])
						{
							range[1] = thisPixel;
						}
					}
				}
				else if ((this.pixelType == PixelDataType.RGB_INTERLACED) ||
					(this.pixelType == PixelDataType.RGB_BY_PLANE) ||
					(this.pixelType == PixelDataType.COLOURPACKED))
				{
					// colour images: set range to the full 8-bit range.
					range[0] = 0;
					// Colour types always report the full 8-bit range, whatever the pixel values
					// are.
					range[1] = 255;
				}
			}
		} // end if outputImage != null

	} // end of readSlice()


	/**
	 * Perform the raw conversion in the background.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// Lower the priority of the thread that this worker is executing in.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

		// The sentinels stay in place unless readSlice updates the range, which it does only for
		// the binary, integer and colour pixel types. For other types setMinMax is skipped.
		int[] range = {Integer.MAX_VALUE, Integer.MIN_VALUE};
		// This is set only if closing or loading the image fails in the finally block.
		ExitCode closeFailure = null;

		if (owner != null)
		{
			// A progress monitor is shown only when there is a window to own it.
			this.indeterminateMonitor = new IndeterminateProgressMonitor(owner, "Conversion in progress ",
																		 "Raw Conversion");
		}

		try
		{
			// Read each input file in turn, writing slices to the output image.
			int nColumns = outputImage.getNCols();
			int nRows = outputImage.getNRows();

			// This is the output index of the current file's first slice. With files of 4 and 6
			// slices, the second file starts at 4. It must advance by the same counts the
			// constructor found.
			int fileFirst = 0;
			for (int fileNumber = 0; fileNumber < inputFiles.length; fileNumber++)	// for each file
			{
				// After a cancel the remaining files are skipped, but the loop still runs to the
				// end. The finally block then closes the image.
				if (!this.isCancelled())
				{
					try
					{
						if (this.verbose)
						{
							System.out.print("RawConverter: reading file " + inputFiles[fileNumber].getName() + " ... ");
						}
						// read the slices of this file into the output image
						int slicesRead = readFile(outputImage,
												  this.inputFiles[fileNumber],
												  fileFirst,
												  nColumns,
												  nRows,
												  range);

						fileFirst += slicesRead;

						if (this.verbose)
						{
							if (slicesRead == 1)
							{
								System.out.println("1 slice.");
							}
							else
							{
								System.out.println(Integer.toString(slicesRead) + " slices.");
							}
						}

						// This throws CancelledException, which is reported as CANCELLED_BY_USER.
						this.checkCancelled();

					}
					catch (InvalidArgumentException e)
					{
						this.errorMessage = "raw conversion failed: " + e.getMessage();
						// The finally block still runs, and because errorMessage is now set it
						// closes the image.
						return ExitCode.INVALID_ARGUMENT;
					}
					catch (IOException e)
					{
						this.errorMessage = "raw conversion failed: " + e.getMessage();
						return ExitCode.IO_ERROR;
					}
					catch (CancelledException e)
					{
						// No error message is set on cancel. The finally block closes the image
						// because isCancelled is true.
						return ExitCode.CANCELLED_BY_USER;
					}
				}
			} // for each file

			// inputFiles[0] exists because the constructor refuses an empty file list.
			StringBuilder sb = new StringBuilder(this.inputFiles[0].getPath());
			// The paths are joined with commas; a comma inside a path is not escaped.
			for (int i = 1; i < this.inputFiles.length; i++)
			{
				sb.append("," + this.inputFiles[i].getPath());
			}
			this.outputImage.appendAuditInfo("Input files", sb.toString());

			// This must follow the join above, which reads the file list.
			this.inputFiles = null;

			// set min and max values
			if ((range[0] != Integer.MAX_VALUE) && (range[1] != Integer.MIN_VALUE))
			{
				// setMinMax may refuse the range; the image is kept whether or not the range is
				// set.
				try
				{
					outputImage.setMinMax(range);
				}
				catch (InvalidImageException e)
				{
					// don't worry
				}
			}

		} // end try
		catch (InvalidImageException e)
		{
			// Clearing the image here means the finally block neither closes it nor passes it to
			// the image store.
			this.outputImage = null;
			this.errorMessage = "raw conversion failed: " + e.getMessage();
			return ExitCode.INVALID_IMAGE_ERROR;
		}
		catch (IllegalArgumentException e)
		{
			this.outputImage = null;
			this.errorMessage = "raw conversion failed: " + e.getMessage();
			return ExitCode.INVALID_ARGUMENT;
		}
		catch (OutOfMemoryError e)
		{
			// The image is not cleared here, so the finally block closes it, since errorMessage is
			// set.
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
		finally
		{
			try
			{
				// On the success path this runs before the fields are cleared below. A failed or
				// cancelled conversion closes the image instead of loading it.
				if (outputImage != null)
				{
					// if can't pass output image to Image Store, close it.
					if (this.keepInMemory || (this.imageStore == null) || this.isCancelled() || (this.errorMessage != null))
					{
						// A kept-in-memory, storeless, cancelled or failed conversion is closed
						// rather than loaded.
						outputImage.close();
					}
					else
					{
						outputImage.setSuggestedFileName("Output_From_RawConverter");
						// The image is loaded only when the store agrees to give up its current
						// image; otherwise the output is not loaded.
						if (this.imageStore.unloadImage())
						{
							this.imageStore.loadImage(outputImage);
						}
					}
				}
			}
			catch (InvalidImageException e)
			{
				// An earlier error message is kept; the close failure's message is used only if
				// there was none.
				this.errorMessage = (this.errorMessage != null) ? this.errorMessage : "raw conversion failed: " + e.getMessage();
				closeFailure = ExitCode.INVALID_IMAGE_ERROR;
			}
			catch (IOException e)
			{
				this.errorMessage = (this.errorMessage != null) ? this.errorMessage : "raw conversion failed: " + e.getMessage();
				closeFailure = ExitCode.IO_ERROR;
			}

			// Tell the owner that we are done.
			if (this.owner != null)
			{
				// done() removes the worker as well, so it is removed twice.
				this.owner.removeActionWorker(this);
			}
		}

		// These fields are cleared only on the normal path; each error path returns before
		// reaching here.
		this.outputImage = null;

		this.imageStore = null;
		// A return from an error path above has already been chosen, so this only changes the
		// result of an otherwise normal run.
		if (closeFailure != null)
		{
			return closeFailure;
		}
		return ExitCode.NORMAL;

	} // end of doInBackground()


	/**
	 * Reports the outcome of the conversion to the owner.
	 */
	@Override
	public void done()
	{
		if (this.owner != null)
		{
			// The completion status is shown even after a failure; an error message then replaces
			// it below.
			this.owner.removeActionWorker(this);
			this.owner.showStatus("raw conversion complete");
		}
		super.done();

		// The error is shown after the completion status, so it replaces that message.
		if ((this.errorMessage != null) && (this.owner != null))
		{
			this.owner.showStatus(this.errorMessage);
			this.owner.showError(this.errorMessage);
		}
	}


} // end of RawConverterWorker class
