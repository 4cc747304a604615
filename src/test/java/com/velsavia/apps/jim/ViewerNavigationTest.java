package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.awaitImage;
import static com.velsavia.apps.jim.ViewerTestSupport.button;
import static com.velsavia.apps.jim.ViewerTestSupport.choose;
import static com.velsavia.apps.jim.ViewerTestSupport.find;
import static com.velsavia.apps.jim.ViewerTestSupport.menuItem;
import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static com.velsavia.apps.jim.ViewerTestSupport.open;
import static com.velsavia.apps.jim.ViewerTestSupport.openMaster;
import static com.velsavia.apps.jim.ViewerTestSupport.writeImage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finding one's way through the images and their slices, behind the licence: File &gt; Open and the
 * recent images, Goto Slice, paging by keys and buttons, and the pixel value under the cursor.
 */
class ViewerNavigationTest
{
	/** Columns, rows and slices of the test images. */
	private static final int NX = 32, NY = 24, NZ = 12;

	/**
	 * JUnit makes a new directory for each test, so the images of one test never reach another.
	 */
	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	/** Writes a UNC image whose pixel (x, y) on slice z is base + 10 z + x. */
	private File image(final String name, final int base) throws Exception
	{
		// The value does not depend on y. On "second.unc" (base 100), pixel (5, 1) of slice 2 is
		// 100 + 20 + 5 = 125. The largest value, 200 + 110 + 31 = 341, fits in a short.
		return writeImage(this.dir, name, UNCPixFormat.GREY, NX, NY, NZ, (x, y, z) -> base + 10 * z + x);
	}

	@BeforeEach
	void openImage() throws Exception
	{
		// With 4 panes the slices are laid out 2 x 2, and a page is 4 slices.
		this.frame = openMaster(4, this.image("first.unc", 0));
	}

