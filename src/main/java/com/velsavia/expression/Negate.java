package com.velsavia.expression;

/**
 * Unary minus node: -a.
 */
class Negate extends UnaryExpression
{
	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	Negate(Expression a)
	{
		// make removes a double negation, so -(-a) simplifies to a itself.
		super(a);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x) { return -x; }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a)
	{
		// minus minus a is a
		return (a instanceof Negate) ? ((Negate)a).a : new Negate(a);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da)
	{
		// The derivative is -a'. A double negation here is removed only when the result is
		// simplified.
		return new Negate(da);
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "-"; }

	/**
	 * Returns the expression as -a.
	 */
	@Override
	public String toString() { return "-" + this.a; }
} // class Negate
