package com.velsavia.apps.particle;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InvalidArgumentException;

/**
 * The mask of one slice: the pixels whose intensity the intensity expression selects, edited
 * afterwards by the particle labelling (holes filled, particles removed).
 */
class ParticleSlice
{
	/** The selected pixels, row by row. */
	private final boolean[] mask;

	/**
	 * Thresholds a slice.
	 *
	 * @param slice       the pixels of the slice.
	 * @param pdt         the pixel type.
	 * @param complexMode the part of complex pixels that is compared.
	 * @param nCols       the number of columns.
	 * @param nRows       the number of rows.
	 * @param expression  the intensity expression that selects pixels.
	 * @param invert      whether the mask starts inverted (the pixels not selected).
	 * @throws InvalidArgumentException if the slice cannot be read as intensities.
	 */
	ParticleSlice(final Object slice, final PixelDataType pdt, final ComplexMode complexMode,
				  final int nCols, final int nRows, final IntensityExpression expression, final boolean invert)
		throws InvalidArgumentException
	{
		final int nPixels = nCols * nRows;
		final float[] values;
		try
		{
			// Every pixel type is read as float, with complex pixels reduced by complexMode, so
			// one expression works for all types.
			values = (float[])pdt.coerce(slice, PixelDataType.FLOAT, 0, nPixels, complexMode, false);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidArgumentException("can't read slice intensities: " + e.getMessage(), e);
		}
		this.mask = new boolean[nPixels];
		for (int i = 0; i < nPixels; i++)
			this.mask[i] = expression.accepts(values[i]) != invert;
	}

	/**
	 * Gets the mask.
	 *
	 * @return the selected pixels, row by row (the mask itself, not a copy).
	 */
	boolean[] getMask()
	{
		return this.mask;
	}

	/**
	 * Inverts the mask, so that the unselected pixels (the background and holes) can be labelled.
	 */
	void toggleMask()
	{
		for (int i = 0; i < this.mask.length; i++)
			this.mask[i] = !this.mask[i];
	}

	/**
	 * Clears the mask, so that the particles that are kept can be applied to it again.
	 */
	void applyMask()
	{
		java.util.Arrays.fill(this.mask, false);
	}

	/**
	 * Selects a run of pixels.
	 *
	 * @param start  the index of the first pixel.
	 * @param length the number of pixels.
	 */
	void select(final int start, final int length)
	{
		// Fills [start, start + length). start is a row-by-row pixel index, as built by
		// ParticleRun.applyToSlice.
		java.util.Arrays.fill(this.mask, start, start + length, true);
	}

	/**
	 * Writes the mask to a slice of pixels: the pixels that are not selected are set to zero.
	 *
	 * @param slice the pixels, changed in place.
	 * @param pdt   the pixel type.
	 */
	void writeBack(final Object slice, final PixelDataType pdt)
	{
		final int epp = pdt.getArrayElementsPerPixel();
		final Object zero;
		try
		{
			// The one-pixel array from getPixels is copied over each unselected pixel.
			zero = pdt.getPixels(null, 1);
		}
		catch (MultiSliceImageException e)
		{
			// This method declares no checked exception, so the failure is rethrown unchecked.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		// Pixel i starts at element i * epp; e.g. with 2 elements per pixel, pixel 3 starts at
		// element 6.
		for (int i = 0; i < this.mask.length; i++)
			if (!this.mask[i])
				System.arraycopy(zero, 0, slice, i * epp, epp);
	}
}
