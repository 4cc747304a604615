package com.velsavia.jpeg;

/**
 * A class to represent the header of a compressed data segment.
 * This basically allows the scan header grammar to be held in memory.
 */
public class ScanHeader
{
	public SegmentHeader header = null; // the SegmentHeader
	public byte componentCount = 0; // number of source image components
	public ScanComponentSpec[] components = null; // the frame component specs
	public ProgSpec spectralSpec = null; // progressive spectral specs
	public int consumed = 0;   // number of bytes consumed creating this

	public ScanHeader(byte[] buf, int offset)
		throws JpegFormatException
	{
		// initialize
		consumed = 0;

		try
		{

			// create segmentheader object
			this.header = new SegmentHeader(buf, offset + consumed);
			consumed += this.header.headerLength;

			// get the number of components in this scan (nsc)
			if (buf.length <= offset + consumed)
				throw new JpegFormatException("not a ScanHeader object: out of data");
			// Read as a signed byte, so values 0x80 and above are negative and fail the check.
			this.componentCount = buf[offset + consumed];

			// check the component count
			if (this.componentCount != 1 &&
				this.componentCount != 2 &&
				this.componentCount != 3 &&
				this.componentCount != 4)
				throw new JpegFormatException("not a ScanHeader object");
			consumed += 1;

			// create array of scan component specs
			components = new ScanComponentSpec[this.componentCount];
			for (int i = 0; i < this.componentCount; i++)
			{
				// Each ScanComponentSpec reports its own length, which moves consumed to the next
				// spec.
				components[i] = new ScanComponentSpec(buf, offset + consumed);
				consumed += components[i].length;
			}

			// now, read in the spectralSpecs for this file
			spectralSpec = new ProgSpec(buf, offset + consumed);
			consumed += spectralSpec.consumed;

		}
		catch (JpegFormatException e)
		{
			throw e;
		}

	} // end ScanHeader(.) constructor


	/**
	 * The ScanHeader as a String.
	 */
	public String toString()
	{
		StringBuilder desc = new StringBuilder();

		// Returns an empty string when spectralSpec is unset.
		if (spectralSpec != null)
		{
			desc.append("<sheader (");

			// header
			desc.append("length=" + header.toString());

			// component count, nsc
			desc.append(" nsc=" + this.componentCount);

			// component specs sequence
			desc.append(" sspecs=");
			for (int i = 0; i < this.componentCount; i++)
				desc.append(components[i].toString());

			// spectral spec object
			desc.append(spectralSpec.toString());

			// clean up
			desc.append(">)");

		}
		return desc.toString();

	} // end toString(.) method

} // end ScanHeader class
