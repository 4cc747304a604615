package com.velsavia.apps.perfusion;

import com.velsavia.apps.perfusion.Perfusion.AcquisitionType;
import com.velsavia.display.AppContext;
import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.roi.ROIFileSelectionPanel;
import com.velsavia.util.FileSelectionPanel;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The main window for the DCE-MRI GUI.
 */
public final class MainWindow extends PerfusionAnalysis
{
  static final String prefsNodePath = "/com/velsavia/apps/DCEMRI";
  static final String concentrationTechniqueKey = "concentrationEstimationTechnique";
  static final String scanTRKey = "scanTR";
  static final String scanTIKey = "scanTI";
  static final String alphaKey = "alpha";
  static final String kTransMethodKey = "kTransAnalysisMethod";
  static final String analysisTypeKey = "analysisType";

  /**
   * One node shared by every window. The same object is handed to the superclass and to
   * loadPreferences2.
   */
  private static final Preferences prefs = Preferences.userRoot().node(prefsNodePath);
  static final AcquisitionType defaultTechnique = AcquisitionType.SQ;
  /**
   * 0.3 s in milliseconds, which is 300 ms, matching the units shown beside the TR field.
   */
  static final float defaultScanTR = 0.3f * 1000f;
  /**
   * 0.6 s in milliseconds, which is 600 ms.
   */
  static final float defaultScanTI = 0.6f * 1000f;
  static final float defaultAlpha = 30.0f;
  static final AnalysisType defaultAnalysisType = AnalysisType.PIXEL_BY_PIXEL;
  private JPanel parameterPanel = new JPanel();

  private JLabel trLabel = new JLabel("<html>TR: ");
  private JLabel tiLabel = new JLabel("<html>TI: ");
  private JLabel alphaLabel = new JLabel("<html><bigger>\u03b1</bigger>: ");
  private JTextField trField = new JTextField();
  private JTextField tiField = new JTextField();
  private JTextField alphaField = new JTextField();
  private JLabel trUnitsLabel = new JLabel("milliseconds");
  private JLabel tiUnitsLabel = new JLabel("milliseconds");
  private JLabel alphaUnitsLabel = new JLabel("degrees");

  private ImageSelectionPanel m0ImageSelector = new ImageSelectionPanel();

  JRadioButton saturationRecoveryButton = new JRadioButton("Saturation-recovery");
  JRadioButton inversionRecoveryButton = new JRadioButton("Inversion-recovery");
  JRadioButton flashButton = new JRadioButton("FLASH");
  JRadioButton semiQuantButton = new JRadioButton("<html>Semi-quantitative or pre-computed R<sub>1</sub>");

  /**
   * The labels come from AifModel.toString, the same strings savePreferences stores under
   * kTransMethodKey.
   */
  JRadioButton toftsButton = new JRadioButton(AifModel.TOFTS.toString());
  JRadioButton toftsPlasmaButton = new JRadioButton(AifModel.EXTENDED_TOFTS.toString());

  JRadioButton pixelByPixelButton = new JRadioButton("Pixel-by-pixel analysis");
  JRadioButton roiButton = new JRadioButton("ROI analysis");
  private JPanel roiAnalysisPanel = new JPanel();

  private final JLabel aifM0RoiLabel = new JLabel("AIF M0 ROI file");
  /**
   * Null until buildLayout2 creates it. ConcentrationListener and AifSourceListener dereference
   * it, so neither may fire before then.
   */
  private ROIFileSelectionPanel aifM0RoiPanel;

  private ROIFileSelectionPanel tumourRoiPanel;
  private final JLabel tumourM0RoiLabel = new JLabel("Tumour M0 ROI file");
  /**
   * Null until buildLayout2 creates it. ConcentrationListener dereferences it.
   */
  private ROIFileSelectionPanel tumourM0RoiPanel;
  private final JLabel outputAifLabel = new JLabel("Output AIF File: ");
  private FileSelectionPanel outputAifPanel;

  // values loaded from the preferences
  float scanTR;
  /**
   * Within this class these fields are assigned only by loadPreferences2 and read only by
   * buildLayout2 to fill the widgets. doIt and savePreferences read the widgets instead.
   */
  float scanTI;
  float alpha;
  AcquisitionType concentrationTechnique;
  AifModel kTransMethod;
  AnalysisType analysisType;

  /**
   * Loads the preferences, or set defaults, as appropriate.
   *
   * @param prefs The Preferences data.
   */
  private void loadPreferences2(final Preferences prefs)
  {
    // An unrecognised stored name falls back to the default instead of failing construction. The
    // same applies to the two lookups below.
    try
    {
      this.concentrationTechnique = AcquisitionType.fromString(prefs.get(concentrationTechniqueKey, defaultTechnique.toString()));
    } catch (InvalidArgumentException e)
    {
      this.concentrationTechnique = defaultTechnique;
    }

    // Preferences.getFloat returns the default when the key is missing or its value does not parse
    // as a float. TR and TI are in milliseconds.
    this.scanTR = prefs.getFloat(scanTRKey, defaultScanTR);
    this.scanTI = prefs.getFloat(scanTIKey, defaultScanTI);
    this.alpha = prefs.getFloat(alphaKey, defaultAlpha);

    try
    {
      this.kTransMethod = AifModel.fromString(prefs.get(kTransMethodKey, AifModel.DEFAULT.toString()));
    } catch (InvalidArgumentException e)
    {
      this.kTransMethod = AifModel.DEFAULT;
    }

    try
    {
      this.analysisType = AnalysisType.fromString(prefs.get(analysisTypeKey, defaultAnalysisType.toString()));
    } catch (InvalidArgumentException e)
    {
      this.analysisType = defaultAnalysisType;
    }
  } // loadPreferences2 method

  /**
   * Constructor, with no {@link AppContext}.
   */
  public MainWindow()
  {
    // A null context makes the constructor below centre the window on screen.
    this(null);
  } // 0-arg constructor


