package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.Anchor;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.Incrementer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * An ROI made of a line through a list of vertices (a straight line or a curved line). It has
 * no area; its statistics are those of the pixel values sampled along it, about one sample a
 * pixel apart, interpolated between the pixel centres.
 */
public abstract class LinearROI extends ROI implements EditableOutlineROI
{
    /** The X coordinates of the vertices, in mm. */
    double[] xPoints = new double[0];
    /** The Y coordinates of the vertices, in mm. */
    double[] yPoints = new double[0];
    /** The transform from mm to the display where the ROI was last drawn; null until drawn. */
    private AffineTransform screenTransform = null;

    /**
     * Constructor - for reading ROIs.
     */
    LinearROI()
    {
    }

    /**
     * Constructor.
     *
     * @param x     the X coordinates of the vertices, in mm.
     * @param y     the Y coordinates of the vertices, in mm.
     * @param n     the number of vertices.
     * @param state the state of the ROI.
     */
    LinearROI(double[] x, double[] y, int n, ROIState state)
    {
        super((byte)0, state);
        this.xPoints = Arrays.copyOf(x, n);
        this.yPoints = Arrays.copyOf(y, n);
    }

    /**
     * Gets the length of the line.
     *
     * @return the length in mm.
     */
    public double getLength()
    {
        double length = 0.0D;
        for (int i = 1; i < this.xPoints.length; i++)
        {
            double dx = this.xPoints[i] - this.xPoints[i - 1];
            double dy = this.yPoints[i] - this.yPoints[i - 1];
            length += Math.sqrt(dx*dx + dy*dy);
        }
        return length;
    }

    @Override
    public Point2D[] getVertices()
    {
        Point2D[] vertices = new Point2D[this.xPoints.length];
        for (int i = 0; i < vertices.length; i++)
            vertices[i] = new Point2D.Double(this.xPoints[i], this.yPoints[i]);
        return vertices;
    }

    @Override
    void checkIntegrity()
        throws ROIException
    {
        if (this.xPoints.length < 2)
            throw new ROIException(this.getDescription() + " ROI needs at least two points");
        for (int i = 0; i < this.xPoints.length; i++)
            if (Double.isNaN(this.xPoints[i]) || Double.isNaN(this.yPoints[i]) ||
                Double.isInfinite(this.xPoints[i]) || Double.isInfinite(this.yPoints[i]))
                throw new ROIException("invalid point in " + this.getDescription() + " ROI");
    }

    /**
     * Samples the pixel values along the line, about one pixel apart, with bilinear
     * interpolation between the pixel centres. Both ends of the line are sampled.
     *
     * @param theData     the image data.
     * @param theType     the pixel data type.
     * @param mode        the complex mode; may be {@code null}.
     * @param nColumns    the number of columns of the image.
     * @param nRows       the number of rows of the image.
     * @param theOffset   the offset of the slice in the data, in pixels.
     * @param xPixelSize  the pixel width in mm.
     * @param yPixelSize  the pixel height in mm.
     * @return the values sampled, from the first vertex to the last.
     */
    public double[] getIntensityProfile(Object theData,
                                        PixelDataType theType,
                                        ComplexMode mode,
                                        int nColumns,
                                        int nRows,
                                        int theOffset,
                                        float xPixelSize,
                                        float yPixelSize)
    {
        List<Point2D> points = this.getSamplePoints(xPixelSize, yPixelSize);
        double[] profile = new double[points.size()];
        for (int i = 0; i < profile.length; i++)
            profile[i] = interpolate(theData, theType, mode, nColumns, nRows, theOffset,
                                     mmPosToPix(points.get(i).getX(), xPixelSize, nColumns),
                                     mmPosToPix(points.get(i).getY(), yPixelSize, nRows));
        return profile;
    }

    /**
     * Gets the points, in mm, at which the line is sampled.
     *
     * @param xPixelSize the pixel width in mm.
     * @param yPixelSize the pixel height in mm.
     * @return the points.
     */
    List<Point2D> getSamplePoints(float xPixelSize, float yPixelSize)
    {
        double step = StrictMath.min(xPixelSize, yPixelSize);
        List<Point2D> points = new ArrayList<Point2D>();
        if (this.xPoints.length > 0)
            points.add(new Point2D.Double(this.xPoints[0], this.yPoints[0]));
        for (int i = 1; i < this.xPoints.length; i++)
        {
            double dx = this.xPoints[i] - this.xPoints[i - 1];
            double dy = this.yPoints[i] - this.yPoints[i - 1];
            int n = (int)StrictMath.max(1.0D, StrictMath.ceil(Math.sqrt(dx*dx + dy*dy) / step));
            for (int k = 1; k <= n; k++)
            {
                double t = (double)k / n;
                points.add(new Point2D.Double(this.xPoints[i - 1] + t*dx, this.yPoints[i - 1] + t*dy));
            }
        }
        return points;
    }

