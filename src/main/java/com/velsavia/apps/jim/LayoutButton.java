package com.velsavia.apps.jim;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A toggle that chooses the layout of panes in a viewer: 1, 2, 4, 6, 9, 16 or 25 panes, or 0 for as
 * many as fit in the window. Choosing one saves it as the default layout.
 */
final class LayoutButton extends JToggleButton
{
    /**
     * The number of panes (0 for as many as fit).
     */
    private final int viewCount;

    /**
     * Builds the button.
     *
     * @param viewCount the number of panes (0 for as many as fit).
     * @param frame     the viewer it lays out.
     */
    LayoutButton(final int viewCount, final MainDisplayFrame frame)
    {
        this.viewCount = viewCount;
        this.setIcon(new GridIcon(viewCount));
        this.setMargin(Jim.noMargin);
        this.setToolTipText(viewCount == 0 ? "As many slices as fit" : viewCount + (viewCount == 1 ? " slice" : " slices"));
        this.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Only a button becoming selected acts; a deselection changes nothing.
                if (LayoutButton.this.isSelected())
                {
                    MainDisplayFrame.setPaneLayout(LayoutButton.this.viewCount);
                    frame.refresh();
                }
            }
        });
    }

    /**
     * Gets the number of panes.
     *
     * @return the number of panes (0 for as many as fit).
     */
    int getViewCount()
    {
        return this.viewCount;
    }

    /**
     * Gets the number of columns of panes in a layout.
     *
     * @param viewCount the number of panes.
     * @return the number of columns.
     */
    static int getColumns(final int viewCount)
    {
        // Columns are the square root rounded up, so 4 panes give 2, 6 give 3 and 16 give 4. Zero
        // or fewer give 0.
        return viewCount <= 0 ? 0 : (int) Math.ceil(Math.sqrt(viewCount));
    }

    /**
     * An icon that draws the grid of panes.
     */
    private static final class GridIcon implements Icon
    {
        /** The number of panes. */
        private final int n;

        /**
         * Constructor.
         *
         * @param n the number of panes.
         */
        GridIcon(final int n)
        {
            this.n = n;
        }

        public void paintIcon(final Component c, final Graphics g, final int x, final int y)
        {
            g.setColor(c.isEnabled() ? Color.DARK_GRAY : Color.GRAY);
            // The "as many as fit" layout has no fixed grid, so its icon is a letter instead.
            if (this.n <= 0)
            {
                g.drawString("A", x + 4, y + 12);
                return;
            }
            final int cols = getColumns(this.n);
            // Rows are the panes over the columns, rounded up, so 6 panes in 3 columns make 2
            // rows. In 15 pixels that gives cells 5 wide and 7 high. Each cell is filled one pixel
            // smaller to leave a gap, but never less than 1 pixel.
            final int rows = (this.n + cols - 1) / cols;
            final int w = 15 / cols, h = 15 / rows;
            for (int i = 0; i < this.n; i++)
                g.fillRect(x + (i % cols) * w, y + (i / cols) * h, Math.max(1, w - 1), Math.max(1, h - 1));
        }

        public int getIconWidth()
        {
            return 16;
        }

        public int getIconHeight()
        {
            return 16;
        }
    }
} // class LayoutButton
