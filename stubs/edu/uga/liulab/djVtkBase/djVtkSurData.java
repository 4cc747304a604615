/*
 * Part of the small working replacement of the outside library edu.uga.liulab.djVtkBase (see
 * djVtkPoint): a triangulated surface.
 */
package edu.uga.liulab.djVtkBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A surface mesh read from the POINTS and POLYGONS of a legacy ASCII VTK file.
 */
public class djVtkSurData extends djVtkData
{
	/** The neighbours of each point along the mesh edges, built when first needed. */
	private List<Set<Integer>> neighbours;

	/**
	 * Reads a surface.
	 *
	 * @param fileName the VTK file.
	 */
	public djVtkSurData(String fileName)
	{
		super(fileName, "POLYGONS");
	}

	/**
	 * Finds the points within a number of rings of a point: ring 0 is the point, ring k + 1 the
	 * points that share a mesh edge with ring k.
	 *
	 * @param ptId the index of the point.
	 * @param rings the number of rings.
	 * @return the indices of the points (Integer), the point itself included.
	 */
	public Set<Integer> getNeighbourPoints(int ptId, int rings)
	{
		if (this.neighbours == null)
		{
			this.neighbours = new ArrayList<Set<Integer>>();
			for (int i = 0; i < this.points.size(); i++)
				this.neighbours.add(new HashSet<Integer>());
			for (int[] cell : this.cells)
				for (int j = 0; j < cell.length; j++)
				{
					int a = cell[j], b = cell[(j + 1) % cell.length];
					this.neighbours.get(a).add(b);
					this.neighbours.get(b).add(a);
				}
		}
		Set<Integer> result = new HashSet<Integer>();
		result.add(ptId);
		Set<Integer> ring = new HashSet<Integer>(result);
		for (int r = 0; r < rings; r++)
		{
			Set<Integer> next = new HashSet<Integer>();
			for (int p : ring)
				for (int q : this.neighbours.get(p))
					if (result.add(q))
						next.add(q);
			ring = next;
		}
		return result;
	}
}
