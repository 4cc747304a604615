package com.velsavia.dicom;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * A DICOM file in the media storage format (PS3.10): a 128-byte preamble, "DICM", the file meta
 * information (group 0002, explicit VR little endian) and the data set in the transfer syntax the
 * meta information names.
 */
public class FileMeta extends DicomObject
{
   /**
    * The length of the preamble.
    */
   static final int PREAMBLE_LENGTH = 128;

   /**
    * The mark after the preamble.
    */
   static final String PREAMBLE_MARK = "DICM";

   /**
    * The transfer syntax UID tag (0002,0010).
    */
   static final DicomTag TRANSFER_SYNTAX_UID = DicomTag.getTag( (short) 0x0002, (short) 0x0010 );

   /**
    * Reads a DICOM file with file meta information.
    *
    * @param file               the file.
    * @param includePixelDataIn if true, keep the pixel data.
    * @throws FileNotFoundException if the file does not exist.
    * @throws DicomException2       if the file is not a DICOM file with file meta information.
    */
   public FileMeta( File file, Boolean includePixelDataIn )
           throws FileNotFoundException, DicomException2
   {
      try ( InputStream is = new FileInputStream( file ) )
      {
         // Only the element reads go through pis. The preamble is read from the same stream before
         // any pushback is used.
         PushbackInputStream pis = new PushbackInputStream( is, 4 );
         // readNBytes returns fewer bytes at end of file, so a short file fails the length test
         // below.
         byte[] preamble = is.readNBytes( PREAMBLE_LENGTH + PREAMBLE_MARK.length( ) );
         if ( preamble.length < PREAMBLE_LENGTH + 4 ||
              !PREAMBLE_MARK.equals( new String( preamble, PREAMBLE_LENGTH, 4, StandardCharsets.US_ASCII ) ) )
            throw new DicomException( "no DICOM preamble mark in " + file );
         DicomElement groupLength = new DicomElement( pis, Uid.EXPLICIT_VR_LITTLE_ENDIAN, DictionaryKind.DICOM,
                                                      null, null, StandardCharsets.US_ASCII );
         // The group length must come first, because it bounds how much of the stream is read as
         // meta information.
         if ( groupLength.tag.getGroup( ) != 2 || groupLength.tag.getElement( ) != 0 )
            throw new DicomException( "file meta information does not start with its group length" );
         this.insertElement( groupLength );
         this.readElements( pis, Uid.EXPLICIT_VR_LITTLE_ENDIAN, DictionaryKind.DICOM, null,
                            groupLength.getLongValue( ), Boolean.TRUE );
         DicomElement ts = this.getElement( TRANSFER_SYNTAX_UID );
         if ( ts == null || ts.getStringValue( ) == null )
            throw new DicomException( "file meta information has no transfer syntax" );
         Uid transferSyntax = Uid.of( ts.getStringValue( ), "transfer syntax" );
         if ( !transferSyntax.isTransferSyntax( ) || transferSyntax == Uid.DEFLATED_EXPLICIT_VR_LITTLE_ENDIAN )
            throw new DicomException( "transfer syntax " + transferSyntax + " is not supported" );
         // 4294967295 is 2^32−1, the largest 32-bit unsigned length.
         this.readElements( pis, transferSyntax, DictionaryKind.DICOM, null, 4294967295L, includePixelDataIn );
         this.filename = file.getPath( );
      }
      catch ( FileNotFoundException e )
      {
         throw e;
      }
      catch ( IOException e )
      {
         throw new DicomException( "could not read " + file + ": " + e.getMessage( ) );
      }
   }

   /**
    * Writes a DICOM object as a DICOM file: preamble, file meta information and the data set.
    *
    * @param os               the stream to write to; it is closed.
    * @param obj              the DICOM object.
    * @param transferSyntaxIn the transfer syntax of the data set.
    * @param parent           the component that owns the operation (unused: nothing is asked).
    * @return the number of bytes written.
    * @throws IOException if writing failed.
    */
   public static long write( OutputStream os, DicomObject obj, Uid transferSyntaxIn, Component parent )
           throws IOException
   {
      try
      {
         DicomObject meta = new DicomObject( );
         DicomElement sopClass = obj.getElement( DicomTag.SOP_CLASS_UID );
         DicomElement sopInstance = obj.getElement( DicomTag.SOP_INSTANCE_UID );
         // File meta information version, the two bytes 00 01.
         meta.insertElement( new DicomElement( DicomTag.getTag( (short) 2, (short) 0 ), 0 ) );
         meta.insertElement( new DicomElement( DicomTag.getTag( (short) 2, (short) 1 ), new byte[]{0, 1} ) );
         // Without a SOP class in the object, secondary capture is named, and without an instance
         // UID a new UID is made.
         meta.insertElement( new DicomElement( DicomTag.getTag( (short) 2, (short) 2 ),
                                               sopClass == null ? Uid.SECONDARY_CAPTURE_STORAGE.toString( ) : sopClass.getStringValue( ) ) );
         meta.insertElement( new DicomElement( DicomTag.getTag( (short) 2, (short) 3 ),
                                               sopInstance == null ? new Uid( ).toString( ) : sopInstance.getStringValue( ) ) );
         meta.insertElement( new DicomElement( TRANSFER_SYNTAX_UID, transferSyntaxIn ) );
         // Implementation class UID and version name identify this suite as the writer.
         meta.insertElement( new DicomElement( DicomTag.getTag( (short) 2, (short) 0x12 ), Uid.PRIVATE_ROOT + ".1" ) );
         meta.insertElement( new DicomElement( DicomTag.getTag( (short) 2, (short) 0x13 ), DictionaryKind.VELSAVIA.toString( ) ) );

         // The caller's object is not changed. Group 0002 is dropped from the copy so the data set
         // does not repeat the meta information.
         DicomObject data = (DicomObject) obj.clone( );
         for ( Iterator i = data.elements.iterator( ); i.hasNext( ); )
         {
            if ( ((DicomElementGroup) i.next( )).getGroup( ) == 2 )
               i.remove( );
         }
         // compressed pixel data can only be written in their own transfer syntax
         DicomElement pixels = data.getElement( DicomTag.PIXEL_DATA );
         // Encapsulated pixels are unencapsulated only when the target transfer syntax differs
         // from the object's own.
         if ( pixels != null && pixels.getValue( ) instanceof EncapsulatedPixels &&
              !transferSyntaxIn.equals( obj.getTransferSyntax( ) ) )
            data.unencapsulate( obj.getTransferSyntax( ) );
         try
         {
            // The preamble is 128 zero bytes, followed by "DICM".
            os.write( new byte[PREAMBLE_LENGTH] );
            os.write( PREAMBLE_MARK.getBytes( StandardCharsets.US_ASCII ) );
            // The count is 132 plus the meta bytes plus the data set bytes.
            long len = PREAMBLE_LENGTH + 4 + meta.write( os, Uid.EXPLICIT_VR_LITTLE_ENDIAN );
            return len + data.write( os, transferSyntaxIn );
         }
         finally
         {
            // The stream is closed even if writing fails.
            os.close( );
         }
      }
      catch ( BadVRException | CloneNotSupportedException e )
      {
         throw new IOException( "could not make the file meta information: " + e.getMessage( ) );
      }
   }
}
