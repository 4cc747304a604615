package com.velsavia.jpeg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Lossless JPEG (process 14, SOF3) streams made here, byte by byte, and a baseline one written by
 * ImageIO, decoded by ImageDecoder as EncapsulatedPixels calls it for DICOM JPEG pixel data.
 */
public class LosslessJpegTest
{
	private static final int W = 13;
	private static final int H = 7;

	/** A 12-bit test image with steps in both directions. */
	private static short[] image()
	{
		short[] s = new short[W * H];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				s[y * W + x] = (short)((x * 311 + y * y * 97 + (x * y % 5) * 1000) % 4096);
		return s;
	}

	@Test
	void everyPredictorDecodesToTheSamples()
		throws Exception
	{
		short[] image = image();
		for (int predictor = 1; predictor <= 7; predictor++)
		{
			Object decoded = ImageDecoder.decodeImage(encode(image, predictor, 12), 1, 16);
			assertArrayEquals(image, (short[])decoded, "predictor " + predictor);
		}
	}

	@Test
	void framesFollowOneAnother()
		throws Exception
	{
		short[] image = image();
		short[] second = new short[image.length];
		for (int i = 0; i < second.length; i++)
			second[i] = (short)(4095 - image[i]);
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.write(encode(image, 1, 12));
		if (both.size() % 2 != 0)
			both.write(0); // DICOM pads each fragment to an even length
		both.write(encode(second, 7, 12));
		short[] expected = Arrays.copyOf(image, 2 * image.length);
		System.arraycopy(second, 0, expected, image.length, second.length);
		assertArrayEquals(expected, (short[])ImageDecoder.decodeImage(both.toByteArray(), 2, 16));
	}

	@Test
	void eightBitSamplesComeBackAsBytes()
		throws Exception
	{
		short[] image = new short[W * H];
		for (int i = 0; i < image.length; i++)
			image[i] = (short)((i * 37) % 256);
		byte[] expected = new byte[image.length];
		for (int i = 0; i < image.length; i++)
			expected[i] = (byte)image[i];
		assertArrayEquals(expected, (byte[])ImageDecoder.decodeImage(encode(image, 4, 8), 1, 8));
	}

	@Test
	void baselineGreyImageDecodesAsImageIoDoes()
		throws Exception
	{
		// a smooth 8-bit picture of whole and part blocks, at the writer's default quality
		BufferedImage picture = new BufferedImage(37, 21, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < picture.getHeight(); y++)
			for (int x = 0; x < picture.getWidth(); x++)
				picture.getRaster().setSample(x, y, 0, 20 + x * 5 + y * 3);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpeg", jpeg);
		byte[] bytes = jpeg.toByteArray();
		BufferedImage reference = ImageIO.read(new ByteArrayInputStream(bytes));
		byte[] expected = ((DataBufferByte)reference.getRaster().getDataBuffer()).getData();
		byte[] decoded = (byte[])ImageDecoder.decodeImage(bytes, 1, 8);
		assertEquals(expected.length, decoded.length);
		for (int i = 0; i < expected.length; i++)
			assertTrue(Math.abs((expected[i] & 0xff) - (decoded[i] & 0xff)) <= 2,
				"pixel " + i + ": " + (decoded[i] & 0xff) + " for " + (expected[i] & 0xff));

		// a DAC segment after the quantisation tables, for both classes of table 0, changes nothing
		int sof = 2;
		while (bytes[sof] != (byte)0xff || bytes[sof + 1] != (byte)0xc0)
			sof += 2 + ((bytes[sof + 2] & 0xff) << 8 | (bytes[sof + 3] & 0xff));
		ByteArrayOutputStream withDac = new ByteArrayOutputStream();
		withDac.write(bytes, 0, sof);
		withDac.writeBytes(new byte[] {(byte)0xff, (byte)0xcc, 0, 6, 0x00, 0x10, 0x10, 5});
		withDac.write(bytes, sof, bytes.length - sof);
		assertArrayEquals(decoded, (byte[])ImageDecoder.decodeImage(withDac.toByteArray(), 1, 8));
	}

	@Test
	void arithmeticConditioningKeepsBothClasses()
		throws Exception
	{
		// DAC: DC conditioning 0x10 and AC conditioning 5 for table 1
		byte[] dac = {(byte)0xff, (byte)0xcc, 0, 6, 0x01, 0x10, 0x11, 5};
		ArithTable[] tables = new ArithTable[4];
		TableMisc.decode(dac, 2, new Marker(dac, 0), new HuffmanTable[4], new HuffmanTable[4], tables);
		assertEquals("<arithtbl (Tb=1 DC Cs=16 AC Cs=5)>", tables[1].toString());
	}

