package com.velsavia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velsavia.graph.DataSet;
import com.velsavia.graph.GraphRange;
import java.util.prefs.Preferences;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests the roaming response of a multi-contrast analysis window: the window can be built (its
 * base frame must not call the window's own setters before the window exists), the response is
 * drawn in the roaming response graph, and changing the image clears the graph and its markers.
 */
class RoamingResponseTest
{
	/** The preferences node that the window reads and writes. */
	private final Preferences prefs = Preferences.userRoot().node("/com/velsavia/test/RoamingResponseTest");

	@AfterEach
	void removePreferences() throws Exception
	{
		// Removing the node keeps the test's preferences from outliving it.
		this.prefs.removeNode();
	}

	@Test
	void responseIsDrawnAndClearedWhenTheImageChanges() throws Exception
	{
		// The frame and dialog are built and used on the event dispatch thread. invokeAndWait
		// passes a failed assertion back, wrapped, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			// The fixed x axis starts at 0 with a step of 2, so the four samples lie at x = 0, 2,
			// 4 and 6.
			MultiContrastAnalysisFrame frame = new MultiContrastAnalysisFrame(null, "Analysis", "time point", 4, this.prefs)
			{
				@Override
				public float getXStart()
				{
					return 0.0f;
				}

				@Override
				public float getDeltaX()
				{
					return 2.0f;
				}

				@Override
				public String getXAxisLabel()
				{
					return "time / s";
				}

				@Override
				public void doIt()
				{
				}
			};
			frame.setDefaults();
			frame.roamingResponseDialog = new RoamingResponseDialog(frame);
			frame.drawRoamingResponseGraph(new DataSet(new float[] {0f, 2f, 4f, 6f}, new float[] {100f, 100f, 180f, 140f}));
			frame.roamingResponseDialog.graph.setContrastArrivalMarker(9.0);
			GraphRange shown = frame.roamingResponseDialog.graph.getDisplayRange();
			assertNotNull(shown);
			assertEquals(0.0, shown.xMin, 1e-9);
			assertEquals(10.0, shown.xMax, 1e-9); // the marker at 9 is kept in view
			// The y range is the data's own minimum and maximum, 100 to 180.
			assertEquals(100.0, shown.yMin, 1e-9);
			assertEquals(180.0, shown.yMax, 1e-9);

			frame.unloadImage();
			GraphRange empty = frame.roamingResponseDialog.graph.getDisplayRange();
			// With the image gone, the graph falls back to an x range of 0 to 1.
			assertEquals(0.0, empty.xMin, 1e-9);
			assertEquals(1.0, empty.xMax, 1e-9);
			frame.roamingResponseDialog.dispose();
			frame.dispose();
		});
	}
}
