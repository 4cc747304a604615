package com.velsavia.jpeg;

/**
 * Reads the bits of entropy coded JPEG data, most significant first, removing the stuffed zero
 * after each 0xFF and stopping at markers.
 */
public class BitReader
{
	/** The data. */
	private final byte[] buf;
	/** The index of the next byte to read. */
	int position;
	/** The current byte. */
	private int current = 0;
	/** The number of bits of the current byte not yet read. */
	private int bitsLeft = 0;

	/**
	 * Creates a reader.
	 *
	 * @param buf    the data.
	 * @param offset the index of the first byte of entropy coded data.
	 */
	public BitReader(byte[] buf, int offset)
	{
		this.buf = buf;
		this.position = offset;
	}

	/**
	 * Reads the next bit.
	 *
	 * @return true for a one.
	 * @throws EntropyEndException     if the data end, or a marker other than RSTm is met.
	 * @throws RestartMarkerException  if a restart marker is met; the remaining bits of the byte
	 *                                 before it are dropped and reading goes on after it.
	 */
	public boolean readBit()
		throws EntropyEndException, RestartMarkerException
	{
		// A new byte is fetched only once all eight bits of the current one are used, so stuffing
		// and markers are only checked on byte boundaries.
		if (this.bitsLeft == 0)
		{
			if (this.position >= this.buf.length)
				throw new EntropyEndException("end of JPEG data");
			int b = this.buf[this.position] & 0xff;
			if (b == 0xff)
			{
				// This is -1 when the 0xFF is the last byte, so it can never pass as a stuffed
				// zero.
				int next = (this.position + 1 < this.buf.length) ? this.buf[this.position + 1] & 0xff : -1;
				// Step over the 0x00 here and over the 0xFF below, so the byte read is the data
				// value 0xFF.
				if (next == 0)
					this.position++; // stuffed zero
				else if (ByteClasses.isRestartMarker((byte) next))
				{
					// Both marker bytes are skipped and bitsLeft stays 0, so unread bits of the
					// byte before the marker are dropped and the next call starts the next
					// interval.
					this.position += 2;
					throw new RestartMarkerException("restart marker RST" + (next - 0xd0));
				}
				else
					throw new EntropyEndException("marker 0xff" + Integer.toHexString(next) + " ends the entropy coded data");
			}
			this.current = b;
			this.bitsLeft = 8;
			this.position++;
		}
		this.bitsLeft--;
		// Bits come most significant first: for 0xA0, the first call sees bitsLeft 7 and returns
		// true, and the next call returns false.
		return ((this.current >> this.bitsLeft) & 1) != 0;
	}

	/**
	 * Finds the marker that follows the entropy coded data, dropping the bits left in the current byte.
	 *
	 * @return the index of the marker's first byte.
	 * @throws JpegFormatException if no marker follows.
	 */
	int findMarker()
		throws JpegFormatException
	{
		// Dropping the pending bits makes the search start on a byte boundary.
		this.bitsLeft = 0;
		int i = this.position;
		while (i + 1 < this.buf.length)
		{
			// Stuffed zeros, fill bytes and RSTm are passed over, so only a marker that ends the
			// data matches. In 0xFF 0xFF 0xD9 the second 0xFF is returned.
			if (this.buf[i] == (byte)0xff && this.buf[i + 1] != 0 && this.buf[i + 1] != (byte)0xff &&
				!ByteClasses.isRestartMarker(this.buf[i + 1]))
				return i;
			i++;
		}
		throw new JpegFormatException("no marker after the entropy coded data");
	}
}
