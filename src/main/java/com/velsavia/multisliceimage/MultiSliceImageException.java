package com.velsavia.multisliceimage;

import com.velsavia.loadableimage.InvalidImageException;

/**
 * Thrown when a MultiSliceImage operation fails.
 */
public class MultiSliceImageException extends InvalidImageException
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public MultiSliceImageException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public MultiSliceImageException(final String message, final Throwable cause)
	{
		// Keeping the cause preserves the underlying exception and its stack trace for whoever
		// catches this one.
		super(message, cause);
	}
}
