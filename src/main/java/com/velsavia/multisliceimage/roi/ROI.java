package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Anchor;
import com.velsavia.util.Build;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;
import com.velsavia.util.LocaleIndependentFormats;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.prefs.Preferences;
import java.util.zip.Adler32;

/**
 * A region of interest, which when combined with a MultiSliceImage, can be used to obtain statistics on that area.
 * <p>
 * Regions of interest are defined in physical (mm) coordinates.  The origin of the coordinates is at
 * the centre of the image.
 * <p>
 * ROI implements clone as a "deep" clone, cloning the handles, as well as the saved statistics and
 * history items.
 *
 * @see com.velsavia.multisliceimage.roi.RegularROI
 * @see com.velsavia.multisliceimage.roi.LinearROI
 * @see com.velsavia.multisliceimage.roi.LineROI
 * @see com.velsavia.multisliceimage.roi.CurvedLineROI
 * @see com.velsavia.multisliceimage.roi.RectangularROI
 */
public abstract class ROI implements Cloneable
{
    /** Format for length to 5 decimal places. */
    static final DecimalFormat              LENGTH_FORMAT = LocaleIndependentFormats.fiveDPFormat;
    /** Preferences node for ROIs. */
    public static final String              PREFERENCES_NODE_NAME = "/com/velsavia/multisliceimage/roi";
    /** Key for ROI text colour preference. */
    private static final String             TEXT_COLOUR_KEY = "textColour";
    /** Key for ROI text font size preference. */
    private static final String             TEXT_FONT_SIZE_KEY = "textFontSize";
    /** Default text colour. */
    static final Color                      DEFAULT_TEXT_COLOUR = Color.white;
    /** Default text font size. */
    static final int                        DEFAULT_TEXT_SIZE = 12;
    /** Maximum allowed text font size. */
    static final int                        MAX_FONT_SIZE = 60;
    /** Minimum allowed text font size. */
    static final int                        MIN_FONT_SIZE = 6;
    /** A tiny offset to guard against rounding errors. */
    private static final double             TINY_OFFSET = 1.401298464324817E-45;
    /** A unit value. */
    private static final double             UNIT_VALUE = 1.0;
    /** Distance in pixels at which we decide that we are pointing at an ROI. */
    static final int                        SELECT_TOLERANCE = 3;
    /** A token used for indicating that the next value in the ROI file is an X coordinate. */
    public static final String              XTOKEN = "X";
    /** A token used for indicating that the next value in the ROI file is a Y coordinate. */
    public static final String              YTOKEN = "Y";

    /** An indent for writing to ROI files. */
    private static final String             INDENT = "  ";

    /**
     * State of the ROI for the GUI.
     */
    private ROIState state = ROIState.NORMAL;

    /**
     * A user-supplied colour index for this ROI.
     */
    byte userColour = 0;

    /**
     * The cached shape of the ROI as an Area, this records the shape according to the number of pixels,
     * so is only valid if the number of pixels and their sizes in mm are the same.
     */
    private ROIArea cachedShape = null;

    /**
     * The ROI Area rescaled to the size of the displayed image.
     */
    private Area displayedRoiArea = null;

    /**
     * The ROI build version, as saved to a file.
     */
    private String savedBuildVersion = null;

    /**
     * The ROI image source, as saved to a file.
     */
    private String savedImageSource = null;

    /**
     * Saved ROI statistics, as read from a file.
     */
    private ROIStats savedStats = null;

    /**
     * The creation history of this ROI (who created the ROI, when, etc).
     */
    private HistoryItem creationHistory = null;

    /** The list of history items for modifications to the ROI, if any. */
    private List modificationHistory = null;

    /** The most recent modification to the ROI, if any. */
    private HistoryItem latestModificationHistory = null;

    /** The deletion history of this ROI (who deleted the ROI, when, etc). */
    private HistoryItem deletionHistory = null;

    /************* Protected class members ************/

    /**
     * A list of handles for changing the ROI.
     * When the ROI is editable as a whole, this list includes a handle at each of the 4 corners, at
     * the midpoint of each edge, and at the centre for a total of 9
     * handles.
     */
    protected Handle[] handles = null;

    /** Optional annotation for the ROI. */
    private String annotation = null;

    /**
     * The slice number of the ROI 0-relative.  -1 for unspecified slice number.
     */
    private int slice = -1;

    /** The cached ROI statistics, if any have been calculated. */
    private ROIStats cachedStats = null;

    /************ Static class members **************/

    /**
     * The area, area sum, area sum of squared values, minimum and maximum in an image,
     * as they are calculated.
     */
    private static class Cumulants
    {
        private double histoMin = Double.POSITIVE_INFINITY,
                       binWidth;
        private double[] histogram = null;
        private double area = 0.0D;
        private double sum = 0.0D;
        private double sumSquares = 0.0D;
        private double min = Double.POSITIVE_INFINITY;
        private double max = Double.NEGATIVE_INFINITY;

        /**
         * Constructor.
         *
         * @param theROI    the ROI to find statistics for.
         * @param theData   the image data itself, may be null.
         * @param theType   the type of the image.
         * @param nColumns  the number of columns, pixels, in the image.
         * @param nRows     the number of rows, pixels, in the image.
         * @param theOffset the offset in pixels into the image data.
         * @param action    flag indicating whether or not the ROI outline should be used to mask the displayed image.
         * @param maskValue if masking this is the value set for pixels outside the ROI.
         * @param mode      if the data is complex then this flag indicates how we will show it.
         *                  A <code>null</code> value indicates that the mode should be ignored.
         * @throws ROIException        if the histogram for the pixel data cannot be set up.
         * @throws NullROIException    if the ROI contains no valid pixel values.
         */
        Cumulants(Area theROI,
                  Object theData,
                  PixelDataType theType,
                  int nColumns,
                  int nRows,
                  int theOffset,
                  MaskAction action,
                  double maskValue,
                  ComplexMode mode)
            throws ROIException,
                   NullROIException
        {
            // calculate a suitable histogram for the pixel data (which may be null)
            if (theData != null)
            {
                // The histogram range is taken from the ROI's bounding box, not its exact shape.
                // This can only widen the range, so every value accumulated later fits into a bin.
                Rectangle2D rectangle = theROI.getBounds2D();
                int startX = (int)StrictMath.floor(rectangle.getX());
                int endX = (int)StrictMath.ceil(rectangle.getX() + rectangle.getWidth());
                int startY = (int)StrictMath.floor(rectangle.getY());
                int endY = (int)StrictMath.ceil(rectangle.getY() + rectangle.getHeight());

                double max = Double.NEGATIVE_INFINITY;
                for (int yPixel = startY; yPixel < endY; yPixel++)
                {
                    for (int xPixel = startX; xPixel < endX; xPixel++)
                    {
                        double pixelValue = getPixelValue(theData,
                                                          theType,
                                                          mode,
                                                          xPixel,
                                                          yPixel,
                                                          nColumns,
                                                          nRows,
                                                          theOffset);
                        // NaN pixels are left out of the range. If every pixel is NaN, the ROI is
                        // treated as empty.
                        if (Double.isNaN(pixelValue))
                            continue;   // ignore NaN

                        if (pixelValue < this.histoMin)
                            this.histoMin = pixelValue;

                        if (pixelValue > max)
                            max = pixelValue;
                    }
                }

                // This check also fires when the box has no pixels at all, because both loops are
                // then skipped.
                if (this.histoMin == Double.POSITIVE_INFINITY ||
                    max == Double.NEGATIVE_INFINITY)
                    throw new NullROIException("empty ROI");

                // Masking writes maskValue into pixels that are later read back and binned, so the
                // range must include it.
                if (action != MaskAction.NONE)
                {
                    if (maskValue < this.histoMin)
                        this.histoMin = maskValue;
                    if (maskValue > max)
                        max = maskValue;
                }

                // set the histogram ranges for a complex data image displaying phase
                if (theType.isComplex() && mode == ComplexMode.PHASE)
                {
                    this.histoMin = -StrictMath.PI;
                    max = StrictMath.PI;
                }

                // create a suitable-sized histogram accumulator array
                try
                {
                    binWidth = Histogram.calcBinWidth(this.histoMin, max, theType, mode);
                    this.histogram = new double[Histogram.calcNBins(this.histoMin, max, theType, mode, binWidth)];
                }
                catch (MultiSliceImageException mie)
                {
                    throw new ROIException(mie.getMessage(), mie);
                }
            }
        }

        public String toString()
        {
            return "Cumulants: histo min=" + this.histoMin + " bin width=" + this.binWidth + " area=" + this.area + " sum=" + this.sum + " sumsq=" + this.sumSquares + " min=" + this.min + " max=" + this.max;
        }
    }

    /**
     * Possible classes of ROI.
     */
    private static Class[] ROI_CLASSES =
        { Text.class,
          Marker.class,
          LineROI.class,
          CurvedLineROI.class,
          RectangularROI.class,
          EllipticalROI.class,
          IrregularROI.class,
          ContourROI.class
        };

    /** Text colour. */
    private static Color textColor = DEFAULT_TEXT_COLOUR;

    /** Text font size. */
    private static int textFontSize = DEFAULT_TEXT_SIZE;

    /** Relative tolerance on areas in the unit tests. */
    private static final double SMALL_TOLERANCE = 0.0001;

    /** Relative tolerance on lengths and perimeters in the unit tests. */
    private static final double TINY_TOLERANCE = 1e-10;

    /** Absolute tolerance on mean values in the unit tests. */
    private static final double ABS_TOLERANCE = 1e-06;

    /** The number of iterations of the statistics unit tests. */
    private static final int N_TEST_ITERATIONS = 20;

    // static initialiser - sets parameters.
    static
    {
        Preferences preferences = Preferences.userRoot().node(PREFERENCES_NODE_NAME);

        textColor = new Color(preferences.getInt(TEXT_COLOUR_KEY, DEFAULT_TEXT_COLOUR.getRGB()));
        textFontSize = preferences.getInt(TEXT_FONT_SIZE_KEY, DEFAULT_TEXT_SIZE);
        // The stored size is clamped to the allowed range, so a hand-edited preference cannot
        // produce an unreadable font.
        if (textFontSize < MIN_FONT_SIZE)
            textFontSize = MIN_FONT_SIZE;
        if (textFontSize > MAX_FONT_SIZE)
            textFontSize = MAX_FONT_SIZE;

    }


////////////////////////////////////////////////////////////////
// Static methods
////////////////////////////////////////////////////////////////

    /**
     * Gets the text colour for ROI Text commands.
     *
     * @return the text Color.
     */
    public static Color getTextColor()
    {
        return ROI.textColor;
    }

    /**
     * Gets the text font size for ROI Text commands.
     *
     * @return the text font size.
     */
    public static int getTextFontSize()
    {
        return ROI.textFontSize;
    }

////////////////////////////////////////////////////////////////
// Constructors and HistoryItem accessors
////////////////////////////////////////////////////////////////

    /** Constructor - for subclasses only.
     *
     */
    ROI()
    {
    }

    /**
     * Constructor. Subclass constructors should add their geometric parameters to intialise the ROI.
     *
     * @param colour the user colour for this ROI.
     * @param state  the state of the new ROI.
     */
    ROI(byte colour, ROIState state)
    {
        this.creationHistory = new HistoryItem(HistoryType.CREATE);
        this.setUserColour(colour);
        this.setState(state);
    }

    /**
     * Returns the ROI's creation history item.
     *
     * @return the HistoryItem representing the ROI's creation.
     */
    HistoryItem getCreationHistory()
    {
        return this.creationHistory;
    }

    /** Sets the ROI's creation history.
     *
     * Needed for cloning.
     */
    protected void setCreationHistory(final HistoryItem item)
    {
        this.creationHistory = item;
    }

    /**
     * Returns the ROI modifications, if any.
     *
     *@return a List of modification HistoryItems.
     */
    List getModificationHistory()
    {
        return this.modificationHistory;
    }

    /**
     * Add an ROI modification HistoryItem to the list of modifications.
     *
     * @param item the modification HistoryItem to add.
     */
    void addModificationHistoryItem(final HistoryItem item)
    {
        if (this.modificationHistory == null)
            this.modificationHistory = new LinkedList();
        this.modificationHistory.add(item);
    }

    /**
     * Returns the ROI's latest modification history item, if any.
     *
     * @return the HistoryItem representing the ROI's latest modification item, or {@code null} if the ROI hasn't been
     * modified.
     */
    HistoryItem getLatestModificationHistory()
    {
        return this.latestModificationHistory;
    }

    /**
     * Gets the deletion history item for the ROI.
     *
     * @return the HistoryItem representing the ROI's deletion history item, or {@code null} if the ROI hasn't been deleted.
     */
    HistoryItem getDeletionHistory()
    {
        return this.deletionHistory;
    }

    /**
     * Sets the deletion history item for the ROI.
     * Needed for cloning.
     *
     * @param theHistory the deletion history item.
     */
    void setDeletionHistory(final HistoryItem theHistory)
    {
        this.deletionHistory = theHistory;
    }

    /** Clear the deletion history item. Used when undeleting. */
    public void clearDeletionHistory()
    {
        this.deletionHistory = null;
    }

////////////////////////////////////////////////////////////////
// Abstract and public methods
////////////////////////////////////////////////////////////////

    /**
     * Gets a String description of the type of ROI implementing the class.
     *
     * @return a String description of the type of ROI implementing the class.
     */
    public abstract String getDescription();

    /**
     * Checks that a parsed ROI has valid parameters.
     *
     * @throws ROIException if the ROI has invalid parameters.
     */
    abstract void checkIntegrity()
        throws ROIException;

    /**
     * Gets a String description of the geometry of the ROI for writing to a file.
     *
     * @param indent A string to be used to indent the description.
     * @param adler  the Adler32 object to be updated for an ROI written to a GCP-formatted ROI file.
     *               If this is {@code null} then nothing is done.
     * @return a String description of the geometry of the ROI for writing to a file, with each line of the description
     * indented a String specified by the {@code indent} variable.
     */
    abstract String getSaveDescription(String indent,
                                       Adler32 adler);

    /**
     * Sets the shape of the ROI using parameters read by an ROIStreamTokenizer.
     *
     * @param tokenizer contains information about the ROI.
     *
     * @throws IOException if there is an error reading the shape information
     *                     from the <code>tokenizer</code>.
     */
    abstract void setShape(ROIStreamTokenizer tokenizer)
        throws IOException;

    /**
     * Clears the cached statistics, shape and displayed area after the ROI has changed.
     * If the ROI has a saved image source, a modification history item is recorded.
     */
    synchronized void move()
    {
        this.cachedStats = null;
        this.cachedShape = null;
        this.displayedRoiArea = null;
        if (this.savedImageSource != null)
            this.latestModificationHistory = new HistoryItem(HistoryType.MODIFY);
    }

    /**
     * Moves the ROI by the given spatial distances in mm.
     *
     * @param deltaX distance to move in X, in mm.
     * @param deltaY distance to move in Y, in mm.
     */
    public abstract void move(double deltaX,
                              double deltaY);

    /**
     * Flips the ROI about the horizontal axis.
     *
     * @param centre the centre for the flip.
     */
    public abstract void flipVertical(Point2D centre);

    /**
     * Flips the ROI about the vertical axis.
     *
     * @param centre the centre for the flip.
     */
    public abstract void flipHorizontal(Point2D centre);

    /**
     * Returns a path in ROI-space which when filled becomes the ROI shape.
     * The shape is calculated if it has not already been so as to be
     * consistent with the handle positions.
     *
     * @param nColumns     the number of columns in the image.
     * @param nRows        the number of rows in the image.
     * @param pixelWidth   the pixel width of the image.
     * @param pixelHeight  the pixel height of the image.
     *
     * @return a path in ROI-space for the ROI, ready for filling.
     */
    ROIArea getShape(int nColumns,
                     int nRows,
                     float pixelWidth,
                     float pixelHeight)
    {
        if (this.cachedShape == null)
            this.cachedShape = this.recalculateShape(nColumns, nRows, pixelWidth, pixelHeight);

        return this.cachedShape;
    }

    /**
     * Returns a path in ROI-space which when filled becomes the ROI shape.
     * The shape is recalculated even if it has already been.
     *
     * @param nColumns     the number of columns in the image.
     * @param nRows        the number of rows in the image.
     * @param pixelWidth   the pixel width of the image.
     * @param pixelHeight  the pixel height of the image.
     *
     * @return a path in ROI-space for the ROI, ready for filling.
     */
    abstract ROIArea recalculateShape(int nColumns,
                                      int nRows,
                                      float pixelWidth,
                                      float pixelHeight);

    /**
     * Returns a path in mm coordinate space which when filled becomes the ROI shape.
     * The shape is recalculated even if it has already been.
     *
     * @return a path in mm coordinate space for the ROI, ready for filling.
     */
    abstract ROIArea getShape();

    /**
     * Adds an ROI to this ROI, possibly resulting in several new ROIs.
     *
     * @param roi the ROI to add.
     *
     * @return a List of ROIs formed by the addition operation.
     *
     * @throws ROIException if there is a problem with ROI operation.
     */
    public List add(ROI roi)
        throws ROIException
    {
        List results = new LinkedList();

        // ROIs made of lines or points have no area to join, so this ROI is returned unchanged and
        // the other is dropped.
        if (roi instanceof Marker || roi instanceof LinearROI)
        {
            // can't add ROIs with lines to others
            results.add(this);
        }
        else
        { // do a region add
            // Each getShape() call recalculates the shape, so intersect() can modify thisShape in
            // place.
            ROIArea thisShape = this.getShape();
            ROIArea roiShape = roi.getShape();
            Rectangle2D bounds = roiShape.getBounds2D();

            if (thisShape.contains(bounds))
                // this ROI totally contains the other
                results.add(this);
            else
            {
                bounds = thisShape.getBounds2D();
                if (roiShape.contains(bounds))
                    // the other ROI totally contains this
                    results.add(roi);
                else
                {
                    // need to use intersection to see if the two shapes intersect
                    thisShape.intersect(roiShape);
                    if (thisShape.isEmpty())
                    { // need to return both of the ROIs as they don't overlap
                        results.add(this);
                        results.add(roi);
                    }
                    else
                    {
                        // thisShape was already destroyed by intersect(), so a fresh copy is
                        // needed for the union.
                        ROIArea thatShape = this.getShape();    // we have to get the shape again
                        thatShape.add(roiShape); // the operation destroys thatShape
                        results.addAll(IrregularGeneralPath.getROIs(thatShape));
                    }
                }
            }
        }

        return results;
    }

