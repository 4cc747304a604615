package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the straight and curved line ROIs share: their length, the sampling of the image along
 * them, their statistics and their drawing.
 */
final class LineSupport
{
    /** Not instantiated. */
    private LineSupport()
    {
    }

    /**
     * Gets the length of a line through vertices.
     *
     * @param vertices the vertices, in mm.
     * @return the length in mm.
     */
    static double getLength(Point2D[] vertices)
    {
        double length = 0.0D;
        for (int i = 1; i < vertices.length; i++)
        {
            double dx = vertices[i].getX() - vertices[i - 1].getX();
            double dy = vertices[i].getY() - vertices[i - 1].getY();
            length += Math.sqrt(dx*dx + dy*dy);
        }
        return length;
    }

    /**
     * Gets the open path through vertices.
     *
     * @param vertices the vertices, in mm.
     * @return the path.
     */
    static Path2D.Double getPath(Point2D[] vertices)
    {
        Path2D.Double path = new Path2D.Double();
        if (vertices.length > 0)
        {
            path.moveTo(vertices[0].getX(), vertices[0].getY());
            for (int i = 1; i < vertices.length; i++)
                path.lineTo(vertices[i].getX(), vertices[i].getY());
        }
        return path;
    }

    /**
     * Gets the points, in mm, at which a line is sampled: both ends, and points about a pixel
     * apart along each edge.
     *
     * @param vertices   the vertices, in mm.
     * @param xPixelSize the pixel width in mm.
     * @param yPixelSize the pixel height in mm.
     * @return the points.
     */
    static List<Point2D> getSamplePoints(Point2D[] vertices, float xPixelSize, float yPixelSize)
    {
        // The step is the smaller pixel size, so no gap between samples exceeds a pixel in either
        // direction. With 0.5 × 1.0 mm pixels and a 2 mm edge, the step is 0.5, n = 4, and samples
        // fall at t = 0.25, 0.5, 0.75 and 1.
        double step = StrictMath.min(xPixelSize, yPixelSize);
        List<Point2D> points = new ArrayList<Point2D>();
        // The first vertex is added once. Each edge then adds its end but never its start, so
        // shared vertices are not repeated. No vertices give an empty list; one vertex gives one
        // point.
        if (vertices.length > 0)
            points.add(new Point2D.Double(vertices[0].getX(), vertices[0].getY()));
        for (int i = 1; i < vertices.length; i++)
        {
            double x0 = vertices[i - 1].getX(), y0 = vertices[i - 1].getY();
            double dx = vertices[i].getX() - x0;
            double dy = vertices[i].getY() - y0;
            // n is at least 1, so an edge of zero length still adds its end point, a copy of its
            // start.
            int n = (int)StrictMath.max(1.0D, StrictMath.ceil(Math.sqrt(dx*dx + dy*dy) / step));
            for (int k = 1; k <= n; k++)
            {
                // k starts at 1, so the start of the edge, already added, is skipped and the end
                // (t = 1) is always reached.
                double t = (double)k / n;
                points.add(new Point2D.Double(x0 + t*dx, y0 + t*dy));
            }
        }
        return points;
    }

    /**
     * Samples an image along a line: the values of {@link #getProfilePoints}.
     *
     * @param vertices the vertices of the line, in mm.
     * @return the values sampled.
     */
    static double[] getIntensityProfile(Point2D[] vertices,
                                        Object theData,
                                        PixelDataType theType,
                                        ComplexMode mode,
                                        int nColumns,
                                        int nRows,
                                        int theOffset,
                                        float xPixelSize,
                                        float yPixelSize)
    {
        // Entry i of the profile is the value at points.get(i), so callers can pair the two lists
        // by index.
        List<Point2D> points = getSamplePoints(vertices, xPixelSize, yPixelSize);
        double[] profile = new double[points.size()];
        for (int i = 0; i < profile.length; i++)
            profile[i] = interpolate(theData, theType, mode, nColumns, nRows, theOffset,
                                     ROI.mmPosToPix(points.get(i).getX(), xPixelSize, nColumns),
                                     ROI.mmPosToPix(points.get(i).getY(), yPixelSize, nRows));
        return profile;
    }

