package com.velsavia.util;

/**
 * A named formula that the user keeps in the preferences (e.g. an Image Algebra formula
 * or a fitting function).
 */
public abstract class AbstractPreset
{
	/** The human-readable title. */
	protected final String title;

	/** The formula. */
	protected final String formula;

	/**
	 * Creates a preset.
	 * @param title the human-readable title.
	 * @param formula the formula.
	 */
	protected AbstractPreset(String title, String formula)
	{
		// Both values are stored as given, without checks; a null is returned as null by the
		// getters.
		this.title = title;
		this.formula = formula;
	}

	/**
	 * Gets the title.
	 * @return the title.
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Gets the formula.
	 * @return the formula.
	 */
	public String getFormula()
	{
		return this.formula;
	}
}