    /**
     * Interpolates the image bilinearly between pixel centres; beyond the outer pixel centres
     * the edge pixels are used.
     */
    private static double interpolate(Object theData,
                                      PixelDataType theType,
                                      ComplexMode mode,
                                      int nColumns,
                                      int nRows,
                                      int theOffset,
                                      double px,
                                      double py)
    {
        double fx = StrictMath.min(StrictMath.max(px - 0.5D, 0.0D), nColumns - 1.0D);
        double fy = StrictMath.min(StrictMath.max(py - 0.5D, 0.0D), nRows - 1.0D);
        int c0 = (int)StrictMath.floor(fx);
        int r0 = (int)StrictMath.floor(fy);
        int c1 = StrictMath.min(c0 + 1, nColumns - 1);
        int r1 = StrictMath.min(r0 + 1, nRows - 1);
        double wx = fx - c0;
        double wy = fy - r0;
        return (1.0D - wx)*(1.0D - wy)*getPixelValue(theData, theType, mode, c0, r0, nColumns, nRows, theOffset) +
               wx*(1.0D - wy)*getPixelValue(theData, theType, mode, c1, r0, nColumns, nRows, theOffset) +
               (1.0D - wx)*wy*getPixelValue(theData, theType, mode, c0, r1, nColumns, nRows, theOffset) +
               wx*wy*getPixelValue(theData, theType, mode, c1, r1, nColumns, nRows, theOffset);
    }

    /**
     * Gets the statistics: no area, and the mean, SD, minimum and maximum of the intensity
     * profile. A line has no inside, so masking outside it masks the whole image, and masking
     * inside it does nothing.
     */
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
        if (this.isDeleted() && this.getSavedStats() != null)
            return this.getSavedStats();
        if (this.getCachedStatistics() != null && action == MaskAction.NONE && printStrm == null)
            return this.getCachedStatistics();

