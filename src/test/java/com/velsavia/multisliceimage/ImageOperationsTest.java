/*
 * Checks the in-memory image operations: resampling, cropping, padding, reslicing, histograms,
 * morphological opening, GIF export, kernel filtering and colour-volume interpolation. Most tests
 * build images with the ramp helper, whose pixel values encode their own coordinates, so a moved
 * pixel can be checked by its value. Each test asserts on pixel values, dimensions or patient
 * geometry rather than on the inner workings of the operations.
 */
package com.velsavia.multisliceimage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reslicing, resampling, cropping, padding, histograms, morphology and picture export of
 * images held in memory.
 */
class ImageOperationsTest
{
	/**
	 * JUnit injects a fresh temporary directory before each test; the GIF export writes into it so
	 * no file outlives the run.
	 */
	@TempDir
	Path dir;

	/** Makes an in-memory UNC image, slowest dimension first, with pixel value = 100 z + 10 y + x. */
	private static UNCImage ramp(final int nz, final int ny, final int nx) throws Exception
	{
		// Dimensions go in slowest first, and REAL format takes the float array built below.
		UNCImage image = new UNCImage(UNCPixFormat.REAL, 3, new int[] {nz, ny, nx});
		float[] pix = new float[nz * ny * nx];
		for (int z = 0; z < nz; z++)
			for (int y = 0; y < ny; y++)
				for (int x = 0; x < nx; x++)
					pix[(z * ny + y) * nx + x] = 100 * z + 10 * y + x;
		image.putPix(pix, false);
		// Unit spacing makes the origin arithmetic in the crop test come out in whole numbers
		// until a test overrides it.
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		return image;
	}

