package com.velsavia.expression;

/**
 * A node of an expression tree built by the ExpressionParser. Leaves are constants and
 * variables; inner nodes are operators and functions of their operand expressions.
 */
public abstract class Expression
{
	/**
	 * Evaluates the expression with the current values of its variables.
	 * @return the value of the expression.
	 */
	public abstract double evaluate();

	/**
	 * Returns an equivalent expression with constant sub-expressions folded and trivial terms
	 * (adding zero, multiplying by one or zero ...) removed. Variables are kept as the same objects,
	 * so a simplified expression still follows changes of their values.
	 * @return the simplified expression.
	 */
	public abstract Expression simplify();

	/**
	 * Returns the derivative of this expression with respect to a variable.
	 * @param v the variable.
	 * @return the derivative (not simplified), or null if the expression cannot be differentiated.
	 */
	public abstract Expression differentiate(Variable v);

	/**
	 * Returns whether the expression can be differentiated symbolically.
	 * @return true if differentiate() gives a derivative.
	 */
	public abstract boolean isDifferentiable();

	/**
	 * Returns the expression prepared for repeated evaluation: the simplified tree.
	 * @return the compiled expression.
	 */
	public Expression compile()
	{
		// Leaves such as constants and variables are returned as they are, so a compiled tree
		// still reads the current values of its variables.
		return this.simplify();
	}

	/**
	 * Returns whether this expression is a constant with the given value.
	 * @param value the value.
	 * @return true if this is a Constant of that value.
	 */
	boolean isConstant(double value)
	{
		// The comparison is exact. -0.0 matches 0.0, and NaN matches no value.
		return (this instanceof Constant) && ((Constant)this).evaluate() == value;
	}
} // class Expression
