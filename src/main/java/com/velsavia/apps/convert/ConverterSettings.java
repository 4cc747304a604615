package com.velsavia.apps.convert;

import java.util.prefs.Preferences;

/**
 * The stored settings of the Converter: the conversion options that the image tree reads when it
 * converts images.
 */
final class ConverterSettings
{
	/**
	 * The preferences node of the Converter.
	 */
	static final Preferences preferences = Preferences.userRoot().node(Converter.resourcePath);

	/**
	 * The class holds only the static node, so it is never instantiated.
	 */
	private ConverterSettings()
	{
	}
} // class ConverterSettings
