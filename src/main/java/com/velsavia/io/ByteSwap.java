package com.velsavia.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte-order conversions of primitive values and byte arrays.
 */
public final class ByteSwap
{
	/**
	 * Not instantiable.
	 */
	private ByteSwap()
	{
	}

	/**
	 * Swaps the two bytes of a short.
	 * @param value the value.
	 * @return the value with its bytes swapped.
	 */
	public static short Short(short value)
	{
		return java.lang.Short.reverseBytes(value);
	}

	/**
	 * Swaps the four bytes of an int.
	 * @param value the value.
	 * @return the value with its bytes reversed.
	 */
	public static int Integer(int value)
	{
		return java.lang.Integer.reverseBytes(value);
	}

	/**
	 * Converts bytes in the given order into shorts.
	 * @param bytes the bytes, two for each value.
	 * @param nValues the number of shorts to convert.
	 * @param byteOrder the byte order of the bytes.
	 * @return the shorts.
	 */
	public static short[] Short(byte[] bytes, int nValues, ByteOrder byteOrder)
	{
		short[] values = new short[nValues];
		// Only the first 2 * nValues bytes are used, and extra bytes are ignored. A shorter array
		// throws IndexOutOfBoundsException. For example, {0x01, 0x02} in little-endian order gives
		// 0x0201 = 513.
		ByteBuffer.wrap(bytes, 0, 2 * nValues).order(byteOrder).asShortBuffer().get(values);
		return values;
	}

	/**
	 * Converts the first two bytes of an array, in the given order, into an unsigned short.
	 * @param bytes the bytes.
	 * @param byteOrder the byte order of the bytes.
	 * @return the unsigned value (0 to 65535).
	 */
	public static int UShort(byte[] bytes, ByteOrder byteOrder)
	{
		// The mask drops the sign extension of getShort. For example, {0xff, 0xfe} in big-endian
		// order reads as -2 and becomes 65534.
		return ByteBuffer.wrap(bytes, 0, 2).order(byteOrder).getShort() & 0xffff;
	}

	/**
	 * Converts an array of bytes that holds a value most significant byte first into the
	 * given byte order, in place: the array is reversed for little-endian order and left
	 * as it is for big-endian order.
	 * @param bytes the bytes of the value.
	 * @param byteOrder the wanted byte order.
	 */
	public static void swapBytes(byte[] bytes, ByteOrder byteOrder)
	{
		// The input is most significant byte first, which is already big-endian, so only
		// little-endian needs the reversal.
		if (byteOrder != ByteOrder.LITTLE_ENDIAN)
			return;
		// Swaps pairs from both ends until they meet. An odd-length array keeps its middle byte,
		// and an empty array is left untouched.
		for (int i = 0, j = bytes.length - 1; i < j; i++, j--)
		{
			byte b = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = b;
		}
	}
}
