package com.velsavia.importable;

import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InfoList;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * One image file (a DICOM object, a Bruker or Varian image, ...) that can be imported: a set of
 * them is sorted and grouped into a {@link com.velsavia.loadableimage.LoadedImage}. Slices are
 * counted over all frames.
 */
public interface ImportableImage
{
	/** Returns the name of the file the image came from. */
	String getSourceName();

	/** Returns the date and time at which the image was acquired, or null. */
	default Date getDateTime()
	{
		// Falls back to the scan date, so an image with no separate acquisition time still orders
		// by date in ImportableImageComparator. A null scan date gives null here too.
		return this.getScanDate();
	}

	/** Returns the date of the scan, or null. */
	Date getScanDate();

	/** Returns the series number. */
	int getSeriesNumber() throws ParameterNotSetException;

	/** Returns the series description, or null. */
	String getSeriesDescription();

	/** Returns the acquisition number. */
	int getAcquisitionNumber() throws ParameterNotSetException;

	/** Returns the modality. */
	Modality getModality();

	/** Returns the patient name, or null. */
	String getPatientName();

	/** Returns the patient ID, or null. */
	String getPatientID();

	/** Returns the patient date of birth, or null. */
	Date getPatientDoB();

	/** Returns the patient position, or null. */
	PatientPosition getPatientPosition();

	/** Returns the type of the pixel values. */
	PixelDataType getPixelDataType() throws InvalidImageException;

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

	/** Returns the pulse sequence. */
	String getPulseSequence();

	/** Returns the scanning sequence. */
	ScanningSequence getScanningSequence();

	/** Returns the sequence variant. */
	SequenceVariant getSequenceVariant();

	/** Returns the repetition time in ms. */
	float getScanTR() throws ParameterNotSetException;

	/** Returns the inversion time in ms. */
	float getScanTI() throws ParameterNotSetException;

	/** Returns the echo time in ms of a frame. */
	float getScanTE(int frameIndex) throws ParameterNotSetException;

	/** Returns the flip angle in degrees of a slice. */
	float getFlipAngle(int sliceIndex) throws ParameterNotSetException;

	/** Returns the intensity rescale slope and intercept, or null. */
	float[] getIntensityRescale();

	/** Returns the units of the rescaled intensities, or null. */
	String getRescaleUnits();

	/** Returns the position of the first pixel of a slice, or null. */
	float[] getImagePositionPatient(int sliceIndex);

	/** Returns the row and column direction cosines of a slice, or null. */
	float[][] getImageOrientationPatient(int sliceIndex);

	/** Returns the colour mapping stored with the image, or null. */
	ColourMapping getNativeColourMapping();

	/** Returns the regions of interest stored with the image. */
	List getROIs() throws IOException;

	/** Returns the pixel values of a slice. */
	Object getSlice(int sliceIndex) throws IOException, InvalidImageException;

	/**
	 * Returns the frame (time point) that a slice belongs to: by default the slice index over
	 * the number of slices per frame.
	 */
	default int getSliceTimeIndex(final int sliceIndex) throws ParameterNotSetException
	{
		try
		{
			// Slice indexes count over all frames, so integer division gives the frame. For
			// example, with 10 slices per frame, slice 23 is in frame 2 and slice 9 in frame 0.
			return sliceIndex / this.getNSlices();
		}
		catch (InvalidImageException e)
		{
			// Callers then handle only ParameterNotSetException, the same one the overriding
			// formats declare. The message and cause are kept so the underlying image error is
			// still visible.
			throw new ParameterNotSetException(e.getMessage(), e);
		}
	}

	/** Returns the information about a slice; patient details are left out if anonymous. */
	InfoList getSliceInfo(int sliceIndex, boolean anonymous);

	/** Releases the resources (cached pixels, open files) held by the image. */
	void close();
}
