package com.velsavia.apps.jim;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The ROI Toolkit's outline editing buttons for the one selected ROI: edit the outline, erase part
 * of it, smooth it.
 */
final class ROIEditPanel extends JPanel
{
    /** The buttons. */
    private final JButton outlineButton = new JButton("Edit Outline");
    /** Erase part of the ROI. */
    private final JButton eraseButton = new JButton("Erase");
    /** Smooth the outline. */
    private final JButton smoothButton = new JButton("Smooth");

    /**
     * Builds the panel.
     *
     * @param frame the viewer whose ROIs are edited.
     */
    ROIEditPanel(final MainDisplayFrame frame)
    {
        super(new GridLayout(1, 3, 2, 2));
        this.outlineButton.setToolTipText("Redraw part of the selected ROI's outline (Ctrl-O)");
        this.outlineButton.addActionListener(e -> frame.startOutlineEdit());
        this.eraseButton.setToolTipText("Erase part of the selected ROI with the mouse");
        // The command string passed here is "Erase". For Smooth below it is "Smooth Outline", not
        // the button's text.
        this.eraseButton.addActionListener(e -> frame.editROIs("Erase"));
        this.smoothButton.setToolTipText("Smooth the selected ROI's outline (Ctrl-T)");
        this.smoothButton.addActionListener(e -> frame.editROIs("Smooth Outline"));
        this.add(this.outlineButton);
        this.add(this.eraseButton);
        this.add(this.smoothButton);
        // The buttons start disabled, since they act on one selected ROI and whoever selects it
        // turns them on.
        this.setEnabled(false);
    }

    /**
     * Enables or disables the buttons.
     *
     * @param enabled true to enable.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        // A panel's enabled state does not reach its children, so each button is set by hand.
        super.setEnabled(enabled);
        this.outlineButton.setEnabled(enabled);
        this.eraseButton.setEnabled(enabled);
        this.smoothButton.setEnabled(enabled);
    }
} // class ROIEditPanel
