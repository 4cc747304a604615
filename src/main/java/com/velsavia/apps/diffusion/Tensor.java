package com.velsavia.apps.diffusion;

import com.velsavia.fit.FitException;
import com.velsavia.fit.FitModel;
import com.velsavia.fit.MarquardtFitter;
import com.velsavia.fit.MatrixSolver;
import com.velsavia.fit.MaxIterationsException;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Color;

/**
 * A full symmetric diffusion tensor (Dxx, Dxy, Dxz, Dyy, Dyz, Dzz) with its base signal M0: fitted
 * to the signals of one voxel (linearly to their logarithms, or non-linearly), read from a tensor
 * image at a position, or given.
 */
class Tensor extends ColourMapping2
{
	/** The tensor components, in the order xx, xy, xz, yy, yz, zz. */
	private final float[] d = new float[6];

	/**
	 * Copies a tensor.
	 *
	 * @param tensor the tensor to copy.
	 */
	Tensor(Tensor tensor)
	{
		// The base signal and the residual are copied as well as the components.
		System.arraycopy(tensor.d, 0, this.d, 0, 6);
		this.baseSignal = tensor.baseSignal;
		this.residual = tensor.residual;
	}

	/**
	 * Creates a tensor from its components.
	 *
	 * @param dxx the xx component.
	 * @param dxy the xy component.
	 * @param dxz the xz component.
	 * @param dyy the yy component.
	 * @param dyz the yz component.
	 * @param dzz the zz component.
	 */
	Tensor(float dxx, float dxy, float dxz, float dyy, float dyz, float dzz)
	{
		this.set(dxx, dxy, dxz, dyy, dyz, dzz);
	}

	/**
	 * Reads the tensor at a position from the interpolators of the six volumes of a tensor image
	 * (and of an M0 volume, if a seventh is given).
	 *
	 * @param position the position, in mm from the centre of the volume.
	 * @param interpolators the interpolators of the xx, xy, xz, yy, yz and zz volumes.
	 * @param flipX whether the x-axis is reversed.
	 * @param flipY whether the y-axis is reversed.
	 * @param flipZ whether the z-axis is reversed.
	 * @throws MultiSliceImageException if the volumes cannot be read.
	 * @throws CancelledException if cancelled.
	 */
	Tensor(float[] position, VolumeInterpolator[] interpolators, boolean flipX, boolean flipY, boolean flipZ)
		throws MultiSliceImageException, CancelledException
	{
		float[] pos = new float[]{position[0], position[1], position[2]};
		float[] value = new float[1];
		for (int i = 0; i < 6; i++)
		{
			interpolators[i].interpolate(pos, value);
			this.d[i] = value[0];
		}
		// A seventh interpolator supplies M0; otherwise the base signal is not set here.
		if (interpolators.length > 6)
		{
			interpolators[6].interpolate(pos, value);
			this.baseSignal = value[0];
		}
		// reversing an axis changes the sign of the off-diagonal terms that involve it
		if (flipX)
		{
			// Reversing two axes negates their shared term twice. Reversing x and y, for example,
			// restores d[1] but negates d[2] and d[4].
			this.d[1] = -this.d[1];
			this.d[2] = -this.d[2];
		}
		if (flipY)
		{
			this.d[1] = -this.d[1];
			this.d[4] = -this.d[4];
		}
		if (flipZ)
		{
			this.d[2] = -this.d[2];
			this.d[4] = -this.d[4];
		}
	}

	/**
	 * Fits the tensor by weighted linear least squares to the logarithms of the signals:
	 * ln S = ln M0 - b:D. Signals that are not positive are left out; with fewer than seven
	 * left, the tensor is zero.
	 *
	 * @param linearBasis the design matrix, a row for each signal: 1, -bxx, -2bxy, -2bxz, -byy,
	 *        -2byz, -bzz.
	 * @param signals the signals.
	 */
	Tensor(float[][] linearBasis, float[] signals)
	{
		// A failed fit leaves all six components at zero.
		float[] p = linearFit(linearBasis, signals);
		if (p != null)
		{
			// p[0] is ln M0.
			this.baseSignal = (float) Math.exp(p[0]);
			System.arraycopy(p, 1, this.d, 0, 6);
		}
	}

