package com.velsavia.apps.jim;

import java.awt.Point;

/**
 * A position in an image: a pixel (column, row) on a slice.
 */
final class ImageCoordinates
{
    /**
     * The pixel (column, row).
     */
    private final Point position;

    /**
     * The slice.
     */
    private final int slice;

    /**
     * Constructor.
     *
     * @param position the pixel (column, row).
     * @param slice    the slice.
     */
    ImageCoordinates(final Point position, final int slice)
    {
        // Copied because Point is mutable, so later changes to the caller's point do not move this
        // one; a null position throws NullPointerException.
        this.position = new Point(position);
        this.slice = slice;
    }

    /**
     * Gets the pixel.
     *
     * @return a copy of the pixel (column, row).
     */
    Point getPosition()
    {
        // A copy, so callers cannot change the stored position.
        return new Point(this.position);
    }

    /**
     * Gets the slice.
     *
     * @return the slice.
     */
    int getSlice()
    {
        return this.slice;
    }
} // class ImageCoordinates
