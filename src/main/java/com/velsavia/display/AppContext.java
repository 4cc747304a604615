package com.velsavia.display;

import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.util.ImageLoaderWorker;
import javax.swing.JFrame;

/**
 * The application context in which a tool runs: the viewer window that holds the displayed image
 * and its ROIs. Tools load their results into it, read its image and ROIs, and ask it to redraw.
 * A tool that is started on its own is given <code>null</code> as its context.
 */
public interface AppContext
{
	/**
	 * Loads an image into the context, replacing the one shown.
	 *
	 * @param image the image to load.
	 */
	void loadImage(LoadableImage image);

	/**
	 * Unloads the current image, asking the user first if it has unsaved changes.
	 *
	 * @return true if the image was unloaded (or none was loaded), false if the user declined.
	 */
	boolean unloadImage();

	/**
	 * Displays an image, unloading the current one first.
	 *
	 * @param image the image to display.
	 */
	void displayImage(LoadableImage image);

	/**
	 * Adds an image to the context; a worker that is loading it may be given for progress.
	 *
	 * @param image  the image to add.
	 * @param worker the worker that loads the image, or null.
	 */
	void addImage(LoadableImage image, ImageLoaderWorker worker);

	/**
	 * Gets the image as it was loaded from its source.
	 *
	 * @return the loadable image, or null if no image is loaded.
	 */
	LoadableImage getLoadableImage();

	/**
	 * Gets the image held in memory by the context.
	 *
	 * @return the loaded image, or null if no image is loaded.
	 */
	LoadedImage getLoadedImage();

	/**
	 * Gets the index that numbers this viewer among the open viewers.
	 *
	 * @return the display index.
	 */
	int getDisplayIndex();

	/**
	 * Gets the name of the file from which the image was loaded.
	 *
	 * @return the file name, or null.
	 */
	String getFileName();

	/**
	 * Gets a file name suggested for writing results derived from the image.
	 *
	 * @return the suggested file name, or null.
	 */
	String getSuggestedFileName();

	/**
	 * Redraws the ROIs over the image.
	 */
	void redrawROIs();

	/**
	 * Refreshes the display of the image.
	 */
	void refreshDisplay();

	/**
	 * Marks the ROIs as modified (or not) since they were last saved.
	 *
	 * @param modified true if the ROIs have unsaved changes.
	 */
	void setROIsModified(boolean modified);

	/**
	 * Called when the image shown in the context has been closed.
	 */
	void onImageClosed();

	/**
	 * Reports whether a tool's report on the image shown is valid, i.e. the image has valid pixel
	 * sizes; a report made when it is not says that its data are invalid.
	 *
	 * @return true if the image has valid pixel sizes.
	 */
	boolean isPrintingReport();

	/**
	 * Shows busy cursors while a task runs.
	 */
	void busyCursors();

	/**
	 * Shows ready cursors after a task.
	 */
	void readyCursors();

	/**
	 * Enables or disables mouse interaction with the image.
	 *
	 * @param active true to allow interaction.
	 */
	void setInteractionActive(boolean active);

	/**
	 * Shows an error message to the user.
	 *
	 * @param message the message.
	 */
	void showError(String message);

	/**
	 * Gets the frame that shows the context.
	 *
	 * @return the frame.
	 */
	JFrame getFrame();
}
