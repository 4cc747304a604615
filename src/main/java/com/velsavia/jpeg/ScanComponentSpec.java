package com.velsavia.jpeg;

/**
 * A scan component specification: component selector and entropy coding table selectors.
 */
public class ScanComponentSpec
{
	/** The number of bytes of the specification. */
	public final int length = 2;
	/** The component selector. */
	public final int selector;
	/** The DC (or lossless) entropy coding table selector. */
	public final int dcTable;
	/** The AC entropy coding table selector. */
	public final int acTable;

	/**
	 * Reads the specification.
	 *
	 * @param buf    the data.
	 * @param offset the index of its first byte.
	 * @throws JpegFormatException if the data end first or a table selector is out of range.
	 */
	public ScanComponentSpec(byte[] buf, int offset)
		throws JpegFormatException
	{
		if (buf.length < offset + 2)
			throw new JpegFormatException("not a scan component specification: out of data");
		this.selector = buf[offset] & 0xff;
		// The high nibble is the DC selector and the low nibble the AC selector: 0x10 gives Td=1,
		// Ta=0.
		this.dcTable = (buf[offset + 1] >> 4) & 0x0f;
		this.acTable = buf[offset + 1] & 0x0f;
		// Selectors above 3 are rejected here, so lookups by selector stay within 0 .. 3.
		if (this.dcTable > 3 || this.acTable > 3)
			throw new JpegFormatException("invalid entropy table selector in scan component specification");
	}

	/**
	 * Returns the specification as a string.
	 */
	public String toString()
	{
		return "<sspec (Cs=" + this.selector + " Td=" + this.dcTable + " Ta=" + this.acTable + ")>";
	}
}
