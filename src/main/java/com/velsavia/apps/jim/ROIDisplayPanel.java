package com.velsavia.apps.jim;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Display options: whether coordinates are shown in mm (physical) rather than pixels, and whether
 * deleted ROIs are shown.
 */
final class ROIDisplayPanel extends JPanel
{
    /** Show coordinates in mm. */
    private final JCheckBox physicalBox = new JCheckBox("Physical coordinates", true);
    /** Show deleted ROIs. */
    private final JCheckBox deletedBox = new JCheckBox("Show deleted ROIs", false);

    /**
     * Builds the panel.
     *
     * @param owner the window it is in; when that is the ROI Toolkit the deleted-ROIs box redraws the ROIs.
     */
    ROIDisplayPanel(final Window owner)
    {
        super(new GridLayout(0, 1));
        this.physicalBox.setToolTipText("Show positions in mm rather than pixels");
        this.add(this.physicalBox);
        // The deleted-ROIs box exists on screen only in the ROI Toolkit. Elsewhere it is never
        // added, so getShowDeleted stays false.
        if (owner instanceof ROIToolkitDialog)
        {
            this.deletedBox.setToolTipText("Show ROIs that have been deleted");
            // The instanceof test above guarantees this cast.
            this.deletedBox.addActionListener(e -> ((ROIToolkitDialog) owner).parentFrame.updateROIDisplay());
            this.add(this.deletedBox);
        }
    }

    /**
     * Tells whether coordinates are shown in mm.
     *
     * @return true for mm, false for pixels.
     */
    boolean usePhysicalCoordinates()
    {
        return this.physicalBox.isSelected();
    }

    /**
     * Tells whether deleted ROIs are shown.
     *
     * @return true if shown.
     */
    boolean getShowDeleted()
    {
        return this.deletedBox.isSelected();
    }
} // class ROIDisplayPanel
