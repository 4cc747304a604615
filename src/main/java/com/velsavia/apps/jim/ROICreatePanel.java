package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.roi.ROI;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The ROI Toolkit's buttons that start drawing a new ROI with the mouse: one for each kind of ROI
 * that can be drawn interactively.
 */
final class ROICreatePanel extends JPanel
{
    /** The buttons. */
    private final List<JButton> buttons = new ArrayList<JButton>();

    /**
     * Builds the panel.
     *
     * @param frame   the viewer the ROIs are drawn on.
     * @param toolkit the ROI Toolkit.
     */
    ROICreatePanel(final MainDisplayFrame frame, final ROIToolkitDialog toolkit)
    {
        // Zero rows means as many rows as needed, four buttons to a row.
        super(new GridLayout(0, 4, 2, 2));
        for (final Class roiClass : ROI.getClasses())
        {
            try
            {
                // getDeclaredMethod finds only a method declared by the class itself. A class that
                // only inherits this method gets no button.
                roiClass.getDeclaredMethod("getCreateInteractionType");
            }
            catch (NoSuchMethodException e)
            {
                continue; // this kind is not drawn with the mouse
            }
            // A trailing "ROI" is dropped. A class named just "ROI" would leave an empty name, so
            // the full name is used instead.
            final String name = roiClass.getSimpleName().replaceFirst("ROI$", "");
            final JButton button = new JButton(name.isEmpty() ? roiClass.getSimpleName() : name);
            button.setMargin(Jim.smallMargin);
            button.setToolTipText("Draw a new " + button.getText() + " ROI on the selected slice");
            button.addActionListener(e -> {
                // Checked on each click, since the image and the selected slice change after the
                // panel is built.
                if (frame.viewableImage == null || !frame.viewableImage.hasSelectedSlice())
                {
                    toolkit.setStatus("select a slice first");
                    return;
                }
                frame.startInteractiveRoi(roiClass);
            });
            this.buttons.add(button);
            this.add(button);
        }
    }

    /**
     * Enables or disables the buttons.
     *
     * @param enabled true to enable.
     */
    @Override
    public void setEnabled(final boolean enabled)
    {
        // Disabling a Swing panel does not disable its children, so each button is set as well.
        super.setEnabled(enabled);
        for (JButton b : this.buttons)
            b.setEnabled(enabled);
    }
} // class ROICreatePanel
