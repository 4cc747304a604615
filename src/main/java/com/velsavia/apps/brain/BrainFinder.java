package com.velsavia.apps.brain;

import com.velsavia.apps.uniformity.PolynomialType;
import com.velsavia.apps.uniformity.UniformityWorker;
import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.geom3d.TessellatedSphere;
import com.velsavia.geom3d.VRMLWriter;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.ContourROI;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Beep;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.Twiddler;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.vecmath.Color3b;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Finds the brain or whole of the head in a 3D dataset.
 * <p>
 * All units are in mm.
 */
public final
class BrainFinder extends MonitorWorker
{
    /**
     * The deformation loop stops after this many steps even if the surface is still moving. The
     * progress monitor range and the scale schedule are both expressed against this value.
     */
    private static final int MAX_ITERATIONS = 1000; // max number of iterations for moving vertices around

    /**
     * The initial maximum scale for generalised force (s_0).
     */
    static final float INITIAL_SCALE_HIGH = 20.0f;

    /**
     * The initial minimum scale for generalised force (s_0).
     */
    static final float INITIAL_SCALE_LOW = 10.0f;

    /** The number of samples taken per ray when creating the colours for the VRML. */
    private static final int SAMPLES_PER_RAY = 10;

    /**
     * The initial model sphere is this fraction of the equivalent-volume radius. For example, r =
     * 62 mm gives a starting radius of about 40.3 mm, well inside the head.
     */
    private static final float SPHERE_FIT_FRACTION = 0.65f; // how much the initial model sphere is reduced from the maximum

    private static final float SCALE_START = 20.0f; // scale at start of simulation in mm

    private static final float SCALE_END = 10.0f; // scale at end of simulation, in mm

    private static final int SMOOTHING_PASSES = 20; // passes of smoothing for VRML files

    /**
     * Only half of the tangential vector is applied per step, so vertices drift towards the
     * centroid of their neighbours gradually.
     */
    private static final float HALF_STEP = 0.5f; // weight for tangential vector

    private static final float UNIT_WEIGHT = 1.0f; // normalisation weight for Tanh module

    /**
     * The image force is this fraction of the sample value times the mean vertex spacing. For
     * example, a sample of 1.0 with a 4 mm spacing moves a vertex 0.2 mm along its normal.
     */
    private static final float DISPLACEMENT_SCALE = 0.05f; // scale displacement

    private final MultiSliceImage image; // the image, if we were constructed from a MultiSliceImage

    private       Object             pixels; // array of image data we are working on

    private final AppContext             roiHolder;       // the ROI holder
    private final ImageOrganiserFrame    organiserFrame;  // the frame we are called from, or null if we were called from the command-line
    private final PixelDataType          pixelType;
    private final boolean                writeVrml;          //  whether we should write VRML to file or not
    private final boolean                verbose;            // whether we should tell the user everything
    private final boolean                maskImage;          // whether we should write the ROIs to the image
    private       Writer     roiWriter = null; // for writing ROIs to disk

    private final boolean correctUniformity;
    private final boolean uniformityOption;
    private final int     uniformityIterations;
    private final int   tessellationLevel;
    private final float edgeFraction;
    private final boolean enhancedEditing;
    private final boolean shiftedBrain;
    private final int                  rows;
    private final int                  cols;
    private final int                  slices;
    private final float                pixelWidth;
    private final float                pixelHeight;
    private final float                sliceThickness;

    /**
     * Query the persistent state of the enhancedEditing check box.
     *
     * @return true if enhancedEditing is to be checked, false otherwise.
     */
    static boolean isEnhanced()
    {
        // get the user preferences node for this frame
        final Preferences root = Preferences.userRoot();
        // The same node path and key are used by setEnhanced(), so the two methods must stay in
        // step. The value is false until something is stored.
        final Preferences node = root.node("/com/velsavia/apps/brain");
        return node.getBoolean("enhanced", false);
    } // end of isEnhanced()

    /**
     * Update the persistent state of the enhancedEditing check box.
     *
     * @param enhanced true if enhancedEditing is to be checked, false otherwise.
     */
    static void setEnhanced(boolean enhanced)
    {
        // get the user preferences node for this frame
        final Preferences root = Preferences.userRoot();
        final Preferences node = root.node("/com/velsavia/apps/brain");
        node.putBoolean("enhanced", enhanced);

    } // end of setEnhanced()


    /**
     * Constructor that takes a MultiSliceImage object, and saves the ROIs to the specified file.
     * <p>
     * This constructor is used for command-line programs.
     * Command-line programs do not have an associated ImageOrganiserFrame.
     *
     * @param image             the image to process.
     * @param file              the file to write the ROIs to - if null, ROIs will not be written to the file.
     * @param correctUniformity if true, correct for uniformity.
     * @param uniformityOption  the option passed to the uniformity correction.
     * @param uniformityIterations number of seg/correct iterations to perform during uniformity correction
     * @param tessellationLevel the level of tessellation.
     * @param edgeFraction      the fraction of the edge grey to take as the fuzzy boundary.
     * @param enhancedEditing   if true correct for over-bright regions.
     * @param shiftedBrain      if true shift the brain centre back and shrink the initial radius.
     * @param writeVrml         if true write a VRML file.
     * @param verbose           if true send messages to the standard output.
     * @throws InvalidArgumentException if the image does not have 3 or more dimensions.
     * @throws BrainFinderException         if the file already exists.
     */
    BrainFinder(MultiSliceImage image, File file, boolean correctUniformity, boolean uniformityOption,
                int uniformityIterations, int tessellationLevel, float edgeFraction, boolean enhancedEditing,
                boolean shiftedBrain, boolean writeVrml, boolean verbose)
        throws InvalidArgumentException, BrainFinderException
    {
        // Command-line callers never mask the image, so maskImage is passed as false.
        this((ImageOrganiserFrame) null, image, file, correctUniformity, uniformityOption, uniformityIterations,
             tessellationLevel, edgeFraction, enhancedEditing, shiftedBrain, writeVrml, false, verbose);
    } // end of constructor that takes a MultiSliceImage object


    /**
     * Constructor that takes a MultiSliceImage object, and saves the ROIs to the specified file.
     *
     * @param organiserFrame    the frame this object is called from - used to set up ROIs if not null.
     * @param image             the image to process.
     * @param file              the file to write the ROIs to - if null, ROIs will not be written to the file.
     * @param correctUniformity if true, correct for uniformity.
     * @param uniformityOption  the option passed to the uniformity correction.
     * @param uniformityIterations number of seg/correct iterations to perform during uniformity correction
     * @param tessellationLevel the level of tessellation.
     * @param edgeFraction      the fraction of the edge grey to take as the fuzzy boundary.
     * @param enhancedEditing   if true correct for over-bright regions.
     * @param shiftedBrain      if true shift the brain centre back and shrink the initial radius.
     * @param writeVrml         if true write a VRML file.
     * @param maskImage         if true mask the image with the resulting ROIs.
     * @throws InvalidArgumentException if the image does not have 3 or more dimensions.
     * @throws BrainFinderException         if the file already exists.
     */
    public BrainFinder(ImageOrganiserFrame organiserFrame,
                       MultiSliceImage image, File file, boolean correctUniformity, boolean uniformityOption,
                       int uniformityIterations, int tessellationLevel, float edgeFraction, boolean enhancedEditing,
                       boolean shiftedBrain, boolean writeVrml, boolean maskImage)
        throws InvalidArgumentException, BrainFinderException
    {
        this(organiserFrame, image, file, correctUniformity, uniformityOption, uniformityIterations,
             tessellationLevel, edgeFraction, enhancedEditing, shiftedBrain, writeVrml, maskImage, false);
    } // end of constructor which takes a MultiSliceImage object


