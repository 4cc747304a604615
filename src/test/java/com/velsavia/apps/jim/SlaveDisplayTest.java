package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.util.WindowGeometry;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A slave display (Jim's -s with -G), made behind the licence as Jim makes it: it is numbered after
 * the master and takes the size and place of its geometry.
 */
class SlaveDisplayTest
{
	@Test
	void slaveTakesItsNumberSizeAndPlace() throws Exception
	{
		// A 600 x 500 window at (90, 60).
		final WindowGeometry geom = new WindowGeometry("600x500+90+60");
		final ViewerFrame[] master = new ViewerFrame[1];
		final MainDisplayFrame[] slave = new MainDisplayFrame[1];
		// One-element arrays let the lambdas set these.
		final Point[] place = new Point[1];
		onEdt(() -> {
			master[0] = new ViewerFrame(null);
			master[0].setVisible(true);
			// the place the display asks for last: the X toolkit with no window manager may apply the reply to
			// an earlier move after it, so the frame's own place can be the earlier one, even once shown
			slave[0] = new MainDisplayFrame(master[0], geom)
			{
				@Override
				public void setBounds(final int x, final int y, final int width, final int height)
				{
					super.setBounds(x, y, width, height);
					// Only calls made on the event thread before the frame shows are kept, so
					// later moves don't overwrite the place asked for.
					if (SwingUtilities.isEventDispatchThread() && !isShowing())
						place[0] = new Point(x, y);
				}
			};
			slave[0].setVisible(true);
		});
		try
		{
			assertEquals(1, master[0].getFrameCount(), "one slave display registered");
			// Numbered after the master, which is Jim (1).
			assertEquals("Jim (2)", slave[0].getTitle());
			final Dimension area = slave[0].displayArea.getViewport().getSize();
			// The viewport gets the geometry size, allowing up to 20 pixels more.
			assertTrue(area.width >= 600 && area.width <= 620, "image area width " + area.width);
			assertTrue(area.height >= 500 && area.height <= 520, "image area height " + area.height);
			assertEquals(new Point(90, 60), place[0]);
		}
		finally
		{
			// Disposed even when an assertion fails, so no window outlives the test.
			onEdt(() -> {
				slave[0].dispose();
				master[0].dispose();
			});
		}
	}
}
