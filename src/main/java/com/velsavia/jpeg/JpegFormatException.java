package com.velsavia.jpeg;

/**
 * The data are not valid (or not supported) JPEG.
 */
public class JpegFormatException extends Exception
{
	/**
	 * Creates the exception with a message.
	 *
	 * @param message the detail message.
	 */
	public JpegFormatException(String message)
	{
		// The constructor is public. The parsing constructors of this package throw it on bad
		// data.
		super(message);
	}
}
