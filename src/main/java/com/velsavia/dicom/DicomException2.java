package com.velsavia.dicom;

/**
 * The broadest DICOM error: a DICOM object or stream could not be read, written or exchanged.
 */
public class DicomException2 extends Exception
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public DicomException2( String message )
   {
      // Checked, so every DICOM error here must be declared or caught.
      super( message );
   }
}
