package com.velsavia.multisliceimage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A rectangular block of the pixels of an image, copied from or to a {@link PixArray} held in
 * memory or the pixel data of an image file. The block runs from a low to a (inclusive) high
 * index in each dimension. Also holds the element transfers and resampling shared by the
 * PixArray subclasses.
 */
class SubPixArray {
    /**
     * Largest number of array elements transferred to or from a file at once.
     */
    private static final int CHUNK_ELEMENTS = 256 * 1024;

    /**
     * The pixels of the block, as a PixArray of the block's size.
     */
    PixArray subArray;

    /**
     * Creates the block's PixArray, using the supplied pixel array if there is one.
     *
     * @param subArrayPixels the block's pixels, or null to allocate them.
     * @param nDim           the number of dimensions of the whole image.
     * @param dims           the dimensions of the whole image.
     * @param dType          the pixel data type.
     * @param low            the low index of the block in each dimension.
     * @param high           the high (inclusive) index of the block in each dimension.
     * @throws MultiSliceImageException if the block lies outside the image or the array does not fit it.
     */
    protected SubPixArray(final Object subArrayPixels,
                          final int nDim,
                          final int[] dims,
                          final PixelDataType dType,
                          final int[] low,
                          final int[] high)
            throws MultiSliceImageException {
        int[] subDims = new int[nDim];
        for (int d = 0; d < nDim; d++) {
            // An empty block, with high below low, is rejected as well as one outside the image,
            // so every block has at least one pixel.
            if (low[d] < 0 || high[d] >= dims[d] || high[d] < low[d])
                throw new MultiSliceImageException("invalid block " + low[d] + ".." + high[d] + " for dimension " + d
                                                   + " of size " + dims[d]);
            // The size is inclusive: low 2 and high 5 give 4.
            subDims[d] = high[d] - low[d] + 1;
        }
        this.subArray = PixArray.getInstance(dType, nDim, subDims);
        // A supplied array is used for the block in place of the one just allocated, at the
        // block's pixel count.
        if (subArrayPixels != null)
            this.subArray.pixels = dType.getPixels(subArrayPixels, this.subArray.npixels);
    }

    /**
     * Copies a block of pixels from or to a PixArray held in memory.
     *
     * @param subArrayPixels the block's pixels (put), or an array to fill or null (get).
     * @param mainArray      the PixArray of the whole image.
     * @param low            the low index of the block in each dimension.
     * @param high           the high (inclusive) index of the block in each dimension.
     * @param write          true to copy the block into the main array, false to copy it out.
     * @throws MultiSliceImageException if the block or array does not fit the image.
     */
    SubPixArray(final Object subArrayPixels,
                final PixArray mainArray,
                final int[] low,
                final int[] high,
                final boolean write)
            throws MultiSliceImageException {
        this(subArrayPixels, mainArray.nDim, mainArray.dims, mainArray.dataType, low, high);
        PixelDataType dType = mainArray.dataType;
        // RGB by plane keeps each component in its own plane of npixels. Each row is therefore
        // copied once per plane, with a third of the elements per pixel. Every other type is one
        // plane with all its elements interleaved.
        int planes = dType == PixelDataType.RGB_BY_PLANE ? 3 : 1;
        int epp = dType.getArrayElementsPerPixel() / planes;
        int nDim = mainArray.nDim;
        // The last dimension is contiguous in both arrays, so each row of the block is one copy of
        // nCols pixels. A 2 x 3 x 4 block gives nCols 4 and nRows 6. The bounds check rules out
        // high below low, so nCols is never zero here.
        int nCols = high[nDim - 1] - low[nDim - 1] + 1;
        int nRows = this.subArray.npixels / nCols;
        int[] position = low.clone();
        int subOff = 0;
        for (int row = 0; row < nRows; row++) {
            int mainOff = PixArray.pixOffset(position, nDim, mainArray.dims);
            for (int p = 0; p < planes; p++) {
                // These are element offsets: the plane start plus the row's pixel offset, scaled
                // by the elements per pixel in one plane.
                int m = (p * mainArray.npixels + mainOff) * epp;
                int s = (p * this.subArray.npixels + subOff) * epp;
                if (write)
                    System.arraycopy(this.subArray.pixels, s, mainArray.pixels, m, nCols * epp);
                else
                    System.arraycopy(mainArray.pixels, m, this.subArray.pixels, s, nCols * epp);
            }
            // The block is packed, so its next row follows directly after this one.
            subOff += nCols;
            SubPixArray.nextRow(position, nDim, low, high);
        }
    }

