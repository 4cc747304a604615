package com.velsavia.expression;

/**
 * Tangent node: tan(a).
 */
class CorrectionOrder extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	CorrectionOrder(Expression a)
	{
		// The node is the tangent function, shown by name() as "tan".
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.tan(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new CorrectionOrder(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is a'/cos²(a). Where cos(a) is zero it divides by zero.
		return new Divide(da, new Multiply(new Cos(this.a), new Cos(this.a)));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "tan"; }
} // class CorrectionOrder
