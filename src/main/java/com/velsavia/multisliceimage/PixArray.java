package com.velsavia.multisliceimage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * An array of pixels: this class defines a common superclass for different types of pixel data storage.
 */
public abstract class PixArray implements Cloneable {
    /**
     * Number of pixel values in each dimension.
     */
	final int[] dims = new int[10];

    /**
     * Number of dimensions.
     */
	int nDim;

    /**
     * Buffer size for reading and writing.
     */
	static final int BUFFER_SIZE = 5 * 1024;

    /**
     * Total number of pixels. For simple images, this is just the product of the dimensions.
     */
    int npixels;

    /**
     * Number of primitive elements in the pixel array  allocated to hold npixels.
     */
    int nArrayElts;

    /**
     * The pixel values. Generically we treat this as an <code>Object</code> because we don't know the underlying type of primitive
     * data in it.
     */
    Object pixels;

    /**
     * The data type which this PixArray implements.
     */
    protected PixelDataType dataType;


    /**
     * Constructs a <code>PixArray</code> instance, with the given dimensions, from a pixels <code>Object</code>.
     *
     * @param obj the pixel data. How this data is interpreted depends on the data type.
     * @param nDims the image dimensionality (length of the <code>dims</code> array).
     * @param dims the image size vector.
     * @param dType the data type, which defines the way in which the retrieved pixels are to be converted.
     */
    PixArray(final Object obj,
             final int nDims,
             final int[] dims,
             final PixelDataType dType) throws MultiSliceImageException {
        this.nDim = nDims;
        for (int i = 0; i < nDims; i++)
            this.dims[i] = dims[i];
        this.dataType = dType;
        this.npixels = MultiSliceImage.getNPixels(nDims, dims);

        // check for integer overflow
        long nArrayElts = ((long)this.npixels) * (long)dType.getArrayElementsPerPixel();
        if (nArrayElts > Integer.MAX_VALUE)
            throw new MultiSliceImageException("image loo large");
        this.nArrayElts = (int)nArrayElts;

        // The pixel object is produced by the data type from obj and npixels, so obj is
        // interpreted according to dType rather than stored as given.
        this.pixels = dType.getPixels(obj, this.npixels);
    }

