package com.velsavia.multisliceimage;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A class that implements a pixel array of floats.
 */
class FloatPixArray extends PixArray
{
   /**
    * Constructor - creates an un-initialised float pixel array with the given dimensions.
    * @param dimensionality    the dimensionality of the array.
    * @param dimensionSizes    the size of each dimension of the array.
    */
   FloatPixArray(int dimensionality, int[] dimensionSizes)
      throws MultiSliceImageException
   {
      // A null data array makes the superclass allocate storage without filling it.
      this((float[]) null, dimensionality, dimensionSizes, PixelDataType.FLOAT);

   } // constructor.


   /**
    * Constructor - creates an un-initialised float pixel array with the given dimensions.
    * <p>
    * This protected constructor is normally only called from derived classes.
    * @param dimensionality    the dimensionality of the array.
    * @param dimensionSizes    the size of each dimension of the array.
    * @param dt                the data type.
    */
   protected FloatPixArray(int dimensionality, int[] dimensionSizes, PixelDataType dt)
      throws MultiSliceImageException
   {
      this((float[]) null, dimensionality, dimensionSizes, dt);

   } // constructor.


   /**
    * Constructor - creates a pixel array from the given multi-dimensional array of pixel data.
    * @param pdata             the pixel data.
    * @param dimensionality    the number of dimensions.
    * @param dimensions        the number of elements along each dimension.
    */
   FloatPixArray(Object pdata,
                 int dimensionality,
                 int[] dimensions)
           throws MultiSliceImageException
   {
      this(pdata, dimensionality, dimensions, PixelDataType.FLOAT);

   } // constructor


   /**
    * Constructor - creates a pixel array from the given multi-dimensional array of pixel data.
    * <p>
    * This protected constructor is normally only called from derived classes.
    * @param pdata             the pixel data, or <code>null</code> if there is no data to be read
    *                          (only the pixel array is allocated then).
    * @param dimensionality    the number of dimensions.
    * @param dimensions        the number of elements along each dimension.
    * @param dt                the data type.
    */
   protected FloatPixArray(Object pdata,
                           int dimensionality,
                           int[] dimensions,
                           PixelDataType dt)
           throws MultiSliceImageException
   {
      // Data storage and the dimension checks are handled by PixArray; dt lets subclasses reuse
      // these float routines.
      super(pdata, dimensionality, dimensions, dt);

   } // protected constructor.


   /**
    * Constructor - creates a pixel array from the given data stream.
    * @param is                the input stream from which the pixel data is read.
    * @param bo                byte ordering of the stream (used when read multi-byte values).
    * @param dimensionality    the number of dimensions.
    * @param dimensions        the number of elements along each dimension.
    */
   FloatPixArray(DataInputStream is,
                 ByteOrder bo,
                 int dimensionality,
                 int[] dimensions)
           throws MultiSliceImageException
   {
      this(is, bo, dimensionality, dimensions, PixelDataType.FLOAT);

   } // constructor


   /**
    * Constructor - creates a pixel array from the given data stream.
    * <p>
    * This protected constructor is normally only called from derived classes.
    * @param is                the input stream from which the pixel data is read.
    * @param bo                byte ordering of the stream (used when read multi-byte values).
    * @param dimensionality    the number of dimensions.
    * @param dimensions        the number of elements along each dimension.
    * @param dt                the data type.
    */
   protected FloatPixArray(DataInputStream is,
                           ByteOrder bo,
                           int dimensionality,
                           int[] dimensions,
                           PixelDataType dt)
           throws MultiSliceImageException
   {
      // The pixel array is allocated first at its full size, so the read below fills exactly
      // npixels values.
      this(dimensionality, dimensions, dt);

      if (MultiSliceImageDebug.isOn())
         System.err.println("MSIDebug: reading " + npixels + " pixels from data stream.");

      try
      {
         Input.FloatArray(is, bo, (float[]) pixels);
      }
      catch (IOException e)
      {
         // IOException is rethrown as the package's exception type, keeping only its message.
         throw new MultiSliceImageException("I/O exception reading pixels: " + e.getMessage());
      }

   } // protected constructor


