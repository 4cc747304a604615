package com.velsavia.apps.convert;

import com.velsavia.imagetree.Patient;

/**
 * Draws a patient node of an image tree.
 */
@SuppressWarnings("serial")
class PatientPanel extends NodePanel
{
	/**
	 * Creates the panel.
	 *
	 * @param patient the patient.
	 * @param selected true if the node is selected.
	 * @param expanded true if the node is expanded.
	 */
	PatientPanel(Patient patient, boolean selected, boolean expanded)
	{
		// The patient's toString() is the text shown for the node.
		super(patient.toString(), selected, expanded);
	}
} // class PatientPanel
