package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Draws a Contour ROI round the region of an image where the user clicked, in the background.
 * The region is the pixels connected to the clicked pixel (sharing edges) that lie on the
 * same side of an intensity level: the clicked pixel's value, or, with edge detection, the
 * value half-way across the strongest edge near the click. With 3-D propagation the contour
 * is carried on to the neighbouring slices, from the centre of the region found on the last.
 * The ROIs are added to the frame, or only shown there for a preview.
 */
public class ContourWorker extends SwingWorker<List, Void>
{
    /** How far, in pixels, edge detection looks for an edge. */
    static final int EDGE_SEARCH_DISTANCE = 20;

    /** The clicked point, in image pixel coordinates. */
    private final Point2D startPoint;
    /** Whether to contour at the nearest strong edge. */
    private final boolean edgeDetection;
    /** Whether to carry the contour on to the neighbouring slices. */
    private final boolean propagate3D;
    /** The image data: one slice, or all the slices one after another. */
    private final Object pix;
    /** The pixel data type. */
    private final PixelDataType type;
    /** The complex mode; may be null. */
    private final ComplexMode mode;
    /** The number of columns. */
    private final int nColumns;
    /** The number of rows. */
    private final int nRows;
    /** The clicked slice, 0-relative. */
    private final int slice;
    /** The pixel width in mm. */
    private final float pixelWidth;
    /** The pixel height in mm. */
    private final float pixelHeight;
    /** The user colour of the new ROIs. */
    private final byte colour;
    /** The frame that receives the ROIs. */
    private final CanAddROIToFrame frame;
    /** True to preview the ROIs rather than add them. */
    private final boolean preview;
    /** Set when the work is to stop. */
    private volatile boolean cancelled = false;
    /** The level of the last contour, for tests and messages. */
    private volatile double level = Double.NaN;

    /**
     * Constructor.
     *
     * @param startPoint    the clicked point, in image pixel coordinates.
     * @param edgeDetection whether to contour at the nearest strong edge.
     * @param propagate3D   whether to carry the contour on to the neighbouring slices.
     * @param pix           the image data: one slice, or all the slices one after another.
     * @param type          the pixel data type.
     * @param mode          the complex mode; may be {@code null}.
     * @param nColumns      the number of columns.
     * @param nRows         the number of rows.
     * @param slice         the clicked slice, 0-relative.
     * @param pixelWidth    the pixel width in mm.
     * @param pixelHeight   the pixel height in mm.
     * @param colour        the user colour of the new ROIs.
     * @param frame         the frame that receives the ROIs.
     * @param preview       true to preview the ROIs rather than add them.
     */
    public ContourWorker(Point2D startPoint,
                         boolean edgeDetection,
                         boolean propagate3D,
                         Object pix,
                         PixelDataType type,
                         ComplexMode mode,
                         int nColumns,
                         int nRows,
                         int slice,
                         float pixelWidth,
                         float pixelHeight,
                         byte colour,
                         CanAddROIToFrame frame,
                         boolean preview)
    {
        this.startPoint = startPoint;
        this.edgeDetection = edgeDetection;
        this.propagate3D = propagate3D;
        this.pix = pix;
        this.type = type;
        this.mode = mode;
        this.nColumns = nColumns;
        this.nRows = nRows;
        this.slice = slice;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.colour = colour;
        this.frame = frame;
        this.preview = preview;
    }

    /**
     * Stops the work as soon as possible.
     */
    public void doCancel()
    {
        // The worker polls this flag rather than the thread's interrupt state. The cancel(false)
        // call leaves the worker thread uninterrupted and stops done from handing anything over.
        this.cancelled = true;
        this.cancel(false);
    }

    /**
     * Gets the level at which the last contour was drawn.
     *
     * @return the level, or NaN if no contour has been drawn.
     */
    public double getLevel()
    {
        return this.level;
    }

