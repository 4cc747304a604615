package com.velsavia.multisliceimage;

/**
 * Thrown when a colour mapping name or file is not valid.
 */
public class InvalidColourMappingException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public InvalidColourMappingException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public InvalidColourMappingException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
