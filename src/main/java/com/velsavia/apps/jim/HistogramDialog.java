package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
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
     * @param histo the histogram of the values.
     * @param type  the pixel data type.
     * @param mode  the complex mode.
     */
    void updateHistogram(final double min, final double max, final Histogram histo, final PixelDataType type,
                         final ComplexMode mode)
    {
        // A null histogram, null counts or zero bins clear the plot instead of drawing it.
        if (histo == null || histo.count == null || histo.count.length == 0)
        {
            this.plotPanel.clear();
            return;
        }
        final double[] x = new double[histo.count.length];
        final double width = histo.getBinWidth();
        for (int i = 0; i < x.length; i++)
            x[i] = histo.getHistoMin() + (i + 0.5) * width;
        // The counts are copied, so later changes to the histogram do not alter the plot.
        this.plotPanel.setData(x, histo.count.clone(), true);
    }

    /**
     * Asks the viewer for the statistics of the selected ROI again, which redraws the histogram.
     */
    void recalculate()
    {
        // The histogram is redrawn as a side effect of recomputing the statistics, not directly
        // here.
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
