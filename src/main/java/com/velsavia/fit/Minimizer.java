package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import org.apache.commons.cli.Option;

/**
 * Minimises a function of several parameters, each searched over a given range: the search starts
 * at the lower end of each range, with initial steps of a tenth of the range, and uses the
 * Optimiser (Powell's method). The minimum found may lie outside the ranges.
 */
public class Minimizer
{
	/**
	 * Command-line option that sets the fractional tolerance for convergence.
	 */
	public static final Option TOLERANCE_OPTION;

	static
	{
		// The option has the short name -T and the long name --tolerance, and takes one argument,
		// shown in help as tol.
		TOLERANCE_OPTION = new Option("T", "tolerance", true, "Set the fractional tolerance for convergence.");
		TOLERANCE_OPTION.setArgName("tol");
	}

	/**
	 * The number of initial steps that span the range of a parameter.
	 */
	private static final float STEPS_PER_RANGE = 10.0f;

	/**
	 * The optimiser that does the work.
	 */
	private final Optimiser optimiser;

	/**
	 * Creates a minimiser.
	 * @param evaluator the function to minimise.
	 * @param min the lower end of the search range of each parameter, where the search starts.
	 * @param max the upper end of the search range of each parameter.
	 * @param tolerance the fractional tolerance of the function value at the minimum.
	 * @param maxIterations the maximum number of iterations.
	 * @param worker the worker that may cancel the minimisation, or null.
	 * @param verbose whether to report progress on standard output.
	 */
	public Minimizer(Evaluator evaluator, float[] min, float[] max, float tolerance,
					 int maxIterations, MonitorWorker worker, boolean verbose)
	{
		final float[] steps = new float[min.length];
		for (int i = 0; i < steps.length; i++)
			steps[i] = (max[i] - min[i]) / STEPS_PER_RANGE;
		// min is cloned, so later changes to the caller's array cannot move the starting point.
		this.optimiser = new Optimiser(evaluator, min.clone(), steps, tolerance, maxIterations, worker, verbose);
	}

	/**
	 * Finds the parameters that minimise the function.
	 * @return the parameter values at the minimum.
	 * @throws FitException if the minimisation fails or does not converge within the maximum
	 *         number of iterations.
	 * @throws InvalidArgumentException if the function rejects the parameters.
	 * @throws CancelledException if the worker has been cancelled.
	 */
	public float[] minimize()
		throws FitException, InvalidArgumentException, CancelledException
	{
		try
		{
			return this.optimiser.optimise();
		}
		catch (MaxIterationsException e)
		{
			// The iteration limit is reported as a FitException, so callers catch one failure
			// type; only the message is kept.
			throw new FitException(e.getMessage());
		}
	} // minimize()
} // class Minimizer
