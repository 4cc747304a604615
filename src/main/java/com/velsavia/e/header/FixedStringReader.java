package com.velsavia.e.header;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads fixed-length text fields of image headers.
 */
public final class FixedStringReader
{
    /**
     * Not to be instantiated.
     */
    private FixedStringReader()
    {
    } // constructor


    /**
     * Reads a text field of a fixed number of bytes from the current position.
     *
     * @param raf    the file.
     * @param length the number of bytes of the field.
     *
     * @return the text, up to its first NUL, with surrounding spaces removed.
     *
     * @throws IOException if the file ends before the field does.
     */
    public static String read(final RandomAccessFile raf, final int length)
            throws IOException
    {
        // A length of zero gives an empty string. A negative length fails here, before anything is
        // read.
        byte[] b = new byte[length];
        // All length bytes are always consumed, even after a NUL, so the next field starts at the
        // right place.
        raf.readFully(b);
        // The text ends at the first NUL byte, and the bytes after it are ignored.
        int end = 0;
        while (end < length && b[end] != 0)
            end++;
        // ISO-8859-1 maps each byte to one char, so decoding never fails. For example, "AB \0xyz"
        // with length 7 gives "AB".
        return new String(b, 0, end, StandardCharsets.ISO_8859_1).trim();
    } // read(...)


} // class FixedStringReader