   /**
    * Constructor - creates a pixel array from the given random access file.
    * @param raf               the random access file from which the pixel data is read.
    * @param bo                byte ordering of the stream (used when read multi-byte values).
    * @param seekpoint         the location in the file of the start of the pixel array.
    * @param dimensionality    the number of dimensions.
    * @param dimensions        the number of elements along each dimension.
    */
   FloatPixArray(RandomAccessFile raf,
                 ByteOrder bo,
                 int seekpoint,
                 int dimensionality,
                 int[] dimensions)
           throws MultiSliceImageException
   {
      this(raf, bo, seekpoint, dimensionality, dimensions, PixelDataType.FLOAT);

   } // constructor


   /**
    * Constructor - creates a pixel array from the given random access file.
    * <p>
    * This protected constructor is normally only called from derived classes.
    * @param raf               the random access file from which the pixel data is read.
    * @param bo                byte ordering of the stream (used when read multi-byte values).
    * @param seekpoint         the location in the file of the start of the pixel array.
    * @param dimensionality    the number of dimensions.
    * @param dimensions        the number of elements along each dimension.
    * @param dt                the data type.
    */
   protected FloatPixArray(RandomAccessFile raf,
                           ByteOrder bo,
                           int seekpoint,
                           int dimensionality,
                           int[] dimensions,
                           PixelDataType dt)
           throws MultiSliceImageException
   {
      // The array is allocated before raf is checked, so a null file still fails with a
      // MultiSliceImageException rather than an NPE.
      this(dimensionality, dimensions, dt);

      if (MultiSliceImageDebug.isOn())
         System.err.println("MSIDebug: reading " + npixels + " from file.");

      if (raf == null)
         throw new MultiSliceImageException("null randomAccessFile: cannot read pixel data");

      // seek to the start of the pixel array
      try
      {
         // Pixel data starts at seekpoint, so the pointer must be placed there before reading
         // whatever came before it in the file.
         raf.seek(seekpoint);
      }
      catch (IOException e)
      {
         throw new MultiSliceImageException("error seeking to start of image data");
      }

      try
      {
         Input.FloatArray(raf, bo, (float[]) pixels);
      }
      catch (IOException e)
      {
         throw new MultiSliceImageException("I/O exception reading pixels: " + e.getMessage());
      }

   } // protected constructor


   /**
    * Writes pixel data to a stream.
    * @param os     the OutputStream to write to.
    * @param bo     the byte ordering to use when writing multi-byte values.
    */
   @Override
   public long write(DataOutputStream os,
                     ByteOrder bo)
      throws IOException
   {
      // The pixels are written in the requested byte order, and the count reported by
      // Output.FloatArray is returned.
      return Output.FloatArray((float[]) pixels, os, bo);

   } // write()


   /**
    * Gets a histogram of this PixArray with a given number of bins.
    * Method getMinMax() is used to obtain the minimum and maximum pixel values.
    * @param nbins    the number of bins to use in the histogram.
    * @return array of integers representing the histogram.
    * @see #getMinMax
    */
   @Override
   public int[] getHisto(int nbins)
      throws MultiSliceImageException
   {
      int[] minMax = this.getMinMax();
      int[] histo = new int[nbins];

      int maxbin = histo.length - 1;
      float pixi;
      float[] pix = (float[]) this.pixels;
      for (int i = 0; i < this.npixels; i++)
      {
         pixi = pix[i];
         // Each bin is one unit of pixel value wide and starts at the integer minimum from
         // getMinMax(). For example, with a minimum of 3, a pixel of 5.7 lands in bin 2. Any value
         // past the last bin is counted in it.
         int bin = (int) StrictMath.floor(pixi) - minMax[0];
         if (bin > maxbin)
            bin = maxbin; // put pixels above the histogram maximum into the last bin
         histo[bin]++;
      }

      return histo;

   } // getHisto()


