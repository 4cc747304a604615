/*
 * Writes small images of 5 columns, 4 rows and 3 slices in the UNC, Analyze 7.5 and NIfTI formats,
 * reopens each through MultiSliceImage.getInstance, which finds the format from the file, and
 * compares class, pixel type, dimensions, voxel sizes and every pixel element. Further tests build
 * NIfTI headers byte by byte in both byte orders, cut or replace files to see them refused, check
 * which pixel types each format rejects, and check that slice information of a later volume shares
 * the slot of the same slice in the first volume. UNC is also checked for when it keeps a minimum
 * and maximum, for per-slice rescaling and, where /proc exists, for file handles it leaves open.
 */
package com.velsavia.multisliceimage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes, reopens and reads back images in each format, and checks the rules of the formats.
 */
class ImageFormatsTest
{
	/** Columns, rows and slices of the test images. */
	private static final int NX = 5, NY = 4, NZ = 3;

	/**
	 * A fresh directory for each test, which every helper writes into.
	 */
	@TempDir
	Path dir;

	/** Makes pixels of a type whose values depend on the position. */
	private static Object pixels(final PixelDataType type) throws MultiSliceImageException
	{
		// For colour and complex types the array holds several elements per pixel, stored plane by
		// plane: element e of pixel i is at e times the pixel count plus i, so with 60 pixels
		// element 1 of pixel 2 is at 62.
		Object pix = type.getPixels(null, NX * NY * NZ);
		for (int i = 0; i < NX * NY * NZ; i++)
		{
			if (type.isColourType() || type.isComplex())
			{
				for (int e = 0; e < type.getArrayElementsPerPixel(); e++)
				{
					int k = e * NX * NY * NZ + i;
					// Colour bytes come as byte arrays, complex floats as float arrays and the
					// rest of these types as double arrays; each element gets a value of its own.
					if (pix instanceof byte[])
						((byte[]) pix)[k] = (byte) (i * 3 + e);
					else if (pix instanceof float[])
						((float[]) pix)[k] = i * 0.5f - e;
					else
						((double[]) pix)[k] = i * 0.25 - e;
				}
			}
			else
				type.setValue(pix, i, type == PixelDataType.BINARY ? i % 2 : (i * 7) % 100);
		}
		return pix;
	}

	/** Puts pixels into an image, writes it, reopens it by auto-detection and compares. */
	private void roundTrip(final MultiSliceImage image, final String name, final Class expectedClass,
						   final PixelDataType type) throws Exception
	{
		Object pix = pixels(type);
		image.putPix(pix, false);
		image.setPixelXSize(1.5f);
		image.setPixelYSize(2.0f);
		image.setPixelZSize(3.0f);
		String path = this.dir.resolve(name).toString();
		image.write(path);
		// The image is closed before reopening, so the reopen reads the written file.
		image.close();
		MultiSliceImage reopened = MultiSliceImage.getInstance(path, "r");
		assertEquals(expectedClass, reopened.getClass(), name + ": format found");
		assertEquals(type, reopened.getPixelDataType(), name + ": pixel type");
		// The reopened image must give 5 columns, 4 rows and 3 slices whatever order its
		// constructor took.
		assertArrayEquals(new int[] {NX, NY, NZ}, new int[] {reopened.getNCols(), reopened.getNRows(), reopened.getNSlices()});
		assertEquals(1.5f, reopened.getPixelXSize(), 1e-6, name + ": pixel x size");
		assertEquals(3.0f, reopened.getPixelZSize(), 1e-6, name + ": pixel z size");
		Object back = reopened.getPix(false);
		// The element loop below compares boxed values, so this first checks that the reopened
		// array holds the same number of pixels.
		assertEquals(0, type.getNPixels(back) - NX * NY * NZ);
		// Array.get boxes each element, so a byte only equals a byte and the returned array must
		// keep the primitive type it was given.
		for (int i = 0; i < Math.min(NX * NY * NZ * type.getArrayElementsPerPixel(), java.lang.reflect.Array.getLength(back)); i++)
			assertEquals(java.lang.reflect.Array.get(pix, i), java.lang.reflect.Array.get(back, i), name + ": element " + i);
		reopened.close();
	}

