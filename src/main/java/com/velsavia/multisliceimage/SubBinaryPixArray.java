package com.velsavia.multisliceimage;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A sub-array of the pixels of a Binary image.
 */
final class SubBinaryPixArray extends SubPixArray {
    /**
     * Construct a sub-array from a portion of an existing Binary PixArray.
     * <p>
     * Note this constructor is not public. Use a PixArray if you want to construct an array.
     *
     * @param subArrayPixels the correctly sized array of pixels to set. Will not be copied.
     * @param mainArray      the main array of all pixels.
     * @param mainDimSizes   the dimension sizes of the main pixel array.
     * @param offsets        the starting positions.
     * @param write          true if this is a write-only sub-array.
     */
    SubBinaryPixArray(
            Object subArrayPixels,
            BinaryPixArray mainArray,
            int[] mainDimSizes,
            int[] offsets,
            boolean write)
            throws MultiSliceImageException {
        super(subArrayPixels,
                mainArray,
                mainDimSizes,
                offsets,
                write);
    }

    /**
     * Package-private constructor, to access pixels directly from a file.
     *
     * @param array      the preallocated array to set.
     * @param raf        the RandomAccessFile to access the pixels from.
     * @param offset     a byte count offset for the start of the pixel array.
     * @param nDims      the number of dimensions in the dataset.
     * @param dimSizes   the dimension sizes of the main pixel set in the file.
     * @param origin     the start index of the sub-array in each dimension.
     * @param size       the (inclusive) end index of the sub-array in each dimension.
     * @param writeArray true to write to the file from the given array, false to fill the array from the data in the file.
     * @throws MultiSliceImageException if there is an error writing to or reading from the file.
     */
    SubBinaryPixArray(Object array,
                      RandomAccessFile raf,
                      int offset,
                      int nDims,
                      int[] dimSizes,
                      int[] origin,
                      int[] size,
                      boolean writeArray)
            throws MultiSliceImageException {
        super(array, nDims, dimSizes, PixelDataType.BINARY, origin, size);

        if (MultiSliceImageDebug.isOn()) {
            if (writeArray)
                System.err.println("MSIDebug: writing to random-access-file. Array dimensions:");
            else
                System.err.println("MSIDebug: filling array from random-access-file. Array dimensions:");
            for (int i = 0; i < nDims; i++)
                System.err.println("MSIDebug: " + origin[i] + ".." + size[i]);
        }
        // access the data
        int arrayIndex = 0;
        // Room for up to 10 dimensions; position holds the current index in each one, starting at
        // origin.
        int[] position = new int[10];
        for (int i = 0; i < nDims; i++)
            position[i] = origin[i];
        int filePix;
        boolean[] subArrBool = (boolean[]) this.subArray.pixels;
        // size holds inclusive end indices, so origin 2 with end 5 gives 4 columns. Data moves one
        // row of the last dimension at a time.
        int nSubArrCols = size[nDims - 1] - origin[nDims - 1] + 1;
        boolean[] subArrRowPix = new boolean[nSubArrCols];
        // Each pass seeks to the start of one row in the file and moves that row. The loop ends
        // once every element of the sub-array has been covered.
        while (arrayIndex < this.subArray.nArrayElts) {
            // calculate the offset in the file for the position
            filePix = PixArray.seekToPix(position,
                    raf,
                    offset,
                    PixelDataType.BINARY,
                    nDims,
                    dimSizes);

            // copy row of data to main array or from main array
            if (writeArray) {
                // The row is gathered into subArrRowPix first so that it can be written in one
                // call.
                for (int col = 0; col < nSubArrCols; col++)
                    subArrRowPix[col] = subArrBool[arrayIndex++];
                try {
                    Output.BooleanArray(subArrRowPix,
                            raf,
                            filePix);
                } catch (IOException ioe) {
                    // Write failures are reported with a hint that the image may be read-only.
                    throw new MultiSliceImageException("couldn't write pixels for Binary image: " + ioe.getMessage() + "; (read-only image?)");
                }
            } else {
                try {
                    Input.BooleanArray(raf,
                            subArrRowPix,
                            filePix);
                } catch (IOException ioe) {
                    throw new MultiSliceImageException("couldn't read pixels for Binary image: " + ioe.getMessage());
                }
                for (int col = 0; col < nSubArrCols; col++)
                    subArrBool[arrayIndex++] = subArrRowPix[col];
            }


            // increment second last position
            if (arrayIndex < this.subArray.nArrayElts) {
                // This is an odometer step, skipped after the last row. The second-last index
                // advances, and any index past its inclusive end is reset to its origin while the
                // index before it is carried. Index 0 is never reset; the element count ends the
                // loop instead.
                position[nDims - 2]++; // increment second-last position for inner-most rows
                for (int i = this.subArray.nDim - 2; i > 0; i--) {
                    if (position[i] > size[i]) {
                        position[i] = origin[i];
                        position[i - 1]++;
                    }
                }
            }
        }
    }
}
