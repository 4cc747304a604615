/*
 * Tests of the viewer's jobs, each run against a master window that `openMaster` makes with four
 * panes and loads with a 32 by 24 image of 6 slices whose pixel (x, y) on slice z is 10 z + x,
 * written fresh into a temporary directory. Swing state is read and changed only inside `onEdt`,
 * and disposal in `close` also runs there. A click that raises a dialog or a file chooser is
 * queued with `invokeLater`, so the test thread stays free to answer it through `answer`, `choose`
 * or `awaitWindow`. Work that ends on other threads, such as saving, loading, masking or sending,
 * is waited for with `await` before its result is checked. The two DICOM send tests start a
 * `storescp` process on a free port and are skipped when that tool cannot be found.
 */
package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.await;
import static com.velsavia.apps.jim.ViewerTestSupport.awaitImage;
import static com.velsavia.apps.jim.ViewerTestSupport.awaitShown;
import static com.velsavia.apps.jim.ViewerTestSupport.awaitWindow;
import static com.velsavia.apps.jim.ViewerTestSupport.button;
import static com.velsavia.apps.jim.ViewerTestSupport.choose;
import static com.velsavia.apps.jim.ViewerTestSupport.find;
import static com.velsavia.apps.jim.ViewerTestSupport.menuItem;
import static com.velsavia.apps.jim.ViewerTestSupport.mouse;
import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static com.velsavia.apps.jim.ViewerTestSupport.open;
import static com.velsavia.apps.jim.ViewerTestSupport.openMaster;
import static com.velsavia.apps.jim.ViewerTestSupport.writeImage;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.apps.brain.BrainFinderFrame;
import com.velsavia.apps.convert.DicomTestFiles;
import com.velsavia.apps.mask.MaskFrame;
import com.velsavia.apps.register.TimeSeriesFrame;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.graph.GraphRange;
import com.velsavia.multisliceimage.ImageSelectionPanel;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.EllipticalROI;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.LineROI;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIState;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's jobs, behind the licence: the master window is made as Jim makes it, an image
 * (that the test writes) is opened in it, and the slices are paged, laid out, contrasted and given
 * ROIs that are saved, loaded and undone.
 */
class ViewerJobsTest
{
	/** Columns, rows and slices of the test image. */
	private static final int NX = 32, NY = 24, NZ = 6;

	/**
	 * Each test gets its own directory, which holds the written images, ROI file, report, dump and
	 * received DICOM files.
	 */
	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	/**
	 * The 4 gives the master four panes, so the first four of the six slices show at once, as the
	 * paging test checks.
	 */
	@BeforeEach
	void openImage() throws Exception
	{
		// pixel (x, y) on slice z is 10 z + x
		this.frame = openMaster(4, writeImage(this.dir, "test.unc", UNCPixFormat.GREY, NX, NY, NZ, (x, y, z) -> 10 * z + x));
	}

	/**
	 * The master is disposed on the event thread, after any window the test itself opened has been
	 * disposed.
	 */
	@AfterEach
	void close() throws Exception
	{
		onEdt(() -> this.frame.dispose());
	}

	@Test
	void imageIsShownWithItsPixelValues() throws Exception
	{
		final ViewableImage image = this.frame.viewableImage;
		assertNotNull(image, "image loaded");
		assertEquals(NZ, image.getTotalNSlices());
		// The y coordinate does not enter the value, so (7, 5) on slice 3 reads 10 × 3 + 7 = 37.
		assertEquals(10.0 * 3 + 7, image.getValue(7, 5, 3, this.frame.complexMode));
		assertEquals("test.unc", this.frame.getImageTitle());
		// re-reading the slices (a refresh) is no edit, so the image unloads without a question
		onEdt(() -> this.frame.refresh());
		// `isStatsStale` is the flag that the mask test sees set by an edit; it stays clear after
		// the refresh.
		assertFalse(image.isStatsStale());
		// a job marks the display busy and then ready before the ROI Toolkit was ever opened
		onEdt(() -> {
			this.frame.setBusy(true);
			assertTrue(this.frame.isBusy());
			this.frame.setBusy(false);
		});
		// Read once the event-thread task has returned, so the busy flag is checked after
		// `setBusy(false)` has run.
		assertFalse(this.frame.isBusy());
	}

