package com.velsavia.multisliceimage.Analyze;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * The NIfTI-1 coordinate-system codes (<code>qform_code</code> and <code>sform_code</code>),
 * stored as 16-bit integers in the header.
 */
public enum NIFTIXForm
{
	/** Arbitrary coordinates. */
	UNKNOWN((short)0, "unknown"),
	/** Scanner-based anatomical coordinates. */
	SCANNER_ANAT((short)1, "scanner anatomical"),
	/** Coordinates aligned to another file or to an anatomical truth. */
	ALIGNED_ANAT((short)2, "aligned anatomical"),
	/** Talairach-Tournoux atlas coordinates. */
	TALAIRACH((short)3, "Talairach"),
	/** MNI 152 template coordinates. */
	MNI_152((short)4, "MNI 152");

	/** The code stored in the header. */
	private final short code;
	/** The description. */
	private final String description;

	/**
	 * Creates a form.
	 * @param code the header code.
	 * @param description the description.
	 */
	NIFTIXForm(final short code, final String description)
	{
		this.code = code;
		this.description = description;
	}

	/**
	 * Returns the form for a header code; an unknown code gives UNKNOWN.
	 * @param code the code.
	 * @return the form.
	 */
	private static NIFTIXForm getXForm(final short code)
	{
		// A linear scan over the five forms.
		for (NIFTIXForm xForm : NIFTIXForm.values())
		{
			if (xForm.code == code)
			{
				return xForm;
			}
		}
		// An unrecognised code maps to UNKNOWN, so writing it back stores 0 and not the code read.
		return UNKNOWN;
	}

	/**
	 * Reads a form code from a file.
	 * @param raf the file, positioned at the code.
	 * @param byteOrder the byte order of the file.
	 * @return the form.
	 * @throws IOException if the code cannot be read.
	 */
	public static NIFTIXForm getXForm(final RandomAccessFile raf, final ByteOrder byteOrder)
					throws IOException
	{
		// Reads the 16-bit code in the file's byte order and advances the file by 2 bytes.
		return NIFTIXForm.getXForm(Input.Short(raf, byteOrder));
	}

	/**
	 * Reads a form code from a stream.
	 * @param inputStream the stream, positioned at the code.
	 * @param byteOrder the byte order of the stream.
	 * @return the form.
	 * @throws IOException if the code cannot be read.
	 */
	public static NIFTIXForm getXForm(final InputStream inputStream, final ByteOrder byteOrder)
					throws IOException
	{
		return NIFTIXForm.getXForm(Input.Short(inputStream, byteOrder));
	}

	/**
	 * Writes the form code to a stream.
	 * @param outputStream the stream.
	 * @param byteOrder the byte order to write in.
	 * @throws IOException if the code cannot be written.
	 */
	public void write(final OutputStream outputStream, final ByteOrder byteOrder)
					throws IOException
	{
		// Writes exactly 2 bytes in the given byte order, matching what getXForm reads.
		Output.Short(this.code, outputStream, byteOrder);
	}

	/**
	 * Writes the form code to a file.
	 * @param raf the file, positioned where the code goes.
	 * @param byteOrder the byte order to write in.
	 * @throws IOException if the code cannot be written.
	 */
	public void write(final RandomAccessFile raf, final ByteOrder byteOrder)
					throws IOException
	{
		// Writes exactly 2 bytes at the file's current position.
		Output.Short(this.code, raf, byteOrder);
	}

	/**
	 * Returns the description of the form.
	 * @return the description.
	 */
	@Override
	public String toString()
	{
		// Returns the description, not the constant name, so valueOf needs name() and not this.
		return this.description;
	}
}
