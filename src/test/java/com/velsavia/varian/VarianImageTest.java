/*
 * Writes FDF files by hand (an ASCII header, a zero byte, then raw pixels) and reads them with
 * VarianImage. It checks the data type, dimensions, pixel size and values for both byte orders. It
 * also checks that a file with a different first line, or with too few pixel bytes, throws
 * InvalidImageException.
 */
package com.velsavia.varian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.PixelDataType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads a Varian FDF image written by hand.
 */
class VarianImageTest
{
	@TempDir
	File dir;

	/** Writes an FDF file: the text header, a NUL, then the pixels. */
	private File fdf(final String name, final String header, final ByteBuffer pixels) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		// The zero byte ends the text header; the pixel bytes follow it directly.
		out.write(0);
		// array() returns the whole backing array whatever the buffer's position is, so the buffer
		// need not be flipped after the puts.
		out.write(pixels.array());
		File file = new File(this.dir, name);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	@Test
	void readsAnFdfImageInEitherByteOrder() throws Exception
	{
		for (ByteOrder order : new ByteOrder[] {ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN})
		{
			// The bigendian field tells the reader which byte order the pixels use. It is set to
			// match the order the buffer is written in, so both passes must give the same values.
			String header = "#!/usr/local/fdf/startup\n"
				+ "float  rank = 2;\n"
				+ "char  *storage = \"float\";\n"
				+ "float  bits = 32;\n"
				+ "float  matrix[] = {4, 3};\n"
				+ "float  roi[] = {2.0, 1.5, 0.5};\n"
				+ "char  *studyid = \"s_1\";\n"
				+ "int  bigendian = " + (order == ByteOrder.BIG_ENDIAN ? 1 : 0) + ";\n";
			// Twelve 4-byte floats, one for each pixel of the 4 x 3 matrix in the header.
			ByteBuffer pixels = ByteBuffer.allocate(4 * 12).order(order);
			for (int i = 0; i < 12; i++)
				pixels.putFloat(i * 1.5f);
			VarianImage image = new VarianImage(this.fdf("image" + order + ".fdf", header, pixels), Boolean.TRUE);
			assertEquals(PixelDataType.FLOAT, image.getPixelDataType());
			assertEquals(4, image.getNCols());
			assertEquals(3, image.getNRows());
			// The first roi value, 2.0 cm, is 20 mm; spread over 4 columns that gives 5 mm per
			// pixel.
			assertEquals(5.0f, image.getPixelXSize(), 1e-6f, "roi 2 cm over 4 columns");
			float[] expected = new float[12];
			for (int i = 0; i < 12; i++)
				expected[i] = i * 1.5f;
			// Multiples of 1.5 this small are exact in float, so a zero tolerance is enough.
			assertArrayEquals(expected, (float[]) image.getSlice(0), 0.0f, order.toString());
		}
		// The header's first line is not the FDF startup line, so the file is not taken as FDF.
		File foreign = this.fdf("bad.fdf", "#!/bin/sh\n", ByteBuffer.allocate(4));
		assertThrows(InvalidImageException.class, () -> new VarianImage(foreign, Boolean.TRUE));
		// A 4 x 3 matrix of 32-bit floats needs 48 pixel bytes, but only 8 follow the header.
		File truncated = this.fdf("short.fdf", "#!/usr/local/fdf/startup\nchar  *storage = \"float\";\nfloat  bits = 32;\n"
			+ "float  matrix[] = {4, 3};\n", ByteBuffer.allocate(8));
		assertThrows(InvalidImageException.class, () -> new VarianImage(truncated, Boolean.TRUE));
	}
}
