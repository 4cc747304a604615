package com.velsavia.apps.fitter;

import com.velsavia.util.InvalidArgumentException;

import java.io.IOException;

/**
 * A variable fitted by the Fitter: its name, the range within which a fitted value is accepted,
 * the initial guess, and the scale by which the fitted value is multiplied in the output image.
 */
class FitVariable implements Cloneable
	{
	/**
	 * The name of the variable.
	 */
	private final String name;

	/**
	 * The lower limit (-Double.MAX_VALUE if none), the upper limit (Double.MAX_VALUE if none), the
	 * initial guess and the output scale (1 if none).
	 */
	private final Double min, max, guess, scale;

	/**
	 * Creates a fit variable. A limit, guess or scale that is null takes its default: no limit, a
	 * guess within the limits (their mid-point if both are set, otherwise 1 from the one that is
	 * set, otherwise 1), and a scale of 1.
	 *
	 * @param name  the name of the variable.
	 * @param min   the lower limit, or null.
	 * @param max   the upper limit, or null.
	 * @param guess the initial guess, or null.
	 * @param scale the output scale, or null.
	 * @throws InvalidArgumentException if the name is missing or holds characters other than letters
	 *                                  and digits, or the lower limit exceeds the upper limit.
	 */
	FitVariable(final String name, final Double min, final Double max, final Double guess, final Double scale)
		throws InvalidArgumentException
		{
		// The name is trimmed before checking, so an all-blank name is rejected and the stored
		// name has no surrounding spaces.
		if (name == null || name.trim().length() == 0)
			throw new InvalidArgumentException("no fit variable name");
		this.name = name.trim();
		// Character.isLetterOrDigit accepts Unicode letters and digits, but not '_' or spaces.
		for (int i = 0; i < this.name.length(); i++)
			if (!Character.isLetterOrDigit(this.name.charAt(i)))
				throw new InvalidArgumentException("illegal character '" + this.name.charAt(i) + "' in fit variable name " + this.name);
		// A missing limit is stored as ±Double.MAX_VALUE. toPresetString and toString test for
		// these values, so a limit given as exactly Double.MAX_VALUE is later shown as missing.
		this.min = (min == null) ? -Double.MAX_VALUE : min;
		this.max = (max == null) ? Double.MAX_VALUE : max;
		if (this.min > this.max)
			throw new InvalidArgumentException("minimum (" + this.min + ") of fit variable " + this.name +
											   " is greater than its maximum (" + this.max + ")");
		// The original arguments, not the filled-in limits, choose the default. Example: min 0,
		// max 10 gives 5; min 2 alone gives 3. A given guess is kept even if it lies outside the
		// limits.
		if (guess != null)
			this.guess = guess;
		else if (min != null && max != null)
			this.guess = (min + max) / 2.0;
		else if (min != null)
			this.guess = min + 1.0;
		else if (max != null)
			this.guess = max - 1.0;
		else
			this.guess = 1.0;
		this.scale = (scale == null) ? 1.0 : scale;
		}

	/**
	 * Creates a fit variable from its specification "var,min,max,guess,scale", where any field
	 * after the name may be missing, empty or "null".
	 *
	 * @param spec the specification.
	 * @throws IOException if the specification cannot be parsed.
	 */
	FitVariable(final String spec)
		throws IOException
		{
		// parse builds a complete variable, which the private copy constructor then copies into
		// this one.
		this(FitVariable.parse(spec));
		}

	/**
	 * Copies a fit variable.
	 *
	 * @param other the variable to copy.
	 */
	private FitVariable(final FitVariable other)
		{
		this.name = other.name;
		this.min = other.min;
		this.max = other.max;
		this.guess = other.guess;
		this.scale = other.scale;
		}

	/**
	 * Parses a specification "var,min,max,guess,scale".
	 *
	 * @param spec the specification.
	 * @return the fit variable.
	 * @throws IOException if the specification cannot be parsed.
	 */
	private static FitVariable parse(final String spec)
		throws IOException
		{
		if (spec == null)
			throw new IOException("no fit variable specification");
		// The limit -1 keeps trailing empty fields, so "a,,,," gives five fields. Fewer than five
		// fields are allowed; the values not given stay null.
		String[] fields = spec.split(",", -1);
		if (fields.length > 5)
			throw new IOException("too many values in fit variable specification \"" + spec + "\"");
		Double[] values = new Double[4];
		// Starts at 1 because field 0 is the name; values holds min, max, guess and scale in that
		// order.
		for (int i = 1; i < fields.length; i++)
			{
			String field = fields[i].trim();
			// "null" is what toPresetString writes for a missing limit, so that text reads back as
			// no limit.
			if (field.length() > 0 && !field.equals("null"))
				{
				try
					{
					values[i - 1] = Double.valueOf(field);
					}
				catch (NumberFormatException e)
					{
					throw new IOException("bad value \"" + field + "\" in fit variable specification \"" + spec + "\"");
					}
				}
			}
		try
			{
			return new FitVariable(fields[0], values[0], values[1], values[2], values[3]);
			}
		catch (InvalidArgumentException e)
			{
			// Callers of the string constructor deal only with IOException.
			throw new IOException(e.getMessage());
			}
		}

	/**
	 * Returns the name.
	 * @return the name of the variable.
	 */
	String getName() { return this.name; }

	/**
	 * Returns the lower limit.
	 * @return the lower limit; -Double.MAX_VALUE if there is none.
	 */
	Double getMin() { return this.min; }

	/**
	 * Returns the upper limit.
	 * @return the upper limit; Double.MAX_VALUE if there is none.
	 */
	Double getMax() { return this.max; }

	/**
	 * Returns the initial guess.
	 * @return the initial guess.
	 */
	Double getGuess() { return this.guess; }

	/**
	 * Returns the output scale.
	 * @return the scale by which fitted values are multiplied in the output.
	 */
	Double getScale() { return this.scale; }

	/**
	 * Returns the lower limit as a number.
	 * @return the lower limit.
	 */
	double getMinValue() { return this.min.doubleValue(); }

	/**
	 * Returns the upper limit as a number.
	 * @return the upper limit.
	 */
	double getMaxValue() { return this.max.doubleValue(); }

	/**
	 * Returns the initial guess as a number.
	 * @return the initial guess.
	 */
	double getInitialValue() { return this.guess.doubleValue(); }

	/**
	 * Returns the specification as stored in a preset: "(var,min,max,guess,scale)", with "null"
	 * for a missing limit.
	 * @return the preset text.
	 */
	String toPresetString()
		{
		// Double compared with a double is unboxed, so these tests compare values, not objects.
		return "(" + this.name + "," +
			   (this.min == -Double.MAX_VALUE ? "null" : this.min.toString()) + "," +
			   (this.max == Double.MAX_VALUE ? "null" : this.max.toString()) + "," +
			   this.guess + "," + this.scale + ")";
		}

	/**
	 * Returns a description of the variable.
	 */
	@Override
	public String toString()
		{
		return this.name + ": min=" + (this.min == -Double.MAX_VALUE ? "none" : this.min.toString()) +
			   ", max=" + (this.max == Double.MAX_VALUE ? "none" : this.max.toString()) +
			   ", guess=" + this.guess + ", scale=" + this.scale;
		}

	/**
	 * Returns a copy of the variable.
	 */
	@Override
	public Object clone()
		{
		// Double is immutable, so copying the references gives a copy that nothing can change
		// through the original.
		return new FitVariable(this);
		}
	}
