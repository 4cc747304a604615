/*
 * Tests the organise workers (concatenate, interleave, change dimension, resample, extract slices)
 * by writing small UNC images whose every slice holds one value, running each worker and reading
 * back the first pixel of each output slice. Because slice z of an input is filled with base + z,
 * the list of first pixels shows which input slice landed where in the output. A run counts as
 * passing when execute completes and get returns ExitCode.NORMAL. Inputs a worker refuses are
 * expected to make its constructor throw InvalidArgumentException, so no output is written for
 * them.
 */
package com.velsavia.apps.organise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.SubSampleType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The organise tools' workers, created as their programs create them after the licence check,
 * run on small UNC images written to disk.
 */
class OrganiseToolsTest
{
	@TempDir
	Path dir;

	/** Writes a UNC image of nz slices of 4 x 3 pixels; every pixel of slice z is base + z. */
	private MultiSliceImage image(final String name, final int nz, final int base) throws Exception
	{
		String path = this.dir.resolve(name).toString();
		// The dimensions run slices, rows, columns, so each slice is 3 rows of 4 columns and its
		// array holds 12 shorts.
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {nz, 3, 4});
		for (int z = 0; z < nz; z++)
		{
			short[] slice = new short[12];
			// A uniform slice means any pixel identifies it; image("b", 3, 20) gives slices of 20,
			// 21 and 22.
			java.util.Arrays.fill(slice, (short)(base + z));
			image.putSlice(slice, z);
		}
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(2.0f);
		// The image is closed before getInstance reopens the same path.
		image.close();
		return MultiSliceImage.getInstance(path);
	}

	/** Reads the first pixel of each slice of an image file. */
	private int[] firstPixels(final String name) throws Exception
	{
		MultiSliceImage image = MultiSliceImage.getInstance(this.dir.resolve(name).toString());
		int[] values = new int[image.getTotalNSlices()];
		for (int z = 0; z < values.length; z++)
			values[z] = ((short[])image.getSlice(z))[0];
		return values;
	}

	@Test
	void concatenatorJoinsTheSlicesInInputOrder() throws Exception
	{
		ConcatenatorWorker worker = new ConcatenatorWorker(new MultiSliceImage[] {image("a", 2, 10), image("b", 3, 20)},
			this.dir.resolve("out").toString(), false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get());
		// Input a's slices (10, 11) come first, then b's (20, 21, 22), so input order is kept.
		assertArrayEquals(new int[] {10, 11, 20, 21, 22}, firstPixels("out"));
	}

	@Test
	void concatenatorRefusesInputsOfAnotherMatrixOrType() throws Exception
	{
		String path = this.dir.resolve("wide").toString();
		// This image matches the others in slice and row count and differs only in its 5 columns,
		// so the refusal message must name the columns.
		UNCImage wide = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {2, 3, 5});
		wide.close();
		InvalidArgumentException e = assertThrows(InvalidArgumentException.class, () -> new ConcatenatorWorker(
			new MultiSliceImage[] {image("a", 2, 10), MultiSliceImage.getInstance(path)}, this.dir.resolve("o1").toString(), false));
		assertTrue(e.getMessage().contains("number of columns"), e.getMessage());
		String realPath = this.dir.resolve("real").toString();
		// Same 2 x 3 x 4 matrix as image b but REAL pixels, so only the data type differs.
		new UNCImage(realPath, UNCPixFormat.REAL, 3, new int[] {2, 3, 4}).close();
		e = assertThrows(InvalidArgumentException.class, () -> new ConcatenatorWorker(
			new MultiSliceImage[] {image("b", 2, 10), MultiSliceImage.getInstance(realPath)}, this.dir.resolve("o2").toString(), false));
		assertTrue(e.getMessage().contains("data type"), e.getMessage());
		// An empty input array is refused as well.
		assertThrows(InvalidArgumentException.class, () -> new ConcatenatorWorker(new MultiSliceImage[0], "x", false));
	}

	@Test
	void interleaverTakesASliceOfEachInputInTurnAndNeedsEqualSliceCounts() throws Exception
	{
		InterleaverWorker worker = new InterleaverWorker(new MultiSliceImage[] {image("a", 3, 10), image("b", 3, 20)},
			this.dir.resolve("out").toString(), false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get());
		// Output slice 2k is slice k of a and 2k + 1 is slice k of b.
		assertArrayEquals(new int[] {10, 20, 11, 21, 12, 22}, firstPixels("out"));
		// Inputs of 3 and 2 slices cannot be interleaved.
		assertThrows(InvalidArgumentException.class, () -> new InterleaverWorker(
			new MultiSliceImage[] {image("c", 3, 10), image("d", 2, 20)}, this.dir.resolve("o2").toString(), false));
	}

	@Test
	void dimChangerSplitsIntoSlicesAndStacksInputsAsFrames() throws Exception
	{
		// Target dimension 2 splits the 3-slice image into one 2-D file per slice, named s_001 to
		// s_003; s_002 comes from slice 1 and so holds 11.
		DimChangerWorker split = new DimChangerWorker(new MultiSliceImage[] {image("a", 3, 10)},
			this.dir.resolve("s").toString(), 2, false);
		split.execute();
		assertEquals(ExitCode.NORMAL, split.get(), split.errorMessage);
		assertEquals(3, split.outputImages.size());
		MultiSliceImage second = MultiSliceImage.getInstance(this.dir.resolve("s_002").toString());
		assertEquals(2, second.getNDim());
		assertEquals(11, ((short[])second.getSlice(0))[0]);

		// Target dimension 4 stacks each input as one frame, giving 2 frames of 2 slices whose
		// first pixels read 10, 11, 20, 21.
		DimChangerWorker frames = new DimChangerWorker(new MultiSliceImage[] {image("b", 2, 10), image("c", 2, 20)},
			this.dir.resolve("f").toString(), 4, false);
		frames.execute();
		assertEquals(ExitCode.NORMAL, frames.get(), frames.errorMessage);
		MultiSliceImage fourD = MultiSliceImage.getInstance(this.dir.resolve("f").toString());
		assertEquals(4, fourD.getNDim());
		assertEquals(2, fourD.getNFrames());
		assertArrayEquals(new int[] {10, 11, 20, 21}, firstPixels("f"));

		// A target dimension of 5 is refused.
		assertThrows(InvalidArgumentException.class, () -> new DimChangerWorker(
			new MultiSliceImage[] {image("d", 2, 10)}, "x", 5, false));
		// Inputs with unequal slice counts cannot be stacked as frames.
		assertThrows(InvalidArgumentException.class, () -> new DimChangerWorker(
			new MultiSliceImage[] {image("e", 2, 10), image("g", 3, 10)}, "y", 4, false));
	}

	@Test
	void dimChangerOutputsKeepThePixelSizesOfTheFirstInput() throws Exception
	{
		MultiSliceImage unc = image("u", 2, 10);
		// Makes the NIfTI file n.nii from the UNC image so the same chain can run on both formats.
		unc.getInstance(this.dir.resolve("n.nii").toString(), NIFTIImage.class, 2).close();
		for (String input : new String[] {"u", "n.nii"})
		{
			String base = input.substring(0, 1);
			// Each step lists the target dimension, the output name and its inputs: the 3-D image
			// is split into base2_001 and base2_002, these are restacked into the 3-D base3, and
			// base3 taken twice becomes the two frames of base4.
			String[][] steps = {{"2", base + "2", input}, {"3", base + "3", base + "2_001", base + "2_002"},
				{"4", base + "4", base + "3", base + "3"}};
			for (String[] step : steps)
			{
				MultiSliceImage[] inputs = new MultiSliceImage[step.length - 2];
				for (int i = 0; i < inputs.length; i++)
					inputs[i] = MultiSliceImage.getInstance(this.dir.resolve(step[i + 2]).toString());
				DimChangerWorker worker = new DimChangerWorker(inputs, this.dir.resolve(step[1]).toString(),
					Integer.parseInt(step[0]), false);
				worker.execute();
				assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
				// Only a 2-D split adds the _001 suffix, and the first split file is the one
				// checked.
				String output = step[1] + (step[0].equals("2") ? "_001" : "");
				MultiSliceImage out = MultiSliceImage.getInstance(this.dir.resolve(output).toString());
				assertEquals(Integer.parseInt(step[0]), out.getNDim(), output);
				// The pixel sizes written by image (1, 1, 2) must survive every step, whatever the
				// dimension.
				assertArrayEquals(new float[] {1f, 1f, 2f},
					new float[] {out.getPixelXSize(), out.getPixelYSize(), out.getPixelZSize()}, output);
			}
		}
	}

	@Test
	void resampleCropsAndResizesAnImage() throws Exception
	{
		// The crop limits are inclusive and zero-based per dimension: slices 0-1 and all 3 rows
		// and 4 columns are kept, then resized to 4 x 6 x 8. Nearest-neighbour doubling of the two
		// kept slices (100, 101) gives 100, 100, 101, 101.
		ImageResampleWorker worker = new ImageResampleWorker(image("a", 4, 100), this.dir.resolve("r").toString(),
			new int[][] {{0, 1}, {0, 2}, {0, 3}}, new int[] {4, 6, 8}, null, null, null, null, false,
			InterpolationType.NEAREST_NEIGHBOUR, SubSampleType.BY_AVERAGING, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		MultiSliceImage out = MultiSliceImage.getInstance(this.dir.resolve("r").toString());
		assertEquals(4, out.getTotalNSlices());
		assertEquals(6, out.getNRows());
		assertEquals(8, out.getNCols());
		assertArrayEquals(new int[] {100, 100, 101, 101}, firstPixels("r"));
		// the inclusive zero-based high limit of a crop may not reach the dimension size
		assertThrows(InvalidArgumentException.class, () -> new ImageResampleWorker(image("b", 4, 0),
			this.dir.resolve("rb").toString(), new int[][] {{2, 4}, {0, 2}, {0, 3}}, null, null, null, null, null,
			false, InterpolationType.NEAREST_NEIGHBOUR, SubSampleType.BY_AVERAGING, false));
	}

	@Test
	void sliceExtractorSelectsOddEvenStepAndListedSlicesAndRefusesBadOnes() throws Exception
	{
		// Columns are odd, even, start, end, step, slice list, the flag that inverts the list, and
		// the expected first pixels. With base 0 each pixel equals its zero-based slice index,
		// while the requested slices are one-based: start 2, end 5, step 3 picks slices 2 and 5,
		// i.e. pixels 1 and 4. With the flag set, "1-4" keeps slices 5 and 6, i.e. pixels 4 and 5.
		Object[][] cases = {
			{true, false, null, null, null, null, false, new int[] {0, 2, 4}},
			{false, true, null, null, null, null, false, new int[] {1, 3, 5}},
			{false, false, 2, 5, 3, null, false, new int[] {1, 4}},
			{false, false, null, null, null, "2,5-6", false, new int[] {1, 4, 5}},
			{false, false, null, null, null, "1-4", true, new int[] {4, 5}}};
		int n = 0;
		for (Object[] c : cases)
		{
			// n is incremented here, so output x0 is read from input in1, x1 from in2, and so on.
			String out = "x" + n++;
			SliceExtractionWorker worker = new SliceExtractionWorker((Boolean)c[0], (Boolean)c[1], (Integer)c[2],
				(Integer)c[3], (Integer)c[4], (String)c[5], (Boolean)c[6], image("in" + n, 6, 0),
				this.dir.resolve(out).toString(), true);
			worker.execute();
			assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
			assertArrayEquals((int[])c[7], firstPixels(out), out);
		}
		// Slice 7 lies beyond the 6 slices of the image.
		assertThrows(InvalidArgumentException.class, () -> new SliceExtractionWorker(false, false, null, null, null,
			"7", false, image("bad1", 6, 0), this.dir.resolve("b1").toString(), true));
		// Inverting "1-6" would leave no slice.
		assertThrows(InvalidArgumentException.class, () -> new SliceExtractionWorker(false, false, null, null, null,
			"1-6", true, image("bad2", 6, 0), this.dir.resolve("b2").toString(), true));
		// A list with non-numeric entries is refused.
		assertThrows(InvalidArgumentException.class, () -> new SliceExtractionWorker(false, false, null, null, null,
			"a,b", false, image("bad3", 6, 0), this.dir.resolve("b3").toString(), true));
	}
}
