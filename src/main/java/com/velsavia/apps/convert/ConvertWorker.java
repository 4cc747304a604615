/*
 * Runs an image import or conversion for the tree paths selected in a ConverterFrame on a
 * background thread. When a result handler exists and the load-result button is selected, the
 * paths are imported and the result is handed to the handler for display. Otherwise they are
 * converted under a progress monitor, with an optional append-mode log. doInBackground maps each
 * failure to an ExitCode and errorMessage, and it closes the log in every case. done() unregisters
 * from the frame, then reports either the error or the created-image count.
 */
package com.velsavia.apps.convert;

import com.velsavia.display.AppContext;
import com.velsavia.imagetree.ConversionOptions;
import com.velsavia.imagetree.ImageCreationException;
import com.velsavia.imagetree.ImageIOException;
import com.velsavia.imagetree.ImageReader;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.CancelledException;
import com.velsavia.util.MonitorWorker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.tree.TreePath;

class ConvertWorker extends MonitorWorker
{
	private final ConverterFrame frame;
	private final AppContext resultHandler;
	private final TreePath[] selectedPaths;
	/**
	 * Raw Class of the image type to build, passed unchanged to both the import call and the
	 * conversion call.
	 */
	private final Class imageClass;
	private final boolean optionFlag;

	// Logging:

	private PrintStream logStream = null;     // the log file stream

	/**
	 * Second reference to the same stream as logStream. Both are passed to convertImages and both
	 * are cleared together when the work ends.
	 */
	private PrintStream logStreamRef;
	/**
	 * True only when the log file was opened. A failed open leaves it false and both stream fields
	 * null, and the worker still runs.
	 */
	private boolean loggingEnabled;

	// Create a ConvertWorker, supplying it the ConverterFrame containing the
	// components to be updated.
	ConvertWorker(ConverterFrame frame, AppContext resultHandler, TreePath[] selectedPaths,
				  Class imageClass, boolean optionFlag)
	{
		super(frame);
		this.logStream = null;
		this.logStreamRef = null;
		this.loggingEnabled = false;
		this.imageCount = -1;
		this.frame = frame;
		this.resultHandler = resultHandler;
		this.selectedPaths = selectedPaths;
		this.imageClass = imageClass;
		this.optionFlag = optionFlag;

		if (this.frame.logFile != null)
		{
			try
			{
				// Append mode keeps earlier log entries. A FileNotFoundException from an
				// unwritable path is an IOException, so it lands in the catch below.
				this.logStream = new PrintStream(new FileOutputStream(this.frame.logFile, true));
				this.logStreamRef = this.logStream;
				this.loggingEnabled = true;
			}
			catch (IOException writeException)
			{
				this.frame.showError("could not write to log file; logging disabled");
			}
		}
	} // constructor

	/**
	 * Count returned by convertImages. It stays -1 on the import-and-display path or when
	 * conversion throws, which tells done() to show no count.
	 */
	private int imageCount;

	@Override
	public ExitCode doInBackground()
	{
		// Priority 4 is one step below Thread.NORM_PRIORITY (5), so the conversion runs below
		// normal priority.
		Thread.currentThread().setPriority(4);

		ExitCode exitCode;

		try
		{
			final Preferences prefs = ConverterSettings.preferences;
			if (this.resultHandler != null && this.frame.loadResultButton.isSelected())
			{ // want to load and display the image(s) created
				this.resultHandler.displayImage(ImageReader.importImage(this.frame.imageTree, this.imageClass,
					ConversionOptions.fromPreferences(prefs), this.optionFlag,
					this.selectedPaths, this.frame));
				this.frame.showStatus("image imported and displayed");
			}
			else
			{ // don't want to load image(s) after import
				if (this.frame != null)
					monitor = new ProgressMonitor(this.frame, "Converting images", "Converted 0 images",
						0, 1);
				this.imageCount = ImageReader.convertImages(this.frame.imageTree, this.imageClass,
					ConversionOptions.fromPreferences(prefs), this.optionFlag,
					this.selectedPaths, this.frame.destination,
					this.frame,
					this.logStreamRef,
					this.logStream,
					this,
					this.loggingEnabled);
			}
			exitCode = ExitCode.NORMAL;
		}
		catch (ImageCreationException imageException)
		{
			exitCode = ExitCode.NON_SPECIFIC_ERROR;
			this.errorMessage = "can't create image: " + imageException.getMessage();
		}
		catch (ImageIOException ioException)
		{
			exitCode = ExitCode.IO_ERROR;
			this.errorMessage = "can't create image: " + ioException.getMessage();
		}
		catch (CancelledException cancelledException)
		{
			exitCode = ExitCode.CANCELLED_BY_USER;
		}
		catch (OutOfMemoryError outOfMemoryError)
		{
			exitCode = ExitCode.OUT_OF_MEMORY;
			this.errorMessage = "not enough memory";
		}
		catch (Throwable t)
		{
			exitCode = ExitCode.INTERNAL_ERROR;
			this.errorMessage = "can't create image: " + t.getMessage();
		}
		finally
		{
			// Runs on success, failure and cancellation alike, so the log is closed and both
			// references are cleared before done() is called.
			if (this.logStream != null)
			{
				this.logStream.close();
				this.logStream = null;
				this.logStreamRef = null;
			}
		}

		return exitCode;
	} // doInBackground()

	@Override
	public void done()
	{
		// Unregistering happens before any result is reported.
		if (this.frame != null)
			this.frame.removeActionWorker(this);

		super.done();

		if (this.errorMessage != null)
		{
			if (this.frame != null)
			{
				this.frame.showStatus(this.errorMessage);
				this.frame.showError(this.errorMessage);
			}
			else
				System.err.println("Converter: ERROR: " + this.errorMessage + ".");
		}
		else
		{
			// Example: a count of 3 gives "Created 3 images...", 1 gives the singular message, and
			// 0 reports failure even though no errorMessage was set.
			if (this.imageCount >= 0)
			{
				final String completeMsg;
				if (this.imageCount == 0)
					completeMsg = "No images were created. Image conversion failed.";
				else if (this.imageCount == 1)
					completeMsg = "Created 1 image. Image conversion complete.";
				else
					completeMsg = "Created " + this.imageCount + " images. Image conversion complete.";

				JOptionPane.showMessageDialog(this.frame,
					completeMsg);
				this.frame.showStatus(completeMsg);
			}
		}
	} // done()

} // class ConvertWorker
