package com.velsavia.expression;

/**
 * Natural logarithm node: ln(a).
 */
class NaturalLog extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	NaturalLog(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.log(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new NaturalLog(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is a'/a. At a = 0 it divides by zero.
		return new Divide(da, this.a);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "ln"; }
} // class NaturalLog
