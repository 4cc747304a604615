package com.velsavia.apps.brain;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.velsavia.apps.uniformity.PolynomialType;
import com.velsavia.apps.uniformity.UniformityWorker;
import com.velsavia.display.AppContext;
import com.velsavia.fit.Marquardt;
import com.velsavia.fit.MaxIterationsException;
import com.velsavia.expression.Expression;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.expression.ExpressionException;
import com.velsavia.expression.Parameter;
import com.velsavia.graph.GraphFrame;
import com.velsavia.graph.GraphRange;
import com.velsavia.graph.XYDataSet;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.PdfReportGenerator;
import com.velsavia.util.ReportGenerator;

import java.awt.BasicStroke;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.ProgressMonitor;

/**
 * The swing worker for the Brain Finder app, that does a significant amount of number-crunching.
 */
public class BrainFinderWorker extends MonitorWorker
{
  private final boolean correctUniformity;  // true if correcting uniformity

  /** Passed to the uniformity correction worker. */
  private static final int UNIFORMITY_ITERATIONS = 2000;

  /** scale factor for the starting estimates and the curve fit */
  private static final float SIGMA_SCALE = 10.0f;

  /** divisor of the peak position used for the fitting weights */
  private static final int PEAK_SCALE = 1000;

  /** the chart title */
  private static final String HISTOGRAM_TITLE = "Intensity histogram, fit & threshold";

  private AppContext displayer = null; // the image displayer, if required
  private BrainFinderFrame frame = null; // the BrainFinderFrame, if one was supplied
  private final String imageFileName;  // the name of the image to be split
  private final PixelDataType pixelDataType; // the type of the pixels
  private Object pixels; // the pixels themselves

  /**
   * set true if grey and white matter are fitted as two separate Gaussian peaks.
   */
  boolean fitSeparatePeaks = false;

  /**
   * the initial guesses for the peaks, in ascending order.
   * If initialGuesses is set, threshold must NOT be set.
   * When fitting separate peaks for CSF/GM/WM, the index is:
   * 0 - CSF peak
   * 1 - GM peak
   * 2 - WM peak
   */
  private final float[] initialGuesses;

  /** a user defined CSF/brain threshold. */
  private Float threshold = null;

  private MultiSliceImage csfImage;
  private MultiSliceImage brainImage;
  private MultiSliceImage wmImage;

  /** the fraction of the way from the CSF peak to the brain peak at which the threshold is set. */
  private final Float thresholdFraction;

  private boolean verbose = false;
  private boolean automated = false;
  private boolean pdfReport;

  private int nRows, nCols, nSlices; // the dimensions of the image
  private float pixelWidth, pixelHeight, pixelDepth; // the size of the pixels

  private final boolean keepImages; // true if output images are to be saved

  private final List rois; // the list of ROIs

  /**
   * Constructor for BrainFinderWorker without a frame.
   *
   * @param image        the image to process.
   * @param roiFile      the file containing the ROIs to restrict the mask to.
   * @param correctUniformity true if uniformity correction is to be performed.
   * @param threshold    the user-defined CSF/brain threshold, or null.
   * @param fitSeparatePeaks true if two Gaussian curves are to be fitted to the grey and white matter.
   * @param guesses      the initial guesses for the Gaussian peaks, or null if the peaks are to be estimated automatially.
   *                     Give three values if fitting three peaks (grey & white matter, plus CSF).
   * @param thresholdFraction the CSF/brain threshold fraction.
   * @param keepImages   true if the output images are to be kept.
   * @param verbose    verbose output to stdout.
   * @param automated  true if automated processing.
   * @param pdfReport  true if PDF report is to be generated.
   * @throws InvalidArgumentException if one of the arguments is invalid.
   */
  BrainFinderWorker(final MultiSliceImage image,
                    final File roiFile,
                    final boolean correctUniformity,
                    final Float threshold,
                    final boolean fitSeparatePeaks,
                    final float[] guesses,
                    final Float thresholdFraction,
                    final boolean keepImages,
                    final boolean verbose,
                    final boolean automated,
                    final boolean pdfReport) throws InvalidArgumentException, InvalidArgumentException
  {
    // A worker with no frame shows no progress monitor and prints its report to standard output.
    this(null,
         image,
         roiFile,
         correctUniformity,
         threshold,
         fitSeparatePeaks,
         guesses,
         thresholdFraction,
         keepImages,
         verbose,
         automated,
         pdfReport);
  } // constructor from file

  /**
   * BrainFinderWorker constructor that takes its settings from a {@link BrainFinderFrame}.
   *
   * @param frame     the parent BrainFinderFrame from which this worker was created.
   * @param image     the image to process.
   * @param roiFile   the file containing the ROIs to restrict the mask to.
   * */
  BrainFinderWorker(final BrainFinderFrame frame,
                    final MultiSliceImage image,
                    final File roiFile) throws InvalidArgumentException, InvalidArgumentException
  {
    // All settings come from the frame. Verbose, automated and PDF output are always off for this
    // constructor.
    this(frame,
         image,
         roiFile,
         frame.isCorrectUniformity(),
         frame.getThreshold(),
         frame.isFitSeparatePeaks(),
         frame.getInitialGuesses(),
         frame.getThresholdFraction(),
         frame.isKeepImages(),
         false,
         false,
         false);
  } // BrainFinderWorker constructor from an image being displayed

