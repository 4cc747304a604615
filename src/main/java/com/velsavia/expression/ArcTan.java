package com.velsavia.expression;

/**
 * Arc tangent node: atan(a).
 */
class ArcTan extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	ArcTan(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.atan(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new ArcTan(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is a'/(1 + a²). The divisor is at least 1, so this never divides by zero.
		return new Divide(da, new Add(new Constant(1.0), new Multiply(this.a, this.a)));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "atan"; }
} // class ArcTan
