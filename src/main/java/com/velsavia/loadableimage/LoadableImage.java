package com.velsavia.loadableimage;

import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.PixelDataType;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * An image that can be loaded for display and analysis: a file-format image
 * ({@link com.velsavia.multisliceimage.MultiSliceImage}), a DICOM object or an image held in
 * memory ({@link LoadedImage}).
 */
public interface LoadableImage
{
	/**
	 * Returns the type of the pixel values.
	 */
	PixelDataType getPixelDataType() throws InvalidImageException;

	/**
	 * Returns the number of dimensions of the image.
	 */
	int getNDim() throws InvalidImageException;

	/**
	 * Returns the number of columns in each slice.
	 */
	int getNCols() throws InvalidImageException;

	/**
	 * Returns the number of rows in each slice.
	 */
	int getNRows() throws InvalidImageException;

	/**
	 * Returns the number of slices in each frame.
	 */
	int getNSlices() throws InvalidImageException;

	/**
	 * Returns the number of frames (time points).
	 */
	int getNFrames() throws InvalidImageException;

	/**
	 * Returns the number of slices over all frames.
	 */
	int getTotalNSlices() throws InvalidImageException;

	/**
	 * Returns all the pixel values, in an array of the pixel data type.
	 */
	Object getPix() throws InvalidImageException;

	/**
	 * Returns all the pixel values, in an array of the pixel data type.
	 */
	Object getPix(boolean reorientRadiological) throws InvalidImageException;

	/**
	 * Returns the pixel values of one slice (counted over all frames).
	 */
	Object getSlice(int slice) throws InvalidImageException, IndexOutOfBoundsException;

	/**
	 * Appends an audit entry from a vendor to the image's information.
	 */
	void appendAuditInfo(String vendor, String value);

	/**
	 * Returns the minimum pixel value, or null if not known.
	 */
	Double getMin() throws InvalidImageException;

	/**
	 * Returns the maximum pixel value, or null if not known.
	 */
	Double getMax() throws InvalidImageException;

	/**
	 * Returns the colour mapping stored with the image, or null.
	 */
	ColourMapping getNativeColourMapping();

	/**
	 * Closes the image and releases its resources.
	 */
	void close() throws IOException, InvalidImageException;

	/**
	 * Returns whether the image is open.
	 */
	boolean isOpen();

	/**
	 * Returns the title of the image.
	 */
	String getTitle();

	/**
	 * Returns a file name suggested for saving the image.
	 */
	String getSuggestedFileName();

	/**
	 * Returns the pixel width in mm.
	 */
	float getPixelXSize() throws ParameterNotSetException;

	/**
	 * Returns the pixel height in mm.
	 */
	float getPixelYSize() throws ParameterNotSetException;

	/**
	 * Returns the slice spacing in mm.
	 */
	float getPixelZSize() throws ParameterNotSetException;

	/**
	 * Returns the time between frames in seconds.
	 */
	float getTimeBetweenFrames() throws ParameterNotSetException;

	/**
	 * Returns the slice thickness in mm.
	 */
	float getSliceThickness() throws ParameterNotSetException;

	/**
	 * Returns the flip angle in degrees.
	 */
	float getFlipAngle() throws ParameterNotSetException;

	/**
	 * Returns the modality that made the image.
	 */
	Modality getModality();

	/**
	 * Returns the name of the pulse sequence.
	 */
	String getPulseSequence() throws ParameterNotSetException;

	/**
	 * Returns the scanning sequence.
	 */
	ScanningSequence getScanningSequence() throws ParameterNotSetException;

	/**
	 * Returns the sequence variant.
	 */
	SequenceVariant getSequenceVariant() throws ParameterNotSetException;

	/**
	 * Returns the repetition time (ms).
	 */
	float getScanTR() throws ParameterNotSetException;

	/**
	 * Returns the inversion time (ms).
	 */
	float getScanTI() throws ParameterNotSetException;

	/**
	 * Returns the echo time (ms), of the image or of one slice.
	 */
	float getScanTE() throws ParameterNotSetException;

	/**
	 * Returns the echo time (ms), of the image or of one slice.
	 */
	float getScanTE(int slice) throws ParameterNotSetException, IndexOutOfBoundsException;

	/**
	 * Returns the patient name, or null.
	 */
	String getPatientName();

	/**
	 * Returns the patient ID, or null.
	 */
	String getPatientID();

	/**
	 * Returns the patient date of birth, or null.
	 */
	Date getPatientDoB();

	/**
	 * Returns the date of the scan, or null.
	 */
	Date getScanDate();

	/**
	 * Returns the patient position, or null.
	 */
	PatientPosition getPatientPosition();

	/**
	 * Returns the anatomical plane closest to the slices.
	 */
	MostLikePlane getMostLikePlane();

	/**
	 * Returns a text description of the image or of one slice.
	 */
	String getDescription();

	/**
	 * Returns a text description of the image or of one slice.
	 */
	String getDescription(int sliceNo) throws IndexOutOfBoundsException;

	/**
	 * Returns an HTML description of the image or of one slice.
	 */
	String getHTMLDescription();

	/**
	 * Returns an HTML description of the image or of one slice.
	 */
	String getHTMLDescription(int sliceNo) throws IndexOutOfBoundsException;

	/**
	 * Returns the units of the rescaled intensities, or null.
	 */
	String getRescaleUnits();

	/**
	 * Returns the intensity rescale slope and intercept, of the image or of one slice.
	 */
	float[] getIntensityRescale() throws ParameterNotSetException;

	/**
	 * Returns the intensity rescale slope and intercept, of the image or of one slice.
	 */
	float[] getIntensityRescale(int slice) throws ParameterNotSetException, IndexOutOfBoundsException;

	/**
	 * Returns the row and column direction cosines, of the image or of one slice, or null.
	 */
	float[][] getImageOrientationPatient();

	/**
	 * Returns the row and column direction cosines, of the image or of one slice, or null.
	 */
	float[][] getImageOrientationPatient(int slice);

	/**
	 * Returns the position of the first pixel, of the image or of one slice, or null.
	 */
	float[] getImagePositionPatient();

	/**
	 * Returns the position of the first pixel, of the image or of one slice, or null.
	 */
	float[] getImagePositionPatient(int slice) throws IndexOutOfBoundsException;

	/**
	 * Returns the regions of interest stored with the image.
	 */
	List getROIs() throws IOException;
}
