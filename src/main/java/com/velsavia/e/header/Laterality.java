package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible laterality values.
 */
enum Laterality
{
    /**
     * NO means no laterality and is distinct from UNDEFINED (-19222), which means the field is
     * unset.
     */
    L(1, "Left"),
    NO(2, "None"),
    R(3, "Right"),
    UNDEFINED(-19222, "Undefined");

    private final int code;
    private final String label;

    /**
     * Returns an array containing the possible laterality values.
     *
     * @return an array containing the possible laterality values.
     */
    public static Laterality[] getAll()
    {
        // A copy, so callers cannot alter the array used in the lookup.
        return Laterality.values().clone();
    } // getAll()


    Laterality(final int code,
               final String label)
    {
        this.code = code;
        this.label = label;
    } // constructor


    /**
     * Gets a Laterality from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the Laterality.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static Laterality readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Reads a 4-byte big-endian int; the stream moves four bytes even when the code is
        // rejected.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a Laterality from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the Laterality.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static Laterality readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a Laterality from an integer code value.
     *
     * @param code the code value.
     *
     * @return the Laterality.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    private static Laterality fromCode(final int code)
            throws InvalidCodeException
    {
        // A code not in the table raises InvalidCodeException; null is never returned.
        for (Laterality v : Laterality.getAll())
            if (v.code == code)
                return v;
        throw new InvalidCodeException("illegal Laterality code: " + code);
    } // fromCode(code)


    void write(final DataOutputStream out)
            throws IOException
    {
        // Writes the same code that readFrom matches, so writing then reading gives the same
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

} // enum Laterality
