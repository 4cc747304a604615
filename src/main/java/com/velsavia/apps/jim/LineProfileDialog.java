package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.awt.BorderLayout;
import java.awt.geom.Point2D;

import javax.swing.JDialog;

/**
 * The pixel values along the selected line ROI.
 */
final class LineProfileDialog extends JDialog
{
    /**
     * The plot.
     */
    final PlotPanel plotPanel = new PlotPanel("distance (mm)", "pixel value");

    /**
     * Builds the dialog.
     *
     * @param toolkit the ROI Toolkit.
     */
    LineProfileDialog(final ROIToolkitDialog toolkit)
    {
        // The dialog is modeless and owned by the ROI Toolkit, so it does not block the toolkit.
        super(toolkit, "ROI Line Profile", false);
        this.getContentPane().add(this.plotPanel, BorderLayout.CENTER);
        this.pack();
        this.setLocationRelativeTo(toolkit);
    }

    /**
     * Shows a profile.
     *
     * @param min    the lowest value (unused: the plot scales itself).
     * @param max    the highest value (unused).
     * @param points the profile: x is the distance along the line, y the pixel value.
     * @param type   the pixel data type.
     * @param mode   the complex mode.
     */
    void updateProfile(final double min, final double max, final Point2D[] points, final PixelDataType type,
                       final ComplexMode mode)
    {
        // Null or empty points clear the plot rather than leaving an old profile showing.
        if (points == null || points.length == 0)
        {
            this.plotPanel.clear();
            return;
        }
        // The points are split into x and y arrays for the plot. min, max, type and mode are not
        // used.
        final double[] x = new double[points.length];
        final double[] y = new double[points.length];
        for (int i = 0; i < points.length; i++)
        {
            x[i] = points[i].getX();
            y[i] = points[i].getY();
        }
        this.plotPanel.setData(x, y, false);
    }

    /**
     * Clears the profile (the image was unloaded).
     */
    void reset()
    {
        this.plotPanel.clear();
    }
} // class LineProfileDialog
