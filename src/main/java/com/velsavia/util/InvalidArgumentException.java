package com.velsavia.util;

/**
 * Thrown when an argument (of a method, a command line or a dialog) is invalid.
 */
public class InvalidArgumentException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public InvalidArgumentException(String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and a cause.
	 * @param message the detail message.
	 * @param cause the cause.
	 */
	public InvalidArgumentException(String message, Throwable cause)
	{
		// Keeps the cause, so its stack trace is printed along with this exception's.
		super(message, cause);
	}
}
