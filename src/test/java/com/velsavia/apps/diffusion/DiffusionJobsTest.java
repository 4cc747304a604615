package com.velsavia.apps.diffusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MainRunner;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.platform.ExitCode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The diffusion jobs, run on images made here as the programs run them after their licence
 * check: the tensor fit of DiffusionFitter (each fit type), the warp correction of
 * WarpCorrection, and the tracking of Tractography.
 */
class DiffusionJobsTest
{
	@TempDir
	File dir;

	/** The gradient directions: two b = 0 images and eleven directions. */
	private static final float[][] G = {{0, 0, 0}, {0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, 0, 1},
		{0.7071f, 0.7071f, 0}, {0.7071f, 0, 0.7071f}, {0, 0.7071f, 0.7071f}, {0.7071f, -0.7071f, 0},
		{0.7071f, 0, -0.7071f}, {0, 0.7071f, -0.7071f}, {0.577f, 0.577f, 0.577f}, {-0.577f, 0.577f, 0.577f}};

	/** The orientation that write gives its images, or null for none. */
	private String orientation;

	/** Writes a 3-D float UNC image with 2 mm pixels and opens it again. */
	private MultiSliceImage write(String name, int[] dims, float[] pix) throws Exception
	{
		UNCImage image = new UNCImage(UNCPixFormat.REAL, dims.length, dims);
		if (this.orientation != null)
			image.putInfo("Image_Orientation_Patient_Coordinates", this.orientation);
		// 2 mm pixels in all three directions.
		image.setPixelXSize(2f);
		image.setPixelYSize(2f);
		image.setPixelZSize(2f);
		image.putPix(pix, true);
		String path = new File(this.dir, name).getPath();
		image.write(path);
		image.close();
		// The image is opened again from the written file.
		return MultiSliceImage.getInstance(path);
	}

	/**
	 * Writes a DW phantom, one image a gradient, 8 x 8 x 2: a tensor with eigenvalues l1 along y
	 * and l2 across it, M0 1000, b 1000; the first two columns are background.
	 */
	private MultiSliceImage[] phantom(String prefix, float l1, float l2) throws Exception
	{
		MultiSliceImage[] images = new MultiSliceImage[G.length];
		for (int w = 0; w < G.length; w++)
		{
			// adc = gᵀDg for D = diag(l2, l1, l2); with l1 = 1.7e-3, l2 = 0.3e-3 and g = (0.7071,
			// 0.7071, 0) it is 0.3e-3 + 1.4e-3 · 0.5 = 1.0e-3, so s ≈ 368, while b = 0 gives 1000.
			double adc = l2 * (G[w][0] * G[w][0] + G[w][1] * G[w][1] + G[w][2] * G[w][2]) + (l1 - l2) * G[w][1] * G[w][1];
			float s = (float) (1000.0 * Math.exp(-1000.0 * adc));
			float[] pix = new float[8 * 8 * 2];
			for (int i = 0; i < pix.length; i++)
				pix[i] = i % 8 < 2 ? 0.0f : s;
			// Two slices of 8 x 8.
			images[w] = this.write(prefix + "dw" + w, new int[]{2, 8, 8}, pix);
		}
		return images;
	}

	/** Reads the pixels of an output image as floats. */
	private float[] pixels(String name) throws Exception
	{
		MultiSliceImage image = MultiSliceImage.getInstance(new File(this.dir, name).getPath());
		float[] f = image.getPixelDataType().getPixelsAsFloat(image.getPix());
		image.close();
		return f;
	}

