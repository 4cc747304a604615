/*
 * Provides a Swing frame that gathers the settings for a perfusion analysis of a multi-contrast
 * image series, checks them and hands them to a PerfusionWorker. The constructor first reads saved
 * values from a java.util.prefs node into the parameter fields. buildLayout then seeds the
 * controls from those fields and wires listeners that adjust labels and visibility for the chosen
 * modality, arrival units and AIF mode. doIt reads the controls through the get methods, which
 * convert scan numbers to seconds and report errors both in the status line and as
 * InvalidArgumentException. savePreferences runs similar checks before writing anything back, and
 * refreshRoamingResponse places arrival and end markers on the roaming response graph.
 */
package com.velsavia.apps.perfusion;

import com.velsavia.apps.perfusion.Perfusion.AcquisitionType;
import com.velsavia.display.AppContext;
import com.velsavia.dicom.Modality;
import com.velsavia.graph.DataSet;
import com.velsavia.io.UnsetFileException;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.OutputImageSelectionPanel;
import com.velsavia.multisliceimage.roi.ROIFileSelectionPanel;
import com.velsavia.util.FileSelectionPanel;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MultiContrastAnalysisFrame;

import java.awt.Container;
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main application frame for image perfusion.
 */
public class PerfusionAnalysis extends MultiContrastAnalysisFrame
{
	/**
	 * Title used by both convenience constructors; the three-argument constructor lets a caller
	 * pass a different one.
	 */
	private static final String TITLE = "Perfusion Analysis";
	/**
	 * Absolute node path under the user preference root; userNode turns it into the node that both
	 * convenience constructors read their defaults from.
	 */
	private static final String PREFERENCES_PATH = "/com/velsavia/apps/perfusion";

	/* Preference keys */
	static final String THRESHOLD_KEY = "threshold";
	static final String TIME_BETWEEN_IMAGES_KEY = "timeBetweenImages";
	static final String STEADY_STATES_KEY = "steadyStates";
	static final String APPLY_BRAIN_FINDER_KEY = "applyBrainFinder";
	static final String PRE_REGISTER_KEY = "preRegister";
	static final String APPLY_SMOOTHING_KEY = "applySmoothing";
	/**
	 * Holds the toString form of a Modality; loadPreferences parses it back, and savePreferences
	 * only ever writes the CT or MR constant.
	 */
	static final String MODALITY_KEY = "modality";
	static final String SCAN_TE_KEY = "scanTE";
	static final String ARTERIAL_RELAXIVITY_KEY = "arterialRelaxivity";
	static final String TISSUE_RELAXIVITY_KEY = "tissueRelaxivity";
	static final String ARTERIAL_HAEMATOCRIT_KEY = "arterialHaematocrit";
	static final String TISSUE_HAEMATOCRIT_KEY = "tissueHaematocrit";
	static final String SVD_THRESHOLD_PERCENT_KEY = "svdThresholdPercent";
	static final String ARRIVAL_TIME_UNITS_KEY = "arrivalTimeUnits";
	/**
	 * The value under this key is in whichever units ARRIVAL_TIME_UNITS_KEY records, so the two
	 * keys belong together: a stored 5 means scan 5 in one case and 5 seconds in the other.
	 */
	static final String CONTRAST_ARRIVAL_KEY = "contrastArrivalTimeOrScan";
	static final String ANALYSIS_END_KEY = "analysisEndTimeOrScan";
	/**
	 * Stored as the toString of an AifSelectionMode and read back through AifSelectionMode.parse;
	 * text that cannot be parsed falls back to the default mode.
	 */
	static final String AIF_SELECTION_MODE_KEY = "AIFSelectionMode";
	static final String AUTO_AIF_CANDIDATE_PIXELS_KEY = "autoAIFNCandidatePixels";
	static final String AUTO_AIF_PIXELS_KEY = "autoAIFNPixels";
	protected static final String AIF_LEAD_LAG_KEY = "AIFLeadLag";
	static final String SHOW_AIF_KEY = "showAIF";
	private static String WRITE_AUTO_AIF_ROIS_KEY = "writeAutoAIFROIs";


	/* default values */
	private static final Double DEFAULT_THRESHOLD = null;
	/**
	 * Seconds between consecutive images; used when no value is stored or the stored text cannot
	 * be read as a float.
	 */
	static final float DEFAULT_TIME_BETWEEN_IMAGES = 3.0f;
	/**
	 * Passed to the superclass constructor together with the label "time point".
	 */
	private static final int DEFAULT_MAX_TIME_POINTS = 30;
	/**
	 * Default for the steady-state spinner; the spinner is also built with this value, so it must
	 * lie inside that spinner's 0 to 997 range.
	 */
	static final int DEFAULT_UNUSED_INT = 1;
	/**
	 * These three flags are, in order, the defaults for the Brain Finder, registration and
	 * smoothing check boxes, as used by loadPreferences and setDefaults.
	 */
	static final boolean DEFAULT_UNUSED_FLAG_A = false;
	static final boolean DEFAULT_UNUSED_FLAG_B = false;
	static final boolean DEFAULT_UNUSED_FLAG_C = false;
	static final Modality DEFAULT_MODALITY = Modality.MAGNETIC_RESONANCE;
	/**
	 * Echo time in milliseconds, matching the units label shown beside the scan TE field.
	 */
	static final float DEFAULT_SCAN_TE = 60.0f;
	static final float DEFAULT_ARTERIAL_RELAXIVITY = 1.0f;
	static final float DEFAULT_TISSUE_RELAXIVITY = 1.0f;
	/**
	 * Both haematocrit defaults must lie strictly between 0 and 1 to pass the checks in
	 * getArterialHaematocrit and getTissueHaematocrit.
	 */
	static final float DEFAULT_ARTERIAL_HAEMATOCRIT = 0.45f;
	static final float DEFAULT_TISSUE_HAEMATOCRIT = 0.45f;
	/**
	 * Percentage of the maximum singular value; also the starting value of the SVD spinner, whose
	 * range is 1 to 100.
	 */
	static final int DEFAULT_SVD_THRESHOLD_PERCENT = 20;
	static final ArrivalTimeUnits DEFAULT_ARRIVAL_TIME_UNITS = ArrivalTimeUnits.SCAN_NUMBER;
	/**
	 * Read in the default arrival units, so with SCAN_NUMBER it means scan 2, which
	 * getContrastArrivalTime turns into (2 - 1) * 3 = 3 seconds at the default spacing.
	 */
	static final float DEFAULT_CONTRAST_ARRIVAL = 2.0f;
	/**
	 * Sentinel for no analysis end: buildLayout shows any stored value of 0 or less as a blank
	 * field, and savePreferences writes -1 whenever the field is blank.
	 */
	static final float DEFAULT_ANALYSIS_END = -1;
	static final AifSelectionMode DEFAULT_AIF_SELECTION_MODE = AifSelectionMode.MANUAL;
	/**
	 * Must stay within 1 to MAX_CANDIDATE_PIXELS_LIMIT, because the SpinnerNumberModel built in
	 * buildLayout throws IllegalArgumentException for a starting value outside its bounds.
	 */
	static final int DEFAULT_AUTO_AIF_CANDIDATE_PIXELS = 500;
	/**
	 * Must stay within 1 to MAX_AUTO_AIF_PIXELS_LIMIT for the same reason as the candidate count
	 * above.
	 */
	static final int DEFAULT_AUTO_AIF_PIXELS = 20;
	static final boolean DEFAULT_SHOW_AIF = true;
	static final boolean DEFAULT_WRITE_AUTO_AIF_ROIS = false;

	private static final int MAX_CANDIDATE_PIXELS = 1000;
	private static final String SECONDS_UNITS = "seconds";
	private static final String EMPTY_STRING = "";

	/* Label texts for the contrast arrival and analysis end fields. */
	private static final String ARRIVAL_TIME_LABEL = "Time of contrast arrival";
	private static final String ARRIVAL_SCAN_LABEL = "Scan number at contrast arrival";
	private static final String ANALYSIS_END_TIME_LABEL = "Analysis end time";
	private static final String ANALYSIS_END_SCAN_LABEL = "Analysis end scan number";
	/**
	 * Upper bounds of the two auto-AIF spinners; because 2000 exceeds 50, PixelCountSyncListener
	 * can always raise the candidate count to the pixel count.
	 */
	private final static Integer MAX_CANDIDATE_PIXELS_LIMIT = Integer.valueOf(2000);
	private final static Integer MAX_AUTO_AIF_PIXELS_LIMIT = Integer.valueOf(50);

