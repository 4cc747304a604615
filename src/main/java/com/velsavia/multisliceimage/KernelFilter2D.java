package com.velsavia.multisliceimage;

/**
 * A {@link KernelFilter} with a 2-D kernel, applied to each slice.
 */
public class KernelFilter2D extends KernelFilter
{
	/**
	 * Creates the filter.
	 * @param kernel the kernel weights, [row][column]; both sizes odd.
	 * @param normalise whether the weights are divided by their sum.
	 * @param boundary where pixels beyond the edge come from.
	 */
	public KernelFilter2D(final float[][] kernel, final boolean normalise, final KernelFilterBoundaryCondition boundary)
	{
		// Row 0 gives the x size and the row count gives the y size. A z size of 1 keeps each
		// slice separate from its neighbours.
		super(KernelFilter2D.flatten(kernel), new int[] {kernel[0].length, kernel.length, 1}, normalise, boundary);
	}

	/**
	 * Flattens a kernel, column fastest.
	 * @param kernel the kernel.
	 * @return the weights.
	 */
	private static double[] flatten(final float[][] kernel)
	{
		double[] weights = new double[kernel.length * kernel[0].length];
		for (int y = 0; y < kernel.length; y++)
			for (int x = 0; x < kernel[0].length; x++)
				weights[y * kernel[0].length + x] = kernel[y][x];
		return weights;
	}
}
