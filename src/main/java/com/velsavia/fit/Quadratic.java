package com.velsavia.fit;

/**
 * The function y = a*x*x + b*x + c of one parameter x, used to test the minimisers.
 */
class Quadratic implements Evaluator
{
	/**
	 * The coefficients.
	 */
	private final float a, b, c;

	/**
	 * Creates the function.
	 * @param a the coefficient of x*x.
	 * @param b the coefficient of x.
	 * @param c the constant term.
	 */
	Quadratic(float a, float b, float c)
	{
		this.a = a;
		this.b = b;
		this.c = c;
	}

	/** {@inheritDoc} */
	@Override
	public float evaluate(float[] p)
	{
		// This is Horner form of a*x*x + b*x + c. With a = 1, b = -2 and c = 3 it gives 2 at x =
		// 1, the minimum.
		return (this.a * p[0] + this.b) * p[0] + this.c;
	}

	/** {@inheritDoc} */
	@Override
	public int getNumberOfParameters() { return 1; }
} // class Quadratic
