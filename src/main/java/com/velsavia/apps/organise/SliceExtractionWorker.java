package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InfoList;
import com.velsavia.util.IntegerListParser;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ProgressMonitor;

/**
 * A worker that extracts and writes slices from a source image to an output image.
 */
class SliceExtractionWorker extends MonitorWorker
{
	/**
	 * The input image.
	 */
	private final MultiSliceImage inputImage;

	/**
	 * The output image.
	 */
	private MultiSliceImage outputImage;

	/**
	 * The monitor window, or null if not required.
	 */
	private final ExtractorWindow monitorWindow;

	/**
	 * The image holder, or null if not required.
	 */
	private final AppContext imageHolder;

	/**
	 * Whether to close the output image rather than pass it to the image holder.
	 */
	private final boolean discardOutput;

	/**
	 * Whether to be quiet.
	 */
	private final boolean quietMode;

	/**
	 * The slice numbers for the old slices.
	 */
	private int[] sliceNumbers;

	/**
	 * The pixel data type for the output image.
	 */
	private final PixelDataType pixelType;

	/**
	 * The SliceExtractionWorker.
	 *
	 * @param odd             true if we only want to extract odd slices. Mutually exclusive with even.
	 * @param even            true if we only want to extract even slices. Mutually exclusive with odd.
	 * @param firstSlice      the first slice to extract (base-1).
	 * @param lastSlice       the last slice to extract (base-1).
	 * @param sliceStep       the step to take between slices.
	 * @param sliceList       a list of the slices to extract, or null if not needed
	 * @param excludeList     if true, exclude rather than include, the slice list.
	 * @param inputImage      the input image.
	 * @param outputPath      the path for the output image, or null for interactive mode.
	 * @param quietMode       if true, don't print anything to the console, except exceptions and usage messages.
	 * @throws InvalidArgumentException if the arguments are inconsistent.
	 * @throws CancelledException       if interactive mode and the user cancelled.
	 */
	SliceExtractionWorker(boolean odd,
						  boolean even,
						  Integer firstSlice,
						  Integer lastSlice,
						  Integer sliceStep,
						  String sliceList,
						  boolean excludeList,
						  MultiSliceImage inputImage,
						  String outputPath,
						  boolean quietMode)
		throws InvalidArgumentException, CancelledException
	{
		// Console form: no window and no image holder, so the output is written to outputPath and
		// then closed.
		this(odd, even, firstSlice, lastSlice, sliceStep, sliceList, excludeList, inputImage, outputPath, quietMode, (ExtractorWindow) null, (AppContext) null, true);
	} // constructor

	/**
	 * The SliceExtractionWorker constructor (for use with image holders).
	 *
	 * @param odd             true if we only want to extract odd slices. Mutually exclusive with even.
	 * @param even            true if we only want to extract even slices. Mutually exclusive with odd.
	 * @param firstSlice      the first slice to extract (base-1).
	 * @param lastSlice       the last slice to extract (base-1).
	 * @param sliceStep       the step to take between slices.
	 * @param sliceList       a list of the slices to extract, or null if not needed
	 * @param excludeList     if true, exclude rather than include, the slice list.
	 * @param inputImage      the input image.
	 * @param quietMode       if true, don't show progress on output.
	 * @param monitorWindow   the ExtractorWindow for progress messages, or null if not required.
	 * @param imageHolder     the application's image holder.
	 * @param discardOutput   if true, close the output image rather than handing it to the image holder.
	 * @throws InvalidArgumentException if the arguments are inconsistent.
	 * @throws CancelledException       if interactive mode and the user cancelled.
	 */
	SliceExtractionWorker(boolean odd,
						  boolean even,
						  Integer firstSlice,
						  Integer lastSlice,
						  Integer sliceStep,
						  String sliceList,
						  boolean excludeList,
						  MultiSliceImage inputImage,
						  boolean quietMode,
						  ExtractorWindow monitorWindow,
						  com.velsavia.display.AppContext imageHolder,
						  boolean discardOutput)
		throws InvalidArgumentException, CancelledException
	{
		// Window form: with no output path, an interactive output image is created through the
		// monitor window.
		this(odd, even, firstSlice, lastSlice, sliceStep, sliceList, excludeList, inputImage, (String) null, quietMode, monitorWindow, imageHolder, discardOutput);
	} // constructor

