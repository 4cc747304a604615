package com.velsavia.jpeg;

/**
 * A quantisation table segment (DQT), checked and passed over.
 */
public class QuantTable
{
	/**
	 * Not to be instantiated.
	 */
	private QuantTable()
	{
	}

	/**
	 * Checks a DQT segment.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte after the segment length.
	 * @param sh     the segment length.
	 * @return the number of bytes consumed.
	 * @throws JpegFormatException if the segment is not valid.
	 */
	static int parse(byte[] buf, int offset, SegmentHeader sh)
		throws JpegFormatException
	{
		// The segment length counts its own two bytes.
		int n = sh.length - 2;
		if (n < 0 || buf.length < offset + n)
			throw new JpegFormatException("not a DQT segment: out of data");
		int pos = 0;
		while (pos < n)
		{
			// Each table is one Pq/Tq byte followed by 64 entries of 1 or 2 bytes: Pq=1 gives 1 +
			// 128 = 129 bytes.
			int precision = (buf[offset + pos] >> 4) & 0x0f;
			if (precision > 1 || (buf[offset + pos] & 0x0f) > 3)
				throw new JpegFormatException("invalid quantisation table");
			pos += 1 + 64 * (precision + 1);
		}
		// The tables must fill the segment exactly; a last table running past the end fails here.
		if (pos != n)
			throw new JpegFormatException("invalid DQT segment length");
		return n;
	}
}
