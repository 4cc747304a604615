package com.velsavia.apps.jim;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The ROI Toolkit's button that joins two or more selected irregular ROIs into one.
 */
final class ROIMergePanel extends JPanel
{
    /** Joins the selected ROIs. */
    private final JButton joinButton = new JButton("Join");

    /**
     * Builds the panel.
     *
     * @param frame the viewer whose ROIs are joined.
     */
    ROIMergePanel(final MainDisplayFrame frame)
    {
        super(new GridLayout(1, 1));
        this.joinButton.setToolTipText("Join the selected irregular ROIs into one");
        // The viewer gets the command "WaistedJoin" and decides which ROIs are joined.
        this.joinButton.addActionListener(e -> frame.editROIs("WaistedJoin"));
        this.add(this.joinButton);
        // Starts disabled, so the button stays off until the viewer enables the panel.
        this.setEnabled(false);
    }

    /**
     * Enables or disables the button.
     *
     * @param enabled true to enable.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        // A JPanel does not pass its enabled state to its children, so the button is set as well.
        this.joinButton.setEnabled(enabled);
    }
} // class ROIMergePanel
