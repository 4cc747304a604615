package com.velsavia.apps.jim;

import java.util.List;

/**
 * One entry of the ROI undo history: an action and the ROIs before and after it.
 */
final class UndoAction
{
    /**
     * The action performed.
     */
    private final ROIAction action;

    /**
     * The ROIs before the action, or null if the action created them.
     */
    private final List beforeRois;

    /**
     * The ROIs after the action, or null if the action removed them.
     */
    private final List afterRois;

    /**
     * Constructor.
     *
     * @param action the action performed.
     * @param beforeRois the ROIs before the action (may be null).
     * @param afterRois the ROIs after the action (may be null).
     */
    UndoAction(final ROIAction action, final List beforeRois, final List afterRois)
    {
        // The lists are kept as given, so a later change to them changes this history entry too.
        this.action = action;
        this.beforeRois = beforeRois;
        this.afterRois = afterRois;
    }

    /**
     * Gets the action performed.
     *
     * @return the action.
     */
    ROIAction getAction()
    {
        return this.action;
    }

    /**
     * Gets the ROIs before the action.
     *
     * @return the ROIs before the action, or null.
     */
    List getBeforeRois()
    {
        return this.beforeRois;
    }

    /**
     * Gets the ROIs after the action.
     *
     * @return the ROIs after the action, or null.
     */
    List getAfterRois()
    {
        return this.afterRois;
    }
} // class UndoAction
