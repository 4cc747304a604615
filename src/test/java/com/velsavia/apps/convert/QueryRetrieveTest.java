/*
 * Runs the query/retrieve path against dcmtk's dcmqrscp, started on a free local port with a
 * config written into the temporary directory and fed two MR instances by storescu. The window's
 * query workers then find the study and its series, and a RetrieveTask fetches the series either
 * to a folder or into a viewer frame built by reflection. Both network tests put back the
 * "remoteNode" preference they read before running, whether or not it was set. The last three
 * tests build C-FIND answers by hand and check how Patient and Series compare, key and sort them,
 * with no server.
 */
package com.velsavia.apps.convert;

import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.net.DicomNode;
import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.imagetree.Patient;
import com.velsavia.imagetree.Series;
import com.velsavia.platform.ExitCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.util.prefs.Preferences;

import javax.swing.tree.DefaultMutableTreeNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The QueryRetrieve job, behind its licence check: the window it opens finds a study on dcmtk's
 * dcmqrscp by C-FIND, then its series, and retrieves the series to disk by C-GET.
 */
class QueryRetrieveTest
{
	/**
	 * JUnit fills this with a new temporary directory for each test, which holds the database,
	 * config, logs, written instances and retrieved files.
	 */
	@TempDir
	File dir;

	@Test
	void findsAndRetrievesFromDcmqrscp() throws Exception
	{
		// Without dcmtk the test is skipped rather than failed.
		assumeTrue(DicomTestFiles.hasTool("dcmqrscp"), "dcmtk is not installed");
		int port = DicomTestFiles.freePort();
		File db = new File(this.dir, "db");
		assertTrue(db.mkdir());
		File config = new File(this.dir, "dcmqrscp.cfg");
		try (Writer w = new FileWriter(config))
		{
			// The AE title QRSCP, with its storage in db, must match the -aec given to storescu
			// and the AE title of the DicomNode below, or the calls are not answered by this area.
			w.write("NetworkTCPPort = " + port + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
				+ "HostTable BEGIN\nHostTable END\nVendorTable BEGIN\nVendorTable END\n"
				+ "AETable BEGIN\nQRSCP " + db.getPath() + " RW (100, 64mb) ANY\nAETable END\n");
		}
		File log = new File(this.dir, "dcmtk.log");
		Process qrscp = DicomTestFiles.start(new File(this.dir, "dcmqrscp.log"), port,
			"dcmqrscp", "-c", config.getPath());
		// The stored value is read first so that the finally block can restore it or remove the
		// key.
		Preferences prefs = Preferences.userRoot().node(QueryRetrieve.prefsNodePath);
		String remembered = prefs.get("remoteNode", null);
		try
		{
			// Stores instances 1 and 2 of the same patient; storescu must exit with 0 each time.
			for (int i = 1; i <= 2; i++)
				assertEquals(0, DicomTestFiles.run(log, "storescu", "-aec", "QRSCP", "127.0.0.1", Integer.toString(port),
					DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", i).getPath()));

			File retrieved = new File(this.dir, "retrieved");
			assertTrue(retrieved.mkdir());
			DicomQueryRetrieveWindow window = new DicomQueryRetrieveWindow(null, "XIN_PACS", retrieved);
			window.setRemoteNode(new DicomNode("qrscp", InetAddress.getByName("127.0.0.1"), port, "QRSCP"));

			DicomQueryWorker studyQuery = new DicomQueryWorker(window);
			// doInBackground is called directly on the test thread, so the worker's result can be
			// checked at once; the worker's error message is shown if it fails.
			assertEquals(ExitCode.NORMAL, studyQuery.doInBackground(), studyQuery.errorMessage);
			// Both stored files belong to one study, so the study query yields a single answer.
			assertEquals(1, window.queryResults.size());
			DefaultMutableTreeNode studyNode = (DefaultMutableTreeNode) window.rootNode.getChildAt(0);
			Patient study = (Patient) studyNode.getUserObject();
			assertEquals(DicomTestFiles.STUDY_UID, study.getCode().toString());

			// Given the study, the worker queries at series level and hangs the answers under the
			// study's tree node.
			DicomQueryWorker seriesQuery = new DicomQueryWorker(window, study);
			assertEquals(ExitCode.NORMAL, seriesQuery.doInBackground(), seriesQuery.errorMessage);
			Series series = (Series) ((DefaultMutableTreeNode) studyNode.getChildAt(0)).getUserObject();
			assertEquals(DicomTestFiles.SERIES_UID, series.getUid().toString());

			RetrieveTask retrieve = new RetrieveTask(window, series);
			assertEquals(ExitCode.NORMAL, retrieve.doInBackground(), retrieve.errorMessage);
			File[] files = retrieved.listFiles();
			// One retrieved file per stored instance.
			assertEquals(2, files.length);
			DicomObject read = new DicomObject(files[0]);
			assertEquals("DOE^JANE", read.getElement(DicomTag.PATIENT_NAME).getStringValue().trim());
			window.dispose();
		}
		finally
		{
			// The server is stopped and awaited before the temporary directory is cleaned up.
			qrscp.destroy();
			qrscp.waitFor();
			if (remembered == null)
				prefs.remove("remoteNode");
			else
				prefs.put("remoteNode", remembered);
		}
	}

	@Test
	void retrievesASeriesIntoTheViewer() throws Exception
	{
		assumeTrue(DicomTestFiles.hasTool("dcmqrscp"), "dcmtk is not installed");
		int port = DicomTestFiles.freePort();
		File db = new File(this.dir, "db");
		assertTrue(db.mkdir());
		File config = new File(this.dir, "dcmqrscp.cfg");
		try (Writer w = new FileWriter(config))
		{
			w.write("NetworkTCPPort = " + port + "\nMaxPDUSize = 16384\nMaxAssociations = 16\n"
				+ "HostTable BEGIN\nHostTable END\nVendorTable BEGIN\nVendorTable END\n"
				+ "AETable BEGIN\nQRSCP " + db.getPath() + " RW (100, 64mb) ANY\nAETable END\n");
		}
		File log = new File(this.dir, "dcmtk.log");
		Process qrscp = DicomTestFiles.start(new File(this.dir, "dcmqrscp.log"), port,
			"dcmqrscp", "-c", config.getPath());
		Preferences prefs = Preferences.userRoot().node(QueryRetrieve.prefsNodePath);
		String remembered = prefs.get("remoteNode", null);
		// the viewer, made as Jim makes it after the licence check
		java.lang.reflect.Constructor<?> make = Class.forName("com.velsavia.apps.jim.ViewerFrame")
			.getDeclaredConstructor(com.velsavia.util.WindowGeometry.class);
		// getDeclaredConstructor finds the constructor whatever its access; setAccessible allows
		// it to be called from this package.
		make.setAccessible(true);
		com.velsavia.display.AppContext[] viewer = new com.velsavia.display.AppContext[1];
		// The frame is built on the event thread; the lambda cannot throw checked reflection
		// exceptions, so they are rethrown as AssertionError.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			try
			{
				viewer[0] = (com.velsavia.display.AppContext) make.newInstance((Object) null);
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		});
		try
		{
			for (int i = 1; i <= 2; i++)
				assertEquals(0, DicomTestFiles.run(log, "storescu", "-aec", "QRSCP", "127.0.0.1", Integer.toString(port),
					DicomTestFiles.writeMr(this.dir, "DOE^JANE", "ID42", i).getPath()));
			DicomQueryRetrieveWindow window = new DicomQueryRetrieveWindow(viewer[0], "XIN_PACS", new File(this.dir, "unused"));
			window.setRemoteNode(new DicomNode("qrscp", InetAddress.getByName("127.0.0.1"), port, "QRSCP"));
			assertEquals(ExitCode.NORMAL, new DicomQueryWorker(window).doInBackground());
			DefaultMutableTreeNode studyNode = (DefaultMutableTreeNode) window.rootNode.getChildAt(0);
			assertEquals(ExitCode.NORMAL, new DicomQueryWorker(window, (Patient) studyNode.getUserObject()).doInBackground());
			Series series = (Series) ((DefaultMutableTreeNode) studyNode.getChildAt(0)).getUserObject();

			// as a double click on the series does when the output is the viewer
			assertTrue(!window.saveToDiskButton.isSelected(), "the viewer is the default output");
			// Makes the viewer, not a folder, the target of the retrieved objects.
			window.retriever = new com.velsavia.dicom.handler.DicomConnection(viewer[0], null);
			RetrieveTask retrieve = new RetrieveTask(window, series);
			assertEquals(ExitCode.NORMAL, retrieve.doInBackground(), retrieve.errorMessage);
			javax.swing.SwingUtilities.invokeAndWait(window::displayImage);
			// The image reaches the viewer some time after displayImage returns, so this polls
			// every 50 ms for up to 20 seconds.
			long end = System.currentTimeMillis() + 20000;
			while (viewer[0].getLoadableImage() == null && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(2, viewer[0].getLoadableImage().getTotalNSlices());
			assertEquals("DOE^JANE", viewer[0].getLoadableImage().getPatientName());
			window.dispose();
		}
		finally
		{
			// The frame is disposed on the event thread even when an assertion above has failed.
			javax.swing.SwingUtilities.invokeAndWait(((java.awt.Window) viewer[0])::dispose);
			qrscp.destroy();
			qrscp.waitFor();
			if (remembered == null)
				prefs.remove("remoteNode");
			else
				prefs.put("remoteNode", remembered);
		}
	}

	@Test
	void answersWithAMissingNameOrAnEmptyImageCountAreKept() throws Exception
	{
		// C-FIND answers: one study without the patient's name, one with it; a series whose
		// number of related instances comes back empty
		DicomObject nameless = new DicomObject();
		nameless.addElement(new DicomElement(DicomTag.PATIENT_ID, "ID42"));
		DicomObject named = new DicomObject();
		named.addElement(new DicomElement(DicomTag.PATIENT_ID, "ID42"));
		named.addElement(new DicomElement(DicomTag.PATIENT_NAME, "DOE^JANE"));
		// Comparing in both directions checks that a missing name never makes the two answers
		// equal, so neither is dropped as a duplicate.
		assertNotEquals(0, new Patient(nameless).compareTo(new Patient(named)));
		assertNotEquals(0, new Patient(named).compareTo(new Patient(nameless)));

		DicomObject series = new DicomObject();
		series.addElement(new DicomElement(DicomTag.SERIES_NUMBER, "1"));
		// An empty related-image count must not stop the series being built from its other
		// elements.
		series.addElement(new DicomElement(DicomTag.NUMBER_OF_SERIES_RELATED_IMAGES, (String) null));
		assertEquals(1, new Series(series).getNumber());
	}

	@Test
	void anAnonymisedKeyLeavesOutThePatientsNameAndId() throws Exception
	{
		DicomObject study = new DicomObject();
		study.addElement(new DicomElement(DicomTag.PATIENT_ID, "ID42"));
		study.addElement(new DicomElement(DicomTag.PATIENT_NAME, "DOE^JANE"));
		// With no study element given, the key ends in UnknownStudy; anonymising replaces the name
		// and ID with Anonymous.
		assertEquals("DOE^JANE_ID42_UnknownStudy", new Patient(study).getKey(false));
		assertEquals("Anonymous_UnknownStudy", new Patient(study).getKey(true));
	}

	@Test
	void seriesAnswersThatDifferOnlyInTheirUidAreKeptApart() throws Exception
	{
		DefaultMutableTreeNode studyNode = new DefaultMutableTreeNode("study");
		for (int i = 0; i < 2; i++)
		{
			DicomObject series = new DicomObject();
			series.addElement(new DicomElement(DicomTag.SERIES_NUMBER, "1"));
			series.addElement(new DicomElement(DicomTag.SERIES_DESCRIPTION, "T1"));
			// Only the fresh UID differs between the two answers, so insertSorted must keep both
			// as separate children.
			series.addElement(new DicomElement(DicomTag.SERIES_INSTANCE_UID, new Uid()));
			ImageCompiler.insertSorted(studyNode, new DefaultMutableTreeNode(new Series(series)));
		}
		assertEquals(2, studyNode.getChildCount());
		assertNotEquals(((DefaultMutableTreeNode) studyNode.getChildAt(0)).getUserObject(),
			((DefaultMutableTreeNode) studyNode.getChildAt(1)).getUserObject());
	}
}
