package com.velsavia.util;

import com.velsavia.importable.SplitMethod;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.multisliceimage.MultiSliceImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * Loads an image file in the background into a window that can load images: the file is opened,
 * the window reads its slices (reporting each through {@link #setSlice(int)}, where the user may
 * cancel), and once the work is done the window's <code>doPostLoad()</code> runs on the event
 * thread.
 */
public class ImageLoaderWorker extends SwingWorker<LoadableImage, Void>
{
	/**
	 * The window that receives the image.
	 */
	private final CanLoadImage owner;

	/**
	 * The file to load.
	 */
	private final File file;

	/**
	 * The monitor that shows slice progress, made once the number of slices is known.
	 */
	private ProgressMonitor monitor = null;

	/**
	 * Creates a worker that loads a file into a window. The window's current image is unloaded
	 * first.
	 *
	 * @param owner the window that receives the image.
	 * @param file  the image file.
	 * @throws CancelledException if the user declines to unload the current image.
	 */
	public ImageLoaderWorker(CanLoadImage owner, File file) throws CancelledException
	{
		// The unload comes first. If it is declined, the worker is never built, so it can never
		// run.
		if (!owner.unloadImage())
			throw new CancelledException("image load cancelled");
		this.owner = owner;
		this.file = file;
	}

	/**
	 * Gets the file that this worker loads.
	 *
	 * @return the image file.
	 */
	public File getFile()
	{
		return this.file;
	}

	/**
	 * Opens the image and hands it to the window.
	 *
	 * @return the image, or null if it could not be opened.
	 */
	@Override
	protected LoadableImage doInBackground()
	{
		// doInBackground runs on a worker thread, so these calls on the window are made off the
		// event thread.
		this.owner.busyCursors();
		this.owner.showStatus("loading " + this.file.getName() + " ...");
		LoadableImage image;
		try
		{
			image = open(this.file);
		}
		catch (Exception e)
		{
			this.owner.showError("could not load " + this.file.getName() + ": " + e.getMessage());
			// The finally below does not cover this path, so the cursors are restored here.
			this.owner.readyCursors();
			return null;
		}
		try
		{
			int nSlices = image.getTotalNSlices();
			// The monitor's range is 0 to the total number of slices, the values that setSlice
			// reports.
			this.monitor = new ProgressMonitor(this.owner.getParentComponent(),
											   "Loading " + this.file.getName(), "", 0, nSlices);
			// The window reads the slices here and calls setSlice for each one.
			this.owner.loadLoadableImage(image, this);
		}
		catch (CancelledException e)
		{
			// A cancellation is reported as a status, not as an error.
			this.owner.showStatus("image load cancelled");
			return null;
		}
		catch (Exception e)
		{
			this.owner.showError(e.getMessage());
			return null;
		}
		finally
		{
			// Runs whether the load finished, failed or was cancelled.
			if (this.monitor != null)
				this.monitor.close();
			this.owner.readyCursors();
		}
		// Only a non-null result leads done() to call doPostLoad.
		return image;
	}

	/**
	 * Opens an image file: a UNC, Analyze or NIfTI image directly, any other kind (DICOM, Bruker,
	 * Varian, ...) as the first 3-D image that its file makes.
	 *
	 * @param file the image file.
	 * @return the image.
	 * @throws Exception if the file holds no image that can be opened.
	 */
	private static LoadableImage open(File file) throws Exception
	{
		// exists() only says that a file of the name is there, so a UNC, NIfTI or Analyze image
		// is told by opening it
		try
		{
			// A FileNotFoundException is taken to mean "not one of these formats". Any other
			// exception propagates to the caller.
			return MultiSliceImage.getInstance(file.getPath());
		}
		catch (FileNotFoundException e)
		{
			// not one of those formats: imported below
		}
		// Only the first 3-D image that the file makes is used. Any others are dropped.
		List<?> images = LoadedImage.getInstances(new File[] {file}, SplitMethod.THREE_D, false, null);
		if (images.isEmpty())
			throw new FileNotFoundException("no image found in " + file.getName());
		return (LoadableImage)images.get(0);
	}

	/**
	 * Reports that a slice is being read, and checks whether the user has cancelled.
	 *
	 * @param slice the index of the slice being read.
	 * @throws CancelledException if the user has cancelled the load.
	 */
	public void setSlice(int slice) throws CancelledException
	{
		// There are two ways to cancel: cancel() on the worker, and the monitor's Cancel button.
		if (this.isCancelled() || (this.monitor != null && this.monitor.isCanceled()))
			throw new CancelledException("image load cancelled");
		if (this.monitor != null)
			this.monitor.setProgress(slice);
	}

	/**
	 * Lets the window finish its work on the event thread.
	 */
	@Override
	protected void done()
	{
		try
		{
			// isCancelled is tested first because get() on a cancelled worker throws
			// CancellationException, which is not caught here.
			if (!this.isCancelled() && this.get() != null)
				this.owner.doPostLoad();
		}
		catch (InterruptedException | ExecutionException e)
		{
			this.owner.showError(e.getMessage());
		}
	}
}
