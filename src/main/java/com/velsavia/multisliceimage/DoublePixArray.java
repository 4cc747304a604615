package com.velsavia.multisliceimage;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A class to hold and manipulate pixel data, as a one-dimensional array of doubles.
 * Pixels are double-precision floating point values.
 */
class DoublePixArray extends PixArray {
    // Constructors

    /**
     * Creates an instance of this PixArray.
     * A new array of the appropriate size will be created to store the pixels.
     *
     * @param nDim the number of dimensions of the image to hold
     * @param dims the size of the dimensions of the image to hold
     * @throws MultiSliceImageException if the PixArray cannot be created.
     */
    DoublePixArray(int nDim, int[] dims) throws MultiSliceImageException {
        this((double[]) null, nDim, dims, PixelDataType.DOUBLE);
    }

    /**
     * Creates an instance of this PixArray.
     * A new array of the appropriate size will be created in the PixArray to store the pixels.
     *
     * @param nDim the number of dimensions of the image to hold
     * @param dims the size of the dimensions of the image to hold
     * @param type the pixel type.
     * @throws MultiSliceImageException if the PixArray cannot be created.
     */
    protected DoublePixArray(int nDim, int[] dims, PixelDataType type) throws MultiSliceImageException {
        this((double[]) null, nDim, dims, type);
    }

    /**
     * Creates an instance of this PixArray from a one-dimensional array of doubles.
     * If {@code pixArray} is null, a new array of the appropriate size will be created in the PixArray to store the pixels.
     *
     * @param pixArray the pixel data; if null, a new array will be created.
     * @param nDim     the number of dimensions of the image to hold
     * @param dims     the size of the dimensions of the image to hold
     * @throws MultiSliceImageException if the PixArray cannot be created.
     */
    DoublePixArray(Object pixArray, int nDim, int[] dims) throws MultiSliceImageException {
        this(pixArray, nDim, dims, PixelDataType.DOUBLE);
    }

    /**
     * Creates an instance of this PixArray from a one-dimensional array of doubles, with a specified pixel type.
     * If {@code pixArray} is null, a new array will be created in the PixArray to store the pixels.
     * <p>
     * Use this constructor for sub-classes.
     *
     * @param pixArray the pixel data; if null, a new array will be created.
     * @param nDim     the number of dimensions of the image to hold
     * @param dims     the size of the dimensions of the image to hold
     * @param type     the pixel type
     * @throws MultiSliceImageException if the PixArray cannot be created.
     */
    protected DoublePixArray(Object pixArray, int nDim, int[] dims, PixelDataType type) throws MultiSliceImageException {
        super(pixArray, nDim, dims, type);
    }

    /**
     * Creates and fills an instance of this PixArray from a data input stream.
     * <p>
     * The data are expected to be stored in the stream as double precision floating point,
     * in the byte order as specified by the second parameter.
     *
     * @param dataInputStream    the data input stream from which to get the pixels.
     * @param inputStreamOrder   the byte order of the data from the input stream.
     * @param nDim               the number of dimensions of the image to hold
     * @param dims               the size of the dimensions of the image to hold
     * @throws com.velsavia.multisliceimage.MultiSliceImageException if there is an I/O exception reading from the data input stream.
     */
    DoublePixArray(DataInputStream dataInputStream,
                   ByteOrder inputStreamOrder,
                   int nDim,
                   int[] dims)
            throws MultiSliceImageException {
        this(dataInputStream, inputStreamOrder, nDim, dims, PixelDataType.DOUBLE);
    }

    /**
     * Creates and fills an instance of this PixArray from a data input stream.
     * <p>
     * The data are expected to be stored in the stream as double precision floating point,
     * in the byte order as specified by the second parameter.
     * <p>
     * Use this constructor for sub-classes.
     *
     * @param dataInputStream  the data input stream from which to get the pixels.
     * @param inputStreamOrder the byte order of the data from the input stream.
     * @param nDim             the number of dimensions of the image to hold
     * @param dims             the size of the dimensions of the image to hold
     * @param type             the pixel datatype
     * @throws MultiSliceImageException if there is an I/O exception reading from the data input stream.
     */
    protected DoublePixArray(DataInputStream dataInputStream,
                             ByteOrder inputStreamOrder,
                             int nDim,
                             int[] dims,
                             PixelDataType type)
            throws MultiSliceImageException {
        // Allocates the pixel array first, so that the read below has a correctly sized
        // destination of npixels doubles.
        this(nDim, dims, type);

        if (MultiSliceImageDebug.isOn())
            System.err.println("MSIDebug: reading " + this.npixels + " pixels from data stream.");

        try {
            // The stream must hold exactly npixels doubles in inputStreamOrder; the target array
            // was sized by the delegating constructor, so the read fills it completely.
            Input.DoubleArray(dataInputStream, inputStreamOrder, (double[]) this.pixels);
        } catch (IOException ex) {
            throw new MultiSliceImageException("I/O exception reading pixels: " + ex.getMessage());
        }
    }

