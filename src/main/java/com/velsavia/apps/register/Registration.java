package com.velsavia.apps.register;

import com.velsavia.fit.Evaluator;
import com.velsavia.fit.FitException;
import com.velsavia.fit.MaxIterationsException;
import com.velsavia.fit.Optimiser;
import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.geom3d.IsoSurfaceGenerator;
import com.velsavia.geom3d.IsoSurfaceSelectionDialog;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.KernelFilter;
import com.velsavia.multisliceimage.KernelFilter2D;
import com.velsavia.multisliceimage.KernelFilter3D;
import com.velsavia.multisliceimage.KernelFilterBoundaryCondition;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.CurvedLineROI;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.Build;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageLoaderWorker;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.IndeterminateProgressMonitor;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MessageShower;
import com.velsavia.util.MonitorWorker;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.SingularMatrixException;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Registers images to a base image by optimising an affine transform, and writes or displays the registered images.
 */
public class Registration extends MonitorWorker
{
  /**
   * the subsample factor for the initial registration steps.
   */
  private static final int SUBSAMPLE_FACTOR = 4;

  /**
   * a half as a float.
   */
  private static final float HALF = 0.5f;

  /**
   * a quarter as a float.
   */
  private static final float QUARTER = 0.25f;

  /**
   * three quarters as a float.
   */
  private static final float THREE_QUARTERS = 0.75f;

  /**
   * the package path.
   */
  final static String PACKAGE_PATH = "com/velsavia/apps/register";

  /**
   * the debug flag.
   */
  static final boolean DEBUG = false;

  /**
   * the default cost function.
   */
  public static final CostFunction DEFAULT_COST_FUNCTION = CostFunction.RMS_DIFF;

  /**
   * the default interpolation to use.
   */
  final static InterpolationType DEFAULT_INTERPOLATION =
          InterpolationType.NEAREST_NEIGHBOUR;

  /**
   * a flag for enabling a program option.
   */
  final static boolean ENABLED = true;

  /**
   * a flag for disabling a program option.
   */
  final static boolean DISABLED = false;

  /**
   * the interpolation type to use for fine registration.
   */
  final static InterpolationType FINE_INTERPOLATION =
          InterpolationType.LINEAR;

  /**
   * the interpolation type to use for coarse registration.
   */
  final static InterpolationType COARSE_INTERPOLATION =
          InterpolationType.LINEAR;

  /**
   * this means that no threshold will be applied when computing mutual information etc., so that all points are included.
   */
  final static Double NO_THRESHOLD = null;

  /**
   * the default fractional tolerance, used to determine when the optimisation has converged.
   */
  final static float DEFAULT_TOLERANCE = 0.001f;

  /**
   * the maximum allowable fractional tolerance.
   */
  final static float MAX_TOLERANCE = 0.05f;

  /**
   * the maximum number of iterations of the registration optimisation algorithm.
   */
  private final static int MAX_ITERATIONS = 5000;

  /**
   * the value that marks points lying outside the input image.
   */
  public static final float MIN_VALUE_EPSILON = Float.MIN_VALUE;

  /**
   * the sub-sampled image size at which multi-resolution registration starts.
   */
  private static final int INITIAL_SUBSAMPLE_SIZE = 32;

  /**
   * base image.
   */
  private final MultiSliceImage baseImage;

  /**
   * the names of the images to register to base image.
   */
  private String[] imageNames = null;

  /**
   * the images to register to base image (if not NULL).
   */
  private MultiSliceImage inputImage = null;

  /**
   * the initial position, scale and rotation parameters.
   */
  private final TransformSpec initialTransform;

  /**
   * whether to register in multiple-resolutions.
   */
  private final boolean multiResolution;

  /**
   * the intensity threshold below which no pixels will be used in the calculating the registration cost function.
   * If NULL, no threshold will be used, and all pixels included.
   */
  private final Double threshold;

  /**
   * the cost function.
   */
  private final CostFunction costFunction;

  /**
   * the ROIs defining the edges of objects in the base image.
   * If NULL, edge-matching registration is not used.
   */
  private final List roiList;

  /**
   * surface triangles generated from the ROIs.
   */
  private final IndexedTriangleArray surfaceTriangles;

  /**
   * the final interpolation method to use.
   */
  private final InterpolationType interpolationType;

  /**
   * whether to use high precision.
   */
  private final boolean highPrecision;

  /**
   * whether to perform intensity scaling of the registered image.
   */
  private final boolean intensityScaling;

  /**
   * the fractional tolerance to use.
   */
  private float fractionalTolerance;

  /**
   * whether to write the transform to a file.
   */
  private final boolean writeTransform;

  /**
   * whether we are reading images from a file and writing them to a file as well.
   */
  private final boolean writeToFile;

  /**
   * the Affine transform to apply.
   * If NULL, perform normal registration based on other parameter values;
   * otherwise, simply apply this transform.
   */
  private final AffineTransform3D affineTransform;

  /**
   * the frame where we should display any error message.
   */
  private final ImageOrganiserFrame frame;

  /**
   * whether we have a displayer that can receive output images.
   */
  private final boolean hasDisplayer;

  /**
   * whether to close the input images on completion.
   */
  private final boolean closeInputs;

  /**
   * verbose flag. Set this true for detailed output.
   */
  private final boolean verbose;

  /**
   * result image.
   */
  private MultiSliceImage resultImage = null;

  /**
   * transform generated during registration.
   */
  private AffineTransform3D transform = null;

  /**
   * Constructor with normal registration.
   *
   * @param image                the base image to register to.
   * @param fileNames            the file names of the images to register.
   * @param initialTransform     the initial position, scale and rotation parameters.
   * @param intensityScaling     whether to perform intensity rescaling of the registered image.
   * @param multiResolution      if true, perform registration at multiple resolutions, starting with low resolution
   *                             and proceeding to full resolution; otherwise, only perform full resolution registration.
   * @param threshold            the intensity threshold below which no pixels will be used in the calculating the registration cost function.
   *                             If NULL, no threshold will be used (and all pixels included).
   * @param costFunction         the cost function to use.
   * @param roiList              the ROIs defining the edges of objects in the base image; if this is not NULL, edge-matching registration
   *                             will be performed based on the ROI paths in addition to normal registration using the cost function.
   * @param surfaceTriangles     A set of triangles representing surfaces of structures identified on the base image.
   *                             If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
   *                             a cost function involving the image gradient perpendicular to the triangles.
   * @param fractionalTolerance  the fractional tolerance used to determine when the optimisation has converged.
   *                             If NULL, the default tolerance will be used.
   * @param interpolationType    the interpolation to use.
   * @param highPrecision        whether to perform high-precision registration.
   * @param writeTransform       whether to write the transform as an ASCII file.
   * @param writeToFile          whether to write the resultant images to file.
   * @param affineTransform      The Affine transform to apply. If NULL, perform normal registration based on other
   *                             parameter values; otherwise, simply apply this transform.
   * @param verbose              set to true for detailed output.
   * @throws InvalidArgumentException if any of the images to register have too many dimensions, or are not of the same
   *                                  dimensionality as the base image.
   */
  public Registration(final MultiSliceImage image,
                      final String[] fileNames,
                      final TransformSpec initialTransform,
                      final boolean intensityScaling,
                      final boolean multiResolution,
                      final Double threshold,
                      final CostFunction costFunction,
                      final List roiList,
                      final IndexedTriangleArray surfaceTriangles,
                      final Float fractionalTolerance,
                      final InterpolationType interpolationType,
                      final boolean highPrecision,
                      final boolean writeTransform,
                      final boolean writeToFile,
                      final AffineTransform3D affineTransform,
                      final boolean verbose)
          throws InvalidArgumentException
  {
    this(image,
         fileNames,
         initialTransform,
         intensityScaling,
         multiResolution,
         threshold,
         costFunction,
         roiList,
         surfaceTriangles,
         fractionalTolerance,
         interpolationType,
         highPrecision,
         writeTransform,
         writeToFile,
         affineTransform,
         (RegisterFrame) null,
         true,
         verbose);
  } // constructor with normal registration

  /**
   * Constructor with normal registration.
   *
   * @param image                the base image to register to.
   * @param fileNames            the file names of the images to register.
   * @param initialTransform     the initial position, scale and rotation parameters.
   * @param intensityScaling     whether to perform intensity rescaling of the registered image.
   * @param multiResolution      if true, perform registration at multiple resolutions, starting with low resolution
   *                             and proceeding to full resolution; otherwise, only perform full resolution registration.
   * @param threshold            the intensity threshold below which no pixels will be used in the calculating the registration cost function.
   *                             If NULL, no threshold will be used (and all pixels included).
   * @param costFunction         the cost function to use.
   * @param roiList              the ROIs defining the edges of objects in the base image; if this is not NULL, edge-matching registration
   *                             will be performed based on the ROI paths in addition to normal registration using the cost function.
   * @param surfaceTriangles     A set of triangles representing surfaces of structures identified on the base image.
   *                             If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
   *                             a cost function involving the image gradient perpendicular to the triangles.
   * @param fractionalTolerance  the fractional tolerance used to determine when the optimisation has converged.
   *                             If NULL, the default tolerance will be used.
   * @param interpolationType    the interpolation to use.
   * @param highPrecision        whether to perform high-precision registration.
   * @param writeTransform       whether to write the transform as an ASCII file.
   * @param writeToFile          whether to write the resultant images to file.
   * @param affineTransform      The Affine transform to apply. If NULL, perform normal registration based on other
   *                             parameter values; otherwise, simply apply this transform.
   * @param frame                a frame in which to display any error message.
   * @throws InvalidArgumentException if any of the images to register have too many dimensions, or are not of the same
   *                                  dimensionality as the base image.
   */
  public Registration(final MultiSliceImage image,
                      final String[] fileNames,
                      final TransformSpec initialTransform,
                      final boolean intensityScaling,
                      final boolean multiResolution,
                      final Double threshold,
                      final CostFunction costFunction,
                      final List roiList,
                      final IndexedTriangleArray surfaceTriangles,
                      final Float fractionalTolerance,
                      final InterpolationType interpolationType,
                      final boolean highPrecision,
                      final boolean writeTransform,
                      final boolean writeToFile,
                      final AffineTransform3D affineTransform,
                      final RegisterFrame frame)
          throws InvalidArgumentException
  {
    this(image,
         fileNames,
         initialTransform,
         intensityScaling,
         multiResolution,
         threshold,
         costFunction,
         roiList,
         surfaceTriangles,
         fractionalTolerance,
         interpolationType,
         highPrecision,
         writeTransform,
         writeToFile,
         affineTransform,
         frame,
         true,
         false);
  } // constructor with normal registration

  /**
   * Constructor with normal registration.
   *
   * @param baseImage            the base image to register to.
   * @param imageNames           the file names of the images to register.
   * @param initialTransform     the initial position, scale and rotation parameters.
   * @param intensityScaling     whether to perform intensity rescaling of the registered image.
   * @param multiResolution      if true, perform registration at multiple resolutions, starting with low resolution
   *                             and proceeding to full resolution; otherwise, only perform full resolution registration.
   * @param threshold            the intensity threshold below which no pixels will be used in the calculating the registration cost function.
   *                             If NULL, no threshold will be used (and all pixels included).
   * @param costFunction         the cost function to use.
   * @param roiList              the ROIs defining the edges of objects in the base image; if this is not NULL, edge-matching registration
   *                             will be performed based on the ROI paths in addition to normal registration using the cost function.
   * @param surfaceTriangles     A set of triangles representing surfaces of structures identified on the base image.
   *                             If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
   *                             a cost function involving the image gradient perpendicular to the triangles.
   * @param fractionalTolerance  the fractional tolerance used to determine when the optimisation has converged.
   *                             If NULL, the default tolerance will be used.
   * @param interpolationType    the interpolation to use.
   * @param highPrecision        whether to perform high-precision registration.
   * @param writeTransform       whether to write the transform as an ASCII file.
   * @param writeToFile          whether to write the resultant images to file.
   * @param affineTransform      The Affine transform to apply. If NULL, perform normal registration based on other
   *                             parameter values; otherwise, simply apply this transform.
   * @param frame                a frame in which to display any error message.
   * @param closeInputs          whether to close the input images at the end.
   * @param verbose              set to true for detailed output.
   * @throws InvalidArgumentException if any of the images to register have too many dimensions, or are not of suitable types,
   *                                  or if an interpolation with that method is not implemented.
   */
  public Registration(final MultiSliceImage baseImage,
                      final String[] imageNames,
                      final TransformSpec initialTransform,
                      final boolean intensityScaling,
                      final boolean multiResolution,
                      final Double threshold,
                      final CostFunction costFunction,
                      final List roiList,
                      final IndexedTriangleArray surfaceTriangles,
                      final Float fractionalTolerance,
                      final InterpolationType interpolationType,
                      final boolean highPrecision,
                      final boolean writeTransform,
                      final boolean writeToFile,
                      final AffineTransform3D affineTransform,
                      final ImageOrganiserFrame frame,
                      final boolean closeInputs,
                      final boolean verbose)
          throws InvalidArgumentException
  {
    super(frame);

    // check that we are called with the correct arguments
    boolean found = false;
    final InterpolationType[] impInterps = VolumeInterpolator.getImplementedTypes();
    for (int i = 0; i < impInterps.length; i++)
      if (interpolationType == impInterps[i])
        found = true;
    if (!found)
      throw new InvalidArgumentException("interpolation with " + interpolationType + " is not implemented");

    if (fractionalTolerance != null)
    {
      this.fractionalTolerance = fractionalTolerance;
      if (this.fractionalTolerance > MAX_TOLERANCE)
        throw new InvalidArgumentException("a fractional tolerance of greater than " + MAX_TOLERANCE + " is not premitted");
      if (this.fractionalTolerance <= 0)
        throw new InvalidArgumentException("the fractional tolerance must be greater than zero");
    }
    else
      this.fractionalTolerance = DEFAULT_TOLERANCE;

    // A displayer counts only if the frame is a RegisterFrame with its load-result button
    // selected; any other frame type never receives result images.
    this.hasDisplayer = frame != null &&
                        frame instanceof RegisterFrame &&
                        frame.getDisplayer() != null && ((RegisterFrame)frame).loadResultButton.isSelected();

    // validate the images
    this.writeToFile = writeToFile;
    this.validateImages(baseImage, imageNames);

    // store the other arguments
    this.baseImage = baseImage;
    this.multiResolution = multiResolution;
    this.initialTransform = initialTransform;
    this.intensityScaling = intensityScaling;
    this.threshold = threshold;
    this.costFunction = costFunction;

    // strip out any ROIs marked for deletion
    if (roiList != null)
    {
      // ROIs marked as deleted are dropped into a new list, so the caller's list is not changed.
      this.roiList = new LinkedList();
      for (ROI roi : (List<ROI>)roiList)
        if (!roi.isDeleted())
          this.roiList.add(roi);
    }
    else
      this.roiList = null;
    this.surfaceTriangles = surfaceTriangles;
    this.interpolationType = interpolationType;
    this.highPrecision = highPrecision;
    this.frame = frame;
    this.closeInputs = closeInputs;
    this.verbose = verbose;
    this.imageNames = imageNames;
    this.writeTransform = writeTransform;
    this.affineTransform = affineTransform;
  } // constructor with normal registration

