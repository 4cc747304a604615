package com.velsavia.graph;

import java.util.Collection;

/**
 * The x and y ranges that a {@link Graph} shows. A range is either set by the caller or worked
 * out from the data: {@link #fromData} finds the bounds of the points, {@link #widened} gives a
 * degenerate (zero-width) range some width, and {@link #rounded} extends it outwards to whole
 * tick intervals, so that the axes start and end on a labelled tick.
 */
public final class GraphRange
{
	/**
	 * The smallest x shown.
	 */
	public final double xMin;

	/**
	 * The largest x shown.
	 */
	public final double xMax;

	/**
	 * The smallest y shown.
	 */
	public final double yMin;

	/**
	 * The largest y shown.
	 */
	public final double yMax;

	/**
	 * Creates a range.
	 *
	 * @param xMin the smallest x shown.
	 * @param xMax the largest x shown.
	 * @param yMin the smallest y shown.
	 * @param yMax the largest y shown.
	 */
	public GraphRange(double xMin, double xMax, double yMin, double yMax)
	{
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	/**
	 * Finds the bounds of the finite points of some data sets.
	 *
	 * @param dataSets the data sets.
	 * @return the bounds, or null if there are no finite points.
	 */
	public static GraphRange fromData(Collection<? extends DataSet> dataSets)
	{
		// The bounds start inverted, so the first finite point sets all four; if no point is
		// finite, xLo stays above xHi.
		double xLo = Double.POSITIVE_INFINITY, xHi = Double.NEGATIVE_INFINITY;
		double yLo = Double.POSITIVE_INFINITY, yHi = Double.NEGATIVE_INFINITY;
		for (DataSet ds : dataSets)
		{
			for (int i = 0; i < ds.size(); i++)
			{
				float x = ds.getX(i);
				float y = ds.getY(i);
				// A point with a NaN or infinite coordinate on either axis is skipped on both.
				if (!Float.isFinite(x) || !Float.isFinite(y))
					continue;
				xLo = Math.min(xLo, x);
				xHi = Math.max(xHi, x);
				yLo = Math.min(yLo, y);
				yHi = Math.max(yHi, y);
			}
		}
		if (xLo > xHi)
			return null;
		return new GraphRange(xLo, xHi, yLo, yHi);
	}

	/**
	 * Gives a range of zero width some width: a tenth of the value on each side, or one unit on
	 * each side of zero.
	 *
	 * @return a range in which both axes have non-zero width.
	 */
	public GraphRange widened()
	{
		double[] x = widen(this.xMin, this.xMax);
		double[] y = widen(this.yMin, this.yMax);
		return new GraphRange(x[0], x[1], y[0], y[1]);
	}

	/**
	 * Widens one axis if it has zero width.
	 *
	 * @param lo the low end.
	 * @param hi the high end.
	 * @return the low and high ends.
	 */
	private static double[] widen(double lo, double hi)
	{
		if (hi > lo)
			return new double[] {lo, hi};
		// Examples: 5..5 gives [4.5, 5.5], -20..-20 gives [-22, -18], and 0..0 gives [-1, 1],
		// because a tenth of zero would leave the width at zero.
		double half = lo == 0.0 ? 1.0 : Math.abs(lo) * 0.1;
		return new double[] {lo - half, hi + half};
	}

	/**
	 * Extends the range outwards to whole tick intervals.
	 *
	 * @param maxTicks the largest number of tick intervals wanted on each axis.
	 * @return the rounded range.
	 */
	public GraphRange rounded(int maxTicks)
	{
		double dx = tickSpacing(this.xMin, this.xMax, maxTicks);
		double dy = tickSpacing(this.yMin, this.yMax, maxTicks);
		// Example: x from 0.3 to 9.7 with maxTicks 5 gives spacing 2, so floor(0.15)*2 = 0 and
		// ceil(4.85)*2 = 10, and the axis runs 0..10.
		return new GraphRange(Math.floor(this.xMin / dx) * dx, Math.ceil(this.xMax / dx) * dx,
							  Math.floor(this.yMin / dy) * dy, Math.ceil(this.yMax / dy) * dy);
	}

	/**
	 * Works out the spacing of ticks on an axis: 1, 2 or 5 times a power of ten, the smallest
	 * such that the range holds no more than <code>maxTicks</code> intervals.
	 *
	 * @param lo       the low end of the axis.
	 * @param hi       the high end of the axis.
	 * @param maxTicks the largest number of intervals wanted.
	 * @return the tick spacing.
	 */
	public static double tickSpacing(double lo, double hi, int maxTicks)
	{
		double span = hi - lo;
		// A zero, negative, NaN or infinite span gives 1, so log10 below never sees a non-positive
		// or infinite value.
		if (!(span > 0.0) || Double.isInfinite(span))
			return 1.0;
		// A maxTicks below 1 counts as 1.
		double raw = span / Math.max(1, maxTicks);
		// Example: raw 0.0034 gives power 0.001; steps 0.001 and 0.002 are too small, so 0.005 is
		// returned.
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		for (double step : new double[] {1.0, 2.0, 5.0, 10.0})
		{
			// a small tolerance keeps rounding error from pushing e.g. 0.3/3 past 0.1
			if (step * power >= raw * (1.0 - 1e-9))
				return step * power;
		}
		return 10.0 * power;
	}

	/**
	 * Describes the range.
	 *
	 * @return the range as text.
	 */
	@Override
	public String toString()
	{
		return "x=[" + this.xMin + "," + this.xMax + "] y=[" + this.yMin + "," + this.yMax + "]";
	}
}
