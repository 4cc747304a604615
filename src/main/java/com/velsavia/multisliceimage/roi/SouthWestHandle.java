package com.velsavia.multisliceimage.roi;

/**
 * The handle at the bottom left corner of an ROI.
 */
public class SouthWestHandle extends Handle
{
    /**
     * Constructor.
     *
     * @param x    the X position of the centre of the handle.
     * @param y    the Y position of the centre of the handle.
     * @param size the width and height of the handle.
     */
    public SouthWestHandle(int x, int y, int size)
    {
        // (-1, 1) is one step left in X and one step down in Y, matching the other handles'
        // pattern.
        super(x, y, size, -1, 1);
    }
}
