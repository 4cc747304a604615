/*
 * Part of the small working replacement of the outside library edu.uga.liulab.djVtkBase (see
 * djVtkPoint): legacy ASCII VTK POLYDATA points with cells of one kind (POLYGONS, LINES or
 * VERTICES).
 */
package edu.uga.liulab.djVtkBase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points and cells read from, or written to, a legacy ASCII VTK POLYDATA file.
 */
public class djVtkData
{
	/** The kind of cells written: POLYGONS, LINES or VERTICES. */
	public String cell_alias;

	/** The points. */
	protected final List<djVtkPoint> points = new ArrayList<djVtkPoint>();

	/** The cells, each a list of point indices. */
	protected final List<int[]> cells = new ArrayList<int[]>();

	/**
	 * Creates empty data.
	 *
	 * @param cellAlias the kind of cells.
	 */
	protected djVtkData(String cellAlias)
	{
		this.cell_alias = cellAlias;
	}

	/**
	 * Reads a legacy ASCII VTK POLYDATA file: its POINTS and the cells of one kind.
	 *
	 * @param fileName the file.
	 * @param cellAlias the kind of cells to read.
	 * @throws UncheckedIOException if the file cannot be read or is not such a file.
	 */
	protected djVtkData(String fileName, String cellAlias)
	{
		this(cellAlias);
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			StreamTokenizer in = new StreamTokenizer(reader);
			in.resetSyntax();
			in.wordChars(33, 126);
			in.whitespaceChars(0, 32);
			boolean header = false;
			String word;
			while ((word = next(in)) != null)
			{
				if (word.equalsIgnoreCase("ASCII"))
					header = true;
				else if (word.equalsIgnoreCase("BINARY"))
					throw new IOException("binary VTK files are not read");
				else if (word.equalsIgnoreCase("POINTS"))
				{
					int n = Integer.parseInt(need(in));
					need(in); // the data type
					for (int i = 0; i < n; i++)
						this.points.add(new djVtkPoint(Float.parseFloat(need(in)), Float.parseFloat(need(in)),
													   Float.parseFloat(need(in))));
				}
				else if (word.equalsIgnoreCase(cellAlias))
				{
					int n = Integer.parseInt(need(in));
					need(in); // the size of the list
					for (int i = 0; i < n; i++)
					{
						int[] cell = new int[Integer.parseInt(need(in))];
						for (int j = 0; j < cell.length; j++)
						{
							cell[j] = Integer.parseInt(need(in));
							if (cell[j] < 0 || cell[j] >= this.points.size())
								throw new IOException("cell " + i + " refers to point " + cell[j] + ", which does not exist");
						}
						this.cells.add(cell);
					}
				}
			}
			if (!header)
				throw new IOException("not a legacy ASCII VTK file");
		}
		catch (IOException | NumberFormatException e)
		{
			throw new UncheckedIOException(new IOException("cannot read VTK file " + fileName + ": " + e.getMessage(), e));
		}
	}

	/** @return the next word, or null at the end. */
	private static String next(StreamTokenizer in) throws IOException
	{
		return in.nextToken() == StreamTokenizer.TT_EOF ? null : in.sval;
	}

	/** @return the next word; the file must not end here. */
	private static String need(StreamTokenizer in) throws IOException
	{
		String word = next(in);
		if (word == null)
			throw new IOException("unexpected end of file");
		return word;
	}

	/**
	 * Gets a point.
	 *
	 * @param i the index of the point.
	 * @return the point.
	 */
	public djVtkPoint getPoint(int i)
	{
		return this.points.get(i);
	}

	/** @return the number of points. */
	public int getPointsNum()
	{
		return this.points.size();
	}

	/** @return the number of cells. */
	public int getCellsNum()
	{
		return this.cells.size();
	}

	/**
	 * Gets the points of a cell.
	 *
	 * @param i the index of the cell.
	 * @return the points, in order.
	 */
	public List<djVtkPoint> getCellPoints(int i)
	{
		List<djVtkPoint> list = new ArrayList<djVtkPoint>();
		for (int p : this.cells.get(i))
			list.add(this.points.get(p));
		return list;
	}

	/**
	 * Makes a copy that holds only the points that the cells use, renumbered in the order of use.
	 *
	 * @return the compact copy, of the same kind.
	 */
	public djVtkData getCompactData()
	{
		djVtkData compact = this.newEmpty();
		compact.cell_alias = this.cell_alias;
		Map<Integer, Integer> renumber = new LinkedHashMap<Integer, Integer>();
		for (int[] cell : this.cells)
		{
			int[] copy = new int[cell.length];
			for (int j = 0; j < cell.length; j++)
			{
				Integer index = renumber.get(cell[j]);
				if (index == null)
				{
					index = compact.points.size();
					renumber.put(cell[j], index);
					compact.points.add(this.points.get(cell[j]));
				}
				copy[j] = index;
			}
			compact.cells.add(copy);
		}
		return compact;
	}

	/**
	 * Makes empty data of the same kind.
	 *
	 * @return the empty data.
	 */
	protected djVtkData newEmpty()
	{
		return new djVtkData(this.cell_alias);
	}

	/**
	 * Writes the data to a legacy ASCII VTK POLYDATA file.
	 *
	 * @param fileName the file.
	 * @throws UncheckedIOException if the file cannot be written.
	 */
	public void writeToVtkFile(String fileName)
	{
		try (PrintWriter out = new PrintWriter(fileName, "US-ASCII"))
		{
			out.println("# vtk DataFile Version 3.0");
			out.println("vtk output");
			out.println("ASCII");
			out.println("DATASET POLYDATA");
			out.println("POINTS " + this.points.size() + " float");
			for (djVtkPoint p : this.points)
				out.println(p);
			int size = 0;
			for (int[] cell : this.cells)
				size += cell.length + 1;
			out.println(this.cell_alias + " " + this.cells.size() + " " + size);
			for (int[] cell : this.cells)
			{
				StringBuilder line = new StringBuilder(Integer.toString(cell.length));
				for (int p : cell)
					line.append(' ').append(p);
				out.println(line);
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
