package com.velsavia.apps.algebra;

import com.velsavia.expression.SymbolInfo;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionGroupPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.ManagePresetsDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * A GUI for the Image Algebra application. It controls the
 * {@link ImageAlgebraWorker} worker class, which does the work 
 * of performing the algebra.
 */
public final class AlgebraFrame extends ImageOrganiserFrame {
    // menu item labels
    private static final String SAVE_PRESET_TITLE = "Save as preset ..."; // also marks where preset items are inserted
    private static final String MANAGE_PRESETS_TITLE = "Manage presets ...";

    private final ImageSelectionGroupPanel imageSelectionPanel; // the panel controlling input images

    private final JMenu presetsMenu = new JMenu(), // the preset options
            operatorsMenu = new JMenu(), // operators to insert into the text field
            functionsMenu = new JMenu(), // functions to insert into the text field
            constantsMenu = new JMenu(); // predefined constants to insert into the text field

    private final JMenuItem addImagesItem = new JMenuItem(), // set up for adding two images
            subtractImagesItem = new JMenuItem(), // set up for subtracting two images
            mtr1000Item = new JMenuItem(), // set up for 0.1% MTR calculations
            mtr100Item = new JMenuItem(), // set up for 1% MTR calculations
            twoPointM0Item = new JMenuItem(), // 2-point M0 estimate
            twoPointT2Item = new JMenuItem(), // 2-point T2 estimate
            twoPointR2Item = new JMenuItem(), // 2-point R2 estimate
            adcItem = new JMenuItem(), // 2-point ADC estimate
            meanDiffusivityItem = new JMenuItem(); // 4-point mean diffusivity estimate

    private final JTextField formulaField = new JTextField(), // the formula field
            thresholdField = new JTextField(), // the threshold value
            minField = new JTextField(), // the lower value for clipping the result image
            maxField = new JTextField(); // the upper value for clipping the result image

    private List presets = null; // list of presets


    /**
     * Constructor for use without an application context.
     */
    public AlgebraFrame() {
        this((AppContext) null);
    } // default constructor

    /**
     * Constructor for use with an application context.
     */
    public AlgebraFrame(AppContext app) {
        super(app, "Image Algebra", (Preferences) null);
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(iconData));

        // create the panel of image components
        this.imageSelectionPanel = new ImageSelectionGroupPanel(this, 1,
                new VariableNamePanelGenerator(), 0.2);

        this.setActionDescription("image algebra");
        this.doItButton.setText("Apply");
        this.doItButton.setToolTipText("Apply the formula");
        this.doneButton.setToolTipText("Finish with Image Algebra");

        JMenuBar menuBar = new JMenuBar(); // menu bar for the frame

        // create panel for holding the formula and values
        JPanel formulaPanel = new JPanel();
        formulaPanel.setLayout(new GridBagLayout()); // grid bag layout
        JLabel formulaLabel = new JLabel("Formula: I = ");
        JLabel thresholdLabel = new JLabel("Threshold: ");
        thresholdLabel.setToolTipText("When all pixels are below the threshold," +
                " result is not computed");
        this.thresholdField.setPreferredSize(new Dimension(150, 21));
        this.thresholdField.setToolTipText("When all pixels are below the threshold," +
                " result is not computed");
        JLabel limitsLabel = new JLabel("Limits:");
        JLabel minLabel = new JLabel("min: "); // lower limit of result pixel intensities
        JLabel maxLabel = new JLabel("max: "); // upper limit of result pixel intensities

        JPanel emptyPanel = new JPanel();

        // set up the presets menu
        this.presetsMenu.setToolTipText("Select a preset formula");
        this.presetsMenu.setMnemonic(KeyEvent.VK_P);
        this.presetsMenu.setActionCommand("Presets");
        this.presetsMenu.setText("Presets");

