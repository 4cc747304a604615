package com.velsavia.jpeg;

/**
 * A quantisation table segment (DQT), whose factors are kept in the table of their identifier.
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
	 * Parses a DQT segment, putting each table's factors in the table of its identifier.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte after the segment length.
	 * @param sh     the segment length.
	 * @param qt     the tables, by identifier; a missing one is made.
	 * @return the number of bytes consumed.
	 * @throws JpegFormatException if the segment is not valid.
	 */
	static int parse(byte[] buf, int offset, SegmentHeader sh, ArithTable[] qt)
		throws JpegFormatException
	{
		int n = sh.length - 2;
		if (n < 0 || buf.length < offset + n)
			throw new JpegFormatException("not a DQT segment: out of data");
		int pos = 0;
		while (pos < n)
		{
			int precision = (buf[offset + pos] >> 4) & 0x0f;
			int id = buf[offset + pos] & 0x0f;
			if (precision > 1 || id > 3)
				throw new JpegFormatException("invalid quantisation table");
			if (pos + 1 + 64 * (precision + 1) > n)
				throw new JpegFormatException("invalid DQT segment length");
			if (qt[id] == null)
				qt[id] = new ArithTable();
			qt[id].factors = new int[64];
			for (int i = 0; i < 64; i++)
				qt[id].factors[i] = (precision == 0) ? buf[offset + pos + 1 + i] & 0xff
					: ((buf[offset + pos + 1 + 2 * i] & 0xff) << 8) | (buf[offset + pos + 2 + 2 * i] & 0xff);
			pos += 1 + 64 * (precision + 1);
		}
		return n;
	}
}
