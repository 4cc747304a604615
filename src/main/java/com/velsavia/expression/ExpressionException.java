package com.velsavia.expression;

/**
 * Signals an error in building or using an expression.
 */
public class ExpressionException extends Exception
{
	/**
	 * Creates an exception with a message.
	 * @param message the description of the error.
	 */
	public ExpressionException(String message)
	{
		// This is the base of the expression exceptions, so one catch of it also handles a
		// ParseException.
		super(message);
	}
} // class ExpressionException