  /**
   * Constructor with a single in-memory input image.
   *
   * @param baseImage            the base image to register to.
   * @param inputImage           the image to register.
   * @param initialTransform     the initial position, scale and rotation parameters.
   * @param intensityScaling     whether to perform intensity rescaling of the registered image.
   * @param multiResolution      if true, perform registration at multiple resolutions, starting with low resolution
   *                             and proceeding to full resolution; otherwise, only perform full resolution registration.
   * @param threshold            the intensity threshold below which no pixels will be used in the calculating the registration cost function.
   *                             If NULL, no threshold will be used (and all pixels included).
   * @param costFunction         the cost function to use.
   * @param roiList              the ROIs defining the edges of objects in the base image; if this is not NULL, edge-matching registration
   *                             will be performed based on the ROI paths in addition to normal registration using the cost function.
   * @param surfaceTriangles     A set of triangles representing surfaces of structures identified on the base image.
   *                             If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
   *                             a cost function involving the image gradient perpendicular to the triangles.
   * @param fractionalTolerance  the fractional tolerance used to determine when the optimisation has converged.
   *                             If NULL, the default tolerance will be used.
   * @param interpolationType    the interpolation to use.
   * @param highPrecision        whether to perform high-precision registration.
   * @param affineTransform      the Affine transform to apply. If NULL, perform normal registration based on other
   *                             parameter values; otherwise, simply apply this transform.
   * @param frame                a frame in which to display any error message.
   * @param verbose              set to true for detailed output.
   * @throws InvalidArgumentException if any of the images to register have too many dimensions, or are not of suitable types,
   *                                  or if an interpolation with that method is not implemented.
   */
  public Registration(final MultiSliceImage baseImage,
                      final MultiSliceImage inputImage,
                      final TransformSpec initialTransform,
                      final boolean intensityScaling,
                      final boolean multiResolution,
                      final Double threshold,
                      final CostFunction costFunction,
                      final List roiList,
                      final IndexedTriangleArray surfaceTriangles,
                      final Float fractionalTolerance,
                      final InterpolationType interpolationType,
                      final boolean highPrecision,
                      final AffineTransform3D affineTransform,
                      final ImageOrganiserFrame frame,
                      final boolean verbose)
          throws InvalidArgumentException
  {
    super(frame);
    // check that we are called with the correct arguments
    boolean found = false;
    final InterpolationType[] impInterps = VolumeInterpolator.getImplementedTypes();
    for (int i = 0; i < impInterps.length; i++)
      if (interpolationType == impInterps[i])
        found = true;
    if (!found)
      throw new InvalidArgumentException("interpolation with " + interpolationType + " is not implemented");

    if (fractionalTolerance != null)
    {
      this.fractionalTolerance = fractionalTolerance;
      if (this.fractionalTolerance > MAX_TOLERANCE)
        throw new InvalidArgumentException("a fractional tolerance of less than " + MAX_TOLERANCE + " is not recommended");
      if (this.fractionalTolerance <= 0)
        throw new InvalidArgumentException("the fractional tolerance must be greater than zero");
    }
    else
      this.fractionalTolerance = DEFAULT_TOLERANCE;

    // validate the images
    this.checkImageCompatibility(baseImage, inputImage);

    // store the other arguments
    this.baseImage = baseImage;
    this.multiResolution = multiResolution;
    this.initialTransform = initialTransform;
    this.intensityScaling = intensityScaling;
    this.threshold = threshold;
    this.costFunction = costFunction;
    if (roiList != null)
    {
      this.roiList = new LinkedList();
      for (ROI roi : (List<ROI>)roiList)
        if (!roi.isDeleted())
          this.roiList.add(roi);
    }
    else
      this.roiList = null;
    this.surfaceTriangles = surfaceTriangles;
    this.interpolationType = interpolationType;
    this.highPrecision = highPrecision;
    this.verbose = verbose;
    this.inputImage = inputImage;
    this.affineTransform = affineTransform;

    this.frame = frame;
    this.writeTransform = false;
    this.writeToFile = false;
    // An in-memory input is never written to file or sent to a displayer; the result is returned
    // through getResultImage.
    this.hasDisplayer = false;
    this.closeInputs = false;
  } // constructor with a single input image

  /**
   * Checks the validity of the supplied images against the base image.
   *
   * @param baseImage the base image
   * @param fileNames the fileNames to check.
   * @throws InvalidArgumentException if the files are not compatible with the base image.
   */
  void validateImages(MultiSliceImage baseImage, final String[] fileNames)
          throws InvalidArgumentException
  {
    final int nImages = fileNames.length;

    // An empty name list is rejected here, so doInBackground never runs its loop with zero images.
    if (nImages < 1)
    {
      if (this.frame != null)
        this.frame.showStatus("no images to register");
      throw new InvalidArgumentException("no images to register");
    }

    // check the input images
    for (int i = 0; i < nImages; i++)
    {
      MultiSliceImage image = null;
      try
      {
        image = MultiSliceImage.getInstance(fileNames[i], "r");
        // Each file is opened only for this check and closed in finally, even if it fails the
        // check.
        this.checkImageCompatibility(baseImage, image);
      }
      catch (FileNotFoundException ex)
      {
        throw new InvalidArgumentException("could not open image to register " + fileNames[i] + ": file not found");
      }
      finally
      {
        // be tidy
        if (image != null)
        {
          try
          {
            image.close();
          }
          catch (InvalidImageException ex)
          {
            // ignore
          }
          catch (IOException ex)
          {
            // ignore
          }
        }
      }
    }
  } // validateImages()

  /**
   * Checks the compatibility of the supplied image, ensuring that they can all be aligned together.
   *
   * @param baseImage  the base image.
   * @param inputImage the image to check against the base image.
   * @throws InvalidArgumentException if the images to register have too many dimensions, or are not of suitable types,
   *                                  or if they cannot be aligned together.
   */
  void checkImageCompatibility(MultiSliceImage baseImage, MultiSliceImage inputImage)
          throws InvalidArgumentException
  {
    // check that each image is of correct dimensionality
    {
      // check that base image is at most 3D
      if (baseImage.getNDim() > 3)
        throw new InvalidArgumentException("base image has too many dimensions (" +
                                           baseImage.getNDim() + ")");

      // check that all images have the same number of dimensions
      if (inputImage.getNDim() != baseImage.getNDim())
        throw new InvalidArgumentException("input image does not have same dimensionality (" +
                                           inputImage.getNDim() + ") as base image (" +
                                           baseImage.getNDim() + ")");

      // check that we are not trying to overwrite an existing image
      if (!hasDisplayer && writeToFile && inputImage instanceof UNCImage &&
          UNCImage.imageExists(ImageName.addPrefix(inputImage.getSuggestedFileName(), "r")))
        throw new InvalidArgumentException("image " +
                                           ImageName.addPrefix(inputImage.getSuggestedFileName(), "r") +
                                           " already exists");

      // check that the image is 2D or 3D
      int nDims = inputImage.getNDim();
      // This check comes after the dimension-match check, so for a 1D pair it reports the
      // dimension count, not a mismatch.
      if (nDims < 2 || nDims > 3)
        throw new InvalidArgumentException("cannot register " + nDims + "-dimensional images");
    }
  } // checkImageCompatibility()

