package com.velsavia.apps.mask;

import com.velsavia.platform.ExitCode;
import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ProgressMonitor;

/**
 * This class masks a {@link MultiSliceImage}. It can use Regions of Interest (ROIs) or a Mask image to
 * mask the image, replacing the masked-out pixels with a background intensity.
 */
public class SliceMasker extends MonitorWorker
{
	/**
	 * The default background intensity.
	 */
	static final double DEFAULT_BACKGROUND = 0.0;

	static final boolean ENABLED_BY_DEFAULT = true;

	static final boolean CONVERT_TO_BYTE = true;

	/**
	 * The default mode for combining ROIs.
	 */
	static final CombineMode DEFAULT_COMBINE_MODE = CombineMode.XOR;

	MultiSliceImage inputImage;
	MultiSliceImage maskImage;
	List roiList = null;
	MultiSliceImage outputImage;
	double backgroundIntensity;
	CombineMode roiCombineMode;
	MaskAction maskAction;
	ImageOrganiserFrame organiserFrame;

	AppContext imageHandler = null;
	boolean discardOutput = false;
	boolean verbose = false;

	/**
	 * Constructor for command line app - NO NEED TO CHECK BACKGROUND INTENSITY FOR VALIDITY.
	 *
	 * @param inputImage          the {@link MultiSliceImage} to be masked.
	 * @param maskImage           the {@link MultiSliceImage} used for masking, which must have the same
	 *                            numbers of rows and columns as inputImage, and a number of slices that divides
	 *                            the number of slices of inputImage. This can be null, in which case the roiList argument must not be null.
	 * @param roiList             list of {@link ROI}s used for masking. If ROIs which are marked as deleted are included in the list,
	 *                            they are ignored. If this list is null, the maskImage argument must not be null.
	 * @param roiFileName         the file name of the ROI list, or null if not available.
	 * @param backgroundIntensity the background intensity used for masking replacement.
	 * @param roiCombineMode      instructs on how to combine the ROIs to form a single mask for each slice of the input image.
	 * @param maskAction          instructs on how to interpret the mask, e.g. whether to mask inside or outside.
	 * @param outputFileName      file name for the masked image. This argument is required for use at the command line.
	 * @param verbose             set to false to suppress calls to System.out.print*() and System.err.print*()
	 * @throws InvalidArgumentException if one of the arguments was invalid.
	 */
	public SliceMasker( final MultiSliceImage inputImage,
						final MultiSliceImage maskImage,
						final List roiList,
						final String roiFileName,
						final double backgroundIntensity,
						final CombineMode roiCombineMode,
						final MaskAction maskAction,
						final String outputFileName,
						final boolean verbose )
			throws InvalidArgumentException
	{
		this( inputImage,
			  maskImage,
			  roiList,
			  roiFileName,
			  backgroundIntensity,
			  roiCombineMode,
			  maskAction,
			  (ImageOrganiserFrame)null,
			  (AppContext)null,
			  outputFileName,
			  true,
			  verbose );
	}

	/**
	 * Constructor, with ImageOrganiserFrame and AppContext.
	 *
	 * @param inputImage          the {@link MultiSliceImage} to be masked.
	 * @param maskImage           the {@link MultiSliceImage} used for masking, which must have the same
	 *                            numbers of rows and columns as inputImage, and a number of slices that divides
	 *                            the number of slices of inputImage. This can be null, in which case the roiList argument must not be null.
	 * @param roiList             list of {@link ROI}s used for masking. If ROIs which are marked as deleted are included in the list,
	 *                            they are ignored. If this list is null, the maskImage argument must not be null.
	 * @param roiFileName         the file name of the ROI list, or null if not available.
	 * @param backgroundIntensity the background intensity used for masking replacement.
	 * @param roiCombineMode      instructs on how to combine the ROIs to form a single mask for each slice of the input image.
	 * @param maskAction          instructs on how to interpret the mask, e.g. whether to mask inside or outside.
	 * @param organiserFrame      the organiser frame for this invocation, or null if not using this class in GUI mode.
	 * @param imageHandler        the AppContext which wants to handle the masked image, or null.
	 * @param readFromFile        if true, the output image is created as a new {@link MultiSliceImage} and is closed
	 *                            when masking completes. If false, the output image is a clone of the input image
	 *                            which is handed to the imageHandler when masking completes.
	 * @throws InvalidArgumentException if one of the arguments was invalid.
	 */
	public SliceMasker( final MultiSliceImage inputImage,
						final MultiSliceImage maskImage,
						final List roiList,
						final String roiFileName,
						final double backgroundIntensity,
						final CombineMode roiCombineMode,
						final MaskAction maskAction,
						final ImageOrganiserFrame organiserFrame,
						final AppContext imageHandler,
						final boolean readFromFile )
			throws InvalidArgumentException
	{
		this( inputImage,
			  maskImage,
			  roiList,
			  roiFileName,
			  backgroundIntensity,
			  roiCombineMode,
			  maskAction,
			  organiserFrame,
			  imageHandler,
			  (String)null,
			  readFromFile,
			  false );
	}

