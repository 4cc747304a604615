package com.velsavia.multisliceimage.Analyze;

import com.velsavia.platform.ExitCode;
import com.velsavia.io.Input;
import com.velsavia.io.Output;
import com.velsavia.multisliceimage.PixelDataType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.EnumSet;

/**
 * Enumeration of pixel data formats supported in Analyze images.
 */
public enum ANZPixFormat
{
	/**
	 * Codes must stay unique, because getFormat(short) returns the first constant with a matching
	 * code. getFormat(PixelDataType) likewise returns the first constant in this order whose
	 * PixelDataType matches.
	 */
	UNKNOWN((short) 0, "unknown", "UNKNOWN", PixelDataType.UNDEFINED),
	BINARY((short) 1, "Binary (1-bit)", "BINARY", PixelDataType.BINARY),
	UBYTE((short) 2, "Unsigned Byte (8-bit)", "CHAR", PixelDataType.UBYTE),
	SHORT((short) 4, "Signed Short (16-bit)", "SHORT", PixelDataType.SHORT),
	INT((short) 8, "Signed Int (32-bit)", "INT", PixelDataType.INT),
	FLOAT((short) 16, "Float (32-bit)", "FLOAT", PixelDataType.FLOAT),
	COMPLEX((short) 32, "Complex (64-bits per pixel)", "COMPLEX", PixelDataType.COMPLEX),
	DOUBLE((short) 64, "Double (64-bit)", "DOUBLE", PixelDataType.DOUBLE),
	RGB((short) 128, "R,G,B (24-bit) by plane", "RGB", PixelDataType.RGB_BY_PLANE),
	NIFTI_INT8((short) 256, "Signed Byte (8-bit)", "INT8", PixelDataType.BYTE),	// i.e. signed byte
	NIFTI_UINT16((short) 512, "Unsigned Short (16-bit)" , "UINT16", PixelDataType.USHORT),
	NIFTI_UINT32((short) 768, "Unsigned Int (32-bit)" , "UINT32", PixelDataType.UINT),
	NIFTI_INT64((short) 1024, "Signed Long (64-bit)" , "INT64", PixelDataType.LONG),
	NIFTI_UINT64((short) 1280, "Unsigned long (64-bit)" , "UINT64", PixelDataType.ULONG),
	NIFTI_FLOAT128((short) 1536, "Double Double (128-bit)", "FLOAT128", PixelDataType.DOUBLEDOUBLE),
	NIFTI_COMPLEX128((short) 1792, "Double Complex (128-bit)" , "COMPLEX128", PixelDataType.DOUBLECOMPLEX),
	NIFTI_COMPLEX256((short) 2048, "Long Double Complex (256-bit)", "COMPLEX256", PixelDataType.DOUBLEDOUBLECOMPLEX);

	/**
	 * EnumSet.range covers UNKNOWN through RGB inclusive in declaration order, so isAnalyze
	 * depends on every core Analyze constant being declared no later than RGB and every NIFTI
	 * constant after it.
	 */
	private static final EnumSet analyzeFormats = EnumSet.range(UNKNOWN, RGB);

	private short code;
	private String description;
	private String dataTypeName;
	private PixelDataType pixelDataType;

	/**
	 * Private constructor for enumerated types.
	 * @param code the Analyze code for this {@link ANZPixFormat}.
	 * @param dataType the human-readable description for this {@link ANZPixFormat}.
	 * @param dataTypeName the Analyze name for this {@link ANZPixFormat}.
	 * @param pixelDataType the non-Analyze data type.
	 */
	ANZPixFormat(short code, String dataType, String dataTypeName, PixelDataType pixelDataType) {
		this.code = code;
		this.description = dataType;
		this.dataTypeName = dataTypeName;
		this.pixelDataType = pixelDataType;
	} // end of constructor

	/**
	 * Static factory method to create a {@link ANZPixFormat} enum from it's ANALYZE code.
	 * @param	code the Analyze pixel format code.
	 * @return	the corresponding {@link ANZPixFormat} enum.
	 * @throws	ANZException if the supplied code does not correspond to an {@link ANZPixFormat}.
	 */
	static ANZPixFormat getFormat(short code)
	throws ANZException
	{
		ANZPixFormat[] pixs = ANZPixFormat.values();
		for (ANZPixFormat pix: pixs)
			if (code == pix.code)
				return pix;

		// Code 0 is a valid code and returns UNKNOWN rather than reaching this throw.
		throw new ANZException("illegal Analyze pixel format code: " + code);
	} // end of getFormat(short) static factory method

