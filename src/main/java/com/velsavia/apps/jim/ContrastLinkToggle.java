package com.velsavia.apps.jim;

import javax.swing.JToggleButton;

/**
 * A toggle that links the contrast of all slices, so that a change to one applies to all.
 */
final class ContrastLinkToggle extends JToggleButton
{
    /**
     * Constructs the toggle, off at start.
     */
    public ContrastLinkToggle()
    {
        // Starts unselected, so each slice keeps its own contrast until the user turns linking on.
        super("Auto", false);
        this.setMargin(Jim.smallMargin);
        this.setToolTipText("Link contrast between slices automatically");
    }
} // class ContrastLinkToggle