	/**
	 * Master constructor.
	 *
	 * @param inputImage          the {@link MultiSliceImage} to be masked.
	 * @param maskImage           the {@link MultiSliceImage} used for masking, which must have the same
	 *                            numbers of rows and columns as inputImage, and a number of slices that divides
	 *                            the number of slices of inputImage. This can be null, in which case the roiList argument must not be null.
	 * @param roiList             list of {@link ROI}s used for masking. If ROIs which are marked as deleted are included in the list,
	 *                            they are ignored. If this list is null, the maskImage argument must not be null.
	 * @param roiFileName         the file name of the ROI list, or null if not available.
	 * @param backgroundIntensity the background intensity used for masking replacement.
	 * @param roiCombineMode      instructs on how to combine the ROIs to form a single mask for each slice of the input image.
	 * @param maskAction          instructs on how to interpret the mask, e.g. whether to mask inside or outside.
	 * @param organiserFrame      the organiser frame for this invocation, or null if not using this class in GUI mode.
	 * @param imageHandler        the AppContext which wants to handle the masked image, or null.
	 * @param outputFileName      file name for the masked image. For GUI use, pass this as null.
	 * @param readFromFile        if true, the output image is created as a new {@link MultiSliceImage} and is closed
	 *                            when masking completes. If false, the output image is a clone of the input image
	 *                            which is handed to the imageHandler when masking completes.
	 * @param verbose             set to false to suppress calls to System.out.print*() and System.err.print*()
	 * @throws InvalidArgumentException if one of the arguments was invalid.
	 */
	SliceMasker( final MultiSliceImage inputImage,
				 final MultiSliceImage maskImage,
				 final List roiList,
				 final String roiFileName,
				 final double backgroundIntensity,
				 final CombineMode roiCombineMode,
				 final MaskAction maskAction,
				 final ImageOrganiserFrame organiserFrame,
				 final AppContext imageHandler,
				 final String outputFileName,
				 final boolean readFromFile,
				 final boolean verbose )
			throws InvalidArgumentException
	{
		super( organiserFrame );

		this.organiserFrame = organiserFrame;
		this.imageHandler = imageHandler;
		this.inputImage = inputImage;
		this.backgroundIntensity = backgroundIntensity;
		this.roiCombineMode = roiCombineMode;
		this.maskAction = maskAction;
		this.verbose = verbose;

		// without an image handler the output can't be handed on, so it is discarded
		boolean discard = ( readFromFile || ( imageHandler == null ) );
		this.discardOutput = discard;
		this.outputImage = this.createOutputImage( inputImage, maskImage, outputFileName, discard );

		// write the settings as audit header info:
		this.outputImage.appendAuditInfo( "Vendor", "Acme_Imaging_Corp" );
		this.outputImage.appendAuditInfo( "Class that created this image", this.getClass().getName() );
		this.outputImage.appendAuditInfo( "Build version", Build.getVersion() );
		String inputImageSuggestedFileName = "<unknown>";
		if ( inputImage != null )
		{
			if ( inputImage.getSuggestedFileName() != null )
				inputImageSuggestedFileName =
						inputImage.getSuggestedFileName();
		}
		this.outputImage.appendAuditInfo( "Input image",
										  inputImageSuggestedFileName );
		this.outputImage.appendAuditInfo( "Background intensity",
										  Double.toString( backgroundIntensity ) );
		this.outputImage.appendAuditInfo( "Mask action",
										  maskAction.toString() );
		if ( maskImage != null )
		{
			String maskImageSuggestedFileName = "<unknown>";
			if ( maskImage.getSuggestedFileName() != null )
				maskImageSuggestedFileName =
						maskImage.getSuggestedFileName();
			this.outputImage.appendAuditInfo( "Mask image",
											  maskImageSuggestedFileName );
			this.maskImage = maskImage;
		}
		else
		{
			// At least one of mask image or ROI list is required. When both are given, the mask
			// image is used and the ROI list is ignored.
			if ( roiList == null )
				throw new InvalidArgumentException( "invalid arguments: neither mask image" +
													" nor ROIs supplied" );
			// else
			this.roiList = roiList;
			if ( roiFileName != null )
				this.outputImage.appendAuditInfo( "Mask ROI file name",
												  roiFileName );
			this.outputImage.appendAuditInfo( "ROI combine mode",
											  roiCombineMode.toString() );
		}
	} // constructor


