package com.velsavia.expression;

/**
 * A constant number in an expression.
 */
public class Constant extends Expression
{
	/**
	 * The value of the constant.
	 */
	private final double value;

	/**
	 * Creates a constant.
	 * @param value the value.
	 */
	public Constant(double value)
	{
		// The value is final, so a Constant is never changed after construction.
		this.value = value;
	}

	/** {@inheritDoc} */
	@Override
	public double evaluate() { return this.value; }

	/** {@inheritDoc} */
	@Override
	public Expression simplify() { return this; }

	/** {@inheritDoc} */
	@Override
	public Expression differentiate(Variable v) { return new Constant(0.0); }

	/** {@inheritDoc} */
	@Override
	public boolean isDifferentiable() { return true; }

	/**
	 * Returns the value as text.
	 */
	@Override
	public String toString()
	{
		// whole numbers are shown without a fraction, e.g. 2 and not 2.0
		if (this.value == Math.rint(this.value) && Math.abs(this.value) < 1.0e15)
			return Long.toString((long)this.value);
		// The 1e15 bound is below 2^53, so every whole value that passes the check converts to
		// long exactly. Other values use Double.toString, such as 2.5, NaN, infinities and 1.0E15.
		return Double.toString(this.value);
	}
} // class Constant
