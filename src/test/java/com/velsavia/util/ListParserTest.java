/*
 * Checks the integer, integer-range and float list parsers. Each takes a comma-separated string,
 * and getList tests every value against the bounds it is given, throwing ParseException for an
 * out-of-bounds value, a non-number, an empty item or a wrong separator.
 */
package com.velsavia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * The list parsers behind SliceExtractor's -n/-N and Resample's dimensions, crop and pad.
 */
class ListParserTest
{
	@Test
	void integerListExpandsRangesInOrder()
		throws ParseException
	{
		assertArrayEquals(new int[] {3, 7, 9, 10, 11, 12, 15}, new IntegerListParser("3,7,9-12,15").getList(1, 20));
		// A descending range like "6-4" expands to 6, 5, 4; items keep the order they are written
		// in and are not sorted.
		assertArrayEquals(new int[] {6, 5, 4, 1}, new IntegerListParser("6-4,1").getList(1, 20));
		// notList gives the values from 1 to 5 that are not in the array: 1, 2 and 5.
		assertArrayEquals(new int[] {1, 2, 5}, IntegerListParser.notList(new int[] {3, 4}, 1, 5));
	}

	@Test
	void integerListRejectsOutOfBoundsAndBadItems()
	{
		assertThrows(ParseException.class, () -> new IntegerListParser("1,21").getList(1, 20));
		assertThrows(ParseException.class, () -> new IntegerListParser("0-3").getList(1, 20));
		assertThrows(ParseException.class, () -> new IntegerListParser("1,x,3").getList(1, 20));
		// An empty item between two commas is an error; it is not skipped.
		assertThrows(ParseException.class, () -> new IntegerListParser("1,,3").getList(1, 20));
	}

	@Test
	void rangeListGivesPairs()
		throws ParseException
	{
		assertArrayEquals(new int[][] {{1, 64}, {3, 10}}, new IntegerRangeListParser("1:64,3:10").getList(1, Integer.MAX_VALUE));
		// A pair whose second value is below its first is refused, unlike the descending ranges of
		// the integer parser. Pairs must use a colon, so "1-64" fails.
		assertThrows(ParseException.class, () -> new IntegerRangeListParser("1:64,10:3").getList(1, 100));
		assertThrows(ParseException.class, () -> new IntegerRangeListParser("0:64").getList(1, 100));
		assertThrows(ParseException.class, () -> new IntegerRangeListParser("1-64").getList(1, 100));
	}

	@Test
	void floatListChecksBounds()
		throws ParseException
	{
		// Spaces after the comma are accepted.
		assertArrayEquals(new float[] {0.9f, 2.5f}, new FloatListParser("0.9, 2.5").getList(0.0f, Float.MAX_VALUE));
		assertThrows(ParseException.class, () -> new FloatListParser("0.9,-1").getList(0.0f, Float.MAX_VALUE));
		assertThrows(ParseException.class, () -> new FloatListParser("0.9,abc").getList(0.0f, Float.MAX_VALUE));
	}
}
