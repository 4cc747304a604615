package com.velsavia.multisliceimage;

/**
 * Thrown when a requested item of information is not held by an InfoStorer.
 */
public class InfoNotFoundException extends Exception
{
	/**
	 * Creates the exception without a message.
	 */
	public InfoNotFoundException()
	{
		super();
	}

	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public InfoNotFoundException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public InfoNotFoundException(final String message, final Throwable cause)
	{
		// The cause is kept so the underlying failure shows in this exception's stack trace.
		super(message, cause);
	}
}
