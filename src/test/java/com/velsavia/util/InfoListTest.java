/*
 * Writes InfoList objects to a DataOutputStream, reads them back from a DataInputStream and
 * compares the values and toString output. It also checks that several lists and a trailing byte
 * can be read one after another from one stream, that a stream one byte short throws IOException,
 * and that sortInfo moves items equal in every non-null list into the list it returns.
 */
package com.velsavia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.multisliceimage.InfoNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Info lists written the way UNC images store them and read back.
 */
class InfoListTest
{
	@Test
	void writeAndReadBack()
		throws IOException, InfoNotFoundException
	{
		InfoList list = new InfoList();
		list.putInfo("Patient_Name", "Doe, J\u00e9");
		list.putInfo("Echo_Time", 25.5f);
		list.putInfo("Slices", 3);
		// Same key again: the read-back checks below expect "4" and matching toString output, so
		// the item is replaced rather than added.
		list.putInfo("Slices", 4); // replaces in place
		list.putInfo("Empty", "");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		list.write(out);
		// An empty list, then a marker byte: the reads below only line up if each InfoList(in)
		// consumes exactly its own bytes, with the empty list read as size 0 and the 0 byte left
		// after it.
		new InfoList().write(out);
		out.writeByte(0);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		InfoList read = new InfoList(in);
		assertEquals(list.toString(), read.toString());
		assertEquals("4", read.getInfo("Slices"));
		assertEquals("Doe, J\u00e9", read.getInfo("Patient_Name"));
		assertEquals(0, new InfoList(in).size());
		assertEquals(0, in.readByte());
		// A key that is only a prefix of a stored key ("Echo_Time") is not found.
		assertThrows(InfoNotFoundException.class, () -> read.getInfo("Echo"));
	}

	@Test
	void truncatedListFails()
		throws IOException
	{
		InfoList list = new InfoList();
		list.putInfo("a", "b");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		list.write(new DataOutputStream(bytes));
		byte[] b = bytes.toByteArray();
		// Dropping the last byte leaves the list incomplete, and the constructor throws instead of
		// returning a partial list.
		byte[] cut = java.util.Arrays.copyOf(b, b.length - 1);
		assertThrows(IOException.class, () -> new InfoList(new DataInputStream(new ByteArrayInputStream(cut))));
	}

	@Test
	void sortInfoMovesCommonItems()
		throws InfoNotFoundException
	{
		InfoList s1 = new InfoList();
		InfoList s2 = new InfoList();
		s1.putInfo("TR", "500");
		s2.putInfo("TR", "500");
		s1.putInfo("Position", "1");
		s2.putInfo("Position", "2");
		// The null entry is passed over. TR is "500" in both lists, so it moves to the common list
		// and leaves each source list; Position differs, so it stays, and each list ends with one
		// item.
		InfoList common = InfoList.sortInfo(new InfoList[] {s1, null, s2});
		assertEquals("500", common.getInfo("TR"));
		assertEquals(1, common.size());
		assertEquals(1, s1.size());
		assertEquals("2", s2.getInfo("Position"));
	}
}
