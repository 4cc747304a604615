/*
 * Checks that each Output writer and its matching Input reader agree in both byte orders, over a
 * byte stream and over a RandomAccessFile. It also checks exact byte layouts, unsigned reads and
 * bit-packed booleans. Each test writes values, rewinds or rewraps the bytes, then reads them back
 * in the same order and byte order.
 */
package com.velsavia.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Values written by Output read back by Input in both byte orders, as the image headers
 * and pixel arrays use them.
 */
class InputOutputTest
{
	@TempDir
	Path dir;

	@Test
	void streamRoundTripInBothOrders()
		throws IOException
	{
		for (ByteOrder bo : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN})
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Each writer returns the number of bytes it wrote; two floats give 8 and two doubles
			// 16, so the sum is 44 and must equal the stream size.
			int n = Output.Short((short) -2, bytes, bo) + Output.UShort(0xfffe, bytes, bo)
				+ Output.Integer(-123456789, bytes, bo) + Output.Float(1.5e-3f, bytes, bo)
				+ Output.Double(-2.25e100, bytes, bo)
				+ Output.FloatArray(new float[] {1f, -2f}, bytes, bo)
				+ Output.DoubleArray(new double[] {3.0, Double.NaN}, bytes, bo);
			assertEquals(2 + 2 + 4 + 4 + 8 + 8 + 16, n);
			assertEquals(n, bytes.size());
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			assertEquals(-2, Input.Short(in, bo));
			assertEquals(0xfffe, Input.UShort(in, bo));
			assertEquals(-123456789, Input.Integer(in, bo));
			assertEquals(1.5e-3f, Input.Float(in, bo));
			assertEquals(-2.25e100, Input.Double(in, bo));
			assertArrayEquals(new float[] {1f, -2f}, Input.FloatArray(in, bo, 2));
			// JUnit counts two NaNs as equal, so the NaN only has to come back as a NaN.
			assertArrayEquals(new double[] {3.0, Double.NaN}, Input.DoubleArray(in, bo, new double[2]));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Output.Integer(0x01020304, out, ByteOrder.BIG_ENDIAN);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, out.toByteArray());
		out.reset();
		Output.Integer(0x01020304, out, ByteOrder.LITTLE_ENDIAN);
		assertArrayEquals(new byte[] {4, 3, 2, 1}, out.toByteArray());
		assertEquals(0x04030201, ByteSwap.Integer(0x01020304));
		// Four 0xff bytes read unsigned give 2^32 - 1 rather than -1.
		assertEquals(4294967295L, Input.UInteger(new ByteArrayInputStream(new byte[] {-1, -1, -1, -1}), ByteOrder.LITTLE_ENDIAN));
		assertEquals(0xfeff, Input.UShort(new ByteArrayInputStream(new byte[] {(byte) 0xff, (byte) 0xfe}), ByteOrder.LITTLE_ENDIAN));
	}

	@Test
	void randomAccessFileRoundTrip()
		throws IOException
	{
		try (RandomAccessFile raf = new RandomAccessFile(this.dir.resolve("pix").toFile(), "rw"))
		{
			for (ByteOrder bo : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN})
			{
				// Truncating also moves the file pointer back to 0, so each order writes from the
				// start instead of after the previous pass's read.
				raf.setLength(0);
				Output.Short((short) 300, raf, bo);
				Output.FloatArray(new float[] {0.5f, 7f}, raf, bo);
				raf.seek(0);
				assertEquals(300, Input.Short(raf, bo));
				assertArrayEquals(new float[] {0.5f, 7f}, Input.FloatArray(raf, bo, new float[2]));
			}
			// binary pixels starting at bit 3 of byte 0 keep the bits around them
			raf.setLength(0);
			raf.write(new byte[] {(byte) 0xff, (byte) 0xff});
			raf.seek(0);
			// Bit 3 counts from the most significant bit, so 0xff becomes 0xe9 (1110 1001): the
			// top three ones are kept and the values 0,1,0,0,1 follow. The last two values clear
			// the top two bits of the next byte, giving 0x3f.
			Output.BooleanArray(new boolean[] {false, true, false, false, true, false, false}, raf, 3);
			raf.seek(0);
			assertEquals((byte) 0xe9, raf.readByte());
			assertEquals((byte) 0x3f, raf.readByte());
			raf.seek(0);
			assertArrayEquals(new boolean[] {false, true, false, false, true, false, false},
				Input.BooleanArray(raf, new boolean[7], 3));
		}
	}
}
