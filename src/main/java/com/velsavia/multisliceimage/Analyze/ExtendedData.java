package com.velsavia.multisliceimage.Analyze;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

/**
 * A NIfTI-1 header extension: an 8-byte header (<code>esize</code>, the whole size of the
 * extension in bytes, and <code>ecode</code>, the kind of data) followed by
 * <code>esize - 8</code> bytes of data. Extensions with code {@link InfoExtendedData#CODE} hold
 * the image's information as XML; others are kept as raw bytes.
 */
public abstract class ExtendedData implements Cloneable
{
	/** The number of bytes of the extension header (esize and ecode). */
	static final int HEADER_SIZE = 8;

	/** The number of bytes of data that follow the header. */
	private int size;
	/** The extension code (ecode). */
	private final int code;

	/**
	 * Creates an extension whose size is not known yet.
	 * @param code the extension code.
	 */
	ExtendedData(final int code)
	{
		// The data size stays 0 until setSize is called, and getSize does not depend on it.
		this(0, code);
	}

	/**
	 * Creates an extension.
	 * @param size the number of bytes of data that follow the header.
	 * @param code the extension code.
	 */
	ExtendedData(final int size, final int code)
	{
		// size counts only the data bytes. esize, as written, adds HEADER_SIZE.
		this.size = size;
		this.code = code;
	}

	/**
	 * Sets the number of bytes of data that follow the header.
	 * @param size the number of data bytes.
	 */
	void setSize(final int size)
	{
		this.size = size;
	}

	/**
	 * Returns the extension code.
	 * @return the code.
	 */
	public int getCode()
	{
		return this.code;
	}

	/**
	 * Gets the whole size of the extension as written (esize): header and data.
	 * @return the size in bytes.
	 * @throws IOException if the extension cannot be rendered to find its size.
	 */
	public int getSize()
					throws IOException
	{
		// Renders the whole extension into memory to count its bytes, so every call costs a full
		// write. The byte order does not change the length.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		this.write(bytes, ByteOrder.LITTLE_ENDIAN);
		return bytes.size();
	}

	/**
	 * Writes the 8-byte header of the extension to a file, and then, if asked, its data.
	 * @param file the file.
	 * @param bo the byte order.
	 * @param withData whether the data is written too.
	 * @throws IOException if the file cannot be written.
	 */
	void write(final RandomAccessFile file, final ByteOrder bo, final boolean withData)
					throws IOException
	{
		if (withData)
		{
			// The abstract write must write the header itself by calling this with withData false.
			// Calling it with true would recurse without end.
			this.write(file, bo);
			return;
		}
		// esize covers header and data. For example, 24 data bytes give esize 32.
		Output.Integer(this.size + HEADER_SIZE, file, bo);
		Output.Integer(this.code, file, bo);
	}

	/**
	 * Writes the 8-byte header of the extension to a stream, and then, if asked, its data.
	 * @param os the stream.
	 * @param bo the byte order.
	 * @param withData whether the data is written too.
	 * @throws IOException if the stream cannot be written.
	 */
	void write(final OutputStream os, final ByteOrder bo, final boolean withData)
					throws IOException
	{
		if (withData)
		{
			this.write(os, bo);
			return;
		}
		Output.Integer(this.size + HEADER_SIZE, os, bo);
		Output.Integer(this.code, os, bo);
	}

	/**
	 * Writes the whole extension, header and data, to a file.
	 * @param file the file.
	 * @param bo the byte order.
	 * @throws IOException if the file cannot be written.
	 */
	abstract void write(RandomAccessFile file, ByteOrder bo) throws IOException;

	/**
	 * Writes the whole extension, header and data, to a stream.
	 * @param os the stream.
	 * @param bo the byte order.
	 * @throws IOException if the stream cannot be written.
	 */
	abstract void write(OutputStream os, ByteOrder bo) throws IOException;

	/**
	 * Describes the extension.
	 * @param asHTML whether the description is HTML.
	 * @return the description.
	 */
	abstract String toString(boolean asHTML);

	/**
	 * Copies the extension.
	 * @return the copy.
	 */
	@Override
	public Object clone()
					throws CloneNotSupportedException
	{
		// This copy is shallow. Subclasses holding arrays copy them themselves.
		return super.clone();
	}