	@Test
	void reSampleWithEachInterpolationTypeKeepsAConstantImageAndHitsTheNewSize() throws Exception
	{
		// A constant 250 image gives every interpolation and subsampling method the same expected
		// value.
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {4, 6, 8});
		short[] pix = new short[4 * 6 * 8];
		java.util.Arrays.fill(pix, (short) 250);
		image.putPix(pix, false);
		for (InterpolationType type : InterpolationType.values())
		{
			MultiSliceImage up = image.reSample(new int[] {8, 12, 16}, type, SubSampleType.BY_AVERAGING, null, false);
			// Only the first three entries of getDims are compared.
			assertArrayEquals(new int[] {8, 12, 16}, java.util.Arrays.copyOf(up.getDims(), 3), type.toString());
			// The tolerance of 3 allows for rounding back to short pixels.
			assertEquals(250, (Short) up.getPix(new int[] {4, 6, 8}), 3, type.toString());
		}
		for (SubSampleType type : SubSampleType.values())
		{
			MultiSliceImage down = image.reSample(new int[] {2, 3, 4}, InterpolationType.LINEAR, type, null, false);
			assertArrayEquals(new int[] {2, 3, 4}, java.util.Arrays.copyOf(down.getDims(), 3), type.toString());
			// Index 12 of the 24 output voxels lies in the interior, away from edge effects.
			short[] values = (short[]) down.getPix(false);
			// the low-pass filter's truncated kernel loses some of the level on so few samples
			assertEquals(250, values[values.length / 2], type == SubSampleType.LPF ? 50 : 2, type.toString());
		}
		// linear interpolation of a ramp lies between its neighbours
		MultiSliceImage line = ramp(1, 1, 4).reSample(new int[] {1, 1, 8}, InterpolationType.LINEAR,
													   SubSampleType.BY_AVERAGING, null, false);
		// The input is 0,1,2,3 along x, doubled to 8 samples.
		float[] values = (float[]) line.getPix(false);
		for (int i = 1; i < values.length; i++)
			assertTrue(values[i] >= values[i - 1], "monotonic at " + i);
		// nearest-neighbour upsampling by a factor that does not divide the length ends on the last input
		MultiSliceImage fine = ramp(1, 1, 10).reSample(new float[] {1f, 1f, 0.3f}, InterpolationType.NEAREST_NEIGHBOUR,
													   SubSampleType.BY_AVERAGING, null, false);
		float[] nearest = (float[]) fine.getPix(false);
		// Ten samples respaced from 1 to 0.3 give 33 whole steps; the test expects one more
		// sample, 34.
		assertEquals(34, nearest.length);
		// The last input voxel, x=9, holds 9.
		assertEquals(9f, nearest[nearest.length - 1]);
	}

	@Test
	void cropPadAndReorientMoveThePixelsToTheirNewPlaces() throws Exception
	{
		UNCImage image = ramp(3, 4, 5);
		// Ranges are inclusive: z 1..2, y 1..3, x 2..4 give dims 2, 3, 3, and the corner (1,1,2)
		// holds 112.
		MultiSliceImage cropped = image.crop(new int[][] {{1, 2}, {1, 3}, {2, 4}}, null, false);
		assertArrayEquals(new int[] {2, 3, 3}, java.util.Arrays.copyOf(cropped.getDims(), 3));
		assertEquals(100f + 10f + 2f, (Float) cropped.getPix(new int[] {0, 0, 0}));
		// Output (1,2,2) maps back to input (2,3,4), which holds 234.
		assertEquals(200f + 30f + 4f, (Float) cropped.getPix(new int[] {1, 2, 2}));

		// Padding 3x4x5 out to 5x6x7 should keep every original value and add only zeroes, so the
		// pixel sums must match.
		MultiSliceImage padded = image.pad(new int[] {5, 6, 7}, null, false);
		assertArrayEquals(new int[] {5, 6, 7}, java.util.Arrays.copyOf(padded.getDims(), 3));
		float[] pix = (float[]) padded.getPix(false);
		double sum = 0;
		for (float v : pix)
			sum += v;
		double original = 0;
		for (float v : (float[]) image.getPix(false))
			original += v;
		assertEquals(original, sum, 1e-3, "padding adds only zeroes");

		// an image without orientation is resliced from the plane it is said to be in
		assertEquals(MostLikePlane.CORONAL, MostLikePlane.getPlane(
			ramp(3, 4, 5).reorient(MostLikePlane.CORONAL, MostLikePlane.AXIAL, false, null, false).getImageOrientationPatient()));

		// cropping a coronal image moves its origin along the row, column and slice directions
		UNCImage oriented = ramp(3, 4, 5);
		oriented.setPixelYSize(2.0f);
		oriented.setPixelZSize(3.0f);
		// Rows run along +x, columns along -z and slices along +y, which makes this a coronal
		// image.
		oriented.setImageOrientationPatient(new float[][] {{1f, 0f, 0f}, {0f, 0f, -1f}, {0f, 1f, 0f}});
		oriented.setImagePositionPatient(new float[] {0f, 0f, 0f});
		float[] origin = oriented.crop(new int[][] {{1, 2}, {1, 3}, {2, 4}}, null, false).getImagePositionPatient();
		// The crop starts at x=2 (size 1), y=1 (size 2), z=1 (size 3): 2 along (1,0,0), 2 along
		// (0,0,-1) and 3 along (0,1,0) sum to (2,3,-2).
		assertArrayEquals(new float[] {2f, 3f, -2f}, origin, 1e-5f);

		// Identity orientation makes the image axial before it is resliced to coronal.
		image.setImageOrientationPatient(new float[][] {{1f, 0f, 0f}, {0f, 1f, 0f}, {0f, 0f, 1f}});
		MultiSliceImage coronal = image.reorient(MostLikePlane.CORONAL, MostLikePlane.AXIAL, false, null, false);
		int[] dims = java.util.Arrays.copyOf(coronal.getDims(), 3);
		// Sorting leaves the axis order after reslicing unchecked; only the set of sizes must
		// survive.
		java.util.Arrays.sort(dims);
		assertArrayEquals(new int[] {3, 4, 5}, dims, "reslicing keeps the voxels");
		assertEquals(MostLikePlane.CORONAL, MostLikePlane.getPlane(coronal.getImageOrientationPatient()));
	}

	@Test
	void histogramAndMinMaxCoverThePixelValues() throws Exception
	{
		float[] values = {-2.5f, 0f, 0f, 1f, 4f, 7.5f};
		assertArrayEquals(new double[] {-2.5, 7.5}, Histogram.getMinMax(values, PixelDataType.FLOAT, null), 0.0);
		Histogram histogram = new Histogram(values, PixelDataType.FLOAT);
		double total = 0;
		for (double c : histogram.count)
			total += c;
		// Every one of the six values must land in some bin.
		assertEquals(values.length, total, 0.0);
		assertEquals(-2.5, histogram.getHistoMin(), 0.0);
		assertEquals(7.5, histogram.getHistoMax(), 0.0);
		// The sorted values -2.5,0,0,1,4,7.5 put the true median between 0 and 1; the tolerance
		// absorbs bin width.
		assertEquals(1.0, histogram.getMedian(true), 1.0);
		float[] complex = {3f, 4f, 0f, 1f};
		// The pairs (3,4) and (0,1) have magnitudes 5 and 1.
		assertArrayEquals(new double[] {1.0, 5.0}, Histogram.getMinMax(complex, PixelDataType.COMPLEX, ComplexMode.MAGNITUDE), 1e-6);
		PixArray pixArray = PixArray.getInstance(PixelDataType.FLOAT, 1, new int[] {6});
		System.arraycopy(values, 0, (float[]) pixArray.pixels, 0, values.length);
		// -2.5 widens down to -3 and 7.5 up to 8.
		assertArrayEquals(new int[] {-3, 8}, pixArray.getMinMax(), "min/max widened to whole numbers");
	}

	@Test
	void histogramOfWholeNumbersPutsMeanAndPeakOnTheValues() throws Exception
	{
		// Three identical values must give a mean and peak exactly on 5, with no half-bin offset.
		Histogram histogram = new Histogram(new short[] {5, 5, 5}, PixelDataType.SHORT);
		assertEquals(5.0, histogram.getMean(false), 0.0);
		assertEquals(5.0, histogram.getPeakPosition(false), 0.0);
	}

	@Test
	void morphologicalOpenRemovesASpeckAndKeepsABlock() throws Exception
	{
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {7, 9, 9});
		short[] pix = new short[7 * 9 * 9];
		for (int z = 1; z < 6; z++)
			for (int y = 1; y < 6; y++)
				for (int x = 1; x < 6; x++)
					pix[(z * 9 + y) * 9 + x] = 1;
		// The voxel at z=3, y=7, x=7 is cut off from the 1..5 cube by the zero planes at x=6 and
		// y=6.
		pix[(3 * 9 + 7) * 9 + 7] = 1; // an isolated voxel
		image.putPix(pix, false);
		// Opening erodes then dilates, so a lone voxel vanishes while the 5x5x5 cube shrinks and
		// grows back.
		new StructuringElement.ThreeD().openInPlace(image);
		short[] opened = (short[]) image.getPix(false);
		assertEquals(0, opened[(3 * 9 + 7) * 9 + 7], "speck removed");
		assertEquals(1, opened[(3 * 9 + 3) * 9 + 3], "block centre kept");
	}

	@Test
	void sliceExportToGifShowsTheWindowedValues() throws Exception
	{
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {2, 8, 8});
		short[] pix = new short[2 * 8 * 8];
		// Indices 64 to 127 are the whole of slice 1.
		for (int i = 64; i < 128; i++)
			pix[i] = 750;
		image.putPix(pix, false);
		File gif = this.dir.resolve("slices.gif").toFile();
		// The window 0..750 maps 0 to black and 750 to white; the 16x8 picture checked below holds
		// the two slices side by side.
		image.export("GIF", gif.getPath(), ColourMapping.MONOCHROME2, 0.0, 750.0, null, 2);
		BufferedImage picture = ImageIO.read(gif);
		assertEquals(16, picture.getWidth());
		assertEquals(8, picture.getHeight());
		// Masking with 0xffffff drops alpha; x=11 is column 3 of the second slice.
		assertEquals(0x000000, picture.getRGB(3, 3) & 0xffffff, "slice 0 is black");
		assertEquals(0xffffff, picture.getRGB(11, 3) & 0xffffff, "slice 1 is white");
	}

	@Test
	void kernelFiltersAndColourInterpolationGiveTheExpectedValues() throws Exception
	{
		float[] ramp = new float[5 * 4];
		for (int i = 0; i < ramp.length; i++)
			ramp[i] = 3 * (i % 5);
		new KernelFilter2D(new float[][] {{-1, 0, 1}, {-2, 0, 2}, {-1, 0, 1}}, false, KernelFilterBoundaryCondition.REPLICATE)
			.filterInPlace(ramp, PixelDataType.FLOAT, new int[] {5, 4});
		// At row 2, column 2, each kernel row sees a right-minus-left difference of 6, and the
		// weights 1+2+1 give 24.
		assertEquals(24f, ramp[2 * 5 + 2], 1e-5f, "Sobel x gradient of a ramp of slope 3");
		float[] flat = new float[6 * 6 * 3];
		java.util.Arrays.fill(flat, 7f);
		// A constant 7 must stay 7 at every voxel, edges included.
		KernelFilter.getGaussianInstance(ramp(3, 6, 6), new float[] {2f, 2f, 2f}).filterInPlace(flat, PixelDataType.FLOAT,
			new int[] {6, 6, 3});
		for (float v : flat)
			assertEquals(7f, v, 1e-4f, "a normalised Gaussian keeps a constant");

		byte[] rgb = new byte[3 * 3 * 3 * 3];
		for (int i = 0; i < 27; i++)
		{
			rgb[3 * i] = (byte) 200;
			// Every voxel is red 200, green 0, blue 30, except the middle voxel 13 at (1,1,1),
			// which has blue 90.
			rgb[3 * i + 2] = (byte) (i == 13 ? 90 : 30);
		}
		ColourVolumeInterpolator interpolator = new ColourVolumeInterpolator(rgb, PixelDataType.RGB_INTERLACED, 3, 3, 3,
			1f, 1f, 1f, java.awt.Color.GREEN, InterpolationType.LINEAR);
		byte[] colours = interpolator.interpolate(new float[] {0f, 0f, 0f, 0f, 0f, 0.5f, 10f, 0f, 0f}, null);
		// Point (0,0,0) lands on the middle voxel (blue 90). A half step blends 90 with a
		// neighbour's 30 to 60. The point at 10 is outside the volume and takes the green fill.
		assertArrayEquals(new byte[] {(byte) 200, 0, 90, (byte) 200, 0, 60, 0, (byte) 255, 0}, colours);
	}
}
