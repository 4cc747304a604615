package com.velsavia.expression;

/**
 * Absolute value node: abs(a). Its derivative, a/abs(a) times that of a, is undefined where a is zero.
 */
class Abs extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	Abs(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.abs(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new Abs(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is a/abs(a) times a', and it reuses this node as the divisor. At a = 0 it
		// evaluates to 0/0, which is NaN.
		return new Multiply(new Divide(this.a, this), da);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "abs"; }
} // class Abs
