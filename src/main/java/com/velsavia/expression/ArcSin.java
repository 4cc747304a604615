package com.velsavia.expression;

/**
 * Arc sine node: asin(a).
 */
class ArcSin extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	ArcSin(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.asin(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new ArcSin(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is a'/sqrt(1 - a²). At a = ±1 the divisor is zero.
		return new Divide(da, new Sqrt(new Subtract(new Constant(1.0), new Multiply(this.a, this.a))));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "asin"; }
} // class ArcSin
