package com.velsavia.geom3d;

import javax.media.j3d.Geometry;
import javax.media.j3d.QuadArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A box in 3-D space, sampled on a regular grid: a corner, three edge vectors (whose lengths are
 * the extents and whose directions are the direction cosines) and a number of samples along each
 * edge. It defines the resampling volume of MPR and the bounding box of the 3-D viewer. Sample
 * positions are at the centres of the voxels, in mm.
 */
public class Cuboid implements Cloneable
{
	/** The corner at which the three edges meet. */
	private Point3f corner;

	/** The three edge vectors (x, y, z), each as long as the box along it. */
	private Vector3f[] edges;

	/** The number of samples along each edge. */
	private int[] nSamples;

	/**
	 * Creates a box.
	 * @param x the x coordinate of the corner.
	 * @param y the y coordinate of the corner.
	 * @param z the z coordinate of the corner.
	 * @param xEdge the edge along the columns.
	 * @param yEdge the edge along the rows.
	 * @param zEdge the edge along the slices.
	 * @param nCols the number of samples along xEdge.
	 * @param nRows the number of samples along yEdge.
	 * @param nSlices the number of samples along zEdge.
	 */
	public Cuboid(float x, float y, float z, Vector3f xEdge, Vector3f yEdge, Vector3f zEdge, int nCols, int nRows, int nSlices)
	{
		this.corner = new Point3f(x, y, z);
		// The edges are copied, so later changes to the caller's vectors do not move the box.
		this.edges = new Vector3f[] {new Vector3f(xEdge), new Vector3f(yEdge), new Vector3f(zEdge)};
		this.nSamples = new int[] {nCols, nRows, nSlices};
	}

	/** @return the number of samples along x. */
	public int getNCols()
	{
		return this.nSamples[0];
	}

	/** @return the number of samples along y. */
	public int getNRows()
	{
		return this.nSamples[1];
	}

	/** @return the number of samples along z. */
	public int getNSlices()
	{
		return this.nSamples[2];
	}

	/** @return a copy of the numbers of samples along x, y and z. */
	public int[] getNSamples()
	{
		return this.nSamples.clone();
	}

	/**
	 * Sets the number of samples along one edge, keeping the sample spacing and the centre, so that
	 * the edge grows or shrinks.
	 * @param axis 0, 1 or 2 for x, y or z.
	 * @param n the number of samples, at least 1.
	 */
	public void setNSamples(int axis, int n)
	{
		// The centre is read before the edge changes, since getCentre depends on the edges.
		Point3f centre = this.getCentre();
		// Scaling by n over the old count keeps the spacing: a 100 mm edge of 50 samples (2 mm)
		// set to 75 samples becomes 150 mm.
		this.edges[axis].scale((float)n / this.nSamples[axis]);
		this.nSamples[axis] = n;
		this.setCentre(centre);
	}

	/** @return the sample spacing along x. */
	public float getPixelXSize()
	{
		return this.edges[0].length() / this.nSamples[0];
	}

	/** @return the sample spacing along y. */
	public float getPixelYSize()
	{
		return this.edges[1].length() / this.nSamples[1];
	}

	/** @return the sample spacing along z. */
	public float getPixelZSize()
	{
		return this.edges[2].length() / this.nSamples[2];
	}

	/** @return the sample spacings along x, y and z. */
	public float[] getPixelSizes()
	{
		return new float[] {this.getPixelXSize(), this.getPixelYSize(), this.getPixelZSize()};
	}

	/**
	 * Sets the sample spacings, keeping the centre and (as nearly as a whole number of samples
	 * allows) the extents, so that a smaller spacing gives more samples.
	 * @param sizes the spacings along x, y and z.
	 */
	public void setPixelSizes(float[] sizes)
	{
		Point3f centre = this.getCentre();
		for (int i = 0; i < 3; i++)
		{
			// The count is rounded and at least 1: a 101 mm edge at 2 mm gives 51 samples, and the
			// edge becomes 102 mm.
			int n = Math.max(1, Math.round(this.edges[i].length() / sizes[i]));
			this.edges[i].normalize();
			this.edges[i].scale(n * sizes[i]);
			this.nSamples[i] = n;
		}
		this.setCentre(centre);
	}

	/** @return copies of the three edge vectors. */
	public Vector3f[] getDirCos()
	{
		return new Vector3f[] {new Vector3f(this.edges[0]), new Vector3f(this.edges[1]), new Vector3f(this.edges[2])};
	}

	/**
	 * Sets the edge vectors, keeping the centre.
	 * @param dirCos the three edge vectors.
	 */
	public void setDirCos(Vector3f[] dirCos)
	{
		// The centre is read before the edges are replaced.
		Point3f centre = this.getCentre();
		for (int i = 0; i < 3; i++)
			this.edges[i] = new Vector3f(dirCos[i]);
		this.setCentre(centre);
	}

	/** @return the three edge directions, of unit length. */
	public Vector3f[] getNormalisedDirCos()
	{
		Vector3f[] dirCos = this.getDirCos();
		for (Vector3f v : dirCos)
			v.normalize();
		return dirCos;
	}

	/** @return the centre of the box. */
	public Point3f getCentre()
	{
		// The centre is the corner plus half of each edge.
		Point3f centre = new Point3f(this.corner);
		for (Vector3f edge : this.edges)
			centre.scaleAdd(0.5f, edge, centre);
		return centre;
	}

