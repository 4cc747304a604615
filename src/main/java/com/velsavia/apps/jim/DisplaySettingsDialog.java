/*
 * Edits three settings that ColourMapping holds for the whole display: minimum luminance, maximum
 * luminance and gamma. The constructor fills the text fields from ColourMapping's current values,
 * lays out a row of labelled fields per setting with a button row beneath, and centres the modal
 * dialog on its owner. Set Defaults only rewrites the field text. Apply parses and range-checks
 * all three fields, sends them to ColourMapping and asks the owner to redraw. Apply & Save does
 * the same and then calls ColourMapping.savePreferences. Any rejected input beeps and shows an
 * error box, and ColourMapping.setDisplaySettings is not called.
 */
package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.util.Beep;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog for setting the monitor display parameters.
 */
final class DisplaySettingsDialog extends JDialog
{
	/**
	 * Kept so that applySettings can ask the owning viewer to redraw once ColourMapping accepts
	 * new settings.
	 */
	private final ViewerFrame owner;

	/**
	 * The fields are 8 columns wide. Their text is read only when Apply or Apply & Save is
	 * clicked, so edits have no effect until then.
	 */
	private final JTextField minField = new JTextField(8);
	private final JTextField maxField = new JTextField(8);
	private final JTextField gammaField = new JTextField(8);

