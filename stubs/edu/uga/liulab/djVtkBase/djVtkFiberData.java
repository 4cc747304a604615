/*
 * Part of the small working replacement of the outside library edu.uga.liulab.djVtkBase (see
 * djVtkPoint): fibre tracts as polylines.
 */
package edu.uga.liulab.djVtkBase;

/**
 * Fibres read from the POINTS and LINES of a legacy ASCII VTK file, one polyline a fibre.
 */
public class djVtkFiberData extends djVtkData
{
	/**
	 * Reads fibres.
	 *
	 * @param fileName the VTK file.
	 */
	public djVtkFiberData(String fileName)
	{
		super(fileName, "LINES");
	}

	/**
	 * Creates an empty set of fibres.
	 */
	djVtkFiberData()
	{
		super("LINES");
	}

	/**
	 * Adds a fibre of another set, sharing its points.
	 *
	 * @param from the other set.
	 * @param cell the index of the fibre in it.
	 */
	void addFiber(djVtkFiberData from, int cell)
	{
		int[] source = from.cells.get(cell);
		int[] copy = new int[source.length];
		for (int j = 0; j < source.length; j++)
		{
			copy[j] = this.points.size();
			this.points.add(from.points.get(source[j]));
		}
		this.cells.add(copy);
	}

	@Override
	protected djVtkData newEmpty()
	{
		return new djVtkFiberData();
	}

	/**
	 * Writes only the points that the fibres use, renumbered, to a legacy ASCII VTK file.
	 *
	 * @param fileName the file.
	 */
	public void writeToVtkFileCompact(String fileName)
	{
		this.getCompactData().writeToVtkFile(fileName);
	}
}
