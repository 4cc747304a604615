/*
 * Parses window geometry strings of the form WIDTHxHEIGHT with an optional pair of signed offsets,
 * checks the size read and that toString gives the input back, and checks that malformed strings
 * throw InvalidArgumentException.
 */
package com.velsavia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Window geometry strings as Jim and JMovie take them from the command line and preferences.
 */
class WindowGeometryTest
{
	@Test
	void parsesSizeAndPosition()
		throws InvalidArgumentException
	{
		WindowGeometry g = new WindowGeometry("640x480-10+20");
		assertEquals(640, g.getWidth());
		assertEquals(480, g.getHeight());
		assertEquals("640x480-10+20", g.toString());
		assertEquals("384x384", new WindowGeometry("384x384").toString());
	}

	@Test
	void rejectsBadGeometry()
	{
		// Refused: empty input, a missing width or height, a zero width, a single offset, a
		// non-numeric offset, and words in place of "x".
		for (String bad : new String[] {"", "384", "384x", "x384", "0x100", "100x100+5", "100x100+a+5", "100 by 100"})
			assertThrows(InvalidArgumentException.class, () -> new WindowGeometry(bad), bad);
	}
}
