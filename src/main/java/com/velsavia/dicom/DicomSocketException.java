package com.velsavia.dicom;

/**
 * A DICOM error met while exchanging objects over an association (and the base of the errors the network code throws).
 */
public class DicomSocketException extends DicomException2
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public DicomSocketException( String message )
   {
      // A catch of DicomException2 also takes this type and DicomException, which extends it.
      super( message );
   }
}
