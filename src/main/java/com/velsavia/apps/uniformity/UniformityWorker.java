package com.velsavia.apps.uniformity;

import com.velsavia.display.AppContext;
import com.velsavia.fit.FitException;
import com.velsavia.fit.Minimizer;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.IndeterminateProgressMonitor;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * A SwingWorker that implements automatic correction of images by minimizing entropy of the image.
 * To perform uniformity correction, allocate a UniformityWorker and call the {@link #execute} method.
 * This will start the processing.
 *
 */
public class UniformityWorker extends MonitorWorker
{
    /**
     * Path to resources.
     */
    static final String RESOURCE_PATH = "/com/velsavia/apps/unicorr";

    // constants

    /**
     * The maximum size of the side of a cube containing the image to use for the optimisation calculations.
     */
    private static final int MAX_SIZE = 64;
    
    static final PolynomialType DEFAULT_ORDER = PolynomialType.QUADRATIC;

    /**
     * Debugging flag for this class.
     */
    static final boolean DEBUG = false;

    /**
     * Maximum number of iterations in CG minimization.
     */
    public static final int DEFAULT_MAX_ITERATIONS = 2000;

    // instance variables

    /**
     * The source image.
     */
    private final MultiSliceImage sourceImage;

    /**
     * The corrected image.
     */
    private final MultiSliceImage correctedImage;

    /**
     * PrintStream for parameters.
     */
    private PrintStream parametersStream;

    /**
     * Input parameters.
     */
    UniformityParameters parameters = null;

    /**
     * Frame this worker is serving.
     */
    private final ImageOrganiserFrame frame;

    /**
     * Image holder to use.
     */
    private final AppContext imageHolder;

    /**
     * The number of columns in the sub-sampled image.
     */
    private int nCols;

    /**
     * The number of rows in the sub-sampled image.
     */
    private int nRows;

    /**
     * The number of slices in the sub-sampled image.
     */
    private int nSlices;

    /**
     * The order of the polynomial.
     */
    private PolynomialType order = null;

    /**
     * Whether to correct for odd-even slice artefact.
     */
    private boolean oddEvenCorrection = false;

    /**
     * The number of parameters to be used to describe the bias field.
     */
    private int numParams = 0;

    /**
     * Correct the source image in-place?
     */
    private final boolean inPlace;

    /**
     * The verbose flag.
     */
    boolean verbose = false;

    /**
     * Pixel values.
     */
    private Object pixels = null;

    /**
     * The type of pixels to use.
     */
    final PixelDataType pixelType;

    /**
     * The maximum number of iterations in CG minimization.
     */
    private int maxIterations = 0;

    /**
     * The intensity threshold.
     */
    private double intensityThreshold = 0.0;

    /**
     * Creates a new uniformity worker.
     *
     * @param sourceImage           The image to be corrected.
     * @param imageFileName         if non-null, the corrected image will be written to this file.
     * @param parametersOutputFileName The name of the output file to write the correction parameters to, or null if they are not to be written to file.
     * @param parametersInputFileName  The name of the file to read input correction parameters to, or null if they are not to be read from a file.
     * @param order                 The order of the polynomial to use to represent the signal bias.
     * @param oddEvenCorrection     Whether to correct for odd-even slice artefact.
     * @param maxIterations         The maximum number of iterations for the conjugate-gradient minimization.
     * @param verbose               If true, verbose output will be generated to standard output.
     * @throws com.velsavia.util.InvalidArgumentException if the arguments are incorrect.
     */
    public UniformityWorker(final MultiSliceImage sourceImage,
                            final String imageFileName,
                            final String parametersOutputFileName,
                            final String parametersInputFileName,
                            final PolynomialType order,
                            final boolean oddEvenCorrection,
                            final int maxIterations,
                            final boolean verbose)
     throws InvalidArgumentException
    {
        this(sourceImage,              // source image
             (ImageOrganiserFrame)null, // frame
             (AppContext)null,   // image holder
             imageFileName,            // output file name
             parametersOutputFileName,   // parameters output file
             parametersInputFileName,   // parameters input file
             true,                     // in-place requested
             false,                     // do not return a copy (create a corrected image)
             order,                    // order of polynomial
             oddEvenCorrection,
             maxIterations,
             verbose);
    } // constructor

    /**
     * Creates a new uniformity worker.
     *
     * @param sourceImage           The image to be corrected.
     * @param frame                 If non-null, the results will be shown in the supplied {@link com.velsavia.util.ImageOrganiserFrame}
     *                              frame. The supplied {@link com.velsavia.util.ImageOrganiserFrame} will also be used as the parent for
     *                              pop-up info dialogs.
     * @param imageHolder           The image holder into which a corrected copy is placed, or null.
     * @param parametersOutputFileName The name of the output file to write the correction parameters to, or null if they are not to be written to file.
     * @param parametersInputFileName  The name of the file to read input correction parameters to, or null if they are not to be read from a file.
     * @param order                 The order of the polynomial to use to represent the signal bias.
     * @param oddEvenCorrection     Whether to correct for odd-even slice artefact.
     * @param maxIterations         The maximum number of iterations for the conjugate-gradient minimization.
     * @param inPlaceRequested      If true, in-place processing is requested.
     * @throws InvalidArgumentException if the arguments are incorrect.
     */
    public UniformityWorker(final MultiSliceImage sourceImage,
                            final ImageOrganiserFrame frame,
                            final AppContext imageHolder,
                            final String parametersOutputFileName,
                            final String parametersInputFileName,
                            final PolynomialType order,
                            final boolean oddEvenCorrection,
                            final int maxIterations,
                            final boolean inPlaceRequested)
     throws InvalidArgumentException
    {
        this(sourceImage,              // source image
             frame,
             imageHolder,
             (String)null,             // no output file name
             parametersOutputFileName,
             parametersInputFileName,
             inPlaceRequested,         // request to work in-place
             false,                    // do not return a copy (create a corrected image)
             order,
             oddEvenCorrection,
             maxIterations,
             false);
    } // constructor

    /**
     * Creates a new uniformity worker.
     *
     * @param sourceImage           The image to be corrected.
     * @param frame                 If non-null, the results will be shown in the supplied {@link com.velsavia.util.ImageOrganiserFrame}frame. The
     *                              supplied {@link com.velsavia.util.ImageOrganiserFrame} will also be used as the parent for pop-up info dialogs.
     * @param parametersOutputFileName The name of the output file to write the correction parameters to, or null if they are not to be written to file.
     * @param parametersInputFileName  The name of the file to read input correction parameters to, or null if they are not to be read from a file.
     * @param order                 The order of the polynomial to use to represent the signal bias.
     * @param oddEvenCorrection     Whether to correct for odd-even slice artefact.
     * @param maxIterations         The maximum number of iterations for the conjugate-gradient minimization.
     * @param returnCopy            Passed on as the verbose flag: if true, verbose output will be generated to standard output.
     * @throws InvalidArgumentException if the arguments are incorrect.
     */
    public UniformityWorker(final MultiSliceImage sourceImage,
                            final ImageOrganiserFrame frame,
                            final String parametersOutputFileName,
                            final String parametersInputFileName,
                            final PolynomialType order,
                            final boolean oddEvenCorrection,
                            final int maxIterations,
                            final boolean returnCopy)
     throws InvalidArgumentException
    {
        this(sourceImage,              // source image
             frame,
             (AppContext)null,
             (String)null,             // no output file name
             parametersOutputFileName,
             parametersInputFileName,
             false,                    // do not request in-place processing
             true,                     // keep no uncorrected copy of the source image
             order,
             oddEvenCorrection,
             maxIterations,
             returnCopy);
    } // constructor

    /**
     * Creates a new uniformity worker.
     *
     * @param sourceImage           The image to be corrected.
     * @param frame                 If non-null, the results will be shown in the supplied {@link com.velsavia.util.ImageOrganiserFrame}
     *                              frame and used as a parent for pop-up info dialogs.
     * @param imageHolder           The image holder into which a corrected copy is placed, or null.
     * @param outputFileName        If non-null, the corrected image will be written to this file.
     * @param parametersOutputFileName The name of the output file to write the correction parameters to, or null if they are not to be written to file.
     * @param parametersInputFileName  The name of the file to read input correction parameters to, or null if they are not to be read from a file.
     * @param inPlaceRequested      If true, in-place processing is requested.
     * @param noCopy                True if no uncorrected copy of the source image should be kept; the source image is then corrected.
     * @param order                 The order of the polynomial to use to represent the signal bias.
     * @param oddEvenCorrection     Whether to correct for odd-even slice artefact.
     * @param maxIterations         The maximum number of iterations for the conjugate-gradient minimization.
     * @param verbose               True if verbose output is requested.
     * @throws InvalidArgumentException if the arguments are incorrect.
     */
    UniformityWorker(final MultiSliceImage sourceImage,
                     final ImageOrganiserFrame frame,
                     final AppContext imageHolder,
                     final String outputFileName,
                     final String parametersOutputFileName,
                     final String parametersInputFileName,
                     final boolean inPlaceRequested,
                     final boolean noCopy,
                     final PolynomialType order,
                     final boolean oddEvenCorrection,
                     final int maxIterations,
                     final boolean verbose)
     throws InvalidArgumentException
    {
        super(frame);
        this.frame = frame;
        this.imageHolder = imageHolder;
        this.maxIterations = maxIterations;
        this.verbose = verbose;

        // do some checks
        this.sourceImage = sourceImage;
        if (parametersOutputFileName != null)
        {
            final File file = new File(parametersOutputFileName);
            try
            {
                // Resolving the canonical path rejects malformed names before the file is created.
                file.getCanonicalPath();
            }
            catch (IOException e)
            {
                throw new InvalidArgumentException("invalid parameters file name: " + e.getMessage());
            }
            try
            {
                // An existing parameters file is truncated, not appended to.
                this.parametersStream = new PrintStream(new FileOutputStream(file, false));
            }
            catch (IOException e)
            {
                throw new InvalidArgumentException("write parameters failed: " + e.getMessage());
            }
        }
        if (parametersInputFileName != null)
        {
            try
            {
                parameters = new UniformityParameters(new FileInputStream(parametersInputFileName));
            }
            catch (ParseException e)
            {
                throw new InvalidArgumentException("read parameters failed: " + e.getMessage());
            }
            catch (IOException e)
            {
                throw new InvalidArgumentException("read parameters failed: " + e.getMessage());
            }
        }

        try
        {
            // Only single-element pixel types are accepted; multi-element pixels such as colour or
            // complex are rejected.
            if (sourceImage.getPixelDataType().getArrayElementsPerPixel() != 1)
            {
                throw new InvalidArgumentException("uniformity correction does not work with " +
                                                    sourceImage.getPixelDataType() + " images");
            }
        }
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }
        // A separate image is corrected in place when in-place was requested or there is no holder
        // to receive a copy. noCopy overrides both, so the source itself is modified and
        // correctedImage is null.
        final boolean inPlace = (inPlaceRequested || imageHolder == null) & !noCopy;
        {
            final int nDim = sourceImage.getNDim();
            // Only 2-D and 3-D images are accepted.
            if (nDim < 2 || nDim > 3)
            {
                throw new InvalidArgumentException("uniformity correction only works with 2- or " +
                    "3-dimensional images");
            }
        }

        /*
         * Prepare a new image for the correct image, or operate in-place if requested.
         */
        this.correctedImage = this.prepareImage(sourceImage, outputFileName, inPlace, noCopy);
        // Audit information goes on whichever image will carry the corrected pixels.
        if (this.correctedImage != null)
        {
            this.correctedImage.appendAuditInfo("Vendor", "Example_Vendor");
            this.correctedImage.appendAuditInfo("Class that created this image", this.getClass().getName());
            this.correctedImage.appendAuditInfo("Build version", Build.getVersion());
            this.correctedImage.appendAuditInfo("Order", order.toString());
            this.correctedImage.appendAuditInfo("Odd-even correction", Boolean.toString(oddEvenCorrection));
        }
        else
        {
            sourceImage.appendAuditInfo("Vendor", "Example_Vendor");
            sourceImage.appendAuditInfo("Class that modified this image", this.getClass().getName());
            sourceImage.appendAuditInfo("Build version", Build.getVersion());
            sourceImage.appendAuditInfo("Order", order.toString());
            sourceImage.appendAuditInfo("Odd-even correction", Boolean.toString(oddEvenCorrection));
        }
        this.inPlace = inPlace;
        // The parameter count must match EntropyEvaluator and the index layout used in evaluate: 3
        // for linear (x, y, z), 9 for quadratic (adds x², y², z², xy, xz, yz) and 19 for cubic
        // (adds 10 third-order terms).
        switch (order)
        {
            case LINEAR:
                this.numParams = 3;
                break;

            case QUADRATIC:
                this.numParams = 9;
                break;

            case CUBIC:
                this.numParams = 19;
                break;

            default:
                throw new InvalidArgumentException("uniformity correction with order " + order + " is unimplemented");

        } // switch

        // One extra trailing parameter holds the odd-even slice offset.
        if (oddEvenCorrection)
        {
            this.numParams++;
        }
        this.order = order;
        this.oddEvenCorrection = oddEvenCorrection;
        try
        {
            this.pixelType = sourceImage.getPixelDataType();
        }
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException(e.getMessage(), e);
        }
    } // constructor

    /**
     * Prepare a new image for the correct image, or operate in-place if requested.
     *
     * @param image      The image to use as the basis for the corrected image.
     * @param outputFileName If non-null, the corrected image will be written to this file.
     * @param inPlace    Whether to operate in place.
     * @param noCopy     Whether to avoid taking a copy.
     * @return the newly allocated image.
     * @throws InvalidArgumentException if an InvalidImageException or an IOException occurs.
     */
    MultiSliceImage prepareImage(final MultiSliceImage image, final String outputFileName, final boolean inPlace, final boolean noCopy)
     throws InvalidArgumentException
    {
        try
        {
            // For in-place work a new image instance is created, backed by the output file when a
            // name is given. noCopy returns null, meaning the source will be written directly.
            if (inPlace)
            {
                if (outputFileName != null)
                {
                    return MultiSliceImage.getInstance(image, image.getClass(), new File(outputFileName));
                }
                return MultiSliceImage.getInstance(this.frame, image);
            }
            if (noCopy)
            {
                return (MultiSliceImage)null;
            }
            // not in place
            try
            {
                return (MultiSliceImage)image.clone();
            }
            catch (CloneNotSupportedException e)
            {
                if (this.frame != null)
                {
                    this.frame.showStatus(e.getMessage());
                }
                throw new InvalidArgumentException(e.getMessage(), e);
            }
        }
        catch (InvalidImageException e)
        {
            if (this.frame != null)
            {
                this.frame.showStatus(e.getMessage());
            }
            throw new InvalidArgumentException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            if (this.frame != null)
            {
                this.frame.showStatus(e.getMessage());
            }
            throw new InvalidArgumentException(e.getMessage(), e);
        }
        catch (OutOfMemoryError e)
        {
            if (this.frame != null)
            {
                this.frame.showStatus("out of memory");
            }
            throw new InvalidArgumentException("not enough memory for result");
        }
    } // prepareImage

    /**
     * Sets a stream to record the parameters of the optimization.
     *
     * @param parametersStream The stream to use.
     * @see #setParameters
     */
    public void setParametersStream(final PrintStream parametersStream)
    {
        this.parametersStream = parametersStream;
    } // setParametersStream

    /**
     * Sets the starting parameters to use for the corrections, instead of having the algorithm find the optimal corrections automatically.
     *
     * @param parameters The parameters to apply.
     * @see #setParametersStream
     */
    public void setParameters(final UniformityParameters parameters)
    {
        this.parameters = parameters;
    } // setParameters


    // implementation of abstract methods

    @Override
    public com.velsavia.platform.ExitCode doInBackground()
    {
        // Lower priority keeps the user interface responsive during the long minimisation.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

        float[] params = null;
        boolean closeFailed = false;

        try
        {
            // make a normalized 3D version of the source image for faster
            // calculations
            if (this.parameters == null)
            {
                // calculate the parameters
                double histoMax = 0.0, binwidth = 0.0;
                try
                {
                    // re-sample the image for speed of calculating the
                    // optimal corrections

                    this.nCols = this.sourceImage.getNCols();
                    this.nRows = this.sourceImage.getNRows();
                    this.nSlices = this.sourceImage.getNSlices();
                    // Each side is capped at MAX_SIZE to keep the optimisation cheap. The fitted
                    // parameters still apply to the full image because coordinates are normalised
                    // to [-1,1].
                    if (this.nCols > UniformityWorker.MAX_SIZE)
                    {
                        this.nCols = UniformityWorker.MAX_SIZE;
                    }
                    if (this.nRows > UniformityWorker.MAX_SIZE)
                    {
                        this.nRows = UniformityWorker.MAX_SIZE;
                    }
                    // With odd-even correction, slices are never sub-sampled, because merging
                    // slices would mix the odd and even slices whose offset is being fitted.
                    if (this.nSlices > UniformityWorker.MAX_SIZE && !this.oddEvenCorrection)
                    {
                        this.nSlices = UniformityWorker.MAX_SIZE;
                    }
                    final int nDim = this.sourceImage.getNDim();
                    final int[] dimensions = new int[nDim];
                    // Dimensions run slowest first: slices, then rows, then columns last. For 2-D
                    // images only rows and columns are set.
                    dimensions[nDim - 1] = this.nCols;
                    dimensions[nDim - 2] = this.nRows;
                    if (nDim == 3)
                    {
                        dimensions[0] = this.nSlices;
                    }
                    final MultiSliceImage reducedSourceImage = this.sourceImage.reSample(dimensions, InterpolationType.LINEAR,
                                                                                         SubSampleType.NN, (MonitorWorker)null,
                                                                                         this.verbose);
                    this.pixels = reducedSourceImage.getPix(true);

                    // work out the threshold for the optimization calculations
                    final Histogram histo = new Histogram(this.pixels,
                                                          this.pixelType);
                    // The threshold is a tenth of the intensity at the 98% cumulative point. It
                    // excludes background from the entropy so that noise does not drive the fit.
                    this.intensityThreshold = histo.getCumulativeIntensity(0.98F, true) / 10.0;
                    histoMax = histo.getHistoMax();
                    binwidth = histo.getBinWidth();
                    if (this.verbose)
                    {
                        System.out.println("Unicorr: intensity threshold is " +
                                           LocaleIndependentFormats.sixDPFormat.format(this.intensityThreshold));
                    }
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = "uniformity correction failed: " + e.getMessage();
                    return com.velsavia.platform.ExitCode.INVALID_IMAGE_ERROR;
                }
                catch (CancelledException e)
                {
                    this.cancel(false);
                    return com.velsavia.platform.ExitCode.CANCELLED_BY_USER;
                }

                // Every parameter is searched within [0,1].
                final float[] min = new float[this.numParams];
                final float[] max = new float[this.numParams];
                for (int i = 0; i < this.numParams; i++)
                {
                    min[i] = 0.0F;
                    max[i] = 1.0F;
                }

                // post a ProgressMonitor dialog
                if (this.frame != null)
                {
                    this.indeterminateMonitor =
                            new IndeterminateProgressMonitor(this.frame,
                                                             "Correcting uniformity ",
                                                             "Uniformity Correction");
                }
                else if (this.verbose)
                {
                    System.out.print("Unicorr: correcting uniformity: ");
                }

                // set up the entropy evaluator
                final float tol = 1e-5F;
                try
                {
                    final EntropyEvaluator ef = new EntropyEvaluator(
                                                        this.pixels,
                                                        this.nCols,
                                                        this.nRows,
                                                        this.nSlices,
                                                        histoMax,
                                                        binwidth,
                                                        this.order,
                                                        this.oddEvenCorrection);

                    // minimise the error function
                    final Minimizer m = new Minimizer(ef, min, max, tol, this.maxIterations,
                                                      this, this.verbose);
                    try
                    {
                        params = m.minimize();
                    }
                    catch (FitException e)
                    {
                        this.errorMessage = "uniformity correction failed: " + e.getMessage();
                        return com.velsavia.platform.ExitCode.NUMERICAL_ERROR;
                    }
                }
                catch (InvalidArgumentException e)
                {
                    this.errorMessage = "couldn't evaluate entropy: " + e.getMessage();
                    return com.velsavia.platform.ExitCode.INVALID_ARGUMENT;
                }
                catch (CancelledException e)
                {
                    this.cancel(false);
                    return com.velsavia.platform.ExitCode.CANCELLED_BY_USER;
                }
            }
            else
            {
                // When parameters are read from a file, the order and odd-even settings come from
                // that file and override the ones given to the constructor.
                this.order = this.parameters.getOrder();
                this.oddEvenCorrection = this.parameters.getOddEvenCorrection();
                params = this.parameters.getParameters();
                if (this.verbose)
                {
                    System.out.println("Unicorr: read correction order " + this.order + ".");
                    System.out.println("Unicorr: read odd-even correction " + this.oddEvenCorrection + ".");
                    System.out.println("Unicorr: read " + params.length + " correction parameters.");
                }
                try
                {
                    // Stored parameters are per unit of physical length. Multiplying by the field
                    // of view (pixel size times count) converts them to the [-1,1] coordinates the
                    // evaluator uses. normalizeParameters is its exact inverse.
                    denormalizeParameters(params,
                                        this.sourceImage.getPixelXSize()*this.sourceImage.getNCols(),
                                        this.sourceImage.getPixelYSize()*this.sourceImage.getNRows(),
                                        this.sourceImage.getPixelZSize()*this.sourceImage.getNSlices());
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = "couldn't get field of view: " + e.getMessage();
                    return com.velsavia.platform.ExitCode.INVALID_IMAGE_ERROR;
                }
                catch (ParameterNotSetException e)
                {
                    this.errorMessage = "couldn't get field of view: " + e.getMessage();
                    return com.velsavia.platform.ExitCode.INVALID_IMAGE_ERROR;
                }
            }

            // calculate the corrected pixels
            try
            {
                // A histogram max of 0 and a bin width wider than any range (a single bin) are
                // passed because only applyParameters is called on this evaluator, and its entropy
                // value is not used.
                final EntropyEvaluator ef = new EntropyEvaluator(
                                                   this.sourceImage.getPix(true),
                                                   this.sourceImage.getNCols(),
                                                   this.sourceImage.getNRows(),
                                                   this.sourceImage.getNSlices(),
                                                   0.0,
                                                   Double.MAX_VALUE,
                                                   this.order,
                                                   this.oddEvenCorrection);

                final Object correctedPixels = ef.applyParameters(params);
                final Histogram corrHisto = new Histogram(correctedPixels,
                                                          this.pixelType);

                // store the corrected pixels
                if (this.correctedImage != null)
                {
                    this.correctedImage.putPix(correctedPixels, true);
                    try
                    {
                        final double histoMin = corrHisto.getHistoMin();
                        final double histoMax = corrHisto.getHistoMax();
                        // Min and max are stored as ints, so they are set only when they fit in
                        // the int range. Otherwise the previous values are kept.
                        if (histoMin >= Integer.MIN_VALUE && histoMax <= Integer.MAX_VALUE)
                        {
                            this.correctedImage.setMinMax((int)histoMin, (int)histoMax);
                        }
                    }
                    catch (MultiSliceImageException e)
                    {
                        // do nothing - leave min and max values unchanged
                    }
                }
                else // operating in place
                {
                    this.sourceImage.putPix(correctedPixels, true);
                    try
                    {
                        final double histoMin = corrHisto.getHistoMin();
                        final double histoMax = corrHisto.getHistoMax();
                        if (histoMin >= Integer.MIN_VALUE && histoMax <= Integer.MAX_VALUE)
                        {
                            this.sourceImage.setMinMax((int)histoMin, (int)histoMax);
                        }
                    }
                    catch (MultiSliceImageException e)
                    {
                        // do nothing - leave min and max values unchanged
                    }
                }
                if (this.parametersStream != null)
                {
                    this.parametersStream.println("# " + new ActionHistoryItem("Uniformity correction parameters written").toString());
                    this.parametersStream.println("# Vendor=\"Example_Vendor\"");
                    this.parametersStream.println("# Build version=\"" + Build.getVersion() + "\"");
                    this.parametersStream.println("# Image source=\"" + this.sourceImage.getSuggestedFileName() + "\"");
                    if (this.correctedImage != null)
                    {
                        this.parametersStream.println("# Corrected image=\""  + this.correctedImage.getSuggestedFileName() + "\"");
                    }
                    this.parametersStream.println("Order=" + this.order);
                    this.parametersStream.println("Odd-even=" + this.oddEvenCorrection);
                    this.parametersStream.print("Parameters=");
                    // This changes params in place. It is done after the pixels are corrected, so
                    // the written values are in physical units and can be read back through
                    // denormalizeParameters.
                    normalizeParameters(params,
                                      this.sourceImage.getPixelXSize()*this.sourceImage.getNCols(),
                                      this.sourceImage.getPixelYSize()*this.sourceImage.getNRows(),
                                      this.sourceImage.getPixelZSize()*this.sourceImage.getNSlices());
                    for (int i = 0; i < params.length; i++)
                    {
                        this.parametersStream.print("[" + LocaleIndependentFormats.sixDPExpFormat.format(params[i]) + "]");
                    }
                    this.parametersStream.println();
                    // The stream is closed after one write, so a worker writes parameters only
                    // once, even if the stream came from setParametersStream.
                    this.parametersStream.close();
                }
            }
            catch (InvalidArgumentException e)
            {
                this.errorMessage = "couldn't evaluate entropy: " + e.getMessage();
                return com.velsavia.platform.ExitCode.INTERNAL_ERROR;
            }
            catch (ParameterNotSetException e)
            {
                this.errorMessage = "couldn't evaluate entropy: " + e.getMessage();
                return com.velsavia.platform.ExitCode.INTERNAL_ERROR;
            }
            catch (InvalidImageException e)
            {
                this.errorMessage = "couldn't write corrected image: " + e.getMessage();
                return com.velsavia.platform.ExitCode.IMAGE_WRITE_ERROR;
            }
        }
        catch (OutOfMemoryError e)
        {
            this.errorMessage = "not enough memory";
            return com.velsavia.platform.ExitCode.OUT_OF_MEMORY;
        }
        finally
        {
            try
            {
                if (this.correctedImage != null)
                {
                    // A prepared image that was not for display, or that belongs to a cancelled
                    // run, is closed here so its resources are released.
                    if (this.inPlace || this.isCancelled())
                    {
                        this.correctedImage.close();
                    }
                    else
                    {
                        // not in place and process was not cancelled:
                        // assign a temporary file name
                        this.correctedImage.setSuggestedFileName("Output_From_Unicorr");

                        // place the corrected image into the image holder if the holder's image could be unloaded.
                        if (this.imageHolder.unloadImage())
                        {
                            this.imageHolder.displayImage(this.correctedImage);
                        }
                    }
                }
            }
            catch (InvalidImageException | IOException e)
            {
                closeFailed = true;
                if (this.errorMessage == null)
                {
                    this.errorMessage = "couldn't write corrected image: " + e.getMessage();
                }
            }
        }

        return closeFailed ? com.velsavia.platform.ExitCode.IMAGE_WRITE_ERROR : com.velsavia.platform.ExitCode.NORMAL;
    } // doInBackground()

    /**
     * This is called after the worker has finished the doInBackground() method.
     * Do not call this method.
     *
     * @see #doInBackground()
     */
    @Override
    public void done()
    {
        if (this.frame != null)
        {
            this.frame.showStatus("uniformity correction done");
            // Deregisters this worker from the frame before the base class finishes, so the frame
            // no longer tracks it once errors are shown.
            this.frame.removeActionWorker(this);
        }
        super.done();

        if (this.errorMessage != null)
        {
            if (this.frame != null)
            {
                this.frame.showError(this.errorMessage);
                this.frame.showStatus(this.errorMessage);
            }
        }
    } // done()


    /**
     * An Evaluator giving the entropy of the bias-corrected image.
     */
    class EntropyEvaluator
     implements com.velsavia.fit.Evaluator
    {
        // instance variables

        /**
         * Number of correction parameters.
         */
        private final int numParams;

        /**
         * The image pixels that we are dealing with.
         */
        private final float[] pixels;

        /**
         * The corrected pixel values.
         */
        private final float[] weights;

        /**
         * The size of the image.
         */
        private final int nCols, nRows, nSlices;

        /**
         * The H^max value to use for the Entropy calculation.
         */
        private final double histoMax;

        /**
         * The binwidth to use for the Entropy calculation.
         */
        private final double binWidth;


        /**
         * Set up the evaluator.
         *
         * @param pixelData   the image pixels.
         * @param nCols           The number of columns in each slice.
         * @param nRows           The number of rows in each slice.
         * @param nSlices         The number of slices.
         * @param histoMax        The maximum histogram value for calculating entropy.
         * @param binWidth        The binwidth for calculating entropy.
         * @param order           The order of the polynomial for the signal bias field.
         * @param oddEvenBias     Whether to correct odd-even slice bias.
         * @throws InvalidArgumentException if there was an error setting up the evaluator.
         */
        EntropyEvaluator(final Object pixelData,
                         final int nCols,
                         final int nRows,
                         final int nSlices,
                         final double histoMax,
                         final double binWidth,
                         final PolynomialType order,
                         final boolean oddEvenBias)
         throws InvalidArgumentException
        {
            super();

            switch (order)
            {
                case LINEAR:
                    this.numParams = 3 + (oddEvenBias ? 1 : 0);
                    break;

                case QUADRATIC:
                    this.numParams = 9 + (oddEvenBias ? 1 : 0);
                    break;

                case CUBIC:
                    this.numParams = 19 + (oddEvenBias ? 1 : 0);
                    break;

                default:
                    throw new InvalidArgumentException("uniformity correction with order " + order + " is unimplemented");

            }

            try
            {
                this.pixels = UniformityWorker.this.pixelType.getPixelsAsFloat(pixelData);
            }
            catch (MultiSliceImageException e)
            {
                throw new InvalidArgumentException("uniformity correction of " + UniformityWorker.this.pixelType + " images is" +
                                                    " not possible");
            }
            this.weights = new float[nCols * nRows * nSlices];
            this.nCols = nCols;
            this.nRows = nRows;
            this.nSlices = nSlices;
            this.histoMax = histoMax;
            this.binWidth = binWidth;
        } // constructor


        // implementation of Evaluator interface

        /**
         * Returns the number of parameters of the function.
         *
         * @return the number of parameters that the function has.
         */
        @Override
        public int getNumberOfParameters()
        {
            return this.numParams;
        } // getNumberOfParameters()


        /**
         * Gets the entropy of the pixel values, for the specified array of corrections.
         *
         * @param params     The corrections.
         * @return the entropy.
         * @throws InvalidArgumentException if the array of corrections is not of the expected degree.
         */
        @Override
        public float evaluate(final float[] params)
         throws InvalidArgumentException
        {
            return evaluate(params, true);
        } // evaluate()


        /**
         * Gets the entropy of the pixel values, for the specified array of corrections.
         *
         * @param params     The corrections.
         * @param includeZeros true if all pixels not above the intensity threshold are excluded from the calculation;
         *                     false if only zero-valued pixels are excluded.
         * @return the entropy.
         * @throws InvalidArgumentException if the array of corrections is not of the expected degree.
         */
        public float evaluate(final float[] params,
                              final boolean includeZeros)
         throws InvalidArgumentException
        {
            if (params.length != this.numParams)
            {
                throw new InvalidArgumentException("number of supplied arguments (" +
                                               params.length +
                                               ") does not match number expected (" +
                                               this.numParams +
                                               ") in EntropyEvaluator.eval()");
            }

            final double[] sums = new double[]{0.0, 0.0};

            final float[] xCoords = new float[this.nCols];
            final float[] xSquared = new float[this.nCols];
            final float[] xCubed = new float[this.nCols];
            final float[] xScaled = new float[this.nCols];
            final float[] xSquaredScaled = new float[this.nCols];

            // Coordinates are the pixel centres on [-1,1]. With nCols = 4 they are -0.75, -0.25,
            // 0.25, 0.75, so the field is independent of the matrix size.
            xCoords[0] = -1.0F + 1.0F / this.nCols;
            xScaled[0] = xCoords[0] * params[0];
            xSquared[0] = xCoords[0] * xCoords[0];
            xCubed[0] = xCoords[0] * xCoords[0] * xCoords[0];
            // Only orders above linear use params[3] and beyond. A linear order with odd-even has
            // 4 parameters, which is why the test is > 4 and not > 3.
            if (this.numParams > 4)
            {
                xSquaredScaled[0] = xSquared[0] * params[3];
            }
            for (int i = 1; i < this.nCols; i++)
            {
                xCoords[i] = xCoords[i - 1] + 2.0F / this.nCols;
                xScaled[i] = xCoords[i] * params[0];
                xSquared[i] = xCoords[i] * xCoords[i];
                xCubed[i] = xCoords[i] * xCoords[i] * xCoords[i];
                if (this.numParams > 4)
                {
                    xSquaredScaled[i] = xSquared[i] * params[3];
                }
            }


            final int nCPUs = Runtime.getRuntime().availableProcessors();

            // Threads are kept in start order, so joining index 0 always waits on the oldest.
            final List threads = new LinkedList(); // for threads
            // Slice centres are mapped onto [-1,1] in the same way as x. With a single slice, z is
            // 0.
            float z = -1.0F + 1.0F / this.nSlices;
            for (int i = 0; i < this.nSlices; i++)
            {
                // Keeps at most one running thread per CPU by joining the oldest before starting
                // another. An interrupt is only reported, and the thread is still dropped from the
                // list.
                while (threads.size() >= nCPUs) // wait for a CPU to finish
                {
                    try
                    {
                        ((EvalThread)threads.get(0)).join();
                    }
                    catch (InterruptedException e)
                    {
                        System.err.println("Unicorr: interrupted!");
                    }
                    threads.remove(0);
                }
                final EvalThread thread = new EvalThread(i, z, params, includeZeros, sums,
                                                         xCoords, xSquared, xCubed,
                                                         xScaled, xSquaredScaled);
                thread.start();
                threads.add(thread);
                z += 2.0F / this.nSlices;
            }
            // wait for all threads to finish
            while (threads.size() > 0)
            {
                try
                {
                    ((EvalThread)threads.get(0)).join();
                }
                catch (InterruptedException e)
                {
                    System.err.println("Unicorr: interrupted!");
                }
                threads.remove(0);
            }
            // scale the weighted pixels
            final float scale = (float)(sums[0] / sums[1]);
            for (int i = 0; i < this.weights.length; i++)
            {
                this.weights[i] *= scale;
            }

            try
            {
                // The bin width is the caller's, so entropies from different parameter sets are
                // comparable. The range covers 0..histoMax widened to every corrected value, as
                // values piled into an end bin would lower the entropy of a ruinous bias. Excluded
                // pixels were set to 0 and land in the bin of 0.
                final double[] range = Histogram.getMinMax(this.weights, PixelDataType.FLOAT, ComplexMode.MAGNITUDE);
                return (float)(new Histogram(this.weights, 0, this.nCols * this.nRows * this.nSlices,
                                          PixelDataType.FLOAT, Math.min(0.0, range[0]), Math.max(this.histoMax, range[1]),
                                          this.binWidth, ComplexMode.MAGNITUDE)).getEntropy();
            }
            catch (MultiSliceImageException e)
            {
                throw new InvalidArgumentException("in EntropyEvaluator.eval(): " + e.getMessage());
            }
        } // evaluate()

        /**
         * Applies the bias correction to one slice.
         */
        class EvalThread extends Thread
        {
            private final int threadIndex;
            private final float z;
            private final float[] params;
            private final boolean includeZeros;
            private final double[] sums;
            private final float[] xCoords;
            private final float[] xSquared;
            private final float[] xCubed;
            private final float[] xScaled;
            private final float[] xSquaredScaled;

            EvalThread(final int threadIndex,
                       final float z,
                       final float[] params,
                       final boolean includeZeros,
                       final double[] sums,
                       final float[] xCoords,
                       final float[] xSquared,
                       final float[] xCubed,
                       final float[] xScaled,
                       final float[] xSquaredScaled)
             throws InvalidArgumentException
            {
                this.threadIndex = threadIndex;
                this.z = z;
                this.params = params;
                this.includeZeros = includeZeros;
                this.sums = sums;
                this.xCoords = xCoords;
                this.xSquared = xSquared;
                this.xCubed = xCubed;
                this.xScaled = xScaled;
                this.xSquaredScaled = xSquaredScaled;
            } // EvalThread constructor

            @Override
            public void run()
            {
                float bias;
                // Each thread owns slice threadIndex, so its first flat index is
                // threadIndex*nCols*nRows. Threads write disjoint ranges of weights and need no
                // lock for them.
                int count = this.threadIndex * EntropyEvaluator.this.nCols * EntropyEvaluator.this.nRows;
                float sumH = 0.0F, sumWeighted = 0.0F;
                float y, z;

                float yScaled = 0.0F;
                float xySquaredScaled = 0.0F;
                float zSquaredScaled = 0.0F;
                float xySquaredScaled2 = 0.0F;
                float xzSquaredScaled2 = 0.0F;
                float yzSquaredScaled = 0.0F;
                float xxyScaled = 0.0F;
                float xxzScaled = 0.0F;
                float xyzScaled = 0.0F;
                float xxScaled = 0.0F;
                float yyScaled = 0.0F;
                float xxxScaled = 0.0F;
                float zScaled = this.z * this.params[2];
                z = this.z;
                float zzScaled2 = 0.0F;
                float zzzScaled2 = 0.0F;
                if (EntropyEvaluator.this.numParams > 4)
                {
                    zzScaled2 = z * z * this.params[5];
                    // Only cubic order, with 19 or 20 parameters, reaches index 11. Quadratic has
                    // at most 10, which is why the test is > 10.
                    if (EntropyEvaluator.this.numParams > 10)
                    {
                        zzzScaled2 = z * z * z * this.params[11];
                    }
                }

                y = -1.0F + 1.0F / EntropyEvaluator.this.nRows;
                for (int j = 0; j < EntropyEvaluator.this.nRows; j++)
                {
                    yScaled = y * this.params[1];
                    float yScaled2 = y * y;
                    if (EntropyEvaluator.this.numParams > 4)
                    {
                        xySquaredScaled = yScaled2 * this.params[4];
                        zSquaredScaled = z * y * this.params[8];
                        if (EntropyEvaluator.this.numParams > 10)
                        {
                            xySquaredScaled2 = yScaled2 * y * this.params[10];
                            xzSquaredScaled2 = yScaled2 * z * this.params[15];
                            yzSquaredScaled = z * z * y * this.params[17];
                        }
                    }

                    for (int i = 0; i < EntropyEvaluator.this.nCols; i++)
                    {
                        // A pixel is weighted when it is above the intensity threshold, or when
                        // includeZeros is false and the pixel is non-zero. With includeZeros
                        // false, only exact zeros are dropped, so every non-zero pixel of the full
                        // image gets corrected.
                        if (EntropyEvaluator.this.pixels[count] > UniformityWorker.this.intensityThreshold ||
                            !(this.includeZeros || EntropyEvaluator.this.pixels[count] == 0.0F))
                        {
                            // The bias is a polynomial in x, y and z with constant term 1.
                            // All-zero parameters therefore leave the pixels unchanged, and the
                            // minimizer search range in [0,1] starts from that identity.
                            bias = 1.0F + this.xScaled[i] + yScaled + zScaled;
                            if (EntropyEvaluator.this.numParams > 4)
                            {
                                xxScaled = this.xSquaredScaled[i] + xySquaredScaled + zzScaled2;
                                // Cross terms. Index 6 is xy, 7 is xz and 8 is yz, already folded
                                // into zSquaredScaled. This index layout must match
                                // normalizeParameters and denormalizeParameters.
                                final float xyScaled = this.params[6] * this.xCoords[i] * y +
                                                this.params[7] * this.xCoords[i] * z +
                                                zSquaredScaled;
                                bias = bias + xxScaled + xyScaled;
                                if (EntropyEvaluator.this.numParams > 10)
                                {
                                    // x^3, y^3, z^3 terms
                                    xxxScaled = this.params[9] * this.xCubed[i] + xySquaredScaled2 + zzzScaled2;
                                    // xxy, xxz terms
                                    xxyScaled = this.params[12] * this.xSquared[i] * y +
                                                       this.params[13] * this.xSquared[i] * z;
                                    // xyy, yyz terms
                                    xxzScaled = this.params[14] * yScaled2 * this.xCoords[i] +
                                                      xzSquaredScaled2;
                                    // xzz, yzz terms
                                    yyScaled = this.params[16] * (z * z) * this.xCoords[i] +
                                                      yzSquaredScaled;
                                    // xyz term
                                    xyzScaled = this.params[18] * this.xCoords[i] * y * z;

                                    bias = bias + xxxScaled + xxyScaled + xxzScaled + yyScaled + xyzScaled;
                                }
                            } // 2nd order
                            // The last parameter is the odd-even offset. It is added on even
                            // slices and subtracted on odd ones, and it is skipped for
                            // single-slice images where there is no alternation.
                            if (UniformityWorker.this.oddEvenCorrection && EntropyEvaluator.this.nSlices > 1)
                            {
                                if (this.threadIndex % 2 == 0)
                                {
                                    bias += this.params[EntropyEvaluator.this.numParams - 1];
                                }
                                else
                                {
                                    bias -= this.params[EntropyEvaluator.this.numParams - 1];
                                }
                            }
                            // The weighted value replaces the pixel in weights, and sumH collects
                            // the uncorrected intensity of the same pixels for the brightness
                            // rescale.
                            EntropyEvaluator.this.weights[count] = EntropyEvaluator.this.pixels[count] * bias;
                            sumH += EntropyEvaluator.this.pixels[count];
                            sumWeighted += EntropyEvaluator.this.weights[count];

                        } // if included
                        else
                        {
                            // set value to zero to exclude it from histogram calculations
                            EntropyEvaluator.this.weights[count] = 0.0F;
                        }
                        count++;
                    }  // for i
                    y += 2.0F / EntropyEvaluator.this.nRows;
                } // for j

                // sums is the one array shared by all slice threads, so the per-slice totals are
                // added under its lock. Without the lock, concurrent += updates could be lost.
                synchronized (this.sums)
                {
                    this.sums[0] += (double)sumH;
                    this.sums[1] += (double)sumWeighted;
                }
            } // run()
        } // EvalThread class


        /**
         * Scales the pixels with the bias field with the specified parameters.
         *
         * @param params the correction parameters.
         * @return the scaled pixels.
         * @throws InvalidArgumentException if an Evaluator exception occurred.
         */
        Object applyParameters(final float[] params)
         throws InvalidArgumentException
        {
            // Uses the full-image rule, dropping only zeros, so every non-zero pixel is corrected
            // rather than only those above the optimisation threshold. The entropy returned here
            // is discarded. Only the filled weights array is used.
            this.evaluate(params, false);
            // Converts the float result back to the source pixel type so it can be put into the
            // image.
            return PixelDataType.FLOAT.coerce(this.weights, UniformityWorker.this.pixelType,
                                              ComplexMode.MAGNITUDE, true);
        } // applyParameters()

    } // inner class EntropyEvaluator

    /**
     * Normalize parameters.
     *
     * @param params The correction parameters to normalize.
     * @param xSize  The full pixel dimension in the x-direction.
     * @param ySize  The full pixel dimension in the y-direction.
     * @param zSize  The full pixel dimension in the z-direction.
     */
    private static void normalizeParameters(final float[] params, final float xSize, final float ySize, final float zSize)
    {
        // The odd-even parameter is absolute, so it is left unscaled. For example, a linear x
        // coefficient of 0.2 over a 200 mm field is written as 0.001 per mm.
        final int numParams = params.length;
        params[0] /= xSize;
        params[1] /= ySize;
        params[2] /= zSize;
        if (numParams > 4)
        {
            params[3] /= xSize * xSize;
            params[4] /= ySize * ySize;
            params[5] /= zSize * zSize;
            params[6] /= xSize * ySize; // xy term
            params[7] /= xSize * zSize; // xz term
            params[8] /= ySize * zSize; // yz term
            if (numParams > 10)
            {
                params[9] /= xSize * xSize * xSize; // x^3
                params[10] /= ySize * ySize * ySize; // y^3
                params[11] /= zSize * zSize * zSize; // z^3
                params[12] /= xSize * xSize * ySize; // xxy
                params[13] /= xSize * xSize * zSize; // xxz
                params[14] /= xSize * ySize * ySize; // xyy
                params[15] /= ySize * ySize * zSize; // yyz
                params[16] /= xSize * zSize * zSize; // xzz
                params[17] /= ySize * zSize * zSize; // yzz
                params[18] /= xSize * ySize * zSize; // xyz
            } // 3rd order
        } // 2nd order
        // params[numParams-1] is odd-even term
    } // normalizeParameters

    /**
     * Denormalize parameters.
     *
     * @param params The correction parameters to denormalize.
     * @param xSize  The full pixel dimension in the x-direction.
     * @param ySize  The full pixel dimension in the y-direction.
     * @param zSize  The full pixel dimension in the z-direction.
     */
    private static void denormalizeParameters(final float[] params, final float xSize, final float ySize, final float zSize)
    {
        // Inverse of normalizeParameters. For example, 0.001 per mm over a 200 mm field gives back
        // 0.2. The odd-even term is left unchanged.
        final int numParams = params.length;
        params[0] *= xSize;
        params[1] *= ySize;
        params[2] *= zSize;
        if (numParams > 4)
        {
            params[3] *= xSize * xSize;
            params[4] *= ySize * ySize;
            params[5] *= zSize * zSize;
            params[6] *= xSize * ySize; // xy term
            params[7] *= xSize * zSize; // xz term
            params[8] *= ySize * zSize; // yz term
            if (numParams > 10)
            {
                params[9] *= xSize * xSize * xSize; // x^3
                params[10] *= ySize * ySize * ySize; // y^3
                params[11] *= zSize * zSize * zSize; // z^3
                params[12] *= xSize * xSize * ySize; // xxy
                params[13] *= xSize * xSize * zSize; // xxz
                params[14] *= xSize * ySize * ySize; // xyy
                params[15] *= ySize * ySize * zSize; // yyz
                params[16] *= xSize * zSize * zSize; // xzz
                params[17] *= ySize * zSize * zSize; // yzz
                params[18] *= xSize * ySize * zSize; // xyz
            } // 3rd order
        } // 2nd order
        // params[numParams-1] is odd-even term
    } // denormalizeParameters

} // class UniformityWorker
