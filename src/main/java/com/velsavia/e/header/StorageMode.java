package com.velsavia.e.header;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to hold the storage mode of a data set (a 4-byte big-endian code).
 */
final class StorageMode
{
    /**
     * The code is final and the constructor is private, so a StorageMode is fixed once it is read.
     */
    final int code;

    /**
     * The only way to get an instance is readFrom.
     */
    private StorageMode(final int code)
    {
        this.code = code;
    } // constructor


    /**
     * Gets a StorageMode from a RandomAccessFile; reads from the current position.
     *
     * @param raf the random access file.
     *
     * @return the StorageMode.
     *
     * @throws IOException if there was an error reading from the file.
     */
    static StorageMode readFrom(final RandomAccessFile raf)
            throws IOException
    {
        // Reads four bytes big-endian and moves the position past them. A file that ends early
        // gives an EOFException.
        return new StorageMode(raf.readInt());
    } // readFrom(...)


    /**
     * Returns the storage mode as a String.
     *
     * @return the code as text, or "Undefined" for the unset value -19222.
     */
    @Override
    public String toString()
    {
        // For example, code 2 gives "2".
        return (this.code == -19222) ? "Undefined" : Integer.toString(this.code);
    } // toString()


} // class StorageMode
