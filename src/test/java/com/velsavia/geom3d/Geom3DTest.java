/*
 * Builds small synthetic volumes and checks, without a window, the surfaces IsoSurfaceGenerator
 * makes from them. The volumes are a distance field whose zero level is a sphere, a cube mask and
 * stacks of square ROIs, and the checks cover size, extent, closure and facing, mostly through
 * assertClosedAndOutward. Further tests round-trip a surface through VRMLWriter and VRMLGeometry
 * and check tessellated spheres for counts, normals, curvature and cut outlines. They also cover
 * Cuboid resampling about its centre, and the composition, inversion, grid transform and text
 * format of AffineTransform3D.
 */
package com.velsavia.geom3d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.j3d.Geometry;
import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The geometry of the 3-D viewer without a window: iso-surfaces of a known sphere and of ROIs,
 * VRML written and read back, tessellated spheres, the resampling cuboid and affine transforms.
 */
class Geom3DTest
{
	/** A 24-voxel cube of 1 mm voxels whose value is 10 minus the distance from the centre. */
	static MultiSliceImage sphereImage(int n, float radius) throws Exception
	{
		MultiSliceImage image = new UNCImage(UNCPixFormat.REAL, 3, new int[] {n, n, n});
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		float[] pixels = new float[n * n * n];
		// c is the centre in voxel units, so for n=24 it is 11.5, between voxels; each value is
		// radius minus the distance from c, so level 0 is a sphere of that radius and level L a
		// sphere of radius minus L.
		float c = (n - 1) / 2.0f;
		for (int k = 0; k < n; k++)
			for (int j = 0; j < n; j++)
				for (int i = 0; i < n; i++)
					pixels[(k * n + j) * n + i] = radius - (float)Math.sqrt((i - c) * (i - c) + (j - c) * (j - c) + (k - c) * (k - c));
		image.putPix(pixels);
		return image;
	}

	/** Checks that a surface is closed (each edge in two triangles, once each way) and faces outwards. */
	private static void assertClosedAndOutward(IndexedTriangleArray surface, Point3f centre)
	{
		int[] indices = new int[surface.getIndexCount()];
		surface.getCoordinateIndices(0, indices);
		Map<Long, Integer> directedEdges = new HashMap<>();
		Point3f[] p = {new Point3f(), new Point3f(), new Point3f()};
		int outward = 0;
		for (int t = 0; t < indices.length; t += 3)
		{
			for (int e = 0; e < 3; e++)
				directedEdges.merge((long)indices[t + e] << 32 | indices[t + (e + 1) % 3], 1, Integer::sum);
			for (int v = 0; v < 3; v++)
				surface.getCoordinate(indices[t + v], p[v]);
			Vector3f e1 = new Vector3f(), e2 = new Vector3f(), n = new Vector3f(), r = new Vector3f();
			e1.sub(p[1], p[0]);
			e2.sub(p[2], p[0]);
			n.cross(e1, e2);
			r.sub(p[0], centre);
			// The cross product of two edges gives the normal set by the winding; a positive dot
			// with the vector from the centre means it points away, which holds for convex
			// surfaces around the given centre.
			if (n.dot(r) > 0.0f)
				outward++;
		}
		for (Map.Entry<Long, Integer> edge : directedEdges.entrySet())
		{
			// Swapping the two 32-bit halves gives the key of the same edge run the other way.
			long reverse = (edge.getKey() & 0xffffffffL) << 32 | (edge.getKey() >>> 32);
			assertEquals(1, edge.getValue(), "an edge is used twice the same way");
			assertEquals(1, directedEdges.getOrDefault(reverse, 0), "an edge has no opposite: the surface is open");
		}
		assertEquals(indices.length / 3, outward, "some triangles face inwards");
	}

