package com.velsavia.display;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The segmentation view of the image loaded in a viewer: a segmentation (a mask of the pixels
 * kept) can be set on a slice for preview, and then committed, which keeps only the masked
 * pixels of that slice. {@link #getSegmentedImage()} gives the image with the committed
 * segmentations applied, which the tool loads into the viewer. One view is kept for each
 * loaded image, so a preview survives between runs of a tool.
 */
public class LoadedImage
{
	/** The views of the loaded images. */
	private static final Map<com.velsavia.loadableimage.LoadedImage, LoadedImage> VIEWS = new WeakHashMap<>();

	/** The loaded image. */
	private final com.velsavia.loadableimage.LoadedImage image;

	/** The segmentation previewed on each slice, or null. */
	private final boolean[][] preview;

	/** The segmentation committed on each slice, or null. */
	private final boolean[][] committed;

	/**
	 * Creates the view of a loaded image.
	 *
	 * @param image the loaded image.
	 */
	private LoadedImage(final com.velsavia.loadableimage.LoadedImage image)
	{
		this.image = image;
		this.preview = new boolean[image.getTotalNSlices()][];
		this.committed = new boolean[image.getTotalNSlices()][];
	}

	/**
	 * Gets the segmentation view of the image loaded in a viewer.
	 *
	 * @param context the viewer.
	 * @return the view, or null if no image is loaded.
	 */
	public static synchronized LoadedImage getInstance(final AppContext context)
	{
		com.velsavia.loadableimage.LoadedImage image = context.getLoadedImage();
		if (image == null)
			return null;
		return VIEWS.computeIfAbsent(image, LoadedImage::new);
	}

	/**
	 * Gets the pixel type of the image.
	 *
	 * @return the pixel type.
	 */
	public PixelDataType getPixelDataType()
	{
		return this.image.getPixelDataType();
	}

	/**
	 * Gets the pixels of a slice, with its committed segmentation applied.
	 *
	 * @param slice the slice, from 0.
	 * @return the pixels.
	 * @throws InvalidImageException if the slice cannot be read.
	 */
	public Object getSlice(final int slice) throws InvalidImageException
	{
		Object pixels = this.image.getSlice(slice);
		if (this.committed[slice] != null)
			this.mask(pixels, this.committed[slice]);
		return pixels;
	}

	/**
	 * Sets the pixels outside a mask to zero.
	 *
	 * @param pixels the pixels, changed in place.
	 * @param mask   the pixels kept.
	 * @throws InvalidImageException if the pixel type cannot be handled.
	 */
	private void mask(final Object pixels, final boolean[] mask) throws InvalidImageException
	{
		PixelDataType pdt = this.image.getPixelDataType();
		int epp = pdt.getArrayElementsPerPixel();
		try
		{
			Object zero = pdt.getPixels(null, 1);
			for (int i = 0; i < mask.length; i++)
				if (!mask[i])
					System.arraycopy(zero, 0, pixels, i * epp, epp);
		}
		catch (MultiSliceImageException e)
		{
			throw new InvalidImageException(e.getMessage(), e);
		}
	}

	/**
	 * Shows a slice without its previewed segmentation.
	 *
	 * @param slice the slice, from 0.
	 */
	public void displaySlice(final int slice)
	{
		this.preview[slice] = null;
	}

	/**
	 * Sets the segmentation previewed on a slice.
	 *
	 * @param slice the slice, from 0.
	 * @param mask  the pixels kept.
	 * @throws SegmentationException if the mask does not fit the slice.
	 */
	public void setSegmentation(final int slice, final boolean[] mask) throws SegmentationException
	{
		if (slice < 0 || slice >= this.preview.length)
			throw new SegmentationException("no slice " + (slice + 1));
		if (mask == null || mask.length != this.image.getNCols() * this.image.getNRows())
			throw new SegmentationException("segmentation does not fit the slice");
		this.preview[slice] = mask.clone();
	}

	/**
	 * Gets the segmentation previewed on a slice.
	 *
	 * @param slice the slice, from 0.
	 * @return the pixels kept, or null if none is previewed.
	 */
	public boolean[] getSegmentation(final int slice)
	{
		return this.preview[slice];
	}

	/**
	 * Commits the segmentation previewed on a slice: only its pixels are kept from then on.
	 *
	 * @param slice the slice, from 0.
	 */
	public void commitSegmentation(final int slice)
	{
		if (this.preview[slice] == null)
			return;
		if (this.committed[slice] == null)
			this.committed[slice] = this.preview[slice];
		else
			for (int i = 0; i < this.preview[slice].length; i++)
				this.committed[slice][i] &= this.preview[slice][i];
		this.preview[slice] = null;
	}

	/**
	 * Makes an image in memory of the loaded image with the committed segmentations applied.
	 *
	 * @return the image.
	 * @throws InvalidImageException if the image cannot be made.
	 */
	public MultiSliceImage getSegmentedImage() throws InvalidImageException
	{
		int nSlices = this.image.getTotalNSlices();
		int[] dims = nSlices > 1 ? new int[] {nSlices, this.image.getNRows(), this.image.getNCols()}
								 : new int[] {this.image.getNRows(), this.image.getNCols()};
		UNCImage result = new UNCImage(UNCPixFormat.getFormat(this.image.getPixelDataType()), dims.length, dims);
		for (int i = 0; i < nSlices; i++)
			result.putSlice(this.getSlice(i), i);
		try
		{
			result.setPixelXSize(this.image.getPixelXSize());
			result.setPixelYSize(this.image.getPixelYSize());
			result.setPixelZSize(this.image.getPixelZSize());
		}
		catch (Exception e)
		{
			// pixel sizes not set in the loaded image
		}
		result.setSuggestedFileName("Output_From_Particle");
		return result;
	}
}
