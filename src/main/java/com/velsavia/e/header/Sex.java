package com.velsavia.e.header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enumeration of the possible patient sex values.
 */
enum Sex
{
    /**
     * Codes are the stored header ints; the short code is a separate one-letter display form.
     */
    F(1, "Female", "F"),
    M(2, "Male", "M"),
    O(3, "Other", "O"),
    /**
     * -19222 marks unset; its short code is "?".
     */
    UNDEFINED(-19222, "Undefined", "?");


    private final int code;
    private final String label;
    private final String shortCode;

    /**
     * Returns an array containing the possible sex values.
     *
     * @return an array containing the possible sex values.
     */
    public static Sex[] getAll()
    {
        // Cloned so that callers cannot change the array scanned by fromCode.
        return Sex.values().clone();
    } // getAll()


    Sex(final int code,
              final String label,
              final String shortCode)
    {
        this.code = code;
        this.label = label;
        this.shortCode = shortCode;
    } // constructor


    /**
     * Gets a Sex from an InputStream.
     *
     * @param in the input stream.
     *
     * @return the Sex.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static Sex readFrom(final DataInputStream in)
            throws IOException, InvalidCodeException
    {
        // Reads a 4-byte big-endian code; four bytes are consumed even when the code is invalid.
        return fromCode(in.readInt());
    } // readFrom(...)


    /**
     * Gets a Sex from a RandomAccessFile.
     *
     * @param raf the random access file.
     *
     * @return the Sex.
     *
     * @throws IOException          if there was an error reading from the file.
     * @throws InvalidCodeException if the code value is illegal.
     */
    static Sex readFrom(final RandomAccessFile raf)
            throws IOException, InvalidCodeException
    {
        return fromCode(raf.readInt());
    } // readFrom(...)


    /**
     * Gets a Sex from an integer code.
     *
     * @param code the code value.
     *
     * @return the Sex.
     *
     * @throws InvalidCodeException if the code value is illegal.
     */
    private static Sex fromCode(final int code)
            throws InvalidCodeException
    {
        // Unknown codes throw InvalidCodeException rather than returning null or UNDEFINED.
        for (Sex v : Sex.getAll())
            if (v.code == code)
                return v;
        throw new InvalidCodeException("illegal Sex code: " + code);
    } // fromCode(...)


    void write(final DataOutputStream out)
            throws IOException
    {
        // Writes the numeric code, not the label or short code, so that readFrom can parse it
        // back.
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


    /**
     * Returns the short code value. For 'Male' this returns "M".
     *
     * @return the short code value.
     */
    public String getShortCode()
    {
        // Used where a single character is wanted; UNDEFINED yields "?".
        return this.shortCode;
    } // getShortCode()


} // enum Sex