	@Test
	void everyFormatWritesAndReadsBackEachPixelTypeItTakes() throws Exception
	{
		for (PixelDataType type : new PixelDataType[] {PixelDataType.UBYTE, PixelDataType.SHORT, PixelDataType.INT,
				PixelDataType.FLOAT, PixelDataType.DOUBLE, PixelDataType.COMPLEX, PixelDataType.RGB_BY_PLANE,
				PixelDataType.COLOURPACKED})
			this.roundTrip(new UNCImage(UNCPixFormat.getFormat(type), 3, new int[] {NZ, NY, NX}), "unc" + type.name(),
						   UNCImage.class, type);
		for (PixelDataType type : new PixelDataType[] {PixelDataType.BINARY, PixelDataType.UBYTE, PixelDataType.SHORT,
				PixelDataType.INT, PixelDataType.FLOAT, PixelDataType.COMPLEX, PixelDataType.DOUBLE, PixelDataType.RGB_BY_PLANE})
			this.roundTrip(new Analyze75Image((short) NX, (short) NY, (short) NZ, (short) 1, ANZPixFormat.getFormat(type)),
						   "anz" + type.name(), Analyze75Image.class, type);
		for (PixelDataType type : new PixelDataType[] {PixelDataType.BINARY, PixelDataType.BYTE, PixelDataType.UBYTE,
				PixelDataType.SHORT, PixelDataType.USHORT, PixelDataType.INT, PixelDataType.UINT, PixelDataType.LONG,
				PixelDataType.FLOAT, PixelDataType.DOUBLE, PixelDataType.COMPLEX, PixelDataType.DOUBLECOMPLEX,
				PixelDataType.RGB_BY_PLANE})
			this.roundTrip(new NIFTIImage((short) NX, (short) NY, (short) NZ, (short) 1, ANZPixFormat.getFormat(type)),
						   "nii" + type.name(), NIFTIImage.class, type);
		// A name with no extension is written as a NIfTI pair, a header and a data file.
		assertTrue(new File(this.dir.toFile(), "niiSHORT.hdr").exists() && new File(this.dir.toFile(), "niiSHORT.img").exists());
	}

	@Test
	void niftiOneFileAndGzippedImagesAreWrittenAndFound() throws Exception
	{
		for (String extension : new String[] {".nii", ".nii.gz"})
		{
			String path = this.dir.resolve("one" + extension).toString();
			MultiSliceImage image = new NIFTIImage(path, ANZPixFormat.getFormat(PixelDataType.FLOAT), (short) NX, (short) NY,
												   (short) NZ, (short) 1);
			Object pix = pixels(PixelDataType.FLOAT);
			image.putPix(pix, false);
			image.close();
			assertTrue(new File(path).exists(), path);
			// The single file is found from its name without the extension; the gzipped one is
			// given in full.
			MultiSliceImage reopened = MultiSliceImage.getInstance(this.dir.resolve("one").toString()
					+ (extension.endsWith("gz") ? ".nii.gz" : ""), "r");
			assertEquals(NIFTIImage.class, reopened.getClass());
			assertArrayEquals((float[]) pix, (float[]) reopened.getPix(false), 0.0f, extension);
			byte[] start = Files.readAllBytes(new File(path).toPath());
			if (extension.equals(".nii"))
				assertEquals("n+1", new String(start, 344, 3, "ISO-8859-1"), "one-file magic");
			else
				assertEquals(0x1f, start[0] & 0xff, "gzip magic");
			reopened.close();
			new File(path).delete();
		}
		// a copy of an in-memory image asked for under a ".nii" name is written in the template's layout
		NIFTIImage template = new NIFTIImage((short) NX, (short) NY, (short) NZ, (short) 1, ANZPixFormat.getFormat(PixelDataType.SHORT));
		MultiSliceImage copy = MultiSliceImage.getInstance(template, NIFTIImage.class, this.dir.resolve("copy.nii").toFile(), NZ);
		assertEquals(NZ, copy.getNSlices());
		copy.close();
	}

