/*
 * Tests DICOM reading and writing by round trips. A 13 by 7 MR image with 12-bit pixels is built
 * from element objects, written with or without file meta in several transfer syntaxes, and read
 * back through ExplicitDicomObject or DicomObject. checkImage then compares its size, name,
 * modality, spacing and pixels. For encapsulated JPEG lossless and RLE pixel data, and for
 * malformed input, the bytes are assembled by hand through the element, item and shorts helpers.
 * Other cases cover values keeping their representation, packed 12-bit pixels, frame time, date
 * parsing, private elements and anonymisation.
 */
package com.velsavia.dicom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.jpeg.LosslessJpegTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DICOM files written by the suite's own writer (and, for compressed pixel data and bad input,
 * byte by byte) read back into DICOM objects with their pixels, as the image model reads them.
 */
class DicomObjectTest
{
	/**
	 * A fresh folder per test; write and the meta tests resolve their file names in it.
	 */
	@TempDir
	Path dir;

	/**
	 * 13 by 7 gives 91 pixels, an odd count, so one-byte-per-pixel RLE segments and packed data
	 * exercise the odd-length cases.
	 */
	private static final int W = 13;
	private static final int H = 7;

	/** 12-bit test pixels. */
	private static short[] pixels()
	{
		short[] s = new short[W * H];
		// Stepping by 97 modulo 4096 keeps every value within 12 bits while spreading them across
		// the range. For example, i = 30 gives 2910 and i = 43 wraps to 75.
		for (int i = 0; i < s.length; i++)
			s[i] = (short)((i * 97) % 4096);
		return s;
	}

	/** An MR image made with the suite's element classes. */
	private static DicomObject image()
		throws BadVRException
	{
		DicomObject o = new DicomObject();
		o.addElement(new DicomElement(DicomTag.SOP_CLASS_UID, Uid.MR_STORAGE));
		// A new UID object on each call, so two calls to image() need not give data sets of equal
		// length.
		o.addElement(new DicomElement(DicomTag.SOP_INSTANCE_UID, new Uid()));
		o.addElement(new DicomElement(DicomTag.MODALITY, Modality.MAGNETIC_RESONANCE.toString()));
		o.addElement(new DicomElement(DicomTag.PATIENT_NAME, "Doe^Jane"));
		o.addElement(new DicomElement(DicomTag.PATIENT_ID, "ID7"));
		o.addElement(new DicomElement(DicomTag.PATIENT_BIRTH_DATE, "19610203"));
		o.addElement(new DicomElement(DicomTag.PIXEL_SPACING, new float[] {0.5f, 0.75f}));
		o.addElement(new DicomElement(DicomTag.IMAGE_TYPE, new String[] {"ORIGINAL", "PRIMARY"}));
		o.addElement(new DicomElement(DicomTag.SAMPLES_PER_PIXEL, 1));
		o.addElement(new DicomElement(DicomTag.PHOTOMETRIC_INTERPRETATION, "MONOCHROME2"));
		o.addElement(new DicomElement(DicomTag.ROWS, H));
		o.addElement(new DicomElement(DicomTag.COLUMNS, W));
		// 16 bits allocated with 12 stored and high bit 11 matches the range of pixels().
		o.addElement(new DicomElement(DicomTag.BITS_ALLOCATED, 16));
		o.addElement(new DicomElement(DicomTag.BITS_STORED, 12));
		o.addElement(new DicomElement(DicomTag.HIGH_BIT, 11));
		o.addElement(new DicomElement(DicomTag.PIXEL_REPRESENTATION, 0));
		o.addElement(new DicomElement(DicomTag.PIXEL_DATA, pixels()));
		return o;
	}

	private File write(String name, byte[] bytes)
		throws IOException
	{
		File f = this.dir.resolve(name).toFile();
		Files.write(f.toPath(), bytes);
		return f;
	}

	/**
	 * Shared by every reading path, so each path must yield the same size, spacing and pixels as
	 * the object that was written.
	 */
	private static void checkImage(DicomObject o)
		throws Exception
	{
		assertEquals(W, o.getNCols());
		assertEquals(H, o.getNRows());
		assertEquals("Doe^Jane", o.getPatientName());
		assertEquals(Modality.MAGNETIC_RESONANCE, o.getModality());
		// Pixel Spacing was written as 0.5 then 0.75; the X size is taken from the second value
		// and the Y size from the first.
		assertEquals(0.75f, o.getPixelXSize());
		assertEquals(0.5f, o.getPixelYSize());
		assertArrayEquals(pixels(), (short[])o.getPix());
	}

