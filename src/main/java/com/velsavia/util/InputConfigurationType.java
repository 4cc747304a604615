package com.velsavia.util;

/**
 * How the images of a multi-contrast analysis (e.g. the time points of a perfusion
 * study) are given: in one image, one image per contrast, or one image per slice.
 */
public enum InputConfigurationType
{
	/** one image holds all the contrasts and slices */
	SINGLE_INPUT_IMAGE,
	/** one image for each contrast */
	MULTIPLE_INPUT_ONE_PER_CONTRAST,
	/** one image for each slice location */
	MULTIPLE_INPUT_ONE_PER_SLICE;

	/**
	 * Gets the label of this configuration for a selection button.
	 * @param contrastLabel what a contrast is called, e.g. "time point".
	 * @return the label.
	 */
	public String getLabel(String contrastLabel)
	{
		switch (this)
		{
			case SINGLE_INPUT_IMAGE:
				return "Single input image";
			case MULTIPLE_INPUT_ONE_PER_CONTRAST:
				return "Multiple input images (one per " + contrastLabel + ")";
			// The default branch covers MULTIPLE_INPUT_ONE_PER_SLICE and any constant added later.
			default:
				return "Multiple input images (one per slice)";
		}
	}

	/**
	 * Gets the configuration named by a string (as given by {@link #toString()}).
	 * @param name the name.
	 * @return the configuration.
	 * @throws InvalidArgumentException if the name is not that of a configuration.
	 */
	public static InputConfigurationType getConfiguration(String name)
		throws InvalidArgumentException
	{
		// Matching is exact and case-sensitive against name(). toString is not overridden, so it
		// gives the same text. A null name matches nothing and is reported as "null".
		for (InputConfigurationType t : values())
			if (t.name().equals(name))
				return t;
		throw new InvalidArgumentException("unknown input configuration \"" + name + "\"");
	}
}
