/*
 * Builds the main form for diffusion tensor processing and keeps it in step with a Preferences
 * node. The constructor reads each setting, falling back to a default when no value is stored, and
 * fills in the widgets. It then lays out nested GridBag panels in this order: contrast selection,
 * gradient file, warp and tract options, threshold/output/BrainFinder row, reconstruction,
 * organise, preferences and the Calculate button. setDefaults restores the same fallback values,
 * and savePreferences writes them back under the same keys. Several settings are delegated to
 * sub-panels that read and write the preferences themselves. The getters turn widget contents into
 * values and report unusable input as InvalidArgumentException; the Calculate button passes
 * control to the frame's performAnalysis.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.apps.organise.OrganisePanel;
import com.velsavia.io.UnsetFileException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MultiContrastSelectionPanel;
import com.velsavia.util.PreferencesPanel;
import com.velsavia.util.PreferencesSettable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * The main DiffusionPanel panel within the Diffusion application.
 */
class DiffusionPanel extends JPanel implements PreferencesSettable
{
	/** The key in which the warp correct flag is stored in the preferences */
	private static final String WARP_CORRECT_KEY = "warpCorrect";
	/** The key in which the warp correction threshold is stored in the preferences */
	private static final String WARP_THRESHOLD_KEY = "warpCorrectionThreshold";
	/** The key in which the maximum number of iterations is stored in the preferences */
	private static final String MAX_ITER_KEY = "maxIter";
	/** The key in which the sub-sampling factor is stored in the preferences */
	private static final String SUB_SAMPLING_KEY = "subSamplingFactor";
	/** The key in which the diffusion fitting threshold is stored in the preferences */
	private static final String DIFFUSION_THRESHOLD_KEY = "diffusionThreshold";
	/** The key in which the BrainFinder flag is stored in the preferences */
	private static final String BRAIN_FINDER_KEY = "brainFinder";
	/**
	 * The owning frame: child selectors are built with it, it is repacked when the warp options
	 * are shown or hidden, and it runs the analysis and shows status and error messages.
	 */
	private final DiffusionFrame app;

