package com.velsavia.graph;

import java.awt.Frame;

/**
 * A graph window that the caller fills after it is shown: it is made, labelled, shown with
 * {@link #initDisplay()}, and then given its data sets one by one.
 */
public class PlotFrame extends GraphFrame
{
	/**
	 * The window over which the plot is placed, or null.
	 */
	private final Frame parentFrame;

	/**
	 * Creates a plot window.
	 *
	 * @param title          the window title.
	 * @param parent         the window over which it is placed, or null.
	 * @param displayIndex   the number of the viewer the plot belongs to, shown in the title; or null.
	 * @param readoutVisible whether the readout of values under the mouse is shown.
	 * @param keyVisible     whether the key of named data sets is drawn.
	 */
	public PlotFrame(String title, Frame parent, Integer displayIndex, boolean readoutVisible, boolean keyVisible)
	{
		// The superclass has already packed and placed the window; initDisplay does both again
		// once the caller has filled it.
		super(title, parent, displayIndex);
		// Kept because initDisplay places the window over the parent again, and the superclass
		// does not store it.
		this.parentFrame = parent;
		// A hidden readout is still updated by the mouse tracking; it is only not shown.
		this.readout.setVisible(readoutVisible);
		this.graph.setKeyVisible(keyVisible);
	}

	/**
	 * Sets the text put before the x value in the readout (another name callers use).
	 *
	 * @param prefix the text.
	 */
	public void setXValuePrefix(String prefix)
	{
		this.setXCursorPrefix(prefix);
	}

	/**
	 * Sets the text put before the y value in the readout (another name callers use).
	 *
	 * @param prefix the text.
	 */
	public void setYValuePrefix(String prefix)
	{
		this.setYCursorPrefix(prefix);
	}

	/**
	 * Lays out and shows the window over its parent.
	 */
	public void initDisplay()
	{
		// Packs again because the visibility settings and labels set since construction can change
		// the preferred size.
		this.pack();
		this.setLocationRelativeTo(this.parentFrame);
		this.setVisible(true);
	}
}
