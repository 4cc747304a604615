package com.velsavia.geom3d;

import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Color3b;

/**
 * Writes an indexed triangle array as a VRML Shape node, with the vertex colours of a
 * {@link TessellatedSphere} if they were set.
 */
public class IndexedTriangleArrayVRMLWriter extends TriangleArrayVRMLWriter
{
	/**
	 * Creates a writer of an indexed triangle array.
	 * @param triangles the triangles.
	 */
	public IndexedTriangleArrayVRMLWriter(IndexedTriangleArray triangles)
	{
		super(triangles);
	}

	@Override
	protected int[] getIndices()
	{
		// The constructor takes only an IndexedTriangleArray, so this cast holds. The array holds
		// one index per triangle corner.
		IndexedTriangleArray triangles = (IndexedTriangleArray)this.geometry;
		int[] indices = new int[triangles.getIndexCount()];
		// Reading the indices of a live or compiled array needs ALLOW_COORDINATE_INDEX_READ, which
		// IsoSurfaceGenerator.indexedTriangles sets.
		triangles.getCoordinateIndices(0, indices);
		return indices;
	}

	@Override
	protected Color3b[] getColours()
	{
		if (this.geometry instanceof TessellatedSphere)
			return ((TessellatedSphere)this.geometry).getVertexColours();
		// Null for any geometry that is not a TessellatedSphere.
		return null;
	}
}
