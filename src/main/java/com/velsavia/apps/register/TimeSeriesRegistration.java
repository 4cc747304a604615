package com.velsavia.apps.register;

import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.platform.ExitCode;
import com.velsavia.graph.DataSet;
import com.velsavia.graph.PlotFrame;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.MultiContrastAnalysisFrame;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.IndexedTriangleArray;
import javax.swing.ProgressMonitor;
import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3d;

public class TimeSeriesRegistration extends MonitorWorker
{

	static final String    packagePath = "com/velsavia/apps/timeseriesregister";          // resource path of the application

	static final int defaultBins       = 128;                        // the default number of bins
	static final CostFunction defaultCostFunction = CostFunction.RMS_DIFF; // the default cost function to use
	static final Double unsetThreshold = null;                       // the default threshold for computing the cost function
	static final float defaultTolerance = 0.001f;                     // the default fractional tolerance
	static final boolean defaultRescale        = false;              // the default setting for rescaling intensities
	private static final int     defaultMaxIterations = 5000;

	private       MultiSliceImage[] images;               // the input images to register
	private final List              rois;                 // the list of ROIs to use to define the reference image
	private final TimeSeriesFrame         parentFrame;          // parent frame to report to
	private Integer      nTimePoints;          // the number of time points

	private final boolean           contiguousTimes;      // contiguous (or non-contiguous times in the TS)
	private final Integer           timePoint;            // the time point to which the ROIs correspond
	private final Double            threshold;            // the intensity threshold for use with cost function
	private final CostFunction      costFunction;         // the cost function to use
	private final boolean           rescaleIntensities;   // set if we should rescale intensities
	private float      fractionalTolerance;  // the fractional tolerance for each parameter
	private final TransformSpec initialTransform;         // the initial transform (with required parameters included)
	private final InterpolationType interpolationType = InterpolationType.LINEAR; // the interpolation type to use
	private final boolean           verbose;              // set if we're reporting output to standard output
	private final boolean           writeResults;         // set if the resulting transforms should be shown

	/**
	 * Constructor, taking the images to register directly.
	 *
	 * @param images             the input images to register
	 * @param initialTransform   the initial transform.
	 * @param nTimePoints        the number of time points.
	 * @param contiguousTimes    true if the time points are contiguous.
	 * @param rescaleIntensities true if we should rescale intensities.
	 * @param threshold          intensity threshold for use with cost functions.
	 * @param costFunction       cost function to use.
	 * @param rois               list of ROIs to use to define the reference image.
	 * @param timePoint          the time point to which the ROIs correspond.
	 * @param fractionalTolerance the fractional tolerance, or null for the default.
	 * @param verbose            set if we're reporting output to standard output.
	 * @throws InvalidArgumentException if there are any problems with the input parameters.
	 */
	public TimeSeriesRegistration( MultiSliceImage[] images,
	                               TransformSpec initialTransform,
	                               Integer nTimePoints,
	                               boolean contiguousTimes,
	                               boolean rescaleIntensities,
	                               Double threshold,
	                               CostFunction costFunction,
	                               List rois,
	                               Integer timePoint,
	                               Float fractionalTolerance,
	                               boolean verbose )
		throws InvalidArgumentException, InvalidImageException
	{
		// Without a parent frame there is no status or progress reporting, and the transforms are
		// not shown; only verbose output can report them.
		this( images,
		      (TimeSeriesFrame)null,
		      initialTransform,
		      nTimePoints,
		      contiguousTimes,
		      rescaleIntensities,
		      threshold,
		      costFunction,
		      rois,
		      timePoint,
		      fractionalTolerance,
		      false,
		      verbose );
	}

	/**
	 * Constructor, taking images from the given parameters reader.
	 *
	 * @param parentFrame        parent frame to report to.
	 * @param initialTransform   the initial transform.
	 * @param nTimePoints        the number of time points.
	 * @param rescaleIntensities true if we should rescale intensities.
	 * @param threshold          intensity threshold for use with cost functions.
	 * @param costFunction       cost function to use.
	 * @param rois               list of ROIs to use to define the reference image.
	 * @param timePoint          the time point to which the ROI edges correspond.
	 * @param fractionalTolerance the fractional tolerance, or null for the default.
	 * @param writeResults       true if the resulting transforms should be shown.
	 * @throws InvalidArgumentException if there are any problems with the input parameters.
	 */
	public TimeSeriesRegistration( TimeSeriesFrame parentFrame,
	                               TransformSpec initialTransform,
	                               Integer nTimePoints,
	                               boolean rescaleIntensities,
	                               Double threshold,
	                               CostFunction costFunction,
	                               List rois,
	                               Integer timePoint,
	                               Float fractionalTolerance,
	                               boolean writeResults )
		throws InvalidArgumentException, InvalidImageException
	{
		// This constructor needs a non-null parentFrame, because it reads contiguousTimes from
		// that frame and loads the images from it later.
		this( (MultiSliceImage[])null,
		      parentFrame,
		      initialTransform,
		      nTimePoints,
		      parentFrame.getContiguousContrasts(),
		      rescaleIntensities,
		      threshold,
		      costFunction,
		      rois,
		      timePoint,
		      fractionalTolerance,
		      writeResults,
		      false );
	}

