package com.velsavia.apps.jim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * The icon of the contrast "Link" button: two chain links.
 */
final class LinkButtonAction implements Icon
{
    /**
     * The icon size in pixels.
     */
    private static final int SIZE = 16;

    /**
     * Paints two interlocking links.
     */
    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y)
    {
        // A copy of the graphics takes the hint, colour and stroke, so the caller's graphics is
        // left unchanged. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A null component is drawn as enabled.
        g2.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
        g2.setStroke(new BasicStroke(2.0F));
        g2.drawRoundRect(x + 1, y + 5, 8, 6, 6, 6);
        // The second link starts at 7, inside the first (1 to 9), so the two overlap in the middle
        // of the 16-pixel square.
        g2.drawRoundRect(x + 7, y + 5, 8, 6, 6, 6);
        g2.dispose();
    }

    /**
     * Gets the icon width.
     */
    @Override
    public int getIconWidth()
    {
        return SIZE;
    }

    /**
     * Gets the icon height.
     */
    @Override
    public int getIconHeight()
    {
        return SIZE;
    }
} // class LinkButtonAction
