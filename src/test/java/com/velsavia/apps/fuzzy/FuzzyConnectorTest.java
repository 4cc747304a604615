package com.velsavia.apps.fuzzy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowagie.text.pdf.PdfReader;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.platform.ExitCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Fuzzy connection as the FuzzyConnector program runs it after its licence check: a region
 * grown from a seed ROI in a bright disc of a noisy image, in 2-D and in 3-D, and the PDF report.
 */
class FuzzyConnectorTest
{
	@TempDir
	Path dir;

	/** Writes two 32 x 32 slices holding a disc of radius 8 (400) on a background of 100, with noise; gives its path. */
	private String disc() throws Exception
	{
		// nanoTime gives each call its own file, since a test may build the disc more than once.
		String path = this.dir.resolve("disc" + System.nanoTime()).toString();
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {2, 32, 32});
		// A fixed seed makes the noise, and so the grown area, repeat from run to run.
		Random random = new Random(1);
		for (int z = 0; z < 2; z++)
		{
			short[] slice = new short[32 * 32];
			for (int y = 0; y < 32; y++)
				for (int x = 0; x < 32; x++)
					slice[y * 32 + x] = (short)((Math.hypot(x - 16, y - 16) <= 8 ? 400 : 100) + random.nextGaussian() * 10);
			image.putSlice(slice, z);
		}
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		image.close();
		return path;
	}

	/** Gives a seed at the centre of the disc in the first slice. */
	private List<ROI> seeds() throws Exception
	{
		List<ROI> seeds = new ArrayList<>();
		// A 2 x 2 square centred on (0, 0), which lies inside the disc.
		RectangularROI seed = new RectangularROI(-1.0, -1.0, 2.0, 2.0);
		// Only slice 0 is seeded, so a region in slice 1 can come only from 3-D connection.
		seed.setSlice(0);
		seeds.add(seed);
		return seeds;
	}

	/** Grows the disc from a seed at its centre in the first slice and reads the ROIs written. */
	private List<ROI> connect(final boolean connect3D) throws Exception
	{
		String output = this.dir.resolve(connect3D ? "3d.roi" : "2d.roi").toString();
		FuzzyConnectorWorker worker = new FuzzyConnectorWorker(new FuzzyConnector(), seeds(),
			new MultiSliceImage[] {MultiSliceImage.getInstance(disc())},
			0.5f, connect3D, null, true, false, false, null, null, 0.5f, output, null, null, true, false, null);
		worker.execute();
		// The worker's error message is shown if the run fails.
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		try (InputStream in = new FileInputStream(output))
		{
			return ROI.getROIs(in);
		}
	}

	@Test
	void fuzzyConnectorGrowsTheDiscFromItsSeedIn2DAndIn3D() throws Exception
	{
		List<ROI> rois = connect(false);
		assertEquals(1, rois.size());
		assertEquals(0, rois.get(0).getSlice());
		double area = rois.get(0).getStats(null, (PixelDataType)null, 32, 32, 0, 1.0f, 1.0f, null).area;
		// A disc of radius 8 covers pi * 64, about 201 pixels. The 15 allows for noise and pixel
		// edges.
		assertEquals(Math.PI * 64, area, 15.0);
		rois = connect(true);
		// In 3-D the region reaches the unseeded second slice, one ROI per slice.
		assertEquals(2, rois.size());
	}

	@Test
	void aWorkerOnPixelDataWithVrmlOnStillGrowsTheDisc() throws Exception
	{
		// pixel data, as the viewer gives it, has no image name for the VRML file: that write fails, the run goes on
		List<String> errors = new ArrayList<>();
		// Errors are collected instead of shown, so they can be counted.
		FuzzyConnectorFrame frame = new FuzzyConnectorFrame()
		{
			@Override
			public void showError(final String message)
			{
				errors.add(message);
			}
		};
		List<Object> found = new ArrayList<>();
		// The proxy records the ROIs passed to addROIs and returns null from every method.
		CanAddROIToFrame roiFrame = (CanAddROIToFrame)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {CanAddROIToFrame.class}, (proxy, method, args) ->
			{
				if (method.getName().equals("addROIs"))
					found.addAll((List<?>)args[0]);
				return null;
			});
		MultiSliceImage image = MultiSliceImage.getInstance(disc());
		FuzzyConnectorWorker worker = new FuzzyConnectorWorker(seeds(), image.getPix(true), image.getPixelDataType(),
			32, 32, 2, 1.0f, 1.0f, 1.0f, 0.5f, false, null, true, false, true, frame, roiFrame);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		assertEquals(1, found.size());
		// Exactly one error, from the VRML write. The ROIs still arrive.
		assertEquals(1, errors.size(), errors.toString());
		frame.dispose();
	}

	@Test
	void fuzzyConnectorWritesAReportOnlyWithPdfAndThenAppendsToIt() throws Exception
	{
		String image = disc();
		String seeds = this.dir.resolve("seeds.roi").toString();
		try (Writer w = new FileWriter(seeds))
		{
			ROI.write(seeds(), w, "disc", 32, 32, 1f, 1f, PixelDataType.SHORT, null);
		}
		// The report is named after the image with .pdf appended.
		File report = new File(image + ".pdf");
		// Without -P no report is written.
		assertEquals(ExitCode.NORMAL, FuzzyConnector.run(new FuzzyConnector(), new String[] {"-o", image + "0.roi", seeds, image}));
		assertFalse(report.exists());
		// Each -P run adds one page to the same report, writing its ROIs to a new file.
		for (int pages = 1; pages <= 2; pages++)
		{
			assertEquals(ExitCode.NORMAL, FuzzyConnector.run(new FuzzyConnector(),
				new String[] {"-P", "-o", image + pages + ".roi", seeds, image}));
			assertEquals(pages, new PdfReader(report.getPath()).getNumberOfPages());
		}
	}

	@Test
	void intensityRelationListsRoundTripAndBadNamesAreRefused() throws Exception
	{
		// Case and surrounding spaces are ignored when parsing. Formatting gives lower case with
		// no spaces.
		IntensityRelation[] relations = IntensityRelation.parseArray(" Brighter,any ,darker");
		assertEquals(IntensityRelation.BRIGHTER, relations[0]);
		assertEquals("brighter,any,darker", IntensityRelation.formatArray(relations));
		// An empty list gives null, not an empty array.
		assertEquals(null, IntensityRelation.parseArray(""));
		assertThrows(ParseException.class, () -> IntensityRelation.parseArray("brighter,dim"));
	}
}
