package com.velsavia.multisliceimage;

/**
 * How an image is sub-sampled when it is resampled to a coarser grid.
 */
public enum SubSampleType
{
	/** Each output pixel is the average of the input pixels it covers. */
	BY_AVERAGING,
	/** Each output pixel is the nearest input pixel. */
	NN,
	/** The input is low-pass filtered before it is sampled. */
	LPF
}
