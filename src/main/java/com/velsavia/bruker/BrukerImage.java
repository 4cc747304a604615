package com.velsavia.bruker;

import com.velsavia.dicom.UidRoot;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.dicom.Modality;
import com.velsavia.platform.ExitCode;
import com.velsavia.imagetree.LoadableImage2;
import com.velsavia.io.Input;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InfoList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.Adler32;

/**
 * Encapsulates a Bruker ParaVision image for access by the ImageViewer programs.
 * <p>
 * A Bruker image is stored as an image data file (2dseq) and a text metadata file (reco).
 */
public class BrukerImage implements LoadableImage2
{
	////////////////////////////////////////////////////// CONSTANTS //////////////////////////////////////////////////////

	/** the name of the reco text file that identifies a Bruker image */
	private static final String RECO_DIR_NAME = "reco";

	/** the name of the image data file */
	private static final String IMAGE_DATA_FILE_NAME = "2dseq";

	/** the name of the method text file */
	private static final String METHOD_FILE_NAME = "method";

	/** the header key for the reco size */
	private static final String RECO_SIZE_KEY = "##$RECO_size";
	private static final String RECO_GLOBEX_KEY = "##$RECO_globex";
	private static final String RECO_FOV_KEY = "##$RECO_fov";

	/** key in method file for slice thickness */
	private static final String PVM_SLICE_THICK_KEY = "##$PVM_SliceThick";
	private static final String METHOD_KEY = "##$Method";
	private static final String PVM_REPETITION_TIME_KEY = "##$PVM_RepetitionTime";
	private static final String PVM_ECHO_TIME_KEY = "##$PVM_EchoTime";

	/** key in reco file for time reco was created */
	private static final String RECO_TIME_KEY = "##$RECO_time";

	/** key in reco file for byte order */
	private static final String RECO_BYTE_ORDER_KEY = "##$RECO_byte_order";

	/** key in reco file for word type */
	private static final String RECO_WORDTYPE_KEY = "##$RECO_wordtype";

	/** key in reco file for offset for slice rescaling */
	private static final String RECO_MAP_OFFSET_KEY = "##$RECO_map_offset";

	/** key in reco file for slope for slice rescaling */
	private static final String RECO_MAP_SLOPE_KEY = "##$RECO_map_slope";

	////////////////////////////////////////////////////// INSTANCE VARIABLES //////////////////////////////////////////////////////

	/** the reco File */
	private final File imageFile;

	/** the text in the reco file */
	private final String recoText;

	/** the text in the method file */
	private String methodText = null;


	/** cached pixels data */
	private Object cachedPixels = null;

	////////////////////////////////////////////////////// CONSTRUCTOR //////////////////////////////////////////////////////


	/**
	 * Constructor - a new Bruker Image from the supplied input file.
	 *
	 * @param inputFile the reco File of the image.
	 */
	public BrukerImage(File inputFile)
		throws IOException, InvalidImageException
	{
		this(inputFile, Boolean.FALSE);
	}

	/**
	 * Constructor - a new Bruker Image from the supplied input file.
	 *
	 * @param inputFile the reco File of the image.
	 * @param preload   - if true, the pixel data are loaded and cached immediately.
	 */
	public BrukerImage(File inputFile,
					   Boolean preload)
		throws IOException, InvalidImageException
	{
		// A file with no parent directory cannot have the sibling data file or the parent folders
		// searched below, so it is rejected at once.
		if (inputFile.getParent() == null)
			throw new InvalidImageException("not a Bruker image file");
		// The canonical path is used so that a relative name or a link still resolves to a final
		// component that can be compared with "reco".
		String fname = inputFile.getCanonicalPath();
		int lastPathSepIdx = fname.lastIndexOf(File.separatorChar);
		if (lastPathSepIdx >= 0)
			fname = fname.substring(lastPathSepIdx + 1);
		// Only a file named "reco" (in any letter case) is accepted; every other name is rejected.
		if (fname.compareToIgnoreCase(RECO_DIR_NAME) == 0)
		{ // yes, it is a Bruker file
			this.imageFile = inputFile;
			// check image data file exists
			String[] fileListInReco = inputFile.getParentFile().list();
			boolean foundImageFile = false;
			// The image data file must sit in the same directory as the reco file. Its name is
			// matched without regard to case.
			for (String name : fileListInReco)
			{
				if (name.compareToIgnoreCase(IMAGE_DATA_FILE_NAME) == 0)
				{
					foundImageFile = true;
					break;
				}
			}
			if (foundImageFile)
			{
				long fileLength = inputFile.length();
				RandomAccessFile in = null;
				// The whole reco file is read into memory as UTF-8 text, and all header values are
				// later parsed from that text.
				byte[] fileBuffer = new byte[(int) fileLength];
				try
				{
					in = new RandomAccessFile(this.imageFile, "r");
					in.readFully(fileBuffer, 0, (int) fileLength);
					this.recoText = new String(fileBuffer, "UTF-8");
				}
				finally
				{
					if (in != null)
						in.close();
				}
				// look for the method file
				File pvDatasetDir = inputFile.getParentFile();
				// The method file is looked for two directory levels above the directory holding
				// the reco file. If it is absent or unreadable, methodText stays null; TR, TE,
				// slice thickness and pulse sequence then fall back or throw
				// ParameterNotSetException.
				if (pvDatasetDir != null)
				{
					File expnoDir = pvDatasetDir.getParentFile();
					if (expnoDir != null)
					{
						File methodsDir = expnoDir.getParentFile();
						if (methodsDir != null)
						{
							String[] fileListInMethodsDir = methodsDir.list();
							for (String name : fileListInMethodsDir)
							{
								if (name.compareToIgnoreCase(METHOD_FILE_NAME) == 0)
								{
									File methodFile = new File(methodsDir, name);
									if (methodFile.exists() && methodFile.canRead())
									{
										long methodFileLength = methodFile.length();
										try
										{
											in = null;
											in = new RandomAccessFile(methodFile, "r");
											fileBuffer = new byte[(int) methodFileLength];
											in.readFully(fileBuffer, 0, (int) methodFileLength);
											this.methodText = new String(fileBuffer, "UTF-8");
										}
										finally
										{
											if (in != null)
												in.close();
										}
									}
									// The search stops at the first name that matches "method",
									// even when that file could not be read.
									break;
								}
							}
						}
					}
				}
				// Preloading runs loadPixels now, so a bad dimension, word type or short data file
				// fails in the constructor and not on first access.
				if (preload)
					this.cachedPixels = this.loadPixels();
			}
			else
				throw new InvalidImageException("not a Bruker image file: " + IMAGE_DATA_FILE_NAME + " does not exist");
		}
		else
			throw new InvalidImageException("not a Bruker image file");
	}

