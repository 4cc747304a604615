package com.velsavia.jpeg;

/**
 * This class represents a Huffman table.
 * @see HuffmanSpec
 */
public class HuffmanTable
{
	/**
	 * Set when the low bit of tableClass is 0.
	 */
	boolean isDc = false;
	byte tableClass = 0;   // DC or AC table
	byte tableId = 0;      // id number of this table
	HuffmanSpec spec = null; // bits and values vectors

	//------------------------------------------------------------------------------------
	// static variables and methods

	// values used by the signExtend() method
	private static final int[] powersOfTwo =
		{0, 1, 2, 4, 8, 16, 32, 64, 128, 256,
		 512, 1024, 2048, 4096, 8192, 16384};
	/**
	 * For n bits, powersOfTwo[n] is 2^(n-1) and extendOffsets[n] is 1 - 2^n. Example: n=3, value 2
	 * < 4 gives 2 - 7 = -5. Index 0 leaves 0 unchanged.
	 */
	private static final int[] extendOffsets =
		{0, -1, -3, -7, -15, -31, -63, -127, -255,
		 -511, -1023, -2047, -4095, -8191, -16383, -32767};

	//------------------------------------------------------------------------------------

	/**
	 * Parses Huffman tables into arrays of DC and AC tables.
	 *
	 * @param buf    byte buffer
	 * @param offset offset into the buffer
	 * @param sh     SegmentHeader describing the segment
	 * @param dc     DC Huffman tables
	 * @param ac     AC Huffman tables
	 * @return The number of consumed bytes.
	 */
	static int parseTables(byte[] buf, int offset, SegmentHeader sh, HuffmanTable[] dc, HuffmanTable[] ac)
		throws JpegFormatException
	{
		int pos = 0; // marks current position in source

		// A segment may hold several tables. Parse until the bytes covered by sh.length, less its
		// two length bytes, are used.
		while (pos < (sh.length - 2))
		{

			// parse the table class/ID byte
			if (buf.length <= offset + pos)
				throw new JpegFormatException("not a Hufftbl object: end of data");

			byte tcb = buf[offset + pos];
			pos++;

			// check that the byte is correct
			if (!ByteClasses.isTableSelector(tcb) &&
				!ByteClasses.isTableIdByte(tcb))
				throw new JpegFormatException("not a Hufftbl object: invalid table class/ID: " + (tcb & 0xff));

			// create a new HuffmanTable object
			HuffmanTable ht = new HuffmanTable();
			// tcb passed one of the checks above, so it is non-negative and the shift yields 0 or
			// 1.
			ht.tableClass = (byte)(tcb >>> 4);
			if ((ht.tableClass & 0x01) == 0) ht.isDc = true;  // set DC table flag
			ht.tableId = (byte)(tcb & 0x0f);
			if (ht.tableId < 0 || ht.tableId > 3)
				throw new JpegFormatException("invalid Huffman table ID: " + ht.tableId);

			// now create a new HuffmanSpec object with the rest of the table
			ht.spec = new HuffmanSpec(buf, offset + pos);
			// HuffmanSpec reports how many bytes it used, so pos moves to the next table.
			pos += ht.spec.length;

			// place the table in the dc or ac (or lossless) array
			if (ht.isDc)
				dc[ht.tableId] = ht;
			else
				ac[ht.tableId] = ht;

		} // end while

		// Counts only bytes after the segment header.
		return pos;

	} // end parseTables

	/**
	 * Decodes lossless scan data without differential decoding.
	 */
	public short[] decodeLossless(BitReader br, int height, int width, byte predictor, int precision)
		throws JpegFormatException
	{
		return decodeLosslessDiff(br, height, width, predictor, precision, false);
	} // end decodeLossless(.) method.

