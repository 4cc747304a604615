package com.velsavia.util;

import com.velsavia.loadableimage.LoadableImage;
import java.awt.Component;

/**
 * A window that loads images through an {@link ImageLoaderWorker}.
 */
public interface CanLoadImage
{
	/**
	 * Loads an image that the worker has opened. Called on the worker's thread.
	 *
	 * @param image  the image.
	 * @param worker the worker to report progress to, or null.
	 * @throws CancelledException if the user cancels the load.
	 */
	void loadLoadableImage(LoadableImage image, ImageLoaderWorker worker) throws CancelledException;

	/**
	 * Called on the event thread once loading is finished.
	 */
	void doPostLoad();

	/**
	 * Unloads the current image.
	 *
	 * @return true if the image was unloaded, false if the user declined.
	 */
	boolean unloadImage();

	/**
	 * Reports whether an image is being loaded.
	 *
	 * @return true if a load is in progress.
	 */
	boolean isLoadInProgress();

	/**
	 * Shows busy cursors.
	 */
	void busyCursors();

	/**
	 * Shows ready cursors.
	 */
	void readyCursors();

	/**
	 * Shows an error message.
	 *
	 * @param message the message.
	 */
	void showError(String message);

	/**
	 * Shows several error messages; by default as one message of several lines.
	 *
	 * @param messages the messages.
	 */
	default void showError(String[] messages)
	{
		// The messages are joined with "\n", not the platform separator; e.g. {"a", "b"} becomes
		// "a\nb". Implementations may override this to show them separately.
		this.showError(String.join("\n", messages));
	}

	/**
	 * Shows a status message.
	 *
	 * @param message the message.
	 */
	void showStatus(String message);

	/**
	 * Gets the component over which dialogs are shown.
	 *
	 * @return the parent component.
	 */
	Component getParentComponent();

	/**
	 * Shows or hides the window.
	 *
	 * @param visible true to show.
	 */
	void setVisible(boolean visible);
}
