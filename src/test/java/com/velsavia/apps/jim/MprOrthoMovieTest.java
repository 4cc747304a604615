package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.await;
import static com.velsavia.apps.jim.ViewerTestSupport.awaitShown;
import static com.velsavia.apps.jim.ViewerTestSupport.button;
import static com.velsavia.apps.jim.ViewerTestSupport.choose;
import static com.velsavia.apps.jim.ViewerTestSupport.menuItem;
import static com.velsavia.apps.jim.ViewerTestSupport.mouse;
import static com.velsavia.apps.jim.ViewerTestSupport.onEdt;
import static com.velsavia.apps.jim.ViewerTestSupport.open;
import static com.velsavia.apps.jim.ViewerTestSupport.openMaster;
import static com.velsavia.apps.jim.ViewerTestSupport.readPicture;
import static com.velsavia.apps.jim.ViewerTestSupport.runProgram;
import static com.velsavia.apps.jim.ViewerTestSupport.writeImage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Multi-planar reconstruction, the orthogonal views and the movie, behind the licence as Jim
 * makes its window, on an image whose pixel (x, y) on slice z holds x + 100 y + 10000 z; and
 * JMovie started as its user starts it.
 */
class MprOrthoMovieTest
{
	/** Columns, rows and slices of the test image. */
	private static final int NX = 8, NY = 6, NZ = 4;

	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	/** The value of the test image at a voxel. */
	private static double value(final double x, final double y, final double z)
	{
		// Columns, rows and slices fall into separate decimal places, so any value read back names
		// its voxel as long as x and y stay below 100.
		return x + 100.0 * y + 10000.0 * z;
	}

	/** Writes the test image (pixels 1 x 1 x 2 mm) with the given size. */
	private File image(final String name, final int nx, final int ny, final int nz) throws Exception
	{
		return writeImage(this.dir, name, UNCPixFormat.REAL, nx, ny, nz, (x, y, z) -> value(x, y, z));
	}

	@BeforeEach
	void openImage() throws Exception
	{
		this.frame = openMaster(1, this.image("test.unc", NX, NY, NZ));
	}

	@AfterEach
	void close() throws Exception
	{
		// The windows are disposed on the event thread. movieFrame is static, so it is reset to
		// null, or the next test would find this test's movie.
		onEdt(() -> {
			if (this.frame.mprFrame != null)
				this.frame.mprFrame.dispose();
			if (this.frame.orthoViewsDialog != null)
				this.frame.orthoViewsDialog.dispose();
			if (ViewerFrame.movieFrame != null)
			{
				// Playback is stopped before the frame is disposed.
				ViewerFrame.movieFrame.setPlaying(false);
				ViewerFrame.movieFrame.dispose();
				ViewerFrame.movieFrame = null;
			}
			this.frame.dispose();
		});
	}

	/** Reads a private field. */
	private static Object field(final Object o, final String name) throws Exception
	{
		// getDeclaredField sees only the class's own fields, so the superclasses are searched in
		// turn. The result is null when no class declares the field.
		Class<?> c = o.getClass();
		while (c != null)
			try
			{
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
			}
		return null;
	}

	/** Clicks an item of one of the viewer's menus (later, on the event thread, in case it waits on a dialog). */
	private void clickMenu(final String menuName, final String itemName)
	{
		// invokeLater keeps the test thread free to answer a modal dialog the action might open.
		SwingUtilities.invokeLater(menuItem(this.frame.getJMenuBar(), menuName, itemName)::doClick);
	}

	/** The plane image of one of the MPR plane views. */
	private ImageSlice plane(final int i) throws Exception
	{
		return (ImageSlice) field(((Object[]) field(this.frame.mprFrame, "planeViews"))[i], "image");
	}

	/** Waits until the MPR planes are resampled. */
	private void awaitPlanes() throws Exception
	{
		await(() -> this.frame.mprFrame != null && !this.frame.mprFrame.isResampling(), "planes resampled");
		// The plane fields may not be set yet right after resampling ends, so lookup failures
		// count as not yet shown.
		await(() -> {
			try
			{
				return this.plane(0) != null;
			}
			catch (Exception e)
			{
				return false;
			}
		}, "planes shown");
	}