	/**
	 * Decodes lossless scan data.
	 * If differential is set, the decoded differences are subtracted
	 * from the prediction in the horizontal predictions instead of added.
	 */
	public short[] decodeLosslessDiff(BitReader br, int height, int width,
									  byte predictor, int precision, boolean differential)
		throws JpegFormatException
	{
		// Rejects negative sizes and products above Integer.MAX_VALUE.
		final int nSamples = sampleCount(height, width); // number of samples to decode
		short[] result = new short[nSamples]; // results array
		// The prediction at the start and after a restart is 2^(P-1), e.g. 128 for 8-bit
		// precision.
		short imdlf = (short)(1 << (precision - 1)); // initial default value

		try
		{
			switch (predictor)
			{
				case 0:
				{
					// no prediction: the decoded values are the samples
					int offset = 0; // offset into the results array
					while (offset < nSamples)
					{
						try
						{
							// On a restart marker, offset does not advance, so the same sample is
							// decoded again.
							result[offset] = (short)this.decodeValue(br);
							offset++;
						}
						catch (RestartMarkerException e)
						{
							// skip the restart marker
						}
					}
					return result;
				}
				default:
				{
					boolean restarted = true; // true at the start and after a restart marker

					// the master loop over LINES
					for (int i = 0; i < height; i++)
					{
						int row = i * width; // index of the first sample of this line

						int diffcode; // difference code
						try
						{
							diffcode = this.decodeValue(br);
						}
						catch (RestartMarkerException e)
						{
							// A restart before the first sample of a line resets prediction to
							// imdlf. Two markers in a row are rejected.
							restarted = true;
							try
							{
								diffcode = this.decodeValue(br);
							}
							catch (RestartMarkerException e2)
							{
								throw new JpegFormatException("unexpected restart marker");
							}
						}

						// start of line
						if (restarted)
							result[row] = (short)(imdlf + diffcode);
						else if (differential)
							result[row] = (short)(result[row - width] - diffcode);
						else
							result[row] = (short)(result[row - width] + diffcode);

						// Column 0 was filled above. Columns 1..width-1 use the predictor.
						for (int j = 1; j < width; j++)
						{
							int diff;
							try
							{
								diff = this.decodeValue(br);
							}
							catch (RestartMarkerException e)
							{
								// Restart markers are accepted only at the start of a line.
								throw new JpegFormatException("unexpected restart marker.");
							}

							// The first line after a (re)start has no line above, so it always
							// predicts from the left neighbour.
							if (restarted)
							{ // first line after a (re)start: predict from the left
								if (differential)
									result[row + j] = (short)(result[row + j - 1] - diff);
								else
									result[row + j] = (short)(result[row + j - 1] + diff);
							}
							else
							{
								switch (predictor)
								{
									// a = left, b = above, c = above-left. Only case 1 and the
									// line start honour differential.
									case 1:
										if (differential)
										{
											result[row + j] = (short)(result[row + j - 1] - diff);
											break;
										}
										result[row + j] = (short)(result[row + j - 1] + diff);
										break;
									case 2:
										// Predicts b.
										result[row + j] = (short)(result[row - width + j] + diff);
										break;
									case 3:
										// Predicts c.
										result[row + j] = (short)(result[row - width + j - 1] + diff);
										break;
									case 4:
										// Predicts a + b - c.
										result[row + j] = (short)(result[row + j - 1] + result[row - width + j]
											- result[row - width + j - 1] + diff);
										break;
									case 5:
										// Predicts a + ((b - c) >> 1).
										result[row + j] = (short)(result[row + j - 1]
											+ ((result[row - width + j] - result[row - width + j - 1]) >> 1) + diff);
										break;
									case 6:
										// Predicts b + ((a - c) >> 1).
										result[row + j] = (short)(result[row - width + j]
											+ ((result[row + j - 1] - result[row - width + j - 1]) >> 1) + diff);
										break;
									case 7:
										// Predicts (a + b) >> 1.
										result[row + j] = (short)(((result[row + j - 1] + result[row - width + j]) >> 1) + diff);
										break;
									default:
										throw new JpegFormatException("illegal predictor selector: " + predictor);
								}
							}
						}
						// Later lines have a line above, so the chosen predictor applies.
						restarted = false;

					} // end of outer loop over lines
					break;
				}
			}

			return result;
		}
		catch (EntropyEndException e)
		{
			throw new JpegFormatException("unexpected end of entropy coded data segment");
		}

	} // end decodeLosslessDiff(.) method

