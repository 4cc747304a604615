package com.velsavia.importable;

/**
 * Thrown when a file cannot be read as an importable image.
 */
public class ImportableImageException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message what went wrong.
	 */
	public ImportableImageException(final String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 * @param message what went wrong.
	 * @param cause the exception that caused this one.
	 */
	public ImportableImageException(final String message, final Throwable cause)
	{
		// Keeping the cause leaves the underlying read or parse error in the stack trace.
		super(message, cause);
	}
}
