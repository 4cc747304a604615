package com.velsavia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.apps.mask.SliceMasker;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.multisliceimage.roi.CombineMode;
import com.velsavia.multisliceimage.roi.MaskAction;
import com.velsavia.platform.ExitCode;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the background worker that the tools run their jobs on, through a tool's own worker (the
 * masker): its result is the job's exit code, and once it is cancelled the image operations it
 * monitors stop at their next cancel check.
 */
class MonitorWorkerTest
{
	@TempDir
	File dir;

	/** Makes an in-memory 2-slice 3x4 image of short pixels, all set to one value. */
	private static UNCImage image(short value) throws Exception
	{
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {2, 3, 4});
		short[] pix = new short[2 * 3 * 4];
		Arrays.fill(pix, value);
		image.putPix(pix, false);
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		return image;
	}

	/** Makes a masker of an image by a mask image, writing its output to a file. */
	private SliceMasker masker(String name) throws Exception
	{
		// Pixels of 7 are masked by a mask of all 1s, keeping the inside. Only the output path
		// differs between workers.
		return new SliceMasker(image((short)7), image((short)1), null, null, 0.0, CombineMode.UNION,
							   MaskAction.MASK_OUTSIDE, new File(this.dir, name).getPath(), false);
	}

	@Test
	void theWorkersResultIsTheExitCodeOfItsJob() throws Exception
	{
		SliceMasker worker = this.masker("masked.unc");
		worker.execute();
		// The timeout makes a hung job fail the test instead of blocking it.
		assertEquals(ExitCode.NORMAL, worker.get(30, TimeUnit.SECONDS));
		MultiSliceImage out = MultiSliceImage.getInstance(new File(this.dir, "masked.unc").getPath());
		assertEquals(2, out.getTotalNSlices());
		out.close();
	}

	@Test
	void aCancelledWorkerStopsTheOperationItMonitors() throws Exception
	{
		// Each pair is an inclusive range, so each one keeps 2 of its dimension.
		int[][] crop = {{0, 1}, {0, 1}, {1, 2}};
		// The masker serves only as the cancel monitor here and is never executed. Since it isn't
		// cancelled, the crop runs to the end.
		MultiSliceImage cropped = image((short)5).crop(crop, this.masker("a.unc"), false);
		assertArrayEquals(new int[] {2, 2, 2}, Arrays.copyOf(cropped.getDims(), 3));

		SliceMasker cancelled = this.masker("b.unc");
		// Cancelled before it is ever executed, so the flag alone makes every later check throw.
		cancelled.cancel(false);
		assertThrows(CancelledException.class, () -> cancelled.checkCancelled(1));
		// crop checks the monitor, so it stops with the same exception instead of returning an
		// image.
		assertThrows(CancelledException.class, () -> image((short)5).crop(crop, cancelled, false));
	}
}
