package com.velsavia.geometry;

import com.velsavia.image.InvalidSliceException;

/**
 * Thrown when a point given with the mouse lies outside the slice it should be in (a kind of
 * {@link InvalidSliceException}).
 */
public class OutOfSliceException extends InvalidSliceException
{
    /**
     * Constructor.
     *
     * @param message what was wrong.
     */
    public OutOfSliceException(final String message)
    {
        // The message is passed on unchanged to InvalidSliceException.
        super(message);
    }
} // class OutOfSliceException
