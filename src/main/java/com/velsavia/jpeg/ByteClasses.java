package com.velsavia.jpeg;

/**
 * An abstract class to aid categorising bytes in a JPEG byte stream.
 * No objects are instantiated from this class, they are just used as a namespace
 * to group these very simple classifier functions.
 */
public abstract class ByteClasses
{
	/**
	 * returns true if the given byte matches anything (no restrictions).
	 * Useful to include in arrays of classifiers so that indexing is parallel.
	 */
	static public boolean isAny(byte b)
	{
		// Always true, so an array of classifiers can have a slot that accepts any byte.
		return true;
	}

	/**
	 * Returns true if the given byte is non-zero.
	 */
	static public boolean isNonZero(byte b)
	{
		return b != 0;
	}

	/**
	 * Returns true if the given byte is not a fill (ff) byte.
	 */
	static public boolean isNotFill(byte b)
	{
		// As a signed Java byte, 0xff reads as -1.
		return b != -1;
	}

	/**
	 * Returns true if the given byte is a valid spectral start value
	 * (0 <= b <= 63).
	 */
	static public boolean isSpectralStart(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// Masking with 0xff maps negative bytes to 128..255, e.g. (byte)0x80 becomes 128, so they
		// fail the upper bound.
		return (bs >= 0 && bs <= 63);
	}

	/**
	 * Returns true if the given byte is a valid spectral end value
	 * (1 <= b <= 63).
	 */
	static public boolean isSpectralEnd(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		return (bs >= 1 && bs <= 63);
	}

	/**
	 * Returns true if the given byte describes table selector ((0<=Tq<=3).
	 */
	static public boolean isTableSelector(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		return (bs >= 0 && bs <= 3);
	}

	/**
	 * Returns true if the byte describes a table class/ID byte
	 * (16<=b<=19).
	 */
	static public boolean isTableIdByte(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// 16..19 is 0x10..0x13: high nibble 1, low nibble 0..3.
		return (bs >= 16 && bs <= 19);
	}

	/**
	 * Returns true if the byte describes a the start of a JPEG frame.
	 */
	static public boolean isStartOfFrame(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// The order of the tests does not matter. 0xc4, 0xc8 and 0xcc match neither this nor
		// isUnsupportedFrameMarker.
		return ((bs == 0xc0) || // SOF_0, indicates sequential DCT quantization
			(bs == 0xc1) || // SOF_1, indicates sequential, huffman coding, 8-bit precision
			(bs == 0xc3) || // SOF_3, indicates lossless, huffman coding
			(bs == 0xc2) || // SOF_2, indicates progressive ...
			(bs == 0xc9) || // SOF_9, indicates sequential, arithmetic coding, 8-bit precision
			(bs == 0xca) || // SOF_10, indicates progressive ...
			(bs == 0xcb) // SOF_11, indicates lossless
			);
	}

	/**
	 * Returns true if the given byte describes an unsupported JPEG frame marker.
	 */
	static public boolean isUnsupportedFrameMarker(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		return ((bs == 0xc5) || // SOF_5, indicates differential sequential DCT quantization
			(bs == 0xc6) || // SOF_6, indicates differential progressive ...
			(bs == 0xc7) || // SOF_7, indicates differential lossless ...
			(bs == 0xcd) || // SOF_13, indicates differential sequential, arithmetic coding, 8-bit precision
			(bs == 0xcf) || // SOF_15, indicates differential lossless, arithmetic coding
			(bs == 0xcf) // SOF_15 again
			);
	}

	/**
	 * Returns true if the byte describes a restart marker code.
	 */
	static public boolean isRestartMarker(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// Eight restart codes. These are negative as Java bytes, so the unsigned value is required
		// for the range test.
		return bs >= 0xd0 && bs <= 0xd7;
	}

	/**
	 * Returns true if the given byte describes an APP marker.
	 */
	static public boolean isAppMarker(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// Sixteen APP codes, 0xe0 through 0xef.
		return ((bs >= 0xe0) && (bs <= 0xef));
	}

	/**
	 * Returns true if the given byte describes a JPEG extension marker.
	 */
	static public boolean isJpegExtension(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// 0xfe and 0xff fall outside this range.
		return (bs >= 0xf0 && bs <= 0xfd);
	}

	/**
	 * Returns true if the byte is reserved.
	 */
	static public boolean isReservedByte(byte b)
	{
		// use a short, since we use unsigned bytes here
		final short bs = (short)((short)b & 0xff);
		// 0x00, 0x01 and everything from 0xc0 up are not reserved here.
		return (bs >= 0x02 && bs <= 0xbf);
	}
}
