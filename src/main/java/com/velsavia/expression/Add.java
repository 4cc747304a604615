package com.velsavia.expression;

/**
 * Addition node: a + b.
 */
class Add extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Add(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return x + y; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// Only a constant zero operand is dropped. The test uses ==, so -0.0 counts as zero too.
		if (a.isConstant(0.0))
			return b;
		if (b.isConstant(0.0))
			return a;
		return new Add(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// This is the sum rule. The result is not simplified, so zero terms stay until simplify is
		// called.
		return new Add(da, db);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "+"; }

	/** {@inheritDoc} */
	@Override
	boolean isInfix() { return true; }
} // class Add
