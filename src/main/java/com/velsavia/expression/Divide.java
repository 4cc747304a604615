package com.velsavia.expression;

/**
 * Division node: a / b.
 */
class Divide extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Divide(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return x / y; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// A zero numerator gives constant zero without looking at b.
		if (a.isConstant(0.0))
			return new Constant(0.0);
		// Dividing by a constant one returns the numerator itself.
		if (b.isConstant(1.0))
			return a;
		return new Divide(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// This is the quotient rule, (a'b - ab')/b².
		return new Divide(new Subtract(new Multiply(da, this.b), new Multiply(this.a, db)),
		                  new Multiply(this.b, this.b));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "/"; }

	/** {@inheritDoc} */
	@Override
	boolean isInfix() { return true; }
} // class Divide
