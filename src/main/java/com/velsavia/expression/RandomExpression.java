package com.velsavia.expression;

import java.util.Random;

/**
 * A node that draws a new random number at each evaluation, from a distribution with two
 * parameters. It is never folded into a constant and cannot be differentiated.
 */
abstract class RandomExpression extends BinaryExpression
{
	/**
	 * The random number generator shared by all random nodes.
	 */
	static final Random RANDOM = new Random();

	/**
	 * Creates the node.
	 * @param a the first parameter of the distribution.
	 * @param b the second parameter of the distribution.
	 */
	RandomExpression(Expression a, Expression b)
	{
		// simplify is overridden so that two constant parameters are not folded, because folding
		// would fix a single draw. With no derivative, any tree holding a random node cannot be
		// differentiated.
		super(a, b);
	}

	/** {@inheritDoc} */
	@Override
	public Expression simplify() { return this.make(this.a.simplify(), this.b.simplify()); }

	/** {@inheritDoc} */
	@Override
	Expression chain(Expression da, Expression db) { return null; }

	/** {@inheritDoc} */
	@Override
	public Expression differentiate(Variable v) { return null; }

	/** {@inheritDoc} */
	@Override
	public boolean isDifferentiable() { return false; }
} // class RandomExpression
