package com.velsavia.jpeg;

/**
 * A restart interval segment (DRI), checked and passed over.
 */
public class RestartInterval
{
	/**
	 * Not to be instantiated.
	 */
	private RestartInterval()
	{
	}

	/**
	 * Checks a DRI segment.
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
		// Length 4 is the two length bytes plus the 16-bit interval. The interval itself is passed
		// over.
		if (sh.length != 4 || buf.length < offset + 2)
			throw new JpegFormatException("not a DRI segment");
		return 2;
	}
}
