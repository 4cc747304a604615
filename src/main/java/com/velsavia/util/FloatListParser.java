package com.velsavia.util;

import java.text.ParseException;

/**
 * Parses a list of floating-point numbers separated by commas, e.g. "0.9,0.9,2.5".
 */
public class FloatListParser
{
	/** The text of the list. */
	private final String text;

	/**
	 * Creates a parser for a list.
	 * @param text the list.
	 */
	public FloatListParser(String text)
	{
		this.text = text;
	}

	/**
	 * Gets the numbers of the list.
	 * @param min the smallest allowed number.
	 * @param max the largest allowed number.
	 * @return the numbers, in the order given.
	 * @throws ParseException if an item is not a number or is out of bounds.
	 */
	public float[] getList(float min, float max)
		throws ParseException
	{
		// The limit of -1 keeps trailing empty items, so "1,2," fails on its empty third item
		// instead of giving two numbers.
		String[] items = this.text.split(",", -1);
		float[] list = new float[items.length];
		int offset = 0;
		for (int i = 0; i < items.length; i++)
		{
			try
			{
				list[i] = Float.parseFloat(items[i].trim());
			}
			catch (NumberFormatException e)
			{
				throw new ParseException("\"" + items[i].trim() + "\" is not a number", offset);
			}
			// Written as a negated test so that NaN, which fails every comparison, is rejected
			// too.
			if (!(list[i] >= min && list[i] <= max))
				throw new ParseException(list[i] + " is outside the range " + min + " to " + max, offset);
			// The offset of the next item within the text: for "0.9,x", the error on "x" is at 4.
			offset += items[i].length() + 1;
		}
		return list;
	}
}
