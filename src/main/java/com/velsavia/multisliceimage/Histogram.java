package com.velsavia.multisliceimage;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;

/**
 * A histogram of pixel values: bin i counts the values from
 * <code>histoMin + i * binWidth</code> up to the next bin. Complex values are binned as a real
 * value chosen by a {@link ComplexMode}; colours by their luminance.
 */
public class Histogram implements Cloneable
{
	/** The largest number of bins that a histogram is given by default. */
	private static final int MAX_BINS = 65536;
	/** The number of bins used for floating-point data. */
	private static final int FLOAT_BINS = 1024;

	/** The count in each bin. */
	public double[] count;
	/** The lower edge of the first bin. */
	private double histoMin;
	/** The largest value binned. */
	private double histoMax;
	/** The width of each bin. */
	private double binWidth;
	/** Whether the values binned are whole numbers. */
	private boolean integral;

	/**
	 * Creates the histogram of all the pixels of an array.
	 * @param pixels the pixel array.
	 * @param type the pixel data type.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public Histogram(final Object pixels, final PixelDataType type)
					throws MultiSliceImageException
	{
		this(pixels, type, ComplexMode.MAGNITUDE);
	}

	/**
	 * Creates the histogram of all the pixels of an array.
	 * @param pixels the pixel array.
	 * @param type the pixel data type.
	 * @param mode how complex values are binned.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public Histogram(final Object pixels, final PixelDataType type, final ComplexMode mode)
					throws MultiSliceImageException
	{
		this(pixels, 0, Histogram.nPixels(pixels, type), type, mode);
	}

	/**
	 * Creates the histogram of some of the pixels of an array.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public Histogram(final Object pixels, final int offset, final int length, final PixelDataType type)
					throws MultiSliceImageException
	{
		this(pixels, offset, length, type, ComplexMode.MAGNITUDE);
	}

	/**
	 * Creates the histogram of some of the pixels of an array, over their own range.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @param mode how complex values are binned.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public Histogram(final Object pixels, final int offset, final int length, final PixelDataType type,
					 final ComplexMode mode)
					throws MultiSliceImageException
	{
		this(pixels, offset, length, type, Histogram.getMinMax(pixels, offset, length, type, mode), mode);
	}

	/**
	 * Creates the histogram of some of the pixels of an array over a given range.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @param min the lower edge of the first bin.
	 * @param max the largest value binned; larger values go in the last bin.
	 * @param mode how complex values are binned.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public Histogram(final Object pixels, final int offset, final int length, final PixelDataType type,
					 final double min, final double max, final ComplexMode mode)
					throws MultiSliceImageException
	{
		this(pixels, offset, length, type, min, max, Histogram.calcBinWidth(min, max, type, mode), mode);
	}

	/**
	 * Creates the histogram of some of the pixels of an array over a given range and bin width.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @param min the lower edge of the first bin.
	 * @param max the largest value binned; larger values go in the last bin.
	 * @param binWidth the width of each bin.
	 * @param mode how complex values are binned.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public Histogram(final Object pixels, final int offset, final int length, final PixelDataType type,
					 final double min, final double max, final double binWidth, final ComplexMode mode)
					throws MultiSliceImageException
	{
		this.histoMin = min;
		this.histoMax = max;
		this.binWidth = binWidth;
		this.integral = Histogram.isWholeNumber(type);
		this.count = new double[Histogram.calcNBins(min, max, type, mode, binWidth)];
		this.addValues(pixels, offset, length, type, mode);
	}

	/**
	 * Creates a histogram from counts already made.
	 * @param counts the count in each bin (used, not copied).
	 * @param min the lower edge of the first bin.
	 * @param binWidth the width of each bin.
	 */
	public Histogram(final double[] counts, final double min, final double binWidth)
	{
		this.count = counts;
		this.histoMin = min;
		this.binWidth = binWidth;
		this.histoMax = min + counts.length * binWidth;
	}

