package com.velsavia.multisliceimage.roi;

import java.awt.geom.Path2D;

/**
 * A rectangle written out as a closed polygon of four straight edges.
 */
public class RectangularPolygon extends Path2D.Double
{
    /**
     * Constructor.
     *
     * @param x      the X coordinate of the top left corner.
     * @param y      the Y coordinate of the top left corner.
     * @param width  the width.
     * @param height the height.
     */
    public RectangularPolygon(double x, double y, double width, double height)
    {
        // Even-odd winding; a capacity of 5 holds the moveTo, the three lineTo calls and the
        // closePath.
        super(Path2D.WIND_EVEN_ODD, 5);
        this.moveTo(x, y);
        this.lineTo(x + width, y);
        this.lineTo(x + width, y + height);
        this.lineTo(x, y + height);
        this.closePath();
    }
}
