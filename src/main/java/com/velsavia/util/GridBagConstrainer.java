package com.velsavia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds components to containers laid out by a {@link java.awt.GridBagLayout}, with all
 * the constraints given in one call.
 */
public final class GridBagConstrainer
{
	/**
	 * Not instantiable.
	 */
	private GridBagConstrainer()
	{
	}

	/**
	 * Adds a component to a container that has a GridBagLayout.
	 * @param container the container.
	 * @param component the component to add.
	 * @param gridx the column of the cell.
	 * @param gridy the row of the cell.
	 * @param gridwidth the number of columns spanned.
	 * @param gridheight the number of rows spanned.
	 * @param fill how the component fills its cell.
	 * @param anchor where the component sits in its cell.
	 * @param weightx the horizontal weight for extra space.
	 * @param weighty the vertical weight for extra space.
	 * @param top the top inset.
	 * @param left the left inset.
	 * @param bottom the bottom inset.
	 * @param right the right inset.
	 */
	public static void constrain(Container container, Component component,
		int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor,
		double weightx, double weighty, int top, int left, int bottom, int right)
	{
		// GridBagConstraints takes anchor before fill, the reverse of this method's order.
		// Internal padding is always 0.
		GridBagConstraints c = new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
			weightx, weighty, anchor, fill, new Insets(top, left, bottom, right), 0, 0);
		// The constraints only take effect when the container uses a GridBagLayout.
		container.add(component, c);
	}
}
