package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.PixelDataType;

import java.io.UnsupportedEncodingException;
import java.util.zip.Adler32;

/**
 * The statistics of the pixels inside an ROI: its area in mm<sup>2</sup> and, when pixel data
 * was given, the mean, standard deviation, minimum and maximum of the pixel values (each pixel
 * weighted by the proportion of it inside the ROI) and their histogram.
 */
public class ROIStats implements Cloneable
{
    /** The area in mm<sup>2</sup>. */
    public double area;
    /** The mean pixel value. */
    public double mean;
    /** The standard deviation of the pixel values. */
    public double sd;
    /** The minimum pixel value. */
    public double min;
    /** The maximum pixel value. */
    public double max;
    /** The histogram of the pixel values, or {@code null}. */
    public Histogram histo;
    /** True if the pixel value statistics are known, not just the area. */
    private final boolean hasValues;

    /**
     * Constructor for statistics holding only an area.
     *
     * @param area the area in mm<sup>2</sup>.
     */
    public ROIStats(double area)
    {
        this.area = area;
        // The other values stay 0 but are never reported: the save description leaves them out,
        // and the write description prints "N/A" in their place.
        this.hasValues = false;
    }

    /**
     * Constructor.
     *
     * @param area the area in mm<sup>2</sup>.
     * @param mean the mean pixel value.
     * @param sd   the standard deviation of the pixel values.
     * @param min  the minimum pixel value.
     * @param max  the maximum pixel value.
     */
    public ROIStats(double area,
                    double mean,
                    double sd,
                    double min,
                    double max)
    {
        this(area, mean, sd, min, max, null);
    }

    /**
     * Constructor.
     *
     * @param area  the area in mm<sup>2</sup>.
     * @param mean  the mean pixel value.
     * @param sd    the standard deviation of the pixel values.
     * @param min   the minimum pixel value.
     * @param max   the maximum pixel value.
     * @param histo the histogram of the pixel values; may be {@code null}.
     */
    public ROIStats(double area,
                    double mean,
                    double sd,
                    double min,
                    double max,
                    Histogram histo)
    {
        this.area = area;
        this.mean = mean;
        this.sd = sd;
        this.min = min;
        this.max = max;
        this.histo = histo;
        this.hasValues = true;
    }

    /**
     * Sets the area.
     *
     * @param area the area in mm<sup>2</sup>.
     */
    void setArea(double area)
    {
        this.area = area;
    }