	/**
	 * Utility method to create an output {@link MultiSliceImage}.
	 *
	 * @param image        the input image which is to be masked.
	 * @param maskImage    the {@link MultiSliceImage} used for masking, which must have the same
	 *                     numbers of rows and columns as image, and a number of slices that divides
	 *                     the number of slices of image. May be null.
	 * @param fileName     the output file name: must be set in command line mode.
	 * @param readFromFile if true, the returned image will be a new {@link MultiSliceImage}
	 *                     (written to fileName if that is not null). If false, the returned
	 *                     image will be a clone of image.
	 * @return a {@link MultiSliceImage} which can be filled with the masked data.
	 * @throws InvalidArgumentException if maskImage is invalid or the output image cannot be created.
	 */
	MultiSliceImage createOutputImage( final MultiSliceImage image,
									   final MultiSliceImage maskImage,
									   final String fileName,
									   final boolean readFromFile )
			throws InvalidArgumentException
	{
		// The mask's geometry is checked before the output image is created, so a bad mask fails
		// without allocating output.
		if ( maskImage != null )
		{
			int nCols;
			int nRows;
			int nSlices;
			try
			{
				nCols = image.getNCols();
				nRows = image.getNRows();
				nSlices = image.getTotalNSlices();
			}
			catch ( InvalidImageException e )
			{
				if ( this.organiserFrame != null )
					this.organiserFrame.showStatus( "invalid input image" );
				throw new InvalidArgumentException( "invalid input image: " + e.getMessage() );
			}
			try
			{
				if ( maskImage.getNCols() != nCols )
				{
					if ( this.organiserFrame != null )
						this.organiserFrame.showStatus( "invalid mask image" );
					throw new InvalidArgumentException( "Invalid mask image:  number of columns ("
														+ maskImage.getNCols()
														+ ") is different from image to be masked ("
														+ nCols
														+ ")" );
				}
				// else
				if ( maskImage.getNRows() != nRows )
				{
					if ( this.organiserFrame != null )
						this.organiserFrame.showStatus( "invalid mask image" );
					throw new InvalidArgumentException( "Invalid mask image:  number of rows ("
														+ maskImage.getNRows()
														+ ") is different from image to be masked ("
														+ nRows
														+ ")" );
				}
				// else
				if ( nSlices % maskImage.getTotalNSlices() != 0 )
				{
					if ( this.organiserFrame != null )
						this.organiserFrame.showStatus( "invalid mask image" );
					throw new InvalidArgumentException( "Invalid mask image:  cannot mask a "
														+ nSlices
														+ "-slice image with a "
														+ maskImage.getTotalNSlices()
														+ "-slice image" );
				}
				// else OK
			}
			catch ( InvalidImageException e )
			{
				if ( this.organiserFrame != null )
					this.organiserFrame.showStatus( "invalid input image" );
				throw new InvalidArgumentException( "invalid mask image: " + e.getMessage() );
			}
		}

		try
		{
			// When fileName is null, the new image is created through the organiser frame instead
			// of being written to a named file.
			if ( readFromFile )
			{
				if ( fileName != null )
					return MultiSliceImage.getInstance( image, image.getClass(),
														new File( fileName ) );
				// else
				return MultiSliceImage.getInstance( this.organiserFrame, image );
			}
			// else
			try
			{
				// The clone starts with the input's data. Every slice is overwritten by putSlice
				// during masking.
				return (MultiSliceImage)image.clone();
			}
			catch ( CloneNotSupportedException e )
			{
				if ( this.organiserFrame != null )
					this.organiserFrame.showStatus( e.getMessage() );
				throw new InvalidArgumentException( e.getMessage() );
			}
		}
		catch ( InvalidImageException e )
		{
			if ( this.organiserFrame != null )
				this.organiserFrame.showStatus( e.getMessage() );
			throw new InvalidArgumentException( e.getMessage() );
		}
		catch ( IOException e )
		{
			if ( this.organiserFrame != null )
				this.organiserFrame.showStatus( e.getMessage() );
			throw new InvalidArgumentException( e.getMessage() );
		}
		catch ( OutOfMemoryError e )
		{
			if ( this.organiserFrame != null )
				this.organiserFrame.showStatus( "out of memory" );
			throw new InvalidArgumentException( "not enough memory for result" );
		}
	} // createOutputImage()