	@Test
	void isoSurfaceOfSphereHasItsRadiusAndExtent() throws Exception
	{
		IsoSurfaceGenerator generator = new IsoSurfaceGenerator(sphereImage(24, 8.0f), null);
		generator.setLevel(0.0f, 0, null);
		List<Geometry> geometries = generator.getGeometry(null, CutOutType.NONE, null);
		assertEquals(1, geometries.size());
		IndexedTriangleArray surface = (IndexedTriangleArray)geometries.get(0);
		// More than 500 triangles for a radius of 8 voxels shows a fine mesh.
		assertTrue(surface.getIndexCount() / 3 > 500);
		Point3f p = new Point3f();
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		for (int v = 0; v < surface.getVertexCount(); v++)
		{
			surface.getCoordinate(v, p);
			// Distances are taken from the origin, so the test expects the volume centre to sit at
			// the origin in mm.
			float r = p.distance(new Point3f());
			assertEquals(8.0f, r, 0.1f, "vertex off the sphere");
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
		}
		// The x extent must be the diameter, 2 * 8 = 16 mm.
		assertEquals(16.0f, maxX - minX, 0.3f);
		assertClosedAndOutward(surface, new Point3f());
		// The field of view is 24 voxels of 1 mm.
		assertEquals(24.0f, generator.getFoVX(), 0.0f);

		// a higher level gives a smaller sphere; a cut-away octant removes about an eighth
		generator.setLevel(4.0f, 0, null);
		surface = (IndexedTriangleArray)generator.getGeometry(null, null, null).get(0);
		surface.getCoordinate(0, p);
		// With values of 8 minus the distance, level 4 lies at radius 8 - 4 = 4.
		assertEquals(4.0f, p.distance(new Point3f()), 0.1f);
		int all = surface.getIndexCount();
		int cut = ((IndexedTriangleArray)generator.getGeometry(new Point3f(), CutOutType.OCTANT, null).get(0)).getIndexCount();
		// Cutting an octant at the origin leaves about 7/8 of the triangles, within 5 percent.
		assertEquals(7.0 / 8.0, (double)cut / all, 0.05);
		// setLevel with 1 as its second argument is refused for this image.
		assertThrows(com.velsavia.loadableimage.InvalidImageException.class, () -> generator.setLevel(0.0f, 1, null));
	}

	@Test
	void isoSurfaceOfNothingIsEmptyOfAMaskIsNotAndFlatImageIsRefused() throws Exception
	{
		IsoSurfaceGenerator generator = new IsoSurfaceGenerator(sphereImage(8, 2.0f), null);
		// Values in this volume are at most 2 minus a distance, so level 100 is never reached and
		// there is no geometry.
		generator.setLevel(100.0f, 0, null);
		assertTrue(generator.getGeometry(null, CutOutType.NONE, null).isEmpty());
		// a binary image thresholded at its maximum (the dialog's default for a mask) has a surface
		MultiSliceImage mask = new UNCImage(UNCPixFormat.REAL, 3, new int[] {8, 8, 8});
		float[] pixels = new float[512];
		// Sets a 4-voxel cube, indices 2 to 5 on each axis, to 1000 and leaves the rest at 0.
		for (int k = 2; k < 6; k++)
			for (int j = 2; j < 6; j++)
				for (int i = 2; i < 6; i++)
					pixels[(k * 8 + j) * 8 + i] = 1000.0f;
		mask.putPix(pixels);
		IsoSurfaceGenerator maskSurface = new IsoSurfaceGenerator(mask, null);
		maskSurface.setLevel(1000.0f, 0, null);
		assertEquals(1, maskSurface.getGeometry(null, CutOutType.NONE, null).size());
		MultiSliceImage flat = new UNCImage(UNCPixFormat.REAL, 3, new int[] {1, 8, 8});
		// A single slice holds no volume, and construction fails.
		assertThrows(InstantiationException.class, () -> new IsoSurfaceGenerator(flat, null));
	}

