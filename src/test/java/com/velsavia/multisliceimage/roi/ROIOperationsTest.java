/*
 * Exercises geometric ROI operations on a 10 x 10 image of 1 mm pixels whose coordinates are
 * centred on the image. It covers Boolean combination, dilation and erosion, smoothing, contouring
 * at a level, masking inside or outside, containment at edges, editing through handles, and
 * background workers handing results to a frame. Areas are summed over result lists by area(). In
 * the last test, RecordingFrame captures what each worker delivers, and awaitFrame drives the
 * event thread until the worker's done() has run.
 */
package com.velsavia.multisliceimage.roi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.PixelDataType;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Combining ROIs, eroding and dilating them, contouring an image at a level, and masking an
 * image inside or outside ROIs. The image is 10 x 10 pixels of 1 mm.
 */
class ROIOperationsTest
{
    /**
     * Pixels per side. Pixel arrays are row-major, so pixel (row, column) is at index row*N +
     * column, and slice s starts at s*N*N.
     */
    private static final int N = 10;

    /**
     * Sums the shape areas of every ROI in the list. Overlapping members would be counted twice,
     * so the lists checked hold pieces that do not overlap.
     */
    private static double area(List<?> rois) throws ROIException
    {
        double area = 0.0;
        for (Object roi : rois)
            area += ((ROI)roi).getShape().getSquareArea();
        return area;
    }

    @Test
    void combineUnionIntersectionAndXor() throws Exception
    {
        // two 4 x 4 squares overlapping in a 2 x 2 square
        RectangularROI a = new RectangularROI(-4.0, -4.0, 4.0, 4.0, ROIState.NORMAL);
        // Spans −2 to 2 on both axes, so it overlaps a, which spans −4 to 0, in the square from −2
        // to 0.
        RectangularROI b = new RectangularROI(-2.0, -2.0, 4.0, 4.0, ROIState.NORMAL);
        a.setSlice(3);
        // Union is 16 + 16 − 4 = 28. Intersection is the 2 x 2 overlap, 4. Exclusive or is 28 − 4
        // = 24. Subtracting b leaves 16 − 4 = 12.
        assertEquals(28.0, area(a.add(b)), 1e-9);
        assertEquals(4.0, area(a.intersect(b)), 1e-9);
        assertEquals(24.0, area(a.exclusiveOr(b)), 1e-9);
        assertEquals(12.0, area(a.subtract(b)), 1e-9);
        // The result takes its slice from the ROI the operation was called on.
        assertEquals(3, ((ROI)a.intersect(b).get(0)).getSlice());

        float[] ones = new float[N*N];
        Arrays.fill(ones, 1.0F);
        List<ROI> both = Arrays.<ROI>asList(a, b);
        // All pixels are 1 and the squares lie on pixel boundaries, so the pixel area of each
        // combination equals its geometric area.
        assertEquals(28.0, ROI.getStats(both, ones, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F,
                                        CombineMode.UNION, MaskAction.NONE, 0.0, null).area, 1e-9);
        assertEquals(4.0, ROI.getStats(both, ones, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F,
                                       CombineMode.INTERSECTION, MaskAction.NONE, 0.0, null).area, 1e-9);
        assertEquals(24.0, ROI.getStats(both, ones, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F,
                                        CombineMode.XOR, MaskAction.NONE, 0.0, null).area, 1e-9);

        // a square inside the other gives back the outer one; lines are not combined
        RectangularROI inner = new RectangularROI(-3.0, -3.0, 1.0, 1.0, ROIState.NORMAL);
        // Adding a contained ROI returns the very same object, not a copy.
        assertSame(a, a.add(inner).get(0));
        assertTrue(a.contains(inner));
        assertFalse(inner.contains(a));
        assertEquals(1, a.add(new LineROI(0, 0, 1, 1, ROIState.NORMAL)).size());

        // a list whose first ROI lies apart: a later ROI joins the piece it overlaps, and is placed once
        RectangularROI apart = new RectangularROI(2.0, 2.0, 2.0, 2.0, ROIState.NORMAL);
        // joining overlaps apart in a 1 x 1 square and merges with it into 4 + 4 − 1 = 7. Together
        // with a that gives two pieces.
        RectangularROI joining = new RectangularROI(3.0, 3.0, 2.0, 2.0, ROIState.NORMAL);
        // alone lies apart from both a and apart, so it stays a third piece of area 1.
        RectangularROI alone = new RectangularROI(-4.0, 2.0, 1.0, 1.0, ROIState.NORMAL);
        List<?> joined = a.add(new java.util.ArrayList<ROI>(Arrays.asList(apart, joining)));
        assertEquals(2, joined.size());
        assertEquals(16.0 + 7.0, area(joined), 1e-9);
        List<?> separate = a.add(new java.util.ArrayList<ROI>(Arrays.asList(apart, alone)));
        assertEquals(3, separate.size());
        assertEquals(16.0 + 4.0 + 1.0, area(separate), 1e-9);
    }