	/**
	 * Do the masking by masking all the slices in turn in a background thread.
	 *
	 * @return appropriate return code from {@link com.velsavia.platform.ExitCode}.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// run slightly below normal priority
		Thread.currentThread().setPriority( 4 );

		PixelDataType pixelDataType;
		PixelDataType maskPixelDataType = null;
		if ( organiserFrame != null )
		{
			try
			{
				// The progress maximum is the slice count, matching the slice index passed to
				// checkCancelled.
				monitor = new ProgressMonitor( organiserFrame,
											   "Masking slices ",
											   "",
											   0, this.outputImage.getTotalNSlices() );
			}
			catch ( InvalidImageException e )
			{
			}
		}
		else if ( verbose )
			System.out.print( "Masking slices " );

		try
		{
			int nCols;
			int nRows;
			int bandPixelsPerSlice;
			int nSlices;
			Object origSlice = null;
			Object maskSlice = null;
			float pixelXSize = 1.0f;
			float pixelYSize = 1.0f;
			Object roiSlice = null;
			try
			{
				pixelDataType = this.inputImage.getPixelDataType();
				if ( this.maskImage != null )
					maskPixelDataType = this.maskImage.getPixelDataType();
				nCols = this.inputImage.getNCols();
				nRows = this.inputImage.getNRows();
				// This is the pixel count of one slice: for example 256 columns by 256 rows gives
				// 65536 pixels.
				bandPixelsPerSlice = nCols * nRows;
				nSlices = this.inputImage.getTotalNSlices();
			}
			catch ( InvalidImageException e )
			{
				errorMessage = "couldn't read info from input image: " + e.getMessage();
				return ExitCode.INVALID_IMAGE_ERROR;
			}

			// Pixel sizes are read only for ROI masking, because mask images work pixel by pixel.
			// A missing size falls back to 1.0 mm.
			if ( this.roiList != null )
			{
				try
				{
					pixelXSize = this.inputImage.getPixelXSize(); // mm
				}
				catch ( ParameterNotSetException e )
				{
					if ( verbose )
						System.err.println( "Masker: WARNING: " + e.getMessage() + ". Assuming 1.0 mm." );
				}
				try
				{
					pixelYSize = this.inputImage.getPixelYSize(); // mm
				}
				catch ( ParameterNotSetException e )
				{
					if ( verbose )
						System.err.println( "Masker: WARNING: " + e.getMessage() + ". Assuming 1.0 mm." );
				}
			}

			// The background is clamped to the range of the pixel type and then rounded to a whole
			// number before any slice is touched. For example, 300.0 becomes 255 for UBYTE, and
			// -3.6 becomes -4 for SHORT. FLOAT and DOUBLE keep the exact value.
			if ( pixelDataType.equals( PixelDataType.UBYTE ) ||
					pixelDataType.isColourType() )
			{
				if ( this.backgroundIntensity < 0.0 )
					this.backgroundIntensity = 0.0;
				if ( this.backgroundIntensity > 255.0 )
					this.backgroundIntensity = 255.0;
				this.backgroundIntensity = (int)Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.BYTE ) )
			{
				if ( this.backgroundIntensity < Byte.MIN_VALUE )
					this.backgroundIntensity = Byte.MIN_VALUE;
				if ( this.backgroundIntensity > Byte.MAX_VALUE )
					this.backgroundIntensity = Byte.MAX_VALUE;
				this.backgroundIntensity = (int)Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.SHORT ) )
			{
				if ( this.backgroundIntensity < Short.MIN_VALUE )
					this.backgroundIntensity = Short.MIN_VALUE;
				if ( this.backgroundIntensity > Short.MAX_VALUE )
					this.backgroundIntensity = Short.MAX_VALUE;
				this.backgroundIntensity = (int)Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.USHORT ) )
			{
				if ( this.backgroundIntensity < 0.0 )
					this.backgroundIntensity = 0.0;
				// 65535 is the largest unsigned 16-bit value. A request of 70000.0 is clamped to
				// it.
				if ( this.backgroundIntensity > (long)65535 )
					this.backgroundIntensity = 65535.0;
				this.backgroundIntensity = (int)Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.INT ) )
			{
				if ( this.backgroundIntensity < Integer.MIN_VALUE )
					this.backgroundIntensity = Integer.MIN_VALUE;
				if ( this.backgroundIntensity > Integer.MAX_VALUE )
					this.backgroundIntensity = Integer.MAX_VALUE;
				this.backgroundIntensity = (int)Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.UINT ) )
			{
				if ( this.backgroundIntensity < 0.0 )
					this.backgroundIntensity = 0.0;
				if ( this.backgroundIntensity > 4294967295.0 )
					this.backgroundIntensity = 4294967295.0;
				// There is no int cast here, because the UINT upper limit 4294967295 exceeds
				// Integer.MAX_VALUE. Math.round returns a long, which the double holds.
				this.backgroundIntensity = Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.LONG ) )
			{
				if ( this.backgroundIntensity < Long.MIN_VALUE )
					this.backgroundIntensity = Long.MIN_VALUE;
				if ( this.backgroundIntensity > Long.MAX_VALUE )
					this.backgroundIntensity = Long.MAX_VALUE;
				this.backgroundIntensity = Math.round( this.backgroundIntensity );
			}
			else if ( pixelDataType.equals( PixelDataType.FLOAT ) ||
					pixelDataType.equals( PixelDataType.DOUBLE ) )
			{
				// no need to round
			}
			else
			{
				errorMessage = "cannot handle images of type " +
						pixelDataType.toString();
				return ExitCode.INVALID_ARGUMENT;
			}

			// now mask the slices:
			int maskSliceIndex = 0;
			int minValue = Integer.MAX_VALUE;
			int maxValue = Integer.MIN_VALUE;
			for ( int slice = 0; slice < nSlices; slice++ )
			{
				try
				{
					// Cancellation is checked before each slice, so a cancel leaves
					// already-written slices in the output and returns early.
					this.checkCancelled( "Masking slice " + Integer.toString( slice ), slice );
				}
				catch ( CancelledException ce )
				{
					return ExitCode.CANCELLED_BY_USER;
				}
				if ( verbose )
					System.out.print( Integer.toString( slice + 1 ) + " " );

				// instruct the input image to read in a slice
				try
				{
					// The previous slice array is passed back in so the same buffer can be
					// refilled for each slice. The masked result is then written from it.
					origSlice = this.inputImage.getSlice( origSlice, slice );
				}
				catch ( InvalidImageException e )
				{
					errorMessage = "problem getting slice " + ( slice + 1 ) +
							" for input image: " + e.getMessage();
					return ExitCode.INVALID_IMAGE_ERROR;
				}

				if ( this.maskImage != null )
				{  // using a mask image
					// instruct the mask image to read in the slice
					try
					{
						// The mask slice buffer is reused in the same way.
						maskSlice = this.maskImage.getSlice( maskSlice, maskSliceIndex );
					}
					catch ( InvalidImageException e )
					{
						errorMessage = "problem getting slice " + ( maskSliceIndex + 1 ) +
								" for mask image: " + e.getMessage();
						return ExitCode.INVALID_IMAGE_ERROR;
					}

					// apply the mask
					try
					{
						int[] stats = SliceMasker.applyMask( origSlice,
															 pixelDataType,
															 maskSlice,
															 maskPixelDataType,
															 bandPixelsPerSlice,
															 this.maskAction,
															 this.backgroundIntensity );
						// Per-slice min/max from applyMask are folded into the running range for
						// the whole image.
						if ( stats[0] < minValue ) minValue = stats[0];
						if ( stats[1] > maxValue ) maxValue = stats[1];
					}
					catch ( IllegalArgumentException e )
					{
						errorMessage = e.getMessage();
						return ExitCode.INVALID_IMAGE_ERROR;
					}
				}
				else
				{  // using ROI list
					// get the subset of ROIs which pertain to this slice
					List roiSubset = new LinkedList();  // N.B. never null and always size >= 1 (see later)
					for ( int i = 0; i < this.roiList.size(); i++ )
					{
						// The list is untyped, so each entry is cast to ROI. An entry of any other
						// type throws ClassCastException, which is reported as a non-specific
						// error.
						final ROI roi = (ROI)this.roiList.get( i );
						if ( !roi.isDeleted() )
						{
							// Only ROIs whose slice number equals the current total-slice index
							// apply.
							if ( roi.getSlice() == slice )
								roiSubset.add( roi );
						}
					}

					// A slice with no live ROIs still gets a one-entry list holding a marker at
					// the origin, so ROI.getStats is always given a non-empty list and the mask
					// action is still applied to that slice.
					if ( roiSubset.size() < 1 )
						roiSubset.add( new Marker( 0.0, 0.0 ) );
					// apply the mask
					try
					{
						ROI.getStats( roiSubset, origSlice, pixelDataType, // slice to mask
									  nCols, nRows, 0,
									  pixelXSize, pixelYSize,
									  this.roiCombineMode,
									  this.maskAction,
									  this.backgroundIntensity, (ComplexMode)null );
						// Histogram statistics are gathered only for integer and binary types. The
						// min/max are held in ints.
						if ( pixelDataType == PixelDataType.BINARY ||
								pixelDataType == PixelDataType.UBYTE ||
								pixelDataType == PixelDataType.BYTE ||
								pixelDataType == PixelDataType.SHORT ||
								pixelDataType == PixelDataType.USHORT ||
								pixelDataType == PixelDataType.INT ||
								pixelDataType == PixelDataType.UINT ||
								pixelDataType == PixelDataType.LONG )
						{
							try
							{
								Histogram histogram = new Histogram( origSlice, 0, nCols * nRows, pixelDataType );
								// The histogram's min/max are cast to int when they widen the
								// running range.
								if ( histogram.getHistoMin() < minValue ) minValue = (int)histogram.getHistoMin();
								if ( histogram.getHistoMax() > maxValue ) maxValue = (int)histogram.getHistoMax();
							}
							catch ( MultiSliceImageException e )
							{
								// carry on
							}
						}
					}
					catch ( ROIException e )
					{
						errorMessage = "problem masking slice " + ( slice + 1 ) +
								": " + e.getMessage();
						return ExitCode.ROI_ERROR;
					}
				}

				// update the output image
				try
				{
					outputImage.putSlice( origSlice, slice );
				}
				catch ( InvalidImageException e )
				{
					errorMessage = "problem putting slice " + ( slice + 1 ) +
							" to output image: " + e.getMessage();
					return ExitCode.IMAGE_WRITE_ERROR;
				}

				if ( this.maskImage != null )
				{
					maskSliceIndex++;
					try
					{
						// The mask slice index wraps round, so a short mask is reused cyclically.
						// For example, a 12-slice image with a 3-slice mask uses mask slices
						// 0,1,2,0,1,2,... for image slices 0 to 11.
						if ( maskSliceIndex >= this.maskImage.getTotalNSlices() )
							maskSliceIndex = 0;
					}
					catch ( InvalidImageException e )
					{
						errorMessage = "couldn't read info from mask image: " + e.getMessage();
						return ExitCode.INVALID_IMAGE_ERROR;
					}
				}
			}
			try
			{
				// The sentinels are still in place if no slice produced integer statistics, for
				// example with FLOAT data. In that case the output min/max is left as it was.
				if ( minValue != Integer.MAX_VALUE && maxValue != Integer.MIN_VALUE )
					outputImage.setMinMax( minValue, maxValue );
			}
			catch ( InvalidImageException ie )
			{
				// ignore
			}
			try
			{
				// The input image is closed only after every slice has been masked. The early
				// error returns leave it open.
				inputImage.close();
			}
			catch ( InvalidImageException | IOException e )
			{
				// swallow
			}
		}
		catch ( OutOfMemoryError e )
		{
			errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
		catch ( Throwable e )
		{
			errorMessage = e.getMessage();
			return ExitCode.NON_SPECIFIC_ERROR;
		}
		finally
		{
			if ( verbose )
				System.out.println( "" );
		}

		return ExitCode.NORMAL;
	} // doInBackground() method


	/**
	 * Called on the event-dispatching thread (not on the worker thread) after the {@code doInBackground}
	 * method has finished executing. Reports any error, then either hands the masked image to the
	 * image handler or closes it.
	 */
	@Override
	public void done()
	{
		// Status is updated and the worker removed before super.done(), so the frame no longer
		// lists this worker when errors are reported.
		if ( this.organiserFrame != null )
		{
			this.organiserFrame.showStatus( "masking complete" );
			this.organiserFrame.removeActionWorker( this );
		}

		super.done();
		if ( errorMessage != null )
		{  // there was an error
			if ( this.organiserFrame != null )
			{
				this.organiserFrame.showStatus( errorMessage );
				this.organiserFrame.showError( errorMessage );
			}
		}
		else try
		{
			// A cancelled run is closed even when it would otherwise have been handed on, so a
			// partly masked image is never loaded.
			if ( this.discardOutput || this.isCancelled() )
				outputImage.close(); // dispose of temp image.
			else
			{
				outputImage.setSuggestedFileName( "Output_From_Masker" );
				// If the handler declines to unload its current image, the masked image is not
				// loaded.
				if ( imageHandler.unloadImage() )  // discard current
					imageHandler.loadImage( outputImage ); // load the masked image
			}
		}
		catch ( InvalidImageException e )
		{
			// ignore
		}
		catch ( IOException e )
		{
			// ignore
		}

	} // done() method


