package com.velsavia.multisliceimage;

import com.velsavia.platform.ExitCode;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.util.CancelledException;

import java.io.File;

/**
 * The VolumeInterpolator class performs image interpolation in N-Dimensional space of image pixels in an 3D-image volume.
 * The positions in the image are specified in mm of pixel dimensions.
 * <p>
 * The following interpolation methods are supported:
 * <ul>
 * <li>Nearest Neighbour - just picks the pixel that is closest.
 * <li>Linear - Linear interpolation of the 8 pixels that bound the position.
 * <li>sinc - N×N×N windowed sinc interpolation, where N defaults to 6. The sinc function is windowed in the spatial domain by multiplication
 * in k-space by the 3-term Blackman-Harris window function.</li>
 * </ul>
 */
public abstract class VolumeInterpolator {
    /**
     * Array of implemented volumetric interpolation types.
     */
    static final InterpolationType IMPLEMENTED_VOLUME_INTERP_TYPES[] = {InterpolationType.NEAREST_NEIGHBOUR,
            InterpolationType.LINEAR,
            InterpolationType.SINC};
    /**
     * Used to indicate Zero.
     **/
    private static final float zeroValue = 0.0f;
    /**
     * The number of pixels to use for windowed sinc interpolation. This must be an even number. The default is 6.
     */
    static final int N = 6;
    /**
     * Half the number of pixels to use for windowed sinc interpolation.
     */
    static final int N_OVER_2 = N / 2;
    /**
     * Useful constant for Blackman-Harris window function.
     */
    static final float TWO_OVER_N = 2.0f / N;
    /**
     * Useful constant for Blackman-Harris window function.
     */
    static final float FOUR_OVER_N = 4.0f / N;
    /**
     * Blackman-Harris window function constant.
     */
    static final float BLACKMAN_HARRIS_W0 = 0.42323f;
    /**
     * Blackman-Harris window function constant.
     */
    static final float BLACKMAN_HARRIS_W1 = 0.49755f;
    /**
     * Blackman-Harris window function constant.
     */
    static final float BLACKMAN_HARRIS_W2 = 0.07922f;
    /**
     * A private flag set true if the compute operation is to be cancelled.
     */
    private boolean cancelled = false;
    /**
     * The pixel data in the selected image.
     * Currently only byte, short, int, long, float, boolean, double, float[] (COMPLEX), double[] (DOUBLECOMPLEX) types are supported.
     */
    protected final Object pix;
    /**
     * The pixel data type.
     */
    protected PixelDataType dataType;
    /**
     * The number of columns in the images.
     */
    protected int nCols;
    /**
     * The number of rows in the images.
     */
    protected int nRows;
    /**
     * The number of slices in an image volume.
     */
    protected int nSlices;
    /**
     * Pixel X sizes in the images, in mm.
     */
    protected float pixelXSize;
    /**
     * Pixel Y sizes in the images, in mm.
     */
    protected float pixelYSize;
    /**
     * Pixel Z (inter-slice) sizes in the images, in mm.
     */
    protected float pixelZSize;
    /**
     * The value to be assigned to outputs that fall outside the input image volume.
     */
    float missingDataValue;
    /**
     * Size of precomputed tables.
     */
    private static final int TABLE_SIZE = 1000;
    /**
     * Span of the arguments covered by the precomputed tables.
     */
    private static final float TABLE_SPAN = 4.0f;
    /**
     * Scale from a function argument to a table index.
     */
    private static final float TABLE_SCALE = (float) TABLE_SIZE / TABLE_SPAN;
    /**
     * Precomputed table for the cosines. Used in the function qCos(). The arguments start at 0
     * and span TABLE_SPAN.
     */
    private static final float cosTable[] = new float[TABLE_SIZE];
    /**
     * Precomputed table for sinc(). Used in the function qSinc(). The arguments start at 0
     * and span TABLE_SPAN.
     */
    private static final float sincTable[] = new float[TABLE_SIZE];

    /**
     * Cancels the computation.
     */
    public void cancel() {
        this.cancelled = true;
    }

    static {
        for (int i = 0; i < TABLE_SIZE; i++) {
            // The table index i stands for the argument x = i * TABLE_SPAN / TABLE_SIZE, here
            // scaled by pi so that qCos and qSinc take arguments in units of pi radians; for
            // example i = 250 gives x = 1.0 * pi, so cosTable[250] is -1 and sincTable[250] is
            // about 0.
            double x = (double) TABLE_SPAN * i / TABLE_SIZE * Math.PI;
            cosTable[i] = (float) StrictMath.cos(x);
            // sin(x)/x is undefined at 0, so the first entry is set to its limit of 1 rather than
            // dividing by zero.
            if (x != 0.0)
                sincTable[i] = (float) (StrictMath.sin(x) / x);
            else
                sincTable[i] = 1.0f;
        }
    }

    /**
     * Lookup float cosine from the cosine table.
     *
     * @param x the input angle, in units of pi radians.
     */
    static float qCos(float x) {
        // The cast truncates toward zero, so the table is sampled at a resolution of TABLE_SPAN /
        // TABLE_SIZE = 0.004 of the argument, and x = 0.0039 and x = -0.0039 both map to index 0.
        int i = (int) (x * TABLE_SCALE);

        // Cosine and sinc are both even functions, so a negative index is mirrored onto the
        // positive half of the table.
        if (i < 0) i = i * -1;
        // Arguments of magnitude TABLE_SPAN or more fall off the table and give 0; with N = 6 the
        // windowed sinc only asks for |x| up to about N_OVER_2 + 1 for sinc and FOUR_OVER_N times
        // that for cosine, both under 4.
        if (i < TABLE_SIZE)
            return cosTable[i];
        else
            return 0.0f;
    }

    /**
     * Lookup float sinc function from the table.
     *
     * @param x the input argument in pixels.
     */
    static float qSinc(float x) {
        // Same truncating lookup as qCos; the argument here is a distance in pixels, and sinc(x) =
        // sin(pi x)/(pi x) is zero at every nonzero whole pixel.
        int i = (int) (x * TABLE_SCALE);

        // sinc is even, so only the non-negative half of the table is stored.
        if (i < 0) i = i * -1;
        // Distances of TABLE_SPAN pixels or more give a weight of 0, which cuts the kernel off at
        // 4 pixels each side.
        if (i < TABLE_SIZE)
            return sincTable[i];
        else
            return 0.0f;
    }

    /**
     * Gets an array of the supported volume interpolation types.
     *
     * @return an array of supported volume interpolation types.
     */
    public static InterpolationType[] getSupportedInterpolationTypes() {
        // A clone is returned so callers cannot alter the shared static array.
        return SUPPORTED_TYPES.clone();
    }

    /**
     * Performs N-dimensional interpolation of image pixels at arbitrary positions in the 3D image volume.
     * The positions in the image are as measured in mm, relative to the origin, which is at the pixel centre
     * of the central voxel.
     *
     * @param positions       an array of positions where the image is to be interpolated. This array STRIDES over each voxel
     *                        like this:
     *                        <blockquote>
     *                        <code>float[] {x<sub>0</sub>, y<sub>0</sub>, z<sub>0</sub>, x<sub>1</sub>, y<sub>1</sub>, z<sub>1</sub>, ... }</code>.
     *                        </blockquote>
     *                        The size of this array must therefore be a multiple of 3.
     * @param intensitiesArray the output array of pixel interpolations. If this is provided, its size must be at least
     *                         the size of the positions array, divided by 3. If null, such an array is allocated
     *                         by this method.
     * @return the array of interpolated pixel values, grouped in the range 0..positions.length / 3 which is the same as the
     * length of the input positions array, divided by 3.
     * @throws MultiSliceImageException if there was a problem with performing the interpolation.
     * @throws CancelledException       if the interpolation was cancelled.
     */
    public abstract float[] interpolate(float positions[], float intensitiesArray[])
            throws MultiSliceImageException, CancelledException;

    /**
     * Creates an interpolator that holds the given pixel data, without checking its type.
     *
     * @param pix the pixel data of the volume.
     */
    private VolumeInterpolator(Object pix)
    {
        // Leaves dataType, sizes and missingDataValue at their defaults; only
        // ComplexVolumeInterpolator uses this, and it keeps its real and imaginary parts in
        // separate delegate interpolators.
        this.pix = pix;
    }

