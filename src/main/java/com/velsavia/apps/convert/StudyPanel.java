package com.velsavia.apps.convert;

import com.velsavia.imagetree.Study;

/**
 * Draws a study node of an image tree.
 */
@SuppressWarnings("serial")
class StudyPanel extends NodePanel
{
	/**
	 * Creates the panel.
	 *
	 * @param study the study.
	 * @param selected true if the node is selected.
	 * @param expanded true if the node is expanded.
	 */
	StudyPanel(Study study, boolean selected, boolean expanded)
	{
		super(study.toString(), selected, expanded);
	}
} // class StudyPanel
