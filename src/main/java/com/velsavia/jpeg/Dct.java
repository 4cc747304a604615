package com.velsavia.jpeg;

/**
 * Dequantisation and inverse discrete cosine transform of 8x8 blocks.
 */
public final class Dct
{
	/** The natural (row by row) index of each zigzag position. */
	private static final int[] ZIGZAG = {
		0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
		12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

	/**
	 * Not to be instantiated.
	 */
	private Dct()
	{
	}

	/**
	 * Multiplies coefficients in zigzag order by their quantisation factors, and puts them in natural order.
	 *
	 * @param coefficients the 64 coefficients, in zigzag order.
	 * @param qt           the factors, or null for factors of one.
	 * @return the 64 coefficients in natural order.
	 */
	static int[] dequantize(short[] coefficients, ArithTable qt)
	{
		// coefficients must hold at least 64 values.
		int[] out = new int[64];
		for (int i = 0; i < 64; i++)
		{
			// The factors are in zigzag order, like the coefficients, so both are indexed by i
			// before reordering.
			int factor = (qt == null || qt.factors == null) ? 1 : qt.factors[i];
			// ZIGZAG turns zigzag position i into row * 8 + column: position 2 becomes 8, which is
			// row 1, column 0.
			out[ZIGZAG[i]] = coefficients[i] * factor;
		}
		return out;
	}

	/**
	 * Inverse transforms a block and shifts it to unsigned samples.
	 *
	 * @param coefficients the 64 coefficients in natural order.
	 * @param precision    the sample precision in bits.
	 * @return the 8x8 samples, clamped to 0 .. 2^precision - 1.
	 */
	static int[][] transform(int[] coefficients, int precision)
	{
		int[][] out = new int[8][8];
		int max = (1 << precision) - 1;
		// For precision 8, max is 255 and shift is 128, which undoes the level shift to signed
		// values.
		int shift = 1 << (precision - 1);
		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				double sum = 0;
				for (int v = 0; v < 8; v++)
				{
					for (int u = 0; u < 8; u++)
					{
						// C(0) = 1/sqrt(2) normalises the zero frequency terms. This is a direct
						// 64-term sum for each sample.
						double cu = (u == 0) ? Math.sqrt(0.5) : 1;
						double cv = (v == 0) ? Math.sqrt(0.5) : 1;
						sum += cu * cv * coefficients[v * 8 + u] *
							Math.cos((2 * x + 1) * u * Math.PI / 16) * Math.cos((2 * y + 1) * v * Math.PI / 16);
					}
				}
				// Dividing by 4 is the 1/4 factor of the 8x8 inverse transform. Values are
				// rounded, shifted, then clamped to 0 .. max.
				out[y][x] = (int)Math.max(0, Math.min(max, Math.round(sum / 4) + shift));
			}
		}
		return out;
	}
}