	/**
	 * Find a long value as the next word after the specified key in the Bruker file.
	 *
	 * @param key to find, may end with a colon (:) or not.
	 * @return the value found.
	 * @throws NumberFormatException if the value found cannot be parsed into a long.
	 * @throws ParseException        if a value owned by that key could not be found.
	 */
	private static long findLongValue(String data,
									  String key)
		throws NumberFormatException, ParseException
	{
		int index = data.indexOf(key);
		if (index >= 0)
		{
			// The "+ 1" skips the single character after the key, normally the '='. The value runs
			// up to the next whitespace. A value at the very end of the data with no whitespace
			// after it throws ParseException.
			String t = data.substring(index + key.length() + 1);
			int spaceIndex = 0;
			while (!Character.isWhitespace(t.charAt(spaceIndex)))
			{
				spaceIndex++;
				if (spaceIndex >= t.length())
					throw new ParseException("could not parse int value", 0);
			}
			return (Long.parseLong(t.substring(0, spaceIndex)));
		}
		else
			throw new ParseException("key " + key + " not found", 0);
	}

	/**
	 * Find a float value as the next word after the specified key in the Bruker file.
	 *
	 * @param key to find, may end with a colon (:) or not.
	 * @return the value found.
	 * @throws NumberFormatException if the value found cannot be parsed into a float.
	 * @throws ParseException        if a value owned by that key could not be found.
	 */
	private static float findFloatValue(String data,
										String key)
		throws NumberFormatException, ParseException
	{
		int index = data.indexOf(key);
		if (index >= 0)
		{
			// The same rules apply as in findLongValue: one separator character is skipped, and
			// the value must be followed by whitespace.
			String t = data.substring(index + key.length() + 1);
			int spaceIndex = 0;
			while (!Character.isWhitespace(t.charAt(spaceIndex)))
			{
				spaceIndex++;
				if (spaceIndex >= t.length())
					throw new ParseException("could not parse float value", 0);
			}
			return (Float.parseFloat(t.substring(0, spaceIndex)));
		}
		else
			throw new ParseException("key " + key + " not found", 0);
	}

	/**
	 * Find an array of integer values preceded by a key and the number of values in the array in brackets.
	 *
	 * @param key to find.
	 * @return The array of values.
	 * @throws ParseException        if the key was not found, or the array could not be read.
	 * @throws NumberFormatException if the values read could not be converted to integers.
	 */
	private static int[] findIntArray(String data,
									  String key)
		throws NumberFormatException, ParseException
	{
		// The expected layout is key=( n ) v1 v2 ... vn, with the count in brackets followed by n
		// whitespace-separated values.
		int index = data.indexOf(key);
		if (index > 0)
		{
			String t = data.substring(index + key.length());
			int lhbIdx = t.indexOf("(");
			int rhbIdx = t.indexOf(")");
			int nValues = Integer.parseInt(t.substring(lhbIdx + 1, rhbIdx).trim());
			// The count may not exceed the number of characters left after the ')'. This stops a
			// corrupt count from allocating a huge array before any values are read.
			if (nValues < 0 || nValues > t.length() - rhbIdx)
				throw new ParseException("invalid number of values (" + nValues + ") for key " + key, 0);
			int[] array = new int[nValues];
			t = t.substring(rhbIdx + 1).trim();
			for (int i = 0; i < nValues; i++)
			{
				int spaceIndex = 0;
				// Each value, including the last, must be followed by whitespace. Otherwise
				// ParseException is thrown.
				while (!Character.isWhitespace(t.charAt(spaceIndex)))
				{
					spaceIndex++;
					if (spaceIndex >= t.length())
						throw new ParseException("could not parse " + nValues + " values", 0);
				}
				array[i] = Integer.parseInt(t.substring(0, spaceIndex));
				if (spaceIndex >= 0)
					t = t.substring(spaceIndex).trim();
			}
			return array;
		}
		else
			throw new ParseException("key " + key + " not found", 0);
	}

