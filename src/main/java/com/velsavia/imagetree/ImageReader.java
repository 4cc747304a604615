package com.velsavia.imagetree;

import com.velsavia.bruker.BrukerImage;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.ExplicitDicomObject;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.util.MonitorWorker;
import com.velsavia.varian.VarianImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an image file of any of the formats that the image tree takes: a Varian FDF file (by
 * its ".fdf" extension), a Bruker "reco" file (by its name), or else a DICOM file.
 */
public final class ImageReader
{
	/** Not instantiated. */
	private ImageReader()
	{
	}

	/**
	 * Reads an image file.
	 * @param file the file.
	 * @param worker the worker reading the file, or null; it is not used to report progress.
	 * @param preload whether the pixels of a Bruker or Varian image are read at once.
	 * @return the image.
	 * @throws FileNotFoundException if the file does not exist.
	 * @throws InvalidImageException if the file is not an image of a known format.
	 */
	public static LoadableImage2 readImage(final File file, final MonitorWorker worker, final boolean preload)
					throws FileNotFoundException, InvalidImageException
	{
		if (!file.exists())
			throw new FileNotFoundException(file.getPath() + " not found");
		String name = file.getName().toLowerCase();
		try
		{
			if (name.endsWith(".fdf"))
				return new VarianImage(file, preload);
			if (name.equals("reco"))
				return new BrukerImage(file, preload);
			return new ExplicitDicomObject(file);
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw new InvalidImageException(file.getPath() + ": " + e.getMessage(), e);
		}
		catch (DicomException2 e)
		{
			throw new InvalidImageException(file.getPath() + ": not a recognised image: " + e.getMessage(), e);
		}
	}
}
