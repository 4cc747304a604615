package com.velsavia.dicom;

import com.velsavia.anonymise.AnonymousDefaults;
import com.velsavia.io.ByteSwap;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.multisliceimage.MostLikePlane;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.InfoItem;
import com.velsavia.util.InfoList;
import com.velsavia.util.InfoListException;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

/**
 * Class for holding a DICOM object in memory.
 */

public class DicomObject implements Cloneable
{
   /**
    * Tolerance for comparing float values.
    */
   private static final float TOLERANCE = 1E-3F;

   /**
    * For formatting date strings in infolist.
    */
   public final static java.text.DateFormat DATE_FORMAT = java.text.DateFormat.getDateInstance( java.text.DateFormat.MEDIUM );

   /**
    * The default transfer syntax.
    */
   static final Uid DEFAULT_TRANSFER_SYNTAX = Uid.IMPLICIT_VR_LITTLE_ENDIAN;

   /**
    * This object's elements.
    */
   List elements = new ArrayList( 1 );

   /**
    * The Transfer Syntax of the InputStream which formed this DICOM Object.
    */
   private Uid transferSyntax = null;

   /**
    * Has pixel data been found?
    */
   private boolean pixelDataFound = false;

   /**
    * Has this object been anonymised?
    */
   private boolean anonymised = false;

   /**
    * Number of bytes read.
    */
   private int bytesRead = 0;

   /**
    * The character set being used by this object. This is determined by the presence and content of the
    * Specific Character Set element.
    */
   private java.nio.charset.Charset charset = CharacterSet.DEFAULT.getCharset( );

   /**
    * The filename from which this object was read.
    */
   protected String filename = "unknown";

   /**
    * Constructs a new <code>DicomObject</code> without any elements.
    */
   public DicomObject()
   {
   }

   /**
    * Constructs a new <code>DicomObject</code> from a file, for default transfer Syntax.
    *
    * @param filenameIn the name of the file to read
    * @throws DicomException2      if an error occurred parsing the DICOM object
    * @throws FileNotFoundException if the file could not be found
    */
   public DicomObject( String filenameIn )
           throws DicomException2, FileNotFoundException
   {
      this( new File( filenameIn ), Boolean.TRUE );
   }

   /**
    * Constructs a new <code>DicomObject</code> from a file, for default transfer Syntax.
    *
    * @param includePixelDataIn ignored; the pixel data are always loaded.
    * @param filenameIn         the name of the file to read
    * @throws DicomException2      if an error occurred parsing the DICOM object
    * @throws FileNotFoundException if the file could not be found
    */
   public DicomObject( String filenameIn, Boolean includePixelDataIn )
           throws DicomException2, FileNotFoundException
   {
      this( new File( filenameIn ) );
   }

   /**
    * Constructs a new <code>DicomObject</code> from a file, for default transfer Syntax.
    *
    * @param fileIn the File to read
    * @throws DicomException2      if an error occurred parsing the DICOM object
    * @throws FileNotFoundException if the file could not be found
    */
   public DicomObject( File fileIn )
           throws DicomException2, FileNotFoundException
   {
      this( fileIn, Boolean.TRUE );
   }

   /**
    * Constructs a new <code>DicomObject</code> from a file of given Transfer Syntax.
    *
    * @param infileIn   the file containing the DICOM object
    * @param transferSyntaxIn the Transfer Syntax in which the DICOM object is encoded
    * @throws DicomException2      if an error occurred parsing the DICOM object
    * @throws FileNotFoundException if the file could not be found
    */
   public DicomObject( File infileIn,
                       Uid transferSyntaxIn )
           throws DicomException2, FileNotFoundException
   {
      FileInputStream is = new FileInputStream( infileIn );
      try
      {
         // The pushback buffer of 4 bytes lets the element reader peek at a tag and push it back.
         PushbackInputStream pis = new PushbackInputStream( is, 4 );
         // 4294967295 is the largest unsigned 32-bit length, used here as a limit meaning read to
         // the end.
         this.readElements( pis, transferSyntaxIn, DictionaryKind.DICOM, null, 4294967295L, Boolean.TRUE );
      }
      finally
      {
         // The stream is closed even when parsing throws. An error on close is ignored.
         if ( is != null )
         {
            try
            {
               is.close();
            }
            catch ( IOException ignored )
            {
            }
         }
      }
   }

   /**
    * Constructs a new <code>DicomObject</code> from a file of given Transfer Syntax.
    *
    * @param imagefileIn              the file containing the DICOM object
    * @param transferSyntaxIn         The Transfer Syntax in which the DICOM object is encoded
    * @param includePixelDataElementIn if true, load image pixel data; if false, only load the image description.
    * @throws DicomException2      if an error occurred parsing the DICOM object
    * @throws FileNotFoundException if the file could not be found
    */
   public DicomObject( File imagefileIn,
                       Uid transferSyntaxIn,
                       Boolean includePixelDataElementIn )
           throws DicomException2, FileNotFoundException
   {
      FileInputStream is = new FileInputStream( imagefileIn );
      try
      {
         PushbackInputStream pis = new PushbackInputStream( is, 4 );
         this.readElements( pis, transferSyntaxIn, DictionaryKind.DICOM, null, 4294967295L, includePixelDataElementIn );
      }
      finally
      {
         if ( is != null )
         {
            try
            {
               is.close();
            }
            catch ( IOException ignored )
            {
            }
         }
      }
   }

   /**
    * Constructs a new <code>DicomObject</code> from a file.
    * Attempts to read the DICOM Object using each of three Transfer Syntaxes in turn.
    *
    * @param infileIn                 the file containing the DICOM object
    * @param includePixelDataElementIn if true, load image pixel data; if false, only load the image description.
    * @throws DicomException2      if an error occurred parsing the DICOM object
    * @throws FileNotFoundException if the file could not be found
    */
   public DicomObject( File infileIn,
                       Boolean includePixelDataElementIn )
           throws DicomException2, FileNotFoundException
   {
      // first of all, check that the file is long enough to be a DICOM object
      if ( infileIn.length( ) < 10 )
         throw new DicomException2( "file is too short to contain a DICOM Object" );

      // check whether the file holds File Meta data (brief check)
      boolean isFileMeta = false;
      RandomAccessFile raf = null;
      try
      {
         raf = new RandomAccessFile( infileIn, "r" );
         // A Part 10 file has a 128-byte preamble followed by "DICM". Such a file is read through
         // FileMeta, which takes the transfer syntax from the file meta information.
         raf.seek( 128 );
         byte[] dicmBuf = new byte[4];
         raf.readFully( dicmBuf );
         isFileMeta = new String( dicmBuf ).compareTo( "DICM" ) == 0;
      }
      catch ( IOException ignored )
      {
      }
      finally
      {
         if ( raf != null )
         {
            try
            {
               raf.close();
            }
            catch ( IOException ignored )
            {
            }
         }
      }

      if ( isFileMeta )
      {
         FileMeta fileMeta = new FileMeta( infileIn, includePixelDataElementIn );
         // the file meta information (group 0002) describes the file, not the data set
         this.elements = fileMeta.elements;
         if ( !this.elements.isEmpty( ) && ((DicomElementGroup) this.elements.get( 0 )).getGroup( ) == 2 )
            this.elements.remove( 0 );
         this.transferSyntax = ((DicomObject) fileMeta).transferSyntax;
         this.pixelDataFound = ((DicomObject) fileMeta).pixelDataFound;
         this.bytesRead = ((DicomObject) fileMeta).bytesRead;
         return;
      }

      // The transfer syntaxes are tried in a fixed order: explicit little, implicit little, then
      // explicit big. The first one that parses without a DicomException2 wins, so a file that
      // parses under more than one syntax takes the earlier one.
      DicomObject dcmObj = null;
      try
      {
         dcmObj = new DicomObject( infileIn, Uid.EXPLICIT_VR_LITTLE_ENDIAN, includePixelDataElementIn );
         dcmObj.transferSyntax = Uid.EXPLICIT_VR_LITTLE_ENDIAN;
      }
      catch ( DicomException2 e1 )
      {
         dcmObj = null;
      }
      if ( dcmObj == null )
      {
         try
         {
            dcmObj = new DicomObject( infileIn, Uid.IMPLICIT_VR_LITTLE_ENDIAN, includePixelDataElementIn );
            dcmObj.transferSyntax = Uid.IMPLICIT_VR_LITTLE_ENDIAN;
         }
         catch ( DicomException2 e2 )
         {
            dcmObj = null;
         }
      }
      if ( dcmObj == null )
      {
         try
         {
            dcmObj = new DicomObject( infileIn, Uid.EXPLICIT_VR_BIG_ENDIAN, includePixelDataElementIn );
            dcmObj.transferSyntax = Uid.EXPLICIT_VR_BIG_ENDIAN;
         }
         catch ( DicomException2 e3 )
         {
            // Only the last failure is reported. The messages from the earlier attempts are
            // discarded.
            throw new DicomException2( "not a DICOM file" );
         }
      }
      // The fields are copied from the temporary object, because a constructor cannot replace
      // itself. charset and filename keep this object's defaults.
      this.elements = dcmObj.elements;
      this.transferSyntax = dcmObj.transferSyntax;
      this.pixelDataFound = dcmObj.pixelDataFound;
      this.bytesRead = dcmObj.bytesRead;
   } // infileIn constructor

   /**
    * Constructs a new <code>DicomObject</code> from a url.
    *
    * @param urlIn              the url to read
    * @param transferSyntaxIn the Transfer Syntax of the url contents
    * @throws DicomException2         if an error occured parsing the url contents
    * @throws IOException            if an input/output error occurred accessing the url
    * @throws MalformedURLException if the urls protocol or path is not supported
    */
   public DicomObject( URL urlIn,
                       Uid transferSyntaxIn )
           throws MalformedURLException, IOException, DicomException2
   {
      this( new PushbackInputStream( urlIn.openStream( ), 4 ), transferSyntaxIn, Boolean.TRUE );
   }

   /**
    * Constructs a new <code>DicomObject</code> from a url.
    *
    * @param urlIn                    the url to read
    * @param transferSyntaxIn         The Transfer Syntax in which the DICOM object is encoded
    * @param includePixelDataElementIn if true, load image pixel data; if false, only load the image description.
    * @throws IOException            if an input/output error occurred accessing the url
    * @throws DicomException2         if an error occured parsing the url contents
    * @throws MalformedURLException  if the urls protocol or path is not supported
    */
   public DicomObject( URL urlIn,
                       Uid transferSyntaxIn,
                       Boolean includePixelDataElementIn )
           throws IOException, MalformedURLException, DicomException2
   {
      this( urlIn.openStream( ), transferSyntaxIn, includePixelDataElementIn );
   }

   /**
    * Constructs a new <code>DicomObject</code> from an <code>InputStream</code>.
    *
    * @param is                  the <code>InputStream</code> to read from
    * @param transferSyntaxIn the Transfer Syntax for this stream
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   public DicomObject( InputStream is,
                       Uid transferSyntaxIn )
           throws DicomException2
   {
      this( is, transferSyntaxIn, DictionaryKind.DICOM, null, 4294967295L, Boolean.TRUE );
   }

   /**
    * Constructs a new <code>DicomObject</code> from an <code>InputStream</code>.
    *
    * @param includePixelDataElementIn if true, load image pixel data; if false, only load the image description.
    * @param is                       the <code>InputStream</code> to read from
    * @param transferSyntaxIn         the Transfer Syntax for this stream
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   public DicomObject( InputStream is,
                       Uid transferSyntaxIn,
                       Boolean includePixelDataElementIn )
           throws DicomException2
   {
      this( is, transferSyntaxIn, DictionaryKind.DICOM, null, 4294967295L, includePixelDataElementIn );
   }

   /**
    * Constructs a new <code>DicomObject</code> from an <code>InputStream</code>.
    *
    * @param is                   the <code>InputStream</code> to read from
    * @param transferSyntaxIn       the Transfer Syntax for this stream
    * @param defaultDictionaryKindIn the Dicom dictionary to use
    * @param delimiterIn              the tag at which reading should stop. If null, reading stops when the end of the
    *                                 stream is reached.
    * @param lengthIn                 the maximum number of bytes to read from the <code>InputStream</code>.
    * @param includePixelDataElementIn if true, load image pixel data; if false, only load the image description.
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   public DicomObject( InputStream is,
                       Uid transferSyntaxIn,
                       DictionaryKind defaultDictionaryKindIn,
                       DicomTag delimiterIn,
                       long lengthIn,
                       Boolean includePixelDataElementIn )
           throws DicomException2
   {
      this.readElements( new PushbackInputStream( is, 4 ),
                         transferSyntaxIn,
                         defaultDictionaryKindIn,
                         delimiterIn,
                         lengthIn,
                         includePixelDataElementIn );
   } // InputStream constructor

   /**
    * Constructs a new <code>DicomObject</code> from an <code>InputStream</code>.
    *
    * @param is             the <code>InputStream</code> to read from
    * @param transferSyntaxIn the Explicit Transfer Syntax for this <code>DicomObject</code>.
    * @param delimiterIn    the tag at which reading should stop. If null, reading stops when the end of the
    *                       stream is reached.
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   public DicomObject( InputStream is,
                       Uid transferSyntaxIn,
                       DicomTag delimiterIn )
           throws DicomException2
   {
      this( new PushbackInputStream( is, 4 ),
            transferSyntaxIn,
            DictionaryKind.DICOM,
            delimiterIn,
            4294967295L,
            Boolean.TRUE );
   } // InputStream constructor

   /**
    * Constructs a new <code>DicomObject</code> from an <code>InputStream</code>.
    *
    * @param is                  the <code>InputStream</code> to read from
    * @param transferSyntaxIn the Explicit Transfer Syntax for this <code>DicomObject</code>.
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   DicomObject( InputStream is,
                       Uid transferSyntaxIn,
                       DictionaryKind defaultDictionaryKindIn )
           throws DicomException2
   {
      this( new PushbackInputStream( is, 4 ), transferSyntaxIn, defaultDictionaryKindIn, null, 4294967295L, Boolean.TRUE );
   } // InputStream constructor


   /**
    * Constructs a new <code>DicomObject</code> from a <code>PushbackInputStream</code> known to contain Explicit
    * Transfer Syntax data.
    *
    * @param is             the <code>InputStream</code> to read from
    * @param transferSyntaxIn the Transfer Syntax for this stream
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   DicomObject( PushbackInputStream is,
                       Uid transferSyntaxIn,
                       DictionaryKind defaultDictionaryKindIn )
           throws DicomException2
   {
      this.readElements( is, transferSyntaxIn, defaultDictionaryKindIn, null, 4294967295L, Boolean.TRUE );
   } // PushbackInputStream constructor


   /**
    * Constructs a new <code>DicomObject</code> from a <code>PushbackInputStream</code> known to contain Explicit
    * Transfer Syntax data.
    *
    * @param is                   the <code>InputStream</code> to read from
    * @param transferSyntaxIn       the Transfer Syntax for this stream
    * @param delimiterElementTagIn the tag at which reading should stop. If null reading stops when the end of the
    *                              stream is reached.
    * @throws DicomException2 if an error occurred parsing the DICOM object
    */
   DicomObject( PushbackInputStream is,
                       Uid transferSyntaxIn,
                       DicomTag delimiterElementTagIn )
           throws DicomException2
   {
      this.readElements( is,
                         transferSyntaxIn,
                         DictionaryKind.DICOM,
                         delimiterElementTagIn,
                         4294967295L,
                         Boolean.TRUE );
   } // PushbackInputStream constructor


   /**
    * Constructs a new <code>DicomObject</code> from a <code>FileMeta</code>.
    *
    * @param file the <code>FileMeta</code> to read from
    */
   public DicomObject( FileMeta file )
   {
      Iterator i = file.elements.iterator( );
      while ( i.hasNext( ) )
      {
         elements.add( i.next( ) );
      }
      this.pixelDataFound = file.hasPixelData( );
      this.charset = file.getCharset( );
      this.transferSyntax = ((DicomObject) file).transferSyntax;
   }

   /**
    * Reads the stream and populates this object.
    *
    * @param isIn                   the PushbackInputStream to read from.
    * @param transferSyntaxIn       the Transfer Syntax to be used.
    * @param defaultDictionaryKindIn the Dicom dictionary to use
    * @param delimiterElementTagIn  the Dicom Element tag at which to stop reading.  If null, reading stops at the
    *                               end of the InputStream.
    * @param numBytesIn             the approximate number of bytes which should be read from the InputStream. Note that
    *                               this is *only* approximate.  It does not guarantee that only the first numBytesstream
    *                               bytes will be read. <p>Reading will stop on reaching the end of the InputStream, or
    *                               on reading the specified delimiting Dicom Element Tag, whichever comes first.
    * @param includePixelDataElementIn if true, load image pixel data; if false, only load the image description.
    * @throws DicomException2 if a parsing error occurred
    */
   void readElements( PushbackInputStream isIn,
                      Uid transferSyntaxIn,
                      DictionaryKind defaultDictionaryKindIn,
                      DicomTag delimiterElementTagIn,
                      long numBytesIn,
                      Boolean includePixelDataElementIn
   )
           throws DicomException2
   {
      // The syntax is recorded before reading, so it is set even if reading stops early.
      this.transferSyntax = transferSyntaxIn;

      DicomElement e = null;
      DicomTag prevElementTag = null;
      try
      {
         // The limit is checked only between elements, so one element may take bytesRead past
         // numBytesIn.
         while ( this.bytesRead < numBytesIn )
         {
            e = new DicomElement( isIn,
                                  transferSyntaxIn,
                                  defaultDictionaryKindIn,
                                  prevElementTag,
                                  delimiterElementTagIn,
                                  this.charset );

            // bytesRead counts the length of each element as reported by getLength().
            this.bytesRead += e.getLength( );

            // only record the pixel element if the pixel data are wanted
            if ( e.tag == DicomTag.PIXEL_DATA )
            {
               // pixelDataFound is set even when the element is dropped, so hasPixelData() stays
               // true and readPixelData() knows to read the file again.
               this.pixelDataFound = true;
               if ( includePixelDataElementIn )
                  this.insertElement( e );
            }
            else if ( e.tag == DicomTag.ITEM_DELIMITATION_ITEM ) // stop at item delimitation tags
            {
               // An item delimitation tag ends this nested data set. The exception is caught below
               // and treated as a normal stop.
               throw new DicomTruncationException( "item delimitation element " + e + " found" );
            }
            else
            {
               this.insertElement( e );
            }
            // The delimiter element is stored before returning, so the caller finds it in the
            // list. A null delimiter never matches.
            if ( e.tag.equals( delimiterElementTagIn ) )
               return;

            // remember this tag for implicit VR lookup
            prevElementTag = e.tag;

            // check for change of character set
            if ( e.tag == DicomTag.SPECIFIC_CHARACTER_SET )
            {
               try
               {
                  // The new charset applies to every element read after this one. If the charset
                  // is not supported, the previous one stays in use.
                  CharacterSet charset = CharacterSet.fromElement( e );
                  this.charset = charset.getCharset( );
               }
               catch ( java.nio.charset.UnsupportedCharsetException ignored )
               {
               }
            }
         } // while more elements to be found
      }
      catch ( DicomTruncationException ignored )
      {
      }
      catch ( EOFException e3 )
      {
         // ignore possible truncation problem
      }
      catch ( IOException e4 )
      {
         // Other I/O errors become parse errors, and any elements already read remain in the list.
         throw new DicomException2( "unexpected input error: " + e4.getMessage( ) );
      }
      catch ( DicomException2 e5 )
      {
         throw e5;
      }

   } // readElements

   // -------------- getter methods ----------------------------------

   /**
    * Gets the transfer syntax this DicomObject was read with.
    *
    * @return the transfer syntax, or null if the object was not read from a stream.
    */
   Uid getTransferSyntax( )
   {
      return this.transferSyntax;
   }

   /**
    * Gets the number of bytes read when this DicomObject was constructed.

    * @return the number of bytes read.
    */
   int getBytesRead( )
   {
      return this.bytesRead;
   }


