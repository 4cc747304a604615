package com.velsavia.apps.jim;

/**
 * An action on ROIs that can be undone.
 */
enum ROIAction
{
    /** ROIs added. */
    ADD("Add"),
    /** ROIs changed. */
    CHANGE("Change"),
    /** ROIs cut. */
    CUT("Cut"),
    /** ROIs deleted. */
    DELETE("Delete"),
    /** An outline edited. */
    EDIT_OUTLINE("Edit Outline"),
    /** Part of an ROI erased. */
    ERASE("Erase"),
    /** ROIs flipped. */
    FLIP("Flip"),
    /** ROIs joined. */
    JOIN("Join"),
    /** ROIs moved. */
    MOVE("Move"),
    /** ROIs pasted. */
    PASTE("Paste"),
    /** An ROI rotated. */
    ROTATE("Rotate"),
    /** ROIs smoothed. */
    SMOOTH("Smooth");

    /**
     * The label of the action, shown on the Undo menu item.
     */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label of the action.
     */
    ROIAction(final String label)
    {
        this.label = label;
    }

    /**
     * Gets the label of the action.
     *
     * @return the label.
     */
    @Override
    public String toString()
    {
        // The label, not the constant's name, is what an action prints as, so changing a label
        // changes the Undo text.
        return this.label;
    }
} // enum ROIAction
