package com.velsavia.apps.convert;

import com.velsavia.imagetree.DicomDirReader;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A worker for building the image tree from a DICOMDIR file.
 */
class TreeBuildWorker extends CompileWorker
{

	// Logging:

	private PrintStream logStream = null;     // the log file stream

	/**
	 * Constructor.
	 *
	 * @param frame      the owner frame
	 * @param dicomdir   the DICOMDIR file to read from.
	 */
	TreeBuildWorker(ConverterFrame frame, File dicomdir)
		throws InvalidArgumentException
	{
		this.converter = frame;
		// Both checks run before the log file is opened, so a missing or unreadable DICOMDIR
		// leaves no open log stream.
		if (!dicomdir.exists())
			throw new InvalidArgumentException("DICOMDIR file " + dicomdir + " does not exist");
		if (!dicomdir.canRead())
			throw new InvalidArgumentException("you do not have permission to read from DICOMDIR file " + dicomdir);

		this.sourceFiles = new File[1];
		this.sourceFiles[0] = dicomdir;

		// A log file that cannot be opened only disables logging. logStream stays null and the
		// reader gets null.
		if (this.converter.logFile != null)
		{
			try
			{
				this.logStream = new PrintStream(new FileOutputStream(this.converter.logFile, true));
			}
			catch (IOException writeException)
			{
				this.converter.showError("could not write to log file; logging disabled");
			}
		}

		// Set last, after every point where the constructor can throw. done() restores the
		// cursors.
		this.converter.busyCursors();
	} // constructor


	@Override
	public ExitCode doInBackground()
	{
		Thread.currentThread().setPriority(4);
		ExitCode exitCode;
		try
		{
			DicomDirReader.read(this.converter.imageTree, this.sourceFiles[0],
				this.logStream);
			exitCode = ExitCode.NORMAL;
			// The tree is refreshed only after a successful read.
			this.converter.refreshTree();
		}
		catch (IOException ioException)
		{
			// the error is reported by done()
			exitCode = ExitCode.NORMAL;
			this.errorMessage = ioException.getMessage();
		}
		catch (OutOfMemoryError outOfMemoryError)
		{
			exitCode = ExitCode.OUT_OF_MEMORY;
			this.errorMessage = "not enough memory";
		}
		finally
		{
			if (this.logStream != null)
				this.logStream.close();
		}

		return exitCode;
	} // doInBackground()

	@Override
	public void done()
	{
		// The completion status is shown first. An error message, if there is one, then replaces
		// it.
		this.converter.showStatus("tree build complete");
		this.converter.readyCursors();
		super.done();

		if (this.errorMessage != null)
		{
			this.converter.showStatus(this.errorMessage);
			this.converter.showError(this.errorMessage);
		}
	} // done()

} // TreeBuildWorker