	/**
	 * Reads the extensions from a file, up to a number of bytes or the end of the file.
	 * @param raf the file, positioned at the first extension.
	 * @param bo the byte order.
	 * @param maxBytes the number of bytes that the extensions take at most.
	 * @return the extensions read.
	 * @throws IOException if an extension cannot be read.
	 */
	public static List<ExtendedData> getExtendedData(final RandomAccessFile raf, final ByteOrder bo,
													 final int maxBytes)
					throws IOException
	{
		List<ExtendedData> list = new LinkedList<ExtendedData>();
		// A long, so subtracting sizes cannot overflow the int budget.
		long remaining = maxBytes;
		// Stops once fewer than 8 bytes remain in the budget or the file.
		while (remaining >= HEADER_SIZE && raf.getFilePointer() + HEADER_SIZE <= raf.length())
		{
			int esize = Input.Integer(raf, bo);
			int ecode = Input.Integer(raf, bo);
			// An invalid or truncated extension ends the list quietly, keeping those already read.
			// Its 8 header bytes have already been consumed.
			if (esize < HEADER_SIZE || esize > remaining || raf.getFilePointer() + esize - HEADER_SIZE > raf.length())
			{
				break;
			}
			if (ecode == InfoExtendedData.CODE)
			{
				list.add(new InfoExtendedData(raf, esize - HEADER_SIZE));
			}
			else
			{
				list.add(new RawExtendedData(ecode, Input.ByteArray(raf, esize - HEADER_SIZE)));
			}
			// Safe from going negative, since esize <= remaining was checked.
			remaining -= esize;
		}
		return list;
	}

	/**
	 * Reads the extensions from a stream, up to a number of bytes or the end of the stream.
	 * @param is the stream, positioned at the first extension.
	 * @param bo the byte order.
	 * @param maxBytes the number of bytes that the extensions take at most.
	 * @return the extensions read.
	 * @throws IOException if an extension cannot be read.
	 */
	public static List<ExtendedData> getExtendedData(final InputStream is, final ByteOrder bo, final int maxBytes)
					throws IOException
	{
		List<ExtendedData> list = new LinkedList<ExtendedData>();
		long remaining = maxBytes;
		while (remaining >= HEADER_SIZE)
		{
			int esize;
			int ecode;
			try
			{
				esize = Input.Integer(is, bo);
				ecode = Input.Integer(is, bo);
			}
			catch (EOFException e)
			{
				// Reaching the end of the stream before an extension header ends the list without
				// error.
				break;
			}
			if (esize < HEADER_SIZE || esize > remaining)
			{
				// Unlike the file version, a bad size here throws, because a stream cannot check
				// what is left.
				throw new IOException("invalid NIfTI extension size " + esize);
			}
			if (ecode == InfoExtendedData.CODE)
			{
				list.add(new InfoExtendedData(is, esize - HEADER_SIZE));
			}
			else
			{
				list.add(new RawExtendedData(ecode, Input.ByteArray(is, esize - HEADER_SIZE)));
			}
			remaining -= esize;
		}
		return list;
	}

	/**
	 * Writes a list of extensions to a stream.
	 * @param list the extensions.
	 * @param os the stream.
	 * @param bo the byte order.
	 * @throws IOException if the stream cannot be written.
	 */
	public static void write(final List list, final OutputStream os, final ByteOrder bo)
					throws IOException
	{
		for (Object ed : list)
		{
			((ExtendedData) ed).write(os, bo);
		}
	}

	/**
	 * Writes a list of extensions to a file.
	 * @param list the extensions.
	 * @param file the file.
	 * @param bo the byte order.
	 * @throws IOException if the file cannot be written.
	 */
	public static void write(final List list, final RandomAccessFile file, final ByteOrder bo)
					throws IOException
	{
		for (Object ed : list)
		{
			((ExtendedData) ed).write(file, bo);
		}
	}

	/**
	 * An extension whose data this program does not interpret: kept as raw bytes.
	 */
	private static final class RawExtendedData extends ExtendedData
	{
		/** The data bytes. */
		private byte[] data;

		/**
		 * Creates the extension.
		 * @param code the extension code.
		 * @param data the data bytes.
		 */
		RawExtendedData(final int code, final byte[] data)
		{
			// size is taken from the data, so the written esize always matches the bytes written
			// after it.
			super(data.length, code);
			this.data = data;
		}

		@Override
		void write(final RandomAccessFile file, final ByteOrder bo)
						throws IOException
		{
			this.write(file, bo, false);
			file.write(this.data);
		}

		@Override
		void write(final OutputStream os, final ByteOrder bo)
						throws IOException
		{
			this.write(os, bo, false);
			os.write(this.data);
		}

		@Override
		String toString(final boolean asHTML)
		{
			return "extension code " + this.getCode() + ", " + this.data.length + " bytes";
		}

		@Override
		public Object clone()
						throws CloneNotSupportedException
		{
			RawExtendedData copy = (RawExtendedData) super.clone();
			// The data array is copied so that a clone and its original never share it.
			copy.data = this.data.clone();
			return copy;
		}
	}
}