    /**
     * Creates and fills an instance of this PixArray from a file.
     * <p>
     * The data are expected to be stored in the file as double precision floating point,
     * in the byte order as specified by the second parameter.
     *
     * @param randomAccessFile the RandomAccessFile from which to read the pixels.
     * @param fileByteOrder    the byte order of data in the file.
     * @param pixelDataOffset  the byte offset of the first byte of pixel data in the file.
     * @param nDim             the number of dimensions of the pixel data to hold
     * @param pixelDataDims    the size of the dimensions of the image to hold
     * @throws MultiSliceImageException if there is no randomAccessFile to read from, or if there is an I/O exception reading it.
     */
    DoublePixArray(RandomAccessFile randomAccessFile,
                   ByteOrder fileByteOrder,
                   int pixelDataOffset,
                   int nDim,
                   int[] pixelDataDims)
            throws MultiSliceImageException {
        this(randomAccessFile, fileByteOrder, pixelDataOffset, nDim, pixelDataDims, PixelDataType.DOUBLE);
    }

    /**
     * Creates and fills an instance of this PixArray from a file.
     * <p>
     * The data are expected to be stored in the file as double precision floating point,
     * in the byte order as specified by the second parameter.
     *
     * @param randomAccessFile the RandomAccessFile from which to read the pixels.
     * @param fileByteOrder    the byte order of data in the file.
     * @param pixelDataOffset  the byte offset of the first byte of pixel data in the file.
     * @param nDim             the number of dimensions of the pixel data to hold
     * @param pixelDataDims    the size of the dimensions of the image to hold
     * @param type             the image datatype.
     * @throws MultiSliceImageException if there is no randomAccessFile to read from, or if there is an I/O exception reading it.
     */
    protected DoublePixArray(RandomAccessFile randomAccessFile,
                             ByteOrder fileByteOrder,
                             int pixelDataOffset,
                             int nDim,
                             int[] pixelDataDims,
                             PixelDataType type)
            throws MultiSliceImageException {
        this(nDim, pixelDataDims, type);

        if (MultiSliceImageDebug.isOn())
            System.err.println("MSIDebug: reading " + this.npixels + " from file.");

        // Checked after allocation, so a null file still costs a full array allocation before
        // failing.
        if (randomAccessFile == null)
            throw new MultiSliceImageException("null randomAccessFile: cannot read pixel data");

        // position the randomAccessFile at the start of the data, in case it is not already there
        try {
            // The seek is always performed, so the caller's file pointer position is ignored and
            // the read starts at pixelDataOffset.
            randomAccessFile.seek(pixelDataOffset);
        } catch (IOException ex) {
            throw new MultiSliceImageException("error seeking to start of image data");
        }

        try {
            Input.DoubleArray(randomAccessFile, fileByteOrder, (double[]) this.pixels);
        } catch (IOException ex) {
            throw new MultiSliceImageException("I/O exception reading pixels: " + ex.getMessage());
        }
    }


    /**
     * Writes the pixels out to a data output stream.
     * <p>
     * The data will be written in double-precision floating point format.
     *
     * @param dataOutputStream   the data output stream to which to write the pixels.
     * @param outputStreamOrder  the byte order to which to write the data to the stream.
     * @return the number of bytes written.
     * @throws IOException if there is an I/O error
     */
    @Override
    public long write(DataOutputStream dataOutputStream, ByteOrder outputStreamOrder)
            throws IOException {
        return Output.DoubleArray((double[]) this.pixels, dataOutputStream, outputStreamOrder);
    } // method write()

