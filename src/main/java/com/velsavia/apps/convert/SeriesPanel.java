package com.velsavia.apps.convert;

import com.velsavia.imagetree.Series;

/**
 * Draws a series node of an image tree.
 */
@SuppressWarnings("serial")
class SeriesPanel extends NodePanel
{
	/**
	 * Creates the panel.
	 *
	 * @param series the series.
	 * @param selected true if the node is selected.
	 * @param expanded true if the node is expanded.
	 */
	SeriesPanel(Series series, boolean selected, boolean expanded)
	{
		// The series' toString() is the text shown for the node.
		super(series.toString(), selected, expanded);
	}
} // class SeriesPanel
