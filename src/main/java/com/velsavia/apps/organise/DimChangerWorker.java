package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A worker thread that changes the dimensionality of images. The slices of all the inputs are
 * taken in order; to 2 dimensions each slice becomes its own image (named base_001, base_002,
 * ...); to 3 dimensions all the slices make one volume; to 4 dimensions each input becomes one
 * frame (the inputs then need the same number of slices). The inputs must share their columns,
 * rows and pixel type. The outputs take the format and pixel sizes of the first input.
 */
class DimChangerWorker extends MonitorWorker
{
	/** The input images. */
	private final MultiSliceImage[] images;

	/** The base name of the output images, or null to load the single output into the viewer. */
	private final String baseName;

	/** The dimensionality of the outputs: 2, 3 or 4. */
	private final int dimensionality;

	/** Whether progress is printed to standard output. */
	private final boolean verbose;

	/** The frame to show status in, or null. */
	private final ImageOrganiserFrame frame;

	/** The viewer into which a single output is loaded, or null. */
	private final AppContext imageHolder;

	/** The columns, rows, total slices and slices per input. */
	private final int nCols, nRows, nSlicesTotal, nSlicesPerInput;

	/** The pixel type of the inputs. */
	private final PixelDataType pixelType;

	/** The output images, once made. */
	final List<MultiSliceImage> outputImages = new ArrayList<>();

	/**
	 * Creates the worker for the command line.
	 *
	 * @param images         the input images.
	 * @param baseName       the base name of the output images.
	 * @param dimensionality the dimensionality of the outputs: 2, 3 or 4.
	 * @param verbose        whether progress is printed.
	 * @throws InvalidArgumentException if the dimensionality or the inputs are invalid.
	 * @throws InvalidImageException    if an input cannot be read.
	 * @throws CancelledException       never from this constructor; kept for the windows' form.
	 */
	DimChangerWorker(final MultiSliceImage[] images,
					 final String baseName,
					 final int dimensionality,
					 final boolean verbose)
		throws InvalidArgumentException, InvalidImageException, CancelledException
	{
		// The command line has no frame or viewer, so a null base name is rejected here.
		this(images, baseName, dimensionality, verbose, null, null);
	}

	/**
	 * Creates the worker.
	 *
	 * @param images         the input images.
	 * @param baseName       the base name of the output images, or null to load the output into
	 *                       the viewer (3 or 4 dimensions only).
	 * @param dimensionality the dimensionality of the outputs: 2, 3 or 4.
	 * @param verbose        whether progress is printed.
	 * @param frame          the frame that shows progress, or null.
	 * @param imageHolder    the viewer into which the output is loaded, or null.
	 * @throws InvalidArgumentException if the dimensionality or the inputs are invalid.
	 * @throws InvalidImageException    if an input cannot be read.
	 * @throws CancelledException       never from this constructor; kept for the windows' form.
	 */
	DimChangerWorker(final MultiSliceImage[] images,
					 final String baseName,
					 final int dimensionality,
					 final boolean verbose,
					 final ImageOrganiserFrame frame,
					 final AppContext imageHolder)
		throws InvalidArgumentException, InvalidImageException, CancelledException
	{
		super(frame);
		if (dimensionality < 2 || dimensionality > 4)
			throw new InvalidArgumentException("output dimensionality must be 2, 3 or 4, not " + dimensionality);
		if (images == null || images.length < 1)
			throw new InvalidArgumentException("no input images");
		// With no base name the result must go to a viewer, and it must be one image. In 2
		// dimensions every slice becomes its own image, so a name is always needed then.
		if (baseName == null && (imageHolder == null || dimensionality == 2))
			throw new InvalidArgumentException("no output image name");
		this.images = images;
		this.baseName = baseName;
		this.dimensionality = dimensionality;
		this.verbose = verbose;
		this.frame = frame;
		this.imageHolder = imageHolder;

		this.nCols = images[0].getNCols();
		this.nRows = images[0].getNRows();
		this.pixelType = images[0].getPixelDataType();
		this.nSlicesPerInput = images[0].getTotalNSlices();
		int total = 0;
		for (int i = 0; i < images.length; i++)
		{
			if (images[i].getNCols() != this.nCols || images[i].getNRows() != this.nRows)
				throw new InvalidArgumentException("invalid input image " + (i + 1) +
					": matrix size is different from first image");
			if (!images[i].getPixelDataType().equals(this.pixelType))
				throw new InvalidArgumentException("invalid input image " + (i + 1) +
					": data type is different from first image");
			// In 4 dimensions each input is one frame, so all inputs need the same slice count.
			// Otherwise nSlicesTotal / nFrames would not give whole frames. In 2 or 3 dimensions
			// the counts may differ.
			if (dimensionality == 4 && images[i].getTotalNSlices() != this.nSlicesPerInput)
				throw new InvalidArgumentException("invalid input image " + (i + 1) +
					": number of slices is different from first image, so it can't be a frame of a 4-D image");
			total += images[i].getTotalNSlices();
		}
		this.nSlicesTotal = total;
	}

