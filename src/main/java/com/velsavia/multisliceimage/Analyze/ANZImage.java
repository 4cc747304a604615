package com.velsavia.multisliceimage.Analyze;

import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixArray;
import com.velsavia.multisliceimage.PixelDataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * An abstract class representing an Analyze 7.5 image.
 * <p>
 * These consist of a binary header in a ".hdr" file along with associated image data in a ".img" file.
 * <p>
 * Both ".hdr" and ".img" files can be compressed using the "GNU zip" algorithm. In this case the extensions become
 * ".hdr.gz" and ".img.gz" respectively.
 */
public abstract class ANZImage
        	extends MultiSliceImage
        		
	{
	// Constants:
	/**
	 * Buffer size for skipping or padding up to the start of the pixel data.
	 */
	static final int BUFFER_SIZE = 512;
	
	/**
	 * Image file extension (".img").
	 */
	public final static String EXTENSION    = ".img";
	
	// Class variables:
	/**
	 * Image file extension in uppercase (".IMG").
	 */
	public final static String UPPERCASE_EXTENSION = ANZImage.EXTENSION.toUpperCase();
	
	/**
	 * "gzip" extension (".img.gz").
	 */
	public final static String COMPRESSED_EXTENSION = EXTENSION + ".gz";
	
	/**
	 * Uppercase "gzip" extension (".IMG.gz").
	 */
	public final static String COMPRESSED_UPPERCASE_EXTENSION = UPPERCASE_EXTENSION + ".gz";
	
	/**
	 * Preferences node name.
	 */
	static final String PREFERENCES_NODE_NAME = "/com/velsavia/multisliceimage/Analyze";
	
	// Variables:
	/**
	 * The image header.
	 */
	ANZHeader header = null;
	
	/**
	 * Colour mapping for this image. If no colour mapping is set, this will be null.
	 */
	ColourMapping colourMapping = null;
	
	/**
	 * Constructor for subclasses. Does nothing.  Ensures that package-local only classes can extend this class.
	 */
	ANZImage()
		{
		}
	
	/**
	 * Constructor for 'empty' Analyze file.  To be used for image creation.
	 * @param header the header of the 'empty' Analyze file.
	 * @throws ANZException for file handling errors.
	 */
	ANZImage(ANZHeader header)
		throws ANZException
		{
		try
			{
			// The header is cloned, so later changes to the caller's header do not reach this
			// image.
			this.header = (ANZHeader)header.clone();
			}
		catch (CloneNotSupportedException e)
			{
			throw new InternalError(e.getMessage());
			}
		try
			{
			// construct a PixArray "template" object with the correct data type and dimensions:
			this.pixArray = PixArray.getInstance(header.dataType.getPixelDataType(),
												 this.getNDim(),
												 this.getDims());
			}
		catch (MultiSliceImageException e)
			{
			throw new ANZException(e.getMessage(), e);
			}			 

		} // Constructor

	/**
	 * Opens the pixel data for an image whose header is already loaded. Compressed data is read
	 * fully into memory, while uncompressed data is only opened for random access and the pixArray
	 * is left as it is.
	 */
	void loadPixelData(String filePrefix, String rwAccess, boolean headerCompressed)
		throws MultiSliceImageException, IOException, FileNotFoundException
		{
		// The mode is recorded before any opening is attempted, so that the setters can refuse
		// changes on an image opened with "r".
		this.mode = rwAccess;
		if (headerCompressed)
			{
			try
				{
				DataInputStream is = null;
				
				// check for a compressed image with lower case extension:
				if ((new File(filePrefix + COMPRESSED_EXTENSION)).exists())
					is = new DataInputStream(new GZIPInputStream(new FileInputStream(filePrefix + COMPRESSED_EXTENSION)));
				else if ((new File(filePrefix + COMPRESSED_UPPERCASE_EXTENSION)).exists())
					is = new DataInputStream(new GZIPInputStream(new FileInputStream(filePrefix + COMPRESSED_UPPERCASE_EXTENSION)));
				else
					throw new ANZException("compressed image data for " + filePrefix + " does not exist");
				this.loadPixelData(is);
				is.close();
				}
			catch (IOException e)
				{
				throw new IOException("for compressed image data: " + e.getMessage());
				}
			}
		else
			{
			/* separate image file: open it for random access. */
			if (this.getFileDataOffset() < 0)
				throw new ANZException("skip between slices is not implemented");
		
			try
				{
				// first check for image with "lowercase" .img extension:
				File f = new File(filePrefix + EXTENSION);
				// The call resolves the path only so that a malformed name fails here as an
				// IOException; the result is not used.
				f.getCanonicalPath(); // throws IOException if path is invalid
		
				// A FileNotFoundException from this open falls through to the uppercase ".IMG"
				// attempt; any other IOException skips that attempt and goes straight to the outer
				// handler.
				randomAccessFile = new RandomAccessFile(f, rwAccess);
				} // try
			catch (FileNotFoundException e)
				{
				// next check for image with "uppercase" .IMG extension:
				try
					{
					File f = new File(filePrefix + UPPERCASE_EXTENSION);
					f.getCanonicalPath(); // throws IOException if path is invalid
	
					randomAccessFile = new RandomAccessFile(f, rwAccess);
					}
				catch (IOException e2)
					{
					if (ANZDebug.isOn())
						System.err.println("ANZDebug: couldn't open " + this.getSimpleName() + " image file: " + e2.getMessage());
					throw new IOException("couldn't open " + this.getSimpleName() + " image file: " + e2.getMessage());
					}
				} // catch
			catch (IOException e)
				{
				if (ANZDebug.isOn())
					System.err.println("ANZDebug: couldn't open " + this.getSimpleName() + " image file: " + e.getMessage());
				
				throw new IOException("couldn't open " + this.getSimpleName() + " image file " + e.getMessage());
				} // catch
			} // else
		} // loadPixelData()

	@Override
	public ByteOrder getByteOrder()
		{
		return this.header.byteOrder;
		} // getByteOrder()

	/**
	 * Checks whether image is in an usable form, namely a .hdr and .img pair.
	 * @param filePrefix the filename of the image to check.
	 * @return if the .hdr and .img pair exists, returns true.
	 * 
	 */
	public static boolean imageExists(String filePrefix)
		{
		// Both extension tests strip four characters, which works only because ".hdr" and ".img"
		// have the same length. A ".gz" name is not stripped here.
		String lowercaseFilePrefix = filePrefix.toLowerCase();
		if (lowercaseFilePrefix.endsWith(".hdr")	||
			lowercaseFilePrefix.endsWith(EXTENSION))
			// strip off the extension to get the "prefix"
			filePrefix = filePrefix.substring(0, filePrefix.length() - ".hdr".length());
		
		// The image needs a header (either case) and an uncompressed image file (either case);
		// compressed-only pairs report false.
		if ((!((new File(filePrefix + ".hdr")).exists()) &&
			 !((new File(filePrefix + ANZHeader.UPPERCASE_EXTENSION)).exists())) ||
			(!((new File(filePrefix + EXTENSION)).exists()) &&
			 !((new File(filePrefix + UPPERCASE_EXTENSION)).exists())))
			// don't have both correct files
			return false;
		else
			return true;
		} // imageExists()
	
	/**
	 * Reads pixel data sequentially from a stream that is positioned at byte 0 of the image file.
	 * The voxel offset is consumed in chunks of at most BUFFER_SIZE bytes; for example, an offset
	 * of 1300 is read as 512, 512 and 276.
	 */
	void loadPixelData(DataInputStream is)
		throws MultiSliceImageException, IOException
		{
		/* skip to start of pixel data */
		int skipRemaining = this.getFileDataOffset();
		if (skipRemaining < 0)
			throw new ANZException("skip between slices is not implemented");
		
		byte b[] = new byte[BUFFER_SIZE];
		try
			{
			while (skipRemaining > 0)
				{
				int nBytes;
				if (skipRemaining > b.length)
					nBytes = b.length;
				else
					nBytes = skipRemaining;
				// readFully is used instead of skip() so that a short gzip stream fails with an
				// exception instead of silently skipping fewer bytes.
				is.readFully(b, 0, nBytes);
				skipRemaining -= nBytes;
				}
			}
		catch (IOException e)
			{
			throw new IOException(e.getMessage() + " while skipping to start of pixel data.");
			}
		
		this.pixArray = PixArray.getInstance(this.header.dataType.getPixelDataType(),
											 is,
											 this.header.byteOrder,
											 this.getNDim(), 
											 this.getDims());
		} // loadPixelData(DataInputStream)


	@Override
	public void write(String filename)
		throws IOException, MultiSliceImageException
		{
		// write to .hdr and .img files:
		this.header.write(filename);
		this.writePixelData(filename);
		} // write()
	
	/**
	 * Writes the image pixel data. Any Analyze extension is stripped from filename and the ".img" extension is added.
	 *
	 * @param filename image file name.
	 * @return the number of bytes written.
	 * @throws java.io.IOException if error while writing.
	 * @throws com.velsavia.multisliceimage.MultiSliceImageException for all other image handling errors.
	 * */
	int writePixelData(String filename)
		throws IOException, MultiSliceImageException
		{
		int nBytes = 0;
		
		// The output file begins with voxOffset zero bytes, so that reading it back with the same
		// header puts the pixels at the same place.
		int skipRemaining = this.getFileDataOffset();
		if (skipRemaining < 0)
			throw new ANZException("skip between slices is not implemented");
		
		String filePrefix = stripExtension(filename);
		File f = new File(filePrefix + EXTENSION);		
		try
			{
			f.getCanonicalPath(); // throws IOException if path is invalid
			}
		catch (IOException e)
			{
			throw new IOException("invalid file name: " + e.getMessage());
			}
		
		// The output is always the lowercase uncompressed ".img" file, even for images whose
		// header says they are compressed.
		DataOutputStream os = new DataOutputStream(new FileOutputStream(f));
		try
		{
		
		// pad with zeroes to get to start of pixel data
		byte b[] = new byte[BUFFER_SIZE];
		try
			{
			while (skipRemaining > 0)
				{
				int nPadBytes;
				if (skipRemaining > b.length)
					nPadBytes = b.length;
				else
					nPadBytes = skipRemaining;
				os.write(b, 0, nPadBytes);
				nBytes += nPadBytes;
				skipRemaining -= nPadBytes;
				}
			}
		catch (IOException e)
			{
			throw new IOException("error while writing up to pixel data offset");
			}
		
		// write image data
		if (this.pixArray == null)
			{
			if (this.randomAccessFile == null)
				throw new ANZException("pixel data not accessible in ANZImage.writePixelData()");
			// need to populate the pixArray so the data can be written to output file
			this.pixArray = PixArray.getInstance(this.header.dataType.getPixelDataType(),
												 this.randomAccessFile,
												 this.header.byteOrder,
												 this.getFileDataOffset(),
												 this.getNDim(), 
												 this.getDims());
			nBytes += this.pixArray.write(os, this.header.byteOrder);
			// and delete after writing:
			this.pixArray = null;
			}
		else
			nBytes += this.pixArray.write(os, this.header.byteOrder);
		
		// The count includes the padding bytes; for example, an offset of 352 plus 1000 pixel
		// bytes returns 1352.
		return nBytes;
		}
		finally
			{
			os.close();
			}
		} // writePixelData()

	@Override
	public MultiSliceImage write(String filename, Class type)
		throws IOException, MultiSliceImageException
		{
		// get an instance (which checks type) and do the work:
		return this.getInstance(filename, type, this.getTotalNSlices());
		} // write()

	@Override
	public abstract MultiSliceImage getInstance(String filename, Class type, int nSlices)
		throws IOException, MultiSliceImageException;
	
	/**
	 * Closes this image and frees associated resources. If the image was modified and is compressed,
	 * the compressed header and pixel data files are written first.
	 * @throws IOException if a file I/O error occurs.
	 * @throws MultiSliceImageException for any other image handling error.
	 */
	@Override
	public void close()
		throws IOException, MultiSliceImageException
		{
		if (this.header != null && this.isModified() && this.header.isCompressed())
			{
			// write a compressed image:
			try
				{
				// The compressed pair is written beside the suggested file name, and the header
				// always gets the lowercase ".hdr.gz" extension whatever case was used when the
				// image was opened.
				String filePrefix = stripExtension(this.getSuggestedFileName());
				// write the header as a gzipped file:
				String pathname = filePrefix + ".hdr.gz";
				DataOutputStream dos = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(pathname)));
				this.header.write(dos);
				dos.close();
				// write the pixel data as a gzipped file:
				pathname = filePrefix + COMPRESSED_EXTENSION;
				dos = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(pathname)));
				// The pixel data comes from pixArray here, so a compressed, modified image must
				// have its pixels held in memory; the random-access file is not consulted on this
				// path.
				this.pixArray.write(dos, this.header.byteOrder);
				dos.close();
				} // try
			catch (IOException e)
				{
				throw new IOException("could not write compressed Analyze image: " + e.getMessage());
				}
			}
		
		// With no random-access file (a compressed or newly created image), closing just drops the
		// in-memory header and pixels; nothing is written unless the compressed branch above ran.
		if (this.randomAccessFile == null)
			{
			this.pixArray = null;
			this.header = null;
			return;
			}
		else
			{
			// Once a random-access image has been closed the header is still kept, so a second
			// close reaches this point with randomAccessFile null and returns through the branch
			// above.
			if (this.header != null)
				{
				try
					{
					this.header.close();
					// The random-access file is cleared only while its descriptor is still valid;
					// if the descriptor is already invalid the field keeps its reference and
					// isOpen() goes on reporting true.
					if (this.randomAccessFile.getFD().valid())
						{
						try
							{
							// Any failure from sync() is swallowed so that the file is still
							// closed.
							this.randomAccessFile.getFD().sync();
							}
						catch (IOException e)
							{
							// ignore error - it's not clear when sync() is valid or needed
							}
						this.randomAccessFile.close();
						this.randomAccessFile = null;
						} // if ()
					} // try
				catch (IOException e)
					{
					if (ANZDebug.isOn())
						System.err.println("ANZDebug: ERROR closing randomAccessFile for ANZImage: " + e.getMessage());
					throw new MultiSliceImageException("error while closing file: " + e.getMessage());
					}
				} // if (this.header != null)
			} // else
		} // close()
	
	@Override
	protected void finalize()
		throws Throwable
		{
		try
			{
			// Finalization closes the image, which may write a modified compressed image to disk;
			// super.finalize() is reached only when close() throws.
			this.close();
			}
		catch (Exception e)
			{
			super.finalize();
			}
		} // finalize()
	
	@Override
	public boolean isOpen()
		{
		return (this.pixArray != null || this.randomAccessFile != null);
		} // isOpen()
	
	/**
	 * Returns whether the header says the image files are compressed.
	 * @return true if image files are compressed.
	 */
	public boolean isCompressed()
		{
		return this.header.isCompressed();
		} // isCompressed()
	
	/**
	 * Gets the number of pixels from the header.
	 * @return the number of pixels.
	 * @throws ANZException if the header cannot supply the number of pixels.
	 */
	int getNPixels()
		throws ANZException
		{
		try
			{
			return this.header.getNPixels();
			} // try
		catch (MultiSliceImageException e)
			{
			throw new ANZException(e.getMessage(), e);
			} // catch
		} // getNPixels()
	
	@Override
	public String toString()
		{
		return this.header.toString();
		} // toString()
	
	/**
	 * Returns the image data type.
	 * @return the image data type.
	 * @see ANZPixFormat
	 */
	public ANZPixFormat getDataType()
		{
		return this.header.dataType;
		} // getDataType()

	/**
	 * Sets the database name in the header.
	 * @param dbName the database name.
	 * @throws ANZException if the Analyze file was opened read-only.
	 */
	public void setDBName(String dbName)
		throws ANZException
		{
		// Only the exact mode "r" (in either case) counts as read-only; any other mode string
		// allows changes. The image is flagged as modified before the header is updated, so a
		// header failure still leaves it flagged.
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new ANZException("cannot set dbname: image was opened read-only");
		this.setModified();
		this.header.setDBName(dbName);
		} // setDBName()
	
	/**
	 * Sets the description field in the header.
	 * @param description the description.
	 * @throws ANZException if the Analyze file was opened read-only.
	 */
	public void setDescription(String description)
		throws ANZException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new ANZException("cannot set description: image was opened read-only");
		this.setModified();
		this.header.setDescription(description);
		} // setDescription()
	
	/**
	 * Sets the minimum and maximum pixel values in the Analyze header.
	 * @param min the minimum pixel value.
	 * @param max the maxixum pixel value.
	 * @throws MultiSliceImageException if not opened read-write.
	 */
	@Override
	public void setMinMax(int min, int max)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set min/max: image was opened read-only");
		this.setModified();
		this.header.setMinMax(min, max);
		} // setMinMax()
	
	/**
	 * Gets the image header.
	 * @return the image header.
	 */
	public ANZHeader getHeader()
		{
		return this.header;
		} // getHeader()

	/**
	 * Gets the number of columns in this Analyze image. The width of the image is therefore the number of columns.
	 * @return The number of columns.
	 * @throws com.velsavia.multisliceimage.MultiSliceImageException if the number of columns is not set.
	 * @see #getNDim()
	 */
	@Override
	public int getNCols()
		throws MultiSliceImageException
		{
		return this.header.getNCols();
		} // getNCols()

	/**
	 * Gets the number of rows in this Analyze image. The height of the image is therefore the number of rows.
	 * @return The number of rows.
	 * @throws com.velsavia.multisliceimage.MultiSliceImageException if the number of rows is not set.
	 * @see #getNDim()
	 */
	@Override
	public int getNRows()
		throws MultiSliceImageException
		{
		return this.header.getNRows();
		} // getNRows()

	/**
	 * Gets the number of slices in this Analyze image.
	 * @return The number of slices.
	 * @throws com.velsavia.multisliceimage.MultiSliceImageException if the number of slices is not set.
	 * @see #getNDim()
	 */
	@Override
	public int getNSlices()
		throws MultiSliceImageException 
		{
		return this.header.getNSlices();
		} // getNSlices()

	/**
	 * Gets the number of frames in this Analyze image.
	 *
	 * @return The number of frames.
	 * @throws MultiSliceImageException if the number of frames is not set.
	 */
	@Override
	public int getNFrames()
		throws MultiSliceImageException 
		{
		return this.header.getNFrames();
		} // getNFrames()

	/**
	 * Gets the total number of slices in this Analyze image.
	 *
	 * @return The total number of slices.
	 * @throws MultiSliceImageException if the number of slices is not set.
	 */
	@Override
	public int getTotalNSlices()
		throws MultiSliceImageException 
		{
		return this.header.getTotalNSlices();
		}

	/**
	 * Gets the dimensionality of this Analyze image.
	 *
	 * @return The highest dimension (up to <code>dim[0]</code> in the header) whose length is greater than 1,
	 *         or 0 if there is none.
	 */
	@Override
	public int getNDim()
		{
		assert this.header != null: "null header";
		
		// look to see what is dim[0] and set the dimensionality to match:
		for (int i = this.header.dim[0]; i > 1; i--)
			if (this.header.dim[i] > 1)
				return i;

		return 0;
		} // getNDim()

	/**
	 * For a multi-dimensional Analyze image, get the length of each dimension in an array.
	 * @return An array of length <code>getNDim()</code> giving the length of each dimension, as set in the <code>dim[]</code> array in the header.
	 * @throws com.velsavia.multisliceimage.MultiSliceImageException if the length of the dimensions are not set correctly.
	 */
	@Override
	public int[] getDims()
		throws MultiSliceImageException
		{
		int nDim = this.getNDim();
		
		// getNDim() can return 0 for a degenerate header, which is rejected here.
		if (nDim < 1 || nDim > 10)
			throw new MultiSliceImageException("invalid dimensionality (" + nDim + ")");

		int[] dims = new int[nDim];
		// The header order is reversed, so the slowest-varying dimension comes first; for example,
		// dim = {3, 256, 128, 20} gives {20, 128, 256}.
		for (int i = 1; i <= nDim; i++)
			dims[i - 1] = this.header.dim[nDim + 1 - i];


		return dims;
		} // getDims()
	
	/**
	 * Gets the pixel data type.
	 * @return the pixel data type.
	 */
	@Override
	public PixelDataType getPixelDataType()
		{
		return this.header.dataType.getPixelDataType();
		} // getPixelDataType()
	
	/**
	 * Gets the file data offset: the skip between the start of the image file and the start of pixel data,
	 * as given by the voxel offset in the header. A negative value is not supported.
	 * @return the file data offset.
	 */
	@Override
	public int getFileDataOffset()
		{
		return this.header.getVoxOffset();
		}
	
	/**
	 * Gets the pixel size in the x dimension.
	 *
	 * @return The size of the pixels along the x dimension of the image, as given by the header.
	 * @throws ParameterNotSetException if the pixel size is not set.
	 */
	@Override
	public synchronized float getPixelXSize()
		throws ParameterNotSetException
		{
		return this.header.getPixelXSize();
		} // getPixelXSize()

	/**
	 * Sets the pixel size in the x dimension.
	 *
	 * @param x The size of the voxels along the x dimension of the image.
	 * @throws MultiSliceImageException if the Analyze file was opened read-only, or the header rejects the size.
	 */
	@Override
	public synchronized void setPixelXSize(float x)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set pixel size: image was opened read-only");		
		this.setModified();
		this.header.setPixelXSize(x);
		} // setPixelXSize()

	/**
	 * Gets the pixel size in the y dimension.
	 *
	 * @return The size of the pixels along the y dimension of the image, as given by the header.
	 * @throws ParameterNotSetException if the pixel size is not set.
	 */
	@Override
	public synchronized float getPixelYSize()
		throws ParameterNotSetException
		{
		return this.header.getPixelYSize();
		} // getPixelYSize()

	/**
	 * Sets the pixel size in the y dimension.
	 *
	 * @param y The size of the voxels along the y dimension of the image.
	 * @throws MultiSliceImageException if the Analyze file was opened read-only, or the header rejects the size.
	 */
	@Override
	public synchronized void setPixelYSize(float y)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set pixel size: image was opened read-only");		
		this.setModified();
		this.header.setPixelYSize(y);
		} // setPixelYSize()

	/**
	 * Gets the pixel z size.
	 * @throws ParameterNotSetException if the size is not set in the header.
	 */
	@Override
	public synchronized float getPixelZSize()
		throws ParameterNotSetException
		{
		return this.header.getPixelZSize();
		} // getPixelZSize()

	/**
	 * Sets the pixel size in the z dimension.
	 *
	 * @param z The size of the voxels along the z dimension of the image.
	 * @throws MultiSliceImageException if the Analyze file was opened read-only, or the header rejects the size.
	 */
	@Override
	public synchronized void setPixelZSize(float z)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set pixel size: image was opened read-only");		
		this.setModified();
		this.header.setPixelZSize(z);
		} // setPixelZSize()
	
	/**
	 * Gets the time between frames.
	 * @return the time between frames.
	 * @throws ParameterNotSetException if the time is not set.
	 */
	@Override
	public float getTimeBetweenFrames()
		throws ParameterNotSetException
		{
		return this.header.getTimeBetweenFrames();
		} // getTimeBetweenFrames()
	
	/**
	 * Sets the time between frames.
	 * @param timeBetweenFrames the time between frames.
	 * @throws MultiSliceImageException if the file was opened read-only, or the header rejects the time.
	 */
	@Override
	public void setTimeBetweenFrames(float timeBetweenFrames)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set time between frames: image was opened read-only");		
		this.setModified();
		this.header.setTimeBetweenFrames(timeBetweenFrames);
		} // setTimeBetweenFrames()
	
	/**
	 * Get the image orientation (patient), as given by the header.
	 * @return the image orientation (patient) from the header.
	 */
	@Override
	public float[][] getImageOrientationPatient()
		{
		return this.header.getImageOrientationPatient();
		}
	
	/**
	 * Set the image orientation (patient).
	 * This can be done because orientations (if they are defined) are global to the image in Analyze images.
	 * @param orientation the orientation of the image, as direction vectors.
	 * The terminology "image orientation patient" is that used in Dicom files.
	 * @throws MultiSliceImageException if not opened read-write.
	 * @see #setImageOrientationPatient(float[][], int)
	 */
	@Override
	public void setImageOrientationPatient(float[][] orientation)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set orientation: image was opened read-only");
		this.setModified();
		this.header.setImageOrientationPatient(orientation);
		} // setImageOrientationPatient()

	/**
	 * Gets the image orientation (patient) for a slice. This is the same as for the whole image.
	 *
	 * @param slice the slice number.  Slice numbers start at zero.
	 * @return the image orientation (patient), set in the header, or null if the number of slices is not available.
	 * @throws IndexOutOfBoundsException if slice is not less than the number of slices.
	 * @see #getImageOrientationPatient()
	 */
	@Override
	public float[][] getImageOrientationPatient(int slice)
		{
		try
			{
			// Negative slice numbers are not rejected; they return the global orientation.
			if (slice >= this.getNSlices())
				throw new IndexOutOfBoundsException("slice " + slice + " is out of range");
			return this.getImageOrientationPatient();
			}
		catch (MultiSliceImageException e)
			{
			return null;
			}
		} // getImageOrientationPatient()

	/**
	 * Sets the image orientation (patient).  This is not supported.  Use setImageOrientationPatient(float[][]) instead.
	 *
	 * @param orientation the orientation of the image.
	 * @param slice the slice number.
	 * @throws MultiSliceImageException always.
	 * @see #setImageOrientationPatient(float[][])
	 */
	@Override
	public void setImageOrientationPatient(float[][] orientation, int slice)
		throws MultiSliceImageException
		{
		throw new MultiSliceImageException("setting image orientation (patient) for a given slice is not supported in Analyze images");
		} // setImageOrientationPatient()

	/**
	 * Gets the image position (patient), as given by the header.
	 * @return the image position (patient) from the header.
	 */
	@Override
	public float[] getImagePositionPatient()
		{
		return this.header.getImagePositionPatient();
		} // getImagePositionPatient()
	
	/**
	 * Gets the image position (patient) for a given slice.
	 * This is computed from the first position using the image orientation.
	 * @param slice the slice number, starting at zero.
	 * @throws IndexOutOfBoundsException if slice is greater than the number of slices minus one.
	 */
	@Override
	public float[] getImagePositionPatient(int slice)
		throws IndexOutOfBoundsException
		{
		try
			{
			if (slice >= this.getNSlices())
				throw new IndexOutOfBoundsException("slice " + slice + " is out of range");			
			
			float[] position = this.getImagePositionPatient();
			if (position != null)
				{
				// found an image position
				Point3f pos = new Point3f(position);
				float[][] orientation = this.getImageOrientationPatient();
				// create a vector from the (third) orientation direction:
				Vector3f moveVector = new Vector3f(orientation[2]);
				// scale the vector by the slice separation and slice number, and use it to increment the position:
				moveVector.scale(slice * this.getPixelZSize());
				pos.add(moveVector);
			
				return new float[] {pos.x, pos.y, pos.z};
				} // if (position != null)
			} // try
		catch (MultiSliceImageException e)
			{
			; // fall through to return null
			}
		catch (ParameterNotSetException e)
			{
			; // fall through to return null
			}
		return null;
		} // getImagePositionPatient()

	/**
	 * Sets the image position (patient).  This is done by specifying the position of the 'first' slice.
	 *
	 * @param position the image position (patient) of the first slice of the image.
	 * @throws MultiSliceImageException if not opened read-write.
	 * @see #setImageOrientationPatient(float[][], int)
	 */
	@Override
	public void setImagePositionPatient(float[] position)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set position: image was opened read-only");
		this.setModified();
		this.header.setImagePositionPatient(position);
		}

	/**
	 * Sets the image position (patient).  Not supported.
	 *
	 * @param position the image position (patient) of the top left corner of the image.
	 * @param slice the slice for which to set the position.
	 * @throws MultiSliceImageException always.
	 * @see #setImageOrientationPatient(float[][], int)
	 */
	@Override
	public void setImagePositionPatient(float[] position, int slice)
		throws MultiSliceImageException
		{
		throw new MultiSliceImageException("setting image position (patient) is not supported in Analyze 7.5 images");
		} // setImagePositionPatient()

	/**
	 * Sets the image orientation (patient) and position (patient) fields from the supplied arguments.
	 *
	 * @param orientations the orientation of the image, as Vector3f direction vectors.
	 *                     The terminology "image orientation patient" is that used in Dicom files.
	 * @param position     the image position (patient).
	 * @throws MultiSliceImageException if not opened read-write.
	 * @see #setImageOrientationPatient(float[][], int)
	 */
	@Override
	public void setImageOrientationPositionPatient(Vector3f[] orientations, Point3f position) 
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set orientation/position: image was opened read-only");
		this.setModified();
		this.header.setImageOrientationPositionPatient(orientations, position);
		}
	
	/**
	 * Sets the pixel spacing.
	 *
	 * @param pixelSpacing the pixel spacing, in the order x, y and z (if applicable).
	 * @throws MultiSliceImageException if pixelSpacing is not at least size 2, or if not 3 if this is a 3-d image.
	 */
	@Override
	public synchronized void setPixelSpacing(float[] pixelSpacing)
		throws MultiSliceImageException
		{
		// Each setter below checks the read-only mode, so an image opened with "r" fails on the x
		// size before anything is changed.
		if (pixelSpacing.length < 2)
			throw new MultiSliceImageException("cannot set pixel spacing: supplied array is incorrect size");
		if (pixelSpacing.length < 3 && this.getNDim() > 2)
			throw new MultiSliceImageException("a 3-D (or higher) image needs 3 pixel spacing values");
		
		this.setPixelXSize(pixelSpacing[0]);
		this.setPixelYSize(pixelSpacing[1]);
		if (pixelSpacing.length >= 3)
			this.setPixelZSize(pixelSpacing[2]);
		if (ANZDebug.isOn())
			{
			try
				{
				System.err.println("ANZDebug: pixel spacing set to " + this.getPixelXSize() + "x" +
						this.getPixelYSize() + "x" + this.getPixelZSize());
				}
			catch (ParameterNotSetException e)
				{
				System.err.println("ANZDebug: ERROR: " + e.getMessage());
				}
			}
		} // setPixelSpacing()

	/**
	 * Gets the intensity rescale slope and offset for a given slice.
	 * <p>
	 * In Analyze images there are no slice-specific values, so this routine simply returns the global ones.
	 *
	 * @param slice ignored.
	 * @return if the slope and offset are specified, returns an array containing the slope and offset, in that order.
	 *         Otherwise returns an array containing the default slope and offset, (1, 0) in that order.
	 */
	@Override
	public float[] getIntensityRescale(int slice)
		{
		try
			{
			return getIntensityRescale();
			} // try
		catch (ParameterNotSetException e)
			{
			// An unset rescale gives the identity mapping: slope 1, offset 0.
			return new float[] {1.0f, 0.0f};
			} // catch
		} // getIntensityRescale(int)

	/**
	 * Sets the intensity rescale slope and offset for a given slice.
	 * The rescale slope and offset is not supported for slice-specific values.
	 *
	 * @param rescale the rescale slope and offset, in that order, as an array of 2 floats.
	 * @param slice   is ignored.
	 * @throws MultiSliceImageException always, as this operation is not supported.
	 */
	@Override
	public void setIntensityRescale(float[] rescale, int slice)
		throws MultiSliceImageException
		{
		throw new MultiSliceImageException("slice-specific intensity rescaling is not " +
				"supported in Analyze images");
		} // setIntensityRescale(float[], int)

	@Override
	public String getRescaleUnits()
		{
		return "arbitrary units";
		} // getRescaleUnits()

	/**
	 * Gets a full description of the image.
	 *
	 * @return A long description. In fact just the same as toString().
	 */
	@Override
	public String getDescription() 
		{
		return this.toString();
		}

	/**
	 * Gets the description for a given slice.  There is no slice-specific description.
	 *
	 * @param slice the slice number (ignored).
	 * @return always <code>"No slice-specific information"</code>.
	 */
	@Override
	public String getDescription(int slice) 
		{
		return "No slice-specific information";
		} // getDescription()

	/**
	 * Gets the title of this image, taken from the description field of the header.
	 *
	 * @return the title of this image.
	 */
	@Override
	public String getTitle()
		{
		return this.header.getDescription();
		} // getTitle()
	
	/**
	 * Sets the title of this image. The title is stored in the Analyze description field.
	 * @param title the new title.
	 * @throws MultiSliceImageException if the file was opened read-only.
	 */
	@Override
	public void setTitle(String title)
		throws MultiSliceImageException
		{
		if (this.mode.compareToIgnoreCase("r") == 0)
			throw new MultiSliceImageException("cannot set title: image was opened read-only");
		this.setModified();
		this.header.setDescription(title);
		} // setTitle()
	
	/**
	 * Gets an HTML-formatted description of the image.
	 *
	 * @return an HTML-formatted description of the image.
	 */
	@Override
	public String getHTMLDescription()
		{
		return this.header.toString(true);
		} // getHTMLDescription()

	/**
	 * Gets an HTML-formatted description of a particular slice.  There is no slice-specific description.
	 *
	 * @param slice the slice number (ignored).
	 * @return always set to <code>"No slice-specific information"</code>.
	 */
	@Override
	public String getHTMLDescription(int slice)
		{
		return "No slice-specific information";
		} // getHTMLDescription(int)

	/**
	 * Gets the colour mapping of this image.  If no colour mapping is set, then this returns null.
	 * @return the colour mapping, if one is set.
	 */
	@Override
	public ColourMapping getNativeColourMapping()
		{
		return this.colourMapping;
		} // getNativeColourMapping()
	
	/**
	 * Sets the colour mapping.
	 * If the image file is open, the colour mapping is written immediately to a file.
	 * @param colourMapping the colour mapping in question.
	 * @throws MultiSliceImageException if the colour mapping cannot be written to a file.
	 */
	@Override
	public void setNativeColourMapping(ColourMapping colourMapping)
		throws MultiSliceImageException
		{
		// While the file is open, the mapping is written only to a file next to the image and the
		// colourMapping field is not updated, so getNativeColourMapping() keeps returning the old
		// value. A null mapping is ignored in this case.
		if (this.randomAccessFile != null)
			{
			// the image file is open: write the colour mapping file
			if (colourMapping != null)
				try
					{
					ANZColourMapping.writeToFile(colourMapping, this.getSuggestedFileName());					
					}
				catch (IOException e)
					{
					throw new MultiSliceImageException(e.getMessage(), e);
					}
			}
		else
			// just set the colour mapping
			this.colourMapping = colourMapping;
		} // setNativeColourMapping()

	/**
	 * Gets the minimum intensity value for all slices of this image.  Returns the global minimum pixel value saved
	 * in the header.
	 *
	 * @return The minimum intensity value for all slices of the image, or null if both the minimum and maximum are zero.
	 * @throws MultiSliceImageException if the minimum is greater than the maximum.
	 */
	@Override
	public Double getMin()
		throws MultiSliceImageException
		{
		// A min and max that are both zero mean the range is not set, so a true range of exactly
		// zero to zero cannot be reported.
		if (this.header.glMin == 0 && this.header.glMax == 0)
			return null;
		
		if (this.header.glMin > this.header.glMax)
			throw new MultiSliceImageException("invalid Min / Max");
		
		return (double)this.header.glMin;
		} // getMin()
	
	/**
	 * Gets the maximum intensity value for all slices of this image.  Returns the global maximum pixel value saved
	 * in the header.
	 *
	 * @return The maximum intensity value for all slices of the image, or null if both the minimum and maximum are zero.
	 * @throws MultiSliceImageException if the minimum is greater than the maximum.
	 */
	@Override
	public Double getMax()
		throws MultiSliceImageException
		{
		if (this.header.glMin == 0 && this.header.glMax == 0)
			return null;
		
		if (this.header.glMin > this.header.glMax)
			throw new MultiSliceImageException("invalid Min / Max");
		
		return (double)this.header.glMax;
		} // getMax()
	
	/**
	 * Creates and returns a copy of this object.
	 *
	 * @return A copy of this object.
	 */
	@Override
	public Object clone()
		{
		try
			{
			// The shallow copy shares header, pixArray and randomAccessFile with this image; only
			// the colour mapping is copied, so closing either image affects the other's file
			// handle and pixel data.
			ANZImage clone = (ANZImage)super.clone();
			
			if (this.colourMapping != null)
				clone.colourMapping = (ColourMapping)this.colourMapping.clone();
			
			return clone;
			} // try
		catch (CloneNotSupportedException e)
			{
			throw new InternalError(e.getMessage());
			} // catch
		} // clone()

	/**
	 * Strips any Analyze image or header filename extension (".img", ".hdr", ".img.gz" or ".hdr.gz", in any case)
	 * from the supplied filename.
	 *
	 * @param filename the filename to strip of Analyze filename extensions.
	 * @return a filename with any Analyze filename extensions stripped.
	 */
	static String stripExtension(String filename)
		{
		if (filename != null)
			{
			String lowercasefilename = filename.toLowerCase();
			// ".img" is tested before ".img.gz", which is safe because a name ending in ".gz"
			// never ends in ".img". The input case of the prefix is kept.
			if (lowercasefilename.endsWith(EXTENSION))
				return filename.substring(0, filename.length() - EXTENSION.length());
			else if (lowercasefilename.endsWith(".hdr"))
				return filename.substring(0, filename.length() - ".hdr".length());
			else if (lowercasefilename.endsWith(COMPRESSED_EXTENSION))
				return filename.substring(0, filename.length() - COMPRESSED_EXTENSION.length());
			else if (lowercasefilename.endsWith(".hdr.gz"))
				return filename.substring(0, filename.length() - ".hdr.gz".length());
			} // if (filename != null)
		// A null filename, or one with no Analyze extension, is returned unchanged.
		return filename;
		} // stripExtension()
	
	} // abstract class ANZImage
