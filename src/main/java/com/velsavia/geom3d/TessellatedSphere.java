package com.velsavia.geom3d;

import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Color3b;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A closed triangulated surface that starts as a sphere and can be refined by splitting each
 * triangle into four, and deformed by moving its vertices (BrainFinder's brain-surface model).
 * The triangles are wound counter-clockwise seen from outside, so their normals point outwards.
 */
public class TessellatedSphere extends IndexedTriangleArray
{
	/** The neighbours of each vertex, built on first use. */
	protected int[][] adjacentVerticesIndexedArray = null;

	/** The colour of each vertex, or null if none was set. */
	private Color3b[] vertexColours = null;

	/**
	 * Creates an empty surface; the caller sets its coordinates and triangle indices.
	 * @param nVertices the number of vertices.
	 * @param nIndices the number of triangle indices, three for each triangle.
	 */
	public TessellatedSphere(int nVertices, int nIndices)
	{
		// Coordinates and normals are both indexed. The normal indices are set in
		// recalculateNormals to match the coordinate indices.
		super(nVertices, COORDINATES | NORMALS, nIndices);
		// Java 3D throws CapabilityNotSetException if these reads and writes are used once the
		// geometry is live, and the surface is read and deformed after it is shown.
		this.setCapability(ALLOW_COORDINATE_READ);
		this.setCapability(ALLOW_COORDINATE_WRITE);
		this.setCapability(ALLOW_NORMAL_READ);
		this.setCapability(ALLOW_NORMAL_WRITE);
		this.setCapability(ALLOW_COUNT_READ);
		this.setCapability(ALLOW_FORMAT_READ);
		this.setCapability(ALLOW_COORDINATE_INDEX_READ);
	}

	/**
	 * Makes a sphere: an icosahedron tessellated until it has at least a number of vertices, its
	 * vertices kept on the sphere.
	 * @param r the radius.
	 * @param centre the centre.
	 * @param level the least number of vertices (12 or fewer for the icosahedron itself).
	 * @return the sphere.
	 */
	public static TessellatedSphere getInstance(float r, Point3f centre, int level)
	{
		// The sphere is built and refined about the origin, so the midpoints are pushed onto the
		// radius r about the origin. It is moved to the centre only afterwards.
		final Point3f origin = new Point3f();
		TessellatedSphere sphere = new Icosahedron(r, origin);
		// Each split adds one vertex per edge, 3T/2 of them on a closed mesh. Starting from the
		// icosahedron's 12 vertices and 20 triangles this gives 42, 162, 642 and so on, so a level
		// of 500 gives 642 vertices.
		while (sphere.getVertexCount() < level)
			sphere = sphere.tessellate(r, origin);
		final int n = sphere.getVertexCount();
		final Point3f p = new Point3f();
		for (int v = 0; v < n; v++)
		{
			sphere.getCoordinate(v, p);
			p.add(centre);
			sphere.setCoordinate(v, p);
		}
		sphere.recalculateNormals();
		return sphere;
	}

	/**
	 * @return the number of triangles.
	 */
	public int getNTriangles()
	{
		return this.getIndexCount() / 3;
	}

	/**
	 * Splits each triangle into four at the midpoints of its edges, leaving the new vertices where
	 * they fall: the shape is kept and the mesh made finer.
	 * @return the finer surface.
	 */
	public TessellatedSphere tessellate()
	{
		return this.tessellate(0.0f, null);
	}

	/**
	 * Splits each triangle into four at the midpoints of its edges, and moves the new vertices onto
	 * a sphere.
	 * @param r the radius of the sphere.
	 * @param centre the centre of the sphere, or null to leave the midpoints where they fall.
	 * @return the finer surface.
	 */
	public TessellatedSphere tessellate(float r, Point3f centre)
	{
		final int nVertices = this.getVertexCount();
		final int nTriangles = this.getNTriangles();
		final int[] indices = new int[3 * nTriangles];
		this.getCoordinateIndices(0, indices);
		// Capacity for the old vertices plus one midpoint per edge. On a closed mesh each edge is
		// shared by two triangles, so there are 3T/2 midpoints.
		final List<Point3f> points = new ArrayList<>(nVertices + 3 * nTriangles / 2);
		for (int v = 0; v < nVertices; v++)
		{
			Point3f p = new Point3f();
			this.getCoordinate(v, p);
			points.add(p);
		}
		// Midpoints are shared through their edge, so the two triangles on either side of an edge
		// use one new vertex. Without this the mesh would have duplicate vertices and open cracks.
		final Map<Long, Integer> midpoints = new HashMap<>();
		// Four triangles of three indices replace each old triangle.
		final int[] newIndices = new int[12 * nTriangles];
		int n = 0;
		for (int t = 0; t < nTriangles; t++)
		{
			final int a = indices[3 * t], b = indices[3 * t + 1], c = indices[3 * t + 2];
			final int ab = midpoint(a, b, points, midpoints, r, centre);
			final int bc = midpoint(b, c, points, midpoints, r, centre);
			final int ca = midpoint(c, a, points, midpoints, r, centre);
			// Three corner triangles and the centre one, all keeping the a, b, c winding so that
			// the normals still point outwards.
			final int[] four = {a, ab, ca,  ab, b, bc,  ca, bc, c,  ab, bc, ca};
			System.arraycopy(four, 0, newIndices, n, 12);
			n += 12;
		}
		final TessellatedSphere finer = new TessellatedSphere(points.size(), newIndices.length);
		finer.setCoordinates(0, points.toArray(new Point3f[0]));
		finer.setCoordinateIndices(0, newIndices);
		finer.recalculateNormals();
		return finer;
	}

	/**
	 * Gets the index of the midpoint of an edge, adding the point the first time the edge is met.
	 * @param a one end.
	 * @param b the other end.
	 * @param points the points, to which a new midpoint is added.
	 * @param midpoints the midpoints made so far, by edge.
	 * @param r the radius of the sphere to move the point onto.
	 * @param centre the centre of the sphere, or null to leave the point where it falls.
	 * @return the index of the midpoint.
	 */
	private static int midpoint(int a, int b, List<Point3f> points, Map<Long, Integer> midpoints, float r, Point3f centre)
	{
		// The smaller index goes in the high 32 bits and the larger in the low 32 bits, so (5, 3)
		// and (3, 5) both give 3 << 32 | 5. Indices are never negative, so the OR cannot mix the
		// halves.
		final long key = (long)Math.min(a, b) << 32 | Math.max(a, b);
		Integer index = midpoints.get(key);
		if (index == null)
		{
			final Point3f m = new Point3f();
			m.interpolate(points.get(a), points.get(b), 0.5f);
			if (centre != null)
			{
				final Vector3f radial = new Vector3f();
				radial.sub(m, centre);
				// The direction from the centre is scaled to r, which puts the midpoint on the
				// sphere.
				radial.normalize();
				m.scaleAdd(r, radial, centre);
			}
			index = points.size();
			points.add(m);
			midpoints.put(key, index);
		}
		return index;
	}

	/**
	 * Gets the neighbours of each vertex: the vertices that share an edge with it.
	 * @return for each vertex index, the indices of its neighbours.
	 */
	public int[][] getAdjacentVerticesIndexedArray()
	{
		// Cached on first use. It depends only on the triangle indices, so moving vertices does
		// not make it stale.
		if (this.adjacentVerticesIndexedArray == null)
		{
			final int nVertices = this.getVertexCount();
			final List<Set<Integer>> neighbours = new ArrayList<>(nVertices);
			for (int v = 0; v < nVertices; v++)
				neighbours.add(new LinkedHashSet<>());
			final int[] indices = new int[this.getIndexCount()];
			this.getCoordinateIndices(0, indices);
			for (int t = 0; t < indices.length; t += 3)
				for (int e = 0; e < 3; e++)
				{
					final int a = indices[t + e], b = indices[t + (e + 1) % 3];
					neighbours.get(a).add(b);
					neighbours.get(b).add(a);
				}
			this.adjacentVerticesIndexedArray = new int[nVertices][];
			for (int v = 0; v < nVertices; v++)
				this.adjacentVerticesIndexedArray[v] = neighbours.get(v).stream().mapToInt(Integer::intValue).toArray();
		}
		return this.adjacentVerticesIndexedArray;
	}

	/**
	 * Works out the normal at each vertex, the normalised sum of the normals of its triangles
	 * weighted by their areas, and stores them in the geometry.
	 * @return the unit normal of each vertex.
	 */
	public Vector3f[] recalculateNormals()
	{
		final int nVertices = this.getVertexCount();
		final Vector3f[] normals = new Vector3f[nVertices];
		for (int v = 0; v < nVertices; v++)
			normals[v] = new Vector3f();
		final int[] indices = new int[this.getIndexCount()];
		this.getCoordinateIndices(0, indices);
		final Point3f p0 = new Point3f(), p1 = new Point3f(), p2 = new Point3f();
		final Vector3f e1 = new Vector3f(), e2 = new Vector3f(), n = new Vector3f();
		for (int t = 0; t < indices.length; t += 3)
		{
			this.getCoordinate(indices[t], p0);
			this.getCoordinate(indices[t + 1], p1);
			this.getCoordinate(indices[t + 2], p2);
			e1.sub(p1, p0);
			e2.sub(p2, p0);
			// The cross product is twice the area of the triangle, so adding it unnormalised
			// weights each normal by area. Counter-clockwise winding makes it point outwards.
			n.cross(e1, e2);
			for (int k = 0; k < 3; k++)
				normals[indices[t + k]].add(n);
		}
		for (int v = 0; v < nVertices; v++)
		{
			// A vertex in no triangle keeps a zero normal instead of the NaN that normalising zero
			// would give.
			if (normals[v].lengthSquared() > 0.0f)
				normals[v].normalize();
			this.setNormal(v, normals[v]);
		}
		// Each vertex uses its own normal, through the same indices as its coordinates.
		this.setNormalIndices(0, indices);
		return normals;
	}

	/**
	 * Gets the vector from a vertex to the mean position of its neighbours.
	 * @param vertex the position of the vertex.
	 * @param neighbours the indices of its neighbours.
	 * @return the vector.
	 */
	public Vector3f getNeighbourVector(Point3f vertex, int[] neighbours)
	{
		final Point3f mean = new Point3f();
		final Point3f p = new Point3f();
		for (int neighbour : neighbours)
		{
			this.getCoordinate(neighbour, p);
			mean.add(p);
		}
		// neighbours must not be empty.
		mean.scale(1.0f / neighbours.length);
		final Vector3f v = new Vector3f();
		v.sub(mean, vertex);
		return v;
	}

	/**
	 * Gets the component of a vector along a unit normal.
	 * @param normal the unit normal.
	 * @param v the vector.
	 * @return (v . normal) normal.
	 */
	public static Vector3f normalComponent(Vector3f normal, Vector3f v)
	{
		final Vector3f component = new Vector3f(normal);
		// normal must be of unit length, or the result is scaled by its squared length.
		component.scale(v.dot(normal));
		return component;
	}

	/**
	 * Gets the component of a vector across the normal.
	 * @param v the vector.
	 * @param normalComponent its component along the normal.
	 * @return v minus its normal component.
	 */
	public static Vector3f tangentialComponent(Vector3f v, Vector3f normalComponent)
	{
		final Vector3f component = new Vector3f();
		component.sub(v, normalComponent);
		return component;
	}

	/**
	 * Works out the local radius of curvature at each vertex, from the mean distance l to its
	 * neighbours and the normal component s of its neighbour vector: r = l^2 / (2 |s|). A flat
	 * neighbourhood gives Float.MAX_VALUE.
	 * @return the radius of curvature of each vertex.
	 */
	public float[] getRadiiOfCurvature()
	{
		final int nVertices = this.getVertexCount();
		// This also rewrites the normals stored in the geometry.
		final Vector3f[] normals = this.recalculateNormals();
		final int[][] adjacent = this.getAdjacentVerticesIndexedArray();
		final float[] radii = new float[nVertices];
		final Point3f p = new Point3f(), q = new Point3f();
		for (int v = 0; v < nVertices; v++)
		{
			this.getCoordinate(v, p);
			float l = 0.0f;
			for (int neighbour : adjacent[v])
			{
				this.getCoordinate(neighbour, q);
				l += p.distance(q);
			}
			l /= adjacent[v].length;
			final float s = Math.abs(this.getNeighbourVector(p, adjacent[v]).dot(normals[v]));
			// For a sphere of radius R, a neighbour at distance l lies about l^2 / (2R) off the
			// tangent plane; solving for R gives this. With l = 1 and s = 0.05, r = 1 / 0.1 = 10.
			radii[v] = s > 0.0f ? l * l / (2.0f * s) : Float.MAX_VALUE;
		}
		return radii;
	}

	/**
	 * @return the mean length of the edges.
	 */
	public float getLMean()
	{
		final int[][] adjacent = this.getAdjacentVerticesIndexedArray();
		final Point3f p = new Point3f(), q = new Point3f();
		double sum = 0.0;
		int n = 0;
		// Each edge is counted once from each end. Both the sum and the count are doubled, so the
		// mean is unchanged.
		for (int v = 0; v < adjacent.length; v++)
		{
			this.getCoordinate(v, p);
			for (int neighbour : adjacent[v])
			{
				this.getCoordinate(neighbour, q);
				sum += p.distance(q);
				n++;
			}
		}
		return n == 0 ? 0.0f : (float)(sum / n);
	}

	/**
	 * Sets the colour of a vertex, written to VRML with the surface.
	 * @param colour the colour.
	 * @param v the vertex index.
	 */
	public void setVertexColor(Color3b colour, int v)
	{
		if (this.vertexColours == null)
			this.vertexColours = new Color3b[this.getVertexCount()];
		// A copy is stored, so later changes to the caller's colour do not affect it.
		this.vertexColours[v] = new Color3b(colour);
	}

	/**
	 * @return the vertex colours, or null if none were set.
	 */
	Color3b[] getVertexColours()
	{
		return this.vertexColours;
	}

	/**
	 * Cuts the surface with the plane z = constant and returns the outlines, as irregular ROIs in
	 * the x-y coordinates of the surface. A vertex on the plane counts as above it.
	 * @param z the z of the plane.
	 * @param epsilon outline points closer than this to the previous point are left out.
	 * @return the outlines (IrregularROIs); empty if the plane misses the surface.
	 * @throws ROIException if an outline cannot be made into an ROI.
	 */
	public List getROIs(float z, float epsilon) throws ROIException
	{
		final int[] indices = new int[this.getIndexCount()];
		this.getCoordinateIndices(0, indices);
		final int nVertices = this.getVertexCount();
		final Point3f[] p = new Point3f[nVertices];
		for (int v = 0; v < nVertices; v++)
		{
			p[v] = new Point3f();
			this.getCoordinate(v, p[v]);
		}
		// each crossed triangle gives a segment from one crossed edge to another; the segments are
		// joined at shared edges, going round each triangle the same way
		final Map<Long, Long> next = new HashMap<>();
		for (int t = 0; t < indices.length; t += 3)
		{
			Long from = null, to = null;
			for (int e = 0; e < 3; e++)
			{
				final int a = indices[t + e], b = indices[t + (e + 1) % 3];
				// A vertex exactly on the plane counts as above. A crossed edge therefore always
				// has ends at different z, so the division below never meets a zero denominator.
				final boolean aAbove = p[a].z >= z, bAbove = p[b].z >= z;
				// Going round the triangle, from is the edge that passes downward and to is the
				// one that passes back up. The neighbouring triangle runs the shared edge the
				// other way, so this triangle's to is its from, and the segments chain into
				// outlines.
				if (aAbove && !bAbove)
					from = edgeKey(a, b);
				else if (!aAbove && bAbove)
					to = edgeKey(a, b);
			}
			if (from != null && to != null)
				next.put(from, to);
		}
		final List rois = new ArrayList();
		while (!next.isEmpty())
		{
			// Each outline starts at any edge left and follows the chain until it returns to the
			// start, or ends at null where the surface is open.
			final Long start = next.keySet().iterator().next();
			final List<double[]> outline = new ArrayList<>();
			Long edge = start;
			while (edge != null)
			{
				final int a = (int)(edge >> 32), b = (int)(edge & 0xffffffffL);
				// f is the fraction of the way from a to b at which the plane is crossed: with a.z
				// = 2, b.z = 6 and z = 3, f = 0.25.
				final float f = (z - p[a].z) / (p[b].z - p[a].z);
				final double x = p[a].x + f * (p[b].x - p[a].x), y = p[a].y + f * (p[b].y - p[a].y);
				final double[] last = outline.isEmpty() ? null : outline.get(outline.size() - 1);
				// The first point is always kept. Only consecutive points are compared with
				// epsilon; the last point is not compared with the first.
				if (last == null || Math.hypot(x - last[0], y - last[1]) >= epsilon)
					outline.add(new double[] {x, y});
				edge = next.remove(edge);
				if (start.equals(edge))
					break;
			}
			// Outlines with fewer than three points cannot form a polygon and are dropped.
			if (outline.size() >= 3)
			{
				final double[] xs = new double[outline.size()], ys = new double[outline.size()];
				for (int i = 0; i < xs.length; i++)
				{
					xs[i] = outline.get(i)[0];
					ys[i] = outline.get(i)[1];
				}
				rois.add(new IrregularROI(xs, ys, xs.length, ROIState.NORMAL));
			}
		}
		return rois;
	}

	/**
	 * @param a one vertex.
	 * @param b another vertex.
	 * @return a key for the edge between them, the same either way round.
	 */
	private static long edgeKey(int a, int b)
	{
		return (long)Math.min(a, b) << 32 | Math.max(a, b);
	}
}
