package com.velsavia.multisliceimage.roi;

import com.velsavia.util.Anchor;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * An ROI with a simple geometric shape given by a few parameters (a rectangle or an ellipse),
 * whose area is known exactly. It is placed in a frame (its bounding box before any rotation)
 * that the compass handles stretch.
 */
public abstract class RegularROI extends ROI
{
    /**
     * Constructor - for reading ROIs.
     */
    RegularROI()
    {
    }

    /**
     * Constructor.
     *
     * @param colour the user colour of the ROI.
     * @param state  the state of the ROI.
     */
    RegularROI(byte colour, ROIState state)
    {
        super(colour, state);
    }

    /**
     * Gets the exact area of the ROI.
     *
     * @return the area in mm<sup>2</sup>.
     */
    public abstract double getSquareArea();

    /**
     * Gets the frame of the ROI: its bounding box before any rotation.
     *
     * @return the frame, in mm.
     */
    abstract Rectangle2D getFrame();

    /**
     * Sets the frame of the ROI, keeping any rotation.
     *
     * @param frame the new frame, in mm; its width and height are positive.
     */
    abstract void setFrame(Rectangle2D frame);

    /**
     * Gets the angle of rotation of the frame.
     *
     * @return the angle in radians; 0 unless the ROI can be rotated.
     */
    double getFrameAngle()
    {
        return 0.0D;
    }

    /**
     * Stretches the ROI by dragging one of its handles: the edges of the frame that the handle
     * moves follow it, and the centre handle moves the whole ROI.
     *
     * @param handle the handle being dragged.
     * @param deltaX the distance dragged in X, in mm.
     * @param deltaY the distance dragged in Y, in mm.
     */
    public void resize(Handle handle,
                       double deltaX,
                       double deltaY)
    {
        // The centre handle has no direction and moves the whole ROI without changing its size.
        if (handle.getXDirection() == 0 && handle.getYDirection() == 0)
        {
            this.move(deltaX, deltaY);
            return;
        }
        // the drag in the frame's own (unrotated) directions
        double theta = this.getFrameAngle();
        // The drag is turned into the frame's own axes, so that a handle on a rotated ROI moves
        // its edge along that edge's normal.
        double du = deltaX*StrictMath.cos(theta) + deltaY*StrictMath.sin(theta);
        double dv = -deltaX*StrictMath.sin(theta) + deltaY*StrictMath.cos(theta);
        Rectangle2D frame = this.getFrame();
        // The edges are measured from the frame centre, so that a drag changes only the edge or
        // edges belonging to the handle. Example: for a 10 x 4 frame at angle 0, dragging the
        // right handle +2 mm gives left -5 and right 7, a width of 12, and a centre shifted by 1
        // mm; the left edge stays where it was.
        double left = -0.5D*frame.getWidth(), right = 0.5D*frame.getWidth();
        double top = -0.5D*frame.getHeight(), bottom = 0.5D*frame.getHeight();
        if (handle.getXDirection() < 0)
            left += du;
        else if (handle.getXDirection() > 0)
            right += du;
        if (handle.getYDirection() < 0)
            top += dv;
        else if (handle.getYDirection() > 0)
            bottom += dv;
        // the new centre, turned back into ROI coordinates
        double cu = 0.5D*(left + right), cv = 0.5D*(top + bottom);
        // The shift of the centre is turned back by the frame angle, so the unmoved edges stay
        // fixed on the display.
        double cx = frame.getCenterX() + cu*StrictMath.cos(theta) - cv*StrictMath.sin(theta);
        double cy = frame.getCenterY() + cu*StrictMath.sin(theta) + cv*StrictMath.cos(theta);
        // abs lets a handle be dragged past the opposite edge; the frame then flips instead of
        // getting a negative size.
        double width = StrictMath.abs(right - left);
        double height = StrictMath.abs(bottom - top);
        // A drag that leaves no width or height changes nothing, which keeps the frame's sizes
        // positive as setFrame requires.
        if (width > 0.0D && height > 0.0D)
        {
            this.setFrame(new Rectangle2D.Double(cx - 0.5D*width, cy - 0.5D*height, width, height));
            this.move();
        }
    }

    @Override
    ROIArea recalculateShape(int nColumns,
                             int nRows,
                             float pixelWidth,
                             float pixelHeight)
    {
        ROIArea area = this.getShape();
        // getShape must return a new area on every call, because the area is transformed in place
        // here into pixel coordinates.
        area.transform(ROIArea.getPixelTransform(nColumns, nRows, pixelWidth, pixelHeight));
        return area;
    }

    @Override
    public boolean contains(final ROI roi)
    {
        return ROIArea.contains(this.getShape(), roi);
    }

    @Override
    List dilate(final double mm,
                final Incrementer progressBar,
                final CancellableThread.Flag cancelledFlag)
        throws CancelledException
    {
        // Regular shapes are dilated as general paths, so the result is not a RegularROI.
        return IrregularGeneralPath.dilate(this, mm, progressBar, cancelledFlag);
    }

    @Override
    Anchor getAnnotationAnchor()
    {
        return Anchor.CENTRE;
    }

    @Override
    Insets getAnnotationMargins()
    {
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public boolean draw(Graphics g,
                        Rectangle rect,
                        int scaledWidth,
                        int scaledHeight,
                        int deltaX,
                        int deltaY,
                        int nColumns,
                        int nRows,
                        float xPixelSize,
                        float yPixelSize,
                        boolean draw)
    {
        boolean drawn = super.draw(g, rect, scaledWidth, scaledHeight, deltaX, deltaY,
                                   nColumns, nRows, xPixelSize, yPixelSize, draw);
        // Handles are drawn only when the ROI itself was drawn.
        if (drawn)
            this.drawHandles(g, this.getDisplayedRoiArea());
        return drawn;
    }

    @Override
    public int hashCode()
    {
        // Only the kind and the slice are used, so the hash does not change when the ROI is moved
        // or resized.
        return this.getDescription().hashCode() ^ this.getSlice();
    }

    /**
     * Reflects a point.
     *
     * @param value  the coordinate.
     * @param centre the coordinate of the mirror.
     * @return the reflected coordinate.
     */
    static double reflect(double value, double centre)
    {
        // Example: a value of 3 reflected about 1 gives -1.
        return 2.0D*centre - value;
    }
}
