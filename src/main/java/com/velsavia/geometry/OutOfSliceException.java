package com.velsavia.geometry;

/**
 * Thrown when a point given with the mouse lies outside the slice it should be in.
 */
public class OutOfSliceException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what was wrong.
     */
    public OutOfSliceException(final String message)
    {
        super(message);
    }
} // class OutOfSliceException
