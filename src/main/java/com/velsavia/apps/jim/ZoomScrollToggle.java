package com.velsavia.apps.jim;

import javax.swing.JToggleButton;

/**
 * A toggle that links the zoom and scroll position of all slices.
 */
final class ZoomScrollToggle extends JToggleButton
{
    /**
     * Constructs the toggle, off at start.
     */
    public ZoomScrollToggle()
    {
        // The toggle starts off, so each slice zooms and scrolls on its own until the user links
        // them.
        super("Link", false);
        this.setMargin(Jim.smallMargin);
        this.setToolTipText("Link zoom and scroll between slices");
    }
} // class ZoomScrollToggle
