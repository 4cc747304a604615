package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.EditableOutlineROI;
import com.velsavia.multisliceimage.roi.EllipticalROI;
import com.velsavia.multisliceimage.roi.HistoryDialog;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.LineROI;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.PenSizePanel;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROICreateDialog;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIFileChooser;
import com.velsavia.multisliceimage.roi.ROIIntensitiesFileChooser;
import com.velsavia.multisliceimage.roi.ROIPreferencesDialog;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.ROIStatsFileChooser;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.Text;
import com.velsavia.display.AppContext;
import com.velsavia.util.Beep;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.DoneButton;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ROIDropTargetListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * The ROIToolkitDialog provides the ROI tools for a Jim image display: creating, editing,
 * analysing, loading and saving ROIs, and masking the displayed image with ROIs. <p>
 * The dialog panel is made up of the following sub-panels:
 * <ul>
 * <li>a ROIDisplayPanel together with view/edit mode and display controls</li>
 * <li>a ROICreatePanel - allows ROIs to be created</li>
 * <li>a ROIEditPanel and a ROIMergePanel - allow existing ROIs to be edited and combined</li>
 * <li>a ROIManager panel - gives basic ROI information and statistics</li>
 * <li>a mask panel - allows ROIs to be used to mask off image data</li>
 * </ul>
 */
final class ROIToolkitDialog extends JDialog
{
  /**
   * This is the minimum concave radius of curvature used when smoothing outlines, in mm. The Set
   * Smoothing Radius dialog only accepts values above zero.
   */
  float smoothingRadius = 20.0f; // in mm

