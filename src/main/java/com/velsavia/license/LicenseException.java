package com.velsavia.license;

/**
 * Thrown when a licence cannot be obtained.
 */
public class LicenseException extends Exception
{
	/**
	 * Creates the exception with a message.
	 * @param message the reason why no licence was obtained.
	 */
	public LicenseException(String message)
	{
		super(message);
	}

	/**
	 * Creates the exception from its cause.
	 * @param cause the cause.
	 */
	public LicenseException(Throwable cause)
	{
		// The cause stays available through getCause, and the message becomes the cause's
		// toString.
		super(cause);
	}
}