	/**
	 * Fits the tensor non-linearly to the signals, S = M0 exp(-b:D), starting from the linear fit.
	 * Where the non-linear fit fails, the linear fit is kept.
	 *
	 * @param bMatrices the b-matrices, a row for each signal: bxx, bxy, bxz, byy, byz, bzz.
	 * @param signals the signals.
	 * @param model the model.
	 */
	Tensor(float[][] bMatrices, float[] signals, NonLinearFitParams model)
	{
		this(linearBasis(bMatrices), signals);
		// Without a positive M0 from the linear fit there is no starting point, so the non-linear
		// fit is skipped.
		if (this.baseSignal <= 0.0f)
			return;
		float[] params = new float[7];
		float[] steps = new float[7];
		params[0] = this.baseSignal;
		// A step relative to M0: M0 = 1000 gives a step of 0.01.
		steps[0] = this.baseSignal * 1.0e-5f;
		// All six components share one step, scaled by the trace. For example, a trace of 2.1e-3
		// gives a step of 2.1e-8. MIN_NORMAL keeps the step above zero for a zero trace.
		float scale = Math.abs(this.getTrace()) + Float.MIN_NORMAL;
		for (int i = 0; i < 6; i++)
		{
			params[i + 1] = this.d[i];
			steps[i + 1] = scale * 1.0e-5f;
		}
		float[][] x = new float[signals.length][];
		for (int i = 0; i < x.length; i++)
			x[i] = bMatrices[i];
		try
		{
			MarquardtFitter fitter = new MarquardtFitter(x, signals, null, model, params, steps);
			// At most 1000 iterations. Any of the exceptions below leaves the linear fit in place.
			fitter.fit(1000);
			// The residual is the square root of the chi-square.
			this.residual = (float) Math.sqrt(fitter.getChiSquare());
			this.baseSignal = params[0];
			System.arraycopy(params, 1, this.d, 0, 6);
		}
		catch (InvalidArgumentException | MaxIterationsException | FitException e)
		{
			// keep the linear fit
		}
	}

	/**
	 * Makes the design matrix of the linear fit from the b-matrices.
	 *
	 * @param bMatrices the b-matrices.
	 * @return the design matrix.
	 */
	static float[][] linearBasis(float[][] bMatrices)
	{
		float[][] basis = new float[bMatrices.length][];
		for (int i = 0; i < basis.length; i++)
		{
			float[] b = bMatrices[i];
			// Each off-diagonal term appears twice in b:D, hence the factors of 2: b:D = bxx Dxx +
			// 2 bxy Dxy + 2 bxz Dxz + byy Dyy + 2 byz Dyz + bzz Dzz.
			basis[i] = new float[]{1.0f, -b[0], -2.0f * b[1], -2.0f * b[2], -b[3], -2.0f * b[4], -b[5]};
		}
		return basis;
	}

	/**
	 * Solves the weighted linear least-squares problem ln S = basis . p.
	 *
	 * @param basis the design matrix.
	 * @param signals the signals.
	 * @return p (ln M0 and the six components), or null if it cannot be found.
	 */
	private static float[] linearFit(float[][] basis, float[] signals)
	{
		int n = 0;
		for (float s : signals)
			if (s > 0.0f)
				n++;
		// There are seven unknowns (ln M0 and six components), and the log of a signal that is not
		// positive is undefined.
		if (n < 7)
			return null;
		float[][] a = new float[n][];
		float[] y = new float[n], sd = new float[n];
		int k = 0;
		for (int i = 0; i < signals.length; i++)
		{
			if (signals[i] > 0.0f)
			{
				a[k] = basis[i];
				y[k] = (float) Math.log(signals[i]);
				// the error of ln S goes as 1 / S
				sd[k] = 1.0f / signals[i];
				k++;
			}
		}
		try
		{
			return MatrixSolver.solve(a, y, sd);
		}
		catch (FitException e)
		{
			return null;
		}
	}

	/**
	 * Sets the components.
	 */
	private void set(float dxx, float dxy, float dxz, float dyy, float dyz, float dzz)
	{
		this.d[0] = dxx;
		this.d[1] = dxy;
		this.d[2] = dxz;
		this.d[3] = dyy;
		this.d[4] = dyz;
		this.d[5] = dzz;
	}

	@Override
	float getDxx()
	{
		return this.d[0];
	}

	@Override
	float getDxy()
	{
		return this.d[1];
	}

	@Override
	float getDxz()
	{
		return this.d[2];
	}

	@Override
	float getDyy()
	{
		return this.d[3];
	}

	@Override
	float getDyz()
	{
		return this.d[4];
	}

	@Override
	float getDzz()
	{
		return this.d[5];
	}

	/** @return the first stored parameter (xx), interpolated along a resampled tract. */
	float getBParameter()
	{
		return this.d[0];
	}

	/** @return the second stored parameter (xy), interpolated along a resampled tract. */
	float getCParameter()
	{
		return this.d[1];
	}

	/** @return the third stored parameter (xz), interpolated along a resampled tract. */
	float getDParameter()
	{
		return this.d[2];
	}

	/** @return the fourth stored parameter (yy), interpolated along a resampled tract. */
	float getB0()
	{
		return this.d[3];
	}

	/** @return the fifth stored parameter (yz), interpolated along a resampled tract. */
	float getFAParameter()
	{
		return this.d[4];
	}