  /**
   * Constructor for the dialog.
   *
   * @param parentFrame the parent JIM image window
   */
  public ROIToolkitDialog(final MainDisplayFrame parentFrame)
  {
    super(parentFrame.getFrame(),
          "ROI Analysis (" +
            parentFrame.getImageTitle() +
            ")");
    this.parentFrame = parentFrame;

    // This is the same node PreferenceCheckListener writes to. The keys read here must match the
    // keys given to the listeners, or a changed box will not be restored next time.
    Preferences prefs = Preferences.userRoot().node("/com/velsavia/multisliceimage/roi");

    // read stored preferences
    boolean pixelSnap = prefs.getBoolean(ROIToolkitDialog.PIXEL_SNAP_KEY,
                                         ROIToolkitDialog.DEFAULT_PIXEL_SNAP);
    boolean showStatistics = prefs.getBoolean(ROIToolkitDialog.SHOW_STATISTICS_KEY,
                                              ROIToolkitDialog.DEFAULT_SHOW_STATISTICS);
    boolean edgeDetection = prefs.getBoolean(ROIToolkitDialog.EDGE_DETECTION_KEY,
                                             ROIToolkitDialog.DEFAULT_EDGE_DETECTION);
    boolean propagate3D = prefs.getBoolean(ROIToolkitDialog.PROPAGATE_3D_KEY,
                                           ROIToolkitDialog.DEFAULT_PROPAGATE_3D);
    boolean previewContours = prefs.getBoolean(ROIToolkitDialog.PREVIEW_CONTOURS_KEY,
                                               ROIToolkitDialog.DEFAULT_PREVIEW_CONTOURS);

    // set up the ROIManager objects to display the results.
    this.roiManager = new ROIManager(this);

    // create the ROI display panel
    this.roiPanel = new ROIDisplayPanel(this);

    // set up the ROI menus
    JMenuBar menuBar = new JMenuBar();
    // One listener serves every menu item and dispatches on the action command, so each item needs
    // a distinct command.
    ActionListener menuListener = new MenuActionListener();

    // FILE menu

    this.fileMenu.setMnemonic(KeyEvent.VK_F);

    this.saveROIsItem.addActionListener(menuListener);
    this.saveROIsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK)); // for accelerator
    this.fileMenu.add(this.saveROIsItem);

    saveROIsAsItem.addActionListener(menuListener);
    saveROIsAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK)); // for accelerator
    this.fileMenu.add(saveROIsAsItem);

    this.loadROIsItem.addActionListener(menuListener);
    this.loadROIsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK)); // for accelerator
    this.fileMenu.add(this.loadROIsItem);

    this.writeStatsItem.addActionListener(menuListener);
    KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK);
    this.writeStatsItem.setAccelerator(key);
    this.fileMenu.add(this.writeStatsItem);

    this.writeIntensitiesItem.addActionListener(menuListener);
    key = KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK);
    this.writeIntensitiesItem.setAccelerator(key);
    this.fileMenu.add(this.writeIntensitiesItem);

    this.unloadROIsItem.addActionListener(menuListener);
    this.unloadROIsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK)); // for accelerator
    this.fileMenu.add(this.unloadROIsItem);

    this.autoLoadItem.addActionListener(menuListener);
    this.fileMenu.add(this.autoLoadItem);

    this.selectAutoLoadItem.addActionListener(menuListener);
    this.fileMenu.add(this.selectAutoLoadItem);


    // EDIT menu

    this.editMenu.setMnemonic(KeyEvent.VK_E);

    this.undoItem.addActionListener(menuListener);
    KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK);
    this.undoItem.setAccelerator(undoKey);
    this.editMenu.add(this.undoItem);

    this.cutItem.addActionListener(menuListener);
    this.cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK)); // for accelerator
    this.editMenu.add(this.cutItem);

    this.copyItem.addActionListener(menuListener);
    this.copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK)); // for accelerator
    this.editMenu.add(this.copyItem);

    this.pasteItem.addActionListener(menuListener);
    this.pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK)); // for accelerator
    this.editMenu.add(this.pasteItem);

    this.selectAllItem.addActionListener(menuListener);
    this.selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK)); // for accelerator
    this.editMenu.add(this.selectAllItem);

    this.pasteAllSlicesItem.addActionListener(menuListener);
    this.editMenu.add(this.pasteAllSlicesItem);

    this.flipHorizontalItem.addActionListener(menuListener);
    this.flipMenu.add(this.flipHorizontalItem);

    this.flipVerticalItem.addActionListener(menuListener);
    this.flipMenu.add(this.flipVerticalItem);

    this.editMenu.add(this.flipMenu);

    this.erodeItem.addActionListener(menuListener);
    this.erodeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK)); // for accelerator
    this.morphMenu.add(this.erodeItem);

    this.dilateItem.addActionListener(menuListener);
    this.dilateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK)); // for accelerator
    this.morphMenu.add(this.dilateItem);

    this.editMenu.add(this.morphMenu);

    this.editOutlineItem.addActionListener(menuListener);
    this.editOutlineItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK)); // for accelerator
    this.editMenu.add(this.editOutlineItem);

    this.editMenu.add(new JSeparator());

    this.smoothOutlineItem.addActionListener(menuListener);
    this.smoothOutlineItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK)); // for accelerator
    this.editMenu.add(this.smoothOutlineItem);

    this.smoothRadiusItem.addActionListener(menuListener);
    this.editMenu.add(this.smoothRadiusItem);

    this.editMenu.add(new JSeparator());

    this.preferencesItem.addActionListener(menuListener);
    this.preferencesItem.setMnemonic(KeyEvent.VK_R);

    this.editMenu.add(this.preferencesItem);

    // CREATE menu

    this.createMenu.setMnemonic(KeyEvent.VK_C);

    this.textItem.addActionListener(menuListener);
    this.createMenu.add(this.textItem);
    this.textItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK)); // for accelerator

    this.markerItem.addActionListener(menuListener);
    this.createMenu.add(this.markerItem);
    this.markerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK)); // for accelerator

    this.lineItem.addActionListener(menuListener);
    this.createMenu.add(this.lineItem);
    this.lineItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK)); // for accelerator

    this.rectangularItem.addActionListener(menuListener);
    this.createMenu.add(this.rectangularItem);
    this.rectangularItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK)); // for accelerator

    this.ellipticalItem.addActionListener(menuListener);
    this.createMenu.add(this.ellipticalItem);

    // VIEW menu

    this.viewMenu.setMnemonic(KeyEvent.VK_V);
    this.showAnnotationItem.addActionListener(menuListener);
    this.showAnnotationItem.setMnemonic(KeyEvent.VK_A);
    this.showAnnotationItem.setActionCommand(ROIToolkitDialog.SHOW_ANNOTATION_LABEL);
    this.viewMenu.add(showAnnotationItem);
    this.showHistogramItem.addActionListener(menuListener);
    this.viewMenu.add(this.showHistogramItem);
    this.showLineProfileItem.addActionListener(menuListener);
    this.viewMenu.add(this.showLineProfileItem);
    this.showAuditTrailItem.addActionListener(menuListener);
    this.viewMenu.add(this.showAuditTrailItem);
    this.showExtendedStatsItem.addActionListener(menuListener);
    this.showExtendedStatsItem.setMnemonic(KeyEvent.VK_X);
    this.showExtendedStatsItem.setActionCommand(ROIToolkitDialog.SHOW_EXTENDED_STATS_LABEL);
    this.viewMenu.add(this.showExtendedStatsItem);
    this.showDeletedROIsItem.addActionListener(menuListener);
    this.showDeletedROIsItem.setMnemonic(KeyEvent.VK_S);
    this.showDeletedROIsItem.setActionCommand(ROIToolkitDialog.SHOW_DELETED_ROIS_LABEL);
    this.viewMenu.add(this.showDeletedROIsItem);
    this.viewMenu.add(new JSeparator());

    // This item is a local variable, not a field, so neither updateMenus() nor setEditingEnabled()
    // ever disables it. Handy tools stay reachable while the other controls are off.
    JMenuItem handyToolsItem = new JMenuItem(ROIToolkitDialog.SHOW_HANDY_TOOLS_LABEL, KeyEvent.VK_H);
    handyToolsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK)); // for accelerator
    handyToolsItem.addActionListener(menuListener);
    handyToolsItem.setActionCommand(ROIToolkitDialog.SHOW_HANDY_TOOLS_LABEL);
    this.viewMenu.add(handyToolsItem);

    // CALC menu

    this.calcMenu.setMnemonic(KeyEvent.VK_A);
    this.totalsItem.addActionListener(menuListener);
    this.calcMenu.add(this.totalsItem);

    // MASK menu

    this.maskMenu.setMnemonic(KeyEvent.VK_M);
    ButtonGroup maskModeRadios = new ButtonGroup();
    int radioIndex = 0;
    // Items are created in CombineMode.values() order and getCombineMode() depends on it: index i
    // of maskModeItems stands for values()[i]. The array was sized from values().length, so there
    // is exactly one item per mode and no gaps.
    for (CombineMode mode : CombineMode.values())
    {
      this.maskModeItems[radioIndex] = new JRadioButtonMenuItem(mode.toString());
      this.maskModeItems[radioIndex].setToolTipText("Set the ROI combination mode to " +
                                                      mode.toString() +
                                                      " for mask ops.");
      this.maskMenu.add(this.maskModeItems[radioIndex]);
      maskModeRadios.add(this.maskModeItems[radioIndex]);
      radioIndex++;
    }
    // Selecting the first item matches the fallback getCombineMode() uses when no item is
    // selected.
    this.maskModeItems[0].setSelected(true);
    this.maskAllSlicesItem.addActionListener(menuListener);
    this.maskMenu.addSeparator();
    this.maskMenu.add(this.maskAllSlicesItem);

    // add the menus
    menuBar.add(this.fileMenu);
    menuBar.add(this.editMenu);
    menuBar.add(this.createMenu);
    menuBar.add(this.viewMenu);
    menuBar.add(this.calcMenu);
    menuBar.add(this.maskMenu);
    this.setJMenuBar(menuBar);

    // create the top panel
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new GridBagLayout());

    // create buttons controlling view and edit modes
    ButtonGroup grp1 = new ButtonGroup();
    AbstractButton viewButton = new JRadioButton("View Mode");
    viewButton.setToolTipText("Set to viewing mode");
    editModeButton.setToolTipText("Set to easy editing mode");
    viewButton.setSelected(false);
    editModeButton.setSelected(true);
    // Switching between view and edit mode deselects all ROIs.
    ActionListener modeChangeListener = new ModeChangeListener();
    viewButton.addActionListener(modeChangeListener);
    editModeButton.addActionListener(modeChangeListener);
    viewButton.setMargin(Jim.smallMargin);
    editModeButton.setMargin(Jim.smallMargin);
    grp1.add(viewButton);
    grp1.add(editModeButton);

    // create check boxes controlling pixel snap and statistics display
    this.pixelSnapBox.setToolTipText("Turn pixel snap on / off");
    this.pixelSnapBox.setSelected(pixelSnap);
    this.pixelSnapBox.addActionListener(new PreferenceCheckListener(PIXEL_SNAP_KEY,
                                                                    this.pixelSnapBox));
    this.showStatsBox.setToolTipText("Show statistics while editing");
    this.showStatsBox.setSelected(showStatistics);
    this.showStatsBox.addActionListener(new PreferenceCheckListener(SHOW_STATISTICS_KEY,
                                                                    this.showStatsBox));
    // add refresh listener to check boxes, to refresh ROI display on toggling check boxes
    ActionListener checkListener = new RefreshListener();
    // showStatsBox now has two listeners: the preference writer and this refresh.
    // showExtendedStatsItem is also handled by the menu listener registered earlier.
    this.showStatsBox.addActionListener(checkListener);
    this.showExtendedStatsItem.addActionListener(checkListener);

    // lay out the top panel
    GridBagConstrainer.constrain(topPanel,
                                 this.roiPanel,
                                 0,
                                 0,
                                 1,
                                 2,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.NORTHWEST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 4);
    GridBagConstrainer.constrain(topPanel,
                                 viewButton,
                                 1,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.NORTHWEST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(topPanel,
                                 this.editModeButton,
                                 1,
                                 1,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.NORTHWEST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(topPanel,
                                 this.pixelSnapBox,
                                 2,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.NORTHWEST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(topPanel,
                                 this.showStatsBox,
                                 2,
                                 1,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.NORTHWEST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    JPanel glue = new JPanel();
    GridBagConstrainer.constrain(topPanel,
                                 glue,
                                 3,
                                 0,
                                 1,
                                 2,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0,
                                 1.0,
                                 0,
                                 0,
                                 0,
                                 0);

    // set up the create panel
    JPanel createPanel2 = new JPanel();
    createPanel2.setBorder(new TitledBorder("Create"));
    createPanel2.setLayout(new GridBagLayout());
    this.createPanel = new ROICreatePanel(parentFrame, this);

    // create panel for select edge detection standard
    JPanel edgeDetectionPanel = new JPanel();
    edgeDetectionPanel.setLayout(new GridBagLayout());

    // add check boxes controlling drawing preferences
    this.edgeDetectionBox.setSelected(edgeDetection);
    this.edgeDetectionBox.setToolTipText("Select edge detection for Contoured ROIs");
    this.edgeDetectionBox.addActionListener(new PreferenceCheckListener(EDGE_DETECTION_KEY,
                                                                        this.edgeDetectionBox));
    this.propagate3DBox.setSelected(propagate3D);
    this.propagate3DBox.setToolTipText("Select to propagate contours between slices");
    this.propagate3DBox.addActionListener(new PreferenceCheckListener(PROPAGATE_3D_KEY,
                                                                      this.propagate3DBox));
    this.previewContoursBox.setSelected(previewContours);
    this.previewContoursBox.setToolTipText("Select to interactively preview ContourROIs during creation");
    this.previewContoursBox.addActionListener(new PreferenceCheckListener(PREVIEW_CONTOURS_KEY,
                                                                          this.previewContoursBox));

    // lay out the preferences panel objects
    GridBagConstrainer.constrain(edgeDetectionPanel,
                                 new JLabel("Edge detection:"),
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
    GridBagConstrainer.constrain(edgeDetectionPanel,
                                 this.edgeDetectionBox,
                                 GridBagConstraints.RELATIVE,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(edgeDetectionPanel,
                                 new JLabel("3D propagation:"),
                                 0,
                                 1,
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
    GridBagConstrainer.constrain(edgeDetectionPanel,
                                 this.propagate3DBox,
                                 GridBagConstraints.RELATIVE,
                                 1,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(edgeDetectionPanel,
                                 new JLabel("Preview contours:"),
                                 0,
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
    GridBagConstrainer.constrain(edgeDetectionPanel,
                                 this.previewContoursBox,
                                 GridBagConstraints.RELATIVE,
                                 2,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.EAST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);

    // lay out the create panel objects
    GridBagConstrainer.constrain(createPanel2,
                                 this.createPanel,
                                 0,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHEAST,
                                 1.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(createPanel2,
                                 edgeDetectionPanel,
                                 0,
                                 1,
                                 1,
                                 1,
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHEAST,
                                 1.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);

    // set up the edit panel
    JPanel editPanel1 = new JPanel();
    editPanel1.setLayout(new GridBagLayout());
    editPanel1.setBorder(new TitledBorder("Edit"));
    this.editPanel = new ROIEditPanel(parentFrame);
    this.mergePanel = new ROIMergePanel(parentFrame);

    // lay out the edit panel objects
    GridBagConstrainer.constrain(editPanel1,
                                 new JPanel(),
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(editPanel1,
                                 this.editPanel,
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(editPanel1,
                                 this.penSizePanel,
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(editPanel1,
                                 new JPanel(),
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(editPanel1,
                                 this.mergePanel,
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(editPanel1,
                                 new JPanel(),
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(editPanel1,
                                 new JPanel(),
                                 0,
                                 1,
                                 GridBagConstraints.REMAINDER,
                                 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0,
                                 1.0,
                                 0,
                                 0,
                                 0,
                                 0);

    //lay out the middle section
    JPanel middleSection = new JPanel();
    middleSection.setLayout(new GridBagLayout());

    GridBagConstrainer.constrain(middleSection,
                                 createPanel2,
                                 0,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0,
                                 1.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(middleSection,
                                 editPanel1,
                                 GridBagConstraints.RELATIVE,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0,
                                 1.0,
                                 0,
                                 0,
                                 0,
                                 0);

    // set up the mask section panel
    JPanel maskPanel = new JPanel();
    maskPanel.setLayout(new GridBagLayout());
    maskPanel.setBorder(new TitledBorder("Mask"));
    this.backgroundLabel.setToolTipText("Pixels that are not part of the mask are set to this value");
    this.maskValueField.setToolTipText("Pixels that are not part of the mask are set to this value");
    ActionListener maskButtonListener = new MaskButtonListener();
    this.maskButton.addActionListener(maskButtonListener);
    this.undoMaskButton.addActionListener(maskButtonListener);
    this.undoMaskButton.setToolTipText("Undo the last mask op.");
    this.undoMaskButton.setEnabled(false);
    ActionListener maskValueActionListener = new MaskValueListener();
    this.maskValueField.addActionListener(maskValueActionListener);

    // layout the mask section objects
    GridBagConstrainer.constrain(maskPanel,
                                 this.maskButton,
                                 0,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0,
                                 0.0,
                                 1,
                                 1,
                                 1,
                                 1);
    GridBagConstrainer.constrain(maskPanel,
                                 this.maskActionPanel,
                                 1,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0,
                                 0.0,
                                 1,
                                 1,
                                 1,
                                 1);
    GridBagConstrainer.constrain(maskPanel,
                                 this.undoMaskButton,
                                 2,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0,
                                 0.0,
                                 1,
                                 1,
                                 1,
                                 1);
    GridBagConstrainer.constrain(maskPanel,
                                 this.backgroundLabel,
                                 3,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0,
                                 0.0,
                                 1,
                                 1,
                                 1,
                                 1);
    GridBagConstrainer.constrain(maskPanel,
                                 this.maskValueField,
                                 4,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0,
                                 0.0,
                                 1,
                                 1,
                                 1,
                                 1);

    // set up the status field
    this.statusField.setEditable(false);
    this.statusField.setBackground(Color.white);
    // setStatus("") shows the bare "ROI: " prefix, as clearStatus() does.
    this.setStatus("");

    // set up the DONE button controlling dialog termination
    this.doneButton = new DoneButton(this, "Done", "Finish with ROI tools");

    // lay out the bottom section
    JPanel bottomSection = new JPanel();
    bottomSection.setLayout(new GridBagLayout());
    GridBagConstrainer.constrain(bottomSection,
                                 this.statusField,
                                 0,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.SOUTHWEST,
                                 1.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(bottomSection,
                                 this.doneButton,
                                 1,
                                 0,
                                 1,
                                 1,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.SOUTHEAST,
                                 0.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);

    // add the sub-panels to the current panel
    Container contentPane = this.getContentPane();
    contentPane.setLayout(new GridBagLayout());

    GridBagConstrainer.constrain(contentPane,
                                 topPanel,
                                 0,
                                 GridBagConstraints.RELATIVE,
                                 1,
                                 1,
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHWEST,
                                 1.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(contentPane,
                                 middleSection,
                                 0,
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(contentPane,
                                 this.roiManager,
                                 0,
                                 GridBagConstraints.RELATIVE,
                                 1,
                                 1,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER,
                                 1.0,
                                 1.0,
                                 0,
                                 0,
                                 0,
                                 0);
    GridBagConstrainer.constrain(contentPane,
                                 maskPanel,
                                 0,
                                 GridBagConstraints.RELATIVE,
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
    GridBagConstrainer.constrain(contentPane,
                                 bottomSection,
                                 0,
                                 GridBagConstraints.RELATIVE,
                                 1,
                                 1,
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.SOUTH,
                                 1.0,
                                 0.0,
                                 0,
                                 0,
                                 0,
                                 0);

    // deal with shortcut keys for the dialog
    KeyListener shortcutKeyListener = new ShortcutKeyListener();
    BaseViewerFrame.addShortcutKeys(shortcutKeyListener, this);

    // set up a drop target on each Container component to allow ROI files to be dropped onto them
    enableDropTargets(new ROIDropTargetListener(parentFrame), topPanel);
    enableDropTargets(new ROIDropTargetListener(parentFrame), middleSection);
    enableDropTargets(new ROIDropTargetListener(parentFrame), this.roiManager);

    // pack() must come before getSize() below, so that the size read is the laid-out one.
    this.pack();

    // position the frame to the right of the parent
    Toolkit.getDefaultToolkit().getScreenSize();
    Point parentLocation = parentFrame.getLocation();
    Dimension parentSize = parentFrame.getSize();
    Dimension thisSize = this.getSize();
    // The dialog's left edge meets the parent's right edge, and its top is raised by a third of
    // its own height. For a parent at (100, 200) that is 800 wide, and a dialog 600 high, the
    // dialog goes to (900, 0).
    this.setLocation((int) (parentLocation.getX() + parentSize.getWidth()),
                     (int) (parentLocation.getY() - thisSize.getHeight() / 3.0));
    FrameUtils.makeFullyVisible(this);

    this.clearStatus();
  }

  // methods

  /**
   * Enable file drag and drop on a container.
   * <p>
   * All of the Container components that it contains are enabled recursively.
   *
   * @param listener the ROIDropTargetListener to whom the DnD events should be sent
   * @param container the Container for which to enable components.
   */
  private static void enableDropTargets(final DropTargetListener listener,
                                        final Container container)
  {
    // Every Swing component is a Container, so the recursion reaches every nested component. Each
    // one gets its own DropTarget, all forwarding to the one listener.
    new DropTarget(container, listener);
    for (Component component : container.getComponents())
      if (component instanceof Container)
        enableDropTargets(listener, (Container)component);
  }


  /**
   * A listener class for check boxes which controls a preference.
   */
  static class PreferenceCheckListener
    implements ActionListener
  {
    // private data
    private final String preferenceKey;
    private final JToggleButton toggle;

    /**
     * Constructor for this class.
     *
     * @param preferenceKey the key in the preferences to change.
     * @param toggle the GUI element that controls this preference.
     */
    PreferenceCheckListener(final String preferenceKey,
                            final JToggleButton toggle)
    {
      this.preferenceKey = preferenceKey;
      this.toggle = toggle;
    }

    /**
     * Saves a check box state to the user preferences.
     *
     * @param e the event triggering this callback method
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
      // The preference is written on every click, to the same node the constructor reads at
      // start-up.
      Preferences.userRoot().node("/com/velsavia/multisliceimage/roi")
        .putBoolean(this.preferenceKey,
                    this.toggle.isSelected());
    }
  }

  /**
   * Reset ROI state when the image window is reset.
   */
  public void resetROIState()
  {
    this.roiLoadChooser = null; // to force a new file chooser to be created
    this.roiSaveChooser = null; // to force a new file chooser to be created
    // Forgetting the save file makes the next Save ask for a file instead of writing to the
    // previous one.
    this.saveFile = null;
    this.statsChooser = null;
    this.intensitiesChooser = null;
    if (this.histogramDialog != null)
      this.histogramDialog.reset();
    if (this.lineProfileDialog != null)
      this.lineProfileDialog.reset();
    // Both the ROI undo history and the mask undo are cleared, so nothing from before the reset
    // can be undone.
    this.clearUndoHistory();
    this.undoMaskButton.setEnabled(false);
  }

  /**
   * This method causes the auto-load ROI file, if there is one, to be loaded and displayed.
   */
  public void autoLoadROIs()
  {
    // (re)load the ROI file
    if (this.autoLoadItem.isSelected() && this.autoLoadFile != null)
      this.parentFrame.loadROIs(this.autoLoadFile);

    // and display them
    this.updateMenus(this.parentFrame.viewableImage,
                     Jim.getRois());
  }

  /**
   * Create and initialise a ROI Save file chooser.
   *
   * @param path the path used to initialise the file chooser; may be null.
   */
  void createSaveChooser(final String path)
  {
    this.roiSaveChooser = new ROIFileChooser(true, path);
  }

  /**
   * Show or hide the dialog.
   *
   * @param visible if true, show the dialog, otherwise hide it.
   */
  @Override
  public void setVisible(boolean visible)
  {
    if (!visible)
    {
      // Hiding is refused while a ROI is being drawn or edited. It is also refused while the mask
      // worker runs, because the worker sets this same interaction flag.
      if (this.parentFrame.isInteractionActive())
      {
        this.parentFrame.showError("ROI creation or editing in progress - please complete action");
        return;
      }
      // first attempt to unload the ROIs
      if (!this.parentFrame.unloadROIs())
        // didn't manage it - don't get rid of the Dialog yet
        return;
      // Handy tools are hidden and dropped, so the next showHandyTools() builds a new dialog. The
      // histogram, line profile and history dialogs are only hidden and are reused later.
      if (this.handyToolsDialog != null)
      {
        this.handyToolsDialog.setVisible(visible);
        this.handyToolsDialog = null; // force re-creation
      }
      if (this.histogramDialog != null &&
          this.histogramDialog.isVisible())
        this.histogramDialog.setVisible(false);
      if (this.lineProfileDialog != null &&
          this.lineProfileDialog.isVisible())
        this.lineProfileDialog.setVisible(false);
      if (this.historyDialog != null &&
          this.historyDialog.isVisible())
        this.historyDialog.setVisible(false);
    }
    else
      this.updateMenus(this.parentFrame.viewableImage,
                       Jim.getRois());

    // The status is cleared both on show and on hide; a refused hide has already returned before
    // this point.
    this.clearStatus();
    super.setVisible(visible);
  }

  /**
   * Is the text annotation to be shown on the image?
   *
   * @return true if the text annotation is to be shown on the image.
   */
  boolean isAnnotationShown()
  {
    return this.showAnnotationItem.isSelected();
  }

  /**
   * Are extended stats to be displayed?
   *
   * @return true if extended stats are to be displayed.
   */
  public boolean isExtendedStatsShown()
  {
    return this.showExtendedStatsItem.isSelected();
  }

  /**
   * Are deleted ROIs to be displayed?
   *
   * @return true if deleted ROIs are to be displayed,
   * otherwise false.
   */
  public boolean isDeletedROIsShown()
  {
    return this.showDeletedROIsItem.isSelected();
  }

  /**
   * Is edit mode on?
   *
   * @return true if edit mode is on, false otherwise.
   */
  public boolean isEditMode()
  {
    return this.editModeButton.isSelected();
  }

  /**
   * Is pixel snapping on?
   *
   * @return true if pixel snapping is on, false otherwise.
   */
  public boolean isPixelSnapOn()
  {
    return this.pixelSnapBox.isSelected();
  }

  /**
   * Is ROI statistics display on?
   *
   * @return true if ROI statistics display is on, false if it is off.
   */
  public boolean isStatisticsShown()
  {
    // A visible histogram counts as showing statistics, so stats keep being computed for it even
    // with the Show Statistics box unticked.
    return this.showStatsBox.isSelected() ||
      (this.histogramDialog != null &&
       this.histogramDialog.isVisible());
  }

  /**
   * Is edge detection on when in contour edit mode?
   *
   * @return true if edge detection is on, else false
   */
  public boolean isEdgeDetectionOn()
  {
    return this.edgeDetectionBox.isSelected();
  }

  /**
   * Is 3D propagation on when in drawn contours mode?
   *
   * @return true if 3D propagation is on, else false
   */
  public boolean isPropagate3DOn()
  {
    return this.propagate3DBox.isSelected();
  }

  /**
   * Are contours to be previewed interactively while they are being drawn?
   *
   * @return true if contour preview is on, else false
   */
  public boolean isPreviewContoursOn()
  {
    return this.previewContoursBox.isSelected();
  }

  /**
   * Update the ROI statistics display.
   *
   * @param roi the ROI for which the stats are to be displayed
   * @param stats the computed ROI stats
   * @param nFrame the frame number of the ROI
   * @param range the range of values to be displayed
   * @param minValue the minimum allowable pixel value for this image at the current z and t value
   * @param maxValue the maximum allowable pixel value for this image at the current z and t value
   * @param pixelDataType the pixel data type of the image.
   * @param mode the complex reconstruction mode
   */
  void updateStats(ROI roi,
                   ROIStats stats,
                   int nFrame,
                   double[] range,
                   float minValue,
                   float maxValue,
                   PixelDataType pixelDataType,
                   ComplexMode mode)
  {
    this.roiManager.updateStats(roi,
                                stats,
                                nFrame,
                                minValue,
                                maxValue,
                                this.roiPanel.getShowDeleted(),
                                pixelDataType,
                                mode);
    // The histogram is fed only while it is visible. range must then hold at least two values,
    // minimum first, whenever stats is non-null; a null stats clears the plot instead.
    if (this.histogramDialog != null &&
        this.histogramDialog.isVisible())
    {
      if (stats != null)
        this.histogramDialog.updateHistogram(range[0],
                                             range[1],
                                             stats.histo,
                                             pixelDataType,
                                             mode);
      else
        this.histogramDialog.plotPanel.clear();
      this.histogramDialog.repaint();
    }
  }

  /**
   * Clear the ROI statistics display.
   */
  void clearStats()
  {
    this.roiManager.updateStats((ROI)null,
                                (ROIStats)null,
                                0,
                                0,
                                0,
                                false,
                                (PixelDataType)null,
                                (ComplexMode)null);
    if (this.histogramDialog != null &&
        this.histogramDialog.isVisible())
    {
      this.histogramDialog.plotPanel.clear();
      this.histogramDialog.repaint();
    }
  }

  /**
   * Update the ROI Line Profile display if it exists.
   *
   * @param points an array of Point2D objects to be plotted
   * @param range an array containing the minimum and maximum Y values
   * @param pixelDataType the pixel data type of the image.
   * @param mode the complex reconstruction mode
   */
  void updateLineProfile(Point2D[] points,
                         double[] range,
                         PixelDataType pixelDataType,
                         ComplexMode mode)
  {
    // Unlike the histogram, the line profile is updated whenever its dialog exists, even if
    // hidden. range must hold at least two values, minimum first.
    if (this.lineProfileDialog != null)
    {
      this.lineProfileDialog.updateProfile(range[0],
                                           range[1],
                                           points,
                                           pixelDataType,
                                           mode);
      this.lineProfileDialog.repaint();
    }
  }

  /**
   * Refresh the ROI Line Profile display, causing it to be cleared.
   */
  void refreshLineProfile()
  {
    if (this.lineProfileDialog != null)
    {
      this.lineProfileDialog.plotPanel.clear();
      this.lineProfileDialog.repaint();
    }
  }

  /**
   * Pass the name of a ROI file to the ROI manager for loading.
   *
   * @param name the path pointing to the file from which the ROIs are to be loaded
   */
  public void loadROIs(final String name)
  {
    this.roiManager.loadROIs(name);
  }

  /**
   * Select the auto-load ROI file by bringing up a file chooser.
   */
  void selectAutoLoadFile()
  {
    // A new chooser with no start path is built on every call, so it does not remember the last
    // directory used.
    ROIFileChooser fc = new ROIFileChooser(false, (String)null);
    int returnVal = fc.showDialog(this, "Select");
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      this.setStatus("selecting ROIs from " +
                       file.toString());
      // A missing or unreadable file is rejected, and any earlier auto-load file is kept.
      if (!file.exists())
      {
        this.parentFrame.showError("auto load ROI file " + file.toString() + " does not exist");
        this.setStatus("auto load ROI file does not exist");
        return;
      }

      if (!file.canRead())
      {
        this.parentFrame.showError("auto load ROI file " + file.toString() + " cannot be read");
        this.setStatus("auto load ROI file cannot be read");
        return;
      }

      this.autoLoadFile = file;
    }
    else
    {
      this.setStatus("auto load ROI selection cancelled.");
    }
  }

  /**
   * Clear the ROI Toolkit.
   */
  void clearROIs()
  {
    this.roiManager.clearAll();
  }

  /**
   * Query this ROI Toolkit for the ROI display mode.
   *
   * @return the ROI display mode.
   */
  byte getROIMode()
  {
    return this.roiManager.getROIMode();
  }

  /**
   * Show the ROI Preferences panel.
   */
  void showPreferences()
  {
    ROIPreferencesDialog prefsDialog = new ROIPreferencesDialog(this, this.parentFrame);
    prefsDialog.setVisible(true);
  }

  /**
   * Show the ROI history dialog.
   */
  public void showHistory()
  {
    // The history dialog is built once and reused, and the ROI display is refreshed after it is
    // shown.
    if (this.historyDialog == null)
      this.historyDialog = new HistoryDialog(this);
    this.historyDialog.setVisible(true);
    this.parentFrame.updateROIDisplay();
  }

  /**
   * Show the Handy Tools dialog.
   */
  public void showHandyTools()
  {
    if (this.handyToolsDialog == null)
      this.handyToolsDialog = new HandyToolsDialog(this.parentFrame, this);
    // If the frame is busy, the dialog opens disabled; setEditingEnabled() enables it again later.
    if (this.parentFrame.isBusy())
      this.handyToolsDialog.setEnabled(false);
    this.handyToolsDialog.setVisible(true);
  }

  /**
   * Refresh the ROI statistics to show extended statistics.
   */
  public void showExtendedStats()
  {
    this.roiManager.refreshStats();
  }

  /**
   * Show the history for a given ROI if the history dialog is visible.
   *
   * @param roi the ROI for which the history is to be shown.
   */
  void showHistoryFor(final ROI roi)
  {
    if (this.historyDialog != null &&
        this.historyDialog.isVisible())
      this.historyDialog.showHistory(roi);
  }

  /**
   * Show the histogram.
   */
  public void showHistogram()
  {
    if (this.histogramDialog == null)
      this.histogramDialog = new HistogramDialog(this);
    this.histogramDialog.setVisible(true);
    // Stats are recomputed only after the dialog is shown, because updateStats() feeds the
    // histogram only while it is visible. Swapping these two lines would leave a new histogram
    // empty.
    this.parentFrame.updateROIStats();
  }

  /**
   * Show the line profile.
   */
  public void showLineProfile()
  {
    if (this.lineProfileDialog == null)
      this.lineProfileDialog = new LineProfileDialog(this);
    this.lineProfileDialog.setVisible(true);
    // The profile is recomputed once the dialog exists, so a new dialog is filled at once.
    this.parentFrame.updateIntensityProfile();
  }

  /**
   * Update all the ROI menus.
   *
   * @param viewableImage the ViewableImage
   * @param clipboard     the clipboard contents
   */
  public void updateMenus(ViewableImage viewableImage,
                          List clipboard)
  {
    // allRectangularSelected stays true unless a selected ROI is an EditableOutlineROI, so below
    // it means "no selected ROI has an editable outline". With no selection both flags stay true,
    // which is why every use pairs them with a count of selected ROIs.
    boolean allRectangularSelected = true;
    boolean allIrregularSelected = true;
    int nROIs = 0;
    int nSelectedROIs = 0;

    List rois = null;
    if (viewableImage != null)
      rois = viewableImage.getROIs();

    if (rois != null)
    {
      nROIs = rois.size();
      Iterator iter = rois.iterator();
      while (iter.hasNext())
      {
        ROI roi = (ROI)iter.next();
        if (roi.isSelected())
        {
          nSelectedROIs++;
          if (roi instanceof EditableOutlineROI)
            allRectangularSelected = false;
          if (!(roi instanceof IrregularROI))
            allIrregularSelected = false;
        }
      }
    }

    int nClipboardROIs = 0;
    if (clipboard != null)
      nClipboardROIs = clipboard.size();

    // load menu is always enabled
    this.loadROIsItem.setEnabled(true);

    // save item is enabled only if there are ROIs on the image
    this.saveROIsItem.setEnabled(this.parentFrame.hasImageROIs());
    this.saveROIsAsItem.setEnabled(this.parentFrame.hasImageROIs());

    // write stats and intensity items are enabled only if there are current ROIs
    try
    {
      // hasCurrentROIs() can throw ROIException, and both items are then disabled instead of the
      // exception propagating.
      this.writeStatsItem.setEnabled(this.parentFrame.hasCurrentROIs());
      this.writeIntensitiesItem.setEnabled(this.parentFrame.hasCurrentROIs());
    }
    catch (ROIException e)
    {
      this.writeStatsItem.setEnabled(false);
      this.writeIntensitiesItem.setEnabled(false);
    }

    // unload item is enabled only if there are ROIs on the image
    this.unloadROIsItem.setEnabled(this.parentFrame.hasImageROIs());

    // undo item is enable if there are some things on the undo list
    this.undoItem.setEnabled(this.undoList != null &&
                               this.undoList.size() > 0);

    // cut item is enabled if one or more ROIs are selected
    this.cutItem.setEnabled(nSelectedROIs > 0);

    // flip, is enabled if one or more ROIs are selected
    this.flipMenu.setEnabled(nSelectedROIs > 0);

    // morph is enabled if one or more ROIs are selected
    this.morphMenu.setEnabled(nSelectedROIs > 0);

    // copy item is enabled if one or more ROIs are selected
    this.copyItem.setEnabled(nSelectedROIs > 0);

    // paste item is enabled if there is something on the clipboard
    this.pasteItem.setEnabled(nClipboardROIs > 0);

    // select all item is enabled if there are some ROIs
    this.selectAllItem.setEnabled(nROIs > 0);

    // paste to all slices item is enabled if there is something on the clipboard
    this.pasteAllSlicesItem.setEnabled(nClipboardROIs > 0);

    // if one and only one ROI is selected, and it has an editable outline, then edit the outline
    this.editOutlineItem.setEnabled(nSelectedROIs == 1 &&
                                      !allRectangularSelected);
    // Editing and smoothing an outline need exactly one selected ROI, and it must be an
    // EditableOutlineROI.
    this.smoothOutlineItem.setEnabled(nSelectedROIs == 1 &&
                                        !allRectangularSelected);
    // totalisation only possible if there are available ROIs
    try
    {
      // The same ROIException rule applies: if the check throws, totals and mask-all are both
      // disabled.
      this.totalsItem.setEnabled(this.parentFrame.hasCurrentROIs());
      this.maskAllSlicesItem.setEnabled(this.parentFrame.hasCurrentROIs());
    }
    catch (ROIException e)
    {
      this.totalsItem.setEnabled(false);
      this.maskAllSlicesItem.setEnabled(false);
    }

    // if one and only one ROI is selected, and it has an editable outline
    // then the ROI editing panel is available
    this.editPanel.setEnabled(nSelectedROIs == 1 &
                                !allRectangularSelected);
    // approachItem follows the edit panel's rule: exactly one selected ROI with an editable
    // outline. The single & gives the same result as && for these booleans.
    if (this.handyToolsDialog != null)
      this.handyToolsDialog.approachItem.setEnabled(nSelectedROIs == 1 &
                                                      !allRectangularSelected);
    // if two or more irregular ROIs are selected, then the merge panel is available
    this.mergePanel.setEnabled(nSelectedROIs > 1 &&
                                 allIrregularSelected);

    // if one or more ROIs are selected, then the mask button is available
    this.maskButton.setEnabled(nSelectedROIs > 0);
  }

  /**
   * Query the current pen size.
   *
   * @return the current pen size.
   */
  public int getPenSize()
  {
    return this.penSizePanel.getPenSize();
  }

  /**
   * Action listener to trigger refresh of the ROI display.
   */
  private final class RefreshListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Extended stats are refreshed first when ticked; then the stats display is either cleared
      // or recomputed.
      if (ROIToolkitDialog.this.showExtendedStatsItem.isSelected())
        ROIToolkitDialog.this.showExtendedStats();

      if (!ROIToolkitDialog.this.showStatsBox.isSelected())
        // statistics are not shown - tell the ROI manager that this is the case
        ROIToolkitDialog.this.roiManager.clearStatsDisplay();
      else
      {
        // readyCursors() is in finally, so the busy cursor is restored even if the stats update
        // throws.
        try
        {
          ROIToolkitDialog.this.parentFrame.busyCursors();
          ROIToolkitDialog.this.parentFrame.updateROIStats();
        }
        finally
        {
          ROIToolkitDialog.this.parentFrame.readyCursors();
        }
      }
    }
  } // RefreshListener class

  /**
   * Listener which causes all ROIs to be deselected when view and edit modes are changed.
   */
  private final class ModeChangeListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      ROIToolkitDialog.this.parentFrame.deselectROIs();
    }
  } // ModeChangeListener class

  /**
   * Listener class for menu actions.
   */
  private final class MenuActionListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      String command = e.getActionCommand();
      JMenuItem source = (JMenuItem)e.getSource();

      try
      {
        // Menu commands are dispatched on the item's action command. For these items that is the
        // label text they were built with, unless set explicitly. A label constant and the text of
        // its menu item must therefore stay identical, or the command falls through to the "not
        // implemented" message at the end. compareTo(...) == 0 is an exact, case-sensitive match.
        if (command.compareTo(ROIToolkitDialog.LOAD_ROIS_LABEL) == 0)
        {
          // select a ROI File
          String imagePath = ROIToolkitDialog.this.parentFrame.getImagePath();
          // Each chooser is seeded from the image path, so loading is refused until an image is
          // loaded.
          if (imagePath == null)
          {
            ROIToolkitDialog.this.parentFrame.showError("no image is loaded");
            return;
          }

          if (ROIToolkitDialog.this.roiLoadChooser != null)
            if (!ROIToolkitDialog.this.roiLoadChooser.getCurrentDirectory().exists())
              // the directory, and possibly the disk, no longer exists
              // so reset to force a new ROI Chooser to be created,
              // and select from the system default.
              ROIToolkitDialog.this.roiLoadChooser = null;

          if (ROIToolkitDialog.this.roiLoadChooser == null)
            // have to create a new file chooser
            ROIToolkitDialog.this.roiLoadChooser = new ROIFileChooser(false, imagePath);
          else
            // rescan current directory, as contents might have changed
            ROIToolkitDialog.this.roiLoadChooser.rescanCurrentDirectory();

          int returnVal = ROIToolkitDialog.this.roiLoadChooser.showDialog(ROIToolkitDialog.this, "Load");
          if (returnVal == JFileChooser.APPROVE_OPTION)
          {
            File file = ROIToolkitDialog.this.roiLoadChooser.getSelectedFile();

            ROIToolkitDialog.this.setStatus("loading from " +
                                              file.toString());
            ROIToolkitDialog.this.parentFrame.loadROIs(file);
          }
          else
          {
            ROIToolkitDialog.this.setStatus("load of ROIs cancelled.");
          }
        }
        else
        if (command.compareTo(ROIToolkitDialog.SAVE_ROIS_LABEL) == 0)
        {
          // save the ROIs
          ROIToolkitDialog.this.saveROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SAVE_ROIS_AS_LABEL) == 0)
        {
          // save the ROIs
          ROIToolkitDialog.this.clearSaveFile();
          ROIToolkitDialog.this.saveROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.WRITE_STATS_LABEL) == 0)
        {
          // select a ROI File
          try
          {
            // hasCurrentROIs() may throw ROIException. Its message is shown by the catch below,
            // and no chooser opens.
            if (ROIToolkitDialog.this.parentFrame.hasCurrentROIs())
            {
              if (ROIToolkitDialog.this.statsChooser != null)
                if (!ROIToolkitDialog.this.statsChooser.getCurrentDirectory().exists())
                  // the directory, and possibly the disk, no longer exists
                  // so reset to force a new chooser to be created,
                  ROIToolkitDialog.this.statsChooser = null;

              if (ROIToolkitDialog.this.statsChooser == null)
                // have to create a new file chooser
                ROIToolkitDialog.this.statsChooser =
                  new ROIStatsFileChooser(ROIToolkitDialog.this.parentFrame.getImagePath());
              else
                // rescan current directory, as contents might have changed
                ROIToolkitDialog.this.statsChooser.rescanCurrentDirectory();

              int returnVal = ROIToolkitDialog.this.statsChooser.showDialog(ROIToolkitDialog.this, "Write");
              if (returnVal == JFileChooser.APPROVE_OPTION)
              {
                File file = ROIToolkitDialog.this.statsChooser.getSelectedFile();

                ROIToolkitDialog.this.setStatus("writing to " +
                                                  file.toString());
                ROIToolkitDialog.this.parentFrame.writeRoiStats(file,
                                                                ROIToolkitDialog.this.roiManager.getStatsType(),
                                                                ROIToolkitDialog.this.isExtendedStatsShown());
              }
              else
              {
                ROIToolkitDialog.this.setStatus("write of ROI stats cancelled.");
              }
            }
            else
              ROIToolkitDialog.this.parentFrame.showError("there are no ROIs for which to write statistics");
          }
          catch (ROIException ex)
          {
            ROIToolkitDialog.this.parentFrame.showError(ex.getMessage());
          }
        }
        else
        if (command.compareTo(ROIToolkitDialog.WRITE_INTENSITIES_LABEL) == 0)
        {
          // select a ROI File
          try
          {
            if (ROIToolkitDialog.this.parentFrame.hasCurrentROIs())
            {
              if (ROIToolkitDialog.this.intensitiesChooser != null)
                if (!ROIToolkitDialog.this.intensitiesChooser.getCurrentDirectory().exists())
                  // the directory, and possibly the disk, no longer exists
                  // so reset to force a new chooser to be created,
                  ROIToolkitDialog.this.intensitiesChooser = null;

              if (ROIToolkitDialog.this.intensitiesChooser == null)
                // have to create a new file chooser
                ROIToolkitDialog.this.intensitiesChooser =
                  new ROIIntensitiesFileChooser(ROIToolkitDialog.this.parentFrame.getImagePath());
              else
                // rescan current directory, as contents might have changed
                ROIToolkitDialog.this.intensitiesChooser.rescanCurrentDirectory();

              int returnVal = ROIToolkitDialog.this.intensitiesChooser.showDialog(ROIToolkitDialog.this, "Write");
              if (returnVal == JFileChooser.APPROVE_OPTION)
              {
                File file = ROIToolkitDialog.this.intensitiesChooser.getSelectedFile();

                ROIToolkitDialog.this.setStatus("writing to " +
                                                  file.toString());
                ROIToolkitDialog.this.parentFrame.writeIntensities(file);
              }
              else
              {
                ROIToolkitDialog.this.setStatus("write of ROI intensities cancelled.");
              }
            }
            else
              ROIToolkitDialog.this.parentFrame.showError("there are no ROIs for which to write intensties");
          }
          catch (ROIException ex)
          {
            ROIToolkitDialog.this.parentFrame.showError(ex.getMessage());
          }
        }
        else
        if (command.compareTo(ROIToolkitDialog.UNLOAD_ROIS_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.unloadROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.AUTO_LOAD_LABEL) == 0)
        {
          // Ticking the box while no file is chosen opens the chooser; every other click forgets
          // the file. If that chooser is cancelled, or the file is rejected, the box stays ticked
          // with no file. autoLoadROIs() then loads nothing, because it needs both the tick and a
          // file.
          if (ROIToolkitDialog.this.autoLoadFile == null &&
            ((JCheckBoxMenuItem)source).isSelected())
            // no file is currently selected, so the menu is ticking a new
            // file to be auto-loaded:
            ROIToolkitDialog.this.selectAutoLoadFile();
          else
            // a file is currently selected
            ROIToolkitDialog.this.autoLoadFile = null;
        }
        else
        if (command.compareTo(ROIToolkitDialog.SELECT_AUTO_LOAD_LABEL) == 0)
        {
          ROIToolkitDialog.this.selectAutoLoadFile();
        }
        else
        if (command.length() >= ROIToolkitDialog.UNDO_PREFIX.length() &&
          command.substring(0,
                            ROIToolkitDialog.UNDO_PREFIX.length()).compareTo(ROIToolkitDialog.UNDO_PREFIX) == 0)
        {
          // The undo item's text changes with every push and pop, for example "Undo: " followed by
          // the action and the ROI description. Its action command changes with it, so it is
          // matched here by the UNDO_PREFIX prefix alone. The length check before substring stops
          // a command shorter than the prefix from throwing StringIndexOutOfBoundsException.
          ROIToolkitDialog.this.undo();
        }
        else
        if (command.compareTo(ROIToolkitDialog.CUT_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.cutROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.COPY_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.copyROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.PASTE_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.pasteROIs2();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SELECT_ALL_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.selectAllROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.PASTE_ALL_SLICES_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.pasteROIs();
        }
        else
        if (command.compareTo(ROIToolkitDialog.HORIZONTAL_LABEL) == 0)
        {
          // 0 selects a horizontal flip
          ROIToolkitDialog.this.parentFrame.flipROIs(0);
        }
        else
        if (command.compareTo(ROIToolkitDialog.VERTICAL_LABEL) == 0)
        {
          // 1 selects a vertical flip
          ROIToolkitDialog.this.parentFrame.flipROIs(1);
        }
        else
        if (command.compareTo(MorphOperation.ERODE.toString()) == 0)
        {
          ROIToolkitDialog.this.parentFrame.applyMorphology(MorphOperation.ERODE);
        }
        else
        if (command.compareTo(MorphOperation.DILATE.toString()) == 0)
        {
          ROIToolkitDialog.this.parentFrame.applyMorphology(MorphOperation.DILATE);
        }
        else
        if (command.compareTo(ROIToolkitDialog.EDIT_OUTLINE_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.startOutlineEdit();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SMOOTH_OUTLINE_LABEL) == 0)
        {
          // The label itself is passed on as the edit command, so editROIs must recognise this
          // exact string.
          ROIToolkitDialog.this.parentFrame.editROIs(command);
        }
        else
        if (command.compareTo(ROIToolkitDialog.SMOOTHING_RADIUS_LABEL) == 0)
        {
          // The current radius, 20 mm unless changed, is offered as the starting text.
          String radiusStr = (String)JOptionPane.showInputDialog(ROIToolkitDialog.this,
                                                                 new String[]{
                                                                   "Please enter the miniumum (concave)",
                                                                   "radius of curvature in mm."
                                                                 },
                                                                 "Smoothing radius of curvature",
                                                                 JOptionPane.QUESTION_MESSAGE,
                                                                 (Icon)null,
                                                                 (Object[])null,
                                                                 ""+ROIToolkitDialog.this.smoothingRadius);
          // A null result means the dialog was cancelled, and the radius is left as it was.
          if (radiusStr == null)
            return;
          try
          {
            // Float.valueOf accepts forms such as "7.5" or "1e1" (10 mm). Unparsable text, or a
            // value of zero or less, is reported and leaves the radius unchanged; "-3" is
            // rejected.
            final Float radius = Float.valueOf(radiusStr);
            if (radius <= 0.0f)
              throw new NumberFormatException("must be positive");
            ROIToolkitDialog.this.smoothingRadius = radius;
          }
          catch (NumberFormatException ex)
          {
            ROIToolkitDialog.this.parentFrame.showError("invalid minimum radius: " +
                                                          radiusStr);
          }
        }
        else
        if (command.compareTo(ROIToolkitDialog.PREFERENCES_LABEL) == 0)
        {
          ROIToolkitDialog.this.showPreferences();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_ANNOTATION_LABEL) == 0)
        {
          // As in the deleted-ROIs branch, onImageClosed() is used to force a re-display. Here it
          // redraws the image with the annotation shown or hidden, as read from
          // isAnnotationShown().
          ROIToolkitDialog.this.parentFrame.onImageClosed();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_HISTOGRAM_LABEL) == 0)
        {
          ROIToolkitDialog.this.showHistogram();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_EXTENDED_STATS_LABEL) == 0)
        {
          ROIToolkitDialog.this.showExtendedStats();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_DELETED_ROIS_LABEL) == 0)
        {
          // force re-display
          ROIToolkitDialog.this.parentFrame.onImageClosed();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_LINE_PROFILE_LABEL) == 0)
        {
          ROIToolkitDialog.this.showLineProfile();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_AUDIT_TRAIL_LABEL) == 0)
        {
          ROIToolkitDialog.this.showHistory();
        }
        else
        if (command.compareTo(ROIToolkitDialog.SHOW_HANDY_TOOLS_LABEL) == 0)
        {
          ROIToolkitDialog.this.showHandyTools();
        }
        else
        if (command.compareTo(ROIToolkitDialog.TOTALS_LABEL) == 0)
        {
          ROIToolkitDialog.this.parentFrame.totalise();
        }
        else
        if (command.compareTo(ROIToolkitDialog.TEXT_LABEL) == 0)
        {
          // Each create dialog is built on first use and reused for later picks of the same item.
          if (ROIToolkitDialog.this.textCreateDialog == null)
            ROIToolkitDialog.this.textCreateDialog = Text.getCreateDialog(ROIToolkitDialog.this.parentFrame);
          ROIToolkitDialog.this.textCreateDialog.setVisible(true);
        }
        else
        if (command.compareTo(ROIToolkitDialog.MARKER_LABEL) == 0)
        {
          if (ROIToolkitDialog.this.markerCreateDialog == null)
            ROIToolkitDialog.this.markerCreateDialog = Marker.getCreateDialog(ROIToolkitDialog.this.parentFrame);
          ROIToolkitDialog.this.markerCreateDialog.setVisible(true);
        }
        else
        if (command.compareTo(ROIToolkitDialog.LINE_LABEL) == 0)
        {
          if (ROIToolkitDialog.this.lineCreateDialog == null)
            ROIToolkitDialog.this.lineCreateDialog = LineROI.getCreateDialog(ROIToolkitDialog.this.parentFrame);
          ROIToolkitDialog.this.lineCreateDialog.setVisible(true);
        }
        else
        if (command.compareTo(ROIToolkitDialog.RECTANGULAR_LABEL) == 0)
        {
          if (ROIToolkitDialog.this.rectangularCreateDialog == null)
            ROIToolkitDialog.this.rectangularCreateDialog = RectangularROI.getCreateDialog(ROIToolkitDialog.this.parentFrame);
          ROIToolkitDialog.this.rectangularCreateDialog.setVisible(true);
        }
        else
        if (command.compareTo(ROIToolkitDialog.ELLIPTICAL_LABEL) == 0)
        {
          if (ROIToolkitDialog.this.ellipticalCreateDialog == null)
            ROIToolkitDialog.this.ellipticalCreateDialog = EllipticalROI.getCreateDialog(ROIToolkitDialog.this.parentFrame);
          ROIToolkitDialog.this.ellipticalCreateDialog.setVisible(true);
        }
        else
        if (command.compareTo(ROIToolkitDialog.MASK_ALL_SLICES_LABEL) == 0)
          ROIToolkitDialog.this.maskAllSlices();
        else
          System.err.println("Jim: ERROR: " +
                               command +
                               " not implemented in ROIToolkitDialog.ROIMenuActionListener");

      }
      finally
      {
        // This block runs after every command, including the early returns above, so the dialog is
        // always repainted. The 50 ms sleep runs on the event dispatch thread and holds up further
        // input for that time.
        try
        {
          // give a little time before repainting to reflect any changes
          Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
        }
        ROIToolkitDialog.this.repaint();
      }
    }
  } // MenuActionListener

  /**
   * Save the ROIs, asking for a file if no save file has been set.
   */
  void saveROIs()
  {
    if (this.parentFrame.hasImageROIs())
    {
      if (this.roiSaveChooser != null &&
          !this.roiSaveChooser.getCurrentDirectory().exists())
        // the directory no longer exists - force a new chooser to be created
        this.roiSaveChooser = null;

      if (this.roiSaveChooser == null)
        this.roiSaveChooser = new ROIFileChooser(true, this.parentFrame.getImagePath());
      else
        // rescan current directory, as contents might have changed
        this.roiSaveChooser.rescanCurrentDirectory();

      // With a save file already set, Save writes to it again without asking, passing true as the
      // second argument. Save As clears saveFile first so that this branch asks. The chooser above
      // is prepared even when it is not shown.
      if (this.saveFile == null)
      {
        if (this.roiSaveChooser.showDialog(this, "Save") == JFileChooser.APPROVE_OPTION)
        {
          File file = this.roiSaveChooser.getSelectedFile();
          this.setStatus("saving to " + file.toString());
          // Whatever file parentFrame.saveROIs returns becomes the target for later plain saves.
          this.saveFile = this.parentFrame.saveROIs(file, false);
        }
        else
          this.setStatus("save of ROIs cancelled.");
      }
      else
        this.saveFile = this.parentFrame.saveROIs(this.saveFile, true);
    }
    else
      this.parentFrame.showError("there are no ROIs to save");
  }

  /**
   * Forget the file to which the ROIs were last saved.
   */
  void clearSaveFile()
  {
    this.saveFile = null;
  }


  // used by the MenuActionListener
  private static final String LOAD_ROIS_LABEL = "Load ROIs ...";
  private static final String NOTHING_TO_UNDO = "nothing to undo";
  /**
   * All undo item texts start with this prefix, and MenuActionListener matches on it. It must not
   * be changed apart from updateUndoLabel().
   */
  private static final String UNDO_PREFIX = "Undo: ";
  /**
   * These labels are also the menu item texts, and so the action commands MenuActionListener
   * compares against. Changing one changes both the visible text and the dispatch key.
   */
  private static final String CUT_LABEL = "Cut";
  private static final String COPY_LABEL = "Copy";
  private static final String PASTE_LABEL = "Paste";
  private static final String SELECT_ALL_LABEL = "Select All";
  private static final String PASTE_ALL_SLICES_LABEL = "Paste to All Slices";
  private static final String EDIT_OUTLINE_LABEL = "Edit Outline";
  static final String SMOOTH_OUTLINE_LABEL = "Smooth Outline";
  static final String SMOOTHING_RADIUS_LABEL = "Set Smoothing Radius ...";

  static final String PREFERENCES_LABEL = "Preferences ...";
  private static final String HORIZONTAL_LABEL = "Horizontally";
  private static final String VERTICAL_LABEL = "Vertically";

  private static final String SHOW_ANNOTATION_LABEL = "Show Annotation on Image";
  private static final String SHOW_HISTOGRAM_LABEL = "Show Histogram";
  private static final String SHOW_EXTENDED_STATS_LABEL = "Show Extended Stats";
  private static final String SHOW_DELETED_ROIS_LABEL = "Show Deleted ROIs";
  private static final String SHOW_LINE_PROFILE_LABEL = "Show Line Profile";
  private static final String SHOW_AUDIT_TRAIL_LABEL = "Show Audit Trail";
  private static final String SHOW_HANDY_TOOLS_LABEL = "Show Handy Tools";

  private static final String TOTALS_LABEL = "Totals";

  private static final String MASK_ALL_SLICES_LABEL = "Mask All Slices";

  private final class MaskButtonListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      JButton source = (JButton)e.getSource();
      String command = source.getActionCommand();
      // Dispatch depends on the buttons' action commands being exactly "Mask" and "Undo"; any
      // other command is ignored.
      if (command.compareTo("Mask") == 0)
      {
        // Mask button pressed
        // apply the Mask to the Image
        try
        {
          // Arguments are evaluated left to right, so when the value is invalid or no image is
          // loaded, getMaskValue() throws before applyMask() is called, and nothing is masked.
          ROIToolkitDialog.this.parentFrame.applyMask(ROIToolkitDialog.this.getMaskAction(),
                                                      ROIToolkitDialog.this.getMaskValue(),
                                                      ROIToolkitDialog.this.getCombineMode());
        }
        catch (ROIException ee)
        {
          ROIToolkitDialog.this.parentFrame.showError(ee.getMessage());
        }
        catch (NumberFormatException nfe)
        {
          ROIToolkitDialog.this.setStatus("invalid mask value");
          JOptionPane.showMessageDialog(ROIToolkitDialog.this.maskValueField,
                                        "Invalid mask value: " + nfe.getMessage(),
                                        "Invalid mask value",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      if (command.compareTo("Undo") == 0)
        // Undo button pressed
        // undo the last mask
        ROIToolkitDialog.this.parentFrame.undoMask();
    }
  } // MaskButtonListener

  /**
   * Gets the mask operation mode set by the radio buttons in the mask section.
   *
   * @return the mask operation mode
   */
  MaskAction getMaskAction()
  {
    return this.maskActionPanel.getMaskAction();
  }

  /**
   * Gets the background pixel value set in the ROIMask section.
   *
   * @return the background pixel value
   * @throws NumberFormatException if the value cannot be parsed as a double,
   *                               or is out of range for the image pixel type.
   */
  double getMaskValue()
    throws NumberFormatException
  {
    // A missing image is signalled with NumberFormatException so that callers handle it in the
    // same catch as a bad number. Both the Mask button and MaskWorker's constructor rely on this.
    if (this.parentFrame.viewableImage == null)
      throw new NumberFormatException("no image is loaded");
    // The text is trimmed, so surrounding spaces are accepted. Empty or non-numeric text makes
    // parseDouble throw NumberFormatException, which callers report as an invalid mask value. Only
    // the range is checked: a fractional value inside the range, such as 12.5 for a SHORT image,
    // is returned unchanged.
    double rawValue = Double.parseDouble(this.maskValueField.getText().trim());
    PixelDataType pType = this.parentFrame.viewableImage.getPixelDataType();
    switch (pType)
    {
      // A BINARY image accepts exactly 0 or 1; 0.5 or 2 is rejected.
      case BINARY:
        if (rawValue != 0.0 &&
          rawValue != 1.0)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be 0 or 1");
        break;

      // BYTE is signed here, so the range is -128 to 127 inclusive.
      case BYTE:
        if (rawValue < Byte.MIN_VALUE ||
          rawValue > Byte.MAX_VALUE)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between " +
                                            Byte.MIN_VALUE +
                                            " and " +
                                            Byte.MAX_VALUE +
                                            " inclusive");
        break;

      // USHORT takes 0 to 65535, that is 2^16 - 1; 65536 is rejected.
      case USHORT:
        if (rawValue < 0 ||
          rawValue > 65535)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between 0 or 65535 inclusive");
        break;

      // SHORT is signed, -32768 to 32767 inclusive.
      case SHORT:
        if (rawValue < Short.MIN_VALUE ||
          rawValue > Short.MAX_VALUE)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between " +
                                            Short.MIN_VALUE +
                                            " and " +
                                            Short.MAX_VALUE +
                                            " inclusive");
        break;

      // UINT takes 0 to 4294967295, that is 2^32 - 1. The bound is a double literal because it
      // does not fit in an int.
      case UINT:
        if (rawValue < 0 ||
            rawValue > 4294967295.0)
          throw new NumberFormatException("invalid mask value for a " +
            pType +
            " image: must be between 0 or " +
            4294967295L +
            " inclusive");
        break;

      case INT:
        if (rawValue < Integer.MIN_VALUE ||
          rawValue > Integer.MAX_VALUE)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between " +
                                            Integer.MIN_VALUE +
                                            " and " +
                                            Integer.MAX_VALUE +
                                            " inclusive");
        break;

      case LONG:
        if (rawValue < Long.MIN_VALUE ||
          rawValue > Long.MAX_VALUE)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between " +
                                            Long.MIN_VALUE +
                                            " and " +
                                            Long.MAX_VALUE +
                                            " inclusive");
        break;

      // FLOAT and COMPLEX share the float range of about plus or minus 3.4e38, so 1e39 is
      // rejected.
      case FLOAT:
      case COMPLEX:
        if (rawValue < -Float.MAX_VALUE ||
          rawValue > Float.MAX_VALUE)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between " +
                                            (-Float.MAX_VALUE) +
                                            " and " +
                                            Float.MAX_VALUE +
                                            " inclusive");
        break;

      // These types all take 0 to 255 inclusive; 256 or -1 is rejected.
      case UBYTE:
      case COLOURPACKED:
      case RGB_BY_PLANE:
      case RGB_INTERLACED:
        if (rawValue < 0 ||
          rawValue > 255)
          throw new NumberFormatException("invalid mask value for a " +
                                            pType +
                                            " image: must be between 0 or 255 inclusive");
        break;

      // A pixel type not listed above is returned without any range check.
      default:
        break;
    }
    return rawValue;
  } // getMaskValue()

  /**
   * Gets the ROI combine mode set by the radio buttons in the mask menu.
   *
   * @return the ROI combine mode
   */
  CombineMode getCombineMode()
  {
    // Each maskModeItems[i] was created from CombineMode.values()[i] in the constructor, so the
    // array index maps straight back to the mode. Reordering the enum, or the loop that builds the
    // items, changes which mode each radio item selects. With nothing selected the first mode is
    // returned. The loop does not stop early, but the items share one ButtonGroup, so at most one
    // is selected.
    CombineMode combineMode = CombineMode.values()[0];
    for (int iMode = 0; iMode < this.maskModeItems.length; iMode++)
      if (this.maskModeItems[iMode].isSelected())
        combineMode = CombineMode.values()[iMode];
    return combineMode;
  }

  /**
   * Listener used to sanity check the value of the text field.
   */
  private final class MaskValueListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      JTextField source = (JTextField)e.getSource();
      try
      {
        // Runs only when Enter is pressed in the field and only checks that the text parses. The
        // range for the image's pixel type is checked later, by getMaskValue(), when masking
        // starts.
        Double.parseDouble(source.getText().trim());
      }
      catch (NumberFormatException nfe)
      {
        ROIToolkitDialog.this.setStatus("invalid mask value");
        // failed to parse as a double
        JOptionPane.showMessageDialog(source,
                                      "Please enter a valid number.",
                                      "Invalid mask value: " + source.getText().trim(),
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
  } // MaskValueListener

  /**
   * Action which causes the dialog to ask whether a ROI masking operation should be applied to all slices,
   * and then, if the response is Yes, to perform the masking.
   */
  private void maskAllSlices()
  {
    // Without a viewable image there is nothing to mask, so the method returns before asking for
    // confirmation.
    ViewableImage vImage = this.parentFrame.getViewableImage();
    if (vImage == null)
      return;
    // first ask for verification
    if (
      JOptionPane.showConfirmDialog(this,
                                    new String[]{"This operation is not undoable!",
                                                 "Do you want to go ahead?"},
                                    "Image Masking",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION
      )
      return;

    try
    {
      // The worker reads the mask action, value and combine mode in its constructor, on this
      // thread. A bad mask value, or no image, therefore throws here, before the interaction flag
      // is set and before any slice is touched; the catch below then only reports it.
      MaskWorker worker = new MaskWorker(this.parentFrame, vImage, this);
      // While this flag is set, setVisible(false) refuses to hide the dialog, so it cannot be
      // closed while masking runs. MaskWorker.done() clears the flag.
      this.parentFrame.setInteractionActive(true);
      try
      {
        // first wait a bit to make any dialogs disappear before repainting the image
        Thread.sleep(50);
      }
      catch (final InterruptedException e)
      {
      }
      this.repaint();
      worker.execute();
    }
    catch (NumberFormatException e)
    {
      this.parentFrame.showError(e.getMessage());
    }

  } // maskAllSlices()

  /**
   * Worker task to perform masking off all the slices in an image.
   */
  private class MaskWorker
    extends SwingWorker
  {
    AppContext appContext;
    ViewableImage image;
    ROIToolkitDialog owner;
    /**
     * Mask settings are captured once at construction. Changing the mask controls while the worker
     * runs does not affect slices still to be masked.
     */
    private final MaskAction maskAction;
    private final double maskValue;
    private final CombineMode combineMode;
    private final int nSlices;
    private final ProgressMonitor progressMonitor;
    private final CancellableThread.Flag cancelFlag = new CancellableThread.Flag();
    private String errorMessage = null;

    /**
     * Constructor.
     *
     * @param appContext the AppContext in which this function is being called
     * @param image the image being masked
     * @param owner the dialog that owns this worker
     * @throws NumberFormatException if the mask value is not valid
     */
    public MaskWorker(final AppContext appContext,
                      final ViewableImage image,
                      final ROIToolkitDialog owner)
      throws NumberFormatException
    {
      this.appContext = appContext;
      this.image = image;
      this.owner = owner;
      this.maskAction = this.owner.getMaskAction();
      this.maskValue = this.owner.getMaskValue();
      this.combineMode = this.owner.getCombineMode();

      this.nSlices = this.image.getTotalNSlices();
      // The monitor runs from 0 to nSlices - 1 and receives the zero-based slice index. For a
      // 10-slice image the last slice reports 9, the maximum, and a ProgressMonitor closes once
      // its progress reaches its maximum. For a single slice, minimum and maximum are both 0.
      this.progressMonitor = new ProgressMonitor(this.owner,
                                                 "Masking ...",
                                                 "",
                                                 0,
                                                 this.nSlices - 1);
    } // constructor

    /**
     * Perform the masking in a background thread.
     *
     * @return null.
     */
    @Override
    public Void doInBackground()
    {
      try
      {
        // busyCursors() is called on the background thread. The matching readyCursors() is in
        // done(), which runs on the event thread once this method has returned, however it ended.
        this.appContext.busyCursors();
        for (int iSlice = 0; iSlice < this.nSlices; iSlice++)
        {
          // Cancellation is checked before each slice is masked, so a cancel stops at a slice
          // boundary and slices already masked stay masked.
          this.publishSlice(iSlice);
          // appContext must also implement CanAddROIToFrame for these casts to succeed. Slices
          // with a null or empty ROI list are skipped, not masked with an empty set.
          List rois = ((CanAddROIToFrame)this.appContext).getROIs(iSlice);
          if (rois != null && rois.size() > 0)
            ((CanAddROIToFrame)this.appContext).maskImage(iSlice,
                                 rois,
                                 this.maskAction,
                                 this.maskValue,
                                 this.combineMode);
        }
        this.owner.setStatus("masks applied");
      }
      catch (ROIException e)
      {
        // The message is stored, not shown, and done() shows it on the event thread. Cancellation
        // and lack of memory are only reported in the status field.
        this.errorMessage = e.getMessage();
      }
      catch (CancelledException e)
      {
        ROIToolkitDialog.this.setStatus("cancelled");
      }
      catch (OutOfMemoryError e)
      {
        ROIToolkitDialog.this.setStatus("not enough memory");
      }
      return null;
    }

    /**
     * Publish a slice number to the process() method.
     * <p>
     * This triggers a progress update in the GUI thread.
     *
     * @param iFrame the slice number about to be masked.
     * @throws CancelledException if the user has cancelled the operation.
     */
    void publishSlice(final int iFrame)
      throws CancelledException
    {
      // cancelFlag is set by process() on the event thread when the progress monitor or the worker
      // is cancelled. This check is where the background loop notices it.
      if (this.cancelFlag.isSet())
        throw new CancelledException("cancelled");

      // get the GUI thread to report progress
      this.publish(new Integer[] {iFrame});
    } // publishSlice()

    /**
     * Process slice number(s) in the GUI thread.
     *
     * @param chunks a List of objects that can be cast to Integer, representing slice numbers.
     */
    @Override
    protected void process(List chunks)
    {
      // only the most recent slice number is used
      int iFrame = ((Integer)chunks.get(chunks.size()-1)).intValue();

      // publish() can deliver several slice numbers in one call, and only the last one in chunks
      // is used. The note counts from 1 and the bar from 0. A cancel seen here only sets the flag;
      // the loop stops at its next publishSlice() call.
      if (!this.progressMonitor.isCanceled() &&
          !this.isCancelled())
      {
        this.progressMonitor.setNote("Masked " + (iFrame+1) + " slices");
        this.progressMonitor.setProgress(iFrame);
      }
      else
        this.cancelFlag.set(); // tell the background doInBackground() method to stop

    } // process()

    /**
     * Tidies up at the end of the task.
     * <p>
     * Called from the GUI thread.
     */
    @Override
    public void done()
    {
      // done() runs on the event thread after doInBackground() returns, whether it finished, was
      // cancelled or caught an error. The monitor, the interaction flag and the cursors are
      // therefore always restored here.
      this.progressMonitor.close();
      this.appContext.setInteractionActive(false);

      this.appContext.onImageClosed(); // repaint the image
      this.appContext.readyCursors();

      if (this.errorMessage != null)
        this.appContext.showError(this.errorMessage);

    } // done()

  } // MaskWorker class

  /**
   * The groups of ROIs for undo operations.
   */
  List undoList = null;

  /**
   * Clear the undo history list.
   */
  void clearUndoHistory()
  {
    this.undoList = null;
    this.updateUndoLabel((UndoAction) null);
  }


  /**
   * Push the state of the ROIs on to the undo stack.
   * <p>
   * The most recent entry is at the head of the list, and the maximum size is stored in the ROI Preferences.
   * <p>
   * If the maximum number of undos <0, then an unlimited number of undos can be stored.
   *
   * @param action the action that will have been performed on the ROIs.
   * @param beforeRois the list of ROIs before the action.
   * @param afterRois the list of ROIs after the action.
   *
   */
  void pushUndo(final ROIAction action,
                final List beforeRois,
                final List afterRois)
  {
    UndoAction groupCopy = new UndoAction(action,
                                          beforeRois,
                                          afterRois);

    // The list is created lazily here. clearUndoHistory() sets it back to null, and so does undo()
    // when it empties, so every reader checks for null before use.
    if (this.undoList == null)
      this.undoList = new LinkedList();

    synchronized (this.undoList)
    {
      // Newest entries go to index 0 and the oldest are dropped from the tail. With a maximum of 3
      // and three entries stored, a push makes four, and the oldest is removed to leave three. A
      // negative maximum never trims.
      this.undoList.add(0, groupCopy);

      // remove additional array positions if greater than max size
      while (this.undoList.size() > ROIPreferencesDialog.getMaxUndos() &&
             ROIPreferencesDialog.getMaxUndos() >= 0)
        this.undoList.remove(this.undoList.size() - 1);

      // The undo item now names the action just pushed.
      this.updateUndoLabel(groupCopy);
    }
  }

  /**
   * Pop an UndoAction object from the undo history.
   *
   * @return the most recent UndoAction if one is available, otherwise null.
   */
  UndoAction popUndo()
  {
    if (this.undoList != null &&
        this.undoList.size() > 0)
    {
      // popUndo leaves an empty list in place instead of setting it to null. updateMenus and undo
      // treat null and empty alike.
      final UndoAction group = (UndoAction)this.undoList.remove(0);
      if (this.undoList.size() > 0)
        updateUndoLabel((UndoAction)this.undoList.get(0));
      else
        updateUndoLabel((UndoAction)null);
      return group;
    }
    return null;
  }

  /**
   * Look at (but do not remove) the UndoAction from at the head of the undo history.
   *
   * @return the most recent UndoAction if one is available, otherwise null.
   */
  UndoAction peekUndo()
  {
    if (this.undoList != null &&
        this.undoList.size() > 0)
      return (UndoAction)this.undoList.get(0);
    return null;
  }

  /**
   * Undo the most recently pushed undo group.
   */
  void undo()
  {
    // Undo is refused outside edit mode, and the entry stays on the list for later.
    if (!this.isEditMode())
    {
      this.parentFrame.showError("sorry, you can only Undo when in Edit mode");
      this.setStatus("change to edit mode to perform this action");
      return;
    }

    if (this.undoList == null ||
        this.undoList.size() < 1)
    {
      Beep.boop();
      this.setStatus(NOTHING_TO_UNDO);
      return;
    }

    // The head is removed and the label moved on to the next entry before the action is undone.
    // The menu therefore already names the following undo while parentFrame.undoAction runs.
    synchronized (this.undoList)
    {
      // get the most recent copy
      final UndoAction group = (UndoAction)this.undoList.remove(0);
      if (this.undoList.size() > 0)
        updateUndoLabel((UndoAction)this.undoList.get(0));
      else
      {
        updateUndoLabel((UndoAction)null);
        // An emptied list is dropped altogether, and pushUndo recreates it on demand.
        this.undoList = null;
      }
      this.parentFrame.undoAction(group);
      this.setStatus(group.getAction().toString() +
                       " undone");
    }
  }

  /**
   * Update the label on the undo menu item to refer to the most recently executed action.
   *
   * @param group the group of ROIs to undo, or null if nothing to undo.
   */
  private void updateUndoLabel(final UndoAction group)
  {
    if (group == null)
    {
      this.undoItem.setText(UNDO_PREFIX + NOTHING_TO_UNDO);
      this.undoItem.setEnabled(false);
    }
    else
    {
      final List beforeRois = group.getBeforeRois();
      final List afterRois = group.getAfterRois();
      // The label reads "Undo: <action> <description> ROI" when the before list, or failing that
      // the after list, holds exactly one ROI. Otherwise it reads "Undo: <action> ROIs". It must
      // keep starting with UNDO_PREFIX for MenuActionListener to recognise the item.
      String label = UNDO_PREFIX + group.getAction().toString() + " ";
      if (beforeRois != null &&
          beforeRois.size() == 1)
        label += ((ROI)beforeRois.get(0)).getDescription() + " ROI";
      else
      if (afterRois != null &&
          afterRois.size() == 1)
        label += ((ROI)afterRois.get(0)).getDescription() + " ROI";
      else
        label += "ROIs";
      this.undoItem.setText(label);
      this.undoItem.setEnabled(true);
    }
  }

  /**
   * Enable or disable the editing controls.
   * <p>
   *
   * @param disableAll true to disable all controls, usually because one of them has just been selected and we
   *                   are waiting for the thing it initiates to complete.
   * @param vImage     the currently loaded ViewableImage.
   * @param clipboard  the contents of the clipboard.
   * @param canUnmask  pass true if the undo mask button should be enabled.
   */
  void setEditingEnabled(boolean disableAll,
                         ViewableImage vImage,
                         List clipboard,
                         boolean canUnmask)
  {
    List selectedRois = null;
    if (vImage != null)
      selectedRois = vImage.getSelectedSliceRoiList();
    // disableAll also disables Done, so the dialog cannot be dismissed through it while an
    // operation is pending.
    if (disableAll)
    {
      // disable all controls
      this.loadROIsItem.setEnabled(false);
      this.saveROIsItem.setEnabled(false);
      this.saveROIsAsItem.setEnabled(false);
      this.writeStatsItem.setEnabled(false);
      this.writeIntensitiesItem.setEnabled(false);
      this.unloadROIsItem.setEnabled(false);
      this.undoItem.setEnabled(false);
      this.cutItem.setEnabled(false);
      this.flipMenu.setEnabled(false);
      this.morphMenu.setEnabled(false);
      this.copyItem.setEnabled(false);
      this.pasteItem.setEnabled(false);
      this.selectAllItem.setEnabled(false);
      this.pasteAllSlicesItem.setEnabled(false);
      this.editOutlineItem.setEnabled(false);
      this.smoothOutlineItem.setEnabled(false);
      this.maskAllSlicesItem.setEnabled(false);
      this.editPanel.setEnabled(false);
      this.mergePanel.setEnabled(false);
      this.maskButton.setEnabled(false);
      this.undoMaskButton.setEnabled(false);
      this.doneButton.setEnabled(false);
    }
    else
    {
      // updateMenus(), called next, sets the mask button again from the selected ROIs it counts,
      // so its setting is the one that stands.
      this.maskButton.setEnabled(selectedRois != null &&
                                   selectedRois.size() > 0);
      this.undoMaskButton.setEnabled(canUnmask);
      this.doneButton.setEnabled(true);
      this.updateMenus(vImage,
                       clipboard);
    }
    // The create panel, the handy tools and the ROI manager follow disableAll in both branches.
    this.createPanel.setEnabled(!disableAll);
    if (this.handyToolsDialog != null)
    {
      this.handyToolsDialog.setEnabled(!disableAll);
      if (!disableAll)
        this.handyToolsDialog.setVisible(true); // to force disabled components to be displayed
    }
    this.roiManager.setEnabled(!disableAll);
  }

  /**
   * KeyListener class to provide ROIToolkitDialog object with shortcut keys.
   *
   * @see BaseViewerFrame#addShortcutKeys
   */
  private final class ShortcutKeyListener implements KeyListener
  {
    /**
     * Invoked when a key is typed.
     *
     * @param e the KeyEvent that provoked this callback.
     */
    public void keyTyped(KeyEvent e)
    {
      // Keys typed into a text field, such as the mask value, or on a menu item are left to that
      // component.
      if (e.getComponent() instanceof JTextComponent ||
          e.getComponent() instanceof JMenuItem)
        // the keysDown should go elsewhere
        return;

      switch (e.getKeyChar())
      {
        // VK_DELETE is 127, the same value as the DEL character, so it can be compared with
        // getKeyChar().
        case KeyEvent.VK_DELETE:
          ROIToolkitDialog.this.parentFrame.deleteROIs();
          break;

        default:
          break;
      }
    }

    /**
     * Invoked when a key is pressed.
     *
     * @param e the KeyEvent that provoked this callback.
     */
    public void keyPressed(KeyEvent e)
    {
      // Keys with Ctrl, Alt or Meta held are left to the menu accelerators.
      if (e.isAltDown() || e.isMetaDown() || e.isControlDown())
        // a modified key was pressed - these are handled elsewhere
        return;

      if (e.getComponent() instanceof JTextComponent ||
          e.getComponent() instanceof JMenuItem)
        // the keysDown should go elsewhere
        return;

      switch (e.getKeyCode())
      {
        // Some key events carry no key code, so the character decides: '<' nudges by -1 and '>' by
        // +1.
        case KeyEvent.VK_UNDEFINED:
          // no key code, so use the key character
          switch (e.getKeyChar())
          {
            case '<':
              ROIToolkitDialog.this.parentFrame.nudgeROIs(-1);
              break;

            case '>':
              ROIToolkitDialog.this.parentFrame.nudgeROIs(1);
              break;

            case KeyEvent.VK_DELETE:
              ROIToolkitDialog.this.parentFrame.deleteROIs();
              break;

            default:
              break;
          }
          break;

        case KeyEvent.VK_DELETE:
          ROIToolkitDialog.this.parentFrame.deleteROIs();
          break;

        // Shift with period and Shift with comma give '>' and '<' on common keyboard layouts, so
        // they nudge the same way as those characters.
        case KeyEvent.VK_PERIOD:
            if (e.isShiftDown())
              ROIToolkitDialog.this.parentFrame.nudgeROIs(1);
          break;

        case KeyEvent.VK_COMMA:
            if (e.isShiftDown())
              ROIToolkitDialog.this.parentFrame.nudgeROIs(-1);
          break;

        default:
          break;
      }

    }

    /**
     * Invoked when a key is released.
     * <p>
     * Not used.
     *
     * @param e the KeyEvent that provoked this callback.
     */
    public void keyReleased(KeyEvent e)
    {
    }

  } // ShortcutKeyListener class

  /**
   * Clear the status field.
   */
  public void clearStatus()
  {
    this.setStatus((String)null);
  }

  /**
   * Show a status message in the status field.
   *
   * @param status the message to show, or null to show no message.
   */
  public void setStatus(final String status)
  {
    // Every message is prefixed with "ROI: ", and null shows the prefix alone.
    if (status != null)
      this.statusField.setText("ROI: " + status);
    else
      this.statusField.setText("ROI: ");
  }


  private final JMenu fileMenu = new JMenu("File");
  private final JMenu editMenu = new JMenu("Edit");

  private final JMenu viewMenu = new JMenu("View");
  private final JMenu createMenu = new JMenu("Create");
  private final JMenu calcMenu = new JMenu("Calc");
  private final JMenu maskMenu = new JMenu("Mask");

  private static final String SAVE_ROIS_LABEL = "Save ROIs ...";
  private static final String SAVE_ROIS_AS_LABEL = "Save ROIs As ...";
  /**
   * This item is built from a literal, not from LOAD_ROIS_LABEL. The two must read the same for
   * the Load command to be dispatched.
   */
  private final JMenuItem loadROIsItem = new JMenuItem("Load ROIs ...", KeyEvent.VK_L);
  private final JMenuItem saveROIsItem = new JMenuItem(SAVE_ROIS_LABEL, KeyEvent.VK_S);
  private final JMenuItem saveROIsAsItem = new JMenuItem(SAVE_ROIS_AS_LABEL, KeyEvent.VK_S);
  private static final String WRITE_STATS_LABEL = "Write Statistics ...";
  private static final String WRITE_INTENSITIES_LABEL = "Write Intensities ...";
  private final JMenuItem writeStatsItem = new JMenuItem(WRITE_STATS_LABEL, KeyEvent.VK_W);
  private final JMenuItem writeIntensitiesItem = new JMenuItem(WRITE_INTENSITIES_LABEL, KeyEvent.VK_I);
  private static final String UNLOAD_ROIS_LABEL = "Unload ROIs";
  private final JMenuItem unloadROIsItem = new JMenuItem(UNLOAD_ROIS_LABEL, KeyEvent.VK_U);
  private static final String AUTO_LOAD_LABEL = "Auto Load ROIs";
  private final JMenuItem autoLoadItem = new JCheckBoxMenuItem(AUTO_LOAD_LABEL);
  private static final String SELECT_AUTO_LOAD_LABEL = "Select Auto Load ROIs ...";
  private final JMenuItem selectAutoLoadItem = new JMenuItem(SELECT_AUTO_LOAD_LABEL, KeyEvent.VK_E);

  /**
   * The initial text also starts with UNDO_PREFIX, so it dispatches to undo() too, which beeps
   * when nothing is stored.
   */
  private final JMenuItem undoItem = new JMenuItem(UNDO_PREFIX + NOTHING_TO_UNDO, KeyEvent.VK_Z);
  private final JMenuItem cutItem = new JMenuItem(CUT_LABEL, KeyEvent.VK_X);
  private final JMenuItem copyItem = new JMenuItem(COPY_LABEL, KeyEvent.VK_C);
  private final JMenuItem pasteItem = new JMenuItem(PASTE_LABEL, KeyEvent.VK_V);
  private final JMenuItem selectAllItem = new JMenuItem(SELECT_ALL_LABEL, KeyEvent.VK_A);
  private final JMenuItem pasteAllSlicesItem = new JMenuItem(PASTE_ALL_SLICES_LABEL);

  private final JMenuItem editOutlineItem = new JMenuItem(EDIT_OUTLINE_LABEL, KeyEvent.VK_O);
  private final JMenuItem smoothOutlineItem = new JMenuItem(SMOOTH_OUTLINE_LABEL, KeyEvent.VK_T);
  private final JMenuItem smoothRadiusItem = new JMenuItem(SMOOTHING_RADIUS_LABEL);

  private final JMenuItem preferencesItem = new JMenuItem(PREFERENCES_LABEL);

  private final JMenu flipMenu = new JMenu("Flip");
  private final JMenuItem flipHorizontalItem = new JMenuItem(HORIZONTAL_LABEL, KeyEvent.VK_H);
  private final JMenuItem flipVerticalItem = new JMenuItem(VERTICAL_LABEL, KeyEvent.VK_V);
  private final JMenu morphMenu = new JMenu("Morphological Operation");
  private final JMenuItem erodeItem = new JMenuItem(MorphOperation.ERODE.toString(), KeyEvent.VK_E);
  private final JMenuItem dilateItem = new JMenuItem(MorphOperation.DILATE.toString(), KeyEvent.VK_D);

  private static final String TEXT_LABEL = "Text";
  private static final String MARKER_LABEL = "Marker";
  private static final String LINE_LABEL = "Line";
  private static final String RECTANGULAR_LABEL = "Rectangular";
  private static final String ELLIPTICAL_LABEL = "Elliptical";
  private final JMenuItem textItem = new JMenuItem(TEXT_LABEL);
  private final JMenuItem markerItem = new JMenuItem(MARKER_LABEL);
  private final JMenuItem lineItem = new JMenuItem(LINE_LABEL);
  private final JMenuItem rectangularItem = new JMenuItem(RECTANGULAR_LABEL);
  private final JMenuItem ellipticalItem = new JMenuItem(ELLIPTICAL_LABEL);

  private final JMenuItem showAnnotationItem = new JCheckBoxMenuItem(SHOW_ANNOTATION_LABEL);
  private final JMenuItem showHistogramItem = new JMenuItem(SHOW_HISTOGRAM_LABEL);
  private final JMenuItem showLineProfileItem = new JMenuItem(SHOW_LINE_PROFILE_LABEL);
  private final JMenuItem showAuditTrailItem = new JMenuItem(SHOW_AUDIT_TRAIL_LABEL);
  /**
   * The initial tick comes from ROIPreferencesDialog, not from the preference node the constructor
   * reads for the check boxes.
   */
  private final JCheckBoxMenuItem showExtendedStatsItem =
    new JCheckBoxMenuItem(SHOW_EXTENDED_STATS_LABEL,
                          ROIPreferencesDialog.getShowExtendedStats());
  private final JCheckBoxMenuItem showDeletedROIsItem =
    new JCheckBoxMenuItem(SHOW_DELETED_ROIS_LABEL);

  JMenuItem totalsItem = new JMenuItem(TOTALS_LABEL);

  /**
   * One radio item per CombineMode, filled in the constructor in values() order.
   */
  JRadioButtonMenuItem[] maskModeItems = new JRadioButtonMenuItem[CombineMode.values().length];

  private final JMenuItem maskAllSlicesItem = new JMenuItem(MASK_ALL_SLICES_LABEL);

  final ROIDisplayPanel roiPanel;

  private final AbstractButton editModeButton = new JRadioButton("Edit Mode");
  private final JCheckBox pixelSnapBox = new JCheckBox("Pixel Snap");
  private final JCheckBox showStatsBox = new JCheckBox("Show Statistics");

  private static final String PIXEL_SNAP_KEY = "pixelSnap";

  private static final boolean DEFAULT_PIXEL_SNAP = false;

  private static final String SHOW_STATISTICS_KEY = "showStatistics";

  private static final boolean DEFAULT_SHOW_STATISTICS = false;

  /** Panel controlling the creation of ROIs. */
  private final ROICreatePanel createPanel;

  /** Panel controlling the pen size */
  private final PenSizePanel penSizePanel = new PenSizePanel("Pen size:");

  /** ROIManager object for creating and updating the statistics table. */
  public final ROIManager roiManager;

  /** Check box for use with contoured ROIs to control edge detection on create. */
  private final JCheckBox edgeDetectionBox = new JCheckBox("", true);

  private static final String EDGE_DETECTION_KEY = "edgeDetection";

  private static final boolean DEFAULT_EDGE_DETECTION = true;

  /** Check box for use with contoured ROIs to control propagation in 3D. */
  private final JCheckBox propagate3DBox = new JCheckBox("", false);

  private static final String PROPAGATE_3D_KEY = "propagate3D";

  private static final boolean DEFAULT_PROPAGATE_3D = false;

  /** Check box for use with contoured ROIs to preview curves while drawing. */
  private final JCheckBox previewContoursBox = new JCheckBox();

  private static final String PREVIEW_CONTOURS_KEY = "previewContours";

  private static final boolean DEFAULT_PREVIEW_CONTOURS = false;

  /** Panel containing the controls that deal with ROI editing. */
  private final ROIEditPanel editPanel;

  /** Panel containing ROI combination controls. */
  private final ROIMergePanel mergePanel;

  /** Button to apply the mask.  */
  private final MaskButton maskButton = new MaskButton();

  /** Panel containing radio buttons specifying the ROI mask action.  */
  private final MaskActionPanel maskActionPanel = new MaskActionPanel();

  /** Label for background value text field.  */
  private final JLabel backgroundLabel = new JLabel("Background pixel value: ");

  /** Text Field to contain the background value  to be used for masked out pixels. */
  private final JTextField maskValueField = new JTextField("0",
                                                           6);

  /** The button controlling undo masks. */
  final UndoMaskButton undoMaskButton = new UndoMaskButton();

  /** The main display frame of the Jim application. */
  final MainDisplayFrame parentFrame;

  private HistogramDialog histogramDialog = null;
  private HistoryDialog historyDialog = null;
  LineProfileDialog lineProfileDialog = null;
  HandyToolsDialog handyToolsDialog = null;

  /** The File chooser for loading ROIs. */
  private ROIFileChooser roiLoadChooser = null;

  /** The File chooser for saving ROIs. */
  private ROIFileChooser roiSaveChooser = null;

  /** The File to which the ROIs are being saved. */
  private File saveFile = null;

  /** The file chooser for writing ROI stats. */
  private ROIStatsFileChooser statsChooser = null;

  /** The file chooser for writing ROI intensities. */
  private ROIIntensitiesFileChooser intensitiesChooser = null;

  /** The dialog for text annotations. */
  private ROICreateDialog textCreateDialog = null;

  /** The dialog for marker annotations. */
  private ROICreateDialog markerCreateDialog = null;

  /** The dialog for line ROIs. */
  private ROICreateDialog lineCreateDialog = null;

  /** The dialog for rectangular ROIs. */
  private ROICreateDialog rectangularCreateDialog = null;

  /** The dialog for elliptical ROIs. */
  private ROICreateDialog ellipticalCreateDialog = null;

  /** The ROI file to be automatically loaded, if any. */
  private File autoLoadFile = null;

  private final JTextField statusField = new JTextField();

  /** The button that finishes off the editing session. */
  public final DoneButton doneButton;

} // ROIToolkitDialog class
