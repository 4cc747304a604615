/*
 * Runs the perfusion jobs end to end on synthetic data and checks the maps they write. Helper
 * methods write T2* or DCE series as UNC images, with a two-column AIF text file, into the
 * temporary directory. Each worker is built with command-line style arguments and run with execute
 * and get, and its maps are read back one pixel at a time and compared with the model values the
 * series were built from. The window tests drive the Swing windows on the event thread to the same
 * settings, start the job, wait for a map file to appear, and compare every map with a
 * command-line run. Other tests cover refused arguments, running without a licence and the
 * worker's own self test.
 */
package com.velsavia.apps.perfusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.apps.diffusion.SwingDriver;
import com.velsavia.apps.perfusion.Perfusion.AcquisitionType;
import com.velsavia.multisliceimage.MainRunner;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The perfusion jobs, run on series made here as the programs run them after their licence
 * check: DSC perfusion (Perfusion) and DCE-MRI (DCEMRI), with the AIF from a file.
 */
class PerfusionJobsTest
{
	/**
	 * JUnit makes a fresh directory for each test and injects it here; every image, AIF and ROI
	 * file goes into it, so names only need to be unique within one test.
	 */
	@TempDir
	File dir;

	/** Writes one 2 x 2 slice a time point, and an AIF file of the plasma concentrations. */
	private MultiSliceImage series(String name, float[] signal, double[] aif, float dt) throws Exception
	{
		// The image is 3-D and filled slice by slice, one slice per time point, so pixel index 4 *
		// t + i holds time point t's signal in each of the four pixels.
		UNCImage image = new UNCImage(UNCPixFormat.REAL, 3, new int[]{signal.length, 2, 2});
		float[] pix = new float[4 * signal.length];
		for (int t = 0; t < signal.length; t++)
			for (int i = 0; i < 4; i++)
				pix[4 * t + i] = signal[t];
		image.putPix(pix, true);
		image.setPixelXSize(1f);
		image.setPixelYSize(1f);
		image.setPixelZSize(1f);
		String path = new File(this.dir, name).getPath();
		image.write(path);
		image.close();
		// The AIF file is always named aif.txt and is rewritten on every call, so a worker reads
		// the curve from the last call. Each row is the time t * dt and the concentration; with dt
		// 0.2, row 5 is time 1.0 and concentration 0, because the bolus starts at 3 s.
		try (PrintStream out = new PrintStream(new File(this.dir, "aif.txt")))
		{
			for (int t = 0; t < aif.length; t++)
				out.println(t * dt + " " + aif[t]);
		}
		// The series is reopened from its file, so the worker reads it as it would any image on
		// disk.
		return MultiSliceImage.getInstance(path);
	}

	private String path(String name)
	{
		return new File(this.dir, name).getPath();
	}

	private float pixel(String name) throws Exception
	{
		// Only the first pixel is read, whatever type the map is stored in. The series have equal
		// pixels, so one pixel stands for the whole map.
		MultiSliceImage image = MultiSliceImage.getInstance(path(name));
		float v = image.getPixelDataType().getPixelsAsFloat(image.getPix())[0];
		image.close();
		return v;
	}

	/** A gamma-variate bolus arriving at 3 s. */
	private static double bolus(double t)
	{
		// Zero before 3 s. The curve (t - 3)^3 e^(-t / 1.5) peaks where its derivative is zero, at
		// t - 3 = 4.5, so at 7.5 s.
		return t < 3.0 ? 0.0 : Math.pow(t - 3.0, 3.0) * Math.exp(-t / 1.5);
	}

