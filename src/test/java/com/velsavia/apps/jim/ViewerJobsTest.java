package com.velsavia.apps.jim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.EllipticalROI;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.ROIState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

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

	@TempDir
	Path dir;

	/** The master window. */
	private ViewerFrame frame;

	/** Writes a UNC image whose pixel (x, y) on slice z is 10 z + x. */
	private File image() throws Exception
	{
		final File file = this.dir.resolve("test.unc").toFile();
		final UNCImage image = new UNCImage(file.getPath(), UNCPixFormat.GREY, 3, new int[]{NZ, NY, NX});
		final short[] pixels = new short[NX * NY * NZ];
		for (int z = 0; z < NZ; z++)
			for (int y = 0; y < NY; y++)
				for (int x = 0; x < NX; x++)
					pixels[(z * NY + y) * NX + x] = (short) (10 * z + x);
		image.putPix(pixels);
		image.setPixelXSize(1.0F);
		image.setPixelYSize(1.0F);
		image.setPixelZSize(2.0F);
		image.close();
		return file;
	}

	/** Runs on the event thread and waits. */
	private static void onEdt(final Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	@BeforeEach
	void openImage() throws Exception
	{
		MainDisplayFrame.setPaneLayout(4);
		final File file = this.image();
		onEdt(() -> {
			this.frame = new ViewerFrame(null);
			Jim.mainFrame = this.frame;
			this.frame.setVisible(true);
		});
		this.frame.openImage(file.getPath());
		final long end = System.currentTimeMillis() + 20000;
		while ((this.frame.isLoadInProgress() || this.frame.viewableImage == null) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		onEdt(() -> { });
	}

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
		assertEquals(10.0 * 3 + 7, image.getValue(7, 5, 3, this.frame.complexMode));
		assertEquals("test.unc", this.frame.getImageTitle());
	}

	@Test
	void pagingStaysInsideTheImage() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			assertEquals(4, image.getVisibleSliceCount());
			assertFalse(image.canScroll(-1), "cannot page before the first slice");
			assertTrue(this.frame.scrollSlices(1));
			assertEquals(1, image.getFirstVisibleSlice());
			assertFalse(image.canScroll(NZ), "cannot page past the last slice");
			assertFalse(this.frame.scrollSlices(-2));
			assertEquals(1, image.getFirstVisibleSlice());
			this.frame.selectSlice(Integer.valueOf(0));
			assertEquals(Integer.valueOf(0), image.getSelectedSlice());
			assertEquals(0, image.getFirstVisibleSlice(), "selecting a slice pages to it");
		});
	}

	@Test
	void layoutButtonsChooseTheNumberOfPanes() throws Exception
	{
		onEdt(() -> {
			for (LayoutButton b : this.frame.getLayoutButtons())
				if (b.getViewCount() == 9)
					b.doClick();
			// at most the slices there are
			assertEquals(NZ, this.frame.viewableImage.getVisibleSliceCount());
			for (LayoutButton b : this.frame.getLayoutButtons())
				if (b.getViewCount() == 1)
					b.doClick();
			assertEquals(1, this.frame.viewableImage.getVisibleSliceCount());
			assertEquals(1, MainDisplayFrame.getPaneLayout(), "the layout is kept as the default");
		});
	}

	@Test
	void contrastOfOneSliceThenLinkedToAll() throws Exception
	{
		onEdt(() -> {
			final ViewableImage image = this.frame.viewableImage;
			this.frame.selectSlice(Integer.valueOf(2));
			image.setWindow(20.0, 10.0, false);
			assertFalse(image.allContrastEqual());
			this.frame.linkContrast(true);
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
			this.frame.saveROIs(roiFile, false);
		});
		final long end = System.currentTimeMillis() + 10000;
		while (this.frame.viewableImage.isSaving() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(new String(Files.readAllBytes(roiFile.toPath()), "UTF-8").contains("Begin Rectangular ROI"));
		onEdt(() -> {
			// cut then undo
			this.frame.viewableImage.selectROIs(true, 1, true);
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
	void maskOutsideAndUndo() throws Exception
	{
		onEdt(() -> {
			try
			{
				this.frame.selectSlice(Integer.valueOf(0));
				this.frame.showROIToolkit();
				this.frame.addROI(new RectangularROI(-4, -4, 8, 8, ROIState.EDITABLE));
				this.frame.viewableImage.selectROIs(true, 0, true);
				this.frame.applyMask(com.velsavia.multisliceimage.roi.MaskAction.MASK_OUTSIDE, 0.0,
									 com.velsavia.multisliceimage.roi.CombineMode.UNION);
				assertEquals(0.0, this.frame.viewableImage.getValue(1, 1, 0, this.frame.complexMode));
				assertEquals(16.0, this.frame.viewableImage.getValue(16, 12, 0, this.frame.complexMode));
				assertTrue(this.frame.viewableImage.isStatsStale(), "the image is edited");
				this.frame.undoMask();
				assertEquals(1.0, this.frame.viewableImage.getValue(1, 1, 0, this.frame.complexMode));
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
	}

	@Test
	void movieFramesAndAnimatedGif() throws Exception
	{
		final File gif = this.dir.resolve("movie.gif").toFile();
		final MovieLoader loader = new MovieLoader(this.frame.viewableImage, null,
												   this.frame.colourMappingPanel.getSelectedColourMapping(), false,
												   this.frame.complexMode, null);
		assertEquals(NZ, loader.getFrames().size());
		MovieFrame.writeAnimatedGif(loader.getFrames(), gif, true, 100, 2.0);
		final byte[] bytes = Files.readAllBytes(gif.toPath());
		assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
		// width and height (little-endian) doubled by the scale
		assertEquals(NX * 2, (bytes[6] & 0xFF) | (bytes[7] & 0xFF) << 8);
	}

	@Test
	void closingTheMasterEndsJim() throws Exception
	{
		onEdt(() -> this.frame.closeWindow());
		assertTrue(this.frame.finished);
		assertFalse(this.frame.isVisible());
	}
}
