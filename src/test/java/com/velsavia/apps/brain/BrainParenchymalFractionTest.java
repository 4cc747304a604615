package com.velsavia.apps.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.EllipticalROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.platform.ExitCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The brain parenchymal fraction of a synthetic head (a disc of brain, 400, inside a ring of
 * CSF, 100), outlined by ROIs, as the BPF worker computes it for its command line, with and
 * without uniformity correction.
 */
class BrainParenchymalFractionTest
{
	@TempDir
	Path dir;

	@Test
	void bpfOfASyntheticHeadMatchesItsBrainAndCsfVolumes() throws Exception
	{
		// Noise of 15 with the CSF/brain threshold fitted; the 0.5 passed in its place below
		// applies only when no user threshold is given.
		this.assertBpf(false, 15, null);
	}

	@Test
	void uniformityCorrectionKeepsTheBrainAndCsfOfASyntheticHead() throws Exception
	{
		// "Correct uniformity" on, as the window has it by default
		this.assertBpf(true, 10, null);
	}

	@Test
	void aUserThresholdWithGreyAndWhiteFittedApartGivesTheBpf() throws Exception
	{
		// no grey / white threshold is fitted, so all brain above the user's threshold is grey
		this.assertBpf(false, 15, 250.0f);
	}

	/**
	 * Runs the BPF worker on a synthetic head and checks the BPF, and the brain intensity when it is fitted.
	 *
	 * @param correctUniformity whether uniformity correction is on.
	 * @param noise the standard deviation of the noise.
	 * @param threshold a user CSF/brain threshold, with grey and white fitted apart, or null to fit it.
	 */
	private void assertBpf(boolean correctUniformity, double noise, Float threshold) throws Exception
	{
		// 64 x 64 pixels and 4 slices: the head reaches distance 26 from the centre at 32, so 32 +
		// 26 = 58 leaves background on every side.
		int n = 64;
		int nz = 4;
		String path = this.dir.resolve("head").toString();
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {nz, n, n});
		// A fixed seed makes the noise, and so the fitted values, the same on every run.
		Random random = new Random(2);
		int brain = 0;
		int csf = 0;
		for (int z = 0; z < nz; z++)
		{
			short[] slice = new short[n * n];
			for (int y = 0; y < n; y++)
				for (int x = 0; x < n; x++)
				{
					// Distance from pixel (32, 32); brain and CSF are counted by the same tests
					// that set the values, so the expected BPF is exact for this grid.
					double d = Math.hypot(x - 32, y - 32);
					double v = d <= 20 ? 400 : d <= 26 ? 100 : 0;
					if (d <= 20)
						brain++;
					else if (d <= 26)
						csf++;
					// Background stays exactly 0 and only the head gets noise; the cast to short
					// truncates toward zero.
					slice[y * n + x] = (short)(v == 0 ? 0 : v + random.nextGaussian() * noise);
				}
			image.putSlice(slice, z);
		}
		// 1 mm voxels make each volume equal to its voxel count.
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		// Closed before the worker opens the image again by its path.
		image.close();
		List<ROI> rois = new ArrayList<>();
		for (int z = 0; z < nz; z++)
		{
			// One ROI for each slice, set to that slice's index.
			EllipticalROI roi = new EllipticalROI(0.0, 0.0, 26.5, 26.5, 0.0, ROIState.NORMAL);
			roi.setSlice(z);
			rois.add(roi);
		}
		File roiFile = this.dir.resolve("head.roi").toFile();
		try (Writer writer = new FileWriter(roiFile))
		{
			// The ROI file describes the same 64 x 64 grid of 1 mm short pixels as the image.
			ROI.write(rois, writer, "head", n, n, 1.0f, 1.0f, PixelDataType.SHORT, null);
		}

		// A given threshold turns on the flag after it and passes null for the 0.5; with no
		// threshold it is the other way round.
		BrainFinderWorker worker = new BrainFinderWorker(MultiSliceImage.getInstance(path), roiFile, correctUniformity, threshold,
			threshold != null, null, threshold == null ? 0.5f : null, false, false, true, false);
		// The worker reports on System.out, which is captured here and always restored, even when
		// the run fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		System.setOut(new PrintStream(report, true));
		try
		{
			worker.execute();
			assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		}
		finally
		{
			System.setOut(stdout);
		}
		Matcher m = Pattern.compile("Brain intensity=(\\S+)").matcher(report.toString());
		// A brain intensity is reported and checked, within 5 of 400, only when the threshold is
		// fitted.
		if (threshold == null)
		{
			assertTrue(m.find(), report.toString());
			assertEquals(400, Double.parseDouble(m.group(1)), 5, report.toString());
		}
		m = Pattern.compile("BPF=([0-9.]+)").matcher(report.toString());
		assertTrue(m.find(), report.toString());
		// About π·20² ≈ 1257 brain and π·(26² − 20²) ≈ 867 CSF voxels a slice give a BPF near
		// 0.59; every slice has the same counts.
		assertEquals((double)brain / (brain + csf), Double.parseDouble(m.group(1)), 0.02);
	}
}
