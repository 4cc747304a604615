package com.velsavia.geom3d;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Geometry;
import javax.media.j3d.QuadArray;
import javax.vecmath.Point3f;

/**
 * Makes three orthogonal planes of an image (a column, a row and a slice) as grey-scale quads, one
 * for each voxel, without normals so that they are shown in their own grey levels, unlit, in the coordinates of {@link IsoSurfaceGenerator}: mm from the image centre.
 */
class OrthoPlanesGenerator implements GeometryGenerator
{
	/** The numbers of columns, rows and slices. */
	final int nCols, nRows, nSlices;

	/** The voxel sizes in mm. */
	private final float[] pixelSizes = new float[3];

	/** The intensities scaled to 0..1, x fastest. */
	private final float[] grey;

	/** The indices of the column, row and slice shown. */
	private final int[] planes = new int[3];

	/**
	 * Reads an image and shows its central planes.
	 * @param image the image.
	 * @throws InvalidImageException if the pixels cannot be read.
	 */
	OrthoPlanesGenerator(MultiSliceImage image) throws InvalidImageException
	{
		this.nCols = image.getNCols();
		this.nRows = image.getNRows();
		this.nSlices = image.getNSlices();
		for (int d = 0; d < 3; d++)
		{
			try
			{
				float size = Math.abs(d == 0 ? image.getPixelXSize() : d == 1 ? image.getPixelYSize() : image.getPixelZSize());
				this.pixelSizes[d] = size > 0.0f ? size : 1.0f;
			}
			catch (Exception e)
			{
				this.pixelSizes[d] = 1.0f;
			}
		}
		// Only frame 0 is shown.
		this.grey = IsoSurfaceGenerator.readFloats(image, 0, this.nCols * this.nRows * this.nSlices);
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float v : this.grey)
		{
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// A flat image gets a range of 1, which avoids dividing by zero, so every voxel becomes 0.
		// For example, min = 100 and max = 300 map 200 to 0.5.
		float range = max > min ? max - min : 1.0f;
		for (int i = 0; i < this.grey.length; i++)
			this.grey[i] = (this.grey[i] - min) / range;
		// For example, with 4 columns the column shown is 2.
		this.setPlanes(this.nCols / 2, this.nRows / 2, this.nSlices / 2);
	}

	/**
	 * Chooses the planes shown; indices out of range are clamped.
	 * @param col the column of the y-z plane.
	 * @param row the row of the x-z plane.
	 * @param slice the slice of the x-y plane.
	 */
	void setPlanes(int col, int row, int slice)
	{
		this.planes[0] = Math.max(0, Math.min(this.nCols - 1, col));
		this.planes[1] = Math.max(0, Math.min(this.nRows - 1, row));
		this.planes[2] = Math.max(0, Math.min(this.nSlices - 1, slice));
	}

	@Override
	public List<Geometry> getGeometry(Point3f cutOutPoint, CutOutType cutOutType, CancellableThread.Flag flag)
		throws CancelledException
	{
		final int[] size = {this.nCols, this.nRows, this.nSlices};
		final List<Geometry> geometries = new ArrayList<>();
		for (int axis = 0; axis < 3; axis++)
		{
			if (flag != null && flag.isSet())
				throw new CancelledException("ortho planes cancelled");
			// Axis 0 (a y-z plane) gives u = y and v = z. Axis 1 gives x and z. Axis 2 gives x and
			// y.
			final int u = axis == 0 ? 1 : 0, v = axis == 2 ? 1 : 2; // the in-plane axes
			final List<float[]> quads = new ArrayList<>();
			final int[] index = new int[3];
			index[axis] = this.planes[axis];
			for (int b = 0; b < size[v]; b++)
				for (int a = 0; a < size[u]; a++)
				{
					index[u] = a;
					index[v] = b;
					final float[] centre = new float[3];
					for (int d = 0; d < 3; d++)
						centre[d] = (index[d] - (size[d] - 1) / 2.0f) * this.pixelSizes[d];
					// A whole voxel quad is cut or kept, by its centre.
					if (cutOutType != null && cutOutType.isCutAway(centre[0], centre[1], centre[2], cutOutPoint))
						continue;
					final float g = this.grey[(index[2] * this.nRows + index[1]) * this.nCols + index[0]];
					quads.add(new float[] {centre[0], centre[1], centre[2], g});
				}
			// A plane that is wholly cut away adds no QuadArray, so none is made with no vertices.
			if (quads.isEmpty())
				continue;
			final QuadArray array = new QuadArray(4 * quads.size(), QuadArray.COORDINATES | QuadArray.COLOR_3);
			final float[] coords = new float[12 * quads.size()], colours = new float[12 * quads.size()];
			// The corners lie half a voxel either side of the centre in the plane, so neighbouring
			// quads tile the plane without gaps.
			final float hu = this.pixelSizes[u] / 2.0f, hv = this.pixelSizes[v] / 2.0f;
			final float[][] corners = {{-hu, -hv}, {hu, -hv}, {hu, hv}, {-hu, hv}};
			int n = 0;
			for (float[] q : quads)
				for (float[] c : corners)
				{
					coords[n + axis] = q[axis];
					coords[n + u] = q[u] + c[0];
					coords[n + v] = q[v] + c[1];
					// The same grey goes into red, green and blue. There are four vertices of
					// three floats each, 12 per quad.
					colours[n] = colours[n + 1] = colours[n + 2] = q[3];
					n += 3;
				}
			array.setCoordinates(0, coords);
			array.setColors(0, colours);
			geometries.add(array);
		}
		return geometries;
	}

	@Override
	public float getFoVX()
	{
		return this.nCols * this.pixelSizes[0];
	}

	@Override
	public float getFoVY()
	{
		return this.nRows * this.pixelSizes[1];
	}

	@Override
	public float getFoVZ()
	{
		return this.nSlices * this.pixelSizes[2];
	}

	@Override
	public CoordinateHandedness getCoordinateHandedness()
	{
		return CoordinateHandedness.UNKNOWN;
	}
}
