package com.velsavia.imagetree;

import com.velsavia.importable.SplitMethod;

import java.util.prefs.Preferences;

/**
 * The options with which images of the tree are converted: how the files of a selection are
 * split into images.
 */
public class ConversionOptions
{
	/** The preferences key of the split method. */
	public static final String SPLIT_METHOD_KEY = "splitMethod";
	/** The split method used when none is stored. */
	public static final SplitMethod DEFAULT_SPLIT_METHOD = SplitMethod.FOUR_D;

	/** How the files of a selection are split into images. */
	private final SplitMethod splitMethod;

	/**
	 * Creates the options.
	 * @param splitMethod how the files of a selection are split into images.
	 */
	public ConversionOptions(final SplitMethod splitMethod)
	{
		this.splitMethod = splitMethod;
	}

	/**
	 * Reads the options from preferences; values not stored, or not valid, take their defaults.
	 * @param preferences the preferences node.
	 * @return the options.
	 */
	public static ConversionOptions fromPreferences(final Preferences preferences)
	{
		// The default is set first so that the catch leaves a usable value.
		SplitMethod splitMethod = DEFAULT_SPLIT_METHOD;
		try
		{
			// A stored name that matches no SplitMethod constant (the match is case-sensitive)
			// throws IllegalArgumentException and leaves the default.
			splitMethod = SplitMethod.valueOf(preferences.get(SPLIT_METHOD_KEY, DEFAULT_SPLIT_METHOD.name()));
		}
		catch (IllegalArgumentException e)
		{ // the default
		}
		return new ConversionOptions(splitMethod);
	}

	/**
	 * Returns how the files of a selection are split into images.
	 * @return the split method.
	 */
	public SplitMethod getSplitMethod()
	{
		return this.splitMethod;
	}
}