   /**
    * Gets and puts a subset of the pixels.
    * @param toArray    an array of floats from or to which the sub-set of pixels is transferred.
    * @param lCorner    the lower left corner of the sub-array.
    * @param dims       the dimensions of the sub-array.
    * @param putPixels  if <code>true</code>, put pixels to the source image, otherwise get them.
    * @return an array of floats containing the pixels obtained.
    */
   @Override
   public Object getPutPix(Object toArray,
                           int[] lCorner,
                           int[] dims,
                           boolean putPixels)
      throws MultiSliceImageException
   {
      // A null array is passed to SubPixArray unchecked; only a non-null array must be a float[].
      if (toArray != null)
         if (!(toArray instanceof float[]))
            throw new MultiSliceImageException("array is of wrong type for " + this.dataType + " image");
      SubPixArray pixArray = new SubPixArray(toArray, this, lCorner, dims, putPixels);
      return pixArray.getPixels();

   } // getPutPix()


   /**
    * Gets and puts a subset of the pixels.
    * This static protected method works on the raw data rather than a PixArray object
    * since no PixArray has been instantiated for the sub-array.
    * @param toArray      an array of floats from or to which the sub-set of pixels is transferred.
    * @param dataType     the data type.
    * @param raf          the RandomAccessFile to read the pixels from.
    * @param bo           the ByteOrder to use when reading multiple-byte values from the file.
    * @param seekTo       the byte location in the file after which the pixel data starts.
    * @param dimensionality  the dimensionality of the image that the pixels are taken from.
    * @param dims         the number of elements along each dimension of the image that the pixels are taken from.
    * @param lCorner      the lower left corner of the sub-array.
    * @param sizes        the sizes of the sub-array.
    * @param putPixels    if <code>true</code>, put pixels to the source image, otherwise get them.
    * @return an array of floats containing the pixels obtained.
    */
   static Object getPutPix(Object toArray,
                           PixelDataType dataType,
                           RandomAccessFile raf,
                           ByteOrder bo,
                           int seekTo,
                           int dimensionality,
                           int[] dims,
                           int[] lCorner,
                           int[] sizes,
                           boolean putPixels)
           throws MultiSliceImageException
   {
      // The type is checked here before the cast below, so a wrong array type fails with a clear
      // message rather than a ClassCastException.
      if (toArray != null)
         if (!(toArray instanceof float[]))
            throw new MultiSliceImageException("array is of wrong type for " + dataType + " image");
      if (MultiSliceImageDebug.isOn())
      {
         System.err.println("MSIDebug: created a " + dimensionality + "-dimension SubFloatPixArray with dimensions from:");
         for (int i = 0; i < dimensionality; i++)
            System.err.println("MSIDebug: " + lCorner[i] + ".." + sizes[i]);
      }

      SubPixArray pixArray = new SubPixArray((float[]) toArray, dataType, raf, bo, seekTo, dimensionality, dims, lCorner, sizes, putPixels);
      return pixArray.getPixels();

   } // getPutPix()


