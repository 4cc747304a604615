package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible Nucleus values.
 */
enum Nucleus
{
    /**
     * Each constant's code is the int stored in the header and must stay unique, since fromCode
     * returns the first match.
     */
    C(1, "Carbon"),
    F(2, "Fluorine"),
    H(3, "Hydrogen"),
    N(4, "Nitrogen"),
    NA(5, "Sodium"),
    P(6, "Phosphorus"),
    /**
     * -19222 marks an unset field and decodes to UNDEFINED instead of failing.
     */
    UNDEFINED(-19222, "Undefined");


    private final int code;
    private final String label;


    /**
     * Returns an array containing the possible nuclei.
     *
     * @return an array containing the possible nuclei.
     */
    public static Nucleus[] getAll()
    {
        // A copy is returned so callers cannot change the array that fromCode scans.
        return Nucleus.values().clone();
    } // getAll()


    Nucleus(final int code,
                      final String label)
    {
        this.code = code;
        this.label = label;
    } // constructor


    /**
     * Gets a Nucleus from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the Nucleus.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static Nucleus readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Consumes exactly four bytes, big-endian, even when the code turns out to be invalid.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a Nucleus from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the Nucleus.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static Nucleus readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a Nucleus from an integer code value.
     *
     * @param code the code value.
     *
     * @return the Nucleus.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    private static Nucleus fromCode(final int code)
            throws InvalidCodeException
    {
        // An unknown code throws InvalidCodeException; null is never returned.
        for (Nucleus v : Nucleus.getAll())
            if (v.code == code)
                return v;
        throw new InvalidCodeException("illegal Nucleus code: " + code);
    } // fromCode(code)


    /**
     * Writes the same 4-byte code that readFrom accepts, so values round-trip.
     */
    void write(final DataOutputStream out)
            throws IOException
    {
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

} // enum Nucleus