    @Test
    void erodeAndDilate() throws Exception
    {
        RectangularROI square = new RectangularROI(-5.0, -5.0, 10.0, 10.0, ROIState.NORMAL);
        square.setSlice(2);
        List<?> dilated = square.dilate(1.0);
        assertEquals(1, dilated.size());
        // the square, four 10 x 1 strips and four quarter discs at the corners
        assertEquals(100.0 + 40.0 + Math.PI, area(dilated), 0.05);
        // The dilated ROI keeps the slice of the original.
        assertEquals(2, ((ROI)dilated.get(0)).getSlice());
        List<?> eroded = square.dilate(-1.0);
        // Eroding by 1 mm trims each side, leaving 8 x 8 = 64 with square corners.
        assertEquals(64.0, area(eroded), 1e-6);
        // eroded right away
        assertEquals(0, new RectangularROI(0, 0, 1.0, 1.0, ROIState.NORMAL).dilate(-1.0).size());
        // the smoothing of an outline fills a notch narrower than the rolling disc
        IrregularROI notched = new IrregularROI(new double[] { 0, 10, 10, 5.5, 5, 4.5, 0 },
                                                new double[] { 0, 0, 10, 10, 5, 10, 10 }, 7, ROIState.NORMAL);
        // The notch is a triangle with base 1 (x 4.5 to 5.5) and height 5, so the outline encloses
        // 100 − 2.5.
        assertEquals(100.0 - 2.5, notched.getShape().getSquareArea(), 1e-9);
        // A rolling disc of radius 2 cannot enter the 1 mm wide notch, so smoothing restores the
        // full square.
        assertEquals(100.0, area(notched.getSmoothed(2.0)), 0.05);
        assertEquals(100.0, area(notched.getSmoothed(0.0)), 1e-9);
    }