    /**
     * Creates a newly constructed PixArray for some pixel data type, given the image dimensionality and size.
     *
     * @param dType the pixel data type.
     * @param nDim the image dimensionality.
     * @param dims the size vector, which gives the size of each dimension. This should have nDims elements.
     * @return a newly constructed PixArray.
     * @throws MultiSliceImageException if the pixel data type or image size is not supported.
     */
    public static final PixArray getInstance(final PixelDataType dType,
                                             final int nDim,
                                             final int[] dims)
            throws MultiSliceImageException {
        PixArray newPixArray;
        // Each data type maps to exactly one subclass. A type not listed here reaches the default
        // case and throws, so a new PixelDataType needs a case here and in the two getInstance
        // overloads below.
        switch (dType) {
            case BINARY:
                newPixArray = new BinaryPixArray(nDim, dims);
                break;
            case BYTE:
                newPixArray = new BytePixArray(nDim, dims);
                break;
            case UBYTE:
                newPixArray = new UBytePixArray(nDim, dims);
                break;
            case RGB_INTERLACED:
                newPixArray = new RGBInterlacedPixArray(nDim, dims);
                break;
            case RGB_BY_PLANE:
                newPixArray = new RGBByPlanePixArray(nDim, dims);
                break;
            case COLOURPACKED:
                newPixArray = new ColourPackedPixArray(nDim, dims);
                break;
            case SHORT:
                newPixArray = new ShortPixArray(nDim, dims);
                break;
            case USHORT:
                newPixArray = new UShortPixArray(nDim, dims);
                break;
            case INT:
                newPixArray = new IntPixArray(nDim, dims);
                break;
            case UINT:
                newPixArray = new UIntPixArray(nDim, dims);
                break;
            case LONG:
                newPixArray = new LongPixArray(nDim, dims);
                break;
            case FLOAT:
                newPixArray = new FloatPixArray(nDim, dims);
                break;
            case COMPLEX:
                newPixArray = new ComplexPixArray(nDim, dims);
                break;
            case DOUBLE:
                newPixArray = new DoublePixArray(nDim, dims);
                break;
            case DOUBLECOMPLEX:
                newPixArray = new DoubleComplexPixArray(nDim, dims);
                break;
            default:
                throw new MultiSliceImageException("pixel type " + dType.toString() + " is not implemented in " + PixArray.class.getSimpleName());
        }
        // The dimensions, pixel count and element count are set again after the subclass
        // constructor runs, so these fields always reflect the arguments passed to this method.
        newPixArray.nDim = nDim;
        for (int i = 0; i < nDim; i++)
            newPixArray.dims[i] = dims[i];
        newPixArray.npixels = MultiSliceImage.getNPixels(nDim, dims);

        // check for integer overflow
        long nArrayElts = ((long)newPixArray.npixels) * (long)dType.getArrayElementsPerPixel();
        if (nArrayElts > Integer.MAX_VALUE)
            throw new MultiSliceImageException("image loo large");
        newPixArray.nArrayElts = (int)nArrayElts;

        // A negative element count can still get through the overflow check, for example when
        // getNPixels has already wrapped to a negative value. The dimensions are listed in the
        // message to help diagnose it.
        if (newPixArray.nArrayElts < 0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nDim; i++)
                sb.append("dims[" + i + "] = " + dims[i] + "; ");
            throw new MultiSliceImageException("programming error detected in PixArray.getInstance: npixels = " + newPixArray.npixels +
                                               ", number of array elements per pixel = " + dType.getArrayElementsPerPixel() + sb.toString());
        }
        return newPixArray;
    } // getInstance()

    /**
     * Creates a newly constructed PixArray for some pixel data type from a RandomAccessFile object.
     *
     * @param dType the pixel data type.
     * @param raFile the RandomAccessFile object containing the uncompressed pixel data.
     * @param byteOrder the byte order of multi-byte pixel values in the pixel grid.
     * @param dataStart the offset of the start of the pixel data, in bytes relative to the beginning of the <code>raFile</code>.
     * @param nDim the number of image dimensions.
     * @param dims the dimensions of the grid.
     * @return a newly constructed PixArray.
     * @throws MultiSliceImageException if the pixel data type or image size is not supported.
     */
    public static final PixArray getInstance(final PixelDataType dType,
                                             final RandomAccessFile raFile,
                                             final ByteOrder byteOrder,
                                             final int dataStart,
                                             final int nDim,
                                             final int[] dims)
            throws MultiSliceImageException {
        // Only multi-byte types receive byteOrder. Single-byte types and packed or RGB types are
        // constructed without it, because their byte order does not matter.
        switch (dType) {
            case BINARY:
                return new BinaryPixArray(raFile,
                                          dataStart,
                                          nDim,
                                          dims);
            case BYTE:
                return new BytePixArray(raFile,
                                        dataStart,
                                        nDim,
                                        dims);
            case UBYTE:
                return new UBytePixArray(raFile,
                                         dataStart,
                                         nDim,
                                         dims);
            case RGB_INTERLACED:
                return new RGBInterlacedPixArray(raFile,
                                                 dataStart,
                                                 nDim,
                                                 dims);
            case RGB_BY_PLANE:
                return new RGBByPlanePixArray(raFile,
                                              dataStart,
                                              nDim,
                                              dims);
            case COLOURPACKED:
                return new ColourPackedPixArray(raFile,
                                                dataStart,
                                                nDim,
                                                dims);
            case SHORT:
                return new ShortPixArray(raFile,
                                         byteOrder,
                                         dataStart,
                                         nDim,
                                         dims);
            case USHORT:
                return new UShortPixArray(raFile,
                                          byteOrder,
                                          dataStart,
                                          nDim,
                                          dims);
            case INT:
                return new IntPixArray(raFile,
                                       byteOrder,
                                       dataStart,
                                       nDim,
                                       dims);
            case UINT:
                return new UIntPixArray(raFile,
                                        byteOrder,
                                        dataStart,
                                        nDim,
                                        dims);
            case LONG:
                return new LongPixArray(raFile,
                                        byteOrder,
                                        dataStart,
                                        nDim,
                                        dims);
            case FLOAT:
                return new FloatPixArray(raFile,
                                         byteOrder,
                                         dataStart,
                                         nDim,
                                         dims);
            case COMPLEX:
                return new ComplexPixArray(raFile,
                                           byteOrder,
                                           dataStart,
                                           nDim,
                                           dims);
            case DOUBLE:
                return new DoublePixArray(raFile,
                                          byteOrder,
                                          dataStart,
                                          nDim,
                                          dims);
            case DOUBLECOMPLEX:
                return new DoubleComplexPixArray(raFile,
                                                 byteOrder,
                                                 dataStart,
                                                 nDim,
                                                 dims);
            default:
                throw new MultiSliceImageException("pixel type " + dType.toString() + " is not implemented");
        }
    }

    /**
     * Creates a newly constructed PixArray for some pixel data type from a DataInputStream object.
     *
     * @param dType the pixel data type.
     * @param dis the DataInputStream object containing the uncompressed pixel data.
     * @param byteOrder the byte order of multi-byte pixel values in the pixel grid.
     * @param nDim the image dimensionality.
     * @param dims the dimensions of the grid.
     * @return a newly constructed PixArray.
     * @throws MultiSliceImageException if the pixel data type or image size is not supported.
     */
    public static final PixArray getInstance(final PixelDataType dType,
                                             final DataInputStream dis,
                                             final ByteOrder byteOrder,
                                             final int nDim,
                                             final int[] dims)
            throws MultiSliceImageException {
        // This follows the same type-to-subclass mapping as the RandomAccessFile overload, so both
        // overloads must be kept in step when a type is added.
        switch (dType) {
            case BINARY:
                return new BinaryPixArray(dis,
                                          nDim,
                                          dims);
            case BYTE:
                return new BytePixArray(dis,
                                        nDim,
                                        dims);
            case UBYTE:
                return new UBytePixArray(dis,
                                         nDim,
                                         dims);
            case RGB_INTERLACED:
                return new RGBInterlacedPixArray(dis,
                                                 nDim,
                                                 dims);
            case RGB_BY_PLANE:
                return new RGBByPlanePixArray(dis,
                                              nDim,
                                              dims);
            case COLOURPACKED:
                return new ColourPackedPixArray(dis,
                                                nDim,
                                                dims);
            case SHORT:
                return new ShortPixArray(dis,
                                         byteOrder,
                                         nDim,
                                         dims);
            case USHORT:
                return new UShortPixArray(dis,
                                          byteOrder,
                                          nDim,
                                          dims);
            case INT:
                return new IntPixArray(dis,
                                       byteOrder,
                                       nDim,
                                       dims);
            case UINT:
                return new UIntPixArray(dis,
                                        byteOrder,
                                        nDim,
                                        dims);
            case LONG:
                return new LongPixArray(dis,
                                        byteOrder,
                                        nDim,
                                        dims);
            case FLOAT:
                return new FloatPixArray(dis,
                                         byteOrder,
                                         nDim,
                                         dims);
            case COMPLEX:
                return new ComplexPixArray(dis,
                                           byteOrder,
                                           nDim,
                                           dims);
            case DOUBLE:
                return new DoublePixArray(dis,
                                          byteOrder,
                                          nDim,
                                          dims);
            case DOUBLECOMPLEX:
                return new DoubleComplexPixArray(dis,
                                                 byteOrder,
                                                 nDim,
                                                 dims);
            default:
                throw new MultiSliceImageException("pixel type " + dType.toString() + " is not implemented");
        }
    } // getInstance() from DataInputStream

    /**
     * Gets the appropriate pixels object type for a region of the image held in a file.
     *
     * @param newPixels optional pixels object of the correct type to be reused: may be null.
     * @param raFile the RandomAccessFile object containing the uncompressed pixel data.
     * @param byteOrder the byte order of multi-byte pixel values in the pixel grid.
     * @param startByte the byte offset of pixel data in the <code>raFile</code>, relative to the start of that file.
     * @param dType the data type.
     * @param noBits the no. of valid bits in the image.
     * @param start the position of the first pixel of the region.
     * @param size the size of the region.
     * @param skip the skip factor in each dimension.
     * @return a pixels object of the appropriate type for the given parameters.
     * @throws MultiSliceImageException if the arguments have incompatible types.
     */
    static Object getPutPix(Object newPixels, final RandomAccessFile raFile, final ByteOrder byteOrder, final int startByte, final PixelDataType dType, final int noBits, final int[] start, final int[] size, final int[] skip, final boolean putPix) throws MultiSliceImageException {
        try {
            // Several types share one reader because they use the same primitive storage. BYTE,
            // UBYTE and RGB_INTERLACED go to the RGBInterlaced handler, and COLOURPACKED goes to
            // the Byte handler, each receiving dType to tell the variants apart.
            switch (dType) {
                case BINARY:
                    return BinaryPixArray.getPutPix(newPixels, raFile, startByte, noBits, start, size, skip, putPix);
                case BYTE:
                case UBYTE:
                case RGB_INTERLACED:
                    return RGBInterlacedPixArray.getPutPix(newPixels, dType, raFile, startByte, noBits, start, size, skip, putPix);
                case RGB_BY_PLANE:
                    return RGBByPlanePixArray.getPutPix(newPixels, dType, raFile, startByte, noBits, start, size, skip, putPix);
                case COLOURPACKED:
                    return BytePixArray.getPutPix(newPixels, dType, raFile, startByte, noBits, start, size, skip, putPix);
                case SHORT:
                case USHORT:
                    return ShortPixArray.getPutPix(newPixels, dType, raFile, byteOrder, startByte, noBits, start, size, skip, putPix);
                case INT:
                case UINT:
                    return IntPixArray.getPutPix(newPixels, dType, raFile, byteOrder, startByte, noBits, start, size, skip, putPix);
                case LONG:
                    return LongPixArray.getPutPix(newPixels, dType, raFile, byteOrder, startByte, noBits, start, size, skip, putPix);
                case FLOAT:
                case COMPLEX:
                    return FloatPixArray.getPutPix(newPixels, dType, raFile, byteOrder, startByte, noBits, start, size, skip, putPix);
                case DOUBLE:
                case DOUBLECOMPLEX:
                    return DoublePixArray.getPutPix(newPixels, dType, raFile, byteOrder, startByte, noBits, start, size, skip, putPix);
                default:
                    throw new MultiSliceImageException("pixel data type " + dType.toString() + " not supported");
            }
        } catch (ClassCastException ignored) {
            throw new MultiSliceImageException("cannot copy pixels to a " + dType + " image");
        }
    } // getPutPix(RandomAccessFile) method

    /**
     * Gets the appropriate pixels object type for the pixels at a given position in an image held in a file.
     *
     * @param newPixels optional pixels object of the correct type to be reused: may be null.
     * @param origin the position of the first pixel.
     * @param raFile the RandomAccessFile object containing the uncompressed pixel data.
     * @param byteOrder the byte order of multi-byte pixel values in the pixel grid.
     * @param startByte the byte offset of pixel data in the <code>raFile</code>, relative to the start of that file.
     * @param dType the data type.
     * @param noBits the no. of valid bits in the image.
     * @param dims the dimensions of the grid.
     * @return a pixels object of the appropriate type for the given parameters.
     * @throws MultiSliceImageException if the arguments have incompatible types.
     */
    static Object getPutPix(Object newPixels, final int[] origin, final RandomAccessFile raFile, final ByteOrder byteOrder, final int startByte, final PixelDataType dType, final int noBits, final int[] dims, final boolean putPix) throws MultiSliceImageException {
        try {
            // Unlike the region and slice variants, this variant sends every type to its own
            // subclass handler, including the unsigned and complex variants.
            switch (dType) {
                case BINARY:
                    return BinaryPixArray.getPutPix(newPixels, origin, raFile, startByte, noBits, dims, putPix);
                case BYTE:
                    return BytePixArray.getPutPix(newPixels, origin, raFile, startByte, noBits, dims, putPix);
                case UBYTE:
                    return UBytePixArray.getPutPix(newPixels, origin, raFile, startByte, noBits, dims, putPix);
                case RGB_INTERLACED:
                    return RGBInterlacedPixArray.getPutPix(newPixels, origin, raFile, startByte, noBits, dims, putPix);
                case RGB_BY_PLANE:
                    return RGBByPlanePixArray.getPutPix(newPixels, origin, raFile, startByte, noBits, dims, putPix);
                case COLOURPACKED:
                    return ColourPackedPixArray.getPutPix(newPixels, origin, raFile, startByte, noBits, dims, putPix);
                case SHORT:
                    return ShortPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case USHORT:
                    return UShortPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case INT:
                    return IntPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case UINT:
                    return UIntPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case LONG:
                    return LongPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case FLOAT:
                    return FloatPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case COMPLEX:
                    return ComplexPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case DOUBLE:
                    return DoublePixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                case DOUBLECOMPLEX:
                    return DoubleComplexPixArray.getPutPix(newPixels, origin, raFile, byteOrder, startByte, noBits, dims, putPix);
                default:
                    throw new MultiSliceImageException("pixel data type " + dType.toString() + " is not supported in " + PixArray.class.getSimpleName() + ".getPutPix()");
            }
        } catch (ClassCastException ignored) {
            throw new MultiSliceImageException("cannot copy these pixels to a " + dType + " image: wrong primitive data type");
        }
    } // getPutPix() method

    /**
     * Gets the appropriate pixels object type for one slice of an image held in a file.
     *
     * @param newPixels optional pixels object of the correct type to be reused: may be null.
     * @param sliceIndex the index of the slice.
     * @param raFile the RandomAccessFile object containing the uncompressed pixel data.
     * @param byteOrder the byte order of multi-byte pixel values in the pixel grid.
     * @param startByte the byte offset of pixel data in the <code>raFile</code>, relative to the start of that file.
     * @param dType the pixel data type.
     * @param noBits the no. of valid bits in the image.
     * @param dims the dimensions of the grid.
     * @return a pixels object of the appropriate type for the given parameters.
     * @throws MultiSliceImageException if the arguments have incompatible types.
     */
    static Object getPutSlice(Object newPixels, final int sliceIndex, final RandomAccessFile raFile, final ByteOrder byteOrder, final int startByte, final PixelDataType dType, final int noBits, final int[] dims, final boolean putSlice) throws MultiSliceImageException {
        try {
            // This uses the same shared grouping as the region variant: signed and unsigned types,
            // and real and complex types, go to the handler for their primitive storage, which
            // receives dType.
            switch (dType) {
                case BINARY:
                    return BinaryPixArray.getPutSlice(newPixels, sliceIndex, raFile, startByte, noBits, dims, putSlice);
                case BYTE:
                case UBYTE:
                case RGB_INTERLACED:
                    return RGBInterlacedPixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, startByte, noBits, dims, putSlice);
                case RGB_BY_PLANE:
                    return RGBByPlanePixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, startByte, noBits, dims, putSlice);
                case COLOURPACKED:
                    return BytePixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, startByte, noBits, dims, putSlice);
                case SHORT:
                case USHORT:
                    return ShortPixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, byteOrder, startByte, noBits, dims, putSlice);
                case INT:
                case UINT:
                    return IntPixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, byteOrder, startByte, noBits, dims, putSlice);
                case LONG:
                    return LongPixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, byteOrder, startByte, noBits, dims, putSlice);
                case FLOAT:
                case COMPLEX:
                    return FloatPixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, byteOrder, startByte, noBits, dims, putSlice);
                case DOUBLE:
                case DOUBLECOMPLEX:
                    return DoublePixArray.getPutSlice(newPixels, dType, sliceIndex, raFile, byteOrder, startByte, noBits, dims, putSlice);
                default:
                    throw new MultiSliceImageException("pixel data format " + dType.toString() + " is not supported in " + PixArray.class.getSimpleName() + ".getPutSlice()");
            }
        } catch (ClassCastException ignored) {
            throw new MultiSliceImageException("cannot copy these pixels to a " + dType + " image: wrong primitive data type");
        }
    } // getPutSlice() method

    /**
     * Gets pixel or voxel data from the PixArray.
     *
     * @param pixels optional pixels object of the correct type to be reused: may be null.
     * @param origin the position of the first pixel, e.g. {x, y, z} or {x, y}. The
     * length of the array should be the same as the image dimensionality.
     * @param size the size of the region, e.g. {xSize, ySize}. The length of this array should be the same as the image dimensionality.
     * @return the pixels in an array of type appropriate for this PixArray instance.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    public abstract Object getPutPix(Object pixels, int[] origin, int[] size, boolean getSignedData) throws MultiSliceImageException;

    /**
     * Gets pixel or voxel data from the PixArray, starting at a given position.
     *
     * @param pixels optional pixels object of the correct type to be reused: may be null.
     * @param origin the position of the first pixel, e.g. {x, y, z} or {x, y}.
     * The length of the array should be the same as the image dimensionality.
     * @return the pixels in an array of type appropriate for this PixArray instance.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    public abstract Object getPutPix(Object pixels, int[] origin, boolean getSignedData) throws MultiSliceImageException;

    /**
     * Gets the pixels of one slice of the PixArray.
     *
     * @param pixels optional pixels object of the correct type to be reused: may be null.
     * @param sliceIndex the index of the slice.
     * @return the pixels in an array of type appropriate for this PixArray instance.
     * @throws MultiSliceImageException if the pixels cannot be transferred.
     */
    public abstract Object getPutSlice(Object pixels, int sliceIndex, boolean putSlice) throws MultiSliceImageException;

    /**
     * Gets a histogram of pixel values in the image, which is returned as an array of ints.
     *
     * @param nBins the number of bins in the histogram.
     * @return the histogram, as an array of ints of length nBins.
     * @throws MultiSliceImageException if the histogram cannot be computed.
     */
    public abstract int[] getHisto(final int nBins)
            throws MultiSliceImageException;

    /**
     * Gets the minimum and maximum pixel values in an image.
     *
     * @return an array containing the minimum and maximum pixel values, in that order.
     * @throws MultiSliceImageException if the min or max pixel values are outside the range of <code>int</code>.
     */
    public int[] getMinMax()
            throws MultiSliceImageException {
        // The range is computed on magnitudes for complex data, so for complex types the minimum
        // and maximum are of |z|, not of the real part.
        double[] minMax = Histogram.getMinMax(this.pixels, this.dataType, ComplexMode.MAGNITUDE);
        // The bounds are checked before rounding. A minimum of exactly Integer.MIN_VALUE passes,
        // and floor and ceil cannot move values beyond int range after these checks.
        if (minMax[0] < Integer.MIN_VALUE)
            throw new MultiSliceImageException("min value (" + minMax[0] + ") outside int range");
        if (minMax[1] > Integer.MAX_VALUE)
            throw new MultiSliceImageException("max value (" + minMax[1] + ") outside int range");

        // The range is widened outward to whole numbers. For example, a minimum of -2.3 and a
        // maximum of 7.1 become {-3, 8}, so every value lies inside the returned range.
        return new int[]{
                (int)Math.floor(minMax[0]),
                (int)Math.ceil(minMax[1])};
    }

    /**
     * Writes self as a set of bytes to a DataOutputStream object, using a supplied byte order.
     *
     * @param dos the DataOutputStream.
     * @param byteOrder the byte order.
     * @return the number of pixel bytes written to the stream.
     * @throws IOException if an exception occurs writing to the DataOutputStream.
     */
    public abstract long write(final DataOutputStream dos, final ByteOrder byteOrder)
            throws IOException;

    /**
     * Utility method for seeking to the start of a pixel in the <code>raf</code> file.
     *
     * @param index the pixel index.
     * @param raf the <code>RandomAccessFile</code> to seek to.
     * @param startByte the starting byte in <code>raf</code> of the image pixel data.
     * @param dType the image data type.
     * @param nDim the number of image dimensions.
     * @param dims the array of the image dimensions.
     * @return the bit offset required to get to the required pixel within the byte sought to.
     * @throws MultiSliceImageException if there is a problem seeking to the specified pixel offset.
     */
    static int seekToPix(final int[] index,
                         final RandomAccessFile raf,
                         final int startByte,
                         final PixelDataType dType,
                         final int nDim,
                         final int[] dims)
            throws MultiSliceImageException {
        long pixOff = pixOffset(index, nDim, dims); // offset of pixel from start of image in pixels
        int bitOff = 0;
        long byteOff; // the actual byte offset from start of file that is needed
        try {
            // For RGB_BY_PLANE the pixel offset is used directly as a byte offset, that is one
            // byte per pixel within a plane, and the bit offset stays 0.
            if (dType.equals(PixelDataType.RGB_BY_PLANE)) {
                byteOff = startByte + pixOff;
            } else {
                // For the other types the position is counted in bits and split into a whole byte
                // and a leftover bit. With 1 bit per pixel and pixOff 13, this gives byte
                // startByte + 1 and bit 5; with 16 bits per pixel, bitOff is always 0.
                bitOff = (int)(pixOff * dType.getBitsPerPixel() % 8);
                // The product is formed in long because pixOff is a long, so pixOff * bitsPerPixel
                // does not overflow int before the division by 8.
                byteOff = startByte + pixOff * dType.getBitsPerPixel() / 8;
            }
            if (MultiSliceImageDebug.isOn()) {
                System.err.println("MSIDebug: pixel data starts at byte " + startByte + ".");
                System.err.println("MSIDebug: seeking to start of pixel " + pixOff
                                           + " in " + PixArray.class.getSimpleName() + ".seekToPix: byte " + byteOff + ", bit offset " + bitOff + ".");
            }
            // Only the file pointer moves here. The caller must apply the returned bitOff itself
            // when it reads or writes sub-byte pixels.
            raf.seek(byteOff); // seek to the byte in which the pixel starts
        } catch (IOException e) {
            // An IOException from the seek is rethrown as a MultiSliceImageException, so callers
            // only handle the library's own exception type.
            throw new MultiSliceImageException("cannot seek to start of pixel data in file: " + e.getMessage());
        }
        return bitOff;
    } // seekToPix()

    /**
     * Utility method for calculating the pixel offset of a pixel within an image.
     *
     * @param index the zero-based index of the pixel. Must have length at least equal to the number of image dimensions.
     * @param nDim the number of image dimensions.
     * @param dims the array of the image dimensions.
     * @return the offset of the pixel, in numbers of pixels.
     * @throws MultiSliceImageException if the specified pixel index is outside the image boundary.
     */
    static int pixOffset(final int[] index,
                         final int nDim,
                         final int[] dims)
            throws MultiSliceImageException {
        // The offset is row-major with the last dimension varying fastest: each index is scaled by
        // the product of all later dimensions. For dims {4, 3, 2} and index {1, 2, 1}, the offset
        // is 1*6 + 2*2 + 1*1 = 11.
        int pixOff = 0;
        for (int d = 0; d < nDim; d++) {
            // Every index must lie in [0, dims[d]); a negative or too-large index throws rather
            // than producing an offset that points into another pixel or past the image.
            if (index[d] < 0 || index[d] >= dims[d])
                throw new MultiSliceImageException("bad pixel index " + index[d] + " for dimension " + d);
            int multiplier = 1;
            // The multiplier is recomputed for every dimension, so the cost is quadratic in nDim,
            // which is small. The int products are not checked for overflow here.
            for (int d1 = d + 1; d1 < nDim; d1++)
                multiplier *= dims[d1];
            // The sum is accumulated in int even though the caller stores it in a long, so an
            // offset beyond Integer.MAX_VALUE wraps before it is widened.
            pixOff += multiplier * index[d];
        } // for
        return pixOff;
    } // pixOffset

    /**
     * Clones this PixArray.
     *
     * @return a copy of this PixArray.
     */
    @Override
    public Object clone() {
        PixArray newPixArray = null;

        try {
            // super.clone copies the fields shallowly, so the dims array is shared between the
            // original and the copy, while the pixel data is copied separately on the next line.
            newPixArray = (PixArray)super.clone();
            // The pixel array is copied through the data type, so the clone gets its own pixel
            // storage and changing its pixels does not affect the original.
            newPixArray.pixels = this.dataType.copyPixels(this.pixels);
        } catch (MultiSliceImageException mie) {
            // clone cannot throw checked exceptions, so a copy failure surfaces as an
            // InternalError.
            throw new InternalError(mie.getMessage());
        }
        catch(CloneNotSupportedException ignored) {
            // this won't happen, since we are Cloneable
            throw new InternalError(ignored.getMessage());
       }

       return newPixArray;
    }

}