	@Test
	void filesWithAndWithoutFileMetaAreReadInEitherVr()
		throws Exception
	{
		// with the preamble and file meta information, in explicit and implicit VR
		for (Uid ts : new Uid[] {Uid.EXPLICIT_VR_LITTLE_ENDIAN, Uid.IMPLICIT_VR_LITTLE_ENDIAN})
		{
			// The file name carries isExplicitVr, so the two transfer syntaxes write separate
			// files.
			File f = this.dir.resolve("meta" + ts.isExplicitVr() + ".dcm").toFile();
			FileMeta.write(new FileOutputStream(f), image(), ts, null);
			byte[] b = Files.readAllBytes(f.toPath());
			// The 128-byte preamble is followed by the four-character marker at offset 128.
			assertEquals("DICM", new String(b, 128, 4, StandardCharsets.US_ASCII));
			ExplicitDicomObject o = new ExplicitDicomObject(f);
			checkImage(o);
			assertEquals(ts, o.getTransferSyntax());
			assertEquals(f.getPath(), o.getSourceName());
			// The file meta group is not kept among the elements read, only the data set.
			assertNull(o.getElement(FileMeta.TRANSFER_SYNTAX_UID)); // the data set only
		}
		// a bare data set, in explicit and implicit VR
		for (Uid ts : new Uid[] {Uid.EXPLICIT_VR_LITTLE_ENDIAN, Uid.IMPLICIT_VR_LITTLE_ENDIAN})
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DicomObject image = image(); // one image: each new Uid may differ in length
			// write returns the byte count, which must equal both what reached the stream and
			// computeLength for the same syntax.
			long n = image.write(bytes, ts);
			assertEquals(n, bytes.size());
			assertEquals(n, image.computeLength(ts));
			File f = this.write("bare" + ts.isExplicitVr() + ".dcm", bytes.toByteArray());
			ExplicitDicomObject o = new ExplicitDicomObject(f);
			checkImage(o);
			// With no file meta, the reader still has to tell explicit from implicit VR.
			assertEquals(ts, o.getTransferSyntax());
		}
		// the implicit reader refuses an explicit VR data set, as Anonymise relies on
		ByteArrayOutputStream explicit = new ByteArrayOutputStream();
		image().write(explicit, Uid.EXPLICIT_VR_LITTLE_ENDIAN);
		File f = this.write("explicit.dcm", explicit.toByteArray());
		// ImplicitDicomObject must throw on explicit VR bytes rather than misread them.
		assertThrows(DicomException2.class, () -> new ImplicitDicomObject(f));
	}

	/** A DICOM file, byte by byte, whose pixel data are one encapsulated frame. */
	private File encapsulatedFile(String name, Uid ts, byte[] frame)
		throws IOException
	{
		// Elements are written in ascending tag order, which the reader enforces, as
		// brokenFilesAreRefused shows.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		element(data, 0x0008, 0x0016, "UI", Uid.MR_STORAGE.toString().getBytes(StandardCharsets.US_ASCII));
		element(data, 0x0010, 0x0010, "PN", "Doe^Jane".getBytes(StandardCharsets.US_ASCII));
		element(data, 0x0028, 0x0002, "US", shorts(1));
		element(data, 0x0028, 0x0004, "CS", "MONOCHROME2".getBytes(StandardCharsets.US_ASCII));
		element(data, 0x0028, 0x0010, "US", shorts(H));
		element(data, 0x0028, 0x0011, "US", shorts(W));
		element(data, 0x0028, 0x0100, "US", shorts(16));
		element(data, 0x0028, 0x0101, "US", shorts(12));
		element(data, 0x0028, 0x0103, "US", shorts(0));
		// The Pixel Data tag (7FE0,0010) in little endian, VR OB, two reserved bytes, then an
		// undefined length of all ones, as encapsulated pixel data require.
		data.write(new byte[] {(byte)0xe0, 0x7f, 0x10, 0x00, 'O', 'B', 0, 0, -1, -1, -1, -1});
		item(data, new byte[0]); // empty offset table
		// An odd-length frame gets one zero byte so the item length stays even.
		item(data, Arrays.copyOf(frame, frame.length + frame.length % 2));
		// Sequence delimitation tag (FFFE,E0DD) with zero length ends the fragments.
		data.write(new byte[] {-2, -1, -35, -32, 0, 0, 0, 0}); // sequence delimitation item

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(new byte[128]);
		file.write("DICM".getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		// The transfer syntax UID is padded with a NUL to an even length and collected separately,
		// so its size is known before the group length is written.
		element(meta, 0x0002, 0x0010, "UI", (ts + "\0").getBytes(StandardCharsets.US_ASCII));
		// The group length (0002,0000) holds the byte count of the meta elements that follow it.
		element(file, 0x0002, 0x0000, "UL", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(meta.size()).array());
		file.write(meta.toByteArray());
		file.write(data.toByteArray());
		return this.write(name, file.toByteArray());
	}

	@Test
	void losslessJpegPixelDataAreDecoded()
		throws Exception
	{
		File f = this.encapsulatedFile("jpeg.dcm", Uid.JPEG_LOSSLESS_FIRST_ORDER, LosslessJpegTest.encode(pixels(), 1, 12));
		ExplicitDicomObject o = new ExplicitDicomObject(f);
		assertEquals(Uid.JPEG_LOSSLESS_FIRST_ORDER, o.getTransferSyntax());
		assertArrayEquals(pixels(), (short[])o.getPix());
		// written back with file meta, the pixel data are stored decoded
		File back = this.dir.resolve("back.dcm").toFile();
		// Written back as explicit VR little endian, the frame must be stored decoded, so the
		// second read sees plain pixels.
		FileMeta.write(new FileOutputStream(back), new ExplicitDicomObject(f), Uid.EXPLICIT_VR_LITTLE_ENDIAN, null);
		ExplicitDicomObject again = new ExplicitDicomObject(back);
		assertEquals(Uid.EXPLICIT_VR_LITTLE_ENDIAN, again.getTransferSyntax());
		assertArrayEquals(pixels(), (short[])again.getPix());
	}

	@Test
	void rlePixelDataAreDecoded()
		throws Exception
	{
		// two segments, high bytes then low bytes, as literal runs of up to 128 bytes
		short[] s = pixels();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// A 64-byte RLE header: segment count 2, first segment offset 64, right after the header;
		// the rest stays zero.
		ByteBuffer header = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(64);
		ByteArrayOutputStream segments = new ByteArrayOutputStream();
		for (int shift : new int[] {8, 0})
		{
			// The second offset is set only when the low-byte pass starts. For 91 pixels the first
			// segment is one run byte plus 91 bytes, 92 in all and even, so the offset is 156.
			if (shift == 0)
				header.putInt(64 + segments.size());
			for (int start = 0; start < s.length; start += 128)
			{
				// Runs hold at most 128 bytes; with 91 pixels a single run covers each segment.
				int n = Math.min(128, s.length - start);
				// A run byte of n - 1, from 0 to 127, marks the next n bytes as literal.
				segments.write(n - 1);
				for (int i = start; i < start + n; i++)
					segments.write((s[i] >> shift) & 0xff);
			}
			// Each segment is padded to an even length before the next starts.
			if (segments.size() % 2 != 0)
				segments.write(0);
		}
		frame.write(header.array());
		frame.write(segments.toByteArray());
		File f = this.encapsulatedFile("rle.dcm", Uid.of("1.2.840.10008.1.2.5", "RLE"), frame.toByteArray());
		ExplicitDicomObject o = new ExplicitDicomObject(f);
		assertTrue(o.getTransferSyntax().isRunLengthEncoded());
		assertArrayEquals(pixels(), (short[])o.getPix());
	}

	@Test
	void valuesKeepTheirRepresentation()
		throws Exception
	{
		DicomObject o = image();
		DicomObject item = new DicomObject();
		// The same item object is used twice, so the sequence read back must hold two items.
		item.addElement(new DicomElement(DicomTag.ECHO_TIME, 12.5f));
		o.addElement(new DicomElement(DicomTag.MR_ECHO_SEQUENCE, new DicomObject[] {item, item}));
		o.addElement(new DicomElement(DicomTag.STUDY_DESCRIPTION, "Odd")); // padded to an even length
		// Big endian is included, so byte order affects every value checked below.
		for (Uid ts : new Uid[] {Uid.EXPLICIT_VR_LITTLE_ENDIAN, Uid.IMPLICIT_VR_LITTLE_ENDIAN, Uid.EXPLICIT_VR_BIG_ENDIAN})
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			o.write(bytes, ts);
			// Values are padded, so the total written length must be even in every syntax.
			assertEquals(0, bytes.size() % 2);
			DicomObject back = new DicomObject(new java.io.ByteArrayInputStream(bytes.toByteArray()), ts);
			assertEquals("Odd", back.getElement(DicomTag.STUDY_DESCRIPTION).getStringValue());
			assertEquals(VR.UNSIGNED_SHORT, back.getElement(DicomTag.ROWS).getVR());
			assertEquals(Long.valueOf(H), back.getElement(DicomTag.ROWS).getLongValue());
			// A multi-valued string reads back joined by a backslash.
			assertEquals("ORIGINAL\\PRIMARY", back.getElement(DicomTag.IMAGE_TYPE).getString());
			assertArrayEquals(new float[] {0.5f, 0.75f}, back.getElement(DicomTag.PIXEL_SPACING).getFloatValues());
			// The first value of a sequence element is the array of its items.
			DicomObject[] items = (DicomObject[])back.getElement(DicomTag.MR_ECHO_SEQUENCE).getValues()[0];
			assertEquals(2, items.length);
			assertEquals(12.5, items[1].getElement(DicomTag.ECHO_TIME).getDoubleValue(), 1e-6);
			assertArrayEquals(pixels(), (short[])back.getPix(), ts.toString());
		}
		// a value that is not a number, and text where the VR holds numbers
		assertThrows(BadVRException.class, () -> o.getElement(DicomTag.PATIENT_NAME).getLongValue());
		// Text for a US element is refused at construction, and so are items for a PN element.
		assertThrows(BadVRException.class, () -> new DicomElement(DicomTag.ROWS, "many"));
		assertThrows(BadVRException.class, () -> new DicomElement(DicomTag.PATIENT_NAME, new DicomObject[0]));
	}

	@Test
	void packedPixelsAndFrameTimeAreRead()
		throws Exception
	{
		// 12-bit values packed two in three bytes; many have the top bit of their high byte set
		short[] want = pixels();
		// Only the first 88 pixels are packed, in 44 pairs of three bytes (132 bytes); the
		// remaining bytes stay zero. For the first pair, a = 0 and b = 97 give the bytes 0, 0x10
		// and 6.
		byte[] packed = new byte[138];
		for (int i = 0; i + 1 < 88; i += 2)
		{
			int a = want[i], b = want[i + 1];
			packed[i / 2 * 3] = (byte)a;
			// The second byte carries the high nibble of a in its low half and the low nibble of b
			// in its high half.
			packed[i / 2 * 3 + 1] = (byte)(((a >> 8) & 0x0F) | ((b & 0x0F) << 4));
			packed[i / 2 * 3 + 2] = (byte)(b >> 4);
		}
		DicomObject made = image();
		// Bits Allocated is set to 12 and the pixel data given as raw bytes, so the reader must
		// unpack rather than read shorts.
		made.addElement(new DicomElement(DicomTag.BITS_ALLOCATED, 12));
		made.addElement(new DicomElement(DicomTag.PIXEL_DATA, packed));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		made.write(bytes, Uid.EXPLICIT_VR_LITTLE_ENDIAN);
		DicomObject o = new DicomObject(new java.io.ByteArrayInputStream(bytes.toByteArray()), Uid.EXPLICIT_VR_LITTLE_ENDIAN);
		// Only the packed pixels are compared.
		assertArrayEquals(Arrays.copyOf(want, 88), Arrays.copyOf((short[])o.getPix(), 88));
		// Frame Time is in ms; the time between frames is in s
		o.addElement(new DicomElement(DicomTag.FRAME_TIME, "50"));
		// "50" ms becomes 50 / 1000 = 0.05 s.
		assertEquals(0.05f, o.getTimeBetweenFrames(), 1e-6f);
	}

	@Test
	void brokenFilesAreRefused()
		throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		image().write(bytes, Uid.EXPLICIT_VR_LITTLE_ENDIAN);
		byte[] good = bytes.toByteArray();
		// cut inside the pixel data
		File cut = this.write("cut.dcm", Arrays.copyOf(good, good.length - 10));
		// Dropping the last 10 bytes leaves the pixel data shorter than its stated length.
		assertThrows(DicomException2.class, () -> new ExplicitDicomObject(cut));
		// elements out of order: Patient Name after Rows
		ByteArrayOutputStream order = new ByteArrayOutputStream();
		// Rows (0028,0010) before Patient Name (0010,0010) breaks ascending order.
		element(order, 0x0028, 0x0010, "US", shorts(H));
		element(order, 0x0010, 0x0010, "PN", "Doe^Jane".getBytes(StandardCharsets.US_ASCII));
		File unordered = this.write("order.dcm", order.toByteArray());
		assertThrows(DicomException2.class, () -> new DicomObject(unordered));
		// a data set without pixel data is not an image
		ByteArrayOutputStream noPixels = new ByteArrayOutputStream();
		element(noPixels, 0x0010, 0x0010, "PN", "Doe^Jane".getBytes(StandardCharsets.US_ASCII));
		File text = this.write("text.dcm", noPixels.toByteArray());
		// A plain DicomObject accepts a data set without pixels, but ExplicitDicomObject, which
		// needs an image, throws.
		assertEquals("Doe^Jane", new DicomObject(text).getPatientName());
		assertThrows(DicomException2.class, () -> new ExplicitDicomObject(text));
		// too short to be DICOM
		File tiny = this.write("tiny.dcm", new byte[] {1, 2, 3});
		// Three bytes cannot hold even one tag.
		assertThrows(DicomException2.class, () -> new ExplicitDicomObject(tiny));
	}

	@Test
	void datesAndAnonymisation()
		throws Exception
	{
		DicomObject o = image();
		// The birth date read from the object equals a parse with no time.
		assertEquals(DicomDates.parse("19610203", null), o.getPatientDoB());
		// Month 13, a dashed partial date and an hour of 25 each give null rather than an
		// exception.
		assertNull(DicomDates.parse("19611302", null)); // no 13th month
		assertNull(DicomDates.parse("1961-02", null));
		assertNull(DicomDates.parse("19610203", "25"));
		o.addElement(new DicomElement(DicomTag.STUDY_DATE, "2001O909")); // a letter O
		// An unreadable study date also gives null.
		assertNull(o.getStudyDate());
		Date dt = DicomDates.parse("20010909", "014640.5");
		assertEquals("20010909", DicomDates.toDateString(dt));
		// Fractional seconds come back with three digits.
		assertEquals("014640.500", DicomDates.toTimeString(dt));

		// A private creator is reserved in the group first; the element is then inserted under
		// that creator with the VELSAVIA dictionary, and findPrivateElement locates it by group
		// and element.
		DicomElement creator = o.reservePrivateElement(DicomTag.PRIVATE_DATA_GROUP);
		o.insertElement(new DicomElement(creator, DicomTag.PRIVATE_ROI_DATA, new byte[] {1, 2}, DictionaryKind.VELSAVIA));
		assertArrayEquals(new byte[] {1, 2},
			o.findPrivateElement(DicomTag.PRIVATE_DATA_GROUP, DicomTag.PRIVATE_ROI_DATA).getBytes(ByteOrder.LITTLE_ENDIAN));
		String uid = o.getElement(DicomTag.SOP_INSTANCE_UID).getStringValue();
		// After anonymising, the name and ID are replaced, and the SOP Instance UID is regenerated
		// under PRIVATE_ROOT and differs from the old one. The private element is gone, while
		// image elements such as Rows remain.
		o.anonymise("Anon", "A1", new Date(0L), true, "", "", true, "", "", "", "", "", "", "");
		assertEquals("Anon", o.getPatientName());
		assertEquals("A1", o.getPatientID());
		assertTrue(o.getElement(DicomTag.SOP_INSTANCE_UID).getStringValue().startsWith(Uid.PRIVATE_ROOT));
		assertTrue(!uid.equals(o.getElement(DicomTag.SOP_INSTANCE_UID).getStringValue()));
		assertNull(o.findPrivateElement(DicomTag.PRIVATE_DATA_GROUP, DicomTag.PRIVATE_ROI_DATA));
		assertEquals(Long.valueOf(H), o.getElement(DicomTag.ROWS).getLongValue());
	}

	/** Writes an explicit VR little endian element. */
	private static void element(OutputStream out, int group, int element, String vr, byte[] value)
		throws IOException
	{
		// An odd-length value gains one byte: a NUL for UI, a space otherwise. For example,
		// "MONOCHROME2" (11 bytes) becomes 12 with a trailing space.
		byte[] v = Arrays.copyOf(value, value.length + value.length % 2);
		if (v.length != value.length && !vr.equals("UI"))
			v[v.length - 1] = ' ';
		ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		// The short explicit-VR header: group, element, two VR letters and a 2-byte length, so it
		// suits only VRs with 16-bit lengths such as those passed here.
		b.putShort((short)group).putShort((short)element).put(vr.getBytes(StandardCharsets.US_ASCII)).putShort((short)v.length);
		out.write(b.array());
		out.write(v);
	}

	/** Writes an item of encapsulated pixel data. */
	private static void item(OutputStream out, byte[] value)
		throws IOException
	{
		// The item tag (FFFE,E000), then a 4-byte length, then the bytes.
		out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short)0xfffe).putShort((short)0xe000)
			.putInt(value.length).array());
		out.write(value);
	}

	/** A little endian US value. */
	private static byte[] shorts(int v)
	{
		return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)v).array();
	}
}
