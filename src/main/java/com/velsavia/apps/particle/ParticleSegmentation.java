package com.velsavia.apps.particle;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.util.InvalidArgumentException;

import java.util.Objects;

/**
 * The parameters of a particle analysis of an image: the intensity expression that thresholds
 * it, the complex mode, 2-D or 3-D connection, hole filling, deletion of particles that touch the
 * edge, a size limit (at least or at most a number of pixels), and keeping only the largest or
 * smallest particles. Two analyses with equal parameters give the same result, so a result can
 * be reused.
 */
public class ParticleSegmentation
{
	/** The only slice to segment (from 0), or null for all. */
	Integer singleSlice = null;

	/** The number of slices in the image. */
	final int sliceCount;

	/** The number of rows in a slice. */
	final int rowCount;

	/** The number of columns in a slice (the length of a row of pixels). */
	final int connectivity;

	/** The intensity expression that selects the pixels. */
	final IntensityExpression phase;

	/** The part of complex pixels that is compared. */
	final ComplexMode complexMode;

	/** Whether particles are connected in 3-D. */
	final boolean threeD;

	/** Whether holes in particles are filled. */
	final boolean fillHoles;

	/** Whether particles that touch the edge of the slice are deleted. */
	final boolean edgeContactDelete;

	/** Whether only particles of at least, or at most, {@link #minPixels} pixels are kept. */
	final boolean minPixelsSelected, maxPixelsSelected;

	/** Whether only the largest, or smallest, {@link #selectionCount} particles are kept. */
	final boolean largestSelected, smallestSelected;

	/** The size limit in pixels. */
	final int minPixels;

	/** The number of particles kept. */
	final int selectionCount;

	/**
	 * Creates the parameters for an image.
	 *
	 * @param image             the image to analyse.
	 * @param expression        the intensity expression.
	 * @param complexMode       the part of complex pixels that is compared.
	 * @param threeD            whether particles are connected in 3-D.
	 * @param fillHoles         whether holes are filled.
	 * @param edgeContactDelete whether particles that touch the edge are deleted.
	 * @param largestSelected   whether only the largest particles are kept.
	 * @param smallestSelected  whether only the smallest particles are kept.
	 * @param minPixelsSelected whether only particles of at least pixelThreshold pixels are kept.
	 * @param maxPixelsSelected whether only particles of at most pixelThreshold pixels are kept.
	 * @param pixelThreshold    the size limit in pixels.
	 * @param particleCount     the number of largest or smallest particles kept.
	 * @throws InvalidArgumentException if the image or expression is missing, or the selections
	 *                                  conflict or have invalid numbers.
	 */
	public ParticleSegmentation(final LoadableImage image, final IntensityExpression expression,
								final ComplexMode complexMode, final boolean threeD, final boolean fillHoles,
								final boolean edgeContactDelete, final boolean largestSelected,
								final boolean smallestSelected, final boolean minPixelsSelected,
								final boolean maxPixelsSelected, final int pixelThreshold, final int particleCount)
		throws InvalidArgumentException
	{
		// Checks come before the image is read, so conflicting choices fail even for an image
		// whose size can't be read.
		if (image == null)
			throw new InvalidArgumentException("no image");
		if (expression == null)
			throw new InvalidArgumentException("no intensity expression");
		if (largestSelected && smallestSelected)
			throw new InvalidArgumentException("can't keep both the largest and the smallest particles");
		if (minPixelsSelected && maxPixelsSelected)
			throw new InvalidArgumentException("can't set both a minimum and a maximum number of pixels");
		// The size is only checked when a limit is chosen; otherwise 0 is allowed.
		if ((minPixelsSelected || maxPixelsSelected) && pixelThreshold < 1)
			throw new InvalidArgumentException("the number of pixels must be at least 1, not " + pixelThreshold);
		if ((largestSelected || smallestSelected) && particleCount < 1)
			throw new InvalidArgumentException("the number of particles must be at least 1, not " + particleCount);
		try
		{
			// The image size becomes part of the parameters, so equal settings on images of
			// different sizes do not compare equal.
			this.sliceCount = image.getTotalNSlices();
			this.rowCount = image.getNRows();
			this.connectivity = image.getNCols();
		}
		catch (InvalidImageException e)
		{
			throw new InvalidArgumentException(e.getMessage(), e);
		}
		this.phase = expression;
		this.complexMode = complexMode;
		this.threeD = threeD;
		this.fillHoles = fillHoles;
		this.edgeContactDelete = edgeContactDelete;
		this.largestSelected = largestSelected;
		this.smallestSelected = smallestSelected;
		this.minPixelsSelected = minPixelsSelected;
		this.maxPixelsSelected = maxPixelsSelected;
		// minPixels holds the single limit, whether it is a minimum or a maximum.
		this.minPixels = pixelThreshold;
		this.selectionCount = particleCount;
	}

	/**
	 * Compares the parameters with another analysis's.
	 *
	 * @param obj the other object.
	 * @return true if the other is a ParticleSegmentation with the same parameters.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof ParticleSegmentation))
			return false;
		// The parameters are compared through their descriptions, plus singleSlice, which the
		// description leaves out.
		return this.toString().equals(obj.toString()) && Objects.equals(this.singleSlice, ((ParticleSegmentation)obj).singleSlice);
	}

	/**
	 * Gives a hash code consistent with {@link #equals(Object)}.
	 *
	 * @return the hash code.
	 */
	@Override
	public int hashCode()
	{
		// Equal parameters have equal descriptions, so the hash agrees with equals even though
		// singleSlice is not hashed.
		return this.toString().hashCode();
	}

	/**
	 * Describes the parameters, for the audit information of the output image.
	 *
	 * @return the description.
	 */
	@Override
	public String toString()
	{
		// Every parameter that changes the result must appear here, or equals would treat
		// different analyses as the same.
		StringBuilder sb = new StringBuilder("expression=" + this.phase + " complexMode=" + this.complexMode +
			" " + (this.threeD ? "3D" : "2D") + " " + this.sliceCount + "x" + this.rowCount + "x" + this.connectivity);
		if (this.fillHoles)
			sb.append(" fillHoles");
		if (this.edgeContactDelete)
			sb.append(" edgeContactDelete");
		if (this.minPixelsSelected)
			sb.append(" minPixels=" + this.minPixels);
		// A maximum is kept in minPixels, the only limit field.
		if (this.maxPixelsSelected)
			sb.append(" maxPixels=" + this.minPixels);
		if (this.largestSelected)
			sb.append(" largest=" + this.selectionCount);
		if (this.smallestSelected)
			sb.append(" smallest=" + this.selectionCount);
		return sb.toString();
	}
}