	@Test
	void surfaceOfROIsSpansTheirOutlinesAndSlices() throws Exception
	{
		IsoSurfaceGenerator generator = new IsoSurfaceGenerator(sphereImage(24, 8.0f), null);
		List<ROI> rois = new ArrayList<>();
		// Eight slices, 8 to 15, each get the same 10 mm square centred on the origin.
		for (int s = 8; s <= 15; s++)
		{
			ROI square = new IrregularROI(new double[] {-5, 5, 5, -5}, new double[] {-5, -5, 5, 5}, 4, ROIState.NORMAL);
			square.setSlice(s);
			rois.add(square);
		}
		// This overload builds a surface from the ROIs instead of from a level.
		IndexedTriangleArray surface = (IndexedTriangleArray)generator.getGeometry(rois, null).get(0);
		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		float[] p = new float[3];
		for (int v = 0; v < surface.getVertexCount(); v++)
		{
			surface.getCoordinate(v, p);
			for (int d = 0; d < 3; d++)
			{
				min[d] = Math.min(min[d], p[d]);
				max[d] = Math.max(max[d], p[d]);
			}
		}
		// the voxels covered run from -4.5 to 4.5 mm; the surface lies half way to the next voxel
		assertEquals(10.0f, max[0] - min[0], 0.01f);
		assertEquals(10.0f, max[1] - min[1], 0.01f);
		// slices 8 to 15 are 8 voxels deep
		assertEquals(8.0f, max[2] - min[2], 0.01f);
		// The slab's centre in z is the midpoint of its extent, since the ROI slices are not
		// centred on the origin.
		assertClosedAndOutward(surface, new Point3f(0.0f, 0.0f, (min[2] + max[2]) / 2.0f));
	}

	@Test
	void isoSurfaceWrittenAsVRMLReadsBack(@TempDir Path dir) throws Exception
	{
		IsoSurfaceGenerator generator = new IsoSurfaceGenerator(sphereImage(16, 5.0f), null);
		generator.setLevel(0.0f, 0, null);
		IndexedTriangleArray surface = (IndexedTriangleArray)generator.getGeometry(null, CutOutType.NONE, null).get(0);
		File file = dir.resolve("sphere.wrl").toFile();
		VRMLWriter writer = new VRMLWriter(file);
		writer.writeVRML(new IndexedTriangleArrayVRMLWriter(surface));
		// Closing the writer completes the file before it is read back.
		writer.close();
		VRMLGeometry read = new VRMLGeometry(file);
		// The triangle count and index order must survive the round trip, and the field of view is
		// the 10 mm diameter of the radius-5 sphere.
		assertEquals(surface.getIndexCount() / 3, read.getNTriangles());
		assertEquals(10.0f, read.getFoVX(), 0.2f);
		IndexedTriangleArray back = (IndexedTriangleArray)read.getGeometry(null, CutOutType.NONE, null).get(0);
		int[] a = new int[surface.getIndexCount()], b = new int[back.getIndexCount()];
		surface.getCoordinateIndices(0, a);
		back.getCoordinateIndices(0, b);
		assertArrayEquals(a, b);

		File notVRML = dir.resolve("bad.wrl").toFile();
		// A file with a VRML header but no coordinates is refused with an IOException.
		java.nio.file.Files.write(notVRML.toPath(), "#VRML V2.0 utf8\nShape { geometry IndexedFaceSet { coordIndex [ 0 1 2 -1 ] } }".getBytes(StandardCharsets.UTF_8));
		assertThrows(java.io.IOException.class, () -> new VRMLGeometry(notVRML));
	}