    /**
     * Finds the contour ROIs.
     *
     * @return the ROIs; empty if the click was outside the image or the work was cancelled.
     * @throws ROIException if an ROI cannot be made.
     */
    @Override
    public List doInBackground()
        throws ROIException
    {
        List rois = new LinkedList();
        // Floor rather than a cast: a cast would turn -0.5 into 0 and let a click just left of or
        // above the image pass the bounds check.
        int column = (int)StrictMath.floor(this.startPoint.getX());
        int row = (int)StrictMath.floor(this.startPoint.getY());
        // An empty list, not null, so done can still handle it.
        if (column < 0 || column >= this.nColumns || row < 0 || row >= this.nRows)
            return rois;

        // Throws if the clicked slice is not in the data.
        int offset = ContourROI.getSliceOffset(this.pix, this.type, this.slice, this.nColumns, this.nRows);
        double seedValue = this.value(column, row, offset);
        double contourLevel = this.edgeDetection ? this.findEdgeLevel(column, row, offset) : seedValue;
        this.level = contourLevel;
        // With no edge detection the level is the seed value, so the seed is always at or above
        // it. With edge detection the seed may lie below the edge level, and the region then grows
        // below it.
        boolean above = seedValue >= contourLevel;

        // The seed passes its own test here, so null means the work was cancelled.
        List first = this.contour(column, row, this.slice, offset, contourLevel, above);
        if (first == null)
            return rois;
        rois.addAll(first);

        // Single-slice data gives 1 here, which skips propagation.
        int nSlices = this.type.getNPixels(this.pix) / (this.nColumns*this.nRows);
        if (this.propagate3D && nSlices > 1)
            for (int direction = -1; direction <= 1; direction += 2)
            {
                // Each direction restarts from the clicked slice's region, not from where the
                // other direction ended.
                int[] seed = this.centreOf(first);
                // The level and side from the clicked slice are kept for every slice. A direction
                // stops at the image's end, when the centre falls off the image, or on cancel.
                for (int z = this.slice + direction; z >= 0 && z < nSlices && seed != null && !this.cancelled; z += direction)
                {
                    // z is within 0..nSlices-1 with at least two slices, so its offset is computed
                    // directly.
                    List found = this.contour(seed[0], seed[1], z, z*this.nColumns*this.nRows, contourLevel, above);
                    // The centre of the last region may fall outside the region, as with a ring.
                    // The seed then fails the side test and propagation stops in this direction.
                    if (found == null)
                        break;
                    rois.addAll(found);
                    seed = this.centreOf(found);
                }
            }
        // Partial results are dropped, so a cancelled run never yields half a stack.
        if (this.cancelled)
            rois.clear();
        return rois;
    }

    /**
     * Gets a pixel value.
     */
    private double value(int column, int row, int offset)
    {
        return ROI.getPixelValue(this.pix, this.type, this.mode, column, row, this.nColumns, this.nRows, offset);
    }

    /**
     * Finds the level half-way across the strongest edge within reach of the seed, looking
     * along the row and the column through it.
     *
     * @return the level; the seed value if the image is flat there.
     */
    private double findEdgeLevel(int column, int row, int offset)
    {
        // Starting at 0 means a flat neighbourhood keeps the seed value as the level.
        double best = 0.0D;
        double bestLevel = this.value(column, row, offset);
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        for (int[] step : steps)
        {
            int c = column, r = row;
            // Up to 20 adjacent pairs in each of the four directions, stopping at the image
            // border.
            for (int i = 0; i < EDGE_SEARCH_DISTANCE; i++)
            {
                int c2 = c + step[0], r2 = r + step[1];
                if (c2 < 0 || c2 >= this.nColumns || r2 < 0 || r2 >= this.nRows)
                    break;
                double v1 = this.value(c, r, offset), v2 = this.value(c2, r2, offset);
                // The comparison is strict, so on a tie the first edge found wins. Neighbours of
                // 100 and 300 give a level of 200.
                if (StrictMath.abs(v2 - v1) > best)
                {
                    best = StrictMath.abs(v2 - v1);
                    bestLevel = 0.5D*(v1 + v2);
                }
                c = c2;
                r = r2;
            }
        }
        return bestLevel;
    }