	/**
	 * Static factory method to create a {@link ANZPixFormat} enum from data in an {@link InputStream}.
	 * @param	is is the input stream to get the data from.
	 * @param	endianness is the endianness to read the data in with.
	 * @throws	IOException if there was a problem reading the data.
	 * @return	the corresponding {@link ANZPixFormat} enum.
	 * @throws	ANZException if the supplied code is not equivalent to an {@link ANZPixFormat}.
	 */
	static ANZPixFormat getFormat(InputStream is, ByteOrder endianness)
			throws IOException, ANZException
	{
		// The order must match the file. Bytes 0x02 0x00 read little-endian give 2 (UBYTE), but
		// read big-endian they give 512, which is a valid code (NIFTI_UINT16), so no exception
		// flags the mismatch.
		return getFormat(Input.Short(is, endianness));
	} // end of getFormat(InputStream, ByteOrder) factory method

	/**
	 * Static factory method to create a {@link ANZPixFormat} enum from data in a {@link RandomAccessFile}.
	 * @param	raFile is the {@link RandomAccessFile} to read the data from.
	 * @param	endianness is the endianness to read the data in with.
	 * @throws	IOException if there was a problem reading the data.
	 * @return	the corresponding {@link ANZPixFormat} enum.
	 * @throws	ANZException if the supplied code is not equivalent to an {@link ANZPixFormat}.
	 */
	static ANZPixFormat getFormat(RandomAccessFile raFile, ByteOrder endianness)
			throws IOException, ANZException
	{
		return getFormat(Input.Short(raFile, endianness));
	} // end of getFormat(RandomAccessFile, ByteOrder) factory method

	/**
	 * Writes this {@link ANZPixFormat} to an {@link OutputStream}.
	 * @param	os the {@link OutputStream} to write this {@link ANZPixFormat} to.
	 * @param	endianness the endianness in which to write the short.
	 * @throws	IOException if there was a problem writing the data.
	 */
	void write(OutputStream os, ByteOrder endianness)
	throws IOException
	{
		// Only the 2-byte code is written; the name and description are not.
		Output.Short(this.code, os, endianness);
	} // end of write(OutputStream, ByteOrder) method

	/**
	 * Writes this {@link ANZPixFormat} to a {@link RandomAccessFile}.
	 * @param	raFile the {@link RandomAccessFile} ro write this {@link ANZPixFormat} to.
	 * @param	endianness the endianness in which to write the short.
	 * @throws	IOException if there was a problem writing the data.
	 */
	void write(RandomAccessFile raFile, ByteOrder endianness)
	throws IOException
	{
		Output.Short(this.code, raFile, endianness);
	}

	/**
	 * Return the Analyze data type name (dataTypeName) for this {@link ANZPixFormat}
	 * as a null-padded byte array. No null byte is written at the end of the byte array.
	 */
	byte[] getDataTypeByteArray()
	{
		// The Analyze name field is 10 bytes. "CHAR" becomes 4 bytes plus 6 zero bytes.
		// "COMPLEX128" fills all 10 with no terminator, and any longer name would be cut at 10
		// bytes.
		byte[] byteArray = new byte[10];
		byte[] dataTypeNameInBytes;
		try
		{
			dataTypeNameInBytes = this.dataTypeName.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// shouldn't happen, but just in case
			dataTypeNameInBytes = this.dataTypeName.getBytes();
		}
		int j = 0;
		for (j = 0; (j < dataTypeNameInBytes.length) && (j < byteArray.length); j++)
			byteArray[j] = dataTypeNameInBytes[j];
		for (; j < byteArray.length; j++)
			byteArray[j] = 0;

		return byteArray;
	} // end of getDataTypeByteArray() method

	/**
	 * Gets the PixelDataType equivalent to the ANZPixFormat enumerated type.
	 *
	 * @return the PixelDataType.
	 */
	public PixelDataType getPixelDataType() { return this.pixelDataType; }

