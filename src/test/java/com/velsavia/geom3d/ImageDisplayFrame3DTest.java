package com.velsavia.geom3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Shape3D;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 3-D viewer as Jim3D opens it behind its licence check: the frame with its canvas, an
 * iso-surface of a sphere image loaded through the iso-surface dialog, cut away, lit from another
 * side, captured and loaded back from VRML; orthogonal planes seen from a set view and the view
 * reset.
 */
class ImageDisplayFrame3DTest
{
	/** Waits up to 20 s for a condition. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Up to 200 waits of 100 ms. The condition is checked once more after the loop, so a
		// success during the last wait still counts.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	/** The number of triangles shown by an object on the canvas. */
	private static int triangles(BranchGroup object)
	{
		// The object's first child holds the shapes; only the first shape is counted.
		BranchGroup shapes = (BranchGroup)object.getChild(0);
		return ((IndexedTriangleArray)((Shape3D)shapes.getChild(0)).getGeometry()).getIndexCount() / 3;
	}

	/** The number of vertices of the first shape of an object on the canvas. */
	private static int vertices(BranchGroup object)
	{
		BranchGroup shapes = (BranchGroup)object.getChild(0);
		return ((javax.media.j3d.GeometryArray)((Shape3D)shapes.getChild(0)).getGeometry()).getVertexCount();
	}

	/** Opens the viewer as Jim3D does. */
	private static ImageDisplayFrame3D openFrame() throws Exception
	{
		// Without a display the test is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
		ImageDisplayFrame3D[] frames = new ImageDisplayFrame3D[1];
		// Windows are disposed and built on the event thread, as Swing needs.
		SwingUtilities.invokeAndWait(() -> {
			// windows left by earlier tests (a modal message among them) would take the mouse
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			frames[0] = new ImageDisplayFrame3D();
			frames[0].setVisible(true);
		});
		return frames[0];
	}

	/** Takes a screen shot of the canvas into a file and reads it. */
	private static BufferedImage capture(ImageDisplayCanvas3D canvas, File file) throws Exception
	{
		// the screen shot is taken from the screen, so no other test's window may cover the canvas
		SwingUtilities.invokeAndWait(() -> ((java.awt.Window)SwingUtilities.getWindowAncestor(canvas)).toFront());
		Thread.sleep(500); // let the scene settle
		canvas.screenCapture(file.getPath());
		assertTrue(waitFor(() -> file.length() > 0), "no screen shot written");
		// The file can already have a length before it is fully written; the pause lets writing
		// finish before the read.
		Thread.sleep(300);
		return ImageIO.read(file);
	}

