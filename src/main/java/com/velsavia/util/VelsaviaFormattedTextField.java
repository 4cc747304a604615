package com.velsavia.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A formatted text field whose numbers are shown and read the same way in every locale: a point
 * as the decimal separator and no grouping, so that the text can also be parsed with
 * <code>Float.parseFloat</code> or <code>Integer.parseInt</code>.
 */
public class VelsaviaFormattedTextField extends JFormattedTextField
{
	/**
	 * Creates a field with a format; a decimal format is made locale-independent.
	 *
	 * @param format the format.
	 */
	public VelsaviaFormattedTextField(Format format)
	{
		super(localeIndependent(format));
	}

	/**
	 * Creates a field that holds a value; a number is shown in a locale-independent format.
	 *
	 * @param value the first value.
	 */
	public VelsaviaFormattedTextField(Object value)
	{
		super();
		// A value that is not a number keeps the default formatter.
		if (value instanceof Number)
		{
			// Integers and longs get an integer format so that no fraction is shown; other numbers
			// get the general number format.
			NumberFormat nf = (value instanceof Integer || value instanceof Long)
				? NumberFormat.getIntegerInstance(Locale.ROOT) : NumberFormat.getNumberInstance(Locale.ROOT);
			nf.setGroupingUsed(false);
			NumberFormatter formatter = new NumberFormatter(nf);
			// Makes an edited value come back as the same class as the first value, e.g. Float
			// rather than Long or Double.
			formatter.setValueClass(value.getClass());
			this.setFormatterFactory(new DefaultFormatterFactory(formatter));
		}
		// Set after the formatter factory, so the first value is already shown in the
		// locale-independent form.
		this.setValue(value);
	}

	/**
	 * Makes a decimal format use a point and no grouping.
	 *
	 * @param format the format.
	 * @return the same format, changed if it is a decimal format.
	 */
	private static Format localeIndependent(Format format)
	{
		if (format instanceof DecimalFormat)
		{
			DecimalFormat df = (DecimalFormat)format;
			// The given format object is changed in place, so its other users also see a point and
			// no grouping.
			df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
			df.setGroupingUsed(false);
		}
		return format;
	}
}
