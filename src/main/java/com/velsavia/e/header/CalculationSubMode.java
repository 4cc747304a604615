package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible calculation sub-modes.
 */
enum CalculationSubMode
{
    /**
     * NONE has code 1 here while CalculationMode.NONE has code 3; codes are per enum and must not
     * be mixed up.
     */
    NONE(1, "NONE"),
    RP(2, "RP"),
    FL(3, "FL"),
    RACE(4, "RACE"),
    PCA(5, "PCA"),
    /**
     * -19222 marks an unset field; its label is lower-case, unlike the other enums.
     */
    UNDEFINED(-19222, "undefined");


    private final int    code;
    private final String label;

    /**
     * Returns an array containing the possible calculation sub-modes.
     *
     * @return an array containing the possible calculation sub-modes.
     */
    public static CalculationSubMode[] getAll()
    {
        // Cloned so that callers cannot change the array used in the code lookup.
        return CalculationSubMode.values().clone();
    } // getAll()


    CalculationSubMode(final int code,
                       final String label)
    {
        this.code = code;
        this.label = label;
    } // constructor


    /**
     * Gets a CalculationSubMode from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the CalculationSubMode.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static CalculationSubMode readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Reads one 4-byte big-endian int; the stream moves four bytes even when the code is
        // rejected.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a CalculationSubMode from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the CalculationSubMode.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static CalculationSubMode readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a CalculationSubMode from an integer code value.
     *
     * @param code the code value.
     *
     * @return the CalculationSubMode.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    private static CalculationSubMode fromCode(final int code)
            throws InvalidCodeException
    {
        // Linear search; codes must be unique or later constants become unreachable.
        for (CalculationSubMode v : CalculationSubMode.getAll())
            if (v.code == code)
                return v;
        // Any unlisted code, including 0, is rejected here.
        throw new InvalidCodeException("illegal CalculationSubMode code: " + code);
    } // fromCode(code)


    /**
     * Writes the stored code rather than the label, keeping it symmetric with readFrom.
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


} // enum CalculationSubMode
