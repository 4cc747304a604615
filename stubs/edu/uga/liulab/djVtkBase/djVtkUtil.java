/*
 * Part of the small working replacement of the outside library edu.uga.liulab.djVtkBase (see
 * djVtkPoint): file helpers.
 */
package edu.uga.liulab.djVtkBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Writes points to a VTK file and tables of numbers to a text file.
 */
public final class djVtkUtil
{
	/** No instances. */
	private djVtkUtil()
	{
	}

	/**
	 * Writes points as the VERTICES of a legacy ASCII VTK POLYDATA file.
	 *
	 * @param fileName the file.
	 * @param points the points.
	 */
	public static void writeToPointsVtkFile(String fileName, List<djVtkPoint> points)
	{
		djVtkData data = new djVtkData("VERTICES");
		for (int i = 0; i < points.size(); i++)
		{
			data.points.add(points.get(i));
			data.cells.add(new int[]{i});
		}
		data.writeToVtkFile(fileName);
	}

	/**
	 * Writes lists of numbers to a text file, a fixed number to a line.
	 *
	 * @param rows the lists.
	 * @param separator the separator between numbers.
	 * @param perRow the number of numbers to a line.
	 * @param fileName the file.
	 */
	public static void writeArrayListToFile(List<List<Float>> rows, String separator, int perRow, String fileName)
	{
		try (PrintWriter out = new PrintWriter(fileName, "US-ASCII"))
		{
			for (List<Float> row : rows)
			{
				for (int i = 0; i < row.size(); i++)
				{
					out.print(row.get(i));
					out.print((i + 1) % perRow == 0 || i == row.size() - 1 ? System.lineSeparator() : separator);
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
