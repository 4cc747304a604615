package com.velsavia.multisliceimage.roi;

import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns the result of an operation on ROI areas (union, subtraction, dilation, ...) back into
 * Irregular ROIs: one for each separate outer outline, holding the holes that lie inside it.
 */
public final class IrregularGeneralPath
{
    /** The flatness, in mm, to which curved outlines are turned into polygons. */
    static final double FLATNESS = 0.01D;

    /** Not instantiated. */
    private IrregularGeneralPath()
    {
    }

    /**
     * Splits an area in mm into Irregular ROIs.
     *
     * @param area the area, in mm.
     * @return the Irregular ROIs; empty if the area is empty.
     * @throws ROIException if an ROI cannot be made from an outline.
     */
    public static List getROIs(Area area)
        throws ROIException
    {
        List results = new LinkedList();
        // One Irregular ROI is made for each outer outline, holding its holes.
        for (List<Point2D[]> group : getOutlines(area))
            results.add(new IrregularROI(group, ROIState.NORMAL));
        return results;
    }

    /**
     * Splits an area into groups of outlines: each group is an outer outline followed by the
     * outlines of the holes inside it.
     *
     * @param area the area.
     * @return the groups of outlines; empty if the area is empty.
     */
    static List<List<Point2D[]>> getOutlines(Area area)
    {
        // Curves are flattened to polygons within 0.01 mm.
        List<Point2D[]> polygons = new ROIArea(area).getPolygons(FLATNESS);
        int n = polygons.size();
        double[] signedAreas = new double[n];
        int largest = -1;
        for (int i = 0; i < n; i++)
        {
            signedAreas[i] = signedArea(polygons.get(i));
            // The largest outline by absolute area must be an outer one, because a hole lies
            // inside an outer larger than itself. Its turning sets which sign means outer.
            if (largest < 0 || StrictMath.abs(signedAreas[i]) > StrictMath.abs(signedAreas[largest]))
                largest = i;
        }

        List<List<Point2D[]>> groups = new ArrayList<List<Point2D[]>>();
        // Tested after the loop, because with no polygons largest stays -1 and could not be
        // indexed below.
        if (n == 0)
            return groups;

        // outer outlines turn the same way as the largest; holes the other way
        double outerSign = StrictMath.signum(signedAreas[largest]);
        List<Integer> outers = new ArrayList<Integer>();
        for (int i = 0; i < n; i++)
            if (StrictMath.signum(signedAreas[i]) == outerSign)
            {
                outers.add(i);
                List<Point2D[]> group = new ArrayList<Point2D[]>();
                group.add(polygons.get(i));
                groups.add(group);
            }

        // each hole goes to the smallest outer outline that holds it
        for (int i = 0; i < n; i++)
        {
            // Outlines of zero area are neither outer nor hole, so they are dropped.
            if (StrictMath.signum(signedAreas[i]) == outerSign || signedAreas[i] == 0.0D)
                continue;
            // The first vertex of the hole stands for the whole hole in the containment test.
            Point2D inside = polygons.get(i)[0];
            int best = -1;
            for (int j = 0; j < outers.size(); j++)
            {
                int k = outers.get(j);
                // The smallest outer that holds the hole is its nearest enclosing outline. A hole
                // in an island that lies inside another hole goes to the island.
                if (toPath(polygons.get(k)).contains(inside) &&
                    (best < 0 || StrictMath.abs(signedAreas[k]) < StrictMath.abs(signedAreas[outers.get(best)])))
                    best = j;
            }
            // A hole that no outer holds is dropped.
            if (best >= 0)
                groups.get(best).add(polygons.get(i));
        }

        return groups;
    }

    /**
     * Dilates the area of an ROI into ROIs like it; an ROI whose dilated area cannot be made
     * into ROIs is kept as it is.
     *
     * @param roi           the ROI.
     * @param mm            the distance in mm.
     * @param progressBar   the progress bar, or null.
     * @param cancelledFlag the cancelled flag, or null.
     * @return the dilated ROIs, or a list holding the ROI itself.
     * @throws CancelledException if the dilation was cancelled.
     */
    static List dilate(ROI roi, double mm, Incrementer progressBar, CancellableThread.Flag cancelledFlag)
        throws CancelledException
    {
        try
        {
            // If ROIs cannot be made, the original ROI is kept. CancelledException still reaches
            // the caller.
            return getROIs(roi.getShape().dilate(mm, progressBar, cancelledFlag), roi);
        }
        catch (ROIException e)
        {
            List unchanged = new LinkedList();
            unchanged.add(roi);
            return unchanged;
        }
    }

    /**
     * Splits an area in mm into Irregular ROIs that take the slice and colour of another ROI,
     * e.g. the ROI that was dilated to give the area.
     *
     * @param area     the area, in mm.
     * @param template the ROI whose slice and colour the new ROIs take.
     * @return the Irregular ROIs; empty if the area is empty.
     * @throws ROIException if an ROI cannot be made from an outline.
     */
    static List getROIs(Area area, ROI template)
        throws ROIException
    {
        List rois = getROIs(area);
        for (Object roi : rois)
        {
            ((ROI)roi).setSlice(template.getSlice());
            ((ROI)roi).setUserColour(template.getUserColour());
        }
        return rois;
    }

    /**
     * Calculates the signed area of a polygon.
     *
     * @param p the vertices of the polygon.
     * @return the signed area; its sign tells which way the polygon turns.
     */
    static double signedArea(Point2D[] p)
    {
        double sum = 0.0D;
        for (int i = 0; i < p.length; i++)
        {
            Point2D a = p[i];
            Point2D b = p[(i + 1) % p.length];
            // Shoelace formula. For example, the unit square (0,0),(1,0),(1,1),(0,1) gives +1, and
            // the same points in reverse give -1.
            sum += a.getX()*b.getY() - b.getX()*a.getY();
        }
        return sum / 2.0D;
    }

    /**
     * Makes a closed path of a polygon.
     *
     * @param p the vertices of the polygon.
     * @return the closed path.
     */
    static Path2D.Double toPath(Point2D[] p)
    {
        // Even-odd makes a difference only for an outline that crosses itself.
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        // Needs at least one vertex; an empty array throws ArrayIndexOutOfBoundsException.
        path.moveTo(p[0].getX(), p[0].getY());
        for (int i = 1; i < p.length; i++)
            path.lineTo(p[i].getX(), p[i].getY());
        path.closePath();
        return path;
    }
}
