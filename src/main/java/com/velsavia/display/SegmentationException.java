package com.velsavia.display;

/**
 * Thrown when a segmentation cannot be applied to a slice of a loaded image.
 */
public class SegmentationException extends Exception
{
	/**
	 * Creates the exception.
	 *
	 * @param message the reason.
	 */
	public SegmentationException(final String message)
	{
		super(message);
	}
}
