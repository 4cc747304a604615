/*
 * Round-trips ROIs through ROI.write and ROI.getROIs, via files and strings. It checks class,
 * geometry, slice, colour, annotation, image source, saved statistics and the Modified mark, then
 * checksums, dispim import and rejection of malformed text. Whether checksums are written and
 * required is read from the system property Startup.GCP_PROPERTY. Tests that need checksums switch
 * it on, and the AfterEach hook turns it off for the next test. everyKind builds the shared list
 * of eight ROIs, and writeAndRead writes a list to a string and parses it back.
 */
package com.velsavia.multisliceimage.roi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.platform.Startup;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writing ROIs of every kind to an ROI file and reading them back, in the native format and
 * the dispim format, with and without checksums.
 */
class ROIFileTest
{
    /**
     * A new directory per test, for the ROI files written to disk.
     */
    @TempDir
    File dir;

    @AfterEach
    void noChecksums()
    {
        // Set to false rather than cleared, so the next test starts with checksums off whatever
        // this one did.
        System.setProperty(Startup.GCP_PROPERTY, "false");
    }

    /** One ROI of each kind, each with its own slice and colour. */
    private static List<ROI> everyKind() throws ROIException
    {
        // The order is fixed because tests index the list: 1 is the Text, 4 the rectangle and 6
        // the joined Irregular ROI.
        List<ROI> rois = new ArrayList<ROI>();
        rois.add(new Marker(1.5, -2.25, ROIState.NORMAL));
        rois.add(new Text(3.0, 4.0, "left ventricle", ROIState.NORMAL));
        rois.add(new LineROI(-10.0, 12.45, 10.0, -12.45, ROIState.NORMAL));
        rois.add(new CurvedLineROI(new double[] { 0, 1, 2, 4 }, new double[] { 0, 2, 1, 3 }, 4, ROIState.NORMAL));
        rois.add(new RectangularROI(-12.0, -12.0, 24.0, 16.5, ROIState.NORMAL));
        rois.add(new EllipticalROI(2.0, -3.0, 12.0, 6.5, 0.4535, ROIState.NORMAL));
        IrregularROI irregular = new IrregularROI(new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 10 }, 4, ROIState.NORMAL);
        // Joining the small triangle (2,2), (4,2), (4,4), of area ½·2·2 = 2, into the 10 x 10
        // square leaves a hole, so the area checked later is 98.
        irregular.join(new IrregularROI(new double[] { 2, 4, 4 }, new double[] { 2, 2, 4 }, 3, ROIState.NORMAL));
        rois.add(irregular);
        List<Point2D[]> outline = new ArrayList<Point2D[]>();
        outline.add(new Point2D[] { new Point2D.Double(-5, -5), new Point2D.Double(-1, -5), new Point2D.Double(-1, -2) });
        rois.add(new ContourROI(outline, ROIState.NORMAL));
        for (int i = 0; i < rois.size(); i++)
        {
            // Slice runs 0 to 7 and colour i % 8 also runs 0 to 7, so every ROI differs in both
            // and a mix-up on reading shows.
            rois.get(i).setSlice(i);
            rois.get(i).setUserColour((byte)(i % 8));
        }
        // Index 4 is the rectangle. Its annotation is checked after reading, alongside the Text
        // ROI's text.
        rois.get(4).setAnnotation("liver");
        return rois;
    }

    private static List<ROI> writeAndRead(List<ROI> rois) throws IOException
    {
        StringWriter writer = new StringWriter();
        // Written to a StringWriter so the round trip needs no file. It uses the same image source
        // and image arguments as the file test.
        ROI.write(new LinkedList<ROI>(rois), writer, "/data/image1", 128, 128, 0.9375F, 0.9375F, PixelDataType.SHORT, null);
        return read(writer.toString());
    }

    @SuppressWarnings("unchecked")
    private static List<ROI> read(String text) throws IOException
    {
        // Encodes as UTF-8 to match the read. The raw list from getROIs is returned as List<ROI>,
        // hence the unchecked suppression.
        return ROI.getROIs(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void everyKindOfROIIsReadBackFromItsFile() throws Exception
    {
        List<ROI> rois = everyKind();
        File file = new File(this.dir, "every.roi");
        // The try block closes the writer, so the file is complete before it is opened for
        // reading.
        try (Writer writer = new FileWriter(file))
        {
            ROI.write(new LinkedList<ROI>(rois), writer, "/data/image1", 128, 128, 0.9375F, 0.9375F, PixelDataType.SHORT, null);
        }
        List<?> read;
        try (InputStream stream = new FileInputStream(file))
        {
            read = ROI.getROIs(stream);
        }

        assertEquals(rois.size(), read.size());
        for (int i = 0; i < rois.size(); i++)
        {
            ROI roi = (ROI)read.get(i);
            assertEquals(rois.get(i).getClass(), roi.getClass());
            // ROI equality is expected to cover geometry and slice. Colour and image source are
            // compared separately on the next lines.
            assertEquals(rois.get(i), roi, "geometry and slice of " + roi.getDescription());
            assertEquals(rois.get(i).getUserColour(), roi.getUserColour());
            assertEquals("/data/image1", roi.getImageSource());
        }
        // The Text ROI's string comes back as its annotation.
        assertEquals("left ventricle", ((ROI)read.get(1)).getAnnotation());
        assertEquals("liver", ((ROI)read.get(4)).getAnnotation());
        // the joined Irregular ROI keeps its hole: 100 - 2 mm^2
        assertEquals(98.0, ((ROI)read.get(6)).getShape().getSquareArea(), 1e-9);
        // the saved area of the rectangle is read back with the ROI
        assertEquals(24.0*16.5, ((ROI)read.get(4)).getSavedStats().area, 1e-9);

        // written again unchanged, the ROIs are not marked modified; moved, they are
        StringWriter again = new StringWriter();
        // The list just read is written back untouched, so none of its ROIs should be marked
        // Modified.
        ROI.write(read, again, "/data/image1", 128, 128, 0.9375F, 0.9375F, PixelDataType.SHORT, null);
        assertTrue(!again.toString().contains("Modified"), again.toString());
        ((ROI)read.get(0)).move(1.0, 0.0);
        again = new StringWriter();
        ROI.write(read, again, "/data/image1", 128, 128, 0.9375F, 0.9375F, PixelDataType.SHORT, null);
        assertTrue(again.toString().contains("Modified"));
    }

    @Test
    void toolsReadTheROIFileNamedInTheirPanel() throws Exception
    {
        // With no file set, getROIs throws UnsetFileException. With a file that does not exist, it
        // throws FileNotFoundException. Only a written file yields ROIs.
        ROIFileSelectionPanel panel = new ROIFileSelectionPanel(null, "contains the seeds");
        assertThrows(com.velsavia.io.UnsetFileException.class, panel::getROIs);
        panel.setFile(new File(this.dir, "missing.roi"));
        assertThrows(java.io.FileNotFoundException.class, panel::getROIs);
        File file = new File(this.dir, "seeds.roi");
        try (Writer writer = new FileWriter(file))
        {
            // Read back equal to a freshly built everyKind list, because ROI equality compares
            // values rather than identity.
            ROI.write(new LinkedList<ROI>(everyKind()), writer, "/data/image1", 128, 128, 1.0F, 1.0F, PixelDataType.SHORT, null);
        }
        panel.setFile(file);
        assertEquals(everyKind(), panel.getROIs());
    }

    @Test
    void checksummedFileIsReadAndTamperingIsRefused() throws Exception
    {
        // Checksums are on for both the write and the read in this test.
        System.setProperty(Startup.GCP_PROPERTY, "true");
        StringWriter writer = new StringWriter();
        List<ROI> rois = everyKind();
        // The image source holds backslashes and a space, and the checksummed text must still read
        // back in full.
        ROI.write(new LinkedList<ROI>(rois), writer, "C:\\images\\scan 1", 128, 128, 0.9375F, 0.9375F, PixelDataType.SHORT, null);
        String text = writer.toString();
        assertTrue(text.contains("Begin Checksum"));

        assertEquals(rois.size(), read(text).size());
        // move a rectangle corner by a micron: the checksum no longer matches
        String tampered = text.replace("X=-12; Y=-12; Width=24", "X=-12.001; Y=-12; Width=24");
        // Guards against the search text not appearing verbatim in the file, in which case nothing
        // would be tampered and the next check would mean nothing.
        assertTrue(!tampered.equals(text));
        IOException e = assertThrows(IOException.class, () -> read(tampered));
        assertTrue(e.getMessage().contains("checksum"), e.getMessage());
        // and a file without a checksum is refused when checksums are required
        System.setProperty(Startup.GCP_PROPERTY, "false");
        StringWriter plain = new StringWriter();
        // Written while checksums are off, so the text carries none. It is then read after they
        // are switched back on.
        ROI.write(new LinkedList<ROI>(rois), plain, "x", 128, 128, 1.0F, 1.0F, PixelDataType.SHORT, null);
        System.setProperty(Startup.GCP_PROPERTY, "true");
        assertThrows(IOException.class, () -> read(plain.toString()));
    }

    @Test
    void statisticsOfPixelsThatAreNotNumbersCanBeReadBack() throws Exception
    {
        System.setProperty(Startup.GCP_PROPERTY, "true");
        float[] pixels = new float[16];
        pixels[5] = Float.NaN;
        List<ROI> rois = new ArrayList<ROI>();
        // Coordinates are centred on the image, so this 4 x 4 mm square covers all 16 pixels,
        // including the NaN at row 1, column 1.
        rois.add(new RectangularROI(-2.0, -2.0, 4.0, 4.0, ROIState.NORMAL));
        rois.add(new LineROI(-2.0, -1.5, 2.0, -1.5, ROIState.NORMAL));
        for (ROI roi : rois)
            roi.getStats(pixels, PixelDataType.FLOAT, 4, 4, 0, 1.0F, 1.0F, null);
        assertTrue(Double.isNaN(rois.get(0).getStats().mean));
        // the line runs along the centres of the first row, clear of the NaN below it
        assertEquals(0.0, rois.get(1).getStats().mean, 0.0);
        List<ROI> read = writeAndRead(rois);
        assertEquals(2, read.size());
        // The area of 16 mm² is still read back alongside the NaN mean written under the checksum.
        assertEquals(16.0, read.get(0).getSavedStats().area, 0.0);
    }

    @Test
    void lineOfWholeLengthPassesTheChecksum() throws Exception
    {
        // the length 10 is written "10" but read back as 10.0: both ends must checksum the same
        System.setProperty(Startup.GCP_PROPERTY, "true");
        List<ROI> rois = new ArrayList<ROI>();
        // From (0,0) to (6,8) the length is √(36+64) = 10 exactly.
        rois.add(new LineROI(0.0, 0.0, 6.0, 8.0, ROIState.NORMAL));
        // Reading only succeeds if the checksum computed while writing equals the one computed
        // while reading.
        assertEquals(1, writeAndRead(rois).size());
    }

    @Test
    void dispimRegionsAreMovedToTheImageCentre() throws Exception
    {
        // Three dispim regions in pixel-free millimetre coordinates measured from the image
        // corner. The slice number is part of each image name.
        String dispim = "Rectangular_region Name=\"r1\" Image=\"scan slice 2\" \n" +
                        "X0=120.00 Y0=60.00 Width=15.00 Height=10.00 \nEnd_region\n" +
                        "Elliptical_region Name=\" \" Image=\"scan slice 1\" \n" +
                        "EX0=120.00 EY0=120.00 EA=15.00 EB=20.00  ROT=90.00\nEnd_region\n" +
                        "Irregular_region Name=\" \" Image=\"scan slice 3\" \nPoints=3\n" +
                        "120.00 120.00\n130.00 120.00\n130.00 140.00\nEnd_region\n";
        // 256 pixels of 0.9375 mm: the image centre is 120 mm from its corner
        List<?> rois = ROI.getROIs(new ByteArrayInputStream(dispim.getBytes(StandardCharsets.UTF_8)),
                                   0.9375F, 0.9375F, 256, 256);
        assertEquals(3, rois.size());
        RectangularROI rectangle = (RectangularROI)rois.get(0);
        // The centre of 120 mm is subtracted from each axis: X0 120 becomes 0 and Y0 60 becomes
        // −60, while width and height are kept.
        assertEquals(new RectangularROI(0.0, -60.0, 15.0, 10.0, ROIState.NORMAL).getFrame(), rectangle.getFrame());
        // From "scan slice 2" the slice becomes 1, so dispim slices count from 1 while ROI slices
        // count from 0. The image source keeps only "scan".
        assertEquals(1, rectangle.getSlice());
        assertEquals("r1", rectangle.getAnnotation());
        assertEquals("scan", rectangle.getImageSource());
        EllipticalROI ellipse = (EllipticalROI)rois.get(1);
        // ROT=90 is in degrees and is read back as π/2 radians.
        assertEquals(Math.PI/2.0, ellipse.getTheta(), 1e-12);
        // The ellipse centre at (120, 120) is exactly the image centre, so it lands on the origin.
        assertEquals(new Point2D.Double(0.0, 0.0), ellipse.getCentre());
        // The triangle (120,120), (130,120), (130,140) has area ½·10·20 = 100 mm², which is
        // unchanged by the shift.
        assertEquals(100.0, ((ROI)rois.get(2)).getShape().getSquareArea(), 1e-9);
        // on an image of 256 columns and 128 rows the centre is 120 mm across and 60 mm down
        List<?> wide = ROI.getROIs(new ByteArrayInputStream(dispim.getBytes(StandardCharsets.UTF_8)),
                                   0.9375F, 0.9375F, 256, 128);
        // With only 128 rows the vertical centre is 128 · 0.9375 / 2 = 60 mm, so the corner at
        // (120, 60) lands on the origin.
        assertEquals(new Point2D.Double(0.0, 0.0),
                     new Point2D.Double(((RectangularROI)wide.get(0)).getFrame().getX(), ((RectangularROI)wide.get(0)).getFrame().getY()));
        // dispim regions cannot be placed without the image size
        assertThrows(IOException.class,
                     () -> ROI.getROIs(new ByteArrayInputStream(dispim.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void malformedFilesAreRefused()
    {
        // The rectangle's shape line lacks Height.
        String noHeight = "Begin Rectangular ROI\nSlice=1\nBegin Shape\nX=1; Y=2; Width=3\nEnd Shape\nEnd Rectangular ROI\n";
        assertThrows(IOException.class, () -> read(noHeight));
        String unknown = "Begin Hexagonal ROI\nEnd Hexagonal ROI\n";
        IOException e = assertThrows(IOException.class, () -> read(unknown));
        // The error message names the unknown kind in lower case.
        assertTrue(e.getMessage().contains("hexagonal"), e.getMessage());
        // The final End Marker ROI line is missing.
        String unfinished = "Begin Marker ROI\nBegin Shape\nX=1; Y=2\nEnd Shape\n";
        assertThrows(IOException.class, () -> read(unfinished));
        // Points=5 announces five vertices, but only two follow.
        String tooFewPoints = "Begin Irregular ROI\nBegin Shape\nPoints=5\nX=1; Y=2\nX=2; Y=2\nEnd Shape\nEnd Irregular ROI\n";
        assertThrows(IOException.class, () -> read(tooFewPoints));
    }

    @Test
    void roisFailingTheirIntegrityCheckAreDropped() throws Exception
    {
        // Unlike the malformed cases, these parse but describe a rectangle of zero width and an
        // Irregular ROI of only two points. They are expected to be dropped silently rather than
        // fail the read.
        String text = "Begin Rectangular ROI\nBegin Shape\nX=1; Y=2; Width=0; Height=4\nEnd Shape\nEnd Rectangular ROI\n" +
                      "Begin Irregular ROI\nBegin Shape\nPoints=2\nX=1; Y=2\nX=2; Y=2\nEnd Shape\nEnd Irregular ROI\n" +
                      "Begin Marker ROI\nBegin Shape\nX=1; Y=-2.5E-4\nEnd Shape\nEnd Marker ROI\n";
        List<ROI> rois = read(text);
        assertEquals(1, rois.size());
        // The exponent form −2.5E-4 must parse to exactly the same double.
        assertEquals(-2.5E-4, ((Marker)rois.get(0)).getY(), 0.0);
        assertEquals(Arrays.asList("Marker"), Arrays.asList(rois.get(0).getDescription()));
    }
}
