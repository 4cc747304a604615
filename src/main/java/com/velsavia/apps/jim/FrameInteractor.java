package com.velsavia.apps.jim;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import com.velsavia.image.InvalidSliceException;

/**
 * Follows the mouse over a viewer's image canvas: it keeps the viewer's cursor point and shows
 * the pixel position and value under the cursor.
 */
final class FrameInteractor extends MouseAdapter
{
    /**
     * The viewer.
     */
    private final BaseViewerFrame viewer;

    /**
     * Starts following the mouse over the viewer's canvas.
     *
     * @param viewer the viewer.
     */
    FrameInteractor(final BaseViewerFrame viewer)
    {
        this.viewer = viewer;
        // Both registrations are needed: motion events drive mouseMoved and mouseDragged, plain
        // mouse events drive mouseExited.
        viewer.displayArea.getImagePanel().addMouseMotionListener(this);
        viewer.displayArea.getImagePanel().addMouseListener(this);
    }

    /**
     * Updates the cursor point and the pixel shown.
     *
     * @param e the event.
     */
    @Override
    public void mouseMoved(final MouseEvent e)
    {
        this.track(e.getPoint());
    }

    /**
     * Updates the cursor point and the pixel shown while dragging.
     *
     * @param e the event.
     */
    @Override
    public void mouseDragged(final MouseEvent e)
    {
        this.track(e.getPoint());
    }

    /**
     * Forgets the cursor point when the mouse leaves the canvas.
     *
     * @param e the event.
     */
    @Override
    public void mouseExited(final MouseEvent e)
    {
        this.viewer.cursorPoint = null;
        this.viewer.setCoordinates(null, 0);
    }

    /**
     * Keeps the point and shows the pixel under it.
     *
     * @param p the point on the canvas.
     */
    private void track(final Point p)
    {
        final ViewableImage image = this.viewer.viewableImage;
        // The point is stored before the image check, so the cursor is tracked even while no image
        // is loaded.
        this.viewer.cursorPoint = p;
        if (image == null)
            return;
        if (this.viewer.profilesDialog != null && this.viewer.profilesDialog.isVisible())
            this.viewer.profilesDialog.repainter.actionPerformed(null);
        final int slice = image.sliceAt(p);
        // A negative slice means the point lies outside every slice, so no coordinates are shown.
        if (slice < 0)
        {
            this.viewer.setCoordinates(null, 0);
            return;
        }
        try
        {
            final Point2D.Double px = image.toPixelCoordinates(p, Integer.valueOf(slice));
            // The casts truncate toward zero: 12.7 becomes 12, and -0.5 becomes 0.
            this.viewer.setCoordinates(new Point((int) px.x, (int) px.y), slice);
        }
        catch (InvalidSliceException e)
        {
            this.viewer.setCoordinates(null, 0);
        }
    }
} // class FrameInteractor