	/**
	 * The SliceExtractionWorker constructor.
	 *
	 * @param odd             true if we only want to extract odd slices. Mutually exclusive with even.
	 * @param even            true if we only want to extract even slices. Mutually exclusive with odd.
	 * @param firstSlice      the first slice to extract (base-1).
	 * @param lastSlice       the last slice to extract (base-1).
	 * @param sliceStep       the step to take between slices.
	 * @param sliceList       a list of the slices to extract, or null if not needed
	 * @param excludeList     if true, exclude rather than include, the slice list.
	 * @param inputImage      the input image.
	 * @param outputPath      the output path, or null if not known.
	 * @param quietMode       if true, don't write progress to the console.
	 * @param monitorWindow   the ExtractorWindow for progress messages, or null if not required.
	 * @param imageHolder     the application's image holder.
	 * @param discardOutput   if true, close the output image rather than handing it to the image holder.
	 * @throws InvalidArgumentException if the arguments are inconsistent.
	 * @throws CancelledException       if interactive mode and the user cancelled.
	 */
	SliceExtractionWorker(boolean odd,
						  boolean even,
						  Integer firstSlice,
						  Integer lastSlice,
						  Integer sliceStep,
						  String sliceList,
						  boolean excludeList,
						  MultiSliceImage inputImage,
						  String outputPath,
						  boolean quietMode,
						  ExtractorWindow monitorWindow,
						  com.velsavia.display.AppContext imageHolder,
						  boolean discardOutput)
		throws InvalidArgumentException, CancelledException
	{
		// The window may be null; the superclass then has no progress parent.
		super(monitorWindow);
		this.monitorWindow = monitorWindow;
		this.imageHolder = imageHolder;
		this.inputImage = inputImage;
		this.quietMode = quietMode;

		/*
		 * check for inconsistent arguments and create the sliceNumbers array.
		 */
		if (odd)
		{
			// odd and even each repeat the same mutual-exclusion checks, so either flag alone
			// triggers them.
			if (even)
				throw new InvalidArgumentException("options odd and even are mutually exclusive");
			if (sliceStep != null)
				throw new InvalidArgumentException("options odd and slice step are mutually exclusive");
			if (sliceList != null)
				throw new InvalidArgumentException("options odd slices and numbered slices are mutually exclusive");
		}
		if (even)
		{
			if (odd)
				throw new InvalidArgumentException("options odd and even are mutually exclusive");
			if (sliceStep != null)
				throw new InvalidArgumentException("options even and slice step are mutually exclusive");
			if (sliceList != null)
				throw new InvalidArgumentException("options even slices and numbered slices are mutually exclusive");
		}
		// At least one selection must be given; a lone first or last slice does not count.
		if (!odd && !even && sliceStep == null && sliceList == null)
			throw new InvalidArgumentException("no slices to extract specified");

		// An explicit slice list cannot be combined with any range options.
		if (firstSlice != null && sliceList != null)
			throw new InvalidArgumentException("specifying first slice and numbered slices are mutually exclusive");
		if (lastSlice != null && sliceList != null)
			throw new InvalidArgumentException("specifying last slice and numbered slices are mutually exclusive");
		if (sliceStep != null && sliceList != null)
			throw new InvalidArgumentException("specifying slice step and numbered slices are mutually exclusive");

		// get the number of slices in the input image
		int inputNSlices;
		try
		{
			// Total slice count across all dimensions; all slice numbers below are 1-based against
			// it.
			inputNSlices = inputImage.getTotalNSlices();
		}
		catch (InvalidImageException ex)
		{
			throw new InvalidArgumentException("couldn't get number of slices from input image");
		}

		// get the first slice to extract
		int first = 1;
		if (firstSlice != null)
			first = firstSlice.intValue();
		if (first < 1 || first > inputNSlices)
			throw new InvalidArgumentException("first slice is outside valid range 1.." + inputNSlices);

		// get the last slice to extract
		int last = inputNSlices;
		if (lastSlice != null)
			last = lastSlice.intValue();
		if (last < 1 || last > inputNSlices)
			throw new InvalidArgumentException("last slice is outside valid range 1.." + inputNSlices);

		// we might want to extract slices in reverse order
		int step = 1;
		// A reversed range defaults to stepping down, e.g. first 8, last 3 gives 8,7,6,5,4,3. An
		// explicit step overrides this, so first 8, last 3, step 2 selects nothing and is rejected
		// below.
		if (last < first)
			step = -1;
		if (sliceStep != null)
			step = sliceStep.intValue();
		if (step == 0)
			throw new InvalidArgumentException("invalid zero slice step");

		if (sliceList == null) // no slice numbers specified
		{
			List<Integer> sliceNumberList = new LinkedList<Integer>();
			// The loop condition follows the sign of step; e.g. first 1, last 10, step 3 gives
			// 1,4,7,10.
			for (int slice = first; (step > 0 && slice <= last) ||
				(step < 0 && slice >= last); slice += step)
			{
				// exclude even (or odd) slices if requested
				if (odd && slice / 2 * 2 != slice) // odd slice
					sliceNumberList.add(slice);
				else if (even && slice / 2 * 2 == slice) // even slice
					sliceNumberList.add(slice);
				else if (!odd && !even) // slices not odd or even specified
					sliceNumberList.add(slice);
			}
			// Slice numbers are kept in the order visited, so a descending range gives the output
			// in reverse order.
			sliceNumbers = new int[sliceNumberList.size()];
			for (int i = 0; i < sliceNumbers.length; i++)
				sliceNumbers[i] = sliceNumberList.get(i).intValue();
		}
		else // specific slice numbers were requested
		{
			// first parse the string supplied
			IntegerListParser parser = new IntegerListParser(sliceList);
			try
			{
				// Parsed numbers are limited to 1..inputNSlices; with exclusion the complement
				// within that range is taken.
				this.sliceNumbers = parser.getList(1, inputNSlices);
				if (excludeList)
					this.sliceNumbers = IntegerListParser.notList(this.sliceNumbers, 1, inputNSlices);
			}
			catch (java.text.ParseException ex)
			{
				throw new InvalidArgumentException("invalid slice numbers: " + ex.getMessage());
			}
		} // if sliceList == null

		// Rejects an empty selection, e.g. odd over a single even slice, or excluding every slice.
		if (sliceNumbers == null || sliceNumbers.length < 1)
			throw new InvalidArgumentException("no slices to extract");

		/*
		 * work out where to write the output image
		 */
		boolean interactive = discardOutput || (imageHolder == null);
		// The output image has one slice per selected number, in selection order.
		this.outputImage = createOutputImage(inputImage, outputPath, sliceNumbers.length, interactive);

		if (this.outputImage == null)
			throw new InvalidArgumentException("null output image (INTERNAL ERROR)");

		// get the pixel type of the output image
		try
		{
			this.pixelType = this.outputImage.getPixelDataType();
		}
		catch (InvalidImageException ex)
		{
			throw new InvalidArgumentException(ex.getMessage());
		}

		this.outputImage.appendAuditInfo("Vendor", "Example_Vendor");
		this.outputImage.appendAuditInfo("Class that created this image", this.getClass().getName());
		this.outputImage.appendAuditInfo("Build version", Build.getVersion());
		String inputImageSource = "<unknown>";
		if (inputImage.getSuggestedFileName() != null)
			inputImageSource = inputImage.getSuggestedFileName();
		this.outputImage.appendAuditInfo("Input image", inputImageSource);
		StringBuilder slicesExtracted = new StringBuilder();
		// Builds a comma list such as "3,7,9"; the length check above keeps the last-index access
		// valid.
		for (int s = 0; s < sliceNumbers.length - 1; s++)
			slicesExtracted.append(sliceNumbers[s] + ",");
		slicesExtracted.append(sliceNumbers[sliceNumbers.length - 1]);
		this.outputImage.appendAuditInfo("Slices extracted", slicesExtracted.toString());
		// Stores the computed interactive flag, not the argument, so a null image holder always
		// forces closing.
		this.discardOutput = interactive;
	} // constructor

