package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

/**
 * Brackets a minimum of a function of one variable: finds a &lt; b &lt; c (or a &gt; b &gt; c) with
 * f(b) no greater than f(a) and f(c), by steps that grow by the golden ratio.
 */
final class BracketSearch
{
	/**
	 * The factor by which successive steps grow.
	 */
	private static final float GOLD = 1.618034f;

	/**
	 * The largest distance searched, in units of the first step, before giving up.
	 */
	private static final float LIMIT = 1.0e6f;

	/**
	 * Not instantiated.
	 */
	private BracketSearch()
	{
	}

	/**
	 * Brackets a minimum, starting downhill from two abscissae.
	 * @param x0 the first abscissa.
	 * @param x1 the second abscissa, different from x0.
	 * @param f the function.
	 * @return the bracketing abscissae {a, b, c}, with f(b) &lt;= f(a) and f(b) &lt;= f(c).
	 * @throws FitException if no minimum is found within LIMIT steps (the function decreases
	 *         without bound, or is not a number).
	 * @throws InvalidArgumentException if the function rejects a value.
	 * @throws CancelledException if the task has been cancelled from another thread.
	 */
	static float[] bracket(float x0, float x1, ParamObjective f)
		throws FitException, InvalidArgumentException, CancelledException
	{
		float a = x0, b = x1;
		float fa = f.evaluate(a), fb = f.evaluate(b);
		// After the swap, moving from a to b goes downhill, so the search only extends beyond b.
		if (fb > fa)
		{
			// go downhill from a to b
			float t = a; a = b; b = t;
			t = fa; fa = fb; fb = t;
		}
		// The bound scales with the first step: with x0 = 0 and x1 = 0.1, the search gives up once
		// c is more than 100000 from x0.
		final float maxDistance = LIMIT * Math.abs(x1 - x0);
		// Each step is GOLD times the previous one, so steps grow as 1, 1.618, 2.618, ...
		float c = b + GOLD * (b - a);
		float fc = f.evaluate(c);
		while (fb > fc)
		{
			// The distance is measured from x0, so the search stops after a fixed total span, not
			// after a fixed number of steps.
			if (Float.isNaN(fc) || Math.abs(c - x0) > maxDistance)
				throw new FitException("cannot bracket a minimum: the function has no minimum along the search line");
			a = b; fa = fb;
			b = c; fb = fc;
			c = b + GOLD * (b - a);
			fc = f.evaluate(c);
		}
		// A NaN makes fb > fc false and ends the loop without a true bracket; this check turns
		// that case into a failure.
		if (Float.isNaN(fa) || Float.isNaN(fb) || Float.isNaN(fc))
			throw new FitException("cannot bracket a minimum: the function is not a number");
		return new float[] {a, b, c};
	} // bracket()
} // class BracketSearch
