package com.velsavia.fit;

import com.velsavia.util.InvalidArgumentException;

/**
 * A model function fitted by the MarquardtFitter. The model is evaluated at one data point at a
 * time: the parameter array holds the fitted parameters followed by the index of the data point,
 * whose independent values the model holds itself.
 */
public abstract class FitModel
{
	/**
	 * Returns the length of the parameter array: the number of fitted parameters plus one for the
	 * data point index.
	 * @return the number of parameters.
	 */
	public abstract int getParameterCount();

	/**
	 * Evaluates the model.
	 * @param parameters the fitted parameters followed by the data point index.
	 * @return the model value at that data point.
	 * @throws InvalidArgumentException if the parameter array is not valid.
	 */
	public abstract float evaluate(float[] parameters)
		throws InvalidArgumentException;

	/**
	 * Computes the gradient of the model with respect to the fitted parameters.
	 * @param parameters the fitted parameters followed by the data point index; unchanged on
	 *        return.
	 * @param gradient receives the derivative with respect to each fitted parameter.
	 * @param gradientFlags 1 for each parameter that is fitted, 0 for one that is held.
	 * @param value the model value at these parameters, from evaluate().
	 * @throws InvalidArgumentException if the parameter array is not valid.
	 */
	public abstract void computeGradient(float[] parameters, float[] gradient, float[] gradientFlags, float value)
		throws InvalidArgumentException;
} // class FitModel
