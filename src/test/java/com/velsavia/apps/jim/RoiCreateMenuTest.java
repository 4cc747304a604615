package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.awaitWindow;
import static com.velsavia.apps.jim.ViewerTestSupport.button;
import static com.velsavia.apps.jim.ViewerTestSupport.find;
import static com.velsavia.apps.jim.ViewerTestSupport.menuItem;
import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static com.velsavia.apps.jim.ViewerTestSupport.openMaster;
import static com.velsavia.apps.jim.ViewerTestSupport.writeImage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.EllipticalROI;
import com.velsavia.multisliceimage.roi.LineROI;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIStats;
import com.velsavia.multisliceimage.roi.Text;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ROI Toolkit's Create menu, behind the licence: each item opens a dialog in which the user
 * types a position and size in mm, and Create adds that ROI to the selected slice of an image
 * whose pixel values are known.
 */
class RoiCreateMenuTest
{
	/** Columns, rows and slices of the test image. */
	private static final int NX = 64, NY = 48, NZ = 4;

	/** The pixel sizes in mm; unequal, so that X and Y are not confused. */
	private static final float PX = 2.0F, PY = 0.5F;

	/**
	 * JUnit gives each test a fresh directory, so the image file written in it never carries over
	 * between tests.
	 */
	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	@BeforeEach
	void openImage() throws Exception
	{
		// pixel (x, y) on slice z is 1000 z + 100 y + x
		this.frame = openMaster(1, writeImage(this.dir, "create.unc", UNCPixFormat.GREY, NX, NY, NZ, PX, PY, null,
											  (x, y, z) -> 1000 * z + 100 * y + x));
		// Slice 1 is selected because Create adds to the selected slice, and its values carry the
		// 1000 z term, so a ROI put on the wrong slice reads wrong.
		onEdt(() -> {
			this.frame.selectSlice(Integer.valueOf(1));
			this.frame.showROIToolkit();
		});
	}

