package com.velsavia.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes primitive values and arrays of them, in a given byte order, to output streams
 * and random-access files. Each method returns the number of bytes written.
 */
public final class Output
{
	/**
	 * Not instantiable.
	 */
	private Output()
	{
	}

	/**
	 * Makes a buffer of the given size and order.
	 * @param n the number of bytes.
	 * @param bo the byte order.
	 * @return the buffer.
	 */
	private static ByteBuffer buf(int n, ByteOrder bo)
	{
		// allocate gives a zero-filled heap buffer with a backing array, which write relies on
		// through array().
		return ByteBuffer.allocate(n).order(bo);
	}

	/**
	 * Writes a buffer's bytes to a stream.
	 * @param b the buffer.
	 * @param out the stream.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	private static int write(ByteBuffer b, OutputStream out)
		throws IOException
	{
		// The whole backing array is written whatever the buffer's position, so the bytes already
		// put are all sent. The capacity is therefore the exact count written.
		out.write(b.array());
		return b.capacity();
	}

	/**
	 * Writes a buffer's bytes to a random-access file.
	 * @param b the buffer.
	 * @param raf the file.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	private static int write(ByteBuffer b, RandomAccessFile raf)
		throws IOException
	{
		// Writes at the current file pointer and advances it by the capacity, extending the file
		// if needed.
		raf.write(b.array());
		return b.capacity();
	}

	/**
	 * Writes a short.
	 * @param v the value.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Short(short v, OutputStream out, ByteOrder bo) throws IOException { return write(buf(2, bo).putShort(v), out); }

	/**
	 * Writes a short.
	 * @param v the value.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Short(short v, RandomAccessFile raf, ByteOrder bo) throws IOException { return write(buf(2, bo).putShort(v), raf); }

	/**
	 * Writes an unsigned short (the low 16 bits of the value).
	 * @param v the value.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int UShort(int v, OutputStream out, ByteOrder bo) throws IOException { return Short((short) v, out, bo); }

	/**
	 * Writes an unsigned short (the low 16 bits of the value).
	 * @param v the value.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int UShort(int v, RandomAccessFile raf, ByteOrder bo) throws IOException { return Short((short) v, raf, bo); }

	/**
	 * Writes an int.
	 * @param v the value.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Integer(int v, OutputStream out, ByteOrder bo) throws IOException { return write(buf(4, bo).putInt(v), out); }

	/**
	 * Writes an int.
	 * @param v the value.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Integer(int v, RandomAccessFile raf, ByteOrder bo) throws IOException { return write(buf(4, bo).putInt(v), raf); }

	/**
	 * Writes a float.
	 * @param v the value.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Float(float v, OutputStream out, ByteOrder bo) throws IOException { return write(buf(4, bo).putFloat(v), out); }

	/**
	 * Writes a float.
	 * @param v the value.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Float(float v, RandomAccessFile raf, ByteOrder bo) throws IOException { return write(buf(4, bo).putFloat(v), raf); }

	/**
	 * Writes a double.
	 * @param v the value.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Double(double v, OutputStream out, ByteOrder bo) throws IOException { return write(buf(8, bo).putDouble(v), out); }

	/**
	 * Writes a double.
	 * @param v the value.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int Double(double v, RandomAccessFile raf, ByteOrder bo) throws IOException { return write(buf(8, bo).putDouble(v), raf); }

	/**
	 * Writes floats.
	 * @param a the values.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int FloatArray(float[] a, OutputStream out, ByteOrder bo)
		throws IOException
	{
		// Each float takes 4 bytes, so 3 values give 12. A large array can overflow 4 * a.length.
		ByteBuffer b = buf(4 * a.length, bo);
		// The view writes into b's array in b's byte order. Its own position is separate and does
		// not affect what write sends.
		b.asFloatBuffer().put(a);
		return write(b, out);
	}

	/**
	 * Writes floats.
	 * @param a the values.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int FloatArray(float[] a, RandomAccessFile raf, ByteOrder bo)
		throws IOException
	{
		ByteBuffer b = buf(4 * a.length, bo);
		b.asFloatBuffer().put(a);
		return write(b, raf);
	}

	/**
	 * Writes doubles.
	 * @param a the values.
	 * @param out the stream.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int DoubleArray(double[] a, OutputStream out, ByteOrder bo)
		throws IOException
	{
		ByteBuffer b = buf(8 * a.length, bo);
		// The double view shares b's array and order the same way. Each value takes 8 bytes.
		b.asDoubleBuffer().put(a);
		return write(b, out);
	}

	/**
	 * Writes doubles.
	 * @param a the values.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int DoubleArray(double[] a, RandomAccessFile raf, ByteOrder bo)
		throws IOException
	{
		ByteBuffer b = buf(8 * a.length, bo);
		b.asDoubleBuffer().put(a);
		return write(b, raf);
	}

	/**
	 * Writes binary (1-bit) pixels, packed most significant bit first, starting at the file
	 * pointer and the given bit of that byte. The other bits of the first and last bytes
	 * are kept as they are in the file.
	 * @param a the pixels.
	 * @param raf the file, positioned at the byte that holds the first pixel.
	 * @param bitOff the bit offset (0 to 7) of the first pixel in its byte.
	 * @return the number of bytes written.
	 * @throws IOException on an I/O error.
	 */
	public static int BooleanArray(boolean[] a, RandomAccessFile raf, int bitOff)
		throws IOException
	{
		// The start is kept because reading the existing bytes moves the pointer, and the write
		// must land on the same bytes.
		long start = raf.getFilePointer();
		// The byte count matches Input.BooleanArray, so pixels written here read back at the same
		// bit offsets.
		byte[] b = new byte[(bitOff + a.length + 7) / 8];
		// read the existing bytes (as far as the file goes) so that neighbouring pixels are kept
		int nRead = 0;
		// read may return fewer bytes than asked, so this loops. It stops at the end of the file,
		// leaving the remaining bytes zero, so bits past the old end are written as zero and the
		// file grows.
		while (nRead < b.length)
		{
			int n = raf.read(b, nRead, b.length - nRead);
			if (n < 0)
				break;
			nRead += n;
		}
		for (int i = 0; i < a.length; i++)
		{
			int bit = bitOff + i;
			// Only the pixel's own bit is set or cleared, so the other pixels sharing its first
			// and last bytes keep their values.
			if (a[i])
				b[bit >> 3] |= (byte) (0x80 >> (bit & 7));
			else
				b[bit >> 3] &= (byte) ~(0x80 >> (bit & 7));
		}
		// The write goes back to the start. Afterwards the pointer is at start plus b.length.
		raf.seek(start);
		raf.write(b);
		// Counts every byte touched, including partly used first and last bytes.
		return b.length;
	}
}
