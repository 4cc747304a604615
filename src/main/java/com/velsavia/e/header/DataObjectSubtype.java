package com.velsavia.e.header;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to hold the data object subtype of an image header (a 4-byte big-endian code).
 */
class DataObjectSubtype
{
    /**
     * This field is not final, unlike the code of StorageMode, so it can be changed after reading.
     */
    int code;

    /**
     * Class constructor from a header; reads from the current position.
     *
     * @param raf a RandomAccessFile pointing to the field.
     *
     * @throws IOException if there was an error reading from the file.
     */
    DataObjectSubtype(final RandomAccessFile raf)
            throws IOException
    {
        // Reads four bytes big-endian and moves the position past them. A file that ends early
        // gives an EOFException.
        this.code = raf.readInt();
    } // constructor


    /**
     * Returns the subtype as a String.
     *
     * @return the subtype code as text, or "Undefined" for the unset value -19222.
     */
    @Override
    public String toString()
    {
        // For example, code 3 gives "subtype 3".
        return (this.code == -19222) ? "Undefined" : "subtype " + this.code;
    } // toString()


} // class DataObjectSubtype