   /**
    * Get or put pixels from or to a 2-D slice of this AbstractMSImage.
    * If the requested slice has size 1 in any dimension apart from the first 2, or
    * the image is only 2-D, then the size of any excess dimensions is ignored.
    * @param toArray   the source array to put pixels from, or <code>null</code>, if putPixels is false.
    * @param slice     the index of the slice (relative to the current start index).
    * @param putPixels  if <code>true</code>, put pixels to the source image, otherwise get them.
    * @return    the pixels as an array of floats.
    */
   @Override
   public Object getPutSlice(Object toArray,
                             int slice,
                             boolean putPixels)
      throws MultiSliceImageException
   {
      if (toArray != null)
         if (!(toArray instanceof float[]))
            throw new MultiSliceImageException("array is of wrong type for " + this.dataType + " image");
      if (this.nDim < 2)
         throw new MultiSliceImageException("Method getPutSlice() only applicable to images with " +
                                            "dimensionality 2 or higher");
      // A 2-D image has only one slice, so any other index is rejected.
      if ((this.nDim == 2) && (slice != 0))
         throw new MultiSliceImageException("Method getPutSlice(int slice) can only be called with slice = 0 for a 2-D image");

      // Rows and columns are taken from the last two dimensions, so the stored order must have the
      // last dimension varying fastest.
      int nrows = this.dims[this.nDim - 2]; // no. of rows in the slice
      int ncols = this.dims[this.nDim - 1]; // no. of columns in the slice
      final int bpp = this.dataType.getArrayElementsPerPixel(); // array elements per pixel
      // The last two dimensions form the rows and columns of a slice, and slice counts over all
      // the earlier dimensions flattened together. For example, with 4 rows, 5 columns and one
      // element per pixel, slice 2 starts at element 40.
      int index = nrows * ncols * slice * bpp; // the starting index in the image
      int sliceIndex; // a pixel index within the slice
      float[] sliceArray = null; // the array of pixels in the slice
      int nSubArrayPixels = nrows * ncols * bpp;
      if (toArray == null)
         sliceArray = new float[nSubArrayPixels];
      else
      {
         sliceArray = (float[]) toArray;
         // A supplied array must hold exactly one slice, including all elements per pixel, because
         // it is used as both the source and the destination.
         if (sliceArray.length != nSubArrayPixels)
            throw new MultiSliceImageException("supplied array is of the wrong size for this image");
      }
      float[] pixels = (float[]) this.pixels;
      if (putPixels)
      {
         // index advances by one whole pixel at a time across the slice. Element rgb of each pixel
         // keeps its position within the pixel when it is copied.
         for (int row = 0; row < nrows; row++)
         {
            sliceIndex = row * ncols;
            for (int column = 0; column < ncols; column++)
            {
               for (int rgb = 0; rgb < bpp; rgb++)
                  pixels[index + rgb] = sliceArray[bpp * (sliceIndex + column) + rgb];
               index += bpp;
            }
         }
      }
      else
      {
         for (int row = 0; row < nrows; row++)
         {
            sliceIndex = row * ncols;
            for (int column = 0; column < ncols; column++)
            {
               for (int rgb = 0; rgb < bpp; rgb++)
                  sliceArray[bpp * (sliceIndex + column) + rgb] = pixels[index + rgb];
               index += bpp;
            }
         }
      }

      return sliceArray;

   } // getPutSlice()


   /**
    * Get or put pixels from or to a 2-D slice of this AbstractMSImage.
    * If the requested slice has size 1 in any dimension apart from the first 2, or
    * the image is only 2-D, then the size of any excess dimensions is ignored.
    * @param toArray   the source array to put pixels from, or <code>null</code>, if putPixels is false.
    * @param dataType  the data type.
    * @param slice     the index of the slice.
    * @param raf          the randomAccessFile to which the image data belongs.
    * @param bo           the ByteOrder to use when reading multiple-byte values from the file.
    * @param seekTo       the byte location in the file after which the pixel data starts.
    * @param dimensionality  the dimensionality of the image that the array is taken from.
    * @param dims         the number of elements along each dimension of the image that the array is taken from.
    * @param putPixels    if <code>true</code>, put pixels to the source image, otherwise get them.
    * @return    the pixels as an array of floats.
    */
   static float[] getPutSlice(Object toArray,
                              PixelDataType dataType,
                              int slice,
                              RandomAccessFile raf,
                              ByteOrder bo,
                              int seekTo,
                              int dimensionality,
                              int[] dims,
                              boolean putPixels)
           throws MultiSliceImageException
   {
      if (toArray != null)
         if (!(toArray instanceof float[]))
            throw new MultiSliceImageException("array is of wrong type for " + dataType + " image");
      if (dimensionality < 2)
         throw new MultiSliceImageException("Method getPutSlice() only applicable to images with " +
                                            "dimensionality 2 or higher");
      if ((dimensionality == 2) && (slice != 0))
         throw new MultiSliceImageException("Method getPutSlice(int slice) can only be called with slice = 0 for a 2-D image");

      int nRows = dims[dimensionality - 2]; // no. of rows in the slice
      int nCols = dims[dimensionality - 1]; // no. of columns in the slice
      final int bpp = dataType.getArrayElementsPerPixel(); // array elements per pixel
      // Unlike the in-memory version, this index counts pixels rather than array elements. The
      // byte offset is derived from bits per pixel below.
      long index = nRows * nCols * slice; // the starting index of the slice
      float[] sliceArray = null; // the array of pixels in the slice
      int nSubArrayPixels = nRows * nCols * bpp;
      if (toArray == null)
         sliceArray = new float[nSubArrayPixels];
      else
      {
         sliceArray = (float[]) toArray;
         if (sliceArray.length != nSubArrayPixels)
            throw new MultiSliceImageException("supplied array is of the wrong size for this image");
      }

      // Pixels are stored contiguously, so the slice starts index pixels into the data. For a 4 x
      // 5 slice with slice = 2 and 32 bits per pixel, index is 40 and the seek is seekTo + 160
      // bytes.
      long toPos = seekTo + (index * dataType.getBitsPerPixel() / 8); // find the first byte of the slice
      // seek to the slice we wish to read or write
      try
      {
         if (MultiSliceImageDebug.isOn())
         {
            System.err.println("MSIDebug: pixel data starts at byte " + seekTo + ".");
            System.err.println("MSIDebug: seeking to start of required image data: byte " + toPos + ".");
         }
         raf.seek(toPos);
      }
      catch (IOException e)
      {
         throw new MultiSliceImageException("cannot seek to start of pixel data at offset " + toPos + " in file: " + e.getMessage());
      }

      if (putPixels)
      {
         try
         {
            // Writing goes straight to the file at the seeked position, so it fails if the file
            // was opened read-only.
            Output.FloatArray(sliceArray, raf, bo);
         }
         catch (IOException e)
         {
            throw new MultiSliceImageException("I/O exception writing pixels: " + e.getMessage() + "; (read-only image?)");
         }
      }
      else // need to get them
      {
         try
         {
            Input.FloatArray(raf, bo, sliceArray);
         }
         catch (IOException e)
         {
            throw new MultiSliceImageException("I/O exception reading pixels: " + e.getMessage());
         }
      }

      return sliceArray;

   } // getPutSlice()


