package com.velsavia.multisliceimage;

/**
 * Thrown when a colour mapping name or entries string is not valid. Unchecked, so that
 * getNativeColourMapping can report a stored mapping that cannot be read.
 */
public class InvalidColourMappingException extends IllegalArgumentException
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
		// Keeping the cause lets the underlying failure to read a stored mapping appear in the
		// stack trace.
		super(message, cause);
	}
}
