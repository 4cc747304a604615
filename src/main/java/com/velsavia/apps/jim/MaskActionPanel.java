package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.roi.MaskAction;

import java.awt.GridLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Radio buttons that choose how the ROI Toolkit masks: which side of the ROIs is kept.
 */
final class MaskActionPanel extends JPanel
{
    /** The buttons, one a mask action. */
    private final Map<MaskAction, JRadioButton> buttons = new EnumMap<MaskAction, JRadioButton>(MaskAction.class);

    /**
     * Builds the panel with the default mask action chosen.
     */
    MaskActionPanel()
    {
        // The actions are laid out in two columns, with as many rows as they need.
        super(new GridLayout(0, 2));
        final ButtonGroup group = new ButtonGroup();
        for (MaskAction action : MaskAction.values())
        {
            // NONE gets no button. It stands for no choice and is what getMaskAction returns when
            // nothing is selected.
            if (action == MaskAction.NONE)
                continue;
            final JRadioButton button = new JRadioButton(action.toString());
            // The group keeps at most one action selected.
            group.add(button);
            this.buttons.put(action, button);
            this.add(button);
        }
        final JRadioButton initial = this.buttons.get(MaskAction.DEFAULT_MASK_ACTION);
        if (initial != null)
            initial.setSelected(true);
        else if (!this.buttons.isEmpty())
            this.buttons.values().iterator().next().setSelected(true);
    }

    /**
     * Gets the chosen mask action.
     *
     * @return the mask action, or NONE if none is chosen.
     */
    MaskAction getMaskAction()
    {
        for (Map.Entry<MaskAction, JRadioButton> e : this.buttons.entrySet())
            if (e.getValue().isSelected())
                return e.getKey();
        return MaskAction.NONE;
    }
} // class MaskActionPanel
