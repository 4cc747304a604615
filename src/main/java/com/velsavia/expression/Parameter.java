package com.velsavia.expression;

/**
 * A variable that is a parameter of a fitted function.
 */
public class Parameter extends Variable
{
	/**
	 * Creates a parameter.
	 * @param name the name used for the parameter in expressions.
	 * @param value the initial value.
	 */
	public Parameter(String name, double value)
	{
		// The name and value are passed to Variable unchanged.
		super(name, value);
	}
} // class Parameter
