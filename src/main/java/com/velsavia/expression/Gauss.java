package com.velsavia.expression;

/**
 * Gaussian random number node: gauss(m, s) gives a number drawn from the normal distribution
 * with mean m and standard deviation s at each evaluation.
 */
class Gauss extends RandomExpression
{
	/**
	 * Creates the node.
	 * @param a the mean.
	 * @param b the standard deviation.
	 */
	Gauss(Expression a, Expression b)
	{
		// Each evaluation returns a + b·z for a fresh standard normal z. For example, gauss(10, 2)
		// is 10 + 2z.
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return x + y * RANDOM.nextGaussian(); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b) { return new Gauss(a, b); }

	/** {@inheritDoc} */
	@Override
	String name() { return "gauss"; }
} // class Gauss
