/*
 * Runs a perfusion analysis on a dynamic image series as a background task. The constructors check
 * the frame timing, that is the steady-state frames, the contrast arrival frame and the truncated
 * end frames. doInBackground then reads the images and can build a brain mask and register the
 * series. It then takes an arterial input function from an ROI file, an AIF text file or an
 * automatic pixel search, and writes it to a text file when a name is available. For the SVD
 * method the AIF becomes a lower-triangular convolution matrix, decomposed once and reused to
 * deconvolve every voxel into fit-error, CBF, CBV, MTT and TTP maps written slice by slice, or a
 * single tissue ROI when there is no output name. When this object is a GammaVariateWorker the SVD
 * is skipped and each curve is fitted instead. The SVD arrays, aifIntegral, nSlices and the pixel
 * sizes are set early in doInBackground and read later by the voxel loop, so the order of its
 * steps matters.
 */
package com.velsavia.apps.perfusion;

import com.velsavia.apps.perfusion.Perfusion.AcquisitionType;
import com.velsavia.apps.brain.BrainFinderException;
import com.velsavia.apps.brain.BrainFinder;
import com.velsavia.apps.register.TransformSpec;
import com.velsavia.platform.Startup;
import com.velsavia.platform.ExitCode;
import com.velsavia.expression.Expression;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.expression.ParseException;
import com.velsavia.expression.Variable;
import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.graph.GraphData;
import com.velsavia.graph.GraphFrame;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.KernelFilter;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.fit.FitException;
import com.velsavia.fit.Marquardt;
import com.velsavia.fit.MatrixSolver;
import com.velsavia.fit.MaxIterationsException;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.MultiContrastAnalysisFrame;
import com.velsavia.util.Twiddler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.media.j3d.IndexedTriangleArray;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * A SwingWorker that carries out a perfusion analysis.
 **/
