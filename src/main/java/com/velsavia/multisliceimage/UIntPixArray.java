package com.velsavia.multisliceimage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A pixel array of unsigned 32-bit integers; single pixels are boxed as Long.
 */
class UIntPixArray extends IntPixArray {

    /**
     * Creates a zero-filled UINT pixel array.
     *
     * @param nDim the number of dimensions.
     * @param dims the size of each dimension.
     * @throws MultiSliceImageException if the size is not valid.
     */
    UIntPixArray(final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The cast binds null to the pixels parameter, and a null pixels array asks the superclass
        // to allocate a zero-filled one.
        this((Object) null, nDim, dims, PixelDataType.UINT);
    }

    /**
     * Creates a pixel array holding the given pixels.
     *
     * @param pixels the pixels, or null to allocate them.
     * @param nDim   the number of dimensions.
     * @param dims   the size of each dimension.
     * @throws MultiSliceImageException if the pixels do not fit the size.
     */
    UIntPixArray(final Object pixels, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(pixels, nDim, dims, PixelDataType.UINT);
    }

    /**
     * Creates a pixel array of a data type that this class stores, holding the given pixels.
     *
     * @param pixels the pixels, or null to allocate them.
     * @param nDim   the number of dimensions.
     * @param dims   the size of each dimension.
     * @param dType  the data type.
     * @throws MultiSliceImageException if the pixels do not fit the size.
     */
    protected UIntPixArray(final Object pixels, final int nDim, final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        super(pixels, nDim, dims, dType);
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
    UIntPixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The byte order comes from the caller, since UINT pixels are 4 bytes wide and the order
        // changes the values read.
        this(is, byteOrder, nDim, dims, PixelDataType.UINT);
    }

    /**
     * Creates a pixel array of a data type that this class stores, read from a stream.
     *
     * @param is        the stream, at the start of the pixel data.
     * @param byteOrder the byte order of multi-byte values.
     * @param nDim      the number of dimensions.
     * @param dims      the size of each dimension.
     * @param dType     the data type.
     * @throws MultiSliceImageException if the pixels cannot be read.
     */
    protected UIntPixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims,
            final PixelDataType dType)
            throws MultiSliceImageException {
        super(is, byteOrder, nDim, dims, dType);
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
    UIntPixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(raf, byteOrder, dataStart, nDim, dims, PixelDataType.UINT);
    }

    /**
     * Creates a pixel array of a data type that this class stores, read from a file.
     *
     * @param raf       the file.
     * @param byteOrder the byte order of multi-byte values.
     * @param dataStart the byte offset of the pixel data in the file.
     * @param nDim      the number of dimensions.
     * @param dims      the size of each dimension.
     * @param dType     the data type.
     * @throws MultiSliceImageException if the pixels cannot be read.
     */
    protected UIntPixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim,
            final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        super(raf, byteOrder, dataStart, nDim, dims, dType);
    }

    /**
     * Gets or puts one pixel, as a Long.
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
        // The offset is worked out before the value type is checked, so a bad index is reported
        // even when the value is also of the wrong type.
        int offset = PixArray.pixOffset(index, this.nDim, this.dims);
        int[] pixels = (int[]) this.pixels;
        if (put) {
            // A null value fails this test as well, so a put always needs a non-null Long; an
            // Integer is rejected too.
            if (!(value instanceof Long))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + this.dataType + " image - use Long");
            // Only the low 32 bits are kept: 4294967295 is stored as the int -1, and 4294967296 is
            // stored as 0.
            pixels[offset] = (int) ((Long) value).longValue();
            // This returns the Long as given, not as stored, so a put of 4294967296 returns that
            // number while a later get returns 0.
            return value;
        }
        // The mask must be the long 0xffffffffL. It widens the int without sign extension, so the
        // stored -1 reads back as 4294967295, and gets fall in 0..4294967295.
        return Long.valueOf(pixels[offset] & 0xffffffffL);
    }

    /**
     * Gets or puts one pixel of an image file, as a Long.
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
        // On a get this stays null, and the value comes from the array that getPutPixelFile
        // returns.
        int[] elements = null;
        if (put) {
            if (!(value instanceof Long))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + PixelDataType.UINT + " image - use Long");
            // The cast to int keeps only the low 32 bits, in the same way as the in-memory put.
            elements = new int[]{(int) ((Long) value).longValue()};
        }
        // The caller's byte order is passed through, because it decides how each 4-byte pixel is
        // laid out in the file.
        elements = (int[]) SubPixArray.getPutPixelFile(elements, index, raf, byteOrder, dataStart, PixelDataType.UINT,
                                                     nDim, dims, put);
        // Both branches return the first element widened to an unsigned long, not the Long that
        // was passed in.
        return Long.valueOf(elements[0] & 0xffffffffL);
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
        // All scalar types share one resampler; the UINT data type tells it to treat the int
        // arrays as unsigned.
        return SubPixArray.resampleScalar(PixelDataType.UINT, sc, invals, outvals, interpolation, subSample);
    }
}
