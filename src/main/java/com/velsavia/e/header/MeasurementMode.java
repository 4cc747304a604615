package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible measurement modes.
 */
enum MeasurementMode
{
    /**
     * Each constant's code is the int stored in the header; readFrom maps it back by linear
     * search, so codes must stay unique.
     */
    ADJU(1, "Adjust"),
    EXAM(2, "Exam"),
    TEST(3, "Test"),
    /**
     * -19222 is the header's marker for an unset field; it decodes to UNDEFINED instead of
     * failing.
     */
    UNDEFINED(-19222, "Undefined");


    private final int code;
    private final String label;


    MeasurementMode(final int code,
                    final String label)
    {
        this.code = code;
        this.label = label;
    } // constructor


    /**
     * Returns an array containing the possible measurement modes.
     *
     * @return an array containing the possible measurement modes.
     */
    public static MeasurementMode[] getAll()
    {
        // The clone keeps callers from altering the array that fromCode iterates.
        return MeasurementMode.values().clone();
    } // getAll()


    /**
     * Gets a MeasurementMode from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the MeasurementMode.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static MeasurementMode readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Reads one 4-byte big-endian int, so the stream advances exactly four bytes whether or
        // not the code is valid.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a MeasurementMode from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the MeasurementMode.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static MeasurementMode readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a MeasurementMode from an integer code value.
     *
     * @param code the code value.
     *
     * @return the MeasurementMode.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    static MeasurementMode fromCode(final int code)
            throws InvalidCodeException
    {
        // A linear scan is enough for so few constants; any code not listed raises
        // InvalidCodeException instead of returning null.
        for (MeasurementMode v : MeasurementMode.getAll())
            if (v.code == code)
                return v;
        throw new InvalidCodeException("illegal MeasurementModeM code: " + code);
    } // fromCode(...)


    /**
     * Writes the same 4-byte code that readFrom accepts, so a write followed by a read returns
     * this constant.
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
        // The label is for display only; the stored code is the value that gets written back.
        return this.label;
    } // toString()

} // enum MeasurementMode
