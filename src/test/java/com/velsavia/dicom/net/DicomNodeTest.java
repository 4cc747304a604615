/*
 * Runs a real DicomServerSocket on a free loopback port and verifies nodes against it with C-ECHO.
 * It also checks the rules of DicomNode: numeric-only addresses, limits on port, AE title and
 * name, the node list kept in the user preferences, and the stored text form of a node list read
 * back.
 */
package com.velsavia.dicom.net;

import com.velsavia.util.InvalidArgumentException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Remote nodes: a node is verified by C-ECHO, and the rules of node settings hold (numeric
 * addresses only, AE titles of at most 16 characters, the stored form of a node list read back as
 * written).
 */
class DicomNodeTest
{
	@TempDir
	File dir;

	@Test
	void verifiesANodeByEcho() throws Exception
	{
		// Port 0 lets the system pick a free port, read back with getLocalPort; the server answers
		// only to the called AE title XIN_PACS.
		DicomServerSocket server = DicomServerSocket.create("XIN_PACS", 0, 5000, this.dir, null);
		Thread serve = new Thread(() ->
		{
			// The loop accepts exactly two Associations, one for each verify call below;
			// exceptions are swallowed so the rejected second one does not end the thread with an
			// error.
			for (int i = 0; i < 2; i++)
			{
				try
				{
					server.accept().process();
				}
				catch (Exception e)
				{
					// the second Association is rejected
				}
			}
		});
		serve.start();
		try
		{
			InetAddress loopback = DicomNode.parseAddress("127.0.0.1");
			VerifyTask.verify(new DicomNode("pacs", loopback, server.getLocalPort(), "XIN_PACS"), "TESTER", 5000);
			// A called AE title the server does not know must fail verification, with the
			// rejection reason in the exception message.
			Exception e = assertThrows(Exception.class, () ->
				VerifyTask.verify(new DicomNode("other", loopback, server.getLocalPort(), "OTHER"), "TESTER", 5000));
			assertTrue(e.getMessage().contains("called AE title not recognised"), e.getMessage());
		}
		finally
		{
			// The join waits at most 5 s so a stuck server thread cannot hang the test, and close
			// frees the port in every case.
			serve.join(5000);
			server.close();
		}
	}

	@Test
	void keepsNodesInThePreferences() throws Exception
	{
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node(DicomNode.PREFS_PATH);
		// The user's own node list is saved first and put back in finally, because addNode and
		// deleteNodeNamed write to the real user preferences.
		String stored = prefs.get("remoteNodes", null);
		try
		{
			prefs.remove("remoteNodes");
			DicomNode node = new DicomNode("test-pacs", DicomNode.parseAddress("127.0.0.1"), 4560, "XIN_PACS");
			DicomNode.addNode(node);
			// Adding a node whose name is already stored is refused.
			assertThrows(InvalidArgumentException.class, () -> DicomNode.addNode(node));
			DicomNode found = DicomNode.findNode("test-pacs");
			assertEquals("XIN_PACS", found.getAeTitle());
			assertEquals(4560, found.getPort());
			DicomNode.deleteNodeNamed("test-pacs");
			assertEquals(null, DicomNode.findNode("test-pacs"));
		}
		finally
		{
			if (stored == null)
				prefs.remove("remoteNodes");
			else
				prefs.put("remoteNodes", stored);
		}
	}

	@Test
	void acceptsOnlyNumericAddresses() throws Exception
	{
		assertEquals(InetAddress.getByName("127.0.0.1"), DicomNode.parseAddress("127.0.0.1"));
		assertThrows(UnknownHostException.class, () -> DicomNode.parseAddress("localhost"));
		assertThrows(UnknownHostException.class, () -> DicomNode.parseAddress("127.0.0.256"));
		// Only four dotted parts of 0 to 255 are accepted; a host name, a part of 256 and a
		// three-part form each fail as unknown hosts.
		assertThrows(UnknownHostException.class, () -> DicomNode.parseAddress("127.0.1"));
	}

	@Test
	void checksPortAndAeTitle() throws Exception
	{
		InetAddress loopback = DicomNode.parseAddress("127.0.0.1");
		// Port 0, a 17-character AE title and an empty name are each refused.
		assertThrows(InvalidArgumentException.class, () -> new DicomNode("n", loopback, 0, "AE"));
		assertThrows(InvalidArgumentException.class, () -> new DicomNode("n", loopback, 104, "SEVENTEEN_CHARS_X"));
		assertThrows(InvalidArgumentException.class, () -> new DicomNode("", loopback, 104, "AE"));
	}

	@Test
	void readsBackAStoredNodeList() throws Exception
	{
		List nodes = Arrays.asList(new DicomNode("mri", DicomNode.parseAddress("10.0.0.1"), 104, "MRI_SCP"),
			new DicomNode("pacs", DicomNode.parseAddress("192.168.200.17"), 4560, "XIN_PACS"));
		List read = DicomNode.parseNodeList(DicomNode.formatNodes(nodes));
		assertEquals(2, read.size());
		DicomNode pacs = (DicomNode) read.get(1);
		assertEquals("pacs", pacs.getName());
		assertEquals("192.168.200.17", pacs.getAddress().getHostAddress());
		assertEquals(4560, pacs.getPort());
		assertEquals("XIN_PACS", pacs.getAeTitle());
		// parseNode reads comma-separated key=value pairs such as this one, and refuses a port
		// that is not a number.
		assertThrows(InvalidArgumentException.class, () -> DicomNode.parseNode("name=x,inetAddress=10.0.0.1,port=abc,AETitle=A"));
	}
}
