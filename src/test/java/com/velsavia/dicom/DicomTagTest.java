package com.velsavia.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.PushbackInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteOrder;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * The merged tag table, its rules for reading tags from a stream, and the dictionary that
 * DicomTag's self-test and implicit VR reading use.
 */
class DicomTagTest
{
	/** A stream holding the given bytes, with the 4-byte pushback that readers use. */
	private static PushbackInputStream stream(int... bytes)
	{
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte)bytes[i];
		// A 4-byte pushback holds one tag, enough for a reader to return a refused tag to the
		// stream.
		return new PushbackInputStream(new ByteArrayInputStream(b), 4);
	}

	@Test
	void everyPublicTagIsOneSharedObjectInSomeDictionary()
		throws Exception
	{
		// as DicomTag.main checks, without its System.exit
		int count = 0;
		for (Field f : DicomTag.class.getFields())
		{
			// Only static DicomTag constants count; other public fields are skipped.
			if (!Modifier.isStatic(f.getModifiers()) || f.getType() != DicomTag.class)
				continue;
			DicomTag tag = (DicomTag)f.get(null);
			// of must hand back the very constant, not an equal copy.
			assertSame(tag, DicomTag.of((short)tag.getGroup(), (short)tag.getElement()), f.getName());
			// These two tags are checked for sharing but are not looked up in any dictionary.
			if (tag == DicomTag.Tag_Gm257_E224 || tag == DicomTag.Tag_G1953_E4106)
				continue;
			boolean found = false;
			for (DictionaryKind kind : DictionaryKind.all())
			{
				// lookup throws NoSuchElementException when a dictionary lacks the tag; one
				// dictionary holding it is enough.
				try
				{
					assertNotNull(Dictionary.forKind(kind).lookup(tag));
					found = true;
				}
				catch (NoSuchElementException ignored)
				{
				}
			}
			assertTrue(found, f.getName() + " " + tag + " is in no dictionary");
			count++;
		}
		// The lower bound catches a table that loaded only in part.
		assertTrue(count > 2800, "only " + count + " tags");
		// second names of one tag are the same object
		assertSame(DicomTag.CODE8193_4122, DicomTag.pair8193_4122);
		assertSame(DicomTag.Tag_G41_E16, DicomTag.Tag_G41_E16_Alt);
		assertSame(DicomTag.rows, DicomTag.ROWS);
	}

	@Test
	void tagsAreReadInEitherByteOrder()
		throws Exception
	{
		assertSame(DicomTag.PIXEL_DATA, DicomTag.read(stream(0xe0, 0x7f, 0x10, 0x00), ByteOrder.LITTLE_ENDIAN));
		// In big endian, FF FE E0 00 is the item tag (FFFE,E000).
		assertSame(DicomTag.ITEM, DicomTag.read(stream(0xff, 0xfe, 0xe0, 0x00), ByteOrder.BIG_ENDIAN));
		assertTrue(DicomTag.ITEM.isDelimiter());
		assertEquals("<0x0028, 0x0010>", DicomTag.ROWS.toString());
		// parse reads back the form that toString writes.
		assertSame(DicomTag.ROWS, DicomTag.parse(DicomTag.ROWS.toString()));
		// a clean end between tags is an EOFException; an end inside one is a DICOM error
		assertThrows(EOFException.class, () -> DicomTag.read(stream(), ByteOrder.LITTLE_ENDIAN));
		assertThrows(DicomException.class, () -> DicomTag.read(stream(0x28, 0x00, 0x10), ByteOrder.LITTLE_ENDIAN));
	}

	@Test
	void tagsOutOfOrderAreRefusedAndLeftInTheStream()
		throws Exception
	{
		PushbackInputStream in = stream(0x08, 0x00, 0x16, 0x00);
		// SOP Class UID (0008,0016) lies below the lower bound Rows, so it is refused.
		assertThrows(DicomException.class, () -> DicomTag.readBounded(in, ByteOrder.LITTLE_ENDIAN, DicomTag.ROWS, null));
		// the tag was pushed back, so it can be read again
		assertSame(DicomTag.SOP_CLASS_UID, DicomTag.read(in, ByteOrder.LITTLE_ENDIAN));
		// beyond the upper bound means stop, not an error
		PushbackInputStream past = stream(0xe0, 0x7f, 0x10, 0x00);
		// Pixel Data lies above the upper bound Rows; the truncation exception signals the stop,
		// and the tag stays readable.
		assertThrows(DicomTruncationException.class,
			() -> DicomTag.readBounded(past, ByteOrder.LITTLE_ENDIAN, null, DicomTag.ROWS));
		assertSame(DicomTag.PIXEL_DATA, DicomTag.read(past, ByteOrder.LITTLE_ENDIAN));
		// a zero tag after the pixel data drops the rest of the stream
		assertThrows(DicomTruncationException.class,
			() -> DicomTag.readBounded(stream(0, 0, 0, 0), ByteOrder.LITTLE_ENDIAN, DicomTag.PIXEL_DATA, null));
		// the elements of a private (odd) group may come in any order
		assertSame(DicomTag.Tag_G9_E16,
			DicomTag.readBounded(stream(0x09, 0x00, 0x10, 0x00), ByteOrder.LITTLE_ENDIAN, DicomTag.Tag_G9_E4097, null));
	}

	@Test
	void theDictionaryGivesValueRepresentations()
	{
		Dictionary dicom = Dictionary.forKind(DictionaryKind.DICOM);
		assertEquals(VR.PERSON_NAME, dicom.lookup(DicomTag.PATIENT_NAME).getVR());
		assertEquals("PatientName", dicom.lookup(DicomTag.PATIENT_NAME).getName());
		assertEquals(VR.UNSIGNED_SHORT, dicom.lookup(DicomTag.ROWS).getVR());
		assertEquals(VR.SEQUENCE, dicom.lookup(DicomTag.PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE).getVR());
		// repeating groups, group lengths and private creators
		assertEquals(VR.UNSIGNED_SHORT, dicom.lookup(DicomTag.getTag((short)0x6002, (short)0x0010)).getVR());
		// Element 0000 of any group is that group's length, an UL.
		assertEquals(VR.UNSIGNED_LONG, dicom.lookup(DicomTag.getTag((short)0x0009, (short)0)).getVR());
		// (0019,0010) reserves a private block, so it is a private creator with VR LO.
		assertEquals(VR.LONG_STRING, dicom.lookup(DicomTag.getTag((short)0x0019, (short)0x0010)).getVR());
		// a private element is known to its maker's dictionary only
		DicomTag gems = DicomTag.getTag((short)0x0043, (short)0x1001);
		assertThrows(NoSuchElementException.class, () -> dicom.lookup(gems));
		assertNotNull(Dictionary.forKind(DictionaryKind.GEMS).lookup(gems));
		// getVR gives UNKNOWN where lookup would throw.
		assertEquals(VR.UNKNOWN, Dictionary.getVR(DicomTag.getTag((short)0x0011, (short)0x1234), DictionaryKind.DICOM));
	}
}
