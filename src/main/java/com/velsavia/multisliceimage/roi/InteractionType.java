package com.velsavia.multisliceimage.roi;

/**
 * The mouse interactions by which the different kinds of ROI are drawn.
 */
public enum InteractionType
{
    /** A single click places the ROI (Marker, Contour). */
    CLICK,
    /** Click and drag out the ROI (Line, Rectangular, Elliptical). */
    CLICK_DRAG,
    /** Click vertex after vertex to trace an outline (Irregular, CurvedLine). */
    CLICK_OUTLINE,
    /** Click, then type the text (Text). */
    CLICK_TYPE,
    /** Click and drag to erase part of an ROI. */
    ERASE
}
