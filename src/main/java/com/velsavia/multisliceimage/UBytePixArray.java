package com.velsavia.multisliceimage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A pixel array of unsigned bytes; single pixels are boxed as Short.
 */
class UBytePixArray extends BytePixArray {

    /**
     * Creates a zero-filled UBYTE pixel array.
     *
     * @param nDim the number of dimensions.
     * @param dims the size of each dimension.
     * @throws MultiSliceImageException if the size is not valid.
     */
    UBytePixArray(final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The cast binds null to the pixels parameter, and a null pixels array asks the superclass
        // to allocate a zero-filled one.
        this((Object) null, nDim, dims, PixelDataType.UBYTE);
    }

    /**
     * Creates a pixel array holding the given pixels.
     *
     * @param pixels the pixels, or null to allocate them.
     * @param nDim   the number of dimensions.
     * @param dims   the size of each dimension.
     * @throws MultiSliceImageException if the pixels do not fit the size.
     */
    UBytePixArray(final Object pixels, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(pixels, nDim, dims, PixelDataType.UBYTE);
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
    protected UBytePixArray(final Object pixels, final int nDim, final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        super(pixels, nDim, dims, dType);
    }

    /**
     * Creates a pixel array read from a stream.
     *
     * @param is        the stream, at the start of the pixel data.
     * @param nDim      the number of dimensions.
     * @param dims      the size of each dimension.
     * @throws MultiSliceImageException if the pixels cannot be read.
     */
    UBytePixArray(final DataInputStream is, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // UBYTE pixels are single bytes, so the fixed big-endian order has no effect on the values
        // read.
        this(is, ByteOrder.BIG_ENDIAN, nDim, dims, PixelDataType.UBYTE);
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
    protected UBytePixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims,
            final PixelDataType dType)
            throws MultiSliceImageException {
        super(is, byteOrder, nDim, dims, dType);
    }

    /**
     * Creates a pixel array read from a file.
     *
     * @param raf       the file.
     * @param dataStart the byte offset of the pixel data in the file.
     * @param nDim      the number of dimensions.
     * @param dims      the size of each dimension.
     * @throws MultiSliceImageException if the pixels cannot be read.
     */
    UBytePixArray(final RandomAccessFile raf, final int dataStart, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(raf, ByteOrder.BIG_ENDIAN, dataStart, nDim, dims, PixelDataType.UBYTE);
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
    protected UBytePixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim,
            final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        super(raf, byteOrder, dataStart, nDim, dims, dType);
    }

    /**
     * Gets or puts one pixel, as a Short.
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
        byte[] pixels = (byte[]) this.pixels;
        if (put) {
            // A null value fails this test as well, so a put always needs a non-null Short.
            if (!(value instanceof Short))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + this.dataType + " image - use Short");
            // Only the low 8 bits are kept: a Short of 300 is stored as 44, and -1 is stored as
            // the byte that later reads back as 255.
            pixels[offset] = (byte) ((Short) value).shortValue();
            // This returns the Short as given, not as stored, so a put of 300 returns 300 while a
            // later get returns 44.
            return value;
        }
        // The 0xff mask undoes sign extension: the stored byte -1 reads back as 255, so gets
        // always fall in 0..255.
        return Short.valueOf((short) (pixels[offset] & 0xff));
    }

    /**
     * Gets or puts one pixel of an image file, as a Short.
     *
     * @param value     the value to put, or null (get).
     * @param index     the pixel index.
     * @param raf       the image file.
     * @param dataStart the byte offset of the pixel data.
     * @param nDim      the number of dimensions of the image.
     * @param dims      the dimensions of the image.
     * @param put       true to write the value, false to read it.
     * @return the pixel value.
     * @throws MultiSliceImageException if the pixel cannot be transferred.
     */
    static Object getPutPix(final Object value, final int[] index, final RandomAccessFile raf, final int dataStart,
                            final int nDim, final int[] dims, final boolean put)
            throws MultiSliceImageException {
        // On a get this stays null, and the value comes from the array that getPutPixelFile
        // returns.
        byte[] elements = null;
        if (put) {
            if (!(value instanceof Short))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + PixelDataType.UBYTE + " image - use Short");
            elements = new byte[]{(byte) ((Short) value).shortValue()};
        }
        // File pixels of this type are always transferred big-endian; the returned array replaces
        // elements.
        elements = (byte[]) SubPixArray.getPutPixelFile(elements, index, raf, ByteOrder.BIG_ENDIAN, dataStart, PixelDataType.UBYTE,
                                                     nDim, dims, put);
        // Unlike the in-memory getPutPix, both branches return the first element masked to 0..255,
        // not the Short that was passed in.
        return Short.valueOf((short) (elements[0] & 0xff));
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
        // All scalar types share one resampler; the UBYTE data type tells it how to handle the
        // byte arrays.
        return SubPixArray.resampleScalar(PixelDataType.UBYTE, sc, invals, outvals, interpolation, subSample);
    }
}
