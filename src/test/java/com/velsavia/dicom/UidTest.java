/*
 * Checks the transfer syntax UIDs for VR form, byte order and encapsulation, and that known UID
 * strings resolve to the shared constants. It also checks that Uid.main prints an HTML table of
 * storage classes ending in a pass line, and that Modality is read from its code or its name.
 */
package com.velsavia.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.util.InvalidArgumentException;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * Transfer syntax and SOP class UIDs, and the modalities they stand for.
 */
class UidTest
{
	@Test
	void transferSyntaxesGiveTheirEncoding()
	{
		assertTrue(Uid.IMPLICIT_VR_LITTLE_ENDIAN.isImplicitVr());
		assertEquals(ByteOrder.LITTLE_ENDIAN, Uid.IMPLICIT_VR_LITTLE_ENDIAN.getByteOrder());
		assertTrue(Uid.EXPLICIT_VR_BIG_ENDIAN.isExplicitVr());
		assertEquals(ByteOrder.BIG_ENDIAN, Uid.EXPLICIT_VR_BIG_ENDIAN.getByteOrder());
		// compressed pixel data come in explicit VR little endian data sets
		for (Uid ts : new Uid[] {Uid.JPEG_LOSSLESS_FIRST_ORDER, Uid.JPEG_LOSSLESS_14, Uid.RLE_LOSSLESS})
		{
			assertTrue(ts.isEncapsulated());
			assertTrue(ts.isExplicitVr());
			assertEquals(ByteOrder.LITTLE_ENDIAN, ts.getByteOrder());
		}
		// Uid.of is expected to return the existing constant for a known string, so identity is
		// tested with assertSame here and below.
		assertSame(Uid.RLE_LOSSLESS, Uid.of("1.2.840.10008.1.2.5", "x"));
		assertFalse(Uid.EXPLICIT_VR_LITTLE_ENDIAN.isEncapsulated());
		assertFalse(Uid.MR_STORAGE.isTransferSyntax());
	}

	@Test
	void selfTestListsTheStorageClasses()
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream saved = System.out;
		// Uid.main prints to System.out, so its output is captured in a buffer; the stream flushes
		// on println so the text is complete when read.
		System.setOut(new java.io.PrintStream(out, true));
		try
		{
			Uid.main(new String[0]);
		}
		finally
		{
			// System.out is restored in finally so that a failing self-test does not leave later
			// tests printing into the buffer.
			System.setOut(saved);
		}
		String text = out.toString();
		// Each storage class is expected as a row with a cell for its description followed by a
		// cell for its UID string.
		assertTrue(text.contains("<td>" + Uid.MR_STORAGE.getDescription() + "</td><td>1.2.840.10008.5.1.4.1.1.4</td>"));
		assertFalse(text.contains("1.2.840.10008.1.2.4.70")); // a transfer syntax, not storage
		assertTrue(text.trim().endsWith("Uid: *** PASSED ***"));
	}

	@Test
	void knownUidsAreTheSharedConstants()
	{
		// trailing NUL padding is removed
		assertSame(Uid.JPEG_LOSSLESS_FIRST_ORDER, Uid.of("1.2.840.10008.1.2.4.70\0", "x"));
		assertEquals(Modality.MAGNETIC_RESONANCE, Uid.of("1.2.840.10008.5.1.4.1.1.4", "x").getModality());
		// A Uid made with no arguments is generated under PRIVATE_ROOT, and getManufacturer is
		// expected to map it to VELSAVIA by that root, just as the other root below maps to GEMS.
		Uid made = new Uid();
		assertTrue(made.toString().startsWith(Uid.PRIVATE_ROOT + "."));
		assertEquals(DictionaryKind.VELSAVIA, Uid.getManufacturer(made));
		assertEquals(DictionaryKind.GEMS, Uid.getManufacturer(Uid.of("1.2.840.113619.2.1", "x")));
	}

	@Test
	void modalitiesAreReadFromCodeOrName()
		throws Exception
	{
		assertEquals(Modality.MAGNETIC_RESONANCE, Modality.fromString("MR"));
		assertEquals(Modality.COMPUTERISED_TOMOGRAPHY, Modality.parse("computerised_tomography"));
		assertEquals("CT", Modality.COMPUTERISED_TOMOGRAPHY.toString());
		assertSame(Uid.MR_STORAGE, Modality.MAGNETIC_RESONANCE.getStorageSopClassUid());
		assertTrue(Modality.MAGNETIC_RESONANCE.requiresPatientPosition());
		assertFalse(Modality.AUDIO.isSupported());
		assertThrows(InvalidArgumentException.class, () -> Modality.fromName("XX"));
	}
}