    /**
     * Gets a histogram.
     *
     * @param nBins the number of bins in the histogram to return.
     * @throws com.velsavia.multisliceimage.MultiSliceImageException if there is a problem in the creating the histogram
     */
    @Override
    public int[] getHisto(int nBins)
            throws MultiSliceImageException {

        // get the min and max, so we can set the bins properly
        int[] minMax = this.getMinMax();

        // nBins must be positive; with zero bins maxBin is -1 and the first pixel would index out
        // of range.
        int[] histo = new int[nBins];
        int maxBin = histo.length - 1;
        double[] doublePixArray = (double[]) this.pixels;
        for (int i = 0; i < this.npixels; i++) {
            // The bin index is the floored pixel value minus the integer minimum, so each bin is
            // one unit wide regardless of nBins; for example, with a minimum of 10, a pixel of
            // 12.7 lands in bin 2. Values below the minimum would give a negative index, so this
            // relies on getMinMax bounding all pixels from below.
            int index = ((Double) StrictMath.floor(doublePixArray[i])).intValue() - minMax[0];
            // Anything beyond the last bin is piled into it, so with a range wider than nBins the
            // top bin counts all the high values rather than dropping them.
            if (index > maxBin)
                index = maxBin; // histogram always truncates
            histo[index]++;
        }
        return histo;
    } // method getHisto()


    /**
     * Takes an array of doubles and gets pixels from this DoublePixArray within the given index range to fill it, or puts its elements to this DoublePixArray.
     * <p>
     * If the {@code pixels} input is null, a double[] will be created and filled with the pixels read from the DoublePixArray.
     *
     * @param pixels       a double[], or null.
     * @param startIndices the co-ordinates of the first pixel to be included in the sub-pixel array.
     * @param endIndices   the co-ordinates of the last pixel to be included in the sub-pixel array.
     * @param putPixels    Whether to put pixels to this DoublePixArray or not.
     * @return the array of pixels.
     * @throws MultiSliceImageException if {@code pixels} is of the wrong type, or the sub-pixel array cannot be created.
     */
    @Override
    public Object getPutPix(Object pixels,
                            int[] startIndices,
                            int[] endIndices,
                            boolean putPixels)
            throws MultiSliceImageException {
        // Only the element type is checked here; size and range checks are left to SubPixArray.
        if (pixels != null && !(pixels instanceof double[]))
            throw new MultiSliceImageException("array is of wrong type for " + this.dataType + " image");

        // delegate to a SubPixArray
        return new SubPixArray(pixels, this, startIndices, endIndices, putPixels).getPixels();
    } // method getPutPix()

    /**
     * Takes an array of doubles and gets pixels from a file within the given index range to fill it, or puts its elements to the file.
     * <p>
     * If the pixels input is null, a double[] will be created and filled with the pixels read from the file.
     *
     * @param pixels      an Object, either null or a double[]
     * @param pixelType   the PixelDataType of the image.
     * @param randomAccessFile the RandomAccessFile to read from.
     * @param fileByteOrder    the ordering of the pixel data in the file data.
     * @param pixelDataOffset  the offset of the image data in the file.
     * @param nDim             the number of dimensions in the image.
     * @param pixelDataDims    the dimensions of the image.
     * @param startIndices the indices at which to start in the image.
     * @param endIndices   the indices at which to end, inclusive, in the image.
     * @param putPixels    whether to put pixels to the file.
     * @return the array of pixels.
     * @throws MultiSliceImageException if {@code pixels} is of the wrong type, or the sub-pixel array cannot be created.
     */
    static Object getPutPix(Object pixels,
                            PixelDataType pixelType,
                            RandomAccessFile randomAccessFile,
                            ByteOrder fileByteOrder,
                            int pixelDataOffset,
                            int nDim,
                            int[] pixelDataDims,
                            int[] startIndices,
                            int[] endIndices,
                            boolean putPixels)
            throws MultiSliceImageException {
        // A null array is allowed and SubPixArray then allocates one; any non-double array is
        // rejected before the file is touched.
        if (pixels != null && !(pixels instanceof double[]))
            throw new MultiSliceImageException("array is of wrong type for " + pixelType + " image");

        if (MultiSliceImageDebug.isOn()) {
            System.err.println("MSIDebug: created a " + nDim + "-dimension SubDoublePixArray with dimensions from:");
            for (int i = 0; i < nDim; i++)
                System.err.println("MSIDebug: " + startIndices[i] + ".." + endIndices[i]);
        }
        // delegate to a SubPixArray
        SubPixArray subDoublePixArray = new SubPixArray(pixels,
                                                        pixelType,
                                                        randomAccessFile,
                                                        fileByteOrder,
                                                        pixelDataOffset,
                                                        nDim,
                                                        pixelDataDims,
                                                        startIndices,
                                                        endIndices,
                                                        putPixels);
        return subDoublePixArray.getPixels();
    } // method getPutPix()


