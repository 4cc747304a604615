package com.velsavia.jpeg;

/**
 * An arithmetic coding conditioning table (DAC segment). Its values also serve as the
 * quantisation factors of the DCT decoder; a missing table means factors of one.
 */
public class ArithTable
{
	/** The table class (0 DC or lossless, 1 AC). */
	byte tableClass = 0;
	/** The table identifier. */
	byte tableId = 0;
	/** The conditioning value. */
	int value = 0;
	/** Factors by coefficient, in zigzag order; null for factors of one. */
	int[] factors = null;

	/**
	 * Parses a DAC segment into an array of tables.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte after the segment length.
	 * @param sh     the segment length.
	 * @param ac     the tables, by identifier.
	 * @return the number of bytes consumed.
	 * @throws JpegFormatException if the segment is not valid.
	 */
	static int parse(byte[] buf, int offset, SegmentHeader sh, ArithTable[] ac)
		throws JpegFormatException
	{
		// The length counts its own two bytes. Each entry takes 2 bytes, a class and identifier
		// byte then a value byte, so an odd body is rejected.
		int n = sh.length - 2;
		if (n < 0 || n % 2 != 0 || buf.length < offset + n)
			throw new JpegFormatException("not a DAC segment");
		for (int pos = 0; pos < n; pos += 2)
		{
			ArithTable t = new ArithTable();
			// The high nibble is the class and the low nibble the identifier. The mask after the
			// shift removes sign extension. For example, 0x13 gives class 1 and identifier 3.
			t.tableClass = (byte)((buf[offset + pos] >> 4) & 0x0f);
			t.tableId = (byte)(buf[offset + pos] & 0x0f);
			// Only identifiers 0 to 3 are accepted, so ac needs at least four slots.
			if (t.tableId > 3)
				throw new JpegFormatException("invalid arithmetic table identifier: " + t.tableId);
			// Read unsigned, giving 0 to 255.
			t.value = buf[offset + pos + 1] & 0xff;
			// A later entry with the same identifier replaces an earlier one, whatever its class.
			ac[t.tableId] = t;
		}
		// The count excludes the two length bytes already passed.
		return n;
	}

	/**
	 * Returns the table as a string.
	 */
	public String toString()
	{
		return "<arithtbl (Tc=" + this.tableClass + " Tb=" + this.tableId + " Cs=" + this.value + ")>";
	}
}