	@Test
	void mprShowsTheThreePlanesCropsAndSavesTheVolume() throws Exception
	{
		this.clickMenu("Organise", "Multi-Planar Reconstruction");
		this.awaitPlanes();
		final MPRFrame mpr = this.frame.mprFrame;
		final ImageSlice xy = this.plane(PlaneView.XY_PLANE), yz = this.plane(PlaneView.YZ_PLANE),
			xz = this.plane(PlaneView.XZ_PLANE);
		// through the centre of the volume: slice 2, column 4, row 3
		assertEquals(NX, xy.width);
		// The x-y plane is cut through slice 2, the centre of the volume.
		assertEquals(value(5, 1, 2), xy.getValue(5, 1, this.frame.complexMode), 1e-3);
		// the y-z plane: z across, from the last slice; rows down
		assertEquals(NZ, yz.width);
		// Column 0 of the y-z plane is the last slice, so z runs backwards across it.
		assertEquals(value(4, 5, NZ - 1), yz.getValue(0, 5, this.frame.complexMode), 1e-3);
		assertEquals(value(4, 2, 1), yz.getValue(NZ - 2, 2, this.frame.complexMode), 1e-3);
		// the x-z plane: columns across, z up
		assertEquals(NZ, xz.height);
		assertEquals(value(6, 3, NZ - 1), xz.getValue(6, 0, this.frame.complexMode), 1e-3);
		assertEquals(value(1, 3, 0), xz.getValue(1, NZ - 1, this.frame.complexMode), 1e-3);
		// the oblique view shows the same three planes
		assertSame(xy, ((Object[]) field(field(mpr, "obliqueView"), "slices"))[0]);
		// File > Screen shot writes the four views as a picture
		final File shot = this.dir.resolve("mpr.png").toFile();
		SwingUtilities.invokeLater(((JMenuItem) field(mpr, "screenshotItem"))::doClick);
		choose(shot);
		await(() -> shot.length() > 0 && readPicture(shot) != null, "screen shot written");
		// The screen shot has the width of the split pane holding the four views.
		assertEquals(((Component) field(mpr, "splitPane")).getWidth(), readPicture(shot).getWidth());

		// drag a box over the left half of the y-z view: the upper two slices are kept
		final Component view = (Component) ((Object[]) field(mpr, "planeViews"))[PlaneView.YZ_PLANE];
		onEdt(() -> {
			final int w = view.getWidth(), h = view.getHeight();
			// The view is NZ x 2 mm across (slices are 2 mm) and NY x 1 mm down. It is scaled to
			// fit and centred, and b is where the image lies in the view.
			final double fit = Math.min(w / (NZ * 2.0), h / (double) NY);
			final Rectangle b = new Rectangle((w - (int) (NZ * 2.0 * fit)) / 2, (h - (int) (NY * fit)) / 2,
											  (int) (NZ * 2.0 * fit), (int) (NY * fit));
			mouse(view, MouseEvent.MOUSE_PRESSED, b.x, b.y, 1, 0);
			mouse(view, MouseEvent.MOUSE_DRAGGED, b.x + b.width / 4, b.y + b.height / 2, 1, 0);
			// Releasing at half the width and the full height boxes the left half in z. Across the
			// y-z plane z runs backwards, so that half holds slices 3 and 2.
			mouse(view, MouseEvent.MOUSE_RELEASED, b.x + b.width / 2, b.y + b.height, 1, 0);
		});
		assertEquals(2, mpr.getVolume().getNSlices());
		this.awaitPlanes();
		// the x-y plane is now the upper one of the two
		assertEquals(value(3, 4, NZ - 1), this.plane(PlaneView.XY_PLANE).getValue(3, 4, this.frame.complexMode), 200.0);

		// nearest-neighbour interpolation, and the cropped volume resampled to a file
		onEdt(() -> button(mpr.getContentPane(), "nearest neighbour").doClick());
		this.awaitPlanes();
		final MultiSliceImage saved = this.resampleToDisk(this.dir.resolve("mpr.unc").toFile());
		assertTrue(saved instanceof UNCImage);
		assertEquals(Arrays.asList(NX, NY, 2), Arrays.asList(saved.getNCols(), saved.getNRows(), saved.getNSlices()));
		// The cropped volume keeps the 2 mm slice thickness.
		assertEquals(2.0F, saved.getPixelZSize());
		final float[] pix = (float[]) saved.getPix();
		// nearest neighbour: whole voxels of slices 2 and 3
		assertEquals(value(7, 5, 3), pix[(1 * NY + 5) * NX + 7], 1e-3);
		assertEquals(value(0, 1, 2), pix[(0 * NY + 1) * NX + 0], 1e-3);
	}

