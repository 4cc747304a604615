package com.velsavia.imagetree;

import com.velsavia.dicom.Uid;
import com.velsavia.importable.ImportableImage;
import com.velsavia.loadableimage.InvalidImageException;

import java.util.Date;

/**
 * An image file (a DICOM object, a Bruker or Varian image, ...) read by the {@link ImageReader}
 * and placed in the patient / study / series image tree; it can also be imported into a
 * {@link com.velsavia.loadableimage.LoadedImage}.
 */
public interface LoadableImage2 extends ImportableImage
{
	/** Returns the name of the file format, such as "DICOM" or "Varian". */
	String getFormatName();

	/** Returns the patient sex, or null. */
	String getPatientSex();

	/** Returns the study instance UID. */
	Uid getStudyInstanceUID() throws InvalidImageException;

	/** Returns the study ID, or null. */
	String getStudyID();

	/** Returns the study name (description), or null when the format holds none. */
	default String getStudyName()
	{
		// These defaults let formats without the field return null without implementing the
		// method.
		return null;
	}

	/** Returns the series instance UID. */
	Uid getSeriesInstanceUID() throws InvalidImageException;

	/** Returns the series label: by default the series description. */
	default String getSeriesLabel()
	{
		// Null whenever the series description is null, unless a format overrides this.
		return this.getSeriesDescription();
	}

	/** Returns the series date, or null when the format holds none. */
	default Date getSeriesDate()
	{
		return null;
	}

	/** Returns the study date, or null. */
	Date getStudyDate();

	/** Returns the acquisition date, or null. */
	Date getAcquisitionDate();

	/** Returns the content date, or null. */
	Date getContentDate();
}
