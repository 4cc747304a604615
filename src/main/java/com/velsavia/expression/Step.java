package com.velsavia.expression;

/**
 * Step function node: step(t, t0, y) is y when t &gt; t0, otherwise 0. Its derivative is the step
 * of the derivative of y (the jump at t0 is not differentiated).
 */
class Step extends Expression
{
	/**
	 * The argument t, the step position t0 and the value y after the step.
	 */
	private final Expression t, t0, y;

	/**
	 * Creates the node.
	 * @param t the argument.
	 * @param t0 the step position.
	 * @param y the value after the step.
	 */
	Step(Expression t, Expression t0, Expression y)
	{
		// The parts are final and are shared with the derivative, which reuses t and t0 unchanged.
		this.t = t;
		this.t0 = t0;
		this.y = y;
	}

	/** {@inheritDoc} */
	@Override
	public double evaluate()
	{
		// The comparison is strict, so at t == t0 the value is 0. For example, step(x, 2, 5) is 0
		// at x = 2 and 5 at x = 3.
		return (this.t.evaluate() > this.t0.evaluate()) ? this.y.evaluate() : 0.0;
	}

	/** {@inheritDoc} */
	@Override
	public Expression simplify()
	{
		Expression st = this.t.simplify(), st0 = this.t0.simplify(), sy = this.y.simplify();
		// A zero y gives zero whatever t and t0 are, and this is checked first.
		if (sy.isConstant(0.0))
			return sy;
		// When both t and t0 are constant, the step is decided now and leaves either y or zero.
		if (st instanceof Constant && st0 instanceof Constant)
			return (st.evaluate() > st0.evaluate()) ? sy : new Constant(0.0);
		return new Step(st, st0, sy);
	}

	/** {@inheritDoc} */
	@Override
	public Expression differentiate(Variable v)
	{
		// Only y is differentiated, so the result is null exactly when y cannot be differentiated.
		Expression dy = this.y.differentiate(v);
		return dy == null ? null : new Step(this.t, this.t0, dy);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDifferentiable() { return this.y.isDifferentiable(); }

	/**
	 * Returns the expression as step(t, t0, y).
	 */
	@Override
	public String toString() { return "step(" + this.t + ", " + this.t0 + ", " + this.y + ")"; }
} // class Step
