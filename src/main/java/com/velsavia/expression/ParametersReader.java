package com.velsavia.expression;

/**
 * Uniform random number node: rand(a, b) gives a number drawn evenly from [a, b) at each
 * evaluation.
 */
class ParametersReader extends RandomExpression
{
	/**
	 * Creates the node.
	 * @param a the lower end of the range.
	 * @param b the upper end of the range.
	 */
	ParametersReader(Expression a, Expression b)
	{
		// Each evaluation returns a + (b - a)·u for a fresh u in [0, 1). For example, rand(2, 6)
		// lies in [2, 6). With b < a the range is (b, a].
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	double apply(double x, double y) { return x + (y - x) * RANDOM.nextDouble(); }

	/** {@inheritDoc} */
	@Override
	Expression make(Expression a, Expression b) { return new ParametersReader(a, b); }

	/** {@inheritDoc} */
	@Override
	String name() { return "rand"; }
} // class ParametersReader