        Marker.maskAll(theData, theType, nColumns, nRows, theOffset, action, maskValue);
        ROIStats stats;
        if (theData == null)
            stats = new ROIStats(0.0D);
        else
        {
            List<Point2D> points = this.getSamplePoints(xPixelSize, yPixelSize);
            double[] profile = this.getIntensityProfile(theData, theType, mode, nColumns, nRows, theOffset,
                                                        xPixelSize, yPixelSize);
            double sum = 0.0D, sumSquares = 0.0D;
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < profile.length; i++)
            {
                sum += profile[i];
                sumSquares += profile[i]*profile[i];
                min = StrictMath.min(min, profile[i]);
                max = StrictMath.max(max, profile[i]);
                if (printStrm != null)
                    Marker.printPixel(printStrm, points.get(i).getX(), points.get(i).getY(), profile[i],
                                      nColumns, nRows, xPixelSize, yPixelSize, physicalCoords, theType, mode);
            }
            double mean = sum / profile.length;
            double variance = sumSquares / profile.length - mean*mean;
            stats = new ROIStats(0.0D, mean, variance > 0.0D ? StrictMath.sqrt(variance) : 0.0D, min, max);
        }
        this.setCachedStatistics(stats);
        return stats;
    }

    @Override
    public void move(double deltaX,
                     double deltaY)
    {
        for (int i = 0; i < this.xPoints.length; i++)
        {
            this.xPoints[i] += deltaX;
            this.yPoints[i] += deltaY;
        }
        this.move();
    }

    @Override
    public void flipVertical(Point2D centre)
    {
        for (int i = 0; i < this.yPoints.length; i++)
            this.yPoints[i] = RegularROI.reflect(this.yPoints[i], centre.getY());
        this.move();
    }

    @Override
    public void flipHorizontal(Point2D centre)
    {
        for (int i = 0; i < this.xPoints.length; i++)
            this.xPoints[i] = RegularROI.reflect(this.xPoints[i], centre.getX());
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

    /**
     * Gets the line as a path.
     *
     * @return the open path through the vertices, in mm.
     */
    Path2D.Double getPath()
    {
        Path2D.Double path = new Path2D.Double();
        if (this.xPoints.length > 0)
        {
            path.moveTo(this.xPoints[0], this.yPoints[0]);
            for (int i = 1; i < this.xPoints.length; i++)
                path.lineTo(this.xPoints[i], this.yPoints[i]);
        }
        return path;
    }

    @Override
    public Rectangle2D getBoundingRectangle(int nColumns,
                                            int nRows,
                                            float xPixelSize,
                                            float yPixelSize)
    {
        return ROIArea.getPixelTransform(nColumns, nRows, xPixelSize, yPixelSize)
                      .createTransformedShape(this.getPath()).getBounds2D();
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
        Rectangle2D bounds = this.getBoundingRectangle(nColumns, nRows, xPixelSize, yPixelSize);
        if (!rect.intersects(bounds) && !rect.contains(bounds.getX(), bounds.getY()))
        {
            this.setDisplayedRoiArea(null);
            return false;
        }
        this.screenTransform = Marker.getScreenTransform(rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                                         nColumns, nRows, xPixelSize, yPixelSize);
        java.awt.Shape line = this.screenTransform.createTransformedShape(this.getPath());
        this.setDisplayedRoiArea(new Area(new BasicStroke(1.0F).createStrokedShape(line)));
        g.setColor(this.getColor());
        ((java.awt.Graphics2D)g).draw(line);
        if (draw)
        {
            Rectangle2D shown = line.getBounds2D();
            this.drawAnnotation(g, (int)shown.getCenterX(), (int)shown.getCenterY());
        }
        this.drawHandles(g, this.getDisplayedRoiArea());
        return true;
    }

    @Override
    public Handle[] getVertexHandles()
    {
        if (this.screenTransform == null)
            return new Handle[0];
        Handle[] handles = new Handle[this.xPoints.length];
        for (int i = 0; i < handles.length; i++)
        {
            Point2D p = this.screenTransform.transform(new Point2D.Double(this.xPoints[i], this.yPoints[i]), null);
            handles[i] = new VertexHandle((int)StrictMath.round(p.getX()), (int)StrictMath.round(p.getY()),
                                          Handle.getSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, i);
        }
        return handles;
    }

    @Override
    public void moveVertex(VertexHandle handle, double x, double y)
    {
        this.xPoints[handle.getVertexIndex()] = x;
        this.yPoints[handle.getVertexIndex()] = y;
        this.move();
    }

    @Override
    public boolean deleteVertex(VertexHandle handle)
    {
        if (this.xPoints.length <= 2)
            return false;
        int i = handle.getVertexIndex();
        double[] x = new double[this.xPoints.length - 1];
        double[] y = new double[x.length];
        System.arraycopy(this.xPoints, 0, x, 0, i);
        System.arraycopy(this.yPoints, 0, y, 0, i);
        System.arraycopy(this.xPoints, i + 1, x, i, x.length - i);
        System.arraycopy(this.yPoints, i + 1, y, i, y.length - i);
        this.xPoints = x;
        this.yPoints = y;
        this.move();
        return true;
    }

    @Override
    public void insertTwoVertices(VertexHandle handle)
    {
        int i = handle.getVertexIndex();
        List<Point2D> points = new ArrayList<Point2D>(Arrays.asList(this.getVertices()));
        if (i + 1 < points.size())
            points.add(i + 1, midpoint(points.get(i), points.get(i + 1)));
        if (i > 0)
            points.add(i, midpoint(points.get(i - 1), points.get(i)));
        this.xPoints = new double[points.size()];
        this.yPoints = new double[points.size()];
        for (int k = 0; k < points.size(); k++)
        {
            this.xPoints[k] = points.get(k).getX();
            this.yPoints[k] = points.get(k).getY();
        }
        this.move();
    }

    /**
     * Gets the point half-way between two points.
     */
    static Point2D midpoint(Point2D a, Point2D b)
    {
        return new Point2D.Double(0.5D*(a.getX() + b.getX()), 0.5D*(a.getY() + b.getY()));
    }

    @Override
    List dilate(final double mm,
                final Incrementer progressBar,
                final CancellableThread.Flag cancelledFlag)
    {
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

    @Override
    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == this.getClass() &&
               Arrays.equals(((LinearROI)obj).xPoints, this.xPoints) &&
               Arrays.equals(((LinearROI)obj).yPoints, this.yPoints) &&
               ((LinearROI)obj).getSlice() == this.getSlice();
    }

    @Override
    public int hashCode()
    {
        return this.getDescription().hashCode() ^ this.getSlice();
    }

    @Override
    public void set(ROI roi)
    {
        this.xPoints = ((LinearROI)roi).xPoints.clone();
        this.yPoints = ((LinearROI)roi).yPoints.clone();
        this.move();
    }

    @Override
    public Object clone()
    {
        LinearROI roi = (LinearROI)super.clone();
        roi.xPoints = this.xPoints.clone();
        roi.yPoints = this.yPoints.clone();
        return roi;
    }

    @Override
    public String toString()
    {
        ROIStats stats = this.getCachedStatistics();
        StringBuilder builder = new StringBuilder(this.getDescription() + " ROI: slice " + (this.getSlice() + 1) +
                                                  "; Length=" + this.getLength() + "; Points=" + this.xPoints.length);
        for (int i = 0; i < this.xPoints.length && i < 4; i++)
            builder.append(" (" + this.xPoints[i] + "," + this.yPoints[i] + ")");
        if (this.xPoints.length > 4)
            builder.append(" ...");
        if (stats != null)
            builder.append("; " + stats.toString());
        return builder.toString();
    }

    @Override
    public Feret getFeret()
    {
        return Feret.getInstance(this.getVertices());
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
        return new Insets(0, 2, 2, 0);
    }
}
