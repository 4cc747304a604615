package com.velsavia.multisliceimage;

/**
 * A complex number with float real and imaginary parts: the value of one pixel of a
 * complex image.
 */
public final class Complex
{
	/** The real part. */
	private final float real;
	/** The imaginary part. */
	private final float imag;

	/**
	 * Creates a complex number.
	 * @param real the real part.
	 * @param imag the imaginary part.
	 */
	public Complex(final float real, final float imag)
	{
		this.real = real;
		this.imag = imag;
	}

	/**
	 * Returns the real part.
	 * @return the real part.
	 */
	public float getReal()
	{
		return this.real;
	}

	/**
	 * Returns the imaginary part.
	 * @return the imaginary part.
	 */
	public float getImag()
	{
		return this.imag;
	}

	/**
	 * Compares with another complex number of the same class, part by part.
	 * @param obj the other object.
	 * @return true if both parts are equal.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof Complex))
		{
			return false;
		}
		Complex that = (Complex) obj;
		// Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, unlike ==, so
		// equals stays reflexive and agrees with hashCode.
		return Float.compare(this.real, that.real) == 0 && Float.compare(this.imag, that.imag) == 0;
	}

	/**
	 * Returns a hash code consistent with {@link #equals}.
	 * @return the hash code.
	 */
	@Override
	public int hashCode()
	{
		// The factor 31 makes swapped parts, such as (1, 2) and (2, 1), usually hash differently.
		return 31 * Float.hashCode(this.real) + Float.hashCode(this.imag);
	}

	/**
	 * Returns the number as "re + im i".
	 * @return the text.
	 */
	@Override
	public String toString()
	{
		// A negative imaginary part is printed with a minus sign: (1, -2) gives "1.0 - 2.0i".
		return this.real + (this.imag < 0 ? " - " + (-this.imag) : " + " + this.imag) + "i";
	}
}
