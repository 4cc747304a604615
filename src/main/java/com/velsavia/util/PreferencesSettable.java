package com.velsavia.util;

import java.util.prefs.Preferences;

/**
 * A component whose settings are saved to, and restored to defaults from, user preferences.
 */
public interface PreferencesSettable
{
	/**
	 * Saves the current settings.
	 *
	 * @param preferences the preferences node to save to.
	 * @throws InvalidArgumentException if a setting is invalid and cannot be saved.
	 */
	void savePreferences(Preferences preferences) throws InvalidArgumentException;

	/**
	 * Sets all settings to their defaults.
	 */
	void setDefaults();

	/**
	 * Shows an error message.
	 *
	 * @param message the message.
	 */
	void showError(String message);
}
