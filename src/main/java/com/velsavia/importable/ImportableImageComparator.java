package com.velsavia.importable;

import com.velsavia.loadableimage.ParameterNotSetException;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders importable images for stacking into a loaded image: by series number, acquisition
 * number, acquisition date and time, and then source name. Values that are not known sort
 * first.
 */
public class ImportableImageComparator implements Comparator<ImportableImage>
{
	/**
	 * Compares two images.
	 * @param a the first image.
	 * @param b the second image.
	 * @return negative, zero or positive as a sorts before, with or after b.
	 */
	@Override
	public int compare(final ImportableImage a, final ImportableImage b)
	{
		// Integer.compare avoids the overflow a subtraction would hit with the Integer.MIN_VALUE
		// used for an unknown number. An unknown series sorts before every known one.
		int c = Integer.compare(ImportableImageComparator.series(a), ImportableImageComparator.series(b));
		if (c != 0)
			return c;
		c = Integer.compare(ImportableImageComparator.acquisition(a), ImportableImageComparator.acquisition(b));
		if (c != 0)
			return c;
		Date da = a.getDateTime();
		Date db = b.getDateTime();
		// Dates are compared only if at least one is known. An undated image sorts before a dated
		// one, and two undated images fall through to the source name.
		if (da != null || db != null)
		{
			if (da == null)
				return -1;
			if (db == null)
				return 1;
			c = da.compareTo(db);
			if (c != 0)
				return c;
		}
		// String.valueOf turns a null name into "null" rather than throwing, so two images with no
		// name compare equal.
		return String.valueOf(a.getSourceName()).compareTo(String.valueOf(b.getSourceName()));
	}

	/**
	 * Gets the series number of an image.
	 * @param image the image.
	 * @return the series number, or Integer.MIN_VALUE if it is not known.
	 */
	private static int series(final ImportableImage image)
	{
		try
		{
			return image.getSeriesNumber();
		}
		catch (ParameterNotSetException e)
		{
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Gets the acquisition number of an image.
	 * @param image the image.
	 * @return the acquisition number, or Integer.MIN_VALUE if it is not known.
	 */
	private static int acquisition(final ImportableImage image)
	{
		try
		{
			return image.getAcquisitionNumber();
		}
		catch (ParameterNotSetException e)
		{
			return Integer.MIN_VALUE;
		}
	}
}