	/**
	 * Find an array of float values preceded by a key and the number of values in the array in brackets.
	 *
	 * @param key to find.
	 * @return The array of values.
	 * @throws ParseException        if the key was not found, or the array could not be read.
	 * @throws NumberFormatException if the values read could not be converted to floats.
	 */
	private static float[] findFloatArray(String data,
										  String key)
		throws NumberFormatException, ParseException
	{
		// The layout and limits are the same as in findIntArray, but the values are parsed as
		// floats.
		int index = data.indexOf(key);
		if (index > 0)
		{
			String t = data.substring(index + key.length());
			int lhbIdx = t.indexOf("(");
			int rhbIdx = t.indexOf(")");
			int nValues = Integer.parseInt(t.substring(lhbIdx + 1, rhbIdx).trim());
			if (nValues < 0 || nValues > t.length() - rhbIdx)
				throw new ParseException("invalid number of values (" + nValues + ") for key " + key, 0);
			float[] array = new float[nValues];
			t = t.substring(rhbIdx + 1).trim();
			for (int i = 0; i < nValues; i++)
			{
				int spaceIndex = 0;
				while (!Character.isWhitespace(t.charAt(spaceIndex)))
				{
					spaceIndex++;
					if (spaceIndex >= t.length())
						throw new ParseException("could not parse " + nValues + " values", 0);
				}
				array[i] = Float.parseFloat(t.substring(0, spaceIndex));
				if (spaceIndex >= 0)
					t = t.substring(spaceIndex).trim();
			}
			return array;
		}
		else
			throw new ParseException("key " + key + " not found", 0);
	}

	/**
	 * Find a String value enclosed between '&lt;' and '&gt;' as the next word after the specified key in the Bruker file.
	 *
	 * @param data the data to search through.
	 * @param key  the key to search for. It does not need to have an appended colon (":").
	 * @return the value found between the brackets.
	 * @throws ParseException if a value owned by that key could not be found.
	 */
	private static String findBracketedValue(String data,
											 String key)
		throws ParseException
	{
		int index = data.indexOf(key);
		if (index >= 0)
		{
			String t = data.substring(index + key.length() + 1);
			int lbIdx = t.indexOf("<");
			if (lbIdx >= 0)
			{
				t = t.substring(lbIdx + 1);
				int rbIdx = t.indexOf(">");
				// An empty pair "<>" is treated the same as a missing key.
				if (rbIdx > 0)
					return (t.substring(0, rbIdx));
			}
		}

		throw new ParseException("key " + key + " not found", 0);
	}

	/**
	 * Find a String value as the next word after the specified key in the Bruker file.
	 *
	 * @param data the data to search through.
	 * @param key  the key to search for. It does not need to have an appended colon (":"). Case-sensitive.
	 * @return the value found, up to the next whitespace or the end of the data.
	 * @throws ParseException if a value owned by that key could not be found.
	 */
	private static String findWordValue(final String data,
										 final String key)
		throws ParseException
	{
		// A null data string, as when no method file was read, is reported as a key not found, so
		// callers need only catch ParseException.
		if (data != null && key != null)
		{
			int index = data.indexOf(key);
			if (index >= 0)
			{
				String t = data.substring(index + key.length() + 1);
				int spaceIndex = 0;
				while (!Character.isWhitespace(t.charAt(spaceIndex)))
				{
					spaceIndex++;
					// Unlike the numeric finders, a word that runs to the end of the data is
					// returned whole instead of failing.
					if (spaceIndex >= t.length())
						break;
				}
				return t.substring(0, spaceIndex);
			}
		}
		throw new ParseException("key " + key + " not found", 0);
	}

	/**
	 * Find the text between the specified startText and endText in the Bruker file.
	 *
	 * @param startText text to start at.
	 * @param endText   text to end at.
	 * @return the text between the startText and endText found.
	 * @throws ParseException if the startText and/or endText could not be found.
	 */
	private static String findTextBetween(String data,
										  String startText,
										  String endText)
		throws ParseException
	{
		// find the text starting at startText
		int index = data.indexOf(startText);
		if (index >= 0)
		{
			String t = data.substring(index + startText.length());
			// find the ending text
			int eIndex = t.indexOf(endText);
			if (eIndex >= 0)
			{
				// The text is cut so it includes endText. Any further occurrence of startText
				// inside it is then stripped, so the result begins after the last startText. For
				// example, "$$ /a/b/reco" with "$$ " and "reco" gives "/a/b/reco".
				t = t.substring(0, eIndex + endText.length());
				int sIndex = 0;
				while ((sIndex = t.indexOf(startText)) >= 0)
					t = t.substring(sIndex + startText.length());
				return t;
			}
		}
		throw new ParseException("text from \"" + startText + "\"to \"" + endText + "\" not found", 0);
	}

	////////////////////////////////////////////////////// Attribute methods //////////////////////////////////////////////////////

	@Override
	public String getFormatName()
	{
		return "Bruker ParaVision";
	}

	@Override
	public String getPatientName()
	{
		try
		{
			// The path recorded in the reco text after "$$ " is walked up the directory tree; the
			// file's own location on disk is not used. Paths are split on '/' only.
			String startPath = findTextBetween(this.recoText, "$$ ", "reco");
			File pathFile = new File(startPath);
			if (pathFile != null)
			{
				pathFile = pathFile.getParentFile();
				if (pathFile != null)
				{
					pathFile = pathFile.getParentFile();
					if (pathFile != null)
					{
						pathFile = pathFile.getParentFile();
						if (pathFile != null && pathFile.getParentFile() != null)
						{
							// This is the fourth parent of the recorded path. Its last component,
							// up to the last '.', is the name. For example, "/d/subj.7/5/c/1/reco"
							// gives "subj".
							String pathString = pathFile.getParentFile().toString();
							// within this folder, the patient name is in the last component after the last '/'
							int lastSepIndex = pathString.lastIndexOf("/");
							if (lastSepIndex >= 0)
							{
								String t = pathString.substring(lastSepIndex + 1);
								int dotIndex = t.lastIndexOf(".");
								if (dotIndex < 0)
									return t;
								else
									return t.substring(0, dotIndex);
							}
						}
					}
				}
			}
		}
		catch (ParseException e)
		{
			// do nothing
		}
		return (String) null;
	}


