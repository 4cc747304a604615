/*
 * Sends one synthetic MR file with DicomSender and checks its status and message after run()
 * returns. It is sent to a dcmtk storescp on a free port, which must then hold one file with the
 * same patient name and pixel data. It is also sent to a socket that accepts but never answers,
 * and to a port with no listener.
 */
package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.net.DicomNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The DicomSend job, behind its licence check: the sender it creates stores a file on dcmtk's
 * storescp; a silent peer times out and an unreachable one is reported.
 */
class DicomSendTest
{
	@TempDir
	File dir;

	@Test
	void sendsToStorescp() throws Exception
	{
		// The test is skipped, not failed, when storescp is not on the PATH.
		assumeTrue(DicomTestFiles.hasTool("storescp"), "dcmtk is not installed");
		int port = DicomTestFiles.freePort();
		File received = new File(this.dir, "received");
		assertTrue(received.mkdir());
		// storescp takes its AE title from -aet and writes received files under -od; the node
		// below uses the same title and port.
		Process storescp = DicomTestFiles.start(new File(this.dir, "storescp.log"), port,
			"storescp", "-aet", "STORE_SCP", "-od", received.getPath(), Integer.toString(port));
		try
		{
			File image = DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 3);
			DicomNode node = new DicomNode("scp", InetAddress.getByName("127.0.0.1"), port, "STORE_SCP");
			DicomSender sender = new DicomSender(image.getPath(), node, "XIN_PACS", 10000, null, null, null,
				null, null, null, false);
			sender.run();
			assertEquals(0, sender.status, sender.errorMessage);
		}
		finally
		{
			// The server is stopped and awaited before the received directory is listed.
			storescp.destroy();
			storescp.waitFor();
		}
		File[] files = received.listFiles();
		assertEquals(1, files.length);
		DicomObject read = new DicomObject(files[0]);
		// DICOM pads string values to an even length, so the name is trimmed before comparison.
		assertEquals("DOE^JANE", read.getElement(DicomTag.PATIENT_NAME).getStringValue().trim());
		assertNotNull(read.getElement(DicomTag.PIXEL_DATA));
	}

	@Test
	void timesOutOnASilentPeer() throws Exception
	{
		// Port 0 binds any free port; the operating system completes the TCP connection into the
		// socket's backlog, but no DICOM reply ever comes, so the sender must time out.
		try (ServerSocket silent = new ServerSocket(0))
		{
			File image = DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 4);
			DicomNode node = new DicomNode("silent", InetAddress.getByName("127.0.0.1"), silent.getLocalPort(), "NOBODY");
			DicomSender sender = new DicomSender(image.getPath(), node, "XIN_PACS", 500, null, null, null,
				null, null, null, false);
			long start = System.currentTimeMillis();
			sender.run();
			assertEquals(-1, sender.status);
			assertTrue(sender.errorMessage.contains("timed out"), sender.errorMessage);
			// The 500 passed here, against the 10000 of the successful send, must end the attempt
			// well inside 5 seconds.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	void reportsAnUnreachableNode() throws Exception
	{
		// freePort closes its socket before returning, so the connection to this port is refused.
		int port = DicomTestFiles.freePort(); // nothing listens there now
		File image = DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 5);
		DicomNode node = new DicomNode("none", InetAddress.getByName("127.0.0.1"), port, "NOBODY");
		DicomSender sender = new DicomSender(image.getPath(), node, "XIN_PACS", 2000, null, null, null,
			null, null, null, false);
		sender.run();
		assertEquals(-1, sender.status);
		assertTrue(sender.errorMessage.startsWith("cannot reach 127.0.0.1:" + port), sender.errorMessage);
	}
}