    /**
     * Adds a list of ROIs to this ROI, possibly resulting in several new ROIs.
     * <p>
     * Note that this implementation may destory the list.
     *
     * @param roiList the List of ROIs to add.
     *
     * @return a List of ROIs formed by the addition of all the ROIs in the {@code roiList}.
     *
     * @throws ROIException if there is a problem with ROI operation.
     */
    public List add(List roiList)
        throws ROIException
    {
        List results = new LinkedList();
        results.add(this);
        if (roiList == null)
            return results;

        // Each ROI of the list is added to every piece so far: the pieces it overlaps are merged
        // into it, the others are kept, so each ROI is placed once and the pieces stay disjoint.
        for (Object o : roiList)
        {
            ROI placed = (ROI)o;
            List next = new LinkedList();
            Iterator iter = results.iterator();
            while (iter.hasNext())
            {
                ROI piece = (ROI)iter.next();
                List sum = (placed == null) ? null : piece.add(placed);
                if (sum == null || (sum.size() == 2 && sum.get(0) == piece && sum.get(1) == placed))
                    next.add(piece); // apart from the ROI, or the ROI is already placed
                else if (sum.size() == 1 && sum.get(0) == piece)
                {
                    next.add(piece); // the piece holds the ROI, or the ROI has no area to add
                    placed = null;
                }
                else
                { // merged: the last piece goes on to meet the other pieces
                    next.addAll(sum.subList(0, sum.size() - 1));
                    placed = (ROI)sum.get(sum.size() - 1);
                }
            }
            if (placed != null)
                next.add(placed);
            results = next;
        }

        return results;
    }

    /**
     * Subtract a single ROI from this ROI, possibly resulting in several new disjoint ROIs.
     *
     * @param roi the ROI to subtract.
     *
     * @return a List of ROIs formed by the subtraction.
     *
     * @throws ROIException if there is a problem with ROI operation.
     */
    public List subtract(ROI roi)
        throws ROIException
    {
        List results = new LinkedList();

        if (roi instanceof Marker || roi instanceof LinearROI)
        { // can't subtract ROIs with lines from others
            results.add(this);
        }
        else
        { // do a region subtract
            ROIArea thisShape = this.getShape();
            ROIArea roiShape = roi.getShape();
            thisShape.intersect(roiShape); // find the overlap

            if (thisShape.isEmpty())
                // need to return this ROI, as it doesn't overlap with the subtracted one
                results.add(this);
            else
            {
                ROIArea thatShape = this.getShape(); // we have to get the shape again
                thatShape.subtract(roiShape);
                results.addAll(IrregularGeneralPath.getROIs(thatShape));
            }
        }

        // ensure that we don't mess up the slice number of the ROI
        Iterator iter = results.iterator();
        while (iter.hasNext())
             ((ROI)iter.next()).setSlice(this.getSlice());

        return results;
    }

    /**
     * Subtract a list of ROIs from this ROI, possibly resulting in several new disjoint ROIs.
     *
     * @param roiList a list of ROIs to subtract.
     *
     * @return a List of ROIs formed by the subtraction.
     *
     * @throws ROIException if there is a problem with ROI operation.
     */
    public List subtract(List roiList)
        throws ROIException
    {
        List results = new LinkedList(); // we will return this list - it may be this

        if (roiList == null || roiList.size() == 0)
        { // none to subtract
            results.add(this);
            return results;
        }

        List subtractedFrom = this.subtract((ROI)roiList.get(0));
        // A list of exactly one ROI returns the first subtraction result directly, with no extra
        // copying.
        if (roiList.size() <= 1)
            // no more items to process
            return subtractedFrom;

        Iterator iter = subtractedFrom.iterator();
        while (iter.hasNext())
        {
            ROI r = (ROI) iter.next();
            // Each piece left over from the first subtraction has the rest of the list subtracted
            // from it recursively. The caller's list is only read, never changed.
            List components = r.subtract(roiList.subList(1, roiList.size()));
            results.addAll(components);
        }

        return results;
    }

    /**
     * Intersect an ROI with this ROI.
     *
     * @param roi the ROI to intersect.
     *
     * @return a List of ROIs formed by the intersection.
     *
     * @throws ROIException if there is a problem with ROI operation.
     */
    public List intersect(ROI roi)
        throws ROIException
    {
        List results = new LinkedList();

        // Lines and markers have no area, so the result is an empty list.
        if (roi instanceof Marker || roi instanceof LinearROI)
        // can't intersect ROIs with lines from others
        { }
        else
        { // do a region intersection
            ROIArea thisShape = this.getShape();
            ROIArea roiShape = roi.getShape();
            thisShape.intersect(roiShape);

            if (!thisShape.isEmpty())
            {
                results.addAll(IrregularGeneralPath.getROIs(thisShape));
            }
        }

        // ensure that we do not mess up the slice number of the ROI
        Iterator iter = results.iterator();
        while (iter.hasNext())
             ((ROI)iter.next()).setSlice(this.getSlice());

        return results;
    }

    /**
     * Exclusive OR an ROI with this ROI, the result is ROIs from areas that are
     * inside each but not both of the shapes.
     *
     * @param roi the ROI to exclusive OR.
     *
     * @return a List of ROIs formed by the XOR operation.
     *
     * @throws ROIException if there is a problem with ROI operation.
     */
    public List exclusiveOr(ROI roi)
        throws ROIException
    {
        List results = new LinkedList();

        if (roi instanceof Marker || roi instanceof LinearROI)
            // can't XOR ROIs with lines from others
            results.add(this);
        else
        { // do a region XOR
            ROIArea thisShape = this.getShape();
            ROIArea roiShape = roi.getShape();
            thisShape.intersect(roiShape);
            if (thisShape.isEmpty())
            { // need to return both of the ROIs as they don't overlap
                results.add(this);
                results.add(roi);
            }
            else
            // generate the XOR from scratch
            {  thisShape = this.getShape();
                thisShape.exclusiveOr(roiShape);
                results.addAll(IrregularGeneralPath.getROIs(thisShape));
            }
        }

        // ensure that we don't mess up the slice for the ROIs
        Iterator iter = results.iterator();
        while (iter.hasNext())
             ((ROI)iter.next()).setSlice(this.getSlice());

        return results;
    }

    /** Dilate this ROI by the given distance.
     *
     * @param mm the distance in mm.
     *
     * @throws CancelledException if the operation was found to be cancelled.
     */
    public List dilate(final double mm)
    throws CancelledException
    {
        return this.dilate(mm, null, null);
    }

    /** Dilate this ROI by the given distance, with a cancellable progress bar.
     *
     * @param mm the distance in mm.
     * @param progressBar the progress bar.
     * @param cancelledFlag the cancelled flag for the operation.
     *
     * @throws CancelledException if the ROI was found to be cancelled.
     */
    abstract List dilate(final double mm,
                         final Incrementer progressBar,
                         final CancellableThread.Flag cancelledFlag)
        throws CancelledException;

    /**
     * Marks the ROI as deleted, allowing for an "undo" of deletion commands.
     */
    public synchronized void markDeleted()
    {
        this.deletionHistory = new HistoryItem(HistoryType.DELETE);
        this.state = ROIState.DELETED;
    }

    /**
     * Tests whether this ROI contains another ROI.
     *
     * @param roi the ROI to test against.
     *
     * @return <code>true</code> if this ROI contains the one to compare against.
     */
    public abstract boolean contains(final ROI roi);

    /**
     * Tests for equality with another object.
     *
     * @param obj the object to test against.
     * @return <code>true</code> if {@code this.equals(other)}, otherwise <code>false</code>.
     */
    public abstract boolean equals(Object obj);

    /**
     * Set this ROI to another ROI.
     *
     * @param roi the ROI to set to.
     */
    public abstract void set(ROI roi);

    /**
     * Return a copy of this ROI.
     *
     * @return a copy of this ROI.
     */
    public abstract ROI getCopy();

    /**
     * Returns a deep clone of the ROI.
     * The handles, saved statistics and history items are individually cloned.
     *
     * @return a new ROI identical to this one.
     */
    public Object clone()
    {
        ROI roi = null;

        try
        {
            // super.clone() shares every reference. Each mutable field is replaced below so that
            // the copy and the original do not share state.
            roi = (ROI)super.clone(); // shallow clone - the handles will get cloned below

            // now clone the handles
            if (this.handles != null)
            {
                roi.handles = new Handle[this.handles.length];
                for (int i = 0; i < this.handles.length; i++)
                    if (this.handles[i] != null)
                        roi.handles[i] = (Handle)this.handles[i].clone();
            }

            // clone the various non-primitive fields
            if (this.savedStats != null)
                roi.savedStats = (ROIStats)this.savedStats.clone();
            if (this.creationHistory != null)
                roi.creationHistory = (HistoryItem) this.creationHistory.clone();
            if (this.modificationHistory != null)
            {
                roi.modificationHistory = new LinkedList();
                for (int i = 0; i < this.modificationHistory.size(); i++)
                {
                    roi.modificationHistory.add((HistoryItem)((HistoryItem)this.modificationHistory.get(i)).clone());
                }
            }
            if (this.latestModificationHistory != null)
                roi.latestModificationHistory = (HistoryItem) this.latestModificationHistory.clone();
            if (this.deletionHistory != null)
                roi.deletionHistory = (HistoryItem) this.deletionHistory.clone();

            // clean out any cached information
            roi.cachedStats = null;
            roi.cachedShape = null;
            roi.displayedRoiArea = null;
        }
        catch (CloneNotSupportedException cnse)
        { throw new InternalError(cnse.getMessage()); /* should not happen */ }

        return roi;
    }

    /**
     * Returns a String description for the ROI including the Stats.
     *
     * @return a String description for the ROI and Stats.
     */
    public abstract String toString();


    /**
     * Change the selection state of the ROI in response to the "enter editable mode" key
     * or a switch to normal mode (e.g. a mouse event).
     */
    void changeSelection(boolean twoBytePixels,
                         int clickCount)
    {
        // On a deleted ROI a click toggles only between DELETED and DELETED_SELECTED.
        if (this.isDeleted())
        {
            if (this.isSelected())
                this.setState(ROIState.DELETED);
            else
                this.setState(ROIState.DELETED_SELECTED);
        }
        else if (this.isSelected())
        {
            // twoBytePixels is the editable flag passed through from selectDeselect.
            if (twoBytePixels)
            { // set to Editable
                if (this instanceof EditableOutlineROI)
                {
                    switch (this.state)
                    {
                    case SELECTED:
                        this.setState(ROIState.EDITABLE);
                        break;
                    // For an ROI already open for editing, a single click moves it to outline
                    // editing and a double click drops back to NORMAL.
                    case EDITABLE:
                    case EDIT_OUTLINE:
                        if (clickCount == 1)
                            this.setState(ROIState.EDIT_OUTLINE);
                        else
                            this.setState(ROIState.NORMAL);
                        break;
                    case NORMAL:
                    default:
                        this.setState(ROIState.EDITABLE);
                    }
                }
                else
                    this.setState(ROIState.EDITABLE);
            }
            else
                this.setState(ROIState.NORMAL); // deselect
        }
        else
        { // was not selected
            if (twoBytePixels)
                this.setState(ROIState.EDITABLE);
            else
                this.setState(ROIState.SELECTED);
        }
    }


    /**
     * Draws handles on the ROI, or removes them if the ROI is not in an editing state.
     *
     * @param g    the graphics context to draw on.
     * @param area the area of the ROI.
     */
    void drawHandles(Graphics g,
                     Area area)
    {
        Rectangle2D bounds;
        int x;
        int y;
        int boundsWidth;
        int boundsHeight;
        int size;

        if (this.state == ROIState.EDITABLE)
        {
            bounds = area.getBounds2D();
            x = (int)StrictMath.round(bounds.getX());
            y = (int)StrictMath.round(bounds.getY());
            boundsWidth = (int)StrictMath.round(bounds.getWidth());
            boundsHeight = (int)StrictMath.round(bounds.getHeight());
            size = Handle.getSize(boundsWidth, boundsHeight);

            // The nine bounding-box handles are reused while their count is right, so repeated
            // redraws do not allocate new objects.
            if (this.handles == null || this.handles.length != 9)
            {
                // create the nine handles
                this.handles = new Handle[9];
                // The handle order is fixed: centre, four corners clockwise from north-west, then
                // the four edge midpoints clockwise from north.
                this.handles[0] = new CentreHandle(x + boundsWidth/2, y + boundsHeight/2, size);
                this.handles[1] = new NorthWestHandle(x, y, size);
                this.handles[2] = new NorthEastHandle(x + boundsWidth, y, size);
                this.handles[3] = new SouthEastHandle(x + boundsWidth, y + boundsHeight, size);
                this.handles[4] = new SouthWestHandle(x, y + boundsHeight, size);
                this.handles[5] = new NorthHandle(x + boundsWidth/2, y, size);
                this.handles[6] = new EastHandle(x + boundsWidth, y + boundsHeight/2, size);
                this.handles[7] = new SouthHandle(x + boundsWidth/2, y + boundsHeight, size);
                this.handles[8] = new WestHandle(x, y + boundsHeight/2, size);
            }
            else
            {
                this.handles[0].setLocation(x + boundsWidth/2, y + boundsHeight/2);
                this.handles[1].setLocation(x, y);
                this.handles[2].setLocation(x + boundsWidth, y);
                this.handles[3].setLocation(x + boundsWidth, y + boundsHeight);
                this.handles[4].setLocation(x, y + boundsHeight);
                this.handles[5].setLocation(x + boundsWidth/2, y);
                this.handles[6].setLocation(x + boundsWidth, y + boundsHeight/2);
                this.handles[7].setLocation(x + boundsWidth/2, y + boundsHeight);
                this.handles[8].setLocation(x, y + boundsHeight/2);

                if (this.handles[0].getSize() != size)
                    for (int i = 0; i < this.handles.length; i++)
                        this.handles[i].setSize(size);
            }
        }
        else
        if (this instanceof EditableOutlineROI &&
                    this.state == ROIState.EDIT_OUTLINE)
            this.handles = ((EditableOutlineROI)this).getVertexHandles();
        else
            this.handles = null;

        this.drawHandles(g);
    }

    /**
     * Draws handles on the ROI, from the values given in the handles array.
     *
     * @param g the graphics context to draw on.
     */
    void drawHandles(Graphics g)
    {
        if (this.handles != null)
            for (int i = 0; i < this.handles.length; i++)
                this.handles[i].draw(g);
     }

    /**
     * Draws a ROI annotation if this has been set.
     * The annotation position depends on the annotation anchor and margins of the ROI.
     *
     * @param g the graphics context to draw on.
     * @param x the on-screen X coordinate that the annotation should be anchored to.
     * @param y the on-screen Y coordinate that the annotation should be anchored to.
     */
    void drawAnnotation(Graphics g,
                        int x,
                        int y)
    {
        String annotation = this.getAnnotation();
        if (annotation != null && annotation.trim().length() > 0)
        { // we have annotation to write, and the annotation is non-trivial
            g.setFont(g.getFont().deriveFont((float)textFontSize));
            FontMetrics fm = g.getFontMetrics();
            Rectangle2D textBounds = fm.getStringBounds(annotation, g);
            Insets annotationMargins = this.getAnnotationMargins();

            // modify x and y coordinates to take account of the anchor position for the text and the margins
            switch (this.getAnnotationAnchor())
            {
            case NORTHWEST:
                x += annotationMargins.left;
                // The drawString y coordinate is the baseline, so anchors at the top move down by
                // the text height.
                y += textBounds.getHeight() + annotationMargins.top;
                break;
            case NORTH:
                x -= textBounds.getWidth() / 2.0;
                y += textBounds.getHeight() + annotationMargins.top;
                break;
            case NORTHEAST:
                x -= textBounds.getWidth() + annotationMargins.right;
                y += textBounds.getHeight() + annotationMargins.top;
                break;
            case EAST:
                x -= textBounds.getWidth() + annotationMargins.right;
                y += textBounds.getHeight() / 2.0;
                break;
            case SOUTHEAST:
                x -= textBounds.getWidth() + annotationMargins.right;
                y -= annotationMargins.bottom;
                break;
            case SOUTH:
                x -= textBounds.getWidth() / 2.0;
                y -= annotationMargins.bottom;
                break;
            case SOUTHWEST:
                x += annotationMargins.left;
                y -= annotationMargins.bottom;
                break;
            case WEST:
                x += annotationMargins.left;
                y += textBounds.getHeight() / 2.0;
                break;
            case CENTRE:
                // In integer arithmetic, x - (w/2 - 1) shifts the text one pixel right of true
                // centre.
                x -= textBounds.getWidth() / 2.0 - 1.0; // 1.0 is needed so that mouse lands within the bounding box
                y += textBounds.getHeight() / 2.0 - (fm.getLeading() + fm.getDescent());
                break;
            default:
                // do nothing
            }

            if (this.isDeleted())
                g.setColor(ROIState.DELETED.getDrawColor((byte)0));
            else
            if (this instanceof Text)
                g.setColor(this.getColor()); // text reflects ROI colour
            else
                g.setColor(ROI.getTextColor());
            g.drawString(this.getAnnotation(), x, y);
        }
    }

    /** Returns the handle for the ROI under the given point.
     * If the point is not over any handle then null is returned.
     *
     * @param pt the point to test relative to the ROI shape.
     *
     * @return the Handle if the point is on one of the ROI handles, or null to indicate that the point is not on
     * a handle.
     */
    public Handle getHandleUnderPoint(Point pt)
    {
        // Handles are hit-tested only in the editing states. A stale handles array is ignored in
        // every other state.
        if ((this.state == ROIState.EDITABLE || this.state == ROIState.EDIT_OUTLINE) && this.handles != null)
            // check the handles of an editable ROI
            for (int i = 0; i < this.handles.length; i++)
                if (this.handles[i].pointOver(pt))
                    return this.handles[i];

        return (Handle)null; // no handle under the point
    }

    /**
     * Returns the list of ROI handles. The list is null if the ROI is deleted, or not in an editable state.
     * @return the list of handles of an editable ROI or null if not an editable ROI.
     */
    public Handle[] getHandles()
    {
        return this.handles;
    }

    /**
     * Returns the ROI state.
     * @return the ROI state.
     */
    public ROIState getState()
    {
        return this.state;
    }

    /**
     * Sets the ROI state.
     * @param state the ROI state to set.
     */
    public void setState(ROIState state)
    {
        this.state = state;
    }

    /** Returns true if the ROI is selected. */
    public boolean isSelected()
    {
        return this.state == ROIState.DELETED_SELECTED ||
               this.state == ROIState.SELECTED   ||
               this.state == ROIState.EDITABLE ||
               this.state == ROIState.EDIT_OUTLINE;
    }

    /** Returns true if the ROI is editable. */
    public boolean isEditable()
    {
        return this.state == ROIState.EDITABLE ||
               this.state == ROIState.EDIT_OUTLINE;
    }

    /** Returns true if the ROI is deleted. */
    public boolean isDeleted()
    {
        return this.state == ROIState.DELETED ||
               this.state == ROIState.DELETED_SELECTED;
    }