	/**
	 * Moves the box so that its centre is at a point.
	 * @param centre the new centre.
	 */
	public void setCentre(Point3f centre)
	{
		// The inverse of getCentre: the corner is the centre less half of each edge.
		this.corner.set(centre);
		for (Vector3f edge : this.edges)
			this.corner.scaleAdd(-0.5f, edge, this.corner);
	}

	/** @return the centre of the first voxel. */
	public Point3f getFirstPixelLocation()
	{
		Point3f p = new Point3f();
		this.samplePosition(0, 0, 0, p);
		return p;
	}

	/**
	 * Puts the centre of a voxel into a point.
	 * @param i the column index.
	 * @param j the row index.
	 * @param k the slice index.
	 * @param p the point to set.
	 */
	private void samplePosition(float i, float j, float k, Point3f p)
	{
		p.set(this.corner);
		// Voxel centres sit half a spacing in: with 4 samples on an 8 mm edge, index 0 is 1 mm
		// from the corner.
		p.scaleAdd((i + 0.5f) / this.nSamples[0], this.edges[0], p);
		p.scaleAdd((j + 0.5f) / this.nSamples[1], this.edges[1], p);
		p.scaleAdd((k + 0.5f) / this.nSamples[2], this.edges[2], p);
	}

	/**
	 * Gets the positions of the voxel centres of one slice, x fastest.
	 * @param k the slice index, from 0.
	 * @return the positions, (x, y, z) for each voxel.
	 */
	public float[] getSlice(int k)
	{
		// Three floats per voxel; j is the outer loop, so x varies fastest.
		float[] positions = new float[3 * this.nSamples[0] * this.nSamples[1]];
		Point3f p = new Point3f();
		int n = 0;
		for (int j = 0; j < this.nSamples[1]; j++)
			for (int i = 0; i < this.nSamples[0]; i++)
			{
				this.samplePosition(i, j, k, p);
				positions[n++] = p.x;
				positions[n++] = p.y;
				positions[n++] = p.z;
			}
		return positions;
	}

	/** @return the voxel centres of the central x-y plane, x across and y down. */
	public float[] getXYPlane()
	{
		// Integer division picks the middle slice, or for an even count the upper of the two
		// middle ones (4 slices gives index 2).
		return this.getSlice(this.nSamples[2] / 2);
	}

	/**
	 * @return the voxel centres of the central y-z plane, z across (from the last slice, as MPR's
	 * y-z view moves and crops the volume) and y down.
	 */
	public float[] getYZPlane()
	{
		float[] positions = new float[3 * this.nSamples[1] * this.nSamples[2]];
		Point3f p = new Point3f();
		int n = 0;
		for (int j = 0; j < this.nSamples[1]; j++)
			for (int k = this.nSamples[2] - 1; k >= 0; k--)
			{
				this.samplePosition(this.nSamples[0] / 2, j, k, p);
				positions[n++] = p.x;
				positions[n++] = p.y;
				positions[n++] = p.z;
			}
		return positions;
	}

	/** @return the voxel centres of the central x-z plane, x across and z up (the last slice at the top). */
	public float[] getXZPlane()
	{
		float[] positions = new float[3 * this.nSamples[0] * this.nSamples[2]];
		Point3f p = new Point3f();
		int n = 0;
		// k runs down, so the first row is the last slice and z points up in the image.
		for (int k = this.nSamples[2] - 1; k >= 0; k--)
			for (int i = 0; i < this.nSamples[0]; i++)
			{
				this.samplePosition(i, this.nSamples[1] / 2, k, p);
				positions[n++] = p.x;
				positions[n++] = p.y;
				positions[n++] = p.z;
			}
		return positions;
	}

	/** @return the eight corners of the box. */
	public Point3f[] getCorners()
	{
		Point3f[] corners = new Point3f[8];
		// Bit e of c adds edge e: c = 5 (bits 0 and 2) is the corner plus the x and z edges; 0 is
		// the corner and 7 the opposite one.
		for (int c = 0; c < 8; c++)
		{
			corners[c] = new Point3f(this.corner);
			for (int e = 0; e < 3; e++)
				if ((c & (1 << e)) != 0)
					corners[c].add(this.edges[e]);
		}
		return corners;
	}

	/** @return the six faces of the box as a quadrilateral array. */
	public Geometry getGeometry()
	{
		Point3f[] c = this.getCorners();
		// Four indices per face; each face lists its corners in the reverse turning order of the
		// opposite face, so all six face the same way relative to the box.
		int[] faces = {0, 1, 3, 2,  4, 6, 7, 5,  0, 4, 5, 1,  2, 3, 7, 6,  0, 2, 6, 4,  1, 5, 7, 3};
		QuadArray quads = new QuadArray(faces.length, QuadArray.COORDINATES);
		for (int i = 0; i < faces.length; i++)
			quads.setCoordinate(i, c[faces[i]]);
		return quads;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The mutable corner, edges and counts are copied, so the clone and the original never
		// share state.
		Cuboid copy = (Cuboid)super.clone();
		copy.corner = new Point3f(this.corner);
		copy.edges = this.getDirCos();
		copy.nSamples = this.nSamples.clone();
		return copy;
	}
}
