package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

/**
 * An objective function of a vector of parameters, as minimised by the Optimiser, the Minimizer
 * and the line minimisation in LinMin.
 */
public interface Evaluator
{
	/**
	 * Evaluates the function.
	 * @param p the parameter values.
	 * @return the function value.
	 * @throws InvalidArgumentException if the parameters are not valid for the function.
	 * @throws CancelledException if the task has been cancelled from another thread.
	 */
	float evaluate(float[] p)
		throws InvalidArgumentException, CancelledException;

	/**
	 * Returns the number of parameters that the function takes.
	 * @return the number of parameters.
	 */
	int getNumberOfParameters();
} // interface Evaluator
