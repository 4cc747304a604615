package com.velsavia.display;

/**
 * Thrown when a segmentation cannot be shown on or applied to a slice of a displayed image.
 */
public class SegmentationException extends Exception
{
	/**
	 * Constructor.
	 *
	 * @param message what was wrong.
	 */
	public SegmentationException(final String message)
	{
		// Only a message is kept, with no cause, so what was wrong reaches the caller as text.
		super(message);
	}
} // class SegmentationException
