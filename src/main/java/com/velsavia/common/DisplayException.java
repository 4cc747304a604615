package com.velsavia.common;

/**
 * Thrown when an image or a slice cannot be displayed.
 */
public class DisplayException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public DisplayException(String message)
	{
		// The message is kept by Exception and returned by getMessage.
		super(message);
	}
}