	/**
	 * Get ANZPixFormat from pixelDataType.
	 * @param pixelDataType the PixelDataType
	 * @return the ANZPixFormat
	 * @throws ANZException if there is no corresponding ANZPixFormat.
	 */
	public static ANZPixFormat getFormat(PixelDataType pixelDataType)
		throws ANZException
	{
		ANZPixFormat[] pixs = ANZPixFormat.values();
		for (ANZPixFormat anzPixFormat: pixs)
			if (pixelDataType == anzPixFormat.pixelDataType)
				return anzPixFormat;
		// This fallback is reached only when no constant matches exactly, so other colour types
		// map to RGB while RGB_BY_PLANE already matched above. A null argument matches nothing in
		// the loop and throws NullPointerException here.
		if (pixelDataType.isColourType())
			return RGB;

		throw new ANZException("no analyze pixel format corresponding to " + pixelDataType.toString());
	} // end of getFormat() factory method

	/**
	 * Tells if this is an Analyze (as opposed to a wider NIFTI) pixel format.
	 * @return true if this is an Analyze pixel format, false if it is a NIFTI pixel format
	 */
	public boolean isAnalyze() { return analyzeFormats.contains(this); }

	/**
	 * Get a human-readable description of this ANZPixFormat enum.
	 * @return	the description.
	 */
	@Override
	public String toString()
	{
		// This returns the human-readable description, not name(), so valueOf cannot parse it
		// back; the test output uses name() for the identifier.
		return this.description;
	} // end of toString() method

	/**
	 * Testing only.
	 * @param args
	 */
	public static void main(String[] args)
	{
		System.out.println("Testing " + ANZPixFormat.class.getName());
		System.out.println(ANZPixFormat.class.getSimpleName() + " enumerated types are:");
		ANZPixFormat[] pixs = ANZPixFormat.values();
		for (ANZPixFormat pix: pixs)
			System.out.println(pix.name() + ": code=" + pix.code +
					" " + pix.toString() + ". Equivalent " + PixelDataType.class.getSimpleName() + " is " + pix.getPixelDataType() +
					(pix.isAnalyze() ? " (core Analyze)" : "(NIFTI)"));

		System.out.println("Getting " + ANZPixFormat.class.getSimpleName() + " from short codes:");
		// The bound is < rather than <=, because a short at MAX_VALUE wraps to MIN_VALUE on
		// increment and the loop would never end. As a result, 32767 itself is never tried.
		for (short s = Short.MIN_VALUE; s < Short.MAX_VALUE; s++)
		{
			try
			{
				// Most of the 65535 values throw ANZException and are skipped. Only the declared
				// codes go on to the write/read round trip.
				ANZPixFormat anzPixFormat = getFormat(s);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(2);
				DataOutputStream dos = new DataOutputStream(bos);
				ANZPixFormat anzPixFormat2;
				anzPixFormat.write(dos, ByteOrder.LITTLE_ENDIAN);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
				anzPixFormat2 = getFormat(dis, ByteOrder.LITTLE_ENDIAN);
				System.out.println("Code " + s + " gives " + anzPixFormat.name() + " -> " + anzPixFormat2.code
							+ " (" + new String(anzPixFormat2.getDataTypeByteArray()) + ")");
				// After a little-endian write and read-back, the decoded code must equal the
				// starting one.
				if (s != anzPixFormat2.code)
					System.err.println("FAILED: mismatch between codes.");
			}
			catch (ANZException anze)
			{
				// ignore - expected to fail for non-codes.
			}
			catch (IOException ioe)
			{
				System.err.println("FAILED: " + ioe.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
		} // end of for loop over short codes

		System.out.println("Getting " + ANZPixFormat.class.getSimpleName() + " from " + PixelDataType.class.getSimpleName() + ":");
		for (PixelDataType pdt: PixelDataType.values())
		{
			// An unmapped PixelDataType is reported and the test continues; it does not count as a
			// failure.
			try {
				System.out.println(pdt + " -> " + getFormat(pdt));
			}
			catch (ANZException anze)
			{
				System.out.println(pdt + " -> " + anze.getMessage());
			}
		}
		System.out.println(ANZPixFormat.class.getSimpleName() + ": PASSED");
	} // end of main() method

} // end of ANZPixFormat enumerated type
