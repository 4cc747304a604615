package com.velsavia.geom3d;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;

/**
 * An affine transform of 3-D space, held as a 4 x 4 matrix whose last row is 0, 0, 0, 1: for
 * example the NIfTI transform from voxel (i, j, k) to scanner (x, y, z) coordinates.
 * <p>
 * Written by the image part with the members that the NIfTI classes call, because the NIfTI
 * image format cannot compile without it; the 3-D part, which owns this package, adds what its
 * own callers need.
 */
public class AffineTransform3D extends Matrix4f
{
	/**
	 * Creates the identity transform.
	 */
	public AffineTransform3D()
	{
		this.setIdentity();
	}

	/**
	 * Creates a transform from the first three rows of its matrix.
	 * @param m the 12 elements of rows 0 to 2, row by row (m00, m01, m02, m03, m10, ...).
	 */
	public AffineTransform3D(final float[] m)
	{
		super(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11], 0.0f, 0.0f, 0.0f, 1.0f);
	}

	/**
	 * Gets the first three rows of the matrix.
	 * @param m the array, of at least 12 elements, to fill row by row.
	 */
	public void get12(final float[] m)
	{
		m[0] = this.m00; m[1] = this.m01; m[2] = this.m02; m[3] = this.m03;
		m[4] = this.m10; m[5] = this.m11; m[6] = this.m12; m[7] = this.m13;
		m[8] = this.m20; m[9] = this.m21; m[10] = this.m22; m[11] = this.m23;
	}

	/**
	 * Transforms a point in place.
	 * @param point the point.
	 */
	public void transform(final Point3d point)
	{
		this.transform(point, point);
	}

	/**
	 * Transforms a point.
	 * @param point the point.
	 * @param result the transformed point (may be the same object as point).
	 */
	public void transform(final Point3d point, final Point3d result)
	{
		double x = this.m00 * point.x + this.m01 * point.y + this.m02 * point.z + this.m03;
		double y = this.m10 * point.x + this.m11 * point.y + this.m12 * point.z + this.m13;
		double z = this.m20 * point.x + this.m21 * point.y + this.m22 * point.z + this.m23;
		result.set(x, y, z);
	}
}
