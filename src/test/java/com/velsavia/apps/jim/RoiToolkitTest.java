package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.await;
import static com.velsavia.apps.jim.ViewerTestSupport.button;
import static com.velsavia.apps.jim.ViewerTestSupport.mouse;
import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static com.velsavia.apps.jim.ViewerTestSupport.openMaster;
import static com.velsavia.apps.jim.ViewerTestSupport.writeImage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.EllipticalROI;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.LineROI;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ROI Toolkit's jobs, behind the licence: ROIs are selected, moved, edited, cut, copied and
 * pasted from the toolkit's menus, their statistics are shown and written, and the histogram, line
 * profile, audit trail and handy tools are opened, on an image whose pixel values are known.
 */
class RoiToolkitTest
{
	/** Columns, rows and slices of the test image. */
	private static final int NX = 32, NY = 24, NZ = 4;

	/**
	 * Each test writes its image and outputs into its own fresh directory.
	 */
	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	/** The image file. */
	private File imageFile;

	@BeforeEach
	void openImage() throws Exception
	{
		// pixel (x, y) on slice z is 10 z + x, with 1 mm pixels
		this.imageFile = writeImage(this.dir, "test.unc", UNCPixFormat.GREY, NX, NY, NZ, (x, y, z) -> 10 * z + x);
		this.frame = openMaster(1, this.imageFile);
	}

	@AfterEach
	void close() throws Exception
	{
		onEdt(() -> {
			if (this.frame.roiToolkit != null)
				this.frame.roiToolkit.dispose();
			this.frame.dispose();
		});
	}

