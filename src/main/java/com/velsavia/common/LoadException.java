package com.velsavia.common;

/**
 * Thrown when an image cannot be loaded into a display.
 */
public class LoadException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public LoadException(String message)
	{
		// The message is kept by Exception and returned by getMessage.
		super(message);
	}
}
