package com.velsavia.apps.uniformity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unicorr's job, as its text mode runs it after the licence check: an image of two tissues under
 * a known linear bias is corrected; the parameters written are read back and applied again.
 */
class UniformityWorkerTest
{
	private static final int N = 64, SLICES = 4;

	@TempDir
	Path dir;

	/**
	 * The coefficient of variation of the pixels of one tissue.
	 */
	private static double cv(float[] pixels, boolean brightTissue)
	{
		double sum = 0, sumSq = 0;
		int n = 0;
		for (int r = 0; r < N; r++)
			for (int c = 0; c < N; c++)
				if (((r / 8 + c / 8) % 2 == 0) == brightTissue)
				{
					double v = pixels[r * N + c];
					sum += v;
					sumSq += v * v;
					n++;
				}
		double mean = sum / n;
		// This is the population standard deviation over the mean. n is never zero, because the
		// checkerboard has pixels of both tissues.
		return Math.sqrt(sumSq / n - mean * mean) / mean;
	}

	@Test
	void correctsALinearBiasAndReusesItsParameters() throws Exception
	{
		// a bias falling by 60% across x
		String input = new File(this.dir.toFile(), "biased").getPath();
		// With x from -1 to 1, the bias goes from 1.3 at the first column to 0.7 at the last.
		float[] pixels = biasedImage(input, x -> 1.0 - 0.3 * x);
		double before = cv(pixels, true);

		String output = new File(this.dir.toFile(), "corrected").getPath();
		String parameters = new File(this.dir.toFile(), "bias.txt").getPath();
		UniformityWorker worker = new UniformityWorker(MultiSliceImage.getInstance(input), output, parameters, null,
													   PolynomialType.LINEAR, false, 2000, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		float[] corrected = (float[]) MultiSliceImage.getInstance(output).getSlice(0);
		// Both tissues must improve threefold, so a correction that levelled only one would fail.
		assertTrue(cv(corrected, true) < before / 3, "bright tissue CV " + cv(corrected, true) + " from " + before);
		assertTrue(cv(corrected, false) < before / 3, "dark tissue CV " + cv(corrected, false) + " from " + before);

		UniformityParameters read = new UniformityParameters(new FileInputStream(parameters));
		assertEquals(PolynomialType.LINEAR, read.getOrder());
		// A linear fit is expected to write 3 parameters.
		assertEquals(3, read.getParameters().length);

		String reapplied = new File(this.dir.toFile(), "reapplied").getPath();
		// CUBIC is passed here, yet the result matches the LINEAR run, so the order read from the
		// parameter file is the one used.
		worker = new UniformityWorker(MultiSliceImage.getInstance(input), reapplied, null, parameters,
									  PolynomialType.CUBIC, false, 2000, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		float[] again = (float[]) MultiSliceImage.getInstance(reapplied).getSlice(0);
		for (int i = 0; i < again.length; i++)
			assertEquals(corrected[i], again[i], 1e-3f * corrected[i]);
	}

	@Test
	void correctsALinearBiasRisingAlongX() throws Exception
	{
		// a bias rising by 60% across x, which takes a negative coefficient
		String input = new File(this.dir.toFile(), "rising").getPath();
		// The bias goes from 0.7 at the first column to 1.3 at the last.
		float[] pixels = biasedImage(input, x -> 1.0 + 0.3 * x);
		String output = new File(this.dir.toFile(), "levelled").getPath();
		UniformityWorker worker = new UniformityWorker(MultiSliceImage.getInstance(input), output, null, null,
													   PolynomialType.LINEAR, false, 2000, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		float[] corrected = (float[]) MultiSliceImage.getInstance(output).getSlice(0);
		assertTrue(cv(corrected, true) < cv(pixels, true) / 3, "bright tissue CV " + cv(corrected, true) + " from " + cv(pixels, true));
	}

	@Test
	void correctsAQuadraticBias() throws Exception
	{
		// a bias falling by 35% from the centre to the sides
		String input = new File(this.dir.toFile(), "curved").getPath();
		// The bias is 1 at the centre and 0.65 at the first and last columns.
		float[] pixels = biasedImage(input, x -> 1.0 - 0.35 * x * x);
		String output = new File(this.dir.toFile(), "flat").getPath();
		UniformityWorker worker = new UniformityWorker(MultiSliceImage.getInstance(input), output, null, null,
													   PolynomialType.QUADRATIC, false, 2000, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		float[] corrected = (float[]) MultiSliceImage.getInstance(output).getSlice(0);
		// A halving is enough here, against a threefold drop in the linear cases.
		assertTrue(cv(corrected, true) < cv(pixels, true) / 2, "bright tissue CV " + cv(corrected, true) + " from " + cv(pixels, true));
	}

	/**
	 * Writes slices of a checkerboard of two tissues (100 and 200) times a bias along x, with
	 * noise.
	 *
	 * @param file the file name.
	 * @param bias the bias as a function of x, from -1 at the first column to 1 at the last.
	 * @return the pixels of the last slice.
	 */
	private static float[] biasedImage(String file, DoubleUnaryOperator bias) throws Exception
	{
		// The fixed seed gives the same noise on every run.
		Random random = new Random(1);
		float[] pixels = new float[N * N];
		UNCImage image = new UNCImage(file, UNCPixFormat.REAL, 3, new int[] {SLICES, N, N});
		image.setPixelXSize(1.0f);
		image.setPixelYSize(1.0f);
		image.setPixelZSize(1.0f);
		for (int s = 0; s < SLICES; s++)
		{
			for (int r = 0; r < N; r++)
				for (int c = 0; c < N; c++)
					pixels[r * N + c] = (float) ((((r / 8 + c / 8) % 2 == 0) ? 200.0 : 100.0) * bias.applyAsDouble(-1.0 + 2.0 * c / (N - 1))
												 + 4.0 * random.nextGaussian());
			// Cloned because the same array is refilled for the next slice.
			image.putSlice(pixels.clone(), s);
		}
		image.close();
		// Only the last slice's pixels are returned; the noise differs from slice to slice.
		return pixels;
	}

	@Test
	void badParameterFilesAreRejected()
	{
		// An unknown order, a missing Odd-even line and a non-numeric parameter each fail to
		// parse.
		assertThrows(java.text.ParseException.class, () -> new UniformityParameters(stream("Order=QUARTIC\nOdd-even=false\nParameters=[1]\n")));
		assertThrows(java.text.ParseException.class, () -> new UniformityParameters(stream("Order=LINEAR\nParameters=[1][2][3]\n")));
		assertThrows(java.text.ParseException.class, () -> new UniformityParameters(stream("Order=LINEAR\nOdd-even=false\nParameters=[1][x]\n")));
	}

	private static ByteArrayInputStream stream(String text)
	{
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
}
