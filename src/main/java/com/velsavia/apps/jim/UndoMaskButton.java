package com.velsavia.apps.jim;

import javax.swing.JButton;

/**
 * The ROI Toolkit's button that undoes the last mask.
 */
final class UndoMaskButton extends JButton
{
    /**
     * Builds the button; its action command is "Undo".
     */
    UndoMaskButton()
    {
        super("Undo Mask");
        // Listeners get "Undo" as the action command rather than the label text.
        this.setActionCommand("Undo");
    }
} // class UndoMaskButton
