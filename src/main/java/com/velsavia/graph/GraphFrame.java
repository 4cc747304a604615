package com.velsavia.graph;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * A window that shows a {@link Graph}, with a readout of the x and y values under the mouse.
 */
public class GraphFrame extends JFrame
{
	/**
	 * The graph shown.
	 */
	public final Graph graph = new Graph();

	/**
	 * The graph shown, under the name that the plotting callers use (the same object as
	 * {@link #graph}).
	 */
	public final Graph plot = this.graph;

	/**
	 * The readout of the values under the mouse.
	 */
	protected final JLabel readout = new JLabel(" ");

	/**
	 * The text put before the x value in the readout.
	 */
	private String xPrefix = "x=";

	/**
	 * The text put before the y value in the readout.
	 */
	private String yPrefix = "y=";

	/**
	 * Creates a graph window.
	 *
	 * @param title the window title.
	 */
	public GraphFrame(String title)
	{
		this(title, null, null);
	}

	/**
	 * Creates a graph window placed over a parent window.
	 *
	 * @param title        the window title.
	 * @param parent       the window over which it is placed, or null.
	 * @param displayIndex the number of the viewer the graph belongs to, shown in the title; or null.
	 */
	public GraphFrame(String title, Frame parent, Integer displayIndex)
	{
		// The display index goes in brackets after the title, e.g. "Histogram" with index 2 gives
		// "Histogram (2)".
		super(displayIndex == null ? title : title + " (" + displayIndex + ")");
		// Closing disposes only this window; it does not exit the application.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.readout.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.graph, BorderLayout.CENTER);
		this.getContentPane().add(this.readout, BorderLayout.SOUTH);
		// One adapter serves both registrations below: moves update the readout, and leaving the
		// graph blanks it.
		MouseAdapter tracker = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				GraphFrame.this.showReadout(e.getX(), e.getY());
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// A single space rather than empty text keeps the label one line tall, so the
				// graph does not grow when the readout clears.
				GraphFrame.this.readout.setText(" ");
			}
		};
		// mouseMoved arrives only through the motion listener and mouseExited only through the
		// mouse listener, so both registrations are needed.
		this.graph.addMouseMotionListener(tracker);
		this.graph.addMouseListener(tracker);
		// Pack first so the placement over the parent uses the final window size.
		this.pack();
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Shows the values at a mouse position in the readout.
	 *
	 * @param px the horizontal pixel position in the graph.
	 * @param py the vertical pixel position in the graph.
	 */
	private void showReadout(int px, int py)
	{
		// If either value is null, the readout is blanked rather than showing only one of the two.
		Double x = this.graph.getXValueAt(px);
		Double y = this.graph.getYValueAt(py);
		if (x == null || y == null)
			this.readout.setText(" ");
		else
			this.readout.setText(this.xPrefix + this.graph.formatX(x) + "  " + this.yPrefix + this.graph.formatY(y));
	}

	/**
	 * Sets the text put before the x value in the readout.
	 *
	 * @param prefix the text, e.g. "intensity=".
	 */
	public void setXCursorPrefix(String prefix)
	{
		// Takes effect on the next mouse move; the text already shown is not redrawn.
		this.xPrefix = prefix;
	}

	/**
	 * Sets the text put before the y value in the readout.
	 *
	 * @param prefix the text, e.g. "count=".
	 */
	public void setYCursorPrefix(String prefix)
	{
		this.yPrefix = prefix;
	}

	/**
	 * Sets the text put before the x value in the readout (another name callers use).
	 *
	 * @param prefix the text.
	 */
	public void setXReadoutLabel(String prefix)
	{
		this.setXCursorPrefix(prefix);
	}

	/**
	 * Sets the text put before the y value in the readout (another name callers use).
	 *
	 * @param prefix the text.
	 */
	public void setYReadoutLabel(String prefix)
	{
		this.setYCursorPrefix(prefix);
	}
}
