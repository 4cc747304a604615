package com.velsavia.genesis;

import com.velsavia.e.header.FixedStringReader;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the fixed-length text fields of a Genesis header, through {@link FixedStringReader}.
 */
final class RawFieldReader
{
   /**
    * Not to be instantiated.
    */
   private RawFieldReader()
   {
   }

   /**
    * Reads a text field of a fixed number of bytes from the current position.
    *
    * @param f      the file.
    * @param length the number of bytes of the field.
    * @return the text, up to its first NUL, trimmed.
    * @throws IOException if the file ends first.
    */
   static String readString(RandomAccessFile f, int length)
      throws IOException
   {
      // All reading is done by FixedStringReader.read; this class adds no checks of its own.
      return FixedStringReader.read(f, length);
   }
}
