package com.velsavia.expression;

/**
 * Sine node: sin(a).
 */
class Sin extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	Sin(Expression a)
	{
		// The derivative is cos(a)·a'.
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.sin(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new Sin(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		return new Multiply(new Cos(this.a), da);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "sin"; }
} // class Sin