  /**
   * Register the specified images.
   */
  @Override
  public ExitCode doInBackground()
  {
    // run at slightly below normal priority
    Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

    MultiSliceImage infoImage; // image from which to derive information

    try
    {
      final PixelDataType bisType = this.baseImage.getPixelDataType();
      MultiSliceImage resImage = null; // the resultant image
      final int nImages;
      if (this.imageNames != null)
        nImages = this.imageNames.length;
      else
        nImages = 1;

      // check that we can handle the base image pixel type
      if (bisType.getArrayElementsPerPixel() > 1)
      {
        this.errorMessage = "cannot handle images of type " + bisType.toString();
        return ExitCode.INVALID_ARGUMENT;
      }

      infoImage = null;
      for (int i = 0; i < nImages; i++)
      {
        // open the input image for reading
        final MultiSliceImage inputImage;
        if (this.imageNames != null)
        {
          try
          {
            inputImage = MultiSliceImage.getInstance(this.imageNames[i]);
          }
          catch (IOException ex)
          {
            this.errorMessage = "image " + i + " registration failed: " + ex.getMessage();
            return ExitCode.IO_ERROR;
          }
        }
        else
          inputImage = this.inputImage;
        final PixelDataType inputDataType = inputImage.getPixelDataType();
        infoImage = inputImage;

        // check that we can handle the input image pixel type
        if (inputDataType.getArrayElementsPerPixel() > 1)
        {
          this.errorMessage = "cannot handle images of type " + inputDataType.toString();
          return ExitCode.INVALID_ARGUMENT;
        }

        final String registeredImageName;
        if (this.imageNames != null)
        {
          registeredImageName = ImageName.addPrefix(this.imageNames[i], "r");
        }
        else
          registeredImageName = null;

        // create the resultant registered image
        resImage = null;
        try
        {
          if (infoImage instanceof UNCImage)
          {
            int nDimIm = this.baseImage.getNDim();
            // UNC sizes are ordered slowest axis first, so columns go in the last position and
            // slices in the first.
            int[] sizes = new int[nDimIm];
            sizes[nDimIm - 1] = this.baseImage.getNCols();
            if (nDimIm > 1)
              sizes[nDimIm - 2] = this.baseImage.getNRows();
            if (nDimIm > 2)
              sizes[nDimIm - 3] = this.baseImage.getNSlices();
            try
            {
              // If a displayer will show the result, the image stays in memory and is not written
              // to file, even when writeToFile is set.
              if (this.hasDisplayer || !this.writeToFile) // no file given so just create image structure
                resImage = new UNCImage(UNCPixFormat.getFormat(infoImage.getPixelDataType()),
                                        nDimIm,
                                        sizes);
              else // write image structure to file too
                resImage = new UNCImage(registeredImageName,
                                        UNCPixFormat.getFormat(infoImage.getPixelDataType()),
                                        nDimIm,
                                        sizes);
            }
            catch (UNCException ex)
            {
              this.errorMessage = "couldn't create registered image: " + ex.getMessage();
              return ExitCode.IMAGE_CREATE_ERROR;
            }
          }
          else if (infoImage instanceof Analyze75Image)
          {
            try
            {
              if (this.hasDisplayer || !this.writeToFile) // no file given so just create image structure
                resImage = new Analyze75Image((short)this.baseImage.getNCols(),
                                              (short)this.baseImage.getNRows(),
                                              (short)this.baseImage.getNSlices(),
                                              (short)this.baseImage.getNFrames(),
                                              ANZPixFormat.getFormat(infoImage.getPixelDataType()));
              else // write image structure to file too
                resImage = new Analyze75Image(registeredImageName,
                                              (short)this.baseImage.getNCols(),
                                              (short)this.baseImage.getNRows(),
                                              (short)this.baseImage.getNSlices(),
                                              (short)this.baseImage.getNFrames(),
                                              ANZPixFormat.getFormat(infoImage.getPixelDataType()));
            }
            catch (ANZException ex)
            {
              this.errorMessage = "couldn't create registered image: " + ex.getMessage();
              return ExitCode.IMAGE_CREATE_ERROR;
            }
          }
          else if (infoImage instanceof NIFTIImage)
          {
            try
            {
              if (this.hasDisplayer || !this.writeToFile) // no file given so just create image structure
                resImage = new NIFTIImage((short)this.baseImage.getNCols(),
                                          (short)this.baseImage.getNRows(),
                                          (short)this.baseImage.getNSlices(),
                                          (short)this.baseImage.getNFrames(),
                                          ANZPixFormat.getFormat(infoImage.getPixelDataType()));
              else // write image structure to file too
                resImage = new NIFTIImage(registeredImageName,
                                          (short)this.baseImage.getNCols(),
                                          (short)this.baseImage.getNRows(),
                                          (short)this.baseImage.getNSlices(),
                                          (short)this.baseImage.getNFrames(),
                                          ANZPixFormat.getFormat(infoImage.getPixelDataType()));
            }
            catch (ANZException ex)
            {
              this.errorMessage = "couldn't create registered image: " + ex.getMessage();
              return ExitCode.IMAGE_CREATE_ERROR;
            }
          }
          else
          {
            this.errorMessage = "registration of " + infoImage.getClass() + " images is not implemented";
            return ExitCode.IMAGE_OPEN_ERROR;
          }
          // copy any info we can from infoImage to the resultant image
          if (resImage instanceof InfoStorer)
            ((InfoStorer)resImage).setInfoList(((InfoStorer)infoImage).getInfoList());
          try
          {
            resImage.setPixelXSize(this.baseImage.getPixelXSize());
          }
          catch (InvalidImageException e)
          {
            // ignore and carry on
          }
          catch (ParameterNotSetException e)
          {
            // ignore and carry on
          }
          try
          {
            resImage.setPixelYSize(this.baseImage.getPixelYSize());
          }
          catch (InvalidImageException e)
          {
            // ignore and carry on
          }
          catch (ParameterNotSetException e)
          {
            // ignore and carry on
          }
          try
          {
            resImage.setPixelZSize(this.baseImage.getPixelZSize());
          }
          catch (InvalidImageException e)
          {
            // ignore and carry on
          }
          catch (ParameterNotSetException e)
          {
            // ignore and carry on
          }

          // copy any DICOM positioning info we can from the base image to the resultant image
          try
          {
            resImage.setImagePositionPatient(this.baseImage.getImagePositionPatient());
            resImage.setImageOrientationPatient(this.baseImage.getImageOrientationPatient());
          }
          catch (MultiSliceImageException ex)
          {
            // ignore
          }
        }
        catch (InvalidImageException ex)
        {
          this.errorMessage = ex.getMessage();
          return ExitCode.INVALID_IMAGE_ERROR;
        }
        catch (IOException ex)
        {
          this.errorMessage = "couldn't create registered image: " + ex.getMessage();
          return ExitCode.IMAGE_CREATE_ERROR;
        }
        catch (OutOfMemoryError ex)
        {
          this.errorMessage = "out of memory";
          return ExitCode.INSUFFICIENT_RESOURCES;
        }

        try
        {
          // Integer.MAX_VALUE makes every subsampled size equal the full size, so the
          // multi-resolution loop is skipped and only full-resolution registration runs.
          int resolutionLimit = Integer.MAX_VALUE; // the starting sub-sampled size
          if (this.multiResolution)
            resolutionLimit = INITIAL_SUBSAMPLE_SIZE;

          // perform the necessary registration, or apply supplied Affine transform
          this.transform = null;
          if (this.affineTransform == null)
          {
            this.transform =
                    registerMultiResolution(this.baseImage, // the base image to register to
                                            inputImage, // the image to register
                                            this.roiList, // ROIs, if any
                                            this.surfaceTriangles, // surface triangles, if any
                                            this.initialTransform, // initial position, scaling and rotation parameters
                                            this.intensityScaling, // whether to rescale intensities in the final image
                                            this.costFunction, // the cost function to use
                                            this.threshold, // the base image threshold
                                            resolutionLimit, // the starting sub-sampled size
                                            this.frame, // frame for progress and error dialogs
                                            this.verbose);
          }
          else // just use transform supplied by user
          {
            this.transform = this.affineTransform;
            if (this.verbose)
              System.out.println("Register: applying Affine transform " + this.transform.toString() + ".");
          }
          if (this.writeTransform) // also write the transform if requested
          {
            try
            {
              final String transformName = ImageName.addExtension(this.imageNames[i], ".rtp");
              final PrintStream pstream =
                      new PrintStream(new FileOutputStream(transformName, false));
              pstream.println("# " + new ActionHistoryItem("Transform written").toString());
              pstream.println("# Vendor=\"Example_Vendor\"");
              pstream.println("# Build version=\"" + Build.getVersion() + "\"");
              pstream.println("# Base image=\"" + this.baseImage.getSuggestedFileName() + "\"");
              pstream.println("# Image source=\"" + inputImage.getSuggestedFileName() + "\"");
              pstream.println("AffineTransform=" + this.transform.toPrintString());
              pstream.close();
            }
            catch (IOException ex)
            {
              this.errorMessage = "write transform failed: " + ex.getMessage();
              return ExitCode.IO_ERROR;
            }
          } // writeTransform

          // apply the inverse transform to the resultant image in order to
          // resample the input image using the calculated transform.
          final AffineTransform3D invTransform = new AffineTransform3D();
          // The result grid is in base-image space. The inverse transform maps each of its voxels
          // into input-image space, where the input is sampled.
          invTransform.invert(this.transform);
          final float[] srcPts =
                  invTransform.transform(resImage.getNCols(),
                                         resImage.getNRows(),
                                         resImage.getNSlices(),
                                         resImage.getPixelXSize(),
                                         resImage.getPixelYSize(),
                                         resImage.getPixelZSize(),
                                         null);

          // interpolate input image on the grid specified by the transformed coordinates
          if (this.verbose)
            System.out.print("Register: interpolating with " + this.interpolationType + " interpolation to final volume ... ");
          if (this.frame != null)
            this.frame.showStatus("interpolating final image ...");
          final float[] interVals = null;
          Object pix = inputImage.getPix(true);
          final float[] registered = VolumeInterpolator.getInstance(pix,
                                                                    inputDataType,
                                                                    inputImage.getNCols(),
                                                                    inputImage.getNRows(),
                                                                    inputImage.getNSlices(),
                                                                    inputImage.getPixelXSize(),
                                                                    inputImage.getPixelYSize(),
                                                                    inputImage.getPixelZSize(),
                                                                    this.interpolationType,
                                                                    0.0f)
                  .interpolate(srcPts, interVals);
          if (this.verbose)
            System.out.println("done");
          if (this.frame != null)
            this.frame.showStatus("creating pixel samples ...");

          // rescale intensities if intensity scaling requested
          float scaleFactor = 1.0f;
          if (this.intensityScaling) // scale by least squares
          {
            // The scale is computed against the base pixels at full resolution, so the result
            // image must have the same voxel count as the base image, which it is given when
            // created.
            scaleFactor = leastSquaresScale(bisType.getPixelsAsFloat(this.baseImage.getPix(false)),
                                         registered,
                                         this.threshold);
            if (this.verbose)
              System.out.println("Register: final intensity scale = " + scaleFactor);
            for (int n = 0; n < registered.length; n++)
              registered[n] *= scaleFactor;
          } // rescale intensities

          // convert the registered images to the appropriate format
          try
          {
            // The registered float values are converted back to the input image's pixel type. A
            // type that cannot be converted causes IllegalArgumentException.
            pix = PixelDataType.FLOAT.coerce(registered, inputDataType, true);

            // write images
            if (this.frame != null)
              frame.showStatus("writing image ...");
            resImage.putPix(pix, true);
          }
          catch (IllegalArgumentException ex)
          {
           this.errorMessage = "writing registered image to " + inputDataType + " image is not implemented";
            return ExitCode.INTERNAL_ERROR;
          }

          // append audit trail info to resultant image
          resImage.appendAuditInfo("Vendor", "Example_Vendor");
          resImage.appendAuditInfo("Class that created this image", this.getClass().getName());
          resImage.appendAuditInfo("Build version", Build.getVersion());
          if (this.imageNames != null)
            resImage.appendAuditInfo("Registered image", this.imageNames[i]);
          resImage.appendAuditInfo("Registered to", this.baseImage.getSuggestedFileName());
          resImage.appendAuditInfo("Intensity rescaling",
                                   this.intensityScaling ? LocaleIndependentFormats.sixDPFormat.format(scaleFactor) : "1.0");
          if (this.affineTransform == null)
          {
            resImage.appendAuditInfo("Multi-resolution registration", Boolean.toString(this.multiResolution));
            if (this.threshold != null)
              resImage.appendAuditInfo("Threshold",
                                       LocaleIndependentFormats.sixDPFormat.format(this.threshold.floatValue()));
            else
              resImage.appendAuditInfo("Intensity threshold", "none");
            resImage.appendAuditInfo("Cost function", this.costFunction.toString());
            resImage.appendAuditInfo("Fractional tolerance", Float.toString(this.fractionalTolerance));
            resImage.appendAuditInfo("Final interpolation type", this.interpolationType.toString());
            resImage.appendAuditInfo("High precision", Boolean.toString(this.highPrecision));
          } // standard registration info
          resImage.appendAuditInfo("Transform applied", this.transform.toString());

          // display if possible
          if (this.hasDisplayer)
            frame.getDisplayer().addImage(resImage, (ImageLoaderWorker)null);

          // Only the last image processed is kept. With several file names, earlier results are
          // still written to file, but only the last can be fetched.
          this.resultImage = resImage; // so we can get it...

          // close the resultant image if we wrote it to a file
          if (this.writeToFile && !this.hasDisplayer)
            try
            {
              resImage.close();
            }
            catch (InvalidImageException ex)
            {
              // ignore
            }
            catch (IOException ex)
            {
              // ignore
            }

        }
        catch (InstantiationException ex)
        {
          this.errorMessage = ex.getMessage();
          return ExitCode.INTERNAL_ERROR;
        }
        catch (SingularMatrixException ex)
        {
          this.errorMessage = ex.getMessage();
          return ExitCode.NUMERICAL_ERROR;
        }
        catch (RegistrationException ex)
        {
          this.errorMessage = ex.getMessage();
          return ExitCode.NON_SPECIFIC_ERROR;
        }

        if (this.closeInputs)
        {
          try
          {
            inputImage.close();
          }
          catch (InvalidImageException ex)
          {
            // ignore
          }
          catch (IOException ex)
          {
            // ignore
          }
        }

      } // loop through all images to register
    }
    catch (CancelledException ex)
    {
      // Cancellation returns early, but the finally block still closes the base image if
      // closeInputs is set.
      this.cancel(false);
      return ExitCode.CANCELLED_BY_USER;
    }
    catch (ParameterNotSetException ex)
    {
      this.errorMessage = ex.getMessage();
      return ExitCode.INVALID_IMAGE_ERROR;
    }
    catch (InvalidImageException ex)
    {
      this.errorMessage = ex.getMessage();
      return ExitCode.INVALID_IMAGE_ERROR;
    }
    catch (OutOfMemoryError ex)
    {
      this.errorMessage = "not enough memory";
      return ExitCode.OUT_OF_MEMORY;
    }
    finally
    {
      if (this.closeInputs)
      {
        try
        {
          this.baseImage.close();
        }
        catch (InvalidImageException ex)
        {
          // ignore
        }
        catch (IOException ex)
        {
          // ignore
        }
      }
    }

    return ExitCode.NORMAL;
  } // doInBackground()

  /**
   * Cleans up after the registration finishes and displays any error messages.
   */
  @Override
  public void done()
  {
    if (this.frame != null)
    {
      this.frame.showStatus("registration done");
      this.frame.removeActionWorker(this); // no longer busy
    }
    super.done();

    // if an error occurred, show it in a popup window
    if (this.errorMessage != null && this.frame != null)
    {
      this.frame.showStatus(this.errorMessage);
      this.frame.showError(this.errorMessage);
    }
  } // done()

