package com.velsavia.multisliceimage.UNC;

import com.velsavia.multisliceimage.PixelDataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The pixel formats of UNC images, each stored in the header as a 4-byte code.
 */
public enum UNCPixFormat
{
	/** Unsigned bytes. */
	UBYTE(1, "unsigned byte", PixelDataType.UBYTE),
	/** Signed 16-bit grey levels. */
	GREY(2, "grey (signed 16-bit)", PixelDataType.SHORT),
	/** Signed 32-bit integers. */
	INT(3, "signed 32-bit integer", PixelDataType.INT),
	/** 32-bit floating point. */
	REAL(4, "real (32-bit float)", PixelDataType.FLOAT),
	/** 64-bit floating point. */
	DOUBLE(5, "double (64-bit float)", PixelDataType.DOUBLE),
	/** Complex pairs of 32-bit floats. */
	COMPLEX(6, "complex (2 x 32-bit float)", PixelDataType.COMPLEX),
	/** RGB colour held as a red, a green and a blue plane. */
	COLOUR(7, "colour (R, G, B by plane)", PixelDataType.RGB_BY_PLANE),
	/** Colour packed as R, G, B, A bytes. */
	COLOURPACKED(8, "colour packed (R, G, B, A)", PixelDataType.COLOURPACKED);

	/** The code stored in the header. */
	private final int code;
	/** The description. */
	private final String description;
	/** The pixel data type held in this format. */
	private final PixelDataType pixelDataType;

	/**
	 * Creates a format.
	 * @param code the header code.
	 * @param description the description.
	 * @param pixelDataType the pixel data type.
	 */
	UNCPixFormat(final int code, final String description, final PixelDataType pixelDataType)
	{
		// The code is what the header holds. Each code must stay unique and unchanged, or files
		// already written would decode as another format.
		this.code = code;
		this.description = description;
		this.pixelDataType = pixelDataType;
	}

	/**
	 * Returns the format that holds a pixel data type.
	 * @param pixelDataType the pixel data type.
	 * @return the format.
	 * @throws UNCException if UNC images cannot hold the type.
	 */
	public static UNCPixFormat getFormat(final PixelDataType pixelDataType)
					throws UNCException
	{
		// This is a linear search in declaration order. Each data type is held by one format only,
		// so the first match is the only match.
		for (UNCPixFormat format : UNCPixFormat.values())
		{
			if (format.pixelDataType == pixelDataType)
			{
				return format;
			}
		}
		throw new UNCException("pixel data type " + pixelDataType + " is not supported in UNC images");
	}

	/**
	 * Reads a format code from a stream.
	 * @param dis the stream, positioned at the code.
	 * @return the format.
	 * @throws IOException if the code cannot be read.
	 * @throws UNCException if the code is not that of a format.
	 */
	public static UNCPixFormat getFormat(final DataInputStream dis)
					throws IOException, UNCException
	{
		// readInt takes 4 big-endian bytes and throws EOFException if fewer remain.
		int code = dis.readInt();
		for (UNCPixFormat format : UNCPixFormat.values())
		{
			if (format.code == code)
			{
				return format;
			}
		}
		// By now the 4 code bytes have been consumed, and the stream is not moved back.
		throw new UNCException("unknown UNC pixel format code " + code);
	}

	/**
	 * Writes the format code to a stream.
	 * @param dos the stream.
	 * @throws IOException if the code cannot be written.
	 */
	public void write(final DataOutputStream dos)
					throws IOException
	{
		// The code is written as 4 big-endian bytes, the same layout that getFormat reads back.
		dos.writeInt(this.code);
	}

	/**
	 * Returns the pixel data type held in this format.
	 * @return the pixel data type.
	 */
	public PixelDataType getPixelDataType()
	{
		return this.pixelDataType;
	}

	/**
	 * Returns the description of the format.
	 * @return the description.
	 */
	@Override
	public String toString()
	{
		// This gives the description, not the constant name, so code that needs the name for
		// valueOf must use name().
		return this.description;
	}
}
