package com.velsavia.apps.diffusion;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.util.PreferencesSettable;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * A panel in which the user chooses the colour of the tracts found from the seeds: one colour,
 * or a colour that follows the fractional anisotropy along the tract.
 */
@SuppressWarnings("serial")
class TractSeedingPanel extends JPanel implements PreferencesSettable
{
	/** The preference keys. */
	private static final String BY_FA_KEY = "tractColourByFA", COLOUR_KEY = "tractColour";

	/** The default colour. */
	private static final Color DEFAULT_COLOUR = Color.yellow;

	/** The choices. */
	private final JRadioButton byFaButton = new JRadioButton("Colour by FA"),
		fixedButton = new JRadioButton("One colour");

	/** The button that shows and sets the colour. */
	private final JButton colourButton = new JButton("  ");

	/**
	 * Creates the panel from the preferences.
	 *
	 * @param frame the owner of the colour chooser.
	 * @param preferences the preferences.
	 */
	TractSeedingPanel(final DiffusionFrame frame, Preferences preferences)
	{
		// FlowLayout.LEFT keeps the radio buttons and the colour button in one left-aligned row.
		super(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(new TitledBorder("Tract colour"));
		ButtonGroup group = new ButtonGroup();
		group.add(this.byFaButton);
		group.add(this.fixedButton);
		this.add(this.byFaButton);
		this.add(this.fixedButton);
		this.add(this.colourButton);
		this.colourButton.setToolTipText("Click to choose the tract colour");
		// The colour chooser starts from the colour the button shows now.
		this.colourButton.addActionListener(e ->
		{
			Color c = JColorChooser.showDialog(frame, "Tract colour", this.colourButton.getBackground());
			// showDialog returns null when the chooser is cancelled, so the previous colour is
			// kept.
			if (c != null)
				this.colourButton.setBackground(c);
		});
		this.byFaButton.setSelected(preferences.getBoolean(BY_FA_KEY, true));
		// Set as the complement so that exactly one choice is selected whatever the stored
		// preference holds.
		this.fixedButton.setSelected(!this.byFaButton.isSelected());
		// The colour is stored as a packed RGB int, and new Color(int) reads it back as opaque.
		this.colourButton.setBackground(new Color(preferences.getInt(COLOUR_KEY, DEFAULT_COLOUR.getRGB())));
	}

	/**
	 * Gets the fixed colour.
	 *
	 * @return the colour, or null when colouring by FA.
	 */
	Color getColour()
	{
		// Only one of getColour and getColourMapping returns non-null, because the two buttons
		// share one group.
		return this.fixedButton.isSelected() ? this.colourButton.getBackground() : null;
	}

	/**
	 * Gets the FA colour mapping.
	 *
	 * @return the mapping, or null when using one colour.
	 */
	ColourMapping getColourMapping()
	{
		return this.byFaButton.isSelected() ? ColourMapping.RBOW2 : null;
	}

	@Override
	public void setDefaults()
	{
		// Selecting this button makes the group clear the fixed-colour button, so it needs no call
		// of its own.
		this.byFaButton.setSelected(true);
		this.colourButton.setBackground(DEFAULT_COLOUR);
	}

	@Override
	public void savePreferences(Preferences preferences)
	{
		preferences.putBoolean(BY_FA_KEY, this.byFaButton.isSelected());
		// Saving the button background means the saved colour is whatever was last chosen, even
		// while colouring by FA.
		preferences.putInt(COLOUR_KEY, this.colourButton.getBackground().getRGB());
	}

	@Override
	public void showError(String message)
	{
	}
}