    @Test
    void contourAtALevel() throws Exception
    {
        // a bright ring: columns 2 to 7, rows 2 to 6, with a dark hole at column 4-5, row 4
        short[] pix = new short[2*N*N];
        // Slice 0 stays all zero. The ring is drawn in slice 1 at offset N*N: 6 columns by 5 rows,
        // 30 pixels, less the 2 dark ones, gives 28.
        for (int row = 2; row <= 6; row++)
            for (int column = 2; column <= 7; column++)
                pix[N*N + row*N + column] = 100;
        pix[N*N + 4*N + 4] = 0;
        pix[N*N + 4*N + 5] = 0;
        // Slice 0 has nothing above 50, and the result is null rather than an empty list.
        assertNull(ContourROI.getInstances(pix, PixelDataType.SHORT, null, 0, N, N, 1.0F, 1.0F, (byte)2, 50.0));
        // The arguments are slice 1, user colour 2 and level 50, midway between dark 0 and bright
        // 100. Slice and colour are both carried onto the ROI.
        List<?> rois = ContourROI.getInstances(pix, PixelDataType.SHORT, null, 1, N, N, 1.0F, 1.0F, (byte)2, 50.0);
        assertEquals(1, rois.size());
        ContourROI ring = (ContourROI)rois.get(0);
        assertEquals(30.0 - 2.0, ring.getShape().getSquareArea(), 1e-9);
        assertEquals(1, ring.getSlice());
        assertEquals(2, ring.getUserColour());
        // Once centred, pixel column 4, row 4 spans −1 to 0 on both axes, so (−0.5, −0.5) lies in
        // the hole. (−2.5, −2.5) lies on column 2, row 2, which is bright.
        assertFalse(ring.contains(new Marker(-0.5, -0.5)));
        assertTrue(ring.contains(new Marker(-2.5, -2.5)));

        // the worker contours the region clicked, at the value clicked or at the nearest edge
        ContourWorker worker = new ContourWorker(new Point2D.Double(2.5, 2.5), false, true, pix, PixelDataType.SHORT, null,
                                                 N, N, 1, 1.0F, 1.0F, (byte)0, null, false);
        List<?> found = worker.doInBackground();
        assertEquals(1, found.size());
        // The clicked point lies on a bright ring pixel, so the level taken is that pixel's value,
        // 100. The outline found is the ring with its hole.
        assertEquals(100.0, worker.getLevel(), 0.0);
        assertEquals(28.0, area(found), 1e-9);
        ContourWorker edge = new ContourWorker(new Point2D.Double(0.5, 3.5), true, false, pix, PixelDataType.SHORT, null,
                                               N, N, 1, 1.0F, 1.0F, (byte)0, null, false);
        List<?> outside = edge.doInBackground();
        // Clicked on a dark pixel, the level is the nearest edge, 50, midway between 0 and 100.
        assertEquals(50.0, edge.getLevel(), 0.0);
        // clicked in the dark: the region is the dark surround, holding the ring as a hole
        assertEquals(100.0 - 30.0, area(outside), 1e-9);
    }

    @Test
    void maskInsideAndOutside() throws Exception
    {
        // Spans x −3 to 1 and y −2 to 1. Shifted by the 5 mm centre, that is columns 2 to 5 and
        // rows 3 to 5, 4 x 3 = 12 pixels.
        RectangularROI rectangle = new RectangularROI(-3.0, -2.0, 4.0, 3.0, ROIState.NORMAL);
        List<ROI> rois = Arrays.<ROI>asList(rectangle);

        float[] inside = new float[N*N];
        Arrays.fill(inside, 7.0F);
        // The array passed in is overwritten in place: MASK_INSIDE sets the 12 pixels inside to
        // the mask value −1.
        ROI.getStats(rois, inside, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F, CombineMode.UNION, MaskAction.MASK_INSIDE, -1.0, null);
        float[] outside = new float[N*N];
        Arrays.fill(outside, 7.0F);
        rectangle.clearStats();
        ROI.getStats(rois, outside, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F, CombineMode.UNION, MaskAction.MASK_OUTSIDE, -1.0, null);
        int maskedInside = 0, maskedOutside = 0;
        for (int row = 0; row < N; row++)
            for (int column = 0; column < N; column++)
            {
                boolean in = column >= 2 && column <= 5 && row >= 3 && row <= 5;
                assertEquals(in ? -1.0F : 7.0F, inside[row*N + column], 0.0F);
                assertEquals(in ? 7.0F : -1.0F, outside[row*N + column], 0.0F);
                maskedInside += inside[row*N + column] < 0 ? 1 : 0;
                maskedOutside += outside[row*N + column] < 0 ? 1 : 0;
            }
        assertEquals(12, maskedInside);
        // The two masks are complements: 12 + 88 = 100 pixels.
        assertEquals(88, maskedOutside);

        // a slice with no ROI is masked outside a marker: all of it
        float[] empty = new float[N*N];
        // A marker has no area, so masking outside it covers the whole slice with the value 0.
        Arrays.fill(empty, 7.0F);
        assertNotNull(ROI.getStats(Arrays.<ROI>asList(new Marker(0.0, 0.0)), empty, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F,
                                   CombineMode.UNION, MaskAction.MASK_OUTSIDE, 0.0, null));
        for (float v : empty)
            assertEquals(0.0F, v, 0.0F);
    }

