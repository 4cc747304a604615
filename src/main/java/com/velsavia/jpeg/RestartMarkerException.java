package com.velsavia.jpeg;

/**
 * A restart marker was met in the entropy coded data: the decoder is to reset its predictions.
 */
public class RestartMarkerException extends Exception
{
	/**
	 * Creates the exception with a message.
	 *
	 * @param message the detail message.
	 */
	RestartMarkerException(String message)
	{
		// The constructor is package-private; BitReader throws it when it meets RSTm.
		super(message);
	}
}