	/** Writes a NIfTI-1 two-file image by hand, in a byte order. */
	private String handMadeNifti(final ByteOrder order) throws IOException
	{
		// A 348-byte NIfTI-1 header plus four bytes of extension flags, left zero; the header size
		// is written in the chosen byte order so the reader can find the order from it.
		ByteBuffer h = ByteBuffer.allocate(352).order(order);
		h.putInt(0, 348);
		// dim[0] gives 3 dimensions; unused entries are 1.
		short[] dim = {3, NX, NY, NZ, 1, 1, 1, 1};
		for (int i = 0; i < 8; i++)
			h.putShort(40 + 2 * i, dim[i]);
		h.putShort(70, (short) 4);   // datatype SHORT
		h.putShort(72, (short) 16);  // bitpix
		// pixdim[0] is the qfac entry; the y size 0.75 is checked when reading.
		float[] pixdim = {1f, 0.5f, 0.75f, 2f, 1f, 1f, 1f, 1f};
		for (int i = 0; i < 8; i++)
			h.putFloat(76 + 4 * i, pixdim[i]);
		// A data offset of 0, as a two-file image keeps its pixels in the .img file.
		h.putFloat(108, 0f);
		h.put(123, (byte) 10);     // xyzt_units: mm, seconds
		// The two-file magic, its fourth byte left zero by the allocation.
		h.put(344, (byte) 'n').put(345, (byte) 'i').put(346, (byte) '1');
		String prefix = this.dir.resolve("hand" + order).toString();
		Files.write(new File(prefix + ".hdr").toPath(), h.array());
		ByteBuffer p = ByteBuffer.allocate(2 * NX * NY * NZ).order(order);
		// Pixel i holds i minus 7, so the first is -7 and the last, pixel 59, is 52.
		for (int i = 0; i < NX * NY * NZ; i++)
			p.putShort((short) (i - 7));
		Files.write(new File(prefix + ".img").toPath(), p.array());
		return prefix;
	}

	@Test
	void niftiHeadersOfEitherByteOrderAreRead() throws Exception
	{
		for (ByteOrder order : new ByteOrder[] {ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN})
		{
			// The prefix without extension is enough for getInstance to find the pair and read the
			// header in either order.
			MultiSliceImage image = MultiSliceImage.getInstance(this.handMadeNifti(order), "r");
			assertEquals(NIFTIImage.class, image.getClass(), order.toString());
			assertEquals(PixelDataType.SHORT, image.getPixelDataType());
			assertEquals(0.75f, image.getPixelYSize(), 1e-6f);
			short[] pix = (short[]) image.getPix(false);
			assertEquals(-7, pix[0]);
			assertEquals(NX * NY * NZ - 8, pix[pix.length - 1]);
			image.close();
		}
	}

	@Test
	void truncatedAndForeignFilesAreRefused() throws Exception
	{
		File foreign = this.dir.resolve("notes.txt").toFile();
		// A text file is refused as if no image were there.
		Files.write(foreign.toPath(), "just some text, not an image at all".getBytes("US-ASCII"));
		assertThrows(FileNotFoundException.class, () -> MultiSliceImage.getInstance(foreign.getPath(), "r"));
		String prefix = this.handMadeNifti(ByteOrder.LITTLE_ENDIAN);
		try (RandomAccessFile raf = new RandomAccessFile(prefix + ".hdr", "rw"))
		{
			// Cut to 200 bytes, the header is shorter than its declared 348.
			raf.setLength(200);
		}
		assertThrows(FileNotFoundException.class, () -> MultiSliceImage.getInstance(prefix, "r"));
		assertThrows(FileNotFoundException.class, () -> MultiSliceImage.getInstance(this.dir.resolve("absent").toString(), "r"));
	}

	@Test
	void formatsRefusePixelTypesTheyCannotHold()
	{
		// UNC has no format for signed bytes, unsigned shorts or ints, longs or binary pixels.
		for (PixelDataType type : new PixelDataType[] {PixelDataType.BYTE, PixelDataType.USHORT, PixelDataType.UINT,
				PixelDataType.LONG, PixelDataType.BINARY})
			assertThrows(UNCException.class, () -> UNCPixFormat.getFormat(type), type.toString());
		// Analyze 7.5 refuses signed bytes, which NIfTI accepts above.
		assertThrows(ANZException.class, () -> new Analyze75Image((short) 2, (short) 2, (short) 1, (short) 1,
				ANZPixFormat.getFormat(PixelDataType.BYTE)));
		// A grey UNC image takes no float pixels.
		assertThrows(MultiSliceImageException.class, () -> new UNCImage(UNCPixFormat.GREY, 2, new int[] {2, 2})
				.putPix(new float[4], false));
	}

