package com.velsavia.imagetree;

import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.DicomDates;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Modality;
import com.velsavia.dicom.Uid;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.PixelDataType;

import java.text.DateFormat;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * Class to hold Series information.
 * <p>
 * The <code>compareTo()</code> method is overridden so that series are ordered by series number first,
 * then by date and the other series attributes.
 */
public class Series extends Patient
{

	/**
	 * The format in which to display times.
	 */
	static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	/**
	 * The width of series numbers in the toString() method.
	 */
	private static final int NUMBER_WIDTH = 5;

	/**
	 * The width of image counts in the toString() method.
	 */
	static final int COUNT_WIDTH = 4;

	/**
	 * The tolerated pixel absolute size difference in comparisons.
	 */
	public static final double TOLERANCE = 1.0E-4;

	/**
	 * Series UID.
	 */
	private final Uid uid;

	/**
	 * Series number.
	 */
	private final int number;

	/**
	 * Date.
	 */
	private final Date date;

	/**
	 * Modality.
	 */
	private final Modality modality;

	/**
	 * Pixel type.
	 */
	private final PixelDataType pixelType;

	/**
	 * Series description.
	 */
	private final String description;

	/**
	 * Flag set if this series contains a known number of images.
	 */
	private final boolean countImages;

	/**
	 * Number of columns.
	 */
	private int cols;

	/**
	 * Number of rows.
	 */
	private int rows;

	/**
	 * Pixel size in the X direction.
	 */
	private float pixelXSize;

	/**
	 * Pixel size in the Y direction.
	 */
	private float pixelYSize;

	/**
	 * The number of images in the this Series.
	 */
	private int imageCount = 0;

	/**
	 * The width of the description field in the toString() method.
	 */
	private static final int DESCRIPTION_WIDTH = 40;

	/**
	 * Padding width.
	 */
	private static final int PAD_WIDTH = 4;

	/**
	 * The width of the matrix size in the toString() method.
	 */
	private static final int MATRIX_WIDTH = 15;

	/**
	 * Construct a Series object for a DICOM image.
	 *
	 * @param i the DICOM object.
	 */
	public Series(DicomObject i)
	{
		super(i);
		// Only this constructor sets countImages, so toString shows an image count only for series
		// built directly from a DICOM object; the copy constructor carries the flag over.
		this.countImages = true;
		// Values are gathered in locals so each final field is assigned exactly once after the
		// try, even when elements are missing or reading stops early. pixelType stays null for
		// this constructor.
		Uid uid = null;
		int number = 0;
		Date date = null;
		Modality modality;
		String description = null;
		PixelDataType pixelType = null;
		try
		{
			DicomElement uidElement = i.getElement(DicomTag.seriesInstanceUid);
			if (uidElement != null)
			{
				uid = uidElement.getUidValue();
			}
			DicomElement numberElement = i.getElement(DicomTag.seriesNumber);
			if (numberElement != null)
			{
				// A missing value leaves the number at 0. intValue() keeps only the low 32 bits of
				// a larger long.
				Long n = numberElement.getLongValue();
				if (n != null) number = n.intValue();
			}
			try
			{
				// When no date can be built the date stays null, and compareTo then skips its date
				// step.
				date = DicomDates.getDate(i, DicomTag.seriesDate, DicomTag.seriesTime);
			}
			catch (NoSuchElementException e)
			{
				;
			}
			DicomElement seriesTypeElement = i.getElement(DicomTag.seriesDescription);
			if (seriesTypeElement != null)
				description = seriesTypeElement.getStringValue();
			// A declared count seeds imageCount. Without the element the count starts at 0.
			DicomElement nImagesElement = i.getElement(DicomTag.numberOfSeriesRelatedInstances);
			if (nImagesElement != null)
			{
				Long c = nImagesElement.getLongValue();
				if (c != null) this.imageCount = c.intValue();
			}
		}
		catch (BadVRException e)
		{
			// The assertion fires only when assertions are enabled. Otherwise values read before
			// the failure are kept and the rest keep their defaults.
			assert false : e.getMessage();
		}

		// Read outside the try, so modality is set even after a BadVRException.
		modality = i.getModality();

		this.uid = uid;
		this.number = number;
		this.date = date;
		this.modality = modality;
		this.description = description;
		this.pixelType = pixelType;
	} // constructor for DICOM images

