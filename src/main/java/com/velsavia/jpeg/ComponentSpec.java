package com.velsavia.jpeg;

/**
 * A frame component specification: component identifier, sampling factors and quantisation table.
 */
public class ComponentSpec
{
	/** The number of bytes of the specification. */
	public final int length = 3;
	/** The component identifier. */
	public final int id;
	/** The horizontal sampling factor. */
	public final int horizontal;
	/** The vertical sampling factor. */
	public final int vertical;
	/** The quantisation table selector. */
	public final int quantTable;

	/**
	 * Reads the specification.
	 *
	 * @param buf    the data.
	 * @param offset the index of its first byte.
	 * @throws JpegFormatException if the data end first.
	 */
	public ComponentSpec(byte[] buf, int offset)
		throws JpegFormatException
	{
		// A specification is three bytes: identifier, sampling factors, table selector.
		if (buf.length < offset + 3)
			throw new JpegFormatException("not a component specification: out of data");
		this.id = buf[offset] & 0xff;
		// The high nibble is horizontal and the low nibble vertical: 0x21 gives H=2, V=1.
		this.horizontal = (buf[offset + 1] >> 4) & 0x0f;
		this.vertical = buf[offset + 1] & 0x0f;
		this.quantTable = buf[offset + 2] & 0xff;
	}

	/**
	 * Returns the specification as a string.
	 */
	public String toString()
	{
		return "<cspec (C=" + this.id + " H=" + this.horizontal + " V=" + this.vertical + " Tq=" + this.quantTable + ")>";
	}
}