	/** Opens the toolkit on slice 0 with an 8 x 8 mm square round the image centre, selected. */
	private RectangularROI toolkitWithSquare() throws Exception
	{
		// With 1 mm pixels on a 32 x 24 image, this covers pixels 12 .. 19 across and 8 .. 15
		// down.
		final RectangularROI square = new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE);
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(0));
			this.frame.showROIToolkit();
			this.frame.addROI(square);
			// Most menu jobs act on the selection, so the square starts selected.
			this.frame.viewableImage.selectROIs(true, 0, true);
		});
		return square;
	}

	/** Finds a menu item of the ROI Toolkit by its text (or the start of it). */
	private JMenuItem item(final String text)
	{
		// Text is matched as a prefix, depth-first in menu order, so the first item whose text
		// starts with it is clicked.
		final JMenuItem found = find(this.frame.roiToolkit.getJMenuBar(), text);
		assertNotNull(found, "menu item " + text);
		return found;
	}

	private static JMenuItem find(final MenuElement element, final String text)
	{
		// JMenu extends JMenuItem, so menus are skipped; otherwise a menu title could be returned
		// instead of an item.
		if (element instanceof JMenuItem && !(element instanceof JMenu) && ((JMenuItem) element).getText().startsWith(text))
			return (JMenuItem) element;
		for (MenuElement e : element.getSubElements())
		{
			final JMenuItem found = find(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The bounds of an ROI in pixels. */
	private static Rectangle2D bounds(final ROI roi)
	{
		// With 1 mm pixels, pixel bounds are mm offsets from the image's top-left corner.
		return roi.getBoundingRectangle(NX, NY, 1.0F, 1.0F);
	}

	@Test
	void roisAreSelectedByClicksMovedAndTurnedByDragsAndUndone() throws Exception
	{
		final RectangularROI square = this.toolkitWithSquare();
		// Covers pixels 2 .. 5 across and 2 .. 21 down, so its right edge is at pixel 6, level
		// with the square's middle.
		final RectangularROI strip = new RectangularROI(-14, -10, 4, 20, ROIState.NORMAL);
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			this.frame.addROI(strip);
			image.selectROIs(false, 0, true);
			// No selection is reported as null, not as an empty list.
			assertEquals(null, image.getSelectedROIs());
			final javax.swing.JComponent canvas = (javax.swing.JComponent) image.getImageCanvas();
			// the ROIs are found where they were last drawn
			canvas.paintImmediately(canvas.getVisibleRect());
			final Rectangle pane = image.getPaneBounds(0);
			// Screen pixels per image pixel. The same scale is used down, and row 12 is the
			// square's middle row.
			final double scale = pane.width / (double) NX;
			// a click on the square's left edge (pixel x 12) selects it
			final int x0 = pane.x + (int) Math.round(12 * scale), y0 = pane.y + (int) Math.round(12 * scale);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, x0, y0, 1, 0);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, x0, y0, 1, 0);
			assertEquals(java.util.Arrays.asList(square), image.getSelectedROIs(), "clicked ROI selected");
			// a Shift-click on the strip's right edge (pixel x 6) adds it to the selection
			final int x1 = pane.x + (int) Math.round(6 * scale);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, x1, y0, 1, InputEvent.SHIFT_DOWN_MASK);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, x1, y0, 1, InputEvent.SHIFT_DOWN_MASK);
			assertEquals(2, image.getSelectedROIs().size(), "Shift-click extends the selection");
			// a plain click on the square selects it alone, and a drag of its centre handle moves it 5 pixels right
			mouse(canvas, MouseEvent.MOUSE_PRESSED, x0, y0, 1, 0);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, x0, y0, 1, 0);
			assertEquals(1, image.getSelectedROIs().size());
			canvas.paintImmediately(canvas.getVisibleRect());
			final double before = bounds(square).getX();
			final int xc = pane.x + (int) Math.round(16 * scale);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, xc, y0, 1, 0);
			// (the first drag event anchors the move)
			for (int i = 0; i <= 5; i++)
				mouse(canvas, MouseEvent.MOUSE_DRAGGED, xc + (int) Math.round(i * scale), y0, 0, 0);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, xc + (int) Math.round(5 * scale), y0, 1, 0);
			// Rounding to screen pixels can leave the move up to half a pixel off.
			assertEquals(before + 5.0, bounds(square).getX(), 0.51, "moved by the drag");
			assertEquals(2.0, bounds(strip).getX(), 0.01, "the other stays");
			this.item("Undo").doClick();
			assertEquals(before, bounds(square).getX(), 0.01, "move undone");
		});
		// an ellipse round the centre is turned a quarter by a Shift-drag of its east handle, and that undone
		final EllipticalROI ellipse = new EllipticalROI(0, 0, 6, 3, 0.0, ROIState.EDITABLE);
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			image.clearROIs();
			this.frame.addROI(ellipse);
			image.selectROIs(true, 0, true);
			final javax.swing.JComponent canvas = (javax.swing.JComponent) image.getImageCanvas();
			// Draw first, because handles are hit where they were last drawn.
			canvas.paintImmediately(canvas.getVisibleRect());
			final Rectangle pane = image.getPaneBounds(0);
			// The east handle sits 6 mm right of the centre (16, 12). It is dragged round to below
			// the centre, a quarter turn.
			mouse(canvas, MouseEvent.MOUSE_PRESSED, pane.x + 22, pane.y + 12, 1, InputEvent.SHIFT_DOWN_MASK);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, pane.x + 20, pane.y + 16, 0, InputEvent.SHIFT_DOWN_MASK);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, pane.x + 16, pane.y + 18, 0, InputEvent.SHIFT_DOWN_MASK);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, pane.x + 16, pane.y + 18, 1, InputEvent.SHIFT_DOWN_MASK);
			// Only the size of the turn is checked, since its sign depends on which way y runs.
			assertEquals(Math.PI / 2, Math.abs(ellipse.getTheta()), 0.1, "turned");
			this.item("Undo").doClick();
			assertEquals(0.0, ellipse.getTheta(), 1e-9, "turn undone");
		});
	}

	@Test
	void outlineIsEditedAndSmoothedFromTheMenu() throws Exception
	{
		// a concave outline: a square with a notch cut into its top
		final IrregularROI outline = new IrregularROI(new double[]{-8, -2, 0, 2, 8, 8, -8},
													  new double[]{-8, -8, 2, -8, -8, 8, 8}, 7, ROIState.EDITABLE);
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(0));
			this.frame.showROIToolkit();
			this.frame.addROI(outline);
			this.frame.viewableImage.selectROIs(true, 0, true);
			// Vertices can be dragged only once the outline is in EDIT_OUTLINE state.
			this.item("Edit Outline").doClick();
			assertEquals(ROIState.EDIT_OUTLINE, outline.getState());
		});
		onEdt(() -> {
			// the tip of the notch, at pixel (16, 14), is dragged up to (16, 8), and the drag undone
			final javax.swing.JComponent canvas = (javax.swing.JComponent) this.frame.viewableImage.getImageCanvas();
			canvas.paintImmediately(canvas.getVisibleRect());
			final Rectangle pane = this.frame.viewableImage.getPaneBounds(0);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, pane.x + 16, pane.y + 14, 1, 0);
			for (int y = 13; y >= 8; y--)
				mouse(canvas, MouseEvent.MOUSE_DRAGGED, pane.x + 16, pane.y + y, 0, 0);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, pane.x + 16, pane.y + 8, 1, 0);
			// Pixel row 8 is -4 mm.
			assertEquals(-4.0, outline.getVertices()[2].getY(), 0.51, "vertex moved");
			this.item("Undo").doClick();
			assertEquals(2.0, outline.getVertices()[2].getY(), 0.01, "vertex move undone");
		});
		final int before = outline.getVertices().length;
		onEdt(() -> this.item("Smooth Outline").doClick());
		// Smoothing runs in the background and replaces the ROI with a new object, so the wait is
		// for that replacement.
		await(() -> this.frame.viewableImage.getROIs(0).get(0) != outline, "outline smoothed");
		final IrregularROI smoothed = (IrregularROI) this.frame.viewableImage.getROIs(0).get(0);
		assertTrue(smoothed.getVertices().length != before, "smoothed");
		onEdt(() -> {
			this.item("Undo").doClick();
			// Undo puts back the very same object, not a copy.
			assertEquals(java.util.Arrays.asList(outline), this.frame.viewableImage.getROIs(0), "smoothing undone");
		});
	}

	@Test
	void cutCopyPasteSelectAllAndUndoFromTheMenu() throws Exception
	{
		this.toolkitWithSquare();
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			// copy then paste onto slice 1, then undo the paste
			this.item("Copy").doClick();
			// The clipboard is Jim's and is static.
			assertEquals(1, Jim.getRois().size());
			this.frame.selectSlice(Integer.valueOf(1));
			this.item("Paste").doClick();
			assertEquals(1, image.getROIs(1).size(), "pasted");
			this.item("Undo").doClick();
			assertEquals(0, image.getROIs(1).size(), "paste undone");
			// paste to all slices, then undo
			this.item("Paste to All Slices").doClick();
			// Slice 0 already holds the square and still holds only it.
			assertEquals(1, image.getROIs(0).size(), "not pasted twice");
			for (int z = 1; z < NZ; z++)
				assertEquals(1, image.getROIs(z).size(), "pasted on slice " + z);
			this.item("Undo").doClick();
			assertEquals(1, image.getROIs(0).size());
			// Slice 2 stands for every slice the paste reached.
			assertEquals(0, image.getROIs(2).size(), "paste to all undone");
			// select all on slice 0 then cut, and undo the cut
			this.frame.selectSlice(Integer.valueOf(0));
			// Deselect first, so the selection checked next comes from Select All alone.
			image.selectROIs(false, 0, true);
			this.item("Select All").doClick();
			assertEquals(1, image.getSelectedROIs().size(), "selected all");
			this.item("Cut").doClick();
			assertEquals(0, image.getROIs(0).size(), "cut");
			assertEquals(1, Jim.getRois().size(), "cut to the clipboard");
			this.item("Undo").doClick();
			assertEquals(1, image.getROIs(0).size(), "cut undone");
		});
	}

	@Test
	void statisticsShownAndWritten() throws Exception
	{
		// the box starts unticked, and is left so
		final java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("/com/velsavia/multisliceimage/roi");
		// This writes the user's real preferences node. It is reset in finally so no ticked box is
		// left behind.
		prefs.putBoolean("showStatistics", false);
		try
		{
			this.toolkitWithSquare();
			final File stats = this.dir.resolve("stats.txt").toFile();
			final File intensities = this.dir.resolve("intensities.txt").toFile();
			onEdt(() -> {
				final javax.swing.JCheckBox box = (javax.swing.JCheckBox) button(this.frame.roiToolkit, "Show Statistics");
				assertFalse(box.isSelected());
				box.doClick();
				final String shown = texts(this.frame.roiToolkit);
				// pixels x = 12 .. 19, y = 8 .. 15 of slice 0: value x, so the mean is 15.5 over 64 mm2
				assertTrue(shown.contains("mean = 15.5"), shown);
				assertTrue(shown.contains("area = 64"), shown);
				assertTrue(shown.contains("min = 12"), shown);
				// the ticked box is kept for the next toolkit
				final ROIToolkitDialog next = new ROIToolkitDialog(this.frame);
				assertTrue(button(next, "Show Statistics").isSelected(), "Show Statistics restored");
				next.dispose();
				this.frame.writeRoiStats(stats, this.frame.roiToolkit.roiManager.getStatsType(), false);
				this.frame.writeIntensities(intensities);
			});
			// Both files are written in the background. Each is done when it ends with its last
			// line.
			await(() -> ended(stats, "\n") && ended(intensities, "max=19\n"), "statistics written");
			// annotation, slice, area, mean, sd, min, max, sum, length, perimeter
			final String[] written = new String(Files.readAllBytes(stats.toPath()), "UTF-8").trim().split("\\s+");
			// Values run 12 .. 19, eight of each. The sd is sqrt((8² - 1) / 12) = sqrt(5.25) =
			// 2.291288, the sum is 8 x 124 = 992, and the perimeter is 4 x 8 = 32. Slice 0 is
			// written as 1.
			assertEquals(java.util.Arrays.asList("none", "1", "64", "15.5", "2.291288", "12", "19", "992", "N/A", "32.00000"),
						 java.util.Arrays.asList(written));
			// a line a pixel: column and row (from 1) and value, then the statistics
			final List<String> values = Files.readAllLines(intensities.toPath());
			// A header line, 64 pixel lines and the statistics line.
			assertEquals(1 + 64 + 1, values.size());
			assertEquals("13 9 12", values.get(1), "pixel x 12, y 8");
			assertEquals("# area=64 mean=15.500000 min=12 max=19", values.get(65));
		}
		finally
		{
			prefs.putBoolean("showStatistics", false);
		}
	}

	/** Tells whether a file ends with a text. */
	private static boolean ended(final File file, final String end)
	{
		try
		{
			return new String(Files.readAllBytes(file.toPath()), "UTF-8").endsWith(end);
		}
		catch (java.io.IOException e)
		{
			// The file may not exist yet, so keep polling.
			return false;
		}
	}

	/** All the label texts of a container. */
	private static String texts(final Container c)
	{
		final StringBuilder b = new StringBuilder();
		for (Component child : c.getComponents())
		{
			if (child instanceof javax.swing.JLabel)
				b.append(((javax.swing.JLabel) child).getText()).append('\n');
			if (child instanceof Container)
				b.append(texts((Container) child));
		}
		return b.toString();
	}

	@Test
	void roiFileOptionOpensTheToolkitWithTheRois() throws Exception
	{
		final File roiFile = this.dir.resolve("test.roi").toFile();
		this.toolkitWithSquare();
		onEdt(() -> {
			this.frame.saveROIs(roiFile, false);
		});
		// Saving runs in the background. The frame must not be closed before it ends.
		await(() -> !this.frame.viewableImage.isSaving(), "ROIs saved");
		onEdt(() -> {
			this.frame.roiToolkit.dispose();
			this.frame.dispose();
		});
		this.frame = openMaster(1, this.imageFile);
		// as Jim does with -r, once the image is loaded
		onEdt(() -> {
			if (this.frame.getRoiToolkit() != null)
				this.frame.showROIToolkitFile(roiFile.getPath());
		});
		assertTrue(this.frame.roiToolkit.isVisible(), "toolkit opened");
		assertEquals(1, this.frame.viewableImage.getROICount(), "ROIs loaded");
		// the audit trail of a loaded ROI lists a change made to it
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(0));
			this.frame.viewableImage.selectROIs(true, 0, true);
			// Any edit gives the loaded ROI a Modified entry after its Created one.
			this.item("Vertically").doClick();
			this.item("Show Audit Trail").doClick();
			final String history = textOf(window("ROI Audit Trail"));
			assertTrue(history.startsWith("Rectangular ROI, slice 1, from image " + this.imageFile.getPath()), history);
			assertTrue(history.contains("\nCreated ") && history.contains("\nModified "), history);
		});
	}

	/** The y values of a plot. */
	private static double[] plotted(final PlotPanel plot) throws Exception
	{
		// Reads PlotPanel's private field by name, so renaming that field breaks these tests.
		final java.lang.reflect.Field y = PlotPanel.class.getDeclaredField("y");
		y.setAccessible(true);
		return (double[]) y.get(plot);
	}

	/** The showing window of a title. */
	private static java.awt.Window window(final String title)
	{
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle()))
				return w;
		return null;
	}

	@Test
	void histogramLineProfileAuditTrailAndHandyTools() throws Exception
	{
		// a line along row 12 of slice 1 from pixel x 6 to 26, where the value is 10 + x
		final LineROI line = new LineROI(-10, 0, 10, 0, ROIState.EDITABLE);
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(1));
			this.frame.showROIToolkit();
			this.frame.addROI(line);
			this.frame.viewableImage.selectROIs(true, 1, true);
			this.item("Show Line Profile").doClick();
			assertTrue(this.frame.roiToolkit.lineProfileDialog.isShowing());
			final double[] profile = plotted(this.frame.roiToolkit.lineProfileDialog.plotPanel);
			assertNotNull(profile, "profile drawn");
			// Pixels 6 .. 26 of row 12 hold 16 .. 36 on slice 1. Sampling between pixel centres
			// allows 1 either way.
			assertEquals(16.0, profile[0], 1.0, "value at the start");
			assertEquals(36.0, profile[profile.length - 1], 1.0, "value at the end");
			for (int i = 1; i < profile.length; i++)
				assertTrue(profile[i] >= profile[i - 1], "values rise along the line");
			// the audit trail of the selected ROI
			this.item("Show Audit Trail").doClick();
			final java.awt.Window trail = window("ROI Audit Trail");
			assertNotNull(trail, "audit trail shown");
			final String history = textOf(trail);
			// Slice 1 is shown counted from 1, as 2.
			assertTrue(history.startsWith("Line ROI, slice 2") && history.contains("\nCreated "), history);
			// the handy tools' Copy button copies the line to the clipboard
			this.item("Show Handy Tools").doClick();
			final java.awt.Window tools = window("Handy Tools");
			assertNotNull(tools, "handy tools shown");
			button((Container) tools, "Copy").doClick();
			assertEquals(1, Jim.getRois().size());
			// the histogram of a square on slice 0: 8 pixels of each value 12 .. 19
			this.frame.selectSlice(Integer.valueOf(0));
			this.frame.addROI(new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE));
			this.frame.viewableImage.selectROIs(true, 0, true);
			this.item("Show Histogram").doClick();
			final java.awt.Window histogram = window("ROI Histogram");
			assertNotNull(histogram, "histogram shown");
			final double[] counts = plotted(((HistogramDialog) histogram).plotPanel);
			assertNotNull(counts, "histogram drawn");
			double total = 0.0;
			for (double c : counts)
				total += c;
			// Only the total is checked, so any bin width passes.
			assertEquals(64.0, total, "every pixel counted");
		});
	}

	/** The text of the text areas of a container. */
	private static String textOf(final Container c)
	{
		final StringBuilder b = new StringBuilder();
		for (Component child : c.getComponents())
		{
			if (child instanceof javax.swing.text.JTextComponent)
				b.append(((javax.swing.text.JTextComponent) child).getText());
			if (child instanceof Container)
				b.append(textOf((Container) child));
		}
		return b.toString();
	}

	@Test
	void erodeAndDilateShrinkAndGrowTheRoiAndAreUndone() throws Exception
	{
		final RectangularROI square = this.toolkitWithSquare();
		// eroded by one pixel (1 mm) on each side: 8 mm becomes 6 mm
		onEdt(() -> this.item("Erode").doClick());
		// Morphology runs in the background and replaces the ROI, so wait for both.
		await(() -> this.frame.morphWorker.isDone() && this.frame.viewableImage.getROIs(0).get(0) != square, "eroded");
		onEdt(() -> {
			final ROI eroded = (ROI) this.frame.viewableImage.getROIs(0).get(0);
			assertEquals(6.0, bounds(eroded).getWidth(), 0.01, "eroded");
			this.item("Undo").doClick();
			assertEquals(java.util.Arrays.asList(square), this.frame.viewableImage.getROIs(0), "erosion undone");
			// Reselect the restored square so Dilate acts on it.
			this.frame.viewableImage.selectROIs(true, 0, true);
			this.item("Dilate").doClick();
		});
		await(() -> this.frame.morphWorker.isDone() && this.frame.viewableImage.getROIs(0).get(0) != square, "dilated");
		onEdt(() -> {
			final ROI dilated = (ROI) this.frame.viewableImage.getROIs(0).get(0);
			// One 1 mm pixel added on each side: 8 becomes 10.
			assertEquals(10.0, bounds(dilated).getWidth(), 0.01, "dilated");
			assertEquals(10.0, bounds(dilated).getHeight(), 0.01, "dilated");
		});
	}
}
