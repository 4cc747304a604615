package com.velsavia.apps.fuzzy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.platform.ExitCode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MS lesion finder on a synthetic head (PD and T2 images) with a bright lesion, using the
 * shipped templates (lib/mslesion-templates.jar, on the class path): the templates are
 * registered, and the lesion is grown from a seed in it.
 */
class MSLesionFinderTest
{
	/**
	 * JUnit makes a fresh temporary directory for each test and deletes it afterwards; the images
	 * and the output ROI file are all written into it.
	 */
	@TempDir
	Path dir;

	/** Writes a head of 64 x 64 x 16 voxels of 3 x 3 x 6 mm, with a lesion of radius 12 mm in 4 slices. */
	private MultiSliceImage head(final String name, final int brain, final int lesion, final long seed) throws Exception
	{
		String path = this.dir.resolve(name).toString();
		// The dimensions are given as slices, rows and columns: 16 slices of 64 x 64.
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {16, 64, 64});
		Random random = new Random(seed);
		for (int z = 0; z < 16; z++)
		{
			short[] slice = new short[64 * 64];
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 64; x++)
				{
					// Each coordinate is scaled by a semi-axis of the ellipsoid (24 columns, 28
					// rows, 8.5 slices), so r = 1 is its surface.
					double ex = (x - 31.5) / 24.0, ey = (y - 31.5) / 28.0, ez = (z - 7.5) / 8.5;
					double r = Math.sqrt(ex * ex + ey * ey + ez * ez);
					// Inside r = 0.85 is brain. The shell out to r = 1 holds 300, and everything
					// outside is 0.
					double v = r <= 0.85 ? brain : r <= 1.0 ? 300 : 0;
					// A disc of radius 4 voxels (12 mm at 3 mm per voxel) centred on column 40,
					// row 30. It spans slices 6 to 9, where |z - 7.5| <= 2, which gives the four
					// lesion slices.
					if (Math.hypot(x - 40, y - 30) <= 4 && Math.abs(z - 7.5) <= 2)
						v = lesion;
					// Only non-zero voxels get noise, so the background stays exactly 0.
					slice[y * 64 + x] = (short)(v == 0 ? 0 : v + random.nextGaussian() * 10);
				}
			image.putSlice(slice, z);
		}
		// Pixel sizes are set before close so that they are written with the image; the mm areas
		// checked below depend on them.
		image.setPixelXSize(3.0f);
		image.setPixelYSize(3.0f);
		image.setPixelZSize(6.0f);
		image.close();
		return MultiSliceImage.getInstance(path);
	}

	@Test
	void msLesionFinderFindsTheLesionOfASyntheticHead() throws Exception
	{
		List<ROI> seeds = new ArrayList<>();
		// The seed is on slice 7, one of the lesion's slices 6 to 9.
		RectangularROI seed = new RectangularROI(21.0, -9.0, 6.0, 6.0);
		seed.setSlice(7);
		seeds.add(seed);
		String output = this.dir.resolve("lesions.roi").toString();
		// The two heads differ in contrast (lesion 1100 over brain 800, then 1200 over 500). They
		// also use different seeds, so their noise differs.
		MSLesionFinder finder = new MSLesionFinder(seeds, new MultiSliceImage[] {head("pd", 800, 1100, 1),
			head("t2", 500, 1200, 2)}, 0.5f, true, false, null, null, null, 0.5f, output, null, null, false, false, null);
		finder.execute();
		assertEquals(ExitCode.NORMAL, finder.get(), finder.errorMessage);
		List rois;
		try (InputStream in = new FileInputStream(output))
		{
			rois = ROI.getROIs(in);
		}
		// One ROI is expected for each of the four lesion slices.
		assertEquals(4, rois.size());
		for (Object o : rois)
		{
			double area = ((ROI)o).getStats(null, (PixelDataType)null, 64, 64, 0, 3.0f, 3.0f, null).area;
			// Pi x 12 squared is about 452 mm². The 49 voxels within 4 voxels of the centre make
			// 441 mm², and the tolerance of 60 also allows for a grown edge one voxel off.
			assertEquals(Math.PI * 144, area, 60.0);
		}
	}
}
