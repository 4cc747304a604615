/*
 * Builds a button that carries a magnifying-glass icon drawn in code, with no margin and a
 * tooltip; the button adds no action of its own.
 */
package com.velsavia.apps.jim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button with a magnifying glass icon, to redisplay the slices at the current magnification.
 */
final class MagnifyButton extends JButton
{
    /**
     * The magnifying glass icon.
     */
    private static final Icon glassIcon = new Icon()
    {
        public void paintIcon(final Component c, final Graphics g, final int x, final int y)
        {
            // Drawing on a copy of the graphics keeps the antialiasing and 2-pixel stroke from
            // leaking into the caller's graphics; dispose releases only the copy.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.DARK_GRAY);
            g2.setStroke(new BasicStroke(2.0F));
            // The lens spans x+1 to x+10, and the handle runs from inside its lower-right edge to
            // (14, 14), so the whole glass stays within the 16-by-16 icon.
            g2.drawOval(x + 1, y + 1, 9, 9);
            g2.drawLine(x + 9, y + 9, x + 14, y + 14);
            g2.dispose();
        }

        public int getIconWidth()
        {
            return 16;
        }

        public int getIconHeight()
        {
            return 16;
        }
    };

    /**
     * Constructs the button.
     */
    public MagnifyButton()
    {
        this.setIcon(glassIcon);
        this.setMargin(Jim.noMargin);
        this.setToolTipText("Refresh the display at the current magnification");
    }
} // class MagnifyButton
