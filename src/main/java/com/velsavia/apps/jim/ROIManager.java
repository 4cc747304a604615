package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.StatsType;
import com.velsavia.util.GridBagConstrainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The ROI Toolkit's statistics panel: the statistics of the selected ROI, the choice of statistics
 * written to files, the kind of statistics, and the colour of new ROIs.
 */
final class ROIManager extends JPanel
{
    /** Number of user colours (0 is the default colour). */
    private static final int N_COLOURS = 9;

    /** The ROI Toolkit. */
    private final ROIToolkitDialog toolkit;

    /** Colour of new ROIs. */
    private final JComboBox<String> colourBox = new JComboBox<String>();
    /** Kind of statistics. */
    private final JComboBox<StatsType> statsTypeBox = new JComboBox<StatsType>(StatsType.values());

    /** Which statistics are written. */
    private final JCheckBox minimumBox = new JCheckBox("Minimum", true);
    private final JCheckBox maximumBox = new JCheckBox("Maximum", true);
    private final JCheckBox meanBox = new JCheckBox("Mean", true);
    private final JCheckBox sdBox = new JCheckBox("Std. dev.", true);
    private final JCheckBox sumBox = new JCheckBox("Sum", true);
    private final JCheckBox areaBox = new JCheckBox("Area", true);
    private final JCheckBox countBox = new JCheckBox("Count", true);
    private final JCheckBox rangeBox = new JCheckBox("Range", true);
    private final JCheckBox medianBox = new JCheckBox("Median", true);
    /**
     * Percentiles, volume and centre of gravity start unticked. The other nine start ticked.
     */
    private final JCheckBox percentileBox = new JCheckBox("Percentiles", false);
    private final JCheckBox volumeBox = new JCheckBox("Volume", false);
    private final JCheckBox cogBox = new JCheckBox("Centre of gravity", false);

    /** The statistics of the selected ROI. */
    private final JLabel roiLabel = new JLabel(" ");
    /**
     * Labels hold a single space rather than an empty string, so each keeps a line's height before
     * any text is set.
     */
    private final JLabel areaLabel = new JLabel(" ");
    private final JLabel meanLabel = new JLabel(" ");
    private final JLabel minMaxLabel = new JLabel(" ");

    /** The last ROI shown, to refresh its statistics. */
    private ROI lastROI = null;

    /**
     * Builds the panel.
     *
     * @param toolkit the ROI Toolkit.
     */
    ROIManager(final ROIToolkitDialog toolkit)
    {
        this.toolkit = toolkit;
        this.setLayout(new GridBagLayout());
        this.setBorder(new TitledBorder("Statistics"));
        this.colourBox.addItem("default");
        // Index 0 is "default" and 1 to 8 are "colour 1" to "colour 8", so the selected index is
        // the user colour number, matching keys 0 to 8.
        for (int i = 1; i < N_COLOURS; i++)
            this.colourBox.addItem("colour " + i);
        this.colourBox.setToolTipText("The colour of new ROIs (keys 0-8 recolour the selected ROIs)");

        final JPanel values = new JPanel(new GridLayout(0, 1));
        values.add(this.roiLabel);
        values.add(this.areaLabel);
        values.add(this.meanLabel);
        values.add(this.minMaxLabel);

        final JPanel choices = new JPanel(new GridLayout(0, 3));
        // The order of this array sets the grid order, three boxes to a row.
        for (JCheckBox box : new JCheckBox[]{this.minimumBox, this.maximumBox, this.meanBox, this.sdBox, this.sumBox,
                                             this.areaBox, this.countBox, this.rangeBox, this.medianBox,
                                             this.percentileBox, this.volumeBox, this.cogBox})
            choices.add(box);

        final JPanel top = new JPanel(new GridLayout(2, 2));
        top.add(new JLabel("New ROI colour:"));
        top.add(this.colourBox);
        top.add(new JLabel("Statistics:"));
        top.add(this.statsTypeBox);

        GridBagConstrainer.constrain(this, top, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.NORTHWEST, 1.0, 0, 2, 2, 2, 2);
        GridBagConstrainer.constrain(this, values, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.NORTHWEST, 1.0, 0, 2, 2, 2, 2);
        GridBagConstrainer.constrain(this, choices, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.NORTHWEST, 1.0, 1.0, 2, 2, 2, 2);
    }