  /**
   * BrainFinderWorker constructor for an image being displayed, with settings from a {@link BrainFinderFrame}.
   *
   * @param frame         the parent {@link BrainFinderFrame} from which this worker was created.
   * @param loadedImage   the loaded image to process.
   * @param displayer     an image display module, that should have its display updated when the action is complete.
   */
  BrainFinderWorker(final BrainFinderFrame frame,
                    final LoadedImage loadedImage,
                    final AppContext displayer) throws InvalidArgumentException, InvalidArgumentException
  {
    super(frame);
    this.frame = frame;
    this.displayer = displayer;
    this.imageFileName = this.displayer.getFileName();

    // get the operation parameters from the frame:
    this.fitSeparatePeaks = frame.isFitSeparatePeaks();
    this.correctUniformity = frame.isCorrectUniformity();
    this.initialGuesses = frame.getInitialGuesses();
    this.threshold = frame.getThreshold();
    this.thresholdFraction = frame.getThresholdFraction();
    // A manual threshold excludes both a threshold fraction and initial guesses, because those
    // only apply to the automatic fit.
    if (this.threshold != null && this.thresholdFraction != null)
      throw new InvalidArgumentException("you may not set both a manual threshold and a BPF threshold");
    if (this.threshold != null && this.initialGuesses != null)
      throw new InvalidArgumentException("you may not specify both the threshold and the initial guesses");
    // Two guesses (CSF and brain) are needed for a two-peak fit, and three (CSF, grey and white)
    // when grey and white are fitted separately.
    if (!this.fitSeparatePeaks && this.initialGuesses != null && this.initialGuesses.length != 2)
      throw new InvalidArgumentException("supply two initial guesses for the CSF & brain peaks");
    if (this.fitSeparatePeaks && this.initialGuesses != null && this.initialGuesses.length != 3)
      throw new InvalidArgumentException("supply three initial guesses when fitting grey and white " +
                                            "matter as two separate peaks: CSF/grey/white");
    // The fraction must lie in [0, 1], so the threshold falls between the CSF and brain peaks.
    if (this.thresholdFraction != null && (this.thresholdFraction < 0.0f || this.thresholdFraction > 1.0f))
      throw new InvalidArgumentException("CSF/Brain threshold fraction threshold must be between 0 and 1 inclusive");

    // get the ROIs to use to create the image mask:
    if (this.displayer instanceof CanAddROIToFrame)
    {
      try
      {
        // An image with no current ROIs is rejected, because every pixel would be masked to zero.
        if (!((CanAddROIToFrame)this.displayer).hasCurrentROIs())
          throw new InvalidArgumentException("image has no ROIs");
        this.rois = ((CanAddROIToFrame)this.displayer).getROIs();
      }
      catch (ROIException ex)
      {
        throw new InvalidArgumentException(ex.getMessage());
      }

      try
      {
        this.nCols = loadedImage.getNCols();
        this.nRows = loadedImage.getNRows();
        this.nSlices = loadedImage.getTotalNSlices();
        String fileName;
        // A non-MultiSliceImage has no file of its own, so output names are made in the working
        // directory from the displayed name.
        if (MultiSliceImage.class.isAssignableFrom(loadedImage.getImageClass()))
          fileName = this.imageFileName;
        else // not a MultiSliceImage
        {
          // create a standard file name:
          final File dir = new File(System.getProperty("user.dir"));
          final File file = new File(dir, this.imageFileName);
          fileName = file.getAbsolutePath();
        }
        this.keepImages = frame.isKeepImages();
        this.createOutputImages(loadedImage, fileName, this.keepImages); // may throw InvalidArgumentException

        try
        {
          this.pixelWidth = loadedImage.getPixelXSize();
        }
        catch (ParameterNotSetException e)
        {
          throw new InvalidArgumentException("pixel width is unset");
        }
        try
        {
          this.pixelHeight = loadedImage.getPixelYSize();
        }
        catch (ParameterNotSetException e)
        {
          throw new InvalidArgumentException("pixel height is unset");
        }
        try
        {
          this.pixelDepth = loadedImage.getPixelZSize();
        }
        catch (ParameterNotSetException e)
        {
          throw new InvalidArgumentException("slice thickness is unset");
        }
        this.pixelDataType = loadedImage.getPixelDataType();
        // Only images with one value per pixel can be thresholded, so complex and multi-valued
        // types are rejected.
        if (this.pixelDataType.getArrayElementsPerPixel() != 1)
          throw new InvalidArgumentException("BPF does not work with " + this.pixelDataType.toString() + " images");
        // Masking later writes zeros into this array.
        this.pixels = this.pixelDataType.copyPixels(loadedImage.getPix());
      }
      catch (InvalidImageException e)
      {
        throw new InvalidArgumentException(e.getMessage());
      }
    }
    else // displayer cannot hold ROIs
      throw new InvalidArgumentException("image displayer cannot display ROIs");
  } // BrainFinderWorker constructor from an image being displayed instance


  /**
   * Full Brain Finder constructor.
   *
     * @param frame           the parent {@link BrainFinderFrame} from which this worker was created, if applicable.
     * @param image           the multi-slice image to be processed.
     * @param roiFile      the file containing the ROIs to restrict the mask to.
     * @param correctUniformity true if uniformity correction is to be performed.
     * @param threshold       the user-defined CSF/brain threshold.
     * @param fitSeparatePeaks true if two Gaussian curves are to be fit to the grey and white matter.
     * @param guesses      the initial guesses for the curves, or null if they are to be estimated automatically.
     *                        Give three values if fitting three peaks (grey & white matter, plus CSF).
     * @param thresholdFraction         the CSF/Brain threshold fraction.
     * @param keepImages      true if output images are to be kept.
     * @param verbose       verbose output to stdout.
     * @param automated     true if automated processing.
     * @param pdfReport     true if a PDF report is to be generated
     * @throws InvalidArgumentException if one of the arguments is invalid.
     */
  private BrainFinderWorker(final BrainFinderFrame frame,
                            final MultiSliceImage image,
                            final File roiFile,
                            final boolean correctUniformity,
                            final Float threshold,
                            final boolean fitSeparatePeaks,
                            final float[] guesses,
                            final Float thresholdFraction,
                            final boolean keepImages,
                            final boolean verbose,
                            final boolean automated,
                            final boolean pdfReport)
                          throws InvalidArgumentException, InvalidArgumentException
  {
    super(frame);
    this.frame = frame;
    this.imageFileName = image.getSuggestedFileName();
    this.correctUniformity = correctUniformity;
    this.fitSeparatePeaks = fitSeparatePeaks;
    this.initialGuesses = guesses;
    this.threshold = threshold;
    this.thresholdFraction = thresholdFraction;
    this.verbose = verbose;
    this.automated = automated;
    this.pdfReport = pdfReport;
    this.keepImages = keepImages;

    if (this.threshold != null && thresholdFraction != null)
      throw new InvalidArgumentException("you may not set both a manual threshold and a BPF threshold");
    if (this.threshold != null && this.initialGuesses != null)
      throw new InvalidArgumentException("you may not specify both the threshold and the initial guesses");
    if (!fitSeparatePeaks && this.initialGuesses != null && guesses.length != 2)
      throw new InvalidArgumentException("supply two initial guesses for the CSF & brain peaks");
    if (fitSeparatePeaks && this.initialGuesses != null && guesses.length != 3)
      throw new InvalidArgumentException("supply three initial guesses when fitting grey and white " +
                               "matter as two separate peaks: CSF/grey/white");
    if (thresholdFraction != null && (thresholdFraction < 0.0f || thresholdFraction > 1.0f))
      throw new InvalidArgumentException("CSF/Brain threshold fraction threshold must be between 0 and 1 " +
                                            "inclusive");

    try
    {
      if (image.getNDim() < 3)
        throw new InvalidArgumentException("doesn't work with with " + image.getNDim() + "-dimensional images");
      else if (image.getNDim() < 2 || image.getNDim() > 3)
        throw new InvalidArgumentException("only works with 2- or 3-dimensional images");

      this.nCols = image.getNCols();
      this.nRows = image.getNRows();
      this.nSlices = image.getNSlices();
      this.pixelDataType = image.getPixelDataType();
      if (this.pixelDataType.getArrayElementsPerPixel() != 1)
        throw new InvalidArgumentException("BPF does not work with " + this.pixelDataType.toString() + " images");
      this.pixelWidth = image.getPixelXSize();
      this.pixelHeight = image.getPixelYSize();
      this.pixelDepth = image.getPixelZSize();

      this.createOutputImages(image, image.getSuggestedFileName(), keepImages); // may throw InvalidArgumentException

      // This array is masked in place by the ROI step.
      this.pixels = image.getPix(true); // get the pixels from the source image

      // read in the ROIs
      if (!roiFile.exists())
        throw new InvalidArgumentException("ROI file " + roiFile.toString() + " does not exist");

      InputStream is = new FileInputStream(roiFile);
      try
      {
        // A null result means the ROI file held no ROIs, and it is reported as an error.
        this.rois = ROI.getROIs(is);
        if (this.rois == null)
          throw new InvalidArgumentException("ROI file contains no ROIs");
      }
      catch (IOException ex)
      {
        throw new InvalidArgumentException("couldn't load ROIs: " + ex.getMessage());
      }
      finally
      {
        try
        {
          // Errors while closing the ROI stream are ignored, because the ROIs have already been
          // read.
          if (is != null)
            is.close();
        }
        catch (IOException e)
        {

        }
      }
    }
    catch (ParameterNotSetException e)
    {
      throw new InvalidArgumentException(e.getMessage());
    }
    catch (FileNotFoundException e)
    {
      throw new InvalidArgumentException("ROI file " + roiFile.toString() + " does not exist");
    }
    catch (InvalidImageException e)
    {
      throw new InvalidArgumentException(e.getMessage());
    }
  } // constructor from image instance


