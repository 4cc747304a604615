package com.velsavia.jpeg;

/**
 * A class to represent the Frame header grammar.
 * This basically allows the Frame header grammar to be held in memory.
 */
public class FrameHeader
{
	public SegmentHeader segmentHeader = null;   // the segment header object
	public short precision = 0;              // source image sample precision
	public SegmentHeader lineCount = null;       // # lines in source image
	public SegmentHeader lineLength = null;      // # samples per line in source image
	public short componentCount = 0;         // # of src components
	public ComponentSpec[] components = null;  // component specs
	public int consumed = 0;
	// number of bytes consumed creating this

	public FrameHeader(byte[] buf, int offset)
		throws JpegFormatException
	{
		// initialize
		consumed = 0;

		// Fields are read strictly in stream order, each at offset + consumed, so consumed ends
		// just past the frame header.
		try
		{

			// create segmentheader object
			this.segmentHeader = new SegmentHeader(buf, offset + consumed);
			consumed += this.segmentHeader.headerLength;

			// get precision
			if (buf.length < (offset + consumed))
				throw new JpegFormatException("not a FrameHeader object: out of data.");
			// Java bytes are signed; adding 256 maps e.g. -1 (0xff) to 255.
			this.precision = (short)buf[offset + consumed];
			if (this.precision < 0) this.precision = (short)(this.precision + 256); // unsign
			consumed++;

			// read in the # lines
			this.lineCount = new SegmentHeader(buf, offset + consumed);
			consumed += this.lineCount.headerLength;

			// read in the #samples/line
			this.lineLength = new SegmentHeader(buf, offset + consumed);
			consumed += this.lineLength.headerLength;

			// read in the component count (always less than 255)
			if (buf.length < (offset + consumed))
				throw new JpegFormatException("not a FrameHeader object: out of data.");
			// Only single-component frames are accepted; any other count, including 0, throws
			// here.
			this.componentCount = (short)buf[offset + consumed];
			if (this.componentCount != 1)
				throw new JpegFormatException("frames with " + componentCount + " components not implemented");
			consumed++;

			// null sequence
			if (this.componentCount == 0)
				throw new JpegFormatException("not a FrameHeader object (nfc = 0)");

			// read in the sequence(componentSpec_(1)...componentSpec_(nf))
			this.components = new ComponentSpec[this.componentCount];
			for (int i = 0; i < this.componentCount; i++)
			{
				// Each ComponentSpec reports its own length, which advances consumed to the next
				// spec.
				this.components[i] = new ComponentSpec(buf, offset + consumed);
				consumed += this.components[i].length;
			}

		}
		catch (JpegFormatException e)
		{
			throw e;
		}

	} // end FrameHeader(.) constructor

	/**
	 * Returns the number of pixels described by the frame header.
	 */
	public int pixelCount()
	{
		// The product of the length fields of the two SegmentHeaders read for line count and
		// samples per line.
		return lineCount.length * lineLength.length;
	}

	/**
	 * Returns a String which describes this object.
	 */
	public String toString()
	{
		// header
		StringBuilder desc = new StringBuilder("<fparms (" +
			"len=" + this.segmentHeader.toString() + " prec= " + this.precision +
			" nlines=" + this.lineCount.toString() +
			" linelen=" + this.lineLength.toString() +
			" nfc=" + this.componentCount + " fspecs=");

		// component spec sequence
		for (int i = 0; i < this.componentCount; i++)
			desc.append(this.components[i].toString());

		// clean up
		desc.append(")>");
		return desc.toString();

	} // end toString() method

} // end Frameheader class
