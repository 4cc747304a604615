package com.velsavia.imagetree;

/**
 * Thrown when an image cannot be created from the images in the tree.
 */
public class ImageCreationException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public ImageCreationException(final String message)
	{
		// Used when there is no underlying exception to chain.
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public ImageCreationException(final String message, final Throwable cause)
	{
		// The cause is kept so that its stack trace is reported with this exception.
		super(message, cause);
	}
}