	/**
	 * Creates an output image in the format of the first input.
	 *
	 * @param name    the file name, or null for an image in memory.
	 * @param nSlices the number of slices per frame.
	 * @param nFrames the number of frames.
	 * @return the new image.
	 * @throws IOException              if the file cannot be created.
	 * @throws MultiSliceImageException if the image cannot be created.
	 */
	private MultiSliceImage createOutput(final String name, final int nSlices, final int nFrames)
		throws IOException, MultiSliceImageException
	{
		final MultiSliceImage template = this.images[0];
		// The output takes the format family of the first input. Analyze and NIFTI take slice and
		// frame counts, while any other format is written as UNC with a dimension vector.
		if (template instanceof NIFTIImage || template instanceof Analyze75Image)
		{
			try
			{
				final ANZPixFormat format = ANZPixFormat.getFormat(this.pixelType);
				final short c = (short)this.nCols, r = (short)this.nRows;
				final short s = (short)nSlices, f = (short)nFrames;
				if (template instanceof NIFTIImage)
					return name == null ? new NIFTIImage(c, r, s, f, format) : new NIFTIImage(name, c, r, s, f, format);
				return name == null ? new Analyze75Image(c, r, s, f, format) : new Analyze75Image(name, c, r, s, f, format);
			}
			catch (ANZException e)
			{
				throw new MultiSliceImageException(e.getMessage(), e);
			}
		}
		// The vector lists frames first and columns last, with one entry per output dimension.
		final int[] dimv;
		if (this.dimensionality == 2)
			dimv = new int[] {this.nRows, this.nCols};
		else if (this.dimensionality == 3)
			dimv = new int[] {nSlices, this.nRows, this.nCols};
		else
			dimv = new int[] {nFrames, nSlices, this.nRows, this.nCols};
		final UNCPixFormat format = UNCPixFormat.getFormat(this.pixelType);
		if (name == null)
			return new UNCImage(format, this.dimensionality, dimv);
		return new UNCImage(name, format, this.dimensionality, dimv);
	}