    /**
     * Shows the statistics of an ROI.
     *
     * @param roi         the ROI, or null to clear.
     * @param stats       its statistics, or null if not computed.
     * @param nFrame      its slice.
     * @param minValue    unused (the statistics hold their own range).
     * @param maxValue    unused.
     * @param showDeleted whether deleted ROIs are shown.
     * @param type        the pixel data type.
     * @param mode        the complex mode.
     */
    void updateStats(final ROI roi, final ROIStats stats, final int nFrame, final float minValue, final float maxValue,
                     final boolean showDeleted, final PixelDataType type, final ComplexMode mode)
    {
        // Remembered even when no statistics come, so a later refresh knows which ROI was shown.
        this.lastROI = roi;
        if (roi == null)
        {
            this.clearStatsDisplay();
            return;
        }
        // The slice is shown 1-based.
        this.roiLabel.setText(roi.getDescription() + " ROI on slice " + (nFrame + 1) +
                              (roi.isDeleted() ? " (deleted)" : ""));
        // Without statistics the ROI is still named, and the value lines are blanked.
        if (stats == null)
        {
            this.areaLabel.setText("statistics not shown");
            this.meanLabel.setText(" ");
            this.minMaxLabel.setText(" ");
            return;
        }
        // The area is always labelled in mm², whatever the coordinate setting.
        this.areaLabel.setText("area = " + ViewableImage.formatValue(stats.area) + " mm\u00b2");
        this.meanLabel.setText("mean = " + ViewableImage.formatValue(stats.mean));
        this.minMaxLabel.setText("min = " + ViewableImage.formatValue(stats.min) +
                                 "   max = " + ViewableImage.formatValue(stats.max));
    }

    /**
     * Clears the statistics shown.
     */
    void clearStatsDisplay()
    {
        // Also forgets the last ROI, so updateStats(null) both clears the display and drops it.
        this.lastROI = null;
        this.roiLabel.setText("no ROI selected");
        this.areaLabel.setText(" ");
        this.meanLabel.setText(" ");
        this.minMaxLabel.setText(" ");
    }

    /**
     * Recomputes the statistics shown.
     */
    void refreshStats()
    {
        // Nothing is recomputed here. The viewer does the work.
        this.toolkit.parentFrame.updateROIStats();
    }

    /**
     * Loads ROIs from a file into the viewer.
     *
     * @param name the file path.
     */
    void loadROIs(final String name)
    {
        this.toolkit.parentFrame.loadROIs(new File(name));
    }

    /**
     * Unloads all ROIs of the viewer (asking first if they are not saved).
     */
    void clearAll()
    {
        // The display is cleared after the viewer's call returns, whatever happened there.
        this.toolkit.parentFrame.unloadROIs(this.toolkit);
        this.clearStatsDisplay();
    }

    /**
     * Gets the colour of new ROIs.
     *
     * @return the user colour (0 for the default colour).
     */
    byte getROIMode()
    {
        // getSelectedIndex is -1 when nothing is selected, which maps to 0, the default colour.
        // Values 0 to 8 fit a byte.
        return (byte) Math.max(0, this.colourBox.getSelectedIndex());
    }

    /**
     * Gets the kind of statistics chosen.
     *
     * @return the kind of statistics.
     */
    StatsType getStatsType()
    {
        // The box holds only StatsType values. This is null only if nothing is selected.
        return (StatsType) this.statsTypeBox.getSelectedItem();
    }

    /** @return true if the minimum is written. */
    boolean isMinimumSelected()
    {
        return this.minimumBox.isSelected();
    }

    /** @return true if the maximum is written. */
    boolean isMaximumSelected()
    {
        return this.maximumBox.isSelected();
    }

    /** @return true if the mean is written. */
    boolean isMeanSelected()
    {
        return this.meanBox.isSelected();
    }

    /** @return true if the standard deviation is written. */
    boolean isStdDeviationSelected()
    {
        return this.sdBox.isSelected();
    }

    /** @return true if the sum is written. */
    boolean isSumSelected()
    {
        return this.sumBox.isSelected();
    }

    /** @return true if the area is written. */
    boolean isAreaSelected()
    {
        return this.areaBox.isSelected();
    }

    /** @return true if the pixel count is written. */
    boolean isCountSelected()
    {
        return this.countBox.isSelected();
    }

    /** @return true if the range is written. */
    boolean isRangeSelected()
    {
        return this.rangeBox.isSelected();
    }

    /** @return true if the median is written. */
    boolean isMedianSelected()
    {
        return this.medianBox.isSelected();
    }

    /** @return true if the percentiles are written. */
    boolean isPercentileSelected()
    {
        return this.percentileBox.isSelected();
    }

    /** @return true if the volume is written. */
    boolean isVolumeSelected()
    {
        return this.volumeBox.isSelected();
    }

    /** @return true if the centre of gravity is written. */
    boolean isCoGSelected()
    {
        return this.cogBox.isSelected();
    }

    /**
     * Enables or disables the controls.
     *
     * @param enabled true to enable.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        // Only the two combo boxes follow the panel. The check boxes and labels keep their state.
        super.setEnabled(enabled);
        this.colourBox.setEnabled(enabled);
        this.statsTypeBox.setEnabled(enabled);
    }
} // class ROIManager
