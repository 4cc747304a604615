package com.velsavia.apps.jim;

import com.velsavia.util.WindowGeometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The scrolled area of a viewer that shows a {@link ViewableImage} on its image canvas.
 */
final class ImageDisplayPanel extends JScrollPane
{
    /**
     * The viewer, or null for a scratch display.
     */
    private final BaseViewerFrame viewer;

    /**
     * The image shown, or null.
     */
    private ViewableImage image = null;

    /**
     * What is drawn over the image (the profile lines).
     */
    final OverlayPane overlayPane = new OverlayPane();

    /**
     * The canvas that the image paints on; mouse listeners of the viewer are added to it.
     */
    private final JComponent canvas = new JPanel()
    {
        @Override
        protected void paintComponent(final Graphics g)
        {
            // The super call fills the opaque canvas with its black background before the image is
            // drawn, so nothing of an earlier paint shows through.
            super.paintComponent(g);
            if (ImageDisplayPanel.this.image != null)
            {
                ImageDisplayPanel.this.image.paint(g);
                // The overlay is painted after the image so the profile lines lie on top. With no
                // image neither is drawn.
                ImageDisplayPanel.this.overlayPane.paint(g);
            }
        }
    };

    /**
     * The size the image area starts with: that of the window geometry, else 384 by 384.
     */
    private Dimension startSize = new Dimension(384, 384);

    /**
     * Builds the display area.
     *
     * @param viewer the viewer, or null.
     * @param geom   the window geometry whose size the area starts with, or null.
     */
    ImageDisplayPanel(final BaseViewerFrame viewer, final WindowGeometry geom)
    {
        super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.viewer = viewer;
        this.canvas.setBackground(Color.BLACK);
        this.canvas.setOpaque(true);
        this.canvas.setFocusable(true);
        if (geom != null)
            this.startSize = new Dimension(geom.getWidth(), geom.getHeight());
        this.canvas.setPreferredSize(this.startSize);
        this.setViewportView(this.canvas);
        // The scroll pane asks for 20 pixels more than the canvas in each direction, so the
        // default 384 by 384 gives 404 by 404.
        this.setPreferredSize(new Dimension(this.startSize.width + 20, this.startSize.height + 20));
        // a layout of "as many slices as fit" changes with the size of the window
        this.getViewport().addComponentListener(new java.awt.event.ComponentAdapter()
        {
            @Override
            public void componentResized(final java.awt.event.ComponentEvent e)
            {
                // Handing the canvas to the image again lets it redo its layout for the new
                // viewport size. With no image there is nothing to lay out.
                if (ImageDisplayPanel.this.image != null)
                    ImageDisplayPanel.this.image.setCanvas(ImageDisplayPanel.this.canvas);
            }
        });
    }

    /**
     * Shows an image, or none.
     *
     * @param image the image, or null.
     */
    void setViewableImage(final ViewableImage image)
    {
        this.image = image;
        // With no image the canvas goes back to its start size. The revalidate that follows lets
        // the scroll pane take up whichever preferred size is now set.
        if (image != null)
            image.setCanvas(this.canvas);
        else
            this.canvas.setPreferredSize(this.startSize);
        this.canvas.revalidate();
        this.canvas.repaint();
    }

    /**
     * Gets the image canvas.
     *
     * @return the canvas.
     */
    JComponent getImagePanel()
    {
        return this.canvas;
    }

    /**
     * Pictures what the display shows: the whole canvas, at the current zoom.
     *
     * @return the picture.
     * @throws IOException if nothing is displayed.
     */
    BufferedImage getImage() throws IOException
    {
        // A canvas of zero width or height cannot back a BufferedImage, so it is reported like an
        // empty display.
        if (this.image == null || this.canvas.getWidth() < 1 || this.canvas.getHeight() < 1)
            throw new IOException("no image is displayed");
        final BufferedImage picture = new BufferedImage(this.canvas.getWidth(), this.canvas.getHeight(),
                                                        BufferedImage.TYPE_INT_RGB);
        final java.awt.Graphics2D g = picture.createGraphics();
        // Painting the canvas draws background, image and overlay just as on screen, at the canvas
        // size rather than the image's own size.
        this.canvas.paint(g);
        g.dispose();
        return picture;
    }

    /**
     * Gets the component to put in a window.
     *
     * @return this scroll pane.
     */
    JComponent getComponent()
    {
        return this;
    }

    /**
     * What is drawn over the image: the row and column of an intensity profiles dialog.
     */
    final class OverlayPane
    {
        /** The profiles dialog whose lines are drawn, or null. */
        private ProfilesDialog profiles = null;

        /**
         * Sets the profiles dialog whose lines are drawn.
         *
         * @param profiles the dialog, or null for none.
         */
        void setProfilesDialog(final ProfilesDialog profiles)
        {
            this.profiles = profiles;
        }

        /**
         * Gets the part of the canvas the overlay covers: the pane of the slice it is drawn on.
         *
         * @return the bounds, or null if nothing is drawn.
         */
        Rectangle getOverlayBounds()
        {
            if (this.profiles == null || ImageDisplayPanel.this.image == null || this.profiles.getSlice() < 0)
                return null;
            return ImageDisplayPanel.this.image.getPaneBounds(this.profiles.getSlice());
        }

        /**
         * Draws the profile lines.
         *
         * @param g the graphics of the canvas.
         */
        void paint(final Graphics g)
        {
            final Rectangle b = this.getOverlayBounds();
            // A non-null bounds means profiles is set, so the calls on it after this test are
            // reached only with a dialog.
            if (b == null || !this.profiles.isVisible() || this.profiles.getPixel() == null)
                return;
            // z is screen pixels per image pixel, and it scales rows as well as columns. For a
            // 512-wide pane of 256 columns z is 2, and pixel (10, 20) puts the lines through its
            // centre at b.x + 21 and b.y + 41.
            final float z = (float) b.width / ImageDisplayPanel.this.image.getNCols();
            final int x = b.x + (int) ((this.profiles.getPixel().x + 0.5F) * z);
            final int y = b.y + (int) ((this.profiles.getPixel().y + 0.5F) * z);
            g.setColor(Color.CYAN);
            // Each line runs across the whole pane, from its first pixel to its last.
            g.drawLine(b.x, y, b.x + b.width - 1, y);
            g.drawLine(x, b.y, x, b.y + b.height - 1);
        }
    }

    /**
     * Adds a mouse listener to the canvas.
     *
     * @param l the listener.
     */
    @Override
    public synchronized void addMouseListener(final MouseListener l)
    {
        // Listeners go on the canvas rather than the scroll pane, so their events are in canvas
        // coordinates and clicks on the scroll bars do not reach them.
        this.canvas.addMouseListener(l);
    }

    /**
     * Adds a mouse motion listener to the canvas.
     *
     * @param l the listener.
     */
    @Override
    public synchronized void addMouseMotionListener(final MouseMotionListener l)
    {
        this.canvas.addMouseMotionListener(l);
    }
} // class ImageDisplayPanel
