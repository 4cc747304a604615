package com.velsavia.apps.perfusion;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A control for the lead (positive) or lag (negative) of the arterial input function relative
 * to the tissue curves, in images.
 */
@SuppressWarnings("serial")
class LeadLagControl extends JPanel
{
    /** The largest lead or lag. */
    private static final int MAX = 20;

    /** The spinner. */
    private final JSpinner spinner;

    /**
     * Creates the control.
     *
     * @param lag the starting lead or lag, in images.
     */
    LeadLagControl(int lag)
    {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // SpinnerNumberModel refuses a starting value outside its bounds, so it is clamped first:
        // 25 becomes 20 and -30 becomes -20.
        this.spinner = new JSpinner(new SpinnerNumberModel(Math.max(-MAX, Math.min(MAX, lag)), -MAX, MAX, 1));
        this.spinner.setToolTipText("<html>The number of images by which the AIF leads (positive)<br>or lags (negative) the tissue");
        this.add(new JLabel("AIF lead/lag (images): "));
        this.add(this.spinner);
    }

    /**
     * Gets the lead or lag.
     *
     * @return the lead (positive) or lag (negative), in images.
     */
    int getLag()
    {
        // The model was built from int values, so its value is always an Integer.
        return ((Integer) this.spinner.getValue()).intValue();
    }

    /**
     * Sets the lead or lag back to zero.
     */
    void reset()
    {
        this.spinner.setValue(0);
    }
}
