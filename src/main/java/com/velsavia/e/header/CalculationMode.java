package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible calculation modes.
 */
enum CalculationMode
{
    /**
     * Codes are the stored header ints and must stay unique for fromCode to match correctly.
     */
    BSP(1, "BSP"),
    IRS(2, "IRS"),
    NONE(3, "NONE"),
    SUN(4, "SUN"),
    VAX(5, "VAX"),
    /**
     * -19222 is the unset marker and maps to UNDEFINED.
     */
    UNDEFINED(-19222, "Undefined");


    private final int code;
    private final String label;

    /**
     * Returns an array containing the possible calculation modes.
     *
     * @return an array containing the possible calculation modes.
     */
    public static CalculationMode[] getAll()
    {
        // A copy, so callers cannot alter the array that fromCode iterates.
        return CalculationMode.values().clone();
    } // getAll()


    CalculationMode(final int code,
                    final String label)
    {
        this.code = code;
        this.label = label;
    } // constructor


    /**
     * Gets a CalculationMode from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the CalculationMode.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static CalculationMode readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Reads a 4-byte big-endian int; the stream advances four bytes even when the code is
        // rejected.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a CalculationMode from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the CalculationMode.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static CalculationMode readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a CalculationMode from an integer code.
     *
     * @param code the code value.
     *
     * @return the CalculationMode.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    static CalculationMode fromCode(final int code)
            throws InvalidCodeException
    {
        // Linear scan; an unmatched code raises InvalidCodeException and never returns null.
        for (CalculationMode v : CalculationMode.getAll())
            if (v.code == code)
                return v;
        throw new InvalidCodeException("illegal CalculationModeS code: " + code);
    } // fromCode(...)


    void write(final DataOutputStream out)
            throws IOException
    {
        // Writes the same int that readFrom reads, so values round-trip.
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

} // enum CalculationMode
