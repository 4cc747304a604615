package com.velsavia.expression;

/**
 * A node that applies an operator or a function of two arguments to two operand expressions.
 */
abstract class BinaryExpression extends Expression
{
	/**
	 * The first (left) operand.
	 */
	final Expression a;

	/**
	 * The second (right) operand.
	 */
	final Expression b;

	/**
	 * Creates the node.
	 * @param a the first operand.
	 * @param b the second operand.
	 */
	BinaryExpression(Expression a, Expression b)
	{
		// The operands are final, so a node never changes its children. Derivatives and simplified
		// trees share these subtrees.
		this.a = a;
		this.b = b;
	}

	/**
	 * Applies the operation to two values.
	 * @param x the value of the first operand.
	 * @param y the value of the second operand.
	 * @return the result.
	 */
	abstract double apply(double x, double y);

	/**
	 * Creates the simplified node for two simplified operands, neither of which need be constant.
	 * @param a the first operand.
	 * @param b the second operand.
	 * @return the node.
	 */
	abstract Expression make(Expression a, Expression b);

	/**
	 * Returns the derivative from the operands' derivatives.
	 * @param da the derivative of the first operand.
	 * @param db the derivative of the second operand.
	 * @return the derivative.
	 */
	abstract Expression chain(Expression da, Expression db);

	/**
	 * Returns the operator symbol (for infix display), or the function name.
	 * @return the symbol or name.
	 */
	abstract String name();

	/**
	 * Returns whether the node is shown as an infix operator rather than as a function.
	 * @return true for an infix operator.
	 */
	boolean isInfix() { return false; }

	/** {@inheritDoc} */
	@Override
	public double evaluate() { return this.apply(this.a.evaluate(), this.b.evaluate()); }

	/** {@inheritDoc} */
	@Override
	public Expression simplify()
	{
		// Both operands are simplified first, so make always receives simplified operands.
		Expression sa = this.a.simplify();
		Expression sb = this.b.simplify();
		// Two constant operands are folded by applying the operation once. For example, (2 + 3)
		// becomes Constant 5.
		if (sa instanceof Constant && sb instanceof Constant)
			return new Constant(this.apply(sa.evaluate(), sb.evaluate()));
		return this.make(sa, sb);
	}

	/** {@inheritDoc} */
	@Override
	public Expression differentiate(Variable v)
	{
		Expression da = this.a.differentiate(v);
		Expression db = this.b.differentiate(v);
		// If either operand has no derivative, the node has none either, and null is passed
		// upward.
		return (da == null || db == null) ? null : this.chain(da, db);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDifferentiable() { return this.a.isDifferentiable() && this.b.isDifferentiable(); }

	/**
	 * Returns the expression in infix form with parentheses, e.g. (x + y), or in function form,
	 * e.g. pow(x, y).
	 */
	@Override
	public String toString()
	{
		// Infix nodes are always wrapped in parentheses, so the text never depends on precedence.
		// For example, (x + 2) versus pow(x, 2).
		if (this.isInfix())
			return "(" + this.a + " " + this.name() + " " + this.b + ")";
		return this.name() + "(" + this.a + ", " + this.b + ")";
	}
} // class BinaryExpression
