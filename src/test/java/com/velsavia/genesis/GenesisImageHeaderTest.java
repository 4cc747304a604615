/*
 * Writes the leading fields of an image header at offset 3228 in both layouts, with and without
 * the extra version-5 short. It then reads them with GenesisImageHeader and checks the values, the
 * header size, the text form and the info list.
 */
package com.velsavia.genesis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A GE Genesis image header written here, field by field, and read back.
 */
class GenesisImageHeaderTest
{
	@TempDir
	Path dir;

	/** Writes the first fields of an image header at an offset; version 5 has two more bytes. */
	private File header(long offset, boolean version5)
		throws IOException
	{
		File f = this.dir.resolve(version5 ? "v5.img" : "v4.img").toFile();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
		{
			// The file reaches well past the written fields, so everything not written here reads
			// back as zeros.
			raf.setLength(offset + 2048);
			raf.seek(offset);
			raf.write("S123".getBytes(StandardCharsets.ISO_8859_1));
			raf.writeInt(0);
			// 0xfffe is -2 as a signed short; the expected 65534 shows that the field is read
			// unsigned.
			raf.writeShort(0xfffe); // study number, unsigned
			raf.writeShort(3);
			raf.writeShort(7);
			if (version5)
				raf.writeShort(0);
			// Times are stored as seconds since the epoch, so 1000000000 s must become the Date of
			// 1000000000000 ms checked below.
			raf.writeInt(1000000000); // allocated: 2001-09-09 01:46:40 UTC
			raf.writeInt(1000000060);
			raf.writeFloat(12.5f);
			raf.writeFloat(5.0f);    // slice thickness
			raf.writeShort(256);
			raf.writeShort(192);
			raf.writeFloat(240f);
			raf.writeFloat(180f);
			// Skips fields not checked here to reach the contrast agent text, whose NUL ends the
			// string that is read.
			raf.skipBytes(16 + 14);
			raf.write("GADOLINIUM\0".getBytes(StandardCharsets.ISO_8859_1));
		}
		return f;
	}

	@Test
	void headerFieldsAreReadInOrder()
		throws Exception
	{
		for (boolean version5 : new boolean[] {false, true})
		{
			try (RandomAccessFile raf = new RandomAccessFile(this.header(3228, version5), "r"))
			{
				GenesisImageHeader h = new GenesisImageHeader(raf, 3228, version5);
				assertEquals("S123", h.imageSuiteId);
				assertEquals(65534, h.imageStudyNumber);
				assertEquals(7, h.imageNumber);
				assertEquals(new Date(1000000000000L), h.allocatedImageDateTime);
				assertEquals(5.0f, h.sliceThickness);
				assertEquals(256, h.matrixX);
				assertEquals(192, h.matrixY);
				assertEquals("GADOLINIUM", h.ivContrastAgentUsed);
				assertEquals(CompressionCode.UNKNOWN, h.imageCompression);
				assertEquals(version5 ? 1048 : 1022, h.headerSize);
				assertTrue(h.toString().contains("Image suite ID = S123"));
				assertEquals("GADOLINIUM", h.toInfoList().getInfo("IV_contrast+agent_used"));
			}
		}
	}
}
