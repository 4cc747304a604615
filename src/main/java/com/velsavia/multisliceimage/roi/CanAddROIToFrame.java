package com.velsavia.multisliceimage.roi;

import java.awt.Component;
import java.util.List;
import javax.swing.JFrame;

/**
 * A frame that shows an image with ROIs, to which tools can add ROIs and from which they can
 * take them.
 */
public interface CanAddROIToFrame
{
    /**
     * Adds an ROI to the image shown.
     *
     * @param roi the ROI; it goes on its own slice.
     * @return true if the ROI was added.
     */
    boolean addROI(ROI roi);

    /**
     * Adds ROIs to the image shown.
     *
     * @param rois the ROIs; each goes on its own slice.
     * @throws ROIException if the ROIs cannot be added.
     */
    void addROIs(List rois)
        throws ROIException;

    /**
     * Replaces ROIs by others, as one undoable change.
     *
     * @param oldROIs the ROIs to take away.
     * @param newROIs the ROIs to put in their place.
     * @throws ROIException if the ROIs cannot be exchanged.
     */
    void exchangeROIs(List oldROIs, List newROIs)
        throws ROIException;

    /**
     * Shows ROIs without adding them, e.g. while a contour is being previewed.
     *
     * @param rois the ROIs to show.
     */
    void previewROIs(List rois);

    /**
     * Shows an ROI without adding it.
     *
     * @param roi the ROI to show.
     */
    void previewROI(ROI roi);

    /**
     * Gets the current (not deleted) ROIs of all slices.
     *
     * @return the ROIs, or {@code null} if there are none.
     * @throws ROIException if no image is shown.
     */
    List getROIs()
        throws ROIException;

    /**
     * Gets the current ROIs of a slice.
     *
     * @param sliceIndex the slice, 0-relative.
     * @return the ROIs, or {@code null} if there are none.
     * @throws ROIException if no image is shown or the slice does not exist.
     */
    List getROIs(int sliceIndex)
        throws ROIException;

    /**
     * Gets the deleted ROIs of all slices.
     *
     * @return the ROIs, or {@code null} if there are none.
     * @throws ROIException if no image is shown.
     */
    List getDeletedROIs()
        throws ROIException;

    /**
     * Gets the deleted ROIs of a slice.
     *
     * @param sliceIndex the slice, 0-relative.
     * @return the ROIs, or {@code null} if there are none.
     * @throws ROIException if no image is shown or the slice does not exist.
     */
    List getDeletedROIs(int sliceIndex)
        throws ROIException;

    /**
     * Gets the ROIs that the user has selected.
     *
     * @return the ROIs, or {@code null} if none is selected.
     * @throws ROIException if no image is shown.
     */
    List getSelectedROIs()
        throws ROIException;

    /**
     * Gets the slice that the user has selected.
     *
     * @return the slice, 0-relative, or {@code null} if none is selected.
     */
    Integer getSelectedSlice();

    /**
     * Tells whether the image shown has any current ROIs.
     *
     * @return true if there are current ROIs.
     * @throws ROIException if no image is shown.
     */
    boolean hasCurrentROIs()
        throws ROIException;

    /**
     * Masks a slice of the image shown with ROIs.
     *
     * @param sliceIndex  the slice, 0-relative.
     * @param roisToUse   the ROIs.
     * @param maskAction  what to do to the pixels.
     * @param maskValue   the value set in masked pixels.
     * @param combineMode how the ROIs are combined.
     * @throws ROIException if the slice cannot be masked.
     */
    void maskImage(int sliceIndex,
                   List roisToUse,
                   MaskAction maskAction,
                   double maskValue,
                   CombineMode combineMode)
        throws ROIException;

    /**
     * Unloads the ROIs, asking the user first whether to save changed ROIs.
     *
     * @return true if the ROIs were unloaded.
     */
    boolean unloadROIs();

    /**
     * Unloads the ROIs, asking the user first whether to save changed ROIs.
     *
     * @param frame the component over which to ask.
     * @return true if the ROIs were unloaded.
     */
    boolean unloadROIs(Component frame);

    /**
     * Shows the ROI toolkit.
     */
    void showROIToolkit();

    /**
     * Gets the frame.
     *
     * @return the frame.
     */
    JFrame getFrame();
}
