package com.velsavia.apps.jim;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A small plot of y against x, as a line or as bars, with the ranges written on the axes. The ROI
 * histogram and line profile draw on it.
 */
final class PlotPanel extends JPanel
{
    /** Margin round the plot area, in pixels. */
    private static final int MARGIN = 36;

    /** The points, or null when clear. */
    private double[] x = null, y = null;
    /** True to draw bars rather than a line. */
    private boolean bars = false;
    /** Axis labels. */
    private final String xLabel, yLabel;

    /**
     * Builds an empty plot.
     *
     * @param xLabel the x axis label.
     * @param yLabel the y axis label.
     */
    PlotPanel(final String xLabel, final String yLabel)
    {
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        this.setBackground(Color.WHITE);
        this.setPreferredSize(new Dimension(360, 240));
    }

    /**
     * Sets the points.
     *
     * @param x    the x values (ascending).
     * @param y    the y values.
     * @param bars true to draw bars.
     */
    void setData(final double[] x, final double[] y, final boolean bars)
    {
        this.x = x;
        this.y = y;
        this.bars = bars;
        this.repaint();
    }

    /**
     * Removes the points.
     */
    void clear()
    {
        this.x = null;
        this.y = null;
        this.repaint();
    }

    /**
     * Tells whether the plot has points.
     *
     * @return true if there are points.
     */
    boolean hasData()
    {
        return this.x != null && this.x.length > 0;
    }

    /**
     * Draws the axes and the points.
     *
     * @param g the graphics.
     */
    @Override
    protected void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        // The plot area inside the margins. It is negative when the panel is smaller than twice
        // the margin, which the size check below catches.
        final int w = this.getWidth() - 2 * MARGIN, h = this.getHeight() - 2 * MARGIN;
        g.setColor(Color.BLACK);
        g.drawRect(MARGIN, MARGIN, w, h);
        final FontMetrics fm = g.getFontMetrics();
        g.drawString(this.xLabel, MARGIN + (w - fm.stringWidth(this.xLabel)) / 2, this.getHeight() - 4);
        g.drawString(this.yLabel, 2, MARGIN - 8);
        // The frame and labels are drawn even with no points. Scaling needs at least 2 pixels each
        // way, and it reads y at every index of x, so y must be at least as long as x.
        if (!this.hasData() || w < 2 || h < 2)
            return;
        // The x range comes from the first and last values only, so x must be ascending. The y
        // range always includes zero: values 5 to 9 give a range of 0 to 9.
        double xMin = this.x[0], xMax = this.x[this.x.length - 1], yMin = 0.0, yMax = 0.0;
        for (double v : this.y)
        {
            yMin = Math.min(yMin, v);
            yMax = Math.max(yMax, v);
        }
        // A flat range would divide by zero below. Widening it by 1 still places a single point or
        // a constant curve.
        if (xMax <= xMin)
            xMax = xMin + 1.0;
        if (yMax <= yMin)
            yMax = yMin + 1.0;
        g.drawString(ViewableImage.formatValue(xMin), MARGIN, MARGIN + h + fm.getAscent() + 2);
        final String xm = ViewableImage.formatValue(xMax);
        g.drawString(xm, MARGIN + w - fm.stringWidth(xm), MARGIN + h + fm.getAscent() + 2);
        g.drawString(ViewableImage.formatValue(yMax), 2, MARGIN + fm.getAscent());
        g.setColor(Color.BLUE);
        // -1 means there is no previous point yet, so the first point only starts the line.
        int px = -1, py = -1;
        for (int i = 0; i < this.x.length; i++)
        {
            final int sx = MARGIN + (int) Math.round((this.x[i] - xMin) / (xMax - xMin) * w);
            // Screen y grows downwards, so yMin maps to the bottom edge and yMax to the top.
            final int sy = MARGIN + h - (int) Math.round((this.y[i] - yMin) / (yMax - yMin) * h);
            if (this.bars)
            {
                // The plot width is shared among the points, at least 1 pixel each: w = 288 with
                // 100 points gives bars 2 pixels wide.
                final int bw = Math.max(1, w / this.x.length);
                // The last point lies at MARGIN + w, so it is pulled left to keep its bar inside
                // the frame. Bars reach down to the bottom edge, which is yMin.
                g.fillRect(Math.min(sx, MARGIN + w - bw), sy, bw, MARGIN + h - sy);
            }
            else if (px >= 0)
                g.drawLine(px, py, sx, sy);
            px = sx;
            py = sy;
        }
    }
} // class PlotPanel
