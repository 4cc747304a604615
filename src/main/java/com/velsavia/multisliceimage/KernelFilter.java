package com.velsavia.multisliceimage;

import com.velsavia.loadableimage.ParameterNotSetException;

/**
 * A linear filter that replaces each pixel by the weighted sum of its neighbours, the weights
 * being a kernel centred on the pixel (a correlation). Pixels beyond the edge of the image are
 * supplied by a {@link KernelFilterBoundaryCondition}.
 */
public abstract class KernelFilter
{
	/** The kernel weights, x fastest, then y, then z. */
	private final double[] weights;
	/** The kernel size in x, y and z (1 in z for a 2-D kernel). */
	private final int[] kernelSizes;
	/** Where pixels beyond the edge come from. */
	private final KernelFilterBoundaryCondition boundary;

	/**
	 * Creates the filter.
	 * @param weights the kernel weights, x fastest, then y, then z.
	 * @param kernelSizes the kernel size in x, y and z; each must be odd.
	 * @param normalise whether the weights are divided by their sum (when it is not zero).
	 * @param boundary where pixels beyond the edge come from.
	 */
	protected KernelFilter(final double[] weights, final int[] kernelSizes, final boolean normalise,
						   final KernelFilterBoundaryCondition boundary)
	{
		// Only an odd size has a centre pixel; size 5 gives a half-width of 2 and offsets -2 to 2.
		for (int size : kernelSizes)
			if (size % 2 == 0)
				throw new IllegalArgumentException("kernel sizes must be odd");
		double sum = 0.0;
		for (double w : weights)
			sum += w;
		// The weights are cloned, so normalising leaves the caller's array unchanged and later
		// edits to it do not reach the filter.
		this.weights = weights.clone();
		// A zero-sum kernel, such as a difference kernel, is left as given so that nothing is
		// divided by zero.
		if (normalise && sum != 0.0)
			for (int i = 0; i < this.weights.length; i++)
				this.weights[i] /= sum;
		this.kernelSizes = kernelSizes.clone();
		this.boundary = boundary;
	}

	/**
	 * Makes a normalised Gaussian filter for an image, with a full width at half maximum in mm
	 * along each axis; the kernel reaches three standard deviations from its centre.
	 * @param image the image, whose pixel sizes convert mm to pixels (1 mm if not set).
	 * @param fwhmMm the full widths at half maximum in x and y (2-D) or x, y and z (3-D), in mm.
	 * @return the filter.
	 */
	public static KernelFilter getGaussianInstance(final MultiSliceImage image, final float[] fwhmMm)
	{
		int nDim = fwhmMm.length;
		double[][] profiles = new double[3][];
		int[] sizes = {1, 1, 1};
		for (int d = 0; d < 3; d++)
		{
			double sigma = 0.0;
			if (d < nDim)
			{
				float pixelSize = 1.0f;
				try
				{
					pixelSize = Math.abs(d == 0 ? image.getPixelXSize() : d == 1 ? image.getPixelYSize() : image.getPixelZSize());
				}
				catch (ParameterNotSetException e)
				{ // 1 mm
				}
				// The FWHM is 2*sqrt(2 ln 2), about 2.3548, times sigma. For example, 4 mm at 2 mm
				// pixels gives sigma of about 0.849 pixels. A zero pixel size counts as 1 mm.
				sigma = fwhmMm[d] / (pixelSize == 0.0f ? 1.0f : pixelSize) / (2.0 * Math.sqrt(2.0 * Math.log(2.0)));
			}
			// With that sigma, half is ceil(2.548), which is 3, so the size is 7. An axis with no
			// FWHM, or a FWHM of zero or less, gets the single weight 1 and is not smoothed.
			int half = (sigma > 0.0) ? (int) Math.ceil(3.0 * sigma) : 0;
			sizes[d] = 2 * half + 1;
			profiles[d] = new double[sizes[d]];
			for (int i = -half; i <= half; i++)
				profiles[d][i + half] = (half == 0) ? 1.0 : Math.exp(-0.5 * i * i / (sigma * sigma));
		}
		// The Gaussian is separable, so each weight is the product of the three profiles, stored x
		// fastest to match the filter's order.
		double[] weights = new double[sizes[0] * sizes[1] * sizes[2]];
		for (int z = 0; z < sizes[2]; z++)
			for (int y = 0; y < sizes[1]; y++)
				for (int x = 0; x < sizes[0]; x++)
					weights[(z * sizes[1] + y) * sizes[0] + x] = profiles[0][x] * profiles[1][y] * profiles[2][z];
		KernelFilterBoundaryCondition boundary = KernelFilterBoundaryCondition.REFLECT;
		// With fewer than three widths the z profile has size 1, so a 2-D kernel loses nothing.
		if (nDim < 3)
		{
			float[][] kernel = new float[sizes[1]][sizes[0]];
			for (int y = 0; y < sizes[1]; y++)
				for (int x = 0; x < sizes[0]; x++)
					kernel[y][x] = (float) weights[y * sizes[0] + x];
			return new KernelFilter2D(kernel, true, boundary);
		}
		float[][][] kernel = new float[sizes[2]][sizes[1]][sizes[0]];
		for (int z = 0; z < sizes[2]; z++)
			for (int y = 0; y < sizes[1]; y++)
				for (int x = 0; x < sizes[0]; x++)
					kernel[z][y][x] = (float) weights[(z * sizes[1] + y) * sizes[0] + x];
		return new KernelFilter3D(kernel, true, boundary);
	}

