package com.velsavia.multisliceimage.roi;

import java.awt.FlowLayout;
import java.util.prefs.Preferences;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A panel in which the user sets the size of the pen, in pixels, with which ROIs are drawn
 * and erased. The size is kept in the user preferences.
 */
public class PenSizePanel extends JPanel
{
    /** The preferences key for the pen size. */
    private static final String PEN_SIZE_KEY = "penSize";
    /** The default pen size. */
    static final int DEFAULT_PEN_SIZE = 3;
    /** The largest pen size. */
    static final int MAX_PEN_SIZE = 50;

    /** The spinner holding the size. */
    private final JSpinner spinner;

    /**
     * Constructor.
     *
     * @param label the label shown before the size.
     */
    public PenSizePanel(String label)
    {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        int size = Preferences.userRoot().node(ROI.PREFERENCES_NODE_NAME).getInt(PEN_SIZE_KEY, DEFAULT_PEN_SIZE);
        // SpinnerNumberModel throws IllegalArgumentException for a starting value outside its
        // minimum and maximum. A stored size outside 1 to MAX_PEN_SIZE therefore falls back to the
        // default.
        if (size < 1 || size > MAX_PEN_SIZE)
            size = DEFAULT_PEN_SIZE;
        this.spinner = new JSpinner(new SpinnerNumberModel(size, 1, MAX_PEN_SIZE, 1));
        this.spinner.setToolTipText("Set the size of the pen in pixels");
        this.add(new JLabel(label));
        this.add(this.spinner);
    }

    /**
     * Gets the pen size.
     *
     * @return the pen size in pixels.
     */
    public int getPenSize()
    {
        // Reading through Number works whichever Number subclass the model returns.
        return ((Number)this.spinner.getValue()).intValue();
    }

    /**
     * Sets the pen size.
     *
     * @param size the pen size in pixels.
     */
    public void setPenSize(int size)
    {
        this.spinner.setValue(Integer.valueOf(size));
    }

    /**
     * Saves the pen size in the user preferences.
     */
    public void savePreferences()
    {
        // This saves the spinner's committed value. Sizes chosen are kept only when this is
        // called.
        Preferences.userRoot().node(ROI.PREFERENCES_NODE_NAME).putInt(PEN_SIZE_KEY, this.getPenSize());
    }
}
