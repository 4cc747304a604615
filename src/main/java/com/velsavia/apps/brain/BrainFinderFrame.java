package com.velsavia.apps.brain;

import com.velsavia.display.AppContext;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The brain finder window of the viewer. "Find brain" outlines the brain of the loaded image as
 * ROIs, which the user reviews or edits with the ROI toolkit; "Calculate BPF" then fits the
 * histogram inside the outline and reports the brain parenchymal fraction. The settings are
 * uniformity correction, a threshold fraction between the CSF and brain peaks or a manual
 * threshold, separate grey and white matter peaks, initial guesses at the peaks, and whether the
 * CSF and brain images are kept.
 */
public class BrainFinderFrame extends ImageOrganiserFrame
{
	/** The fraction of the way from the CSF peak to the brain peak at which the default threshold lies. */
	private static final String DEFAULT_FRACTION = "0.5";

	/**
	 * The uniformity iterations, sphere tessellation (at least 1000 vertices, as the
	 * other callers ask) and edge fraction that the brain finder uses.
	 */
	private static final int UNIFORMITY_ITERATIONS = 2000;
	/**
	 * 1000 is exactly the lowest tessellation allowed.
	 */
	private static final int TESSELLATION_LEVEL = 1000;
	private static final float EDGE_FRACTION = 0.5f;

	/** The settings. */
	private final JCheckBox uniformityBox = new JCheckBox("Correct uniformity", true);
	private final JCheckBox separatePeaksBox = new JCheckBox("Fit separate grey and white matter peaks");
	private final JCheckBox keepImagesBox = new JCheckBox("Keep CSF and brain images");
	private final JCheckBox guessesBox = new JCheckBox("Give initial guesses at the peaks");
	private final JRadioButton fractionButton = new JRadioButton("Threshold fraction:", true);
	private final JRadioButton manualButton = new JRadioButton("Manual threshold:");
	/**
	 * Starts halfway between the CSF and brain peaks.
	 */
	private final JTextField fractionField = new JTextField(DEFAULT_FRACTION, 6);
	/**
	 * Starts empty, so choosing a manual threshold without typing one fails in readFloat as an
	 * invalid threshold.
	 */
	private final JTextField thresholdField = new JTextField(6);
	private final InitialGuessPanel guessPanel = new InitialGuessPanel();

	/** Finds the brain. */
	private final JButton findButton = new JButton("Find brain");

