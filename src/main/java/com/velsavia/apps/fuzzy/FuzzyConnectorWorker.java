package com.velsavia.apps.fuzzy;

import com.lowagie.text.DocumentException;
import com.velsavia.fit.FitException;
import com.velsavia.fit.MatrixSolver;
import com.velsavia.geom3d.IndexedTriangleArrayVRMLWriter;
import com.velsavia.geom3d.IsoSurfaceGenerator;
import com.velsavia.geom3d.IsoSurfaceSelectionDialog;
import com.velsavia.geom3d.VRMLWriter;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.ContourROI;
import com.velsavia.multisliceimage.roi.CurvedLineROI;
import com.velsavia.multisliceimage.roi.LineROI;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.IndeterminateProgressMonitor;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.ReportGenerator;
import com.velsavia.util.Twiddler;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

/**
 * Connects a list of feature ROIs with a multi-dimensional region-growing fuzzy connectivity algorithm.
 * <p>
 * Each feature ROI is placed in a queue and grown until it no longer meets the fuzzy threshold.
 * Once growth of a ROI is halted, the next one in the queue is examined.
 * When the queue is empty the algorithm finishes.
 *
 * @see FuzzyConnector
 */
public class FuzzyConnectorWorker extends MonitorWorker
{
    static final String packagePath = "com/velsavia/apps/fuzzy";

    static final Preferences prefs = Preferences.userRoot().node(packagePath); // preferences for this package

    static final String featureKey = "feature";
    static final int unusedInt = 1;
    static final String empty = "";

    private final static float baseWidth = 2.0F;
    private final static float defaultWidth = 2.0F; // spread of normal distribution by default

    // defaults for options
    static final float defaultLevel = 0.5f;
    static final boolean defaultFlagOff = false;
    static final boolean defaultFlagOn = true;
    static final boolean unusedFlagOff = false;
    static final boolean unusedFlagOff2 = false;

    // keys for saving options in the preferences
    static final String nInputImagesKey = "nInputImages";
    static final String intensityRelationsKey = "intensityRelations";
    static final String thetaXKey = "thetaX";
    static final String connect3DKey = "connect3D";
    private final static String fillHolesKey = "fillHoles";
    static final String combineROIsKey = "combineROIs";
    static final String writeVRMLKey = "writeVRML";

    // parameters
    protected final FuzzyConnector connector;
    protected List rois;
    protected final String[] imageNames;
    private Object[] pixels; // pixel data
    private final PixelDataType[] pixelTypes; // pixel types
    private int nCols;
    private int nRows;
    private int nSlices = 0;
    private float pixelWidth;
    private float pixelHeight;
    private float pixelDepth;
    protected short[] priorProbability = null; // prior probability of feature
    protected short[][] edgeAffinities = null; // precomputed affinities between adjacent pixels
    protected short fuzzyThreshold;
    private final float residualWeight; // weight of residual probability
    protected final float priorWeight; // weight of prior probability
    protected final IntensityRelation[] relations; // if present, intensity relationships (see IntensityRelation).
    protected final boolean fillHoles; // true if holes in feature should be filled
    protected final boolean combineROIs; // true to basically reduce this to simple fuzzy connection with multiple seeds
    protected final boolean writeVRML; // true if VRML file should be written
    protected final ReportGenerator.ReportType reportType;
    protected final boolean connect3D; // true if connectivity should be assessed in 3D
    protected final boolean verbose;
    private Writer roiWriter;

    // GUI stuff
    protected final ImageOrganiserFrame frame;
    protected final CanAddROIToFrame roiFrame;

    // options
    private static int inputImageCount = prefs.getInt(nInputImagesKey, 1);
    private static IntensityRelation[] intensityRelations;

    static
    {
        try
        {
            // If the stored text cannot be parsed, intensityRelations keeps its default null
            // value, meaning no relations are used.
            intensityRelations = IntensityRelation.parseArray(prefs.get(intensityRelationsKey, empty));
        } catch (ParseException e)
        {
        }
    }

    private static float thetaX = prefs.getFloat(thetaXKey, defaultLevel);
    private static boolean connect3DPref = prefs.getBoolean(connect3DKey, defaultFlagOff);
    private static boolean fillHolesPref = prefs.getBoolean(fillHolesKey, defaultFlagOn);
    private static boolean combineROIsPref = prefs.getBoolean(combineROIsKey, defaultFlagOff);
    private static boolean writeVRMLPref = prefs.getBoolean(writeVRMLKey, defaultFlagOff);

    /**
     * Gets the number of input images.
     *
     * @return the number of input images
     */
    static int getInputImageCount()
    {
        return inputImageCount;
    }

