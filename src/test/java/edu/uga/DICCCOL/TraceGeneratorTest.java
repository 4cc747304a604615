package edu.uga.DICCCOL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs TraceGenerator on a surface and fibres written here as legacy ASCII VTK: a flat 5 x 5 grid
 * of points 2 mm apart, three fibres that rise straight up (+z) from its centre point and one that
 * runs along +x from its corner.
 */
class TraceGeneratorTest
{
	@TempDir
	File dir;

	/** Writes the surface, the fibres and the seed list (centre point 12, corner point 0). */
	private void writeData() throws IOException
	{
		StringBuilder s = new StringBuilder("# vtk DataFile Version 3.0\nsurface\nASCII\nDATASET POLYDATA\nPOINTS 25 float\n");
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 5; i++)
				s.append(2 * i).append(' ').append(2 * j).append(" 0\n");
		// The 4 x 4 squares are each split into two triangles, 32 polygons. Each is written as 4
		// numbers (the count and three indices), 128 in all.
		s.append("POLYGONS 32 128\n");
		for (int j = 0; j < 4; j++)
			for (int i = 0; i < 4; i++)
			{
				// a is a square's lower-left corner: a + 1 lies to its right, a + 5 above it and a
				// + 6 diagonally across.
				int a = 5 * j + i;
				s.append("3 ").append(a).append(' ').append(a + 1).append(' ').append(a + 6).append('\n');
				s.append("3 ").append(a).append(' ').append(a + 6).append(' ').append(a + 5).append('\n');
			}
		Files.writeString(new File(this.dir, "surf.vtk").toPath(), s);

		List<float[][]> fibres = new ArrayList<float[][]>();
		// Centre point 12 lies at (4, 4, 0). The first two fibres start within 2 mm of it. The
		// third ends at (4, 4.5, 0.5) after 30 steps down. The fourth starts 0.3 mm above point 0.
		float[][] starts = {{4, 4, 0.5f}, {4.5f, 4, 0.5f}, {4, 4.5f, 30.5f}, {0, 0, 0.3f}};
		float[][] steps = {{0, 0, 1}, {0, 0, 1}, {0, 0, -1}, {1, 0, 0}}; // the third is stored top-down
		for (int f = 0; f < 4; f++)
		{
			float[][] fibre = new float[31][];
			for (int k = 0; k < 31; k++)
				fibre[k] = new float[]{starts[f][0] + k * steps[f][0], starts[f][1] + k * steps[f][1], starts[f][2] + k * steps[f][2]};
			fibres.add(fibre);
		}
		StringBuilder v = new StringBuilder("# vtk DataFile Version 3.0\nfibres\nASCII\nDATASET POLYDATA\nPOINTS 124 float\n");
		for (float[][] fibre : fibres)
			for (float[] p : fibre)
				v.append(p[0]).append(' ').append(p[1]).append(' ').append(p[2]).append('\n');
		// Each of the 4 lines is written as 32 numbers (the count 31 and its indices), 128 in all.
		v.append("LINES 4 128\n");
		for (int f = 0; f < 4; f++)
		{
			v.append("31");
			for (int k = 0; k < 31; k++)
				v.append(' ').append(31 * f + k);
			v.append('\n');
		}
		Files.writeString(new File(this.dir, "fibers.vtk").toPath(), v);
		// The seeds are surface point indices, one a line.
		Files.writeString(new File(this.dir, "seeds.txt").toPath(), "12\n0\n");
	}

	private String path(String name)
	{
		return new File(this.dir, name).getPath();
	}

	/**
	 * The fibres at the centre give trace points all pointing up, so the whole density falls in
	 * the first polar band; the fibre at the corner points along +x, on the equator. The fibres
	 * and trace points of each seed are written as VTK.
	 */
	@Test
	void traceMapsOfTheSeeds() throws Exception
	{
		this.writeData();
		TraceGenerator.main(new String[]{"-s", path("surf.vtk"), "-f", path("fibers.vtk"), "-pl", path("seeds.txt"),
										 "-r", "1", "-o", path("out"), "-of", "-op", "-ov"});

		List<String> rows = Files.readAllLines(new File(this.dir, "out_TracemapFeatures.txt").toPath());
		assertEquals(2, rows.size());
		String[] centre = rows.get(0).trim().split(" "), corner = rows.get(1).trim().split(" ");
		// There are 144 values, indexed band * 12 + sector, which gives 12 bands of 12 sectors.
		assertEquals(144, centre.length);
		// up (0, 0, 1): polar band 0; its azimuth atan2(0, 0) + pi falls in sector 6
		assertEquals(1.0f, Float.parseFloat(centre[6]), 1e-6f);
		// along +x: polar band 6 (the equator), sector 6
		assertEquals(1.0f, Float.parseFloat(corner[6 * 12 + 6]), 1e-6f);

		String fibres = Files.readString(new File(this.dir, "out.seed.12.vtk").toPath());
		// The centre's 3 fibres hold 3 x 31 = 93 points. Their line list is 3 x (31 + 1) = 96
		// numbers.
		assertTrue(fibres.contains("POINTS 93 float"), "three fibres of 31 points at the centre");
		assertTrue(fibres.contains("LINES 3 96"));
		String points = Files.readString(new File(this.dir, "out.seed.12.TracemapPoints.vtk").toPath());
		// Each vertex is written as 2 numbers (the count 1 and its index), so 30 vertices make 60.
		assertTrue(points.contains("VERTICES 30 60"), "ten 3 mm steps on each fibre");
	}

	/**
	 * A fibre file that refers to a point it does not hold is refused, and no features are
	 * written.
	 */
	@Test
	void malformedVtkFileIsRefused() throws Exception
	{
		this.writeData();
		Files.writeString(new File(this.dir, "fibers.vtk").toPath(),
						  "# vtk DataFile Version 3.0\nbad\nASCII\nDATASET POLYDATA\nPOINTS 2 float\n0 0 0\n1 1 1\nLINES 1 4\n3 0 1 7\n");
		// main must report the bad file without throwing, or this call would end the test.
		TraceGenerator.main(new String[]{"-s", path("surf.vtk"), "-f", path("fibers.vtk"), "-pl", path("seeds.txt"),
										 "-o", path("out"), "-ov"});
		assertFalse(new File(this.dir, "out_TracemapFeatures.txt").exists());
	}
}
