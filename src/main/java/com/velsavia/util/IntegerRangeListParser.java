package com.velsavia.util;

import java.text.ParseException;

/**
 * Parses a list of integer ranges, separated by commas, each of the form "low:high",
 * e.g. "1:64,1:64,3:10".
 */
public class IntegerRangeListParser
{
	/** The text of the list. */
	private final String text;

	/**
	 * Creates a parser for a list.
	 * @param text the list.
	 */
	public IntegerRangeListParser(String text)
	{
		this.text = text;
	}

	/**
	 * Gets the ranges of the list.
	 * @param min the smallest allowed number.
	 * @param max the largest allowed number.
	 * @return one {low, high} pair for each range, in the order given.
	 * @throws ParseException if an item is not a range of integers, a number is out of
	 *         bounds, or a range's low end is above its high end.
	 */
	public int[][] getList(int min, int max)
		throws ParseException
	{
		String[] items = this.text.split(",", -1);
		int[][] ranges = new int[items.length][2];
		int offset = 0;
		for (int i = 0; i < items.length; i++)
		{
			// A limit of -1 keeps empty ends, so "3:" fails as "not an integer" and "1:2:3" fails
			// the form check.
			String[] ends = items[i].split(":", -1);
			if (ends.length != 2)
				throw new ParseException("\"" + items[i].trim() + "\" is not of the form low:high", offset);
			for (int e = 0; e < 2; e++)
				ranges[i][e] = IntegerListParser.parse(ends[e], offset, min, max);
			// Equal ends are allowed: "5:5" is a range of one.
			if (ranges[i][0] > ranges[i][1])
				throw new ParseException("range " + items[i].trim() + " runs downwards", offset);
			offset += items[i].length() + 1;
		}
		return ranges;
	}
}