    /**
     * Sets the number of input images.
     *
     * @param count the number of input images
     */
    static void setInputImageCount(int count)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        // Counts below 1 are ignored, and the previous value and saved preference are kept.
        if (count > 0)
        {
            inputImageCount = count;
            prefs.put(nInputImagesKey, Integer.toString(inputImageCount)); // save preference
        }
    }

    /**
     * Gets the type of intensity relationship for each input image.
     *
     * @return an array that is the same length as the number of input images,
     * where an element tells you the relationship between the feature intensity and that
     * of background tissue.
     */
    static IntensityRelation[] getIntensityRelations()
    {
        return intensityRelations;
    }

    /**
     * Sets the type of intensity relationship for each input image.
     *
     * @param relations an array that is the same length as the number of input images,
     *                  where an element tells you the relationship between the feature intensity and that
     *                  of background tissue.
     */
    static void setIntensityRelations(IntensityRelation[] relations)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        intensityRelations = relations;
        prefs.put(intensityRelationsKey, IntensityRelation.formatArray(intensityRelations)); // save preference
    }

    /**
     * Get the fraction of maximum count to determine ROI.
     * <p>
     * This should be between 0 and 1.
     *
     * @return the fraction of maximum count to determine ROI
     */
    static float getThetaX()
    {
        return thetaX;
    }

    /**
     * Set the fraction of maximum count to determine ROI.
     * <p>
     * This should be between 0 and 1.
     *
     * @param latestThetaX the fraction of maximum count to determine ROI
     */
    static void setThetaX(float latestThetaX)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        // Only values strictly between 0 and 1 are accepted; 0, 1 and values outside that range
        // are ignored.
        if (latestThetaX > 0.0f && latestThetaX < 1.0f)
        {
            thetaX = latestThetaX;
            prefs.put(thetaXKey, Float.toString(thetaX)); // save preference
        }
    }

    /**
     * Find out if feature is to be connect in 3D.
     * <p>
     * If <code>true</code>, it is connected in 3D using the 6-neighbourhood.
     * If <code>false</code>, it is connected in only 2D, using the 4-neighbourhood.
     *
     * @return <code>true</code> if feature is to be connected in 3D.
     */
    static boolean isConnect3D()
    {
        return connect3DPref;
    }

    /**
     * Set a flag if the feature is to be connect in 3D.
     * <p>
     * If <code>true</code>, it is connected in 3D using the 6-neighbourhood.
     * If <code>false</code>, it is connected in only 2D, using the 4-neighbourhood.
     *
     * @param connect true if the feature is to be connect in 3D.
     */
    static void setConnect3D(boolean connect)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        connect3DPref = connect;
        prefs.putBoolean(connect3DKey, connect3DPref); // save preference
    }

    /**
     * Find out if holes in a ROI are to be filled.
     *
     * @return <code>true</code> if holes in a ROI are to be filled.
     */
    static boolean isFillHoles()
    {
        return fillHolesPref;
    }

    /**
     * Set flag that holes in a ROI are to be filled or not.
     *
     * @param flag <code>true</code> if holes in a ROI are to be filled.
     */
    static void setFillHoles(boolean flag)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        fillHolesPref = flag;
        prefs.putBoolean(fillHolesKey, fillHolesPref); // save preference
    }

    /**
     * Find out if the regions grown from each seed ROI are to be combined.
     * <p>
     * If <code>true</code>, the regions grown from each seed ROI are added together, so that the final
     * output is just a single region.
     * If <code>false</code>, a separate region is grown from each seed ROI.
     *
     * @return true if the regions grown from each seed ROI are to be combined.
     */
    static boolean isCombineROIs()
    {
        return combineROIsPref;
    }

    /**
     * Set a flag if the regions grown from each seed ROI are to be combined.
     * <p>
     * If <code>true</code>, the regions grown from each seed ROI are added together, so that the final
     * output is just a single region.
     * If <code>false</code>, a separate region is grown from each seed ROI.
     *
     * @param combine <code>true</code> if the regions grown from each seed ROI are to be combined.
     */
    static void setCombineROIs(boolean combine)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        combineROIsPref = combine;
        prefs.putBoolean(combineROIsKey, combineROIsPref); // save preference
    }

    /**
     * Find out if a VRML file of the generated ROI should be written.
     *
     * @return true if a VRML file should be written.
     */
    static boolean isWriteVRML()
    {
        return writeVRMLPref;
    }

    /**
     * Set a flag if a VRML file should be generated from the ROIs.
     *
     * @param writeVRML true if a VRML file should be generated.
     */
    static void setWriteVRML(boolean writeVRML)
    {
        Preferences prefs = Preferences.userRoot().node(packagePath);
        writeVRMLPref = writeVRML;
        prefs.putBoolean(writeVRMLKey, writeVRMLPref); // save preference
    }

    /**
     * Fuzzy connection event to seed from an image.
     *
     * @param connector      the FuzzyConnector object that is creating this worker
     * @param rois           the list of ROI objects to act as seeds.
     * @param images         input images, can be null.
     * @param fuzzyThreshold the threshold for inclusion
     * @param connect3D      true for the resultant feature to be connect in 3D
     * @param relations      if image specified, intensity relationships between feature and background tissue in each input image
     * @param fillHoles      if true, holes in ROIs are filled
     * @param reportType     If not <code>null</code>, and no GUI is present, an analysis report is generated in PDF format
     * @param prior          if specified, the prior probability of a feature in each pixel.
     * @param edges          if specified, the pre-computed edge affinities.
     * @param priorWeight    weight of prior probabilities (should be between 0.0 and 1.0).
     * @param output         if present, the name of a file to write the ROIs to.
     * @param frame          ImageOrganiserFrame to monitor progress (may be <code>null</code>).
     * @param verbose        If set, detailed informational messages are sent to stdout during the run.
     * @throws ROIException if there is a problem with the ROI.
     */
    FuzzyConnectorWorker(FuzzyConnector connector,
                         List rois,
                         MultiSliceImage[] images,
                         float fuzzyThreshold,
                         boolean connect3D,
                         IntensityRelation[] relations,
                         boolean fillHoles,
                         boolean combineROIs,
                         boolean writeVRML,
                         short[] prior,
                         short[][] edges,
                         float priorWeight,
                         String output,
                         ImageOrganiserFrame frame,
                         CanAddROIToFrame roiFrame,
                         boolean closeImages,
                         boolean verbose,
                         ReportGenerator.ReportType reportType) throws ROIException, InvalidArgumentException
    {
        super(frame);

        this.connector = connector;

        if (rois == null || rois.size() < 1)
            throw new ROIException("no seed ROIs supplied");
        this.rois = rois;

        // check images, if present
        int nImages = 0;
        if (images != null)
        {
            nImages = images.length; // number of input images
            if (nImages < 1)
                throw new ROIException("no input images");
            if (relations != null)
                if (relations.length != nImages)
                    throw new InvalidArgumentException("number of intensity relationships specified (" +
                            relations.length + ") does not match the number of input images (" + nImages + ")");
        }

        // create some arrays
        this.pixels = new Object[nImages];
        this.pixelTypes = new PixelDataType[nImages];
        if (output != null)
        {
            try
            {
                File file = new File(output);
                // This resolves the path first so a malformed path raises IOException, reported as
                // a ROIException, before any file is created.
                file.getCanonicalPath();
                try
                {
                    this.roiWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    // If UTF-8 is unavailable, the platform default encoding is used instead.
                    this.roiWriter = new OutputStreamWriter(new FileOutputStream(file));
                }
            } catch (FileNotFoundException e)
            {
                throw new ROIException("couldn't create ROI file: " + e.getMessage());
            } catch (IOException e)
            {
                throw new ROIException("couldn't create ROI file: " + e.getMessage());
            }
        }
        this.imageNames = new String[nImages];

        int i;
        for (i = 0; i < nImages; i++)
        {
            try
            {
                this.imageNames[i] = images[i].getSuggestedFileName();
                // The pixel data is taken before the images can be closed further down. Everything
                // needed afterwards is held in pixels, pixelTypes and the dimensions.
                this.pixels[i] = images[i].getPix(true);
                this.pixelTypes[i] = images[i].getPixelDataType(); // so that getPixelValue() can be used

                if (i == 0)
                // first input image
                {
                    try
                    {
                        this.nCols = images[i].getNCols();
                        this.nRows = images[i].getNRows();
                        this.nSlices = images[i].getTotalNSlices();
                    } catch (InvalidImageException e)
                    {
                        throw new InvalidArgumentException("input image " + (i + 1) + ": " + e.getMessage());
                    }

                    try
                    {
                        this.pixelWidth = images[i].getPixelXSize();
                        this.pixelHeight = images[i].getPixelYSize();
                    } catch (ParameterNotSetException e)
                    {
                        throw new InvalidArgumentException("input image " + (i + 1) + ": " + e.getMessage());
                    }

                    try
                    {
                        // Pixel depth is optional here, but validateParameters() rejects a missing
                        // (zero) depth when connecting in 3D.
                        this.pixelDepth = images[i].getPixelZSize();
                    } catch (ParameterNotSetException e)
                    {
                        // doesn't matter if not set.
                    }
                } else
                // not first input image
                {
                    try
                    {
                        if (images[i].getNCols() != this.nCols)
                            throw new InvalidArgumentException("input image " + (i + 1) + " does not have same number of columns" +
                                    " as first input image");
                        if (images[i].getNRows() != this.nRows)
                            throw new InvalidArgumentException("input image " + (i + 1) + " does not have same number of rows as first" +
                                    " input image");
                        if (images[i].getTotalNSlices() != this.nSlices) // number of slices
                            throw new InvalidArgumentException("input image " + (i + 1) + " does not have same number of slices" +
                                    " as first input image");
                    } catch (InvalidImageException e)
                    {
                        throw new InvalidArgumentException("input image " + (i + 1) + ": " + e.getMessage());
                    }
                }

                if (closeImages)
                {
                    try
                    {
                        images[i].close();
                    } catch (InvalidImageException ie)
                    {
                    } // can't do anything
                    catch (IOException ioe)
                    {
                    } // can't do anything
                }
            } catch (InvalidImageException e)
            {
                throw new InvalidArgumentException("input image " + (i + 1) + ": " + e.getMessage());
            }
        }

        // The fraction is scaled to the short range, for example 0.5 * 32767 gives 16383.
        // validateParameters() then requires a value strictly between 0 and Short.MAX_VALUE, so
        // the input fraction must be above 0 and below 1.
        this.fuzzyThreshold = (short) (fuzzyThreshold * (float) Short.MAX_VALUE);
        this.connect3D = connect3D;
        this.relations = relations;
        this.fillHoles = fillHoles;
        this.combineROIs = combineROIs;
        this.writeVRML = writeVRML;

        this.priorWeight = priorWeight;
        // The prior and image likelihood weights always sum to 1. For example, priorWeight 0.3
        // gives residualWeight 0.7.
        this.residualWeight = 1.0f - priorWeight;

        this.frame = frame;
        this.roiFrame = roiFrame;
        this.verbose = verbose;
        this.reportType = reportType;

        // With no images, nCols, nRows and nSlices stay 0. The prior and edge-affinity length
        // checks are then skipped because the pixel count is 0.
        if (this.pixels == null || this.pixels.length == 0)
        {
            // no images specified: parameters are not validated
        } else
        {
            this.validateParameters();
        }

        this.setPriorProbability(prior);
        this.setEdgeAffinities(edges);

    } // end of Java constructor

    /**
     * Fuzzy connection event to seed from a list of objects.
     *
     * @param rois           the list of ROI objects to act as seeds.
     * @param pixels         input pixel data
     * @param pixelType      input pixel type
     * @param nCols          the number of columns in the feature image
     * @param nRows          the number of rows in the feature image
     * @param nSlices        the number of slices in the feature image
     * @param pixelWidth     the width of a pixel in the feature image, in mm
     * @param pixelHeight    the height of a pixel in the feature image, in mm
     * @param pixelDepth     the depth of a pixel slice in the feature image, in mm
     * @param fuzzyThreshold the threshold for inclusion
     * @param connect3D      true for the resultant feature to be connect in 3D
     * @param relations      if image specified, intensity relationships between feature and background tissue in each input image
     * @param fillHoles      if true, holes in ROIs are filled
     * @param frame          ImageOrganiserFrame to monitor progress (may be <code>null</code>).
     * @param roiFrame       CanAddROIToFrame for the ROI (may be null if frame is null)
     * @throws ROIException            if there is a problem with the ROI.
     * @throws InvalidArgumentException if there is a problem with the input pixel data.
     */
    public FuzzyConnectorWorker(List rois,
                                Object pixels,
                                PixelDataType pixelType,
                                int nCols, int nRows, int nSlices,
                                float pixelWidth, float pixelHeight, float pixelDepth,
                                float fuzzyThreshold,
                                boolean connect3D,
                                IntensityRelation[] relations,
                                boolean fillHoles,
                                boolean combineROIs,
                                boolean writeVRML,
                                ImageOrganiserFrame frame,
                                CanAddROIToFrame roiFrame) throws ROIException, InvalidArgumentException
    {
        this(new FuzzyConnector(),
                rois,
                new Object[]{pixels},
                new PixelDataType[]{pixelType},
                nCols,
                nRows,
                nSlices,
                pixelWidth,
                pixelHeight,
                pixelDepth,
                fuzzyThreshold,
                connect3D,
                relations,
                fillHoles,
                combineROIs,
                writeVRML,
                (short[]) null, // prior probability
                (short[][]) null, // edge affinities
                0.5f, // weight to put on prior probability
                frame,
                roiFrame);
    }

    /**
     * Fuzzy connection event to seed from an image.
     *
     * @param connector      the FuzzyConnector object that is creating this worker
     * @param rois           the list of ROI objects to act as seeds.
     * @param pixels         array of input pixel data
     * @param pixelTypes     array of input pixel types
     * @param nCols          the number of columns in the feature image
     * @param nRows          the number of rows in the feature image
     * @param nSlices        the number of slices in the feature image
     * @param pixelWidth     the width of a pixel in the feature image, in mm
     * @param pixelHeight    the height of a pixel in the feature image, in mm
     * @param pixelDepth     the depth of a pixel slice in the feature image, in mm
     * @param fuzzyThreshold the threshold for inclusion
     * @param connect3D      true for the resultant feature to be connect in 3D
     * @param relations      if image specified, intensity relationships between feature and background tissue in each input image
     * @param fillHoles      if true, holes in ROIs are filled
     * @param prior          if specified, the prior probability of a feature in each pixel.
     * @param edges          if specified, the pre-computed edge affinities.
     * @param priorWeight    weight to put on the prior probability (0.0 <= priorWeight <= 1.0)
     * @param frame          ImageOrganiserFrame to monitor progress (may be <code>null</code>).
     * @param roiFrame       CanAddROIToFrame for the ROI (may be null if frame is null)
     * @throws ROIException            if there is a problem with the ROI.
     * @throws InvalidArgumentException if there is a problem with the specified edge affinities.
     */
    FuzzyConnectorWorker(FuzzyConnector connector,
                         List rois,
                         Object[] pixels,
                         PixelDataType[] pixelTypes,
                         int nCols, int nRows, int nSlices,
                         float pixelWidth, float pixelHeight, float pixelDepth,
                         float fuzzyThreshold,
                         boolean connect3D,
                         IntensityRelation[] relations,
                         boolean fillHoles,
                         boolean combineROIs,
                         boolean writeVRML,
                         short[] prior,
                         short[][] edges,
                         float priorWeight,
                         ImageOrganiserFrame frame,
                         CanAddROIToFrame roiFrame) throws ROIException, InvalidArgumentException
    {
        super(frame);

        this.connector = connector;

        if (rois == null || rois.size() < 1)
            throw new ROIException("no seed ROIs supplied");
        this.rois = rois;

        this.pixels = pixels;
        this.pixelTypes = pixelTypes;
        this.nCols = nCols;
        this.nRows = nRows;
        this.nSlices = nSlices;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.pixelDepth = pixelDepth;

        this.fuzzyThreshold = (short) (fuzzyThreshold * (float) Short.MAX_VALUE);
        this.connect3D = connect3D;

        if (relations != null)
            if (relations.length != pixels.length)
                throw new InvalidArgumentException("number of intensity relationships specified (" +
                        relations.length + ") does not match the number of input images (" + pixels.length + ")");

        this.relations = relations;
        this.fillHoles = fillHoles;
        this.combineROIs = combineROIs;
        this.writeVRML = writeVRML;

        this.priorWeight = priorWeight;
        this.residualWeight = 1.0f - priorWeight;

        this.roiWriter = null;
        this.frame = frame;
        this.roiFrame = roiFrame;
        this.verbose = false;
        this.reportType = null;
        this.imageNames = null;

        this.validateParameters();
        this.setPriorProbability(prior);
        this.setEdgeAffinities(edges);

    } // end of Java constructor


    /**
     * Sets the prior probability of finding a feature in an image.
     * <p>
     * If the image size is known, the length and values of the array are checked.
     *
     * @param probabilities an array, one-to-one to all of the image pixels, of
     *                      values between 0 and Short.MAX_VALUE
     *                      that hold the prior probability of a feature in each pixel.
     * @throws InvalidArgumentException if the length of the probabilities array does not match the image size,
     *                                  or a probability is negative.
     */
    void setPriorProbability(short[] probabilities) throws InvalidArgumentException
    {
        try
        {
            if (probabilities != null)
            {
                // Length and range checks run only once the image size is known. A negative short,
                // i.e. a value that wrapped, is rejected.
                if (this.nCols * this.nRows * this.nSlices > 0)
                {
                    if (probabilities.length != this.nCols * this.nRows * this.nSlices)
                        throw new InvalidArgumentException("prior probability array is of wrong length for this image (expected " +
                                Integer.toString(this.nCols * this.nRows * this.nSlices) + " got " + probabilities.length + ")");
                    for (short probability : probabilities)
                    {
                        if (probability < 0)
                            throw new InvalidArgumentException("illegal probability value " + probability +
                                    ": probabilitiess must be be between 0 and " + Short.MAX_VALUE + " inclusive");
                    }
                }
            } // end of null array check
        } finally
        {
            synchronized (this)
            {
                this.priorProbability = probabilities;
            }
        }
    } // end of setPriorProbability method

    /**
     * Sets the pre-computed edge affinities for a previously loaded image.
     * <p>
     * If the image size is known, the length and values of each array are checked.
     *
     * @param affinities the pre-computed edge affinities: one array per direction,
     *                   each one-to-one to all of the image pixels, with values between 0 and Short.MAX_VALUE.
     *                   The first dimension of <code>affinities</code> must be 3 if connecting in 3D,
     *                   and at least 2 otherwise.<br>
     *                   <code>affinities[0]</code> is the affinities in the <code>x</code> direction
     *                   (i.e. across image columns).<br>
     *                   <code>affinities[1]</code> is the affinities in the <code>y</code> direction
     *                   (i.e. down image rows).<br>
     *                   <code>affinities[2]</code> is the affinities in the <code>z</code> direction
     *                   (i.e. between image slices), if present.
     * @throws InvalidArgumentException if there is a problem with the checked dimensions of the data.
     */
    void setEdgeAffinities(short[][] affinities) throws InvalidArgumentException
    {
        try
        {
            if (affinities != null)
            {
                // check the edge affinities
                if (this.connect3D)
                {
                    // 3D connection reads a z-direction array, so exactly three arrays are
                    // required; 2D needs at least the x and y arrays.
                    if (affinities.length != 3)
                        throw new InvalidArgumentException("edge affinities array must be of length 3");
                } else
                {
                    if (affinities.length < 2)
                        throw new InvalidArgumentException("edge affinities array must be at least of length 2");
                }
                for (int i = 0; i < affinities.length; i++)
                {
                    if (this.nCols * this.nRows * this.nSlices > 0)
                    {
                        if (affinities[i].length != this.nCols * this.nRows * this.nSlices)
                            throw new InvalidArgumentException("edge affinities array " + (i + 1) +
                                    " is of wrong length for this image (expected " +
                                    Integer.toString(this.nCols * this.nRows * this.nSlices) + " got " + affinities[i].length + ")");
                        for (short affinity : affinities[i])
                        {
                            if (affinity < 0)
                                throw new InvalidArgumentException("illegal edge affinity value " + affinity +
                                        ": affinities must be be between 0 and " + Short.MAX_VALUE + " inclusive");
                        }
                    }
                }
            } // end of null matrix check
        } finally
        {
            synchronized (this)
            {
                this.edgeAffinities = affinities;
            }
        }
    } // end of setEdgeAffinities method

    /**
     * Validate input parameters.
     *
     * @throws ROIException if there is a problem with the ROI.
     */
    private void validateParameters() throws ROIException
    {
        if (this.fuzzyThreshold <= 0 || this.fuzzyThreshold >= Short.MAX_VALUE)
            throw new ROIException("illegal fuzzy threshold level: " + this.fuzzyThreshold);

        if (this.pixelWidth <= 0.0f)
            throw new ROIException("illegal pixel width: " + this.pixelWidth);
        if (this.pixelHeight <= 0.0f)
            throw new ROIException("illegal pixel height: " + this.pixelHeight);
        if (this.connect3D)
        {
            if (this.pixelDepth <= 0.0f)
                throw new ROIException("illegal pixel depth: " + this.pixelDepth);
        }
        if (this.priorWeight < 0.0f || this.priorWeight > 1.0f)
            throw new ROIException("illegal weight for prior probability: " + this.priorWeight +
                    " (must be between 0 and 1 inclusive)");

    } // end of validateParameters() method

    /**
     * Runs the fuzzy connection in the background and creates ROIs from the result.
     *
     * @return the ExitCode of the run.
     */
    @Override
    public ExitCode doInBackground()
    {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1); // make this a low priority thread

        if (this.frame != null)
        {
            this.indeterminateMonitor = new IndeterminateProgressMonitor(this.frame,
                    "Fuzzy Connection in progress ...",
                    "Fuzzy Connector");
        }

        try
        {
            if (this.frame != null)
                this.frame.showStatus("finding seed pixels ...");
            int nROIs = this.rois.size();
            int nPixels = this.nCols * this.nRows * this.nSlices;
            short[] fuzzyOutputMatrix = new short[nPixels];
            int totalNFeatures = 0;
            // Combined or single ROIs share one statistics object and one output matrix. Separate
            // ROIs each get their own statistics and matrix, merged below by per-pixel maximum.
            if (nROIs == 1 || this.combineROIs)
            {
                // with only one ROI, or combining ROIs, just do an ordinary fuzzy connection
                FeatureStats featureStats = new FeatureStats(this.pixels.length);
                for (int i = 0; i < nROIs; i++)
                {
                    ROI roi = (ROI) this.rois.get(i);
                    if (roi.isDeleted())
                        continue;
                    this.addSeeds(roi, fuzzyOutputMatrix, featureStats);
                    try
                    {
                        this.checkCancelled();
                    } catch (CancelledException ce)
                    {
                        return ExitCode.CANCELLED_BY_USER;
                    }
                } // end of loop over ROIs

                if (this.frame != null)
                    this.frame.showStatus("fuzzy connecting ...");
                totalNFeatures += fuzzyConnect(fuzzyOutputMatrix, featureStats, this);
            } else
            {
                // ROIs should be grown separately
                for (int i = 0; i < nROIs; i++)
                {
                    FeatureStats roiStats = new FeatureStats(this.pixels.length); // stats from a single ROI
                    // This second FeatureStats object is created and discarded; only roiStats is
                    // used.
                    new FeatureStats(this.pixels.length);
                    ROI roi = (ROI) this.rois.get(i);
                    if (roi.isDeleted())
                        continue;
                    short[] singleFuzzyOutputMatrix = new short[nPixels];
                    this.addSeeds(roi, singleFuzzyOutputMatrix, roiStats);
                    if (this.frame != null)
                        this.frame.showStatus("fuzzy connecting ROI " + (i + 1) + " ...");
                    totalNFeatures += fuzzyConnect(singleFuzzyOutputMatrix, roiStats, this);
                    // copy single fuzzy output into composite fuzzy output
                    for (int j = 0; j < nPixels; j++)
                    {
                        if (singleFuzzyOutputMatrix[j] > fuzzyOutputMatrix[j])
                            fuzzyOutputMatrix[j] = singleFuzzyOutputMatrix[j];
                    }
                    try
                    {
                        this.checkCancelled();
                    } catch (CancelledException ce)
                    {
                        return ExitCode.CANCELLED_BY_USER;
                    }
                } // end of loop over ROIs
            }

            // write out a VRML file of an isosurface of the results, if necessary
            if (this.writeVRML)
            {
                try
                {
                    this.writeVRMLFile(fuzzyOutputMatrix);
                } // end of try block
                catch (IOException ioe)
                {
                    if (this.frame != null)
                    {
                        this.frame.showStatus("write of VRML file failed: " + ioe.getMessage());
                        this.frame.showError("write of VRML file failed: " + ioe.getMessage());
                    } else
                        System.err.println(connector.getName() + ": ERROR: write of VRML file failed: " + ioe.getMessage() + ".");
                    // carry on anyway
                } catch (CancelledException ce)
                {
                    if (this.frame != null)
                        this.frame.showStatus("write of VRML file cancelled");
                    // carry on anyway
                }
            }

            // convert the fuzzy output into ROIs, slice by slice
            if (this.frame != null)
                this.frame.showStatus("creating ROIs ...");
            if (this.verbose)
                System.out.print(connector.getName() + ": creating ROIs ");
            List foundROIs = new LinkedList();
            double totalArea = 0.0;
            for (int i = 0; i < this.nSlices; i++)
            {
                // get the ROIs from the binary output
                if (this.verbose)
                    System.out.print(".");
                // Contours are drawn on the short matrix at fuzzyThreshold, so only pixels
                // reaching the full threshold form ROI boundaries.
                List newROIs = ContourROI.getInstances(fuzzyOutputMatrix,
                        PixelDataType.SHORT,
                        (ComplexMode) null,
                        i,
                        this.nCols,
                        this.nRows,
                        this.pixelWidth,
                        this.pixelHeight,
                        (byte) 0,
                        this.fuzzyThreshold);

                if (newROIs != null)
                {
                    // throw away ROIs that are too small for this slice
                    for (int j = 0; j < newROIs.size(); )
                    {
                        ROI roi = (ROI) newROIs.get(j);
                        ROIStats stats = roi.getStats((Object) null,
                                (PixelDataType) null,
                                this.nCols,
                                this.nRows,
                                0,
                                this.pixelWidth,
                                this.pixelHeight,
                                (ComplexMode) null);
                        // Contours enclosing less than one pixel's area are dropped, for example
                        // below 0.25 mm² with 0.5 mm pixels. j only advances when nothing is
                        // removed, so no element is skipped.
                        if (stats.area < this.pixelWidth * this.pixelHeight) // if ROI is smaller than 1 pixel
                            newROIs.remove(roi);
                        else
                            j++;
                    }

                    if (this.fillHoles)
                    {
                        // fill holes: remove ROIs that lie inside another ROI
                        for (int j = 0; j < newROIs.size(); j++)
                        {
                            ROI outerROI = (ROI) newROIs.get(j);
                            for (int k = 0; k < newROIs.size(); k++)
                            {
                                if (j == k)
                                    continue; // this is the "outer" ROI - leave it alone

                                ROI innerROI = (ROI) newROIs.get(k);
                                // Contained ROIs are removed so that holes drawn as inner contours
                                // disappear.
                                if (outerROI.contains(innerROI))
                                {
                                    newROIs.remove(k);
                                    // After removing element k, later elements shift down, so k is
                                    // stepped back. If the removed element was before the outer
                                    // ROI, j is decremented to keep pointing at the same outer
                                    // ROI.
                                    k--; // the next ROI has moved into this position
                                    if (k < j) // a ROI before the outer one was removed
                                        j--; // keep the index of the outer ROI
                                }
                            } // end of inner ROI loop
                        } // end of outer ROI loop
                    }

                    // add to the area of the ROI if possible
                    ROIStats roiStats = ROI.getStats(newROIs,
                            (Object) null, // pixels
                            (PixelDataType) null,
                            this.nCols,
                            this.nRows,
                            0,
                            this.pixelWidth,
                            this.pixelHeight,
                            CombineMode.XOR,
                            MaskAction.NONE,
                            0.0,
                            (ComplexMode) null);
                    if (roiStats != null)
                        totalArea += roiStats.area;

                    // add all of the ROIs from this slice to the list of found ROIs so far
                    foundROIs.addAll(newROIs);
                }
                this.checkCancelled();
            } // end of loop over slices

            if (this.verbose)
                System.out.println(" done.");

            if (foundROIs == null)
            {
                this.errorMessage = "no ROIs found";
                return ExitCode.NON_SPECIFIC_ERROR;
            } else if (this.frame != null && this.roiWriter == null)
            {
                this.frame.showStatus("adding ROIs ...");

                // select ROIs on the currently viewed slice
                Integer viewedSlice = this.roiFrame.getSelectedSlice();
                for (int i = 0; i < foundROIs.size(); i++)
                {
                    ROI roi = (ROI) foundROIs.get(i);
                    if (viewedSlice != null)
                        if (roi.getSlice() == viewedSlice)
                            roi.setState(ROIState.SELECTED);
                }
                // ROIs go to the display only when no output file was given; with a file they are
                // written instead.
                this.roiFrame.addROIs(foundROIs);
            } else if (this.roiWriter != null)
            {
                if (this.frame != null)
                    this.frame.showStatus("writing ROIs ...");
                if (this.verbose)
                    System.out.print(connector.getName() + ": writing ROIs ... ");
                // The first image's pixel type is recorded with the written ROIs.
                ROI.write(foundROIs,
                        this.roiWriter,
                        "Created by FuzzyConnectorWorker",
                        this.nCols,
                        this.nRows,
                        this.pixelWidth,
                        this.pixelHeight,
                        this.pixelTypes[0],
                        (ComplexMode) null);
                this.roiWriter.close();
                if (this.verbose)
                    System.out.println("done. ");
                // now create a report
                List reportParagraphs = new LinkedList();
                if (this.imageNames != null)
                {
                    if (this.imageNames.length == 1)
                        reportParagraphs.add("For input image: " + this.imageNames[0]);
                    else
                    {
                        reportParagraphs.add("For input images:");
                        for (int i = 0; i < this.imageNames.length; i++)
                            reportParagraphs.add(this.imageNames[i]);
                    }
                }
                reportParagraphs.add("Total number of features found=" + totalNFeatures);
                reportParagraphs.add("Total area of features=" + LocaleIndependentFormats.twoDPFormat.format(totalArea) + " sq. mm.");
                // Area in mm² times depth in mm gives mm³, and dividing by 1000 gives ml. For
                // example, 5000 mm² with 2 mm slices gives 10 ml.
                reportParagraphs.add("Total volume of features=" + LocaleIndependentFormats.fourDPFormat.format(totalArea * this.pixelDepth / 1000.0) + " ml.");

                ReportGenerator r = null;
                try
                {
                    if (this.frame != null)
                        r = ReportGenerator.getInstance(this.frame,
                                reportParagraphs,
                                "Fuzzy Connector",
                                this.imageNames[0]);
                    else
                    {
                        for (String line : (List<String>) reportParagraphs)
                            System.out.println(connector.getName() + ": " + line);
                        if (this.reportType != null)
                        {
                            r = ReportGenerator.getInstance(this.reportType,
                                    "Fuzzy Connector",
                                    new File(ImageName.addSuffix(this.imageNames[0], ".pdf")));
                        }
                    }

                    if (r == null)
                    {
                        if (this.frame != null)
                            this.frame.showStatus("report generation cancelled");
                        // nothing more to do
                    } else
                    {
                        // write a report
                        if (this.frame != null)
                            this.frame.showStatus("writing report ...");
                        this.addReportParagraphs(r, this.imageNames, totalNFeatures, totalArea);
                        if (this.frame != null)
                            this.frame.showStatus("report created");
                    }
                } catch (IOException ioe)
                {
                    if (this.frame != null)
                    {
                        this.frame.showError("could not create report: " + ioe.getMessage());
                        this.frame.showStatus("could not create report");
                    } else
                        System.err.println(connector.getName() + ": ERROR: couldn't create PDF report: " + ioe.getMessage() + ".");
                } catch (DocumentException de)
                {
                    if (this.frame != null)
                    {
                        this.frame.showError("could not create report: " + de.getMessage());
                        this.frame.showStatus("could not create report");
                    } else
                        System.err.println(connector.getName() + ": ERROR: couldn't create PDF report: " + de.getMessage() + ".");
                }
            } else
                assert false : "frame is null and roiWriter is null";
        } // end of try block
        catch (CancelledException ce)
        {
            return ExitCode.CANCELLED_BY_USER;
        } catch (IOException ioe)
        {
            this.errorMessage = "write of ROIs failed: " + ioe.getMessage();
            return ExitCode.IO_ERROR;
        } catch (ROIException roie)
        {
            this.errorMessage = roie.getMessage();
            return ExitCode.ROI_ERROR;
        } catch (OutOfMemoryError e)
        {
            this.errorMessage = "not enough memory";
            return ExitCode.OUT_OF_MEMORY;
        } finally
        {
            // Get rid of large objects so that the GC can clear them from memory
            this.pixels = null;
            this.rois = null;
        }
        return ExitCode.NORMAL;

    } // end of doInBackground() method

    /**
     * Runs a task on the event-dispatching thread when the worker thread completes.
     * In general, this method is used for cleaning up the GUI after this worker has finished its task.
     */
    @Override
    public void done()
    {
        if (this.frame != null)
        {
            this.frame.removeActionWorker(this); // tell the ImageOrganiserFrame that the background task has finished
            this.frame.showStatus("fuzzy connection done");
        }
        // The error is shown after the superclass has finished its own completion handling.
        super.done();
        if (this.errorMessage != null)
            if (this.frame != null)
            {
                this.frame.showStatus(this.errorMessage);
                this.frame.showError(this.errorMessage);
            }
    }

    /**
     * Adds the pixel(s) in an ROI to the feature histogram.
     *
     * @param roi          the ROI
     * @param fuzzyMatrix  the reference to the fuzzy matrix.
     * @param featureStats a reference to a FeatureStats object to which the seed feature stats will be added.
     * @throws ROIException if there were no suitable seed pixels.
     */
    private void addSeeds(ROI roi,
                          short[] fuzzyMatrix,
                          FeatureStats featureStats) throws ROIException
    {
        int slice = roi.getSlice();
        if (roi instanceof Marker)
        {
            Marker marker = (Marker) roi;
            float xMm = (float) marker.getX();
            float yMm = (float) marker.getY();
            // The marker's mm position is converted to a pixel index and truncated toward zero by
            // the int cast.
            int x = (int) (ROI.mmPosToPix(xMm, this.pixelWidth, this.nCols));
            int y = (int) (ROI.mmPosToPix(yMm, this.pixelHeight, this.nRows));

            Voxel v = new Voxel(x, y, slice, this.pixels, this.pixelTypes, this.nCols, this.nRows);
            this.setFuzzyValue(fuzzyMatrix, v, Short.MAX_VALUE); // max fuzzy connectivity
            // The seed's neighbours are added to the statistics as well, so a single marker gives
            // 5 samples in 2D or 7 in 3D (fewer at the image edge). This is enough for the
            // covariance check in fuzzyConnect() with a few images.
            featureStats.add(v.features); // add to feature histogram

            // add the features of the neighbours too
            int nNeighbours = this.connect3D ? 6 : 4;
            // The offsets carry over from one case to the next: each case only changes what
            // differs from the previous neighbour. The sequence is (1,0,0), (0,1,0), (0,-1,0),
            // (-1,0,0), (0,0,-1), (0,0,1). Reordering the cases or the declarations would produce
            // wrong neighbours. The same pattern is used in growRegion(), addNeighbours() and
            // addUnvisitedNeighbours().
            int dX = 0, dY = 0, dZ = 0;
            for (int i = 0; i < nNeighbours; i++)
            {
                // change in pixel coords for this neighbour
                switch (i)
                {
                    case 0:
                        dX = 1;
                        break;
                    case 1:
                        dX = 0;
                        dY = 1;
                        break;
                    case 2:
                        dY = -1;
                        break;
                    case 3:
                        dX = -1;
                        dY = 0;
                        break;
                    case 4:
                        dX = 0;
                        dZ = -1;
                        break;
                    case 5:
                        dZ = 1;
                        break;
                    default: // should only ever be six neighbours
                        throw new InternalError("illegal switch");
                }
                int nX = v.x + dX;
                int nY = v.y + dY;
                int nZ = v.z + dZ;
                if (nX >= 0 && nX < this.nCols &&
                    nY >= 0 && nY < this.nRows &&
                    nZ >= 0 && nZ < this.nSlices)
                {
                    Voxel neighbour = new Voxel(nX, nY, nZ, this.pixels, this.pixelTypes, this.nCols, this.nRows);
                    featureStats.add(neighbour.features);
                }
            } // end of loop over neighbours
        } else if (roi instanceof LineROI)
        {
            LineROI lineROI = (LineROI) roi;
            double x1 = lineROI.getX1();
            double y1 = lineROI.getY1();
            double x2 = lineROI.getX2();
            double y2 = lineROI.getY2();
            int startX = (int) ROI.mmPosToPix(x1, this.pixelWidth, this.nCols);
            int startY = (int) ROI.mmPosToPix(y1, this.pixelHeight, this.nRows);
            int endX = (int) ROI.mmPosToPix(x2, this.pixelWidth, this.nCols);
            int endY = (int) ROI.mmPosToPix(y2, this.pixelHeight, this.nRows);

            // re-order the coordinates to make sure (x1, y1) is to the upper-left compared to (x2, y2).
            int lowX = startX, lowY = startY, upX = endX, upY = endY;
            if (lowX > upX)
            {
                // swap X coords
                lowX = endX;
                upX = startX;
            }
            if (lowY > upY)
            {
                // swap Y coords
                lowY = endY;
                upY = startY;
            }

            for (int y = lowY; y <= upY; y++)
                for (int x = lowX; x <= upX; x++)
                {
                    // The rectangle is given in pixel units (x, y, 1, 1), with the image size and
                    // pixel dimensions passed so the LineROI can relate it to its own mm
                    // coordinates.
                    if (lineROI.getIntersectionLength(new Rectangle2D.Double(x, y, 1.0, 1.0),
                            this.nCols,
                            this.nRows,
                            this.pixelWidth,
                            this.pixelHeight) > 0.0)
                    {
                        Voxel v = new Voxel(x, y, slice, this.pixels, this.pixelTypes, this.nCols, this.nRows);
                        this.setFuzzyValue(fuzzyMatrix, v, Short.MAX_VALUE); // max fuzzy connectivity
                        featureStats.add(v.features); // add to feature histogram
                    }
                }
        } else if (roi instanceof CurvedLineROI)
        {
            CurvedLineROI curvedLineROI = (CurvedLineROI) roi;
            Point2D[] vertices = curvedLineROI.getVertices();
            // Each segment between consecutive vertices is seeded as its own LineROI on the same
            // slice. A pixel shared by two segments is added to the statistics twice.
            for (int i = 0; i < vertices.length - 1; i++)
            {
                LineROI lineROI = new LineROI(vertices[i].getX(),
                        vertices[i].getY(),
                        vertices[i + 1].getX(),
                        vertices[i + 1].getY(),
                        ROIState.NORMAL);
                lineROI.setSlice(slice);
                this.addSeeds(lineROI, fuzzyMatrix, featureStats);
            } // end of loop over vertices
        } else
        {
            // some other non-trivial ROI

            // slow brute force search method follows

            // get all the pixels in the ROI
            boolean[] rawData = new boolean[this.nCols * this.nRows];
            try
            {
                // This fills rawData with true for pixels inside the ROI. Only this single slice
                // is tested, and the ROI's own slice number supplies z.
                roi.getStats(rawData,
                        PixelDataType.BINARY,
                        this.nCols,
                        this.nRows,
                        0, // outsideValue
                        this.pixelWidth,
                        this.pixelHeight,
                        MaskAction.MASK_INSIDE,
                        1.0,
                        (PrintStream) null,
                        false, // verbose
                        (ComplexMode) null);
                // This discards the statistics that the getStats() call above cached on the ROI.
                roi.clearStats();
            } catch (ROIException e)
            {
                throw new ROIException("couldn't find seed pixels: " + e.getMessage());
            }

            for (int y = 0; y < this.nRows; y++)
                for (int x = 0; x < this.nCols; x++)
                {
                    if (rawData[y * this.nCols + x])
                    {
                        Voxel v = new Voxel(x, y, slice, this.pixels, this.pixelTypes, this.nCols, this.nRows);
                        this.setFuzzyValue(fuzzyMatrix, v, Short.MAX_VALUE); // max fuzzy connectivity
                        featureStats.add(v.features); // add to feature histogram
                    }
                } // end of loop over image pixels
        } // end of testing ROI type
    } // end of addSeeds() method

    /**
     * Fuzzy connects a series of features starting from a pre-set seed.
     * <p>
     * The following algorithm is used. Initially the neighbours of all seed pixels are put in a set
     * (actually a TreeSet, ordered by position in the image).
     * <p>
     * The algorithm is:
     * <pre>
     * while there are still pixels to be tested
     *     take the first pixel p from the set.
     *     if the fuzzy path value of p is already at or above the threshold, continue to next pixel.
     *     find all contiguous neighbours, and compute the maximum fuzzy path value Theta_v(p) from the seed
     *     if Theta_v(p) is greater than the current value of p and at least half the threshold value
     *         set the fuzzy path value of p to Theta_v(p)
     *         add the neighbours of p to the set
     *     end if
     * end while
     * </pre>
     *
     * @param fuzzyOutputMatrix This contains the fuzzy values for the output connection.<br>
     *                          The values are such that Short.MAX_VALUE represents a certain connection,
     *                          and 0 represents no connection at all.
     * @param featureStats      the FeatureStats object from which features will be computed.
     * @param worker            FuzzyConnectorWorker doing the work
     * @return the number of disconnected regions in the output fuzzy matrix.
     */
    private int fuzzyConnect(short[] fuzzyOutputMatrix,
                             FeatureStats featureStats,
                             FuzzyConnectorWorker worker) throws ROIException, CancelledException
    {

        // populate initial set of pixels
        TreeSet remainingPixels = new TreeSet(new VoxelOrder(this.nCols, this.nRows));
        int i = 0, x = 0, y = 0;
        for (int z = 0; z < this.nSlices; z++)
        {
            for (y = 0; y < this.nRows; y++)
            {
                i = z * this.nCols * this.nRows + y * this.nCols;
                for (x = 0; x < this.nCols; x++)
                {
                    // find out whether this pixel has a positive value in the initial ROI
                    if (fuzzyOutputMatrix[i] == Short.MAX_VALUE)
                    {
                        this.addNeighbours(remainingPixels, x, y, z);
                    }
                    i++;
                }
            }
        } // end of loop over slices

        // A count of zero means every seed ROI was deleted or produced no pixels, and the result
        // is zero features. There must be more seed samples than input images for the covariance
        // matrix to be formed and inverted; for example, two images need at least three seed
        // pixels.
        if (featureStats.getCount() < 1)  // we started with a null seed
            return 0;
        else if (featureStats.getCount() <= this.pixels.length) // not enough pixels to make a covariance matrix
            throw new ROIException("not enough seed pixels - please specify more");

        // get the means and covariances of the seed features
        float[] means = featureStats.getMeans();
        float[][] sC = featureStats.getCovariances(); // sigma is the covariance matrix
        int nTypes = means.length;
        // All scale factors are 1, so the inverse is of the unscaled covariance matrix.
        float[] Sfactors = new float[nTypes];
        for (i = 0; i < nTypes; i++)
            Sfactors[i] = 1.0f;
        try
        {
            // The inversion is done in place, and sC is passed on to growRegion() as the inverse
            // covariance. A singular matrix, for example from the same image supplied twice, fails
            // here.
            MatrixSolver.solve(sC, Sfactors); // sC now holds the inverse covariance matrix
        } catch (FitException fe)
        {
            throw new ROIException("bad covariance: have you accidentally used the same input image more than once?");
        }

        // iterate until there are no remaining pixels
        Twiddler twiddle = null;
        if (this.verbose)
        {
            System.out.print(connector.getName() + ": iterating: ");
            twiddle = new Twiddler();
        }
        i = 0;
        while (growRegion(remainingPixels, fuzzyOutputMatrix, means, sC))
        {
            // carry on until growRegion() returns false
            if (((i++) % 10000) == 0)
            {
                if (this.verbose)
                    twiddle.twiddle();
            }
            worker.checkCancelled();
        } // end of loop over all pixels

        if (this.verbose)
            twiddle.done();

        // calculate how many disconnected regions there are on the output fuzzy matrix
        return countRegions(fuzzyOutputMatrix);

    } // end of fuzzyConnect() method

    /**
     * Write a VRML surface of the fuzzy-connected region.
     *
     * @param fuzzyMatrix this contains the fuzzy values for the output connection.<br>
     *                    The values are such that Short.MAX_VALUE represents a certain connection,
     *                    and 0 represents no connection at all.
     */
    private void writeVRMLFile(short[] fuzzyMatrix) throws IOException, CancelledException
    {
        if (this.writeVRML)
        {
            try
            {
                if (this.imageNames == null || this.imageNames.length == 0)
                    throw new IOException("no input image name to base the VRML file name on");
                String vrmlFileName = ImageName.addExtension(this.imageNames[0], "wrl");
                if (this.frame != null)
                    this.frame.showStatus("writing VRML to " + vrmlFileName + " ...");
                if (this.verbose)
                    System.out.print(connector.getName() + ": writing VRML file " + vrmlFileName + " ... ");
                // A temporary 3D image is built from the fuzzy matrix so the isosurface is taken
                // at the same threshold used for the ROIs.
                MultiSliceImage multiSliceImage = new UNCImage(UNCPixFormat.GREY,
                        3,
                        new int[]{nSlices, nRows, nCols});
                multiSliceImage.setPixelXSize(this.pixelWidth);
                multiSliceImage.setPixelYSize(this.pixelHeight);
                multiSliceImage.setPixelZSize(this.pixelDepth);
                multiSliceImage.putPix(fuzzyMatrix, true);
                IsoSurfaceGenerator isoGen = new IsoSurfaceGenerator(multiSliceImage, (IsoSurfaceSelectionDialog) null);
                isoGen.setLevel(this.fuzzyThreshold, 0, (CancellableThread.Flag) null);
                List listOfGeom = isoGen.getGeometry((Point3f) null, null, (CancellableThread.Flag) null);
                // Only the first geometry from the generator is written.
                IndexedTriangleArrayVRMLWriter itaVRMLWriter = new IndexedTriangleArrayVRMLWriter((IndexedTriangleArray) listOfGeom.get(0));
                multiSliceImage.close();
                multiSliceImage = null;
                VRMLWriter vw = new VRMLWriter(vrmlFileName);
                vw.writeVRML(itaVRMLWriter);
                vw.close();
                if (this.verbose)
                    System.out.println("done. ");
            } catch (UNCException ue)
            {
                // Image-creation failures are wrapped as IOException so the caller reports them as
                // a failed VRML write and continues.
                throw new IOException(ue);
            } catch (InvalidImageException iie)
            {
                throw new IOException(iie);
            } catch (InstantiationException ie)
            {
                throw new IOException(ie);
            }
        }
    } // end of writeVRMLFile() method

    /**
     * Tests the first remaining pixel, and grows the region to it if its best path strength is good enough.
     *
     * @param remainingPixels    set of remaining pixels to be tested (Voxel objects).
     * @param fuzzyMatrix        the output fuzzy matrix.
     * @param means              the means for each feature measered.
     * @param inverseCovariances the inverse of the covariance matrix, sC^-1.
     * @return <code>true</code> to go through the loop again, <code>false</code> to finish
     * region growing.
     */
    private boolean growRegion(TreeSet remainingPixels,
                               short[] fuzzyMatrix,
                               float[] means,
                               float[][] inverseCovariances)
    {
        // take the first remaining pixel
        if (remainingPixels.size() > 0)
        {
            // get the first pixel in the remainingPixels
            Voxel inpixel = (Voxel) remainingPixels.first();
            remainingPixels.remove(inpixel);
            int x = inpixel.x;
            int y = inpixel.y;
            int z = inpixel.z;
            int nPixelsPerSlice = this.nCols * this.nRows;

            // only bother to look at this pixels if it is not already above the threshold
            if (fuzzyMatrix[z * nPixelsPerSlice + y * this.nCols + x] < this.fuzzyThreshold)
            {

                // check if any neighbours have a better path to a seed than this connection
                int nNeighbours = this.connect3D ? 6 : 4;
                int dX = 0, dY = 0, dZ = 0;
                // A path's strength is the weakest link along it (the min of the neighbour's value
                // and the step affinity). The best over all neighbours is the max of those mins.
                short bestStrength = 0;
                for (int i = 0; i < nNeighbours; i++)
                {
                    // change in pixel coords for this neighbour
                    switch (i)
                    {
                        case 0:
                            dX = 1;
                            break;
                        case 1:
                            dX = 0;
                            dY = 1;
                            break;
                        case 2:
                            dY = -1;
                            break;
                        case 3:
                            dX = -1;
                            dY = 0;
                            break;
                        case 4:
                            dX = 0;
                            dZ = -1;
                            break;
                        case 5:
                            dZ = 1;
                            break;
                        default: // should only ever be six neighbours
                            throw new InternalError("illegal switch");
                    }
                    int nX = x + dX;
                    int nY = y + dY;
                    int nZ = z + dZ;
                    if (nX >= 0 && nX < this.nCols &&
                        nY >= 0 && nY < this.nRows &&
                        nZ >= 0 && nZ < this.nSlices)
                    {
                        // compute the pixel affinity between this pixel and this neighbour
                        Voxel neighbour = new Voxel(nX, nY, nZ, this.pixels, this.pixelTypes, this.nCols, this.nRows);
                        short pixelAffinity = this.pixelAffinity(inpixel, neighbour, means, inverseCovariances, nPixelsPerSlice);

                        // does this neighbour have a better path strength to a seed than we have now
                        // and therefore better than the best path strength?
                        short thisStrength;
                        short neighbourStrength = fuzzyMatrix[nZ * nPixelsPerSlice + nY * this.nCols + nX];
                        if (neighbourStrength < pixelAffinity) // the path is limited by the neighbour's own strength
                            thisStrength = neighbourStrength;
                        else  // the path is limited by the affinity between us and the neighbour
                            thisStrength = pixelAffinity;

                        if (thisStrength > bestStrength)
                            bestStrength = thisStrength;
                    }
                }

                // if the best strength is better than the current strength at this pixel
                // and at least half the threshold, accept it
                if (bestStrength > fuzzyMatrix[z * nPixelsPerSlice + y * this.nCols + x] && bestStrength >= this.fuzzyThreshold / 2)
                {
                    // Raising this pixel can give its neighbours a stronger path, so they are
                    // queued again.
                    this.setFuzzyValue(fuzzyMatrix, inpixel, bestStrength);
                    // add neighbours to the list of pixels still to be tested
                    this.addNeighbours(remainingPixels, x, y, z);
                }
            } // end of check if value at this pixel is below threshold
            return true; // go through the loop again

        } else
            return false; // no more remaining pixels to be tested
    } // end of growRegion() method

    /**
     * Gets the pixel affinity between two pixels.
     * <p>
     * The affinity combines any pre-computed edge affinity, the closeness of the mean feature
     * vector of the two pixels to the seed feature means, and any prior probability.
     *
     * @param v1                 the first pixel in the pixel pair.
     * @param v2                 the second pixel in the pair.
     * @param means              the means for all voxels in the feature vector.
     * @param inverseCovariances the inverse of the covariance matrix, sC^-1.
     * @param nPixelsPerSlice    the number of pixels per slice: no = nCols * nRows
     * @return the value of the pixel affinity.
     */
    private short pixelAffinity(Voxel v1, Voxel v2, float[] means, float[][] inverseCovariances, int nPixelsPerSlice)
    {
        // check that the pixels are different
        if (v1.equals(v2))
        // if the pixels are the same then the value is 1.0
        {
            return Short.MAX_VALUE;  // simply do not waste time running through the loops below
        }

        // init affinity at the highest possible value
        short ca = Short.MAX_VALUE;

        // first, get the pre-computed edge weight, if present
        if (this.edgeAffinities != null)
        {
            int index1 = v1.z * nPixelsPerSlice + v1.y * this.nCols + v1.x;
            int index2 = v2.z * nPixelsPerSlice + v2.y * this.nCols + v2.x;
            if (v2.x != v1.x)
            {
                // adjacent in x direction
                ca = (short) ((this.edgeAffinities[0][index1] + edgeAffinities[0][index2]) / 2);
            } else if (v2.y != v1.y)
            {
                // adjacent in y direction
                ca = (short) ((this.edgeAffinities[1][index1] + edgeAffinities[1][index2]) / 2);
            } else
            {
                // adjacent in z direction
                ca = (short) ((this.edgeAffinities[2][index1] + edgeAffinities[2][index2]) / 2);
            }

        }


        // create a deviation vector from the middle between V1 and V2 to the means
        int nFeatures = means.length;
        float[] d = new float[nFeatures];
        for (int i = 0; i < nFeatures; i++)
        {
            // The deviation is taken from the midpoint of the two pixels' features, not from
            // either pixel alone.
            d[i] = (float) ((v1.features[i] + v2.features[i]) / 2.0) - means[i]; // (Vv - Mv)T
        }

        // if specified, use the intensity relationships to skew the normal distributions
        float sigma_a = defaultWidth;
        if (this.relations != null)
        {
            for (int i = 0; i < nFeatures; i++)
            {
                // relations[i] is indexed by feature number, which relies on relations.length
                // matching the number of images; both constructors enforce this.
                if (this.relations[i] == IntensityRelation.BRIGHTER)
                {
                    if (v1.features[i] > means[i] && v2.features[i] > means[i])
                        sigma_a += defaultWidth;
                } else if (this.relations[i] == IntensityRelation.DARKER)
                {
                    if (v1.features[i] < means[i] && v2.features[i] < means[i])
                        sigma_a += defaultWidth;
                }
            }
        }

        // get the un-normalised normal distribution (including negative exponentation)
        double H = StrictMath.exp((-1.0f / sigma_a / sigma_a) * // get quadratic form dT.Sigma-1.d to feed into Hij
                MatrixSolver.dot(d, MatrixSolver.multiply(inverseCovariances, d)));

        short p;
        if (this.priorProbability != null)
        {
            // incorporate the prior probability, averaged over the two voxels
            int index1 = v1.z * nPixelsPerSlice + v1.y * this.nCols + v1.x;
            int index2 = v2.z * nPixelsPerSlice + v2.y * this.nCols + v2.x;
            // The prior is scaled from 0..Short.MAX_VALUE to 0..1 before blending. For example,
            // priors of 32767 and 16383 average to about 0.75; with priorWeight 0.5 and H = 0.368,
            // p ≈ 32767 * (0.184 + 0.375) ≈ 18316.
            float averagePrior = ((float) this.priorProbability[index1] + this.priorProbability[index2]) / 2.0f / (float) Short.MAX_VALUE;
            p = (short) (ca * (H * this.residualWeight + averagePrior * this.priorWeight));
        } else
        {
            // prior probability not supplied.
            p = (short) (ca * H);
        }
        return p;
    } // end of pixelAffinity() method

    /**
     * Sets the fuzzy value at an pixel in the output fuzzy matrix.
     * <p>
     * This is set to be a 1D method so that we can swap between 2D and 3D seamlessly.
     *
     * @param fuzzyMatrix the fuzzyOutput matrix
     * @param v           the image pixel (Voxel object)
     * @param value       the fuzzy value to set at this position.
     */
    private void setFuzzyValue(short[] fuzzyMatrix, Voxel v, short value)
    {
        fuzzyMatrix[v.z * this.nCols * this.nRows + v.y * this.nCols + v.x] = value;
    }

    /**
     * Add neighbours of a pixel to the list of pixels to be tested.
     *
     * @param remainingPixels set of pixels still to be tested (Voxel objects).
     * @param x               the x coordinate of the original pixel
     * @param y               the y coordinate of the original pixel
     * @param z               the z coordinate of the original pixel
     */
    private void addNeighbours(TreeSet remainingPixels, int x, int y, int z)
    {
        // add every neighbour that lies within the image
        int nNeighbours = this.connect3D ? 6 : 4;
        int dX = 0, dY = 0, dZ = 0;
        for (int i = 0; i < nNeighbours; i++)
        {
            // change in pixel coords for this neighbour
            switch (i)
            {
                case 0:
                    dX = 1;
                    break;
                case 1:
                    dX = 0;
                    dY = 1;
                    break;
                case 2:
                    dY = -1;
                    break;
                case 3:
                    dX = -1;
                    dY = 0;
                    break;
                case 4:
                    dX = 0;
                    dZ = -1;
                    break;
                case 5:
                    dZ = 1;
                    break;
                default: // should only ever be six neighbours
                    throw new InternalError("illegal switch");
            }
            int nX = x + dX;
            int nY = y + dY;
            int nZ = z + dZ;
            // Neighbours outside the image are skipped. Re-adding a queued neighbour does nothing
            // because the set holds unique positions.
            if (nX >= 0 && nX < this.nCols &&
                nY >= 0 && nY < this.nRows &&
                nZ >= 0 && nZ < this.nSlices)
            {
                remainingPixels.add(new Voxel(nX,
                        nY,
                        nZ,
                        this.pixels,
                        this.pixelTypes,
                        this.nCols,
                        this.nRows));
            }
        }
    } // end of addNeighbours() method

    /**
     * Counts the number of disconnected regions in the output fuzzy matrix.
     * <p>
     * The algorithm searches for pixels at or above the fuzzy threshold that haven't been visited.
     * For each one found, a region is counted, and the pixel and all of its connected neighbours
     * above the threshold, neighbours of neighbours, etc. are marked as visited.
     *
     * @param fuzzyMatrix the fuzzy matrix to check.
     * @return the number of disconnected regions.
     */
    private int countRegions(short[] fuzzyMatrix)
    {
        // visited is separate from the fuzzy matrix so counting does not change the output values.
        boolean[] visited = new boolean[fuzzyMatrix.length];
        int nRegions = 0;

        int nPixelsPerSlice = this.nCols * this.nRows;
        int iSl = 0;
        for (int z = 0; z < this.nSlices; z++)
        {
            int iRw = iSl;
            for (int y = 0; y < this.nRows; y++)
            {
                int i = iRw;
                for (int x = 0; x < this.nCols; x++)
                {
                    // Each unvisited pixel at or above the threshold starts a new region. Its
                    // whole connected component is then marked visited, so the component is
                    // counted once.
                    if (fuzzyMatrix[i] >= this.fuzzyThreshold)
                    {
                        // this pixel has been marked
                        if (!visited[i])
                        {
                            // found a marked pixel that hasn't been counted yet
                            nRegions++;
                            // explore region, marking all visited pixels. Note that the VoxelOrder
                            // way of working doesn't really apply here. We just want to get the next
                            // element. Nevertheless we'll avoid making yet another Comparator class.
                            Point3i pV = new Point3i(x, y, z);
                            // The order of the set does not matter for flood filling. It serves
                            // only as a duplicate-free work list.
                            TreeSet region = new TreeSet(new VoxelOrder(this.nCols, this.nRows));
                            // add initial set
                            this.addUnvisitedNeighbours(region, pV, fuzzyMatrix, visited);
                            // now keep iterating over the neighbours until there are none left to mark
                            while (region.size() > 0)
                            {
                                Point3i v = (Point3i) region.first();
                                region.remove(v);
                                this.addUnvisitedNeighbours(region, v, fuzzyMatrix, visited);
                            }
                        }
                    }
                    i++;
                }
                iRw += this.nCols;
            }
            iSl += nPixelsPerSlice;
        }

        return nRegions;
    } // end of countRegions() method

    /**
     * Add marked, unvisited neighbours to this pixel
     *
     * @param region    the TreeSet that will hold the Point3i objects of unvisited neighbours.
     * @param v         the original marked but unvisited pixel.
     * @param image     the image of the original matrix.
     * @param markImage the array that indicates whether an pixel has been visited yet.
     */
    private void addUnvisitedNeighbours(TreeSet region, Point3i v, short[] image, boolean[] markImage)
    {
        int x = v.x;
        int y = v.y;
        int z = v.z;

        // mark this pixel
        markImage[z * this.nCols * this.nRows + y * this.nCols + x] = true;
        // now look for marked neighbours above the threshold
        int nNeighbours = this.connect3D ? 6 : 4;
        int dX = 0, dY = 0, dZ = 0;
        int nPixelsPerSlice = this.nCols * this.nRows;
        for (int i = 0; i < nNeighbours; i++)
        {
            // change in pixel coords for this neighbour
            switch (i)
            {
                case 0:
                    dX = 1;
                    break;
                case 1:
                    dX = 0;
                    dY = 1;
                    break;
                case 2:
                    dY = -1;
                    break;
                case 3:
                    dX = -1;
                    dY = 0;
                    break;
                case 4:
                    dX = 0;
                    dZ = -1;
                    break;
                case 5:
                    dZ = 1;
                    break;
                default: // should only ever be six neighbours
                    throw new InternalError("illegal switch");
            }
            int nX = x + dX;
            int nY = y + dY;
            int nZ = z + dZ;
            int iM = nZ * nPixelsPerSlice + nY * this.nCols + nX;
            if (nX >= 0 && nX < this.nCols &&
                nY >= 0 && nY < this.nRows &&
                nZ >= 0 && nZ < this.nSlices
            )
            {
                // Neighbours are followed only when strictly above the threshold, while a region
                // is started at values equal to it.
                if (image[iM] > this.fuzzyThreshold && !markImage[iM])
                    region.add(new Point3i(nX, nY, nZ));
            }
        }
    } // end of addUnvisitedNeighbours() method

    /**
     * Gets the prior probability being used.
     *
     * @return the prior probability being used, or null if not used.
     */
    short[] getPriorProbability()
    {
        return this.priorProbability;
    }

    /**
     * Gets the fuzzy connectivity edge weights being used.
     *
     * @return the edge weights being used, or null if not used.
     */
    short[][] getEdgeAffinities()
    {
        return this.edgeAffinities;
    }

    /**
     * Add the appropriate paragraphs to the report.
     *
     * @param r            the report.
     * @param inputImages  the names of the input images.
     * @param nFeatures    total number of features found
     * @param totalArea    the total number area of features found.
     * @throws DocumentException if problem creating report
     * @throws IOException       if problem creating report
     */
    void addReportParagraphs(ReportGenerator r,
                             String[] inputImages,
                             int nFeatures,
                             double totalArea)
            throws DocumentException, IOException
    {

        // show input images
        if (inputImages != null)
        {
            if (inputImages.length == 1)
                r.addParagraph("Input image: " + inputImages[0]);
            else
            {
                r.addParagraph("  Input images:");
                for (int i = 0; i < inputImages.length; i++)
                    r.addParagraph("    " + inputImages[i]);
            }
        }

        // show the parameters
        r.addParagraph("Pixel width=" + LocaleIndependentFormats.sixDPFormat.format(this.pixelWidth) + " mm");
        r.addParagraph("Pixel height=" + LocaleIndependentFormats.sixDPFormat.format(this.pixelHeight) + " mm");
        r.addParagraph("Pixel depth=" + LocaleIndependentFormats.sixDPFormat.format(this.pixelDepth) + " mm");
        // The threshold is reported as the stored short value, for example 16383, not as the
        // original fraction.
        r.addParagraph("Fuzzy threshold=" + LocaleIndependentFormats.sixDPFormat.format(this.fuzzyThreshold));
        r.addParagraph("Combine ROIs=" + this.combineROIs);
        r.addParagraph("Connect in 3D=" + this.connect3D);
        r.addParagraph("Fill holes=" + this.fillHoles);

        // show the analysed results
        r.addParagraph("Total number of features found=" + nFeatures);
        r.addParagraph("Total area of features=" + LocaleIndependentFormats.twoDPFormat.format(totalArea) + " sq. mm.");
        r.addParagraph("Total volume of features=" + LocaleIndependentFormats.fourDPFormat.format(totalArea * this.pixelDepth / 1000.0) + " ml");
        r.generateReport();
    }

    /*=====================================================================
     * private classes
     *=====================================================================*/

    /**
     * This extension of Point3i records an <code>pixel</code>'s feature value.
     */
    private class Voxel extends Point3i
    {
        final double[] features; // the feature values for this pixel - each one corresponding to an image
        final int nPixelsPerSlice;

        /**
         * Java constructor.
         * <p>
         * Places the value of the specified pixel in each image into the feature vector.
         *
         * @param x           the x position of this pixel.
         * @param y           the y position of this pixel.
         * @param z           the z position of this pixel.
         * @param pixels      the pixel data
         * @param pixelTypes  the pixel data types
         * @param nCols       the image number of columns
         * @param nRows       the image number of rows
         */
        Voxel(int x, int y, int z,
              Object[] pixels,
              PixelDataType[] pixelTypes,
              int nCols, int nRows)
        {
            super(x, y, z);
            // The slice size is kept so hashCode() gives the voxel's linear index, matching
            // equals() on x, y and z.
            this.nPixelsPerSlice = nCols * nRows;
            // put the pixels into the localFeatures
            int sliceOffset = z * this.nPixelsPerSlice;
            // The feature vector has one value per input image, read as magnitude at this voxel.
            int nFeatures = pixels.length; // the number of features is equal to the number of images
            this.features = new double[nFeatures];
            for (int i = 0; i < nFeatures; i++)
            {
                this.features[i] = ROI.getPixelValue(pixels[i],
                        pixelTypes[i],
                        ComplexMode.MAGNITUDE,
                        x, y, nCols, nRows,
                        sliceOffset);
            }
        }

        /**
         * Test if two pixels are equal.
         * <p>
         * Voxels are equal if their x, y and z coordinates are the same.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o instanceof Voxel)
            {
                Voxel v = (Voxel) o;
                return (v.x == this.x && v.y == this.y && v.z == this.z);
            }
            return false;
        }   // end of equals() method

        /**
         * Returns a distinct integral number for each pixel.
         *
         * @return an int which is unique to the coordinates of this voxel.
         */
        @Override
        public int hashCode()
        {
            // This is the voxel's linear index in the image array, so distinct positions in one
            // image give distinct hashes.
            return (this.z * this.nPixelsPerSlice + this.y * FuzzyConnectorWorker.this.nCols + this.x);
        }
    } // end of Voxel class

    /**
     * Custom Comparator to compare positions in a 3D volume.
     * <p>
     * This allows us to compute a distance between two positions in a 3D volume
     * that matches the way they are stored in linear 1D storage.
     */
    private static class VoxelOrder implements Comparator, Serializable
    {
        int nCols; // the number of columns or width
        int nPixelsPerSlice; // the number of pixels in a slice

        VoxelOrder(int nCols, int nRows)
        {
            this.nCols = nCols;
            this.nPixelsPerSlice = nCols * nRows;
        }

        /**
         * Gets the number of indices from one pixel to another in a 1D
         * array representing a 3D image.
         * <p>
         * <code>indexDistance</code>(p1, p2) == (p2.z - p1.z)*nCols*nRows +
         * (p2.y - p1.y)*nCols + (p2.x - p1.x)
         *
         * @param p1 the first particle position.
         * @param p2 the second particle position.
         * @return the number of indices from one particle to another in a 1D
         * array representing a 3D image.
         */
        public int indexDistance(Point3i p1, Point3i p2)
        {
            return (p2.z - p1.z) * this.nPixelsPerSlice + (p2.y - p1.y) * this.nCols + (p2.x - p1.x);
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            // Only Point3i objects (including Voxel) can be compared here; any other type throws
            // ClassCastException.
            return this.indexDistance((Point3i) o1, (Point3i) o2);
        }
    } // end of VoxelOrder comparison class

} // end of FuzzyConnectorWorker class
