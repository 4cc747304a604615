package com.velsavia.apps.diffusion;

import com.velsavia.util.PreferencesSettable;

import java.awt.FlowLayout;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel in which the user says which axes of the tensor image are reversed, so that the
 * principal directions, and so the tracts and where they stop, follow the anatomy.
 */
@SuppressWarnings("serial")
class TractStoppingPanel extends JPanel implements PreferencesSettable
{
	/** The preference keys. */
	private static final String X_KEY = "tractXReversed", Y_KEY = "tractYReversed", Z_KEY = "tractZReversed";

	/** The axis check boxes. */
	private final JCheckBox xBox = new JCheckBox("x"), yBox = new JCheckBox("y"), zBox = new JCheckBox("z");

	/**
	 * Creates the panel from the preferences.
	 *
	 * @param preferences the preferences.
	 */
	TractStoppingPanel(Preferences preferences)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.setBorder(new TitledBorder("Tensor axes"));
		this.add(new JLabel("Reversed axes:"));
		this.add(this.xBox);
		this.add(this.yBox);
		this.add(this.zBox);
		// With no stored preference, no axis is reversed.
		this.xBox.setSelected(preferences.getBoolean(X_KEY, false));
		this.yBox.setSelected(preferences.getBoolean(Y_KEY, false));
		this.zBox.setSelected(preferences.getBoolean(Z_KEY, false));
	}

	/** @return whether the x-axis is reversed. */
	boolean isXReversed()
	{
		return this.xBox.isSelected();
	}

	/** @return whether the y-axis is reversed. */
	boolean isYReversed()
	{
		return this.yBox.isSelected();
	}

	/** @return whether the z-axis is reversed. */
	boolean isZReversed()
	{
		return this.zBox.isSelected();
	}

	@Override
	public void setDefaults()
	{
		// These match the defaults the constructor uses when no preference is stored.
		this.xBox.setSelected(false);
		this.yBox.setSelected(false);
		this.zBox.setSelected(false);
	}

	@Override
	public void savePreferences(Preferences preferences)
	{
		// Saving goes through the same getters that callers read, so the stored flags always match
		// what tracking was given.
		preferences.putBoolean(X_KEY, this.isXReversed());
		preferences.putBoolean(Y_KEY, this.isYReversed());
		preferences.putBoolean(Z_KEY, this.isZReversed());
	}

	@Override
	public void showError(String message)
	{
	}
}