   /**
    * Gets or puts the pixel at the given indices.
    * @param putObject  the pixel value to put.
    * @param index     the indices of the pixel.
    * @param putPixel  if <code>true</code> then put the pixel value, otherwise get it.
    * @return the value of the pixel as a Number.
    */
   @Override
   public Object getPutPix(Object putObject,
                           int[] index,
                           boolean putPixel)
      throws MultiSliceImageException
   {
      // The offset is in array elements, so multi-element pixel types are scaled by elements per
      // pixel. Only the first element of the pixel is read or written here.
      int offset = pixOffset(index, this.nDim, this.dims) * this.dataType.getArrayElementsPerPixel();
      if (putPixel)
      {
         // Only a Float is accepted for a put; other Number types are rejected rather than
         // converted.
         if (!(putObject instanceof Float))
            throw new MultiSliceImageException("cannot put " + putObject.getClass() +
                  " pixel to a " + this.dataType + " image - use Float");
         Float fPixel = (Float) putObject;
         ((float[]) this.pixels)[offset] = fPixel;
         return fPixel;
      }
      return ((float[]) this.pixels)[offset];

   } // getPutPix()


   /**
    * Gets or puts the pixel at the given indices.
    * @param putObject  the pixel value to put.
    * @param index     the index of the pixel.
    * @param raf       the RandomAccessFile to read from.
    * @param bo        the ByteOrder to use when reading multiple-byte values.
    * @param seekTo    the byte location in the file after which the pixel data starts.
    * @param dimensionality  the number of dimensions of the AbstractMSImage.
    * @param dims      the dimensions of the AbstractMSImage.
    * @param putPixel  if <code>true</code>, put the pixel value, otherwise get it.
    * @return the value of the pixel at the given coordinates.
    * @exception MultiSliceImageException if an error occurs.
    */
   static Object getPutPix(Object putObject,
                           int index[],
                           RandomAccessFile raf,
                           ByteOrder bo,
                           int seekTo,
                           int dimensionality,
                           int[] dims,
                           boolean putPixel)
      throws MultiSliceImageException
   {
      // The file pointer is positioned using the FLOAT pixel size. The read or write that follows
      // starts at that byte.
      PixArray.seekToPix(index, raf, seekTo, PixelDataType.FLOAT, dimensionality, dims);
      try
      {
         Float outPixf;
         if (putPixel)
         {
            if (!(putObject instanceof Float))
               throw new MultiSliceImageException("cannot put " + putObject.getClass() +
                                                  " pixel to a " + PixelDataType.FLOAT + " image - use Float");
            outPixf = (Float) putObject;
            // The value is written in the requested byte order at the position just sought, and
            // the same Float is returned.
            Output.Float(outPixf.floatValue(), raf, bo);
         }
         else
            outPixf = Input.Float(raf, bo);
         return outPixf;
      }
      catch (IOException e)
      {
         throw new MultiSliceImageException("I/O Error in method getPutPix()");
      }

   } // getPutPix()


