package com.velsavia.apps.convert;

import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.net.ServerAssociation;
import com.velsavia.imagetree.Patient;
import com.velsavia.imagetree.Series;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Retrieves a study or a series from the remote node of the query/retrieve window by C-GET, in the
 * background. The images go to the window, which writes them to disk or passes them to the viewer.
 */
class RetrieveTask extends MonitorWorker
{
	/**
	 * How long to wait for the remote node, in milliseconds.
	 */
	static final int TIMEOUT = 30000;

	/**
	 * The query/retrieve window.
	 */
	final DicomQueryRetrieveWindow queryWindow;

	/**
	 * The identifier of what to retrieve, or null for a subclass that retrieves otherwise.
	 */
	private final DicomObject identifier;

	/**
	 * Creates a task without an identifier, for subclasses.
	 *
	 * @param window the query/retrieve window.
	 * @throws UnknownHostException     never here; subclasses may.
	 * @throws InvalidArgumentException never here; subclasses may.
	 */
	RetrieveTask(DicomQueryRetrieveWindow window)
		throws UnknownHostException, InvalidArgumentException
	{
		// This constructor leaves the identifier null and does not check the remote node, so a
		// subclass must do both its own way.
		super(window);
		this.queryWindow = window;
		this.identifier = null;
	}

	/**
	 * Prepares the retrieve of one series.
	 *
	 * @param window the query/retrieve window.
	 * @param series the series.
	 * @throws UnknownHostException     never; declared for the callers' sake.
	 * @throws InvalidArgumentException if no remote node is set or the series has no UIDs.
	 */
	RetrieveTask(DicomQueryRetrieveWindow window, Series series)
		throws UnknownHostException, InvalidArgumentException
	{
		super(window);
		this.queryWindow = window;
		// The series' getCode() is sent as the study instance UID and getUid() as the series
		// instance UID; a null code throws here.
		this.identifier = buildIdentifier(DicomQueryWorker.SERIES_LEVEL, series.getCode(), series.getUid());
		checkRemoteNode();
	}

	/**
	 * Prepares the retrieve of one study.
	 *
	 * @param window the query/retrieve window.
	 * @param study  the study.
	 * @throws UnknownHostException     never; declared for the callers' sake.
	 * @throws InvalidArgumentException if no remote node is set or the study has no UID.
	 */
	RetrieveTask(DicomQueryRetrieveWindow window, Patient study)
		throws UnknownHostException, InvalidArgumentException
	{
		super(window);
		this.queryWindow = window;
		// With no series UID the identifier holds only the level and the study UID, so the whole
		// study is retrieved.
		this.identifier = buildIdentifier(DicomQueryWorker.STUDY_LEVEL, study.getCode(), null);
		checkRemoteNode();
	}

	/**
	 * Checked when the task is built, so a missing remote node is reported before any background
	 * work starts.
	 */
	private void checkRemoteNode()
		throws InvalidArgumentException
	{
		if (this.queryWindow.getRemoteNode() == null)
			throw new InvalidArgumentException("remote node has not been set");
	}

	/**
	 * Builds the C-GET identifier.
	 *
	 * @param level     STUDY or SERIES.
	 * @param studyUid  the study instance UID.
	 * @param seriesUid the series instance UID, or null at study level.
	 * @return the identifier.
	 * @throws InvalidArgumentException if a UID is missing.
	 */
	static DicomObject buildIdentifier(String level, Uid studyUid, Uid seriesUid)
		throws InvalidArgumentException
	{
		// Only the study UID is required; a null series UID gives a study-level identifier.
		if (studyUid == null)
			throw new InvalidArgumentException("no study instance UID to retrieve");
		DicomObject query = new DicomObject();
		try
		{
			query.addElement(new DicomElement(DicomTag.QUERY_RETRIEVE_LEVEL, level));
			query.addElement(new DicomElement(DicomTag.STUDY_INSTANCE_UID, studyUid));
			if (seriesUid != null)
				query.addElement(new DicomElement(DicomTag.SERIES_INSTANCE_UID, seriesUid));
		}
		catch (BadVRException e)
		{
			// A bad value representation is reported as an invalid argument, so callers handle one
			// exception type.
			throw new InvalidArgumentException("invalid retrieve identifier: " + e.getMessage());
		}
		return query;
	}

	/**
	 * Runs the C-GET.
	 *
	 * @return the exit code.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// The priority is set one below normal so that the event dispatching thread is favoured
		// over the transfer.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
		try
		{
			this.queryWindow.showStatus("retrieve in progress ...");
			// The whole association, with its C-GET and the images it returns, runs inside this
			// constructor; reaching the next line means the retrieve finished.
			new ServerAssociation(this.queryWindow.getRemoteNode(), TIMEOUT, this.queryWindow.getLocalNode(), null,
				this.queryWindow, Uid.STUDY_ROOT_QR_GET, this.identifier, this, (java.io.PrintStream) null);
			return ExitCode.NORMAL;
		}
		catch (DicomSocketException e)
		{
			// Caught before IOException, so socket failures give NON_SPECIFIC_ERROR and not
			// IO_ERROR.
			this.errorMessage = e.getMessage();
			return ExitCode.NON_SPECIFIC_ERROR;
		}
		catch (IOException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.IO_ERROR;
		}
		catch (OutOfMemoryError e)
		{
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
	}

	/**
	 * Reports the outcome on the event dispatching thread, and shows the images in the viewer when
	 * they were retrieved for it.
	 */
	@Override
	public void done()
	{
		// The cursors are restored first, so the window is usable again even when an error dialog
		// follows.
		this.queryWindow.readyCursors();
		super.done();
		// A non-null error message is the only failure signal checked here.
		if (this.errorMessage != null)
		{
			this.queryWindow.showStatus(this.errorMessage);
			this.queryWindow.showError(this.errorMessage);
		}
		else
		{
			this.queryWindow.showStatus("retrieve complete");
			// A non-null retriever means the images were wanted for the viewer and not just for
			// disk.
			if (this.queryWindow.retriever != null)
				this.queryWindow.displayImage();
		}
	}
} // class RetrieveTask