    /**
     * Copies a block of pixels from or to the pixel data of an image file.
     *
     * @param subArrayPixels the block's pixels (put), or an array to fill or null (get).
     * @param dType          the pixel data type.
     * @param raf            the image file.
     * @param byteOrder      the byte order of the pixel data.
     * @param dataStart      the byte offset of the pixel data in the file.
     * @param nDim           the number of dimensions of the image.
     * @param dims           the dimensions of the image.
     * @param low            the low index of the block in each dimension.
     * @param high           the high (inclusive) index of the block in each dimension.
     * @param write          true to write the block to the file, false to read it.
     * @throws MultiSliceImageException if the block does not fit the image or the file cannot be accessed.
     */
    SubPixArray(final Object subArrayPixels,
                final PixelDataType dType,
                final RandomAccessFile raf,
                final ByteOrder byteOrder,
                final int dataStart,
                final int nDim,
                final int[] dims,
                final int[] low,
                final int[] high,
                final boolean write)
            throws MultiSliceImageException {
        this(subArrayPixels, nDim, dims, dType, low, high);
        int planes = dType == PixelDataType.RGB_BY_PLANE ? 3 : 1;
        int epp = dType.getArrayElementsPerPixel() / planes;
        int elementBytes = SubPixArray.elementBytes(this.subArray.pixels);
        long totalPixels = MultiSliceImage.getNPixels(nDim, dims);
        int nCols = high[nDim - 1] - low[nDim - 1] + 1;
        int nRows = this.subArray.npixels / nCols;
        int[] position = low.clone();
        int subOff = 0;
        try {
            for (int row = 0; row < nRows; row++) {
                // This is the offset of the row's first pixel in the whole image, counted in
                // pixels.
                long mainOff = PixArray.pixOffset(position, nDim, dims);
                for (int p = 0; p < planes; p++) {
                    // Plane p begins p whole images into the data, hence p * totalPixels.
                    // totalPixels is long, so the sum is formed in long before it is scaled to
                    // bytes. For a by-plane image of 20000 pixels with one-byte elements, plane 2
                    // of pixel 0 sits at dataStart + 40000.
                    raf.seek(dataStart + (p * totalPixels + mainOff) * epp * elementBytes);
                    int s = (p * this.subArray.npixels + subOff) * epp;
                    if (write)
                        SubPixArray.writeElements(raf, byteOrder, this.subArray.pixels, s, nCols * epp);
                    else
                        SubPixArray.readElements(raf, byteOrder, this.subArray.pixels, s, nCols * epp);
                }
                subOff += nCols;
                SubPixArray.nextRow(position, nDim, low, high);
            }
        } catch (IOException e) {
            // Failures are reported as MultiSliceImageException. A failed write also hints that
            // the file may be read-only.
            throw new MultiSliceImageException((write ? "cannot write pixels to file: " : "cannot read pixels from file: ")
                                               + e.getMessage() + (write ? "; (read-only image?)" : ""));
        }
    }

    /**
     * Gets the pixels of the block.
     *
     * @return the pixel array of the block.
     */
    Object getPixels() {
        return this.subArray.pixels;
    }

