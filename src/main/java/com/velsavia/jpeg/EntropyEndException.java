package com.velsavia.jpeg;

/**
 * The entropy coded data of a scan ended: a marker other than a restart marker was met.
 */
public class EntropyEndException extends Exception
{
	/**
	 * Creates the exception with a message.
	 *
	 * @param message the detail message.
	 */
	EntropyEndException(String message)
	{
		// The constructor is package-private, so only classes of this package create it.
		super(message);
	}
}