	/**
	 * Construct a Series object for a particular MultiSliceImage.
	 *
	 * @param i the MultiSliceImage.
	 */
	public Series(LoadableImage2 i)
	{
		// Each attribute is read on its own. A failure falls back to null, 0 or 0.0F, so a partial
		// header still yields a Series; zero cols or rows hide the matrix text in toString.
		super(i);

		Uid uid;
		try
		{
			uid = i.getSeriesInstanceUID();
		}
		catch (InvalidImageException e)
		{
			uid = null;
		}
		int number;
		try
		{
			number = i.getSeriesNumber();
		}
		catch (ParameterNotSetException e)
		{
			number = 0;
		}

		this.modality = i.getModality();
		this.description = i.getSeriesLabel();
		this.uid = uid;
		this.number = number;

		this.date = i.getSeriesDate();

		try
		{
			this.cols = i.getNCols();
		}
		catch (InvalidImageException e)
		{
			this.cols = 0;
		}
		try
		{
			this.rows = i.getNRows();
		}
		catch (InvalidImageException e)
		{
			this.rows = 0;
		}

		try
		{
			this.pixelXSize = i.getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
			this.pixelXSize = 0.0F;
		}
		try
		{
			this.pixelYSize = i.getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
			this.pixelYSize = 0.0F;
		}

		PixelDataType pixelType;
		try
		{
			pixelType = i.getPixelDataType();
		}
		catch (InvalidImageException e)
		{
			pixelType = null;
		}
		this.pixelType = pixelType;

		// The loader builds the count through incrementImageCount, and toString does not show it.
		this.countImages = false;
	} // constructor for LoadableImage

	/**
	 * Construct a Series object from a particular DICOM object.
	 *
	 * @param p the Patient object to which this Series belongs.
	 * @param i the series' image.
	 */
	public Series(Patient p, DicomObject i)
	{
		// Patient fields are copied from p rather than read from i. Cols, rows and pixel sizes
		// stay 0.
		super(p);

		Uid uid;
		try
		{
			uid = i.getSeriesInstanceUID();
		}
		catch (InvalidImageException e)
		{
			uid = null;
		}

		Date date;
		try
		{
			date = DicomDates.getDate(i, DicomTag.seriesDate, DicomTag.seriesTime);
		}
		catch (NoSuchElementException e)
		{
			date = null;
		}
		String description = i.getSeriesLabel();
		Modality modality = i.getModality();
		int number;
		try
		{
			number = i.getSeriesNumber();
		}
		catch (ParameterNotSetException e)
		{
			number = 0;
		}

		this.uid = uid;
		this.date = date;
		this.description = description;
		this.modality = modality;
		this.number = number;
		this.pixelType = null;
		this.countImages = false;
	} // constructor

	/**
	 * Copy constructor.
	 *
	 * @param that the TreeItem to copy.
	 */
	Series(Series that)
	{
		// Every field is copied, including imageCount. The Date object is shared, not cloned.
		super(that);
		this.uid = that.uid;
		this.number = that.number;
		this.modality = that.modality;
		this.description = that.description;
		this.date = that.date;

		this.imageCount = that.imageCount;

		this.cols = that.cols;
		this.rows = that.rows;
		this.pixelXSize = that.pixelXSize;
		this.pixelYSize = that.pixelYSize;
		this.pixelType = that.pixelType;
		this.countImages = that.countImages;
	} // copy constructor


	/**
	 * Sets matrix information in this Series.
	 *
	 * @param cols   int number of columns.
	 * @param rows   int number of rows.
	 * @param xSize  pixel size in the X direction.
	 * @param ySize  pixel size in the Y direction.
	 */
	public void setMatrix(int cols, int rows, float xSize, float ySize)
	{
		// Cols, rows and pixel sizes take part in compareTo, which fixes where insertSorted places
		// a series among its siblings.
		this.cols = cols;
		this.rows = rows;
		this.pixelXSize = xSize;
		this.pixelYSize = ySize;
	} // setMatrix();

	/**
	 * Get the number of columns in this Series.
	 *
	 * @return an int containing the number of columns in this Series.
	 */
	public int getCols()
	{
		return this.cols;
	}

	/**
	 * Get the number of rows in this Series.
	 *
	 * @return an int containing the number of rows in this Series.
	 */
	public int getRows()
	{
		return this.rows;
	}