    /**
     * Moves a position to the start of the next row of a block: the second-last index is
     * incremented, carrying into the earlier dimensions.
     *
     * @param position the position, changed in place.
     * @param nDim     the number of dimensions.
     * @param low      the low index of the block.
     * @param high     the high index of the block.
     */
    private static void nextRow(final int[] position, final int nDim, final int[] low, final int[] high) {
        // The last index is never changed, since a whole row is copied at once. After the final
        // row every index wraps back to low, which does no harm because no row follows. With one
        // dimension the loop does nothing, and the single row is the whole block.
        for (int d = nDim - 2; d >= 0; d--) {
            position[d]++;
            if (position[d] <= high[d])
                return;
            position[d] = low[d];
        }
    }

    /**
     * Gets the low and high indices of a slice: the last two dimensions whole, the earlier
     * dimensions fixed at the position of the slice counted over all of them.
     *
     * @param slice the slice index.
     * @param nDim  the number of dimensions.
     * @param dims  the dimensions.
     * @return the low indices and the high indices.
     * @throws MultiSliceImageException if the image has fewer than 2 dimensions or there is no such slice.
     */
    static int[][] sliceBounds(final int slice, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        if (nDim < 2)
            throw new MultiSliceImageException("Method getPutSlice() only applicable to images with dimensionality 2 or higher");
        int[] low = new int[nDim];
        int[] high = new int[nDim];
        int rest = slice;
        // The slice is split as a mixed-radix number over dimensions 0..nDim-3, with the last of
        // them varying fastest. For dims {3, 4, 5, 6}, slice 7 gives index 3 in dimension 1 and
        // index 1 in dimension 0. With nDim 2 the loop is skipped and only slice 0 is accepted.
        for (int d = nDim - 3; d >= 0; d--) {
            low[d] = high[d] = rest % dims[d];
            rest /= dims[d];
        }
        // Java's remainder keeps the sign of the dividend, so a negative slice can still leave
        // rest at 0. With dims[0] = 3, slice -1 gives -1 % 3 = -1 and -1 / 3 = 0. The explicit
        // slice < 0 test catches this case, and rest != 0 catches a slice at or past the product
        // of the leading dimensions.
        if (slice < 0 || rest != 0)
            throw new MultiSliceImageException("slice index " + slice + " out of range");
        // The last two dimensions span the whole image. Their low indices stay 0 from the array's
        // initial values.
        high[nDim - 2] = dims[nDim - 2] - 1;
        high[nDim - 1] = dims[nDim - 1] - 1;
        return new int[][]{low, high};
    }

    /**
     * Gets the number of bytes that one element of a primitive array takes in a file.
     *
     * @param array the array.
     * @return the number of bytes per element.
     */
    static int elementBytes(final Object array) {
        // Anything other than byte, short, int or float counts as 8 bytes, as for long and double.
        if (array instanceof byte[])
            return 1;
        if (array instanceof short[])
            return 2;
        if (array instanceof int[] || array instanceof float[])
            return 4;
        return 8;
    }

