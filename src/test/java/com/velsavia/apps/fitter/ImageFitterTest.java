package com.velsavia.apps.fitter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Fitter's job, as its text mode runs it after the licence check: M0*exp(-TE/T2) fitted voxel
 * by voxel over a series of images with known M0 and T2, one output image per fit variable.
 */
class ImageFitterTest
{
	@TempDir
	Path dir;

	/**
	 * Writes a single-slice 2x2 floating-point UNC image.
	 */
	private MultiSliceImage image(String name, float[] pixels) throws Exception
	{
		String file = new File(this.dir.toFile(), name).getPath();
		// A single slice of 2 x 2 pixels.
		UNCImage image = new UNCImage(file, UNCPixFormat.REAL, 3, new int[] {1, 2, 2});
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		image.putSlice(pixels, 0);
		image.close();
		return MultiSliceImage.getInstance(file);
	}

	@Test
	void fitsEachVoxelAndWritesOneImagePerVariable() throws Exception
	{
		float[] te = {10, 20, 40, 80};
		// voxel T2s: two within the range of the fit variable, one above it, and an empty voxel
		double[] t2 = {30, 60, 200, 0};
		MultiSliceImage[] images = new MultiSliceImage[te.length];
		for (int i = 0; i < te.length; i++)
		{
			float[] pixels = new float[4];
			for (int p = 0; p < 3; p++)
				pixels[p] = (float) (1000.0 * Math.exp(-te[i] / t2[p]));
			images[i] = this.image("te" + te[i], pixels);
		}
		String base = new File(this.dir.toFile(), "map").getPath();
		ImageFitter fitter = new ImageFitter("M0*exp(-TE/T2)",
											 new FitVariable[] {new FitVariable("M0,0,5000,500,1"), new FitVariable("T2,0,150,50,1")},
											 "TE", 1.0, te, images, base, true, false, 1.0, false);
		fitter.execute();
		assertEquals(ExitCode.NORMAL, fitter.get());

		float[] m0 = (float[]) MultiSliceImage.getInstance(ImageName.addSuffix(base, "M0")).getSlice(0);
		float[] t2Map = (float[]) MultiSliceImage.getInstance(ImageName.addSuffix(base, "T2")).getSlice(0);
		// Each voxel's M0 and T2 are read from their own output image, at the same pixel.
		assertEquals(1000.0f, m0[0], 0.5f);
		assertEquals(30.0f, t2Map[0], 0.05f);
		assertEquals(1000.0f, m0[1], 0.5f);
		assertEquals(60.0f, t2Map[1], 0.05f);
		// a fit outside a variable's range sets every variable of the voxel to zero
		assertEquals(0.0f, m0[2]);
		assertEquals(0.0f, t2Map[2]);
		// below the threshold: not fitted
		assertEquals(0.0f, t2Map[3]);
	}

	@Test
	void singleImageHoldingAllValuesInterleaved() throws Exception
	{
		// two slice locations (T2 30 and 60), each with its four echoes on consecutive slices
		float[] te = {10, 20, 40, 80};
		double[] t2 = {30, 60};
		String file = new File(this.dir.toFile(), "series").getPath();
		// Eight slices of 1 x 1 pixel. Slice location * 4 + echo holds that echo of that location.
		UNCImage series = new UNCImage(file, UNCPixFormat.REAL, 3, new int[] {8, 1, 1});
		for (int location = 0; location < 2; location++)
			for (int echo = 0; echo < 4; echo++)
				series.putSlice(new float[] {(float) (500.0 * Math.exp(-te[echo] / t2[location]))}, location * 4 + echo);
		series.close();
		String base = new File(this.dir.toFile(), "single").getPath();
		ImageFitter fitter = new ImageFitter("M0*exp(-TE/T2)",
											 new FitVariable[] {new FitVariable("M0,0,5000,100,1"), new FitVariable("T2,0,150,50,10")},
											 "TE", 1.0, te, new MultiSliceImage[] {MultiSliceImage.getInstance(file)},
											 base, true, true, 1.0, false);
		fitter.execute();
		assertEquals(ExitCode.NORMAL, fitter.get());
		MultiSliceImage t2Map = MultiSliceImage.getInstance(ImageName.addSuffix(base, "T2"));
		// Eight slices over four TE values give two output slices.
		assertEquals(2, t2Map.getTotalNSlices());
		// the output scale of T2 is 10
		assertEquals(300.0f, ((float[]) t2Map.getSlice(0))[0], 0.5f);
		assertEquals(600.0f, ((float[]) t2Map.getSlice(1))[0], 0.5f);
	}

	@Test
	void roiCurveFitIsShownInTheWindow() throws Exception
	{
		FitterFrame frame = new FitterFrame();
		float[] te = {10, 20, 40, 80}, means = new float[4];
		// ROI means with M0 800 and T2 45.
		for (int i = 0; i < te.length; i++)
			means[i] = (float) (800.0 * Math.exp(-te[i] / 45.0));
		FitWorker worker = new FitWorker("M0*exp(-TE/T2)",
										 new FitVariable[] {new FitVariable("M0,0,5000,500,1"), new FitVariable("T2,0,150,50,1")},
										 "TE", 1.0, means, te, frame);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get());
		// the plot of the ROI's curve is titled with the fitted values
		String title = null;
		// The plot window appears asynchronously, so this polls for up to 50 * 100 ms = 5 s.
		for (int wait = 0; wait < 50 && title == null; wait++)
		{
			Thread.sleep(100);
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f.isVisible() && f.getTitle().startsWith("fit of"))
					title = f.getTitle();
		}
		// Each number is cut to one decimal without rounding, e.g. 45.0312 becomes 45.0.
		assertEquals("fit of (M0 * exp((-TE / T2))): M0=800.0 T2=45.0", title.replaceAll("(\\d+\\.\\d)\\d*", "$1"));
		frame.dispose();
	}
}
