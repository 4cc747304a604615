package com.velsavia.apps.convert;

import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CancelledException;
import com.velsavia.util.MonitorWorker;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A worker that reads image files and directories into the Converter's tree of patients, series
 * and acquisitions.
 */
class CompileWorker extends MonitorWorker
{
	/**
	 * The Converter window whose tree is built.
	 */
	ConverterFrame converter;

	/**
	 * The files and directories to read.
	 */
	File[] sourceFiles;

	/**
	 * Creates a worker whose subclass sets the frame and files.
	 */
	CompileWorker()
	{
		// Leaves converter and sourceFiles null for the subclass to set. doInBackground and done
		// dereference converter, so it must be set before either runs.
		super((Component) null);
	}

	/**
	 * Creates a worker that reads files into the Converter's tree.
	 *
	 * @param frame       the Converter window.
	 * @param sourceFiles the files and directories to read.
	 */
	CompileWorker(ConverterFrame frame, File[] sourceFiles)
	{
		super(frame);
		this.converter = frame;
		this.sourceFiles = sourceFiles;
		// Busy cursors are set here, and done() puts the normal ones back.
		this.converter.busyCursors();
	}

	/**
	 * Reads the files, writing what is recognised to the log file if there is one.
	 *
	 * @return the exit code.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// 4 is just below Thread.NORM_PRIORITY, which is 5.
		Thread.currentThread().setPriority(4);
		PrintStream log = null;
		try
		{
			if (this.converter.logFile != null)
				log = new PrintStream(new FileOutputStream(this.converter.logFile, true));
			// The same stream receives both output and errors, and the last flag is true only when
			// there is a log.
			ImageCompiler.loadFiles(this.converter.imageTree, this.sourceFiles, log, log, this.converter, this,
				log != null);
			this.converter.refreshTree();
			return ExitCode.NORMAL;
		}
		catch (CancelledException e)
		{
			// After a cancel the tree is still refreshed, so whatever was read before it shows.
			this.converter.refreshTree();
			return ExitCode.CANCELLED_BY_USER;
		}
		catch (IOException e)
		{
			this.errorMessage = "could not write to log file: " + e.getMessage();
			return ExitCode.IO_ERROR;
		}
		catch (OutOfMemoryError e)
		{
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}
		finally
		{
			if (log != null)
				log.close();
		}
	}

	/**
	 * Reports the outcome on the event dispatching thread.
	 */
	@Override
	public void done()
	{
		// This status is replaced below when there is an error.
		this.converter.showStatus("images read");
		this.converter.readyCursors();
		super.done();
		if (this.errorMessage != null)
		{
			this.converter.showStatus(this.errorMessage);
			this.converter.showError(this.errorMessage);
		}
	}
} // class CompileWorker
