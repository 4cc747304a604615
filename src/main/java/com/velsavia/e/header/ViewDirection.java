package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible view directions.
 */
enum ViewDirection
{
    /**
     * Codes 1 to 6 are the stored header values; the enum order does not matter to the lookup,
     * only the codes do.
     */
    FEET(1, "Feet"),
    HEAD(2, "Head"),
    ATOP(3, "AtoP"),
    LTOR(4, "LtoR"),
    PTOA(5, "PtoA"),
    RTOL(6, "RtoL"),
    /**
     * -19222 stands for an unset direction and decodes to UNDEFINED rather than raising an error.
     */
    UNDEFINED(-19222, "Undefined");


    private final int code;
    private final String label;

    /**
     * Returns an array containing the view directions.
     *
     * @return an array containing the view directions.
     */
    public static ViewDirection[] getAll()
    {
        // Cloned so callers cannot alter the array that fromCode depends on.
        return ViewDirection.values().clone();
    } // getAll()


    ViewDirection(final int code,
                  final String label)
    {
        this.code = code;
        this.label = label;
    } // constructor


    /**
     * Gets a ViewDirection from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the ViewDirection.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static ViewDirection readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Reads a 4-byte big-endian code; the pointer advances four bytes whether or not the code
        // is valid.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a ViewDirection from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the ViewDirection.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static ViewDirection readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a ViewDirection from an integer code value.
     *
     * @param code the code value.
     *
     * @return the ViewDirection.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    private static ViewDirection fromCode(final int code)
            throws InvalidCodeException
    {
        // An unknown code throws InvalidCodeException instead of returning null.
        for (ViewDirection v : ViewDirection.getAll())
            if (v.code == code)
                return v;
        throw new InvalidCodeException("illegal ViewDirection code: " + code);
    } // fromCode(code)


    void write(final DataOutputStream out)
            throws IOException
    {
        // Writes the same int that fromCode matches, so writing then reading gives the same
        // constant.
        out.writeInt(this.code);
    } // write(...)


    /**
     * Returns the code values as human-readable String.
     *
     * @return the code values as human-readable String.
     */
    @Override
    public String toString()
    {
        return this.label;
    } // toString()

} // enum ViewDirection