	@Test
	void sliceInfoOfALaterVolumeIsKeptWithTheSameSliceOfTheFirst() throws Exception
	{
		// slice numbers count across volumes: slice NZ is slice 0 of the second volume
		InfoStorer[] images = {new NIFTIImage((short) NX, (short) NY, (short) NZ, (short) 2,
				ANZPixFormat.getFormat(PixelDataType.SHORT)), new UNCImage(UNCPixFormat.GREY, 4, new int[] {2, NZ, NY, NX})};
		for (InfoStorer image : images)
		{
			// Information stored at slice NZ, the first slice of the second volume, is read back
			// at both slice 0 and slice NZ, so the two share one slot.
			image.putSliceInfo("position", "first", NZ);
			assertEquals("first", image.getSliceInfo("position", 0), image.getClass().getSimpleName());
			assertEquals("first", image.getSliceInfo("position", NZ), image.getClass().getSimpleName());
		}
	}

	@Test
	void uncKeepsTheMinAndMaxOnlyOfIntegerPixels() throws Exception
	{
		for (PixelDataType type : new PixelDataType[] {PixelDataType.SHORT, PixelDataType.FLOAT})
		{
			// Two rows of three pixels with values -20 to 30 in steps of 10.
			UNCImage image = new UNCImage(UNCPixFormat.getFormat(type), 2, new int[] {2, 3});
			Object pix = type.getPixels(null, 6);
			for (int i = 0; i < 6; i++)
				type.setValue(pix, i, 10 * i - 20);
			image.putPix(pix, false);
			String path = this.dir.resolve("minmax" + type.name()).toString();
			image.write(path);
			image.close();
			MultiSliceImage reopened = MultiSliceImage.getInstance(path, "r");
			if (type == PixelDataType.SHORT)
			{
				assertEquals(-20.0, reopened.getMin(), 0.0);
				assertEquals(30.0, reopened.getMax(), 0.0);
			}
			else
				assertEquals(null, reopened.getMin(), "no min kept for real pixels");
			reopened.close();
		}
	}

	@Test
	void uncPerSliceRescaleIsFoundWhenNoneIsSetForTheWholeImage() throws Exception
	{
		UNCImage image = new UNCImage(UNCPixFormat.GREY, 3, new int[] {NZ, NY, NX});
		// The rescale is set for slice 1 only, so slice 0 finds none.
		image.setIntensityRescale(new float[] {2.0f, -1.0f}, 1);
		assertArrayEquals(new float[] {2.0f, -1.0f}, image.getIntensityRescale(1), 0.0f);
		assertThrows(ParameterNotSetException.class, () -> image.getIntensityRescale(0));
	}

	/** Gives the files under a directory that this process holds open. */
	private static List<Path> openFilesUnder(final Path where) throws IOException
	{
		List<Path> open = new ArrayList<>();
		// On Linux each entry of /proc/self/fd is a link to a file this process has open.
		for (String fd : new File("/proc/self/fd").list())
		{
			try
			{
				Path target = Files.readSymbolicLink(Paths.get("/proc/self/fd", fd));
				// The links give resolved paths, which is why where is taken as a real path before
				// the comparison.
				if (target.startsWith(where))
					open.add(target);
			}
			catch (IOException e)
			{
				// closed while listing
			}
		}
		return open;
	}

	@Test
	void uncFilesAreNotLeftOpenByCreatingWritingCopyingOrOpening() throws Exception
	{
		// The test is skipped where /proc is not a directory.
		assumeTrue(new File("/proc/self/fd").isDirectory(), "needs /proc");
		Path where = this.dir.toRealPath();
		// A UNC image is made, written, copied and reopened both from a File and from a URL,
		// closing each one, before the open handles are listed.
		UNCImage created = new UNCImage(where.resolve("created").toFile(), UNCPixFormat.GREY, 3, new int[] {NZ, NY, NX});
		created.write(where.resolve("written").toString());
		MultiSliceImage copy = created.getInstance(where.resolve("copy").toString(), UNCImage.class, NZ);
		copy.close();
		created.close();
		new UNCImage(where.resolve("written").toFile(), "r").close();
		new UNCImage(where.resolve("written").toUri().toURL()).close();
		Files.write(where.resolve("short"), new byte[8]);
		// An 8-byte file is too short for a header and is refused; the failed open must not leave
		// it open either.
		assertThrows(UNCException.class, () -> new UNCImage(where.resolve("short").toFile(), "r"));
		assertEquals(List.of(), openFilesUnder(where));
	}
}
