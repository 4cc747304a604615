package com.velsavia.expression;

/**
 * A node that applies a function of one argument to an operand expression.
 */
abstract class UnaryExpression extends Expression
{
	/**
	 * The operand.
	 */
	final Expression a;

	/**
	 * Creates the node.
	 * @param a the operand.
	 */
	UnaryExpression(Expression a)
	{
		this.a = a;
	}

	/**
	 * Applies the function to a value.
	 * @param x the value of the operand.
	 * @return the function value.
	 */
	abstract double apply(double x);

	/**
	 * Creates a node of the same kind for another operand.
	 * @param a the operand.
	 * @return the new node.
	 */
	abstract Expression make(Expression a);

	/**
	 * Returns the derivative of the function with respect to a variable, by the chain rule.
	 * @param da the derivative of the operand.
	 * @return the derivative.
	 */
	abstract Expression chain(Expression da);

	/**
	 * Returns the name of the function, as written in expressions.
	 * @return the name.
	 */
	abstract String name();

	/** {@inheritDoc} */
	@Override
	public double evaluate() { return this.apply(this.a.evaluate()); }

	/** {@inheritDoc} */
	@Override
	public Expression simplify()
	{
		// The operand is simplified first. If it becomes a Constant, the node folds to one
		// Constant holding apply() of its value; otherwise a node of the same kind is rebuilt
		// around it.
		Expression s = this.a.simplify();
		if (s instanceof Constant)
			return new Constant(this.apply(s.evaluate()));
		return this.make(s);
	}

	/** {@inheritDoc} */
	@Override
	public Expression differentiate(Variable v)
	{
		Expression da = this.a.differentiate(v);
		// A null operand derivative means the operand cannot be differentiated, so null is passed
		// up and chain() is never called.
		return da == null ? null : this.chain(da);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDifferentiable() { return this.a.isDifferentiable(); }

	/**
	 * Returns the expression in function form, e.g. sin(x).
	 */
	@Override
	public String toString() { return this.name() + "(" + this.a + ")"; }
} // class UnaryExpression