    /**
     * Gets the ROI saved image source.
     *
     * @return the image source from which the ROI was loaded.
     */
    public String getImageSource()
    {
        return this.savedImageSource;
    }

    /**
     * Sets the ROI saved image source.
     *
     * @param imageSource the image source as saved in the ROI file.
     */
    void setSavedImageSource(final String imageSource)
    {
        this.savedImageSource = imageSource;
    }

    /**
     * Sets the ROI build version, as read in an ROI file.
     *
     * @param buildVersion the build version as saved in the ROI file.
     */
    void setSavedBuildVersion(final String buildVersion)
    {
        this.savedBuildVersion = buildVersion;
    }

    /**
     * Utility method to find out if an ROI was reloaded, i.e. has a saved image source or saved statistics.
     *
     * @return true if the ROI has a saved image source or saved statistics.
     */
    public boolean isReloaded()
    {
        return this.savedImageSource != null ||
               this.savedStats != null;
    }


    /**
     * Gets the statistics of the description of a combination of ROIs.
     *
     * @param roiList     the list of ROIs to combine.
     * @param theData     the image data itself, may be null.
     * @param theType     the type of the image.
     * @param nColumns    the number of columns, pixels, in the image.
     * @param nRows       the number of rows, pixels, in the image.
     * @param theOffset   the offset in pixels into the data.
     * @param xPixelSize  the X pixel size in mm.
     * @param yPixelSize  the Y pixel size in mm.
     * @param combineMode the method to combine the ROIs.
     * @param action      flag indicating whether or not the ROI outline should be used to mask the image.
     * @param maskValue   if masking this is the value set for pixels outside/inside the ROI.
     * @param mode        if the data is complex then this flag indicates how we will show it.
     *                    A <code>null</code> value indicates that the mode should be ignored.
     *
     * @return the Statistics of the combination of ROIs.
     *
     * @throws ROIException if one or more of the ROIs are completely outside the image data or if the ROIs
     *           could not be combined.
     */
    public static ROIStats getStats(List roiList,
                               Object theData,
                               PixelDataType theType,
                               int nColumns,
                               int nRows,
                               int theOffset,
                               float xPixelSize,
                               float yPixelSize,
                               CombineMode combineMode,
                               MaskAction action,
                               double maskValue,
                               ComplexMode mode)
        throws ROIException
    {
        // An empty or null list gives null statistics.
        if (roiList != null && roiList.size() > 0)
        {
            // see if the ROIs are all flat
            boolean allFlat = true;
            Iterator iter = roiList.iterator();
            while (iter.hasNext())
            {
                ROI roi = (ROI)iter.next();
                ROIStats roiStats = roi.getStats(theData,
                                                 theType,
                                                 nColumns, nRows,
                                                 theOffset,
                                                 xPixelSize,
                                                 yPixelSize,
                                                 mode);
                // An ROI whose statistics are null, such as one outside the image, does not clear
                // allFlat.
                if (roiStats != null && roiStats.area != 0.0D)
                    allFlat = false;
            }

            // If every ROI has zero area (markers and lines), the shapes cannot be combined.
            // Instead the result holds the mean and SD of the per-ROI means, with the area
            // reported as 0.
            if (allFlat)
            { // combine by averaging
                double sum = 0.0D;
                double sumsq = 0.0D;
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                iter = roiList.iterator();
                while (iter.hasNext())
                {
                    ROI roi = (ROI)iter.next();
                    ROIStats stats = roi.getStats(theData, theType, nColumns, nRows, theOffset,
                                                  xPixelSize, yPixelSize,
                                                  action, maskValue,
                                                  null, false, mode);
                    if (stats != null)
                    {
                        sum += stats.mean;
                        sumsq += stats.mean*stats.mean;
                        if (stats.min < min)
                            min = stats.min;
                        if (stats.max > max)
                            max = stats.max;
                    }
                }
                // The divisor is the full list size, even when some ROIs returned null statistics.
                // With three ROIs whose means are 1, 2 and 3, the result is mean 2 and sd sqrt((14
                // - 12)/3) ≈ 0.816.
                double mean = sum / (double)roiList.size();
                double sd = Math.sqrt((sumsq - mean*mean*roiList.size()) / (double)roiList.size());

                return new ROIStats(0.0D, mean, sd, min, max);
            }

            // dealing with non Marker ROIs
            // get the shape, add it to the ROI list
            Area area = new Area();
            ROI roi = (ROI)roiList.get(0);
            area.add(roi.getShape(nColumns, nRows, xPixelSize, yPixelSize));
            // Clearing the cached shape here matters. Area.add and the other operations change
            // only the accumulating area, but the cache would otherwise keep every ROI's
            // pixel-space shape alive.
            roi.cachedShape = null; // don't waste memory!
            try
            {
                for (int i = 1; i < roiList.size(); i ++)
                {
                    roi = (ROI)roiList.get(i);
                    if (combineMode == CombineMode.UNION)
                        area.add(roi.getShape(nColumns, nRows, xPixelSize, yPixelSize));
                    else if (combineMode == CombineMode.INTERSECTION)
                        area.intersect(roi.getShape(nColumns, nRows, xPixelSize, yPixelSize));
                    else if (combineMode == CombineMode.XOR)
                        area.exclusiveOr(roi.getShape(nColumns, nRows, xPixelSize, yPixelSize));
                    else
                        throw new ROIException("combination of ROIs with operation " + combineMode.toString() + " is not implemented in ROI.java");
                    roi.cachedShape = null; // don't waste memory!
                }
            }
            catch (Exception e)
            {
                // Any failure, including an unsupported combine mode, is rethrown as ROIException
                // with the cause kept.
                throw new ROIException(e.getMessage(), e);
            }

            // calculate the stats
            return ROI.getStats(area, theData, theType, nColumns, nRows, theOffset, xPixelSize, yPixelSize, action, maskValue, null, false, mode);
        }

        return (ROIStats)null;
    }

    /**
     * Gets the cached ROI statistics, previously calculated by a call to getStats().
     *
     * @return the cached ROI Statistics.
     *
     * @throws ROIException if the ROI has no cached statistics.
     */
    synchronized ROIStats getStats()
        throws ROIException
    {
        if (this.cachedStats == null)
            throw new ROIException("this ROI has no cached statistics");
        else
            return this.cachedStats;
    }

    /**
     * Gets the ROI statistics from image data, based on the parameters of all the points that describe the ROI.
     * Pixel values are considered to be samples at the centre of the pixels referred to in the ROI.
     * <p>
     * The statistics are cached, and the cached statistics are returned if they exist. If the ROI is deleted
     * and has saved statistics, those are returned.
     *
     * @param theData    the image data itself, may be null.
     * @param theType    the type of the image.
     * @param nColumns   the number of columns, pixels, in the image.
     * @param nRows      the number of rows, pixels, in the image.
     * @param theOffset  the offset in pixels into the image data.
     * @param xPixelSize the X pixel size in mm.
     * @param yPixelSize the Y pixel size in mm.
     * @param mode       if the data is complex then this flag indicates how we will show it.
     *                   If this is {@code null} then mode is ignored.
     *
     * @return the ROI Statistics.
     *
     * @throws ROIException if the ROI statistics cannot be calculated.
     *
     * @see #clearStats
     */
    public synchronized ROIStats getStats(Object theData,
                 PixelDataType theType,
                 int nColumns,
                 int nRows,
                 int theOffset,
                 float xPixelSize,
                 float yPixelSize,
                 ComplexMode mode)
        throws ROIException
    {
        return this.getStats(theData,
                             theType,
                             nColumns, nRows,
                             theOffset,
                             xPixelSize, yPixelSize,
                             MaskAction.NONE,
                             0.0D,
                             null,
                             false,
                             mode);
    }


    /**
     * Gets the ROI statistics from image data, based on the parameters of all the points that describe the ROI.
     * A Histogram of the included pixel values is also returned.
     * Pixel values are considered to be samples at the centre of the pixels referred to in the ROI.
     * <p>
     * The statistics are cached. They are recalculated if no cached statistics exist, if masking is requested,
     * or if pixel values are to be printed. If the ROI is deleted and has saved statistics, those are returned.
     * <p>
     * If the parameter {@code printStrm} is not null, then the ROI pixel values are printed to the PrintStream
     * as points are found.
     *
     * @param theData           the image data itself, may be null.
     * @param theType           the type of the image.
     * @param nColumns          the number of columns, pixels, in the image.
     * @param nRows             the number of rows, pixels, in the image.
     * @param theOffset         the offset in pixels into the image data.
     * @param xPixelSize        the X pixel size in mm.
     * @param yPixelSize        the Y pixel size in mm.
     * @param action            the action to take, masking excluded pixels, or masking
     *                          included pixels, or no action.
     * @param maskValue         if the action is to perform masking this is the value set for excluded or included pixels.
     * @param printStrm         if not {@code null} then pixels found to be in the ROI are written to this.
     * @param physicalCoords    whether or not to use physical coordinates when writing {@code printStrm}.
     * @param mode              if the data is complex then this flag indicates how we will show it.
     *                          If this is {@code null} then mode is ignored.
     * @return the ROI Statistics.
     *
     * @throws ROIException if the ROI statistics cannot be calculated.
     *
     * @see #clearStats
     */
    public synchronized ROIStats getStats(Object theData,
                 PixelDataType theType,
                 int nColumns,
                 int nRows,
                 int theOffset,
                 float xPixelSize,
                 float yPixelSize,
                 MaskAction action,
                 double maskValue,
                 PrintStream printStrm,
                 boolean physicalCoords,
                 ComplexMode mode)
        throws ROIException
    {
        ROIArea area;
        // A deleted ROI that was reloaded keeps the statistics from its file, not values
        // recomputed on the current image.
        if (this.isDeleted() && this.savedStats != null)
             return this.savedStats; // return saved statistics
        else
        if (this.cachedStats == null || action != MaskAction.NONE || printStrm != null)
        {
            try
            {
                 area = this.getShape(nColumns, nRows, xPixelSize, yPixelSize);
                 // The shape is dropped straight after use to save memory. Every call therefore
                 // rebuilds it.
                 this.cachedShape = null; // this may be quite a large object, delete the cache
            }
            catch (Exception e)
            {
                throw new ROIException(e.getMessage(), e);
            }
            this.cachedStats = ROI.getStats(area, theData, theType,
                                       nColumns, nRows, theOffset,
                                       xPixelSize, yPixelSize,
                                       action,
                                       maskValue,
                                       printStrm,
                                       physicalCoords,
                                       mode);

            // For regular ROIs the area is replaced with the analytic area. The pixel-weighted
            // area is only approximate near curved edges.
            if (this instanceof RegularROI && this.cachedStats != null)
                 this.cachedStats.setArea(((RegularROI)this).getSquareArea()); // get a more accurate area
        }

        // use the cached statistics otherwise
        return this.cachedStats;
    }

    /**
     * If a call to getStats() has been made, get the ROI statistics, based on the parameters of all the points that describe the ROI,
     * without recalculating them.
     *
     * @return the ROI Statistics if any have been calculated, or null if not.
     */
    protected synchronized ROIStats getCachedStatistics()
    {
          return this.cachedStats;
    }

    /**
     * Allows the ROI statistics to be set (mainly for cloning of ROIs).
     *
     * @param roiStats the ROI Statistics to set.
     */
    synchronized void setCachedStatistics(ROIStats roiStats)
    {
        this.cachedStats = roiStats;
    }

    /**
     * Clears the cached ROI statistics, so that statistics will be
     * recalculated by the next call to getStats().
     */
    public void clearStats()
    {
        this.setCachedStatistics(null);
    }

    /**
     * Returns the slice number for the ROI.
     *
     * @return the slice number, 0-relative, or -1 for unspecified.
     */
    public int getSlice()
    {
        return this.slice;
    }

    /**
     * Sets the slice number for the ROI.
     * @param z the slice number, 0-relative, or -1 for unspecified.
     */
    public void setSlice(int z)
    {
        this.slice = z;
    }

////////////////////////////////////////////////////////////////
// Static and private methods
////////////////////////////////////////////////////////////////

    /**
     * Gets the ROI statistics from image data, based on the parameters of the ROI.
     * A Histogram of the included pixel values is also returned.
     * Pixel values are considered to be samples at the centre of the pixel referred to.
     *
     * @param roiArea           the ROI to find statistics for.
     * @param theData           the image data itself, may be null.
     * @param theType           the type of the image.
     * @param nColumns          the number of columns, pixels, in the image.
     * @param nRows             the number of rows, pixels, in the image.
     * @param theOffset         the offset in pixels into the image data.
     * @param xPixelSize        the X pixel size in mm.
     * @param yPixelSize        the Y pixel size in mm.
     * @param action            flag indicating whether or not the ROI outline should be used to mask the displayed image.
     * @param maskValue         if masking this is the value set for pixels outside the ROI.
     * @param printStrm         if not <code>null</code> then pixels found to be in the ROI are written to this
     *                          PrintStream.
     * @param physicalCoords    whether or not to use physical coordinates when writing {@code printStrm}.
     * @param mode              if the data is complex then this flag indicates how we will show it.
     *                          If this is {@code null} then mode is ignored.
     * @return the ROI Statistics, or {@code null} if the ROI contains no valid pixels.
     * @throws ROIException if the ROI statistics cannot be calculated.
     */
    static synchronized ROIStats getStats(final Area roiArea,
                                    final Object theData,
                                    final PixelDataType theType,
                                    final int nColumns,
                                    final int nRows,
                                    final int theOffset,
                                    final float xPixelSize,
                                    final float yPixelSize,
                                    final MaskAction action,
                                    final double maskValue,
                                    final PrintStream printStrm,
                                    final boolean physicalCoords,
                                    final ComplexMode mode)
    throws ROIException
    {
        // calculate a suitable histogram for the pixel data (which may be null)
        // also set up initial values for cumulants
        Cumulants cumulants = null;
        try
        {
            cumulants = new Cumulants(roiArea, theData, theType, nColumns, nRows, theOffset, action, maskValue, mode);
        }
        catch (NullROIException nre) // empty ROI
        { return null; }

        // now calculate the statistics for the ROI - include current size of pixels in x and y
        if (roiArea.isRectangular())
            // use the faster algorithm
            ROI.accumulateRectangularStats(roiArea.getBounds2D(), theData, theType,
                                           nColumns, nRows, theOffset,
                                           xPixelSize, yPixelSize,
                                           action, maskValue,
                                           printStrm, physicalCoords,
                                           mode,
                                           cumulants);
        else // general ROI
            ROI.accumulateAreaStats(roiArea, theData, theType,
                               nColumns, nRows, theOffset,
                               xPixelSize, yPixelSize,
                               action, maskValue,
                               printStrm, physicalCoords,
                               mode,
                               cumulants);

        // calculate the ROI mean and SD
        double mean = 0.0D;
        double sd = 0.0D;
        // area is 0 for markers and lines, so mean and sd stay 0 rather than becoming 0/0.
        if (cumulants.area > 0.0D)
        {
            mean = cumulants.sum/cumulants.area;
            // sumSquares - mean²·area can go slightly negative through rounding, and sqrt of that
            // would give NaN, so the SD is clamped to 0.
            if (cumulants.sumSquares - mean*mean*cumulants.area > 0.0D)
                sd = StrictMath.sqrt((cumulants.sumSquares - mean*mean*cumulants.area)/cumulants.area);
            else // can happen with rounding errors
                sd = 0.0D;
        }

        // we have all the data we need to calculate the statistics of the ROI
        if (theData == null)
            return new ROIStats(cumulants.area * (double)xPixelSize * (double)yPixelSize);
        else
        {
            // create a single histogram for the ROI
            Histogram roiHistogram = null;
            if (cumulants.histogram != null)
                roiHistogram = new Histogram(cumulants.histogram, cumulants.histoMin, cumulants.binWidth);
            return new ROIStats(cumulants.area * (double)xPixelSize * (double)yPixelSize,
                                mean,
                                sd,
                                cumulants.min,
                                cumulants.max,
                                roiHistogram);
        }
    }