    /**
     * Samples an image along a line, as {@link LinearROI#getIntensityProfile} describes.
     *
     * @param vertices the vertices of the line, in mm.
     * @return the profile: the distance along the line in mm against the value sampled.
     */
    static Point2D[] getProfilePoints(Point2D[] vertices,
                                      Object theData,
                                      PixelDataType theType,
                                      ComplexMode mode,
                                      int nColumns,
                                      int nRows,
                                      int theOffset,
                                      float xPixelSize,
                                      float yPixelSize)
    {
        // These points are computed again inside getIntensityProfile from the same inputs, so they
        // line up with the values index by index.
        List<Point2D> points = getSamplePoints(vertices, xPixelSize, yPixelSize);
        double[] values = getIntensityProfile(vertices, theData, theType, mode, nColumns, nRows, theOffset,
                                              xPixelSize, yPixelSize);
        Point2D[] profile = new Point2D[values.length];
        double distance = 0.0D;
        for (int i = 0; i < values.length; i++)
        {
            // The first sample is at distance 0. Each later one adds its chord to the last sample,
            // so a line (0,0)–(3,4) sampled at 1 mm steps ends at distance 5.
            if (i > 0)
                distance += points.get(i).distance(points.get(i - 1));
            profile[i] = new Point2D.Double(distance, values[i]);
        }
        return profile;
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
        // Subtracting 0.5 puts the pixel centres on whole numbers, and the clamp to [0, n − 1]
        // gives the edge value beyond the outer centres. px = 3.7 gives fx = 3.2, c0 = 3, c1 = 4,
        // wx = 0.2, that is 0.8 of column 3 plus 0.2 of column 4; px = 0.2 clamps to 0, column 0
        // alone.
        double fx = StrictMath.min(StrictMath.max(px - 0.5D, 0.0D), nColumns - 1.0D);
        double fy = StrictMath.min(StrictMath.max(py - 0.5D, 0.0D), nRows - 1.0D);
        int c0 = (int)StrictMath.floor(fx);
        int r0 = (int)StrictMath.floor(fy);
        // At the last column c1 equals c0; fx is then n − 1, so wx is 0 and c1 is never read.
        int c1 = StrictMath.min(c0 + 1, nColumns - 1);
        int r1 = StrictMath.min(r0 + 1, nRows - 1);
        double wx = fx - c0;
        double wy = fy - r0;
        // a pixel with no weight is not read, so that a line along a row of pixels does not
        // take on a NaN from the next row
        double[] weights = { (1.0D - wx)*(1.0D - wy), wx*(1.0D - wy), (1.0D - wx)*wy, wx*wy };
        int[][] pixels = { { c0, r0 }, { c1, r0 }, { c0, r1 }, { c1, r1 } };
        double value = 0.0D;
        for (int i = 0; i < weights.length; i++)
            if (weights[i] != 0.0D)
                value += weights[i]*ROI.getPixelValue(theData, theType, mode, pixels[i][0], pixels[i][1],
                                                      nColumns, nRows, theOffset);
        return value;
    }

