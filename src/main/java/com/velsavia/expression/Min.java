package com.velsavia.expression;

/**
 * Minimum node: min(a, b). Its derivative is that of the smaller operand (zero where the two are equal).
 */
class Min extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Min(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return (x < y) ? x : y; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// No simplifications of its own. Two constant operands are still folded by the base class.
		return new Min(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// Each Step keeps one derivative: da where a < b, and db where b < a. On a tie neither is
		// kept, so the sum is 0.
		return new Add(new Step(this.b, this.a, da), new Step(this.a, this.b, db));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "min"; }
} // class Min
