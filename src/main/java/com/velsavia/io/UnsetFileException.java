package com.velsavia.io;

/**
 * Thrown when a file is asked for from a file selection panel in which no file has been set.
 */
public class UnsetFileException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public UnsetFileException(String message)
	{
		// Carries only a message. There is no cause to chain.
		super(message);
	}
}
