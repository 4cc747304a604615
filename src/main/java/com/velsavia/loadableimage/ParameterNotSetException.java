package com.velsavia.loadableimage;

/**
 * Thrown when an image parameter (a pixel size, a scan time, ...) has not been set.
 */
public class ParameterNotSetException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public ParameterNotSetException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public ParameterNotSetException(final String message, final Throwable cause)
	{
		// The cause is kept so that its stack trace is reported along with this exception.
		super(message, cause);
	}
}
