package com.velsavia.util;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats that give the same text in every locale (a '.' decimal point and no
 * grouping), for files and for output that programs read back.
 */
public final class LocaleIndependentFormats
{
	/** The symbols used by every format here. */
	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

	/** No decimal places, e.g. "12". */
	public static final DecimalFormat noDPFormat = new DecimalFormat("0", SYMBOLS);

	/** Two decimal places, e.g. "12.35". */
	public static final DecimalFormat twoDPFormat = new DecimalFormat("0.00", SYMBOLS);

	/** Four decimal places, e.g. "12.3457". */
	public static final DecimalFormat fourDPFormat = new DecimalFormat("0.0000", SYMBOLS);

	/** Five decimal places, e.g. "12.34568". */
	public static final DecimalFormat fiveDPFormat = new DecimalFormat("0.00000", SYMBOLS);

	/** Six decimal places, e.g. "12.345678". */
	public static final DecimalFormat sixDPFormat = new DecimalFormat("0.000000", SYMBOLS);

	/** Six decimal places with an exponent, e.g. "1.234568E1". */
	public static final DecimalFormat sixDPExpFormat = new DecimalFormat("0.000000E0", SYMBOLS);

	/** A percentage with no decimal places, e.g. "35%" for 0.35. */
	public static final DecimalFormat noDPPercentageFormat = new DecimalFormat("0%", SYMBOLS);

	/** A percentage with one decimal place, e.g. "35.2%" for 0.352. */
	public static final DecimalFormat oneDPPercentageFormat = new DecimalFormat("0.0%", SYMBOLS);

	/** Two decimal places with an exponent, for short labels of very small or large values. */
	private static final DecimalFormat twoDPExpFormat = new DecimalFormat("0.00E0", SYMBOLS);

	/**
	 * Not instantiable.
	 */
	private LocaleIndependentFormats()
	{
	}

	/**
	 * Tells whether a non-integral value is too small or too large in magnitude to be
	 * shown in fixed-point form with the given number of decimal places.
	 * @param value the value.
	 * @param min the smallest magnitude shown in fixed-point form.
	 * @return true if the value needs an exponent.
	 */
	private static boolean needsExponent(double value, double min)
	{
		double a = Math.abs(value);
		// Zero never takes an exponent. For example, with min 1.0e-4 both 0.00005 and 12345678.9
		// need one, because 1.0e7 and above also do.
		return a != 0.0 && (a < min || a >= 1.0e7);
	}

	/**
	 * Formats a pixel value in full: with no decimal places for the integral pixel data
	 * types, and with six decimal places (with an exponent for very small or large values)
	 * for the others.
	 * @param value the pixel value.
	 * @param type the pixel data type of the image.
	 * @param mode the complex mode in which the value was taken from a complex image.
	 * @return the formatted value.
	 */
	public static String getPixelValueString(double value, PixelDataType type, ComplexMode mode)
	{
		// Integral types are rounded to a whole number with DecimalFormat's default half-even
		// rounding, e.g. 12.5 gives "12".
		if (type.isIntegerType())
			return noDPFormat.format(value);
		// Below 1.0e-4, six places leave few significant digits, so 1.2345e-5 is written
		// "1.234500E-5" rather than "0.000012".
		return needsExponent(value, 1.0e-4) ? sixDPExpFormat.format(value) : sixDPFormat.format(value);
	}

	/**
	 * Formats a pixel value briefly, for labels: with no decimal places for the integral
	 * pixel data types, and with two decimal places (with an exponent for very small or
	 * large values) for the others.
	 * @param value the pixel value.
	 * @param type the pixel data type of the image.
	 * @param mode the complex mode in which the value was taken from a complex image.
	 * @return the formatted value.
	 */
	public static String getShortPixelValueString(double value, PixelDataType type, ComplexMode mode)
	{
		if (type.isIntegerType())
			return noDPFormat.format(value);
		// With two places, a value such as 0.004 would print as "0.00", so it is written
		// "4.00E-3".
		return needsExponent(value, 0.01) ? twoDPExpFormat.format(value) : twoDPFormat.format(value);
	}
}
