package com.velsavia.jpeg;

/**
 * A 16-bit big-endian number in a JPEG stream: the length of a marker segment (which counts these
 * two bytes), or a frame's line count or line length.
 */
public class SegmentHeader
{
	/** The number of bytes of the number itself. */
	public final int headerLength = 2;
	/** The value read. */
	public final int length;

	/**
	 * Reads the number.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte.
	 * @throws JpegFormatException if the data end first.
	 */
	public SegmentHeader(byte[] buf, int offset)
		throws JpegFormatException
	{
		// A negative offset is rejected as well.
		if (offset < 0 || buf.length < offset + 2)
			throw new JpegFormatException("not a segment header: out of data");
		// The value is big-endian: bytes 0x01 0x2C give 300.
		this.length = ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);
	}

	/**
	 * Returns the value as a string.
	 */
	public String toString()
	{
		return Integer.toString(this.length);
	}
}
