package com.velsavia.apps.diffusion;

import com.velsavia.fit.FitException;
import com.velsavia.fit.FitModel;
import com.velsavia.fit.MarquardtFitter;
import com.velsavia.fit.MaxIterationsException;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Color;

/**
 * Class for setting up and fitting a diffusion tensor model.
 */
class DiffusionTensor extends ColourMapping2
{
	/**
	 * Try 1st estimates
	 */
	private static final float LARGE_STEP = 1.0e-3F;
	private static final float SMALL_STEP = 1.0e-4F;
	private static final float TINY_STEP = 1.0e-4F;
	private float compX;
	private float compY;
	private float compZ;
	private float offset;
	private double magnitude;
	private float diagX;
	private float offXY;
	private float offXZ;
	private float diagY;
	private float offYZ;
	private float diagZ;

	/**
	 * Constructor - fits the diffusion data to the diffusion tensor model
	 * parameters: baseSignal, compX, compY, compZ and offset, using
	 * a Marquardt algorithm.
	 *
	 * @param directions directions of the diffusion gradients
	 * @param data       signals arising from the diffusion directions
	 * @param model      the diffusion model
	 */
	DiffusionTensor(final float[][] directions, final float[] data, final DiffusionModel model) throws CancelledException
	{
		boolean allDataZeros = true;
		for (int i = 0; i < data.length; i++)
			if (data[i] != 0.0f)
				allDataZeros = false;

		// try to fit the data
		float leastChiSq = Float.MAX_VALUE;
		float chiSq = 0.0f;
		if (!allDataZeros)
		{
			// initial estimates and step sizes
			float[] initialValues = new float[model.getParameterCount() - 1];
			initialValues[0] = data[0];
			initialValues[4] = 0.0009f;
			float[] stepSize = new float[initialValues.length];
			// The base-signal step scales with the first signal. For example, data[0] = 1000 gives
			// a step of 0.001, while the other parameters use a fixed 1e-6.
			stepSize[0] = data[0] / 1.0e6f;
			for (int i = 1; i < stepSize.length; i++)
				stepSize[i] = 1.0e-6f;

			// start once with the largest component along each of the three axes
			for (int whichDirection = 0; whichDirection < 3; whichDirection++)
			{
				switch (whichDirection)
				{
					case 0:
						initialValues[1] = LARGE_STEP;
						initialValues[2] = SMALL_STEP;
						initialValues[3] = SMALL_STEP;
						break;
					case 1:
						initialValues[1] = SMALL_STEP;
						initialValues[2] = LARGE_STEP;
						initialValues[3] = SMALL_STEP;
						break;
					case 2:
						initialValues[1] = SMALL_STEP;
						initialValues[2] = SMALL_STEP;
						initialValues[3] = LARGE_STEP;
						break;
					default:
						throw new InternalError("invalid switch in case");
				}
				MarquardtFitter marquardt = new MarquardtFitter(directions, data, (float[]) null, model, initialValues, stepSize);
				chiSq = 0.0f;
				try
				{
					marquardt.fit(10000);
					try
					{
						// get the chi-sq, which may throw a FitException
						chiSq = (float) Math.sqrt(marquardt.getChiSquare());
						// The comparison is strict, so on a tie the earlier axis start is kept.
						if (chiSq < leastChiSq)
						{
							leastChiSq = chiSq;
							// now get the final estimates
							this.baseSignal = initialValues[0];
							this.compX = initialValues[1];
							this.compY = initialValues[2];
							this.compZ = initialValues[3];
							this.offset = initialValues[4];
							this.residual = leastChiSq;
						}
					}
					catch (FitException e)
					{
					} // np
				}
				catch (InvalidArgumentException e)
				{
					// should not happen
					throw new InternalError(e.getMessage());
				}
				catch (MaxIterationsException e)
				{
					// np
				}
			}
		}

		// set ones to zero if we didn't fit
		if (leastChiSq == Float.MAX_VALUE)
		{
			// Float.MAX_VALUE still being here means the data were all zero or no start produced a
			// chi-square. Every field is then zero.
			this.baseSignal = 0.0f;
			this.compX = 0.0f;
			this.compY = 0.0f;
			this.compZ = 0.0f;
			this.offset = 0.0f;
			this.residual = 0.0f;
		}

		// compute magnitude
		this.magnitude = Math.sqrt(this.compX * this.compX + this.compY * this.compY + this.compZ * this.compZ);

		// These exact-zero tests send the all-zero case (magnitude 0) here instead of to the
		// general branch, which divides by magnitude.
		if ((this.compY == 0.0f) && (this.compZ == 0.0f))
		{
			// only compX is non-zero, so the matrix is zero extra-diagonals, and diagX=magnitude
			this.diagX = (float) this.magnitude;
			this.diagY = this.diagZ = this.offset;
			this.offXY = this.offXZ = this.offYZ = 0.0f;
		}
		else if ((this.compX == 0.0f) && (this.compZ == 0.0f))
		{
			// only compY is non-zero, so the matrix is zero extra-diagonals, and diagY=magnitude
			this.diagY = (float) this.magnitude;
			this.diagX = this.diagZ = this.offset;
			this.offXY = this.offXZ = this.offYZ = 0.0f;
		}
		else if ((this.compX == 0.0f) && (this.compY == 0.0f))
		{
			// only compZ is non-zero, so the matrix is zero extra-diagonals, and diagZ=magnitude
			this.diagZ = (float) this.magnitude;
			this.diagX = this.diagY = this.offset;
			this.offXY = this.offXZ = this.offYZ = 0.0f;
		}
		else
		{
			// general orientation: build the matrix from the unit direction of the components
			double nx = compX / this.magnitude;
			double ny = compY / this.magnitude;
			double nz = compZ / this.magnitude;
			// Squared unit-direction components that sum to 1. For example, comps (3,0,4)*1e-4
			// give magnitude 5e-4, nx2 = 0.36 and nz2 = 0.64.
			double nx2 = nx * nx;
			double ny2 = ny * ny;
			double nz2 = nz * nz;

			this.diagX = (float) (this.magnitude * nx2 + this.offset * (ny2 + nz2));
			this.diagY = (float) (this.magnitude * ny2 + this.offset * (nz2 + nx2));
			this.diagZ = (float) (this.magnitude * nz2 + this.offset * (ny2 + nx2));
			this.offXY = (float) ((2.0 * this.magnitude * nx * ny) - (this.offset * 2.0f * nx * ny));
			this.offXZ = (float) ((2.0 * this.magnitude * nx * this.magnitude * nz) - (2.0 * this.magnitude * nx * nz * this.offset));
			this.offYZ = (float) (-2.0 * ny * (nz * this.offset - nz * this.magnitude));
		}
	}