    /** Accumulates statistics for a known rectangular ROI.
     *
     * All subpixel areas are included in partial form.
     *
     * @param roiRect           the rectangle to find statistics for.
     *
     * @param theData           the image data itself, may be null.
     * @param theType           the type of the image.
     * @param nColumns          the number of columns, pixels, in the image.
     * @param nRows             the number of rows, pixels, in the image.
     * @param theOffset         the offset in pixels into the image data.
     * @param xPixelSize        the X pixel size in mm.
     * @param yPixelSize        the Y pixel size in mm.
     * @param action            flag indicating whether or not the ROI outline should be used to mask the displayed image.
     * @param maskValue         if masking this is the value set for pixels outside the ROI.
     * @param printStrm         if not <code>null</code> then pixels found to be in the ROI are written to this
     *                          PrintStream.
     * @param physicalCoords    whether or not to use physical coordinates when writing {@code printStrm}.
     * @param mode              if the data is complex then this flag indicates how we will show it.
     *                          If this is {@code null} then mode is ignored.
     * @param cumulants         the cumulants.
     *
     * @throws ROIException if a pixel value cannot be set.
     */
    private static void accumulateRectangularStats(final Rectangle2D roiRect,
                                    final Object theData,
                                    final PixelDataType theType,
                                    final int nColumns,
                                    final int nRows,
                                    final int theOffset,
                                    final float xPixelSize,
                                    final float yPixelSize,
                                    final MaskAction action,
                                    final double maskValue,
                                    final PrintStream printStrm,
                                    final boolean physicalCoords,
                                    final ComplexMode mode,
                                    final Cumulants cumulants)
        throws ROIException
    {
        double left = roiRect.getX();
        double right = left + roiRect.getWidth();
        double top = roiRect.getY();
        double bottom = top + roiRect.getHeight();

        int xStart = (int)StrictMath.floor(left);
        int xFinish = (int)StrictMath.ceil(right); // actually are to xFinish - 1, but we loop to xFinish
        int yStart = (int)StrictMath.floor(top);
        int yFinish = (int)StrictMath.ceil(bottom); // actually are to yFinish - 1, but we loop to yFinish

        // mask pixels above and below the rows
        if (action == MaskAction.MASK_OUTSIDE ||
            action == MaskAction.MASK_OUTSIDE_SOFT)
            for (int xPixel = 0; xPixel < nColumns; xPixel++)
            {
                for (int yPixel = 0; yPixel < yStart; yPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
                for (int yPixel = yFinish; yPixel < nRows; yPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
            }

        // run through the rows of pixels contained in a rectangle
        for (int yPixel = yStart; yPixel < yFinish; yPixel++)
        {
            // Worked example: top = 2.3 and yPixel = 2 give a proportion of 1 - 0.3 = 0.7. With
            // bottom = 2.8 as well, 0.5 more is removed, leaving 0.2.
            double yPixelProportion = 1.0D; // how much of this pixel is in the ROI
            if (top > yPixel)
                yPixelProportion -= top - yPixel;
            if (yPixel + 1 > bottom) // yPixel increases down the screen
                yPixelProportion -= yPixel - bottom + 1.0D;

            // mask pixels before and after the columns
            if (action == MaskAction.MASK_OUTSIDE ||
                action == MaskAction.MASK_OUTSIDE_SOFT)
            {
                for (int xPixel = 0; xPixel < xStart; xPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
                for (int xPixel = xFinish; xPixel < nColumns; xPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
            }

            // run through the columns of pixels contained in a row
            for (int xPixel = xStart; xPixel < xFinish; xPixel++)
            {
                double xPixelProportion = 1.0D; // how much of this pixel is in the ROI
                if (xPixel < left)
                    xPixelProportion -= left - xPixel;
                // Same trimming on the right. With right = 5.4 and xPixel = 5 the proportion drops
                // by 0.6, leaving 0.4.
                if (xPixel + 1 > right)
                    xPixelProportion -= xPixel - right + 1.0D;

                double pixelProportion = yPixelProportion * xPixelProportion; // account for fractions of pixels

                // deal with masking - set any pixels to black/maskValue where we need to according to the ROI
                if (action == MaskAction.MASK_OUTSIDE &&
                    pixelProportion < 0.5D)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
                else if (action == MaskAction.MASK_INSIDE &&
                         pixelProportion >= 0.5D)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
                else if (action == MaskAction.MASK_OUTSIDE_SOFT)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset,
                                      pixelProportion*(ROI.getPixelValue(theData, theType, mode, xPixel, yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);
                else if (action == MaskAction.MASK_INSIDE_SOFT)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset,
                                      (1.0D - pixelProportion)*(ROI.getPixelValue(theData, theType, mode, xPixel, yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);

                // The value is read after masking, so the statistics and printed values reflect
                // the masked image.
                double pixelValue = ROI.getPixelValue(theData,
                                                        theType,
                                                        mode,
                                                        xPixel,
                                                        yPixel,
                                                        nColumns,
                                                        nRows,
                                                        theOffset);
                if (printStrm != null && // if we are supposed to write out the pixel to the stream, and ...
                        pixelProportion >= 0.5D) // sufficient of the pixel is actually in the ROI
                {
                    if (physicalCoords)
                    {
                        printStrm.print(LocaleIndependentFormats.sixDPFormat.format(pixPosToMm(xPixel, nColumns, xPixelSize) + 0.5D * (double)xPixelSize) + " " + // X coordinate
                                        LocaleIndependentFormats.sixDPFormat.format(pixPosToMm(yPixel, nRows, yPixelSize) + 0.5D * (double)yPixelSize) + " "); // Y coordinate
                    }
                    else
                    {
                        printStrm.print(LocaleIndependentFormats.noDPFormat.format(xPixel + 1) + " " + // X coordinate
                                        LocaleIndependentFormats.noDPFormat.format(yPixel + 1) + " "); // Y coordinate
                    }
                    printStrm.println(LocaleIndependentFormats.getPixelValueString(pixelValue, theType, mode));
                }

                // do not count any pixels with zero area
                if (pixelProportion > 0.0D)
                {
                    cumulants.area += pixelProportion;
                    if (pixelValue < cumulants.min)
                        // keep track of the minimum pixel value
                        cumulants.min = pixelValue;
                    if (pixelValue > cumulants.max)
                        // keep track of the maximum pixel value
                        cumulants.max = pixelValue;
                    if (cumulants.histogram != null)
                        // add this pixel to the histogram if there is space
                        cumulants.histogram[(int)StrictMath.floor((pixelValue - cumulants.histoMin)/cumulants.binWidth)] += pixelProportion;
                    cumulants.sum += pixelProportion * pixelValue; // add the pixel value to the total
                    cumulants.sumSquares += pixelProportion * pixelValue * pixelValue; // add the squared pixel value to the sum of squares
                }
            }
        }
    }


    /** Accumulates statistics for an irregular ROI.
      *
      * All subpixel areas are included in partial form.
      *
      * @param roiArea           the ROI to find statistics for.
      *
      * @param theData           the image data itself, may be null.
      * @param theType           the type of the image.
      * @param nColumns          the number of columns, pixels, in the image.
      * @param nRows             the number of rows, pixels, in the image.
      * @param theOffset         the offset in pixels into the image data.
      * @param xPixelSize        the X pixel size in mm.
      * @param yPixelSize        the Y pixel size in mm.
      * @param action            flag indicating whether or not the ROI outline should be used to mask the displayed image.
      * @param maskValue         if masking this is the value set for pixels outside the ROI.
      * @param printStrm         if not <code>null</code> then pixels found to be in the ROI are written to this
      *                          PrintStream.
      * @param physicalCoords    whether or not to use physical coordinates when writing {@code printStrm}.
      * @param mode              if the data is complex then this flag indicates how we will show it.
      *                          If this is {@code null} then mode is ignored.
      * @param cumulants         the cumulants.
      */
    private static void accumulateAreaStats(final Area roiArea,
                                    final Object theData,
                                    final PixelDataType theType,
                                    final int nColumns,
                                    final int nRows,
                                    final int theOffset,
                                    final float xPixelSize,
                                    final float yPixelSize,
                                    final MaskAction action,
                                    final double maskValue,
                                    final PrintStream printStrm,
                                    final boolean physicalCoords,
                                    final ComplexMode mode,
                                    final Cumulants cumulants)
        throws ROIException
    {
        ROIArea thisRow = null;

        Rectangle2D roiBounds = roiArea.getBounds2D();
        double roiLeft = StrictMath.floor(roiBounds.getX());
        double roiWidth = StrictMath.ceil(roiBounds.getX() + roiBounds.getWidth()) - roiLeft;
        int yStart = (int)StrictMath.floor(roiBounds.getY());
        int yFinish = (int)StrictMath.ceil(roiBounds.getY() + roiBounds.getHeight()); // actually are to yFinish - 1, but we loop to yFinish

        // mask pixels above and below the ROI
        if (action == MaskAction.MASK_OUTSIDE ||
            action == MaskAction.MASK_OUTSIDE_SOFT)
        {
            for (int yPixel = 0; yPixel < yStart; yPixel++)
                for (int xPixel = 0; xPixel < nColumns; xPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
            for (int yPixel = yFinish; yPixel < nRows; yPixel++)
                for (int xPixel = 0; xPixel < nColumns; xPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, yPixel, nColumns, nRows, theOffset, maskValue);
        }

        // here we run through the rows of pixels contained in the enclosing rectangle of our ROI, checking for
        // intersections with our ROI
        for (double yPixel = yStart; yPixel < yFinish; yPixel++)
        {
            // find a rectangle through which to clip the shape, 1 pixel high
            thisRow = new ROIArea(new RectangularPolygon(roiLeft, yPixel, roiWidth, 1.0D));
            thisRow.intersect(roiArea); // now contains the areas enclosed in the rectangle
            Rectangle2D rowShapeBounds = thisRow.getBounds2D();
            int xStart = (int)StrictMath.floor(rowShapeBounds.getX());
            int xFinish = (int)StrictMath.ceil(rowShapeBounds.getX() + rowShapeBounds.getWidth()); // actually are to xFinish - 1, but we loop to xFinish

            // mask pixels before and after the columns of rows in the ROI
            if (action == MaskAction.MASK_OUTSIDE ||
                action == MaskAction.MASK_OUTSIDE_SOFT)
            {
                for (int xPixel = 0; xPixel < xStart; xPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                for (int xPixel = xFinish; xPixel < nColumns; xPixel++)
                    ROI.setPixelValue(theData, theType, xPixel, (int)yPixel, nColumns, nRows, theOffset, maskValue);
            }

            // run through the columns of pixels contained in the part of this row, starting from the left
            while (xStart < xFinish &&
                   !thisRow.quickContains(xStart + TINY_OFFSET, yPixel + TINY_OFFSET, UNIT_VALUE, UNIT_VALUE))
            {
                double pixelProportion = ROI.getPixelIntersectionArea(xStart, (int)yPixel, thisRow); // find the area of the pixel within this part of the ROI

                // deal with masking - set any pixels to black where we need to according to the ROI
                if (action == MaskAction.MASK_OUTSIDE &&
                    pixelProportion < 0.5D)
                    ROI.setPixelValue(theData, theType, xStart, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                else if (action == MaskAction.MASK_INSIDE &&
                         pixelProportion >= 0.5D)
                    ROI.setPixelValue(theData, theType, xStart, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                else if (action == MaskAction.MASK_OUTSIDE_SOFT)
                    ROI.setPixelValue(theData, theType, xStart, (int)yPixel, nColumns, nRows, theOffset,
                                      pixelProportion*(ROI.getPixelValue(theData, theType, mode, xStart, (int)yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);
                else if (action == MaskAction.MASK_INSIDE_SOFT)
                    ROI.setPixelValue(theData, theType, xStart, (int)yPixel, nColumns, nRows, theOffset,
                                      (1.0D - pixelProportion)*(ROI.getPixelValue(theData, theType, mode, xStart, (int)yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);

                double pixelValue = ROI.getPixelValue(theData,
                                                        theType,
                                                        mode,
                                                        xStart,
                                                        (int)yPixel,
                                                        nColumns,
                                                        nRows,
                                                        theOffset);

                if (printStrm != null && // if we are supposed to write out the pixel to the stream, and ...
                    pixelProportion >= 0.5D) // sufficient of the pixel is actually in the ROI
                {
                    if (physicalCoords)
                    {
                        printStrm.print(LocaleIndependentFormats.sixDPFormat.format(pixPosToMm(xStart, nColumns, xPixelSize) + 0.5D * (double)xPixelSize) + " " + // X coordinate
                                        LocaleIndependentFormats.sixDPFormat.format(pixPosToMm((int)yPixel, nRows, yPixelSize) + 0.5D * (double)yPixelSize) + " "); // Y coordinate
                    }
                    else
                    {
                        printStrm.print(LocaleIndependentFormats.noDPFormat.format(xStart + 1) + " " + // X coordinate
                                        LocaleIndependentFormats.noDPFormat.format(yPixel + 1) + " "); // Y coordinate
                    }
                    printStrm.println(LocaleIndependentFormats.getPixelValueString(pixelValue, theType, mode));
                }

                // do not count any pixels with zero area
                if (pixelProportion > 0.0D)
                {
                    cumulants.area += pixelProportion;
                    if (pixelValue < cumulants.min)
                        // keep track of the minimum pixel value
                        cumulants.min = pixelValue;
                   if (pixelValue > cumulants.max)
                        // keep track of the maximum pixel value
                        cumulants.max = pixelValue;

                    if (cumulants.histogram != null)
                        // add this pixel to the histogram if there is space
                        cumulants.histogram[(int)StrictMath.floor((pixelValue - cumulants.histoMin)/cumulants.binWidth)] += pixelProportion;
                    cumulants.sum += pixelProportion * pixelValue; // add the pixel value to the total
                    cumulants.sumSquares += pixelProportion * pixelValue * pixelValue; // add the squared pixel value to the sum of squares
                }

                // advance to the next potential non-trivial intersection with the ROI row
                ++xStart;
            }

            // run through the columns of pixels contained in the part of this row, starting from the right
            while (xFinish > xStart &&
                   !thisRow.quickContains(xFinish - UNIT_VALUE + TINY_OFFSET, yPixel + TINY_OFFSET, UNIT_VALUE, UNIT_VALUE))
            {
                double pixelProportion = ROI.getPixelIntersectionArea(xFinish - 1, (int)yPixel, thisRow); // find the area of the pixel within this part of the ROI

                // deal with masking - set any pixels to black where we need to according to the ROI
                if (action == MaskAction.MASK_OUTSIDE &&
                    pixelProportion < 0.5D)
                    ROI.setPixelValue(theData, theType, xFinish - 1, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                else if (action == MaskAction.MASK_INSIDE &&
                         pixelProportion > 0.5D)
                    ROI.setPixelValue(theData, theType, xFinish - 1, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                else if (action == MaskAction.MASK_OUTSIDE_SOFT)
                    ROI.setPixelValue(theData, theType, xFinish - 1, (int)yPixel, nColumns, nRows, theOffset,
                                      pixelProportion*(ROI.getPixelValue(theData, theType, mode, xFinish - 1, (int)yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);
                else if (action == MaskAction.MASK_INSIDE_SOFT)
                    ROI.setPixelValue(theData, theType, xFinish - 1, (int)yPixel, nColumns, nRows, theOffset,
                                      (1.0D - pixelProportion)*(ROI.getPixelValue(theData, theType, mode, xFinish - 1, (int)yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);

                double pixelValue = ROI.getPixelValue(theData,
                                                        theType,
                                                        mode,
                                                        xFinish - 1,
                                                        (int)yPixel,
                                                        nColumns,
                                                        nRows,
                                                        theOffset);

                // In the right-hand scan the 1-relative column is xFinish itself, because the
                // pixel being visited is xFinish - 1.
                if (printStrm != null && pixelProportion >= 0.5D) // if we are supposed to write out the pixel to the stream and it is sufficently in, write out the pixel
                {
                    if (physicalCoords)
                    {
                        printStrm.print(LocaleIndependentFormats.sixDPFormat.format(pixPosToMm(xFinish - 1, nColumns, xPixelSize) + 0.5D * (double)xPixelSize) + " " + // X coordinate
                                        LocaleIndependentFormats.sixDPFormat.format(pixPosToMm((int)yPixel, nRows, yPixelSize) + 0.5D * (double)yPixelSize) + " "); // Y coordinate
                    }
                    else
                    {
                        printStrm.print(LocaleIndependentFormats.noDPFormat.format(xFinish) + " " + // X coordinate
                                        LocaleIndependentFormats.noDPFormat.format(yPixel + 1) + " "); // Y coordinate
                    }
                    printStrm.println(LocaleIndependentFormats.getPixelValueString(pixelValue, theType, mode));
                }

                // do not count any pixels with zero area
                if (pixelProportion > 0.0D)
                {
                    cumulants.area += pixelProportion;
                    if (pixelValue < cumulants.min)
                        // keep track of the minimum pixel value
                        cumulants.min = pixelValue;
                    if (pixelValue > cumulants.max)
                        // keep track of the maximum pixel value
                        cumulants.max = pixelValue;
                    if (cumulants.histogram != null)
                        // add this pixel to the histogram if there is space
                        cumulants.histogram[(int)StrictMath.floor((pixelValue - cumulants.histoMin)/cumulants.binWidth)] += pixelProportion;
                    cumulants.sum += pixelProportion * pixelValue; // add the pixel value to the total
                    cumulants.sumSquares += pixelProportion * pixelValue * pixelValue; // add the squared pixel value to the sum of squares
                }

                // advance to the next potential non-trivial intersection with the ROI row
                --xFinish;
            }

            if (xFinish > xStart) // we have pixels fully enclosed in the ROI row
            {
                // Pixels between the two scans may still include holes or notches. The whole span
                // gets unit weight only if the strip contains it completely. Otherwise each pixel
                // is measured, as in the else branch.
                if (thisRow.contains(xStart + TINY_OFFSET, yPixel + TINY_OFFSET, xFinish - xStart - TINY_OFFSET - TINY_OFFSET, 1.0D)) // these tweaks should catch rounding errors
                // the centre section, fully contained in the ROI, is square, so never mind the actual shape of the ROI for the statistics
                for (double xPixel = xStart; xPixel < xFinish; xPixel++)
                {
                    // deal with masking - set any pixels to black/maskValue where we need to according to the ROI
                    if (action == MaskAction.MASK_INSIDE ||
                        action == MaskAction.MASK_INSIDE_SOFT)
                        ROI.setPixelValue(theData, theType, (int)xPixel, (int)yPixel, nColumns, nRows, theOffset, maskValue);

                    double pixelValue = ROI.getPixelValue(theData,
                                                            theType,
                                                            mode,
                                                            (int)xPixel,
                                                            (int)yPixel,
                                                            nColumns,
                                                            nRows,
                                                            theOffset);
                    if (printStrm != null)
                    {
                        if (physicalCoords)
                        {
                            printStrm.print(LocaleIndependentFormats.sixDPFormat.format(pixPosToMm((int)xPixel, nColumns, xPixelSize) + 0.5D * (double)xPixelSize) + " " + // X coordinate
                                            LocaleIndependentFormats.sixDPFormat.format(pixPosToMm((int)yPixel, nRows, yPixelSize) + 0.5D * (double)yPixelSize) + " "); // Y coordinate
                        }
                        else
                        {
                            printStrm.print(LocaleIndependentFormats.noDPFormat.format(xPixel + 1) + " " + // X coordinate
                                            LocaleIndependentFormats.noDPFormat.format(yPixel + 1) + " "); // Y coordinate
                        }
                        printStrm.println(LocaleIndependentFormats.getPixelValueString(pixelValue, theType, mode));
                    }

                    cumulants.area += 1.0D;
                    if (pixelValue < cumulants.min)
                        // keep track of the minimum pixel value
                        cumulants.min = pixelValue;
                    if (pixelValue > cumulants.max)
                        // keep track of the maximum pixel value
                        cumulants.max = pixelValue;
                    if (cumulants.histogram != null)
                        // add this pixel to the histogram if there is space
                        cumulants.histogram[(int)StrictMath.floor((pixelValue - cumulants.histoMin)/cumulants.binWidth)] += 1.0F;
                    cumulants.sum += pixelValue;
                    cumulants.sumSquares += pixelValue * pixelValue; // add the squared pixel value to the sum of squares
                }
                else
                // the centre section of the row is not square, so we have to be more careful about the pixel proportions
                for (int xPixel = xStart; xPixel < xFinish; xPixel++)
                {
                    double pixelProportion = ROI.getPixelIntersectionArea(xPixel, (int)yPixel, thisRow); // find the area of the pixel within this part of the ROI

                    // deal with masking - set any pixels to black/maskValue where we need to according to the ROI
                    if (action == MaskAction.MASK_OUTSIDE &&
                        pixelProportion < 0.5D)
                        ROI.setPixelValue(theData, theType, xPixel, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                    else if (action == MaskAction.MASK_INSIDE &&
                             pixelProportion > 0.5D)
                        ROI.setPixelValue(theData, theType, xPixel, (int)yPixel, nColumns, nRows, theOffset, maskValue);
                    else if (action == MaskAction.MASK_OUTSIDE_SOFT)
                        ROI.setPixelValue(theData, theType, xPixel, (int)yPixel, nColumns, nRows, theOffset,
                                          pixelProportion*(ROI.getPixelValue(theData, theType, mode, xPixel, (int)yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);
                    else if (action == MaskAction.MASK_INSIDE_SOFT)
                        ROI.setPixelValue(theData, theType, xPixel, (int)yPixel, nColumns, nRows, theOffset,
                                          (1.0F - pixelProportion)*(ROI.getPixelValue(theData, theType, mode, xPixel, (int)yPixel, nColumns, nRows, theOffset) - maskValue) + maskValue);

                    double pixelValue = ROI.getPixelValue(theData,
                                                            theType,
                                                            mode,
                                                            xPixel,
                                                            (int)yPixel,
                                                            nColumns,
                                                            nRows,
                                                            theOffset);
                    if (printStrm != null && pixelProportion >= 0.5D)
                    {
                        if (physicalCoords)
                        {
                            printStrm.print(LocaleIndependentFormats.sixDPFormat.format(pixPosToMm(xPixel, nColumns, xPixelSize) + 0.5D * (double)xPixelSize) + " " + // X coordinate
                                            LocaleIndependentFormats.sixDPFormat.format(pixPosToMm((int)yPixel, nRows, yPixelSize) + 0.5D * (double)yPixelSize) + " "); // Y coordinate
                        }
                        else
                        {
                            printStrm.print(LocaleIndependentFormats.noDPFormat.format(xPixel + 1) + " " + // X coordinate
                                            LocaleIndependentFormats.noDPFormat.format(yPixel + 1) + " "); // Y coordinate
                        }
                        printStrm.println(LocaleIndependentFormats.getPixelValueString(pixelValue, theType, mode));
                    }

                     // do not count any pixels with zero area
                    if (pixelProportion > 0.0D)
                    {
                            cumulants.area += pixelProportion;
                        if (pixelValue < cumulants.min)
                            // keep track of the minimum pixel value
                            cumulants.min = pixelValue;
                        if (pixelValue > cumulants.max)
                            // keep track of the maximum pixel value
                            cumulants.max = pixelValue;
                        if (cumulants.histogram != null)
                            // add this pixel to the histogram if there is space
                            cumulants.histogram[(int)StrictMath.floor((pixelValue - cumulants.histoMin)/cumulants.binWidth)] += pixelProportion;
                        cumulants.sum += pixelProportion * pixelValue; // add the pixel value to the total
                        cumulants.sumSquares += pixelProportion * pixelValue * pixelValue; // add the squared pixel value to the sum of squares
                    }
                }
            }
        }
    }

    /** Gets the saved statistics for the ROI.
     *
     * @return the saved statistics, or {@code null} if none.
     */
    ROIStats getSavedStats()
    {
        return this.savedStats;
    }

    /** Sets the saved statistics for the ROI.
     *
     * @param stats the ROI statistics.
     */
    void setSavedStats(final ROIStats stats)
    {
        this.savedStats = stats;
    }


    /**
     * Calculates the minimum and maximum Feret diameters for the ROI
     * in mm.
     *
     * @return the Feret diameters.
     */
    public abstract Feret getFeret();

    /**
     * Gets the perimeter of the ROI in mm.
     *
     * @return the perimeter.
     */
    public abstract double getPerimeter();

    /**
     * Gets the anchor position for an annotation to be drawn around the outline.
     * @return the annotation anchor.
     */
    abstract Anchor getAnnotationAnchor();

    /**
     * Gets the margins to leave around the annotation a little away from the outline.
     * @return the annotation margins.
     */
    abstract Insets getAnnotationMargins();

//////////////////////////////////////////////////////////
// Static class methods
//////////////////////////////////////////////////////////

    /**
     * Writes ROI information to a text stream. The ROI information is
     * written to a text stream as text which describes the fields.
     * <p>
     * This is a static member which writes multiple ROIs to a single output
     * stream. In GCP mode, a checksum is written after the ROIs.
     *
     * @param roiList          the list of ROIs to write.
     * @param writer           the Writer to write the ROIs to.
     * @param imageSource      the source of the image data.  This is used when writing the ROI so that
     *                         it is known where the ROI originated from.
     * @param nColumns         the number of columns in the image.
     * @param nRows            the number of rows in the image.
     * @param xPixelSize       the X pixel size in mm.
     * @param yPixelSize       the Y pixel size in mm.
     * @param type             the type of the pixel data.  Used for calculating
     *                         the maximum, minimum and average values for any
     *                         image data that may later be loaded for the
     *                         ROIs.
     * @param mode             if the data is complex then this flag indicates how we will show it.
     *                         If this is {@code null} then mode is ignored.
     * @throws IOException if there was a problem writing to the stream.
     */

    public static void write(List roiList,
                             Writer writer,
                             String imageSource,
                             int nColumns,
                             int nRows,
                             float xPixelSize,
                             float yPixelSize,
                             PixelDataType type,
                             ComplexMode mode)
        throws IOException
    {
        // we will need to run an Adler32 algorithm over the ROI textual data, if running in GCP mode
        Adler32 adler = null;
        // The checksum covers the field values fed to adler, not the text written. Keywords,
        // indents and newlines do not change it, so the reader has to rebuild the same sequence of
        // values in the same order.
        if (Startup.isGCP())
            adler = new Adler32();

        String escapedImageSource = ROIStreamTokenizer.getEscapedPath(imageSource);
        for (int i = 0; i < roiList.size(); i++)
        {
            ROI roi = (ROI)roiList.get(i);
            roi.writeRoi(writer,
                         escapedImageSource,
                         nColumns, nRows,
                         xPixelSize, yPixelSize,
                         type,
                         mode,
                         adler);
        }

        // write the adler checksum at the bottom of the list
        if (Startup.isGCP())
        {
            writer.write("Begin Checksum" + Startup.NEWLINE);
            // adler is non-null here because Startup.isGCP() was already true when it was created.
            // If the GCP flag changes between the two checks, this line throws
            // NullPointerException.
            writer.write(INDENT + Long.toString(adler.getValue()) + Startup.NEWLINE);
            writer.write("End Checksum" + Startup.NEWLINE);
        }
    }

    /**
     * Writes ROI information to a text stream. The ROI information is
     * written to a text stream as text which describes the fields.
     * This method writes a singe ROI, without a checksum.
     *
     * @param writer       the Writer to write the ROIs to.
     * @param imageSource  the source of the image data.  This is used when writing the ROI so that
     *                     it is known where the ROI originated from.
     * @param nColumns     the number of columns in the image.
     * @param nRows        the number of rows in the image.
     * @param xPixelSize   the X pixel size in mm.
     * @param yPixelSize   the Y pixel size in mm.
     * @param type         the type of the pixel data.  Used for calculating
     *                     the maximum, minimum and average values for any
     *                     image data that may later be loaded for the
     *                     ROIs.
     * @param mode         if the data is complex then this flag indicates how we will show it.
     *                     If this is {@code null} then mode is ignored.
     * @throws IOException if there was a problem writing to the stream.
     */

    public void write(Writer writer,
                      String imageSource,
                      int nColumns,
                      int nRows,
                      float xPixelSize,
                      float yPixelSize,
                      PixelDataType type,
                      ComplexMode mode)
        throws IOException
    {
        this.writeRoi(writer,
                      imageSource,
                      nColumns, nRows,
                      xPixelSize, yPixelSize,
                      type,
                      mode,
                      null); // write a single ROI without a checksum
    }

    private void writeRoi(Writer writer,
                          String imageSource,
                          int nColumns,
                          int nRows,
                          float xPixelSize,
                          float yPixelSize,
                          PixelDataType type,
                          ComplexMode mode,
                          Adler32 adler)
        throws IOException
    {
        String className = this.getDescription();

        writer.write("Begin " + className + " " + "ROI" + Startup.NEWLINE);

        if (this.savedBuildVersion != null)
        {
            writer.write(INDENT + "Build version=\"" + this.savedBuildVersion + "\"" + Startup.NEWLINE);
            if (adler != null)
                adler.update(this.savedBuildVersion.getBytes("UTF-8"));
        }
        else
        {
            writer.write(INDENT + "Build version=\"" + Build.getVersion() + "\"" + Startup.NEWLINE);
            if (adler != null)
                adler.update(Build.getVersion().getBytes("UTF-8"));
        }

        if (this.annotation != null)
        {
            writer.write(INDENT + "Annotation=\"" + this.annotation + "\"" + Startup.NEWLINE);
            if (adler != null)
                adler.update(this.annotation.getBytes("UTF-8"));
        }
        else
            writer.write(INDENT + "Annotation=\"\"" + Startup.NEWLINE);

        // A deleted ROI keeps the image source it was loaded with, so saving it again does not
        // move it to the current image.
        if (this.isDeleted() && this.savedImageSource != null)
            // this ROI has been deleted - overwrite with old (saved) value of image source
            imageSource = this.savedImageSource;

        writer.write(INDENT + "Colour=" + Byte.toString(this.userColour) + Startup.NEWLINE);
        if (adler != null)
            adler.update(Byte.toString(this.userColour).getBytes("UTF-8"));

        if (imageSource != null)
        {
            writer.write(INDENT + "Image source=\"" + imageSource + "\"" + Startup.NEWLINE);
            if (adler != null)
                adler.update(imageSource.getBytes("UTF-8"));
        }
        else
        {
            writer.write(INDENT + "Image source=\"unknown\"" + Startup.NEWLINE);
            if (adler != null)
                adler.update("unknown".getBytes("UTF-8"));
        }

        // The file stores the slice 1-relative. An unspecified slice (-1) is written as 0.
        writer.write(INDENT + "Slice=" + (this.slice + 1) + Startup.NEWLINE);
        if (adler != null)
            adler.update(Integer.toString(this.slice + 1).getBytes("UTF-8"));

        if (this.creationHistory != null)
        {
            writer.write(INDENT + this.creationHistory.toString() + Startup.NEWLINE);
            if (adler != null)
                adler.update(this.creationHistory.toString().getBytes("UTF-8"));
        }
        if (this.modificationHistory != null)
        {
            for (int i = 0; i < this.modificationHistory.size(); i++)
            {
                writer.write(INDENT + this.modificationHistory.get(i).toString() + Startup.NEWLINE);
                if (adler != null)
                    adler.update(this.modificationHistory.get(i).toString().getBytes("UTF-8"));
            }
        }
        if (this.latestModificationHistory != null)
        {
            writer.write(INDENT + this.latestModificationHistory.toString() + Startup.NEWLINE);
            if (adler != null)
                adler.update(this.latestModificationHistory.toString().getBytes("UTF-8"));
        }
        // A deletion item on an ROI that is no longer deleted, for example after undelete, is not
        // written.
        if (this.isDeleted() && this.deletionHistory != null)
        {
            writer.write(INDENT + this.deletionHistory.toString() + Startup.NEWLINE);
            if (adler != null)
                adler.update(this.deletionHistory.toString().getBytes("UTF-8"));
        }

        ROIStats stats = null;
        try
        {
            // Passing null data computes only the area. The offset is 0 because no pixels are
            // read. If no statistics are cached, the result is an area-only ROIStats, and that is
            // what gets written.
            stats = this.getStats(null, type, nColumns, nRows, 0, xPixelSize, yPixelSize, mode);
        }
        catch (ROIException e)
        {
            // With assertions off, a failure leaves stats null, and the "error getting Statistics"
            // line is written instead.
            assert false : e.getMessage();
        }
        if (stats != null)
        {
             writer.write(INDENT + "Statistics: " + stats.getSaveDescription(type, mode));
             if (adler != null)
                 stats.updateChecksum(adler, type, mode);
             if (this instanceof LinearROI)
             {
                 writer.write("; Length=" + ROI.LENGTH_FORMAT.format(((LinearROI)this).getLength()) + Startup.NEWLINE);
                 // the reader checksums the length as parsed back, as updateChecksum does
                 this.updateChecksum(adler, ((LinearROI)this).getLength(), ROI.LENGTH_FORMAT);
             }
             else
                 writer.write(Startup.NEWLINE);
        }
        else
            writer.write(INDENT + "Statistics: " + "error getting Statistics" + Startup.NEWLINE);

        writer.write(INDENT + "Begin Shape" + Startup.NEWLINE);
        writer.write(this.getSaveDescription(INDENT + INDENT, adler));
        writer.write(INDENT + "End Shape" + Startup.NEWLINE);

        writer.write("End " + className + " " + "ROI" + Startup.NEWLINE);
    }


    /**
     * Prints ROI statistics and Feret diameters to the specified print stream.
     *
     * @param printStrm          the PrintStream to use for printing.
     * @param nColumns           the number of columns in the image.
     * @param nRows              the number of rows in the image.
     * @param xPixelSize         the X pixel size in mm.
     * @param yPixelSize         the Y pixel size in mm.
     * @param type               the type of the pixel data.  Used for calculating
     *                           the maximum, minimum and average values for any
     *                           image data that may later be loaded for the
     *                           ROIs.
     * @param mode               if the data is complex then this flag indicates how we will show it.
     *                           If this is {@code null} then mode is ignored.
     * @param printColour        whether to print the colour flag.
     * @param printAnnotation    whether to print the annotation.
     * @param printSlice         whether to print the slice number (1-relative).
     * @param printArea          whether to print the area.
     * @param printMean          whether to print the mean.
     * @param printMin           whether to print the minimum pixel value in the ROI.
     * @param printMax           whether to print the maximum pixel value in the ROI.
     * @param printSumPixels     whether to print the "#pixels in ROI".
     * @param printLength        whether to print the length of LinearROIs.  A parameter setting of <code>true</code>
     *                           is ignored for non-linear ROIs (they will print N/A).
     * @param printPerimeter     whether to print the perimeter.
     * @param printMinFeret      whether to print the minimum Feret diameter.
     * @param printMaxFeret      whether to print the maximum Feret diameter.
     */
    public void printStats(PrintStream printStrm,
                  int nColumns,
                  int nRows,
                  float xPixelSize,
                  float yPixelSize,
                  PixelDataType type,
                  ComplexMode mode,
                  boolean printColour,
                  boolean printAnnotation,
                  boolean printSlice,
                  boolean printArea,
                  boolean printMean,
                  boolean printMin,
                  boolean printMax,
                  boolean printSumPixels,
                  boolean printLength,
                  boolean printPerimeter,
                  boolean printMinFeret,
                  boolean printMaxFeret)
    {
        if (printColour)
            printStrm.print(Byte.toString(this.userColour) + " ");
        if (printAnnotation)
        {
            if (this.annotation != null && this.annotation.compareTo("") != 0)
            {
                StringBuilder escapedString = new StringBuilder();
                for (int i = 0; i < this.annotation.length(); i++)
                {
                    // Whitespace becomes underscores so the annotation stays a single token in
                    // space-separated output.
                    if (Character.isWhitespace(this.annotation.charAt(i)))
                        escapedString.append("_");
                    else
                        escapedString.append(this.annotation.charAt(i));
                }
                printStrm.print(escapedString.toString());
            }
            else
                printStrm.print("none");
            printStrm.print(" ");
        }
        if (printSlice)
        {
            printStrm.print(this.slice + 1);
            printStrm.print(" ");
        }

        ROIStats stats = null;
        try
        {
            stats = this.getStats(null, type, nColumns, nRows, 0, xPixelSize, yPixelSize, mode);
        }
        catch (ROIException e)
        { /* leave stats as null */ }
        if (stats != null)
            printStrm.print(stats.getWriteDescription(printArea, printMean, printMin, printMax, printSumPixels, type, mode));
        else
            printStrm.print("Error getting ROI Stats");
        if (printLength)
        {
             if (this instanceof LinearROI)
                 printStrm.print(" " +  ROI.LENGTH_FORMAT.format(((LinearROI)this).getLength()));
             else
                 printStrm.print(" N/A");
        }
        if (printPerimeter)
            printStrm.print(" " +  ROI.LENGTH_FORMAT.format(this.getPerimeter()));
        if (printMinFeret || printMaxFeret)
        {
            Feret feret = this.getFeret();
            if (printMinFeret)
                printStrm.print(" " +  ROI.LENGTH_FORMAT.format(feret.getMin()));

            if (printMaxFeret)
                printStrm.print(" " + ROI.LENGTH_FORMAT.format(feret.getMax()));
        }
        printStrm.println("");
    }

    /**
     * Reads a set of ROIs from a text input stream.
     *
     * <p>This is a static method which reads multiple ROIs from a single input stream.
     *
     * @param roiStream     a InputStream to read the ROIs from.
     *
     * @return a List of ROIs, or {@code null} if none were read.
     *
     * @throws IOException   if there was a problem reading from the input stream.
     */
    public static List getROIs(InputStream roiStream)
        throws IOException
    {
        return getROIs(roiStream, null, null, null, null);
    }

    /**
     * Reads a set of ROIs from a text input stream.
     *
     * <p>The {@code pixelWidth} and {@code pixelHeight} parameters give the absolute pixel sizes of the
     * images that the ROIs refer to.
     *
     * @param roiStream     a InputStream to read the ROIs from.
     * @param pixelWidth    the absolute image pixel width in mm.
     *                      <code>null</code> if it is not known.
     * @param pixelHeight    the absolute image pixel height in mm.
     *                      <code>null</code> if it is not known.
     * @param nCols   the number of columns in the image
     *                      <code>null</code> if it is not known.
     * @param nRows   the number of rows in the image
     *                      <code>null</code> if it is not known.
     *
     * @return a List of ROIs, or {@code null} if none were read.
     *
     * @throws IOException   if there was a problem reading from the input stream.
     */
    public static List getROIs(InputStream roiStream, Float pixelWidth, Float pixelHeight, Integer nCols, Integer nRows)
    throws IOException
    {
        Reader reader = new BufferedReader(new InputStreamReader(roiStream));
        return ROI.getROIs(reader, pixelWidth, pixelHeight, nCols, nRows);
    }

    /**
     * Reads a set of ROIs from a text input stream. ROIs that fail their integrity check are ignored.
     *<p>
     * The {@code pixelWidth} and {@code pixelHeight} parameters give the absolute pixel sizes of the
     * images that the ROIs refer to.
     *
     * @param reader        a Reader object to read the ROIs from.
     * @param pixelWidth    the absolute image pixel width in mm.
     *                      <code>null</code> if it is not known.
     * @param pixelHeight    the absolute image pixel height in mm.
     *                      <code>null</code> if it is not known.
     * @param nCols   the number of columns in the image
     *                      <code>null</code> if it is not known.
     * @param nRows   the number of rows in the image
     *                      <code>null</code> if it is not known.
     *
     * @return a List of ROIs, or {@code null} if none were read.
     *
     * @throws IOException   if there was a problem reading from the input stream.
     */
    static List getROIs(Reader reader, Float pixelWidth, Float pixelHeight, Integer nCols, Integer nRows)
    throws IOException
    {
        ROIStreamTokenizer streamTokenizer = new ROIStreamTokenizer(reader, pixelWidth, pixelHeight, nRows, nCols);

        List roiList = null;
        while (true)
        {
            try
            {
                // getROI signals the end of input with EOFException. Any other IOException stops
                // reading and is passed to the caller.
                ROI roi = streamTokenizer.getROI();
                try
                {
                    // ROIs that fail checkIntegrity are dropped silently. The list stays null if
                    // none pass.
                    roi.checkIntegrity();
                    if (roiList == null)
                        roiList = new LinkedList();
                    roiList.add(roi);
                }
                catch (ROIException badROI)
                { /* ignore */ }
            }
            catch (EOFException eofe) // end of text reached
            {
                break;
            }
        }
        return roiList;
    }


    /**
     * Moves all ROIs in a given list by given amounts in mm.
     *
     * @param roiList the ROIs to move.
     * @param xDelta  the amount to move in mm.
     * @param yDelta  the amount to move in mm.
     */
    public static void moveROIs(List roiList, double xDelta, double yDelta)
    {
        if (roiList != null)
        {
            Iterator iter = roiList.iterator();
            while (iter.hasNext())
                ((ROI)iter.next()).move(xDelta, yDelta);
        }
    }


    /**
     * Joins together all Irregular ROIs in a list, so that they
     * become just one Irregular ROI.
     *
     * @param ROIList the list of ROIs to join.
     *
     * @return a joined list of ROIs ready for processing.
     *
     * @throws ROIException if there is a problem joining the ROIs.
     */
    public static List join(List ROIList)
        throws ROIException
    {
        List results = new LinkedList();

        if (ROIList == null || ROIList.size() <= 0)
            return results;

        // loop until we find the first IrregularROI
        Iterator iter = ROIList.iterator();
        ROI firstIrrROI = (ROI)iter.next();
        // ROIs before the first IrregularROI are passed through. If there is no irregular ROI, the
        // input comes back unchanged.
        while (!(firstIrrROI instanceof IrregularROI))
        {
            results.add(firstIrrROI);
            if (iter.hasNext())
                firstIrrROI = (ROI)iter.next();
            else
                // end of list
                return results;
        }

        // now we have the first IrregularROI
        ROI joinedROI = (ROI)firstIrrROI.clone();
        while (iter.hasNext())
        {
            ROI nextROI = (ROI)iter.next();
            if (nextROI instanceof IrregularROI)
                ((IrregularROI)joinedROI).join((IrregularROI)nextROI);
            else
                results.add(nextROI);
        }
        // finally, add the joined Irregular ROI if there was one
        results.add(joinedROI);

        return results;
    }

    /**
     * Gets the annotation for this ROI.
     *
     * @return the annotation, or {@code null} if none has been set.
     */
    public synchronized String getAnnotation()
    {
        return this.annotation;
    }

    /**
     * Sets the annotation for this ROI.
     * Double-quote and backslash characters are removed, so that the annotation can be written as a quoted string.
     *
     * @param text the annotation, or {@code null} to remove the annotation.
     */
    public synchronized void setAnnotation(String text)
    {
        if (text != null)
        {
            StringBuilder builder = new StringBuilder(text);
            int i = 0;
            // Index i advances only when a character is kept. After a deletion it points at the
            // next character, so runs of quotes are removed completely.
            while (i < builder.length())
            {
                if (builder.charAt(i) != '"' && builder.charAt(i) != '\\')
                {
                    i++;
                    continue;
                }
                builder.deleteCharAt(i);
            }
            this.annotation = builder.toString();
        }
        else
            this.annotation = null;
    }

    /**
     * Gets a copy of the list of classes of ROI supported.
     *
     * @return a list of ROI classes.
     */
    public static Class[] getClasses()
    {
        // A copy is returned so callers cannot change the shared array.
        return ROI.ROI_CLASSES.clone();
    }


    /**
     * Converts a position in mm to a pixel position in the image.
     *
     * @param pos      the position in mm.
     * @param pixelDim the dimension of the pixel in mm.
     * @param nPixels  the number of pixels in the image in the
     *                 dimension in which the position lies.
     *
     * @return the position in pixels.
     */
    public static double mmPosToPix(double pos,
                                    float pixelDim,
                                    int nPixels)
    {
        // Coordinates in mm have their origin at the image centre and pixel coordinates have
        // theirs at the corner. For example, pos = 5 mm, pixelDim = 2 and nPixels = 100 give 50 +
        // 2.5 = 52.5.
        double posInPixels = 0.5D + pos/(double)pixelDim/(double)nPixels;
        return posInPixels * (double)nPixels;
    }

    /**
     * Converts a pixel position to a position in mm.
     *
     * @param pos      the position in the image in pixels.
     * @param nPixels  the number of pixels in the dimension of the image.
     * @param pixelDim the dimension of the pixel in mm.
     *
     * @return the position in mm.
     */
    public static double pixPosToMm(double pos,
                                    int nPixels,
                                    float pixelDim)
    {
        // This is the inverse of mmPosToPix. pos = 52.5 with pixelDim 2 and 100 pixels gives 2 ×
        // 100 × (0.525 - 0.5) = 5 mm.
        return (double)pixelDim * (double)nPixels *
               (pos/(double)nPixels - 0.5D);
    }



    /**
     * Converts a distance in mm to a distance in pixels.
     *
     * @param pos      the distance in mm.
     * @param pixelDim the dimension of the pixel in mm.
     *
     * @return the distance in pixels.
     */
    static double mmToPix(double pos,
                          float pixelDim)
    {
        return pos/(double)pixelDim;
    }

    /**
     * Converts a distance in pixels to a distance in mm.
     *
     * @param pos      the distance in pixels.
     * @param pixelDim the dimension of the pixel in mm.
     *
     * @return the distance in mm.
     */
    static double pixToMm(double pos,
                          float pixelDim)
    {
        return (double)pixelDim * pos;
    }


    /**
     * Utility method to return the value of a pixel in the supplied image, as a double.
     * If any of the arguments are invalid a value of zero is returned; e.g. {@code mode} can be {@code null}.
     *
     * @param theData   the image data itself.
     * @param type      the type of the image.
     * @param mode      if the data is complex then this flag indicates how we will show it.
     *                  A <code>null</code> value indicates that the mode will be ignored.
     * @param column    the pixel column number in the image, 0-relative.
     * @param row       the pixel row number in the image, 0-relative.
     * @param nColumns  the number of pixel columns in the image.
     * @param nRows     the number of pixel rows in the image.
     * @param theOffset the data offset in pixels.
     *
     * @return the value of the pixel as a double; zero if any of the input arguments are invalid.
     */
    public static double getPixelValue(Object theData,
                                           PixelDataType type,
                                           ComplexMode mode,
                                           int column,
                                           int row,
                                           int nColumns,
                                           int nRows,
                                           int theOffset)
    {
        // check input arguments
        if (theData == null || column < 0 || column >= nColumns || row < 0 || row >= nRows)
            return 0.0F;

        // get the index of the pixel in the data
        int index = theOffset + row*nColumns + column;

        if (type == PixelDataType.BINARY)
        {
            boolean b = ((boolean[])theData)[index];
            return b ? 1.0D : 0.0D;
        }
        else if (type == PixelDataType.UBYTE) // 8 bit image
        {
            return (double)(((byte[])theData)[index] & 0xff);
        }
        else if (type == PixelDataType.BYTE)
        {
            return (double)(((byte[])theData)[index]);
        }
        else if (type == PixelDataType.RGB_BY_PLANE)
        {
            byte[] pixelData = (byte[])theData;
            // Planar RGB stores all red values, then all green, then all blue. Each plane is one
            // third of the array.
            int pixelDataLen = pixelData.length / 3;
            return PixelDataType.toLuminance(pixelData[index],
                                             pixelData[index + pixelDataLen],
                                             pixelData[index + 2*pixelDataLen]);
        }
        else if (type == PixelDataType.RGB_INTERLACED)
        {
            return PixelDataType.toLuminance(((byte[])theData)[3*index],
                                             ((byte[])theData)[3*index + 1],
                                             ((byte[])theData)[3*index + 2]);
        }
        else if (type == PixelDataType.COLOURPACKED)
        {
            // Packed colour uses four bytes per pixel. Only the first three feed the luminance.
            return PixelDataType.toLuminance(((byte[])theData)[4*index],
                                             ((byte[])theData)[4*index + 1],
                                             ((byte[])theData)[4*index + 2]);
        }
        else if (type == PixelDataType.SHORT)
        {
            return (double)((short[])theData)[index];
        }
        else if (type == PixelDataType.USHORT)
        {
            return (double)(((short[])theData)[index] & 0xffff);
        }
        else if (type == PixelDataType.INT)
        {
            return (double)((int[])theData)[index];
        }
        else if (type == PixelDataType.UINT)
        {
            // The mask makes the value unsigned: -1 becomes 4294967295.
            return (double)(((int[])theData)[index] & 0xffffffffL);
        }
        else if (type == PixelDataType.LONG)
        {
            return (double)(((long[])theData)[index]);
        }
        else if (type == PixelDataType.FLOAT)
        {
            return (double)((float[])theData)[index];
        }
        else if (type == PixelDataType.DOUBLE)
        {
            return ((double[])theData)[index];
        }
        else if (type == PixelDataType.COMPLEX)
        {
            // complex data - display the real, imaginary, magnitude or phase image, depending on the mode
            if (mode == ComplexMode.REAL)
            {
                return (double)((float[])theData)[2*index];
            }
            else if (mode == ComplexMode.IMAGINARY)
            {
                return (double)((float[])theData)[2*index + 1];
            }
            else
            {   // magnitude or phase display
                float real = ((float[])theData)[2*index];
                float imaginary = ((float[])theData)[2*index + 1];
                // Any mode other than REAL, IMAGINARY or MAGNITUDE, including null, gives the
                // phase from atan2, in the range [-π, π].
                if (mode == ComplexMode.MAGNITUDE)
                    return StrictMath.sqrt(real*real + imaginary*imaginary);
                else
                    return StrictMath.atan2((double)imaginary, (double)real);
            }
        }
        else if (type == PixelDataType.DOUBLECOMPLEX)
        {
            // double complex data - display the real, imaginary, magnitude or phase image, depending on the mode
            if (mode == ComplexMode.REAL)
            {
                return ((double[])theData)[2*index];
            }
            else if (mode == ComplexMode.IMAGINARY)
            {
                return ((double[])theData)[2*index + 1];
            }
            else
            {   // magnitude or phase display
                double real = ((double[])theData)[2*index];
                double imaginary = ((double[])theData)[2*index + 1];
                if (mode == ComplexMode.MAGNITUDE)
                    return StrictMath.sqrt(real*real + imaginary*imaginary);
                else
                    return StrictMath.atan2(imaginary, real);
            }
        }

        // default case
        return 0.0D;
    }


    /**
     * Utility method to return the value of the pixel at a position in mm in the supplied image, as a double.
     * If any of the arguments are invalid a value of zero is returned.
     *
     * @param theData    the image data itself.
     * @param type       the type of the image.
     * @param mode       if the data is complex then this flag indicates how we will show it.
     *                   A <code>null</code> value indicates that the mode will be ignored.
     * @param xMm        the X pixel coordinate in the image in mm.
     * @param yMm        the Y pixel coordinate in the image in mm.
     * @param nColumns   the number of pixel columns in the image.
     * @param nRows      the number of pixel rows in the image.
     * @param theOffset  the data offset in pixels.
     * @param xPixelSize the pixel width in mm.
     * @param yPixelSize the pixel height in mm.
     *
     * @return the value of the pixel as a double; zero if any of the input arguments are invalid.
     */
    static double getPixelValue(Object theData,
                                    PixelDataType type,
                                    ComplexMode mode,
                                    double xMm,
                                    double yMm,
                                    int nColumns,
                                    int nRows,
                                    int theOffset,
                                    float xPixelSize,
                                    float yPixelSize)
        throws ROIException
    {
        return getPixelValue(theData,
                             type,
                             mode,
                             (int)StrictMath.floor(mmPosToPix(xMm, xPixelSize, nColumns)),
                             (int)StrictMath.floor(mmPosToPix(yMm, yPixelSize, nRows)),
                             nColumns,
                             nRows,
                             theOffset);
    }

    /**
     * Sets the value of a pixel in an image.
     * If any of the arguments except for value are invalid the method returns with no error.
     *
     * @param theData   the image data itself.
     * @param type      the type of the image.
     * @param column    the pixel column number in the image, 0-relative.
     * @param row       the pixel row number in the image, 0-relative.
     * @param nColumns  the number of pixel columns in the image.
     * @param nRows     the number of pixel rows in the image.
     * @param theOffset the data offset in pixels.
     * @param value     the value of the pixel.
     * @throws ROIException if pixel values cannot be set for the image type.
     */
    static void setPixelValue(Object theData,
                                    PixelDataType type,
                                    int column,
                                    int row,
                                    int nColumns,
                                    int nRows,
                                    int theOffset,
                                    double value)
        throws ROIException
    {
        // check input arguments
        if (theData == null || column < 0 || column >= nColumns || row < 0 || row >= nRows)
          return;

        // get the index of the pixel in the data
        int index = theOffset + row*nColumns + column;

        if (type == PixelDataType.BINARY)
        {
            if (value >= 0.5D)
                ((boolean[])theData)[index] = true;
            else
                ((boolean[])theData)[index] = false;
        }
        else if (type == PixelDataType.UBYTE ||
                     type == PixelDataType.RGB_BY_PLANE ||
                     type == PixelDataType.RGB_INTERLACED ||
                     type == PixelDataType.COLOURPACKED)
        {
            // Colour pixels are written as grey, the same clamped byte in every channel. For
            // example, 300.4 becomes 255 and -2 becomes 0.
            long v = StrictMath.round(value);
            if (v < 0)
                v = 0;
            if (v > 0xff)
                v = 0xff;
            byte byteValue = (byte)v;

            if (type == PixelDataType.UBYTE)
                ((byte[])theData)[index] = byteValue;
            else if (type == PixelDataType.RGB_INTERLACED)
            {
                ((byte[])theData)[3*index] = byteValue;
                ((byte[])theData)[3*index + 1] = byteValue;
                ((byte[])theData)[3*index + 2] = byteValue;
            }
            else if (type == PixelDataType.RGB_BY_PLANE)
            {
                byte[] pixelData = (byte[])theData;
                int pixelDataLen = pixelData.length / 3;
                pixelData[index] = byteValue;
                pixelData[index + pixelDataLen] = byteValue;
                pixelData[index + 2*pixelDataLen] = byteValue;
            }
            else if (type == PixelDataType.COLOURPACKED)
            {
                ((byte[])theData)[4*index] = byteValue;
                ((byte[])theData)[4*index + 1] = byteValue;
                ((byte[])theData)[4*index + 2] = byteValue;
            }
            /* leave the 4th (alpha) byte unchanged for COLOURPACKED data*/
        }
        else if (type == PixelDataType.BYTE)
        {
            if (value < Byte.MIN_VALUE)
                value = Byte.MIN_VALUE;
            if (value > Byte.MAX_VALUE)
                value = Byte.MAX_VALUE;
            ((byte[])theData)[index] = (byte)value;
        }
        else if (type == PixelDataType.SHORT)
        {
            if (value < Short.MIN_VALUE)
                value = Short.MIN_VALUE;
            if (value > Short.MAX_VALUE)
                value = Short.MAX_VALUE;
            ((short[])theData)[index] = (short)value;
        }
        else if (type == PixelDataType.USHORT)
        {
            if (value < 0)
                value = 0;
            if (value > 0xffff)
                value = 0xffff;
            ((short[])theData)[index] = (short)((int)value & 0xffff);
        }
        else if (type == PixelDataType.INT)
        {
            if (value < Integer.MIN_VALUE)
                value = Integer.MIN_VALUE;
            if (value > Integer.MAX_VALUE)
                value = Integer.MAX_VALUE;
            ((int[])theData)[index] = (int)value;
        }
        else if (type == PixelDataType.UINT)
        {
            if (value < 0)
                value = 0;
            if (value > 0xffffffffL)
                value = 0xffffffffL;
            ((int[])theData)[index] = (int)((long)value & 0xffffffffL);
        }
        else if (type == PixelDataType.LONG)
        {
            if (value < Long.MIN_VALUE)
                value = Long.MIN_VALUE;
            if (value > Long.MAX_VALUE)
                value = Long.MAX_VALUE;
            ((long[])theData)[index] = (long)value;
        }
        else if (type == PixelDataType.FLOAT)
        {
            ((float[])theData)[index] = (float)value;
        }
        else if (type == PixelDataType.DOUBLE)
        {
            ((double[])theData)[index] = value;
        }
        else if (type == PixelDataType.COMPLEX)
        {
            ((float[])theData)[2*index] = (float)value;
            ((float[])theData)[2*index + 1] = 0.0F;
        }
        else if (type == PixelDataType.DOUBLECOMPLEX)
        {
            ((double[])theData)[2*index] = (double)value;
            ((double[])theData)[2*index + 1] = 0.0D;
        }
        else    // default case
        {
            // Only unknown types throw. Every type read by getPixelValue is writable here, so
            // masking never fails on them.
            throw new ROIException("can't set pixel value for images of type " + type);
        }
    }


    /** Calculates the intersection area between a pixel and an ROI area.
     *
     * @param x the X coordinate of the pixel.
     * @param y the Y coordinate of the pixel.
     * @param area the ROI area.
     * @return the intersection area.
     */
    static double getPixelIntersectionArea(int x,
                                              int y,
                                              Area area)
    {
        // A pixel's square runs from (x, y) to (x+1, y+1) in pixel coordinates. The result is
        // therefore the fraction of that pixel covered, from 0 to 1.
        Rectangle2D.Double pixel = new Rectangle2D.Double((double)x, (double)y, 1.0D, 1.0D);
        ROIArea pixArea = new ROIArea(pixel);
        pixArea.intersect(area);
        try
        {
            return pixArea.getSquareArea();
        }
        catch (ROIException e)
        {
            assert false : e.getMessage();
            return 0.0D;
        }
    }

    /** Gets the bounding Rectangle2D of a set of ROIs of the currently displayed image in pixel coordinates.
     *
     * If the bounds cannot be determined, then null is returned.
     *
     * @param roiList a List of ROIs.
     *
     * @return the bounding Rectangle2D.
     */
    public static Rectangle2D getDisplayedBounds2D(List roiList)
    {
        Rectangle2D bounds = null;

        if (roiList != null)
        {
            Iterator iter = roiList.iterator();
            while (iter.hasNext())
            {
                ROI roi = (ROI)iter.next();
                // ROIs with no displayed area are skipped once a first bounds exists. If the first
                // ROI has no bounds, bounds stays null until a later ROI supplies one.
                if (bounds != null)
                {
                    Rectangle2D otherBounds = roi.getDisplayedBounds2D();
                    if (otherBounds != null)
                        Rectangle2D.union(bounds, otherBounds, bounds);
                }
                else
                    bounds = roi.getDisplayedBounds2D();
            }
        }

        return bounds;
    }

    protected Area getDisplayedRoiArea()
    {
        return this.displayedRoiArea;
    }

    void setDisplayedRoiArea(Area area)
    {
        this.displayedRoiArea = area;
    }

    /** Gets the bounding Rectangle2D of the currently displayed ROI in pixel coordinates.
     *
     * @return the bounding Rectangle2D, or null if it cannot be determined.
     */
    public Rectangle2D getDisplayedBounds2D()
    {
        if (this.displayedRoiArea != null)
            return this.displayedRoiArea.getBounds2D();
        else
            return (Rectangle2D)null;
    }


    /**
     * Gets the bounding Rectangle2D of a set of ROIs.
     *
     * @param roiList a List of ROIs.
     * @param nColumns  the number of columns in the image.
     * @param nRows     the number of rows in the image.
     * @param xPixelSize the pixel width in mm of the image.
     * @param yPixelSize the pixel height in mm of the image.
     *
     * @return the bounding Rectangle2D.
     */
    public static Rectangle2D getBoundingRectangle(List roiList,
                                                   int nColumns,
                                                   int nRows,
                                                   float xPixelSize,
                                                   float yPixelSize)
    {
        Rectangle2D bounds = null;

        if (roiList != null)
        {
            Iterator iter = roiList.iterator();
            while (iter.hasNext())
            {
                ROI roi = (ROI)iter.next();
                if (bounds != null)
                {
                    Rectangle2D otherBounds = roi.getBoundingRectangle(nColumns, nRows, xPixelSize, yPixelSize);
                    if (otherBounds != null)
                        Rectangle2D.union(bounds, otherBounds, bounds);
                }
                else
                    bounds = roi.getBoundingRectangle(nColumns, nRows, xPixelSize, yPixelSize);
            }
        }

        return bounds;
    }


    /** Gets the bounding Rectangle2D of the ROI in pixel coordinates.
     *
     * @param nColumns  the number of columns in the image.
     * @param nRows     the number of rows in the image.
     * @param xPixelSize the pixel width in mm.
     * @param yPixelSize the pixel height in mm.
     * @return the bounding Rectangle2D.
     */
    public Rectangle2D getBoundingRectangle(int nColumns,
                                            int nRows,
                                            float xPixelSize,
                                            float yPixelSize)
    {
        return this.getShape(nColumns, nRows, xPixelSize, yPixelSize).getBounds2D();
    }


    /**
     * Test if a mouse click has pointed at the ROI in the Graphics displayed.
     * This method also includes logic for setting the selection state of the ROI.
     * <p>
     * A deleted ROI is only tested if {@code deleted} is <code>true</code>; otherwise a deleted ROI that
     * was selected is deselected.
     *
     * @param point   the point at which the mouse was clicked.
     * @param editable the editable state of the ROI.
     * @param deleted <code>true</code> if the method is to try and select deleted ROIs (if the mouse
     *                was clicked on their outlines).
     * @param clickCount the number of times a mouse click has occurred.
     * @return true if the ROI selection state was changed.
     */
    public boolean selectDeselect(Point point, boolean editable, boolean deleted, int clickCount)
    {
        // Unless deleted ROIs are being picked, a click only deselects a selected deleted ROI and
        // reports a change.
        if ((this.state == ROIState.DELETED || this.state == ROIState.DELETED_SELECTED) && !deleted)
        {
            if (this.state == ROIState.DELETED_SELECTED)
            {
                this.setState(ROIState.DELETED);
                return true;
            }
            else
                return false;
        }
        else
        {
            if (point == null)
                return false;
            if (this.displayedRoiArea == null)
                return false;
            int x = (int)point.getX();
            int y = (int)point.getY();
            // Squared distances are compared so that no square root is needed. A tolerance of 3
            // pixels gives a limit of 9.
            double maxDistanceSquared = SELECT_TOLERANCE * SELECT_TOLERANCE;
            double startx, starty, endx, endy;
            double thisx, thisy;
            int code;
            double[] coords = new double[6];

            // A flatness of 0 turns curves into straight segments, so the only segment types left
            // are move, line and close.
            PathIterator it = this.displayedRoiArea.getPathIterator(null, 0.0D);
            code = it.currentSegment(coords); // get the first point in the list
            it.next();
            if (code != PathIterator.SEG_MOVETO)
                throw new InternalError("Expected SEG_MOVETO as first PathIterator segment, got " + ROIArea.segTypeString(code, coords));
            thisx = coords[0];
            thisy = coords[1];
            startx = thisx;
            starty = thisy;
            code = it.currentSegment(coords);
            it.next();
            do
            {   // loop over the points on the path of this ROI
                endx = coords[0];
                endy = coords[1];
                // A MOVETO starts a new subpath and does not draw a line from the previous point.
                if (code == PathIterator.SEG_MOVETO ||
                    Line2D.ptSegDistSq(thisx, thisy, endx, endy, x, y) >= maxDistanceSquared)
                {   // move on to the next segment
                    thisx = endx;
                    thisy = endy;
                    code = it.currentSegment(coords);
                    it.next();
                    continue;
                }
                else
                {   // we have selected this ROI
                    this.changeSelection(editable, clickCount);
                    return true;
                }

            } while (!it.isDone());

            // here we have not found the ROI by going around the perimeter as a series of lines.
            // draw the closing line from the final point back to the start of the outline
            // and check that
            if (Line2D.ptSegDistSq(startx, starty, endx, endy, x, y) < maxDistanceSquared)
            {   // we have selected this ROI
                this.changeSelection(editable, clickCount);
                return true;
            }
            else
                return false;
        }
    }


    /**
     * Draws the ROI to a graphics context where the drawing area is rectangular
     * and known to have dimensions given by <code>width</code> and <code>height</code>.
     *
     * @param g           the graphics object on which to draw the ROI.
     * @param rect        the region of the displayed image to draw in displayed image pixel coordinates.
     * @param scaledWidth  the scaled width of the image in pixels.
     * @param scaledHeight the scaled height of the image in pixels.
     * @param deltaX      the offset of the graphics X-origin to the image origin.
     * @param deltaY      the offset of the graphics Y-origin to the image origin.
     * @param nColumns     the number of pixels in the full size image.
     * @param nRows        the number of rows in the full size image.
     * @param xPixelSize   the pixel width in mm of the full size image.
     * @param yPixelSize   the pixel height in mm of the full size image.
     * @param draw         if <code>true</code> draw the annotation of the ROI.
     *
     * @return <code>true</code> if something was drawn.
     */
    public boolean draw(Graphics g,
                        Rectangle rect,
                        int scaledWidth,
                        int scaledHeight,
                        int deltaX,
                        int deltaY,
                        int nColumns,
                        int nRows,
                        float xPixelSize,
                        float yPixelSize,
                        boolean draw)

    {
        Rectangle2D roiRect = this.getShape(nColumns, nRows, xPixelSize, yPixelSize).getBounds2D();
        // An ROI that does not meet the visible rectangle clears its displayed area, so later hit
        // tests in selectDeselect miss it.
        if (!rect.intersects(roiRect))
        { // nothing to do
            this.displayedRoiArea = null;
            return false;
        }

        g.setColor(this.getColor());

        // scale the ROI to the displayed image, and account for any panning
        double xScale = (double)scaledWidth/rect.getWidth();
        double yScale = (double)scaledHeight/rect.getHeight();
        // The pan offset is scaled and truncated to whole screen pixels, matching how the image
        // itself is positioned.
        AffineTransform transform = AffineTransform.getTranslateInstance(-(int)((double)rect.getX()*xScale),
                                                                         -(int)((double)rect.getY()*yScale));
        transform.scale(xScale, yScale);
        // cachedShape is set by the getShape call at the top of this method and is in pixel space
        // at the full image resolution.
        this.displayedRoiArea = this.cachedShape.createTransformedArea(transform);

        // ... and also translate by the panning factor
        if (deltaX != 0 || deltaY != 0)
             this.displayedRoiArea = this.displayedRoiArea.createTransformedArea(AffineTransform.getTranslateInstance(deltaX, deltaY));

        // CurvedLineROI does its own outline drawing, so no area outline is drawn here.
        if (!(this instanceof CurvedLineROI)) // draw a simple outline
            ((Graphics2D)g).draw(this.displayedRoiArea);

        if (draw)
        {
            Rectangle2D bounds = this.displayedRoiArea.getBounds2D();
            this.drawAnnotation(g, (int)(bounds.getX() + bounds.getWidth() / 2.0), (int)(bounds.getY() + bounds.getHeight() / 2.0));
        }

        return true;
    }

    /**
     * Provides the colour of the ROI based on its selection status.
     * @return colour for the ROI based on its state.
     */
    public Color getColor()
    {
        return this.state.getDrawColor(this.userColour);
    }

    /**
     * Returns the user colour index for this ROI, based on the list of colours for the
     * ROI colour menu.
     * @return  a user colour index for this ROI.
     */
    public byte getUserColour()
    {
        return this.userColour;
    }

    /**
     * Sets the user colour index for this ROI, based on the list of colours for the
     * ROI colour menu.
     * <p>
     * @param byteColour byte value in range 0 (default colour) to the index of the highest choosable colour.
     * Invalid values are set to the default colour.
     */
    public void setUserColour(byte byteColour)
    {
        // Values outside 1 to getNChoosableColours, including negative bytes, fall back to colour
        // 0, the default.
        if (byteColour > 0 && byteColour <= ROIState.getNChoosableColours())
            this.userColour = byteColour;
        else
            this.userColour = 0;
    }

    /**
     * Updates an Adler32 checksum with a double value formatted with the given DecimalFormat.
     *
     * @param adler the Adler32 object to be updated for the ROI.
     * @param value the value to update with.
     * @param decimalFormat the DecimalFormat to use for formatting.
     */
    void updateChecksum(final Adler32 adler,
                        final double value,
                        final DecimalFormat decimalFormat)
    {
        if (adler != null)
            try
            {
                // The value is formatted and then parsed back so the checksum uses the rounded
                // value written to the file, not the full-precision double. For example,
                // 1.234567891 formatted to five places checksums as "1.23457".
                adler.update(Double.toString(Double.parseDouble(decimalFormat.format(value))).getBytes("UTF-8")); // NB format and parse to get true value written
            }
            catch (UnsupportedEncodingException uee)
            { throw new InternalError(uee.getMessage()); /* should never be thrown */ }
    }

    /**
     * Sets the text colour for Text ROIs.
     *
     * @param colour the text colour to set.
     */
    public static void setTextColor(Color colour)
    {
        ROI.textColor = colour;
    }

    /**
     * Sets the text font size.
     *
     * @param fontSize the text font size to use for ROI Text.
     */
    public static void setTextSize(int fontSize)
    {
        if (fontSize < MIN_FONT_SIZE)
            fontSize = MIN_FONT_SIZE;
        if (fontSize > MAX_FONT_SIZE)
            fontSize = MAX_FONT_SIZE;
        ROI.textFontSize = fontSize;
    }

    /**
     * Saves the ROI preferences in the user node.
     */
    static void savePreferences()
    {
        Preferences preferences = Preferences.userRoot().node(PREFERENCES_NODE_NAME);
        preferences.putInt(TEXT_COLOUR_KEY, ROI.textColor.getRGB());
        preferences.putInt(TEXT_FONT_SIZE_KEY, ROI.textFontSize);

    }




    /**
     * Class NullROIException - thrown if an ROI is found to be empty.
     */
    private static class NullROIException extends Exception
    {
            /**
             * Constructor.
             *
             * @param message the exception message.
             */
            NullROIException(String message)
            {
                super(message);
            }
    }



////////////////////////////////////////////////////////////////
// Unit testing
////////////////////////////////////////////////////////////////

    /**
     * ROI regression testing.
     *
     * @param args command line args (not used).
     */
    public static void main(String[] args)
    {

        // force Java to be non-GCP at the outset
        System.setProperty("Platform.GCP", "false");

        // set up a few ROIs
        float xPixelSize = (float)0.993,
              yPixelSize = (float)1.059;
        int nColumns = 100, nRows = 100;
        double[] xMm = { 0.12, 0.34, 0.56, 0.78 };
        double[] yMm = { -0.12, -0.34, -0.56, -0.88 };
        List origRoiList = new LinkedList();
        try
        {
            origRoiList.add(new Marker(10.0D, -12.45F));
            origRoiList.add(new LineROI(10.0D, -12.45F, -10.0D, 12.45F, ROIState.NORMAL));
            origRoiList.add(new RectangularROI(10.0D, -12.45F, 20.0D, 12.45F, ROIState.NORMAL));
            origRoiList.add(new EllipticalROI(10.0D, -12.45F, 20.0D, 12.45F, 0.45357125370D, ROIState.NORMAL));
            origRoiList.add(new CurvedLineROI(xMm, yMm, xMm.length, ROIState.NORMAL));
            origRoiList.add(new IrregularROI(xMm, yMm, xMm.length, ROIState.NORMAL));
        }
        catch (ROIException e) // should never happen
        {
            System.err.println("ROI: ERROR: " + e.getMessage());
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        System.out.print("ROI: writing ROIs without checksum and reading in non-GCP mode: ");

        // write the ROIs out
        Writer writer = new StringWriter();
        try
        {
            ROI.write(origRoiList, writer, "C:\\home\\user\\test1", nColumns, nRows, xPixelSize, yPixelSize, PixelDataType.DOUBLE, null);
            writer.close();
        }
        catch (IOException ioe)
        {
            System.err.println("ERROR writing ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        // read them back in, checking their integrity
        ByteArrayInputStream baos = new ByteArrayInputStream(writer.toString().getBytes());
        try
        {
                // This pass only checks that the file reads back without an IOException. The ROIs
                // read are not compared with the originals.
                ROI.getROIs(baos, xPixelSize, yPixelSize, nColumns, nRows);
        }
        catch (IOException ioe)
        {
            System.err.println("ERROR reading ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }
        System.out.println("PASSED");

        System.out.print("ROI: writing ROIs with checksum and reading in non-GCP mode: ");

        // force Java to GCP mode
        System.setProperty("Platform.GCP", "true");

        // write the ROIs out
        writer = new StringWriter();
        try
        {
            ROI.write(origRoiList, writer, "/home/user/test1", nColumns, nRows, xPixelSize, yPixelSize, PixelDataType.DOUBLE, null);
        }
        catch (IOException ioe) // should not happen
        {
            System.err.println("ERROR writing ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        // switch off GCP mode
        System.setProperty("Platform.GCP", "false");

        // read them back in
        baos = new ByteArrayInputStream(writer.toString().getBytes());
        try
        {
                ROI.getROIs(baos, xPixelSize, yPixelSize, nColumns, nRows);
        }
        catch (IOException ioe) // should not happen
        {
            System.err.println("ERROR reading ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }
        System.out.println("PASSED");

        System.out.print("ROI: writing ROIs without checksum and reading in GCP mode: ");

        // switch off GCP mode
        System.setProperty("Platform.GCP", "false");

        // write the ROIs out
        writer = new StringWriter();
        try
        {
            ROI.write(origRoiList, writer, "/home/user/test1", nColumns, nRows, xPixelSize, yPixelSize, PixelDataType.DOUBLE, null);
        }
        catch (IOException ioe) // should not happen
        {
            System.err.println("ERROR writing ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        // switch on GCP mode
        System.setProperty("Platform.GCP", "true");

        // read them back in, checking the integrity
        baos = new ByteArrayInputStream(writer.toString().getBytes());
        try
        {
                // With GCP mode on, reading input that has no checksum must throw. Reaching the
                // next line fails the test.
                ROI.getROIs(baos, xPixelSize, yPixelSize, nColumns, nRows);
                System.out.println("ERROR: should not be able to read the ROIs without a valid checksum.");
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }
        catch (IOException ioe) // needs to happen
        {
            System.out.print("(IOException thrown): ");
        }
        // pass
        System.out.println("PASSED");

        System.out.print("ROI: writing ROIs with checksum and reading in GCP mode: ");

        // force Java to GCP mode
        System.setProperty("Platform.GCP", "true");

        // write the ROIs out
        writer = new StringWriter();
        try
        {
            ROI.write(origRoiList, writer, "/home/user/test1", nColumns, nRows, xPixelSize, yPixelSize, PixelDataType.DOUBLE, null);
        }
        catch (IOException ioe) // should not happen
        {
            System.err.println("ERROR writing ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        // read them back in, checking the integrity
        baos = new ByteArrayInputStream(writer.toString().getBytes());
        try
        {
                ROI.getROIs(baos, xPixelSize, yPixelSize, nColumns, nRows);
        }
        catch (IOException ioe) // should not happen
        {
            System.err.println("ERROR reading ROIs: " + ioe.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        // pass
        System.out.println("PASSED");

        System.out.print("ROI: stress testing writing/reading in GCP mode: ");

        // write the ROIs out
        for (int i = 0; i < 100; i++)
        {
            if (i % 10 == 0)
                System.out.print(".");
            writer = new StringWriter();
            short[] pixels = new short[nColumns*nRows];
            for (int k = 0; k < pixels.length; k++) // fill the array with random data
               pixels[k] = (short)(((Math.random() - 0.5D)) * 65535.0D);
            for (int j = 0; j < origRoiList.size(); j++)
            {
                try
                {
                    ((ROI)origRoiList.get(j)).getStats(pixels, PixelDataType.SHORT, nColumns, nRows, 0, (float)(xPixelSize*Math.random()), (float)(yPixelSize*Math.random()), null);
                }
                catch (ROIException e)
                {
                    System.err.println("ERROR getting ROI statistics: " + e.getMessage());
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }

            }
            try
            {
                ROI.write(origRoiList, writer, "/home/user/test1", nColumns, nRows, xPixelSize, yPixelSize, PixelDataType.DOUBLE, null);
            }
            catch (IOException ioe) // should not happen
            {
                System.err.println("ERROR writing ROIs: " + ioe.getMessage());
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
            }

            // read them back in, checking the integrity
            baos = new ByteArrayInputStream(writer.toString().getBytes());
            try
            {
                    // The ROIs that were read back replace the originals, so each later round also
                    // exercises the round-trip of already reloaded ROIs.
                    origRoiList = ROI.getROIs(baos, xPixelSize, yPixelSize, nColumns, nRows);
            }
            catch (IOException ioe) // should not happen
            {
                System.err.println("ERROR reading ROIs: " + ioe.getMessage());
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
            }
        }
        // pass
        System.out.println("PASSED");

        System.out.println("ROI: testing ROI statistics calculation.");
        System.out.println("ROI: tolerance on area is better than 1 part in " + 1.0D / ROI.SMALL_TOLERANCE);
        int theOffset = 0;
        float pixelWidth = 1.0F,
              pixelHeight = 1.0F;

        // create a test image which is a plane in x,y
        double[] theData = new double[nColumns*nRows];
        for (int y = 0; y < nRows; y++)
            for (int x = 0; x < nColumns; x++)
            {
                // find the coordinates relative to the centre at (0,0)
                double xdash = x - ((double)nColumns - 1.0D)/2.0D;
                double ydash = y - ((double)nRows - 1.0D)/2.0D;
                // The values are antisymmetric about the image centre, so any ROI centred on the
                // origin has a true mean of 0.
                theData[y*nColumns + x] = xdash + ydash;
            }

        final double THRT2 = StrictMath.sqrt(2.0D);

        // test areas and mean values for various ROIs in a very simple image.
        // Test nIts times with random scale
        ROI roi;
        Random random = new Random(1);
        int nIts = N_TEST_ITERATIONS;
        try
        {
            for (int i = 0; i < nIts; i++)
            {
                // get a random width and height for the ROIs, in mm
                double rectWidth = random.nextDouble() * 10.0D;
                double rectHeight = random.nextDouble() * 10.0D;
                // report the dimensions of the rectangle
                System.out.println("Iteration " + i + "; width = " + rectWidth + ", height = " + rectHeight);

                // test the MarkerROI
                System.out.print("Testing MarkerROI: ");
                int x = (int)(10.0D * random.nextDouble() - 5.0D);
                int y = (int)(10.0D * random.nextDouble() - 5.0D);
                double trueArea = 0.0D;
                // The test image holds x + y, centred on the image centre. The marker samples the
                // pixel centre, half a pixel from its corner, so the expected mean is x + 0.5 + y
                // + 0.5.
                double trueMean = (double)x + 0.5D + ((double)y + 0.5D);
                roi = new Marker(x, y, ROIState.SELECTED);
                ROIStats stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if (stats.area != trueArea)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: MarkerROI computed area (" + stats.area
                                        + ") does not equal true area (" + trueArea + ")");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: MarkerROI " + roi.toString() + " computed mean (" + stats.mean
                                        + ") and true mean (" + trueMean + ") exceeds tolerance.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (roi.getPerimeter() != 0.0D)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: " + roi.toString() + " computed perimeter (" + roi.getPerimeter() + ") is non-zero.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else
                {
                    Feret feret = roi.getFeret();
                    if (feret.getMin() != 0.0D || feret.getMax() != 0.0D)
                    {
                        System.err.println("ROI: ERROR: " + roi.toString() + " computed feret (" + feret.toString() + ") is non-zero.");
                        System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                    }
                }
                System.out.println("PASSED");

                // test the LineROI at random scales, true area is 0
                // and true mean is 0
                System.out.print("Testing LineROI: ");
                double lineLength = StrictMath.sqrt(rectWidth*rectWidth + rectHeight*rectHeight);
                trueArea = 0;
                trueMean = 0;
                roi = new LineROI(-rectWidth/2.0D, -rectHeight/2.0D,
                                    rectWidth/2.0D, rectHeight/2.0D, ROIState.SELECTED);
                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if (((LineROI)roi).getLength() != lineLength)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: LineROI computed length (" + ((LineROI)roi).getLength()
                                        + ") does not equal true length (" + lineLength + ")");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: LineROI computed mean (" + stats.mean
                                        + ") and true mean (" + trueMean + ") exceeds tolerance.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (roi.getPerimeter() != lineLength * 2.0D)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: " + roi.toString() + " computed perimeter (" + roi.getPerimeter()
                            + ") is not equal to the true perimeter (" + lineLength * 2.0D + ").");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else
                {
                    Feret feret = roi.getFeret();
                    if (feret.getMin() != 0.0D || feret.getMax() != lineLength)
                    {
                        System.err.println("ROI: ERROR: " + roi.toString() + " computed feret (" + feret.toString() + ") is incorrect.");
                        System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                    }
                }
                System.out.println("PASSED");

                // test the CurvedLineROI at random scales
                // true area is 0,
                // true mean is 0
                System.out.print("Testing CurvedLineROI: ");
                double[] xPoints = { 0.0D, 1.0D, 0, -1.0D, 0.0D, 1.0D, 0.0D, -1.0D, 0.0D };
                double[] yPoints = { 0.0D, 1.0D, 2.0D, 1.0D, 0.0D, -1.0D, -2.0D, -1.0D, 0.0D };
                // scale to the randomly chosen size
                for (int j = 0; j < xPoints.length; j++)
                {
                    xPoints[j] = xPoints[j] * rectWidth;
                    yPoints[j] = yPoints[j] * rectHeight;
                }
                double trueLength = StrictMath.sqrt(rectWidth*rectWidth + rectHeight*rectHeight) * 8.0D;
                trueArea = 0;
                trueMean = 0;
                roi = new CurvedLineROI(xPoints, yPoints, xPoints.length, ROIState.SELECTED);
                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if ((((CurvedLineROI)roi).getLength() - trueLength)/trueLength > ROI.TINY_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: CurvedLineROI computed length (" + ((CurvedLineROI)roi).getLength()
                                        + ") does not equal true length (" + trueLength + ")");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: CurvedLineROI computed mean (" + stats.mean
                                        + ") and true mean (" + trueMean + ") exceeds tolerance.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if ((roi.getPerimeter() - trueLength*2.0D)/(trueLength*2.0D) > ROI.TINY_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: " + roi.toString() + " computed perimeter (" + roi.getPerimeter()
                            + ") is not equal to the true perimeter (" + trueLength * 2.0D + ").");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED");

                // test the RectangularROI at random scales, centred on zero
                System.out.print("Testing RectangularROI: ");
                trueArea = rectWidth*rectHeight;
                trueMean = 0;
                roi = new RectangularROI(new Rectangle2D.Double(-rectWidth/2.0D, -rectHeight/2.0D,
                            rectWidth, rectHeight), ROIState.SELECTED);
                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if (stats.area != trueArea)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: RectangularROI computed area (" + stats.area
                                        + ") does not equal true area (" + trueArea + ")");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: RectangularROI computed mean (" + stats.mean
                                        + ") and true mean (" + trueMean + ") exceeds tolerance.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (roi.getPerimeter() != 2.0D*(rectWidth + rectHeight))
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: " + roi.toString() + " computed perimeter (" + roi.getPerimeter()
                            + ") is not equal to the true perimeter (" + trueLength * 2.0D + ").");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                Feret feret = roi.getFeret();
                double trueMaxFeret = Math.sqrt(rectWidth*rectWidth+rectHeight*rectHeight);
                if (feret.getMax() != trueMaxFeret)
                {
                    System.err.println("ROI: ERROR: " + roi.toString() + " computed max feret (" + feret.getMax()
                                        + ") is not equal to the true max Feret (" + trueMaxFeret + ").");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED");

                    // test the EllipticalROI at random scales, true area is pi*a*b
                    // and true mean is 0
                    System.out.print("Testing EllipticalROI: ");
                    double angle;
                    x = 0;
                    y = 0;
                    double a;
                    double b;
                    a = random.nextDouble() * 10;
                    b = random.nextDouble() * 10;
                    angle = random.nextDouble() * 2.0D * Math.PI;
                    trueArea = StrictMath.PI*a*b;
                    trueMean = x + y;
                    roi = new EllipticalROI(x, y, a, b, angle, ROIState.SELECTED);

                    stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                                  pixelWidth, pixelHeight, null);
                    if (stats.area != trueArea)
                    {
                        System.out.println();
                        System.err.println("ROI: ERROR: EllipticalROI computed area (" + stats.area
                                            + ") does not equal true area (" + trueArea + ")");
                        System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                    }
                    else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                    {
                        System.out.println();
                        System.err.println("ROI: ERROR: EllipticalROI computed mean (" + stats.mean
                                            + ") and true mean (" + trueMean + ") exceeds tolerance.");
                        System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                    }
                    double trueMinFeret = 2.0D*(a>b?b:a);
                    trueMaxFeret = 2.0D*(a>b?a:b);
                    feret = roi.getFeret();
                    if (feret.getMin() != trueMinFeret)
                    {
                        System.err.println("ROI: ERROR: " + roi.toString() + " computed min feret (" + feret.getMin()
                                            + ") is not equal to the true min Feret (" + trueMinFeret + ").");
                        System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                    }
                    if (feret.getMax() != trueMaxFeret)
                    {
                        System.err.println("ROI: ERROR: " + roi.toString() + " computed max feret (" + feret.getMax()
                                            + ") is not equal to the true max Feret (" + trueMaxFeret + ").");
                        System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                    }
                    System.out.println("PASSED");

                // test IrregularROIs at random scales against their known areas

                // a rhombus with the given width and height, centred on zero
                System.out.print("Testing IrregularROI (diamond): ");
                // A rhombus with these vertices has diagonals √2·w and √2·h, so its area is (√2w ·
                // √2h)/2 = w·h.
                double[] xPoints2 = { -rectWidth/2.0D * THRT2, 0, rectWidth/2.0D * THRT2, 0 };
                double[] yPoints2 = { 0, -rectHeight/2.0D * THRT2, 0, rectHeight/2.0D * THRT2 };
                trueArea = rectWidth*rectHeight;
                trueMean = 0;

                roi = new IrregularROI(xPoints2, yPoints2, 4, ROIState.SELECTED);

                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);

                if (StrictMath.abs(stats.area - trueArea)/trueArea > ROI.SMALL_TOLERANCE)
                {
                    System.err.println("ROI: ERROR: IrregularROI diffference between computed area (" + stats.area
                                    + ") and true area (" + trueArea + ")" + " exceeds tolerance for ROI "
                                    + roi.toString() + " (error = " + StrictMath.abs(stats.area-trueArea)/trueArea*100.0D + "%)");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: IrregularROI computed mean (" + stats.mean
                                            + ") and true mean (" + trueMean + ") exceeds tolerance.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED (error = " + StrictMath.abs(stats.area-trueArea)/trueArea*100.0D + "%)");

                // an "hour glass" figure ( |><| ), centred on zero with the given height and width
                System.out.print("Testing IrregularROI (hour-glass): ");
                double[] xPoints3 = { -1.0D, 1.0D, -1.0D, 1.0D  };
                double[] yPoints3 = { -1.0D, -1.0D, 1.0D, 1.0D  };
                for (int j = 0; j < xPoints3.length; j++) // scale it
                {
                    xPoints3[j] = xPoints3[j] * rectWidth;
                    yPoints3[j] = yPoints3[j] * rectHeight;
                }
                roi = new IrregularROI(xPoints3, yPoints3, xPoints3.length, ROIState.SELECTED);

                // Each of the two triangles of the hour-glass covers half of the 2w × 2h box.
                trueArea = 2.0D * rectWidth*rectHeight;
                trueMean = 0;

                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);

                if (StrictMath.abs(stats.area - trueArea)/trueArea > ROI.SMALL_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: IrregularROI diffference between computed area (" + stats.area
                                    + ") and true area (" + trueArea + ")"
                                    + " exceeds tolerance for ROI " + roi.toString());
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                else if (StrictMath.abs(stats.mean - trueMean) > ROI.ABS_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: IrregularROI computed mean (" + stats.mean
                                            + ") and true mean (" + trueMean + ") exceeds tolerance.");
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED (error = " + StrictMath.abs(stats.area-trueArea)/trueArea*100.0D + "%)");

                // a "crook"-shaped figure with bottom left hand corner at (0,0)
                System.out.print("Testing IrregularROI (crook): ");
                double[] xPoints4 = { 0.0D, 4.0D, 4.0D, 2.0D, 3.0D, 3.0D, 1.0D, 1.0D, 0.0D };
                double[] yPoints4 = { 0.0D, 0.0D, 3.0D, 3.0D, 2.0D, 1.0D, 1.0D, 3.0D, 3.0D };
                for (int j = 0; j < xPoints4.length; j++)
                {
                    xPoints4[j] = xPoints4[j] * rectWidth;
                    yPoints4[j] = yPoints4[j] * rectHeight;
                }
                roi = new IrregularROI(xPoints4, yPoints4, xPoints4.length, ROIState.SELECTED);

                // The 4 × 3 box minus the notch of area 2 and the cut triangle of area 0.5 leaves
                // 12 - 3.5 = 8.5. This matches 10 - 1.5.
                trueArea = (10.0D-1.5D)*rectWidth*rectHeight;
                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if (StrictMath.abs(stats.area - trueArea)/trueArea > ROI.SMALL_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: IrregularROI diffference between computed area (" + stats.area
                                    + ") and true area (" + trueArea + ")"
                                    + " exceeds tolerance for ROI " + roi.toString());
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED (error = " + StrictMath.abs(stats.area-trueArea)/trueArea*100.0D + "%)");

                // an L-shaped figure with bottom left hand corner at (0,0)
                System.out.print("Testing IrregularROI (L-shape): ");
                double[] xPoints5 = { 0.0D, 1.0D, 1.0D, 3.0D, 3.0D, 0.0D };
                double[] yPoints5 = { 0.0D, 0.0D, 2.0D/3.0D, 2.0D/3.0D, 1.0D, 1.0D };
                for (int j = 0; j < xPoints5.length; j++)
                {
                    xPoints5[j] = xPoints5[j] * rectWidth;
                    yPoints5[j] = yPoints5[j] * rectHeight;
                }
                roi = new IrregularROI(xPoints5, yPoints5, xPoints5.length, ROIState.SELECTED);

                trueArea = 1.6666666666666665D*rectWidth*rectHeight; // area of the L-shape: 1 + 2/3
                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if (StrictMath.abs(stats.area - trueArea)/trueArea > ROI.SMALL_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: IrregularROI diffference between computed area (" + stats.area
                                    + ") and true area (" + trueArea + ")"
                                    + " exceeds tolerance for ROI " + roi.toString());
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED (error = " + StrictMath.abs(stats.area-trueArea)/trueArea*100.0D + "%)");

                // a self-intersecting figure
                System.out.print("Testing IrregularROI (self-intersecting figure): ");
                // the figure
                double[] xPoints6 = { 0.0D, 1.0D, 1.0D, 2.0D, 2.0D, 1.0D, -1.0D, 1.0D, 3.0D, 3.0D, 0.0D };
                double[] yPoints6 = { 0.0D, 0.0D, 3.0D, 3.0D, 2.0D, 2.0D, 1.5D, 1.0D, 1.0D, 4.0D, 4.0D };
                for (int j = 0; j < xPoints6.length; j++)
                {
                    xPoints6[j] = xPoints6[j] * rectWidth;
                    yPoints6[j] = yPoints6[j] * rectHeight;
                }
                roi = new IrregularROI(xPoints6, yPoints6, xPoints6.length, ROIState.SELECTED);

                trueArea = 8.5D*rectWidth*rectHeight;
                stats = roi.getStats(theData, PixelDataType.DOUBLE, nColumns, nRows, theOffset,
                                              pixelWidth, pixelHeight, null);
                if (StrictMath.abs(stats.area - trueArea)/trueArea > ROI.SMALL_TOLERANCE)
                {
                    System.out.println();
                    System.err.println("ROI: ERROR: IrregularROI diffference between computed area (" + stats.area
                                    + ") and true area (" + trueArea + ")"
                                    + " exceeds tolerance for ROI " + roi.toString());
                    System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
                }
                System.out.println("PASSED (error = " + StrictMath.abs(stats.area-trueArea)/trueArea*100.0D + "%)");

            }
        }
        catch (ROIException e)
        {
            System.err.println("ROI: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }

        try
        {
            // test intersection with lists of ROIs that result in null ROIs
            float[] data = new float[100];
            for (int j = 0; j < data.length; j++)
                data[j] = (float)j * 1.0E-12F; // set the images to very small numbers
            System.out.print("Testing intersection of irregular ROIs: ");
            double[] xPoints8 = { 0.0D, 1.0D, 1.0D, 0.0D };
            double[] yPoints8 = { 0.0D, 0.0D, 1.0D, 1.0D };
            IrregularROI roi1 = new IrregularROI(xPoints8, yPoints8, 4, ROIState.NORMAL);
            double[] xPoints9 = { 3.0D, 4.0D, 4.0D, 3.0D };
            double[] yPoints9 = { 0.0D, 0.0D, 1.0D, 1.0D };
            IrregularROI roi2 = new IrregularROI(xPoints9, yPoints9, 4, ROIState.NORMAL);
            List roiList = new LinkedList();
            roiList.add(roi1);
            roiList.add(roi2);
            // the intersection is empty, so the statistics should be null
            ROIStats stats = ROI.getStats(roiList, data, PixelDataType.FLOAT, 10, 10, 0, 0.99F, 0.99F,
                                          CombineMode.INTERSECTION, MaskAction.MASK_INSIDE, 0.0D, ComplexMode.MAGNITUDE);
            if (stats != null)
            {
                System.err.println("ROI: ERROR: non-null stats found after null intersection: " + stats);
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
            }
            System.out.println("PASSED");

            // test intersection of ellipses that result in null ROI
            System.out.print("Testing intersection of elliptical ROIs: ");
            EllipticalROI ellipse1 = new EllipticalROI(4.0D, 4.0D, 1.5D, 0.8D, 0.0D, ROIState.NORMAL);
            EllipticalROI ellipse2 = new EllipticalROI(2.0D, 2.0D, 0.6D, 1.2D, 0.0D, ROIState.NORMAL);
            List areaList = new LinkedList();
            areaList.add(ellipse1);
            areaList.add(ellipse2);
            stats = ROI.getStats(areaList, data, PixelDataType.FLOAT, 10, 10, 0, 0.99F, 0.99F,
                                          CombineMode.INTERSECTION, MaskAction.NONE, 0.0D, ComplexMode.MAGNITUDE);
            if (stats != null)
            {
                System.err.println("ROI: ERROR: non-null stats found after null intersection: " + stats);
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
            }
            System.out.println("PASSED");

            // test contains for some Irregular ROIs
            System.out.print("Testing contains() for IrregularROIs: ");
            double xScale = random.nextDouble();
            double yScale = random.nextDouble();
            double[] xPoints4 = { 0.0D, 1.0D, 1.0D, 3.0D, 3.0D, 0.0D };
            double[] yPoints4 = { 0.0D, 0.0D, 2.0D/3.0D, 2.0D/3.0D, 1.0D, 1.0D };
            for (int j = 0; j < xPoints4.length; j++)
            {
                xPoints4[j] = xPoints4[j] * xScale;
                yPoints4[j] = yPoints4[j] * yScale;
            }
            roi = new IrregularROI(xPoints4, yPoints4, xPoints4.length, ROIState.SELECTED);
            Marker inside = new Marker(0.5D*xScale, 0.5D*yScale, ROIState.SELECTED);
            if (!roi.contains(inside))
            {
                System.err.println("ROI: ERROR: " + roi + " does not contain " + inside);
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
            }
            Marker outside = new Marker(-0.5D*xScale, 0.5D*yScale, ROIState.SELECTED);
            if (roi.contains(outside))
            {
                System.err.println("ROI: ERROR: " + roi + " does contains " + outside);
                System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
            }
            System.out.println("PASSED");
        }
        catch (ROIException e)
        {
            System.err.println("ROI: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getStatus());
        }
        // pass
        System.out.println("ROI: PASSED");
    }
}
