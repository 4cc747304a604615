package com.velsavia.fit;

/**
 * Signals that a fit, minimisation or matrix operation cannot be performed, for example because
 * a matrix is singular or of the wrong size.
 */
public class FitException extends Exception
{
	/**
	 * Creates an exception with a message.
	 * @param message the description of the failure.
	 */
	public FitException(String message)
	{
		// Only a message is kept; there is no cause.
		super(message);
	}
} // class FitException