	/**
	 * Return the Color coded for the direction of the tensor.
	 *
	 * @return the colour for the given brightness, or black if the brightness is outside 0 to 1
	 */
	@Override
	Color getColor(float brightness)
	{
		if ((brightness >= 0.0f) && (brightness <= 1.0f))
		{
			// Each channel is the absolute unit-direction component times brightness. Since |n| <=
			// 1, each channel stays within 0 to brightness.
			float r = (float) Math.abs(brightness * this.compX / this.magnitude);
			float g = (float) Math.abs(brightness * this.compY / this.magnitude);
			float b = (float) Math.abs(brightness * this.compZ / this.magnitude);

			return new Color(r, g, b);
		}
		else
			return Color.black;
	}


	/**
	 * Return the trace, which is a measure of the magnitude of the diffusion regardless of directionality.
	 */
	@Override
	float getTrace()
	{
		// Magnitude plus the offset once for each of the two perpendicular axes. For example,
		// 0.001 + 2*0.0002 = 0.0014.
		return (float) this.magnitude + this.offset + this.offset;
	}


	/**
	 * Return the relative anisotropy, expressed in terms of the magnitude and offset as
	 * <br>RA = sqrt((magnitude-offset)^2 / (magnitude^2 + 2 offset^2))
	 *
	 * @return the relative anisotropy as a fraction
	 */
	@Override
	float getRelativeAnisotropy()
	{
		// Returns 0 for an all-zero tensor, so the ratio below is never 0/0.
		if ((this.magnitude == 0.0) && (this.offset == 0.0f))
			return 0.0f;
		return (float) Math.sqrt((this.magnitude - offset) * (this.magnitude - offset)
									 / (this.magnitude * this.magnitude + 2.0f * this.offset * this.offset));
	}


