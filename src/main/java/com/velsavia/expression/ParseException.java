package com.velsavia.expression;

/**
 * Signals that the text of an expression could not be parsed.
 */
public class ParseException extends ExpressionException
{
	/**
	 * Creates an exception with a message.
	 * @param message the description of the parse error.
	 */
	public ParseException(String message)
	{
		// This extends ExpressionException, so a catch of ExpressionException also handles parse
		// errors.
		super(message);
	}
} // class ParseException
