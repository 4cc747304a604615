package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.InvalidColourMappingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector2f;

/**
 * One of the three plane views of multi-planar reconstruction: the x-y, y-z or x-z plane through
 * the centre of the resampled volume, with the overlay image over it. With the mouse: drag a box
 * to crop the volume to it, shift-drag to rotate the volume in this plane, right-drag (or
 * control-drag) to move it.
 */
final class PlaneView extends JPanel
{
    /** The x-y plane. */
    static final int XY_PLANE = 0;
    /** The y-z plane. */
    static final int YZ_PLANE = 1;
    /** The x-z plane. */
    static final int XZ_PLANE = 2;
    /** The names of the planes. */
    private static final String[] PLANE_NAMES = {"x-y", "y-z", "x-z"};

    /** The viewer. */
    private final MainDisplayFrame viewer;
    /** Which plane this is. */
    private final int plane;
    /** Crop across and down. */
    private final MPRFrame.VolumeShifter hShifter, vShifter;
    /** Rotate in this plane. */
    private final MPRFrame.VolumeRotator rotator;
    /** Move in this plane. */
    private final MPRFrame.VolumePanner panner;

    /** The plane image and the overlay plane, or null. */
    private ImageSlice image = null, overlay = null;
    /** The size of a pixel across and down, in mm. */
    private float hSize = 1.0F, vSize = 1.0F;
    /** The contrast window and colours of the image. */
    private double windowLevel = 0.0, windowWidth = 1.0;
    private boolean invert = false;
    /** The contrast window and colours of the overlay. */
    private double overlayLevel = 0.0, overlayWidth = 1.0;
    private boolean overlayInvert = false;
    private float overlayOpacity = 0.0F;
    private boolean overlayEnabled = false;
    /** The colour mapping of the image, or null for its own. */
    private ColourMapping colourMapping = null;

    /** Where a drag started and where it is now, or null. */
    private Point dragStart = null, dragNow = null;

    /**
     * Builds a plane view.
     *
     * @param viewer   the viewer.
     * @param frame    the MPR window.
     * @param plane    XY_PLANE, YZ_PLANE or XZ_PLANE.
     * @param hShifter crops the volume across this view.
     * @param vShifter crops the volume down this view.
     * @param rotator  rotates the volume in this plane.
     * @param panner   moves the volume in this plane.
     */
    PlaneView(final MainDisplayFrame viewer, final MPRFrame frame, final int plane,
              final MPRFrame.VolumeShifter hShifter, final MPRFrame.VolumeShifter vShifter,
              final MPRFrame.VolumeRotator rotator, final MPRFrame.VolumePanner panner)
    {
        this.viewer = viewer;
        this.plane = plane;
        this.hShifter = hShifter;
        this.vShifter = vShifter;
        this.rotator = rotator;
        this.panner = panner;
        this.setBackground(Color.BLACK);
        this.setPreferredSize(new Dimension(256, 256));
        // The plane number indexes PLANE_NAMES, so it must be 0, 1 or 2.
        this.setToolTipText(PLANE_NAMES[plane] + " plane: drag a box to crop, shift-drag to rotate, " +
                            "right-drag to move");
        // One adapter serves both listeners, because presses and releases come to the mouse
        // listener and drags come to the motion listener.
        final MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                PlaneView.this.dragStart = e.getPoint();
                PlaneView.this.dragNow = e.getPoint();
            }

            @Override
            public void mouseDragged(final MouseEvent e)
            {
                PlaneView.this.dragNow = e.getPoint();
                PlaneView.this.repaint();
            }

