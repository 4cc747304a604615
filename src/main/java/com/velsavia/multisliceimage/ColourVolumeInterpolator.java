package com.velsavia.multisliceimage;

import com.velsavia.util.CancelledException;

import java.awt.Color;

/**
 * Interpolates a colour volume (RGB interlaced, RGB by plane or packed colour) at arbitrary
 * positions, by interpolating its red, green and blue components as separate grey volumes with
 * {@link VolumeInterpolator}s. The result has the colour layout of the volume.
 */
public class ColourVolumeInterpolator
{
	/** The colour layout of the volume and of the results. */
	private final PixelDataType dataType;
	/** The interpolators of the red, green and blue components. */
	private final VolumeInterpolator[] components = new VolumeInterpolator[3];
	/** The components of the colour given to positions outside the volume. */
	private final int[] missing;
	/** The volume's voxels of each component, kept to make interpolators of other types. */
	private final byte[][] componentVoxels;
	/** The volume size in columns, rows and slices. */
	private final int nCols, nRows, nSlices;
	/** The voxel sizes in mm. */
	private final float pixelXSize, pixelYSize, pixelZSize;

	/**
	 * Creates the interpolator.
	 * @param pix the voxels of the volume.
	 * @param dataType the colour layout: RGB_INTERLACED, RGB_BY_PLANE or COLOURPACKED.
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param nSlices the number of slices.
	 * @param pixelXSize the voxel width in mm.
	 * @param pixelYSize the voxel height in mm.
	 * @param pixelZSize the slice spacing in mm.
	 * @param missingColour the colour of positions outside the volume.
	 * @param interpolationType how to interpolate.
	 * @throws InstantiationException if the volume cannot be interpolated.
	 */
	public ColourVolumeInterpolator(final byte[] pix, final PixelDataType dataType, final int nCols, final int nRows,
									final int nSlices, final float pixelXSize, final float pixelYSize,
									final float pixelZSize, final Color missingColour,
									final InterpolationType interpolationType)
					throws InstantiationException
	{
		// Only colour layouts are accepted, before any state is set.
		if (!dataType.isColourType())
			throw new InstantiationException(dataType + " is not a colour type");
		this.dataType = dataType;
		this.nCols = nCols;
		this.nRows = nRows;
		this.nSlices = nSlices;
		this.pixelXSize = pixelXSize;
		this.pixelYSize = pixelYSize;
		this.pixelZSize = pixelZSize;
		// The missing colour's alpha is dropped; only red, green and blue are interpolated.
		this.missing = new int[] {missingColour.getRed(), missingColour.getGreen(), missingColour.getBlue()};
		int n = nCols * nRows * nSlices;
		int epp = dataType.getArrayElementsPerPixel();
		this.componentVoxels = new byte[3][n];
		// By-plane data holds component c as one block starting at c * n. Other layouts interleave
		// epp elements per voxel with component c at offset c; any fourth element is not copied.
		for (int c = 0; c < 3; c++)
			for (int i = 0; i < n; i++)
				this.componentVoxels[c][i] = (dataType == PixelDataType.RGB_BY_PLANE) ? pix[c * n + i] : pix[i * epp + c];
		this.makeComponents(interpolationType);
	}

	/**
	 * Creates an interpolator of the same volume with another interpolation type.
	 * @param existing the interpolator of the volume.
	 * @param interpolationType how to interpolate.
	 * @throws InstantiationException if the volume cannot be interpolated that way.
	 */
	public ColourVolumeInterpolator(final ColourVolumeInterpolator existing, final InterpolationType interpolationType)
					throws InstantiationException
	{
		this.dataType = existing.dataType;
		this.nCols = existing.nCols;
		this.nRows = existing.nRows;
		this.nSlices = existing.nSlices;
		this.pixelXSize = existing.pixelXSize;
		this.pixelYSize = existing.pixelYSize;
		this.pixelZSize = existing.pixelZSize;
		// The component arrays are shared, not copied; this class writes them only in the first
		// constructor.
		this.missing = existing.missing;
		this.componentVoxels = existing.componentVoxels;
		this.makeComponents(interpolationType);
	}

	/**
	 * Makes the interpolators of the components.
	 * @param interpolationType how to interpolate.
	 * @throws InstantiationException if the volume cannot be interpolated that way.
	 */
	private void makeComponents(final InterpolationType interpolationType)
					throws InstantiationException
	{
		// Each component is interpolated as an unsigned-byte grey volume, with its part of the
		// missing colour as the outside value.
		for (int c = 0; c < 3; c++)
			this.components[c] = VolumeInterpolator.getInstance(this.componentVoxels[c], PixelDataType.UBYTE, this.nCols,
				this.nRows, this.nSlices, this.pixelXSize, this.pixelYSize, this.pixelZSize,
				Float.valueOf(this.missing[c]), interpolationType);
	}

	/**
	 * Interpolates the colour at positions given in mm from the centre of the volume.
	 * @param positions the x, y and z of each position, one after another.
	 * @param colours the array to fill, in the volume's colour layout, or null for a new one.
	 * @return the colours.
	 * @throws MultiSliceImageException if the array is too short.
	 * @throws CancelledException if {@link #cancel()} was called.
	 */
	public byte[] interpolate(final float[] positions, final byte[] colours)
					throws MultiSliceImageException, CancelledException
	{
		// Trailing floats that do not make a whole position are ignored; a length of 10 gives 3
		// points.
		int nPoints = positions.length / 3;
		int epp = this.dataType.getArrayElementsPerPixel();
		byte[] out = colours;
		if (out == null)
			out = new byte[nPoints * epp];
		else if (out.length < nPoints * epp)
			throw new MultiSliceImageException("supplied colour array is not long enough");
		for (int c = 0; c < 3; c++)
		{
			float[] values = this.components[c].interpolate(positions, null);
			for (int i = 0; i < nPoints; i++)
			{
				// The interpolated values may fall outside 0 to 255, so they are rounded and
				// clamped: 256.4 gives 255 and -0.6 gives 0.
				byte b = (byte) Math.max(0, Math.min(255, Math.round(values[i])));
				// Results use the volume's own layout, with the planes nPoints long when the data
				// is by plane.
				out[(this.dataType == PixelDataType.RGB_BY_PLANE) ? c * nPoints + i : i * epp + c] = b;
			}
		}
		// The fourth byte of a packed pixel is set to 255 (opaque), since alpha is not
		// interpolated.
		if (this.dataType == PixelDataType.COLOURPACKED)
			for (int i = 0; i < nPoints; i++)
				out[i * epp + 3] = (byte) 255;
		return out;
	}

	/**
	 * Stops an interpolation that is running, which then throws a CancelledException.
	 */
	public void cancel()
	{
		// Every component is told to stop, so whichever one is running throws.
		for (VolumeInterpolator component : this.components)
			component.cancel();
	}
}
