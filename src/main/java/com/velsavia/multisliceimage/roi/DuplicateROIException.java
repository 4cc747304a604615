package com.velsavia.multisliceimage.roi;

/**
 * Thrown when an ROI that is being added to a slice equals an ROI already there.
 */
public class DuplicateROIException extends Exception
{
    /**
     * Constructor.
     *
     * @param message the exception message.
     */
    public DuplicateROIException(String message)
    {
        // Checked, so every caller that adds an ROI to a slice must handle the clash.
        super(message);
    }
}
