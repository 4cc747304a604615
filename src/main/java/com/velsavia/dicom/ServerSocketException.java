package com.velsavia.dicom;

/**
 * The DICOM server socket could not be opened or used.
 */
public class ServerSocketException extends DicomSocketException
{
   /**
    * Creates the exception with a message.
    *
    * @param message the detail message.
    */
   public ServerSocketException( String message )
   {
      // Being a DicomSocketException, it is caught by any handler of DicomSocketException.
      super( message );
   }
}