	/**
	 * Helper for the constructors: takes the range from a min/max pair.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @param minMax the range.
	 * @param mode how complex values are binned.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	private Histogram(final Object pixels, final int offset, final int length, final PixelDataType type,
					  final double[] minMax, final ComplexMode mode)
					throws MultiSliceImageException
	{
		this(pixels, offset, length, type, minMax[0], minMax[1], mode);
	}

	/**
	 * Creates the histogram of all the pixels of an image.
	 * @param image the image.
	 * @return the histogram.
	 * @throws InvalidImageException if the pixels cannot be read.
	 */
	public static Histogram getInstance(final LoadableImage image)
					throws InvalidImageException
	{
		return new Histogram(image.getPix(), image.getPixelDataType());
	}

	/**
	 * Gets the number of pixels in an array.
	 * @param pixels the array.
	 * @param type the pixel data type.
	 * @return the number of pixels.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	private static int nPixels(final Object pixels, final PixelDataType type)
					throws MultiSliceImageException
	{
		try
		{
			return type.getNPixels(pixels);
		}
		catch (IllegalArgumentException e)
		{
			throw new MultiSliceImageException(e.getMessage(), e);
		}
	}

	/**
	 * Gets the minimum and maximum of all the pixels of an array.
	 * @param pixels the pixel array.
	 * @param type the pixel data type.
	 * @param mode how complex values are reduced (null for magnitude).
	 * @return the minimum and the maximum; 0 and 0 for an empty array.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public static double[] getMinMax(final Object pixels, final PixelDataType type, final ComplexMode mode)
					throws MultiSliceImageException
	{
		return Histogram.getMinMax(pixels, 0, Histogram.nPixels(pixels, type), type, mode);
	}

	/**
	 * Gets the minimum and maximum of some of the pixels of an array.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @param mode how complex values are reduced (null for magnitude).
	 * @return the minimum and the maximum; 0 and 0 when there are no pixels.
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	private static double[] getMinMax(final Object pixels, final int offset, final int length,
									  final PixelDataType type, final ComplexMode mode)
					throws MultiSliceImageException
	{
		if (length == 0)
		{
			return new double[] {0.0, 0.0};
		}
		int nPixels = Histogram.nPixels(pixels, type);
		ComplexMode m = (mode == null) ? ComplexMode.MAGNITUDE : mode;
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = offset; i < offset + length; i++)
		{
			double v = SubPixArray.pixelValue(pixels, type, nPixels, i, m);
			if (v < min)
			{
				min = v;
			}
			if (v > max)
			{
				max = v;
			}
		}
		return new double[] {min, max};
	}

	/**
	 * Works out a bin width for a range of values: one unit for integer data (wider if the range
	 * would need more than 65536 bins), a 1024th of the range for other data.
	 * @param min the smallest value.
	 * @param max the largest value.
	 * @param type the pixel data type.
	 * @param mode how complex values are reduced.
	 * @return the bin width.
	 * @throws MultiSliceImageException if the range is not valid.
	 */
	public static double calcBinWidth(final double min, final double max, final PixelDataType type,
									  final ComplexMode mode)
					throws MultiSliceImageException
	{
		if (Double.isNaN(min) || Double.isNaN(max) || Double.isInfinite(max - min) || max < min)
		{
			throw new MultiSliceImageException("invalid histogram range " + min + " to " + max);
		}
		if (Histogram.isWholeNumber(type))
		{
			return Math.max(1.0, Math.ceil((max - min + 1.0) / MAX_BINS));
		}
		return (max > min) ? (max - min) / FLOAT_BINS : 1.0;
	}

	/**
	 * Tests whether a pixel type holds whole numbers: integer and colour types.
	 * @param type the pixel data type.
	 * @return true for whole numbers.
	 */
	private static boolean isWholeNumber(final PixelDataType type)
	{
		return (type.isIntegerType() || type == PixelDataType.UINT || type == PixelDataType.LONG
				|| type.isColourType()) && !type.isComplex();
	}

