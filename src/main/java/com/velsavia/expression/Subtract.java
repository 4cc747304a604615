package com.velsavia.expression;

/**
 * Subtraction node: a - b.
 */
class Subtract extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Subtract(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return x - y; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// A zero subtrahend is dropped, and 0 - b becomes a simplified negation of b; anything
		// else stays a subtraction.
		if (b.isConstant(0.0))
			return a;
		if (a.isConstant(0.0))
			return new Negate(b).simplify();
		return new Subtract(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// The derivative of a - b is da - db; the result is not simplified here.
		return new Subtract(da, db);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "-"; }

	/** {@inheritDoc} */
	@Override
	boolean isInfix() { return true; }
} // class Subtract