	/**
	 * Return the coefficient of variation (CV), computed according to
	 * <br>CV = sqrt((x-x_mean)^2 + (y-x_mean)^2 + (z-x_mean)^2) / x_mean,
	 * <br>where x,y,z are the diffusion eigenvalues, and x_mean is the mean value of these,
	 * <br>which can be re-expressed in terms of the magnitude and offset as follows
	 * <br>x_mean = (magnitude + 2 offset) / 3.
	 *
	 * @return the coefficient of variation
	 */
	@Override
	float getCoefficientOfVariation()
	{
		if ((this.magnitude == 0.0) && (this.offset == 0.0f))
			return 0.0f;
		double mean = (this.magnitude + this.offset + this.offset) / 3.0;
		// The mean can also be zero when magnitude equals -2 * offset, which is why it is tested
		// separately.
		if (mean != 0.0)
			return (float) (Math.sqrt((this.magnitude - mean) * (this.magnitude - mean)
										  + (this.offset - mean) * (this.offset - mean)
										  + (this.offset - mean) * (this.offset - mean)) / mean);
		else
			return 0.0f;
	}


	// Getters

	@Override
	float getDiagX()
	{
		return this.diagX;
	}

	@Override
	float getDiagY()
	{
		return this.diagY;
	}

	@Override
	float getDiagZ()
	{
		return this.diagZ;
	}

	@Override
	float getOffXY()
	{
		return this.offXY;
	}

	@Override
	float getOffXZ()
	{
		return this.offXZ;
	}

	@Override
	float getOffYZ()
	{
		return this.offYZ;
	}

	/**
	 * Returns true if the fitted components and offset are all zero.
	 */
	@Override
	boolean isZero()
	{
		return (this.compX == 0.0f) && (this.compY == 0.0f) && (this.compZ == 0.0f) && (this.offset == 0.0f);
	}


	/** The actual diffusion weighted model. */
	static class DiffusionModel extends FitModel
	{
		/** The measurements as specified in the FitModel constructor. */
		private final float[][] measurements;

		/** Step sizes for gradient calculations. */
		private static final double LARGE_DELTA = 1.0, SMALL_DELTA = 1.0e-5;


		/**
		  * Constructor of this class.
		  *
		  * @param measurements the measurements, indexed by gradient direction.
		  */
		DiffusionModel (final float[][] measurements)
		{
			this.measurements = measurements;
		}


		/**
		  * Get the number of parameters in this model.
		  * @return the number of parameters.
		  */
		@Override
		public int getParameterCount()
		{
			// The count includes the measurement index as well as the five fitted values.
			return 6;
		}


