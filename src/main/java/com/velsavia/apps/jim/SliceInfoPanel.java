package com.velsavia.apps.jim;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A line under the image that describes the selected slice.
 */
final class SliceInfoPanel extends JPanel
{
    /**
     * The description.
     */
    private final JLabel label = new JLabel(" ");

    /**
     * Builds the panel.
     */
    SliceInfoPanel()
    {
        super(new BorderLayout());
        this.add(this.label, BorderLayout.CENTER);
    }

    /**
     * Shows the description of a slice.
     *
     * @param slice the slice (0-based).
     * @param info  the description, or null to clear the line.
     */
    void setSliceInfo(final int slice, final String info)
    {
        // A single space rather than an empty text keeps the label's height, so the line does not
        // collapse. The slice number is shown 1-based.
        this.label.setText(info == null ? " " : "slice " + (slice + 1) + ": " + info);
    }
} // class SliceInfoPanel