	/** Resamples the MPR volume to a file, through the chooser, and reads it back. */
	private MultiSliceImage resampleToDisk(final File out) throws Exception
	{
		final MPRFrame mpr = this.frame.mprFrame;
		final AbstractButton resample = button(mpr.getContentPane(), "Resample");
		await(resample::isEnabled, "ready to resample");
		final AbstractButton save = button(mpr.getContentPane(), "Save result to disk");
		// Saving to disk is chosen first. Resample is then clicked later, because it opens a file
		// chooser that choose() has to answer.
		onEdt(save::doClick);
		SwingUtilities.invokeLater(resample::doClick);
		choose(out);
		// the tool's controls come back once the image is written and closed
		await(() -> out.length() > 0 && save.isEnabled(), "resampled image written");
		return MultiSliceImage.getInstance(out.getPath());
	}

	@Test
	void mprWritesAnAnalyzeImageFromAnAnalyzeImage() throws Exception
	{
		final File source = this.dir.resolve("test.img").toFile();
		final Analyze75Image image = new Analyze75Image(source.getPath(), (short) NX, (short) NY, (short) NZ, (short) 1,
													   ANZPixFormat.FLOAT);
		final float[] pixels = new float[NX * NY * NZ];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (float) value(i % NX, i / NX % NY, i / (NX * NY));
		image.putPix(pixels);
		image.setPixelXSize(1.0F);
		image.setPixelYSize(1.0F);
		image.setPixelZSize(2.0F);
		image.close();
		this.frame.openImage(source.getPath());
		// Loading is done once the title is no longer that of the first image.
		await(() -> !this.frame.isLoadInProgress() && !"test.unc".equals(this.frame.getImageTitle()), "image loaded");
		this.clickMenu("Organise", "Multi-Planar Reconstruction");
		this.awaitPlanes();
		final MultiSliceImage saved = this.resampleToDisk(this.dir.resolve("mpr.img").toFile());
		assertTrue(saved instanceof Analyze75Image, saved.getClass().getSimpleName());
		// An Analyze image is written as an .img file with a separate .hdr header.
		assertTrue(this.dir.resolve("mpr.hdr").toFile().exists());
		assertEquals(value(3, 2, 1), ((float[]) saved.getPix())[(1 * NY + 2) * NX + 3], 1e-3);
	}

	@Test
	void mprVolumeFollowsANewImage() throws Exception
	{
		this.clickMenu("Organise", "Multi-Planar Reconstruction");
		this.awaitPlanes();
		onEdt(() -> button(this.frame.mprFrame.getContentPane(), "nearest neighbour").doClick());
		this.awaitPlanes();
		open(this.frame, this.image("other.unc", 5, 7, 3));
		this.awaitPlanes();
		// the chosen interpolation stays in use for the new image
		assertEquals("NearestNeighbour", field(this.frame.mprFrame, "volumeInterpolator").getClass().getSimpleName());
		assertEquals(Arrays.asList(5, 7, 3), Arrays.asList(this.frame.mprFrame.getVolume().getNCols(),
			this.frame.mprFrame.getVolume().getNRows(), this.frame.mprFrame.getVolume().getNSlices()));
		assertEquals(5, this.plane(PlaneView.XY_PLANE).width);
	}

	@Test
	void mprOpensAndClosesWithoutAnImage() throws Exception
	{
		// unloadImage returns true when the image is unloaded, leaving the viewer empty.
		onEdt(() -> assertTrue(this.frame.unloadImage()));
		// on the event thread and waited for, so that an exception in the menu's action fails the test
		onEdt(menuItem(this.frame.getJMenuBar(), "Organise", "Multi-Planar Reconstruction")::doClick);
		final MPRFrame mpr = this.frame.mprFrame;
		assertTrue(mpr.isShowing());
		await(() -> !mpr.isResampling(), "planes cleared");
		assertEquals(null, this.plane(PlaneView.XY_PLANE));
		onEdt(button(mpr.getContentPane(), "Done")::doClick);
		// Done closes the tool and clears the frame's reference to it.
		assertEquals(null, this.frame.mprFrame);
	}