    /**
     * Contours the region connected to a seed pixel.
     *
     * @param column the seed column.
     * @param row    the seed row.
     * @param z      the slice.
     * @param offset the offset of the slice in the data.
     * @param level  the level.
     * @param above  true for the region at or above the level, false for below.
     * @return the ROIs, or {@code null} if the seed is not in such a region.
     * @throws ROIException if an ROI cannot be made.
     */
    private List contour(int column, int row, int z, int offset, double level, boolean above)
        throws ROIException
    {
        // A seed on the wrong side of the level yields null, which ends 3-D propagation.
        if ((this.value(column, row, offset) >= level) != above)
            return null;
        boolean[] inside = new boolean[this.nColumns*this.nRows];
        // An explicit stack rather than recursion, so a large region cannot overflow the call
        // stack.
        Deque<Integer> stack = new ArrayDeque<Integer>();
        stack.push(row*this.nColumns + column);
        // Pixels are marked when pushed, so each is pushed at most once and the stack never holds
        // more than nColumns*nRows entries.
        inside[row*this.nColumns + column] = true;
        while (!stack.isEmpty() && !this.cancelled)
        {
            int index = stack.pop();
            int c = index % this.nColumns, r = index / this.nColumns;
            // Only edge neighbours count: regions that touch only at corners are not joined.
            int[][] neighbours = { { c - 1, r }, { c + 1, r }, { c, r - 1 }, { c, r + 1 } };
            for (int[] n : neighbours)
            {
                if (n[0] < 0 || n[0] >= this.nColumns || n[1] < 0 || n[1] >= this.nRows)
                    continue;
                int k = n[1]*this.nColumns + n[0];
                if (!inside[k] && (this.value(n[0], n[1], offset) >= level) == above)
                {
                    inside[k] = true;
                    stack.push(k);
                }
            }
        }
        if (this.cancelled)
            return null;
        return ContourROI.getInstances(inside, z, this.nColumns, this.nRows, this.pixelWidth, this.pixelHeight, this.colour);
    }

    /**
     * Gets the pixel at the centre of the bounds of ROIs, to seed the next slice.
     *
     * @param rois the ROIs.
     * @return the column and row, or {@code null} if there are no ROIs.
     */
    private int[] centreOf(List rois)
    {
        if (rois == null || rois.isEmpty())
            return null;
        java.awt.geom.Rectangle2D bounds = ROI.getBoundingRectangle(rois, this.nColumns, this.nRows,
                                                                    this.pixelWidth, this.pixelHeight);
        int column = (int)StrictMath.floor(bounds.getCenterX());
        int row = (int)StrictMath.floor(bounds.getCenterY());
        if (column < 0 || column >= this.nColumns || row < 0 || row >= this.nRows)
            return null;
        return new int[] { column, row };
    }

    /**
     * Hands the ROIs to the frame, to add or to preview.
     */
    @Override
    protected void done()
    {
        // Runs on the event thread, after doInBackground.
        if (this.isCancelled() || this.cancelled || this.frame == null)
            return;
        try
        {
            List rois = this.get();
            // A preview is shown even when empty; adding is skipped when there is nothing to add.
            if (this.preview)
                this.frame.previewROIs(rois);
            else if (!rois.isEmpty())
                this.frame.addROIs(rois);
        }
        catch (InterruptedException e)
        { /* nothing to hand over */ }
        catch (ExecutionException | ROIException e)
        {
            // An exception thrown in doInBackground arrives wrapped in ExecutionException. Its
            // cause carries the message, while an ROIException from addROIs arrives as it is.
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            JOptionPane.showMessageDialog(this.frame.getFrame(), "couldn't make contour: " + cause.getMessage(),
                                          "Contour ROI", JOptionPane.ERROR_MESSAGE);
        }
    }
}