	/**
	 * Decodes scan data (that uses DCT).
	 *
	 * @param br BitReader pointing to the first bit of scan data
	 * @param qt Quantization table
	 * @param hdc Huffman DC table
	 * @param hac Huffman AC table
	 * @return The decoded data
	 */
	public static short[] decodeBlocks(BitReader br, ArithTable qt, HuffmanTable hdc, HuffmanTable hac,
									   int height, int width, int precision)
		throws JpegFormatException
	{
		// Partial blocks count, e.g. width 10 gives 2 blocks.
		int nch = (int)Math.ceil(height / 8.0f); // number of blocks vertically
		int ncw = (int)Math.ceil(width / 8.0f); // number of blocks horizontally
		short[] image = new short[sampleCount(height, width)]; // destination image
		short[] decoded = new short[64]; // DCT coefficients

		// loop over 8x8 blocks to be decoded and quantized
		short dcc = 0; // the DC coefficient

		// MASTER LOOP
		for (int r = 0; r < nch; r++)
		{
			// b advances only after a complete block. After a restart marker the same block index
			// is decoded again.
			int b = 0;
			while (b < ncw)
			{

				// decode the next 8x8 block of data
				try
				{

					// do the DC coefficient
					dcc += hdc.decodeValue(br);

					// do the AC coefficients
					decoded = hac.decodeCoefficients(br, decoded);

					// before we back transform, put the DC coeffient in the data stream
					decoded[0] = dcc;

					// dequantize and back transform
					int[][] block = Dct.transform(Dct.dequantize(decoded, qt), precision);

					// place the block in the image array
					for (int i = 0; i < 8; i++)
					{
						int line = r * 8 + i; // line number in destination image
						int row = line * width;  // row index (into image)
						// Rows of an edge block beyond the image are dropped.
						if (line >= height) continue; // might happen at edge
						for (int j = 0; j < 8; j++)
						{
							int byte_ = b * 8 + j;  // byte number in destination image
							// Columns of an edge block beyond the image are dropped.
							if (byte_ >= width) continue; // might happen at edge
							image[row + byte_] = (short)block[i][j];
						} // next byte
					} // next row

					b++;
				}
				catch (RestartMarkerException e)
				{
					// reset the DC predictor and decode the block again
					dcc = 0;
				}
				catch (EntropyEndException e)
				{
					throw new JpegFormatException(e.getMessage());
				}

			} // next block

		} // next row

		return image;

	} // end decodeBlocks(.)

	/**
	 * Returns the number of samples in an image of the given dimensions.
	 */
	private static int sampleCount(int height, int width)
		throws JpegFormatException
	{
		if (height < 0 || width < 0)
			throw new JpegFormatException("invalid image dimensions: " + height + " x " + width);
		// Multiplying as long avoids int overflow, e.g. 65535 x 65535.
		final long n = (long)height * (long)width;
		if (n > Integer.MAX_VALUE)
			throw new JpegFormatException("image dimensions too large: " + height + " x " + width);
		return (int)n;
	}

	/**
	 * Decodes categorized, difference-encoded data into a difference magnitude.
	 *
	 * @param br
	 */
	public int decodeValue(BitReader br)
		throws JpegFormatException, EntropyEndException, RestartMarkerException
	{

		// get category
		short cat = decodeSymbol(br);

		// category 16 means a difference of 32768, with no extra bits
		if (cat == 16) return 32768;

		// read the magnitude bits
		short value = extendSign(br, cat);

		// Category cat reads cat bits, then maps them to a signed difference. Category 0 reads
		// nothing and returns 0.
		return signExtend(value, cat);

	} // end decodeValue method