	/** Tells whether two pictures are the same. */
	private static boolean same(BufferedImage a, BufferedImage b)
	{
		// b must be at least as large as a; only the area of a is compared.
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	/** The fraction of the pixels that differ between two pictures. */
	private static double differing(BufferedImage a, BufferedImage b)
	{
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		// The fraction is taken over the size of a, which must not be empty.
		return (double)n / (a.getWidth() * a.getHeight());
	}

	/** Drags the mouse across the canvas with the left button. */
	private static void drag(ImageDisplayCanvas3D canvas) throws Exception
	{
		// The robot moves the real pointer, so the canvas has to be in front and under it.
		SwingUtilities.invokeAndWait(() -> ((java.awt.Window)SwingUtilities.getWindowAncestor(canvas)).toFront());
		Thread.sleep(300);
		java.awt.Point c = canvas.getLocationOnScreen();
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(c.x + 200, c.y + 200);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		// 20 steps of (4, 2) pixels make an 80 by 40 drag, paced so that each step arrives as its
		// own drag event.
		for (int i = 1; i <= 20; i++)
		{
			robot.mouseMove(c.x + 200 + 4 * i, c.y + 200 + 2 * i);
			Thread.sleep(20);
		}
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
	}

	@Test
	void roiSurfaceShown(@TempDir Path dir) throws Exception
	{
		ImageDisplayFrame3D frame = openFrame();
		try
		{
			java.util.List<com.velsavia.multisliceimage.roi.ROI> rois = new java.util.ArrayList<>();
			for (int s = 10; s < 20; s++)
			{
				com.velsavia.multisliceimage.roi.ROI roi = new com.velsavia.multisliceimage.roi.EllipticalROI(0.0, 0.0, 8.0, 6.0, 0.0, com.velsavia.multisliceimage.roi.ROIState.NORMAL);
				roi.setSlice(s);
				rois.add(roi);
			}
			File roiFile = dir.resolve("ellipses.roi").toFile();
			try (java.io.Writer writer = new java.io.FileWriter(roiFile))
			{
				// 32 x 32 pixels of 1 mm match the 32-voxel sphere image that the ROIs are loaded
				// onto.
				com.velsavia.multisliceimage.roi.ROI.write(rois, writer, "sphere", 32, 32, 1.0f, 1.0f,
				                                           com.velsavia.multisliceimage.PixelDataType.FLOAT, null);
			}
			ROISelectionDialog dialog = new ROISelectionDialog(frame);
			dialog.roiSelectionPanel.setFile(roiFile);
			dialog.loadLoadableImage(Geom3DTest.sphereImage(32, 12.0f), null);
			// On failure the dialog's status becomes the message.
			assertNotNull(dialog.imageBranchGroup, dialog.getStatus());
			assertTrue(triangles(dialog.imageBranchGroup) > 200);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
			frame.dispose();
		}
	}

	@Test
	void orthoPlanesTurnedByViewAndMouse(@TempDir Path dir) throws Exception
	{
		ImageDisplayFrame3D frame = openFrame();
		try
		{
			ImageDisplayCanvas3D canvas = frame.getCanvas3D();
			OrthoPlanesSelectionDialog dialog = new OrthoPlanesSelectionDialog(frame);
			dialog.loadLoadableImage(Geom3DTest.sphereImage(32, 12.0f), null);
			assertNotNull(dialog.imageBranchGroup, "no planes shown");
			// One child for each of the three orthogonal planes.
			assertEquals(3, ((BranchGroup)dialog.imageBranchGroup.getChild(0)).numChildren());
			BufferedImage start = capture(canvas, dir.resolve("a.png").toFile());

			SetViewDialog view = new SetViewDialog(frame);
			view.azimuthSpinner.setValue(30.0);
			SwingUtilities.invokeAndWait(() -> view.apply(frame));
			BufferedImage turned = capture(canvas, dir.resolve("b.png").toFile());
			assertTrue(!same(start, turned), "set view did not change the view");

			SwingUtilities.invokeAndWait(canvas::resetView);
			// Reset must give back exactly the pixels of the first view.
			assertTrue(same(start, capture(canvas, dir.resolve("c.png").toFile())), "reset view did not go back");

			// a drag turns the planes, unless turning about both axes is switched off
			canvas.setConstrainedRotate(new javax.vecmath.Vector3d(0.0, 0.0, 1.0));
			drag(canvas);
			// each drag event multiplies the transform by a turn of zero, whose rounding can move a
			// few edge pixels; a turn of the planes changes far more of the picture
			BufferedImage dragged = capture(canvas, dir.resolve("d.png").toFile());
			assertTrue(differing(start, dragged) < 0.005, "the constrained drag turned the planes");
			canvas.setConstrainedRotate(new javax.vecmath.Vector3d(1.0, 1.0, 1.0));
			drag(canvas);
			// The same threshold of 0.5 % of the pixels must now be exceeded.
			assertTrue(differing(start, capture(canvas, dir.resolve("e.png").toFile())) > 0.005, "the drag did not turn the planes");

		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
			frame.dispose();
		}
	}

	@Test
	void boxEnclosesThePlanes() throws Exception
	{
		ImageDisplayFrame3D frame = openFrame();
		try
		{
			OrthoPlanesSelectionDialog dialog = new OrthoPlanesSelectionDialog(frame);
			dialog.loadLoadableImage(Geom3DTest.sphereImage(32, 12.0f), null);
			SwingUtilities.invokeAndWait(() -> frame.getCanvas3D().setShowBoundingBox(true));
			// Corners 0 and 7 are taken as the low and high corners of the box.
			javax.vecmath.Point3f[] corners = frame.getCanvas3D().getBoundingBox().getCorners();
			float[] low = new float[3], high = new float[3];
			corners[0].get(low);
			corners[7].get(high);
			float[] xyz = new float[3 * vertices(dialog.imageBranchGroup)];
			((javax.media.j3d.GeometryArray)((Shape3D)((BranchGroup)dialog.imageBranchGroup.getChild(0)).getChild(0)).getGeometry()).getCoordinates(0, xyz);
			for (int i = 0; i < xyz.length; i++)
				assertTrue(xyz[i] >= low[i % 3] && xyz[i] <= high[i % 3], "a plane lies outside the box: " + xyz[i] + " not in " + low[i % 3] + ".." + high[i % 3]);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
			frame.dispose();
		}
	}

	@Test
	void untickedSurfaceStaysWholeWhilePlanesAreCut() throws Exception
	{
		ImageDisplayFrame3D frame = openFrame();
		try
		{
			IsoSurfaceSelectionDialog surfaceDialog = new IsoSurfaceSelectionDialog(frame);
			surfaceDialog.loadLoadableImage(Geom3DTest.sphereImage(32, 12.0f), null);
			assertTrue(waitFor(surfaceDialog.saveVRMLMenuItem::isEnabled), "no surface shown");
			int whole = triangles(surfaceDialog.imageBranchGroup);
			OrthoPlanesSelectionDialog planesDialog = new OrthoPlanesSelectionDialog(frame);
			planesDialog.loadLoadableImage(Geom3DTest.sphereImage(32, 12.0f), null);
			int plane = vertices(planesDialog.imageBranchGroup);

			// the surface is redone before the planes, as it was shown first
			SwingUtilities.invokeAndWait(() -> frame.controlPanel3D.setCutOutType(CutOutType.OCTANT));
			assertTrue(waitFor(() -> vertices(planesDialog.imageBranchGroup) < plane), "the planes were not cut");
			// Checking right after the planes change works only because the surface is redone
			// first.
			assertEquals(whole, triangles(surfaceDialog.imageBranchGroup), "a surface whose Cut away box is unticked was cut");
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
			frame.dispose();
		}
	}

	@Test
	void isoSurfaceShownCutAwayAndCaptured(@TempDir Path dir) throws Exception
	{
		ImageDisplayFrame3D frame = openFrame();
		try
		{
			ImageDisplayCanvas3D canvas = frame.getCanvas3D();
			assertNotNull(canvas, "no 3-D canvas");
			IsoSurfaceSelectionDialog dialog = new IsoSurfaceSelectionDialog(frame);
			dialog.loadLoadableImage(Geom3DTest.sphereImage(32, 12.0f), null);
			assertTrue(waitFor(() -> dialog.imageBranchGroup != null), "no surface shown");
			// The test takes the save item being enabled to mean the surface is ready.
			assertTrue(waitFor(dialog.saveVRMLMenuItem::isEnabled));
			BranchGroup surface = dialog.imageBranchGroup;
			int whole = triangles(surface);
			assertTrue(whole > 1000, "too few triangles: " + whole);

			// cutting away an octant at the centre removes about an eighth of the surface
			SwingUtilities.invokeAndWait(() -> dialog.cutOutCheckBox.setSelected(true));
			SwingUtilities.invokeAndWait(() -> frame.controlPanel3D.setCutOutType(CutOutType.OCTANT));
			// Waits for the redone surface before the counts are compared.
			assertTrue(waitFor(() -> triangles(surface) < whole));
			assertEquals(7.0 / 8.0, (double)triangles(surface) / whole, 0.05);

			BufferedImage image = capture(canvas, dir.resolve("capture.png").toFile());
			assertEquals(canvas.getWidth(), image.getWidth());
			int lit = 0;
			for (int y = 0; y < image.getHeight(); y += 4)
				for (int x = 0; x < image.getWidth(); x += 4)
					if ((image.getRGB(x, y) & 0xffffff) != 0)
						lit++;
			assertTrue(lit > 100, "the surface is not in the screen shot");
			SwingUtilities.invokeAndWait(() -> frame.controlPanel3D.getLightDirectionWidget().setDirection(new javax.vecmath.Vector3f(1.0f, 0.0f, 0.0f)));
			// Moving the light must change the shading in the picture.
			assertTrue(!same(image, capture(canvas, dir.resolve("light.png").toFile())), "the light did not move");

			// the surface saved as VRML loads back with the same triangles
			File vrml = dir.resolve("surface.wrl").toFile();
			VRMLWriter writer = new VRMLWriter(vrml);
			writer.writeVRML(new IndexedTriangleArrayVRMLWriter((IndexedTriangleArray)((Shape3D)((BranchGroup)surface.getChild(0)).getChild(0)).getGeometry()));
			writer.close();
			VRMLGeometrySelectionDialog vrmlDialog = new VRMLGeometrySelectionDialog(frame);
			vrmlDialog.load(vrml);
			assertNotNull(vrmlDialog.imageBranchGroup, vrmlDialog.getStatus());
			assertEquals(triangles(surface), triangles(vrmlDialog.imageBranchGroup));

			// Done unloads the surface
			SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
			// Done removes the surface from the scene, so it is left with no parent.
			assertNull(surface.getParent());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
			// Hiding the frame is expected to set quitMe.
			assertTrue(frame.quitMe);
			frame.dispose();
		}
	}
}
