package com.velsavia.multisliceimage;

import com.velsavia.platform.ExitCode;
import com.velsavia.loadableimage.InvalidImageException;

/**
 * A class to implement mathematical morphology structuring elements for performing morphological transformations on images.
 */
public abstract class StructuringElement {

    /**
     * Public constructor.
     */
    public StructuringElement() {
    }

    /**
     * Returns an eroded version of an image.
     *
     * @param image the image to erode.
     * @return an eroded clone of the image (2-D or 3-D).
     */
    public com.velsavia.multisliceimage.MultiSliceImage erode(
            com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException {
        // Works on a clone, so the caller's image keeps its pixels and only the copy is eroded.
        try {
            com.velsavia.multisliceimage.MultiSliceImage erodedImage = (com.velsavia.multisliceimage.MultiSliceImage) image.clone();
            this.erodeInPlace(erodedImage);
            return erodedImage;
        } catch (java.lang.CloneNotSupportedException e) {
            // A CloneNotSupportedException is rethrown as InvalidImageException carrying only its
            // message; the original exception is not kept as the cause.
            throw new com.velsavia.loadableimage.InvalidImageException(e.getMessage());
        }
    }

    /**
     * Erodes an image in-place.
     *
     * @param image the image to erode.
     */
    public abstract void erodeInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException;

    /**
     * Erodes the given pixels in-place.
     *
     * @param pix      the pixels to erode.
     * @param pdt      the pixel data type of the pixels.
     * @param dimSizes the dimension sizes.
     */
    public abstract void erodeInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
            throws MultiSliceImageException;

    /**
     * Returns a dilated version of an image
     *
     * @param image the image to dilate.
     * @return a dilated clone of the image (2-D or 3-D).
     */
    public com.velsavia.multisliceimage.MultiSliceImage dilate(
            com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException {
        // As in erode, the clone is dilated and returned, and the input image is not touched.
        try {
            com.velsavia.multisliceimage.MultiSliceImage dilatedImage = (com.velsavia.multisliceimage.MultiSliceImage) image.clone();
            this.dilateInPlace(dilatedImage);
            return dilatedImage;
        } catch (java.lang.CloneNotSupportedException e) {
            throw new com.velsavia.loadableimage.InvalidImageException(e.getMessage());
        }
    }

    /**
     * Dilates an image in-place.
     *
     * @param image the image to dilate (in-place).
     */
    public abstract void dilateInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException;

    /**
     * Dilates the given pixels in-place.
     *
     * @param pix      the pixels to dilate.
     * @param pdt      the pixel data type of the pixels.
     * @param dimSizes the dimension sizes.
     */
    public abstract void dilateInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
            throws MultiSliceImageException;

    /**
     * Returns an opened version of an image
     *
     * @param image the image to open.
     * @return an opened version of the image.
     */
    public com.velsavia.multisliceimage.MultiSliceImage open(
            com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException {
        // The clone is opened and returned, and the input image keeps its pixels.
        try {
            com.velsavia.multisliceimage.MultiSliceImage openedImage = (com.velsavia.multisliceimage.MultiSliceImage) image.clone();
            this.openInPlace(openedImage);
            return openedImage;
        } catch (java.lang.CloneNotSupportedException e) {
            throw new com.velsavia.loadableimage.InvalidImageException(e.getMessage());
        }
    }

    /**
     * Opens an image in-place.
     *
     * @param image the image to open.
     */
    public void openInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException {
        // Read before erosion so that, in the loop below, it stands for the values the image held
        // before opening.
        Object imagePix = image.getPix();
        PixelDataType imagePixelDataType = image.getPixelDataType();
        // Counted once here, and the loop below uses it to index both the original and the opened
        // pixels.
        int nPixels = imagePixelDataType.getNPixels(imagePix);
        // Opening is erosion followed by dilation; running them the other way round gives closing
        // instead.
        this.erodeInPlace(image);
        this.dilateInPlace(image);
        // pixels is now an opened copy of the image
        Object openedPixels = image.getPix();
        // where a pixel is non-zero both before and after the opening, restore its original value
        double orig, opened;
        // Dilation writes 1.0 into every pixel it switches on, so grey values would be lost. Where
        // a pixel was non-zero before and is still non-zero now, its original value is put back.
        // For example, a 7 that is eroded to 0 and dilated back to 1.0 ends as 7. Pixels that the
        // opening cleared stay 0.
        for (int i = 0; i < nPixels; i++) {
            orig = imagePixelDataType.getValue(imagePix, i);
            opened = imagePixelDataType.getValue(openedPixels, i);
            if (orig != 0.0 && opened != 0.0)
                imagePixelDataType.setValue(openedPixels, i, orig);
        }
        // put the new pixels back into the image
        image.putPix(openedPixels);
    }

    /**
     * Opens the given pixels in-place.
     *
     * @param pix      the pixels to open.
     * @param pdt      the pixel data type of the pixels.
     * @param dimSizes the dimension sizes.
     */
    public void openInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
            throws MultiSliceImageException {
        // erosion is destructive so we need to keep an unopened copy of the pixels
        Object originalPixels = pdt.copyPixels(pix);
        // Counted before erosion; the loop below indexes both originalPixels and pix with it.
        int nPixels = pdt.getNPixels(pix);
        // The order matters: erode then dilate is an opening.
        this.erodeInPlace(pix, pdt, dimSizes);
        this.dilateInPlace(pix, pdt, dimSizes);
        // where a pixel is non-zero both before and after the opening, restore its original value
        double orig, opened;
        // Same restore rule as the image version: a pixel non-zero in both keeps its original
        // value, such as 7, rather than the 1.0 that dilation writes.
        for (int i = 0; i < nPixels; i++) {
            orig = pdt.getValue(originalPixels, i);
            opened = pdt.getValue(pix, i);
            if (orig != 0.0 && opened != 0.0)
                pdt.setValue(pix, i, orig);
        }
    }

    /**
     * Returns a closed version of an image
     *
     * @param image the image to close.
     * @return a closed version of the image.
     */
    public com.velsavia.multisliceimage.MultiSliceImage close(
            com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException {
        // The clone is closed and returned, and the input image is left unchanged.
        try {
            com.velsavia.multisliceimage.MultiSliceImage closedImage = (com.velsavia.multisliceimage.MultiSliceImage) image.clone();
            this.closeInPlace(closedImage);
            return closedImage;
        } catch (java.lang.CloneNotSupportedException e) {
            throw new com.velsavia.loadableimage.InvalidImageException(e.getMessage());
        }
    }

    /**
     * Closes an image in-place.
     *
     * @param image the image to close (in-place).
     */
    public void closeInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
            throws com.velsavia.loadableimage.InvalidImageException {
        // Closing is dilation then erosion. Unlike opening, no original values are restored, so
        // pixels switched on by dilation that survive the erosion stay at 1.0.
        this.dilateInPlace(image);
        this.erodeInPlace(image);
    }

    /**
     * Closes the given pixels in-place.
     *
     * @param pix      the pixels to close.
     * @param pdt      the pixel data type of the pixels.
     * @param dimSizes the dimension sizes.
     */
    public void closeInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
            throws MultiSliceImageException {
        // Same order as the image version, again with no value restore.
        this.dilateInPlace(pix, pdt, dimSizes);
        this.erodeInPlace(pix, pdt, dimSizes);
    }

    /**
     * Two-dimensional structuring element.
     */
    public static class TwoD extends StructuringElement {
        /**
         * The structuring element in 2-D, indexed as [y][x].
         * <p>
         * Use these for 2-D morphology or for 3-D morphology which gets subdivided on a slice-by-slice basis.
         */
        private final boolean[][] elements;

        /**
         * Public constructor of 2-D structuring element with default 3x3 elements.
         * The default is a square 3x3 set of elements, e.g.:
         * <pre>
         *     +-+-+-+
         *     |X|X|X|
         *     +-+-+-+
         *     |X|X|X|
         *     +-+-+-+
         *     |X|X|X|
         *     +-+-+-+
         * </pre>
         */
        public TwoD() {
            // A full 3x3 square: each pixel is tested against itself and its 8 neighbours.
            this(new boolean[][]{
                    {true, true, true},
                    {true, true, true},
                    {true, true, true}});
        }

        /**
         * Public constructor of 2-D structuring element.
         *
         * @param elements boolean array of elements, in y/x order.
         */
        public TwoD(boolean[][] elements) {
            // The array is kept by reference, not copied, so later changes by the caller change
            // this element. Every row is expected to have the length of row 0, which gives the
            // column count.
            this.elements = elements;
        }

        /**
         * Erodes an image in-place.
         *
         * @param image the image to erode (in 2-D or 3 dimensions).
         *              If the image isn't 2-D, the same erosion is carried out on all (x,y) slices in the 3 dimensions of the volume.
         */
        @Override
        public void erodeInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
                throws com.velsavia.loadableimage.InvalidImageException {
            this.applyToImage(image, true);
        }

        /**
         * Erodes the given pixels in-place.
         *
         * @param pix      the pixels to erode.
         * @param pdt      the pixel data type of the pixels.
         * @param dimSizes the dimension sizes.
         * @throws MultiSliceImageException if the pixels cannot be set when erosion is in progress.
         */
        @Override
        public void erodeInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
                throws MultiSliceImageException {
            this.applyToPixels(pix, pdt, dimSizes, true);
        }

        /**
         * Dilates an image in-place.
         *
         * @param image the image to dilate (in-place).
         *              If the image isn't 2-D, the same dilation is carried out on all (x,y) slices in the 3 dimensions of the volume.
         */
        @Override
        public void dilateInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
                throws com.velsavia.loadableimage.InvalidImageException {
            this.applyToImage(image, false);
        }

        /**
         * Dilates the given pixels in-place.
         *
         * @param pix      the pixels to dilate.
         * @param pdt      the pixel data type of the pixels.
         * @param dimSizes the dimension sizes (in x,y).
         * @throws MultiSliceImageException if the pixels cannot be set.
         */
        @Override
        public void dilateInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
                throws MultiSliceImageException {
            this.applyToPixels(pix, pdt, dimSizes, false);
        }

        /**
         * Internal method to implement erosion or dilation
         *
         * @param image the image to erode or dilate.
         * @param erode true if we are eroding the image, false if we are dilating it.
         * @throws InvalidImageException if the image slices could not be read or written.
         */
        private void applyToImage(com.velsavia.multisliceimage.MultiSliceImage image, boolean erode)
                throws com.velsavia.loadableimage.InvalidImageException {
            int nDim = image.getNDim();
            // Only images with fewer than 2 dimensions are rejected. Anything else is treated as a
            // stack of 2-D slices.
            if (nDim < 2) // dimension check
                throw new com.velsavia.multisliceimage.MultiSliceImageException("cannot erode a " + nDim + "-dimensional image with a 2-D structuring element");

            PixelDataType pix_type = image.getPixelDataType();

            try {
                int width = image.getNCols();
                int height = image.getNRows();
                // This counts every 2-D slice of the image. Each slice is eroded or dilated on its
                // own, so the element never reaches across slices.
                int n_slices = image.getTotalNSlices();
                // fill a dimSizes array which represents an x,y (= width x height) slice of 2-D pixels
                int[] dimSizes = {width, height};
                // Null on the first pass; after that, the array from the previous slice is handed
                // back to getSlice.
                Object slicePixels = null;

                // loop over slices in the image
                for (int sliceIndex = 0; sliceIndex < n_slices; sliceIndex++) {
                    slicePixels = image.getSlice(slicePixels, sliceIndex, false);
                    this.applyToPixels(slicePixels, pix_type, dimSizes, erode);
                    // applyToPixels has written its result back into slicePixels, which is then
                    // stored as this slice.
                    image.putSlice(slicePixels, sliceIndex, false);
                }
            } catch (com.velsavia.loadableimage.InvalidImageException invalidImageException) {
                // Rewrapped as MultiSliceImageException, keeping the original exception as the
                // cause.
                throw new com.velsavia.multisliceimage.MultiSliceImageException(invalidImageException.getMessage(), invalidImageException);
            }
        }

        /**
         * Internal method to implement erosion or dilation
         *
         * @param pix      the pixels to erode or dilate.
         * @param pdt      the pixel data type of the pixels.
         * @param dimSizes the dimension sizes (in x, y).
         * @param erode    true if we are eroding the image, false if we are dilating it.
         * @throws MultiSliceImageException if the pixels could not be restored after the erosion or dilation process.
         */
        private void applyToPixels(Object pix, PixelDataType pdt, int[] dimSizes, boolean erode)
                throws MultiSliceImageException {
            int eltRows = this.elements.length;
            // Row 0 gives the column count for every row.
            int eltCols = this.elements[0].length;

            // For a 3-row element this is 1, so yOffset runs from -1 to 1 and the row index y runs
            // from 0 to 2, which centres the element on the pixel.
            int nRowsHalfRoundedDown = eltRows / 2;
            int nColsHalfRoundedDown = eltCols / 2;

            // loop over pixels in the image, applying the structuring element at each pixel
            int width = dimSizes[0];
            int height = dimSizes[1];
            int index;
            boolean apply;
            // Results go into a copy so that every neighbourhood is tested against the unchanged
            // input. Writing into pix directly would let a pixel changed earlier in this pass
            // affect its later neighbours and spread the effect across the image.
            Object outPix = pdt.copyPixels(pix);
            for (int yPix = 0; yPix < height; yPix++) {
                // Pixels are stored row-major: (x, y) is at y * width + x. For example, x 3, y 2
                // in a 10-wide slice is index 23.
                index = yPix * width;
                for (int xPix = 0; xPix < width; xPix++) {
                    // apply the element
                    apply = false;
                    // The loops stop as soon as one element position applies. A skipped row still
                    // runs the update clause, so y stays in step with yOffset.
                    for (int yOffset = -nRowsHalfRoundedDown, y = 0; (yOffset <= nRowsHalfRoundedDown) & !apply; yOffset++, y++) {
                        int xIndex;
                        int yIndex = yPix + yOffset;
                        int yIndexOffset = yIndex * width;
                        // Positions outside the slice are ignored rather than treated as 0, so
                        // erosion does not clear pixels just because they lie on the border.
                        if ((yIndex < 0) || (yIndex >= height))
                            continue; // skip invalid positions
                        for (int xOffset = -nColsHalfRoundedDown, x = 0; (xOffset <= nColsHalfRoundedDown) & !apply; xOffset++, x++) {
                            xIndex = xPix + xOffset;
                            if ((xIndex < 0) || (xIndex >= width))
                                continue; // skip invalid positions

                            // a valid pixel coordinate, so test the value
                            if (this.elements[y][x]) {
                                // Only positions set in the element are tested. Erosion applies on
                                // any zero neighbour, and dilation applies on any non-zero one.
                                double pixVal = pdt.getValue(pix, yIndexOffset + xIndex);
                                if (erode) {  // we are eroding
                                    if (pixVal == 0.0) // 0 pixel.
                                        apply = true;
                                } else { // we are dilating
                                    if (pixVal != 0.0) // any non-zero pixel
                                        apply = true;
                                }
                            }
                        }
                    }

                    // if the element applied, set the output pixel value
                    if (apply) {
                        // Erosion sets the pixel to 0. Dilation only switches on pixels that were
                        // 0, giving them 1.0, so non-zero pixels keep their value.
                        if (erode)  // we are eroding
                            pdt.setValue(outPix, index + xPix, 0.0);
                        else if (pdt.getValue(pix, index + xPix) == 0.0) // we are dilating; non-zero pixels keep their value

                            pdt.setValue(outPix, index + xPix, 1.0);
                    }
                }
            } // for

            // copy the result back into the input pixels
            pdt.setPixels(outPix, pix);

        }

    }

    /**
     * Three-dimensional structuring element.
     */
    public static class ThreeD extends StructuringElement {

        /**
         * The structuring element in 3-D, indexed as [y][x][z].
         * <p>
         * Use these for 3-D morphology
         */
        private final boolean[][][] elements;

        /**
         * Public constructor of 3-D structuring element with default elements.
         * The default is a cubic 3x3x3 set of elements, e.g.:
         * <pre>
         *         +-+-+-+
         *        /X/X/X/|
         *       +-+-+-+ |
         *      /X/X/X/| +
         *     +-+-+-+ |/
         *     |X|X|X|/
         *     +-+-+-+
         * </pre>
         */
        public ThreeD() {
            // A full 3x3x3 cube: each voxel is tested against itself and its 26 neighbours.
            this(new boolean[][][]{
                    {{true, true, true},
                            {true, true, true},
                            {true, true, true}},
                    {{true, true, true},
                            {true, true, true},
                            {true, true, true}},
                    {{true, true, true},
                            {true, true, true},
                            {true, true, true}}});
        }

        /**
         * Public constructor of 3-D structuring element.
         *
         * @param elements boolean array of elements, indexed as [y][x][z].
         */
        public ThreeD(boolean[][][] elements) {
            // The array is kept by reference, not copied. It is indexed [y][x][z]: the outer
            // length is the row count, the next is the column count, and the innermost is the
            // slice count.
            this.elements = elements;
        }

        /**
         * Erodes an image in-place.
         *
         * @param image the image to erode (3 dimensions).
         */
        @Override
        public void erodeInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
                throws com.velsavia.loadableimage.InvalidImageException {
            this.applyToImage(image, true);
        }

        /**
         * Erodes the given pixels in-place.
         *
         * @param pix      the pixels to erode.
         * @param pdt      the pixel data type of the pixels.
         * @param dimSizes the volume dimension sizes.
         * @throws MultiSliceImageException if the pixels cannot be set when erosion is in progress.
         */
        @Override
        public void erodeInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
                throws MultiSliceImageException {
            this.applyToPixels(pix, pdt, dimSizes, true);
        }

        /**
         * Dilates an image in-place.
         *
         * @param image the image to dilate (3 dimensions).
         */
        @Override
        public void dilateInPlace(com.velsavia.multisliceimage.MultiSliceImage image)
                throws com.velsavia.loadableimage.InvalidImageException {
            this.applyToImage(image, false);
        }

        /**
         * Dilates the given pixels in-place.
         *
         * @param pix      the pixels to dilate.
         * @param pdt      the pixel data type of the pixels.
         * @param dimSizes the volume dimension sizes (in x,y,z).
         * @throws MultiSliceImageException if the pixels cannot be set.
         */
        @Override
        public void dilateInPlace(Object pix, PixelDataType pdt, int[] dimSizes)
                throws MultiSliceImageException {
            this.applyToPixels(pix, pdt, dimSizes, false);
        }

        /**
         * Internal method to implement erosion or dilation
         *
         * @param image the image to erode or dilate (has 3 dimensions).
         * @param erode true if we are eroding the image, false if we are dilating it.
         * @throws InvalidImageException if there was a problem reading or writing the image slices.
         */
        private void applyToImage(com.velsavia.multisliceimage.MultiSliceImage image, boolean erode)
                throws com.velsavia.loadableimage.InvalidImageException {
            int nDim = image.getNDim();
            // Only images with fewer than 2 dimensions are rejected here.
            if (nDim < 2) // dimension check
                throw new com.velsavia.multisliceimage.MultiSliceImageException("cannot erode a " + nDim + "-dimensional image with a 3-D structuring element");

            PixelDataType pix_type = image.getPixelDataType();

            try {
                int width = image.getNCols();
                int height = image.getNRows();
                // This is the depth of one volume; the total slice count may cover several
                // volumes.
                int nSlices = image.getNSlices();
                // For example, 40 slices in all with 10 per volume gives 4 volumes. Each volume is
                // processed on its own, so the element never reaches from one volume into the
                // next. Integer division drops any remainder slices.
                int nVolumes = image.getTotalNSlices() / nSlices;
                // fill a dimSizes array which represents an x,y,z (= width x height x n_slices) volume of 3-D pixels
                int[] dimSizes = {width, height, nSlices};
                // One buffer holds a whole volume; it is allocated once and reused for every
                // volume.
                Object volumePixels = pix_type.getPixels(null, width * height * nSlices);
                Object sliceData = null;

                // loop over slices in the image
                int sliceIndex;
                for (int outer = 0; outer < nVolumes; outer++) { // loop over volumes
                    for (int slice = 0; slice < nSlices; slice++) { // loop over slices within the volume
                        sliceIndex = (outer * nSlices) + slice; // slice in the image
                        sliceData = image.getSlice(sliceData, sliceIndex, false);
                        // Slice number slice lands at offset width * height * slice. For example,
                        // slice 2 of a 256x256 volume starts at 131072.
                        pix_type.copyPixels(sliceData, volumePixels, width * height * slice);
                    }
                    this.applyToPixels(volumePixels, pix_type, dimSizes, erode);
                    // now transfer image volume back into the slice array
                    for (int slice = 0; slice < nSlices; slice++) { // loop over slices within the volume
                        sliceIndex = (outer * nSlices) + slice;  // slice in the image
                        // sliceData is reused as the target for copying back, since it already has
                        // slice size from the last getSlice call.
                        pix_type.copyPixels(volumePixels, width * height * slice, sliceData);
                        image.putSlice(sliceData, sliceIndex, false);
                    }
                }
            } catch (com.velsavia.loadableimage.InvalidImageException invalidImageException) {
                // Rewrapped as MultiSliceImageException, keeping the original exception as the
                // cause.
                throw new com.velsavia.multisliceimage.MultiSliceImageException(invalidImageException.getMessage(), invalidImageException);
            }
        }

        /**
         * Internal method to implement erosion or dilation.
         *
         * @param pix      the pixels to erode or dilate.
         * @param pdt      the pixel data type of the pixels.
         * @param dimSizes the volume dimension sizes in x, y, z to be eroded or dilated; this should be a 3-element array of x, y, z sizes.
         * @param erode    true if we are eroding the image, false if we are dilating it.
         * @throws MultiSliceImageException if the pixel data could not be set after the erosion or dilation.
         */
        private void applyToPixels(Object pix, PixelDataType pdt, int[] dimSizes, boolean erode)
                throws MultiSliceImageException {
            int eltRows = this.elements.length;
            int eltCols = this.elements[0].length;
            // Element sizes are taken from the first row and the first column, so the arrays are
            // expected to be rectangular.
            int eltSlices = this.elements[0][0].length;

            int nSlicesHalfRoundedDown = eltSlices / 2;
            int nRowsHalfRoundedDown = eltRows / 2;
            int nColsHalfRoundedDown = eltCols / 2;

            // loop over pixels in the image, applying the structuring element at each pixel
            int width = dimSizes[0];
            int height = dimSizes[1];
            int n_slices = dimSizes[2];
            int pixelsPerSlice = width * height;
            int outerIndex;
            int middleIndex;
            int innerIndex;
            boolean apply;
            // Results go into a copy so that each neighbourhood is tested against the unchanged
            // input rather than against values already changed in this pass.
            Object outPix = pdt.copyPixels(pix);

            for (int zPix = 0; zPix < n_slices; zPix++) {
                // The linear index is z * width * height + y * width + x. In a 4x3 volume, x 3, y
                // 2, z 1 gives 12 + 8 + 3 = 23.
                outerIndex = zPix * pixelsPerSlice;
                for (int yPix = 0; yPix < height; yPix++) {
                    middleIndex = outerIndex + (yPix * width);
                    for (int xPix = 0; xPix < width; xPix++) {
                        // apply the element
                        apply = false;
                        // As in 2-D, the offset loops stop at the first position that applies.
                        // Skipped positions still advance z, y and x through the update clauses,
                        // so they stay in step with the offsets.
                        for (int zOffset = -nSlicesHalfRoundedDown, z = 0; (zOffset <= nSlicesHalfRoundedDown) & !apply; zOffset++, z++) {
                            int zIndex = zPix + zOffset;
                            int zIndexOffset = zIndex * pixelsPerSlice;

                            // Positions outside the volume are ignored, not treated as 0, so
                            // voxels on the faces are not eroded just because they lie at the
                            // edge.
                            if ((zIndex < 0) || (zIndex >= n_slices))
                                continue; // skip invalid positions

                            for (int yOffset = -nRowsHalfRoundedDown, y = 0; (yOffset <= nRowsHalfRoundedDown) & !apply; yOffset++, y++) {
                                int xIndex;
                                int yIndex = yPix + yOffset;
                                int yIndexOffset = zIndexOffset + (yIndex * width);

                                if ((yIndex < 0) || (yIndex >= height))
                                    continue; // skip invalid positions

                                for (int xOffset = -nColsHalfRoundedDown, x = 0; (xOffset <= nColsHalfRoundedDown) & !apply; xOffset++, x++) {
                                    xIndex = xPix + xOffset;

                                    if ((xIndex < 0) || (xIndex >= width))
                                        continue; // skip invalid positions

                                    // a valid pixel coordinate, so test the value
                                    if (this.elements[y][x][z]) {
                                        // Erosion applies on any zero voxel under the element, and
                                        // dilation applies on any non-zero one.
                                        double pixVal = pdt.getValue(pix, yIndexOffset + xIndex);
                                        if (erode) {  // we are eroding
                                            if (pixVal == 0.0) // 0 pixel (background)
                                                apply = true;
                                        } else { // we are dilating
                                            if (pixVal != 0.0) // any non-zero pixel (foreground)
                                                apply = true;
                                        }
                                    }
                                }
                            }
                        }

                        // if the element applied, set the output pixel value in the relevant way
                        if (apply) {
                            // Erosion writes 0. Dilation writes 1.0 only where the input was 0.
                            if (erode)
                                pdt.setValue(outPix, middleIndex + xPix, 0.0);
                            else if (pdt.getValue(pix, middleIndex + xPix) == 0.0) // only set background pixels to 1.0; non-zero pixels keep their value
                                pdt.setValue(outPix, middleIndex + xPix, 1.0);
                        }
                    }
                }
            } // for

            // copy the result back into the input pixels
            pdt.setPixels(outPix, pix);

        }

    }

    /**
     * Test method; reads an image and performs a morphological open, writing to a file whose name has the prefix 'opened' added.
     * <p>
     * Treats 3-D object as a 3-D volume.
     *
     * @param args args[0] is name of a file containing a 2-D or 3-D image.
     */
    public static void main(String[] args) {
        // A missing argument fails here, outside the try block, so it ends with an uncaught
        // exception rather than the UNIT_TEST_FAIL exit code.
        String inputName = args[0];

        // Any failure in reading, opening or writing is printed with its message and ends with the
        // UNIT_TEST_FAIL exit code.
        try {
            // read the file writable
            com.velsavia.multisliceimage.MultiSliceImage image = (com.velsavia.multisliceimage.MultiSliceImage) (com.velsavia.multisliceimage.MultiSliceImage.getInstance(inputName, "rw")).clone();

            // Uses the 3-D element, so a multi-slice image is opened as a volume rather than slice
            // by slice.
            new StructuringElement.ThreeD().openInPlace(image);
            String outputName = ImageName.addPrefix(inputName, "opened");
            image.write(outputName);
            System.out.println("Wrote to " + outputName);
            image.close();
        } catch (Exception e) {
            System.err.println("FAILED: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }

        // Reached only when the try block completes.
        System.exit(ExitCode.NORMAL.getCode());
    }

    /**
     * A false flag value.
     */
    private final static boolean NO_FLAG = false;

    /**
     * A true flag value.
     */
    private final static boolean YES_FLAG = true;
}
