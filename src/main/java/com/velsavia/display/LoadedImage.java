package com.velsavia.display;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.MessageShower;

/**
 * An image shown in a viewer, on which a tool can preview a segmentation (the pixels it would keep)
 * slice by slice, and then commit it to the pixels or take it back.
 */
public abstract class LoadedImage extends com.velsavia.loadableimage.LoadedImage
{
	/**
	 * Makes the displayed image from a loaded one.
	 *
	 * @param image      the image.
	 * @param dispatcher where warnings go; may be null.
	 * @throws InvalidImageException if the image is corrupt.
	 * @throws CancelledException    if the load was cancelled.
	 */
	protected LoadedImage(final LoadableImage image, final MessageShower dispatcher)
		throws InvalidImageException, CancelledException
	{
		// The loading, with its InvalidImageException and CancelledException, is done by the base
		// class. This class adds only the segmentation contract that subclasses implement. The
		// base class is named in full because it has the same simple name as this class.
		super(image, dispatcher);
	}

	/**
	 * Shows a segmentation of a slice: the pixels where the mask is false are shown masked out.
	 *
	 * @param slice the slice.
	 * @param mask  true for each pixel kept, row after row.
	 * @throws SegmentationException if the slice is not shown or the mask does not fit it.
	 */
	public abstract void setSegmentation(int slice, boolean[] mask) throws SegmentationException;

	/**
	 * Applies the segmentation shown on a slice to its pixels (the pixels masked out are set to
	 * zero), and stops showing it. A slice without a segmentation is left as it is.
	 *
	 * @param slice the slice.
	 */
	public abstract void commitSegmentation(int slice);

	/**
	 * Shows a slice as its pixels are, without any segmentation.
	 *
	 * @param slice the slice.
	 */
	public abstract void displaySlice(int slice);
} // class LoadedImage
