package com.velsavia.multisliceimage.Analyze;

import com.velsavia.dicom.Modality;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixArray;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;

/**
 * An image in the Analyze 7.5 format: a 348-byte header file (.hdr) and a pixel data file
 * (.img), either of which may be gzipped (.hdr.gz, .img.gz). The header holds no patient or scan
 * details beyond the patient ID, so most of those are reported as not set.
 */
public class Analyze75Image
		extends ANZImage
	{
	/**
	 * Preferences key for the Analyze compressed property.
	 */
	private final static String COMPRESSED_PREFERENCE_KEY = "analyzeCompressed";

	/**
	 * System Property key for the Analyze compressed property: whether created Analyze images are
	 * compressed (true) or not (false).
	 */
	public final static String COMPRESSED_PROPERTY_KEY = "analyze.compressed";

	/**
	 * The default Preferences value for the compressed property.
	 */
	public final static boolean DEFAULT_COMPRESSED = false;

	/**
	 * Gets the preferred setting for whether created Analyze images are compressed: the system
	 * property if it is set, otherwise the user preference.
	 * @return true if Analyze images should be compressed.
	 */
	public static boolean getPreferredCompressed()
		{
		// The system property wins only when it reads "true" or "false", ignoring case. Any other
		// value falls through to the user preference.
		String prop = System.getProperty(COMPRESSED_PROPERTY_KEY);
		if (prop != null)
			{
			if (prop.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
				return true;
			if (prop.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
				return false;
			}
		// Falls back to DEFAULT_COMPRESSED when no preference has been stored.
		return Preferences.userRoot().node(PREFERENCES_NODE_NAME).getBoolean(COMPRESSED_PREFERENCE_KEY,
																			 DEFAULT_COMPRESSED);
		}

	/**
	 * Creates a new in-memory Analyze 7.5 image of zeroes. Use {@link #write(String)} to save it.
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param nSlices the number of slices per volume.
	 * @param nFrames the number of volumes.
	 * @param format the pixel format; it must be a core Analyze format.
	 * @throws ANZException if the image cannot be created.
	 */
	public Analyze75Image(final short nCols,
						  final short nRows,
						  final short nSlices,
						  final short nFrames,
						  final ANZPixFormat format)
		throws ANZException
		{
		this(new Analyze75Header(nCols, nRows, nSlices, nFrames, format));
		}

	/**
	 * Creates a new in-memory Analyze 7.5 image with a header prepared beforehand.
	 * @param header the header.
	 * @throws ANZException if the image cannot be created.
	 */
	public Analyze75Image(final Analyze75Header header)
		throws ANZException
		{
		super(header);
		}

	/**
	 * Creates a new Analyze 7.5 image file pair of zeroes.
	 * @param fileName the name of the image (any extension is replaced).
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param nSlices the number of slices per volume.
	 * @param nFrames the number of volumes.
	 * @param format the pixel format; it must be a core Analyze format.
	 * @throws IOException if the files cannot be created.
	 * @throws ANZException if the image cannot be created.
	 */
	public Analyze75Image(final String fileName,
						  final short nCols,
						  final short nRows,
						  final short nSlices,
						  final short nFrames,
						  final ANZPixFormat format)
		throws IOException, ANZException
		{
		this(fileName, new Analyze75Header(nCols, nRows, nSlices, nFrames, format));
		}

	/**
	 * Creates a new Analyze 7.5 image file pair of zeroes.
	 * @param file the image file (any extension is replaced).
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param nSlices the number of slices per volume.
	 * @param nFrames the number of volumes.
	 * @param format the pixel format; it must be a core Analyze format.
	 * @throws IOException if the files cannot be created.
	 * @throws ANZException if the image cannot be created.
	 */
	public Analyze75Image(final File file,
						  final short nCols,
						  final short nRows,
						  final short nSlices,
						  final short nFrames,
						  final ANZPixFormat format)
		throws IOException, ANZException
		{
		this(file.getPath(), nCols, nRows, nSlices, nFrames, format);
		}

	/**
	 * Creates a new Analyze 7.5 image file pair of zeroes, with a header prepared beforehand: the
	 * header is written to prefix.hdr and zeroed pixel data to prefix.img, which stays open for
	 * reading and writing.
	 * @param fileName the name of the image (any extension is replaced).
	 * @param header the header.
	 * @throws IOException if the files cannot be created.
	 * @throws ANZException if the image cannot be created.
	 */
	public Analyze75Image(final String fileName,
						  final Analyze75Header header)
		throws IOException, ANZException
		{
		final String prefix = stripExtension(fileName);
		// The header is copied under the new prefix, so the caller's header object is not tied to
		// these files.
		this.header = new Analyze75Header(prefix, header);
		this.setSuggestedFileName(new File(prefix + ".hdr").getCanonicalPath());
		// Rounds up to whole bytes, in long to avoid int overflow on large images. For example, 10
		// pixels of 1 bit give (10 + 7) / 8 = 2 bytes.
		long nPixelBytes = ((long) this.getNPixels() * header.dataType.getPixelDataType().getBitsPerPixel() + 7L) / 8L;
		this.randomAccessFile = new RandomAccessFile(new File(prefix + EXTENSION), "rw");
		// Truncating first means no bytes of an older file with the same name survive inside the
		// new length.
		this.randomAccessFile.setLength(0L);
		// The file holds exactly the data offset plus the pixel bytes.
		this.randomAccessFile.setLength(this.getFileDataOffset() + nPixelBytes);
		}

	/**
	 * Opens an existing Analyze 7.5 image. The name may be the prefix or either file of the pair,
	 * compressed or not.
	 * @param name the name of the image.
	 * @param mode "r" to read only, "rw" to read and write.
	 * @throws MultiSliceImageException if the files are not a valid Analyze 7.5 image.
	 * @throws FileNotFoundException if the header cannot be found.
	 * @throws IOException if the pixel data cannot be opened.
	 */
	public Analyze75Image(final String name,
						  final String mode)
		throws MultiSliceImageException, IOException, FileNotFoundException
		{
		// Only exactly "r" or "rw" is accepted (case matters), and this is checked before any file
		// is touched.
		if (mode.compareTo("r") != 0 && mode.compareTo("rw") != 0)
			throw new ANZException("invalid open mode for existing Analyze image: " + mode);
		this.mode = mode;
		final String prefix = stripExtension(name);
		// A gzipped header is preferred over a plain one, and lower-case .hdr.gz over .HDR.gz.
		if (new File(prefix + ".hdr.gz").exists() || new File(prefix + ".HDR.gz").exists())
			{
			String headerName = new File(prefix + ".hdr.gz").exists() ? prefix + ".hdr.gz" : prefix + ".HDR.gz";
			// try-with-resources closes the gzip stream once the header is read, even on failure.
			try (InputStream is = new GZIPInputStream(new FileInputStream(headerName)))
				{
				this.header = new Analyze75Header(is, true);
				}
			this.setSuggestedFileName(new File(headerName).getAbsolutePath());
			}
		else
			{
			this.header = new Analyze75Header(prefix, mode);
			this.setSuggestedFileName(new File(prefix + ".hdr").getAbsolutePath());
			}
		// Whether the pixel data is read compressed follows the header, not the name given.
		this.loadPixelData(prefix, mode, this.header.isCompressed());
		try
			{
			// A colour mapping is optional. Any read or parse failure leaves it unset, and the
			// image still opens.
			this.colourMapping = new ANZColourMapping(prefix);
			}
		catch (ANZException | IOException e)
			{ // there is no colour mapping
			}
		}

	/**
	 * Opens an existing Analyze 7.5 image.
	 * @param file the image file.
	 * @param mode "r" to read only, "rw" to read and write.
	 * @throws MultiSliceImageException if the files are not a valid Analyze 7.5 image.
	 * @throws IOException if the files cannot be opened.
	 */
	public Analyze75Image(final File file,
						  final String mode)
		throws MultiSliceImageException, IOException
		{
		this(file.getPath(), mode);
		}

	/**
	 * Determines whether there is an Analyze 7.5 image under the name.
	 * @param name the name or prefix of the image.
	 * @return true if the header and pixel data exist.
	 */
	public static boolean imageExists(final String name)
		{
		return ANZImage.imageExists(name);
		}

	/**
	 * Gets the common name of this image format.
	 * @return "Analyze 7.5".
	 */
	public static String getCommonName()
		{
		return "Analyze 7.5";
		}

	@Override
	public String getSimpleName()
		{
		return getCommonName();
		}

	/**
	 * Sets the orientation code of the header (0 axial, 1 coronal, 2 sagittal, 3 to 5 the
	 * flipped forms).
	 * @param orient the orientation code.
	 */
	public void setOrient(final byte orient)
		{
		this.setModified();
		((Analyze75Header) this.header).orient = orient;
		}

	/**
	 * Copies this image into an image of a type with a number of slices, written under a name,
	 * or held in memory when the name is null.
	 */
	@Override
	public MultiSliceImage getInstance(final String name,
									   final Class type,
									   final int nSlices)
		throws IOException, MultiSliceImageException
		{
		final MultiSliceImage outputImage;
		// With one frame, all nSlices go into one volume. Otherwise the slices per volume are kept
		// and nSlices is split into frames.
		final short nSlicesOut = (short) (this.getNFrames() == 1 ? nSlices : this.getNSlices());
		// Integer division: with 20 slices per volume and nSlices 60 this gives 3 frames, and 50
		// would give 2. Math.max stops a division by zero when there are no slices.
		final short nFramesOut = (short) (this.getNFrames() == 1 ? 1 : nSlices / Math.max(1, this.getNSlices()));
		if (type == Analyze75Image.class)
			{
			Analyze75Header outputHeader = new Analyze75Header((short) this.getNCols(), (short) this.getNRows(),
				nSlicesOut, nFramesOut, this.getDataType());
			// The orientation code exists only in Analyze 7.5 headers, so it is carried over only
			// here.
			outputHeader.orient = ((Analyze75Header) this.header).orient;
			outputImage = (name != null) ? new Analyze75Image(name, outputHeader) : new Analyze75Image(outputHeader);
			}
		else if (type == NIFTIImage.class)
			{
			outputImage = (name != null)
				? new NIFTIImage(name, this.getDataType(), (short) this.getNCols(), (short) this.getNRows(), nSlicesOut, nFramesOut)
				: new NIFTIImage(this.getDataType(), (short) this.getNCols(), (short) this.getNRows(), nSlicesOut, nFramesOut);
			}
		else if (type == UNCImage.class)
			{
			// Dimensions run slowest first (frames, slices, rows, columns), dropping a leading
			// frame or slice count of 1. For example, 1 frame of 1 slice gives {rows, cols}.
			final int[] dims = (nFramesOut > 1)
				? new int[] {nFramesOut, nSlicesOut, this.getNRows(), this.getNCols()}
				: (nSlicesOut == 1 ? new int[] {this.getNRows(), this.getNCols()}
								   : new int[] {nSlicesOut, this.getNRows(), this.getNCols()});
			UNCPixFormat format = UNCPixFormat.getFormat(this.getPixelDataType());
			outputImage = (name != null) ? new UNCImage(name, format, dims.length, dims)
										 : new UNCImage(format, dims.length, dims);
			}
		else
			throw new MultiSliceImageException("cannot save Analyze image in " + type.getSimpleName() + " format");

		// The sizes are set in order. The first that is not set or not accepted skips the ones
		// after it.
		try
			{
			outputImage.setPixelXSize(this.getPixelXSize());
			outputImage.setPixelYSize(this.getPixelYSize());
			outputImage.setPixelZSize(this.getPixelZSize());
			}
		catch (ParameterNotSetException | MultiSliceImageException e)
			{ // a size that is not set or not taken is left out
			}
		try
			{
			// If the position cannot be set, the orientation is skipped too.
			outputImage.setImagePositionPatient(this.getImagePositionPatient());
			outputImage.setImageOrientationPatient(this.getImageOrientationPatient());
			}
		catch (MultiSliceImageException e)
			{ // the geometry is left out
			}
		outputImage.setTitle(this.getTitle());
		try
			{
			// Copies at most nSlices and never more than this image holds, converting each slice
			// to the output's pixel type.
			for (int n = 0; n < nSlices && n < this.getTotalNSlices(); ++n)
				outputImage.putSlice(this.getPixelDataType().coerce(this.getSlice(n), outputImage.getPixelDataType(), true), n);
			}
		catch (InvalidImageException e)
			{
			throw new MultiSliceImageException(e.getMessage(), e);
			}
		return outputImage;
		}

	@Override
	public float[] getIntensityRescale()
		{
		// A zero slope means that no scaling is stored.
		if (this.header.scaleSlope != 0.0f)
			return new float[] {this.header.scaleSlope, this.header.scaleIntercept};
		return new float[] {1.0f, 0.0f};
		}

	@Override
	public void setIntensityRescale(final float[] rescale)
		throws MultiSliceImageException
		{
		// Checks for read-only ignoring case, although the constructor only accepts lower-case
		// "r".
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set rescale: image was opened read-only");
		this.setModified();
		// Only the first two elements, slope then intercept, are used, so the array must have at
		// least two.
		this.header.scaleSlope = rescale[0];
		this.header.scaleIntercept = rescale[1];
		}

	@Override
	public void setRescaleUnits(final String units)
		throws MultiSliceImageException
		{
		notStored("rescale units");
		}

	/**
	 * Gets the patient ID held in the header's 10-byte patient_id field.
	 * @return the patient ID, or null if the field is empty.
	 */
	@Override
	public String getPatientID()
		{
		byte[] id = ((Analyze75Header) this.header).patientID;
		// The field ends at the first zero byte, or fills all its bytes when there is none.
		int length = 0;
		while (length < id.length && id[length] != 0)
			length++;
		// ISO-8859-1 maps each byte to one character. An empty field gives null, but a field of
		// only spaces gives an empty string.
		return (length == 0) ? null : new String(id, 0, length, StandardCharsets.ISO_8859_1).trim();
		}

	/**
	 * Sets the patient ID in the header's patient_id field, cut to 10 characters.
	 * @param id the patient ID.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void setPatientID(final String id)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set patient ID: image was opened read-only");
		byte[] field = ((Analyze75Header) this.header).patientID;
		// Zeroing first stops a shorter new ID from keeping the tail of the old one. A null ID
		// leaves the field empty.
		java.util.Arrays.fill(field, (byte) 0);
		if (id != null)
			{
			byte[] bytes = id.getBytes(StandardCharsets.ISO_8859_1);
			// Bytes past the field length are dropped, and characters outside ISO-8859-1 become
			// '?'.
			System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
			}
		this.setModified();
		}

	/**
	 * Leaves out a value that an Analyze 7.5 header has no field for, as the NIfTI setters leave
	 * out a value that cannot be stored.
	 * @param what the name of the value.
	 */
	private static void notStored(final String what)
		{
		// The value is dropped without error; the message appears only when ANZDebug is on.
		if (ANZDebug.isOn())
			System.err.println("ANZDebug: Analyze 7.5 images cannot store the " + what + "; not stored");
		}

	@Override
	public String getPatientName()
		{
		return null;
		}

	@Override
	public void setPatientName(final String name)
		throws MultiSliceImageException
		{
		notStored("patient name");
		}

	@Override
	public Date getPatientDoB()
		{
		return null;
		}

	@Override
	public void setPatientDoB(final Date dob)
		throws MultiSliceImageException
		{
		notStored("patient date of birth");
		}

	@Override
	public Date getScanDate()
		{
		return null;
		}

	@Override
	public void setScanDate(final Date date)
		throws MultiSliceImageException
		{
		notStored("scan date");
		}

	@Override
	public PatientPosition getPatientPosition()
		{
		// The header has no field for this, so the value is fixed whatever was set.
		return PatientPosition.UNKNOWN;
		}

	@Override
	public void setPatientPosition(final PatientPosition position)
		throws MultiSliceImageException
		{
		notStored("patient position");
		}

	@Override
	public Modality getModality()
		{
		// The header has no field for this, so the value is fixed whatever was set.
		return Modality.OTHER;
		}

	@Override
	public void setModality(final Modality modality)
		throws MultiSliceImageException
		{
		notStored("modality");
		}

	@Override
	public String getPulseSequence()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("pulse sequence not stored in Analyze 7.5 images");
		}

	@Override
	public void setPulseSequence(final String sequence)
		throws MultiSliceImageException
		{
		notStored("pulse sequence");
		}

	@Override
	public ScanningSequence getScanningSequence()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("scanning sequence not stored in Analyze 7.5 images");
		}

	@Override
	public void setScanningSequence(final ScanningSequence sequence)
		throws MultiSliceImageException
		{
		notStored("scanning sequence");
		}

	@Override
	public SequenceVariant getSequenceVariant()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("sequence variant not stored in Analyze 7.5 images");
		}

	@Override
	public void setSequenceVariant(final SequenceVariant variant)
		throws MultiSliceImageException
		{
		notStored("sequence variant");
		}

	@Override
	public float getSliceThickness()
		throws ParameterNotSetException
		{
		// The slice thickness is reported as the z pixel size, and setSliceThickness does not
		// change it.
		return this.getPixelZSize();
		}

	@Override
	public void setSliceThickness(final float thickness)
		throws MultiSliceImageException
		{
		notStored("slice thickness");
		}

	@Override
	public float getScanTR()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("TR not stored in Analyze 7.5 images");
		}

	@Override
	public void setScanTR(final float tr)
		throws MultiSliceImageException
		{
		notStored("TR");
		}

	@Override
	public float getScanTI()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("TI not stored in Analyze 7.5 images");
		}

	@Override
	public void setScanTI(final float ti)
		throws MultiSliceImageException
		{
		notStored("TI");
		}

	@Override
	public float getScanTE()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("TE not stored in Analyze 7.5 images");
		}

	@Override
	public float getScanTE(final int slice)
		throws ParameterNotSetException
		{
		// The slice is ignored, since no TE is stored for any slice.
		return this.getScanTE();
		}

	@Override
	public void setScanTE(final float te)
		throws MultiSliceImageException
		{
		notStored("TE");
		}

	@Override
	public void setScanTE(final float te, final int echo)
		throws MultiSliceImageException
		{
		notStored("TE");
		}

	@Override
	public float getFlipAngle()
		throws ParameterNotSetException
		{
		throw new ParameterNotSetException("flip angle not stored in Analyze 7.5 images");
		}

	@Override
	public void setFlipAngle(final float angle)
		throws MultiSliceImageException
		{
		notStored("flip angle");
		}

	/**
	 * Does nothing: an Analyze 7.5 image has nowhere to keep audit information.
	 * @param vendor the vendor of the audit entry.
	 * @param value the entry.
	 */
	@Override
	public void appendAuditInfo(final String vendor, final String value)
		{
		}
	} // class Analyze75Image
