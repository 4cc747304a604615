package com.velsavia.apps.brain;

/**
 * Thrown when the brain finder cannot write its result, such as when the ROI file for the brain
 * outline already exists.
 */
public class BrainFinderException extends Exception
{
	/**
	 * Creates the exception.
	 *
	 * @param message the reason.
	 */
	public BrainFinderException(final String message)
	{
		// Only the reason is kept; no cause is attached.
		super(message);
	}
}