    /**
     * Creates an image interpolator for volumes in the host platform float format.
     *
     * @param pix              the pixel data of the volumes.
     * @param dataType         the pixel data type of the volumes.
     * @param nCols            the number of columns in the volumes.
     * @param nRows            the number of rows in the volumes.
     * @param nSlices          the number of slices in each volume.
     * @param pixelXSize       the pixel X-size in the volumes, in mm.
     * @param pixelYSize       the pixel Y-size in the volumes, in mm.
     * @param pixelZSize       the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
     * @param missingDataValue the value to assign pixels which are not in the bounds of the pixel volume.
     *                         If null, pixels outside the scope of the volume are assigned 0.0f.
     * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
     */
    private VolumeInterpolator(Object pix,
                               PixelDataType dataType,
                               int nCols,
                               int nRows,
                               int nSlices,
                               float pixelXSize,
                               float pixelYSize,
                               float pixelZSize,
                               Float missingDataValue)
            throws InstantiationException {
        // Only real scalar pixel types pass; complex types must go through
        // ComplexVolumeInterpolator, which splits them into FLOAT or DOUBLE parts before reaching
        // this constructor.
        if (dataType != PixelDataType.BINARY &&
                dataType != PixelDataType.BYTE &&
                dataType != PixelDataType.UBYTE &&
                dataType != PixelDataType.SHORT &&
                dataType != PixelDataType.USHORT &&
                dataType != PixelDataType.INT &&
                dataType != PixelDataType.UINT &&
                dataType != PixelDataType.LONG &&
                dataType != PixelDataType.FLOAT &&
                dataType != PixelDataType.DOUBLE) {
            throw new InstantiationException("volume interpolation of " + dataType + " images is not implemented");
        }

        this.pix = pix;
        this.dataType = dataType;
        this.nCols = nCols;
        this.nRows = nRows;
        this.nSlices = nSlices;
        this.pixelXSize = pixelXSize;
        this.pixelYSize = pixelYSize;
        this.pixelZSize = pixelZSize;
        // A null missingDataValue means samples outside the volume read as 0.
        if (missingDataValue != null)
            this.missingDataValue = missingDataValue;
        else
            this.missingDataValue = zeroValue;
    }

    /**
     * Creates an image interpolator for volumes of pixels with given dimensions.
     *
     * @param pix               the pixel data of the volumes.
     * @param dataType          the pixel data type in the volumes.
     * @param nCols             the number of columns in the volumes.
     * @param nRows             the number of rows in the volumes.
     * @param nSlices           the number of slices in each volume.
     * @param pixelXSize        the pixel X-size in the volumes, in mm.
     * @param pixelYSize        the pixel Y-size in the volumes, in mm.
     * @param pixelZSize        the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
     * @param interpolationType the type of interpolation to use.
     * @param missingDataValue  the value to assign pixels which are not in the bounds of the pixel volume.
     *                          If null, pixels outside the scope of the volume are assigned 0.0f.
     * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
     */
    public static VolumeInterpolator getInstance(Object pix,
                                                 PixelDataType dataType,
                                                 int nCols,
                                                 int nRows,
                                                 int nSlices,
                                                 float pixelXSize,
                                                 float pixelYSize,
                                                 float pixelZSize,
                                                 Float missingDataValue,
                                                 InterpolationType interpolationType)
            throws InstantiationException {
        // The two public overloads differ only in argument order; this one forwards to the other.
        return getInstance(pix, dataType, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, interpolationType, missingDataValue);
    }

    /**
     * Creates an image interpolator for volumes of pixels with given dimensions.
     *
     * @param pix               the pixel data to treat as image pixel.
     * @param dataType          the pixel data type in the volumes.
     * @param nCols             the number of columns in the volumes.
     * @param nRows             the number of rows in the volumes.
     * @param nSlices           the number of slices in each volume.
     * @param pixelXSize        the pixel X-size in the volumes, in mm.
     * @param pixelYSize        the pixel Y-size in the volumes, in mm.
     * @param pixelZSize        the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
     * @param interpolationType the type of interpolation to use.
     * @param missingDataValue  the value to assign pixels which are not in the bounds of the pixel volume.
     *                          If null, pixels outside the scope of the volume are assigned 0.0f.
     * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
     */
    public static VolumeInterpolator getInstance(Object pix,
                                                 PixelDataType dataType,
                                                 int nCols,
                                                 int nRows,
                                                 int nSlices,
                                                 float pixelXSize,
                                                 float pixelYSize,
                                                 float pixelZSize,
                                                 InterpolationType interpolationType,
                                                 Float missingDataValue)
            throws InstantiationException {
        // Complex data is dispatched before the interpolation type is checked, so an unsupported
        // type for complex data is rejected by the nested getInstance calls inside
        // ComplexVolumeInterpolator.
        if (dataType.isComplex())
            return new ComplexVolumeInterpolator(pix, dataType,
                    nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize,
                    interpolationType, missingDataValue);
        else // not complex data
        {
            switch (interpolationType) {
                case NEAREST_NEIGHBOUR:
                    return new NearestNeighbour(pix, dataType,
                            nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, missingDataValue);
                case LINEAR:
                    return new Linear(pix, dataType,
                            nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, missingDataValue);
                case SINC:
                    return new WindowedSinc(pix, dataType,
                            nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, missingDataValue);
                default:
                    throw new InstantiationException("volume interpolation of type " + interpolationType + " is not implemented");
            }
        }
    }

    /**
     * Creates a new VolumeInterpolator of the specified type, which interpolates the same source image volume as an existing VolumeInterpolator.
     *
     * @param existingVolumeInterpolator an existing VolumeInterpolator to base the new VolumeInterpolator on.
     *                                   It must already have been instantiated on the volume to be interpolated.
     * @param newInterpolationType       the type of the interpolation method to use in the new VolumeInterpolator.
     * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
     */
    public static VolumeInterpolator getInstance(VolumeInterpolator existingVolumeInterpolator,
                                                 InterpolationType newInterpolationType)
            throws InstantiationException {
        // A complex interpolator no longer holds the interleaved array in a usable typed form for
        // the real-valued classes, so it is rebuilt from its own real and imaginary delegates.
        if (existingVolumeInterpolator instanceof ComplexVolumeInterpolator)
            return new ComplexVolumeInterpolator((ComplexVolumeInterpolator) existingVolumeInterpolator, newInterpolationType);

        // The new interpolator shares the same pixel array as the existing one; nothing is copied
        // here.
        return getInstance(existingVolumeInterpolator.pix, existingVolumeInterpolator.dataType,
                existingVolumeInterpolator.nCols, existingVolumeInterpolator.nRows, existingVolumeInterpolator.nSlices,
                existingVolumeInterpolator.pixelXSize, existingVolumeInterpolator.pixelYSize, existingVolumeInterpolator.pixelZSize,
                newInterpolationType, existingVolumeInterpolator.missingDataValue);
    }

    /**
     * Performs N-dimensional nearest-neighbour interpolation of the image volume at arbitrary positions.
     * The positions in the image are as measured in mm, relative to the origin, which is at the pixel centre
     * of the central voxel.
     */
    static class NearestNeighbour extends VolumeInterpolator {
        /**
         * Creates a new NearestNeighbour volume interpolator.
         *
         * @param pix              the volume of pixels to be interpolated.
         * @param dataType         the pixel data type of the volume.
         * @param nCols            the number of columns in the volume.
         * @param nRows            the number of rows in the volume.
         * @param nSlices          the number of slices in the volume.
         * @param pixelXSize       the pixel X-size in the volume, in mm.
         * @param pixelYSize       the pixel Y-size in the volume, in mm.
         * @param pixelZSize       the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
         * @param missingDataValue the value to assign pixels which are not in the bounds of the pixel volume.
         *                         If null, pixels outside the scope of the volume are assigned 0.0f.
         * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
         */
        public NearestNeighbour(Object pix,
                                PixelDataType dataType,
                                int nCols,
                                int nRows,
                                int nSlices,
                                float pixelXSize,
                                float pixelYSize,
                                float pixelZSize,
                                Float missingDataValue)
                throws InstantiationException {
            super(pix, dataType, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, missingDataValue);
        }

