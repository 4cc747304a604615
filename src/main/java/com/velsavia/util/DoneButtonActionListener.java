package com.velsavia.util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides a window when an action (such as pressing a Done button) happens.
 */
public class DoneButtonActionListener implements ActionListener
{
	/**
	 * The window to hide.
	 */
	private final Window window;

	/**
	 * Creates the listener.
	 *
	 * @param window the window to hide.
	 */
	public DoneButtonActionListener(Window window)
	{
		this.window = window;
	}

	/**
	 * Hides the window.
	 *
	 * @param e the action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Hiding keeps the window's components and state, so setVisible(true) brings it back as it
		// was.
		this.window.setVisible(false);
	}
}