	@Override
	public String getPatientID()
	{
		try
		{
			String startPath = findTextBetween(this.recoText, "$$ ", "reco");
			File pathFile = new File(startPath);
			if (pathFile != null)
			{
				pathFile = pathFile.getParentFile();
				if (pathFile != null)
				{
					pathFile = pathFile.getParentFile();
					if (pathFile != null)
					{
						pathFile = pathFile.getParentFile();
						if (pathFile != null && pathFile.getParentFile() != null)
						{
							// The component is the same as in getPatientName. When it holds no
							// '.', idIndex is 0 and the whole component is returned. For example,
							// "subj.7" gives "7".
							String pathString = pathFile.getParentFile().toString();
							// within this folder, the patientID is in the last component, after the last '.'
							int lastSepIndex = pathString.lastIndexOf("/");
							if (lastSepIndex >= 0)
							{
								String t = pathString.substring(lastSepIndex + 1);
								int idIndex = t.lastIndexOf(".") + 1;
								if (idIndex >= 0)
									return t.substring(idIndex);
								else
									return (String) null;
							}
						}
					}
				}
			}
		}
		catch (ParseException e)
		{
			// do nothing
		}
		return (String) null;
	}

	@Override
	public Date getPatientDoB()
	{
		return (Date) null;
	}

	@Override
	public String getPatientSex()
	{
		return "O"; // undefined
	}

