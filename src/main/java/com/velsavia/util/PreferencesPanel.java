package com.velsavia.util;

import java.util.prefs.Preferences;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel with buttons that save a component's settings as the user's preferences and that
 * restore its default settings.
 */
public class PreferencesPanel extends JPanel
{
	/**
	 * Creates the panel.
	 *
	 * @param settable    the component whose settings are saved or restored.
	 * @param preferences the preferences node the settings are saved to.
	 */
	public PreferencesPanel(PreferencesSettable settable, Preferences preferences)
	{
		JButton saveButton = new JButton("Save settings");
		saveButton.setToolTipText("Save the current settings as your preferences");
		saveButton.addActionListener(e -> {
			try
			{
				// An invalid setting is reported through the component; unchecked exceptions are
				// not caught here.
				settable.savePreferences(preferences);
			}
			catch (InvalidArgumentException ex)
			{
				settable.showError("could not save settings: " + ex.getMessage());
			}
		});
		JButton defaultsButton = new JButton("Defaults");
		defaultsButton.setToolTipText("Return all settings to their defaults");
		// Defaults are applied with no confirmation.
		defaultsButton.addActionListener(e -> settable.setDefaults());
		this.add(saveButton);
		this.add(defaultsButton);
	}
}