   /**
    * Writes this <code>DicomObject</code> to an <code>OutputStream</code>, using default transfer syntax.
    *
    * @param os the OutputStream to write to
    * @return the number of bytes written
    * @throws IOException if an I/O error occurred
    */
   public long write( OutputStream os )
           throws IOException
   {
      return this.write( os, Uid.EXPLICIT_VR_LITTLE_ENDIAN );
   }

   /**
    * Writes this <code>DicomObject</code> to an <code>OutputStream</code>.
    *
    * @param os             the OutputStream to write to
    * @param transferSyntaxIn the Transfer Syntax to write the DicomObject in.
    * @return the number of bytes written
    * @throws IOException if an I/O error occurred
    */
   public long write( OutputStream os,
                      Uid transferSyntaxIn )
           throws IOException
   {
      // Only UIDs that name a transfer syntax are accepted, so element encoding is always defined.
      if ( !transferSyntaxIn.isTransferSyntax( ) )
         throw new IOException( transferSyntaxIn.toString( ) +
                                                 " is not a valid transfer syntax" );
      long len = 0;
      try
      {
         Iterator i = this.elements.iterator( );
         while ( i.hasNext( ) )
         {
            DicomElementGroup element = (DicomElementGroup) i.next( );
            // Each group writes itself using this object's charset. The byte count returned is the
            // sum over all groups.
            len += element.write( os, transferSyntaxIn, this.charset );
         }
      }
      catch ( DicomSocketException e )
      {
         // Socket exceptions are rewrapped so callers deal with only IOException.
         throw new IOException( e.getMessage( ) );
      }
      return len;
   }

   /**
    * Gets the first (and only) element of a given tag from this DicomObject.
    *
    * @param tagIn the Dicom tag of the element required
    * @return the Dicom element with the given tag, or null if no such element was found in this object.
    */
   public DicomElement getElement( DicomTag tagIn )
   {
      Iterator i = this.elements.iterator( );
      while ( i.hasNext( ) )
      {
         DicomElementGroup g = (DicomElementGroup) i.next( );
         // The elements are grouped by group number, and each group is asked for the tag. The
         // first group with a matching number decides the result.
         if ( g.getGroup( ) == tagIn.getGroup( ) )
            return g.getElement( tagIn ); // only return the first one of the same tag
      }
      return null;
   }

   /**
    * Adds or replaces a Dicom element in this DicomObject, from short data.
    *
    * @param tagIn     the Dicom tag for the element
    * @param byteArray the short array to go into the element
    * @param bigEndian true if each short is stored with its least significant byte first; false if each short is
    *                  stored with its most significant byte first.
    * @throws BadVRException if the Value Representation of the element could not be determied.
    */
   void putShortElement( DicomTag tagIn,
                         short[] byteArray,
                         boolean bigEndian
   )
           throws BadVRException
   {
      // Each short becomes two bytes. When bigEndian is true the low byte comes first.
      byte[] b = new byte[byteArray.length * 2];
      for ( int ib = 0; ib < byteArray.length; ib++ )
      {
         if ( bigEndian )
         {
            b[2 * ib] = (byte) (byteArray[ib] & 0xFF);
            b[2 * ib + 1] = (byte) (byteArray[ib] >> 8);
         }
         else
         {
            b[2 * ib] = (byte) (byteArray[ib] >> 8);
            b[2 * ib + 1] = (byte) (byteArray[ib] & 0xFF);
         }
      }
      this.putBytes( tagIn, b );
   }

   /**
    * Adds or replaces a Dicom element in this DicomObject.
    *
    * @param tagIn        the Dicom tag for the element
    * @param objectArrayIn the object array to go into the element
    * @param bigEndian    passed on for short data; see {@link #putShortElement}.
    * @throws BadVRException if the Value Representation of the element could not be determied.
    */
   void putElement( DicomTag tagIn,
                    Object objectArrayIn,
                    boolean bigEndian )
           throws BadVRException
   {
      if ( objectArrayIn instanceof byte[] )
         this.putBytes( tagIn, (byte[]) objectArrayIn ); // Other Bytes or Unknown
      else if ( objectArrayIn instanceof short[] )
         this.putShortElement( tagIn, (short[]) objectArrayIn, bigEndian ); // Other Words
   } // putElement()

   /**
    * Adds or replaces a Dicom element in this DicomObject, setting the Value from a <code>byte</code> array.
    * <p>It is assumed that the given <code>byte</code> array contains only one item of data for the tag.
    *
    * @param tagIn   the Dicom tag for the element
    * @param byteArray the byte array to go into the element
    * @throws BadVRException if the Value Representation of the element could not be determied.
    */
   void putBytes( DicomTag tagIn,
                  byte[] byteArray
   )
           throws BadVRException
   {
      this.addElement( new DicomElement( tagIn, byteArray ) );
   }

   /**
    * Adds or replaces a Dicom element in this DicomObject.
    * <p>It is assumed that the given long contains only one item of data for the tag.
    *
    * @param tagIn the Dicom tag for the element
    * @param num   the long to go into the element
    * @throws BadVRException if the Value Representation of the element could not be determied.
    */
   void putLong( DicomTag tagIn,
                 long num )
           throws BadVRException
   {
      this.addElement( new DicomElement( tagIn, num ) );
   }

   /**
    * Adds an element to this DicomObject.
    * <p>If the element already exists as a group, and but the tag is different, then the element is added to the group.
    * If the tag is the same, then the existing element is replaced.
    *
    * <p>If the element does not exist as a group, then it is inserted in the correct position in this object.
    *
    * @param elementIn the Dicom element to be added.
    */
   public void addElement( DicomElement elementIn )
   {
      this.insertElement( elementIn );
   }

   /**
    * Inserts an element into the group with the same group number, creating the group if necessary.
    *
    * @param e the Dicom element to be inserted.
    */
   public void insertElement( DicomElement e )
   {
      DicomTag tagIn = e.tag;
      // iterate down the elements
      for ( int i = this.elements.size( ) - 1; i >= 0; i-- )
      {
         DicomElementGroup eg = (DicomElementGroup) this.elements.get( i );
         if ( eg.getGroup( ) == tagIn.getGroup( ) )
         {
            try
            {
               // If a group with the same number exists, the element is added there, or replaces
               // an element with the same tag. A failure is only logged, and the element is then
               // dropped.
               eg.addElement( e );
            }
            catch ( ElementException e1 )
            {
               DebugOptions.println( "DCM", "error in DCMObject.addElement(): " + e1.getMessage( ) );
            }
            return;
         }
         if ( eg.getGroup( ) < tagIn.getGroup( ) )
         {
            // create a new group, and insert it
            DicomElementGroup newEg = new DicomElementGroup( e );
            // The new group goes just after the first lower-numbered group, which keeps the list
            // in ascending order.
            this.elements.add( i + 1, newEg );
            return;
         }
      }
      // got to the end of the list. Add it at the beginning.
      DicomElementGroup newEg = new DicomElementGroup( e );
      // No group is lower than the new one, so it becomes the first.
      this.elements.add( 0, newEg );
   }

   /**
    * Gets elements contained in this object.
    *
    * @return the <code>List</code> of DicomElements.
    */
   public List getElements( )
   {
      // The result is a new flat list across all groups. Changing it does not change this object.
      List list = new ArrayList( );
      Iterator i = this.elements.iterator( );
      while ( i.hasNext( ) )
      {
         DicomElementGroup g = (DicomElementGroup) i.next( );
         list.addAll( g.getElements( ) );
      }
      return list;
   }

   /**
    * Finds and returns the identification element of this program's private data in a specified group, adding it
    * if necessary.
    *
    * @param groupTagIn the Dicom tag which is the even group tag for the private data.
    * @return the identification element of the private data, creating it if necessary.
    * @throws DicomSocketException if there are no more free elements in the given group.
    */
   DicomElement reservePrivateElement( DicomTag groupTagIn )
           throws DicomSocketException
   {
      short group = (short) groupTagIn.getGroup( ); // even group number
      try
      {
         // Private creator slots run from 0x10 to 0xFE. The first empty slot is claimed, unless a
         // slot already holds this program's identifier.
         for ( short ie = 0x10; ie < 0xFF; ++ie )
         {
            DicomTag eTag = DicomTag.getTag( group, ie );
            DicomElement element = this.getElement( eTag );
            if ( element == null )
            {
               // create it, and return it
               DicomElement newEle = new DicomElement( eTag,
                                                       VR.LONG_STRING,
                                                       DictionaryKind.VELSAVIA.toString( ),
                                                       "Example Imaging Company Identification Code" );
               this.insertElement( newEle );
               return newEle;
            }
            else if ( element.getStringValue( ).compareTo( DictionaryKind.VELSAVIA.toString( ) ) == 0 )
               return element; // found our private group
         }
      }
      catch ( BadVRException e )
      {
         assert false : e.getMessage( );
      }

      // if we get to here, there is no room in the private group
      throw new DicomException( "could not reserve private elements in group " +
                                   DicomTag.groupToString( group ) + "; no space" );
   }

   /**
    * Finds a private DicomElement.
    *
    * @param groupTagIn the Dicom tag which is the even group tag for the private group in which to look for the element.
    * @param elementIn  the element number within the private group.
    * @return the DicomElement, or null if not found.
    */
   DicomElement findPrivateElement( DicomTag groupTagIn,
                                    DicomTag elementIn
   )
   {
      short group = (short) groupTagIn.getGroup( ); // even group number
      for ( short ie = 0x10; ie < 0xFF; ++ie )
      {
         DicomElement element = this.getElement( DicomTag.getTag( group, ie ) );
         if ( element != null )
         {
            // Both sides are trimmed, because string values can carry trailing padding.
            if ( element.getStringValue( ).trim( ).compareTo( DictionaryKind.VELSAVIA.toString( ).trim( ) ) == 0 )
            {
               // The private element number is the creator slot in the high byte and the element's
               // low byte. For example, slot 0x10 and element 0x01 give 0x1001.
               DicomTag privateTag = DicomTag.getTag( (short) (element.tag.getGroup( ) & 0xFFFF),
                                               (short) (((element.tag.getElementNumber( ) & 0xFFFF) << 8) |
                                                                       (elementIn.getElementNumber( ) & 0xFF))
               ); // two bytes
               return this.getElement( privateTag );
            }
         }
      }
      return null;
   }

   /**
    * Computes the total number of bytes in this DicomObject data set, in a given transfer syntax.
    *
    * @param transferSyntaxIn the transfer syntax.
    * @return the total number of bytes required to store this object.
    * @throws DicomSocketException if the length could not be computed.
    */
   public int computeLength( Uid transferSyntaxIn
   )
           throws DicomSocketException
   {
      int len = 0;
      Iterator i = this.elements.iterator( );
      while ( i.hasNext( ) )
      {
         DicomElementGroup g = (DicomElementGroup) i.next( );
         // This must use the same charset as write(), or the computed length will not match the
         // bytes written.
         len += g.computeLength( transferSyntaxIn, this.charset );
      }
      return len;
   }

   /**
    * Sets the character set which this object uses.
    *
    * @param charsetIn the new character set.
    */
   public void setCharset( java.nio.charset.Charset charsetIn )
   {
      this.charset = charsetIn;
   }

   /**
    * Gets the character set which this object uses.
    *
    * @return the character set used.
    */
   public java.nio.charset.Charset getCharset( )
   {
      return this.charset;
   }

   /**
    * Converts this DICOM object to a String description.
    *
    * @return the description.
    */
   @Override
   public String toString( )
   {
      StringBuilder sb = new StringBuilder( );
      Iterator i2 = this.elements.iterator( );
      while ( i2.hasNext( ) )
      {
         DicomElementGroup g = (DicomElementGroup) i2.next( );
         sb.append( g.toString( ) );
      }
      return sb.toString( );
   } // toString()


   // --------------------------------------------- Getters -------------------------------

   /**
    * Just a reference to the underlying pixel data.
    */
   private Object cachedPixels = null;

   /**
    * Gets the pixel data as a one-dimensional <code>Object</code> array.
    * <p>The data type of the <code>Object</code> will depend on the pixel data type, as given by {@link
    * #getPixelDataType getPixelDataType()}.
    *
    * @return the pixel data.
    * @throws InvalidImageException if the pixel data could not be returned, due to a problem with the data format.
    */
   public Object getPix( )
           throws InvalidImageException
   {
      // The pixels are decoded once and cached, and later calls return the same array.
      // clearPixelCache() forces the next call to decode again.
      if ( this.cachedPixels == null )
      {
         synchronized ( this )
         {
            this.cachedPixels = this.readPixelData( );
         }
      }
      return this.cachedPixels;
   } // getPix()

   /**
    * Clears the cached pixel data.
    */
   public synchronized void clearPixelCache( )
   {
      this.cachedPixels = null;
   } // clearPixelCache()

   /**
    * Gets a slice of pixel data.
    *
    * @param sliceIn the index of the slice (first slice is 0).
    * @return the single slice pixel data.
    * @throws InvalidImageException if the pixel data could not be returned, due to a problem with the data format.
    */
   public Object getSlice( int sliceIn )
           throws InvalidImageException
   {
      Object pix = this.getPix( );
      PixelDataType pdt = this.getPixelDataType( );
      int sliceSize = this.getNCols( ) * this.getNRows( );
      // The slice is copied into a fresh buffer of nCols * nRows values, taken from offset sliceIn
      // * sliceSize in the full pixel array.
      Object slicePixels = pdt.getPixels( (Object) null, sliceSize );
      return pdt.copyPixels( pix, sliceSize * sliceIn, slicePixels );
   } // getSlice()

