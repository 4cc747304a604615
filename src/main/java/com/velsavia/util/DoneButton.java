package com.velsavia.util;

import java.awt.Window;
import javax.swing.JButton;

/**
 * A button that closes (hides) its window when pressed.
 */
public class DoneButton extends JButton
{
	/**
	 * Creates the button.
	 *
	 * @param window  the window that the button closes.
	 * @param label   the label of the button.
	 * @param tooltip the tool tip of the button.
	 */
	public DoneButton(Window window, String label, String tooltip)
	{
		super(label);
		this.setToolTipText(tooltip);
		// The window is hidden, not disposed, so it can be shown again with its state.
		this.addActionListener(new DoneButtonActionListener(window));
	}
}