  /**
   * Performs the registration at multiple resolutions.
   * <p>
   * Registration occurs first on sub-sampled images of increasing size, and then finally at full resolution.
   *
   * @param baseImage          the base image to register to.
   * @param inputImage         the image to register.
   * @param roiList            ROI lists defining object edges in the base image.
   *                           If an ROI list is supplied, edge-matching registration can be performed using
   *                           a cost function involving the image gradient.
   * @param surfaceTriangles   A set of triangles representing surfaces of structures identified on the base image.
   *                           If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
   *                           a cost function involving the image gradient perpendicular to the triangles.
   * @param initialTransform   the initial translation, rotation and scale parameters to use.
   * @param intensityScaling   whether we will perform intensity rescaling.
   * @param costFunction       the cost cunction to use.
   * @param threshold          the threshold intensity in the base image.
   * @param subsampleLimit     the size of the (cubic) subsampled images to start with.
   *                           If this is set to image size (or more), no subsampling will occur.
   * @param frame              frame for displaying progress information.
   * @param verbose            set this true for verbose output.
   * @return the final transform.
   * @throws InvalidImageException       if one of the images is corrupt.
   * @throws RegistrationException       if we can't calculate the registration.
   * @throws CancelledException          if the user cancelled the operation.
   */
  private AffineTransform3D registerMultiResolution(final MultiSliceImage baseImage,
                                                    final MultiSliceImage inputImage,
                                                    final List roiList,
                                                    final IndexedTriangleArray surfaceTriangles,
                                                    final TransformSpec initialTransform,
                                                    final boolean intensityScaling,
                                                    final CostFunction costFunction,
                                                    final Double threshold,
                                                    int subsampleLimit,
                                                    final ImageOrganiserFrame frame,
                                                    final boolean verbose)
          throws InvalidImageException,
                 RegistrationException,
                 CancelledException
  {
    // first calculate the dimensions of the multi-resolution stack
    final int baseNSlice = baseImage.getNSlices();
    final int baseNCol = baseImage.getNCols();
    final int baseNRow = baseImage.getNRows();

    final int inputNCol = inputImage.getNCols();
    final int inputNRow = inputImage.getNRows();
    final int inputNSlice = inputImage.getNSlices();

    // If both images are 2D, the out-of-plane parameters are cleared, so the optimiser stays
    // in-plane. This changes the caller's TransformSpec.
    if (baseImage.getNDim() < 3 && inputImage.getNDim() < 3)
      // we are doing single-plane registration only...
      initialTransform.clearOutOfPlaneParams();

    // get the pixel sizes
    float baseXSize = 1.0f;
    float baseYSize = 1.0f;
    float baseZSize = 1.0f;
    try
    {
      baseXSize = baseImage.getPixelXSize();
    }
    catch (ParameterNotSetException px)
    {
      // don't care
    }
    try
    {
      baseYSize = baseImage.getPixelYSize();
    }
    catch (ParameterNotSetException px)
    {
      // don't care
    }
    try
    {
      baseZSize = baseImage.getPixelZSize();
    }
    catch (ParameterNotSetException px)
    {
      // don't care
    }

    // calculate the sizes of the subsampled in-memory images
    int baseSubCol = (baseNCol > subsampleLimit) ? subsampleLimit : baseNCol;
    int baseSubRow = (baseNRow > subsampleLimit) ? subsampleLimit : baseNRow;
    int baseSubSlice = (baseNSlice > subsampleLimit) ? subsampleLimit : baseNSlice;
    int inputSubCol = (inputNCol > subsampleLimit) ? subsampleLimit : inputNCol;
    int inputSubRow = (inputNRow > subsampleLimit) ? subsampleLimit : inputNRow;
    int inputSubSlice = (inputNSlice > subsampleLimit) ? subsampleLimit : inputNSlice;

    // copy the initial transform parameters, as we will update them through the iterations...
    TransformSpec currentTransform = new TransformSpec(initialTransform);
    // Shear is left out while working on the subsampled images and is put back before the
    // full-resolution pass.
    currentTransform.clearShearParams();

    /* we will go through the increasing subsampled sizes, registering (in-memory) the images.
     */
    while ((baseSubCol < baseNCol) ||
           (baseSubRow < baseNRow) ||
           (baseSubSlice < baseNSlice) ||
           (inputSubCol < inputNCol) ||
           (inputSubRow < inputNRow) ||
           (inputSubSlice < inputNSlice))
    {
      // both images are sub-sampled to the sub-sampled size of the image to register
      final int[] subSizes;
      // Both images are resampled to the input's subsampled sizes, so their voxel arrays match in
      // length.
      if (inputImage.getNDim() == 2)
        subSizes = new int[]{inputSubRow, inputSubCol};
      else
        subSizes = new int[]{inputSubSlice, inputSubRow, inputSubCol};

      // subsample the base image
      if (frame != null)
        frame.showStatus("sub-sampling base image ...");
      if (verbose)
        System.out.println("Register: sub-sampling base image to " +
                           baseSubCol + "x" + baseSubRow + "x" + baseSubSlice + ".");
      final MultiSliceImage baseSubsampled = baseImage.reSample(subSizes,
                                                                InterpolationType.LINEAR,
                                                                SubSampleType.BY_AVERAGING,
                                                                (MonitorWorker)null,
                                                                verbose);

      // subsample the image to register
      if (frame != null)
        frame.showStatus("sub-sampling image to register ...");
      if (verbose)
        System.out.println("Register: sub-sampling image to register to " +
                           inputSubCol + "x" + inputSubRow + "x" + inputSubSlice + ".");
      final MultiSliceImage inputSubsampled = inputImage.reSample(subSizes,
                                                                  InterpolationType.LINEAR,
                                                                  SubSampleType.BY_AVERAGING,
                                                                  (MonitorWorker)null,
                                                                  verbose);

      // register the two images at this resolution
      if (frame != null)
        frame.showStatus("registering ...");
      currentTransform = registerAtResolution(baseSubsampled, // the base image to register to
                                              inputSubsampled, // the image to register to that image
                                              inputNCol, // the number of columns in the input image
                                              inputNRow, // the number of rows in the input image
                                              inputNSlice, // the number of slices in the input image
                                              baseXSize, // the base image x pixel size.
                                              baseYSize, // the base image y pixel size.
                                              baseZSize, // the base image z pixel size.
                                              currentTransform, // the initial params to use.
                                              intensityScaling, // whether we will perform intensity rescaling
                                              currentTransform.getScaledSteps((baseXSize * baseNCol / baseSubCol),
                                                                              // the subsampled image x pixel size.
                                                                              (baseYSize * baseNRow / baseSubRow),
                                                                              // the subsampled image y pixel size.
                                                                              (baseZSize * baseNSlice / baseSubSlice),
                                                                              // the subsampled image z pixel size.
                                                                              baseSubCol, // the number of subsampled
                                                                              // image columns.
                                                                              baseSubRow, // the number of subsampled image rows.
                                                                              baseSubSlice), // the number of subsampled image slices.
                                                fractionalTolerance, // fractional tolerance to use
                                                costFunction, // the cost function to use.
                                                // if this is not NULL, edge-matching registration will be performed
                                                // in addition to normal registration.
                                                roiList,
                                                // if an ROI list is supplied, we will also use the iso-surface
                                                // gradient.
                                                surfaceTriangles,
                                                DEFAULT_INTERPOLATION,
                                                threshold,
                                                frame, // frame for errors and progress reporting
                                                this, // the action worker (for modal displays)
                                                verbose); // verbose output

      // double the sub-sampled size for the next iteration
      subsampleLimit = subsampleLimit * 2;

      baseSubCol = (baseNCol > subsampleLimit) ? subsampleLimit : baseNCol;
      baseSubRow = (baseNRow > subsampleLimit) ? subsampleLimit : baseNRow;
      baseSubSlice = (baseNSlice > subsampleLimit) ? subsampleLimit : baseNSlice;
      inputSubCol = (inputNCol > subsampleLimit) ? subsampleLimit : inputNCol;
      inputSubRow = (inputNRow > subsampleLimit) ? subsampleLimit : inputNRow;
      inputSubSlice = (inputNSlice > subsampleLimit) ? subsampleLimit : inputNSlice;

    } // while...

    // copy the initial shear parameters back into the current transform
    currentTransform.copyShearFrom(initialTransform);

    // register at the maximum possible image resolution
    if (verbose)
      System.out.println("Register: registering at full resolution.");
    if (frame != null)
      frame.showStatus("registering at full resolution ...");
    float[] steps =
            currentTransform.getScaledSteps(baseXSize, baseYSize, baseZSize, baseNCol, baseNRow, baseNSlice);
    currentTransform = (registerAtResolution(baseImage,
                                             inputImage,
                                             baseNCol, // it doesn't really matter what these are
                                             baseNRow, // it doesn't really matter what these are
                                             baseNSlice, // it doesn't really matter what these are
                                             baseXSize,
                                             baseYSize,
                                             baseZSize,
                                             currentTransform, // use the current params as the initial values (which
                                             // include the affine shear params we restored earlier).
                                             intensityScaling, // whether we will perform intensity rescaling
                                             steps,
                                             fractionalTolerance,
                                             costFunction, // the cost function to use.
                                             // if this is not NULL, edge-matching registration will be performed
                                             // in addition to normal registration.
                                             roiList,
                                             // if an ROI list is supplied, we will also use the iso-surface
                                             // gradient.
                                             surfaceTriangles,
                                             DEFAULT_INTERPOLATION,
                                             threshold,
                                             frame,
                                             this,
                                             verbose));

    // now re-register at the maximum possible image resolution with much higher precision
    if (this.highPrecision)
    {
      if (verbose)
        System.out.println("Register: performing final high-precision registration.");
      if (frame != null)
        frame.showStatus("final high-precision registration ...");
      // The high-precision pass reuses the full-resolution steps divided by 10, so later steps are
      // ten times finer.
      for (int i = 0; i < steps.length; i++)
        steps[i] /= 10.0F; // increase the precision of the final registration
      if (frame != null)
        frame.showStatus("final registration ...");
      currentTransform = (registerAtResolution(baseImage,
                                               inputImage,
                                               baseNCol, // it doesn't really matter what these are
                                               baseNRow, // it doesn't really matter what these are
                                               baseNSlice,
                                               baseXSize,
                                               baseYSize,
                                               baseZSize,
                                               currentTransform, // use the current params as the initial values (which
                                               // include the affine shear params we restored earlier).
                                               intensityScaling, // whether we will perform intensity rescaling
                                               steps,
                                               fractionalTolerance,
                                               costFunction, // the cost function to use.
                                               // if this is not NULL, edge-matching registration will be performed
                                               // in addition to normal registration.
                                               roiList,
                                               // if an ROI list is supplied, we will also use the iso-surface
                                               // gradient.
                                               surfaceTriangles,
                                               FINE_INTERPOLATION,
                                               threshold,
                                               frame,
                                               this,
                                               verbose));
    } // if high precision
    return currentTransform.toAffineTransform();
  } // registerMultiResolution()

  /**
   * Performs the registration at the given resolution.
   *
   * @param baseImage         the base image to register to.
   * @param inputImage        the image to register to that image.
   * @param baseNCol          number of columns in the image to register.
   * @param baseNRow          number of rows in the image to register.
   * @param baseNSlice        number of slices in the image to register.
   * @param inputXPixelSize   x pixel size.
   * @param inputYPixelSize   y pixel size.
   * @param inputZPixelSize   z pixel size.
   * @param params            the initial parameters to use.
   * @param intensityScaling  whether we will perform intensity rescaling.
   * @param steps             the (downscaled) search step sizes
   * @param fractionalTolerance the fractional tolerance to use
   * @param costFunction      the cost function to use.
   * @param roiList           an ROI list defining the outlines of objects in the input image.
   *                          If supplied, an edge-matching registration will be performed
   *                          using a measure of the image gradient along the ROI paths.
   * @param surfaceTriangles  A set of triangles representing surfaces of structures identified on the base image.
   *                          If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
   *                          a cost function involving the image gradient perpendicular to the triangles.
   * @param interpolationType the interpolation to use.
   * @param threshold         the threshold intensity in the base image.
   *                          All points below this will not be included when calculating the registration cost.
   *                          If NULL, no threshold will be applied.
   * @param frame             frame for displaying info.
   * @param worker            the monitor worker to check for being cancelled (if applicable).
   * @param verbose           if true output intermediate information.
   * @return an updated parameter spec containing the final parameters.
   * @throws RegistrationException if the registration failed.
   * @throws CancelledException    if the user cancelled the operation.
   */
  static TransformSpec registerAtResolution(final MultiSliceImage baseImage,
                                            final MultiSliceImage inputImage,
                                            final int baseNCol,
                                            int baseNRow,
                                            int baseNSlice,
                                            final float inputXPixelSize,
                                            final float inputYPixelSize,
                                            final float inputZPixelSize,
                                            final TransformSpec params,
                                            final boolean intensityScaling,
                                            float[] steps,
                                            final float fractionalTolerance,
                                            final CostFunction costFunction,
                                            final List roiList,
                                            final IndexedTriangleArray surfaceTriangles,
                                            final InterpolationType interpolationType,
                                            final Double threshold,
                                            final ImageOrganiserFrame frame,
                                            final MonitorWorker worker,
                                            final boolean verbose)
          throws RegistrationException,
                 CancelledException
  {
    // for the RMS difference cost function, find an initial intensity scale
    float intensityScale = 1.0f; // we will scale input intensities by this before doing the cost function
    // Only the RMS cost gets an initial intensity match. The ratio and mutual-information costs do
    // not depend on a global scale.
    if (costFunction == CostFunction.RMS_DIFF)
    {
      try
      {
        intensityScale =
                intensityScale(baseImage,
                               inputImage,
                               threshold,
                               params);
        if (verbose)
          System.out.println("Register: intensity scale = " + intensityScale);
      }
      catch (final InvalidImageException ex)
      {
        throw new RegistrationException(ex.getMessage());
      }
      catch (final NoninvertibleTransformException ex)
      {
        throw new RegistrationException(ex.getMessage());
      }
      catch (InstantiationException ex)
      {
        throw new RegistrationException(ex.getMessage());
      }
    } // intensity scaling precedes RMS diff

    // if there are some parameters to fit for, then do the optimisation
    if (params.getVariableCount() > 0)
    {
      // If no parameters are variable, no optimisation runs and params is returned unchanged.
      final float[] initialVals = params.getValues();
      // show progress monitor if necessary
      if (frame != null && worker != null && worker instanceof Registration)
      {
        ((Registration)worker).indeterminateMonitor =
                new IndeterminateProgressMonitor(frame,
                                                 "Registering ...",
                                                 "Image Registration");
      }
      try
      {
        // set up the evaluator for the registration cost function
        final RegistrationEvaluator evaluator =
                new RegistrationEvaluator(baseImage, // base image
                                          inputImage, // image to register
                                          params, // all transform parameters, including any out-of-plane parameters etc
                                          costFunction, // the cost function to use.
                                          roiList, // ROI list, if provided
                                          surfaceTriangles, // triangles describing surfaces in the image, if any
                                          interpolationType, // use the supplied interpolation
                                          threshold, // the threshold intensity in the base image.
                                          intensityScale, // the intensity scale to apply to the input image
                                          worker,
                                          verbose);

        // set up the optimiser
        final Optimiser optim = new Optimiser(evaluator,
                                              initialVals,
                                              steps,
                                              fractionalTolerance,
                                              MAX_ITERATIONS,
                                              worker,
                                              false);

        // do the optimisation (i.e. find the registration parameters)
        if (verbose)
          System.out.println(params.getColumnHeaders() + "  " +
                             (roiList == null ? "" : "Weighted ") +
                             costFunction.toString());
        try
        {
          optim.optimise();
        }
        catch (FitException ex)
        {
          throw new RegistrationException("registration failed: " + ex.getMessage());
        }
        catch (MaxIterationsException ex)
        {
          throw new RegistrationException("registration failed: " + ex.getMessage());
        }
        // the evaluator stores each set of parameter values in params when it is called.

      }
      catch (InvalidArgumentException ex)
      {
        throw new RegistrationException("registration failed: couldn't evaluate registration quality: " +
                                        ex.getMessage());
      }
      catch (InvalidImageException ex)
      {
        throw new RegistrationException("registration failed: couldn't evaluate registration quality: " +
                                        ex.getMessage());
      }
      catch (ParameterNotSetException ex)
      {
        throw new RegistrationException("registration failed: couldn't evaluate registration quality: " +
                                        ex.getMessage());
      }
      finally // make sure the progress monitor is closed
      {
        // The monitor is closed even if optimisation fails or is cancelled, so a dialog is not
        // left open.
        if (worker != null && worker instanceof Registration)
        {
          final Registration registration = (Registration)worker;
          if (registration.indeterminateMonitor != null)
            registration.indeterminateMonitor.close();
        }
      }
    } // if some parameters to fit

    return params;
  } // registerAtResolution()

