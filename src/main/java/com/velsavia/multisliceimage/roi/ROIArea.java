package com.velsavia.multisliceimage.roi;

import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The area covered by an ROI, in mm or in image pixel coordinates, with its exact square
 * area and the transforms between the coordinate systems of ROIs, images and the display.
 */
public class ROIArea extends Area
{
    /** Abscissae of 3-point Gauss-Legendre quadrature on [0, 1]. */
    private static final double[] GAUSS_T = { 0.5D - StrictMath.sqrt(0.15D), 0.5D, 0.5D + StrictMath.sqrt(0.15D) };
    /** Weights of 3-point Gauss-Legendre quadrature on [0, 1]. */
    private static final double[] GAUSS_W = { 5.0D/18.0D, 8.0D/18.0D, 5.0D/18.0D };

    /**
     * Constructor for an empty area.
     */
    public ROIArea()
    {
        super();
    }

    /**
     * Constructor.
     *
     * @param shape the shape whose area this becomes.
     */
    public ROIArea(Shape shape)
    {
        super(shape);
    }

    /**
     * Calculates the area enclosed, in the square of the units of the coordinates. Straight
     * and curved (quadratic and cubic) edges are integrated exactly; holes are subtracted.
     *
     * @return the area enclosed.
     * @throws ROIException if the outline holds a segment of unknown type.
     */
    public double getSquareArea()
        throws ROIException
    {
        // This is the shoelace sum of x dy - y dx around every outline, halved at the end. A hole
        // is traced the other way round, so its terms cancel against its enclosing outline.
        double sum = 0.0D;
        double[] c = new double[6];
        double startX = 0.0D, startY = 0.0D, x = 0.0D, y = 0.0D;
        for (PathIterator it = this.getPathIterator(null); !it.isDone(); it.next())
        {
            int type = it.currentSegment(c);
            switch (type)
            {
            case PathIterator.SEG_MOVETO:
                startX = x = c[0];
                startY = y = c[1];
                break;
            case PathIterator.SEG_LINETO:
                // This is the exact integral over a straight edge. For example, the unit square
                // (0,0), (1,0), (1,1), (0,1) gives terms 0, 1, 1 and 0 once closed, a sum of 2 and
                // an area of 1.
                sum += x*c[1] - c[0]*y;
                x = c[0];
                y = c[1];
                break;
            case PathIterator.SEG_QUADTO:
                // The control point is given twice to fill the four-point arrays. curveIntegral
                // reads it from c, and the end point from index 3.
                sum += curveIntegral(new double[] { x, c[0], c[0], c[2] }, new double[] { y, c[1], c[1], c[3] }, true, c);
                x = c[2];
                y = c[3];
                break;
            case PathIterator.SEG_CUBICTO:
                sum += curveIntegral(new double[] { x, c[0], c[2], c[4] }, new double[] { y, c[1], c[3], c[5] }, false, c);
                x = c[4];
                y = c[5];
                break;
            case PathIterator.SEG_CLOSE:
                // This closes the outline back to its start. If the path already stands there, the
                // term is x*y - x*y = 0, so it is harmless.
                sum += x*startY - startX*y;
                x = startX;
                y = startY;
                break;
            default:
                throw new ROIException("unknown outline segment " + segTypeString(type, c));
            }
        }
        // The absolute value is taken because the outer outline may run either way round, which
        // flips the sign of the sum.
        return StrictMath.abs(sum) / 2.0D;
    }

    /**
     * Integrates x dy - y dx along a quadratic or cubic Bezier curve.
     *
     * @param px        the X coordinates of the control points (for a quadratic, the middle
     *                  point is given twice and only the first three are used).
     * @param py        the Y coordinates of the control points.
     * @param quadratic true for a quadratic curve.
     * @param c         the segment coordinates (for the quadratic control point).
     * @return the integral.
     */
    private static double curveIntegral(double[] px, double[] py, boolean quadratic, double[] c)
    {
        // The integrand is a polynomial in t of degree at most 5: a cubic position times a
        // quadratic derivative. Three-point Gauss-Legendre quadrature is exact to degree 5, so
        // this is exact apart from rounding. The weights sum to 1, the length of [0, 1].
        double sum = 0.0D;
        for (int i = 0; i < GAUSS_T.length; i++)
        {
            double t = GAUSS_T[i];
            double s = 1.0D - t;
            double x, y, dx, dy;
            if (quadratic)
            {
                // The quadratic Bezier is s²P0 + 2stP1 + t²P2, and its derivative is 2(s(P1 - P0)
                // + t(P2 - P1)).
                x = s*s*px[0] + 2.0D*s*t*c[0] + t*t*px[3];
                y = s*s*py[0] + 2.0D*s*t*c[1] + t*t*py[3];
                dx = 2.0D*(s*(c[0] - px[0]) + t*(px[3] - c[0]));
                dy = 2.0D*(s*(c[1] - py[0]) + t*(py[3] - c[1]));
            }
            else
            {
                x = s*s*s*px[0] + 3.0D*s*s*t*px[1] + 3.0D*s*t*t*px[2] + t*t*t*px[3];
                y = s*s*s*py[0] + 3.0D*s*s*t*py[1] + 3.0D*s*t*t*py[2] + t*t*t*py[3];
                dx = 3.0D*(s*s*(px[1] - px[0]) + 2.0D*s*t*(px[2] - px[1]) + t*t*(px[3] - px[2]));
                dy = 3.0D*(s*s*(py[1] - py[0]) + 2.0D*s*t*(py[2] - py[1]) + t*t*(py[3] - py[2]));
            }
            sum += GAUSS_W[i] * (x*dy - y*dx);
        }
        return sum;
    }