	/** The cut shown in an ortho pane, and the value at its cross-hair. */
	private double atCross(final String pane) throws Exception
	{
		final Object panel = field(this.frame.orthoViewsDialog, pane);
		final ImageSlice cut = (ImageSlice) field(panel, "image");
		return cut.getValue((Integer) field(panel, "crossX"), (Integer) field(panel, "crossY"), this.frame.complexMode);
	}

	/** Presses the mouse on the main display over a pixel of the selected slice. */
	private void pressOn(final int col, final int row) throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			final Component canvas = image.getImageCanvas();
			final Rectangle pane = image.getPaneBounds(image.getSelectedSlice().intValue());
			// Every screen pixel of the pane is scanned for one that maps to the wanted column and
			// row. toPixelCoordinates throws for points outside the slice.
			for (int x = pane.x; x < pane.x + pane.width; x++)
				for (int y = pane.y; y < pane.y + pane.height; y++)
					try
					{
						final java.awt.geom.Point2D.Double p = image.toPixelCoordinates(new Point(x, y), image.getSelectedSlice());
						if ((int) p.x == col && (int) p.y == row)
						{
							mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y, 1, 0);
							mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y, 1, 0);
							return;
						}
					}
					catch (Exception e)
					{
						// outside the slice
					}
			// No screen pixel maps to the wanted voxel, so the test fails here.
			throw new AssertionError("pixel " + col + "," + row + " not on screen");
		});
	}

	@Test
	void orthoViewsCutThroughThePointAndAClickMovesIt() throws Exception
	{
		// Slice 1 holds the point that the cuts go through.
		onEdt(() -> this.frame.selectSlice(Integer.valueOf(1)));
		this.clickMenu("View", "Ortho Views");
		await(() -> this.frame.orthoViewsDialog != null && this.frame.orthoViewsDialog.isShowing(), "ortho views shown");
		this.pressOn(5, 2);
		final OrthogonalViewsDialog ortho = this.frame.orthoViewsDialog;
		// top: the cut along row 2 (columns across, slices down); bottom: along column 5
		final ImageSlice top = (ImageSlice) field(ortho, "imageA");
		assertNotNull(top, "cuts shown");
		// The top cut follows row 2: columns across, slices down.
		assertEquals(value(7, 2, 3), top.getValue(7, 3, this.frame.complexMode));
		// The bottom cut follows column 5: rows across, slices down.
		assertEquals(value(5, 4, 0), ((ImageSlice) field(ortho, "imageB")).getValue(4, 0, this.frame.complexMode));
		assertEquals(value(5, 2, 1), this.atCross("topPane"));

		// a click in the top pane at column 2, slice 3 moves the point there
		final OrthoViewPanel topPane = (OrthoViewPanel) field(ortho, "topPane");
		onEdt(() -> {
			final Rectangle b = topPane.getImageBounds();
			// Adding 0.5 puts the click in the middle of column 2 and slice 3 in the pane.
			final Point p = new Point(b.x + (int) ((2 + 0.5) * b.width / NX), b.y + (int) ((3 + 0.5) * b.height / NZ));
			mouse(topPane, MouseEvent.MOUSE_CLICKED, p.x, p.y, 1, 0);
		});
		// An empty task on the event thread waits for the events the click queued.
		onEdt(() -> { });
		assertEquals(Integer.valueOf(3), this.frame.viewableImage.getSelectedSlice());
		assertEquals(value(2, 2, 3), this.atCross("topPane"));
		assertEquals(value(2, 2, 3), this.atCross("bottomPane"), "the bottom pane cuts along the new column");
	}

	@Test
	void orthoCutsFollowTheMainOrientationAndFlip() throws Exception
	{
		onEdt(() -> this.frame.selectSlice(Integer.valueOf(1)));
		this.clickMenu("View", "Ortho Views");
		await(() -> this.frame.orthoViewsDialog != null && this.frame.orthoViewsDialog.isShowing(), "ortho views shown");
		this.pressOn(6, 4);
		final OrthogonalViewsDialog ortho = this.frame.orthoViewsDialog;
		final JCheckBox flip = (JCheckBox) field(ortho, "flipCheck");
		for (MostLikePlane plane : new MostLikePlane[]{MostLikePlane.AXIAL, MostLikePlane.CORONAL, MostLikePlane.SAGITTAL})
			for (boolean flipped : new boolean[]{false, true})
			{
				onEdt(() -> {
					ortho.setSelectedPlane(plane);
					// Clicking the flip box, or otherwise the plane's radio button, makes the cuts
					// redraw for the new setting.
					if (flip.isSelected() != flipped)
						flip.doClick();
					else
						((JRadioButton) button(ortho.getContentPane(), plane == MostLikePlane.AXIAL ? "Axial" :
							plane == MostLikePlane.CORONAL ? "Coronal" : "Sagittal")).doClick();
				});
				onEdt(() -> { });
				// the cross-hair of each cut lies on the point, and stays there when the point is taken again
				for (int press = 0; press < 2; press++)
				{
					assertEquals(value(6, 4, 1), this.atCross("topPane"), plane + (flipped ? " flipped" : ""));
					assertEquals(value(6, 4, 1), this.atCross("bottomPane"), plane + (flipped ? " flipped" : ""));
					// Pressing the same pixel again must leave the cross-hairs where they are.
					this.pressOn(6, 4);
				}
			}
	}

	@Test
	void movieFromTheToolkitsMenuPlaysTheSlices() throws Exception
	{
		this.clickMenu("Toolkits", "Movie");
		final JOptionPane question = awaitShown(JOptionPane.class);
		// The question is answered with Yes, as its button would answer it.
		onEdt(() -> question.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
		await(() -> ViewerFrame.movieFrame != null && ViewerFrame.movieFrame.isShowing(), "movie shown");
		final MovieFrame movie = ViewerFrame.movieFrame;
		final JButton play = (JButton) button(movie.getContentPane(), "Play");
		assertEquals(0, movie.getFrameIndex());
		final Object firstIcon = ((javax.swing.JLabel) field(movie, "picture")).getIcon();
		onEdt(play::doClick);
		// Reaching frame 2 shows that playback advances rather than having only started.
		await(() -> movie.getFrameIndex() >= 2, "the shown frame advances");
		onEdt(() -> movie.setPlaying(false));
		assertEquals("Play", play.getText());
		// The picture shown changed while playing.
		assertNotEquals(firstIcon, ((javax.swing.JLabel) field(movie, "picture")).getIcon());
	}

	@Test
	void movieWindowOfJMovieIsNamedAfterItsImageAndTakesTheGeometry() throws Exception
	{
		final MovieFrame[] movie = new MovieFrame[1];
		onEdt(() -> {
			try
			{
				// as JMovie makes it, past the licence
				movie[0] = new MovieFrame(new com.velsavia.util.WindowGeometry("400x300+10+20"));
			}
			catch (Exception e)
			{
				// The lambda can't throw a checked exception, so it is rethrown as an error.
				throw new AssertionError(e);
			}
			movie[0].setVisible(true);
		});
		try
		{
			movie[0].openImage(this.dir.resolve("test.unc").toString());
			await(() -> !movie[0].isLoadInProgress() && button(movie[0].getContentPane(), "Play").isEnabled(), "movie loaded");
			onEdt(() -> { }); // the rest of the loaded movie's set-up
			assertEquals("Movie: test.unc", movie[0].getTitle());
			assertEquals(this.dir.resolve("test.unc").toFile().getAbsolutePath(), movie[0].getImageKey());
			assertEquals(new java.awt.Dimension(400, 300), movie[0].getSize());
			onEdt(() -> movie[0].close());
			// Closing the stand-alone movie sets finished, which ends JMovie.
			assertTrue(movie[0].finished, "closing the stand-alone movie ends JMovie");
		}
		finally
		{
			// The frame is disposed even when an assertion fails.
			onEdt(movie[0]::dispose);
		}
	}

	@Test
	void jmovieAnswersHelpThenRefusesWithoutALicence() throws Exception
	{
		// with the display of the tests: JMovie's options load Jim, which draws its cursors as it loads
		ViewerTestSupport.Run run = runProgram(this.dir, JMovie.class, "--help");
		assertEquals(ExitCode.HELP_REQUESTED.getCode(), run.exitCode, run.output);
		assertTrue(run.output.contains("usage: JMovie"), run.output);
		run = runProgram(this.dir, JMovie.class, this.dir.resolve("test.unc").toString());
		assertEquals(ExitCode.NO_LICENSE.getCode(), run.exitCode, run.output);
		assertTrue(run.output.contains("License denied for JimTools"), run.output);
	}
}
