package com.velsavia.apps.jim;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ContourROI;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.StatsType;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.LocaleIndependentFormats;
import com.velsavia.util.MonitorWorker;
import com.velsavia.util.ReportGenerator;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * A class that sets up the main viewer frame for displaying images and ROIs.
 */
class MainDisplayFrame extends BaseViewerFrame implements CanAddROIToFrame
{
	final static int NONE = -1;
	final static private DateFormat dateFormat;

	private final NextPageButton nextPageButton = new NextPageButton();

	/**
	 * Current ROI tool kit, or null if none.
	 */
	ROIToolkitDialog mainFrame = null;

	/**
	 * Class of ROI to be interactively created.
	 */
	private Class roiClass;

	private InteractionType interactionType;

	private int activeWorkers = 0;

	/**
	 * Listener that listens for the Organise menu actions.
	 */
	private final class OrganiseMenuListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();
			// Commands are matched exactly, and an unrecognised command does nothing.
			if(command.compareTo("Slice Extractor") == 0)
				showOrganiseEFrame();
			else if(command.compareTo("Image Concatenator") == 0)
				showOrganiseDFrame();
			else if(command.compareTo("Image Interleaver") == 0)
				showOrganiseKFrame();
			else if(command.compareTo("Image Dimensionality Changer") == 0)
				showOrganiseHFrame();
			else if(command.compareTo("Image Resampler") == 0)
				showOrganiseBFrame();
			else if(command.compareTo("Multi-Planar Reconstruction") == 0)
				showColourMappingFrame();
		} // actionPerformed()
	} // class OrganiseMenuListener


	/**
	 * Saves the ROIs held on an ROI stack and dataset to a file.
	 * <p>
	 * If the file already exists and appendROIs is false, the user will be asked
	 * if she wants to overwrite it (or append to it).
	 *
	 * @return the file the ROIs are written to, or null if the save failed or was cancelled.
	 */
	File saveRoiFile(File roiFile,
					 boolean appendROIs)
	{
		// check that the file name is valid
		try
		{
			// Called only for its IOException: a path that cannot be made canonical is rejected
			// before any dialog is shown or any file is created.
			String filePath = roiFile.getCanonicalPath();
		}
		catch (IOException e)
		{
			this.showError("invalid file name: " + e.getMessage());
			mainFrame.setStatus("save of ROIs failed");
			this.showStatus("save of ROIs failed");
			return null;
		}

		boolean writeAppend = false;
		if(!appendROIs && roiFile.exists())
		{
			// With appending disabled, only Overwrite and Cancel are offered. Anything but
			// Overwrite, including closing the dialog, returns null.
			if(Startup.isAppendDisabled())
			{
				// cannot give option to append
				Object[] options = {"Overwrite", "Cancel"};
				if(JOptionPane.showOptionDialog(this.mainFrame,
												"Warning: ROI file " + roiFile.getName() +
												" already exists",
												"Select an option",
												JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.QUESTION_MESSAGE,
												null, options, options[0])
				   == 0)
				{
					writeAppend = false;
				}
				else
					return null;
			}
			else
			{
				Object[] options = {"Overwrite", "Append", "Cancel"};
				int result = JOptionPane.showOptionDialog(this.mainFrame,
														  "Warning: ROI file " + roiFile.getName() +
														  " already exists",
														  "Select an option",
														  JOptionPane.YES_NO_OPTION,
														  JOptionPane.QUESTION_MESSAGE,
														  null, options, options[0]);
				// Closing the dialog returns -1, which falls to default and cancels the save just
				// like the Cancel button.
				switch (result)
				{
					case 0: // Overwrite
						writeAppend = false;
						break;
					case 1: // Append
						writeAppend = true;
						break;
					default:
						return null;
				} // switch
			} // if
		} // if file exists

		// actually open the output file
		try
		{
			this.busyCursors();

			PrintStream roiOut = null;
			try
			{
				// Autoflush is on, and writeAppend chooses between appending and truncating an
				// existing file.
				roiOut = new PrintStream(new FileOutputStream(roiFile.getAbsolutePath(), writeAppend), true);
			}
			catch (IOException ioe)
			{
				this.showError("save of ROIs failed: " + ioe.getMessage());
				mainFrame.setStatus("save of ROIs failed");
				this.showStatus("save of ROIs failed");
				return null;
			} // try/catch

			BaseWorker worker = new BaseWorker(this.viewableImage, roiOut, roiFile.toString(), this);

			this.showStatus("save of ROIs in progress ...");
			worker.execute();
		}
		finally
		{
			// Cursors return to normal once the worker is launched, not when it finishes. The
			// finally block also covers the early return when the file cannot be opened.
			this.readyCursors();
		} // try/finally

		// The file is returned as soon as the worker starts. A later write failure is reported
		// only from the worker's done(), not through this return value.
		return roiFile;

	} // saveRoiFile()

	static class BaseWorker extends SwingWorker
	{
		private final ViewableImage roiSet;
		private final String fileName;
		private final MainDisplayFrame owner;
		private final ComplexMode complexMode;

		private Writer writer;

		/**
		 * Count of the number of ROIs.
		 */
		private final int roiCount;

		/**
		 * Flag to cancel the worker.
		 */
		private final CancellableThread.Flag cancelFlag = new CancellableThread.Flag();

		/**
		 * Progress monitor to indicate the progress of the ROI save.
		 */
		private final ProgressMonitor progressMonitor;

		/**
		 * The error message for when things go wrong with the potentially
		 * long running worker thread.  This gets put into the GUI in an error
		 * dialog box.
		 */
		private String errorMessage = null;

		BaseWorker(ViewableImage filterCPromptPane,
				   PrintStream selectedValue,
				   String fileName, MainDisplayFrame owner)
		{
			this.roiSet = filterCPromptPane;
			try
			{
				// UTF-8 keeps non-ASCII characters in ROI text intact. The platform default
				// encoding is the fallback, so construction never fails over the encoding.
				writer = new OutputStreamWriter(selectedValue, "UTF-8"); // handle special characters
			}
			catch (UnsupportedEncodingException ex)
			{
				writer = new OutputStreamWriter(selectedValue);
			}
			this.fileName = fileName;
			this.owner = owner;
			this.complexMode = owner.complexMode;
			// These run on the thread that creates the worker, so the frame is marked busy before
			// execute(). Each increment here is undone when the worker ends.
			owner.setWorkerActive(true);
			owner.activeWorkers++;
			filterCPromptPane.addToCount(1);
			// Sizes the progress bar from 0 to the total number of ROIs in the stack.
			roiCount = filterCPromptPane.getTotalCount();
			progressMonitor = new ProgressMonitor(owner,
												  "Saving ROIs ...",
												  "Written 0 ROIs",
												  0, roiCount);
		} // constructor

		/**
		 * Write ROIs in a background thread, with a monitor showing progress.
		 */
		@Override
		public Void doInBackground()
		{
			// actually write the ROIs, with a monitor bar indicating progress
			try
			{
				roiSet.writeROIs(writer, this, owner.getImageName(), complexMode);
				if(this.fileName != null)
					owner.mainFrame.setStatus("ROIs written to " + this.fileName);
				else
					owner.mainFrame.setStatus("ROIs written");
				owner.showStatus("saving ROIs done");
			}
			catch (IOException ex)
			{
				this.errorMessage = "save of ROIs failed: " + ex.getMessage();
			}
			catch (ROIException ex)
			{
				this.errorMessage = "save of ROIs failed: " + ex.getMessage();
			}
			catch (CancelledException ex)
			{
				owner.showStatus("save of ROIs cancelled");
			}
			finally
			{
				try
				{
					// Closing the writer flushes its encoder buffer into the PrintStream and
					// closes the file. Without it, the tail of the output could be lost. A failure
					// to close is ignored because the outcome has already been decided above.
					writer.close();
				}
				catch (IOException ex)
				{ /* do nothing */ }
				// These undo the constructor's increments on every exit path. The worker-active
				// flag is cleared only if this set is still the displayed image and its
				// accumulated count has dropped below 1. So another worker still running on the
				// same set, or a switch to another image, leaves the flag as it is.
				owner.activeWorkers--;
				roiSet.addToCount(-1);
				if(owner.viewableImage != null && roiSet.equals(owner.viewableImage))
					if(roiSet.getAccumulatedCount() < 1)
						owner.setWorkerActive(false);
			}
			return null;
		} // doInBackground()

		/**
		 * Publish a count of the number of ROIs written to the output file (for calling from the writeROIs() method).
		 *
		 * @throws CancelledException if the worker has been cancelled by the user.
		 */
		void publishProgress(int counter)
			throws CancelledException
		{
			// The flag is checked before publishing, so the CancelledException is thrown from
			// inside writeROIs and is caught in doInBackground.
			if(this.cancelFlag.isSet())
			{
				throw new CancelledException("cancelled");
			}
			this.publish(counter); // send new counter value to process()
		} // publishProgress() method

		@Override
        protected void process(List chunks)
		{
			// Published values may be coalesced, so only the last, most recent count is shown.
			// SwingWorker never calls process with an empty list.
			int latestIntensityCount = (Integer) chunks.get(chunks.size() - 1);
			// Cancelling the monitor only sets the flag here. The background write stops at its
			// next publishProgress call, so a write that publishes no further counts runs to the
			// end.
			if(progressMonitor.isCanceled() || this.isCancelled())
			{
				this.cancelFlag.set();
			}
			else
			{
				progressMonitor.setNote("Written " + Integer.toString(latestIntensityCount) + " ROIs");
				progressMonitor.setProgress(latestIntensityCount);
			}
		} // process() method

		/**
		 * Close any progress monitor.
		 * This method is always executed at the termination of this Thread.
		 */
		@Override
        public void done()
		{
			progressMonitor.close();

			// Only I/O and ROI errors set a message. A cancelled save leaves a status line but
			// shows no dialog and keeps the save file.
			if(this.errorMessage != null)
			{
				if(owner.mainFrame != null)
					owner.mainFrame.clearSaveFile();
				owner.showError(this.errorMessage);
			}
		} // done() method

	} // class BaseWorker

	/**
	 * Write ROI stat's to a file.
	 *
	 * @param roiStatsFile The file to write the ROI stats to. If the file already exists, the user will be asked
	 *                     if she wants to overwrite it or append to it.
	 */
	void writeRoiStats(File roiStatsFile,
					   StatsType selectedType,
					   boolean csvFormat)
	{

		boolean writeAppend = false;
		if(roiStatsFile.exists())
		{
			Object[] options = {"Overwrite", "Append", "Cancel"};
			int result = JOptionPane.showOptionDialog(this.mainFrame,
													  "Warning: Stats file " + roiStatsFile.getName() +
													  " already exists",
													  "Select an option",
													  JOptionPane.YES_NO_OPTION,
													  JOptionPane.QUESTION_MESSAGE,
													  null, options, options[0]);
			switch (result)
			{
				case 0: // Overwrite
					writeAppend = false;
					break;
				case 1: // Append
					writeAppend = true;
					break;
				default:
					return;
			} // switch
		} // if file exists

		// actually open the output file
		try
		{
			this.busyCursors();

			PrintStream statsOut = null;
			try
			{
				statsOut = new PrintStream(new FileOutputStream(roiStatsFile.getAbsolutePath(), writeAppend), true);
			}
			catch (IOException ioe)
			{
				this.showError("write of ROI stats failed: " + ioe.getMessage());
				mainFrame.setStatus("write of ROI stats failed");
				this.showStatus("write of ROI stats failed");
				return;
			} // try/catch

			// Defaults used when no toolkit dialog is open: the basic statistics are written, the
			// CSV-only ones are not.
			boolean includeMinimum = true;
			boolean includeMaximum = true;
			boolean includeMean = true;
			boolean includeStdDeviation = true;
			boolean includeSum = true;
			boolean includeArea = true;
			boolean includeCount = true;
			boolean includeRange = true;
			boolean includeMedian = true;
			boolean includePercentile = false;
			boolean includeVolume = false;
			boolean includeCoG = false;

			if(mainFrame != null)
			{
				includeMinimum = mainFrame.roiManager.isMinimumSelected();
				includeMaximum = mainFrame.roiManager.isMaximumSelected();
				includeMean = mainFrame.roiManager.isMeanSelected();
				includeStdDeviation = mainFrame.roiManager.isStdDeviationSelected();
				includeSum = mainFrame.roiManager.isSumSelected();
				includeArea = mainFrame.roiManager.isAreaSelected();
				includeCount = mainFrame.roiManager.isCountSelected();
				includeRange = mainFrame.roiManager.isRangeSelected();
				includeMedian = mainFrame.roiManager.isMedianSelected();
				// Percentile, volume and centre-of-gravity columns are written only in CSV format,
				// even when they are selected.
				includePercentile = csvFormat && mainFrame.roiManager.isPercentileSelected();
				includeVolume = csvFormat && mainFrame.roiManager.isVolumeSelected();
				includeCoG = csvFormat && mainFrame.roiManager.isCoGSelected();
			} // if

			RoiStatsWriter statsWriter = new RoiStatsWriter(this.viewableImage,
															statsOut,
															selectedType,
															includeMinimum,
															includeMaximum,
															includeMean,
															includeStdDeviation,
															includeSum,
															includeArea,
															includeCount,
															includeRange,
															includeMedian,
															includePercentile,
															includeVolume,
															includeCoG,
															roiStatsFile.getName());

			this.showStatus("write of ROI statistics in progress ...");
			statsWriter.execute();
		}
		finally
		{
			this.readyCursors();
		} // try/finally

	} // writeRoiStats()

	class RoiStatsWriter extends MonitorWorker
	{
		ViewableImage roiSet;         // the ViewableImage displayed
		PrintStream stream;
		StatsType statsType;          // the selected types of ROI statistics

		boolean includeMinimum;
		boolean includeMaximum;
		boolean includeMean;
		boolean includeStdDeviation;
		boolean includeSum;
		boolean includeArea;
		boolean includeCount;
		boolean includeRange;
		boolean includeMedian;
		boolean includePercentile;
		boolean includeVolume;
		boolean includeCoG;
		String outputFileName;
		/**
		 * Field initialisers run after super() and before the constructor body. The image name is
		 * therefore captured when the worker is created and is already set when the monitor title
		 * is built below.
		 */
		String imageName = getImageName();

		RoiStatsWriter(ViewableImage roiSet, PrintStream stream,
					   StatsType statsType,
					   boolean includeMinimum,
					   boolean includeMaximum,
					   boolean includeMean,
					   boolean includeStdDeviation,
					   boolean includeSum,
					   boolean includeArea,
					   boolean includeCount,
					   boolean includeRange,
					   boolean includeMedian,
					   boolean includePercentile,
					   boolean includeVolume,
					   boolean includeCoG,
					   String outputFileName)
		{
			super(mainFrame);
			this.roiSet = roiSet;
			this.stream = stream;
			this.statsType = statsType;
			this.includeMinimum = includeMinimum;
			this.includeMaximum = includeMaximum;
			this.includeMean = includeMean;
			this.includeStdDeviation = includeStdDeviation;
			this.includeSum = includeSum;
			this.includeArea = includeArea;
			this.includeCount = includeCount;
			this.includeRange = includeRange;
			this.includeMedian = includeMedian;
			this.includePercentile = includePercentile;
			this.includeVolume = includeVolume;
			this.includeCoG = includeCoG;

			this.outputFileName = outputFileName;

			// The progress range runs from 0 to the total ROI count for the whole stack.
			int progressMaximum = roiSet.getTotalCount(); // get total number of ROIs for entire ROI stack
			monitor = new ProgressMonitor(mainFrame,
										  "Writing ROI stats for " + imageName,
										  "Stats for 0 ROI calculated",
										  0, progressMaximum);

			// Paired with the decrements in done(), which runs after the background work has
			// finished.
			setWorkerActive(true);
			activeWorkers++;
			roiSet.addToCount(1);
		} // constructor

		/**
		 * Calculate the ROI stats in background thread.
		 */
		@Override
        public ExitCode doInBackground()
		{
			try
			{
				this.roiSet.printStats(this.stream,
									   this.imageName,
									   this.statsType,
									   this.includeMinimum,
									   this.includeMaximum,
									   this.includeMean,
									   this.includeStdDeviation,
									   this.includeSum,
									   this.includeArea,
									   this.includeCount,
									   this.includeRange,
									   this.includeMedian,
									   this.includePercentile,
									   this.includeVolume,
									   this.includeCoG,
									   complexMode,
									   this);
				// PrintStream never throws IOException, so write failures are visible only through
				// checkError, which also flushes the stream first.
				if(stream.checkError())
				{
					if(this.outputFileName != null)
						errorMessage = "problem writing ROI stats to " + outputFileName;
					else
						errorMessage = "problem writing ROI stats";
					return ExitCode.IO_ERROR;
				}
			}
			catch (CancelledException ce)
			{
				return ExitCode.CANCELLED_BY_USER;
			}
			catch (Throwable t)
			{
				this.errorMessage = "problem writing ROI stats: " + t.getMessage();
				return ExitCode.INTERNAL_ERROR;
			}
			finally
			{
				// Closes the stream on every exit, including cancel and error, so the file is not
				// left open.
				this.stream.close();
			} // try/finally

			return ExitCode.NORMAL;

		} // doInBackground() method

		/**
		 * Handle the worker completing.
		 * <p>
		 * Displays an error dialog if any error occurred.
		 */
		@Override
        public void done()
		{
			// Undoes the constructor's increments, using the same flag rule as BaseWorker.
			activeWorkers--;
			roiSet.addToCount(-1);
			if(viewableImage != null && roiSet.equals(viewableImage))
				if(roiSet.getAccumulatedCount() < 1)
					setWorkerActive(false);
			mainFrame.setStatus("ROI stats written");
			showStatus("ROI stats written");

			super.done();

			if(errorMessage != null)
				showError("ERROR: " + this.errorMessage);
		} // done() method

	} // class RoiStatsWriter


	/**
	 * Write ROI intensities to a file.
	 *
	 * @param intensitiesFile The file to write the ROI intensities to. If the file already exists, the user will be asked
	 *                        if she wants to overwrite it or append to it.
	 */
	void writeIntensities(File intensitiesFile)
	{

		boolean writeAppend = false;
		if(intensitiesFile.exists())
		{
			Object[] options = {"Overwrite", "Append", "Cancel"};
			int result = JOptionPane.showOptionDialog(this.mainFrame,
													  "Warning: Intensities file " + intensitiesFile.getName() +
													  " already exists",
													  "Select an option",
													  JOptionPane.YES_NO_OPTION,
													  JOptionPane.QUESTION_MESSAGE,
													  null, options, options[0]);
			switch (result)
			{
				case 0: // Overwrite
					writeAppend = false;
					break;
				case 1: // Append
					writeAppend = true;
					break;
				default:
					return;
			} // switch
		} // if file exists

		// actually open the output file
		try
		{
			this.busyCursors();

			PrintStream intensitiesOut = null;
			try
			{
				intensitiesOut = new PrintStream(new FileOutputStream(intensitiesFile.getAbsolutePath(), writeAppend), true);
			}
			catch (IOException ioe)
			{
				this.showError("write of ROI intensities failed: " + ioe.getMessage());
				mainFrame.setStatus("write of ROI intensities failed");
				this.showStatus("write of ROI intensities failed");
				return;
			} // try/catch

			boolean includeRawValues = true;
			boolean includeStatistics = true;

			if(mainFrame != null)
			{
				includeRawValues = mainFrame.roiManager.isMaximumSelected();
				includeStatistics = mainFrame.roiManager.isMeanSelected();
			} // if

			MonitorTask intensityWorker = new MonitorTask(this.viewableImage,
														  intensitiesOut,
														  includeRawValues,
														  includeStatistics,
														  intensitiesFile.getName());

			this.showStatus("write of ROI intensities in progress ...");
			intensityWorker.execute();
		}
		finally
		{
			this.readyCursors();
		} // try/finally

	} // writeIntensities() method


	class MonitorTask extends MonitorWorker
	{
		ViewableImage roiSet;         // the ViewableImage displayed
		PrintStream stream;
		boolean includeRawValues;
		boolean includeStatistics;
		String outputFileName;
		/**
		 * Captured at construction, as in RoiStatsWriter, before the monitor title uses it.
		 */
		String imageName = getImageName();

		MonitorTask(ViewableImage roiSet, PrintStream stream,
					boolean includeRawValues,
					boolean includeStatistics,
					String outputFileName)
		{
			super(mainFrame);
			this.roiSet = roiSet;
			this.stream = stream;
			this.includeRawValues = includeRawValues;
			this.includeStatistics = includeStatistics;
			this.outputFileName = outputFileName;

			int progressMaximum = roiSet.getTotalCount(); // get total number of ROIs for entire ROI stack
			monitor = new ProgressMonitor(mainFrame,
										  "Writing ROI intensities for " + imageName,
										  "Intensities for 0 ROIs written",
										  0, progressMaximum);

			setWorkerActive(true);
			activeWorkers++;
			roiSet.addToCount(1);
		}

		/**
		 * Calculate the ROI intensities in background thread.
		 */
		@Override
        public ExitCode doInBackground()
		{
			try
			{
				this.roiSet.printIntensities(this.stream,
											 this.imageName,
											 this.includeRawValues,
											 this.includeStatistics,
											 this);
				// As in the stats writer, checkError is the only way to see a failed write on a
				// PrintStream.
				if(stream.checkError())
				{
					if(this.outputFileName != null)
						errorMessage = "problem writing ROI intensties to " + outputFileName;
					else
						errorMessage = "problem writing ROI intensities";
					return ExitCode.IO_ERROR;
				}
			}
			catch (ROIException ce)
			{
				if(this.outputFileName != null)
					errorMessage = "problem writing ROI intensties to " + outputFileName + ": " + ce.getMessage();
				else
					errorMessage = "problem writing ROI intensities: " + ce.getMessage();
				return ExitCode.IO_ERROR;
			}
			catch (CancelledException ce)
			{
				return ExitCode.CANCELLED_BY_USER;
			}
			finally
			{
				this.stream.close();
			} // try/finally

			return ExitCode.NORMAL;

		} // doInBackground() method

		/**
		 * Handle the worker completing.
		 * <p>
		 * Displays an error dialog if any error occurred.
		 */
		@Override
        public void done()
		{
			// Undoes the constructor's increments, using the same flag rule as the other workers.
			activeWorkers--;
			roiSet.addToCount(-1);
			if(viewableImage != null && roiSet.equals(viewableImage))
				if(roiSet.getAccumulatedCount() < 1)
					setWorkerActive(false);
			mainFrame.setStatus("ROI intensities written");
			showStatus("ROI intensities written");

			super.done();

			if(errorMessage != null)
			{
				showStatus(errorMessage);
				showError("Error: " + this.errorMessage);
			}
		} // done() method

	} // class MonitorTask


	/**
	 * Calculate the total of all ROIs in the set.
	 */
	void totalise()
	{
		// Without a displayed image, no worker is started.
		if(this.viewableImage != null)
		{
			RoiTotaliser totaliser = new RoiTotaliser(this.viewableImage);

			this.showStatus("totaliser in progress ...");
			mainFrame.setStatus("totaliser in progress ...");
			totaliser.execute();
		}
		else
		{
			this.showError("no ROIs to totalise");
			mainFrame.setStatus("no ROIs to totalise");
		}
	} // totalise()


	class RoiTotaliser extends SwingWorker
	{
		/**
		 * The ROI set containing the ROIs.
		 */
		private final ViewableImage roiSet;

		/**
		 * The name of the image.
		 */
		private final String imageName = getImageName();

		/**
		 * The list of report lines.
		 * This is null until the totals have been computed, whence it contains one element for each line of output.
		 */
		private List reportLines = null;

		/**
		 * Total ROI area (mm^2).
		 */
		private double totalArea;

		/**
		 * true if the image has valid pixel size information.
		 */
		private boolean hasPixelSize;

		/**
		 * Count of the number of ROIs.
		 */
		private final int roiCount;

		/**
		 * Flag to cancel the worker.
		 */
		private final CancellableThread.Flag cancelFlag = new CancellableThread.Flag();

		/**
		 * Progress monitor to indicate the progress of the ROIs calculations.
		 */
		private final ProgressMonitor progressMonitor;

		/**
		 * Constructor.
		 *
		 * @param roiSet The ROI set to be totalised
		 */
		RoiTotaliser(ViewableImage roiSet)
		{
			this.roiSet = roiSet;
			this.roiCount = roiSet.getTotalCount();
			this.progressMonitor = new ProgressMonitor(mainFrame,
													   "Calculating totals for " + this.imageName,
													   "0 ROIs completed",
													   0, this.roiCount);

			setWorkerActive(true);
			activeWorkers++;
			roiSet.addToCount(1);
		} // RoiTotaliser() constructor


		/**
		 * Do the totalising in a background thread.
		 *
		 * @return null.
		 */
		@Override
		public Void doInBackground()
		{
			try
			{
				// computeStats reports progress through this worker's publishProgress, which is
				// also where a cancel takes effect.
				this.totalArea = this.roiSet.computeStats(this); // may throw ROIException
				showStatus("totaliser done");
				mainFrame.setStatus("totaliser done");
				this.hasPixelSize = roiSet.isValidPixelSize();
				// generate the report lines
				this.reportLines = new LinkedList();
				// Only the last path component appears in this line. The full image name goes to
				// the report title and the source line.
				this.reportLines.add("For image: " + new File(this.imageName).getName());
				this.reportLines.add("Number of ROIs = " + Integer.toString(this.roiCount));
				this.reportLines.add("Total ROI Area = " +
									 LocaleIndependentFormats.sixDPFormat.format(this.totalArea) +
									 " square mm");
				try
				{
					// Volume is total area times pixel Z size; for example, 150 square mm × 3 mm =
					// 450 cubic mm. If the image lacks that parameter, the line reads N/A instead
					// of failing the totaliser.
					double roiVolume = this.totalArea * this.roiSet.getPixelZSize(); // may throw ParameterNotSetException
					this.reportLines.add("Total ROI Volume = " +
										 LocaleIndependentFormats.sixDPFormat.format(roiVolume) +
										 " cubic mm");

				}
				catch (ParameterNotSetException pne)
				{
					this.reportLines.add("Total ROI Volume = N/A");
				} // try/catch
				// Totals are still listed when the pixel size is missing, but they are marked as
				// not valid.
				if(!hasPixelSize)
				{
					this.reportLines.add("N.B. These results are NOT valid!");
					this.reportLines.add("N.B. The image does not have pixel size information.");
				}
			}
			catch (CancelledException ce)
			{
				showStatus("totaliser cancelled");
				mainFrame.setStatus("totaliser cancelled");
			}
			catch (ROIException ce)
			{
				showStatus(ce.getMessage());
				mainFrame.setStatus(ce.getMessage());
			}
			finally
			{
				// This runs after success, cancel and ROIException alike, so the counts are
				// balanced before done() runs.
				activeWorkers--;
				roiSet.addToCount(-1);
				if(viewableImage != null && roiSet.equals(viewableImage))
					if(roiSet.getAccumulatedCount() < 1)
						setWorkerActive(false);
			} // try/finally

			return null;

		} // doInBackground()

		/**
		 * Publish a count of the number of ROIs processed, for calling from computeStats().
		 *
		 * @throws CancelledException if the worker has been cancelled by the user.
		 */
		void publishProgress(int counter)
			throws CancelledException
		{
			if(this.cancelFlag.isSet())
			{
				throw new CancelledException("cancelled");
			}
			this.publish(counter); // send new counter value to process()
		} // publishProgress() method

		/*
		 * Handle the worker publishing intermediate values.
		 * <p>
		 * This is called when publish() is called during computeStats(). We use this to
		 * update the progress monitor.
		 *
		 * @param chunks a list of intermediate values; the last one is shown.
		 */
		@Override
		protected void process(List chunks)
		{
			int latestROICount = (Integer) chunks.get(chunks.size() - 1);
			if(this.progressMonitor.isCanceled() || this.isCancelled())
			{
				this.cancelFlag.set();
			}
			else
			{
				this.progressMonitor.setNote("Processed " + Integer.toString(latestROICount) + " ROIs");
				this.progressMonitor.setProgress(latestROICount);
			} // if
		} // process() method

		/**
		 * Handle the worker completing.
		 * <p>
		 * Generates the report if the totals were computed.
		 */
		@Override
		public void done()
		{
			this.progressMonitor.close();

			// reportLines stays null after a cancel or an ROIException, so no report is offered in
			// those cases.
			if(this.reportLines != null)
			{
				try
				{
					ReportGenerator reportGenerator = ReportGenerator.getInstance(mainFrame,
																				  this.reportLines,
																				  "ROI Totaliser",
																				  this.imageName);
					// A null generator means the user declined to produce the report.
					if(reportGenerator == null)
					{
						showStatus("report generation cancelled");
					}
					else
					{
						writeReport(reportGenerator, this.roiSet, this.imageName, this.roiCount,
									this.totalArea, this.hasPixelSize);
					} // if
				}
				catch (IOException ioe)
				{
					showError("could not create report: " + ioe.getMessage());
					showStatus("could not create report");
				}
				catch (DocumentException de)
				{
					showError("could not create report: " + de.getMessage());
					showStatus("could not create report");
				} // try/catch
			} // if

		} // done() method

	} // class RoiTotaliser 

	void writeReport(ReportGenerator reportGenerator, ViewableImage roiSet, String imageName,
					 int roiCount, double totalArea, boolean hasPixelSize)
	{
		try
		{
			com.lowagie.text.Font boldFont = new com.lowagie.text.Font();
			boldFont.setStyle(com.lowagie.text.Font.BOLD);

			// The warning is added first and in bold, so it comes before every figure in the
			// report.
			if(!hasPixelSize)
			{
				Chunk chunk = new Chunk("N.B. The following data are invalid because the image does not valid valid pixel size information!",
										boldFont);
				reportGenerator.addParagraph(chunk);
			}

			reportGenerator.addParagraph("Image source=\"" + imageName + "\"");
			// Missing patient fields are shown as "unknown" rather than left out.
			reportGenerator.addParagraph("Patient name=" + (roiSet.getPatientName() != null ? roiSet.getPatientName() :
					"unknown"));
			reportGenerator.addParagraph("Patient ID=" + (roiSet.getPatientID() != null ? roiSet.getPatientID() :
					"unknown"));
			reportGenerator.addParagraph("Scan date/time=" +
										 (roiSet.getScanDate() != null ?
										  dateFormat.format(roiSet.getScanDate()) :
										  "unknown"));
			reportGenerator.addParagraph("Pixel width=" +
										 LocaleIndependentFormats.sixDPFormat.format(roiSet.getPixelXSize()) +
										 " mm");
			reportGenerator.addParagraph("Pixel height=" +
										 LocaleIndependentFormats.sixDPFormat.format(roiSet.getPixelYSize()) +
										 " mm");
			// Unlike the volume line below, a missing slice thickness drops this line altogether
			// rather than printing N/A.
			try
			{
				reportGenerator.addParagraph("Pixel depth=" +
											 LocaleIndependentFormats.sixDPFormat.format(roiSet.getSliceThickness()) +
											 " mm");
			}
			catch (ParameterNotSetException pne)
			{
				// slice thickness not set: leave it out
			} // try/catch
			reportGenerator.addParagraph("Number of ROIs=" + Integer.toString(roiCount));
			reportGenerator.addParagraph("Total ROI area=" + LocaleIndependentFormats.sixDPFormat.format(totalArea) + " square mm");
			try
			{
				// Volume uses getPixelZSize(), not the slice thickness printed above; for example,
				// 150 square mm × 3 mm = 450 cubic mm.
				double volume = roiSet.getPixelZSize() * totalArea;        // may throw ParameterNotSetException
				reportGenerator.addParagraph("Total ROI volume=" +
											 LocaleIndependentFormats.sixDPFormat.format(volume) +
											 " cubic mm");
			}
			catch (ParameterNotSetException pne)
			{
				reportGenerator.addParagraph("Total ROI volume=N/A");
			} // try/catch

			reportGenerator.generateReport();
			mainFrame.setStatus("report written");
		}
		catch (DocumentException de)
		{
			showError("problem writing report: " + de.getMessage());
			mainFrame.setStatus("report has not been saved");
			showStatus("report has not been saved");
		}
		catch (IOException ioe)
		{
			showError("problem writing report: " + ioe.getMessage());
			mainFrame.setStatus("report has not been saved");
			showStatus("report has not been saved");
		} // try/catch

	} // writeReport() method

	boolean hasSaveableRois()
	{
		// Saving is offered only when a set exists, holds new ROIs and is marked modified.
		return this.viewableImage != null && this.viewableImage.hasNewROIs() && this.viewableImage.isModified();
	} // hasSaveableRois() method

	boolean hasRoiSet()
	{
		return this.viewableImage != null && this.viewableImage.isStatsStale();
	} // hasRoiSet() method

	/**
	 * Called to start interactive creation of an ROI.
	 * <p>
	 * This sets the GUI into a state where the user can interactively draw an ROI in the viewer window.
	 *
	 * @param className the class of ROI to create. For click interaction it must be one of {@link ContourROI}, {@link Marker}.
	 */
	void startInteractiveRoi(Class className)
	{
		// Stored before the reflective lookup, so it changes even if the lookup throws.
		this.roiClass = className;

		// invoke the getCreateInteractionType() in a ROI subclass using reflection
		try
		{
			// getDeclaredMethod finds only a no-argument method declared directly on this class.
			// An inherited one is not found, and that ends in the InternalError below.
			Method method = className.getDeclaredMethod("getCreateInteractionType");
			// The class object is passed as the receiver. That works only if
			// getCreateInteractionType is static, because Java ignores the receiver argument when
			// invoking a static method.
			this.interactionType = (InteractionType) method.invoke(className);
		}
		catch (NoSuchMethodException nsme)
		{
			throw new InternalError("couldn't invoke getCreateInteractionType on " + className.getSimpleName() +
									": " + nsme.getMessage());
		}
		catch (InvocationTargetException ite)
		{
			throw new InternalError("couldn't invoke getCreateInteractionType on " + className.getSimpleName() +
									": " + ite.getMessage());
		}
		catch (IllegalAccessException iae)
		{
			throw new InternalError("couldn't invoke getCreateInteractionType on " + className.getSimpleName() +
									": " + iae.getMessage());
		} // try/catch

		// Interaction is switched on before the prompt is chosen, for every interaction type,
		// including the default branch.
		this.setInteractionActive(true);

		// If the reflective call returned null, this switch would throw NullPointerException.
		switch (this.interactionType)
		{
			case CLICK:
				// Class equality is exact: any other class with CLICK interaction, including a
				// subclass of ContourROI or Marker, ends in InternalError. The contour prompt
				// depends on edge detection and falls back to the start-point prompt when no
				// toolkit is open.
				if(className.equals(ContourROI.class))
					if(this.mainFrame != null && this.mainFrame.isEdgeDetectionOn())
						showStatus("click on an edge on the selected slice; Esc to cancel");
					else
						showStatus("click on the selected slice at the contour start point; Esc to cancel");
				else if(className.equals(Marker.class))
					showStatus("click on the selected slice; Esc to cancel");
				else
					throw new InternalError("cannot handle ROI " + className.getName() +
											" in createROIInteractive(ROI)");
				break;

			case CLICK_TYPE:
				showStatus("click on the selected slice and type text; <Enter> to finish; Esc to cancel");
				break;

			case CLICK_DRAG:
				showStatus("click, hold and drag to define; Esc to cancel");
				break;

			case CLICK_OUTLINE:
				showStatus("click or trace points around the shape; Esc to cancel");
				break;

			default:
				showStatus("sorry I can't help you: I don't know what your're trying to do");
				break;

		} // switch

	} // startInteractiveROI()

}
