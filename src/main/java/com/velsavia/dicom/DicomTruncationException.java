package com.velsavia.dicom;

/**
 * Reading is to stop here: the rest of the stream is to be dropped (for example, after an upper-bound tag).
 */
public class DicomTruncationException extends DicomException2
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public DicomTruncationException( String message )
   {
      // Extends DicomException2 directly, so a catch of DicomSocketException or DicomException
      // does not take it.
      super( message );
   }
}
