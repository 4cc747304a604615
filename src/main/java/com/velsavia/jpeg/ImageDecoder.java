package com.velsavia.jpeg;

/**
 * A class to decode JPEG encoded data.
 */
public abstract class ImageDecoder
{

	/**
	 * Decodes JPEG compressed image data.
	 *
	 * @param buf     byte buffer
	 * @param nFrames number of frames in the buffer
	 * @param bits    number of bits / pixel
	 * @return an uncompressed image, either a byte[] or a short[].
	 * @throws ImageException if the buffer cannot be decoded.
	 */
	public static Object decodeImage(byte[] buf, int nFrames, int bits)
		throws ImageException
	{
		// catch some errors up front
		if (!(bits >= 1 && bits <= 16))
			throw new ImageException("cannot handle JPEG images with " + bits + " bits / pixel");

		// make a bunch of empty tables - we use these while we
		// rip through the image data.  As we encounter them se
		// set the appropriate slot in these tables.
		final HuffmanTable[] hufftbls = new HuffmanTable[4];
		// hufftbls and dc receive, in that order, the DC and AC tables parsed from DHT segments.
		final HuffmanTable[] dc = new HuffmanTable[4];
		final ArithTable[] ac = new ArithTable[4];

		// read the image: each frame starts with a SOI.
		int consumed = 0; // number of bytes consumed so far
		Marker marker = null;

		// grab deal with the image a frame at a time
		int nBytes = 0;
		// One sample array per frame. They are joined after all frames are decoded.
		short[][] scanData = new short[nFrames][];
		try
		{
			for (int frame = 0; frame < nFrames; frame++)
			{

				// try to get the SOI
				marker = new Marker(buf, consumed);
				// Each frame must begin with this marker.
				if (!marker.isMarker((byte)0x10)) //SOI
					throw new ImageException("invalid SOI marker (" + marker.toString() + ")");
				consumed += marker.length;

				// read the next marker
				marker = new Marker(buf, consumed);
				consumed += marker.length;

				// consume a series of table misc segments.  Accumulates
				// the tables from the segments it eats up.
				while (!marker.isEnd())
				{
					// The table arrays are shared across frames, so later frames reuse earlier
					// tables unless a segment replaces them.
					consumed += TableMisc.decode(buf, consumed, marker, hufftbls, dc, ac);
					// get the marker
					marker = new Marker(buf, consumed);
					consumed += marker.length;
				} // end while

				// now read the image data, return the buffer after we've
				// uncompressed it.
				ScanData sd = new ScanData(buf, consumed, marker, hufftbls, dc, ac);
				consumed += sd.length;
				// Rounds consumed up to an even byte count before the next frame.
				if (consumed % 2 != 0) consumed++; // consume trailing byte (if necessary)

				// cope with more than one frame
				scanData[frame] = sd.samples();
				// Guards the running total against int overflow before adding.
				if (scanData[frame].length > Integer.MAX_VALUE - nBytes)
					throw new ImageException("JPEG image data too large");
				nBytes += scanData[frame].length;

			} // next frame
		}
		catch (JpegFormatException e)
		{
			// Only the message of the format error is kept.
			throw new ImageException(e.getMessage());
		}

		// now collect bytes into one big image
		// if bit depth is eight or less, can the data can be held in a
		// byte array.  Otherwise, must be a short array
		if (bits > 8)
		{
			short[] toret = new short[nBytes];
			int index = 0;
			for (int frame = 0; frame < nFrames; frame++)
			{
				for (int i = 0; i < scanData[frame].length; i++)
				{
					toret[index++] = scanData[frame][i];
				}
			}
			return toret;
		}
		else
		{
			byte[] toret = new byte[nBytes];
			int index = 0;
			for (int frame = 0; frame < nFrames; frame++)
			{
				for (int i = 0; i < scanData[frame].length; i++)
				{
					// Keeps the low 8 bits, so samples above 255 or below 0 wrap.
					toret[index++] = (byte)(scanData[frame][i] & 0xff); // gotta be a better way than this
				}
			}
			return toret;
		}

	} // end decodeImage() method

} // end ImageDecoder class