   /**
    * Reads the pixel data from a DICOM object.
    *
    * @return a single Object array containing the image data.
    * @throws InvalidImageException if the pixel data could not be returned, due to a problem with the data format.
    */
   private Object readPixelData( )
           throws InvalidImageException
   {
      // The byte order comes from the transfer syntax the object was read with, so transferSyntax
      // must be set before pixels are read.
      final ByteOrder byteOrder = this.transferSyntax.getByteOrder( );

      long maxValue = 0;

      // The slope and intercept are fetched once and used on every value below. (1, 0) means no
      // rescale is applied.
      float[] RSIs = getRescaleSlopeIntercept( );
      float RS = RSIs[0];
      float RI = RSIs[1];

      try
      {
         int bitsAllocated = this.getBitsAllocated( );
         int samplesPerPixel = this.getSamplesPerPixel( );
         int pixelRepresentation = this.getPixelRepresentation( );
         PhotometricInterpretation pi = PhotometricInterpretation.getInstance( this );
         int nRows = this.getNRows( );
         int nCols = this.getNCols( );
         int nSlices = this.getNSlices( );
         this.getNFrames( );
         // Negative dimensions are rejected here so that the array sizes computed below can never
         // be negative.
         if ( nCols < 0 || nRows < 0 || nSlices < 0 || samplesPerPixel < 0 )
            throw new InvalidImageException( "invalid image dimensions: " + nCols + "x" + nRows + "x" + nSlices +
                                             "; samples per pixel=" + samplesPerPixel );
         // The factors are widened to long before multiplying, so the check below sees the true
         // product rather than a wrapped int.
         final long nPixelsLong = (long) nCols * (long) nRows * (long) nSlices;
         // The product of the dimensions and samples per pixel must fit in an int, because the
         // pixel buffers below are Java arrays. For example, 4096 x 4096 x 200 x 3 exceeds
         // Integer.MAX_VALUE and is rejected.
         if ( nPixelsLong * (long) samplesPerPixel > Integer.MAX_VALUE )
            throw new InvalidImageException( "image dimensions are too large: " + nCols + "x" + nRows + "x" +
                                             nSlices + "; samples per pixel=" + samplesPerPixel );
         int nPixels = (int) nPixelsLong;
         int nValues = nPixels * samplesPerPixel;

         // If the pixel element was not kept during reading (includePixelData false), the file is
         // read again in full below.
         DicomElement e = this.getElement( DicomTag.PIXEL_DATA ); // the DICOM pixel data element
         if ( e == null )
         {
            // not a normal DICOM pixel element - check for Rice compressed pixels
            e = this.getElement( DicomTag.RICE_PIXEL_DATA ); // the DICOM Rice pixel data element
            if ( e != null )
               throw new InvalidImageException( "uncompression of Rice compressed pixels data is not implemented" );
            // re-read the file - the pixels were not kept when reading
            try
            {
               DicomObject d;
               // Only the two subclasses know how to read their file again. A plain DicomObject
               // cannot reload its pixels.
               if ( this instanceof ExplicitDicomObject )
                  d = new ExplicitDicomObject( new File( this.getFilename( ) ), Boolean.TRUE );
               else if ( this instanceof ImplicitDicomObject )
                  d = new ImplicitDicomObject( new File( this.getFilename( ) ), Boolean.TRUE );
               else
                  throw new InvalidImageException( "could not load image pixel data from disk" );
               e = d.getElement( DicomTag.PIXEL_DATA );
               if ( e == null )
                  throw new InvalidImageException( "pixel data not present" );
            }
            catch ( DicomException2 e2 )
            {
               throw new InvalidImageException( "pixel data not present (" + e2.getMessage( ) + ")" );
            }
            catch ( java.io.FileNotFoundException e3 )
            {
               throw new InvalidImageException( "corrupt image pixel data" );
            }
         }

         // compressed pixel data are decoded first, replacing the element
         if ( e.getValue( ) instanceof EncapsulatedPixels )
         {
            this.unencapsulate( this.transferSyntax );
            e = this.getElement( DicomTag.PIXEL_DATA );
         }

         // e is now pointing at the real pixel data element

         byte[] bytes = e.getBytes( byteOrder );
         long npixbytes = bytes.length;

         // recalculate nValues to take account of compression mode
         switch ( pi )
         {
            case YBR_FULL_422:
               // In YBR_FULL_422, two pixels share one Cb/Cr pair, so there are 4 stored bytes per
               // 2 pixels instead of 6. For example, 100 pixels with 3 samples give 300 values
               // before and 200 after.
               nValues = nValues * 4 / 6;
               break;
            case YBR_PARTIAL_420:
               // In YBR_PARTIAL_420, four pixels share one Cb/Cr pair, so there are 6 stored bytes
               // per 4 pixels instead of 12. This halves the value count.
               nValues = nValues * 6 / 12;
               break;

         }

         // The element must hold at least bitsAllocated * nValues / 8 bytes. Extra trailing bytes
         // are allowed. The product is formed in long arithmetic, so large images cannot overflow
         // int here.
         if ( (long) bitsAllocated * (long) nValues / 8 >
                 npixbytes )
            throw new InvalidImageException( "mismatch in number of image bytes" +
                                                     Startup.NEW_LINE +
                                                     "number expected=" +
                                                     (long) bitsAllocated * (long) nValues / 8 +
                                                     "; number in image=" + npixbytes );

         int planarConfig = this.getPlanarConfiguration( );

         String errString = Integer.toString( bitsAllocated ) + " bits per pixel" + "; " +
                                    Integer.toString( samplesPerPixel ) + " samples per pixel " + "; " +
                                    "pixel repr=" + Integer.toString( pixelRepresentation ) +
                                    "; photometric interpretation=" + pi + "; planar config=" +
                                    planarConfig + " is not implemented";
         switch ( samplesPerPixel )
         {
            case 1:
               switch ( pi )
               {
                  case MONOCHROME1:
                  case MONOCHROME2:
                     Object pixels = null;
                     switch ( bitsAllocated )
                     {
                        case 8:
                           short[] ubyteBuf = new short[nValues];
                           if ( pixelRepresentation == 0 ) // unsigned 8 bit
                           {
                              for ( int ip = 0; ip < nValues; ip++ )
                              {
                                 // make the bytes unsigned as they were read in as signed
                                 final int signedByte = bytes[ip];
                                 final int unsignedByte = signedByte & 0xFF;
                                 ubyteBuf[ip] = (short) unsignedByte;
                              }
                           }
                           else
                           {   // signed 8 bit
                              for ( int ip = 0; ip < nValues; ip++ )
                              {
                                 ubyteBuf[ip] = bytes[ip];
                              }
                           }
                           pixels = ubyteBuf;
                           break;
                        case 12:
                           short[] pix12 = new short[nValues];
                           // Each group of eight 12-bit values fills exactly 12 bytes (96 bits),
                           // so only whole groups are unpacked. The count is capped both by the
                           // bytes present and by nValues / 8. For example, 100 values in 150
                           // bytes give min(1200 / 96, 12) = 12 groups, so 96 values are unpacked
                           // and the last 4 stay zero.
                           int npix = (int) Math.min( (npixbytes * 8) / 96, nValues / 8 ); // number of groups of eight 12 bit pixels to read
                           for ( int ip = 0; ip < npix; ip++ )
                           {
                              byte v0;
                              byte v1;
                              byte v2;
                              byte v3;
                              byte v4;
                              byte v5;
                              byte v6;
                              byte v7;
                              byte v8;
                              byte v9;
                              byte v10;
                              byte v11;
                              // Each group starts 12 bytes after the previous one, because one
                              // group is eight values of 12 bits.
                              int b = ip * 12;
                              if ( byteOrder.equals( ByteOrder.LITTLE_ENDIAN ) )
                              {
                                 v0 = bytes[b + 0];
                                 v1 = bytes[b + 1];
                                 v2 = bytes[b + 2];
                                 v3 = bytes[b + 3];
                                 v4 = bytes[b + 4];
                                 v5 = bytes[b + 5];
                                 v6 = bytes[b + 6];
                                 v7 = bytes[b + 7];
                                 v8 = bytes[b + 8];
                                 v9 = bytes[b + 9];
                                 v10 = bytes[b + 10];
                                 v11 = bytes[b + 11];
                              }
                              else // big endian
                              {
                                 // For big-endian data each 4-byte word is reversed, so v0..v11
                                 // end up in the same little-endian order that the unpacking below
                                 // expects.
                                 v0 = bytes[b + 3];
                                 v1 = bytes[b + 2];
                                 v2 = bytes[b + 1];
                                 v3 = bytes[b + 0];
                                 v4 = bytes[b + 7];
                                 v5 = bytes[b + 6];
                                 v6 = bytes[b + 5];
                                 v7 = bytes[b + 4];
                                 v8 = bytes[b + 11];
                                 v9 = bytes[b + 10];
                                 v10 = bytes[b + 9];
                                 v11 = bytes[b + 8];
                              }
                              // The first value takes its high nibble from the low nibble of v1
                              // and its low byte from v0. For example, v0 = 0x34 and v1 = 0x?2
                              // give 0x234.
                              final short s1 = (short) ((v1 & 0x0F) << 8);
                              //
                              short s2 = v0;
                              // A byte with its top bit set widens to a negative short, so it is
                              // masked back to 0..255 before the OR. Without the mask the sign
                              // bits would spread into the high nibble.
                              if ( s2 < 0 )
                              {
                                 s2 |= 0x80;
                                 s2 &= 0xFF;
                              }
                              final short s3 = (short) (s1 | s2);
                              //
                              pix12[ip * 8] = s3;
                              // The second value takes its high eight bits from v2 and its low
                              // nibble from the high nibble of v1. For example, v2 = 0xAB and v1 =
                              // 0xC? give 0xABC.
                              final short s4 = (short) ((v2 & 0xFF) << 4);
                              final short s5 = (short) ((v1 & 0xF0) >>> 4);
                              final short s6 = (short) (s4 | s5);
                              //
                              pix12[(ip * 8) + 1] = s6;
                              final short s7 = (short) ((v4 & 0x0F) << 8);
                              //
                              short s8 = v3;
                              if ( s8 < 0 )
                              {
                                 s8 |= 0x80;
                                 s8 &= 0xFF;
                              }
                              final short s9 = (short) (s7 | s8);
                              pix12[ip * 8 + 2] = s9;
                              //
                              final short s10 = (short) ((v5 & 0xFF) << 4);
                              final short s11 = (short) ((v4 & 0xF0) >>> 4);
                              final short s12 = (short) (s10 | s11);
                              pix12[(ip * 8) + 3] = s12;
                              //
                              final short s13 = (short) ((v7 & 0x0F) << 8);
                              //
                              short s14 = v6;
                              if ( s14 < 0 )
                              {
                                 s14 |= 0x80;
                                 s14 &= 0xFF;
                              }
                              final short s15 = (short) (s13 | s14);
                              pix12[(ip * 8) + 4] = s15;
                              //
                              final short s16 = (short) ((v8 & 0xFF) << 4);
                              final short s17 = (short) ((v7 & 0xF0) >>> 4);
                              final short s18 = (short) (s16 | s17);
                              pix12[(ip * 8) + 5] = s18;
                              //
                              final short s19 = (short) ((v10 & 0x0F) << 8);
                              //
                              short s20 = v9;
                              if ( s20 < 0 )
                              {
                                 s20 |= 0x80;
                                 s20 &= 0xFF;
                              }
                              final short s21 = (short) (s19 | s20);
                              pix12[(ip * 8) + 6] = s21;
                              //
                              final short s22 = (short) ((v11 & 0xFF) << 4);
                              final short s23 = (short) ((v10 & 0xF0) >>> 4);
                              final short s24 = (short) (s22 | s23);
                              pix12[(ip * 8) + 7] = s24;
                           } // for each of the 12 bit pixels
                           pixels = pix12;
                           break;
                        case 16:
                           short[] pix16 = ByteSwap.Short( bytes, nValues, byteOrder );
                           final int bitsStored = this.getBitsStored( );
                           // Unsigned 16-bit data that uses all 16 bits can exceed
                           // Short.MAX_VALUE, so it is widened to int. This matches
                           // PixelDataType.INT from getPixelDataType().
                           if ( pixelRepresentation == 0 && bitsStored == 16 ) // unsigned 16 bit with all used
                           {
                              // use ints in this case
                              int[] pix16u = new int[nValues];
                              for ( int ip = 0; ip < nValues; ip++ )
                              {
                                 // make the values unsigned as they were read in as signed
                                 pix16u[ip] = pix16[ip] & 0x00FFFF;

                                 // Rescaling happens per value and the result is rounded. This
                                 // branch returns before the shared short rescale below, so the
                                 // slope and intercept are never applied twice.
                                 if ( RS != 1.0f || RI != 0.0f )
                                 {
                                    pix16u[ip] = Math.round( ((float) pix16u[ip] * RS) + RI );
                                 }
                              }
                              pixels = pix16u;
                              // This returns early, because the short[] rescale loop below would
                              // fail on an int[].
                              return pixels;
                           }
                           else
                           {
                              // signed 16 bit
                              pixels = pix16;
                              break;
                           }
                        default:
                           throw new InvalidImageException( errString );
                     } // switch(bitsPerPixel)

                     // Scaled values are rounded and then narrowed to short, so results outside
                     // -32768..32767 wrap.
                     if ( RS != 1.0f || RI != 0.0f )
                     {
                        short[] pixShorts = (short[]) pixels;
                        for ( int ip = 0; ip < nValues; ip++ )
                           pixShorts[ip] = (short) Math.round( ((float) pixShorts[ip] * RS) + RI );
                     }
                     return pixels;

                  case PALETTE_COLOR:
                     // get the red LUT descriptor
                     e = this.getElement( DicomTag.RED_PALETTE_LUT_DESCRIPTOR );
                     if ( e == null )
                        throw new InvalidImageException( "lookup description (red) not present" );
                     long[] buf = e.getLongValues( );
                     if ( buf.length != 3 ) //
                        throw new InvalidImageException( "bad lookup description (red)" );
                     // A count of 0 in the first descriptor value stands for 65536 entries,
                     // because 65536 does not fit in the 16-bit field.
                     int red_lut_0_max = (int) buf[0]; // number of entries in the red lut
                     if ( red_lut_0_max < 0 )
                        throw new InvalidImageException( "bad lookup description (red): " +
                                                         red_lut_0_max + " entries" );
                     else if ( red_lut_0_max == 0 )
                        red_lut_0_max = 65536;
                     // This pixel value maps to LUT entry 0. The pixel value minus this offset
                     // gives the LUT index.
                     final int red_lut_first_mapped = (int) buf[1]; // pixel value mapped to the first lut entry
                     final int red_lut_bits_per_entry = (int) buf[2]; // number of significant bits in LUT entries

                     // get the green LUT descriptor
                     e = this.getElement( DicomTag.GREEN_PALETTE_LUT_DESCRIPTOR );
                     if ( e == null )
                        throw new InvalidImageException( "lookup description (green) not present" );
                     buf = e.getLongValues( );
                     if ( buf.length != 3 ) //
                        throw new InvalidImageException( "bad lookup description (green)" );
                     // The green and blue descriptors must give the same entry count as red,
                     // because one index is used across all three tables.
                     if ( (buf[0] == 0 ? 65536 : buf[0]) != red_lut_0_max )
                        throw new InvalidImageException( "bad lookup description (green): bad number of entries" );

                     // get the blue LUT descriptor
                     e = this.getElement( DicomTag.BLUE_PALETTE_LUT_DESCRIPTOR );
                     if ( e == null )
                        throw new InvalidImageException( "lookup description (blue) not present" );
                     buf = e.getLongValues( );
                     if ( buf.length != 3 ) //
                        throw new InvalidImageException( "bad lookup description (blue)" );
                     if ( (buf[0] == 0 ? 65536 : buf[0]) != red_lut_0_max )
                        throw new InvalidImageException( "bad lookup description (blue): bad number of entries" );

                     // get the red LUT data
                     e = this.getElement( DicomTag.RED_PALETTE_LUT_DATA );
                     if ( e == null )
                        throw new InvalidImageException( "lookup data (red) not present" );
                     long[] red_lut = e.getLongValues( );
                     if ( red_lut.length != red_lut_0_max )
                        throw new InvalidImageException( "bad lookup data (red): expected " +
                                                               red_lut_0_max + " entries; got " + red_lut.length );

                     // get the green LUT data
                     e = this.getElement( DicomTag.GREEN_PALETTE_LUT_DATA );
                     if ( e == null )
                        throw new InvalidImageException( "lookup data (green) not present" );
                     long[] green_lut = e.getLongValues( );
                     if ( green_lut.length != red_lut_0_max )
                        throw new InvalidImageException( "bad lookup data (green): expected " +
                                                               red_lut_0_max + " entries; got " + green_lut.length );

                     // get the blue LUT data
                     e = this.getElement( DicomTag.BLUE_PALETTE_LUT_DATA );
                     if ( e == null )
                        throw new InvalidImageException( "lookup data (blue) not present" );
                     long[] blue_lut = e.getLongValues( );
                     if ( blue_lut.length != red_lut_0_max )
                        throw new InvalidImageException( "bad lookup data (blue): expected " +
                                                               red_lut_0_max + " entries; got " + blue_lut.length );

                     // convert LUT values to 8 bit
                     int rshift = red_lut_bits_per_entry - 8;
                     byte[] red_lut_8 = new byte[red_lut_0_max];
                     byte[] green_lut_8 = new byte[red_lut_0_max];
                     byte[] blue_lut_8 = new byte[red_lut_0_max];
                     for ( int i = 0; i < red_lut_0_max; i++ )
                     {
                        red_lut_8[i] = (byte) ((red_lut[i] >> rshift) & 0xFF);
                        green_lut_8[i] = (byte) ((green_lut[i] >> rshift) & 0xFF);
                        blue_lut_8[i] = (byte) ((blue_lut[i] >> rshift) & 0xFF);
                     }

                     // now we have the LUT, create the RGB image
                     if ( (long) nValues * 3L > Integer.MAX_VALUE )
                        throw new InvalidImageException( "image dimensions are too large: " + nCols + "x" +
                                                         nRows + "x" + nSlices );
                     final byte[] rgbBuf = new byte[nValues * 3];

                     short[] shortpix = null;
                     switch ( bitsAllocated )
                     {
                        case 8:
                           break;
                        case 16:
                           shortpix = ByteSwap.Short( bytes, nValues, byteOrder );
                           for ( int ip = 0; ip < nValues; ip++ )
                           {
                              // Only the low byte of each 16-bit palette index is kept. Indices
                              // above 255 therefore map to the same entries as their low byte.
                              bytes[ip] = (byte) (shortpix[ip] & 0xFF);
                           }
                           break;
                        default:
                           throw new InvalidImageException( errString );
                     }


                     for ( int ip = 0; ip < nValues; ip++ )
                     {
                        int val = bytes[ip] & 0xFF; // make unsigned
                        // Indices at or below the first mapped value take entry 0. Indices at or
                        // past the table end take the last entry, so the lookup never goes out of
                        // range.
                        if ( val - red_lut_first_mapped <= 0 )
                        {
                           rgbBuf[ip * 3 + 0] = red_lut_8[0]; // left out of lookup range
                           rgbBuf[ip * 3 + 1] = green_lut_8[0];
                           rgbBuf[ip * 3 + 2] = blue_lut_8[0];
                        }
                        else if ( val - red_lut_first_mapped >= red_lut_0_max )
                        {
                           rgbBuf[ip * 3 + 0] = red_lut_8[red_lut_0_max - 1]; // left out of lookup range
                           rgbBuf[ip * 3 + 1] = green_lut_8[red_lut_0_max - 1];
                           rgbBuf[ip * 3 + 2] = blue_lut_8[red_lut_0_max - 1];
                        }
                        else
                        {
                           rgbBuf[ip * 3 + 0] = red_lut_8[val - red_lut_first_mapped];
                           rgbBuf[ip * 3 + 1] = green_lut_8[val - red_lut_first_mapped];
                           rgbBuf[ip * 3 + 2] = blue_lut_8[val - red_lut_first_mapped];
                        }
                     }
                     return rgbBuf;

                  default:
                     throw new InvalidImageException( errString );
               } // switch( photometric )

            case 3:
            case 4:
               switch ( bitsAllocated )
               {
                  case 8:
                     if ( pixelRepresentation != 0 ) // unsigned only
                        throw new InvalidImageException( "pixel representation=" +
                                                         pixelRepresentation + " (signed byte) is not implemented for " + samplesPerPixel + " samples per pixel images" );
                     else
                     {
                        switch ( pi )
                        {
                           case YBR_FULL_422:
                              byte[] newBytes = new byte[nPixels * 3];
                              // Each 4-byte group Y1 Y2 Cb Cr gives two RGB pixels (6 output
                              // bytes) that share one chroma pair.
                              for ( int i = 0; i < (nPixels / 2); i++ )
                              {
                                 ColourConverter cc = new ColourConverter( bytes[i * 4], bytes[i * 4 + 2], bytes[i * 4 + 3] );

                                 Color c = cc.toColor( );
                                 newBytes[i * 6 + 0] = (byte) (c.getRed( ) & 0xFF);
                                 newBytes[i * 6 + 1] = (byte) (c.getGreen( ) & 0xFF);
                                 newBytes[i * 6 + 2] = (byte) (c.getBlue( ) & 0xFF);

                                 cc = new ColourConverter( bytes[i * 4 + 1], bytes[i * 4 + 2], bytes[i * 4 + 3] );
                                 c = cc.toColor( );
                                 newBytes[i * 6 + 3] = (byte) (c.getRed( ) & 0xFF);
                                 newBytes[i * 6 + 4] = (byte) (c.getGreen( ) & 0xFF);
                                 newBytes[i * 6 + 5] = (byte) (c.getBlue( ) & 0xFF);
                              }
                              bytes = newBytes;
                              break;
                           case YBR_PARTIAL_420:
                              newBytes = new byte[nPixels * 3];
                              // Each 6-byte group Y1 Y2 Y3 Y4 Cb Cr gives two pixels on this row
                              // and two pixels one row further on (offset nCols * 3).
                              for ( int i = 0; i < nPixels / 4; i++ )
                              {
                                 final int o = i * 6 + (i / (nCols / 2)) * nCols * 3;
                                 ColourConverter cc = new ColourConverter( bytes[i * 6 + 0],
                                                                           bytes[i * 6 + 4],
                                                                           bytes[i * 6 + 5] );
                                 Color c = cc.toColor( );
                                 newBytes[o + 0] = (byte) (c.getRed( ) & 0xFF);
                                 newBytes[o + 1] = (byte) (c.getGreen( ) & 0xFF);
                                 newBytes[o + 2] = (byte) (c.getBlue( ) & 0xFF);

                                 cc = new ColourConverter( bytes[i * 6 + 1], bytes[i * 6 + 4], bytes[i * 6 + 5] );
                                 c = cc.toColor( );
                                 newBytes[o + 3] = (byte) (c.getRed( ) & 0xFF);
                                 newBytes[o + 4] = (byte) (c.getGreen( ) & 0xFF);
                                 newBytes[o + 5] = (byte) (c.getBlue( ) & 0xFF);

                                 cc = new ColourConverter( bytes[i * 6 + 2], bytes[i * 6 + 4], bytes[i * 6 + 5] );
                                 c = cc.toColor( );
                                 newBytes[o + nCols * 3 + 0] = (byte) (c.getRed( ) & 0xFF);
                                 newBytes[o + nCols * 3 + 1] = (byte) (c.getGreen( ) & 0xFF);
                                 newBytes[o + nCols * 3 + 2] = (byte) (c.getBlue( ) & 0xFF);

                                 cc = new ColourConverter( bytes[i * 6 + 3], bytes[i * 6 + 4], bytes[i * 6 + 5] );
                                 c = cc.toColor( );
                                 newBytes[o + nCols * 3 + 3] = (byte) (c.getRed( ) & 0xFF);
                                 newBytes[o + nCols * 3 + 4] = (byte) (c.getGreen( ) & 0xFF);
                                 newBytes[o + nCols * 3 + 5] = (byte) (c.getBlue( ) & 0xFF);
                              }
                              bytes = newBytes;
                              break;

                           case RGB:
                              // all OK
                              break;
                           case HSV:
                              for ( int ip = 0; ip < nPixels; ip++ )
                              {
                                 Color c = Color.getHSBColor( bytes[ip * 3],
                                                              bytes[ip * 3 + 1],
                                                              bytes[ip * 3 + 2] );
                                 bytes[ip * 3] = (byte) (c.getRed( ) & 0xFF);
                                 bytes[ip * 3 + 1] = (byte) (c.getGreen( ) & 0xFF);
                                 bytes[ip * 3 + 2] = (byte) (c.getBlue( ) & 0xFF);
                              }
                              break;
                           case YBR_RCT:
                              for ( int ip = 0; ip < nPixels; ip++ )
                              {
                                 ColourConverter cc = new ColourConverter( bytes[ip * 3 + 0], bytes[ip * 3 + 1], bytes[ip * 3 + 2] );
                                 Color c = cc.toColor( );
                                 bytes[ip * 3 + 0] = (byte) (c.getRed( ) & 0xFF);
                                 bytes[ip * 3 + 1] = (byte) (c.getGreen( ) & 0xFF);
                                 bytes[ip * 3 + 2] = (byte) (c.getBlue( ) & 0xFF);
                              }
                              break;
                           default:
                              throw new InvalidImageException( "DICOM photoemtric interpretation " +
                                                               pi + " is not implemented" );
                        } // switch photometric interpretation

                        switch ( planarConfig )
                        {
                           case 0: // samples already interlaced
                              return bytes;

                           // The planar layout is RRR..GGG..BBB.., with each plane nPixels long.
                           // The loop rewrites it as RGBRGB.. to match the interlaced type
                           // reported by getPixelDataType().
                           case 1: // samples in separate planes - interlace them
                              byte[] newBytes = new byte[bytes.length];
                              for ( int i = 0; i < nPixels; i++ )
                              {
                                 newBytes[3 * i] = bytes[i];
                                 newBytes[3 * i + 1] = bytes[i + nPixels];
                                 newBytes[3 * i + 2] = bytes[i + 2 * nPixels];
                              } // for each pixel
                              bytes = newBytes;
                              return bytes;

                           default:
                              throw new InvalidImageException( "DICOM planar configuration " +
                                                               planarConfig + " is not implemented" );
                        } // switch( planar config )
                     } // else bits allocated=8
                  default:
                     break;
               }
               throw new InvalidImageException( errString );
            default:
               throw new InvalidImageException( errString );
         }

      } // try - (it catches BadVRException)
      catch ( BadVRException e )
      {
         throw new InvalidImageException( e.getMessage( ) );
      }
      catch ( UnsupportedEncodingException e )
      {
         throw new InvalidImageException( "could not decode the compressed pixel data: " + e.getMessage( ) );
      }
   } // readPixelData()

