package com.velsavia.dicom;

/**
 * A date could not be read from its text.
 */
public class DateFormatException extends DicomException
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public DateFormatException( String message )
   {
      super( message );
   }
}