    /**
     * Takes an array of doubles and gets the pixels of one slice of this DoublePixArray to fill it, or puts its elements to that slice.
     * <p>
     * For a 2-D image the slice number must be 0.
     * <p>
     * If the pixels input is null, a double[] will be created and filled with the pixels read from the DoublePixArray.
     *
     * @param pixels   the array to get/put pixels from/to.
     * @param sliceNumber the slice number (see above).
     * @param put      Whether to write to this DoublePixArray
     * @return an array of doubles, the size of a single slice of the image.
     * @throws MultiSliceImageException in the following cases:
     *                                the {@code pixels} array is of the wrong type or size.
     *                                the image has less than 2 dimensions.
     *                                the slice parameter is invalid.
     */
    @Override
    public Object getPutSlice(Object pixels, int sliceNumber, boolean put)
            throws MultiSliceImageException {
        if (pixels != null && !(pixels instanceof double[]))
            throw new MultiSliceImageException("array is of wrong type for " + this.dataType + " image");
        if (this.nDim < 2)
            throw new MultiSliceImageException("Method getPutSlice() only applicable to images with dimensionality 2 or higher");
        // sliceNumber is not range-checked for higher dimensions; a value past the last slice
        // shows up as an array index error in the copy loop.
        if (this.nDim == 2 && sliceNumber != 0)
            throw new MultiSliceImageException("Method getPutSlice(int slice) can only be called with slice = 0 for a 2-D image");
        // The last two dimensions form the slice plane, so for a 3-D image with dims {nSlices, w,
        // h} the slice is w by h pixels; all higher dimensions are folded into sliceNumber.
        int sliceWidth = this.dims[this.nDim - 2],
                sliceHeight = this.dims[this.nDim - 1];
        // A pixel may occupy more than one double, so all sizes and offsets are scaled by this
        // count.
        int arrayElementsPerPixel = this.dataType.getArrayElementsPerPixel();

        // work out the offset to start of required slice
        int offset = sliceWidth * sliceHeight * sliceNumber * arrayElementsPerPixel;

        // For example, a 256 by 256 slice with one element per pixel needs 65536 doubles, and
        // slice 3 starts at element 3 * 65536 = 196608.
        double[] slice = null;
        if (pixels == null)
            slice = new double[sliceWidth * sliceHeight * arrayElementsPerPixel];
        else {
            slice = (double[]) pixels;
            // A supplied array must match the slice exactly; it is not resized or reallocated.
            if (slice.length != (sliceWidth * sliceHeight * arrayElementsPerPixel))
                throw new MultiSliceImageException("supplied array is of the wrong size for this image");
        }

        double[] thisPixels = (double[]) this.pixels;

        // offset advances linearly through this array while the slice index is recomputed from x
        // and y, so both sides are copied in the same row-major order.
        if (put) { // write to this PixArray
            for (int y = 0; y < sliceHeight; y++) {
                int index = y * sliceWidth;
                for (int x = 0; x < sliceWidth; x++) {
                    for (int i = 0; i < arrayElementsPerPixel; i++)
                        thisPixels[offset + i] = slice[((index + x) * arrayElementsPerPixel) + i];
                    offset += arrayElementsPerPixel;
                }
            }
        } else { // read from this PixArray into array to be returned
            for (int y = 0; y < sliceHeight; y++) {
                int index = y * sliceWidth;
                for (int x = 0; x < sliceWidth; x++) {
                    for (int i = 0; i < arrayElementsPerPixel; i++)
                        slice[((index + x) * arrayElementsPerPixel) + i] = thisPixels[offset + i];
                    offset += arrayElementsPerPixel;
                }
            }
        }
        return slice;
    } // method getPutSlice()

