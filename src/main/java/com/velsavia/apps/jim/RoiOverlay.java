package com.velsavia.apps.jim;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A transparent picture of a slice's ROIs, drawn once and laid over the slice until the display
 * size, zoom rectangle or zoomed size change.
 */
final class RoiOverlay
{
    /** The picture of the ROIs (transparent where there is no ROI). */
    final BufferedImage image;
    /** The region of the image (in image pixels) that the overlay covers. */
    final Rectangle zoomRect;
    /** The size of the display. */
    private final Dimension displaySize;
    /** The size of the visible part. */
    private final Dimension visibleSize;
    /** The size of the zoomed viewport. */
    private final Dimension zoomedSize;

    /**
     * Makes an empty overlay.
     *
     * @param displayWidth  the display width.
     * @param displayHeight the display height.
     * @param zoomRect      the region of the image covered, or null.
     * @param visibleWidth  the visible width.
     * @param visibleHeight the visible height.
     * @param zoomedWidth   the zoomed viewport width.
     * @param zoomedHeight  the zoomed viewport height.
     */
    RoiOverlay(final int displayWidth, final int displayHeight, final Rectangle zoomRect, final int visibleWidth,
               final int visibleHeight, final int zoomedWidth, final int zoomedHeight)
    {
        this.displaySize = new Dimension(displayWidth, displayHeight);
        this.visibleSize = new Dimension(visibleWidth, visibleHeight);
        this.zoomedSize = new Dimension(zoomedWidth, zoomedHeight);
        // A copy, so a later change to the caller's rectangle does not change what this overlay
        // covers.
        this.zoomRect = zoomRect == null ? null : new Rectangle(zoomRect);
        // At least 1x1, because BufferedImage rejects a width or height of zero or less. ARGB
        // keeps the places with no ROI transparent.
        this.image = new BufferedImage(Math.max(1, displayWidth), Math.max(1, displayHeight),
                                       BufferedImage.TYPE_INT_ARGB);
    }

    /** @return the display size. */
    Dimension getDisplaySize()
    {
        // Copies are returned, so callers cannot change the stored sizes.
        return new Dimension(this.displaySize);
    }

    /** @return the visible size. */
    Dimension getVisibleSize()
    {
        return new Dimension(this.visibleSize);
    }

    /** @return the zoomed viewport size. */
    Dimension getZoomedSize()
    {
        return new Dimension(this.zoomedSize);
    }

    /**
     * Sets the zoomed viewport size (after the overlay is cleared for redrawing).
     *
     * @param width  the width.
     * @param height the height.
     */
    void setZoomedSize(final int width, final int height)
    {
        // Only the zoomed size changes in place. The display and visible sizes stay fixed for the
        // overlay's life.
        this.zoomedSize.setSize(width, height);
    }

    /**
     * Makes the overlay fully transparent again.
     */
    void clearImage()
    {
        final Graphics2D g = this.image.createGraphics();
        // The Clear composite writes transparent pixels. A plain fill would paint the current
        // colour instead of erasing.
        g.setComposite(java.awt.AlphaComposite.Clear);
        g.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
        g.dispose();
    }

    /**
     * Frees the picture.
     */
    void dispose()
    {
        // Releases the picture's cached resources.
        this.image.flush();
    }
} // class RoiOverlay