    /**
     * Returns a copy of these statistics (the histogram is shared).
     *
     * @return a copy.
     */
    @Override
    public Object clone()
    {
        try
        {
            // This succeeds because the class implements Cloneable. The fields are primitives
            // except the histogram, so only the histogram is shared between the copies.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        { throw new InternalError(e.getMessage()); /* cannot happen */ }
    }

    /**
     * Formats a value so that the ROI file reader can read it back: six decimal places, an
     * exponent for small values (as in "6.348455E-4"), and "Infinity" for infinite values.
     *
     * @param value the value.
     * @return the formatted value.
     */
    static String format(double value)
    {
        // Double.toString writes "Infinity", "-Infinity" or "NaN", and Double.parseDouble reads
        // each of these back.
        if (Double.isInfinite(value) || Double.isNaN(value))
            return Double.toString(value);
        // FORMAT keeps only six decimal places and would round 6.348455E-4 to "0.000635", so small
        // values use the exponent form. Zero is excluded so that it is written as "0", not "0E0".
        if (value != 0.0D && StrictMath.abs(value) < 1.0E-3D)
            return ShapeIO.EXP_FORMAT.format(value);
        return ShapeIO.FORMAT.format(value);
    }

    /**
     * Tells whether the pixel value statistics can be written to an ROI file: the file has no
     * way of writing "not a number", so statistics of pixels that are not all numbers are
     * written as the area alone.
     *
     * @return true if the pixel value statistics are known and are numbers.
     */
    private boolean hasSaveableValues()
    {
        // getSaveDescription and updateChecksum must both use this same test; otherwise the
        // checksum would cover values that were not written, or miss values that were.
        return this.hasValues && !Double.isNaN(this.mean) && !Double.isNaN(this.sd) &&
               !Double.isNaN(this.min) && !Double.isNaN(this.max);
    }

    /**
     * Gets the values as written to the "Statistics:" line of an ROI file.
     *
     * @param type the pixel data type of the image.
     * @param mode the complex mode, if the data is complex; may be {@code null}.
     * @return the description, e.g. <code>Area=576; Mean=97.9; Std Dev=26.1; Min=33; Max=145</code>.
     */
    String getSaveDescription(PixelDataType type,
                              ComplexMode mode)
    {
        // The type and mode are not used in the text written here.
        StringBuilder builder = new StringBuilder(ROIStreamTokenizer.AREATOKEN + "=" + format(this.area));
        if (this.hasSaveableValues())
        {
            builder.append("; " + ROIStreamTokenizer.MEANTOKEN + "=" + format(this.mean));
            builder.append("; " + ROIStreamTokenizer.STDTOKEN + " " + ROIStreamTokenizer.DEVTOKEN + "=" + format(this.sd));
            builder.append("; " + ROIStreamTokenizer.MINTOKEN + "=" + format(this.min));
            builder.append("; " + ROIStreamTokenizer.MAXTOKEN + "=" + format(this.max));
        }
        return builder.toString();
    }

    /**
     * Updates a checksum with the values of {@link #getSaveDescription}, as the ROI file reader
     * will see them.
     *
     * @param adler the checksum.
     * @param type  the pixel data type of the image.
     * @param mode  the complex mode, if the data is complex; may be {@code null}.
     */
    void updateChecksum(Adler32 adler,
                        PixelDataType type,
                        ComplexMode mode)
    {
        // The values must be added in the same order as in getSaveDescription (area, mean, std
        // dev, min, max), because the checksum depends on the order of its input.
        updateChecksum(adler, this.area);
        if (this.hasSaveableValues())
        {
            updateChecksum(adler, this.mean);
            updateChecksum(adler, this.sd);
            updateChecksum(adler, this.min);
            updateChecksum(adler, this.max);
        }
    }

    /**
     * Updates a checksum with one value as written and read back.
     *
     * @param adler the checksum.
     * @param value the value.
     */
    private static void updateChecksum(Adler32 adler,
                                       double value)
    {
        try
        {
            // The value is formatted, parsed and printed again so that the checksum covers what
            // the reader will get back, not the full-precision value. Example: 1/3 is written as
            // "0.333333" and checked as "0.333333".
            adler.update(Double.toString(Double.parseDouble(format(value))).getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        { throw new InternalError(e.getMessage()); /* cannot happen */ }
    }

    /**
     * Gets the chosen values separated by spaces, for a statistics file.
     *
     * @param printArea      whether to include the area.
     * @param printMean      whether to include the mean and standard deviation.
     * @param printMin       whether to include the minimum.
     * @param printMax       whether to include the maximum.
     * @param printSumPixels whether to include the sum of the pixel values over the area (mean times area).
     * @param type           the pixel data type of the image.
     * @param mode           the complex mode, if the data is complex; may be {@code null}.
     * @return the values; "N/A" stands for values that are not known.
     */
    public String getWriteDescription(boolean printArea,
                                      boolean printMean,
                                      boolean printMin,
                                      boolean printMax,
                                      boolean printSumPixels,
                                      PixelDataType type,
                                      ComplexMode mode)
    {
        StringBuilder builder = new StringBuilder();
        if (printArea)
            builder.append(format(this.area));
        if (printMean)
            builder.append(" " + (this.hasValues ? format(this.mean) + " " + format(this.sd) : "N/A N/A"));
        if (printMin)
            builder.append(" " + (this.hasValues ? format(this.min) : "N/A"));
        if (printMax)
            builder.append(" " + (this.hasValues ? format(this.max) : "N/A"));
        if (printSumPixels)
            builder.append(" " + (this.hasValues ? format(this.mean * this.area) : "N/A"));
        // trim removes the leading space left when the area is not printed. Example: with only the
        // minimum chosen, " 33" becomes "33".
        return builder.toString().trim();
    }

    @Override
    public String toString()
    {
        return this.getSaveDescription(null, null);
    }
}
