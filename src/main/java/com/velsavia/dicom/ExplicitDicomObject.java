package com.velsavia.dicom;

import com.velsavia.imagetree.Acquisition;
import com.velsavia.imagetree.LoadableImage2;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.InfoList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * A DICOM object that contains pixel data and can be loaded as an image.
 *
 */
public class ExplicitDicomObject extends DicomObject implements LoadableImage2, LoadableImage
{
	/**
	 * Constructor for reading objects from a named DICOM file.
	 *
	 * @param file the file to read the object from.
	 * @throws FileNotFoundException if the file specified cannot be located.
	 * @throws DicomException2       if the file exists but the DICOM object within it could not be read or if it does not contain pixel data.
	 */
	public ExplicitDicomObject(final File file)
		throws DicomException2,
			   FileNotFoundException
	{
		// The preamble mark is checked by default.
		this(file, Boolean.TRUE);
	}

	/**
	 * Constructor for reading objects from a named DICOM file.
	 *
	 * @param file                 the file to read the object from.
	 * @param checkForPreambleMark if set, check the DICOM file preamble mark before reading.
	 * @throws FileNotFoundException if the file specified cannot be located.
	 * @throws DicomException2       if the file exists but the DICOM object within it could not be read or if it does not contain pixel data.
	 */
	public ExplicitDicomObject(final File file,
							   final Boolean checkForPreambleMark)
		throws DicomException2,
			   FileNotFoundException
	{
		super(file, checkForPreambleMark);
		// The object is read in full by the superclass first and then rejected if it has no pixel
		// data.
		if (!this.hasPixelData())
			throw new DicomException2("DICOM object does not contain pixel data");
		// Set only after the pixel-data check passes.
		this.filename = file.getPath();
	}

	/**
	 * Constructor for reading objects from an InputStream.
	 *
	 * @param inputStream   the InputStream to read the object from.
	 * @param transferSyntax the Uid describing the DICOM transfer syntax.
	 * @param readPixelData boolean indicating whether the pixel data is to be read.
	 * @throws DicomException2 if the DICOM object could not be read or if it does not contain pixel data.
	 */
	public ExplicitDicomObject(final InputStream inputStream,
							   final Uid transferSyntax,
							   final Boolean readPixelData)
		throws DicomException2
	{
		super(inputStream, transferSyntax, readPixelData);
		if (!this.hasPixelData())
			throw new DicomException2("DICOM image does not contain pixel data");
		// A stream has no path, so the SOP Instance UID serves as the filename when the element
		// exists. Otherwise this constructor does not set a filename.
		DicomElement sopInstanceUidElement = this.getElement(DicomTag.sopInstanceUid);
		if (sopInstanceUidElement != null)
		{
			try
			{
				String sopInstanceUid = sopInstanceUidElement.getValue().toString();
				// If the value cannot be read with its VR, the filename is left as the superclass
				// set it.
				this.filename = sopInstanceUid;
			}
			catch (BadVRException bVRe)
			{
				// no-op
			}
		}
	}

	@Override
	public String getSourceName()
	{
		return this.getFilename();
	}

	@Override
	public String getStudyID()
	{
		DicomElement e = this.getElement(DicomTag.studyId); // study ID (0020,0010)
		return (e == null) ? null : e.getStringValue();
	}

	@Override
	public Date getContentDate()
	{
		try
		{
			return DicomDates.getDate(this, DicomTag.CONTENT_DATE, DicomTag.CONTENT_TIME);
		}
		catch (NoSuchElementException e)
		{
			return null;
		}
	}

	/** Returns the frame of a slice: its Temporal Position Index (from 1), counted from 0. */
	@Override
	public int getSliceTimeIndex(final int sliceIndex) throws ParameterNotSetException
	{
		return this.getTemporalPosition(sliceIndex) - 1;
	}

	@Override
	public InfoList getSliceInfo(final int sliceIndex, final boolean anonymous)
	{
		return this.getAnonymisedInfoList(sliceIndex, anonymous);
	}

	@Override
	public String getFormatName()
	{
		return "DICOM";
	}

	@Override
	public Object getPix(final boolean reoriented)
		throws InvalidImageException
	{
		// Unreoriented requests return the object from getPix() itself.
		Object pixelObject = this.getPix();
		if (reoriented)
		{
			// Only the copy is reoriented, so the object returned by getPix() keeps its stored
			// orientation.
			pixelObject = this.getPixelDataType().copyPixels(pixelObject); // get a copy of the data, which may be reoriented
			MultiSliceImage.reorientRadiological(this, pixelObject);
		}
		return pixelObject;
	}

	@Override
	public String getSuggestedFileName()
	{
		// The cast to DicomObject only steers the choice of Acquisition constructor.
		return new Acquisition((DicomObject)this).getSuggestedFileName(false);
	}
}
