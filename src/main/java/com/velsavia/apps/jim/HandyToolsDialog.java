package com.velsavia.apps.jim;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A small palette of the ROI actions used most: cut, copy, paste, undo, select all, delete, flip,
 * erode, dilate and outline editing.
 */
final class HandyToolsDialog extends JDialog
{
    /**
     * The outline-editing button, enabled only when one ROI with an editable outline is selected.
     */
    final JButton approachItem = new JButton("Edit Outline");

    /**
     * The panel of buttons.
     */
    private final JPanel buttons = new JPanel(new GridLayout(0, 3, 2, 2));

    /**
     * Builds the palette.
     *
     * @param frame   the viewer.
     * @param toolkit the ROI Toolkit.
     */
    HandyToolsDialog(final MainDisplayFrame frame, final ROIToolkitDialog toolkit)
    {
        // Owned by the ROI Toolkit and not modal, so the toolkit stays usable while the palette is
        // open.
        super(toolkit, "Handy Tools", false);
        this.add("Cut", e -> frame.cutROIs());
        this.add("Copy", e -> frame.copyROIs());
        this.add("Paste", e -> frame.pasteROIs2());
        this.add("Undo", e -> toolkit.undo());
        this.add("Select All", e -> frame.selectAllROIs());
        this.add("Delete", e -> frame.deleteROIs());
        // The argument 0 goes with Flip H and 1 with Flip V.
        this.add("Flip H", e -> frame.flipROIs(0));
        this.add("Flip V", e -> frame.flipROIs(1));
        this.add("Erode", e -> frame.applyMorphology(MorphOperation.ERODE));
        this.add("Dilate", e -> frame.applyMorphology(MorphOperation.DILATE));
        this.add("Smooth", e -> frame.editROIs("Smooth Outline"));
        // Kept as a field rather than made by add, so its enabled state can be set apart from the
        // other buttons.
        this.approachItem.addActionListener(e -> frame.startOutlineEdit());
        this.approachItem.setMargin(Jim.smallMargin);
        // After the eleven buttons above it, this is the twelfth, which fills the fourth row of
        // the three-column grid.
        this.buttons.add(this.approachItem);
        this.getContentPane().add(this.buttons);
        this.pack();
        this.setLocationRelativeTo(toolkit);
    }

    /**
     * Adds a button.
     *
     * @param label    the label.
     * @param listener what it does.
     */
    private void add(final String label, final ActionListener listener)
    {
        final JButton b = new JButton(label);
        b.setMargin(Jim.smallMargin);
        b.addActionListener(listener);
        this.buttons.add(b);
    }

    /**
     * Enables or disables all the buttons.
     *
     * @param enabled true to enable.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        // Every button follows, including the outline-editing one, whatever its own state was.
        for (Component c : this.buttons.getComponents())
            c.setEnabled(enabled);
    }
} // class HandyToolsDialog