   /**
    * Static method to resample a sub-array of pixels.
    * Call this method to interpolate or subsample an array of pixel values (corresponding to an image line,
    * or part of a line). No bound checking is performed.
    * @param sc               the ratio of output pixel spacing to input pixel spacing.
    * @param invals           the input values.
    * @param outvals          the output values, if previously allocated.
    * @param interpolation    how to interpolate between input values.
    * @param subSampleTo      the method to use for subsampling,
    *                         or <code>null</code> if not subsampling.
    * @return the resampled values as an array of floats.
    */
   static Object resample(double sc,
                          Object invals,
                          Object outvals,
                          InterpolationType interpolation,
                          SubSampleType subSampleTo)
      throws MultiSliceImageException
   {
      float[] inFloats = (float[]) invals;
      int inNPix = inFloats.length; // the number of pixels to interpolate over
      // The number of outputs is rounded up, so a trailing partial interval still produces a
      // sample. For example, 10 inputs at sc = 3 give ceil(3.33) = 4 outputs.
      int outNPix = (int) StrictMath.ceil(inNPix / sc); // the number of output pixels
      float[] outfvals;
      // The caller's array is reused only if it is a float[] of exactly outNPix elements;
      // otherwise a new array is returned.
      if ((outvals == null) || !(outvals instanceof float[]) || (((float[]) outvals).length != outNPix)) // i.e. it's no use
         outfvals = new float[outNPix]; // reallocate output array of correct size
      else
         outfvals = (float[]) outvals;

      // This offset centres each output pixel within the span of input pixels it covers. With sc =
      // 0.5, xval starts at -0.25 and steps by 0.5, so 10 inputs give 20 outputs at -0.25, 0.25,
      // ... 9.25, and every rounded index stays within 0..9.
      float xval = (float) (sc - 1.0) * 0.5f;
      // interpolation is consulted only when upsampling and subSampleTo only when subsampling. So
      // subSampleTo may be null when outNPix > inNPix.
      if (outNPix > inNPix) // i.e. interpolation
      {
         if (interpolation.equals(InterpolationType.NEAREST_NEIGHBOUR)) // upsample: nearest-neighbour
            for (int x = 0; x < outNPix; x++)
            {
               int xind = StrictMath.round(xval);
               if (xind >= inNPix)
                  xind = inNPix - 1;
               outfvals[x] = inFloats[xind];
               xval += sc;
            }

         else if (interpolation.equals(InterpolationType.LINEAR)) // upsample: linear interpolation
            for (int x = 0; x < outNPix; x++)
            {
               int low = (int) StrictMath.floor(xval);
               int high = low + 1;
               // Both neighbours are clamped to 0..inNPix-1, so samples past either end reuse the
               // end values as neighbours.
               if (low < 0)
                  low = 0;
               if (low >= inNPix)
                  low = inNPix - 1;
               if (high >= inNPix)
                  high = inNPix - 1;
               outfvals[x] = inFloats[low] + ((float) (xval - low) * (inFloats[high] - inFloats[low]));
               xval += sc;
            }

         else if (interpolation.equals(InterpolationType.SINC)) // upsample: sinc interpolation
         {
            // Output positions are expressed in input-index units. Each one is sc beyond the
            // previous, starting at the centring offset xval.
            float[] xoffset = new float[outNPix];
            xoffset[0] = xval;
            for (int x = 1; x < outNPix; x++)
               xoffset[x] = (float) (xoffset[x-1] + sc);
            FloatPixArray.sincInterpolate(inFloats, outfvals, xoffset);
         }

         else
            throw new MultiSliceImageException("interpolation type " + interpolation.toString() +
                                                         " not implemented in resample()");
      }
      else if (outNPix < inNPix) // i.e. subsampling
      {
         if (subSampleTo.equals(SubSampleType.NN)) // nearest-neighbour
            for (int x = 0; x < outNPix; x++)
            {
               int xind = StrictMath.round(xval);
               // Rounding near the last input can land one past the end. Such an output is set to
               // zero instead of indexing out of range.
               if (xind < inNPix)
                  outfvals[x] = inFloats[xind];
               else // just in case rounding takes it over
                  outfvals[x] = 0.0f;
               xval += sc;
            }

         else if (subSampleTo.equals(SubSampleType.BY_AVERAGING)) // average all values
         {
            int outind = 0; // the destination index in the output array
            float avVal = 0.0f; // the average value
            float weight = 0.0f; // the weight to give to the next value

            // Each input value carries 1/sc of an output pixel, so every output is a weighted mean
            // whose weights sum to 1. For example, 10 inputs at sc = 2.5 give 4 outputs.
            float outAverageWeight = (float) (1.0 / sc); // the weight per output value we need to give to each input value
            for (int xin = 0; xin < inNPix; xin++)
            {
               weight += outAverageWeight;
               if (weight >= 1.0) // will have to go over several input pixels
               {

                  /*****************************************************************/
                  /*                            outAverageWeight                   */
                  /*                   --------------------------------            */
                  /*                                          weight               */
                  /*                      ---------------------                    */
                  /*                           1-weight                            */
                  /*         ----------------------                                */
                  /*         0                        1                            */
                  /*  pixel: <------- A ------------> <-------- B -------------  */
                  /*                                                               */
                  /*  --> : direction of subsampling                               */
                  /*  A & B : components of contributed values for output pixel    */
                  /*****************************************************************/

                  weight--;
                  // This input pixel straddles two output pixels. Its share (outAverageWeight -
                  // weight) completes the current output and the leftover weight starts the next
                  // one. With sc = 2.5, outAverageWeight is 0.4: inputs 0 and 1 add 0.4 each,
                  // input 2 pushes weight to 1.2, so 0.2 of it finishes output 0 (total weight
                  // 1.0) and 0.2 starts output 1.
                  avVal += (outAverageWeight - weight) * inFloats[xin];
                  outfvals[outind] = avVal; // update current evaluated mean value
                  outind++;
                  if (outind < outNPix)
                     avVal = weight * inFloats[xin]; // start counting again with some of the next value
               }
               else
                  avVal += inFloats[xin] * outAverageWeight;
            }
            // the final value:
            if (outind < outNPix)
            {
               outfvals[outind] = avVal;
            }
         }

         else if (subSampleTo.equals(SubSampleType.LPF))
         {
            // The input is smoothed first, at a cut-off scaled by sc, to suppress aliasing before
            // it is sampled at the coarser spacing.
            float[] lpfData = FloatPixArray.lowPassFilter(inFloats, sc);
            float[] xoffset = new float[outNPix];
            xoffset[0] = xval;
            for (int x = 1; x < outNPix; x++)
               xoffset[x] = (float) (xoffset[x-1] + sc);
            FloatPixArray.sincInterpolate(lpfData, outfvals, xoffset);
         }

         else
            throw new MultiSliceImageException("subsampling by " + subSampleTo.toString() +
                                               " not implemented in FloatPixArray.resample()");
      }

      else // leave as it is
      {
         // The count is unchanged, for example when sc is 1, so the values are copied straight
         // through.
         for (int x = 0; x < outNPix; x++)
            outfvals[x] = inFloats[x];
      }

      return outfvals;

   } // resample()


