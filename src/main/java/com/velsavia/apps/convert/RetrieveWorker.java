/*
 * Retrieves a list of patients and/or series by running one RetrieveTask per item in list order,
 * blocking on each task before starting the next. The overall outcome is reported as an ExitCode
 * plus errorMessage. The constructor rejects a window that has no remote node before it switches
 * the window to busy cursors.
 */
package com.velsavia.apps.convert;

import com.velsavia.imagetree.Patient;
import com.velsavia.imagetree.Series;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

class RetrieveWorker extends RetrieveTask
{

	List items;

	RetrieveWorker(DicomQueryRetrieveWindow window, List items)
		throws UnknownHostException, InvalidArgumentException
	{
		super(window);
		this.items = items; // can be a list of Patient and/or Series

		if (this.queryWindow.getRemoteNode() == null)
		{
			throw new InvalidArgumentException("remote node has not been set");
		}

		// Busy cursors are set only after the remote-node check passes, so a rejected worker
		// leaves the cursors unchanged.
		this.queryWindow.busyCursors();
	} // constructor

	/**
	 * Retrieves one series.
	 */
	RetrieveWorker(DicomQueryRetrieveWindow window, Series series)
		throws UnknownHostException, InvalidArgumentException
	{
		this(window, java.util.Collections.singletonList(series));
	}

	@Override
	public ExitCode doInBackground()
	{
		Thread.currentThread().setPriority(4);
		// A null or empty list fails fast with NON_SPECIFIC_ERROR before any task is built.
		if (this.items == null || this.items.size() <= 0)
		{
			this.errorMessage = "no images to retrieve";
			return ExitCode.NON_SPECIFIC_ERROR;
		}

		try
		{
			for (int i = 0; i < this.items.size(); i++)
			{
				Object object = this.items.get(i);
				RetrieveTask retrieveTask;

				if (object instanceof Series)
					retrieveTask = new RetrieveTask(this.queryWindow, (Series) object);
				else if (object instanceof Patient)
					retrieveTask = new RetrieveTask(this.queryWindow, (Patient) object);
				else
				{
					// An item that is neither a Series nor a Patient stops the loop. Items before
					// it have already been retrieved.
					this.errorMessage = "cannot retrieve " + object.getClass();
					return ExitCode.INTERNAL_ERROR;
				}

				// run the retrieve task and wait for it to finish
				retrieveTask.execute();

				try
				{
					// Blocks until this item's task finishes. Interruption or cancellation only
					// updates the status, and the loop moves on; "retrieve complete" is still
					// shown afterwards.
					retrieveTask.get();
				}
				catch (InterruptedException e)
				{
					this.queryWindow.showStatus("interrupted");
				}
				catch (CancellationException e)
				{
					this.queryWindow.showStatus("cancelled");
				}
				catch (ExecutionException e)
				{
				}
			}

			this.queryWindow.showStatus("retrieve complete");

			return ExitCode.NORMAL;
		}
		catch (UnknownHostException e)
		{
			this.errorMessage = "unknown host \"" + e.getMessage() + "\"";
			return ExitCode.UNKNOWN_HOST;
		}
		catch (InvalidArgumentException e)
		{
			this.errorMessage = e.getMessage();
			return ExitCode.INVALID_ARGUMENT;
		}
		catch (OutOfMemoryError e)
		{
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
	} // doInBackground
} // class RetrieveWorker