    /**
     * Reads array elements from a file or stream.
     *
     * @param in        the file or stream.
     * @param byteOrder the byte order of multi-byte values.
     * @param array     the primitive array (byte, short, int, long, float or double) to fill.
     * @param off       the first element to fill.
     * @param n         the number of elements to read.
     * @throws IOException if the elements cannot be read.
     */
    static void readElements(final DataInput in, final ByteOrder byteOrder, final Object array, int off, int n)
            throws IOException {
        int size = SubPixArray.elementBytes(array);
        // The buffer is sized for the first chunk and reused, since no later chunk is larger. It
        // holds at most 256K elements of 8 bytes, which is 2 MiB. With n zero it is empty and
        // nothing is read.
        byte[] bytes = new byte[Math.min(n, CHUNK_ELEMENTS) * size];
        while (n > 0) {
            int count = Math.min(n, CHUNK_ELEMENTS);
            // readFully throws instead of returning short, so a file that ends early fails the
            // read rather than leaving elements unset.
            in.readFully(bytes, 0, count * size);
            // The byte order applies to the views below. Byte arrays are copied directly, since
            // order does not matter for single bytes.
            ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, count * size).order(byteOrder);
            if (array instanceof byte[])
                System.arraycopy(bytes, 0, array, off, count);
            else if (array instanceof short[])
                buffer.asShortBuffer().get((short[]) array, off, count);
            else if (array instanceof int[])
                buffer.asIntBuffer().get((int[]) array, off, count);
            else if (array instanceof long[])
                buffer.asLongBuffer().get((long[]) array, off, count);
            else if (array instanceof float[])
                buffer.asFloatBuffer().get((float[]) array, off, count);
            else
                buffer.asDoubleBuffer().get((double[]) array, off, count);
            off += count;
            n -= count;
        }
    }

    /**
     * Writes array elements to a file or stream.
     *
     * @param out       the file or stream.
     * @param byteOrder the byte order of multi-byte values.
     * @param array     the primitive array (byte, short, int, long, float or double).
     * @param off       the first element to write.
     * @param n         the number of elements to write.
     * @return the number of bytes written.
     * @throws IOException if the elements cannot be written.
     */
    static long writeElements(final DataOutput out, final ByteOrder byteOrder, final Object array, int off, int n)
            throws IOException {
        int size = SubPixArray.elementBytes(array);
        // The total is taken before the loop, which counts n down. It is held in long so that a
        // large count of 8-byte elements cannot overflow int.
        long total = (long) n * size;
        byte[] bytes = new byte[Math.min(n, CHUNK_ELEMENTS) * size];
        while (n > 0) {
            int count = Math.min(n, CHUNK_ELEMENTS);
            ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, count * size).order(byteOrder);
            if (array instanceof byte[])
                System.arraycopy(array, off, bytes, 0, count);
            else if (array instanceof short[])
                buffer.asShortBuffer().put((short[]) array, off, count);
            else if (array instanceof int[])
                buffer.asIntBuffer().put((int[]) array, off, count);
            else if (array instanceof long[])
                buffer.asLongBuffer().put((long[]) array, off, count);
            else if (array instanceof float[])
                buffer.asFloatBuffer().put((float[]) array, off, count);
            else
                buffer.asDoubleBuffer().put((double[]) array, off, count);
            // Only the filled part of the buffer is written, so a short last chunk adds no stale
            // bytes.
            out.write(bytes, 0, count * size);
            off += count;
            n -= count;
        }
        return total;
    }

    /**
     * Checks that a pixel array is of the primitive type of a pixel data type.
     *
     * @param array the array, or null.
     * @param dType the pixel data type.
     * @throws MultiSliceImageException if the array is of the wrong type.
     */
    static void checkType(final Object array, final PixelDataType dType)
            throws MultiSliceImageException {
        // Null passes, since it asks for a new array to be allocated. Otherwise the class must
        // match that of the array the type itself allocates.
        if (array != null && array.getClass() != dType.getPixels(null, 0).getClass())
            throw new MultiSliceImageException("array is of wrong type for " + dType + " image");
    }

    /**
     * Gets or puts a block of pixels in an image file: the body of the static getPutPix
     * methods of the PixArray subclasses.
     *
     * @param pixels    the block's pixels, or null.
     * @param dType     the pixel data type.
     * @param raf       the image file.
     * @param byteOrder the byte order of the pixel data.
     * @param dataStart the byte offset of the pixel data.
     * @param nDim      the number of dimensions.
     * @param dims      the dimensions.
     * @param low       the low indices of the block.
     * @param high      the high (inclusive) indices of the block.
     * @param put       true to write the block, false to read it.
     * @return the block's pixels.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    static Object getPutFile(final Object pixels, final PixelDataType dType, final RandomAccessFile raf,
                             final ByteOrder byteOrder, final int dataStart, final int nDim, final int[] dims,
                             final int[] low, final int[] high, final boolean put)
            throws MultiSliceImageException {
        // The type is checked before any seek, so a wrong array fails before the file is touched.
        SubPixArray.checkType(pixels, dType);
        return new SubPixArray(pixels, dType, raf, byteOrder, dataStart, nDim, dims, low, high, put).getPixels();
    }

    /**
     * Gets or puts a block of pixels of a PixArray held in memory.
     *
     * @param pixels    the block's pixels, or null.
     * @param mainArray the PixArray of the whole image.
     * @param low       the low indices of the block.
     * @param high      the high (inclusive) indices of the block.
     * @param put       true to put the block, false to get it.
     * @return the block's pixels.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    static Object getPutMemory(final Object pixels, final PixArray mainArray, final int[] low, final int[] high,
                               final boolean put)
            throws MultiSliceImageException {
        SubPixArray.checkType(pixels, mainArray.dataType);
        return new SubPixArray(pixels, mainArray, low, high, put).getPixels();
    }

    /**
     * Seeks to the first element of one pixel in an image file, and returns the position of
     * each of its array elements: for RGB by plane the elements lie one plane apart, for the
     * other types they follow one another.
     *
     * @param index     the pixel index.
     * @param raf       the image file.
     * @param dataStart the byte offset of the pixel data.
     * @param dType     the pixel data type.
     * @param nDim      the number of dimensions.
     * @param dims      the dimensions.
     * @return the byte offset in the file of each array element of the pixel.
     * @throws MultiSliceImageException if the index is outside the image or the file cannot be accessed.
     */
    static long[] elementPositions(final int[] index, final RandomAccessFile raf, final int dataStart,
                                   final PixelDataType dType, final int nDim, final int[] dims)
            throws MultiSliceImageException {
        PixArray.seekToPix(index, raf, dataStart, dType, nDim, dims);
        int epp = dType.getArrayElementsPerPixel();
        long[] positions = new long[epp];
        try {
            // After the seek, the file pointer is the byte offset of the first element.
            positions[0] = raf.getFilePointer();
        } catch (IOException e) {
            throw new MultiSliceImageException("cannot find pixel in file: " + e.getMessage());
        }
        // By-plane components lie one plane apart, which in bytes equals the pixel count because
        // their elements are single bytes. Interleaved elements lie one element apart: a 64-bit
        // pixel of two elements steps 4 bytes.
        long step = dType == PixelDataType.RGB_BY_PLANE ? MultiSliceImage.getNPixels(nDim, dims)
                                                         : dType.getBitsPerPixel() / 8 / epp;
        for (int i = 1; i < epp; i++)
            positions[i] = positions[0] + i * step;
        return positions;
    }

    /**
     * Resamples a line of pixels of a scalar type through double values, rounding and clamping
     * the result to the range of the type.
     *
     * @param dType         the pixel data type.
     * @param sc            the ratio of output pixel spacing to input pixel spacing.
     * @param invals        the input pixels.
     * @param outvals       the output array to reuse, or null.
     * @param interpolation how to interpolate.
     * @param subSample     how to sub-sample.
     * @return the resampled pixels.
     * @throws MultiSliceImageException if the pixels cannot be resampled.
     */
    static Object resampleScalar(final PixelDataType dType, final double sc, final Object invals, final Object outvals,
                                 final InterpolationType interpolation, final SubSampleType subSample)
            throws MultiSliceImageException {
        int n = dType.getNPixels(invals);
        double[] in = new double[n];
        for (int i = 0; i < n; i++)
            in[i] = dType.getValue(invals, i);
        double[] out = (double[]) DoublePixArray.resample(sc, in, null, interpolation, subSample);
        Object result = SubPixArray.reuse(dType, outvals, out.length);
        for (int i = 0; i < out.length; i++)
            dType.setValue(result, i, out[i]);
        return result;
    }

    /**
     * Resamples a line of pixels that have several array elements each (complex and colour
     * types), one component at a time.
     *
     * @param dType         the pixel data type.
     * @param sc            the ratio of output pixel spacing to input pixel spacing.
     * @param invals        the input pixels.
     * @param outvals       the output array to reuse, or null.
     * @param interpolation how to interpolate.
     * @param subSample     how to sub-sample.
     * @return the resampled pixels.
     * @throws MultiSliceImageException if the pixels cannot be resampled.
     */
    static Object resampleComponents(final PixelDataType dType, final double sc, final Object invals,
                                     final Object outvals, final InterpolationType interpolation,
                                     final SubSampleType subSample)
            throws MultiSliceImageException {
        int epp = dType.getArrayElementsPerPixel();
        int n = dType.getNPixels(invals);
        boolean byPlane = dType == PixelDataType.RGB_BY_PLANE;
        Object result = null;
        int nOut = 0;
        for (int c = 0; c < epp; c++) {
            double[] in = new double[n];
            for (int i = 0; i < n; i++)
                in[i] = SubPixArray.getElement(invals, byPlane ? c * n + i : i * epp + c);
            double[] out = (double[]) DoublePixArray.resample(sc, in, null, interpolation, subSample);
            // Every component is resampled with the same sc and input length, so the first output
            // length sizes the result for all of them.
            if (result == null) {
                nOut = out.length;
                result = SubPixArray.reuse(dType, outvals, nOut);
            }
            for (int i = 0; i < nOut; i++)
                SubPixArray.setElement(result, byPlane ? c * nOut + i : i * epp + c, out[i]);
        }
        return result;
    }

    /**
     * Gets an output array of a number of pixels, reusing the supplied one if it fits.
     *
     * @param dType   the pixel data type.
     * @param outvals the array to reuse, or null.
     * @param nPixels the number of pixels.
     * @return the array.
     * @throws MultiSliceImageException if the type is not supported.
     */
    private static Object reuse(final PixelDataType dType, final Object outvals, final int nPixels)
            throws MultiSliceImageException {
        try {
            return dType.getPixels(outvals, nPixels);
        } catch (MultiSliceImageException e) {
            // An output array that the type rejects is replaced by a new one instead of failing
            // the resample.
            return dType.getPixels(null, nPixels);
        }
    }

    /**
     * Gets one array element as a double: bytes of colour types are unsigned.
     *
     * @param array the float, double or byte array.
     * @param i     the element index.
     * @return the value.
     */
    private static double getElement(final Object array, final int i) {
        if (array instanceof float[])
            return ((float[]) array)[i];
        if (array instanceof double[])
            return ((double[]) array)[i];
        // Masking reads the byte as 0..255, so a stored -56 gives 200.
        return ((byte[]) array)[i] & 0xff;
    }

    /**
     * Sets one array element from a double: bytes of colour types are rounded and clamped to 0..255.
     *
     * @param array the float, double or byte array.
     * @param i     the element index.
     * @param value the value.
     */
    private static void setElement(final Object array, final int i, final double value) {
        if (array instanceof float[])
            ((float[]) array)[i] = (float) value;
        else if (array instanceof double[])
            ((double[]) array)[i] = value;
        else
            ((byte[]) array)[i] = (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Gets or puts the array elements of one pixel in an image file.
     *
     * @param elements  the pixel's elements to put (an array of the type's primitive, one entry
     *                  per array element of a pixel), or null to get them.
     * @param index     the pixel index.
     * @param raf       the image file.
     * @param byteOrder the byte order of the pixel data.
     * @param dataStart the byte offset of the pixel data.
     * @param dType     the pixel data type.
     * @param nDim      the number of dimensions.
     * @param dims      the dimensions.
     * @param put       true to write the pixel, false to read it.
     * @return the pixel's elements.
     * @throws MultiSliceImageException if the pixel cannot be transferred.
     */
    static Object getPutPixelFile(final Object elements, final int[] index, final RandomAccessFile raf,
                                  final ByteOrder byteOrder, final int dataStart, final PixelDataType dType,
                                  final int nDim, final int[] dims, final boolean put)
            throws MultiSliceImageException {
        long[] positions = SubPixArray.elementPositions(index, raf, dataStart, dType, nDim, dims);
        // A put must supply at least as many elements as the pixel has. A get fills a fresh array
        // of one pixel.
        Object array = put ? elements : dType.getPixels(null, 1);
        try {
            // Each element is sought separately because by-plane elements are not adjacent in the
            // file. Element i in the file goes to or from index i of the one-pixel array.
            for (int i = 0; i < positions.length; i++) {
                raf.seek(positions[i]);
                if (put)
                    SubPixArray.writeElements(raf, byteOrder, array, i, 1);
                else
                    SubPixArray.readElements(raf, byteOrder, array, i, 1);
            }
        } catch (IOException e) {
            throw new MultiSliceImageException("I/O Error in method getPutPix(): " + e.getMessage()
                                               + (put ? "; (read-only image?)" : ""));
        }
        return array;
    }

    /**
     * Gets one pixel as a single real value: complex values are reduced by a complex mode,
     * colours give their luminance.
     *
     * @param pixels  the pixel array.
     * @param dType   the pixel data type.
     * @param nPixels the number of pixels in the array.
     * @param i       the pixel index.
     * @param mode    how a complex value is reduced.
     * @return the value.
     * @throws MultiSliceImageException if the type is not supported.
     */
    static double pixelValue(final Object pixels, final PixelDataType dType, final int nPixels, final int i,
                             final ComplexMode mode)
            throws MultiSliceImageException {
        switch (dType) {
            case COMPLEX:
            case DOUBLECOMPLEX: {
                // Complex values are stored as interleaved real and imaginary parts.
                double re = SubPixArray.getElement(pixels, 2 * i);
                double im = SubPixArray.getElement(pixels, 2 * i + 1);
                switch (mode) {
                    case REAL:
                        return re;
                    case IMAGINARY:
                        return im;
                    case PHASE:
                        // Phase is in radians, from -pi to pi.
                        return Math.atan2(im, re);
                    default:
                        // Magnitude is also the result for any other mode. hypot avoids the
                        // overflow that squaring large parts could cause.
                        return Math.hypot(re, im);
                }
            }
            case RGB_INTERLACED:
            case COLOURPACKED: {
                byte[] b = (byte[]) pixels;
                int epp = dType.getArrayElementsPerPixel();
                // Only the first three elements of the pixel are used, at a stride of the type's
                // elements per pixel.
                return PixelDataType.toLuminance(b[epp * i], b[epp * i + 1], b[epp * i + 2]);
            }
            case RGB_BY_PLANE: {
                byte[] b = (byte[]) pixels;
                // The three components lie one plane of nPixels apart.
                return PixelDataType.toLuminance(b[i], b[nPixels + i], b[2 * nPixels + i]);
            }
            default:
                return dType.getValue(pixels, i);
        }
    }

    /**
     * Gets a histogram of the values of a PixArray, with bins one unit wide starting at the
     * (integer) minimum; values beyond the last bin are counted in it.
     *
     * @param pixArray the pixel array.
     * @param nBins    the number of bins.
     * @return the histogram.
     * @throws MultiSliceImageException if the values cannot be binned.
     */
    static int[] histo(final PixArray pixArray, final int nBins)
            throws MultiSliceImageException {
        int[] histo = new int[nBins];
        // Without this return, the clamp below would index element 0 of an empty array.
        if (nBins == 0)
            return histo;
        int min = pixArray.getMinMax()[0];
        for (int i = 0; i < pixArray.npixels; i++) {
            double value = SubPixArray.pixelValue(pixArray.pixels, pixArray.dataType, pixArray.npixels, i,
                                                  ComplexMode.MAGNITUDE);
            // Values below the minimum clamp to bin 0, and values at or above min + nBins go to
            // the last bin. With min 10 and 5 bins, 17.3 floors to 17, which is bin 7 and is
            // counted in bin 4.
            int bin = (int) Math.floor(value) - min;
            histo[Math.max(0, Math.min(nBins - 1, bin))]++;
        }
        return histo;
    }
}
