package com.velsavia.apps.diffusion;

import java.awt.Color;

/**
 * The base of the per-voxel results of a diffusion fit (a decay, an axially-symmetric tensor,
 * a full tensor, or no fit). It gives the quantities that are written to the output images
 * (M0, trace, FA, RA, the six tensor components and the direction colour) and the colour and
 * geometry of a tract style. Each subclass overrides the part that it knows; the defaults here
 * carry the quantities over from one vocabulary to the other, and are those of an empty voxel.
 */
abstract class ColourMapping2
{
	/** The signal amplitude at zero diffusion weighting of a decay fit. */
	protected float amplitude;

	/** The base signal (M0) of a tensor fit. */
	protected float baseSignal;

	/** The residual of the fit. */
	protected float residual;

	/**
	 * Gets the signal at zero diffusion weighting.
	 *
	 * @return the base signal of a tensor fit, else the amplitude of a decay fit.
	 */
	float getM0()
	{
		// A base signal of exactly 0 counts as unset, so the amplitude is returned instead. When
		// both are 0 the result is 0.
		return this.baseSignal != 0.0f ? this.baseSignal : this.amplitude;
	}

	/**
	 * Gets the xx component of the diffusion tensor.
	 *
	 * @return the component.
	 */
	float getDxx()
	{
		return this.getDiagX();
	}

	/**
	 * Gets the xy component of the diffusion tensor.
	 *
	 * @return the component.
	 */
	float getDxy()
	{
		return this.getOffXY();
	}

	/**
	 * Gets the xz component of the diffusion tensor.
	 *
	 * @return the component.
	 */
	float getDxz()
	{
		return this.getOffXZ();
	}

	/**
	 * Gets the yy component of the diffusion tensor.
	 *
	 * @return the component.
	 */
	float getDyy()
	{
		return this.getDiagY();
	}

	/**
	 * Gets the yz component of the diffusion tensor.
	 *
	 * @return the component.
	 */
	float getDyz()
	{
		return this.getOffYZ();
	}

	/**
	 * Gets the zz component of the diffusion tensor.
	 *
	 * @return the component.
	 */
	float getDzz()
	{
		return this.getDiagZ();
	}

	/**
	 * Gets the trace of the diffusion tensor.
	 *
	 * @return Dxx + Dyy + Dzz.
	 */
	float getTrace()
	{
		// With the defaults here every diagonal comes from getScale, which is 0. An empty voxel
		// therefore has trace 0, and isZero is true for it.
		return this.getDxx() + this.getDyy() + this.getDzz();
	}

	/**
	 * Gets the sum of squares of the deviations of the eigenvalues from their mean, and the sum of
	 * their squares, from the tensor components (no eigen-decomposition is needed).
	 *
	 * @return {sum (l - mean)^2, sum l^2, mean}.
	 */
	private double[] eigenSums()
	{
		double xx = this.getDxx(), yy = this.getDyy(), zz = this.getDzz();
		double xy = this.getDxy(), xz = this.getDxz(), yz = this.getDyz();
		// The nine elements of the symmetric tensor have the same sum of squares as its
		// eigenvalues. Each off-diagonal element occurs twice among those nine, hence the factor
		// 2.
		double off = 2.0 * (xy * xy + xz * xz + yz * yz);
		double sumSq = xx * xx + yy * yy + zz * zz + off;
		double mean = (xx + yy + zz) / 3.0;
		// Uses sum (l - mean)^2 = sum l^2 - 3 mean^2. For diag(3, 0, 0): sumSq is 9, mean is 1,
		// and the first entry is 9 - 3 = 6.
		return new double[]{sumSq - 3.0 * mean * mean, sumSq, mean};
	}

	/**
	 * Gets the fractional anisotropy: sqrt(3/2) |D - mean I| / |D|.
	 *
	 * @return the FA, 0 for a zero tensor.
	 */
	float getFA()
	{
		double[] s = this.eigenSums();
		if (s[1] <= 0.0)
			return 0.0f;
		// Rounding can leave the deviation sum slightly below 0, so it is clamped before the root.
		// For diag(3, 0, 0) FA is sqrt(1.5 x 6 / 9) = 1; for diag(1, 1, 1) it is 0.
		return (float) Math.sqrt(1.5 * Math.max(s[0], 0.0) / s[1]);
	}

