package com.velsavia.apps.diffusion;

import java.awt.Color;

/**
 * A ColourMapping class for generating maps using monoexponential decays.
 */

class DecayFit extends ColourMapping2
{
	/**
	 * The decay rate in the decay.
	 */
	private final float decayRate;

	/**
	 * The Mono-decay constructor.
	 * Fits a monoexponential decay by weighted linear regression on the log of the amplitudes.
	 *
	 * @param r the decay rates.
	 * @param i the resulting amplitudes at each decay rate.
	 */
	DecayFit(float[] r,
			 float[] i)
	{
		double logI;
		double logIVariance;
		double wSum = 0.0;
		double wSumR = 0.0;
		double wSumRR = 0.0;
		double wSumRI = 0.0;
		double wSumI = 0.0;
		int nNonZeros = 0;
		double denominator;
		int nDirs = r.length;
		for (int j = 0; j < nDirs; j++)
		{
			if (i[j] > 0.0f)
			{
				// Only positive amplitudes are fitted, because the logarithm is undefined for zero
				// or negative values.
				logI = (float) Math.log(i[j]);
				// Each point's weight works out to log(I) squared, so larger log-amplitudes count
				// more; an amplitude of exactly 1 gives infinite variance and therefore zero
				// weight.
				logIVariance = 1.0f / (float) Math.log(i[j]);
				logIVariance *= logIVariance;
				wSum += 1.0f / logIVariance;
				wSumR += r[j] / logIVariance;
				wSumRR += r[j] * r[j] / logIVariance;
				wSumRI += r[j] * logI / logIVariance;
				wSumI += logI / logIVariance;
			}
		}
		// A zero denominator occurs when fewer than two distinct rates have nonzero weight, and
		// the fit then falls back to zero amplitude and zero rate.
		denominator = wSum * wSumRR - wSumR * wSumR;
		if (denominator != 0.0)
		{
			this.amplitude = (float) Math.exp((wSumRR * wSumI - wSumR * wSumRI) / denominator);
			float rate = (float) ((wSum * wSumRI - wSumR * wSumI) / denominator);
			// Negative fitted rates, meaning growth instead of decay, are clamped to zero.
			if (rate < 0.0f)
			{
				this.decayRate = 0f;
			}
			else
			{
				this.decayRate = rate;
			}
			if (this.amplitude < 0f)
				this.amplitude = 0f;
		}
		else
		{
			this.amplitude = 0.0f;
			this.decayRate = 0.0f;
		}
	} // DecayFit()

	@Override
	Color getColour(float level)
	{
		return Color.black;
	} // getColour()

	@Override
	float getUpperBound()
	{
		// The upper bound is three decay rates, so it is zero whenever the rate has been clamped
		// to zero.
		return 3f * this.decayRate;
	}

	@Override
	float getMinimum()
	{
		return 0f;
	}

	@Override
	float getOffset()
	{
		return 0f;
	}

	@Override
	float getRate()
	{
		return this.decayRate;
	}

	@Override
	float getFloor()
	{
		return 0f;
	}

	@Override
	float getLowerLimit()
	{
		return 0f;
	}

	@Override
	float getValue()
	{
		return this.decayRate;
	}

	@Override
	float getBaseline()
	{
		return 0f;
	}

	@Override
	float getScale()
	{
		return this.decayRate;
	}

	@Override
	boolean isZero()
	{
		return this.decayRate == 0f;
	}

} // class DecayFit