	/**
	 * Copies the slices into the new images.
	 *
	 * @return the exit code.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// Worked example with 3 inputs of 10 slices each. In 2-D there are 30 outputs of 1 slice
		// each, and perOutput is 1. In 3-D there is one output of 30 slices. In 4-D there is one
		// output of 3 frames of 10 slices each, and perOutput is 30.
		final int nOutputs = this.dimensionality == 2 ? this.nSlicesTotal : 1;
		final int nFrames = this.dimensionality == 4 ? this.images.length : 1;
		final int slicesPerOutput = this.dimensionality == 2 ? 1 : this.nSlicesTotal / nFrames;
		final int perOutput = slicesPerOutput * nFrames;
		this.setAction("Changing dimensionality", 0, this.nSlicesTotal);
		if (this.verbose)
			System.out.print("Copying slices ");
		MultiSliceImage output = null;
		try
		{
			int iOut = 0;
			Object slice = null;
			for (int iImage = 0; iImage < this.images.length; iImage++)
			{
				final int nSlices = this.images[iImage].getTotalNSlices();
				for (int iSlice = 0; iSlice < nSlices; iSlice++, iOut++)
				{
					// Cancellation and progress use the output slice count, which matches the
					// 0..nSlicesTotal range set above.
					this.checkCancelled(iOut);
					if (this.verbose)
						System.out.print((iOut + 1) + " ");
					// A new output starts each time the running slice count reaches a multiple of
					// perOutput. In 3 and 4 dimensions that happens only at slice 0, so output is
					// always set before putSlice.
					if (iOut % perOutput == 0)
					{
						String name = this.baseName;
						if (nOutputs > 1)
							name = ImageName.addSuffix(this.baseName, String.format("_%03d", iOut + 1));
						output = this.createOutput(name, slicesPerOutput, nFrames);
						try
						{
							output.setPixelXSize(this.images[0].getPixelXSize());
							output.setPixelYSize(this.images[0].getPixelYSize());
							output.setPixelZSize(this.images[0].getPixelZSize());
						}
						catch (ParameterNotSetException e)
						{ // a size the first input lacks is left out
						}
						output.appendAuditInfo("Vendor", "Velsavia_Systems_Limited");
						output.appendAuditInfo("Class that created this image", this.getClass().getName());
						output.appendAuditInfo("Build version", Build.getVersion());
						this.outputImages.add(output);
					}
					// The slice from the previous call is passed back in for each read.
					slice = this.images[iImage].getSlice(slice, iSlice);
					// This index runs across frames. With 10 slices per frame, slice 0 of the
					// second frame goes to index 10.
					final int iOutSlice = iOut % perOutput;
					output.putSlice(slice, iOutSlice);
					// Slice info is copied only when both images store it. If that copy fails, the
					// slice data is still kept.
					if (this.images[iImage] instanceof InfoStorer && output instanceof InfoStorer)
						try
						{
							((InfoStorer)output).setSliceInfoList(((InfoStorer)this.images[iImage]).getSliceInfoList(iSlice), iOutSlice);
						}
						catch (IndexOutOfBoundsException | InvalidImageException e)
						{
						}
				}
			}
			if (this.verbose)
				System.out.println();
			// Block parameters are set only after every slice is in place. Only outputs written to
			// disk are closed; the in-memory one must stay open for the viewer.
			for (MultiSliceImage image : this.outputImages)
			{
				if (image instanceof UNCImage)
					image.set3DBlockParameters();
				if (this.baseName != null)
					image.close();
			}
			// The constructor guarantees a viewer whenever baseName is null, and output is then
			// the only output. If the viewer does not unload its current image, nothing is loaded,
			// yet the run still ends normally.
			if (this.baseName == null && this.imageHolder.unloadImage())
			{
				output.setSuggestedFileName("Output_From_DimChanger");
				this.imageHolder.loadImage(output);
			}
			return ExitCode.NORMAL;
		}
		catch (CancelledException e)
		{
			return ExitCode.CANCELLED_BY_USER;
		}
		catch (InvalidImageException e)
		{
			// done() uses errorMessage to choose between the success status and the error shown to
			// the user.
			this.errorMessage = e.getMessage();
			return ExitCode.INVALID_IMAGE_ERROR;
		}
		catch (IOException e)
		{
			this.errorMessage = "problem writing output image: " + e.getMessage();
			return ExitCode.IMAGE_WRITE_ERROR;
		}
		catch (OutOfMemoryError e)
		{
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
	}

	/**
	 * Tells the frame that the work is done, and shows any error.
	 */
	@Override
	protected void done()
	{
		super.done();
		if (this.frame != null)
		{
			this.frame.removeActionWorker(this);
			this.frame.showStatus(this.errorMessage == null ? "dimensionality change done" : this.errorMessage);
			if (this.errorMessage != null)
				this.frame.showError(this.errorMessage);
		}
	}
}
