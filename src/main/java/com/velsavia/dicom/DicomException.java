package com.velsavia.dicom;

/**
 * A DICOM error: bad or inconsistent content, such as an unreadable tag or an element out of order.
 */
public class DicomException extends DicomSocketException
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public DicomException( String message )
   {
      // Extends DicomSocketException, so a catch of that type also takes this one.
      super( message );
   }
}
