package com.velsavia.apps.brain;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.VelsaviaFormattedTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel which allows the user to enter initial guesses at the brain tissue peaks.
 */
class InitialGuessPanel extends JPanel
{
	private static final String brainPromptText = "Initial guess of brain peak location:";
	private static final String greyMatterPromptText = "Initial guess of grey matter peak location:";

	/**
	 * Message prompting user for the CSF peak.
	 */
	private final JLabel csfLabel = new JLabel("Initial guess of CSF peak location:");

	/**
	 * Message prompting user for the White Matter peak.
	 */
	private final JLabel whiteMatterLabel = new JLabel("Initial guess of white matter peak location:");

	/**
	 * Message prompting user for the brain peak (or grey matter).
	 */
	private final JLabel brainLabel = new JLabel();

	/**
	 * Field for entry of the CSF peak location guess.
	 */
	private final VelsaviaFormattedTextField csfField = new VelsaviaFormattedTextField(0.0f);

	/**
	 * Field for entry of the grey matter peak location guess.
	 */
	private final VelsaviaFormattedTextField greyMatterField = new VelsaviaFormattedTextField(0.0f);

	/**
	 * Field for entry of the white matter peak location guess.
	 */
	private final VelsaviaFormattedTextField whiteMatterField = new VelsaviaFormattedTextField(0.0f);

	/**
	 * True in grey matter mode. It decides whether the white matter row is enabled and whether
	 * getInitialGuesses() returns 2 or 3 values.
	 */
	private boolean hasWhiteMatter;

	/**
	 * Constructor. Arranges components and sets up for brain (not grey matter) image.
	 */
	InitialGuessPanel()
	{
		// Brain mode: two peaks (CSF and brain), with the white matter row shown but disabled.
		this(false);
	}

	/**
	 * Constructor. Arranges components.
	 *
	 * @param greyMatterMode if <code>true</code> the second peak corresponds to the grey matter, and a third peak
	 *                       is added in for the white matter.  If <code>false</code> the second peak corresponds to
	 *                       brain in general, and no third peak is created.
	 */
	InitialGuessPanel(boolean greyMatterMode)
	{
		// set up the panel
		this.setLayout(new GridBagLayout());

		// set up the ToolTips
		this.csfField.setToolTipText("Enter your initial guess at the CSF peak position");
		this.greyMatterField.setToolTipText("Enter your initial guess at the grey matter peak position");
		this.whiteMatterField.setToolTipText("Enter your initial guess at the white matter peak position");

		// arrange the fields in the panel
		GridBagConstrainer.constrain(this, this.csfLabel, 0, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 0, 0, 2);
		GridBagConstrainer.constrain(this, this.csfField, 1, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
			1.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.brainLabel, 0, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 0, 0, 2);
		GridBagConstrainer.constrain(this, this.greyMatterField, 1, 1, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
			1.0, 0.0,
			0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.whiteMatterLabel, 0, 2, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 0, 0, 2);
		GridBagConstrainer.constrain(this, this.whiteMatterField, 1, 2, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
			1.0, 0.0,
			0, 0, 0, 0);

		// set up for brain or grey matter mode
		this.setGreyMatterMode(greyMatterMode);
	}

	/**
	 * Sets whether the panel is in grey matter mode.
	 *
	 * @param greyMatterMode if <code>true</code> the second peak corresponds to the grey matter, and a third peak
	 *                       is added in for the white matter.  If <code>false</code> the second peak corresponds to
	 *                       brain in general, and no third peak is created.
	 */
	void setGreyMatterMode(boolean greyMatterMode)
	{
		if(greyMatterMode)
		{
			this.brainLabel.setText(greyMatterPromptText);
			// The second field is shared between the grey matter and brain prompts, so its tooltip
			// is reset to match each mode.
			this.greyMatterField.setToolTipText("Enter your initial guess at the grey matter peak position");
		}
		else
		{
			this.brainLabel.setText(brainPromptText);
			this.greyMatterField.setToolTipText("Enter your initial guess at the brain peak position");
		}

		// activate the white matter parameters if required
		this.whiteMatterLabel.setEnabled(greyMatterMode && this.isEnabled());
		// Enabled only in grey matter mode and only while the whole panel is enabled, so switching
		// mode on a disabled panel never re-enables the white matter field.
		this.whiteMatterField.setEnabled(greyMatterMode && this.isEnabled());

		// Recorded last so that setEnabled() and getInitialGuesses() follow the mode; both read
		// this flag rather than the label text.
		this.hasWhiteMatter = greyMatterMode;
	}

	/**
	 * Gets the initial guesses from the panel. This will always be
	 * a 1-D array of floats of length 2 or 3, depending on whether this
	 * is a grey matter panel or not.
	 *
	 * @throws InvalidArgumentException  if one or more of the parameters is invalid.
	 */
	float[] getInitialGuesses()
		throws InvalidArgumentException
	{
		// Length follows the mode: {CSF, grey matter, white matter} in grey matter mode, otherwise
		// {CSF, brain}.
		float[] guesses;
		if(this.hasWhiteMatter)
			guesses = new float[3];
		else
			guesses = new float[2];

		// first get the CSF guess
		Float csfValue = (Float)this.csfField.getValue();
		// A null value means the field holds no usable number; it is rejected rather than read as
		// zero.
		if(csfValue != null)
			guesses[0] = csfValue;
		else
			throw new InvalidArgumentException("please enter your initial guess for the CSF peak location");

		// second get the grey matter or brain peak guess
		Float greyValue = (Float)this.greyMatterField.getValue();
		if(greyValue != null)
			guesses[1] = greyValue;
		else
			if(this.hasWhiteMatter)
				throw new InvalidArgumentException("please enter your initial guess for the grey matter peak location");
			else
				throw new InvalidArgumentException("please enter your initial guess for the brain peak location");

		// third get the white matter peak if in grey matter mode
		if(this.hasWhiteMatter)
		{
			// Read only in grey matter mode, so a blank white matter field never blocks brain
			// mode.
			Float whiteValue = (Float)this.whiteMatterField.getValue();
			if(whiteValue != null)
				guesses[2] = whiteValue;
			else
				throw new InvalidArgumentException("please enter your initial guess for" +
					"the white matter peak location");
		}

		return guesses;
	}

	/**
	 * Override Component.setEnabled(). Disables the text fields if appropriate.
	 *
	 * @param enable  if <code>true</code> enable the panel, otherwise disable it.
	 */
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		// now enable/disable the text fields etc., where appropriate
		this.csfLabel.setEnabled(enable);
		this.csfField.setEnabled(enable);
		this.brainLabel.setEnabled(enable);
		this.greyMatterField.setEnabled(enable);
		// Keeps the same rule as setGreyMatterMode(): the white matter row is active only when the
		// mode has white matter and the panel is enabled.
		this.whiteMatterLabel.setEnabled(this.hasWhiteMatter && enable);
		this.whiteMatterField.setEnabled(this.hasWhiteMatter && enable);
	}
}
