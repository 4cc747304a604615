package com.velsavia.apps.jim;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingConstants;

/**
 * The colour bar window of a viewer: the colour scale of the image with the pixel values at its
 * ends. A click turns it between horizontal and vertical.
 */
final class ImageFrame extends JDialog
{
    /**
     * The colour scale.
     */
    final ColourScalePanel scalePanel;

    /**
     * The orientation of the scale, SwingConstants.HORIZONTAL or VERTICAL.
     */
    private int orientation = SwingConstants.VERTICAL;

    /**
     * Builds the colour bar window of a viewer.
     *
     * @param viewer the viewer.
     */
    ImageFrame(final BaseViewerFrame viewer)
    {
        // The dialog is modeless, so the viewer stays usable while the colour bar is shown.
        super(viewer, "Colour scale (" + viewer.getViewerName() + ")", false);
        this.scalePanel = new ColourScalePanel(this, viewer.colourMappingPanel.getSelectedColourMapping(),
                                               viewer.invertColourMapping);
        this.getContentPane().add(this.scalePanel, BorderLayout.CENTER);
        this.scalePanel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // Each click swaps the orientation, and the new one is passed to the scale panel
                // so that it redraws that way.
                ImageFrame.this.orientation = ImageFrame.this.orientation == SwingConstants.VERTICAL ?
                                              SwingConstants.HORIZONTAL : SwingConstants.VERTICAL;
                ImageFrame.this.scalePanel.setOrientation(ImageFrame.this.orientation);
            }
        });
        // pack sizes the dialog to the scale panel's preferred size before it is placed over the
        // viewer.
        this.pack();
        this.setLocationRelativeTo(viewer);
    }

    /**
     * Gets the orientation of the scale.
     *
     * @return SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
     */
    int getOrientation()
    {
        return this.orientation;
    }
} // class ImageFrame
