package com.velsavia.dicom;

/**
 * The end of a sequence (its delimitation item) was reached.
 */
public class SequenceEndException extends DicomException
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public SequenceEndException( String message )
   {
      // Being a DicomException, it is caught wherever DicomException is caught.
      super( message );
   }
}
