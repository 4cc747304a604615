package com.velsavia.multisliceimage;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * A pixel array of binary (1-bit) values held as booleans, packed 8 to a byte (most significant bit first) on disk; single pixels are boxed as Boolean.
 */
class BinaryPixArray extends PixArray {

    /**
     * Creates a zero-filled BINARY pixel array.
     *
     * @param nDim the number of dimensions.
     * @param dims the size of each dimension.
     * @throws MultiSliceImageException if the size is not valid.
     */
    BinaryPixArray(final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // The cast selects the constructor that takes a pixels object rather than a stream or a
        // file. A null there asks for newly allocated pixels.
        this((Object) null, nDim, dims, PixelDataType.BINARY);
    }

    /**
     * Creates a zero-filled pixel array of a data type that this class stores.
     *
     * @param nDim  the number of dimensions.
     * @param dims  the size of each dimension.
     * @param dType the data type.
     * @throws MultiSliceImageException if the size is not valid.
     */
    protected BinaryPixArray(final int nDim, final int[] dims, final PixelDataType dType)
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
    BinaryPixArray(final Object pixels, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(pixels, nDim, dims, PixelDataType.BINARY);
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
    protected BinaryPixArray(final Object pixels, final int nDim, final int[] dims, final PixelDataType dType)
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
    BinaryPixArray(final DataInputStream is, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        // Big-endian is only a default. Packed bits hold one pixel per bit inside a byte, so no
        // multi-byte values arise.
        this(is, ByteOrder.BIG_ENDIAN, nDim, dims, PixelDataType.BINARY);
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
    protected BinaryPixArray(final DataInputStream is, final ByteOrder byteOrder, final int nDim, final int[] dims,
            final PixelDataType dType)
            throws MultiSliceImageException {
        this(nDim, dims, dType);
        if (MultiSliceImageDebug.isOn())
            System.err.println("MSIDebug: reading " + this.npixels + " pixels from data stream.");
        try {
            // Whole bytes are read, rounding up. For example, 10 pixels take (10 + 7) / 8 = 2
            // bytes, and the last 6 bits of the second byte are ignored. The cast relies on BINARY
            // pixels being held as a boolean array.
            BinaryPixArray.unpack(Input.ByteArray(is, (this.npixels + 7) / 8), (boolean[]) this.pixels);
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
    BinaryPixArray(final RandomAccessFile raf, final int dataStart, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        this(raf, ByteOrder.BIG_ENDIAN, dataStart, nDim, dims, PixelDataType.BINARY);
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
    protected BinaryPixArray(final RandomAccessFile raf, final ByteOrder byteOrder, final int dataStart, final int nDim,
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
            // Reading starts at bit offset 0, the first bit of the byte at dataStart, which is the
            // layout pack() writes.
            Input.BooleanArray(raf, (boolean[]) this.pixels, 0);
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
        // The unused trailing bits of the last byte are zero. The count returned is in bytes, not
        // pixels, so 10 pixels give 2.
        byte[] bytes = BinaryPixArray.pack((boolean[]) this.pixels);
        dos.write(bytes);
        return bytes.length;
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
        SubPixArray.checkType(pixels, PixelDataType.BINARY);
        return new SubBinaryPixArray(pixels, this, low, high, put).getPixels();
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
        // bounds[0] holds the low index and bounds[1] the high (inclusive) index of the slice in
        // each dimension.
        int[][] bounds = SubPixArray.sliceBounds(slice, this.nDim, this.dims);
        return this.getPutPix(pixels, bounds[0], bounds[1], put);
    }

    /**
     * Gets or puts a block of the pixels of an image file.
     *
     * @param pixels    the block's pixels, or null (get).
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
    static Object getPutPix(final Object pixels, final RandomAccessFile raf, final int dataStart,
                            final int nDim, final int[] dims, final int[] low, final int[] high, final boolean put)
            throws MultiSliceImageException {
        SubPixArray.checkType(pixels, PixelDataType.BINARY);
        return new SubBinaryPixArray(pixels, raf, dataStart, nDim, dims, low, high, put).getPixels();
    }

    /**
     * Gets or puts one slice of the pixels of an image file.
     *
     * @param pixels    the slice's pixels, or null (get).
     * @param slice     the slice index.
     * @param raf       the image file.
     * @param dataStart the byte offset of the pixel data.
     * @param nDim      the number of dimensions of the image.
     * @param dims      the dimensions of the image.
     * @param put       true to write the slice, false to read it.
     * @return the slice's pixels.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    static Object getPutSlice(final Object pixels, final int slice, final RandomAccessFile raf, final int dataStart,
                              final int nDim, final int[] dims, final boolean put)
            throws MultiSliceImageException {
        int[][] bounds = SubPixArray.sliceBounds(slice, nDim, dims);
        return BinaryPixArray.getPutPix(pixels, raf, dataStart, nDim, dims, bounds[0], bounds[1], put);
    }

    /**
     * Gets or puts one pixel, as a Boolean.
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
        // The offset is found before the value is checked, so a put with a bad index fails here
        // first.
        int offset = PixArray.pixOffset(index, this.nDim, this.dims);
        boolean[] pixels = (boolean[]) this.pixels;
        if (put) {
            // instanceof is false for null, so a null value on a put is rejected and the message
            // names null.
            if (!(value instanceof Boolean))
                throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                   " pixel to a " + this.dataType + " image - use Boolean");
            // Unboxing stores the primitive. The Boolean passed in is returned unchanged.
            pixels[offset] = (Boolean) value;
            return value;
        }
        // The value is autoboxed to a Boolean.
        return pixels[offset];
    }

    /**
     * Gets or puts one pixel of an image file, as a Boolean.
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
        // The returned value is passed on as the bit position within the byte the file now points
        // at. The seek must therefore come before either transfer.
        int bitOff = PixArray.seekToPix(index, raf, dataStart, PixelDataType.BINARY, nDim, dims);
        // A one-element array is used because the bit transfers work on boolean arrays.
        boolean[] bit = new boolean[1];
        try {
            if (put) {
                if (!(value instanceof Boolean))
                    throw new MultiSliceImageException("cannot put " + (value == null ? null : value.getClass()) +
                                                       " pixel to a " + PixelDataType.BINARY + " image - use Boolean");
                bit[0] = (Boolean) value;
                Output.BooleanArray(bit, raf, bitOff);
                return value;
            }
            Input.BooleanArray(raf, bit, bitOff);
            return bit[0];
        } catch (IOException e) {
            // Only the message is kept. The IOException itself is not attached.
            throw new MultiSliceImageException("I/O Error in method getPutPix(): " + e.getMessage());
        }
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
        return SubPixArray.resampleScalar(PixelDataType.BINARY, sc, invals, outvals, interpolation, subSample);
    }

    /**
     * Packs booleans into bytes, 8 to a byte, most significant bit first.
     *
     * @param bits the booleans.
     * @return the bytes.
     */
    private static byte[] pack(final boolean[] bits) {
        // The size is rounded up and the array is zero-filled, so padding bits in the last byte
        // stay 0.
        byte[] bytes = new byte[(bits.length + 7) / 8];
        for (int i = 0; i < bits.length; i++)
            if (bits[i])
                bytes[i >> 3] |= (byte) (0x80 >> (i & 7));
        return bytes;
    }

    /**
     * Unpacks bytes into booleans, 8 to a byte, most significant bit first.
     *
     * @param bytes the bytes.
     * @param bits  the booleans to fill.
     */
    private static void unpack(final byte[] bytes, final boolean[] bits) {
        // bytes must hold at least (bits.length + 7) / 8 entries, or the index goes out of range.
        // The mask is a positive int, so the sign of the byte does not matter. For example, 0xA0
        // gives true, false, true, then false for the remaining bits.
        for (int i = 0; i < bits.length; i++)
            bits[i] = (bytes[i >> 3] & (0x80 >> (i & 7))) != 0;
    }
}