    @Test
    void selfIntersectingOutlineCountsEachLobe() throws Exception
    {
        // an hour-glass: two triangles of 2 x 1 mm, crossing at the origin
        IrregularROI hourGlass = new IrregularROI(new double[] { -1, 1, -1, 1 }, new double[] { -1, -1, 1, 1 }, 4, ROIState.NORMAL);
        // The edges from (1,−1) to (−1,1) and from (1,1) to (−1,−1) cross at the origin.
        assertTrue(hourGlass.selfIntersects());
        // A signed shoelace sum over these vertices cancels to 0, but the expected area counts
        // both triangles of area 1, giving 2.
        assertEquals(2.0, hourGlass.getShape().getSquareArea(), 1e-12);
        float[] ones = new float[N*N];
        Arrays.fill(ones, 1.0F);
        // The pixel mask also takes in both lobes.
        assertEquals(2.0, hourGlass.getStats(ones, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F, null).area, 1e-9);
        // The same four points in convex order form a square, with no crossing.
        assertFalse(new IrregularROI(new double[] { -1, 1, 1, -1 }, new double[] { -1, -1, 1, 1 }, 4, ROIState.NORMAL).selfIntersects());
    }

    @Test
    void edgesOfAnROI() throws Exception
    {
        // a point on the left or top edge is inside, on the right or bottom edge outside
        RectangularROI square = new RectangularROI(0.0, 0.0, 2.0, 2.0, ROIState.NORMAL);
        assertTrue(square.contains(new Marker(0.0, 1.0)));
        assertTrue(square.contains(new Marker(1.0, 0.0)));
        assertFalse(square.contains(new Marker(2.0, 1.0)));
        assertFalse(square.contains(new Marker(1.0, 2.0)));
        // a line with an end on the right edge is not held
        assertFalse(square.contains(new LineROI(0.5, 0.5, 2.0, 0.5, ROIState.NORMAL)));
        // Both ends, at x 0.5 and 1.5, lie strictly inside the square.
        assertTrue(square.contains(new LineROI(0.5, 0.5, 1.5, 0.5, ROIState.NORMAL)));
    }

