package com.velsavia.apps.diffusion;

import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;

import java.util.prefs.Preferences;

import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;

/**
 * An Enum representing a tractography seed replication factor.
 */
enum SeedRepFactor {
	/** a seed replication factor of 1 */
	ONE(1),
	/** a seed replication factor of 2 */
	TWO(2),
	/** a seed replication factor of 3 */
	THREE(3);
	
	/**
	 * The default value.
	 */
	final static SeedRepFactor DEFAULT = ONE;
	
	/**
	 * Return a copy of the values of the Enum.
	 * @return a defensive copy of the values.
	 */
	public static SeedRepFactor[] copyValues()
	{
		// The returned array is a fresh copy, so callers may reorder or overwrite it without
		// affecting the enum's own constants.
		return values().clone();
	}

	/**
	 * Constructor.
	 * @param factor the replication factor.
	 */
	private SeedRepFactor(final int factor)
	{
		this.factor = factor;
	}

	/**
	 * Return the replication factor.
	 * @return the replication factor.
	 */
	int getFactor()
	{
		return this.factor;
	}
	
	/**
	 * Parse a String to find a Seed Replication factor.
	 *
	 * @param str the String to parse.
	 * @return a SeedRepFactor whose replication factor equals the integer value of str.
	 * @exception InvalidArgumentException if str does not parse to a valid Seed Replication factor.
	 */
	static SeedRepFactor parse(final String str)
	throws InvalidArgumentException
	{
		try
		{
			// Any non-integer string, including null or an empty string, raises
			// NumberFormatException and falls through to the error below, as does an integer
			// matching no constant, such as 4.
			int r = Integer.parseInt(str);
			for (SeedRepFactor e: SeedRepFactor.copyValues())
				if (e.getFactor() == r)
					return e;
		}
		catch (NumberFormatException e)
		{
		} // fall through to the exception below
		
		// if we get here then we haven't found it
		StringBuilder sb = new StringBuilder("bad seed replication factor; must be one of");
		// The message lists every legal factor, giving "must be one of "1" "2" "3"", so it stays
		// correct if constants are added.
		for (SeedRepFactor e: SeedRepFactor.copyValues())
			sb.append(" \"" + Integer.toString(e.getFactor()) + "\"");
		throw new InvalidArgumentException(sb.toString());
	}
	
	/**
	 * The replication factor.
	 */
	private final int factor;

	/**
	 * A JSpinner that allows the selection of some Seed Replication Factor, with a getSelectedFactor() method that returns the selected
	 * Seed Replication factor.
	 */
	static class SeedRepFactorSpinner extends JSpinner implements PreferencesSettable
	{
		/**
		 * Constructor.
		 *
		 * @param prefs the Preferences that may contain a default Seed Replication factor.
		 */
		SeedRepFactorSpinner(final Preferences prefs)
		{
			// The spinner's list holds the enum constants, so getValue() always returns a
			// SeedRepFactor and the cast in getSelectedFactor() holds.
			super(new SpinnerListModel(SeedRepFactor.VALUES));
			this.setToolTipText("<html>Specify a replication factor that determines the number<br>" +
								"of seed points per voxel inside the seeds ROIs");
			
			// set the default value
			
			// the user might have saved a previous value
			int savedParam = prefs.getInt(SeedRepFactorSpinner.PREFERENCE_KEY,
										  SeedRepFactor.DEFAULT.getFactor());
			try
			{
				// A stored integer that matches no constant, for example one written before a
				// factor was removed, is replaced by the default rather than failing construction.
				this.setValue(SeedRepFactor.parse(Integer.toString(savedParam)));
			}
			catch (InvalidArgumentException e)
			{
				this.setValue(SeedRepFactor.DEFAULT);
			}
		}

		/**
		 * Return the currently selected Seed Replication factor.
		 *
		 * @return the currently selected Seed Replication factor.
		 */
		SeedRepFactor getSelectedFactor()
		{
			return (SeedRepFactor)(this.getValue());
		}

		@Override
		public void setDefaults()
		{
			this.setValue(SeedRepFactor.DEFAULT);
		}

		@Override
		public void showError(String msg)
		{
			// do nothing
		}

		@Override
		public void savePreferences(Preferences prefs)
		{
			// The integer factor is stored, not the spinner text, so the constructor's parse() can
			// read it back; the displayed cube such as "8" would not parse.
			prefs.putInt(SeedRepFactorSpinner.PREFERENCE_KEY, this.getSelectedFactor().getFactor());
		}

		private final static String PREFERENCE_KEY       = "seedRepFactor";
	}

	/**
	 * A copy of the values of the SeedRepFactor enum. We only need one instance of this.
	 */
	private final static Object[] VALUES = new Object[]{ONE, TWO, THREE};

	@Override
	/**
	 * Return a String representation of the Seed Replication factor: the cube of the replication factor.
	 *
	 * @return a String representation of the Seed Replication factor.
	 */
	public String toString()
	{
		// The spinner shows seeds per voxel, a factor n in each of three dimensions giving n
		// cubed: 1, 8 or 27.
		return Integer.toString((int)Math.pow(this.factor, 3.0));
	}
	
}