	@Override
	public Uid getStudyInstanceUID()
	{
		// The UID is built from an Adler-32 checksum of the name bytes followed by the ID bytes,
		// so the same name and ID always give the same study UID. If neither exists, the checksum
		// is 1, its initial value.
		Adler32 adler32 = new Adler32();
		// use adler32 to get a simple 32-bit hash of the patient name (if it exists)
		try
		{
			String name = this.getPatientName();
			if (name != null)
				adler32.update(name.getBytes("UTF-8"));
			String ID = this.getPatientID();
			if (ID != null)
				adler32.update(ID.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// ignore
		}

		// prefixed by the company UID root, followed by the study ID
		String uidString = UidRoot.COMPANY + "." + adler32.getValue();
		// The result has the form <root>.<checksum>.<studyID>. getStudyID never returns null, so
		// the study ID part is always present.
		if (this.getStudyID() != null)
			uidString += "." + this.getStudyID().trim();

		return Uid.of(uidString, "Study Instance UID");
	}

	@Override
	public String getStudyID()
	{
		// The patient ID doubles as the study ID, with "1" when no ID can be found.
		String studyID = this.getPatientID();
		if (studyID != null)
			return studyID;
		else
			return "1";
	}

	@Override
	public Uid getSeriesInstanceUID()
	{
		// use the company UID, the scan time, the study ID and the series number to derive a series UID
		String seriesUID = UidRoot.COMPANY.toString();
		Date date = this.getSeriesDate();
		if (date != null)
			seriesUID += "." + Long.toString(date.getTime());

		String studyID = this.getStudyID();
		if (studyID != null)
			seriesUID += "." + studyID;

		seriesUID += "." + this.getSeriesNumber();

		return Uid.of(seriesUID, "Series Instance UID");
	}

	@Override
	public int getSeriesNumber()
	{
		try
		{
			String startPath = findTextBetween(this.recoText, "$$ ", "reco");
			File pathFile = new File(startPath);
			if (pathFile != null)
			{
				pathFile = pathFile.getParentFile();
				if (pathFile != null)
				{
					pathFile = pathFile.getParentFile();
					if (pathFile != null)
					{
						pathFile = pathFile.getParentFile();
						if (pathFile != null)
						{
							// The series number is the last component of the third parent of the
							// recorded path. For example, "/d/subj.7/5/c/1/reco" gives 5. A
							// non-numeric component falls back to 1.
							String pathString = pathFile.toString();
							// within this folder, the series number is in the last component, after the last '/'
							int lastSepIndex = pathString.lastIndexOf("/");
							if (lastSepIndex >= 0)
								return new Integer(pathString.substring(lastSepIndex + 1));
						}
					}
				}
			}
		}
		catch (ParseException | NumberFormatException e)
		{
			// do nothing
		}

		return 1;
	}

	@Override
	public String getSeriesDescription()
	{
		return this.getPulseSequence();
	}

	@Override
	public int getAcquisitionNumber()
	{
		try
		{
			String startPath = findTextBetween(this.recoText, "$$ ", "reco");
			File pathFile = new File(startPath);
			if (pathFile != null)
			{
				pathFile = pathFile.getParentFile();
				if (pathFile != null)
				{
					// The acquisition number is the last component of the first parent of the
					// recorded path. For example, "/d/subj.7/5/c/1/reco" gives 1.
					String pathString = pathFile.toString();
					// within this folder, the reconstruction number is in the last component, after the last '/'
					int lastSepIndex = pathString.lastIndexOf("/");
					if (lastSepIndex >= 0)
						return new Integer(pathString.substring(lastSepIndex + 1));
				}
			}
		}
		catch (ParseException | NumberFormatException e)
		{
			// do nothing
		}

		return 1;
	}

	@Override
	public Modality getModality()
	{
		return Modality.MAGNETIC_RESONANCE;
	}

	public int getFrameIndex(int sliceIndex)
	{
		try
		{
			// Slices are numbered across all frames, so with 10 slices per frame, slice index 23
			// lies in frame 2.
			return sliceIndex / this.getNSlices();
		}
		catch (InvalidImageException e)
		{
			return 0;
		}
	}

	public long getAcquisitionID()
	{
		return this.getAcquisitionNumber();
	}

	@Override
	public String getPulseSequence()
	{
		try
		{
			return findWordValue(this.methodText, METHOD_KEY);
		}
		catch (ParseException e)
		{
			return "unknown";
		}
	}

	@Override
	public ScanningSequence getScanningSequence()
	{
		// we try to translate the Bruker method into one of the DICOM standard Scanning Sequence enum values
		try
		{
			// The first ScanningSequence whose name appears anywhere in the upper-cased method
			// value is returned, so the order of getAll() decides which one wins when several
			// match. SE is used when nothing matches or there is no method value.
			String encodedValue = findWordValue(this.methodText, METHOD_KEY).toUpperCase();
			for (ScanningSequence seq : ScanningSequence.getAll())
				if (encodedValue.indexOf(seq.name()) >= 0)
					return seq;
		}
		catch (ParseException e)
		{
			// will just end up returning a default answer
		}

		return ScanningSequence.SE;
	}

	@Override
	public SequenceVariant getSequenceVariant()
	{
		return SequenceVariant.NONE;
	}

	@Override
	public Date getStudyDate()
	{
		try
		{
			// The bracketed RECO_time value must match "HH:mm:ss dd MMM yyyy". Parsing with a
			// ParsePosition returns null on a mismatch instead of throwing, so callers must allow
			// for a null date.
			return new SimpleDateFormat("HH:mm:ss dd MMM yyyy").parse(findBracketedValue(this.recoText,
																						  RECO_TIME_KEY),
																	   new ParsePosition(0));
		}
		catch (ParseException e)
		{
			return (Date) null;
		}
	}

	@Override
	public Date getSeriesDate()
	{
		return this.getStudyDate();
	}

	@Override
	public Date getAcquisitionDate()
	{
		return this.getStudyDate();
	}

	@Override
	public Date getContentDate()
	{
		return this.getStudyDate();
	}

	@Override
	public int getNCols() throws InvalidImageException
	{
		try
		{
			// The first RECO_size value is the column count and is required. Missing second and
			// third values default to 1 row and 1 slice.
			return findIntArray(this.recoText, RECO_SIZE_KEY)[0];
		}
		catch (ParseException e)
		{
			throw new InvalidImageException("couldn't find number of columns: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidImageException("couldn't find number of columns: " + e.getMessage());
		}
	}

	@Override
	public int getNRows() throws InvalidImageException
	{
		try
		{
			int[] intArray = findIntArray(this.recoText, RECO_SIZE_KEY);
			if (intArray.length <= 1)
				return 1;
			else
				return intArray[1];
		}
		catch (ParseException e)
		{
			throw new InvalidImageException("couldn't find number of rows: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidImageException("couldn't find number of rows: " + e.getMessage());
		}
	}

	@Override
	public int getNSlices() throws InvalidImageException
	{
		try
		{
			int[] intArray = findIntArray(this.recoText, RECO_SIZE_KEY);
			if (intArray.length <= 2)
				return 1;
			else
				return intArray[2];
		}
		catch (ParseException e)
		{
			throw new InvalidImageException("couldn't find number of slices: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidImageException("couldn't find number of slices: " + e.getMessage());
		}
	}

	@Override
	public int getNFrames() throws InvalidImageException
	{
		try
		{
			// The frame count is the number of values listed under RECO_globex, not any value
			// stored in them.
			return findIntArray(this.recoText, RECO_GLOBEX_KEY).length;
		}
		catch (ParseException e)
		{
			throw new InvalidImageException("couldn't find number of frames: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidImageException("couldn't find number of frames: " + e.getMessage());
		}
	}

	@Override
	public float getPixelXSize() throws ParameterNotSetException
	{
		float[] sizes = this.getPixelSpacing();
		// return pixel size in X (column) direction
		return sizes[0];
	}

	@Override
	public float getPixelYSize() throws ParameterNotSetException
	{
		float[] sizes = this.getPixelSpacing();
		// return pixel size in Y (row) direction
		return sizes[1];
	}

	@Override
	public float getPixelZSize() throws ParameterNotSetException
	{
		return (this.getSliceThickness());
	}

	@Override
	public float getSliceThickness() throws ParameterNotSetException
	{
		if (this.methodText != null)
		{
			// assume it comes directly after the appropriate key in the method file
			try
			{
				return (findFloatValue(this.methodText, PVM_SLICE_THICK_KEY));
			}
			catch (ParseException | NumberFormatException e)
			{
				// do nothing
			}
		}
		throw new ParameterNotSetException("couldn't find slice thickness");
	}

	@Override
	public float getTimeBetweenFrames() throws ParameterNotSetException
	{
		throw new ParameterNotSetException("time between frames not specified for BrukerImages");
	}

	@Override
	public float getScanTR() throws ParameterNotSetException
	{
		if (this.methodText != null)
		{
			// assume it comes directly after the appropriate key in the method file
			try
			{
				return (findFloatValue(this.methodText, PVM_REPETITION_TIME_KEY));
			}
			catch (ParseException | NumberFormatException e)
			{
				// do nothing
			}
		}
		throw new ParameterNotSetException("couldn't find TR");
	}

	@Override
	public float getScanTI() throws ParameterNotSetException
	{
		throw new ParameterNotSetException("TI is not defined in ParaVision images");
	}

	@Override
	public float getScanTE(int echoNumber) throws ParameterNotSetException
	{
		if (this.methodText != null)
		{
			// assume it comes directly after the appropriate key in the method file
			try
			{
				return (findFloatValue(this.methodText, PVM_ECHO_TIME_KEY));
			}
			catch (ParseException | NumberFormatException e)
			{
				// do nothing
			}
		}
		throw new ParameterNotSetException("couldn't find TE");
	}

	@Override
	public float getFlipAngle(int frameNumber) throws ParameterNotSetException
	{
		throw new ParameterNotSetException("couldn't find flip angle");
	}

	@Override
	public ColourMapping getNativeColourMapping()
	{
		return ColourMapping.MONOCHROME2;
	}

	@Override
	public float[] getImagePositionPatient(int sliceIndex)
	{
		float[] imagePositionPatient = new float[]{0f, 0f, 0f};
		try
		{
			// loop for slices beyond timepoint 1
			int nSlices = this.getNSlices();
			// Slice indices beyond the first frame are folded back into 0..nSlices-1, so every
			// frame gets the same positions.
			while (sliceIndex >= nSlices)
				sliceIndex -= nSlices;
			// no actual position data stored, so just assume the image centre is at 0 0 0
			imagePositionPatient[0] = -this.getPixelXSize() * (float) (this.getNCols() - 1) / 2f;
			imagePositionPatient[1] = -this.getPixelYSize() * (float) (this.getNRows() - 1) / 2f;
			// Slices are centred the same way. With 5 slices of thickness 1, slice 0 is at z = -2
			// and slice 4 is at z = +2.
			imagePositionPatient[2] = this.getSliceThickness() * (-(float) (nSlices - 1) / 2f + sliceIndex);
		}
		catch (ParameterNotSetException | InvalidImageException e)
		{
			// just return the default of 0 0 0
		}
		return imagePositionPatient;
	}

	@Override
	public float[][] getImageOrientationPatient(int sliceIndex) // arbitrary orientation
	{
		return new float[][]{{1f, 0f, 0f}, {0f, 1f, 0f}, {0f, 0f, 1f}};
	}

	/**
	 * Returns pixel size in x and y directions.
	 */
	public float[] getPixelSpacing()
		throws ParameterNotSetException
	{
		try
		{
			float[] FOVs = findFloatArray(this.recoText, RECO_FOV_KEY);
			if (FOVs.length != 2 && FOVs.length != 3)
				throw new ParameterNotSetException("field of view does not have expected 2 or 3 values");
			// The pixel size is 10 times the FOV divided by the matrix size. For example, an FOV
			// of 2.56 over 256 columns gives 0.1. Only the first two FOV values are used.
			return new float[]{10f * FOVs[0] / (float) this.getNCols(),
							   10f * FOVs[1] / (float) this.getNRows()};
		}
		catch (InvalidImageException e)
		{
			throw new ParameterNotSetException("couldn't find field of view: " + e.getMessage());
		}
		catch (ParseException e)
		{
			throw new ParameterNotSetException("couldn't find field of view: " + e.getMessage());
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("couldn't find field of view: " + e.getMessage());
		}
	}

	@Override
	public PatientPosition getPatientPosition()
	{
		return PatientPosition.UNKNOWN;
	}

	@Override
	public float[] getIntensityRescale()
	{
		return new float[]{1f, 0f};
	}

	@Override
	public String getRescaleUnits()
	{
		return "arbitrary units";
	}

	@Override
	public PixelDataType getPixelDataType()
	{
		// This always reports INT because loadPixels widens 16-bit data to int.
		return PixelDataType.INT;
	}

	/**
	 * Read and return the byte order of the image data file.
	 */
	private ByteOrder readByteOrder()
	{
		try
		{
			String byteOrderString = findWordValue(this.recoText, RECO_BYTE_ORDER_KEY);
			// Only "littleEndian" (in any letter case) selects little-endian. Any other value
			// selects big-endian, and a missing key defaults to little-endian.
			if (byteOrderString.compareToIgnoreCase("littleEndian") == 0)
				return ByteOrder.LITTLE_ENDIAN;
			else
				return ByteOrder.BIG_ENDIAN;
		}
		catch (ParseException e)
		{
			return ByteOrder.LITTLE_ENDIAN; // default
		}
	}

	/**
	 * Read and return the word type of the image.
	 */
	private PixelDataType readWordType()
		throws InvalidImageException
	{
		try
		{
			String wordTypeString = findWordValue(this.recoText, RECO_WORDTYPE_KEY);
			// Only signed 16-bit and signed 32-bit integer words are accepted. A missing key
			// defaults to 16-bit, and any other value makes the image unreadable.
			if (wordTypeString.compareToIgnoreCase("_16BIT_SGN_INT") == 0)
				return PixelDataType.SHORT;
			else if (wordTypeString.compareToIgnoreCase("_32BIT_SGN_INT") == 0)
				return PixelDataType.INT;
			else
				throw new InvalidImageException("unexpected word type: " + wordTypeString);
		}
		catch (ParseException e)
		{
			return PixelDataType.SHORT; // default
		}
	}

	@Override
	public Object getSlice(int sliceIndex) throws IOException, InvalidImageException
	{
		PixelDataType pixelDataType = this.getPixelDataType();
		Object pixels = loadPixels();
		Object destPixelsBuffer = pixelDataType.getPixels(null,
														  this.getNCols() * this.getNRows());
		// sliceIndex counts across all frames. Slice k starts at pixel cols*rows*k, so for a
		// 256x256 image slice 3 starts at 196,608.
		return pixelDataType.copyPixels(pixels, this.getNCols() * this.getNRows() * sliceIndex, destPixelsBuffer);
	}

	/**
	 * Returns the total number of pixels in the image, checking that each dimension is positive and that
	 * the total does not exceed the supplied maximum.
	 */
	private int getNPixels(long maxPixels)
		throws InvalidImageException
	{
		// The product is kept in a long and checked after each factor. Because each factor and the
		// running product are at most Integer.MAX_VALUE, the long cannot overflow before the
		// check, and the final cast to int is exact.
		long nPixels = 1;
		for (int dim : new int[]{this.getNCols(), this.getNRows(), this.getNSlices(), this.getNFrames()})
		{
			// A zero or negative size in any dimension is rejected, so a valid image always has at
			// least one pixel.
			if (dim <= 0)
				throw new InvalidImageException("invalid image dimension: " + dim);
			nPixels *= dim;
			if (nPixels > maxPixels || nPixels > Integer.MAX_VALUE)
				throw new InvalidImageException("image dimensions exceed the size of " + IMAGE_DATA_FILE_NAME);
		}
		return (int) nPixels;
	}

	/**
	 * Utility method that reads the pixel data from the image file and returns it as an array of ints, irrespective
	 * of the underlying type of the pixel data.
	 *
	 * @return an array of ints, representing the pixel data.
	 */
	public Object loadPixels()
		throws IOException, InvalidImageException
	{
		// Once pixels are cached, later calls return the same array without reading the file or
		// reapplying the rescaling.
		if (this.cachedPixels != null)
			return cachedPixels;

		RandomAccessFile raf = null;
		Object pixels = null;
		try
		{
			// otherwise, we have to (re)load
			String[] fileListInReco = this.imageFile.getParentFile().list();
			File dataFile = null;
			for (String name : fileListInReco)
			{
				if (name.compareToIgnoreCase(IMAGE_DATA_FILE_NAME) == 0)
				{
					dataFile = new File(this.imageFile.getParentFile(), name);
					break;
				}
			}
			if (dataFile == null)
				throw new InvalidImageException(IMAGE_DATA_FILE_NAME + " does not exist");
			raf = new RandomAccessFile(dataFile, "r");

			ByteOrder byteOrder = this.readByteOrder();
			PixelDataType wordType = this.readWordType();
			// Any word type other than SHORT is read as 4 bytes per pixel.
			int bytesPerPixel = (wordType == PixelDataType.SHORT) ? 2 : 4;
			// The file length limits the pixel count, so a header whose dimensions claim more
			// pixels than the file can hold is rejected before any array is allocated. For
			// example, a 1,048,576-byte file of 16-bit pixels allows at most 524,288 pixels.
			int nPixels = this.getNPixels(dataFile.length() / bytesPerPixel);
			int[] intPixels = null;
			if (wordType == PixelDataType.SHORT)
			{
				short[] shortPixels;
				shortPixels = Input.ShortArray(raf, byteOrder, new short[nPixels]);
				intPixels = new int[nPixels];
				// 16-bit values are widened with their sign kept, so the returned array is always
				// int[] whatever the stored word type.
				for (int i = 0; i < nPixels; i++)
					intPixels[i] = shortPixels[i];
			}
			else if (wordType == PixelDataType.INT)
				intPixels = Input.IntArray(raf, byteOrder, new int[nPixels]);
			else
				throw new InvalidImageException("unexpected word type: " + wordType);

			// per-frame slope and offsets for rescaling pixels
			try
			{
				// Rescaling is optional. If either key is missing, the ParseException is caught
				// and the raw values are kept.
				float[] mapOffsets = findFloatArray(this.recoText, RECO_MAP_OFFSET_KEY);
				float[] mapSlopes = findFloatArray(this.recoText, RECO_MAP_SLOPE_KEY);
				int nFrames = this.getNFrames();
				// Rescaling is applied only when there is exactly one offset and one slope per
				// frame. Any other count leaves the pixels unscaled.
				if (mapOffsets.length == nFrames && mapSlopes.length == nFrames)
				{
					// A frame is one block of cols*rows*slices pixels, and each block uses its own
					// offset and slope. For example, with offset 0 and slope 2, a raw value of 101
					// becomes round(50.5) = 51.
					int nPixInc = this.getNCols() * this.getNRows() * this.getNSlices();
					for (int i = 0; i < nFrames; i++)
					{
						int offset = i * nPixInc;
						for (int j = offset; j < offset + nPixInc; j++)
							intPixels[j] = Math.round((intPixels[j] - mapOffsets[i]) / mapSlopes[i]);
					}
				}
			}
			catch (ParseException pe)
			{
				// do nothing
			}
			pixels = intPixels;
		}
		finally
		{
			if (raf != null)
			{
				raf.close();
				raf = null;
			}
		}
		// The cache is filled only after a full successful read. An exception leaves it null, so
		// the next call tries again.
		this.cachedPixels = pixels;
		return pixels;
	}

	public synchronized void clearCache()
	{
		this.cachedPixels = null;
	}

	public InfoList getInfoList(int includeFlags,
								boolean fancyPrint)
	{
		InfoList infoList = new InfoList();
		try
		{
			// Every entry is optional. A key that is absent, or a method file that was not read,
			// simply leaves that entry out.
			infoList.putInfo("ORIGIN", findWordValue(this.recoText, "##ORIGIN"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("OWNER", findWordValue(this.recoText, "##OWNER"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("RECO_mode", findWordValue(this.recoText, "##$RECO_mode"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("RECO_inp_order", findWordValue(this.recoText, "##$RECO_inp_order"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("RECO_regrid_mode", findWordValue(this.recoText, "##$RECO_regrid_mode"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("GS_image_type", findWordValue(this.recoText, "##$GS_image_type"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("JCAMPDX", findWordValue(this.methodText, "##JCAMPDX"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("Method", findWordValue(this.methodText, "##$Method"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_NAverages", findWordValue(this.methodText, "##$PVM_NAverages"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_NRepetitions", findWordValue(this.methodText, "##$PVM_NRepetitions"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_UserType", findWordValue(this.methodText, "##$PVM_UserType"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_DeriveGains", findWordValue(this.methodText, "##$PVM_DeriveGains"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("ExcPulseEnum", findWordValue(this.methodText, "##$ExcPulseEnum"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_Nucleus1Enum", findWordValue(this.methodText, "##$PVM_Nucleus1Enum"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_EffSWh", findWordValue(this.methodText, "##$PVM_EffSWh"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("EchoTimeMode", findWordValue(this.methodText, "##$EchoTimeMode"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_ReadDephaseTime", findWordValue(this.methodText, "#$PVM_ReadDephaseTime"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_ExSliceRephaseTime", findWordValue(this.methodText, "##$PVM_ExSliceRephaseTime"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("ReadSpoilerDuration", findWordValue(this.methodText, "##$ReadSpoilerDuration"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("SliceSpoilerStrength", findWordValue(this.methodText, "##$SliceSpoilerStrength"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_GeoMode", findWordValue(this.methodText, "##$PVM_GeoMode"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_SpatDimEnum", findWordValue(this.methodText, "##$PVM_SpatDimEnum"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_Isotropic", findWordValue(this.methodText, "##$PVM_Isotropic"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_ObjOrderScheme", findWordValue(this.methodText, "##$PVM_ObjOrderScheme"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_NSPacks", findWordValue(this.methodText, "##$PVM_NSPacks"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_InFlowSatOnOff", findWordValue(this.methodText, "##$PVM_InFlowSatOnOff"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_InFlowSatNSlices", findWordValue(this.methodText, "##$PVM_InFlowSatNSlices"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_InFlowSatMinThick", findWordValue(this.methodText, "##$PVM_InFlowSatMinThick"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_FlowSatPulseEnum", findWordValue(this.methodText, "##$PVM_FlowSatPulseEnum"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_FlowSatDeriveGainMode", findWordValue(this.methodText, "##$PVM_FlowSatDeriveGainMode"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_InFlowSatSpoilTime", findWordValue(this.methodText, "##$PVM_InFlowSatSpoilTime"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_InFlowSatSpoilGrad", findWordValue(this.methodText, "##$PVM_InFlowSatSpoilGrad"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_InFlowSatModuleTime", findWordValue(this.methodText, "##$PVM_InFlowSatModuleTime"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_MotionSupOnOff", findWordValue(this.methodText, "##$PVM_MotionSupOnOff"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_EchoTime1", findWordValue(this.methodText, "##$PVM_EchoTime1"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_NEchoImages", findWordValue(this.methodText, "##$PVM_NEchoImages"));
		}
		catch (ParseException e)
		{
			// do nothing
		}
		try
		{
			infoList.putInfo("PVM_ppgFlag1", findWordValue(this.methodText, "##$PVM_ppgFlag1"));
		}
		catch (ParseException e)
		{
			// do nothing
		}


		return infoList;
	} // getInfoList() method

	/**
	 * Convert this BrukerImage object to a string.
	 *
	 * @return this BrukerImage object as a string.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Bruker Image");
		try
		{
			sb.append(" " + this.getNCols());
		}
		catch (InvalidImageException e)
		{
			// do nothing
		}
		try
		{
			sb.append("x" + this.getNRows());
		}
		catch (InvalidImageException e)
		{
			// do nothing
		}
		try
		{
			sb.append("x" + this.getNSlices());
		}
		catch (InvalidImageException e)
		{
			// do nothing
		}
		try
		{
			sb.append("x" + this.getNFrames());
		}
		catch (InvalidImageException e)
		{
			// do nothing
		}
		try
		{
			sb.append(" pixel size=" + this.getPixelXSize() + "x" + this.getPixelYSize());
		}
		catch (ParameterNotSetException e)
		{
			// do nothing
		}
		try
		{
			sb.append("x" + this.getSliceThickness());
		}
		catch (ParameterNotSetException e)
		{
			// do nothing
		}

		// The date, name and ID are appended only when found, so toString never fails on a partial
		// header.
		Date date = this.getStudyDate();
		if (date != null)
			sb.append(" Study time=" + date);
		String name = this.getPatientName();
		if (name != null)
			sb.append(" Pat name=" + name);
		String ID = this.getPatientID();
		if (ID != null)
			sb.append(" Pat ID=" + ID);

		return sb.toString();
	}

	/**
	 * Gets the date of the scan: the study date.
	 * @return the scan date, or null if it is not known.
	 */
	@Override
	public Date getScanDate()
	{
		return this.getStudyDate();
	}

	/**
	 * Gets the information about a slice: the reconstruction parameters, which are the same for
	 * every slice and hold no patient details.
	 * @param sliceIndex the slice index.
	 * @param anonymous whether patient details are to be left out.
	 * @return the information.
	 */
	@Override
	public InfoList getSliceInfo(int sliceIndex, boolean anonymous)
	{
		return this.getInfoList(0, false);
	}

	/**
	 * Releases the cached pixels.
	 */
	@Override
	public void close()
	{
		this.clearCache();
	}

	@Override
	public String getSourceName()
	{
		if (this.imageFile != null)
			return this.imageFile.getPath();
		else
			return "unknown";
	}

	@Override
	public List getROIs()
	{
		return (List) null;
	}

	/**
	 * main() method for testing.
	 */
	public static void main(String[] args)
	{
		for (String arg : args)
		{
			System.out.println("File: " + arg);
			try
			{
				// Preloading makes this also read and rescale the pixel data. The run stops with a
				// failure code at the first file that cannot be read.
				BrukerImage image = new BrukerImage(new File(arg), Boolean.TRUE);
				System.out.println(image.toString());
			}
			catch (IOException e)
			{
				System.err.println(arg + ":" + e.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			catch (InvalidImageException e)
			{
				e.printStackTrace();
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
		}
	}
}
