package com.velsavia.geom3d;

import javax.vecmath.Point3f;

/**
 * The part of a 3-D object that is cut away to show its inside: nothing, the octant beyond the
 * cut-out point, or the half-space beyond the cut-out point along one axis.
 */
public enum CutOutType
{
	/** Nothing is cut away. */
	NONE("None"),
	/** The octant where x, y and z all exceed the cut-out point is cut away. */
	OCTANT("Octant"),
	/** The half where x exceeds the cut-out point is cut away. */
	HALF_X("Half (x)"),
	/** The half where y exceeds the cut-out point is cut away. */
	HALF_Y("Half (y)"),
	/** The half where z exceeds the cut-out point is cut away. */
	HALF_Z("Half (z)");

	/** The label shown to the user. */
	private final String label;

	/**
	 * Creates a cut-out type.
	 * @param label the label shown to the user.
	 */
	CutOutType(String label)
	{
		this.label = label;
	}

	/**
	 * Tells whether a point lies in the part that is cut away.
	 * @param x the x coordinate of the point.
	 * @param y the y coordinate of the point.
	 * @param z the z coordinate of the point.
	 * @param cutOutPoint the cut-out point; null cuts nothing away.
	 * @return true if the point is cut away.
	 */
	public boolean isCutAway(float x, float y, float z, Point3f cutOutPoint)
	{
		// A null point cuts nothing away, whatever the type.
		if (cutOutPoint == null)
			return false;
		switch (this)
		{
			case OCTANT:
				// The comparisons are strict, so a point exactly on a cutting plane is kept.
				return x > cutOutPoint.x && y > cutOutPoint.y && z > cutOutPoint.z;
			case HALF_X:
				return x > cutOutPoint.x;
			case HALF_Y:
				return y > cutOutPoint.y;
			case HALF_Z:
				return z > cutOutPoint.z;
			// NONE comes here and cuts nothing.
			default:
				return false;
		}
	}

	@Override
	public String toString()
	{
		// The label is what the combo box shows.
		return this.label;
	}
}
