/*
 * Builds a 64 x 64 x 48 grey-level head with a fixed noise seed and runs BrainFinder on it to
 * write an ROI file. It then reads the ROIs back, checks the outline of the middle slice by its
 * area, and checks that no outline lies in the end slices.
 */
package com.velsavia.apps.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.platform.ExitCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The brain finder outlining the brain of a synthetic head: a ball of brain (400, radius 18 mm)
 * in a shell of CSF (100, to 21 mm) inside a scalp (300, to 24 mm), with noise.
 */
class BrainFinderTest
{
	@TempDir
	Path dir;

	@Test
	void brainFinderOutlinesTheBrainOfASyntheticHeadSliceBySlice() throws Exception
	{
		int n = 64;
		int nz = 48;
		String path = this.dir.resolve("head").toString();
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {nz, n, n});
		Random random = new Random(3);
		for (int z = 0; z < nz; z++)
		{
			short[] slice = new short[n * n];
			for (int y = 0; y < n; y++)
				for (int x = 0; x < n; x++)
				{
					// The centre 31.5, 31.5, 23.5 falls between voxels, so the head is symmetric
					// in the grid; the brain (radius 18) reaches slices 6 to 41, while the scalp
					// (radius 24) touches every slice from 0 to 47.
					double d = Math.sqrt((x - 31.5) * (x - 31.5) + (y - 31.5) * (y - 31.5) + (z - 23.5) * (z - 23.5));
					double v = d <= 18 ? 400 : d <= 21 ? 100 : d <= 24 ? 300 : 0;
					// Background stays exactly 0; only tissue gets Gaussian noise of standard
					// deviation 10, and the seed 3 makes every run the same.
					slice[y * n + x] = (short)(v == 0 ? 0 : v + random.nextGaussian() * 10);
				}
			image.putSlice(slice, z);
		}
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		image.close();

		File roiFile = this.dir.resolve("head.roi").toFile();
		BrainFinder finder = new BrainFinder(MultiSliceImage.getInstance(path), roiFile, false, false, 2000, 1000, 0.5f,
			false, false, false, false);
		finder.execute();
		assertEquals(ExitCode.NORMAL, finder.get(), finder.errorMessage);
		List rois;
		try (InputStream in = new FileInputStream(roiFile))
		{
			rois = ROI.getROIs(in);
		}
		ROI central = null;
		for (Object o : rois)
			if (((ROI)o).getSlice() == 23)
				central = (ROI)o;
		assertTrue(central != null, "no outline in the central slice");
		// Slice 23 is 0.5 from the centre, so the brain there has radius just under 18; the bounds
		// are discs of radius 17 and 21 (about 908 and 1385 pixels), so the outline must hold the
		// brain without reaching past the CSF.
		double area = central.getStats(null, (PixelDataType)null, n, n, 0, 1.0f, 1.0f, null).area;
		assertTrue(area > Math.PI * 17 * 17 && area < Math.PI * 21 * 21, "central outline area " + area);
		// Outlines may lie only in slices 3 to 44: slices 0 to 2 and 45 to 47 have scalp but no
		// brain.
		for (Object o : rois)
			assertTrue(((ROI)o).getSlice() > 2 && ((ROI)o).getSlice() < nz - 3, "outline beyond the brain");
	}
}
