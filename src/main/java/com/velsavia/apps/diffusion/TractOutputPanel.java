package com.velsavia.apps.diffusion;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * A panel for selecting options about the written tracts.
 */
@SuppressWarnings("serial")
class TractOutputPanel extends JPanel
        implements PreferencesSettable
{
    /// Preference key for whether to save the tracts to a file.
    private static final String SAVE_TRACTS_KEY = "saveTracts";

    /// Preference key for whether to save the tract stats to a file.
    private static final String SAVE_TRACT_STATS_KEY = "saveTractStats";

    /// Preference key for whether append the tracts to a preexisting file.
    private static final String APPEND_TRACTS_KEY = "appendTracts";

    /// Preference key for whether append the stats to a preexisting file.
    private static final String APPEND_STATS_KEY = "appendStats";

    /**
     * Preference key for the distance in mm between saved points along a tract.
     */
    private static final String INTERVAL_KEY = "interval";

    /// default for saving the tracts to a file.
    private static final boolean DEFAULT_SAVE_TRACTS = false;

    /// default for saving the tract stats to a file.
    private static final boolean DEFAULT_SAVE_TRACT_STATS = false;

    /// default for whether to append tracts to a preexisting file
    private static final boolean DEFAULT_APPEND_TRACTS = true;

    /// default for whether to append stats to a preexisting file
    private static final boolean DEFAULT_APPEND_STATS = true;

    /// default for whether to write the tracts
    private static final boolean DEFAULT_WRITE_TRACTS = true;

    /**
     * The spinner allows 0.1 to 5 mm in 0.1 mm steps. A stored preference is applied without
     * clamping to this range.
     */
    private static final float MIN_INTERVAL = 0.1F;
    private static final float MAX_INTERVAL = 5F;
    private static final float INTERVAL_STEP = 0.1F;

    /// default tract interval
    final static float DEFAULT_INTERVAL = 1.0F;

    /// The owning frame of this panel
    private final DiffusionFrame owner;

    /// checkbox to specify whether or not to write the tracts to an XML file
    private final JCheckBox saveTractsBox = new JCheckBox("Save tracts to disk");

    /// checkbox to specify whether or not to write the tracts stats to a file
    private final JCheckBox saveTractStatsBox = new JCheckBox("Save tract stats to disk");

    /// a panel to hold the tract options
    private final JPanel tractOptionsPanel = new JPanel();

    /// spinner for the mm interval between points along the tract
    private JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(DEFAULT_INTERVAL), Float.valueOf(MIN_INTERVAL), Float.valueOf(MAX_INTERVAL), Float.valueOf(INTERVAL_STEP)));

    /// radio button for whether to append the tracts to a preexisting file
    private final JRadioButton appendTractsButton = new JRadioButton("Append tracts to file");

    /// radio button for whether to overwrite a preexisting tracts file
    private final JRadioButton overwriteTractsButton = new JRadioButton("Overwrite tracts file");

    /// radio button for whether to append the tracts stats to a preexisting file
    private final JRadioButton appendStatsButton = new JRadioButton("Append tracts statistics to file");

    /// radio button for whether to overwrite a preexisting tracts stats file
    private final JRadioButton overwriteStatsButton = new JRadioButton("Overwrite tracts statistics file");

    /// the output filename base
    final JTextField baseNameField = new JTextField(10);

    /**
     * Constructor.
     *
     * @param owner       the owning frame
     * @param preferences the preferences for reading and writing user preferences
     */
    TractOutputPanel(final DiffusionFrame owner,
                     final Preferences preferences)
    {
        // The owner must be set before updateVisibility() runs at the end of the checkbox setup,
        // because that call packs the owner frame.
        this.owner = owner;
        this.setBorder(new TitledBorder("Tract output"));

        // set the checkbox for writing tracts
        boolean saveTracts = preferences.getBoolean(SAVE_TRACTS_KEY,
                                                    DEFAULT_SAVE_TRACTS);
        this.saveTractsBox.setToolTipText("Select to save the tracts to a disk file");
        // The listener is attached before the preference value is applied. setSelected() does not
        // fire ActionEvents, so the initial visibility is set by the explicit call after both
        // boxes are set.
        this.saveTractsBox.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        updateVisibility();
                    }
                });
        this.saveTractsBox.setSelected(saveTracts);

        // set the checkbox for writing tract stats
        boolean saveStats = preferences.getBoolean(SAVE_TRACT_STATS_KEY,
                                                   DEFAULT_SAVE_TRACT_STATS);
        this.saveTractStatsBox.setToolTipText("Select to save the tracts statistics to a disk file");
        this.saveTractStatsBox.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        updateVisibility();
                    }
                });
        this.saveTractStatsBox.setSelected(saveStats);
        // This runs once, after both checkboxes hold their stored state, because the options
        // depend on both of them. It also packs the owner during construction, so owner must
        // already be non-null.
        updateVisibility();

        // set the radio buttons for whether to append or overwrite existing tracts
        final ButtonGroup tractsButtonGroup = new ButtonGroup();
        tractsButtonGroup.add(this.appendTractsButton);
        tractsButtonGroup.add(this.overwriteTractsButton);
        // The "<html>" prefix makes Swing render the tooltip as HTML, so "<br>" breaks the line.
        this.appendTractsButton.setToolTipText("<html>Select to append new tracts to the disk file");
        this.overwriteTractsButton.setToolTipText("<html>Select to overwrite any existing<br>disk file with the new tracts");
        // Exactly one button of each pair is selected from here on. The ButtonGroup then keeps
        // overwrite as the complement of append.
        if (preferences.getBoolean(APPEND_TRACTS_KEY,
                                   DEFAULT_APPEND_TRACTS))
            this.appendTractsButton.setSelected(true);
        else
            this.overwriteTractsButton.setSelected(true);

        // set the radio buttons for whether to append or overwrite existing stats
        final ButtonGroup statsButtonGroup = new ButtonGroup();
        statsButtonGroup.add(this.appendStatsButton);
        statsButtonGroup.add(this.overwriteStatsButton);
        this.appendStatsButton.setToolTipText("<html>Select to append new tracts statistics to the disk file");
        this.overwriteStatsButton.setToolTipText("<html>Select to overwrite any existing<br>disk file with the new tract statistics");
        if (preferences.getBoolean(APPEND_STATS_KEY,
                                   DEFAULT_APPEND_STATS))
            this.appendStatsButton.setSelected(true);
        else
            this.overwriteStatsButton.setSelected(true);

        // set the tract interval value
        this.intervalSpinner.setToolTipText("<html>Set the distance between points along the tract<br>that will be saved");
        float interval = preferences.getFloat(INTERVAL_KEY,
                                              DEFAULT_INTERVAL);
        // The value must be a Float, because getInterval() casts the spinner value to Float. A
        // Double here would fail that cast.
        this.intervalSpinner.setValue(new Float(interval));

        // This is the interval row: label, spinner and "mm". The filler in column 3 has weightx
        // 1.0, so it takes the spare width and keeps the first three packed to the left.
        final JPanel timerPanel = new JPanel();
        timerPanel.setLayout(new GridBagLayout());
        GridBagConstrainer.constrain(timerPanel,
                  new JLabel("Save tract/stats every"),
                  0, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(timerPanel,
                  this.intervalSpinner,
                  1, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(timerPanel,
                  new JLabel("mm"),
                  2, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 4, 0, 4);
        GridBagConstrainer.constrain(timerPanel,
                  new JPanel(),
                  3, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.CENTER,
                  1.0, 0.0,
                  0, 0, 0, 0);

        // set the base name for the tracts file
        this.baseNameField.setToolTipText("<html>Enter the base name for the tracts and tract stats file here." +
                                          "<br>" +
                                          "<ul>" +
                                          "<li>The tracts will be saved to a <b>.xml</b> file with this basename." +
                                          "<li>The tract stats will be saved to a <b>.txt</b> file with this basename." +
                                          "</ul>");
        JPanel tractFilePanel = new JPanel();
        tractFilePanel.setLayout(new GridBagLayout());
        GridBagConstrainer.constrain(tractFilePanel,
                  new JLabel("Tracts/stats file base name:"),
                  0, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.WEST,
                  0.0, 0.0,
                  0, 4, 0, 4);
        GridBagConstrainer.constrain(tractFilePanel,
                  this.baseNameField,
                  1, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 4);

        // create the tracts options panel
        tractOptionsPanel.setLayout(new GridBagLayout());
        // A width of 0 is the value of GridBagConstraints.REMAINDER, so this row spans both the
        // tracts column (0) and the stats column (1).
        GridBagConstrainer.constrain(this.tractOptionsPanel,
                  timerPanel,
                  0, 0, 0, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        // Column 0 holds the tract append/overwrite pair and column 1 holds the stats pair, under
        // the matching checkboxes. Both pairs are shown whenever either checkbox is on.
        GridBagConstrainer.constrain(this.tractOptionsPanel,
                  this.appendTractsButton,
                  0, 1, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this.tractOptionsPanel,
                  this.overwriteTractsButton,
                  0, 2, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this.tractOptionsPanel,
                  this.appendStatsButton,
                  1, 1, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this.tractOptionsPanel,
                  this.overwriteStatsButton,
                  1, 2, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this.tractOptionsPanel,
                  tractFilePanel,
                  0, 3, 0, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);

        // add the components
        this.setLayout(new GridBagLayout());
        GridBagConstrainer.constrain(this,
                  this.saveTractsBox,
                  0, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        GridBagConstrainer.constrain(this,
                  this.saveTractStatsBox,
                  1, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
        // This spans the two checkbox columns, so the options line up beneath them.
        GridBagConstrainer.constrain(this,
                  this.tractOptionsPanel,
                  0, 1, 2, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.WEST,
                  1.0, 0.0,
                  0, 0, 0, 0);
    }

    /**
     * Return whether or not to save the tracts to a disk file
     *
     * @return true, if the tracts are to be saved to a disk file
     */
    boolean isSaveTracts()
    {
        return this.saveTractsBox.isSelected();
    }

    /**
     * Returns whether or not an existing, same-named tracts file should be overwritten.
     *
     * @return true if an existing, same-named tracts file should be overwritten.
     */
    boolean isOverwriteTracts()
    {
        // The ButtonGroup always has one selection, so this is true exactly when appending is not
        // selected.
        return this.overwriteTractsButton.isSelected();
    }

    /**
     * Returns whether or not to save the tract statistics to disk
     *
     * @return true, if the tract statistics are to be saved to a disk file
     */
    boolean isSaveTractStats()
    {
        return this.saveTractStatsBox.isSelected();
    }

    /**
     * Returns whether an existing stats file should be overwritten.
     *
     * @return true if an existing, same-named stats file should be overwritten.
     */
    boolean isOverwriteStats()
    {
        return this.overwriteStatsButton.isSelected();
    }

    /**
     * Returns the distance between saved points along the tract.
     *
     * @return the interval between points along the saved tract.
     */
    float getInterval()
    {
        // The cast relies on every value put into the spinner being a Float. The model then steps
        // Float values as well.
        return (Float)this.intervalSpinner.getValue();
    }

    /**
     * Gets the output file base name.
     * If neither the tracts nor the tract stats are to be written, an empty string is returned.
     * If the tracts or tract stats are to be written, but the base name is not set, then
     * <b>InvalidArgumentException</b> is thrown.
     *
     * @return the base name for writing tracts/tract stats
     * @throws InvalidArgumentException if the base name is empty.
     */
    String getBaseName()
            throws InvalidArgumentException
    {
        // Only the checkboxes are consulted here. A blank name field is accepted when nothing is
        // to be saved.
        if (!this.saveTractsBox.isSelected() && !this.saveTractStatsBox.isSelected())
        {
            return "";
        }

        // Surrounding whitespace is dropped, so "  run1 " gives "run1" and a field of only spaces
        // counts as empty.
        String baseName = this.baseNameField.getText().trim();
        if (baseName.length() == 0)
            throw new InvalidArgumentException("please set the tract/tract stats base name");

        return baseName;
    }

    /**
     * Sets the visibility of the options according to whether tracts or tract stats are to be saved.
     */
    private void updateVisibility()
    {
        // The options are hidden only when both checkboxes are off.
        this.tractOptionsPanel.setVisible(this.saveTractsBox.isSelected() || this.saveTractStatsBox.isSelected());

        // The owner frame is re-packed so it grows or shrinks to fit the shown or hidden options.
        this.owner.pack();
    }

    /**
     * Sets the components for this panel to their default values.
     */
    public void setDefaults()
    {
        // doClick() is used instead of setSelected() so the action listener fires and the
        // visibility follows. It toggles the box, so it is only called when the state differs from
        // the default.
        if (this.saveTractsBox.isSelected() != DEFAULT_SAVE_TRACTS)
            this.saveTractsBox.doClick();
        if (this.saveTractStatsBox.isSelected() != DEFAULT_SAVE_TRACT_STATS)
            this.saveTractStatsBox.doClick();
        // Clicking a grouped radio button always leaves it selected, so no state check is needed
        // here.
        this.appendTractsButton.doClick();
        this.appendStatsButton.doClick();
        // The float autoboxes to Float, which keeps the cast in getInterval() valid.
        this.intervalSpinner.setValue(DEFAULT_INTERVAL);
    }

    /**
     * Saves the user preferences for this panel.
     *
     * @param preferences used to store the user preferences.
     */
    public void savePreferences(final Preferences preferences)
    {
        // These keys are the same ones read in the constructor, so the saved state is restored on
        // the next construction.
        preferences.putBoolean(SAVE_TRACTS_KEY,
                               this.saveTractsBox.isSelected());
        preferences.putBoolean(SAVE_TRACT_STATS_KEY,
                               this.saveTractStatsBox.isSelected());
        // Only the append state is stored. Overwrite is restored as its complement.
        preferences.putBoolean(APPEND_TRACTS_KEY,
                               this.appendTractsButton.isSelected());
        preferences.putBoolean(APPEND_STATS_KEY,
                               this.appendStatsButton.isSelected());
        preferences.putFloat(INTERVAL_KEY,
                             getInterval());
    }

    /**
     * Display an error dialog.
     *
     * @param msg the error message to display
     */
    public void showError(final String msg)
    {
        owner.showError(msg);
    }
}
