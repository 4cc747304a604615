package com.velsavia.apps.diffusion;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Represents the accuracy of tract propagation.
 */
enum Accuracy
{

	/** The fastest, least accurate setting */
	FASTEST("Fastest", 0.01f),
	/** A medium accuracy setting */
	MEDIUM("Medium", 0.001f),
	/** The most accurate, slowest setting */
	MOST_ACCURATE("Most accurate", 0.0001f);

	/**
	 * Used both when the stored name is missing or invalid and when no button is selected.
	 */
	static final Accuracy DEFAULT = MEDIUM;

	/**
	 * Gets all Accuracy values.
	 *
	 * @return an array of all Accuracy values.
	 */
	public static Accuracy[] all()
	{
		// Copies the array so callers can't change a shared one; values() already returns a new
		// array each time.
		return Accuracy.values().clone();
	}

	/**
	 * Constructor.
	 *
	 * @param description a description of this value.
	 * @param tolerance the tolerance for this value.
	 */
	Accuracy(String description, float tolerance)
	{
		this.description = description;
		this.tolerance = tolerance;
	}

	/**
	 * Gets the tolerance for this accuracy.
	 *
	 * @return the tolerance for this accuracy.
	 */
	float getTolerance()
	{
		return this.tolerance;
	}

	@Override
	public String toString()
	{
		return this.description;
	}
	/** The key in which the accuracy selection is stored in the preferences */
	private static final String PREFERENCE_KEY = "accuracy";
	/**
	 * Matches the enum constant name such as "MOST_ACCURATE", ignoring case, not the display text;
	 * an unknown name throws with a list of the valid names.
	 */
	static Accuracy forName(String name) throws InvalidArgumentException
	{
		for (Accuracy accuracy : Accuracy.all())
			if (name.compareToIgnoreCase(accuracy.name()) == 0)
				return accuracy;

		// we only get here if the name is invalid

		StringBuilder validNames = new StringBuilder("invalid accuracy descriptor \"" + name + "\"; must be one of ");
		for (Accuracy accuracy : Accuracy.all())
			validNames.append("\"" + accuracy.name() + "\" ");
		throw new InvalidArgumentException(validNames.toString());
	}

	/**
	 * Represents an accuracy panel for selection of the accuracy to be used.
	 */
	static class AccuracyPanel extends JPanel implements PreferencesSettable
	{

		AccuracyPanel(Preferences prefs)
		{
			super();

			this.setLayout(new GridBagLayout());
			this.setBorder(new TitledBorder("Tract propagation"));
			ButtonGroup buttonGroup = new ButtonGroup();
			// An invalid stored name is ignored and the default is used.
			Accuracy selected = DEFAULT;
			try
			{
				selected = forName(prefs.get(PREFERENCE_KEY, DEFAULT.name()));
			}
			catch (InvalidArgumentException e)
			{
			}

			for (Accuracy accuracy : Accuracy.all())
			{
				JRadioButton button = new JRadioButton(accuracy.toString());
				button.setToolTipText("Set the tract propagation accuracy to " + accuracy.toString());
				// The client property links each button to its value; getSelectedAccuracy and
				// setSelectedAccuracy look values up through this key.
				button.putClientProperty("Accuracy", accuracy);
				GridBagConstrainer.constrain(this,
						button,
						GridBagConstraints.RELATIVE, 0, 1, 1,
						GridBagConstraints.NONE, GridBagConstraints.CENTER,
						0.0, 0.0,
						0, 0, 0, 0);
				// A filler cell with horizontal weight after each button spreads the buttons
				// evenly across the row.
				GridBagConstrainer.constrain(this,
						new JPanel(),
						GridBagConstraints.RELATIVE, 0, 1, 1,
						GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
						1.0, 0.0,
						0, 0, 0, 0);

				// add to the button group
				buttonGroup.add(button);

				if (accuracy == selected)
				{
					button.setSelected(true);
				}
			}
		}

		/**
		 * Scans the child components, skipping the filler panels; if no button is selected it
		 * returns DEFAULT.
		 */
		Accuracy getSelectedAccuracy()
		{
			int nComponents = this.getComponentCount();
			for (int c = 0; c < nComponents; c++)
			{
				Component component = this.getComponent(c);
				if (component instanceof JRadioButton)
				{
					JRadioButton button = (JRadioButton) component;
					if (button.isSelected())
						return (Accuracy) button.getClientProperty("Accuracy");
				}
			}

			return Accuracy.DEFAULT;
		}

		/**
		 * Leaves the selection as it is when no button carries the given value.
		 */
		void setSelectedAccuracy(Accuracy toSelect)
		{
			int nComponents = this.getComponentCount();
			for (int c = 0; c < nComponents; c++)
			{
				Component component = this.getComponent(c);
				if (component instanceof JRadioButton)
				{
					JRadioButton button = (JRadioButton) component;
					if ((Accuracy) button.getClientProperty("Accuracy") == toSelect)
					{
						button.setSelected(true);
						return;
					}
				}
			}
		}

		@Override
		public void setDefaults()
		{
			this.setSelectedAccuracy(Accuracy.DEFAULT);
		}

		@Override
		public void savePreferences(Preferences prefs)
		{
			// Stores name(), not the display text, because forName matches on constant names.
			prefs.put(PREFERENCE_KEY, this.getSelectedAccuracy().name());
		}

		@Override
		public void showError(String message)
		{
		}

	} // end of nested AccuracyPanel class

	// private instance variables

	private final String description;
	private final float tolerance;

	/**
	 * Checks that every value comes back through forName from its own name; a failure exits with
	 * the unit-test failure code.
	 */
	public static void runTests(String[] args)
	{
		System.out.println("Testing " + Accuracy.class.getSimpleName() + ": ");
		for (Accuracy accuracy : all())
		{
			try
			{
				System.out.println(accuracy.toString() + " (accuracy=" + accuracy.getTolerance() + ") -> " + Accuracy.forName(accuracy.name()));
			}
			catch (InvalidArgumentException iae)
			{
				iae.printStackTrace();
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
		}
		System.out.println(Accuracy.class.getSimpleName() + ": PASSED.");
	}

}