	@AfterEach
	void close() throws Exception
	{
		// The windows the frame owns, such as the Goto Slice dialog, are disposed before the
		// frame, so none outlives the test.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.getOwner() == this.frame)
					w.dispose();
			this.frame.dispose();
		});
	}

	/** Chooses a file with File &gt; Open, as a user does in the chooser. */
	private void openWithChooser(final File file) throws Exception
	{
		// This uses invokeLater, not onEdt, because the click shows a modal chooser and would not
		// return until it closed. choose waits for the chooser to show and answers it.
		SwingUtilities.invokeLater(menuItem(this.frame.getJMenuBar(), "File", "Open ...")::doClick);
		choose(file);
		awaitImage(this.frame, file.getName());
	}

	@Test
	void imagesOpenFromTheFileChooserAndAgainFromTheRecentImages() throws Exception
	{
		this.openWithChooser(this.image("second.unc", 100));
		// 100 + 10 * 2 + 5: x = 5 on slice 2 of "second.unc"; y = 1 adds nothing.
		assertEquals(100.0 + 10 * 2 + 5, this.frame.viewableImage.getValue(5, 1, 2, this.frame.complexMode));
		this.openWithChooser(this.image("third.unc", 200));
		// the recent images hold the last ones opened, latest first
		JMenu recent = null;
		for (Component c : this.frame.getJMenuBar().getMenu(0).getMenuComponents())
			if (c instanceof JMenu && "Open recent".equals(((JMenu) c).getText()))
				recent = (JMenu) c;
		assertNotNull(recent, "File > Open recent");
		final JMenu menu = recent;
		// The items are read with the menu selected, as a user sees them. It is deselected again
		// after the click.
		onEdt(() -> menu.setSelected(true));
		assertEquals("third.unc", menu.getItem(0).getText());
		assertEquals("second.unc", menu.getItem(1).getText());
		assertEquals("first.unc", menu.getItem(2).getText());
		// The tool tip holds the absolute path, the item text only the name.
		assertEquals(this.dir.resolve("second.unc").toFile().getAbsolutePath(), menu.getItem(1).getToolTipText());
		// choosing one reopens it
		onEdt(menu.getItem(1)::doClick);
		onEdt(() -> menu.setSelected(false));
		// The reopen loads the image later, so the test waits until "second.unc" is shown again.
		awaitImage(this.frame, "second.unc");
		// 100 + 10 * 4 + 7 = 147, read from the reopened image.
		assertEquals(100.0 + 10 * 4 + 7, this.frame.viewableImage.getValue(7, 3, 4, this.frame.complexMode));
	}

	@Test
	void gotoSliceSelectsTheSliceByItsNumberAndShowsIt() throws Exception
	{
		onEdt(menuItem(this.frame.getJMenuBar(), "View", "Goto Slice ...")::doClick);
		final ImageSetHolder dialog = this.frame.imageSetHolder;
		assertTrue(dialog.isShowing());
		onEdt(() -> {
			final JSpinner spinner = find(dialog.getContentPane(), JSpinner.class, c -> true).get(0);
			final AbstractButton go = button(dialog.getContentPane(), "Go");
			// the user numbers the slices from 1
			spinner.setValue(Integer.valueOf(10));
			go.doClick();
			final ViewableImage image = this.frame.viewableImage;
			assertEquals(Integer.valueOf(9), image.getSelectedSlice());
			assertTrue(image.isSelectedVisible(), "the slice is paged into view");
			// the contrast sliders follow the selected slice (values 90..121)
			assertEquals(90.0, this.frame.contrastScale.contrastMinAdj.getValue());
			assertEquals(Integer.valueOf(NZ), ((javax.swing.SpinnerNumberModel) spinner.getModel()).getMaximum());
		});
	}

	/** The viewer's key handler, which gets the keys typed over the display. */
	private KeyListener keys()
	{
		// The handler is found by its simple class name, so renaming that class breaks these
		// tests.
		for (KeyListener k : this.frame.getKeyListeners())
			if (k.getClass().getSimpleName().equals("KeyHandler"))
				return k;
		throw new AssertionError("no key handler");
	}

	/** Presses a key: a key code, or a character typed. */
	private void press(final int code, final char c)
	{
		final KeyListener keys = this.keys();
		// Key codes go to keyPressed and characters to keyTyped, as AWT delivers them. The events
		// go straight to the listener, not through the event queue.
		if (code != KeyEvent.VK_UNDEFINED)
			keys.keyPressed(new KeyEvent(this.frame, KeyEvent.KEY_PRESSED, 0L, 0, code, KeyEvent.CHAR_UNDEFINED));
		else
			keys.keyTyped(new KeyEvent(this.frame, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	void keysAndButtonsPageThroughTheSlices() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			// 'N' and 'P' move a page of 4. End leaves slice NZ - 1 = 11 first in view.
			final int[][] steps = {
				// key code, typed key, first slice shown after it
				{KeyEvent.VK_UNDEFINED, 'n', 1}, {KeyEvent.VK_UNDEFINED, 'p', 0},
				{KeyEvent.VK_UNDEFINED, 'N', 4}, {KeyEvent.VK_UNDEFINED, 'P', 0},
				// Page Up/Down step one slice, as p and n do (the paging buttons move a page)
				{KeyEvent.VK_PAGE_DOWN, 0, 1}, {KeyEvent.VK_PAGE_UP, 0, 0},
				{KeyEvent.VK_END, 0, NZ - 1}, {KeyEvent.VK_HOME, 0, 0},
			};
			for (int[] s : steps)
			{
				this.press(s[0], (char) s[1]);
				assertEquals(s[2], image.getFirstVisibleSlice(), "after " + (s[1] != 0 ? "" + (char) s[1] : KeyEvent.getKeyText(s[0])));
			}
			// the buttons: a page of 4 panes forward and back, one slice forward and back
			final AbstractButton nextPage = button(this.frame.getContentPane(), "Show next page of slices");
			final AbstractButton previousPage = button(this.frame.getContentPane(), "Show previous page of slices");
			final AbstractButton nextSlice = button(this.frame.getContentPane(), "Step to next slice");
			final AbstractButton previousSlice = button(this.frame.getContentPane(), "Step to previous slice");
			// The steps end on Home, so slice 0 is first in view.
			assertFalse(previousPage.isEnabled(), "no page before the first");
			assertFalse(previousSlice.isEnabled());
			nextPage.doClick();
			nextPage.doClick();
			// Two pages: 0 to 4 to 8. Slices 8..11 are then the last page.
			assertEquals(8, image.getFirstVisibleSlice());
			assertFalse(nextPage.isEnabled(), "no page after slice 12");
			nextSlice.doClick();
			assertEquals(9, image.getFirstVisibleSlice());
			previousPage.doClick();
			// A page back from 9 is 9 - 4 = 5, not a page boundary.
			assertEquals(5, image.getFirstVisibleSlice());
			previousSlice.doClick();
			assertEquals(4, image.getFirstVisibleSlice());
		});
	}

	@Test
	void shiftNAndPStepThroughTheFramesOfAFourDimensionalImage() throws Exception
	{
		// 4 frames of 3 slices: N and P step a frame (to the same slice of the next time), not a page
		final File file = this.dir.resolve("frames.unc").toFile();
		// The sizes run slowest first: 4 frames of 3 slices of NY x NX, which is 12 = NZ slices in
		// all.
		final UNCImage image = new UNCImage(file.getPath(), UNCPixFormat.GREY, 4, new int[]{4, 3, NY, NX});
		image.putPix(new short[4 * 3 * NY * NX]);
		image.setPixelXSize(1.0F);
		image.setPixelYSize(1.0F);
		image.setPixelZSize(2.0F);
		image.close();
		open(this.frame, file);
		onEdt(() -> {
			assertEquals(NZ, this.frame.viewableImage.getTotalNSlices());
			this.press(KeyEvent.VK_UNDEFINED, 'N');
			// One frame forward is 3 slices, where a page would have been 4.
			assertEquals(3, this.frame.viewableImage.getFirstVisibleSlice());
			this.press(KeyEvent.VK_UNDEFINED, 'N');
			this.press(KeyEvent.VK_UNDEFINED, 'P');
			assertEquals(3, this.frame.viewableImage.getFirstVisibleSlice());
		});
	}

	/** Paints an icon of a button. */
	private static BufferedImage paint(final Icon icon, final Component c)
	{
		final BufferedImage picture = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		final java.awt.Graphics g = picture.getGraphics();
		icon.paintIcon(c, g, 0, 0);
		g.dispose();
		return picture;
	}

	@Test
	void arrowKeysMoveTheSelectedSliceAndDisabledButtonsLookIt() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			// with no slice selected, an arrow selects the first one shown
			this.press(KeyEvent.VK_RIGHT, ' ');
			assertEquals(Integer.valueOf(0), image.getSelectedSlice());
			this.press(KeyEvent.VK_RIGHT, ' ');
			assertEquals(Integer.valueOf(1), image.getSelectedSlice());
			// down and up move a row of the 2 x 2 panes
			this.press(KeyEvent.VK_DOWN, ' ');
			assertEquals(Integer.valueOf(3), image.getSelectedSlice());
			this.press(KeyEvent.VK_DOWN, ' ');
			assertEquals(Integer.valueOf(5), image.getSelectedSlice());
			assertTrue(image.isSelectedVisible(), "paged to the selected slice");
			this.press(KeyEvent.VK_UP, ' ');
			this.press(KeyEvent.VK_LEFT, ' ');
			assertEquals(Integer.valueOf(2), image.getSelectedSlice());
			// the mirrored paging buttons are drawn grey when disabled, as their partners are
			this.frame.scrollSlices(-image.getFirstVisibleSlice());
			final AbstractButton previousPage = button(this.frame.getContentPane(), "Show previous page of slices");
			assertFalse(previousPage.isEnabled());
			assertNotNull(previousPage.getDisabledIcon(), "a disabled button is drawn as disabled");
			final BufferedImage shown = paint(previousPage.getDisabledIcon(), previousPage);
			final BufferedImage enabled = paint(previousPage.getIcon(), previousPage);
			// Only a pixel-by-pixel difference proves the disabled icon looks unlike the enabled
			// one; a non-null icon alone does not.
			boolean differs = false;
			for (int y = 0; y < shown.getHeight(); y++)
				for (int x = 0; x < shown.getWidth(); x++)
					differs |= shown.getRGB(x, y) != enabled.getRGB(x, y);
			assertTrue(differs, "a disabled button is drawn as disabled");
		});
	}

	/** The text of the readout of the pixel under the cursor. */
	private String readout()
	{
		final List<JLabel> labels = find(this.frame.getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().contains("value="));
		// The readout is null when no label holds "value=", that is, when nothing is shown.
		return labels.isEmpty() ? null : labels.get(0).getText();
	}

	/** Moves the mouse over the image canvas. */
	private void move(final int x, final int y)
	{
		final Component canvas = this.frame.viewableImage.getImageCanvas();
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
	}

	@Test
	void pixelUnderTheCursorIsShownWithItsPlaceAndValue() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			// Pane 3 shows slice index 3, read out as "slice 4". Its value at x = 7 is 10 * 3 + 7
			// = 37.
			Rectangle pane = image.getPaneBounds(3);
			this.move(pane.x + 7, pane.y + 5);
			assertEquals("slice 4  x=7 y=5  value=37", this.readout());
			// zoomed twice, a pixel covers two screen points
			this.frame.setZoom(2.0F, true);
			pane = image.getPaneBounds(2);
			// At zoom 2, screen point 2 * 11 + 1 = 23 lies inside pixel 11, not on its edge. The
			// value on slice index 2 is 20 + 11 = 31.
			this.move(pane.x + 2 * 11 + 1, pane.y + 2 * 9 + 1);
			assertEquals("slice 3  x=11 y=9  value=31", this.readout());
			// outside the panes nothing is shown
			this.move(pane.x + pane.width, pane.y + 1);
			assertEquals(null, this.readout());
		});
	}
}