  /**
   * Evaluates the registration cost function for a set of transform parameters.
   */
  private static class RegistrationEvaluator
          implements Evaluator
  {
    /**
     * the base image pixels (only the non-zero pixels when edge-matching).
     */
    private float[] pixels;

    /**
     * number of columns in the base image.
     */
    final int nCols;

    /**
     * number of rows in the base image.
     */
    final int nRows;

    /**
     * number of slices in the base image.
     */
    final int nSlices;

    /**
     * pixel size of base image in x direction.
     */
    final float pixelXSize;

    /**
     * pixel size of base image in y direction.
     */
    final float pixelYSize;

    /**
     * pixel size of base image in z direction.
     */
    final float pixelZSize;

    /**
     * transform to apply to image.
     */
    final TransformSpec parameters;

    /**
     * the cost function to use.
     */
    final CostFunction costFunction;

    /**
     * the edge-matching cost function, or NULL if not edge-matching.
     */
    final EdgeCostFunction edgeCostFunction;

    /**
     * threshold in base image below which values will not be included when calculating the cost function.
     */
    final Double threshold;

    /**
     * scale factor to multiply input by, for intensity corrections.
     */
    final float intensityScale;

    /**
     * number of transform parameters in use.
     */
    final int parameterCount;

    /**
     * interpolator for pixel values in the input image.
     */
    final VolumeInterpolator baseInterpolator;

    /**
     * interpolator for pixel values in mask image
     */
    final VolumeInterpolator maskInterpolator;

    /**
     * array to store points transformed to input coordinates.
     * We create one array to minimise the overheads of creating new arrays each time the cost function is called.
     */
    final float[] transformedPoints;

    /**
     * the coordinates (in mm) of the non-zero base image pixels, when edge-matching.
     */
    final float[] roiPoints;

    /**
     * array to store interpolated values.
     * We create one array to minimise the overheads of creating new arrays each time the cost function is called.
     */
    final float[] values;

    /**
     * array to store mask values.
     * We create one array to minimise the overheads of creating new arrays each time the cost function is called.
     */
    final float[] maskValues;

    /**
     * the worker to check for cancellation.
     */
    private final MonitorWorker worker;

    /**
     * verbose flag.
     * If true, output detailed information.
     */
    private final boolean verbose;

    /**
     * the minimum intensity in the base image.
     * Set this only when performing mutual information registration.
     */
    float minBase;

    /**
     * the maximum intensity in the base image.
     * Set this only when performing mutual information registration.
     */
    float maxBase;

    /**
     * the minimum intensity in the input image.
     * Set this only when performing mutual information registration.
     */
    float minImage;

    /**
     * the maximum intensity in the input image.
     * Set this only when performing mutual information registration.
     */
    float maxImage;


    /**
     * Constructor.
     *
     * @param baseImage         the base image.
     * @param inputImage        the input image.
     * @param parameters        the transform parameters.
     * @param costFunction      the cost function to use.
     * @param roiList           an ROI list defining the outlines of objects in the input image.
     *                          If supplied, an edge-matching registration will be performed
     *                          using a measure of the image gradient along the ROI paths.
     * @param surfaceTriangles  A set of triangles representing surfaces of structures identified on the base image.
     *                          If this is not NULL, and an ROI list is supplied, then edge-matching registration will be performed using
     *                          a cost function involving the image gradient perpendicular to the triangles.
     * @param interpolationType the interpolation to use.
     * @param threshold         threshold in base image below which values will not be included when calculating the cost function.
     * @param intensityScale    the intensity scale to apply to the input image.
     * @param worker            the monitor worker to check for being cancelled (if applicable).
     * @param verbose           set true for verbose output.
     * @throws InvalidArgumentException if the interpolation with that type is not implemented.
     * @throws InvalidImageException    if one of the images is corrupt.
     * @throws ParameterNotSetException if a required parameter wasn't set in the input image.
     */
    RegistrationEvaluator(final MultiSliceImage baseImage,
                          final MultiSliceImage inputImage,
                          final TransformSpec parameters,
                          final CostFunction costFunction,
                          final List roiList,
                          final IndexedTriangleArray surfaceTriangles,
                          final InterpolationType interpolationType,
                          final Double threshold,
                          final float intensityScale,
                          final MonitorWorker worker,
                          final boolean verbose)
            throws InvalidArgumentException,
                   InvalidImageException,
                   ParameterNotSetException
    {
      this.parameterCount = parameters.getVariableCount();

      // get images data/ info for calculation of cost function
      Object baseSlicesData = baseImage.getPix(true);
      this.pixels = baseImage.getPixelDataType().getPixelsAsFloat(baseSlicesData);
      this.nCols = baseImage.getNCols();
      this.nRows = baseImage.getNRows();
      this.nSlices = baseImage.getNSlices();
      this.pixelXSize = baseImage.getPixelXSize();
      this.pixelYSize = baseImage.getPixelYSize();
      this.pixelZSize = baseImage.getPixelZSize();

      this.parameters = parameters;
      this.costFunction = costFunction;
      if (roiList != null) // for edge-matching registration
      {
        this.edgeCostFunction =
                new EdgeCostFunction(inputImage, // for checking intensity gradient under ROI edges
                                     roiList, // the ROIs describing the edges
                                     surfaceTriangles, // iso-surface triangles, if any
                                     inputImage.getNCols(),
                                     inputImage.getNRows(),
                                     inputImage.getNSlices(),
                                     inputImage.getPixelXSize(),
                                     inputImage.getPixelYSize(),
                                     inputImage.getPixelZSize(),
                                     parameters,
                                     verbose);
        
        // count how many non-zero pixels, as only these are used
        int nNonZeros = 0;
        // Edge-matching evaluates only at non-zero base pixels, such as those left inside the ROIs
        // after masking, so pixels, values and transformedPoints all shrink to that count.
        for (float pixel : pixels)
         if (pixel != 0.0f) nNonZeros++;

        values = new float[nNonZeros];
        roiPoints = new float[nNonZeros * 3];
        transformedPoints = new float[nNonZeros * 3];
        int indx = 0;
        int arrOffset = 0;
        float[] newPixels = new float[nNonZeros];
        for (int zindx = 0; zindx < this.nSlices; zindx++)
          for (int yindx = 0; yindx < this.nRows; yindx++)
            for (int xindx = 0; xindx < this.nCols; xindx++)
            {
              if (pixels[indx] != 0.0f)
              {
                roiPoints[arrOffset + 0] = (float)ROI.pixPosToMm(xindx, this.nCols, pixelXSize);
                roiPoints[arrOffset + 1] = (float)ROI.pixPosToMm(yindx, this.nRows, pixelYSize);
                roiPoints[arrOffset + 2] = (float)ROI.pixPosToMm(zindx, this.nSlices, pixelZSize);
                // arrOffset advances by 3 per kept pixel, so arrOffset / 3 is the index of the
                // kept pixel; for example, the 5th kept pixel is at arrOffset 12 and index 4.
                newPixels[arrOffset / 3] = pixels[indx];
                arrOffset += 3;
              }
              indx++;
            }
        // From here on, pixels holds only the kept values, in the same order as roiPoints, so
        // index i in pixels matches points 3i..3i+2.
        pixels = newPixels; // cropped version
        maskValues = null;
      } // edge-matching
      else
      {
        // create an array to store the transformed coordinates
        edgeCostFunction = null;
        // Each base voxel has an x, y, z coordinate, so the point array is three times the voxel
        // count; for example, 64x64x32 voxels give 393216 floats.
        transformedPoints = new float[nCols * nRows * nSlices * 3];
        values = new float[nCols * nRows * nSlices];
        maskValues = new float[nCols * nRows * nSlices];
        roiPoints = null;
      }
      this.threshold = threshold;
      this.worker = worker;
      this.verbose = verbose;

      // the input image pixels
      final Object pix = inputImage.getPix(true);

      // For Mutual Information, calculate the intensity ranges in both volumes.
      if (costFunction == CostFunction.MUTUAL_INFO)
      {
        final double[] baseMinMax = Histogram.getMinMax(this.pixels,
                                                        PixelDataType.FLOAT,
                                                        (ComplexMode)null);
        this.minBase = (float)baseMinMax[0];
        this.maxBase = (float)baseMinMax[1];
        final double[] inputMinMax = Histogram.getMinMax(pix,
                                                         inputImage.getPixelDataType(),
                                                         (ComplexMode)null);
        this.minImage = (float)inputMinMax[0];
        this.maxImage = (float)inputMinMax[1];
      }

      //  store interpolation information for interpolation of input image
      final int inputNCol = inputImage.getNCols();
      final int inputNRow = inputImage.getNRows();
      final int inputNSlice = inputImage.getNSlices();

      try
      {
        // without edge-matching, points outside the input image are marked with Float.MIN_VALUE
        this.baseInterpolator = VolumeInterpolator
                .getInstance(pix,
                             inputImage.getPixelDataType(),
                             inputNCol,
                             inputNRow,
                             inputNSlice,
                             inputImage.getPixelXSize(),
                             inputImage.getPixelYSize(),
                             inputImage.getPixelZSize(),
                             roiList == null ? Float.MIN_VALUE : 0.0f,
                             interpolationType);
      }
      catch (InstantiationException ex)
      {
        throw new InvalidArgumentException(ex.getMessage(), ex);
      }

      // create a mask that weights down voxels near the edges of the input image
      if (roiList == null)
      {
        // The weights fall to zero at the outer voxels of the input, so points that map near its
        // edge count less in the cost; this reduces jumps in the cost as voxels move in or out of
        // the overlap.
        final byte[] whichVoxels = createEdgeWeights(inputNCol, inputNRow, inputNSlice);

        try
        {
          this.maskInterpolator = // 0.0 means we exclude missing voxels
                  VolumeInterpolator.getInstance(whichVoxels,
                                                 PixelDataType.UBYTE,
                                                 inputNCol,
                                                 inputNRow,
                                                 inputNSlice,
                                                 inputImage.getPixelXSize(),
                                                 inputImage.getPixelYSize(),
                                                 inputImage.getPixelZSize(),
                                                 0.0f,
                                                 InterpolationType.LINEAR);
        }
        catch (InstantiationException ex)
        {
          throw new InvalidArgumentException(ex.getMessage(), ex);
        }
      }
      else // with edge-matching, no edge mask is used
      {
        this.maskInterpolator = null;
      }
      this.intensityScale = intensityScale;
    } // constructor

    /**
     * This does the work of calculating the cost.
     * <p>
     * It interpolates the input image in the cost function calculation.
     *
     * @param p the parameter vector.
     * @return the value of the cost function.
     * @throws InvalidArgumentException if any of the parameters have invalid values.
     * @throws CancelledException       if the user cancelled the operation.
     */
    @Override
    public float evaluate(float[] p)
            throws InvalidArgumentException,
                   CancelledException
    {
      // Each call stores p into the shared TransformSpec, so after optimisation that spec holds
      // whichever parameter set the optimiser evaluated last, and registerAtResolution returns it
      // as the result.
      Thread.yield(); // a good place to pick up on being interrupted!

      // check parameters
      if (p.length != this.parameterCount)
        throw new InvalidArgumentException("number of supplied arguments (" + p.length +
                                           ") does not match number expected (" + this.parameterCount +
                                           ") in RegistrationEvaluator.eval()");

      // store the parameters
      this.parameters.setValues(p);

      // get the inverse Affine transform
      float value = 0.0f;
      AffineTransform3D transform;
      try
      {
        transform = new AffineTransform3D();
        // The transform maps input space to base space; inverting it lets each base-image point be
        // looked up in the input image, so the cost is computed on the base grid.
        transform.invert(this.parameters.toAffineTransform());

        // transform the base image point coordinates to input image coordinates
        if (this.roiPoints != null)
          transform.transform(this.roiPoints, this.transformedPoints);
        else
          transform.transform(this.nCols,
                              this.nRows,
                              this.nSlices,
                              this.pixelXSize,
                              this.pixelYSize,
                              this.pixelZSize,
                              this.transformedPoints);

        // interpolate the inputImage to the transformed coordinates, using threads for speed
        final InterpolationThread interpolationThread1 =
                new InterpolationThread(this.baseInterpolator,
                                        this.transformedPoints,
                                        this.values);
        interpolationThread1.start();
        InterpolationThread interpolationThread2 = null;
        if (this.maskInterpolator != null) // not used for edge matching registration
        {
          interpolationThread2 =
                  new InterpolationThread(this.maskInterpolator,
                                          this.transformedPoints,
                                          this.maskValues);
          interpolationThread2.start();
        }
        try
        {
          // Both threads write into arrays the cost functions read next, so both joins must finish
          // before values or maskValues are used; a thread that fails leaves its array partly
          // stale without reporting it.
          interpolationThread1.join();
          if (this.worker != null)
            this.worker.checkCancelled();
          if (interpolationThread2 != null)
          {
            interpolationThread2.join();
          }
        }
        catch (InterruptedException e)
        {
          throw new InvalidArgumentException("interrupted!");
        }

        if (this.worker != null)
          this.worker.checkCancelled();
        // rescale intensity if required
        if (this.intensityScale != 1.0f)
          for (int i = 0; i < this.values.length; i++)
            this.values[i] *= this.intensityScale;

        if (this.worker != null)
          this.worker.checkCancelled();

        // calculate the cost function
        switch (this.costFunction)
        {
          case RMS_DIFF:
            value = rmsDifference(this.pixels, this.values, this.maskValues, this.threshold);
            break;
          case STDDEV_RATIO:
            value = stdDevRatio(this.pixels, this.values, this.maskValues, this.threshold);
            break;
          case MUTUAL_INFO:
            // The optimiser minimises, so mutual information, where higher means better alignment,
            // is negated.
            value = -mutualInformation(this.pixels,
                                       this.values,
                                       this.maskValues,
                                       this.minBase,
                                       this.maxBase,
                                       this.minImage,
                                       this.maxImage,
                                       this.threshold); // negated so that lower is better
            break;
          default:
            throw new InvalidArgumentException("cost function " + this.costFunction + " is not implemented");
        }

        // if edge-matching registration, multiply by the edge cost function
        if (this.edgeCostFunction != null)
          value *= this.edgeCostFunction.calculateCost(transform);

      }
      catch (SingularMatrixException ex)
      {
        throw new InvalidArgumentException(ex.getMessage(), ex);
      }

      if (this.verbose)
        System.out.println(this.parameters.formatValues() +
                           (value < 0 ? " " : "  ") +
                           value);

      return value;
    } // evaluate()

    /**
     * The number of parameters required to compute the function.
     *
     * @return the number of parameters.
     */
    @Override
    public int getNumberOfParameters()
    {
      return this.parameterCount;
    } // getNumberOfParameters()

  } // class RegistrationEvaluator


  /**
   * Creates a map of voxel weights that fall off linearly over the 4 voxels nearest each image edge.
   *
   * @param nCols   number of image columns.
   * @param nRows   number of image rows.
   * @param nSlices number of image slices.
   * @return a map of voxel weights, scaled to 0..255.
   */
  public static byte[] createEdgeWeights(final int nCols, final int nRows, final int nSlices)
  {
    final byte[] whichVoxels = new byte[nCols * nRows * nSlices];
    for (int z = 0; z < nSlices; z++)
    {
      for (int y = 0; y < nRows; y++)
      {
        for (int x = 0; x < nCols; x++)
        {
          float weight = 1.0f;
          // The ramp is applied only along axes with at least 5 voxels, so a 2D image with a
          // single slice is not zeroed along z.
          if (nCols >= 5)
          {
            // The outermost voxel gets weight 0, then 0.25, 0.5 and 0.75, and the fifth voxel gets
            // 1. A corner voxel takes the product of the ramps along each axis.
            if (x < 4 && x >= 0)
              weight *= x / 4.0f;
            final int xBack = nCols - 1 - x;
            if (xBack < 4 && xBack >= 0)
              weight *= xBack / 4.0f;
          }
          if (nRows >= 5)
          {
            if (y < 4 && y >= 0) weight *= y / 4.0f;
            final int yBack = nRows - 1 - y;
            if (yBack < 4 && yBack >= 0)
              weight *= yBack / 4.0f;
          }
          if (nSlices >= 5)
          {
            if (z < 4 && z >= 0) weight *= z / 4.0f;
            final int zBack = nSlices - 1 - z;
            if (zBack < 4 && zBack >= 0)
              weight *= zBack / 4.0f;
          }

          // Weights of 0 to 1 are stored as 0 to 255 in unsigned bytes, for the UBYTE mask
          // interpolator.
          whichVoxels[(z * nCols * nRows) + y * nCols + x] =
                  (byte)(Math.round(weight * 255.0f) & 0xff);
        } // x
      } // y
    } // z
    return whichVoxels;
  } // createEdgeWeights()

