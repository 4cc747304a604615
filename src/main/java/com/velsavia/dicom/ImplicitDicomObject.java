package com.velsavia.dicom;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A DICOM object read from a file that holds a bare data set in implicit VR little endian.
 */
public class ImplicitDicomObject extends DicomObject
{
   /**
    * Reads a file, keeping its pixel data.
    *
    * @param file the file.
    * @throws FileNotFoundException if the file does not exist.
    * @throws DicomException2       if the file is not an implicit VR data set.
    */
   public ImplicitDicomObject( File file )
           throws DicomException2, FileNotFoundException
   {
      // Pixel data are kept by default.
      this( file, Boolean.TRUE );
   }

   /**
    * Reads a file.
    *
    * @param file               the file.
    * @param includePixelDataIn if true, keep the pixel data.
    * @throws FileNotFoundException if the file does not exist.
    * @throws DicomException2       if the file is not an implicit VR data set.
    */
   public ImplicitDicomObject( File file, Boolean includePixelDataIn )
           throws DicomException2, FileNotFoundException
   {
      super( file, Uid.IMPLICIT_VR_LITTLE_ENDIAN, includePixelDataIn );
      // Reading that yields no elements is taken as not being an implicit VR data set, so an empty
      // file is rejected.
      if ( this.getElements( ).isEmpty( ) )
         throw new DicomException( file + " holds no implicit VR DICOM elements" );
      // The filename is set only once the object has been read and accepted.
      this.filename = file.getPath( );
   }
}