public class PerfusionWorker
        extends MonitorWorker
{
    /**
     * Used as the prefix of console messages and as the title of the progress dialogs. It is
     * protected and not final, so subclasses may assign another title.
     */
    protected String analysisTitle = "Perfusion";

    // brain/blood partition coefficient
    private static final float bloodBrainPartition = 1.04f;

    /**
     * The value is in pixels and is scaled to physical units before use: doInBackground multiplies
     * it by pixelXSize and pixelYSize, so 0.9 mm pixels give a 2.7 mm kernel width in each
     * direction. The audit info records it as "3.0 pixels".
     */
    final static float spatialFilterFwhm = 3.0f; // in-plane FWHM of spatial filter, if used

    // indices of the output images
    protected static final int RSQ_IMAGE_INDEX = 0;
    /**
     * Positions of the maps in the output image array. They follow the order of getOutputSuffixes
     * and of the slice buffers filled in the DSC branch of doInBackground: fit error 0, CBF 1, CBV
     * 2, MTT 3, TTP 4.
     */
    private static final int CBF_IMAGE_INDEX = 1;
    private static final int CBV_IMAGE_INDEX = 2;
    private static final int MTT_IMAGE_INDEX = 3;
    private static final int TTP_IMAGE_INDEX = 4;

    /**
     * Either supplied by the first constructor or fetched from the analysis frame at the start of
     * doInBackground. doRegistration replaces it with one reopened image per analysed frame, and
     * the finally block of doInBackground closes whatever array is current at that point.
     */
    protected MultiSliceImage[] inputImages;

    /**
     * A null outputName selects the single-ROI analysis instead of writing map images. roiFileName
     * and m0RoiFileName define that tissue region; both package constructors pass null for them.
     */
    String outputName = null, roiFileName = null, m0RoiFileName = null;
    /**
     * Fallback destination for the AIF text file, used only when outputName is null.
     */
    String aifFileName = null;

    /**
     * With one input image, true means the frames of each location are stored together
     * (location-major) and false means all locations of each frame are stored together
     * (time-major). With several images, true means each image holds one location and false means
     * each holds one frame. doRegistration resets it to false.
     */
    protected boolean sliceInSeparateImages = false;
    /**
     * Number of spatial locations, derived in doInBackground from the image layout. A value of
     * zero or less aborts the run with INVALID_ARGUMENT.
     */
    protected int nSlices;

    /**
     * The first nSteadyStates frames are left out of every baseline and every curve. The
     * constructor requires 0 <= nSteadyStates <= nTimePoints - 1.
     */
    protected int nTimePoints, nSteadyStates;
    /**
     * Frame interval in seconds, strictly positive. It turns frame indices into times for TTP,
     * MTT, the AIF file and the AIF graph.
     */
    protected float timeBetweenImages;
    protected float contrastArrivalTime;
    /**
     * Time of the last analysed frame in seconds, or null to analyse every frame.
     */
    protected Float analysisEndTime;
    /**
     * Number of frames dropped from the end of the series. It is derived from analysisEndTime in
     * the constructor and is never negative.
     */
    protected int nTruncatedFrames;
    /**
     * Index of the first frame with contrast, floor(contrastArrivalTime / timeBetweenImages); for
     * example 12 s with 2 s frames gives 6. The constructor requires it to exceed nSteadyStates,
     * so at least one baseline frame exists.
     */
    int contrastArrivalImage;

    // number of frames by which the measured AIF leads the tissue input (negative if it lags)
    final int aifLeadFrames;

    /**
     * Choose the AIF source in getAif, in this order: an ROI file, then an AIF text file,
     * otherwise automatic selection.
     */
    protected String aifRoiFileName = null, aifInputFileName = null;
    /**
     * ROI file on the M0 image that matches aifRoiFileName. The constructor demands it for IR, SR
     * and FLASH data whenever an AIF ROI file is given.
     */
    protected String aifM0RoiFileName = null;

    /**
     * Used only by automatic AIF selection, where the constructor requires both to be at least 1.
     * nCandidatePixels bounds how many highest-range pixels are fitted, and nAutoAifPixels bounds
     * how many of the best-scoring ones are averaged.
     */
    protected int nCandidatePixels = -1, nAutoAifPixels = -1; // number of candidate pixels and AIF pixels for Auto AIF
    /**
     * The AIF plot is shown only when this is true and an analysis frame exists.
     */
    private final boolean showAifGraph;
    /**
     * Cleared in doInBackground, with a warning, when each slice location is in its own input
     * image.
     */
    private boolean writeAutoAifRoi;

    /**
     * Stored in seconds: the constructor divides its millisecond argument by 1000, and
     * setOutputMetadata multiplies by 1000 again for the audit info.
     */
    protected final float echoTime;
    /**
     * Converted from the degree argument. Both package constructors fix it at 90 degrees, about
     * 1.5708 rad.
     */
    protected final float flipAngleRadians;

    /**
     * Passed to the sequence type's signal-to-concentration conversion: the arterial value for the
     * AIF, the tissue value for voxels and tissue ROIs. For CT data the arterial value is recorded
     * in the audit info as the slope of signal against concentration.
     */
    protected float arterialRelaxivity, tissueRelaxivity;

    /**
     * Passed with the AIF signal to getConcentration. readAifFile divides file values by (1 -
     * haematocrit) and the AIF writer in doInBackground multiplies by the same factor.
     */
    protected float arterialHaematocrit; // number between 0 and 1
    protected float tissueHaematocrit; // number between 0 and 1

    /**
     * When set, three rules apply. A voxel is skipped if every analysed frame is below it. An
     * automatic AIF candidate needs a post-contrast maximum strictly above it. Registration also
     * receives it.
     */
    protected Double intensityThreshold;

    // SVD matrices
    protected float[][] designMatrix, svdU;
    /**
     * The design matrix and the U, W and V arrays are filled once per run by computeSvd, each
     * sized by the AIF length, and computePerfusionMaps reads them for every voxel. They must
     * therefore be set before the voxel loop. Singular values under the threshold are stored as
     * exactly 0 and are skipped in the pseudo-inverse.
     */
    protected float[] svdW;
    protected float[][] svdV;
    /**
     * Trapezoidal area under the AIF with unit frame spacing; it is the denominator of CBV. It is
     * set only on the SVD path.
     */
    private float aifIntegral;

    /**
     * Percentage of the largest singular value below which singular values are zeroed. The
     * constructor accepts only values strictly between 0 and 100.
     */
    protected float svdThresholdPercent;

    /**
     * Null when the worker runs without the GUI. Status, warning and error calls in this class
     * check for null and otherwise fall back to the console or to errorMessage.
     */
    protected PerfusionAnalysis analysis;

    /**
     * Turns on findBrain; the constructor rejects it for CT data.
     */
    private final boolean brainFinder;

    /**
     * When true, every analysed frame and the M0 slice are Gaussian-filtered in place before the
     * voxel loop reads them.
     */
    protected boolean spatialFilter = false;
    /**
     * Requires an output name, and cannot be combined with an AIF ROI file or a tissue ROI file.
     */
    protected boolean registration = false;
    /**
     * Prints the timing summary and a progress percentage to standard output.
     */
    protected boolean verbose = false;
    /**
     * Passed to the ResultWriter on the tissue-ROI path.
     */
    protected boolean writeResults = false;

    /**
     * Selects the signal-to-concentration conversion and the inputs that are required. IR, SR and
     * FLASH need M0 ROI files when ROI files are used; CT forbids automatic AIF selection and
     * brain finding.
     */
    protected AcquisitionType sequenceType;

    /**
     * Optional M0 image. It must match the analysed data in slice count, rows and columns, and it
     * is replaced by its registered copy when registration is on.
     */
    protected MultiSliceImage m0Image;

    /**
     * Used only by the gamma-variate fit; the DSC path ignores it.
     */
    protected AifModel model;

    /**
     * Read from the first input image, or left at 1.0 when unset. These sizes feed the ROI
     * statistics, the automatic-AIF ROI coordinates and the spatial filter width.
     */
    protected float pixelXSize, pixelYSize;

    /**
     * Constructor for use when the input images are already open.
     *
     * @param writeAutoAifRoi whether to write the Auto AIF ROI.
     * @param spatialFilter whether to spatially filter the signal
     */
    PerfusionWorker(final MultiSliceImage[] inputImages,
                    final String outputName,
                    final boolean sliceInSeparateImages,
                    final int nTimePoints,
                    final int nSteadyStates,
                    final float timeBetweenImages,
                    final float contrastArrivalTime,
                    final Float analysisEndTime,
                    final AcquisitionType sequenceType,
                    final float echoTime,
                    final float arterialRelaxivity,
                    final float tissueRelaxivity,
                    final float arterialHaematocrit,
                    final float tissueHaematocrit,
                    final Double intensityThreshold,
                    final int aifLeadFrames,
                    final String aifRoiFileName,
                    final String aifInputFileName,
                    final int nCandidatePixels,
                    final int nAutoAifPixels,
                    final boolean writeAutoAifRoi,
                    final float svdThresholdPercent,
                    final boolean brainFinder,
                    final boolean registration,
                    final boolean spatialFilter,
                    final boolean verbose,
                    final boolean writeResults)
            throws InvalidArgumentException
    {
        // Delegates with no analysis frame, no tissue ROI files, no M0 image and no model. Because
        // aifM0RoiFileName is passed as null, IR, SR and FLASH data cannot be used here together
        // with an AIF ROI file.
        this(inputImages,
                null, // no analysis frame
                outputName,
                null, // roiFileName
                null, // m0RoiFileName
                null, // aifFileName
                sliceInSeparateImages,
                nTimePoints,
                nSteadyStates,
                timeBetweenImages,
                contrastArrivalTime,
                analysisEndTime,
                sequenceType,
                echoTime,
                90.0f, // fixed flip angle of 90 degrees
                arterialRelaxivity,
                tissueRelaxivity,
                arterialHaematocrit,
                tissueHaematocrit,
                null, // no M0 image
                intensityThreshold,
                null, // no model
                aifLeadFrames,
                aifRoiFileName,
                null, // aifM0RoiFileName
                aifInputFileName,
                nCandidatePixels,
                nAutoAifPixels,
                false, // don't show the AIF graph
                writeAutoAifRoi,
                svdThresholdPercent,
                brainFinder,
                registration,
                spatialFilter,
                verbose,
                writeResults);
    }

    /**
     * Constructor for use with the perfusion GUI; the input images are obtained from the analysis frame.
     *
     * @param aifModel the model for curve fitting, or null if not required.
     * @param showAifGraph whether to show the AIF on screen.
     * @param spatialFilter whether to spatially filter the signal.
     */
    PerfusionWorker(final PerfusionAnalysis analysis,
                    final String outputName,
                    final boolean sliceInSeparateImages,
                    final int nTimePoints,
                    final int nSteadyStates,
                    final float timeBetweenImages,
                    final float contrastArrivalTime,
                    final Float analysisEndTime,
                    final AcquisitionType sequenceType,
                    final float echoTime,
                    final float arterialRelaxivity,
                    final float tissueRelaxivity,
                    final float arterialHaematocrit,
                    final float tissueHaematocrit,
                    final Double intensityThreshold,
                    final AifModel aifModel,
                    final int aifLeadFrames,
                    final String aifRoiFileName,
                    final String aifInputFileName,
                    final int nCandidatePixels,
                    final int nAutoAifPixels,
                    final boolean showAifGraph,
                    final boolean writeAutoAifRoi,
                    final float svdThresholdPercent,
                    final boolean brainFinder,
                    final boolean registration,
                    final boolean spatialFilter)
            throws InvalidArgumentException
    {
        // Same delegation for the GUI. The input images stay null until doInBackground asks the
        // analysis frame for them, and both verbose output and result writing are off.
        this(null, // no input images here - these will be got after analysis.getInputImages() is called
                analysis,
                outputName,
                null, // roiFileName
                null, // m0RoiFileName
                null, // aifFileName
                sliceInSeparateImages,
                nTimePoints,
                nSteadyStates,
                timeBetweenImages,
                contrastArrivalTime,
                analysisEndTime,
                sequenceType,
                echoTime,
                90.0f, // fixed flip angle of 90 degrees
                arterialRelaxivity,
                tissueRelaxivity,
                arterialHaematocrit,
                tissueHaematocrit,
                null, // no M0 image
                intensityThreshold,
                aifModel,
                aifLeadFrames,
                aifRoiFileName,
                null, // aifM0RoiFileName
                aifInputFileName,
                nCandidatePixels,
                nAutoAifPixels,
                showAifGraph,
                writeAutoAifRoi,
                svdThresholdPercent,
                brainFinder,
                registration,
                spatialFilter,
                false, // verbose
                false); // writeResults
    }


    /**
     * Overall class constructor.
     *
     * @param analysis         the PerfusionAnalysis object.
     * @param writeAutoAifRoi  if true and no ROI has been supplied for AIF, then the final set of AIF pixels is written to an ROI file.
     * @param sliceInSeparateImages whether each slice is in a separate image
     * @param contrastArrivalTime the time at which contrast arrives in the bolus (s).
     * @throws InvalidArgumentException if the analysis cannot be initialised.
     */
    protected PerfusionWorker(final MultiSliceImage[] inputImages,
                           final PerfusionAnalysis analysis,
                           final String outputName,
                           final String roiFileName,
                           final String m0RoiFileName,
                           final String aifFileName,
                           final boolean sliceInSeparateImages,
                           final int nTimePoints,
                           final int nSteadyStates,
                           final float timeBetweenImages,
                           final float contrastArrivalTime,
                           final Float analysisEndTime,
                           final AcquisitionType sequenceType,
                           final float echoTime,
                           final float flipAngleDeg,
                           final float arterialRelaxivity,
                           final float tissueRelaxivity,
                           final float arterialHaematocrit,
                           final float tissueHaematocrit,
                           final MultiSliceImage m0Image,
                           final Double intensityThreshold,
                           final AifModel aifModel,
                           final int aifLeadFrames,
                           final String aifRoiFileName,
                           final String aifM0RoiFileName,
                           final String aifInputFileName,
                           final int nCandidatePixels,
                           final int nAutoAifPixels,
                           final boolean showAifGraph,
                           final boolean writeAutoAifRoi,
                           final float svdThresholdPercent,
                           final boolean brainFinder,
                           final boolean registration,
                           final boolean spatialFilter,
                           final boolean verbose,
                           final boolean writeResults)
            throws InvalidArgumentException
    {
        // MonitorWorker receives the analysis frame, which is null when the worker is built
        // through the first package constructor.
        super(analysis);

        // Registration cannot be combined with an ROI-defined AIF or with a tissue ROI. Both
        // combinations are refused before any field is set.
        if (registration && (aifRoiFileName != null))
            throw new InvalidArgumentException("definition of AIF from ROIs is not possible in conjunction with image registration");
        if (registration && roiFileName != null)
            throw new InvalidArgumentException("ROI analysis is not possible in conjunction with image registration");
        this.inputImages = inputImages;

        this.m0Image = m0Image;
        this.analysis = analysis;
        this.sliceInSeparateImages = sliceInSeparateImages;
        this.nTimePoints = nTimePoints;
        this.nSteadyStates = nSteadyStates;
        this.contrastArrivalTime = contrastArrivalTime;
        this.analysisEndTime = analysisEndTime;
        this.timeBetweenImages = timeBetweenImages;
        this.sequenceType = sequenceType;
        // For example, 30 ms is stored as 0.03.
        this.echoTime = echoTime / 1000.0f; // TE in the constructor is specified in ms
        this.flipAngleRadians = (float)(flipAngleDeg * Math.PI / 180.0);
        this.arterialRelaxivity = arterialRelaxivity;
        this.tissueRelaxivity = tissueRelaxivity;
        this.arterialHaematocrit = arterialHaematocrit;
        this.tissueHaematocrit = tissueHaematocrit;
        this.intensityThreshold = intensityThreshold;
        this.model = aifModel;
        this.aifLeadFrames = aifLeadFrames;
        this.aifRoiFileName = aifRoiFileName;
        this.aifM0RoiFileName = aifM0RoiFileName;
        // For sequence types other than IR, SR and FLASH, a missing M0 ROI file is accepted; the
        // check runs only when an AIF ROI file is given.
        if (this.aifRoiFileName != null)
            if (this.aifM0RoiFileName == null)
            {
                // these sequences need the M0 image ROIs
                if (sequenceType==AcquisitionType.IR
                 || sequenceType==AcquisitionType.SR
                 || sequenceType==AcquisitionType.FLASH)
                    throw new InvalidArgumentException("ROI file for AIF on M0 image must be supplied");
            }


        this.aifInputFileName = aifInputFileName;
        // CT data need an explicit AIF, taken from an ROI file or an AIF text file.
        if (sequenceType == AcquisitionType.CT)
            if (aifRoiFileName == null && aifInputFileName == null)
                throw new InvalidArgumentException("Auto-AIF may not be used with CT data");

        this.nCandidatePixels = nCandidatePixels;
        this.nAutoAifPixels = nAutoAifPixels;
        this.showAifGraph = showAifGraph;
        this.writeAutoAifRoi = writeAutoAifRoi;
        // Both bounds are exclusive: 0.5 is accepted, but 0 and 100 are rejected.
        if (svdThresholdPercent <= 0.0f)
            throw new InvalidArgumentException("invalid SVD percentage threshold: must be greater than 0");
        if (svdThresholdPercent >= 100.0f)
            throw new InvalidArgumentException("invalid SVD percentage threshold: must be less than 100%");
        this.svdThresholdPercent = svdThresholdPercent;
        this.spatialFilter = spatialFilter;
        if (sequenceType == AcquisitionType.CT && brainFinder)
            throw new InvalidArgumentException("brain finder may not be used with CT data");
        this.brainFinder = brainFinder;
        this.registration = registration;
        this.verbose = verbose;
        this.writeResults = writeResults;

        this.analysis = analysis;
        // Checked before the division that derives contrastArrivalImage.
        if (timeBetweenImages <= 0.0)
            throw new InvalidArgumentException("illegal non-positive time between images");
        // For example, with 40 time points, 0 to 39 steady-state frames are allowed.
        if (nSteadyStates < 0 || nSteadyStates > nTimePoints - 1)
            throw new InvalidArgumentException("number of steady state images (" +
                    nSteadyStates + ") is not compatible with " + nTimePoints + " time point");

        // Floor rounds down, so an arrival time between two frames counts from the earlier frame:
        // 13 s with 2 s frames gives 6, the same as 12 s.
        this.contrastArrivalImage = (int)Math.floor(contrastArrivalTime / timeBetweenImages);
        // These three checks together require nSteadyStates < contrastArrivalImage, which leaves
        // at least one baseline frame between the steady state and arrival. With 2 steady-state
        // frames, arrival must be at index 3 or later.
        if (this.contrastArrivalImage < 1)
            throw new InvalidArgumentException("illegal contrast arrival time: must have at least 1 image before contrast appears");
        if (this.contrastArrivalImage < nSteadyStates)
            throw new InvalidArgumentException("the first image after contrast arrival is number " + (this.contrastArrivalImage + 1) +
                "; this occurs before a steady state has been reached");
        if (this.contrastArrivalImage == nSteadyStates)
            throw new InvalidArgumentException("there must be at least one image after a steady state has been reached" +
                Startup.NEW_LINE +
                "but before contrast arrival, to allow pre-contrast intensity to be computed");
        // Counts the frames that follow the frame nearest analysisEndTime. With 60 frames of 2 s
        // and an end time of 100 s, frames 0 to 50 are kept and 9 are truncated. An end time
        // beyond the data gives a negative count, which is clamped to 0 below.
        if (analysisEndTime != null)
            this.nTruncatedFrames = nTimePoints - 1 - Math.round(analysisEndTime.floatValue() / timeBetweenImages);
        else
            this.nTruncatedFrames = 0; // by default don't truncate any frames

        if (this.nTruncatedFrames < 0)
            this.nTruncatedFrames = 0;

        // At least 3 frames must remain from arrival to the last analysed frame. With 60 frames, 9
        // truncated and arrival at 6 there are 45. A count of 0 or less gets its own message.
        if (nTimePoints - this.nTruncatedFrames - this.contrastArrivalImage < 3)
        {
            if (nTimePoints - this.nTruncatedFrames - this.contrastArrivalImage <= 0)
                throw new InvalidArgumentException("not enough images between contrast arrival and end of data");
            else
                throw new InvalidArgumentException("perfusion cannot be calculated from only " +
                        (nTimePoints - this.nTruncatedFrames - this.contrastArrivalImage) +
                        " post-contrast images");
        }

        // check the pixel counts for automatic AIF selection
        if (aifRoiFileName == null && aifInputFileName == null)
        {
            // Only automatic AIF selection uses these counts, so they are checked only when
            // neither AIF source is given.
            if (nCandidatePixels < 1)
                throw new InvalidArgumentException("number of candidate pixels for automatic AIF selection must be positive");
            if (nAutoAifPixels < 1)
                throw new InvalidArgumentException("number of pixels for automatic AIF selection must be positive");
        }

        this.outputName = outputName;
        this.roiFileName = roiFileName;
        this.m0RoiFileName = m0RoiFileName;
        // The same M0 requirement as for the AIF ROI file, applied here to the tissue region that
        // is analysed when there is no output name.
        if (this.roiFileName != null)
            if (this.m0RoiFileName == null)
            {
                // these sequences need the M0 image ROIs
                if (sequenceType==AcquisitionType.IR ||
                        sequenceType==AcquisitionType.SR ||
                        sequenceType==AcquisitionType.FLASH)
                    throw new InvalidArgumentException("ROI file for region to be analysed on M0 image must be supplied");
            }

        // aifFileName is read only by the AIF writer in doInBackground.
        this.aifFileName = aifFileName;
    }

    @Override
    public ExitCode doInBackground()
    {
        // MIN_PRIORITY + 3 is priority 4, one below Thread.NORM_PRIORITY.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 3);

        // GUI path: the images are fetched only now, inside the background task; a failure returns
        // IMAGE_OPEN_ERROR before anything else runs.
        if (this.inputImages == null && this.analysis != null)
        {
            this.analysis.showStatus("reading input images ...");
            try
            {
                this.inputImages = this.analysis.getInputImages();
            }
            catch (InvalidArgumentException e)
            {
                this.errorMessage = "could not open input images: " + e.getMessage();
                return ExitCode.IMAGE_OPEN_ERROR;
            }
        }

        // outputImages stays null on the tissue-ROI path. The final stage chooses between voxel
        // maps and ROI analysis by whether any output images exist.
        MultiSliceImage[] outputImages = null;
        float[] aif = null;

        // get the pixel size upfront
        this.pixelXSize = 1.0f; // start with dummy values
        // An unset pixel size keeps the 1.0 default instead of failing. ROI coordinates and the
        // filter width are then in multiples of one pixel.
        try
        {
            this.pixelXSize = this.inputImages[0].getPixelXSize();
        }
        catch (ParameterNotSetException e)
        {
            // do nothing
        }

        this.pixelYSize = 1.0f; // start with dummy values
        try
        {
            this.pixelYSize = this.inputImages[0].getPixelYSize();
        }
        catch (ParameterNotSetException e)
        {
            // do nothing
        }

        try
        {
            // nSlices from the layout. A single image holding every frame gives total slices /
            // nTimePoints, for example 120 / 40 = 3, with integer division dropping any remainder.
            // Several images give one location per image when locations are separate, otherwise
            // the slice count of the first image.
            if (this.inputImages.length == 1)
                this.nSlices = this.inputImages[0].getTotalNSlices() / this.nTimePoints;
            else
            {
                if (this.sliceInSeparateImages)
                    this.nSlices = this.inputImages.length;
                else
                    this.nSlices = this.inputImages[0].getTotalNSlices();
            }
        }
        catch (InvalidImageException e)
        {
            this.errorMessage = "could not open input images: " + e.getMessage();
            return ExitCode.IMAGE_OPEN_ERROR;
        }

        // Zero happens when a single image has fewer slices than nTimePoints, for example 30 / 40
        // = 0.
        if (this.nSlices <= 0)
        {
            this.errorMessage = "invalid number of time points";
            return ExitCode.INVALID_ARGUMENT;
        }

        // M0 slice s is later paired pixel by pixel with location s of the series, so its slice
        // count, rows and columns must match.
        if (this.m0Image != null)
        {
            try
            {
                if (this.m0Image.getNSlices() != this.nSlices)
                {
                    this.errorMessage = "M0 image does not have the required " + this.nSlices + " slices";
                    return ExitCode.INVALID_IMAGE_ERROR;
                }
                if (this.m0Image.getNCols() != this.inputImages[0].getNCols())
                {
                    this.errorMessage = "number of columns in M0 image does not match that of the image to be analysed";
                    return ExitCode.INVALID_IMAGE_ERROR;
                }
                if (this.m0Image.getNRows() != this.inputImages[0].getNRows())
                {
                    this.errorMessage = "number of rows in M0 image does not match that of the image to be analysed";
                    return ExitCode.INVALID_IMAGE_ERROR;
                }
            }
            catch (InvalidImageException e)
            {
                this.errorMessage = "invalid M0 image";
                return ExitCode.INVALID_IMAGE_ERROR;
            }
        }

        // inputImages can still be null here when none were supplied and there is no analysis
        // frame; that case falls through to the final else.
        if (this.inputImages != null && this.inputImages.length >= 1)
        {
            // With locations in separate images, the Auto AIF ROI output is switched off with a
            // warning, and the run continues without it.
            if (this.writeAutoAifRoi)
            {
                if (this.inputImages.length > 1 && this.sliceInSeparateImages)
                {
                    String warning = "pixels found by Auto AIF cannot be written to an ROI file when the different " +
                            "slice locations are in separate input images";
                    if (this.analysis != null)
                        this.analysis.showWarning(warning);
                    else
                        System.err.println(this.analysisTitle + ": WARNING: " + warning + ".");
                    this.writeAutoAifRoi = false;
                }
            }
            if (this.outputName != null) // if an output name has been specified
            {
                // then create new output images
                try
                {
                    // Map images are created before brain finding and registration, so a creation
                    // failure stops the run before any of that work is done.
                    outputImages = this.createOutputImages(this.inputImages,
                            this.outputName,
                            this.nSlices);
                    // Comma-separated names of all input images for the audit trail, using
                    // "<unknown>" for an image with no suggested file name, for example
                    // "a.img,<unknown>".
                    String inputImageNames = null;
                    if (this.inputImages[0].getSuggestedFileName() == null)
                        inputImageNames = "<unknown>";
                    else
                        inputImageNames = this.inputImages[0].getSuggestedFileName();
                    for (int i = 1; i < this.inputImages.length; i++)
                    {
                        if (this.inputImages[i].getSuggestedFileName() == null)
                            inputImageNames += "," + "<unknown>";
                        else
                            inputImageNames += "," + this.inputImages[i].getSuggestedFileName();
                    }
                    // Each map image copies the voxel sizes, position and orientation of the first
                    // input. An unset size or position is left unset, while any other
                    // MultiSliceImageException from the size setters aborts with
                    // IMAGE_CREATE_ERROR.
                    for (int i = 0; i < outputImages.length; i++)
                    {
                        // set metadata in the output images
                        try
                        {
                            try
                            {
                                outputImages[i].setPixelXSize(this.inputImages[0].getPixelXSize());
                            }
                            catch (ParameterNotSetException e)
                            {
                            }
                            try
                            {
                                outputImages[i].setPixelYSize(this.inputImages[0].getPixelYSize());
                            }
                            catch (ParameterNotSetException e)
                            {
                            }
                            try
                            {
                                outputImages[i].setPixelZSize(this.inputImages[0].getPixelZSize());
                            }
                            catch (ParameterNotSetException e)
                            {
                            }
                        }
                        catch (MultiSliceImageException e)
                        {
                            throw new InvalidArgumentException(e.getMessage(), e);
                        }
                        try
                        {
                            outputImages[i].setImagePositionPatient(this.inputImages[0].getImagePositionPatient());
                            outputImages[i].setImageOrientationPatient(this.inputImages[0].getImageOrientationPatient());
                        }
                        catch (MultiSliceImageException e)
                        {
                        } // no error, just leaves the parameter not set
                        // The audit entries record the analysis parameters. Which AIF entries
                        // appear depends on the AIF source, and for CT data the arterial
                        // relaxivity is stored under the signal-slope label.
                        outputImages[i].appendAuditInfo("Vendor", "Example_Imaging_Co");
                        outputImages[i].appendAuditInfo("Class that created this image",
                                "com.velsavia.apps.perfusion.PerfusionWorker");
                        outputImages[i].appendAuditInfo("Build version", Build.getVersion());
                        outputImages[i].appendAuditInfo("Input images", inputImageNames);
                        outputImages[i].appendAuditInfo("Number of Time Points", Integer.toString(nTimePoints));
                        outputImages[i].appendAuditInfo("Number of Steady States", Integer.toString(this.nSteadyStates));
                        outputImages[i].appendAuditInfo("Time Between Images", Float.toString(this.timeBetweenImages) +
                                "s");
                        outputImages[i].appendAuditInfo("Time of Contrast Arrival",
                                Float.toString(this.contrastArrivalTime) + "s");
                        if (this.analysisEndTime != null)
                            outputImages[i].appendAuditInfo("Time of Analysis End", Float.toString(this.analysisEndTime.floatValue()) + "s");
                        if (this.sequenceType != AcquisitionType.CT)
                        {
                            outputImages[i].appendAuditInfo("Arterial Relaxivity", Float.toString(this.arterialRelaxivity));
                            outputImages[i].appendAuditInfo("Tissue Relaxivity", Float.toString(this.tissueRelaxivity));
                        }
                        else
                            outputImages[i].appendAuditInfo("Slope of SI vs Conc", Float.toString(this.arterialRelaxivity));
                        outputImages[i].appendAuditInfo("Arterial Haematocrit", Float.toString(this.arterialHaematocrit));
                        outputImages[i].appendAuditInfo("Intensity Threshold",
                                (this.intensityThreshold==null ? "none" : this.intensityThreshold.toString()));
                        outputImages[i].appendAuditInfo("AIF Lead Frames", Integer.toString(this.aifLeadFrames));
                        if (this.aifRoiFileName != null)
                            outputImages[i].appendAuditInfo("AIF ROI Filename", this.aifRoiFileName);
                        if (this.aifM0RoiFileName != null)
                            outputImages[i].appendAuditInfo("AIF M0 ROI Filename", this.aifM0RoiFileName);
                        else if (this.aifInputFileName != null)
                            outputImages[i].appendAuditInfo("AIF Filename", this.aifInputFileName);
                        else
                        {
                            outputImages[i].appendAuditInfo("Number of Candidate Pixels For Auto AIF", Integer.toString(this.nCandidatePixels));
                            outputImages[i].appendAuditInfo("Number of Pixels For Auto AIF", Integer.toString(this.nAutoAifPixels));
                        }
                        outputImages[i].appendAuditInfo("Registration", (this.registration ? "on" : "off"));
                        outputImages[i].appendAuditInfo("Spatial Filter", (spatialFilter ? "on" : "off"));
                        if (spatialFilter)
                            outputImages[i].appendAuditInfo("Spatial Filter FWHM",
                                    PerfusionWorker.spatialFilterFwhm + " pixels");
                    }
                    // Hook for method-specific audit entries and units, applied after the shared
                    // entries.
                    this.setOutputMetadata(outputImages);
                }
                catch (InvalidArgumentException e)
                {
                    this.errorMessage = "could not create output image: " + e.getMessage();
                    return ExitCode.IMAGE_CREATE_ERROR;
                }
            } // if outputName != null

            // Prints only when verbose is set.
            this.printAnalysisSummary();

            // Brain finding runs before registration, so the mask is built from frame 0 of the
            // unregistered data; doRegistration applies it only to its base frame.
            MultiSliceImage brainImage = null;
            try
            {
                brainImage = this.findBrain();
            }
            catch (CancelledException e)
            {
                this.cancel(false);
                return ExitCode.CANCELLED_BY_USER;
            }
            catch (InvalidArgumentException e)
            {
                this.errorMessage = "analysis failed: " + e.getMessage();
                return ExitCode.NON_SPECIFIC_ERROR;
            }
            catch (InvalidImageException e)
            {
                this.errorMessage = "analysis failed: " + e.getMessage();
                return ExitCode.NON_SPECIFIC_ERROR;
            }

            // Registration can replace inputImages, m0Image and sliceInSeparateImages, so it must
            // finish before the AIF and the voxel data are read.
            try
            {
                ExitCode observedExitCode = this.doRegistration(brainImage);
                switch (observedExitCode)
                {
                    case NORMAL:
                        break;

                    case CANCELLED_BY_USER:
                        this.cancel(false);
                        return observedExitCode;

                    default:
                        return observedExitCode;
                }
            }
            catch (com.velsavia.apps.register.RegistrationException e)
            {
                this.errorMessage = "registration failed: " + e.getMessage();
                return ExitCode.NON_SPECIFIC_ERROR;
            }
            catch (CancelledException e)
            {
                return ExitCode.CANCELLED_BY_USER;
            }

            if (this.analysis != null)
                this.analysis.showStatus("finding AIF ...");
            try
            {
                // getAif starts at contrastArrivalImage, moved |aifLeadFrames| later when the
                // measured AIF lags.
                aif = this.getAif(brainImage);
                // With a lead of L frames the last L AIF samples are dropped, so the AIF matches
                // the tissue curve, which later starts L frames late. With arrival at 6 and L = 2,
                // AIF frame 6 pairs with tissue frame 8, and both have nTimePoints - 8 -
                // nTruncatedFrames samples.
                if (this.aifLeadFrames > 0)
                {
                    // trim off the end of the AIF that is associated with lead arrival
                    float[] trimmedAif = new float[aif.length - this.aifLeadFrames];
                    for (int j = 0; j < trimmedAif.length; j++)
                        trimmedAif[j] = aif[j];
                    aif = trimmedAif;
                }
            }
            catch (CancelledException e)
            {
                this.cancel(false);
                return ExitCode.CANCELLED_BY_USER;
            }
            catch (InvalidArgumentException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.NON_SPECIFIC_ERROR;
            }
            catch (InvalidImageException e)
            {
                this.errorMessage = "while getting AIF: " + e.getMessage();
                return ExitCode.NON_SPECIFIC_ERROR;
            }
            catch (IOException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.IO_ERROR;
            }

            // The plot pads offset zero samples before the AIF so its time axis matches frame
            // times; a lag adds |aifLeadFrames| to that padding.
            if ((this.analysis != null) && (this.showAifGraph))
            {
                // display the AIF
                GraphFrame g = new GraphFrame("Arterial Input Function", this.analysis, null);
                int offset = this.contrastArrivalImage;
                if (this.aifLeadFrames < 0)
                    offset -= this.aifLeadFrames; // shift the graph offset by |lead frames| if lag frames present

                // x and y cover frames 0 to offset + aif.length - 1. With offset 6 and 2 s frames
                // the first AIF sample is drawn at t = 12 s.
                float[] x = new float[offset + aif.length];
                float[] y = new float[offset + aif.length];
                float t = 0.0f;
                float max = -Float.MAX_VALUE;
                for (int i = 0; i < x.length; i++)
                {
                    x[i] = t;
                    if (i < offset)
                        y[i] = 0.0f;
                    else
                    {
                        y[i] = aif[i - offset];
                        if (y[i] > max)
                            max = y[i];
                    }
                    t += this.timeBetweenImages;
                }
                GraphData graphData = new GraphData(x, y);
                graphData.setUnused(true);
                graphData.setDashed(false);
                g.plot.plotData(graphData, PixelDataType.FLOAT, (ComplexMode) null);
                g.setXReadoutLabel("time=");
                g.setYReadoutLabel("Plasma conc.=");
                g.plot.setXAxisLabel("time / s");
                g.plot.setYAxisLabel("Plasma conc.");
                // A dashed line at zero runs from the end of the steady state to the AIF start,
                // marking the span used as baseline.
                float[] x2 = {this.nSteadyStates * this.timeBetweenImages, offset * this.timeBetweenImages};
                float[] y2 = {0.0f, 0.0f};
                GraphData secondGraphData = new GraphData(x2, y2);
                secondGraphData.setUnused(false);
                secondGraphData.setDashed(true);
                g.plot.addData(secondGraphData);
                g.setVisible(true);
            } // if analysis != null && showAifGraph

            // write the AIF to a file
            try
            {
                // outputName takes priority over aifFileName; with neither set, no AIF file is
                // written.
                File aifFile = null;
                if (this.outputName != null)
                    aifFile = new File(this.outputName + ".aif");
                else if (this.aifFileName != null)
                    aifFile = new File(this.aifFileName);
                if (aifFile != null)
                {
                    // The result is discarded. Here the call only makes an unresolvable path fail
                    // early with IOException, reported as "could not create AIF file".
                    aifFile.getCanonicalPath();
                    PrintStream out = new PrintStream(new FileOutputStream(aifFile));
                    try
                    {
                        float t = 0.0f;
                        out.println("# Time contrast-agent-conc(whole-blood)");
                        // One "time value" pair per line after a "#" header: zero rows for frames
                        // before contrastArrivalImage, then the AIF in whole-blood units. This is
                        // the format readAifFile parses. A plasma value of 2.0 with haematocrit
                        // 0.45 is written as 1.1.
                        for (int i = 0; i < this.contrastArrivalImage; i++)
                        {
                            out.println(Float.toString(t) + " 0.0");
                            t += this.timeBetweenImages;
                        }
                        for (int i = 0; i < aif.length; i++)
                        {
                            // convert from plasma concentration to whole-blood concentration
                            out.println(Float.toString(t) + " " +
                                    Float.toString(aif[i] * (1.0f - this.arterialHaematocrit)));
                            t += this.timeBetweenImages;
                        }
                    }
                    finally
                    {
                        out.close();
                    }
                }
            } // try
            catch (FileNotFoundException e)
            {
                this.errorMessage = e.getMessage();
                return ExitCode.IO_ERROR;
            }
            catch (IOException e)
            {
                this.errorMessage = "could not create AIF file: " + e.getMessage();
                return ExitCode.IO_ERROR;
            }

            if (this.analysis != null)
                this.analysis.showStatus("calculating ...");

            // The gamma-variate subclass fits each curve directly and needs no deconvolution
            // matrix, so the SVD arrays stay null for it.
            if (!(this instanceof GammaVariateWorker))
            {
                // find the integral under the AIF, to calculate the CBV
                this.aifIntegral = integrate(aif);

                // compute the design matrix
                final int size = aif.length;
                // All four arrays are newly allocated and therefore zero-filled. computeSvd relies
                // on this for the diagonal of designMatrix and for the upper triangle of svdU.
                this.designMatrix = new float[size][size];

                // setup the SVD arrays
                this.svdU = new float[size][size];
                this.svdW = new float[size];
                this.svdV = new float[size][size];

                try
                {
                    // Decomposed once per run; a failure here ends the run before any voxel is
                    // processed.
                    computeSvd(aif,
                            this.svdThresholdPercent,
                            this.designMatrix,
                            this.svdU,
                            this.svdW,
                            this.svdV);
                }
                catch (InvalidArgumentException e)
                {
                    this.errorMessage = "singular-value decomposition failed: " + e.getMessage();
                    return ExitCode.NON_SPECIFIC_ERROR;
                }
            }

            // calculate perfusion
            int progress = 0; // track progress through calculations
            float m0 = 0.0f;
            // Taken after registration, so the finally block closes exactly the images in use at
            // that point.
            int nSourceImages = this.inputImages.length;
            int nOutputImages = 0;
            if (outputImages != null)
                nOutputImages = outputImages.length;
            // Holds one voxel's frames from nSteadyStates to the last analysed frame; entry 0 is
            // frame nSteadyStates.
            float[] voxelTimeSeries = new float[this.nTimePoints - this.nSteadyStates - this.nTruncatedFrames];
            try
            {
                // we want to write images out slice-by-slice, so we need to process the 2D images
                // one at a time
                if (nOutputImages > 0)
                {
                    int nRows = 0;
                    int nCols = 0;
                    int nPixels = 0;
                    try
                    {
                        // Every map image has the same size, so the first one gives the pixel
                        // count per slice.
                        nRows = outputImages[0].getNRows();
                        nCols = outputImages[0].getNCols();
                        nPixels = nRows * nCols;
                    }
                    catch (InvalidImageException e)
                    {
                        this.errorMessage = "while getting image dimensions: " + e.getMessage();
                        return ExitCode.INVALID_IMAGE_ERROR;
                    }

                    float[] caSeries = null;
                    // Index of arrival inside voxelTimeSeries, which starts at frame
                    // nSteadyStates. With 2 steady-state frames and arrival at 6 it is 4, and
                    // getConcentrations averages entries 0 to 3 as baseline. A lead of L frames
                    // moves the curve start L frames later so it lines up with the trimmed AIF.
                    int concentrationOffset = this.contrastArrivalImage - this.nSteadyStates;
                    if (this.aifLeadFrames > 0)
                        concentrationOffset += this.aifLeadFrames;

                    // Holds one whole slice per analysed frame, so any pixel's time course can be
                    // read from memory. slice holds one output buffer per map, written with
                    // putSlice after each location.
                    float[][] timeSeries = new float[this.nTimePoints - this.nSteadyStates - this.nTruncatedFrames][];
                    float[][] slice = new float[nOutputImages][nPixels];
                    float m0PixelValue = 0.0f;
                    if (this.verbose)
                        System.out.print(this.analysisTitle + ": analysis done " + Integer.toString(progress) + "%");
                    // The GUI dialog runs from 0 to 99, and the value reported is the integer
                    // percentage.
                    if (this.analysis != null)
                        this.monitor = new ProgressMonitor(this.analysis,
                                this.analysisTitle + " Analysis",
                                "Calculating ...",
                                0,
                                99);

                    // The Gaussian kernel is built once from the first input image and reused for
                    // every frame and for the M0 slice; dimensionSizes gives columns before rows.
                    KernelFilter spatialKernelFilter = null;
                    int[] dimensionSizes = {nCols, nRows};
                    if (spatialFilter)
                    {
                        spatialKernelFilter = KernelFilter.getGaussianInstance(this.inputImages[0],
                                new float[]{this.pixelXSize * PerfusionWorker.spatialFilterFwhm,
                                        this.pixelYSize * PerfusionWorker.spatialFilterFwhm});
                    }
                    float[] m0Slice = null;
                    for (int s = 0; s < this.nSlices; s++)
                    {
                        // Reads, and filters if enabled, every analysed frame of location s before
                        // any voxel of that location is processed.
                        for (int t = this.nSteadyStates; t < this.nTimePoints - this.nTruncatedFrames; t++)
                        {
                            try
                            {
                                timeSeries[t - this.nSteadyStates] = (float[]) MultiContrastAnalysisFrame.getSlicePix(s, t,
                                        this.inputImages, this.sliceInSeparateImages, this.nSlices, brainImage,
                                        "time point", true);
                            }
                            catch (InvalidImageException e)
                            {
                                this.errorMessage = "analysis failed (invalid image): " + e.getMessage();
                                return ExitCode.INVALID_IMAGE_ERROR;
                            }
                            catch (InvalidArgumentException e)
                            {
                                this.errorMessage = "analysis failed: " + e.getMessage();
                                return ExitCode.INVALID_IMAGE_ERROR;
                            }
                            if (spatialKernelFilter != null)
                            {
                                try
                                {
                                    spatialKernelFilter.filterInPlace(timeSeries[t - this.nSteadyStates],
                                            PixelDataType.FLOAT,
                                            dimensionSizes);
                                }
                                catch (MultiSliceImageException e)
                                {
                                    this.errorMessage = "analysis failed: " + e.getMessage();
                                    return ExitCode.INTERNAL_ERROR;
                                }
                            }
                        } // for each time frame
                        // The M0 slice is read for each location and filtered with the same
                        // kernel, so it stays comparable with the filtered frames.
                        if (this.m0Image != null)
                        {
                            try
                            {
                                m0Slice = this.m0Image.getPixelDataType().getPixelsAsFloat(
                                        this.m0Image.getSlice(s));
                            }
                            catch (InvalidImageException e)
                            {
                                this.errorMessage = "analysis failed (invalid image): " + e.getMessage();
                                return ExitCode.IMAGE_CREATE_ERROR;
                            }
                            if (spatialKernelFilter != null)
                            {
                                try
                                {
                                    spatialKernelFilter.filterInPlace(m0Slice,
                                            PixelDataType.FLOAT,
                                            dimensionSizes);
                                }
                                catch (MultiSliceImageException e)
                                {
                                    this.errorMessage = "analysis failed: " + e.getMessage();
                                    return ExitCode.INTERNAL_ERROR;
                                }
                            }
                        }
                        for (int n = 0; n < nPixels; n++)
                        {
                            try
                            {
                                // Cancellation is checked once per pixel.
                                this.checkCancelled();
                            }
                            catch (CancelledException e)
                            {
                                this.errorMessage = "cancelled: output images are incomplete";
                                return ExitCode.CANCELLED_BY_USER;
                            }

                            // Fraction of all pixels in all locations done so far. With 4096
                            // pixels per slice and 3 slices, pixel 2048 of slice 1 gives (4096 +
                            // 2048) / 12288 = 0.5.
                            float overallProgress = ((float) s * nPixels + n) / (nPixels * this.nSlices);
                            if (n == nPixels * this.nSlices - 1)
                                overallProgress = 1.0f;

                            // The monitor and console are updated only when the integer percentage
                            // changes, about 100 times per run rather than once per pixel.
                            if ((int) (100.0f * overallProgress) != progress)
                            {
                                try
                                {
                                    this.checkCancelled(LocaleIndependentFormats.noDPPercentageFormat.format(overallProgress) + " complete",
                                            Integer.valueOf((int) (100.0f * overallProgress)));
                                }
                                catch (CancelledException e)
                                {
                                    return ExitCode.CANCELLED_BY_USER;
                                }
                                if (this.verbose)
                                {
                                    // erase old progress indicator
                                    int nprogress = (Integer.toString(progress) + "%").length();
                                    for (int k = 0; k < nprogress; k++) // the number of characters in the progress indicator
                                        System.out.print("\b");
                                    // print out progress indicator
                                    System.out.print(Integer.toString((int) (100.0f * overallProgress)) + "%");
                                } // if verbose
                                progress = (int) (100.0f * overallProgress);
                            } // if

                            // A voxel is skipped when every analysed frame is exactly zero, or, if
                            // a threshold is set, when every frame is strictly below it. A single
                            // frame at or above the threshold keeps the voxel.
                            boolean allBelowThreshold = (this.intensityThreshold != null);
                            boolean allZero = true;
                            for (int t = this.nSteadyStates; t < this.nTimePoints - this.nTruncatedFrames; t++)
                            {
                                // a voxel is excluded if all its intensities are below the threshold
                                if (this.intensityThreshold != null)
                                    if (timeSeries[t - this.nSteadyStates][n] >= intensityThreshold.doubleValue())
                                        allBelowThreshold = false;
                                if (timeSeries[t - this.nSteadyStates][n] != 0.0f)
                                    allZero = false;
                                // Copies this pixel's course into one contiguous array for
                                // getConcentrations.
                                voxelTimeSeries[t - this.nSteadyStates] = timeSeries[t - this.nSteadyStates][n];
                            }
                            if (allBelowThreshold || allZero) // if voxel is excluded from analysis
                            {
                                for (int j = 0; j < nOutputImages; j++)
                                    slice[j][n] = 0.0f; // set output to zero
                            }
                            else
                            {
                                // Without an M0 image m0Slice stays null, and m0PixelValue keeps
                                // its initial 0.0.
                                if (m0Slice != null)
                                    m0PixelValue = m0Slice[n];

                                // calculate perfusion
                                try
                                {
                                    // get the tissue time course by inverting the signal
                                    caSeries = this.getConcentrations(voxelTimeSeries,
                                            concentrationOffset,
                                            aif.length,
                                            m0PixelValue);

                                    // The branch is chosen by runtime type: a GammaVariateWorker
                                    // fits the curve against the AIF using this.model, otherwise
                                    // the shared SVD factors deconvolve it.
                                    if (this instanceof GammaVariateWorker)
                                    {
                                        // it's a Gamma-Variate analysis
                                        try
                                        {
                                            GammaVariateWorker gvWorker = (GammaVariateWorker)this;
                                            // An ArithmeticException from the fit zeroes every map
                                            // for this voxel instead of stopping the run.
                                            FitResult fitResult = gvWorker.fitGammaVariate(caSeries,
                                                    aif,
                                                    this.timeBetweenImages,
                                                    this.model);

                                            slice[1][n] = 60.0f * fitResult.getCbf(); // time units are in minutes, not seconds
                                            slice[2][n] = fitResult.getMtt();
                                            if (fitResult instanceof ExtendedFitResult)
                                                slice[3][n] = ((ExtendedFitResult)fitResult).getAdditional();
                                            slice[0][n] = fitResult.getCbv();
                                        }
                                        catch (ArithmeticException ex)
                                        {
                                            // set output pixels to zero
                                            for (int i = 0; i < slice.length; i++)
                                                slice[i][n] = 0.0f;
                                        }
                                    }

                                    else    // DSC analysis
                                    {
                                        // getCbv returns a fraction, stored here as a percentage
                                        // to match the "%" unit set in setOutputMetadata; 0.04 is
                                        // stored as 4.
                                        PerfusionMaps phantom = this.computePerfusionMaps(caSeries);
                                        slice[0][n] = phantom.getRSq();
                                        slice[1][n] = phantom.getCbf();
                                        slice[2][n] = 100.0f * phantom.getCbv();
                                        slice[3][n] = phantom.getMtt();
                                        slice[4][n] = phantom.getTtp();
                                    }
                                }
                                catch (InvalidArgumentException e)
                                {
                                    // set output pixels to zero
                                    for (int i = 0; i < slice.length; i++)
                                        slice[i][n] = 0.0f;
                                }
                            } // else
                        } // for each voxel n
                        // write out the voxel values to the appropriate images
                        try
                        {
                            // Each location's maps are written as soon as all its pixels are done.
                            for (int j = 0; j < nOutputImages; j++)
                                outputImages[j].putSlice(slice[j], s);
                        }
                        catch (InvalidImageException e)
                        {
                            this.errorMessage = "problem writing pixels to output image: " + e.getMessage();
                            return ExitCode.IMAGE_WRITE_ERROR;
                        }
                    } // for each spatial slice s
                    if (this.verbose)
                        System.out.println("");
                }
                else    // no images to create: analyse the ROI
                {
                    // Tissue-ROI path: the region's curve starts at arrival plus any positive
                    // lead, the same alignment as for voxels.
                    int offset = this.contrastArrivalImage;
                    if (this.aifLeadFrames > 0)
                        offset += this.aifLeadFrames;
                    float[] concentrations;
                    try
                    {
                        // getAifFromRoiFile also serves the tissue region, here with tissue
                        // relaxivity and haematocrit. A null roiFileName is rejected there with
                        // InvalidArgumentException, which becomes NON_SPECIFIC_ERROR.
                        concentrations = getAifFromRoiFile(this.roiFileName,
                                this.inputImages,
                                this.pixelXSize,
                                this.pixelYSize,
                                this.sliceInSeparateImages,
                                this.nSlices,
                                this.nTimePoints,
                                this.nSteadyStates,
                                this.nTruncatedFrames,
                                offset, // contrast arrival index
                                this.sequenceType,
                                this.echoTime,
                                this.flipAngleRadians,
                                this.tissueRelaxivity,
                                this.tissueHaematocrit,
                                this.m0Image,
                                this.m0RoiFileName,
                                brainImage);

                        // With a lag, the region curve has nTimePoints - arrival - truncated
                        // samples but the AIF has |aifLeadFrames| fewer, so the curve's tail is
                        // cut to match. For example, 45 samples against 43 with a lag of 2.
                        if (this.aifLeadFrames < 0)
                        {
                            // truncate the concentrations to the length of the AIF
                            final float[] truncatedConcentrations = new float[aif.length];
                            for (int i = 0; i < aif.length; i++)
                                truncatedConcentrations[i] = concentrations[i];
                            concentrations = truncatedConcentrations;
                        }
                    }
                    catch (InvalidArgumentException e)
                    {
                        this.errorMessage = e.getMessage();
                        return ExitCode.NON_SPECIFIC_ERROR;
                    }
                    catch (IOException e)
                    {
                        this.errorMessage = e.getMessage();
                        return ExitCode.IO_ERROR;
                    }

                    try
                    {
                        // The gamma-variate FitResult and PerfusionMaps are both usable as a
                        // ResultWriter, so the ROI result is reported through a single write call.
                        ResultWriter resultWriter;
                        if (this instanceof GammaVariateWorker)
                        {
                            final GammaVariateWorker gvWorker = (GammaVariateWorker)this;
                            resultWriter = gvWorker.fitGammaVariate(concentrations,
                                    aif,
                                    this.timeBetweenImages,
                                    this.model);
                        }
                        else
                            resultWriter = this.computePerfusionMaps(concentrations);
                        try
                        {
                            resultWriter.write(this.analysis,
                                    this,
                                    concentrations,
                                    aif,
                                    this.writeResults);
                        }
                        catch (IOException e)
                        {
                            this.errorMessage = "problem writing results: " + e.getMessage();
                            return ExitCode.IO_ERROR;
                        }
                    }
                    catch (ArithmeticException e)
                    {
                        this.errorMessage = e.getMessage();
                        return ExitCode.NUMERICAL_ERROR;
                    }
                } // else (no output images)
            } // try
            catch (OutOfMemoryError e)
            {
                // Memory exhaustion in the slice buffers or the fitting is reported as
                // OUT_OF_MEMORY instead of propagating.
                this.errorMessage = "not enough memory";
                return ExitCode.OUT_OF_MEMORY;
            }
            finally
            {
                // Inputs are always closed, even after an early return inside the try. Close
                // failures are ignored for inputs; for outputs they are recorded in errorMessage
                // without changing the exit code.
                for (int i = 0; i < nSourceImages; i++)
                {
                    try
                    {
                        this.inputImages[i].close();
                    }
                    catch (InvalidImageException e)
                    {
                        // do nothing
                    }
                    catch (IOException e)
                    {
                        // do nothing
                    }
                }
                try
                {
                    // Runs only when map images exist, since nOutputImages is 0 on the tissue-ROI
                    // path.
                    for (int i = 0; i < nOutputImages; i++)
                        outputImages[i].close();
                }
                catch (InvalidImageException e)
                {
                    this.errorMessage = "problem closing output image: " + e.getMessage();
                }
                catch (IOException e)
                {
                    this.errorMessage = "problem closing output image: " + e.getMessage();
                }
            }

        } // if images != null
        else
        {
            this.errorMessage = "could not open input images";
            return ExitCode.INVALID_ARGUMENT;
        }

        return ExitCode.NORMAL;

    } // doInBackground()


    /**
     * Called after SwingWorker has completed analysis.
     */
    @Override
    public void done()
    {
        // Unregisters from the frame first, calls super.done, and only then shows any errorMessage
        // recorded during the run.
        if (this.analysis != null)
        {
            this.analysis.removeActionWorker(this);
            this.analysis.showStatus("analysis done");
        }

        super.done();

        // Without an analysis frame, errorMessage is left for the caller to read.
        if (this.errorMessage != null)
            if (this.analysis != null)
            {
                this.analysis.showStatus(this.errorMessage);
                this.analysis.showError(this.errorMessage);
            }

    } // done()


    /**
     * Sets the additional analysis-specific info in the output images.
     *
     * @param outputImages the output images.
     */
    protected void setOutputMetadata(final MultiSliceImage[] outputImages)
    {
        // Adds method-specific audit entries to every map image. CBV gets "%" because
        // doInBackground stores 100 times the fraction. Setting the rescale units needs at least
        // five images in getOutputSuffixes order, and a failure to set them is ignored.
        for (int i = 0; i < outputImages.length; i++)
        {
            outputImages[i].appendAuditInfo("BrainFinder", (this.brainFinder ? "on" : "off"));
            outputImages[i].appendAuditInfo("Echo_Time", Float.toString(this.echoTime * 1000.0f) + "ms"); // data is written in ms
            outputImages[i].appendAuditInfo("Tissue_Haematocrit", Float.toString(this.tissueHaematocrit));
            outputImages[i].appendAuditInfo("SVD_Threshold", Float.toString(this.svdThresholdPercent) + "%");
        }
        try
        {
            outputImages[1].setRescaleUnits("ml/ml/min");
            outputImages[2].setRescaleUnits("%");
            outputImages[3].setRescaleUnits("s");
            outputImages[4].setRescaleUnits("s");
        }
        catch (MultiSliceImageException e)
        {
        } // leave rescale units unset

    } // setOutputMetadata()


    /**
     * Gets the suffixes of the output images, in the order of the maps: the fit error, CBF, CBV,
     * MTT and TTP.
     *
     * @return the suffixes.
     */
    protected String[] getOutputSuffixes()
    {
        // The order sets both the output file names and the slice buffer indices used in
        // doInBackground. The method is protected, so subclasses may return a different list.
        return new String[]{"RSq", "CBF", "CBV", "MTT", "TTP"};
    }

    /**
     * Creates output images for writing calculated values.
     *
     * @param inputImages array of input images.
     * @param outputName  Name of output image.
     * @param nSlices     the number of slices in each output image.
     * @return New image.
     * @throws InvalidArgumentException if a new output image cannot be created.
     */
    protected MultiSliceImage[] createOutputImages(MultiSliceImage[] inputImages,
                                                   String outputName,
                                                   int nSlices)
            throws InvalidArgumentException
    {
        try
        {
            if (outputName != null)
            {
                // One output for each map, named by its suffix in the order in which the maps are
                // put in the slices. The format follows the first input image.
                String[] suffixes = this.getOutputSuffixes();
                MultiSliceImage[] outputImages = new MultiSliceImage[suffixes.length];

                int imageCols = inputImages[0].getNCols();
                int imageRows = inputImages[0].getNRows();

                for (int i = 0; i < suffixes.length; i++)
                {
                    String name = ImageName.addSuffix(outputName, suffixes[i]);

                    // UNC images take their dimensions slowest first (slices, rows, columns).
                    // Analyze and NIfTI take columns, rows, slices and a single frame. All outputs
                    // are floating point.
                    if (inputImages[0] instanceof UNCImage)
                    {
                        int nDimensions = 3;
                        int[] dimensions = new int[nDimensions];
                        dimensions[0] = nSlices;
                        dimensions[1] = imageRows;
                        dimensions[2] = imageCols;
                        outputImages[i] = new UNCImage(name,
                                UNCPixFormat.REAL,
                                nDimensions,
                                dimensions);
                    }
                    else if (inputImages[0] instanceof Analyze75Image)
                    {
                        outputImages[i] =
                                new Analyze75Image(name,
                                        (short) imageCols,
                                        (short) imageRows,
                                        (short) nSlices,
                                        (short) 1,
                                        ANZPixFormat.FLOAT);
                    }
                    else if (inputImages[0] instanceof NIFTIImage)
                    {
                        outputImages[i] =
                                new NIFTIImage(name,
                                        (short) imageCols,
                                        (short) imageRows,
                                        (short) nSlices,
                                        (short) 1,
                                        ANZPixFormat.FLOAT);
                    }
                    // Copies the first input's info list, so its header information appears in
                    // every map.
                    if (inputImages[0] instanceof InfoStorer)
                        ((InfoStorer) outputImages[i]).setInfoList(((InfoStorer)inputImages[0]).getInfoList());
                } // for
                return outputImages;
            } // if
            else
                return (MultiSliceImage[]) null;
        } // try
        catch (MultiSliceImageException e)
        {
            // Every creation failure surfaces as InvalidArgumentException, which doInBackground
            // reports as IMAGE_CREATE_ERROR.
            throw new InvalidArgumentException(e.getMessage(), e);
        }
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException("when creating output image: " + e.getMessage());
        }
        catch (IOException e)
        {
            throw new InvalidArgumentException("when creating output image: " + e.getMessage());
        }

    } // createOutputImages()

    protected void printAnalysisSummary()
    {
        // Image numbers are printed 1-based: arrival index 6 with 2 s frames prints t = 12.0 s
        // (image number 7).
        if (this.verbose)
        {
            System.out.println(this.analysisTitle + ": number of time points = " + this.nTimePoints + ".");
            System.out.println(this.analysisTitle + ": number of steady-state images = " + this.nSteadyStates + ".");
            System.out.println(this.analysisTitle + ": contrast arrival occurs at t = " +
                    this.contrastArrivalImage * this.timeBetweenImages +
                    " s (image number " + (this.contrastArrivalImage + 1) + ").");
            if (this.nTruncatedFrames > 0)
                System.out.println(this.analysisTitle + ": " + this.nTruncatedFrames + " frames were truncated.");
            if (this.aifLeadFrames > 0)
                System.out.println(this.analysisTitle + ": measured AIF leads actual tissue input by " +
                        this.aifLeadFrames +
                        " time points.");
            else if (this.aifLeadFrames < 0)
                System.out.println(this.analysisTitle + ": measured AIF lags actual tissue input by " +
                        (-this.aifLeadFrames) +
                        " time points.");
        } // if verbose

    } // printAnalysisSummary()


    /**
     * Does the registration.
     *
     * @param brainImage if non-null, then a brain image to mask the registered data.
     * @return the exit code of the registration.
     * @throws com.velsavia.apps.register.RegistrationException if there is a problem with the registration.
     * @throws CancelledException                        if the registration is cancelled.
     */
     protected ExitCode doRegistration(final MultiSliceImage brainImage)
            throws com.velsavia.apps.register.RegistrationException,
            CancelledException
    {
        ExitCode observedExitCode;
        // Without registration this returns NORMAL and changes nothing.
        if (this.registration)
        {
            if (this.analysis != null)
                this.analysis.showStatus("registering images ...");

            MultiSliceImage alignedImage = null; // the aligned image
            MultiSliceImage baseImage = null;

            // Progress runs over the analysed frames and is reported with the frame index t.
            if (this.analysis != null)
            {
                this.monitor = new ProgressMonitor(this.analysis, "Registering time series",
                        "", 0, this.nTimePoints - this.nTruncatedFrames);
            }

            // register images

            try
            {
                // Registered frames are saved under names built from outputName, so an output name
                // is required.
                if (this.outputName == null)
                {
                    this.errorMessage = "registration not compatible with ROI analysis";
                    return ExitCode.INVALID_ARGUMENT;
                }
                // Each frame is copied into a new image shaped like the first input and converted
                // to its pixel type, so every frame ends up with the same type.
                PixelDataType transferType = this.inputImages[0].getPixelDataType();
                for (int t = 0; t < this.nTimePoints - this.nTruncatedFrames; t++)
                {
                    this.checkCancelled("Registering time point " + (t + 1), Integer.valueOf(t));
                    // create a new image for this time point
                    alignedImage = this.inputImages[0].getInstance(this.nSlices);

                    for (int s = 0; s < this.nSlices; s++)
                    {
                        // The brain mask is applied only while building the base frame at t ==
                        // nSteadyStates; all other frames are copied unmasked.
                        Object slicePix = MultiContrastAnalysisFrame.getSlicePix(s, t,
                                this.inputImages,
                                this.sliceInSeparateImages,
                                this.nSlices,
                                (t == this.nSteadyStates ? brainImage : null),
                                "time point",
                                false);
                        PixelDataType sliceDataType = MultiContrastAnalysisFrame.getSliceDataType(s, t,
                                this.inputImages,
                                this.sliceInSeparateImages,
                                this.nSlices,
                                false);
                        Object transferedPix = sliceDataType.coerce(slicePix, transferType, true);
                        alignedImage.putSlice(transferedPix, s);
                    }

                    // Frames before the steady state are saved unaligned under the "r"-prefixed
                    // name, so the reopening loop below finds an image for every frame from 0.
                    if (t < this.nSteadyStates)
                    {
                        if (this.verbose)
                            System.out.println(this.analysisTitle + ": skipping registration of non-steady-state time point " + Integer.toString(t + 1));
                        // write the non-steady state image here, because it won't be subsequently aligned
                        alignedImage.write(ImageName.addPrefix(this.outputName + "Time" + Integer.toString(t), "r"));
                        continue;
                    }

                    // first steady-state image is the base image for subsequent image alignments
                    if (t == this.nSteadyStates)
                    {
                        if (this.verbose)
                            System.out.println(this.analysisTitle + ": baseline image for registration, time point " + Integer.toString(t + 1));

                        // The first steady-state frame stays open as the reference for every later
                        // registration; the outer finally block closes it.
                        baseImage = alignedImage;
                        baseImage.write(ImageName.addPrefix(this.outputName + "Time" + Integer.toString(t), "r"));
                        continue; // no need to actually move anything for base image
                    }

                    // Each later frame is written under the plain name and registered to
                    // baseImage, and the plain file is deleted in the finally below. The reopening
                    // loop then expects the registered result under the "r"-prefixed name.
                    String wImageName = this.outputName + "Time" + Integer.toString(t);
                    try
                    {
                        alignedImage.write(wImageName);
                        alignedImage.close();

                        // Only the first, second, fourth and fifth transform parameters are given,
                        // all as 0; the rest are null.
                        TransformSpec xSpec = new TransformSpec(
                                Float.valueOf(0.0f),
                                Float.valueOf(0.0f),
                                (Float) null,
                                Float.valueOf(0.0f),
                                Float.valueOf(0.0f),
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null);

                        // class constructor can throw some exceptions
                        com.velsavia.apps.register.Registration registerTask;
                        try
                        {
                            // Runs one frame at a time: execute starts the task and get blocks
                            // until it finishes.
                            registerTask = new com.velsavia.apps.register.Registration(baseImage,
                                    new String[]{wImageName},
                                    xSpec,
                                    false,
                                    false,
                                    this.intensityThreshold,
                                    com.velsavia.apps.register.CostFunction.RMS_DIFF,
                                    (List) null,
                                    (IndexedTriangleArray) null,
                                    Float.valueOf(0.00001f),
                                    InterpolationType.LINEAR,
                                    false,
                                    false,
                                    true,
                                    (AffineTransform3D) null,
                                    null,
                                    false,
                                    false);
                        }
                        catch (InvalidArgumentException e)
                        {
                            throw new com.velsavia.apps.register.RegistrationException(e.getMessage());
                        }
                        if (this.verbose)
                            System.out.println(this.analysisTitle + ": registering time point " + Integer.toString(t + 1));
                        registerTask.execute();

                        // wait for completion of the registration
                        try
                        {
                            ExitCode exitCode = registerTask.get();
                            // A user cancellation cancels this worker too; any other exit code
                            // that is not NORMAL stops the remaining frames.
                            switch (exitCode)
                            {
                                case NORMAL:
                                    break;

                                case CANCELLED_BY_USER:
                                    this.cancel(false);
                                    return exitCode;

                                default:
                                    this.errorMessage = "registration failed";
                                    return exitCode;
                            }
                        }
                        catch (InterruptedException e1)
                        {
                            this.cancel(false);
                            return ExitCode.CANCELLED_BY_USER;
                        }
                        catch (CancellationException e1)
                        {
                            this.cancel(false);
                            return ExitCode.CANCELLED_BY_USER;
                        }
                        catch (ExecutionException e1)
                        {
                            this.errorMessage = e1.getMessage();
                            return ExitCode.INTERNAL_ERROR;
                        }
                    } // try
                    finally
                    {
                        // baseImage is set by now, because this code runs only for t >
                        // nSteadyStates, after the base frame was stored.
                        MultiSliceImage.deleteImage(wImageName, baseImage.getClass());
                    }
                } // for each time point t
                // The M0 image goes through the same write, register and delete cycle against the
                // same base frame, and is reopened later under the "r"-prefixed M0 name.
                if (this.m0Image != null)
                {
                    String wImageName = this.outputName + "M0";
                    try
                    {
                        this.m0Image.write(wImageName);
                        this.m0Image.close();

                        TransformSpec xSpec = new TransformSpec(
                                Float.valueOf(0.0f),
                                Float.valueOf(0.0f),
                                (Float) null,
                                Float.valueOf(0.0f),
                                Float.valueOf(0.0f),
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null,
                                (Float) null);

                        // class constructor can throw some exceptions
                        com.velsavia.apps.register.Registration registerTask;
                        try
                        {
                            registerTask = new com.velsavia.apps.register.Registration(baseImage,
                                    new String[]{wImageName},
                                    xSpec,
                                    false,
                                    false,
                                    this.intensityThreshold,
                                    com.velsavia.apps.register.CostFunction.RMS_DIFF,
                                    (List) null,
                                    (IndexedTriangleArray) null,
                                    Float.valueOf(0.00001f),
                                    InterpolationType.LINEAR,
                                    false,
                                    false,
                                    true,
                                    (AffineTransform3D) null,
                                    null,
                                    false,
                                    false);
                        }
                        catch (InvalidArgumentException e)
                        {
                            throw new com.velsavia.apps.register.RegistrationException(e.getMessage());
                        }
                        if (this.verbose)
                            System.out.println(this.analysisTitle + ": registering M0 image");
                        registerTask.execute();

                        // wait for completion of the registration
                        try
                        {
                            ExitCode exitCode = registerTask.get();
                            switch (exitCode)
                            {
                                case NORMAL:
                                    break;

                                case CANCELLED_BY_USER:
                                    this.cancel(false);
                                    return exitCode;

                                default:
                                    this.errorMessage = "registration failed";
                                    return exitCode;
                            }
                        }
                        catch (InterruptedException e1)
                        {
                            this.cancel(false);
                            return ExitCode.CANCELLED_BY_USER;
                        }
                        catch (CancellationException e1)
                        {
                            this.cancel(false);
                            return ExitCode.CANCELLED_BY_USER;
                        }
                        catch (ExecutionException e1)
                        {
                            this.errorMessage = "registration failed: " + e1.getMessage();
                            return ExitCode.NON_SPECIFIC_ERROR;
                        }
                    } // try
                    finally
                    {
                        MultiSliceImage.deleteImage(wImageName, baseImage.getClass());
                    }
                }
            }
            catch (InvalidImageException e)
            {
                this.errorMessage = "analysis failed (invalid image): " + e.getMessage();
                return ExitCode.INVALID_IMAGE_ERROR;
            }
            catch (InvalidArgumentException e)
            {
                this.errorMessage = "analysis failed: " + e.getMessage();
                return ExitCode.INTERNAL_ERROR;
            }
            catch (java.io.IOException e)
            {
                this.errorMessage = "analysis failed (I/O error): " + e.getMessage();
                return ExitCode.IO_ERROR;
            }
            finally
            {
                // The monitor and the base image are released whether registration succeeds or
                // fails.
                if (this.monitor != null)
                    this.monitor.close();
                // close registered images
                if (baseImage != null)
                {
                    try
                    {
                        baseImage.close();
                    }
                    catch (InvalidImageException e)
                    {
                        // do nothing
                    }
                    catch (IOException e)
                    {
                        // do nothing
                    }
                }
            }

            // The original inputs are closed before the array is replaced by the reopened
            // registered frames.
            for (int i = 0; i < this.inputImages.length; i++)
            {
                try
                {
                    this.inputImages[i].close();
                }
                catch (InvalidImageException e)
                {
                    // do nothing
                }
                catch (IOException e)
                {
                    // do nothing
                }
            }

            // One image per analysed frame, each holding all nSlices locations; frame i comes from
            // the "r"-prefixed outputName + "Time" + i image.
            this.inputImages = new MultiSliceImage[this.nTimePoints - this.nTruncatedFrames]; // now have registered copies of images
            for (int i = 0; i < this.inputImages.length; i++)
            {
                String imageName = ImageName.addPrefix(this.outputName + "Time" + Integer.toString(i), "r");
                try
                {
                    this.inputImages[i] = MultiSliceImage.getInstance(imageName, "r");
                }
                catch (java.io.FileNotFoundException e)
                {
                    this.errorMessage = "analysis failed: couldn't reopen registered image " + imageName;
                    return ExitCode.INTERNAL_ERROR;
                }
            }
            if (this.m0Image != null)
            {
                try
                {
                    this.m0Image.close();
                }
                catch (InvalidImageException e)
                {
                    // do nothing
                }
                catch (IOException e)
                {
                    // do nothing
                }
                String m0ImageName = ImageName.addPrefix(this.outputName + "M0", "r");
                try
                {
                    this.m0Image = MultiSliceImage.getInstance(m0ImageName, "r");
                }
                catch (java.io.FileNotFoundException e)
                {
                    this.errorMessage = "analysis failed: couldn't reopen registered M0 image " + m0ImageName;
                    return ExitCode.INTERNAL_ERROR;
                }
            }
            // Each image in the new array holds one frame, which is the layout the slice readers
            // assume when this flag is false and there are several images.
            this.sliceInSeparateImages = false; // each registered image holds one time point
        } // if registration
        observedExitCode = ExitCode.NORMAL;
        return observedExitCode;
    } // doRegistration()

    /**
     * Finds the brain mask.
     * @return an image containing the brain mask.
     * @throws CancelledException if the brain finding was cancelled.
     * @throws InvalidImageException if the input image appears to be invalid.
     * @throws InvalidArgumentException if there was a problem extracting the images.
     */
    private MultiSliceImage findBrain()
            throws CancelledException,
            InvalidImageException,
            InvalidArgumentException
    {
        MultiSliceImage brainImage = null;
        // Returns null when brain finding is off; callers then pass null as the mask to the slice
        // readers.
        if (this.brainFinder)
        {
            if (this.verbose)
                System.out.println(this.analysisTitle + ": isolating brain.");
            if (this.analysis != null)
                this.analysis.showStatus("isolating brain ...");

            // check for enough slices
            if (this.nSlices < 4)
            {
                // Fewer than four locations produce only a warning, and brain finding still runs.
                if (this.analysis != null)
                    JOptionPane.showMessageDialog(this.analysis,
                            "image may not have enough slices for successful Brain Finding",
                            "Not Enough Slices",
                            JOptionPane.WARNING_MESSAGE);
                else
                    System.err.println(this.analysisTitle + ": WARNING: image may not have enough slices for successful Brain Finding.");
            }

            try
            {
                // The mask source is frame 0 of every location, unmasked and converted to the new
                // image's pixel type.
                brainImage = this.inputImages[0].getInstance(this.nSlices);
                PixelDataType transferType = brainImage.getPixelDataType();
                for (int s = 0; s < this.nSlices; s++)
                {
                    Object slicePix = MultiContrastAnalysisFrame.getSlicePix(s, 0,
                            this.inputImages,
                            this.sliceInSeparateImages,
                            this.nSlices,
                            null, // source image
                            "time point",
                            false);
                    PixelDataType sliceDataType = MultiContrastAnalysisFrame.getSliceDataType(s, 0,
                            this.inputImages,
                            this.sliceInSeparateImages,
                            this.nSlices,
                            false);
                    Object transferedPix = sliceDataType.coerce(slicePix, transferType, true);
                    brainImage.putSlice(transferedPix, s);
                }
                BrainFinder brainFinder = new BrainFinder(this.analysis,
                        brainImage,
                        (File) null,
                        true,
                        false,
                        2000,
                        1000,
                        0.5f,
                        false, false, false, true);

                // execute starts the brain finder and get below blocks until it ends; the image
                // handed to it is the one returned.
                brainFinder.execute(); // try to find the brain
                // wait for, and get brain mask
                try
                {
                    ExitCode brainFindingExitCode = brainFinder.get();
                    // A user cancellation becomes CancelledException and any other code besides
                    // NORMAL becomes InvalidArgumentException. doInBackground maps these to
                    // CANCELLED_BY_USER and NON_SPECIFIC_ERROR.
                    switch (brainFindingExitCode)
                    {
                        case NORMAL:
                            break;

                        case CANCELLED_BY_USER:
                            throw new CancelledException("brain finding cancelled");

                        default:
                            throw new InvalidArgumentException("brain finder failed");
                    }
                } // try
                catch (InterruptedException e)
                {
                    throw new CancelledException();
                }
                catch (CancellationException e)
                {
                    throw new CancelledException();
                }
                catch (ExecutionException e)
                {
                    throw new InvalidArgumentException("brain finding failed: " + e.getMessage());
                }
            }
            catch (IOException e)
            {
                // I/O and brain-finder failures are raised as InternalError, which doInBackground
                // does not catch.
                throw new InternalError(this.analysisTitle + ": ERROR: " + e.getMessage());
            }
            catch (BrainFinderException e)
            {
                throw new InternalError(this.analysisTitle + ": ERROR: " + e.getMessage());
            }
        } // if brainFinder
        return brainImage;
    }

    /**
     * Returns the AIF for this analysis.
     *
     * @param brainImage the optional brain mask.
     * @return the AIF, as a plasma conc./time array.
     * @throws InvalidArgumentException if there was some other problem.
     * @throws IOException              if there was a problem reading an AIF file.
     * @throws InvalidImageException    if there was a problem with the input images.
     * @throws CancelledException       if the analysis was cancelled.
     */
    final float[] getAif(final MultiSliceImage brainImage)
            throws InvalidArgumentException,
            IOException,
            InvalidImageException,
            CancelledException
    {
        float[] result;

        // The AIF window starts at arrival, moved |aifLeadFrames| later when the AIF lags: arrival
        // 6 with aifLeadFrames -2 gives 8. A positive lead leaves it at 6 and is handled by
        // trimming in doInBackground.
        int offset = this.contrastArrivalImage;
        if (this.aifLeadFrames < 0)
            offset -= this.aifLeadFrames; // shift the offset by |lead frames| if lag frames present
        // Each source returns one value per frame from offset to the last analysed frame,
        // nTimePoints - offset - nTruncatedFrames values in all.
        if (this.aifRoiFileName != null)
            result = getAifFromRoiFile(this.aifRoiFileName,
                    this.inputImages,
                    this.pixelXSize,
                    this.pixelYSize,
                    this.sliceInSeparateImages,
                    this.nSlices,
                    this.nTimePoints,
                    this.nSteadyStates,
                    this.nTruncatedFrames,
                    offset, // AIF arrival index
                    this.sequenceType,
                    this.echoTime,
                    this.flipAngleRadians,
                    this.arterialRelaxivity,
                    this.arterialHaematocrit,
                    this.m0Image,
                    this.aifM0RoiFileName,
                    brainImage);
        else if (this.aifInputFileName != null)
            result = readAifFile(this.aifInputFileName,
                    this.nTimePoints,
                    offset,
                    this.nTruncatedFrames,
                    this.arterialHaematocrit);
        else
            result = getAutoAif(this.inputImages,
                    this.outputName,
                    this.sliceInSeparateImages,
                    this.nSlices,
                    this.nTimePoints,
                    this.nSteadyStates,
                    this.nTruncatedFrames,
                    offset, // AIF arrival index
                    this.sequenceType,
                    this.echoTime,
                    this.arterialRelaxivity,
                    this.arterialHaematocrit,
                    this.nCandidatePixels,
                    this.nAutoAifPixels,
                    this.writeAutoAifRoi,
                    this.intensityThreshold,
                    this.verbose,
                    this.analysis,
                    this.m0Image,
                    brainImage,
                    this.analysisTitle);
        return result;
    }

	/**
	 * Generates a concentration/time curve from the ROIs in an ROI file.
	 * 
	 * @param aifRoiFileName the name of the ROI file.
	 * @param inputImages an array of input images.
	 * @param pixelXSize the pixel X size (mm).
	 * @param pixelYSize the pixel Y size (mm).
	 * @param sliceInSeparateImages whether slices are in separate images.
	 * @param nSlices the number of spatial slices.
	 * @param nTimePoints the number of time points.
	 * @param nSteadyStates number of time points before the steady-state is reached.
	 * @param nTruncatedFrames number of time points at the end of the input tissue data not to analyse.
	 * @param contrastArrivalImage index of first image with contrast agent.
	 * @param sequenceType the acquisition sequence.
	 * @param echoTime the echo time in seconds.
	 * @param flipAngleRadians the flip angle in radians.
	 * @param arterialRelaxivity the relaxivity (/s/mM).
	 * @param arterialHaematocrit the haematocrit [0-1].
	 * @param m0Image the M0 image, or null if there is none.
	 * @param aifM0RoiFileName the name of the ROI file for the M0 data, or null if there is none.
	 * @param brainImage the optional brain mask, or null if there is none.
     * @return the concentration/time array.
     * @throws InvalidArgumentException if there was some other problem.
     * @throws IOException              if there was a problem reading the ROI file.
	 */
	private static float[] getAifFromRoiFile(final String aifRoiFileName, 
			final MultiSliceImage[] inputImages,
			final float pixelXSize,
			final float pixelYSize,
			final boolean sliceInSeparateImages,
			final int nSlices,
			final int nTimePoints,
			final int nSteadyStates,
			final int nTruncatedFrames,
			final int contrastArrivalImage,
            final AcquisitionType sequenceType,
			final float echoTime,
			final float flipAngleRadians,
			final float arterialRelaxivity,
			final float arterialHaematocrit,
			final MultiSliceImage m0Image,
			final String aifM0RoiFileName,
			final MultiSliceImage brainImage)
			throws InvalidArgumentException,
			IOException
	{
		int i;
        // check for enough images between contrast arrival and end of data
        if (contrastArrivalImage - nSteadyStates <= 0)
            throw new InvalidArgumentException("contrast calculated to arrive before start of scan");
        // Requires at least one baseline frame after the steady state and at least three frames
        // from arrival to the last analysed frame. With 60 frames and 9 truncated, arrival may be
        // at index 48 at most.
        if (contrastArrivalImage > nTimePoints - nTruncatedFrames - 3)
            throw new InvalidArgumentException("contrast calculated to arrive too late for proper analysis");
    
        // check for ROI file
		if (aifRoiFileName == null)
			throw new InvalidArgumentException("no ROI file name supplied");
        // ROI.getROIs returns null for an empty file. Deleted ROIs are then removed, and a list
        // with only deleted ROIs is rejected as well.
        List rois = ROI.getROIs(new FileInputStream(aifRoiFileName));
        if (rois == null) // empty ROI list = null returned by ROI.getROIs
            throw new InvalidArgumentException("ROI file contains no ROIs");

        // Removing by index shifts the later entries down, so i steps back to examine the entry
        // that moved into slot i.
        for (i = 0; i < rois.size(); i++)
            if (((ROI)rois.get(i)).isDeleted()) // remove deleted ROIs
            {
                rois.remove(i);
                i--; // go back after removing an element
            }

        if (rois.size() < 1)
            throw new InvalidArgumentException("ROI file contains no ROIs");

        ROI roi = (ROI)rois.get(0); // get the first ROI
        Integer firstSliceNumber = null, previousSliceNumber = null, sliceNumber;
        boolean all2Dinside3D = true;
        ROI r;
        // Decides whether every ROI was drawn on the same frame. For one input image the frame
        // comes from getSliceIndex; for separate-location images it is the ROI's slice number;
        // with one image per frame the flag stays true.
        for (Iterator roiIterator = rois.iterator(); roiIterator.hasNext(); )
        {
            r = (ROI)roiIterator.next();
            sliceNumber = r.getSlice();
            if (inputImages.length == 1)
            {
                Integer timePointIndex = getSliceIndex(sliceNumber.intValue(),
                        nSlices,
                        nTimePoints,
                        sliceInSeparateImages);
                if (firstSliceNumber == null) // if this is the first ROI
                    firstSliceNumber = timePointIndex;
                if (!timePointIndex.equals(firstSliceNumber))
                    all2Dinside3D = false;
            }
            else    // different slices in different input images
            {
                if (previousSliceNumber == null) // if this is the first ROI
                    previousSliceNumber = sliceNumber;
                if (sliceInSeparateImages)
                    if (!sliceNumber.equals(previousSliceNumber))
                        all2Dinside3D = false;
            }
        }

		float result[];    
		// If all ROIs share one frame, each ROI is applied to every frame of its own location.
		// Otherwise getAifFromRoiList matches ROIs to frames by their image slice number.
		if (all2Dinside3D)
		{
			result = getAifFromRoiSlices(rois,
					inputImages,
					pixelXSize,
					pixelYSize,
					sliceInSeparateImages,
					nSlices,
					nTimePoints,
					nSteadyStates,
					nTruncatedFrames,
					contrastArrivalImage,
		            sequenceType,
		            echoTime,
					flipAngleRadians,
					arterialRelaxivity,
					arterialHaematocrit,
					m0Image,
					aifM0RoiFileName,
					brainImage);
		}
		else
		{
			result = getAifFromRoiList(rois,
					inputImages,
					pixelXSize,
					pixelYSize,
					sliceInSeparateImages,
					nSlices,
					nTimePoints,
					nSteadyStates,
					nTruncatedFrames,
					contrastArrivalImage,
		            sequenceType,
		            echoTime,
					flipAngleRadians,
					arterialRelaxivity,
					arterialHaematocrit,
					m0Image,
					aifM0RoiFileName,
					brainImage);
		}
		return result;
	}

	/**
	 * Generates a concentration/time curve from ROIs that were all defined on the same time point;
	 * each ROI is applied to every time point of its slice.
	 * 
	 * @return the concentration / time series.
	 */
	private static float[] getAifFromRoiSlices(final List rois,
			final MultiSliceImage[] inputImages,
			final float pixelXSize,
			final float pixelYSize,
			final boolean sliceInSeparateImages,
			final int nSlices,
			final int nTimePoints,
			final int nSteadyStates,
			final int nTruncatedFrames,
			final int contrastArrivalImage,
            final AcquisitionType sequenceType,
            final float echoTime,
			final float flipAngleRadians,
			final float arterialRelaxivity,
			final float arterialHaematocrit,
			final MultiSliceImage m0Image,
			final String aifM0RoiFileName,
			final MultiSliceImage brainImage)
			throws InvalidArgumentException
	{
		float[] result;
        try
        {
        	// get average signal intensity in region pre/post contrast
            final int nColumnsInSlice = inputImages[0].getNCols();
            final int nRowsInSlice = inputImages[0].getNRows();
            // The baseline covers frames nSteadyStates to contrastArrivalImage - 1, and the curve
            // covers contrastArrivalImage to the last analysed frame. With 2 steady-state frames,
            // arrival at 6, 60 frames and 9 truncated, that is 4 baseline values and 45 curve
            // values.
            final int preContrastValues = contrastArrivalImage - nSteadyStates;
            final int postContrastValues = nTimePoints - contrastArrivalImage - nTruncatedFrames;
            final double[] preContrastMeans = new double[preContrastValues];
            final double[] postContrastMeans = new double[postContrastValues];
            try
            {
                double mean;
                double sumR, area;
                ROIStats roiStats;
                ROI roi;

                // Frames before nSteadyStates are still read, but the branch below discards their
                // means.
                for (int timePoint = 0; timePoint < nTimePoints - nTruncatedFrames; timePoint++)
                {
                    sumR = 0.0;
                    area = 0.0;
                    for (Iterator roiIterator = rois.iterator(); roiIterator.hasNext(); )
                    {
                        roi = (ROI) roiIterator.next();

                        // The ROI's location is worked out for each frame and ROI, and its stats
                        // are cleared before each use because the same ROI object is reused across
                        // frames.
                        int sliceIndex = getRoiSliceIndex(roi,
                                inputImages,
                                nSlices,
                                nTimePoints,
                                sliceInSeparateImages);
                        PixelDataType sliceDataType = MultiContrastAnalysisFrame.getSliceDataType(sliceIndex, timePoint,
                        		inputImages,
                        		sliceInSeparateImages,
                                nSlices,
                        		false);
                        Object slicePix = MultiContrastAnalysisFrame.getSlicePix(sliceIndex, timePoint,
                                inputImages,
                                sliceInSeparateImages,
                                nSlices,
                                brainImage,
                                "time point",
                                false);
                        roi.clearStats();
                        roiStats = roi.getStats(slicePix,
                                sliceDataType,
                                nColumnsInSlice,
                                nRowsInSlice,
                                0,
                                pixelXSize,
                                pixelYSize,
                                null); // no ComplexMode here

                        if (roiStats.area == 0.0)
                            throw new InvalidArgumentException("ROI for has zero area; please only use ROIs that enclose an area");

                        mean = roiStats.mean;
                        // The mean is weighted by area. ROI A of area 20 with mean 100 and ROI B
                        // of area 10 with mean 160 give (2000 + 1600) / 30 = 120.
                        sumR = sumR + mean * roiStats.area;
                        area = area + roiStats.area;
                    } // for each ROI
                    // area is positive here, because rois is not empty and each ROI's area was
                    // checked above.
                    mean = sumR / area; // this is the area-weighted mean over all ROI regions
                    // Frames are sorted by index: from contrastArrivalImage on they go into the
                    // curve, from nSteadyStates on into the baseline, and earlier frames are
                    // dropped.
                    if (timePoint >= contrastArrivalImage)
                    {
                        postContrastMeans[timePoint - contrastArrivalImage] = mean;
                    }
                    else if (timePoint >= nSteadyStates)
                    {
                        preContrastMeans[timePoint - nSteadyStates] = mean;
                    }
                } // for each time point
            } // try
            catch (ROIException e)
            {
                throw new InvalidArgumentException("couldn't get contrast agent conc.: " + e.getMessage());
            }

            double sum = 0.0;
            for (int c = 0; c < preContrastMeans.length; c++)
                sum += preContrastMeans[c];
            // preContrastMeans is never empty, because getAifFromRoiFile checked that
            // contrastArrivalImage > nSteadyStates.
            final double preContrastMeanI = sum / preContrastMeans.length; // mean signal over all time points pre-contrast

            double m0MeanValue = 0.0;
            // Without an M0 image the conversion receives 0.0; with one, getM0Intensity requires
            // the M0 ROI file.
            if (m0Image != null)
            {
                m0MeanValue = getM0Intensity(m0Image,
                        aifM0RoiFileName,
                        nColumnsInSlice,
                        nRowsInSlice,
                        pixelXSize,
                        pixelYSize);
            } // if m0Image != null

            // now calculate the concentrations

            float[] aifArray = new float[postContrastMeans.length];
            for (int c = 0; c < postContrastMeans.length; c++)
            {
                try
                {
                    // Each curve mean is converted against the single baseline mean and M0 value,
                    // using the relaxivity and haematocrit the caller passed: arterial values for
                    // the AIF, tissue values for a tissue ROI.
                    aifArray[c] = sequenceType.getConcentration(postContrastMeans[c],
                            preContrastMeanI,
                            m0MeanValue,
                            arterialRelaxivity,
                            arterialHaematocrit,
                            echoTime,
                            flipAngleRadians);
                }
                catch (InvalidArgumentException e)
                {
                    throw new InvalidArgumentException("couldn't find arterial input function: " + e.getMessage());
                }
            }
            result = aifArray;
        } // try
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException("while getting conc/time curve: " + e.getMessage());
        }
        return result;
	}

	/**
	 * Generates a concentration/time curve from ROIs that may be defined on different time points;
	 * at each time point, the ROIs defined on the image slices of that time point are used.
	 * 
	 * @return the concentration / time series.
	 */
	private static float[] getAifFromRoiList(final List rois,
			final MultiSliceImage[] inputImages,
			final float pixelXSize,
			final float pixelYSize,
			final boolean sliceInSeparateImages,
			final int nSlices,
			final int nTimePoints,
			final int nSteadyStates,
			final int nTruncatedFrames,
			final int contrastArrivalImage,
            final AcquisitionType sequenceType,
            final float echoTime,
			final float flipAngleRadians,
			final float arterialRelaxivity,
			final float arterialHaematocrit,
			final MultiSliceImage m0Image,
			final String aifM0RoiFileName,
			final MultiSliceImage brainImage)
			throws InvalidArgumentException
	{
        try
        {
            final int nColumnsInSlice = inputImages[0].getNCols();
            final int nRowsInSlice = inputImages[0].getNRows();
            final double[] preContrastMeans = new double[contrastArrivalImage - nSteadyStates];
            final double[] postContrastMeans = new double[nTimePoints - contrastArrivalImage - nTruncatedFrames];
            // For each frame the ROIs are collected location by location, keyed on the image slice
            // number they were drawn on.
            for (int timePoint = 0; timePoint < nTimePoints - nTruncatedFrames; timePoint++)
            {
                double sumR = 0.0;
                double area = 0.0;
                for (int sliceIndex = 0; sliceIndex < nSlices; sliceIndex++)
                {
                    // the image slice number on which ROIs for this slice and time point are defined
                    int imageSlice;
                    // Slice number for this location and frame. For one location-major image,
                    // location 1 at frame 4 with 10 frames is 1*10 + 4 = 14. For one time-major
                    // image with 3 locations it is 4*3 + 1 = 13. Separate-location images use the
                    // frame index, and one-image-per-frame inputs use the location.
                    if (inputImages.length == 1)
                    {
                        if (sliceInSeparateImages)
                            imageSlice = sliceIndex * nTimePoints + timePoint;
                        else
                            imageSlice = timePoint * nSlices + sliceIndex;
                    }
                    else if (sliceInSeparateImages)
                        imageSlice = timePoint;
                    else
                        imageSlice = sliceIndex;

                    // Only ROIs on exactly that slice number are used, and their stats are cleared
                    // before reuse.
                    List sliceRois = new LinkedList();
                    for (Iterator roiIterator = rois.iterator(); roiIterator.hasNext(); )
                    {
                        ROI roi = (ROI) roiIterator.next();
                        if (roi.getSlice() == imageSlice)
                        {
                            sliceRois.add(roi);
                            roi.clearStats();
                        }
                    }
                    try
                    {
                        if (sliceRois.size() > 0)
                        {
                            Object slicePix = MultiContrastAnalysisFrame.getSlicePix(sliceIndex, timePoint,
                                    inputImages,
                                    sliceInSeparateImages,
                                    nSlices,
                                    brainImage,
                                    "time point",
                                    false);
                            PixelDataType sliceDataType = MultiContrastAnalysisFrame.getSliceDataType(sliceIndex, timePoint,
                                    inputImages,
                                    sliceInSeparateImages,
                                    nSlices,
                                    false);
                            ROIStats roiStats;
                            // Two or more ROIs on one slice are measured together as a union; a
                            // single ROI is measured alone.
                            if (sliceRois.size() > 1)
                                roiStats = ROI.getStats(sliceRois,
                                        slicePix,
                                        sliceDataType,
                                        nColumnsInSlice,
                                        nRowsInSlice,
                                        0,
                                        pixelXSize,
                                        pixelYSize,
                                        CombineMode.UNION,
                                        MaskAction.NONE,
                                        0.0,
                                        null); // no ComplexMode here
                            else
                                roiStats = ((ROI) sliceRois.get(0)).getStats(slicePix,
                                        sliceDataType,
                                        nColumnsInSlice,
                                        nRowsInSlice,
                                        0,
                                        pixelXSize,
                                        pixelYSize,
                                        null); // no ComplexMode here
                            if (roiStats == null || roiStats.area == 0.0)
                                throw new InvalidArgumentException("ROI has zero area; please only use ROIs that enclose an area");
                            sumR = sumR + roiStats.mean * roiStats.area;
                            area = area + roiStats.area;
                        }
                    }
                    catch (ROIException e)
                    {
                        throw new InvalidArgumentException("couldn't get contrast agent conc: " + e.getMessage());
                    }
                } // for each slice
                // Every frame from 0 to the last analysed one, steady-state frames included, needs
                // at least one ROI; a frame without any is rejected.
                if (area == 0.0)
                    throw new InvalidArgumentException("no ROIs defined for time point " + (timePoint + 1));
                double mean = sumR / area; // this is the area-weighted mean over all ROI regions
                if (timePoint >= contrastArrivalImage)
                    postContrastMeans[timePoint - contrastArrivalImage] = mean;
                else if (timePoint >= nSteadyStates)
                    preContrastMeans[timePoint - nSteadyStates] = mean;
            } // for each time point

            double sum = 0.0;
            for (int c = 0; c < preContrastMeans.length; c++)
                sum += preContrastMeans[c];
            // Same baseline as in getAifFromRoiSlices, the mean over frames nSteadyStates to
            // contrastArrivalImage - 1.
            final double preContrastMeanI = sum / preContrastMeans.length;

            double m0MeanValue = 0.0;
            if (m0Image != null)
                m0MeanValue = getM0Intensity(m0Image,
                        aifM0RoiFileName,
                        nColumnsInSlice,
                        nRowsInSlice,
                        pixelXSize,
                        pixelYSize);

            float[] result = new float[postContrastMeans.length];
            for (int c = 0; c < postContrastMeans.length; c++)
            {
                try
                {
                    result[c] = sequenceType.getConcentration(postContrastMeans[c],
                            preContrastMeanI,
                            m0MeanValue,
                            arterialRelaxivity,
                            arterialHaematocrit,
                            echoTime,
                            flipAngleRadians);
                }
                catch (InvalidArgumentException e)
                {
                    throw new InvalidArgumentException("couldn't find concentration function: " + e.getMessage());
                }
            }
            return result;
        }
        catch (InvalidImageException e)
        {
            throw new InvalidArgumentException("invalid image " + e.getMessage());
        }
	}

    /**
     * Get a value for the M0 image within an ROI.
     *
     * @param m0Image        the M0 image to analyse.
     * @param aifM0RoiFileName the ROI file defining the region on the M0 image.
     * @param imageCols the number of columns in the images to be analysed.
     * @param imageRows the number of rows in the images to be analysed.
     * @param pixelXSize the x-pixel size of the images to be analysed, in mm.
     * @param pixelYSize the y-pixel size of the images to be analysed, in mm.
     * @return the average M0 image in the region of interest.
     * @throws InvalidArgumentException if the M0 ROIs cannot be used.
     * @throws InvalidImageException    if the M0 image cannot be read.
     */
    private static double getM0Intensity(final MultiSliceImage m0Image,
                                         final String aifM0RoiFileName,
                                         final int imageCols,
                                         final int imageRows,
                                         final float pixelXSize,
                                         final float pixelYSize)
            throws InvalidArgumentException,
            InvalidImageException
    {
        double m0Value;
        // The result is the area-weighted mean of M0 pixels inside the M0 ROIs, each read from its
        // own slice of the M0 image. An M0 image without its ROI file is rejected.
        if (aifM0RoiFileName == null)
            throw new InvalidArgumentException("name of corresponding M0 ROI file not supplied");
        else
        {
            // get the ROI file
            m0Value = 0.0;
            try
            {
                List m0Rois = ROI.getROIs(new FileInputStream(aifM0RoiFileName));
                // Deleted ROIs are removed through the iterator, which is allowed while iterating.
                if (m0Rois == null || m0Rois.size() == 0)
                    throw new InvalidArgumentException("M0 ROI file contains no ROIs");
                // remove deleted ROIs
                for (Iterator roiIterator = m0Rois.iterator(); roiIterator.hasNext(); )
                {
                    ROI r = (ROI)roiIterator.next();
                    if (r.isDeleted())
                        roiIterator.remove();
                }
                double mean;
                double sumR = 0.0, area = 0.0;
                ROI r;
                ROIStats roiStats;
                int sliceNumber;
                int nM0Slices = m0Image.getTotalNSlices();
                for (Iterator roiIterator = m0Rois.iterator(); roiIterator.hasNext(); )
                {
                    r = (ROI)roiIterator.next();
                    sliceNumber = r.getSlice();
                    // Slice numbers count over all slices of the M0 image.
                    if (sliceNumber >= nM0Slices)
                        throw new InvalidArgumentException("ROI in M0 ROI file defined on a slice outside the range of M0 image");
                    Object slicePixelsObj = m0Image.getSlice(sliceNumber);
                    r.clearStats();
                    roiStats = r.getStats(slicePixelsObj,
                            m0Image.getPixelDataType(), // same data type as original image
                            imageCols,
                            imageRows,
                            0,
                            pixelXSize,
                            pixelYSize,
                            null); // no ComplexMode here
                    if (roiStats.area == 0.0)
                        throw new InvalidArgumentException("ROI for M0 image has zero area; " +
                                "please only use ROIs that enclose an area");
                    mean = roiStats.mean;
                    sumR = sumR + mean * roiStats.area;
                    area = area + roiStats.area;
                } // for each roi
                // Weighted as in the series ROIs: areas 20 and 10 with means 100 and 160 give 120.
                m0Value = sumR / area; // this is the area-weighted mean over all ROI regions
            } // try
            catch (FileNotFoundException e)
            {
                throw new InvalidArgumentException("M0 ROI file \"" + aifM0RoiFileName + "\": file not found");
            }
            catch (IOException e)
            {
                throw new InvalidArgumentException("couldn't get M0 intensity: " + e.getMessage());
            }
            catch (ROIException e)
            {
                throw new InvalidArgumentException("couldn't get M0 intensity: " + e.getMessage());
            }
        } // else

        return m0Value;
    }

    /**
     * Returns the index of the spatial slice on which an ROI is defined.
     */
    static int getRoiSliceIndex(final ROI roi,
                                final MultiSliceImage[] inputImages,
                                final int nSlices,
                                final int nTimePoints,
                                final boolean sliceInSeparateImages)
            throws InvalidArgumentException,
            InvalidImageException
    {
        int sliceIndex, sliceNumber;

        sliceNumber = roi.getSlice();
        // One input image: the slice count must be a multiple of nTimePoints. The location is
        // slice / nTimePoints when location-major and slice % nSlices when time-major. Slice 25
        // with 10 frames and 3 locations gives 2 or 1.
        if (inputImages.length == 1)
        {
            if (inputImages[0].getTotalNSlices() % nTimePoints != 0)
                throw new InvalidArgumentException("number of slices in input image is not a multiple of the number of time points");

            if (sliceInSeparateImages)
                sliceIndex = sliceNumber / nTimePoints;
            else
                sliceIndex = sliceNumber % nSlices;
        }
        else    // slices in different images
        {
            if (sliceInSeparateImages)
            {
                // Separate-location images: the location is the index of the input whose suggested
                // file name equals the image source recorded in the ROI.
                String imageSource = roi.getImageSource();
                if (imageSource == null || imageSource.length() == 0)
                    throw new InvalidArgumentException("couldn't get contrast agent conc.; " +
                            "image on which ROIs were defined cannot be found in ROI file");
                sliceIndex = -1;
                for (int i = 0; i < inputImages.length; i++)
                {
                    if (inputImages[i].getSuggestedFileName().compareTo(imageSource) == 0)
                    {
                        sliceIndex = i;
                        break;
                    }
                }
                if (sliceIndex < 0)
                    throw new InvalidArgumentException("couldn't get contrast agent conc.; " +
                            "image on which ROIs were defined cannot be found");
            }
            else
                sliceIndex = sliceNumber;
        }
        // An index at or above nSlices is rejected whatever the layout.
        if (sliceIndex >= nSlices) // ROI is defined on a slice outside slice range
            throw new InvalidArgumentException("couldn't get contrast agent conc.; " +
                    "ROI is defined on a slice outside the slice range");
        return sliceIndex;
    }

    /**
     * Returns the time point index corresponding to the image slice number of an ROI,
     * when all the data is in a single image.
     *
     * @param roiSlice           slice number of the ROI.
     * @param nSlices            number of slices in the input data.
     * @param nTimePoints        number of time points in the input data.
     * @param sliceInSeparateImages whether the slice locations are stored one after the other.
     * @return time point index.
     */
    static int getSliceIndex(final int roiSlice,
                             final int nSlices,
                             final int nTimePoints,
                             final boolean sliceInSeparateImages)
    {
        int result;
        // Inverse of the single-image layouts. Slice 25 with 10 frames and 3 locations is frame 25
        // % 10 = 5 when location-major and 25 / 3 = 8 when time-major.
        if (sliceInSeparateImages)
            result = roiSlice % nTimePoints;
        else
            result = roiSlice / nSlices;

        return result;
    }

    /**
     * Reads an AIF file, and returns a plasma concentration AIF.
     *
     * @param aifName         name of AIF file to read.
     * @param nTimePoints     number of time points.
     * @param aifArrivalIndex index number of first image after contrast arrival.
     * @param nTruncatedImages number of time points at the end not to analyse.
     * @param haematocrit     blood haematocrit value (between 0.0 and 1.0) for concentration calculations.
     * @return AIF.
     * @throws IOException if there is any problem.
     */
    private static float[] readAifFile(final String aifName,
                                       final int nTimePoints,
                                       final int aifArrivalIndex,
                                       final int nTruncatedImages,
                                       final float haematocrit)
            throws IOException
    {
        int i, j;

        // Each data line gives a time and a whole-blood concentration. One line is read per frame
        // up to the last analysed frame, and any further lines are ignored.
        File aifFile = new File(aifName);
        if (!aifFile.exists())
            throw new IOException("AIF file " + aifName + " does not exist");
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(aifFile)));
        // Only frames from aifArrivalIndex on are kept: 60 frames, arrival at 6 and 9 truncated
        // give 45 values.
        float[] result = new float[nTimePoints - aifArrivalIndex - nTruncatedImages];
        String contrastString = null;
        int lineNumber = 0;
        try
        {
            for (i = 0; i < nTimePoints - nTruncatedImages; i++)
            {
                contrastString = in.readLine();
                lineNumber++;
                if (contrastString == null)
                    throw new IOException("could not read time point " + Integer.toString(i + 1) +
                            "; not enought time points in AIF file");
                contrastString = contrastString.trim();
                // Lines starting with "/" or "#" are skipped and do not count as frames. A blank
                // line is not skipped, and its empty first token fails to parse as a time.
                while (contrastString.startsWith("/") || contrastString.startsWith("#"))
                {
                    // skip comment lines
                    contrastString = in.readLine();
                    lineNumber++;
                    if (contrastString == null)
                        throw new IOException("could not read time point " + Integer.toString(i + 1) +
                                "; not enough time points in AIF file");
                    contrastString = contrastString.trim();
                }

                j = 0;
                // j stops at the first whitespace, so the tokens may be separated by spaces or
                // tabs.
                while (j < contrastString.length() && !Character.isWhitespace(contrastString.charAt(j)))
                    j = j + 1;
                try
                {
                    // time value is ignored, because we expect images to be equally spaced
                    Float.parseFloat(contrastString.substring(0, j));
                }
                catch (NumberFormatException e)
                {
                    throw new IOException("could not read time point, line " + lineNumber + ", \"" + contrastString + "\"");
                }

                contrastString = contrastString.substring(j, contrastString.length()).trim();
                // now contrastString points to contrast concentration

                j = 0;
                while (j < contrastString.length() && !Character.isWhitespace(contrastString.charAt(j)))
                    j = j + 1; // move to next whitespace character
                try
                {
                    // Lines before arrival are checked only for their time; their concentration is
                    // not read. A whole-blood value of 1.1 with haematocrit 0.45 becomes plasma
                    // 2.0.
                    if (i - aifArrivalIndex >= 0)
                    {
                        // copy contrast values
                        result[i - aifArrivalIndex] = Float.parseFloat(contrastString.substring(0, j));
                        // convert from blood concentration to plasma concentration
                        result[i - aifArrivalIndex] /= (1.0f - haematocrit);
                    }
                }
                catch (NumberFormatException e)
                {
                    throw new IOException("could not read contrast agent conc., line " + lineNumber);
                }
            }
        }
        finally
        {
            // The reader is closed even when a line fails to parse.
            in.close();
        }

        return result;

    } // readAifFile()

    /**
     * Gets the automatic AIF: the candidate pixels with the largest signal range are selected, a gamma-variate
     * is fitted to each, and the concentration curves of the best-scoring pixels are averaged.
     *
     * @param images           the dynamic images.
     * @param roiFile          if non-null, the base filename for the ROI file in which to store the AIF pixels.
     * @param sliceInSeparateImages whether each slice is in a separate input image.
     * @param nSlices          number of slices in input data.
     * @param nTimePoints      number of time points in input data.
     * @param nSteadyStates    number of time points before the steady state is reached.
     * @param nTruncatedFrames number of time frames to omit from analysis.
     * @param aifArrivalIndex  the index of the first time-point after the arrival of the bolus.
     * @param echoTimeS        the echo time, in seconds.
     * @param arterialR        the arterial blood contrast agent linear relaxivity, (/s/mM)
     * @param arterialH        the blood haematocrit, as a fraction.
     * @param nCandidates      the number of candidate pixels for the AIF.
     * @param nAutoPixels      the final number of pixels for the AIF.
     * @param writeRoi         if true then write out the final set of ROIs used for the analysis.
     * @param threshold        if non-null an intensity threshold to be exceeded.
     * @param brainFinderImage optional brain mask image, or null if none.
     * @return the contrast concentration AIF.
     * @throws InvalidArgumentException if the pixels could not be found.
     * @throws InvalidImageException    if the images are invalid.
     * @throws CancelledException       if analysis is cancelled.
     */
    protected float[] getAutoAif(MultiSliceImage[] images,
                                 String roiFile,
                                 boolean sliceInSeparateImages,
                                 int nSlices,
                                 int nTimePoints,
                                 int nSteadyStates,
                                 int nTruncatedFrames,
                                 int aifArrivalIndex,
                                 AcquisitionType sequenceType,
                                 float echoTimeS,
                                 float arterialR,
                                 float arterialH,
                                 int nCandidates,
                                 int nAutoPixels,
                                 boolean writeRoi,
                                 Double threshold,
                                 boolean verbose,
                                 PerfusionAnalysis analysis,
                                 MultiSliceImage m0Image,
                                 MultiSliceImage brainFinderImage,
                                 String analysisTitle)
            throws InvalidArgumentException,
            InvalidImageException,
            CancelledException
    {
        int i, j;
        float slope;

        // set up the candidate arrays
        float bestSlope[] = new float[nCandidates];
        // Parallel arrays indexed by candidate slot. bestSlope starts at zero, so once slot 0 is
        // filled a pixel needs a range above 0 to enter. Unfilled slots keep a null ROI, which
        // later loops skip.
        ROI candidates[] = new ROI[nCandidates];
        float fitScore[] = new float[nCandidates];
        // Holds the post-arrival frames of one location. It is reused by the candidate search, the
        // fits and the final averaging.
        float[][] timeSeries = new float[nTimePoints - aifArrivalIndex - nTruncatedFrames][];
        final int nColumnsInSlice = images[0].getNCols();
        final int nRowsInSlice = images[0].getNRows();

        // Starting at -Float.MAX_VALUE lets the first pixel take slot 0. The search below then
        // picks an empty slot as the smallest, so later pixels fill the remaining slots in order
        // before displacing anyone.
        float lowestBestSlope = -Float.MAX_VALUE;
        int lowestBestSlopeIndex = 0;

        PixelDataType m0DataType = null;
        if (m0Image != null)
            m0DataType = m0Image.getPixelDataType();

        // try each pixel in each slice
        for (int slice = 0; slice < nSlices; slice++)
        {
            // Only frames from arrival on are read, because candidates are ranked by their signal
            // range after arrival.
            for (int t = 0; t < nTimePoints - aifArrivalIndex - nTruncatedFrames; t++)
            {
                timeSeries[t] = (float[]) MultiContrastAnalysisFrame.getSlicePix(slice, t + aifArrivalIndex,
                        images,
                        sliceInSeparateImages,
                        nSlices,
                        brainFinderImage,
                        "time point",
                        true);
            }
            for (int i_row = 0; i_row < nRowsInSlice; i_row++)
            {
                for (int col = 0; col < nColumnsInSlice; col++)
                {
                    float min = Float.MAX_VALUE;
                    float max = -Float.MAX_VALUE;
                    int pixelIndex = i_row * nColumnsInSlice + col;

                    for (int t = 0; t < nTimePoints - aifArrivalIndex - nTruncatedFrames; t++) // find min. and max.
                    {
                        if (timeSeries[t][pixelIndex] < min)
                            min = timeSeries[t][pixelIndex];
                        if (timeSeries[t][pixelIndex] > max)
                            max = timeSeries[t][pixelIndex];
                    }
                    // use the signal range after contrast arrival
                    slope = max - min;
                    // if this is one of the largest ranges seen so far
                    if ((threshold==null || max > threshold) && slope > lowestBestSlope)
                    {
                        // The new pixel replaces the smallest kept range, and a linear search
                        // finds the next smallest. Kept ranges 50, 80, 65 with a new range of 70
                        // become 70, 80, 65, with 65 next to beat. If a threshold is set, the
                        // pixel's post-arrival maximum must be strictly above it.
                        bestSlope[lowestBestSlopeIndex] = slope; // replace the lowest one with this value ...
                        // The one-pixel ROI is placed in mm from the image centre: with 4 columns
                        // of 1 mm, column 0 is at x = -2.0 and column 3 at x = 1.0.
                        try
                        {
                            // coordinates are relative to the centre of the image
                            candidates[lowestBestSlopeIndex] =
                                    new RectangularROI(this.pixelXSize * (col - nColumnsInSlice / 2.0),
                                            this.pixelYSize * (i_row - nRowsInSlice / 2.0),
                                            this.pixelXSize,
                                            this.pixelYSize);
                            candidates[lowestBestSlopeIndex].setSlice(slice); // remember the slice number
                        }
                        catch (ROIException e)
                        {
                            throw new InternalError("in PerfusionWorker.getAutoAIF(): " + e.getMessage());
                        }

                        // find new lowest best range
                        lowestBestSlopeIndex = 0;
                        for (i = 1; i < nCandidates; i++)
                        {
                            if (bestSlope[i] < bestSlope[lowestBestSlopeIndex])
                                lowestBestSlopeIndex = i;
                        } // for
                        lowestBestSlope = bestSlope[lowestBestSlopeIndex];
                    } // if
                } // for col
            } // for row
        } // for each slice

        // sort the candidates according to slice number
        RoiComparator comparator = new RoiComparator();
        // Sorted with RoiComparator, because the fitting loop reloads a location's pixels only
        // when the slice differs from the previous candidate's.
        Arrays.sort(candidates, comparator);

        // now do a gamma-variate fit to the data

        float[] xdata = new float[nTimePoints - aifArrivalIndex - nTruncatedFrames];
        // The fit runs in frame units: x is 0, 1, 2, ... counted from arrival. Unit standard
        // deviations give every frame the same weight.
        for (i = 0; i < nTimePoints - aifArrivalIndex - nTruncatedFrames; i++)
            xdata[i] = i;

        float[] ydata = new float[nTimePoints - aifArrivalIndex - nTruncatedFrames];
        float[] sdData = new float[nTimePoints - aifArrivalIndex - nTruncatedFrames];
        for (i = 0; i < nTimePoints - aifArrivalIndex - nTruncatedFrames; i++)
            sdData[i] = 1.0f;

        // setup the Marquardt Fit operation
        Variable t0 = new Variable("t0", 0.0);
        Variable k = new Variable("K", 0.0);
        Variable alpha = new Variable("alpha", 0.0);
        Variable variables[] = {t0, k, alpha};

        // One fitter setting per fitted variable, in the order t0, K, alpha.
        float[] marquardtLambdas = {0.1f, 0.00001f, 0.01f};

        // set up the fitting function parameters
        Variable timeVariable = new Variable("t", 0.0);
        // The parser knows t and the three fitted variables. The fitter varies t0, K and alpha and
        // uses t as the x coordinate.
        List list = new LinkedList();
        list.add(timeVariable);
        for (i = 0; i < variables.length; i++)
            list.add(variables[i]);
        ExpressionParser parser = new ExpressionParser();
        parser.setVariables(list);

        // the 'step' function causes the whole function to evaluate to 0 for t < t0
        String functionString = "step(t, t0, K*(t-t0) * exp(-alpha*(t-t0)))";
        Expression function;
        try
        {
            function = parser.parse(functionString);
        }
        catch (ParseException e)
        {
            throw new InternalError("in PerfusionWorker.getAutoAIF(): " + e.getMessage());
        }

        // ydata is replaced for each candidate through setYData before its fits.
        Marquardt fitter =
                new Marquardt(xdata,
                        ydata,
                        sdData,
                        marquardtLambdas,
                        function,
                        variables,
                        timeVariable, // the x-coordinate
                        1.0f);

        // Baseline frames of the current location, nSteadyStates to arrival - 1.
        float[][] caData = new float[aifArrivalIndex - nSteadyStates][];
        float[] m0Slice = null;
        float m0PixelValue = 0.0f;

        // do it ...
        float bestChi;
        double bestTime;
        Twiddler twiddler = null;
        if (verbose)
        {
            System.out.print(analysisTitle + ": fitting gamma-variate to candidate AIF pixels: ");
            twiddler = new Twiddler();
        }

        // Progress runs over the candidate slots, indexed by r.
        if (analysis != null)
            monitor = new ProgressMonitor(analysis,
                    "Fitting gamma-variate to candidate AIF pixels",
                    "Fitting ...",
                    0,
                    candidates.length - 1);
        int previousRoiSliceIndex = -1;
        try
        {
            for (int r = 0; r < candidates.length; r++)
            {
                if (twiddler != null)
                    twiddler.twiddle();

                // Cancellation is checked before every slot, empty ones included.
                checkCancelled("Fitting " + Integer.toString(r) + " / " + candidates.length + " pixels",
                        Integer.valueOf(r));

                if (candidates[r] == null)
                    continue;

                try
                {
                    int roiSliceIndex = candidates[r].getSlice();
                    // A location's pixels are read again only when the location changes from the
                    // previous candidate.
                    if (roiSliceIndex != previousRoiSliceIndex)
                    {
                        // get signal for pre-contrast
                        for (int t = 0; t < aifArrivalIndex - nSteadyStates; t++)
                        {
                            caData[t] = (float[]) MultiContrastAnalysisFrame.getSlicePix(roiSliceIndex, t + nSteadyStates,
                                    images,
                                    sliceInSeparateImages,
                                    nSlices,
                                    brainFinderImage,
                                    "time point",
                                    true);
                        }

                        // get signal for post-contrast
                        for (int t = 0; t < nTimePoints - aifArrivalIndex - nTruncatedFrames; t++)
                        {
                            timeSeries[t] = (float[]) MultiContrastAnalysisFrame.getSlicePix(roiSliceIndex, t + aifArrivalIndex,
                                    images,
                                    sliceInSeparateImages,
                                    nSlices,
                                    brainFinderImage,
                                    "time point",
                                    true);
                        }

                        if (m0Image != null)
                            m0Slice = m0Image.getPixelDataType().getPixelsAsFloat(m0Image.getSlice(roiSliceIndex));

                        previousRoiSliceIndex = roiSliceIndex;
                    }

                    float concentration, preContrastMean;
                    float sumC = 0.0f;
                    ROIStats stats;
                    try
                    {
                        // get pre-contrast signal
                        for (int t = 0; t < aifArrivalIndex - nSteadyStates; t++)
                        {
                            candidates[r].clearStats();
                            stats = candidates[r].getStats(caData[t],
                                    PixelDataType.FLOAT,
                                    nColumnsInSlice,
                                    nRowsInSlice,
                                    0,
                                    this.pixelXSize,
                                    this.pixelYSize,
                                    null); // no ComplexMode here
                            concentration = (float) stats.mean;
                            sumC += concentration;
                        } // for each time point

                        // Baseline is the pixel's mean over the baseline frames. The divisor is at
                        // least 1, because the offset passed in is at least contrastArrivalImage,
                        // which exceeds nSteadyStates.
                        preContrastMean = sumC / (aifArrivalIndex - nSteadyStates); // do average

                        if (m0Slice != null)
                        {
                            candidates[r].clearStats();
                            stats = candidates[r].getStats(m0Slice,
                                    m0DataType,
                                    nColumnsInSlice,
                                    nRowsInSlice,
                                    0,
                                    this.pixelXSize,
                                    this.pixelYSize,
                                    null); // no ComplexMode here
                            m0PixelValue = (float) stats.mean;
                        }

                        // get post-contrast signal
                        for (int t = 0; t < nTimePoints - aifArrivalIndex - nTruncatedFrames; t++)
                        {
                            candidates[r].clearStats();
                            stats = candidates[r].getStats(timeSeries[t],
                                    PixelDataType.FLOAT,
                                    nColumnsInSlice,
                                    nRowsInSlice,
                                    0,
                                    this.pixelXSize,
                                    this.pixelYSize,
                                    null); // no ComplexMode here
                            // Candidates are scored on concentrations computed with unit
                            // relaxivity and haematocrit 0.45, not the caller's arterial values.
                            // Those apply only to the final average.
                            ydata[t] = (float) stats.mean;
                            // convert from signal to concentration
                            ydata[t] = sequenceType.getConcentration(ydata[t],
                                    preContrastMean,
                                    m0PixelValue,
                                    1.0f, // unity arterial relaxivity
                                    0.45f, // assuming haematocrit of 0.45
                                    echoTimeS,
                                    this.flipAngleRadians);
                        }

                        // give fitter the revised data
                        fitter.setYData(ydata);
                    } // inner try
                    catch (ROIException e)
                    {
                        throw new InternalError("in PerfusionWorker.getAutoAIF(): " + e.getMessage());
                    }

                    // slide the fit around to find best fit
                    bestChi = Float.MAX_VALUE;
                    bestTime = 0.0;
                    // The fit restarts with t0 at each frame in the first half of the curve, K =
                    // 0.0001 and alpha = 0.1, and keeps the fitted t0 with the lowest chi-squared;
                    // 45 frames give starts 0 to 21. Starts that hit the iteration limit are
                    // ignored.
                    for (i = 0; i < (nTimePoints - aifArrivalIndex - nTruncatedFrames) / 2; i++)
                    {
                        // reset parameters
                        t0.setValue(i);
                        k.setValue(0.0001);
                        alpha.setValue(0.1);

                        try
                        {
                            fitter.performFit(100); // 100 iterations
                            if (fitter.getChiSquared() < bestChi)
                            {
                                bestChi = fitter.getChiSquared();
                                bestTime = t0.getValue();
                            }
                        }
                        catch (MaxIterationsException e)
                        {
                            // just carry on ...
                        }
                        catch (FitException e)
                        {
                            throw new InternalError(e.getMessage());
                        }
                    }

                    // Refits from the best fitted t0. If every start hit the limit, the parameters
                    // stay where the last attempt left them.
                    if (bestChi != Float.MAX_VALUE)
                    {
                        // restore parameters
                        t0.setValue(bestTime);
                        k.setValue(0.0001);
                        alpha.setValue(0.1);

                        try
                        {
                            fitter.performFit(100);
                        }
                        catch (MaxIterationsException e)
                        {
                            // carry on ... we should still have last set of parameter values
                        }
                    }

                    // check for some end conditions that are not allowed
                    double meanTransitTime;
                    boolean fitIsValid = true;

                    // A fit is kept only with alpha > 0, K > 0 and t0 + 1/alpha > 0. A rejected
                    // candidate is set to null and can no longer be chosen.
                    if (alpha.getValue() <= 0.0)
                        fitIsValid = false;
                    else
                    {
                        meanTransitTime = t0.getValue() + 1.0 / alpha.getValue();
                        if (meanTransitTime <= 0.0)
                            fitIsValid = false;
                        else if (k.getValue() <= 0.0)
                            fitIsValid = false;
                        else
                        {
                            // score this pixel from the fitted curve
                            timeVariable.setValue(meanTransitTime);
                            // The score is the fitted curve at t = t0 + 1/alpha, times K, divided
                            // by t0 + 1/alpha. For t0 = 2, alpha = 0.5 and K = 3: t = 4, the curve
                            // is 3 x 2 x e^-1 = 2.21, and the score is 2.21 x 3 / 4 = 1.66.
                            fitScore[r] = (float) (function.evaluate() * k.getValue() / meanTransitTime);
                        }
                    }
                    if (!fitIsValid)
                    {
                        candidates[r] = null; // eliminate this pixel
                        continue;
                    }
                }
                catch (InvalidArgumentException e)
                {
                    // A conversion failure keeps the candidate with the lowest possible score.
                    // That score never beats the starting value of -Float.MAX_VALUE in the
                    // selection below, so the candidate is never chosen.
                    fitScore[r] = -Float.MAX_VALUE; // eliminate this pixel
                }
            } // for candidate pixels
        } // try
        finally
        {
            if (this.monitor != null)
                this.monitor.close();
            if (twiddler != null)
                twiddler.done();
        }

        // now find the 'nAutoPixels' best candidate pixels
        List selectedROIs = new LinkedList(); // ROIs that will be used for generating an AIF
        // Repeatedly takes the highest remaining score and removes each pick. This yields up to
        // nAutoPixels ROIs, or fewer when fewer valid candidates remain.
        for (int p = 0; p < nAutoPixels; p++)
        {
            int bestCandidateIndex = -1;
            float currentBest = -Float.MAX_VALUE;
            for (int n = 0; n < nCandidates; n++)
            {
                if (candidates[n] == null)
                    continue;
                if (fitScore[n] > currentBest)
                {
                    bestCandidateIndex = n;
                    currentBest = fitScore[n];
                }
            }
            // put the ROI for the best pixel in the list
            if (bestCandidateIndex >= 0)
            {
                selectedROIs.add(candidates[bestCandidateIndex]);
                candidates[bestCandidateIndex] = null; // remove this ROI from the set
            }
        } // for
        ROI[] rois = new ROI[selectedROIs.size()];
        for (i = 0; i < selectedROIs.size(); i++)
            rois[i] = (ROI) selectedROIs.get(i);
        Arrays.sort(rois, comparator); // re-sort ROI positions with slice number in ascending order

        // finally, make the pixel values into a single AIF
        float[] result = new float[nTimePoints - aifArrivalIndex - nTruncatedFrames];
        // Each selected pixel's curve, now converted with the caller's relaxivity and haematocrit,
        // is added into result and then divided by the count, giving the mean concentration per
        // frame.
        int previousSliceIndex = -1;
        int roiSliceIndex;
        for (i = 0; i < rois.length; i++)
        {
            roiSliceIndex = rois[i].getSlice();
            if (roiSliceIndex != previousSliceIndex)
            {
                // get signal for pre-contrast
                for (int t = 0; t < aifArrivalIndex - nSteadyStates; t++)
                {
                    caData[t] = (float[]) MultiContrastAnalysisFrame.getSlicePix(roiSliceIndex, t + nSteadyStates,
                            images,
                            sliceInSeparateImages,
                            nSlices,
                            brainFinderImage,
                            "time point",
                            true);
                }

                // now we can get signal for post-contrast
                for (int t = 0; t < nTimePoints - aifArrivalIndex - nTruncatedFrames; t++)
                {
                    timeSeries[t] = (float[]) MultiContrastAnalysisFrame.getSlicePix(roiSliceIndex, t + aifArrivalIndex,
                            images,
                            sliceInSeparateImages,
                            nSlices,
                            brainFinderImage,
                            "time point",
                            true);
                }

                if (m0Image != null)
                    m0Slice = m0Image.getPixelDataType().getPixelsAsFloat(m0Image.getSlice(roiSliceIndex));

                previousSliceIndex = roiSliceIndex;
            }

            float concentration, preContrastMean;
            float sumC = 0.0f;
            ROIStats stats;
            try
            {
                for (int t = 0; t < aifArrivalIndex - nSteadyStates; t++)
                {
                    rois[i].clearStats(); // just to make sure
                    stats = rois[i].getStats(caData[t],
                            PixelDataType.FLOAT,
                            nColumnsInSlice,
                            nRowsInSlice,
                            0,
                            this.pixelXSize,
                            this.pixelYSize,
                            null); // no ComplexMode here
                    concentration = (float) stats.mean;
                    sumC += concentration;
                } // for each time point
                preContrastMean = sumC / (aifArrivalIndex - nSteadyStates); // do average
                if (m0Slice != null)
                {
                    rois[i].clearStats();
                    stats = rois[i].getStats(m0Slice,
                            PixelDataType.FLOAT,
                            nColumnsInSlice,
                            nRowsInSlice,
                            0,
                            this.pixelXSize,
                            this.pixelYSize,
                            null); // no ComplexMode here
                    m0PixelValue = (float) stats.mean;
                }
                for (int t = 0; t < nTimePoints - aifArrivalIndex - nTruncatedFrames; t++)
                {
                    rois[i].clearStats(); // just to make sure
                    stats = rois[i].getStats(timeSeries[t],
                            PixelDataType.FLOAT,
                            nColumnsInSlice,
                            nRowsInSlice,
                            0,
                            this.pixelXSize,
                            this.pixelYSize,
                            null); // no ComplexMode here
                    ydata[t] = (float) stats.mean;
                    // convert from MRI signal to contrast agent concentration
                    ydata[t] = sequenceType.getConcentration(ydata[t],
                            preContrastMean,
                            m0PixelValue,
                            arterialR,
                            arterialH,
                            echoTimeS,
                            this.flipAngleRadians);
                }
            } // inner try

            catch (ROIException e)
            {
                throw new InternalError("in PerfusionWorker.getAutoAIF(): " + e.getMessage());
            }

            // add each pixel to the result
            for (j = 0; j < nTimePoints - aifArrivalIndex - nTruncatedFrames; j++)
                result[j] += ydata[j];
        }

        // now do the averaging
        for (j = 0; j < nTimePoints - aifArrivalIndex - nTruncatedFrames; j++)
        {
            // For example, three pixels with 2.0, 3.0 and 4.0 at one frame give 3.0.
            result[j] /= (float) rois.length;
        }

        try
        {
            // Written as roiFile + "AutoAIF.roi" only when requested and a base name exists. For
            // one location-major image, each slice number becomes that location's first frame
            // (location 2 with 40 frames becomes 80). For separate-location images it is set to 0.
            if (writeRoi && roiFile != null)
            {
                List validRois = new LinkedList();
                for (i = 0; i < rois.length; i++)
                    if (rois[i] != null)
                    {
                        if (sliceInSeparateImages)
                        {
                            if (images.length == 1)
                                rois[i].setSlice(nTimePoints * rois[i].getSlice());
                            else
                                rois[i].setSlice(0);
                        }
                        validRois.add(rois[i]);
                    }

                File aifRoiFile = new File(roiFile + "AutoAIF.roi");
                aifRoiFile.getCanonicalPath();
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(aifRoiFile));
                ROI.write(validRois, out, "created by PerfusionWorker", nColumnsInSlice, nRowsInSlice, this.pixelXSize, this.pixelYSize, images[0].getPixelDataType(), null);
                // no ComplexMode here
                out.close();
            }
        }
        catch (IOException e)
        {
            // A failed ROI write is reported but does not stop the analysis, and the AIF is still
            // returned.
            if (analysis != null)
                analysis.showError(e.getMessage());
            else
                System.err.println(analysisTitle + ": ERROR: " + e.getMessage() + ".");
        }

        return result;

    } // getAutoAif()


    /**
     * Builds the deconvolution matrix from the AIF and computes its singular-value decomposition,
     * setting to zero those singular values that are below a percentage of the largest.
     *
     * @param aif                 the AIF, one value per time frame.
     * @param svdThresholdPercent the threshold, as a percentage of the maximum singular value.
     * @param designMatrix        the (nFrames x nFrames) array for the deconvolution matrix, filled in by this call.
     * @param svdU                the (nFrames x nFrames) array for the u matrix of the SVD, filled in by this call.
     * @param svdW                the (nFrames) array for the singular values, filled in by this call.
     * @param svdV                the (nFrames x nFrames) array for the v matrix of the SVD, filled in by this call.
     * @throws InvalidArgumentException if the singular value decomposition fails.
     */
    private static void computeSvd(float[] aif,
                                   float svdThresholdPercent,
                                   float[][] designMatrix,
                                   float[][] svdU,
                                   float[] svdW,
                                   float[][] svdV)
            throws InvalidArgumentException
    {
        float wMax; // maximum value of diagonal array w

        // Every array must be square, or of length, equal to the AIF length; a mismatch is an
        // InternalError.
        final int size = aif.length;
        if (designMatrix.length != size)
            throw new InternalError("mismatch between number of time points in AIF and a array length");
        if (designMatrix[0].length != size)
            throw new InternalError("mismatch between number of time points in AIF and a[0] array length");
        if (svdU.length != size)
            throw new InternalError("mismatch between number of time points in AIF and u array length");
        if (svdU[0].length != size)
            throw new InternalError("mismatch between number of time points in AIF and u[0] array length");
        if (svdW.length != size)
            throw new InternalError("mismatch between number of time points in AIF and w array length");
        if (svdV.length != size)
            throw new InternalError("mismatch between number of time points in AIF and v array length");
        if (svdV[0].length != size)
            throw new InternalError("mismatch between number of time points in AIF and v[0] array length");
        // Builds a lower-triangular convolution matrix. Entry (i, j) depends only on i - j and is
        // (aif[i-j-1] + 4 aif[i-j] + aif[i-j+1]) / 6, leaving out neighbours beyond the AIF. For
        // aif = 0, 6, 12 the rows are 1; 6, 1; 9, 6, 1.
        for (int i = 0; i < size; i++)
        {
            for (int j = 0; j <= i; j++)
            {
                // The preceding sample is added only when its index i-j-1 is at least 0. When the
                // test fails, the entry starts from the zero left by allocation, and the += below
                // builds on that.
                if (i - j - 1 >= 0)
                    designMatrix[i][j] = aif[i - j - 1];
                designMatrix[i][j] += 4.0f * aif[i - j];
                if (i - j + 1 < size)
                    designMatrix[i][j] += aif[i - j + 1];
                designMatrix[i][j] /= 6.0f;
            } // for j
        } // for i

        // copy the a matrix into the 'u' matrix, which the decomposition overwrites
        for (int i = 0; i < size; i++)
            for (int j = 0; j <= i; j++)
                svdU[i][j] = designMatrix[i][j];

        try
        {
            // svdU is decomposed in place, while designMatrix keeps the original for the residual
            // check in computePerfusionMaps.
            MatrixSolver.svdDecompose(svdU, svdW, svdV);

            // find the maximum w value
            wMax = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < size; i++)
            {
                if (StrictMath.abs(svdW[i]) > wMax)
                    wMax = StrictMath.abs(svdW[i]);
            }

            // now, set the w values which are below threshold to zero
            float threshold = wMax * svdThresholdPercent / 100.0f;
            // The threshold is a percentage of the largest magnitude: with wMax 40 and 10 percent,
            // values below 4 are set to 0, and computePerfusionMaps then skips them.
            for (int i = 0; i < size; i++)
            {
                if (StrictMath.abs(svdW[i]) < threshold)
                    svdW[i] = 0.0f;
            }
        }
        catch (MaxIterationsException e)
        {
            throw new InvalidArgumentException("singular value decomposition of AIF failed: " + e.getMessage());
        }

    } // computeSvd()


    /**
     * From the tissue concentration time response to a bolus, compute the perfusion values.
     */
    private PerfusionMaps computePerfusionMaps(float[] concentrationTimeResponse)
    {
        int i, j;
        float sum;

        // Recovers the residue function with the truncated pseudo-inverse V diag(1/w) U^T applied
        // to the tissue curve. The curve must have the AIF's length, because the SVD arrays are
        // sized by it.
        int size = concentrationTimeResponse.length;

        float[] interim = new float[size];
        // only fill in response when values of w are non-zero
        for (j = 0; j < size; j++)
        {
            sum = 0.0f;
            if (this.svdW[j] != 0.0)
            {
                for (i = 0; i < size; i++)
                    sum = sum + this.svdU[i][j] * concentrationTimeResponse[i];
                sum = sum / this.svdW[j];
            } // if
            interim[j] = sum;
        } // for j

        // the deconvolved residue function
        float[] response = new float[size];
        for (i = 0; i < size; i++)
        {
            sum = 0.0f;
            for (j = 0; j < size; j++)
                sum = sum + this.svdV[i][j] * interim[j];
            response[i] = sum;
        }

        // CBV is the tissue curve area over the AIF area, both by the unit-spaced trapezoid rule,
        // so the frame interval cancels out.
        float cbv = integrate(concentrationTimeResponse) / this.aifIntegral;

        float mtt;
        float totalResponseArea = 0.0f;
        float max = response[0];
        for (i = 1; i < size; i++)
        {
            // Sums the drop between neighbouring samples weighted by their midpoint index. For
            // response 2, 1, 0 this is 1 x 0.5 + 1 x 1.5 = 2; dividing by the peak 2 and
            // multiplying by the frame interval gives MTT equal to one frame interval.
            totalResponseArea += (response[i - 1] - response[i]) * (i - 0.5f);
            if (response[i] > max)
                max = response[i];
        }

        // A peak of 0 or below gives MTT 0, which also leaves CBF at 0 below.
        if (max > 0.0f)
            mtt = totalResponseArea * (this.timeBetweenImages / max);
        else
            mtt = 0.0f;

        // clamp negative values of CBV or MTT
        if (cbv < 0.0f)
            cbv = 0.0f;
        if (mtt < 0.0f)
            mtt = 0.0f;

        // calculate CBF from CBV and MTT
        float cbf = 0.0f;
        // CBF = CBV / MTT, scaled at the return. CBV 0.04 and MTT 4 s give 0.01, then 0.01 x 100 x
        // 60 x 1.04 = 62.4.
        if (mtt != 0.0f)
            cbf = cbv / mtt;

        // now get error between actual response and calculated response, as mean squared difference
        float rmsError = 0.0f;
        float[] actualResponse = new float[size];
        float diff;
        // Convolves the recovered residue with the original matrix and takes the mean of the
        // squared differences from the measured curve. The reconvolved curve is also returned in
        // the maps.
        for (i = 0; i < size; i++)
        {
            actualResponse[i] = 0.0f;
            for (j = 0; j < size; j++)
                actualResponse[i] += this.designMatrix[i][j] * response[j];
            diff = actualResponse[i] - concentrationTimeResponse[i];
            rmsError += diff * diff;
        }
        float rSQ = rmsError / size;

        // find time to peak (TTP)
        float maxConc = concentrationTimeResponse[0];
        float maxPosition = 0.0f;
        // TTP is the time of the first highest sample, counted from the curve's first sample, so
        // ties keep the earliest. A peak at index 5 with 2 s frames gives 10 s, and a peak at
        // index 0 gives 0.
        for (i = 1; i < size; i++)
        {
            if (concentrationTimeResponse[i] > maxConc)
            {
                maxConc = concentrationTimeResponse[i];
                maxPosition = i * this.timeBetweenImages;
            }
        }

        return new PerfusionMaps(cbf * 100.0f * 60.0f * bloodBrainPartition, // convert to per 100 and to per min
                cbv, mtt, maxPosition, rSQ, actualResponse);

    } // computePerfusionMaps

    /**
     * Given the intensity curve for a tissue voxel, calculate the concentration curve with time.
     *
     * @param intensities        array of intensity values at each time.
     * @param aifArrivalIndex    index of first image with contrast.
     * @param aifLength          number of intensity values in AIF.
     * @param m0Value            the M0 intensity for this voxel (0.0 if there is no M0 image).
     * @return concentration values at each time point after contrast arrival.
     * @throws InvalidArgumentException if the concentration cannot be calculated.
     */
    private float[] getConcentrations(float[] intensities,
                                      int aifArrivalIndex,
                                      int aifLength,
                                      float m0Value)
            throws InvalidArgumentException
    {
        // calculate the mean value before contrast arrival
        float sum = 0.0f;
        // The baseline is the mean of intensities[0] to intensities[aifArrivalIndex - 1]. Called
        // from doInBackground, aifArrivalIndex is at least 1, so the division is defined.
        for (int i = 0; i < aifArrivalIndex; i++)
            sum += intensities[i];
        float preContrastI = sum / aifArrivalIndex;

        float[] concentrations = new float[aifLength];
        // Entry i converts intensities[aifArrivalIndex + i], so intensities must hold at least
        // aifArrivalIndex + aifLength values.
        for (int i = 0; i < aifLength; i++)
        {
            // generate the concentration from time points relative to AIF arrival time.
            concentrations[i] = this.sequenceType.getConcentration(intensities[i + aifArrivalIndex],
                    preContrastI,
                    m0Value,
                    this.tissueRelaxivity,
                    this.tissueHaematocrit,
                    this.echoTime,
                    this.flipAngleRadians);
        }
        return concentrations;
    }

    /**
     * Finds the integral of a curve using the trapezoidal rule, with unit spacing.
     *
     * @param aif The concentration-time curve.
     * @return The integral value.
     */
    private static float integrate(float[] aif)
    {
        // Trapezoid rule with unit spacing, where the end points weigh one half: 0, 2, 4, 2 gives
        // 0 + 2 + 4 + 1 = 7. A single element gives that element, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        float sum = aif[0] / 2.0f;
        int size = aif.length;
        for (int i = 1; i < size - 1; i++)
            sum += aif[i];
        return sum + aif[size - 1] / 2.0f;
    }

    /**
     * Runs a test on a synthetic data set.
     */
    public static void main(String[] args)
    {
        // Builds a single-location 2 x 2 series of 500 frames from a synthetic bolus and an
        // exponential residue, and writes the bolus as an AIF file. It then runs the worker on
        // that file and exits with UNIT_TEST_FAIL on any error.
        final float svdThresholdPercent = 0.1f;
        final int nTimePoints = 500;
        final int nSteadyStates = 0;
        final int nTruncatedFrames = 10;
        final float timeBetweenImages = 0.2f;
        // Set so that the constructor truncates exactly nTruncatedFrames: round(97.8 / 0.2) = 489
        // is the last kept index, and 500 - 1 - 489 = 10.
        final Float analysisEndTime = (nTimePoints - nTruncatedFrames - 1) * timeBetweenImages;
        final float contrastArrivalTime = 3.0f;
        final float echoTime = 40.0f; // ms
        final float arterialRelaxivity = 100000.0f;
        final float tissueRelaxivity = 100000.0f;
        final float arterialHaematocrit = 0.0f;
        final float tissueHaematocrit = 0.0f;
        final float flowScalingFactor = 0.006410257f;
        final float meanTransitTime = 8.0f; // in seconds

        System.out.println("CBV = " + flowScalingFactor * meanTransitTime * 100.0f + "%");
        System.out.println("MTT = " + meanTransitTime + " s");
        System.out.println("CBF = " + flowScalingFactor * 100.0f * 60.0f + " mls blood / 100g tissue / minute");

        final String testPrefix = "testPerfusionMath";
        final String aifFileName = testPrefix + ".aif";
        final boolean sliceInSeparateImages = true;
        final float brainValue = 1000.0f;

        MultiSliceImage[] inputImages = null;
        // define the input image
        try
        {
            // always create time sequence in same image
            inputImages = new MultiSliceImage[1];

            // One slice per frame, so with one image the worker derives nSlices = 500 / 500 = 1.
            inputImages[0] = new Analyze75Image((short) 2, (short) 2, (short) nTimePoints, (short) 1, ANZPixFormat.FLOAT);
            inputImages[0].setPixelXSize(1.01f);
            inputImages[0].setPixelYSize(1.01f);
            inputImages[0].setPixelZSize(1.01f);
        }
        catch (ANZException e)
        {
            System.err.println("ERROR: " + e.getMessage() + ".");
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        catch (MultiSliceImageException e)
        {
            System.err.println("ERROR: " + e.getMessage() + ".");
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }

        // create a synthetic bolus
        float time = 0;
        float[] bolus = new float[nTimePoints];
        float[] theoreticalResponse = new float[nTimePoints];
        PrintStream pOut = null, rOut = null;
        try
        {
            pOut = new PrintStream(new FileOutputStream(new File(aifFileName)));
            rOut = new PrintStream(new FileOutputStream(new File(testPrefix + "Response")));
        }
        catch (FileNotFoundException e)
        {
            System.err.println("ERROR: " + e.getMessage() + ".");
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }

        for (int t = 0; t < nTimePoints; t++)
        {
            time = t * timeBetweenImages;
            if (time < contrastArrivalTime)
            {
                bolus[t] = 0.0f;
            }
            else
            {
                bolus[t] = (float) (StrictMath.pow((time - contrastArrivalTime), 3.0) * StrictMath.exp((-time / 1.5)));
            }
            // generate theoretical exponential
            theoreticalResponse[t] = (float) StrictMath.exp(-time / meanTransitTime);
            float c = 0.0f;
            // Tissue concentration is the discrete convolution of the bolus with the exponential
            // residue, scaled by the flow factor and the frame interval.
            for (int j = 0; j <= t; j++)
                c += flowScalingFactor * bolus[j] * theoreticalResponse[t - j] * timeBetweenImages;
            pOut.println(time + " " + bolus[t]);
            rOut.println(time + " " + c);
            // Signal falls as exp(-TE x R x c), with the division by 1000 turning the millisecond
            // echo time into seconds; all four pixels get the same value.
            float signal = brainValue * (float) StrictMath.exp(-echoTime * (c * tissueRelaxivity) / 1000.0f);
            float[] signalSlice = {signal, signal, signal, signal};
            try
            {
                inputImages[0].putSlice(signalSlice, t); // t can be used because there is only one slice
            }
            catch (InvalidImageException e)
            {
                System.err.println("ERROR: " + e.getMessage() + ".");
                e.printStackTrace();
                System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
            }
        }


        pOut.close();
        rOut.close();

        try
        {
            inputImages[0].write(testPrefix);
        }
        catch (MultiSliceImageException e)
        {
            System.err.println("ERROR: " + e.getMessage() + ".");
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        catch (IOException e)
        {
            System.err.println("ERROR: " + e.getMessage() + ".");
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }

        try
        {
            try
            {
                // Uses the full constructor with T2 data, verbose output, and the AIF text file as
                // the AIF source. Because aifInputFileName is set, the zero pixel counts pass
                // validation.
                PerfusionWorker worker = new PerfusionWorker(inputImages,
                        (PerfusionAnalysis) null,
                        testPrefix,
                        null,
                        null,
                        null,
                        sliceInSeparateImages,
                        nTimePoints,
                        nSteadyStates,
                        timeBetweenImages,
                        contrastArrivalTime,
                        analysisEndTime,
                        AcquisitionType.T2,
                        echoTime,
                        90.0f,
                        arterialRelaxivity,
                        tissueRelaxivity,
                        arterialHaematocrit,
                        tissueHaematocrit,
                        null, // m0Image
                        null, // intensityThreshold
                        null, // aifModel
                        0, // aifLeadFrames
                        null, // aifRoiFileName
                        null, // aifM0RoiFileName
                        aifFileName, // aifInputFileName
                        0, // nCandidatePixels
                        0, // nAutoAifPixels
                        false, // showAifGraph
                        false, // writeAutoAifRoi
                        svdThresholdPercent,
                        false, // brainFinder
                        false, // registration
                        false, // spatialFilter
                        true, // verbose
                        false); // writeResults

                // execute starts the worker, and get blocks until doInBackground returns its exit
                // code.
                worker.execute();
                try
                {
                    ExitCode exitCode = worker.get();
                    switch (exitCode)
                    {
                        case NORMAL:
                            break;

                        case CANCELLED_BY_USER:
                            System.err.println("ERROR: cancelled.");
                            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
                            break;

                        default:
                            System.err.println("ERROR: " + exitCode);
                            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
                            break;
                    }
                }
                catch (InterruptedException e)
                {
                    System.err.println("Interrupted");
                }
                catch (CancellationException e)
                {
                    System.err.println("Cancelled");
                }
                catch (ExecutionException e)
                {
                    System.err.println("ERROR: " + e.getMessage());
                    e.printStackTrace();
                    System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
                }
            }
            catch (InvalidArgumentException e)
            {
                System.err.println("ERROR: " + e.getMessage());
                e.printStackTrace();
                System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
            }
        }
        finally
        {
            try
            {
                // The synthetic image is closed whatever the outcome of the run.
                inputImages[0].close();
            }
            catch (InvalidImageException e)
            {
                // do nothing
            } catch (IOException e)
            {
                // do nothing
            }
        }

    } // main()

} // PerfusionWorker class
