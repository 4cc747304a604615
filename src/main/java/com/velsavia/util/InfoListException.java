package com.velsavia.util;

/**
 * Thrown when information cannot be put into or taken from an {@link InfoList}.
 */
public class InfoListException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public InfoListException(String message)
	{
		// Only a message is carried; no cause is attached.
		super(message);
	}
}