  /**
   * Split the image into CSF and brain.
   */
  @Override
  public com.velsavia.platform.ExitCode doInBackground()
  {
    // The number-crunching runs one step below normal priority so that the interface stays
    // responsive.
    Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

    try
    {
      if (this.displayer != null)
        this.displayer.busyCursors();

      Object o = null;
      // For example, 256 columns by 256 rows give a slice of 65536 pixels.
      final int sliceSize = this.nCols * this.nRows;
      if (this.verbose)
        System.out.print("BrainFinder: masking slice");
      if (this.frame != null)
        this.monitor = new ProgressMonitor(this.frame, "Selecting CSF/brain ...", "", 0, this.nSlices - 1);
      try
      {
        for (int slice = 0; slice < this.nSlices; slice++)
        {
          if (this.verbose)
            System.out.print(" " + (slice + 1));
          // get the list of ROIs in this slice
          final List sliceRois = new LinkedList();
          for (final Iterator it = this.rois.iterator(); it.hasNext(); )
          {
            final ROI roi = (ROI)it.next();
            // ROIs flagged as deleted are ignored, even if they are still in the list.
            if (roi.getSlice() == slice && !roi.isDeleted())
              sliceRois.add(roi);
          } // for

          // Slices are stored one after another in the pixel array. For example, with 256 x 256
          // slices, slice 2 starts at 2 * 65536 = 131072.
          final int arrayOffset = slice * sliceSize;

          // mask using all ROIs in this slice
          if (sliceRois.size() == 0) // no ROIs
          {
            try
            {
              for (int i = 0; i < sliceSize; i++)
                this.pixelDataType.setValue(this.pixels, i + arrayOffset, 0.0);
            }
            catch (MultiSliceImageException e)
            {
              errorMessage = e.getMessage();
              return com.velsavia.platform.ExitCode.INTERNAL_ERROR;
            }
          }
          else // ROIs exist in this slice
          {
            try
            {
              // Pixels outside the ROIs are set to 0.0 in place. Overlapping ROIs are combined by
              // XOR, so a region covered twice is treated as outside.
              ROI.getStats(sliceRois, // the ROIs
                           this.pixels, // the pixels
                           this.pixelDataType, // the type of pixels
                           this.nCols, // number of columns in image
                           this.nRows, // number of rows in image
                           arrayOffset, // offset into the pixel array to start looking at pixels
                           this.pixelWidth, // the width of a pixel in mm
                           this.pixelHeight, // the height of a pixel in mm
                           CombineMode.XOR, // combine multiple ROIs by XOR operation
                           MaskAction.MASK_OUTSIDE, // mask the pixels outside the ROIs
                           0.0,
                           (ComplexMode)null); // no complex mode
            }
            catch (com.velsavia.multisliceimage.roi.ROIException e)
            {
              errorMessage = e.getMessage();
              return com.velsavia.platform.ExitCode.ROI_ERROR;
            }
          } // else ROIs exist in this slice
          try
          {
            this.checkCancelled("Done " + (slice + 1) + " slices", slice);
          }
          catch (CancelledException e)
          {
            return com.velsavia.platform.ExitCode.CANCELLED_BY_USER;
          } // catch
        } // for
      } // try
      finally
      {
        if (this.verbose)
          System.out.println(".");
      } // finally

      // A user-given threshold skips both the uniformity correction and the curve fit. The raw
      // masked pixels are then thresholded directly.
      final boolean userThreshold = this.threshold != null;
      if (!userThreshold)
      {
        // correct uniformity in the brain:
        NIFTIImage image;
        try
        {
          // The dimensions are narrowed to short for the NIfTI header. Dimensions above 32767
          // would wrap to negative values.
          image = new NIFTIImage((short)this.nCols, (short)this.nRows, (short)this.nSlices, (short)1, ANZPixFormat.getFormat(this.pixelDataType));
          image.setPixelXSize(this.pixelWidth);
          image.setPixelYSize(this.pixelHeight);
          image.setPixelZSize(this.pixelDepth);
          // The masked pixels are copied into a temporary NIfTI image because the uniformity
          // worker works on an image, not on a raw array.
          image.putPix(this.pixels, true);
        }
        catch (ANZException e)
        {
          this.errorMessage = e.getMessage();
          return com.velsavia.platform.ExitCode.IMAGE_WRITE_ERROR;
        }
        catch (InvalidImageException e)
        {
          this.errorMessage = e.getMessage();
          return com.velsavia.platform.ExitCode.IMAGE_WRITE_ERROR;
        }
        if (this.verbose)
          System.out.println("BrainFinder: correcting uniformity.");
        final UniformityWorker uniformityWorker;
        try
        {
          uniformityWorker = new UniformityWorker(image,
                                                  this.frame,
                                                  (String)null,
                                                  (String)null,
                                                  PolynomialType.CUBIC,
                                                  this.correctUniformity,
                                                  UNIFORMITY_ITERATIONS,
                                                  this.verbose);
        }
        catch (InvalidArgumentException e)
        {
          this.errorMessage = e.getMessage();
          return com.velsavia.platform.ExitCode.NON_SPECIFIC_ERROR;
        }
        // The uniformity worker runs on its own thread. get() blocks this background thread until
        // it finishes.
        uniformityWorker.execute();
        try
        {
          final com.velsavia.platform.ExitCode uniformResult = uniformityWorker.get(); // may throw InterruptedException, CancellationException, ExecutionException
          switch (uniformResult)
          {
            case NORMAL:
              break;
            case CANCELLED_BY_USER:
              // A cancel in the uniformity step is passed on to this worker without interrupting
              // it, and the same exit code is returned.
              this.cancel(false);
              return uniformResult;
            default:
              this.errorMessage = "uniformity correction of brain failed";
              return uniformResult;
          }
        }
        catch (InterruptedException e)
        {
          this.cancel(false);
          return com.velsavia.platform.ExitCode.CANCELLED_BY_USER;
        }
        catch (CancellationException e)
        {
          this.cancel(false);
          return com.velsavia.platform.ExitCode.CANCELLED_BY_USER;
        }
        catch (ExecutionException e)
        {
          return com.velsavia.platform.ExitCode.NON_SPECIFIC_ERROR;
        }
        try
        {
          // The corrected pixels replace the masked ones, so the histogram and the later
          // thresholding both see uniformity-corrected intensities.
          this.pixels = image.getPix(true);
        }
        catch (InvalidImageException e)
        {
          this.errorMessage = e.getMessage();
          return com.velsavia.platform.ExitCode.INTERNAL_ERROR;
        }
      } // if threshold not set by the user

      // create histogram of all ROI pixels:
      final Histogram histogram;
      Object o1 = null;
      try
      {
        // The histogram covers the whole volume, including masked zeros. Those zeros are removed
        // from the fit only by zeroing bin 0.
        histogram = new Histogram(this.pixels, this.pixelDataType);
      }
      catch (MultiSliceImageException e)
      {
        this.errorMessage = e.getMessage();
        return com.velsavia.platform.ExitCode.INTERNAL_ERROR;
      }
      final boolean histoData = true;
      if (this.verbose)
        System.out.println("BrainFinder: global mean intensity = " + histogram.getMean(histoData));
      // These stay 0 when the user gives a threshold. The report then omits them.
      float csfMode = 0.0f, greyMode = 0.0f, whiteMode = 0.0f;
      // The last histogram bin is dropped, so the x, y and weight arrays all have count.length - 1
      // entries.
      float[] histoX = new float[histogram.count.length - 1];  // the x data for the histogram
      float[] histoY = new float[histogram.count.length - 1];  // the y data for the histogram
      Parameter x = null;        // the x parameter
      Expression expression = null;    // the fitted expression

      // the grey / white matter threshold:
      Float greyWhiteThreshold = null;
      if (!userThreshold)
      {
        // parse the expression:
        final ExpressionParser parser = new ExpressionParser(); // for parsing the expression
        final List<Parameter> parameters = new LinkedList<Parameter>(); // the list of parameters used in the expression

        // define variables:
        x = new Parameter("x", 0.0); parameters.add(x);

        final Parameter alphaGM = new Parameter("alphaGrey", 0.0);
        final Parameter sigmaGM = new Parameter("sigmaGrey", 0.0);
        final Parameter meanGM = new Parameter("muGrey", 0.0);
        parameters.add(alphaGM); parameters.add(sigmaGM); parameters.add(meanGM);

        final Parameter alphaCSF = new Parameter("alphaCSF", 0.0);
        final Parameter sigmaCSF = new Parameter("sigmaCSF", 0.0);
        final Parameter meanCSF = new Parameter("muCSF", 0.0);
        parameters.add(alphaCSF); parameters.add(sigmaCSF); parameters.add(meanCSF);

        Parameter alphaWM = null, sigmaWM = null, meanWM = null;
        if (fitSeparatePeaks)
        {
          alphaWM = new Parameter("alphaWhite", 0.0);
          sigmaWM = new Parameter("sigmaWhite", 0.0);
          meanWM = new Parameter("muWhite", 0.0);
          parameters.add(alphaWM); parameters.add(sigmaWM); parameters.add(meanWM);
        }

        parser.setVariables(parameters);

        // Each term is a Gaussian-shaped peak of height alpha centred at mu. Here sigma is the
        // distance at which the peak falls to 1/e of its height.
        final String csfExpr =   "(alphaCSF   * exp(-pow((x-muCSF  )/sigmaCSF,   2)))";
        final String greyExpr =  "(alphaGrey  * exp(-pow((x-muGrey )/sigmaGrey,  2)))";
        final String whiteExpr = "(alphaWhite * exp(-pow((x-muWhite)/sigmaWhite, 2)))";

        String expressionString = csfExpr + "+" + greyExpr;

        if (fitSeparatePeaks)
          expressionString +=  "+" + whiteExpr;

        // parse the expression
        try
        {
          expression = parser.parse(expressionString); // may throw ExpressionException
        }
        catch (ExpressionException e)
        {
          this.errorMessage = e.getMessage();
          return com.velsavia.platform.ExitCode.INTERNAL_ERROR;
        }

        // create the parameter array:
        int nParams = 6;
        if (fitSeparatePeaks)
          nParams += 3;
        final Parameter[] params = new Parameter[nParams];
        int index = 0;
        params[index++] = alphaGM;
        params[index++] = sigmaGM;
        params[index++] = meanGM;
        params[index++] = alphaCSF;
        params[index++] = sigmaCSF;
        params[index++] = meanCSF;
        if (fitSeparatePeaks)
        {
          params[index++] = alphaWM;
          params[index++] = sigmaWM;
          params[index++] = meanWM;
        }

        // exclude the 0 intensity from the fitting histogram:
        // estimate good starting values for the curve-fitting:
        double histoMedian = histogram.getMedian(histoData);
        final double histoPeakHeight = histogram.getPeakHeight(histoData);
        final double histoPeakPosition = histogram.getPeakPosition(histoData);
        // create the data sets for fitting:
        final float[] weight = new float[histoX.length];
        final double histoMin = histogram.getHistoMin();
        final double histoBinWidth = histogram.getBinWidth();
        for (int i = 0; i < histoX.length; i++)
        {
          // Each x value is the lower edge of its bin. For example, with histoMin 0 and bin width
          // 4, bin 3 sits at x = 12.
          histoX[i] = (float)(histoMin + i * histoBinWidth);
          // Bin 0 is forced to zero because the masking step sets every pixel outside the ROIs to
          // 0. Those pixels pile into the lowest bin and would otherwise swamp the fit.
          if (i == 0) // don't include first data point
            histoY[i] = 0.0f;
          else
            histoY[i] = (float)histogram.count[i];
          // Every histogram point gets the same weight, the peak position divided by PEAK_SCALE.
          // For example, a peak at intensity 500 gives a weight of 0.5 for all bins.
          weight[i] = ((float)histoPeakPosition / ((float)PEAK_SCALE));
        }

        // These are the starting estimates for the Marquardt fit. The CSF peak starts at a tenth
        // of the main peak height, and every width starts at a tenth of the median.
        alphaCSF.setValue(histoPeakHeight / SIGMA_SCALE);
        sigmaCSF.setValue(histoMedian / SIGMA_SCALE);

        if (this.initialGuesses != null)
          meanCSF.setValue(this.initialGuesses[0]);
        else
          meanCSF.setValue(histoPeakPosition / 3.0);
        alphaGM.setValue(histoPeakHeight);

        sigmaGM.setValue(histoMedian / SIGMA_SCALE);
        if (this.initialGuesses != null)
          meanGM.setValue(this.initialGuesses[1]);
        else
          meanGM.setValue(histoPeakPosition);

        if (this.fitSeparatePeaks)
        {
          alphaWM.setValue(histoPeakHeight);
          sigmaWM.setValue(histoMedian / SIGMA_SCALE);
          // The white mean starts at the peak position and is replaced by the third guess when
          // guesses are given.
          meanWM.setValue(histoPeakPosition);
          if (this.initialGuesses != null)
            meanWM.setValue(this.initialGuesses[2]);
          else
            meanGM.setValue(2.0 * histoPeakPosition / 3.0);
        }

        // perform the curve fit:
        final float[] precision = new float[params.length];
        for (int i = 0; i < precision.length; i++)
          precision[i] = 1.0e-9f;
        final Marquardt marquardt = new Marquardt(histoX, histoY, weight,
                                                  precision,
                                                  expression, params, x,
                                                  (float)SIGMA_SCALE);
        try
        {
          // The fit may take at most 10000 iterations. If it fails to converge, the run ends with
          // a numerical error and no outputs are filled.
          marquardt.performFit(10000);
        }
        catch (MaxIterationsException e)
        {
          this.errorMessage = "fitting to histogram failed to converge";
          return com.velsavia.platform.ExitCode.NUMERICAL_ERROR;
        }

        // map CSF & grey values to the right variable:
        csfMode = (float)meanCSF.getValue();
        greyMode = (float)meanGM.getValue();
        // The fit does not keep the peaks in order. The two means are swapped if needed so that
        // csfMode is always the lower one.
        if (csfMode > greyMode)
        {
          final float tmp = csfMode;
          csfMode = greyMode;
          greyMode = tmp;
        }

        if (this.fitSeparatePeaks)
        {
          whiteMode = (float)meanWM.getValue();
          // When there are three peaks, these two compare-and-swap steps leave csfMode <= greyMode
          // <= whiteMode. The later cutoffs depend on that order.
          if (csfMode > whiteMode)
          {
            final float tmp = csfMode;
            csfMode = whiteMode;
            whiteMode = tmp;
          }
          if (greyMode > whiteMode)
          {
            final float tmp = greyMode;
            greyMode = whiteMode;
            whiteMode = tmp;
          }
        }

        // determine the threshold:
        this.threshold = csfMode + ((greyMode - csfMode) * this.thresholdFraction);
        if (this.fitSeparatePeaks)
          greyWhiteThreshold = (greyMode + whiteMode) / 2.0f;
      } // if threshold not set by the user

      // add info to the output images:
      this.csfImage.appendAuditInfo("Fit grey / white peaks separately", Boolean.toString(this.fitSeparatePeaks));
      if (this.threshold != null)
        this.csfImage.appendAuditInfo("CSF/Brain threshold", this.threshold.toString());
      if (this.thresholdFraction != null)
        this.csfImage.appendAuditInfo("CSF/Brain threshold fraction", this.thresholdFraction.toString());
      this.brainImage.appendAuditInfo("Fit grey / white peaks separately", Boolean.toString(this.fitSeparatePeaks));
      if (threshold != null)
        this.brainImage.appendAuditInfo("CSF/Brain threshold", this.threshold.toString());
      if (this.thresholdFraction != null)
        this.brainImage.appendAuditInfo("CSF/Brain threshold fraction", this.thresholdFraction.toString());
      if (this.fitSeparatePeaks)
      {
        this.wmImage.appendAuditInfo("Fit grey / white peaks separately", Boolean.toString(this.fitSeparatePeaks));
        if (this.threshold != null)
          this.wmImage.appendAuditInfo("CSF/Brain threshold", this.threshold.toString());
        if (thresholdFraction != null)
          this.wmImage.appendAuditInfo("CSF/Brain threshold fraction", this.thresholdFraction.toString());
      }

      // separate the slices into CSF and brain and count up #CSF and #brain voxels
      float csfCutoff = this.threshold;
      float brainCutoff = Float.MAX_VALUE;
      if (this.fitSeparatePeaks && greyWhiteThreshold != null)
        brainCutoff = greyWhiteThreshold;
      int nCSFVoxels = 0;
      int nBrainVoxels = 0;
      int nWhiteVoxels = 0;
      final float[] csfPixels = new float[this.nCols * this.nRows];   // 1 slice of CSF
      final float[] brainPixels = new float[this.nCols * this.nRows]; // 1 slice of brain
      float[] wmPixels = null;                                     // 1 slice of WM
      if (this.fitSeparatePeaks)
        wmPixels = new float[this.nCols * this.nRows];
      // k is not reset for each slice. It runs through the whole volume, so after slice s it
      // equals (s + 1) * sliceSize.
      int k = 0; // index into pixels array
      for (int slice = 0; slice < this.nSlices; slice++)
      {
        try
        {
          for (int i = 0; i < sliceSize; i++)   // loop over each pixel in slice
          {
            // set CSF and brain pixel to 0 in case they are below threshold:
            csfPixels[i] = 0.0f;
            brainPixels[i] = 0.0f;
            if (this.fitSeparatePeaks)
              wmPixels[i] = 0.0f;

            final double val = this.pixelDataType.getValue(this.pixels, k);
            // Zero-valued pixels are the ones masked out by the ROIs. They count towards no tissue
            // class, and all their outputs stay at 0.
            if (val != 0.0)  // non-zero
            {
              // The comparison is inclusive, so a pixel exactly at the threshold is counted as
              // CSF. With separate peaks, a pixel exactly at the grey/white cutoff is counted as
              // grey.
              if (val <= csfCutoff) // if pixel is a CSF pixel
              {
                nCSFVoxels++;
                csfPixels[i] = (float)val;
              }
              else if (this.fitSeparatePeaks) // separate peaks for GM and WM
              {
                if (val <= brainCutoff) // if pixel is a grey pixel
                {
                  nBrainVoxels++;
                  brainPixels[i] = (float)val;
                }
                else // a white pixel
                {
                  nWhiteVoxels++;
                  wmPixels[i] = (float)val;
                }
              }
              else // not fitting separate peaks
              {
                nBrainVoxels++;
                brainPixels[i] = (float)val;
              } // else not separate peaks
            } // if non-zero
            k++;
          } // for each pixel
        }
        catch (MultiSliceImageException e)
        {
          this.errorMessage = e.getMessage();
          return com.velsavia.platform.ExitCode.IMAGE_WRITE_ERROR;
        }
        try
        {
          // save the slices
          this.csfImage.putSlice(PixelDataType.FLOAT.coerce(csfPixels, this.pixelDataType, true), slice);
          this.brainImage.putSlice(PixelDataType.FLOAT.coerce(brainPixels, this.pixelDataType, true), slice);
          if (this.fitSeparatePeaks)
            this.wmImage.putSlice(PixelDataType.FLOAT.coerce(wmPixels, this.pixelDataType, true), slice);
        }
        catch (InvalidImageException e)
        {
          // A failure to write one slice is only reported. The loop continues, and the voxel
          // counts still include that slice.
          if (this.frame != null)
            this.frame.showStatus(e.getMessage());
          else
            System.err.println("BrainFinder: ERROR: problem writing slice: " + e.getMessage() + ".");
        }
      } // for all slices

      // display the histogram:
      final GraphFrame chartFrame;
      if (this.frame != null)
      {
        if (this.frame.imageDisplayer != null)
          chartFrame = new GraphFrame(HISTOGRAM_TITLE,
                                  this.frame, // the brain finder frame
                                  this.frame.imageDisplayer.getDisplayIndex());
        else // no imageDisplayer
          chartFrame = new GraphFrame(HISTOGRAM_TITLE,
                                  this.frame,
                                  (Integer)null);
      }
      else // stand alone version
        chartFrame = new GraphFrame(HISTOGRAM_TITLE);
      final float[] yFit = new float[histoX.length];
      // The y range starts from the histogram data and is widened to take in the fitted curve, so
      // both fit on the graph.
      float minY = histoY[0];
      float maxY = histoY[0];
      for (int i = 0; i < histoX.length; i++)
      {
        if (histoY[i] < minY)
          minY = histoY[i];
        if (histoY[i] > maxY)
          maxY = histoY[i];
      }
      // x is null only when the user gave a threshold. In that case no fitted curve is drawn, and
      // the graph keeps its default range.
      if (x != null)
      {
        for (int i = 0; i < histoX.length; i++)
        {
          x.setValue(histoX[i]);
          yFit[i] = (float)expression.evaluate();
          if (yFit[i] < minY)
            minY = yFit[i];
          if (yFit[i] > maxY)
            maxY = yFit[i];
        }
        final XYDataSet fittedCurve = new XYDataSet(histoX, yFit);
        fittedCurve.setLinesVisible(true);
        fittedCurve.setPointsVisible(false);
        chartFrame.graph.addDataSet(fittedCurve, PixelDataType.FLOAT, (ComplexMode)null);
        chartFrame.graph.setRange(new GraphRange(histoX[0], histoX[histoX.length - 1],
                                         minY, maxY));
      }

      final XYDataSet histoGraph = new XYDataSet(histoX, histoY);
      histoGraph.setLinesVisible(true);
      histoGraph.setPointsVisible(false);
      chartFrame.graph.addDataSet(histoGraph);

      chartFrame.graph.setThresholdMarker(this.threshold);

      final BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1.0f, new float[]{10.0f, 5.0f}, 0.0f);
      chartFrame.graph.setLineStyle(stroke);
      chartFrame.setXCursorPrefix("intensity=");
      chartFrame.setYCursorPrefix("count=");
      chartFrame.graph.setXAxisLabel("intensity");
      chartFrame.graph.setYAxisLabel("count");
      if (this.frame != null)
        chartFrame.setVisible(true);
      String prefix = "";
      if (this.automated)
        prefix = "(automated) ";

      // generate report
      final float csfVolume = nCSFVoxels * this.pixelWidth * this.pixelHeight * this.pixelDepth;
      final float gmVolume = nBrainVoxels * this.pixelWidth * this.pixelHeight * this.pixelDepth;
      final float wmVolume = nWhiteVoxels * this.pixelWidth * this.pixelHeight * this.pixelDepth;
      // Without separate peaks, every brain voxel is counted in gmVolume and wmVolume is 0, so the
      // brain volume is still the total.
      final float brainVolume = gmVolume + wmVolume;
      final List reportContent = new LinkedList();

      // Only the base file name is shown in the summary. The full path appears in the written
      // report.
      reportContent.add("For image: " + new File(this.imageFileName).getName());

      if (!userThreshold)
      {
        reportContent.add("CSF intensity=" + LocaleIndependentFormats.twoDPFormat.format(csfMode));
        if (this.fitSeparatePeaks)
        {
          reportContent.add("Grey matter intensity=" + LocaleIndependentFormats.twoDPFormat.format(greyMode));
          reportContent.add("White matter intensity=" + LocaleIndependentFormats.twoDPFormat.format(whiteMode));
        }
        else
          reportContent.add("Brain intensity=" + LocaleIndependentFormats.twoDPFormat.format(greyMode));
      }
      // The threshold is always reported. The grey/white threshold is reported only when it was
      // computed from a three-peak fit.
      reportContent.add(prefix + (userThreshold ? "User-defined" : "Automatic") +
                        " CSF/brain threshold=" + LocaleIndependentFormats.twoDPFormat.format(this.threshold.floatValue()));
      if (!userThreshold && this.fitSeparatePeaks)
        reportContent.add(prefix + (userThreshold ? "User-defined" : "Automatic") +
                          " GM/WM threshold=" + LocaleIndependentFormats.twoDPFormat.format(greyWhiteThreshold.floatValue()));
      reportContent.add(prefix + "CSF volume=" + LocaleIndependentFormats.noDPFormat.format(csfVolume / 1e3f) + " ml");
      if (this.fitSeparatePeaks)
      {
        reportContent.add(prefix + "GM volume=" + LocaleIndependentFormats.noDPFormat.format(gmVolume / 1e3f) + " ml");
        reportContent.add(prefix + "WM volume=" + LocaleIndependentFormats.noDPFormat.format(wmVolume / 1e3f) + " ml");
      }
      reportContent.add(prefix + "Brain volume=" + LocaleIndependentFormats.noDPFormat.format(brainVolume / 1e3f) + " ml");
      reportContent.add(prefix + "Brain+CSF volume=" + LocaleIndependentFormats.noDPFormat.format((brainVolume + csfVolume) / 1e3f) + " ml");
      // BPF is brain volume over brain plus CSF. For example, 900 ml of brain and 100 ml of CSF
      // give 0.9000.
      reportContent.add(prefix + "BPF=" + LocaleIndependentFormats.fourDPFormat.format(brainVolume / (brainVolume + csfVolume)));

      ReportGenerator report = null;

      try
      {
        if (this.frame == null) // command-line application
        {
          for (final Iterator it = reportContent.iterator(); it.hasNext(); )
            System.out.println("BrainFinder: " + it.next());
          if (this.pdfReport)
            report = new PdfReportGenerator("Brain Finder", new File(ImageName.addExtension(this.imageFileName, ".pdf")));
        }
        else // frame version
        {
          // A null report from the generator means the user cancelled report generation.
          report = ReportGenerator.getInstance(this.frame, reportContent, "Brain Finder", this.imageFileName);
          if (report == null)
            this.frame.showStatus("report generation cancelled");
        }
        if (report != null)
        {
          // An empty or missing patient name or ID is reported as "unknown".
          final String patientName = (this.csfImage.getPatientName() != null && this.csfImage.getPatientName().length() > 0) ?
                                     this.csfImage.getPatientName() : "unknown";
          final String patientID = (this.csfImage.getPatientID() != null && this.csfImage.getPatientID().length() > 0) ?
                                   this.csfImage.getPatientID() : "unknown";
          final Date scanDate = this.csfImage.getScanDate();
          if (this.frame != null)
            this.frame.showStatus("writing report ...");
          boolean writeImages = true;
          // With a displayer present, it tells whether the image has valid pixel sizes; without
          // one, the constructor has already refused an image whose pixel sizes are unset.
          if (this.displayer != null)
            writeImages = this.displayer.isPrintingReport();
          this.writeReport(report, // the report generator
                           Float.valueOf(csfMode), // the mode of the CSF peak
                           Float.valueOf(greyMode), // the mode of the grey / brain peak
                           Float.valueOf(whiteMode), // the mode of the white matter peak
                           this.threshold, // the CSF/brain threshold
                           greyWhiteThreshold, // the grey / white matter threshold
                           userThreshold, // true if a user-defined threshold was set
                           this.thresholdFraction, // the CSF/brain threshold fraction
                           csfVolume, // the CSF volume in mm^3
                           gmVolume, // the grey matter volume in mm^3
                           wmVolume, // the white matter volume in mm^3
                           writeImages, // false if the pixel size information is not valid
                           this.automated, // true if we are using the automated processing
                           chartFrame, // the histogram with thresholds
                           patientName, // the name of the patient
                           patientID, // the ID of the patient
                           scanDate); // the time the image was acquired
          if (this.frame != null)
            this.frame.showStatus("report created");
        }
      }
      catch (IOException ex)
      {
        this.errorMessage = "could not create report: " + ex.getMessage();
      }
      catch (DocumentException ex)
      {
        this.errorMessage = "could not create report: " + ex.getMessage();
      }

    }
    catch (OutOfMemoryError e)
    {
      // Running out of memory ends the run with its own exit code. The output images are still
      // closed in finally.
      this.errorMessage = "not enough memory";
      return com.velsavia.platform.ExitCode.OUT_OF_MEMORY;
    }
    finally
    {
      // close the output images
      if (this.csfImage != null)
      {
        try
        {
          this.csfImage.close();
          // When outputs are not kept, the image files only existed to build the report, so they
          // are deleted once closed. Failures here are ignored so that cleanup of the other images
          // still runs.
          if (!this.keepImages)
            MultiSliceImage.deleteImage(this.csfImage.getSuggestedFileName(), this.csfImage.getClass());
        }
        catch (InvalidImageException e)
        {
        }
        catch (IOException e)
        {
        }
      }
      if (this.brainImage != null)
      {
        try
        {
          // Close happens before delete, so the file is no longer held open when it is removed.
          this.brainImage.close();
          if (!this.keepImages)
            MultiSliceImage.deleteImage(this.brainImage.getSuggestedFileName(), this.brainImage.getClass());
        }
        catch (InvalidImageException e)
        {
        }
        catch (IOException e)
        {
        }
      }
      if (this.wmImage != null)
      {
        try
        {
          this.wmImage.close();
          // The white-matter image exists only when grey and white are fitted separately, so it is
          // null otherwise and this step is skipped.
          if (!this.keepImages)
            MultiSliceImage.deleteImage(this.wmImage.getSuggestedFileName(), this.wmImage.getClass());
        }
        catch (InvalidImageException e)
        {
        }
        catch (IOException e)
        {
        }
      }
      // The pixel array is released in every case, so it cannot be reused after this method
      // returns.
      this.pixels = null;
    } // finally
    return com.velsavia.platform.ExitCode.NORMAL;
  } // doInBackground()


  /**
   * Called once the {@link #doInBackground()} method has completed.
   */
  @Override
  public void done()
  {
    if (this.frame != null)
    {
      this.frame.removeActionWorker(this);
      this.frame.showStatus("BPF done");
      if (this.displayer != null)
        this.frame.updateDisplay();
    }
    // super.done() runs only after the frame has dropped this worker and refreshed, and before any
    // error message is shown.
    super.done();

    if (this.errorMessage != null && this.frame != null)
    {
      this.frame.showStatus(this.errorMessage);
      this.frame.showError(this.errorMessage);
    }
  } // done()


  /**
   * Writes a report on the CSF / brain for one image.
   *
   * @param report            the report generator to write the report to.
   * @param csfMode           the modal value of the original CSF pixels.
   * @param greyMode          the modal value of the brain pixels.
   * @param whiteMode         the modal value of the white matter pixels.
   * @param gmWmThreshold     the grey / white matter threshold.
   * @param thresholdFraction the CSF/brain threshold fraction.
   * @param csfVolume         the CSF volume in mm^3.
   * @param gmVolume          the volume in mm^3.
   * @param wmVolume          the white matter volume in mm^3.
   * @param writeImages       false if the image does not have valid pixel size information.
   * @param automated         true if we are using the automated processing.
   * @param chartFrame        the histogram with thresholds.
   * @param patientName       the name of the patient.
   * @param patientID         the ID of the patient.
   * @param scanDate          the time of the scan.
   * @throws IOException       if the report cannot be written.
   * @throws DocumentException if an error occurs writing to the report.
   */
  void writeReport(final ReportGenerator report, // the report generator
                   final Float csfMode,          // the mode of the CSF peak
                   final Float greyMode,         // the mode of the grey / brain peak
                   final Float whiteMode,        // the mode of the white matter peak
                   final Float threshold,        // the CSF/brain threshold
                   final Float gmWmThreshold,    // the grey / white matter threshold
                   final boolean userThreshold,  // true if a user-defined threshold was set
                   final Float thresholdFraction,// the CSF/brain threshold fraction
                   final float csfVolume,        // the CSF volume in mm^3
                   final float gmVolume,         // the grey matter volume in mm^3
                   final float wmVolume,         // the white matter volume in mm^3
                   final boolean writeImages,    // false if the pixel size information is not valid
                   final boolean automated,      // true if we are using the automated processing
                   final GraphFrame chartFrame,  // the histogram with thresholds
                   final String patientName,     // the name of the patient
                   final String patientID,       // the ID of the patient
                   final Date scanDate)          // the time the image was acquired
          throws IOException, DocumentException
  {
    final Font boldFont = new Font();
    boldFont.setStyle(com.lowagie.text.Font.BOLD);

    // The warning is printed in bold above everything else when the pixel sizes cannot be trusted.
    if (!writeImages)
      report.addParagraph(new Chunk("N.B. The following data are invalid because " +
                                           "the image does not valid valid pixel size information!", boldFont));


    String prefix = "";
    if (automated)
      prefix = "(automated) ";
    report.addParagraph("Patient name=" + patientName);
    report.addParagraph("Patient ID=" + patientID);
    // A missing scan date is reported as "unknown".
    report.addParagraph("Scan date/time=" + (scanDate != null ? ReportGenerator.DATE_FORMAT.format(scanDate) : "unknown"));
    report.addParagraph("Image source=\"" + this.imageFileName + "\"");
    report.addParagraph("Pixel width=" + LocaleIndependentFormats.sixDPFormat.format(this.pixelWidth) + " mm");
    report.addParagraph("Pixel height=" + LocaleIndependentFormats.sixDPFormat.format(this.pixelHeight) + " mm");
    report.addParagraph("Pixel depth=" + LocaleIndependentFormats.sixDPFormat.format(this.pixelDepth) + " mm");
    if (!userThreshold)
    {
      report.addParagraph("CSF/Brain threshold fraction=" +
                                           LocaleIndependentFormats.twoDPFormat.format(thresholdFraction));
      report.addParagraph("CSF intensity=" + LocaleIndependentFormats.twoDPFormat.format(csfMode));
      if (!this.fitSeparatePeaks)
        report.addParagraph("Brain intensity=" + LocaleIndependentFormats.twoDPFormat.format(greyMode));
      else // separate peaks for grey and white matter
      {
        report.addParagraph("Grey matter intensity=" + LocaleIndependentFormats.twoDPFormat.format(greyMode));
        report.addParagraph("White matter intensity=" + LocaleIndependentFormats.twoDPFormat.format(whiteMode));
      }
    } // if the threshold was calculated
    report.addParagraph(prefix + (userThreshold ? "User-defined" : "Automatic") +
                      " CSF/brain threshold=" + LocaleIndependentFormats.twoDPFormat.format(threshold.floatValue()));
    report.addParagraph(prefix + "CSF volume=" +
                                         LocaleIndependentFormats.noDPFormat.format(csfVolume / 1e3f) + " ml");
    if (this.fitSeparatePeaks)
    {
      report.addParagraph(prefix + "GM volume=" +
                                         LocaleIndependentFormats.noDPFormat.format(gmVolume / 1e3f) + " ml");
      report.addParagraph(prefix + "WM volume=" +
                                         LocaleIndependentFormats.noDPFormat.format(wmVolume / 1e3f) + " ml");
    } // if separate peaks for grey and white matter
    report.addParagraph(prefix + "Brain volume=" +
                                         LocaleIndependentFormats.noDPFormat.format((gmVolume + wmVolume) / 1e3f) + " ml");
    report.addParagraph(prefix + "Brain+CSF volume=" +
                                         LocaleIndependentFormats.noDPFormat.format((gmVolume + wmVolume + csfVolume) / 1e3f) + " ml");
    // The BPF here is worked out from the volumes passed in, so it matches the summary only when
    // those are the same volumes.
    report.addParagraph(prefix + "BPF=" +
                                         LocaleIndependentFormats.fourDPFormat.format((gmVolume + wmVolume) /(gmVolume + wmVolume + csfVolume)));
    // A text-only report gets neither the graph nor the images.
    if (report.getReportType() != ReportGenerator.ReportType.TEXT)
    {
      report.addGraph(chartFrame.graph,
                              HISTOGRAM_TITLE,
                              "fitted data",
                              "histogram data");

      // create the images:
      float nearZeroThreshold = 1.0f;
      try
      {
        // Integer images use a cutoff of 1 to separate zero from non-zero pixels. Float images use
        // 1% of the threshold. For example, a threshold of 250 gives 2.5.
        if (this.csfImage.getPixelDataType().isIntegerType()) // integer images
          nearZeroThreshold = 1.0f;
        else // not an integer image
          nearZeroThreshold = threshold / 100.0f; // 1% of the threshold
      }
      catch (InvalidImageException e)
      {
        throw new IOException(e.getMessage());
      }

      // All output images are shown as magnitude with a step colour map starting at 0.
      report.addImage(this.csfImage,
                              ColourMapping.STEP,
                              0.0, nearZeroThreshold,
                              ComplexMode.MAGNITUDE,
                              "CSF Only Image");
      if (!this.fitSeparatePeaks)
      {
        // Brain images use the CSF/brain threshold as the colour step, so only pixels above it
        // show.
        report.addImage(this.brainImage,
                                ColourMapping.STEP,
                                0.0, threshold.floatValue(),
                                ComplexMode.MAGNITUDE,
                                "Brain Only Image");
      }
      else
      {
        report.addImage(this.brainImage,
                                ColourMapping.STEP,
                                0.0, threshold.floatValue(),
                                ComplexMode.MAGNITUDE,
                                "Grey Matter Only Image");
        report.addImage(this.wmImage,
                                ColourMapping.STEP,
                                0.0, threshold.floatValue(),
                                ComplexMode.MAGNITUDE,
                                "White Matter Only Image");
      } // separate CSF/GM/WM
    } // if image to be included in report

    report.generateReport();
  } // writeReport()


  /**
   * Creates the output CSF and brain (and white matter) images.
   *
   * @param image      the image to be split into CSF/brain/(WM)
   * @param fileName   the name of the image, or a name to use if a temporary image is to be created.
   * @param nameFromSource true if keeping it, in which case the name is derived from the image file.
   */
  private void createOutputImages(final Object image,
                                  final String fileName,
                                  final boolean nameFromSource) throws InvalidArgumentException
  {
    final String csfFileName, brainFileName;
    // wmFileName stays null unless grey and white are fitted separately. The white-matter image is
    // only created in that case.
    String wmFileName = null; // only set if we are separating WM and GM

    // Kept outputs are named after the source with a CSF, GM/WM or Brain suffix. Outputs that are
    // not kept get unique names in the temporary directory.
    if (nameFromSource)
    {
      csfFileName = ImageName.addSuffix(fileName, "CSF");
      if (this.fitSeparatePeaks)
      {
        brainFileName = ImageName.addSuffix(fileName, "GM");
        wmFileName = ImageName.addSuffix(fileName, "WM");
      }
      else
        brainFileName = ImageName.addSuffix(fileName, "Brain");
    }
    else // we want temporary files
    {
      try
      {
        File tmpFile = File.createTempFile("JimBrainFinder", "CSF");
        csfFileName = tmpFile.getAbsolutePath();
        // createTempFile is used only to get a unique path. The file is deleted at once so that
        // the later image write creates it under that name.
        tmpFile.delete(); // only the unique name is needed
        if (this.fitSeparatePeaks)
        {
          tmpFile = File.createTempFile("JimBrainFinder", "GM");
          brainFileName = tmpFile.getAbsolutePath();
          tmpFile.delete();
          tmpFile = File.createTempFile("JimBrainFinder", "WM");
          wmFileName = tmpFile.getAbsolutePath();
          tmpFile.delete();
        }
        else
        {
          tmpFile = File.createTempFile("JimBrainFinder", "Brain");
          brainFileName = tmpFile.getAbsolutePath();
          tmpFile.delete();
        }
      }
      catch (IOException e)
      {
        throw new InvalidArgumentException("couldn't create CSF/Brain image: " + e.getMessage());
      }
    }
    // first create the empty images:
    if (image instanceof MultiSliceImage)
    {
      try
      {
        ((MultiSliceImage)image).write(csfFileName);
      }
      catch (MultiSliceImageException e)
      {
        throw new InvalidArgumentException("couldn't create CSF image: " + e.getMessage());
      }
      catch (IOException e)
      {
        throw new InvalidArgumentException("couldn't create CSF image: " + e.getMessage());
      }
      try
      {
        ((MultiSliceImage)image).write(brainFileName);
      }
      catch (MultiSliceImageException e)
      {
        throw new InvalidArgumentException("couldn't create Brain image: " + e.getMessage());
      }
      catch (IOException e)
      {
        throw new InvalidArgumentException("couldn't create Brain image: " + e.getMessage());
      }
      if (this.fitSeparatePeaks)
      {
        try
        {
          ((MultiSliceImage)image).write(wmFileName);
        }
        catch (MultiSliceImageException e)
        {
          throw new InvalidArgumentException("couldn't create WM image: " + e.getMessage());
        }
        catch (IOException e)
        {
          throw new InvalidArgumentException("couldn't create WM image: " + e.getMessage());
        }
      }
    }
    else if (!(image instanceof LoadedImage)) // not supported
      throw new InvalidArgumentException("couldn't create output images: input image type not handled");
    else // a loaded image
    {
      final Class outputClass;
      final Class inputClass = ((LoadedImage)image).getImageClass();
      // create empty images of the correct type:
      if (MultiSliceImage.class.isAssignableFrom(inputClass))
        outputClass = inputClass;
      else
        outputClass = MultiSliceImage.getPreferredImageClass();
      try
      {
        ((LoadedImage)image).saveAs(outputClass, csfFileName);
      }
      catch (IOException e)
      {
        throw new InvalidArgumentException("couldn't create CSF image: " + e.getMessage());
      }
      catch (InvalidImageException e)
      {
        throw new InvalidArgumentException("couldn't create CSF image: " + e.getMessage());
      }
      catch (CancelledException e)
      {
        throw new InvalidArgumentException("save of CSF image cancelled");
      }
      try
      {
        ((LoadedImage)image).saveAs(outputClass, brainFileName);

      }
      catch (IOException e)
      {
        throw new InvalidArgumentException("couldn't create Brain image: " + e.getMessage());
      }
      catch (InvalidImageException e)
      {
        throw new InvalidArgumentException("couldn't create Brain image: " + e.getMessage());
      }
      catch (CancelledException e)
      {
        throw new InvalidArgumentException("save of Brain image cancelled");
      }
      if (this.fitSeparatePeaks)
      {
        try
        {
          ((LoadedImage)image).saveAs(outputClass, wmFileName);
        }
        catch (IOException e)
        {
          throw new InvalidArgumentException("couldn't create WM image: " + e.getMessage());
        }
        catch (InvalidImageException e)
        {
          throw new InvalidArgumentException("couldn't create WM image: " + e.getMessage());
        }
        catch (CancelledException e)
        {
          throw new InvalidArgumentException("save of WM image cancelled");
        }
      }
    }
    // now open the images
    try
    {
      // The outputs are opened read-write so that slices and audit information can be added in
      // doInBackground.
      this.csfImage = MultiSliceImage.getInstance(csfFileName, "rw");
      // The same audit fields are written to each output image so that it records which class and
      // build made it.
      this.csfImage.appendAuditInfo("Vendor", "Acme_Imaging_Co");
      this.csfImage.appendAuditInfo("Class that created this image", this.getClass().getName());
      this.csfImage.appendAuditInfo("Build version", Build.getVersion());
      this.csfImage.appendAuditInfo("Image description", "CSF-only image");

      this.brainImage = MultiSliceImage.getInstance(brainFileName, "rw");
      this.brainImage.appendAuditInfo("Vendor", "Acme_Imaging_Co");
      this.brainImage.appendAuditInfo("Program creating this image", this.getClass().getName());
      this.brainImage.appendAuditInfo("Build version", Build.getVersion());
      if (this.fitSeparatePeaks)
        this.brainImage.appendAuditInfo("Image description", "grey matter-only image");
      else
        this.brainImage.appendAuditInfo("Image description", "brain-only image");

      if (this.fitSeparatePeaks)
      {
        this.wmImage = MultiSliceImage.getInstance(wmFileName, "rw");
        this.wmImage.appendAuditInfo("Vendor", "Acme_Imaging_Co");
        this.wmImage.appendAuditInfo("Program creating this image", this.getClass().getName());
        this.wmImage.appendAuditInfo("Build version", Build.getVersion());
        this.wmImage.appendAuditInfo("Image description", "white matter-only image");
      }
    }
    catch (IOException e)
    {
      throw new InvalidArgumentException("couldn't create CSF/brain images: " + e.getMessage());
    }
  } // createOutputImages()

} // BrainFinderWorker class