	/**
	 * Create a new DisplaySettingsDialog from the given parameters.
	 *
	 * @param owner the owning Frame.
	 */
	public DisplaySettingsDialog(ViewerFrame owner)
	{
		// The true argument makes the dialog modal, so the owner's windows take no input while it
		// is shown.
		super(owner, "Display Characteristics", true);
		this.owner = owner;

		// set the margins on all buttons to zero
		final Insets noInsets = new Insets(0, 0, 0, 0);

		// the three input fields
		minField.setText(Float.toString(ColourMapping.getMinLuminance()));
		minField.setToolTipText("The display luminance when displaying pure black under ambient light");
		maxField.setText(Float.toString(ColourMapping.getMaxLuminance()));
		maxField.setToolTipText("The display luminance when displaying pure white under ambient light");
		// Float.toString writes the shortest text that Float.parseFloat reads back to the same
		// float. Clicking Apply without editing therefore resubmits the current values unchanged.
		gammaField.setText(Float.toString(ColourMapping.getGamma()));
		gammaField.setToolTipText("The gamma value for the display");

		// the control buttons
		final JPanel buttonPanel = new JPanel();
		// Empty spacer panels separate the buttons in this row. The outer spacers have weight 1.0
		// and the inner ones 0.2, while the buttons have weight 0. Extra width therefore goes
		// mostly to the ends, which keeps the buttons centred at their natural size.
		buttonPanel.setLayout(new GridBagLayout());
		final JButton setDefaultsButton = new JButton("Set Defaults");
		setDefaultsButton.setToolTipText("Click to put the defaults in the fields");
		setDefaultsButton.addActionListener(new SetDefaultsListener());
		// A zero margin makes each button hug its label.
		setDefaultsButton.setMargin(noInsets);
		final JButton applyButton = new JButton("Apply");
		applyButton.setToolTipText("Click to apply the settings");
		applyButton.addActionListener(new ApplyListener());
		applyButton.setMargin(noInsets);
		final JButton applySaveButton = new JButton("Apply & Save");
		applySaveButton.setToolTipText("Click to save the display settings for this computer");
		applySaveButton.addActionListener(new ApplySaveListener());
		applySaveButton.setMargin(noInsets);
		final JButton doneButton = new JButton("Done");
		doneButton.setToolTipText("Click to finish");
		doneButton.addActionListener(new DoneListener());
		doneButton.setMargin(noInsets);
		// Later cells use GridBagConstraints.RELATIVE, so each one lands right after the
		// previously added cell. The order of these constrain calls is therefore the left-to-right
		// order on screen.
		GridBagConstrainer.constrain(buttonPanel,
				new JPanel(),
				0,
				0,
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
		GridBagConstrainer.constrain(buttonPanel,
				setDefaultsButton,
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.CENTER,
				0.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				new JPanel(),
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.BOTH,
				GridBagConstraints.CENTER,
				0.2,
				0.2,
				0,
				0,
				0,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				applyButton,
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.CENTER,
				0.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				new JPanel(),
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.BOTH,
				GridBagConstraints.CENTER,
				0.2,
				0.2,
				0,
				0,
				0,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				applySaveButton,
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.CENTER,
				0.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				new JPanel(),
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.BOTH,
				GridBagConstraints.CENTER,
				0.2,
				0.2,
				0,
				0,
				0,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				doneButton,
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.CENTER,
				0.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(buttonPanel,
				new JPanel(),
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.BOTH,
				GridBagConstraints.EAST,
				1.0,
				1.0,
				0,
				0,
				0,
				0);

		// The content pane is a grid of three rows (label, field, unit), with the button panel in
		// row 3 spanning every column through REMAINDER.
		final Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		// layout the dialog
		GridBagConstrainer.constrain(c,
				new JLabel("Min. luminance"),
				0,
				0,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.EAST,
				0.0,
				0.0,
				0,
				10,
				0,
				5);
		// Only the field and unit columns get horizontal weight 1.0, so extra width stretches
		// those while the labels stay right-aligned at natural size.
		GridBagConstrainer.constrain(c,
				minField,
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(c,
				new JLabel("<html>Cd / m<sup>2</sup>"),
				GridBagConstraints.RELATIVE,
				0,
				1,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(c,
				new JLabel("Max. luminance"),
				0,
				1,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.EAST,
				0.0,
				0.0,
				0,
				10,
				0,
				5);
		GridBagConstrainer.constrain(c,
				maxField,
				GridBagConstraints.RELATIVE,
				1,
				1,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(c,
				new JLabel("<html>Cd / m<sup>2</sup>"),
				GridBagConstraints.RELATIVE,
				1,
				1,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(c,
				new JLabel("Gamma"),
				0,
				2,
				1,
				1,
				GridBagConstraints.NONE,
				GridBagConstraints.EAST,
				0.0,
				0.0,
				0,
				5,
				0,
				5);
		GridBagConstrainer.constrain(c,
				gammaField,
				GridBagConstraints.RELATIVE,
				2,
				1,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				5);
		// The gamma row has no unit, so this empty label takes the unit cell and keeps the row's
		// columns aligned with the rows above.
		GridBagConstrainer.constrain(c,
				new JLabel(""),
				GridBagConstraints.RELATIVE,
				2,
				1,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				0);
		GridBagConstrainer.constrain(c,
				buttonPanel,
				0,
				3,
				GridBagConstraints.REMAINDER,
				1,
				GridBagConstraints.HORIZONTAL,
				GridBagConstraints.CENTER,
				1.0,
				0.0,
				5,
				0,
				5,
				0);
		// pack must run before centring, so that FrameUtils.centreComponent sees the dialog's
		// final size.
		pack();

		FrameUtils.centreComponent(this, owner);

	} // constructor

	/**
	 * A listener to respond to clicks on the "set defaults" button.
	 */
	private final class SetDefaultsListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// These defaults only go into the text. ColourMapping keeps its values until Apply,
			// and Done without Apply leaves them unchanged.
			minField.setText(Float.toString(1.0f));
			maxField.setText(Float.toString(300.0f));
			gammaField.setText(Float.toString(2.6f));

		} // actionPerformed() method

	} // SetDefaultsListener inner class

	/**
	 * A class to respond to clicks on the "Apply" button.
	 */
	private final class ApplyListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			applySettings();
		} // actionPerformed() method

	} // End class ApplyListener

	/**
	 * A class to respond to clicks on the "Apply & Save" button.
	 */
	private final class ApplySaveListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// applySettings catches and reports its own errors and returns normally.
			// savePreferences is therefore called whether or not the new values were accepted.
			applySettings();
			ColourMapping.savePreferences();
		} // actionPerformed() method

	} // End class ApplySaveListener

