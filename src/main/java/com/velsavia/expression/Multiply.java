package com.velsavia.expression;

/**
 * Multiplication node: a * b.
 */
class Multiply extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Multiply(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return x * y; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// The zero test comes first, so a zero factor always gives zero, even when the other
		// factor is one.
		if (a.isConstant(0.0) || b.isConstant(0.0))
			return new Constant(0.0);
		if (a.isConstant(1.0))
			return b;
		if (b.isConstant(1.0))
			return a;
		return new Multiply(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// This is the product rule, a'b + ab'. The result is not simplified.
		return new Add(new Multiply(da, this.b), new Multiply(this.a, db));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "*"; }

	/** {@inheritDoc} */
	@Override
	boolean isInfix() { return true; }
} // class Multiply
