package com.velsavia.multisliceimage.UNC;

import com.velsavia.multisliceimage.MultiSliceImageException;

/**
 * Thrown when a UNC format image is invalid or cannot be read or written.
 */
public class UNCException extends MultiSliceImageException
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public UNCException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public UNCException(final String message, final Throwable cause)
	{
		// The cause is passed up so that the original failure stays attached.
		super(message, cause);
	}
}