	/** @return the sixth stored parameter (zz), interpolated along a resampled tract. */
	float getIntensity()
	{
		return this.d[5];
	}

	/**
	 * Gets the trace, the value averaged along a tract as its mean "B".
	 *
	 * @return the trace.
	 */
	float getB()
	{
		return this.getTrace();
	}

	/**
	 * Finds the eigenvector of the largest eigenvalue.
	 *
	 * @return the unit principal direction, or null for a zero tensor.
	 */
	float[] getPrincipalDirection()
	{
		double[][] a = {{this.d[0], this.d[1], this.d[2]}, {this.d[1], this.d[3], this.d[4]}, {this.d[2], this.d[4], this.d[5]}};
		double[] values = new double[3];
		double[][] vectors = new double[3][3];
		try
		{
			MatrixSolver.jacobiEigen(a, values, vectors);
		}
		catch (FitException | MaxIterationsException e)
		{
			return null;
		}
		int max = 0;
		for (int i = 1; i < 3; i++)
			if (values[i] > values[max])
				max = i;
		// A largest eigenvalue that is not positive gives no direction, so getColour returns
		// black.
		if (values[max] <= 0.0)
			return null;
		// Eigenvector max is read as column max of vectors.
		return new float[]{(float) vectors[0][max], (float) vectors[1][max], (float) vectors[2][max]};
	}

	/**
	 * The colour of the principal direction: red, green and blue for x, y and z, scaled by the
	 * brightness.
	 *
	 * @param brightness the brightness, 0 to 1.
	 * @return the colour, black outside 0 to 1 or for a zero tensor.
	 */
	@Override
	Color getColour(float brightness)
	{
		float[] v = this.getPrincipalDirection();
		// A NaN brightness fails both comparisons and also gives black.
		if (v == null || !(brightness >= 0.0f && brightness <= 1.0f))
			return Color.black;
		// abs() is taken because an eigenvector's sign is arbitrary; min() caps each channel at 1.
		// For example, v = (0.6, 0.8, 0) at brightness 0.5 gives (0.3, 0.4, 0).
		return new Color(Math.min(1.0f, Math.abs(v[0]) * brightness),
						 Math.min(1.0f, Math.abs(v[1]) * brightness),
						 Math.min(1.0f, Math.abs(v[2]) * brightness));
	}

	@Override
	public String toString()
	{
		return "D=(" + this.d[0] + ", " + this.d[1] + ", " + this.d[2] + ", " + this.d[3] + ", " + this.d[4] + ", " + this.d[5] + ")";
	}

	/**
	 * The non-linear model of the signals: S = M0 exp(-b:D). The parameters are M0, Dxx, Dxy, Dxz,
	 * Dyy, Dyz, Dzz and, last, the index of the measurement.
	 */
	static class NonLinearFitParams extends FitModel
	{
		/** The b-matrices, a row for each measurement: bxx, bxy, bxz, byy, byz, bzz. */
		private final float[][] bMatrices;

		/**
		 * Creates the model.
		 *
		 * @param bMatrices the b-matrices of the measurements.
		 */
		NonLinearFitParams(float[][] bMatrices)
		{
			this.bMatrices = bMatrices;
		}

		@Override
		public int getParameterCount()
		{
			// Seven fitted parameters plus the measurement index.
			return 8;
		}

		/**
		 * Gets the factors of the components in b:D for a measurement.
		 *
		 * @param b the b-matrix.
		 * @return the factors.
		 */
		private static double[] factors(float[] b)
		{
			return new double[]{b[0], 2.0 * b[1], 2.0 * b[2], b[3], 2.0 * b[4], b[5]};
		}

		@Override
		public float evaluate(float[] parameters) throws InvalidArgumentException
		{
			if (parameters.length != 8)
				throw new InvalidArgumentException("expected 8 arguments");
			// The measurement index is carried as the last float parameter and cast back to an
			// int.
			double[] f = factors(this.bMatrices[(int) parameters[7]]);
			double bd = 0.0;
			for (int i = 0; i < 6; i++)
				bd += f[i] * parameters[i + 1];
			return (float) (parameters[0] * Math.exp(-bd));
		}

		@Override
		public void computeGradient(float[] parameters, float[] gradient, float[] gradientFlags, float value)
			throws InvalidArgumentException
		{
			if (parameters.length != 8)
				throw new InvalidArgumentException("expected 8 arguments");
			double[] f = factors(this.bMatrices[(int) parameters[7]]);
			// dS/dM0 = S / M0; a zero M0 gives 0 rather than dividing by zero.
			gradient[0] = parameters[0] == 0.0f ? 0.0f : value / parameters[0];
			for (int i = 0; i < 6; i++)
				gradient[i + 1] = (float) (-f[i] * value);
		}
	}
}
