package com.velsavia.multisliceimage;

/**
 * How a complex pixel value is reduced to a single real number for display or analysis.
 */
public enum ComplexMode
{
	/** The modulus of the complex value. */
	MAGNITUDE("magnitude"),
	/** The argument (phase angle, radians) of the complex value. */
	PHASE("phase"),
	/** The real part. */
	REAL("real"),
	/** The imaginary part. */
	IMAGINARY("imaginary");

	/** The mode used when none is chosen. */
	public static final ComplexMode DEFAULT_COMPLEX_MODE = MAGNITUDE;

	/** The lower-case name shown to the user. */
	private final String name;

	/**
	 * Creates a mode.
	 * @param name the name shown to the user.
	 */
	ComplexMode(final String name)
	{
		// toString returns this lower-case label, while name() and valueOf still use the
		// upper-case constant names.
		this.name = name;
	}

	/**
	 * Returns the name shown to the user.
	 * @return the lower-case name.
	 */
	@Override
	public String toString()
	{
		// Callers that parse user text need to match this label, not name().
		return this.name;
	}
}
