package com.velsavia.imagetree;

import com.velsavia.dicom.DicomObject;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.util.FileUtils;

/**
 * An acquisition of the image tree: the images of a series with the same acquisition number.
 */
public class Acquisition extends TreeItem
{
	/** The patient name, or null. */
	private final String patientName;
	/** The patient ID, or null. */
	private final String patientId;
	/** The series number, or 0 if it is not known. */
	private final int seriesNumber;
	/** The series description, or null. */
	private final String seriesDescription;
	/** The acquisition number, or 0 if it is not known. */
	private final int number;
	/** The number of images of the acquisition loaded. */
	private int imageCount = 0;

	/**
	 * Creates the acquisition of an image file.
	 * @param image the image.
	 */
	public Acquisition(final LoadableImage2 image)
	{
		// In both constructors, a missing series or acquisition number becomes 0, so unnumbered
		// acquisitions compare equal to each other.
		this.patientName = image.getPatientName();
		this.patientId = image.getPatientID();
		int series = 0;
		int acquisition = 0;
		try
		{
			series = image.getSeriesNumber();
		}
		catch (ParameterNotSetException e)
		{ // left at 0
		}
		try
		{
			acquisition = image.getAcquisitionNumber();
		}
		catch (ParameterNotSetException e)
		{ // left at 0
		}
		// Assigned after both try blocks because a final field can be set only once.
		this.seriesNumber = series;
		this.seriesDescription = image.getSeriesDescription();
		this.number = acquisition;
	}

	/**
	 * Creates the acquisition of a DICOM object.
	 * @param image the DICOM object.
	 */
	public Acquisition(final DicomObject image)
	{
		this.patientName = image.getPatientName();
		this.patientId = image.getPatientID();
		int series = 0;
		int acquisition = 0;
		try
		{
			series = image.getSeriesNumber();
		}
		catch (ParameterNotSetException e)
		{ // left at 0
		}
		try
		{
			acquisition = image.getAcquisitionNumber();
		}
		catch (ParameterNotSetException e)
		{ // left at 0
		}
		this.seriesNumber = series;
		this.seriesDescription = image.getSeriesDescription();
		this.number = acquisition;
	}

	/**
	 * Counts one more image of the acquisition.
	 */
	public void incrementImageCount()
	{
		// The count changes only through this method and is separate from any tree children.
		this.imageCount++;
	}

	/**
	 * Returns the number of images of the acquisition loaded.
	 * @return the image count.
	 */
	public int getImageCount()
	{
		return this.imageCount;
	}

	/**
	 * Returns the acquisition number.
	 * @return the number, or 0 if it is not known.
	 */
	public int getNumber()
	{
		return this.number;
	}

	/**
	 * Suggests a file name for the images of the acquisition: patient, series and acquisition,
	 * with characters unsafe in file names replaced.
	 * @param anonymised whether the patient name and ID are left out.
	 * @return the file name.
	 */
	public String getSuggestedFileName(final boolean anonymised)
	{
		// The key can hold patient and description text with any characters, hence the cleaning.
		return FileUtils.cleanFileName(this.getKey(anonymised));
	}

	/**
	 * Orders acquisitions by acquisition number.
	 * @param o the other acquisition.
	 * @return the comparison.
	 */
	@Override
	public int compareTo(final Object o)
	{
		// Compares acquisition numbers only, not patient or series; an argument that is not an
		// Acquisition throws ClassCastException.
		return Integer.compare(this.number, ((Acquisition) o).number);
	}

	/**
	 * Tests whether another object is an acquisition with the same number.
	 * @param o the other object.
	 * @return true if equal.
	 */
	@Override
	public boolean equals(final Object o)
	{
		// Equality follows compareTo, so acquisitions with the same number are equal even if they
		// come from different series.
		return (o instanceof Acquisition) && this.compareTo(o) == 0;
	}

	/**
	 * Returns a hash code consistent with {@link #equals}.
	 * @return the hash code.
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode() + this.number;
	}

	/**
	 * Gets a key of patient, series and acquisition.
	 * @param anonymised whether the patient name and ID are left out.
	 * @return the key.
	 */
	@Override
	public String getKey(final boolean anonymised)
	{
		// Examples: anonymised, series 3, description "T1", acquisition 2 gives
		// "Anonymous_S3_T1_A2"; not anonymised with no name or ID gives
		// "UnknownName_UnknownID_S3_T1_A2".
		StringBuilder b = new StringBuilder();
		if (anonymised)
			b.append("Anonymous");
		else
			b.append(this.patientName != null ? this.patientName : "UnknownName").append('_')
			 .append(this.patientId != null ? this.patientId : "UnknownID");
		b.append("_S").append(this.seriesNumber);
		// An empty description is left out along with its separator.
		if (this.seriesDescription != null && this.seriesDescription.length() > 0)
			b.append('_').append(this.seriesDescription);
		b.append("_A").append(this.number);
		return b.toString();
	}

	/**
	 * Describes the acquisition.
	 * @return the text.
	 */
	@Override
	public String toString()
	{
		// Example: "Acquisition 2 (1 image)" but "Acquisition 2 (3 images)".
		return "Acquisition " + this.number + " (" + this.imageCount + " image" + (this.imageCount == 1 ? ")" : "s)");
	}
}