	// instance variables
	final MultiContrastSelectionPanel contrastSelector;
	/**
	 * Supplies the file that getGradientMatrices and getBMatrices parse afresh on every call.
	 */
	GradientFileSelector gradientFileSelector;
	final JCheckBox warpCorrectCheckBox = new JCheckBox("Perform warp correction");
	final JPanel warpPanel = new JPanel();
	final PhaseEncodeDirection.DirectionPanel warpOptionsPanel;
	final SliceCorrectionOrder.WarpSettingsPanel warpSettingsPanel;
	final JTextField warpThresholdField = new JTextField(4);
	/**
	 * The models limit max iterations to 1..1000 and the sub-sampling factor to 1..100; their
	 * starting values of 100 and 1 match the preference fallbacks and setDefaults.
	 */
	final JSpinner maxIterSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 1000, 1));
	final JSpinner subSamplingSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
	final FitType.TractOptionsPanel tractOptionsPanel;
	final JTextField diffusionThresholdField = new JTextField(4);
	final JTextField outputBaseNameField = new JTextField(10);
	final JCheckBox brainFinderCheckBox = new JCheckBox("Use BrainFinder");
	final ReconstructionPanel reconstructionPanel;
	final OrganisePanel organisePanel;
	final JButton calculateButton = new JButton("Calculate DT");

	DiffusionPanel(DiffusionFrame app, Preferences preferences)
	{
		super();

		this.app = app;

		this.setLayout(new GridBagLayout());

		// choose the images
		this.contrastSelector = new MultiContrastSelectionPanel(this.app, "diffusion-weighting", 10, preferences);

		// get default preferences
		boolean warpCorrect = preferences.getBoolean(WARP_CORRECT_KEY, true);
		// The fallback of 0.0 matches what setDefaults writes and what getWarpThreshold returns
		// for a blank field.
		float warpThreshold = preferences.getFloat(WARP_THRESHOLD_KEY, 0.0f);
		int maxIter = preferences.getInt(MAX_ITER_KEY, 100);
		int subSamplingFactor = preferences.getInt(SUB_SAMPLING_KEY, 1);
		// Starts at the default so a stored value that is not a number leaves the default in
		// place, because the catch below is empty.
		Float diffusionThreshold = DiffusionFitterWorker.DEFAULT_THRESHOLD;
		try
		{
			// Stored as text so that "no threshold" can be kept as the word "null", in any case;
			// savePreferences writes it the same way. For example, "250.5" gives 250.5f and "NULL"
			// gives null.
			String text = preferences.get(DIFFUSION_THRESHOLD_KEY, (DiffusionFitterWorker.DEFAULT_THRESHOLD == null ? "null" : DiffusionFitterWorker.DEFAULT_THRESHOLD.toString()));
			if (text.compareToIgnoreCase("null") == 0)
				diffusionThreshold = null;
			else
				diffusionThreshold = Float.valueOf(text);
		}
		catch (NumberFormatException nfe)
		{
		}
		boolean brainFinder = preferences.getBoolean(BRAIN_FINDER_KEY, false);

		this.warpThresholdField.setText(Float.toString(warpThreshold));
		this.maxIterSpinner.setValue(maxIter);
		this.subSamplingSpinner.setValue(subSamplingFactor);
		// A null threshold is shown as an empty field, and getDiffusionThreshold maps an empty
		// field back to null, so the value survives a save and reload.
		if (diffusionThreshold == null)
			this.diffusionThresholdField.setText("");
		else
			this.diffusionThresholdField.setText(Float.toString(diffusionThreshold));

		// make the gradient file selectors
		this.gradientFileSelector = new GradientFileSelector(this.app);

		// make other options panel
		JPanel otherOptionsPanel = new JPanel();
		otherOptionsPanel.setBorder(new TitledBorder("Diffusion tensor processing"));
		otherOptionsPanel.setLayout(new GridBagLayout());

		// make warp option panel
		this.warpCorrectCheckBox.setSelected(warpCorrect);
		this.warpCorrectCheckBox.setToolTipText("<html>Select of you want to correct the distortions<br>caused by the diffusion-weighting gradients");
		// Shows or hides the warp options to follow the checkbox, then packs the frame so it
		// resizes to the new content.
		this.warpCorrectCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				warpPanel.setVisible(warpCorrectCheckBox.isSelected());
				app.pack();
			}
		});
		// The listener fires only on later clicks, so the starting visibility has to be set here
		// from the loaded checkbox state.
		this.warpPanel.setVisible(this.warpCorrectCheckBox.isSelected());
		this.warpPanel.setBorder(new TitledBorder("Warp correction options"));
		this.warpPanel.setLayout(new GridBagLayout());
		JPanel warpParamsPanel = new JPanel();
		warpParamsPanel.setLayout(new GridBagLayout());
		this.warpThresholdField.setToolTipText("<html>Set the intensity threshold below which pixels<br>are not used in the warp correction");
		this.maxIterSpinner.setToolTipText("<html>Set the maximum number of iterations of the<br>warp-correction algorithm");
		this.subSamplingSpinner.setToolTipText("<html>Set a sub-sampling factor to speed up the<br>warp correction. Setting a large factor may<br>compromise accuracy");
		this.diffusionThresholdField.setToolTipText("<html>Set the intensity threshold below which pixels<br>are not processed (diffusion parameters are not calculated)");
		this.outputBaseNameField.setToolTipText("<html>Enter the base name for the output images here<br>");
		this.brainFinderCheckBox.setSelected(brainFinder);
		this.brainFinderCheckBox.setToolTipText("<html>Select if you want to use BrainFinder<br>to isolate the brain");

		// Label/field pairs fill columns 0 to 5 of one row; each field has a horizontal weight of
		// 1.0, so the three fields share any spare width equally while the labels keep their
		// natural size.
		GridBagConstrainer.constrain(warpParamsPanel,
				new JLabel("Threshold:"),
				0, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
				0.0, 0.0,
				0, 4, 0, 4);
		GridBagConstrainer.constrain(warpParamsPanel,
				this.warpThresholdField,
				1, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(warpParamsPanel,
				new JLabel("Max. iter:"),
				2, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
				0.0, 0.0,
				0, 2, 0, 4);
		GridBagConstrainer.constrain(warpParamsPanel,
				this.maxIterSpinner,
				3, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(warpParamsPanel,
				new JLabel("Sub-sampling factor:"),
				4, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
				0.0, 0.0,
				0, 4, 0, 4);
		GridBagConstrainer.constrain(warpParamsPanel,
				this.subSamplingSpinner,
				5, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				1.0, 0.0,
				0, 0, 0, 0);
		// Both sub-panels load their own settings from the same preferences node; they sit side by
		// side in row 0, and the parameter row below spans both columns.
		this.warpOptionsPanel = new PhaseEncodeDirection.DirectionPanel(preferences);
		this.warpSettingsPanel = new SliceCorrectionOrder.WarpSettingsPanel(preferences);
		GridBagConstrainer.constrain(this.warpPanel,
				this.warpOptionsPanel,
				0, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this.warpPanel,
				this.warpSettingsPanel,
				1, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this.warpPanel,
				warpParamsPanel,
				0, 1, 2, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
				1.0, 0.0,
				0, 0, 0, 0);

		// make diffusion options panel within other options panel
		JPanel diffusionPanel = new JPanel();
		diffusionPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(diffusionPanel,
				new JLabel("Threshold:"),
				0, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST,
				0.0, 0.0,
				0, 4, 0, 4);
		GridBagConstrainer.constrain(diffusionPanel,
				this.diffusionThresholdField,
				1, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(diffusionPanel,
				new JLabel("Output base name:"),
				2, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST,
				0.0, 0.0,
				0, 4, 0, 4);
		GridBagConstrainer.constrain(diffusionPanel,
				this.outputBaseNameField,
				3, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(diffusionPanel,
				this.brainFinderCheckBox,
				4, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST,
				0.0, 0.0,
				0, 0, 0, 0);

		// Calculate button
		Insets insets = new Insets(0, 0, 0, 0);
		this.calculateButton.setMargin(insets);
		this.calculateButton.setToolTipText("Perform diffusion analysis");
		// The button only delegates; the frame's performAnalysis does the work.
		this.calculateButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				app.performAnalysis();
			}
		});

		// make the tract options panel
		this.tractOptionsPanel = new FitType.TractOptionsPanel(preferences);

		// put the components on the other options panel
		GridBagConstrainer.constrain(otherOptionsPanel,
				this.warpCorrectCheckBox,
				0, 0, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.WEST,
				0.0, 0.0,
				0, 0, 0, 0);
		// This empty panel beside the checkbox takes the spare width, so the checkbox stays at the
		// left edge of the titled panel.
		GridBagConstrainer.constrain(otherOptionsPanel,
				new JPanel(),
				1, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				1.0, 1.0,
				0, 0, 0, 0);
		// With gridx 0 and gridy RELATIVE, each panel goes on the row below the one added before
		// it, so the order of these calls sets the vertical order.
		GridBagConstrainer.constrain(otherOptionsPanel,
				this.warpPanel,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(otherOptionsPanel,
				this.tractOptionsPanel,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(otherOptionsPanel,
				diffusionPanel,
				0, GridBagConstraints.RELATIVE, 2, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);

		// make the recon panel
		this.reconstructionPanel = new ReconstructionPanel(preferences);

		// make the organise panel
		this.organisePanel = new OrganisePanel(this.app);

		// make the preferences panel
		PreferencesPanel preferencesPanel = new PreferencesPanel(this, preferences);

		// put the panels on this
		GridBagConstrainer.constrain(this,
				this.contrastSelector,
				0, 0, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this,
				this.gradientFileSelector,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this,
				otherOptionsPanel,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this,
				this.reconstructionPanel,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this,
				this.organisePanel,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				1.0, 0.0,
				0, 0, 0, 0);
		// This empty filler takes all spare space in both directions, which pushes the preferences
		// panel and the Calculate button to the bottom of the form.
		GridBagConstrainer.constrain(this,
				new JPanel(),
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.BOTH, GridBagConstraints.CENTER,
				1.0, 1.0,
				0, 0, 0, 0);
		// The preferences panel was built with this panel as its PreferencesSettable target and
		// the same preferences node.
		GridBagConstrainer.constrain(this,
				preferencesPanel,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				1.0, 0.0,
				0, 0, 0, 0);
		GridBagConstrainer.constrain(this,
				this.calculateButton,
				0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.NONE, GridBagConstraints.CENTER,
				0.0, 0.0,
				0, 0, 0, 0);
	}

	/**
	 * Trims the text; a blank field gives 0.0f, the default. Text that does not parse throws
	 * InvalidArgumentException with the parser's message, so " 12.5 " gives 12.5f and "abc" is
	 * rejected.
	 */
	float getWarpThreshold() throws InvalidArgumentException
	{
		String thresholdText = this.warpThresholdField.getText().trim();
		if (thresholdText == null || thresholdText.length() == 0)
		{
			return 0.0f;
		}
		else
		{
			try
			{
				return Float.parseFloat(thresholdText);
			}
			catch (NumberFormatException e)
			{
				throw new InvalidArgumentException("bad warp correction threshold: " + e.getMessage());
			}
		}
	}

	/**
	 * A blank field gives null, which means no fitting threshold. Float.valueOf accepts any Java
	 * float syntax, so "1e3" gives 1000.0, while text that does not parse throws
	 * InvalidArgumentException.
	 */
	Float getDiffusionThreshold() throws InvalidArgumentException
	{
		String thresholdText = this.diffusionThresholdField.getText().trim();
		if (thresholdText == null || thresholdText.length() == 0)
		{
			return (Float) null;
		}
		else
		{
			try
			{
				return Float.valueOf(thresholdText);
			}
			catch (NumberFormatException e)
			{
				throw new InvalidArgumentException("bad diffusion fitting threshold: " + e.getMessage());
			}
		}
	}

	/**
	 * The cast relies on the spinner model having been built with int arguments, so its values are
	 * Integer.
	 */
	int getMaxIter()
	{
		return ((Integer) this.maxIterSpinner.getValue()).intValue();
	}

	int getSubSamplingFactor()
	{
		return ((Integer) this.subSamplingSpinner.getValue()).intValue();
	}

	/**
	 * Opens a new stream on the selected file and lets GradientSpec parse the gradient vectors.
	 * FileNotFoundException must be caught before IOException, its superclass, to get its own
	 * message. An unset file gets a message asking the user to set it.
	 */
	float[][] getGradientMatrices() throws InvalidArgumentException
	{
		try
		{
			return new GradientSpec(new FileInputStream(this.gradientFileSelector.getFile())).getGradVectors();
		}
		catch (FileNotFoundException fnfe)
		{
			throw new InvalidArgumentException("gradient/b-matrices file not found");
		}
		catch (IOException ioe)
		{
			throw new InvalidArgumentException("gradient/b-matrices file: " + ioe.getMessage());
		}
		catch (UnsetFileException ufe)
		{
			throw new InvalidArgumentException("please set the file for the gradient/b-matrices");
		}
	}

	/**
	 * Lets callers find out whether a file has been chosen before calling the two getters, which
	 * throw when it has not.
	 */
	boolean isGradientFileSet()
	{
		return this.gradientFileSelector.isFileSet();
	}

	/**
	 * Parses the same file as getGradientMatrices, opened by its path string, but returns the
	 * b-matrices. Failures map to the same three InvalidArgumentException messages.
	 */
	float[][] getBMatrices() throws InvalidArgumentException
	{
		try
		{
			return new GradientSpec(new FileInputStream(this.gradientFileSelector.getFile().toString())).getBMatrices();
		}
		catch (FileNotFoundException fnfe)
		{
			throw new InvalidArgumentException("gradient/b-matrices file not found");
		}
		catch (IOException ioe)
		{
			throw new InvalidArgumentException("gradient/b-matrices file: " + ioe.getMessage());
		}
		catch (UnsetFileException ufe)
		{
			throw new InvalidArgumentException("please set the file for the gradient/b-matrices");
		}
	}

	/**
	 * The base name is trimmed, and an empty result throws, so callers never get a blank name.
	 */
	String getOutputBaseName() throws InvalidArgumentException
	{
		String text = this.outputBaseNameField.getText().trim();
		if (text.length() == 0)
			throw new InvalidArgumentException("please set the output image base name");

		return text;
	}

	// PreferencesSettable method
	/**
	 * Reset preferences to default values.
	 */
	@Override
	public void setDefaults()
	{
		// These values must match the fallbacks the constructor uses: warp correction on,
		// threshold 0.0, 100 iterations, sub-sampling 1, the default diffusion threshold and
		// BrainFinder off. Sub-panels reset themselves.
		this.contrastSelector.setDefaults();
		this.warpCorrectCheckBox.setSelected(true);
		this.warpOptionsPanel.setDefaults();
		this.warpSettingsPanel.setDefaults();
		this.warpThresholdField.setText(Float.toString(0.0f));
		this.maxIterSpinner.setValue(100);
		this.subSamplingSpinner.setValue(1);
		this.tractOptionsPanel.setDefaults();
		if (DiffusionFitterWorker.DEFAULT_THRESHOLD == null)
			this.diffusionThresholdField.setText("");
		else
			this.diffusionThresholdField.setText(Float.toString(DiffusionFitterWorker.DEFAULT_THRESHOLD));
		this.brainFinderCheckBox.setSelected(false);
		this.reconstructionPanel.setDefaults();

		app.showStatus("defaults set");
	}

	// PreferencesSettable method
	/**
	 * Save the preferences.
	 */
	@Override
	public void savePreferences(Preferences preferences) throws InvalidArgumentException
	{
		// Writes happen in order, so if getWarpThreshold or getDiffusionThreshold throws, the keys
		// written before it stay saved, the later ones are not written and the status message is
		// not shown.
		this.contrastSelector.savePreferences(preferences);
		preferences.putBoolean(WARP_CORRECT_KEY, this.warpCorrectCheckBox.isSelected());
		this.warpOptionsPanel.savePreferences(preferences);
		this.warpSettingsPanel.savePreferences(preferences);
		preferences.putFloat(WARP_THRESHOLD_KEY, this.getWarpThreshold());
		preferences.putInt(MAX_ITER_KEY, this.getMaxIter());
		preferences.putInt(SUB_SAMPLING_KEY, this.getSubSamplingFactor());
		this.tractOptionsPanel.savePreferences(preferences);
		// A null threshold is stored as the text "null", which the constructor reads back as null.
		Float diffusionThreshold = this.getDiffusionThreshold();
		if (diffusionThreshold == null)
			preferences.put(DIFFUSION_THRESHOLD_KEY, "null");
		else
			preferences.put(DIFFUSION_THRESHOLD_KEY, diffusionThreshold.toString());
		preferences.putBoolean(BRAIN_FINDER_KEY, this.brainFinderCheckBox.isSelected());
		this.reconstructionPanel.savePreferences(preferences);

		app.showStatus("settings saved");
	}

	// PreferencesSettable method
	@Override
	public void showError(String message)
	{
		// Errors are forwarded to the frame to be shown.
		app.showError(message);
	}


} // end of DiffusionPanel class
