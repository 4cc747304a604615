package com.velsavia.multisliceimage;

import com.velsavia.util.InvalidArgumentException;

/**
 * The ways of interpolating pixel values between the grid points of an image.
 */
public enum InterpolationType
{
	/** The value of the nearest pixel. */
	NEAREST_NEIGHBOUR("nearest neighbour", "nn"),
	/** Linear (bi- or tri-linear) interpolation. */
	LINEAR("linear", "linear"),
	/** Sinc interpolation in every direction. */
	SINC("sinc", "sinc"),
	/** Sinc interpolation within a slice, linear between slices. */
	SINC_IN_PLANE_LINEAR_OTHERWISE("sinc in-plane, linear through-plane", "sinclinear");

	/** The description shown to the user. */
	private final String description;
	/** The short name used for options and action commands. */
	private final String shortName;

	/**
	 * Creates a type.
	 * @param description the description shown to the user.
	 * @param shortName the short name for options and action commands.
	 */
	InterpolationType(final String description, final String shortName)
	{
		this.description = description;
		this.shortName = shortName;
	}

	/**
	 * Returns the type with a short name (or a description or constant name), ignoring case.
	 * @param name the name.
	 * @return the type.
	 * @throws InvalidArgumentException if there is no such type.
	 */
	public static InterpolationType get(final String name)
					throws InvalidArgumentException
	{
		// Types are tried in declaration order and the first match wins, so a name shared by two
		// types would resolve to the earlier one.
		for (InterpolationType type : InterpolationType.values())
		{
			// Matching is case-insensitive against all three names, so "NN", "nearest neighbour"
			// and "NEAREST_NEIGHBOUR" all give NEAREST_NEIGHBOUR. A null name matches nothing and
			// reaches the exception.
			if (type.shortName.equalsIgnoreCase(name) || type.description.equalsIgnoreCase(name)
				|| type.name().equalsIgnoreCase(name))
			{
				return type;
			}
		}
		throw new InvalidArgumentException("unknown interpolation type: \"" + name + "\"");
	}

	/**
	 * Returns the short name used for options and action commands.
	 * @return the short name.
	 */
	public String toShortString()
	{
		// get accepts this short name, so it reads back to the same type.
		return this.shortName;
	}

	/**
	 * Returns the description shown to the user.
	 * @return the description.
	 */
	@Override
	public String toString()
	{
		// get also accepts the description, so the text shown to the user reads back to the same
		// type.
		return this.description;
	}
}