	@AfterEach
	void close() throws Exception
	{
		// Closes any Create dialog a failed test left open, so a later openCreateDialog can't
		// match a stale one.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Create "))
					w.dispose();
			if (this.frame.roiToolkit != null)
				this.frame.roiToolkit.dispose();
			this.frame.dispose();
		});
	}

	/** Picks an item of the toolkit's Create menu and returns the dialog it shows. */
	private Dialog openCreateDialog(final String item) throws Exception
	{
		onEdt(menuItem(this.frame.roiToolkit.getJMenuBar(), "Create", item)::doClick);
		// The dialog must already be showing when the click returns. The title is matched exactly,
		// so a dialog of another item isn't taken.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && ("Create " + item + " ROI").equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		throw new AssertionError("no dialog for Create > " + item);
	}

	/** Types the values into the fields of a create dialog, in their order, the text (if any) last. */
	private static void type(final Dialog dialog, final String... values) throws Exception
	{
		onEdt(() -> {
			// Fields are taken in component order. Checking the count first makes a dialog with an
			// added or missing field fail here, instead of taking shifted values.
			final List<JTextField> fields = find(dialog, JTextField.class, f -> true);
			assertEquals(values.length, fields.size(), "fields of " + dialog.getTitle());
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
		});
	}

	/** Presses Create in the dialog and returns the one ROI of slice 1. */
	private ROI create(final Dialog dialog) throws Exception
	{
		onEdt(() -> button(dialog, "Create").doClick());
		// Every test starts from a fresh image, so slice 1 holds only the ROI just created.
		final List<ROI> rois = this.frame.viewableImage.getROIs(1);
		assertEquals(1, rois.size(), "one ROI on the selected slice");
		return rois.get(0);
	}

	/** The statistics of an ROI of slice 1 from the image's pixels. */
	private ROIStats stats(final ROI roi) throws Exception
	{
		final ViewableImage image = this.frame.viewableImage;
		// NX * NY is the number of pixels in one slice.
		return roi.getStats(image.getPix(), image.getPixelDataType(), NX, NY, NX * NY,
							image.getPixelXSize(), image.getPixelYSize(), this.frame.complexMode);
	}

	/** The bounds of an ROI in pixels. */
	private static Rectangle2D bounds(final ROI roi)
	{
		// Converts from mm with the unequal pixel sizes, e.g. 12 mm across is 6 pixels but 8 mm
		// down is 16.
		return roi.getBoundingRectangle(NX, NY, PX, PY);
	}

	@Test
	void rectangularItemMakesTheRectangleTyped() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Rectangular");
		type(dialog, "-10", "5", "12", "8");
		final ROI roi = this.create(dialog);
		assertTrue(roi instanceof RectangularROI, roi.toString());
		assertEquals(1, roi.getSlice());
		// centre (-10, 5) mm is pixel (27, 34); 12 x 8 mm is 6 x 16 pixels
		assertEquals(new Rectangle2D.Double(24, 26, 6, 16), bounds(roi));
		final ROIStats stats = this.stats(roi);
		// Area is in mm²: 12 x 8 = 96, which is also 6 x 16 pixels of 1 mm² each.
		assertEquals(96.0, stats.area, 1e-9);
		// pixels x 24 .. 29, y 26 .. 41 of slice 1
		assertEquals(1000 + 100 * 33.5 + 26.5, stats.mean, 1e-9);
		assertEquals(1000 + 100 * 26 + 24, stats.min);
		assertEquals(1000 + 100 * 41 + 29, stats.max);
	}

	@Test
	void ellipticalItemMakesTheEllipseTypedTurnedByTheAngle() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Elliptical");
		type(dialog, "8", "-2", "10", "4", "30");
		final ROI roi = this.create(dialog);
		assertTrue(roi instanceof EllipticalROI, roi.toString());
		final EllipticalROI ellipse = (EllipticalROI) roi;
		// The angle is typed in degrees; 30 degrees is π / 6.
		assertEquals(StrictMath.PI / 6, ellipse.getTheta(), 1e-12);
		assertEquals(8.0, ellipse.getCentre().getX(), 1e-12);
		assertEquals(-2.0, ellipse.getCentre().getY(), 1e-12);
		// half extents of the turned ellipse: sqrt(a² cos² + b² sin²) = sqrt(79) mm across,
		// sqrt(a² sin² + b² cos²) = sqrt(37) mm down (the outline's curves widen them a little),
		// about pixel (36, 20)
		final Rectangle2D b = bounds(roi);
		assertEquals(36.0, b.getCenterX(), 1e-9);
		assertEquals(20.0, b.getCenterY(), 1e-9);
		// The loose tolerance covers the widening by the drawn outline.
		assertEquals(2 * StrictMath.sqrt(79) / PX, b.getWidth(), 0.01);
		assertEquals(2 * StrictMath.sqrt(37) / PY, b.getHeight(), 0.01);
		final ROIStats stats = this.stats(roi);
		// The area is taken from the ellipse, not from counted pixels, hence the tight tolerance.
		assertEquals(StrictMath.PI * 10 * 4, stats.area, 1e-6);
		// the pixels are symmetric about the centre, whose value (at pixel centres) is that of (35.5, 19.5)
		assertEquals(1000 + 100 * 19.5 + 35.5, stats.mean, 1e-6);
	}

	@Test
	void lineItemMakesTheLineTyped() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Line");
		type(dialog, "-20", "10", "20", "10");
		final ROI roi = this.create(dialog);
		assertTrue(roi instanceof LineROI, roi.toString());
		assertEquals(40.0, ((LineROI) roi).getLength(), 1e-9);
		// from pixel (22, 44) to (42, 44)
		assertEquals(new Rectangle2D.Double(22, 44, 20, 0), bounds(roi));
		// sampled between rows 43 and 44, along columns 21.5 .. 41.5
		assertEquals(1000 + 100 * 43.5 + 31.5, this.stats(roi).mean, 1e-6);
	}

	@Test
	void markerItemMakesTheMarkerTyped() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Marker");
		type(dialog, "-2.6", "-7.3");
		final ROI roi = this.create(dialog);
		assertTrue(roi instanceof Marker, roi.toString());
		// pixel (30.7, 9.4): the value of pixel (30, 9)
		assertEquals(30.7, bounds(roi).getX(), 1e-9);
		assertEquals(9.4, bounds(roi).getY(), 1e-9);
		assertEquals(1000 + 100 * 9 + 30, this.stats(roi).mean);
	}

	@Test
	void textItemMakesTheTextTyped() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Text");
		type(dialog, "12", "5", "Hello");
		final ROI roi = this.create(dialog);
		assertTrue(roi instanceof Text, roi.toString());
		assertEquals("Hello", roi.getAnnotation());
		// x is 32 + 12 / 2 = 38 and y is 24 + 5 / 0.5 = 34.
		assertEquals(38.0, bounds(roi).getX(), 1e-9);
		assertEquals(34.0, bounds(roi).getY(), 1e-9);
	}

	@Test
	void anInvalidSizeIsRefusedWithAMessage() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Rectangular");
		// The width of -5 mm makes the rectangle invalid.
		type(dialog, "0", "0", "-5", "8");
		// the message box is modal: press Create later, then close the box
		SwingUtilities.invokeLater(() -> button(dialog, "Create").doClick());
		// The box carries the dialog's title but is a different window.
		final Window box = awaitWindow("message box",
			w -> w != dialog && w instanceof Dialog && dialog.getTitle().equals(((Dialog) w).getTitle()));
		final List<JLabel> labels = new ArrayList<JLabel>();
		onEdt(() -> labels.addAll(find(box, JLabel.class, l -> true)));
		boolean told = false;
		for (JLabel l : labels)
			told |= l.getText() != null && l.getText().startsWith("couldn't create ROI: invalid rectangular ROI");
		assertTrue(told, "the message tells why");
		onEdt(box::dispose);
		// Runs an empty task on the event thread, so the Create handler has finished after the box
		// closes before the ROI count is read.
		onEdt(() -> { });
		assertEquals(0, this.frame.viewableImage.getROIs(1).size(), "no ROI added");
	}

	@Test
	void maskInsideClearsTheRectangleAndItsStatistics() throws Exception
	{
		final Dialog dialog = this.openCreateDialog("Rectangular");
		type(dialog, "-10", "5", "12", "8");
		final ROI roi = this.create(dialog);
		assertEquals(1000 + 100 * 33.5 + 26.5, this.stats(roi).mean, 1e-9);
		onEdt(() -> {
			// Selects the slice 1 ROIs, since Mask acts on the selection.
			this.frame.viewableImage.selectROIs(true, 1, true);
			final Container panel = this.frame.roiToolkit.getContentPane();
			button(panel, "Inside").doClick();
			button(panel, "Mask").doClick();
		});
		final ViewableImage image = this.frame.viewableImage;
		// (24, 26) and (29, 41) are the corners of the ROI. (23, 26) and (29, 42) lie just outside
		// it.
		assertEquals(0.0, image.getValue(24, 26, 1, this.frame.complexMode), "inside is masked");
		assertEquals(0.0, image.getValue(29, 41, 1, this.frame.complexMode), "inside is masked");
		assertEquals(1000.0 + 100 * 26 + 23, image.getValue(23, 26, 1, this.frame.complexMode), "outside is kept");
		assertEquals(1000.0 + 100 * 42 + 29, image.getValue(29, 42, 1, this.frame.complexMode), "outside is kept");
		// the ROI's statistics are those of the masked pixels, then of the pixels put back
		assertEquals(0.0, this.stats(roi).mean);
		onEdt(() -> button(this.frame.roiToolkit.getContentPane(), "Undo Mask").doClick());
		// Undo Mask puts the original values back, so the mean returns to its first value.
		assertEquals(1000 + 100 * 33.5 + 26.5, this.stats(roi).mean, 1e-9);
	}
}