	@Test
	void tessellationCountsAndSphere() throws Exception
	{
		TessellatedSphere sphere = new Icosahedron(100.0f, new Point3f());
		// An icosahedron has 12 vertices.
		assertEquals(12, sphere.getVertexCount());
		for (int level = 1; level <= 3; level++)
		{
			sphere = sphere.tessellate(100.0f, new Point3f());
			// Each tessellation splits every triangle into four, so level L has 20*4^L triangles
			// and, for a closed sphere, 10*4^L + 2 vertices; level 2 gives 320 and 162.
			int f = 1 << (2 * level);
			assertEquals(20 * f, sphere.getNTriangles());
			assertEquals(10 * f + 2, sphere.getVertexCount());
			for (int[] neighbours : sphere.getAdjacentVerticesIndexedArray())
				assertTrue(neighbours.length == 5 || neighbours.length == 6);
		}
		Point3f p = new Point3f();
		for (int v = 0; v < sphere.getVertexCount(); v++)
		{
			sphere.getCoordinate(v, p);
			assertEquals(100.0f, p.distance(new Point3f()), 0.01f);
		}
		assertClosedAndOutward(sphere, new Point3f());

		Point3f centre = new Point3f(10.0f, -20.0f, 30.0f);
		TessellatedSphere placed = TessellatedSphere.getInstance(50.0f, centre, 100);
		// 320 is the level-2 triangle count from the loop above.
		assertEquals(320, placed.getNTriangles());
		Vector3f[] normals = placed.recalculateNormals();
		for (int v = 0; v < placed.getVertexCount(); v++)
		{
			placed.getCoordinate(v, p);
			assertEquals(50.0f, p.distance(centre), 0.01f);
			Vector3f radial = new Vector3f();
			radial.sub(p, centre);
			radial.normalize();
			// A dot product above 0.95 keeps each normal within about 18 degrees of the radial
			// direction.
			assertTrue(radial.dot(normals[v]) > 0.95f);
		}
		// a sphere's radius of curvature is its radius, within the coarseness of the mesh
		for (float r : placed.getRadiiOfCurvature())
			assertEquals(50.0f, r, 5.0f);
		// the plane through the centre cuts one outline of the sphere's radius
		List rois = placed.getROIs(30.0f, 0.1f);
		assertEquals(1, rois.size());
		for (java.awt.geom.Point2D q : ((IrregularROI)rois.get(0)).getVertices())
			assertEquals(50.0f, q.distance(10.0, -20.0), 2.5f);
		// The sphere spans z from -20 to 80, so a plane at 100 cuts nothing.
		assertTrue(placed.getROIs(100.0f, 0.1f).isEmpty());
	}

	@Test
	void cuboidKeepsCentreWhenResampled() throws Exception
	{
		Cuboid volume = new Cuboid(-10.0f, -20.0f, -5.0f, new Vector3f(20.0f, 0.0f, 0.0f), new Vector3f(0.0f, 40.0f, 0.0f),
		                           new Vector3f(0.0f, 0.0f, 10.0f), 10, 20, 5);
		// Each pixel size is 2 mm: 20 mm over 10 samples, 40 over 20 and 10 over 5.
		assertArrayEquals(new float[] {2.0f, 2.0f, 2.0f}, volume.getPixelSizes(), 1e-6f);
		// The first pixel centre lies half a pixel in from the corner: -10+1, -20+1 and -5+1.
		assertEquals(new Point3f(-9.0f, -19.0f, -4.0f), volume.getFirstPixelLocation());
		Cuboid copy = (Cuboid)volume.clone();
		copy.setPixelSizes(new float[] {1.0f, 2.0f, 2.0f});
		// A 1 mm x pixel over the same 20 mm needs 20 samples, and the centre stays at the origin.
		assertArrayEquals(new int[] {20, 20, 5}, copy.getNSamples());
		assertEquals(new Point3f(), copy.getCentre());
		copy.setNSamples(2, 10);
		// Ten slices keep the 2 mm slice size, so the depth grows to 20 mm about the unchanged
		// centre.
		assertEquals(20.0f, copy.getNSlices() * copy.getPixelZSize(), 1e-5f);
		assertEquals(new Point3f(), copy.getCentre());
		// The original must keep its 10 x samples after the copy is changed.
		assertArrayEquals(new int[] {10, 20, 5}, volume.getNSamples(), "the clone is not deep");
		float[] slice = volume.getSlice(2);
		// Slice 2 holds x, y and z for each of 10*20 pixels, and its first point is at z = -4 +
		// 2*2 = 0.
		assertEquals(3 * 10 * 20, slice.length);
		assertArrayEquals(new float[] {-9.0f, -19.0f, 0.0f}, java.util.Arrays.copyOf(slice, 3), 1e-5f);
		// The YZ plane holds three coordinates for each of 20*5 pixels.
		assertEquals(3 * 20 * 5, volume.getYZPlane().length);
		assertEquals(8, volume.getCorners().length);
	}

