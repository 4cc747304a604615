package com.velsavia.apps.jim;

import javax.swing.JButton;

/**
 * A button to change to the next slice in an image (the single-slice step; its picture is the
 * mirror image of the previous-slice button's).
 */
final class NextSliceButton extends JButton
{
    /**
     * Constructs the next slice button.
     */
    public NextSliceButton()
    {
        // Built only to borrow its pictures. Mirroring them keeps the two step buttons matching.
        final JButton mirrored = new PreviousSliceButton();
        this.setIcon(new MirrorIcon(mirrored.getIcon()));
        // a greyed picture when disabled, as the previous-slice button has
        this.setDisabledIcon(new MirrorIcon(mirrored.getDisabledIcon()));
        this.setMargin(Jim.noMargin);
        this.setToolTipText("Step to next slice");
    }
} // class NextSliceButton