    @Test
    void handlesMoveResizeRotateAndFlip() throws Exception
    {
        RectangularROI rectangle = new RectangularROI(0.0, 0.0, 4.0, 2.0, ROIState.EDITABLE);
        // The east handle changes only the width: dx 2 takes it from 4 to 6, and dy 7 is ignored.
        rectangle.resize(new EastHandle(0, 0, 5), 2.0, 7.0);
        assertEquals(new java.awt.geom.Rectangle2D.Double(0.0, 0.0, 6.0, 2.0), rectangle.getFrame());
        // The north-west corner moves by (1, −1), so x becomes 1, y becomes −1, the width shrinks
        // to 5 and the height grows to 3.
        rectangle.resize(new NorthWestHandle(0, 0, 5), 1.0, -1.0);
        assertEquals(new java.awt.geom.Rectangle2D.Double(1.0, -1.0, 5.0, 3.0), rectangle.getFrame());
        // The centre handle moves the whole rectangle by (−1, 1), back to the origin.
        rectangle.resize(new CentreHandle(0, 0, 5), -1.0, 1.0);
        assertEquals(new java.awt.geom.Rectangle2D.Double(0.0, 0.0, 5.0, 3.0), rectangle.getFrame());
        // Mirrored about x = 10, the right edge at 5 goes to 2·10 − 5 = 15.
        rectangle.flipHorizontal(new Point2D.Double(10.0, 0.0));
        assertEquals(new java.awt.geom.Rectangle2D.Double(15.0, 0.0, 5.0, 3.0), rectangle.getFrame());

        // an ellipse turned a right angle: dragging its east handle down lengthens its A axis
        EllipticalROI ellipse = new EllipticalROI(0.0, 0.0, 2.0, 1.0, Math.PI/2.0, ROIState.EDITABLE);
        // Turned by π/2, the A axis runs along y from −2 to 2. Dragging its east end from 2 to 4
        // makes it −2 to 4, a semi-axis of 3 centred at y = 1. Area is π·3·1.
        ellipse.resize(new EastHandle(0, 0, 5), 0.0, 2.0);
        assertEquals(Math.PI*3.0*1.0, ellipse.getSquareArea(), 1e-9);
        assertEquals(1.0, ellipse.getCentre().getY(), 1e-9);
        ellipse.setTheta(0.0);
        // With theta 0, the longest caliper width is the full A axis, 2·3 = 6.
        assertEquals(6.0, ellipse.getFeret().getMax(), 1e-12);
        ellipse.flipVertical(new Point2D.Double(0.0, 0.0));
        // Mirrored about y = 0, the centre at y 1 moves to −1.
        assertEquals(-1.0, ellipse.getCentre().getY(), 1e-9);

        // moving and flipping an outline, and editing its vertices
        IrregularROI triangle = new IrregularROI(new double[] { 0, 4, 0 }, new double[] { 0, 0, 3 }, 3, ROIState.EDIT_OUTLINE);
        // After moving by (1,1) and mirroring about x = 0, the vertices are (−1,1), (−5,1) and
        // (−1,4). (−2, 1.5) is inside, and the sides are 4, 3 and 5, a perimeter of 12.
        triangle.move(1.0, 1.0);
        triangle.flipHorizontal(new Point2D.Double(0.0, 0.0));
        assertTrue(triangle.contains(new Marker(-2.0, 1.5)));
        assertEquals(12.0, triangle.getPerimeter(), 1e-12);
        // Inserting at vertex 0 of the closed triangle adds two vertices, making 5, and leaves the
        // area at 6.
        assertTrue(triangle.insertTwoVertices(new VertexHandle(0, 0, 5, 0, 0)));
        assertEquals(5, triangle.getVertices().length);
        assertEquals(6.0, triangle.getShape().getSquareArea(), 1e-12);
        assertTrue(triangle.deleteVertex(new VertexHandle(0, 0, 5, 0, 1)));
        // A NORMAL-state outline refuses vertex deletion; only EDIT_OUTLINE allows it.
        assertFalse(new IrregularROI(new double[] { 0, 4, 0 }, new double[] { 0, 0, 3 }, 3, ROIState.NORMAL)
                        .deleteVertex(new VertexHandle(0, 0, 5, 0, 1)));
        // an open line gains one vertex at an end, two inside, and keeps at least two
        CurvedLineROI line = new CurvedLineROI(new double[] { 0, 4, 8 }, new double[] { 0, 0, 0 }, 3, ROIState.EDIT_OUTLINE);
        // At the last vertex of an open line only one vertex is added, 3 to 4. At an inner vertex
        // two are added, 4 to 6. All lie on y = 0, so the length stays 8.
        assertTrue(line.insertTwoVertices(new VertexHandle(0, 0, 5, 0, 2)));
        assertEquals(4, line.getVertices().length);
        assertTrue(line.insertTwoVertices(new VertexHandle(0, 0, 5, 0, 1)));
        assertEquals(6, line.getVertices().length);
        assertEquals(8.0, line.getLength(), 1e-12);
        // Vertex 5 is now the last one, and it alone moves to y 3.
        line.moveVertex(new VertexHandle(0, 0, 5, 0, 5), 8.0, 3.0);
        assertEquals(3.0, line.getVertices()[5].getY(), 0.0);
        // A straight LineROI has only its two ends and will not lose one.
        assertFalse(new LineROI(0, 0, 1, 1, ROIState.NORMAL).deleteVertex(new VertexHandle(0, 0, 5, 0, 0)));
    }

