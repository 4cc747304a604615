package com.velsavia.dicom;

/**
 * An element could not be added to, or found in, a group of elements.
 */
public class ElementException extends DicomException
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public ElementException( String message )
   {
      // Extends DicomException, so it is also a DicomSocketException and a DicomException2.
      super( message );
   }
}
