package com.velsavia.graph;

import java.awt.Color;

/**
 * A set of (x, y) points that a {@link Graph} draws, as lines joining the points, as symbols at
 * the points, or both. Each set may have a name (shown in the graph's key) and a colour.
 */
public class DataSet
{
	/**
	 * The x values.
	 */
	private final float[] xValues;

	/**
	 * The y values.
	 */
	private final float[] yValues;

	/**
	 * The name shown in the key, or null.
	 */
	private String name = null;

	/**
	 * The colour, or null for the graph's choice.
	 */
	private Color colour = null;

	/**
	 * Whether the points are joined by lines.
	 */
	private boolean linesVisible = true;

	/**
	 * Whether symbols are drawn at the points.
	 */
	private boolean symbolsVisible = true;

	/**
	 * Whether the lines are dashed.
	 */
	private boolean dashed = false;

	/**
	 * Whether the points are marked as not used (drawn as hollow symbols).
	 */
	private boolean unused = false;

	/**
	 * Creates a data set from copies of the values, so that a caller may reuse its arrays.
	 *
	 * @param xValues the x values.
	 * @param yValues the y values, as many as there are x values.
	 * @throws IllegalArgumentException if the arrays differ in length.
	 */
	public DataSet(float[] xValues, float[] yValues)
	{
		// The lengths are checked before copying, so a set is never made with unequal arrays. A
		// null array throws NullPointerException here.
		if (xValues.length != yValues.length)
			throw new IllegalArgumentException("number of x values (" + xValues.length +
											   ") does not match number of y values (" + yValues.length + ")");
		// These are full copies of the floats. Later changes to the caller's arrays do not alter
		// the set, and the getters hand out single values, not the arrays.
		this.xValues = xValues.clone();
		this.yValues = yValues.clone();
	}

	/**
	 * Gets the number of points.
	 *
	 * @return the number of points.
	 */
	public int size()
	{
		// The number of y values is the same, by the check in the constructor.
		return this.xValues.length;
	}

	/**
	 * Gets an x value.
	 *
	 * @param i the index of the point.
	 * @return the x value.
	 */
	public float getX(int i)
	{
		// An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException. A value may be
		// NaN or infinite; Graph leaves such points out.
		return this.xValues[i];
	}

	/**
	 * Gets a y value.
	 *
	 * @param i the index of the point.
	 * @return the y value.
	 */
	public float getY(int i)
	{
		return this.yValues[i];
	}

	/**
	 * Gets the name shown in the key.
	 *
	 * @return the name, or null.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the name shown in the key.
	 *
	 * @param name the name.
	 */
	public void setName(String name)
	{
		// A null name leaves the set out of the key.
		this.name = name;
	}

	/**
	 * Gets the colour.
	 *
	 * @return the colour, or null for the graph's choice.
	 */
	public Color getColour()
	{
		return this.colour;
	}

	/**
	 * Sets the colour.
	 *
	 * @param colour the colour.
	 */
	public void setColour(Color colour)
	{
		// With null, the graph takes a palette colour by the set's position.
		this.colour = colour;
	}

	/**
	 * Reports whether the points are joined by lines.
	 *
	 * @return true if lines are drawn.
	 */
	public boolean isLinesVisible()
	{
		return this.linesVisible;
	}

	/**
	 * Sets whether the points are joined by lines.
	 *
	 * @param visible true to draw lines.
	 */
	public void setLinesVisible(boolean visible)
	{
		this.linesVisible = visible;
	}

	/**
	 * Reports whether symbols are drawn at the points.
	 *
	 * @return true if symbols are drawn.
	 */
	public boolean isSymbolsVisible()
	{
		return this.symbolsVisible;
	}

	/**
	 * Sets whether symbols are drawn at the points.
	 *
	 * @param visible true to draw symbols.
	 */
	public void setSymbolsVisible(boolean visible)
	{
		this.symbolsVisible = visible;
	}

	/**
	 * Sets whether symbols are drawn at the points (the name some callers use).
	 *
	 * @param visible true to draw symbols.
	 */
	public void setPointsVisible(boolean visible)
	{
		// This sets the same field as setSymbolsVisible.
		this.setSymbolsVisible(visible);
	}

	/**
	 * Reports whether the lines are dashed.
	 *
	 * @return true if dashed.
	 */
	public boolean isDashed()
	{
		return this.dashed;
	}

	/**
	 * Sets whether the lines are dashed.
	 *
	 * @param dashed true for dashed lines.
	 */
	public void setDashed(boolean dashed)
	{
		this.dashed = dashed;
	}

	/**
	 * Reports whether the points are marked as not used.
	 *
	 * @return true if marked as not used.
	 */
	public boolean isUnused()
	{
		return this.unused;
	}

	/**
	 * Marks the points as not used (for example, in a fit); they are drawn as hollow symbols.
	 *
	 * @param unused true to mark the points as not used.
	 */
	public void setUnused(boolean unused)
	{
		// This changes only the symbols. Lines are still drawn as isLinesVisible says.
		this.unused = unused;
	}
}
