package com.velsavia.graph;

/**
 * A data set of (x, y) points: the name under which the perfusion code makes its data sets.
 */
public class GraphData extends DataSet
{
	/**
	 * Creates a data set.
	 *
	 * @param xValues the x values.
	 * @param yValues the y values.
	 */
	public GraphData(float[] xValues, float[] yValues)
	{
		// The copying and the length check of DataSet apply here unchanged.
		super(xValues, yValues);
	}
}