	@Test
	void affineTransformComposesInvertsAndApplies() throws Exception
	{
		AffineTransform3D t = new AffineTransform3D();
		t.setTranslation(new Vector3f(5.0f, -3.0f, 2.0f));
		AffineTransform3D r = new AffineTransform3D();
		r.rotZ((float)(Math.PI / 2));
		t.mul(r);
		AffineTransform3D s = new AffineTransform3D();
		s.setScale(new javax.vecmath.Vector3d(2.0, 1.0, 1.0));
		t.mul(s);
		// (1, 0, 0) is scaled to (2, 0, 0), turned to (0, 2, 0) and moved to (5, -1, 2)
		javax.vecmath.Point3d p = new javax.vecmath.Point3d(1.0, 0.0, 0.0);
		t.transform(p);
		assertEquals(5.0, p.x, 1e-5);
		assertEquals(-1.0, p.y, 1e-5);
		assertEquals(2.0, p.z, 1e-5);
		javax.vecmath.Vector3d scale = new javax.vecmath.Vector3d();
		t.getScale(scale);
		assertEquals(2.0, scale.x, 1e-5);

		AffineTransform3D inverse = new AffineTransform3D();
		inverse.invert(t);
		AffineTransform3D product = new AffineTransform3D();
		product.mul(inverse, t);
		// The inverse times the transform must be the identity within 1e-5.
		assertTrue(product.epsilonEquals(new AffineTransform3D(), 1e-5f));

		// the grid transform gives the same points as transforming each voxel centre
		float[] grid = t.transform(3, 2, 2, 1.0f, 2.0f, 3.0f, null);
		// These are the first three voxel centres of a 3 by 2 by 2 grid of 1, 2 and 3 mm voxels
		// centred on the origin, x running fastest; there are 12 points in all.
		float[] points = {-1.0f, -1.0f, -1.5f,  0.0f, -1.0f, -1.5f,  1.0f, -1.0f, -1.5f};
		float[] moved = new float[9];
		t.transform(points, moved);
		assertArrayEquals(moved, java.util.Arrays.copyOf(grid, 9), 1e-5f);
		assertEquals(3 * 12, grid.length);

		AffineTransform3D normalised = new AffineTransform3D();
		// normalizeCP removes the scale of 2 but keeps the translation.
		normalised.normalizeCP(t);
		normalised.getScale(scale);
		assertEquals(1.0, scale.x, 1e-5);
		assertEquals(5.0f, normalised.m03, 0.0f);
	}

	@Test
	void affineTransformFormatParsesBackAndBadTextIsRefused() throws Exception
	{
		AffineTransform3D t = new AffineTransform3D(new float[] {0.5f, 0.1f, 0.0f, 12.25f, -0.1f, 0.5f, 0.0f, -3.0f, 0.0f, 0.0f, 2.0f, 7.5f});
		// The parser must skip the comment line and the blank line before the key.
		String file = "# Transform written\n\nAffineTransform=" + t.toPrintString() + "\n";
		AffineTransform3D read = new AffineTransform3DParser(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8))).getAffineTransform();
		assertEquals(t, read);
		// Sixteen values in comma-separated rows are also accepted; the third row's last value is
		// m23.
		String sixteen = "AffineTransform=1 0 0 1, 0 1 0 2, 0 0 1 3, 0 0 0 1";
		assertEquals(3.0f, new AffineTransform3DParser(new ByteArrayInputStream(sixteen.getBytes(StandardCharsets.UTF_8))).getAffineTransform().m23, 0.0f);
		// Each of these is refused: 11 values, a value that is not a number, 16 values whose last
		// row is not 0 0 0 1, a different key, and text with no key.
		for (String bad : new String[] {"AffineTransform=1 0 0 1 0 1 0 2 0 0 1",
		                                "AffineTransform=1 0 0 1 0 1 0 2 0 0 1 x",
		                                "AffineTransform=1 0 0 1 0 1 0 2 0 0 1 3 0 0 1 1",
		                                "Transform=1 0 0 1 0 1 0 2 0 0 1 3",
		                                "# only a comment\n"})
			assertThrows(ParseException.class,
			             () -> new AffineTransform3DParser(new ByteArrayInputStream(bad.getBytes(StandardCharsets.UTF_8))), bad);
	}
}
