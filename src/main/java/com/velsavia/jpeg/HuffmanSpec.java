package com.velsavia.jpeg;

/**
 * The counts and values of a Huffman table, with the code of each value (JPEG Annex C). The codes
 * are listed in increasing order of length.
 */
public class HuffmanSpec
{
	/** The number of bytes of the specification: 16 counts and the values. */
	public final int length;
	/** The code of each value. */
	public final short[] codes;
	/** The length in bits of each code. */
	public final short[] lengthLimits;
	/** The values (symbols). */
	public final short[] symbols;

	/**
	 * Reads the specification.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first count.
	 * @throws JpegFormatException if the data end first or the counts are not a valid code.
	 */
	public HuffmanSpec(byte[] buf, int offset)
		throws JpegFormatException
	{
		// Sixteen counts come first, one for each code length from 1 to 16 bits.
		if (buf.length < offset + 16)
			throw new JpegFormatException("not a Huffman specification: out of data");
		// n is at most 16 * 255 = 4080.
		int n = 0;
		for (int i = 0; i < 16; i++)
			n += buf[offset + i] & 0xff;
		if (buf.length < offset + 16 + n)
			throw new JpegFormatException("not a Huffman specification: out of data");
		this.length = 16 + n;
		this.codes = new short[n];
		this.lengthLimits = new short[n];
		this.symbols = new short[n];
		int code = 0;
		int k = 0;
		// Codes are canonical: codes of one length are consecutive, and going to the next length
		// doubles the code. With counts 0, 2, 1, the codes are 00, 01, then 100.
		for (int bits = 1; bits <= 16; bits++)
		{
			int count = buf[offset + bits - 1] & 0xff;
			for (int j = 0; j < count; j++)
			{
				// A code of this length must fit in this many bits; otherwise the counts overfill
				// the code space.
				if (code >= (1 << bits))
					throw new JpegFormatException("invalid Huffman table: too many codes of length " + bits);
				this.codes[k] = (short)code;
				this.lengthLimits[k] = (short)bits;
				// The values follow the counts, in the same order as the codes.
				this.symbols[k] = (short)(buf[offset + 16 + k] & 0xff);
				code++;
				k++;
			}
			code <<= 1;
		}
	}

	/**
	 * Returns the specification as a string.
	 */
	public String toString()
	{
		return "<huffspec (" + this.symbols.length + " codes)>";
	}
}
