package com.velsavia.apps.jim;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon drawn as the left-right mirror image of another icon, so that a "forward" button can
 * reuse the picture of its "backward" partner.
 */
final class MirrorIcon implements Icon
{
    /**
     * The icon that is mirrored.
     */
    private final Icon icon;

    /**
     * Constructor.
     *
     * @param icon the icon to mirror.
     */
    MirrorIcon(final Icon icon)
    {
        this.icon = icon;
    }

    /**
     * Paints the mirrored icon.
     */
    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        // Moving the origin to the right edge and flipping x maps an inner x to x + width - inner
        // x. In a 16-wide icon, column 2 lands at x + 14.
        g2.translate(x + this.icon.getIconWidth(), y);
        g2.scale(-1.0, 1.0);
        this.icon.paintIcon(c, g2, 0, 0);
        g2.dispose();
    }

    /**
     * Gets the icon width.
     */
    @Override
    public int getIconWidth()
    {
        return this.icon.getIconWidth();
    }

    /**
     * Gets the icon height.
     */
    @Override
    public int getIconHeight()
    {
        return this.icon.getIconHeight();
    }
} // class MirrorIcon
