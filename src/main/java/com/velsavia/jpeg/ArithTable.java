package com.velsavia.jpeg;

/**
 * An arithmetic coding conditioning table (DAC segment), which also holds the quantisation factors
 * (DQT segment) of the same identifier for the DCT decoder; no factors mean factors of one.
 */
public class ArithTable
{
	/** The table identifier. */
	byte tableId = 0;
	/** The conditioning value by table class (0 DC or lossless, 1 AC). */
	int[] values = new int[2];
	/** Factors by coefficient, in zigzag order; null for factors of one. */
	int[] factors = null;

	/**
	 * Parses a DAC segment into an array of tables.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte after the segment length.
	 * @param sh     the segment length.
	 * @param ac     the tables, by identifier; a missing one is made, an existing one keeps its factors.
	 * @return the number of bytes consumed.
	 * @throws JpegFormatException if the segment is not valid.
	 */
	static int parse(byte[] buf, int offset, SegmentHeader sh, ArithTable[] ac)
		throws JpegFormatException
	{
		int n = sh.length - 2;
		if (n < 0 || n % 2 != 0 || buf.length < offset + n)
			throw new JpegFormatException("not a DAC segment");
		for (int pos = 0; pos < n; pos += 2)
		{
			int tableClass = (buf[offset + pos] >> 4) & 0x0f;
			int id = buf[offset + pos] & 0x0f;
			if (tableClass > 1 || id > 3)
				throw new JpegFormatException("invalid arithmetic table class or identifier: " + tableClass + ", " + id);
			if (ac[id] == null)
				ac[id] = new ArithTable();
			ArithTable t = ac[id];
			t.tableId = (byte)id;
			t.values[tableClass] = buf[offset + pos + 1] & 0xff;
		}
		return n;
	}

	/**
	 * Returns the table as a string.
	 */
	public String toString()
	{
		return "<arithtbl (Tb=" + this.tableId + " DC Cs=" + this.values[0] + " AC Cs=" + this.values[1] + ")>";
	}
}