	@Test
	void tensorFitOfEachFitType() throws Exception
	{
		float[][] b = new GradientSpec(G, null, 1000f).getBMatrices();
		for (FitType type : FitType.getTypes())
		{
			boolean isotropic = type == FitType.ISOTROPIC;
			// The isotropic fit gets an isotropic phantom, and every other fit type gets l1 =
			// 1.7e-3 along y.
			MultiSliceImage[] images = isotropic ? this.phantom(type.name(), 0.7e-3f, 0.7e-3f) : this.phantom(type.name(), 1.7e-3f, 0.3e-3f);
			DiffusionFitterWorker fitter = new DiffusionFitterWorker(images, type.name(), false, b, false, false, false, false,
														   type, 10f, false, null, null, false, null, false);
			fitter.execute();
			assertEquals(ExitCode.NORMAL, fitter.get(), type + ": " + fitter.errorMessage);
			// Row 4, column 4 of the first slice, inside the tensor region.
			int voxel = 8 * 4 + 4;
			assertEquals(1000.0f, this.pixels(type.name() + "M0")[voxel], 0.5f, type.toString());
			// Trace is 1.7e-3 + 0.3e-3 + 0.3e-3 = 2.3e-3, or 3 · 0.7e-3 = 2.1e-3 when isotropic.
			assertEquals(isotropic ? 2.1e-3f : 2.3e-3f, this.pixels(type.name() + "Trace")[voxel], 1e-5f, type.toString());
			// Eigenvalues (1.7, 0.3, 0.3)e-3 have mean 0.7667e-3, and √(3/2) · √1.3067 / √3.07
			// gives an FA of 0.79902.
			assertEquals(isotropic ? 0.0f : 0.79902f, this.pixels(type.name() + "FA")[voxel], 1e-3f, type.toString());
			// the background is not fitted
			assertEquals(0.0f, this.pixels(type.name() + "FA")[8 * 4], 0.0f);
			// Six components of 8 · 8 · 2 = 128 voxels each, in the order xx, xy, xz, yy, yz, zz,
			// so component 3 is Dyy.
			float[] dt = this.pixels(type.name() + "DT");
			assertEquals(isotropic ? 0.7e-3f : 1.7e-3f, dt[3 * 128 + voxel], 1e-5f, type + " Dyy");
			if (!isotropic)
			{
				// the colour of the direction: green (y), as bright as the FA
				MultiSliceImage dirn = MultiSliceImage.getInstance(new File(this.dir, type.name() + "Dirn").getPath());
				byte[] rgba = (byte[]) dirn.getPix();
				dirn.close();
				// The direction lies along y, so only green is lit: 0.79902 · 255 ≈ 204, with red
				// 0.
				assertEquals(204, rgba[4 * voxel + 1] & 0xff, type.toString());
				assertEquals(0, rgba[4 * voxel] & 0xff);
			}
		}
	}

	/**
	 * The orientation of the images: b-matrices in patient coordinates on images whose orientation
	 * gives only the row and column directions (the slice axis is row x column), and the plane of
	 * images whose slice normal points along -z. And an output that cannot be written.
	 */
	@Test
	void orientationOfTheImagesAndAnUnwritableOutput() throws Exception
	{
		float[][] b = new GradientSpec(G, null, 1000f).getBMatrices();
		// columns tilted from y towards z: the slice axis is (0, -0.7071, 0.7071)
		this.orientation = "1\\0\\0\\0\\0.7071\\0.7071";
		MultiSliceImage[] images = this.phantom("pc", 1.7e-3f, 0.3e-3f);
		// Reset so the later phantoms carry no orientation.
		this.orientation = null;
		DiffusionFitterWorker fitter = new DiffusionFitterWorker(images, "pc", false, b, true, false, false, false,
													   FitType.LINEAR, 10f, false, null, null, false, null, false);
		fitter.execute();
		assertEquals(ExitCode.NORMAL, fitter.get(), fitter.errorMessage);
		// the tensor along patient y: Dyz = 1.4e-3 (column . y)(slice axis . y) in the image frame
		assertEquals(-0.7e-3f, this.pixels("pcDT")[4 * 128 + 8 * 4 + 4], 1e-5f);

		// axial slices with the normal along -z, reformatted to axial: the slices stay slices
		this.orientation = "1\\0\\0\\0\\-1\\0\\0\\0\\-1";
		MultiSliceImage[] axial = this.phantom("ax", 1.7e-3f, 0.3e-3f);
		this.orientation = null;
		DiffusionFitterWorker reformat = new DiffusionFitterWorker(axial, "ax", false, b, false, false, false, false, FitType.LINEAR,
														 10f, false, MostLikePlane.AXIAL, null, false, null, false);
		reformat.execute();
		assertEquals(ExitCode.NORMAL, reformat.get(), reformat.errorMessage);
		MultiSliceImage m0 = MultiSliceImage.getInstance(new File(this.dir, "axM0").getPath());
		// Reformatting to axial keeps the two slices.
		assertEquals(2, m0.getNSlices());
		m0.close();

		// the output directory does not exist, so the maps cannot be written
		DiffusionFitterWorker unwritable = new DiffusionFitterWorker(this.phantom("nw", 1.7e-3f, 0.3e-3f), "missing/nw", false, b,
														   false, false, false, false, FitType.LINEAR, 10f, false, null, null, false, null, false);
		unwritable.execute();
		// A write failure comes back as INTERNAL_ERROR and is not thrown from get.
		assertEquals(ExitCode.INTERNAL_ERROR, unwritable.get());
	}

