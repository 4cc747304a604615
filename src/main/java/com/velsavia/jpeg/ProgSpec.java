package com.velsavia.jpeg;

/**
 * A class to represent the coding control parameters which come
 * after a scan header.
 */
public class ProgSpec
{
	// Instance variables
	public byte spectralStart = 0;     // spectral selection start
	public byte spectralEnd = 0;       // spectral selection end
	public byte successiveApprox = 0;  // successive approximation bit positions
	public int consumed = 0;       // number of bytes consumed creating this

	/**
	 * Creates a ProgSpec object.
	 *
	 * @param buf    the byte array from which to read data
	 * @param offset the index into the buffer to start from
	 * @throws JpegFormatException on encountering an illegal value
	 */
	public ProgSpec(byte[] buf, int offset)
		throws JpegFormatException
	{

		// consumed object
		consumed = 0;

		// Three bytes, always consumed together.
		try
		{

			// mandatory values
			if (buf.length < (offset + 3))
				throw new JpegFormatException("not a Progspec object: out of data");
			// Stored as signed bytes, so toString shows e.g. 0xff as -1.
			spectralStart = buf[offset + consumed];
			consumed += 1;
			spectralEnd = buf[offset + consumed];
			consumed += 1;
			// isAny accepts any value here.
			successiveApprox = buf[offset + consumed];
			consumed += 1;

			// check values
			if (!ByteClasses.isSpectralStart(spectralStart) ||
				!ByteClasses.isSpectralStart(spectralEnd) ||
				!ByteClasses.isAny(successiveApprox))
				throw new JpegFormatException("not a Progspec object");

		}
		catch (JpegFormatException e)
		{
			throw e;
		}

	} // end ProgSpec(.) method

	/**
	 * Returns a string describing this object.
	 */
	public String toString()
	{
		StringBuilder desc = new StringBuilder("<prog_spec (");
		desc.append("ssstart=").append(spectralStart).
			append(" ssend=").append(spectralEnd).
			append(" approx=").append(successiveApprox);
		desc.append(")>");
		return desc.toString();

	} // end toString(.)

} // end ProgSpec class