    /**
     * Takes an array of doubles and gets the pixels of one slice from a RandomAccessFile to fill it, or puts its elements to that slice in the file.
     * <p>
     * For a 2-D image the slice number must be 0.
     * <p>
     * If the pixels input is null, a double[] will be created and filled with the pixels read from the file.
     *
     * @param pixels      an Object, either null or a double[]
     * @param pixelType   the PixelDataType of the image.
     * @param sliceNumber the slice number (see above).
     * @param randomAccessFile the RandomAccessFile to read from.
     * @param fileByteOrder    the ordering of the pixel data in the file data.
     * @param pixelDataOffset  the offset of the image data in the file.
     * @param nDim             the number of dimensions in the image.
     * @param pixelDataDims    the dimensions of the image.
     * @param put              Whether to write to the file
     * @return an array of doubles, the size of a single slice of the image.
     * @throws MultiSliceImageException in the following cases:
     *                                the {@code pixels} array is of the wrong type or size.
     *                                the image has less than 2 dimensions.
     *                                the slice parameter is invalid.
     *                                there is an I/O error.
     */
    static double[] getPutSlice(Object pixels,
                                PixelDataType pixelType,
                                int sliceNumber,
                                RandomAccessFile randomAccessFile,
                                ByteOrder fileByteOrder,
                                int pixelDataOffset,
                                int nDim,
                                int[] pixelDataDims,
                                boolean put)
            throws MultiSliceImageException {
        if (pixels != null && !(pixels instanceof double[]))
            throw new MultiSliceImageException("array is of wrong type for " + pixelType + " image");
        if (nDim < 2)
            throw new MultiSliceImageException("Method getPutSlice() only applicable to images with dimensionality 2 or higher");
        if (nDim == 2 && sliceNumber != 0)
            throw new MultiSliceImageException("Method getPutSlice(int slice) can only be called with slice = 0 for a 2-D image");
        int sliceWidth = pixelDataDims[nDim - 2],
                sliceHeight = pixelDataDims[nDim - 1];
        int elementsPerPixel = pixelType.getArrayElementsPerPixel();

        // work out the offset to start of required slice
        long offset = sliceWidth * sliceHeight * sliceNumber;

        double[] slice = null;
        if (pixels == null) {
            slice = new double[sliceWidth * sliceHeight * elementsPerPixel];
        } else {
            slice = (double[]) pixels;
            if (slice.length != (sliceWidth * sliceHeight * elementsPerPixel))
                throw new MultiSliceImageException("supplied array is of the wrong size for this image");
        }

        // For example, with 64 bits per pixel, a data offset of 512 and a 100 by 100 slice, slice
        // 2 starts at 512 + 20000 * 64 / 8 = 160512.
        long byteOffset = pixelDataOffset + (offset * pixelType.getBitsPerPixel()) / 8;

        // position the RandomAccessFile at the start of the required slice
        try {
            if (MultiSliceImageDebug.isOn()) {
                System.err.println("MSIDebug: pixel data starts at byte " + pixelDataOffset + ".");
                System.err.println("MSIDebug: seeking to start of required image data: byte " + byteOffset + ".");
            }
            randomAccessFile.seek(byteOffset);
        } catch (IOException ex) {
            throw new MultiSliceImageException("cannot seek to start of pixel data" +
                    " at offset " + byteOffset + " in file: " + ex.getMessage());
        }

        // The whole slice is written or read in one call, starting at the position set by the seek
        // above.
        if (put) { // write to file
            try {
                Output.DoubleArray(slice, randomAccessFile, fileByteOrder);
            } catch (IOException ex) {
                // A write failure is commonly caused by a file opened for reading only, so that
                // case is mentioned in the message.
                throw new MultiSliceImageException("I/O exception writing pixels: " + ex.getMessage() + "; (read-only image?)");
            }
        } else { // read from file into array to be returned
            try {
                Input.DoubleArray(randomAccessFile, fileByteOrder, slice);
            } catch (IOException ex) {
                throw new MultiSliceImageException("I/O exception reading pixels: " + ex.getMessage());
            }
        }
        return slice;
    } // method getPutSlice()


