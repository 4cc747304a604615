package com.velsavia.apps.jim;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;

/**
 * Small components shared by the viewer windows.
 */
final class ViewerComponents
{
    /**
     * Not instantiated.
     */
    private ViewerComponents()
    {
    }

    /**
     * The label at the top of a viewer that names the window and its image.
     */
    static final class TopPanelComponent extends JLabel
    {
        /**
         * Builds the label; it follows the viewer's title.
         *
         * @param viewer the viewer.
         */
        TopPanelComponent(final BaseViewerFrame viewer)
        {
            super(viewer.getDisplayName());
            // The bold font is derived from the label's own font, so only the style changes and
            // the size and family stay as they were.
            this.setFont(this.getFont().deriveFont(Font.BOLD));
            // The text is refreshed both on a title change and on activation, so a display name
            // that changed without a new title is still picked up.
            viewer.addPropertyChangeListener("title", e -> this.setText(viewer.getDisplayName()));
            viewer.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowActivated(final WindowEvent e)
                {
                    TopPanelComponent.this.setText(viewer.getDisplayName());
                }
            });
        }
    }
} // class ViewerComponents
