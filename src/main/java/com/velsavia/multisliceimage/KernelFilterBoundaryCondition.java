package com.velsavia.multisliceimage;

/**
 * What a {@link KernelFilter} uses for the pixels beyond the edge of the image.
 */
public enum KernelFilterBoundaryCondition
{
	/** The image is reflected about its edge. */
	REFLECT,
	/** Pixels beyond the edge are zero. */
	ZERO,
	/** Pixels beyond the edge take the value of the nearest edge pixel. */
	REPLICATE
}