	/**
	 * A T2* series of a tissue with CBF 0.0064/s and an exponential residue of MTT 8 s: CBV
	 * 5.13 %, CBF 38.5 ml/100 g/min (40.0 with the brain/blood partition).
	 */
	@Test
	void dscPerfusionMaps() throws Exception
	{
		int n = 300;
		// flow times mtt gives the blood volume: 0.006410257 x 8 = 0.0513, which is the 5.13 %
		// CBV. flow x 6000 gives 38.5 ml/100 g/min.
		float dt = 0.2f, te = 40f, flow = 0.006410257f, mtt = 8f;
		float[] signal = new float[n];
		double[] aif = new double[n];
		for (int t = 0; t < n; t++)
		{
			aif[t] = bolus(t * dt);
			// The tissue concentration at time t is a Riemann sum with step dt of the AIF
			// convolved with flow times the exponential residue exp(-(t - j) dt / mtt).
			double c = 0.0;
			for (int j = 0; j <= t; j++)
				c += flow * bolus(j * dt) * Math.exp(-(t - j) * dt / mtt) * dt;
			// The T2* signal is 1000 exp(-TE c r / 1000), with r = 1e5, the same relaxivity passed
			// to the worker.
			signal[t] = (float) (1000.0 * Math.exp(-te * c * 1e5 / 1000.0));
		}
		MultiSliceImage images = this.series("dsc", signal, aif, dt);
		// Contrast arrives at 3.0 s, where the bolus starts. The analysis ends at (n - 11) * dt =
		// 289 x 0.2 = 57.8 s, and TE and both relaxivities match those used to build the signal.
		PerfusionWorker worker = new PerfusionWorker(new MultiSliceImage[]{images}, path("dsc"), true, n, 0, dt, 3.0f,
			(n - 11) * dt, AcquisitionType.T2, te, 1e5f, 1e5f, 0f, 0f, null, 0, null, path("aif.txt"), 500, 20, false,
			0.1f, false, false, false, false, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		assertEquals(5.13f, this.pixel("dscCBV"), 0.15f);
		assertEquals(40.0f, this.pixel("dscCBF"), 2.0f);
		assertEquals(8.0f, this.pixel("dscMTT"), 0.3f);
		assertEquals(0.0f, this.pixel("dscRSq"), 1e-6f);
		assertTrue(this.pixel("dscTTP") > 0.0f);
	}

	/** Sets the text of a field of the window. */
	private static void setText(Object window, String field, String text) throws Exception
	{
		// The field is looked up on PerfusionAnalysis, so the window passed must be a
		// PerfusionAnalysis or a subclass of it, otherwise Field.get throws. setAccessible allows
		// the private field to be read.
		java.lang.reflect.Field f = PerfusionAnalysis.class.getDeclaredField(field);
		f.setAccessible(true);
		((javax.swing.JTextField) f.get(window)).setText(text);
	}

	/**
	 * The perfusion window, given one image a time point, the timing, the quantification and an
	 * AIF file, makes the same maps as the command line.
	 */
	@Test
	void dscPerfusionFromTheWindow() throws Exception
	{
		int n = 120;
		float dt = 0.5f;
		float[] signal = new float[n];
		double[] aif = new double[n];
		File[] files = new File[n];
		for (int t = 0; t < n; t++)
		{
			aif[t] = bolus(t * dt);
			double c = 0.0;
			for (int j = 0; j <= t; j++)
				c += 0.0064 * bolus(j * dt) * Math.exp(-(t - j) * dt / 8.0) * dt;
			signal[t] = (float) (1000.0 * Math.exp(-40.0 * c * 1e5 / 1000.0));
			// Each time point is also written as its own single-slice image t000, t001 and so on,
			// for the window's one-image-per-time-point input. The AIF passed each time is the
			// same whole curve.
			files[t] = new File(this.dir, String.format("t%03d", t));
			this.series(files[t].getName(), new float[]{signal[t]}, aif, dt).close();
		}
		// The same series as one image, for the command-line reference run.
		MultiSliceImage all = this.series("all", signal, aif, dt);
		// The settings match the window fields set below: dt 0.5, arrival 3.0, TE 40, relaxivities
		// 1e5, the two 0.45 values, and no analysis end (null here, an empty field there).
		PerfusionWorker command = new PerfusionWorker(new MultiSliceImage[]{all}, path("cli"), true, n, 0, dt, 3.0f,
			null, AcquisitionType.T2, 40f, 1e5f, 1e5f, 0.45f, 0.45f, null, 0, null, path("aif.txt"), 500, 20, false,
			1f, false, false, false, false, false);
		command.execute();
		assertEquals(ExitCode.NORMAL, command.get(), command.errorMessage);

		// Swing components are built and changed on the event dispatch thread. invokeAndWait
		// blocks until the lambda has run, and the one-element array carries the window out of it,
		// because a lambda can only capture effectively final locals.
		PerfusionAnalysis[] window = new PerfusionAnalysis[1];
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				// The cast on null picks the AppContext constructor.
				window[0] = new PerfusionAnalysis((com.velsavia.display.AppContext) null);
				PerfusionAnalysis w = window[0];
				SwingDriver.button(w, "Multiple input images (one per time point)").doClick();
				SwingDriver.button(w, "MRI").doClick();
				SwingDriver.button(w, "By scan time").doClick();
				w.predefinedButton.doClick();
				// Registration, smoothing and brain finding are switched off, so the window's job
				// matches the command-line run.
				w.registerCheckBox.setSelected(false);
				w.smoothingCheckBox.setSelected(false);
				w.brainFinderCheckBox.setSelected(false);
				w.leadLagControl.reset();
				setText(w, "timeBetweenImagesField", "0.5");
				setText(w, "scanTEField", "40");
				setText(w, "arterialRelaxivityField", "1e5");
				setText(w, "tissueRelaxivityField", "1e5");
				setText(w, "arterialHaematocritField", "0.45");
				setText(w, "tissueHaematocritField", "0.45");
				setText(w, "thresholdField", "");
				setText(w, "contrastArrivalField", "3.0");
				setText(w, "analysisEndField", "");
				java.lang.reflect.Field svd = PerfusionAnalysis.class.getDeclaredField("svdThresholdSpinner");
				svd.setAccessible(true);
				((javax.swing.JSpinner) svd.get(w)).setValue(1);
				java.lang.reflect.Field steady = PerfusionAnalysis.class.getDeclaredField("steadyStatesSpinner");
				steady.setAccessible(true);
				((javax.swing.JSpinner) steady.get(w)).setValue(0);
				w.aifFileSelectionPanel.setFile(new File(path("aif.txt")));
				w.outputImageSelectionPanel.setFile(new File(path("gui")));
			}
			catch (Exception e)
			{
				// Checked exceptions cannot leave the Runnable. Wrapped like this, invokeAndWait
				// throws it out as an InvocationTargetException and the test fails.
				throw new RuntimeException(e);
			}
		});
		// This runs on the test thread, not inside invokeAndWait. It clicks Add and chooses the n
		// time-point files in order.
		SwingDriver.clickAndChoose(
			SwingDriver.button(window[0], "Add ..."), files);
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				// doIt starts the job. The maps are written later, so the test waits for them
				// below.
				window[0].doIt();
			}
			catch (InvalidArgumentException e)
			{
				throw new RuntimeException(e);
			}
		});
		File ttp = new File(path("guiTTP"));
		// Polls for the TTP map for up to 400 x 50 ms = 20 s. The extra second gives the files
		// time to be complete before they are read.
		for (int i = 0; i < 400 && !ttp.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(1000);
		for (String map : new String[]{"CBF", "CBV", "MTT", "TTP"})
			assertEquals(this.pixel("cli" + map), this.pixel("gui" + map), 1e-4f, map);
		assertEquals(8.0f, this.pixel("guiMTT"), 0.5f);
		// The window is disposed on the event thread, as it was built.
		javax.swing.SwingUtilities.invokeAndWait(window[0]::dispose);
	}

	/**
	 * An 8 x 8 T2* series whose corner 2 x 2 pixels are an artery (a third of the bolus reaches
	 * their signal) and the rest a tissue of MTT 8 s and CBV 5.1 %: the AIF taken from an ROI on
	 * the artery, or found automatically, gives the tissue's MTT and its CBV relative to the
	 * artery's (5.1 / 0.3 = 17 %).
	 */
	@Test
	void aifFromAnRoiOrFoundAutomatically() throws Exception
	{
		int n = 200, nx = 8;
		float dt = 0.5f;
		float[] pix = new float[n * nx * nx];
		for (int t = 0; t < n; t++)
		{
			double c = 0.0;
			for (int j = 0; j <= t; j++)
				c += 0.0064 * bolus(j * dt) * Math.exp(-(t - j) * dt / 8.0) * dt;
			for (int i = 0; i < nx * nx; i++)
			{
				// Pixels 0, 1, nx and nx + 1 are the 2 x 2 corner, the artery.
				boolean artery = i == 0 || i == 1 || i == nx || i == nx + 1;
				// The artery's signal comes from 0.3 of the bolus, and the tissue's from c with
				// flow 0.0064 and MTT 8 s. CBV is 0.0064 x 8 = 0.0512, and relative to the artery
				// it is 0.0512 / 0.3 = 17.1 %, the value checked below.
				pix[t * nx * nx + i] = (float) (1000.0 * Math.exp(-40.0 * (artery ? 0.3 * bolus(t * dt) : c) / 1000.0));
			}
		}
		UNCImage image = new UNCImage(UNCPixFormat.REAL, 3, new int[]{n, nx, nx});
		image.setPixelXSize(1f);
		image.setPixelYSize(1f);
		image.setPixelZSize(1f);
		image.putPix(pix, true);
		image.write(path("artery"));
		image.close();
		List<ROI> rois = new ArrayList<ROI>();
		// A 2 x 2 rectangle with 1 mm pixels, to cover the four artery pixels, on the first slice.
		ROI roi = new RectangularROI(-4, -4, 2, 2);
		roi.setSlice(0);
		rois.add(roi);
		try (Writer w = new FileWriter(path("artery.roi")))
		{
			ROI.write(rois, w, "artery", nx, nx, 1f, 1f, PixelDataType.FLOAT, null);
		}
		for (String mode : new String[]{"roi", "auto"})
		{
			MultiSliceImage images = MultiSliceImage.getInstance(path("artery"));
			// Neither mode gives an AIF file. "roi" passes the ROI file, and "auto" passes no ROI
			// and sets the flag that makes the worker find the artery itself.
			PerfusionWorker worker = new PerfusionWorker(new MultiSliceImage[]{images}, path(mode), true, n, 0, dt, 3.0f,
				(n - 11) * dt, AcquisitionType.T2, 40f, 1f, 1f, 0f, 0f, null, 0, mode.equals("roi") ? path("artery.roi") : null,
				null, 20, 4, mode.equals("auto"), 1f, false, false, false, false, false);
			worker.execute();
			assertEquals(ExitCode.NORMAL, worker.get(), mode + ": " + worker.errorMessage);
			MultiSliceImage mtt = MultiSliceImage.getInstance(path(mode + "MTT")), cbv = MultiSliceImage.getInstance(path(mode + "CBV"));
			// Index 5 x 8 + 5 = 45, row 5 and column 5, a tissue pixel well away from the artery
			// corner.
			int tissue = 5 * nx + 5;
			assertEquals(8.0f, mtt.getPixelDataType().getPixelsAsFloat(mtt.getPix())[tissue], 0.6f, mode);
			assertEquals(17.1f, cbv.getPixelDataType().getPixelsAsFloat(cbv.getPix())[tissue], 1.0f, mode);
			mtt.close();
			cbv.close();
		}
		// The auto mode writes the pixels it chose as an ROI file named from its output.
		assertTrue(new File(path("autoAutoAIF.roi")).length() > 0, "the pixels found are written as ROIs");
	}

	@Test
	void contrastMustArriveAfterABaselineAndBeforeTheEnd() throws Exception
	{
		// A flat series of 20 zero time points with dt 1. Arrival at 0 leaves no baseline before
		// the contrast, and arrival at 19 is the last time point, so the constructor refuses both
		// before anything runs.
		MultiSliceImage images = this.series("flat", new float[20], new double[20], 1f);
		for (float arrival : new float[]{0.0f, 19.0f})
			assertThrows(InvalidArgumentException.class, () -> new PerfusionWorker(new MultiSliceImage[]{images},
				path("x"), true, 20, 0, 1f, arrival, null, AcquisitionType.T2, 40f, 1f, 1f, 0f, 0f, null, 0, null,
				path("aif.txt"), 500, 20, false, 20f, false, false, false, false, false));
	}

	/**
	 * Semi-quantitative DCE series of a tissue with Ktrans 0.2/min, ve 0.3 and vp 0.05: each
	 * model finds its parameters, pixel by pixel and from the mean curve of a tumour ROI.
	 */
	@Test
	void dceMriModels() throws Exception
	{
		int n = 150;
		float dt = 2f, arrival = 20f;
		for (AifModel model : AifModel.values())
		{
			MultiSliceImage images = this.dceSeries(model.name(), model, n, dt, arrival);
			GammaVariateWorker maps = new GammaVariateWorker(new MultiSliceImage[]{images}, path("k" + model.name()), null,
				null, null, true, n, 0, dt, arrival, null, AcquisitionType.SQ, 0f, 0f, 1f, 1f, 0f, null, null, model, 0,
				null, null, path("aif.txt"), false, false, false, false);
			maps.execute();
			assertEquals(ExitCode.NORMAL, maps.get(), maps.errorMessage);
			assertEquals(0.2f, this.pixel("k" + model.name() + "Ktrans"), 0.002f, model.toString());
			// Patlak has no ve (its kep is 0) and Tofts has no vp, so those maps are not checked
			// for those models.
			if (model != AifModel.PATLAK)
				assertEquals(0.3f, this.pixel("k" + model.name() + "Ve"), 0.003f, model.toString());
			if (model != AifModel.TOFTS)
				assertEquals(0.05f, this.pixel("k" + model.name() + "Vp"), 0.001f, model.toString());
		}

		// a second slice without uptake has no exchange: its maps are zero, not the first slice's
		MultiSliceImage one = MultiSliceImage.getInstance(path(AifModel.TOFTS.name()));
		// The 4n values of the Tofts series are padded to 8n. The new half is filled with 100, the
		// baseline signal with no uptake, and with n time points the image becomes two slice
		// locations.
		float[] pix = java.util.Arrays.copyOf(one.getPixelDataType().getPixelsAsFloat(one.getPix()), 8 * n);
		java.util.Arrays.fill(pix, 4 * n, 8 * n, 100f);
		UNCImage two = new UNCImage(UNCPixFormat.REAL, 3, new int[]{2 * n, 2, 2});
		two.putPix(pix, true);
		two.setPixelXSize(1f);
		two.setPixelYSize(1f);
		two.setPixelZSize(1f);
		two.write(path("two"));
		two.close();
		GammaVariateWorker twoMaps = new GammaVariateWorker(new MultiSliceImage[]{MultiSliceImage.getInstance(path("two"))},
			path("kTwo"), null, null, null, true, n, 0, dt, arrival, null, AcquisitionType.SQ, 0f, 0f, 1f, 1f, 0f, null,
			null, AifModel.TOFTS, 0, null, null, path("aif.txt"), false, false, false, false);
		twoMaps.execute();
		assertEquals(ExitCode.NORMAL, twoMaps.get(), twoMaps.errorMessage);
		MultiSliceImage kTrans = MultiSliceImage.getInstance(path("kTwoKtrans"));
		float[] k = kTrans.getPixelDataType().getPixelsAsFloat(kTrans.getPix());
		// k[0] is a pixel of the first location and k[4] a pixel of the second, which must stay
		// exactly 0.
		assertEquals(0.2f, k[0], 0.002f);
		assertEquals(0.0f, k[4], 0.0f);

		// the mean curve of a tumour ROI, with its PDF report
		List<ROI> rois = new ArrayList<ROI>();
		ROI roi = new RectangularROI(-1, -1, 2, 2);
		roi.setSlice(0);
		rois.add(roi);
		try (Writer w = new FileWriter(path("tumour.roi")))
		{
			ROI.write(rois, w, "dce", 2, 2, 1f, 1f, PixelDataType.FLOAT, null);
		}
		MultiSliceImage images = MultiSliceImage.getInstance(path(AifModel.EXTENDED_TOFTS.name()));
		// No map output is given, only the ROI file. With the last flag true, a PDF report is
		// written next to the ROI, and the test expects it to be over 1000 bytes.
		GammaVariateWorker roiFit = new GammaVariateWorker(new MultiSliceImage[]{images}, null, path("tumour.roi"), null,
			null, true, n, 0, dt, arrival, null, AcquisitionType.SQ, 0f, 0f, 1f, 1f, 0f, null, null,
			AifModel.EXTENDED_TOFTS, 0, null, null, path("aif.txt"), false, false, false, true);
		roiFit.execute();
		assertEquals(ExitCode.NORMAL, roiFit.get(), roiFit.errorMessage);
		assertTrue(new File(path("tumour.roi.pdf")).length() > 1000);
	}

	/**
	 * Writes a semi-quantitative DCE series of a tissue with Ktrans 0.2/min, ve 0.3 (not for
	 * Patlak) and vp 0.05 (not for Tofts), and the AIF file.
	 */
	private MultiSliceImage dceSeries(String name, AifModel model, int n, float dt, float arrival) throws Exception
	{
		int sub = 200;
		// Ktrans is 0.2/min divided by 60, so it is per second like dt. kep = Ktrans / ve =
		// 0.0111/s.
		double kTrans = 0.2 / 60.0, ve = 0.3;
		double kep = model == AifModel.PATLAK ? 0.0 : kTrans / ve, vp = model == AifModel.TOFTS ? 0.0 : 0.05;
		float[] signal = new float[n];
		double[] aif = new double[n];
		// The convolution runs on a grid of 200 steps per dt, so h = 2 / 200 = 0.01 s.
		double h = dt / sub, conv = 0.0;
		for (int i = 0; i < n; i++)
		{
			// the tissue curve by exact steps of the convolution on a fine grid
			for (int m = (i - 1) * sub + 1; i > 0 && m <= i * sub; m++)
				conv = conv * Math.exp(-kep * h) + 0.5 * h * (cp((m - 1) * h - arrival) * Math.exp(-kep * h) + cp(m * h - arrival));
			aif[i] = cp(i * dt - arrival);
			// A semi-quantitative signal on a baseline of 100: 100 (1 + Ktrans conv + vp cp).
			signal[i] = (float) (100.0 * (1.0 + kTrans * conv + vp * aif[i]));
		}
		return this.series(name, signal, aif, dt);
	}

	/** The DCE-MRI window makes the same extended Tofts maps as the command line. */
	@Test
	void dceMriFromTheWindow() throws Exception
	{
		int n = 150;
		float dt = 2f, arrival = 20f;
		MultiSliceImage images = this.dceSeries("dce", AifModel.EXTENDED_TOFTS, n, dt, arrival);
		GammaVariateWorker command = new GammaVariateWorker(new MultiSliceImage[]{images}, path("cli"), null, null, null,
			true, n, 0, dt, arrival, null, AcquisitionType.SQ, 0f, 0f, 1f, 1f, 0.45f, null, null,
			AifModel.EXTENDED_TOFTS, 0, null, null, path("aif.txt"), false, false, false, false);
		command.execute();
		assertEquals(ExitCode.NORMAL, command.get(), command.errorMessage);

		MainWindow[] window = new MainWindow[1];
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				window[0] = new MainWindow((com.velsavia.display.AppContext) null);
				MainWindow w = window[0];
				SwingDriver.button(w, "Single input image").doClick();
				SwingDriver.button(w, "By scan time").doClick();
				// Semi-quantitative, Tofts plasma model, pixel by pixel, predefined AIF: the
				// choices that match the extended Tofts command-line run.
				w.semiQuantButton.doClick();
				w.toftsPlasmaButton.doClick();
				w.pixelByPixelButton.doClick();
				w.predefinedButton.doClick();
				w.registerCheckBox.setSelected(false);
				w.smoothingCheckBox.setSelected(false);
				w.leadLagControl.reset();
				setText(w, "timeBetweenImagesField", "2");
				setText(w, "arterialRelaxivityField", "1");
				setText(w, "tissueRelaxivityField", "1");
				setText(w, "arterialHaematocritField", "0.45");
				setText(w, "thresholdField", "");
				setText(w, "contrastArrivalField", "20");
				setText(w, "analysisEndField", "");
				// Looked up on PerfusionAnalysis and read from a MainWindow, which therefore has
				// to be a PerfusionAnalysis.
				java.lang.reflect.Field steady = PerfusionAnalysis.class.getDeclaredField("steadyStatesSpinner");
				steady.setAccessible(true);
				((javax.swing.JSpinner) steady.get(w)).setValue(0);
				w.aifFileSelectionPanel.setFile(new File(path("aif.txt")));
				w.outputImageSelectionPanel.setFile(new File(path("gui")));
				// The spinners whose maximum is MAX_N_CONTRASTS are set to n, the 150 time points
				// in the single image.
				for (javax.swing.JSpinner spinner : SwingDriver.find(w, javax.swing.JSpinner.class))
					if (((javax.swing.SpinnerNumberModel) spinner.getModel()).getMaximum().equals(
							com.velsavia.util.MultiContrastSelectionPanel.MAX_N_CONTRASTS))
						spinner.setValue(n);
				// The first image selection panel found gets the DCE series.
				SwingDriver.find(w, com.velsavia.multisliceimage.ImageSelectionPanel.class).get(0).setFile(new File(path("dce")));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				window[0].doIt();
			}
			catch (InvalidArgumentException e)
			{
				throw new RuntimeException(e);
			}
		});
		File vp = new File(path("guiVp"));
		// Polls for the Vp map for up to 20 s, then waits one more second before reading.
		for (int i = 0; i < 400 && !vp.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(1000);
		for (String map : new String[]{"Ktrans", "Ve", "MTT", "Vp"})
			assertEquals(this.pixel("cli" + map), this.pixel("gui" + map), 1e-5f, map);
		// 90 s equals ve / Ktrans = 0.3 / (0.2 / 60 per s).
		assertEquals(90.0f, this.pixel("guiMTT"), 0.5f);
		javax.swing.SwingUtilities.invokeAndWait(window[0]::dispose);
	}

	/** A plasma curve arriving at time 0. */
	private static double cp(double t)
	{
		// Zero before 0. t e^(-t / 30) peaks at t = 30, where cp is 5 x 1 x e^0 = 5.
		return t < 0.0 ? 0.0 : 5.0 * t / 30.0 * Math.exp(1.0 - t / 30.0);
	}

	/** The programs, started without a licence file, refuse to run. */
	@Test
	void programsRefuseWithoutALicence() throws Exception
	{
		for (Class<?> program : new Class<?>[]{Perfusion.class, DCEMRI.class})
		{
			// Runs the program's main in the temporary directory with three arguments, and expects
			// the NO_LICENSE exit code. The output is kept for the failure message.
			MainRunner run = new MainRunner(this.dir, program, "a", "b", "c");
			assertEquals(ExitCode.NO_LICENSE.getCode(), run.exitCode, program.getSimpleName() + ": " + run.output);
		}
	}

	/** The maths self-test of the perfusion worker, on its synthetic bolus (CBF 38.5 x 1.04). */
	@Test
	void perfusionWorkerSelfTest() throws Exception
	{
		// Runs PerfusionWorker's main, whose self test writes its maps into the directory. The
		// expected CBF is 38.5 x 1.04 = 40.0.
		MainRunner run = new MainRunner(this.dir, PerfusionWorker.class);
		assertEquals(0, run.exitCode, run.output);
		assertEquals(40.0f, this.pixel("testPerfusionMathCBF.hdr"), 0.5f);
		assertEquals(8.0f, this.pixel("testPerfusionMathMTT.hdr"), 0.1f);
	}
}