	/**
	 * Creates the output image.
	 * <p>
	 * If in interactive mode and a path is supplied, creates a MultiSliceImage instance at the path.
	 * If in interactive mode and no path is supplied, creates the image with the help of the monitor window.
	 * If in non-interactive mode, creates a MultiSliceImage instance.
	 *
	 * @param inputImage  the input image.
	 * @param outputPath  the path to store the output image, or null in interactive mode.
	 * @param nSlices     the number of slices in the output image.
	 * @param interactive true if we're in interactive mode.
	 * @return the output image.
	 */
	MultiSliceImage createOutputImage(MultiSliceImage inputImage,
									  String outputPath,
									  int nSlices,
									  boolean interactive)
		throws InvalidArgumentException, CancelledException
	{
		try
		{
			if (interactive)
			{
				// With a path the image is created at that path; without one the monitor window
				// handles creating it.
				if (outputPath != null)
					this.outputImage = MultiSliceImage.getInstance(outputPath, inputImage, nSlices);
				else
					this.outputImage = MultiSliceImage.getInstance(this.monitorWindow, inputImage, nSlices);
			}
			else
				this.outputImage = MultiSliceImage.getInstance(inputImage, nSlices);

			// A null image here means the user backed out of creating the output.
			if (this.outputImage == null)
				throw new CancelledException("cancelled");
			return this.outputImage;
		}
		catch (InvalidImageException ex)
		{
			if (this.monitorWindow != null)
				this.monitorWindow.showStatus(ex.getMessage());
			throw new InvalidArgumentException(ex.getMessage());
		}
		catch (IOException ex)
		{
			if (this.monitorWindow != null)
				this.monitorWindow.showStatus(ex.getMessage());
			throw new InvalidArgumentException(ex.getMessage());
		}
		catch (OutOfMemoryError ex)
		{
			if (this.monitorWindow != null)
				this.monitorWindow.showStatus("out of memory");
			throw new InvalidArgumentException("not enough memory for result");
		}
	} // createOutputImage method

