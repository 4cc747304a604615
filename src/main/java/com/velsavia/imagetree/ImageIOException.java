package com.velsavia.imagetree;

/**
 * Thrown when an I/O error occurs while images from the tree are converted.
 */
public class ImageIOException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public ImageIOException(final String message)
	{
		// Used when there is no underlying exception to chain.
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public ImageIOException(final String message, final Throwable cause)
	{
		// The cause is kept so that its stack trace is reported with this exception.
		super(message, cause);
	}
}
