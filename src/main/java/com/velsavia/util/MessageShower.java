package com.velsavia.util;

import java.awt.Component;

/**
 * Something that can show status and error messages to the user, and busy/ready cursors while a
 * task runs.
 */
public interface MessageShower
{
	/**
	 * Shows an error message.
	 *
	 * @param message the message.
	 */
	void showError(String message);

	/**
	 * Shows a status message.
	 *
	 * @param message the message.
	 */
	void showStatus(String message);

	/**
	 * Shows an error message that the user may choose to suppress from then on.
	 *
	 * @param message the message.
	 * @return true if the user asked for further such messages to be suppressed.
	 */
	boolean showSuppressibleError(String message);

	/**
	 * Shows busy cursors.
	 */
	void busyCursors();

	/**
	 * Shows ready cursors.
	 */
	void readyCursors();

	/**
	 * Gets the component over which dialogs are shown.
	 *
	 * @return the parent component.
	 */
	Component getParentComponent();
}