	/**
	 * Extract slices from the old slice volume and put them into the new volume in the background.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// set the thread priority
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

		// The array is passed back into getSlice so each slice can reuse the previous buffer.
		Object imageArray = null;
		InfoList infoList = null;

		// the minimum and maximum pixel values
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;

		// create the progress monitor
		if (this.monitorWindow != null)
			this.monitor = new ProgressMonitor(this.monitorWindow,
				"Slice Extractor",
				"Extracting slices ...",
				0, sliceNumbers.length);

		/* The main processing loop; for each slice,
		 * copy the data and info.
		 */
		if (this.monitorWindow == null && !this.quietMode)
			System.out.print("Extracting slices ");
		try
		{
			for (int i = 0; i < sliceNumbers.length; i++)
			{
				// get the old slice index
				int oldSliceIndex = sliceNumbers[i] - 1;

				// update progress
				if (this.monitor != null)
				{
					try
					{
						// The progress monitor only exists with a window, so cancellation is
						// checked only there.
						this.checkCancelled(i);
					}
					catch (CancelledException ex)
					{
						return ExitCode.CANCELLED_BY_USER;
					}
				}
				else if (!this.quietMode)
					System.out.print(Integer.toString(oldSliceIndex + 1) + " ");

				// copy the old image slice into the object array
				try
				{
					imageArray = this.inputImage.getSlice(imageArray, oldSliceIndex);

					// copy the slice info
					if (this.inputImage instanceof InfoStorer)
					{
						try
						{
							// A slice without info keeps the previous slice's list, which is then
							// written for this slice.
							infoList = ((InfoStorer) this.inputImage).getSliceInfoList(oldSliceIndex);
						}
						catch (IndexOutOfBoundsException ex)
						{
						}
					}
				}
				catch (InvalidImageException ex)
				{
					// A failed read is recorded and the loop continues, writing the buffer left
					// from the previous slice.
					this.errorMessage = "problem reading slice " + (oldSliceIndex + 1) +
						": " + ex.getMessage();
				}

				try
				{
					// update the min and max pixel values
					if (this.pixelType == PixelDataType.BINARY)
					{
						// Fixed ranges for binary and colour types avoid scanning pixel data; 0..1
						// and 0..255.
						min = 0;
						max = 1;
					}
					else if (this.pixelType == PixelDataType.BYTE)
					{
						byte[] byteArray = (byte[]) imageArray;
						for (int p = 0; p < byteArray.length; p++)
						{
							if (byteArray[p] < min)
								min = byteArray[p];
							if (byteArray[p] > max)
								max = byteArray[p];
						}
					}
					else if (this.pixelType == PixelDataType.UBYTE)
					{
						byte[] byteArray = (byte[]) imageArray;
						for (int p = 0; p < byteArray.length; p++)
						{
							// Unsigned types are masked, e.g. byte -1 counts as 255 and short -1
							// as 65535.
							int unsignedValue = byteArray[p] & 0xff;
							if (unsignedValue < min)
								min = unsignedValue;
							if (unsignedValue > max)
								max = unsignedValue;
						}
					}
					else if (this.pixelType == PixelDataType.SHORT)
					{
						short[] shortArray = (short[]) imageArray;
						for (int p = 0; p < shortArray.length; p++)
						{
							if (shortArray[p] < min)
								min = shortArray[p];
							if (shortArray[p] > max)
								max = shortArray[p];
						}
					}
					else if (this.pixelType == PixelDataType.USHORT)
					{
						short[] shortArray = (short[]) imageArray;
						for (int p = 0; p < shortArray.length; p++)
						{
							int unsignedValue = shortArray[p] & 0xffff;
							if (unsignedValue < min)
								min = unsignedValue;
							if (unsignedValue > max)
								max = unsignedValue;
						}
					}
					else if (this.pixelType == PixelDataType.INT)
					{
						int[] intArray = (int[]) imageArray;
						for (int p = 0; p < intArray.length; p++)
						{
							if (intArray[p] < min)
								min = intArray[p];
							if (intArray[p] > max)
								max = intArray[p];
						}
					}
					else if (this.pixelType == PixelDataType.RGB_INTERLACED ||
						this.pixelType == PixelDataType.RGB_BY_PLANE ||
						this.pixelType == PixelDataType.COLOURPACKED)
					{
						min = 0;
						max = 255;
					}

					// Output index i is the position in the selection, not the source slice
					// number.
					this.outputImage.putSlice(imageArray, i);
					if (this.outputImage instanceof InfoStorer)
					{
						try
						{
							((InfoStorer) this.outputImage).setSliceInfoList(infoList, i);
						}
						catch (InvalidImageException ex)
						{
						}
					}
				}
				catch (InvalidImageException ex)
				{
					this.errorMessage = "problem writing slice " + (i + 1) + ": " +
						ex.getMessage();
				}
			} // for each slice

			if (this.monitorWindow == null && !this.quietMode)
				System.out.println("");

			// set the min and max of this image
			if (min != Integer.MAX_VALUE && max != Integer.MIN_VALUE)
			{
				try
				{
					this.outputImage.setMinMax(min, max);
				}
				catch (InvalidImageException ex)
				{
					; // ignore
				}
			}
		}
		catch (java.lang.OutOfMemoryError ex)
		{
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
		finally
		{
			// close the files
			try
			{
				// The input image is closed on every exit path, including cancel and
				// out-of-memory.
				this.inputImage.close();
			}
			catch (InvalidImageException ex)
			{
			}
			catch (IOException ex)
			{
			}

			try
			{
				// close the output image, or hand it to the image holder if not cancelled
				if (this.outputImage instanceof UNCImage)
				{
					try
					{
						// UNC output needs its 3D block parameters set before it is closed or
						// handed on.
						this.outputImage.set3DBlockParameters();
					}
					catch (InvalidImageException ex)
					{
					}
				}
				// Cancelled or discarded output is closed; otherwise it replaces the holder's
				// current image only if unloading that succeeds.
				if (this.discardOutput || this.isCancelled())
					this.outputImage.close();
				else
				{
					this.outputImage.setSuggestedFileName("Output_From_Slice_Extraction");
					if (this.imageHolder.unloadImage())
						this.imageHolder.loadImage(this.outputImage);
				}
			}
			catch (InvalidImageException ex)
			{
				this.errorMessage = "problem closing output image: " + ex.getMessage();
			}
			catch (IOException ex)
			{
				this.errorMessage = "problem closing output image: " + ex.getMessage();
			}
		} // finally

		// Errors in reading, writing or closing still return NORMAL; the caller checks
		// errorMessage.
		return ExitCode.NORMAL;
	} // doInBackground()


	/**
	 * Tell the parent monitorWindow that we have finished, and show an error message if there was one.
	 */
	@Override
	public void done()
	{
		if (this.monitorWindow != null)
		{
			// The window is told the worker is finished before super.done runs; errors are shown
			// afterwards.
			this.monitorWindow.removeActionWorker(this);
			this.monitorWindow.showStatus("slice extraction done");
		}
		super.done();
		if (this.errorMessage != null &&
			this.monitorWindow != null)
		{
			this.monitorWindow.showError(this.errorMessage);
			this.monitorWindow.showStatus(this.errorMessage);
		}
	} // done()

} // class SliceExtractionWorker
