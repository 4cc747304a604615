package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

/**
 * Golden section search for the minimum of a function of one variable within a bracket.
 */
final class GoldenSection
{
	/**
	 * The golden section fractions.
	 */
	private static final float R = 0.61803399f, C = 1.0f - R;

	/**
	 * The smallest interval searched, so that a minimum at zero ends the search.
	 */
	private static final float TINY = 1.0e-10f;

	/**
	 * Not instantiated.
	 */
	private GoldenSection()
	{
	}

	/**
	 * Finds the minimum of a function bracketed by a, b, c (b between a and c, f(b) below f(a)
	 * and f(c)).
	 * @param a one end of the bracket.
	 * @param b the middle abscissa.
	 * @param c the other end of the bracket.
	 * @param f the function.
	 * @param tol the fractional tolerance of the abscissa of the minimum.
	 * @param xOut element 0 receives the abscissa of the minimum.
	 * @return the function value at the minimum.
	 * @throws InvalidArgumentException if the function rejects a value.
	 * @throws CancelledException if the task has been cancelled from another thread.
	 */
	static float search(float a, float b, float c, ParamObjective f, float tol, float[] xOut)
		throws InvalidArgumentException, CancelledException
	{
		// x0 and x3 stay the bracket ends, and x1 and x2 are the two interior probes, one of which
		// is b.
		float x0 = a, x3 = c, x1, x2;
		// put the new point in the larger of the two segments
		if (Math.abs(c - b) > Math.abs(b - a))
		{
			x1 = b;
			// C = 1 - R is about 0.382, so the new probe sits 0.382 of the way into the larger
			// segment.
			x2 = b + C * (c - b);
		}
		else
		{
			x2 = b;
			x1 = b - C * (b - a);
		}
		float f1 = f.evaluate(x1), f2 = f.evaluate(x2);
		// The search stops when the bracket is narrow relative to the probe magnitudes. TINY ends
		// it when the minimum is at zero, where the relative width alone would never be met.
		while (Math.abs(x3 - x0) > tol * (Math.abs(x1) + Math.abs(x2)) + TINY)
		{
			float previousWidth = Math.abs(x3 - x0);
			if (f2 < f1)
			{
				// The bracket shrinks by the factor R. The kept probe and its value are reused, so
				// each pass costs one evaluation.
				x0 = x1; x1 = x2; x2 = R * x1 + C * x3;
				f1 = f2; f2 = f.evaluate(x2);
			}
			else
			{
				x3 = x2; x2 = x1; x1 = R * x2 + C * x0;
				f2 = f1; f1 = f.evaluate(x1);
			}
			// float precision reached
			if (Math.abs(x3 - x0) >= previousWidth)
				break;
		}
		// The better of the two interior probes is returned, never a bracket end.
		if (f1 < f2)
		{
			xOut[0] = x1;
			return f1;
		}
		xOut[0] = x2;
		return f2;
	} // search()
} // class GoldenSection
