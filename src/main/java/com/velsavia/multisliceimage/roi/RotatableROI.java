package com.velsavia.multisliceimage.roi;

import java.awt.geom.Point2D;

/**
 * An ROI that can be turned about its centre.
 */
public interface RotatableROI
{
    /**
     * Gets the angle of rotation.
     *
     * @return the angle, in radians, clockwise on the display.
     */
    double getTheta();

    /**
     * Sets the angle of rotation.
     *
     * @param theta the angle, in radians, clockwise on the display.
     */
    void setTheta(double theta);

    /**
     * Gets the centre of rotation.
     *
     * @return the centre, in mm.
     */
    Point2D getCentre();
}