	/**
	 * Works out the number of bins needed to cover a range.
	 * @param min the smallest value.
	 * @param max the largest value.
	 * @param type the pixel data type.
	 * @param mode how complex values are reduced.
	 * @param binWidth the bin width.
	 * @return the number of bins, at least 1.
	 * @throws MultiSliceImageException if the range or width is not valid.
	 */
	public static int calcNBins(final double min, final double max, final PixelDataType type,
								final ComplexMode mode, final double binWidth)
					throws MultiSliceImageException
	{
		if (!(binWidth > 0.0) || max < min)
		{
			throw new MultiSliceImageException("invalid histogram bin width " + binWidth);
		}
		double n = Math.floor((max - min) / binWidth) + 1.0;
		if (n > Integer.MAX_VALUE - 8)
		{
			throw new MultiSliceImageException("too many histogram bins: " + n);
		}
		return (int) n;
	}

	/**
	 * Adds some of the pixels of an array to the histogram; values outside the range go in the
	 * first or last bin.
	 * @param pixels the pixel array.
	 * @param offset the first pixel.
	 * @param length the number of pixels.
	 * @param type the pixel data type.
	 * @param mode how complex values are binned (null for magnitude).
	 * @throws MultiSliceImageException if the array is not of the type.
	 */
	public void addValues(final Object pixels, final int offset, final int length, final PixelDataType type,
						  final ComplexMode mode)
					throws MultiSliceImageException
	{
		int nPixels = Histogram.nPixels(pixels, type);
		ComplexMode m = (mode == null) ? ComplexMode.MAGNITUDE : mode;
		for (int i = offset; i < offset + length; i++)
		{
			this.count[this.bin(SubPixArray.pixelValue(pixels, type, nPixels, i, m))]++;
		}
	}

	/**
	 * Gets the bin that a value falls in, clamped to the histogram.
	 * @param value the value.
	 * @return the bin index.
	 */
	private int bin(final double value)
	{
		int b = (int) Math.floor((value - this.histoMin) / this.binWidth);
		return Math.max(0, Math.min(this.count.length - 1, b));
	}

	/**
	 * Returns whether a bin is left out: the bin holding zero, when zeros are to be ignored.
	 * @param b the bin.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return true if the bin is left out.
	 */
	private boolean skipped(final int b, final boolean ignoreZero)
	{
		return ignoreZero && 0.0 >= this.histoMin && 0.0 <= this.histoMax && b == this.bin(0.0);
	}

	/**
	 * Gets the centre value of a bin: the middle of its range or, for whole-number values, the
	 * middle of the whole numbers it holds (a one-unit bin's value is its lower edge).
	 * @param b the bin.
	 * @return the centre value.
	 */
	private double centre(final int b)
	{
		double lower = this.histoMin + b * this.binWidth;
		if (this.integral)
		{
			return (Math.ceil(lower) + Math.ceil(lower + this.binWidth) - 1.0) / 2.0;
		}
		return lower + 0.5 * this.binWidth;
	}

	/**
	 * Returns the lower edge of the first bin.
	 * @return the histogram minimum.
	 */
	public double getHistoMin()
	{
		return this.histoMin;
	}

	/**
	 * Returns the largest value binned.
	 * @return the histogram maximum.
	 */
	public double getHistoMax()
	{
		return this.histoMax;
	}

	/**
	 * Returns the width of each bin.
	 * @return the bin width.
	 */
	public double getBinWidth()
	{
		return this.binWidth;
	}

	/**
	 * Gets the mean value, from the bin centres.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the mean, or 0 if there are no values.
	 */
	public double getMean(final boolean ignoreZero)
	{
		double sum = 0.0;
		double n = 0.0;
		for (int b = 0; b < this.count.length; b++)
		{
			if (!this.skipped(b, ignoreZero))
			{
				sum += this.count[b] * this.centre(b);
				n += this.count[b];
			}
		}
		return (n > 0.0) ? sum / n : 0.0;
	}

