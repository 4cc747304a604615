package com.velsavia.multisliceimage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A pixel array of signed bytes; its static file transfers also serve the other byte-stored types.
 */
class BytePixArray extends PixArray {

    /**
     * Creates a zero-filled BYTE pixel array.
     *
     * @param nDim the number of dimensions.
     * @param dims the size of each dimension.
     * @throws MultiSliceImageException if the size is not valid.
     */
    BytePixArray(final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The cast selects the constructor that takes a pixels object rather than a stream or a
        // file. A null there asks for newly allocated pixels.
        this((Object) null, nDim, dims, PixelDataType.BYTE);
    }

    /**
     * Creates a zero-filled pixel array of a data type that this class stores.
     *
     * @param nDim  the number of dimensions.
     * @param dims  the size of each dimension.
     * @param dType the data type.
     * @throws MultiSliceImageException if the size is not valid.
     */
    protected BytePixArray(final int nDim, final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        this((Object) null, nDim, dims, dType);
    }

    /**
     * Creates a pixel array holding the given pixels.
     *
     * @param pixels the pixels, or null to allocate them.
     * @param nDim   the number of dimensions.
     * @param dims   the size of each dimension.
     * @throws MultiSliceImageException if the pixels do not fit the size.
     */
    BytePixArray(final Object pixels, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(pixels, nDim, dims, PixelDataType.BYTE);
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
    protected BytePixArray(final Object pixels, final int nDim, final int[] dims, final PixelDataType dType)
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
    BytePixArray(final DataInputStream is, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // Big-endian is only a default. With one byte per element it makes no difference.
        this(is, ByteOrder.BIG_ENDIAN, nDim, dims, PixelDataType.BYTE);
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
    protected BytePixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims,
            final PixelDataType dType)
            throws MultiSliceImageException {
        // The delegating call allocates the pixels before they are filled below.
        this(nDim, dims, dType);
        if (MultiSliceImageDebug.isOn())
            System.err.println("MSIDebug: reading " + this.npixels + " pixels from data stream.");
        try {
            // The count is in array elements (nArrayElts), not pixels, starting at element 0.
            SubPixArray.readElements(is, byteOrder, this.pixels, 0, this.nArrayElts);
        } catch (IOException e) {
            throw new MultiSliceImageException("I/O exception reading pixels: " + e.getMessage());
        }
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
    BytePixArray(final RandomAccessFile raf, final int dataStart, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(raf, ByteOrder.BIG_ENDIAN, dataStart, nDim, dims, PixelDataType.BYTE);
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
    protected BytePixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim,
            final int[] dims, final PixelDataType dType)
            throws MultiSliceImageException {
        this(nDim, dims, dType);
        // The delegating call must come first, so a bad size is reported before a null file.
        if (raf == null)
            throw new MultiSliceImageException("null randomAccessFile: cannot read pixel data");
        try {
            // dataStart is an int, so the pixel data must begin within the first 2^31 - 1 bytes of
            // the file.
            raf.seek(dataStart);
            SubPixArray.readElements(raf, byteOrder, this.pixels, 0, this.nArrayElts);
        } catch (IOException e) {
            throw new MultiSliceImageException("I/O exception reading pixels: " + e.getMessage());
        }
    }

    /**
     * Writes the pixels to a stream.
     *
     * @param dos       the stream.
     * @param byteOrder the byte order of multi-byte values.
     * @return the number of bytes written.
     * @throws IOException if the pixels cannot be written.
     */
    @Override
    public long write(final DataOutputStream dos, final ByteOrder byteOrder)
            throws IOException {
        // This returns the number of bytes the element writer reports.
        return SubPixArray.writeElements(dos, byteOrder, this.pixels, 0, this.nArrayElts);
    }

    /**
     * Gets a histogram of the pixel values, with bins one unit wide starting at the minimum.
     *
     * @param nBins the number of bins.
     * @return the histogram.
     * @throws MultiSliceImageException if the values cannot be binned.
     */
    @Override
    public int[] getHisto(final int nBins)
            throws MultiSliceImageException {
        return SubPixArray.histo(this, nBins);
    }

    /**
     * Gets or puts a block of the pixels.
     *
     * @param pixels the block's pixels, or null (get).
     * @param low    the low index of the block in each dimension.
     * @param high   the high (inclusive) index of the block in each dimension.
     * @param put    true to put the block, false to get it.
     * @return the block's pixels.
     * @throws MultiSliceImageException if the block or array does not fit.
     */
    @Override
    public Object getPutPix(final Object pixels, final int[] low, final int[] high, final boolean put)
            throws MultiSliceImageException {
        return SubPixArray.getPutMemory(pixels, this, low, high, put);
    }

    /**
     * Gets or puts one slice of the pixels.
     *
     * @param pixels the slice's pixels, or null (get).
     * @param slice  the slice index, counted over all dimensions but the last two.
     * @param put    true to put the slice, false to get it.
     * @return the slice's pixels.
     * @throws MultiSliceImageException if the slice or array does not fit.
     */
    @Override
    public Object getPutSlice(final Object pixels, final int slice, final boolean put)
            throws MultiSliceImageException {
        int[][] bounds = SubPixArray.sliceBounds(slice, this.nDim, this.dims);
        // bounds[0] holds the low index and bounds[1] the high (inclusive) index of the slice in
        // each dimension.
        return this.getPutPix(pixels, bounds[0], bounds[1], put);
    }

    /**
     * Gets or puts a block of the pixels of an image file.
     *
     * @param pixels    the block's pixels, or null (get).
     * @param dType     the pixel data type.
     * @param raf       the image file.
     * @param dataStart the byte offset of the pixel data.
     * @param nDim      the number of dimensions of the image.
     * @param dims      the dimensions of the image.
     * @param low       the low index of the block in each dimension.
     * @param high      the high (inclusive) index of the block in each dimension.
     * @param put       true to write the block, false to read it.
     * @return the block's pixels.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    static Object getPutPix(final Object pixels, final PixelDataType dType, final RandomAccessFile raf, final int dataStart,
                            final int nDim, final int[] dims, final int[] low, final int[] high, final boolean put)
            throws MultiSliceImageException {
        // The file byte order is fixed at big-endian here. dType lets the other byte-stored types
        // use the same path.
        return SubPixArray.getPutFile(pixels, dType, raf, ByteOrder.BIG_ENDIAN, dataStart, nDim, dims, low, high, put);
    }

    /**
     * Gets or puts one slice of the pixels of an image file.
     *
     * @param pixels    the slice's pixels, or null (get).
     * @param dType     the pixel data type.
     * @param slice     the slice index.
     * @param raf       the image file.
     * @param dataStart the byte offset of the pixel data.
     * @param nDim      the number of dimensions of the image.
     * @param dims      the dimensions of the image.
     * @param put       true to write the slice, false to read it.
     * @return the slice's pixels.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    static Object getPutSlice(final Object pixels, final PixelDataType dType, final int slice, final RandomAccessFile raf, final int dataStart,
                              final int nDim, final int[] dims, final boolean put)
            throws MultiSliceImageException {
        int[][] bounds = SubPixArray.sliceBounds(slice, nDim, dims);
        return BytePixArray.getPutPix(pixels, dType, raf, dataStart, nDim, dims, bounds[0], bounds[1], put);
    }

    /**
     * Gets or puts one pixel, as a Byte.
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
        // The offset is found before the value is checked, so a bad index fails even on a get.
        int offset = PixArray.pixOffset(index, this.nDim, this.dims);
        byte[] pixels = (byte[]) this.pixels;
        if (put) {
            // instanceof is false for null, so a null value on a put is rejected and the message
            // names null.
            if (!(value instanceof Byte))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + this.dataType + " image - use Byte");
            // Unboxing stores the primitive. The Byte passed in is returned unchanged.
            pixels[offset] = (byte) ((Byte) value);
            return value;
        }
        // Byte.valueOf returns a cached instance for every byte value, so no new object is made.
        return Byte.valueOf(pixels[offset]);
    }

    /**
     * Gets or puts one pixel of an image file, as a Byte.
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
        // elements stays null on a get. The transfer returns the array it filled.
        byte[] elements = null;
        if (put) {
            if (!(value instanceof Byte))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + PixelDataType.BYTE + " image - use Byte");
            // A one-element array is used because the file transfer moves element arrays.
            elements = new byte[]{(byte) ((Byte) value)};
        }
        // This single-pixel form always names BYTE, unlike the block transfer, which takes the
        // type from its caller.
        elements = (byte[]) SubPixArray.getPutPixelFile(elements, index, raf, ByteOrder.BIG_ENDIAN, dataStart, PixelDataType.BYTE,
                                                     nDim, dims, put);
        // On a put this boxes the value just written again; on a get it boxes the value read.
        return Byte.valueOf(elements[0]);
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
        return SubPixArray.resampleScalar(PixelDataType.BYTE, sc, invals, outvals, interpolation, subSample);
    }
}
