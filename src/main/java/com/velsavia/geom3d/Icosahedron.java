package com.velsavia.geom3d;

import com.velsavia.platform.ExitCode;

import javax.vecmath.Point3f;

/**
 * An Icosahedron is a specialised TessellatedSphere.
 *
 */
public class Icosahedron extends TessellatedSphere
{

	// private constants
	private static final double sqrt5 = java.lang.StrictMath.sqrt(5.0);
	/**
	 * 1.2566370614359172 rad is 72 degrees, and 2.5132741228718345 rad is 144 degrees; these place
	 * the two rings of five vertices at equal angular steps about the x-axis.
	 */
	private static final double cos72 = java.lang.StrictMath.cos(1.2566370614359172);
	private static final double sin72 = java.lang.StrictMath.sin(1.2566370614359172);
	private static final double cos144 = java.lang.StrictMath.cos(2.5132741228718345);
	private static final double sin144 = java.lang.StrictMath.sin(2.5132741228718345);

	/**
	 * Creates an Icosahedron of unit radius centred at the origin.
	 */
	public Icosahedron()
	{
		this(1.0f, new Point3f(0.0f, 0.0f, 0.0f));
	}

	/**
	 * Creates an Icosahedron of given radius, centred at the origin.
	 *
	 * @param r           the radius of the Icosahedron.
	 * @param theCentre the centre of the sphere (not used).
	 */
	public Icosahedron(float r, Point3f theCentre)
	{
		// call the superclass constructor
		super(12, 60);

		// create the points that lie on the radius vector
		Point3f[] vertices = new Point3f[12];
		vertices[0] = new Point3f(1.0f, 0.0f, 0.0f);
		// The two rings sit at x = ±1/sqrt5 with ring radius 2/sqrt5, so each vertex has x² + y² +
		// z² = 1/5 + 4/5 = 1 and lies on the unit sphere before scaling.
		vertices[1] = new Point3f((float) (1.0 / sqrt5), (float) (2.0 / sqrt5), 0.0f);
		vertices[2] = new Point3f((float) (1.0 / sqrt5), (float) (1.0 * cos72 * 2.0 / sqrt5), (float) (1.0 * sin72 * 2.0 / sqrt5));
		vertices[3] = new Point3f((float) (1.0 / sqrt5), (float) (1.0 * cos144 * 2.0 / sqrt5), (float) (1.0 * sin144 * 2.0 / sqrt5));
		vertices[4] = new Point3f((float) (1.0 / sqrt5), (float) (1.0 * cos144 * 2.0 / sqrt5), (float) (-1.0 * sin144 * 2.0 / sqrt5));
		vertices[5] = new Point3f((float) (1.0 / sqrt5), (float) (1.0 * cos72 * 2.0 / sqrt5), (float) (-1.0 * sin72 * 2.0 / sqrt5));
		// The lower ring is the upper ring reflected through the origin (vertex 6 = -vertex 3,
		// etc.), which staggers it by 36 degrees relative to the upper ring.
		vertices[6] = new Point3f((float) (-1.0 / sqrt5), (float) (-1.0 * cos144 * 2.0 / sqrt5), (float) (-1.0 * sin144 * 2.0 / sqrt5));
		vertices[7] = new Point3f((float) (-1.0 / sqrt5), (float) (-1.0 * cos144 * 2.0 / sqrt5), (float) (1.0 * sin144 * 2.0 / sqrt5));
		vertices[8] = new Point3f((float) (-1.0 / sqrt5), (float) (-1.0 * cos72 * 2.0 / sqrt5), (float) (1.0 * sin72 * 2.0 / sqrt5));
		vertices[9] = new Point3f((float) (-1.0 / sqrt5), (float) (-2.0 / sqrt5), 0.0f);
		vertices[10] = new Point3f((float) (-1.0 / sqrt5), (float) (-1.0 * cos72 * 2.0 / sqrt5), (float) (-1.0 * sin72 * 2.0 / sqrt5));
		vertices[11] = new Point3f(-1.0f, 0.0f, 0.0f);

		// scale to the radius
		for (Point3f vertex : vertices)
		{
			// Scaling happens about the origin, so the centre argument has no effect and every
			// vertex stays at distance r from the origin.
			vertex.scale(r);
		}

		// store these in a Coordinates
		this.setCoordinates(0, vertices);

		// store the triangle vertex indices
		int[] indices = {
			// top set of 5 facets
			0, 1, 2,
			0, 2, 3,
			0, 3, 4,
			0, 4, 5,
			0, 5, 1,
			// level 1
			1, 7, 2,
			2, 8, 3,
			3, 9, 4,
			4, 10, 5,
			5, 6, 1,
			// level 2
			1, 6, 7,
			2, 7, 8,
			3, 8, 9,
			4, 9, 10,
			5, 10, 6,
			// bottom set of 5 facets
			11, 10, 9,
			11, 9, 8,
			11, 8, 7,
			11, 7, 6,
			11, 6, 10
		};

		// The 20 triangles here fill the 60 index slots reserved by the superclass constructor; a
		// change to either count has to be matched in the other.
		this.setCoordinateIndices(0, indices);
	} // constructor

