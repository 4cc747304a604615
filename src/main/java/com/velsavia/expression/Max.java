package com.velsavia.expression;

/**
 * Maximum node: max(a, b). Its derivative is that of the larger operand (zero where the two are equal).
 */
class Max extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Max(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return (x > y) ? x : y; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// No simplifications of its own. Two constant operands are still folded by the base class.
		return new Max(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// Each Step keeps one derivative: da where a > b, and db where b > a. On a tie neither is
		// kept, so the sum is 0. For example, max(x, 3) at x = 5 gives dx.
		return new Add(new Step(this.a, this.b, da), new Step(this.b, this.a, db));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "max"; }
} // class Max
