package com.velsavia.multisliceimage.UNC;

import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.dicom.Modality;
import com.velsavia.platform.Startup;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.Analyze.ANZImage;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIHeader;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.InfoNotFoundException;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixArray;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.InfoList;
import com.velsavia.util.InvalidArgumentException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * An implementation of the MultiSliceImage interface giving access to images in
 * the UNC format.
 * <P>
 * An image created with a file name, or opened from an existing file, is kept on disk
 * and accessed through a RandomAccessFile. An image created without a file name, or read
 * from a stream, is kept in memory.
 */

public class UNCImage extends MultiSliceImage implements InfoStorer
{
	/**
	 * Minimum dimensionality. 
	 */
	private static final int MIN_DIMC = 1;
	
	/**
	 * The number of UNC data fields.
	 */
	private static final int FIELD_COUNT = 9;

	/**
	 * Size in bytes of the title field.
	 */
	private static final int TITLE_LENGTH = 81;

	/**
	 * The minimum dimensionality of a multi-slice image.
	 */
	private static final int MIN_MULTISLICE_DIMC = 2;
	
	/**
	 * The maximum dimensionality of an image.
	 */
	public static final int nDIMV = 10;

	/**
	 * The number of elements in the histogram.
	 */
	public static final int nHISTOGRAM = 1024;

	private static final int MAX_DISPLAY_LENGTH = 200;

	private static final int MAX_ELEMENT_COUNT = 100;

	/**
	 * Field index - min/max field.
	 */
	private static final int MAXMIN_FIELD = 0;

	/**
	 * Field index - histogram.
	 */
	private static final int HISTO_FIELD = 1;

	/**
	 * Field index - title.
	 */
	private static final int TITLE_FIELD = 2;

	/**
	 * Field index - pixel format.
	 */
	private static final int PIXFORMAT_FIELD = 3;

	/**
	 * Field index - dimensionality.
	 */
	private static final int DIMC_FIELD = 4;

	/**
	 * Field index - dimensions
	 */
	private static final int DIMV_FIELD = 5;

	/**
	 * Field index - pixels.
	 */
	private static final int PIXELS_FIELD = 6;

	/**
	 * Field index - general and element information data.
	 */
	private static final int INFO_FIELD = 7;

	/**
	 * Field index - version.
	 */
	private static final int VERSION_FIELD = 8;

	/**
	 * Extra bytes reserved after the histogram field when laying out a new file.
	 */
	private static final int HISTO_PADDING = nHISTOGRAM * 4 - 4;

	/**
	 * The file offsets of the data fields, indexed by field.
	 */
	int[] address = new int[FIELD_COUNT];

	/**
	 * Size of buffer used to buffer pixel data as it is copied to the output stream.
	 */
	static final int BUFFER_SIZE = 512;

	/**
	 * The notation that signifies an end-of-line in html.
	 */
	static final String HTML_LINE_BREAK = "<BR>";

	/**
	 * UNC images are always big-endian.
	 */
	private static final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

	/**
	 * The pixel format. 
	 */
	private UNCPixFormat pixFormat;

	/**
	 * The dimensionality of the image.
	 */
	private int dimc;

	/**
	 * A holding array for the image dimensions.
	 */
	private final int[] dimv = new int[nDIMV];

	/**
	 * The UNC version.
	 */
	private int version = 1;

	/**
	 * The image title.
	 */
	private String title = "";

	/**
	 * Flag showing whether min and max values from pixel array are valid.
	 */
	private boolean minMaxValid = false;

	/**
	 * The minimum pixel value.
	 */
	private int minPixel = 0;

	/**
	 * The maximum pixel value.
	 */
	private int maxPixel = 0;

	/**
	 * The histogram data and its validity flag.
	 */
	private boolean histoValid = false;
	private int[] histogram = new int[nHISTOGRAM];

	/**
	 * The general information fields.
	 */
	private InfoList infoList = null;

	/**
	 * Information fields for each element of each dimension. The first index is the
	 * dimension, the second index is the element within the dimension.
	 */
	private InfoList[][] dimInfo = new InfoList[nDIMV][];

	/**
	 * Creates a new UNCImage.
	 * <p>The image is created on disk.
	 * @param fileName The name of the new file.
	 * @param pixFormat The pixel format.
	 * @param dimc The dimensionality of the new image.
	 * @param dimv An array containing the size of each dimension.
	 * @throws MultiSliceImageException or IOException if the image cannot be created.
	 */
	public UNCImage(String fileName, UNCPixFormat pixFormat, int dimc, int[] dimv)
		throws MultiSliceImageException, IOException
	{
		this(new File(fileName), pixFormat, dimc, dimv);
	}