	/**
	 * Gets the standard deviation of the values, from the bin centres.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the standard deviation, or 0 if there are fewer than two values.
	 */
	public double getSD(final boolean ignoreZero)
	{
		double mean = this.getMean(ignoreZero);
		double sum = 0.0;
		double n = 0.0;
		for (int b = 0; b < this.count.length; b++)
		{
			if (!this.skipped(b, ignoreZero))
			{
				double d = this.centre(b) - mean;
				sum += this.count[b] * d * d;
				n += this.count[b];
			}
		}
		return (n > 1.0) ? Math.sqrt(sum / (n - 1.0)) : 0.0;
	}

	/**
	 * Gets the median value.
	 * @return the median.
	 */
	public double getMedian()
	{
		return this.getMedian(false);
	}

	/**
	 * Gets the median value.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the median.
	 */
	public double getMedian(final boolean ignoreZero)
	{
		return this.getCumulativeIntensity(0.5f, ignoreZero);
	}

	/**
	 * Gets the count of the highest bin.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the peak count.
	 */
	public double getPeakHeight(final boolean ignoreZero)
	{
		int peak = this.peakBin(ignoreZero);
		return (peak < 0) ? 0.0 : this.count[peak];
	}

	/**
	 * Gets the centre value of the highest bin.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the peak position.
	 */
	public double getPeakPosition(final boolean ignoreZero)
	{
		int peak = this.peakBin(ignoreZero);
		return (peak < 0) ? this.histoMin : this.centre(peak);
	}

	/**
	 * Finds the highest bin.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the bin, or -1 if all bins are left out.
	 */
	private int peakBin(final boolean ignoreZero)
	{
		int peak = -1;
		for (int b = 0; b < this.count.length; b++)
		{
			if (!this.skipped(b, ignoreZero) && (peak < 0 || this.count[b] > this.count[peak]))
			{
				peak = b;
			}
		}
		return peak;
	}

	/**
	 * Gets the value below which a fraction of the values lie, interpolating within the bin.
	 * @param fraction the fraction, 0 to 1.
	 * @param ignoreZero whether the bin holding zero is left out.
	 * @return the value.
	 */
	public double getCumulativeIntensity(final float fraction, final boolean ignoreZero)
	{
		double total = 0.0;
		for (int b = 0; b < this.count.length; b++)
		{
			if (!this.skipped(b, ignoreZero))
			{
				total += this.count[b];
			}
		}
		double target = fraction * total;
		double sum = 0.0;
		for (int b = 0; b < this.count.length; b++)
		{
			if (this.skipped(b, ignoreZero) || this.count[b] == 0.0)
			{
				continue;
			}
			if (sum + this.count[b] >= target)
			{
				double within = (target - sum) / this.count[b];
				return this.histoMin + (b + within) * this.binWidth;
			}
			sum += this.count[b];
		}
		return this.histoMax;
	}

	/**
	 * Gets the cumulative histogram: bin i holds the count of bins 0 to i.
	 * @return the cumulative histogram, with the same bins.
	 */
	public Histogram getCumulativeHistogram()
	{
		double[] cumulative = new double[this.count.length];
		double sum = 0.0;
		for (int b = 0; b < this.count.length; b++)
		{
			sum += this.count[b];
			cumulative[b] = sum;
		}
		Histogram h = new Histogram(cumulative, this.histoMin, this.binWidth);
		h.histoMax = this.histoMax;
		return h;
	}

	/**
	 * Gets the entropy of the distribution of values over the bins, in bits.
	 * @return the entropy.
	 */
	public double getEntropy()
	{
		double total = 0.0;
		for (double c : this.count)
		{
			total += c;
		}
		double entropy = 0.0;
		for (double c : this.count)
		{
			if (c > 0.0)
			{
				double p = c / total;
				entropy -= p * Math.log(p);
			}
		}
		return entropy / Math.log(2.0);
	}

	/**
	 * Copies the histogram, with its own counts.
	 * @return the copy.
	 */
	@Override
	public Object clone()
	{
		try
		{
			Histogram h = (Histogram) super.clone();
			h.count = this.count.clone();
			return h;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}
}
