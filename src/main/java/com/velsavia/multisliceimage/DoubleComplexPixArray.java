package com.velsavia.multisliceimage;

import java.io.DataInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A pixel array of complex values held as double pairs re0, im0, re1, ...; single pixels are boxed as DoubleComplex.
 */
class DoubleComplexPixArray extends DoublePixArray {

    /**
     * Gets or puts one pixel, as a DoubleComplex.
     *
     * @param value the value to put, or null (get).
     * @param index the pixel index.
     * @param put   true to put the value, false to get it.
     * @return the pixel value.
     * @throws MultiSliceImageException if the index is outside the image or the value is of the wrong type.
     */
    @Override
    public Object getPutPix(final Object value, final int[] index, final boolean put)
            throws MultiSliceImageException {
        // Each pixel takes two doubles, so the pixel offset is doubled: pixel 3 uses doubles 6
        // (real) and 7 (imaginary).
        int offset = PixArray.pixOffset(index, this.nDim, this.dims) * 2;
        // This cast relies on the backing array being a double[] for this type.
        double[] pixels = (double[]) this.pixels;
        if (put) {
            // Checked before any write, so a wrong value leaves the pixel unchanged; null also
            // fails instanceof and is rejected.
            if (!(value instanceof DoubleComplex))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + this.dataType + " image - use DoubleComplex");
            pixels[offset] = ((DoubleComplex) value).getReal();
            pixels[offset + 1] = ((DoubleComplex) value).getImag();
            // A put returns the object it was given, not a newly built one.
            return value;
        }
        // Every get builds a new DoubleComplex; the array holds only the raw doubles.
        return new DoubleComplex(pixels[offset], pixels[offset + 1]);
    }

    /**
     * Gets or puts one pixel of an image file, as a DoubleComplex.
     *
     * @param value     the value to put, or null (get).
     * @param index     the pixel index.
     * @param raf       the image file.
     * @param byteOrder the byte order of multi-byte values.
     * @param dataStart the byte offset of the pixel data.
     * @param nDim      the number of dimensions of the image.
     * @param dims      the dimensions of the image.
     * @param put       true to write the value, false to read it.
     * @return the pixel value.
     * @throws MultiSliceImageException if the pixel cannot be transferred.
     */
    static Object getPutPix(final Object value, final int[] index, final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart,
                            final int nDim, final int[] dims, final boolean put)
            throws MultiSliceImageException {
        // For a get, elements stays null and the two parts come from the array the file helper
        // returns.
        double[] elements = null;
        if (put) {
            if (!(value instanceof DoubleComplex))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + PixelDataType.DOUBLECOMPLEX + " image - use DoubleComplex");
            // The real part comes before the imaginary part, the same order as in memory.
            elements = new double[]{((DoubleComplex) value).getReal(), ((DoubleComplex) value).getImag()};
        }
        elements = (double[]) SubPixArray.getPutPixelFile(elements, index, raf, byteOrder, dataStart, PixelDataType.DOUBLECOMPLEX,
                                                     nDim, dims, put);
        // Unlike the in-memory version, a put returns a new DoubleComplex built from the helper's
        // result, not the object passed in.
        return new DoubleComplex(elements[0], elements[1]);
    }

    /**
     * Resamples a line of pixels.
     *
     * @param sc            the ratio of output pixel spacing to input pixel spacing.
     * @param invals        the input pixels.
     * @param outvals       the output array to reuse, or null.
     * @param interpolation how to interpolate.
     * @param subSample     how to sub-sample.
     * @return the resampled pixels.
     * @throws MultiSliceImageException if the pixels cannot be resampled.
     */
    static Object resample(final double sc, final Object invals, final Object outvals,
                           final InterpolationType interpolation, final SubSampleType subSample)
            throws MultiSliceImageException {
        // Both parts of each pixel go through the shared component resampler, which is told the
        // DOUBLECOMPLEX type.
        return SubPixArray.resampleComponents(PixelDataType.DOUBLECOMPLEX, sc, invals, outvals, interpolation, subSample);
    }

    /**
     * Creates a zero-filled DOUBLECOMPLEX pixel array.
     *
     * @param nDim the number of dimensions.
     * @param dims the size of each dimension.
     * @throws MultiSliceImageException if the size is not valid.
     */
    DoubleComplexPixArray(final int nDim, final int[] dims)
            throws MultiSliceImageException {
        super(nDim, dims, PixelDataType.DOUBLECOMPLEX);
    }

    /**
     * Creates a pixel array read from a stream.
     *
     * @param is        the stream, at the start of the pixel data.
     * @param byteOrder the byte order of multi-byte values.
     * @param nDim      the number of dimensions.
     * @param dims      the size of each dimension.
     * @throws MultiSliceImageException if the pixels cannot be read.
     */
    DoubleComplexPixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        super(is, byteOrder, nDim, dims, PixelDataType.DOUBLECOMPLEX);
    }

    /**
     * Creates a pixel array read from a file.
     *
     * @param raf       the file.
     * @param byteOrder the byte order of multi-byte values.
     * @param dataStart the byte offset of the pixel data in the file.
     * @param nDim      the number of dimensions.
     * @param dims      the size of each dimension.
     * @throws MultiSliceImageException if the pixels cannot be read.
     */
    DoubleComplexPixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        super(raf, byteOrder, dataStart, nDim, dims, PixelDataType.DOUBLECOMPLEX);
    }

    /**
     * Gets a histogram of the magnitudes of the pixel values, with bins one unit wide starting
     * at the minimum.
     *
     * @param nBins the number of bins.
     * @return the histogram.
     * @throws MultiSliceImageException if the values cannot be binned.
     */
    @Override
    public int[] getHisto(final int nBins)
            throws MultiSliceImageException {
        // The binning is done by the shared helper, so the binning rule is kept in one place for
        // every complex type.
        return SubPixArray.histo(this, nBins);
    }
}
