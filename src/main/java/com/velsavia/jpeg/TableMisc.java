package com.velsavia.jpeg;

/**
 * A class which represents a contiguous list of misc tables.
 * This basically allows the tblmisc grammar to be held in memory.
 */
public class TableMisc
{
	/**
	 * Decodes one table/misc segment and returns the number of bytes consumed.
	 */
	static int decode(byte buf[], int offset, Marker m, HuffmanTable[] hufftbls, HuffmanTable[] dc, ArithTable[] ac)
		throws JpegFormatException
	{
		int consumed = 0; // number of bytes consumed so far

		// check the marker
		if (m.isMarker((byte)0x09) || // DAC
			m.isMarker((byte)0x07) || // DHT
			m.isMarker((byte)0x05) || // DHP
			m.isMarker((byte)0x0a) || // APP
			m.isMarker((byte)0x04) || // DRI
			m.isMarker((byte)0x03))   // DQT
		{
			// marker is ok
		}
		else
			throw new JpegFormatException("not a Tblmisc: invalid marker");

		// read segment header
		final SegmentHeader sh = new SegmentHeader(buf, offset + consumed);
		consumed += sh.headerLength;

		// read rest of table
		switch (m.type)
		{
			case 0x04: // DRI
				consumed += RestartInterval.parse(buf, offset + consumed, sh);
				break;
			case 0x05: // DHP
				throw new JpegFormatException(m.toString() + " is unimplemented");
			case 0x07: // DHT
				consumed += HuffmanTable.parseTables(buf, offset + consumed, sh, hufftbls, dc);
				break;
			case 0x09: // DAC
				consumed += ArithTable.parse(buf, offset + consumed, sh, ac);
				break;
			case 0x0a: // APP
				consumed += (new AppData(buf, offset + consumed)).length;
				break;
			case 0x03: // DQT
				consumed += QuantTable.parse(buf, offset + consumed, sh, ac);
				break;
			default:
				throw new JpegFormatException("invalid Tblmisc marker: " + m.toString());
		}

		return consumed;
	}

	/**
	 * Returns a string describing this object.
	 */
	public String toString()
	{
		return "<tblmisc>";
	}

}
