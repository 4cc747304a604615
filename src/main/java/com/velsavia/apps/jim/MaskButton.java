package com.velsavia.apps.jim;

import javax.swing.JButton;

/**
 * The ROI Toolkit's button that masks the selected slice with the selected ROIs.
 */
final class MaskButton extends JButton
{
    /**
     * Builds the button; its action command is "Mask".
     */
    MaskButton()
    {
        super("Mask");
        this.setActionCommand("Mask");
        this.setToolTipText("Mask the image with the selected ROIs");
        // The button starts disabled and must be enabled elsewhere before it can be pressed.
        this.setEnabled(false);
    }
} // class MaskButton