	/**
	 * Get the pixel size in the X direction in this Series.
	 *
	 * @return a float containing the pixel size in the X direction in this Series.
	 */
	public float getPixelXSize()
	{
		return this.pixelXSize;
	}

	/**
	 * Get the pixel size in the Y direction in this Series.
	 *
	 * @return a float containing the pixel size in the Y direction in this Series.
	 */
	public float getPixelYSize()
	{
		return this.pixelYSize;
	}

	/**
	 * Get the series UID.
	 *
	 * @return the series UID.
	 */
	public Uid getUid()
	{
		return this.uid;
	}

	/**
	 * Get the series number.
	 *
	 * @return the series number.
	 */
	public int getNumber()
	{
		return this.number;
	}

	/**
	 * Get the description of this Series.
	 *
	 * @return the description of this Series.
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Get the modality for this Series.
	 *
	 * @return the modality for this Series.
	 */
	public Modality getModality()
	{
		return this.modality;
	}


	/**
	 * Get the image count for this Series.
	 *
	 * @return the number of images in this Series.
	 */
	public int getImageCount()
	{
		return this.imageCount;
	}

	/**
	 * Set the image count for this Series.
	 *
	 * @param n the number of images in this Series.
	 */
	public void setImageCount(int n)
	{
		this.imageCount = n;
	}

	/**
	 * Increment the number of images in this series.
	 */
	public void incrementImageCount()
	{
		this.imageCount++;
	}

	/**
	 * Decrement the number of images in this series.
	 */
	public void decrementImageCount()
	{
		this.imageCount--;
	}

	/**
	 * Test if this Series contains a known number of images.
	 * The Series can contain a known number of images if it is a DICOM series, for example.
	 *
	 * @return true if this Series can contain a known number of images.
	 */
	public boolean isCountImages()
	{
		return this.countImages;
	}

	/**
	 * Get the date for this Series.
	 *
	 * @return the date for this Series.
	 */
	public Date getDate()
	{
		if (this.date != null)
		{
			// A clone is returned, so callers cannot change the stored date through it. The result
			// is null when no date is known.
			return (Date) this.date.clone();
		}
		return (Date) null;
	}

	/**
	 * Test two Series objects for equality.
	 *
	 * @param o the object to compare to.
	 * @return true if the object passed as a parameter is a Series, and this Series
	 *         is equal to the Series passed.
	 */
	@Override
	public boolean equals(Object o)
	{
		// just delegate the test to the compareTo method
		return this.compareTo(o) == 0;
	}

	/**
	 * Return the hash code of this Series.
	 */
	@Override
	public int hashCode()
	{
		// Only fields that compareTo always compares exactly are used, so equal series share a hash.
		int hash = super.hashCode() + Integer.valueOf(this.number).hashCode();

		return hash;
	}

	/**
	 * Compare this object to another object so as to be able to sort a list of TreeItem
	 * objects.
	 *
	 * @param o the object to be compared to this object.
	 * @return a negative value, zero, or a positive value depending on whether this object is less than,
	 *         equal to or greater than the given object.
	 */
	@Override
	public int compareTo(Object o)
	{
		// The Patient fields are compared first, so series of different patients or studies are
		// ordered by those fields. Any non-Series compares greater.
		int comparison = super.compareTo(o);
		if (!(o instanceof Series))
			return 1;
		if (comparison != 0)
			return comparison;

		Series that = (Series) o;

		// deal with series numbers
		int diff = this.number - that.number;
		// Lower series numbers sort first; for example, series 3 against series 10 gives -7.
		if (diff != 0)
			return diff;

		// Date, modality and description count only when both sides have one. A null on either
		// side skips the step rather than deciding the order.
		if (this.date != null && that.date != null)
		{
			comparison = this.date.compareTo(that.date);
			if (comparison != 0)
			{
				return comparison;
			}
		}

		if (this.modality != null && that.modality != null)
		{
			comparison = this.modality.compareTo(that.modality);
			if (comparison != 0)
			{
				return comparison;
			}
		}

		// Unknown sizes are 0, so they sort before any known matrix.
		diff = this.cols - that.cols;
		if (diff != 0)
		{
			return diff;
		}
		diff = this.rows - that.rows;
		if (diff != 0)
		{
			return diff;
		}

		if (this.description != null && that.description != null)
		{
			comparison = this.description.compareTo(that.description);
			if (comparison != 0)
			{
				return comparison;
			}
		}

		// Series with different UIDs are distinct, whatever their other attributes.
		if (this.uid != null && that.uid != null)
		{
			comparison = this.uid.compareTo(that.uid);
			if (comparison != 0)
			{
				return comparison;
			}
		}

		// Sizes within TOLERANCE count as equal. For example, 0.50001 against 0.5 differs by 1e-5
		// and falls through, while 0.5002 against 0.5 differs by 2e-4 and decides the order.
		if (Math.abs(this.pixelXSize - that.pixelXSize) > Series.TOLERANCE)
		{
			if (this.pixelXSize > that.pixelXSize)
				return 1;
			else
				return -1;
		}
		if (Math.abs(this.pixelYSize - that.pixelYSize) > Series.TOLERANCE)
		{
			if (this.pixelYSize > that.pixelYSize)
				return 1;
			else
				return -1;
		}

		// A series with a pixel type sorts before one without. When this side has none, the step
		// is skipped.
		if (this.pixelType != null)
		{
			if (that.pixelType == null)
				return -1;
			else if (this.pixelType.compareTo(that.pixelType) != 0)
				return this.pixelType.compareTo(that.pixelType);
		}

		return 0;
	} // compareTo()