  /**
   * Calculate the RMS difference between two sets of values.
   *
   * @param baseValues the base values.
   * @param inputValues the values to compare to the base image.
   * @param weights the voxel weights
   * @param threshold value in base image below which pixels are ignored (ignored if NULL).
   * @return the RMS difference between the two sets of values, limited by weights.
   */
  public static float rmsDifference(final float[] baseValues,
                                    float[] inputValues,
                                    float[] weights,
                                    Double threshold)
  {
    final int length = baseValues.length;
    double sumSquared = 0.0;
    double sumWeights = 0.0;
    if (threshold != null)
    {
      double thrd = threshold;
      for (int i = 0; i < length; i++)
      {
        // Points outside the input, where the value equals MIN_VALUE_EPSILON, and points with base
        // values at or below the threshold are left out of both the sum and the weight total.
        if (baseValues[i] > thrd && inputValues[i] != MIN_VALUE_EPSILON)
        {
          final float diff = baseValues[i] - inputValues[i];
          if (weights == null) // just do straight average
          {
            sumSquared += diff * diff;
            sumWeights += 1.0;
          }
          else // weight average
          {
            sumSquared += diff * diff * weights[i];
            sumWeights += weights[i];
          }
        }
      }
    }
    else  // no threshold
    {
      for (int i = 0; i < length; i++)
      {
        if (inputValues[i] != MIN_VALUE_EPSILON)
        {
          final float diff = baseValues[i] - inputValues[i];
          if (weights == null) // just do straight average
          {
            sumSquared += diff * diff;
            sumWeights += 1.0;
          }
          else // weight average
          {
            sumSquared += diff * diff * weights[i];
            sumWeights += weights[i];
          }
        }
      }
    }
    // If no point contributes, the maximum float is returned so that a transform with no overlap
    // is never preferred.
    if (sumWeights > 0.0)
      return (float)StrictMath.sqrt(sumSquared / sumWeights);
    else    // no overlap, so return a large value
      return Float.MAX_VALUE;
  } // rmsDifference()

  /**
   * Calculate the standard deviation of the ratio between two sets of values.
   *
   * @param baseValues the base values.
   * @param inputValues the values to compare to the base image.
   * @param weights the value weights
   * @param threshold value in base image below which pixels are ignored (ignored if NULL).
   * @return the standard deviation ratio between the two sets of values, limited by weights.
   */
  public static float stdDevRatio(final float[] baseValues,
                                  final float[] inputValues,
                                  final float[] weights,
                                  final Double threshold)
  {
    final int length = baseValues.length;
    float stdDevRatio;

    /* first calculate the mean ratio of the two images
     */
    double sumRatios = 0.0;
    double sumWeights = 0.0;
    if (threshold != null)
    {
      final double thresh = threshold;
      for (int i = 0; i < length; i++)
      {
        // A zero base value is skipped to avoid dividing by zero when forming the ratio.
        if (baseValues[i] > thresh &&
            inputValues[i] != MIN_VALUE_EPSILON &&
            baseValues[i] != 0.0f)
        {
          if (weights == null) // just do straight average
          {
            sumRatios += inputValues[i] / baseValues[i];
            sumWeights += 1.0;
          }
          else // weight average
          {
            sumRatios += (inputValues[i] / baseValues[i]) * weights[i];
            sumWeights += weights[i];
          }
        }
      }
    }
    else
    {
      for (int i = 0; i < length; i++)
      {
        if (inputValues[i] != MIN_VALUE_EPSILON &&
            baseValues[i] != 0.0f)
        {
          if (weights == null) // just do straight average
          {
            sumRatios += inputValues[i] / baseValues[i];
            sumWeights += 1.0;
          }
          else // weight average
          {
            sumRatios += (inputValues[i] / baseValues[i]) * weights[i];
            sumWeights += weights[i];
          }
        }
      }
    }

    // The second pass reuses sumWeights from the first pass; both passes must apply the same
    // inclusion test, or the variance would be normalised by the wrong total.
    if (sumWeights == 0.0) // no overlap, so return a large value
      return Float.MAX_VALUE;

    final double meanRatio = (sumRatios / sumWeights);

    /* now calculate the standard deviation of the pixel value ratios
     */
    double sumSquareDifferences = 0.0;
    if (threshold != null)
    {
      final double thresh = threshold;
      for (int i = 0; i < length; i++)
      {
        if (baseValues[i] > thresh &&
            inputValues[i] != MIN_VALUE_EPSILON &&
            baseValues[i] != 0.0f)
        {
          final double diff = (inputValues[i] / baseValues[i]) - meanRatio;
          if (weights == null)    // just do straight average
            sumSquareDifferences += diff * diff;
          else    // weight average
            sumSquareDifferences += diff * diff * weights[i];
        }
      }
    }
    else // no threshold
    {
      for (int i = 0; i < length; i++)
      {
        if (inputValues[i] != MIN_VALUE_EPSILON &&
            baseValues[i] != 0.0f)
        {
          final double diff = (inputValues[i] / baseValues[i]) - meanRatio;
          if (weights == null)    // just do straight average
            sumSquareDifferences += diff * diff;
          else    // weight average
            sumSquareDifferences += diff * diff * weights[i];
        }
      }
    }

    stdDevRatio = (float)StrictMath.sqrt(sumSquareDifferences / sumWeights);
    return stdDevRatio;
  } // stdDevRatio()

  /**
   * Calculate the mutual information between two sets of values.
   *
   * @param baseValues the base values.
   * @param inputValues the values to compare to the base image.
   * @param weights the value weights
   * @param minX the minimum value of x, for mutual information
   * @param maxX the maximum value of x, for mutual information
   * @param minY the minimum value of y, for mutual information
   * @param maxY the maximum value of y, for mutual information
   * @param threshold values in base image below this threshold are ignored (ignored if NULL).
   * @return the mutual information between the two sets of values, limited by weights.
   */
  public static float mutualInformation(final float[] baseValues,
                                        final float[] inputValues,
                                        final float[] weights,
                                        final float minX,
                                        final float maxX,
                                        final float minY,
                                        final float maxY,
                                        final Double threshold)
  {
    final int length = baseValues.length;
    float calculatedValue;

    final float[][] aggregates = new float[Registration.HISTOGRAM_BINS][Registration.HISTOGRAM_BINS];
    final float rangeX = maxX - minX;
    final float rangeY = maxY - minY;
    // Dividing the range by BINS - 1 puts the maximum value at the start of the last bin, so it
    // stays in range. If the minimum equals the maximum, the bin size is zero and the bin index is
    // not a finite number.
    final float quantumX = rangeX / (Registration.HISTOGRAM_BINS - 1);
    final float quantumY = rangeY / (Registration.HISTOGRAM_BINS - 1);

    if (threshold != null)
    {
      double thrd = threshold;
      for (int i = 0; i < length; i++)
      {
        if (inputValues[i] != MIN_VALUE_EPSILON && baseValues[i] > thrd)
        {
          final int xBin, yBin;
          xBin = (int)((baseValues[i] - minX) / quantumX);
          yBin = (int)((inputValues[i] - minY) / quantumY);
          if (xBin >= 0 && xBin < Registration.HISTOGRAM_BINS)
          {
            if (yBin >= 0 && yBin < Registration.HISTOGRAM_BINS)
            {
              // figure out which sub-bins we will add to
              float thisBinWeight = 1.0f;
              float minusBinWeight = 0.0f;
              float plusBinWeight = 0.0f;
              // This is the fractional position within the y bin. Values within a quarter bin of
              // either edge are shared with the neighbouring bin. For example, 0.1 gives 0.7 to
              // this bin and 0.3 to the bin below.
              final float value = (inputValues[i] - minY) / quantumY - yBin; // 0.0 <= value <= 1.0.
              if (value < QUARTER) // 0.0 <= value <= 0.25
              {
                thisBinWeight = HALF + (value / (HALF)); // 0.5 <= thisBinWeight <= 1.0
                minusBinWeight = 1.0f - thisBinWeight;
              }
              else if (value > THREE_QUARTERS) // 0.75 <= value <= 1.0
              {
                thisBinWeight = HALF + ((1.0f - value) / (HALF)); // 0.5 <= thisBinWeight <= 1.0
                plusBinWeight = 1.0f - thisBinWeight;
              }
              if (weights == null) // we will do straight average
              {
                // At the first or last bin, the share meant for the missing neighbour goes back
                // into the same bin, so each sample still adds a total of 1, or its weight.
                if (yBin - 1 >= 0) aggregates[xBin][yBin - 1] += minusBinWeight;
                else aggregates[xBin][yBin] += minusBinWeight;

                aggregates[xBin][yBin] += thisBinWeight;

                if (yBin + 1 < Registration.HISTOGRAM_BINS)
                  aggregates[xBin][yBin + 1] += plusBinWeight;
                else aggregates[xBin][yBin] += plusBinWeight;
              }
              else // weight average
              {
                if (yBin - 1 >= 0) aggregates[xBin][yBin - 1] += weights[i] * minusBinWeight;
                else aggregates[xBin][yBin] += weights[i] * minusBinWeight;

                aggregates[xBin][yBin] += weights[i] * thisBinWeight;

                if (yBin + 1 < HISTOGRAM_BINS)
                  aggregates[xBin][yBin + 1] += weights[i] * plusBinWeight;
                else aggregates[xBin][yBin] += weights[i] * plusBinWeight;
              }
            }
          }
        }
      }
    }
    else  // no threshold
    {
      for (int i = 0; i < length; i++)
      {
        if (inputValues[i] != MIN_VALUE_EPSILON)
        {
          final int xBin, yBin;
          xBin = (int)((baseValues[i] - minX) / quantumX);
          yBin = (int)((inputValues[i] - minY) / quantumY);
          if (xBin >= 0 && xBin < Registration.HISTOGRAM_BINS)
          {
            if (yBin >= 0 && yBin < Registration.HISTOGRAM_BINS)
            {
              // figure out which sub-bins we will add to
              float thisBinWeight = 1.0f;
              float minusBinWeight = 0.0f;
              float plusBinWeight = 0.0f;
              final float value = (inputValues[i] - minY) / quantumY - yBin; // 0.0 <= value <= 1.0.
              if (value < QUARTER) // 0.0 <= value <= 0.25
              {
                thisBinWeight = HALF + (value / (HALF)); // 0.5 <= thisBinWeight <= 1.0
                minusBinWeight = 1.0f - thisBinWeight;
              }
              else if (value > THREE_QUARTERS) // 0.75 <= value <= 1.0
              {
                thisBinWeight = HALF + ((1.0f - value) / (HALF)); // 0.5 <= thisBinWeight <= 1.0
                plusBinWeight = 1.0f - thisBinWeight;
              }
              if (weights == null) // we will do straight average
              {
                if (yBin - 1 >= 0) aggregates[xBin][yBin - 1] += minusBinWeight;
                else aggregates[xBin][yBin] += minusBinWeight;

                aggregates[xBin][yBin] += thisBinWeight;

                if (yBin + 1 < Registration.HISTOGRAM_BINS)
                  aggregates[xBin][yBin + 1] += plusBinWeight;
                else aggregates[xBin][yBin] += plusBinWeight;
              }
              else // weight average
              {
                if (yBin - 1 >= 0) aggregates[xBin][yBin - 1] += weights[i] * minusBinWeight;
                else aggregates[xBin][yBin] += weights[i] * minusBinWeight;

                // Only y is split across neighbouring bins; x always goes to a single bin.
                aggregates[xBin][yBin] += weights[i] * thisBinWeight;

                if (yBin + 1 < Registration.HISTOGRAM_BINS)
                  aggregates[xBin][yBin + 1] += weights[i] * plusBinWeight;
                else aggregates[xBin][yBin] += weights[i] * plusBinWeight;
              }
            }
          }
        }
      }
    }

    calculatedValue = entropyOfHistogram(aggregates);
    return calculatedValue;
  } // mutualInformation()


  /**
   * Calculate the mutual information between a base volume and multiple overlaying volumes.
   *
   * @param baseValues the base values.
   * @param inputValues the values to compare to the base image.
   * @param masks the masks
   * @param minX the minimum value of x, for mutual information
   * @param maxX the maximum value of x, for mutual information
   * @param minY the minimum value of y, for mutual information
   * @param maxY the maximum value of y, for mutual information
   * @return the mutual information between the two sets of values, limited by the masks.
   */
  public static float mutualInformationMulti(float[] baseValues, float[][] inputValues, boolean[] masks, float minX, float maxX, float minY, float maxY)
  {
    final int length = baseValues.length;
    final int nVolumes = inputValues.length;
    float calculatedValue;

    final float[][] aggregates = new float[Registration.HISTOGRAM_BINS][Registration.HISTOGRAM_BINS];
    final float rangeX = maxX - minX;
    final float rangeY = maxY - minY;
    final float quantumX = rangeX / (Registration.HISTOGRAM_BINS - 1);
    final float quantumY = rangeY / (Registration.HISTOGRAM_BINS - 1);

    for (int v = 0; v < nVolumes; v++)
    {
      for (int i = 0; i < length; i++)
      {
        // Every volume is added into one shared joint histogram against the same base values.
        if (masks[i])
        {
          final int xBin, yBin;
          xBin = (int)((baseValues[i] - minX) / quantumX);
          yBin = (int)((inputValues[v][i] - minY) / quantumY);
          if (xBin >= 0 && xBin < Registration.HISTOGRAM_BINS)
          {
            if (yBin >= 0 && yBin < Registration.HISTOGRAM_BINS)
            {
              // figure out which sub-bins we will add to
              float thisBinWeight = 1.0f;
              float minusBinWeight = 0.0f;
              float plusBinWeight = 0.0f;
              final float value = (inputValues[v][i] - minY) / quantumY - yBin; // 0.0 <= value <= 1.0.
              if (value < QUARTER) // 0.0 <= value <= 0.25
              {
                thisBinWeight = HALF + (value / (HALF)); // 0.5 <= thisBinWeight <= 1.0
                minusBinWeight = 1.0f - thisBinWeight;
              }
              else if (value > THREE_QUARTERS) // 0.75 <= value <= 1.0
              {
                thisBinWeight = HALF + ((1.0f - value) / (HALF)); // 0.5 <= thisBinWeight <= 1.0
                plusBinWeight = 1.0f - thisBinWeight;
              }
              // do straight average

              if (yBin - 1 >= 0) aggregates[xBin][yBin - 1] += minusBinWeight;
              else aggregates[xBin][yBin] += minusBinWeight;

              aggregates[xBin][yBin] += thisBinWeight;

              if (yBin + 1 < Registration.HISTOGRAM_BINS)
                aggregates[xBin][yBin + 1] += plusBinWeight;
              else aggregates[xBin][yBin] += plusBinWeight;
            }
          }
        }
      }
    }

    calculatedValue = entropyOfHistogram(aggregates);
    return calculatedValue;
  } // mutualInformationMulti()