        @Override
        public float[] interpolate(float positionsArray[], float intensitiesArray[])
                throws MultiSliceImageException, CancelledException {
            // Things to note:
            // (1) Use int indices; long can be used but are almost always too big compared with int, which might be OK.
            // (2) Assume x is a column index and runs across columns (horizontally), y is a row index and runs
            //     down rows (vertically). z is a slice index.
            // (3) If need be, there are two levels of looping.  Put the column index in the inner loop.
            //     That way, you address sequential memory every time. Combining x and y values into one
            //     int variable doesn't always save space and/or time - depends on what is being done.
            // (4) Think of all possible pixel (x,y) locations at once, as if the three dimensional
            //     pixel indices were all separate 3D arrays. Then all you have to do is figure out
            //     a formula for each location, and you can operate on all pixels in the range
            //     with a single call to a 3 dimensional operation that assumes that all
            //     pixels are independent for the wanted operation.

            super.cancelled = false; // not cancelled yet
            // Any trailing one or two coordinates beyond a multiple of 3 are ignored.
            int nPoints = positionsArray.length / 3; // number of points to interpolate
            // A supplied array may be longer than needed; entries past nPoints are left untouched.
            if (intensitiesArray == null) // case where caller wants a new array
                intensitiesArray = new float[nPoints];
            else if (intensitiesArray.length < nPoints)
                throw new MultiSliceImageException
                        ("supplied intensity array is not long enough in VolumeInterpolator.interpolate()");

            // number of pixels in each slice
            final int sliceSize = nCols * nRows;
            // origins are offset by half a pixel so that rounding down picks the nearest pixel centre
            final float xOrigin = nCols / 2.0f,
                    yOrigin = nRows / 2.0f,
                    zOrigin = nSlices / 2.0f;
            // handledPoints walks the positions array three floats at a time, so it always equals
            // 3 * n at the top of each loop pass.
            int handledPoints = 0; // start with first point
            // Each type gets its own loop so the cast to the typed array and the per-pixel
            // conversion stay out of the inner loop.
            switch (dataType) {
                case BINARY:
                    // The cast throws ClassCastException if pix does not match dataType.
                    boolean binaryPix[] = (boolean[]) pix; // local shortcut

                    // The cancelled flag is checked once per point, so cancel() from another
                    // thread takes effect before the next point is computed.
                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");

                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        // With origin nCols/2, floor picks the nearest pixel; for nCols = 4 and 1
                        // mm pixels, x = 0 gives 2.0, floor 2, and x = -0.6 gives 1.4, floor 1,
                        // the pixel whose centre is at -0.5 mm.
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        // Any coordinate that rounds outside 0..n-1 yields the missing value
                        // instead of indexing the array.
                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;
                        } else {
                            // Pixels are stored slice by slice, then row by row, with columns
                            // contiguous.
                            intensitiesArray[n] = binaryPix[(pz * sliceSize) + (py * nCols) + px] ? 1 : 0;
                        }
                    } // for each point
                    break;