		/**
		 * Calculates the measured value for the given parameters from the model.
		 * @param parameters array of 6 parameters used by this model; <ol start="0">
		 *                   <li> baseSignal - the baseline signal
		 *                   <li> compX - the (scaled) x component of the principal diffusion
		 *                   <li> compY - the (scaled) y component of the principal diffusion
		 *                   <li> compZ - the (scaled) z component of the principal diffusion
		 *                   <li> offset - the (scaled) diffusion perpendicular to the principal direction
		 *                   <li> gradient direction - the index of the measurement to use.
		 *                   </ol>
		 * @return the model value at the given gradient direction.
		 * @throws com.velsavia.util.InvalidArgumentException if the parameters array does not have 6 elements
		 */
		@Override
		public float evaluate(float[] parameters) throws InvalidArgumentException
		{
			if (parameters.length != 6)
				throw new InvalidArgumentException("expected 6 arguments");

			// The last parameter is truncated to an int and must be a valid row of measurements.
			final int measuredGradientDirectionIdx = (int) parameters[parameters.length - 1];
			final float[] measuredGradientDirection = measurements[measuredGradientDirectionIdx];

			// OK now compute model --------------------------------
			final double measuredX =  measuredGradientDirection[0];
			// Each measurement row holds six terms, in the order x, xy, xz, y, yz, z.
			final double measuredXY = measuredGradientDirection[1];
			final double measuredXZ = measuredGradientDirection[2];
			final double measuredY =  measuredGradientDirection[3];
			final double measuredYZ = measuredGradientDirection[4];
			final double measuredZ =  measuredGradientDirection[5];

			final double baseSignal = parameters[0];
			final double compX =      parameters[1];
			final double compY =      parameters[2];
			final double compZ =      parameters[3];
			final double offset =     parameters[4];
			final double gradientMagnitude = Math.sqrt(compX * compX + compY * compY + compZ * compZ);

		    // These branches match the ones in the DiffusionTensor constructor, which keeps fitted
		    // values and the derived matrix consistent for axis-aligned components.
		    if ((compY == 0.0) && (compZ == 0.0))
		    {
				// only compX is non-zero, so the matrix is zero extra-diagonals, and diagX=gradientMagnitude
				return (float)(baseSignal * Math.exp(-(measuredX * gradientMagnitude +
					                                   (measuredY + measuredZ) * offset)));
		    }
		    else if ((compX == 0.0) && (compZ == 0.0))
		    {
				// only compY is non-zero, so the matrix is zero extra-diagonals, and diagY=gradientMagnitude
				return (float)(baseSignal * Math.exp(-(measuredY * gradientMagnitude +
													   (measuredX + measuredZ) * offset)));
		    }
		    else if ((compX == 0.0) && (compY == 0.0))
		    {
				// only compZ is non-zero, so the matrix is zero extra-diagonals, and diagZ=gradientMagnitude
				return (float)(baseSignal * Math.exp(-(measuredZ * gradientMagnitude +
				                                       (measuredX + measuredY) * offset)));
		    }
		    else
		    {
				// general orientation: expanded exponent in terms of the unit direction of the components
				double nx = compX / gradientMagnitude;
				double ny = compY / gradientMagnitude;
				double nz = compZ / gradientMagnitude;
				double nx2 = nx * nx;
				double ny2 = ny * ny;
				double nz2 = nz * nz;

				double nyYZ = ny * measuredYZ;
				double magnitudeNz = gradientMagnitude * nz;
				double offsetNz = nz * offset;
				double nyXY = ny * measuredXY;
				double nxXZ = nx * measuredXZ;

				return (float)(baseSignal * Math.exp(offset
				        * (-ny2 * measuredX - measuredZ * ny2 + 2.0 * nyXY * nx - measuredY * nz2 - measuredZ * nx2 - measuredY * nx2 - measuredX * nz2)
				        + gradientMagnitude * (-ny2 * measuredY - 2.0 * nyXY * nx - 2.0 * nxXZ * magnitudeNz - measuredX * nx2 + 2.0 * nxXZ * offsetNz - measuredZ * nz2)
				        + 2.0 * nyYZ * (offsetNz - magnitudeNz)));
		    }
		}


		  /**
			* Compute the gradient of the model with respect to the fitting
			* parameters by finite differences.
			*
			* @param parameters An array of 6 elements containing the values of
			* the parameters at which to compute the gradient of the model.
			* @param gradient An array that is filled with the gradients of the
			* model with respect to the first 5 parameters.
			* @param gradientFlags not used.
			* @param value The evaluated value of the model at the given parameter
			* values, as previously calculated by a call to {@link #evaluate}.
			* @throws InvalidArgumentException if the parameters array does not have 6 elements.
			*/
		@Override
		public void computeGradient(float[] parameters, float[] gradient, float[] gradientFlags, float value)
				throws InvalidArgumentException
		{
			if (parameters.length != 6)
				throw new InvalidArgumentException("expected 6 arguments");

			// first do the baseSignal gradient
			final float baseSignalTmp = parameters[0];
			// Forward difference with a step of 1.0. The base signal's scale is set by the data,
			// so a unit step is used instead of SMALL_DELTA.
			parameters[0] = (float) (parameters[0] + LARGE_DELTA);
			// value must be the model evaluated at the unperturbed parameters, or every gradient
			// is offset.
			gradient[0] = (float) ((evaluate(parameters) - value) / LARGE_DELTA);
			// The parameter is restored so that the caller's array is unchanged after the call.
			parameters[0] = baseSignalTmp;

			// and the other gradients
			for (int parameter = 1; parameter < 5; parameter++)
			{
				final float parameterTmp = parameters[parameter];
				// Each step is rounded to float. For parameters near 1e-3, a 1e-5 step is about
				// 1%, well above float precision.
				parameters[parameter] = (float) (parameters[parameter] + SMALL_DELTA);
				gradient[parameter] = (float) ((evaluate(parameters) - value) / SMALL_DELTA);

				// Restore before the next parameter, so that each difference perturbs exactly one
				// value.
				parameters[parameter] = parameterTmp;
			}
		}

	}


}
