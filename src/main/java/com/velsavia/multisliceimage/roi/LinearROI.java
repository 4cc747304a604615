package com.velsavia.multisliceimage.roi;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.awt.geom.Point2D;

/**
 * An ROI made of a line through a list of vertices (a straight line or a curved line). It has
 * no area; its statistics are those of the pixel values sampled along it, about one sample a
 * pixel apart, interpolated between the pixel centres.
 */
public interface LinearROI
{
    /**
     * Gets the length of the line.
     *
     * @return the length in mm.
     */
    double getLength();

    /**
     * Gets the vertices of the line, from its start to its end.
     *
     * @return the vertices, in mm.
     */
    Point2D[] getVertices();

    /**
     * Samples the pixel values along the line, about one pixel apart, with bilinear
     * interpolation between the pixel centres. Both ends of the line are sampled.
     *
     * @param theData     the image data.
     * @param theType     the pixel data type.
     * @param nColumns    the number of columns of the image.
     * @param nRows       the number of rows of the image.
     * @param theOffset   the offset of the slice in the data, in pixels.
     * @param xPixelSize  the pixel width in mm.
     * @param yPixelSize  the pixel height in mm.
     * @param mode        the complex mode; may be {@code null}.
     * @return the profile, from the first vertex to the last: X is the distance along the line
     *         in mm, Y the value sampled there.
     */
    Point2D[] getIntensityProfile(Object theData,
                                  PixelDataType theType,
                                  int nColumns,
                                  int nRows,
                                  int theOffset,
                                  float xPixelSize,
                                  float yPixelSize,
                                  ComplexMode mode);
}