	/**
	 * A class to respond to clicks on the "Done" button.
	 */
	private final class DoneListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// The dialog is only hidden. The same object can be shown again, and its fields keep
			// whatever text they last held.
			setVisible(false);
		} // actionPerformed() method

	} // DoneListener inner class


	/**
	 * Apply the settings by reading the fields on the dialog.
	 */
	private void applySettings()
	{
		// The fields are parsed in the order min, max, gamma, and the first failure stops the
		// rest. Every NumberFormatException carries a field-specific message that the outer catch
		// shows, for example "Error: gamma value is invalid.".
		try
		{
			float minLum = parseMinLuminance();
			float maxLum = parseMaxLuminance();
			float gamma = parseGamma();
			// Equal values are rejected as well. For example, min 300 with max 300 fails, while
			// min 1.0 with max 300 passes. This reuses NumberFormatException so the same catch
			// reports it.
			if (minLum >= maxLum)
				throw new NumberFormatException("max luminance must be greater than min");
			try
			{
				// ColourMapping can still reject the combination with
				// InvalidColourMappingException. In that case updateDisplays is skipped and only
				// the error box appears.
				ColourMapping.setDisplaySettings(minLum, maxLum, gamma);
				this.owner.updateDisplays();
			} // try
			catch (InvalidColourMappingException icme)
			{
				Beep.boop();
				JOptionPane.showMessageDialog(DisplaySettingsDialog.this,
						"Error: " + icme.getMessage() + ".",
						"Not Set!",
						JOptionPane.ERROR_MESSAGE);
			}

		} // try
		catch (NumberFormatException nfe)
		{
			Beep.boop();
			JOptionPane.showMessageDialog(DisplaySettingsDialog.this,
					"Error: " + nfe.getMessage() + ".",
					"NotSet!",
					JOptionPane.ERROR_MESSAGE);
		}
	} // applySettings() method

	/**
	 * Read the minimum luminance in the minField TextField.
	 *
	 * @throws NumberFormatException if the entry in the minField is invalid.
	 */
	private float parseMinLuminance() throws NumberFormatException
	{
		float minLum;
		try
		{
			// trim lets surrounding spaces pass. Blank or non-numeric text makes parseFloat throw,
			// and the exception is replaced with one whose message names this field.
			minLum = Float.parseFloat(minField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new NumberFormatException("minimum luminance is invalid");
		}
		// The accepted range is 0.0 (ColourMapping's default, a black that gives no light) to
		// 3900.0 inclusive; values on the limits pass.
		if (minLum < 0.0f)
			throw new NumberFormatException("minimum luminance is below allowed minimum (0.0)");
		else if (minLum > 3900.0f)
			throw new NumberFormatException("minimum luminance is above allowed maximum (3900.0)");

		return minLum;
	}

	/**
	 * Read the maximum luminance in the maxField TextField.
	 *
	 * @throws NumberFormatException if the entry in the maxField is invalid.
	 */
	private float parseMaxLuminance() throws NumberFormatException
	{
		float maxLum;
		try
		{
			// Only the range is checked here. A value such as 0.5 passes this check and is then
			// rejected in applySettings if it does not exceed the parsed minimum.
			maxLum = Float.parseFloat(maxField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new NumberFormatException("maximum luminance is invalid");
		}
		// The accepted range is 0.1 to 3900.0 inclusive. The ordering of the two values is checked
		// later in applySettings.
		if (maxLum < 0.1f)
			throw new NumberFormatException("maximum luminance is below allowed minimum (0.1)");
		else if (maxLum > 3900.0f)
			throw new NumberFormatException("maximum luminance is above allowed maximum (3900.0)");

		return maxLum;
	}

	/**
	 * Read the gamma in the gammaField TextField.
	 *
	 * @throws NumberFormatException if the entry in the gammaField is invalid.
	 */
	private float parseGamma() throws NumberFormatException
	{
		float gamma;
		try
		{
			gamma = Float.parseFloat(gammaField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new NumberFormatException("gamma value is invalid");
		}
		// Gamma must lie between 1.0 and 3.0 inclusive. The Set Defaults value of 2.6 falls inside
		// this range.
		if (gamma < 1.0f)
			throw new NumberFormatException("gamma value is below allowed minimum (1.0)");
		else if (gamma > 3.0f)
			throw new NumberFormatException("gamma value is above allowed maximum (3.0)");

		return gamma;
	}


} // DisplaySettingsDialog class
