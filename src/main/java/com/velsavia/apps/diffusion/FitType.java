package com.velsavia.apps.diffusion;

import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;

import java.awt.FlowLayout;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The ways in which the diffusion-weighted signals of a voxel can be fitted.
 */
enum FitType
{
	/** A single isotropic diffusion coefficient (mono-exponential decay). */
	ISOTROPIC("isotropic", "isotropic diffusion"),
	/** The full tensor, by linear least squares on the log of the signals. */
	LINEAR("linear", "full tensor, linear fit to the log signals"),
	/** The full tensor, by non-linear least squares on the signals. */
	NON_LINEAR("nonlinear", "full tensor, non-linear fit"),
	/** An axially-symmetric tensor, by non-linear least squares. */
	AXI_SYMMETRIC("axisymmetric", "axially-symmetric tensor, non-linear fit");

	/** The fit type used when none is chosen. */
	static final FitType DEFAULT = LINEAR;

	/** The key in which the fit type is stored in the preferences. */
	private static final String PREFERENCE_KEY = "fitType";

	/** The short name used on the command line. */
	private final String name;

	/** A longer description. */
	private final String description;

	/**
	 * Constructor.
	 *
	 * @param name the short name.
	 * @param description the description.
	 */
	FitType(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	/**
	 * Gets all the fit types.
	 *
	 * @return the fit types.
	 */
	static FitType[] getTypes()
	{
		// values() gives a new array on each call, so callers may change it.
		return FitType.values();
	}

	/**
	 * Gets the description of this fit type.
	 *
	 * @return the description.
	 */
	String getDescription()
	{
		return this.description;
	}

	@Override
	public String toString()
	{
		// The combo box shows this short name.
		return this.name;
	}

	/**
	 * Finds the fit type from its short name or its constant name, ignoring case.
	 *
	 * @param name the name.
	 * @return the fit type.
	 * @throws InvalidArgumentException if no fit type has that name.
	 */
	static FitType forName(String name) throws InvalidArgumentException
	{
		for (FitType fitType : FitType.values())
			if (name.equalsIgnoreCase(fitType.name) || name.equalsIgnoreCase(fitType.name()))
				return fitType;
		throw new InvalidArgumentException("invalid fit type \"" + name + "\"");
	}

	/**
	 * A panel in which the fit type is chosen.
	 */
	static class TractOptionsPanel extends JPanel implements PreferencesSettable
	{
		/** The chooser. */
		private final JComboBox<FitType> typeComboBox = new JComboBox<FitType>(FitType.values());

		/**
		 * Creates the panel with the fit type stored in the preferences.
		 *
		 * @param preferences the preferences.
		 */
		TractOptionsPanel(Preferences preferences)
		{
			super(new FlowLayout(FlowLayout.LEFT));
			this.add(new JLabel("Fit type:"));
			this.add(this.typeComboBox);
			this.typeComboBox.setToolTipText("Choose how the tensor is fitted to the signals");
			try
			{
				// The constant name is stored, which forName also accepts. An unknown stored value
				// falls back to the default.
				this.typeComboBox.setSelectedItem(forName(preferences.get(PREFERENCE_KEY, DEFAULT.name())));
			}
			catch (InvalidArgumentException e)
			{
				this.typeComboBox.setSelectedItem(DEFAULT);
			}
		}

		/**
		 * Gets the chosen fit type.
		 *
		 * @return the fit type.
		 */
		FitType getFitType()
		{
			return (FitType) this.typeComboBox.getSelectedItem();
		}

		@Override
		public void setDefaults()
		{
			this.typeComboBox.setSelectedItem(DEFAULT);
		}

		@Override
		public void savePreferences(Preferences preferences)
		{
			// The constant name is saved, not the short one, so changing a short name does not
			// break stored preferences.
			preferences.put(PREFERENCE_KEY, this.getFitType().name());
		}

		@Override
		public void showError(String message)
		{
		}
	}
}