	/**
	 * Maps an index beyond the edge of a dimension to the index that supplies its value.
	 * @param i the index.
	 * @param n the size of the dimension.
	 * @return the index, or -1 for a zero value.
	 */
	private int boundaryIndex(final int i, final int n)
	{
		if (i >= 0 && i < n)
			return i;
		switch (this.boundary)
		{
			case ZERO:
				// -1 tells filterInPlace to skip the term, which is the same as a zero pixel.
				return -1;
			case REPLICATE:
				return (i < 0) ? 0 : n - 1;
			default: // REFLECT about the edge pixel
				// A single pixel is its own reflection, and a period of 0 would divide by zero.
				if (n == 1)
					return 0;
				// The reflection does not repeat the edge pixel. For n = 4 the period is 6, so -1
				// gives 1, 4 gives 2 and 5 gives 1.
				int period = 2 * (n - 1);
				int j = Math.abs(i) % period;
				return (j < n) ? j : period - j;
		}
	}

	/**
	 * Filters pixels in place.
	 * @param pixels the pixel array, of a real pixel type.
	 * @param type the pixel data type.
	 * @param sizes the image size: columns and rows, and slices for a 3-D image.
	 * @throws MultiSliceImageException if the pixels are not of a real type or do not match the size.
	 */
	public void filterInPlace(final Object pixels, final PixelDataType type, final int[] sizes)
					throws MultiSliceImageException
	{
		if (type.isComplex() || type.isColourType())
			throw new MultiSliceImageException("cannot filter " + type + " pixels");
		int nx = sizes[0];
		int ny = (sizes.length > 1) ? sizes[1] : 1;
		int nz = (sizes.length > 2) ? sizes[2] : 1;
		// Only the first nx*ny*nz pixels are filtered, and any beyond them are left unchanged.
		if (type.getNPixels(pixels) < nx * ny * nz)
			throw new MultiSliceImageException("pixel array is smaller than the image size");
		// Output pixels are written back into the same array, so every sum must read from this
		// unfiltered copy. Otherwise later pixels would use already-filtered neighbours.
		double[] in = new double[nx * ny * nz];
		for (int i = 0; i < in.length; i++)
			in[i] = type.getValue(pixels, i);
		int hx = this.kernelSizes[0] / 2;
		int hy = this.kernelSizes[1] / 2;
		int hz = this.kernelSizes[2] / 2;
		for (int z = 0; z < nz; z++)
			for (int y = 0; y < ny; y++)
				for (int x = 0; x < nx; x++)
				{
					double sum = 0.0;
					// w walks the weights in the same x-fastest order as they were stored. It
					// advances even when a term is skipped.
					int w = 0;
					for (int kz = -hz; kz <= hz; kz++)
					{
						int zz = this.boundaryIndex(z + kz, nz);
						for (int ky = -hy; ky <= hy; ky++)
						{
							int yy = this.boundaryIndex(y + ky, ny);
							for (int kx = -hx; kx <= hx; kx++, w++)
							{
								int xx = this.boundaryIndex(x + kx, nx);
								if (zz >= 0 && yy >= 0 && xx >= 0)
									sum += this.weights[w] * in[(zz * ny + yy) * nx + xx];
							}
						}
					}
					type.setValue(pixels, (z * ny + y) * nx + x, sum);
				}
	}
}
