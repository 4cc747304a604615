package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * The histogram of the pixel values inside the selected ROI.
 */
final class HistogramDialog extends JDialog
{
    /**
     * The plot.
     */
    final PlotPanel plotPanel = new PlotPanel("pixel value", "count");

    /**
     * The ROI Toolkit.
     */
    private final ROIToolkitDialog toolkit;

    /**
     * Builds the dialog.
     *
     * @param toolkit the ROI Toolkit.
     */
    HistogramDialog(final ROIToolkitDialog toolkit)
    {
        super(toolkit, "ROI Histogram", false);
        this.toolkit = toolkit;
        this.getContentPane().add(this.plotPanel, BorderLayout.CENTER);
        this.pack();
        this.setLocationRelativeTo(toolkit);
    }

    /**
     * Shows a histogram whose bins span a range of pixel values.
     *
     * @param min   the value at the start of the first bin.
     * @param max   the value at the end of the last bin.
     * @param histo the counts of the bins.
     * @param type  the pixel data type.
     * @param mode  the complex mode.
     */
    void updateHistogram(final double min, final double max, final int[] histo, final PixelDataType type,
                         final ComplexMode mode)
    {
        if (histo == null || histo.length == 0)
        {
            this.plotPanel.clear();
            return;
        }
        final double[] x = new double[histo.length];
        final double[] y = new double[histo.length];
        final double width = (max - min) / histo.length;
        for (int i = 0; i < histo.length; i++)
        {
            x[i] = min + (i + 0.5) * width;
            y[i] = histo[i];
        }
        this.plotPanel.setData(x, y, true);
    }

    /**
     * Asks the viewer for the statistics of the selected ROI again, which redraws the histogram.
     */
    void recalculate()
    {
        this.toolkit.parentFrame.updateROIStats();
    }

    /**
     * Clears the histogram (the image was unloaded).
     */
    void reset()
    {
        this.plotPanel.clear();
    }
} // class HistogramDialog
