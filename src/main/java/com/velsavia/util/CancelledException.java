package com.velsavia.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CancelledException extends Exception
{
	/**
	 * Creates the exception with the message "cancelled".
	 */
	public CancelledException()
	{
		super("cancelled");
	}

	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public CancelledException(String message)
	{
		super(message);
	}
}
