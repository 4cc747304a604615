package com.velsavia.importable;

import com.velsavia.imagetree.ImageReader;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Loads an importable image from a file of any format that can be imported (DICOM, Bruker,
 * Varian).
 */
public final class ImportableImageLoader
{
	/** Not instantiated. */
	private ImportableImageLoader()
	{
	}

	/**
	 * Loads an image file.
	 * @param file the file.
	 * @param worker the worker loading the file, or null.
	 * @param preload whether the pixels are read at once.
	 * @return the image.
	 * @throws FileNotFoundException if the file does not exist.
	 * @throws InvalidImageException if the file is not an image of a known format.
	 */
	public static ImportableImage load(final File file, final MonitorWorker worker, final boolean preload)
					throws FileNotFoundException, InvalidImageException
	{
		// Choosing the format and the reader is left wholly to ImageReader. This method adds no
		// checks of its own, so the file, worker and preload flag are passed on as they are.
		return ImageReader.readImage(file, worker, preload);
	}
}