    /**
     * Get or put one pixel to/from this DoublePixArray.
     *
     * @param pixel    an object of a data type suitable for storing the value of a pixel.
     * @param indices  the indices of the required pixel.
     * @param putPixel Whether to put a pixel to this pixel array.
     * @return the pixel from the DoublePixArray as a Double.
     * @throws com.velsavia.multisliceimage.MultiSliceImageException if the indices are not valid, or the pixel to put is not a Double.
     */
    @Override
    public Object getPutPix(Object pixel,
                            int[] indices,
                            boolean putPixel)
            throws MultiSliceImageException {

        // find the offset to the required pixel (using the PixArray method)
        int offset = PixArray.pixOffset(indices, this.nDim, this.dims) * this.dataType.getArrayElementsPerPixel();

        // When getting, a new Double is returned each time, so changing it does not alter the
        // stored pixel.
        Object result;

        if (putPixel) {
            // A null pixel passes the instanceof test as false, and then pixel.getClass() throws a
            // NullPointerException instead of this exception.
            if (!(pixel instanceof Double))
                throw new MultiSliceImageException("cannot put " + pixel.getClass() + " pixel to a " + this.dataType + " image - use Double");
            result = (Double) pixel;
            ((double[]) this.pixels)[offset] = ((Double) result).doubleValue();
        } else
            result = Double.valueOf(((double[]) this.pixels)[offset]);

        return result;

    } // method getPutPix(Object, int[], boolean)

    /**
     * Gets or puts a single pixel from a RandomAccessFile.
     *
     * @param pixel            an object to put to the file
     * @param indices          the indices of the pixel to get or put.
     * @param randomAccessFile the RandomAccessFile to read from.
     * @param fileByteOrder    the ordering of the pixel data in the file data.
     * @param pixelDataOffset  the offset of the image data in the file.
     * @param nDim             the number of dimensions in the image.
     * @param pixelDataDims    the dimensions of the image.
     * @param put              whether to put pixels to the file
     * @return the pixel value as a Double.
     * @throws MultiSliceImageException in the following cases:
     *                                there is no RandomAccessFile to read from, or it cannot be read from.
     *                                if the {@code indices} requested are invalid.
     *                                the pixel to put is not a Double.
     */
    static Object getPutPix(Object pixel,
                            int[] indices,
                            RandomAccessFile randomAccessFile,
                            ByteOrder fileByteOrder,
                            int pixelDataOffset,
                            int nDim,
                            int[] pixelDataDims,
                            boolean put)
            throws MultiSliceImageException {
        // position the RandomAccessFile at the correct place
        PixArray.seekToPix(indices, randomAccessFile, pixelDataOffset, PixelDataType.DOUBLE, nDim, pixelDataDims);

        try {
            Object result;
            // The seek above has already positioned the file, so exactly one double is read or
            // written at that position.
            if (put) {
                if (!(pixel instanceof Double))
                    throw new MultiSliceImageException("cannot put " + pixel.getClass() + " pixel to a " + PixelDataType.DOUBLE + " image - use Double");
                result = (Double) pixel;
                Output.Double(((Double) result).doubleValue(), randomAccessFile, fileByteOrder);
            } else
                result = Double.valueOf(Input.Double(randomAccessFile, fileByteOrder));
            return result;
        } catch (IOException ex) {
            throw new MultiSliceImageException("I/O error in method getPutPix()");
        }
    } // method getPutPix(Object, int[], RandomAccessFile, ...)

