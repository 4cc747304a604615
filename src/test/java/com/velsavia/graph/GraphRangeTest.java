package com.velsavia.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Tests the range rules of the chart: the bounds of the data, the tick spacing and the rounding
 * of the range out to whole ticks.
 */
class GraphRangeTest
{
	@Test
	void tickSpacingIsOneTwoOrFiveTimesAPowerOfTen()
	{
		// The span over the tick count is raised to the next of 1, 2 or 5 times a power of ten:
		// 9/8 = 1.125 gives 2, 33/8 = 4.125 gives 5, 0.3/8 = 0.0375 gives 0.05.
		assertEquals(1.0, GraphRange.tickSpacing(0, 8, 8), 1e-12);
		assertEquals(2.0, GraphRange.tickSpacing(0, 9, 8), 1e-12);
		assertEquals(5.0, GraphRange.tickSpacing(0, 33, 8), 1e-12);
		assertEquals(10.0, GraphRange.tickSpacing(0, 75, 8), 1e-12);
		assertEquals(0.1, GraphRange.tickSpacing(0, 0.3, 3), 1e-12);
		assertEquals(0.05, GraphRange.tickSpacing(1.0, 1.3, 8), 1e-12);
		assertEquals(1.0, GraphRange.tickSpacing(5, 5, 8), 1e-12); // no span
	}

	@Test
	void dataBoundsSkipMissingValuesAndAreRoundedOutToTicks()
	{
		DataSet a = new DataSet(new float[] {1.5f, 3f, Float.NaN}, new float[] {-0.3f, 7.2f, 100f});
		DataSet b = new DataSet(new float[] {9.1f}, new float[] {2f});
		GraphRange data = GraphRange.fromData(List.of(a, b));
		assertEquals(1.5, data.xMin, 1e-6);
		assertEquals(9.1, data.xMax, 1e-6);
		assertEquals(-0.3, data.yMin, 1e-6);
		// Only y values paired with a finite x count toward the y bounds.
		assertEquals(7.2, data.yMax, 1e-6); // the NaN point's y of 100 is not counted

		// x spans 7.6 and y 7.5, both under 8 ticks of 1, so 1.5..9.1 goes out to 1..10 and
		// -0.3..7.2 to -1..8.
		GraphRange r = data.rounded(8);
		assertEquals(1.0, r.xMin, 1e-9);
		assertEquals(10.0, r.xMax, 1e-9);
		assertEquals(-1.0, r.yMin, 1e-9);
		assertEquals(8.0, r.yMax, 1e-9);
	}

	@Test
	void emptyAndFlatDataGiveUsableRanges()
	{
		assertNull(GraphRange.fromData(List.of(new DataSet(new float[0], new float[0]))));

		// A flat range at 50 widens to 45..55 and one at 0 to -1..1, so neither axis is left with
		// a span of zero.
		GraphRange flat = new GraphRange(50, 50, 0, 0).widened();
		assertEquals(45.0, flat.xMin, 1e-9);
		assertEquals(55.0, flat.xMax, 1e-9);
		assertEquals(-1.0, flat.yMin, 1e-9);
		assertEquals(1.0, flat.yMax, 1e-9);
	}
}
