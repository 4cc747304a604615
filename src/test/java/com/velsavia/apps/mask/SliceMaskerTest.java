package com.velsavia.apps.mask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.RectangularROI;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Masking as the masker runs it: an image masked with a mask image (whose slices repeat) and
 * with ROIs, the masked-out pixels set to the background.
 */
class SliceMaskerTest
{
	@TempDir
	Path dir;

	/** Writes an image of nz slices of 8 x 8 pixels, all of one value, and reopens it. */
	private MultiSliceImage image(final String name, final int nz, final short value, final boolean leftHalfOnly) throws Exception
	{
		// Each image holds nz slices of 8 x 8. With leftHalfOnly, columns 0..3 hold the value and
		// columns 4..7 hold 0, which is 32 of 64 pixels.
		String path = this.dir.resolve(name).toString();
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {nz, 8, 8});
		short[] slice = new short[64];
		for (int i = 0; i < 64; i++)
			slice[i] = (!leftHalfOnly || i % 8 < 4) ? value : 0;
		for (int z = 0; z < nz; z++)
			image.putSlice(slice, z);
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		image.close();
		// The image is reopened from its file, so a test reads what was written.
		return MultiSliceImage.getInstance(path);
	}

	/** Counts the pixels of a slice that hold a value. */
	private static int count(final Object slice, final int value)
	{
		int n = 0;
		// Only GREY images are counted here: the slice must be a short[].
		for (short v : (short[])slice)
			if (v == value)
				n++;
		return n;
	}

	@Test
	void maskerMasksWithARepeatedMaskImageAndWithROIs() throws Exception
	{
		// The 1-slice mask repeats over both slices. Its left half is kept at 100, and the other
		// 32 pixels are set to the background 7.
		SliceMasker masker = new SliceMasker(image("in", 2, (short)100, false), image("mask", 1, (short)1, true), null, null,
			7.0, CombineMode.XOR, MaskAction.MASK_OUTSIDE, this.dir.resolve("out").toString(), false);
		masker.execute();
		assertEquals(ExitCode.NORMAL, masker.get(), masker.errorMessage);
		MultiSliceImage out = MultiSliceImage.getInstance(this.dir.resolve("out").toString());
		for (int z = 0; z < 2; z++)
		{
			assertEquals(32, count(out.getSlice(z), 100), "slice " + z);
			assertEquals(32, count(out.getSlice(z), 7), "slice " + z);
		}

		// ROI coordinates are in mm from the centre of the slice: this one covers its central 4 x 4
		List<ROI> rois = new ArrayList<>();
		// At 1 mm pixels, the 4 x 4 mm ROI covers 16 pixels. It is set on slice 1 only, so slice 0
		// stays all 100.
		RectangularROI roi = new RectangularROI(-2.0, -2.0, 4.0, 4.0);
		roi.setSlice(1);
		rois.add(roi);
		masker = new SliceMasker(image("in2", 2, (short)100, false), null, rois, null,
			0.0, CombineMode.UNION, MaskAction.MASK_INSIDE, this.dir.resolve("out2").toString(), false);
		masker.execute();
		assertEquals(ExitCode.NORMAL, masker.get(), masker.errorMessage);
		out = MultiSliceImage.getInstance(this.dir.resolve("out2").toString());
		assertEquals(64, count(out.getSlice(0), 100));
		assertEquals(16, count(out.getSlice(1), 0));

		// 2 mask slices do not divide 3 image slices, so the constructor throws.
		assertThrows(InvalidArgumentException.class, () -> new SliceMasker(image("in3", 3, (short)1, false),
			image("mask3", 2, (short)1, false), null, null, 0.0, CombineMode.XOR, MaskAction.MASK_OUTSIDE,
			this.dir.resolve("out3").toString(), false), "mask slices must divide the image's slices");
	}
}