    /**
     * Resamples an array.
     *
     * @param subSampleFactor the subsampling factor.
     * @param toSubSample     array of doubles to resample.
     * @param results         array to contain results; if null or of the wrong size, this routine will make one.
     * @param interpolation   the {@link InterpolationType} to use if the subSampleFactor is &lt; 1.
     * @param subSampleType   the {@link SubSampleType} to use if the subSampleFactor is &gt; 1
     * @return a resampled array
     * @throws MultiSliceImageException if the interpolation or subsampling type is not implemented.
     */
    static Object resample(double subSampleFactor,
                           Object toSubSample,
                           Object results,
                           InterpolationType interpolation,
                           SubSampleType subSampleType)
            throws MultiSliceImageException {
        int index = 0;
        double[] inputArray = (double[]) toSubSample;
        int ninputs = inputArray.length;
        // The output length is the input length divided by the factor, rounded up; for example, 10
        // inputs with a factor of 0.5 give 20 results, and with a factor of 3 give 4.
        int nresults = (int) StrictMath.ceil((double) ninputs / subSampleFactor);
        double[] resultsArray;
        // A supplied results array is reused only if it is a double[] of exactly the output
        // length; otherwise a new one is allocated and the argument is ignored.
        if (results != null &&
                (results instanceof double[]) &&
                ((double[]) results).length == nresults)
            resultsArray = (double[]) results;
        else
            resultsArray = new double[nresults];

        // The first sample position centres each output cell on the input grid: a factor of 3
        // starts at input 1, the middle of the first three, and a factor of 0.5 starts at -0.25.
        float s = (float) (subSampleFactor - 1.0) * 0.5F;

        // A factor below 1 gives more outputs than inputs, so it interpolates; a factor above 1
        // subsamples; a factor giving equal lengths copies directly.
        if (nresults > ninputs) { // interpolate
            if (interpolation.equals(InterpolationType.NEAREST_NEIGHBOUR)) {
                for (int i = 0; i < nresults; i++) {
                    // With a negative starting position, such as -0.25 rounding to 0, the index
                    // stays in range; a last sample rounding past the end is clamped to the final
                    // input.
                    index = StrictMath.round(s);
                    if (index >= ninputs)
                        index = ninputs - 1;
                    resultsArray[i] = inputArray[index];
                    s += subSampleFactor;
                }
            } else if (interpolation.equals(InterpolationType.LINEAR)) {
                for (int i = 0; i < nresults; i++) {
                    int x = (int) StrictMath.floor(s);
                    int x1 = x + 1;
                    // Positions before the first input, or beyond the last, are clamped to the end
                    // samples, so the edges extrapolate flat instead of indexing outside the
                    // array.
                    if (x < 0)
                        x = 0;
                    if (x >= ninputs)
                        x = ninputs - 1;
                    if (x1 >= ninputs)
                        x1 = ninputs - 1;
                    // The weight uses s minus the clamped x, so at a clamped edge the result can
                    // move beyond the endpoint value unless both neighbours are equal.
                    resultsArray[i] = inputArray[x] + (s - x) * (inputArray[x1] - inputArray[x]);
                    s += subSampleFactor;
                }
            } else if (interpolation.equals(InterpolationType.SINC)) {
                // generate the sampling points
                float[] xsample = new float[nresults];
                xsample[0] = s;
                for (int i = 1; i < xsample.length; i++)
                    xsample[i] = (float) (xsample[i - 1] + subSampleFactor);
                // generate the SINC interpolated values
                sincInterpolate(inputArray, resultsArray, xsample);
            } else
                throw new MultiSliceImageException("interpolation type " + interpolation.toString() + " not implemented in resample()");
        } else if (nresults < ninputs) { // subsample
            if (subSampleType.equals(SubSampleType.NN)) {
                for (int i = 0; i < nresults; i++) {
                    index = StrictMath.round(s);
                    // Rounding can place the final sample past the end when the length is not a
                    // multiple of the factor; those outputs are set to zero.
                    if (index < ninputs)
                        resultsArray[i] = inputArray[index];
                    else
                        resultsArray[i] = 0.0;
                    s += subSampleFactor;
                }
            } else if (subSampleType.equals(SubSampleType.BY_AVERAGING)) {
                float left = 0.0F;
                double average = 0.0;
                int outputIndex = 0;
                // Each input contributes 1/factor of an output; left tracks how much of the
                // current output cell has been filled, so an input that straddles a boundary is
                // split between two outputs. For example, with a factor of 2, each pair of inputs
                // averages into one output.
                double inv_subSamplingFactor = 1.0 / (double) subSampleFactor;
                for (int i = 0; i < ninputs; i++) {
                    left += inv_subSamplingFactor;
                    if (left >= 1.0) {
                        left -= 1.0F;
                        average += ((double) inv_subSamplingFactor - left) *
                                (double) inputArray[i];
                        resultsArray[outputIndex] = average;
                        outputIndex++;
                        // The next average starts with the leftover share of the straddling input,
                        // unless there is no further output to fill.
                        if (outputIndex < nresults)
                            average = left * (double) inputArray[i];
                    } else
                        average += (double) inputArray[i] * inv_subSamplingFactor;
                }
                // A partly filled last cell keeps only its partial sum, so it is not rescaled to a
                // full average.
                if (outputIndex < nresults) // not yet reached the end of output
                    resultsArray[outputIndex] = average;
            } else if (subSampleType.equals(SubSampleType.LPF)) { // lowpass filter prior to subsampling
                // Filtering first removes frequencies that the coarser sampling cannot represent,
                // then the windowed sinc samples the filtered data at the output positions.
                double[] intermediate = lowPassFilter(inputArray, subSampleFactor);
                // generate the sampling points
                float[] xsample = new float[nresults];
                xsample[0] = s;
                for (int i = 1; i < xsample.length; i++)
                    xsample[i] = (float) (xsample[i - 1] + subSampleFactor);
                // generate the SINC interpolated values
                sincInterpolate(intermediate, resultsArray, xsample);
            } else // none of the above subsampling types
                throw new MultiSliceImageException("subsampling by " + subSampleType.toString() + " not implemented in DoublePixArray.resample()");
        } else { // same size in and out
            for (int i = 0; i < nresults; i++)
                resultsArray[i] = inputArray[i];
        }
        return resultsArray;
    } // resample()

