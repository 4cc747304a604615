package com.velsavia.jpeg;

/**
 * A JPEG image could not be decoded.
 */
public class ImageException extends Exception
{
	/**
	 * Creates the exception with a message.
	 *
	 * @param message the detail message.
	 */
	public ImageException(String message)
	{
		// The constructor is public, so code outside this package can throw it too.
		super(message);
	}
}
