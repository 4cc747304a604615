package com.velsavia.multisliceimage.Analyze;

import com.velsavia.multisliceimage.MultiSliceImageException;

/**
 * Thrown when an Analyze or NIfTI image or header is invalid or cannot be read or written.
 */
public class ANZException extends MultiSliceImageException
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public ANZException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public ANZException(final String message, final Throwable cause)
	{
		// Keeps the cause, as when a colour-mapping parse error is rewrapped, so the first failure
		// stays visible.
		super(message, cause);
	}
}
