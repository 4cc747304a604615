package com.velsavia.multisliceimage.roi;

/**
 * The handle at the centre of an ROI, which moves the whole ROI.
 */
public class CentreHandle extends Handle
{
    /**
     * Constructor.
     *
     * @param x    the X position of the centre of the handle.
     * @param y    the Y position of the centre of the handle.
     * @param size the width and height of the handle.
     */
    public CentreHandle(int x, int y, int size)
    {
        super(x, y, size, 0, 0);
    }
}
