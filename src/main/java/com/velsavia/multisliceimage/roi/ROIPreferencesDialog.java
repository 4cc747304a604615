/*
 * Presents a modal dialog for editing ROI drawing colours, the annotation font size, the default
 * pen size, the default mask action, pixel snapping, extended statistics and the undo limit. The
 * controls start from the current static values held by ROIState, Handle, ROI, MaskAction and this
 * class. Apply copies the colours and font size back into those statics and asks the AppContext to
 * redraw. Save Settings does the same, then writes every setting to the user Preferences node,
 * including the three values that only this class keeps. The Set Defaults buttons change only the
 * controls, so nothing takes effect until Apply or Save Settings is pressed.
 */
package com.velsavia.multisliceimage.roi;

import com.velsavia.display.AppContext;
import com.velsavia.util.ColourSelectionButton;
import com.velsavia.util.DoneButton;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * A dialog with controls for user control of the preferences for ROIs.
 * <p>
 * When the colours of an ROI are changed, the dialog notifies its listener.
 */
public class ROIPreferencesDialog extends JDialog
  {
  /**
   * The preferences key to save whether the labels must snap to the centre of pixels.
   */
  private static final String snapCentreKey = "snapCentre";

  /**
   * The preferences key to save whether extended statistics are shown by default.
   */
  private static final String showExtendedStatsKey = "showExtendedStats";

  /**
   * The preferences key for the number of undo operations.
   */
  private static final String undoOperationsKey = "nUndoOperations";

  /**
   * The default value of the flag indicating that labels must snap to the centre of pixels.
   */
  private static final boolean defaultSnapCentre = false;

  /**
   * The default value of the flag indicating that extended statistics must be shown by default.
   */
  private static final boolean defaultShowExtendedStats = false;

  /**
   * The default number of undo operations.
   */
  private static final int defaultUndoOperations = 30;

  /**
   * The maximum possible number of undo operations.
   */
  private static final Integer maxUndoOperations = 1000;

  /**
   * Only redrawROIs() and refreshDisplay() are called on this context, after Apply or Save
   * Settings. It is used with no null check, so it must be non-null before either button is
   * pressed.
   */
  private AppContext listener; // the listener that needs to be told if colours are changed

  // components for controlling the various ROI colours
  private ColourSelectionButton unselectedColourButton = new ColourSelectionButton(ROIState.colour);
  /**
   * These initialisers run once per dialog instance, so each button shows the colour that is
   * current when the dialog is constructed. Colours changed elsewhere later are seen only by a
   * newly built dialog.
   */
  private ColourSelectionButton selectedColourButton = new ColourSelectionButton(ROIState.selectedColour);
  private ColourSelectionButton deletedColourButton = new ColourSelectionButton(ROIState.deletedColour);
  /**
   * Handle and ROI keep their own static colours, read here through getters rather than from
   * ROIState fields.
   */
  private ColourSelectionButton handleColourButton = new ColourSelectionButton(Handle.getColor());
  private ColourSelectionButton handleBorderColourButton = new ColourSelectionButton(Handle.getBorderColor());
  private ColourSelectionButton annotationTextColourButton = new ColourSelectionButton(ROI.getTextColor());
  /**
   * The length equals the number of default choosable colours, eight with the current defaults
   * array. The elements stay null until buildDialog() fills them, so nothing may read them before
   * the constructor finishes.
   */
  private ColourSelectionButton[] choosableColourButtons = new ColourSelectionButton[ROIState.getNChoosableColours()];

  /**
   * Font sizes are limited to 6 through 60 in steps of 1, starting at the current ROI size.
   * SpinnerNumberModel throws IllegalArgumentException if that starting size lies outside 6 to 60.
   */
  private JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(ROI.getTextFontSize(), 6, 60, 1));

  /**
   * This field and the rest up to undoSpinner are assigned in the constructor or in buildDialog(),
   * not here. The undo spinner is built in buildDialog() because its model must also be reachable
   * from the defaults listener there.
   */
  private JCheckBox snapCentreCheckBox;
  private JCheckBox showExtendedStatsCheckBox;
  private PenSizePanel penSizePanel;
  private JRadioButton maskInsideButton;
  private JRadioButton maskOutsideButton;
  private JSpinner undoSpinner;

  /**
   * Flag that is true when ROIs must be snapped to the centres of pixels.
   *
   * @see #getSnapCentre()
   */
  private static boolean snapCentre;

  /**
   * Flag that is true when extended statistics are shown by default.
   *
   * @see #getShowExtendedStats()
   */
  private static boolean showExtendedStats;

  /**
   * The maximum number of undo operations.
   *
   * @see #getMaxUndos()
   */
  private static int undoOperations;

  /**
   * Runs once when the class loads, so getSnapCentre(), getShowExtendedStats() and getMaxUndos()
   * return stored values even if no dialog is ever created. Afterwards these statics change only
   * when Save Settings is pressed.
   */
  static // initialiser
    {
    // This is the same node ROIState uses for its colours. The keys here differ from the colour
    // keys, so the two sets of values do not overwrite each other.
    Preferences preferences = Preferences.userRoot().node("/com/velsavia/multisliceimage/roi");
    snapCentre = preferences.getBoolean(snapCentreKey, defaultSnapCentre);
    showExtendedStats = preferences.getBoolean(showExtendedStatsKey, defaultShowExtendedStats);
    // The stored count is not range-checked here. buildDialog() passes it to a spinner model whose
    // range is 1 to maxUndoOperations, so a stored value must lie in that range for the dialog to
    // be built.
    undoOperations = preferences.getInt(undoOperationsKey, defaultUndoOperations);
    }

  /**
   * Main constructor - builds a dialog with control objects for this ROI.
   *
   * @param dialog   The parent dialog.
   * @param listener the object to be notified if changes are made to the preferences.
   */
  public ROIPreferencesDialog(final JDialog dialog,
                              final AppContext listener)
    {
    // The dialog is modal and owned by the given parent dialog, so input to the caller's windows
    // is blocked until this one is closed.
    super(dialog, "ROI Preferences", true);
    this.listener = listener;
    // The controls are created before buildDialog() because it configures and lays them out. The
    // radio button captions come from MaskAction's toString().
    this.penSizePanel = new PenSizePanel("Default pen size:");
    this.snapCentreCheckBox = new JCheckBox("<html>Snap to centre rather<br>than corner of pixels");
    this.showExtendedStatsCheckBox = new JCheckBox("Show extended ROI stats");
    this.maskInsideButton = new JRadioButton(MaskAction.MASK_INSIDE.toString());
    this.maskOutsideButton = new JRadioButton(MaskAction.MASK_OUTSIDE.toString());
    // The order matters: the layout is built first, pack() then sizes the window to its preferred
    // size, and only then is it centred. Centring before pack() would centre a window of zero
    // size.
    this.buildDialog();
    this.pack();
    FrameUtils.centreComponent(this, dialog);  /* centre it within the dialog */
    }  // end of constructor

  /**
   * Constructs the dialog from its component objects.  This method should be called
   * by the constructor, after the objects themselves have been constructed.
   */
  private void buildDialog()
    {
    final Container contentPane = this.getContentPane();
    // Each of the three sub-panels, and the content pane that holds them, uses GridBagLayout and
    // is filled through GridBagConstrainer.constrain.
    contentPane.setLayout(new GridBagLayout());

    // build the panel with the colour buttons
    JPanel colourPanel = new JPanel();
    colourPanel.setLayout(new GridBagLayout());
    // put a border around the components
    colourPanel.setBorder(new TitledBorder("ROI colours & sizes"));

    // Tooltips are set here rather than at construction. The colour buttons themselves are created
    // as field initialisers.
    this.unselectedColourButton.setToolTipText("Click to set colour of ROIs in their unselected state");
    this.selectedColourButton.setToolTipText("Click to set colour of ROIs in their selected state");
    this.deletedColourButton.setToolTipText("Click to set colour of ROIs in their deleted state");
    this.handleColourButton.setToolTipText("Click to set colour of ROI handles");
    this.handleBorderColourButton.setToolTipText("et colour of ROI handle borders");
    this.annotationTextColourButton.setToolTipText("Click to set colour of annotation text");

    // Each button is seeded with the choosable colour at the same index, while the tooltip counts
    // from 1. For example, index 0 gives "colour number 1".
    for (int i = 0; i < ROIState.getNChoosableColours(); i++)
      {
      this.choosableColourButtons[i] = new ColourSelectionButton(ROIState.getChoosableColour(i));
      this.choosableColourButtons[i].setToolTipText("Click to set user-selectable ROI colour number " + Integer.toString(i+1));
      }

    this.fontSizeSpinner.setToolTipText("Set font size for annotation text");
    // The spinner's editor is a separate child component that covers the spinner, so it needs its
    // own tooltip for the text to appear while the mouse is over the number field.
    this.fontSizeSpinner.getEditor().setToolTipText("Set font size for annotation text");

    // a button to set the colours to their defaults
    final JButton defaultsButton = new JButton("Set Defaults");
    // Zero margins keep the button small enough to sit in the grid beside the colour buttons.
    defaultsButton.setMargin(new Insets(0, 0, 0, 0));
    defaultsButton.setToolTipText("Reset to default colours");
    defaultsButton.addActionListener(new ActionListener()
    {
    public void actionPerformed(final ActionEvent e)
      {
      // Only the controls are reset, to the class defaults and a font size of 12. The live colours
      // and font size stay unchanged until Apply or Save Settings reads the controls.
      unselectedColourButton.setColour(ROIState.DEFAULT_NORMAL_COLOUR);
      selectedColourButton.setColour(ROIState.DEFAULT_SELECTED_COLOUR);
      deletedColourButton.setColour(ROIState.DEFAULT_DELETED_COLOUR);
      handleColourButton.setColour(Handle.DEFAULT_COLOUR);
      handleBorderColourButton.setColour(Handle.DEFAULT_BORDER_COLOUR);
      annotationTextColourButton.setColour(ROI.DEFAULT_TEXT_COLOUR);
      ((SpinnerNumberModel)fontSizeSpinner.getModel()).setValue(12);
      // The index i stays inside DEFAULT_USER_CHOOSABLE_COLOURS because getNChoosableColours()
      // returns that array's length.
      for (int i = 0; i < ROIState.getNChoosableColours(); i++)
        choosableColourButtons[i].setColour(ROIState.DEFAULT_USER_CHOOSABLE_COLOURS[i]);
      }
    });

    // a button to apply these colours
    final JButton applyButton = new JButton("Apply");
    applyButton.setMargin(new Insets(0, 0, 0, 0));
    applyButton.setToolTipText("Apply these colours");
    applyButton.addActionListener(new ActionListener()
    {
    public void actionPerformed(final ActionEvent e)
      {
      // set the static colours to the colours just chosen
      ROIState.setColor(unselectedColourButton.getColor());
      // The writes go straight into static fields, so every ROI drawn afterwards uses the new
      // colours, not only those in the current view.
      ROIState.setSelectedColor(selectedColourButton.getColor());
      ROIState.setDeletedColor(deletedColourButton.getColor());
      Handle.setColor(handleColourButton.getColor());
      Handle.setBorderColor(handleBorderColourButton.getColor());
      ROI.setTextColor(annotationTextColourButton.getColor());
      for (int i = 0; i < ROIState.getNChoosableColours(); i++)
        ROIState.setChoosableColor(i, choosableColourButtons[i].getColor());
      // The model holds a Number, so intValue() converts the spinner value, for example 14, before
      // it is passed to ROI.setTextSize.
      ROI.setTextSize(((SpinnerNumberModel)fontSizeSpinner.getModel()).getNumber().intValue());

      // notify the listener of the changes
      listener.redrawROIs();
      // The redraw comes first so that the refreshed display shows ROIs in the new colours.
      listener.refreshDisplay();
      }
    });

    // add all the components to the colourPanel
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Unselected colour: "),
                                 0, 0,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    // The label in column 0 has weightx 1.0 and a right inset of 20, so it absorbs spare width.
    // The button in column 1 has weight 0 and stays anchored to the east edge. Every later label
    // and control pair follows this pattern.
    GridBagConstrainer.constrain(colourPanel,
                                 this.unselectedColourButton,
                                 1, 0,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Selected colour: "),
                                 0, 1,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    GridBagConstrainer.constrain(colourPanel,
                                 this.selectedColourButton,
                                 1, 1,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Deleted colour: "),
                                 0, 2,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    GridBagConstrainer.constrain(colourPanel,
                                 this.deletedColourButton,
                                 1, 2,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Handle colour: "),
                                 0, 3,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    GridBagConstrainer.constrain(colourPanel,
                                 this.handleColourButton,
                                 1, 3,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Handle border colour: "),
                                 0, 4,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    GridBagConstrainer.constrain(colourPanel,
                                 this.handleBorderColourButton,
                                 1, 4,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Annotation text colour: "),
                                 0, 5,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    GridBagConstrainer.constrain(colourPanel,
                                 this.annotationTextColourButton,
                                 1, 5,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    // Rows 0 to 5 hold the six fixed colour rows, so the choosable colours start at row 6. With
    // eight choosable colours they take rows 6 to 13, the font size takes row 14, and the buttons
    // take row 15.
    int row = 6;
    for (int i = 0; i < ROIState.getNChoosableColours(); i++)
      {
      GridBagConstrainer.constrain(colourPanel,
                                   new JLabel("User-defined ROI colour " + Integer.toString(i+1) + ": "),
                                   0, row,
                                   1, 1,
                                   GridBagConstraints.NONE,
                                   GridBagConstraints.WEST,
                                   1.0, 0.0,
                                   0, 0, 0, 20);
      GridBagConstrainer.constrain(colourPanel,
                                   this.choosableColourButtons[i],
                                   1, row,
                                   1, 1,
                                   GridBagConstraints.NONE,
                                   GridBagConstraints.EAST,
                                   0.0, 0.0,
                                   0, 0, 0, 0);
      row += 1;
      }
    GridBagConstrainer.constrain(colourPanel,
                                 new JLabel("Annotation font size: "),
                                 0, row,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,
                                 0, 0, 0, 20);
    // The post-increment places the spinner on the same row as its label and then moves row on to
    // the next free row.
    GridBagConstrainer.constrain(colourPanel,
                                 this.fontSizeSpinner,
                                 1, row++,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    // The defaults button and the Apply button share the row that follows the font size row.
    GridBagConstrainer.constrain(colourPanel,
                                 defaultsButton,
                                 0, row,
                                 2, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.CENTER,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(colourPanel,
                                 applyButton,
                                 1, row++,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.SOUTH,
                                 0.0, 0.0,
                                 0, 0, 0, 0);

    // build the panel with the viewer action components
    JPanel viewerPanel = new JPanel();
    viewerPanel.setLayout(new GridBagLayout());
    // put a border around the components
    viewerPanel.setBorder(new TitledBorder("View/Edit"));

    // put the mask action button in its own group
    final ButtonGroup actionGroup = new ButtonGroup();
    // The ButtonGroup keeps at most one of the two mask buttons selected. The if/else below then
    // selects exactly one, to match the preference MaskAction currently reports.
    actionGroup.add(this.maskInsideButton);
    this.maskInsideButton.setToolTipText("Set masking inside as the default on startup");
    actionGroup.add(this.maskOutsideButton);
    this.maskOutsideButton.setToolTipText("Set masking outside as the default on startup");
    if (MaskAction.getPreferredMaskAction() == MaskAction.MASK_INSIDE)
      this.maskInsideButton.setSelected(true);
    else
      this.maskOutsideButton.setSelected(true);

    // The check boxes show the static values, which come from Preferences at class load or from
    // the last Save Settings.
    this.snapCentreCheckBox.setSelected(snapCentre);
    this.snapCentreCheckBox.setToolTipText("<html>Select to snap to Irregular and Line ROIs<br>to the centre of pixels rather than the corner");
    this.showExtendedStatsCheckBox.setSelected(showExtendedStats);
    this.showExtendedStatsCheckBox.setToolTipText("Select to show extended ROI statistics on startup");

    // The undo count is limited to 1 through maxUndoOperations (1000) in steps of 1. The model is
    // held in a final local so the anonymous defaults listener below can reset it.
    final SpinnerNumberModel undoSpinnerModel = new SpinnerNumberModel(Integer.valueOf(undoOperations), Integer.valueOf(1), maxUndoOperations, Integer.valueOf(1));
    this.undoSpinner = new JSpinner(undoSpinnerModel);
    this.undoSpinner.setToolTipText("Set the maximum number of undo operations on startup");
    this.undoSpinner.getEditor().setToolTipText("Set the maximum number of undo operations");

    // a button to set the values to their defaults
    final JButton setDefaultsButton = new JButton("Set Defaults");
    setDefaultsButton.setMargin(new Insets(0, 0, 0, 0));
    setDefaultsButton.setToolTipText("Reset to default values");

    setDefaultsButton.addActionListener(new ActionListener()
    {
    public void actionPerformed(final ActionEvent e)
      {
      // Setting false here gives the same result as the defaultSnapCentre and
      // defaultShowExtendedStats constants, since both are false.
      snapCentreCheckBox.setSelected(false);
      showExtendedStatsCheckBox.setSelected(false);
      // The pen size reset to 3 reaches the stored preference only when Save Settings calls
      // penSizePanel.savePreferences().
      penSizePanel.setPenSize(3);
      if (MaskAction.DEFAULT_MASK_ACTION == MaskAction.MASK_INSIDE)
        maskInsideButton.setSelected(true);
      else
        maskOutsideButton.setSelected(true);
      // The model's value is set rather than the spinner's, which updates the editor field as
      // well.
      undoSpinnerModel.setValue(Integer.valueOf(defaultUndoOperations));

      } // end of actionPerformed() method
    });

    // add all the components to the viewerPanel
    GridBagConstrainer.constrain(viewerPanel,
                                 this.snapCentreCheckBox,
                                 0, 0,
                                 2, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(viewerPanel,
                                 this.showExtendedStatsCheckBox,
                                 0, 1,
                                 2, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(viewerPanel,
                                 this.penSizePanel,
                                 0, 2,
                                 2, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(viewerPanel,
                                 new JLabel("Mask action: "),
                                 0, 3,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    // An empty panel with weights of 1.0 and BOTH fill takes the spare space at row 4, column 0,
    // so the labelled controls stay compact at the top left.
    GridBagConstrainer.constrain(viewerPanel,
                                 new JPanel(),
                                 0, 4,
                                 1, 1,
                                 GridBagConstraints.BOTH,  /* fill the spare space */
                                 GridBagConstraints.WEST,
                                 1.0, 1.0,
                                 0, 0, 0, 0);
    // Outside sits on the same row as the "Mask action" label and inside sits one row below it,
    // both in column 1.
    GridBagConstrainer.constrain(viewerPanel,
                                 this.maskOutsideButton,
                                 1, 3,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(viewerPanel,
                                 this.maskInsideButton,
                                 1, 4,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(viewerPanel,
                                 new JLabel("Number undo ops: "),
                                 0, 5,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(viewerPanel,
                                 this.undoSpinner,
                                 1, 5,
                                 1, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,
                                 0, 0, 0, 0);
    // A second filler in column 2 takes the spare width to the right of the undo spinner.
    GridBagConstrainer.constrain(viewerPanel,
                                 new JPanel(),
                                 2, 5,
                                 1, 1,
                                 GridBagConstraints.BOTH,  /* fill the spare space */
                                 GridBagConstraints.WEST,
                                 1.0, 1.0,
                                 0, 0, 0, 0);
    // The defaults button spans columns 0 and 1 and is centred under the controls it resets.
    GridBagConstrainer.constrain(viewerPanel,
                                 setDefaultsButton,
                                 0, 6,
                                 2, 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.CENTER,
                                 0.0, 0.0,
                                 0, 0, 0, 0);

    // build the panel with the buttons
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());

    // a button to save these preferences
    final JButton saveButton = new JButton("Save Settings");
    saveButton.setMargin(new Insets(0, 0, 0, 0));
    saveButton.setToolTipText("Apply & permanently save these settings");
    // Save Settings first repeats every Apply step, so the saved values also take effect in the
    // current session, and then persists them.
    saveButton.addActionListener(new ActionListener()
    {
    public void actionPerformed(final ActionEvent e)
      {
      // set the various colours
      ROIState.setColor(unselectedColourButton.getColor());
      ROIState.setSelectedColor(selectedColourButton.getColor());
      ROIState.setDeletedColor(deletedColourButton.getColor());
      Handle.setColor(handleColourButton.getColor());
      Handle.setBorderColor(handleBorderColourButton.getColor());
      ROI.setTextColor(annotationTextColourButton.getColor());
      for (int i = 0; i < ROIState.getNChoosableColours(); i++)
        ROIState.setChoosableColor(i, choosableColourButtons[i].getColor());
      ROI.setTextSize(((SpinnerNumberModel)fontSizeSpinner.getModel()).getNumber().intValue());

      // notify the listener of the changes
      listener.redrawROIs();
      listener.refreshDisplay();

      // and save the preferences
      ROI.savePreferences();
      ROIState.savePreferences();
      Handle.savePreferences();
      penSizePanel.savePreferences();
      // The chosen mask action is recorded with setPreference before savePreferences(), so the
      // save stores the value now chosen.
      if (maskInsideButton.isSelected())
        MaskAction.setPreference(MaskAction.MASK_INSIDE);
      else
        MaskAction.setPreference(MaskAction.MASK_OUTSIDE);
      MaskAction.savePreferences();
      // This is the same node the static block reads, so the values written here are what the next
      // run of the program loads.
      Preferences prefs = Preferences.userRoot().node("/com/velsavia/multisliceimage/roi");
      // Each static is updated before its key is written, so the getters return the new values at
      // once in this session, not only after a restart.
      ROIPreferencesDialog.snapCentre = snapCentreCheckBox.isSelected();
      prefs.putBoolean(snapCentreKey, snapCentre);
      ROIPreferencesDialog.showExtendedStats = showExtendedStatsCheckBox.isSelected();
      prefs.putBoolean(showExtendedStatsKey, showExtendedStats);
      // The spinner's Number is converted with intValue(). Its model keeps the count between 1 and
      // 1000.
      ROIPreferencesDialog.undoOperations = ((SpinnerNumberModel)undoSpinner.getModel()).getNumber().intValue();
      prefs.putInt(undoOperationsKey, undoOperations);

      // The event source is the Save Settings button, so the confirmation message is positioned
      // relative to it.
      final Component button = (Component)(e.getSource());
      JOptionPane.showMessageDialog(button, "ROI preferences saved.");
      }
    });

    // The Done button is given this dialog as its first argument.
    final DoneButton doneButton = new DoneButton(this,
                                                 "Done",
                                                 "Finish with ROI preferences");

    // The filler in column 0 absorbs all spare width, pushing the Save and Done buttons in columns
    // 2 and 3 to the right.
    GridBagConstrainer.constrain(buttonPanel,
                                 new JPanel(),
                                 0, 0,
                                 1, 1,
                                 GridBagConstraints.BOTH,  /* fill the spare space */
                                 GridBagConstraints.WEST,
                                 1.0, 1.0,
                                 0, 0, 0, 0);
    GridBagConstrainer.constrain(buttonPanel, saveButton, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTH, 0.0, 0.0, 0, 0, 0, 0);
    GridBagConstrainer.constrain(buttonPanel, doneButton, 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHEAST, 0.0, 0.0, 0, 0, 0, 0);

    // place all the panels in the main panel
    GridBagConstrainer.constrain(contentPane,
                                 colourPanel,
                                 0, 0,
                                 1, 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0, 1.0,
                                 0, 0, 0, 0);
    // The three panels stack in rows 0, 1 and 2. Each has both weights set to 1.0, so extra height
    // on resizing is shared among them.
    GridBagConstrainer.constrain(contentPane,
                                 viewerPanel,
                                 0, 1,
                                 1, 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0, 1.0,
                                 0, 0, 0, 0);
    // The button panel is added last, in row 2 at the bottom of the dialog.
    GridBagConstrainer.constrain(contentPane,
                                 buttonPanel,
                                 0, 2,
                                 1, 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0, 1.0,
                                 0, 0, 0, 0);

    } // end of buildDialog() method

  /**
   * Get the flag indicating that labels must snap to the centre of pixels.
   *
   * @return true if ROIs are to be snapped to the centre of pixels.
   */
  public static boolean getSnapCentre()
    { return snapCentre;
    }

  /**
   * Get the flag indicating that extended statistics must be shown by default.
   *
   * @return true if extended statistics must be shown by default.
   */
  public static boolean getShowExtendedStats()
    { return showExtendedStats;
    }

  /**
   * Get the maximum number of undo operations.
   *
   * @return the maximum number of undo operations
   */
  public static int getMaxUndos()
    { return undoOperations;
    }
  } // end of ROIPreferencesDialog class