  /**
   * Convert a 2-D joint histogram into mutual information.
   * The histogram is normalised in place.
   *
   * @param aggregates the joint histogram.
   * @return mutual information.
   */
  private static float entropyOfHistogram(final float[][] aggregates)
  {
    // The histogram is normalised in place, so the caller's array is changed. An empty histogram
    // divides by zero and gives a result that is not a number.
    double totalCount = 0.0;
    for (int i = 0; i < Registration.HISTOGRAM_BINS; i++)
      for (int j = 0; j < Registration.HISTOGRAM_BINS; j++)
        totalCount += aggregates[i][j];
    // normalise
    for (int i = 0; i < Registration.HISTOGRAM_BINS; i++)
      for (int j = 0; j < Registration.HISTOGRAM_BINS; j++)
        aggregates[i][j] /= totalCount;

    final float[] xSums = new float[HISTOGRAM_BINS];
    final float[] ySums = new float[HISTOGRAM_BINS];
    for (int i = 0; i < Registration.HISTOGRAM_BINS; i++)
    {
      for (int j = 0; j < Registration.HISTOGRAM_BINS; j++)
      {
        xSums[i] += aggregates[i][j];
        ySums[j] += aggregates[i][j];
      }
    }
    double xEntropy = 0.0;
    double yEntropy = 0.0;
    double jointEntropy = 0.0;
    for (int i = 0; i < Registration.HISTOGRAM_BINS; i++)
    {
      if (xSums[i] > 0.0f)
        xEntropy -= xSums[i] * StrictMath.log(xSums[i]);
      if (ySums[i] > 0.0f)
        yEntropy -= ySums[i] * StrictMath.log(ySums[i]);

      for (int j = 0; j < Registration.HISTOGRAM_BINS; j++)
        if (aggregates[i][j] > 0.0f)
          jointEntropy -= aggregates[i][j] * StrictMath.log(aggregates[i][j]);
    }
    // Mutual information is H(X) + H(Y) - H(X,Y), computed with natural logarithms.
    final double xyMi = xEntropy + yEntropy - jointEntropy;
    return (float)xyMi;
  } // entropyOfHistogram()

  /**
   * Utility class to calculate an edge-detection-based cost function.
   */
  private static class EdgeCostFunction
  {
    /**
     * the ROIs defining the edges we are matching.
     */
    private final List rois;

    /**
     * triangles defining the surfaces in the image.
     */
    private final IndexedTriangleArray surfaceTriangles;

    /**
     * the number of image slices.
     */
    private final int dimensions;

    /**
     * the image slice thickness.
     */
    private final float pixelSizeZ;

    /**
     * the transform parameters.
     */
    private final TransformSpec parameters;

    /**
     * The gradient image in the x-direction.
     */
    private final VolumeInterpolator xGradient;

    /**
     * The gradient image in the y-direction.
     */
    private final VolumeInterpolator yGradient;

    /**
     * The gradient image in the z-direction.
     */
    private final VolumeInterpolator zGradient;

    /**
     * the number of parameters required for the transformations.
     */
    private final int parameterCount;

    /**
     * The verbose flag.
     */
    private final boolean verbose;

    /**
     * Constructor.
     *
     * @param image            the image of interest.
     * @param rois             the ROIs defining the edges in the image.
     * @param surfaceTriangles triangles describing surfaces in the image (if available).
     * @param nCols            number of columns in the image.
     * @param nRows            number of rows in the image.
     * @param dimensions       number of slices in the image.
     * @param pixelXSize       pixel size in x direction, in mm.
     * @param pixelYSize       pixel size in y direction, in mm.
     * @param pixelSizeZ       pixel size in z direction, in mm.
     * @param parameters       the transform parameters.
     * @param verbose          The verbose flag.
     *                         If true, print progress information while filtering.
     */
    EdgeCostFunction(final MultiSliceImage image,
                     final List rois,
                     final IndexedTriangleArray surfaceTriangles,
                     final int nCols,
                     final int nRows,
                     final int dimensions,
                     final float pixelXSize,
                     final float pixelYSize,
                     final float pixelSizeZ,
                     final TransformSpec parameters,
                     final boolean verbose)
            throws InvalidImageException
    {
      KernelFilter xGradientFilter;
      KernelFilter yGradientFilter;
      KernelFilter zGradientFilter;

      final PixelDataType pixelDataType = image.getPixelDataType();
      final int[] sizes;
      // When there is one slice, 2D Sobel kernels are used and no z-gradient is built, so
      // surfaceCost must not be used on such images.
      if (dimensions == 1)
        sizes = new int[]{nCols, nRows};
      else
        sizes = new int[]{nCols, nRows, dimensions};
      // Each direction needs its own copy of the pixels, because filtering is done in place.
      float[] xgPixels = pixelDataType.getPixelsAsFloat(image.getPix(true));
      float[] ygPixels = pixelDataType.getPixelsAsFloat(image.getPix(true));
      float[] zgPixels = null;
      if (dimensions > 1)
        zgPixels = pixelDataType.getPixelsAsFloat(image.getPix(true));

      if (dimensions == 1) // 2D image
      {
        // create a 2D gradient image using the Sobel operators in x and y
        xGradientFilter = new KernelFilter2D(new float[][]{{-1.0f / pixelXSize, 0.0f, 1.0f / pixelXSize},
                                                           {-2.0f / pixelXSize, 0.0f, 2.0f / pixelXSize},
                                                           {-1.0f / pixelXSize, 0.0f, 1.0f / pixelXSize}},
                                             false,
                                             KernelFilterBoundaryCondition.REFLECT);
        yGradientFilter = new KernelFilter2D(new float[][]{{-1.0f / pixelYSize, -2.0f / pixelYSize, -1.0f / pixelYSize},
                                                           {0.0f, 0.0f, 0.0f},
                                                           {1.0f / pixelYSize, 2.0f / pixelYSize, 1.0f / pixelYSize}},
                                             false,
                                             KernelFilterBoundaryCondition.REFLECT);
        zGradientFilter = null; // not needed
      }
      else // create a 3D gradient image using the extended Sobel operators in x, y and z
      {
        xGradientFilter = new KernelFilter3D(new float[][][]{{{-1.0f / pixelXSize, 0.0f, 1.0f / pixelXSize},
                                                              {-2.0f / pixelXSize, 0.0f, 2.0f / pixelXSize},
                                                              {-1.0f / pixelXSize, 0.0f, 1.0f / pixelXSize}},

                                                             {{-2.0f / pixelXSize, 0.0f, 2.0f / pixelXSize},
                                                              {-4.0f / pixelXSize, 0.0f, 4.0f / pixelXSize},
                                                              {-2.0f / pixelXSize, 0.0f, 2.0f / pixelXSize}},

                                                             {{-1f / pixelXSize, 0.0f, 1.0f / pixelXSize},
                                                              {-2.0f / pixelXSize, 0.0f, 2.0f / pixelXSize},
                                                              {-1.0f / pixelXSize, 0.0f, 1.0f / pixelXSize}}},
                                             false,
                                             KernelFilterBoundaryCondition.REFLECT);
        yGradientFilter = new KernelFilter3D(new float[][][]{{{-1.0f / pixelYSize, -2.0f / pixelYSize, -1.0f / pixelYSize},
                                                              {0.0f, 0.0f, 0.0f},
                                                              {1.0f / pixelYSize, 2.0f / pixelYSize, 1.0f / pixelYSize}},

                                                             {{-2.0f / pixelYSize, -4.0f / pixelYSize, -2.0f / pixelYSize},
                                                              {0.0f, 0.0f, 0.0f},
                                                              {2.0f / pixelYSize, 4.0f / pixelYSize, 2.0f / pixelYSize}},

                                                             {{-1.0f / pixelYSize, -2.0f / pixelYSize, -1.0f / pixelYSize},
                                                              {0.0f, 0.0f, 0.0f},
                                                              {1.0f / pixelYSize, 2.0f / pixelYSize, 1.0f / pixelYSize}}},
                                             false,
                                             KernelFilterBoundaryCondition.REFLECT);
        zGradientFilter = new KernelFilter3D(new float[][][]{{{-1.0f / pixelSizeZ, -2.0f / pixelSizeZ, -1.0f / pixelSizeZ},
                                                              {-2.0f / pixelSizeZ, -4.0f / pixelSizeZ, -2.0f / pixelSizeZ},
                                                              {-1.0f / pixelSizeZ, -2.0f / pixelSizeZ, -1.0f / pixelSizeZ}},

                                                             {{0.0f, 0.0f, 0.0f},
                                                              {0.0f, 0.0f, 0.0f},
                                                              {0.0f, 0.0f, 0.0f}},

                                                             {{1.0f / pixelSizeZ, 2.0f / pixelSizeZ, 1.0f / pixelSizeZ},
                                                              {2.0f / pixelSizeZ, 4.0f / pixelSizeZ, 2.0f / pixelSizeZ},
                                                              {1.0f / pixelSizeZ, 2.0f / pixelSizeZ, 1.0f / pixelSizeZ}}},
                                             false,
                                             KernelFilterBoundaryCondition.REFLECT);

      } // 3D gradient

      // Do the filtering
      if (verbose) System.out.print("Register: Sobel filtering .");
      xGradientFilter.filterInPlace(xgPixels, PixelDataType.FLOAT, sizes);
      if (verbose) System.out.print(".");
      yGradientFilter.filterInPlace(ygPixels, PixelDataType.FLOAT, sizes);
      if (dimensions > 1)
      {
        if (verbose) System.out.print(".");
        zGradientFilter.filterInPlace(zgPixels, PixelDataType.FLOAT, sizes);
      }
      if (verbose) System.out.println(" done");

      try
      {
        this.xGradient = VolumeInterpolator
                .getInstance(xgPixels,
                             PixelDataType.FLOAT,
                             nCols,
                             nRows,
                             dimensions,
                             pixelXSize,
                             pixelYSize,
                             pixelSizeZ,
                             0.0f,
                             InterpolationType.LINEAR);
        this.yGradient = VolumeInterpolator
                .getInstance(ygPixels,
                             PixelDataType.FLOAT,
                             nCols,
                             nRows,
                             dimensions,
                             pixelXSize,
                             pixelYSize,
                             pixelSizeZ,
                             0.0f,
                             InterpolationType.LINEAR);
        if (dimensions > 1)
          this.zGradient = VolumeInterpolator
                  .getInstance(zgPixels,
                               PixelDataType.FLOAT,
                               nCols,
                               nRows,
                               dimensions,
                               pixelXSize,
                               pixelYSize,
                               pixelSizeZ,
                               0.0f,
                               InterpolationType.LINEAR);
        else
          this.zGradient = null;
      }
      catch (final InstantiationException ex)
      {
        throw new InternalError(ex.getMessage());
      }
      this.rois = rois;
      this.surfaceTriangles = surfaceTriangles;
      this.dimensions = dimensions;
      this.pixelSizeZ = pixelSizeZ;
      this.parameters = parameters;
      this.verbose = verbose;
      this.parameterCount = parameters.getVariableCount();
    } // class constructor

    /**
     * Calculates the edge cost, using the surface triangles if there are any, or the ROI edges otherwise.
     *
     * @param mat the Affine transform to perform.
     * @return the cost.
     * @throws InvalidArgumentException  if the ROIs are not of the correct type
     * @throws CancelledException        if the user cancelled the operation.
     */
    public float calculateCost(final AffineTransform3D mat)
            throws InvalidArgumentException, CancelledException
    {
      if (this.surfaceTriangles == null)
        return edgeMatchCost(mat);
      else
        return surfaceCost(mat);
    } // calculateCost()    

    /**
     * Returns the length-weighted sum of the squared in-plane gradient along the normals of the ROI edges.
     *
     * @param mat the Affine transform to perform.
     * @return the cost.
     * @throws InvalidArgumentException  if the ROIs are not of the correct type
     * @throws CancelledException        if the user cancelled the operation.
     */
    float edgeMatchCost(final AffineTransform3D mat)
            throws InvalidArgumentException, CancelledException
    {
      float edgeCost = 0.0f;

      try
      {
        Point2f p1 = new Point2f();
        Point2f p2 = new Point2f();
        Point2f p3 = new Point2f();
        float[] pos = new float[3];
        float[] vals = new float[1];
        Vector2f gradVgt = new Vector2f();
        Vector2f lineNormal = new Vector2f();
        Vector2f lineVector = new Vector2f();
        for (ROI roi : (List<ROI>)this.rois)
        {
          if (!(roi instanceof IrregularROI))
            throw new InvalidArgumentException("edge-matching registration cannot handle " +
                                               roi.getClass().getSimpleName() + " rois");

          IrregularROI roiCurve = (IrregularROI)roi;
          // This value is computed but never used later in this method.
          float pixelThickness = (float)ROI.pixPosToMm(roiCurve.getSlice() + 0.5f,
                                                       this.dimensions,
                                                       this.pixelSizeZ);
          // ROI is now a sequence of linked points in a 2D ROI plane
          Point2D[] allPts = roiCurve.getVertices();
          final int nPts = allPts.length;
          int realNPts = nPts;
          // An open curve has one fewer segment than it has points; a closed ROI joins its last
          // point back to the first.
          if (roi instanceof CurvedLineROI) // if not a closed path,
            // the last point must be treated differently.
            realNPts--; // not closed path

          // transform the roi for this plane
          Point3f[] pts = new Point3f[nPts];
          for (int pi = 0; pi < nPts; pi++)
            pts[pi] = new Point3f((float)allPts[pi].getX(),
                                  (float)allPts[pi].getY(),
                                  0.0f);
          // The vertices are placed at z = 0 before transforming, so every ROI is treated as lying
          // in plane z = 0, whatever its slice.
          mat.transform(pts, 0, pts, 0, nPts);

          // for each line segment on the roi, sum over the intensity gradient at its midpoint
          for (int pi = 0; pi < realNPts; pi++)
          {
            p1.set(pts[pi].x, pts[pi].y);
            if (pi < nPts - 1)
              p2.set(pts[pi + 1].x, pts[pi + 1].y);
            else // the ROI is closed so the first point is next to the last
              p2.set(pts[0].x, pts[0].y);
            // store the midpoint
            p3.set(p1);
            p3.add(p2);
            p3.scale(HALF);

            // calculate the line normal
            if (p1.y == p2.y) lineNormal.set(0.0f, 1.0f);
            else
            {
              lineNormal.set(-p1.x, p1.x * (p2.x - p1.x) / (p2.y - p1.y));
              if (lineNormal.length() > 0.0f)
                lineNormal.normalize();
            }

            float dx;
            float dy;
            lineVector.set(p2);
            lineVector.sub(p1);
            final float lineLength = lineVector.length();

            // calculate the in-plane gradient at the midpoint
            pos[0] = p3.x;
            pos[1] = p3.y;
            pos[2] = 0.0f;
            dx = this.xGradient.interpolate(pos, vals)[0];
            dy = this.yGradient.interpolate(pos, vals)[0];
            gradVgt.set(dx, dy);

            // dot product of the normal to the ROI line segment with the intensity gradient
            double cost = (lineNormal.dot(gradVgt));
            // The segment length weights the cost, so a fragmented outline counts the same as a
            // single segment covering the same length.
            edgeCost += lineLength * cost * cost;
          } // loop over all line segments
        } // loop over ROIs
      }
      catch (final MultiSliceImageException ex)
      {
        throw new InvalidArgumentException(ex.getMessage(), ex);
      }
      return edgeCost;
    } // edgeMatchCost()    

