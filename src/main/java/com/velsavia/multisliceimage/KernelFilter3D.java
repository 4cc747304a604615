package com.velsavia.multisliceimage;

/**
 * A {@link KernelFilter} with a 3-D kernel.
 */
public class KernelFilter3D extends KernelFilter
{
	/**
	 * Creates the filter.
	 * @param kernel the kernel weights, [slice][row][column]; all sizes odd.
	 * @param normalise whether the weights are divided by their sum.
	 * @param boundary where pixels beyond the edge come from.
	 */
	public KernelFilter3D(final float[][][] kernel, final boolean normalise, final KernelFilterBoundaryCondition boundary)
	{
		// The sizes are passed x, y, z, the reverse of the kernel's [slice][row][column] indexing.
		// Every row and slice is taken to be as long as the first.
		super(KernelFilter3D.flatten(kernel), new int[] {kernel[0][0].length, kernel[0].length, kernel.length}, normalise,
			  boundary);
	}

	/**
	 * Flattens a kernel, column fastest, then row, then slice.
	 * @param kernel the kernel.
	 * @return the weights.
	 */
	private static double[] flatten(final float[][][] kernel)
	{
		int nz = kernel.length;
		int ny = kernel[0].length;
		int nx = kernel[0][0].length;
		double[] weights = new double[nx * ny * nz];
		for (int z = 0; z < nz; z++)
			for (int y = 0; y < ny; y++)
				for (int x = 0; x < nx; x++)
					weights[(z * ny + y) * nx + x] = kernel[z][y][x];
		return weights;
	}
}
