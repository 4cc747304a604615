/*
 * Builds the Swing form that gathers the tract-tracking settings for the owning DiffusionFrame.
 * The constructor restores each widget from a Preferences node, clamping stored numbers to the
 * widget ranges, wires the Remove, Load and Track Fibres buttons to frame methods, and stacks the
 * sub-panels in one GridBagLayout column. The frame reads settings through the package-visible
 * components and the getters, which turn unset or malformed input into InvalidArgumentException.
 * setDefaults and savePreferences meet the PreferencesSettable contract by resetting or storing
 * this panel's widgets and delegating to every sub-panel that keeps its own preferences.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.roi.ROIFileSelectionPanel;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesPanel;
import com.velsavia.util.PreferencesSettable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * A panel to hold all relevant tract-tracking details.
 * <p>
 * To keep the code simple, although ugly, all components are given package
 * default access.
 */
class TractTrackingPanel extends JPanel implements PreferencesSettable
{
    /**
     * The instance of the parent JFrame for display of error dialogs.
     */
    private final DiffusionFrame frame;

    /**
     * The preferences key for whether we are to add tracks to the set, or to replace them.
     */
    private static final String ADD_TRACTS_KEY = "addTracts";

    /**
     * The preferences key for whether we are to use a target ROI.
     */
    private static final String USE_TARGET_KEY = "useTarget";

    /*
     * Default values.
     */
    private static final boolean DEFAULT_ADD_TRACTS = true;
    /**
     * Both defaults are read by the constructor when the preference is absent and by setDefaults,
     * so the two paths start from the same state.
     */
    private static final boolean DEFAULT_USE_TARGET = false;

    /**
     * The image file selection panel.
     */
    final ImageSelectionPanel imageSelectionPanel;

    /**
     * The seed ROI panel.
     */
    final ROIFileSelectionPanel seedRoiPanel;

    /**
     * The tract target ROIs file selection panel.
     */
    final ROIFileSelectionPanel targetRoiPanel;

    /**
     * The check box to select whether we are to use target ROIs.
     */
    final JCheckBox useTargetCheckBox;

    /**
     * The slice settings panel.
     */
    final Accuracy.AccuracyPanel sliceSettingsPanel;

    /**
     * The seed replication panel.
     */
    final SeedRepFactor.SeedRepFactorSpinner seedReplicationPanel;

    /**
     * The smoothing filter width panel.
     */
    final JSpinner filterWidthSpinner;

    /**
     * The fractional anisotropy threshold panel.
     */
    final JSpinner fractionalAnisotropySpinner;

    /**
     * The minimum radius of curvature field.
     */
    final JTextField minCurvatureRadiusField;

    /**
     * The tract stopping criteria panel.
     */
    final TractStoppingPanel tractStoppingPanel;

    /**
     * The output display panel.
     */
    final TractRenderingPanel tractDisplayPanel;

    /**
     * The output tract visualisation panel.
     */
    final TractOutputPanel tractOutputPanel;

    /**
     * The panel to allow the user to decide whether we are to add tracks to the
     * set, or replace them.
     */
    final JRadioButton addTractsButton;

    /**
     * The panel to allow the user to decide whether we are to add tracks to the
     * set, or replace them.
     */
    final JRadioButton replaceTractsButton;

    /**
     * The button to allow the user to remove all tracks.
     */
    final JButton removeAllTractsButton;

    /**
     * The button to allow the user to load tracts from disk into the current set of tracts.
     */
    final JButton loadTractsButton;

    /**
     * Our panel manager.
     */
    final TractSeedingPanel tractSeedingPanel;

    /**
     * Our preferences manager.
     */
    final PreferencesPanel preferencesPanel;

    /**
     * The button to tell the application to start tracking.
     */
    final JButton trackFibresButton;

