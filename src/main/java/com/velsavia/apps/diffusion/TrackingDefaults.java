package com.velsavia.apps.diffusion;

/**
 * Default settings of fibre tracking.
 */
final class TrackingDefaults
{
	/**
	 * The default minimum radius of curvature, in mm, below which a tract stops; null means that
	 * it is worked out from the pixel sizes.
	 */
	static final Float MIN_CURVATURE_RADIUS = null;

	/** No instances. */
	private TrackingDefaults()
	{
	}
}
