package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.await;
import static com.velsavia.apps.jim.ViewerTestSupport.awaitWindow;
import static com.velsavia.apps.jim.ViewerTestSupport.button;
import static com.velsavia.apps.jim.ViewerTestSupport.choose;
import static com.velsavia.apps.jim.ViewerTestSupport.find;
import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static com.velsavia.apps.jim.ViewerTestSupport.open;
import static com.velsavia.apps.jim.ViewerTestSupport.openMaster;
import static com.velsavia.apps.jim.ViewerTestSupport.readPicture;
import static com.velsavia.apps.jim.ViewerTestSupport.writeImage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.util.IntensitySliderPanel;
import com.velsavia.util.WindowGeometry;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's display controls, behind the licence, as a user works them: the zoom buttons, the
 * contrast sliders and link controls, the colour scales of the View menu, File &gt; Screen shot, and
 * the link controls of a slave display.
 */
class ViewerDisplayTest
{
	/** Columns, rows and slices of the test image. */
	private static final int NX = 32, NY = 24, NZ = 6;

	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	/** A slave display, or null. */
	private MainDisplayFrame slave;

	/** Writes a UNC image whose pixel (x, y) on slice z is 10 z + x, with its own colour scale or none. */
	private File image(final String name, final ColourMapping nativeMapping) throws Exception
	{
		return writeImage(this.dir, name, UNCPixFormat.GREY, NX, NY, NZ, 1.0F, 1.0F, nativeMapping, (x, y, z) -> 10 * z + x);
	}

	@BeforeEach
	void openImage() throws Exception
	{
		this.frame = openMaster(4, this.image("test.unc", null));
	}

	@AfterEach
	void close() throws Exception
	{
		onEdt(() -> {
			if (this.slave != null)
				this.slave.dispose();
			this.frame.dispose();
		});
	}

	/** Moves a contrast slider as the user drags it, to a fraction of its travel. */
	private static void drag(final IntensitySliderPanel panel, final double fraction)
	{
		final JSlider slider = find(panel, JSlider.class, s -> true).get(0);
		slider.setValue((int) Math.round(fraction * slider.getMaximum()));
	}