   /********************************************************************************/
   /*                                                                               */
   /*                                Private methods                                */
   /*                                                                               */
   /********************************************************************************/


   /**
    * Smoothen data before sub-sampling, to prevent aliasing.
    * Uses a low-pass windowed-sinc filter.
    * @param data      the input data.
    * @param sc        the sub-sampling ratio.
    * @return   the filtered data.
    */
   private static float[] lowPassFilter(float[] data,
                                        double sc)
   {
      final int maxPoints = data.length;
      final float[] filterData = new float[maxPoints];
      // A non-positive ratio cannot define a kernel width, so the data is returned as an
      // unfiltered copy.
      if (sc <= 0.0) // sub-sampling ratio is illegal - copy the data unchanged
         System.arraycopy(data, 0, filterData, 0, maxPoints);
      else
      {
         float maxR = 3.0f; // the maximum extent of the sinc function, in units of pi
         int start = 0; // the first index contributing to the output
         for (int x = 0; x < maxPoints; x++)
         {
            float val = 0.0f; // the present output value
            boolean ready = false; // whether we are ready for the next output sample
            for (int k = start; (k < maxPoints) && !ready; k++)
            {
               // r runs such that its integer values correspond to intersections of the sinc
               // axis with the x axis.
               float r = (float) ((k - x) / sc);
               // The window moves right as x grows, so inputs left of it are never needed again.
               // start is advanced past them for good.
               if (r < -maxR)
                  start++;
               else if (r > maxR)
                  ready = true;
               else if (r == 0.0f)
                  val += data[k];
               else // product of sinc with a Blackman windowing function
               {
                  // The window argument is r / 3, so the window spans the same extent as the sinc
                  // cut-off maxR = 3.
                  float rDash = 0.33333334f * r; // our second function argument of r', r/3.0, is scaled

                  // use 2-order Blackman window
                  final float alpha = 0.42323f;
                  final float beta = 0.49755f;
                  final float gamma = 0.07922f;
                  float blackman = alpha + (beta * (float) VolumeInterpolator.qCos(rDash))
                      + (gamma * (float) VolumeInterpolator.qCos(0.6666667f * r));
                  val += data[k] * blackman * (float) VolumeInterpolator.qSinc(r);
               }
            }
            // The stretched kernel has a sum of roughly sc, so dividing by sc keeps the mean
            // level. The result is then clamped to the finite float range.
            float norm = (float) (val / sc); // renormalise so that net flux is the same after subsampling
            if (norm > Float.MAX_VALUE)
               filterData[x] = Float.MAX_VALUE;
            else if (norm < -Float.MAX_VALUE)
               filterData[x] = -Float.MAX_VALUE;
            else
               filterData[x] = norm;
         }
      }
      return filterData;

   } // lowPassFilter()