        this.addImagesItem.setActionCommand("Addition");
        this.addImagesItem.setText("Add Images");
        this.addImagesItem.setToolTipText("Set up to add 2 images");
        this.addImagesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupAddition(event);
            }
        });
        this.presetsMenu.add(addImagesItem);

        this.subtractImagesItem.setActionCommand("Subtraction");
        this.subtractImagesItem.setText("Subtract Images");
        this.subtractImagesItem.setToolTipText("Set up to subtract 2 images");
        this.subtractImagesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupSubtraction(event);
            }
        });
        this.presetsMenu.add(subtractImagesItem);

        this.presetsMenu.add(new JSeparator());
        this.mtr100Item.setActionCommand("MTR100");
        this.mtr100Item.setText("Magnetization Transfer Ratio (MTR) (1% bins)");
        this.mtr100Item.setToolTipText("Set up for MTR with 100 bins");
        this.mtr100Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupMtr100(event);
            }
        });
        this.presetsMenu.add(mtr100Item);

        this.mtr1000Item.setActionCommand("MTR1000");
        this.mtr1000Item.setText("Magnetization Transfer Ratio (MTR) (0.1% bins)");
        this.mtr1000Item.setToolTipText("Set up for MTR with 1000 bins");
        this.mtr1000Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupMtr1000(event);
            }
        });
        this.presetsMenu.add(mtr1000Item);

        this.presetsMenu.add(new JSeparator());
        this.twoPointT2Item.setActionCommand("twoPointT2");
        this.twoPointT2Item.setToolTipText("Set up for a 2-point T2 estimate");
        this.twoPointT2Item.setText("2-point (Two Echo) T2 Estimate");
        this.twoPointT2Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupT2Estimate(event);
            }
        });
        this.presetsMenu.add(twoPointT2Item);

        // This item's action command is "twoPointM0", while the M0 item has no command of its own.
        this.twoPointR2Item.setActionCommand("twoPointM0");
        this.twoPointR2Item.setToolTipText("Set up for a 2-point R2 estimate");
        this.twoPointR2Item.setText("2-point (Two Echo) R2 Estimate");
        this.twoPointR2Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupR2Estimate(event);
            }
        });
        this.presetsMenu.add(twoPointR2Item);

        this.twoPointM0Item.setText("2-point (Two Echo) M0 Estimate");
        this.twoPointM0Item.setToolTipText("Set up for a 2-point M0 estimate");
        this.twoPointM0Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupM0Estimate(event);
            }
        });
        this.presetsMenu.add(twoPointM0Item);
        menuBar.add(this.presetsMenu);

        // This repeats the M0 item set-up above. A second listener is added to the same item, so
        // one click runs setupM0Estimate twice; adding the same item again only moves it, it does
        // not duplicate it.
        this.twoPointM0Item.setText("2-point (Two Echo) M0 Estimate");
        this.twoPointM0Item.setToolTipText("Set up for a 2-point M0 estimate");
        this.twoPointM0Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupM0Estimate(event);
            }
        });
        this.presetsMenu.add(twoPointM0Item);

        menuBar.add(this.presetsMenu);

        this.presetsMenu.add(new JSeparator());
        this.adcItem.setText("2-point ADC Estimate");
        this.adcItem.setToolTipText("Set up for a 2-point ADC estimate");
        this.adcItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupAdc(event);
            }
        });
        this.presetsMenu.add(adcItem);
        menuBar.add(this.presetsMenu);

        this.meanDiffusivityItem.setText("4-point Mean Diffusivity Estimate");
        this.meanDiffusivityItem.setToolTipText("Set up for a 4-point mean diff estimate");
        this.meanDiffusivityItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setupMeanDiffusivity(event);
            }
        });
        this.presetsMenu.add(meanDiffusivityItem);
        menuBar.add(this.presetsMenu);

        this.presetsMenu.add(new JSeparator());
        JMenuItem savePresetItem = new JMenuItem(SAVE_PRESET_TITLE);
        savePresetItem.setToolTipText("Save this setup as a preset");
        savePresetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                savePreset();
            }
        });
        this.presetsMenu.add(savePresetItem);

        JMenuItem managePresetItem = new JMenuItem(MANAGE_PRESETS_TITLE);
        managePresetItem.setToolTipText("Manage the user-defined presets");
        managePresetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                managePresets();
            }
        });
        this.presetsMenu.add(managePresetItem);

        this.operatorsMenu.setToolTipText("Insert an new operator into the function");
        this.operatorsMenu.setMnemonic(KeyEvent.VK_O);
        this.operatorsMenu.setText("Operators");
        menuBar.add(this.operatorsMenu);

        this.functionsMenu.setToolTipText("Insert a new function template");
        this.functionsMenu.setMnemonic(KeyEvent.VK_F);
        this.functionsMenu.setText("Functions");
        menuBar.add(this.functionsMenu);

        this.constantsMenu.setToolTipText("Insert a new constant");
        this.constantsMenu.setMnemonic(KeyEvent.VK_C);
        this.constantsMenu.setText("Constants");
        menuBar.add(this.constantsMenu);

        getContentPane().setLayout(new GridBagLayout());

        this.formulaField.setToolTipText("Type in your formula here");

        GridBagConstrainer.constrain(formulaPanel, formulaLabel, 0, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, this.formulaField, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 10.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, thresholdLabel, 0, 1, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, this.thresholdField, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, new JPanel(), 2, 1, 1, 1, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, minLabel, 0, 2, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, this.minField, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, new JPanel(), 2, 2, 1, 1, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, maxLabel, 0, 3, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(formulaPanel, this.maxField, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        // This filler takes cell (0,3), the same cell as maxLabel.
        GridBagConstrainer.constrain(formulaPanel, new JPanel(), 0, 3, 1, 1, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);

        this.minField.setPreferredSize(new Dimension(150, 21));
        this.minField.setToolTipText("The lower clip value for result pixel intensties");
        this.maxField.setPreferredSize(new Dimension(150, 21));
        this.maxField.setToolTipText("The upper clip value for result pixel intensties");

        GridBagConstrainer.constrain(this.getContentPane(), this.outputPanel, 0, 0, 1,
                1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0,
                0, 0, 0, 0);

        GridBagConstrainer.constrain(this.getContentPane(),
                formulaPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);

        GridBagConstrainer.constrain(this.getContentPane(),
                this.imageSelectionPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);

        GridBagConstrainer.constrain(this.getContentPane(),
                emptyPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);

        GridBagConstrainer.constrain(this.getContentPane(),
                this.bottomPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 1.0, 0.0, 0, 0, 0, 0);

        // load the presets, if there are any
        try {
            // If the presets fail to load, this is ignored and presets stays null. savePreset then
            // creates the list on first use.
            this.presets = Preset.loadPresets();
        } catch (InvalidArgumentException iae) {
            // do nothing
        }

        if (this.presets != null) {
            for (int i = 0; i < this.presets.size(); i++) // for each preset
                this.addPresetMenuItem((Preset) presets.get(i));
        }

        this.setJMenuBar(menuBar);
        this.pack();

        // set the position of the frame
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (app == null)
            this.setLocation((screenSize.width - frameSize.width) / 2, 25);
        else {
            Point appPosition = app.getFrame().getLocation();
            Dimension appDimension = app.getFrame().getSize();
            // This takes half of the screen width less the app frame's right edge and this frame's
            // width; the y position is always fixed at 25.
            this.setLocation((int) (screenSize.width - (appPosition.getX() + appDimension.width - frameSize.width)) / 2, 25);
        }
        // This is run after positioning, so an offset computed off-screen is brought back into
        // view.
        FrameUtils.makeFullyVisible(this);


        // Add the functions, constants and operators to the appropriate menus
        final FormulaInserter formulaInserter = new FormulaInserter();

        // functions
        SymbolInfo[] functions = ExpressionParser.getFunctions(); //functions to display
        for (int i = 0; i < functions.length; i++) {
            JMenuItem tempFunctionItem = new JMenuItem(functions[i].displayName);
            tempFunctionItem.setToolTipText("Insert " + functions[i].description +
                    " into the formula");
            tempFunctionItem.setActionCommand(functions[i].actionCommand);
            tempFunctionItem.addActionListener(formulaInserter);
            this.functionsMenu.add(tempFunctionItem);
        }

        // constants
        SymbolInfo[] constants = ExpressionParser.getPredefinedConstants(); // constants to display
        for (int i = 0; i < constants.length; i++) {
            JMenuItem tempConstantItem = new JMenuItem(constants[i].displayName);
            tempConstantItem.setToolTipText("Insert " + constants[i].description +
                    " into the formula");
            tempConstantItem.setActionCommand(constants[i].actionCommand);
            tempConstantItem.addActionListener(formulaInserter);
            this.constantsMenu.add(tempConstantItem);
        }

        // operators
        SymbolInfo[] operators = ExpressionParser.getOperators(); // operators to display
        for (int i = 0; i < operators.length; i++) {
            JMenuItem tempOperatorItem = new JMenuItem(operators[i].displayName);
            tempOperatorItem.setToolTipText("Insert " + operators[i].description +
                    " into the formula");
            tempOperatorItem.setActionCommand(operators[i].actionCommand);
            tempOperatorItem.addActionListener(formulaInserter);
            this.operatorsMenu.add(tempOperatorItem);
        }

        this.showStatus();
        // The frame is packed a second time because the Functions, Constants and Operators menus
        // were filled after the first pack.
        this.pack();

    } // constructor

    /**
     * Listener to insert formula components into the formula.
     */
    private final class FormulaInserter implements ActionListener {

        /**
         * Event listener for formula items.
         *
         * @param evt the menu event
         */
        public void actionPerformed(ActionEvent evt) {
            // The action command holds the text to insert, which can differ from the menu label
            // set from displayName.
            String strToInsert = ((JMenuItem) evt.getSource()).getActionCommand();

            int caretPos = formulaField.getCaretPosition(); // get caret position for insertion
            String formulaString = formulaField.getText(); // get the current string
            // The text is inserted at the caret, and the caret is then moved to just after the
            // inserted text. For example, with "I1+I2" and the caret at 3, inserting "ln(" gives
            // "I1+ln(I2" with the caret at 6.
            formulaField.setText(formulaString.substring(0, caretPos) + strToInsert +
                    formulaString.substring(caretPos, formulaString.length())); // insert the string
            formulaField.setCaretPosition(caretPos + strToInsert.length()); // move the caret past the insertion

            showStatus("inserted \"" + strToInsert + "\"");

        } // actionPerformed()


    } // class FormulaInserter


    /**
     * Method to save the current settings as a preset.
     */
    private void savePreset() {
        String formulaText = this.formulaField.getText(); // get the formula
        int nImages = this.imageSelectionPanel.getNImages();
        String[] variableNames = new String[nImages]; // variable names

        // start collecting the information
        try {
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            for (int i = 0; i < nImages; i++) {
                // This assumes every user component is a VariableNamePanel, as built by the
                // VariableNamePanelGenerator passed to the panel in the constructor. Unlike doIt,
                // blank-but-whitespace names are not trimmed here.
                variableNames[i] = ((VariableNamePanelGenerator.VariableNamePanel) targets[i]).getVariableName();
                if (variableNames[i] == null || variableNames[i].length() == 0)
                    throw new InvalidArgumentException("invalid variable name for image " + (i + 1));
            }

            // get threshold value
            Double threshold = null;
            // A blank field is stored as null, meaning "not set". PresetMenuAction turns null back
            // into an empty field, and doIt then reads empty as an unbounded value.
            if (this.thresholdField.getText() == null || this.thresholdField.getText().trim().length() == 0)
                threshold = null;
            else {
                try {
                    threshold = Double.valueOf(this.thresholdField.getText().trim());
                } catch (NumberFormatException e) {
                    this.showStatus("invalid threshold value");
                    throw new InvalidArgumentException("invalid threshold value: " +
                            this.thresholdField.getText().trim());
                }
            }

            // get min value
            Double minValue = null;
            if (this.minField.getText() == null || this.minField.getText().trim().length() == 0)
                minValue = null;
            else {
                try {
                    minValue = Double.valueOf(this.minField.getText().trim());
                } catch (NumberFormatException e) {
                    this.showStatus("invalid min value");
                    throw new InvalidArgumentException("invalid min value: " +
                            this.minField.getText());
                }
            }

            // get max value
            Double maxValue = null;
            if (this.maxField.getText() == null || this.maxField.getText().trim().length() == 0)
                maxValue = null;
            else {
                try {
                    // Unlike the threshold and min fields, the text is not trimmed here.
                    // Double.valueOf ignores leading and trailing whitespace anyway, so this
                    // parses the same input.
                    maxValue = Double.valueOf(this.maxField.getText());
                } catch (NumberFormatException e) {
                    this.showStatus("invalid max value");
                    throw new InvalidArgumentException("invalid max value: " +
                            this.maxField.getText());
                }
            }

            // get the title of the preset
            String title = JOptionPane.showInputDialog(this, "Enter a title for this preset: ", "");
            // showInputDialog returns null only on cancel. Clicking OK with nothing entered
            // returns "", which gets past this check.
            if (title == null) // dialog cancelled
            {
                this.showStatus("preset not saved");
                return;
            }

            // see if title is in use
            if (this.presets != null) {
                for (int i = 0; i < this.presets.size(); i++) // for each preset
                {
                    // Titles are compared exactly, so "MTR" and "mtr" count as different titles.
                    // An empty title is allowed and is stored.
                    if (((Preset) presets.get(i)).getTitle().compareTo(title) == 0) // if the same
                    {
                        JOptionPane.showMessageDialog(this, "Error: title is already in use.", "Iitle in Use",
                                JOptionPane.ERROR_MESSAGE);
                        this.showStatus("preset not saved");
                        return;
                    }
                }
            }

            // create the preset
            Preset newPreset = new Preset(title, formulaText, variableNames,
                    threshold, minValue, maxValue);

            // add the preset to the current collection of presets
            if (this.presets == null)
                this.presets = new LinkedList<Preset>();
            // The new preset is added to the list and the menu before it is written to disk, so
            // both stay in step for the rest of the session.
            this.presets.add(newPreset);
            this.addPresetMenuItem(newPreset); // add the new menu item

            // save the updated preset list
            Preset.savePresets(presets);
            this.showStatus("presets updated");
        } catch (InvalidArgumentException e) {
            JOptionPane.showMessageDialog(this, "Error saving preset: " + e.getMessage() + ".", "Error saving preset",
                    JOptionPane.ERROR_MESSAGE);
        }

    } // savePreset()


    /**
     * Adds a new menu item to the presets menu.
     *
     * @param presetToAdd the preset to add to the menu.
     */
    private void addPresetMenuItem(Preset presetToAdd) {
        // find the position of the "Save as preset ..." menu item
        for (int i = presetsMenu.getItemCount() - 1; i >= 0; i--) // for each menu item
        {
            JMenuItem item = presetsMenu.getItem(i); // get the item
            if (item != null) {
                String aCommand = item.getActionCommand();
                if (aCommand != null) {
                    // Preset items go just above "Save as preset ..."; a JMenuItem built with a
                    // label and no explicit action command reports its label as the command, so
                    // the match is on the title text. Inserting at index i pushes the save item
                    // down, so each later preset lands below the earlier ones.
                    if (aCommand.compareTo(SAVE_PRESET_TITLE) == 0) {
                        JMenuItem newItem = new JMenuItem(presetToAdd.getTitle());
                        newItem.addActionListener(new PresetMenuAction(presetToAdd));
                        presetsMenu.add(newItem, i);
                        return; // return now latest preset title has been added
                    }
                } // if
            }
        } // for each menu item

    } // addPresetMenuItem(Preset)


    /**
     * Removes the menu item for a preset from the presets menu.
     *
     * @param presetToAdd the preset whose menu item is removed.
     */
    private void removePresetMenuItem(Preset presetToAdd) {
        // find the position of the preset menu item
        for (int i = presetsMenu.getItemCount() - 1; i >= 0; i--) // for each menu item
        {
            JMenuItem item = presetsMenu.getItem(i); // get the item
            if (item != null) {
                String aCommand = item.getActionCommand();
                if (aCommand != null) {
                    // The match is on title text, so two menu items with the same title cannot be
                    // told apart; savePreset rejects duplicate titles to keep this lookup to one
                    // hit. Built-in items with a matching label would also be caught.
                    if (aCommand.compareTo(presetToAdd.getTitle()) == 0) // if a preset item
                    {
                        presetsMenu.remove(i); // remove the menu item
                        return; // return now menu item has been removed
                    }
                } // if
            } // if
        } // for each menu item

    } // removePresetMenuItem(Preset)


    /**
     * An action command to handle a preset menu click.
     */
    class PresetMenuAction implements ActionListener {
        Preset preset; // the preset to apply if clicked


        /**
         * Constructor.
         *
         * @param preset the preset to apply if clicked
         */
        PresetMenuAction(Preset preset) {
            this.preset = preset;
        } // constructor

        /**
         * The action when the menu is clicked.
         *
         * @param event the menu click event
         */
        public void actionPerformed(ActionEvent event) {
            try {
                busyCursors();
                int nVariables = this.preset.getNumVariables();
                // The panel is resized before its components are fetched, so targets has at least
                // nVariables entries.
                imageSelectionPanel.setNImages(nVariables);
                Component[] targets = imageSelectionPanel.getUserComponents();
                for (int i = 0; i < nVariables; i++) // for each variable
                {
                    ((VariableNamePanelGenerator.VariableNamePanel) targets[i]).setVariableName(
                            this.preset.getVariableName(i));
                } // for each variable

                formulaField.setText(this.preset.getFormula()); // set the formula up

                // put the threshold up
                thresholdField.setText(preset.getThreshold() == null ?
                        "" : this.preset.getThreshold().toString());

                // put the upper and lower values up
                minField.setText(preset.getMin() == null ?
                        "" : this.preset.getMin().toString());
                maxField.setText(preset.getMax() == null ?
                        "" : this.preset.getMax().toString());

                showStatus("set up " + this.preset.getTitle());
            } finally {
                readyCursors();
            }
        } // actionPerformed

    } // class PresetMenuAction


    private void managePresets() {
        // An empty list gives an error and the dialog is never opened, so the last preset can be
        // removed but no presets can be managed from empty.
        if (this.presets == null || this.presets.size() == 0)
        {
            JOptionPane.showMessageDialog(this, "Error: no presets to manage.", "No presets!",
                    JOptionPane.ERROR_MESSAGE);
            this.showStatus("no presets");
        }
        else {
            ManagePresetsDialog manager = new ManagePresetsDialog(this, this.presets);
            manager.setVisible(true);

            // update the menu & save, in case changes have been made to the presets
            List updatedPresets = manager.getPresets();
            if (presets != null) {
                for (int i = 0; i < presets.size(); i++)
                    removePresetMenuItem((Preset)presets.get(i));
            }
            presets = updatedPresets;
            if (presets != null) {
                for (int i = 0; i < presets.size(); i++)
                    addPresetMenuItem((Preset)presets.get(i));
            }
            // The whole list is written back even if the dialog changed nothing.
            Preset.savePresets(presets);
            this.showStatus("presets updated");
        } // else
    } // managePresets()



    /**
     * Method to collapse input images to only two input image & the output
     * image.
     *
     * @param evt the menu event
     */
    private void setupAddition(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("I1");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("I2");

            this.formulaField.setText("I1+I2"); // set the formula
            this.minField.setText(""); // clear the lower limit field
            this.maxField.setText(""); // clear the upper limit field

            showStatus("set up for image addition");
        }
        finally {
            readyCursors();
        }
    } // setupAddition(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image.
     *
     * @param evt the menu event
     */
    private void setupSubtraction(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel)targets[0]).setVariableName("I1");
            ((VariableNamePanelGenerator.VariableNamePanel)targets[1]).setVariableName("I2");
            this.formulaField.setText("I1-I2"); // set the formula
            this.minField.setText(""); // clear the lower limit field
            this.maxField.setText(""); // clear the upper limit field
            showStatus("set up for image subtraction");
        }
        finally {
            readyCursors();
        }
    } // setupSubtraction(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image, for doing a 2-point M0 estimate.
     *
     * @param evt the menu event
     */
    private void setupM0Estimate(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("I1");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("I2");
            // Two-echo M0: I1 is extrapolated back to TE=0 using the decay rate worked out from
            // the ratio I1/I2. The min of 0 clips negative results.
            this.formulaField.setText("I1/exp(TE1*ln(I1/I2)/(TE1-TE2))"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText(""); // clear the upper limit field
            showStatus("substitute TE1 and TE2 in milliseconds");
        }
        finally {
            readyCursors();
        }
    } // setupM0Estimate(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image, for doing a 2-point R2 estimate.
     *
     * @param evt the menu event
     */
    private void setupR2Estimate(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("I1");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("I2");
            // The decay rate is -ln(I1/I2)/(TE1-TE2). The 1.0e6 factor scales the result; for
            // example, TE1=20, TE2=80 and I1/I2=2 give about 1.0e6*0.693/60 ≈ 11552.
            this.formulaField.setText("-1.0e6*ln(I1/I2)/(TE1-TE2)"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText(""); // clear the upper limit field
            showStatus("substitute TE1 and TE2 in milliseconds");
        }
        finally {
            readyCursors();
        }
    } // setupR2Estimate(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image, for doing a 2-point T2 estimate.
     *
     * @param evt the menu event
     */
    private void setupT2Estimate(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("I1");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("I2");
            // T2 = -(TE1-TE2)/ln(I1/I2). For example, TE1=20, TE2=80 and I1/I2=2 give 60/0.693 ≈
            // 86.6. Results are clipped to the range 0 to 3000.
            this.formulaField.setText("-(TE1-TE2)/ln(I1/I2)"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText("3000"); // set the upper limit field
            showStatus("substitute TE1 and TE2 in milliseconds");
        }
        finally {
            readyCursors();
        }
    } // setupT2Estimate(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image, for doing a 100 pt Magnetisation Transfer Ratio calculation.
     *
     * @param evt the menu event
     */
    private void setupMtr100(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("M0");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("Ms");
            // MTR as a percentage: M0=200 and Ms=150 give 25. Clipping to 0 to 100 gives 1% steps
            // once the values are binned.
            this.formulaField.setText("(M0-Ms)*100/M0"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText("100"); // set the upper limit field
            showStatus("set up MTR calculation (1% bins)");
        }
        finally {
            readyCursors();
        }
    } // setupMtr100(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image, for doing a 1000 pt Magnetisation Transfer Ratio calculation.
     *
     * @param evt the menu event
     */
    private void setupMtr1000(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("M0");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("Ms");
            // The same ratio as above, scaled by 1000, so M0=200 and Ms=150 give 250, clipped to
            // the range 0 to 1000.
            this.formulaField.setText("(M0-Ms)*1000/M0"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText("1000"); // set the upper limit field
            showStatus("set up MTR calculation (0.1% bins)");
        }
        finally {
            readyCursors();
        }
    } // setupMtr1000(Event)


    /**
     * Method to collapse input images to only two input image & the output
     * image, for doing a 2-point ADC estimate.
     *
     * @param evt the menu event
     */
    private void setupAdc(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(2);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("T2");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("DW");
            // ADC = -ln(DW/T2)/b, scaled by 1.0e6. For example, DW/T2=0.5 with b=1000 gives about
            // 693.
            this.formulaField.setText("-1.0e6*ln(DW/T2)/b"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText("4000"); // set the upper limit field
            showStatus("substitute the b-factor in s mm^-2");
        }
        finally {
            readyCursors();
        }
    } // setupAdc(Event)


    /**
     * Method to set up four input images & the output
     * image, for doing a 4-point Mean Diffusivity calculation.
     *
     * @param evt the menu event
     */
    private void setupMeanDiffusivity(ActionEvent evt) {
        try {
            busyCursors();
            this.imageSelectionPanel.setNImages(4);
            Component[] targets = this.imageSelectionPanel.getUserComponents();
            ((VariableNamePanelGenerator.VariableNamePanel) targets[0]).setVariableName("T2");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[1]).setVariableName("DW1");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[2]).setVariableName("DW2");
            ((VariableNamePanelGenerator.VariableNamePanel) targets[3]).setVariableName("DW3");
            // The mean of three directional ADCs, given as one log of the product:
            // ln(DW1*DW2*DW3/pow(T2,3))/3 is the average of the three ln(DWi/T2) terms.
            this.formulaField.setText("-1.0e6*ln(DW1*DW2*DW3/pow(T2,3))/3/b"); // set the formula
            this.minField.setText("0"); // set the lower limit field
            this.maxField.setText("4000"); // set the upper limit field
            showStatus("substitute the b-factor in s mm^-2");
        } // try
        finally {
            readyCursors();
        }
    } // setupMeanDiffusivity(Event)


    /**
     * Displays the specified text in the status bar at the bottom of the panel.
     *
     * @param text the text to display. If this is null, resets to the idle status.
     */
    public void showStatus(String text) {
        // A null argument shows just the "Algebra: " prefix.
        if (text != null)
            statusText.setText("Algebra: " + text);
        else
            statusText.setText("Algebra: ");

    } // showStatus


    /**
     * Starts the calculation, in a separate {@link ImageAlgebraWorker}.
     */
    public void doIt() throws InvalidArgumentException {
        // The cursors are set busy before the try so the finally block always pairs them with
        // readyCursors, even when validation throws.
        this.busyCursors();
        try {
            String formulaString = this.formulaField.getText(); // the formula string

            // see if you can get a valid threshold value
            double thresholdValue;
            if (formulaString.trim().compareTo("") == 0) // if there's no formula
            {
                this.showStatus("no formula");
                throw new InvalidArgumentException("please type in a formula");
            }

            // An empty threshold becomes negative infinity, so no pixel falls below it and the
            // result is always computed. Likewise an empty min or max makes that side unbounded.
            if (this.thresholdField.getText().trim().compareTo("") == 0)
                thresholdValue = Double.NEGATIVE_INFINITY;
            else {
                try {
                    thresholdValue = Double.parseDouble(this.thresholdField.getText());
                } catch (NumberFormatException e) {
                    this.showStatus("invalid threshold value");
                    throw new InvalidArgumentException("invalid threshold value: " +
                            this.thresholdField.getText());
                }
            }

            // check limits on resulting image
            double minLimit, maxLimit;
            if (this.minField.getText().trim().compareTo("") == 0)
                minLimit = Double.NEGATIVE_INFINITY;
            else {
                try {
                    minLimit = Double.parseDouble(this.minField.getText());
                } catch (NumberFormatException e) {
                    this.showStatus("invalid minimum limit");
                    throw new InvalidArgumentException("invalid minimum limit: " +
                            this.minField.getText());
                }
            }

            if (this.maxField.getText().trim().compareTo("") == 0)
                maxLimit = Double.POSITIVE_INFINITY;
            else {
                try {
                    maxLimit = Double.parseDouble(this.maxField.getText());
                } catch (NumberFormatException e) {
                    // Unlike the other parse failures, this path does not update the status bar.
                    throw new InvalidArgumentException("invalid maximum limit: " +
                            this.maxField.getText());
                }
            }

            // Equal limits are rejected too. With both blank, -inf < +inf passes. If the max is
            // NaN, maxLimit <= minLimit is false, so it is not caught here.
            if (maxLimit <= minLimit) {
                this.showStatus("invalid maximum/minimum limits");
                throw new InvalidArgumentException("Invalid limits: maxmimum must be greater than minimum");
            }

            int nImages = this.imageSelectionPanel.getNImages();
            File[] imageFiles = new File[nImages]; // list of image files
            MultiSliceImage[] imageList = new MultiSliceImage[nImages]; // the input images
            String[] variableNames = new String[nImages]; // list of variable names
            Component[] targets = this.imageSelectionPanel.getUserComponents();

            // open each input image and check its variable name
            for (int i = 0; i < nImages; i++) // for each image
            {
                // get the file
                try {
                    imageFiles[i] = this.imageSelectionPanel.getFile(i);
                } catch (UnsetFileException e2) {
                    this.showStatus("set input image");
                    throw new InvalidArgumentException("please set a valid file for input image " +
                            (i + 1) + " or remove it from the list");
                } // catch()

                // A File whose path is only whitespace is treated the same as an unset file.
                if (imageFiles[i].toString().trim().compareTo("") == 0) {
                    this.showStatus("set input image");
                    throw new InvalidArgumentException("please set input image " +
                            (i + 1) + " or remove it from the list");
                } // if

                if (imageFiles[i].isDirectory()) {
                    this.showStatus("set input image");
                    throw new InvalidArgumentException("please set input image " +
                            (i + 1) + " or remove it from the list");
                }

                //so try to open the image
                try {
                    // Images are opened one by one. If a later image fails, the images already
                    // opened in this array are left as they are and no worker is created.
                    imageList[i] = MultiSliceImage.getInstance(imageFiles[i].toString());
                } catch (MultiSliceImageException e3) {
                    this.showStatus("couldn't open input image");
                    throw new InvalidArgumentException("could not open input image " +
                            (i + 1) + ": " + e3.getMessage());
                } catch (IOException e6) {
                    throw new InvalidArgumentException("could not open input image " +
                            (i + 1) + ": " + e6.getMessage());
                }

                // check variable name
                variableNames[i] = ((VariableNamePanelGenerator.VariableNamePanel) targets[i]).getVariableName();
                if ((variableNames[i]) == null || variableNames[i].trim().compareTo("") == 0) {
                    this.showStatus("set variable name");
                    throw new InvalidArgumentException("please set the variable name for input image " +
                            (i + 1));
                } // if
            } // for each input image


            // calculate value
            ImageAlgebraWorker worker = new ImageAlgebraWorker(formulaString, thresholdValue,
                    minLimit, maxLimit,
                    imageList, variableNames, this, this.imageDisplayer,
                    this.saveToDiskButton.isSelected());

            // register the worker with this frame
            this.addActionWorker(worker);

            // start the worker!
            this.showStatus("calculation started ...");
            // execute runs the work off the event thread. readyCursors in the finally block
            // re-enables the GUI as soon as the worker is started, not when it finishes.
            worker.execute();
        }
        finally {
            this.readyCursors();
        }

    } // doIt()


    /**
     * Sets the cursor for this frame and sub components to busy, and
     * sets some GUI elements to inactive.
     */
    public void busyCursors() {
        // The image panel is disabled first so the image list cannot change while a preset or
        // calculation reads it. readyCursors turns it back on.
        this.imageSelectionPanel.setEnabled(false); // don't let the image panels change

        super.busyCursors(); // the rest

    } // busyCursors()


    /**
     * Sets the cursor for this frame and sub components to default (ready)
     * and sets some GUI elements to active.
     */
    public void readyCursors() {
        this.imageSelectionPanel.setEnabled(true); // make sure the image panels are now active

        super.readyCursors(); // the rest
    } // readyCursors()


    /**
     * GIF image data for the frame icon.
     */
    private static final byte[] iconData = {71, 73, 70, 56, 57, 97, 32, 0, 32, 0, -29, 0, 0, -1, -1, -1, 85, 85, 85, 4, 0, -2,
            -29, -29, -29, -86, -86, -86, -57, -57, -57, -114, -114, -114, 57, 57, 57, 114, 114, 114, 0, 0, 0, 29, 29,
            29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 44, 0, 0, 0, 0, 32, 0, 32, 0, 0, 4, -66, 16, -56, 73, -85,
            -67, 56, -25, 16, -76, -49, -126, -16, -115, 85, -8, 13, 68, 90, -116, 102, 74, 92, -58, 17, -122, 70, -107,
            -106, -126, 49, 7, 43, 21, 30, 4, 68, -88, 39, 49, -7, 102, -95, 4, -126, 66, 48, 2, 66, -81, -119, -77, 40,
            56, 72, 16, 9, 5, 81, 82, 8, 28, 18, -48, 35, 110, 50, 8, 79, -66, -43, -90, -32, -123, 68, 82, 41, -32, 40,
            64, 61, -119, 63, -37, 70, 103, -63, 60, 23, 73, -41, 98, 71, 53, 0, 95, 7, 3, 19, 116, 0, 96, -128, 127,
            56, 72, 9, -125, 19, 88, 85, 123, -116, 111, 71, 3, 66, 2, 91, 36, -99, -98, -97, 20, 8, -94, -93, -92, -91,
            -90, -90, -114, 120, -86, -85, 51, -96, -82, -81, -80, -120, 55, -79, 20, 3, 1, 59, -100, -81, 77, 9, -68,
            2, 29, -76, 79, 9, 43, -69, 114, -70, -66, -78, -121, -79, 77, -65, -64, -120, -57, 18, 28, -71, -97, 3,
            -68, 53, 123, 9, -59, -81, 88, -117, -101, -51, 125, 124, -34, -31, -80, 17, 0, 59};


} // class AlgebraFrame
