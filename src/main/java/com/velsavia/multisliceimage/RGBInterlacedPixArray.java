package com.velsavia.multisliceimage;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A pixel array of RGB colours held as r0, g0, b0, r1, ...; single pixels are boxed as Color. Its static file transfers also serve BYTE and UBYTE.
 */
class RGBInterlacedPixArray extends BytePixArray {

    /**
     * Creates a zero-filled RGB_INTERLACED pixel array.
     *
     * @param nDim the number of dimensions.
     * @param dims the size of each dimension.
     * @throws MultiSliceImageException if the size is not valid.
     */
    RGBInterlacedPixArray(final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The cast picks the pixel-array constructor; null pixels ask for a zero-filled array.
        this((Object) null, nDim, dims, PixelDataType.RGB_INTERLACED);
    }

    /**
     * Creates a pixel array holding the given pixels.
     *
     * @param pixels the pixels, or null to allocate them.
     * @param nDim   the number of dimensions.
     * @param dims   the size of each dimension.
     * @throws MultiSliceImageException if the pixels do not fit the size.
     */
    RGBInterlacedPixArray(final Object pixels, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(pixels, nDim, dims, PixelDataType.RGB_INTERLACED);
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
    protected RGBInterlacedPixArray(final Object pixels, final int nDim, final int[] dims, final PixelDataType dType)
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
    RGBInterlacedPixArray(final DataInputStream is, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // Each component is one byte, so the byte order fixed here does not change the values.
        this(is, ByteOrder.BIG_ENDIAN, nDim, dims, PixelDataType.RGB_INTERLACED);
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
    protected RGBInterlacedPixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims,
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
    RGBInterlacedPixArray(final RandomAccessFile raf, final int dataStart, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The file is read big-endian; with one-byte components this has no effect on the values.
        this(raf, ByteOrder.BIG_ENDIAN, dataStart, nDim, dims, PixelDataType.RGB_INTERLACED);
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
    protected RGBInterlacedPixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim,
            final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        super(raf, byteOrder, dataStart, nDim, dims, dType);
    }

    /**
     * Gets or puts one pixel, as a Color.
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
        // Each pixel takes three adjacent bytes, so the pixel offset is multiplied by three: pixel
        // 7 uses bytes 21, 22 and 23 for red, green and blue.
        int offset = PixArray.pixOffset(index, this.nDim, this.dims) * 3;
        byte[] pixels = (byte[]) this.pixels;
        if (put) {
            // A null or non-Color value is rejected before anything is written, so a failed put
            // leaves the pixels unchanged.
            if (!(value instanceof Color))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + this.dataType + " image - use Color");
            Color colour = (Color) value;
            // The cast keeps the low eight bits: a component of 200 is stored as -56.
            pixels[offset] = (byte) colour.getRed();
            pixels[offset + 1] = (byte) colour.getGreen();
            pixels[offset + 2] = (byte) colour.getBlue();
            // A put returns the object it was given.
            return value;
        }
        // Masking with 0xff undoes sign extension, turning a stored -56 back into 200.
        return new Color(pixels[offset] & 0xff, pixels[offset + 1] & 0xff, pixels[offset + 2] & 0xff);
    }

    /**
     * Gets or puts one pixel of an image file, as a Color.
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
        byte[] elements = null;
        if (put) {
            if (!(value instanceof Color))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + PixelDataType.RGB_INTERLACED + " image - use Color");
            Color colour = (Color) value;
            // The components go in red, green, blue order; this call differs from the by-plane one
            // only in the data type passed below, which is what sets their layout in the file.
            elements = new byte[]{(byte) colour.getRed(), (byte) colour.getGreen(), (byte) colour.getBlue()};
        }
        // For a get, elements is null and the components are taken from the array returned.
        elements = (byte[]) SubPixArray.getPutPixelFile(elements, index, raf, ByteOrder.BIG_ENDIAN, dataStart, PixelDataType.RGB_INTERLACED,
                                                     nDim, dims, put);
        // Both get and put return a new Color built from the returned components, not the object
        // passed in.
        return new Color(elements[0] & 0xff, elements[1] & 0xff, elements[2] & 0xff);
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
        // Only the data type differs from the by-plane resampling call.
        return SubPixArray.resampleComponents(PixelDataType.RGB_INTERLACED, sc, invals, outvals, interpolation, subSample);
    }
}