    /**
     * Low pass filter for the LPF-type sub-sampling.
     * Generates a low-pass filtered array from in.
     * <p>
     * The effect of this is to reduce the aliasing effect of subsampling.
     *
     * @param in           the input array.
     * @param sampleFactor the sampling factor.
     */
    private static double[] lowPassFilter(double[] in,
                                          double sampleFactor) {
        int npixels = in.length;
        double[] out = new double[npixels];
        // A non-positive factor would divide by zero or flip the kernel, so the input is copied
        // unchanged.
        if (sampleFactor <= 0.0)
            System.arraycopy(in, 0, out, 0, npixels);
        else {
            int startX = 0;
            for (int i = 0; i < npixels; i++) { // for each pixel output
                // clear the temporary variables
                double value = 0.0;
                boolean foundEnd = false;

                // The kernel is truncated to 3 units either side of the centre, measured in units
                // of the sampling factor, so wider factors blur over more inputs.
                for (int x = startX; x < npixels && !foundEnd; x++) { // for the range of the SINC function
                    float dx = (float) ((x - i) / sampleFactor);

                    // Inputs to the left of the window are permanently skipped for later outputs;
                    // this relies on the output positions increasing.
                    if (dx < -3.0F) { // increment the start X index
                        startX++;
                    } else if (dx > 3.0F) { // we're finished with this one
                        foundEnd = true;
                    } else { // we're in the right region
                        // work out the weighting function
                        float weighting = 0.42323F +
                                0.49755F * VolumeInterpolator.qCos(0.33333334F * dx) +
                                0.07922F * VolumeInterpolator.qCos(0.6666667F * dx);
                        // The sinc value at zero is 1, so this point is added with full weight
                        // instead of evaluating sinc at zero.
                        if (dx == 0.0F)
                            value += in[x];
                        else // not a zero point
                            value += in[x] * weighting * VolumeInterpolator.qSinc(dx);
                    } // valid region
                } // for each pixel in the generating area
                // Dividing by the factor normalises the wider kernel so that a constant input
                // keeps about the same level.
                out[i] = value / sampleFactor;
            } // for each pixel output
        }
        return out;
    } // lowPassFilter()


    /**
     * Windowed SINC interpolation.
     * Resamples in at the x positions contained in samplePos, and places the samples in out.
     *
     * @param in         the input array.
     * @param out        the output array, must be at least as long as samplePos.
     * @param samplePos  the positions to sample.
     */
    static void sincInterpolate(double[] in,
                                double[] out,
                                float[] samplePos) {
        int startX = 0;
        int npixels = in.length;
        // The number of outputs comes from out, not samplePos, so samplePos must be at least as
        // long as out.
        int nsamplePos = out.length;
        for (int i = 0; i < nsamplePos; i++) { // for each pixel output
            // clear the temporary variables
            double value = 0.0;
            boolean foundEnd = false;

            for (int x = startX; x < npixels && !foundEnd; x++) { // for the range of the SINC function
                // The distance is measured in input samples, so the kernel always spans 3 inputs
                // either side of each sample position.
                float dx = x - samplePos[i];

                // startX is shared across outputs, so samplePos must be non-decreasing or later
                // samples would miss inputs to their left.
                if (dx < -3.0F) { // increment the start X index
                    startX++;
                } else if (dx > 3.0F) { // we're finished with this one
                    foundEnd = true;
                } else { // we're in the right region
                    // work out the windowing function
                    float weighting = 0.42323F +
                            0.49755F * VolumeInterpolator.qCos(0.33333334F * dx) +
                            0.07922F * VolumeInterpolator.qCos(0.6666667F * dx);
                    if (dx == 0.0F)
                        value += in[x];
                    else // not a zero point
                        value += in[x] * weighting * VolumeInterpolator.qSinc(dx);
                } // valid region
            } // for each pixel in the generating area
            // No normalisation is applied; values near the ends, where the window is cut off by
            // the array bounds, lose part of their weight.
            out[i] = value;
        } // for each output sample
    } // sincInterpolate()

} // class DoublePixArray
