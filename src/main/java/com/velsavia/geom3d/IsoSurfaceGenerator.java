package com.velsavia.geom3d;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.j3d.Geometry;
import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Makes the iso-surface of a 3-D image at an intensity level, by marching tetrahedra: each cube of
 * eight neighbouring voxel centres is split into six tetrahedra about its main diagonal, and each
 * tetrahedron that the level passes through (a voxel at the level counts as inside) gives one or two triangles, with vertices placed by
 * linear interpolation along its edges. Vertices are shared between neighbouring triangles, the
 * triangles face away from the voxels above the level, and the vertex normals come from the
 * intensity gradient.
 * <p>
 * Coordinates are in mm from the centre of the image: voxel (i, j, k) is at
 * ((i - (nCols - 1) / 2) * pixelXSize, (j - (nRows - 1) / 2) * pixelYSize, (k - (nSlices - 1) / 2) * pixelZSize),
 * the convention of the volume interpolators.
 */
public class IsoSurfaceGenerator implements GeometryGenerator
{
	/** The corners of a cube, as x, y, z offsets. */
	private static final int[][] CORNERS = {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}};

	/** The six tetrahedra of a cube, as corner indices; all share the diagonal from 0 to 6. */
	private static final int[][] TETRAHEDRA = {{0, 5, 1, 6}, {0, 1, 2, 6}, {0, 2, 3, 6}, {0, 3, 7, 6}, {0, 7, 4, 6}, {0, 4, 5, 6}};

	/** The image, or null for a surface made from ROIs. */
	private final MultiSliceImage image;

	/** The dialog that shows the surface, whose "Cut away" box says whether it is cut; or null. */
	private final IsoSurfaceSelectionDialog dialog;

	/** The numbers of columns, rows and slices. */
	private final int nCols, nRows, nSlices;

	/** The voxel sizes in mm. */
	private final float pixelXSize, pixelYSize, pixelZSize;

	/** The intensities of the volume in use, x fastest. */
	private float[] volume = null;

	/** The frame of the image that the volume holds, or -1. */
	private int volumeFrame = -1;

	/** The vertices of the surface at the last level set. */
	private float[] vertices = new float[0];

	/** The vertex normals of the surface at the last level set. */
	private float[] normals = new float[0];

	/** The triangles of the surface at the last level set, three vertex indices each. */
	private int[] triangles = new int[0];

	/**
	 * Creates a generator of the iso-surfaces of an image.
	 * @param image the image, of at least two slices.
	 * @param dialog the dialog that shows the surface, or null.
	 * @throws InstantiationException if the image is not a 3-D image.
	 */
	public IsoSurfaceGenerator(MultiSliceImage image, IsoSurfaceSelectionDialog dialog) throws InstantiationException
	{
		this.image = image;
		this.dialog = dialog;
		try
		{
			this.nCols = image.getNCols();
			this.nRows = image.getNRows();
			this.nSlices = image.getNSlices();
		}
		catch (InvalidImageException e)
		{
			throw new InstantiationException(e.getMessage());
		}
		// Marching works on cubes of 2 x 2 x 2 voxels, so an axis of one voxel would give no cubes
		// and no surface.
		if (this.nSlices < 2 || this.nRows < 2 || this.nCols < 2)
			throw new InstantiationException("an iso-surface needs a 3-D image");
		this.pixelXSize = pixelSize(image, 0);
		this.pixelYSize = pixelSize(image, 1);
		this.pixelZSize = pixelSize(image, 2);
	}

	/**
	 * Gets a voxel size of an image, 1 mm if it is not set.
	 * @param image the image.
	 * @param axis 0, 1 or 2 for x, y or z.
	 * @return the size in mm.
	 */
	private static float pixelSize(MultiSliceImage image, int axis)
	{
		try
		{
			// The sign of a size is dropped. A zero size would collapse the surface onto a plane,
			// so it and any read failure fall back to 1 mm.
			float size = Math.abs(axis == 0 ? image.getPixelXSize() : axis == 1 ? image.getPixelYSize() : image.getPixelZSize());
			return size > 0.0f ? size : 1.0f;
		}
		catch (Exception e)
		{
			return 1.0f;
		}
	}

	/**
	 * Makes the surface at an intensity level.
	 * @param threshold the intensity level; voxels at or above it are inside the surface.
	 * @param frame the frame (time point) of a 4-D image; 0 for a 3-D image.
	 * @param flag a flag that cancels the work when set, or null.
	 * @throws InvalidImageException if the frame does not exist or the pixels cannot be read.
	 * @throws CancelledException if the flag was set.
	 */
	public void setLevel(float threshold, int frame, CancellableThread.Flag flag)
		throws InvalidImageException, CancelledException
	{
		// The volume is read again only when the frame changes. Later levels on the same frame
		// reuse it.
		if (this.volumeFrame != frame)
		{
			this.volume = this.readVolume(frame);
			this.volumeFrame = frame;
		}
		this.march(this.volume, threshold, flag);
	}

	/**
	 * Reads one frame of the image as floats.
	 * @param frame the frame.
	 * @return the intensities, x fastest.
	 * @throws InvalidImageException if the frame does not exist or the pixels cannot be read.
	 */
	private float[] readVolume(int frame) throws InvalidImageException
	{
		return readFloats(this.image, frame, this.nCols * this.nRows * this.nSlices);
	}

	/**
	 * Reads one frame of an image as floats (the real part of complex pixels).
	 * @param image the image.
	 * @param frame the frame.
	 * @param n the number of voxels in a frame.
	 * @return the intensities, x fastest.
	 * @throws InvalidImageException if the frame does not exist or the pixels cannot be read.
	 */
	static float[] readFloats(MultiSliceImage image, int frame, int n) throws InvalidImageException
	{
		final Object pixels = image.getPix(false);
		final PixelDataType type = image.getPixelDataType();
		// A complex pixel takes two values in the array, so the count is halved. Only the real
		// part is read below.
		final int nPixels = java.lang.reflect.Array.getLength(pixels) / (type.isComplex() ? 2 : 1);
		// For example, with n = 1000 voxels, frame 1 needs at least 2000 pixels.
		if (frame < 0 || (frame + 1) * n > nPixels)
			throw new InvalidImageException("the image has no frame " + (frame + 1));
		final float[] values = new float[n];
		try
		{
			for (int i = 0; i < n; i++)
				values[i] = (float)type.getValue(pixels, frame * n + i);
		}
		catch (MultiSliceImageException e)
		{
			throw new InvalidImageException(e.getMessage());
		}
		return values;
	}

	/**
	 * Makes the surface of the region inside a set of ROIs: a voxel is inside if an ROI of its
	 * slice covers it.
	 * @param roiList the ROIs; each lies on the slice that its getSlice gives.
	 * @param flag a flag that cancels the work when set, or null.
	 * @return the surface, as one IndexedTriangleArray (none if the ROIs cover no voxel).
	 * @throws ROIException if the ROIs cannot be laid on the image.
	 * @throws CancelledException if the flag was set.
	 */
	public List<Geometry> getGeometry(List roiList, CancellableThread.Flag flag) throws ROIException, CancelledException
	{
		final int sliceSize = this.nCols * this.nRows;
		final float[] mask = new float[sliceSize * this.nSlices];
		for (int s = 0; s < this.nSlices; s++)
		{
			final List sliceROIs = new ArrayList();
			for (Object roi : roiList)
				if (((ROI)roi).getSlice() == s)
					sliceROIs.add(roi);
			if (sliceROIs.isEmpty())
				continue;
			// Each slice with an ROI starts at 1 so that the voxels the mask keeps stay above the
			// 0.5 level. Slices with no ROI stay 0 and count as outside.
			java.util.Arrays.fill(mask, s * sliceSize, (s + 1) * sliceSize, 1.0f);
			ROI.getStats(sliceROIs, mask, PixelDataType.FLOAT, this.nCols, this.nRows, s * sliceSize,
			             this.pixelXSize, this.pixelYSize, CombineMode.UNION, MaskAction.MASK_OUTSIDE, 0.0, null);
			checkCancelled(flag);
		}
		// The level of 0.5 lies halfway between 0 and 1, so every vertex falls at the midpoint of
		// its edge (t = (0.5 - 0) / (1 - 0)).
		this.march(mask, 0.5f, flag);
		// The ROI surface is never cut away.
		return this.getGeometry(null, CutOutType.NONE, flag);
	}

	/**
	 * Throws if the flag is set.
	 * @param flag the flag, or null.
	 * @throws CancelledException if the flag is set.
	 */
	private static void checkCancelled(CancellableThread.Flag flag) throws CancelledException
	{
		if (flag != null && flag.isSet())
			throw new CancelledException("iso-surface cancelled");
	}

	/**
	 * Marches the tetrahedra of a volume and keeps the surface made.
	 * @param values the intensities, x fastest.
	 * @param level the level.
	 * @param flag a flag that cancels the work when set, or null.
	 * @throws CancelledException if the flag was set.
	 */
	private void march(float[] values, float level, CancellableThread.Flag flag) throws CancelledException
	{
		// Maps an edge key to its vertex index, so that a vertex is shared by every triangle that
		// meets it.
		final Map<Long, Integer> edgeVertices = new HashMap<>();
		final FloatList points = new FloatList();
		final FloatList vertexNormals = new FloatList();
		final IntList faces = new IntList();
		final int[] corner = new int[8];
		final boolean[] inside = new boolean[4];
		final int[] in = new int[4], out = new int[4];
		final int sliceSize = this.nCols * this.nRows;
		for (int k = 0; k < this.nSlices - 1; k++)
		{
			// Cancellation is checked once per layer of cubes.
			checkCancelled(flag);
			for (int j = 0; j < this.nRows - 1; j++)
				for (int i = 0; i < this.nCols - 1; i++)
				{
					for (int c = 0; c < 8; c++)
						corner[c] = (k + CORNERS[c][2]) * sliceSize + (j + CORNERS[c][1]) * this.nCols + i + CORNERS[c][0];
					for (int[] tetrahedron : TETRAHEDRA)
					{
						int nIn = 0, nOut = 0;
						for (int v = 0; v < 4; v++)
						{
							final int voxel = corner[tetrahedron[v]];
							inside[v] = values[voxel] >= level;
							if (inside[v])
								in[nIn++] = voxel;
							else
								out[nOut++] = voxel;
						}
						// A tetrahedron wholly inside or wholly outside does not cross the level.
						if (nIn == 0 || nOut == 0)
							continue;
						// One voxel on its own side: the surface cuts off that corner with one
						// triangle on its three edges.
						if (nIn == 1 || nOut == 1)
						{
							// The lone voxel. Both in[0] and out[0] are filled in either case, and
							// they set the winding.
							final int apex = nIn == 1 ? in[0] : out[0];
							final int[] others = nIn == 1 ? out : in;
							final int[] t = new int[3];
							for (int e = 0; e < 3; e++)
								t[e] = this.edgeVertex(apex, others[e], values, level, edgeVertices, points, vertexNormals);
							this.addTriangle(faces, points, t[0], t[1], t[2], in[0], out[0]);
						}
						else
						{
							// Two voxels inside (a, b) and two outside (c, d) give a quad. Going
							// ac, ad, bd, bc round it, each vertex shares a voxel with the next,
							// and the quad is split along ac to bd.
							final int ac = this.edgeVertex(in[0], out[0], values, level, edgeVertices, points, vertexNormals);
							final int ad = this.edgeVertex(in[0], out[1], values, level, edgeVertices, points, vertexNormals);
							final int bd = this.edgeVertex(in[1], out[1], values, level, edgeVertices, points, vertexNormals);
							final int bc = this.edgeVertex(in[1], out[0], values, level, edgeVertices, points, vertexNormals);
							this.addTriangle(faces, points, ac, ad, bd, in[0], out[0]);
							this.addTriangle(faces, points, ac, bd, bc, in[0], out[0]);
						}
					}
				}
		}
		this.vertices = points.toArray();
		this.normals = vertexNormals.toArray();
		this.triangles = faces.toArray();
	}

	/**
	 * Gets the surface vertex on the edge between an inside and an outside voxel, making it the
	 * first time the edge is met.
	 * @return the index of the vertex.
	 */
	private int edgeVertex(int a, int b, float[] values, float level, Map<Long, Integer> edgeVertices,
	                       FloatList points, FloatList vertexNormals)
	{
		// The smaller index goes first, so (a, b) and (b, a) give the same key. Voxel indices are
		// non-negative, so the low index fills the low 32 bits without sign bits.
		final long key = (long)Math.min(a, b) << 32 | Math.max(a, b);
		Integer index = edgeVertices.get(key);
		if (index == null)
		{
			final float fa = values[a], fb = values[b];
			// The fraction of the way from a to b where the level is met. For example, fa = 100,
			// fb = 200 and level = 150 give t = 0.5.
			final float t = fa == fb ? 0.5f : (level - fa) / (fb - fa);
			final float[] pa = this.position(a), pb = this.position(b);
			final float[] ga = this.gradient(a, values), gb = this.gradient(b, values);
			// The index of the vertex about to be added, since each vertex takes three floats.
			index = points.size() / 3;
			final Vector3f n = new Vector3f();
			for (int d = 0; d < 3; d++)
				points.add(pa[d] + t * (pb[d] - pa[d]));
			// the normal points down the gradient, out of the region above the level
			n.set(-(ga[0] + t * (gb[0] - ga[0])), -(ga[1] + t * (gb[1] - ga[1])), -(ga[2] + t * (gb[2] - ga[2])));
			// A zero gradient is left as a zero normal, because normalising it would give NaN.
			if (n.lengthSquared() > 0.0f)
				n.normalize();
			vertexNormals.add(n.x);
			vertexNormals.add(n.y);
			vertexNormals.add(n.z);
			edgeVertices.put(key, index);
		}
		return index;
	}

	/**
	 * Adds a triangle, wound so that its normal points from an inside voxel to an outside one.
	 */
	private void addTriangle(IntList faces, FloatList points, int v0, int v1, int v2, int inVoxel, int outVoxel)
	{
		final float[] p0 = points.get3(v0), p1 = points.get3(v1), p2 = points.get3(v2);
		final Vector3f e1 = new Vector3f(p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]);
		final Vector3f e2 = new Vector3f(p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]);
		final Vector3f normal = new Vector3f();
		normal.cross(e1, e2);
		final float[] pin = this.position(inVoxel), pout = this.position(outVoxel);
		final Vector3f outwards = new Vector3f(pout[0] - pin[0], pout[1] - pin[1], pout[2] - pin[2]);
		faces.add(v0);
		// The winding is flipped when the cross product points back towards the inside voxel. This
		// keeps every triangle facing the same way as its vertex normals.
		if (normal.dot(outwards) >= 0.0f)
		{
			faces.add(v1);
			faces.add(v2);
		}
		else
		{
			faces.add(v2);
			faces.add(v1);
		}
	}

	/**
	 * @param voxel a voxel index.
	 * @return the position of the voxel centre in mm.
	 */
	private float[] position(int voxel)
	{
		// Splits the index with x fastest. For example, nCols = 4 and pixelXSize = 2 put i = 0 at
		// -3 mm and i = 3 at +3 mm.
		final int i = voxel % this.nCols, j = (voxel / this.nCols) % this.nRows, k = voxel / (this.nCols * this.nRows);
		return new float[] {(i - (this.nCols - 1) / 2.0f) * this.pixelXSize,
		                    (j - (this.nRows - 1) / 2.0f) * this.pixelYSize,
		                    (k - (this.nSlices - 1) / 2.0f) * this.pixelZSize};
	}

	/**
	 * @param voxel a voxel index.
	 * @param values the intensities.
	 * @return the intensity gradient at the voxel per mm, by central (or one-sided) differences.
	 */
	private float[] gradient(int voxel, float[] values)
	{
		final int i = voxel % this.nCols, j = (voxel / this.nCols) % this.nRows, k = voxel / (this.nCols * this.nRows);
		final int[] index = {i, j, k};
		final int[] size = {this.nCols, this.nRows, this.nSlices};
		final int[] stride = {1, this.nCols, this.nCols * this.nRows};
		final float[] spacing = {this.pixelXSize, this.pixelYSize, this.pixelZSize};
		final float[] g = new float[3];
		for (int d = 0; d < 3; d++)
		{
			// At the edge of the image, the voxel itself stands in for its missing neighbour,
			// making a one-sided difference over one step instead of two.
			final int lo = index[d] > 0 ? voxel - stride[d] : voxel;
			final int hi = index[d] < size[d] - 1 ? voxel + stride[d] : voxel;
			// Steps is 0 only along an axis of one voxel, and there the gradient is taken as 0.
			final int steps = (hi - lo) / stride[d];
			g[d] = steps == 0 ? 0.0f : (values[hi] - values[lo]) / (steps * spacing[d]);
		}
		return g;
	}

	/**
	 * Gets the surface made at the last level set, leaving out the triangles whose centres are cut
	 * away; nothing is cut while the "Cut away" box of the surface's dialog is unticked.
	 * @param cutOutPoint the point on the cut-out planes, or null.
	 * @param cutOutType what is cut away, or null for nothing.
	 * @param flag a flag that cancels the work when set, or null.
	 * @return one IndexedTriangleArray, or none if there are no triangles.
	 * @throws CancelledException if the flag was set.
	 */
	@Override
	public List<Geometry> getGeometry(Point3f cutOutPoint, CutOutType cutOutType, CancellableThread.Flag flag)
		throws CancelledException
	{
		// With no dialog, the cut-out type is used as given.
		if (this.dialog != null && !this.dialog.getCutAway())
			cutOutType = CutOutType.NONE;
		final IntList kept = new IntList();
		for (int t = 0; t < this.triangles.length; t += 3)
		{
			// A triangle is kept or cut as a whole, by its centroid.
			float x = 0.0f, y = 0.0f, z = 0.0f;
			for (int v = 0; v < 3; v++)
			{
				x += this.vertices[3 * this.triangles[t + v]] / 3.0f;
				y += this.vertices[3 * this.triangles[t + v] + 1] / 3.0f;
				z += this.vertices[3 * this.triangles[t + v] + 2] / 3.0f;
			}
			if (cutOutType == null || !cutOutType.isCutAway(x, y, z, cutOutPoint))
				for (int v = 0; v < 3; v++)
					kept.add(this.triangles[t + v]);
		}
		// Vertices and normals are passed whole even when some triangles are cut away. Unused
		// vertices stay in the array.
		checkCancelled(flag);
		final List<Geometry> geometries = new ArrayList<>();
		if (kept.size() > 0)
		{
			geometries.add(indexedTriangles(this.vertices, this.normals, kept.toArray()));
		}
		return geometries;
	}

	/**
	 * Makes an indexed triangle array of vertices with their normals, whose coordinates, indices
	 * and counts can be read back (to write it as VRML).
	 * @param coordinates the x, y and z of each vertex.
	 * @param normals the x, y and z of the normal at each vertex.
	 * @param indices the three vertex indices of each triangle.
	 * @return the triangle array.
	 */
	static IndexedTriangleArray indexedTriangles(float[] coordinates, float[] normals, int[] indices)
	{
		final IndexedTriangleArray surface = new IndexedTriangleArray(coordinates.length / 3,
			IndexedTriangleArray.COORDINATES | IndexedTriangleArray.NORMALS, indices.length);
		surface.setCoordinates(0, coordinates);
		surface.setNormals(0, normals);
		surface.setCoordinateIndices(0, indices);
		// There is exactly one normal per vertex, so the normal indices are the coordinate
		// indices.
		surface.setNormalIndices(0, indices);
		// These bits let the coordinates, indices, counts and format be read back once the array
		// is live or compiled.
		surface.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_READ);
		surface.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_INDEX_READ);
		surface.setCapability(IndexedTriangleArray.ALLOW_COUNT_READ);
		surface.setCapability(IndexedTriangleArray.ALLOW_FORMAT_READ);
		return surface;
	}

	@Override
	public float getFoVX()
	{
		// The field of view covers whole voxels, a half voxel beyond the outer centres on each
		// side.
		return this.nCols * this.pixelXSize;
	}

	@Override
	public float getFoVY()
	{
		return this.nRows * this.pixelYSize;
	}

	@Override
	public float getFoVZ()
	{
		return this.nSlices * this.pixelZSize;
	}

	@Override
	public CoordinateHandedness getCoordinateHandedness()
	{
		return CoordinateHandedness.UNKNOWN;
	}

	/** A growable list of floats. */
	private static final class FloatList
	{
		/**
		 * The starting size is never zero, so doubling always makes room.
		 */
		private float[] data = new float[1024];
		private int size = 0;

		void add(float f)
		{
			if (this.size == this.data.length)
				this.data = java.util.Arrays.copyOf(this.data, 2 * this.size);
			this.data[this.size++] = f;
		}

		float[] get3(int index)
		{
			return new float[] {this.data[3 * index], this.data[3 * index + 1], this.data[3 * index + 2]};
		}

		int size()
		{
			return this.size;
		}

		float[] toArray()
		{
			return java.util.Arrays.copyOf(this.data, this.size);
		}
	}

	/** A growable list of ints. */
	private static final class IntList
	{
		private int[] data = new int[1024];
		private int size = 0;

		void add(int n)
		{
			if (this.size == this.data.length)
				this.data = java.util.Arrays.copyOf(this.data, 2 * this.size);
			this.data[this.size++] = n;
		}

		int size()
		{
			return this.size;
		}

		int[] toArray()
		{
			return java.util.Arrays.copyOf(this.data, this.size);
		}
	}
}