	/* Instance variables */
	private JTextField thresholdField = new JTextField();
	private JTextField timeBetweenImagesField = new JTextField();
	/**
	 * Accepts 0 to 997 steady-state images in steps of 1; it starts at the default, and
	 * buildLayout then replaces that with the loaded value.
	 */
	private JSpinner steadyStatesSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_UNUSED_INT, 0, 997, 1));
	private JRadioButton mriButton = new JRadioButton("MRI");
	private JRadioButton ctButton = new JRadioButton("X-ray CT");
	private JTextField scanTEField = new JTextField();
	protected JPanel modalityPanel = new JPanel();
	protected JPanel relaxivityPanel = new JPanel();
	protected JPanel scanTEPanel = new JPanel();
	protected JLabel arterialRelaxivityLabel = new JLabel("Arterial relaxivity:");
	protected JLabel tissueRelaxivityLabel = new JLabel("Tissue relaxivity:");
	protected JLabel arterialHaematocritLabel = new JLabel("Arterial haematocrit:");
	private JTextField arterialRelaxivityField = new JTextField();
	protected JTextField tissueRelaxivityField = new JTextField();
	protected JTextField arterialHaematocritField = new JTextField();
	private JTextField tissueHaematocritField = new JTextField();
	protected JPanel tissueHaematocritPanel = new JPanel();
	/**
	 * Whole percentages from 1 to 100; getSVDThresholdPercent turns the Integer value into a float
	 * for the worker.
	 */
	private JSpinner svdThresholdSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_SVD_THRESHOLD_PERCENT, 1, 100, 1));
	protected JPanel svdPanel = new JPanel();
	/**
	 * Row of pre-processing check boxes that buildLayout places inside the inherited
	 * imageInputPanel rather than in the content pane.
	 */
	JPanel optionsPanel = new JPanel();
	protected JPanel quantificationPanel = new JPanel();
	/**
	 * Added to the content pane but made invisible at the end of buildLayout, so it takes no space
	 * unless something makes it visible.
	 */
	protected JPanel hiddenPanel = new JPanel();
	protected JCheckBox registerCheckBox = new JCheckBox("Register images");
	protected JCheckBox smoothingCheckBox = new JCheckBox("Apply smoothing filter");
	protected JCheckBox brainFinderCheckBox = new JCheckBox("Use Brain Finder");

	protected JRadioButton scanNumberButton = new JRadioButton("By scan number");
	protected JRadioButton scanTimeButton = new JRadioButton("By scan time");
	private final JTextField contrastArrivalField = new JTextField();
	private final JLabel contrastArrivalLabel = new JLabel();
	private final JLabel contrastArrivalUnitsLabel = new JLabel();
	private final JTextField analysisEndField = new JTextField();
	private final JLabel analysisEndLabel = new JLabel();
	private final JLabel analysisEndUnitsLabel = new JLabel();
	/**
	 * Null until buildLayout creates it from the loaded aifLeadLag; doIt, savePreferences and
	 * setDefaults all dereference it, so none of them may run before the layout is built.
	 */
	protected LeadLagControl leadLagControl;
	protected JPanel aifPanel = new JPanel();
	protected JPanel aifSelectionPanel = new JPanel();
	protected JCheckBox showAIFCheckBox = new JCheckBox("Show AIF graph");
	protected JRadioButton manualButton = new JRadioButton("Manual");
	protected JRadioButton predefinedButton = new JRadioButton("Predefined");
	protected JRadioButton automaticButton = new JRadioButton("Automatic");
	private final JLabel aifFileLabel = new JLabel("AIF file");
	private final JLabel aifROIFileLabel = new JLabel("AIF ROI file");
	private JLabel candidatePixelsLabel = new JLabel("No. of candidate pixels: ");
	/**
	 * Created in buildLayout because its model needs the loaded candidate count;
	 * AIFSelectionListener and PixelCountSyncListener both read it, so neither may fire before
	 * then.
	 */
	protected JSpinner candidatePixelsSpinner;

	private JLabel pixelsLabel = new JLabel("No. of pixels: ");
	protected JSpinner pixelsSpinner;
	private JPanel autoAIFPanel = new JPanel();
	private JCheckBox writePixelsCheckBox = new JCheckBox("Write pixels found by Auto-AIF to file");
	/**
	 * Built inside buildLayout; AIFSelectionListener changes its visibility, so the AIF mode
	 * buttons must not be clicked before it exists.
	 */
	protected ROIFileSelectionPanel roiFileSelectionPanel;
	/**
	 * Final, so it is assigned exactly once in the constructor, before buildLayout places it in
	 * the AIF panel and the AIF mode buttons start toggling its visibility.
	 */
	protected final FileSelectionPanel aifFileSelectionPanel;
	/**
	 * Supplies the path read by getOutputBaseName; busyCursors and readyCursors disable and
	 * re-enable it around doIt.
	 */
	ImageSelectionPanel outputImageSelectionPanel = new OutputImageSelectionPanel();

	/* Parameters */
	Double thresholdValue;
	/**
	 * These fields, together with thresholdValue above them, hold the values read by
	 * loadPreferences; within this class only buildLayout reads them, to seed the controls, while
	 * doIt and savePreferences read the controls themselves.
	 */
	float timeBetweenImages;
	Modality modality;
	int steadyStates;
	int svdThresholdPercent;
	float scanTE;
	float arterialRelaxivity;
	float tissueRelaxivity;
	float arterialHaematocrit;
	float tissueHaematocrit;
	ArrivalTimeUnits arrivalTimeUnits;
	/**
	 * Kept in the units given by arrivalTimeUnits; nothing here converts it to seconds.
	 */
	float contrastArrivalTimeOrScan;
	/**
	 * A value of 0 or less stands for no analysis end, and buildLayout then leaves the end field
	 * blank.
	 */
	float analysisEndTimeOrScan;
	AifSelectionMode aifSelectionMode;
	int autoAIFNPixels;
	int autoAIFNCandidatePixels;
	private boolean writeAutoAIFROIs;
	private boolean applyBrainFinder;
	private boolean preRegister;
	private boolean applySmoothing;
	private boolean showAIF;
	private int aifLeadLag;

	/**
	 * Load the preferences from the storage provided.
	 *
	 * @param preferences preferences storage.
	 */
	private void loadPreferences(java.util.prefs.Preferences preferences)
	{
		// cannot use getDouble() as this has a NULL value
		try
		{
			// Preferences offers no way to read a double with a null default, so the threshold is
			// read as text. A missing key or a stored empty string yields "", Double.valueOf("")
			// throws NumberFormatException, and the catch turns that into null, meaning no
			// threshold. A stored "150.0" yields 150.0.
			this.thresholdValue = Double.valueOf(preferences.get(THRESHOLD_KEY,
																 DEFAULT_THRESHOLD == null ? "" : DEFAULT_THRESHOLD.toString()));
		}
		catch (NumberFormatException ne)
		{
			this.thresholdValue = null;
		}
		// getFloat, getInt and getBoolean return the supplied default both when the key is absent
		// and when its stored text cannot be parsed, so these reads need no exception handling.
		this.timeBetweenImages = preferences.getFloat(TIME_BETWEEN_IMAGES_KEY, DEFAULT_TIME_BETWEEN_IMAGES);
		this.steadyStates = preferences.getInt(STEADY_STATES_KEY, DEFAULT_UNUSED_INT);
		this.applyBrainFinder = preferences.getBoolean(APPLY_BRAIN_FINDER_KEY, DEFAULT_UNUSED_FLAG_A);
		this.preRegister = preferences.getBoolean(PRE_REGISTER_KEY, DEFAULT_UNUSED_FLAG_B);
		this.applySmoothing = preferences.getBoolean(APPLY_SMOOTHING_KEY, DEFAULT_UNUSED_FLAG_C);
		try
		{
			// Modality.parse reports unknown text with InvalidArgumentException, which is caught
			// so that a damaged stored modality falls back to DEFAULT_MODALITY instead of stopping
			// construction.
			this.modality = Modality.parse(preferences.get(MODALITY_KEY, DEFAULT_MODALITY.toString()));
		}
		catch (com.velsavia.util.InvalidArgumentException e)
		{
			this.modality = DEFAULT_MODALITY;
		}
		this.scanTE = preferences.getFloat(SCAN_TE_KEY, DEFAULT_SCAN_TE);
		this.arterialRelaxivity = preferences.getFloat(ARTERIAL_RELAXIVITY_KEY, DEFAULT_ARTERIAL_RELAXIVITY);
		this.tissueRelaxivity = preferences.getFloat(TISSUE_RELAXIVITY_KEY, DEFAULT_TISSUE_RELAXIVITY);
		this.arterialHaematocrit = preferences.getFloat(ARTERIAL_HAEMATOCRIT_KEY, DEFAULT_ARTERIAL_HAEMATOCRIT);
		this.tissueHaematocrit = preferences.getFloat(TISSUE_HAEMATOCRIT_KEY, DEFAULT_TISSUE_HAEMATOCRIT);
		this.svdThresholdPercent = preferences.getInt(SVD_THRESHOLD_PERCENT_KEY, DEFAULT_SVD_THRESHOLD_PERCENT);
		try
		{
			// Same fallback as for the modality: text that does not parse gives
			// DEFAULT_ARRIVAL_TIME_UNITS.
			this.arrivalTimeUnits = ArrivalTimeUnits.parse(preferences.get(ARRIVAL_TIME_UNITS_KEY, DEFAULT_ARRIVAL_TIME_UNITS.toString()));
		}
		catch (com.velsavia.util.InvalidArgumentException e)
		{
			this.arrivalTimeUnits = DEFAULT_ARRIVAL_TIME_UNITS;
		}
		// Both values stay in their stored units; conversion to seconds happens only when the
		// controls are read, in getContrastArrivalTime and getAnalysisEndTime.
		this.contrastArrivalTimeOrScan = preferences.getFloat(CONTRAST_ARRIVAL_KEY, DEFAULT_CONTRAST_ARRIVAL);
		this.analysisEndTimeOrScan = preferences.getFloat(ANALYSIS_END_KEY, DEFAULT_ANALYSIS_END);
		try
		{
			this.aifSelectionMode = AifSelectionMode.parse(preferences.get(AIF_SELECTION_MODE_KEY, DEFAULT_AIF_SELECTION_MODE.toString()));
		}
		catch (com.velsavia.util.InvalidArgumentException e)
		{
			this.aifSelectionMode = DEFAULT_AIF_SELECTION_MODE;
		}
		this.autoAIFNCandidatePixels = preferences.getInt(AUTO_AIF_CANDIDATE_PIXELS_KEY, DEFAULT_AUTO_AIF_CANDIDATE_PIXELS);
		this.autoAIFNPixels = preferences.getInt(AUTO_AIF_PIXELS_KEY, DEFAULT_AUTO_AIF_PIXELS);
		// A lead/lag that was never stored defaults to 0; this value has to be loaded before
		// buildLayout creates leadLagControl from it.
		this.aifLeadLag = preferences.getInt(AIF_LEAD_LAG_KEY, 0);
		this.showAIF = preferences.getBoolean(SHOW_AIF_KEY, DEFAULT_SHOW_AIF);
		this.writeAutoAIFROIs = preferences.getBoolean(WRITE_AUTO_AIF_ROIS_KEY, DEFAULT_WRITE_AUTO_AIF_ROIS);
	}

	/**
	 * Get the user preferences node with the given path.
	 *
	 * @param nodeSpecifier the path of the node.
	 * @return the node with the given name
	 */
	static Preferences userNode(String nodeSpecifier)
	{
		// Preferences.node creates the node, and any ancestors that do not yet exist, so on a
		// first run the caller still gets a node whose reads all return the defaults.
		return Preferences.userRoot().node(nodeSpecifier);
	}

	/**
	 * Default constructor.
	 */
	public PerfusionAnalysis()
	{
		// The null AppContext makes the full constructor centre the frame on the screen.
		this((AppContext) null, TITLE, userNode(PREFERENCES_PATH));
	}

	/**
	 * Constructor which specifies the AppContext.
	 *
	 * @param appContext the AppContext for GUI applications.
	 */
	public PerfusionAnalysis(AppContext appContext)
	{
		// With an AppContext the full constructor puts the frame at the top-left corner of the
		// screen.
		this(appContext, TITLE, userNode(PREFERENCES_PATH));
	}

	/**
	 * Constructor which specifies the AppContext, title and preferences.
	 *
	 * @param appContext  the AppContext for GUI applications, or null.
	 * @param title       the title for this frame.
	 * @param preferences the user preferences (where the constructor should look for defaults).
	 */
	public PerfusionAnalysis(AppContext appContext,
											String title,
											java.util.prefs.Preferences preferences)
	{
		// Hands the superclass the title, the "time point" label, the time-point count and the
		// preferences before any of this class's own setup runs.
		super(appContext,
			  title,
			  "time point",
			  DEFAULT_MAX_TIME_POINTS,
			  preferences);

		// ICON_IMAGE is static, so it is already built from its byte array when any constructor
		// runs, even though it is declared at the end of the class.
		this.setIconImage(ICON_IMAGE);

		this.loadPreferences(preferences); // we need to do this before leadLagControl is constructed

		// Created before buildLayout because that method adds this panel to the AIF panel and
		// clicks an AIF mode button whose listener changes the panel's visibility.
		this.aifFileSelectionPanel = new FileSelectionPanel(PerfusionAnalysis.this,
															new String[]{"aif"},
															(ImageIcon) null,
															"Arterial InputFunction (AIF)",
															"lists the AIF (contrast agent concentration values)",
															true);

		// Seeds the controls from the fields loadPreferences has just filled, so it must follow
		// that call.
		this.buildLayout();

		// pack sizes the frame to its laid-out contents; the resulting size is needed below to
		// centre the frame.
		this.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Standalone use centres the frame: on a 1920 by 1080 screen a 600 by 800 frame goes to
		// (660, 140). With an application context the frame is placed at the origin instead.
		if (appContext == null)
			this.setLocation((screenSize.width - frameSize.width) / 2,
							 (screenSize.height - frameSize.height) / 2);
		else
			this.setLocation(0, 0);

		FrameUtils.makeFullyVisible(this);

		this.showStatus();
	}

	/**
	 * Listener class that reacts to changes in the arrival time radio buttons.
	 */
	final class ArrivalUnitsListener implements ActionListener
	{
		/**
		 * Only labels, units and tooltips change; numbers already typed stay as they are, so after
		 * switching from scan number to time a 5 in the arrival field is read as 5 seconds rather
		 * than scan 5.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (scanTimeButton.isSelected())
			{
				contrastArrivalLabel.setText(ARRIVAL_TIME_LABEL);
				contrastArrivalUnitsLabel.setText(SECONDS_UNITS);
				contrastArrivalField.setToolTipText("<html>Enter the time at which contrast agent<br>arrives in the feeding artery or tissue.");
				analysisEndLabel.setText(ANALYSIS_END_TIME_LABEL);
				analysisEndUnitsLabel.setText(SECONDS_UNITS);
				analysisEndField.setToolTipText("<html>Enter the time at which analysis should end.<br>All images after this time are ignored in the analysis.<br>Leave blank to include all time points in the analysis.");
			}
			else
			{
				contrastArrivalLabel.setText(ARRIVAL_SCAN_LABEL);
				contrastArrivalUnitsLabel.setText(EMPTY_STRING);
				contrastArrivalField.setToolTipText("<html>Enter the (integer) scan number at which contrast agent<br>arrives in the feeding artery or tissue.");
				analysisEndLabel.setText(ANALYSIS_END_SCAN_LABEL);
				analysisEndUnitsLabel.setText(EMPTY_STRING);
				analysisEndField.setToolTipText("<html>Enter the (integer) scan number at which analysis should end.<br>All images after this point are ignored in the analysis.<br>Leave blank to include all scans in the analysis.");
			}

			// Asks the inherited roaming response code to update after a change of units; this
			// also runs during buildLayout, when the starting units button is clicked.
			PerfusionAnalysis.this.updateRoamingResponse();
		}
	}

	/**
	 * Listener class that reacts to changes in MRI/CT modality radio buttons.
	 */
	final class ModalityListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// MRI shows the echo time and relaxivity controls and allows automatic AIF and Brain
			// Finder; CT hides or disables them, in line with the relaxivity getters, which ignore
			// their fields for CT.
			if (mriButton.isSelected())
			{
				scanTEPanel.setVisible(true);
				relaxivityPanel.setVisible(true);
				automaticButton.setVisible(true);
				brainFinderCheckBox.setEnabled(true);
			}
			else
			{
				scanTEPanel.setVisible(false);
				relaxivityPanel.setVisible(false);
				// Before the automatic button is hidden, a selected automatic mode is switched to
				// manual with doClick, which also fires AIFSelectionListener so the auto-AIF
				// controls are hidden and the ROI file controls shown. During construction this
				// branch finds no AIF mode selected yet, because the AIF buttons are only set up
				// later in buildLayout.
				if (automaticButton.isSelected())
					manualButton.doClick(); // change selection to manual
				automaticButton.setVisible(false);
				brainFinderCheckBox.setEnabled(false);
			}
			// The frame is repacked because showing or hiding panels changes its preferred size.
			PerfusionAnalysis.this.pack();
		}
	}

	/**
	 * Listener class reacting to changes in AIF selection.
	 */
	final class AIFSelectionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// hide all components that are AIF mode specific
			candidatePixelsLabel.setVisible(false);
			candidatePixelsSpinner.setVisible(false);
			pixelsLabel.setVisible(false);
			pixelsSpinner.setVisible(false);
			autoAIFPanel.setVisible(false);
			writePixelsCheckBox.setVisible(false);
			aifFileLabel.setVisible(false);
			aifFileSelectionPanel.setVisible(false);
			aifROIFileLabel.setVisible(false);
			roiFileSelectionPanel.setVisible(false);
			// ... then show those which are now relevant:
			if (manualButton.isSelected())
			{
				aifROIFileLabel.setVisible(true);
				roiFileSelectionPanel.setVisible(true);
			}
			else if (predefinedButton.isSelected())
			{
				aifFileLabel.setVisible(true);
				aifFileSelectionPanel.setVisible(true);
			}
			else if (automaticButton.isSelected())
			{
				candidatePixelsLabel.setVisible(true);
				candidatePixelsSpinner.setVisible(true);
				pixelsLabel.setVisible(true);
				pixelsSpinner.setVisible(true);
				autoAIFPanel.setVisible(true);
				writePixelsCheckBox.setVisible(true);
			}
			else
				assert false : "unknown arterial input function selection mode";
			// pack and repaint resize the frame to suit the controls that are now visible.
			PerfusionAnalysis.this.pack();
			PerfusionAnalysis.this.repaint();
		}
	}


	/**
	 * Builds the frame.
	 */
	private void buildLayout()
	{
		// Zero insets, used further down to remove the margins around the arrival-unit and
		// AIF-mode radio buttons.
		final Insets insets_0 = new Insets(0, 0, 0, 0);

		this.doItButton.setText("Apply");
		this.doItButton.setToolTipText("Analyse perfusion");
		this.doneButton.setToolTipText("Finish with Image Perfusion");

		/* set up the threshold panel */
		JPanel testPanel = new JPanel();
		testPanel.setLayout(new GridBagLayout());
		JLabel label = new JLabel("Threshold: ");
		label.setToolTipText("<html>When all pixels are below the threshold, result is not computed<br>(leave blank for no threshold)");

		// A null threshold, meaning none, is shown as an empty field, which getThreshold reads
		// back as null.
		thresholdField.setText(this.thresholdValue == null ? "" : this.thresholdValue.toString());
		thresholdField.setToolTipText("<html>When all pixels are below the threshold, result is not computed<br>(leave blank for no threshold)");
		GridBagConstrainer.constrain(testPanel, label,
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0, 0.0,
									 0, 0, 0, 10);
		GridBagConstrainer.constrain(testPanel, thresholdField,
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(testPanel, new JPanel(), // dummy panel to fill out the space
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.CENTER,
									 2.0, 0.0,
									 0, 0, 0, 0);
		// Float.toString shows the loaded value, for example 3.0 for the default spacing.
		this.timeBetweenImagesField.setText(Float.toString(this.timeBetweenImages));
		this.timeBetweenImagesField.setToolTipText("Enter the time between consecutive images in seconds");
		// Set as an Integer because getSteadyStates casts the spinner value to Integer.
		this.steadyStatesSpinner.setValue(Integer.valueOf(this.steadyStates));
		this.steadyStatesSpinner.setToolTipText("Enter the number of images before steady-state is reached");

		JPanel timePanel = new JPanel();
		timePanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(timePanel,
									 new JLabel("Time between images:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(timePanel, this.timeBetweenImagesField,
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(timePanel,
									 new JLabel("seconds"),
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(timePanel, new JPanel(), // dummy panel to fill out the space
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.BOTH,
									 GridBagConstraints.WEST,
									 2.0, 1.0,
									 0, 0, 0, 0);
		// The time row, and the steady-state and options rows below, go into the inherited
		// imageInputPanel rather than the content pane.
		GridBagConstrainer.constrain(this.imageInputPanel, timePanel,
									 0, 4,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);

		this.timeBetweenImagesField.setText(Float.toString(this.timeBetweenImages));
		this.timeBetweenImagesField.setToolTipText("Enter the time between consecutive images in seconds");

		JPanel steadyStatesPanel = new JPanel();
		steadyStatesPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(steadyStatesPanel,
									 new JLabel("Number of steady state images:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(steadyStatesPanel, this.steadyStatesSpinner,
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(steadyStatesPanel, new JPanel(), // dummy panel to fill out the space
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.BOTH,
									 GridBagConstraints.WEST,
									 2.0, 1.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.imageInputPanel, steadyStatesPanel,
									 0, 5,
									 1,
									 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		this.registerCheckBox.setToolTipText("Select to register the images before calculating perfusion");
		this.smoothingCheckBox.setToolTipText("Select to apply Gaussian smoothing with FWHM of 3.0 pixels");
		this.registerCheckBox.setSelected(this.preRegister);
		this.smoothingCheckBox.setSelected(this.applySmoothing);
		this.optionsPanel.setLayout(new GridBagLayout());
		// One listener instance serves both check boxes and tells them apart by the event source;
		// the register check box is not attached, so it can be combined with either.
		MutualExclusionListener mutualExclusionListener = new MutualExclusionListener();
		this.brainFinderCheckBox.addActionListener(mutualExclusionListener);
		this.smoothingCheckBox.addActionListener(mutualExclusionListener);
		GridBagConstrainer.constrain(this.optionsPanel, this.registerCheckBox,
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.optionsPanel, this.smoothingCheckBox,
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.optionsPanel, this.brainFinderCheckBox,
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.optionsPanel, new JPanel(), // dummy panel to fill out the space
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.imageInputPanel, this.optionsPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		/* set up the quantification panel */
		this.quantificationPanel.setLayout(new GridBagLayout());
		this.quantificationPanel.setBorder(new TitledBorder("Quantification parameters"));
		this.brainFinderCheckBox.setSelected(this.applyBrainFinder);
		this.brainFinderCheckBox.setToolTipText("<html>Select to apply <b>Brain Finder</b> to isolate the brain");
		// Numeric fields show the loaded floats through Float.toString, for example 60.0 for the
		// default TE and 0.45 for a haematocrit.
		this.scanTEField.setText(Float.toString(this.scanTE));
		this.scanTEField.setToolTipText("Enter the scan TE in milliseconds");
		this.arterialRelaxivityField.setText(Float.toString(this.arterialRelaxivity));
		this.arterialRelaxivityField.setToolTipText("<html>Enter the molar relaxivity in <b>large vessels</b>");
		this.tissueRelaxivityField.setText(Float.toString(this.tissueRelaxivity));
		this.tissueRelaxivityField.setToolTipText("<html>Enter the molar relaxivity in the <b>capillary bed</b>");
		this.arterialHaematocritField.setText(Float.toString(this.arterialHaematocrit));
		this.arterialHaematocritField.setToolTipText("<html>Enter the haematocrit in <b>large vessels</b>");
		this.tissueHaematocritField.setText(Float.toString(this.tissueHaematocrit));
		this.tissueHaematocritField.setToolTipText("<html>Enter the haematocrit in the <b>capillary bed</b>");
		// Integer.valueOf keeps the spinner value an Integer, which getSVDThresholdPercent and
		// savePreferences cast back.
		this.svdThresholdSpinner.setValue(Integer.valueOf(this.svdThresholdPercent));
		this.svdThresholdSpinner.setToolTipText("<html>Enter the threshold for singular value decomposition<br>as a percentage of the maximum singular value");
		this.mriButton.setToolTipText("<html>Select if this is a T<sub>2</sub>- or T<sub>2</sub><sup>*</sup>-weighted <b>MRI</b> scan");
		this.ctButton.setToolTipText("<html>Select if this is an x-ray <b>CT</b> scan");
		ButtonGroup modalityGroup = new ButtonGroup();
		modalityGroup.add(this.mriButton);
		modalityGroup.add(this.ctButton);
		ModalityListener modalityListener = new ModalityListener();
		this.mriButton.addActionListener(modalityListener);
		this.ctButton.addActionListener(modalityListener);
		// doClick is used rather than setSelected so that ModalityListener runs and shows or hides
		// the MRI-only panels to match the loaded modality; any value other than CT selects MRI.
		if (this.modality == Modality.COMPUTERISED_TOMOGRAPHY)
			this.ctButton.doClick();
		else
			this.mriButton.doClick(); // defaults to MRI

		this.modalityPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.modalityPanel, new JLabel("Modality:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.modalityPanel, this.mriButton,
									 1, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.modalityPanel, this.ctButton,
									 2, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.modalityPanel, new JPanel(), // dummy panel to fill out the space
									 3, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		this.scanTEPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.scanTEPanel, new JLabel("Scan TE:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.scanTEPanel, this.scanTEField,
									 1, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.scanTEPanel, new JLabel("milliseconds"),
									 2, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.scanTEPanel, new JPanel(), // dummy panel to fill out the space
									 3, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		this.tissueHaematocritPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.tissueHaematocritPanel, new JLabel("Tissue haematocrit:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.tissueHaematocritPanel, this.tissueHaematocritField,
									 1, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.tissueHaematocritPanel, new JPanel(), // dummy panel to fill out the space
									 2, 0,
									 2, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		this.svdPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.svdPanel, new JLabel("SVD threshold:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.svdPanel, svdThresholdSpinner,
									 1, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.svdPanel, new JLabel("% of maximum singular value"),
									 2, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.svdPanel, new JPanel(), // dummy panel to fill out the space
									 3, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		this.relaxivityPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.relaxivityPanel, this.arterialRelaxivityLabel,
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.relaxivityPanel, this.arterialRelaxivityField,
									 1, 0,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.relaxivityPanel, new JLabel("<html>L s<sup>-1</sup>mol<sup>-1</sup>"),
									 2, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.relaxivityPanel, new JPanel(), // dummy panel to fill out the space
									 3, 0,
									 2, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.relaxivityPanel, this.tissueRelaxivityLabel,
									 0, 1,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.relaxivityPanel, this.tissueRelaxivityField,
									 1, 1,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.relaxivityPanel, new JLabel("<html>L s<sup>-1</sup>mol<sup>-1</sup>"),
									 2, 1,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.relaxivityPanel, new JPanel(), // dummy panel to fill out the space
									 3, 1,
									 2, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		GridBagConstrainer.constrain(this.quantificationPanel, this.modalityPanel,
									 0, 0,
									 4, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.quantificationPanel, this.scanTEPanel,
									 0, 1,
									 4, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.quantificationPanel, this.relaxivityPanel,
									 0, 2,
									 4, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.quantificationPanel, this.arterialHaematocritLabel,
									 0, 3,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.quantificationPanel, this.arterialHaematocritField,
									 1, 3,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.quantificationPanel, new JPanel(), // dummy panel to fill out the space
									 2, 3,
									 2, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.quantificationPanel, this.tissueHaematocritPanel,
									 0, 4,
									 4, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.quantificationPanel, this.svdPanel,
									 0, 5,
									 4, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		/* AIF panel */
		JPanel aifSettingsPanel = new JPanel();
		aifSettingsPanel.setLayout(new GridBagLayout());
		aifSettingsPanel.setBorder(new TitledBorder("Arterial Input Function"));
		ButtonGroup timeButtonGroup = new ButtonGroup();
		timeButtonGroup.add(this.scanNumberButton);
		timeButtonGroup.add(this.scanTimeButton);
		this.scanNumberButton.setMargin(insets_0);
		this.scanTimeButton.setMargin(insets_0);
		this.scanNumberButton.setToolTipText("<html>Select if you want to specify the contrast arrival point<br>by the scan number (<b>first scan is numbered 1<b>)");
		this.scanTimeButton.setToolTipText("<html>Select if you want to specify the contrast arrival point<br>by the scan time (<b>first scan is at t=0<b>)");
		ArrivalUnitsListener arrivalUnitsListener = new ArrivalUnitsListener();
		this.scanNumberButton.addActionListener(arrivalUnitsListener);
		this.scanTimeButton.addActionListener(arrivalUnitsListener);
		// doClick fires ArrivalUnitsListener, which fills in the arrival and end labels, units and
		// tooltips; those labels are created empty. Any value other than SCAN_NUMBER selects scan
		// time.
		if (arrivalTimeUnits == ArrivalTimeUnits.SCAN_NUMBER)
			this.scanNumberButton.doClick();
		else
			this.scanTimeButton.doClick(); // defaults to scan time
		this.contrastArrivalField.setText(Float.toString(this.contrastArrivalTimeOrScan));
		// Stored values of 0 or less stand for no analysis end and appear as a blank field, for
		// example the default -1; getAnalysisEndTime then returns null.
		if (this.analysisEndTimeOrScan > 0.0)
		{
			this.analysisEndField.setText(Float.toString(this.analysisEndTimeOrScan));
		}
		else
		{
			this.analysisEndField.setText(EMPTY_STRING);
		}

		JPanel timePointPanel = new JPanel();
		timePointPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(timePointPanel, new JLabel("Specify time of contrast arrival:"),
									 0, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(timePointPanel, new JPanel(), // dummy panel to fill out the space
									 0, 1,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(timePointPanel, this.scanNumberButton,
									 1, 0,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(timePointPanel, this.scanTimeButton,
									 1, 1,
									 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(timePointPanel, new JPanel(), // dummy panel to fill out the space
									 2, 0,
									 1, 2,
									 GridBagConstraints.BOTH,
									 GridBagConstraints.CENTER,
									 1.0, 1.0,
									 0, 0, 0, 0);

		this.showAIFCheckBox.setToolTipText("Select to pop-up a graph showing the AIF");
		this.showAIFCheckBox.setSelected(this.showAIF);

		ButtonGroup AIFButtonGroup = new ButtonGroup();
		AIFButtonGroup.add(this.manualButton);
		AIFButtonGroup.add(this.predefinedButton);
		AIFButtonGroup.add(this.automaticButton);

		this.manualButton.setToolTipText("Select for manual AIF selection from ROIs");
		this.predefinedButton.setToolTipText("Select if the AIF has already been found");
		this.automaticButton.setToolTipText("Select for automatic AIF detection");
		this.manualButton.setMargin(insets_0);
		this.predefinedButton.setMargin(insets_0);
		this.automaticButton.setMargin(insets_0);
		AIFSelectionListener aifSelectionListener = new AIFSelectionListener();
		this.manualButton.addActionListener(aifSelectionListener);
		this.predefinedButton.addActionListener(aifSelectionListener);
		this.automaticButton.addActionListener(aifSelectionListener);

		this.candidatePixelsLabel.setToolTipText("<html>Set the number of pixels remaining<br>after the first sweep of AIF selection");
		// The loaded counts become the starting spinner values; SpinnerNumberModel throws
		// IllegalArgumentException if a stored count lies outside 1 to 2000 here or 1 to 50 below.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Integer.valueOf(this.autoAIFNCandidatePixels),
																 Integer.valueOf(1),
																 PerfusionAnalysis.MAX_CANDIDATE_PIXELS_LIMIT,
																 Integer.valueOf(1));
		this.candidatePixelsSpinner = new JSpinner(spinnerModel);
		this.candidatePixelsSpinner.setToolTipText("<html>Set the number of pixels remaining<br>after the first sweep of AIF selection");
		this.candidatePixelsSpinner.getEditor().setToolTipText("<html>Set the number of pixels remaining<br>after the first sweep of AIF selection");

		spinnerModel = new SpinnerNumberModel(Integer.valueOf(this.autoAIFNPixels),
											  Integer.valueOf(1),
											  PerfusionAnalysis.MAX_AUTO_AIF_PIXELS_LIMIT,
											  Integer.valueOf(1));
		this.pixelsSpinner = new JSpinner(spinnerModel);
		this.pixelsSpinner.setToolTipText("Set the number of pixels used for auto AIF selection");
		this.pixelsSpinner.getEditor().setToolTipText("Set the number of pixels used for auto AIF selection");

		this.writePixelsCheckBox.setToolTipText("<html>Select to show the pixels that Auto-AIF found.<br>Pixels will be outlined and saved as individual ROIs in an ROI file.");
		this.writePixelsCheckBox.setSelected(this.writeAutoAIFROIs);

		// Attached only after both spinners exist with their loaded values, so building them does
		// not trigger a sync.
		PixelCountSyncListener pixelCountSyncListener = new PixelCountSyncListener();
		this.candidatePixelsSpinner.addChangeListener(pixelCountSyncListener);
		this.pixelsSpinner.addChangeListener(pixelCountSyncListener);

		/* ROI file selection panel */
		this.roiFileSelectionPanel = new ROIFileSelectionPanel(this, "contains ROIs outlining pixels that define the AIF");
		this.aifPanel.setLayout(new GridBagLayout());
		this.aifSelectionPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this.aifSelectionPanel, new JLabel("AIF selection:"),
									 0, 0, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.aifSelectionPanel, this.manualButton,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(this.aifSelectionPanel, this.predefinedButton,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifSelectionPanel, this.automaticButton,
									 GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifSelectionPanel, new JPanel(), // dummy panel to fill out the space
									 GridBagConstraints.RELATIVE, 0,
									 1, 1,
									 GridBagConstraints.BOTH,
									 GridBagConstraints.WEST,
									 1.0, 1.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.aifSelectionPanel,
									 0, 0, 0, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.showAIFCheckBox,
									 0, 1, 0, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.candidatePixelsLabel,
									 0, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.candidatePixelsSpinner,
									 1, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 10);
		GridBagConstrainer.constrain(this.aifPanel, this.pixelsLabel,
									 2, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.pixelsSpinner,
									 3, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, autoAIFPanel,
									 4, 2, 1, 1,
									 GridBagConstraints.BOTH,
									 GridBagConstraints.WEST,
									 1.0, 1.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.writePixelsCheckBox,
									 0, 3, 5, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.aifROIFileLabel,
									 0, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.roiFileSelectionPanel,
									 1, 2, 0, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.aifFileLabel,
									 0, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.aifPanel, this.aifFileSelectionPanel,
									 1, 2, 0, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		// doClick fires AIFSelectionListener so that only the loaded mode's controls are visible;
		// it has to come after the spinners and the ROI panel are created, since the listener
		// touches them. Any value other than MANUAL or PREDEFINED selects automatic.
		if (this.aifSelectionMode == AifSelectionMode.MANUAL)
		{
			this.manualButton.doClick();
		}
		else if (this.aifSelectionMode == AifSelectionMode.PREDEFINED)
		{
			this.predefinedButton.doClick();
		}
		else
		{ // AUTOMATIC
			this.automaticButton.doClick();
		}

		// Created from the lead/lag read by loadPreferences; doIt and savePreferences later take
		// the current value through getLag.
		this.leadLagControl = new LeadLagControl(this.aifLeadLag);

		GridBagConstrainer.constrain(aifSettingsPanel, timePointPanel,
									 0, 0, 0, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(aifSettingsPanel, this.contrastArrivalLabel,
									 0, 1, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(aifSettingsPanel, this.contrastArrivalField,
									 1, 1, 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(aifSettingsPanel, this.contrastArrivalUnitsLabel,
									 2, 1, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(aifSettingsPanel, new JPanel(), // dummy panel to fill out the space
									 3, 1, 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(aifSettingsPanel, this.analysisEndLabel,
									 0, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(aifSettingsPanel, this.analysisEndField,
									 1, 2, 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 0.5, 0.0,
									 0, 0, 0, 4);
		GridBagConstrainer.constrain(aifSettingsPanel, this.analysisEndUnitsLabel,
									 2, 2, 1, 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.WEST,
									 0.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(aifSettingsPanel, new JPanel(), // dummy panel to fill out the space
									 3, 2, 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(aifSettingsPanel, leadLagControl,
									 0, 3, 0, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(aifSettingsPanel, this.aifPanel,
									 0, 4, 0, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		// select the output image file
		this.outputImageSelectionPanel.setToolTipText("Set the base name for the output images");
		this.outputImageSelectionPanel.setFileLabel("Output base name: ");

		// the frame panel.
		Container c = this.getContentPane();

		// Each panel gets a RELATIVE row, so the content pane stacks them top to bottom in the
		// order of these calls: threshold, quantification, AIF, hidden, output name and then the
		// inherited bottom panel.
		GridBagConstrainer.constrain(c, testPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.NORTHWEST,
									 1.0, 0.0,
									 0, 0, 0, 0);

		GridBagConstrainer.constrain(c, this.quantificationPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(c, aifSettingsPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(c, this.hiddenPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(c, this.outputImageSelectionPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,
									 0, 0, 0, 0);
		GridBagConstrainer.constrain(c, this.bottomPanel,
									 0, GridBagConstraints.RELATIVE,
									 1, 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.SOUTH,
									 1.0, 0.0,
									 0, 0, 0, 0);

		this.setActionDescription("Perfusion analysis");

		// Hidden only after being added, so its row takes no space in the packed frame.
		this.hiddenPanel.setVisible(false);

		/* Listeners */
		this.timeBetweenImagesField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Pressing Enter in the interval field updates the roaming response, since in time
				// mode getDeltaX takes its step from this field.
				PerfusionAnalysis.this.updateRoamingResponse();
			}
		});
		this.contrastArrivalField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Pressing Enter in the arrival or end field only re-places the markers through
				// refreshRoamingResponse.
				PerfusionAnalysis.this.refreshRoamingResponse();
			}
		});
		this.analysisEndField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PerfusionAnalysis.this.refreshRoamingResponse();
			}
		});
	}

	/**
	 * Draws the roaming response graph from the given values and refreshes the contrast arrival
	 * and analysis end markers.
	 *
	 * @param rois    the first array of graph values.
	 * @param indices the second array of graph values.
	 */
	public void showRoamingResponse(float[] rois, float[] indices)
	{
		// The graph is drawn first so that refreshRoamingResponse, which clears the markers and
		// then adds them again, puts the arrival and end markers on the new graph.
		super.drawRoamingResponseGraph(new DataSet(rois, indices));

		this.refreshRoamingResponse();
	}

	/**
	 * Update the user.  Called when application status changes.
	 */
	public void showStatus(String s)
	{
		// Each message is prefixed with "Perfusion: "; a null message gives just the prefix, which
		// replaces any earlier text.
		if (s != null)
			this.statusText.setText("Perfusion: " + s);
		else
			this.statusText.setText("Perfusion: ");
	}

	/**
	 * Do perfusion analysis.
	 *
	 * @throws InvalidArgumentException if any of the analysis parameters is invalid.
	 */
	public void doIt()
			throws com.velsavia.util.InvalidArgumentException
	{
		// The input controls are disabled for the whole of the checking and set-up; the finally
		// block re-enables them whether the method returns normally or a getter throws
		// InvalidArgumentException.
		this.busyCursors();
		try
		{
			/* Get the threshold value */
			Double threshold = this.getThreshold();

			/* Get the number of steady state time points. */
			int steadyStatePoints = this.getSteadyStates();

			/* Get the time between image acquisitions. */
			float timeBetween = this.getTimeBetweenImages();

			/* Get the contrast arrival time. */
			float contrastArrivalTime = this.getContrastArrivalTime();

			/* Get the end analysis time; null if not set. */
			Float endTime = this.getAnalysisEndTime();

			/* Test for sufficient pre-contrast points after the steady state. */
			final double preContrastPoints = java.lang.Math.ceil(contrastArrivalTime / timeBetween) - steadyStatePoints;
			// Whole intervals before arrival, less the steady-state images, count the usable
			// baseline images. With 3 s spacing and 1 steady state, arrival at scan 5 is 12 s, so
			// ceil(12 / 3) - 1 = 3 and passes; arrival at scan 2 is 3 s, so ceil(1) - 1 = 0 and
			// the second test rejects it. A negative result means arrival falls within the
			// steady-state images.
			if (preContrastPoints < 0.0)
			{
				this.showStatus("invalid contrast arrival time");
				throw new InvalidArgumentException("contrast arrival before steady state reached");
			}
			else if (preContrastPoints < 1.0)
			{
				this.showStatus("invalid contrast arrival time");
				throw new InvalidArgumentException("not enough time between end of the steady states and contrast arrival");
			}

			/* Test for sufficient time points between contrast arrival and the end of the analysis. */
			if (endTime != null)
			{
				// At least two intervals must separate arrival and end: with arrival at 12 s and 3
				// s spacing, an end at scan 10 (27 s) gives ceil(15 / 3) = 5 and passes, while an
				// end at 15 s gives ceil(1) = 1 and is rejected.
				if (java.lang.Math.ceil((endTime - contrastArrivalTime) / timeBetween) < 2.0)
					throw new InvalidArgumentException("not enough time between contrast arrival and end of analysis");
				this.showStatus("invalid analysis end time");
			}

			/* Get the ROI file selected, if any. */
			String AIFROIFileName = null;
			String AIFFileName = null;
			// -1 marks the pixel counts as not set; only the automatic branch replaces them, and
			// at most one of the two file names is filled, by the manual or the predefined branch.
			int nCandidatePixels = -1;
			int nPixels = -1;
			if (this.manualButton.isSelected())
			{
				try
				{
					// getCanonicalPath resolves the chosen ROI file to an absolute path; an unset
					// selection or an I/O failure is rethrown as InvalidArgumentException, so
					// callers of doIt see a single exception type.
					AIFROIFileName = this.roiFileSelectionPanel.getFile().getCanonicalPath();
				}
				catch (UnsetFileException e)
				{
					this.showStatus(e.getMessage());
					throw new InvalidArgumentException(e.getMessage(), e);
				}
				catch (IOException e)
				{
					this.showStatus(e.getMessage());
					throw new InvalidArgumentException(e.getMessage(), e);
				}
			}
			else if (this.predefinedButton.isSelected())
			{
				try
				{
					// Same conversion for the predefined AIF file; FileNotFoundException is caught
					// ahead of IOException because it is a subclass of it, and these failures set
					// no status message.
					AIFFileName = this.aifFileSelectionPanel.getFile().getCanonicalPath();
				}
				catch (FileNotFoundException e)
				{
					throw new InvalidArgumentException(e.getMessage(), e);
				}
				catch (UnsetFileException e)
				{
					throw new InvalidArgumentException(e.getMessage(), e);
				}
				catch (IOException e)
				{
					throw new InvalidArgumentException(e.getMessage(), e);
				}
			}
			else
			{
				// automatic
				nCandidatePixels = ((SpinnerNumberModel) this.candidatePixelsSpinner.getModel()).getNumber().intValue();
				nPixels = ((SpinnerNumberModel) this.pixelsSpinner.getModel()).getNumber().intValue();
			}

			/* Get the scan TE */
			float scanTE = this.getScanTE();

			/* Get the relaxivities and haematocrits. */
			float arterialRelaxivity = this.getArterialRelaxivity();
			float tissueRelaxivity = this.getTissueRelaxivity();
			float arterialHaematocrit = this.getArterialHaematocrit();
			float tissueHaematocrit = this.getTissueHaematocrit();

			/* Get the SVD threshold. */
			float svdThresholdPercent = this.getSVDThresholdPercent();

			/* Test it's OK to register images AND use ROI file. */
			if (this.registerCheckBox.isSelected() && AIFROIFileName != null)
			{
				// Checked after all field getters, so errors in the fields are reported first;
				// predefined and automatic AIF modes may be combined with registration.
				throw new InvalidArgumentException("definition of AIF from ROIs is not compatible with image registration");
			}

			/* Get whether the selected contrasts are contiguous. */
			boolean allImagesSelected = this.getContiguousContrasts();

			/* Get the output image base name. */
			String baseName = this.getOutputBaseName();
			int nContrasts = this.getNContrasts();

			/* Set parameters taking account of modality. */
			AcquisitionType modality = AcquisitionType.T2;
			// Any modality other than CT is passed to the worker as T2.
			if (this.ctButton.isSelected())
				modality = AcquisitionType.CT;

			boolean applyBrainFinder = this.brainFinderCheckBox.isSelected();

			/* cannot apply brain finder to CT images */
			if (modality == AcquisitionType.CT)
			{
				// Brain Finder is forced off for CT even if its check box kept a selection from
				// MRI mode, because ModalityListener only disables the box and does not clear it.
				applyBrainFinder = false;
			}


			// The worker receives times in seconds, a null AIF model, and either an ROI file name,
			// an AIF file name or the two pixel counts according to the selected mode, with the
			// unused ones left as null or -1.
			PerfusionWorker perfusionWorker = new PerfusionWorker(this,
																  baseName,
																  allImagesSelected,
																  nContrasts,
																  steadyStatePoints,
																  timeBetween,
																  contrastArrivalTime,
																  endTime,
																  modality,
																  scanTE,
																  arterialRelaxivity,
																  tissueRelaxivity,
																  arterialHaematocrit,
																  tissueHaematocrit,
																  threshold,
																  (AifModel) null,
																  this.leadLagControl.getLag(),
																  AIFROIFileName, // null if no ROI file specified
																  AIFFileName,
																  nCandidatePixels, // only set if in automatic mode
																  nPixels, // only set if in automatic mode
																  this.showAIFCheckBox.isSelected(),
																  this.writePixelsCheckBox.isSelected(),
																  svdThresholdPercent,
																  applyBrainFinder,
																  this.registerCheckBox.isSelected(),
																  this.smoothingCheckBox.isSelected());

			this.addActionWorker(perfusionWorker);

			perfusionWorker.execute();
			this.showStatus("analysis started ...");
		}
		finally
		{
			this.readyCursors();
		}
	}

	/**
	 * Gets the threshold value.
	 *
	 * @return the threshold value, or null if no value set.
	 * @throws InvalidArgumentException if the field does not contain a valid threshold value.
	 */
	Double getThreshold()
			throws InvalidArgumentException
	{
		// Blank text keeps DEFAULT_THRESHOLD, which is null and means no threshold; text such as
		// "100" becomes 100.0, and text that Double.valueOf rejects is reported in the status line
		// and thrown.
		Double threshold = DEFAULT_THRESHOLD;
		if (this.thresholdField.getText().trim().compareTo("") != 0)
		{
			try
			{
				threshold = Double.valueOf(this.thresholdField.getText().trim());
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid threshold value");
				throw new InvalidArgumentException("invalid threshold value: "
														   + this.thresholdField.getText().trim());
			}
		}
		return threshold;
	}

	/**
	 * Gets the number of steady state points.
	 *
	 * @return the number of time points before steady state is reached.
	 */
	int getSteadyStates()
	{
		// The spinner model was built from int values, so getValue returns an Integer.
		return ((Integer) (this.steadyStatesSpinner.getValue())).intValue();
	}

	/**
	 * Gets the x start value at the first point.
	 *
	 * @return the X value at the first contrast.
	 */
	public float getXStart()
	{
		// Scan numbers start at 1 while times start at 0, matching the conversion (scan - 1) *
		// interval used by getContrastArrivalTime.
		if (this.scanNumberButton.isSelected())
			return 1.0f;
		else
			return 0.0f;
	}

	/**
	 * Gets the x-axis increment.
	 *
	 * @return 1 when scan numbers are used, otherwise the time interval between images.
	 * @throws InvalidArgumentException if the time between images has not been set.
	 */
	public float getDeltaX()
			throws InvalidArgumentException
	{
		// Together with getXStart this fixes the graph's x values: in time mode with a 3 s
		// interval the points are 0, 3, 6 and so on, in scan mode 1, 2, 3. Only time mode reads
		// the interval field, so only it can throw.
		if (this.scanNumberButton.isSelected())
			return 1.0f;
		else
			return this.getTimeBetweenImages();
	}

	/**
	 * Get the x-axis label.
	 *
	 * @return the arrival time units (time or scan number).
	 */
	public String getXAxisLabel()
	{
		if (this.scanNumberButton.isSelected())
			return "scan number";
		else
			return "time / s";
	}

	/**
	 * Gets the time between images in seconds.
	 *
	 * @return the time interval between images in seconds.
	 * @throws InvalidArgumentException if the time is invalid (non-numeric, or zero or negative).
	 */
	float getTimeBetweenImages()
			throws InvalidArgumentException
	{
		// Blank, non-numeric, zero and negative values are all rejected after a status message, so
		// "2.5" returns 2.5 while "0" throws; the exception raised inside the try passes through
		// because the catch handles only NumberFormatException.
		if (this.timeBetweenImagesField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float timeBetweenImages = Float.parseFloat(this.timeBetweenImagesField.getText().trim());
				if (timeBetweenImages <= 0.0f)
				{
					this.showStatus("invalid time between images");
					throw new InvalidArgumentException("invalid non-positive time between images: "
															   + this.timeBetweenImagesField.getText().trim());
				}
				return timeBetweenImages;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid time between images");
				throw new InvalidArgumentException("invalid time between images: "
														   + this.timeBetweenImagesField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid time between images");
			throw new InvalidArgumentException("the time between images is not set");
		}
	}

	/**
	 * Get the time of the contrast arrival.
	 * If the arrival time is specified by scan number, this is converted to a time and returned in seconds.
	 *
	 * @return the time in seconds at which the contrast arrives.
	 * @throws InvalidArgumentException if the time is invalid (non-numeric, or non-positive).
	 */
	float getContrastArrivalTime()
			throws InvalidArgumentException
	{
		// The positivity test applies to the typed value before conversion, so scan 1 is accepted
		// and becomes 0 s, while scan 5 with 3 s spacing becomes (5 - 1) * 3 = 12 s. In time mode
		// the typed value is returned unchanged as seconds.
		if (this.contrastArrivalField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float contrastArrivalTime = Float.parseFloat(this.contrastArrivalField.getText().trim());

				if (contrastArrivalTime <= 0.0f)
				{
					this.showStatus("invalid contrast arrival time");
					throw new InvalidArgumentException("invalid non-positive contrast arrival time: "
															   + this.contrastArrivalField.getText().trim());
				}
				else if (this.scanNumberButton.isSelected())
				{
					// getTimeBetweenImages can throw here, so an invalid interval is reported even
					// when only the arrival is being read, as in refreshRoamingResponse.
					contrastArrivalTime = (contrastArrivalTime - 1.0f) * this.getTimeBetweenImages(); // convert from scan number to offset time
				}

				return contrastArrivalTime;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid contrast arrival time");
				throw new InvalidArgumentException("invalid contrast arrival time: "
														   + this.contrastArrivalField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid contrast arrival time");
			throw new InvalidArgumentException("the contrast arrival time has not been set");
		}
	}

	/**
	 * Gets the limiting analysis scan number/time.
	 * If the end is specified by scan number, this is converted to a time and returned in seconds.
	 *
	 * @return the end time in seconds after which all images are ignored, or null if not set.
	 * @throws InvalidArgumentException if the time is invalid (non-numeric, or non-positive).
	 */
	Float getAnalysisEndTime()
			throws InvalidArgumentException
	{
		// A blank field means no end and gives null, whereas the arrival field is required.
		// Otherwise the value must be positive and in scan mode becomes (scan - 1) * interval, so
		// scan 10 at 3 s spacing is 27 s.
		if (this.analysisEndField.getText().trim().compareTo("") != 0)
		{
			try
			{
				Float contrastArrivalTime = Float.parseFloat(this.analysisEndField.getText().trim());

				if (contrastArrivalTime <= 0.0f)
				{
					this.showStatus("invalid analysis end time");
					throw new InvalidArgumentException("invalid non-positive analysis end time: "
															   + this.analysisEndField.getText().trim());
				}
				else if (this.scanNumberButton.isSelected())
				{
					contrastArrivalTime = (contrastArrivalTime - 1.0f) * this.getTimeBetweenImages(); // convert from scan number to offset time
				}

				return contrastArrivalTime;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid analysis end time");
				throw new InvalidArgumentException("invalid analysis end time: "
														   + this.analysisEndField.getText().trim());
			}
		}
		else // not set
		{
			return (Float) null;
		}
	}

	/**
	 * Gets the scan TE.
	 *
	 * @return the scan TE in milliseconds.
	 * @throws InvalidArgumentException if the TE is invalid (non-numeric, non-positive, or not set).
	 */
	float getScanTE()
			throws InvalidArgumentException
	{
		// This getter has no CT branch, so doIt requires a positive TE in the field even when CT
		// is selected and the field is hidden.
		if (this.scanTEField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float scanTE = Float.parseFloat(this.scanTEField.getText().trim());
				if (scanTE <= 0.0f)
				{
					this.showStatus("invalid echo time");
					throw new InvalidArgumentException("invalid TE: "
															   + this.scanTEField.getText().trim()
															   + " (must be greater than zero)");
				}
				return scanTE;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid echo time");
				throw new InvalidArgumentException("invalid TE: " + this.scanTEField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid echo time");
			throw new InvalidArgumentException("invalid TE");
		}
	}

	/**
	 * Get the molar relaxivity in large vessels.
	 *
	 * @return the relaxivity in L s<sup>-1</sup>mol<sup>-1</sup>, or the dummy value 1.0f for CT data.
	 * @throws InvalidArgumentException if the value is invalid (non-numeric, or non-positive).
	 */
	float getArterialRelaxivity()
			throws InvalidArgumentException
	{
		// For CT the field is ignored and 1.0 is returned, so a blank or invalid relaxivity hidden
		// by ModalityListener cannot block a CT analysis; for MRI the text must be a positive
		// number.
		if (this.ctButton.isSelected())
		{
			return 1.0f; // dummy value for CT
		}
		else if (this.arterialRelaxivityField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float linearTimeDensity = Float.parseFloat(this.arterialRelaxivityField.getText().trim());
				if (linearTimeDensity <= 0.0f)
				{
					this.showStatus("invalid arterial relaxivity");
					throw new InvalidArgumentException("invalid arterial relaxivity: "
															   + this.arterialRelaxivityField.getText().trim()
															   + " (must be greater than zero)");
				}
				return linearTimeDensity;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid arterial relaxivity");
				throw new InvalidArgumentException("invalid arterial relaxivity: "
														   + this.arterialRelaxivityField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid arterial relaxivity");
			throw new InvalidArgumentException("invalid arterial relaxivity");
		}
	}

	/**
	 * Get the molar relaxivity in the capillary bed.
	 *
	 * @return the relaxivity in L s<sup>-1</sup>mol<sup>-1</sup>, or the dummy value 1.0f for CT data.
	 * @throws InvalidArgumentException if the value is invalid (non-numeric, or non-positive).
	 */
	float getTissueRelaxivity()
			throws InvalidArgumentException
	{
		// Same rules as getArterialRelaxivity, applied to the capillary-bed field.
		if (this.ctButton.isSelected())
		{
			return 1.0f; // dummy value for CT
		}
		else if (this.tissueRelaxivityField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float linearTimeDensity = Float.parseFloat(this.tissueRelaxivityField.getText().trim());
				if (linearTimeDensity <= 0.0f)
				{
					this.showStatus("invalid tissue relaxivity");
					throw new InvalidArgumentException("invalid tissue relaxivity: "
															   + this.tissueRelaxivityField.getText().trim()
															   + " (must be greater than zero)");
				}
				return linearTimeDensity;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid tissue relaxivity");
				throw new InvalidArgumentException("invalid tissue relaxivity: "
														   + this.tissueRelaxivityField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid tissue relaxivity");
			throw new InvalidArgumentException("invalid tissue relaxivity");
		}
	}

	/**
	 * Gets the haematocrit of arterial blood.
	 *
	 * @return the arterial haematocrit.
	 * @throws InvalidArgumentException if the value is invalid (non-numeric, or is outside the range (0, 1)).
	 */
	float getArterialHaematocrit()
			throws InvalidArgumentException
	{
		// Only values strictly between 0 and 1 are accepted, such as 0.45; both 0 and 1 are
		// rejected, each bound with its own message.
		if (this.arterialHaematocritField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float haematocrit = Float.parseFloat(this.arterialHaematocritField.getText().trim());
				if (haematocrit <= 0.0f)
				{
					this.showStatus("invalid arterial haematocrit");
					throw new InvalidArgumentException("invalid arterial haematocrit: "
															   + this.arterialHaematocritField.getText().trim()
															   + " (must be greater than zero)");
				}
				if (haematocrit >= 1.0f)
				{
					this.showStatus("invalid arterial haematocrit");
					throw new InvalidArgumentException("invalid arterial haematocrit: "
															   + this.arterialHaematocritField.getText().trim()
															   + " (must be less than 1)");
				}
				return haematocrit;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid arterial haematocrit");
				throw new InvalidArgumentException("invalid arterial haematocrit: "
														   + this.arterialHaematocritField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid arterial haematocrit");
			throw new InvalidArgumentException("invalid arterial haematocrit");
		}
	}

	/**
	 * Gets the haematocrit of capillary bed blood.
	 *
	 * @return the tissue haematocrit.
	 * @throws InvalidArgumentException if the value is invalid (non-numeric, or is outside the range (0, 1)).
	 */
	private float getTissueHaematocrit()
			throws InvalidArgumentException
	{
		// Same open-interval rule as the arterial haematocrit, applied to the capillary-bed field.
		if (this.tissueHaematocritField.getText().trim().compareTo("") != 0)
		{
			try
			{
				float haematocrit = Float.parseFloat(this.tissueHaematocritField.getText().trim());
				if (haematocrit <= 0.0f)
				{
					this.showStatus("invalid tissue haematocrit");
					throw new InvalidArgumentException("invalid tissue haematocrit: "
															   + this.tissueHaematocritField.getText().trim()
															   + " (must be greater than zero)");
				}
				if (haematocrit >= 1.0f)
				{
					this.showStatus("invalid tissue haematocrit");
					throw new InvalidArgumentException("invalid tissue haematocrit: "
															   + this.tissueHaematocritField.getText().trim()
															   + " (must be less than 1)");
				}
				return haematocrit;
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid tissue haematocrit");
				throw new InvalidArgumentException("invalid tissue haematocrit: "
														   + this.tissueHaematocritField.getText().trim());
			}
		}
		else
		{
			this.showStatus("invalid tissue haematocrit");
			throw new InvalidArgumentException("invalid tissue haematocrit");
		}
	}

	/**
	 * Gets the SVD threshold.
	 *
	 * @return the SVD threshold value in percent.
	 * @throws InvalidArgumentException if the value is invalid.
	 */
	private float getSVDThresholdPercent()
			throws InvalidArgumentException
	{
		// No further check is made beyond the spinner's 1 to 100 range; the Integer is widened to
		// a float, so 20 becomes 20.0.
		return ((Integer) this.svdThresholdSpinner.getValue()).floatValue();
	}

	/**
	 * Returns the base name of the output images.
	 *
	 * @return the base name of the output images.
	 * @throws InvalidArgumentException if the base name is not set or is a directory.
	 */
	String getOutputBaseName()
			throws InvalidArgumentException
	{

		// Three cases are rejected with the same message: an unset selection, signalled by
		// UnsetFileException, a null or blank path, and a path naming an existing directory. An
		// accepted path is returned as File.toString gives it, without resolving it to a canonical
		// form.
		File pathToBaseNameDir = null;
		try
		{
			pathToBaseNameDir = this.outputImageSelectionPanel.getFile();
		}
		catch (UnsetFileException e)
		{
			this.showStatus("set output image base name");
			throw new InvalidArgumentException("please set the output image base name");
		}
		if (pathToBaseNameDir != null
				&& pathToBaseNameDir.toString().trim().compareTo("") != 0)
		{
			// error if this is a directory:
			if (pathToBaseNameDir.isDirectory())
			{
				this.showStatus("set output image base name");
				throw new InvalidArgumentException("please set the output image base name");
			}
			return pathToBaseNameDir.toString();
		}
		else
		{
			this.showStatus("set output image base name");
			throw new InvalidArgumentException("please set the output image base name");
		}
	}

	/**
	 * Set <i>Perfusion</i> GUI to default values.
	 */
	public void setDefaults()
	{
		// Radio buttons are reset with doClick so the modality, arrival-unit and AIF-mode
		// listeners update labels and visibility just as a user click would; setSelected alone
		// fires no action event and would leave the dependent panels unchanged.
		super.setDefaults();
		this.thresholdField.setText(DEFAULT_THRESHOLD == null ? "" : DEFAULT_THRESHOLD.toString());
		this.timeBetweenImagesField.setText(Float.toString(DEFAULT_TIME_BETWEEN_IMAGES));
		this.steadyStatesSpinner.setValue(Integer.valueOf(DEFAULT_UNUSED_INT));
		// setSelected fires no action event, so MutualExclusionListener is not involved here; with
		// the current defaults both Brain Finder and smoothing end up unselected.
		this.brainFinderCheckBox.setSelected(DEFAULT_UNUSED_FLAG_A);
		this.registerCheckBox.setSelected(DEFAULT_UNUSED_FLAG_B);
		this.smoothingCheckBox.setSelected(DEFAULT_UNUSED_FLAG_C);
		if (PerfusionAnalysis.DEFAULT_MODALITY == Modality.COMPUTERISED_TOMOGRAPHY)
			this.ctButton.doClick();
		else
			this.mriButton.doClick(); // defaults to MRI
		this.scanTEField.setText(Float.toString(DEFAULT_SCAN_TE));
		this.arterialRelaxivityField.setText(Float.toString(DEFAULT_ARTERIAL_RELAXIVITY));
		this.tissueRelaxivityField.setText(Float.toString(DEFAULT_TISSUE_RELAXIVITY));
		this.arterialHaematocritField.setText(Float.toString(DEFAULT_ARTERIAL_HAEMATOCRIT));
		this.tissueHaematocritField.setText(Float.toString(DEFAULT_TISSUE_HAEMATOCRIT));
		this.svdThresholdSpinner.setValue(Integer.valueOf(DEFAULT_SVD_THRESHOLD_PERCENT));
		if (PerfusionAnalysis.DEFAULT_ARRIVAL_TIME_UNITS == ArrivalTimeUnits.SCAN_NUMBER)
			this.scanNumberButton.doClick();
		else
			this.scanTimeButton.doClick(); // defaults to scan time
		// The arrival and end fields are reset after the units button, which only relabels them;
		// the default arrival 2.0 is then read in the default units.
		this.contrastArrivalField.setText(Float.toString(DEFAULT_CONTRAST_ARRIVAL));
		this.analysisEndField.setText(EMPTY_STRING);
		if (PerfusionAnalysis.DEFAULT_AIF_SELECTION_MODE == AifSelectionMode.MANUAL)
			this.manualButton.doClick();
		else if (PerfusionAnalysis.DEFAULT_AIF_SELECTION_MODE == AifSelectionMode.PREDEFINED)
			this.predefinedButton.doClick();
		else
			this.automaticButton.doClick();
		this.contrastArrivalField.setText(Float.toString(DEFAULT_CONTRAST_ARRIVAL));
		// The spinner values below go through their models, so PixelCountSyncListener sees each
		// change; with the defaults of 500 candidates and 20 pixels it has nothing to adjust.
		this.leadLagControl.reset();
		((SpinnerNumberModel) this.candidatePixelsSpinner.getModel()).setValue(Integer.valueOf(DEFAULT_AUTO_AIF_CANDIDATE_PIXELS));
		((SpinnerNumberModel) this.pixelsSpinner.getModel()).setValue(Integer.valueOf(DEFAULT_AUTO_AIF_PIXELS));
		this.showAIFCheckBox.setSelected(DEFAULT_SHOW_AIF);
		this.writePixelsCheckBox.setSelected(DEFAULT_WRITE_AUTO_AIF_ROIS);

		this.showStatus("defaults set");
	}

	/**
	 * Every field is checked into a local value first and the preferences are written only after
	 * all checks pass, so a rejected field leaves this class's keys as they were; the superclass
	 * part is saved first, before any of these checks run.
	 */
	public void savePreferences(java.util.prefs.Preferences preferences)
			throws InvalidArgumentException
	{
		super.savePreferences(preferences);

		/* Get the threshold value */

		Double thresholdValue = null;
		// A blank threshold stays null and is later stored as an empty string, which
		// loadPreferences reads back as no threshold.
		if (this.thresholdField.getText().trim().compareTo("") != 0)
		{
			try
			{
				thresholdValue = Double.valueOf(this.thresholdField.getText().trim());
			}
			catch (NumberFormatException ne)
			{
				this.showStatus("invalid threshold");
				throw new InvalidArgumentException("invalid threshold: "
														   + this.thresholdField.getText().trim());
			}
		}

		/* Get the time between image acquisitions. */
		Float timeValue = null;
		// Unlike in doIt, a blank interval is not an error here; it leaves the stored interval as
		// it was.
		if (this.timeBetweenImagesField.getText().trim().compareTo("") != 0)
		{
			try
			{
				timeValue = Float.valueOf(this.timeBetweenImagesField.getText().trim());
				if (timeValue <= 0.0)
				{
					this.showStatus("invalid time between images");
					throw new InvalidArgumentException("invalid non-positive time between images");
				}
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid time between images");
				throw new InvalidArgumentException("invalid time between images: "
														   + this.timeBetweenImagesField.getText().trim());
			}
		}

		/* Get the scan TE */
		Float scanTEValue = null;
		// With CT the TE and relaxivity fields are skipped, so their stored MRI values are kept
		// and come back when MRI is chosen again.
		if (this.mriButton.isSelected() // if not MRI, scan TE is irrelevant
				&& this.scanTEField.getText().trim().compareTo("") != 0)
		{
			try
			{
				scanTEValue = Float.valueOf(this.scanTEField.getText().trim());
				if (scanTEValue <= 0.0)
				{
					this.showStatus("invalid echo time");
					throw new InvalidArgumentException("invalid non-positive echo time");
				}
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid echo time");
				throw new InvalidArgumentException("invalid  scan TE: "
														   + this.scanTEField.getText().trim());
			}
		}

		/* Get the relaxivities. */
		Float arterialRelaxivity = null;
		if (this.mriButton.isSelected() // if CT, relaxivity is irrelevant
				&& this.arterialRelaxivityField.getText().trim().compareTo("") != 0)
		{
			try
			{
				arterialRelaxivity = Float.valueOf(this.arterialRelaxivityField.getText().trim());
				if (arterialRelaxivity <= 0.0)
				{
					this.showStatus("invalid arterial relaxivity");
					throw new InvalidArgumentException("invalid non-positive arterial relaxivity");
				}
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid arterial relaxivity");
				throw new InvalidArgumentException("invalid arterial relaxivity: "
														   + this.arterialRelaxivityField.getText().trim());
			}
		}
		Float tissueRelaxivity = null;
		if (this.mriButton.isSelected() // if CT, relaxivity is irrelevant
				&& this.tissueRelaxivityField.getText().trim().compareTo("") != 0)
		{
			try
			{
				tissueRelaxivity = Float.valueOf(this.tissueRelaxivityField.getText().trim());
				if (tissueRelaxivity <= 0.0)
				{
					this.showStatus("invalid tissue relaxivity");
					throw new InvalidArgumentException("invalid non-positive tissue relaxivity");
				}
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid tissue relaxivity");
				throw new InvalidArgumentException("invalid  tissue relaxivity: "
														   + this.tissueRelaxivityField.getText().trim());
			}
		}
		Float arterialHaematocritValue = null;
		if (this.arterialHaematocritField.getText().trim().compareTo("") != 0)
		{
			try
			{
				arterialHaematocritValue = Float.valueOf(this.arterialHaematocritField.getText().trim());
				if (arterialHaematocritValue <= 0.0)
				{
					this.showStatus("invalid arterial haematocrit");
					throw new InvalidArgumentException("invalid non-positive arterial haematocrit");
				}
				if (arterialHaematocritValue >= 1.0)
				{
					this.showStatus("invalid arterial haematocrit");
					throw new InvalidArgumentException("invalid arterial haematocrit (must be less than 1)");
				}
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid arterial haematocrit");
				throw new InvalidArgumentException("invalid  arterial haematocrit: "
														   + this.arterialHaematocritField.getText().trim());
			}
		}
		Float tissueHaematocritValue = null;
		if (this.tissueHaematocritField.getText().trim().compareTo("") != 0)
		{
			try
			{
				tissueHaematocritValue = Float.valueOf(this.tissueHaematocritField.getText().trim());
				if (tissueHaematocritValue <= 0.0)
				{
					this.showStatus("invalid tissue haematocrit");
					throw new InvalidArgumentException("invalid non-positive tissue haematocrit");
				}
				if (tissueHaematocritValue >= 1.0)
				{
					this.showStatus("invalid tissue haematocrit");
					throw new InvalidArgumentException("invalid tissue haematocrit (must be less than 1)");
				}
			}
			catch (java.lang.NumberFormatException ne)
			{
				this.showStatus("invalid tissue haematocrit");
				throw new InvalidArgumentException("invalid  tissue haematocrit: "
														   + this.tissueHaematocritField.getText().trim());
			}
		}

		/* Get the contrast arrival time or scan number. */
		Float contrastArrivalTimeValue = null;
		// Checked in its own units: in time mode any non-negative number passes, while in scan
		// mode the value must round to at least 1 and be whole, so 0.4 (rounds to 0) and 4.5 (not
		// whole) are rejected and 5 is stored as 5.0.
		if (this.contrastArrivalField.getText().trim().compareTo("") != 0)
		{
			try
			{
				contrastArrivalTimeValue = Float.valueOf(this.contrastArrivalField.getText().trim());
				if (contrastArrivalTimeValue < 0.0)
				{
					this.showStatus("invalid contrast arrival");
					throw new InvalidArgumentException("invalid negative contrast arrival time/scan");
				}
				else if (this.scanNumberButton.isSelected()
						&& Math.round(contrastArrivalTimeValue) < 1)
				{
					this.showStatus("invalid contrast arrival");
					throw new InvalidArgumentException("invalid contrast arrival scan number (must be at least 1)");
				}
				else if (this.scanNumberButton.isSelected()
						&& Math.round(contrastArrivalTimeValue) != contrastArrivalTimeValue)
				{
					this.showStatus("invalid contrast arrival");
					throw new InvalidArgumentException("invalid contrast arrival scan number (must be integer)");
				}
			}
			catch (java.lang.NumberFormatException ne1)
			{
				this.showStatus("invalid contrast arrival time");
				throw new InvalidArgumentException("invalid contrast arrival time: "
														   + this.contrastArrivalField.getText().trim());
			}
		}

		/* Get the end analysis time/scan; null if not set. */
		Float endTimeValue = null;
		// In scan mode values that round to 1 or less and values that are not whole are rejected,
		// so 10 passes and 2.5 fails; in time mode any positive number passes.
		if (this.analysisEndField.getText().trim().compareTo("") != 0)
		{
			try
			{
				endTimeValue = Float.valueOf(this.analysisEndField.getText().trim());
				if (endTimeValue <= 0.0f)
				{
					this.showStatus("invalid analysis end time");
					throw new InvalidArgumentException("invalid non-positive analysis end time/scan");
				}
				else if (this.scanNumberButton.isSelected()
						&& Math.round(endTimeValue) <= 1)
				{
					this.showStatus("invalid analysis end time");
					throw new InvalidArgumentException("invalid analysis end scan number (must be at least 1)");
				}
				else if (this.scanNumberButton.isSelected()
						&& Math.round(endTimeValue) != endTimeValue)
				{
					this.showStatus("invalid analysis end time");
					throw new InvalidArgumentException("invalid analysis end scan number (must be integer)");
				}
			}
			catch (java.lang.NumberFormatException ne1)
			{
				this.showStatus("invalid analysis end time");
				throw new InvalidArgumentException("invalid analysis end time: "
														   + this.analysisEndField.getText().trim());
			}
		}

		/* All values now validated - we can now put them in the Preferences */

		if (thresholdValue != null)
		{
			// putDouble stores the number as text, which loadPreferences parses back with
			// Double.valueOf.
			preferences.putDouble(THRESHOLD_KEY, thresholdValue.doubleValue());
		}
		else
		{
			preferences.put(THRESHOLD_KEY, EMPTY_STRING);
		}
		// Null means the field was blank, so the stored interval is kept rather than overwritten;
		// the same holds for the TE, relaxivity, haematocrit and arrival values below.
		if (timeValue != null)
		{
			preferences.putFloat(TIME_BETWEEN_IMAGES_KEY, timeValue.floatValue());
		}
		// Check box and spinner states need no checking and are written on every save.
		preferences.putInt(STEADY_STATES_KEY, this.getSteadyStates());
		preferences.putBoolean(APPLY_BRAIN_FINDER_KEY, this.brainFinderCheckBox.isSelected());
		preferences.putBoolean(PRE_REGISTER_KEY, this.registerCheckBox.isSelected());
		preferences.putBoolean(APPLY_SMOOTHING_KEY, this.smoothingCheckBox.isSelected());
		// Only the CT and MR constants are written, matching the two modality radio buttons.
		if (this.ctButton.isSelected())
			preferences.put(MODALITY_KEY, Modality.COMPUTERISED_TOMOGRAPHY.toString());
		else
			preferences.put(MODALITY_KEY, Modality.MAGNETIC_RESONANCE.toString());
		if (scanTEValue != null)
		{
			preferences.putFloat(SCAN_TE_KEY, scanTEValue.floatValue());
		}
		if (arterialRelaxivity != null)
		{
			preferences.putFloat(ARTERIAL_RELAXIVITY_KEY, arterialRelaxivity.floatValue());
		}
		if (tissueRelaxivity != null)
		{
			preferences.putFloat(TISSUE_RELAXIVITY_KEY, tissueRelaxivity.floatValue());
		}
		if (arterialHaematocritValue != null)
		{
			preferences.putFloat(ARTERIAL_HAEMATOCRIT_KEY, arterialHaematocritValue.floatValue());
		}
		if (tissueHaematocritValue != null)
		{
			preferences.putFloat(TISSUE_HAEMATOCRIT_KEY, tissueHaematocritValue.floatValue());
		}
		if (this.scanNumberButton.isSelected())
		{
			preferences.put(ARRIVAL_TIME_UNITS_KEY, ArrivalTimeUnits.SCAN_NUMBER.toString());
		}
		else if (this.scanTimeButton.isSelected())
		{
			preferences.put(ARRIVAL_TIME_UNITS_KEY, ArrivalTimeUnits.TIME.toString());
		}
		if (contrastArrivalTimeValue != null)
		{
			preferences.putFloat(CONTRAST_ARRIVAL_KEY, contrastArrivalTimeValue.floatValue());
		}
		if (endTimeValue != null)
		{
			preferences.putFloat(ANALYSIS_END_KEY, endTimeValue.floatValue());
		}
		else
		{
			// A blank end is stored as -1, the same sentinel as DEFAULT_ANALYSIS_END, which
			// buildLayout shows as a blank field.
			preferences.putFloat(ANALYSIS_END_KEY, -1);
		}
		preferences.putInt(AIF_LEAD_LAG_KEY, this.leadLagControl.getLag());
		// The pixel counts are written only in automatic mode; in the other modes the previously
		// stored counts stay in place.
		if (this.manualButton.isSelected())
			preferences.put(AIF_SELECTION_MODE_KEY, AifSelectionMode.MANUAL.toString());
		else if (this.predefinedButton.isSelected())
			preferences.put(AIF_SELECTION_MODE_KEY, AifSelectionMode.PREDEFINED.toString());
		else if (this.automaticButton.isSelected())
		{
			preferences.put(AIF_SELECTION_MODE_KEY, AifSelectionMode.AUTOMATIC.toString());
			preferences.putInt(AUTO_AIF_CANDIDATE_PIXELS_KEY,
							   ((SpinnerNumberModel) this.candidatePixelsSpinner.getModel()).getNumber().intValue());
			preferences.putInt(AUTO_AIF_PIXELS_KEY,
							   ((SpinnerNumberModel) this.pixelsSpinner.getModel()).getNumber().intValue());
		}
		preferences.putBoolean(SHOW_AIF_KEY, this.showAIFCheckBox.isSelected());
		preferences.putBoolean(WRITE_AUTO_AIF_ROIS_KEY, this.writePixelsCheckBox.isSelected());
		preferences.putInt(SVD_THRESHOLD_PERCENT_KEY, ((Integer) this.svdThresholdSpinner.getValue()).intValue());

		this.showStatus("settings saved");
	}

	/**
	 * Tells the roaming response graph about the new line positions.
	 */
	private void refreshRoamingResponse()
	{
		// Does nothing until the inherited roaming response dialog exists. The markers are cleared
		// first and each is then recomputed in its own try block, so an invalid end field still
		// lets the arrival marker appear and the reverse; errors go only to the status line.
		if (this.roamingResponseDialog != null)
		{
			this.roamingResponseDialog.graph.clearMarkers();

			// get contrast arrival time
			try
			{
				float arrivalTime = this.getContrastArrivalTime();
				if (this.scanNumberButton.isSelected())
					arrivalTime = Math.round(arrivalTime / this.getTimeBetweenImages() + 1.0f);
				this.roamingResponseDialog.graph.setContrastArrivalMarker(arrivalTime);
			}
			catch (InvalidArgumentException e)
			{
				this.showStatus(e.getMessage());
			}

			// get analysis end time
			try
			{
				Float endTime = this.getAnalysisEndTime();
				if (endTime != null)
				{
					if (this.scanNumberButton.isSelected())
						endTime = (float) (Math.round(endTime / this.getTimeBetweenImages()) + 1);
					this.roamingResponseDialog.graph.setAnalysisEndMarker(endTime);
				}
			}
			catch (InvalidArgumentException e)
			{
				this.showStatus(e.getMessage());
			}

			// Repaints the dialog so the new markers show.
			this.roamingResponseDialog.repaint();
		}
	}

	/**
	 * Set the mouse cursor to indicate "please hold: busy doing something".
	 * Overrides the method in {@link MultiContrastAnalysisFrame}.
	 */
	public void busyCursors()
	{
		// Besides the inherited cursor change, the image input and output panels are disabled so
		// their selections cannot change while doIt is gathering them.
		super.busyCursors();
		this.imageInputPanel.setEnabled(false);
		this.outputImageSelectionPanel.setEnabled(false);
	}

	/**
	 * Reset the mouse cursor to indicate "I'm ready to accept instructions".
	 * Overrides the method in {@link MultiContrastAnalysisFrame}.
	 */
	public void readyCursors()
	{
		// Undoes busyCursors; doIt calls it from a finally block, so the panels are re-enabled
		// even after a failed check.
		super.readyCursors();
		this.imageInputPanel.setEnabled(true);
		this.outputImageSelectionPanel.setEnabled(true);
	}

	/**
	 * Action listener that makes the smoothing and Brain Finder check boxes mutually exclusive without
	 * using a ButtonGroup.
	 */
	private class MutualExclusionListener implements ActionListener
	{
		/**
		 * Listens for changes and unselects the other check box.
		 *
		 * @param event an event triggered by an action on one of the check boxes.
		 */
		public void actionPerformed(ActionEvent event)
		{
			// Only a check box becoming selected clears the other one; deselecting a box leaves
			// the other alone. setSelected fires no action event, so the box being cleared does
			// not call back into this listener.
			JCheckBox button = (JCheckBox) event.getSource();
			if (button == PerfusionAnalysis.this.smoothingCheckBox
					&& PerfusionAnalysis.this.smoothingCheckBox.isSelected())
				PerfusionAnalysis.this.brainFinderCheckBox.setSelected(false);
			else if (button == PerfusionAnalysis.this.brainFinderCheckBox
					&& PerfusionAnalysis.this.brainFinderCheckBox.isSelected())
				PerfusionAnalysis.this.smoothingCheckBox.setSelected(false);
		}
	}

	/**
	 * This ChangeListener ensures that the number of candidate pixels is raised to the number of pixels
	 * whenever it would otherwise be smaller.
	 */
	private final class PixelCountSyncListener
			implements ChangeListener
	{
		// implement ChangeListener interface
		public void stateChanged(ChangeEvent e)
		{
			// JSpinner passes on its model's change events with the spinner itself as source, so
			// comparing the source with the spinners shows which one moved. Either way the
			// candidate count is raised to the pixel count: with 20 pixels, lowering the
			// candidates to 15 puts them back to 20, and raising the pixels to 30 over 25
			// candidates sets the candidates to 30.
			Object source = e.getSource();
			int nCandidatePixels = ((SpinnerNumberModel) PerfusionAnalysis.this.candidatePixelsSpinner.getModel()).getNumber().intValue();
			int nPixels = ((SpinnerNumberModel) PerfusionAnalysis.this.pixelsSpinner.getModel()).getNumber().intValue();

			if (source == PerfusionAnalysis.this.candidatePixelsSpinner)
			{
				if (nCandidatePixels < nPixels)
				{
					((SpinnerNumberModel) PerfusionAnalysis.this.candidatePixelsSpinner.getModel()).setValue(Integer.valueOf(nPixels));
				}
			}

			if (source == PerfusionAnalysis.this.pixelsSpinner)
			{
				// Setting the candidate model fires this listener again with the candidate spinner
				// as source, but the two counts are then equal, so it stops after one extra call.
				if (nPixels > nCandidatePixels)
				{
					((SpinnerNumberModel) PerfusionAnalysis.this.candidatePixelsSpinner.getModel()).setValue(Integer.valueOf(nPixels));
				}
			}
		}
	}

	/*****************************************************************************************************************
	 * 32 x 32 pixel GIF icon for this frame.
	 ****************************************************************************************************************/
	private static final java.awt.Image ICON_IMAGE = java.awt.Toolkit.getDefaultToolkit().createImage(
			new byte[]{
					71, 73, 70, 56, 57, 97, 32, 0, 32, 0, -29, 0, 0, 0,
					0, 0, 76, 76, 76, 0, 0, -1, -1, 0, 0, -91, 120, -46,
					-103, -103, -103, -1, -76, -76, -31, -76, -46, -1,
					-61, -61, -1, -46, -46, -31, -46, -16, -29, -29, -1,
					-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
					44, 0, 0, 0, 0, 32, 0, 32, 0, 0, 4, -97, -112, -79,
					82, -92, -67, 56, 107, 27, -62, -2, -96, 5,
					0, 97, -87, -115, 102, 42, -110, 106, -118, -74, -26, -101, 25, 6, -68, 106, 67,
					94, -73, -93, 108, 25, 3, -32, 0, -42, 99, 93, -128, 12, -95, -51, 39, -55, 73,
					-128, 59, 21, 19, 105, 113, -14, -116, -49, -31, 47, 120, -59, 80, -85, -47, 24,
					54, -87, -35, 118, 47, 86, 116, 56, -28, -125, 102, -46, -91, 54, -41, 59, 7, 21,
					-113, 117, 117, -68, -121, -33, -64, -109, 107, 18,
					114, 27, 110, 89, 121, -126, 88, 127, 104, 90, 57, 67, 127, 50, -123, 26, 80,
					-123, -111, 12, 47, 74, 32, 66, 101, 12,
					112, 35, -102, -127, 51, 107, -111, 35, 58, 54, 120, 59, -98, -90, 51, 55, -86,
					39, 69, -81, -80, -79, -79, 1, 5, -78,
					-74, -73, 61, -76, -120, 27, 76, -84, -68, 99, -66, 24, -67, 18, 17, 0, 59});

}
