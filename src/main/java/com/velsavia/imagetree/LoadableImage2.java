package com.velsavia.imagetree;

import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.dicom.Uid;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InfoList;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * An image file (a DICOM object, a Varian FDF file, ...) read by the {@link ImageReader} and
 * placed in the patient / study / series image tree.
 */
public interface LoadableImage2
{
	/** Returns the name of the file format, such as "DICOM" or "Varian". */
	String getFormatName();

	/** Returns the patient name, or null. */
	String getPatientName();

	/** Returns the patient ID, or null. */
	String getPatientID();

	/** Returns the patient date of birth, or null. */
	Date getPatientDoB();

	/** Returns the patient sex, or null. */
	String getPatientSex();

	/** Returns the study instance UID. */
	Uid getStudyInstanceUID() throws InvalidImageException;

	/** Returns the study ID, or null. */
	String getStudyID();

	/** Returns the study name (description), or null when the format holds none. */
	default String getStudyName()
	{
		return null;
	}

	/** Returns the series instance UID. */
	Uid getSeriesInstanceUID() throws InvalidImageException;

	/** Returns the series number. */
	int getSeriesNumber() throws ParameterNotSetException;

	/** Returns the series label (description), or null when the format holds none. */
	default String getSeriesLabel()
	{
		return null;
	}

	/** Returns the series date, or null when the format holds none. */
	default Date getSeriesDate()
	{
		return null;
	}

	/** Returns the pulse sequence name, or null. */
	String getPulseSequenceName();

	/** Returns the acquisition number. */
	int getAcquisitionNumber();

	/** Returns the modality. */
	Modality getModality();

	/** Returns the echo index of a slice. */
	int getEchoIndex(int sliceIndex);

	/** Returns the instance number. */
	long getInstanceNumber();

	/** Returns the pulse sequence. */
	String getPulseSequence();

	/** Returns the scanning sequence. */
	ScanningSequence getScanningSequence();

	/** Returns the sequence variant. */
	SequenceVariant getSequenceVariant();

	/** Returns the study date, or null. */
	Date getStudyDate();

	/** Returns the series time, or null. */
	Date getSeriesTime();

	/** Returns the acquisition date, or null. */
	Date getAcquisitionDate();

	/** Returns the content date, or null. */
	Date getContentDate();

	/** Returns the number of columns. */
	int getNCols() throws InvalidImageException;

	/** Returns the number of rows. */
	int getNRows() throws InvalidImageException;

	/** Returns the number of slices per frame. */
	int getNSlices() throws InvalidImageException;

	/** Returns the number of frames. */
	int getNFrames() throws InvalidImageException;

	/** Returns the pixel width in mm. */
	float getPixelXSize() throws ParameterNotSetException;

	/** Returns the pixel height in mm. */
	float getPixelYSize() throws ParameterNotSetException;

	/** Returns the slice spacing in mm. */
	float getPixelZSize() throws ParameterNotSetException;

	/** Returns the slice thickness in mm. */
	float getSliceThickness() throws ParameterNotSetException;

	/** Returns the time between frames in seconds. */
	float getTimeBetweenFrames() throws ParameterNotSetException;

	/** Returns the repetition time in ms. */
	float getScanTR() throws ParameterNotSetException;

	/** Returns the inversion time in ms. */
	float getScanTI() throws ParameterNotSetException;

	/** Returns the echo time in ms of a frame. */
	float getScanTE(int frameIndex) throws ParameterNotSetException;

	/** Returns the flip angle in degrees of a slice. */
	float getFlipAngle(int sliceIndex) throws ParameterNotSetException;

	/** Returns the colour mapping stored with the image, or null. */
	ColourMapping getNativeColourMapping();

	/** Returns the position of the first pixel of a slice, or null. */
	float[] getImagePositionPatient(int sliceIndex);

	/** Returns the row and column direction cosines of a slice, or null. */
	float[][] getImageOrientationPatient(int sliceIndex);

	/** Returns the field of view in mm. */
	float[] getFieldOfView() throws ParameterNotSetException;

	/** Returns the patient position, or null. */
	PatientPosition getPatientPosition();

	/** Returns the intensity rescale slope and intercept, or null. */
	float[] getIntensityRescale();

	/** Returns the units of the rescaled intensities, or null. */
	String getRescaleUnits();

	/** Returns the type of the pixel values. */
	PixelDataType getPixelDataType() throws InvalidImageException;

	/** Returns the pixel values of a slice. */
	Object getSlice(int sliceIndex) throws IOException, InvalidImageException;

	/** Releases the cached pixel values. */
	void clearPixelCache();

	/** Returns the information about a slice, with or without the file header. */
	InfoList getImageInfo(int sliceIndex, boolean includeHeader);

	/** Returns the path of the image file. */
	String getFilePath();

	/** Returns the regions of interest stored with the image. */
	List getROIs();
}
