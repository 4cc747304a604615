package com.velsavia.multisliceimage.Analyze;

import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.dicom.Modality;
import com.velsavia.platform.ExitCode;
import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.InfoNotFoundException;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixArray;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.InfoList;
import com.velsavia.util.InvalidArgumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * An image with NIFTI-1 specific data. If the image is 'gzipped', it must end
 * in .nii.gz (for an NIFTI-1 single file image), or .hdr.gz (for a NIFTI-1
 * dual-file image).
 */
public class NIFTIImage extends ANZImage implements InfoStorer
   {
   /**
    * Preferences key for the NIfTI one-file property.
    */
   private final static String ONE_FILE_PREFERENCE_KEY = "niftiOneFile";

   /**
    * System Property key for the NIfTI one-file property.
    * This indicates whether created NIfTI image are one-file (value = true) or two-file (value = false).
    */
   public final static String ONE_FILE_PROPERTY_KEY = "nifti.onefile";

   /**
    * The default Preferences value for <code>niftiOneFile</code> property.
    */
   public final static boolean DEFAULT_NIFTI_ONE_FILE = false;

   /**
    * Preferences key for the NIfTI compressed property.
    */
   private final static String COMPRESSED_PREFERENCE_KEY = "niftiCompressed";

   /**
    * System Property key for the NIfTI compressed property.
    * This indicates whether images written NIfTI are compressed (value = true) or not (value = false).
    */
   public final static String COMPRESSED_PROPERTY_KEY = "nifti.compressed";

   /**
    * The default Preferences value for <code>niftiCompressed</code> property.
    */
   public final static boolean DEFAULT_COMPRESSED = false;

   /**
    * Get the preferred setting for whether NIFTI images should be one-file or two-file.
    *
    * @return <code>true</code> if NIFTI images should be saved in one file, <code>false</code> if two files.
    */
   public static boolean getPreferredNIFTIOneFile()
      {
      // A system property of "true" or "false", in any case, overrides the stored preference. Any
      // other value is ignored, and the stored preference is used, or false if none is stored.
      String prop = System.getProperty(ONE_FILE_PROPERTY_KEY);
      if (prop != null)
         {
         if (prop.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
            return true;
            }
         if (prop.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
            return false;
            }
         }

      return Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").getBoolean(ONE_FILE_PREFERENCE_KEY,
                                                                                            DEFAULT_NIFTI_ONE_FILE);
      }

   /**
    * Set the preferred setting for whether NIFTI images should be one-file or two-file.
    *
    * @param isOneFile <code>true</code> if NIFTI images should be saved in one file, <code>false</code> if two files.
    */
   public static void savePreferredNIFTIOneFile(boolean isOneFile)
      {
      // This is stored per user under the Analyze package node. A system property set for the JVM
      // still takes precedence when the setting is read back.
      Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").putBoolean(ONE_FILE_PREFERENCE_KEY, isOneFile);
      }

   /**
    * Get the preferred setting for whether NIfTI images should be compressed.
    *
    * @return <code>true</code> if NIfTI images should be compressed, <code>false</code> if not.
    */
   public static boolean getPreferredCompressed()
      {
      // Same precedence as for the one-file setting: a true or false property, then the stored
      // preference, then false.
      String prop = System.getProperty(COMPRESSED_PROPERTY_KEY);
      if (prop != null)
         {
         if (prop.compareToIgnoreCase(Boolean.TRUE.toString()) == 0)
            {
            return true;
            }
         if (prop.compareToIgnoreCase(Boolean.FALSE.toString()) == 0)
            {
            return false;
            }
         }

      return Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").getBoolean(COMPRESSED_PREFERENCE_KEY,
                                                                                            DEFAULT_COMPRESSED);
      }

   /**
    * Set the preferred setting for whether NIfTI images should be compressed.
    *
    * @param isCompressed <code>true</code> if NIfTI images should be compressed, <code>false</code> if not.
    */
   public static void savePreferredCompressed(boolean isCompressed)
      {
      Preferences.userRoot().node("/com/velsavia/multisliceimage/Analyze").putBoolean(COMPRESSED_PREFERENCE_KEY, isCompressed);
      }

   /**
    * The file name extension for NIFTI-1 one-file images.
    */
   public static final String EXTENSION = ".nii";

   /**
    * The uppercase file name extension for NIFTI-1 one-file images.
    */
   public static final String UPPERCASE_EXTENSION = EXTENSION.toUpperCase();

   /**
    * The file name extension for compressed NIFTI-1 one-file images.
    */
   public static final String COMPRESSED_EXTENSION = EXTENSION + ".gz";

   /**
    * The uppercase file name extension for compressed NIFTI-1 one-file images.
    */
   public static final String UPPERCASE_COMPRESSED_EXTENSION = NIFTIImage.UPPERCASE_EXTENSION + ".gz";


   /**
    * Creates a new <code>NIFTIImage</code> with the given pixel format and dimensions.
    * The image is not automatically written to disk: use the {@link #write(String)} method.
    *
    * @param dims   the dimensions of the new image.
    * @param format the pixel format of the new image.
    * @throws ANZException if the image could not be created.
    */
   public NIFTIImage(final ANZPixFormat format,
                     final Short... dims)
           throws ANZException
      {
      super(new NIFTIHeader(format, dims));
      // Every newly created image starts with an audit entry.
      this.appendAuditInfo("", "image created");
      }

   /**
    * Creates a new <code>NIFTIImage</code> with the given pixel format and dimensions.
    * The image is not automatically written to disk: use the {@link #write(String)} method.
    *
    * @param nCols   the number of columns in the new image.
    * @param nRows   the number of rows in the new image.
    * @param nSlices the number of slices per volume in the new image.
    * @param nFrames the number of volumes in the new image.
    * @param format  the pixel format of the new image.
    * @throws ANZException if the image could not be created.
    */
   public NIFTIImage(final short nCols,
                    final short nRows,
                    final short nSlices,
                    final short nFrames,
                    final ANZPixFormat format)
           throws ANZException
      {
      this(new NIFTIHeader(nCols, nRows, nSlices, nFrames, format));
      }

   /**
    * Creates a new image file with the given pixel format and dimensions.
    * <p>
    * This constructor initialises the header and pixel data values, which are initially zeroed.
    *
    * @param filePrefix the prefix of the NIFTI-1 image file to be created.
    * @param nCols      the number of columns in the image.
    * @param nRows      the number of rows in the image.
    * @param nSlices    the number of slices in each volume in the image.
    * @param nFrames    the number of volumes in the image.
    * @param format     the pixel format of the new image.
    * @throws IOException  if a file creation error occurs.
    * @throws ANZException if the image could not be created.
    */
   public NIFTIImage(String filePrefix,
                    short nCols,
                    short nRows,
                    short nSlices,
                    short nFrames,
                    ANZPixFormat format)
           throws IOException, ANZException
      {
      this(filePrefix, new NIFTIHeader(format,
                                       Short.valueOf(nCols),
                                       Short.valueOf(nRows),
                                       Short.valueOf(nSlices),
                                       Short.valueOf(nFrames)));
      }

   /**
    * Create an empty NIFTI-1 image, of the appropriate type, dimension and size.
    *
    * @param filePrefix the prefix of the NIfTI-1 image file to be created.
    * @param format     the pixel format of the new image.
    * @param dims       the dimensions of the new image.
    * @throws IOException  if a file creation error occurs.
    * @throws ANZException if the image could not be created.
    */
   public NIFTIImage(String filePrefix,
                     ANZPixFormat format,
                     Short... dims)
          throws IOException, ANZException
      {
      this(filePrefix, new NIFTIHeader(format, dims));
      }

   /**
    * Create a new image with the given header in memory only.
    *
    * @param header the pre-prepared header for the NIFTI image.
    * @throws ANZException if the image could not be created.
    */
   public NIFTIImage(final NIFTIHeader header)
           throws ANZException
      {
      super(header);
      this.appendAuditInfo("", "image created");
      }

   /**
    * Create a new image file.
    * <p>
    * This constructor initialises the header and pixel data values, which are initially zeroed.
    *
    * @param file   the NIFTI-1 image file to be created.
    * @param header the pre-prepared header for the NIFTI image.
    * @throws IOException  if a file creation error occurs.
    * @throws ANZException if the pixel data could not be erased.
    */
   public NIFTIImage(final File file,
                     final NIFTIHeader header)
           throws IOException, ANZException
      {
      this(file.getPath(), header);
      }

   /**
    * Create a new image file.
    * <p>
    * This constructor initialises the header and pixel data values, which are initially zeroed.
    *
    * @param name   the name/suggested file name of the NIFTI-1 image file to be created.
    * @param header the pre-prepared header for the NIFTI image.
    * @throws IOException  if a file creation error occurs.
    * @throws ANZException if the pixel data could not be erased.
    */
   public NIFTIImage(final String name,
                     final NIFTIHeader header)
           throws IOException, ANZException
      {
      // set the preference for one-file vs two-file, and compression, based on the file name
      boolean oneFile = getPreferredNIFTIOneFile();
      boolean isCompressed = getPreferredCompressed();
      String nameLC = name.toLowerCase();
      // An explicit .nii or .nii.gz name overrides the preference and forces one-file, and .nii.gz
      // also forces compression. A plain .nii does not turn compression off, so the preferred
      // compression still applies.
      if (nameLC.endsWith(EXTENSION) || nameLC.endsWith(COMPRESSED_EXTENSION))
         {
         oneFile = true;
         if (nameLC.endsWith(COMPRESSED_EXTENSION))
            {
            isCompressed = true;
            }
         }
      else
         {
         // Analyze-style names force two-file. As above, only a .gz ending changes compression,
         // and otherwise the preference stands. Any other name keeps both preferred settings.
         if (nameLC.endsWith(".img") ||
             nameLC.endsWith(".hdr") ||
             nameLC.endsWith(".img.gz") ||
             nameLC.endsWith(".hdr.gz"))
            {
            oneFile = false;
            if (nameLC.endsWith(".img.gz") ||
                nameLC.endsWith(".hdr.gz"))
               {
               isCompressed = true;
               }
            }
         }

      final String fileNamePrefix = stripExtension(name);
      // The header is rebuilt under the stripped prefix with the layout and compression chosen
      // above. The one-file branch below relies on this header's raf.
      this.header = new NIFTIHeader(fileNamePrefix, header, oneFile, isCompressed);

      // the pixel array will be written later - but we must reserve the space now...
      long nPixelBytes = (long)this.getNPixels() * header.dataType.getPixelDataType().getBitsPerPixel() / 8L;
      // Bits are rounded up to whole bytes. 100 one-bit pixels are 12 full bytes plus 4 bits, so
      // 13 bytes are reserved. 64x48x12 FLOAT pixels are 36864 x 32 / 8 = 147456 bytes, with no
      // remainder.
      if ((long)this.getNPixels() * header.dataType.getPixelDataType().getBitsPerPixel() % 8L != 0L)
         {
         nPixelBytes += 1L; // extra byte to contain remaining bits of pixel data for BINARY type
         }

      final String headerFName;
      final String imageFName;
      if (oneFile)
         {
         headerFName = fileNamePrefix + EXTENSION;
         imageFName = headerFName;
         }
      else
         {
         headerFName = fileNamePrefix + ".hdr";
         imageFName = fileNamePrefix + ".img";
         }
      // When compressed, .gz is appended to the names on disk. For example, prefix "scan" with
      // two-file compressed output gives scan.hdr.gz and scan.img.gz.
      final String finalFileName = isCompressed ? headerFName + ".gz" : headerFName;
      final String finalImageFileName = isCompressed ? imageFName + ".gz" : imageFName;

      try
         {
         // A name that cannot be resolved to a canonical path fails creation here, before any
         // pixel file is opened.
         this.setSuggestedFileName(new File(finalFileName).getCanonicalPath());
         }
      catch (IOException ioe)
         {
         throw new ANZException(ioe.getMessage());
         }

      // if the pixel data is compressed, the new file handle will not be used to write
      // the pixel data - so just initialise the pix array directly
      if (this.header.isCompressed())
         {
         // A gzip file cannot be written in place, so no file space is reserved. The zeroed pixels
         // are held in memory only.
         try
            {
            this.pixArray = PixArray.getInstance(this.header.dataType.getPixelDataType(), this.getNDim(), this.getDims());
            }
         catch (MultiSliceImageException msie)
            {
            throw new ANZException(msie.getMessage());
            }
         }
      else
         {
         try
            {
            if (oneFile)
               {
               // The header has already opened the .nii file, and the pixel data shares that
               // handle and so that file.
               this.randomAccessFile = this.header.raf;
               // In a one-file image the pixel data follows the header in the same file. 352 is
               // the first byte past the 348-byte NIfTI-1 header and its 4-byte extension flag, so
               // the zeroed pixels are written from there.
               this.randomAccessFile.seek(352L);
               if (ANZDebug.isOn())
                  {
                  System.err.println("ANZDebug: seek() to pixel data offset " + this.randomAccessFile.getFilePointer());
                  }
               }
            else
               {
               // In the two-file layout the pixel data goes in its own .img file. Opening it with
               // "rw" creates the file if it is absent.
               this.randomAccessFile = new RandomAccessFile(new File(finalImageFileName), "rw");
               }
            }
         catch (IOException ioe)
            {
            throw new IOException("I/O error while creating NIFTI image: " + ioe.getMessage());
            }

         try
            {
            if (ANZDebug.isOn())
               {
               System.err.println("ANZDebug: initialising pixel data at offset " + this.randomAccessFile.getFilePointer() + " into file");
               }

            // write zeroed pixel data to the file
            byte[] pixData = new byte[512]; // efficient buffer used for zeroes
            int sliceLength = 512; // write in blocks of at most 512 bytes
            // Zeros are written in pieces of at most 512 bytes from one shared buffer, so a large
            // image needs no buffer of its own size. 1000 bytes go out as 512 then 488; 147456
            // bytes go out as 288 full blocks.
            while (nPixelBytes > 0)
               {
               if (nPixelBytes > 512)
                  {
                  sliceLength = 512;
                  }
               else
                  {
                  sliceLength = (int)nPixelBytes;
                  }
               this.randomAccessFile.write(pixData, 0, sliceLength);
               nPixelBytes -= sliceLength;
               }
            }
         catch (IOException ioe)
            {
            throw new IOException("I/O error while creating image data: " + ioe.getMessage());
            }
         }

      // clear the voxel offset, regardless of the image type
      this.header.voxOffset = null;
      this.appendAuditInfo("", "image created");
      }

   /**
    * Open an NIFTI header and pixel data for reading and/or writing.
    * The header is read from the appropriate ".nii", or ".nii.gz" file. If the file appears to be a
    * NIFTI-1 two-file format image, the pixel data is found from the associated .img or .img.gz file.
    * <p>
    * One of the following file access modes is allowed:
    * <ul>
    * <li>"r" - read access only.</li>
    * <li>"rw" - read and write access.</li>
    * </ul>
    *
    * @param name the file name prefix of the NIFTI-1 image.
    * @param mode the file opening mode, either "r" or "rw".
    * @throws MultiSliceImageException if an error occurs - making the object unstable.
    * @throws FileNotFoundException    if the file cannot be found or opened for the specified mode.
    * @throws IOException              if the pixel data cannot be read from the file.
    */
   public NIFTIImage(String name,
                     String mode)
           throws MultiSliceImageException, IOException, FileNotFoundException
      {
      if (ANZDebug.isOn())
         {
         System.err.println("ANZDebug: attempting to open NIFTIImage " + name + " with mode " + mode);
         }
      // Only the exact lowercase strings "r" and "rw" are accepted here. This check is
      // case-sensitive, unlike the read-only checks in the setters.
      if (mode.compareTo("r") == 0 || mode.compareTo("rw") == 0)
         {
         this.mode = mode;
         }
      else
         {
         if (ANZDebug.isOn())
            {
            System.err.println("ANZDebug: invalid open mode for existing NIFTI image: " + mode);
            }
         throw new ANZException("invalid open mode for existing NIFTI image: " + mode);
         }

      String nameLC = name.toLowerCase();

      NIFTIHeader info = null;

      // A name with any known NIFTI or Analyze ending is opened as given, with no fallback to
      // other suffixes. A failure there propagates from openHeader.
      if (nameLC.endsWith(EXTENSION) ||
          nameLC.endsWith(COMPRESSED_EXTENSION) ||
          nameLC.endsWith(".hdr") ||
          nameLC.endsWith(".hdr.gz") ||
          nameLC.endsWith(".img") ||
          nameLC.endsWith(".img.gz"))
         {
         info = openHeader(name, mode);
         }
      else
         {
         // A bare prefix is tried with four suffixes, the preferred layout and compression first.
         // For example, with one-file and compressed preferred, "scan" is tried as scan.nii.gz,
         // scan.nii, scan.hdr.gz, then scan.hdr.
         String[] suffixes = new String[4];
         if (getPreferredNIFTIOneFile())
            {
            if (getPreferredCompressed())
               {
               suffixes[0] = COMPRESSED_EXTENSION;
               suffixes[1] = EXTENSION;
               suffixes[2] = ".hdr.gz";
               suffixes[3] = ".hdr";
               }
            else
               {
               suffixes[0] = EXTENSION;
               suffixes[1] = COMPRESSED_EXTENSION;
               suffixes[2] = ".hdr";
               suffixes[3] = ".hdr.gz";
               }
            }
         else // NOT one file
            {
            if (getPreferredCompressed())
               {
               suffixes[0] = ".hdr.gz";
               suffixes[1] = ".hdr";
               suffixes[2] = COMPRESSED_EXTENSION;
               suffixes[3] = EXTENSION;
               }
            else
               {
               suffixes[0] = ".hdr";
               suffixes[1] = ".hdr.gz";
               suffixes[2] = EXTENSION;
               suffixes[3] = COMPRESSED_EXTENSION;
               }
            }
         // attempt to read all possible file suffixes
         for (String suffix : suffixes)
            {
            final String tentativeName = name + suffix;
            // The first suffix whose header opens wins. A missing or unreadable candidate is only
            // logged, so the next one is tried.
            try
               {
               info = openHeader(tentativeName, mode);
               break;
               }
            catch (ANZException nae)
               {
               if (ANZDebug.isOn())
                  {
                  System.err.println("ANZDebug: attempting to open NIFTIHeader " + tentativeName + " threw " + nae.toString());
                  // intercept any exceptions - keep trying
                  }
               }
            catch (FileNotFoundException fne)
               {
               if (ANZDebug.isOn())
                  {
                  System.err.println("ANZDebug: attempting to open NIFTIHeader " + tentativeName + " threw " + fne.toString());
                  // intercept any exceptions - keep trying
                  }
               }
            }
         }

      // This is reached without a header only when every suffix in the search failed.
      if (info == null)
         {
         throw new FileNotFoundException("NIFTI-1 image " + name + " not found");
         }

      this.header = info;

      final String filenamePrefix;
      final String fileName;
      // strip out any off the extension bits, if the file name contained the file extension
      filenamePrefix = stripExtension(name);

      // now get the pixel data
      final boolean isCompressed = this.header.isCompressed();
      if (((NIFTIHeader)this.header).isNIFTIOneFile())
         {
         DataInputStream is = null;

         // if we're gzipped (as indicated by the header), then the name of the file must have ended in .nii.gz
         if (isCompressed)
            {
            // Compressed one-file data is read completely into memory now, so later pixel access
            // needs no file handle.
            try
               {
               // The lowercase .nii.gz name is preferred; the uppercase form is tried only when
               // the lowercase file does not exist.
               if ((new File(filenamePrefix + COMPRESSED_EXTENSION)).exists())
                  {
                  is = new DataInputStream(new GZIPInputStream(new FileInputStream(filenamePrefix + COMPRESSED_EXTENSION)));
                  }
               else
                  if ((new File(filenamePrefix + COMPRESSED_UPPERCASE_EXTENSION)).exists())
                     {
                     is = new DataInputStream(new GZIPInputStream(new FileInputStream(filenamePrefix + COMPRESSED_UPPERCASE_EXTENSION)));
                     }
               // Only prefix.nii.gz and its uppercase form are looked for. Any other spelling of
               // the data file ends here.
               if (is == null)
                  {
                  throw new ANZException("compressed image data for " + filenamePrefix + " does not exist");
                  }

               // read past the header to reach the pixel data
               NIFTIHeader dummyInfo = new NIFTIHeader(is, true);
               if (ANZDebug.isOn())
                  {
                  System.err.println("ANZDebug: read NIFTIHeader: " + dummyInfo);
                  }
               // A gzip stream cannot seek, which is why the header above was parsed again on a
               // fresh stream: that moves the stream to the first pixel byte before the pixels are
               // read.
               this.pixArray = PixArray.getInstance(this.getPixelDataType(),
                                                    is,
                                                    this.header.byteOrder,
                                                    this.getNDim(),
                                                    this.getDims());
               is.close();
               }
            catch (IOException ioe)
               {
               throw new IOException("for compressed image data: " + ioe.getMessage(), ioe);
               }
            catch (MultiSliceImageException msie)
               {
               throw new ANZException("error reading compressed image data: " + msie.getMessage(), msie);
               }
            }
         else // not compressed
            {
            // Uncompressed one-file pixels are not loaded here. Reads and writes go through the
            // file handle the header already holds.
            this.randomAccessFile = this.header.raf;
            if (ANZDebug.isOn())
               {
               System.err.println("ANZDebug: setting randomAccessFile from NIFTIHeader: " + this.randomAccessFile);
               }
            }
         }
      else // NIFTI-1 two-file format
         {
         // Two-file pixel data is located from the prefix and the header's compression flag, in
         // the .img or .img.gz file.
         super.loadPixelData(filenamePrefix, this.mode, isCompressed);
         }


      // now see if there is a colour mapping
      try
         {
         // A colour mapping is optional. Failing to read one does not fail the open.
         this.colourMapping = new ANZColourMapping(filenamePrefix);
         }
      catch (ANZException ae)
         { // this is OK - there is no colour mapping
         }
      catch (IOException ioe)
         { // this is also OK - there is no colour mapping
         }

      // The suggested name always uses the lowercase extension for the layout and compression
      // recorded in the header, whatever spelling was opened. A path that cannot be made canonical
      // falls back to the absolute path.
      if (((NIFTIHeader)this.header).isNIFTIOneFile())
         {
         if (((NIFTIHeader)this.header).isCompressed())
            {
            fileName = filenamePrefix + COMPRESSED_EXTENSION;
            }
         else
            {
            fileName = filenamePrefix + EXTENSION;
            }
         try
            {
            this.setSuggestedFileName(new File(fileName).getCanonicalPath());
            }
         catch (IOException ioe)
            {
            this.setSuggestedFileName(new File(fileName).getAbsolutePath());
            }
         }
      else
         {
         if (((NIFTIHeader)this.header).isCompressed())
            {
            fileName = filenamePrefix + ".hdr.gz";
            }
         else
            {
            fileName = filenamePrefix + ".hdr";
            }
         try
            {
            this.setSuggestedFileName(new File(fileName).getCanonicalPath());
            }
         catch (IOException ioe)
            {
            this.setSuggestedFileName(new File(fileName).getAbsolutePath());
            }
         }
      if (ANZDebug.isOn())
         {
         System.err.println("ANZDebug: opened NIFTI image");
         }
      }

   /**
    * Open the NIFTI header from the named file.
    *
    * @param name name of the file to be opened.
    * @param mode NIFTI open mode.
    * @return the resultant NIFTI header.
    * @throws ANZException          if the file is not a valid NIFTI image.
    * @throws FileNotFoundException if the file couldn't be opened for the specified mode.
    */
   private NIFTIHeader openHeader(final String name,
                                  final String mode)
           throws ANZException, FileNotFoundException
      {
      if (ANZDebug.isOn())
         {
         System.err.println("ANZDebug: opening header from file " + name);
         }
      // Only an all-lowercase or all-uppercase .gz ending selects the gzip path. Any other name is
      // opened as an uncompressed header in the given mode.
      if (name.endsWith(".gz") || name.endsWith(".GZ"))
         { // .gz extension - open gzipped file
         InputStream gzippedIS = null;
         try
            {
            gzippedIS = new GZIPInputStream(new FileInputStream(name));
            if (ANZDebug.isOn())
               {
               System.err.println("ANZDebug: reading NIFTIHeader from gzipped file " + name);
               }
            // The gzip stream is used only for the header and is closed in finally. Pixel data is
            // read later from a fresh stream.
            return new NIFTIHeader(gzippedIS, true);
            }
         catch (IOException ioe1)
            {
            if (ANZDebug.isOn())
               {
               System.err.println("ANZDebug: attempting to open gzipped NIFTIHeader " + name + " threw " +
                                  ioe1.toString());
               }
            // I/O errors become ANZException so that the suffix search in the opening constructor
            // treats a bad gzip file like any other failed candidate.
            throw new ANZException(ioe1.getMessage());
            }
         finally
            {
            if (gzippedIS != null)
               {
               try
                  {
                  gzippedIS.close();
                  }
               catch (IOException ioe)
                  {
                  }
               }
            }
         }

      // if we get here, we are not gzipped
      else
         return new NIFTIHeader(name, mode);
      }

   /**
    * Copies this image into imageType with nSlices slices, written under name, or in memory when
    * name is null. Geometry, title and pixel values are copied. Types other than NIFTI, UNC and
    * Analyze 7.5 are rejected.
    */
   @Override
   public com.velsavia.multisliceimage.MultiSliceImage getInstance(final String name,
                                                                  final Class imageType,
                                                                  final int nSlices)
           throws IOException, MultiSliceImageException
      {
      final com.velsavia.multisliceimage.MultiSliceImage outputImage;

      try
         {
         if (this.getClass().equals(imageType))
            {
            try
               {
               // For the same type and slice count with a name, the image is written there and
               // reopened read-write. Without a name, the copy is a clone.
               if (nSlices == this.getTotalNSlices())
                  {
                  if (name != null)
                     {
                     this.write(name);
                     // write() keeps the header's layout, so the files are found by their prefix
                     outputImage = new NIFTIImage(stripExtension(name), "rw");
                     }
                  else
                     {
                     outputImage = (MultiSliceImage)this.clone();
                     }
                  }
               else // we want to change the number of slices
                  {
                  // To change the slice count, the header is cloned and given the new slice count,
                  // keeping columns and rows. Only slices present in both images are copied:
                  // asking for 20 slices from a 12-slice image copies 12.
                  final NIFTIHeader outputHeader = (NIFTIHeader)this.header.clone();
                  outputHeader.setDims((short)this.header.getNCols(),
                                       (short)this.header.getNRows(),
                                       (short)nSlices);
                  if (name != null)
                     {
                     outputImage = new NIFTIImage(name, outputHeader);
                     }
                  else
                     {
                     outputImage = new NIFTIImage(outputHeader);
                     }
                  // copy the slices into the new image
                  for (int s = 0; s < nSlices && s < this.getTotalNSlices(); ++s)
                     {
                     outputImage.putSlice(this.getSlice(s), s);
                     }
                  }
               }
            catch (FileNotFoundException fnfe)
               {
               throw new MultiSliceImageException(fnfe.getMessage(), fnfe);
               }
            catch (CloneNotSupportedException cnse)
               { // this can't happen
               throw new InternalError(cnse.getMessage());
               }
            }
         else
            if (imageType == UNCImage.class)
               {
               int dims;
               if (this.getNFrames() == 1)
                  { // save as volume image
                  dims = 3;
                  }
               else
                  {
                  dims = 4;
                  }

               // UNC dimensions are listed slowest-varying first, so a time series is frames,
               // slices, rows, columns. Unused entries stay 0.
               final int[] uncDims = new int[10];
               if (dims == 4)
                  { // time series
                  uncDims[0] = this.getNFrames();
                  uncDims[1] = this.getNSlices();
                  uncDims[2] = this.getNRows();
                  uncDims[3] = this.getNCols();
                  }
               // not a time series
               else
                  {
                  // A single-frame image asked for with one slice becomes a 2-D UNC image of rows
                  // by columns.
                  if (nSlices == 1)
                     { // single slice
                     dims = 2;
                     uncDims[0] = this.getNRows();
                     uncDims[1] = this.getNCols();
                     }
                  else
                     { // more than one slice
                     dims = 3;
                     uncDims[0] = this.getNSlices();
                     uncDims[1] = this.getNRows();
                     uncDims[2] = this.getNCols();
                     }
                  }

               if (name != null)
                  {
                  outputImage = new UNCImage(name,
                                             UNCPixFormat.getFormat(this.getPixelDataType()),
                                             dims,
                                             uncDims);
                  }
               else
                  {
                  outputImage = new UNCImage(UNCPixFormat.getFormat(this.getPixelDataType()),
                                             dims, uncDims);
                  }
               }
            else
               if (imageType == Analyze75Image.class)
                  {
                  if (name != null)
                     {
                     outputImage = new Analyze75Image(name,
                                                      (short)this.getNCols(),
                                                      (short)this.getNRows(),
                                                      (short)this.getNSlices(),
                                                      (short)this.getNFrames(),
                                                      this.getDataType());
                     }
                  else
                     {
                     outputImage = new Analyze75Image((short)this.getNCols(),
                                                      (short)this.getNRows(),
                                                      (short)this.getNSlices(),
                                                      (short)this.getNFrames(),
                                                      this.getDataType());
                     }
                  }
               else
                  {
                  throw new MultiSliceImageException("cannot save NIFTI image in " + imageType.getSimpleName() + " format");
                  }

         // Each geometry and timing value is copied on its own. A value that is unset, or rejected
         // by the output format, is skipped without stopping the rest.
         try
            {
            outputImage.setPixelXSize(this.getPixelXSize());
            }
         catch (ParameterNotSetException pnse)
            {
            }
         catch (MultiSliceImageException msie)
            {
            }
         try
            {
            outputImage.setPixelYSize(this.getPixelYSize());
            }
         catch (ParameterNotSetException pnse)
            {
            }
         catch (MultiSliceImageException msie)
            {
            }
         try
            {
            outputImage.setPixelZSize(this.getPixelZSize());
            }
         catch (ParameterNotSetException pnse)
            {
            }
         catch (MultiSliceImageException msie)
            {
            }
         try
            {
            outputImage.setTimeBetweenFrames(this.getTimeBetweenFrames());
            }
         catch (ParameterNotSetException pnse)
            {
            }
         catch (MultiSliceImageException msie)
            {
            }
         try
            {
            outputImage.setImagePositionPatient(this.getImagePositionPatient());
            }
         catch (MultiSliceImageException msie)
            {
            }
         try
            {
            outputImage.setImageOrientationPatient(this.getImageOrientationPatient());
            }
         catch (MultiSliceImageException msie)
            {
            }
         outputImage.setTitle(this.getTitle());

         // for each slice, get the pixel info
         for (int n = 0; n < nSlices && n < this.getTotalNSlices(); ++n)
            { // outputSlice
            // Pixel values are converted to the output pixel type slice by slice. Slices beyond
            // either image's count are not copied.
            Object thisSlice = this.getSlice(n);
            outputImage.putSlice(this.getPixelDataType().coerce(thisSlice, outputImage.getPixelDataType(), true), n);
            }

         }
      catch (InvalidImageException e)
         {
         throw new MultiSliceImageException(e.getMessage(), e);
         }
      return outputImage;
      }

   /**
    * Determine whether there is existing image data under the specified name.
    *
    * @param name the file name prefix of the image.
    * @return TRUE if image data already exists.
    */
   public static boolean imageExists(String name)
      {
      // A trailing .nii, in any case, is removed before testing. The prefix then counts as
      // existing if ANZImage.imageExists finds it, or if a .nii or .NII file exists.
      if (name.toLowerCase().endsWith(EXTENSION))
         {
         name = name.substring(0, name.length() - EXTENSION.length());
         }
      return ANZImage.imageExists(name) ||
             new File(name + EXTENSION).exists() ||
             new File(name + UPPERCASE_EXTENSION).exists();
      }

   /**
    * Write the image to the given file.
    *
    * @param name the name/prefix of the file.
    * @throws IOException              if an I/O error occurs while writing the file.
    * @throws MultiSliceImageException if an error occurs writing the image.
    */
   @Override
   public void write(String name)
           throws IOException, MultiSliceImageException
      {
      // The name is reduced to its prefix. A suggested file name is set only when none exists yet,
      // so an earlier one is kept.
      name = stripExtension(name);
      if (this.getSuggestedFileName() == null)
         {
         this.setSuggestedFileName(name);
         }

      final File file;
      if (((NIFTIHeader)this.header).isNIFTIOneFile())
         {
         // One-file output here is always the uncompressed .nii file, whatever the header's
         // compression flag. Within this class, a gzipped one-file image is produced only by
         // close().
         file = new File(name + EXTENSION);
         // check that we can open the file
         try
            {
            // Resolving the canonical path only checks that the name is usable; the result is not
            // kept.
            file.getCanonicalPath();
            }
         catch (IOException ioe)
            {
            throw new IOException("invalid file name: " + ioe.getMessage());
            }
         // header and pixel data are written to the same file
         DataOutputStream headerOutputStream = new DataOutputStream(new FileOutputStream(file));

         // write the header
         ((NIFTIHeader)this.header).write(headerOutputStream);
         if (this.pixArray == null)
            { // not yet loaded from the file - try and transfer them straight from the file
            if (this.randomAccessFile == null)
               {
               throw new ANZException("pixel data not accessible in NIFTIImage.write()");
               }
            // The pixels are read from the open file at the data offset and written out. They are
            // then dropped, so the image stays unloaded as it was.
            this.pixArray = PixArray.getInstance(this.header.dataType.getPixelDataType(),
                                                this.randomAccessFile,
                                                this.header.byteOrder,
                                                this.getFileDataOffset(),
                                                this.getNDim(),
                                                this.getDims());
            pixArray.write(headerOutputStream, this.header.byteOrder);
            this.pixArray = null; // to free up memory again
            }
         else // pixels portion was loaded into memory at some point
            {
            pixArray.write(headerOutputStream, this.header.byteOrder);
            }
         headerOutputStream.close();
         }
      else // not a one-file format
         {
         // Two-file images are written by ANZImage under the stripped prefix.
         super.write(name);
         }
      }

   /**
    * Close the NIFTI image.
    * <p>
    * If the image is a NIFTI-1 one-file type and it has been modified, and
    * the file is to be gzipped, the image is written again in its
    * entirety.
    *
    * @throws IOException              if an I/O error occurs while closing the file.
    * @throws MultiSliceImageException if an error occurs writing the image.
    */
   @Override
   public void close()
           throws IOException, MultiSliceImageException
      {
      // A null header means a previous close() already rewrote the compressed image, so nothing
      // more is done.
      if (this.header != null)
         { // the file has not been closed already
         // do any re-writing of the image, if necessary
         if (((NIFTIHeader)this.header).isNIFTIOneFile() &&  // and we have a one file image
             this.isModified() &&  // we have been modified
             this.header.isCompressed() // and need to be compressed
              )
            { // we need to write the image again
            try
               {
               // A compressed one-file image has no open file, and its pixels live only in memory.
               // A modified one is therefore written whole as prefix.nii.gz, header then pixels,
               // through one gzip stream.
               String name = this.getSuggestedFileName();
               name = stripExtension(name);
               name += EXTENSION + ".gz";
               FileOutputStream fos = new FileOutputStream(name);
               DataOutputStream headerOutputStream = new DataOutputStream(new GZIPOutputStream(fos));
               this.header.write(headerOutputStream);
               pixArray.write(headerOutputStream,
                              this.header.byteOrder);
               // Closing the outer stream finishes the gzip data before the file is closed.
               headerOutputStream.close();
               fos.close();
               // set to null, so that we don't save again later
               this.header = null;
               this.pixArray = null;
               }
            catch (IOException ioe)
               {
               throw new IOException("could not write compressed NIFTI image: " + ioe.getMessage());
               }
            }
         else // don't have to write again - just close the file
            {
            // Unmodified or uncompressed images are closed by ANZImage. Unmodified compressed data
            // is not rewritten.
            super.close();
            }
         } // end if (this.header != null)
      }

   /**
    * Get the intensity rescale for the image.
    *
    * @return a 2-element array of floats containing the existing intensity
    *         rescale. The first element is the slope, and the second
    *         element is the intercept that were applied to the image datum.
    *         I.e. the intensity values are interpreted as: <br>
    *         <code>intensity = slope * datum + intercept</code>.
    */
   @Override
   public float[] getIntensityRescale()
      {
      // A zero slope means no scaling is stored, so the identity 1, 0 is returned. For slope 2 and
      // intercept -10, a datum of 5 reads as 2*5 - 10 = 0.
      if (header.scaleSlope != 0.0f)
         {
         return new float[]{header.scaleSlope, header.scaleIntercept};
         }
      else
         { // scaleSlope == 0.0 - return defaults
         return new float[]{1.0f, 0.0f};
         }
      }

   /**
    * Set the intensity rescale of the image.
    *
    * @param rescale a 2-element array of floats containing the rescale
    *                slope and intercept to be applied to all image datum.
    * @throws MultiSliceImageException if the image was opened read-only.
    */
   @Override
   public void setIntensityRescale(final float[] rescale)
           throws MultiSliceImageException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new MultiSliceImageException("cannot set rescale: image was opened read-only");
         }

      // rescale must hold at least two values: slope, then intercept.
      this.setModified();
      header.scaleSlope = rescale[0];
      header.scaleIntercept = rescale[1];
      }

   @Override
   public String getRescaleUnits()
      {
      // Rescale units are stored in the NIFTI intent name. An empty or missing intent name falls
      // back to the ANZImage units.
      String intentName = this.getIntentName();
      if (intentName == null || intentName.length() == 0)
         {
         return super.getRescaleUnits();
         }
      else
         {
         return intentName;
         }
      }

   @Override
   public void setRescaleUnits(final String rescaleUnits)
           throws MultiSliceImageException
      {
      // Setting units overwrites the intent name, so it fails on read-only images like other
      // header edits.
      this.setIntentName(rescaleUnits);
      }

   @Override
   public String getSimpleName()
      {
      return getCommonName();
      }

   /**
    * Get the common name of the this image format.
    *
    * @return the common name, e.g. "NIFTI-1".
    */
   public static String getCommonName()
      {
      return "NIFTI-1";
      }

   /**
    * Get the qform type of this NIFTI image.
    *
    * @return the qform type of this NIFTI image.
    */
   public NIFTIXForm getQForm()
      {
      return ((NIFTIHeader)header).qForm;
      }

   /**
    * Set the qform type of this NIFTI image.
    *
    * @param qForm the new qform type for this NIFTI image.
    * @throws ANZException if the image was opened read-only.
    */
   public void setQForm(NIFTIXForm qForm)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set qform: image was opened read-only");
         }

      // Each header edit marks the image modified. close() uses that flag to decide whether a
      // compressed one-file image is rewritten.
      this.setModified();
      ((NIFTIHeader)header).qForm = qForm;
      }

   /**
    * Get the sform type of this NIFTI image.
    *
    * @return the sform type of this NIFTI image.
    */
   public NIFTIXForm getSForm()
      {
      return ((NIFTIHeader)header).sForm;
      }

   /**
    * Set the sform type of this NIFTI image.
    *
    * @param sForm the new sform type for this NIFTI image.
    * @throws ANZException if the image was opened read-only.
    */
   public void setSForm(NIFTIXForm sForm)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set sform: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).sForm = sForm;
      }


   /**
    * Get the sform affine transformation of this image.
    *
    * @return the sform affine transform.
    * @throws ParameterNotSetException if the sform matrix was not defined in the image file.
    */
   public AffineTransform3D getSFormAffineTransform()
       throws ParameterNotSetException
      {
      return ((NIFTIHeader)header).getSFormAffineTransform();
      }

   /**
    * Set the sform affine transformation of this image.
    * <p>
    * Note that this mechanism is not applicable to objects opened read-only.
    *
    * @param transform the new sform affine transformation.
    * @throws ANZException if the image was opened read-only.
    */
   void setSFormAffineTransform(AffineTransform3D transform)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot affine transform: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).setSFormAffineTransform(transform);
      }

   /**
    * Set units of x, y and z.
    *
    * @param xyzUnits the units of x, y and z of this image.
    * @throws ANZException if the image was opened read-only.
    */
   void setXYUnits(XYZUnits xyzUnits)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot xyz units: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).xyzUnits = xyzUnits;
      }

   /**
    * Set units of t.
    *
    * @param tUnits the units of t of this image.
    * @throws ANZException if the image was opened read-only.
    */
   void setTUnits(TUnits tUnits)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot t units: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).tUnits = tUnits;
      }

   /**
    * Get the slice order parameter.
    *
    * @return the slice order parameter.
    */
   SliceOrder getSliceOrder()
      {
      return ((NIFTIHeader)header).sliceOrder;
      }

   /**
    * Set the slice order parameter.
    *
    * @param sliceOrder the slice order parameter
    * @throws ANZException if the image was opened read-only.
    */
   void setSliceOrder(SliceOrder sliceOrder)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set slice order: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).sliceOrder = sliceOrder;
      }

   /**
    * Get the start slice parameter.
    *
    * @return the start slice parameter.
    */
   short getSliceStart()
      {
      return ((NIFTIHeader)header).sliceStart;
      }

   /**
    * Set the start slice parameter.
    *
    * @param sliceStart the start slice
    * @throws ANZException if the image was opened read-only.
    */
   void setSliceStart(short sliceStart)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set slice start: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).sliceStart = sliceStart;
      }

   /**
    * Get the end slice parameter.
    *
    * @return the end slice parameter.
    */
   short getSliceEnd()
      {
      return ((NIFTIHeader)header).sliceEnd;
      }

   /**
    * Set the end slice parameter.
    *
    * @param sliceEnd the end slice
    * @throws ANZException if the image was opened read-only.
    */
   void setSliceEnd(short sliceEnd)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set slice end: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).sliceEnd = sliceEnd;
      }

   /**
    * Get the intent parameters.
    *
    * @return a three-element array of floats.
    * @see #setIntentParameters(float, float, float)
    */
   float[] getIntentParameters()
      {
      return new float[]{((NIFTIHeader)header).intentP1,
                         ((NIFTIHeader)header).intentP2,
                         ((NIFTIHeader)header).intentP3};
      }

   /**
    * Set the intent parameters for this image.
    * <p>
    * These parameters are intended for passing values to functions defined by the intent
    * code (see {@link #setIntent(NIFTIIntent)}).
    * <p>
    * Note that this mechanism is not applicable to objects opened read-only.
    *
    * @param intentP1 the intent first parameter.
    * @param intentP2 the intent second parameter.
    * @param intentP3 the intent third parameter.
    */
   void setIntentParameters(float intentP1,
                            float intentP2,
                            float intentP3)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set intent parameters: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).intentP1 = intentP1;
      ((NIFTIHeader)header).intentP2 = intentP2;
      ((NIFTIHeader)header).intentP3 = intentP3;
      }

   /**
    * Get the intent of this NIFTI image.
    *
    * @return the intent of this NIFTI image.
    */
   public NIFTIIntent getIntent()
      {
      return ((NIFTIHeader)header).intent;
      }

   /**
    * Set the intent of this NIFTI image.
    *
    * @param intent the new intent for this NIFTI image.
    * @throws ANZException if the image was opened read-only.
    */
   public void setIntent(NIFTIIntent intent)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set intent: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).intent = intent;
      }

   /**
    * Get the intent name of this NIFTI image.
    *
    * @return the intent name of this NIFTI image.
    */
   String getIntentName()
      {
      return ((NIFTIHeader)header).getIntentName();
      }

   /**
    * Set the intent name of this NIFTI image.
    *
    * @param intentName the new intent name for this image.
    * @throws ANZException if the image was opened read-only.
    */
   void setIntentName(String intentName)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set intent name: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).setIntentName(intentName);
      }

   /**
    * Get the slice duration.
    *
    * @return the slice duration.
    */
   float getSliceDuration()
      {
      return ((NIFTIHeader)header).sliceDuration;
      }

   /**
    * Set the slice duration.
    *
    * @param sliceDuration the slice duration.
    * @throws ANZException if the image was opened read-only.
    */
   void setSliceDuration(float sliceDuration)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set slice duration: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).sliceDuration = sliceDuration;
      }

   /**
    * Get the time offset.
    *
    * @return the time offset.
    */
   float getTOffset()
      {
      return ((NIFTIHeader)header).tOffset;
      }

   /**
    * Set the time offset.
    *
    * @param tOffset the time offset.
    * @throws ANZException if the image was opened read-only.
    */
   void setTOffset(float tOffset)
           throws ANZException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot set time offset: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).tOffset = tOffset;
      }

   @Override
   public PatientPosition getPatientPosition()
      {
      try
         {
         // A missing Patient_Position entry reads as UNKNOWN rather than failing.
         return PatientPosition.fromName(this.getInfo("Patient_Position"));
         }
      catch (InfoNotFoundException infe)
         {
         return PatientPosition.UNKNOWN;
         }
      }

   @Override
   public void setPatientPosition(final PatientPosition position)
           throws MultiSliceImageException
      {
      this.putInfo("Patient_Position", position.toString());
      }

   @Override
   public void setScanDate(final Date date)
      {
      try
         {
         // Setters that swallow MultiSliceImageException, like this one, silently do nothing on a
         // read-only image, because putInfo refuses it.
         this.putInfo("Scan_Date", SCAN_DATE_FORMAT.format(date));
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public void setPulseSequence(final String sequence)
      {
      try
         {
         this.putInfo("Pulse_Sequence", sequence.toString());
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public void setScanningSequence(final ScanningSequence sequence)
      {
      try
         {
         this.putInfo("Scanning_Sequence", sequence.toString());
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public void setSequenceVariant(final SequenceVariant variant)
      {
      try
         {
         this.putInfo("Sequence_Variant", variant.toString());
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public float getSliceThickness()
           throws ParameterNotSetException
      {
      try
         {
         // Values are stored as text in the info list. Text that does not parse as a float is
         // reported as not set.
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

   @Override
   public void setSliceThickness(final float thickness)
           throws MultiSliceImageException
      {
      this.putInfo("Slice_Thickness_mm", thickness);
      }

   @Override
   public Modality getModality()
      {
      try
         {
         // Missing or unrecognised modality text gives OTHER.
         return Modality.fromName(this.getInfo("Modality"));
         }
      catch (InfoNotFoundException infe)
         {
         return Modality.OTHER;
         }
      catch (InvalidArgumentException iae)
         {
         return Modality.OTHER;
         }
      }

   @Override
   public void setModality(final Modality modality)
      {
      try
         {
         this.putInfo("Modality", modality.toString());
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter
      }

   @Override
   public float getScanTR()
           throws ParameterNotSetException
      {
      try
         {
         return Float.parseFloat(this.getInfo("Repetition_Time"));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("TR not found");
         }
      catch (NumberFormatException nfe)
         {
         throw new ParameterNotSetException("bad TR in image");
         }
      }

   @Override
   public void setScanTR(float tr)
      {
      try
         {
         this.putInfo("Repetition_Time", tr);
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public float getScanTI()
           throws ParameterNotSetException
      {
      try
         {
         return Float.parseFloat(this.getInfo("Inversion_Time"));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("TI not found");
         }
      catch (NumberFormatException nfe)
         {
         throw new ParameterNotSetException("bad TI in image");
         }
      }

   @Override
   public void setScanTI(float ti)
      {
      try
         {
         this.putInfo("Inversion_Time", ti);
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public float getScanTE()
           throws ParameterNotSetException
      {
      try
         {
         return Float.parseFloat(this.getInfo("Echo_Time"));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("TE not found");
         }
      catch (NumberFormatException nfe)
         {
         throw new ParameterNotSetException("bad TE in image");
         }
      }

   @Override
   public void setScanTE(float te)
      {
      try
         {
         this.putInfo("Echo_Time", te);
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public float getScanTE(int slice)
           throws ParameterNotSetException, IndexOutOfBoundsException
      {
      try
         {
         // A global Echo_Time takes precedence over any per-slice value.
         return getScanTE(); // see if there is a global value
         }
      catch (ParameterNotSetException pnse)
         {
         } // not there
      // Per-slice values sit on dimension nDim-3: dimension 0 for a 3-D image, 1 for a 4-D image.
      // A 2-D image gives -1, which is mapped to dimension 0, where only slice 0 is valid.
      int lastDim = this.getNDim() - 3;
      try
         {
         if (lastDim < 0)
            {
            if (slice != 0)
               {
               throw new IndexOutOfBoundsException("invalid slice number");
               }
            if (lastDim != -1)
               {
               throw new IndexOutOfBoundsException("not a planar image");
               }
            lastDim = 0;
            }
         return Float.parseFloat(this.getInfo("Echo_Time", lastDim, slice));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("flip angle not found");
         }
      catch (NumberFormatException nfe)
         {
         throw new ParameterNotSetException("bad flip angle in image");
         }
      }

   @Override
   public void setScanTE(final float te, final int slice)
      {
      try
         {
         // This uses the same mapping as getScanTE(int): a 2-D image stores slice 0 on dimension
         // 0. A rejected dimension or slice is silently dropped.
         int lastDim = this.getNDim() - 3;
         if (lastDim < 0 && slice == 0 && lastDim == -1) // planar image & slice 0
            {
            lastDim = 0;
            }
         this.putInfo("Echo_Time", te, lastDim, slice);
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public float getFlipAngle()
           throws ParameterNotSetException
      {
      try
         {
         return Float.parseFloat(this.getInfo("Flip_Angle"));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("flip angle not found");
         }
      catch (NumberFormatException nfe)
         {
         throw new ParameterNotSetException("bad flip angle in image");
         }
      }

   @Override
   public void setFlipAngle(final float angle)
      {
      try
         {
         this.putInfo("Flip_Angle", angle);
         }
      catch (MultiSliceImageException msie)
         {
         } // error doesn't matter here
      }

   @Override
   public String getPatientName()
      {
      try
         {
         return getInfo("Patient_Name");
         }
      catch (InfoNotFoundException infe)
         {
         return (String)null;
         }
      }

   @Override
   public void setPatientName(final String name)
      {
      try
         {
         this.putInfo("Patient_Name", name);
         }
      catch (MultiSliceImageException msie)
         {
         }
      }

   @Override
   public String getPatientID()
      {
      try
         {
         return getInfo("Patient_ID");
         }
      catch (InfoNotFoundException infe)
         {
         return (String)null;
         }
      }

   @Override
   public void setPatientID(final String id)
      {
      try
         {
         this.putInfo("Patient_ID", id);
         }
      catch (MultiSliceImageException msie)
         {
         }
      }

   @Override
   public Date getPatientDoB()
      {
      try
         {
         // Dates are stored as formatted text. Missing or unparsable text gives null.
         return DATE_FORMAT.parse(this.getInfo("Patient_Birth_Date"));
         }
      catch (InfoNotFoundException infe)
         {
         return (Date)null;
         }
      catch (ParseException pe)
         {
         return (Date)null;
         }
      }

   @Override
   public void setPatientDoB(final Date date)
      {
      try
         {
         this.putInfo("Patient_Birth_Date", DATE_FORMAT.format(date));
         }
      catch (MultiSliceImageException msie)
         {
         }
      }

   @Override
   public Date getScanDate()
      {
      try
         {
         return SCAN_DATE_FORMAT.parse(this.getInfo("Scan_Date"));
         }
      catch (InfoNotFoundException infe)
         {
         return (Date)null;
         }
      catch (ParseException pe)
         {
         return (Date)null;
         }
      }

   @Override
   public String getPulseSequence()
           throws ParameterNotSetException
      {
      try
         {
         return this.getInfo("Pulse_Sequence");
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("pulse sequence not found");
         }
      }

   @Override
   public ScanningSequence getScanningSequence()
           throws ParameterNotSetException
      {
      try
         {
         // The stored text must match an enum constant name exactly. Anything else is reported as
         // not set.
         return ScanningSequence.valueOf(ScanningSequence.class, this.getInfo("Scanning_Sequence"));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("scanning sequence not found");
         }
      catch (IllegalArgumentException iae)
         {
         throw new ParameterNotSetException("invalid scanning sequence");
         }
      }

   @Override
   public SequenceVariant getSequenceVariant()
           throws ParameterNotSetException
      {
      try
         {
         return SequenceVariant.valueOf(SequenceVariant.class, this.getInfo("Sequence_Variant"));
         }
      catch (InfoNotFoundException infe)
         {
         throw new ParameterNotSetException("sequence variant not found");
         }
      catch (IllegalArgumentException iae)
         {
         throw new ParameterNotSetException("invalid sequence variant");
         }
      }

   @Override
   public void appendAuditInfo(final String company,
                               final String info)
      {
      // Each audit entry gets its own key from a new ActionHistoryItem, with the company appended
      // when given. Failures, such as a read-only image, are ignored.
      ActionHistoryItem item = new ActionHistoryItem("Audit info added");
      String key = item.toString();
      if (company != null && company.length() != 0)
         {
         key += " " + company;
         }
      try
         {
         this.putInfo(key, info);
         }
      catch (MultiSliceImageException msie)
         {
         }
      }

   @Override
   public void putInfo(final String key,
                       final int value)
           throws MultiSliceImageException
      {
      this.putInfo(key, Integer.toString(value));
      }

   @Override
   public void putInfo(final String key,
                       final float value)
           throws MultiSliceImageException
      {
      this.putInfo(key, Float.toString(value));
      }

   @Override
   public void putInfo(final String key,
                       final String value)
           throws MultiSliceImageException
      {
      // Info lives only in a NIFTI header. For any other header this call does nothing.
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new MultiSliceImageException("cannot put info: image was opened read-only");
            }

         this.setModified();
         ((NIFTIHeader)header).putInfo(key, value);
         }
      }

   @Override
   public void putInfo(String key,
                       int value,
                       int dim,
                       int element)
           throws MultiSliceImageException
      {
      this.putInfo(key, Integer.toString(value), dim, element);
      }

   @Override
   public void putInfo(String key,
                       float value,
                       int dim,
                       int element)
           throws MultiSliceImageException
      {
      this.putInfo(key, Float.toString(value), dim, element);
      }

   @Override
   public void putInfo(String key,
                       String value,
                       int dim,
                       int element)
           throws MultiSliceImageException
      {
      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new MultiSliceImageException("cannot put info: image was opened read-only");
         }

      // The image is marked modified before the dimension and element are checked, so a rejected
      // call still marks it.
      this.setModified();
      // dim must be in [0, nDim) and element in [0, dims[dim]). For dims 64, 48, 12, dimension 2
      // accepts elements 0 to 11.
      if (dim < 0 || dim >= this.getNDim())
         {
         throw new MultiSliceImageException("invalid dimension for a " + this.getNDim() + "-dimensional image");
         }
      int[] dims = this.getDims();
      if (element < 0 || element >= dims[dim])
         {
         throw new MultiSliceImageException("invalid info element (" + element +
                                            ") for dimension " + this.getNDim() +
                                            " (range [0:" + Integer.toString(dims[dim] - 1) + "])");
         }
      String dimName = InfoExtendedData.dimToDimName(this.getNDim(), dim);
      if (this.header instanceof NIFTIHeader)
         {
         ((NIFTIHeader)header).putInfo(key, value, dimName, element);
         }
      }

   @Override
   public void putSliceInfo(String key,
                            String value,
                            int slice)
           throws MultiSliceImageException
      {
      if (this.getNDim() < 2)
         {
         throw new MultiSliceImageException("cannot put slice info for a " + this.getNDim() + "-dimensional image");
         }
      // Slice numbers count across all volumes: a 12-slice, 6-volume image accepts 0 to 71.
      int totalDims = this.getTotalNSlices();
      if (slice < 0 || slice >= totalDims)
         {
         throw new MultiSliceImageException("invalid slice number");
         }
      int nSlices = this.getNSlices();
      // A slice number counted across volumes is folded into a slice within one volume. With 12
      // slices per volume, slice 30 becomes 18, then 6.
      while (slice >= nSlices)
         {
         slice -= nSlices;
         }
      ((NIFTIHeader)header).putInfo(key, value, "Slice", slice);
      }

   @Override
   public String getInfo(String key)
           throws InfoNotFoundException
      {
      if (this.header instanceof NIFTIHeader)
         {
         return ((NIFTIHeader)header).getInfo(key);
         }
      throw new InfoNotFoundException("no image info");
      }

   @Override
   public String getInfo(String key,
                         final int dim,
                         final int element)
           throws InfoNotFoundException
      {
      if (dim < 0 || dim >= this.getNDim())
         {
         throw new InfoNotFoundException("invalid dimension for a " + this.getNDim() + "-dimensional image");
         }

      try
         {
         // Range errors come back as InfoNotFoundException, so callers see them as missing info.
         if (element < 0 || element >= this.getDims()[dim])
            {
            throw new InfoNotFoundException("invalid info element for dimension " + dim);
            }

         if (this.header instanceof NIFTIHeader)
            {
            String dimName = InfoExtendedData.dimToDimName(this.getNDim(), dim);
            return ((NIFTIHeader)header).getInfo(key, dimName, element);
            }
         }
      catch (MultiSliceImageException msie)
         {
         throw new InfoNotFoundException(msie.getMessage(), msie);
         }

      // This is reached only when the header is not a NIFTI header.
      throw new InfoNotFoundException();
      }

   @Override
   public String getSliceInfo(String key,
                              int slice)
           throws InfoNotFoundException
      {
      if (this.getNDim() < 2)
         {
         throw new InfoNotFoundException("cannot get slice info for a " + this.getNDim() + "-dimensional image");
         }
      try
         {
         int totalDims = this.getTotalNSlices();
         if (slice < 0 || slice >= totalDims)
            {
            throw new InfoNotFoundException("invalid slice number");
            }
         int nSlices = this.getNSlices();
         while (slice >= nSlices)
            {
            slice -= nSlices;
            }
         return ((NIFTIHeader)header).getInfo(key, "Slice", slice);
         }
      catch (MultiSliceImageException msie)
         {
         throw new InfoNotFoundException(msie.getMessage(), msie);
         }
      }

   @Override
   public void removeInfo(String key)
      {
      if (this.header instanceof NIFTIHeader)
         {
         ((NIFTIHeader)header).removeInfo(key);
         }
      }

   @Override
   public void removeInfo(String key,
                          int dim,
                          int element)
      {
      if (this.header instanceof NIFTIHeader)
         {
         try
            {
            // An invalid dimension is ignored, and nothing is removed.
            String dimName = InfoExtendedData.dimToDimName(this.getNDim(), dim);
            ((NIFTIHeader)header).removeInfo(key, dimName, element);
            }
         catch (MultiSliceImageException msie)
            {
            }
         }
      }

   @Override
   public InfoList getInfoList()
      {
      if (this.header instanceof NIFTIHeader)
         {
         return ((NIFTIHeader)header).getInfoList();
         }
      // A non-NIFTI header yields an empty list.
      return new InfoList();
      }

   @Override
   public void setInfoList(final InfoList infoList)
           throws MultiSliceImageException
      {
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new MultiSliceImageException("cannot set info list: image was opened read-only");
            }

         // false replaces the existing global info list; appendInfoList passes true to add to it
         // instead.
         this.setModified();
         ((NIFTIHeader)header).setInfoList(infoList, false);
         }
      }

   @Override
   public InfoList getInfoList(int dim,
                               int elt)
      {
      if (this.header instanceof NIFTIHeader)
         {
         try
            {
            // An invalid dimension returns an empty list rather than failing.
            String dimName = InfoExtendedData.dimToDimName(this.getNDim(), dim);
            return ((NIFTIHeader)header).getInfoList(dimName, elt);
            }
         catch (MultiSliceImageException msie)
            {
            }
         }
      return new InfoList();
      }

   @Override
   public InfoList getSliceInfoList(int slice)
           throws MultiSliceImageException
      {
      if (this.header instanceof NIFTIHeader)
         {
         int totalDims = this.getTotalNSlices();
         if (slice < 0 || slice >= totalDims)
            {
            throw new MultiSliceImageException("invalid slice number");
            }
         int nSlices = this.getNSlices();
         while (slice >= nSlices)
            {
            slice -= nSlices;
            }
         return ((NIFTIHeader)header).getInfoList("Slice", slice);
         }
      return new InfoList();
      }

   @Override
   public void setInfoList(final InfoList infoList,
                           final int dim,
                           final int elt)
           throws MultiSliceImageException
      {
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new MultiSliceImageException("cannot set info list: image was opened read-only");
            }

         this.setModified();
         boolean append = false;
         String dimName = InfoExtendedData.dimToDimName(this.getNDim(), dim);
         ((NIFTIHeader)header).setInfoList(infoList, dimName, elt, append);
         }
      }

   @Override
   public void setSliceInfoList(InfoList infoList,
                                int slice)
           throws MultiSliceImageException
      {
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new MultiSliceImageException("cannot set info list: image was opened read-only");
            }

         this.setModified();
         int totalDims = this.getTotalNSlices();
         if (slice < 0 || slice >= totalDims)
            {
            throw new MultiSliceImageException("invalid slice number");
            }
         int nSlices = this.getNSlices();
         while (slice >= nSlices)
            {
            slice -= nSlices;
            }
         ((NIFTIHeader)header).setInfoList(infoList, "Slice", slice, false);
         }
      }

   @Override
   public void appendInfoList(final InfoList infoList)
           throws MultiSliceImageException
      {
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new MultiSliceImageException("cannot append info list: image was opened read-only");
            }

         this.setModified();
         ((NIFTIHeader)header).setInfoList(infoList, true);
         }
      }

   @Override
   public void appendInfoList(final InfoList infoList,
                              final int dim,
                              final int elt)
           throws MultiSliceImageException
      {
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new MultiSliceImageException("cannot append info list: image was opened read-only");
            }

         this.setModified();
         boolean append = true;
         String dimName = InfoExtendedData.dimToDimName(this.getNDim(), dim);
         ((NIFTIHeader)header).setInfoList(infoList, dimName, elt, append);
         }
      }

   /**
    * Add some extended data to this image.
    *
    * @param data the extended data.
    * @throws ANZException if the image was opened read-only, or is not a NIFTI image.
    */
   public void addExtendedData(ExtendedData data)
           throws ANZException
      {
      // Unlike the info methods, a non-NIFTI header is an error here rather than a silent no-op.
      if (!(this.header instanceof NIFTIHeader))
         {
         throw new ANZException("cannot add extended data to a non-NIFTI image");
         }

      if (this.mode.compareToIgnoreCase("r") == 0)
         {
         throw new ANZException("cannot add extended data: image was opened read-only");
         }

      this.setModified();
      ((NIFTIHeader)header).addExtendedData(data);
      }

   /**
    * Get the extended data associated with this image.
    *
    * @return the extended data as a <code>java.util.List</code>.
    *         I.e each list item is a ExtendedData object.
    */
   public List getExtendedData()
      {
      if (this.header instanceof NIFTIHeader)
         {
         return ((NIFTIHeader)header).getExtendedData();
         }
      // Returns null, not an empty list, when the header is not a NIFTI header.
      return (List)null;
      }

   /**
    * Remove some extended data from this image.
    *
    * @param data the extended data.
    * @throws ANZException if the image was opened read-only.
    */
   public void removeExtendedData(ExtendedData data)
           throws ANZException
      {
      if (this.header instanceof NIFTIHeader)
         {
         if (this.mode.compareToIgnoreCase("r") == 0)
            {
            throw new ANZException("cannot remove extended: image was opened read-only");
            }

         this.setModified();
         ((NIFTIHeader)header).removeExtendedData(data);
         }
      }

   /**
    * Strip the NIFTI file name extension from an image file name.
    * If the name does not end with .nii etc, then the name is not changed.
    *
    * @param name The name to be stripped
    * @return The stripped image file name.
    */
   static String stripExtension(String name)
      {
      // ANZImage removes its own extensions first. The NIFTI endings are then matched without
      // regard to case, while the remaining prefix keeps its spelling. At most one of these
      // endings is removed.
      String result = ANZImage.stripExtension(name);
      String resultLC = result.toLowerCase();
      if (resultLC.endsWith(EXTENSION))
         {
         result = result.substring(0, result.length() - EXTENSION.length());
         }

      else
         if (resultLC.endsWith(COMPRESSED_EXTENSION))
            {
            result = result.substring(0, result.length() - COMPRESSED_EXTENSION.length());
            }
         else
            if (resultLC.endsWith(".hdr.gz"))
               { // a gzipped NIFTI-1 two-file header
               result = result.substring(0, result.length() - ".hdr.gz".length());
               }
            else
               if (resultLC.endsWith(".img.gz"))
                  { // a gzipped NIFTI-1 image data
                  result = result.substring(0, result.length() - ".img.gz".length());
                  }

      // else don't change the name at all
      return result;
      }

   /**
    * Get an HTML description of the NIFTI image.
    *
    * @param verbosity verbosity of the description.
    * @return a String containing an HTML description of the NIFTI image.
    */
   @Override
   public String getHTMLDescription(final int verbosity)
      {
      // The NIFTI description is used only for images of three or more dimensions; others use the
      // ANZImage description.
      if ((this.header instanceof NIFTIHeader) && (this.getNDim() - 3 >= 0))
         {
         return ((NIFTIHeader)this.header).toString(verbosity, true);
         }
      else
         {
         return super.getHTMLDescription(verbosity);
         }
      }

   /**
    * Test program for NIFTIImage class.
    *
    * @param argv the list of command-line arguments: the names of NIFTI images to test opening.
    */
   public static void main(final String[] argv)
      {
      final int nCols = 64;
      final int nRows = 48;
      final int nSlices = 12;
      final int nFrames = 1;
      final int nVolumes = 6;

      // make some test data
      final float[] sl = new float[nCols * nRows];
      Object header = null;
      System.out.println("Testing NIFTIImage");
      try
         {
         // test: open some given images
         for (String file : argv)
            {
            System.out.print("Testing opening " + file + ": ");
            // Each named image is opened read-write and closed straight away.
            final NIFTIImage image = new NIFTIImage(file, "rw");
            System.out.println("opened OK.");
            image.close();
            }

         System.exit(0);

         // test: create 5D image from scratch
         final NIFTIImage im5d = new NIFTIImage(ANZPixFormat.FLOAT,
                                                Short.valueOf((short)nCols),
                                                Short.valueOf((short)nRows),
                                                Short.valueOf((short)nSlices),
                                                Short.valueOf((short)nFrames),
                                                Short.valueOf((short)nVolumes));

         // now set the info global to this image
         im5d.setPixelXSize(1.0f);
         im5d.setPixelYSize(2.0f);
         im5d.setPixelZSize(5.0f);
         im5d.setRescaleUnits("mm^2s^-1");
         im5d.setQForm(NIFTIXForm.ALIGNED_ANAT);
         im5d.setSForm(NIFTIXForm.TALAIRACH);
         im5d.setIntent(NIFTIIntent.CHI);
         im5d.setIntentParameters(1.0f, 0.001f, -678.6278f);

         // now initialise the image
         for (int vol = 0; vol < nVolumes; ++vol)
            {
            for (int slice = 0; slice < nSlices; ++slice)
               {
               for (int row = 0; row < nRows; ++row)
                  { // rows
                  for (int col = 0; col < nCols; ++col)
                     { // columns
                     // Each pixel is slice plus volume plus a random fraction. Volume 2, slice 3
                     // gives values in [5, 6), so misplaced slices can be told apart.
                     sl[row * nCols + col] = (float)Math.random() + (float)slice + vol;
                     }
                  }
               // Slices are numbered across volumes: volume 2, slice 3 of 12 is slice 27.
               im5d.putSlice(sl, vol * nSlices + slice);
               }
            }

         String filename = "../../../../../images/NIFTITensor";
         im5d.putInfo("Unit test performed", new Date().toString());
         im5d.write(filename);

         im5d.close();

         // read back in the header
         final NIFTIImage bigImage = new NIFTIImage(filename, "r");
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         bigImage.header.write(baos);
         // The header is written to bytes and parsed back, to check that the written form reads as
         // a valid header.
         new NIFTIHeader(new ByteArrayInputStream(baos.toByteArray()), false);
         bigImage.close();
         }
      catch (ANZException e)
         {
         System.err.println("NIFTIImage: FAILED: " + e.getMessage());
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
         }
      catch (InvalidImageException e)
         {
         System.err.println("NIFTIImage: FAILED: " + e.getMessage());
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
         }
      catch (IOException e)
         {
         System.err.println("NIFTIImage: FAILED: " + e.getMessage());
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
         }

      System.out.println("NIFTIImage: PASSED");
      }

   }
