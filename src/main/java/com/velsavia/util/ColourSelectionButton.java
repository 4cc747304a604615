package com.velsavia.util;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;

/**
 * A button that shows a colour and, when pressed, lets the user choose a new one; listeners are
 * told when the colour changes.
 */
public class ColourSelectionButton extends JButton
{
	/**
	 * A listener for changes of the colour.
	 */
	public interface ColourChangeListener extends EventListener
	{
		/**
		 * Called when the colour has changed.
		 *
		 * @param e the event, whose source is the button.
		 */
		void colourChanged(ChangeEvent e);
	}

	/**
	 * The colour shown.
	 */
	private Color colour;

	/**
	 * The listeners.
	 */
	private final List<ColourChangeListener> listeners = new ArrayList<>();

	/**
	 * Creates the button.
	 *
	 * @param colour the colour first shown.
	 */
	public ColourSelectionButton(Color colour)
	{
		// The blank label only gives the button some width for the swatch painted over it.
		super("    ");
		this.colour = colour;
		this.addActionListener(e -> {
			// showDialog is modal and returns null when the user cancels.
			Color chosen = JColorChooser.showDialog(this, "Choose a colour", this.colour);
			// Choosing the colour already shown notifies no one.
			if (chosen != null && !chosen.equals(this.colour))
			{
				this.setColour(chosen);
				ChangeEvent event = new ChangeEvent(this);
				// Iterating over a copy lets a listener add listeners without a
				// ConcurrentModificationException.
				for (ColourChangeListener l : new ArrayList<>(this.listeners))
					l.colourChanged(event);
			}
		});
	}

	/**
	 * Gets the colour.
	 *
	 * @return the colour.
	 */
	public Color getColor()
	{
		return this.colour;
	}

	/**
	 * Sets the colour shown, without telling the listeners.
	 *
	 * @param colour the colour.
	 */
	public void setColour(Color colour)
	{
		this.colour = colour;
		this.repaint();
	}

	/**
	 * Adds a listener for changes of the colour by the user.
	 *
	 * @param listener the listener.
	 */
	public void addColourChangeListener(ColourChangeListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Paints the button with a swatch of the colour.
	 *
	 * @param g the graphics context.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int inset = 5;
		g.setColor(this.colour);
		// Leaves a 5-pixel margin on every side; a 40x20 button gets a 30x10 swatch. The outline
		// is one pixel smaller because drawRect covers width + 1 pixels.
		g.fillRect(inset, inset, this.getWidth() - 2 * inset, this.getHeight() - 2 * inset);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(inset, inset, this.getWidth() - 2 * inset - 1, this.getHeight() - 2 * inset - 1);
	}
}
