package com.velsavia.expression;

/**
 * Arc cosine node: acos(a).
 */
class ArcCos extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	ArcCos(Expression a)
	{
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return StrictMath.acos(x); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a) { return new ArcCos(a); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// This is the negation of the arcsine derivative, -a'/sqrt(1 - a²). At a = ±1 it divides
		// by zero.
		return new Negate(new Divide(da, new Sqrt(new Subtract(new Constant(1.0), new Multiply(this.a, this.a)))));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "acos"; }
} // class ArcCos