	/**
	 * Constructor.
	 *
	 * @param images             the input images to register, or null if we're to take them from the parentFrame.
	 * @param parentFrame        parent frame to report to, or null if we're to use images passed as arguments.
	 * @param initialTransform   the initial transform.
	 * @param nTimePoints        the number of time points.
	 * @param contiguousTimes    true if the time points are contiguous.
	 * @param rescaleIntensities true if we should rescale intensities.
	 * @param threshold          intensity threshold for use with cost functions.
	 * @param costFunction       cost function to use.
	 * @param rois               list of ROIs to use to define the reference image.
	 * @param timePoint          the time point to which the ROI edges correspond.
	 * @param fractionalTolerance the fractional tolerance, or null for the default.
	 * @param writeResults       true if the resulting transforms should be shown.
	 * @param verbose            set if we're reporting output to standard output.
	 * @throws InvalidArgumentException if there are any problems with the input parameters.
	 */
	private TimeSeriesRegistration( MultiSliceImage[] images,
	                                TimeSeriesFrame parentFrame,
	                                TransformSpec initialTransform,
	                                Integer nTimePoints,
	                                boolean contiguousTimes,
	                                boolean rescaleIntensities,
	                                Double threshold,
	                                CostFunction costFunction,
	                                List rois,
	                                Integer timePoint,
	                                Float fractionalTolerance,
	                                boolean writeResults,
	                                boolean verbose )
		throws InvalidArgumentException, InvalidImageException
	{
		super( parentFrame );

		if ( fractionalTolerance != null )
		{
			this.fractionalTolerance = fractionalTolerance.floatValue();
			// The tolerance must lie in (0, 0.05]; a null argument falls back to defaultTolerance
			// (0.001) with no range check.
			if ( this.fractionalTolerance > 0.05f )
				throw new InvalidArgumentException( "a fractional tolerance of less than 0.05 is not recommended" );
			else if ( this.fractionalTolerance <= 0.0f )
				throw new InvalidArgumentException( "the fractional tolerance must be greater than zero" );
		}
		else
			this.fractionalTolerance = defaultTolerance;

		// save the parameters
		this.images = images;
		this.parentFrame = parentFrame;
		if ( rois != null )
		{
			// Deleted ROIs are dropped here. The caller's list itself is not modified.
			this.rois = new LinkedList();
			for ( Iterator i = rois.iterator(); i.hasNext(); )
			{
				ROI roi = (ROI)i.next();
				if ( !roi.isDeleted() )
					this.rois.add( roi );
			}
		}
		else
			this.rois = null;
		this.timePoint = timePoint;
		this.initialTransform = initialTransform;
		this.nTimePoints = nTimePoints;
		this.contiguousTimes = contiguousTimes;
		this.threshold = threshold;
		this.costFunction = costFunction;
		this.rescaleIntensities = rescaleIntensities;
		this.writeResults = writeResults;
		this.verbose = verbose;
	} // constructor