    /**
     * Returns the area-weighted sum of the absolute image gradient perpendicular to each triangle.
     *
     * @param mat the Affine transform to apply to the coordinates.
     * @return the cost.
     * @throws InvalidArgumentException  if the gradient can't be interpolated.
     * @throws CancelledException        if the user cancelled the operation.
     */
    float surfaceCost(final AffineTransform3D mat)
            throws InvalidArgumentException, CancelledException
    {
      float surfaceCost = 0.0f;

      try
      {
        Point3f p1 = new Point3f();
        Point3f p2 = new Point3f();
        Point3f p3 = new Point3f();
        Point3f p4 = new Point3f();
        float[] pos = new float[3];
        float[] vals = new float[1];
        Vector3f edge1 = new Vector3f();
        Vector3f edge2 = new Vector3f();
        Vector3f gradVgt = new Vector3f();
        Vector3f surfaceNormal = new Vector3f();

        // The triangles are indexed in groups of three, so every three indices make one triangle.
        final int nTriangles = this.surfaceTriangles.getIndexCount() / 3;

        // for each triangle on the surface, sum over the intensity gradient perpendicular to it
        for (int t = 0; t < nTriangles; t++)
        {
          // get the vertex coordinates as a triangle
          this.surfaceTriangles.getCoordinate(this.surfaceTriangles.getCoordinateIndex(t * 3), p1);
          this.surfaceTriangles.getCoordinate(this.surfaceTriangles.getCoordinateIndex(t * 3 + 1), p2);
          this.surfaceTriangles.getCoordinate(this.surfaceTriangles.getCoordinateIndex(t * 3 + 2), p3);

          // transform the vertices
          mat.transform(p1);
          mat.transform(p2);
          mat.transform(p3);

          // calculate the triangle normal
          edge1.set(p2);
          edge1.sub(p1);
          edge2.set(p3);
          edge2.sub(p1);
          surfaceNormal.cross(edge1, edge2); // this is the normal to the triangle
          // The cross product's length is twice the triangle's area, and it is read before
          // normalising; a degenerate triangle has area 0 and adds nothing.
          final float area = surfaceNormal.length() / 2;  // this is the triangle area
          if (surfaceNormal.length() > 0.0f)
            surfaceNormal.normalize(); // this is the unit normal to the triangle

          // find the centroid of the triangle
          p4.set(p1);
          p4.add(p2);
          p4.add(p3);
          p4.scale(1.0f / 3.0f);

          // calculate the gradient
          pos[0] = p4.x;
          pos[1] = p4.y;
          pos[2] = p4.z;
          gradVgt.set(this.xGradient.interpolate(pos, vals)[0],
                      this.yGradient.interpolate(pos, vals)[0],
                      this.zGradient.interpolate(pos, vals)[0]);

          // dot product of the triangle normal with the intensity gradient
          double cost = surfaceNormal.dot(gradVgt);
          // The absolute value lets dark-to-bright and bright-to-dark edges both count, whichever
          // way the triangle winds.
          surfaceCost += area * Math.abs(cost); // absolute value, as gradients are both positive and negative
        } // loop over all triangles
      }
      catch (MultiSliceImageException ex)
      {
        throw new InvalidArgumentException(ex.getMessage(), ex);
      }
      return surfaceCost;
    } // surfaceCost()

    public int getParameterCount()
    {
      return this.parameterCount;
    }
  } // class EdgeCostFunction

  /**
   * Calculates the least-squares intensity scale between the base image and the transformed image to register.
   *
   * @param baseImage   the base image
   * @param inputImage  the image to register to that image.
   * @param threshold    the threshold intensity in the base image.
   *                     All points below this will not be included when calculating the scale.
   * @param transform    the transform parameters
   * @return the intensity scale.
   * @throws InvalidImageException      if one of the images is corrupt.
   * @throws NoninvertibleTransformException if the supplied affine transformation can't be inverted.
   * @throws CancelledException         if the user cancelled the operation.
   * @throws InstantiationException     if the image interpolator can't be created.
   */
  private static float intensityScale(final MultiSliceImage baseImage,
                                      final MultiSliceImage inputImage,
                                      final Double threshold,
                                      final TransformSpec transform)
          throws InvalidImageException,
                 NoninvertibleTransformException,
                 InstantiationException,
                 CancelledException
  {
    AffineTransform3D inverse = new AffineTransform3D();
    inverse.invert(transform.toAffineTransform());
    float baseXPixSize = 1.0f;
    float baseYPixSize = 1.0f;
    float baseZPixSize = 1.0f;
    try
    {
      baseXPixSize = baseImage.getPixelXSize();
    }
    catch (ParameterNotSetException ex)
    {
      // don't care
    }    
    try
    {
      baseYPixSize = baseImage.getPixelYSize();
    }
    catch (ParameterNotSetException ex)
    {
      // don't care
    }    
    try
    {
      baseZPixSize = baseImage.getPixelZSize();
    }
    catch (ParameterNotSetException ex)
    {
      // don't care
    }

    // transform the base image coordinates to the input image coordinates
    // then interpolate the input values at those coordinates
    final float[] basePts =
            inverse.transform(baseImage.getNCols(),
                              baseImage.getNRows(),
                              baseImage.getNSlices(),
                              baseXPixSize,
                              baseYPixSize,
                              baseZPixSize,
                              null);
    float inputXPixSize = 1.0f;
    float inputYPixSize = 1.0f;
    float inputZPixSize = 1.0f;
    try
    {
      inputXPixSize = inputImage.getPixelXSize();
    }
    catch (ParameterNotSetException ex)
    {
      // don't care
    }    
    try
    {
      inputYPixSize = inputImage.getPixelYSize();
    }
    catch (ParameterNotSetException ex)
    {
      // don't care
    }    
    try
    {
      inputZPixSize = inputImage.getPixelZSize();
    }
    catch (ParameterNotSetException ex)
    {
      // don't care
    }

    float[] baseTransformed = null;
    baseTransformed =
            VolumeInterpolator.getInstance(inputImage.getPix(true),
                                           inputImage.getPixelDataType(),
                                           inputImage.getNCols(),
                                           inputImage.getNRows(),
                                           inputImage.getNSlices(),
                                           inputXPixSize,
                                           inputYPixSize,
                                           inputZPixSize,
                                           MIN_VALUE_EPSILON,
                                           DEFAULT_INTERPOLATION)
                             .interpolate(basePts, null);

    // Base pixels that map outside the input get MIN_VALUE_EPSILON and are excluded by
    // leastSquaresScale.
    final float scale = leastSquaresScale(baseImage.getPixelDataType().getPixelsAsFloat(baseImage.getPix(true)),
                                                        baseTransformed, threshold);
    return scale;
  } // intensityScale()


  /**
   * Calculates the least-squares scale factor that best maps the input values onto the base values.
   *
   * @param baseValues the base values.
   * @param inputValues the values to compare to the base image.
   * @param threshold value in base image below which pixels are ignored (ignored if NULL)
   * @return the scale factor.
   */
  static float leastSquaresScale(final float[] baseValues,
                                 final float[] inputValues,
                                 final Double threshold)
  {
    final int length = baseValues.length;
    double sumBI = 0.0, sumII = 0.0;
    if (threshold != null)
    {
      final double thresh = threshold;
      for (int i = 0; i < length; i++)
      {
        if (baseValues[i] > thresh && inputValues[i] != MIN_VALUE_EPSILON)
        {
          sumBI += baseValues[i] * inputValues[i];
          sumII += inputValues[i] * inputValues[i];
        }
      }
    }
    else
    {
      for (int i = 0; i < length; i++)
      {
        if (inputValues[i] != MIN_VALUE_EPSILON)
        {
          sumBI += baseValues[i] * inputValues[i];
          sumII += inputValues[i] * inputValues[i];
        }
      }
    }
    // The scale is sum(b*i)/sum(i*i), which minimises sum((b - s*i)^2). If every input value is
    // zero or excluded, this is 0/0.
    return (float)(sumBI / sumII);
  } // leastSquaresScale()


  /**
   * Gets the affine transform derived from the last registration.
   *
   * @return the transform.
   */
  public AffineTransform3D getTransform()
  {
    return this.transform;
  }

  /**
   * Gets the result derived from the last registration.
   *
   * @return the result image.
   */
  public MultiSliceImage getResultImage()
  {
    return this.resultImage;
  }

  /**
   * Utility class for making the Registration class faster,
   * by using threads to perform the interpolations.
   */
  static class InterpolationThread
          extends Thread
  {
    /**
     * volume interpolator.
     */
    private VolumeInterpolator interpolator;

    /**
     * input coordinates.
     */
    private float[] input;

    /**
     * output values.
     */
    private float[] output;

    /**
     * Constructor.
     *
     * @param interpolator the interpolation routine to use.
     * @param input        the input coordinates.
     * @param output       the output values.
     */
    InterpolationThread(VolumeInterpolator interpolator, final float[] input, final float[] output)
    {
      this.interpolator = interpolator;
      this.input = input;
      this.output = output;
    } // constructor

    /**
     * Run this thread.
     *
     * @see Thread#run()
     */
    @Override
    public void run()
    {
      try
      {
        // The output array is filled in place, so setting the fields to null afterwards only drops
        // this thread's references; the caller's arrays keep the results.
        this.interpolator.interpolate(this.input, this.output);
      }
      catch (MultiSliceImageException ex)
      {
        this.output = null;
      }
      catch (CancelledException ex)
      {
        this.output = null;
      }
      // be tidy
      this.interpolator = null;
      this.input = null;
      this.output = null;
    } // run()
  } // InterpolationThread


  /**
   * Converts the supplied ROI list to a set of surface triangles, and masks the image outside the ROIs.
   *
   * @param image        the image.
   * @param roiList      the ROI list.
   * @param messageShower a message shower for showing error messages.
   * @param verbose      if true, print detailed progress information.
   * @return a set of surface triangles, or NULL if there are none.
   * @throws IOException           if the image couldn't be read.
   * @throws InvalidImageException if the image is corrupt or couldn't be masked.
   */
  static IndexedTriangleArray triangulateAndMask(final MultiSliceImage image,
                                                 final List roiList,
                                                 MessageShower messageShower,
                                                 final boolean verbose)
          throws IOException,
                 InvalidImageException
  {
    IndexedTriangleArray surfaceTriangles = null;
    if (roiList != null)
    {
      if (image.getNSlices() > 1)
      {
        // generate the triangles
        if (verbose)
          System.out.print("Register: Triangulating ... ");
        try
        {
          final IsoSurfaceGenerator surfGen = new IsoSurfaceGenerator(image, (IsoSurfaceSelectionDialog)null);
          // Only the first geometry returned is used, as the surface of all the ROIs.
          surfaceTriangles = (IndexedTriangleArray)surfGen.getGeometry(roiList, (CancellableThread.Flag)null).get(0);
        }
        catch (ROIException ex)
        {
          throw new InternalError(ex.getMessage());
        }
        catch (InstantiationException ex)
        {
          throw new InternalError(ex.getMessage());
        }
        catch (CancelledException ex)
        {
          // A null flag means cancellation is not expected. If it does happen, the triangles stay
          // null and matching falls back to the ROI edges.
          assert false : ex.getMessage();
        }
        if (verbose)
        {
          if (surfaceTriangles == null)
            System.out.println(" no surface triangles - using ROI matching");
          else
            System.out.println(Integer.toString(surfaceTriangles.getIndexCount() / 3) + " surface triangles");
        }
      } // only if more than one slice

      // mask the image using the ROIs
      final int nCols = image.getNCols();
      final int nRows = image.getNRows();
      float xPixelSize = 1.0f;
      try
      {
        xPixelSize = image.getPixelXSize();
      }
      catch (ParameterNotSetException ex)
      {
        // don't care
      }
      float yPixelSize = 1.0f;
      try
      {
        yPixelSize = image.getPixelYSize();
      }
      catch (ParameterNotSetException ex)
      {
        // don't care
      }      
      final int pixelsPerSlice = nCols * nRows;

      final PixelDataType pixelDataType = image.getPixelDataType();
      final Object pix = image.getPix(true);
      if (verbose) System.out.print("Register: masking slice");
      try
      {
        // Slices that have no ROI are zeroed completely, and slices that do are zeroed outside the
        // union of their ROIs. This leaves non-zero pixels only inside the ROIs, which
        // RegistrationEvaluator then keeps.
        for (int slice = 0; slice < image.getTotalNSlices(); slice++)
        {
          if (verbose)
            System.out.print(" " + (slice + 1));
          // get the ROIs with the right slice number
          final List roiListSlice = new LinkedList();
          for (ROI roi : (List<ROI>)roiList)
            if (roi.getSlice() == slice)
              roiListSlice.add(roi);
          // The pixels are stored slice by slice, so slice s starts at s * nCols * nRows.
          final int offset = pixelsPerSlice * slice;
          if (roiListSlice.size() == 0)
            for (int i = 0; i < pixelsPerSlice; i++)
              pixelDataType.setValue(pix, i + offset, 0.0);
          else
            try
            {
              ROI.getStats(roiListSlice,
                           pix,
                           pixelDataType,
                           nCols,
                           nRows,
                           offset,
                           xPixelSize,
                           yPixelSize,
                           CombineMode.UNION,
                           MaskAction.MASK_OUTSIDE,
                           0.0,
                           (ComplexMode)null);
            }
            catch (ROIException rex)
            {
              throw new InvalidImageException(rex.getMessage());
            }
        } // all frames/slices
      }
      finally
      {
        // put the masked pixels back into the image
        image.putPix(pix, true);
        if (verbose)
          System.out.println(".");
      }
    }
    else
      surfaceTriangles = null;

    return surfaceTriangles;
  } // triangulateAndMask()


  /**
   * number of bins in the histogram for calculation of mutual information.
   */
  private static final int HISTOGRAM_BINS = 64;


} // class Registration
