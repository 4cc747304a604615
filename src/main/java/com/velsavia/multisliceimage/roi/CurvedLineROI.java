package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.Anchor;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.Incrementer;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A line ROI through several vertices: an outline like an Irregular ROI's, but open, enclosing
 * no area. In an ROI file its shape is <code>Points=n</code> followed by n lines
 * <code>X=x; Y=y</code>, in mm.
 */
public class CurvedLineROI extends IrregularROI implements LinearROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "CurvedLine";

    /**
     * Gets how this kind of ROI is drawn with the mouse from the ROI Toolkit's Create buttons:
     * the user clicks or traces the line.
     *
     * @return {@link InteractionType#CLICK_OUTLINE}.
     */
    public static InteractionType getCreateInteractionType()
    {
        return InteractionType.CLICK_OUTLINE;
    }

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public CurvedLineROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinates of the vertices, in mm.
     * @param y     the Y coordinates of the vertices, in mm.
     * @param n     the number of vertices.
     * @param state the state of the ROI.
     * @throws ROIException if there are fewer than two vertices.
     */
    public CurvedLineROI(double[] x, double[] y, int n, ROIState state)
        throws ROIException
    {
        super(x, y, n, state);
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * Gets the fewest vertices a line may have.
     *
     * @return 2.
     */
    @Override
    int getMinimumVertices()
    {
        // A line needs only two vertices, so a single segment is accepted.
        return 2;
    }

    /**
     * Tells whether the outline is closed.
     *
     * @return false: a line does not return to its start.
     */
    @Override
    boolean isClosed()
    {
        // Open: the last vertex is not joined back to the first, so the outline encloses no area.
        return false;
    }

    @Override
    void checkIntegrity()
        throws ROIException
    {
        super.checkIntegrity();
        // The file shape holds a single Points list, so a line made of several polygons is refused
        // after the inherited checks pass.
        if (this.getPolygons().size() != 1)
            throw new ROIException("a " + DESCRIPTION + " ROI is one line");
    }

    @Override
    public double getLength()
    {
        return LineSupport.getLength(this.getVertices());
    }

    @Override
    public Point2D[] getIntensityProfile(Object theData,
                                         PixelDataType theType,
                                         int nColumns,
                                         int nRows,
                                         int theOffset,
                                         float xPixelSize,
                                         float yPixelSize,
                                         ComplexMode mode)
    {
        return LineSupport.getProfilePoints(this.getVertices(), theData, theType, mode, nColumns, nRows,
                                            theOffset, xPixelSize, yPixelSize);
    }

    @Override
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
        return LineSupport.getStats(this, this.getVertices(), theData, theType, nColumns, nRows, theOffset,
                                    xPixelSize, yPixelSize, action, maskValue, printStrm, physicalCoords, mode);
    }

    /**
     * Gets the shape: a line has no area.
     *
     * @return an empty area.
     */
    @Override
    ROIArea getShape()
    {
        // A line covers no pixels, so anything built from its shape, such as masks or combined
        // areas, leaves it out. Length, profile, statistics and bounds use the vertices instead.
        return new ROIArea();
    }

    @Override
    public Rectangle2D getBoundingRectangle(int nColumns,
                                            int nRows,
                                            float xPixelSize,
                                            float yPixelSize)
    {
        // Bounds come from the vertices because the shape is empty.
        return LineSupport.getBoundingRectangle(this.getVertices(), nColumns, nRows, xPixelSize, yPixelSize);
    }

    @Override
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
        AffineTransform transform = LineSupport.draw(this, this.getVertices(), g, rect, scaledWidth, scaledHeight,
                                                     deltaX, deltaY, nColumns, nRows, xPixelSize, yPixelSize, draw);
        // The last screen transform is kept when nothing was drawn, and the return value tells
        // whether drawing happened.
        if (transform != null)
            this.screenTransform = transform;
        return transform != null;
    }

    @Override
    List dilate(final double mm,
                final Incrementer progressBar,
                final CancellableThread.Flag cancelledFlag)
    {
        // Dilating a line gives the same object back, not a copy; the distance, progress bar and
        // cancel flag are unused.
        List unchanged = new LinkedList();
        unchanged.add(this);
        return unchanged;
    }

    /**
     * Tests whether this line holds an ROI: a line holds no other ROI.
     */
    @Override
    public boolean contains(final ROI roi)
    {
        return false;
    }

    /**
     * Gets the perimeter: the line is gone round both ways, so twice its length.
     *
     * @return the perimeter in mm.
     */
    @Override
    public double getPerimeter()
    {
        return 2.0D*this.getLength();
    }

    @Override
    public ROI getCopy()
    {
        Point2D[] vertices = this.getVertices();
        double[] x = new double[vertices.length];
        double[] y = new double[vertices.length];
        for (int i = 0; i < vertices.length; i++)
        {
            x[i] = vertices[i].getX();
            y[i] = vertices[i].getY();
        }
        // getCopy declares no checked exception, so the ROIException is rethrown unchecked.
        try
        {
            return ShapeIO.copyProperties(this, new CurvedLineROI(x, y, vertices.length, this.getState()));
        }
        catch (ROIException e)
        { throw new IllegalStateException(e.getMessage(), e); /* this ROI is valid */ }
    }

    @Override
    public String toString()
    {
        // Length is inserted after the first "; ". If the text holds none, it is returned
        // unchanged.
        return super.toString().replaceFirst("; ", "; Length=" + this.getLength() + "; ");
    }

    @Override
    Anchor getAnnotationAnchor()
    {
        return Anchor.SOUTHWEST;
    }

    @Override
    Insets getAnnotationMargins()
    {
        // Insets are top, left, bottom, right: a 2-pixel gap on the left and at the bottom.
        return new Insets(0, 2, 2, 0);
    }
}
