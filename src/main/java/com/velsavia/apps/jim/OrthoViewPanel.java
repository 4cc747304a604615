package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.InvalidColourMappingException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * One pane of the orthogonal views: a cut through the image volume, drawn with its true pixel
 * aspect, with a cross-hair at the position of the cursor in the main display. A click there moves
 * the main display to that slice and position.
 */
final class OrthoViewPanel extends JPanel
{
    /** The viewer. */
    private final MainDisplayFrame frame;
    /** The cut shown, or null. */
    private ImageSlice image = null;
    /** An overlay drawn over the cut (for example ROIs), or null. */
    private ImageSlice overlay = null;
    /** The size of a pixel across and down, in mm. */
    private float scaleH = 1.0F, scaleV = 1.0F;
    /** The cross-hair position in pixels of the cut. */
    private int crossX = -1, crossY = -1;
    /** The colour of the cross-hair. */
    private Color crossColour = Color.RED;

    /**
     * Builds an empty pane.
     *
     * @param frame the viewer.
     */
    OrthoViewPanel(final MainDisplayFrame frame)
    {
        this.frame = frame;
        this.setBackground(Color.BLACK);
        this.setPreferredSize(new Dimension(256, 192));
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                final Rectangle b = OrthoViewPanel.this.getImageBounds();
                // Clicks outside the drawn cut, or with no orthogonal-views dialog, are ignored. A
                // non-null b also means a cut is shown.
                if (b == null || !b.contains(e.getPoint()) || OrthoViewPanel.this.frame.orthoViewsDialog == null)
                    return;
                // Panel pixels are scaled to cut pixels. For example, a cut 128 wide drawn 256
                // wide maps a click 100 px right of b.x to column 50. The contains check keeps the
                // column below the cut's width.
                final int x = (int) ((e.getX() - b.x) * (double) OrthoViewPanel.this.image.width / b.width);
                final int y = (int) ((e.getY() - b.y) * (double) OrthoViewPanel.this.image.height / b.height);
                OrthoViewPanel.this.frame.orthoViewsDialog.onPaneClicked(OrthoViewPanel.this, x, y);
            }
        });
    }

    /**
     * Shows a cut.
     *
     * @param image   the cut.
     * @param overlay an overlay, or null.
     * @param scaleH  the pixel width in mm.
     * @param scaleV  the pixel height in mm.
     * @param x       the cross-hair column.
     * @param y       the cross-hair row.
     * @param colour  the cross-hair colour.
     */
    void setViews(final ImageSlice image, final ImageSlice overlay, final float scaleH, final float scaleV,
                  final int x, final int y, final Color colour)
    {
        this.image = image;
        this.overlay = overlay;
        // Sizes of zero or less become 1 mm, so the aspect in getImageBounds stays finite.
        this.scaleH = scaleH > 0.0F ? scaleH : 1.0F;
        this.scaleV = scaleV > 0.0F ? scaleV : 1.0F;
        this.crossX = x;
        this.crossY = y;
        // A null colour falls back to red.
        this.crossColour = colour == null ? Color.RED : colour;
        this.repaint();
    }

    /**
     * Removes the cut.
     */
    void clearViews()
    {
        // The cross-hair position is kept, and the next setViews replaces it.
        this.image = null;
        this.overlay = null;
        this.repaint();
    }

    /**
     * Gets where the cut is drawn: as large as fits, with its true aspect, centred.
     *
     * @return the bounds, or null if there is no cut.
     */
    Rectangle getImageBounds()
    {
        if (this.image == null)
            return null;
        final double w = this.image.width * this.scaleH;
        final double h = this.image.height * this.scaleV;
        // For example, a 256 × 64 cut with 1 × 3 mm pixels is 256 × 192 mm, which gives fit = 1 in
        // a 256 × 192 panel.
        final double fit = Math.min(this.getWidth() / w, this.getHeight() / h);
        // At least 1 pixel each way, so a panel that is not laid out yet (size 0) still gives a
        // non-empty rectangle.
        final int dw = Math.max(1, (int) (w * fit)), dh = Math.max(1, (int) (h * fit));
        return new Rectangle((this.getWidth() - dw) / 2, (this.getHeight() - dh) / 2, dw, dh);
    }

    /**
     * Draws the cut, the overlay and the cross-hair.
     *
     * @param g the graphics.
     */
    @Override
    protected void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        final Rectangle b = this.getImageBounds();
        if (b == null)
            return;
        final Graphics2D g2 = (Graphics2D) g;
        // Smoothing follows the dialog's setting. With no dialog, nearest-neighbour is used.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            this.frame.orthoViewsDialog != null && this.frame.orthoViewsDialog.isInterpolated() ?
                            RenderingHints.VALUE_INTERPOLATION_BILINEAR :
                            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        try
        {
            final BufferedImage picture = this.image.getImage(false, this.frame.complexMode);
            g2.drawImage(picture, b.x, b.y, b.width, b.height, null);
            if (this.overlay != null)
                g2.drawImage(this.overlay.getImage(false, this.frame.complexMode), b.x, b.y, b.width, b.height, null);
        }
        catch (InvalidColourMappingException e)
        {
            // When the cut cannot be drawn, the cross-hair is left out too.
            return;
        }
        // A negative column or row means no cross-hair is drawn.
        if (this.crossX >= 0 && this.crossY >= 0)
        {
            g2.setColor(this.crossColour);
            // The +0.5 puts the line through the middle of the pixel. For example, column 10 of a
            // 128-wide cut drawn 256 wide is at b.x + 21.
            final int cx = b.x + (int) ((this.crossX + 0.5) * b.width / this.image.width);
            final int cy = b.y + (int) ((this.crossY + 0.5) * b.height / this.image.height);
            g2.drawLine(b.x, cy, b.x + b.width - 1, cy);
            g2.drawLine(cx, b.y, cx, b.y + b.height - 1);
        }
    }
} // class OrthoViewPanel
