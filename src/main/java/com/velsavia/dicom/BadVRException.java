package com.velsavia.dicom;

/**
 * A value does not fit the Value Representation (VR) of its element, or the VR could not be determined.
 */
public class BadVRException extends DicomException
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public BadVRException( String message )
   {
      // The message is kept by the superclass and returned by getMessage.
      super( message );
   }
}