	/**
	 * Helper method to apply a mask to an image slice.
	 *
	 * @param image                    the image slice array to be masked. The array will be modified in situ.
	 * @param outputImagePixelDataType the image pixel data type.
	 * @param maskArray                the array containing mask data.
	 * @param maskPixelDataType        the mask pixel data type.
	 * @param npixels                  the number of pixels in the image slice.
	 * @param maskAction               instructs on how to interpret the mask, e.g. whether to mask inside or outside.
	 * @param backgroundIntensity      the background intensity used for masking replacement.
	 * @return minimum and maximum pixel values in the masked image.
	 * @throws IllegalArgumentException if the image is of an unsupported data type.
	 */
	public static int[] applyMask( final Object image,
								   final PixelDataType outputImagePixelDataType,
								   final Object maskArray,
								   final PixelDataType maskPixelDataType,
								   final int npixels,
								   final MaskAction maskAction,
								   final double backgroundIntensity )
			throws IllegalArgumentException
	{
		boolean maskedPixel;
		int minValue = Integer.MAX_VALUE;
		int maxValue = Integer.MIN_VALUE;
		int imageIntValue;
		// Only UBYTE, BYTE, SHORT, USHORT, INT and BINARY update the min/max. For the other types
		// the returned pair stays at Integer.MAX_VALUE and Integer.MIN_VALUE.
		for ( int pixel = 0; pixel < npixels; pixel++ )
		{
			// get a value from the mask image at this pixel
			switch ( maskPixelDataType )
			{
				case BINARY:
					maskedPixel = ( (boolean[])maskArray )[pixel];
					break;
				case UBYTE:
				case BYTE:
					maskedPixel = ( (byte[])maskArray )[pixel] != 0;
					break;
				case USHORT:
				case SHORT:
					maskedPixel = ( (short[])maskArray )[pixel] != 0;
					break;
				case UINT:
				case INT:
					maskedPixel = ( (int[])maskArray )[pixel] != 0;
					break;
				case LONG:
					maskedPixel = ( (long[])maskArray )[pixel] != 0;
					break;
				case FLOAT:
					maskedPixel = ( (float[])maskArray )[pixel] != 0;
					break;
				case DOUBLE:
					maskedPixel = ( (double[])maskArray )[pixel] != 0;
					break;
				default:
					throw new IllegalArgumentException( "cannot handle mask images of type " + maskPixelDataType.toString() );
			}
			// Mask values are non-zero for "keep". For the inside actions the sense is inverted,
			// so after this line maskedPixel true always means keep the pixel and false means
			// replace it with the background.
			if ( ( maskAction == MaskAction.MASK_INSIDE ) || ( maskAction == MaskAction.MASK_INSIDE_SOFT ) )
				maskedPixel = !maskedPixel;

			// mask the output image at this pixel
			if ( outputImagePixelDataType.equals( PixelDataType.BINARY ) )
			{ // binary image
				if ( !maskedPixel )
					( (boolean[])image )[pixel] = !( backgroundIntensity < 0.5 );
				// Binary output always reports a min of 0 and a max of 1, whatever the pixels
				// hold.
				minValue = 0;
				maxValue = 1;
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.BYTE ) )
			{ // byte data image
				if ( !maskedPixel )
					( (byte[])image )[pixel] = (byte)backgroundIntensity;
				if ( ( (byte[])image )[pixel] < minValue )
					minValue = ( (byte[])image )[pixel];
				if ( ( (byte[])image )[pixel] > maxValue )
					maxValue = ( (byte[])image )[pixel];
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.UBYTE ) )
			{ // unsigned byte data image
				// Unsigned byte storage: a background of 200 is stored as the signed byte -56 and
				// is read back as 200 through the mask below.
				if ( !maskedPixel )
					( (byte[])image )[pixel] = (byte)((int)backgroundIntensity & 0xff);
				// Masking with 0xff reads the signed byte as unsigned, so -1 counts as 255 for the
				// min/max.
				imageIntValue = ( (byte[])image )[pixel] & 0xff;  // simulate unsigned value
				if ( imageIntValue < minValue )
					minValue = imageIntValue;
				if ( imageIntValue > maxValue )
					maxValue = imageIntValue;
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.SHORT ) )
			{ // short data image
				if ( !maskedPixel )
					( (short[])image )[pixel] = (short)backgroundIntensity;
				if ( ( (short[])image )[pixel] < minValue )
					minValue = ( (short[])image )[pixel];
				if ( ( (short[])image )[pixel] > maxValue )
					maxValue = ( (short[])image )[pixel];
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.USHORT ) )
			{ // unsigned short data image
				if ( !maskedPixel )
					( (short[])image )[pixel] = (short)((int)backgroundIntensity & 0xffff);
				// This is the same unsigned read for 16 bits: -1 counts as 65535.
				imageIntValue = ((short[])image )[pixel] & 0xffff; // simulate unsigned value
				if ( imageIntValue < minValue )
					minValue = imageIntValue;
				if ( imageIntValue > maxValue )
					maxValue = imageIntValue;
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.INT ) )
			{  // signed integer data image
				if ( !maskedPixel )
					( (int[])image )[pixel] = (int)backgroundIntensity;
				if ( ( (int[])image )[pixel] < minValue )
					minValue = ( (int[])image )[pixel];
				if ( ( (int[])image )[pixel] > maxValue )
					maxValue = ( (int[])image )[pixel];
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.UINT ) )
			{  // unsigned integer data image
				// The background is stored through a long, so values above Integer.MAX_VALUE keep
				// their low 32 bits. For example, 4294967295 is stored as -1.
				if ( !maskedPixel )
					( (int[])image )[pixel] = (int)((long)backgroundIntensity & 0xffffffffL);
				// never mind setting the min and max
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.LONG ) )
			{  // long integer data image
				if ( !maskedPixel )
					( (long[])image )[pixel] = (long)backgroundIntensity;
				// never mind setting the min and max
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.FLOAT ) )
			{  // float data image
				if ( !maskedPixel )
					( (float[])image )[pixel] = (float)backgroundIntensity;
			}
			else if ( outputImagePixelDataType.equals( PixelDataType.DOUBLE ) )
			{  // double float data image
				if ( !maskedPixel )
					( (double[])image )[pixel] = backgroundIntensity;
			}
			// cannot handle colour data types
			else
				throw new IllegalArgumentException( "cannot handle images of type " +
													outputImagePixelDataType.toString() );
		} // for each pixel

		return new int[]{minValue, maxValue};
	} // applyMask method
} // SliceMasker class