	/**
	 * Creates the window.
	 *
	 * @param displayer the viewer whose image is processed.
	 */
	public BrainFinderFrame(final AppContext displayer)
	{
		super(displayer, "Brain Finder", Preferences.userNodeForPackage(BrainFinderFrame.class));
		this.setActionDescription("brain parenchymal fraction");
		this.doItButton.setText("Calculate BPF");
		// Disabled to match guessesBox, which starts unticked.
		this.guessPanel.setEnabled(false);
		this.guessesBox.addActionListener(e -> this.guessPanel.setEnabled(this.guessesBox.isSelected()));
		// Keeps the panel's grey matter mode in step with the box whenever the box is toggled.
		this.separatePeaksBox.addActionListener(e -> this.guessPanel.setGreyMatterMode(this.separatePeaksBox.isSelected()));
		// The group allows only one of the two buttons to be selected, and fractionButton starts
		// selected. So exactly one of getThreshold and getThresholdFraction returns a value, and
		// the other returns null.
		ButtonGroup group = new ButtonGroup();
		group.add(this.fractionButton);
		group.add(this.manualButton);
		this.findButton.addActionListener(e -> this.findBrain());

		JPanel settings = new JPanel(new GridBagLayout());
		settings.setBorder(new TitledBorder("BPF settings"));
		GridBagConstrainer.constrain(settings, this.uniformityBox, 0, 0, 2, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.fractionButton, 0, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.fractionField, 1, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.manualButton, 0, 2, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.thresholdField, 1, 2, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.separatePeaksBox, 0, 3, 2, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.guessesBox, 0, 4, 2, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.guessPanel, 0, 5, 2, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(settings, this.keepImagesBox, 0, 6, 2, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 0, 5, 0, 5);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(panel, new JLabel("1. Find the brain, then review its outline ROIs."), 0, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 0, 5);
		GridBagConstrainer.constrain(panel, this.findButton, 0, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
		GridBagConstrainer.constrain(panel, new JLabel("2. Calculate the brain parenchymal fraction."), 0, 2, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 0, 5);
		GridBagConstrainer.constrain(panel, settings, 0, 3, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 5, 5, 5);
		GridBagConstrainer.constrain(panel, this.bottomPanel, 0, 4, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		this.setContentPane(panel);
		this.pack();
	}

	/**
	 * Starts the brain finder on the viewer's image; its outline ROIs are loaded into the viewer.
	 */
	private void findBrain()
	{
		if (this.imageDisplayer == null || this.imageDisplayer.getLoadedImage() == null)
		{
			this.showError("please load an image first");
			return;
		}
		try
		{
			// Of the finder's options, only uniformity correction comes from the window; the rest
			// are fixed here.
			BrainFinder finder = new BrainFinder(this, this.imageDisplayer.getLoadedImage(), this.imageDisplayer,
				this.uniformityBox.isSelected(), false, UNIFORMITY_ITERATIONS, TESSELLATION_LEVEL, EDGE_FRACTION,
				false, false, false);
			// The window is disabled only after the finder has been made, so a rejected setting
			// leaves it usable. reset() undoes these three steps.
			this.setEnabled(false);
			this.busyCursors();
			this.showStatus("finding brain ...");
			finder.execute();
		}
		catch (InvalidArgumentException e)
		{
			// The message goes to both the status line and an error dialog.
			this.showStatus(e.getMessage());
			this.showError(e.getMessage());
		}
	}

	/**
	 * Calculates the BPF from the viewer's image and brain outline ROIs.
	 *
	 * @throws InvalidArgumentException if a setting is invalid or no image is loaded.
	 */
	@Override
	public void doIt() throws InvalidArgumentException
	{
		// Here the problem is thrown to the caller of doIt rather than shown, unlike in findBrain.
		if (this.imageDisplayer == null || this.imageDisplayer.getLoadedImage() == null)
			throw new InvalidArgumentException("please load an image first");
		BrainFinderWorker worker = new BrainFinderWorker(this, this.imageDisplayer.getLoadedImage(), this.imageDisplayer);
		// The worker is registered with the window before it starts.
		this.addActionWorker(worker);
		this.showStatus("calculating BPF ...");
		worker.execute();
	}

	/**
	 * Tells whether the image is corrected for non-uniformity before the fit.
	 *
	 * @return true to correct uniformity.
	 */
	boolean isCorrectUniformity()
	{
		return this.uniformityBox.isSelected();
	}

	/**
	 * Gets the manual threshold.
	 *
	 * @return the threshold, or null if it is found from the fit.
	 * @throws InvalidArgumentException if the threshold is not a number.
	 */
	Float getThreshold() throws InvalidArgumentException
	{
		// Returns null while the fraction button is selected.
		return this.manualButton.isSelected() ? readFloat(this.thresholdField, "threshold") : null;
	}

	/**
	 * Gets the fraction of the way from the CSF peak to the brain peak at which the threshold lies.
	 *
	 * @return the fraction, or null if a manual threshold is set.
	 * @throws InvalidArgumentException if the fraction is not a number.
	 */
	Float getThresholdFraction() throws InvalidArgumentException
	{
		return this.fractionButton.isSelected() ? readFloat(this.fractionField, "threshold fraction") : null;
	}

	/**
	 * Tells whether separate grey and white matter peaks are fitted.
	 *
	 * @return true for three peaks.
	 */
	boolean isFitSeparatePeaks()
	{
		return this.separatePeaksBox.isSelected();
	}

	/**
	 * Gets the initial guesses at the peaks.
	 *
	 * @return the guesses, in ascending order, or null if they are estimated.
	 * @throws InvalidArgumentException if a guess is missing.
	 */
	float[] getInitialGuesses() throws InvalidArgumentException
	{
		return this.guessesBox.isSelected() ? this.guessPanel.getInitialGuesses() : null;
	}

	/**
	 * Tells whether the CSF and brain images are kept.
	 *
	 * @return true to keep them.
	 */
	boolean isKeepImages()
	{
		return this.keepImagesBox.isSelected();
	}

	/**
	 * Refreshes the viewer once the BPF has been calculated.
	 */
	void updateDisplay()
	{
		// The viewer may be absent, in which case there is nothing to refresh.
		if (this.imageDisplayer != null)
			this.imageDisplayer.refreshDisplay();
	}

	/**
	 * Resets the window when the viewer's image changes.
	 */
	public void reset()
	{
		// Undoes the disabling and busy cursors set by findBrain, then clears the status.
		this.setEnabled(true);
		this.readyCursors();
		this.showStatus();
	}

	/**
	 * Reads a number from a field.
	 *
	 * @param field the field.
	 * @param what  the name of the number, for the message.
	 * @return the number.
	 * @throws InvalidArgumentException if the text is not a number.
	 */
	private static Float readFloat(final JTextField field, final String what) throws InvalidArgumentException
	{
		try
		{
			// Trimmed so surrounding spaces are accepted. Empty text, or anything Float.valueOf
			// rejects, ends in the message below.
			return Float.valueOf(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			// The message quotes the text as typed, without trimming.
			throw new InvalidArgumentException("invalid " + what + ": " + field.getText());
		}
	}
}
