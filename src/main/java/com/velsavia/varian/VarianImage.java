package com.velsavia.varian;

import com.velsavia.dicom.UidRoot;
import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.PatientPosition;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.dicom.Modality;
import com.velsavia.platform.Startup;
import com.velsavia.platform.ExitCode;
import com.velsavia.imagetree.LoadableImage2;
import com.velsavia.io.Input;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InfoList;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.zip.Adler32;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A class to handle images in the Varian FDF format.
 * <p>
 * The FDF file format has a minimal text header giving details about the image contents.
 * Unlike Analyze, there is no separate image file: the pixel data follow the header
 * in the same file.
 */
public class VarianImage implements LoadableImage2
{
   private static final String FDF_EXTENSION = ".fdf";
   private static final String MAGIC_NUMBER = "#!/usr/local/fdf/startup";

   // some  Varian keys we'll need
   private static final String FILE_KEY = "file";
   private static final String BIG_ENDIAN_KEY = "bigendian";
   private static final String BITS_KEY = "bits";
   private static final String STORAGE_KEY = "storage";
   private static final String ORDINATE_KEY = "ordinate";
   private static final String SLICE_NO_KEY = "slice_no";
   private static final String SLICES_KEY = "slices";
   private static final String MATRIX_KEY = "matrix";
   private static final String ECHOES_KEY = "echoes";
   private static final String ECHO_NO_KEY = "echo_no";
   private static final String ARRAY_DIM_KEY = "array_dim";
   private static final String ARRAY_INDEX_KEY = "array_index";
   private static final String RO_SIZE_KEY = "ro_size";
   private static final String PE_SIZE_KEY = "pe_size";
   private static final String LOCATION_KEY = "location";
   private static final String ORIENTATION_KEY = "orientation";
   private static final String ROI_KEY = "roi";
   private static final String STUDYID_KEY = "studyid";
   private static final String SEQUENCE_KEY = "sequence";
   private static final String IMAGE_KEY = "image";
   private static final String DISPLAY_ORDER_KEY = "display_order";
   private static final String TR_KEY = "tr";
   private static final String TE_KEY = "te";
   private static final String TI_KEY = "ti";
   private static final String PSI_KEY = "psi";
   private static final String PHI_KEY = "phi";
   private static final String THETA_KEY = "theta";
   private static final String TYPE_KEY = "type";
   private static final String NUCLEUS_KEY = "nucleus";
   private static final String NUCFREQ_KEY = "nucfreq";


   /**
    * The header file (which includes the image information).
    */
   private final File file;

   /**
    * The contents of the header file.
    */
   private final String contents;

   /**
    * A reference to the cached pixel values.
    */
   private Object cachedPixels = null;

   /**
    * Constructs a VarianImage from a given File.
    *
    * @param f a File from which to load the image.
    * @throws IOException           if there was a problem reading the file.
    * @throws InvalidImageException if the image is not an Varian image, or can't otherwise
    *                               be handled by this class.
    */
   public VarianImage(final File f)
           throws IOException, InvalidImageException
   {
      this(f, Boolean.FALSE);
   }


   /**
    * Constructs a VarianImage from a given File, with the possibility of pre-loading the pixels.
    *
    * @param f          a File from which to load the image.
    * @param preloadPix pre-load the pixels (true) or not (false).
    * @throws IOException           if there was a problem reading the file.
    * @throws InvalidImageException if the image is not a Varian image, or can't otherwise
    *                               be handled by this class.
    */
   public VarianImage(final File f, final Boolean preloadPix)
           throws IOException, InvalidImageException
   {
      // check that the filename is the right extension
      if (!f.getCanonicalPath().toLowerCase().endsWith(FDF_EXTENSION))
      {
         throw new InvalidImageException("not a Varian image file");
      }
      this.file = f;

      // read the header up to the terminating zero byte, then check the magic number
      int nextByte;
      FileInputStream fis = new FileInputStream(this.file);
      StringBuffer sb = new StringBuffer();
      try
      {
         // The header ends at the first zero byte. read() returns -1 at end of file, so a file
         // with no zero byte also stops here and the whole file becomes the header. Each byte maps
         // to exactly one char, and loadPixelData depends on that to find where the pixels begin.
         while ((nextByte = fis.read()) > 0)
            sb.append((char) (nextByte & 0xFF));
      }
      catch (EOFException e)
      {
         throw new InvalidImageException("not a Varian image file (unexpected EOF)");
      }
      fis.close();
      this.contents = sb.toString();
      // The magic number is checked only after the whole header has been read.
      if (!this.contents.startsWith(MAGIC_NUMBER))
         throw new InvalidImageException("not a Varian image file (bad magic number)");

      // Preloading opens the file a second time, to skip the header and read the pixels. It also
      // applies the size and data-type checks at construction time.
      if (preloadPix)
         this.cachedPixels = this.loadPixelData();
   }


   @Override
   public String getFormatName()
   {
      return "Varian FDF";
   }


   @Override
   public String getPatientName()
   {
      try
      {
         // The study id doubles as the patient name. "unknown" is used when it is missing.
         return getStringValue(this.contents, STUDYID_KEY);
      }
      catch (ParseException | NumberFormatException e)
      {
         return "unknown";
      }

   }


   @Override
   public String getPatientID()
   {
      // use parent directory
      final File parent = this.file.getParentFile();
      if (parent != null)
         return parent.getName();
      return "unknown ID";
   }


   @Override
   public Date getPatientDoB()
   {
      return null;
   }


   @Override
   public String getPatientSex()
   {
      return "O";
   }


