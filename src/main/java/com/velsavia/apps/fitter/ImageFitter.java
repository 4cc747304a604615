package com.velsavia.apps.fitter;

import com.velsavia.expression.Expression;
import com.velsavia.expression.ExpressionException;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.expression.Variable;
import com.velsavia.fit.Marquardt;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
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
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ProgressMonitor;

/**
 * Does the image fitting in a worker thread.
 * <p>
 * The ImageFitter class fits a function to a set of images.
 * It is a wrapper for a Marquardt object, set up specially for image fitting.
 * <p>
 * ImageFitter may be run with or without a parent Fitter.
 */
public class ImageFitter
        extends MonitorWorker
{
	/** the resource path for this package */
	static final String resourcePath = "/com/velsavia/apps/fitter";

	private MultiSliceImage[] inputImages = null;
	private MultiSliceImage[] outputImages = null;
	final Expression fitFunction;
	final FitVariable[] fitVariables;
	final Variable[] variableValues;
	final Variable independentVariable;
	final float[] independentValues; // independent variable values (e.g. TI or TE image values)
	final float[] pixelValues;
	float[] precisions; // desired precision for each parameter being fitted
	final Marquardt fitter;
	private boolean interleaved = false;
	private int slicesPerFit;
	private double threshold = 0.0; // threshold below which voxels are not fitted
	final FitterFrame parentFitter;
	private boolean verbose = false;

	/**
	 * Constructs an image fitter without a parent Fitter.
	 *
	 * @param expressionString the expression that may be fitted, as a string.
	 * @param variables        the variables to fit.
	 * @param independentName  the name of the independent variable.
	 * @param independentScale a scale factor for the values of the independent variable.
	 * @param independentList  list of the parameters values of the independent variable (e.g. TIs or TEs).
	 * @param images           the input images. If this array consists of a single image then the input image
	 *                         is a multi-slice image holding all the values of the independent parameter.
	 *                         If this array consists of more than one image then it is assumed that each image
	 *                         represents one value of the independent parameter.
	 * @param outputBaseName   the base name for output images for each variable (as obtained from the fit). Must
	 *                         not be null.
	 * @param asFloat          if true, fitted images will be FLOAT, else fitted images will be the same type as the first of the input
	 *                         images.
	 * @param interleaved      if true, all values of the independent variable for one location are on consecutive slices.
	 *                         This is only used if <code>images</code> consists of a single image.
	 * @param threshold        voxels whose values are all below this threshold are not fitted.
	 * @param verbose          be verbose?
	 */
	ImageFitter(final String expressionString,
	            final FitVariable[] variables,
	            final String independentName,
	            final double independentScale,
	            final float[] independentList,
	            final MultiSliceImage[] images,
	            final String outputBaseName,
	            final boolean asFloat,
	            final boolean interleaved,
	            final double threshold,
	            final boolean verbose)
	        throws InvalidArgumentException
	{
		this(expressionString, // fit expression
				variables,
				independentName,
				independentScale,
				independentList,
				images,
				outputBaseName,
				asFloat,
				interleaved,
				threshold,
				verbose,
				null); // parent Fitter
	}

	/**
	 * Constructs an image fitter with a parent Fitter.
	 *
	 * @param expressionString the expression that may be fitted, as a string.
	 * @param variables        the variables to fit.
	 * @param independentName  the name of the independent variable.
	 * @param independentScale a scale factor for the values of the independent variable.
	 * @param independentList  list of the parameters values of the independent variable (e.g. TIs or TEs).
	 * @param images           the input images. If this array consists of a single image then the input image
	 *                         is a multi-slice image holding all the values of the independent parameter.
	 *                         If this array consists of more than one image then it is assumed that each image
	 *                         represents one value of the independent parameter.
	 * @param outputBaseName   the base name for output images for each variable (as obtained from the fit). Must
	 *                         not be null.
	 * @param asFloat          if true, fitted images will be FLOAT, else fitted images will be the same type as the first of the input
	 *                         images.
	 * @param interleaved      if true, all values of the independent variable for one location are on consecutive slices.
	 *                         This is only used if <code>images</code> consists of a single image.
	 * @param threshold        intensity threshold for skipping input voxels.  Voxels whose values are all below this
	 *                         will not be fitted.
	 * @param parentFitter     the parent Fitter frame.
	 */
	public ImageFitter(final String expressionString,
	                   final FitVariable[] variables,
	                   final String independentName,
	                   final double independentScale,
	                   final float[] independentList,
	                   final MultiSliceImage[] images,
	                   final String outputBaseName,
	                   final boolean asFloat,
	                   final boolean interleaved,
	                   final double threshold,
	                   final FitterFrame parentFitter)
	        throws InvalidArgumentException
	{
		this(expressionString, // fit expression
				variables,
				independentName,
				independentScale,
				independentList,
				images,
				outputBaseName,
				asFloat,
				interleaved,
				threshold,
				false,
				parentFitter);
	}

	/**
	 * Constructs an image fitter, with or without a parent Fitter.
	 */
	ImageFitter(final String expressionString,
	            final FitVariable[] variables,
	            final String independentName,
	            final double independentScale,
	            final float[] independentList,
	            final MultiSliceImage[] images,
	            final String outputBaseName,
	            final boolean asFloat,
	            final boolean interleaved,
	            final double threshold,
	            final boolean verbose,
	            final FitterFrame parentFitter)
	        throws InvalidArgumentException
	{
		// A fresh pixel buffer sized to the independent values is handed over; the Marquardt
		// fitter and the worker loop share this one buffer.
		this(expressionString,
				variables,
				independentName,
				independentScale,
				independentList,
				new float[independentList.length],
				parentFitter);
		this.interleaved = interleaved;
		this.threshold = threshold;
		this.inputImages = images;
		this.verbose = verbose;

		// work out the number of slices for each value of the independent variable
		try
		{
			if (images.length == 1)
			{
				// Total slices must split evenly across the independent values; e.g. 40 slices
				// with 4 values gives 10 slices per fit, while 42 slices with 4 values is
				// rejected.
				this.slicesPerFit = images[0].getTotalNSlices() / independentList.length;
				if (this.slicesPerFit * independentList.length != images[0].getTotalNSlices())
					throw new InvalidArgumentException("bad input configuration: " +
							"image does not match with number of independent variable values");
			}
			else
			{
				// With several input images, each image holds one independent value, so every
				// slice of the first image is one fit location.
				this.slicesPerFit = images[0].getTotalNSlices();
			}

		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage(),
					e);
		}

		// The precisions are passed in so that each output image can record them in its audit
		// information.
		this.outputImages = ImageFitter.createOutputImages(images,
				outputBaseName,
				asFloat,
				this.fitFunction,
				variables,
				this.precisions,
				threshold,
				this.slicesPerFit,
				parentFitter);

		// createOutputImages returns null only when the base name is null, so a null result here
		// means no output name was given.
		if (this.outputImages == null)
			throw new InvalidArgumentException("no output image base name specified");
	}

	/**
	 * Constructs an image fitter without any images.
	 *
	 * @param expressionString the expression that may be fitted, as a string.
	 * @param variables        the variables to fit.
	 * @param independentName  the name of the independent variable.
	 * @param independentScale a scale factor for the values of the independent variable.
	 * @param independentList  list of the parameters values of the independent variable (e.g. TIs or TEs).
	 * @param pixelValues      an array to hold the pixel values being fitted.
	 * @param parentFitter     the parent Fitter frame.
	 */
	ImageFitter(final String expressionString,
	            final FitVariable[] variables,
	            final String independentName,
	            final double independentScale,
	            final float[] independentList,
	            final float[] pixelValues,
	            final FitterFrame parentFitter)
	        throws InvalidArgumentException
	{
		super(parentFitter);
		this.parentFitter = parentFitter;
		// The caller's array is kept and then scaled in place, so the caller sees the scaled
		// values as well.
		this.independentValues = independentList;
		this.pixelValues = pixelValues;

		// scale the independent variables as necessary
		for (int i = 0; i < this.independentValues.length; i++)
			this.independentValues[i] *= independentScale;

		// Builtin names are rejected before parsing, because the parser would otherwise resolve
		// them to its builtins rather than the fit variables.
		for (int i = 0; i < variables.length; i++)
		{
			if (ExpressionParser.isBuiltin(variables[i].getName()))
			{
				if (this.parentFitter != null)
					this.parentFitter.showStatus("reserved variable name");
				throw new InvalidArgumentException("variable " +
						variables[i].getName() + " is a reserved name");
			}
		}

		if (ExpressionParser.isBuiltin(independentName))
		{
			if (this.parentFitter != null)
				this.parentFitter.showStatus("reserved variable name");
			throw new InvalidArgumentException("independent variable name " +
					independentName +
					" is a reserved name");
		}

		// fitVariables and variableValues must be set before createFitFunction, which fills
		// variableValues and reads fitVariables.
		this.fitVariables = variables;
		this.variableValues = new Variable[variables.length];
		this.independentVariable = new Variable(independentName, 0.0);
		this.fitFunction = this.createFitFunction(expressionString, this.parentFitter);

		// set the weights and the fit precision for each variable
		float[] yWeights = new float[this.independentValues.length];
		for (int i = 0; i < yWeights.length; i++)
			yWeights[i] = 1.0F;
		// Precision is inversely proportional to the variable scale; e.g. a scale of 1000 gives a
		// precision of 1e-11.
		this.precisions = new float[variables.length];
		for (int i = 0; i < this.precisions.length; i++)
			this.precisions[i] = (float) (0.00000001 / variables[i].getScale());

		try
		{
			// construct the actual fitter
			this.fitter = new Marquardt(this.independentValues,
					this.pixelValues,
					yWeights,
					this.precisions,
					this.fitFunction,
					this.variableValues,
					this.independentVariable,
					1.0F);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidArgumentException(e.getMessage(),
					e);
		}
	}

	/**
	 * Creates a fit function object for the given expression and variable names and values.
	 *
	 * @param expression   the function envelope expression as a string, e.g. <tt>a+b*x+c*x*x</tt>
	 * @param parentFitter parent Fitter frame, for (possible) displaying of error messages.
	 * @throws InvalidArgumentException if the expression could not be parsed.
	 */
	Expression createFitFunction(final String expression,
	                             final FitterFrame parentFitter)
	        throws InvalidArgumentException
	{
		ExpressionParser parser = new ExpressionParser();

		// set the variables
		List variableList = new LinkedList();
		// The Variable objects given to the parser are the same objects the fitter updates, so a
		// fitted value is read back through variableValues.
		for (int variableIndex = 0; variableIndex < this.fitVariables.length; variableIndex++)
		{
			this.variableValues[variableIndex] =
					new Variable(this.fitVariables[variableIndex].getName(),
							0.0);
			variableList.add(this.variableValues[variableIndex]);
		}
		// The independent variable is registered last, after all fitted variables.
		variableList.add(this.independentVariable);
		parser.setVariables(variableList);

		try
		{
			return parser.parse(expression).compile();
		}
		catch (ExpressionException e)
		{
			if (parentFitter != null)
				parentFitter.showStatus(e.getMessage());

			throw new InvalidArgumentException("invalid fit function: " + e.getMessage());
		}
	}

	/**
	 * Creates the image fitter output images.
	 *
	 * @param inputImages    the input images to be fitted.
	 * @param outputBaseName the base name of the output images, as obtained from the GUI or command line interface.
	 *                       If null no output images are created.
	 * @param asFloat        whether to create output images as float.
	 * @param fitFunction    the function being fitted, or null for not known.
	 * @param variables      the (fitted) variables.
	 * @param precisions     the numerical precision to which the results were achieved, or null for not known.
	 * @param threshold      the image threshold, as set by the user.
	 * @param nSlices        the number of slices in each output image.
	 * @param parentFitter   the parent fitter frame for (optional) display of error messsages.
	 * @throws InvalidArgumentException if there was a problem with the input images, or not enough memory for
	 *                                  the output images.
	 */
	static MultiSliceImage[] createOutputImages(final MultiSliceImage[] inputImages,
	                                            final String outputBaseName,
	                                            final boolean asFloat,
	                                            final Expression fitFunction,
	                                            final FitVariable[] variables,
	                                            final float[] precisions,
	                                            final double threshold,
	                                            final int nSlices,
	                                            final FitterFrame parentFitter)
	        throws InvalidArgumentException
	{
		int nImages;
		if ((nImages = inputImages.length) < 1)
		{
			if (parentFitter != null)
				parentFitter.showStatus("no input images");
			throw new InvalidArgumentException("no input images");
		}

		int nDim = 0; // dimensionality of each input image
		int[] dims = null; // dimensions of each input image
		try
		{
			nDim = inputImages[0].getNDim();
			dims = inputImages[0].getDims();
		}
		catch (InvalidImageException e)
		{
			if (parentFitter != null)
				parentFitter.showStatus("invalid input image");
			throw new InvalidArgumentException("invalid input image 1: " +
					e.getMessage());
		}

		StringBuilder suggestedFileNames = null;
		if (inputImages[0].getSuggestedFileName() == null)
			suggestedFileNames = new StringBuilder("<unknown>");
		else
			suggestedFileNames = new StringBuilder(inputImages[0].getSuggestedFileName());
		for (int i = 1; i < inputImages.length; i++)
		{
			if (inputImages[i].getSuggestedFileName() == null)
				suggestedFileNames.append(",<unknown>");
			else
				suggestedFileNames.append("," + inputImages[i].getSuggestedFileName());
		}

		// Two single-slice images with matching rows and columns are accepted even if their other
		// dimensions differ; every other pair must match in each dimension.
		for (int image = 1; image < nImages; image++)
		{
			// check that all inputImages have same dimensions
			try
			{
				if (!((inputImages[image].getTotalNSlices() == 1) &&
						(inputImages[0].getTotalNSlices() == 1) &&
						(inputImages[image].getNRows() == inputImages[0].getNRows()) &&
						(inputImages[image].getNCols() == inputImages[0].getNCols())))
				{
					// not a case of single slices with the same number of rows and columns
					if (inputImages[image].getNDim() != nDim)
					{
						if (parentFitter != null)
							parentFitter.showStatus("invalid input image");
						throw new InvalidArgumentException("invalid input image " +
								(image + 1) + ": " +
								" dimensionality (" +
								inputImages[image].getNDim() +
								") is different from first image (" +
								nDim + ")");
					}
					int[] idims = inputImages[image].getDims();
					for (int dim = 0; dim < nDim; dim++)
					{
						if (idims[dim] != dims[dim])
						{
							if (parentFitter != null)
								parentFitter.showStatus("invalid input image");
							throw new InvalidArgumentException("Invalid input image " +
									(image + 1) + ": " +
									" dimension " + (dim + 1) + " (" +
									idims[dim] + ") is different from first image (" +
									dims[dim] + ")");
						}
					}
				}
			}
			catch (InvalidImageException e)
			{
				if (parentFitter != null)
					parentFitter.showStatus("invalid input image");
				throw new InvalidArgumentException("invalid input image " +
						(image + 1) + ": " +
						e.getMessage());
			}
			// This appends the name of every image after the first a second time, so the audit
			// string repeats those names.
			suggestedFileNames.append("," + inputImages[image].getSuggestedFileName());
		}

		try
		{
			// now create output image
			if (outputBaseName != null)
			{
				MultiSliceImage[] outputImages = new MultiSliceImage[variables.length];

				PixelDataType pdt;
				if (asFloat)
					pdt = PixelDataType.FLOAT;
				else
					pdt = inputImages[0].getPixelDataType();

				for (int v = 0; v < variables.length; v++)
				{
					String outputFileName = ImageName.addSuffix(outputBaseName,
							variables[v].getName());
					try
					{
						// UNC dimensions run slices, rows, columns, while Analyze and NIFTI take
						// columns, rows, slices, so the order differs between the two branches.
						if (inputImages[0] instanceof UNCImage)
						{
							int[] outputDims = new int[3];
							outputDims[0] = nSlices;
							outputDims[1] = inputImages[0].getNRows();
							outputDims[2] = inputImages[0].getNCols();
							outputImages[v] = new UNCImage(outputFileName,
									UNCPixFormat.getFormat(pdt),
									3,
									outputDims);
						}
						else if (inputImages[0] instanceof Analyze75Image)
						{
							outputImages[v] = new Analyze75Image(outputFileName,
									(short) inputImages[0].getNCols(),
									(short) inputImages[0].getNRows(),
									(short) nSlices,
									(short) 1,
									ANZPixFormat.getFormat(pdt));
						}
						else if (inputImages[0] instanceof NIFTIImage)
						{
							outputImages[v] = new NIFTIImage(outputFileName,
									(short) inputImages[0].getNCols(),
									(short) inputImages[0].getNRows(),
									(short) nSlices,
									(short) 1,
									ANZPixFormat.getFormat(pdt));
						}
					}
					catch (MultiSliceImageException e)
					{
						throw new InvalidArgumentException("couldn't create output image: " + e.getMessage());
					}
					catch (IOException e)
					{
						throw new InvalidArgumentException("couldn't create output image: " + e.getMessage());
					}


					// The info list is copied only when the input image stores one; the output
					// image is then assumed to be an InfoStorer too.
					if (inputImages[0] instanceof InfoStorer)
						((InfoStorer) outputImages[v]).setInfoList(((InfoStorer) inputImages[0]).getInfoList());
					try
					{
						// Pixel sizes, orientation and position are copied only when set on the
						// input; if unset, the output is left without them.
						outputImages[v].setPixelXSize(inputImages[0].getPixelXSize());
					}
					catch (ParameterNotSetException e)
					{
					}
					try
					{
						outputImages[v].setPixelYSize(inputImages[0].getPixelYSize());
					}
					catch (ParameterNotSetException e)
					{
					}
					try
					{
						outputImages[v].setPixelZSize(inputImages[0].getPixelZSize());
					}
					catch (ParameterNotSetException e)
					{
					}
					try
					{
						outputImages[v].setImageOrientationPatient(inputImages[0].getImageOrientationPatient());
					}
					catch (MultiSliceImageException e)
					{
					}
					try
					{
						outputImages[v].setImagePositionPatient(inputImages[0].getImagePositionPatient());
					}
					catch (MultiSliceImageException e)
					{
					}
					outputImages[v].appendAuditInfo("Vendor",
							"Example_Imaging_Co");
					outputImages[v].appendAuditInfo("Class that created this image",
							ImageFitter.class.getName());
					outputImages[v].appendAuditInfo("Build version",
							Build.getVersion());
					if (fitFunction != null)
						outputImages[v].appendAuditInfo("Fitted expression",
								fitFunction.toString());
					outputImages[v].appendAuditInfo("Fitted variable",
							variables[v].toString());
					if (precisions != null)
						outputImages[v].appendAuditInfo("Precision",
								Float.toString(precisions[v]));
					outputImages[v].appendAuditInfo("Threshold",
							Double.toString(threshold));
					outputImages[v].appendAuditInfo("Input images",
							suggestedFileNames.toString());
				}
				return outputImages;
			}
			else
				return null;
		}
		catch (InvalidImageException e)
		{
			if (parentFitter != null)
				parentFitter.showStatus(e.getMessage());
			throw new InvalidArgumentException(e.getMessage(),
					e);
		}
		catch (OutOfMemoryError e)
		{
			if (parentFitter != null)
				parentFitter.showStatus("out of memory");
			throw new InvalidArgumentException("not enough memory for resulting images");
		}
	}


	/**
	 * The code that does the work of the worker - i.e. the computationally intensive part.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// go to low priority
		Thread.currentThread()
				.setPriority(Thread.MIN_PRIORITY + 1);

		// These loop indices are declared here so that catch and finally blocks can still use
		// them.
		int inputImageIndex = 0;   // input image index
		int outputImageIndex = 0;  // output image index
		int sliceIndex = 0;        // slice index
		int colIndex = 0;          // column index
		int rowIndex = 0;          // row index
		// input images are restricted to having 1 element per pixel
		PixelDataType[] pixelDataTypes = new PixelDataType[this.independentValues.length];
		Object[] inputSlices; // slice of input values

		float percentDone = 0.0F;
		float oldPercentDone = 0.0F;
		int nElements = 0; // number of elements in data
		int nSlices = 0, nRows = 0, nCols = 0, nPixelsPerSlice = 0, nPixelsPerVolume = 0; // dimensions of the output images
		float[][] variableSlices; // slices of variable fit values
		int[] minValue; // output images minimum values for each variable
		int[] maxValue; // output images maximum values for each variable
		boolean belowThreshold, allZero; // flags for skipping the fit
		ExitCode exitCode;
		int imageIndex;
		int nImages = this.inputImages.length;
		int nVariables = this.fitVariables.length;

		if (this.verbose)
		{
			System.out.println("Fitter: fit variables are:");
			// imageIndex is reused here as a variable index.
			for (imageIndex = 0; imageIndex < nVariables; imageIndex++)
				System.out.println("Fitter: " +
						this.fitVariables[imageIndex].toString() +
						"; precision=" +
						this.precisions[imageIndex]);
		}

		try
		{
			try
			{
				nSlices = this.outputImages[0].getTotalNSlices();
				nRows = this.outputImages[0].getNRows();
				nCols = this.outputImages[0].getNCols();
				nPixelsPerVolume = nSlices * nRows * nCols;
				nPixelsPerSlice = nRows * nCols;

				// With a single input image every independent value shares that image's data type.
				for (inputImageIndex = 0; inputImageIndex < this.independentValues.length; inputImageIndex++)
				{
					if (nImages == 1)
						pixelDataTypes[inputImageIndex] = this.inputImages[0].getPixelDataType();
					else
						pixelDataTypes[inputImageIndex] = this.inputImages[inputImageIndex].getPixelDataType();
					// Only images with one array element per pixel can be read with getValue
					// below.
					if (pixelDataTypes[inputImageIndex].getArrayElementsPerPixel() != 1)
					{
						this.errorMessage = "cannot handle images of type " +
								this.inputImages[inputImageIndex].getPixelDataType()
										.toString();
						exitCode = ExitCode.INVALID_ARGUMENT;
						return exitCode;  // requires only 1 element per pixel
					}
				}
			}
			catch (InvalidImageException e)
			{
				this.errorMessage = e.getMessage();
				exitCode = ExitCode.INVALID_IMAGE_ERROR;
				return exitCode;
			}

			// construct arrays for the input pixel data slices
			inputSlices = new Object[this.independentValues.length];

			// construct the slices for the variable data
			variableSlices = new float[nVariables][nRows * nCols];

			// initialize the minimum and maximum values for the output images
			minValue = new int[nVariables];
			maxValue = new int[nVariables];
			// The extremes start at opposite limits so that the first real value replaces both; if
			// they stay at these limits, setMinMax below is skipped.
			for (imageIndex = 0; imageIndex < nVariables; imageIndex++)
			{
				minValue[imageIndex] = Integer.MAX_VALUE;
				maxValue[imageIndex] = Integer.MIN_VALUE;
			}

			if (this.verbose)
				System.out.print("Fitter: done " +
						LocaleIndependentFormats.oneDPPercentageFormat.format(percentDone / 100.0F));
			if (this.parentFitter != null)
				this.monitor = new ProgressMonitor(this.parentFitter,
						"Image Fitter",
						"Performing image fitting ...",
						0,
						999);  // setup a progress bar for the progressMonitor

			// cycle through the slices
			for (sliceIndex = 0; sliceIndex < nSlices; sliceIndex++)
			{
				if (nImages == 1)
				{ // single image input: all values are in one multi-slice image
					for (inputImageIndex = 0; inputImageIndex < this.independentValues.length; inputImageIndex++)
					{
						int thisSlice;
						// Interleaved: values for one location are adjacent, e.g. with 3 values,
						// location 2 uses slices 6, 7 and 8. Otherwise each value is a block of
						// slicesPerFit slices, e.g. location 2 with 10 slices per fit uses 2, 12
						// and 22.
						if (this.interleaved)
							thisSlice = sliceIndex * this.independentValues.length + inputImageIndex;
						else
							thisSlice = sliceIndex + inputImageIndex * this.slicesPerFit;
						try
						{
							// Each slice array is passed back in so getSlice can reuse it for the
							// next slice.
							inputSlices[inputImageIndex] =
									this.inputImages[0].getSlice(inputSlices[inputImageIndex], thisSlice);
						}
						catch (InvalidImageException e)
						{
							this.errorMessage = "problem getting pixels from input image: " +
									e.getMessage();
							exitCode = ExitCode.INVALID_IMAGE_ERROR;
							return exitCode;
						}
					}
				}
				else
				{
					// images values are to be in separate images
					for (inputImageIndex = 0; inputImageIndex < nImages; inputImageIndex++)
					{
						try
						{
							inputSlices[inputImageIndex] =
									this.inputImages[inputImageIndex].getSlice(inputSlices[inputImageIndex], sliceIndex);
						}
						catch (InvalidImageException e)
						{
							this.errorMessage = "problem getting pixels from input image " +
									(inputImageIndex + 1) + ": " + e.getMessage();
							exitCode = ExitCode.INVALID_IMAGE_ERROR;
							return exitCode;
						}
					}
				}

				for (int i = 0; i < nPixelsPerSlice; i++)
				{
					// cycle through each pixel in this slice
					this.checkCancelled();
					// Percent is truncated to one decimal place, so the monitor is updated at most
					// 1000 times; e.g. pixel 5 of slice 1 in a 2x10x10 volume gives 52.5.
					float percent = (float) ((int) ((((float) sliceIndex * nRows * nCols + i) /
							((float) nPixelsPerVolume)
							* 1000.0F)) / 10.0F);
					// i never exceeds nPixelsPerSlice minus one, so this applies only if a slice
					// equals the whole volume and the index reaches it.
					if (i == nPixelsPerVolume) percent = 100.0F;
					if (percent != percentDone)
					{
						// The monitor range runs from 0 to 999, so the percent is multiplied by
						// 10.
						this.checkCancelled(LocaleIndependentFormats.oneDPPercentageFormat.format(percent / 100.0F) +
										" complete",
								(int) (percent * 10));
						if (this.verbose)
						{
							// Backspaces erase the previous percentage text so the verbose
							// progress is rewritten on one line.
							int nBackSpaces = LocaleIndependentFormats.oneDPPercentageFormat.format(percentDone / 100.0F).length();
							for (int j = 0; j < nBackSpaces; j++)
								System.out.print("\b");
							System.out.print(LocaleIndependentFormats.oneDPPercentageFormat.format(percent / 100.0F));
						}
						percentDone = percent;
					}

					// read the pixel values for each value of the independent variable
					belowThreshold = true;
					allZero = true;
					try
					{
						for (inputImageIndex = 0; inputImageIndex < this.independentValues.length; inputImageIndex++)
						{
							this.pixelValues[inputImageIndex] =
									(float) pixelDataTypes[inputImageIndex].getValue(inputSlices[inputImageIndex], i);
							// is pixel=0, or less than a threshold?
							if (this.pixelValues[inputImageIndex] >= this.threshold)
								belowThreshold = false;
							if (this.pixelValues[inputImageIndex] != 0.0F)
								allZero = false;
						}
					}
					catch (InvalidImageException e)
					{
						this.errorMessage = "problem getting pixels from input image: " +
								e.getMessage();
						exitCode = ExitCode.INVALID_IMAGE_ERROR;
						return exitCode;
					}
					if (belowThreshold || allZero)
					{
						// if all in image are below threshold, or zero, just set all results to zero
						for (imageIndex = 0; imageIndex < nVariables; imageIndex++)
							this.variableValues[imageIndex].setValue(0.0);
					}
					else
					{
						// go fitting
						try
						{
							this.fitter.setYData(this.pixelValues);
						}
						catch (IllegalArgumentException e)
						{
							// programming error
							this.errorMessage = "programming error in fitter worker: " +
									e.getMessage();
							exitCode = ExitCode.INTERNAL_ERROR;
							return exitCode;
						}

						// reset parameter guesses
						for (int j = 0; j < nVariables; j++)
							this.variableValues[j].setValue(this.fitVariables[j].getInitialValue());
						// run Marquardt fitting
						try
						{
							this.fitter.fit();
						}
						catch (com.velsavia.fit.MaxIterationsException e)
						{
							// the fit didn't converge - just set all values to zero
							for (int j = 0; j < nVariables; j++)
								this.variableValues[j].setValue(0.0);
						}
					}

					// check that the values are within range
					boolean setToZero = false;
					// If any variable is out of its range, all variables for this voxel are
					// zeroed, not only that one.
					for (int j = 0; (j < nVariables) && !setToZero; j++)
						if ((this.variableValues[j].getValue() > this.fitVariables[j].getMaxValue()) ||
								(this.variableValues[j].getValue() < this.fitVariables[j].getMinValue()))
							setToZero = true;
					if (setToZero)
					{
						// just set all values to zero
						for (int j = 0; j < nVariables; j++)
							this.variableValues[j].setValue(0.0);
					}

					// Results are multiplied by the variable scale before being stored.
					for (imageIndex = 0; imageIndex < nVariables; imageIndex++)
						variableSlices[imageIndex][i] = (float) (this.variableValues[imageIndex].getValue() *
								this.fitVariables[imageIndex].getScale());
				}

				// put the results into the output images
				try
				{
					// Clipping keeps values beyond the output type's range from wrapping when
					// coerced to integer types.
					boolean clipValues = true; // to prevent over- or under-flows
					for (outputImageIndex = 0; outputImageIndex < nVariables; outputImageIndex++)
					{
						PixelDataType dataType =
								this.outputImages[outputImageIndex].getPixelDataType();
						// Whole slices are written once every pixel in the slice has been fitted.
						this.outputImages[outputImageIndex].putSlice(PixelDataType.FLOAT.coerce(variableSlices[outputImageIndex],
								dataType,
								clipValues),
								sliceIndex);
					}
				}
				catch (InvalidImageException e)
				{
					this.errorMessage = "problem writing pixels to output image: " +
							e.getMessage();
					exitCode = ExitCode.IMAGE_WRITE_ERROR;
					return exitCode;
				}
			}
			if (this.verbose)
				System.out.println("");

			// save the image min and max values
			try
			{
				for (int j = 0; j < nVariables; j++)
				{
					// minValue and maxValue are never updated in the loop above, so this condition
					// is never met.
					if ((minValue[j] != Integer.MAX_VALUE) && (maxValue[j] != Integer.MIN_VALUE))
						this.outputImages[j].setMinMax(minValue[j], maxValue[j]);
				}
			}
			catch (InvalidImageException e)
			{
				// do nothing if this fails
			}
		}
		catch (CancelledException e)
		{
			// cancelled by the user
			exitCode = ExitCode.CANCELLED_BY_USER;
			return exitCode;
		}
		catch (OutOfMemoryError e)
		{
			this.errorMessage = "not enough memory";
			exitCode = ExitCode.OUT_OF_MEMORY;
			return exitCode;
		}
		finally
		{
			// close the input and output images
			for (imageIndex = 0; imageIndex < nImages; imageIndex++)
			{
				try
				{
					this.inputImages[imageIndex].close();
				}
				catch (InvalidImageException e)
				{
					// do nothing here
				}
				catch (IOException e)
				{
					// do nothing
				}
			}
			try
			{
				// A failure closing one output image stops the closing of the remaining output
				// images.
				for (imageIndex = 0; imageIndex < nVariables; imageIndex++)
					this.outputImages[imageIndex].close();
			}
			catch (InvalidImageException e)
			{
				// do nothing here
			}
			catch (IOException e)
			{
				// do nothing
			}
		}

		return ExitCode.NORMAL;
	}

	@Override
	public void done()
	{
		if (this.parentFitter != null)
		{
			// The worker removes itself from the parent before reporting, so the parent no longer
			// tracks it.
			this.parentFitter.removeActionWorker(this);
			this.parentFitter.showStatus("fitting complete");
		}

		// The superclass done runs before errors are shown, and the completion status is then
		// replaced by any error message.
		super.done();

		if (this.errorMessage != null)
		{
			if (this.parentFitter != null)
			{
				this.parentFitter.showStatus(this.errorMessage);
				this.parentFitter.showError(this.errorMessage);
			}
		}
	}
}