	@Test
	void brokenStreamsAreRefused()
		throws Exception
	{
		byte[] good = encode(image(), 1, 12);
		// cut inside the entropy coded data: no end of image marker follows
		assertThrows(ImageException.class, () -> ImageDecoder.decodeImage(Arrays.copyOf(good, good.length - 20), 1, 16));
		// no start of image marker
		byte[] noSoi = good.clone();
		noSoi[1] = (byte)0xd9;
		assertThrows(ImageException.class, () -> ImageDecoder.decodeImage(noSoi, 1, 16));
		// more bits than the decoder handles
		assertThrows(ImageException.class, () -> ImageDecoder.decodeImage(good, 1, 17));
	}

	/**
	 * Encodes samples as a lossless JPEG of one component: SOI, SOF3, DHT, SOS, the entropy coded
	 * differences and EOI. The Huffman table gives the 17 difference categories 5-bit codes.
	 */
	public static byte[] encode(short[] s, int predictor, int precision)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xff);
		out.write(0xd8);
		// SOF3: length 11, precision, lines, samples per line, 1 component (id 1, 1x1, Tq 0)
		out.writeBytes(new byte[] {(byte)0xff, (byte)0xc3, 0, 11, (byte)precision, 0, (byte)H, 0, (byte)W, 1, 1, 0x11, 0});
		// DHT: class 0, id 0; 17 codes of length 5, for categories 0..16
		out.writeBytes(new byte[] {(byte)0xff, (byte)0xc4, 0, (byte)(2 + 1 + 16 + 17), 0x00});
		for (int len = 1; len <= 16; len++)
			out.write(len == 5 ? 17 : 0);
		for (int c = 0; c <= 16; c++)
			out.write(c);
		// SOS: length 8, 1 component (selector 1, tables 0/0), Ss = predictor, Se = 0, Ah/Al = 0
		out.writeBytes(new byte[] {(byte)0xff, (byte)0xda, 0, 8, 1, 1, 0x00, (byte)predictor, 0, 0});

		int[] bits = new int[2]; // [0] = pending bits, [1] = their count
		for (int y = 0; y < H; y++)
		{
			for (int x = 0; x < W; x++)
			{
				int a = (x > 0) ? s[y * W + x - 1] : 0;
				int b = (y > 0) ? s[(y - 1) * W + x] : 0;
				int c = (x > 0 && y > 0) ? s[(y - 1) * W + x - 1] : 0;
				int p;
				if (x == 0 && y == 0)
					p = 1 << (precision - 1);
				else if (y == 0)
					p = a;
				else if (x == 0)
					p = b;
				else
				{
					switch (predictor)
					{
						case 1: p = a; break;
						case 2: p = b; break;
						case 3: p = c; break;
						case 4: p = a + b - c; break;
						case 5: p = a + ((b - c) >> 1); break;
						case 6: p = b + ((a - c) >> 1); break;
						default: p = (a + b) >> 1; break;
					}
				}
				int diff = (short)(s[y * W + x] - p);
				int magnitude = Math.abs(diff);
				int category = (magnitude == 0) ? 0 : 32 - Integer.numberOfLeadingZeros(magnitude);
				putBits(out, bits, category, 5);
				if (category > 0 && category < 16)
					putBits(out, bits, (diff < 0) ? diff - 1 : diff, category);
			}
		}
		if (bits[1] > 0)
			putBits(out, bits, 0x7f, 8 - bits[1]); // pad the last byte with ones
		out.write(0xff);
		out.write(0xd9);
		return out.toByteArray();
	}

	/** Appends the low n bits of a value, most significant first, stuffing a zero after 0xFF. */
	private static void putBits(ByteArrayOutputStream out, int[] bits, int value, int n)
	{
		for (int i = n - 1; i >= 0; i--)
		{
			bits[0] = (bits[0] << 1) | ((value >> i) & 1);
			if (++bits[1] == 8)
			{
				out.write(bits[0] & 0xff);
				if ((bits[0] & 0xff) == 0xff)
					out.write(0);
				bits[0] = 0;
				bits[1] = 0;
			}
		}
	}
}
