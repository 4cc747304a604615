package com.velsavia.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads primitive values and arrays of them, in a given byte order, from input streams
 * and random-access files.
 */
public final class Input
{
	/**
	 * Not instantiable.
	 */
	private Input()
	{
	}

	/**
	 * Reads exactly {@code n} bytes from a stream.
	 * @param in the stream.
	 * @param n the number of bytes.
	 * @return the bytes.
	 * @throws IOException on an I/O error or at the end of the stream.
	 */
	private static byte[] read(InputStream in, int n)
		throws IOException
	{
		// A negative n throws NegativeArraySizeException before anything is read.
		byte[] b = new byte[n];
		// An existing DataInputStream is reused instead of being wrapped again. DataInputStream
		// adds no buffer of its own, so no bytes beyond n are taken from the underlying stream.
		DataInputStream dis = (in instanceof DataInputStream) ? (DataInputStream) in : new DataInputStream(in);
		// readFully blocks until all n bytes arrive. It throws EOFException if the stream ends
		// first, and any bytes already read are consumed and lost.
		dis.readFully(b);
		return b;
	}

	/**
	 * Reads exactly {@code n} bytes from a random-access file.
	 * @param raf the file.
	 * @param n the number of bytes.
	 * @return the bytes.
	 * @throws IOException on an I/O error or at the end of the file.
	 */
	private static byte[] read(RandomAccessFile raf, int n)
		throws IOException
	{
		byte[] b = new byte[n];
		// The file pointer advances by n. As with streams, a file ending early gives EOFException.
		raf.readFully(b);
		return b;
	}

	/**
	 * Wraps bytes in a buffer of the given order.
	 * @param b the bytes.
	 * @param bo the byte order.
	 * @return the buffer.
	 */
	private static ByteBuffer buf(byte[] b, ByteOrder bo)
	{
		// The buffer shares the array rather than copying it. The byte order only decides how
		// multi-byte values are assembled from it.
		return ByteBuffer.wrap(b).order(bo);
	}

	/**
	 * Reads a signed short.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static short Short(InputStream in, ByteOrder bo) throws IOException { return buf(read(in, 2), bo).getShort(); }

	/**
	 * Reads a signed short.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static short Short(RandomAccessFile raf, ByteOrder bo) throws IOException { return buf(read(raf, 2), bo).getShort(); }

	/**
	 * Reads an unsigned short.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @return the value, 0 to 65535.
	 * @throws IOException on an I/O error.
	 */
	public static int UShort(InputStream in, ByteOrder bo) throws IOException { return Short(in, bo) & 0xffff; }

	/**
	 * Reads an unsigned short.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the value, 0 to 65535.
	 * @throws IOException on an I/O error.
	 */
	public static int UShort(RandomAccessFile raf, ByteOrder bo) throws IOException { return Short(raf, bo) & 0xffff; }

	/**
	 * Reads a signed int.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static int Integer(InputStream in, ByteOrder bo) throws IOException { return buf(read(in, 4), bo).getInt(); }

	/**
	 * Reads a signed int.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static int Integer(RandomAccessFile raf, ByteOrder bo) throws IOException { return buf(read(raf, 4), bo).getInt(); }

	/**
	 * Reads an unsigned int.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @return the value, 0 to 4294967295.
	 * @throws IOException on an I/O error.
	 */
	public static long UInteger(InputStream in, ByteOrder bo) throws IOException { return Integer(in, bo) & 0xffffffffL; }

	/**
	 * Reads an unsigned int.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the value, 0 to 4294967295.
	 * @throws IOException on an I/O error.
	 */
	public static long UInteger(RandomAccessFile raf, ByteOrder bo) throws IOException { return Integer(raf, bo) & 0xffffffffL; }

	/**
	 * Reads a float.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static float Float(InputStream in, ByteOrder bo) throws IOException { return buf(read(in, 4), bo).getFloat(); }

	/**
	 * Reads a float.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static float Float(RandomAccessFile raf, ByteOrder bo) throws IOException { return buf(read(raf, 4), bo).getFloat(); }

	/**
	 * Reads a double.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static double Double(InputStream in, ByteOrder bo) throws IOException { return buf(read(in, 8), bo).getDouble(); }

	/**
	 * Reads a double.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @return the value.
	 * @throws IOException on an I/O error.
	 */
	public static double Double(RandomAccessFile raf, ByteOrder bo) throws IOException { return buf(read(raf, 8), bo).getDouble(); }

	/**
	 * Reads bytes.
	 * @param in the stream.
	 * @param n the number of bytes.
	 * @return the bytes.
	 * @throws IOException on an I/O error.
	 */
	public static byte[] ByteArray(InputStream in, int n) throws IOException { return read(in, n); }

	/**
	 * Reads bytes.
	 * @param raf the file.
	 * @param n the number of bytes.
	 * @return the bytes.
	 * @throws IOException on an I/O error.
	 */
	public static byte[] ByteArray(RandomAccessFile raf, int n) throws IOException { return read(raf, n); }

