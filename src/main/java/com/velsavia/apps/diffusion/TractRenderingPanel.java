/*
 * Builds a Swing panel where the user picks whether tracts are drawn as lines or as tubes, with a
 * tube diameter in mm. The constructor reads the saved mode and diameter from Preferences and
 * clamps the diameter into the spinner's bounds. It then clicks the matching radio button so that
 * the shared toggle listener sets the enabled state of the diameter controls. getTubeDiameter
 * returns zero while lines are chosen, so callers get both the mode and the size from one number.
 * savePreferences writes the mode back and stores the diameter only in tubes mode.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.PreferencesSettable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * A panel to select how the tracts should be rendered: as lines, or tubes.
 */
@SuppressWarnings("serial")
class TractRenderingPanel extends JPanel
        implements PreferencesSettable
{
    /**
     * The saved mode is matched case-insensitively against LINE_RENDERING only, so TUBE_RENDERING,
     * an unknown string or an empty one all select tubes.
     */
    private static final String TRACT_RENDERING_KEY = "tractRendering";
    private static final String LINE_RENDERING = "line";
    private static final String TUBE_RENDERING = "tube";

    private static final String TUBE_DIAMETER_KEY = "tubeDiameter";

    private static final String LINE_DEFAULT = "line";

    /**
     * The diameter spinner steps by 0.05 mm between 0.05 and 2 mm, and the constructor clamps
     * stored values to the same bounds.
     */
    private static final float DEFAULT_DIAMETER = 0.5F; // 1/2mm
    private static final float MIN_DIAMETER = 0.05F;
    private static final float MAX_DIAMETER = 2F;
    private static final float DIAMETER_STEP = 0.05F;

    private final JRadioButton linesButton = new JRadioButton("As lines");

    private final JRadioButton tubesButton = new JRadioButton("As tubes");
    private final JSpinner diameterSpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(DEFAULT_DIAMETER), Float.valueOf(MIN_DIAMETER), Float.valueOf(MAX_DIAMETER), Float.valueOf(DIAMETER_STEP)));
    private final JLabel diameterLabel = new JLabel("diameter:");
    private final JLabel unitsLabel = new JLabel("mm");

    TractRenderingPanel(final Preferences preferences)
    {
        String rendering = preferences.get(TRACT_RENDERING_KEY,
                                           LINE_DEFAULT);
        float diameter = preferences.getFloat(TUBE_DIAMETER_KEY, DEFAULT_DIAMETER);
        // For example, a stored 3.0 becomes 2.0 and a stored 0.01 becomes 0.05, so the spinner
        // starts inside the range it steps through.
        if (diameter < MIN_DIAMETER)
            diameter = MIN_DIAMETER;
        if (diameter > MAX_DIAMETER)
            diameter = MAX_DIAMETER;

        this.setBorder(new TitledBorder("Tract rendering"));
        this.setLayout(new GridBagLayout());

        final ButtonGroup renderingButtons = new ButtonGroup();
        renderingButtons.add(this.linesButton);
        renderingButtons.add(this.tubesButton);

        this.linesButton.setToolTipText("Select for if you want the tracts rendered as lines");
        this.tubesButton.setToolTipText("<html>Select for if you want the tracts to be rendered as tubes");

        this.diameterSpinner.setValue(diameter);
        this.diameterSpinner.setToolTipText("<html>Set the tube diameter (in mm)");

        // The listener is attached before the doClick below because doClick fires the action event
        // that gives the diameter spinner and its labels their first enabled state.
        final TubeDiameterToggleListener diameterToggleListener = new TubeDiameterToggleListener();
        this.linesButton.addActionListener(diameterToggleListener);
        this.tubesButton.addActionListener(diameterToggleListener);
        // For example, a stored "LINE" selects lines, while "tube" selects tubes and enables the
        // diameter controls.
        if (rendering.compareToIgnoreCase(LINE_RENDERING) == 0)
            this.linesButton.doClick();
        else
            this.tubesButton.doClick();

        GridBagConstrainer.constrain(this,
                  this.linesButton,
                  0, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this,
                  this.tubesButton,
                  2, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this,
                  this.diameterLabel,
                  3, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 4, 0, 4);
        GridBagConstrainer.constrain(this,
                  this.diameterSpinner,
                  4, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this,
                  this.unitsLabel,
                  5, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 4, 0, 4);
        // This filler takes horizontal weight 1.0, so any extra width goes to it and the buttons
        // and spinner stay packed to the left.
        GridBagConstrainer.constrain(this,
                  new JPanel(),
                  5, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.CENTER,
                  1.0, 0.0,
                  0, 0, 0, 0);
    }

    /**
     * Gets the tube diameter set by the user.
     *
     * @return the tube diameter set by the user, or zero if lines are being rendered.
     */
    float getTubeDiameter()
    {
        // A zero result is how lines mode is reported. The cast works because every value put into
        // the spinner here is an autoboxed Float.
        if (this.linesButton.isSelected())
            return 0;
        return (Float)this.diameterSpinner.getValue();

    }

    private class TubeDiameterToggleListener implements ActionListener
    {

        /**
         * Called when the tubes/lines radio button is toggled.
         * This method enables or disables the diameter spinner and associated label.
         */
        public void actionPerformed(ActionEvent e)
        {
            // The enabled state follows tubesButton alone, so the same result comes whichever
            // button fired the event.
            diameterSpinner.setEnabled(tubesButton.isSelected());
            diameterLabel.setEnabled(tubesButton.isSelected());
            unitsLabel.setEnabled(tubesButton.isSelected());
        }

    }

    /**
     * Sets the components for this panel to their default values.
     */
    public void setDefaults()
    {
        // With LINE_DEFAULT equal to "line" this clicks linesButton, and the click also runs the
        // toggle listener, which disables the diameter controls. The diameter is reset even while
        // disabled, so choosing tubes later shows the default.
        if (LINE_DEFAULT.compareToIgnoreCase(LINE_RENDERING) == 0)
            this.linesButton.doClick();
        else
            this.tubesButton.doClick();
        this.diameterSpinner.setValue(DEFAULT_DIAMETER);
    }

    /**
     * Saves the user preferences for this panel.
     *
     * @param preferences used to store the user preferences.
     */
    public void savePreferences(final Preferences preferences)
    {
        // The constructor reads back the mode string written here; any value other than
        // LINE_RENDERING would restore tubes.
        if (this.linesButton.isSelected())
            preferences.put(TRACT_RENDERING_KEY,
                            LINE_RENDERING);
        else
            preferences.put(TRACT_RENDERING_KEY,
                            TUBE_RENDERING);

        // The diameter is stored only when tubes are selected, so saving in lines mode keeps the
        // previously stored diameter instead of writing the zero that getTubeDiameter would
        // return.
        if (this.tubesButton.isSelected())
            preferences.putFloat(TUBE_DIAMETER_KEY,
                                 getTubeDiameter());
    }

    /**
     * Does nothing.
     *
     * @param msg the error message (ignored)
     */
    public void showError(String msg)
    {

    }
}