	/**
	 * Gets the relative anisotropy.
	 *
	 * @return the RA.
	 */
	float getRA()
	{
		return this.getRelativeAnisotropy();
	}

	/**
	 * Gets the relative anisotropy: |D - mean I| / (sqrt(3) mean).
	 *
	 * @return the RA, 0 where the mean diffusivity is 0.
	 */
	float getRelativeAnisotropy()
	{
		double[] s = this.eigenSums();
		if (s[2] == 0.0)
			return 0.0f;
		// The absolute mean keeps RA non-negative when the mean diffusivity is negative. For
		// diag(3, 0, 0) RA is sqrt(6) / (sqrt(3) x 1) = sqrt(2), about 1.414.
		return (float) (Math.sqrt(Math.max(s[0], 0.0)) / (Math.sqrt(3.0) * Math.abs(s[2])));
	}

	/**
	 * Gets the coefficient of variation of the eigenvalues.
	 *
	 * @return the coefficient of variation.
	 */
	float getCoefficientOfVariation()
	{
		// This equals sqrt(sum (l - mean)^2) / |mean|; for diag(3, 0, 0) that is sqrt(6), about
		// 2.449.
		return (float) Math.sqrt(3.0) * this.getRelativeAnisotropy();
	}

	/**
	 * Gets the colour that shows the direction of diffusion at a brightness.
	 *
	 * @param brightness the brightness, 0 to 1.
	 * @return the colour.
	 */
	Color getColour(float brightness)
	{
		return this.getColor(brightness);
	}

	/**
	 * Gets the colour that shows the direction of diffusion at a brightness.
	 *
	 * @param brightness the brightness, 0 to 1.
	 * @return the colour; black here.
	 */
	Color getColor(float brightness)
	{
		return Color.black;
	}

	/** @return the xx diagonal element (the scale of an isotropic decay). */
	float getDiagX()
	{
		return this.getScale();
	}

	/** @return the yy diagonal element (the scale of an isotropic decay). */
	float getDiagY()
	{
		return this.getScale();
	}

	/** @return the zz diagonal element (the scale of an isotropic decay). */
	float getDiagZ()
	{
		return this.getScale();
	}

	/** @return the xy off-diagonal element (the offset of an isotropic decay). */
	float getOffXY()
	{
		return this.getOffset();
	}

	/** @return the xz off-diagonal element (the offset of an isotropic decay). */
	float getOffXZ()
	{
		return this.getOffset();
	}

	/** @return the yz off-diagonal element (the offset of an isotropic decay). */
	float getOffYZ()
	{
		return this.getOffset();
	}

	/** @return the lower bound of the mapped range. */
	float getLowerBound()
	{
		return 0.0f;
	}

	/** @return the upper bound of the mapped range. */
	float getUpperBound()
	{
		return 0.0f;
	}

	/** @return the minimum of the mapped range. */
	float getMinimum()
	{
		return 0.0f;
	}

	/** @return the maximum of the mapped range. */
	float getMaximum()
	{
		return 0.0f;
	}

	/** @return the offset of the mapping. */
	float getOffset()
	{
		return 0.0f;
	}

	/** @return the scale of the mapping. */
	float getScale()
	{
		return 0.0f;
	}

	/** @return the line thickness of a style. */
	float getThickness()
	{
		return 0.0f;
	}

	/** @return the opacity of a style. */
	float getOpacity()
	{
		return 0.0f;
	}

	/** @return the depth of a style. */
	float getDepth()
	{
		return 0.0f;
	}

	/** @return the width of a style. */
	float getWidth()
	{
		return 0.0f;
	}

	/** @return whether a style is visible. */
	boolean isVisible()
	{
		return true;
	}

	/** @return the decay rate of a decay fit. */
	float getRate()
	{
		return 0.0f;
	}

	/** @return the floor of a decay fit. */
	float getFloor()
	{
		return 0.0f;
	}

	/** @return the lower limit of a decay fit. */
	float getLowerLimit()
	{
		return 0.0f;
	}

	/** @return the fitted value. */
	float getValue()
	{
		return 0.0f;
	}

	/** @return the baseline of a decay fit. */
	float getBaseline()
	{
		return 0.0f;
	}

	/** @return whether the fit is all zero. */
	boolean isZero()
	{
		// Only the sum is tested, so diagonals that cancel, such as 1, -1 and 0, also count as
		// zero.
		return this.getTrace() == 0.0f;
	}
}
