package com.velsavia.util;

import com.velsavia.platform.ExitCode;
import java.awt.Component;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * A background task that reports its progress to a progress monitor and stops when the user
 * cancels it. Subclasses do their work in <code>doInBackground()</code>, which returns an
 * {@link ExitCode}, call one of the <code>checkCancelled</code> methods as they go, and call
 * <code>super.done()</code> from their own <code>done()</code>.
 */
public abstract class MonitorWorker extends SwingWorker<ExitCode, Integer>
{
	/**
	 * The message of an error that stopped the task, or null; read by the program that ran it.
	 */
	public String errorMessage = null;

	/**
	 * The monitor that shows the progress of a task of known length, or null.
	 */
	protected ProgressMonitor monitor = null;

	/**
	 * The monitor that shows a task of unknown length, or null.
	 */
	protected IndeterminateProgressMonitor indeterminateMonitor = null;

	/**
	 * The component over which monitors are shown; null for a task without a window.
	 */
	private final Component monitorOwner;

	/**
	 * Creates a worker without a window: no progress monitor is shown.
	 */
	public MonitorWorker()
	{
		// A null owner means setAction never creates a monitor, so the progress and note calls
		// only check for cancelling.
		this(null);
	}

	/**
	 * Creates a worker whose progress is shown over a component.
	 *
	 * @param owner the component over which progress monitors are shown, or null.
	 */
	public MonitorWorker(Component owner)
	{
		this.monitorOwner = owner;
	}

	/**
	 * Starts a new stage of the task, with a progress monitor over the owner that runs from min
	 * to max. Without an owner no monitor is shown.
	 *
	 * @param action the description of the stage.
	 * @param min    the progress at the start of the stage.
	 * @param max    the progress at the end of the stage.
	 */
	public void setAction(String action, int min, int max)
	{
		// Only one stage monitor is open at a time, so the previous stage's monitor is closed
		// first.
		if (this.monitor != null)
			this.monitor.close();
		this.monitor = null;
		if (this.monitorOwner != null)
		{
			this.monitor = new ProgressMonitor(this.monitorOwner, action, "", min, max);
			// After 500 ms the monitor decides whether to pop up, so short stages show none.
			this.monitor.setMillisToDecideToPopup(500);
		}
	}

	/**
	 * Checks whether the task has been cancelled, by the user through a monitor or by a call to
	 * <code>cancel</code>.
	 *
	 * @throws CancelledException if the task has been cancelled.
	 */
	public void checkCancelled() throws CancelledException
	{
		// Any of three sources counts: cancel() on the worker, or the Cancel button of either
		// monitor.
		if (this.isCancelled() ||
			(this.monitor != null && this.monitor.isCanceled()) ||
			(this.indeterminateMonitor != null && this.indeterminateMonitor.isCanceled()))
			throw new CancelledException("cancelled by user");
	}

	/**
	 * Checks whether the task has been cancelled, then shows its progress.
	 *
	 * @param progress the progress so far.
	 * @throws CancelledException if the task has been cancelled.
	 */
	public void checkCancelled(int progress) throws CancelledException
	{
		// Cancelling is checked before progress is shown, so a cancelled task shows no further
		// progress.
		this.checkCancelled();
		if (this.monitor != null)
			this.monitor.setProgress(progress);
	}

	/**
	 * Checks whether the task has been cancelled, then shows a note on the monitor.
	 *
	 * @param note the note that describes what is being done.
	 * @throws CancelledException if the task has been cancelled.
	 */
	public void checkCancelled(String note) throws CancelledException
	{
		this.checkCancelled();
		if (this.monitor != null)
			this.monitor.setNote(note);
	}

	/**
	 * Checks whether the task has been cancelled, then shows a note and the progress.
	 *
	 * @param note     the note that describes what is being done.
	 * @param progress the progress so far.
	 * @throws CancelledException if the task has been cancelled.
	 */
	public void checkCancelled(String note, int progress) throws CancelledException
	{
		// The note and the progress are both set only after the check has passed.
		this.checkCancelled(note);
		if (this.monitor != null)
			this.monitor.setProgress(progress);
	}

	/**
	 * Closes the progress monitors when the task ends.
	 */
	@Override
	protected void done()
	{
		// SwingWorker calls done() on the event dispatch thread whether doInBackground returned,
		// threw or was cancelled. An override that skips super.done() leaves the monitors open.
		if (this.monitor != null)
			this.monitor.close();
		if (this.indeterminateMonitor != null)
			this.indeterminateMonitor.close();
	}
}
