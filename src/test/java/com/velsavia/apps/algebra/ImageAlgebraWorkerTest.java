/*
 * Writes small 1 x 4 floating-point images into a temporary directory and runs ImageAlgebraWorker
 * on them with named variables. One test reads its output file back to check each pixel; the other
 * checks that the constructor itself throws for names and formulas it refuses.
 */
package com.velsavia.apps.algebra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Image Algebra over several images, with threshold and clip limits, as the Algebra window
 * runs it (an ImageAlgebraWorker writing its result to a file).
 */
class ImageAlgebraWorkerTest
{
	@TempDir
	Path dir;

	/**
	 * Writes a single-slice 1x4 floating-point UNC image.
	 */
	private MultiSliceImage image(String name, float... pixels) throws Exception
	{
		String file = new File(this.dir.toFile(), name).getPath();
		// The size array gives one slice of one row of four columns, matching the four values each
		// caller passes.
		UNCImage image = new UNCImage(file, UNCPixFormat.REAL, 3, new int[] {1, 1, 4});
		image.putSlice(pixels, 0);
		image.close();
		return MultiSliceImage.getInstance(file);
	}

	@Test
	void formulaOverThreeImagesWithThresholdAndLimits() throws Exception
	{
		MultiSliceImage[] images = {this.image("a", 10, 20, 1, 30),
									this.image("b", 5, 4, 2, 1),
									this.image("c", 1, 2, 2, 4)};
		String out = new File(this.dir.toFile(), "result").getPath();
		// (10-5)*1*1/2 = 2.5 and (20-4)*2*2/2 = 32 lie inside -100..50, and (30-1)*4*4/2 = 232 is
		// clipped to 50. The first pixel keeps its value though C = 1 is below the threshold 3, so
		// only the third pixel, whose inputs 1, 2, 2 are all below it, becomes 0.
		ImageAlgebraWorker worker = new ImageAlgebraWorker("(A - B) * pow(C, 2) / 2", 3.0, -100.0, 50.0,
														   images, new String[] {"A", "B", "C"}, out, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get());
		float[] result = (float[]) MultiSliceImage.getInstance(out).getSlice(0);
		// 2.5 and 32 from the formula; all inputs below the threshold gives 0; 232 is clipped to 50
		assertArrayEquals(new float[] {2.5f, 32.0f, 0.0f, 50.0f}, result, 1e-6f);
	}

	@Test
	void reservedNamesAndBadFormulasAreRejected() throws Exception
	{
		MultiSliceImage[] images = {this.image("d", 1, 2, 3, 4)};
		String out = new File(this.dir.toFile(), "bad").getPath();
		// A variable named pi is refused, as is a formula with an unclosed parenthesis; both fail
		// in the constructor, so nothing is executed or written.
		assertThrows(InvalidArgumentException.class,
					 () -> new ImageAlgebraWorker("pi*2", 0.0, 0.0, 1.0, images, new String[] {"pi"}, out, false));
		assertThrows(InvalidArgumentException.class,
					 () -> new ImageAlgebraWorker("I1*(2", 0.0, 0.0, 1.0, images, new String[] {"I1"}, out, false));
	}
}
