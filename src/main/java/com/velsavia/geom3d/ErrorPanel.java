package com.velsavia.geom3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel shown in place of the 3-D canvas when 3-D graphics cannot be set up; it shows why.
 */
class ErrorPanel extends JPanel
{
	/**
	 * Creates the panel.
	 * @param message the reason why there is no 3-D canvas.
	 */
	ErrorPanel(String message)
	{
		// A GridBagLayout with one component and default constraints centres the label.
		super(new GridBagLayout());
		JLabel label = new JLabel(message);
		label.setForeground(Color.RED);
		this.add(label);
		// The panel takes the canvas's default size, so the layout keeps its size when the panel
		// stands in for the canvas.
		this.setPreferredSize(new Dimension(ImageDisplayCanvas3D.DEFAULT_SIZE, ImageDisplayCanvas3D.DEFAULT_SIZE));
	}
}
