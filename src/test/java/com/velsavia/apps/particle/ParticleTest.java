package com.velsavia.apps.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.nio.file.Path;
import java.text.ParseException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Particle analysis as the Particle program runs it after its licence check: an intensity
 * expression thresholds a small image of known particles, which are labelled, filled, deleted
 * at the edge, limited in size and ranked, and the masked image is written.
 */
class ParticleTest
{
	@TempDir
	Path dir;

	/** The number of files written, which names the next. */
	private int runs = 0;

	/** The side of the slices. */
	private static final int N = 20;

	/**
	 * Writes the test image, background 10, particles 200. Slice 1: a disc of radius 4 centred
	 * at (6,6) (49 pixels), a 2x2 square at (15,15), a 3x3 block at the left edge (rows 15-17),
	 * and a ring: rows 2-6, columns 12-16, with its centre pixel (4,14) left at background.
	 * Slice 2: a 3x3 block under the edge block of slice 1 and a 4x4 block at rows 10-13,
	 * columns 10-13.
	 */
	private String writeImage() throws Exception
	{
		// One counter names both inputs and outputs, so every call writes fresh files.
		String path = this.dir.resolve("in" + this.runs++).toString();
		// The image has 2 slices of N x N, with N = 20.
		UNCImage image = new UNCImage(path, UNCPixFormat.GREY, 3, new int[] {2, N, N});
		short[] s0 = new short[N * N];
		short[] s1 = new short[N * N];
		java.util.Arrays.fill(s0, (short)10);
		java.util.Arrays.fill(s1, (short)10);
		for (int r = 0; r < N; r++)
			for (int c = 0; c < N; c++)
			{
				// All pixels within radius 4 of (6,6): 49 pixels.
				if ((r - 6) * (r - 6) + (c - 6) * (c - 6) <= 16)
					s0[r * N + c] = 200;
				if (r >= 15 && r <= 16 && c >= 15 && c <= 16)
					s0[r * N + c] = 200;
				// The block has the same rows and columns in both slices, so in 3-D its two parts
				// touch and form one particle of 18.
				if (r >= 15 && r <= 17 && c <= 2)
					s0[r * N + c] = s1[r * N + c] = 200;
				// A 5 x 5 square less its centre gives 24 pixels. Its columns 12-16 keep it apart
				// from the disc, which reaches no further than column 10.
				if (r >= 2 && r <= 6 && c >= 12 && c <= 16 && !(r == 4 && c == 14))
					s0[r * N + c] = 200;
				if (r >= 10 && r <= 13 && c >= 10 && c <= 13)
					s1[r * N + c] = 200;
			}
		image.putSlice(s0, 0);
		image.putSlice(s1, 1);
		image.close();
		return path;
	}

	/** Runs the analysis and returns the output slices. */
	private short[][] run(final String expression, final boolean threeD, final boolean fill, final boolean edge,
						  final boolean largest, final boolean smallest, final boolean min, final boolean max,
						  final int pixels, final int count) throws Exception
	{
		MultiSliceImage image = MultiSliceImage.getInstance(writeImage());
		// The flags are in order 3-D, fill, edge, largest, smallest, min, max, then the pixel
		// limit and the count.
		ParticleSegmentation params = new ParticleSegmentation(image, IntensityExpression.parse(expression),
			ComplexMode.MAGNITUDE, threeD, fill, edge, largest, smallest, min, max, pixels, count);
		String out = this.dir.resolve("out" + this.runs++).toString();
		ParticleSegmenter segmenter = new ParticleSegmenter(params, image, out, false);
		segmenter.execute();
		assertEquals(ExitCode.NORMAL, segmenter.get(), segmenter.errorMessage);
		MultiSliceImage result = MultiSliceImage.getInstance(out);
		return new short[][] {(short[])result.getSlice(0), (short[])result.getSlice(1)};
	}

	/** Counts the non-zero pixels of a slice. */
	private static int kept(final short[] slice)
	{
		int n = 0;
		for (short v : slice)
			if (v != 0)
				n++;
		return n;
	}

