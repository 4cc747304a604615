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
        this.setIcon(new MirrorIcon(new NextPageButton().getIcon()));
        this.setMargin(Jim.noMargin);
        this.setToolTipText("Show previous page of slices");
    }
} // class PageDownButton
