package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.platform.Startup;
import com.velsavia.util.Anchor;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.Incrementer;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Adler32;

/**
 * A straight line ROI. In an ROI file its shape is
 * <code>X1=-10; Y1=12.45; X2=10; Y2=-12.45</code>, the two ends in mm.
 */
public class LineROI extends ROI implements LinearROI, EditableOutlineROI
{
    /** The file token of this kind of ROI. */
    private static final String DESCRIPTION = "Line";

    /** The X coordinate of the start, in mm. */
    private double x1;
    /** The Y coordinate of the start, in mm. */
    private double y1;
    /** The X coordinate of the end, in mm. */
    private double x2;
    /** The Y coordinate of the end, in mm. */
    private double y2;
    /** The transform from mm to the display where the ROI was last drawn; null until drawn. */
    private AffineTransform screenTransform = null;

    /**
     * Gets how this kind of ROI is drawn with the mouse from the ROI Toolkit's Create buttons:
     * the user drags from one end of the line to the other.
     *
     * @return {@link InteractionType#CLICK_DRAG}.
     */
    public static InteractionType getCreateInteractionType()
    {
        return InteractionType.CLICK_DRAG;
    }

    /**
     * Constructor for an ROI whose shape is to be read from a file.
     */
    public LineROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x1    the X coordinate of the start, in mm.
     * @param y1    the Y coordinate of the start, in mm.
     * @param x2    the X coordinate of the end, in mm.
     * @param y2    the Y coordinate of the end, in mm.
     * @param state the state of the ROI.
     */
    public LineROI(double x1, double y1, double x2, double y2, ROIState state)
    {
        super((byte)0, state);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Gets a dialog in which the user types the ends of a new Line ROI.
     *
     * @param frame the frame to which the ROI is added.
     * @return the dialog.
     */
    public static ROICreateDialog getCreateDialog(CanAddROIToFrame frame)
    {
        // The defaults make a 20 mm horizontal line centred on the origin.
        return new ROICreateDialog(frame, DESCRIPTION,
                                   new String[] { "Start X (mm)", "Start Y (mm)", "End X (mm)", "End Y (mm)" },
                                   new double[] { -10.0D, 0.0D, 10.0D, 0.0D },
                                   false,
                                   (v, text) -> new LineROI(v[0], v[1], v[2], v[3], ROIState.EDITABLE));
    }

    /** @return the X coordinate of the start, in mm. */
    public double getX1()
    {
        return this.x1;
    }

    /** @return the Y coordinate of the start, in mm. */
    public double getY1()
    {
        return this.y1;
    }

    /** @return the X coordinate of the end, in mm. */
    public double getX2()
    {
        return this.x2;
    }

    /** @return the Y coordinate of the end, in mm. */
    public double getY2()
    {
        return this.y2;
    }

    @Override
    public double getLength()
    {
        double dx = this.x2 - this.x1;
        double dy = this.y2 - this.y1;
        return Math.sqrt(dx*dx + dy*dy);
    }

    @Override
    public Point2D[] getVertices()
    {
        return new Point2D[] { new Point2D.Double(this.x1, this.y1), new Point2D.Double(this.x2, this.y2) };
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

    /**
     * Gets the length of the part of the line inside a rectangle of the image.
     *
     * @param pixelRectangle the rectangle, in image pixel coordinates.
     * @param nColumns       the number of columns of the image.
     * @param nRows          the number of rows of the image.
     * @param pixelWidth     the pixel width in mm.
     * @param pixelHeight    the pixel height in mm.
     * @return the length inside the rectangle, in pixels; 0 if the line misses it.
     */
    public double getIntersectionLength(Rectangle2D pixelRectangle,
                                        int nColumns,
                                        int nRows,
                                        float pixelWidth,
                                        float pixelHeight)
    {
        // Both ends are turned into pixel positions first, so the result is in pixel units rather
        // than mm.
        double px = mmPosToPix(this.x1, pixelWidth, nColumns);
        double py = mmPosToPix(this.y1, pixelHeight, nRows);
        double dx = mmPosToPix(this.x2, pixelWidth, nColumns) - px;
        double dy = mmPosToPix(this.y2, pixelHeight, nRows) - py;
        // Liang-Barsky clipping of the line to the rectangle
        double t0 = 0.0D, t1 = 1.0D;
        // Each p, q pair belongs to one side of the rectangle: left, right, top, bottom. The line
        // is start + t·(dx, dy), with t running from 0 to 1.
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { px - pixelRectangle.getMinX(), pixelRectangle.getMaxX() - px,
                       py - pixelRectangle.getMinY(), pixelRectangle.getMaxY() - py };
        for (int i = 0; i < 4; i++)
        {
            // A p of zero means the line runs parallel to that side, and a negative q then puts it
            // wholly outside.
            if (p[i] == 0.0D)
            {
                if (q[i] < 0.0D)
                    return 0.0D;
            }
            else
            {
                double t = q[i] / p[i];
                // Where p is negative the line enters across that side, so t0 rises. Otherwise it
                // leaves, so t1 falls.
                if (p[i] < 0.0D)
                    t0 = StrictMath.max(t0, t);
                else
                    t1 = StrictMath.min(t1, t);
            }
        }
        // When t1 is at or below t0, the line misses the rectangle or touches only a single point.
        if (t1 <= t0)
            return 0.0D;
        // From (0,5) to (10,5) against x 2 to 6 and y 0 to 10, the left side gives t0=0.2 and the
        // right gives t1=0.6, so the result is 0.4 × 10 = 4. A zero-length line gives 0.
        return (t1 - t0) * Math.sqrt(dx*dx + dy*dy);
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    @Override
    void checkIntegrity()
        throws ROIException
    {
        // Any NaN or infinite end coordinate is rejected.
        for (double v : new double[] { this.x1, this.y1, this.x2, this.y2 })
            if (Double.isNaN(v) || Double.isInfinite(v))
                throw new ROIException("invalid point in " + DESCRIPTION + " ROI");
    }

    @Override
    String getSaveDescription(String indent,
                              Adler32 adler)
    {
        // The four values are written in the order setShape reads them, and each one passes
        // through the checksum.
        return indent + ShapeIO.item(this, "X1", this.x1, adler) + "; " +
               ShapeIO.item(this, "Y1", this.y1, adler) + "; " +
               ShapeIO.item(this, "X2", this.x2, adler) + "; " +
               ShapeIO.item(this, "Y2", this.y2, adler) + Startup.NEW_LINE;
    }

    @Override
    void setShape(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        // Values are read in the fixed order X1, Y1, X2, Y2 that getSaveDescription writes.
        this.x1 = ShapeIO.readValue(tokenizer, "X1");
        this.y1 = ShapeIO.readValue(tokenizer, "Y1");
        this.x2 = ShapeIO.readValue(tokenizer, "X2");
        this.y2 = ShapeIO.readValue(tokenizer, "Y2");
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

    @Override
    public void move(double deltaX,
                     double deltaY)
    {
        // Both ends shift by the same amount, so length and direction are unchanged.
        this.x1 += deltaX;
        this.y1 += deltaY;
        this.x2 += deltaX;
        this.y2 += deltaY;
        this.move();
    }

    @Override
    public void flipVertical(Point2D centre)
    {
        this.y1 = RegularROI.reflect(this.y1, centre.getY());
        this.y2 = RegularROI.reflect(this.y2, centre.getY());
        this.move();
    }

    @Override
    public void flipHorizontal(Point2D centre)
    {
        this.x1 = RegularROI.reflect(this.x1, centre.getX());
        this.x2 = RegularROI.reflect(this.x2, centre.getX());
        this.move();
    }

    /**
     * Gets the shape: a line has no area.
     *
     * @return an empty area.
     */
    @Override
    ROIArea getShape()
    {
        // With an empty area, the line encloses nothing; contains gives false and dilate returns
        // the line itself.
        return new ROIArea();
    }

    @Override
    ROIArea recalculateShape(int nColumns,
                             int nRows,
                             float pixelWidth,
                             float pixelHeight)
    {
        return new ROIArea();
    }

    @Override
    public Rectangle2D getBoundingRectangle(int nColumns,
                                            int nRows,
                                            float xPixelSize,
                                            float yPixelSize)
    {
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
        // If nothing was drawn, the transform from the last drawing is kept, so handles stay where
        // the line was last shown.
        if (transform != null)
            this.screenTransform = transform;
        return transform != null;
    }

    @Override
    public Handle[] getVertexHandles()
    {
        // There are no handles until the line has been drawn once.
        if (this.screenTransform == null)
            return new Handle[0];
        Point2D[] vertices = this.getVertices();
        Handle[] handles = new Handle[vertices.length];
        for (int i = 0; i < handles.length; i++)
        {
            Point2D p = this.screenTransform.transform(vertices[i], null);
            // Vertex index 0 is the start and 1 is the end, which moveVertex relies on. The
            // outline index is always 0.
            handles[i] = new VertexHandle((int)StrictMath.round(p.getX()), (int)StrictMath.round(p.getY()),
                                          Handle.getSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, i);
        }
        return handles;
    }

    @Override
    public void moveVertex(VertexHandle handle, double x, double y)
    {
        // Any index other than 0 moves the end.
        if (handle.getVertexIndex() == 0)
        {
            this.x1 = x;
            this.y1 = y;
        }
        else
        {
            this.x2 = x;
            this.y2 = y;
        }
        this.move();
    }

    /**
     * A straight line keeps its two ends: none is deleted.
     *
     * @return false.
     */
    @Override
    public boolean deleteVertex(Handle handle)
    {
        return false;
    }

    /**
     * A straight line keeps its two ends: none is inserted.
     *
     * @return false.
     */
    @Override
    public boolean insertTwoVertices(Handle handle)
    {
        return false;
    }

    @Override
    List dilate(final double mm,
                final Incrementer progressBar,
                final CancellableThread.Flag cancelledFlag)
    {
        List unchanged = new LinkedList();
        // The list holds this ROI itself, not a copy.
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

    @Override
    public boolean equals(Object obj)
    {
        // Using instanceof lets a subclass with the same ends and slice compare equal. The ends
        // are compared with ==, so an end with a NaN coordinate never compares equal, and 0.0
        // equals -0.0.
        if (!(obj instanceof LineROI))
            return false;
        LineROI other = (LineROI)obj;
        return other.x1 == this.x1 && other.y1 == this.y1 && other.x2 == this.x2 && other.y2 == this.y2 &&
               other.getSlice() == this.getSlice();
    }

    @Override
    public int hashCode()
    {
        // Only the description and slice are hashed, and equal lines share both.
        return DESCRIPTION.hashCode() ^ this.getSlice();
    }

    @Override
    public void set(ROI roi)
    {
        // roi must be a LineROI or the cast throws ClassCastException.
        LineROI other = (LineROI)roi;
        this.x1 = other.x1;
        this.y1 = other.y1;
        this.x2 = other.x2;
        this.y2 = other.y2;
        this.move();
    }

    @Override
    public ROI getCopy()
    {
        return ShapeIO.copyProperties(this, new LineROI(this.x1, this.y1, this.x2, this.y2, this.getState()));
    }

    @Override
    public String toString()
    {
        ROIStats stats = this.getCachedStatistics();
        return DESCRIPTION + " ROI: slice " + (this.getSlice() + 1) + "; X1=" + this.x1 + "; Y1=" + this.y1 +
               "; X2=" + this.x2 + "; Y2=" + this.y2 + "; Length=" + this.getLength() +
               (stats != null ? "; " + stats.toString() : "");
    }

    @Override
    public Feret getFeret()
    {
        return new Feret(0.0D, this.getLength());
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
    Anchor getAnnotationAnchor()
    {
        return Anchor.SOUTHWEST;
    }

    @Override
    Insets getAnnotationMargins()
    {
        // Insets are top, left, bottom, right, so the margin is 2 on the left and 2 at the bottom.
        return new Insets(0, 2, 2, 0);
    }
}