   /**
    * Gets the maximum pixel value in the image.
    *
    * @return always null.
    */
   public Double getMax( )
   {
      return (Double) null;
   } // getMax()

   /**
    * Gets the minimum pixel value in the image.
    *
    * @return always null.
    */
   public Double getMin( )
   {
      return (Double) null;
   } // getMin()

   /**
    * Gets the number of bits allocated per pixel.
    *
    * @return the number of bits per pixel.
    * @throws InvalidImageException if this information is not present, or could not be deciphered.
    */
   int getBitsAllocated( )
           throws InvalidImageException
   {
      DicomElement e = this.getElement( DicomTag.BITS_ALLOCATED );
      if ( e != null )
      {
         try
         {
            Long bpp = e.getLongValue( );
            if ( bpp != null )
               return bpp.intValue( );
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "number of bits per pixel cannot be deciphered: " + err.getMessage( ) );
         }
      }
      throw new InvalidImageException( "unknown number of bits per pixel" );
   } // getBitsAllocated()

   /**
    * Gets the number of bits actually used per pixel.
    *
    * @return the number of bits stored per pixel.
    * @throws InvalidImageException if this information is not present, or could not be deciphered.
    */
   int getBitsStored( )
           throws InvalidImageException
   {
      DicomElement e = this.getElement( DicomTag.BITS_STORED );
      if ( e != null )
      {
         try
         {
            Long bpp = e.getLongValue( );
            if ( bpp != null )
               return bpp.intValue( );
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "number of bits per pixel (stored) cannot be deciphered: " + err.getMessage( ) );
         }
      }
      throw new InvalidImageException( "unknown number of bits per pixel (stored)" );
   } // getBitsStored()

   /**
    * Gets the number of samples per pixel.
    *
    * @return the number of samples per pixel, or 1 if this could not be determined (or if this information is not
    *         present).
    * @throws InvalidImageException never thrown by this implementation.
    */
   int getSamplesPerPixel( )
           throws InvalidImageException
   {
      DicomElement e = this.getElement( DicomTag.SAMPLES_PER_PIXEL );
      if ( e == null )
         return 1;
      try
      {
         Long val = e.getLongValue( );
         if ( val == null )
            return 1;
         return val.intValue( );
      }
      catch ( BadVRException err )
      {
         return 1;
      }
   }

   /**
    * Gets the pixel representation.
    *
    * @return the pixel representation, either 0 (unsigned) or 1 (signed).
    * @throws InvalidImageException if this information is not present, or could not be deciphered.
    */
   int getPixelRepresentation( )
           throws InvalidImageException
   {
      DicomElement e = this.getElement( DicomTag.PIXEL_REPRESENTATION );
      if ( e != null )
      {
         try
         {
            Long bpp = e.getLongValue( );
            if ( bpp != null )
            {
               int pixRep = bpp.intValue( );
               if ( (pixRep != 0) &&
                    (pixRep != 1) )
                  pixRep = 0; // assume unsigned
               return pixRep;
            }
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "pixel representation cannot be deciphered: " + err.getMessage( ) );
         }
      }
      throw new InvalidImageException( "unknown pixel representation" );
   } // getPixelRepresentation()

   /**
    * Gets the planar configuration for RGB data.
    *
    * @return the planar configuration value, 0 (interlaced) if not present.
    * @throws InvalidImageException if this information could not be deciphered.
    */
   int getPlanarConfiguration( )
           throws InvalidImageException
   {
      DicomElement e = this.getElement( DicomTag.PLANAR_CONFIGURATION );
      if ( e != null )
      {
         try
         {
            Long pc = e.getLongValue( );
            if ( pc == null )
               return 0; // assume RGBRGBRGB.... if no value
            return pc.intValue( );
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "planar configuration cannot be deciphered: " + err.getMessage( ) );
         }
      }
      else
         return 0; // assume RGBRGBRGB...
   } // getPlanarConfiguration()

   /**
    * Gets the most likely pixel data type description for this image.
    *
    * @return the most likely pixel data type for the pixel data in this image.
    * @throws InvalidImageException if there is a problem with this image's pixel data.
    */
   public PixelDataType getPixelDataType( )
           throws InvalidImageException
   {
      int bitsPerPixel = this.getBitsAllocated( );
      int bitsStoredPerPixel = this.getBitsStored( );
      int samplesPerPixel = this.getSamplesPerPixel( );
      int pixRep = this.getPixelRepresentation( );
      PhotometricInterpretation pi = PhotometricInterpretation.getInstance( this );

      switch ( samplesPerPixel )
      {
         case 1: // greyscale or palette colour
            switch ( pi )
            {
               case MONOCHROME1:
               case MONOCHROME2:
                  switch ( bitsPerPixel )
                  {
                     case 8:
                        return PixelDataType.SHORT;
                     case 12:
                        return PixelDataType.SHORT;
                     case 16:
                        if ( pixRep == 0 &&
                             bitsStoredPerPixel == 16 ) // unsigned 16
                           return PixelDataType.INT;
                        else
                           return PixelDataType.SHORT;
                     default:
                        break;
                  }
                  break;
               case PALETTE_COLOR:
                  switch ( bitsPerPixel )
                  {
                     case 8:
                     case 16:
                        return PixelDataType.RGB_INTERLACED;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }
            break;
         case 3:
         case 4:
            switch ( bitsPerPixel )
            {
               case 8:
                  if ( pixRep == 0 ) // unsigned only
                     return PixelDataType.RGB_INTERLACED;
               default:
                  break;
            }
         default:
            break;
      }
      String msg = "Samples per pixel=" + samplesPerPixel + "; photometric interpretation=" + pi.toString( ) +
                   "; bits per pixel=" + bitsPerPixel + " is unimplemented for DICOM images";
      DebugOptions.println( "DCM", msg );
      throw new InvalidImageException( msg );
   } // getPixelDataType()

   /**
    * Gets the number of rows in the image.
    *
    * @return the number of rows, if known.
    * @throws InvalidImageException if the number of rows in the image is not known, or could not be deciphered.
    */
   public int getNRows( )
           throws InvalidImageException
   {
      final DicomElement e = this.getElement( DicomTag.ROWS );
      if ( e != null )
      {
         try
         {
            final Long nRows = e.getLongValue( );
            if ( nRows != null )
               return nRows.intValue( );
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "number of rows cannot be deciphered" );
         }
      }
      throw new InvalidImageException( "unknown number of rows" );
   } // getNRows()

   /**
    * Gets the number of columns in the image.
    *
    * @return the number of columns, if known.
    * @throws InvalidImageException if the number of columns in the image is not known, or could not be deciphered.
    */
   public int getNCols( )
           throws InvalidImageException
   {
      final DicomElement e = this.getElement( DicomTag.COLUMNS );
      if ( e != null )
      {
         try
         {
            final Long nCols = e.getLongValue( );
            if ( nCols != null )
               return nCols.intValue( );
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "number of cols cannot be deciphered" );
         }
      }
      throw new InvalidImageException( "unknown number of cols" );
   } // getNCols()

   /**
    * Gets the number of slices in this DICOM image.
    *
    * @return the number of slices (defaults to 1, if not set).
    * @throws InvalidImageException never thrown by this implementation.
    */
   public int getNSlices( )
           throws InvalidImageException
   {
      final DicomElement e = this.getElement( DicomTag.NUMBER_OF_FRAMES );
      if ( e != null )
      {
         try
         {
            final Long nSlices = e.getLongValue( );
            if ( nSlices == null )
               return 1; // number of frames not recorded
            return nSlices.intValue( );
         }
         catch ( BadVRException err )
         {
            return 1; // number of frames not recorded
         }
      }
      else
         return 1; // number of frames not recorded
   } // getNSlices()

   /**
    * Gets the number of time frames in this DICOM image.
    *
    * @return always 1.
    */
   public int getNFrames( )
   {
      return 1;
   } // getNFrames()

   /**
    * Gets the total number of slices in this image, taking into account nFrames.
    *
    * @return the total number of slices.
    * @throws InvalidImageException if the number of slices could not be determined, due to a problem with the DICOM image.
    */
   public int getTotalNSlices( )
           throws InvalidImageException
   {
      return this.getNSlices( ) * this.getNFrames( );
   } // getTotalNSlices()

   /**
    * Gets the pulse sequence name.
    *
    * @return the pulse sequence name, or null if the pulse sequence could not be determined from the DICOM header.
    */
   public String getPulseSequence( )
   {
      final DicomElement e = this.getElement( DicomTag.PULSE_SEQUENCE_NAME );
      if ( e != null )
      {
         final String pulseSequence = e.getStringValue( );
         if ( pulseSequence != null )
            return pulseSequence;
      }
      return (String) null;
   } // getPulseSequence()

   /**
    * Gets the scanning sequence name.
    *
    * @return the scanning sequence, if recognised; otherwise spin echo.
    */
   public ScanningSequence getScanningSequence( )
   {
      final DicomElement e = this.getElement( DicomTag.SCANNING_SEQUENCE );
      if ( e != null )
      {
         final String scannSequenceName = e.getStringValue( );
         if ( scannSequenceName != null )
         {
            final String upper = scannSequenceName.toUpperCase( );
            ScanningSequence[] scanSequences = ScanningSequence.getAll( );
            for ( int i = 0; i < scanSequences.length; i++ )
            {
               final ScanningSequence scanSequence = scanSequences[i];
               if ( upper.indexOf( scanSequence.name( ) ) >= 0 )
                  return scanSequence;
            }
         }
      }
      // not defined
      return ScanningSequence.SE; // default
   } // getScanningSequence()

   /**
    * Gets the sequence variant.
    *
    * @return the sequence variant, if recognised; otherwise none.
    */
   public SequenceVariant getSequenceVariant( )
   {
      final DicomElement e = this.getElement( DicomTag.SEQUENCE_VARIANT );
      if ( e != null )
      {
         final String sequenceName = e.getStringValue( );
         if ( sequenceName != null )
         {
            final String upper = sequenceName.toUpperCase( );
            SequenceVariant[] sequenceVariants = SequenceVariant.getAll( );
            for ( int i = 0; i < sequenceVariants.length; i++ )
            {
               final SequenceVariant sequenceVariant = sequenceVariants[i];
               if ( upper.indexOf( sequenceVariant.name( ) ) >= 0 )
                  return sequenceVariant;
            }
         }
      }
      // not defined
      return SequenceVariant.NONE; // default
   } // getSequenceVariant()

   /**
    * Gets the globally unique identifier for a study.
    *
    * @return the study instance UID, if recognised.
    * @throws InvalidImageException if the study instance UID could not be determined, due to a problem with the image
    */
   public Uid getStudyInstanceUID( )
           throws InvalidImageException
   {
      final DicomElement e = this.getElement( DicomTag.STUDY_INSTANCE_UID );
      if ( e != null )
      {
         try
         {
            final Uid uid = e.getUidValue( );
            if ( uid != null )
               return uid;
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "Study Instance UID cannot be deciphered" );
         }
      }
      // not defined
      throw new InvalidImageException( "unknown study instance UID" );
   } // getStudyInstanceUID()

   /**
    * Get the Study Description.
    *
    * @return the Study Description, or <code>null</code> if there is no Study Description attribute in the DICOM image.
    */
   public String getStudyDescription( )
   {
      final DicomElement e = this.getElement( DicomTag.STUDY_DESCRIPTION );
      if ( e != null )
      {
         final String studyDescription = e.getStringValue( );
         if ( studyDescription != null )
            return studyDescription;
      }
      return (String) null;
   } // getStudyDescription()


   /**
    * Gets the globally unique identifier for a series.
    *
    * @return the series instance UID, if recognised.
    * @throws InvalidImageException if the series instance UID could not be determined, due to a problem with the image
    */
   public Uid getSeriesInstanceUID( )
           throws InvalidImageException
   {
      final DicomElement e = this.getElement( DicomTag.SERIES_INSTANCE_UID );
      if ( e != null )
      {
         try
         {
            final Uid uid = e.getUidValue( );
            if ( uid != null )
               return uid;
         }
         catch ( BadVRException err )
         {
            throw new InvalidImageException( "Series Instance UID cannot be deciphered" );
         }
      }
      // not defined
      throw new InvalidImageException( "unknown series UID" );
   } // getSeriesInstanceUID()

   /**
    * Gets the series number.
    *
    * @return the series number.
    * @throws ParameterNotSetException if the series number is not present or could not be deciphered.
    */
   public int getSeriesNumber( )
           throws ParameterNotSetException
   {
      final DicomElement element = this.getElement( DicomTag.SERIES_NUMBER );
      if ( element != null )
      {
         try
         {
            final Long val = element.getLongValue( );
            if ( val != null )
               return val.intValue( );
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( e.getMessage( ) );
         }
      }
      throw new ParameterNotSetException( "unknown series number" );
   } // getSeriesNumber()

   /**
    * Gets the acqusition number.
    *
    * @return the acquisition number.
    * @throws ParameterNotSetException if the acquisition number is not present or could not be deciphered.
    */
   public int getAcquisitionNumber( )
           throws ParameterNotSetException
   {
      final DicomElement element = this.getElement( DicomTag.ACQUISITION_NUMBER );
      if ( element != null )
      {
         try
         {
            final Long val = element.getLongValue( );
            if ( val != null )
               return val.intValue( );
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( e.getMessage( ) );
         }
      }
      throw new ParameterNotSetException( "unknown acquisition number" );
   } // getAcquisitionNumber()

   /**
    * Gets the image number.
    *
    * @return the image number.
    * @throws ParameterNotSetException if the image number could not be determined.
    */
   public long getInstanceNumber( )
           throws ParameterNotSetException
   {
      final DicomElement element = this.getElement( DicomTag.INSTANCE_NUMBER );
      if ( element != null )
      {
         try
         {
            final Long val = element.getLongValue( );
            if ( val != null )
               return val.longValue( );
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( "image instance number cannot be deciphered" );
         }
      }
      throw new ParameterNotSetException( "unknown image instance number" );
   } // getInstanceNumber()

   /**
    * Gets the temporal position index for a slice.
    *
    * @param sliceIndexIn the slice index (first slice is 0).
    * @return the temporal position index.
    * @throws ParameterNotSetException if the temporal position is not present or could not be deciphered.
    */
   public int getTemporalPosition( int sliceIndexIn )
           throws ParameterNotSetException
   {
      final DicomElement e = this.findElement( DicomTag.PLANE_POSITION_SEQUENCE, DicomTag.TEMPORAL_POSITION_INDEX, sliceIndexIn );
      if ( e != null )
      {
         try
         {
            final Long val = e.getLongValue( );
            if ( val != null )
               return val.intValue( );
         }
         catch ( BadVRException err )
         {
            throw new ParameterNotSetException( "temporal position cannot be deciphered" );
         }
      }
      throw new ParameterNotSetException( "temporal position not present in image" );
   } // getTemporalPosition()

   /**
    * Gets the patient's name.
    *
    * @return the patient's name, or null if it is not present
    */
   public String getPatientName( )
   {
      DicomElement e = this.getElement( DicomTag.PATIENT_NAME );
      if ( e != null )
      {
         final String patientsName = e.getStringValue( );
         if ( patientsName != null )
            return patientsName;
      }
      return (String) null;
   } // getPatientName()

   /**
    * Gets the patient's ID.
    *
    * @return the patient ID, or null if it is not present
    */
   public String getPatientID( )
   {
      DicomElement e = this.getElement( DicomTag.PATIENT_ID );
      if ( e != null )
      {
         final String patientID = e.getStringValue( );
         if ( patientID != null )
            return patientID;
      }
      return (String) null;
   } // getPatientID()

   /**
    * Gets the patient's date of birth.
    *
    * @return the patient's date of birth, or null if the patient's birth date is not present.
    */
   public Date getPatientDoB( )
   {
      try
      {
         Date date = DicomDates.getDate( this, DicomTag.PATIENT_BIRTH_DATE, (DicomTag) null );
         if ( date != null )
            return date;
      }
      catch ( NoSuchElementException e )
      {
      }
      return (Date) null;
   } // getPatientDoB()

   /**
    * Gets the patient's gender.
    *
    * @return a String containing the patient's gender.  If the gender
    *         information could not be obtained, the String "?" is returned.
    */
   public String getPatientSex( )
   {
      DicomElement e = this.getElement( DicomTag.PATIENT_SEX );
      if ( e != null )
      {
         final String patientSex = e.getStringValue( );
         if ( patientSex != null )
            return patientSex;
      }
      return "?";
   } // getPatientSex()

   /**
    * Gets the size of x dimension pixels in mm.
    *
    * @return the x pixel size
    * @throws ParameterNotSetException if the x pixel size could not be determined, due to missing information in the DICOM image.
    */
   public float getPixelXSize( )
           throws ParameterNotSetException
   {
      // if ACR-NEMA, then x pixel size is y
      DicomElement element = this.getElement( DicomTag.RECOGNITION_CODE );
      if ( element != null )
      {
         if ( element.getStringValue( ).toUpperCase( Locale.US ).startsWith( "ACR-NEMA" ) )
            return this.getPixelYSize( );
      }
      element = this.getElement( DicomTag.PIXEL_SPACING ); // pixel spacing
      if ( element != null )
      {
         try
         {
            float[] pixSizes = element.getFloatValues( );
            if ( pixSizes != null )
            {
               // The pixel spacing is row spacing then column spacing, so the x size is the second
               // value and the y size the first.
               if ( pixSizes.length >= 2 )
                  return pixSizes[1];
            }
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( "unable to get pixel x size from \"" + element.getStringValue( ) + "\"" );
         }
      }

      // try spatial resolution
      element = this.getElement( DicomTag.SPATIAL_RESOLUTION );
      if ( element != null )
      {
         try
         {
            final Float resolution = element.getFloatValue( );
            if ( resolution == null )
               throw new ParameterNotSetException( "unknown spatial resolution" );
            return resolution;
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( "unable to get spatial resolution from \"" + element.getStringValue( ) + "\"" );
         }
      }

      element = this.getElement( DicomTag.PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE ); // per-frame functional groups
      if ( element != null )
      {
         // The starting value is negative, so the first positive size found is accepted. A later
         // frame with a different size makes that frame's lookup fail, and it is skipped.
         float smallest = -Float.MAX_VALUE;
         final Object[] ff = element.getValues( );
         if ( ff.length > 0 )
         {
            // Only the first item of the per-frame sequence is read. Its entries are the frames.
            final DicomObject[] perFrame = (DicomObject[]) ff[0]; // first item only
            for ( int fr = 0; fr < perFrame.length; fr++ )
            {
               final DicomObject frame = perFrame[fr];
               final DicomElement e1 = frame.getElement( DicomTag.PIXEL_MEASURES_SEQUENCE );
               if ( e1 != null )
               {
                  final DicomObject[] pixMeas = (DicomObject[]) e1.getValues( )[0]; // get first item
                  if ( pixMeas.length > 0 )
                  {
                     try
                     {
                        final float x = pixMeas[0].getPixelXSize( );
                        if ( smallest > 0 &&
                             x != smallest )
                           throw new ParameterNotSetException( "mixed per-frame pixel sizes" );
                        smallest = x;
                     }
                     catch ( ParameterNotSetException ignored )
                     {
                     } // try with next element, if present
                  }
               }
            } // for each frame
         }
         if ( smallest > 0 )
            return smallest;
      }

      throw new ParameterNotSetException( "unknown pixel x size" );
   } // getPixelXSize()

   /**
    * Gets the size of y dimension pixels in mm.
    *
    * @return the y pixel size
    * @throws ParameterNotSetException if the y pixel size could not be determined, due to missing information in the DICOM image.
    */
   public float getPixelYSize( )
           throws ParameterNotSetException
   {
      DicomElement element = this.getElement( DicomTag.PIXEL_SPACING );
      if ( element != null )
      {
         try
         {
            float[] pixSizes = element.getFloatValues( );
            if ( pixSizes != null )
            {
               if ( pixSizes.length >= 2 )
                  return pixSizes[0];
            }
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( "unable to get pixel y size from \"" + element.getStringValue( ) + "\"" );
         }
      }
      // try spatial resolution
      element = this.getElement( DicomTag.SPATIAL_RESOLUTION );
      if ( element != null )
      {
         try
         {
            final Float resolution = element.getFloatValue( );
            if ( resolution != null )
               return resolution;
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( "unable to get spatial resolution from \"" + element.getStringValue( ) + "\"" );
         }
      }
      // try aspect ratio
      element = this.getElement( DicomTag.PIXEL_ASPECT_RATIO );
      if ( element != null )
      {
         // compute idealised Y pixel size
         try
         {
            float[] ratio = element.getFloatValues( );
            if ( ratio != null )
            {
               if ( ratio.length == 2 )
               {
                  // The aspect ratio is vertical over horizontal, so y = ratio * x. If x is
                  // unknown, 1 mm is assumed.
                  float aspectRatio = ratio[0] / ratio[1];
                  float x;
                  try
                  {
                     x = this.getPixelXSize( );
                  }
                  catch ( ParameterNotSetException e2 )
                  {
                     x = 1.0f;
                  }
                  return aspectRatio * x;
               }
            }
         }
         catch ( BadVRException e )
         {
            throw new ParameterNotSetException( "unable to get pixel aspect ratio from \"" + element.getStringValue( ) + "\"" );
         }
      }

      element = this.getElement( DicomTag.PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE ); // per-frame functional groups
      if ( element != null )
      {
         float smallest = -Float.MAX_VALUE;
         final Object[] ff = element.getValues( );
         if ( ff.length > 0 )
         {
            final DicomObject[] perFrame = (DicomObject[]) ff[0]; // first item only
            for ( int fr = 0; fr < perFrame.length; fr++ )
            {
               final DicomObject frame = perFrame[fr];
               final DicomElement e = frame.getElement( DicomTag.PIXEL_MEASURES_SEQUENCE );
               if ( e != null )
               {
                  final DicomObject[] pixMeas = (DicomObject[]) e.getValues( )[0]; // get first item
                  if ( pixMeas.length > 0 )
                  {
                     try
                     {
                        final float y = pixMeas[0].getPixelYSize( );
                        if ( smallest > 0 &&
                             y != smallest )
                           throw new ParameterNotSetException( "mixed per-frame pixel sizes" );
                        smallest = y;
                     }
                     catch ( ParameterNotSetException ignored )
                     {
                     } // try with next element, if present
                  }
               }
            } // for each frame
         }
         if ( smallest > 0 )
            return smallest;
      }

      throw new ParameterNotSetException( "unknown pixel y size" );
   } // getPixelYSize()

   /**
    * Gets the pixel Z slice size in mm.
    *
    * @return the pixel Z slice size.
    * @throws ParameterNotSetException if the pixel slice size could not be determined.
    */
   public float getPixelZSize( )
           throws ParameterNotSetException
   {
      DicomElement element =
              this.findElement( DicomTag.PIXEL_MEASURES_SEQUENCE,
                                DicomTag.SPACING_BETWEEN_SLICES,
                                0 ); // Pixel Z slice size
      if ( element != null )
      {
         final String pixZSize = element.getStringValue( );
         if ( pixZSize != null )
         {
            try
            {
               // A zero, negative or unparsable spacing falls through to the slice thickness.
               final float zPix = Float.parseFloat( pixZSize ); // slice size
               if ( zPix > 0f )
                  return zPix;
            }
            catch ( NumberFormatException ignored )
            {
            }
         }
      }
      return this.getSliceThickness( ); // otherwise assume slice thickness is the same as slice size
   } // getPixelZSize()

   /**
    * Gets the slice thickness, in mm.
    *
    * @return the slice thickness.
    * @throws ParameterNotSetException if the slice thickness could not be determined.
    */
   public float getSliceThickness( )
           throws ParameterNotSetException
   {
      DicomElement element =
              this.findElement( DicomTag.PIXEL_MEASURES_SEQUENCE,
                                DicomTag.SLICE_THICKNESS, // slice thickness
                                0 );
      if ( element != null )
      {
         final String sliceThickness = element.getStringValue( );
         if ( sliceThickness != null )
         {
            try
            {
               final float sliceThick = Float.parseFloat( sliceThickness ); // slice size
               if ( sliceThick > 0f )
                  return sliceThick;
            }
            catch ( NumberFormatException e )
            {
               throw new ParameterNotSetException( "unable to parse pixel z size from string \"" + sliceThickness + "\"" );
            }
         }
      }
      throw new ParameterNotSetException( "unknown slice thickness" );
   } // getSliceThickness()

   /**
    * Gets the nominal modality value for this image.
    *
    * @return the modality specified in the image, or {@link Modality#OTHER} if it was not successfully parsed.
    */
   public Modality getModality( )
   {
      DicomElement element = this.getElement( DicomTag.MODALITY );
      if ( element != null )
      {
         final String modalityString = element.getStringValue( );
         if ( modalityString != null )
         {
            try
            {
               return Modality.fromString( modalityString );
            }
            catch ( InvalidArgumentException ignored )
            {
            }
         }
      }
      return Modality.OTHER;
   } // getModality()

   /**
    * Gets the time between frames.
    *
    * @return the frame period.
    * @throws ParameterNotSetException if the frame rate was not set.
    */
   public float getTimeBetweenFrames( )
           throws ParameterNotSetException
   {
      DicomElement element = this.getElement( DicomTag.FRAME_TIME ); // frame time
      // The recommended rate is inverted as 1 / value, Frame Time (ms) is divided by 1000, and
      // Actual Frame Duration is scaled by 1000.
      boolean invertTime = false;
      float scale = 0.001f;
      if ( element == null )
      {
         element = this.getElement( DicomTag.RECOMMENDED_DISPLAY_FRAME_RATE ); // recommended display frame rate
         invertTime = true;
         if ( element == null )
         {
            element = this.getElement( DicomTag.ACTUAL_FRAME_DURATION ); // actual frame duration
            invertTime = false;
            scale = 1000f;
            if ( element == null )
               // unknown frame rate
               throw new ParameterNotSetException( "unknown frame rate" );
         }
      }
      final String str = element.getStringValue( );
      if ( str == null )
         // unknown frame rate
         throw new ParameterNotSetException( "unknown frame rate" );
      try
      {
         if ( invertTime )
            return 1f / Float.parseFloat( str );
         else
            return scale * Float.parseFloat( str );
      }
      catch ( NumberFormatException e )
      {
         throw new ParameterNotSetException( "unable to parse time between frames from string \"" + str + "\"" );
      }
   }

   /**
    * Gets the time between measurements of the same scan slice.
    *
    * @return the TR, in s.
    * @throws ParameterNotSetException if the TR value could not be ascertained.
    */
   public float getScanTR( )
           throws ParameterNotSetException
   {
      final DicomElement element = this.getElement( DicomTag.REPETITION_TIME );
      if ( element != null )
      {
         final String TRstr = element.getStringValue( );
         if ( TRstr != null )
         {
            try
            {
               // The value is stored in ms and returned in seconds. For example, "2500" gives 2.5.
               return Float.parseFloat( TRstr ) / 1000f;
            }
            catch ( NumberFormatException e )
            {
               throw new ParameterNotSetException( "unable to parse scan TR from string \"" + TRstr + "\"" );
            }
         }
      }
      throw new ParameterNotSetException( "unknown scan TR" );
   } // getScanTR()

   /**
    * Gets the inversion time, if present, in s.
    *
    * @return the TI, in s.
    * @throws ParameterNotSetException if the TI value is not present.
    */
   public float getScanTI( )
           throws ParameterNotSetException
   {
      final DicomElement element = this.getElement( DicomTag.INVERSION_TIME );
      if ( element != null )
      {
         final String TIstr = element.getStringValue( );
         if ( TIstr != null )
         {
            try
            {
               return Float.parseFloat( TIstr ) / 1000f;
            }
            catch ( NumberFormatException e )
            {
               throw new ParameterNotSetException( "unable to parse scan TI from string \"" + TIstr + "\"" );
            }
         }
      }
      throw new ParameterNotSetException( "unknown scan TI" );
   } // getScanTI()

   /**
    * Gets the echo time for a slice, in s.
    *
    * @param sliceIndexIn the slice number (starting from 0).
    * @return the TE.
    * @throws ParameterNotSetException if the TE value could not be ascertained.
    */
   public float getScanTE( int sliceIndexIn )
           throws ParameterNotSetException
   {
      // look for the effective echo time first
      DicomElement element = this.findElement( DicomTag.MR_ECHO_SEQUENCE,
                                               DicomTag.EFFECTIVE_ECHO_TIME,
                                               sliceIndexIn );
      if ( element == null )
         element = this.findElement( DicomTag.MR_ECHO_SEQUENCE,
                                     DicomTag.ECHO_TIME,
                                     sliceIndexIn );
      if ( element != null )
      {
         final String TEstr = element.getStringValue( );
         if ( TEstr != null )
         {
            try
            {
               return Float.parseFloat( TEstr ) / 1000f;
            }
            catch ( NumberFormatException e )
            {
               throw new ParameterNotSetException( "unable to parse scan TE from string \"" + TEstr + "\"" );
            }
         }
      }
      throw new ParameterNotSetException( "unknown scan TE" );
   } // getScanTE()

   /**
    * Gets the flip angle for a slice, in degrees.
    *
    * @param sliceIndexIn the slice number (starting from 0).
    * @return the flip angle, in degrees.
    * @throws ParameterNotSetException if the flip angle value could not be ascertained.
    */

   public float getFlipAngle( int sliceIndexIn )
           throws ParameterNotSetException
   {
      // look for per-slice values
      DicomElement element = this.findElement( DicomTag.MR_TIMING_SEQUENCE,
                                               DicomTag.FLIP_ANGLE, // Flip Angle
                                               sliceIndexIn );
      if ( element != null )
      {
         final String flipstr = element.getStringValue( );
         if ( flipstr != null )
         {
            try
            {
               return Float.parseFloat( flipstr );
            }
            catch ( NumberFormatException e )
            {
               throw new ParameterNotSetException( "unable to parse flip angle from string \"" + flipstr + "\"" );
            }
         }
      }
      throw new ParameterNotSetException( "unknown flip angle" );
   } // getFlipAngle(int)

   /**
    * Gets the native colour mapping for this DICOM object.
    *
    * @return the native colour mapping, or null if there is no native colour mapping.
    */
   public ColourMapping getNativeColourMapping( )
   {
      try
      {
         PhotometricInterpretation pi = PhotometricInterpretation.getInstance( this );
         if ( pi != null )
         {
            if ( pi == PhotometricInterpretation.MONOCHROME1 )
               return ColourMapping.MONOCHROME1;
            else if ( pi == PhotometricInterpretation.MONOCHROME2 )
               return ColourMapping.MONOCHROME2;
         }
      }
      catch ( InvalidImageException e )
      {
         return (ColourMapping) null;
      }
      return (ColourMapping) null;
   } // getNativeColourMapping()

   /**
    * Finds a DICOM element which is either in the top level group, or in the first item in a sequence.
    *
    * @param sequenceTag    the DICOM sequence to look for.
    * @param elementTag     the element that is inside the sequence first item.
    * @param slToLookAtIfIn if the element is inside a sequence, this argument specifies which slice to look at.
    * @return null if the element was not found, else return the element value.
    */
   private DicomElement findElement( DicomTag sequenceTag,
                                     DicomTag elementTag,
                                     int slToLookAtIfIn
   )
   {
      // check in top level element group
      DicomElement element = this.getElement( elementTag );
      if ( element != null )
         return element;

      // check for a shared functional group sequence
      DicomElement e = this.getElement( DicomTag.SHARED_FUNCTIONAL_GROUPS_SEQUENCE ); // Shared functional groups sequence
      if ( e != null )
      {
         Object[] groups = e.getValues( );
         if ( groups.length > 0 )
         {
            DicomObject[] g = (DicomObject[]) groups[0];
            if ( g.length > 0 )
            {
               e = g[0].getElement( sequenceTag );
               if ( e != null )
               {
                  DicomObject[] i = (DicomObject[]) e.getValues( )[0]; // first item only
                  if ( i.length > 0 )
                  {
                     e = i[0].getElement( elementTag );
                     if ( e != null )
                        return e;
                  }
               }
            }
         }
      }

      // check for a per-frame functional group sequence
      e = this.getElement( DicomTag.PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE ); // per-frame functional groups
      if ( e != null )
      {
         Object[] ff = e.getValues( );
         if ( ff.length > 0 )
         {
            DicomObject[] perFrame = (DicomObject[]) ff[0]; // first item only
            // A slice index past the number of frames yields no per-frame match, and null is
            // returned.
            if ( perFrame.length > slToLookAtIfIn )
            {
               DicomObject frame = perFrame[slToLookAtIfIn];
               e = frame.getElement( sequenceTag );
               if ( e != null )
               {
                  DicomObject[] i = (DicomObject[]) e.getValues( )[0]; // first item only
                  if ( i.length > 0 )
                  {
                     e = i[0].getElement( elementTag );
                     if ( e != null )
                        return e;
                  }
               }
            }
         }
      }
      // not found
      return (DicomElement) null;
   } // findElement()

   /**
    * Gets patient orientation, as the position the patient is in the scanner.
    *
    * @return the patient position.
    */
   public PatientPosition getPatientPosition( )
   {
      final DicomElement e = this.getElement( DicomTag.PATIENT_POSITION ); // Patient Position
      if ( e != null )
      {
         String positionStr = e.getStringValue( );
         if ( positionStr != null )
         {
            return PatientPosition.fromName( positionStr.trim( ) );
         }
      }
      return PatientPosition.UNKNOWN;
   } // getPatientPosition()


   /**
    * Gets the scaling from the actual intensity values to those recorded in the pixels of a slice.
    *
    * @param sliceIn slice index (0 first).
    * @return m, c; always the identity mapping (1, 0).
    */
   public float[] getIntensityRescale( int sliceIn )
   {
      return new float[]{1.0f, 0.0f};
   }

   /**
    * Gets the scaling from the actual intensity values to those recorded in the image pixels.
    * <br>Actual intensity value is given by:
    * <br>value = m*pixel_value + c.
    *
    * @return m, c
    */

   public float[] getIntensityRescale( )
   {
      return this.getIntensityRescale( 0 );
   }

   /**
    * Divisor applied to the Philips rescale slope.
    */
   private final static float PHILIPS_CENTRE = 128.0f;

   /**
    * Name to identify the manufacturer. The slope/intercept values calculated from these contain
    * manufacturer specific tags
    */
   private final static String MANUFACTURER_PHILIPS = "Philips";

   /**
    * Gets the slope and intercept used to rescale pixel values to 'real units'.
    * <br>If no such values are returned in the DICOM, the default values of 1.0, 0.0 are returned.
    * <br>Note that a slope and intercept of (1.0, 0.0) may indicate that these values are not present, or
    * (equivalently) that the pixel values are not to be rescaled.
    *
    * @return a two-element float array [slope, intercept].
    */
   private float[] getRescaleSlopeIntercept( )
   {
      float RS = 1.0f; // rescale slope
      float RI = 0.0f; // rescale intercept

      // first check we have the manufacturer as Philips
      DicomElement e = this.getElement( DicomTag.MANUFACTURER ); // manufacturer
      if ( e != null )
      {
         try
         {
            String manufacturer = e.getStringValue( );
            if ( manufacturer != null )
            {
               // The manufacturer string is compared on its prefix and without regard to case. A
               // shorter string cannot match.
               if ( manufacturer.length( ) >= MANUFACTURER_PHILIPS.length( ) )
               {
                  manufacturer = manufacturer.substring( 0, MANUFACTURER_PHILIPS.length( ) );
                  if ( manufacturer.compareToIgnoreCase( MANUFACTURER_PHILIPS ) == 0 )
                  {
                     // philips manufacturer identified, so now look for DICOM attributes for Philips
                     e = this.getElement( DicomTag.INTENSITY_NORMALISATION_FACTOR ); // Intensity normalisation factor
                     if ( e != null )
                     {
                        double intensityNormalisationFactor = e.getDoubleValue( );
                        e = this.getElement( DicomTag.NOMINAL_MAX_INTENSITY ); // Nominal max value of intensity curve
                        if ( e != null )
                        {
                           double nominalMaxIntensityFactor = e.getDoubleValue( );
                           // A zero nominal max would divide by zero, so in that case the general
                           // tags are used instead.
                           if ( nominalMaxIntensityFactor != 0.0 )
                           {
                              // For that manufacturer the slope is 1 / nominal max / 128, and the
                              // intercept is -normalisation / nominal max. For example, a nominal
                              // max of 2 and a factor of 4 give RS = 1/256 and RI = -2.
                              RS = (float) (1.0 / nominalMaxIntensityFactor / PHILIPS_CENTRE); // multiply integer data values by this
                              RI = (float) (-intensityNormalisationFactor / nominalMaxIntensityFactor); // this can be added onto the result

                              // don't need to look for other values if the Philips ones are present
                              return new float[]{RS, RI};
                           }
                        }
                     }
                  } // if manufacturer name = Philips
               }   // if manufacturer length allows Philips test
            }      // if manufacturer not null
         }
         catch ( BadVRException ignored )
         {
         }
      } // if manufacturer found

      // check for general rescale slope and intercept values
      try
      {
         e = this.getElement( DicomTag.RESCALE_SLOPE ); // rescale slope
         if ( e != null )
         {
            String rescaleSlopeStr = e.getStringValue( );
            if ( rescaleSlopeStr != null )
            {
               // The slope is used only if the intercept is also present. A slope alone leaves the
               // result at (1, 0) unless a later source supplies values.
               RS = Float.parseFloat( rescaleSlopeStr );
               e = this.getElement( DicomTag.RESCALE_INTERCEPT ); // rescale intercept
               if ( e != null )
               {
                  String rescaleInterceptStr = e.getStringValue( );
                  if ( rescaleInterceptStr != null )
                  {
                     RI = Float.parseFloat( rescaleInterceptStr );
                     return new float[]{RS, RI};
                  }
               }
            }
         }
      }
      catch ( NumberFormatException ignored )
      {
      }

      // if per-frame functional groups present, we probably have rescale values
      e = this.getElement( DicomTag.PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE ); // per-frame functional groups
      if ( e != null )
      {
         Object[] ff = e.getValues( );
         if ( ff.length > 0 )
         {
            DicomObject[] perFrame = (DicomObject[]) ff[0]; // first item only
            if ( perFrame.length > 0 )
            {
               DicomObject frame = perFrame[0];
               e = frame.getElement( DicomTag.PIXEL_VALUE_TRANSFORMATION_SEQUENCE ); // Pixel value transformation sequence
               if ( e != null )
               {
                  DicomObject[] i = (DicomObject[]) e.getValues( )[0]; // first item only
                  if ( i.length > 0 )
                  {
                     // getIntensityRescale() always returns (1, 0), so this branch gives the
                     // identity.
                     return i[0].getIntensityRescale( );
                  }
               }
            }
         }
      }

      return new float[]{RS, RI};
   } // getRescaleSlopeIntercept()

   /**
    * Gets the rescale units, as a String, if present.
    * <br>If no value is present, the default String "arbitrary units" is returned.
    *
    * @return the rescale units String.
    */
   public String getRescaleUnits( )
   {
      final DicomElement e = this.getElement( DicomTag.RESCALE_UNITS );
      if ( e != null )
      {
         final String val = e.getStringValue( );
         if ( val != null )
            return val.trim( );
      }
      // no value found
      return "arbitrary units";
   } // getRescaleUnits()

   /**
    * Gets the study Date of this DICOM object, from the study date and time.
    *
    * @return the Date object, or <code>null</code> if no date was found.
    */
   public Date getStudyDate( )
   {
      try
      {
         return DicomDates.getDate( this, DicomTag.STUDY_DATE, DicomTag.STUDY_TIME );
      }
      catch ( NoSuchElementException e )
      {
      }
      return (Date) null;
   } // getStudyDate()

   /**
    * Gets the most likely Date of the start of the scan that this DICOM object was generated from.
    * <p>The content date and time are used if present; otherwise the study date is returned.
    *
    * @return the Date object, or <code>null</code> if no date was found.
    */
   public Date getScanStartDate( )
   {
      try
      {
         Date date = DicomDates.getDate( this, DicomTag.CONTENT_DATE, DicomTag.CONTENT_TIME );
         if ( date != null )
            return date;
      }
      catch ( NoSuchElementException ignored )
      {
      }
      return this.getStudyDate( );
   } // getScanStartDate()

   /**
    * Gets the acquisition Date of this DICOM object.
    * <p>The acquisition date and time are used if present; otherwise the scan start date is returned.
    *
    * @return the <code>Date</code> object, or <code>null</code> if no date was found.
    */
   public Date getAcquisitionDate( )
   {
      try
      {
         Date date = DicomDates.getDate( this, DicomTag.ACQUISITION_DATE, DicomTag.ACQUISITION_TIME );
         if ( date != null )
            return date;
      }
      catch ( NoSuchElementException ignored )
      {
      }
      return this.getScanStartDate( );
   } // getAcquisitionDate()

   /**
    * Gets the most likely Date of the end of the scan that this image was generated from.
    * <p>The study verified date and time are used if present; otherwise the scan start date is returned.
    *
    * @return the <code>Date</code> object.
    */
   public Date getEndOfScanDate( )
   {
      try
      {
         Date date = DicomDates.getDate( this, DicomTag.STUDY_VERIFIED_DATE, DicomTag.STUDY_VERIFIED_TIME );
         if ( date != null )
            return date;
      }
      catch ( NoSuchElementException ignored )
      {
      }
      return this.getScanStartDate( ); // assume start date is the same as end date
   } // getEndOfScanDate()

   /**
    * Gets the label of this series, as shown in image trees: its description.
    *
    * @return the series description, or "Series &lt;seriesNumber>" if not present.
    */
   public String getSeriesLabel( )
   {
      return this.getSeriesDescription( );
   }

   /**
    * Gets the human-readable description for this series.
    *
    * @return Returns the series description, defaults to "Series &lt;seriesNumber>" if not present
    */
   public String getSeriesDescription( )
   {
      final DicomElement e = this.getElement( DicomTag.SERIES_DESCRIPTION ); // series description
      if ( e != null )
      {
         final String seriesDescr = e.getStringValue( );
         if ( seriesDescr != null )
            return seriesDescr.trim( );
      }
      // no human-readable description, so return Series number
      try
      {
         return "Series " + this.getSeriesNumber( );
      }
      catch ( ParameterNotSetException e1 )
      {
         return "Series 0";
      }
   } // getSeriesDescription()

   /**
    * Gets the x, y, z coordinates of the top left hand corner (usually) of the first imaged voxel.
    *
    * @return The 3-element float array containing coordinates, if found, or <code>null</code>.
    */
   public float[] getImagePositionPatient( )
   {
      return this.getImagePositionPatient( 0 );
   }

   /**
    * Gets the x, y, z coordinates of the top left hand corner (usually) of the first imaged voxel of a slice.
    *
    * @return The 3-element float array containing coordinates, if found, or <code>null</code>.
    */
   public float[] getImagePositionPatient( int slIn )
   {
      DicomElement e = this.findElement( DicomTag.PLANE_POSITION_SEQUENCE,
                                         DicomTag.IMAGE_POSITION_PATIENT, // Image position (patient)
                                         slIn );
      if ( e == null )
         e = this.findElement( DicomTag.PLANE_POSITION_SEQUENCE,
                               DicomTag.IMAGE_POSITION,
                               slIn );
      if ( e != null )
      {
         try
         {
            final float[] vals = e.getFloatValues( );
            if ( vals != null )
            {
               if ( vals.length == 3 )
                  return vals;
            }
         }
         catch ( BadVRException ignored )
         {
         }
      }
      return (float[]) null;

   } // getImagePositionPatient()

   /**
    * Gets the row direction, column direction and slice normal, with respect to the patient.
    *
    * @return A 3*3 float array: the unit vector of the first row, the unit vector of the first column and their
    *         cross product; or <code>null</code> if not present, or if neither the row nor the column direction
    *         of some slice matches that of the first slice.
    */
   public float[][] getImageOrientationPatient( )
   {
      float[][] imOrient = this.getImageOrientationPatient( 0 );
      // if imOrient is null, then there's no point in checking other slice vectors.
      if ( imOrient != null )
      {
         Vector3f imRow = new Vector3f( imOrient[0] );
         Vector3f imCol = new Vector3f( imOrient[1] );
         Vector3f firstRow = new Vector3f( );
         Vector3f firstCol = new Vector3f( );
         try
         {
            int totalSlices = this.getTotalNSlices( );
            // Slice 0 is the reference, and every other slice is compared with it within
            // TOLERANCE.
            for ( int sl = 1; sl < totalSlices; sl++ )
            {
               float[][] imOrientation = this.getImageOrientationPatient( sl );
               firstRow.set( imOrientation[0] );
               firstCol.set( imOrientation[1] );
               if ( !imRow.epsilonEquals( firstRow, TOLERANCE ) &&
                    !imCol.epsilonEquals( firstCol, TOLERANCE ) )
               {
                  imOrient = (float[][]) null;
                  break;
               }
            }
         }
         catch ( InvalidImageException e )
         {
            imOrient = (float[][]) null;
         }
      }
      return imOrient;
   } // getImageOrientationPatient()

   /**
    * Gets the row direction, column direction and slice normal of a slice, with respect to the patient.
    *
    * @return A 3*3 float array: the unit vector of the first row, the unit vector of the first column and their
    *         cross product; or <code>null</code> if not present.
    */
   public float[][] getImageOrientationPatient( int totalSlIn )
   {
      DicomElement e = this.findElement( DicomTag.PLANE_ORIENTATION_SEQUENCE,
                                         DicomTag.IMAGE_ORIENTATION_PATIENT, // Image orientation (patient)
                                         totalSlIn );
      if ( e == null )
         e = this.findElement( DicomTag.PLANE_ORIENTATION_SEQUENCE,
                               DicomTag.IMAGE_ORIENTATION,
                               totalSlIn );
      if ( e != null )
      {
         try
         {
            final float[] vals = e.getFloatValues( );
            if ( vals != null )
            {
               // Fewer than six values means there is no usable orientation, and null is returned.
               if ( vals.length >= 6 )
               {
                  Vector3f imRow = new Vector3f( vals[0], vals[1], vals[2] );
                  Vector3f imCol = new Vector3f( vals[3], vals[4], vals[5] );
                  // get cross product of imRow and imCol
                  Vector3f normalVec = new Vector3f( );
                  // The slice normal is row x column, so it follows the right-hand order of the
                  // two direction cosines.
                  normalVec.cross( imRow, imCol );
                  return new float[][]{{vals[0], vals[1], vals[2]},
                                      {vals[3], vals[4], vals[5]},
                                      {normalVec.x, normalVec.y, normalVec.z}};
               }
            }
         }
         catch ( BadVRException ignored )
         {
            return (float[][]) null;
         }
      }
      return (float[][]) null;
   } // getImageOrientationPatient()

   /**
    * Gets the pixel sizes in the slice plane.
    *
    * @return the x and y pixel sizes.
    * @throws ParameterNotSetException if either pixel size could not be determined.
    */
   public float[] getPixelGridSize( ) throws ParameterNotSetException
   {
      return new float[]{this.getPixelXSize( ), this.getPixelYSize( )};
   }

   // --------------------------------------- utility methods

   /**
    * Get the date and time that the scan which this DICOM image was generated from was started.
    * <p>This method just calls getScanStartDate().
    *
    * @return the date that the scan that this DICOM object was generated from was started.
    */
   public Date getScanDate( )
   {
      return this.getScanStartDate( );
   }

   /**
    * Gets the scan echo time, in s.
    *
    * @return a single scan echo time, in s
    * @throws ParameterNotSetException if the scan echo times vary between slices, or if the scan echo time could not be determined.
    */
   public float getScanTE( )
           throws ParameterNotSetException
   {
      try
      {
         // record first scan TE we find
         float scanTE = this.getScanTE( 0 );
         int nSlices = this.getTotalNSlices( );
         // Any slice whose TE differs exactly from slice 0 ends the search with an error, not an
         // average.
         for ( int s = 1; s < nSlices; s++ )
            if ( this.getScanTE( s ) != scanTE )
               throw new ParameterNotSetException( "scan TE varies between slices" );
         return scanTE;
      }
      catch ( InvalidImageException e )
      {
      }
      throw new ParameterNotSetException( "could not determine scan TE" );
   } // getScanTE()

   /**
    * Gets the flip angle, in degrees.
    *
    * @return a single flip angle, in degrees
    * @throws ParameterNotSetException if the flip angle values vary between slices, or if the flip angle could not be determined.
    */
   public float getFlipAngle( )
           throws ParameterNotSetException
   {
      try
      {
         // record first flip angle we find
         float flipAngle = this.getFlipAngle( 0 );
         int nSlices = this.getTotalNSlices( );
         for ( int s = 1; s < nSlices; s++ )
            if ( this.getFlipAngle( s ) != flipAngle )
               throw new ParameterNotSetException( "flip angle varies between slices" );
         return flipAngle;
      }
      catch ( InvalidImageException e )
      {
      }
      throw new ParameterNotSetException( "could not determine flip angle" );
   } // getFlipAngle()

   /**
    * Gets the most-like plane for the dataset, specified by the orientation of the image planes, or
    * {@link MostLikePlane#UNKNOWN} if undetermined.
    *
    * @return The most-like plane for the dataset.
    */
   public MostLikePlane getMostLikePlane( )
   {
      float[][] imOr = this.getImageOrientationPatient( );
      if ( imOr != null )
         return MostLikePlane.getPlane( imOr );
      else
         return MostLikePlane.UNKNOWN;
   } // getMostLikePlane()

   /**
    * Fills in and returns a description of the DICOM object.
    *
    * @return The description string.
    */
   public String getDescription( )
   {
      return this.buildDescription( false );
   }

   /**
    * Fills in and returns a description of a slice in the DICOM object.
    *
    * @param slIn the slice index
    * @return The description string.
    */
   public String getDescription( int slIn )
   {
      return "";
   }

   /**
    * Fills in and returns an HTML description of the DICOM object.
    *
    * @return The HTML description string.
    */
   public String getHTMLDescription( )
   {
      return this.buildDescription( true );

   } // getHTMLDescription()

   /**
    * Builds an image description.
    *
    * @param htmlIn Should the description be in HTML?
    * @return The description
    */
   public String buildDescription( boolean htmlIn )
   {

      StringBuilder description = new StringBuilder( "DICOM image" + Startup.NEW_LINE );
      if ( htmlIn ) description.append( "<br>" );

      try
      {
         description.append( "Image is " + this.getNDim( ) +
                             "-dimensional" + Startup.NEW_LINE );
         if ( htmlIn ) description.append( "<br>" );
         description.append( "Dimensions are " + this.getNCols( ) + "x" +
                             this.getNRows( ) + "x" +
                             this.getNSlices( ) + "x" +
                             this.getNFrames( ) + Startup.NEW_LINE );
         if ( htmlIn ) description.append( "<br>" );

      }
      catch ( InvalidImageException e1 )
      {
      }

      description.append( "DICOM elements:" + Startup.NEW_LINE );
      if ( htmlIn ) description.append( "<br>" );
      if ( htmlIn )
         description.append( this.getInfoList2( 0 ).toHTML( ) + "<br>" );
      else
         description.append( this.getInfoList2( 0 ).toString( ) + Startup.NEW_LINE );
      return description.toString( );

   } // buildDescription()

   /**
    * Fills in and returns an HTML description of the DICOM object.
    *
    * @param slIn the slice index
    * @return The HTML description string.
    */
   public String getHTMLDescription( int slIn )
   {
      return "";

   } // getHTMLDescription()

   /**
    * Permit appending audit information to the description.
    *
    * @param sAudit String to append to the description (should include a carriage return)
    * @param sTag   a tag line for the information.
    */
   public void appendAuditInfo( String sAudit,
                                String sTag
   )
   {
   } // appendAuditInfo()


   /**
    * Gets a short Title for the DICOM image.
    *
    * @return A title for the image (at present: includes patient's name, ID and DoB).
    */
   public String getTitle( )
   {
      Date dob = this.getPatientDoB( );
      String dobStr;
      if ( dob == null )
         dobStr = "Unknown";
      else
         dobStr = DATE_FORMAT.format( dob );
      return "Name: " + this.getPatientName( ) + "; ID: " + this.getPatientID( ) + "; DoB: " + dobStr;

   } // getTitle()

   /**
    * Gets the number of dimensions in the image.
    * <br>The number of dimensions is determined as follows:
    * <ul>
    * <li/>if the image contains more than one slice, the number of dimensions is calculated as follows:
    * <li/>if the image contains more than one frame, the image is 4-dimensional;
    * <li/>if the image contains a single frame, it is 3-dimensional..
    * <li/>if the image contains a single slice, the number of dimensions is calculated as follows:
    * <li/>if the image contains more than one frame, it is 3-dimensional;
    * <li/>if the image contains a single frame, it is 2-dimensional.
    * </ul>
    *
    * @return the number of dimensions (2, 3 or 4).
    */
   public int getNDim( )
   {
      // getNFrames() always returns 1, so in practice the result is 2 or 3.
      try
      {
         if ( this.getNSlices( ) > 1 )
         {
            if ( this.getNFrames( ) > 1 )
               return 4;
            else
               return 3;
         }
         else
         {
            if ( this.getNFrames( ) > 1 )
               return 3;
            else
               return 2;
         }
      }
      catch ( InvalidImageException e )
      {
         return 2; // sizes unknown: a single image
      }
   } // getNDim()


   /**
    * Is this DICOM object open?
    *
    * @return <code>true</code> if the DICOM object has not been closed.
    */
   public boolean isOpen( )
   {
      return !this.closed;
   } // isOpen()

   /**
    * Has the DICOM object been closed?
    */
   private boolean closed = false;

   /**
    * Closes this DICOM object. This method sets closed as true.
    */
   public void close( )
   {
      this.closed = true;
   } // close()

   // ----------------------------------- ROI getters and setters

   /**
    * Gets the List of ROIs for this DICOM image.
    *
    * @return a List of ROI objects, or null if no ROI data are present.
    * @throws IOException if an error occurs interpreting the ROI data.
    */
   public List getROIs( )
           throws IOException
   {
      DicomElement e = this.findPrivateElement( DicomTag.PRIVATE_DATA_GROUP,
                                                DicomTag.PRIVATE_ROI_DATA ); // ROI tag
      if ( e != null )
      {
         try
         {
            return ROI.getROIs( new ByteArrayInputStream( e.getBytes( ByteOrder.nativeOrder( ) ) ) );
         }
         catch ( BadVRException e2 )
         {
            assert false : e2.getMessage( );
         }
      }
      return null;
   } // getROIs()

   /**
    * Does this DICOM object contain pixel data?
    *
    * @return true if this DICOM object contains pixel data.
    */
   public boolean hasPixelData( )
   {
      // if pixel data was found when reading, then return true
      if ( this.pixelDataFound )
         return true;

      // look for a normal pixel data element
      if ( this.getElement( DicomTag.PIXEL_DATA ) != null )
         return true;

      // look for Rice compressed pixels
      if ( this.getElement( DicomTag.RICE_PIXEL_DATA ) != null )
         return true;

      // all attempts failed
      return false;
   }

   /**
    * Decodes encapsulated pixel data using a specified transfer syntax.  This method replaces the encapsulated
    * Pixel Data element with an unencapsulated one.
    *
    * @param transferSyntaxIn the transfer syntax of the encapsulated image data.
    * @throws UnsupportedEncodingException if the pixel data could not be decoded.
    */
   public void unencapsulate( Uid transferSyntaxIn )
           throws UnsupportedEncodingException
   {
      DicomElement pixelDataElement = this.getElement( DicomTag.PIXEL_DATA ); // pixel data element
      if ( pixelDataElement != null )
      {
         // The first value of the pixel element is expected to be EncapsulatedPixels. Any other
         // type fails the cast.
         EncapsulatedPixels encapsulatedPixels = (EncapsulatedPixels) pixelDataElement.getValues( )[0];
         if ( encapsulatedPixels != null )
         {
            try
            {
               // decode the pixels
               int bitsAllocated = 16;
               try
               {
                  bitsAllocated = this.getBitsAllocated( );
               }
               catch ( InvalidImageException ignored )
               {
               }
               Object newPixels = null;
               try
               {
                  newPixels = encapsulatedPixels.decodePixels( transferSyntaxIn, this.getNCols( ), this.getNRows( ), this.getNSlices( ), bitsAllocated );
               }
               catch ( InvalidImageException e )
               {
                  throw new UnsupportedEncodingException( "could not determine image size: " + e.getMessage( ) );
               }
               int newLength;
               // The new length is counted in bytes, so a short array counts twice its length.
               if ( newPixels instanceof byte[] )
                  newLength = ((byte[]) newPixels).length;
               else if ( newPixels instanceof short[] )
                  newLength = 2 * ((short[]) newPixels).length;
               else
                  throw new UnsupportedEncodingException( "unexpected data type for unencapsulated image: " +
                                                          newPixels.toString( ) );

               // put the new pixel data
               this.putElement( DicomTag.PIXEL_DATA, newPixels, true ); // pixel data

               // update the pixel data element length
               this.putLong( DicomTag.PIXEL_DATA_LENGTH, newLength + 8 );

            }
            catch ( BadVRException e )
            {
               throw new UnsupportedEncodingException( "unexpected BadVRException: " + e.getMessage( ) );
            }
         }
         else
            throw new UnsupportedEncodingException( "DICOM object does not contain encapsulated image data" );
      }
      else
         throw new UnsupportedEncodingException( "DICOM object does not contain pixel data" );
   } // unencapsulate()

   // -------------------------- anonymisation methods

   /**
    * Gets an InfoList from this DICOM image, with optional anonymisation.
    *
    * @param sliceNumberIn       the slice number (starting from 0)
    * @param anonymisingDesiredIn if false, patients information will not be removed from the InfoList.
    * @return An InfoList containing (possibly anonymised) data.
    */
   public InfoList getAnonymisedInfoList( int sliceNumberIn,
                                          boolean anonymisingDesiredIn
   )
   {
      if ( anonymisingDesiredIn )
         this.anonymise( "Anonymous",           // patients name
                         "Anonymous ID",        // patients ID
                         AnonymousDefaults.BIRTH_DATE,          // patients birth date
                         true,                  // set UIDs
                         "Anonymous address",   // bar code
                         "Anonymous ID",        // Institution ID
                         true,                  // delete questionable private elements
                         "Anonymous",           // physician
                         "Anonymous address",   // physician address
                         "Anonymous institution",   // Institution name
                         "Anonymous address",   // Institution address
                         "Anonymous department",    // Institution department name
                         "Anon Station",        // Station name
                         "000-000-000-000" );    // physician telephone no.

      return this.getInfoList2( sliceNumberIn );
   } // getAnonymisedInfoList()

   /**
    * Gets an InfoList from this DICOM image.
    *
    * @param sliceNumberIn the slice number (starting from 0)
    * @return the InfoList.
    */
   public InfoList getInfoList2( int sliceNumberIn )
   {
      InfoList infoList = new InfoList( );
      try
      {
         Iterator it = this.elements.iterator( );
         while ( it.hasNext( ) )
         {
            DicomElementGroup g = (DicomElementGroup) it.next( );
            infoList.append( g.getInfoList( sliceNumberIn ) );
         }
      }
      catch ( InfoListException e1 )
      {
         // A failure to append an info list is treated as a programming error, not as bad input.
         throw new InternalError( e1.getMessage( ) );
      }
      return infoList;
   } // getInfoList2()


   /**
    * Anonymises this DICOM image.
    *
    * @param newNameIn        the patient's name
    * @param newIDIn          the new Patient ID
    * @param newDOBIn         the patient's date of birth
    * @param newUIDsIn        if true, create new UIDs
    * @param newBarCodeIn     the value to give to the bar code element.
    * @param newInstitutionIn the value to give to the institution element.
    * @param deletePrivateIn  if true, delete private elements
    * @param physicianIn      the name of the referring physicians.
    * @param physicianAddrIn  the address of the referring physicians.
    * @param instNameIn       the name of the referring institution.
    * @param instAddrIn       the address of the referring institution.
    * @param instDeptIn       the name of the referring institution's department.
    * @param stationIn        the value of the station name.
    * @param phoneIn          the phone number to use.
    */
   public void anonymise( String newNameIn,
                          String newIDIn,
                          Date newDOBIn,
                          boolean newUIDsIn,
                          String newBarCodeIn,
                          String newInstitutionIn,
                          boolean deletePrivateIn,
                          String physicianIn,
                          String physicianAddrIn,
                          String instNameIn,
                          String instAddrIn,
                          String instDeptIn,
                          String stationIn,
                          String phoneIn
   )
   {
      // Anonymising runs only once per object. A later call with other values changes nothing.
      if ( !this.anonymised )
      {
         for ( Iterator i = this.elements.iterator( ); i.hasNext( ); )
         {
            DicomElementGroup g = (DicomElementGroup) i.next( );
            g.anonymise( newNameIn,
                                  newIDIn,
                                  newDOBIn,
                                  newUIDsIn,
                                  newBarCodeIn,
                                  newInstitutionIn,
                                  deletePrivateIn,
                                  physicianIn,
                                  physicianAddrIn,
                                  instNameIn,
                                  instAddrIn,
                                  instDeptIn,
                                  stationIn,
                                  phoneIn );
         }
      }
      this.anonymised = true;
   } // anonymise()


   // Privately used, pseudo-constructors

   /**
    * Constructs a blank DICOM image from a Loadable Image ready for sub-classes to fill in remaining elements.
    *
    * @param imageIn          the loadable image which is the source of the data for the new DICOM image. The elements of this
    *                         DICOM object will be filled in with basic DICOM data items, if present.  Other DICOM object elements
    *                         should then be added as appropriate.
    */
   private DicomObject( LoadableImage imageIn )
   {
      // Only images that carry an info list give elements here. Items that cannot be converted are
      // skipped.
      if ( imageIn instanceof InfoStorer )
      {
         for ( Iterator i = (((InfoStorer) imageIn).getInfoList( )).iterator( ); i.hasNext( ); )
         {
            try
            {
               this.addElement( new DicomElement( (InfoItem) i.next( ) ) );
            }
            catch ( InstantiationException ignored )
            {
               // ignore this element - we can't decode it
            }
         }
      }
   } // DicomObject(LoadableImage) constructor


   /**
    * Constructs a new <code>DicomObject</code> from a <code>LoadableImage</code> with additional information elements.
    * <br>The pixel data are converted to an appropriate format for storage in a DICOM file, if necessary.
    * <p>If the <code>DicomObject</code> cannot be constructed, due to lack of information in the <code>LoadableImage</code>,
    * then information is requested via a GUI dialog.
    *
    * @param imageIn               the image that is the source of the data for the new <code>DicomObject</code>
    * @param parentIn              the parent <code>Component</code> of any dialogs, if required.
    * @param modalityIn            the modality for this image. If null, the image should contain the information. If this is
    *                              not in the image, and no parent is provided, an InvalidImageException is thrown.
    * @param nameIn                the name of the patient. If null, the image must contain this information. If this is
    *                              not in the image, and no parent is provided, an InvalidImageException is thrown.
    * @param idIn                  the ID of the patient. If null, the image must contain this information. If this is
    *                              not in the image, and no parent is provided, an InvalidImageException is thrown.
    * @param dobIn                 the date of birth of the patient. If null, the image is asked for this information.
    * @param first                 the position the patient is in the scanner. If null, the image must contain this information.
    *                              If this is
    *                              not in the image, and no parent is provided, an InvalidImageException is thrown.
    * @param plane                 the most-like plane. If null, the image position and orientation are taken from the image;
    *                              if these are not present, the plane is requested via a dialog.
    *                              If this is not in the image, and no parent is provided, an InvalidImageException
    *                              is thrown.
    * @param rois                  the ROI data to be stored as a private data element.  If null, no ROI data
    *                              are saved to the DICOM object.
    * @throws InvalidArgumentException if an invalid DICOM object could not be created from the source image.
    * @throws InvalidImageException    if the <code>LoadableImage</code> contains invalid pixel data.
    * @throws CancelledException       if the user cancelled the construction.
    */
   public DicomObject( LoadableImage imageIn,
                       Component parentIn,
                       Modality modalityIn,
                       String nameIn,
                       String idIn,
                       Date dobIn,
                       PatientPosition first,
                       MostLikePlane plane,
                       byte[] rois
   )
           throws InvalidArgumentException,
                  InvalidImageException,
                  CancelledException
   {
      // Elements copied from the image come first. The inserts below replace any with the same
      // tag, because insertElement replaces by tag.
      this( imageIn ); // pseudo-constructor which simply initialises the object based on the supplied image

      try
      {

         // add some fallback Dicom elements
         if ( this.getElement( DicomTag.SPECIFIC_CHARACTER_SET ) == null )
         {
            final CharacterSet characterSet = CharacterSet.ISO_IR_100;
            try
            {
               this.setCharset( characterSet.getCharset( ) );
            }
            catch ( java.nio.charset.UnsupportedCharsetException e )
            {
               throw new InternalError( e.getMessage( ) );
            }
            this.insertElement( new DicomElement( DicomTag.SPECIFIC_CHARACTER_SET,
                                                  characterSet.toString( ) ) );
         }

         if ( modalityIn == null )
            modalityIn = imageIn.getModality( );
         // An empty statement here means nothing is needed. Otherwise a dialog is shown, or the
         // method fails when there is no parent component.
         if ( modalityIn != null &&
              modalityIn != Modality.OTHER &&
              modalityIn.isSupported( ) )
            // no need to get help from user
            ;
         else
         {
            // need to seek help
            if ( parentIn != null )
               modalityIn = Modality.select( parentIn );
            else
               throw new InvalidImageException( "could not determine modality from image" +
                                                   " - set manually with option -" + modalityOption.getOpt( ) );
         }
         final Uid mscUid = modalityIn.getStorageSopClassUid( );
         this.insertElement( new DicomElement( DicomTag.MODALITY,
                                               modalityIn.toString( ) ) ); // modality
         this.insertElement( new DicomElement( DicomTag.SOP_CLASS_UID, mscUid ) ); // SOP Class
         // New SOP instance, study and series UIDs are made on every conversion, so no UID is kept
         // from the source.
         Uid uid = new Uid( );
         this.insertElement( new DicomElement( DicomTag.SOP_INSTANCE_UID,
                                               uid ) ); // SOP Instance UID
         uid = new Uid( ); // Study UID
         this.insertElement( new DicomElement( DicomTag.STUDY_INSTANCE_UID, uid ) );
         uid = new Uid( ); // Series UID
         this.insertElement( new DicomElement( DicomTag.SERIES_INSTANCE_UID, uid ) );
         Date curDate = imageIn.getScanDate( );
         // fall back to now, if scan date not found
         if ( curDate == null )
            curDate = new Date( );

         this.insertElement( new DicomElement( DicomTag.STUDY_DATE,
                                               DicomDates.toDateString( curDate ) ) ); // Study Date
         this.insertElement( new DicomElement( DicomTag.STUDY_TIME,
                                               DicomDates.toTimeString( curDate ) ) ); // Study Time
         this.insertElement( new DicomElement( DicomTag.CONTENT_DATE,
                                               DicomDates.toDateString( curDate ) ) );
         this.insertElement( new DicomElement( DicomTag.CONTENT_TIME,
                                               DicomDates.toTimeString( curDate ) ) );
         this.insertElement( new DicomElement( DicomTag.ACQUISITION_DATE,
                                               DicomDates.toDateString( curDate ) ) );
         this.insertElement( new DicomElement( DicomTag.ACQUISITION_TIME,
                                               DicomDates.toTimeString( curDate ) ) );
         String[] picArray = new String[3];
         picArray[0] = "DERIVED";
         picArray[1] = "SECONDARY";
         picArray[2] = "OTHER";
         this.insertElement( new DicomElement( DicomTag.IMAGE_TYPE, picArray ) ); // Image Type

         try
         {
            this.insertElement( new DicomElement( DicomTag.SCANNING_SEQUENCE,
                                                  imageIn.getScanningSequence( ).toString( ) ) ); // Scanning sequence
         }
         catch ( ParameterNotSetException pnse )
         {      // no scanning sequence
            if ( modalityIn == Modality.MAGNETIC_RESONANCE )
               this.insertElement( new DicomElement( DicomTag.SCANNING_SEQUENCE,
                                                     ScanningSequence.SE.toString( ) ) ); // default scanning sequence
         }

         Date instanceCreationDate = new Date( );
         this.insertElement( new DicomElement( DicomTag.INSTANCE_CREATION_DATE,
                                               DicomDates.toDateString( instanceCreationDate ) ) ); // Instance Creation Date
         this.insertElement( new DicomElement( DicomTag.INSTANCE_CREATION_TIME,
                                               DicomDates.toTimeString( instanceCreationDate ) ) ); // Instance Creation Time
         this.insertElement( new DicomElement( DicomTag.SECONDARY_CAPTURE_DEVICE_MANUFACTURER,
                                               "Example_Imaging_Company" ) );
         this.insertElement( new DicomElement( DicomTag.SECONDARY_CAPTURE_DEVICE_MODEL_NAME,
                                               "Jim" ) );
         this.insertElement( new DicomElement( DicomTag.SECONDARY_CAPTURE_DEVICE_SOFTWARE_VERSIONS,
                                               Build.getVersion( ) ) );
         try
         {
            List programNamesList = Startup.getProgramNames( );
            if ( programNamesList != null &&
                 programNamesList.size( ) > 0 )
               this.insertElement( new DicomElement( DicomTag.SOFTWARE_NAME,
                                                     (String) programNamesList.get( 0 ) ) ); // first element of program name
         }
         catch ( IOException ignored )
         {
         }

         try
         {
            this.insertElement( new DicomElement( DicomTag.SEQUENCE_VARIANT,
                                                  imageIn.getSequenceVariant( ).toString( ) ) ); // Sequence variant
         }
         catch ( ParameterNotSetException pnse )
         {      // no scanning sequence variant
            if ( modalityIn == Modality.MAGNETIC_RESONANCE )
               this.insertElement( new DicomElement( DicomTag.SEQUENCE_VARIANT,
                                                     SequenceVariant.NONE.toString( ) ) ); // default sequence variant
         }
         try
         {
            this.insertElement( new DicomElement( DicomTag.REPETITION_TIME,
                                                  imageIn.getScanTR( ) ) ); // REPETITION_TIME
         }
         catch ( ParameterNotSetException pnse )
         {
         }
         try
         {
            this.insertElement( new DicomElement( DicomTag.INVERSION_TIME,
                                                  imageIn.getScanTI( ) ) ); // INVERSION_TIME
         }
         catch ( ParameterNotSetException pnse )
         {
         }

         if ( first != null )
            ; // everything OK
         else
         {
            first = imageIn.getPatientPosition( );
            if ( first != null &&
                 first != PatientPosition.UNKNOWN)
               // everything OK
               ;
            else
            {
               // depends on modality
               if ( modalityIn.requiresPatientPosition( ) )
               {
                  // requires the patient position to be specified
                  if ( parentIn != null )
                     first = PatientPosition.askPatientPosition( parentIn );
                  else
                     throw new InvalidImageException( "could not determine patient position from image" +
                                                      " - set manually with option -" + positionOption.getOpt( ) );
               }
            }
         }
         if ( first != null )
            this.insertElement( new DicomElement( DicomTag.PATIENT_POSITION,
                                                  first.toString( ) ) ); // Patient Position

         // Patient details
         String name;
         String id;
         Date dob;
         if ( nameIn != null )
            name = nameIn;
         else
            name = imageIn.getPatientName( );
         if ( idIn != null )
            id = idIn;
         else
            id = imageIn.getPatientID( );
         if ( dobIn != null )
            dob = dobIn;
         else
            dob = imageIn.getPatientDoB( );

         // loop until there is enough information to set up a DICOM object
         boolean badBirthDate = false;
         PatientDetailsDialog dialog = null;
         // The loop repeats until the name and ID are non-empty and the birth date parses. Without
         // a parent it throws on the first missing item.
         while ( name == null ||
                 name.length( ) == 0 ||
                 id == null ||
                 id.length( ) == 0 ||
                 badBirthDate )
         {
            if ( parentIn != null )
            {
               if ( dialog == null )
                  dialog = new PatientDetailsDialog( name, id, dob );

               try
               {
                  dialog.createDialog( parentIn, "Patient details could not be determined" ).setVisible( true );
                  Object choice = dialog.getValue( );
                  // A cancel in the dialog aborts the whole construction.
                  if ( choice.equals( JOptionPane.CANCEL_OPTION ) )
                     throw new CancelledException( "patient details selection cancelled" );
                  dob = dialog.getBirthDate( );
                  badBirthDate = false;
               }
               catch ( DateFormatException e )
               {
                  JOptionPane.showMessageDialog( parentIn,
                                                 "Invalid birth date: " + e.getMessage( ),
                                                 "Invalid birth date",
                                                 JOptionPane.ERROR_MESSAGE );
                  badBirthDate = true;
               }
               name = dialog.getPatientName( );
               id = dialog.getPatientId( );
            }
            else
            {
               if ( name == null ||
                    name.length( ) == 0 )
                  throw new InvalidImageException( "could not determine patient name from image" +
                                                      " - set manually with option -" + nameOption.getOpt( ) );
               else if ( id == null ||
                         id.length( ) == 0 )
                  throw new InvalidImageException( "could not determine patient ID from image" +
                                                      " - set manually with option -" + idOption.getOpt( ) );
               else
               {
                  // birth date could not be validated
                  throw new InvalidImageException( "could not determine patient birth date from image" +
                                                      " - set manually with option -" + dobOption.getOpt( ) );
               }
            } // else no parent to ask for patient details
         } // loop until detail entry OK

         String birthDate = null;
         if ( dob != null )
            birthDate = DicomDates.toDateString( dob );

         this.insertElement( new DicomElement( DicomTag.PATIENT_NAME, name ) ); // Patient's Name
         this.insertElement( new DicomElement( DicomTag.PATIENT_ID, id ) ); // Patient ID
         this.insertElement( new DicomElement( DicomTag.PATIENT_BIRTH_DATE, birthDate ) ); // Patient's Birth Date

         // Image Pixel details
         int nx = imageIn.getNCols( );
         int ny = imageIn.getNRows( );
         int nz = imageIn.getNSlices( ); // images in this slice
         int nt = imageIn.getNFrames( ); // time slices
         int nSlices = imageIn.getTotalNSlices( );

         float xy = 1.0f;
         float yx = 1.0f;
         try
         {
            xy = imageIn.getPixelXSize( );
         }
         catch ( ParameterNotSetException ignored )
         {
         }
         try
         {
            yx = imageIn.getPixelYSize( );
         }
         catch ( ParameterNotSetException ignored )
         {
         }

         // Pixel spacing is stored as (row spacing, column spacing), so the y size comes first.
         float[] pixSize =
                 {yx, xy};
         this.insertElement( new DicomElement( DicomTag.PIXEL_SPACING,
                                               pixSize ) ); // pixel spacing

         try
         {
            this.insertElement( new DicomElement( DicomTag.ACTUAL_FRAME_DURATION,
                                                  imageIn.getTimeBetweenFrames( ) ) );
         }
         catch ( ParameterNotSetException ignored )
         {
         }

         Float zPixSize = null;

         try
         {
            zPixSize = imageIn.getPixelZSize( );
            this.insertElement( new DicomElement( DicomTag.SLICE_THICKNESS,
                                                  zPixSize.floatValue( ) ) );
         }
         catch ( ParameterNotSetException ignored )
         {
         }
         // A later SLICE_THICKNESS insert replaces the Z-size one when both are available.
         try
         {
            this.insertElement( new DicomElement( DicomTag.SLICE_THICKNESS,
                                                  imageIn.getSliceThickness( ) ) );
         }
         catch ( ParameterNotSetException ignored )
         {
            if ( zPixSize != null )
               this.insertElement( new DicomElement( DicomTag.SLICE_THICKNESS,
                                                     zPixSize.floatValue( ) ) );
         }

         Float scanTE = null;
         float[] userTE = null;
         try
         {
            // A single TE is used when all slices agree. Otherwise per-slice values are collected,
            // and any missing slice drops them all.
            scanTE = imageIn.getScanTE( );
         }
         catch ( ParameterNotSetException pnse )
         {
            // the TE values vary between slices
            userTE = new float[nSlices];
            try
            {
               for ( int sl = 0; sl < nSlices; sl++ )
                  userTE[sl] = imageIn.getScanTE( sl );
            }
            catch ( ParameterNotSetException pnse2 )
            {
               userTE = null;
            }
         }

         float[] position = null;
         float[][] orientation = null;
         float[][] userPositions = null;
         float[][][] userOrientations = null;

         if ( plane == null )
         {
            // try to get from file
            position = imageIn.getImagePositionPatient( );
            if ( position == null )
            {
               userPositions = new float[nSlices][];
               boolean allNull = true;
               for ( int s = 0; s < nSlices; s++ )
               {
                  userPositions[s] = imageIn.getImagePositionPatient( s );
                  if ( userPositions[s] != null )
                     allNull = false;
               }
               if ( allNull )
                  userPositions = null;
            }

            // try to get from file
            orientation = imageIn.getImageOrientationPatient( );
            if ( orientation == null )
            {
               userOrientations = new float[nSlices][][];
               boolean allNull = true;
               for ( int s = 0; s < nSlices; s++ )
               {
                  userOrientations[s] = imageIn.getImageOrientationPatient( s );
                  if ( userOrientations[s] != null )
                     allNull = false;
               }
               if ( allNull )
                  userOrientations = null;
               else if ( position != null )
               {
                  // per-slice orientations are written with a copy of the position for each slice
                  userPositions = new float[nSlices][];
                  for ( int s = 0; s < nSlices; s++ )
                     userPositions[s] = position.clone( );
                  position = null;
               }
            }
            else if ( userPositions != null )
            {
               // per-slice positions are written with a copy of the orientation for each slice
               userOrientations = new float[nSlices][][];
               for ( int s = 0; s < nSlices; s++ )
                  userOrientations[s] = new float[][]{orientation[0].clone( ), orientation[1].clone( )};
               orientation = null;
            }
         }

         // if the plane is given, or position or orientation were not found, work them out from the plane;
         // without a given plane, it is asked for only if the modality needs a position
         if ( ((position == null) && (userPositions == null))  ||
              ((orientation == null) && (userOrientations == null)) )
         {
            if ( plane != null || modalityIn.requiresPatientPosition( ) )
            {
               if ( plane != null || parentIn != null )
               {
                  orientation = (plane != null ? plane : MostLikePlane.selectPlane( parentIn )).getImageOrientationPatient( );
                  float[] imagePos = new float[3];
                  imagePos[0] = 0.0f;
                  imagePos[1] = 0.0f;
                  imagePos[2] = 0.0f;
                  Point3f startPosition = new Point3f( imagePos );  // 0, 0, 0
                  Vector3f ipRow = new Vector3f( orientation[0] );   // direction of rows
                  // The start is moved back by half the in-plane extent, so the image centre
                  // sits at the origin. For example, 256 columns of 1 mm move it -127.5 mm
                  // along the row.
                  ipRow.scale( -(nx - 1) * xy / 2.0f );
                  Vector3f ipCol = new Vector3f( orientation[1] );   // direction of columns
                  ipCol.scale( -(ny - 1) * yx / 2.0f );
                  Vector3f ipNormal = new Vector3f( orientation[2] );  // slice normal
                  if ( zPixSize != null )
                     ipNormal.scale( -(nz - 1) * zPixSize.floatValue( ) / 2.0f );
                  startPosition.add( ipRow );
                  startPosition.add( ipCol );
                  startPosition.add( ipNormal );
                  if ( nz == 1 )
                  {
                     imagePos[0] = startPosition.x;
                     imagePos[1] = startPosition.y;
                     imagePos[2] = startPosition.z;
                     position = imagePos;
                  }
                  else
                  {
                     userPositions = new float[nSlices][];
                     userOrientations = new float[nSlices][][];
                     Vector3f voxelNormalVector = new Vector3f( orientation[2] );
                     if ( zPixSize != null )
                        voxelNormalVector.scale( zPixSize.floatValue( ) );
                     Point3f voxelStartPoint = new Point3f( );
                     voxelStartPoint.set( startPosition );
                     for ( int s = 0; s < nz; s++ )
                     {
                        for ( int t = 0; t < nt; t++ )
                        {
                           userOrientations[t * nz + s] = orientation;
                           float[] posn = new float[3];
                           posn[0] = voxelStartPoint.x;
                           posn[1] = voxelStartPoint.y;
                           posn[2] = voxelStartPoint.z;
                           // Positions and orientations are indexed t * nz + s, so every time
                           // frame of a slice shares one position.
                           userPositions[t * nz + s] = posn;
                        }
                        voxelStartPoint.add( voxelNormalVector );
                     }
                     // Orientation is set to null so that the per-slice arrays are written
                     // instead of a single top-level value.
                     orientation = null;
                  } // if more than one slice
               }
               else
               {
                  throw new InvalidImageException( "could not determine scan plane from image" +
                                                      " - set manually with option -" + scanPlaneOption.getOpt( ) );
               }
            }
         }

         if ( orientation != null )
            MultiSliceImage.setOrientationPositionRadiological( orientation, position, nx, ny, xy, yx );
         else if ( userOrientations != null )
            for ( int ns = 0; ns < nSlices; ns++ )
               MultiSliceImage.setOrientationPositionRadiological( userOrientations[ns],
                                                                   userPositions[ns],
                                                                   nx,
                                                                   ny,
                                                                   xy,
                                                                   yx );

         DicomObject[] perSliceElements = null;
         // The per-slice holders are made only if some value varies by slice.
         if ( (userTE != null) || (userPositions != null) || (userOrientations != null) )
         {
            perSliceElements = new DicomObject[nSlices];
            for ( int s = 0; s < nSlices; s++ )
            {
               perSliceElements[s] = new DicomObject( );
            }
         }

         if ( scanTE != null )
            this.insertElement( new DicomElement( DicomTag.EFFECTIVE_ECHO_TIME,
                                                  scanTE.floatValue( ) ) );
         else if ( userTE != null )
         {
            for ( int s = 0; s < nSlices; s++ )
            {
               DicomObject item = new DicomObject( );
               item.insertElement( new DicomElement( DicomTag.ECHO_TIME, // echo time
                                                     userTE[s] ) );
               perSliceElements[s].insertElement( new DicomElement( DicomTag.MR_ECHO_SEQUENCE,
                                                                    new DicomObject[]{item} ) ); // per-frame
            }

         }
         // prefer to write in per-slice tags if different values per slice
         if ( position != null )
            this.insertElement( new DicomElement( DicomTag.IMAGE_POSITION_PATIENT,
                                                  position ) ); // image position patient
         else if ( userPositions != null )
         {
            for ( int s = 0; s < nSlices; s++ )
            {
               DicomObject item = new DicomObject( );
               item.insertElement( new DicomElement( DicomTag.IMAGE_POSITION_PATIENT, // image position patient
                                                     userPositions[s] ) );
               perSliceElements[s].insertElement( new DicomElement( DicomTag.PLANE_POSITION_SEQUENCE,
                                                                    new DicomObject[]{item} ) ); // per-frame
            }
         }

         // prefer to write in per-slice tags if different values per slice
         if ( orientation != null )
         {
            // add the orientation to the top-level group
            float[] fArr = new float[6];
            fArr[0] = orientation[0][0];
            fArr[1] = orientation[0][1];
            fArr[2] = orientation[0][2];
            fArr[3] = orientation[1][0];
            fArr[4] = orientation[1][1];
            fArr[5] = orientation[1][2];
            this.insertElement( new DicomElement( DicomTag.IMAGE_ORIENTATION_PATIENT,
                                                  fArr ) ); // Image orientation (patient)
         }
         else if ( userOrientations != null )
         {
            for ( int sl = 0; sl < nSlices; sl++ )
            {
               float[] fArr = new float[6];
               fArr[0] = userOrientations[sl][0][0];
               fArr[1] = userOrientations[sl][0][1];
               fArr[2] = userOrientations[sl][0][2];
               fArr[3] = userOrientations[sl][1][0];
               fArr[4] = userOrientations[sl][1][1];
               fArr[5] = userOrientations[sl][1][2];
               DicomObject item = new DicomObject( );
               item.insertElement( new DicomElement( DicomTag.IMAGE_ORIENTATION_PATIENT,
                                                     fArr ) ); // Image orientation (patient)
               perSliceElements[sl].insertElement( new DicomElement( DicomTag.PLANE_ORIENTATION_SEQUENCE,
                                                                     new DicomObject[]{item} ) ); // per-frame
            }

         }
         if ( perSliceElements != null )
            this.insertElement( new DicomElement( DicomTag.PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE,
                                                  perSliceElements ) ); // per-frame functional groups
         PixelDataType pixType = imageIn.getPixelDataType( );
         Object pixels = imageIn.getPix( true );

         if ( pixType.isComplex( ) )
         {
            throw new InvalidArgumentException( pixType.toString( ) +
                                                " images cannot be stored in DICOM format" );
         }

         if ( pixType == PixelDataType.BINARY )
         {
            // Binary pixels are widened to unsigned bytes, because DICOM has no 1-bit type here.
            pixels = pixType.coerce( pixels, PixelDataType.UBYTE, true );
            pixType = PixelDataType.UBYTE;
         }

         // convert colour images to rgb, and rescale non-integer images
         if ( pixType.isColourType( ) &&
              (pixType != PixelDataType.RGB_INTERLACED) )
         {
            pixels = pixType.coerce( pixels, PixelDataType.RGB_INTERLACED, true );
            pixType = PixelDataType.RGB_INTERLACED;
         }
         else if ( !pixType.isIntegerType( ) )
         {
            // get the histogram of these pixels
            Histogram histo = new Histogram( pixels, pixType );
            // find the range of pixel values
            double minimum = histo.getHistoMin( );
            double maximum = histo.getHistoMax( );

            // divide or multiply by powers of 10 to bring the range to that of a short
            double scaleFactor = 1.0;
            // Values are divided by 10 until they fit in a short, and then multiplied by 10 while
            // both ends are non-zero and under 327. For example, the range 0.1..2.5 scales by 100
            // to 10..250, and the slope is written as 0.01.
            while ( (minimum < Short.MIN_VALUE) ||
                    (maximum > Short.MAX_VALUE) )
            {
               minimum /= 10;
               maximum /= 10;
               scaleFactor /= 10;
            }

            while ( (minimum != 0) &&
                    (maximum != 0) &&
                    (Math.abs( minimum ) < 327) &&
                    (Math.abs( maximum ) < 327) )
            {
               minimum *= 10;
               maximum *= 10;
               scaleFactor *= 10;
            }
            // Rescale Slope is 1 / scaleFactor, so slope * stored value gives back the original
            // float.
            if ( scaleFactor != 0.0 )
            {
               pixType.scale( pixels, scaleFactor );
               this.insertElement( new DicomElement( DicomTag.RESCALE_SLOPE, (float) (1.0 / scaleFactor) ) ); // RESCALE_SLOPE
               this.insertElement( new DicomElement( DicomTag.RESCALE_INTERCEPT, 0 ) ); // RESCALE_INTERCEPT
            }
         }
         else if ( pixType.getBitsPerPixel( ) > 16 )
         {
            try
            {
               // Wider integers are narrowed without rescaling. Signed short is tried first, then
               // unsigned short, and values that fit neither are rejected.
               pixels = pixType.coerce( pixels, PixelDataType.SHORT, false /* don't rescale */ );
               pixType = PixelDataType.SHORT;
            }
            catch ( IllegalArgumentException e )
            {
               // maybe it's unsigned?
               try
               {
                  pixels = pixType.coerce( pixels, PixelDataType.USHORT, false /* don't rescale */ );
                  pixType = PixelDataType.USHORT;
               }
               catch ( IllegalArgumentException iae )
               {
                  // throw this back
                  throw new InvalidArgumentException( "image with " + pixType + " pixels cannot be "
                                                      + "saved as a DICOM " + modalityIn + " image" );
               }
            }

         }

         // These modalities need single-value 16-bit pixels, so other widths are converted here.
         if ( (modalityIn == Modality.MAGNETIC_RESONANCE) ||
              (modalityIn == Modality.COMPUTERISED_TOMOGRAPHY) ||
              (modalityIn == Modality.POSITRON_EMISSION_TOMOGRAPHY) )
         {
            // multi-element pixels are not allowed; others are coerced to 16 bits
            if ( pixType.getArrayElementsPerPixel( ) > 1 )
            {
               // throw this back
               throw new InvalidArgumentException( modalityIn + " images with "
                                                   + pixType + " pixels cannot be "
                                                   + "stored in DICOM format" );
            }
            else if ( pixType.getBitsPerPixel( ) != 16 )
            {
               // maybe it's signed?
               try
               {
                  pixels = pixType.coerce( pixels, PixelDataType.SHORT, false /* don't rescale */ );
                  pixType = PixelDataType.SHORT;
               }
               catch ( IllegalArgumentException e )
               {
                  // maybe it's unsigned?
                  try
                  {
                     pixels = pixType.coerce( pixels, PixelDataType.USHORT, false /* don't rescale */ );
                     pixType = PixelDataType.USHORT;
                  }
                  catch ( IllegalArgumentException iae )
                  {
                     // throw this back
                     throw new InvalidArgumentException( "image with " + pixType + " pixels cannot be "
                                                         + "saved as a DICOM " + modalityIn + " image" );
                  }
               }
            }
         }

         String pi = PhotometricInterpretation.MONOCHROME2.toString( ); // default photometric interpretation
         int spp = 1; // default number of samples per pixel
         if ( pixType.isColourType( ) )
         {
            spp = 3;
            pi = PhotometricInterpretation.RGB.toString( );
            // we are writing interlaced RGB data
            this.insertElement( new DicomElement( DicomTag.PLANAR_CONFIGURATION, 0 ) );
         }
         else if ( pixType.isIntegerType( ) )
         {
            try
            {
               final ColourMapping colourMapping = imageIn.getNativeColourMapping( );
               if ( colourMapping != null )
               {
                  if ( colourMapping == ColourMapping.MONOCHROME1 )
                     pi = PhotometricInterpretation.MONOCHROME1.toString( );
               }
            }
            catch ( InvalidColourMappingException e )
            {
               // carry on regardless - assume Monochrome2
            }
         }
         else
         {
            throw new InvalidArgumentException( "images with " + pixType + " pixels cannot be "
                                                + "stored in DICOM format" );
         }
         this.insertElement( new DicomElement( DicomTag.SAMPLES_PER_PIXEL, spp ) );
         this.insertElement( new DicomElement( DicomTag.PHOTOMETRIC_INTERPRETATION, pi ) );
         this.insertElement( new DicomElement( DicomTag.ROWS, ny ) );
         this.insertElement( new DicomElement( DicomTag.COLUMNS, nx ) );
         // Number of Frames holds the total slices, time frames included.
         this.insertElement( new DicomElement( DicomTag.NUMBER_OF_FRAMES, nSlices ) );
         if ( pixType.isColourType( ) )
         {
            // 8 bpp, 7 hibit
            this.insertElement( new DicomElement( DicomTag.BITS_ALLOCATED, 8 ) );
            this.insertElement( new DicomElement( DicomTag.BITS_STORED, 8 ) );
            this.insertElement( new DicomElement( DicomTag.HIGH_BIT, 7 ) );
         }
         else
         {
            this.insertElement( new DicomElement( DicomTag.BITS_ALLOCATED, pixType.getBitsPerPixel( ) ) );
            this.insertElement( new DicomElement( DicomTag.BITS_STORED, pixType.getBitsPerPixel( ) ) );
            this.insertElement( new DicomElement( DicomTag.HIGH_BIT, pixType.getBitsPerPixel( ) - 1 ) );
         }
         int pixRep = 1;
         // Colour, UBYTE and USHORT are unsigned. Every other type is written as signed.
         if ( pixType.isColourType( ) ||
              (pixType == PixelDataType.UBYTE) ||
              (pixType == PixelDataType.USHORT) )
            pixRep = 0;
         this.insertElement( new DicomElement( DicomTag.PIXEL_REPRESENTATION, pixRep ) );

         // store the ROIs as private data, if supplied
         if ( rois != null )
         {
            try
            {
               // The ROI data go in a private block reserved under this program's creator. A full
               // group shows a warning, and the conversion continues.
               DicomElement reservedElement = this.reservePrivateElement( DicomTag.PRIVATE_DATA_GROUP );
               this.insertElement( new DicomElement( reservedElement,
                                                     DicomTag.PRIVATE_ROI_DATA,
                                                     rois,
                                                     DictionaryKind.VELSAVIA ) );
            }
            catch ( DicomSocketException e )
            {
               JOptionPane.showMessageDialog( parentIn,
                                              "Could not save ROIs to DICOM image: " +
                                                 e.getMessage( ),
                                              "Could not save ROIs",
                                              JOptionPane.WARNING_MESSAGE );
            }
         }

         // pixel data
         if ( pixType == PixelDataType.USHORT ||
              pixType == PixelDataType.SHORT )
            this.insertElement( new DicomElement( DicomTag.PIXEL_DATA,
                                                  (short[]) pixels ) ); // pixels stored as words
         else
         {
            this.insertElement( new DicomElement( DicomTag.PIXEL_DATA,
                                                  (byte[]) pixels ) );
         }
      }
      catch ( BadVRException e )
      {
         e.printStackTrace( );
         throw new InvalidImageException( e.getMessage( ), e );
      }

   } // DicomObject(LoadableImage, parent) constructor

   /**
    * Gets the name of the file from which this object was read.
    *
    * @return the file name.
    */
   public String getFilename( )
   {
      return this.filename;
   }

   /**
    * Self-test method.
    *
    * @param args the command line arguments.
    */
   public static void selfTest( String[] args )
   {
      System.out.println( "Testing " + DicomObject.class.getName( ) );

      int fileCount = 0;
      for ( String filename : args )
      {
         try
         {
            System.out.print( "Reading " + filename + "..." );
            MultiSliceImage image = MultiSliceImage.getInstance( filename,
                                                                 "r" );
            System.out.print( "converting to DICOM..." );
            DicomObject dicomObject = new DicomObject( image,
                                                       (Component) null,
                                                       null,
                                                       null,
                                                       null,
                                                       null,
                                                       null,
                                                       null,
                                                       null );
            System.out.print( "dumping... " );
            System.out.println( dicomObject.toString( ) );
            String dumpfile = "temp" + Integer.toString( fileCount++ ) + ".dcm";
            System.out.print( "writing to " + dumpfile );
            dicomObject.write( new FileOutputStream( dumpfile ),
                               DEFAULT_TRANSFER_SYNTAX );
            dumpfile = "tempFileMeta" + Integer.toString( fileCount++ ) + ".dcm";
            System.out.print( "writing File Meta to " + dumpfile );
            FileMeta.write( new FileOutputStream( dumpfile ),
                                       dicomObject,
                                       DEFAULT_TRANSFER_SYNTAX,
                                       (Component) null );

            System.out.println( );
         }
         catch ( Exception e )
         {
            e.printStackTrace( );
            // The first failing file ends the run with the unit-test failure status.
            System.exit( ExitCode.UNIT_TEST_FAIL.getStatus( ) );
         }
      }
      System.out.println( DicomObject.class.getName( ) + ": PASSED" );

   } // selfTest()

   /**
    * Gets a deep copy of this <code>DicomObject</code>.
    */
   @Override
   public Object clone( )
           throws CloneNotSupportedException
   {
      DicomObject obj = (DicomObject) super.clone( );
      // The element list is rebuilt from cloned groups, so changes to the copy do not reach the
      // original. The other fields are copied by super.clone(), and cachedPixels is shared.
      obj.elements = new ArrayList( this.elements.size( ) );
      Iterator i = this.elements.iterator( );
      while ( i.hasNext( ) )
      {
         DicomElementGroup g = (DicomElementGroup) i.next( );
         obj.elements.add( (DicomElementGroup) g.clone( ) );
      }
      return obj;
   } // clone()

   // ------------------ Options for patient details ---------------------------------

   /**
    * The <b>-m</b> Option - specifies the type of image.
    */
   public static final Option modalityOption;

   /**
    * The <b>-n</b> Option - specifies the patient name.
    */
   public static final Option nameOption;

   /**
    * The <b>-d</b> Option - specifies the patient ID.
    */
   public static final Option idOption;

   /**
    * The <b>-b</b> Option - specifies the patient's date of birth.
    */
   public static final Option dobOption;

   /**
    * The <b>-o</b> Option - specifies patient position in scanner.
    */
   public static final Option positionOption;

   /**
    * The <b>-l</b> Option - specifies scan plane.
    */
   public static final Option scanPlaneOption;

   // initialize option values
   static
   {
      // OptionBuilder keeps static state, so each option's settings must be set just before its
      // create() call. The block order cannot be interleaved.
      OptionBuilder.hasArg( true );
      OptionBuilder.withLongOpt( "modality" );
      OptionBuilder.withArgName( "modality" );
      OptionBuilder.withType( new String( "" ) );
      modalityOption = OptionBuilder.create( "m" );
      StringBuilder modHelp = new StringBuilder( "Specifies the imaging modality. Must be one: " );
      for ( Modality modality : Modality.getAll( ) )
      {
         modHelp.append( " " + modality.name( ) );
      }
      modalityOption.setDescription( modHelp.toString( ) + '.' );

      OptionBuilder.hasArg( true );
      OptionBuilder.withDescription( "Specifies the patient name." );
      OptionBuilder.withLongOpt( "name" );
      OptionBuilder.withArgName( "name" );
      OptionBuilder.withType( new String( "" ) );
      nameOption = OptionBuilder.create( "n" );

      OptionBuilder.hasArg( true );
      OptionBuilder.withDescription( "Specifies the patient ID." );
      OptionBuilder.withLongOpt( "id" );
      OptionBuilder.withArgName( "ID" );
      OptionBuilder.withType( new String( "" ) );
      idOption = OptionBuilder.create( "d" );

      OptionBuilder.hasArg( true );
      OptionBuilder.withDescription( "Specifies the patient's date-of-birth." );
      OptionBuilder.withLongOpt( "dob" );
      OptionBuilder.withArgName( "date" );
      OptionBuilder.withType( new String( "" ) );
      dobOption = OptionBuilder.create( "b" );

      OptionBuilder.hasArg( true );
      OptionBuilder.withLongOpt( "position" );
      OptionBuilder.withArgName( "pos" );
      OptionBuilder.withType( new String( "" ) );
      positionOption = OptionBuilder.create( "o" );
      StringBuilder posHelp = new StringBuilder( "Specifies the patient pOsition in the scanner. Must be one: " );
      for ( PatientPosition position : PatientPosition.copyValues( ) )
      {
         posHelp.append( " " + position.name( ) );
      }
      positionOption.setDescription( posHelp.toString( ) + '.' );

      OptionBuilder.hasArg( true );
      OptionBuilder.withDescription( "Specifies the most-like scan plane (must be axial, coronal or sagittal)." );
      OptionBuilder.withLongOpt( "scan-plane" );
      OptionBuilder.withArgName( "plane" );
      OptionBuilder.withType( new String( "" ) );
      scanPlaneOption = OptionBuilder.create( "l" );

   } // initialize option values

} // DicomObject
