package com.velsavia.expression;

/**
 * A variable of an expression that can be an independent variable or a fitted parameter, and
 * with respect to which an expression can be differentiated.
 */
public class Variable extends NamedVariable
{
	/**
	 * Creates a variable.
	 * @param name the name used for the variable in expressions.
	 * @param value the initial value.
	 */
	public Variable(String name, double value)
	{
		// The name and value go to NamedVariable; this class adds no fields.
		super(name, value);
	}
} // class Variable
