package com.velsavia.expression;

/**
 * Exponential node: exp(a).
 */
class Exp extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	Exp(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.exp(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new Exp(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is exp(a)·a', and it reuses this node for exp(a).
		return new Multiply(this, da);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "exp"; }
} // class Exp
