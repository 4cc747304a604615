/*
 * Part of the small working replacement of the outside library edu.uga.liulab.djVtkBase (see
 * djVtkPoint): a surface with the fibres that end on it.
 */
package edu.uga.liulab.djVtkBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A surface and a set of fibres, each mapped into a grid of boxes so that the fibres whose ends
 * lie near a set of surface points are found quickly. A fibre touches a surface point when one of
 * its two ends lies within one box size of it.
 */
public class djVtkHybridData
{
	/** The size of a box, and the distance within which a fibre end touches a point (mm). */
	public static final float BOX_SIZE = 2.0f;

	/** The surface and the fibres. */
	private final djVtkSurData surface;
	private final djVtkFiberData fibers;

	/** The fibre ends (fibre index, end) in each box. */
	private final Map<Long, List<int[]>> fiberBoxes = new HashMap<Long, List<int[]>>();

	/** The surface points in each box. */
	private final Map<Long, List<Integer>> surfaceBoxes = new HashMap<Long, List<Integer>>();

	/**
	 * Creates the hybrid.
	 *
	 * @param surface the surface.
	 * @param fibers the fibres.
	 */
	public djVtkHybridData(djVtkSurData surface, djVtkFiberData fibers)
	{
		this.surface = surface;
		this.fibers = fibers;
	}

	/** @return the key of the box that holds a point, offset by a number of boxes. */
	private static long key(djVtkPoint p, int dx, int dy, int dz)
	{
		long i = (long) Math.floor(p.x / BOX_SIZE) + dx, j = (long) Math.floor(p.y / BOX_SIZE) + dy,
			k = (long) Math.floor(p.z / BOX_SIZE) + dz;
		return ((i & 0x1FFFFF) << 42) | ((j & 0x1FFFFF) << 21) | (k & 0x1FFFFF);
	}

	/**
	 * Maps the surface points into the boxes.
	 */
	public void mapSurfaceToBox()
	{
		this.surfaceBoxes.clear();
		for (int i = 0; i < this.surface.getPointsNum(); i++)
			this.surfaceBoxes.computeIfAbsent(key(this.surface.getPoint(i), 0, 0, 0), k -> new ArrayList<Integer>()).add(i);
	}

	/**
	 * Maps the ends of the fibres into the boxes.
	 */
	public void mapFiberToBox()
	{
		this.fiberBoxes.clear();
		for (int f = 0; f < this.fibers.getCellsNum(); f++)
		{
			int[] cell = this.fibers.cells.get(f);
			if (cell.length == 0)
				continue;
			this.fiberBoxes.computeIfAbsent(key(this.fibers.getPoint(cell[0]), 0, 0, 0), k -> new ArrayList<int[]>()).add(new int[]{f, 0});
			this.fiberBoxes.computeIfAbsent(key(this.fibers.getPoint(cell[cell.length - 1]), 0, 0, 0), k -> new ArrayList<int[]>()).add(new int[]{f, cell.length - 1});
		}
	}

	/**
	 * Finds the fibres with an end within one box size of any of a set of surface points.
	 *
	 * @param pointIds the indices of the surface points (Integer).
	 * @return the fibres, in their order in the whole set (a djVtkFiberData).
	 */
	public djVtkData getFibersConnectToPointsSet(Set<?> pointIds)
	{
		if (this.fiberBoxes.isEmpty())
			this.mapFiberToBox();
		Set<Integer> found = new TreeSet<Integer>();
		for (Object id : pointIds)
		{
			djVtkPoint p = this.surface.getPoint((Integer) id);
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					for (int dz = -1; dz <= 1; dz++)
					{
						List<int[]> ends = this.fiberBoxes.get(key(p, dx, dy, dz));
						if (ends == null)
							continue;
						for (int[] end : ends)
						{
							int[] cell = this.fibers.cells.get(end[0]);
							if (this.fibers.getPoint(cell[end[1]]).distance(p) <= BOX_SIZE)
								found.add(end[0]);
						}
					}
		}
		djVtkFiberData result = new djVtkFiberData();
		for (int f : found)
			result.addFiber(this.fibers, f);
		return result;
	}
}