	/**
	 * Returns a two-dimensional array of vertex coordinate indices, organised by vertex index and valence.
	 * <p>
	 * The array returned is an array of arrays. The first index corresponds to
	 * an index into the array of vertex coordinates.
	 *
	 * @return a two-dimensional array arranged as described above.
	 */
	@Override
	public int[][] getAdjacentVerticesIndexedArray()
	{
		// The hand-built table only holds while the mesh is still the 12-vertex icosahedron; once
		// the mesh has any other vertex count, the superclass computes adjacency generally.
		if (this.getVertexCount() != 12)
		{
			return super.getAdjacentVerticesIndexedArray();
		}

		// more efficient method
		if (adjacentVerticesIndexedArray == null)
		{
			// Every icosahedron vertex has exactly five neighbours, so each row has a fixed length
			// of 5; the table is built on first call and reused after that.
			adjacentVerticesIndexedArray = new int[12][5];

			// vertex 0
			adjacentVerticesIndexedArray[0][0] = 1;
			// Each row lists the neighbours in order around the vertex, and each consecutive pair,
			// including last to first, is an edge of a facet in the index array, e.g. row 0 gives
			// 1-2, 2-3, ..., 5-1.
			adjacentVerticesIndexedArray[0][1] = 2;
			adjacentVerticesIndexedArray[0][2] = 3;
			adjacentVerticesIndexedArray[0][3] = 4;
			adjacentVerticesIndexedArray[0][4] = 5;

			// vertex 1
			adjacentVerticesIndexedArray[1][0] = 0;
			adjacentVerticesIndexedArray[1][1] = 5;
			adjacentVerticesIndexedArray[1][2] = 6;
			adjacentVerticesIndexedArray[1][3] = 7;
			adjacentVerticesIndexedArray[1][4] = 2;

			// vertex 2
			adjacentVerticesIndexedArray[2][0] = 0;
			adjacentVerticesIndexedArray[2][1] = 1;
			adjacentVerticesIndexedArray[2][2] = 7;
			adjacentVerticesIndexedArray[2][3] = 8;
			adjacentVerticesIndexedArray[2][4] = 3;

			// vertex 3
			adjacentVerticesIndexedArray[3][0] = 0;
			adjacentVerticesIndexedArray[3][1] = 2;
			adjacentVerticesIndexedArray[3][2] = 8;
			adjacentVerticesIndexedArray[3][3] = 9;
			adjacentVerticesIndexedArray[3][4] = 4;

			// vertex 4
			adjacentVerticesIndexedArray[4][0] = 0;
			adjacentVerticesIndexedArray[4][1] = 3;
			adjacentVerticesIndexedArray[4][2] = 9;
			adjacentVerticesIndexedArray[4][3] = 10;
			adjacentVerticesIndexedArray[4][4] = 5;

			// vertex 5
			adjacentVerticesIndexedArray[5][0] = 0;
			adjacentVerticesIndexedArray[5][1] = 4;
			adjacentVerticesIndexedArray[5][2] = 10;
			adjacentVerticesIndexedArray[5][3] = 6;
			adjacentVerticesIndexedArray[5][4] = 1;

			// vertex 6
			adjacentVerticesIndexedArray[6][0] = 1;
			adjacentVerticesIndexedArray[6][1] = 5;
			adjacentVerticesIndexedArray[6][2] = 10;
			adjacentVerticesIndexedArray[6][3] = 11;
			adjacentVerticesIndexedArray[6][4] = 7;

			// vertex 7
			adjacentVerticesIndexedArray[7][0] = 1;
			adjacentVerticesIndexedArray[7][1] = 6;
			adjacentVerticesIndexedArray[7][2] = 11;
			adjacentVerticesIndexedArray[7][3] = 8;
			adjacentVerticesIndexedArray[7][4] = 2;

			// vertex 8
			adjacentVerticesIndexedArray[8][0] = 7;
			adjacentVerticesIndexedArray[8][1] = 11;
			adjacentVerticesIndexedArray[8][2] = 9;
			adjacentVerticesIndexedArray[8][3] = 3;
			adjacentVerticesIndexedArray[8][4] = 2;

			// vertex 9
			adjacentVerticesIndexedArray[9][0] = 3;
			adjacentVerticesIndexedArray[9][1] = 4;
			adjacentVerticesIndexedArray[9][2] = 10;
			adjacentVerticesIndexedArray[9][3] = 11;
			adjacentVerticesIndexedArray[9][4] = 8;

			// vertex 10
			adjacentVerticesIndexedArray[10][0] = 9;
			adjacentVerticesIndexedArray[10][1] = 11;
			adjacentVerticesIndexedArray[10][2] = 6;
			adjacentVerticesIndexedArray[10][3] = 5;
			adjacentVerticesIndexedArray[10][4] = 4;

			// vertex 11
			adjacentVerticesIndexedArray[11][0] = 10;
			adjacentVerticesIndexedArray[11][1] = 9;
			adjacentVerticesIndexedArray[11][2] = 8;
			adjacentVerticesIndexedArray[11][3] = 7;
			adjacentVerticesIndexedArray[11][4] = 6;
		}
		return adjacentVerticesIndexedArray;
	} // getAdjacentVerticesIndexedArray()

	public static void main(String[] args)
	{
		System.out.print("Testing Icosahedron: ");

		final float r = 100.0f;
		final Point3f c = new Point3f(0.0f, 0.0f, 0.0f);
		TessellatedSphere sphere = new Icosahedron(r, c);
		try
		{
			for (int i = 0; i < 6; i++)
			{
				String filename = "ico" + Integer.toString(i) + ".wrl";
				VRMLWriter vrmlWriter = new VRMLWriter(filename);
				vrmlWriter.writeVRML(sphere);
				// Each pass writes the current mesh and then replaces it with a finer tessellation
				// at the same radius and centre, so file i holds the result after i tessellation
				// steps.
				sphere = sphere.tessellate(r, c);
				System.out.println("Tessellated to " + sphere.getNTriangles() + " triangles -> " + filename);
				vrmlWriter.close();
			}

			System.out.println("***PASSED***");
		} catch (Exception e)
		{
			e.printStackTrace();
			// A failure in any pass ends the run with the unit-test failure exit code, and the
			// files already written are kept.
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

	} // main() method

}
