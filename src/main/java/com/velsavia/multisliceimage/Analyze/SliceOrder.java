package com.velsavia.multisliceimage.Analyze;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The NIfTI-1 slice acquisition order (<code>slice_code</code>), one byte in the header.
 */
public enum SliceOrder
{
	/** The order is not set. */
	UNSET((byte)0, "unset"),
	/** Sequential, increasing. */
	SEQ_INC((byte)1, "sequential increasing"),
	/** Sequential, decreasing. */
	SEQ_DEC((byte)2, "sequential decreasing"),
	/** Alternating, increasing, starting at the first slice. */
	ALT_INC((byte)3, "alternating increasing"),
	/** Alternating, decreasing, starting at the last slice. */
	ALT_DEC((byte)4, "alternating decreasing"),
	/** Alternating, increasing, starting at the second slice. */
	ALT_INC2((byte)5, "alternating increasing, second slice first"),
	/** Alternating, decreasing, starting at the second-last slice. */
	ALT_DEC2((byte)6, "alternating decreasing, second-last slice first");

	/** The code stored in the header. */
	private final byte code;
	/** The description. */
	private final String description;

	/**
	 * Creates an order.
	 * @param code the header code.
	 * @param description the description.
	 */
	SliceOrder(final byte code, final String description)
	{
		this.code = code;
		this.description = description;
	}

	/**
	 * Returns the order for a code; an unknown code gives UNSET.
	 * @param code the code.
	 * @return the order.
	 */
	private static SliceOrder getOrder(final int code)
	{
		// A linear search over the seven constants. Codes outside 0 to 6 fall through to UNSET, so
		// an unknown code read from a file is written back as 0.
		for (SliceOrder order : SliceOrder.values())
		{
			if (order.code == code)
			{
				return order;
			}
		}
		return UNSET;
	}

	/**
	 * Reads the order byte from a stream.
	 * @param inputStream the stream, positioned at the byte.
	 * @return the order.
	 * @throws IOException if the byte cannot be read.
	 */
	public static SliceOrder getOrder(final InputStream inputStream)
					throws IOException
	{
		// read() gives 0 to 255, or -1 at the end of the stream, so the end must be caught before
		// the cast.
		int b = inputStream.read();
		if (b < 0)
		{
			throw new IOException("end of stream reading slice order");
		}
		// The cast turns 128 to 255 into negative values. These match no code and give UNSET, like
		// any other unknown code.
		return SliceOrder.getOrder((byte)b);
	}

	/**
	 * Reads the order byte from a file.
	 * @param raf the file, positioned at the byte.
	 * @return the order.
	 * @throws IOException if the byte cannot be read.
	 */
	public static SliceOrder getOrder(final RandomAccessFile raf)
					throws IOException
	{
		// readByte() throws EOFException at the end of the file, so no separate end check is
		// needed.
		return SliceOrder.getOrder(raf.readByte());
	}

	/**
	 * Writes the order byte to a stream.
	 * @param outputStream the stream.
	 * @throws IOException if the byte cannot be written.
	 */
	public void write(final OutputStream outputStream)
					throws IOException
	{
		// write(int) keeps only the low 8 bits of the widened byte, so the code is written
		// unchanged.
		outputStream.write(this.code);
	}

	/**
	 * Writes the order byte to a file.
	 * @param raf the file.
	 * @throws IOException if the byte cannot be written.
	 */
	public void write(final RandomAccessFile raf)
					throws IOException
	{
		raf.write(this.code);
	}

	/**
	 * Returns the description of the order.
	 * @return the description.
	 */
	@Override
	public String toString()
	{
		return this.description;
	}
}
