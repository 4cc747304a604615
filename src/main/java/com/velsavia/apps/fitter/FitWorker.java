package com.velsavia.apps.fitter;

import com.velsavia.fit.MaxIterationsException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

/**
 * The worker that actually does the fitting.
 */
class FitWorker extends ImageFitter
	{

	FitWorker(final String fitFunctionString,
				 final FitVariable[] fitVariables,
				 final String independentVariable,
				 final double independentScale,
				 final float[] pixelValues,
				 final float[] independentValues,
				 final FitterFrame fitterFrame)
		throws InvalidArgumentException
		{
		super(fitFunctionString, fitVariables, independentVariable, independentScale, independentValues, pixelValues, fitterFrame);
		}

	@Override
	public ExitCode doInBackground()
		{
		// set the initial values for the fit variables
		for (int i = 0; i < this.fitVariables.length; i++)
			{
			// Each fit starts from the guesses held in the fit variables, not from the values of
			// an earlier run.
			variableValues[i].setValue(this.fitVariables[i].getGuess());
			}

		// now do the fitting
		try
			{
			this.fitter.fit();

			// Cancellation is checked only after fit() returns, so a cancelled fit still runs to
			// the end before it is reported.
			if (this.isCancelled())
				{
				this.parentFitter.showStatus("fit cancelled");
				return ExitCode.CANCELLED_BY_USER;
				}

			// fit has completed successfully - get the model values
			this.parentFitter.showFit(this.independentValues,
							  this.pixelValues,
							  this.fitFunction,
							  this.variableValues,
							  this.independentVariable);

			this.parentFitter.showStatus("fit complete");
			}
		catch (MaxIterationsException e)
			{
			// The earlier fit display is cleared so it is not taken as the result of this failed
			// fit; the worker still returns NORMAL.
			this.parentFitter.clearFit();
			this.parentFitter.showError("fit failed to converge");
			}
		catch (OutOfMemoryError e)
			{
			// we need to stop right away
			this.errorMessage =
				"not enough memory";
			// Returned straight away without touching the frame, since more work may need memory
			// that is not there.
			return ExitCode.OUT_OF_MEMORY;
			}

		return ExitCode.NORMAL;
		}
	}
