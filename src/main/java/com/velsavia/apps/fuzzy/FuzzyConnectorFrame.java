/*
 * Builds the Swing window that collects fuzzy-connection parameters and launches a
 * FuzzyConnectorWorker with them. The constructor stacks four areas: the inherited output panel,
 * the scrollable image inputs, the threshold slider and text field, and the seed-source and option
 * controls. Most of these controls start from static getters on FuzzyConnectorWorker, and
 * savePreferences writes the same values back through the matching static setters. The slider and
 * the text field stay in step through setThreshold, which both of their listeners call. When the
 * user presses Connect, doIt gathers the seed ROIs, opens the input images, validates the
 * threshold and asks for an output file, in that order, then hands everything to a new worker that
 * it registers and executes.
 */
package com.velsavia.apps.fuzzy;

import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionGroupPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIFileChooser;
import com.velsavia.multisliceimage.roi.ROIFileSelectionPanel;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;
import com.velsavia.util.ReportGenerator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The graphical user interface for the Fuzzy Connector.
 */
public class FuzzyConnectorFrame
        extends ImageOrganiserFrame
        implements PreferencesSettable {
    /**
     * The input image selection panel.
     */
    ImageSelectionGroupPanel imageInputs;

    // other input panel components
    final JPanel thresholdPanel = new JPanel();
    /**
     * Assigned in the constructor before roiFileRadio.doClick() runs, because the
     * RoiToggleListener fired by that click shows or hides this panel. It is visible only while
     * the ROI-file source is selected.
     */
    final ROIFileSelectionPanel seedFilePanel;
    /**
     * Holds the ROI-source selector and the four option checkboxes, one per grid row. setEnabled
     * toggles it together with the image and threshold panels.
     */
    final JPanel optionsPanel = new JPanel();

    /**
     * Scale factor between the slider value and the fuzzy threshold.
     */
    private static final int THRESHOLD_SCALE = 1000;
    /**
     * Slider to change the threshold.
     */
    private final JSlider thresholdSlider = new JSlider(1, THRESHOLD_SCALE - 1);
    /**
     * Field for entering the threshold value.
     */
    private JTextField thresholdField = new JTextField();

    /**
     * Radio button to use image as a source of ROIs.
     */
    private final JRadioButton imageRadio = new JRadioButton("image");
    /**
     * Radio button to use ROI file as a source of ROIs.
     */
    private final JRadioButton roiFileRadio = new JRadioButton("ROI file");

    /**
     * Checkbox for combining all ROIs as one seed.
     */
    final JCheckBox combineSeedsBox = new JCheckBox("Combine all ROIs as one seed");

    /**
     * Checkbox for fuzzy connecting in 3-D.
     */
    final JCheckBox connect3DBox = new JCheckBox("Connect in 3-D");
    /**
     * Checkbox for filling holes in the result.
     */
    final JCheckBox fillHolesBox = new JCheckBox("Fill holes in features");
    /**
     * Checkbox for writing features as VRML files.
     */
    final JCheckBox writeVRMLBox = new JCheckBox("Write fuzzy-connected features to VRML file");

    /**
     * The Fuzzy Connector object.
     */
    FuzzyConnector connector = new FuzzyConnector();

    /**
     * Constructs a frame for entering parameters for fuzzy connections.
     *
     * @param parent The parent frame (can be null).
     */
    public FuzzyConnectorFrame(final AppContext parent) {
        // Uses the default title and the Preferences node held in FuzzyConnectorWorker.prefs, the
        // same class whose static getters and setters supply and store this frame's settings.
        this(parent, "Fuzzy Connector", FuzzyConnectorWorker.prefs);
    }

    /**
     * Constructs a frame for entering parameters for fuzzy connections.
     */
    public FuzzyConnectorFrame() {
        // The cast to AppContext selects the one-argument constructor. A null parent later makes
        // the frame centre itself on screen instead of sitting at (10, 10).
        this((AppContext) null);
    }

    /**
     * Constructs a frame with the given title and preferences node.
     *
     * @param parent The parent frame (can be null).
     * @param title  The title for the frame.
     * @param prefs  The Preferences node for this user.
     */
    FuzzyConnectorFrame(final AppContext parent,
                        final String title,
                        final Preferences prefs) {
        // The buttons, the output, bottom and status components, and imageDisplayer configured
        // below are inherited fields set up by this superclass call, so it must come first.
        super(parent, title, prefs);
        // iconImage is a static field, so it is built from its embedded bytes when the class
        // initialises and is ready here even though it is declared at the end of the class.
        this.setIconImage(FuzzyConnectorFrame.iconImage);
        this.setActionDescription("fuzzy connections");
        this.doItButton.setText("Connect");
        this.doItButton.setToolTipText("Find the connected feature");
        // Only the labels and tooltips of the inherited buttons change here; their actions stay
        // with the superclass, which calls doIt for the Connect button.
        this.doneButton.setToolTipText("Finish with Fuzzy Connector");

        // add the image input panel
        this.imageInputs = new ImageSelectionGroupPanel(this, 1, new ImageInputPanel(), 0.0);
        // The border title is plural because the row count comes from stored settings and may be
        // more than one.
        this.imageInputs.setBorder(new TitledBorder("Input image(s)"));

        // The row count must be set before setInputSpecs, which reads the rows that setNImages
        // creates and copies the stored specs onto them by position.
        this.imageInputs.setNImages(FuzzyConnectorWorker.getInputImageCount());
        this.setInputSpecs(FuzzyConnectorWorker.getIntensityRelations());

        // fuzzy threshold panel
        this.thresholdSlider.setOrientation(SwingConstants.HORIZONTAL);
        this.thresholdSlider.setPaintLabels(false);
        this.thresholdSlider.setPaintTicks(false);
        // Called before the change listener is attached, so it only positions the slider and fills
        // the field from the stored value, with no change event feeding back through setThreshold.
        this.setThreshold(FuzzyConnectorWorker.getThetaX());
        // From here on every slider movement rewrites the text field with the slider value divided
        // by THRESHOLD_SCALE.
        this.thresholdSlider.addChangeListener(new SliderChangeListener());

        // A JTextField fires its action event when Enter is pressed, so typed text is only
        // validated and copied to the slider at that point.
        this.thresholdField.addActionListener(new ThresholdFieldListener());

        this.thresholdSlider.setToolTipText("Set the fuzzy threshold value");
        this.thresholdField.setToolTipText("Set the fuzzy threshold value");

        // add just the slider and textfield
        this.thresholdPanel.setBorder(new TitledBorder("Fuzzy threshold"));
        this.thresholdPanel.setLayout(new GridBagLayout());
        // Slider and field share one row with equal horizontal weight, so any extra width is split
        // evenly between them.
        GridBagConstrainer.constrain(this.thresholdPanel,
                this.thresholdSlider,
                0, 0,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);
        // The field sits in column 1 and is anchored east, to the right of the slider in column 0.
        GridBagConstrainer.constrain(this.thresholdPanel,
                this.thresholdField,
                1, 0,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.EAST,
                1.0, 0.0,
                0, 0, 0, 0);

        final JLabel seedFileLabel = new JLabel("Seeds ROI file: ");
        // Must be created before the doClick below, because the listener that click fires reads
        // this panel.
        this.seedFilePanel = new ROIFileSelectionPanel(this, "contains the ROIs to be used as seeds");

        this.optionsPanel.setBorder(new TitledBorder("Connection options"));
        this.optionsPanel.setLayout(new GridBagLayout());

        // The button group makes the two ROI sources mutually exclusive, and one shared listener
        // reacts to a click on either button.
        final ButtonGroup imageSourceGroup = new ButtonGroup();
        imageSourceGroup.add(this.imageRadio);
        imageSourceGroup.add(this.roiFileRadio);
        final RoiToggleListener roiToggleListener = new RoiToggleListener();
        this.imageRadio.addActionListener(roiToggleListener);
        this.roiFileRadio.addActionListener(roiToggleListener);

        // doClick selects the ROI-file source and fires RoiToggleListener at once, which makes
        // seedFilePanel visible and packs the partly built frame. ROIs therefore come from a file
        // until the user switches.
        this.roiFileRadio.doClick();

        final JPanel roiSelectionPanel = new JPanel();
        roiSelectionPanel.setLayout(new GridBagLayout());
        // The choice of source is offered only when an image displayer exists. Without one,
        // getSeedROIs and chooseOutputFile skip the radio buttons and always use files.
        if (this.imageDisplayer != null) {
            GridBagConstrainer.constrain(roiSelectionPanel,
                    new JLabel("Get seed ROIs from: "),
                    GridBagConstraints.RELATIVE, 0,
                    1, 1,
                    GridBagConstraints.NONE,
                    GridBagConstraints.WEST,
                    0.0, 0.0,
                    0, 0, 0, 0);
            GridBagConstrainer.constrain(roiSelectionPanel,
                    roiFileRadio,
                    GridBagConstraints.RELATIVE, 0,
                    1, 1,
                    GridBagConstraints.NONE,
                    GridBagConstraints.WEST,
                    0.0, 0.0,
                    0, 0, 0, 0);
            GridBagConstrainer.constrain(roiSelectionPanel,
                    imageRadio,
                    GridBagConstraints.RELATIVE, 0,
                    1, 1,
                    GridBagConstraints.NONE,
                    GridBagConstraints.WEST,
                    0.0, 0.0,
                    0, 0, 0, 0);
            // An empty panel with all the weight fills the rest of row 0, which keeps the label
            // and the two radios packed at the left.
            GridBagConstrainer.constrain(roiSelectionPanel,
                    new JPanel(),
                    GridBagConstraints.RELATIVE, 0,
                    1, 1,
                    GridBagConstraints.BOTH,
                    GridBagConstraints.WEST,
                    1.0, 1.0,
                    0, 0, 0, 0);
        } else {  // there is no image displayer
            // With no displayer the radios are never added to the layout. The file source stays
            // selected so that its isSelected state matches the file-only path.
            this.roiFileRadio.setSelected(true);
        }
        // The seed-file row is always at gridy 1. When no displayer exists, row 0 has no
        // components and takes no height.
        GridBagConstrainer.constrain(roiSelectionPanel,
                seedFileLabel,
                0, 1,
                1, 1,
                GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.0, 0.0,
                0, 0, 0, 0);
        // A REMAINDER width lets the file panel span every column that the radio row above uses.
        GridBagConstrainer.constrain(roiSelectionPanel,
                this.seedFilePanel,
                1, 1,
                GridBagConstraints.REMAINDER, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);

        // Checkboxes
        this.combineSeedsBox.setSelected(FuzzyConnectorWorker.isCombineROIs());
        // Like the combine box, each checkbox starts from the value last stored on
        // FuzzyConnectorWorker, and savePreferences writes it back.
        this.connect3DBox.setSelected(FuzzyConnectorWorker.isConnect3D());
        this.fillHolesBox.setSelected(FuzzyConnectorWorker.isFillHoles());
        this.writeVRMLBox.setSelected(FuzzyConnectorWorker.isWriteVRML());

        this.combineSeedsBox.setToolTipText("Select to connect from a single seed made by combining all ROIs");
        this.connect3DBox.setToolTipText("Select to connect in three dimensions");
        this.fillHolesBox.setToolTipText("Select to fill holes in the fuzzy-connected feature");
        // The html prefix lets the br tag split the tooltip over two lines.
        this.writeVRMLBox.setToolTipText("<html>Select to write a VRML (virtual reality modelling language)<br>" +
                " file of the fuzzy-connected feature");

        // yPos is incremented after each use, so the selection panel and the four checkboxes land
        // on rows 0 to 4.
        int yPos = 0;

        // add the tickboxes
        GridBagConstrainer.constrain(this.optionsPanel,
                roiSelectionPanel,
                0, yPos++,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);
        GridBagConstrainer.constrain(this.optionsPanel,
                this.combineSeedsBox,
                0, yPos++,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);
        GridBagConstrainer.constrain(this.optionsPanel,
                this.connect3DBox,
                0, yPos++,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);
        GridBagConstrainer.constrain(this.optionsPanel,
                this.fillHolesBox,
                0, yPos++,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);
        // The last row reuses yPos without incrementing it, because nothing is placed after it.
        GridBagConstrainer.constrain(this.optionsPanel,
                this.writeVRMLBox,
                0, yPos,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0, 0.0,
                0, 0, 0, 0);

        // The content rows used are 0, 1, 2, 4 and 5. GridBagLayout gives the unused row 3 no
        // space.
        this.getContentPane().setLayout(new GridBagLayout());

        // These inherited output buttons are relabelled for ROIs. Whether saveToDiskButton is
        // selected later decides in chooseOutputFile if a file dialog is shown.
        this.loadResultButton.setToolTipText("Select if you want to load the resulting ROIs to the image");
        this.loadResultButton.setText("Load resulting ROIs");
        this.saveToDiskButton.setToolTipText("Select if you want to save the resulting ROIs to disk");
        this.saveToDiskButton.setText("Save resulting ROIs to disk");

        // The vertical scrollbar is always shown, so the layout width does not change when the
        // input rows outgrow the visible area.
        final JScrollPane imageInputScrollPane = new JScrollPane(this.imageInputs,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        GridBagConstrainer.constrain(this.getContentPane(),
                this.outputPanel,
                0, 0,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER,
                1.0, 0.0,
                0, 0, 0, 0);
        // Only this area has vertical weight 1.0, so it alone grows when the frame is made taller.
        GridBagConstrainer.constrain(this.getContentPane(),
                imageInputScrollPane,
                0, 1,
                1, 1,
                GridBagConstraints.BOTH,
                GridBagConstraints.CENTER,
                1.0, 1.0,
                0, 0, 0, 0);
        GridBagConstrainer.constrain(this.getContentPane(),
                this.thresholdPanel,
                0, 2,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER,
                1.0, 0.0,
                0, 0, 0, 0);
        // Placed at row 4 after the empty row 3, directly under the threshold panel.
        GridBagConstrainer.constrain(this.getContentPane(),
                this.optionsPanel,
                0, 4,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.CENTER,
                1.0, 0.0,
                0, 0, 0, 0);
        // The bottom panel is anchored south, so it stays at the lower edge of its cell.
        GridBagConstrainer.constrain(this.getContentPane(),
                this.bottomPanel,
                0, 5,
                1, 1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.SOUTH,
                1.0, 0.0,
                0, 0, 0, 0);

        // pack must run before getSize, so that the centring below uses the laid-out size rather
        // than zero.
        this.pack();
        final Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension thisSize = this.getSize();
        // Centring example: on a 1920x1080 screen, a 600x800 frame goes to ((1920-600)/2,
        // (1080-800)/2) = (660, 140). With a parent, the frame is placed at (10, 10) instead.
        if (parent == null)
            this.setLocation((screensize.width - thisSize.width) / 2, (screensize.height - thisSize.height) / 2);
        else
            this.setLocation(10, 10);

        FrameUtils.makeFullyVisible(this);
    }

    /**
     * Gets the theta_X value.
     *
     * @return the value for theta_X from the theta_X text field.
     * @throws InvalidArgumentException if the value entered is invalid.
     */
    public float getFuzzyThreshold()
            throws InvalidArgumentException {
        // Blank or whitespace-only text is rejected before parsing, so the user gets a range hint
        // instead of a number-format message.
        if (this.thresholdField.getText().trim().compareTo("") == 0) {
            // no theta_X value set
            throw new InvalidArgumentException("please specify fuzzy threshold (between 0 and 1 exclusive)");
        }
        try {
            // Both bounds are exclusive. For example, "0.0" fails the first test and "1" fails the
            // second.
            final float thetaX = Float.parseFloat(this.thresholdField.getText().trim());
            if (thetaX <= 0.0F)
                throw new InvalidArgumentException("fuzzy threshold must be greater than 0");
            if (thetaX >= 1.0F)
                throw new InvalidArgumentException("fuzzy threshold must be less than 1");
            // Moves the slider to match the accepted value. setThreshold clamps only what is
            // displayed, to the range 0.001 to 0.999, so an accepted 0.9995 is returned as typed
            // while the field is rewritten to 0.999.
            this.setThreshold(thetaX);
            return thetaX;
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" is reported on the status line and rethrown as
            // InvalidArgumentException, so callers have a single exception type to handle.
            this.showStatus("invalid theta X value");
            throw new InvalidArgumentException("invalid fuzzy threshold value: " + this.thresholdField.getText().trim());
        }
    }

    /**
     * Sets the threshold to a new value.
     *
     * @param val The value to set.
     */
    void setThreshold(float val) {
        // Clamps into the slider's reachable range first, so that the rounded position falls
        // within 1 to 999.
        if (val > 0.999F)
            val = 0.999F;
        if (val < 0.001F)
            val = 0.001F;
        // Example: 0.4567 times 1000 is 456.7, which rounds to slider position 457, while the
        // field keeps "0.4567".
        int sliderVal = Math.round(val * ((float) FuzzyConnectorFrame.THRESHOLD_SCALE));
        // After rounding, the position is held to the slider's own bounds, 1 to THRESHOLD_SCALE -
        // 1.
        if (sliderVal > (FuzzyConnectorFrame.THRESHOLD_SCALE - 1))
            sliderVal = FuzzyConnectorFrame.THRESHOLD_SCALE - 1;
        if (sliderVal < 1)
            sliderVal = 1;
        // If the position changes, the slider fires SliderChangeListener, which calls back in with
        // 457/1000 and writes "0.457". The next line then restores the exact value. The nested
        // call sets the same position again, so no further event fires.
        this.thresholdSlider.setValue(sliderVal);
        this.thresholdField.setText(Float.toString(val));
    }

    /**
     * Checks whether all input ROIs should be combined to one seed.
     *
     * @return <code>true</code> if all ROIs should be combined to one seed.
     */
    boolean isCombineSeeds() {
        // Read by doIt when it builds the worker.
        return this.combineSeedsBox.isSelected();
    }


    /**
     * Get the input image descriptions.
     *
     * @return An array of input image descriptions, in the order that the inputs
     * should be loaded.
     */
    public IntensityRelation[] getInputSpecs() {
        // Each user component is cast to ImageInputRow, so any other component type would throw
        // ClassCastException. The specs come out in the panel's row order.
        final Component[] inputComponents = this.imageInputs.getUserComponents();
        final IntensityRelation[] imageSpecs = new IntensityRelation[inputComponents.length];
        int i = 0;
        for (Component inputComponent : inputComponents) {
            imageSpecs[i++] = ((ImageInputPanel.ImageInputRow) inputComponent).getSpec();
        }
        return imageSpecs;
    }

    /**
     * Sets the input image descriptions.
     *
     * @param fixedSpecs The specification for each input image (may be null).
     */
    void setInputSpecs(final IntensityRelation[] fixedSpecs) {
        // Rows are matched to specs by position, and i advances only when a spec is applied. With
        // 3 rows and 2 specs, rows 0 and 1 are set and row 2 keeps its current spec. A null array
        // leaves every row unchanged.
        final Component[] inputComponents = this.imageInputs.getUserComponents();
        int i = 0;
        for (Component inputComponent : inputComponents) {
            if (fixedSpecs != null && fixedSpecs.length > i)
                ((ImageInputPanel.ImageInputRow) inputComponent).setSpec(fixedSpecs[i++]);
        }
    }

    /**
     * Checks whether connection in 3D is enabled.
     *
     * @return <code>true</code> if connection in 3D is enabled.
     */
    public boolean isConnect3D() {
        return this.connect3DBox.isSelected();
    }

    /**
     * Checks whether holes should be filled in the feature.
     *
     * @return <code>true</code> if holes should be filled
     */
    public boolean isFillHoles() {
        return this.fillHolesBox.isSelected();
    }

    /**
     * Checks whether VRML file should be written.
     *
     * @return <code>true</code> if VRML file should be written
     */
    public boolean isWriteVRML() {
        return this.writeVRMLBox.isSelected();
    }

    /**
     * Sets the settings to their default values.
     */
    @Override
    public void setDefaults() {
        // Resets to a single input row before the specs are applied, so setInputSpecs only touches
        // that row.
        this.imageInputs.setNImages(1);
        // A ParseException is swallowed, so the remaining defaults are still applied.
        try {
            this.setInputSpecs(IntensityRelation.parse(""));
        } catch (ParseException e) {
            // ignored
        }
        // 0.5 puts the slider at position 500.
        this.setThreshold(0.5F);

        this.combineSeedsBox.setSelected(false);
        this.connect3DBox.setSelected(false);
        // Filling holes is the only option that is on by default.
        this.fillHolesBox.setSelected(true);
        this.writeVRMLBox.setSelected(false);

        this.showStatus("defaults set");
    }

    /**
     * Save the panel settings using Preferences.
     *
     * @param prefs the Preferences object to save to.
     * @throws InvalidArgumentException if any invalid arguments are seen.
     */
    @Override
    public void savePreferences(final Preferences prefs)
            throws InvalidArgumentException {
        // The superclass saves its own settings first. Everything else goes through
        // FuzzyConnectorWorker's static setters, the same source the constructor reads from.
        super.savePreferences(prefs);
        FuzzyConnectorWorker.setInputImageCount(this.imageInputs.getNImages());
        FuzzyConnectorWorker.setIntensityRelations(this.getInputSpecs());
        FuzzyConnectorWorker.setCombineROIs(this.combineSeedsBox.isSelected());
        FuzzyConnectorWorker.setConnect3D(this.connect3DBox.isSelected());
        FuzzyConnectorWorker.setFillHoles(this.fillHolesBox.isSelected());
        FuzzyConnectorWorker.setWriteVRML(this.writeVRMLBox.isSelected());
        // getFuzzyThreshold runs last. An invalid threshold therefore throws after the other
        // values have already been stored, and the "settings saved" status is not shown.
        FuzzyConnectorWorker.setThetaX(this.getFuzzyThreshold());
        this.showStatus("settings saved");
    }


    /**
     * The ChangeListener that listens to the Slider.
     */
    private final class SliderChangeListener
            implements ChangeListener {
        /**
         * The method called if the slider state changes.
         *
         * @param event the ChangeEvent generated.
         */
        @Override
        public void stateChanged(final ChangeEvent event) {
            // Example: slider position 250 gives 250 / 1000f = 0.25, which setThreshold writes
            // into the field. The float cast avoids integer division, which would give 0.
            final JSlider source = (JSlider) event.getSource();
            final float val = source.getValue() / ((float) (FuzzyConnectorFrame.THRESHOLD_SCALE));
            FuzzyConnectorFrame.this.setThreshold(val);
        }
    }

    /**
     * The ActionListener that listens to the threshold text field.
     */
    private final class ThresholdFieldListener
            implements ActionListener {
        /**
         * The method called when a value is entered in the threshold field.
         *
         * @param e the ActionEvent generated.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                // getFuzzyThreshold validates the text and already moves the slider. The
                // setThreshold call after it writes the same value again.
                final float theta = FuzzyConnectorFrame.this.getFuzzyThreshold();
                FuzzyConnectorFrame.this.setThreshold(theta);
            } catch (InvalidArgumentException ex) {
                // Errors are shown to the user instead of propagating out of the event handler.
                // The field keeps the rejected text.
                FuzzyConnectorFrame.this.showError(ex.getMessage());
            }
        }
    }


    /**
     * The ActionListener that listens to the ROI source selection.
     */
    private final class RoiToggleListener
            implements ActionListener {
        /**
         * The method called if ROI source is toggled.
         *
         * @param event the ActionEvent generated.
         */
        @Override
        public void actionPerformed(final ActionEvent event) {
            // The seed-file panel is visible only for the file source. pack resizes the frame to
            // fit as the panel appears or disappears.
            FuzzyConnectorFrame.this.seedFilePanel.setVisible(FuzzyConnectorFrame.this.roiFileRadio.isSelected());
            FuzzyConnectorFrame.this.pack();
        }
    }


    /**
     * Activated when the user selects "Connect".
     * This method starts a new task to run the {@link FuzzyConnectorWorker} SwingWorker thread
     * to perform the actual connection.
     *
     * @throws InvalidArgumentException if any invalid arguments are provided by the user.
     */
    @Override
    public void doIt()
            throws InvalidArgumentException {
        // The cursor is set to busy and the frame disabled before any input is read. The finally
        // block restores both on every path, including a thrown InvalidArgumentException.
        this.busyCursors();
        this.showStatus("checking input images ...");

        try {
            // Java evaluates arguments left to right: seed ROIs, then images, then threshold, then
            // the output file. The first failing check stops the rest, and chooseOutputFile's
            // dialog appears only after all earlier inputs are valid.
            final FuzzyConnectorWorker worker = new FuzzyConnectorWorker(this.connector,
                    this.getSeedROIs(),
                    this.loadImages(),
                    this.getFuzzyThreshold(),
                    this.isConnect3D(),
                    this.getInputSpecs(),
                    this.isFillHoles(),
                    this.isCombineSeeds(),
                    this.isWriteVRML(),
                    (short[]) null,
                    (short[][]) null,
                    0.5F,
                    chooseOutputFile(),
                    this,
                    (CanAddROIToFrame) this.imageDisplayer,
                    true,
                    false,
                    (ReportGenerator.ReportType) null);  // no report
            // The worker is registered with the frame before execute is called. The finally block
            // runs as soon as execute returns, not when the connection finishes.
            this.addActionWorker(worker);
            worker.execute();
        } catch (ROIException e) {
            // A ROIException raised in the try block is rewrapped with its cause kept, so callers
            // of doIt see only InvalidArgumentException.
            throw new InvalidArgumentException(e.getMessage(), e);
        } finally {
            this.readyCursors();
        }
    }


    /**
     * Gets the ROIs that will act as the seeds for the fuzzy connection calculations.
     *
     * @return A list of ROI objects that will be used as seeds.
     * @throws InvalidArgumentException if the seed ROIs cannot be found or read.
     */
    List getSeedROIs()
            throws InvalidArgumentException {
        // The file source is used whenever there is no displayer, whatever the radio buttons say,
        // and also whenever the file radio is chosen.
        if (this.imageDisplayer == null ||
                this.roiFileRadio.isSelected()) {
            try {
                return this.seedFilePanel.getROIs();
            } catch (UnsetFileException e) {
                this.showStatus(e.getMessage());
                throw new InvalidArgumentException(e.getMessage());
            } catch (FileNotFoundException e) {
                this.showStatus(e.getMessage());
                throw new InvalidArgumentException(e.getMessage());
            } catch (IOException e) {
                this.showStatus(e.getMessage());
                throw new InvalidArgumentException(e.getMessage());
            }
        } else {   // from image
            try {
                // A null list is rejected as meaning no ROIs are defined. An empty list is
                // returned as it is.
                final List selectedROIs = ((CanAddROIToFrame) this.imageDisplayer).getROIs();
                if (selectedROIs == null)
                    throw new InvalidArgumentException("no ROIs are currently defined");
                return selectedROIs;
            } catch (ROIException e) {
                throw new InvalidArgumentException(e.getMessage(), e);
            }
        }
    }


    /**
     * Gets a list of the input images.
     *
     * @return array of MultiSliceImage objects that have the information in each input image.
     * @throws InvalidArgumentException if an input image file is not set or not found.
     */
    MultiSliceImage[] loadImages()
            throws InvalidArgumentException {
        // One array slot per input row. Each file is opened through MultiSliceImage.getInstance
        // with mode "r".
        final int nImages = this.imageInputs.getNImages();
        final MultiSliceImage[] images = new MultiSliceImage[nImages];

        // i is declared outside the loop so the catch blocks can name the failing image, counted
        // from 1. A missing second file gives "input image 2: file not found".
        int i = 0;
        try {
            for (; i < nImages; i++)
                images[i] = MultiSliceImage.getInstance(this.imageInputs.getFile(i).toString(), "r");
        } catch (final UnsetFileException e) {
            throw new InvalidArgumentException("input image " + (i + 1) + ": file not set");
        } catch (final FileNotFoundException e) {
            throw new InvalidArgumentException("input image " + (i + 1) + ": file not found");
        }
        return images;
    }

    /**
     * Chooses where to write the output file.
     *
     * @return the output file or null.
     * @throws InvalidArgumentException if an invalid output file has been specified.
     */
    String chooseOutputFile()
            throws InvalidArgumentException {
        // Stays null when the results go only to the image displayer.
        String outputFilename = null;

        // A file is required when there is no displayer to receive the ROIs, or when saving to
        // disk is selected.
        if (this.imageDisplayer == null ||
                this.saveToDiskButton.isSelected()) {
            // we have to select a file to write to
            final ROIFileChooser outputChooser = new ROIFileChooser(true, (String) null);
            // Any result other than approval, including closing the dialog, throws "cancelled",
            // which stops doIt before a worker is created.
            if (outputChooser.showDialog(this, "Select Output ROI File") != JFileChooser.APPROVE_OPTION)
                throw new InvalidArgumentException("cancelled");

            outputFilename = outputChooser.getSelectedFile().getPath();
        }

        return outputFilename;
    }


    /**
     * Displays a status message in the results panel.
     *
     * @param message text message to display.
     */
    @Override
    public void showStatus(String message) {
        // Every message is prefixed with "Fuzzy: ". A null message shows the bare prefix.
        if (message != null)
            this.statusText.setText("Fuzzy: " + message);
        else
            this.statusText.setText("Fuzzy: ");
    }


    /**
     * Sets the cursor to "busy" for this frame and all its children.
     */
    @Override
    public void busyCursors() {
        // Besides the busy cursor, disabling the frame blocks further input while doIt runs.
        // readyCursors undoes both steps.
        super.busyCursors();
        this.setEnabled(false);
    }

    /**
     * Readys the cursor for this frame and all its children.
     */
    @Override
    public void readyCursors() {
        // Restores the cursor first and then re-enables the frame and its three panels through the
        // setEnabled override below.
        super.readyCursors();
        this.setEnabled(true);
    }

    /**
     * Enables/disables this frame.  Overrides the {@link java.awt.Component#setEnabled(boolean)} method.
     *
     * @param enabled whether to enable this frame.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // Passes the same flag to the image-input, options and threshold panels as well as to the
        // frame itself.
        super.setEnabled(enabled);
        this.imageInputs.setEnabled(enabled);
        this.optionsPanel.setEnabled(enabled);
        this.thresholdPanel.setEnabled(enabled);
    }

    /**
     * The small image to put in the frame.
     */
    private static final Image iconImage =
            Toolkit.getDefaultToolkit().createImage(new byte[]{ // GIF87a
                    71, 73, 70, 56, 55, 97, 80, 0, 64, 0, -10, 0, 0, 0, 0, 0, 1, 1, 1, 3, 3, 3, 4, 4, 4,
                    5, 5, 5, 10, 10, 10, 11, 11, 11, 16, 16, 16, 18, 18, 18, 23, 23, 23, 24, 24, 24, 26, 26, 26, 27, 27, 27, 30,
                    30, 30, 32, 32, 32, 33, 33, 33, 35, 35, 35, 39, 39, 39, 40, 40, 40, 44, 44, 44, 45, 45, 45, 47, 47, 47, 49,
                    49, 49, 53, 53, 53, 54, 54, 54, 57, 57, 57, 62, 62, 62, 64, 64, 64, 68, 68, 68, 73, 73, 73, 76, 76, 76, 77,
                    77, 77, 79, 79, 79, 82, 82, 82, 83, 83, 83, 86, 86, 86, 88, 88, 88, 90, 90, 90, 92, 92, 92, 96, 96, 96, 98,
                    98, 98, 100, 100, 100, 104, 104, 104, 105, 105, 105, 107, 107, 107, 110, 110, 110, 113, 113, 113, 114, 114,
                    114, 115, 115, 115, 117, 117, 117, 121, 121, 121, 122, 122, 122, 125, 125, 125, -128, -128, -128, -126,
                    -126, -126, -123, -123, -123, -121, -121, -121, -120, -120, -120, -119, -119, -119, -117, -117, -117, -116,
                    -116, -116, -115, -115, -115, -113, -113, -113, -112, -112, -112, -109, -109, -109, -108, -108, -108, -107,
                    -107, -107, -106, -106, -106, -105, -105, -105, -103, -103, -103, -101, -101, -101, -100, -100, -100, -99,
                    -99, -99, -98, -98, -98, -94, -94, -94, -92, -92, -92, -91, -91, -91, -90, -90, -90, -88, -88, -88, -87,
                    -87, -87, -86, -86, -86, -84, -84, -84, -83, -83, -83, -81, -81, -81, -80, -80, -80, -79, -79, -79, -77,
                    -77, -77, -76, -76, -76, -75, -75, -75, -70, -70, -70, -69, -69, -69, -66, -66, -66, -65, -65, -65, -63,
                    -63, -63, -61, -61, -61, -58, -58, -58, -57, -57, -57, -56, -56, -56, -47, -47, -47, -40, -40, -40, -26,
                    -26, -26, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 44, 0, 0, 0, 0, 80, 0, 64, 0, 0, 7, -2, -128, 101, -126, -125, -124,
                    -123, -122, -124, 100, -119, -118, -117, 97, -115, -115, 99, -112, -112, -117, -109, 100, -121, -106, -105,
                    -104, -103, -123, -108, -116, -114, 97, -111, -110, -100, -119, -102, -92, -91, -103, -94, -119, -98, -97,
                    -96, -88, -107, -90, -81, -80, 101, -83, -86, -96, 99, -83, -79, -80, -77, -98, 92, -68, -68, 89, -65, -65,
                    80, -62, -62, 83, -59, -59, 85, -56, -56, 95, -53, -53, 98, -50, -50, -109, -72, -122, -70, -114, -67, -66,
                    -64, 89, -61, -60, -58, 83, -55, -54, -52, 95, -49, -48, -117, -46, -101, -88, -86, -42, 92, -40, -39, -38,
                    -36, -35, -34, -32, -31, -30, -47, -27, -125, -44, -115, -23, -21, -38, 80, -18, -34, 85, -15, -30, -60,
                    -48, -117, 53, -87, 86, 58, 127, 71, 18, 38, -44, -63, -112, 97, -115, -121, 15, 93, 72, -108, 56, -93, 98,
                    -59, 32, 24, 49, 62, -39, -72, 81, -43, 64, 77, 5, 65, 29, -12, -90, 112, 97, 67, 29, 16, 35, 78, 116, 97,
                    -15, 98, -58, 32, 28, 59, 122, -6, 120, 106, -111, 65, 107, 8, 75, -98, 68, -103, 114, 37, -53, -106, 47,
                    97, -58, -12, 72, -82, 84, -56, 72, 35, -109, -107, 60, -78, 51, 101, 13, -97, 45, 103, 4, -115, -7, -124,
                    -88, 34, 83, -75, -70, 104, -43, -102, -92, 107, 87, 30, 96, -63, -2, 24, 59, 22, -121, 89, -77, 55, -46,
                    -90, 117, -70, -94, 109, -37, 19, -2, 112, -31, 70, 85, 66, -105, -82, 42, -84, -96, -74, 114, -11, -102,
                    36, -84, 88, -78, 63, -50, -94, 85, 123, -125, -83, -37, 21, 113, -27, -74, -84, 107, -41, 19, -34, 72, 122,
                    -69, -16, -19, -21, 23, 112, 96, -63, -124, 11, -89, 60, -116, 56, -15, 92, -58, 119, 75, 101, -43, 59, -39,
                    47, 15, -53, -126, 113, 100, 54, -20, 54, -15, -119, -49, 117, 67, 91, -102, -92, 74, -118, 109, -37, 61,
                    114, -25, 126, -63, -101, 55, -115, -33, -64, -125, -89, 24, 62, -68, -124, 113, -29, 34, -110, 39, -41,
                    -64, -100, 57, -15, -31, 57, -94, 71, -113, 66, -99, 58, 77, -38, -98, 110, -29, -42, -35, -93, -73, -17,
                    -32, -32, -97, -89, 56, -114, 92, -71, -120, -26, -50, -97, 75, -97, 94, 61, -54, -11, 78, -114, -76, 75,
                    -31, -34, -35, 59, -8, -16, -49, -55, -105, 48, 127, 30, -67, -8, -11, 57, -76, -25, 94, 81, -10, -64, -41,
                    -120, 124, -12, 121, -9, -62, 125, -62, -27, 71, 30, 127, -24, 105, -16, -33, 122, 2, -66, -89, 8, 22, 24,
                    98, 40, -60, -122, 27, -54, -32, -95, -121, 45, -124, 24, 34, 12, 36, -110, -88, -62, -119, 39, -114, -96,
                    -94, -118, 30, -76, -40, -30, 7, 48, -62, -104, -63, -116, 51, 114, 96, -93, -115, 38, -28, -104, 99, 17,
                    60, -14, 8, -58, -113, 63, -102, 115, 97, -122, 88, 112, -40, -31, -121, 50, -120, -2, 56, 98, -119, 48,
                    -96, -104, -30, -118, 35, -72, -8, 98, -116, 31, -48, 88, -29, -115, 28, -24, -72, 99, -113, 69, 0, 25, 36,
                    34, -117, 16, 89, -92, -111, 72, 38, -87, 36, -109, 77, 58, 9, 101, -108, 82, 82, 89, -91, -107, 88, 102,
                    -87, 37, -105, 93, 122, 41, 100, 34, 98, 26, 41, 68, -103, 74, -74, -128, -90, -109, 42, -84, 41, -91, 7,
                    110, 90, -103, 65, -100, 90, -102, 64, -89, -105, 96, 20, 82, -53, 62, 54, 68, 26, 41, 8, -108, 82, 26, -62,
                    -91, -105, -70, -103, 104, 5, -100, 114, -54, -33, 4, -96, -126, -118, -63, -88, -93, -58, -55, -62, -87,
                    -89, 102, 38, -26, 81, -112, 64, 42, -87, 13, -107, 90, -118, 105, 8, -102, 106, -39, -87, -89, -26, -123,
                    42, 42, -87, 24, -104, -118, 42, 11, -86, 18, -55, -22, 24, -82, 74, 26, 43, 8, -77, -46, 74, -27, -90, -73,
                    126, -86, 43, -81, -67, 98, -7, 43, -80, -124, -83, 106, 19, 40, -59, 78, 26, 107, -78, -75, -22, 120, 107,
                    5, -50, -122, 10, -83, -81, -88, 6, -101, -31, -80, -109, -59, -96, -82, -70, -57, 26, 122, -63, -69, -17,
                    118, 32, -81, -68, 7, -44, 91, 111, 0, -8, -30, -5, -64, -66, -5, 82, -32, -81, -65, 16, 4, 28, -16, 6, 4,
                    19, -68, -82, -70, 78, 36, -100, 112, 45, -75, -92, 123, 112, -69, 86, -62, 27, -17, -68, 29, -2, -40, 123,
                    111, -66, 1, -16, -37, -17, -65, 20, 8, 60, 112, -63, 27, 28, 28, -125, -62, 11, 51, 28, -119, -61, -21, 66,
                    76, -93, -60, 23, 80, 92, -79, -59, 24, 103, -84, 49, -57, 29, 123, 12, 114, -56, 7, -109, -20, -124, -55,
                    39, -13, 37, -78, -54, 51, -78, -20, -78, -59, 7, -60, -84, -15, 3, 52, 123, 12, -63, -51, 34, -21, -52, 51,
                    36, 68, 68, 29, -11, -76, 46, 39, 96, -75, -43, 10, 100, -99, 53, 0, 92, 115, -115, -64, -41, 95, 75, 32,
                    -74, -40, 4, -108, 93, -10, -40, 98, 71, 24, 39, 9, 108, -77, 77, -59, -37, 111, 15, 43, -11, -44, -65, 86,
                    125, 117, 2, 90, 111, -35, 53, 0, 96, -121, -115, -74, -39, 103, -93, -83, 54, -106, 109, -69, 13, 55, 21,
                    114, -49, 77, 53, -59, 119, -29, -99, -9, -34, 124, -9, -115, -74, 4, -128, 19, 48, -7, -32, 55, 22, 78,
                    -62, -31, -120, 95, 27, -55, -36, 68, 44, 62, 111, -29, 121, 43, 0, 121, -33, 8, 76, 94, -7, -27, -24, -83,
                    93, 56, -25, -109, 4, 68, 103, -94, -48, 30, -19, -64, -19, -73, 87, 46, -64, -18, -69, -57, 92, -71, 1,
                    -64, 3, -113, 122, 1, -60, 19, 47, 114, 100, -75, -56, -50, 37, -19, -68, -38, -114, -69, 3, -70, -13, 46,
                    -128, -17, -128, 7, 47, 124, -33, -59, 27, 127, 48, -14, -96, 40, -33, 35, -13, -2, -92, 58, -113, 123, -12,
                    -68, 83, 111, -74, -11, 6, 12, -97, -3, -15, 122, 37, 47, -50, -20, 90, -42, -82, -15, -13, -48, 3, 46, -3,
                    -12, 24, -1, 110, -67, -6, -59, -77, -65, -43, -45, 99, -104, 76, -100, 24, 64, 64, 2, 70, -32, -128, 7, 28,
                    -128, 2, 21, 8, -71, -46, -95, -81, 1, 16, -124, 96, 1, 9, 72, 51, 104, 13, -31, -126, 23, -92, -59, -45, 4,
                    -120, -91, 9, 50, 0, -127, 9, 92, -32, 0, 26, -104, -73, 7, 70, -80, 1, 30, -84, 32, -81, 48, -104, 65, 79,
                    0, -112, -125, 55, -14, 32, 8, 35, 32, -62, 17, -18, -51, -127, -42, 59, 33, 10, 39, -88, 66, 82, -79, 112,
                    8, 26, -28, 25, 12, 109, 36, 67, 16, -42, -112, -124, 90, 51, 97, 4, 83, -56, 49, 11, -78, 48, -120, 38,
                    107, -126, 20, -91, -120, -126, 42, 86, 113, 114, 22, -56, 98, 22, -107, 70, 52, -12, -95, -81, 114, -88,
                    115, 25, 120, -112, 64, 70, 50, 90, 37, 17, -75, -104, 34, 21, -83, -120, 2, 44, 106, -47, 2, 92, -76, -104,
                    23, -83, 7, -58, -66, -119, 49, 56, 101, 52, -29, 76, 60, 7, 9, 53, 54, -127, -115, 109, 68, -37, 27, -31,
                    -24, -79, 46, -50, 17, 120, 117, 4, -37, 29, -127, -109, 71, 36, -100, -111, 12, 105, 84, 35, 32, -35, -88,
                    -59, 56, -38, -21, -112, -120, 4, 92, 24, 41, -2, 54, -58, 60, 62, -78, 22, 98, -94, 15, 32, -107, -122, 58,
                    29, 126, 107, 1, -88, 68, -27, -51, 6, -55, -103, 87, -39, -128, 49, 74, 8, -120, -93, 64, 17, 74, -18,
                    -116, -46, 99, -91, 60, -31, 41, 83, -71, -128, 85, -66, -79, -107, -81, -126, -91, 44, 9, 1, 74, 34, -119,
                    -110, -115, -92, -20, -101, 41, 111, -59, -53, 94, -126, -116, -107, -121, 113, -91, 48, -59, 49, -53, 72,
                    -44, 82, 55, -73, 20, 88, 46, 35, -72, -53, 84, -6, 82, -117, -64, -108, -44, 52, -97, 113, 39, 50, -88,
                    -126, 9, -24, 68, -89, 101, -60, 99, 40, 67, 13, -14, 102, -4, -47, 79, -97, -128, 64, 79, 122, 106, -31,
                    -98, -9, -76, 80, 42, 60, -111, 78, 117, 2, -122, -99, -19, -92, -47, 59, 65, 22, 79, -14, -52, -77, -98,
                    64, -64, 103, 62, 9, 36, 8, -20, 56, -94, -97, 76, 88, -25, 115, 2, 42, -48, 55, -62, -45, 60, -14, 84, 18,
                    66, 19, -86, 80, 125, -102, -109, -97, -3, -108, 40, 113, 40, 58, -93, -127, 22, -84, -96, -57, 57, 104, 61,
                    21, -86, 5, -102, -108, 51, 32, 86, -120, 105, 76, -115, 64, 83, -102, -18, -32, -90, 55, -19, -109, -26,
                    92, 35, 50, 31, -8, -44, -89, 75, 8, 106, 80, -67, 64, 84, -94, -70, -12, 18, -79, 19, -121, 76, 103, 90,
                    83, 35, -32, 52, -89, 74, -38, 105, 98, 122, -6, 126, 83, 31, 8, 117, -88, 69, -11, -62, 81, 103, -77, 8,
                    -104, 46, -75, -87, 78, 125, -86, 78, 11, -57, -45, -125, 85, -43, -86, 87, -51, -86, 86, 25, 90, 19, 69,
                    120, 85, -90, 96, 125, -22, 14, -58, -38, -74, -78, -82, -21, -84, 87, 93, -126, 90, -73, -102, -117, -82,
                    -118, 67, -83, 44, -67, -126, 96, 5, 43, -90, 45, 24, -42, -80, 1, -31, 107, 61, -64, -28, -42, -65, 102,
                    53, -80, -125, -67, 66, 97, 15, -69, -123, -60, -78, 117, -79, -121, 72, -22, 51, 0, -85, -48, -56, 74,
                    -106, 72, -108, -83, -20, 60, 46, -117, -39, -105, 58, -74, -88, -112, 29, -20, 100, 15, 107, -39, -85, -32,
                    34, 16, 0, 59});

}
