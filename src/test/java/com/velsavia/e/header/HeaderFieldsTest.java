package com.velsavia.e.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identifying (group 0x9) and text blocks of an image header, read from a header made here.
 */
class HeaderFieldsTest
{
	@TempDir
	Path dir;

	/** Writes a header: the identifying block at 384 with the given move date, text at 5504. */
	private File header(int year, int month, int day)
		throws IOException
	{
		File f = this.dir.resolve("header.ima").toFile();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
		{
			// The length reaches past the text block at 5504, so every field read lies inside the
			// file.
			raf.setLength(6144);
			raf.seek(384);
			raf.writeInt(7);      // data object subtype
			raf.writeInt(3);      // number of measurements
			raf.writeInt(-19222); // storage mode unset
			raf.writeInt(5);      // evaluation mask
			raf.writeInt(0);      // not read
			raf.writeInt(year);
			raf.writeInt(month);
			raf.writeInt(day);
			// Hour, minute, second and millisecond, which read back as 13:05:09.250.
			for (int v : new int[] {13, 5, 9, 250})
				raf.writeInt(v); // last move time
			// The generator label stops at the NUL.
			raf.write("GEN-1\0".getBytes(StandardCharsets.ISO_8859_1));
			raf.seek(5504);
			// The field is padded with spaces, and the padding is expected to be trimmed off: it
			// reads back as P-1234.
			raf.write("P-1234      ".getBytes(StandardCharsets.ISO_8859_1)); // patient number, 12 bytes
			raf.write("F 042Y\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1)); // sex and age, 11 bytes
		}
		return f;
	}

	@Test
	void identifyingAndTextFieldsAreRead()
		throws Exception
	{
		try (RandomAccessFile raf = new RandomAccessFile(this.header(2001, 9, 9), "r"))
		{
			ShadowIdentInfo ident = new ShadowIdentInfo(raf);
			assertEquals(3, ident.measurementCount);
			assertEquals("Undefined", ident.storageMode.toString());
			assertEquals("13:05:09.250", ident.lastMoveTime.toString());
			assertEquals("GEN-1", ident.generatorLabel);
			assertEquals("", ident.gantryLabel);
			assertTrue(ident.toString().contains("Number of measurements = 3"));
			ImageTextInfo text = new ImageTextInfo(raf);
			assertEquals("P-1234", text.patientNumber);
			assertEquals("F 042Y", text.patientSexAndAge);
		}
	}

	@Test
	void nonsenseDatesAndTimesAreRefused()
		throws Exception
	{
		// Month 13 is refused while the header is being read, not later.
		try (RandomAccessFile raf = new RandomAccessFile(this.header(2001, 13, 9), "r"))
		{
			assertThrows(InvalidCodeException.class, () -> new ShadowIdentInfo(raf));
		}
		File f = this.header(2001, 9, 9);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
		{
			// Nine ints in (five fields, then year, month and day) is the hour of the last move
			// time, so 24 lands there.
			raf.seek(384 + 32);
			raf.writeInt(24); // hour
			assertThrows(InvalidCodeException.class, () -> new ShadowIdentInfo(raf));
		}
	}
}
