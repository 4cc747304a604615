package com.velsavia.apps.jim;

import com.velsavia.geom3d.Cuboid;
import com.velsavia.multisliceimage.InvalidColourMappingException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The oblique view of multi-planar reconstruction: the three planes through the resampled volume
 * drawn as the faces of a box seen from the front, right and above, so that their positions
 * relative to each other can be seen.
 */
final class ObliqueView extends JPanel
{
    /** How far the depth axis slants (as a fraction of its length, across and up). */
    private static final double SLANT = 0.5;

    /** The viewer. */
    private final MainDisplayFrame viewer;
    /** The three planes (x-y, y-z, x-z), or null. */
    private ImageSlice[] slices = null;
    /** The size of the volume in mm across, down and deep. */
    private float sizeX = 1.0F, sizeY = 1.0F, sizeZ = 1.0F;

    /**
     * Builds the view.
     *
     * @param viewer the viewer.
     * @param frame  the MPR window.
     */
    ObliqueView(final MainDisplayFrame viewer, final MPRFrame frame)
    {
        this.viewer = viewer;
        this.setBackground(Color.BLACK);
        this.setPreferredSize(new Dimension(256, 256));
    }

    /**
     * Shows the planes of a volume.
     *
     * @param volume the volume.
     * @param slices the x-y, y-z and x-z planes.
     */
    void setSlices(final Cuboid volume, final ImageSlice[] slices)
    {
        this.slices = slices;
        // A null volume keeps the previous sizes, which start at 1 mm each.
        if (volume != null)
        {
            this.sizeX = volume.getNCols() * volume.getPixelXSize();
            this.sizeY = volume.getNRows() * volume.getPixelYSize();
            this.sizeZ = volume.getNSlices() * volume.getPixelZSize();
        }
        this.repaint();
    }

    /**
     * Removes the planes.
     */
    void clear()
    {
        this.slices = null;
        this.repaint();
    }

    /**
     * Draws the three faces.
     *
     * @param g the graphics.
     */
    @Override
    protected void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        // With fewer than three planes, only the background is drawn.
        if (this.slices == null || this.slices.length < 3)
            return;
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // fit the box (front face plus the slanted depth) into the panel
        final double dx = this.sizeZ * SLANT, dy = this.sizeZ * SLANT;
        // The 0.9 leaves a 5% border on each side. For example, a 256 × 256 panel and a 200 × 200
        // × 100 mm volume give dx = dy = 50 and scale = 0.9 × 256 / 250 = 0.9216.
        final double scale = 0.9 * Math.min(this.getWidth() / (this.sizeX + dx), this.getHeight() / (this.sizeY + dy));
        final double fw = this.sizeX * scale, fh = this.sizeY * scale, sx = dx * scale, sy = dy * scale;
        // y0 is pushed down by the slanted depth so the top face, drawn above the front face,
        // stays inside the panel. In the example, x0 = (256 − 184.3 − 46.1) / 2 ≈ 12.8 and y0 ≈
        // 12.8 + 46.1 = 58.9.
        final double x0 = (this.getWidth() - fw - sx) / 2.0, y0 = (this.getHeight() - fh - sy) / 2.0 + sy;
        // A colour-mapping failure on one face stops the faces after it, while the faces already
        // drawn stay.
        try
        {
            // front: the x-y plane
            this.drawFace(g2, this.slices[0], new AffineTransform(fw, 0, 0, fh, x0, y0));
            // right: the y-z plane, depth going right and up
            this.drawFace(g2, this.slices[1], new AffineTransform(sx, -sy, 0, fh, x0 + fw, y0));
            // top: the x-z plane, depth going right and up
            this.drawFace(g2, this.slices[2], new AffineTransform(fw, 0, sx, -sy, x0, y0));
        }
        catch (InvalidColourMappingException e)
        {
            // the planes cannot be drawn with this colour mapping
        }
    }

    /**
     * Draws a plane into a face: the unit square of the plane is mapped by a transform.
     *
     * @param g     the graphics.
     * @param slice the plane, or null.
     * @param face  the transform of the unit square to the face.
     * @throws InvalidColourMappingException if the plane cannot be drawn.
     */
    private void drawFace(final Graphics2D g, final ImageSlice slice, final AffineTransform face)
        throws InvalidColourMappingException
    {
        if (slice == null)
            return;
        final BufferedImage picture = slice.getImage(false, this.viewer.complexMode);
        final AffineTransform t = new AffineTransform(face);
        // Scaling by the picture size first maps its pixels onto the unit square, so one face
        // transform fits a picture of any size.
        t.scale(1.0 / picture.getWidth(), 1.0 / picture.getHeight());
        g.drawImage(picture, t, null);
        g.setColor(Color.GRAY);
        // The outline uses the face transform without the pixel scaling, so the unit square
        // becomes the face's border.
        g.draw(face.createTransformedShape(new java.awt.Rectangle(0, 0, 1, 1)));
    }
} // class ObliqueView
