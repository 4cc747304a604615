package com.velsavia.expression;

/**
 * Cosine node: cos(a).
 */
class Cos extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	Cos(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.cos(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new Cos(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is -sin(a)·a'.
		return new Negate(new Multiply(new Sin(this.a), da));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "cos"; }
} // class Cos