	@Test
	void dicomFileIsOpened() throws Exception
	{
		final File file = DicomTestFiles.writeMr(this.dir.toFile(), "Test^Patient", "P1", 3);
		this.frame.openImage(file.getPath());
		// The file is read only after `awaitImage` has seen the frame show an image named mr3.dcm.
		awaitImage(this.frame, "mr3.dcm");
		assertEquals("mr3.dcm", this.frame.getImageTitle());
		// With 4 columns, pixel (2, 1) is index 1 × 4 + 2 = 6 of the slice, so with instance
		// number 3 it holds 10 × 6 + 3 = 63.
		assertEquals(4, this.frame.viewableImage.getNCols());
		// pixel i of the slice holds 10 i + the instance number
		assertEquals(10.0 * 6 + 3, this.frame.viewableImage.getValue(2, 1, 0, this.frame.complexMode));
	}

	@Test
	void roisAreDrawnWithTheMouseFromTheCreateButtons() throws Exception
	{
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(1));
			this.frame.showROIToolkit();
			// Mouse events go to the shared canvas, so every point is offset by the top-left
			// corner of slice 1's pane.
			final Component canvas = this.frame.viewableImage.getImageCanvas();
			final Rectangle pane = this.frame.viewableImage.getPaneBounds(1);
			// an outline of four clicks, the last one double
			this.frame.startInteractiveRoi(IrregularROI.class);
			final int[][] points = {{4, 4}, {20, 4}, {20, 16}, {4, 16}};
			// Each vertex gets a press, release and click with click count 1, and the last vertex
			// gets those three again with count 2; the four points make 3 × 4 + 3 = 15 events in
			// all.
			for (int i = 0; i < points.length; i++)
				for (int c = 1; c <= (i == points.length - 1 ? 2 : 1); c++)
					for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
						mouse(canvas, id, pane.x + points[i][0], pane.y + points[i][1], c, 0);
			// a line dragged out
			this.frame.startInteractiveRoi(LineROI.class);
			// The drag runs 24 canvas pixels along one row, from pane x 2 to 26, through an
			// intermediate drag event; the test asks only for a length over 10.
			mouse(canvas, MouseEvent.MOUSE_PRESSED, pane.x + 2, pane.y + 20, 1, 0);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, pane.x + 10, pane.y + 20, 0, 0);
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, pane.x + 26, pane.y + 20, 0, 0);
			mouse(canvas, MouseEvent.MOUSE_RELEASED, pane.x + 26, pane.y + 20, 1, 0);
		});
		IrregularROI outline = null;
		LineROI line = null;
		// The slice's ROI list is untyped, so each ROI is told apart by its class.
		for (Object roi : this.frame.viewableImage.getROIs(1))
			if (roi instanceof IrregularROI)
				outline = (IrregularROI) roi;
			else if (roi instanceof LineROI)
				line = (LineROI) roi;
		assertNotNull(outline, "outline drawn");
		// The double click on the last point ends the outline without adding a fifth vertex.
		assertEquals(4, outline.getVertices().length, "each click a vertex");
		assertNotNull(line, "line drawn");
		assertTrue(line.getLength() > 10.0);
	}

	/** The left edges of the ROIs of a slice, in pixels, in order. */
	private List<Double> leftEdges(final int slice)
	{
		// Each bounding rectangle is taken for the 32 by 24 image with pixel sizes of 1, so its x
		// is a left edge in pixels.
		final List<Double> xs = new ArrayList<Double>();
		for (Object r : this.frame.viewableImage.getROIs(slice))
			xs.add(((ROI) r).getBoundingRectangle(NX, NY, 1.0F, 1.0F).getX());
		// Sorting removes any dependence on list order, so a flip is detected only by a change in
		// the edges themselves.
		xs.sort(null);
		return xs;
	}

	@Test
	void flipOfRectanglesIsUndone() throws Exception
	{
		onEdt(() -> {
			try
			{
				this.frame.selectSlice(Integer.valueOf(0));
				this.frame.showROIToolkit();
				// Two rectangles of different widths and places, so the sorted edges before and
				// after the flip can be compared as a whole.
				this.frame.addROI(new RectangularROI(-10, -4, 6, 4, ROIState.EDITABLE));
				this.frame.addROI(new RectangularROI(2, -4, 2, 4, ROIState.EDITABLE));
				this.frame.viewableImage.selectROIs(true, 0, true);
				final List<Double> before = this.leftEdges(0);
				this.frame.flipROIs(0);
				assertFalse(before.equals(this.leftEdges(0)), "flipped");
				this.frame.roiToolkit.undo();
				assertEquals(before, this.leftEdges(0), "undo puts them back");
			}
			catch (Exception e)
			{
				// A checked exception inside the event-thread lambda is rethrown as an
				// `AssertionError`, so the test fails with it as the cause.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	void organiseMenuOpensEachToolWithTheViewer() throws Exception
	{
		final List<String> missing = new ArrayList<String>();
		for (int m = 0; m < this.frame.getJMenuBar().getMenuCount(); m++)
		{
			final JMenu menu = this.frame.getJMenuBar().getMenu(m);
			// Only the menu titled Organise is walked; every other menu of the bar is skipped.
			if (!"Organise".equals(menu.getText()))
				continue;
			for (Component c : menu.getMenuComponents())
			{
				// Separators and any other component that is not a menu item are skipped.
				if (!(c instanceof JMenuItem))
					continue;
				final JMenuItem item = (JMenuItem) c;
				// A fresh snapshot before each click, so only windows that appear during this
				// item's click count for it.
				final List<Window> before = Arrays.asList(Window.getWindows());
				// The check that follows sees only windows that the item shows before `doClick`
				// returns on the event thread.
				onEdt(item::doClick);
				boolean opened = false;
				for (Window w : Window.getWindows())
					if (w.isShowing() && !before.contains(w))
					{
						opened = true;
						// Each new window is disposed so it does not stay open through the rest of
						// the run.
						onEdt(w::dispose);
					}
				if (!opened)
					missing.add(item.getText());
			}
		}
		// Items that opened nothing are gathered rather than failed one at a time, so a single
		// failure names all of them.
		assertTrue(missing.isEmpty(), "nothing opened for " + missing);
	}

	@Test
	void pagingStaysInsideTheImage() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			// With four panes on six slices the first visible slice can only be 0, 1 or 2.
			assertEquals(4, image.getVisibleSliceCount());
			assertFalse(image.canScroll(-1), "cannot page before the first slice");
			// Paging by 1 from slice 0 shows slices 1 to 4.
			assertTrue(this.frame.scrollSlices(1));
			assertEquals(1, image.getFirstVisibleSlice());
			assertFalse(image.canScroll(NZ), "cannot page past the last slice");
			// From first slice 1, paging by -2 would reach slice -1, so the call is refused and
			// returns false, leaving the view where it was.
			assertFalse(this.frame.scrollSlices(-2));
			assertEquals(1, image.getFirstVisibleSlice());
			this.frame.selectSlice(Integer.valueOf(0));
			assertEquals(Integer.valueOf(0), image.getSelectedSlice());
			// Slice 0 lies before the visible range 1 to 4, so selecting it moves the first
			// visible slice back to 0.
			assertEquals(0, image.getFirstVisibleSlice(), "selecting a slice pages to it");
		});
	}

	@Test
	void layoutButtonsChooseTheNumberOfPanes() throws Exception
	{
		onEdt(() -> {
			// Nine panes are asked for, but only six slices exist, so six are shown.
			for (LayoutButton b : this.frame.getLayoutButtons())
				if (b.getViewCount() == 9)
					b.doClick();
			// at most the slices there are
			assertEquals(NZ, this.frame.viewableImage.getVisibleSliceCount());
			for (LayoutButton b : this.frame.getLayoutButtons())
				if (b.getViewCount() == 1)
					b.doClick();
			assertEquals(1, this.frame.viewableImage.getVisibleSliceCount());
			// The pane layout is read from the class through a static method, not from this frame.
			assertEquals(1, MainDisplayFrame.getPaneLayout(), "the layout is kept as the default");
		});
	}

	@Test
	void contrastOfOneSliceThenLinkedToAll() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			this.frame.selectSlice(Integer.valueOf(2));
			// Index 0 of `getWindow` is the centre and index 1 the width, so slice 2 gets a window
			// from 15 to 25 while the other slices keep theirs.
			image.setWindow(20.0, 10.0, false);
			assertFalse(image.allContrastEqual());
			this.frame.linkContrast(true);
			// Linking copies the selected slice's window to every slice, so each now has centre
			// 20.
			assertTrue(image.allContrastEqual());
			assertEquals(20.0, image.getWindow()[0]);
		});
	}

	@Test
	void roisAreSavedLoadedAndUndone() throws Exception
	{
		final File roiFile = this.dir.resolve("test.roi").toFile();
		final RectangularROI square = new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE);
		final EllipticalROI ellipse = new EllipticalROI(5, 3, 3, 2, 0.2, ROIState.NORMAL);
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(1));
			this.frame.showROIToolkit();
			this.frame.addROI(square);
			this.frame.addROI(ellipse);
			assertEquals(2, this.frame.viewableImage.getROIs(1).size());
			// The save is only started here; the file is read after `await` sees saving end, which
			// runs on the test thread while the event thread is left free.
			this.frame.saveROIs(roiFile, false);
		});
		await(() -> !this.frame.viewableImage.isSaving(), "ROIs saved");
		// The saved file is read as UTF-8 and must hold the text block that begins a rectangular
		// ROI.
		assertTrue(new String(Files.readAllBytes(roiFile.toPath()), "UTF-8").contains("Begin Rectangular ROI"));
		onEdt(() -> {
			// cut then undo
			this.frame.viewableImage.selectROIs(true, 1, true);
			// Cut and delete each act on the ROIs selected just before them, which here are both
			// ROIs of slice 1.
			this.frame.cutROIs();
			assertEquals(0, this.frame.viewableImage.getROIs(1).size());
			this.frame.roiToolkit.undo();
			assertEquals(2, this.frame.viewableImage.getROIs(1).size());
			// delete then undo
			this.frame.viewableImage.selectROIs(true, 1, true);
			this.frame.deleteROIs();
			assertEquals(0, this.frame.viewableImage.getROIs(1).size());
			this.frame.roiToolkit.undo();
			assertEquals(2, this.frame.viewableImage.getROIs(1).size());
			// load them again, from the file
			this.frame.viewableImage.clearROIs();
			this.frame.loadROIs(roiFile);
			assertEquals(2, this.frame.viewableImage.getROICount());
		});
	}

	@Test
	void cutAndDeleteTakeOnlyTheSelectedRoi() throws Exception
	{
		final RectangularROI square = new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE);
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(1));
			this.frame.showROIToolkit();
			this.frame.addROI(new EllipticalROI(-8, 6, 3, 2, 0.2, ROIState.NORMAL));
			this.frame.addROI(new RectangularROI(8, -8, 4, 4, ROIState.NORMAL));
			this.frame.addROI(square);
		});
		// The clicks run in a second event-thread task, after the canvas has been painted with the
		// three ROIs added by the first task.
		onEdt(() -> {
			final Component canvas = this.frame.viewableImage.getImageCanvas();
			canvas.paint(canvas.getGraphics());
			final Rectangle pane = this.frame.viewableImage.getPaneBounds(1);
			// A press and release at pane pixel (12, 12) picks the square out of the three ROIs.
			final Runnable clickSquare = () -> {
				for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
					mouse(canvas, id, pane.x + 12, pane.y + 12, 1, 0);
			};
			clickSquare.run();
			// The selection must be the square alone, so each cut and delete below takes one ROI
			// and leaves the other two.
			assertEquals(Arrays.asList(square), this.frame.viewableImage.getSelectedROIs(), "the square is selected");
			this.frame.deleteROIs();
			assertEquals(2, this.frame.viewableImage.getROIs(1).size(), "the others stay");
			this.frame.roiToolkit.undo();
			assertEquals(3, this.frame.viewableImage.getROIs(1).size());
			// The square is clicked again before each job rather than relying on a selection
			// surviving the undo.
			clickSquare.run();
			this.frame.cutROIs();
			assertEquals(2, this.frame.viewableImage.getROIs(1).size(), "the others stay");
			this.frame.roiToolkit.undo();
			assertEquals(3, this.frame.viewableImage.getROIs(1).size());
			clickSquare.run();
			this.frame.cutROIs();
			this.frame.selectSlice(Integer.valueOf(2));
			// The ROI cut from slice 1 is pasted into slice 2 once slice 2 is selected, giving
			// slice 2 exactly one ROI.
			this.frame.pasteROIs2();
			assertEquals(1, this.frame.viewableImage.getROIs(2).size(), "the cut ROI is pasted");
		});
	}

	@Test
	void maskOutsideAndUndo() throws Exception
	{
		onEdt(() -> {
			try
			{
				this.frame.selectSlice(Integer.valueOf(0));
				this.frame.showROIToolkit();
				this.frame.addROI(new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE));
				this.frame.viewableImage.selectROIs(true, 0, true);
				// Pixels outside the selected square are set to 0.0.
				this.frame.applyMask(com.velsavia.multisliceimage.roi.MaskAction.MASK_OUTSIDE, 0.0,
									 com.velsavia.multisliceimage.roi.CombineMode.UNION);
				// Pixel (1, 1) of slice 0 was 1 and lies outside the square, so it becomes 0,
				// while (16, 12), which was 16, lies inside and keeps its value.
				assertEquals(0.0, this.frame.viewableImage.getValue(1, 1, 0, this.frame.complexMode));
				assertEquals(16.0, this.frame.viewableImage.getValue(16, 12, 0, this.frame.complexMode));
				assertTrue(this.frame.viewableImage.isStatsStale(), "the image is edited");
				this.frame.undoMask();
				// Undoing the mask brings pixel (1, 1) back to 1.
				assertEquals(1.0, this.frame.viewableImage.getValue(1, 1, 0, this.frame.complexMode));
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
	}

	/** Waits for a question of the viewer or a tool and answers it with one of its options (closes anything else). */
	private static void answer(final String option) throws Exception
	{
		// The next option pane shown anywhere is taken, whichever window raised it.
		final JOptionPane pane = awaitShown(JOptionPane.class);
		final boolean asked = pane.getOptions() != null && Arrays.asList(pane.getOptions()).contains(option);
		// The pane is given its value before the check, so a message box that was not the expected
		// question is still closed and does not block later tests.
		onEdt(() -> pane.setValue(asked ? option : Integer.valueOf(JOptionPane.CLOSED_OPTION)));
		assertTrue(asked, "asked to " + option + ", not told: " + pane.getMessage());
	}

	@Test
	void bpfIsCalculatedFromTheOutlinesOfEverySliceAndReportedAsValid() throws Exception
	{
		// a disc of brain (400, radius 20 mm) in a ring of CSF (100, to 26 mm) inside a skull, with noise
		final Random random = new Random(2);
		// The brain count and the brain-plus-CSF count are summed as the pixel function is called,
		// and the test relies on it being called once for each voxel.
		final int[] voxels = new int[2];
		final File head = writeImage(this.dir, "head.unc", UNCPixFormat.GREY, 64, 64, NZ, (x, y, z) -> {
			final double d = Math.hypot(x - 32, y - 32);
			voxels[0] += d <= 20 ? 1 : 0;
			voxels[1] += d <= 26 ? 1 : 0;
			return (d <= 20 ? 400 : d <= 26 ? 100 : d <= 29 ? 300 : 0) + random.nextGaussian() * 15;
		});
		open(this.frame, head);
		onEdt(() -> {
			final List<ROI> outlines = new ArrayList<ROI>();
			for (int z = 0; z < NZ; z++)
			{
				// A radius of 26.5 takes in the whole CSF ring, which ends at 26, and only half a
				// pixel of the skull, which runs to 29.
				outlines.add(new EllipticalROI(0.0, 0.0, 26.5, 26.5, 0.0, ROIState.NORMAL));
				outlines.get(z).setSlice(z);
			}
			this.frame.addROIs(outlines);
			// No ROI is left selected when the Brain Finder is opened.
			this.frame.viewableImage.clearSelection();
			menuItem(this.frame.getJMenuBar(), "Toolkits", "Brain Finder").doClick();
		});
		final BrainFinderFrame finder = (BrainFinderFrame) awaitWindow("the brain finder", w -> w instanceof BrainFinderFrame);
		final AbstractButton calculate = button(finder, "Calculate BPF");
		// Queued on the event thread because the click raises a question that the test thread must
		// answer.
		SwingUtilities.invokeLater(calculate::doClick);
		answer("Text report ...");
		final File report = this.dir.resolve("head.txt").toFile();
		choose(report);
		// the button comes back once the worker is done
		await(() -> calculate.isEnabled() && report.length() > 0, "report written");
		onEdt(finder::dispose);
		final String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		assertFalse(text.contains("N.B."), "the pixel sizes are valid: " + text);
		final Matcher bpf = Pattern.compile("BPF=([0-9.]+)").matcher(text);
		assertTrue(bpf.find(), text);
		// The expected BPF is the ratio of the two counts, about π·20² / π·26², roughly 400 / 676
		// ≈ 0.59, with noise allowed for by the 0.02 tolerance.
		assertEquals((double) voxels[0] / voxels[1], Double.parseDouble(bpf.group(1)), 0.02);
		final Matcher volume = Pattern.compile("Brain\\+CSF volume=([0-9]+) ml").matcher(text);
		assertTrue(volume.find(), text);
		// Voxels of 1 by 1 by 2 mm hold 2 mm³ each; a disc of radius 26 is about 2124 voxels a
		// slice, 6 slices make about 12700, so roughly 25 ml.
		assertEquals(voxels[1] * 2 / 1000.0, Double.parseDouble(volume.group(1)), 1.0, "ml in the outlines of all slices (2 mm)");
	}

	@Test
	void reportsOnAnImageWithoutPixelSizesAreMarkedInvalid() throws Exception
	{
		// The image opened before each test has non-zero pixel sizes, so reports print as valid.
		assertTrue(this.frame.isPrintingReport(), "the test image has its pixel sizes");
		// zero pixel sizes, which the viewer tells of and replaces by 1 mm
		final File file = writeImage(this.dir, "nosize.unc", UNCPixFormat.GREY, NX, NY, NZ, 0.0F, 0.0F, null, (x, y, z) -> x);
		this.frame.openImage(file.getPath());
		for (int i = 0; i < 2; i++)
		{
			// Two message boxes come before the image is shown, and each is answered with OK from
			// the test thread.
			final JOptionPane warning = awaitShown(JOptionPane.class);
			onEdt(() -> warning.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
		}
		awaitImage(this.frame, file.getName());
		// Once the replaced sizes are in use, `isPrintingReport` turns false.
		assertFalse(this.frame.isPrintingReport());
	}

	@Test
	void maskerMasksEverySliceThatHasAnRoiInTheViewer() throws Exception
	{
		// The image is kept so the wait below can tell when the masked image has replaced it.
		final ViewableImage before = this.frame.viewableImage;
		onEdt(() -> {
			final RectangularROI a = new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE);
			final RectangularROI b = new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE);
			a.setSlice(1);
			b.setSlice(4);
			// Two 8 by 8 squares are placed on slices 1 and 4, with none on the other slices.
			this.frame.addROIs(Arrays.asList(a, b));
			this.frame.viewableImage.clearSelection();
			menuItem(this.frame.getJMenuBar(), "Toolkits", "Masker").doClick();
		});
		final MaskFrame masker = (MaskFrame) awaitWindow("the masker", w -> w instanceof MaskFrame);
		// The click is queued because it raises the question about unsaved ROIs, which `answer`
		// handles.
		SwingUtilities.invokeLater(button(masker, "Mask")::doClick);
		// the masked image replaces the viewer's, whose ROIs are not saved
		answer("Discard ROIs");
		// The wait needs both the load to finish and the frame to hold a different image object.
		await(() -> !this.frame.isLoadInProgress() && this.frame.viewableImage != before, "masked image shown");
		onEdt(() -> {
			masker.dispose();
			for (int z = 0; z < NZ; z++)
			{
				int kept = 0;
				for (int y = 0; y < NY; y++)
					for (int x = 0; x < NX; x++)
						kept += this.frame.viewableImage.getValue(x, y, z, this.frame.complexMode) != 0.0 ? 1 : 0;
				assertEquals(z == 1 || z == 4 ? 64 : 0, kept, "pixels kept on slice " + z);
			}
		});
	}

	@Test
	void roamOpensWithTheResponseOfTheSelectedRoi() throws Exception
	{
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(0));
			this.frame.showROIToolkit();
			this.frame.addROI(new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE));
			this.frame.viewableImage.selectROIs(true, 0, true);
			menuItem(this.frame.getJMenuBar(), "Toolkits", "Time Series Registration").doClick();
			// the shown image as 3 time points a slice location, each location's time points together
			final TimeSeriesFrame series = this.frame.timeSeriesFrame;
			button(series, "Single input image").doClick();
			button(series, "Different time points are contiguous in image file").doClick();
			// Three time points per location split the six slices into two locations, and slices 0
			// to 2 are the first.
			find(series, JSpinner.class, s -> true).get(0).setValue(3);
			// The series reads the same file that the viewer shows, from the test directory.
			find(series, ImageSelectionPanel.class, p -> true).get(0).setFile(this.dir.resolve("test.unc").toFile());
			menuItem(series.getJMenuBar(), "View", "Roam ...").doClick();
			// the means of x = 12 .. 19 on slices 0, 1 and 2 (15.5, 25.5, 35.5), on axes rounded to ticks
			final GraphRange shown = series.roamingResponseDialog.graph.getDisplayRange();
			assertEquals(1.0, shown.xMin, 1e-9);
			assertEquals(3.0, shown.xMax, 1e-9);
			assertEquals(15.0, shown.yMin, 1e-9);
			assertEquals(40.0, shown.yMax, 1e-9);
			series.roamingResponseDialog.dispose();
			series.dispose();
		});
	}

	@Test
	void movieFramesAndAnimatedGif() throws Exception
	{
		final File gif = this.dir.resolve("movie.gif").toFile();
		final MovieLoader loader = new MovieLoader(this.frame.viewableImage, null,
												   this.frame.colourMappingPanel.getSelectedColourMapping(), false,
												   this.frame.complexMode, null);
		// The loader yields one frame for each slice, six in all.
		assertEquals(NZ, loader.getFrames().size());
		MovieFrame.writeAnimatedGif(loader.getFrames(), gif, true, 100, 2.0);
		final byte[] bytes = Files.readAllBytes(gif.toPath());
		// The first six bytes of a GIF are its signature.
		assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
		// width and height (little-endian) doubled by the scale
		assertEquals(NX * 2, (bytes[6] & 0xFF) | (bytes[7] & 0xFF) << 8);
	}

	@Test
	void closingTheMasterEndsJim() throws Exception
	{
		onEdt(() -> this.frame.closeWindow());
		// Closing the master sets `finished` and hides it; the later `close` disposes it again.
		assertTrue(this.frame.finished);
		assertFalse(this.frame.isVisible());
	}

	@Test
	void dicomSendWindowSendsTheImageAndItsRois() throws Exception
	{
		// Without the `storescp` tool the test is skipped, not failed.
		org.junit.jupiter.api.Assumptions.assumeTrue(DicomTestFiles.hasTool("storescp"), "dcmtk is not installed");
		final int port = DicomTestFiles.freePort();
		final File received = Files.createDirectory(this.dir.resolve("received")).toFile();
		// `storescp` listens on the free port under the called title STORE_SCP and writes each
		// object it receives into `received`.
		final Process storescp = DicomTestFiles.start(this.dir.resolve("storescp.log").toFile(), port,
			"storescp", "-aet", "STORE_SCP", "-od", received.getPath(), Integer.toString(port));
		try
		{
			final com.velsavia.apps.convert.DicomSendFrame[] send = new com.velsavia.apps.convert.DicomSendFrame[1];
			onEdt(() -> {
				this.frame.selectSlice(Integer.valueOf(0));
				this.frame.showROIToolkit();
				try
				{
					this.frame.addROI(new RectangularROI(-10, -4, 6, 4, ROIState.EDITABLE));
					send[0] = new com.velsavia.apps.convert.DicomSendFrame(this.frame);
					send[0].setRemoteNode(new com.velsavia.dicom.net.DicomNode("scp", java.net.InetAddress.getLoopbackAddress(),
																			 port, "STORE_SCP"));
				}
				catch (Exception e)
				{
					throw new AssertionError(e);
				}
			});
			// Queued because sending raises questions about the image, which the loop below
			// answers from the test thread.
			SwingUtilities.invokeLater(send[0]::doIt);
			final long end = System.currentTimeMillis() + 15000;
			// The loop polls every 100 ms for up to 15 seconds and ends as soon as any file
			// arrives.
			while (received.list().length == 0 && System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
				// the UNC image has no modality, plane or patient, so the sender asks: fill in and accept
				onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof javax.swing.JDialog)
							for (Component c : ((javax.swing.JDialog) w).getContentPane().getComponents())
								if (c instanceof javax.swing.JOptionPane)
								{
									final javax.swing.JOptionPane pane = (javax.swing.JOptionPane) c;
									// Every text field found in the message's panels is filled
									// with SENT, the pane's input is set to its initial selection,
									// and then the first option, or OK when it has none, is
									// chosen.
									if (pane.getMessage() instanceof Object[])
										for (Object o : (Object[]) pane.getMessage())
											if (o instanceof java.awt.Container)
												for (Component f : ((java.awt.Container) o).getComponents())
													if (f instanceof javax.swing.JTextField)
														((javax.swing.JTextField) f).setText("SENT");
									pane.setInputValue(pane.getInitialSelectionValue());
									pane.setValue(pane.getOptions() != null ? pane.getOptions()[0]
												  : Integer.valueOf(javax.swing.JOptionPane.OK_OPTION));
								}
				});
			}
			// A one-second pause after a file appears, before the sender is disposed and
			// `storescp` is stopped.
			Thread.sleep(1000);
			SwingUtilities.invokeLater(send[0]::dispose);
		}
		finally
		{
			// The receiver is stopped and waited for even when sending fails, before the received
			// files are read.
			storescp.destroy();
			storescp.waitFor();
		}
		final File[] files = received.listFiles();
		assertTrue(files.length > 0, "nothing received");
		final File dump = this.dir.resolve("dump.txt").toFile();
		// `dcmdump` must parse the first received file and exit with 0.
		assertEquals(0, DicomTestFiles.run(dump, "dcmdump", files[0].getPath()));
		final String text = new String(Files.readAllBytes(dump.toPath()), "ISO-8859-1");
		// The dump must show the private creator element that heads the sender's ROI block.
		assertTrue(text.contains("(0caf,0010) LO [VELSAVIA]"), "private ROI block sent");
		// The raw bytes are read as ISO-8859-1, so each byte maps to one character and the ROI
		// text can be searched for.
		final String sent = new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1");
		assertTrue(sent.contains("Begin Rectangular ROI"), "the ROI is in the sent object");
	}

	@Test
	void dicomSendWindowSendsTheSlicePositionsOfTheImage() throws Exception
	{
		org.junit.jupiter.api.Assumptions.assumeTrue(DicomTestFiles.hasTool("storescp"), "dcmtk is not installed");
		// an image with one orientation and its own (unevenly spaced) slice positions
		final File file = writeImage(this.dir, "placed.unc", UNCPixFormat.GREY, 4, 4, 3, (x, y, z) -> z);
		final UNCImage image = new UNCImage(file.getPath(), "rw");
		image.setModality(Modality.MAGNETIC_RESONANCE);
		image.setPatientName("Doe^John");
		image.setPatientID("P42");
		image.setPatientDoB(new Date(0));
		image.setPatientPosition(PatientPosition.HFS);
		// The modality, patient and position are set so the sender has what the first send test
		// had to be asked for.
		image.setImageOrientationPatient(new float[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}});
		for (int s = 0; s < 3; s++)
			image.setImagePositionPatient(new float[] {0, 0, s * s}, s);
		// The image is closed so its changed header is on disk before the viewer opens the file.
		image.close();
		ViewerTestSupport.open(this.frame, file);

		final int port = DicomTestFiles.freePort();
		final File received = Files.createDirectory(this.dir.resolve("received")).toFile();
		final Process storescp = DicomTestFiles.start(this.dir.resolve("storescp.log").toFile(), port,
			"storescp", "-aet", "STORE_SCP", "-od", received.getPath(), Integer.toString(port));
		try
		{
			final com.velsavia.apps.convert.DicomSendFrame[] send = new com.velsavia.apps.convert.DicomSendFrame[1];
			onEdt(() -> {
				send[0] = new com.velsavia.apps.convert.DicomSendFrame(this.frame);
				send[0].setRemoteNode(new com.velsavia.dicom.net.DicomNode("scp", java.net.InetAddress.getLoopbackAddress(),
																		 port, "STORE_SCP"));
			});
			SwingUtilities.invokeLater(send[0]::doIt);
			// The wait ends when the first file appears in the receive directory.
			await(() -> received.list().length > 0, "image received");
			Thread.sleep(1000);
			SwingUtilities.invokeLater(send[0]::dispose);
		}
		finally
		{
			storescp.destroy();
			storescp.waitFor();
		}
		final DicomObject sent = new DicomObject(received.listFiles()[0]);
		for (int s = 0; s < 3; s++)
			assertArrayEquals(new float[] {0, 0, s * s}, sent.getImagePositionPatient(s), "slice " + s);
	}
}