   @Override
   public Uid getStudyInstanceUID()
   {
      // The checksum covers the study-id string and the parent directory name. Files with the same
      // study id in the same directory therefore share a study UID.
      Adler32 adler32 = new Adler32();
      try
      {
         String name = this.getPatientName();
         if (name != null)
            adler32.update(name.getBytes("UTF-8"));
         String id = this.getPatientID();
         if (id != null)
            adler32.update(id.getBytes("UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
         // fail quietly
      }

      String studyUID = UidRoot.ROOT + "." + adler32.getValue();
      // getStudyID falls back to "1" and never returns null, so this suffix is always appended.
      if (this.getStudyID() != null)
         studyUID += "." + this.getStudyID().trim();

      return Uid.of(studyUID, "Study Instance UID");
   }


   @Override
   public String getStudyID()
   {
      try
      {
         return getStringValue(this.contents, STUDYID_KEY);
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      return "1";
   }


   @Override
   public Uid getSeriesInstanceUID()
   {
      String seriesUID = UidRoot.ROOT.toString();
      Date seriesDate = getSeriesTime();
      // getSeriesTime always returns null here, so the UID is the root, the study id and the
      // series number 1.
      if (seriesDate != null)
      {
         long t = seriesDate.getTime();
         seriesUID += "." + Long.toString(t);
      }
      seriesUID += "." + this.getStudyID() + "." + this.getSeriesNumber();
      return Uid.of(seriesUID, "Series Instance UID");
   }


   @Override
   public int getSeriesNumber()
   {
      return 1;
   }


   public String getPulseSequenceName()
   {
      return this.getPulseSequence();
   }


   @Override
   public int getAcquisitionNumber()
   {
      return 1;
   }


   /**
    * Always returns Modality.MAGNETIC_RESONANCE.
    *
    * @return Modality.MAGNETIC_RESONANCE.
    */
   @Override
   public Modality getModality()
   {
      return Modality.MAGNETIC_RESONANCE;
   }


   /**
    * Gets the echo index, indexed from zero, for the given slice index.
    * <p>
    * Conventionally, index 0 indicates the first echo.
    *
    * @param sliceIndex the index of the slice for the echo index is to be returned.
    */
   public int getEchoIndex(int sliceIndex)
   {
      try
      {
         // The echo number is used only when there is more than one echo. Otherwise array_index is
         // used when array_dim exceeds 1, and 0 in all other cases. sliceIndex is not used, so
         // every slice in the file reports the same index.
         if (getIntValue(this.contents, ECHOES_KEY) > 1)
            return getIntValue(this.contents, ECHO_NO_KEY);
      }
      catch (NumberFormatException ignored)
      {
      }
      catch (ParseException ignored)
      {
      }
      try
      {
         if (getIntValue(this.contents, ARRAY_DIM_KEY) <= 1)
            return 0;
         return getIntValue(this.contents, ARRAY_INDEX_KEY);
      }
      catch (NumberFormatException ignored)
      {
      }
      catch (ParseException ignored)
      {
      }
      return 0;
   }


   /**
    * A synonym for getAcquisitionNumber().
    *
    * @see #getAcquisitionNumber
    */
   public long getInstanceNumber()
   {
      return this.getAcquisitionNumber();
   }


   @Override
   public String getPulseSequence()
   {
      try
      {
         return getStringValue(this.contents, SEQUENCE_KEY);
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      return "unknown";
   }


   @Override
   public ScanningSequence getScanningSequence()
   {
      // work out scanning sequence from pulse sequence name

      String ps = getPulseSequence().toUpperCase();
      // The first entry of ScanningSequence.all() whose name occurs anywhere in the upper-cased
      // sequence name wins, so the order of that list matters.
      for (ScanningSequence seq : ScanningSequence.all())
      {
         if (ps.indexOf(seq.name()) >= 0)
            return seq;
      }

      // otherwise, just assume it's a spin echo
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
      return null;
   }


   public Date getSeriesTime()
   {
      return null;
   }


   @Override
   public Date getAcquisitionDate()
   {
      return null;
   }


   @Override
   public Date getContentDate()
   {
      return null;
   }


   @Override
   public int getNCols()
           throws InvalidImageException
   {
      try
      {
         int[] matrixSizes = getIntArrayValue(this.contents, MATRIX_KEY);
         // Only the first matrix value is read here. A missing key or an unparseable value becomes
         // an InvalidImageException.
         return matrixSizes[0];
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


   /**
    * Gets the number of rows in the image.
    *
    * @return the number of rows in the image.
    * @throws InvalidImageException if the number of rows could not be found.
    */
   @Override
   public int getNRows()
           throws InvalidImageException
   {
      try
      {
         int[] matrixSizes = getIntArrayValue(this.contents, MATRIX_KEY);
         // A one-dimensional matrix has no rows, so it is rejected rather than given one row.
         if (matrixSizes.length <= 1)
            throw new InvalidImageException("not a 2-D image");
         return matrixSizes[1];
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


   /**
    * Gets the number of slices in the image.
    * <p>
    * This is the third dimension of the matrix, or 1 if the matrix has fewer than 3 dimensions.
    *
    * @return the number of slices in the image.
    * @throws InvalidImageException if the matrix could not be found or parsed.
    */
   @Override
   public int getNSlices()
           throws InvalidImageException
   {
      int[] matrixSizes = null;
      try
      {
         matrixSizes = getIntArrayValue(this.contents, MATRIX_KEY);
         // A 2-D matrix is a single slice.
         if (matrixSizes.length <= 2)
            return 1;
         return matrixSizes[2];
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


   /**
    * Gets the number of frames in the image.
    * <p>
    * This is the fourth dimension of the matrix, or 1 if the matrix has fewer than 4 dimensions
    * or could not be found or parsed.
    *
    * @return the number of frames in the image.
    */
   @Override
   public int getNFrames()
           throws InvalidImageException
   {
      try
      {
         // Unlike columns, rows and slices, a missing or bad matrix is not an error here: the
         // frame count falls back to 1.
         int[] matrixSizes = getIntArrayValue(this.contents, MATRIX_KEY);
         if (matrixSizes.length <= 3)
            return 1;
         return matrixSizes[3];
      }
      catch (ParseException | NumberFormatException e)
      {
      }
      return 1;
   }


   /**
    * Gets the x pixel size.
    * <p>
    * This is calculated from the ROI and matrix size, assuming that the ROI is the same as
    * the FOV.
    *
    * @return the x pixel size in millimeters.
    * @throws ParameterNotSetException if the pixel size could not be determined.
    */
   @Override
   public float getPixelXSize()
           throws ParameterNotSetException
   {
      return getFieldOfView()[0];
   }


   /**
    * Gets the y pixel size.
    * <p>
    * This is calculated from the ROI and matrix size, assuming that the ROI is the same as
    * the FOV.
    *
    * @return the y pixel size in millimeters.
    * @throws ParameterNotSetException if the pixel size could not be determined.
    */
   @Override
   public float getPixelYSize()
           throws ParameterNotSetException
   {
      return getFieldOfView()[1];
   }


   /**
    * Gets the z pixel size.
    * <p>
    * This is assumed it to be same as the slice thickness.
    *
    * @return the z pixel size in millimeters.
    * @throws ParameterNotSetException if the pixel size could not be determined.
    */
   @Override
   public float getPixelZSize()
           throws ParameterNotSetException
   {
      return this.getSliceThickness();
   }


   /**
    * Gets the slice thickness.
    * <p>
    * This is the ROI's slice extent divided by the number of slices.
    *
    * @return the slice thickness in millimeters.
    * @throws ParameterNotSetException if the slice thickness could not be determined.
    */
   @Override
   public float getSliceThickness()
           throws ParameterNotSetException
   {
      return getFieldOfView()[2];
   }


   /**
    * Gets the time between frames, in 4-D images.
    * <p>
    * This implementation always throws a ParameterNotSetException.
    *
    * @throws ParameterNotSetException always
    */
   @Override
   public float getTimeBetweenFrames()
           throws ParameterNotSetException
   {
      throw new ParameterNotSetException("time between frames not specified for VarianImages");
   }


   @Override
   public float getScanTR()
           throws ParameterNotSetException
   {
      try
      {
         return getFloatValue(this.contents, TR_KEY);
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      throw new ParameterNotSetException("couldn't find TR");
   }


   @Override
   public float getScanTI()
           throws ParameterNotSetException
   {
      try
      {
         return getFloatValue(this.contents, TI_KEY);
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      throw new ParameterNotSetException("couldn't find TI");
   }


   @Override
   public float getScanTE(int frameIndex)
           throws ParameterNotSetException
   {
      try
      {
         // The header holds a single TE, so frameIndex does not affect the result.
         return getFloatValue(this.contents, TE_KEY);
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      throw new ParameterNotSetException("couldn't find TE");
   }


   @Override
   public float getFlipAngle(int sliceIndex)
           throws ParameterNotSetException
   {
      throw new ParameterNotSetException("couldn't find flip angle");
   }


   @Override
   public ColourMapping getNativeColourMapping()
   {
      return ColourMapping.MONOCHROME2;
   }


   /**
    * Gets the image position (in patient coordinates).
    * <p>
    * Takes the location from the header, converts it to mm, negates the y and z components
    * and offsets it along the row, column and slice directions to the first pixel of the slice.
    *
    * @param sliceIndex Indexed from zero. Indices beyond the number of slices wrap round.
    * @return a float array [x, y, z] giving the image position (in patient) for the given slice,
    * with index 0 being the x coordinate.
    */
   @Override
   public float[] getImagePositionPatient(final int sliceIndex)
   {
      Point3f position = new Point3f();
      try
      {
         int nSlices = this.getNSlices();
         int slice = sliceIndex;
         // Indices of nSlices or more wrap, so every frame reuses the positions of the first
         // frame's slices. For example, with 20 slices, index 45 maps to slice 5. Negative indices
         // are not wrapped.
         while (slice >= nSlices)
            slice -= nSlices;

         float[] location = getFloatArrayValue(this.contents, LOCATION_KEY);
         // Location is scaled by 10, the same cm-to-mm factor used for the field of view.
         for (int i = 0; i < location.length; i++)
            location[i] *= 10;

         if (location.length >= 3)
         {
            // y and z are negated to match the negation applied to each direction vector in
            // getImageOrientationPatient.
            location[1] *= -1;
            location[2] *= -1;
            // position is set before the size lookups. If one of them fails, the unshifted header
            // location is returned. With fewer than 3 location values, the origin is returned.
            position = new Point3f(location);

            // deduce from orientation
            float[][] dirns = this.getImageOrientationPatient(slice);
            Vector3f f0 = new Vector3f(dirns[0]);
            Vector3f f1 = new Vector3f(dirns[1]);
            Vector3f f2 = new Vector3f(dirns[2]);
            // The header location is the centre of the slice stack, so half the in-plane extent is
            // subtracted to reach the first pixel's centre. For example, 256 columns of 1 mm move
            // the point by 127.5 mm along the row direction.
            f0.scale(this.getPixelXSize() * (this.getNCols() - 1) / 2.0f);
            f1.scale(this.getPixelYSize() * (this.getNRows() - 1) / 2.0f);
            // The factor is (nSlices - 1)/2 - slice. With 5 slices, slice 0 moves 2 thicknesses
            // back, slice 2 stays at the header location, and slice 4 moves 2 forward.
            f2.scale(this.getSliceThickness() * (((float) (nSlices - 1)) / 2.0f - (float) slice));
            position.sub(f0);
            position.sub(f1);
            position.sub(f2);
         }
      }
      catch (InvalidImageException | ParameterNotSetException | ParseException |
             NumberFormatException e)
      {
         // fail quietly
      }
      return new float[]{position.x, position.y, position.z};
   }


   /**
    * Gets the image orientation (patient coordinates) of the rows and columns.
    * <p>
    * Returns the orientation is a float array [[row x, row y, row z], [column x, column y, column z], [slice x, slice y, slice z]].
    *
    * @param sliceIndex the slice index (not used; all slices share the same orientation).
    */
   @Override
   public float[][] getImageOrientationPatient(int sliceIndex)
   {
      try
      {
         float[] orientation = getFloatArrayValue(this.contents, ORIENTATION_KEY);
         // The second and third components of each of the three vectors are negated, the same flip
         // as applied to the location. Fewer than 9 values, or none, give the identity with that
         // same flip.
         if (orientation.length >= 9)
            return new float[][]{
                    {orientation[0], -orientation[1], -orientation[2]},
                    {orientation[3], -orientation[4], -orientation[5]},
                    {orientation[6], -orientation[7], -orientation[8]}
            };
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      return new float[][]{
              {1.0F, 0.0F, 0.0F},
              {0.0F, -1.0F, 0.0F},
              {0.0F, 0.0F, -1.0F}
      };
   }


   /**
    * Gets the pixel dimensions of the image (in mm).
    * <p>
    * These are obtained from the "roi" entry divided by the number of columns, rows and slices,
    * multiplied by 10 to give mm.
    *
    * @return the x, y and z pixel dimensions of the image.
    * @throws ParameterNotSetException if the pixel dimensions could not be found for some reason.
    */
   public float[] getFieldOfView()
           throws ParameterNotSetException
   {
      try
      {
         float[] roi = getFloatArrayValue(this.contents, ROI_KEY);
         // Each ROI extent is divided by its matrix size and scaled by 10. For example, roi
         // {25.6,25.6,0.2} on a 256x256 single-slice matrix gives 1.0, 1.0 and 2.0 mm. A 2-D
         // matrix counts as one slice, so the whole third extent becomes the thickness.
         if (roi.length == 3)
            return new float[]{
                    roi[0] / this.getNCols() * 10,
                    roi[1] / this.getNRows() * 10,
                    roi[2] / this.getNSlices() * 10,
            };
         else
            throw new ParameterNotSetException("field of view does not have expected 3 values");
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


   /**
    * Gets the patient position.
    * <p>
    * This implementation always returns <i>PatientPosition.UNKNOWN</i>.
    *
    * @return PatientPosition.UNKNOWN always
    */
   @Override
   public PatientPosition getPatientPosition()
   {
      return PatientPosition.UNKNOWN;
   }


   /**
    * Gets the intensity rescale parameters.
    * The 2 floats are:
    * <ol>
    * <li>the slope (multiplied with the stored pixel value);
    * <li>the intercept (added to the result to get the true quantitative value).
    * </ol>
    * <p>
    * This implementation returns the following:
    * <p>
    * [ 1.0, 0 ]
    *
    * @return the slope and intercept rescaling parameters for true quantitative pixel values.
    */
   @Override
   public float[] getIntensityRescale()
   {
      return new float[]{1.0f, 0.0f};
   }


   /**
    * Returns the units of the real pixel values.
    *
    * @return the units of the real pixel values.
    */
   @Override
   public String getRescaleUnits()
   {
      try
      {
         // The first element of the ordinate array names the units. Further elements are ignored.
         String[] vals = getStringArrayValue(this.contents, ORDINATE_KEY);
         return vals[0];
      }
      catch (ParseException e)
      {
      }
      return "arbitrary units";
   }


   /**
    * Gets the byte order of the pixels in this image.
    */
   private ByteOrder getByteOrder()
   {
      try
      {
         // Only an explicit 0 selects little-endian. A missing or unparseable key gives
         // big-endian.
         if (getIntValue(this.contents, BIG_ENDIAN_KEY) == 0)
            return ByteOrder.LITTLE_ENDIAN;
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      return ByteOrder.BIG_ENDIAN; // default is big endian
   }


   /**
    * Determines the per-pixel data type in the image.
    *
    * @return a pixel data type.
    * @throws InvalidImageException if the data type could not be determined.
    */
   @Override
   public PixelDataType getPixelDataType()
           throws InvalidImageException
   {
      try
      {
         final String storageType = getStringValue(this.contents, STORAGE_KEY);
         final int nBits = getIntValue(this.contents, BITS_KEY);
         if (storageType.compareToIgnoreCase("float") == 0)
         {
            switch (nBits)
            {
               case 32:
                  return PixelDataType.FLOAT;
               case 64:
                  return PixelDataType.DOUBLE;
               default:
                  throw new InvalidImageException("unexpected number of bits per pixel for: " + storageType +
                          " pixels: " + nBits);
            }
         }
         if (storageType.compareToIgnoreCase("integer") == 0)
         {
            switch (nBits)
            {
               case 8:
                  return PixelDataType.UBYTE;
               case 16:
                  return PixelDataType.SHORT;
               case 32:
                  return PixelDataType.INT;
               case 64:
                  return PixelDataType.LONG;
               default:
                  throw new InvalidImageException("unexpected number of bits per pixel for: " + storageType +
                          " pixels: " + nBits);
            }
         }
         // Unrecognised storage or bit values throw InvalidImageException, which escapes this
         // method. Only a missing or unparseable key falls through to the FLOAT default below.
         throw new InvalidImageException("unexpected word type: " + storageType);
      }
      catch (ParseException e)
      {
      }
      catch (NumberFormatException e)
      {
      }
      return PixelDataType.FLOAT;
   }


   /**
    * Reads the raw data pixels of a slice out of the image.
    * <p>
    * The pixels in the returned object may be float, short, integer or byte, according to the
    * number of bits per pixel indicated in the image header.
    *
    * @param sliceIndex the slice index (number of slices from zero) to read.
    * @return the pixels from a 2-D slice of a 4-D image.
    * @throws IOException           if there was a problem reading the pixels.
    * @throws InvalidImageException if the slice index is invalid.
    */
   @Override
   public Object getSlice(int sliceIndex)
           throws IOException, InvalidImageException
   {
      final PixelDataType pixelDataType = getPixelDataType();
      final Object pixels = this.loadPixelData();
      // The slice index runs through every frame, so its range is nSlices * nFrames. The product
      // is formed as a long so it cannot overflow. Pixels are loaded and cached before this check,
      // so an invalid index still leaves the whole image in memory.
      if (sliceIndex < 0 || (long) sliceIndex >= (long) this.getNSlices() * this.getNFrames())
         throw new InvalidImageException("invalid slice index: " + sliceIndex);
      Object sliceData = pixelDataType.getPixels(null,
              this.getNCols() * this.getNRows()); // allocate space for the output pixels
      // The offset is always below the total pixel count, so the int product fits. For example,
      // with 128x128 slices, index 3 starts at pixel 49152.
      return pixelDataType.copyPixels(pixels,
              this.getNCols() * this.getNRows() * sliceIndex,
              sliceData);
   }


   /**
    * Loads all the pixel data from the Varian image.
    *
    * @return the pixels from the 3 or 4-D Varian image.
    * @throws IOException           if there was an error reading the pixels.
    * @throws InvalidImageException if the byte size of pixels is not expected.
    * @see #getSlice(int)
    */
   private Object loadPixelData()
           throws IOException, InvalidImageException
   {
      // The cached array is shared with every caller. After clearPixelCache the next call reads
      // the file again.
      if (this.cachedPixels != null)
         return this.cachedPixels;

      FileInputStream fis = null;
      try
      {
         fis = new FileInputStream(this.file);

         final ByteOrder byteOrder = getByteOrder();
         final PixelDataType pixelDataType = getPixelDataType();
         final int nPixels = this.getNPixels();
         // The header length in bytes equals contents.length() because the constructor turned each
         // header byte into one char. The extra 1 is the zero byte that ends the header. For
         // example, a 1,049,600-byte file with a 1023-char header leaves 1,048,576 bytes, exactly
         // enough for 256x256 four-byte pixels.
         final long pixelBytesAvailable = this.file.length() - (this.contents.length() + 1L);
         // The long cast keeps the product from overflowing. nPixels can reach Integer.MAX_VALUE
         // and a pixel can be 8 bytes. Surplus bytes after the pixels are allowed; only a
         // shortfall is rejected.
         if ((long) nPixels * getBytesPerPixel(pixelDataType) > pixelBytesAvailable)
            throw new InvalidImageException("not a Varian image file (pixel data shorter than matrix size)");

         try
         {
            // This is a fresh stream, so the header is skipped again, up to and including the zero
            // byte. That leaves the stream on the first pixel byte. The same stop rule as the
            // constructor keeps the two in step.
            while (fis.read() > 0)
               ; // skip the header
         }
         catch (EOFException e)
         {
            throw new InvalidImageException("not a Varian image file (unexpected EOF)");
         }
         // fdf file is now at start of pixel data

         // now read pixels
         switch (pixelDataType)
         {
            case UBYTE: // unsigned byte
               this.cachedPixels = Input.ByteArray(fis, nPixels);
               break;
            case SHORT: // 16-bit short
               this.cachedPixels = Input.ShortArray(fis, byteOrder, nPixels);
               break;
            case INT: // 32-bit int
               this.cachedPixels = Input.IntArray(fis, byteOrder, nPixels);
               break;
            case LONG: // 64-bit long
               this.cachedPixels = Input.LongArray(fis, byteOrder, nPixels);
               break;
            case FLOAT: // 32-bit float
               this.cachedPixels = Input.FloatArray(fis, byteOrder, nPixels);
               break;
            case DOUBLE: // 64-bit double
               this.cachedPixels = Input.DoubleArray(fis, byteOrder, nPixels);
               break;
            default:
               throw new InvalidImageException("unimplemented data type for Varian images: " + pixelDataType);
         }
         return this.cachedPixels;
      }
      finally
      {
         if (fis != null)
            fis.close();
      }
   }


   /**
    * Gets the total number of pixels in the image, checking that the matrix sizes are valid.
    */
   private int getNPixels()
           throws InvalidImageException
   {
      // n is a long and is checked after every multiply. Each factor is at most Integer.MAX_VALUE,
      // so the running product fits in a long before the check. Zero or negative dimensions are
      // rejected before they can make the product look small.
      long n = 1;
      for (int dim : new int[]{this.getNCols(), this.getNRows(), this.getNSlices(), this.getNFrames()})
      {
         if (dim <= 0)
            throw new InvalidImageException("invalid image matrix size: " + dim);
         n *= dim;
         if (n > Integer.MAX_VALUE)
            throw new InvalidImageException("image matrix size too large");
      }
      // The cast cannot truncate, because the loop has already bounded n by Integer.MAX_VALUE.
      return (int) n;
   }


   /**
    * Gets the number of bytes used to store one pixel of the given type.
    */
   private static int getBytesPerPixel(final PixelDataType pixelDataType)
   {
      switch (pixelDataType)
      {
         case SHORT:
            return 2;
         case INT:
         case FLOAT:
            return 4;
         case LONG:
         case DOUBLE:
            return 8;
         default:
            // UBYTE and any other type count as one byte each.
            return 1;
      }
   }


   /**
    * Clears any cached pixels.
    */
   synchronized public void clearPixelCache()
   {
      this.cachedPixels = null;
   }


   /**
    * Gets a list of image information, in descriptive form.
    * <p>
    * The information comprises, field by field, the contents of the fields of the image.
    *
    * @param sliceIndex    the slice index of the slice whose information is requested, indexed from zero.
    * @param includeHeader not used by this implementation.
    */
   public InfoList getImageInfo(int sliceIndex,
                                boolean includeHeader)
   {
      InfoList info = new InfoList();

      // get the different fields in the image
      try
      {
         // Each field is optional. Fields that are missing or unparseable are left out of the list
         // without error.
         info.putInfo(TYPE_KEY, getStringValue(this.contents, TYPE_KEY));
      }
      catch (ParseException ignored)
      {
      }
      try
      {
         // Multi-valued fields are joined with commas into a single entry.
         String[] nuclei = getStringArrayValue(this.contents, NUCLEUS_KEY);
         if (nuclei.length > 0)
         {
            String nucleus = nuclei[0];
            for (int i = 1; i < nuclei.length; i++)
               nucleus += "," + nuclei[i];
            info.putInfo(NUCLEUS_KEY, nucleus);
         }
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         float[] freqs = getFloatArrayValue(this.contents, NUCFREQ_KEY);
         if (freqs.length > 0)
         {
            String freq = Float.toString(freqs[0]);
            for (int i = 1; i < freqs.length; i++)
               freq += "," + Float.toString(freqs[i]);
            info.putInfo(NUCFREQ_KEY, freq);
         }
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         float[] locations = getFloatArrayValue(this.contents, LOCATION_KEY);
         if (locations.length > 0)
         {
            String location = Float.toString(locations[0]);
            for (int i = 1; i < locations.length; i++)
               location += "," + Float.toString(locations[i]);
            info.putInfo(LOCATION_KEY, location);
         }
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         float[] rois = getFloatArrayValue(this.contents, ROI_KEY);
         if (rois.length > 0)
         {
            String roi = Float.toString(rois[0]);
            for (int i = 1; i < rois.length; i++)
               roi += "," + Float.toString(rois[i]);
            info.putInfo(ROI_KEY, roi);
         }
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(FILE_KEY, getStringValue(this.contents, FILE_KEY));
      }
      catch (ParseException ignored)
      {
      }
      try
      {
         info.putInfo(SLICE_NO_KEY, getIntValue(this.contents, SLICE_NO_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(SLICES_KEY, getIntValue(this.contents, SLICES_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(ECHO_NO_KEY, getIntValue(this.contents, ECHO_NO_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(ECHOES_KEY, getIntValue(this.contents, ECHOES_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(RO_SIZE_KEY, getIntValue(this.contents, RO_SIZE_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(PE_SIZE_KEY, getIntValue(this.contents, PE_SIZE_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(SEQUENCE_KEY, getStringValue(this.contents, SEQUENCE_KEY));
      }
      catch (ParseException ignored)
      {
      }
      try
      {
         info.putInfo(STUDYID_KEY, getStringValue(this.contents, STUDYID_KEY));
      }
      catch (ParseException ignored)
      {
      }
      try
      {
         info.putInfo(TI_KEY, getFloatValue(this.contents, TI_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(ARRAY_INDEX_KEY, getIntValue(this.contents, ARRAY_INDEX_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(ARRAY_DIM_KEY, getFloatValue(this.contents, ARRAY_DIM_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(IMAGE_KEY, getFloatValue(this.contents, IMAGE_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(DISPLAY_ORDER_KEY, getIntValue(this.contents, DISPLAY_ORDER_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(PSI_KEY, getFloatValue(this.contents, PSI_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(PHI_KEY, getFloatValue(this.contents, PHI_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         info.putInfo(THETA_KEY, getFloatValue(this.contents, THETA_KEY));
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }
      try
      {
         float[] orient = getFloatArrayValue(this.contents, ORIENTATION_KEY);
         if (orient.length > 0)
         {
            String o = Float.toString(orient[0]);
            for (int i = 1; i < orient.length; i++)
               o += "," + Float.toString(orient[i]);
            info.putInfo(ORIENTATION_KEY, o);
         }
      }
      catch (ParseException ignored)
      {
      }
      catch (NumberFormatException ignored)
      {
      }

      return info;
   }


   /**
    * Returns a string describing a VarianImage object.
    * <p>
    * The string is of the form:
    * <code>
    * Varian Image Data type=&lt;data type&gt;
    * Matrix=&lt;n1&gt;x&lt;n2&gt;x&lt;n3&gt;x&lt;n4&gt;
    * Pixel size=&lt;p1&gt;x&lt;p2&gt;x&lt;p3&gt;
    * Study time=&lt;study time&gt;
    * Pat name=&lt;patient name&gt;
    * Pat ID=&lt;patient ID&gt;
    * Byte order=&lt;byte order&gt;
    * Image position=&lt;image position&gt;
    * Image orientation=&lt;image orientation&gt;
    * &lt;image information&gt;
    * </code>
    * <p>
    * Parts of the string may be missing if the data they represent is not known or is unavailable.
    *
    * @return a descriptive String.
    */
   @Override
   public String toString()
   {
      StringBuilder s = new StringBuilder("Varian Image ");       // first line

      try
      {
         // A failure part-way leaves whatever matrix sizes were already appended.
         s.append("Data type=" + this.getPixelDataType() + Startup.NEW_LINE);
         s.append(" Matrix=" + this.getNCols());
         s.append("x" + this.getNRows());
         s.append("x" + this.getNSlices());
         s.append("x" + this.getNFrames());
      }
      catch (InvalidImageException ignored)
      {
      }
      s.append(Startup.NEW_LINE);
      try
      {
         s.append(" Pixel size=" + this.getPixelXSize() + "x" + this.getPixelYSize());
      }
      catch (ParameterNotSetException ignored)
      {
      }
      try
      {
         s.append("x" + this.getSliceThickness());
      }
      catch (ParameterNotSetException ignored)
      {
      }
      s.append(Startup.NEW_LINE);

      // study time
      Date time = getStudyDate();
      if (time != null)
         s.append(" Study time=" + time + Startup.NEW_LINE);

      // do we have a patient name?
      String name = getPatientName();
      if (name != null)
         s.append(" Pat name=" + name + Startup.NEW_LINE);

      // do we have a patient ID?
      String id = getPatientID();
      if (id != null)
         s.append(" Pat ID=" + id + Startup.NEW_LINE);

      s.append(" Byte order=" + getByteOrder().toString() + Startup.NEW_LINE);

      // image position
      float[] position = getImagePositionPatient(0);
      s.append(
              " Image position (patient)=[" + position[0] + "," + position[1] + "," + position[2] + "]" + Startup.NEW_LINE);

      // image orientation
      float[][] orient = getImageOrientationPatient(0);
      s.append(" Image orientation (patient)=[[" + orient[0][0] + "," + orient[0][1] + "," + orient[0][2] + "],[" +
              orient[1][0] + "," + orient[1][1] + "," + orient[1][2] + "],[" +
              orient[2][0] + "," + orient[2][1] + "," + orient[2][2] + "]]" + Startup.NEW_LINE);

      // all header information
      s.append(this.getImageInfo(0, false).toString());

      return s.toString();
   }


   public String getFilePath()
   {
      if (file != null)
      {
         return this.file.getPath();
      }
      return "unknown";
   }


   /**
    * Gets the name of the image file.
    * @return the file path.
    */
   @Override
   public String getSourceName()
   {
      return this.getFilePath();
   }


   /**
    * Gets the series description: the pulse sequence name.
    * @return the description.
    */
   @Override
   public String getSeriesDescription()
   {
      return this.getPulseSequenceName();
   }


   /**
    * Gets the date of the scan: the acquisition date.
    * @return the scan date, or null if it is not known.
    */
   @Override
   public Date getScanDate()
   {
      return this.getAcquisitionDate();
   }


   /**
    * Gets the information about a slice: the fields of the image header, which hold no patient
    * details beyond those of the header itself.
    * @param sliceIndex the slice index.
    * @param anonymous whether patient details are to be left out.
    * @return the information.
    */
   @Override
   public InfoList getSliceInfo(int sliceIndex, boolean anonymous)
   {
      return this.getImageInfo(sliceIndex, true);
   }


   /**
    * Releases the cached pixels.
    */
   @Override
   public void close()
   {
      this.clearPixelCache();
   }


   @Override
   public List getROIs()
   {
      return null;
   }

// private methods

   /**
    * Gets an integer-valued field from a Varian image frame header.
    *
    * @param header the image frame header contents.
    * @param key    the key of the field whose value is required.
    * @return the integer value of the key.
    * @throws ParseException,       if the key could not be found.
    * @throws NumberFormatException if the value could not be parsed into an integer.
    */
   private static int getIntValue(final String header,
                                  final String key)
           throws ParseException, NumberFormatException
   {
      // The spaces on both sides keep a short key from matching inside a longer name. Only the
      // first occurrence counts. The value runs from the next '=' to the next ';', so "int
      // bigendian = 0;" gives 0. An empty value makes idx zero, which gives a ParseException
      // rather than a NumberFormatException.
      String fullKey = " " + key + " ";
      int startIdx = header.indexOf(fullKey);
      if (startIdx >= 0)
      {
         String leftover = header.substring(startIdx + fullKey.length());
         int idx = leftover.indexOf("=");
         if (idx >= 0)
         {
            leftover = leftover.substring(idx + 1).trim();
            idx = leftover.indexOf(";");
            if (idx > 0)
               return Integer.parseInt(leftover.substring(0, idx));
         }
      }

      throw new ParseException("key " + fullKey + " not found", 0);
   }


   /**
    * Gets a float-valued field from a Varian image frame header.
    *
    * @param header the image frame header contents.
    * @param key    the key of the field whose value is required.
    * @return the float value of the key.
    * @throws ParseException,       if the key could not be found.
    * @throws NumberFormatException if the value could not be parsed into a float.
    */
   private static float getFloatValue(final String header,
                                      final String key)
           throws ParseException, NumberFormatException
   {
      String fullKey = " " + key + " ";
      int startIdx = header.indexOf(fullKey);
      if (startIdx >= 0)
      {
         String leftover = header.substring(startIdx + fullKey.length());
         int idx = leftover.indexOf("=");
         if (idx >= 0)
         {
            leftover = leftover.substring(idx + 1).trim();
            idx = leftover.indexOf(";");
            if (idx > 0)
               return Float.parseFloat(leftover.substring(0, idx));
         }
      }

      throw new ParseException("key " + fullKey + " not found", 0);
   }


   /**
    * Gets a string-valued field from a Varian image frame header.
    *
    * @param header the image frame header contents.
    * @param key    the key of the field whose value is required.
    * @return the String value of the key.
    * @throws ParseException,       if the key could not be found.
    * @throws NumberFormatException if the value could not be parsed into a String.
    */
   private static String getStringValue(final String header,
                                        final String key)
           throws ParseException, NumberFormatException
   {
      // String entries take the form "char *key = "value";", which is why '*' comes before the
      // key. The value is the text between the next pair of double quotes. An empty "" value
      // throws ParseException, because the closing quote is then at index 0.
      String fullKey = " *" + key + " ";
      int startIdx = header.indexOf(fullKey);
      if (startIdx >= 0)
      {
         String leftover = header.substring(startIdx + fullKey.length());
         int idx = leftover.indexOf("\"");
         if (idx >= 0)
         {
            leftover = leftover.substring(idx + 1).trim();
            idx = leftover.indexOf("\"");
            if (idx > 0)
               return leftover.substring(0, idx);
         }
      }

      throw new ParseException("key " + fullKey + " not found", 0);
   }


   /**
    * Gets a string array-valued field from a Varian image frame header.
    *
    * @param header the image frame header contents.
    * @param key    the key of the field whose array value is required.
    * @return an array of Strings.
    * @throws ParseException, if the key could not be parsed.
    */
   private static String[] getStringArrayValue(final String header,
                                               final String key)
           throws ParseException
   {
      // Array entries are matched as "key[]". The value is the text between the next '{' and '}',
      // split at commas. A surrounding quote is stripped from each element, so {"H1", "H1"} gives
      // H1 and H1.
      String fullKey = " *" + key + "[] ";
      int startIdx = header.indexOf(fullKey);
      // A match at index 0 cannot happen, because the header always begins with the magic number.
      if (startIdx > 0)
      {
         String leftover = header.substring(startIdx + fullKey.length());
         leftover = leftover.substring(leftover.indexOf("{") + 1, leftover.indexOf("}"));
         String[] elements = leftover.split(",");
         for (int i = 0; i < elements.length; i++)
         {
            elements[i] = elements[i].trim();
            if (elements[i].startsWith("\""))
               elements[i] = elements[i].substring(1);
            if (elements[i].endsWith("\""))
               elements[i] = elements[i].substring(0, elements[i].length() - 1);
         }
         return elements;
      }

      throw new ParseException("key " + fullKey + " not found", 0);
   }


   /**
    * Gets an integer array-valued field from a Varian image frame header.
    *
    * @param header the image frame header contents.
    * @param key    the key of the field whose value array is required.
    * @return an array of ints.
    * @throws ParseException,       if the key could not be found.
    * @throws NumberFormatException if the array elements could not be parsed into ints.
    */
   private static int[] getIntArrayValue(final String header,
                                         final String key)
           throws ParseException, NumberFormatException
   {
      // Numeric arrays have no '*', for example "float roi[] = {25.6,25.6,0.2};". Every element
      // must parse, or NumberFormatException ends the whole lookup.
      String fullKey = " " + key + "[] ";
      int startIdx = header.indexOf(fullKey);
      if (startIdx > 0)
      {
         String leftover = header.substring(startIdx + fullKey.length());
         leftover = leftover.substring(leftover.indexOf("{") + 1, leftover.indexOf("}"));
         String[] numbers = leftover.split(",");
         int[] result = new int[numbers.length];
         for (int i = 0; i < numbers.length; i++)
            result[i] = Integer.parseInt(numbers[i].trim());
         return result;
      }

      throw new ParseException("key " + fullKey + " not found", 0);
   }


   /**
    * Gets a float array-valued field from a Varian image frame header.
    *
    * @param header the image frame header contents.
    * @param key    the key of the field whose array value is required.
    * @return an array of floats.
    * @throws ParseException,       if the key could not be found.
    * @throws NumberFormatException if the array elements could not be parsed into floats.
    */
   private static float[] getFloatArrayValue(final String header,
                                             final String key)
           throws ParseException, NumberFormatException
   {
      // Numeric arrays have no '*'. Every element must parse as a float, or NumberFormatException
      // ends the whole lookup.
      String fullKey = " " + key + "[] ";
      int startIdx = header.indexOf(fullKey);
      if (startIdx > 0)
      {
         String leftover = header.substring(startIdx + fullKey.length());
         leftover = leftover.substring(leftover.indexOf("{") + 1, leftover.indexOf("}"));
         String[] numbers = leftover.split(",");
         float[] result = new float[numbers.length];
         for (int i = 0; i < numbers.length; i++)
            result[i] = Float.parseFloat(numbers[i].trim());
         return result;
      }

      throw new ParseException("key " + fullKey + " not found", 0);
   }


   /**
    * Main method, for testing.
    *
    * @param args the paths of the Varian .fdf files to read.
    */
   public static void main(String[] args)
   {
      for (String arg : args)
      {
         System.out.println("File: " + arg);
         VarianImage varian_image = null;
         try
         {
            // Pixels are preloaded so that the size and data-type checks run. The first failing
            // file ends the run with a failure exit code.
            varian_image = new VarianImage(new File(arg), Boolean.TRUE);
            System.out.println(varian_image.toString());
         }
         catch (IOException e)
         {
            System.err.println(arg + ":" +
                    e.getMessage());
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