    /** A frame that records the ROIs handed to it. */
    private static class RecordingFrame implements CanAddROIToFrame
    {
        /**
         * Only addROIs, previewROIs and exchangeROIs record their arguments. Every other method
         * returns a fixed value or does nothing.
         */
        List<?> added = null;
        List<?> previewed = null;
        List<?> exchangedOld = null;
        List<?> exchangedNew = null;

        public boolean addROI(ROI roi) { return false; }
        public void addROIs(List rois) { this.added = rois; }
        public void exchangeROIs(List oldROIs, List newROIs) { this.exchangedOld = oldROIs; this.exchangedNew = newROIs; }
        public void previewROIs(List rois) { this.previewed = rois; }
        public void previewROI(ROI roi) { }
        public List getROIs() { return null; }
        public List getROIs(int sliceIndex) { return null; }
        public List getDeletedROIs() { return null; }
        public List getDeletedROIs(int sliceIndex) { return null; }
        public List getSelectedROIs() { return null; }
        public Integer getSelectedSlice() { return 0; }
        public boolean hasCurrentROIs() { return false; }
        public void maskImage(int s, List r, MaskAction a, double v, CombineMode c) { }
        public boolean unloadROIs() { return true; }
        public boolean unloadROIs(java.awt.Component frame) { return true; }
        public void showROIToolkit() { }
        public javax.swing.JFrame getFrame() { return null; }
    }

    /** Waits (up to 10 s) for a worker's done() to have run on the event thread. */
    private static void awaitFrame(java.util.function.BooleanSupplier handedOver) throws Exception
    {
        // Polls for up to 1000 × 10 ms. The empty invokeAndWait returns only after events already
        // queued on the event thread, such as done(), have run. On timeout it returns quietly, and
        // the assertions that follow meet null and fail.
        for (int i = 0; i < 1000 && !handedOver.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
        }
    }

    @Test
    void workersHandTheirROIsToTheFrame() throws Exception
    {
        // A 3-row by 4-column bright block: rows 2 to 4, columns 3 to 6, 12 mm².
        short[] pix = new short[N*N];
        for (int row = 2; row <= 4; row++)
            for (int column = 3; column <= 6; column++)
                pix[row*N + column] = 100;
        RecordingFrame frame = new RecordingFrame();
        ContourWorker worker = new ContourWorker(new Point2D.Double(4.0, 3.0), false, false, pix, PixelDataType.SHORT, null,
                                                 N, N, 0, 1.0F, 1.0F, (byte)3, frame, false);
        worker.execute();
        awaitFrame(() -> frame.added != null);
        assertEquals(1, frame.added.size());
        assertEquals(12.0, area(frame.added), 1e-9);
        // A non-preview worker never calls previewROIs.
        assertNull(frame.previewed);

        ContourWorker preview = new ContourWorker(new Point2D.Double(4.0, 3.0), false, false, pix, PixelDataType.SHORT, null,
                                                  N, N, 0, 1.0F, 1.0F, (byte)3, frame, true);
        preview.execute();
        awaitFrame(() -> frame.previewed != null);
        assertEquals(1, frame.previewed.size());

        // erode the contour by half a pixel: 3 x 2 mm are left of the 4 x 3 block
        MorphologicalOperationWorker erode = new MorphologicalOperationWorker(frame, frame.added, -0.5);
        erode.execute();
        awaitFrame(() -> frame.exchangedNew != null);
        // The exchange replaces the very contour ROI the first worker added, and the new list
        // holds its eroded form, 3 x 2 = 6 mm².
        assertSame(frame.added.get(0), frame.exchangedOld.get(0));
        assertEquals(6.0, area(frame.exchangedNew), 1e-6);
    }
}
