package com.velsavia.expression;

/**
 * Square root node: sqrt(a).
 */
class Sqrt extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	Sqrt(Expression a)
	{
		// The derivative is a'/(2·sqrt(a)), which reuses this node. At a = 0 it divides by zero.
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.sqrt(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new Sqrt(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		return new Divide(da, new Multiply(new Constant(2.0), this));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "sqrt"; }
} // class Sqrt
