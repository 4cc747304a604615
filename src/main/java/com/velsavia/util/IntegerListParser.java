package com.velsavia.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Parses a list of integers, separated by commas, in which a hyphen gives a range, e.g.
 * "3,7,9-12,15". The numbers keep the order in which they are given; a range runs
 * downwards if its first number is the larger.
 */
public class IntegerListParser
{
	/** The text of the list. */
	private final String text;

	/**
	 * Creates a parser for a list.
	 * @param text the list.
	 */
	public IntegerListParser(String text)
	{
		this.text = text;
	}

	/**
	 * Parses one number of the list.
	 * @param s the number's text.
	 * @param offset the offset of the item in the list, for error messages.
	 * @param min the smallest allowed value.
	 * @param max the largest allowed value.
	 * @return the number.
	 * @throws ParseException if the text is not an integer or is out of bounds.
	 */
	static int parse(String s, int offset, int min, int max)
		throws ParseException
	{
		int value;
		try
		{
			// Spaces around the number are allowed, and so is a leading "+".
			value = Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("\"" + s.trim() + "\" is not an integer", offset);
		}
		if (value < min || value > max)
			throw new ParseException(value + " is outside the range " + min + " to " + max, offset);
		return value;
	}

	/**
	 * Gets the numbers of the list.
	 * @param min the smallest allowed number.
	 * @param max the largest allowed number.
	 * @return the numbers, ranges expanded, in the order given.
	 * @throws ParseException if an item is not an integer or a range, or a number is out of bounds.
	 */
	public int[] getList(int min, int max)
		throws ParseException
	{
		List<Integer> numbers = new ArrayList<Integer>();
		int offset = 0;
		// A limit of -1 keeps empty items. "3," or an empty text therefore fails as "not an
		// integer" rather than being dropped.
		for (String item : this.text.split(",", -1))
		{
			// a hyphen after the first character separates the two ends of a range
			int dash = item.indexOf('-', item.length() - item.stripLeading().length() + 1);
			if (dash < 0)
				numbers.add(parse(item, offset, min, max));
			else
			{
				int from = parse(item.substring(0, dash), offset, min, max);
				int to = parse(item.substring(dash + 1), offset + dash + 1, min, max);
				int step = (to >= from) ? 1 : -1;
				// The loop stops one step past "to", so both ends are included. For example,
				// "12-9" gives 12, 11, 10, 9. Repeated numbers, such as "3,3", are kept.
				for (int i = from; i != to + step; i += step)
					numbers.add(i);
			}
			// The +1 accounts for the comma, so offsets point at each item's first character in
			// the full text.
			offset += item.length() + 1;
		}
		int[] list = new int[numbers.size()];
		for (int i = 0; i < list.length; i++)
			list[i] = numbers.get(i);
		return list;
	}

	/**
	 * Gets the numbers in a range that are not in a list.
	 * @param list the list.
	 * @param min the first number of the range.
	 * @param max the last number of the range.
	 * @return the numbers from min to max that are not in the list, in ascending order.
	 */
	public static int[] notList(int[] list, int min, int max)
	{
		// Duplicates in the list, and numbers outside min to max, have no effect. If min exceeds
		// max the result is empty.
		TreeSet<Integer> excluded = new TreeSet<Integer>();
		for (int n : list)
			excluded.add(n);
		List<Integer> numbers = new ArrayList<Integer>();
		for (int n = min; n <= max; n++)
			if (!excluded.contains(n))
				numbers.add(n);
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = numbers.get(i);
		return result;
	}
}
