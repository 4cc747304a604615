package com.velsavia.multisliceimage.roi;

import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * The minimum and maximum Feret (caliper) diameters of an ROI, in mm: the least and the
 * greatest distance between two parallel lines that touch the ROI on either side.
 */
public class Feret
{
    /** The minimum Feret diameter. */
    private final double min;
    /** The maximum Feret diameter. */
    private final double max;

    /**
     * Constructor.
     *
     * @param min the minimum Feret diameter.
     * @param max the maximum Feret diameter.
     */
    public Feret(double min, double max)
    {
        this.min = min;
        this.max = max;
    }

    /**
     * Calculates the Feret diameters of a set of points, from their convex hull.
     *
     * @param points the points, in mm.
     * @return the Feret diameters; both are zero for fewer than two distinct points.
     */
    static Feret getInstance(Point2D[] points)
    {
        // The Feret diameters of a set equal those of its convex hull, and the hull has fewer
        // points.
        Point2D[] hull = convexHull(points);
        // No points, or a single point, gives zero for both diameters.
        if (hull.length < 2)
            return new Feret(0.0D, 0.0D);

        // the maximum is the greatest distance between two hull vertices
        double max = 0.0D;
        // Every pair of hull points is checked, which costs O(h²).
        for (int i = 0; i < hull.length; i++)
            for (int j = i + 1; j < hull.length; j++)
                max = StrictMath.max(max, hull[i].distance(hull[j]));

        // Two points make a segment, which has zero width.
        if (hull.length < 3)
            return new Feret(0.0D, max);

        // the minimum width is found with one caliper on an edge of the hull
        double min = Double.POSITIVE_INFINITY;
        // The least width of a convex polygon is reached with one caliper lying flat on an edge,
        // so each edge is tried.
        for (int i = 0; i < hull.length; i++)
        {
            Point2D a = hull[i];
            Point2D b = hull[(i + 1) % hull.length];
            double edge = a.distance(b);
            // A zero-length edge would divide by zero below.
            if (edge == 0.0D)
                continue;
            double width = 0.0D;
            for (Point2D p : hull)
            {
                // The cross product divided by the edge length is the perpendicular distance of p
                // from the line through a and b.
                double d = StrictMath.abs((b.getX() - a.getX())*(p.getY() - a.getY()) -
                                          (b.getY() - a.getY())*(p.getX() - a.getX())) / edge;
                width = StrictMath.max(width, d);
            }
            min = StrictMath.min(min, width);
        }
        return new Feret(min, max);
    }

    /**
     * Finds the convex hull of a set of points (Andrew's monotone chain).
     *
     * @param points the points.
     * @return the vertices of the hull, anticlockwise, without repeats.
     */
    static Point2D[] convexHull(Point2D[] points)
    {
        // The array is cloned so the caller's array is not reordered.
        Point2D[] sorted = points.clone();
        // The monotone chain needs the points sorted by X, then by Y.
        Arrays.sort(sorted, (p, q) -> p.getX() != q.getX() ? Double.compare(p.getX(), q.getX())
                                                            : Double.compare(p.getY(), q.getY()));
        int n = sorted.length;
        if (n < 3)
        {
            // Two equal points collapse to one.
            if (n == 2 && sorted[0].equals(sorted[1]))
                return new Point2D[] { sorted[0] };
            return sorted;
        }
        // 2n slots hold the lower and upper chains together.
        Point2D[] hull = new Point2D[2*n];
        int k = 0;
        for (int i = 0; i < n; i++)
        {
            // Using <= 0 drops collinear points as well as right turns, so only strict
            // anticlockwise turns remain.
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], sorted[i]) <= 0.0D)
                k--;
            hull[k++] = sorted[i];
        }
        // Setting lower to k+1 stops the upper chain from popping points of the finished lower
        // chain.
        for (int i = n - 2, lower = k + 1; i >= 0; i--)
        {
            while (k >= lower && cross(hull[k - 2], hull[k - 1], sorted[i]) <= 0.0D)
                k--;
            hull[k++] = sorted[i];
        }
        // The upper chain ends back at the first point, so the last entry is dropped.
        return Arrays.copyOf(hull, StrictMath.max(k - 1, 1));
    }

    /**
     * The cross product of OA and OB.
     */
    private static double cross(Point2D o, Point2D a, Point2D b)
    {
        // Positive for an anticlockwise turn o→a→b, zero when the points are collinear.
        return (a.getX() - o.getX())*(b.getY() - o.getY()) - (a.getY() - o.getY())*(b.getX() - o.getX());
    }

    /** @return the minimum Feret diameter in mm. */
    public double getMin()
    {
        return this.min;
    }

    /** @return the maximum Feret diameter in mm. */
    public double getMax()
    {
        return this.max;
    }

    @Override
    public String toString()
    {
        return "Feret: min=" + this.min + " max=" + this.max;
    }
}
