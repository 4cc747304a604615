package com.velsavia.util;

import com.velsavia.multisliceimage.ColourMapping;

/**
 * A display whose contrast and colour mapping the contrast widgets change.
 */
public interface ChangeableContrast
{
	/**
	 * Sets the contrast from the current values of the contrast sliders.
	 */
	void setContrastFromSliders();

	/**
	 * Sets the contrast automatically from the image's intensities.
	 */
	void autoContrast();

	/**
	 * Sets the colour mapping.
	 *
	 * @param colourMapping the colour mapping.
	 */
	void setColourMapping(ColourMapping colourMapping);

	/**
	 * Inverts (or not) the colour mapping.
	 *
	 * @param inverted true to invert.
	 */
	void setInvertedColourMapping(boolean inverted);

	/**
	 * Reports whether an image is loaded.
	 *
	 * @return true if an image is loaded.
	 */
	boolean isImageLoaded();

	/**
	 * Shows the colour bar of the current mapping.
	 */
	void showColourBar();

	/**
	 * Gets the colour scales menu.
	 *
	 * @return the colour scales menu.
	 */
	ColourScalesMenu getColourScalesMenu();
}