	/**
	 * Reads shorts.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param n the number of values.
	 * @return the values.
	 * @throws IOException on an I/O error.
	 */
	public static short[] ShortArray(InputStream in, ByteOrder bo, int n) throws IOException { return ShortArray(in, bo, new short[n]); }

	/**
	 * Reads shorts into an array, filling it.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static short[] ShortArray(InputStream in, ByteOrder bo, short[] a) throws IOException { buf(read(in, 2 * a.length), bo).asShortBuffer().get(a); return a; }

	/**
	 * Reads shorts into an array, filling it.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static short[] ShortArray(RandomAccessFile raf, ByteOrder bo, short[] a) throws IOException { buf(read(raf, 2 * a.length), bo).asShortBuffer().get(a); return a; }

	/**
	 * Reads ints.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param n the number of values.
	 * @return the values.
	 * @throws IOException on an I/O error.
	 */
	public static int[] IntArray(InputStream in, ByteOrder bo, int n) throws IOException { return IntArray(in, bo, new int[n]); }

	/**
	 * Reads ints into an array, filling it.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static int[] IntArray(InputStream in, ByteOrder bo, int[] a) throws IOException { buf(read(in, 4 * a.length), bo).asIntBuffer().get(a); return a; }

	/**
	 * Reads ints into an array, filling it.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static int[] IntArray(RandomAccessFile raf, ByteOrder bo, int[] a) throws IOException { buf(read(raf, 4 * a.length), bo).asIntBuffer().get(a); return a; }

	/**
	 * Reads longs.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param n the number of values.
	 * @return the values.
	 * @throws IOException on an I/O error.
	 */
	public static long[] LongArray(InputStream in, ByteOrder bo, int n) throws IOException { long[] a = new long[n]; buf(read(in, 8 * n), bo).asLongBuffer().get(a); return a; }

	/**
	 * Reads floats.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param n the number of values.
	 * @return the values.
	 * @throws IOException on an I/O error.
	 */
	public static float[] FloatArray(InputStream in, ByteOrder bo, int n) throws IOException { return FloatArray(in, bo, new float[n]); }

	/**
	 * Reads floats into an array, filling it.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static float[] FloatArray(InputStream in, ByteOrder bo, float[] a) throws IOException { buf(read(in, 4 * a.length), bo).asFloatBuffer().get(a); return a; }

	/**
	 * Reads floats into an array, filling it.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static float[] FloatArray(RandomAccessFile raf, ByteOrder bo, float[] a) throws IOException { buf(read(raf, 4 * a.length), bo).asFloatBuffer().get(a); return a; }

	/**
	 * Reads doubles.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param n the number of values.
	 * @return the values.
	 * @throws IOException on an I/O error.
	 */
	public static double[] DoubleArray(InputStream in, ByteOrder bo, int n) throws IOException { return DoubleArray(in, bo, new double[n]); }

	/**
	 * Reads doubles into an array, filling it.
	 * @param in the stream.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static double[] DoubleArray(InputStream in, ByteOrder bo, double[] a) throws IOException { buf(read(in, 8 * a.length), bo).asDoubleBuffer().get(a); return a; }

	/**
	 * Reads doubles into an array, filling it.
	 * @param raf the file.
	 * @param bo the byte order.
	 * @param a the array to fill.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static double[] DoubleArray(RandomAccessFile raf, ByteOrder bo, double[] a) throws IOException { buf(read(raf, 8 * a.length), bo).asDoubleBuffer().get(a); return a; }

	/**
	 * Reads binary (1-bit) pixels, packed most significant bit first, into an array,
	 * starting at the file pointer and the given bit of that byte.
	 * @param raf the file, positioned at the byte that holds the first pixel.
	 * @param a the array to fill.
	 * @param bitOff the bit offset (0 to 7) of the first pixel in its byte.
	 * @return the array.
	 * @throws IOException on an I/O error.
	 */
	public static boolean[] BooleanArray(RandomAccessFile raf, boolean[] a, int bitOff)
		throws IOException
	{
		// Reads every byte from the one holding bit bitOff to the one holding the last pixel,
		// rounded up. For example, bitOff 3 with 10 pixels gives (3 + 10 + 7) / 8 = 2 bytes. An
		// empty array with bitOff 3 still reads one byte. The file pointer is left after the last
		// byte read.
		byte[] b = read(raf, (bitOff + a.length + 7) / 8);
		for (int i = 0; i < a.length; i++)
		{
			// The bit index counts from the most significant bit of the first byte read.
			int bit = bitOff + i;
			// bit >> 3 picks the byte and bit & 7 the position from its top. For example, bit 11
			// is byte 1 with mask 0x80 >> 3 = 0x10.
			a[i] = (b[bit >> 3] & (0x80 >> (bit & 7))) != 0;
		}
		return a;
	}
}