	/** The DTI tab of the window: images added, gradient file set, "Calculate DT" clicked. */
	@Test
	void tensorFitFromTheDtiWindow() throws Exception
	{
		// The images are written as guidw0 to guidw12 and later picked by those names.
		this.phantom("gui", 1.7e-3f, 0.3e-3f);
		File[] images = new File[G.length];
		for (int w = 0; w < G.length; w++)
			images[w] = new File(this.dir, "guidw" + w);
		File xml = new File(this.dir, "grads.xml");
		try (FileOutputStream out = new FileOutputStream(xml))
		{
			// The gradient file holds the same directions and b = 1000 as the b-matrices used
			// elsewhere.
			new GradientSpec(G, null, 1000f).writeXml(out);
		}
		DiffusionFrame[] frame = new DiffusionFrame[1];
		// The controls are set on the event dispatch thread.
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			frame[0] = new DiffusionFrame();
			DiffusionPanel p = frame[0].controlPanel;
			SwingDriver.button(p, "Multiple input images (one per diffusion-weighting)").doClick();
			p.gradientFileSelector.setFile(xml);
			p.warpCorrectCheckBox.setSelected(false);
			p.tractOptionsPanel.setDefaults();
			p.reconstructionPanel.setDefaults();
			p.brainFinderCheckBox.setSelected(false);
			p.diffusionThresholdField.setText("10");
			p.outputBaseNameField.setText("gui");
		});
		SwingDriver.clickAndChoose(SwingDriver.button(frame[0].controlPanel.contrastSelector, "Add ..."), images);
		javax.swing.SwingUtilities.invokeAndWait(frame[0].controlPanel.calculateButton::doClick);
		File fa = new File(this.dir, "guiFA");
		// Polls every 50 ms for up to 20 s, until the FA map exists and the button is enabled
		// again.
		for (int i = 0; i < 400 && !(fa.exists() && frame[0].controlPanel.calculateButton.isEnabled()); i++)
			Thread.sleep(50);
		assertEquals(0.79902f, this.pixels("guiFA")[8 * 4 + 4], 1e-3f);
		javax.swing.SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void warpCorrectionFindsTheShift() throws Exception
	{
		// b = 0 images and DW images shifted along x by 1.5 pixels per unit Gx
		float[][] g = {{0, 0, 0}, {0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {-1, 0, 0}};
		int n = 32, nz = 3;
		MultiSliceImage[] images = new MultiSliceImage[g.length];
		for (int w = 0; w < g.length; w++)
		{
			float[] pix = new float[n * n * nz];
			for (int z = 0; z < nz; z++)
				for (int y = 0; y < n; y++)
					for (int x = 0; x < n; x++)
					{
						// Sampling the pattern at x − 1.5·Gx moves the image content by +1.5
						// pixels when Gx is 1.
						double xs = x - 1.5 * g[w][0];
						double r = Math.hypot(xs - 15.5, y - 15.5);
						// DW images are half as bright as b = 0; the disc of radius 10 is centred
						// on the 32-pixel grid, and the cosine and sine texture gives the shift
						// something to match.
						pix[(z * n + y) * n + x] = (float) ((w < 2 ? 1.0 : 0.5) * (r < 10 ? 500 + 300 * Math.cos(xs / 2) * Math.sin(y / 3.0) : 0));
					}
			images[w] = this.write("w" + w, new int[]{nz, n, n}, pix);
		}
		WarpCorrectionWorker worker = new WarpCorrectionWorker(images, false, g, PhaseEncodeDirection.HORIZONTAL,
															   SliceCorrectionOrder.CONSTANT, 10f, 200, 1, null, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		// the corrected +Gx image lines up with the b = 0 image
		float[] b0 = this.pixels("wcw0"), corrected = this.pixels("wcw2"), before = this.pixels("w2");
		double errorBefore = 0, errorAfter = 0;
		for (int i = 0; i < b0.length; i++)
		{
			// Compared with half of b0, since the DW images are scaled by 0.5.
			errorBefore += Math.abs(0.5 * b0[i] - before[i]);
			errorAfter += Math.abs(0.5 * b0[i] - corrected[i]);
		}
		// Correction must remove at least 80% of the misfit.
		assertTrue(errorAfter < 0.2 * errorBefore, "misfit " + errorBefore + " -> " + errorAfter);
	}

	/**
	 * Writes a tensor image, 8 x 8 x 3 voxels of 2 mm with principal direction y, and a seed ROI
	 * of one voxel in its middle slice.
	 *
	 * @return the seed ROI file.
	 */
	private File tensorImageAndSeed() throws Exception
	{
		// v = 8 · 8 · 3 = 192 voxels.
		int nx = 8, ny = 8, nz = 3, v = nx * ny * nz;
		// Six components of v values each; the xy, xz and yz components stay 0.
		float[] dt = new float[6 * v];
		for (int i = 0; i < v; i++)
		{
			dt[i] = 0.3e-3f;          // xx
			dt[3 * v + i] = 1.7e-3f;  // yy
			dt[5 * v + i] = 0.3e-3f;  // zz
		}
		this.write("dt", new int[]{6, nz, ny, nx}, dt);
		List<ROI> seeds = new ArrayList<ROI>();
		ROI seed = new RectangularROI(0.0, 0.0, 2.0, 2.0);
		// Slice 1 is the middle of the three.
		seed.setSlice(1);
		seeds.add(seed);
		File roiFile = new File(this.dir, "seed.roi");
		try (Writer w = new FileWriter(roiFile))
		{
			ROI.write(seeds, w, "dt", nx, ny, 2f, 2f, PixelDataType.FLOAT, null);
		}
		return roiFile;
	}

	/** The tracking tab of the DTI window finds the tract and shows it. */
	@Test
	void trackingFromTheDtiWindow() throws Exception
	{
		File roiFile = this.tensorImageAndSeed();
		DiffusionFrame[] frame = new DiffusionFrame[1];
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			frame[0] = new DiffusionFrame();
			TractTrackingPanel p = frame[0].trackingPanel;
			p.imageSelectionPanel.setFile(new File(this.dir, "dt"));
			p.seedRoiPanel.setFile(roiFile);
			p.useTargetCheckBox.setSelected(false);
			p.replaceTractsButton.setSelected(true);
			frame[0].trackFibres();
		});
		// Polls every 50 ms for up to 10 s.
		for (int i = 0; i < 200 && frame[0].getTracts().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, frame[0].getTracts().size());
		// The same eigenvalues as the phantom, so the same FA of 0.79902.
		assertEquals(0.79902f, frame[0].getTracts().get(0).getMeanFA(), 1e-3f);
		javax.swing.SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void trackingAlongTheTensorField() throws Exception
	{
		File roiFile = this.tensorImageAndSeed();
		String base = new File(this.dir, "tracts").getPath();
		CancellationMonitor tracking = new CancellationMonitor(null, new File(this.dir, "dt").getPath(), roiFile.getPath(),
			null, 0f, SeedRepFactor.ONE, 0.15f, null, Accuracy.MEDIUM, false, null, null, 0f, false, false, false,
			true, true, true, true, 1.0f, base, false);
		tracking.execute();
		assertEquals(ExitCode.NORMAL, tracking.get(), tracking.errorMessage);

		List<?> tracts = TractXml.readTracts(new FileInputStream(base + ".xml"), null);
		assertEquals(1, tracts.size());
		TrackPolyline tract = (TrackPolyline) tracts.get(0);
		TrackPoint first = (TrackPoint) tract.get(0), last = (TrackPoint) tract.get(tract.size() - 1);
		// from edge to edge of the volume along y, at the seed's x and z
		assertEquals(first.getX(), last.getX(), 1e-3f);
		// 8 voxels of 2 mm make 16 mm along y; 13 mm allows for the ends of the tract.
		assertTrue(tract.getLength() > 13.0f, "length " + tract.getLength());
		assertEquals(0.79902f, tract.getMeanFA(), 1e-3f);
		assertTrue(new File(base + "Stats.txt").length() > 0);
		// a tensor component that is not a number is an error of the file
		String xml = new String(java.nio.file.Files.readAllBytes(new File(base + ".xml").toPath()), "ISO-8859-1");
		// The first Dxx attribute is emptied, and the ISO-8859-1 round trip leaves every other
		// byte as it was.
		byte[] bad = xml.replaceFirst("Dxx=\"[^\"]*\"", "Dxx=\"\"").getBytes("ISO-8859-1");
		assertThrows(java.io.IOException.class, () -> TractXml.readTracts(new java.io.ByteArrayInputStream(bad), null));

		// a target ROI keeps only the tracts that pass through it: one on the tract's path in
		// the seed slice, and one in the first slice, which the tract never enters
		for (int slice : new int[]{1, 0})
		{
			List<ROI> targets = new ArrayList<ROI>();
			ROI target = new RectangularROI(0.0, 4.0, 2.0, 2.0);
			target.setSlice(slice);
			targets.add(target);
			File targetFile = new File(this.dir, "target" + slice + ".roi");
			try (Writer w = new FileWriter(targetFile))
			{
				ROI.write(targets, w, "dt", 8, 8, 2f, 2f, PixelDataType.FLOAT, null);
			}
			CancellationMonitor targeted = new CancellationMonitor(null, new File(this.dir, "dt").getPath(),
				roiFile.getPath(), targetFile.getPath(), 0f, SeedRepFactor.ONE, 0.15f, null, Accuracy.MEDIUM, false,
				null, null, 0f, false, false, false, false, false, false, false, 1.0f, null, false);
			targeted.execute();
			assertEquals(ExitCode.NORMAL, targeted.get(), targeted.errorMessage);
			assertEquals(slice == 1 ? 1 : 0, targeted.getTracts().size(), "target in slice " + slice);
		}
	}

	/** The programs, started without a licence file, refuse to run. */
	@Test
	void programsRefuseWithoutALicence() throws Exception
	{
		for (Class<?> program : new Class<?>[]{DiffusionFitter.class, WarpCorrection.class, Tractography.class})
		{
			MainRunner run = new MainRunner(this.dir, program, "a", "b", "c");
			// The exit code from MainRunner is an int, so it is compared with the code's number.
			assertEquals(ExitCode.NO_LICENSE.getCode(), run.exitCode, program.getSimpleName() + ": " + run.output);
		}
	}
}