    /**
     * Tests whether a rectangle lies wholly inside the area, checking the bounds first.
     *
     * @param x the X coordinate of the rectangle.
     * @param y the Y coordinate of the rectangle.
     * @param w the width of the rectangle.
     * @param h the height of the rectangle.
     * @return true if the rectangle lies wholly inside the area.
     */
    boolean quickContains(double x, double y, double w, double h)
    {
        // The bounds test is a cheap early rejection. The result is decided by the Area test
        // alone.
        return this.getBounds2D().contains(x, y, w, h) && this.contains(x, y, w, h);
    }

    /**
     * Gets the closed outlines of the area as polygons, with curves flattened.
     *
     * @param flatness the greatest distance of a flattened curve from the true curve.
     * @return the outlines, each an array of its vertices.
     */
    List<Point2D[]> getPolygons(double flatness)
    {
        List<Point2D[]> polygons = new ArrayList<Point2D[]>();
        List<Point2D> current = null;
        double[] c = new double[6];
        for (PathIterator it = this.getPathIterator(null, flatness); !it.isDone(); it.next())
        {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO)
            {
                // The flattened iterator gives only moves, lines and closes. An outline with fewer
                // than three distinct vertices encloses nothing and is dropped. A close needs no
                // vertex, as the polygons are implicitly closed.
                if (current != null && current.size() > 2)
                    polygons.add(current.toArray(new Point2D[0]));
                current = new ArrayList<Point2D>();
                current.add(new Point2D.Double(c[0], c[1]));
            }
            else if (type == PathIterator.SEG_LINETO && current != null)
            {
                Point2D p = new Point2D.Double(c[0], c[1]);
                // Repeated consecutive points are skipped so that edges have non-zero length.
                if (!p.equals(current.get(current.size() - 1)))
                    current.add(p);
            }
        }
        if (current != null && current.size() > 2)
            polygons.add(current.toArray(new Point2D[0]));
        // drop a final vertex repeating the first
        for (int i = 0; i < polygons.size(); i++)
        {
            Point2D[] p = polygons.get(i);
            if (p[0].equals(p[p.length - 1]))
            {
                Point2D[] q = new Point2D[p.length - 1];
                System.arraycopy(p, 0, q, 0, q.length);
                polygons.set(i, q);
            }
        }
        return polygons;
    }

    /**
     * Gets the transform from ROI coordinates (mm, origin at the image centre) to image pixel
     * coordinates (origin at the top left corner of the image).
     *
     * @param nColumns    the number of columns in the image.
     * @param nRows       the number of rows in the image.
     * @param pixelWidth  the pixel width in mm.
     * @param pixelHeight the pixel height in mm.
     * @return the transform.
     */
    static AffineTransform getPixelTransform(int nColumns,
                                             int nRows,
                                             float pixelWidth,
                                             float pixelHeight)
    {
        // The point is scaled first, then translated. With 256 columns and 0.5 mm pixels, 0 mm
        // maps to pixel 128 and 10 mm maps to 20 + 128 = 148.
        AffineTransform transform = AffineTransform.getTranslateInstance(0.5D*nColumns, 0.5D*nRows);
        transform.scale(1.0D/pixelWidth, 1.0D/pixelHeight);
        return transform;
    }

    /**
     * Gets the transform from image pixel coordinates to the display, as used by
     * {@link ROI#draw}.
     *
     * @param rect         the region of the image displayed, in image pixels.
     * @param scaledWidth  the displayed width of that region.
     * @param scaledHeight the displayed height of that region.
     * @param deltaX       the offset of the graphics X origin to the image origin.
     * @param deltaY       the offset of the graphics Y origin to the image origin.
     * @return the transform.
     */
    static AffineTransform getDisplayTransform(Rectangle rect,
                                               int scaledWidth,
                                               int scaledHeight,
                                               int deltaX,
                                               int deltaY)
    {
        double xScale = (double)scaledWidth/rect.getWidth();
        double yScale = (double)scaledHeight/rect.getHeight();
        // The origin offset is truncated to a whole display pixel before scaling. With rect.x = 3
        // and xScale = 2.5, the offset is deltaX - 7.
        AffineTransform transform = AffineTransform.getTranslateInstance(deltaX - (int)(rect.getX()*xScale),
                                                                         deltaY - (int)(rect.getY()*yScale));
        transform.scale(xScale, yScale);
        return transform;
    }

    /**
     * Dilates (or erodes) the area by a distance: the points within the distance of the
     * outline are added to (or taken from) the area.
     *
     * @param mm            the distance, in the units of the area; negative to erode.
     * @param progressBar   incremented once for each outline edge; may be {@code null}.
     * @param cancelledFlag tested once for each outline edge; may be {@code null}.
     * @return the dilated (or eroded) area.
     * @throws CancelledException if the flag is found set.
     */
    ROIArea dilate(double mm,
                   Incrementer progressBar,
                   CancellableThread.Flag cancelledFlag)
        throws CancelledException
    {
        // The result starts as a copy, so this area is never changed. A zero distance or an empty
        // area returns that copy as it is.
        ROIArea result = new ROIArea(this);
        double r = StrictMath.abs(mm);
        if (r == 0.0D || this.isEmpty())
            return result;

        // the band of points within r of the outline: a disc at each vertex and a
        // rectangle along each edge
        List<Area> pieces = new ArrayList<Area>();
        // The band of points within r of the outline is built as a disc at each vertex plus a
        // strip of half-width r along each edge. Adding the band dilates the area; subtracting it
        // erodes it.
        for (Point2D[] polygon : this.getPolygons(IrregularGeneralPath.FLATNESS))
            for (int i = 0; i < polygon.length; i++)
            {
                if (cancelledFlag != null && cancelledFlag.isSet())
                    throw new CancelledException("dilation cancelled");
                Point2D a = polygon[i];
                Point2D b = polygon[(i + 1) % polygon.length];
                pieces.add(new Area(new Ellipse2D.Double(a.getX() - r, a.getY() - r, 2.0D*r, 2.0D*r)));
                double length = a.distance(b);
                // A zero-length edge has no direction; the disc at its vertex already covers it.
                if (length > 0.0D)
                {
                    // (nx, ny) is the edge's unit normal scaled by r. For a = (0,0), b = (4,0) and
                    // r = 1 it is (0,1), giving a strip from y = -1 to y = 1.
                    double nx = -(b.getY() - a.getY()) / length * r;
                    double ny = (b.getX() - a.getX()) / length * r;
                    Path2D.Double strip = new Path2D.Double();
                    strip.moveTo(a.getX() + nx, a.getY() + ny);
                    strip.lineTo(b.getX() + nx, b.getY() + ny);
                    strip.lineTo(b.getX() - nx, b.getY() - ny);
                    strip.lineTo(a.getX() - nx, a.getY() - ny);
                    strip.closePath();
                    pieces.add(new Area(strip));
                }
                if (progressBar != null)
                    progressBar.increment();
            }
        // join the pieces pairwise, which is much quicker than one at a time
        while (pieces.size() > 1)
        {
            List<Area> joined = new ArrayList<Area>();
            for (int i = 0; i < pieces.size(); i += 2)
            {
                Area piece = pieces.get(i);
                if (i + 1 < pieces.size())
                    piece.add(pieces.get(i + 1));
                joined.add(piece);
            }
            pieces = joined;
        }
        // The band is empty only when no outline had three vertices; the result is then the
        // unchanged copy.
        Area band = pieces.isEmpty() ? new Area() : pieces.get(0);
        if (mm > 0.0D)
            result.add(band);
        else
            result.subtract(band);
        return result;
    }

    /**
     * Tests whether an area holds an ROI: a Marker's point, every vertex of a line, or the
     * whole of any other ROI.
     *
     * @param area the area, in mm.
     * @param roi  the ROI.
     * @return true if the area holds the ROI.
     */
    static boolean contains(ROIArea area, ROI roi)
    {
        // A marker is held if its single point is. A line is held if its vertices are; the edges
        // between them are not tested.
        if (roi instanceof Marker)
            return area.contains(((Marker)roi).getX(), ((Marker)roi).getY());
        if (roi instanceof LinearROI)
        {
            for (Point2D p : ((LinearROI)roi).getVertices())
                if (!area.contains(p))
                    return false;
            return true;
        }
        // The ROI is held when nothing of it remains outside the area. An empty shape is never
        // counted as held.
        ROIArea other = roi.getShape();
        if (other.isEmpty())
            return false;
        other.subtract(area);
        return other.isEmpty();
    }

    /**
     * Describes a path segment, for messages.
     *
     * @param code   the segment type, as returned by {@link PathIterator#currentSegment(double[])}.
     * @param coords the segment coordinates.
     * @return a description of the segment.
     */
    static String segTypeString(int code, double[] coords)
    {
        switch (code)
        {
        case PathIterator.SEG_MOVETO:
            return "SEG_MOVETO(" + coords[0] + "," + coords[1] + ")";
        case PathIterator.SEG_LINETO:
            return "SEG_LINETO(" + coords[0] + "," + coords[1] + ")";
        case PathIterator.SEG_QUADTO:
            return "SEG_QUADTO(" + coords[0] + "," + coords[1] + "," + coords[2] + "," + coords[3] + ")";
        case PathIterator.SEG_CUBICTO:
            return "SEG_CUBICTO(" + coords[0] + "," + coords[1] + "," + coords[2] + "," + coords[3] + "," + coords[4] + "," + coords[5] + ")";
        case PathIterator.SEG_CLOSE:
            return "SEG_CLOSE";
        default:
            return "unknown segment type " + code;
        }
    }
}