	@Test
	void particleAnalysisThresholdsFillsDeletesAtTheEdgeLimitsAndRanksParticles() throws Exception
	{
		// thresholding alone keeps the particles: disc 49 + square 4 + edge block 9 + ring 24
		short[][] out = run("GT 100", true, false, false, false, false, false, false, 0, 0);
		// Slice 2 has the edge block (9) and the 4x4 block (16).
		assertEquals(49 + 4 + 9 + 24, kept(out[0]));
		assertEquals(9 + 16, kept(out[1]));
		// Pixels outside the particles are written as 0, while particle pixels keep their own
		// intensity of 200.
		assertEquals(0, out[0][4 * N + 14], "ring centre is a hole");
		assertEquals(200, out[0][6 * N + 6]);

		// fill holes keeps the ring's centre at its own intensity
		out = run("GT 100", false, true, false, false, false, false, false, 0, 0);
		// The filled hole keeps its background value of 10. The true background outside all
		// particles stays 0.
		assertEquals(10, out[0][4 * N + 14]);
		assertEquals(0, out[0][0]);

		// edge contact deletes the block at the left edge of both slices
		out = run("GT 100", true, false, true, false, false, false, false, 0, 0);
		assertEquals(49 + 4 + 24, kept(out[0]));
		assertEquals(16, kept(out[1]));

		// at least 10 pixels drops the 2x2 square; at most 9 keeps only the square and the blocks
		out = run("GT 100", false, false, false, false, false, true, false, 10, 0);
		assertEquals(49 + 24, kept(out[0]));
		// The max limit is inclusive: the 9-pixel block stays and the disc and ring go.
		out = run("GT 100", false, false, false, false, false, false, true, 9, 0);
		assertEquals(4 + 9, kept(out[0]));
		// In 2-D, slice 2 keeps its 9-pixel block and loses the 4x4 block of 16.
		assertEquals(9, kept(out[1]));

		// the three largest particles in 3-D: the disc (49), the ring (24), and the two edge
		// blocks, which join into 18 pixels and so beat the 4x4 block of slice 2
		out = run("GT 100", true, false, false, true, false, false, false, 0, 3);
		assertEquals(49 + 24 + 9, kept(out[0]));
		assertEquals(9, kept(out[1]));
		// in 2-D each slice keeps its own largest
		out = run("GT 100", false, false, false, true, false, false, false, 0, 1);
		assertEquals(49, kept(out[0]));
		assertEquals(16, kept(out[1]));
		// The smallest particle of slice 1 is the 2x2 square.
		out = run("GT 100", false, false, false, false, true, false, false, 0, 1);
		assertEquals(4, kept(out[0]));
	}

	@Test
	void aSingleChosenSliceIsSegmentedIntoTheOutputImage() throws Exception
	{
		// slice 2 alone, edge contact on: its edge block goes and its 4x4 block stays
		MultiSliceImage image = MultiSliceImage.getInstance(writeImage());
		ParticleSegmentation params = new ParticleSegmentation(image, IntensityExpression.parse("GT 100"),
			ComplexMode.MAGNITUDE, false, false, true, false, false, false, false, 0, 0);
		// The slice number is zero-based, so 1 is the second slice, read back below.
		params.singleSlice = 1;
		String out = this.dir.resolve("out" + this.runs++).toString();
		ParticleSegmenter segmenter = new ParticleSegmenter(params, image, out, false);
		segmenter.execute();
		assertEquals(ExitCode.NORMAL, segmenter.get(), segmenter.errorMessage);
		short[] slice = (short[])MultiSliceImage.getInstance(out).getSlice(1);
		assertEquals(16, kept(slice));
		assertEquals(200, slice[10 * N + 10]);
	}

	@Test
	void intensityExpressionsFollowTheGrammarAndBadOnesAreRefused() throws Exception
	{
		// GE includes its bound and LT excludes its bound, so 100 passes and 200 fails.
		IntensityExpression e = IntensityExpression.parse("GE 100 && LT 200");
		assertTrue(e.accepts(100));
		assertFalse(e.accepts(200));
		// Operators are case-insensitive, and parentheses group.
		e = IntensityExpression.parse("lt 50 || (GT 200 && LE 300)");
		assertTrue(e.accepts(10));
		assertTrue(e.accepts(300));
		assertFalse(e.accepts(301));
		assertFalse(e.accepts(100));
		// These are the negated joins !& and !|, checked on values that separate them from && and
		// ||.
		e = IntensityExpression.parse("GT 100 !& LT 200");
		assertFalse(e.accepts(150));
		assertTrue(e.accepts(250));
		assertTrue(IntensityExpression.parse("GT 100 !| LT 50").accepts(75));
		// Every example expression the window offers must parse.
		for (String[] example : ParticleFrame.EXAMPLE_EXPRESSIONS)
			IntensityExpression.parse(example[0]);
		// These cover empty input, a missing operand, an unknown operator, a non-number, a
		// dangling join, unbalanced parentheses and two terms with no join.
		for (String bad : new String[] {"", "GT", "EQ 5", "GT x", "GT 5 &&", "(GT 5", "GT 5 LT 6", "GT 5)"})
			assertThrows(ParseException.class, () -> IntensityExpression.parse(bad), bad);
	}

	@Test
	void conflictingSelectionsAreRefused() throws Exception
	{
		MultiSliceImage image = MultiSliceImage.getInstance(writeImage());
		IntensityExpression e = IntensityExpression.parse("GT 1");
		// Largest and smallest together are refused.
		assertThrows(InvalidArgumentException.class, () -> new ParticleSegmentation(image, e, ComplexMode.MAGNITUDE,
			true, false, false, true, true, false, false, 0, 1));
		// Min and max together are refused.
		assertThrows(InvalidArgumentException.class, () -> new ParticleSegmentation(image, e, ComplexMode.MAGNITUDE,
			true, false, false, false, false, true, true, 5, 0));
		// Largest with a count of 0 is refused.
		assertThrows(InvalidArgumentException.class, () -> new ParticleSegmentation(image, e, ComplexMode.MAGNITUDE,
			true, false, false, true, false, false, false, 0, 0));
	}
}
