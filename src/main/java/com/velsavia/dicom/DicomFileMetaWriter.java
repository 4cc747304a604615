package com.velsavia.dicom;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a DICOM object as a DICOM file, in explicit VR little endian, through {@link FileMeta}.
 */
public final class DicomFileMetaWriter
{
   /**
    * Not to be instantiated.
    */
   private DicomFileMetaWriter( )
   {
   }

   /**
    * Writes a DICOM object as a DICOM file.
    *
    * @param os  the stream to write to; it is closed.
    * @param obj the DICOM object.
    * @return the number of bytes written.
    * @throws IOException if writing failed.
    */
   public static long write( OutputStream os, DicomObject obj )
           throws IOException
   {
      // FileMeta.write closes the stream even if writing fails. No parent component is passed,
      // since nothing is asked of the user.
      return FileMeta.write( os, obj, Uid.EXPLICIT_VR_LITTLE_ENDIAN, null );
   }
}
