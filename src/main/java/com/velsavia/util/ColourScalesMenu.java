package com.velsavia.util;

import com.velsavia.multisliceimage.ColourMapping;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu of the colour scales with which an image can be shown (greyscale, inverse greyscale,
 * step, rainbow, and the image's own native scale when it has one), with items to invert the
 * scale and to show the colour bar. Its choices go to a {@link ColourMapActionListener}.
 */
public class ColourScalesMenu extends JMenu
{
	/**
	 * The action command of the item that inverts the scale.
	 */
	static final String INVERT_COMMAND = "Inverted";

	/**
	 * The action command of the item that shows the colour bar.
	 */
	static final String COLOUR_BAR_COMMAND = "Show colour bar";

	/**
	 * The fixed colour scales offered, in menu order.
	 */
	private final ColourMapping[] mappings = {ColourMapping.MONOCHROME2, ColourMapping.MONOCHROME1,
											  ColourMapping.STEP, ColourMapping.RBOW2};

	/**
	 * The items of the fixed colour scales.
	 */
	private final JRadioButtonMenuItem[] items;

	/**
	 * The item of the image's native scale.
	 */
	private final JRadioButtonMenuItem nativeItem = new JRadioButtonMenuItem("Native");

	/**
	 * The image's native scale, or null.
	 */
	private ColourMapping nativeMapping = null;

	/**
	 * Creates the menu.
	 *
	 * @param listener the listener that applies the choices.
	 */
	public ColourScalesMenu(ColourMapActionListener listener)
	{
		super("Colour scales");
		this.setToolTipText("Choose the colour scale of the image");
		// These labels pair with mappings by index. A scale added to mappings needs a label here
		// too, or labels[i] throws.
		String[] labels = {"Greyscale", "Inverse greyscale", "Step", "Rainbow"};
		ButtonGroup group = new ButtonGroup();
		this.items = new JRadioButtonMenuItem[this.mappings.length];
		for (int i = 0; i < this.mappings.length; i++)
		{
			// Only the first item, greyscale, starts selected. The group keeps exactly one scale
			// item selected from then on.
			this.items[i] = new JRadioButtonMenuItem(labels[i], i == 0);
			this.items[i].addActionListener(listener);
			group.add(this.items[i]);
			this.add(this.items[i]);
		}
		this.nativeItem.setToolTipText("The colour scale stored with the image");
		// The native item stays disabled until setNativeColourMapping gives a non-null scale.
		this.nativeItem.setEnabled(false);
		this.nativeItem.addActionListener(listener);
		group.add(this.nativeItem);
		this.add(this.nativeItem);
		this.addSeparator();
		JCheckBoxMenuItem invertItem = new JCheckBoxMenuItem(INVERT_COMMAND);
		// The listener matches on this command, so it is set explicitly and stays correct even if
		// the label changes.
		invertItem.setActionCommand(INVERT_COMMAND);
		invertItem.addActionListener(listener);
		this.add(invertItem);
		JMenuItem colourBarItem = new JMenuItem(COLOUR_BAR_COMMAND);
		colourBarItem.setActionCommand(COLOUR_BAR_COMMAND);
		colourBarItem.addActionListener(listener);
		this.add(colourBarItem);
	}

	/**
	 * Gets the colour scale chosen.
	 *
	 * @return the colour scale.
	 */
	public ColourMapping getSelectedColourMapping()
	{
		// If native is selected but no native scale is held, the loop finds no selected fixed item
		// and greyscale is returned.
		if (this.nativeItem.isSelected() && this.nativeMapping != null)
			return this.nativeMapping;
		for (int i = 0; i < this.items.length; i++)
			if (this.items[i].isSelected())
				return this.mappings[i];
		return this.mappings[0];
	}

	/**
	 * Sets the image's native colour scale, which is then chosen; with none, the native item is
	 * disabled and greyscale is chosen in its place if it was chosen.
	 *
	 * @param mapping the native colour scale, or null.
	 */
	public void setNativeColourMapping(ColourMapping mapping)
	{
		this.nativeMapping = mapping;
		this.nativeItem.setEnabled(mapping != null);
		// setSelected fires no action event, so the display is not told of this choice; the caller
		// must apply the scale itself.
		if (mapping != null)
			this.nativeItem.setSelected(true);
		else if (this.nativeItem.isSelected())
			this.items[0].setSelected(true);
	}
}
