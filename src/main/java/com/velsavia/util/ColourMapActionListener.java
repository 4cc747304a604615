package com.velsavia.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractButton;

/**
 * Applies the choices of a {@link ColourScalesMenu} to a display: a new colour scale, the
 * inversion of the scale, or the showing of the colour bar.
 */
public class ColourMapActionListener implements ActionListener
{
	/**
	 * The display.
	 */
	private final ChangeableContrast display;

	/**
	 * Creates the listener.
	 *
	 * @param display the display the choices apply to.
	 */
	public ColourMapActionListener(ChangeableContrast display)
	{
		this.display = display;
	}

	/**
	 * Applies a choice.
	 *
	 * @param e the event of the menu item chosen.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		// The invert and colour-bar items carry their own commands. Any other command is taken as
		// a scale item, and it changes nothing until an image is loaded.
		if (ColourScalesMenu.INVERT_COMMAND.equals(command))
			this.display.setInvertedColourMapping(((AbstractButton)e.getSource()).isSelected());
		else if (ColourScalesMenu.COLOUR_BAR_COMMAND.equals(command))
			this.display.showColourBar();
		else if (this.display.isImageLoaded())
			this.display.setColourMapping(this.display.getColourScalesMenu().getSelectedColourMapping());
	}
}