	/** The picture of what the display area shows, as a screen shot takes it. */
	private BufferedImage shown()
	{
		try
		{
			return this.frame.getCaptureSource().getImage();
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The size of the image canvas, which the display area scrolls. */
	private Dimension shownSize()
	{
		return this.frame.displayArea.getImagePanel().getPreferredSize();
	}

	@Test
	void zoomButtonsResizeTheSlicesLinkedOrOneByOne() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			final Dimension start = this.shownSize();
			final AbstractButton noZoom = button(this.frame, "No zoom");
			assertFalse(noZoom.isEnabled(), "no zoom to undo yet");
			// no slice selected: all slices zoom; 2 by 2 panes of 32 by 24 pixels at 1.25
			button(this.frame, "Zoom in").doClick();
			assertEquals(40, image.getPaneBounds(0).width);
			assertEquals(30, image.getPaneBounds(3).height);
			assertTrue(this.shownSize().width > start.width && this.shownSize().height > start.height);
			assertTrue(noZoom.isEnabled());
			noZoom.doClick();
			assertEquals(start, this.shownSize());
			// a selected slice zooms alone, unless zoom and scroll are linked
			this.frame.selectSlice(Integer.valueOf(1));
			button(this.frame, "Zoom out").doClick();
			assertEquals(0.8F, image.getZoom());
			assertFalse(image.allZoomsEqual());
			assertEquals(start, this.shownSize(), "the panes keep the size of the largest slice");
			button(this.frame, "Link zoom and scroll between slices").doClick();
			assertTrue(image.allZoomsEqual(), "linking gives all slices the selected slice's zoom");
			assertEquals(26, image.getPaneBounds(0).width); // 32 * 0.8, rounded
			button(this.frame, "Zoom out").doClick();
			assertTrue(image.allZoomsEqual());
			assertEquals(20, image.getPaneBounds(0).width); // 32 * 0.8 * 0.8, rounded
			assertEquals(15, image.getPaneBounds(3).height);
		});
	}

	@Test
	void contrastSlidersSetTheSelectedSliceThenTheLinkControlsAll() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			final IntensitySliderPanel min = this.frame.contrastScale.contrastMinAdj;
			final IntensitySliderPanel max = this.frame.contrastScale.contrastMaxAdj;
			this.frame.selectSlice(Integer.valueOf(2));
			final double[] before = image.getWindow();
			final double otherCentre = image.slices[0].windowCentre;
			// pixel x = 10 of slice 2, whose value is 30
			final int px = image.getPaneBounds(2).x + 10, py = image.getPaneBounds(2).y + 2;
			final int greyBefore = this.shown().getRGB(px, py) & 0xFF;
			// the sliders span the image's range 0..81: move the minimum up to about 40
			drag(min, 0.5);
			final double low = min.getValue();
			assertTrue(low > 30 && low < 50, "minimum " + low);
			assertEquals(low, image.getWindow()[0] - image.getWindow()[1] / 2.0, 1e-9);
			assertEquals(otherCentre, image.slices[0].windowCentre, "only the selected slice changed");
			// the pixel is now below the window: black, where it was grey
			assertTrue(greyBefore > 0);
			assertEquals(0, this.shown().getRGB(px, py) & 0xFF);
			assertNotEquals(before[0], image.getWindow()[0]);
			// Expand makes the sliders span the window; Reset the whole range again
			button(this.frame, "Expand").doClick();
			drag(max, 0.0);
			assertEquals(low, max.getValue(), 1.0, "the slider now starts at the window's minimum");
			button(this.frame, "Reset").doClick();
			drag(max, 1.0);
			assertEquals(81.0, max.getValue(), 1e-9);
			assertFalse(image.allContrastEqual());
			// the Link button gives all slices the selected slice's contrast
			button(this.frame, "Make all slices have the same contrast").doClick();
			assertTrue(image.allContrastEqual());
			// with the contrast linked, a slider moves every slice
			button(this.frame, "Link contrast between slices automatically").doClick();
			drag(max, 0.75);
			assertTrue(image.allContrastEqual());
			this.frame.selectSlice(Integer.valueOf(5));
			assertEquals(max.getValue(), image.getWindow()[0] + image.getWindow()[1] / 2.0, 1e-9);
		});
	}

	@Test
	void displaySettingsDialogSetsTheMonitorGamma() throws Exception
	{
		final float[] saved = {ColourMapping.getMinLuminance(), ColourMapping.getMaxLuminance(), ColourMapping.getGamma()};
		try
		{
			ColourMapping.setDisplaySettings(0.0F, 1.0F, 1.0F);
			onEdt(() -> this.frame.refreshDisplay());
			final int[] grey = new int[1];
			onEdt(() -> grey[0] = this.shown().getRGB(NX / 2, 3) & 0xFF);
			final JMenuItem item = find(this.frame.viewMenu, JMenuItem.class, i -> "Display Settings ...".equals(i.getText())).get(0);
			SwingUtilities.invokeLater(item::doClick);
			final javax.swing.JDialog d = (javax.swing.JDialog) awaitWindow("the dialog is shown", w -> w instanceof DisplaySettingsDialog);
			// the opening values (a fresh install's) with only the gamma changed to 2; applied
			// later, as a refusal shows a message box
			onEdt(() -> find(d, javax.swing.JTextField.class, f -> true).get(2).setText("2.0"));
			SwingUtilities.invokeLater(() -> button(d, "Apply").doClick());
			await(() -> ColourMapping.getGamma() == 2.0F, "settings applied");
			onEdt(() -> {
				assertEquals(0.0F, ColourMapping.getMinLuminance());
				assertEquals(1.0F, ColourMapping.getMaxLuminance());
				// a mid-grey pixel is brightened by the gamma: about 255 * sqrt(1/2)
				final int after = this.shown().getRGB(NX / 2, 3) & 0xFF;
				assertTrue(after > grey[0] + 30, grey[0] + " -> " + after);
				// the monitor's luminances in cd/m2, as the dialog's defaults give them
				button(d, "Set Defaults").doClick();
			});
			SwingUtilities.invokeLater(() -> button(d, "Apply").doClick());
			await(() -> ColourMapping.getMaxLuminance() == 300.0F, "defaults applied");
		}
		finally
		{
			ColourMapping.setDisplaySettings(saved[0], saved[1], saved[2]);
			onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof javax.swing.JDialog)
						w.dispose();
			});
		}
	}

	@Test
	void colourScaleOfTheViewMenuRecoloursTheShownPixels() throws Exception
	{
		final int[] grey = new int[NX];
		onEdt(() -> {
			final JMenu scales = find(this.frame.viewMenu, JMenu.class, m -> "Colour scales".equals(m.getText())).get(0);
			final BufferedImage before = this.shown();
			for (int x = 0; x < NX; x++)
				grey[x] = before.getRGB(x, 3) & 0xFF;
			find(scales, JMenuItem.class, i -> "Rainbow".equals(i.getText())).get(0).doClick();
			final BufferedImage after = this.shown();
			// each pixel takes the rainbow's colour of the grey level it had
			for (int x = 0; x < NX; x++)
				assertEquals(ColourMapping.RBOW2.cm.getRGB(grey[x]) & 0xFFFFFF, after.getRGB(x, 3) & 0xFFFFFF, "x=" + x);
			final int mid = after.getRGB(NX / 2, 3);
			assertNotEquals(mid >> 16 & 0xFF, mid >> 8 & 0xFF, "no longer grey");
		});
		// an image with its own colour scale is shown in it, the scale offered as Native
		open(this.frame, this.image("native.unc", ColourMapping.STEP));
		onEdt(() -> {
			final JMenuItem nativeItem = find(this.frame.viewMenu, JMenuItem.class, i -> "Native".equals(i.getText())).get(0);
			assertTrue(nativeItem.isEnabled() && nativeItem.isSelected());
			final BufferedImage shown = this.shown();
			for (int x = 0; x < NX; x++)
				assertEquals(ColourMapping.STEP.cm.getRGB(grey[x]) & 0xFFFFFF, shown.getRGB(x, 3) & 0xFFFFFF, "x=" + x);
		});
	}

	@Test
	void screenShotWritesThePictureOfTheDisplay() throws Exception
	{
		final JMenuItem item = find(this.frame.fileMenu, JMenuItem.class, i -> "Screen shot ...".equals(i.getText())).get(0);
		assertTrue(item.isEnabled(), "enabled once an image is shown");
		final File file = this.dir.resolve("shot.png").toFile();
		final BufferedImage[] shown = new BufferedImage[1];
		onEdt(() -> shown[0] = this.shown());
		SwingUtilities.invokeLater(item::doClick);
		// in the file chooser that the item opens
		choose(file);
		await(() -> file.length() > 0 && readPicture(file) != null, "picture written");
		final BufferedImage written = readPicture(file);
		assertEquals(shown[0].getWidth(), written.getWidth());
		assertEquals(shown[0].getHeight(), written.getHeight());
		for (int x = 0; x < NX; x += 5)
			assertEquals(shown[0].getRGB(x, 5), written.getRGB(x, 5));
		// unloading the image disables it again
		onEdt(() -> {
			this.frame.unloadImage();
			assertFalse(item.isEnabled());
		});
	}

	@Test
	void scratchDisplayLeavesTheListOfOpenWindowsWhenClosed() throws Exception
	{
		final Field field = ScratchDisplayDialog.class.getDeclaredField("openWindows");
		field.setAccessible(true);
		final List<?> open = (List<?>) field.get(null);
		onEdt(() -> {
			final ScratchDisplayDialog scratch = new ScratchDisplayDialog(this.frame, this.frame.getLoadableImage());
			assertTrue(open.contains(scratch));
			scratch.dispatchEvent(new WindowEvent(scratch, WindowEvent.WINDOW_CLOSING));
			assertFalse(scratch.isDisplayable());
			assertFalse(open.contains(scratch));
		});
	}

	@Test
	void slaveDisplayLinksTheContrastOfItsOwnSlices() throws Exception
	{
		final WindowGeometry geom = new WindowGeometry("400x300+60+40");
		onEdt(() -> {
			this.slave = new MainDisplayFrame(this.frame, geom);
			this.slave.setVisible(true);
		});
		open(this.slave, this.image("slave.unc", null));
		onEdt(() -> {
			final ViewableImage image = this.slave.viewableImage;
			this.slave.selectSlice(Integer.valueOf(3));
			drag(this.slave.contrastScale.contrastMaxAdj, 0.5);
			assertFalse(image.allContrastEqual());
			button(this.slave, "Make all slices have the same contrast").doClick();
			assertTrue(image.allContrastEqual());
			assertEquals(this.slave.contrastScale.contrastMaxAdj.getValue(),
						 image.slices[0].windowCentre + image.slices[0].windowWidth / 2.0, 1e-9);
			// the master's slices keep their own contrast
			assertFalse(this.frame.viewableImage.allContrastEqual());
		});
	}
}
