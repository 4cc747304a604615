package com.velsavia.util;

/**
 * The orientation of the pages of a report.
 */
public enum PageOrientation
{
	/** taller than wide */
	PORTRAIT,
	/** wider than tall */
	LANDSCAPE;

	/**
	 * Gets the orientation named by a string (as given by {@link #toString()}).
	 * @param name the name, in any case.
	 * @return the orientation; PORTRAIT if the name is not recognised.
	 */
	public static PageOrientation get(String name)
	{
		for (PageOrientation o : values())
			if (o.name().equalsIgnoreCase(name))
				return o;
		// Unknown, empty or null names fall back to PORTRAIT instead of failing.
		return PORTRAIT;
	}
}
