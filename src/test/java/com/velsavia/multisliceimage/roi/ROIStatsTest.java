package com.velsavia.multisliceimage.roi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.PixelDataType;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statistics of each kind of ROI on a known image, checked by hand: a 10 x 10 image of 1 mm
 * pixels whose value is the column number (0 to 9). The pixel in column c spans c - 5 to
 * c - 4 mm.
 */
class ROIStatsTest
{
    /**
     * Rows and columns of the square test image. With 1 mm pixels, a coordinate in mm falls
     * straight on a pixel edge.
     */
    private static final int N = 10;

    /** The image: each pixel holds its column number. */
    private static float[] columns()
    {
        float[] data = new float[N*N];
        // Pixels run row by row, so i % N is the column and every row reads 0 to 9.
        for (int i = 0; i < data.length; i++)
            data[i] = i % N;
        return data;
    }

    private static ROIStats stats(ROI roi, float[] data) throws ROIException
    {
        // Offset 0 selects the only slice. With 1 mm pixels, the ROI coordinates below are
        // millimetres from the image centre.
        return roi.getStats(data, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F, null);
    }

    @Test
    void rectangleAreaMeanAndPixels() throws Exception
    {
        // columns 2 to 5, rows 3 to 5: 12 pixels of values 2, 3, 4, 5
        RectangularROI rectangle = new RectangularROI(-3.0, -2.0, 4.0, 3.0, ROIState.NORMAL);
        // The pixel listing is written to this stream. Autoflush pushes out each line before the
        // buffer is read back.
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        ROIStats stats = rectangle.getStats(columns(), PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F,
                                            MaskAction.NONE, 0.0, new PrintStream(pixels, true), false, null);
        assertEquals(12.0, stats.area, 0.0);
        assertEquals(3.5, stats.mean, 1e-12);
        // This is the population SD: the squared deviations 2.25, 0.25, 0.25 and 2.25, averaged
        // over 4, give 1.25.
        assertEquals(Math.sqrt(1.25), stats.sd, 1e-12);
        assertEquals(2.0, stats.min, 0.0);
        assertEquals(5.0, stats.max, 0.0);
        // The perimeter is 2*(4 + 3) = 14. The longest Feret diameter is the diagonal, sqrt(16 +
        // 9) = 5, and the shortest is the side, 3.
        assertEquals(14.0, rectangle.getPerimeter(), 0.0);
        assertEquals(5.0, rectangle.getFeret().getMax(), 1e-12);
        assertEquals(3.0, rectangle.getFeret().getMin(), 0.0);
        // the pixel intensities: one line "column row value" (1-relative) for each pixel
        String[] lines = pixels.toString(StandardCharsets.UTF_8.name()).trim().split("\\R");
        assertEquals(12, lines.length);
        // The first pixel is column 2, row 3 zero-based, printed 1-relative as 3 4.
        assertTrue(lines[0].trim().startsWith("3 4 "), lines[0]);
    }

    @Test
    void roisFromAFileOnAnImageFile(@TempDir File dir) throws Exception
    {
        // a UNC image of 2 slices of 20 x 10 pixels of 0.5 x 2 mm: each pixel holds its column
        // number plus 100 times its slice number
        MultiSliceImage image = new UNCImage(UNCPixFormat.getFormat(PixelDataType.SHORT), 3, new int[] { 2, 10, 20 });
        short[] pix = new short[2*10*20];
        for (int i = 0; i < pix.length; i++)
            pix[i] = (short)(i % 20 + 100*(i / 200));
        image.putPix(pix, false);
        image.setPixelXSize(0.5F);
        image.setPixelYSize(2.0F);
        String path = new File(dir, "image.unc").getPath();
        image.write(path);
        image.close();

        // columns 4 to 7 and rows 2 to 3 of the second slice: x from -3 to -1 mm, y from -6 to -2 mm
        List<ROI> rois = new LinkedList<ROI>();
        rois.add(new RectangularROI(-3.0, -6.0, 2.0, 4.0, ROIState.NORMAL));
        // Slices are zero-based: 1 is the second slice, whose values are 100 plus the column.
        rois.get(0).setSlice(1);
        File roiFile = new File(dir, "image.roi");
        try (Writer writer = new FileWriter(roiFile))
        {
            // The file records the image path, size and pixel sizes with the ROIs. The path is
            // checked on the ROI read back.
            ROI.write(rois, writer, path, 20, 10, 0.5F, 2.0F, PixelDataType.SHORT, null);
        }

        MultiSliceImage reopened = MultiSliceImage.getInstance(path, "r");
        List<?> read;
        try (InputStream stream = new FileInputStream(roiFile))
        {
            read = ROI.getROIs(stream);
        }
        ROI roi = (ROI)read.get(0);
        assertEquals(path, roi.getImageSource());
        int nColumns = reopened.getNCols(), nRows = reopened.getNRows();
        // The offset 1*20*10 = 200 picks the second slice out of the whole image's pixel array.
        ROIStats stats = roi.getStats(reopened.getPix(false), reopened.getPixelDataType(), nColumns, nRows,
                                      roi.getSlice()*nColumns*nRows, reopened.getPixelXSize(), reopened.getPixelYSize(), null);
        // 2 mm by 4 mm gives 8. Columns 4 to 7 hold 104 to 107, so the mean is 105.5.
        assertEquals(8.0, stats.area, 1e-12);
        assertEquals(105.5, stats.mean, 1e-12);
        assertEquals(104.0, stats.min, 0.0);
        assertEquals(107.0, stats.max, 0.0);
    }

