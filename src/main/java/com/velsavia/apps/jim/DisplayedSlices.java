package com.velsavia.apps.jim;

/**
 * What shows the slices of a {@link DisplayedImage}: it gives the displayed slice on which a
 * segmentation is previewed, and redraws a slice after it changed.
 */
interface DisplayedSlices
{
    /**
     * Gets the displayed slice of an image.
     *
     * @param image the image.
     * @param slice the slice.
     * @return the displayed slice, or null if the image (or the slice) is not shown.
     */
    ImageSlice getDisplayedSlice(DisplayedImage image, int slice);

    /**
     * Redraws a slice after it changed.
     *
     * @param slice         the slice.
     * @param pixelsChanged true if its pixel values changed (not only what is shown over them).
     */
    void sliceChanged(int slice, boolean pixelsChanged);
} // interface DisplayedSlices
