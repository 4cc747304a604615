package com.velsavia.imagetree;

import com.velsavia.loadableimage.ParameterNotSetException;

/**
 * An image of the image tree: one image file, ordered within its acquisition by slice
 * position and then file name.
 */
public class Image2 implements Comparable<Image2>
{
	/** The image file. */
	private final LoadableImage2 image;

	/**
	 * Creates the tree entry of an image file.
	 * @param image the image.
	 */
	public Image2(final LoadableImage2 image)
	{
		this.image = image;
	}

	/**
	 * Returns the image file.
	 * @return the image.
	 */
	public LoadableImage2 getImage()
	{
		return this.image;
	}

	/**
	 * Gets the position of the first slice along the slice normal, or 0 if it is not known.
	 * @return the position.
	 */
	private double slicePosition()
	{
		float[] position = this.image.getImagePositionPatient(0);
		float[][] orientation = this.image.getImageOrientationPatient(0);
		// Without a position or orientation the result is 0, so such images are ordered among
		// themselves by file name.
		if (position == null || orientation == null)
			return 0.0;
		// The cross product of the row and column direction cosines is the slice normal, so the
		// projection orders slices even when the orientation is oblique.
		double nx = orientation[0][1] * orientation[1][2] - orientation[0][2] * orientation[1][1];
		double ny = orientation[0][2] * orientation[1][0] - orientation[0][0] * orientation[1][2];
		double nz = orientation[0][0] * orientation[1][1] - orientation[0][1] * orientation[1][0];
		return position[0] * nx + position[1] * ny + position[2] * nz;
	}

	/**
	 * Orders images by time index of the first slice, then slice position, then file name.
	 * @param that the other image.
	 * @return the comparison.
	 */
	@Override
	public int compareTo(final Image2 that)
	{
		try
		{
			// If either image has no time index, the exception skips straight to position
			// ordering.
			int c = Integer.compare(this.image.getSliceTimeIndex(0), that.image.getSliceTimeIndex(0));
			if (c != 0)
				return c;
		}
		catch (ParameterNotSetException e)
		{ // not ordered by time
		}
		int c = Double.compare(this.slicePosition(), that.slicePosition());
		if (c != 0)
			return c;
		// String.valueOf turns a null name into "null", so compareTo does not throw.
		return String.valueOf(this.image.getSourceName()).compareTo(String.valueOf(that.image.getSourceName()));
	}

	/**
	 * Returns the name of the image file.
	 * @return the name.
	 */
	@Override
	public String toString()
	{
		return this.image.getSourceName();
	}
}
