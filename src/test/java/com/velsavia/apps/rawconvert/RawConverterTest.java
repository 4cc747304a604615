/*
 * Tests RawConverterWorker on raw files written here. rawFile writes a 10-byte header and two 4 x
 * 3 slices of known values. The worker is built as the text mode builds it and run, and the UNC or
 * NIfTI image it writes is read back and checked. The constructor must refuse a matrix larger than
 * the file and a narrowing output without clipping. A last test builds the worker as the window
 * does, loading into a proxy viewer, and checks that only a finished conversion is loaded and that
 * no input file stays open.
 */
package com.velsavia.apps.rawconvert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.display.AppContext;

import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Raw conversion as RawConverter runs it in text mode after its licence check: headerless raw
 * files written here are read into UNC and NIfTI images.
 */
class RawConverterTest
{
	@TempDir
	Path dir;

	/** Writes a raw file: a header of 10 bytes, then 2 slices of 4 x 3 values i * 10 + 1. */
	private File rawFile(final String name, final ByteOrder order, final boolean floats) throws Exception
	{
		// The size is 10 + 24 x 2 = 58 bytes for shorts and 10 + 96 = 106 for floats. allocate
		// zeroes the buffer, so the header skipped by position(10) is all zero.
		ByteBuffer buffer = ByteBuffer.allocate(10 + 24 * (floats ? 4 : 2)).order(order);
		buffer.position(10);
		for (int i = 0; i < 24; i++)
			if (floats)
				buffer.putFloat(i * 10 + 1.5f);
			else
				buffer.putShort((short)(i * 10 + 1));
		File file = this.dir.resolve(name).toFile();
		Files.write(file.toPath(), buffer.array());
		return file;
	}

	/** Makes the converter as RawConverter's text mode does. */
	private RawConverterWorker converter(final InputDataType in, final OutputType out, final File file,
									final ByteOrder order, final Dimension matrix, final String output,
									final Class imageClass, final boolean clip) throws InvalidArgumentException
	{
		// The header size 10 matches rawFile. The two 0.5 values are read back below as the pixel
		// size.
		return new RawConverterWorker(in, out, new File[] {file}, order, 10, 0, matrix, 2.0f, new float[] {0.5f, 0.5f},
			this.dir.resolve(output).toString(), imageClass, null, MostLikePlane.AXIAL, false, false, false, clip, false);
	}

	@Test
	void rawShortsBecomeAUncImageAndBigEndianFloatsANiftiImage() throws Exception
	{
		RawConverterWorker worker = converter(InputDataType.Short, OutputType.Short,
			rawFile("a.raw", ByteOrder.LITTLE_ENDIAN, false), ByteOrder.LITTLE_ENDIAN, new Dimension(4, 3), "a", UNCImage.class, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		MultiSliceImage image = MultiSliceImage.getInstance(this.dir.resolve("a").toString());
		assertEquals(2, image.getTotalNSlices());
		assertEquals(4, image.getNCols());
		assertEquals(3, image.getNRows());
		assertEquals(0.5f, image.getPixelXSize());
		// Slice 1 starts at value 12, since a slice holds 4 x 3 = 12 values, and 12 x 10 + 1 =
		// 121. This checks both the slice size and the little-endian read.
		short[] slice = (short[])image.getSlice(1);
		assertEquals(121, slice[0]);

		worker = converter(InputDataType.Float, OutputType.Float,
			rawFile("b.raw", ByteOrder.BIG_ENDIAN, true), ByteOrder.BIG_ENDIAN, new Dimension(4, 3), "b.nii", NIFTIImage.class, false);
		worker.execute();
		assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);
		image = MultiSliceImage.getInstance(this.dir.resolve("b.nii").toString());
		assertEquals(NIFTIImage.class, image.getClass());
		float[] floats = (float[])image.getSlice(0);
		// The first four values, 0..3 x 10 + 1.5, come out correctly only if the big-endian bytes
		// are read as big-endian.
		assertArrayEquals(new float[] {1.5f, 11.5f, 21.5f, 31.5f}, java.util.Arrays.copyOf(floats, 4));
	}

	@Test
	void aMatrixTooBigForTheFileAndANarrowingOutputWithoutClippingAreRefused() throws Exception
	{
		File file = rawFile("c.raw", ByteOrder.LITTLE_ENDIAN, false);
		// A 64 x 64 matrix needs 4096 shorts per slice, but the file holds 24, so the constructor
		// refuses it.
		assertThrows(InvalidArgumentException.class, () -> converter(InputDataType.Short, OutputType.Short,
			file, ByteOrder.LITTLE_ENDIAN, new Dimension(64, 64), "c", UNCImage.class, false));
		// Shorts to bytes narrows the values, and with clipping off it is refused.
		assertThrows(InvalidArgumentException.class, () -> converter(InputDataType.Short, OutputType.Byte,
			file, ByteOrder.LITTLE_ENDIAN, new Dimension(4, 3), "d", UNCImage.class, false));
	}

	@Test
	void aWholeConversionIsLoadedIntoTheViewerAFailedOneIsNotAndTheInputFilesAreClosed() throws Exception
	{
		// the viewer, which gives up its image and takes the result
		List<Object> loaded = new ArrayList<>();
		// The proxy records each image passed to loadImage. It answers TRUE to boolean methods and
		// null to every other method.
		AppContext viewer = (AppContext)Proxy.newProxyInstance(AppContext.class.getClassLoader(),
			new Class[] {AppContext.class}, (proxy, method, args) -> {
				if (method.getName().equals("loadImage"))
					loaded.add(args[0]);
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			});
		File first = rawFile("e.raw", ByteOrder.LITTLE_ENDIAN, false);
		File second = rawFile("f.raw", ByteOrder.LITTLE_ENDIAN, false);
		// The open files are counted through /proc/self/fd, which exists on Linux. The count is
		// taken on the second pass, so classes loaded by the first run do not add to it.
		int openFiles = 0;
		for (boolean secondCutShort : new boolean[] {false, true})
		{
			// counted once the classes that the conversion uses are loaded
			if (secondCutShort)
				openFiles = new File("/proc/self/fd").list().length;
			// as the Raw Converter window makes it, with the output loaded into the viewer
			RawConverterWorker worker = new RawConverterWorker(InputDataType.Short, OutputType.Short, new File[] {first, second},
				ByteOrder.LITTLE_ENDIAN, 10, 0, new Dimension(4, 3), 2.0f, new float[] {0.5f, 0.5f}, UNCImage.class,
				MostLikePlane.AXIAL, false, false, false, null, null, viewer, false, false);
			// The second file is cut to 20 bytes, fewer than its 58, after the constructor has
			// checked it. The run therefore fails while reading, with IO_ERROR.
			if (secondCutShort)
				Files.write(second.toPath(), new byte[20]);
			worker.execute();
			assertEquals(secondCutShort ? ExitCode.IO_ERROR : ExitCode.NORMAL, worker.get(), worker.errorMessage);
			// The count stays 1 across both passes, so the failed run loaded nothing.
			assertEquals(1, loaded.size(), "only the whole conversion is loaded");
		}
		// After the failed run, the process has the same number of open files as before it.
		assertEquals(openFiles, new File("/proc/self/fd").list().length, "input files left open");
	}
}
