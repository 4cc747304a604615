package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

/**
 * Minimises a function of several parameters by Powell's direction set method: repeated line
 * minimisations (LinMin) along a set of directions, which starts as the parameter axes scaled by
 * the initial steps, and in which the direction of largest decrease is replaced by the net
 * displacement of each iteration.
 */
public class Optimiser
{
	/**
	 * A small number, so that a function whose minimum is zero converges.
	 */
	private static final float TINY = 1.0e-25f;

	/**
	 * The function to minimise.
	 */
	private final Evaluator evaluator;

	/**
	 * The starting parameter values.
	 */
	private final float[] initialValues;

	/**
	 * The initial step of each parameter.
	 */
	private final float[] steps;

	/**
	 * The fractional tolerance of the function value at the minimum.
	 */
	private final float tolerance;

	/**
	 * The maximum number of iterations.
	 */
	private final int maxIterations;

	/**
	 * The worker that may cancel the minimisation, or null.
	 */
	private final MonitorWorker worker;

	/**
	 * Whether to report progress on standard output.
	 */
	private final boolean verbose;

	/**
	 * Creates an optimiser.
	 * @param evaluator the function to minimise.
	 * @param initialValues the starting parameter values.
	 * @param steps the initial step of each parameter; a parameter with a zero step is not varied.
	 * @param tolerance the fractional tolerance of the function value at the minimum.
	 * @param maxIterations the maximum number of iterations.
	 * @param worker the worker that may cancel the minimisation, or null.
	 * @param verbose whether to report progress on standard output.
	 */
	public Optimiser(Evaluator evaluator, float[] initialValues, float[] steps, float tolerance,
					 int maxIterations, MonitorWorker worker, boolean verbose)
	{
		this.evaluator = evaluator;
		this.initialValues = initialValues;
		this.steps = steps;
		this.tolerance = tolerance;
		this.maxIterations = maxIterations;
		this.worker = worker;
		this.verbose = verbose;
	}

	/**
	 * Finds the parameters that minimise the function.
	 * @return the parameter values at the minimum (a new array).
	 * @throws FitException if the initial values and steps differ in length, or a line
	 *         minimisation fails.
	 * @throws MaxIterationsException if there is no convergence within the maximum number of
	 *         iterations.
	 * @throws InvalidArgumentException if the function rejects the parameters.
	 * @throws CancelledException if the worker has been cancelled.
	 */
	public float[] optimise()
		throws FitException, MaxIterationsException, InvalidArgumentException, CancelledException
	{
		final int n = this.initialValues.length;
		if (this.steps.length != n)
			throw new FitException("there are " + n + " initial values but " + this.steps.length + " steps");

		// The search works on a copy, so initialValues is still the start if optimise() is called
		// again.
		final float[] p = this.initialValues.clone();
		// the direction set: the axes of the parameters that are varied, scaled by their steps
		int nDirections = 0;
		// Only parameters with a nonzero step get a direction, so nDirections may be less than n
		// and the remaining slots stay null.
		float[][] directions = new float[n][];
		for (int i = 0; i < n; i++)
			if (this.steps[i] != 0.0f)
			{
				directions[nDirections] = new float[n];
				directions[nDirections++][i] = this.steps[i];
			}
		// With no direction to search, the start is returned without evaluating the function.
		if (nDirections == 0)
			return p;

		float fret = this.evaluator.evaluate(p);
		// pt holds the point at the start of each sweep, for the net displacement.
		final float[] pt = p.clone();
		for (int iteration = 1; ; iteration++)
		{
			if (this.worker != null)
				this.worker.checkCancelled();
			final float fp = fret;
			int iBig = 0;
			float largestDecrease = 0.0f;
			for (int i = 0; i < nDirections; i++)
			{
				final float fStart = fret;
				// The direction is passed as a copy, so the line search cannot alter the stored
				// set.
				fret = LinMin.lineMinimise(p, directions[i].clone(), 1.0f, this.tolerance, this.evaluator);
				// The direction with the largest single drop is recorded, because it is the
				// candidate for replacement.
				if (fStart - fret > largestDecrease)
				{
					largestDecrease = fStart - fret;
					iBig = i;
				}
			}
			if (this.verbose)
				System.out.println("Optimiser: iteration " + iteration + ": value " + fret);
			// One sweep must lower the value by less than the relative tolerance. With tol 1e-4,
			// fp = 10 and fret = 9.9995, 0.001 <= about 0.002, so the search stops. TINY covers
			// both values being zero.
			if (2.0f * (fp - fret) <= this.tolerance * (Math.abs(fp) + Math.abs(fret)) + TINY)
				return p;
			// The limit is checked after the convergence test, so the last allowed iteration can
			// still succeed.
			if (iteration >= this.maxIterations)
				throw new MaxIterationsException(this.maxIterations);

			// extrapolate along the net displacement of this iteration
			final float[] extrapolated = new float[n], displacement = new float[n];
			for (int j = 0; j < n; j++)
			{
				// The extrapolated point is p + (p - pt), twice the net move of the sweep.
				extrapolated[j] = 2.0f * p[j] - pt[j];
				displacement[j] = p[j] - pt[j];
				pt[j] = p[j];
			}
			final float fExtrapolated = this.evaluator.evaluate(extrapolated);
			// The net displacement joins the set only if extrapolation improved and t is negative;
			// otherwise the old set is kept.
			if (fExtrapolated < fp)
			{
				final float d1 = fp - fret - largestDecrease, d2 = fp - fExtrapolated;
				final float t = 2.0f * (fp - 2.0f * fret + fExtrapolated) * d1 * d1 - largestDecrease * d2 * d2;
				if (t < 0.0f)
				{
					// move to the minimum along the new direction and keep it in the set
					fret = LinMin.lineMinimise(p, displacement.clone(), 1.0f, this.tolerance, this.evaluator);
					// The largest-decrease direction is dropped by moving the last direction into
					// its slot, and the displacement takes the last slot.
					directions[iBig] = directions[nDirections - 1];
					directions[nDirections - 1] = displacement;
				}
			}
		}
	} // optimise()
} // class Optimiser
