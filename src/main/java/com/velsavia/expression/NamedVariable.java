package com.velsavia.expression;

/**
 * A named value in an expression, whose value can be changed between evaluations.
 */
public class NamedVariable extends Expression
{
	/**
	 * The name of the variable.
	 */
	private final String name;

	/**
	 * The current value.
	 */
	private double value;

	/**
	 * Creates a variable.
	 * @param name the name used for the variable in expressions.
	 * @param value the initial value.
	 */
	public NamedVariable(String name, double value)
	{
		this.name = name;
		// The name is fixed, and the value is the only state that changes. simplify returns this
		// same object, so a compiled tree picks up each setValue at its next evaluate.
		this.value = value;
	}

	/**
	 * Returns the name.
	 * @return the name of the variable.
	 */
	public String getName() { return this.name; }

	/**
	 * Returns the current value.
	 * @return the value.
	 */
	public double getValue() { return this.value; }

	/**
	 * Sets the value.
	 * @param value the new value.
	 */
	public void setValue(double value) { this.value = value; }

	/** {@inheritDoc} */
	@Override
	public double evaluate() { return this.value; }

	/** {@inheritDoc} */
	@Override
	public Expression simplify() { return this; }

	/** {@inheritDoc} */
	@Override
	public Expression differentiate(Variable v) { return new Constant(v == this ? 1.0 : 0.0); }

	/** {@inheritDoc} */
	@Override
	public boolean isDifferentiable() { return true; }

	/**
	 * Returns the name.
	 */
	@Override
	public String toString() { return this.name; }
} // class NamedVariable
