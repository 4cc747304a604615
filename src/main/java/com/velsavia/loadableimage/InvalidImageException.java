package com.velsavia.loadableimage;

/**
 * Thrown when an image cannot be read, created or is not valid.
 */
public class InvalidImageException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public InvalidImageException(final String message)
	{
		// Use this form when no other exception lies behind the failure.
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public InvalidImageException(final String message, final Throwable cause)
	{
		// Use this form when wrapping another exception, so getCause and the stack trace keep it.
		super(message, cause);
	}
}
