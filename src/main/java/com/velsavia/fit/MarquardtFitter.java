package com.velsavia.fit;

import com.velsavia.util.InvalidArgumentException;

/**
 * Fits a FitModel to data by the Levenberg-Marquardt method, minimising the sum of the weighted
 * squared differences between data and model. Unlike Marquardt, which fits an Expression, the
 * model here gives its own gradient.
 */
public class MarquardtFitter
{
	/**
	 * The starting value of the damping factor lambda.
	 */
	private static final double INITIAL_LAMBDA = 0.001;

	/**
	 * The model.
	 */
	private final FitModel model;

	/**
	 * The measured values and their standard deviations.
	 */
	private final float[] y, sd;

	/**
	 * The fitted parameters: the starting values on entry, the fitted values after fit().
	 */
	private final float[] params;

	/**
	 * The change of each parameter below which the fit has converged.
	 */
	private final float[] steps;

	/**
	 * The normalised chi-squared of the last fit, or negative if there has been none.
	 */
	private float chiSquare = -1.0f;

	/**
	 * Creates a fitter.
	 * @param x the independent values of each data point; the model holds them, so only their
	 *        number is used here.
	 * @param y the measured value of each data point.
	 * @param sd the standard deviation of each measured value, or null if all are equal.
	 * @param model the model; its parameter count must be the number of fitted parameters plus
	 *        one.
	 * @param params the starting parameter values, which receive the fitted values.
	 * @param steps the change of each parameter below which the fit has converged.
	 */
	public MarquardtFitter(float[][] x, float[] y, float[] sd, FitModel model, float[] params, float[] steps)
	{
		this.y = y;
		this.sd = sd;
		this.model = model;
		this.params = params;
		this.steps = steps;
		// Only the length of x is used; its values are never read here.
		if (x.length != y.length)
			throw new IllegalArgumentException("x and y data arrays are of different lengths");
	}