                case UBYTE:
                case BYTE:
                    byte bytePix[] = (byte[]) pix; // local shortcut

                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");

                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;
                        } else {
                            // UBYTE and BYTE share the byte[] storage; masking with 0xff reads it
                            // as 0..255 instead of -128..127.
                            if (dataType == PixelDataType.UBYTE)
                                intensitiesArray[n] = bytePix[(pz * sliceSize) + (py * nCols) + px] & 0xff;
                            else
                                intensitiesArray[n] = bytePix[(pz * sliceSize) + (py * nCols) + px];
                        }
                    } // for each point
                    break;

                case SHORT:
                case USHORT:
                    short shortPix[] = (short[]) pix; // local shortcut

                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");
                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;

                        } else {
                            // Masking with 0xffff reads USHORT storage as 0..65535.
                            if (dataType == PixelDataType.USHORT)
                                intensitiesArray[n] = shortPix[(pz * sliceSize) + (py * nCols) + px] & 0xffff;
                            else
                                intensitiesArray[n] = shortPix[(pz * sliceSize) + (py * nCols) + px];
                        }
                    } // for each point
                    break;

                case INT:
                case UINT:
                    int intPix[] = (int[]) pix; // local int shortcut

                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");

                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;

                        } else {
                            // UINT is widened to long and masked so values above Integer.MAX_VALUE
                            // stay positive; the float result then loses precision above 2^24.
                            if (dataType == PixelDataType.INT)
                                intensitiesArray[n] = intPix[(pz * sliceSize) + (py * nCols) + px];
                            else // Unsigned int
                                intensitiesArray[n] = intPix[(pz * sliceSize) + (py * nCols) + px] & 0xffffffffL;
                        }
                    } // for each point
                    break;

                case LONG:
                    long longPix[] = (long[]) pix; // local long shortcut

                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");

                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;

                        } else {
                            // Long values above 2^24 in magnitude lose precision when stored as
                            // float.
                            intensitiesArray[n] = longPix[(pz * sliceSize) + (py * nCols) + px];
                        }
                    } // for each point
                    break;

                case FLOAT:
                    float floatPix[] = (float[]) pix; // local float shortcut

                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");

                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;

                        } else {
                            intensitiesArray[n] = floatPix[(pz * sliceSize) + (py * nCols) + px];
                        }
                    } // for each point
                    break;

                case DOUBLE:
                    double doublePix[] = (double[]) pix; // local shortcut

                    for (int n = 0; n < nPoints; n++) {
                        // check if thread is cancelled
                        if (super.cancelled)
                            throw new CancelledException("operation cancelled");

                        // find the pixel position, and the location of the start of the row of pixels in that location
                        int px = qFloor2((float) positionsArray[handledPoints++] / pixelXSize + xOrigin);
                        int py = qFloor2((float) positionsArray[handledPoints++] / pixelYSize + yOrigin);
                        int pz = qFloor2((float) positionsArray[handledPoints++] / pixelZSize + zOrigin);

                        if (px < 0 || py < 0 || pz < 0 || px >= nCols || py >= nRows || pz >= nSlices) {
                            // this pixel is out of the image Volume
                            intensitiesArray[n] = missingDataValue;

                        } else {
                            // The double value is narrowed to float, losing precision and turning
                            // values beyond the float range into infinity.
                            intensitiesArray[n] = (float) doublePix[(pz * sliceSize) + (py * nCols) + px];
                        }
                    } // for each point
                    break;

                default:
                    // The constructor already rejects other types, so this is reached only if
                    // dataType is changed after construction.
                    throw new MultiSliceImageException("volume interpolation of " + dataType + " images is not implemented");
            }

            // The same array that was supplied is returned when one was supplied.
            return intensitiesArray;
        } // method interpolate
    }

    /**
     * Performs N-dimensional linear interpolation of image pixels at arbitrary positions.
     * The positions in the image are as measured in mm, relative to the origin, which is at the pixel centre
     * of the central voxel.
     */
    static class Linear extends VolumeInterpolator {
        /**
         * Creates a new Linear volume interpolator.
         *
         * @param pix              the volume of pixels to be interpolated.
         * @param dataType         the pixel data type of the volume.
         * @param nCols            the number of columns in the volume.
         * @param nRows            the number of rows in the volume.
         * @param nSlices          the number of slices in the volume.
         * @param pixelXSize       the pixel X-size in the volume, in mm.
         * @param pixelYSize       the pixel Y-size in the volume, in mm.
         * @param pixelZSize       the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
         * @param missingDataValue the value to assign pixels which are not in the bounds of the pixel volume.
         *                         If null, pixels outside the scope of the volume are assigned 0.0f.
         * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
         */
        public Linear(Object pix,
                      PixelDataType dataType,
                      int nCols,
                      int nRows,
                      int nSlices,
                      float pixelXSize,
                      float pixelYSize,
                      float pixelZSize,
                      Float missingDataValue)
                throws InstantiationException {
            super(pix, dataType, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, missingDataValue);
        }

        @Override
        public float[] interpolate(float positionsArray[], float intensitiesArray[])
                throws MultiSliceImageException, CancelledException {
            /*
             * Performs linear N-dimensional interpolation of the image at arbitrary positions.
             *
             * Things to note:
             * (1) Use int indices; long can be used but are almost always too big compared with int, which might be OK.
             * (2) Assume x is a column index and runs across columns (horizontally), y is a row index and runs
             *     down rows (vertically). z is a slice index.
             * (3) If need be, there are two levels of looping.  Put the column index in the inner loop.
             *     That way, you address sequential memory every time. Combining x and y values into one
             *     int variable doesn't always save space and/or time - depends on what is being done.
             * (5) The first index is 0, not 1.  You can play games in your head to temporarily try 1 is first if you like.
             *     For a 1D example, consider an array of three elements, indexed 0,1,2. The middle element is at
             *     (3-1)/2 = 1 and the distance between the first and middle is (1-0) = 1.
             */
            super.cancelled = false; // not cancelled yet
            // Extra coordinates beyond a multiple of 3 are ignored, as in NearestNeighbour.
            int nPoints = positionsArray.length / 3; // number of points to interpolate
            if (intensitiesArray == null) // case where caller wants a new array
                intensitiesArray = new float[nPoints];
            else if (intensitiesArray.length < nPoints)
                throw new MultiSliceImageException
                        ("supplied intensity array is not long enough in VolumeInterpolator.interpolate()");

            // number of pixels in each slice
            final int sliceSize = nCols * nRows;
            int handledPositions = 0; // start with first point
            // Here the origin is (n - 1)/2, so a position of 0 mm maps to the centre pixel in
            // pixel index units without rounding; for nCols = 3 the origin is 1.0.
            final float xOrigin = (nCols - 1) / 2.0f,
                    yOrigin = (nRows - 1) / 2.0f,
                    zOrigin = (nSlices - 1) / 2.0f;
            // values of neighbours: v is value, first address is x, 2nd is y, 3rd is z
            // so v_100 means value is 1 higher in X, and same in Y and Z
            float v_000 = zeroValue,
                    v_100 = zeroValue,
                    v_010 = zeroValue,
                    v_110 = zeroValue,
                    v_001 = zeroValue,
                    v_101 = zeroValue,
                    v_011 = zeroValue,
                    v_111 = zeroValue;

            // Repeats the constructor check so the typed-array selection below always assigns one
            // of the arrays.
            if (dataType != PixelDataType.BINARY &&
                    dataType != PixelDataType.BYTE &&
                    dataType != PixelDataType.UBYTE &&
                    dataType != PixelDataType.SHORT &&
                    dataType != PixelDataType.USHORT &&
                    dataType != PixelDataType.INT &&
                    dataType != PixelDataType.UINT &&
                    dataType != PixelDataType.LONG &&
                    dataType != PixelDataType.FLOAT &&
                    dataType != PixelDataType.DOUBLE)
                throw new MultiSliceImageException("volume interpolation of " + dataType + " images is not implemented");

            // Only the array matching dataType is non-null; the per-type branches below read only
            // that one.
            boolean booleanData[] = null;
            byte byteData[] = null;
            short shortData[] = null;
            int intData[] = null;
            long longData[] = null;
            float floatData[] = null;
            double doubleData[] = null;
            if (dataType == PixelDataType.BINARY)
                booleanData = (boolean[]) pix;  // local shortcuts
            else if (dataType == PixelDataType.BYTE || dataType == PixelDataType.UBYTE)
                byteData = (byte[]) pix;
            else if (dataType == PixelDataType.SHORT || dataType == PixelDataType.USHORT)
                shortData = (short[]) pix;
            else if (dataType == PixelDataType.INT || dataType == PixelDataType.UINT)
                intData = (int[]) pix;
            else if (dataType == PixelDataType.LONG)
                longData = (long[]) pix;
            else if (dataType == PixelDataType.FLOAT)
                floatData = (float[]) pix;
            else if (dataType == PixelDataType.DOUBLE)
                doubleData = (double[]) pix;

            // Positions are read in x, y, z order from each triplet.
            for (int n = 0; n < nPoints; n++) {
                // check if thread is cancelled
                if (super.cancelled)
                    throw new CancelledException("operation cancelled");

                // find the pixel position, and the location of the start of the row of pixels in that location
                float px = (float) positionsArray[handledPositions++] / pixelXSize + xOrigin;
                float py = (float) positionsArray[handledPositions++] / pixelYSize + yOrigin;
                float pz = (float) positionsArray[handledPositions++] / pixelZSize + zOrigin;

                // A point up to one pixel beyond the edge is still interpolated, blending the edge
                // pixel with missingDataValue; for nCols = 4 the x range is -1 < px < 4.
                if (!(px > -1.0f && px < (float) nCols && py > -1.0f && py < (float) nRows &&
                        pz > -1.0f && pz < (float) nSlices)) {
                    // out of the 3D bounds
                    intensitiesArray[n] = missingDataValue;

                } else {
                    // px can be negative here, so a true floor is needed; truncation would turn
                    // -0.5 into 0 and pair the wrong neighbours.
                    int pxi = qFloor2(px); // need to use ints later
                    int pyi = qFloor2(py);
                    int pzi = qFloor2(pz);

                    // now get neighbouring pixel flags
                    int p_100 = 1, p_110 = 1, p_101 = 1, p_111 = 1,
                            p_010 = 1, p_011 = 1, p_001 = 1, p_000 = 1;
                    // When pxi is -1 the base pixel lies left of column 0, so every corner at the
                    // lower x offset is treated as missing.
                    if (pxi < 0)  // points to left are out of range
                        p_010 = p_011 = p_001 = p_000 = 0;
                    // When pxi is nCols - 1 the +1 column does not exist, so the upper x corners
                    // are missing.
                    if (pxi >= nCols - 1)  // points to right are out of range
                        p_100 = p_110 = p_101 = p_111 = 0;
                    // The flags follow the v_xyz naming: the middle digit is the y offset, so a
                    // negative pyi removes the four corners with y offset 0.
                    if (pyi < 0)  // points above are out of range
                        p_101 = p_001 = p_100 = p_000 = 0;
                    // The last digit is the z offset; both y edge tests clear the corners whose
                    // middle digit matches the missing row.
                    if (pyi >= nRows - 1)  // points below are out of range
                        p_111 = p_010 = p_110 = p_011 = 0;
                    // A negative pzi removes the four corners with z offset 0.
                    if (pzi < 0)  // points in front are out of range
                        p_110 = p_000 = p_100 = p_010 = 0;
                    // At the last slice the corners with z offset 1 are missing.
                    if (pzi >= nSlices - 1)  // points behind are out of range
                        p_111 = p_011 = p_101 = p_001 = 0;

                    // p may be negative or point past the edge when pxi, pyi or pzi is out of
                    // range; it is only used for corners whose flag is still 1, whose actual
                    // indices are in range.
                    int p = (pzi * sliceSize) + (pyi * nCols) + pxi;
                    // p points to the current pixel (in 3 dimensions)

                    // fetch the neighbour pixels:
                    if (dataType == PixelDataType.BINARY) {
                        // Each neighbour is read only when its flag is set, otherwise it takes
                        // missingDataValue, so edge points blend toward that value.
                        v_000 = p_000 != 0 ? (booleanData[p] ? 1 : 0) : missingDataValue;
                        v_100 = p_100 != 0 ? (booleanData[p + 1] ? 1 : 0) : missingDataValue;
                        v_010 = p_010 != 0 ? (booleanData[p + nCols] ? 1 : 0) : missingDataValue;
                        v_110 = p_110 != 0 ? (booleanData[p + 1 + nCols] ? 1 : 0) : missingDataValue;
                        v_001 = p_001 != 0 ? (booleanData[p + sliceSize] ? 1 : 0) : missingDataValue;
                        v_101 = p_101 != 0 ? (booleanData[p + 1 + sliceSize] ? 1 : 0) : missingDataValue;
                        v_011 = p_011 != 0 ? (booleanData[p + nCols + sliceSize] ? 1 : 0) : missingDataValue;
                        v_111 = p_111 != 0 ? (booleanData[p + 1 + nCols + sliceSize] ? 1 : 0) : missingDataValue;
                    } else if (dataType == PixelDataType.UBYTE) {
                        v_000 = p_000 != 0 ? (byteData[p] & 0xff) : missingDataValue;
                        v_100 = p_100 != 0 ? (byteData[p + 1] & 0xff) : missingDataValue;
                        v_010 = p_010 != 0 ? (byteData[p + nCols] & 0xff) : missingDataValue;
                        v_110 = p_110 != 0 ? (byteData[p + 1 + nCols] & 0xff) : missingDataValue;
                        v_001 = p_001 != 0 ? (byteData[p + sliceSize] & 0xff) : missingDataValue;
                        v_101 = p_101 != 0 ? (byteData[p + 1 + sliceSize] & 0xff) : missingDataValue;
                        v_011 = p_011 != 0 ? (byteData[p + nCols + sliceSize] & 0xff) : missingDataValue;
                        v_111 = p_111 != 0 ? (byteData[p + 1 + nCols + sliceSize] & 0xff) : missingDataValue;
                    } else if (dataType == PixelDataType.BYTE) {
                        v_000 = p_000 != 0 ? (byteData[p]) : missingDataValue;
                        v_100 = p_100 != 0 ? (byteData[p + 1]) : missingDataValue;
                        v_010 = p_010 != 0 ? (byteData[p + nCols]) : missingDataValue;
                        v_110 = p_110 != 0 ? (byteData[p + 1 + nCols]) : missingDataValue;
                        v_001 = p_001 != 0 ? (byteData[p + sliceSize]) : missingDataValue;
                        v_101 = p_101 != 0 ? (byteData[p + 1 + sliceSize]) : missingDataValue;
                        v_011 = p_011 != 0 ? (byteData[p + nCols + sliceSize]) : missingDataValue;
                        v_111 = p_111 != 0 ? (byteData[p + 1 + nCols + sliceSize]) : missingDataValue;
                    } else if (dataType == PixelDataType.SHORT) {
                        v_000 = p_000 != 0 ? (shortData[p]) : missingDataValue;
                        v_100 = p_100 != 0 ? (shortData[p + 1]) : missingDataValue;
                        v_010 = p_010 != 0 ? (shortData[p + nCols]) : missingDataValue;
                        v_110 = p_110 != 0 ? (shortData[p + 1 + nCols]) : missingDataValue;
                        v_001 = p_001 != 0 ? (shortData[p + sliceSize]) : missingDataValue;
                        v_101 = p_101 != 0 ? (shortData[p + 1 + sliceSize]) : missingDataValue;
                        v_011 = p_011 != 0 ? (shortData[p + nCols + sliceSize]) : missingDataValue;
                        v_111 = p_111 != 0 ? (shortData[p + 1 + nCols + sliceSize]) : missingDataValue;
                    } else if (dataType == PixelDataType.USHORT) {
                        v_000 = p_000 != 0 ? (shortData[p] & 0xffff) : missingDataValue;
                        v_100 = p_100 != 0 ? (shortData[p + 1] & 0xffff) : missingDataValue;
                        v_010 = p_010 != 0 ? (shortData[p + nCols] & 0xffff) : missingDataValue;
                        v_110 = p_110 != 0 ? (shortData[p + 1 + nCols] & 0xffff) : missingDataValue;
                        v_001 = p_001 != 0 ? (shortData[p + sliceSize] & 0xffff) : missingDataValue;
                        v_101 = p_101 != 0 ? (shortData[p + 1 + sliceSize] & 0xffff) : missingDataValue;
                        v_011 = p_011 != 0 ? (shortData[p + nCols + sliceSize] & 0xffff) : missingDataValue;
                        v_111 = p_111 != 0 ? (shortData[p + 1 + nCols + sliceSize] & 0xffff) : missingDataValue;
                    } else if (dataType == PixelDataType.INT) {
                        v_000 = p_000 != 0 ? (intData[p]) : missingDataValue;
                        v_100 = p_100 != 0 ? (intData[p + 1]) : missingDataValue;
                        v_010 = p_010 != 0 ? (intData[p + nCols]) : missingDataValue;
                        v_110 = p_110 != 0 ? (intData[p + 1 + nCols]) : missingDataValue;
                        v_001 = p_001 != 0 ? (intData[p + sliceSize]) : missingDataValue;
                        v_101 = p_101 != 0 ? (intData[p + 1 + sliceSize]) : missingDataValue;
                        v_011 = p_011 != 0 ? (intData[p + nCols + sliceSize]) : missingDataValue;
                        v_111 = p_111 != 0 ? (intData[p + 1 + nCols + sliceSize]) : missingDataValue;
                    } else if (dataType == PixelDataType.UINT) { // treat as a long
                        // The mask widens to an unsigned long before narrowing to float, so large
                        // UINT values stay positive.
                        v_000 = p_000 != 0 ? (intData[p] & 0xffffffffL) : missingDataValue;
                        v_100 = p_100 != 0 ? (intData[p + 1] & 0xffffffffL) : missingDataValue;
                        v_010 = p_010 != 0 ? (intData[p + nCols] & 0xffffffffL) : missingDataValue;
                        v_110 = p_110 != 0 ? (intData[p + 1 + nCols] & 0xffffffffL) : missingDataValue;
                        v_001 = p_001 != 0 ? (intData[p + sliceSize] & 0xffffffffL) : missingDataValue;
                        v_101 = p_101 != 0 ? (intData[p + 1 + sliceSize] & 0xffffffffL) : missingDataValue;
                        v_011 = p_011 != 0 ? (intData[p + nCols + sliceSize] & 0xffffffffL) : missingDataValue;
                        v_111 = p_111 != 0 ? (intData[p + 1 + nCols + sliceSize] & 0xffffffffL) : missingDataValue;
                    } else if (dataType == PixelDataType.LONG) {
                        v_000 = p_000 != 0 ? (longData[p]) : missingDataValue;
                        v_100 = p_100 != 0 ? (longData[p + 1]) : missingDataValue;
                        v_010 = p_010 != 0 ? (longData[p + nCols]) : missingDataValue;
                        v_110 = p_110 != 0 ? (longData[p + 1 + nCols]) : missingDataValue;
                        v_001 = p_001 != 0 ? (longData[p + sliceSize]) : missingDataValue;
                        v_101 = p_101 != 0 ? (longData[p + 1 + sliceSize]) : missingDataValue;
                        v_011 = p_011 != 0 ? (longData[p + nCols + sliceSize]) : missingDataValue;
                        v_111 = p_111 != 0 ? (longData[p + 1 + nCols + sliceSize]) : missingDataValue;
                    } else if (dataType == PixelDataType.FLOAT) {
                        v_000 = p_000 != 0 ? (floatData[p]) : missingDataValue;
                        v_100 = p_100 != 0 ? (floatData[p + 1]) : missingDataValue;
                        v_010 = p_010 != 0 ? (floatData[p + nCols]) : missingDataValue;
                        v_110 = p_110 != 0 ? (floatData[p + 1 + nCols]) : missingDataValue;
                        v_001 = p_001 != 0 ? (floatData[p + sliceSize]) : missingDataValue;
                        v_101 = p_101 != 0 ? (floatData[p + 1 + sliceSize]) : missingDataValue;
                        v_011 = p_011 != 0 ? (floatData[p + nCols + sliceSize]) : missingDataValue;
                        v_111 = p_111 != 0 ? (floatData[p + 1 + nCols + sliceSize]) : missingDataValue;
                    } else if (dataType == PixelDataType.DOUBLE) {
                        v_000 = p_000 != 0 ? ((float) doubleData[p]) : missingDataValue;
                        v_100 = p_100 != 0 ? ((float) doubleData[p + 1]) : missingDataValue;
                        v_010 = p_010 != 0 ? ((float) doubleData[p + nCols]) : missingDataValue;
                        v_110 = p_110 != 0 ? ((float) doubleData[p + 1 + nCols]) : missingDataValue;
                        v_001 = p_001 != 0 ? ((float) doubleData[p + sliceSize]) : missingDataValue;
                        v_101 = p_101 != 0 ? ((float) doubleData[p + 1 + sliceSize]) : missingDataValue;
                        v_011 = p_011 != 0 ? ((float) doubleData[p + nCols + sliceSize]) : missingDataValue;
                        v_111 = p_111 != 0 ? ((float) doubleData[p + 1 + nCols + sliceSize]) : missingDataValue;
                    }

                    // px, py, pz gives position within the 3D cube of pixels
                    float ix = px - pxi; // will be <1.0f; also a weight for value on x+1 side
                    // ix, iy and iz lie in [0, 1) because floor was used, so they are the weights
                    // of the +1 neighbours and 1 minus them are the weights of the base
                    // neighbours.
                    float iy = py - pyi; // will be <1.0f; also a weight for value on y+1 side
                    float iz = pz - pzi; // will be <1.0f; also a weight for value on z+1 side

                    // Bi-linear interpolation plus linear interpolation on third axis, to yield tri-linear
                    intensitiesArray[n] = ((v_000 *
                            (1.0f - ix) + v_100 * ix) *
                            (1.0f - iz) +
                            iz * (v_001 *
                                    (1.0f - ix) + v_101 * ix)) *
                            (1.0f - iy) +
                            iy * ((v_010 *
                            (1.0f - ix) + v_110 * ix) *
                            (1.0f - iz) +
                            iz * (v_011 *
                                    (1.0f - ix) + v_111 * ix));

                } // code if in the image 3D bounds
            } // for each point
            return intensitiesArray;
        } // method interpolate
    }

    /**
     * Performs N-dimensional windowed sinc interpolation of image pixels at arbitrary positions.
     * The positions in the image are as measured in mm, relative to the origin, which is at the pixel centre
     * of the central voxel.
     */
    static class WindowedSinc extends VolumeInterpolator {
        /**
         * Creates a new WindowedSinc volume interpolator.
         *
         * @param pix              the volume of pixels to be interpolated.
         * @param dataType         the pixel data type of the volume.
         * @param nCols            the number of columns in the volume.
         * @param nRows            the number of rows in the volume.
         * @param nSlices          the number of slices in the volume.
         * @param pixelXSize       the pixel X-size in the volume, in mm.
         * @param pixelYSize       the pixel Y-size in the volume, in mm.
         * @param pixelZSize       the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
         * @param missingDataValue the value to assign pixels which are not in the bounds of the pixel volume.
         *                         If null, pixels outside the scope of the volume are assigned 0.0f.
         * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
         */
        public WindowedSinc(Object pix,
                            PixelDataType dataType,
                            int nCols,
                            int nRows,
                            int nSlices,
                            float pixelXSize,
                            float pixelYSize,
                            float pixelZSize,
                            Float missingDataValue)
                throws InstantiationException {
            // The sinc kernel is N = 6 taps per axis nominally, N + 1 after clamping and inclusive
            // bounds.
            super(pix, dataType, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, missingDataValue);
        }

        @Override
        public float[] interpolate(float positionsArray[], float intensitiesArray[])
                throws MultiSliceImageException, CancelledException {
            // Reset here so a cancel left over from a previous call does not stop this one.
            super.cancelled = false; // not cancelled yet

            // holds the results of summation along x for each z and y index
            float[][] sumByXY = new float[N + 1][N + 1];
            // stores sums by the z-index
            float[] sumByZ = new float[N + 1];

            // Extra coordinates beyond a multiple of 3 are ignored.
            int nPoints = positionsArray.length / 3; // number of points to interpolate
            if (intensitiesArray == null) // case where caller wants a new array
                intensitiesArray = new float[nPoints];
            else if (intensitiesArray.length < nPoints)
                throw new MultiSliceImageException
                        ("supplied intensity array is not long enough in VolumeInterpolator.interpolate()");

            // The scratch arrays above are allocated per call, so concurrent calls on one instance
            // do not share them, though they share the cancelled flag.
            int handledPositions = 0; // start with first point
            final int sliceSize = nCols * nRows;
            // Same (n - 1)/2 origin as Linear, so 0 mm falls on the central pixel centre.
            final float xOrigin = (nCols - 1) / 2.0f,
                    yOrigin = (nRows - 1) / 2.0f,
                    zOrigin = (nSlices - 1) / 2.0f;

            // Repeats the constructor check so one typed array below is always set.
            if (dataType != PixelDataType.BINARY &&
                    dataType != PixelDataType.BYTE &&
                    dataType != PixelDataType.UBYTE &&
                    dataType != PixelDataType.SHORT &&
                    dataType != PixelDataType.USHORT &&
                    dataType != PixelDataType.INT &&
                    dataType != PixelDataType.UINT &&
                    dataType != PixelDataType.LONG &&
                    dataType != PixelDataType.FLOAT &&
                    dataType != PixelDataType.DOUBLE)
                throw new MultiSliceImageException("volume interpolation of " + dataType + " images is not implemented");

            boolean booleanData[] = null;
            byte byteData[] = null;
            short shortData[] = null;
            int intData[] = null;
            long longData[] = null;
            float floatData[] = null;
            double doubleData[] = null;
            if (dataType == PixelDataType.BINARY)
                booleanData = (boolean[]) pix;  // local shortcuts
            else if (dataType == PixelDataType.BYTE || dataType == PixelDataType.UBYTE)
                byteData = (byte[]) pix;
            else if (dataType == PixelDataType.SHORT || dataType == PixelDataType.USHORT)
                shortData = (short[]) pix;
            else if (dataType == PixelDataType.INT || dataType == PixelDataType.UINT)
                intData = (int[]) pix;
            else if (dataType == PixelDataType.LONG)
                longData = (long[]) pix;
            else if (dataType == PixelDataType.FLOAT)
                floatData = (float[]) pix;
            else if (dataType == PixelDataType.DOUBLE)
                doubleData = (double[]) pix;


            // Every point starts as missingDataValue and keeps it if the bounds test below rejects
            // it.
            for (int n = 0; n < nPoints; n++) {
                // check if thread is cancelled
                if (super.cancelled)
                    throw new CancelledException("operation cancelled");

                // Only points wholly outside the volume plus a margin of N_OVER_2 pixels keep this
                // value; points inside the margin are summed over whatever pixels exist, so
                // missing pixels count as 0, not missingDataValue.
                intensitiesArray[n] = missingDataValue;

                // Find the pixel position, in pixel index units.
                float px = (float) positionsArray[handledPositions++] / pixelXSize + xOrigin;
                float py = (float) positionsArray[handledPositions++] / pixelYSize + yOrigin;
                float pz = (float) positionsArray[handledPositions++] / pixelZSize + zOrigin;


                // The kernel reaches N_OVER_2 pixels each side, so a point up to 3 pixels beyond
                // an edge still has some real pixels under its kernel.
                if (!(px > (float) -N_OVER_2 && px <= (float) (nCols + N_OVER_2) &&
                        py > (float) -N_OVER_2 && py <= (float) (nRows + N_OVER_2) &&
                        pz > (float) -N_OVER_2 && pz <= (float) (nSlices + N_OVER_2))) {
                    // out of the 3D bounds
                    // do nothing
                } else {
                    // Rounding to the nearest pixel and then stepping back N_OVER_2 centres the
                    // window; for px = 4.3 the low index is 4 - 3 = 1 and the high index 7, a
                    // 7-pixel span with the loops' inclusive bounds.
                    int pxLow = qFloor2(px + 0.5f) - N_OVER_2,
                            pxHigh = pxLow + N,
                            pyLow = qFloor2(py + 0.5f) - N_OVER_2,
                            pyHigh = pyLow + N,
                            pzLow = qFloor2(pz + 0.5f) - N_OVER_2,
                            pzHigh = pzLow + N;

                    // ensure lower limits are NOT out of bounds
                    if (pxLow < 0)
                        pxLow = 0;
                    // Clamping shortens the window at the edges rather than padding it, so the
                    // window weights no longer sum to the same total near the border.
                    if (pyLow < 0)
                        pyLow = 0;
                    if (pzLow < 0)
                        pzLow = 0;

                    // ensure upper limits are NOT out of bounds
                    if (pxHigh >= nCols)
                        pxHigh = nCols - 1;
                    // The high limit is inclusive, so it is clamped to the last valid index n - 1.
                    if (pyHigh >= nRows)
                        pyHigh = nRows - 1;
                    if (pzHigh >= nSlices)
                        pzHigh = nSlices - 1;

                    // fetch the neighbour pixels
                    int pp = pzLow * sliceSize;  // pointer to slice

                    if (dataType == PixelDataType.BINARY) {
                        // zi and yi index sumByXY from 0 so its N + 1 rows cover the inclusive
                        // pzLow..pzHigh and pyLow..pyHigh spans.
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            // p is the index of the start of row y in slice z; it steps by nCols
                            // per row.
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                // The kernel is separable, so x is summed first per (y, z), then y
                                // per z, then z, costing about 3(N+1) window evaluations per line
                                // instead of (N+1)^3 per point.
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    // The offset from the sample to pixel x, in pixels; the sinc
                                    // weight is 1 at offset 0 and 0 at other whole offsets.
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    // The window is 0.42323 + 0.49755 cos(2 pi d / N) + 0.07922
                                    // cos(4 pi d / N); at d = 0 the weight is 1.0, and at d = 3
                                    // with N = 6 it falls to 0.42323 - 0.49755 + 0.07922, about
                                    // 0.0049.
                                    sumByXY[zi][yi] += (booleanData[pi] ? 1 : 0) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.UBYTE) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    // UBYTE storage is masked to read as 0..255.
                                    sumByXY[zi][yi] += (byteData[pi] & 0xff) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.BYTE) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    sumByXY[zi][yi] += (byteData[pi]) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.SHORT) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    sumByXY[zi][yi] += (shortData[pi]) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.USHORT) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    // USHORT storage is masked to read as 0..65535.
                                    sumByXY[zi][yi] += (shortData[pi] & 0xffff) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.INT) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    sumByXY[zi][yi] += (intData[pi]) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.UINT) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    // UINT values are widened and masked before use so they stay
                                    // positive.
                                    sumByXY[zi][yi] += (intData[pi] & 0xffffffffL) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.LONG) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    sumByXY[zi][yi] += (longData[pi]) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.FLOAT) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    sumByXY[zi][yi] += (floatData[pi]) * wghtxy * qSinc(ixyz);
                                } // for each x
                            } // for each y
                        } // for each z
                    } else if (dataType == PixelDataType.DOUBLE) {
                        for (int y, z = pzLow, zi = 0; z <= pzHigh; z++, zi++, pp += sliceSize) {
                            for (int p = pp + (y = pyLow) * nCols, yi = 0; y <= pyHigh; y++, yi++, p += nCols) {
                                sumByXY[zi][yi] = 0.0f;
                                for (int pi = p + pxLow, x = pxLow; x <= pxHigh; x++, pi++) {
                                    float ixyz = px - x;
                                    // Blackman Harris window function:
                                    float wghtxy = BLACKMAN_HARRIS_W0
                                            + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * ixyz)
                                            + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * ixyz);
                                    // The product is formed in double and then narrowed to float
                                    // for the running sum.
                                    sumByXY[zi][yi] += (float) (doubleData[pi] * wghtxy * qSinc(ixyz));
                                } // for each x
                            } // for each y
                        } // for each z
                    }

                    // The second pass applies the y weights to each row's x sum, giving one value
                    // per slice.
                    for (int y, yi, z = pzLow, zi = 0; z <= pzHigh; z++, zi++) {
                        sumByZ[zi] = 0.0f;
                        for (y = pyLow, yi = 0; y <= pyHigh; y++, yi++) {
                            // py is in pixel index units, so py - y is the y offset in pixels.
                            float iyz = py - y;
                            // Blackman Harris window function:
                            float wghty = BLACKMAN_HARRIS_W0
                                    + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * iyz)
                                    + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * iyz);
                            sumByZ[zi] += sumByXY[zi][yi] * wghty * qSinc(iyz);
                        } // for each y
                    } // for each z

                    // Finally, get sum along Z with windowing, and store in the output array
                    intensitiesArray[n] = 0.0f;
                    // The third pass applies the z weights to each slice sum and accumulates into
                    // the output slot.
                    for (int zi = 0, z = pzLow; z <= pzHigh; z++, zi++) {
                        float iz = pz - z;
                        // Blackman Harris window function:
                        float wghtz = BLACKMAN_HARRIS_W0
                                + BLACKMAN_HARRIS_W1 * qCos(TWO_OVER_N * iz)
                                + BLACKMAN_HARRIS_W2 * qCos(FOUR_OVER_N * iz);
                        intensitiesArray[n] += sumByZ[zi] * wghtz * qSinc(iz);
                    }

                } // code if in the image bounds (with a buffer of N_OVER_2 pixels)
            } // for each point

            return intensitiesArray;
        } // method interpolate
    }

    /**
     * Class to implement a volume interpolator for complex image pixels.
     * The interpolator makes use of a complex pair of interpolators, one for the real part and one for the imaginary part.
     */
    static class ComplexVolumeInterpolator extends VolumeInterpolator {
        /**
         * Both delegates hold their own deinterleaved copy of one part of the complex data.
         */
        private final VolumeInterpolator realInterpolator;  // the real part of the complex image
        private final VolumeInterpolator imagInterpolator;  // the imaginary part of the complex image

        /**
         * Constructor to create a new ComplexVolumeInterpolator.
         *
         * @param pix               the pixel data to treat as image pixel. This must be a complex pixel array (e.g. a float[], with each real part followed by each imaginary part).
         * @param dataType          the pixel data type in the volumes.
         * @param nCols             the number of columns in the volumes.
         * @param nRows             the number of rows in the volumes.
         * @param nSlices           the number of slices in each volume.
         * @param pixelXSize        the pixel X-size in the volumes, in mm.
         * @param pixelYSize        the pixel Y-size in the volumes, in mm.
         * @param pixelZSize        the pixel Z-size (i.e. inter-slice distance) in the volumes, in mm.
         * @param interpolationType the type of interpolation to use.
         * @param missingDataValue  the value to assign pixels which are not in the bounds of the pixel volume.
         *                          If null, pixels outside the scope of the volume are assigned 0.0f.
         * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
         */
        ComplexVolumeInterpolator(Object pix,
                                  PixelDataType dataType,
                                  int nCols,
                                  int nRows,
                                  int nSlices,
                                  float pixelXSize,
                                  float pixelYSize,
                                  float pixelZSize,
                                  InterpolationType interpolationType,
                                  Float missingDataValue)
                throws InstantiationException {
            // Uses the unchecked constructor because the complex types would be rejected by the
            // scalar type check.
            super(pix);

            // COMPLEX pixels are interleaved floats: real at even indices, imaginary at the odd
            // one that follows.
            if (dataType == PixelDataType.COMPLEX) {
                float floatPixList[] = (float[]) pix;
                // An odd-length array leaves its final float unused.
                int nPixels = floatPixList.length / 2;
                // Extract the real part.
                float floatPix[] = new float[nPixels]; // local shortcut
                for (int i = 0; i < nPixels; i++)
                    floatPix[i] = floatPixList[2 * i];

                // The real part alone takes missingDataValue outside the volume.
                this.realInterpolator = getInstance(floatPix, PixelDataType.FLOAT, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, interpolationType, missingDataValue);

                // Extract the imaginary part.
                floatPix = null;
                // A fresh array is needed because the real delegate keeps a reference to the
                // previous one.
                floatPix = new float[nPixels]; // local shortcut
                for (int i = 0; i < nPixels; i++)
                    floatPix[i] = floatPixList[2 * i + 1];

                // The imaginary part always takes 0 outside the volume, so a missing point reads
                // as missingDataValue + 0i.
                this.imagInterpolator = getInstance(floatPix, PixelDataType.FLOAT, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, interpolationType, zeroValue);
            } else if (dataType == PixelDataType.DOUBLECOMPLEX) {
                // Set up for reading double complex.

                double doublePixList[] = (double[]) pix;
                // DOUBLECOMPLEX is split the same way, into double arrays.
                int nPixels = doublePixList.length / 2;

                // Extract the real part.
                double doublePix[] = new double[nPixels]; // local shortcut
                for (int i = 0; i < nPixels; i++)
                    doublePix[i] = doublePixList[2 * i];

                this.realInterpolator = getInstance(doublePix, PixelDataType.DOUBLE, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, interpolationType, missingDataValue);

                // Extract the imaginary part.
                doublePix = null;
                doublePix = new double[nPixels]; // local shortcut
                for (int i = 0; i < nPixels; i++)
                    doublePix[i] = doublePixList[2 * i + 1];

                // As with COMPLEX, the imaginary part uses 0 as its missing value.
                this.imagInterpolator = getInstance(doublePix, PixelDataType.DOUBLE, nCols, nRows, nSlices, pixelXSize, pixelYSize, pixelZSize, interpolationType, zeroValue);
            } else
                throw new InstantiationException("cannot create a ComplexVolumeInterpolator for data type " + dataType);

            // Sizes and missingDataValue stay at defaults on this object; only the delegates hold
            // them.
            this.dataType = dataType;
        }


        /**
         * Constructor to create a new ComplexVolumeInterpolator from an existing ComplexVolumeInterpolator.
         * The new ComplexVolumeInterpolator will interpolate the same source image data as the existing one.
         *
         * @param existingVolumeInterpolator an existing VolumeInterpolator to base the new VolumeInterpolator on.
         *                                   It must already have been instantiated on the volume to be interpolated.
         * @param newInterpolationType       the type of the interpolation method to use in the new VolumeInterpolator.
         * @throws InstantiationException if a VolumeInterpolator could not be created for the given parameters.
         */
        private ComplexVolumeInterpolator(ComplexVolumeInterpolator existingVolumeInterpolator,
                                          InterpolationType newInterpolationType)
                throws InstantiationException {
            // The new delegates share the existing delegates' split arrays rather than splitting
            // the source again.
            super(existingVolumeInterpolator.pix);
            this.realInterpolator = getInstance(existingVolumeInterpolator.realInterpolator, newInterpolationType);
            this.imagInterpolator = getInstance(existingVolumeInterpolator.imagInterpolator, newInterpolationType);
            // The complex dataType is kept so later getInstance calls route back here.
            this.dataType = existingVolumeInterpolator.dataType;
        }


        /**
         * Performs N-dimensional interpolation of image pixels at arbitrary positions in the 3D image volume.
         * The positions in the image are as measured in mm, relative to the origin, which is at the pixel centre
         * of the central voxel.
         *
         * @param positionsArray   an array of positions of size 3×<i>n</i> where the image is to be interpolated.
         *                         This array STRIDES over each voxel like this:
         *                         <blockquote>
         *                         <code>float[] {x<sub>0</sub>, y<sub>0</sub>, z<sub>0</sub>, x<sub>1</sub>, y<sub>1</sub>, z<sub>1</sub>, ... }</code>.
         *                         </blockquote>
         * @param intensitiesArray the output array of pixel interpolations, as complex pixels of size 2×<i>n</i>, with each real
         *                         part followed by its imaginary part. If provided, its size must be at least 2×<i>n</i>.
         *                         If null, such an array is allocated by this method.
         * @throws MultiSliceImageException if there was a problem with performing the interpolation.
         * @throws CancelledException       if the interpolation was cancelled.
         * @return the array of interpolated complex pixel values.
         */
        @Override
        public float[] interpolate(float positionsArray[], float intensitiesArray[])
                throws MultiSliceImageException, CancelledException {
            // Cancelling this object sets only its own flag; the delegates do not see it, so a
            // running delegate call finishes before cancellation takes effect.
            super.cancelled = false; // not cancelled yet
            int nPoints = positionsArray.length / 3; // number of points to interpolate

            // Output is interleaved like the input, two floats per point.
            if (intensitiesArray == null) // case where caller wants a new array
                intensitiesArray = new float[nPoints * 2];  // complex pixel

            if (intensitiesArray.length < (nPoints * 2))
                throw new MultiSliceImageException("supplied intensity array is not long enough in VolumeInterpolator.interpolate()");

            // This scratch array receives the real results and is then reused for the imaginary
            // ones.
            float realComponents[] = new float[nPoints];
            if (super.cancelled)
                throw new CancelledException("operation cancelled");
            realComponents = realInterpolator.interpolate(positionsArray, realComponents);

            if (super.cancelled)
                throw new CancelledException("operation cancelled");
            // The real values must be copied out before the next call, because the imaginary
            // interpolation writes into the same array.
            for (int i = 0; i < nPoints; i++)
                intensitiesArray[2 * i] = realComponents[i];

            if (super.cancelled)
                throw new CancelledException("operation cancelled");
            // imagComponents is realComponents again, now holding the imaginary values.
            float imagComponents[] = imagInterpolator.interpolate(positionsArray, realComponents);

            if (super.cancelled)
                throw new CancelledException("operation cancelled");
            for (int i = 0; i < nPoints; i++)
                intensitiesArray[2 * i + 1] = imagComponents[i];

            return intensitiesArray;
        }
    }

    /**
     * Main method for testing purposes.
     * It tests whether qFloor() works like Math.floor(), and writes example interpolated volumes to files.
     */
    public static void main(String args[]) {
        /****************************
         * Test the qFloor function *
         ****************************/
        System.out.print("Testing qFloor(): ");
        // Checks that qFloor2 matches Math.floor over a range of positive and negative values,
        // where plain truncation would differ.
        for (int i = 0; i < 1.0e6; i++) {
            float x = (float) (Math.random() * 100000.0 - 50000.0); // +/- 50000
            if ((int) Math.floor(x) != qFloor2(x)) {
                System.err.println("((int) Math.floor) (" + ((int) Math.floor(x)) + ") != qFloor (" + qFloor2(x) + ")");
                System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
            }
        }
        System.out.println("PASSED");

        /***************************************************
         * Test the VolumeInterpolator class by performing *
         * interpolations on some example volumes.         *
         ***************************************************/
        UNCImage volume = null;
        float positions[] = null;
        System.out.print("Testing VolumeInterpolator for Short Integer pixels: ");

        // array of positions is specified by the centres of pixels in a uniform grid.
        final int STARTROWS = 1, STARTCOLS = 1, STARTSLICES = 1;  // starting number of rows, columns and slices
        final int STARTSLICESIZE = STARTROWS * STARTCOLS;
        final float STARTPIXSIZEX = 1.0f,  // starting pixel size, in mm
                STARTPIXSIZEY = 1.0f,
                STARTPIXSIZEZ = 1.0f;
        final float RESAMPSTEP = 20.0f; // amount by which the resampling is to be finer than the original
        // The output grid extends past the source volume, so the edge handling and missing values
        // are exercised.
        final int ENDROWS = STARTROWS * (int) (3.5f * RESAMPSTEP),  // make the output bigger to test border handling
                ENDCOLS = STARTCOLS * (int) (3.5f * RESAMPSTEP),
                ENDSLICES = STARTSLICES * (int) (3.5f * RESAMPSTEP);

        // the pixels along each axis will be separated by this much, in mm.
        final float ENDPIXSIZEX = STARTPIXSIZEX / RESAMPSTEP,
                ENDPIXSIZEY = STARTPIXSIZEY / RESAMPSTEP,
                ENDPIXSIZEZ = STARTPIXSIZEZ / RESAMPSTEP,
                // the dimensions of the sampled area in each direction, in mm
                DX = ENDPIXSIZEX * (float) ENDCOLS,
                DY = ENDPIXSIZEY * (float) ENDROWS,
                DZ = ENDPIXSIZEZ * (float) ENDSLICES;
        positions = new float[ENDSLICES * ENDROWS * ENDCOLS * 3];
        try {
            // set up the input data, in a Volume that is similar to the final one, but smaller
            short[] shortPix = new short[STARTCOLS * STARTROWS * STARTSLICES]; // shortcut
            // The source is a single pixel of value 1000, so each method's output shows its kernel
            // shape directly.
            for (int z = 0; z < STARTSLICES; z++)
                for (int y = 0; y < STARTROWS; y++)
                    for (int x = 0; x < STARTCOLS; x++)
                        shortPix[z * STARTSLICESIZE + (y * STARTCOLS) + x] = 1000;

            // set up the positions where the interpolated values are required
            // the positions vector STRIDES over each volume like this:
            //    [{x0, y0, z0}, {x1, y1, z1},...
            //     {x1(ENDCOLS-1),y1(0), z0},...
            //     {  .......  , y1(ENDROWS-1), ... }}
            int i = 0;
            for (int z = 0; z < ENDSLICES; z++)
                for (int y = 0; y < ENDROWS; y++)
                    for (int x = 0; x < ENDCOLS; x++) {

                        // Output positions are pixel centres of a grid centred on 0 mm, matching
                        // the interpolators' origin convention.
                        positions[i++] = -(float) DX / 2.0f + ((float) x + 0.5f) * ENDPIXSIZEX;
                        positions[i++] = -(float) DY / 2.0f + ((float) y + 0.5f) * ENDPIXSIZEY;
                        positions[i++] = -(float) DZ / 2.0f + ((float) z + 0.5f) * ENDPIXSIZEZ;
                    }
            // test nearest neighbour
            // create the volume in which to store the interpolated result.
            int[] dims = new int[3];
            // UNCImage takes its dimensions slowest first: slices, rows, then columns.
            dims[0] = ENDSLICES;
            dims[1] = ENDROWS;
            dims[2] = ENDCOLS;
            UNCImage interpolatedImage = new UNCImage(UNCPixFormat.REAL, dims.length, dims);
            interpolatedImage.setPixelXSize(ENDPIXSIZEX);
            interpolatedImage.setPixelYSize(ENDPIXSIZEY);
            interpolatedImage.setPixelZSize(ENDPIXSIZEZ);
            // create the interpolator
            VolumeInterpolator interpolator = VolumeInterpolator.getInstance(shortPix, PixelDataType.SHORT,
                    STARTCOLS, STARTROWS, STARTSLICES, STARTPIXSIZEX, STARTPIXSIZEY, STARTPIXSIZEZ,
                    0.0f, InterpolationType.NEAREST_NEIGHBOUR);
            // do the interpolation
            float interpolatedPixels[] = interpolator.interpolate(positions, null);

            // set the interpolated pixels into the output image
            interpolatedImage.putPix(interpolatedPixels, false);

            // write interpolated image to a file
            new File("InterpolatedShortNearestNeighbour").delete(); // first remove the old one
            interpolatedImage.write("InterpolatedShortNearestNeighbour");

            // test linear
            interpolatedImage = new UNCImage(UNCPixFormat.REAL, dims.length, dims);
            interpolatedImage.setPixelXSize(ENDPIXSIZEX);
            interpolatedImage.setPixelYSize(ENDPIXSIZEY);
            interpolatedImage.setPixelZSize(ENDPIXSIZEZ);
            // create the interpolator
            interpolator = VolumeInterpolator.getInstance(shortPix, PixelDataType.SHORT,
                    STARTCOLS, STARTROWS, STARTSLICES, STARTPIXSIZEX, STARTPIXSIZEY, STARTPIXSIZEZ,
                    0.0f, InterpolationType.LINEAR);
            // do the interpolation
            interpolatedPixels = interpolator.interpolate(positions, null);

            // set the interpolated pixels into the output image
            interpolatedImage.putPix(interpolatedPixels, false);

            // write interpolated image to a file
            new File("InterpolatedShortLinear").delete(); // first remove the old one
            interpolatedImage.write("InterpolatedShortLinear");

            // test windowed sinc
            interpolatedImage = new UNCImage(UNCPixFormat.REAL, dims.length, dims);
            interpolatedImage.setPixelXSize(ENDPIXSIZEX);
            interpolatedImage.setPixelYSize(ENDPIXSIZEY);
            interpolatedImage.setPixelZSize(ENDPIXSIZEZ);

            // create the interpolator
            interpolator = VolumeInterpolator.getInstance(shortPix, PixelDataType.SHORT,
                    STARTCOLS, STARTROWS, STARTSLICES, STARTPIXSIZEX, STARTPIXSIZEY, STARTPIXSIZEZ,
                    0.0f, InterpolationType.SINC);
            // do the interpolation
            interpolatedPixels = interpolator.interpolate(positions, null);

            // set the interpolated pixels into the output image
            interpolatedImage.putPix(interpolatedPixels, false);

            // write interpolated image to a file
            new File("InterpolatedShortSinc").delete(); // first remove the old one
            interpolatedImage.write("InterpolatedShortSinc");
            interpolatedImage.close();
        } catch (UNCException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        } catch (InvalidImageException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        } catch (InstantiationException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        } catch (CancelledException e) {
            System.err.println("ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        System.out.println("PASSED");
    }

    /**
     * Field to store the supported types.
     */
    private static final InterpolationType SUPPORTED_TYPES[] = {InterpolationType.NEAREST_NEIGHBOUR,
            InterpolationType.LINEAR,
            InterpolationType.SINC};

    /**
     * Get an array of supported interpolation types.
     * At present, nearest-neighbour, linear and sinc are supported.
     *
     * @return an array of types of supported image interpolation.
     */
    public static InterpolationType[] getImplementedTypes() {
        return IMPLEMENTED_VOLUME_INTERP_TYPES.clone();
    }

    /**
     * Quick Floor function - this is much faster than Math.floor(), which has to handle various
     * special cases (NaN numbers etc). This method is fine as long as the floating point number
     * is not too big for an int.
     *
     * @param f a float value.
     * @return a value rounded down to the nearest integer, as an int.
     */
    private static int qFloor2(float f) {
        // The cast truncates toward zero, which equals floor only for non-negative values.
        int i = (int) f;

        // Also catches NaN-free positive values and zero; values beyond the int range saturate and
        // give wrong floors.
        if (f >= 0) // positive values and zero round down correctly
            return i;

        // and now for negative float values, NOT including -0.0f:
        if (i == f) // means float f is an integer already
            return i;
        else        // float f is not an integer; we need to round down
            return i - 1;
    }
}
