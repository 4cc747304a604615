package com.velsavia.fit;

/**
 * Signals that an iterative procedure did not converge within the allowed number of iterations.
 */
public class MaxIterationsException extends Exception
{
	/**
	 * Creates an exception for an iteration limit.
	 * @param maxIterations the number of iterations allowed.
	 */
	public MaxIterationsException(int maxIterations)
	{
		// For example, maxIterations = 200 gives "no convergence after 200 iterations".
		super("no convergence after " + maxIterations + " iterations");
	}

	/**
	 * Creates an exception with a message.
	 * @param message the description of the failure.
	 */
	public MaxIterationsException(String message)
	{
		super(message);
	}
} // class MaxIterationsException
