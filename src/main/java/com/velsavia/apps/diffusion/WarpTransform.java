package com.velsavia.apps.diffusion;

/**
 * The geometric model of the eddy-current warp of a diffusion-weighted volume along the
 * phase-encoded direction (the x-axis of the arrays given). Each order term has 9 parameters:
 * shift, shear and scale per unit of Gx, Gy and Gz. For a volume with gradient g, the shift,
 * shear and scale of slice z are sums over the terms of (p . g) times a power of the slice
 * position, so a constant order is slice-independent, a linear one varies linearly with slice
 * position, and so on. The corrected pixel (x, y) is read at
 * x' = xc + (x - xc)(1 + scale) + shear (y - yc) + shift, by linear interpolation, and multiplied
 * by (1 + scale) so that the signal is conserved.
 */
class WarpTransform
{
	/** The size of the volume. */
	private final int nx, ny, nz;

	/** The number of order terms. */
	private final int nTerms;

	/**
	 * Creates the model for volumes of a size.
	 *
	 * @param nx the number of columns (along the phase-encoded direction).
	 * @param ny the number of rows.
	 * @param nz the number of slices.
	 * @param order the slice correction order.
	 */
	WarpTransform(int nx, int ny, int nz, SliceCorrectionOrder order)
	{
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		this.nTerms = order.getLevel();
	}

	/**
	 * Corrects the warp of a volume.
	 *
	 * @param in the volume, slices of rows of columns.
	 * @param gradient the diffusion gradient of the volume.
	 * @param params the model parameters, 9 a term.
	 * @param out receives the corrected volume; the same size as in.
	 */
	void applyWarp(float[] in, float[] gradient, float[] params, float[] out)
	{
		// With nx = 64 the centre is xc = 31.5, so scale and shear pivot about the middle of the
		// row rather than about column 0.
		final float xc = (this.nx - 1) / 2.0f;
		final float yc = (this.ny - 1) / 2.0f;
		final float zc = (this.nz - 1) / 2.0f;
		for (int z = 0; z < this.nz; z++)
		{
			// the slice position, -0.5 to 0.5 across the volume
			final float u = (z - zc) / Math.max(this.nz, 1);
			// power starts at 1 so that term 0 is slice-independent; for nz = 5, slice 4 has u = 2
			// / 5 = 0.4.
			float shift = 0.0f, shear = 0.0f, scale = 0.0f, power = 1.0f;
			for (int k = 0; k < this.nTerms; k++)
			{
				// params must hold at least 9 * nTerms values and gradient at least 3.
				int b = 9 * k;
				shift += power * (params[b] * gradient[0] + params[b + 1] * gradient[1] + params[b + 2] * gradient[2]);
				shear += power * (params[b + 3] * gradient[0] + params[b + 4] * gradient[1] + params[b + 5] * gradient[2]);
				scale += power * (params[b + 6] * gradient[0] + params[b + 7] * gradient[1] + params[b + 8] * gradient[2]);
				// Multiplied after use, so term k is weighted by u to the power k.
				power *= u;
			}
			final float stretch = 1.0f + scale;
			for (int y = 0; y < this.ny; y++)
			{
				// Volumes are slice-major, then row, then column; in and out share these offsets.
				// Later pixels read values of in that out would already have overwritten, so the
				// two must be different arrays.
				final int row = (z * this.ny + y) * this.nx;
				final float offset = xc + shear * (y - yc) + shift;
				for (int x = 0; x < this.nx; x++)
				{
					float xs = offset + (x - xc) * stretch;
					// floor rather than a cast, so xs = -0.3 gives x0 = -1 and f = 0.7 instead of
					// x0 = 0.
					int x0 = (int) Math.floor(xs);
					float f = xs - x0;
					// Neighbours outside the row read as 0, so pixels shifted in from beyond the
					// edge fade to zero.
					float v0 = (x0 >= 0 && x0 < this.nx) ? in[row + x0] : 0.0f;
					float v1 = (x0 + 1 >= 0 && x0 + 1 < this.nx) ? in[row + x0 + 1] : 0.0f;
					out[row + x] = ((1.0f - f) * v0 + f * v1) * stretch;
				}
			}
		}
	}

	/**
	 * A thread that corrects the warp of one volume, so that the volumes of a similarity
	 * evaluation are corrected in parallel.
	 */
	static class WarpSimilarityThread extends Thread
	{
		/** The model. */
		private final WarpTransform model;

		/** The volume, its gradient, the parameters and the output. */
		private final float[] slice, gradient, params, out;

		/**
		 * Creates the thread.
		 *
		 * @param model the model.
		 * @param slice the volume.
		 * @param gradient its gradient.
		 * @param params the model parameters.
		 * @param out receives the corrected volume.
		 */
		WarpSimilarityThread(WarpTransform model, float[] slice, float[] gradient, float[] params, float[] out)
		{
			this.model = model;
			this.slice = slice;
			this.gradient = gradient;
			this.params = params;
			this.out = out;
		}

		@Override
		public void run()
		{
			// applyWarp reads only the model's final fields, so threads can share one model. Each
			// thread must have its own out array.
			this.model.applyWarp(this.slice, this.gradient, this.params, this.out);
		}
	}
}