	/**
	 * Return a key that uniquely labels this Series.
	 *
	 * @param anonymised flag set to return a key that does not contain patient details, and can therefore
	 *                   safely be used for anonymised datasets.
	 */
	@Override
	public String getKey(boolean anonymised)
	{
		// An empty or null description adds no prefix. For example, description "T1" with number 7
		// gives "<patient key>_T1_00007". Numbers longer than NUMBER_WIDTH are not cut.
		StringBuilder b = new StringBuilder();
		if (this.description != null)
		{
			String desc = this.description;
			if (desc.length() != 0)
				b.append(desc + "_");
		}

		// create a String representation of the number
		String num = Integer.toString(this.number);
		// pad with 0s
		while (num.length() < NUMBER_WIDTH)
			num = "0" + num;

		b.append(num);

		return super.getKey(anonymised) + "_" + b.toString();
	} // getKey()

	/**
	 * Return a String representation of the TreeItem.
	 */
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder("Ser: ");

		// add the series number
		StringBuilder numStr = new StringBuilder(Integer.toString(this.number));
		// The number is space-padded to COUNT_WIDTH (4), so 7 becomes "   7".
		while (numStr.length() < COUNT_WIDTH)
		{
			numStr.insert(0, " ");
		}
		b.append(numStr);

		if (this.modality != null)
		{
			b.append(" (" + this.modality + ") ");
		}
		else
		{
			b.append(" (??) ");
		}

		String description = "Unknown";
		if (this.description != null)
			description = this.description;
		// Short descriptions are padded to DESCRIPTION_WIDTH (40). Longer ones are cut to 39
		// characters.
		while (description.length() < DESCRIPTION_WIDTH)
			description += " ";
		if (description.length() > DESCRIPTION_WIDTH)
			description = description.substring(0, DESCRIPTION_WIDTH - 1);

		b.append(description);

		String dateStr = " time: ";
		if (this.date != null)
			dateStr += timeFormat.format(this.date);
		b.append(dateStr);

		String matrixStr = "";
		// The matrix is shown only when both sizes are non-zero; otherwise blanks fill the column.
		// " matx: 256x256 " is exactly MATRIX_WIDTH (15).
		if (this.cols != 0 && this.rows != 0)
		{
			matrixStr = " matx: " + Integer.toString(this.cols) + "x" + Integer.toString(this.rows) + " ";
		}
		while (matrixStr.length() < MATRIX_WIDTH)
			matrixStr += (" ");
		b.append(matrixStr);

		if (this.countImages)
		{
			// show the number of images
			String nImagesStr = Integer.toString(this.imageCount);
			while (nImagesStr.length() < Series.COUNT_WIDTH)
			{
				nImagesStr = " " + nImagesStr;
			}
			b.append(nImagesStr);
			// The singular form carries two trailing spaces so both forms take the same width.
			if (this.imageCount == 1)
				b.append(" image  ");
			else
				b.append(" images ");
		}

		return b.toString();
	} // toString()

} // Series class
