/*
 * Reads the surfaces of a VRML 2.0 file and serves them to the 3-D viewer as indexed triangle
 * geometry. The constructor tokenizes the whole file once. Each "point" list becomes the current
 * vertex array, and each following "coordIndex" list is fan-triangulated against it into one
 * surface, while the per-axis bounds are widened. Later, getGeometry drops triangles whose
 * centroid the cut-out removes and adds area-weighted vertex normals. The getFoV methods report
 * the bounding-box extent on each axis.
 */
package com.velsavia.geom3d;

import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Geometry;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * The surfaces of a VRML file, as the {@link VRMLWriter} writes them: the point list of each
 * Coordinate node and the coordIndex list of each IndexedFaceSet (faces of more than three
 * vertices are split into fans of triangles). Other nodes are skipped.
 */
class VRMLGeometry implements GeometryGenerator
{
	/** The coordinates of each surface, x, y, z for each vertex. */
	private final List<float[]> coordinates = new ArrayList<>();

	/** The triangles of each surface. */
	private final List<int[]> triangles = new ArrayList<>();

	/** The least and greatest coordinates. */
	private final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

	/**
	 * Reads a VRML file.
	 * @param file the file.
	 * @throws IOException if the file cannot be read, is not VRML or holds no surface.
	 */
	VRMLGeometry(File file) throws IOException
	{
		// Reading stops at the first failure, and the reader is closed on every path, including
		// the thrown header and list errors.
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			char[] header = new char[10];
			if (reader.read(header) < 10 || !new String(header).startsWith("#VRML V2.0"))
				throw new IOException(file.getName() + " is not a VRML 2.0 file");
			// The header has already been consumed, so the rest of its line (such as " utf8")
			// arrives as an ordinary word and is skipped.
			StreamTokenizer tokens = new StreamTokenizer(reader);
			tokens.resetSyntax();
			// Because resetSyntax removes number parsing, numbers arrive as words and readList
			// parses them itself. Brackets and braces are then made ordinary, so "point[" still
			// splits into "point" and "[".
			tokens.wordChars(33, 255);
			tokens.whitespaceChars(0, ' ');
			tokens.whitespaceChars(',', ',');
			tokens.commentChar('#');
			tokens.ordinaryChar('[');
			tokens.ordinaryChar(']');
			tokens.ordinaryChar('{');
			tokens.ordinaryChar('}');
			// The last point list is kept across IndexedFaceSets, so several coordIndex lists may
			// share one point list until a new "point" replaces it.
			float[] points = null;
			while (tokens.nextToken() != StreamTokenizer.TT_EOF)
			{
				if (tokens.ttype != StreamTokenizer.TT_WORD)
					continue;
				if (tokens.sval.equals("point"))
					points = readList(tokens, file);
				else if (tokens.sval.equals("coordIndex"))
				{
					if (points == null)
						throw new IOException("coordIndex before its points in " + file.getName());
					this.addFaces(points, readList(tokens, file), file);
				}
			}
		}
		// A file whose faces all have fewer than three vertices also ends here, because addFaces
		// keeps no surface without triangles.
		if (this.coordinates.isEmpty())
			throw new IOException("no surface in " + file.getName());
	}

	/**
	 * Reads a bracketed list of numbers.
	 */
	private static float[] readList(StreamTokenizer tokens, File file) throws IOException
	{
		// For example, "[ 0 1 2, -1 ]" yields {0, 1, 2, -1}. Any brace or end of file inside the
		// list is reported, not skipped.
		if (tokens.nextToken() != '[')
			throw new IOException("a list was expected in " + file.getName() + " at line " + tokens.lineno());
		float[] values = new float[1024];
		int n = 0;
		while (tokens.nextToken() != ']')
		{
			if (tokens.ttype != StreamTokenizer.TT_WORD)
				throw new IOException("unexpected end of list in " + file.getName() + " at line " + tokens.lineno());
			// The buffer starts at 1024 values and doubles when full. The final copy trims it to
			// exactly n values.
			if (n == values.length)
				values = java.util.Arrays.copyOf(values, 2 * n);
			try
			{
				values[n++] = Float.parseFloat(tokens.sval);
			}
			catch (NumberFormatException e)
			{
				throw new IOException("not a number in " + file.getName() + " at line " + tokens.lineno() + ": " + tokens.sval);
			}
		}
		return java.util.Arrays.copyOf(values, n);
	}

	/**
	 * Adds a surface from its points and face indices.
	 */
	private void addFaces(float[] points, float[] indices, File file) throws IOException
	{
		List<Integer> faces = new ArrayList<>();
		List<Integer> face = new ArrayList<>();
		int nPoints = points.length / 3;
		// The extra pass at i == indices.length acts as a -1, so a last face without a closing -1
		// is still emitted. Any negative index ends a face.
		for (int i = 0; i <= indices.length; i++)
		{
			int index = i < indices.length ? (int)indices[i] : -1;
			if (index >= 0)
			{
				if (index >= nPoints)
					throw new IOException("face index " + index + " out of range in " + file.getName());
				face.add(index);
				continue;
			}
			// Fan split: face 0 1 2 3 gives (0,1,2) and (0,2,3). Faces of one or two vertices give
			// nothing.
			for (int k = 1; k + 1 < face.size(); k++)
			{
				faces.add(face.get(0));
				faces.add(face.get(k));
				faces.add(face.get(k + 1));
			}
			face.clear();
		}
		if (faces.isEmpty())
			return;
		// Bounds take every point of a kept surface, even points that no face uses.
		for (int i = 0; i < points.length; i++)
		{
			this.min[i % 3] = Math.min(this.min[i % 3], points[i]);
			this.max[i % 3] = Math.max(this.max[i % 3], points[i]);
		}
		this.coordinates.add(points);
		this.triangles.add(faces.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * @return the number of triangles read.
	 */
	int getNTriangles()
	{
		// Counts every triangle read, before any cut-out is applied.
		int n = 0;
		for (int[] t : this.triangles)
			n += t.length / 3;
		return n;
	}

	@Override
	public List<Geometry> getGeometry(Point3f cutOutPoint, CutOutType cutOutType, CancellableThread.Flag flag)
		throws CancelledException
	{
		List<Geometry> geometries = new ArrayList<>();
		for (int s = 0; s < this.coordinates.size(); s++)
		{
			// Cancellation is checked once per surface, not per triangle.
			if (flag != null && flag.isSet())
				throw new CancelledException("VRML cancelled");
			float[] p = this.coordinates.get(s);
			int[] all = this.triangles.get(s);
			int[] kept = new int[all.length];
			int n = 0;
			for (int t = 0; t < all.length; t += 3)
			{
				// A triangle is kept or cut as a whole, by where its centroid lies.
				float x = (p[3 * all[t]] + p[3 * all[t + 1]] + p[3 * all[t + 2]]) / 3.0f;
				float y = (p[3 * all[t] + 1] + p[3 * all[t + 1] + 1] + p[3 * all[t + 2] + 1]) / 3.0f;
				float z = (p[3 * all[t] + 2] + p[3 * all[t + 1] + 2] + p[3 * all[t + 2] + 2]) / 3.0f;
				if (cutOutType == null || !cutOutType.isCutAway(x, y, z, cutOutPoint))
				{
					System.arraycopy(all, t, kept, n, 3);
					n += 3;
				}
			}
			if (n == 0)
				continue;
			// vertex normals: area-weighted sums of the normals of the triangles
			float[] normals = new float[p.length];
			Vector3f e1 = new Vector3f(), e2 = new Vector3f(), normal = new Vector3f();
			// Normals use all the surface's triangles, not just the kept ones, so cutting does not
			// change the shading of what remains. Each cross product's length is twice the
			// triangle's area, which is what weights the sum.
			for (int t = 0; t < all.length; t += 3)
			{
				int a = 3 * all[t], b = 3 * all[t + 1], c = 3 * all[t + 2];
				e1.set(p[b] - p[a], p[b + 1] - p[a + 1], p[b + 2] - p[a + 2]);
				e2.set(p[c] - p[a], p[c + 1] - p[a + 1], p[c + 2] - p[a + 2]);
				normal.cross(e1, e2);
				for (int v : new int[] {a, b, c})
				{
					normals[v] += normal.x;
					normals[v + 1] += normal.y;
					normals[v + 2] += normal.z;
				}
			}
			for (int v = 0; v < normals.length; v += 3)
			{
				normal.set(normals[v], normals[v + 1], normals[v + 2]);
				// Points that no triangle uses keep a zero normal instead of being normalized,
				// which would divide by zero.
				if (normal.lengthSquared() > 0.0f)
					normal.normalize();
				normals[v] = normal.x;
				normals[v + 1] = normal.y;
				normals[v + 2] = normal.z;
			}
			// The full point array is passed with only the kept indices, trimmed to n.
			geometries.add(IsoSurfaceGenerator.indexedTriangles(p, normals, java.util.Arrays.copyOf(kept, n)));
		}
		return geometries;
	}

	@Override
	public float getFoVX()
	{
		// For example, x values from -1 to 3 give 4. The constructor guarantees at least one
		// surface, so min and max are set.
		return this.max[0] - this.min[0];
	}

	@Override
	public float getFoVY()
	{
		return this.max[1] - this.min[1];
	}

	@Override
	public float getFoVZ()
	{
		return this.max[2] - this.min[2];
	}

	@Override
	public CoordinateHandedness getCoordinateHandedness()
	{
		return CoordinateHandedness.UNKNOWN;
	}
}