    @Test
    void halfPixelsCountHalf() throws Exception
    {
        // from the middle of column 2 to the end of column 3: half of 2 and all of 3, one row
        ROIStats stats = stats(new RectangularROI(-2.5, 0.0, 1.5, 1.0, ROIState.NORMAL), columns());
        assertEquals(1.5, stats.area, 1e-12);
        // Each pixel is weighted by the part of it inside: (0.5*2 + 3)/1.5 = 2.667.
        assertEquals((0.5*2.0 + 3.0)/1.5, stats.mean, 1e-12);
        // the same area as a polygon gives the same figures
        ROIStats polygon = stats(new IrregularROI(new double[] { -2.5, -1.0, -1.0, -2.5 },
                                                  new double[] { 0.0, 0.0, 1.0, 1.0 }, 4, ROIState.NORMAL), columns());
        assertEquals(1.5, polygon.area, 1e-12);
        assertEquals(stats.mean, polygon.mean, 1e-12);
    }

    @Test
    void everyOtherKind() throws Exception
    {
        float[] data = columns();
        // an ellipse is given its exact area; it is centred on the line between columns 4 and 5
        ROIStats ellipse = stats(new EllipticalROI(0.0, 0.0, 3.0, 2.0, 0.3, ROIState.NORMAL), data);
        // The area is π*3*2. An ellipse is symmetric through its centre, and x = 0 maps column c
        // to 9 - c, so the mean is 4.5.
        assertEquals(Math.PI*6.0, ellipse.area, 1e-12);
        assertEquals(4.5, ellipse.mean, 1e-9);
        // a triangle of columns 0 to 3 (x -5 to -1), rows 0 to 3: half of a 4 x 4 square
        ROIStats triangle = stats(new IrregularROI(new double[] { -5, -1, -5 }, new double[] { -5, -5, -1 }, 3, ROIState.NORMAL), data);
        // The legs are 4 mm, so the area is 0.5*4*4 = 8.
        assertEquals(8.0, triangle.area, 1e-12);
        // the value of the marker is that of the pixel under it
        ROIStats marker = stats(new Marker(2.5, 0.5, ROIState.NORMAL), data);
        assertEquals(0.0, marker.area, 0.0);
        assertEquals(7.0, marker.mean, 0.0);
        // along a row from the centre of column 1 to the centre of column 7, interpolated
        LineROI line = new LineROI(-3.5, 0.5, 2.5, 0.5, ROIState.NORMAL);
        ROIStats lineStats = stats(line, data);
        assertEquals(0.0, lineStats.area, 0.0);
        // The values rise linearly from 1 to 7, so the mean is their midpoint, 4.
        assertEquals(4.0, lineStats.mean, 1e-12);
        assertEquals(1.0, lineStats.min, 1e-12);
        assertEquals(7.0, lineStats.max, 1e-12);
        assertEquals(6.0, line.getLength(), 0.0);
        // There is one profile point per mm: x is the distance along the line (0 to 6) and y is
        // the value.
        java.awt.geom.Point2D[] profile = line.getIntensityProfile(data, PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F, null);
        assertEquals(7, profile.length);
        assertEquals(1.0, profile[0].getY(), 1e-12);
        assertEquals(7.0, profile[6].getY(), 1e-12);
        assertEquals(6.0, profile[6].getX(), 1e-12);
        // a curved line along the row, then down a column
        CurvedLineROI bend = new CurvedLineROI(new double[] { -3.5, 0.5, 0.5 }, new double[] { 0.5, 0.5, 3.5 }, 3, ROIState.NORMAL);
        // 4 mm along the row plus 3 mm down the column.
        assertEquals(7.0, bend.getLength(), 0.0);
        // For this open line the perimeter comes out as twice the length.
        assertEquals(14.0, bend.getPerimeter(), 0.0);
        // The bend is at x = 0.5, the centre of column 5, so no point on the line has a value
        // above 5.
        assertTrue(stats(bend, data).max == 5.0);
        // a deleted ROI read from a file keeps the statistics saved with it
        RectangularROI deleted = new RectangularROI(-3.0, -2.0, 4.0, 3.0, ROIState.NORMAL);
        deleted.setSavedStats(new ROIStats(99.0));
        deleted.markDeleted();
        // Its own area would be 12, so 99 shows that the saved figures are the ones returned.
        assertEquals(99.0, stats(deleted, data).area, 0.0);
    }

    @Test
    void roiOutsideTheImageHasNoStatistics() throws Exception
    {
        // The squares span -2 to -1 and 2 to 3 mm on each axis and never meet. Their intersection
        // is empty, so no statistics come back.
        assertNull(ROI.getStats(java.util.Arrays.asList(new RectangularROI(-2, -2, 1, 1, ROIState.NORMAL),
                                                        new RectangularROI(2, 2, 1, 1, ROIState.NORMAL)),
                                columns(), PixelDataType.FLOAT, N, N, 0, 1.0F, 1.0F,
                                CombineMode.INTERSECTION, MaskAction.NONE, 0.0, null));
    }
}