    /**
     * Gets the statistics of a line: no area, and the mean, SD, minimum and maximum of the
     * intensity profile. A line has no inside, so masking outside it masks the whole image, and
     * masking inside it does nothing. The statistics are cached in the ROI, as
     * {@link ROI#getStats(Object, PixelDataType, int, int, int, float, float, MaskAction, double, PrintStream, boolean, ComplexMode)}
     * does.
     *
     * @param roi      the line ROI.
     * @param vertices its vertices, in mm.
     * @return the statistics.
     * @throws ROIException if the image cannot be masked.
     */
    static ROIStats getStats(ROI roi,
                             Point2D[] vertices,
                             Object theData,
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
        // A deleted ROI with saved statistics returns them before any masking or printing is done.
        if (roi.isDeleted() && roi.getSavedStats() != null)
            return roi.getSavedStats();
        // The cache serves only calls that neither mask nor print, since those must walk the
        // pixels.
        if (roi.getCachedStatistics() != null && action == MaskAction.NONE && printStrm == null)
            return roi.getCachedStatistics();

        // Masking happens first, so when masking outside, every sample below reads the mask value.
        Marker.maskAll(theData, theType, nColumns, nRows, theOffset, action, maskValue);
        ROIStats stats;
        // With no data, the statistics hold only the zero area.
        if (theData == null)
            stats = new ROIStats(0.0D);
        else
        {
            // These points serve only the printing, index by index with the profile.
            List<Point2D> points = getSamplePoints(vertices, xPixelSize, yPixelSize);
            double[] profile = getIntensityProfile(vertices, theData, theType, mode, nColumns, nRows, theOffset,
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
            // The variance is E[x²] − mean², taken over n rather than n − 1; rounding can make it
            // slightly negative, hence the test below. Values 1, 2, 3 give 14/3 − 4 = 2/3, an SD
            // of about 0.816.
            double variance = sumSquares / profile.length - mean*mean;
            stats = new ROIStats(0.0D, mean, variance > 0.0D ? StrictMath.sqrt(variance) : 0.0D, min, max);
        }
        // The result is cached even after masking or printing, and later plain calls reuse it.
        roi.setCachedStatistics(stats);
        return stats;
    }

    /**
     * Gets the bounds of a line in image pixel coordinates.
     *
     * @param vertices the vertices, in mm.
     * @return the bounds.
     */
    static Rectangle2D getBoundingRectangle(Point2D[] vertices,
                                            int nColumns,
                                            int nRows,
                                            float xPixelSize,
                                            float yPixelSize)
    {
        return ROIArea.getPixelTransform(nColumns, nRows, xPixelSize, yPixelSize)
                      .createTransformedShape(getPath(vertices)).getBounds2D();
    }

    /**
     * Draws a line ROI, its annotation and its handles, as {@link ROI#draw} draws an area ROI.
     *
     * @param roi      the line ROI.
     * @param vertices its vertices, in mm.
     * @return the transform from mm to the display, or {@code null} if the line is not in view.
     */
    static AffineTransform draw(ROI roi,
                                Point2D[] vertices,
                                Graphics g,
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
        Rectangle2D bounds = getBoundingRectangle(vertices, nColumns, nRows, xPixelSize, yPixelSize);
        // The line is skipped only when its pixel bounds lie wholly outside rect. Bounds ending
        // exactly on rect's left or top edge still count as in view; bounds starting at its right
        // or bottom edge do not.
        if (bounds.getMaxX() < rect.getMinX() || bounds.getX() >= rect.getMaxX()
            || bounds.getMaxY() < rect.getMinY() || bounds.getY() >= rect.getMaxY())
        {
            // A line out of view keeps no displayed area from an earlier draw.
            roi.setDisplayedRoiArea(null);
            return null;
        }
        AffineTransform screenTransform = Marker.getScreenTransform(rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                                                    nColumns, nRows, xPixelSize, yPixelSize);
        Shape line = screenTransform.createTransformedShape(getPath(vertices));
        // An Area built from the open path would close it, so the stroked outline, one screen
        // pixel wide, stands for the line instead.
        roi.setDisplayedRoiArea(new Area(new BasicStroke(1.0F).createStrokedShape(line)));
        g.setColor(roi.getColor());
        ((Graphics2D)g).draw(line);
        if (draw)
        {
            // The annotation goes at the centre of the line's screen bounds, which need not lie on
            // the line.
            Rectangle2D shown = line.getBounds2D();
            roi.drawAnnotation(g, (int)shown.getCenterX(), (int)shown.getCenterY());
        }
        // Handles are drawn in every state, unlike Marker, which draws them only when EDITABLE.
        roi.drawHandles(g, roi.getDisplayedRoiArea());
        return screenTransform;
    }

    /**
     * Gets the point half-way between two points.
     */
    static Point2D midpoint(Point2D a, Point2D b)
    {
        return new Point2D.Double(0.5D*(a.getX() + b.getX()), 0.5D*(a.getY() + b.getY()));
    }
}
