package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

/**
 * A function of one variable x: a many-parameter objective evaluated at point + x * direction,
 * i.e. along a line through parameter space.
 */
class ParamObjective
{
	/**
	 * The point on the line at x = 0, and the direction of the line.
	 */
	private final float[] point, direction;

	/**
	 * The objective function of all parameters.
	 */
	private final Evaluator objective;

	/**
	 * Work array holding the parameters at which the objective is evaluated.
	 */
	private final float[] trial;

	/**
	 * Creates the one-dimensional objective. The arrays are referenced, not copied.
	 * @param point the point at x = 0.
	 * @param direction the direction of the line.
	 * @param objective the function of all parameters.
	 */
	ParamObjective(float[] point, float[] direction, Evaluator objective)
	{
		this.point = point;
		this.direction = direction;
		this.objective = objective;
		// trial is reused on every call. Its length follows point, so direction needs at least
		// that many entries.
		this.trial = new float[point.length];
	}

	/**
	 * Evaluates the objective at point + x * direction.
	 * @param x the distance along the line, in units of the direction vector.
	 * @return the objective value.
	 * @throws InvalidArgumentException if the objective rejects the parameters.
	 * @throws CancelledException if the task has been cancelled from another thread.
	 */
	float evaluate(float x)
		throws InvalidArgumentException, CancelledException
	{
		for (int i = 0; i < this.trial.length; i++)
			this.trial[i] = this.point[i] + x * this.direction[i];
		return this.objective.evaluate(this.trial);
	}
} // class ParamObjective