	/**
	 * Decodes a series of AC coefficients.
	 *
	 * @param br       The BitReader to read data from.
	 * @param buffer   A buffer to put the results in, may be null, in which
	 *                 case a new one will be created.
	 * @return The buffer containing the decoded coefficients.
	 */
	short[] decodeCoefficients(BitReader br, short[] buffer)
		throws JpegFormatException, EntropyEndException, RestartMarkerException
	{

		short value = 0; // entropy category or zero run length
		// Starts at 1 because index 0 is the DC coefficient, which the caller fills.
		int n = 1; // coefficient number (of this block)

		// The buffer is zeroed below, so coefficients not decoded stay 0.
		if (buffer == null) buffer = new short[64];

		// zero vector
		for (int i = 0; i < buffer.length; i++) buffer[i] = 0;

		do
		{
			value = decodeSymbol(br);
			// Example: symbol 0x32 skips 3 zeros, then reads a 2-bit value.
			short n_category = (short)(value & 0x000f); // low nibble
			short n_zeros = (short)((value & 0x00f0) >> 4);

			// the high nibble is a run of zeros, the low nibble the
			// number of bits of the following value

			if (n_category == 0)
			{

				// Symbol 0xf0 stands for 16 zeros and carries no value.
				if (n_zeros == 15)
				{ // a run of 16 zeros
					n = n + 16;
					continue;
				}
				else
				{ // everything else is end of block...
					// Any other category-0 symbol ends the block, leaving the rest zero.
					return buffer;
				}

			}

			// skip the run of zeros
			n += n_zeros;

			// Stops before writing past index 63 when a zero run overshoots.
			if (n > 63) return buffer;

			// get the next n_category bits and sign extend them
			buffer[n] = receiveBits(br, n_category);

			// The block is full after coefficient 63.
			if (n == 63) break;
			n++;
		}
		while (true);

		return buffer;

	} // end decodeCoefficients()

	/**
	 * Receives n_sign bits from the buffer and sign extends them.
	 *
	 * @param br
	 * @return the same n_sign bits, sign extended.
	 */
	short receiveBits(BitReader br, int n_sign)
		throws JpegFormatException, EntropyEndException, RestartMarkerException
	{
		// get n_sign bits into value
		short value = extendSign(br, n_sign);
		return signExtend(value, n_sign);

	} // end receiveBits method

	/**
	 * Decodes a prefix coded AC or DC coefficient.
	 * Tries to map bits to the code sequentially.
	 *
	 * @param br
	 */
	public short decodeSymbol(BitReader br)
		throws JpegFormatException, EntropyEndException, RestartMarkerException
	{

		// Codes are tried in table order, and bits are read only when the next code is longer. The
		// table must list codes by non-decreasing length.
		short code = 0;
		boolean cbit = false;
		short length = 0;

		// calculate until code is found
		for (int i = 0; i < spec.codes.length; i++) // see spec length
		{
			short l = spec.lengthLimits[i]; // get length
			while (length < l)
			{ // get more bits
				cbit = br.readBit();
				length++;
				code = (short)(code << 1);
				// The code is built most significant bit first.
				if (cbit) code = (short)(code | 0x0001);
			}
			if (code == spec.codes[i]) return spec.symbols[i];
		}

		// no succes, no codestring was found
		throw new JpegFormatException("invalid Huffman code");

	} // end decodeSymbol method

	/**
	 * Reads n_sign bits from the stream, most significant first,
	 * and returns them as an unsigned value.
	 *
	 * @param br
	 * @param n_sign
	 */
	short extendSign(BitReader br, int n_sign)
		throws JpegFormatException, EntropyEndException, RestartMarkerException
	{
		// n_sign of 0 reads no bits and returns 0.
		int holder = 0;
		for (int i = 0; i < n_sign; i++)
		{
			holder = holder << 1;
			if (br.readBit()) holder |= 0x0001;
		}

		return (short)holder;

	} // end extendSign method

	/**
	 * Extends a jpeg value.  If the value is below 2^(bits-1) it is
	 * negative and 2^bits - 1 is subtracted from it; otherwise it
	 * is unchanged.  bits are 1..15
	 *
	 * @param value
	 * @param bits
	 */
	short signExtend(short value, int bits)
		throws JpegFormatException,
		EntropyEndException, RestartMarkerException
	{
		// bits indexes tables of 16 entries, so it must be 0..15. decodeValue returns early for
		// 16.
		if (value < powersOfTwo[bits])
			value += extendOffsets[bits];
		return value;

	} // end signExtend method

	/**
	 * Returns a String which describes this object.
	 */
	public String toString()
	{
		String desc = "<hufftbl (";

		if (isDc)
			desc += "DC/lossless";
		else
			desc += "AC";

		desc += " Th=" + tableId + " huffspec=" + spec.toString() + ")>";
		return desc;
	}

} // end HuffmanTable class
