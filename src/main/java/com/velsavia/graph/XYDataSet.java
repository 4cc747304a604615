package com.velsavia.graph;

/**
 * A data set of (x, y) points: the name under which the histogram code makes its data sets.
 */
public class XYDataSet extends DataSet
{
	/**
	 * Creates a data set.
	 *
	 * @param xValues the x values.
	 * @param yValues the y values.
	 */
	public XYDataSet(float[] xValues, float[] yValues)
	{
		// Adds nothing to DataSet; both arrays go straight to its constructor.
		super(xValues, yValues);
	}
}