    /**
     * Constructor that takes a LoadedImage object, and saves the ROIs to the specified AppContext.
     * This constructor should only be used from BrainFinderFrame.
     *
     * @param organiserFrame    the frame this object is called from - used to set up ROIs if not null.
     * @param loadedImage       the image to process.
     * @param roiHolder         the object to hold the ROIs.
     * @param correctUniformity If true, correct for uniformity
     * @param uniformityOption  the option passed to the uniformity correction.
     * @param uniformityIterations number of seg/correct iterations to perform during uniformity correction
     * @param tessellationLevel the level of tessellation.
     * @param edgeFraction      the fraction of the edge grey to take as the fuzzy boundary.
     * @param enhancedEditing   if true correct for over-bright regions.
     * @param shiftedBrain      if true shift the brain centre back and shrink the initial radius.
     * @param writeVrml         if true write a VRML file.
     * @throws InvalidArgumentException if the image does not have 3 or more dimensions.
     */
    BrainFinder(ImageOrganiserFrame organiserFrame,
                LoadedImage loadedImage, AppContext roiHolder, boolean correctUniformity, boolean uniformityOption,
                int uniformityIterations, int tessellationLevel, float edgeFraction, boolean enhancedEditing,
                boolean shiftedBrain, boolean writeVrml)
        throws InvalidArgumentException
    {
        super(organiserFrame);
        this.organiserFrame = organiserFrame;
        this.roiHolder = roiHolder;
        this.correctUniformity = correctUniformity;
        this.uniformityOption = uniformityOption;
        this.maskImage = false;
        this.verbose = false;
        this.uniformityIterations = uniformityIterations;
        if (correctUniformity && uniformityIterations < 1)
        {
            throw new InvalidArgumentException("number of iterations for uniformity correction(" +
                                                   uniformityIterations + ") is invalid");
        }
        this.tessellationLevel = tessellationLevel;
        this.edgeFraction = edgeFraction;
        this.enhancedEditing = enhancedEditing;
        this.shiftedBrain = shiftedBrain;
        this.writeVrml = writeVrml;

        // Any ROIs already shown in the frame must be unloaded before new ones are added. Refusing
        // to unload aborts construction.
        if (this.roiHolder instanceof CanAddROIToFrame) // if this object can have ROIs added to it
            if (!((CanAddROIToFrame) this.roiHolder).unloadROIs(this.organiserFrame))
                throw new InvalidArgumentException("cannot proceed without unloading current ROIs");

        try
        {
            // A single slice cannot be processed. Two or more slices are accepted here.
            this.slices = loadedImage.getTotalNSlices();
            if (this.slices < 2)
            {
                throw new InvalidArgumentException("brain finder only works with 3-dimensional images");
            }

            this.cols = loadedImage.getNCols();
            this.rows = loadedImage.getNRows();

            try
            {
                this.pixelWidth = loadedImage.getPixelXSize();
            }
            catch (ParameterNotSetException e)
            {
                throw new InvalidArgumentException("pixel width is is unset");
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
                this.sliceThickness = loadedImage.getPixelZSize();
            }
            catch (ParameterNotSetException e)
            {
                throw new InvalidArgumentException("slice thickness is unset");
            }
            // This constructor dereferences organiserFrame without a null check, so it requires a
            // non-null frame.
            this.organiserFrame.showStatus("processing a " + this.cols + "x" +
                                               this.rows + "x" + this.slices + " image.");

            // Only single-element-per-pixel types are accepted, because values are read with one
            // index per voxel throughout.
            this.pixelType = loadedImage.getPixelDataType(); // get the pixel type for brain finder.
            if (this.pixelType.getArrayElementsPerPixel() != 1)
                throw new InvalidArgumentException("BrainFinder doesn't work with " + this.pixelType.toString() +
                                                       " images");

            // get the pixels (make sure to copy them because we are going to change them)
            this.pixels = this.pixelType.copyPixels(loadedImage.getPix(true));

            // With no MultiSliceImage, maskImage is false and the VRML file name comes from
            // roiHolder.
            this.image = null;
        } // end of try block
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }
    } // end of BrainFinder constructor


    /**
     * Constructor that takes a MultiSliceImage object, and saves the ROIs to the specified file.
     *
     * @param organiserFrame    the frame this object is called from - used to set up ROIs if not null.
     * @param image             the image to process.
     * @param file              the file to write the ROIs to - if null, ROIs will not be written to the file.
     * @param correctUniformity If true, correct for uniformity
     * @param uniformityOption  the option passed to the uniformity correction.
     * @param uniformityIterations number of seg/correct iterations to perform during uniformity correction
     * @param tessellationLevel the level of tessellation.
     * @param edgeFraction      the fraction of the edge grey to take as the fuzzy boundary.
     * @param enhancedEditing   if true correct for over-bright regions.
     * @param shiftedBrain      if true shift the brain centre back and shrink the initial radius.
     * @param writeVrml         if true write a VRML file.
     * @param maskImage         if true the image will be masked before returning.
     * @param verbose           if true send messages to the standard output.
     * @throws InvalidArgumentException if the image does not have 3 or more dimensions.
     * @throws BrainFinderException         if the file already exists.
     */
    private BrainFinder(ImageOrganiserFrame organiserFrame,
                        MultiSliceImage image, File file, boolean correctUniformity, boolean uniformityOption,
                        int uniformityIterations, int tessellationLevel, float edgeFraction, boolean enhancedEditing,
                        boolean shiftedBrain, boolean writeVrml, boolean maskImage, boolean verbose)
        throws InvalidArgumentException, BrainFinderException
    {
        super(organiserFrame);
        this.correctUniformity = correctUniformity;
        this.uniformityOption = uniformityOption;
        this.uniformityIterations = uniformityIterations;
        if (correctUniformity && uniformityIterations < 1)
        {
            throw new InvalidArgumentException("number of iterations for uniformity correction(" +
                                                   uniformityIterations + ") is invalid");
        }
        this.tessellationLevel = tessellationLevel;
        this.edgeFraction = edgeFraction;
        this.enhancedEditing = enhancedEditing;
        this.shiftedBrain = shiftedBrain;
        this.maskImage = maskImage;
        this.writeVrml = writeVrml;
        this.verbose = verbose;

        this.organiserFrame = organiserFrame;
        this.roiHolder = null;

        // try to setup the ROI writer if we can
        try
        {
            if (file != null)
            {
                try
                {
                    // On the command line an existing ROI file is never overwritten. The run is
                    // refused with BrainFinderException so that callers can reuse the file. With a
                    // frame, the user chooses whether to overwrite.
                    if (file.exists())
                    {
                        if (this.organiserFrame == null)
                        {
                            System.out.println("BrainFinder: ROI file " + file.toString() + " already exists.");
                            System.out.println("BrainFinder: skipping brain finding; using ROIs from file.");
                            throw new BrainFinderException("ROI file " + file.toString() + " already exists");
                        }
                        else
                        {
                            // ask the user if they definitely want to save the ROIs in file.toString()
                            final Object[] options = {"Overwrite ROIs", "Cancel"};
                            final JOptionPane pane = new JOptionPane(new String[]
                                                                             {
                                                                                 "ROI file already exists and may contain",
                                                                                 "the brain outline or other ROIs."
                                                                             },
                                                                     JOptionPane.ERROR_MESSAGE,
                                                                     JOptionPane.OK_CANCEL_OPTION,
                                                                     null, options, options[1]);
                            final JDialog dialog = pane.createDialog(this.organiserFrame, "ROI File Exists!");
                            dialog.pack();
                            dialog.setVisible(true);

                            // get the user value
                            if (pane.getValue() == null ||
                                ((String) pane.getValue()).compareTo("Cancel") == 0)
                            {
                                throw new BrainFinderException("ROI file " + file.toString() +
                                                               " already exists");
                            }
                            else
                                // Overwrite ROIs
                                file.delete();
                        }
                    }
                    // This is called only for its exception: an invalid path fails here, before
                    // any output stream is opened.
                    file.getCanonicalPath(); // throws an exception if the path is invalid
                    try
                    {
                        this.roiWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // If UTF-8 is rejected, the writer falls back to the platform default
                        // encoding.
                        this.roiWriter = new OutputStreamWriter(new FileOutputStream(file));
                    }
                }
                catch (FileNotFoundException e)
                {
                    throw new InvalidArgumentException("couldn't create ROI file: " + e.getMessage());
                }
                catch (IOException e)
                {
                    throw new InvalidArgumentException("couldn't create ROI file: " + e.getMessage());
                }
            }

            // The image is checked for dimensionality only after the ROI file may already have
            // been created or overwritten.
            if (image.getNDim() < 3)
            {
                throw new InvalidArgumentException("brain finder only works with 3-dimensional images");
            }

            this.pixelType = image.getPixelDataType(); // get the pixel type for brain finder.
            if (this.pixelType.getArrayElementsPerPixel() != 1)
                throw new InvalidArgumentException("BrainFinder doesn't work with " + this.pixelType.toString() +
                                                       " images");

            this.cols = image.getNCols();
            this.rows = image.getNRows();
            this.slices = image.getNSlices();
            this.pixelWidth = image.getPixelXSize();
            this.pixelHeight = image.getPixelYSize();
            this.sliceThickness = image.getPixelZSize();

            if (this.verbose)
                System.out.println("BrainFinder: processing a " + this.cols + "x" +
                                       this.rows + "x" + this.slices + " image.");
            if (this.organiserFrame != null)
                this.organiserFrame.showStatus("processing a " + this.cols + "x" +
                                                   this.rows + "x" + this.slices + " image.");

            // get the pixels (make sure to copy them because we are going to change them)
            this.pixels = image.getPix(true);

            this.image = image;
        } // end of try block
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }
        catch (ParameterNotSetException e)
        {
            throw new InvalidArgumentException(e.getMessage());
        }
    } // end of BrainFinder constructor


    /**
     * The doInBackground method that does all the work of the interface outside of the Swing Event Dispatch.
     *
     * @return the exit code of the program.
     */
    @Override
    public ExitCode doInBackground()
    {
        // make this thread lower priority
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);

        // first correct uniformity, if required
        try
        {
            if (this.correctUniformity)
            {
                // create an UNCImage to send to the uniformity corrector
                final int[] dim = {this.slices, this.rows, this.cols};
                UNCImage uncImage;
                try
                {
                    uncImage = new UNCImage(UNCPixFormat.getFormat(this.pixelType), 3, dim);
                    uncImage.setPixelXSize(this.pixelWidth);
                    uncImage.setPixelYSize(this.pixelHeight);
                    uncImage.setPixelZSize(this.sliceThickness);
                    // The uniformity corrector works on this temporary UNCImage. Its corrected
                    // pixels replace this.pixels once it finishes.
                    uncImage.putPix(this.pixels, false);
                }
                catch (UNCException e)
                {
                    errorMessage = e.getMessage();
                    return ExitCode.IMAGE_WRITE_ERROR;
                }
                catch (InvalidImageException e)
                {
                    errorMessage = e.getMessage();
                    return ExitCode.IMAGE_WRITE_ERROR;
                }
                final UniformityWorker uniformityWorker = new UniformityWorker(uncImage,
                                                                               this.organiserFrame,
                                                                               null, null,
                                                                               PolynomialType.CUBIC,
                                                                               this.uniformityOption,
                                                                               this.uniformityIterations,
                                                                               this.verbose);
                uniformityWorker.execute();

                try
                {
                    // wait for the uniformity correction to finish
                    final ExitCode uniExitCode = uniformityWorker.get();

                    switch (uniExitCode)
                    {
                        case NORMAL:
                            break;
                        case CANCELLED_BY_USER:
                            // A user cancel in the corrector cancels this worker too, without
                            // interrupting it.
                            cancel(false);
                            return uniExitCode;
                        default:
                            this.errorMessage = "uniformity correction failed";
                            return ExitCode.NON_SPECIFIC_ERROR;
                    }
                }
                catch (InterruptedException e)
                {
                    this.errorMessage = "interrupted!";
                    return ExitCode.CANCELLED_BY_USER;
                }
                catch (CancellationException e)
                {
                    cancel(false);
                    return ExitCode.CANCELLED_BY_USER;
                }
                catch (ExecutionException e)
                {
                    this.errorMessage = "registration failed: " + e.getMessage();
                    return ExitCode.INTERNAL_ERROR;
                }

                // copy the data back into the pixels array and close the UNCImage.
                try
                {
                    // From here on, every threshold and sample uses the uniformity-corrected
                    // intensities.
                    this.pixels = uncImage.getPix(false);
                    uncImage.close();
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = e.getMessage();
                    return ExitCode.INTERNAL_ERROR;
                }
            } // end of if (correctUniformity)

            // get median and min and max intensities in whole scan
            Histogram histogram = null;
            try
            {
                histogram = new Histogram(this.pixels, pixelType);
            }
            catch (MultiSliceImageException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.INTERNAL_ERROR;
            }

            // Thresholds come from the whole-image intensity distribution. The level t sits 10% of
            // the way from t2 to t98. For example, t2 = 100 and t98 = 1100 give t = 200.
            final float t2 = (float) histogram.getCumulativeIntensity(0.02f, false); // minimum brain intensity (approx 2nd percentile)
            final float t98 = (float) histogram.getCumulativeIntensity(0.98f, false); // maximum brain intensity
            final float t = t2 + 0.1f * (t98 - t2);     // greylevel threshold

            if (this.verbose)
                System.out.println("BrainFinder: t2=" + t2 + "; t98=" + t98 + "; t=" + t);
            if (this.organiserFrame != null)
                this.organiserFrame.showStatus("t2=" + t2 + "; t98=" + t98 + "; t=" + t);

            // calculate brain centre and size, and calculate the mean of the central region.
            float r = 0.0f;          // approximate size of brain

            double sum        = 0.0;   // sum
            double xCentre    = 0.0;   // sum of x
            double yCentre    = 0.0;   // sum of y
            double zCentre    = 0.0;   // sum of z
            int    nConsidered = 0;    // count
            double value;              // pixel value

            float xCentreMm; // the brain centre in mm coordinates
            float yCentreMm;
            float zCentreMm;

            float x, y, z;
            float t_m; // approx. median brain intensity

            try
            {
                int rowOff = 0;
                int sliceOff = 0;
                for (int s = 0; s < this.slices; s++)
                {
                    // Pixels are stored slice-major: index = s*rows*cols + row*cols + col. rowOff
                    // tracks the start of each row.
                    rowOff = sliceOff;
                    for (int row = 0; row < this.rows; row++)
                    {
                        for (int col = 0; col < this.cols; col++)
                        {
                            value = this.pixelType.getValue(this.pixels, rowOff + col);
                            // only include the value if it is bigger than the threshold to ignore background noise.
                            if (value >= t)
                            {
                                // we want to set all high values the value of the maximum threshold
                                // so they don't dominate the calculation of the brain centre.
                                if (value > t98)
                                    value = t98;
                                // The sums form an intensity-weighted centroid over voxels at or
                                // above t, with values clipped at t98.
                                sum += value;
                                xCentre += (double) col * value;
                                yCentre += (double) row * value;
                                zCentre += (double) s * value;
                                nConsidered++;
                            }
                        } // for col
                        rowOff += this.cols;
                    } // for row
                    sliceOff += this.rows * this.cols;
                } // for slices

                // The centroid is now in voxel indices. nConsidered counts the same voxels and is
                // used for the volume estimate.
                xCentre /= sum; // 'centre of mass' of corrected pixels    
                yCentre /= sum;
                zCentre /= sum;

                // translate to coordinates relative to the image centre.
                xCentre -= (float) this.cols / 2.0f;
                yCentre -= (float) this.rows / 2.0f;
                zCentre -= (float) this.slices / 2.0f;

                // translate to mm coordinates (centred on image centre)
                xCentreMm = (float) xCentre * this.pixelWidth;
                yCentreMm = (float) yCentre * this.pixelHeight;
                zCentreMm = (float) zCentre * this.sliceThickness;

                // This treats the above-threshold volume as a sphere: V = n*dx*dy*dz = 4/3*pi*r^3.
                // For example, 1,000,000 voxels of 1 mm^3 give r of about 62 mm.
                r = (float) Math.pow((3.0f * (float) nConsidered * this.pixelWidth * this.pixelHeight *
                    this.sliceThickness) /
                                         (4.0 * Math.PI), 1.0 / 3.0); // head/brain size: equate volume to volume of equivalent sphere

                // The radius is reduced by 20% and the centre moved 20 mm along negative y.
                if (this.shiftedBrain)
                {
                    r *= 0.8;
                    yCentreMm -= 20.0; // shift brain centre back 20mm
                }
                if (this.verbose)
                {
                    System.out.println("BrainFinder: brain centre is at [" + xCentreMm + ", " + yCentreMm + ", " +
                                           zCentreMm + "]");
                    System.out.println("BrainFinder: approx. head/brain radius is " + r + " mm");
                }
                if (this.organiserFrame != null)
                    this.organiserFrame.showStatus("approx. head/brain radius is " + r + " mm");

                // calculate the median of pixels close to the brain centre.
                final int nBins = histogram.count.length;
                // The whole-image histogram is emptied and reused, keeping its bin minimum and
                // width, so that the median below covers only the central sphere.
                for (int bin = 0; bin < nBins; bin++)
                    histogram.count[bin] = 0.0;

                final double minBin = histogram.getHistoMin(); // min value
                final double binWidth = histogram.getBinWidth(); // histogram bin width
                value = 0.0;
                final double r2 = r * r;
                int bin = 0;
                rowOff = 0;
                sliceOff = 0;
                // x, y and z are each voxel's offset from the estimated brain centre in mm. The
                // sphere test therefore selects voxels within r of that centre.
                z = -zCentreMm - (float) this.slices * this.sliceThickness / 2.0f;
                for (int s = 0; s < this.slices; s++)
                {
                    y = -yCentreMm - (float) this.rows * this.pixelHeight / 2.0f;
                    rowOff = sliceOff;
                    for (int row = 0; row < this.rows; row++)
                    {
                        x = -xCentreMm - (float) this.cols * this.pixelWidth / 2.0f;
                        for (int col = 0; col < this.cols; col++)
                        {
                            if (x * x + y * y + z * z < r2)
                            {
                                value = this.pixelType.getValue(this.pixels, rowOff + col);
                                // Only values strictly between t2 and t98 are binned. This keeps
                                // the bin index inside the range of the original histogram.
                                if (value > t2 && value < t98)
                                {
                                    bin = (int) ((value - minBin) / binWidth);
                                    histogram.count[bin]++;
                                } // if (value > ...
                            } // if (x*x + ...
                            x += this.pixelWidth;
                        } // for col
                        rowOff += this.cols;
                        y += this.pixelHeight;
                    } // for row
                    sliceOff += this.rows * this.cols;
                    z += this.sliceThickness;
                } // for slices

                // t_m is the median of the central region. It acts as the reference tissue
                // intensity during deformation and as the fill value in enhanced editing.
                t_m = (float) histogram.getMedian();

                if (this.verbose)
                    System.out.println("BrainFinder: approx. median brain intensity tm = " + t_m);
                if (this.organiserFrame != null)
                    this.organiserFrame.showStatus("approx. median brain intensity = " + t_m);
            } // end of try block
            catch (MultiSliceImageException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.INVALID_ARGUMENT;
            }

            final TessellatedSphere sphere =
                TessellatedSphere.getInstance(SPHERE_FIT_FRACTION * r,
                                              new Point3f(xCentreMm, yCentreMm, zCentreMm),
                                              this.tessellationLevel); // make initial sphere
            int iteration = 0;
            // The mean vertex spacing scales the image force. It is refreshed every 50 iterations
            // as the mesh changes size.
            float l_threshold = sphere.getLMean(); // mean vertex spacing of the model

            // b0 is the mean of the two inverse scales and s_0 = 6 / (1/s_low - 1/s_high). For
            // s_low = 10 and s_high = 30: b0 = 0.0667 and s_0 = 90.
            float s_low = INITIAL_SCALE_LOW, s_high = 30.0f;
            float b0 = (1 / s_low + 1 / s_high) / 2.0f;
            float s_0 = 6.0f / (1 / (s_low) - 1 / (s_high));

            Histogram brightHistogram;
            List       currentROIs;

            final Twiddler twiddler;
            if (this.verbose)
            {
                System.out.print("BrainFinder: iterating ");
                twiddler = new Twiddler();
            }
            else
                twiddler = null;

            if (this.organiserFrame != null)
            {
                this.monitor = new ProgressMonitor(this.organiserFrame,
                                                   "BrainFinder: iterating ...",
                                                   "", 0, MAX_ITERATIONS - 1);
            } // end of if (this.organiserFrame != null)

            try
            {
                // The loop ends on cancellation, after MAX_ITERATIONS steps, or when deformSphere
                // returns false. Because of the post-increment, iteration is already 1 inside the
                // first pass.
                while (!this.isCancelled() &&
                    iteration++ < MAX_ITERATIONS &&
                    deformSphere(sphere, t, t_m, t2, this.pixels, this.cols,
                                 this.rows, this.slices, this.pixelWidth, this.pixelHeight, this.sliceThickness,
                                 l_threshold, b0, s_0))
                {
                    // adjust parameters
                    s_low = (SCALE_START - SCALE_END * iteration / MAX_ITERATIONS) / 2.0f;
                    s_high = (SCALE_START - SCALE_END * iteration / MAX_ITERATIONS) * 1.5f;
                    b0 = (1 / s_low + 1 / s_high) / 2.0f;
                    s_0 = 6.0f / (1 / s_low - 1 / s_high);

                    // every 50 iterations, recalculate the mean vertex spacing
                    if (iteration % 50 == 0)
                        l_threshold = sphere.getLMean();

                    if (this.verbose && iteration % 4 == 0)
                    {
                        twiddler.twiddle();
                    }
                    try
                    {
                        // The percentage uses integer arithmetic. For example, iteration 250 gives
                        // "Done 25%".
                        this.checkCancelled("Done " + (iteration * 100 / MAX_ITERATIONS) + "%", iteration);
                    }
                    catch (CancelledException e)
                    {
                        return ExitCode.CANCELLED_BY_USER;
                    }
                }
            }
            catch (MultiSliceImageException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.INVALID_ARGUMENT;
            }
            finally
            {
                // make sure we clear the monitorWorker for next time
                if (this.monitor != null)
                    this.monitor.close();
            } // end of try...finally clause

            if (this.verbose)
                twiddler.done();

            // The contour thickness is 1.5 times the smallest voxel dimension. For example, 1 x 1
            // x 1.5 mm voxels give 1.5 mm.
            final float epsilon = (float) (1.5 * Math.min(Math.min(this.pixelWidth, this.pixelHeight), this.sliceThickness));

            try
            {
                // With maskOutside true and a fill value of 0, this call also zeroes every pixel
                // outside the ROIs in this.pixels.
                List rois = this.createROIs(sphere, epsilon, true, 0.0);

                if (this.enhancedEditing)
                {
                    // Get a histogram and the max. allowable intensity for brain.
                    // note that brightHistogram must be re-initialised because the above histogram leaves bin counts
                    // that have not been reset to zero.
                    brightHistogram = new Histogram(pixels, pixelType);
                    // Pixels brighter than the mean plus 2.5 SD are treated as over-bright. These
                    // statistics come from the already-masked pixels.
                    final float maxAllowable = (float) (brightHistogram.getMean(true) + 2.5 * brightHistogram.getSD(true));
                    if (this.verbose)
                    {
                        System.out.println("BrainFinder: enhanced brain editing.");
                        System.out.println("BrainFinder: max. allowed intensity=" + maxAllowable);
                    }
                    if (this.organiserFrame != null)
                    {
                        this.organiserFrame.showStatus("max. allowed intensity=" + maxAllowable);
                    }
                    // set the pixels outside the ROIs to the median brain intensity
                    this.createROIs(sphere, epsilon, true, t_m);

                    final List singleSlice = new LinkedList();           // list of outline ROIs for this slice only
                    List maskedRois = new LinkedList();              // list of masked ROIs for this slice only
                    // The dilation distance is the mean in-plane pixel size. For example, 0.9 and
                    // 1.1 mm pixels give 1.0 mm.
                    final float dilation = 0.5f * (this.pixelWidth + this.pixelHeight);

                    if (this.verbose)
                        System.out.print("BrainFinder: editing over-bright regions ...");
                    try
                    {
                        if (this.organiserFrame != null)
                        {
                            this.organiserFrame.showStatus("editing over-bright regions");
                            this.monitor = new ProgressMonitor(this.organiserFrame,
                                                               "BrainFinder: editing over-bright regions",
                                                               "", 0, this.slices - 1);
                        } // end of if (this.organiserFrame != null)

                        for (int s = 0; s < this.slices; s++)
                        {
                            if (this.verbose)
                                System.out.print(".");
                            try
                            {
                                this.checkCancelled("Editing slice " + Integer.toString(s + 1), s);
                            }
                            catch (CancelledException e)
                            {
                                return ExitCode.CANCELLED_BY_USER;
                            }
                            singleSlice.clear();
                            for (Iterator i = rois.iterator(); i.hasNext(); )
                            {
                                final ROI current = (ROI) i.next();
                                if (current.getSlice() == s)
                                    singleSlice.add((IrregularROI) current);
                            }

                            // These are contours around pixels above maxAllowable in slice s.
                            maskedRois = ContourROI.getInstances(this.pixels,          // undilated masked rois
                                                                 this.pixelType,
                                                                 ComplexMode.MAGNITUDE,
                                                                 s,
                                                                 this.cols,
                                                                 this.rows,
                                                                 this.pixelWidth, this.pixelHeight,
                                                                 (byte) 0,
                                                                 maxAllowable);

                            for (Iterator j = singleSlice.iterator(); j.hasNext(); )
                            {
                                final IrregularROI current = (IrregularROI) j.next();
                                if (maskedRois != null)
                                {
                                    final List dilatedMaskedRois = new LinkedList();
                                    for (Iterator k = maskedRois.iterator(); k.hasNext(); )
                                    {
                                        dilatedMaskedRois.addAll(((ROI) k.next()).dilate(dilation));
                                    }
                                    // maskedRois keeps its undilated form, so every brain ROI in
                                    // the same slice sees the same dilated set.

                                    if (dilatedMaskedRois.size() > 0)
                                    {
                                        // The brain outline is replaced by the pieces left after
                                        // subtracting the dilated bright regions. Pieces already
                                        // in the list are not added again.
                                        rois.remove(current); // remove current ROI
                                        for (final Object maskedRoi : dilatedMaskedRois)
                                        {
                                            for (final Object o : current.subtract(dilatedMaskedRois))
                                            {
                                                final ROI lastROI = (ROI) o;
                                                // add each resulting ROI (except any duplicates) back into the rois list
                                                if (!rois.contains(lastROI))
                                                    rois.add(lastROI);
                                            }
                                        }
                                    } // end of if (maskedRois != null && maskedRois.size() > 0)
                                } // end of if (maskedRois != null)
                            } // end of for (Iterator j = singleSlice.iterator...
                        } // end of slices loop
                    }
                    finally
                    {
                        // make sure we clear the monitorWorker for next time
                        if (this.monitor != null)
                            this.monitor.close();
                    } // end of try...finally clause
                    if (this.verbose)
                    {
                        System.out.println(" done.");
                        System.out.print("BrainFinder: removing fluff ");
                    }
                    try
                    {
                        if (this.organiserFrame != null)
                        {
                            this.organiserFrame.showStatus("removing fluff ...");
                            this.monitor = new ProgressMonitor(this.organiserFrame,
                                                               "BrainFinder: removing fluff ...",
                                                               "", 0, rois.size() - 1);
                        } // end of if (this.organiserFrame != null)
                        // Erode and dilate all rois to remove mask artifacts.
                        int iROI = 0;
                        // This loop performs an opening (erode, then dilate by the same distance).
                        // Parts narrower than about twice the dilation disappear. An ROI that
                        // vanishes on erosion yields nothing.
                        final Iterator i = rois.iterator();
                        currentROIs = new LinkedList(); // start afresh
                        while (i.hasNext())
                        {
                            if (this.verbose && iROI / 10 * 10 == iROI)
                                System.out.print(".");
                            try
                            {
                                this.checkCancelled(iROI);
                            }
                            catch (CancelledException e)
                            {
                                return ExitCode.CANCELLED_BY_USER;
                            }
                            iROI++;

                            final ROI current = (ROI) i.next();
                            // erode/dilate this ROI
                            final List erodedROI = current.dilate(-dilation);
                            if (erodedROI != null)
                            {
                                for (final Object anErodedROI1 : erodedROI)
                                {
                                    for (final Object ob : ((ROI) anErodedROI1)
                                        .dilate(dilation))
                                    {
                                        final ROI anErodedROI = (ROI) ob;
                                        currentROIs.add(anErodedROI); // add to the list
                                    }
                                }
                            } // end of if (erodedROI != null)
                        } // end of while (i.hasNext())
                        // Only ROIs that survived the opening are kept.
                        rois = currentROIs; // make the ROIs our current list.
                    }
                    finally
                    {
                        // make sure we clear the monitorWorker for next time
                        if (this.monitor != null)
                            this.monitor.close();
                    } // end of try...finally clause

                    if (this.verbose)
                        System.out.println(" done.");
                } // end of if (this.enhancedEditing)

                if (this.roiWriter != null)
                {
                    try
                    {
                        // The writer is closed here after a successful write. Every later step
                        // uses only the in-memory list.
                        ROI.write(rois, this.roiWriter, "Created by BrainFinder",
                                  this.cols, this.rows, this.pixelWidth, this.pixelHeight,
                                  this.pixelType, (ComplexMode) null);
                        this.roiWriter.close();
                    }
                    catch (IOException e)
                    {
                        throw new ROIException("couldn't write ROIs: " + e.getMessage() + ".");
                    }
                }

                // The instanceof test already excludes null, so only a frame-capable holder
                // receives the ROIs.
                if (this.roiHolder != null && this.roiHolder instanceof CanAddROIToFrame)
                {
                    if (this.roiHolder != null)
                        this.roiHolder.setROIsModified(false);

                    try
                    {
                        ((CanAddROIToFrame) this.roiHolder).addROIs(rois);
                    }
                    catch (ROIException e)
                    {
                        this.errorMessage = "couldn't load ROIs: " + e.getMessage();
                        return ExitCode.ROI_ERROR;
                    }
                }

                if (this.maskImage && this.image != null)
                {
                    try
                    {
                        // The masked pixels (outside set to 0, or to t_m in enhanced mode) are
                        // written back into the image only when masking was requested.
                        this.image.putPix(this.pixels, true);
                    }
                    catch (InvalidImageException e)
                    {
                        this.errorMessage = "couldn't mask image: " + e.getMessage();
                        return ExitCode.NON_SPECIFIC_ERROR;
                    }
                }

                // now do the VRML stuff
                if (this.writeVrml)
                {
                    try
                    {
                        final String fileName;
                        if (this.image != null)
                            fileName = this.image.getSuggestedFileName();
                        else
                            fileName = this.roiHolder.getSuggestedFileName();
                        final String vrmlFileName = ImageName.addExtension(fileName, "wrl");

                        if (this.organiserFrame != null)
                            organiserFrame.showStatus("writing brain shape to " + vrmlFileName);
                        else
                            System.out.print("BrainFinder: writing brain shape to " + vrmlFileName + " ...");

                        final File file = new File(vrmlFileName);
                        file.getCanonicalPath(); // throws an exception if the path is invalid
                        // Any existing VRML file with the derived name is deleted without asking.
                        if (file.exists())
                            file.delete();

                        // write out tessellated sphere ...
                        final TessellatedSphere tessSphere = sphere.tessellate().tessellate();
                        for (int i = 0; i < SMOOTHING_PASSES; i++)
                            deformSphere(tessSphere, t, t_m, t2, this.pixels, this.cols, this.rows, this.slices,
                                         this.pixelWidth, this.pixelHeight, this.sliceThickness,
                                         l_threshold, b0, s_0);
                        colourVertices(tessSphere, pixels, pixelType, rows, slices, pixelWidth, pixelHeight, sliceThickness);

                        final VRMLWriter writer = new VRMLWriter(file);
                        writer.writeVRML(tessSphere);
                        writer.close();

                        if (this.organiserFrame != null)
                            organiserFrame.showStatus("brain shape written to " + vrmlFileName);
                        else
                            System.out.println(" done.");
                    }
                    catch (IOException e)
                    {
                        // A VRML failure records an error message but still falls through to the
                        // NORMAL exit code.
                        this.errorMessage = "could not write VRML file: " + e.getMessage();
                    }
                    catch (MultiSliceImageException e)
                    {
                        this.errorMessage = "could not write VRML file: " + e.getMessage();
                    }
                }
            }
            catch (MultiSliceImageException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.INTERNAL_ERROR;
            }
            catch (ROIException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.ROI_ERROR;
            }
            catch (CancelledException e)
            {
                return ExitCode.CANCELLED_BY_USER;
            }
        }
        catch (InvalidArgumentException e)
        {
            this.errorMessage = e.getMessage();
            return ExitCode.INTERNAL_ERROR;
        }
        catch (OutOfMemoryError e)
        {
            this.errorMessage = "not enough memory";
            return ExitCode.OUT_OF_MEMORY;
        }
        finally
        {
            // The pixel array is released on every exit path, so this worker cannot be run a
            // second time.
            this.pixels = null; // allow the garbage collector to reclaim pixels as soon as possible
        }
        return ExitCode.NORMAL;
    } // end of doInBackground()


    /**
     * The done() method that gets called when the doInBackground() method has finished.
     */
    @Override
    @SuppressWarnings("EmptyMethod")
    public void done()
    {
        // re-enable the invoker frame if necessary.
        if (this.organiserFrame != null)
        {
            // A non-null roiHolder means the LoadedImage constructor was used and ROIs were
            // unloaded, so the cursors are restored.
            if (this.roiHolder != null) // if this object can hold ROIs, then the image was unloaded and we should go back to default cursors
            {
                this.organiserFrame.readyCursors();
            } // end of if (this.roiHolder != null)
            this.organiserFrame.setEnabled(true);
            this.organiserFrame.showStatus("brain found");
        } // end of if (this.organiserFrame != null)

        // The superclass done() runs only after the frame is re-enabled and its status updated.
        super.done();

        if (this.errorMessage == null) // everything is fine
        {
            // The success dialog appears only for a BrainFinderFrame caller and only when the run
            // was not cancelled.
            if (!this.isCancelled() &&
                this.organiserFrame != null &&
                this.organiserFrame instanceof BrainFinderFrame)
            {
                Beep.boop();
                JOptionPane.showMessageDialog(this.organiserFrame,
                                              new String[]
                                                  {
                                                      "Brain has been found. Please review the brain",
                                                      "outline (if required) before calculating the BPF."
                                                  },
                                              "Brain found",
                                              JOptionPane.INFORMATION_MESSAGE);
            }
        } // end of if (this.errorMessage == null) // everything is fine
        else // there was an error
        {
            if (this.organiserFrame != null)
            {
                this.organiserFrame.showStatus(this.errorMessage);
                this.organiserFrame.showError(this.errorMessage);
            }
        } // end of if (this.errorMessage == null) ... else
    } // end of done()


    /**
     * Deforms a spherical model by one step.
     *
     * @param model          a model of a sphere to deform.
     * @param threshold      grey level below which (air) pixels are to be ignored.
     * @param medianTissue   approximate tissue value.
     * @param minimum        minimum non-air value.
     * @param pixels         the pixel data.
     * @param cols           number of columns.
     * @param rows           number of rows.
     * @param slices         number of slices.
     * @param pixelWidth     pixel width in mm.
     * @param pixelHeight    pixel height in mm.
     * @param sliceThickness the slice thickness in mm.
     * @param lThreshold     the mean vertex spacing of the model, used to scale the image force.
     * @param b0             the curvature (1/radius) at the midpoint of the expansion/contraction weighting.
     * @param s0             the steepness of the Tanh term.
     * @return always true.
     * @throws MultiSliceImageException if the model could not be deformed.
     */
    boolean deformSphere(final TessellatedSphere model, final float threshold, final float medianTissue, final float minimum,
                         final Object pixels, final int cols, final int rows, final int slices, final float pixelWidth,
                         final float pixelHeight, final float sliceThickness, final float lThreshold, final float b0,
                         final float s0) throws MultiSliceImageException
    {
        // All new positions are computed from the old mesh before any vertex moves, so the result
        // does not depend on vertex order.
        final int v0numVertices = model.getVertexCount();     // total number of vertices
        final Vector3f[] v0normals = model.recalculateNormals(); // get the surface normals at each point
        final int[][] adjacentVertexIndices = model.getAdjacentVerticesIndexedArray();
        final float[] curvatures = model.getRadiiOfCurvature(); // radius of curvature at each vertex
        final Point3f[] newPoints = new Point3f[v0numVertices];  // the new coordinates - initialised to null
        final Point3f v0i = new Point3f();   // temporary variable
        final Vector3f Ti = new Vector3f();  // temporary variable
        final Vector3f F_t = new Vector3f();     // tangential deformation force
        final Vector3f F_e = new Vector3f();     // expansion/contraction deformation force
        final Vector3f N_gat = new Vector3f();   // image force along the normal
        final Vector3f disp = new Vector3f();    // total deformation of the vertex

        // The sampling step along a normal is the smallest voxel dimension.
        float epsilon = pixelWidth;
        if (pixelHeight < epsilon)
            epsilon = pixelHeight;
        if (sliceThickness < epsilon)
            epsilon = sliceThickness; // smallest voxel dimension

        int v = 0; // loop counter
        while (v < v0numVertices)
        {
            model.getCoordinate(v, v0i); // get the coordinate of the current vertex  

            // the vector from vertex v0i towards its adjacent vertices, split into normal and tangential components
            final Vector3f vi = model.getNeighbourVector(v0i, adjacentVertexIndices[v]);
            final Vector3f Normal = v0normals[v];
            // The neighbour vector is split into a normal part, which drives expansion or
            // contraction, and a tangential part, which evens out vertex spacing.
            final Vector3f NormalComponent = TessellatedSphere.normalComponent(Normal, vi);
            Ti.set(TessellatedSphere.tangentialComponent(vi, NormalComponent));
            Ti.scale(HALF_STEP);                  // ...so scale by 1/2

            // calculate the expansion/contraction force as a function of curvature
            final float h = s0 * (1 / curvatures[v] - b0);
            final double expH = Math.exp(h);
            final double expNegH = Math.exp(-h);
            final float B = (1.0f + (float) ((expH - expNegH) / (expH + expNegH))) / 2.0f;
            F_e.set(NormalComponent);
            F_e.scale(B * UNIT_WEIGHT);             // ...scale so it's a force

            // the tangential force
            F_t.set(Ti);

            // sample the image inwards along the vertex normal
            final float unNS = sampleAlongNormal(v0i, v0normals[v], threshold, medianTissue, minimum, pixels, pixelType,
                                                 cols,
                                                 rows, slices, pixelWidth, pixelHeight, sliceThickness, epsilon, edgeFraction);
            // a positive sample moves the vertex outward along its normal, a negative one moves it inward
            N_gat.set(v0normals[v]);
            // A positive sample moves the vertex outward along the normal. The force scales with
            // the mean vertex spacing, so the step size tracks the mesh resolution.
            N_gat.scale(unNS * DISPLACEMENT_SCALE * lThreshold);

            // do the whole displacement
            newPoints[v] = new Point3f(v0i);

            disp.set(F_t);
            disp.add(F_e);
            disp.add(N_gat); // total displacement vector

            newPoints[v].add(disp);

            v++;
        } // end of while loop

        // move the vertices to the new position
        model.setCoordinates(0, newPoints);

        // The method always returns true, so it never ends the iteration loop by itself.
        return true;
    } // end of deformSphere()


    /**
     * Samples the image inwards along the normal of the sphere at a vertex, up to 20mm from the vertex.
     *
     * @param point          the point of the vertex.
     * @param normal         the normal to the surface at the vertex.
     * @param threshold      the threshold for discriminating between background of the image and the object of interest.
     * @param maxLikelihood  the max likelihood of the object of interest.
     * @param minimum        the min likelihood of the object of interest.
     * @param pixels         the pixel array.
     * @param cols           number of columns.
     * @param rows           number of rows.
     * @param slices         number of slices
     * @param pixelWidth     width of pixel in mm.
     * @param pixelHeight    height of pixel in mm.
     * @param sliceThickness slice thickness in mm.
     * @param epsilon        the distance to shift a ray.
     * @param edgeFraction   the fraction of the edge grey to take as the fuzzy boundary.
     * @return the sample, 0 if we are at the boundary, positive to move the vertex outward and negative to move it inward.
     * @throws MultiSliceImageException if the pixels data can not be accessed.
     */
    private static float sampleAlongNormal(final Point3f point, final Vector3f normal, final float threshold, final float maxLikelihood,
                                           final float minimum, final Object pixels, final PixelDataType pixelType, final int cols,
                                           final int rows, final int slices, final float pixelWidth, final float pixelHeight,
                                           final float sliceThickness, final float epsilon, final float edgeFraction)
        throws MultiSliceImageException
    {
        final Point3f pS = new Point3f(point);     // current point on normal
        final Vector3f nS = new Vector3f(normal);   // inward pointing normal vector at the vertex
        // nS steps inwards, opposite to the surface normal, one epsilon per sample.
        nS.scale(-1.0f * epsilon);
        // nmin starts at the tissue reference, so it only records values darker than that. nmax
        // starts at the threshold, so it only records values brighter than that.
        float nmin = maxLikelihood;   // the minimum intensity inside the sphere
        float nmax = threshold;        // the maximum intensity just inside the sphere
        float currentValue; // seg value at current point
        float epsilonTot = epsilon; // total distance travelled

        // Samples are taken from the vertex to 20 mm inside the surface. Points outside the image
        // read as 0 and pull nmin down.
        while (epsilonTot < 20.0f) // sample from the vertex to 20mm inside the surface
        {
            currentValue = sampleIntensity(pS, pixels, pixelType, cols, rows, slices, pixelWidth, pixelHeight, sliceThickness);

            if (currentValue < nmin) // if seg is smaller
                nmin = currentValue;
            // nmax considers only the first 10 mm inside the surface.
            if (epsilonTot < 10.0f) // only consider the just-inside region
            {
                if (currentValue > nmax) // if seg is bigger
                    nmax = currentValue;
            }

            pS.add(nS);
            epsilonTot += epsilon;
        } // end of while loop

        // compare the minimum along the ray with the fuzzy edge level between the minimum and the local maximum
        return 2.0f * (nmin - ((nmax - minimum) * edgeFraction + minimum)) / (nmax - minimum);
    } // end of sampleAlongNormal()


    /**
     * Creates ROIs from a tessellated sphere.
     *
     * @param sphere        the tessellated sphere.
     * @param epsilon       the contour thickness for getting sprite points.
     * @param maskOutside   the outside of the ROIs will be masked if true.
     * @param outsideValue  the value to set pixels outside the ROIs to.
     * @return the list of ROIs.
     * @throws ROIException if there is a problem creating the ROIs.
     * @throws CancelledException if the calculation has been cancelled.
     */
    List createROIs(final TessellatedSphere sphere,
                    final float             epsilon,
                    final boolean           maskOutside,
                    final double            outsideValue)
        throws ROIException, CancelledException
    {
        if (this.verbose)
            System.out.print(BrainFinder.class.getSimpleName() + ": creating ROIs ... ");

        if (this.organiserFrame != null)
        {
            this.monitor = new ProgressMonitor(this.organiserFrame,
                                               "BrainFinder: creating ROIs ...",
                                               "", 0, slices - 1);
        } // end of if (this.organiserFrame != null)

        // make the ROI list
        final List roiList = new ArrayList(slices);

        try
        {
            List sliceROIs; // a list of ROIs for a single slice
            // read back the model
            for (int s = 0; s < slices; s++)
            {
                // find the ROIs at the current slice
                sliceROIs = sphere.getROIs((-(float) (slices - 1) / 2.0f + s) * sliceThickness, epsilon);

                for (final Object sliceROI : sliceROIs)
                {
                    final ROI current = (ROI) sliceROI;
                    // A self-intersecting contour in any slice aborts the whole conversion.
                    if (((IrregularROI) current).selfIntersects())
                    {
                        throw new ROIException("self-intersecting ROIs detected in slice " +
                                                   Integer.toString(s + 1));
                    }
                    current.setSlice(s);
                    roiList.add(current);
                } // end of loop over single slice ROIs                    

                if (maskOutside)
                {
                    if (sliceROIs == null||sliceROIs.size() == 0) // no ROIs at this slice
                    {
                        // A slice with no ROIs is entirely scaled by zero, whatever outsideValue
                        // is.
                        pixelType.scale(pixels, 0.0, cols * rows * s, cols * rows);
                    }
                    else // got some ROIs at this level
                    {
                        // XOR combination makes nested contours act as holes. Pixels outside the
                        // combined region are set to outsideValue.
                        ROI.getStats(sliceROIs, pixels, pixelType, cols, rows, cols * rows * s, pixelWidth, pixelHeight,
                                     CombineMode.XOR, MaskAction.MASK_OUTSIDE, outsideValue, (ComplexMode) null);
                    } // end of if (sliceROIs == null ...
                } // end of if (maskOutside)

                this.checkCancelled("Slice " + s, s);
            } // end of slice loop
        }
        finally
        {
            // make sure we clear the monitorWorker for next time
            if (this.monitor != null)
                this.monitor.close();
        } // end of try...finally clause

        if (this.verbose)
            System.out.println(" done.");

        return roiList;
    } // end of createROIs()


    /**
     * Iterates over a set of vertices and pushes any that lie inside a sphere out onto its surface.
     *
     * @param centre   the sphere centre.
     * @param radius   the sphere radius.
     * @param points   the vertex coordinates array.
     * @param normals  the normals at the vertices.
     * @return the number of vertices that were moved.
     */
    @SuppressWarnings("UnusedDeclaration")
    private int pullVerticesInside(Point3f centre, float radius, Point3f[] points, Vector3f[] normals)
    {
        int numVertices = points.length;
        int numMoved = 0;
        Point3f temp = new Point3f();
        Vector3f disp = new Vector3f();

        // run through the vertices and calculate
        for (int v = 0; v < numVertices; v++)
        {
            temp.set(points[v]);
            // if the vertex is inside the sphere
            if (isWithin(centre, radius, temp))
            {
                // move it onto the surface of the sphere
                numMoved++;
                disp.set(temp);
                disp.sub(centre);
                // The offset from the centre is rescaled to exactly the radius, placing the point
                // on the surface. A vertex exactly at the centre has zero length.
                disp.scale(radius / disp.length());
                temp.set(centre);
                temp.add(disp);
                points[v].set(temp);
            }
        }

        return numMoved;
    } // end of pullVerticesInside()


    /**
     * Determines whether a point is within a sphere.
     *
     * @param centre the sphere centre.
     * @param radius the sphere radius.
     * @param point  the point to test.
     * @return true if the point is within the sphere.
     */
    private static boolean isWithin(Point3f centre, float radius, Point3f point)
    {
        return centre.distance(point) < radius;
    } // end of isWithin()


    /**
     * Produces a set of colours for the vertices of a tessellated sphere.
     *
     * @param sphere        the tessellated model of a sphere.
     * @param pixels        the array of pixel data to test.
     * @param type          the pixel data type.
     * @param rows          number of rows.
     * @param slices        number of slices.
     * @param pixelWidth    width of pixel in mm.
     * @param pixelHeight   height of pixel in mm.
     * @param sliceThickness slice thickness in mm.
     * @throws MultiSliceImageException if the image data could not be accessed.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void colourVertices(final TessellatedSphere sphere,
                               final Object            pixels,
                               final PixelDataType     type,
                               final int               rows,
                               final int               slices,
                               final float             pixelWidth,
                               final float             pixelHeight,
                               final float             sliceThickness)
        throws MultiSliceImageException
    {
        final int numVertices = sphere.getVertexCount();
        final Vector3f[] newNormals = sphere.recalculateNormals(); // get the new surface normals at each point
        final float[] vertexValues = new float[numVertices];
        float epsilon = pixelWidth;
        if (pixelHeight < epsilon)
            epsilon = pixelHeight;
        if (sliceThickness < epsilon)
            epsilon = sliceThickness; // smallest voxel dimension
        final Point3f v0i = new Point3f();
        final int      side = SAMPLES_PER_RAY;
        final Vector3f e = new Vector3f();

        // for each vertex calculate the colour we want
        for (int v = 0; v < numVertices; v++)
        {
            sphere.getCoordinate(v, v0i); // get the coordinate of the current vertex
            e.set(newNormals[v]);
            e.scale(-1.0f * epsilon);

            // sample grey values inwards along the normal and sum
            for (int ray = 0; ray < side; ray++, ray++)
            {
                vertexValues[v] += sampleIntensity(v0i, pixels, type, cols, rows, slices, pixelWidth, pixelHeight,
                                              sliceThickness);
                v0i.add(e);
            }
            // Each vertex value is an average of grey levels just inside the surface. The values
            // are then scaled linearly, so the darkest vertex is black and the brightest white.
            vertexValues[v] /= SAMPLES_PER_RAY;
        }

        // get the min and max grey values
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        for (float vertexValue : vertexValues)
        {
            if (vertexValue < min)
                min = vertexValue;
            if (vertexValue > max)
                max = vertexValue;
        }
        final float range = max - min;

        // normalise the values and set the vertex colours accordingly
        float scaled;
        final Color3b colour = new Color3b();
        for (int v = 0; v < numVertices; v++)
        {
            scaled = (vertexValues[v] - min) / range;
            colour.set(new Color(scaled, scaled, scaled));
            sphere.setVertexColor(colour, v);
        }

    } // end of colourVertices()


    /**
     * Samples the intensity value at a point in the image, using the voxel that contains the point.
     *
     * @param point          the point in 3D coordinate space (units in mm).
     * @param pixels         the array of pixel data to test.
     * @param type           the pixel data type.
     * @param cols           number of columns.
     * @param rows           number of rows.
     * @param slices         number of slices.
     * @param pixelWidth     width of pixel in mm.
     * @param pixelHeight    height of pixel in mm.
     * @param sliceThickness slice thickness in mm.
     *
     * @return the grey value in the image at the specified point, or 0.0 if the point is outside the image.
     * @throws MultiSliceImageException if the pixel data cannot be accessed.
     */
    private static float sampleIntensity(final Point3f point,
                                         final Object pixels,
                                         final PixelDataType type,
                                         final int cols, final int rows, final int slices,
                                         final float pixelWidth, final float pixelHeight, final float sliceThickness)
        throws MultiSliceImageException
    {
        // This converts mm to voxel indices with the image centre at (cols/2, rows/2, slices/2).
        // The cast truncates towards zero. For example, with a pixel width of 1 mm and 256
        // columns, both x = -0.5 and x = +0.5 map to column 128.
        final int xPos = (int) (point.x / pixelWidth) + cols / 2;
        final int yPos = (int) (point.y / pixelHeight) + rows / 2;
        final int zPos = (int) (point.z / sliceThickness) + slices / 2;
        // Points outside the volume return 0, which reads as background.
        if (xPos >= 0 && xPos < cols &&
            yPos >= 0 && yPos < rows &&
            zPos >= 0 && zPos < slices)
            return (float) type.getValue(pixels, zPos * rows * cols +
                yPos * cols + xPos);
        else
            return (float) 0.0;
    } // end of sampleIntensity()

} // end of class BrainFinder