	/**
	 * This method performs the registration in the background.
	 *
	 * @return the exit code.
	 */
	public ExitCode doInBackground()
	{
		// lower the priority of this thread
		Thread.currentThread().setPriority( Thread.NORM_PRIORITY - 1 );

		// get the input images
		if ( images == null )
		{
			// Images are read from the parent frame only when none were passed to the constructor.
			if ( this.parentFrame != null )
			{
				this.parentFrame.showStatus( "reading input images ..." );
				try
				{
					images = this.parentFrame.getInputImages();
				}
				catch ( InvalidArgumentException e )
				{
					errorMessage = "could not open images to register: " + e.getMessage();
					return ExitCode.IMAGE_OPEN_ERROR;
				}
			}
		}

		// check the images
		if ( images == null || images.length < 1 )
		{
			errorMessage = "no images to register";
			return ExitCode.INVALID_ARGUMENT;
		}

		int nSlices = images.length; // the number of input images

		int nSliceLocations;
		MultiSliceImage reference;
		try
		{
			// count the number of slice locations
			nSliceLocations = MultiContrastAnalysisFrame.getNSliceLocations( images, nTimePoints, contiguousTimes, "time point" );
			// count the number of time points
			if ( nTimePoints == null )
				nTimePoints = MultiContrastAnalysisFrame.getNContrasts( images, nTimePoints, contiguousTimes, "time point" );

			// create a reference image from the ROIs
			reference = createReferenceImage( images, rois, timePoint, nTimePoints, nSliceLocations, contiguousTimes );

			// This remapping has to run after createReferenceImage, which still needs the combined
			// slice index stored in each ROI to find the time point. Running it earlier would make
			// the reference read the wrong slices. The ROI objects are changed in place, so the
			// caller's ROIs see the new slice numbers too.
			if ( rois != null )
			{
				// a single input image holds all time points
				if ( images.length <= 1 )
				{
					// adjust slice locations within the ROIs from timepoints
					for ( Iterator i = rois.iterator(); i.hasNext(); )
					{
						ROI roi = (ROI)i.next();
						int slice = roi.getSlice();    // get the slice location (or time index)
						int newSlice = -1;
						if ( contiguousTimes )
							newSlice = slice / nTimePoints.intValue(); // get the equivalent slice location
						else
							newSlice = slice % nSliceLocations; //     "      "         "         "

						roi.setSlice( newSlice );     // reset the slice location
					}
				}
				else if ( contiguousTimes )
				{
					errorMessage = "cannot perform edge-matching on multiple input images with contiguous times";
					return ExitCode.INVALID_ARGUMENT;
				}
			}
		}
		catch ( InvalidArgumentException e )
		{
			errorMessage = e.getMessage();
			return ExitCode.INVALID_ARGUMENT;
		}
		catch ( OutOfMemoryError e )
		{
			errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}

		// triangulate the reference image and create a mask as we'll need it
		// for every registration
		IndexedTriangleArray mask = null;
		try
		{
			// The triangulation and mask are built once from the reference and reused for every
			// time point.
			mask = Registration.triangulateAndMask( reference, rois, parentFrame, verbose );
		}
		catch ( InvalidImageException e )
		{
			errorMessage = e.getMessage();
			return ExitCode.INVALID_IMAGE_ERROR;
		}
		catch ( IOException e )
		{
			errorMessage = e.getMessage();
			return ExitCode.IO_ERROR;
		}
		catch ( OutOfMemoryError e )
		{
			errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}

		// get rid of out-of-plane param space if we're doing 2D registration
		if ( nSliceLocations == 1 )
			initialTransform.clearOutOfPlaneParams();

		// create the output images
		MultiSliceImage[] outputImages = new MultiSliceImage[images.length];
		// Output files are created and written before any registration starts. If a later step
		// fails, they remain on disk holding copies of the input.
		for ( int i = 0; i < images.length; i++ )
		{
			try
			{
				outputImages[i] = createOutputImage( images[i] );
			}
			catch ( IOException e )
			{
				errorMessage = "couldn't create output image: " + e.getMessage();
				return ExitCode.IMAGE_CREATE_ERROR;
			}
			catch ( InvalidImageException e )
			{
				errorMessage = "couldn't create output image: " + e.getMessage();
				return ExitCode.IMAGE_CREATE_ERROR;
			}
		}

		int nRows = 0;
		int nCols = 0;
		int nDims = 3;
		try
		{
			nCols = images[0].getNCols();
			nRows = images[0].getNRows();
		}
		catch ( InvalidImageException e )
		{
			errorMessage = e.getMessage();
			return ExitCode.INVALID_IMAGE_ERROR;
		}

		// create a temporary UNC image to hold the slices
		int[] dims = {nSliceLocations, nRows, nCols};

		// A voxel size that is not set on the reference defaults to 1.0.
		float voxelXSize = 1.0f;
		float voxelYSize = 1.0f;
		float voxelZSize = 1.0f;
		try
		{
			voxelXSize = reference.getPixelXSize();
		}
		catch ( ParameterNotSetException ignored )
		{
		}
		try
		{
			voxelYSize = reference.getPixelYSize();
		}
		catch ( ParameterNotSetException ignored )
		{
		}
		try
		{
			voxelZSize = reference.getPixelZSize();
		}
		catch ( ParameterNotSetException ignored )
		{
		}

		// get the estimated scaled step values
		float[] scaledSteps = initialTransform.getScaledSteps( voxelXSize, voxelYSize, voxelZSize,
		                                                       nCols, nRows, nSliceLocations );

		// create a progress monitor
		if ( parentFrame != null )
			this.monitor = new ProgressMonitor( this.parentFrame,
			                                    "Registering time series ...",
			                                    "Registering time point 1",
			                                    0, nTimePoints.intValue() + 1 );

		try // registering all time points
		{
			// register each time point in turn
			AffineTransform3D[] sliceTransforms = new AffineTransform3D[nTimePoints.intValue()];

			for ( int timePointIdx = 0; timePointIdx < nTimePoints.intValue(); timePointIdx++ )
			{
				if ( verbose )
					System.out.println( "TSRegister: registering time point " + Integer.toString( timePointIdx + 1 ) );
				if ( parentFrame != null )
					parentFrame.showStatus( "registering time point " + Integer.toString( timePointIdx + 1 ) );
				checkCancelled( "Registering time point " + Integer.toString( timePointIdx + 1 ),
				                Integer.valueOf( timePointIdx + 1 ) );

				// Create a REAL (float) image containing all slice locations for this time point.
				UNCImage tpImage = null;
				try
				{
					tpImage = new UNCImage( UNCPixFormat.REAL, nDims, dims );
					tpImage.setPixelXSize( voxelXSize );
					tpImage.setPixelYSize( voxelYSize );
					tpImage.setPixelZSize( voxelZSize );
					for ( int sliceIdx = 0; sliceIdx < nSliceLocations; sliceIdx++ )
						tpImage.putSlice( (Object)MultiContrastAnalysisFrame.getSlicePix( sliceIdx,
						                                                                  timePointIdx,
						                                                                  images,
						                                                                  contiguousTimes,
						                                                                  nSliceLocations,
						                                                                  null,
						                                                                  "time point",
						                                                                  true ),
						                  sliceIdx );
				}
				catch ( UNCException e )
				{
					this.errorMessage = "could not create image to register: " + e.getMessage();
					return ExitCode.IMAGE_CREATE_ERROR;
				}
				catch ( InvalidImageException e )
				{
					this.errorMessage = "could not create image to register: " + e.getMessage();
					return ExitCode.IMAGE_CREATE_ERROR;
				}

				// copy the transform
				TransformSpec paramsToUse = new TransformSpec( this.initialTransform );
				try
				{
					// register the reference to the time point we're working on
					sliceTransforms[timePointIdx] =  Registration.registerAtResolution( reference,
					                                                                    tpImage,
					                                                                    nCols, nRows, nSliceLocations,
					                                                                    voxelXSize, voxelYSize, voxelZSize,
					                                                                    paramsToUse,
					                                                                    this.rescaleIntensities,
					                                                                    scaledSteps,
					                                                                    this.fractionalTolerance,
					                                                                    this.costFunction,
					                                                                    this.rois,
					                                                                    mask,
					                                                                    this.interpolationType,
					                                                                    this.threshold,
					                                                                    (ImageOrganiserFrame)null,
					                                                                    this,
					                                                                    this.verbose ).toAffineTransform();
					checkCancelled();

					// resample the time point
					// (we use the inverse of the sliceTransform so we can resample the original
					//  images, and not just transform the output image repeatedly.)
					AffineTransform3D totalTransform = new AffineTransform3D();
					// The inverse maps output voxels back into the time point image, so each voxel
					// is sampled once from the unregistered data.
					totalTransform.invert( sliceTransforms[timePointIdx] );

					// generate the interpolation control points
					float[] controlPoints = totalTransform.transform( nCols, nRows, nSliceLocations,
					                                                  voxelXSize, voxelYSize, voxelZSize,
					                                                  null );

					// get the pixels of the time point being worked on
					Object slicePix = tpImage.getPix( true );
					if ( parentFrame != null )
						parentFrame.showStatus( "interpolating ..." );
					if ( verbose )
						System.out.print( "TSRegister: resampling image ... " );
					// Control points that fall outside the volume are filled with 0.
					float[] tpPix =   VolumeInterpolator.getInstance( slicePix,
					                                                  PixelDataType.FLOAT,
					                                                  nCols,
					                                                  nRows,
					                                                  nSliceLocations,
					                                                  voxelXSize,
					                                                  voxelYSize,
					                                                  voxelZSize,
					                                                  this.interpolationType,
					                                                  Float.valueOf( 0.0f ) ).interpolate( controlPoints,
					                                                                                       null );
					if ( verbose )
						System.out.println( "done" );
					checkCancelled();

					// rescale the slice if necessary
					float intensityScale = 1.0f;
					if ( rescaleIntensities )
					{
						// rescale the intensity of the registered image to match the reference image
						intensityScale = Registration.leastSquaresScale( (float[])reference.getPix( false ),
						                                                 tpPix,
						                                                 threshold );
						if ( verbose )
							System.out.println( "TSRegister: intensity scale = " + intensityScale );
						if ( parentFrame != null )
							parentFrame.showStatus( "intensity scale = " + intensityScale );
						// and apply the scale
						for ( int i = 0; i < tpPix.length; i++ ) // for each pixel
							tpPix[i] *= intensityScale;
					}

					// now write the slice into the output images
					if ( parentFrame != null )
						parentFrame.showStatus( "writing image ..." );
					checkCancelled();

					float[] slicePixels = null;
					for ( int sliceIdx = 0; sliceIdx < nSliceLocations; sliceIdx++ )
					{
						// Each slice location occupies nCols*nRows consecutive floats. For
						// example, with 256x256 slices, slice location 2 covers indices 131072 up
						// to 196608.
						slicePixels = Arrays.copyOfRange( tpPix, nCols * nRows * sliceIdx, nCols * nRows * ( sliceIdx + 1 ) );
						MultiContrastAnalysisFrame.putSlicePix( slicePixels,
						                                        sliceIdx,
						                                        timePointIdx,
						                                        outputImages,
						                                        contiguousTimes,
						                                        nSliceLocations,
						                                        "time point" );
					}
				}
				catch ( InvalidArgumentException e )
				{
					this.errorMessage = e.getMessage();
					return ExitCode.INVALID_IMAGE_ERROR;
				}
				catch ( InstantiationException e )
				{
					this.errorMessage = e.getMessage();
					return ExitCode.INTERNAL_ERROR;
				}
				catch ( RegistrationException e )
				{
					this.errorMessage = e.getMessage();
					return ExitCode.INTERNAL_ERROR;
				}
				catch ( MultiSliceImageException e )
				{
					this.errorMessage = e.getMessage();
					return ExitCode.INVALID_IMAGE_ERROR;
				}
				catch ( InvalidImageException e )
				{
					this.errorMessage = e.getMessage();
					return ExitCode.INVALID_IMAGE_ERROR;
				}
			} // for each time point

			if ( this.parentFrame != null )
				this.parentFrame.showStatus( "registration complete" );
			if ( verbose )
				System.out.println( "TSRegister: registration complete." );

			// write or plot the slice transforms as requested
			if ( writeResults || verbose )
				plotTransforms( sliceTransforms,
				                this.initialTransform,
				                this.parentFrame,
				                this.writeResults,
				                this.verbose );
		}
		catch ( InvalidArgumentException e )
		{
			this.errorMessage = e.getMessage();
			return ExitCode.INVALID_ARGUMENT;
		}
		catch ( CancelledException e )
		{
			// registration cancelled by the user
			this.cancel( false ); // don't interrupt the running thread
			return ExitCode.CANCELLED_BY_USER;
		}
		catch ( OutOfMemoryError e )
		{
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
		finally
		{
			// close the base image
			try
			{
				// The reference, inputs and outputs are closed on every exit from the registration
				// loop, including cancellation and errors.
				reference.close();
			}
			catch ( InvalidImageException | IOException ignored )
			{
			}

			// close the images
			for ( MultiSliceImage image : images )
			{
				try
				{
					image.close();
				}
				catch ( InvalidImageException | IOException ignored )
				{
				}
			}

			// close the output images
			for ( MultiSliceImage outputImage : outputImages )
			{
				try
				{
					outputImage.close();
				}
				catch ( InvalidImageException | IOException ignored )
				{
				}
			}
		}

		return ExitCode.NORMAL;
	} // doInBackground() method


	/**
	 * This method is called when the background worker thread has finished.
	 */
	public void done()
	{
		if ( this.parentFrame != null )
		{
			this.parentFrame.showStatus( "registration done" );
			this.parentFrame.removeActionWorker( this );
		}

		super.done();

		// The error is shown only when a parent frame exists. Otherwise the caller reads
		// errorMessage directly.
		if ( this.errorMessage != null && parentFrame != null )
		{
			this.parentFrame.showStatus( this.errorMessage );
			this.parentFrame.showError( this.errorMessage );
		}
	} // done method


	/**
	 * Creates a reference image from the given parameters.
	 *
	 * @param images          the input images from which to create the reference image.
	 * @param rois            the list of ROIs (used to encode which slices to use).
	 * @param timePoint       the time point to which the ROIs correspond, or null if not specified.
	 * @param nTimePoints     the number of time points.
	 * @param nSliceLocations the number of slice locations.
	 * @param contiguousTimes true if the contrasts are contiguous.
	 * @return the reference image.
	 * @throws InvalidArgumentException if ROIs are defined at different time points.
	 */
	MultiSliceImage createReferenceImage( MultiSliceImage[] images,
	                                      List rois,
	                                      Integer timePoint,
	                                      Integer nTimePoints,
	                                      int nSliceLocations,
	                                      boolean contiguousTimes )
		throws InvalidArgumentException
	{
		MultiSliceImage referenceImage = null;
		int nRows = 0;
		int nCols = 0;
		try
		{
			int nDims = 3;
			nCols = images[0].getNCols();
			nRows = images[0].getNRows();

			// create a temporary image to store the reference volume
			int[] dims = {nSliceLocations, nRows, nCols};
			// Pixel sizes not set on the first input image default to 1.0.
			referenceImage = new UNCImage( UNCPixFormat.REAL, nDims, dims ); // uncImage will be closed in the calling method
			try
			{
				referenceImage.setPixelXSize( images[0].getPixelXSize() );
			}
			catch ( ParameterNotSetException e )
			{
				referenceImage.setPixelXSize( 1.0f );
			}

			try
			{
				referenceImage.setPixelYSize( images[0].getPixelYSize() );
			}
			catch ( ParameterNotSetException e )
			{
				referenceImage.setPixelYSize( 1.0f );
			}

			try
			{
				referenceImage.setPixelZSize( images[0].getPixelZSize() );
			}
			catch ( ParameterNotSetException e )
			{
				referenceImage.setPixelZSize( 1.0f );
			}
		}
		catch ( UNCException e )
		{
			if ( this.parentFrame != null )
				this.parentFrame.showStatus( "could not create base image" );
			throw new InvalidArgumentException( "could not create base image: " + e.getMessage() );
		}
		catch ( InvalidImageException e )
		{
			if ( this.parentFrame != null )
				this.parentFrame.showStatus( "could not create base image" );
			throw new InvalidArgumentException( "could not create base image: " + e.getMessage() );
		}

		float[] slice = new float[nRows * nCols]; // create slice buffer 
		try
		{
			// Without ROIs the reference is the voxel-wise mean over all time points at each slice
			// location. For example, values 2, 4 and 9 over three time points give 5.
			if ( rois == null )
			{
				float[] thisSlice = new float[nRows * nCols];
				for ( int sliceIdx = 0; sliceIdx < nSliceLocations; sliceIdx++ )
				{
					// create the mean slice for this slice location
					Arrays.fill( slice, 0.0f );
					for ( int contrastIdx = 0; contrastIdx < nTimePoints.intValue(); contrastIdx++ )
					{
						thisSlice = (float[])MultiContrastAnalysisFrame.getSlicePix( sliceIdx,
						                                                             contrastIdx,
						                                                             images,
						                                                             contiguousTimes,
						                                                             nSliceLocations,
						                                                             null,
						                                                             "time point",
						                                                             true );
						for ( int j = 0; j < thisSlice.length; j++ )
							slice[j] += thisSlice[j];
					}
					// finish the mean
					for ( int j = 0; j < slice.length; j++ )
						slice[j] /= (float)nTimePoints.intValue();
					referenceImage.putSlice( (Object)slice, sliceIdx );
				}
			}
			else // rois != null (edge-based registration)
			{
				Integer timePointIdx = null; // value is set and checked later.
				for ( Iterator i = rois.iterator(); i.hasNext(); )
				{
					ROI roi = (ROI)i.next();
					int roiSlice = roi.getSlice();    // get the slice location
					int sliceIdx = -1;
					int contrastIdx = -1;
					if ( images.length == 1 )
					{
						if ( contiguousTimes )
						{
							// Contiguous example: with 10 time points, ROI slice 23 gives slice
							// location 2 at time point 3.
							sliceIdx = roiSlice / nTimePoints.intValue();
							contrastIdx = roiSlice % nTimePoints.intValue();
						}
						else
						{
							// Non-contiguous example: with 5 slice locations, ROI slice 23 gives
							// time point 4 at slice location 3.
							contrastIdx = roiSlice / nSliceLocations;
							sliceIdx = roiSlice % nSliceLocations;
						}

						// The first ROI fixes the time point. Every later ROI must decode to the
						// same one, or an exception is thrown.
						if ( timePointIdx == null )
							timePointIdx = new Integer( contrastIdx ); // we only get here the first time we satisfy the if condition
						if ( timePointIdx.intValue() != contrastIdx )   // check that this contrast is the same as all others
							throw new InvalidArgumentException( "rois must all be defined at the same time point; "
							                                     + "some are at time point " + timePointIdx
							                                     + ", and some are at time point " + Integer.toString( contrastIdx ) );
					}
					else // images.length > 1
					{
						if ( contiguousTimes )
							throw new InvalidArgumentException(
								"edge-based registration connot be performed with multiple input images containing contiguous time points" );
						else if ( timePoint == null )
							throw new InvalidArgumentException( "the time point to which the ROIs correspond must be specified with option "
							                                     + TSRegister.TIME_POINT_OPTION.getOpt() );
						// With several input images the ROI slice is already a slice location, so
						// the time point must come from the explicit timePoint argument.
						contrastIdx = timePoint.intValue();
						sliceIdx = roiSlice;
					}

					// read the slice into the reference image
					referenceImage.putSlice( (Object)MultiContrastAnalysisFrame.getSlicePix( sliceIdx,
					                                                                         contrastIdx,
					                                                                         images,
					                                                                         contiguousTimes,
					                                                                         nSliceLocations,
					                                                                         null,
					                                                                         "time point",
					                                                                         true ),
					                         sliceIdx );
				} // for each ROI
			} // if rois != null
		}
		catch ( InvalidImageException e )
		{
			if ( parentFrame != null )
				parentFrame.showStatus( "could not create base image" );
			throw new InvalidArgumentException( "could not create base image: " + e.getMessage() );
		}

		return referenceImage;
	} // createReferenceImage() method


	/**
	 * Checks that two input images are valid.
	 *
	 * @param image1 the first image.
	 * @param image2 the second image.
	 * @throws InvalidArgumentException if the images don't match.
	 */
	void checkImages( MultiSliceImage image1, MultiSliceImage image2 )
		throws InvalidArgumentException
	{
		try
		{
			// check dimensions
			int nDims = image1.getNDim();
			if ( nDims > 4 )
				throw new InvalidArgumentException( "first image has too many dimensions (" + nDims + ")" );

			// check pixel data type
			final PixelDataType pt = image2.getPixelDataType();
			// Only images with one array element per pixel are accepted, so multi-element types
			// are rejected.
			if ( pt.getArrayElementsPerPixel() > 1 ) // more than one element per pixel
				throw new InvalidArgumentException( "cannot handle images of type " + pt.toString() );

			// check number of dimensions
			if ( image2.getNDim() != nDims )
				throw new InvalidArgumentException( "input image does not have same dimensionality (" + image2.getNDim()
				                                     + ") as first image (" + nDims + ")" );

			// check the output image doesn't already exist
			if ( image2 instanceof UNCImage && UNCImage.imageExists( ImageName.addPrefix( image2.getSuggestedFileName(), "r" ) ) )
				throw new InvalidArgumentException( "image " + ImageName.addPrefix( image2.getSuggestedFileName(), "r" ) + " already exists" );
			else
			{
				int dimensionality = image2.getNDim();
				// Only 2D and 3D second images are registered.
				if ( dimensionality < 2 || dimensionality > 3 )
					throw new InvalidArgumentException( "cannot register " + dimensionality + "-dimensional images" );
			}
		}
		catch ( InvalidImageException e )
		{
			throw new InvalidArgumentException( e.getMessage(), e );
		}
	} // checkImages() method


	/**
	 * Creates an output image file to write the registered image data.
	 *
	 * @param inputImage the input image.
	 * @return the output MultiSliceImage instance
	 * @throws InvalidImageException if there was a problem creating the image.
	 * @throws IOException           if there was a problem creating the image.
	 */
	MultiSliceImage createOutputImage( MultiSliceImage inputImage )
		throws InvalidImageException, IOException
	{
		// The output file name is the input's suggested name with an "r" prefix.
		String outputImageName = ImageName.addPrefix( inputImage.getSuggestedFileName(), "r" ); // 'r' for registered

		// clone the input image to make the output image, then we can copy attributes such as slice sizes
		MultiSliceImage outputImage = null;
		try
		{
			// Cloning copies attributes such as pixel sizes from the input. The clone is written,
			// closed and then reopened for read-write access.
			outputImage = (MultiSliceImage)inputImage.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			throw new InternalError( e.getMessage() );
		}

		// now append audit information to the image
		outputImage.appendAuditInfo( "Vendor", "Example_Vendor" );
		outputImage.appendAuditInfo( "Class that created this image", getClass().getName() );
		outputImage.appendAuditInfo( "Build version", Build.getVersion() );
		outputImage.appendAuditInfo( "Registered image", inputImage.getSuggestedFileName() );
		if ( threshold != null )
			outputImage.appendAuditInfo( "Threshold", LocaleIndependentFormats.sixDPFormat.format( threshold.floatValue() ) );
		else
			outputImage.appendAuditInfo( "Intensity threshold", "none" );
		outputImage.appendAuditInfo( "Cost function", costFunction.toString() );
		outputImage.appendAuditInfo( "Fractional tolerance", Float.toString( this.fractionalTolerance ) );
		outputImage.appendAuditInfo( "Initial transform", this.initialTransform.toString() );
		outputImage.appendAuditInfo( "Contiguous times", Boolean.toString( this.contiguousTimes ) );
		outputImage.appendAuditInfo( "Rescale intensities", Boolean.toString( this.rescaleIntensities ) );

		// write the new image's data and close it
		outputImage.write( outputImageName );
		outputImage.close();

		return MultiSliceImage.getInstance( outputImageName, "rw" );
	} // createOutputImage() method


	/**
	 * Plots or outputs the slice transforms, as requested.
	 *
	 * @param timePointTransforms the transforms for each time point.
	 * @param initialTransform    TransformSpec describing the initial transform.
	 * @param parentFrame         parent frame to show the results in, or null for no frame.
	 * @param writeResults        set if the results were requested.
	 * @param verbose             if true, writes transform parameters with descriptions
	 *                            to the standard output.
	 */
	private static void plotTransforms( AffineTransform3D[] timePointTransforms,
	                                    TransformSpec initialTransform,
	                                    TimeSeriesFrame parentFrame,
	                                    boolean writeResults,
	                                    boolean verbose )
	{
		int nTimePoints = timePointTransforms.length;
		// If a time point has no transform, its row stays all zero, so its translation and shear
		// values plot as zero.
		float[][] allParams = new float[nTimePoints][12];
		float[] timePoints = new float[nTimePoints];
		float[] params = new float[nTimePoints];
		int plotXOffset = -20;
		for ( int j = 0; j < nTimePoints; j++ )
		{
			timePoints[j] = ( float )( j + 1 );
			if ( timePointTransforms[j] != null )
				timePointTransforms[j].get12( allParams[j] );
		}

		if ( initialTransform.translationX != null || initialTransform.translationY != null || initialTransform.translationZ != null )
		{
			PlotFrame translationPlot = null;
			if ( parentFrame != null )
			{
				// create a plot of the resulting transforms
				translationPlot = new PlotFrame( "Translation",
				                                  parentFrame,
				                                  null,
				                                  true,
				                                  true );
				translationPlot.plot.setXAxisLabel( "Time point" );
				translationPlot.plot.setYAxisLabel( "Translation / mm" );
				translationPlot.setXValuePrefix( "time point=" );
				translationPlot.setYValuePrefix( "trans=" );
				translationPlot.initDisplay();
			}
			if ( initialTransform.translationX != null )
			{
				if ( verbose )
					System.out.println( "# translation in x direction" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					// get12 fills the 3x4 matrix row by row, so elements 3, 7 and 11 are the x, y
					// and z translations.
					params[i] = allParams[i][3];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( translationPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.BLACK );
					ds.setName( "x" );
					translationPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.translationY != null )
			{
				if ( verbose )
					System.out.println( "# translation in y direction" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][7];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( translationPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.RED );
					ds.setName( "y" );
					translationPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.translationZ != null )
			{
				if ( verbose )
					System.out.println( "# translation in z direction" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][11];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( translationPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setName( "z" );
					ds.setColour( Color.GREEN );
					translationPlot.plot.addDataSet( ds );
				}
			}

			if ( translationPlot != null )
			{
				FrameUtils.centreComponent( translationPlot, parentFrame );
				Point location = translationPlot.getLocation();
				// plotXOffset starts at -20 and grows by 10 for each plot shown. Successive
				// windows are therefore staggered rather than exactly stacked on the centred
				// position.
				location.translate( plotXOffset, plotXOffset );
				plotXOffset += 10;
				translationPlot.setLocation( location );
				translationPlot.setVisible( true );
			}
		}

		// This block subtracts the rotation matrix from allParams, so it must stay before the
		// shear block. The shear plots then show the off-diagonal terms left after removing
		// rotation, not the raw matrix elements.
		if ( initialTransform.rotationX != null || initialTransform.rotationY != null || initialTransform.rotationZ != null )
		{
			// we'll have to normalise (see class AffineTransform3D) to get the rotations out
			Matrix3f[] rotationMatrices = new Matrix3f[nTimePoints];
			for ( int i = 0; i < nTimePoints; i++ )
			{
				AffineTransform3D normalisedTransform = new AffineTransform3D();
				// The rotation is read from the normalised transform, so the scale components do
				// not distort the extracted angles.
				normalisedTransform.normalizeCP( timePointTransforms[i] );
				rotationMatrices[i] = new Matrix3f();
				normalisedTransform.get( rotationMatrices[i] );
				// subtract the rotation matrix elements from the transformation parameters
				allParams[i][0] -= rotationMatrices[i].m00;
				allParams[i][1] -= rotationMatrices[i].m01;
				allParams[i][2] -= rotationMatrices[i].m02;
				allParams[i][4] -= rotationMatrices[i].m10;
				allParams[i][5] -= rotationMatrices[i].m11;
				allParams[i][6] -= rotationMatrices[i].m12;
				allParams[i][8] -= rotationMatrices[i].m20;
				allParams[i][9] -= rotationMatrices[i].m21;
				allParams[i][10] -= rotationMatrices[i].m22;
			}

			PlotFrame rotationPlot = null;
			if ( parentFrame != null )
			{
				// create a plot of the resulting transforms
				rotationPlot = new PlotFrame( "Rotation",
				                                             parentFrame,
				                                             null,
				                                             true,
				                                             true );
				rotationPlot.plot.setXAxisLabel( "Time point" );
				rotationPlot.plot.setYAxisLabel( "Rotation / degrees" );
				rotationPlot.initDisplay();
			}
			if ( initialTransform.rotationX != null )
			{
				if ( verbose )
					System.out.println( "# rotation about x-axis" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					// The x, y and z angles are each taken from two elements of the normalised
					// rotation matrix with atan2 and converted to degrees. Each angle is read
					// independently of the other two.
					params[i] = ( float )Math.toDegrees( Math.atan2( -rotationMatrices[i].m12, rotationMatrices[i].m11 ) );
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( rotationPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.BLACK );
					ds.setName( "x" );
					rotationPlot.plot.addDataSet( ds );
				}
			}

			if ( initialTransform.rotationY != null )
			{
				if ( verbose )
					System.out.println( "# rotation about y-axis" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = ( float )Math.toDegrees( Math.atan2( rotationMatrices[i].m02, rotationMatrices[i].m00 ) );
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( rotationPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.RED );
					ds.setName( "y" );
					rotationPlot.plot.addDataSet( ds );
				}
			}

			if ( initialTransform.rotationZ != null )
			{
				if ( verbose )
					System.out.println( "# rotation about z-axis" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = ( float )Math.toDegrees( Math.atan2( -rotationMatrices[i].m01, rotationMatrices[i].m00 ) );
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( rotationPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.GREEN );
					ds.setName( "z" );
					rotationPlot.plot.addDataSet( ds );
				}
			}
			if ( rotationPlot != null )
			{
				FrameUtils.centreComponent( rotationPlot, parentFrame );
				Point location = rotationPlot.getLocation();
				location.translate( plotXOffset, plotXOffset );
				plotXOffset += 10;
				rotationPlot.setLocation( location );
				rotationPlot.setVisible( true );
			}
		}

		if ( initialTransform.scaleX != null || initialTransform.scaleY != null || initialTransform.scaleZ != null )
		{
			// Scale factors come from each time point's full transform, not from the residual
			// values in allParams.
			Vector3d[] scales = new Vector3d[nTimePoints];
			for ( int i = 0; i < nTimePoints; i++ )
			{
				scales[i] = new Vector3d();
				timePointTransforms[i].getScale( scales[i] );
			}
			PlotFrame scalingPlot = null;
			if ( parentFrame != null )
			{
				// create a plot of the resulting transforms
				scalingPlot = new PlotFrame( "Scaling",
				                                          parentFrame,
				                                          null,
				                                          true,
				                                          true );
				scalingPlot.plot.setXAxisLabel( "Time point" );
				scalingPlot.plot.setYAxisLabel( "Scaling factor" );
				scalingPlot.initDisplay();
			}
			if ( initialTransform.scaleX != null )
			{
				if ( verbose )
					System.out.println( "# scaling in x direction" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = ( float )scales[i].x;
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( scalingPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.BLACK );
					ds.setName( "x" );
					scalingPlot.plot.addDataSet( ds );
				}
			}

			if ( initialTransform.scaleY != null )
			{
				if ( verbose )
					System.out.println( "# scaling in y direction" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = ( float )scales[i].y;
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( scalingPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.RED );
					ds.setName( "y" );
					scalingPlot.plot.addDataSet( ds );
				}
			}

			if ( initialTransform.scaleZ != null )
			{
				if ( verbose )
					System.out.println( "# scaling in z direction" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = ( float )scales[i].z;
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( scalingPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.GREEN );
					ds.setName( "z" );
					scalingPlot.plot.addDataSet( ds );
				}
			}

			if ( scalingPlot != null )
			{
				FrameUtils.centreComponent( scalingPlot, parentFrame );
				Point location = scalingPlot.getLocation();
				location.translate( plotXOffset, plotXOffset );
				plotXOffset += 10;
				scalingPlot.setLocation( location );
				scalingPlot.setVisible( true );
			}
		}

		if ( initialTransform.shearXY != null || initialTransform.shearXZ != null ||
		     initialTransform.shearYX != null || initialTransform.shearYZ != null ||
		     initialTransform.shearZX != null || initialTransform.shearZY != null )
		{
			PlotFrame shearPlot = null;
			if ( parentFrame != null )
			{
				// create a plot of the resulting transforms
				shearPlot = new PlotFrame( "Shear",
				                                        parentFrame,
				                                        null,
				                                        true,
				                                        true );
				shearPlot.plot.setXAxisLabel( "Time point" );
				shearPlot.plot.setYAxisLabel( "Shear" );
				shearPlot.initDisplay();
			}
			if ( initialTransform.shearXY != null )
			{
				if ( verbose )
					System.out.println( "# x-y shear" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][1];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( shearPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.BLACK );
					ds.setName( "xy" );
					shearPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.shearXZ != null )
			{
				if ( verbose )
					System.out.println( "# x-z shear" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][2];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( shearPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.RED );
					ds.setName( "xz" );
					shearPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.shearYX != null )
			{
				if ( verbose )
					System.out.println( "# y-x shear" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][4];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( shearPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.GREEN );
					ds.setName( "yx" );
					shearPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.shearYZ != null )
			{
				if ( verbose )
					System.out.println( "# y-z shear" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][6];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( shearPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.BLUE );
					ds.setName( "yz" );
					shearPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.shearZX != null )
			{
				if ( verbose )
					System.out.println( "# z-x shear" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][8];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( shearPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.MAGENTA );
					ds.setName( "zx" );
					shearPlot.plot.addDataSet( ds );
				}
			}
			if ( initialTransform.shearZY != null )
			{
				if ( verbose )
					System.out.println( "# z-y shear" );
				for ( int i = 0; i < nTimePoints; i++ )
				{
					params[i] = allParams[i][9];
					if ( verbose )
						System.out.println( Integer.toString( i + 1 ) + "\t" + Float.toString( params[i] ) );
				}
				if ( verbose )
					System.out.println( "&" );
				if ( shearPlot != null )
				{
					DataSet ds = new DataSet( timePoints, params );
					ds.setLinesVisible( true );
					ds.setSymbolsVisible( false );
					ds.setColour( Color.ORANGE );
					ds.setName( "zy" );
					shearPlot.plot.addDataSet( ds );
				}
			}
			if ( shearPlot != null )
			{
				FrameUtils.centreComponent( shearPlot, parentFrame );
				Point location = shearPlot.getLocation();
				location.translate( plotXOffset, plotXOffset );
				plotXOffset += 10;
				shearPlot.setLocation( location );
				shearPlot.setVisible( true );
			}
		}
	} // plotTransforms() method

} // class TimeSeriesRegistration
