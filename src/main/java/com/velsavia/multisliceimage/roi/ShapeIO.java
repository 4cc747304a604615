package com.velsavia.multisliceimage.roi;

import com.velsavia.platform.Startup;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.zip.Adler32;

/**
 * Reads and writes the keyword=value lines of the shapes of ROIs in ROI files, such as
 * <code>X=-12; Y=-12; Width=24; Height=24</code>, keeping the checksum of the file.
 */
final class ShapeIO
{
    /** The format of coordinates and sizes in ROI files: up to six decimal places, e.g. "-12" or "24.836601". */
    static final DecimalFormat FORMAT = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    /** The format of small statistics in ROI files, e.g. "6.348455E-4". */
    static final DecimalFormat EXP_FORMAT = new DecimalFormat("0.######E0", DecimalFormatSymbols.getInstance(Locale.US));

    /** The keyword for the number of points of an outline. */
    static final String POINTS = "Points";

    /** Not instantiated. */
    private ShapeIO()
    {
    }

    /**
     * Reads a <code>keyword=value</code> item and the semicolon after it, if any.
     *
     * @param tokenizer the tokenizer.
     * @param keyword   the keyword expected (case is ignored).
     * @return the value.
     * @throws IOException if the keyword or value is not found.
     */
    static double readValue(ROIStreamTokenizer tokenizer,
                            String keyword)
        throws IOException
    {
        // Keywords are matched without regard to case, so "x=" is read as "X=".
        if (tokenizer.nextToken() != StreamTokenizer.TT_WORD ||
            tokenizer.sval.compareToIgnoreCase(keyword) != 0)
            throw new IOException("expected keyword \"" + keyword + "\" in ROI shape; got " + tokenizer.toString());
        if (tokenizer.nextToken() != ROIStreamTokenizer.EQUALSCHAR)
            throw new IOException("expected \"=\" after " + keyword + "; got " + tokenizer.toString());
        double value = tokenizer.getNumber(keyword);
        // The semicolon is optional so that the last item on a line can end without one; any other
        // token is pushed back for the next read.
        if (tokenizer.nextToken() != ROIStreamTokenizer.SEMICOLONCHAR)
            tokenizer.pushBack();
        return value;
    }

    /**
     * Tests whether the next token is the given keyword, leaving it unread.
     *
     * @param tokenizer the tokenizer.
     * @param keyword   the keyword (case is ignored).
     * @return true if the next token is the keyword.
     * @throws IOException if the stream cannot be read.
     */
    static boolean nextIs(ROIStreamTokenizer tokenizer,
                          String keyword)
        throws IOException
    {
        // The token is always pushed back, even when it matches, so the caller still reads the
        // keyword, for example through readValue.
        boolean is = tokenizer.nextToken() == StreamTokenizer.TT_WORD &&
                     tokenizer.sval.compareToIgnoreCase(keyword) == 0;
        tokenizer.pushBack();
        return is;
    }

    /**
     * Reads an outline: <code>Points=n</code> followed by n lines <code>X=x; Y=y</code>.
     *
     * @param tokenizer the tokenizer.
     * @return the vertices of the outline, in mm.
     * @throws IOException if the outline cannot be read.
     */
    static Point2D[] readPoints(ROIStreamTokenizer tokenizer)
        throws IOException
    {
        double count = readValue(tokenizer, POINTS);
        // The count is read as a double, so fractional and negative counts are rejected here.
        // Example: "Points=2.5" throws.
        if (count < 0.0D || count != StrictMath.rint(count))
            throw new IOException("invalid number of points in ROI shape: " + count);
        Point2D[] points = new Point2D[(int)count];
        for (int i = 0; i < points.length; i++)
        {
            double x = readValue(tokenizer, ROI.XTOKEN);
            double y = readValue(tokenizer, ROI.YTOKEN);
            points[i] = new Point2D.Double(x, y);
        }
        return points;
    }

    /**
     * Formats a <code>keyword=value</code> item, updating the checksum with the value as it
     * will be read.
     *
     * @param roi     the ROI being written.
     * @param keyword the keyword.
     * @param value   the value.
     * @param adler   the checksum; may be {@code null}.
     * @return the item.
     */
    static String item(ROI roi,
                       String keyword,
                       double value,
                       Adler32 adler)
    {
        // The same FORMAT is passed to the checksum as is used for the text, so that the checksum
        // covers the value as written.
        roi.updateChecksum(adler, value, FORMAT);
        return keyword + "=" + FORMAT.format(value);
    }

    /**
     * Formats an outline as read by {@link #readPoints}.
     *
     * @param roi    the ROI being written.
     * @param points the vertices, in mm.
     * @param indent the indent of each line.
     * @param adler  the checksum; may be {@code null}.
     * @return the lines of the outline.
     */
    static String points(ROI roi,
                         Point2D[] points,
                         String indent,
                         Adler32 adler)
    {
        // The count is written through item, so it enters the checksum before the points, in the
        // order readPoints reads them.
        StringBuilder builder = new StringBuilder(indent + item(roi, POINTS, points.length, adler) + Startup.NEW_LINE);
        for (Point2D p : points)
            builder.append(indent + item(roi, ROI.XTOKEN, p.getX(), adler) + "; " +
                           item(roi, ROI.YTOKEN, p.getY(), adler) + Startup.NEW_LINE);
        return builder.toString();
    }

    /**
     * Copies to a new ROI the properties that an ROI file keeps beside the shape: the
     * annotation, the colour and the slice.
     *
     * @param from the ROI to copy from.
     * @param to   the new ROI.
     * @return the new ROI.
     */
    static ROI copyProperties(ROI from, ROI to)
    {
        // The shape and the state are set by the constructor of the new ROI; they are not copied
        // here.
        to.setAnnotation(from.getAnnotation());
        to.setUserColour(from.getUserColour());
        to.setSlice(from.getSlice());
        return to;
    }
}
