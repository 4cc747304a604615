package com.velsavia.multisliceimage.roi;

/**
 * Thrown when an ROI cannot be made, read, combined or measured.
 */
public class ROIException extends Exception
{
    /**
     * Constructor.
     *
     * @param message the exception message.
     */
    public ROIException(String message)
    {
        // The message should say which ROI or which part of the file failed, because it is often
        // shown to the user as it stands.
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message the exception message.
     * @param cause   the cause of the exception.
     */
    public ROIException(String message,
                        Throwable cause)
    {
        // Keeps the underlying exception as the cause, so that its stack trace is reported along
        // with this one.
        super(message, cause);
    }
}