  /**
   * Constructor, with an {@link AppContext}.
   *
   * @param c the application context, which may be {@code null}
   */
  public MainWindow(AppContext c)
  {
    super(c, "DCE-MRI", prefs);

    // iconImage is a static field, so it already exists here even though it is declared at the end
    // of the class.
    this.setIconImage(iconImage);
    // Must come before buildLayout2, which copies scanTR, scanTI, alpha, kTransMethod,
    // concentrationTechnique and analysisType into the widgets.
    this.loadPreferences2(prefs);
    this.buildLayout2();
    this.pack();
    Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension fs = this.getSize();
    // With no application context the window is centred on screen; with one it starts at the
    // top-left corner. Example: a 1920x1080 screen and an 800x600 window give a location of (560,
    // 240).
    if(c == null)
    {
      this.setLocation((ds.width - fs.width) / 2, (ds.height - fs.height) / 2);
    }
    else
    {
      this.setLocation(0, 0);
    }

    FrameUtils.makeFullyVisible(this);
    this.showStatus();
  } // public constructor


  /**
   * Sets up the window layout.
   */
  private void buildLayout2()
  {
    Insets noInsets = new Insets(0, 0, 0, 0);

    // this GUI has no brain-finder
    this.optionsPanel.remove(brainFinderCheckBox);

    // remove the modality selection
    this.quantificationPanel.remove(modalityPanel);

    // remove the echo time
    this.quantificationPanel.remove(scanTEPanel);

    // remove the tissue haematocrit
    this.quantificationPanel.remove(tissueHaematocritPanel);

    // this GUI has no SVD analysis options
    this.quantificationPanel.remove(svdPanel);

    // show the analysis type panel
    this.hiddenPanel.setVisible(true);

    // fix the labels for the constants
    this.arterialRelaxivityLabel.setText("Plasma relaxivity:");
    this.tissueRelaxivityLabel.setText("Interstitium relaxivity:");
    this.arterialHaematocritLabel.setText("Haematocrit:");
    this.arterialHaematocritField.setToolTipText("<html>Enter the blood haematocrit");

    // remove the automatic AIF location button
    this.aifSelectionPanel.remove(this.automaticButton);

    // set up the listeners
    ConcentrationListener concentrationListener = new ConcentrationListener();
    this.saturationRecoveryButton.addActionListener(concentrationListener);
    this.inversionRecoveryButton.addActionListener(concentrationListener);
    this.flashButton.addActionListener(concentrationListener);
    this.semiQuantButton.addActionListener(concentrationListener);

    // show tool tips
    this.saturationRecoveryButton.setToolTipText("<html>Select if you used a <b>Saturation-Recovery</b> sequence");
    this.inversionRecoveryButton.setToolTipText("<html>Select if you used an <b>Inversion-Recovery</b> sequence");
    this.flashButton.setToolTipText("<html>Select if you used a <b>Fast Low-Angle SHot (FLASH)</b> sequence");
    this.semiQuantButton.setToolTipText("<html>Select if the signal change is (approximately) proportional to R<sub>1</sub>");
    this.saturationRecoveryButton.setMargin(noInsets);
    this.inversionRecoveryButton.setMargin(noInsets);
    this.flashButton.setMargin(noInsets);
    this.semiQuantButton.setMargin(noInsets);
    ButtonGroup b1 = new ButtonGroup();
    b1.add(this.saturationRecoveryButton);
    b1.add(this.inversionRecoveryButton);
    b1.add(this.flashButton);
    b1.add(this.semiQuantButton);

    this.trField.setToolTipText("Enter the scan recovery time");
    this.tiField.setToolTipText("Enter the scan inversion time");
    this.alphaField.setToolTipText("Enter the excitation pulse flip angle in degrees");
    this.m0ImageSelector.setBorder(new TitledBorder("M0 image"));

    // set up the gui for the various acquisition method options
    this.parameterPanel.setLayout(new GridBagLayout());
    GridBagConstrainer.constrain(this.parameterPanel, this.saturationRecoveryButton,
                                 0, 0,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.inversionRecoveryButton,
                                 0, 1,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.flashButton,
                                 0, 2,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.semiQuantButton,
                                 0, 3,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.trLabel,
                                 1, 0,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.trField,
                                 2, 0,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.trUnitsLabel,
                                 3, 0,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    // This empty panel in column 4 has weightx 1.0 like the text field. The spare width is
    // therefore split between them instead of all going to the field. Rows 1 and 2 repeat this.
    GridBagConstrainer.constrain(this.parameterPanel, new JPanel(), // padding
                                 4, 0,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding

    GridBagConstrainer.constrain(this.parameterPanel, this.tiLabel,
                                 1, 1,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.tiField,
                                 2, 1,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.tiUnitsLabel,
                                 3, 1,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, new JPanel(), // padding
                                 4, 1,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding

    GridBagConstrainer.constrain(this.parameterPanel, this.alphaLabel,
                                 1, 2,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.alphaField,
                                 2, 2,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, this.alphaUnitsLabel,
                                 3, 2,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.parameterPanel, new JPanel(), // padding
                                 4, 2,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding


    // Spans all five columns, below the four technique rows.
    GridBagConstrainer.constrain(this.parameterPanel, this.m0ImageSelector,
                                 0, 4,              // gridx, gridy
                                 5, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.SOUTHWEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding

    // Filled from the loaded preferences, not the defaults. For example, Float.toString(300f)
    // gives "300.0".
    this.trField.setText(Float.toString(this.scanTR));
    this.tiField.setText(Float.toString(this.scanTI));
    this.alphaField.setText(Float.toString(this.alpha));

    // add the acquisition method to the quantification panel
    GridBagConstrainer.constrain(this.quantificationPanel, this.parameterPanel,
                                 0, 6,              // gridx, gridy
                                 4, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding


    // set up the modelling method options
    ButtonGroup b2 = new ButtonGroup();
    b2.add(this.toftsButton);
    b2.add(this.toftsPlasmaButton);
    this.toftsButton.setMargin(noInsets);
    this.toftsPlasmaButton.setMargin(noInsets);
    this.toftsButton.setToolTipText("Select to perform analysis according to standard Tofts model");
    this.toftsPlasmaButton.setToolTipText("Select to perform analysis with Tofts model with a plasma term");

    // add listeners
    AifSourceListener aifSourceListener = new AifSourceListener();
    this.manualButton.addActionListener(aifSourceListener);
    this.predefinedButton.addActionListener(aifSourceListener);
    this.automaticButton.addActionListener(aifSourceListener);

    // set up the AIF M0 ROI selection
    this.aifM0RoiPanel = new ROIFileSelectionPanel(this, "contains ROIs outlining pixels that define the AIF on the M0 image");
    GridBagConstrainer.constrain(this.aifPanel, this.aifM0RoiLabel,
                                 0, 3,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the ROI selector takes the rest of row
    // 3.
    GridBagConstrainer.constrain(this.aifPanel, this.aifM0RoiPanel,
                                 1, 3,              // gridx, gridy
                                 0, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding

    // set up the analysis type buttons
    ButtonGroup b3 = new ButtonGroup();
    b3.add(this.pixelByPixelButton);
    b3.add(this.roiButton);
    this.pixelByPixelButton.setToolTipText("Select to analyse images pixel-by-pixel");
    this.roiButton.setToolTipText("Select to perform ROI analysis");
    this.pixelByPixelButton.setMargin(noInsets);
    this.roiButton.setMargin(noInsets);

    // add listeners
    AnalysisTypeListener analysisTypeListener = new AnalysisTypeListener();
    this.pixelByPixelButton.addActionListener(analysisTypeListener);
    this.roiButton.addActionListener(analysisTypeListener);

    // set up the ROI analysis selections
    this.tumourRoiPanel = new ROIFileSelectionPanel(this, "contains ROIs outlining pixels that are to be analysed");
    this.tumourM0RoiPanel = new ROIFileSelectionPanel(this, "contains ROIs outlining pixels that are to be analysed on the M0 image");

    this.outputAifPanel = new FileSelectionPanel(this,
                                                 new String[]{"aif"},
                                                 (ImageIcon) null,
                                                 "Arterial Input Function (AIF)",
                                                 "will be written with the AIF used (optional)",
                                                 false);

    this.roiAnalysisPanel.setLayout(new GridBagLayout());
    GridBagConstrainer.constrain(this.roiAnalysisPanel, new JLabel("Tumour ROI file"),
                                 0, 0,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.roiAnalysisPanel, this.tumourRoiPanel,
                                 1, 0,              // gridx, gridy
                                 2, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.roiAnalysisPanel, this.tumourM0RoiLabel,
                                 0, 1,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.roiAnalysisPanel, this.tumourM0RoiPanel,
                                 1, 1,              // gridx, gridy
                                 2, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.roiAnalysisPanel, this.outputAifLabel,
                                 0, 2,              // gridx, gridy
                                 1, 1,              // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the AIF output selector takes the rest
    // of row 2.
    GridBagConstrainer.constrain(this.roiAnalysisPanel, this.outputAifPanel,
                                 1, 2,              // gridx, gridy
                                 0, 1,              // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,          // weightx, weighty
                                 0, 0, 0, 0);       // top, left, bottom, right of external padding

    this.hiddenPanel.setLayout(new GridBagLayout());
    this.hiddenPanel.setBorder(new TitledBorder("Analysis type"));
    JPanel modelTypePanel = new JPanel();
    modelTypePanel.setLayout(new GridBagLayout());
    modelTypePanel.setBorder(new TitledBorder("Analysis method"));
    // RELATIVE places each component just after the previous one in row 0. The padding panel at
    // the end takes all spare space, which keeps the buttons to the left.
    GridBagConstrainer.constrain(modelTypePanel, this.toftsButton,
                                 GridBagConstraints.RELATIVE, 0,            // gridx, gridy
                                 1, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(modelTypePanel, this.toftsPlasmaButton,
                                 GridBagConstraints.RELATIVE, 0,            // gridx, gridy
                                 1, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(modelTypePanel, new JPanel(),              // padding panel
                                 GridBagConstraints.RELATIVE, 0,            // gridx, gridy
                                 1, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.WEST,
                                 1.0, 1.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding
    // set the initial AIF model
    if (this.kTransMethod == AifModel.TOFTS) this.toftsButton.setSelected(true);
    else if (this.kTransMethod == AifModel.EXTENDED_TOFTS) this.toftsPlasmaButton.setSelected(true);
    // The model buttons were selected above with setSelected, which fires no listener; none is
    // attached to them anyway. If the stored model is neither TOFTS nor EXTENDED_TOFTS, both stay
    // unselected and doIt uses AifModel.DEFAULT.
    GridBagConstrainer.constrain(this.hiddenPanel, modelTypePanel,
                                 0, 0,                                      // gridx, gridy
                                 3, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding

    GridBagConstrainer.constrain(this.hiddenPanel, this.pixelByPixelButton,
                                 0, 1,                                      // gridx, gridy
                                 1, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.hiddenPanel, this.roiButton,
                                 1, 1,                                      // gridx, gridy
                                 1, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.WEST,
                                 0.0, 0.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding
    GridBagConstrainer.constrain(this.hiddenPanel, new JPanel(),            // padding panel
                                 2, 1,                                      // gridx, gridy
                                 1, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.WEST,
                                 1.0, 1.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the ROI analysis panel fills the rest
    // of its row. This is also the last component placed before the initial selections. Those
    // selections use doClick, not setSelected, so that ConcentrationListener and
    // AnalysisTypeListener run and decide which fields are visible. ConcentrationListener reaches
    // aifM0RoiPanel and tumourM0RoiPanel, so the clicks must stay after both panels are built.
    GridBagConstrainer.constrain(this.hiddenPanel, this.roiAnalysisPanel,
                                 0, 2,                                      // gridx, gridy
                                 0, 1,                                      // gridwidth, gridheight
                                 GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.WEST,
                                 1.0, 0.0,                                  // weightx, weighty
                                 0, 0, 0, 0);                               // top, left, bottom, right of external padding

    // set the initial technique
    if (this.concentrationTechnique == AcquisitionType.SR) this.saturationRecoveryButton.doClick();
    else if (this.concentrationTechnique == AcquisitionType.IR) this.inversionRecoveryButton.doClick();
    else if (this.concentrationTechnique == AcquisitionType.FLASH) this.flashButton.doClick();
    else this.semiQuantButton.doClick();

    // set the initial analysis type
    if (this.analysisType == AnalysisType.PIXEL_BY_PIXEL) this.pixelByPixelButton.doClick();
    else if (this.analysisType == AnalysisType.ROI) this.roiButton.doClick();

    // fix the tool tips
    this.registerCheckBox.setToolTipText("Select to register the images before calculating DCE-MRI parameters");
    this.tissueRelaxivityField.setToolTipText("<html>Enter the molar relaxivity in the <b>extra-vascular, extra-cellular space</b>");
    this.doItButton.setToolTipText("Perform DCE-MRI analysis");
    this.doneButton.setToolTipText("Finish with DCE-MRI");

    // fix the action description
    this.setActionDescription("DCE-MRI analysis");
  } // buildLayout2() method


  /**
   * For a change in the analysis type selection.
   */
  private final class AnalysisTypeListener implements ActionListener
  {
    /**
     * Listener for analysis type changes.
     *
     * @param e the {@link ActionEvent} giving rise to this call.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // This listener is attached here only to the two analysis-type radio buttons. Pixel mode
      // shows the output image selection and hides the ROI inputs; ROI mode does the reverse.
      JRadioButton source = (JRadioButton)e.getSource();
      if (source == MainWindow.this.pixelByPixelButton)
      {
        MainWindow.this.roiAnalysisPanel.setVisible(false);
        MainWindow.this.outputImageSelectionPanel.setVisible(true);

      }
      else if (source == MainWindow.this.roiButton)
      {
        MainWindow.this.outputImageSelectionPanel.setVisible(false);
        MainWindow.this.roiAnalysisPanel.setVisible(true);
      }
      else System.err.println("Unknown analysis type: " + source.getActionCommand());
      MainWindow.this.pack();
    }
  } // AnalysisTypeListener class


  /**
   * Shows a status message.
   *
   * @param s The message to show.
   */
  @Override
  public void showStatus(String s)
  {
    // A null message leaves only the "DCE-MRI: " prefix.
    if (s != null) this.statusText.setText("DCE-MRI: " + s);
    else this.statusText.setText("DCE-MRI: ");
  } // showStatus method


  /**
   * Performs the analysis by constructing a worker and executing it.
   */
  @Override
  public void doIt() throws InvalidArgumentException
  {
    // make the cursors busy
    this.busyCursors();

    // The finally block restores the cursors as soon as doIt returns or throws. This covers a
    // failed check as well as a started worker.
    try
    {
      // get the threshold for background minimisation
      Double threshold = this.getThreshold();

      // get the number of steady state images
      int nSteadyState = this.getSteadyStates();

      // get the time between images in milliseconds
      float timeBetweenImages = this.getTimeBetweenImages();

      // get the expected contrast arrival time
      float contrastArrivalTime = this.getContrastArrivalTime();

      // get the analysis end time
      Float endAnalysisTime = this.getAnalysisEndTime();

      // check that contrast arrival comes after steady state images (+ 1)
      if (Math.ceil(contrastArrivalTime / timeBetweenImages) - nSteadyState < 0f)
      {
        // Reached when the image in which contrast arrives, ceil(arrival / interval), falls before
        // the last steady-state image.
        this.showStatus("invalid contrast arrival time");
        throw new InvalidArgumentException("contrast arrival before steady state reached");
      }
      // The ceiling is a whole number and nSteadyState is an int, so the difference is an integer
      // and this test rejects a difference of exactly zero. The test above only picks out the
      // negative case for its own message. Example: with 5000 ms between images and arrival at
      // 12000 ms, ceil(2.4) = 3. Three steady-state images fail here, two pass, and four fail the
      // test above.
      if (Math.ceil(contrastArrivalTime / timeBetweenImages) - nSteadyState < 1.0f)
      {
        this.showStatus("invalid contrast arrival time");
        throw new InvalidArgumentException("not enough time between end of the " +
                                                     "steady states and contrast arrival");
      }

      // check that analysis end comes after contrast arrival (+ 1)
      if (endAnalysisTime != null)
      {
        // Contrast arrival and the end of analysis must be at least two image intervals apart,
        // rounded up. With 5000 ms between images and arrival at 12000 ms, an end of 20000 ms
        // gives ceil(1.6) = 2 and passes, while 16000 ms gives ceil(0.8) = 1 and is rejected. A
        // null end time skips this check.
        if (Math.ceil((endAnalysisTime - contrastArrivalTime) / timeBetweenImages) < 2.0f)
        {
          this.showStatus("invalid analysis end time");
          throw new InvalidArgumentException("not enough time between contrast arrival and end of analysis");
        }
      }

      // get the AIF model to use
      AifModel kTransMethod = AifModel.DEFAULT;
      // With neither model button selected, AifModel.DEFAULT is used.
      if (this.toftsButton.isSelected()) kTransMethod = AifModel.TOFTS;
      else if (this.toftsPlasmaButton.isSelected()) kTransMethod = AifModel.EXTENDED_TOFTS;

      // get the AIF ROI file
      String aifRoiFile = null;
      String aifM0RoiFile = null;
      String aifFile = null; // pre-defined AIF file name
      // Only a manual AIF sets aifRoiFile. The registration check further down therefore rejects
      // only that combination.
      if (this.manualButton.isSelected())
      {
        try
        {
          aifRoiFile = this.roiFileSelectionPanel.getFile().getCanonicalPath();
        } catch (UnsetFileException e)
        {
          this.showStatus(e.getMessage());
          throw new InvalidArgumentException(e.getMessage(), e);
        } catch (IOException e)
        {
          this.showStatus(e.getMessage());
          throw new InvalidArgumentException(e.getMessage(), e);
        }

        // get the AIF M0 ROI file, if one is required (i.e. panel is visible)
        if (this.aifM0RoiPanel.isVisible())
        {
          try
          {
            // The visibility of this panel marks the AIF M0 ROI as required. ConcentrationListener
            // and AifSourceListener show it only for a manual AIF with SR, IR or FLASH.
            aifM0RoiFile = this.aifM0RoiPanel.getFile().getCanonicalPath();
          } catch (UnsetFileException e)
          {
            this.showStatus(e.getMessage());
            throw new InvalidArgumentException(e.getMessage(), e);
          } catch (IOException e)
          {
            this.showStatus(e.getMessage());
            throw new InvalidArgumentException(e.getMessage(), e);
          }
        }
      }
      else if (this.predefinedButton.isSelected())
      {
        try
        {
          // In predefined mode the AIF file is required. Any failure to get its path becomes an
          // InvalidArgumentException.
          aifFile = this.aifFileSelectionPanel.getFile().getCanonicalPath();
        } catch (FileNotFoundException e)
        {
          throw new InvalidArgumentException(e.getMessage(), e);
        } catch (UnsetFileException e)
        {
          throw new InvalidArgumentException(e.getMessage(), e);
        } catch (IOException e)
        {
          throw new InvalidArgumentException(e.getMessage(), e);
        }
      }
      else // nothing selected
      {
        // Reached when neither manual nor predefined is selected. This includes the automatic
        // button, which buildLayout2 removes from the panel but still gives a listener.
        throw new InternalError("AIF selection mode is not set");
      }

      // determine concentration estimation method
      AcquisitionType concentrationMethod = null;
      // With assertions disabled and no technique selected, concentrationMethod stays null and no
      // M0 image is loaded.
      if (this.saturationRecoveryButton.isSelected()) concentrationMethod = AcquisitionType.SR;
      else if (this.inversionRecoveryButton.isSelected()) concentrationMethod = AcquisitionType.IR;
      else if (this.flashButton.isSelected()) concentrationMethod = AcquisitionType.FLASH;
      else if (this.semiQuantButton.isSelected()) concentrationMethod = AcquisitionType.SQ;
      else assert false : "unknown [Gd] estimation method";

      // get the recovery or inversion time
      float repetitionTime = this.getRecoveryOrInversionTime();

      // get the flip angle
      float flipAngle = this.getFlipAngle();

      // get arterial and tissue relaxivity
      float arterialRelaxivity = this.getArterialRelaxivity();
      float tissueRelaxivity = this.getTissueRelaxivity();

      // get arterial haematocrit
      float arterialHaematocrit = this.getArterialHaematocrit();

      // check AIF with registration combination
      if (this.registerCheckBox.isSelected() && aifRoiFile != null)
        throw new InvalidArgumentException("definition of AIF from ROIs is not compatible with image registration");

      // get contiguous contrasts
      boolean contiguousContrasts = this.getContiguousContrasts();

      String outputBaseName = null;
      String tumourRoi = null;
      String tumourRoiM0 = null;
      String outputAifFilePath = null;
      // Pixel-by-pixel needs an output base name. Otherwise ROI analysis runs, leaving
      // outputBaseName null and needing the tumour ROI instead.
      if (this.pixelByPixelButton.isSelected()) outputBaseName = this.getOutputBaseName();
      else
      {
        try
        {
          // In ROI mode the tumour ROI is required. The tumour M0 ROI is read only when its panel
          // is visible, which ConcentrationListener arranges for SR, IR and FLASH. An unset file
          // for either ends the run through the outer catch.
          tumourRoi = this.tumourRoiPanel.getFile().getCanonicalPath();

          // get tumour M0 ROI file, if one is required
          if (this.tumourM0RoiPanel.isVisible())
            tumourRoiM0 = this.tumourM0RoiPanel.getFile().getCanonicalPath();

          // get the output AIF file path (if set)
          try
          {
            // The output AIF file is optional, so an unset file leaves the path null. An
            // IOException from resolving a file that is set still reaches the outer catch.
            outputAifFilePath = this.outputAifPanel.getFile().getCanonicalPath();
          } catch (UnsetFileException e)
          {
          }

        } catch (UnsetFileException e)
        {
          this.showStatus(e.getMessage());
          throw new InvalidArgumentException(e.getMessage(), e);
        } catch (IOException e)
        {
          this.showStatus(e.getMessage());
          throw new InvalidArgumentException(e.getMessage(), e);
        }
      }

      // get the number of contrasts
      int nContrasts = this.getNContrasts();

      // get the M0 image for the [Gd] estimation method
      MultiSliceImage m0Image = null;
      // The semi-quantitative method needs no M0 image, so m0Image stays null for it.
      if (concentrationMethod == AcquisitionType.SR ||
        concentrationMethod == AcquisitionType.IR ||
        concentrationMethod == AcquisitionType.FLASH)
        m0Image = this.getM0Image();

      // fire off a worker to perform the analysis
      GammaVariateWorker worker;
      // The arguments are positional and must keep the order of GammaVariateWorker's constructor.
      // repetitionTime carries TI for IR, and both it and flipAngle are zero when the technique
      // does not use them.
      worker = new GammaVariateWorker(this,
                                      outputBaseName,
                                      tumourRoi,
                                      tumourRoiM0,
                                      outputAifFilePath,
                                      contiguousContrasts,
                                      nContrasts,
                                      nSteadyState,
                                      timeBetweenImages,
                                      contrastArrivalTime,
                                      endAnalysisTime,
                                      concentrationMethod,
                                      repetitionTime,
                                      flipAngle,
                                      arterialRelaxivity,
                                      tissueRelaxivity,
                                      arterialHaematocrit,
                                      m0Image,
                                      threshold,
                                      kTransMethod,
                                      this.leadLagControl.getLag(),
                                      aifRoiFile,
                                      aifM0RoiFile,
                                      aifFile,
                                      this.showAIFCheckBox.isSelected(), // show the average AIF?
                                      this.registerCheckBox.isSelected(),
                                      this.smoothingCheckBox.isSelected());
      this.addActionWorker(worker);
      this.showStatus("analysis started ...");
      worker.execute();
    }
    finally
    {
      this.readyCursors();
    }

  } // doIt() method


  /**
   * Get the recovery or inversion time of the scanning method, checking that it is positive.
   *
   * @return the recovery or inversion time in milliseconds, or zero if neither is used
   */
  float getRecoveryOrInversionTime() throws InvalidArgumentException
  {
    // Stays zero for semi-quantitative, which uses neither time. For IR the value returned is the
    // inversion time, despite the variable's name.
    float repetitionTime = 0f;

    if (this.saturationRecoveryButton.isSelected() || this.flashButton.isSelected())
    { // a single recovery time
      // Empty input gets its own message before any parsing.
      if (this.trField.getText().trim().compareTo("") == 0) // TR not entered
      {
        this.showStatus("please enter the recovery time");
        throw new InvalidArgumentException("TR not entered");
      }
      try
      {
        repetitionTime = Float.parseFloat(this.trField.getText().trim());
        // Zero and negative times are rejected. The InvalidArgumentException thrown here is not a
        // NumberFormatException, so it passes through the catch below.
        if (repetitionTime <= 0f) // invalid recovery time
        {
          this.showStatus("invalid recovery time");
          throw new InvalidArgumentException("invalid TR: " +
                                               this.trField.getText().trim() + " (must be greater than zero)");
        }
      } catch (NumberFormatException e) // not a valid recovery time
      {
        this.showStatus("invalid recovery time");
        throw new InvalidArgumentException("invalid TR: " + this.trField.getText().trim());
      }
    }
    else if (this.inversionRecoveryButton.isSelected())
    { // an inversion time for an IR sequence
      if (this.tiField.getText().trim().compareTo("") == 0) // TI not entered
      {
        this.showStatus("please enter the inversion time");
        throw new InvalidArgumentException("TI not entered");
      }
      try
      {
        float f = Float.parseFloat(this.tiField.getText().trim());
        if (f <= 0.0f) // invalid inversion time
        {
          this.showStatus("invalid inversion time");
          throw new InvalidArgumentException("invalid TI: " +
                                               this.tiField.getText().trim() + " (must be greater than zero)");
        }
        // Assigned only after the check, so an invalid TI is never returned.
        repetitionTime = f;
      } catch (NumberFormatException e) // not a valid inversion time
      {
        this.showStatus("invalid inversion time");
        throw new InvalidArgumentException("invalid TI: " + this.tiField.getText().trim());
      }
    }

    return repetitionTime;
  } // getRecoveryOrInversionTime method


  /**
   * Get the scan flip angle, checking that it lies between 0 and 180 degrees.
   *
   * @return the flip angle in degrees, or zero if not a FLASH sequence
   */
  float getFlipAngle() throws InvalidArgumentException
  {
    // Stays zero unless FLASH is selected, the only technique here that uses a flip angle.
    float flipAngle = 0f;

    if (this.flashButton.isSelected())
    { // retrieve the flip angle

      if (this.alphaField.getText().trim().compareTo("") == 0) // flip angle not entered
      {
        this.showStatus("please enter the flip angle");
        throw new InvalidArgumentException("flip angle not entered");
      }
      try
      {
        flipAngle = Float.parseFloat(this.alphaField.getText().trim());
        // Both bounds are exclusive: 0 and 180 are rejected, while 0.5 and 179.5 are accepted.
        if (flipAngle <= 0.0f || flipAngle >= 180.f) // invalid flip angle
        {
          this.showStatus("invalid flip angle");
          throw new InvalidArgumentException("invalid flip angle: " +
                                               this.alphaField.getText().trim() + " (must be greater than zero and less than 180)");
        }
      } catch (NumberFormatException e) // not a valid flip angle
      {
        this.showStatus("invalid flip angle");
        throw new InvalidArgumentException("invalid flip angle: " + this.alphaField.getText().trim());
      }
    }

    return flipAngle;
  } // getFlipAngle method


  /**
   * For a change in the contrast agent estimation technique selection.
   */
  private final class ConcentrationListener implements ActionListener
  {
    /**
     * Listener for technique changes.
     *
     * @param e the {@link ActionEvent} giving rise to this call.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Everything technique-specific is hidden first, so switching technique never leaves the
      // previous technique's fields showing. The branches below turn back on only what the new
      // technique needs.
      MainWindow.this.trLabel.setVisible(false);
      MainWindow.this.trField.setVisible(false);
      MainWindow.this.trUnitsLabel.setVisible(false);
      MainWindow.this.tiLabel.setVisible(false);
      MainWindow.this.tiField.setVisible(false);
      MainWindow.this.tiUnitsLabel.setVisible(false);
      MainWindow.this.alphaLabel.setVisible(false);
      MainWindow.this.alphaField.setVisible(false);
      MainWindow.this.alphaUnitsLabel.setVisible(false);
      MainWindow.this.m0ImageSelector.setVisible(false);
      MainWindow.this.aifM0RoiLabel.setVisible(false);
      MainWindow.this.aifM0RoiPanel.setVisible(false);
      MainWindow.this.tumourM0RoiLabel.setVisible(false);
      MainWindow.this.tumourM0RoiPanel.setVisible(false);

      if (MainWindow.this.saturationRecoveryButton.isSelected() || MainWindow.this.flashButton.isSelected())
      {
        MainWindow.this.trLabel.setVisible(true);
        MainWindow.this.trField.setVisible(true);
        MainWindow.this.trUnitsLabel.setVisible(true);
        if (MainWindow.this.flashButton.isSelected())
        {
          MainWindow.this.alphaLabel.setVisible(true);
          MainWindow.this.alphaField.setVisible(true);
          MainWindow.this.alphaUnitsLabel.setVisible(true);
        }
        MainWindow.this.m0ImageSelector.setVisible(true);
        // The AIF M0 ROI is needed only when the AIF comes from ROIs drawn by hand.
        if (MainWindow.this.manualButton.isSelected())
        { // AIF is set by definition of ROI
          MainWindow.this.aifM0RoiLabel.setVisible(true);
          MainWindow.this.aifM0RoiPanel.setVisible(true);
        }
        // Shown whatever the analysis type; it only appears on screen while roiAnalysisPanel is
        // visible.
        MainWindow.this.tumourM0RoiLabel.setVisible(true);
        MainWindow.this.tumourM0RoiPanel.setVisible(true);
      }
      else if (MainWindow.this.inversionRecoveryButton.isSelected())
      {
        MainWindow.this.tiLabel.setVisible(true);
        MainWindow.this.tiField.setVisible(true);
        MainWindow.this.tiUnitsLabel.setVisible(true);
        MainWindow.this.m0ImageSelector.setVisible(true);
        if (MainWindow.this.manualButton.isSelected())
        { // AIF is set by definition of ROI
          MainWindow.this.aifM0RoiLabel.setVisible(true);
          MainWindow.this.aifM0RoiPanel.setVisible(true);
        }
        MainWindow.this.tumourM0RoiLabel.setVisible(true);
        MainWindow.this.tumourM0RoiPanel.setVisible(true);
      }
      else if (MainWindow.this.semiQuantButton.isSelected())
      {
        ; // nothing to do
      }
      else
      {
        assert false : "unknown [contrast agent] estimation method";
      }
      // pack resizes the window to fit the components that are now visible.
      MainWindow.this.pack();
      MainWindow.this.repaint();
    }
  } // ConcentrationListener class


  /**
   * For a change in the AIF source buttons selection.
   */
  private final class AifSourceListener implements ActionListener
  {
    /**
     * Listener for AIF source changes.
     *
     * @param e the {@link ActionEvent} giving rise to this call.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Hidden first, then shown again only when required.
      MainWindow.this.aifM0RoiLabel.setVisible(false);
      MainWindow.this.aifM0RoiPanel.setVisible(false);

      // This must agree with ConcentrationListener: the AIF M0 ROI is shown only for a manual AIF
      // with a technique other than semi-quantitative. doIt treats the panel's visibility as
      // meaning the file is required.
      if (MainWindow.this.manualButton.isSelected() && !MainWindow.this.semiQuantButton.isSelected())
      {
        MainWindow.this.aifM0RoiLabel.setVisible(true);
        MainWindow.this.aifM0RoiPanel.setVisible(true);
      }
      MainWindow.this.pack();
      MainWindow.this.repaint();
    }
  } // AifSourceListener class


  /**
   * Get the M0 image used for contrast agent concentration estimation.
   *
   * @return MultiSliceImage
   */
  MultiSliceImage getM0Image() throws InvalidArgumentException
  {
    MultiSliceImage m0Image = null;
    File m0ImageFile = null;

    try
    {
      // An unset selector is reported here. The checks below catch an empty path or a directory.
      m0ImageFile = this.m0ImageSelector.getFile();
    } catch (UnsetFileException e)
    {
      this.showStatus("set M0 image");
      throw new InvalidArgumentException("please set a valid file for M0 image");
    }
    if (m0ImageFile.toString().trim().compareTo("") == 0) // M0 image not set
    {
      this.showStatus("set m0 image");
      throw new InvalidArgumentException("please set M0 image");
    }
    else if (m0ImageFile.isDirectory())
    {
      this.showStatus("set M0 image");
      throw new InvalidArgumentException("please set M0 image");
    }
    else
    { // M0 image file exists

      // open the input image(s)
      try
      {
        // A failure to open the image becomes an InvalidArgumentException, so doIt stops before
        // any worker is created.
        m0Image = MultiSliceImage.getInstance(m0ImageFile.toString());
      } catch (MultiSliceImageException e)
      {
        this.showStatus("couldn't open M0 image");
        throw new InvalidArgumentException("could not open M0 image: " + e.getMessage());
      } catch (IOException e)
      {
        throw new InvalidArgumentException("could not open M0 image: " + e.getMessage());
      }
    }

    return m0Image;
  } // getM0Image method


  /**
   * Setup the default values for the window fields.
   */
  @Override
  public void setDefaults()
  {
    // Superclass defaults are applied first. The buttons use doClick so the listeners update which
    // fields are visible. Stored preferences are left unchanged.
    super.setDefaults();

    // technique defaults
    if (MainWindow.defaultTechnique == AcquisitionType.SR) this.saturationRecoveryButton.doClick();
    else if (MainWindow.defaultTechnique == AcquisitionType.IR) this.inversionRecoveryButton.doClick();
    else if (MainWindow.defaultTechnique == AcquisitionType.FLASH) this.flashButton.doClick();
    else this.semiQuantButton.doClick();

    // scan TR
    this.trField.setText(Float.toString(MainWindow.defaultScanTR));

    // scan TI
    this.tiField.setText(Float.toString(MainWindow.defaultScanTI));

    // alpha
    this.alphaField.setText(Float.toString(MainWindow.defaultAlpha));

    // K<sup>trans</sup> method default
    if (AifModel.DEFAULT == AifModel.TOFTS) this.toftsButton.doClick();
    else if (AifModel.DEFAULT == AifModel.EXTENDED_TOFTS) this.toftsPlasmaButton.doClick();

    // analysis type default
    if (MainWindow.defaultAnalysisType == AnalysisType.PIXEL_BY_PIXEL) this.pixelByPixelButton.doClick();
    else if (MainWindow.defaultAnalysisType == AnalysisType.ROI) this.roiButton.doClick();

    this.showStatus("defaults set");
  } // setDefaults() method


  /**
   * Save the program's preferences.
   *
   * @param p Where to store the preferences.
   */
  @Override
  public void savePreferences(final Preferences p) throws InvalidArgumentException
  {
    // The superclass writes its values first, so they stay saved even if a check below throws.
    super.savePreferences(p);

    // make sure text fields have been parsed
    Float scanTR = null;
    // Each value is checked only when the selected technique uses it. An empty field is skipped,
    // which leaves any earlier stored value in place. All checks run before this method writes
    // anything, so one invalid entry stores none of this class's keys.
    if (this.saturationRecoveryButton.isSelected() || this.flashButton.isSelected())
    {
      if (this.trField.getText().trim().compareTo("") != 0)
      {
        try
        {
          scanTR = Float.valueOf(this.trField.getText().trim());
          if (scanTR <= 0.0) // invalid recovery time
          {
            this.showStatus("invalid scan TR");
            throw new InvalidArgumentException("invalid non-positive recovery time");
          }
        } catch (NumberFormatException e) // not a valid recovery time
        {
          this.showStatus("invalid scan TR");
          throw new InvalidArgumentException("invalid scan TR: " + this.trField.getText().trim());
        }
      }
    }
    Float scanTI = null;
    if (this.inversionRecoveryButton.isSelected())
    {
      if (this.tiField.getText().trim().compareTo("") != 0)
      {
        try
        {
          scanTI = Float.valueOf(this.tiField.getText().trim());
          if (scanTI <= 0.0) // invalid inversion time
          {
            this.showStatus("invalid scan TI");
            throw new InvalidArgumentException("invalid non-positive inversion time");
          }
        } catch (NumberFormatException e) // not a valid inversion time
        {
          this.showStatus("invalid scan TI");
          throw new InvalidArgumentException("invalid  scan TI: " + this.tiField.getText().trim());
        }
      }
    }
    Float alpha = null;
    if (this.flashButton.isSelected())
    {
      if (this.alphaField.getText().trim().compareTo("") != 0)
      {
        try
        {
          alpha = Float.valueOf(this.alphaField.getText().trim());
          // The same open range as in getFlipAngle: 0 and 180 are both rejected.
          if (alpha <= 0.0 || alpha >= 180.) // invalid angle
          {
            this.showStatus("invalid flip angle");
            throw new InvalidArgumentException("invalid flip angle");
          }
        } catch (NumberFormatException e) // not a valid flip angle
        {
          this.showStatus("invalid flip angle");
          throw new InvalidArgumentException("invalid scan angle: " + this.alphaField.getText().trim());
        }
      }
    }

    // save concentration estimation technique
    if (this.saturationRecoveryButton.isSelected())
    {
      // Stored by toString name. loadPreferences2 reads the name back with fromString and falls
      // back to the default if it is not recognised.
      p.put(concentrationTechniqueKey, AcquisitionType.SR.toString());
      // TR is stored for both SR and FLASH. Only the selected technique's values are written;
      // stored values for other techniques stay as they were.
      if (scanTR != null) p.putFloat(scanTRKey, scanTR);
    }
    else if (this.inversionRecoveryButton.isSelected())
    {
      p.put(concentrationTechniqueKey, AcquisitionType.IR.toString());
      if (scanTI != null) p.putFloat(scanTIKey, scanTI);
    }
    else if (this.flashButton.isSelected())
    {
      p.put(concentrationTechniqueKey, AcquisitionType.FLASH.toString());
      // FLASH stores TR and the flip angle together.
      if (scanTR != null) p.putFloat(scanTRKey, scanTR);
      if (alpha != null) p.putFloat(alphaKey, alpha);
    }
    else if (this.semiQuantButton.isSelected())
    {
      // Semi-quantitative uses no TR, TI or flip angle, so only the technique is stored.
      p.put(concentrationTechniqueKey, AcquisitionType.SQ.toString());
    }

    // save K<trans> method parameters
    if (this.toftsButton.isSelected())
      p.put(kTransMethodKey, AifModel.TOFTS.toString());
    else if (this.toftsPlasmaButton.isSelected())
      p.put(kTransMethodKey, AifModel.EXTENDED_TOFTS.toString());

    // save analysis type parameters
    if (this.pixelByPixelButton.isSelected())
      p.put(analysisTypeKey, AnalysisType.PIXEL_BY_PIXEL.toString());
    else if (this.roiButton.isSelected())
      p.put(analysisTypeKey, AnalysisType.ROI.toString());

    this.showStatus("settings saved");
  } // savePreferences method

  /**
    * The app's icon image, as GIF data.
    */
  private static final Image iconImage = Toolkit.getDefaultToolkit().createImage(new byte[]{71, 73, 70, 56, 57, 97, 32, 0, 32, 0, -29, 0, 0, 0, 0, 0, 76, 76, 76, 0, 0, -1, -1, 0, 0, -91, 120, -46, -103, -103, -103, -1, -76, -76, -31, -76, -46, -1, -61, -61, -1, -46, -46, -31, -46, -16, -29, -29, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 44, 0, 0, 0, 0, 32, 0, 32, 0, 0, 4, -117, -112, -79, 82, -92, -67, 56, 107, 27, -62, -2, -96, 5, 0, 97, -87, -115, 102, 42, -110, 106, -118, -74, -26, -101, 25, 52, 44, -55, -41, -96, 15, -75, 59, -78, 23, 3, 79, -94, -21, -123, 126, 64, -117, 16, 83, 52, -60, -110, -60, -127, -90, 121, -124, 46, 63, -44, 13, -114, 113, 5, 101, 49, -37, 110, -88, -23, 92, 97, -60, -91, 93, -103, -79, -43, -39, -118, 55, -24, -48, -58, -115, 51, -41, 54, -28, -99, 30, -57, -95, -23, 126, 82, 124, 102, 74, -126, -125, 108, 73, 127, 121, -119, -122, -125, 56, 110, -121, -120, 59, -112, -111, 35, 52, 70, -107, 80, -103, 72, -100, -99, -98, -99, 1, 5, -97, -93, -92, 63, -95, 118, 39, -102, -88, 90, -86, -120, -84, 27, 17, 0, 59});
} // Class MainWindow
