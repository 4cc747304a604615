package com.velsavia.image;

/**
 * Thrown when a slice is asked for that is not selected, not displayed, or not in the image, or a
 * point lies outside it.
 */
public class InvalidSliceException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what was wrong.
     */
    public InvalidSliceException(final String message)
    {
        // Only a message is kept; there is no constructor that takes a cause.
        super(message);
    }
} // class InvalidSliceException
