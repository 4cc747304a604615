package com.velsavia.apps.convert;

import com.velsavia.imagetree.Acquisition;

/**
 * Draws a acquisition node of an image tree.
 */
@SuppressWarnings("serial")
class AcquisitionPanel extends NodePanel
{
	/**
	 * Creates the panel.
	 *
	 * @param acquisition the acquisition.
	 * @param selected true if the node is selected.
	 * @param expanded true if the node is expanded.
	 */
	AcquisitionPanel(Acquisition acquisition, boolean selected, boolean expanded)
	{
		// The label is the acquisition's toString text; the selected and expanded flags pass to
		// NodePanel unchanged.
		super(acquisition.toString(), selected, expanded);
	}
} // class AcquisitionPanel
