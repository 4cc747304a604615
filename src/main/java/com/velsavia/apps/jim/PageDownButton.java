package com.velsavia.apps.jim;

import javax.swing.JButton;

/**
 * A 'Previous Page' button (its picture is the mirror image of the next-page button's).
 */
final class PageDownButton extends JButton
{
    /**
     * Constructs the previous page button.
     */
    public PageDownButton()
    {
        // Built only to borrow its pictures. Mirroring them keeps the two page buttons matching.
        final JButton mirrored = new NextPageButton();
        this.setIcon(new MirrorIcon(mirrored.getIcon()));
        // a greyed picture when disabled, as the next-page button has
        this.setDisabledIcon(new MirrorIcon(mirrored.getDisabledIcon()));
        this.setMargin(Jim.noMargin);
        this.setToolTipText("Show previous page of slices");
    }
} // class PageDownButton