	/**
	 * Creates a new UNCImage.
	 * <p>The image is created on disk.
	 * @param file The new file.
	 * @param pixFormat The pixel format.
	 * @param dimc The dimensionality of the new image.
	 * @param dimv An array containing the size of each dimension.
	 * @throws MultiSliceImageException if the image cannot be created.
	 * @throws IOException if the image couldn't be written to.
	 */
	public UNCImage(File file, UNCPixFormat pixFormat, int dimc, int[] dimv)
		throws MultiSliceImageException, IOException
	{
		// The pixel array is deferred because the pixels are written as zeros straight to disk and
		// then accessed through the RandomAccessFile.
		this(pixFormat, dimc, dimv, true);

		try
		{
			this.setSuggestedFileName(file.getCanonicalPath());
		}
		catch (IOException e)
		{
			this.setSuggestedFileName(file.getAbsolutePath());
		}

		// check that the supplied file name is valid before writing the new image
		try
		{
			file.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new IOException("invalid file name: " + e.getMessage());
		}
		
		// The file must not exist beforehand; an existing file is never overwritten.
		if (file.exists())
			throw new UNCException("file " + file.toString() +
				" already exists");
		try
		{
			if (!(file.createNewFile()))
				throw new UNCException("couldn't create file " +
					file.toString());
		}
		catch (IOException e)
		{
			throw new IOException("couldn't create file " + file.toString() +
				": " + e.getMessage());
		}
		
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file)))
		{
			this.write(dos);
			// make sure the pixel array is gone before the file is opened for random access
			this.pixArray = null; // no longer needed
		}
		catch (IOException e)
		{
			throw new IOException("error writing to file " + file.toString() +
				": " + e.getMessage());
		}

		try
		{
			this.randomAccessFile = new RandomAccessFile(file, "rw");
		}
		catch (IOException e)
		{
			throw new IOException("error opening file " + file.toString() +
				" for random access: " + e.getMessage());
		}
	}


	/**
	 * Creates a new UNCImage.
	 * <p>The image is created in memory.
	 * @param pixFormat The pixel format.
	 * @param dimc The dimensionality of the new image.
	 * @param dimv An array containing the size of each dimension.
	 * @throws MultiSliceImageException if the image cannot be created.
	 */
	public UNCImage(UNCPixFormat pixFormat, int dimc, int dimv[])
		throws MultiSliceImageException
	{
		this(pixFormat, dimc, dimv, false);
	}


	/**
	 * Package-private constructor to create a new UNCImage.
	 * @param pixFormat The pixel format.
	 * @param dimc The dimensionality of the new image.
	 * @param dimv An array containing the size of each dimension.
	 * @param deferCreation If true, the pixel array is not created.
	 * @throws MultiSliceImageException if the image cannot be created.
	 */
	UNCImage(UNCPixFormat pixFormat, int dimc, int dimv[], boolean deferCreation)
		throws MultiSliceImageException
	{
		super();

		if (UNCDebug.isOn())
		{
			System.err.println("UNCDebug: creating a new UNC Image with dimensionality " + dimc + ".");
			System.err.print("UNCDebug: dimensions");
			for (int i = 0; i < dimc; i++)
				System.err.print(" " + dimv[i]);
			System.err.println();
		}

		if (dimc < MIN_DIMC || dimc > nDIMV)
			throw new UNCException("illegal number of dimensions");
		if (dimv.length < dimc)
			throw new UNCException("illegal dimensionality of dimv - must be at least dimc");
		this.pixFormat = pixFormat;
		this.dimc = dimc;
		for (int i = 0; i < dimc; i++)
		{
			if (dimv[i] < 1)
				throw new UNCException("illegal size for dimension " + (i+1) + ": " + dimv[i]);
			this.dimv[i] = dimv[i];
		}

		// The version number is stored in the address table itself rather than at an offset, so
		// its slot holds the value 1, not a file position.
		this.address[VERSION_FIELD] = 1;
		// The title starts right after the nine 4-byte field addresses: 9 * 4 = 36.
		this.address[TITLE_FIELD] = this.address.length * 4; // 4 bytes per address
		// Min/max follows the 81-byte title: 36 + 81 = 117, an unaligned offset that readers must
		// accept.
		this.address[MAXMIN_FIELD] = this.address[TITLE_FIELD] + TITLE_LENGTH;
		// Min/max occupies three ints (valid flag, min, max), so the histogram starts at 117 + 12
		// = 129.
		this.address[HISTO_FIELD] =
			this.address[MAXMIN_FIELD] + 4 + 4 + 4;
		// The histogram is a 4-byte valid flag plus 1024 ints, with HISTO_PADDING (4092 bytes)
		// reserved after it; 129 + 4092 + 4 + 4096 = 8321.
		this.address[PIXFORMAT_FIELD] =
			this.address[HISTO_FIELD] + HISTO_PADDING + 4 + 4 * histogram.length;
		this.address[DIMC_FIELD] =
			this.address[PIXFORMAT_FIELD] + 4;
		this.address[DIMV_FIELD] =
			this.address[DIMC_FIELD] +  4;
		// The dimv field always takes nDIMV ints, whatever dimc is, so pixels start at a fixed
		// offset for every new image.
		this.address[PIXELS_FIELD] =
			this.address[DIMV_FIELD] + nDIMV * 4;
		// getNPixels is evaluated before the pixel array exists because the info field address
		// depends on the pixel byte count.
		int nPixels = getNPixels();
		if (!deferCreation)
			pixArray = PixArray.getInstance(this.pixFormat.getPixelDataType(), this.getNDim(), this.getDims());
		// Info data follow the pixels directly; e.g. a 2x256x256 image of 2-byte pixels puts INFO
		// 262144 bytes after PIXELS.
		this.address[INFO_FIELD] =
			this.address[PIXELS_FIELD] + nPixels * getBytesPerPixel();

		// create the InfoList for the general file information
		this.infoList = new InfoList();

		// create the InfoList objects to store information about each element in each dimension
		for (int i = 0; i < dimc; i++)
		{
			this.dimInfo[i] = new InfoList[dimv[i]];
			for (int j = 0; j < dimv[i]; j++)
			{
				this.dimInfo[i][j] = new InfoList();
			}
		}

		if (UNCDebug.isOn())
		{
			System.err.println("UNCDebug: address of pixel data is " +
				this.address[PIXELS_FIELD] + ".");
			System.err.println("UNCDebug: address of Info data is " +
				this.address[INFO_FIELD] + ".");
			System.err.println("UNCDebug: created a new UNC Image.");
		}

		// make an audit entry
		this.appendAuditInfo("", "image created");
	}
	

	/**
	 * Creates a new UNCImage object from a URL.
	 * @param url The URL of the new image.
	 * @throws MultiSliceImageException if the UNC image couldn't be found.
	 * @throws UNCException if the UNC image could not be read in.
	 * @throws IOException if the image could not be read in.
	 */
	public UNCImage(URL url)
		throws MultiSliceImageException, UNCException, IOException
	{
		this(url, false);
	}


	/**
	 * Creates a new UNCImage from a URL.
	 * @param url The URL of the new image.
	 * @param deferReading If true, the pixel data are skipped rather than read.
	 * @throws MultiSliceImageException if the UNC image couldn't be found.
	 * @throws UNCException if the UNC image could not be read in.
	 * @throws IOException if the image could not be read in.
	 */
	public UNCImage(URL url, boolean deferReading)
		throws MultiSliceImageException, UNCException, IOException
	{
		this(new DataInputStream(url.openStream()), deferReading, true);
	}

	/**
	 * Creates a new UNCImage from a file name.
	 * <p> The data of the new image are stored on disk.
	 * @param fileName the name of the file from which to obtain the image.
	 * @param fileMode The file mode: "r" for read only.
	 * "rw" for read-write.
	 * @throws MultiSliceImageException if the image couldn't be read in or if the
	 * <code>mode</code> is invalid.
	 * @throws FileNotFoundException if the file doesn't exist.
	 * @throws IOException if there was a problem reading the image.
	 */
	public UNCImage(String fileName, String fileMode)
		throws MultiSliceImageException, IOException, FileNotFoundException
	{
		this(new File(fileName), fileMode);
	}


	/**
	 * Creates a new UNCImage from a file.
	 * <p> The data of the new image are stored on disk.
	 * @param file the File from which to obtain the image.
	 * @param fileMode The file mode: "r" for read only.
	 * "rw" for read-write.
	 * @throws MultiSliceImageException if the image couldn't be read in or if the
	 * <code>mode</code> is invalid.
	 * @throws FileNotFoundException if the file doesn't exist.
	 * @throws IOException if there was a problem reading the image.
	 */
	public UNCImage(File file, String fileMode)
		throws MultiSliceImageException, IOException, FileNotFoundException
	{
		// Pixel data are skipped on read; they are accessed later through the RandomAccessFile
		// opened below.
		this(new DataInputStream(new FileInputStream(file)), true, true);

		// The mode is checked only after the header has been parsed, so an invalid mode still
		// costs a full header read.
		if ((fileMode.compareTo("r") != 0) && (fileMode.compareTo("rw") != 0))
			throw new MultiSliceImageException("invalid open mode for existing UNC image: " + fileMode);
		else
			this.mode = fileMode;
		
		try
		{
			file.getCanonicalPath();
			this.randomAccessFile = new RandomAccessFile(file, fileMode);
		}
		catch (IOException e)
		{
			throw new IOException("couldn't open file " + file.toString() + " for random access");
		}

		try
		{
			this.setSuggestedFileName(file.getCanonicalPath());
		}
		catch (IOException e)
		{
			this.setSuggestedFileName(file.getAbsolutePath());
		}
	}

	
	/**
	 * Creates a new UNCImage from an InputStream.
	 * <p>The UNCImage data will be held in memory, not on disk.
	 * @param in the InputStream from which to obtain the image.
	 * @throws MultiSliceImageException if the image couldn't be read in.
	 */
	public UNCImage(InputStream in)
		throws MultiSliceImageException
	{
		this(new DataInputStream(in), false);
	}

	
	/**
	 * Creates a new UNCImage from an InputStream.
	 * @param inputStream the InputStream from which to obtain the image.
	 * @param deferReading If true, the pixel data are skipped rather than read.
	 * @throws MultiSliceImageException if the image couldn't be read in.
	 */
	public UNCImage(InputStream inputStream, boolean deferReading)
		throws MultiSliceImageException
	{
		this(new DataInputStream(inputStream), deferReading);
	}

	
	/**
	 * Creates a new UNCImage from an DataInputStream. <BR>
	 * The image data will be held in memory.
	 * @param in the DataInputStream from which to obtain the image.
	 * @param deferReading If true, the pixel data are skipped rather than read.
	 * @throws MultiSliceImageException if the image couldn't be read in.
	 */
	public UNCImage(DataInputStream in, boolean deferReading)
		throws MultiSliceImageException
	{
		this(in, deferReading, false);
	}


	/**
	 * Creates a new UNCImage from an DataInputStream. <BR>
	 * The image data will be held in memory.
	 * @param in the DataInputStream from which to obtain the image.
	 * @param deferReading If true, the pixel data are skipped rather than read.
	 * @param closeIn If true, the stream is closed once read, whether or not the read succeeds.
	 * @throws MultiSliceImageException if the image couldn't be read in.
	 */
	private UNCImage(DataInputStream in, boolean deferReading, boolean closeIn)
		throws MultiSliceImageException
	{
		try
		{
			// construct a new image from a data input stream
			DataInputStream dis = in;
			long nBytesRead = 0;

			if (UNCDebug.isOn())
				System.err.println("UNCDebug: reading addresses.");

			// read in all the addresses
			try
			{
				// The nine addresses are read in field-index order; each must be non-negative or the
				// stream is rejected.
				for (int i = 0; i < FIELD_COUNT;)
				{
					this.address[i++] = dis.readInt();
					nBytesRead += 4;
					if (this.address[i-1] < 0)
						throw new UNCException("illegal negative data field offset:" + this.address[i-1]);
				}
			}
			catch (IOException e)
			{
				throw new UNCException("I/O Error reading image data field addresses");
			}

			//
			// read the fields in ascending order of address
			boolean[] used = new boolean[FIELD_COUNT];

			// first mark them all as not gone yet
			for (int i = 0; i < FIELD_COUNT; i++)
				used[i] = false;

			// for each field
			for (int field = 0; field < FIELD_COUNT; field++)
			{
				// search through to find next smallest address
				int lowest = Integer.MAX_VALUE;
				// With all nine fields marked used after nine passes, next is never left at -1 inside
				// the loop.
				int next = -1;
				for (int j = 0; j < FIELD_COUNT; j++)
				{
					if ((!used[j]) && (this.address[j] < lowest))
					{
						lowest = this.address[j];
						next = j;
					}
				}

				// that field is to be read next, so mark it
				used[next] = true;

				// first empty the input until this is the next field
				// unless of course it is a version number "field"
				if (next != VERSION_FIELD)
				{
					// A negative count means fields overlap or lie inside the address table; nothing
					// is skipped and reading continues from the current position.
					int skipCount = (int)(this.address[next] - nBytesRead);
					if (UNCDebug.isOn() && (skipCount< 0))
						System.err.println("UNCDebug: unexpected negative bytes to skip: " + skipCount + ".");
					if (skipCount > 0)
					{
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: skipping " + skipCount + " bytes.");
						try
						{
							while (skipCount > 0)
							{
								dis.readByte();
								--skipCount;
								++nBytesRead;
							}
						}
						catch (IOException e)
						{
							throw new UNCException("Unexpected read error while skipping data between data addresses.");
						}
					}
				}
			
				switch (next)
				{
					case MAXMIN_FIELD :
						// storing maximum and minimum
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading maxmin at address " + this.address[MAXMIN_FIELD] + ".");
						try
						{
							this.minMaxValid = dis.readInt() == 0 ? false : true;
							this.minPixel = dis.readInt();
							this.maxPixel = dis.readInt();
							nBytesRead += 12;
						}
						catch (IOException e)
						{
							throw new UNCException("I/O Error reading max / min entries");
						}
	            if (UNCDebug.isOn())
	            {
	               if (this.minMaxValid)
						   System.err.println("UNCDebug: min pixel value is " + this.minPixel + "; Max is " + this.maxPixel + ".");
	            else
	               System.err.println("UNCDebug: max / min field is invalid.");
	            }
						break;

					case HISTO_FIELD :
						// storing histogram
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading histo at address " + this.address[HISTO_FIELD] + ".");
						try
						{
							this.histoValid = dis.readInt() == 0 ? false : true;
							nBytesRead += 4;
						}
						catch (IOException e)
						{
							throw new UNCException("I/O Error reading histogram validity");
						}
						try
						{
							for (int i = 0; i < nHISTOGRAM; i++)
							{
								this.histogram[i] = dis.readInt();
								nBytesRead += 4;
								// A negative count is impossible, so it is zeroed and the whole
								// histogram is marked invalid.
								if (histogram[i] < 0)
								{
									histogram[i] = 0;
									histoValid = false;
								}
							}
						}
						catch (IOException e)
						{
							throw new UNCException("I/O Error reading histogram entry");
						}
						break;

					case TITLE_FIELD :
						// storing a title
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading title at address " + this.address[TITLE_FIELD] + ".");
						byte[] buffer = new byte[TITLE_LENGTH];	   
						try
						{
							dis.readFully(buffer);
						}
						catch (IOException e)
						{
							throw new UNCException("I/O Error reading image title");
						}
						nBytesRead += buffer.length;
						// remove padding
						int stringLength = buffer.length;
						// Trailing NUL padding is stripped, but at least one byte is kept so the index
						// never reaches -1.
						while (buffer[stringLength - 1] == 0
							   && stringLength > 1)
							--stringLength;
						// A title whose first byte is NUL is treated as empty.
						if (buffer[0] != 0)
							title = new String(buffer, 0, stringLength);
						else
							title = "";
						break;

					case PIXFORMAT_FIELD :
						// storing pixel format
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading pixfmt at address " +
								this.address[PIXFORMAT_FIELD] + ".");
						try
						{
							this.pixFormat = UNCPixFormat.getFormat(dis);
							nBytesRead += 4;
						}
						catch (IOException e)
						{
							throw new UNCException("I/O error reading pixel format");
						}
						break;

					case DIMC_FIELD :
						// storing dimensionality
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading dimc at address " + this.address[DIMC_FIELD] + ".");
						try
						{
							this.dimc = dis.readInt();
						}
						catch (IOException e)
						{
							throw new UNCException("I/O Error reading image dimensionality");
						}
						nBytesRead += 4;
						// Only 1 to nDIMV-1 dimensions are accepted here, stricter than the creating
						// constructor's limit of nDIMV.
						if ((this.dimc > 0) && (this.dimc < nDIMV))
							break;
						throw new UNCException("illegal image dimensionality (dimc): " + this.dimc);

					case DIMV_FIELD :
						// storing dimensions
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading dimv at address " + this.address[DIMV_FIELD] + ".");
						try
						{
							for (int i = 0; i < nDIMV; i++)
							{
								this.dimv[i] = dis.readInt();
								nBytesRead += 4;
								// Entries beyond dimc are forced to 0 so unused slots never affect
								// pixel counts; this relies on DIMC being read before DIMV.
								if (i >= this.dimc)
									this.dimv[i] = 0;
								else if (this.dimv[i] <= 0)
									throw new UNCException("illegal image dimension " + this.dimv[i] + "for dimension " + (i + 1));
							}
						}
						catch (IOException e)
						{
							throw new UNCException("I/O Error reading image dimensions");
						}
						// The product is kept in a long so an overflow past Integer.MAX_VALUE is
						// detected instead of wrapping.
						long nPixelsInFile = 1;
						for (int i = 0; i < this.dimc && i < nDIMV; i++)
						{
							nPixelsInFile *= this.dimv[i];
							if (nPixelsInFile > Integer.MAX_VALUE)
								throw new UNCException("image too large");
						}
						break;

					case PIXELS_FIELD :
						// storing pixels
						if ((long)getNPixels() * (long)getBytesPerPixel() > Integer.MAX_VALUE)
							throw new UNCException("image too large");

						int tempCount = getNPixels() * getBytesPerPixel();
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading " + getNPixels() + " pixels (" +
														tempCount + " bytes) at address " +
														this.address[PIXELS_FIELD] + ".");
						nBytesRead +=tempCount;
						if (!deferReading)
							this.pixArray = PixArray.getInstance(this.pixFormat.getPixelDataType(),
								dis, byteOrder, this.getNDim(), this.getDims());
						else
						{
							int bytesRead = 0;
							// Skipping reads in BUFFER_SIZE chunks so a large pixel block never needs
							// a single huge allocation.
							byte[] tempBuffer = new byte[BUFFER_SIZE]; // use a buffer to skip data incrementally
							try
							{
								while (tempCount > 0)
								{
									int tempBytesRead =	tempCount > BUFFER_SIZE ? BUFFER_SIZE : tempCount;
									dis.readFully(tempBuffer, 0, tempBytesRead);
									tempCount -= tempBytesRead;
								}
							}
							catch (IOException e)
							{
								throw new UNCException("unxepected read error while skipping image bytes. " +
									tempCount + " left to read");
							}
							if (UNCDebug.isOn())
								System.err.println("UNCDebug: skipped pixels.");
						}
						break;

					case INFO_FIELD :
						if (UNCDebug.isOn())
							System.err.println("UNCDebug: reading general info at address " + this.address[INFO_FIELD] + ".");

						try
						{
							// General info is read first, then one InfoList per element of each
							// dimension in dimension-major order; write() uses the same order.
							this.infoList = new InfoList(dis);
						}
						catch (IOException e)
						{
							throw new UNCException("error during read of general file information: IOError"); 
						}

						// create the InfoList objects into which to store information about each element in each dimension
						for (int i = 0; i < dimc; i++)
						{
							List<InfoList> elementInfo = new ArrayList<InfoList>();
							for (int j = 0; j < dimv[i];)
							{
								try
								{
									if (UNCDebug.isOn())
										System.err.println("UNCDebug: Reading info for dimension [" +
											i + "][" + j + "].");
									elementInfo.add(new InfoList(dis));
									j++;
								}
								catch (IOException e)
								{
									throw new UNCException("error during read of information for dimension [" +
										i + "," + j + ": I/O Error"); 
								}
							}
							this.dimInfo[i] = elementInfo.toArray(new InfoList[elementInfo.size()]);
						}


						try
						{
							// Every image ends with one extra zero byte after the info lists; its
							// absence is treated as a truncated file.
							dis.readByte();
						}
						catch (IOException e)
						{
							throw new UNCException("premature end of UNC Image - one byte short of a full image");
						}

						break;

					case VERSION_FIELD :
						if (UNCDebug.isOn()) System.err.println("UNCDebug: version number is " + 
	                                                       this.address[VERSION_FIELD] + ".");
						this.version = this.address[VERSION_FIELD];
						break;

					default :
						throw new UNCException("unknown UNC field: " + next);
				}
			}
		}
		finally
		{
			if (closeIn)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					// everything needed has been read
				}
			}
		}
	}


	/**
	 * Gets the order in which bytes are written.
	 * UNC Images are always written in big-endian order
	 * @return ByteOrder.BIG_ENDIAN
	 */
	@Override
	public ByteOrder getByteOrder()
	{
		return byteOrder;
	}


	/**
	 * Detects whether a URL contains an UNC header.
	 * @param url the URL to check.
	 * @return true if the UNC header is found, false otherwise.
	 */
	public static boolean isUNCImage(final java.net.URL url)
	{
		PushbackInputStream inputStream = null;
		try
		{
			inputStream = new PushbackInputStream(url.openStream(), 8);
		}
		catch (IOException e)
		{
			return false;
		}
		boolean result = false;

		try
		{
			result = hasUNCMagic(inputStream);
		}
		catch (UNCException e)
		{
			System.err.println("Warning: programming error detected in method UNCImage.isUNCImage(java.net.URL): " + e.getMessage());
			result = false;
		}
		finally
		{
			try
			{
		        if (inputStream != null)
		        {
			      inputStream.close();
		        }
			} // try
			catch (final IOException e)
			{
			} // catch
		}

		return result;
	} // isUNCImage()


	/**
	 * Test to see whether an image file exists.
	 * @param fileName the file name.
	 * @return <code>true</code> if the file name exists.
	 */
	public static boolean imageExists(String fileName)
	{
		final File file = new File(fileName);
		return file.exists();
	} // imageExists(String)


	/**
	 * Detects whether a file contains an UNC header.
	 * @param fileName the file name to check.
	 * @return true if the UNC header is found, false otherwise.
	 */
	public static boolean isUNCImage(final String fileName)
	{
		return isUNCImage(new File(fileName));
	}


	/**
	 * Detects whether a file contains an UNC header.
	 * @param file the file to check.
	 * @return true if the UNC header is found, false otherwise.
	 */
	public static boolean isUNCImage(final File file)
	{
		RandomAccessFile randomAccessFile = null;
		final byte[] magic = new byte[8];
		try
		{
			randomAccessFile = new RandomAccessFile(file, "r");
			randomAccessFile.readFully(magic);
			return (magic[0] == 0 && 
					magic[1] == 0 &&
					magic[2] == 0 &&
					magic[3] == 0x75 &&
					magic[4] == 0 &&
					magic[5] == 0 &&
					magic[6] == 0 &&
					magic[7] == (byte)0x81);
		} // try
	    catch (final FileNotFoundException e)
	    {
	    	return false;
	    } // catch
		catch (final IOException e)
		{
			return false;
		}
		finally
		{
			if (randomAccessFile != null)
			{
				try
				{
					randomAccessFile.close();
				} // try
				catch (IOException e)
				{
				} // catch
			}
		} // finally
	} // isUNCImage()
	
	
	/**
	 * Detects whether a stream contains an UNC header. The bytes read are pushed back.
	 * @param firstTwo the stream to check.
	 * @return true if the UNC header is found, false otherwise.
	 * @throws UNCException if there was a programming error.
	 */
	private static boolean hasUNCMagic(final PushbackInputStream firstTwo)
		throws UNCException
	{
		byte[] magic = new byte[8];
		try
		{
			for (int i = 0; i < 8; i++)
			{
				final int newByte;
				if ((newByte = firstTwo.read()) == -1)
				{
					// unread the bytes we've eaten
					for (int j = i - 1; j >= 0; j--)
					{
						firstTwo.unread(magic[j] & 0xff);
					} // for
					return false;
				} // if
				else
				{
					magic[i] = (byte)(newByte & 0xff);
				} // else
			} // for
		} // try
		catch (final IOException e)
		{
			return false;
		} // catch
		try
		{
			firstTwo.unread(magic);
		} // try
		catch (final IOException e)
		{
			throw new UNCException("PushbackInputStream buffer not big enough in method isUNCImage(PushbackInputStream)");
		} // catch
		if (magic[0] == 0 && 
				magic[1] == 0 &&
				magic[2] == 0 &&
				magic[3] == 0x75 &&
				magic[4] == 0 &&
				magic[5] == 0 &&
				magic[6] == 0 &&
				magic[7] == (byte)0x81)
			return true;
		else
			return false;
	}


	/**
	 * Closes the UNCImage. If the image is on disk, the header and information fields
	 * are flushed to the file and the file is closed. The image contents are then disposed of.
	 * 
	 * @see com.velsavia.multisliceimage.MultiSliceImage#close()
	 * @throws MultiSliceImageException if errors occurred writing the image.
	 */
	@Override
	public void close()
		throws MultiSliceImageException
	{
		if (UNCDebug.isOn()) System.err.println("UNCDebug: closing.");
		if (this.randomAccessFile != null)
		{
			try
			{
				try
				{
					// Header fields are flushed before the sync so the title, min/max and info
					// changes reach disk; a read-only image has none.
					if (this.mode.compareToIgnoreCase("r") != 0)
						this.flushHeader();
				} // try
				catch (final IOException e)
				{
					throw new MultiSliceImageException("error flushing while closing file: " + e.getMessage());
				}
				try
				{
					// force the data out to disk, and close the file
					try
					{
						// A failed sync is ignored; the close still proceeds.
						this.randomAccessFile.getFD().sync();
					} // try
					catch (IOException e)
					{
					} // catch
					this.randomAccessFile.close();
				}
				catch (IOException e)
				{
					throw new MultiSliceImageException("error while closing file: " + e.getMessage());
				}
			} // try
			finally
			{
				// The file reference is cleared even if flushing or closing fails, so close() is
				// not retried on the same handle.
				this.randomAccessFile = null;
			} // finally
		}
		this.dispose();
	} // close()


	/**
	 * Test whether the image has been opened.
	 * 
	 * @return <code>true</code> if the image has been opened for read or write.
	 */
	@Override
	public boolean isOpen()
	{
		return this.pixFormat != null;
	} // isOpen()


	/**
	 * Destroys the UNC image contents.
	 * <p>
	 * Using a UNC image after this method has been called results in 
	 * undefined behaviour.
	 */
	void dispose()
	{
		this.title = null;
		// allow the pixel array object to be disposed by the garbage collector
		this.pixArray = null;
		this.infoList = null;
		this.dimInfo = null;
		this.pixFormat = null;
	}


	/**
	 * Writes the UNC image to a new file.
	 * <p>Note that if a file exists of the name specified, an exception will result.
	 * @param fileName the name of the file.
	 * @throws MultiSliceImageException if the file cannot be written for any reason.
	 */
	@Override
	public void write(String fileName)
		throws MultiSliceImageException
	{
		// check if the file name is OK
		File file = new File(fileName);
		try
		{
			file.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new UNCException("invalid UNC image file name: " + e.getMessage());
		}
		if (file.exists())
			throw new UNCException("UNC image " + fileName + " already exists and can't be overwritten");
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file)))
		{
			this.write(dos);
			this.setSuggestedFileName(fileName);
		}
		catch (IOException e)
		{
			throw new MultiSliceImageException(e.getMessage(), e);
		}
	} // write(String)


	/**
	 * Writes the UNC image to a new file of the given class, with all slices.
	 * @param fileName the name of the file, or null for an in-memory image.
	 * @param fileClass the class of the image to write.
	 * @return the new image.
	 * @throws MultiSliceImageException if the file cannot be written for any reason.
	 */
	@Override
	public MultiSliceImage write(final String fileName,
				     		     final Class fileClass)
	throws IOException, MultiSliceImageException
	{
		return this.getInstance(fileName, fileClass, getTotalNSlices());
	} // write(String, Class)


	/**
	 * Returns an instance of this class, possibly with the specified modifications.
	 * @param fileName If non-null, on returning, the new instance will have this filename
	 * and will exist on disk.
	 * @param fileClass the class of the instance of the returned object. Currently this must be
	 * UNCImage, Analyze75Image or NIFTIImage, or an exception will be thrown.
	 * @param nSlices the number of slices in the instance. Slices are copied from this image
	 * up to the lesser of this number and the number of slices in this image.
	 * @throws IOException if a file by the supplied name could not be created.
	 * @throws MultiSliceImageException if the new image could not be created.
	 */
	@Override
	public MultiSliceImage getInstance(final String fileName,
				     		     final Class fileClass,
				     		     final int nSlices)
	throws MultiSliceImageException, IOException
	{
		try
		{
			if (this.getClass().equals(fileClass))
			{
				try
				{
					// With an unchanged slice count the image is written verbatim and reopened
					// read-write so the copy has its own file.
					if (nSlices == getTotalNSlices())
					{
						// same number of slices - simply copy it
						if (fileName != null)
						{
							// user supplied a file name - check if the file name is OK
							final File file = new File(fileName);
							try
							{
								file.getCanonicalPath();
							}
							catch (IOException e)
							{
								throw new MultiSliceImageException("invalid file name: " + e.getMessage());
							}
							if (file.exists())
								throw new UNCException("file " + fileName + " already exists");
							try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file)))
							{
								this.write(dos);
							}
							// make sure the file name is set correctly and allow editing by opening rw
							UNCImage newImage = new UNCImage(fileName, "rw");
							newImage.appendAuditInfo("", "copied from existing image " + this.getSuggestedFileName());
							return newImage;
						}
						else
						{
							return (MultiSliceImage)this.clone();
						}
					}

					// need to make a new image with the supplied number of slices in to contain the old slices
					int[] newDims = new int[UNCImage.nDIMV];
					int newDimc = this.dimc;

					for (int i = 0; i < UNCImage.nDIMV; i++)
						newDims[i] = this.dimv[i];
					// A 1-D image has no slices to add or remove.
					if (this.dimc < 2)
					{
						throw new MultiSliceImageException("can't change number of slices in a " + this.dimc + 
							"-dimensional image");
					}
					else if ((this.dimc == 2) && (nSlices > 1))
					{
						// we'll need to add an extra dimension
						newDimc = 3;
						// A 2-D image grows a leading slice dimension: rows x cols becomes nSlices
						// x rows x cols.
						newDims[2] = this.dimv[1];
						newDims[1] = this.dimv[0];
						newDims[0] = nSlices;
					}
					else if ((this.dimc == 3) && (nSlices == 1))
					{
						// we'll need to make a 2-D image
						newDimc = 2;
						// Dropping to one slice keeps only the last two (row, column) dimensions.
						newDims[0] = this.dimv[1];
						newDims[1] = this.dimv[2];
					}
					else if (this.dimc >= 3)
					{
						// more than 3 dimensions: the other dimensions are dropped
						newDimc = 3;
						// Higher-dimensional images keep only rows and columns plus a new slice
						// count; frame and other dimensions are lost.
						newDims[0] = nSlices;
						newDims[1] = this.dimv[dimc-2];
						newDims[2] = this.dimv[dimc-1];
					}

					UNCImage newImage = null;
					if (fileName != null)
						newImage = new UNCImage(fileName, this.pixFormat, newDimc, newDims);
					else
						newImage = new UNCImage(pixFormat, newDimc, newDims);

					// add all the old info from the old slices
					this.copyInfo(newImage);
					newImage.appendAuditInfo("", "copied from existing image " + this.getSuggestedFileName());
					
					// add the old slice(s) to the new volume
					for (int i = 0; (i < nSlices) && (i < getTotalNSlices()); i++)
					{
						newImage.putSlice(this.getSlice(i), i);
					}
					
					return newImage;
				}
				catch (FileNotFoundException e)
				{
					throw new MultiSliceImageException(e.getMessage(), e);
				}
			}
			else if (fileClass.equals(Analyze75Image.class) || fileClass.equals(NIFTIImage.class))
			{
				// make a new Analyze / NIFTI Image
				try
				{
					ANZImage newImage = null;
					ANZPixFormat pixFormat = ANZPixFormat.getFormat(this.pixFormat.getPixelDataType());
					short nx = (short)this.getNCols();
					short ny = (short)this.getNRows();
					// Dimensions are narrowed to short for the Analyze/NIfTI constructors; sizes
					// above 32767 wrap.
					short nz = (short)nSlices;
					short nt = (short)this.getNFrames();
					if (fileName != null)
					{
						if (fileClass.equals(Analyze75Image.class))
							newImage = new Analyze75Image(fileName, nx, ny, nz, nt, pixFormat);
						else
							newImage = new NIFTIImage(fileName, nx, ny, nz, nt, pixFormat);
					}
					else
					{
						if (fileClass.equals(Analyze75Image.class))
							newImage = new Analyze75Image(nx, ny, nz, nt, pixFormat);
						else
							newImage = new NIFTIImage(nx, ny, nz, nt, pixFormat);
					}
					// Missing pixel sizes or frame time are tolerated; the new image keeps its own
					// defaults.
					try
					{
						newImage.setPixelXSize(this.getPixelXSize());
					}
					catch (MultiSliceImageException e) {}
					catch (ParameterNotSetException e) {}
					try
					{
						newImage.setPixelYSize(this.getPixelYSize());
					}
					catch (MultiSliceImageException e) {}
					catch (ParameterNotSetException e) {}
					try
					{
						newImage.setPixelZSize(this.getPixelZSize());
					}
					catch (MultiSliceImageException e) {}
					catch (ParameterNotSetException e) {}
					try
					{
						newImage.setTimeBetweenFrames(this.getTimeBetweenFrames());
					}
					catch (MultiSliceImageException e) {}
					catch (ParameterNotSetException e) {}
					newImage.setTitle(this.getTitle());
					float[][] orientationPatient = this.getImageOrientationPatient();
					float[] positionPatient = this.getImagePositionPatient();
					if (fileClass.equals(NIFTIImage.class) && NIFTIHeader.getPreferredFSLCompatibleNIFTI())
					{
						// FSL-compatible NIFTI files need an image orientation and position;
						// default to axial, positioned about the matrix centre
						if (orientationPatient == null)
						{
							orientationPatient = MostLikePlane.AXIAL.getImageOrientationPatient();
						}
						if (positionPatient == null)
						{
							try
							{
								// Centres the volume on the origin: e.g. 256 columns of 1 mm gives
								// x = -127.5.
								positionPatient = new float[] { -this.getPixelXSize() * (nx - 1) / 2.0f,
																	-this.getPixelYSize() * (ny - 1) / 2.0f,
																	-this.getPixelZSize() * (nz - 1) / 2.0f };
							} // try
							catch (ParameterNotSetException e)
							{
								// leave the position as null
							} // catch
						} // if
					} // if
					// Orientation and position are only set as a pair; either missing leaves both
					// unset.
					if (orientationPatient != null && positionPatient != null)
					{
						try
						{
							newImage.setImageOrientationPositionPatient(
								new Vector3f[] { new Vector3f(orientationPatient[0]),
												 new Vector3f(orientationPatient[1]),
												 new Vector3f(orientationPatient[2]) },
								new Point3f(positionPatient));
						}
						catch (MultiSliceImageException e) {}						
					}
					for (int i = 0; (i < nSlices) && (i < getTotalNSlices()); i++)
					{
						Object coerced = this.getSlice(i);
						// Pixels are converted to the target type, since the Analyze/NIfTI format
						// may not match the UNC type exactly.
						coerced = this.getPixelDataType().coerce(coerced, newImage.getPixelDataType(), true);
						newImage.putSlice(coerced, i);
					}
					return newImage;
				}
				catch (FileNotFoundException e)
				{
					throw new MultiSliceImageException("unexpected File-Not-Found exception");
				}
			}
			throw new MultiSliceImageException("cannot save UNC image in " + fileClass.getSimpleName() + " format");
		}
		catch (InvalidImageException e)
		{
			throw new MultiSliceImageException(e.getMessage(), e);
		}
	} // getInstance(final String fileName, final Class fileClass, final int nSlices)


	/**
	 * Writes an UNC image to a DataOutputStream.
	 * @param dos the DataOutputStream to write to.
	 * @throws MultiSliceImageException if fatal errors were encountered during the write.
	 */
	public void write(DataOutputStream dos)
		throws MultiSliceImageException
	{
		// first write the addresses
		try
		{
			for (int i = 0; i < FIELD_COUNT; i++)
				dos.writeInt(this.address[i]);
			// Every field is padded with zeros up to its recorded address so the file matches the
			// address table.
			int count = this.address[TITLE_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing field addreses");
		}

		// write the title, after padding with zeros
		try
		{
			int count = title.length();
			// At most 80 characters are written so the 81-byte title always ends with at least one
			// NUL.
			if (count < TITLE_LENGTH - 1) 
				dos.writeBytes(title);
			else
			{
				dos.writeBytes(title.substring(0, TITLE_LENGTH - 1));
				count = TITLE_LENGTH - 1;
			}
			while (count < TITLE_LENGTH)
			{
				dos.write(0);
				++count;
			}
			count = this.address[MAXMIN_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing title");
		}

		// write minmax
		if (UNCDebug.isOn())
			System.err.println("UNCDebug: writing minmax at " + dos.size() + ".");
		// Min/max are recomputed only when invalid, and only from an in-memory pixel array.
		if (!this.minMaxValid)
			this.refreshMinMax();
		try
		{
			// write the valid flag
			if (this.minMaxValid)
				dos.writeInt(1);
			else
				dos.writeInt(0);
			if (UNCDebug.isOn())
				System.err.println("UNCDebug: writing Min = " + this.minPixel + " max = " + this.maxPixel + ".");

			// write the maximum and minimum
			dos.writeInt(this.minPixel);
			dos.writeInt(this.maxPixel);

			// pad if necessary (shouldn't be)
			int count = address[HISTO_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing MAX/MIN field");
		}

		// write histo
		try
		{
			// The histogram refresh throws for read-only images; that is tolerated and the
			// existing histogram flag is written.
			this.refreshHistogram();
		}
		catch (MultiSliceImageException e)
		{
			// not fatal
		}
		if (UNCDebug.isOn())
			System.err.println("UNCDebug: writing histo at address " + dos.size() + ".");
		try
		{
			// write the valid flag
			if (this.histoValid)
				dos.writeInt(1);
			else
				dos.writeInt(0);

			// write the histogram entries
			for (int i = 0; i < nHISTOGRAM; i++)
				dos.writeInt(this.histogram[i]);

			// pad up to the next field
			int count = address[PIXFORMAT_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing HISTO field");
		}

		// write pixformat
		try
		{
			this.pixFormat.write(dos);
			int count = this.address[DIMC_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing PIXFORMAT field");
		}

		// write dimensionality
		try
		{
			dos.writeInt(this.dimc);
			// padding if necessary (shouldn't be)
			int count = this.address[DIMV_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing dimc");
		}

		// write dimv
		try
		{
			for (int i = 0; i < nDIMV; i++)
				dos.writeInt(this.dimv[i]);
			// padding if necessary (shouldn't be)
			int count = this.address[PIXELS_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing dimv");
		}

		// write pixels
		try
		{
			// Three pixel sources: in-memory array, on-disk file loaded temporarily, or zeros for
			// a deferred new image.
			if (this.pixArray == null)
			{
				if (this.randomAccessFile != null)
				{
					// need to load the whole pixel array from disk, write it out, and let it be gc'd
					this.pixArray = PixArray.getInstance(this.pixFormat.getPixelDataType(),
						this.randomAccessFile, byteOrder, this.address[PIXELS_FIELD], this.getNDim(),
						this.getDims());
					this.pixArray.write(dos, byteOrder);
					// The loaded array is dropped straight away so the disk image stays the single
					// copy.
					this.pixArray = null;
				}
				else
				{
					// initialise an empty array of pixels
					if ((long)getNPixels() * (long)getBytesPerPixel() > Integer.MAX_VALUE)
						throw new UNCException("image too large");
					int tempCount = getNPixels() * getBytesPerPixel();
					byte[] tempBuffer = new byte[BUFFER_SIZE]; // use a buffer to write data incrementally
					for (int i = 0; i < BUFFER_SIZE; i++)
						tempBuffer[i] = (byte)0;
					int bytesWritten = 0;
					try
					{
						while (tempCount > 0)
						{
							int tempBytesWritten =
								tempCount > BUFFER_SIZE ? BUFFER_SIZE : tempCount;
							dos.write(tempBuffer, 0, tempBytesWritten);
							tempCount -= tempBytesWritten;
						}
					}
					catch (IOException e)
					{
						throw new UNCException("I/O error initialising pixel data (" + e.getMessage() + ")");
					}
				}
			}
			else // this.pixArray != null
				this.pixArray.write(dos, byteOrder);		
			
			// padding if necessary (shouldn't be)
			int count = this.address[INFO_FIELD] - dos.size();
			while (count > 0)
			{
				dos.writeByte(0);
				--count;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing pixel values"); 
		}

		// write the info fields
		try
		{
			// The info layout must match the read order in the stream constructor: general list,
			// then each dimension's elements.
			this.infoList.write(dos);
			for (int i = 0; i < this.dimc; i++)
			{
				for (int j = 0; j < this.dimv[i];)
					dimInfo[i][j++].write(dos);
			}
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error writing INFO fields"); 
		}

		// write final byte
		try
		{
			// The trailing zero byte is required by the reader, which fails without it.
			dos.writeByte(0);
			dos.flush();
		}
		catch (IOException e)
		{
			throw new UNCException("I/O error flushing output"); 
		}

	} // write(DataOutputStream)


	/**
	 * Writes the title, min/max, histogram and information fields to the on-disk file.
	 * @throws IOException if there was a fundamental write error.
	 * @throws UNCException if there was a programming error.
	 */
	private void flushHeader()
	throws IOException, UNCException
	{
		if (this.randomAccessFile == null)
			throw new UNCException("UNCImage.flush() method called with an in-memory image. This shouldn't happen!");
		// seek to title
		try
		{
			this.randomAccessFile.seek(address[TITLE_FIELD]);
		}
		catch (IOException e)
		{
			throw new UNCException("error seeking to TITLE field"); 
		}
		// overwrite the old title
		try
		{
			int count = title.length();
			if (count < TITLE_LENGTH - 1)
				this.randomAccessFile.writeBytes(title);
			else
			{
				this.randomAccessFile.writeBytes(title.substring(0, TITLE_LENGTH - 1));
				count = TITLE_LENGTH - 1;
			}
			while (count < TITLE_LENGTH)
			{
				randomAccessFile.write(0);
				count++;
			}
		}
		catch (IOException e)
		{
			throw new UNCException("error writing TITLE field");
		}

		// seek to MAXMIN field
		try
		{
			this.randomAccessFile.seek(address[MAXMIN_FIELD]);
		}
		catch (IOException e)
		{
			throw new UNCException("error seeking to MAXMIN field"); 
		}
		// write new MAXMIN values
		try
		{
			this.randomAccessFile.seek(address[MAXMIN_FIELD]);
		}
		catch (IOException e)
		{
			throw new UNCException("error seeking to MAXMIN field"); 
		}
		if (this.minMaxValid)
			randomAccessFile.writeInt(1);
		else
			randomAccessFile.writeInt(0);
		randomAccessFile.writeInt(this.minPixel);
		randomAccessFile.writeInt(this.maxPixel);


		// seek to HISTO field
		try
		{
			this.randomAccessFile.seek(address[HISTO_FIELD]);
		}
		catch (IOException e)
		{
			throw new UNCException("error seeking to HISTO field"); 
		}
		// write an invalid, empty histogram
		try
		{
			this.randomAccessFile.seek(address[HISTO_FIELD]);
		}
		catch (IOException e)
		{
			throw new UNCException("error seeking to HISTO field"); 
		}
		// The on-disk histogram is always rewritten as invalid and zeroed, since pixels may have
		// changed through random access.
		randomAccessFile.writeInt(0);
		for (int i = 0; i < nHISTOGRAM; i++)
		{
			randomAccessFile.writeInt(0);
		}

		// Write the general information
		try
		{
			// Info lists may be longer than when the file was read; they are rewritten at INFO,
			// which is the last field, so growth only extends the file.
			this.randomAccessFile.seek(address[INFO_FIELD]);
		}
		catch (IOException ioe)
		{
			throw new UNCException("error seeking to INFO field");
		}
		this.infoList.write(randomAccessFile);

		// write the info fields
		for (int i = 0; i < this.dimc; i++)
			for (int j = 0; j < this.dimv[i]; j++)
				if (this.dimInfo[i][j] != null)
					this.dimInfo[i][j].write(randomAccessFile);
				else
					(new InfoList()).write(randomAccessFile);

	    // write final byte
	    randomAccessFile.writeByte(0);
	} // flushHeader()


	/**
	 * Gets the number of pixels in the image.
	 * @return the number of pixels in the image.
	 * @throws MultiSliceImageException if there are no pixels.
	 */
	int getNPixels()
		throws MultiSliceImageException
	{
		return MultiSliceImage.getNPixels(this.dimc, this.dimv);
	}

	
	/**
	 * Gets the size of pixels in bytes as used by this image.
	 * @return the size of each pixel in bytes.
	 */
	public int getBytesPerPixel()
	{
		return this.pixFormat.getPixelDataType().getBitsPerPixel() / 8;
	}

	 
	/**
	 * Gets a textual representation of the UNCImage contents.
	 * <p>
	 * @return a textual representation of the UNCImage contents.
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		// the version number
		buffer.append("UNC format Version " + this.version + Startup.NEWLINE);

		// The last title character is dropped in the printed form.
		if (title.length() > 0)
			buffer.append("Title is: \"" + title.substring(0, title.length() - 1) + "\"." + Startup.NEWLINE);
		else
			buffer.append("Image has no title" + Startup.NEWLINE);

		buffer.append("Pixel format is " + this.pixFormat.toString() + Startup.NEWLINE);
		buffer.append("Image is " + this.dimc + "-dimensional" + Startup.NEWLINE);
		buffer.append("Dimensions are: ");
		for (int i = 0; i < this.dimc; i++)
			buffer.append(this.dimv[i] + " ");
		buffer.append(Startup.NEWLINE);
		// max and min
		if (this.minMaxValid)
			buffer.append("Min pixel value is " + this.minPixel + "; Max is " + this.maxPixel + Startup.NEWLINE);
		else
			buffer.append("Max / min field is invalid." + Startup.NEWLINE);
		if (this.histoValid)
			buffer.append("Histogram field is valid." + Startup.NEWLINE);
		else
			buffer.append("Histogram field is invalid." + Startup.NEWLINE);
		if (this.pixArray != null)
			buffer.append("Image is in memory." + Startup.NEWLINE);
		else if (this.randomAccessFile != null)
			buffer.append("Image is on disk." + Startup.NEWLINE);
		else
			buffer.append("Image has no pixel data." + Startup.NEWLINE);
		buffer.append("General file info:" + Startup.NEWLINE);
		if (this.infoList != null)
			buffer.append(this.infoList.toString() + Startup.NEWLINE);
		else
			buffer.append("No info fields." + Startup.NEWLINE);
		for (int i = 0; i < this.dimc; i++)
		{
			buffer.append("Dimension " + i + " information:" + Startup.NEWLINE);
			for (int j = 0; j < this.dimv[i]; j++)
				if (dimInfo[i][j] != null)
				{
					String infoString = dimInfo[i][j].toString();
					if (infoString.length() != 0)
						buffer.append("Element " + j + ":" + Startup.NEWLINE + infoString);
				}
		}

		return buffer.toString();
	}


	/**
	 * Gets an HTML representation of the UNCImage contents including the general image
	 * information.
	 * @return an HTML representation of the UNCImage contents.
	 */
	public String toHTML()
	{
		StringBuilder buffer = new StringBuilder();

		// the version number
		buffer.append("UNC format Version " + this.version + HTML_LINE_BREAK);

		if (title.length() > 0)
			buffer.append("Title is: \"" + title.substring(0, title.length() - 1) + "\"" +
				HTML_LINE_BREAK);
		else
			buffer.append("Image has no title" + HTML_LINE_BREAK);

		buffer.append("Pixel format is " + this.pixFormat.toString() + HTML_LINE_BREAK);
		buffer.append("Image is " + this.dimc + "-dimensional" + HTML_LINE_BREAK);
		buffer.append("Dimensions are: ");
		for (int i = 0; i < this.dimc; i++)
			buffer.append(this.dimv[i] + " ");
		buffer.append(HTML_LINE_BREAK);
		// max and min
		if (this.minMaxValid)
			buffer.append("Min pixel value is " + this.minPixel + "; Max is " + this.maxPixel + HTML_LINE_BREAK);
		else
			buffer.append("Max / min field is invalid." + HTML_LINE_BREAK);
		if (this.histoValid)
			buffer.append("Histogram field is valid." + HTML_LINE_BREAK);
		else
			buffer.append("Histogram field is invalid." + HTML_LINE_BREAK);
		if (this.pixArray != null)
			buffer.append("Image is in memory." + HTML_LINE_BREAK);
		if (this.randomAccessFile != null)
			buffer.append("Image is on disk." + HTML_LINE_BREAK);
		buffer.append("General file info:" + HTML_LINE_BREAK);
		if (this.infoList != null)
			buffer.append(this.infoList.toHTML());
		else
			buffer.append("&#032 &#032 No info fields." + HTML_LINE_BREAK);
		
		return buffer.toString();
	}


	/**
	 * Sets the max and min for the pixel data.
	 * <p>
	 * @param minPixel the value of the smallest pixel.
	 * @param maxPixel the value of the largest pixel.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void setMinMax(final int minPixel, final int maxPixel)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set min/max: image was opened read-only");
		this.setModified();
		
		// check the pixel format: for floats, doubles and complex numbers, set the min and max to 0
		PixelDataType dataType = this.getPixelDataType();
		if (UNCDebug.isOn())
			System.err.println("UNCDebug: setting min/max to " + minPixel + ", " + maxPixel + ".");
		if (dataType.equals(PixelDataType.FLOAT) || dataType.equals(PixelDataType.DOUBLE) ||
			dataType.equals(PixelDataType.COMPLEX))
		{
			this.minPixel = 0;
			this.maxPixel = 0;
			this.minMaxValid = false;
		}
		else
		{
			MultiSliceImage.checkMinMax(minPixel, maxPixel, dataType);
			this.minPixel = minPixel;
			this.maxPixel = maxPixel;
			this.minMaxValid = true;
		}
	} // setMinMax(int, int)


	/**
	 * Recomputes the min/max from the in-memory pixel array, if there is one.
	 */
	private void refreshMinMax()
	{
		if (this.pixArray == null)
		{
			this.minPixel = 0;
			this.maxPixel = 0;
			this.minMaxValid = false;
			return;
		}
		this.minMaxValid = false;

		int[] minMax;
		try
		{
			minMax = this.pixArray.getMinMax();
			// setMinMax decides validity: integer min/max are not kept for real and complex types
			this.setMinMax(minMax[0], minMax[1]);
		}
		catch (MultiSliceImageException e2)
		{
			// leave min/max invalid
		}
	}


	/**
	 * Recomputes the histogram from the in-memory pixel array, if there is one.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	private void refreshHistogram()
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new UNCException("cannot set histo: image was opened read-only");
		this.setModified();
		if (this.pixArray == null)
		{
			this.histoValid = false;
			return;
		}
		this.histoValid = false;
		
		try
		{
			this.histogram = this.pixArray.getHisto(nHISTOGRAM);
			this.histoValid = true;
		}
		catch (MultiSliceImageException e2)
		{
			// leave the histogram invalid
		}
	}


	/**
	 * Returns the dimensionality of the UNC image.
	 * @return the dimensionality of the UNC image.
	 */
	public int getDimc()
	{
		return this.dimc;
	}


	/**
	 * Returns the number of dimensions in the image.
	 *	@return the number of dimensions in the image.
	 */
	@Override
	public int getNDim()
	{
		return this.getDimc();
	}


	/** 
	 * Gets the dimensions of the UNC image data.
	 * @return The dimensions of the UNC image.
	 * @throws UNCException if the dimensionality is invalid.
	 */
	public int[] getDimv()
		throws UNCException
	{
		int[] tempDims = new int[nDIMV];

		if (this.dimc < 1)
			throw new UNCException("bad dimc: " + this.dimc);
		else
			if (this.dimc > nDIMV)
				throw new UNCException("dimc (" + dimc + ") too big: maximum " + nDIMV);
		// extract the dimensions
		for (int i = 0; i < this.dimc; i++)
			tempDims[i] = this.dimv[i];

		// return the dimensions
		return tempDims;
	}


	/** 
	 * Gets the dimensions of the UNC image data.
	 * @return The dimensions of the UNC image.
	 * @throws MultiSliceImageException if the dimensionality is invalid.
	 */
	@Override
	public int[] getDims()
		throws MultiSliceImageException
	{
		return this.getDimv();
	}


	/** 
	 * Gets the UNC pixel data format object.
	 * @return The UNC pixel data format object.
	 */
	public UNCPixFormat getPixformat()
	{
		return this.pixFormat;
	}


	/** 
	 * Gets the PixelDataType.
	 * @return The PixelDataType of the pixels in the UNC image.
	 */
	@Override
	public PixelDataType getPixelDataType()
	{
		return this.pixFormat.getPixelDataType();
	}


	/**
	 * Gets the offset, in bytes, of the first stored byte of the pixel
	 * array.
	 * @return the offset, in bytes, of the first stored byte of the pixel
	 * array.
	 */
	@Override
	public int getFileDataOffset()
	{
		return this.address[PIXELS_FIELD];
	} // getFileDataOffset()


	/** 
	 * Gets the UNC image title.
	 * @return The UNC image title.
	 */
	@Override
	public String getTitle()
	{
		return this.title;
	}


	/** 
	 * Sets the title of the UNC image in the file.
	 * @param title the new title.
	 */
	@Override
	public void setTitle(String title)
	{
		// Setting a title on a read-only image is silently ignored rather than throwing.
		if (this.mode.compareToIgnoreCase("r") == 0)
			return;
		this.setModified();
		if (title != null)
		{
			// replace newlines in the title with spaces
			StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < title.length(); i++)
			{
				char ch = title.charAt(i);
				if (ch != '\n')
					buffer.append(ch);
				else
					buffer.append(' ');
			}
			this.title = buffer.toString();
			this.title = this.title.trim();
			// Titles are capped so a write keeps them within TITLE_LENGTH, where only 80
			// characters are stored.
			if (this.title.length() > TITLE_LENGTH)
				this.title = this.title.substring(0, TITLE_LENGTH - 1);
		}
		else
			this.title = "";
	}


	/**
	 * Put a planar slice of pixels into the image at the specified co-ordinates (counting from 0).
	 * The supplied one-dimensional slice array (a 2-dimensional array flattened out) must be the
	 * correct data type, or an attempt will be made to coerce the supplied data into a lower precision
	 * format.
	 * <p>
	 * @param slice one-dimensional slice array (a 2-dimensional array flattened out) of pixels
	 * 	to put in the image.
	 * @param sliceNumber the number of the slice, counting from 0.
	 * @throws InvalidImageException if the slice data type is not valid for this image, or
	 * if errors occurred getting the image data.
	 */
	@Override
	public void putSlice(final Object slice, final int sliceNumber)
		throws InvalidImageException
	{
		// Any pixel write invalidates the cached min/max and histogram so the next write
		// recomputes them.
		minMaxValid = false;
		histoValid = false;
		super.putSlice(slice, sliceNumber);
	} // putSlice(Object, int)
 	

	/**
	 * Put an array of pixels into the image at the specified co-ordinates (counting from 0).
	 * The supplied slice array (a 2-dimensional array flattened out) must be the
	 * correct data type, or an attempt will be made to coerce the supplied data into a lower precision
	 * format.
	 * @param slice the array slice to put in to the image.
	 * @param lowerCornerIndices the offset of the slice row inside the image.
	 * @param upperCornerIndices the size of the slice.
	 * @throws InvalidImageException if the slice data type is not valid for this image,
	 * or errors occurred during the putPix operation.
	 */
	@Override
	public void putPix(final Object slice, final int[] lowerCornerIndices, final int[] upperCornerIndices)
		throws InvalidImageException
	{
		minMaxValid = false;
		histoValid = false;
		super.putPix(slice, lowerCornerIndices, upperCornerIndices);
	}


	/**
	 * Put an array of pixels into the image at the specified co-ordinates.
	 * The supplied pixel array must be the correct data type, or an attempt
	 * will be made to coerce the supplied data into a lower precision format.
	 * @param slice the slice to put in to the image.
	 * @param lowerCornerIndices the offset of the slice row inside the image.
	 * @return the result of the superclass putPix operation.
	 * @throws InvalidImageException if the slice data type is not valid for this image,
	 * or errors occurred during the putPix operation.
	 */
	@Override
	public Object putPix(final Object slice, final int[] lowerCornerIndices)
	throws InvalidImageException
	{
		minMaxValid = false;
		histoValid = false;
		return super.putPix(slice, lowerCornerIndices);
	} // putPix(Object, int[])


	/**
	 * Get access to a particular field in the general file information.
	 * @param field the field to be found.
	 * @return the string value of the field.
	 * @throws InfoNotFoundException if the field could not be found.
	 */
	@Override
	public String getInfo(final String field)
		throws InfoNotFoundException
	{
		return this.infoList.getInfo(field);
	}
	

	/**
	 * Puts an integer value as an info field to the general file information.
	 * @param field the field to be added.
	 * @param info the info item.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void putInfo(String field, int info)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot put info: image was opened read-only");
		this.setModified();
		infoList.putInfo(field, info);
	}
	

	/**
	 * Puts a float value as an info field to the general file information.
	 * @param field the field to be added.
	 * @param info the info item.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void putInfo(String field, float info)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot put info: image was opened read-only");
		this.setModified();
		infoList.putInfo(field, info);
	}


	/**
	 * Puts a general string value as an info field to the general file information.
	 * @param field the field to be added.
	 * @param info the info item.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void putInfo(String field, String info)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot put info: image was opened read-only");
		this.setModified();
		infoList.putInfo(field, info);
	}


	/**
	 * Gets a string value from an info field of an element.
	 * <p>
	 * @param field the field to be found.
	 * @param dimension the dimension in which to search for the field
	 * @param element the element within the dimension
	 * @return the string value of the field.
	 * @throws InfoNotFoundException if a field with a name could not be found.
	 */
	@Override
	public String getInfo(final String field, final int dimension, final int element)
		throws InfoNotFoundException
	{
		if ((dimension < 0) || (dimension >= this.dimc))
			throw new InfoNotFoundException("invalid dimension for a " + this.dimc +
				"-dimensional image");
		if ((element < 0) || (element >= this.dimv[dimension]))
			throw new InfoNotFoundException("invalid info element for dimension " + dimension);
		else if (this.dimInfo[dimension][element] != null)
			return this.dimInfo[dimension][element].getInfo(field);
		else
			throw new InfoNotFoundException(field + " not found in info for dimension " + dimension +
				" element " + element);
	}


	/**
	 * Retrieves a string value from an info field associated with a slice.
	 * If the image is a 2-dimensional image, the search is performed in the planar
	 * InfoList. Otherwise, the search is performed in the slice InfoList of the
	 * next-highest dimension.
	 * @param field the field to find.
	 * @param slice the slice of interest.
	 * @throws InfoNotFoundException if the information was not found or the slice is invalid.
	 */
	@Override
	public String getSliceInfo(String field, int slice)
		throws InfoNotFoundException
	{
		if (this.dimc < 2)
			throw new InfoNotFoundException("cannot get slice info for a " + this.dimc + "-dimensional image");

		try
		{
			int nTotalSlices = this.getTotalNSlices();
			if ((slice < 0) || (slice >= nTotalSlices))
				throw new InfoNotFoundException("invalid slice number");

			// Slice info lives in dimension dimc-3 (the slice dimension); for 2-D images dimension
			// 0 is used.
			int dimension = this.dimc - 3;
			if (dimension < 0)
				dimension = 0;
			int nSlices = this.getNSlices();
			// For 4-D and higher images the slice number is folded into the per-volume slice
			// range.
			while (slice >= nSlices)
				slice -= nSlices;
			return this.getInfo(field, dimension, slice);
		}
		catch (MultiSliceImageException e)
		{
			throw new InfoNotFoundException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Puts an integer value as an info field to an element within a dimension.
	 * <p>
	 * If a field with the same name is already in the info list, it is replaced.
	 * @param field the field to be added.
	 * @param info the info item.
	 * @param dimension the dimension in which to put the information
	 * @param element the element within the dimension
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void putInfo(String field, int info, int dimension, int element)
		throws MultiSliceImageException
	{
		this.putInfo(field, Integer.toString(info), dimension, element);
	}
	
	
	/**
	 * Puts a float value as an info field to an element within a dimension.
	 * <p>
	 * If a field with the same name is already in the info list, it is replaced.
	 * @param field the field to be added.
	 * @param info the info item.
	 * @param dimension the dimension in which to put the information
	 * @param element the element within the dimension
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void putInfo(String field, float info, int dimension, int element)
		throws MultiSliceImageException
	{
		this.putInfo(field, Float.toString(info), dimension, element);
	}
	

	/**
	 * Puts a string value as an info field to an element within a dimension.
	 * <p>
	 * If a field with the same name is already in the info list, it is replaced.
	 * @param field the field to be added.
	 * @param info the info item.
	 * @param dimension the dimension in which to put the information
	 * @param element the element within the dimension
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void putInfo(String field, String info, int dimension, int element)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot put info: image was opened read-only");
		this.setModified();

		if ((dimension < 0) || (dimension >= this.dimc))
			throw new MultiSliceImageException("invalid dimension for a " + this.dimc +
				"-dimensional image");
		if ((element < 0) || (element >= this.dimv[dimension]))
			throw new MultiSliceImageException("invalid info element (" + element + ") for dimension " +
				this.dimc + " (range [0:" + Integer.toString(this.dimv[dimension] - 1) + "])");
		// create a new InfoList if it is null
		if (dimInfo[dimension][element] == null)
			dimInfo[dimension][element] = new InfoList();
		dimInfo[dimension][element].putInfo(field, info);
	}


	/**
	 * Puts a string value as an info field to a slice.
	 * If the image is a 2-dimensional image, the information is placed in the
	 * planar InfoList. Otherwise, it is placed in the slice InfoList of the
	 * next-highest dimension.
	 * @param field the field to be added.
	 * @param value the info item.
	 * @param slice the slice withing which to place the information
	 * @throws MultiSliceImageException if the image was opened read-only, an invalid slice number
	 * was supplied, or if there was another user error.
	 */
	@Override
	public void putSliceInfo(String field, String value, int slice)
		throws MultiSliceImageException
	{
		if (this.dimc < 2)
			throw new MultiSliceImageException("cannot put slice info for a " + this.dimc + "-dimensional image");

		int nTotalSlices = this.getTotalNSlices();
		if ((slice < 0) || (slice >= nTotalSlices))
			throw new MultiSliceImageException("invalid slice number");

		int dimension = this.dimc - 3;
		if (dimension < 0)
			dimension = 0;
		int nSlices = this.getNSlices();
		while (slice >= nSlices)
			slice -= nSlices;
		this.putInfo(field, value, dimension, slice);
	}


	/**
	 * Removes a string info field from the general file information.
	 * <p>
	 * If the field does not exist, nothing happens.
	 * @param field the field to be removed.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void removeInfo(final String field)
	throws MultiSliceImageException
	{
		if (mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot remove info: image was opened read-only");
		this.setModified();
		infoList.removeInfo(field);
	}


	/**
	 * Removes a string info field from an element within a dimension.
	 * <p>
	 * If the field does not exist, nothing happens.
	 * @param field the field to be removed.
	 * @param dimension the dimension from which to remove the field.
	 * @param element the element from which to remove the field.
	 * @throws MultiSliceImageException if the image was opened read-only, and invalid element indices are
	 * supplied, or if an invalid dimension is supplied.
	 */
	@Override
	public void removeInfo(final String field, final int dimension, final int element)
	throws MultiSliceImageException
	{
		if (mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot remove info: image was opened read-only");
		
		if ((dimension < 0) || (dimension >= this.dimc))
			throw new MultiSliceImageException("invalid dimension for a " + this.dimc +
				"-dimensional image");
		if ((element < 0) || (element >= this.dimv[dimension]))
			throw new MultiSliceImageException("invalid info element (" + element + ") for dimension " +
				this.dimc + " (range [0:" + Integer.toString(this.dimv[dimension] - 1) + "])");
		if (this.dimInfo[dimension][element] != null)
			this.dimInfo[dimension][element].removeInfo(field);
	}


	/**
	 * Copies the image header information (general and element InfoLists) from the
	 * current image to a new image.
	 * <p>
	 * Element information is copied only for dimensions of the same size.
	 * @param newImage the new UNC image to receive the information from the current image.
	 * @throws MultiSliceImageException if the new image was opened read-only.
	 */
	public void copyInfo(UNCImage newImage)
		throws MultiSliceImageException
	{
		if (newImage.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot copy info: image was opened read-only");
		newImage.setModified();

		// add the general InfoList to the other image
		newImage.infoList = (InfoList)this.infoList.clone();

		// for each element in each dimension - check for nulls
		if (this.dimc == newImage.dimc)
			for (int i = 0; i < this.dimc; i++)
				if (this.dimv[i] == newImage.dimv[i])
					for (int j = 0; j < this.dimv[i]; j++)
					{
						if (this.dimInfo[i][j] != null)
							newImage.dimInfo[i][j] = (InfoList)this.dimInfo[i][j].clone();
						else
							newImage.dimInfo[i][j] = new InfoList();
					}
	}


	/**
	 * Retrieves a clone of the general InfoList of the UNC image.
	 * @return a clone of the general InfoList of the UNC image.
	 */
	@Override
	public InfoList getInfoList()
	{
		return (InfoList)this.infoList.clone();
	}


	/**
	 * Retrieves a reference to a clone of element InfoList.
	 * <p>
	 * Note that if there is no information for the supplied element, a zero length
	 * InfoList is returned.
	 * @param dimension the dimension from which to get the InfoList
	 * @param element the element within the dimension
	 * @return a reference to a clone of an InfoList containing all the information
	 * about a particular dimension and element within the UNC image.
	 * @throws IndexOutOfBoundsException if the dimension or element are invalid.
	 */
	@Override
	public InfoList getInfoList(int dimension, int element)
	throws IndexOutOfBoundsException
	{
		if ((dimension < 0) || (dimension >= this.dimc))
			throw new IndexOutOfBoundsException("can't get InfoList from dimension " +
				dimension + " of a " + this.dimc + "-dimensional image");
		if ((element < 0) || (element >= this.dimv[dimension]))
			throw new IndexOutOfBoundsException(
				"can't get InfoList from element " + element + " of this dimension. dimv[" +
				dimension + "] = " + this.dimv[dimension]);
		if (this.dimInfo[dimension][element] != null)
			return (InfoList)this.dimInfo[dimension][element].clone();
		else
			return new InfoList();
	}


	/**
	 * Retrieves a reference to a clone of element slice InfoList.
	 * <p>
	 * Note that if there is no information for the supplied slice, a zero length
	 * InfoList is returned.
	 * <p>
	 * If the image is a 2-dimensional image, the information is taken from the
	 * planar InfoList. Otherwise, it is taken from the slice InfoList of the
	 * next-highest dimension.
	 * @param slice the slice from which to get the InfoList
	 * @return a reference to a clone of an InfoList containing all the information
	 * about a particular dimension and element within the UNC image.
	 * @throws IndexOutOfBoundsException if the slice is not valid.
	 */
	@Override
	public InfoList getSliceInfoList(int slice)
	throws IndexOutOfBoundsException, MultiSliceImageException
	{
		if (this.dimc < 2)
			throw new IndexOutOfBoundsException("can't get slice InfoList from a " + this.dimc + "-dimensional image");

		int nTotalSlices = this.getTotalNSlices();
		if ((slice < 0) || (slice >= nTotalSlices))
			throw new IndexOutOfBoundsException("invalid slice number (" + slice + ")");

		int dimension = this.dimc - 3;
		if (dimension < 0)
			dimension = 0;
		int nSlices = this.getNSlices();
		while (slice >= nSlices)
			slice -= nSlices;
		return this.getInfoList(dimension, slice);
	}


	/** 
	 * Sets the general information from the supplied InfoList.
	 * @param infoList the InfoList from which to set the general information.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void setInfoList(InfoList infoList)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set info list: image was opened read-only");
		this.setModified();
		this.infoList = infoList;
	}


	/** 
	 * Sets particular element information from the supplied InfoList.
	 * <p>
	 * Any pre-existing InfoList for the element is replaced.
	 * @param infoList the InfoList from which to set the information.
 	 * @param dimension the dimension into which to place the InfoList
	 * @param element the element within the dimension into which to set the InfoList
	 * @throws MultiSliceImageException if the image was opened read-only,
	 * the dimension and/or element are invalid.
	 */
	@Override
	public void setInfoList(InfoList infoList, int dimension, int element)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set info list: image was opened read-only");
		if ((dimension < 0) || (dimension >= this.dimc))
			throw new MultiSliceImageException("can't put InfoList to dimension " +
				dimension + " of a " + this.dimc + "-dimensional image");
		if ((element < 0) || (element >= this.dimv[dimension]))
			throw new MultiSliceImageException(
				"can't put InfoList to element " + element + " of this dimension. dimv[" +
				dimension + "] = " + this.dimv[dimension]);
		this.dimInfo[dimension][element] = infoList;
		return;
	}


	/** 
	 * Sets slice information from the supplied InfoList.
	 * <p>
	 * If the image is a 2-dimensional image, the information is placed in the
	 * planar InfoList. Otherwise, it is placed in the slice InfoList of the
	 * next-highest dimension.
	 * @param infoList the InfoList from which to set the information.
 	 * @param slice the slice into which to place the InfoList
	 * @throws MultiSliceImageException if the image was opened read-only,
	 * the dimension and/or element are invalid.
	 */
	@Override
	public void setSliceInfoList(InfoList infoList, int slice)
	throws MultiSliceImageException
	{
		if (this.dimc < 2)
			throw new MultiSliceImageException("can't put slice InfoList to a " + this.dimc + "-dimensional image");

		int nTotalSlices = this.getTotalNSlices();
		if ((slice < 0) || (slice >= nTotalSlices))
			throw new IndexOutOfBoundsException("invalid slice number (" + slice + ")");

		int dimension = this.dimc - 3;
		if (dimension < 0)
			dimension = 0;
		int nSlices = this.getNSlices();
		while (slice >= nSlices)
			slice -= nSlices;
		this.setInfoList(infoList, dimension, slice);
	}


	/** 
	 * Appends general information from the supplied InfoList.
	 * @param infoList the InfoList to append to the general information.
	 * @throws MultiSliceImageException if the image was opened read-only.
	 */
	@Override
	public void appendInfoList(InfoList infoList)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot append info list: image was opened read-only");
		this.infoList.append(infoList);
	}


	/** 
	 * Appends particular element information from the supplied InfoList.
	 * <p>
	 * If a valid InfoList doesn't already exist, one is created from the supplied
	 * InfoList.
	 * @param infoList the InfoList from which to set the information.
 	 * @param dimension the dimension into which to place the InfoList
	 * @param element the element within the dimension into which to set the InfoList
	 * @throws MultiSliceImageException if the image was opened read-only,
	 * the dimension and/or element are invalid.
	 */
	@Override
	public void appendInfoList(InfoList infoList, int dimension, int element)
		throws MultiSliceImageException
	{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot append info list: image was opened read-only");
		if ((dimension < 0) || (dimension >= this.dimc))
			throw new MultiSliceImageException("can't append InfoList to dimension " +
				dimension + " of a " + this.dimc + "-dimensional image");
		if ((element < 0) || (element >= this.dimv[dimension]))
			throw new MultiSliceImageException(
				"can't append InfoList to element " + element + " of this dimension. dimv[" +
				dimension + "] = " + this.dimv[dimension]);

		if (dimInfo[dimension][element] == null)
			dimInfo[dimension][element] = new InfoList();
		dimInfo[dimension][element].append(infoList);
		return;
	}


	/**
	 * Gets the total number of planar slices in the volume, the product of all
	 * dimensions except the last two.
	 * @return the total number of planar slices in the volume.
	 * @throws MultiSliceImageException if the image is a one-dimensional image.
	 */
	@Override
	public int getTotalNSlices()
		throws MultiSliceImageException
	{
		if (this.dimc < MIN_MULTISLICE_DIMC)
			throw new MultiSliceImageException("not a multi-slice image (" + dimc + 
				" dimensions)");
		
		// Slices are the product of all dimensions except the last two: e.g. dims 5x20x256x256
		// give 100.
		int nSlices = 1;
		for (int i = 0; i < this.dimc - 2; i++)
			nSlices *= this.dimv[i];
		return nSlices;
	}


	/** 
	 * Returns number of columns in a frame of the UNC image.
	 * @return The number of columns in a frame of the UNC image.
	 * @throws MultiSliceImageException if the image has no dimensions.
	 */
	@Override
	public int getNCols()
		throws MultiSliceImageException
	{
		// The last dimension is columns and the one before is rows; dimensions are stored
		// slowest-first.
		if (this.dimc > 0)
			return this.dimv[dimc - 1];
		throw new MultiSliceImageException("invalid " + dimc + "-dimensional image)");
	}


	/**
	 * Returns number of rows in a frame of the UNC image.
	 * @return The number of rows in a frame of the UNC image.
	 * @throws MultiSliceImageException if the image is one-dimensional.
	 */
	@Override
	public int getNRows()
		throws MultiSliceImageException
	{
		if (this.dimc > 1)
			return this.dimv[dimc - 2];
		throw new MultiSliceImageException("not a planar image (" + dimc + 
			" dimensions)");
	}


	/**
	 * Returns number of slices in the UNC image.
	 * @return The number of _slices_ in the UNC image (not _frames_).
	 * @throws MultiSliceImageException if the image is not 2-D or 3-D or higher.
	 */
	@Override
	public int getNSlices()
		throws MultiSliceImageException
	{
		switch (dimc)
		{
			case 0 :
			case 1 :
				throw new MultiSliceImageException("not a planar image (" + dimc + " dimensions)");

			case 2 :
				return 1;

			default :
				return dimv[dimc - 3];
		}
	}


	/**
	 * Returns the number of frames in the UNC image.
	 * @return The number of _frames_ in the UNC image.
	 * @throws MultiSliceImageException if the image is not a valid image.
	 */
	@Override
	public int getNFrames()
		throws MultiSliceImageException
	{
		if (this.dimc < 4)
			return 1;
		return dimv[dimc-4];
	}


	/**
	 * Gets the x-dimension (width) of the UNC image.
	 * <p>
	 * This is taken from the "pixel_x_size" information field.
	 * @return the x-dimension (width) of the UNC image.
	 * @throws ParameterNotSetException if the field is not found in the UNC File information.
	 */
	@Override
	public float getPixelXSize()
		throws ParameterNotSetException
	{
		String info;
		try
		{
			info = this.getInfo("pixel_x_size");
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("pixel width not found in general image info");
		}

		try
		{
			return Float.parseFloat(info);
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("pixel width cannot be found from string \"" +
				info + "\"");
		}
	}


	/**
	 * Gets the y-dimension (height) of the UNC image.
	 * <p>
	 * This is taken from the "pixel_y_size" information field.
	 * @return the y-dimension (height) of the UNC image.
	 * @throws ParameterNotSetException if the field is not found in the UNC File information.
	 */
	@Override
	public float getPixelYSize()
		throws ParameterNotSetException
	{
		String info;
		try
		{
			info = this.getInfo("pixel_y_size");
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("pixel height not found in general image info.");
		}

		try
		{
			return Float.parseFloat(info);
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("pixel height cannot be found from string \"" +
				info + "\"");
		}
	}


	/**
	 * Gets the z-dimension (depth) of the UNC image.
	 * <p>
	 * This is taken from the "pixel_z_size" information field, or failing that
	 * from the "Slice_Thickness_mm" field.
	 * @return the z-dimension (depth) of the UNC image.
	 * @throws ParameterNotSetException if the field is not found in the UNC File information.
	 */
	@Override
	public float getPixelZSize()
		throws ParameterNotSetException
	{
		String info;
		try
		{
			info = this.getInfo("pixel_z_size");
		}
		catch (InfoNotFoundException e)
		{
			try
			{
				info = this.getInfo("Slice_Thickness_mm");
			}
			catch (InfoNotFoundException e2)
			{
				throw new ParameterNotSetException("slice thickness not found in general image info");
			}
		}

		try
		{
			return Float.parseFloat(info);
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("slice thickness cannot be found from string \"" +
				info + "\"");
		}
	}


	/**
	 * Gets the time between frames as a float.
	 * <p>
	 * This is taken from the "Time_Between_Frames" information field.
	 * @return the time between frames.
	 * @throws ParameterNotSetException if the field is not found in the UNC File information.
	 */
	@Override
	public float getTimeBetweenFrames()
		throws ParameterNotSetException
	{
		String info;
		try
		{
			info = this.getInfo("Time_Between_Frames");
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("time between frames not found in general image info");
		}

		try
		{
			return Float.parseFloat(info);
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("time between frames cannot be found from string \"" +
				info + "\"");
		}
	}


	/**
	 * Sets the x-dimension (width) of the UNC image.
	 * <p>
	 * This is set in the "pixel_x_size" information field.
	 * @param pixelXSize the x-dimension (width) of the image.
	 * @throws MultiSliceImageException if the field cannot be set.
	 */
	@Override
	public void setPixelXSize(float pixelXSize)
		throws MultiSliceImageException
	{
		// Unset Y and Z sizes stay 0 in the spacing array and are written as 0.
		float[] pixSpacing = new float[3];
		pixSpacing[0] = pixelXSize;
		try
		{
			pixSpacing[1] = this.getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
			// leave it
		}
		try
		{
			pixSpacing[2] = this.getPixelZSize();
		}
		catch (ParameterNotSetException e)
		{
			// leave it
		}
		this.setPixelSpacing(pixSpacing);
	}


	/**
	 * Sets the y-dimension (height) of the UNC image.
	 * <p>
	 * This is set in the "pixel_y_size" information field.
	 * @param pixelYSize the y-dimension (height) of the UNC image.
	 * @throws MultiSliceImageException if the field cannot be set.
	 */
	@Override
	public void setPixelYSize(float pixelYSize)
		throws MultiSliceImageException
	{
		float[] pixSpacing = new float[3];
		try
		{
			pixSpacing[0] = this.getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
			// leave it
		}
		pixSpacing[1] = pixelYSize;
		try
		{
			pixSpacing[2] = this.getPixelZSize();
		}
		catch (ParameterNotSetException e)
		{
			// leave it
		}
		this.setPixelSpacing(pixSpacing);
	}


	/**
	 * Sets the z-dimension (depth) of the UNC image.
	 * <p>
	 * This is set in the "pixel_z_size" information field.
	 * @param pixelZSize the z-dimension (depth) of the UNC image.
	 * @throws MultiSliceImageException if the field cannot be set.
	 */
	@Override
	public void setPixelZSize(float pixelZSize)
		throws MultiSliceImageException
	{
		float[] pixSpacing = new float[3];
		pixSpacing[2] = pixelZSize;
		try
		{
			pixSpacing[0] = this.getPixelXSize();
		}
		catch (ParameterNotSetException e)
		{
			// leave it
		}
		try
		{
			pixSpacing[1] = this.getPixelYSize();
		}
		catch (ParameterNotSetException e)
		{
			// leave it
		}
		this.setPixelSpacing(pixSpacing);
	}


	/**
	 * Sets the time between frames.
	 * <p>
	 * This is set in the "Time_Between_Frames" information field.
	 * @param timeBetweenFrames the time between frames.
	 * @throws MultiSliceImageException if the field cannot be set.
	 */
	@Override
	public void setTimeBetweenFrames(float timeBetweenFrames)
		throws MultiSliceImageException
	{
		this.putInfo("Time_Between_Frames", timeBetweenFrames);
	}


	/**
	 * Gets the position of the top-left voxel in 3d space.
	 * <p>
	 * This function returns the coordinates of the centre of the top-left voxel in first slice of the image,
	 * as a 3-position array indicating the (x, y, z) location.
	 * @return the coordinates of the centre of the top-left voxel in first slice of the volume,
	 * or null if not set.
	 */
	@Override
	public float[] getImagePositionPatient()
	{
		String coordinates;
		try
		{
			coordinates = this.getInfo("Image_Position_Patient_Coordinates");
			double[] coordinateValues = parseDoubles(coordinates, 3);
			return new float[] { (float)coordinateValues[0], (float)coordinateValues[1], (float)coordinateValues[2] };
		}
		catch (InfoNotFoundException e)
		{
			return null;
		}
		catch (MultiSliceImageException e)
		{
			return null;
		}		
	}


	/**
	 * Gets the position of the top-left voxel of a slice in 3d space.
	 * <p>
	 * If the image position and orientation are set for the image, the position is computed
	 * by moving along the slice normal by the slice number times the pixel z size. Otherwise
	 * the position is taken from the per-slice information.
	 * @param slice the slice number.
	 * @return the coordinates of the centre of the top-left voxel in the slice, or null if not found.
	 */
	@Override
	public float[] getImagePositionPatient(int slice)
	throws IndexOutOfBoundsException
	{
		try
		{
			// For 4-D and higher images the slice is reduced to its index within one volume.
			if (this.getNDim() > 3)
				slice = slice % this.getNSlices();
			if (slice >= this.getNSlices())
				throw new IndexOutOfBoundsException("slice " + slice + " is out of bounds");

			float[] position = this.getImagePositionPatient();
			if (position != null)
			{
				Point3f pos = new Point3f(position);
				float[][] orientation = this.getImageOrientationPatient();
				if (orientation != null && orientation.length > 2)
				{
					// Slice position is the image position moved along the slice normal by slice *
					// pixel z size.
					Vector3f sliceNormal = new Vector3f(orientation[2]); // third direction cosine vector is the slice normal
					try
					{
						sliceNormal.scale(this.getPixelZSize() * slice);
						pos.add(sliceNormal);
						return new float[] { pos.x, pos.y, pos.z };
					}
					catch (ParameterNotSetException e)
					{
						// fall back to the per-slice information
					}
				}
			}
		}
		catch (MultiSliceImageException e) {} // ignore
		
		String coordinates;
		try
		{
			int dimension = this.dimc - 3;
			// This condition reduces to dimc == 2 and slice == 0; other cases keep a negative
			// dimension and fail the lookup.
			if ((dimension < 0) && (slice == 0) && (dimension == -1))
				dimension = 0;
			coordinates = this.getInfo("Image_Position_Patient_Coordinates", dimension, slice);
			double[] coordinateValues = parseDoubles(coordinates, 3);
			return new float[] { (float)coordinateValues[0], (float)coordinateValues[1], (float)coordinateValues[2] };
		}
		catch (InfoNotFoundException e)
		{
			return null;
		}
		catch (MultiSliceImageException e)
		{
			return null;
		}		
	}


	/**
	 * Sets the position of the top-left voxel in the image in 3d space.
	 * @param position array specifying the location of the centre of top-left corner voxel in the
	 * first slice of the image. If null, the position is removed.
	 * @throws MultiSliceImageException if the array is is the wrong size.
	 */
	@Override
	public void setImagePositionPatient(float[] position)
		throws MultiSliceImageException
	{
		if (position == null)
		{
			try
			{
				this.removeInfo("Image_Position_Patient_Coordinates");
			}
			catch (MultiSliceImageException e)
			{
				// don't care
			}
			return;
		}
		if (position.length != 3)
			throw new MultiSliceImageException("cannot set image position: supplied array is incorrect size");
		// Coordinates are stored as backslash-separated text, e.g. "1.0\2.0\3.0", which
		// parseDoubles reads back.
		String coordinates = Float.toString(position[0]) + "\\" +
							 Float.toString(position[1]) + "\\" +
							 Float.toString(position[2]);
		this.putInfo("Image_Position_Patient_Coordinates", coordinates);
	}


	/**
	 * Sets the position of the top-left voxel in specified slice of the image in 3d space,
	 * in the per-slice information.
	 * <p>
	 * @param position array specifying the location of the centre of top-left corner voxel in the
	 * slice.
	 * @param slice the number of the slice whose position is to be set.
	 * @throws MultiSliceImageException if the array is is the wrong size.
	 */
	@Override
	public void setImagePositionPatient(float[] position, int slice)
		throws MultiSliceImageException
	{
		if (position == null || position.length != 3)
			throw new MultiSliceImageException("cannot set image position: supplied array is incorrect size");
		String coordinates = Float.toString(position[0]) + "\\" +
							 Float.toString(position[1]) + "\\" +
							 Float.toString(position[2]);
		int dimension = this.dimc - 3;
		if ((dimension < 0) && (slice == 0) && (dimension == -1))
			dimension = 0;
		this.putInfo("Image_Position_Patient_Coordinates", coordinates, dimension, slice);
	}


	/**
	 * Gets the orientation of the image in 3d space.
	 * <p>
	 * This function returns a 3x3 or 2x3 array of direction cosines, as stored in the
	 * general image information.
	 * @return the array of direction cosines, or null if not set or invalid.
	 */
	@Override
	public float[][] getImageOrientationPatient()
	{
		String coordinates;
		try
		{
			coordinates = this.getInfo("Image_Orientation_Patient_Coordinates");
			try
			{
				// Nine values are tried first, then six for a two-vector orientation.
				double[] coordinateValues = parseDoubles(coordinates, 9);
				float[][] orientation = new float[][] { { (float)coordinateValues[0], (float)coordinateValues[1], (float)coordinateValues[2] },
												   { (float)coordinateValues[3], (float)coordinateValues[4], (float)coordinateValues[5] },
												   { (float)coordinateValues[6], (float)coordinateValues[7], (float)coordinateValues[8] } };
				return orientation;
			}
			catch (MultiSliceImageException e) // perhaps not 9 coordinates
			{
				try
				{
					double[] coordinateValues = parseDoubles(coordinates, 6);
					float[][] orientation = new float[][] { { (float)coordinateValues[0], (float)coordinateValues[1], (float)coordinateValues[2] },
													   { (float)coordinateValues[3], (float)coordinateValues[4], (float)coordinateValues[5] } };

					return orientation;
				}
				catch (MultiSliceImageException e2) // perhaps not 6 coordinates
				{
					return null; // give up
				}
			}
		}
		catch (InfoNotFoundException e)
		{
			return null;
		}
	}


	/**
	 * Gets the orientation of a slice of the image in 3d space.
	 * <p>
	 * If an orientation is set for the whole image, that is returned. Otherwise a 2x3 array of
	 * direction cosines is taken from the per-slice information.
	 * <p>
	 * @param slice the slice number.
	 * @return the array of direction cosines, or null if not set or invalid.
	 */
	@Override
	public float[][] getImageOrientationPatient(int slice)
	{
		float[][] orientation = this.getImageOrientationPatient();
		if (orientation != null)
			return orientation;
		
		String coordinates;
		try
		{
			int dimension = this.dimc - 3;
			if ((dimension < 0) && (slice == 0) && (dimension == -1))
				dimension = 0;
			coordinates = this.getInfo("Image_Orientation_Patient_Coordinates", dimension, slice);
			try
			{
				double[] coordinateValues = parseDoubles(coordinates, 6);
				orientation = new float[][] { { (float)coordinateValues[0], (float)coordinateValues[1], (float)coordinateValues[2] },
												   { (float)coordinateValues[3], (float)coordinateValues[4], (float)coordinateValues[5] } };
				return orientation;
			}
			catch (MultiSliceImageException e) // perhaps not 6 coordinates
			{
				return null; // give up
			}
		}
		catch (InfoNotFoundException e)
		{
			return null;
		}
	}


	/**
	 * Sets the orientation of the image in 3d space.
	 * @param orientation 3x3 array of direction cosines. If null, the orientation is removed.
	 * @throws MultiSliceImageException if the array is is the wrong size.
	 */
	@Override
	public void setImageOrientationPatient(float[][] orientation)
		throws MultiSliceImageException
	{
		if (orientation == null)
		{
			try
			{
				this.removeInfo("Image_Orientation_Patient_Coordinates");
			}
			catch (MultiSliceImageException e)
			{
				// don't care
			}
			return;
		}
		if (orientation.length != 3)
			throw new MultiSliceImageException("cannot set image orientation: supplied array is incorrect size");
		StringBuilder orientationString = new StringBuilder();
		for (int i = 0; i < 3; i++)
		{
			if (orientation[i].length != 3)
				throw new MultiSliceImageException("cannot set image orientation: supplied array is incorrect size");
			orientationString.append(Float.toString(orientation[i][0]) + "\\" + 
									 Float.toString(orientation[i][1]) + "\\" +
									 Float.toString(orientation[i][2]));
			if (i != 2)
				orientationString.append("\\");
		}
			 
		this.putInfo("Image_Orientation_Patient_Coordinates", orientationString.toString());
	}


	/**
	 * Sets the orientation of the specified slice in the image in 3d space, in the
	 * per-slice information.
	 *
	 * @param orientation 3x3 or 2x3 array of direction cosines.
	 * @param slice the slice number.
	 * @throws MultiSliceImageException if the array is is the wrong size.
	 */
	@Override
	public void setImageOrientationPatient(float[][] orientation, int slice)
		throws MultiSliceImageException
	{
		if (orientation == null || (orientation.length != 3 && orientation.length != 2))
			throw new MultiSliceImageException("cannot set image orientation: supplied array is incorrect size");
		StringBuilder orientationString = new StringBuilder();
		for (int i = 0; i < orientation.length; i++)
		{
			if (orientation[i].length != 3)
				throw new MultiSliceImageException("cannot set image orientation: supplied array is incorrect size");
			orientationString.append(Float.toString(orientation[i][0]) + "\\" + 
									 Float.toString(orientation[i][1]) + "\\" +
									 Float.toString(orientation[i][2]));
			if (i != orientation.length - 1)
				orientationString.append("\\");
		}

		int dimension = this.dimc - 3;
		if ((dimension < 0) && (slice == 0) && (dimension == -1))
			dimension = 0;
		this.putInfo("Image_Orientation_Patient_Coordinates", orientationString.toString(), dimension, slice);
	}


	/**
	 * Sets the image's orientation and position in world space, by invoking
	 * <code>setImageOrientationPatient()</code> and <code>setImagePositionPatient()</code>.
	 * @param orientation the three direction cosine vectors.
	 * @param position position of the first voxel in the image.
	 * @throws MultiSliceImageException if the info could not be set.
	 * @see #setImageOrientationPatient(float[][])
	 * @see #setImagePositionPatient(float[])
	 */
	@Override
	public void setImageOrientationPositionPatient(Vector3f[] orientation, Point3f position)
		throws MultiSliceImageException
	{
		this.setImageOrientationPatient(new float[][] { { orientation[0].x, orientation[0].y, orientation[0].z },
														{ orientation[1].x, orientation[1].y, orientation[1].z },
														{ orientation[2].x, orientation[2].y, orientation[2].z } } );
		this.setImagePositionPatient(new float[] { position.x, position.y, position.z });
	}
	

	/**
	 * Sets the pixel spacing between centres of voxels.
	 * <p>
	 * If no value is supplied for Z-axis pixel spacing, any existing value is
	 * left alone.
	 * @param pixelSpacingMm a size-2 or size-3 array of pixel sizes.
	 * @throws MultiSliceImageException if the field cannot be set.
	 */
	@Override
	public void setPixelSpacing(float[] pixelSpacingMm)
		throws MultiSliceImageException
	{
		if ((pixelSpacingMm.length != 3) && (pixelSpacingMm.length != 2))
			throw new MultiSliceImageException("cannot set pixel spacing: supplied array is incorrect size");
		// Images with more than two dimensions must supply a Z spacing.
		if ((pixelSpacingMm.length != 3) && (this.getNDim() > 2))
			throw new MultiSliceImageException("a 3-D (or higher) image needs: 3 pixel spacing values");

		this.putInfo("pixel_x_size", pixelSpacingMm[0]);
		this.putInfo("pixel_y_size", pixelSpacingMm[1]);
		if (pixelSpacingMm.length > 2)
			this.putInfo("pixel_z_size", pixelSpacingMm[2]);
		String pixelSpacingString = Float.toString(pixelSpacingMm[0]) + "\\" +
									Float.toString(pixelSpacingMm[1]);
		if (pixelSpacingMm.length > 2)
			pixelSpacingString += ("\\" + Float.toString(pixelSpacingMm[2]));
		this.putInfo("Pixel_Spacing_mm", pixelSpacingString);
	}


	/**
	 * Gets the slice thickness (in mm).
	 * <p>
	 * This is simply taken from the "Slice_Thickness_mm" information field.
	 * @return the slice thickness (in mm).
	 * @throws ParameterNotSetException if the slice thickness was not set.
	 */
	@Override
	public float getSliceThickness()
		throws ParameterNotSetException
	{
		try
		{
			return Float.parseFloat(this.getInfo("Slice_Thickness_mm"));
		}
		catch (NumberFormatException nfe)
		{
			throw new ParameterNotSetException("couldn't get slice thickness from " + nfe.getMessage());
		}
		catch (InfoNotFoundException infe)
		{
			throw new ParameterNotSetException("slice thickness not found");
		}
	}


	/**
	 * Sets the slice thickness.
	 * <p>
	 * This is simply set into the "Slice_Thickness_mm" information field.
	 * @param sliceThickness the slice thickness in mm.
	 * @throws MultiSliceImageException for general errors.
	 */
	@Override
	public void setSliceThickness(float sliceThickness)
		throws MultiSliceImageException
	{
		this.putInfo("Slice_Thickness_mm", sliceThickness);
	}


	/**
	 * Gets the position of the patient when the image was scanned.
	 * <p>
	 * This is simply taken from the "Patient_Position" information field.
	 * @return the position of the patient when the image was scanned.
	 * Returns {@link PatientPosition#UNKNOWN} if the position cannot be found.
	 */
	@Override
	public PatientPosition getPatientPosition()
	{
		try
		{
			return PatientPosition.fromString(this.getInfo("Patient_Position"));
		}
		catch (InfoNotFoundException e)
		{
			return PatientPosition.UNKNOWN;
		}
	}


	/**
	 * Sets the position of the patient when the image was scanned.
	 * <p>
	 * This is simply set into the "Patient_Position" information field.
	 * @param patientPosition the position of the patient.
	 * @throws MultiSliceImageException for general errors.
	 */
	@Override
	public void setPatientPosition(final PatientPosition patientPosition)
		throws MultiSliceImageException
	{
		this.putInfo("Patient_Position", patientPosition.toString());
	}


	/**
	 * Gets the rescale data as a 2-element float array.
	 * <p>
	 * This is simply taken from the "Intensity_Rescale_Slope" and
	 * "Intensity_Rescale_Intercept" information fields.
	 * @return the rescale data as { slope, intercept }
	 * @throws ParameterNotSetException if the intensity rescale data was not set.
	 */
	@Override
	public float[] getIntensityRescale()
		throws ParameterNotSetException
	{
		try
		{
			float slope = Float.parseFloat(this.getInfo("Intensity_Rescale_Slope"));
			float intercept = Float.parseFloat(this.getInfo("Intensity_Rescale_Intercept"));
			return new float[] { slope, intercept };
		}
		catch (NumberFormatException nfe)
		{
			throw new ParameterNotSetException("intensity rescale not valid");
		}
		catch (InfoNotFoundException infe)
		{
			throw new ParameterNotSetException("intensity rescale not set");
		}
	}


	/**
	 * Sets the rescale data as a 2-element float array.
	 * <p>
	 * This is simply set into the "Intensity_Rescale_Slope" and
	 * "Intensity_Rescale_Intercept" information fields.
	 * @param intensityRescale the rescale data as { slope, intercept }.
	 * @throws MultiSliceImageException if the parameter is not two-elements.
	 */
	@Override
	public void setIntensityRescale(final float[] intensityRescale)
		throws MultiSliceImageException
	{
		if (intensityRescale.length != 2)
			throw new MultiSliceImageException("cannot set rescale parameters: supplied array is incorrect size");
		this.putInfo("Intensity_Rescale_Slope", intensityRescale[0]);
		this.putInfo("Intensity_Rescale_Intercept", intensityRescale[1]);
	}


	/**
	 * Gets the rescale data for a particular slice as a 2-element float array.
	 * <p>
	 * The per-image information fields are consulted first, then the per-slice fields.
	 * @param slice the slice number of interest.
	 * @return the rescale data as { slope, intercept } if it is set.
	 * @throws ParameterNotSetException if the intensity rescale data was not set.
	 */
	@Override
	public float[] getIntensityRescale(int slice)
		throws ParameterNotSetException, IndexOutOfBoundsException
	{
		// look in per-image info first
		try
		{
			return this.getIntensityRescale();
		}
		catch (ParameterNotSetException e)
		{
			// not set for the whole image
		}

		// look in per-slice info
		try
		{
			int dimension = this.dimc - 3;
			if (dimension < 0)
			{
				if (slice != 0)
					throw new IndexOutOfBoundsException("invalid slice number");
				if (dimension != -1)
					throw new IndexOutOfBoundsException("not a planar image");
				dimension = 0;
			}
			float slope = Float.parseFloat(this.getInfo("Intensity_Rescale_Slope", dimension, slice));
			float intercept = Float.parseFloat(this.getInfo("Intensity_Rescale_Intercept", dimension, slice));
			return new float[] { slope, intercept };
		}
		// no rescale params
		catch (InfoNotFoundException e)
		{
			// fall through to throw ParameterNotSetException
		}
		// couldn't parse rescale params
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("rescale intensity could not be parsed: " + e.getMessage());
		}
		throw new ParameterNotSetException("rescale slope/intercept not found");
	}


	/**
	 * Sets the per-slice rescale data for a particular slice as a 2-element float array.
	 * <p>
	 * This is simply set into the "Intensity_Rescale_Slope" and
	 * "Intensity_Rescale_Intercept" information fields for the given slice.
	 * <p>
	 * @param intensityRescale the rescale data as { slope, intercept }.
	 * @param slice the slice number of interest.
	 * @throws MultiSliceImageException if the parameter is not two-elements.
	 */
	@Override
	public void setIntensityRescale(final float[] intensityRescale, int slice)
	throws MultiSliceImageException
	{
		if (intensityRescale.length != 2)
			throw new MultiSliceImageException("cannot set rescale parameters: supplied array is incorrect size");
   	    int dimension = this.dimc - 3;
		if ((dimension < 0) && (slice == 0) && (dimension == -1))
			dimension = 0;
		this.putInfo("Intensity_Rescale_Slope", intensityRescale[0], dimension, slice);
		this.putInfo("Intensity_Rescale_Intercept", intensityRescale[1], dimension, slice);
	}


	/**
	 * Gets a textual representation of the intensities of the pixels.
	 * <p>
	 * The field used is "Intensity_Rescale_Units". If no such field exists,
	 * the String "arbitrary units" is returned.
	 * @return a textual representation of the intensities of the pixels
	 */
	@Override
	public String getRescaleUnits()
	{
		try
		{
			return this.getInfo("Intensity_Rescale_Units");
		}
		catch (InfoNotFoundException e)
		{
			return "arbitrary units";
		}
	}


	/**
	 * Sets a textual representation of the intensities of the pixels.
	 * <p>
	 * The units are stored in "Intensity_Rescale_Units" info field. 
	 * @param units a textual representation of the intensities of the pixels
	 * @throws MultiSliceImageException if the info field could not be set.
	 */
	@Override
	public void setRescaleUnits(final String units)
	throws MultiSliceImageException
	{
		this.putInfo("Intensity_Rescale_Units", units);
	}


	/**
	 * Appends an audit entry to the general image information.
	 * <p>
	 * The field name is an "Audit info added" action history item, followed by the tag name if
	 * it is non-empty.
	 * @param tagName identifier for the audit entry; may be null or empty.
	 * @param auditEntry the audit entry.
	 */
	@Override
	public void appendAuditInfo(final String tagName,
											 final String auditEntry)
	{
		try
		{
			String fieldName = new ActionHistoryItem("Audit info added").toString();
			if (tagName != null && tagName.length() != 0)
				fieldName += (" " + tagName);
			this.putInfo(fieldName, auditEntry);
		}
		catch (MultiSliceImageException e)
		{
			// failure to record the audit entry is not fatal
		}
	}


	/**
	 * Sets the patient name.
	 * <p>
	 * The field used is "Patient_Name".
	 * @param patientName The name of the patient.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setPatientName(final String patientName)
		throws MultiSliceImageException
	{
		this.putInfo("Patient_Name", patientName);
	}


	/**
	 * Sets the patient ID.
	 * <p>
	 * The field used is "Patient_ID".
	 * @param patientID The ID of the patient.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setPatientID(final String patientID)
		throws MultiSliceImageException
	{
		this.putInfo("Patient_ID", patientID);
	}


	/**
	 * Sets the patient date of birth
	 * <p>
	 * The field used is "Patient_Birth_Date".
	 * @param patientDoB The date of birth of the patient.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setPatientDoB(final Date patientDoB)
		throws MultiSliceImageException
	{
		this.putInfo("Patient_Birth_Date", DATE_FORMAT.format(patientDoB));
	}


	/**
	 * Sets the scan date.
	 * <p>
	 * The field used is "Scan_Date".
	 * @param scanDate The date of the scan.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setScanDate(final Date scanDate)
		throws MultiSliceImageException
	{
		this.putInfo("Scan_Date", SCAN_DATE_FORMAT.format(scanDate));
	}


	/**
	 * Sets a textual name for the pulse sequence used in image acquisition.
	 * <p>
	 * The field used is "Pulse_Sequence".
	 * @param sequence textual name for the pulse sequence, e.g., "FSE".
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setPulseSequence(final String sequence)
		throws MultiSliceImageException
	{
		this.putInfo("Pulse_Sequence", sequence);
	}


	/**
	 * Sets the basic type of MRI scanning sequence.
	 * <p>
	 * The field used is "Scanning_Sequence".
	 * @param scanningSequence the scanning sequence.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setScanningSequence(final ScanningSequence scanningSequence)
		throws MultiSliceImageException
	{
		this.putInfo("Scanning_Sequence", scanningSequence.toString());
	} // setScanningSequence(ScanningSequence)


	/**
	 * Sets the variant of the MRI scanning sequence.
	 * <p>
	 * The field used is "Sequence_Variant".
	 * @param sequenceVariant A particular variant of a scanning sequence 
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setSequenceVariant(final SequenceVariant sequenceVariant)
		throws MultiSliceImageException
	{
		this.putInfo("Sequence_Variant", sequenceVariant.toString());
	} // setSequenceVariant(SequenceVariant)


	/**
	 * Sets the modality from which the pixel data were acquired.
	 * <p>
	 * The field used is "Modality".
	 * @param modality the modality.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setModality(final Modality modality)
		throws MultiSliceImageException
	{
		this.putInfo("Modality", modality.toString());
	}


	/**
	 * Gets the modality from which the pixel data were acquired.
	 * <p>
	 * The field used is "Modality". If this cannot be found, returns {@link Modality#OTHER}.
	 */
	@Override
	public Modality getModality()
	{
		try
		{
			return Modality.fromString(this.getInfo("Modality"));
		}
		catch (InfoNotFoundException e)
		{
			return Modality.OTHER;
		}
		catch (InvalidArgumentException e)
		{
			return Modality.OTHER;
		}
	} // getModality()


	/**
	 * Sets the scan repetition time.
	 * <p>
	 * The field used is "Repetition_Time".
	 * @param tr scan TR.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setScanTR(final float tr)
		throws MultiSliceImageException
	{
		this.putInfo("Repetition_Time", tr);
	}


	/**
	 * Sets the scan inversion time.
	 * <p>
	 * The field used is "Inversion_Time".
	 * @param ti scan TI.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setScanTI(final float ti)
		throws MultiSliceImageException
	{
		this.putInfo("Inversion_Time", ti);
	}


	/**
	 * Sets the scan echo time.
	 * <p>
	 * The field used is "Echo_Time".
	 * @param te scan TE.
	 * @throws MultiSliceImageException if the info could not be set.
	 */
	@Override
	public void setScanTE(final float te)
		throws MultiSliceImageException
	{
		this.putInfo("Echo_Time", te);
	}


	/**
	 * Sets the scan echo time for a particular slice. Errors are ignored.
	 * <p>
	 * The field used is "Echo_Time".
	 * @param te scan TE.
	 * @param slice the slice number of interest.
	 * @throws MultiSliceImageException declared for the interface; not thrown.
	 */
	@Override
	public void setScanTE(float te, int slice)
		throws MultiSliceImageException
	{
		try
		{
			int dimension = this.dimc - 3;
			if ((dimension < 0) && (slice == 0) && (dimension == -1))
				dimension = 0;
			this.putInfo("Echo_Time", te, dimension, slice);
		}
		catch (MultiSliceImageException e) {}
	}


	/**
	 * Sets the flip angle in degrees.
	 * <p>
	 * The field used is "Flip_Angle".
	 * @param angle flip angle in degrees
	 * @throws MultiSliceImageException if the angle cannot be set.
	 */
	@Override
	public void setFlipAngle(float angle)
		throws MultiSliceImageException
	{
		this.putInfo("Flip_Angle", angle);
	}


	
	/**
	 * Gets the patient name, if set.
	 * <p>
	 * The field used is "Patient_Name".
	 * @return the patient name, or null on error.
	 */
	@Override
	public String getPatientName()
	{
		try
		{
			String patientName = this.getInfo("Patient_Name");
			// A leading NUL marks an unset name, reported as null.
			if ((patientName.length() > 0) && (patientName.charAt(0)) == '\0')
				patientName = null;
			return patientName;
		}
		// couldn't find patient name
		catch (InfoNotFoundException e)
		{
			return null;
		}
	}


	/**
	 * Gets the patient ID, if set.
	 * <p>
	 * The field used is "Patient_ID".
	 * @return the patient ID, or null on error.
	 */
	@Override
	public String getPatientID()
	{
		try
		{
			String patientID = this.getInfo("Patient_ID");
			// A leading NUL patient ID is reported as empty rather than null.
			if ((patientID.length() > 0) && (patientID.charAt(0)) == '\0')
				patientID = "";
			return patientID;
		}
		// couldn't find patient ID
		catch (InfoNotFoundException e)
		{
			return null;
		}
	}


	/**
	 * Gets the date of birth of the patient, if set.
	 * <p>
	 * The field used is "Patient_Birth_Date".
	 * @return the date of birth of the patient, or null on error.
	 */
	@Override
	public Date getPatientDoB()
	{
		try
		{
			final String dateString = this.getInfo("Patient_Birth_Date");
			return DATE_FORMAT.parse(dateString);
		}
		// couldn't find patient DoB or format was illegal
		catch (InfoNotFoundException | ParseException e)
		{
			return null;
		}
	}


	/**
	 * Gets the date for the scan.
	 * <p>
	 * The field used is "Scan_Date"
	 * @return the scan date, or null on error.
	 */
	@Override
	public Date getScanDate()
	{
		try
		{
			final String dateString = this.getInfo("Scan_Date");
			return SCAN_DATE_FORMAT.parse(dateString);
		}
		// couldn't find scan data or format was illegal.
		catch (InfoNotFoundException | ParseException e)
		{
			return null;
		}
	}


	/**
	 * Gets a textual name for the pulse sequence used in image acquisition.
	 * <p>
	 * The field used is "Pulse_Sequence".
	 * @return a textual name for the pulse sequence, e.g., "FSE".
	 * @throws ParameterNotSetException if the pulse sequence info was not available.
	 */
	@Override
	public String getPulseSequence()
		throws ParameterNotSetException
	{
		try
		{
			return this.getInfo("Pulse_Sequence");
		}
		// couldn't find pulse sequence
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("pulse sequence not set");
		}
	}


	/**
	 * Gets the basic type of MRI scanning sequence used to acquire this image.
	 * @return The basic type of MRI scanning sequence.
	 * @throws ParameterNotSetException is the parameter was not set.
	 */
	 @Override
	 public ScanningSequence getScanningSequence()
	 throws ParameterNotSetException
	{
		try
		{
			return ScanningSequence.valueOf(ScanningSequence.class, this.getInfo("Scanning_Sequence"));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("scanning sequence not set");
		}
		catch (IllegalArgumentException e)
		{
			throw new ParameterNotSetException("scanning sequence not set");
		}
	 } // getScanningSequence()


	 /**
	 * Gets the variant of the MRI scanning sequence.
	 * @return A particular variant of a scanning sequence.
	 * @throws ParameterNotSetException is the parameter was not set.
	 */
	@Override
	public SequenceVariant getSequenceVariant()
	 throws ParameterNotSetException
	{
		try
		{
			return SequenceVariant.valueOf(SequenceVariant.class, this.getInfo("Sequence_Variant"));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("sequence variant not set");
		}
		catch (IllegalArgumentException e)
		{
			throw new ParameterNotSetException("sequence variant not set");
		}
	} // getSequenceVariant()


	/**
	 * Gets the scan TR as a float.
	 * <p>
	 * The field used is "Repetition_Time".
	 * @return the scan TR.
	 * @throws ParameterNotSetException if the info was not available.
	 */
	@Override
	public float getScanTR()
		throws ParameterNotSetException
	{
		try
		{
			return Float.parseFloat(this.getInfo("Repetition_Time"));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("TR not found");
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("bad TR in image");
		}
	}


	/**
	 * Gets the scan TI as a float.
	 * <p>
	 * The field used is "Inversion_Time".
	 * @return the scan TI.
	 * @throws ParameterNotSetException if the info was not available.
	 */
	@Override
	public float getScanTI()
		throws ParameterNotSetException
	{
		try
		{
			return Float.parseFloat(this.getInfo("Inversion_Time"));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("TI not found");
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("bad TI in image");
		}
	}


	/**
	 * Gets the scan TE as a float.
	 * <p>
	 * The field used is "Echo_Time".
	 * @return the scan TE.
	 * @throws ParameterNotSetException if the info was not available.
	 */
	@Override
	public float getScanTE()
		throws ParameterNotSetException
	{
		try
		{
			return Float.parseFloat(this.getInfo("Echo_Time"));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("TE not found");
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("bad TE in image");
		}
	}


	/**
	 * Gets the scan TE for a particular slice. The per-image TE is used if set;
	 * otherwise the per-slice TE is sought.
	 * <p>
	 * The field used is "Echo_Time".
	 * @param slice the slice of interest.
	 * @return the scan TE.
	 * @throws ParameterNotSetException if the info was not available.
	 */
	@Override
	public float getScanTE(int slice)
		throws ParameterNotSetException, IndexOutOfBoundsException
	{
		try
		{
			return this.getScanTE();
		}
		catch (ParameterNotSetException e)
		{
			// fall through
		}

		try
		{
			int dimension = this.dimc - 3;
			if (dimension < 0)
			{
				if (slice != 0)
					throw new IndexOutOfBoundsException("invalid slice number");
				if (dimension != -1)
					throw new IndexOutOfBoundsException("not a planar image");
				dimension = 0;
			}
			return Float.parseFloat(this.getInfo("Echo_Time", dimension, slice));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("flip angle not found");
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("bad flip angle in image");
		}
	}


	/**
	 * Gets the flip angle in degrees as a float.
	 * <p>
	 * The field used is "Flip_Angle".
	 * @return the flip angle in degrees.
	 * @throws ParameterNotSetException if the required info was not available.
	 */
	@Override
	public float getFlipAngle()
		throws ParameterNotSetException
	{
		try
		{
			return Float.parseFloat(this.getInfo("Flip_Angle"));
		}
		catch (InfoNotFoundException e)
		{
			throw new ParameterNotSetException("flip angle not found");
		}
		catch (NumberFormatException e)
		{
			throw new ParameterNotSetException("bad flip angle in image");
		}
	}


	/**
	 * Gets a description of the image.
	 * <p>
	 * For a UNC image, this method invokes the toString() method to
	 * return a string containing all the relevant information.
	 * @return a description of the image as an ASCII String.
	 */
	@Override
	public String getDescription()
	{
		return toString();
	}


	/**
	 * Gets a description of the slice referred to as an ASCII string.
	 * @param slice the index of the slice.
	 * @return a description of the slice as an ASCII String.
 	 * @throws IndexOutOfBoundsException if the slice index is out of bounds.
	 */
	@Override
	public String getDescription(int slice)
		throws IndexOutOfBoundsException
	{
		// Per-slice descriptions come from dimension 0, so they apply only below four dimensions.
		if (this.getNDim() < 4)
		{
			InfoList info = this.getInfoList(0, slice);
			return info.toString();
		}
		else
			return "";
	}


	/**
	 * Gets a description of the image in HTML format.
	 * <p>
	 * For a UNC image, this method invokes the toHTML() method to
	 * return a string containing all the relevant information.
	 * @return a description of the image as an HTML String.
	 */
	@Override
	public String getHTMLDescription()
	{
		return toHTML();
	}


	/**
	 * Gets a description of the slice referred to in HTML format.
	 * @param slice the index of the slice.
	 * @return a description of the slice as an HTML String.
	 * @throws IndexOutOfBoundsException if the slice index is out of bounds.
	 */
	@Override
	public String getHTMLDescription(int slice)
		throws IndexOutOfBoundsException
	{
		if (this.getNDim() < 4)
		{
			InfoList info = this.getInfoList(0, slice);
			return info.toHTML();
		}
		else
			return "<html>";
	}


	/**
	 * Clones this object.
	 * An InternalError is thrown if the object does not support cloning.
	 */
	@Override
	public Object clone()
	{
		if (UNCDebug.isOn()) System.err.println("UNCDebug: cloning image.");
		UNCImage newImage = null;
		try
		{
			newImage = (UNCImage)super.clone();
			// super.clone() shares arrays, so the histogram, info lists and element info are
			// copied to keep the clone independent.
			newImage.histogram = this.histogram.clone();
			newImage.infoList = (InfoList)this.infoList.clone();
			newImage.appendAuditInfo("", "cloned from exisiting image " + this.getSuggestedFileName());
			
			// for each element in each dimension - check for nulls, and clone them
			newImage.dimInfo = new InfoList[nDIMV][];
			for (int i = 0; i < dimc; i++)
			{
				newImage.dimInfo[i] = new InfoList[dimv[i]]; 
				for (int j = 0; j < dimv[i]; j++)
				{
					if (this.dimInfo[i][j] != null)
						newImage.dimInfo[i][j] = (InfoList)this.dimInfo[i][j].clone();
				}
			}
			
			return newImage;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}


   /**
    * Gets the ColourMapping for this image, if it exists.
    * <p>
    * The field used is "Colour_Mapping".
    * @return The ColourMapping from the image; null if none was found.
    */
   @Override
   public ColourMapping getNativeColourMapping()
   throws InvalidColourMappingException
   {
	   try
	   {
		   return ColourMapping.getInstance(this.getInfo("Colour_Mapping"));
	   }
	   catch (InfoNotFoundException e)
	   {
		   return null;
	   }
   } // getNativeColourMapping()

   
  /**
    * Sets the ColourMapping for this image into the general image information.
    * <p>
    * The field used is "Colour_Mapping".
	* @param mapping The ColourMapping to set.
    */
   @Override
   public void setNativeColourMapping(final ColourMapping mapping)
   throws MultiSliceImageException
   {
	   if (mapping != null)
		   this.putInfo("Colour_Mapping", mapping.getEntriesString());
   } // setNativeColourMapping()


	/**
	 * Gets the minimum pixel value if the min/max field is valid.
	 * @return the minimum pixel value, or null if not valid.
	 * @throws InvalidImageException if the min is greater than the max.
	 */
	@Override
	public Double getMin()
		throws InvalidImageException
	{
		if (this.minMaxValid)
			if (this.minPixel <= this.maxPixel)
				return new Double(this.minPixel);
			else
				throw new MultiSliceImageException("min pix value is invalid");
		return null;
	} // getMin()


	/**
	 * Gets the maximum pixel value if the min/max field is valid.
	 * @return the maximum pixel value, or null if not valid.
	 * @throws InvalidImageException if the max is less than the min.
	 */
	@Override
	public Double getMax()
		throws InvalidImageException
	{
		if (this.minMaxValid)
			if (this.maxPixel >= this.minPixel)
				return new Double(this.maxPixel);
			else
				throw new MultiSliceImageException("max pix value is invalid");
		return null;
	} // getMax()


	/**
	 * Gets a short name for this type of Multi-Slice Image as a String.
	 * @return "UNC".
	 */
	@Override
	public String getSimpleName()
	{
		return UNCImage.getCommonName();
	} // getSimpleName()


	/**
	 * Finalizes the UNCImage by closing it.
	 * <p>
	 * The programmer must call the close() method when the object has finished being used.
	 * @throws Throwable
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		try
		{
			this.close();
		}
		catch (Exception e)
		{
			// The superclass finalizer runs only if close() throws.
			super.finalize();
		}
	}
	
	
	/**
	 * Gets the common name of this class of multi-slice image as a String.
	 * @return "UNC".
	 */
	public static String getCommonName()
	{
		return "UNC";
	} // getCommonName()
	

	/**
	 * Utility to parse an array of values from a string, each value separated by backslashes.
	 * @throws MultiSliceImageException if the values couldn't be parsed.
	 */
	private static double[] parseDoubles(String coordinates, int expectedSize)
	throws MultiSliceImageException
	{
		int index = 0;
		double[] values = new double[expectedSize];
		try
		{
			// All values but the last must be followed by a backslash; the remainder after the
			// last one is the final value.
			for (index = 0; index < expectedSize - 1; index++)
			{
				int backslashIndex = coordinates.indexOf("\\");
				if (backslashIndex < 0)
				{
					throw new MultiSliceImageException("couldn't parse value " + (index + 1) + 
						"/" + expectedSize + " from String \"" + coordinates + "\"");						
				}
				values[index] = Double.parseDouble(coordinates.substring(0, backslashIndex));
				coordinates = coordinates.substring(backslashIndex + 1, coordinates.length());
			}
			index = expectedSize - 1;
			// An empty final value, e.g. a trailing backslash, is rejected.
			if (coordinates.length() <= 0)
			{
				throw new MultiSliceImageException("couldn't parse value " + expectedSize +
					"/" + expectedSize + "(null String)");						
			}
			else
			{
				values[index] = Double.parseDouble(coordinates);
			}
		}
		catch (NumberFormatException e)
		{
			throw new MultiSliceImageException("couldn't parse value " + (index + 1) + 
				"/" + expectedSize + " from String \"" +  coordinates + "\" " + e.getMessage());						
		}
		
		return values;
	} // parseDoubles(String, int) 

}
