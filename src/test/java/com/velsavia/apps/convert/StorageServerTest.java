/*
 * Starts a fresh listener on its own port and store directory before each test and stops it after.
 * Each test then talks to it from outside, either through the dcmtk command-line tools or through
 * DicomSender, and reads back what landed in the store. The dcmtk tests judge the outcome by the
 * tool's exit code and the text it wrote to a log file.
 */
package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.net.DicomNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.InetAddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The StorageServer job, behind its licence check: the listener it starts answers C-ECHO and
 * stores C-STORE requests from dcmtk and from the project's own sender, refuses queries it has
 * no service for, and refuses an Association called for another AE title.
 */
class StorageServerTest
{
	@TempDir
	File dir;

	private int port;
	private DicomListener listener;
	private File store;

	@BeforeEach
	void startServer() throws Exception
	{
		// A new port for each test, so a listener that is slow to stop cannot block the next one.
		this.port = DicomTestFiles.freePort();
		this.store = new File(this.dir, "store");
		// The temporary directory is new for each test, so a failed mkdir means setup itself
		// failed.
		assertTrue(this.store.mkdir());
		this.listener = new DicomListener("XIN_PACS", this.port, 500, this.store, null, false);
		this.listener.start();
	}

	@AfterEach
	void stopServer() throws Exception
	{
		// The listener is a thread; interrupting it and waiting at most five seconds bounds the
		// time a listener that does not stop can hold the test.
		this.listener.interrupt();
		this.listener.join(5000);
	}

	@Test
	void answersEchoAndStoresFromDcmtk() throws Exception
	{
		// Skips the test rather than failing it where dcmtk is absent.
		assumeTrue(DicomTestFiles.hasTool("storescu"), "dcmtk is not installed");
		File log = new File(this.dir, "dcmtk.log");
		File image = DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 1);
		assertEquals(0, DicomTestFiles.run(log, "echoscu", "-aec", "XIN_PACS", "127.0.0.1", Integer.toString(this.port)));
		assertEquals(0, DicomTestFiles.run(log, "storescu", "-aec", "XIN_PACS", "127.0.0.1",
			Integer.toString(this.port), image.getPath()));
		// The test expects the stored file to be named after the series UID and the number given
		// to writeMr, here 1.
		File received = new File(this.store, DicomTestFiles.SERIES_UID + ".1.dcm");
		assertTrue(received.exists(), "received file " + received);
		DicomObject read = new DicomObject(received);
		assertEquals("DOE^JANE", read.getElement(DicomTag.PATIENT_NAME).getStringValue().trim());
		// Checks that the 32 bytes of pixel data written by writeMr arrive whole.
		assertEquals(16 * 2, read.getElement(DicomTag.PIXEL_DATA).getBytes(java.nio.ByteOrder.LITTLE_ENDIAN).length);
	}

	@Test
	void rejectsAnUnknownCalledAeTitle() throws Exception
	{
		assumeTrue(DicomTestFiles.hasTool("echoscu"), "dcmtk is not installed");
		File log = new File(this.dir, "dcmtk.log");
		// A non-zero exit means the Association was refused; the reason is then looked for in the
		// log.
		assertNotEquals(0, DicomTestFiles.run(log, "echoscu", "-aec", "NOT_ME", "127.0.0.1", Integer.toString(this.port)));
		String output = new String(java.nio.file.Files.readAllBytes(log.toPath()));
		assertTrue(output.contains("Called AE Title Not Recognized"), output);
	}

	@Test
	void refusesQueriesItCannotServe() throws Exception
	{
		assumeTrue(DicomTestFiles.hasTool("findscu"), "dcmtk is not installed");
		File log = new File(this.dir, "dcmtk.log");
		// The query uses the study root model, for which the listener offers no presentation
		// context, so none is accepted and findscu exits with an error.
		assertNotEquals(0, DicomTestFiles.run(log, "findscu", "-S", "-aec", "XIN_PACS", "-k", "QueryRetrieveLevel=STUDY",
			"127.0.0.1", Integer.toString(this.port)));
		String output = new String(java.nio.file.Files.readAllBytes(log.toPath()));
		assertTrue(output.contains("No Acceptable Presentation Contexts"), output);
	}

	@Test
	void receivesFromDicomSendWithPatientOverrides() throws Exception
	{
		File image = DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", 2);
		DicomNode node = new DicomNode("server", InetAddress.getByName("127.0.0.1"), this.port, "XIN_PACS");
		DicomSender sender = new DicomSender(image.getPath(), node, "SENDER", 5000, null, "SMITH^JOHN", "ID7",
			null, null, null, false);
		// run() sends on this thread, so status and errorMessage are final when it returns.
		sender.run();
		assertEquals(0, sender.status, sender.errorMessage);
		File received = new File(this.store, DicomTestFiles.SERIES_UID + ".2.dcm");
		DicomObject read = new DicomObject(received);
		// The name and ID come from the sender's overrides, not from the file, which holds
		// DOE^JANE and ID42.
		assertEquals("SMITH^JOHN", read.getElement(DicomTag.PATIENT_NAME).getStringValue().trim());
		assertEquals("ID7", read.getElement(DicomTag.PATIENT_ID).getStringValue().trim());
		assertNotNull(read.getElement(DicomTag.PIXEL_DATA));
	}
}
