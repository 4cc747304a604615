package com.velsavia.multisliceimage.roi;

/**
 * The handle at the middle of the bottom edge of an ROI.
 */
public class SouthHandle extends Handle
{
    /**
     * Constructor.
     *
     * @param x    the X position of the centre of the handle.
     * @param y    the Y position of the centre of the handle.
     * @param size the width and height of the handle.
     */
    public SouthHandle(int x, int y, int size)
    {
        // (0, 1) is no step in X and one step down in Y, matching the other handles' pattern.
        super(x, y, size, 0, 1);
    }
}
