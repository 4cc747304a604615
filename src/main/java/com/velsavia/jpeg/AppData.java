package com.velsavia.jpeg;

/**
 * An application (APPn) or comment segment, passed over.
 */
public class AppData
{
	/** The number of bytes of the segment after its length. */
	public final int length;

	/**
	 * Reads the length of the segment whose length bytes come just before the offset.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte after the segment length.
	 * @throws JpegFormatException if the segment is not valid.
	 */
	public AppData(byte[] buf, int offset)
		throws JpegFormatException
	{
		// The two length bytes sit just before offset, so an offset below 2 would read before the
		// start of the data.
		if (offset < 2 || offset > buf.length)
			throw new JpegFormatException("not an APP segment");
		// The stored length counts its own two bytes. For example, a length of 16 leaves 14 bytes
		// of segment data.
		this.length = new SegmentHeader(buf, offset - 2).length - 2;
		// A stated length below 2 makes this negative. The second test ensures the whole segment
		// lies inside buf.
		if (this.length < 0 || buf.length < offset + this.length)
			throw new JpegFormatException("not an APP segment: out of data");
	}
}