	/**
	 * Fits the parameters.
	 * @param maxIterations the maximum number of iterations.
	 * @throws InvalidArgumentException if the model rejects the parameters, or the arrays are of
	 *         inconsistent lengths.
	 * @throws MaxIterationsException if there is no convergence within maxIterations iterations.
	 */
	public void fit(int maxIterations)
		throws InvalidArgumentException, MaxIterationsException
	{
		final int n = this.params.length;
		// The model's extra parameter slot carries the data point index, so its count is n + 1.
		if (this.model.getParameterCount() != n + 1)
			throw new InvalidArgumentException("the model takes " + (this.model.getParameterCount() - 1) +
											   " parameters, but " + n + " are given");
		// sd may be null, giving every point weight 1; otherwise it needs one entry per data
		// point.
		if (this.steps.length != n || (this.sd != null && this.sd.length != this.y.length))
			throw new InvalidArgumentException("inconsistent array lengths");

		// The work arrays are allocated once. trialAlpha and trialBeta keep the curvature at the
		// trial point, so an accepted step copies them instead of recomputing.
		final float[][] alpha = new float[n][n], trialAlpha = new float[n][n], matrix = new float[n][n];
		final float[] beta = new float[n], trialBeta = new float[n], step = new float[n];
		final float[] trial = new float[n];
		double lambda = INITIAL_LAMBDA;
		// chiSq, alpha and beta always describe the current params; they change only when a step
		// is accepted.
		float chiSq = this.curvature(this.params, alpha, beta);
		for (int iteration = 0; iteration < maxIterations; iteration++)
		{
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
					matrix[i][j] = alpha[i][j];
				// The damping goes into a copy, so alpha stays undamped for the next lambda. With
				// lambda = 0.001, a diagonal of 50 becomes 50.05; a large lambda shortens the
				// step.
				matrix[i][i] = (float)(alpha[i][i] * (1.0 + lambda));
				step[i] = beta[i];
			}
			try
			{
				// After the call, step is read as the change of each parameter.
				MatrixSolver.solve(matrix, step);
			}
			catch (FitException e)
			{
				// singular: damp harder
				lambda *= 10.0;
				// A singular matrix raises lambda tenfold and tries again with the same
				// parameters.
				if (this.cannotImprove(lambda, chiSq))
					return;
				continue;
			}
			boolean converged = true;
			for (int i = 0; i < n; i++)
			{
				trial[i] = this.params[i] + step[i];
				// Convergence needs every change within its limit, and it counts only if the step
				// is also accepted.
				if (Math.abs(step[i]) > this.steps[i])
					converged = false;
			}
			final float trialChiSq = this.curvature(trial, trialAlpha, trialBeta);
			// An equal chi-squared is accepted too, so a flat region still moves and can converge.
			if (trialChiSq <= chiSq)
			{
				// Success lowers the damping tenfold.
				lambda *= 0.1;
				chiSq = trialChiSq;
				System.arraycopy(trial, 0, this.params, 0, n);
				for (int i = 0; i < n; i++)
				{
					System.arraycopy(trialAlpha[i], 0, alpha[i], 0, n);
					beta[i] = trialBeta[i];
				}
				if (converged)
				{
					// chiSquare is divided by the number of data points, not by the degrees of
					// freedom.
					this.chiSquare = chiSq / this.y.length;
					return;
				}
			}
			else
			{
				lambda *= 10.0;
				if (this.cannotImprove(lambda, chiSq))
					return;
			}
		}
		// params keep the last accepted values, and chiSquare is left unchanged on this path.
		throw new MaxIterationsException(maxIterations);
	} // fit()

	/**
	 * Checks whether the damping has grown so large that no step can lower chi-squared any more,
	 * as at a minimum held to the float precision; if so, the fit is over.
	 * @param lambda the damping factor.
	 * @param chiSq the chi-squared of the current parameters.
	 * @return true if the fit is over.
	 */
	private boolean cannotImprove(double lambda, float chiSq)
	{
		// From the initial 0.001, lambda needs 42 net tenfold increases to reach Float.MAX_VALUE.
		// Ending here counts as a finished fit, because chiSquare is set.
		if (lambda < Float.MAX_VALUE)
			return false;
		this.chiSquare = chiSq / this.y.length;
		return true;
	}

	/**
	 * Returns the chi-squared of the last fit, divided by the number of data points.
	 * @return the normalised chi-squared.
	 * @throws FitException if no fit has converged yet.
	 */
	public float getChiSquare()
		throws FitException
	{
		// The weights are never negative, so a computed chi-squared is never negative and -1 can
		// mark that there has been no fit.
		if (this.chiSquare < 0.0f)
			throw new FitException("no fit has been performed");
		return this.chiSquare;
	}

	/**
	 * Computes chi-squared, the curvature matrix and the gradient vector at a set of parameters.
	 * @param p the fitted parameters.
	 * @param alpha receives the curvature matrix.
	 * @param beta receives the gradient vector (half the negative gradient of chi-squared).
	 * @return chi-squared.
	 * @throws InvalidArgumentException if the model rejects the parameters.
	 */
	private float curvature(float[] p, float[][] alpha, float[] beta)
		throws InvalidArgumentException
	{
		final int n = p.length;
		// The last slot of modelParams carries the point index. The flags mark every fitted
		// parameter and leave the index slot at 0.
		final float[] modelParams = new float[n + 1], gradient = new float[n + 1], flags = new float[n + 1];
		System.arraycopy(p, 0, modelParams, 0, n);
		java.util.Arrays.fill(flags, 0, n, 1.0f);
		for (int i = 0; i < n; i++)
		{
			// alpha and beta are accumulated below, so they are cleared first.
			java.util.Arrays.fill(alpha[i], 0.0f);
			beta[i] = 0.0f;
		}
		float chiSq = 0.0f;
		for (int k = 0; k < this.y.length; k++)
		{
			// The index is stored as a float, which is exact up to 2^24 = 16777216.
			modelParams[n] = k;
			final float value = this.model.evaluate(modelParams);
			this.model.computeGradient(modelParams, gradient, flags, value);
			// A null sd gives weight 1 to every point; an sd of 0 gives infinite weight.
			final float weight = (this.sd == null) ? 1.0f : 1.0f / (this.sd[k] * this.sd[k]);
			final float diff = this.y[k] - value;
			for (int i = 0; i < n; i++)
			{
				// Only the lower triangle is summed; it is mirrored after the loop.
				for (int j = 0; j <= i; j++)
					alpha[i][j] += weight * gradient[i] * gradient[j];
				beta[i] += weight * diff * gradient[i];
			}
			chiSq += weight * diff * diff;
		}
		// Copying the lower triangle to the upper makes alpha symmetric for the solver.
		for (int i = 1; i < n; i++)
			for (int j = 0; j < i; j++)
				alpha[j][i] = alpha[i][j];
		return chiSq;
	} // curvature()
} // class MarquardtFitter