    /**
     * Constructor.
     * @param frame our parent JFrame.
     * @param prefs our associated preferences.
     */
    TractTrackingPanel(DiffusionFrame frame, Preferences prefs)
    {
        super();
        // The field is used only by showError; the button listeners below capture the constructor
        // parameter instead.
        this.frame = frame;

        // Every child is placed with GridBagConstraints values through GridBagConstrainer, which
        // only take effect under a GridBagLayout, so the layout must be set before anything is
        // added.
        this.setLayout(new GridBagLayout());

        // One shared zero-margin Insets is given to the three buttons so their text fills them
        // without the default padding.
        Insets zeroInsets = new Insets(0, 0, 0, 0);

        this.imageSelectionPanel = new ImageSelectionPanel(false);

        // smoothing filter width
        this.filterWidthSpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(0.0F), Float.valueOf(0.0F), Float.valueOf(5.0F), Float.valueOf(0.1F)));
        // A stored value can lie outside the spinner's 0 to 5 mm range, so it is clamped first: a
        // stored 7.5 becomes 5.0 and a stored -1 becomes 0.0.
        float filterWidth = prefs.getFloat("filterWidth", 0.0F);
        if (filterWidth < 0.0F)
            filterWidth = 0.0F;
        else if (filterWidth > 5.0F)
            filterWidth = 5.0F;
        // The value is set as a Float, matching the model's Float bounds and step; getFilterWidth
        // casts the spinner value to Float, so a value of any other Number type would fail there.
        this.filterWidthSpinner.setValue(Float.valueOf(filterWidth));
        filterWidthSpinner.setToolTipText("<html>Set the smoothing filter width<br>");

        // fractional anisotropy threshold
        this.fractionalAnisotropySpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(0.15F), Float.valueOf(0.001F), Float.valueOf(0.999F), Float.valueOf(0.001F)));
        // Clamped to the model's 0.001 to 0.999 range before use: a stored 0.0 becomes 0.001 and a
        // stored 1.0 becomes 0.999.
        float threshold = prefs.getFloat("fractionalAnisotropyThreshold", 0.15F);
        if (threshold < 0.001F)
            threshold = 0.001F;
        else if (threshold > 0.999F)
            threshold = 0.999F;
        // As with the filter width, a Float is set so that getFractionalAnisotropyThreshold can
        // cast the spinner value back to Float.
        this.fractionalAnisotropySpinner.setValue(Float.valueOf(threshold));
        this.fractionalAnisotropySpinner.setToolTipText("<html>Tracts will terminate when the fractional anisotopy<br>falls below this threshold");

        // minimum radius of curvature
        this.minCurvatureRadiusField = new JTextField(5);
        // Starts from the shared tracking default, which may itself be null; this value survives
        // if the stored text turns out to be unparsable.
        Float minCurvatureRadius = TrackingDefaults.MIN_CURVATURE_RADIUS;
        try
        {
            // The radius is stored as text rather than a float because it may be absent; the word
            // "null" marks that case, and a null default is written the same way so a missing key
            // and a saved blank are read alike.
            String s = prefs.get("minRadiusOfCurvature", TrackingDefaults.MIN_CURVATURE_RADIUS == null ? "null" : TrackingDefaults.MIN_CURVATURE_RADIUS.toString());
            // Compared ignoring case, so "NULL" or "Null" also mean no radius, leaving the text
            // field blank.
            if (s.compareToIgnoreCase("null") == 0)
                minCurvatureRadius = null;
            else
            {
                // Float.valueOf throws NumberFormatException on text such as "abc"; the empty
                // catch below then keeps the default from above, and a negative number such as -3
                // is raised to 0.0.
                minCurvatureRadius = Float.valueOf(s);
                if (minCurvatureRadius < 0F)
                    minCurvatureRadius = 0.0F;
            }
        }
        catch (NumberFormatException e)
        {
        }
        // A null radius is shown as an empty field, the same convention getMinRadiusOfCurvature
        // uses when it reads a blank field back as null.
        if (minCurvatureRadius == null)
            this.minCurvatureRadiusField.setText("");
        else
            this.minCurvatureRadiusField.setText(Float.toString(minCurvatureRadius));
        this.minCurvatureRadiusField.setToolTipText("<html>Tracts will terminate when the radius of curvature falls below this value.<br>" + "<b>Leave blank to use a default value calculated from pixel the sizes.</b>");

        // seed replication factor
        seedReplicationPanel = new SeedRepFactor.SeedRepFactorSpinner(prefs);

        tractStoppingPanel = new TractStoppingPanel(prefs);

        tractDisplayPanel = new TractRenderingPanel(prefs);

        // Builds a four-row, three-column grid: a label in column 0, its editor in column 1 and a
        // unit in column 2, with rows for filter width, seed replication, FA threshold and
        // curvature radius.
        JPanel imageParametersPanel = new JPanel();
        imageParametersPanel.setLayout(new GridBagLayout());
        // The two integers after the component give column and row, and the doubles after the fill
        // and anchor constants are weights: labels take no spare width, editors take 0.5 and the
        // unit column 1.0.
        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("Tract smoothing filter width:"),
                                     0,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     6,
                                     0,
                                     4);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     filterWidthSpinner,
                                     1,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     0.5,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("mm"),
                                     2,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     2,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("Seed replication factor:"),
                                     0,
                                     1,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     6,
                                     0,
                                     4);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     seedReplicationPanel,
                                     1,
                                     1,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     0.5,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("seeds per voxel"),
                                     2,
                                     1,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     2,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("FA threshold:"),
                                     0,
                                     2,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     6,
                                     0,
                                     4);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     fractionalAnisotropySpinner,
                                     1,
                                     2,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     0.5,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        // The FA threshold has no unit, so an empty panel fills column 2 of that row, keeping the
        // row's three cells and the weight that the other rows give to that column.
        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JPanel(),
                                     2,
                                     2,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("Min. radius of curvature:"),
                                     0,
                                     3,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     6,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     minCurvatureRadiusField,
                                     1,
                                     3,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     0.5,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(imageParametersPanel,
                                     new JLabel("mm"),
                                     2,
                                     3,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     2,
                                     0,
                                     0);

        // Seeds and targets use two separate ROI file selectors, each given the frame and its own
        // description string.
        this.seedRoiPanel = new ROIFileSelectionPanel(frame, "tract seeds");
        this.seedRoiPanel.setBorder(new TitledBorder("ROI file to define the seeds"));
        this.seedRoiPanel.setToolTipText("contains the ROIs that define the tract seeds");

        this.targetRoiPanel = new ROIFileSelectionPanel(frame, "tract target areas");
        this.targetRoiPanel.setBorder(new TitledBorder("ROI file to define the tract target areas"));
        this.targetRoiPanel.setToolTipText("contains the ROIs that define the tract target areas");

        this.useTargetCheckBox = new JCheckBox("Use target ROIs");
        // The checkbox and the enabled state of the target ROI panel are set from the same
        // preference here, so they agree before any user action.
        boolean useTarget = prefs.getBoolean(USE_TARGET_KEY, DEFAULT_USE_TARGET);
        this.useTargetCheckBox.setSelected(useTarget);
        this.targetRoiPanel.setEnabled(useTarget);
        this.useTargetCheckBox.setToolTipText("<html>Select if you want to find only those tracts that<br>" +
                                              "pass through a given target region.");
        // Calling setSelected in code does not fire this listener, which is why setDefaults also
        // sets the target panel's enabled state itself.
        this.useTargetCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Each click re-reads the checkbox, so the target ROI panel is enabled exactly
                // while target ROIs are selected.
                targetRoiPanel.setEnabled(useTargetCheckBox.isSelected());
            }
        });

        this.tractOutputPanel = new TractOutputPanel(frame, prefs);

        this.imageSelectionPanel.setImageButtonToolTipText("Click to select the diffusion tensor (DT) image");

        // tract display panel
        this.addTractsButton = new JRadioButton("Add new tracts to the image");
        this.replaceTractsButton = new JRadioButton("Replace existing tracts in the image");
        // The ButtonGroup makes Add and Replace mutually exclusive; the branch below selects one
        // of them so the group never starts with neither chosen.
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.addTractsButton);
        bg.add(this.replaceTractsButton);
        this.addTractsButton.setToolTipText("Select to add newly-found tracts to those already present");
        this.replaceTractsButton.setToolTipText("Select to replace alll existing tracts with the newly-found tracts");
        // A stored true, or no stored value since the default is true, selects Add; a stored false
        // selects Replace.
        if (prefs.getBoolean(ADD_TRACTS_KEY, DEFAULT_ADD_TRACTS))
            this.addTractsButton.setSelected(true);
        else
            this.replaceTractsButton.setSelected(true);

        this.removeAllTractsButton = new JButton("Remove All Tracts");
        this.removeAllTractsButton.setMargin(zeroInsets);
        this.removeAllTractsButton.setToolTipText("Click to remove all current tracts");
        this.removeAllTractsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Removal is done entirely by the frame; this panel keeps no tract state of its
                // own.
                frame.removeAllTracts();
            }
        });

        this.loadTractsButton = new JButton("Load Tracts From Disk");
        this.loadTractsButton.setMargin(zeroInsets);
        this.loadTractsButton.setToolTipText("Click to load previously-found tracts from a disk-file");
        this.loadTractsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Loading is likewise delegated to the frame, which owns the current set of
                // tracts.
                frame.loadTracts();
            }
        });

        // Arranges Add and Replace in rows 0 and 1, with the row of tract buttons from panel4
        // below them in row 2, stretched across the width.
        JPanel panel3 = new JPanel();
        panel3.setLayout(new GridBagLayout());

        JPanel panel4 = new JPanel();
        panel4.setLayout(new GridBagLayout());
        // Empty spacer panels in columns 0, 2 and 4, weighted 1.0, 0.5 and 1.0, share any spare
        // width, so 250 spare pixels split as 100, 50 and 100 and the two buttons sit centred with
        // a narrower gap between them.
        GridBagConstrainer.constrain(panel4,
                                     new JPanel(),
                                     0,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(panel4,
                                     this.removeAllTractsButton,
                                     1,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(panel4,
                                     new JPanel(),
                                     2,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,
                                     0.5,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(panel4,
                                     this.loadTractsButton,
                                     3,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(panel4,
                                     new JPanel(),
                                     4,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(panel3,
                                     this.addTractsButton,
                                     0,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(panel3,
                                     this.replaceTractsButton,
                                     0,
                                     1,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.WEST,
                                     0.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(panel3,
                                     panel4,
                                     0,
                                     2,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.CENTER,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        // Construction order here does not affect placement; the order of the constrain calls
        // below sets the top-to-bottom order.
        sliceSettingsPanel = new Accuracy.AccuracyPanel(prefs);

        this.tractSeedingPanel = new TractSeedingPanel(frame, prefs);

        // The preferences panel is given this object as its PreferencesSettable, along with the
        // same preferences node the constructor read from.
        this.preferencesPanel = new PreferencesPanel(this, prefs);

        this.trackFibresButton = new JButton("Track Fibres");
        this.trackFibresButton.setMargin(zeroInsets);
        this.trackFibresButton.setToolTipText("Click to start tracking");
        this.trackFibresButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Tracking is started by the frame, which reads the settings back from this
                // panel's components and getters.
                frame.trackFibres();
            }
        });

        // The image selector goes in row 0; every later entry uses a relative row, so each one
        // lands directly below the component added before it and the order of these calls is the
        // order on screen.
        GridBagConstrainer.constrain(this,
                                     this.imageSelectionPanel,
                                     0,
                                     0,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        // The slice settings panel is the only entry in this column given a non-zero final inset
        // value.
        GridBagConstrainer.constrain(this,
                                     sliceSettingsPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     4);
        GridBagConstrainer.constrain(this,
                                     imageParametersPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(this,
                                     seedRoiPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(this,
                                     useTargetCheckBox,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(this,
                                     targetRoiPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(this,
                                     tractStoppingPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(this,
                                     tractDisplayPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
        GridBagConstrainer.constrain(this,
                                     tractOutputPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(this,
                                     panel3,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(this,
                                     tractSeedingPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        // This empty panel is the only entry with vertical weight, so it takes all spare height:
        // the settings stay packed at the top while the preferences panel and Track Fibres button
        // stay at the bottom.
        GridBagConstrainer.constrain(this,
                                     new JPanel(),
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.BOTH,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     1.0,
                                     0,
                                     0,
                                     0,
                                     0);

        GridBagConstrainer.constrain(this,
                                     preferencesPanel,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.HORIZONTAL,
                                     GridBagConstraints.WEST,
                                     1.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);

        // With no fill and no weight, the button keeps its natural size and sits centred in the
        // column.
        GridBagConstrainer.constrain(this,
                                     trackFibresButton,
                                     0,
                                     GridBagConstraints.RELATIVE,
                                     1,
                                     1,
                                     GridBagConstraints.NONE,
                                     GridBagConstraints.CENTER,
                                     0.0,
                                     0.0,
                                     0,
                                     0,
                                     0,
                                     0);
    }


    /**
     * Gets the diffusion tensor image file name.
     * @throws InvalidArgumentException if the file name has not been set.
     */
    String getImageFilename() throws InvalidArgumentException
    {
        // An unset image selection is turned into InvalidArgumentException carrying a message for
        // the user, so callers handle one exception type for all bad input.
        try
        {
            return this.imageSelectionPanel.getFile().toString();
        }
        catch (UnsetFileException ex)
        {
            throw new InvalidArgumentException("please select diffusion tensor input image");
        }
    }

    /**
     * Gets the smoothing filter width chosen.
     * @return A float, being the filter width, in mm.
     * @throws InvalidArgumentException if the value is invalid.
     */
    float getFilterWidth() throws InvalidArgumentException
    {
        // Relies on the spinner holding a Float, which the model, the constructor and setDefaults
        // all supply; nothing in this body throws the declared InvalidArgumentException.
        return ((Float)this.filterWidthSpinner.getValue()).floatValue();
    }

    /**
     * Gets the fractional anisotropy threshold chosen.
     * @return A float, being the fractional anisotropy threshold.
     */
    float getFractionalAnisotropyThreshold()
    {
        // The model limits the result to 0.001 to 0.999, since the constructor clamps the stored
        // value and the spinner steps within its bounds.
        return ((Float)this.fractionalAnisotropySpinner.getValue()).floatValue();
    } // getFractionalAnisotropyThreshold()

    /**
     * Gets the minimum radius of curvature chosen.
     * @return A float, being the minimum radius of curvature, in mm.
     */
    Float getMinRadiusOfCurvature() throws InvalidArgumentException
    {
        // Surrounding spaces are trimmed so that a field holding only spaces counts as blank.
        String s = this.minCurvatureRadiusField.getText().trim();
        // A blank field gives null, which the tooltip describes as using a default worked out from
        // the pixel sizes.
        if (s == null || s.length() == 0)
            return (Float)null;
        else
        {
            try
            {
                // For example "2.5" gives 2.5, "0" or "-1" is rejected as not positive, and "abc"
                // raises NumberFormatException, whose message is passed on below.
                Float f = Float.parseFloat(s);
                // Zero is rejected along with negatives, so a 0.0 restored by the constructor from
                // a negative stored value fails here.
                if (f <= 0.0F)
                    throw new InvalidArgumentException("bad minimum radius of curvature (must be positive)");
                return f;
            }
            catch (NumberFormatException e)
            {
                throw new InvalidArgumentException("bad minimum radius of curvature: " + e.getMessage());
            }
        }
    }


    @Override
    public void setDefaults()
    {
        // Each sub-panel resets itself, then this panel's own widgets return to the constructor
        // defaults: a filter width of 0.0, a threshold of 0.15 and the tracking default radius.
        this.sliceSettingsPanel.setDefaults();
        this.seedReplicationPanel.setDefaults();
        this.filterWidthSpinner.setValue(Float.valueOf(0.0F));
        this.fractionalAnisotropySpinner.setValue(Float.valueOf(0.15F));
        // A null default radius is shown as an empty field, the same convention the constructor
        // and getMinRadiusOfCurvature use.
        if (TrackingDefaults.MIN_CURVATURE_RADIUS != null)
            this.minCurvatureRadiusField.setText(Float.toString(TrackingDefaults.MIN_CURVATURE_RADIUS));
        else
            this.minCurvatureRadiusField.setText("");
        this.tractStoppingPanel.setDefaults();
        this.tractDisplayPanel.setDefaults();
        this.tractOutputPanel.setDefaults();
        this.useTargetCheckBox.setSelected(DEFAULT_USE_TARGET);
        // Needed because setSelected on the checkbox does not fire its action listener, so the
        // target panel's enabled state would otherwise lag behind.
        this.targetRoiPanel.setEnabled(DEFAULT_USE_TARGET);
        // With the default of true, selecting Add makes the ButtonGroup deselect Replace.
        this.addTractsButton.setSelected(DEFAULT_ADD_TRACTS);
        this.tractSeedingPanel.setDefaults();
    }

    @Override
    public void savePreferences(Preferences prefs) throws InvalidArgumentException
    {
        // Entries are written in order, and a getter that throws stops the method partway, so an
        // invalid radius leaves the earlier slice, seed, filter and threshold entries already
        // stored.
        this.sliceSettingsPanel.savePreferences(prefs);

        this.seedReplicationPanel.savePreferences(prefs);

        // The key names here must match the ones the constructor reads, or the values will not be
        // restored next time.
        prefs.putFloat("filterWidth", this.getFilterWidth());

        prefs.putFloat("fractionalAnisotropyThreshold", this.getFractionalAnisotropyThreshold());

        // The field is read and parsed twice; a blank radius is stored as the text "null", which
        // the constructor recognises and turns back into an empty field.
        if (this.getMinRadiusOfCurvature() != null)
            prefs.putFloat("minRadiusOfCurvature", this.getMinRadiusOfCurvature());
        else
            prefs.put("minRadiusOfCurvature", "null");

        this.tractStoppingPanel.savePreferences(prefs);

        this.tractDisplayPanel.savePreferences(prefs);

        this.tractOutputPanel.savePreferences(prefs);

        // These use the same key constants the constructor reads, so the checkbox and Add or
        // Replace choices are restored on the next start.
        prefs.putBoolean(TractTrackingPanel.USE_TARGET_KEY, this.useTargetCheckBox.isSelected());

        prefs.putBoolean(TractTrackingPanel.ADD_TRACTS_KEY, this.addTractsButton.isSelected());
        // The seeding panel writes its own entries last, after this panel's keys.
        this.tractSeedingPanel.savePreferences(prefs);
    }

    /**
     * For PreferencesSettable interface.
     * @param message the message to display.
     */
    @Override
    public void showError(String message)
    {
        // Error dialogs are shown by the parent frame, so the preferences panel's errors appear
        // the same way as the frame's own.
        this.frame.showError(message);
    } // showError()

}
