package com.velsavia.expression;

/**
 * Power node: pow(a, b), a to the power b. The derivative uses the power rule when b is a constant,
 * otherwise d(a^b) = a^b (b' ln a + b a'/a).
 */
class Pow extends BinaryExpression
{
	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	Pow(Expression a, Expression b)
	{
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return StrictMath.pow(x, y); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b)
	{
		// An exponent of one gives the base. An exponent of zero gives 1 whatever the base is,
		// matching StrictMath.pow(0, 0) = 1.
		if (b.isConstant(1.0))
			return a;
		if (b.isConstant(0.0))
			return new Constant(1.0);
		return new Pow(a, b);
	}

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db)
	{
		// A constant exponent uses the power rule, so pow(x, 3) gives 3·pow(x, 2)·x'. The general
		// form contains ln a, so it is defined only for a > 0.
		return (this.b instanceof Constant)
		       ? new Multiply(new Multiply(this.b, new Pow(this.a, new Constant(this.b.evaluate() - 1.0))), da)
		       : new Multiply(this, new Add(new Multiply(db, new NaturalLog(this.a)),
		                                    new Divide(new Multiply(this.b, da), this.a)));
	}

	/** {@inheritDoc} */
	@Override
	String name() { return "pow"; }
} // class Pow
