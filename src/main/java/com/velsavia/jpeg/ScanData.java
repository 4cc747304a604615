package com.velsavia.jpeg;

/**
 * A frame of a JPEG image, from its start of frame marker to its end of image marker: the frame
 * header, the tables that follow it and one scan, decoded. Lossless (SOF3) frames and, with their
 * limits, DCT sequential (SOF0, SOF1) frames of one component are decoded.
 */
public class ScanData
{
	/** The number of bytes from the offset given to the end of the EOI marker. */
	public final int length;
	/** The decoded samples, row by row. */
	private final short[] samples;

	/**
	 * Decodes a frame.
	 *
	 * @param buf      the data.
	 * @param offset   the index of the first byte after the start of frame marker.
	 * @param marker   the start of frame marker.
	 * @param dcTables the DC (and lossless) Huffman tables, by identifier; tables met here are added.
	 * @param acTables the AC Huffman tables, by identifier; tables met here are added.
	 * @param arith    the arithmetic coding tables, by identifier.
	 * @throws JpegFormatException if the frame is not valid or not supported.
	 */
	public ScanData(byte[] buf, int offset, Marker marker, HuffmanTable[] dcTables, HuffmanTable[] acTables, ArithTable[] arith)
		throws JpegFormatException
	{
		// This is checked before any parsing, so the error names the unsupported marker.
		if (!marker.isSupportedFrame())
			throw new JpegFormatException("JPEG frames of type " + marker + " are not supported");
		FrameHeader frame = new FrameHeader(buf, offset);
		// consumed counts bytes from offset; every later read is at offset + consumed.
		int consumed = frame.segmentHeader.length;

		// tables and miscellaneous segments, then the scan
		Marker m = new Marker(buf, offset + consumed);
		consumed += m.length;
		// Tables met between the frame header and the scan are written into the caller's arrays,
		// so they stay available to later frames.
		while (!m.isEnd())
		{
			consumed += TableMisc.decode(buf, offset + consumed, m, dcTables, acTables, arith);
			m = new Marker(buf, offset + consumed);
			consumed += m.length;
		}
		// 0x12 is SOS.
		if (!m.isMarker((byte)0x12))
			throw new JpegFormatException("expected a start of scan marker; got " + m);
		ScanHeader scan = new ScanHeader(buf, offset + consumed);
		consumed += scan.header.length;
		// Only scans of a single component are decoded.
		if (scan.componentCount != 1)
			throw new JpegFormatException("scans of " + scan.componentCount + " components are not supported");

		ScanComponentSpec cs = scan.components[0];
		HuffmanTable table = dcTables[cs.dcTable];
		if (table == null)
			throw new JpegFormatException("missing Huffman table " + cs.dcTable);
		BitReader br = new BitReader(buf, offset + consumed);
		// These are SegmentHeaders, so length is the 16-bit value read, not a byte count.
		int height = frame.lineCount.length;
		int width = frame.lineLength.length;
		if (marker.code == 0xc3)
		{
			// The low nibble is the point transform Al. The samples are decoded at precision - Al
			// and then shifted back up: Al=2 at 12 bits decodes 10-bit values and multiplies them
			// by 4.
			int pointTransform = scan.spectralSpec.successiveApprox & 0x0f;
			// In a lossless scan, the spectral start field selects the predictor.
			this.samples = table.decodeLossless(br, height, width, scan.spectralSpec.spectralStart,
				frame.precision - pointTransform);
			if (pointTransform > 0)
			{
				for (int i = 0; i < this.samples.length; i++)
					this.samples[i] = (short)(this.samples[i] << pointTransform);
			}
		}
		else
		{
			HuffmanTable acTable = acTables[cs.acTable];
			if (acTable == null)
				throw new JpegFormatException("missing Huffman table " + cs.acTable);
			this.samples = HuffmanTable.decodeBlocks(br, arith[frame.components[0].quantTable & 3], table, acTable,
				height, width, frame.precision);
		}

		// the end of image marker
		int end = br.findMarker();
		m = new Marker(buf, end);
		if (!m.isMarker((byte)0x11))
			throw new JpegFormatException("expected the end of image marker; got " + m);
		// The length runs from the byte after the SOF marker to the end of EOI.
		this.length = end + m.length - offset;
	}

	/**
	 * Gets the decoded samples.
	 *
	 * @return the samples, row by row.
	 */
	public short[] samples()
	{
		return this.samples;
	}
}
