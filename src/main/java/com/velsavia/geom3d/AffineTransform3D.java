package com.velsavia.geom3d;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * An affine transform of 3-D space, held as a 4 x 4 matrix whose last row is 0, 0, 0, 1: for
 * example the NIfTI transform from voxel (i, j, k) to scanner (x, y, z) coordinates.
 * <p>
 * Transforms compose with {@link #mul(Matrix4f)} and invert with {@link #invert(Matrix4f)} (both
 * from Matrix4f); {@link #toPrintString()} writes the form that {@link AffineTransform3DParser}
 * reads.
 */
public class AffineTransform3D extends Matrix4f
{
	/**
	 * Creates the identity transform.
	 */
	public AffineTransform3D()
	{
		// Setting the identity also sets the last row to 0, 0, 0, 1.
		this.setIdentity();
	}

	/**
	 * Creates a transform from the first three rows of its matrix.
	 * @param m the 12 elements of rows 0 to 2, row by row (m00, m01, m02, m03, m10, ...).
	 */
	public AffineTransform3D(final float[] m)
	{
		// The last row is fixed at 0, 0, 0, 1, so the matrix stays affine; m needs at least 12
		// elements.
		super(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11], 0.0f, 0.0f, 0.0f, 1.0f);
	}

	/**
	 * Gets the first three rows of the matrix.
	 * @param m the array, of at least 12 elements, to fill row by row.
	 */
	public void get12(final float[] m)
	{
		// The order is the same as the array constructor's, so get12 and that constructor
		// round-trip.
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
		// All three outputs are computed before result.set, so point and result may be the same
		// object.
		double x = this.m00 * point.x + this.m01 * point.y + this.m02 * point.z + this.m03;
		double y = this.m10 * point.x + this.m11 * point.y + this.m12 * point.z + this.m13;
		double z = this.m20 * point.x + this.m21 * point.y + this.m22 * point.z + this.m23;
		result.set(x, y, z);
	}

	/**
	 * Transforms the points of an array in place or into another array.
	 * @param src the points to transform.
	 * @param srcOffset the index of the first point to transform.
	 * @param dst the array for the transformed points (may be src).
	 * @param dstOffset the index at which to put the first transformed point.
	 * @param n the number of points.
	 */
	public void transform(final Point3f[] src, final int srcOffset, final Point3f[] dst, final int dstOffset, final int n)
	{
		for (int i = 0; i < n; i++)
		{
			// Null slots in dst are filled with new points, so dst may be a freshly allocated
			// array.
			if (dst[dstOffset + i] == null)
				dst[dstOffset + i] = new Point3f();
			this.transform(src[srcOffset + i], dst[dstOffset + i]);
		}
	}

	/**
	 * Transforms points held as x, y, z triples.
	 * @param src the points, (x, y, z) for each.
	 * @param dst the array for the transformed points, at least as long as src (may be src).
	 */
	public void transform(final float[] src, final float[] dst)
	{
		// A trailing partial triple is left untouched. x, y and z are read before any write, so
		// dst may be src.
		for (int i = 0; i + 2 < src.length; i += 3)
		{
			float x = src[i], y = src[i + 1], z = src[i + 2];
			dst[i] = this.m00 * x + this.m01 * y + this.m02 * z + this.m03;
			dst[i + 1] = this.m10 * x + this.m11 * y + this.m12 * z + this.m13;
			dst[i + 2] = this.m20 * x + this.m21 * y + this.m22 * z + this.m23;
		}
	}

	/**
	 * Transforms the voxel centres of an image grid. A voxel's position is in mm from the centre of
	 * the grid, (i - (nCols - 1) / 2) * pixelXSize along x and likewise along y and z, which is the
	 * convention of the volume interpolators; the voxels run x fastest, then y, then z.
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param nSlices the number of slices.
	 * @param pixelXSize the voxel width in mm.
	 * @param pixelYSize the voxel height in mm.
	 * @param pixelZSize the voxel depth in mm.
	 * @param result an array of at least 3 * nCols * nRows * nSlices floats for the transformed
	 *               positions, or null to allocate one.
	 * @return the transformed positions, (x, y, z) for each voxel.
	 */
	public float[] transform(final int nCols, final int nRows, final int nSlices,
	                         final float pixelXSize, final float pixelYSize, final float pixelZSize,
	                         float[] result)
	{
		if (result == null)
			result = new float[3 * nCols * nRows * nSlices];
		// The origin is the grid centre: with nCols = 4 it is 1.5, so the columns sit at -1.5,
		// -0.5, 0.5 and 1.5 voxel widths.
		final float xOrigin = (nCols - 1) / 2.0f, yOrigin = (nRows - 1) / 2.0f, zOrigin = (nSlices - 1) / 2.0f;
		int n = 0;
		for (int k = 0; k < nSlices; k++)
		{
			final float z = (k - zOrigin) * pixelZSize;
			for (int j = 0; j < nRows; j++)
			{
				final float y = (j - yOrigin) * pixelYSize;
				// the part that does not change along a row
				final float bx = this.m01 * y + this.m02 * z + this.m03;
				final float by = this.m11 * y + this.m12 * z + this.m13;
				final float bz = this.m21 * y + this.m22 * z + this.m23;
				for (int i = 0; i < nCols; i++)
				{
					final float x = (i - xOrigin) * pixelXSize;
					// The output is interleaved as x, y, z per voxel, in the same order as the
					// loops.
					result[n++] = this.m00 * x + bx;
					result[n++] = this.m10 * x + by;
					result[n++] = this.m20 * x + bz;
				}
			}
		}
		return result;
	}

	/**
	 * Sets the scale factors along x, y and z, keeping the directions of the columns of the
	 * rotation part.
	 * @param scale the scale factors.
	 */
	public void setScale(final Vector3d scale)
	{
		final Vector3d current = new Vector3d();
		this.getScale(current);
		final double[] s = {scale.x, scale.y, scale.z};
		final double[] c = {current.x, current.y, current.z};
		for (int col = 0; col < 3; col++)
		{
			// A zero-length column cannot be rescaled, so its diagonal element is set to the
			// requested scale instead. For example, a column of length 2 with a target of 3 is
			// multiplied by 1.5.
			final float f = (float)(c[col] == 0.0 ? s[col] : s[col] / c[col]);
			if (c[col] == 0.0)
				this.setElement(col, col, f);
			else
				for (int row = 0; row < 3; row++)
					this.setElement(row, col, this.getElement(row, col) * f);
		}
	}

	/**
	 * Gets the scale factors along x, y and z: the lengths of the columns of the rotation part.
	 * @param scale set to the scale factors.
	 */
	public void getScale(final Vector3d scale)
	{
		// These are column lengths, so a rotation does not change them, and a reflection still
		// gives positive scales.
		scale.set(Math.sqrt(this.m00 * this.m00 + this.m10 * this.m10 + this.m20 * this.m20),
		          Math.sqrt(this.m01 * this.m01 + this.m11 * this.m11 + this.m21 * this.m21),
		          Math.sqrt(this.m02 * this.m02 + this.m12 * this.m12 + this.m22 * this.m22));
	}

	/**
	 * Sets this transform to another with its rotation part made orthonormal by cross products:
	 * the first column is normalised, the third is the normalised cross product of the first and
	 * second, and the second is the cross product of the third and first. Scale and shear are thus
	 * removed and the translation is kept.
	 * @param transform the transform to normalise.
	 */
	public void normalizeCP(final Matrix4f transform)
	{
		this.set(transform);
		final Vector3f x = new Vector3f(this.m00, this.m10, this.m20);
		final Vector3f y = new Vector3f(this.m01, this.m11, this.m21);
		x.normalize();
		final Vector3f z = new Vector3f();
		// z is formed from the original first two columns before y is replaced, so it is
		// perpendicular to both.
		z.cross(x, y);
		z.normalize();
		// x and z are unit and perpendicular, so their cross product is already unit.
		y.cross(z, x);
		// Matrix3f takes its values row by row, so x, y and z become the columns; setRotationScale
		// leaves the translation unchanged.
		this.setRotationScale(new Matrix3f(x.x, y.x, z.x, x.y, y.y, z.y, x.z, y.z, z.z));
	}

	/**
	 * Formats the transform as the twelve elements of its first three rows, row by row, separated
	 * by spaces: the form that {@link AffineTransform3DParser} reads after "AffineTransform=".
	 * @return the formatted transform.
	 */
	public String toPrintString()
	{
		final float[] m = new float[12];
		this.get12(m);
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < m.length; i++)
		{
			if (i > 0)
				text.append(' ');
			// append(float) writes text that Float.parseFloat reads back as the same float.
			text.append(m[i]);
		}
		return text.toString();
	}
}