   /**
    * Interpolates between values using a Blackman-windowed sinc.
    * @param invals   the input values.
    * @param outvals  the output values. The interpolated values will be written to this
    *                 array. The array must already be allocated when calling this method.
    * @param xfrac    array defining the positions between input value elements where interpolation
    *                 is to take place.
    */
   static void sincInterpolate(final float[] invals,
                               final float[] outvals,
                               final float[] xfrac)
   {
      int lastIn = 0;
      final int maxPoints2 = invals.length;
      final int n = outvals.length;
      final float maxR = 3.0f; // the maximum extent of the interpolating sinc function, in units of pi
      for (int x = 0; x < n; x++)
      {
         double val = 0; // the present interpolated value
         boolean ready = false; // whether we are ready for the next output sample
         // lastIn carries over from one output sample to the next and only moves forward. So xfrac
         // must be non-decreasing, or inputs that belong to a later sample's window will already
         // have been skipped.
         for (int k = lastIn; (k < maxPoints2) && !ready; k++)
         {
            // r runs such that its integer values correspond to intersections of the sinc
            // axis with the x axis.
            float r = k - xfrac[x];
            // Inputs more than maxR left of this sample are out of range for it and for every
            // later sample, because xfrac does not decrease. The start index is advanced past
            // them.
            if (r < -maxR)
               lastIn++;
            else if (r > maxR)
               ready = true; // don't need to go any further
            else if (r == 0.0f)
               val += invals[k];
            else // multiply by sinc windowed by a Blackman function
            {
               float rDash = 0.33333334f * r; // dummy variable, = r/3.0f

               // use 2-order Blackman window
               final float alpha = 0.42323f;
               final float beta = 0.49755f;
               final float gamma = 0.07922f;
               float blackman = alpha + (beta * (float) VolumeInterpolator.qCos(rDash))
                   + (gamma * (float) VolumeInterpolator.qCos(0.6666667f * r));
               val += invals[k] * blackman * (float) VolumeInterpolator.qSinc(r);
            }
         }
         // The sum is accumulated in double and clamped to the finite float range before
         // narrowing, so overflow cannot produce infinity.
         if (val > Float.MAX_VALUE)
            outvals[x] = Float.MAX_VALUE;
         else if (val < -Float.MAX_VALUE)
            outvals[x] = -Float.MAX_VALUE;
         else
            outvals[x] = (float) val;
      }

   } // sincInterpolate()

} // class FloatPixArray
