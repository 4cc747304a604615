package com.velsavia.geom3d;

import java.io.PrintWriter;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3b;
import javax.vecmath.Point3f;

/**
 * Writes a triangle array as a VRML Shape node: every three vertices make a triangle.
 */
public class TriangleArrayVRMLWriter
{
	/** The triangles. */
	protected final GeometryArray geometry;

	/**
	 * Creates a writer of a triangle array.
	 * @param triangles the triangles.
	 */
	public TriangleArrayVRMLWriter(TriangleArray triangles)
	{
		this.geometry = triangles;
	}

	/**
	 * Creates a writer of another kind of geometry array.
	 * @param geometry the geometry.
	 */
	protected TriangleArrayVRMLWriter(GeometryArray geometry)
	{
		this.geometry = geometry;
	}

	/**
	 * @return the indices of the triangles' vertices, three for each triangle.
	 */
	protected int[] getIndices()
	{
		// Rounded down to whole triangles: 10 vertices give 9 indices. The leftover vertex is
		// still written as a point but is in no face.
		int[] indices = new int[this.geometry.getVertexCount() / 3 * 3];
		for (int i = 0; i < indices.length; i++)
			indices[i] = i;
		return indices;
	}

	/**
	 * @return the colour of each vertex, or null to use the material colour.
	 */
	protected Color3b[] getColours()
	{
		return null;
	}

	/**
	 * Writes the Shape node.
	 * @param out where to write.
	 */
	void write(PrintWriter out)
	{
		out.println("Shape {");
		out.println("  appearance Appearance { material Material { diffuseColor 0.8 0.8 0.8 } }");
		out.println("  geometry IndexedFaceSet {");
		// VRML viewers then draw both sides of each face, so a face is not hidden by its winding.
		out.println("    solid FALSE");
		out.println("    coord Coordinate { point [");
		Point3f p = new Point3f();
		int nVertices = this.geometry.getVertexCount();
		for (int v = 0; v < nVertices; v++)
		{
			this.geometry.getCoordinate(v, p);
			out.println("      " + p.x + " " + p.y + " " + p.z + (v < nVertices - 1 ? "," : ""));
		}
		out.println("    ] }");
		out.println("    coordIndex [");
		int[] indices = this.getIndices();
		for (int i = 0; i < indices.length; i += 3)
			out.println("      " + indices[i] + ", " + indices[i + 1] + ", " + indices[i + 2] + ", -1" + (i < indices.length - 3 ? "," : ""));
		out.println("    ]");
		Color3b[] colours = this.getColours();
		if (colours != null)
		{
			// Colours are matched to vertices in the same order as the points.
			out.println("    colorPerVertex TRUE");
			out.println("    color Color { color [");
			for (int v = 0; v < colours.length; v++)
			{
				// A vertex with no colour set is written as black.
				Color3b c = colours[v] == null ? new Color3b() : colours[v];
				// Color3b holds signed bytes, so & 0xff gives 0 to 255 before scaling to 0 to 1. A
				// byte of -1 becomes 255, which is written as 1.0.
				out.println("      " + (c.x & 0xff) / 255.0f + " " + (c.y & 0xff) / 255.0f + " " + (c.z & 0xff) / 255.0f + (v < colours.length - 1 ? "," : ""));
			}
			out.println("    ] }");
		}
		out.println("  }");
		out.println("}");
	}
}
