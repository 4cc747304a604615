package com.velsavia.jpeg;

/**
 * A JPEG marker: 0xFF (with any fill bytes 0xFF) and a code. The code is kept as a type number:
 * 0x03 DQT, 0x04 DRI, 0x05 DHP, 0x07 DHT, 0x09 DAC, 0x0a APPn or COM (the table and miscellaneous
 * markers), 0x10 SOI, 0x11 EOI, 0x12 SOS, 0x13 RSTm, 0x20 a start of frame; 0 any other marker.
 */
public class Marker
{
	/** The number of bytes of the marker, fill bytes included. */
	public final int length;
	/** The marker code, 0xC0 to 0xFE. */
	public final int code;
	/** The type number of the marker. */
	public final byte type;

	/**
	 * Reads a marker.
	 *
	 * @param buf    the data.
	 * @param offset the index of the marker's first byte.
	 * @throws JpegFormatException if there is no marker there.
	 */
	public Marker(byte[] buf, int offset)
		throws JpegFormatException
	{
		int i = offset;
		// A marker must start with 0xFF.
		if (i >= buf.length || buf[i] != (byte)0xff)
			throw new JpegFormatException("no JPEG marker at offset " + offset);
		// Fill bytes are skipped; the code is the first byte that is not 0xFF.
		while (i < buf.length && buf[i] == (byte)0xff)
			i++;
		// 0x00 after 0xFF is a stuffed zero, not a marker.
		if (i >= buf.length || buf[i] == 0)
			throw new JpegFormatException("no JPEG marker at offset " + offset);
		this.code = buf[i] & 0xff;
		// The length counts every 0xFF plus the code: 0xFF 0xFF 0xD9 gives 3.
		this.length = i + 1 - offset;
		this.type = typeOf(buf[i]);
	}

	/**
	 * Gets the type number of a marker code.
	 *
	 * @param b the code.
	 * @return the type number.
	 */
	private static byte typeOf(byte b)
	{
		// Fixed codes are tested before the ByteClasses ranges. COM (0xfe) shares type 0x0a with
		// APPn.
		switch (b & 0xff)
		{
			case 0xdb: return 0x03;
			case 0xdd: return 0x04;
			case 0xde: return 0x05;
			case 0xc4: return 0x07;
			case 0xcc: return 0x09;
			case 0xfe: return 0x0a;
			case 0xd8: return 0x10;
			case 0xd9: return 0x11;
			case 0xda: return 0x12;
			default:
				if (ByteClasses.isAppMarker(b)) return 0x0a;
				if (ByteClasses.isRestartMarker(b)) return 0x13;
				if (ByteClasses.isStartOfFrame(b) || ByteClasses.isUnsupportedFrameMarker(b)) return 0x20;
				return 0;
		}
	}

	/**
	 * Tests the type of this marker.
	 *
	 * @param t a type number.
	 * @return true if this marker is of that type.
	 */
	public boolean isMarker(byte t)
	{
		return this.type == t;
	}

	/**
	 * Tests whether this marker ends a run of table and miscellaneous segments.
	 *
	 * @return true unless it is DQT, DRI, DHP, DHT, DAC, APPn or COM.
	 */
	public boolean isEnd()
	{
		// Any other type, including 0 for unknown codes, ends the run. ScanData's table loop stops
		// there and expects SOS.
		return !(this.type == 0x03 || this.type == 0x04 || this.type == 0x05 || this.type == 0x07 ||
			this.type == 0x09 || this.type == 0x0a);
	}

	/**
	 * Tests whether this marker starts a frame that can be decoded: lossless (SOF3) or DCT
	 * sequential with Huffman coding (SOF0, SOF1).
	 *
	 * @return true for SOF0, SOF1 and SOF3.
	 */
	boolean isSupportedFrame()
	{
		// The code is tested rather than the type, because type 0x20 also covers unsupported frame
		// markers.
		return this.code == 0xc0 || this.code == 0xc1 || this.code == 0xc3;
	}

	/**
	 * Returns the marker as a string.
	 */
	public String toString()
	{
		return "<marker 0xff" + Integer.toHexString(this.code) + ">";
	}
}