            @Override
            public void mouseReleased(final MouseEvent e)
            {
                PlaneView.this.finishDrag(e);
            }
        };
        this.addMouseListener(mouse);
        this.addMouseMotionListener(mouse);
    }

    /**
     * Shows a plane.
     *
     * @param image   the plane image.
     * @param overlay the overlay plane, or null.
     * @param hSize   the pixel width in mm.
     * @param vSize   the pixel height in mm.
     */
    void setSlices(final ImageSlice image, final ImageSlice overlay, final float hSize, final float vSize)
    {
        this.image = image;
        this.overlay = overlay;
        // Sizes of zero or less become 1 mm, so the fit and the mm conversions stay finite.
        this.hSize = hSize > 0.0F ? hSize : 1.0F;
        this.vSize = vSize > 0.0F ? vSize : 1.0F;
        // the MPR window has already given the new planes their windows and colours
        this.repaint();
    }

    /**
     * Removes the plane.
     */
    void clear()
    {
        this.image = null;
        this.overlay = null;
        this.repaint();
    }

    /**
     * Sets the contrast and overlay opacity.
     *
     * @param windowLevel    the image window level.
     * @param windowWidth    the image window width.
     * @param invert         true to invert the image colours.
     * @param overlayLevel   the overlay window level.
     * @param overlayWidth   the overlay window width.
     * @param overlayInvert  true to invert the overlay colours.
     * @param overlayOpacity the overlay opacity (0 to 1).
     * @param overlayEnabled true if the overlay is shown.
     */
    void setDisplayParams(final double windowLevel, final double windowWidth, final boolean invert,
                          final double overlayLevel, final double overlayWidth, final boolean overlayInvert,
                          final float overlayOpacity, final boolean overlayEnabled)
    {
        this.windowLevel = windowLevel;
        this.windowWidth = windowWidth;
        this.invert = invert;
        this.overlayLevel = overlayLevel;
        this.overlayWidth = overlayWidth;
        this.overlayInvert = overlayInvert;
        this.overlayOpacity = overlayOpacity;
        this.overlayEnabled = overlayEnabled;
        // The values are stored first so they can be applied to the planes shown now and reapplied
        // when the colour mapping changes.
        this.applyDisplayParams();
        this.repaint();
    }

    /**
     * Sets the colour mapping of the image.
     *
     * @param colourMapping the colour mapping.
     */
    void setColourMapping(final ColourMapping colourMapping)
    {
        this.colourMapping = colourMapping;
        this.applyDisplayParams();
        this.repaint();
    }

    /**
     * Applies the contrast and colours to the planes shown.
     */
    private void applyDisplayParams()
    {
        if (this.image != null)
        {
            // A null mapping leaves the image with its own colour mapping.
            if (this.colourMapping != null)
                this.image.setColourMapping(this.colourMapping);
            this.image.setWindow(this.windowLevel, this.windowWidth, this.invert);
        }
        // The overlay gets its window even when it is not enabled. The enabled flag is passed
        // along with it.
        if (this.overlay != null)
            this.overlay.setOverlayWindow(this.overlayLevel, this.overlayWidth, this.overlayInvert,
                                          this.overlayOpacity, this.overlayEnabled);
    }

    /**
     * Gets where the plane is drawn: as large as fits, with its true aspect, centred.
     *
     * @return the bounds, or null if there is no plane.
     */
    private Rectangle getImageBounds()
    {
        if (this.image == null)
            return null;
        final double w = this.image.width * this.hSize, h = this.image.height * this.vSize;
        final double fit = Math.min(this.getWidth() / w, this.getHeight() / h);
        final int dw = Math.max(1, (int) (w * fit)), dh = Math.max(1, (int) (h * fit));
        return new Rectangle((this.getWidth() - dw) / 2, (this.getHeight() - dh) / 2, dw, dh);
    }

    /**
     * Converts a screen x to mm from the centre of the plane.
     *
     * @param x the screen x.
     * @param b the image bounds.
     * @return mm across from the centre.
     */
    private float toMmH(final int x, final Rectangle b)
    {
        // For example, a plane 100 px wide at 0.5 mm drawn 200 wide from b.x = 28 gives 0 mm at x
        // = 128 and −25 mm at x = 28.
        return (float) (((x - b.x) / (double) b.width - 0.5) * this.image.width * this.hSize);
    }

    /**
     * Converts a screen y to mm from the centre of the plane.
     *
     * @param y the screen y.
     * @param b the image bounds.
     * @return mm down from the centre.
     */
    private float toMmV(final int y, final Rectangle b)
    {
        return (float) (((y - b.y) / (double) b.height - 0.5) * this.image.height * this.vSize);
    }

    /**
     * Ends a drag: crops, rotates or moves the volume.
     *
     * @param e the release event.
     */
    private void finishDrag(final MouseEvent e)
    {
        final Point start = this.dragStart;
        // The drag state is cleared before anything else, so the dashed box disappears even when
        // the drag is ignored.
        this.dragStart = null;
        this.dragNow = null;
        this.repaint();
        final Rectangle b = this.getImageBounds();
        if (start == null || b == null)
            return;
        final Point end = e.getPoint();
        // A move under 3 px in both directions counts as a click.
        if (Math.abs(end.x - start.x) < 3 && Math.abs(end.y - start.y) < 3)
            return; // a click, not a drag
        // Right-drag or control-drag takes priority over shift. The move is start minus end in mm,
        // so it points opposite to the drag.
        if (SwingUtilities.isRightMouseButton(e) || e.isControlDown())
        {
            this.panner.pan(new Vector2f(this.toMmH(start.x, b) - this.toMmH(end.x, b),
                                         this.toMmV(start.y, b) - this.toMmV(end.y, b)));
        }
        else if (e.isShiftDown())
        {
            final double cx = b.getCenterX(), cy = b.getCenterY();
            // Angles are taken about the centre of the drawn plane. Screen y runs down, so a
            // positive difference is clockwise on screen.
            final double a0 = Math.atan2(start.y - cy, start.x - cx);
            final double a1 = Math.atan2(end.y - cy, end.x - cx);
            this.rotator.rotate((float) (a1 - a0));
        }
        else
        {
            // min and max make the box's drag direction irrelevant. Points outside the drawn plane
            // are not clamped, so the mm values can lie beyond its edges.
            this.hShifter.shift(this.toMmH(Math.min(start.x, end.x), b), this.toMmH(Math.max(start.x, end.x), b));
            this.vShifter.shift(this.toMmV(Math.min(start.y, end.y), b), this.toMmV(Math.max(start.y, end.y), b));
        }
        // The main viewer is repainted because the volume has changed.
        this.viewer.repaint();
    }

    /**
     * Draws the plane, the overlay and the box or line being dragged.
     *
     * @param g the graphics.
     */
    @Override
    protected void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        final Rectangle b = this.getImageBounds();
        final Graphics2D g2 = (Graphics2D) g;
        if (b != null)
        {
            try
            {
                g2.drawImage(this.image.getImage(false, this.viewer.complexMode), b.x, b.y, b.width, b.height, null);
                // The overlay is drawn only while it is enabled.
                if (this.overlay != null && this.overlayEnabled)
                    g2.drawImage(this.overlay.getImage(false, this.viewer.complexMode), b.x, b.y, b.width, b.height,
                                 null);
            }
            catch (InvalidColourMappingException e)
            {
                // the plane cannot be drawn with this colour mapping
            }
        }
        g2.setColor(Color.YELLOW);
        // The plane's name is drawn even when no plane is shown.
        g2.drawString(PLANE_NAMES[this.plane], 4, 14);
        if (this.dragStart != null && this.dragNow != null)
        {
            // A dashed line of 4 px on and 4 px off.
            g2.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0F,
                                         new float[]{4.0F, 4.0F}, 0.0F));
            // The box shows for any drag, including rotating and moving.
            g2.drawRect(Math.min(this.dragStart.x, this.dragNow.x), Math.min(this.dragStart.y, this.dragNow.y),
                        Math.abs(this.dragNow.x - this.dragStart.x), Math.abs(this.dragNow.y - this.dragStart.y));
        }
    }
} // class PlaneView
