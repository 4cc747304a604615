package com.velsavia.dicom;

import com.velsavia.util.InfoItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One DICOM data element: a tag, its Value Representation and its value. Text values are held as
 * strings, binary values as bytes in a known byte order, a sequence as its items and encapsulated
 * pixel data as {@link EncapsulatedPixels}.
 */
public class DicomElement implements Cloneable
{
   /**
    * The length that marks a sequence, item or pixel data of undefined length.
    */
   static final long UNDEFINED_LENGTH = 0xFFFFFFFFL;

   /**
    * The element's tag.
    */
   public final DicomTag tag;

   /**
    * The element's Value Representation.
    */
   private VR vr;

   /**
    * The values of a text element.
    */
   private String[] strings = null;

   /**
    * The value bytes of a binary element.
    */
   private byte[] bytes = null;

   /**
    * The byte order of {@link #bytes}.
    */
   private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

   /**
    * The items of a sequence.
    */
   private DicomObject[] items = null;

   /**
    * Encapsulated (compressed) pixel data.
    */
   private EncapsulatedPixels encapsulated = null;

   /**
    * The number of bytes the element took in the stream it was read from (0 if it was not read).
    */
   private long readLength = 0;

   // ------------------------------------------------------------------ constructors

   /**
    * Creates a text element, with its VR from the dictionary. A null value makes an empty element
    * (as in a query).
    *
    * @param tagIn the tag.
    * @param value the value; several values are separated by backslashes.
    * @throws BadVRException if the tag's VR does not hold text or numbers.
    */
   public DicomElement( DicomTag tagIn, String value )
           throws BadVRException
   {
      // The -1 keeps trailing empty values, so "A\" gives "A" and "". A null value gives no
      // values, while "" gives one empty value, which a numeric VR rejects.
      this( tagIn, Dictionary.getVR( tagIn, DictionaryKind.DICOM ), value == null ? new String[0] : value.split( "\\\\", -1 ) );
   }

   /**
    * Creates a multi-valued text element, with its VR from the dictionary.
    *
    * @param tagIn  the tag.
    * @param values the values.
    * @throws BadVRException if the tag's VR does not hold text or numbers.
    */
   public DicomElement( DicomTag tagIn, String[] values )
           throws BadVRException
   {
      this( tagIn, Dictionary.getVR( tagIn, DictionaryKind.DICOM ), values );
   }

   /**
    * Creates an element of a given VR from text values.
    *
    * @param tagIn  the tag.
    * @param vrIn   the VR.
    * @param values the values.
    * @throws BadVRException if the VR does not hold text or numbers.
    */
   private DicomElement( DicomTag tagIn, VR vrIn, String[] values )
           throws BadVRException
   {
      this.tag = tagIn;
      this.vr = vrIn;
      // Text VRs keep the values as given, without checking them against the VR.
      if ( vrIn.isText( ) )
         this.strings = values;
      else if ( values.length == 0 )
      {
         // an empty value, as in a query
         if ( vrIn == VR.SEQUENCE )
            this.items = new DicomObject[0];
         else
            this.bytes = new byte[0];
      }
      else
      {
         double[] numbers = new double[values.length];
         try
         {
            // Every value must parse as a number after trimming; one bad value rejects the
            // element.
            for ( int i = 0; i < values.length; i++ )
               numbers[i] = Double.parseDouble( values[i].trim( ) );
         }
         catch ( NumberFormatException e )
         {
            throw new BadVRException( "cannot store text in " + vrIn.getCode( ) + " element " + tagIn );
         }
         // setNumbers rejects any VR that is neither a binary number nor OB or OW.
         this.setNumbers( numbers );
      }
   }

   /**
    * Creates a private element whose VR is given, such as a private creator.
    *
    * @param tagIn    the tag.
    * @param vrIn     the VR.
    * @param creator  the private creator of the element, or its value where the element is itself a creator.
    * @param value    the value.
    * @throws BadVRException if the value does not fit the VR.
    */
   public DicomElement( DicomTag tagIn, VR vrIn, String creator, String value )
           throws BadVRException
   {
      // Element numbers up to 0xFF are private creator slots, whose value is the creator itself.
      // Higher numbers store the value.
      this( tagIn, vrIn, new String[]{(tagIn.getElement( ) <= 0xff) ? creator : value} );
   }

   /**
    * Creates a UID element.
    *
    * @param tagIn the tag.
    * @param uid   the UID, or null for an empty element (a C-FIND return key).
    * @throws BadVRException if the tag is not a UID tag.
    */
   public DicomElement( DicomTag tagIn, Uid uid )
           throws BadVRException
   {
      // The cast selects the String constructor, so a null UID makes an empty element.
      this( tagIn, uid == null ? (String) null : uid.toString( ) );
   }

   /**
    * Creates a numeric element, with its VR from the dictionary.
    *
    * @param tagIn the tag.
    * @param value the value.
    * @throws BadVRException if the VR does not hold numbers.
    */
   public DicomElement( DicomTag tagIn, long value )
           throws BadVRException
   {
      this( tagIn, new double[]{value} );
   }

   /**
    * Creates a numeric element, with its VR from the dictionary.
    *
    * @param tagIn the tag.
    * @param value the value.
    * @throws BadVRException if the VR does not hold numbers.
    */
   public DicomElement( DicomTag tagIn, float value )
           throws BadVRException
   {
      this( tagIn, new double[]{value} );
   }

   /**
    * Creates a multi-valued numeric element, with its VR from the dictionary.
    *
    * @param tagIn  the tag.
    * @param values the values.
    * @throws BadVRException if the VR does not hold numbers.
    */
   public DicomElement( DicomTag tagIn, float[] values )
           throws BadVRException
   {
      this( tagIn, toDoubles( values ) );
   }

   /**
    * Creates a multi-valued numeric element, with its VR from the dictionary.
    *
    * @param tagIn  the tag.
    * @param values the values.
    * @throws BadVRException if the VR does not hold numbers.
    */
   private DicomElement( DicomTag tagIn, double[] values )
           throws BadVRException
   {
      this.tag = tagIn;
      this.vr = Dictionary.getVR( tagIn, DictionaryKind.DICOM );
      if ( this.vr.isText( ) )
      {
         this.strings = new String[values.length];
         for ( int i = 0; i < values.length; i++ )
         {
            double v = values[i];
            // Whole numbers below 1e15 are written without a fraction, so 12.0 gives "12" for IS.
            // Other values use float text. 1e15 stays inside both long range and the range where
            // doubles hold integers exactly.
            this.strings[i] = (v == Math.rint( v ) && Math.abs( v ) < 1e15) ?
                    Long.toString( (long) v ) : Float.toString( (float) v );
         }
      }
      else
         this.setNumbers( values );
   }

   /**
    * Creates an element of bytes (OB, OW or UN), with its VR from the dictionary.
    *
    * @param tagIn the tag.
    * @param value the bytes, little endian for words.
    * @throws BadVRException if the VR is text or a sequence.
    */
   public DicomElement( DicomTag tagIn, byte[] value )
           throws BadVRException
   {
      this.tag = tagIn;
      this.vr = Dictionary.getVR( tagIn, DictionaryKind.DICOM );
      // The array is kept as passed, not copied, and is taken as little endian to match the
      // default byteOrder.
      if ( this.vr.isText( ) || this.vr == VR.SEQUENCE )
         throw new BadVRException( "cannot store bytes in " + this.vr.getCode( ) + " element " + tagIn );
      this.bytes = value;
   }

   /**
    * Creates an element of 16-bit words (OW, US or SS), with its VR from the dictionary.
    *
    * @param tagIn the tag.
    * @param value the words.
    * @throws BadVRException if the VR is text or a sequence.
    */
   public DicomElement( DicomTag tagIn, short[] value )
           throws BadVRException
   {
      this( tagIn, shortsToBytes( value ) );
   }

   /**
    * Creates a private element of bytes in the block that a private creator element reserved.
    *
    * @param creator the private creator element, (gggg,00bb).
    * @param tagIn   the private tag, whose low byte gives the element within the block.
    * @param value   the bytes.
    * @param kind    the private dictionary that gives the VR.
    * @throws BadVRException if the VR is text or a sequence.
    */
   public DicomElement( DicomElement creator, DicomTag tagIn, byte[] value, DictionaryKind kind )
           throws BadVRException
   {
      // The block number from the creator's element becomes the high byte, and the low byte of
      // tagIn is kept. For example, creator (0029,0011) with tagIn element 0x1008 gives
      // (0029,1108). The group comes from the creator.
      this.tag = DicomTag.getTag( (short) creator.tag.getGroup( ),
                                  (short) ((creator.tag.getElement( ) << 8) | (tagIn.getElement( ) & 0xff)) );
      // The VR is looked up with tagIn in the given private dictionary, not with the rebuilt tag.
      this.vr = Dictionary.getVR( tagIn, kind );
      if ( this.vr.isText( ) || this.vr == VR.SEQUENCE )
         throw new BadVRException( "cannot store bytes in " + this.vr.getCode( ) + " element " + tagIn );
      this.bytes = value;
   }

   /**
    * Creates a sequence element.
    *
    * @param tagIn the tag.
    * @param value the items of the sequence.
    * @throws BadVRException if the tag is not a sequence.
    */
   public DicomElement( DicomTag tagIn, DicomObject[] value )
           throws BadVRException
   {
      this.tag = tagIn;
      this.vr = VR.SEQUENCE;
      if ( Dictionary.getVR( tagIn, DictionaryKind.DICOM ) != VR.SEQUENCE )
         throw new BadVRException( "element " + tagIn + " is not a sequence" );
      this.items = value;
   }

   /**
    * Creates an element from an information item whose name holds a tag, as written by
    * {@link DicomElementGroup#getInfoList}.
    *
    * @param item the information item.
    * @throws InstantiationException if the name holds no tag, or the value does not fit its VR.
    */
   public DicomElement( InfoItem item )
           throws InstantiationException
   {
      this.tag = DicomTag.parse( item.getName( ) );
      this.vr = Dictionary.getVR( this.tag, DictionaryKind.DICOM );
      try
      {
         // A temporary element does the text-to-value conversion, and only its strings and bytes
         // are taken over.
         DicomElement e = new DicomElement( this.tag, item.getValue( ) );
         this.strings = e.strings;
         this.bytes = e.bytes;
      }
      catch ( BadVRException e )
      {
         // The cause becomes an InstantiationException to fit this constructor's signature.
         throw new InstantiationException( e.getMessage( ) );
      }
   }

   /**
    * Reads an element from a stream.
    *
    * @param in                the stream, with a pushback buffer of at least 4 bytes.
    * @param transferSyntaxIn  the transfer syntax of the stream.
    * @param dictionaryKindIn  the dictionary that gives the VR of implicit VR elements.
    * @param previousTagIn     the tag of the element before, or null; a tag not after it is out of order.
    * @param delimiterTagIn    the tag at which reading is to stop, or null.
    * @param charsetIn         the character set of text values.
    * @throws EOFException             if the stream ends before the element starts.
    * @throws IOException              if the element could not be read.
    * @throws DicomException2          if the element is not valid DICOM.
    */
   DicomElement( PushbackInputStream in,
                 Uid transferSyntaxIn,
                 DictionaryKind dictionaryKindIn,
                 DicomTag previousTagIn,
                 DicomTag delimiterTagIn,
                 Charset charsetIn )
           throws IOException, DicomException2
   {
      ByteOrder order = transferSyntaxIn.getByteOrder( );
      this.tag = DicomTag.readBounded( in, order, previousTagIn, delimiterTagIn );
      this.byteOrder = order;
      // tagByteCount is a static set by the read just above, so it must be taken before any other
      // tag is read.
      this.readLength = DicomTag.tagByteCount;
      long length;
      // Items and delimitation items have no VR in any transfer syntax: a tag, then a 32-bit
      // length.
      if ( this.tag.isDelimiter( ) )
      {
         this.vr = VR.UNKNOWN;
         length = readUInt( in, order );
         this.readLength += 4;
         // Only an item of defined length has content to read here.
         if ( this.tag == DicomTag.ITEM && length != UNDEFINED_LENGTH )
         {
            this.bytes = readBytes( in, length );
            this.readLength += length;
         }
         return;
      }
      if ( transferSyntaxIn.isExplicitVr( ) )
      {
         byte[] code = readBytes( in, 2 );
         // The VR must be two upper-case ASCII letters, checked before lookup so that misaligned
         // or implicit data fails here.
         if ( code[0] < 'A' || code[0] > 'Z' || code[1] < 'A' || code[1] > 'Z' )
            throw new BadVRException( "invalid value representation in element " + this.tag );
         this.vr = VR.fromCode( new String( code, StandardCharsets.US_ASCII ) );
         // Long-length VRs have 2 reserved bytes and a 32-bit length, making 8 bytes after the
         // tag. Other VRs have a 16-bit length, making 4.
         if ( this.vr.hasLongLength( ) )
         {
            readBytes( in, 2 );
            length = readUInt( in, order );
            this.readLength += 8;
         }
         else
         {
            length = readUShort( in, order );
            this.readLength += 4;
         }
      }
      else
      {
         // Implicit VR: the VR comes from the dictionary and the length is always 32 bits.
         this.vr = Dictionary.getVR( this.tag, dictionaryKindIn );
         length = readUInt( in, order );
         this.readLength += 4;
      }

      // Any element other than pixel data that has an undefined length is read as a sequence,
      // whatever its VR.
      if ( length == UNDEFINED_LENGTH )
      {
         if ( this.tag == DicomTag.PIXEL_DATA )
         {
            this.encapsulated = new EncapsulatedPixels( in );
            this.readLength += this.encapsulated.getByteCount( );
         }
         else
         {
            this.vr = VR.SEQUENCE;
            // Items are read straight from the stream, so their bytes must be added to readLength
            // here.
            this.readSequence( in, transferSyntaxIn, dictionaryKindIn, true );
         }
      }
      else if ( this.vr == VR.SEQUENCE )
      {
         byte[] b = readBytes( in, length );
         this.readLength += length;
         // A defined-length sequence is parsed from its own buffer, whose end ends the items. Its
         // bytes are already counted, so count is false.
         this.readSequence( new PushbackInputStream( new ByteArrayInputStream( b ), 4 ), transferSyntaxIn, dictionaryKindIn, false );
      }
      else
      {
         byte[] b = readBytes( in, length );
         this.readLength += length;
         if ( this.vr.isText( ) )
            this.strings = splitText( new String( b, this.vr == VR.UID ? StandardCharsets.US_ASCII : charsetIn ) );
         else
            this.bytes = b;
      }
   }

   /**
    * Reads the items of a sequence, up to the end of the stream or its delimitation item.
    *
    * @param in               the stream.
    * @param transferSyntaxIn the transfer syntax.
    * @param dictionaryKindIn the dictionary for implicit VR elements.
    * @param count            if true, the bytes of the items are added to the element's length.
    * @throws IOException     if the items could not be read.
    * @throws DicomException2 if an item is not valid DICOM.
    */
   private void readSequence( PushbackInputStream in, Uid transferSyntaxIn, DictionaryKind dictionaryKindIn, boolean count )
           throws IOException, DicomException2
   {
      List<DicomObject> list = new ArrayList<>( );
      ByteOrder order = transferSyntaxIn.getByteOrder( );
      while ( true )
      {
         DicomTag itemTag;
         try
         {
            // End of stream at an item boundary ends the list. This is how a defined-length
            // sequence ends, since its buffer has no delimiter.
            itemTag = DicomTag.read( in, order );
         }
         catch ( EOFException e )
         {
            break; // defined length sequence: no more items
         }
         long itemLength = readUInt( in, order );
         if ( itemTag == DicomTag.SEQUENCE_DELIMITATION_ITEM )
         {
            // The 8 bytes are the delimitation item's tag and length.
            if ( count )
               this.readLength += 8;
            break;
         }
         if ( itemTag != DicomTag.ITEM )
            throw new DicomException( "expected an item in sequence " + this.tag + "; got " + itemTag );
         DicomObject item;
         if ( itemLength == UNDEFINED_LENGTH )
         {
            // An undefined-length item is read from the shared stream, and the DicomObject reports
            // how many bytes it took.
            item = new DicomObject( in, transferSyntaxIn, dictionaryKindIn );
            if ( count )
               this.readLength += 8 + item.getBytesRead( );
         }
         else
         {
            byte[] b = readBytes( in, itemLength );
            // A defined-length item is parsed from its own buffer, so it cannot read past its
            // length.
            item = new DicomObject( new ByteArrayInputStream( b ), transferSyntaxIn, dictionaryKindIn );
            if ( count )
               this.readLength += 8 + itemLength;
         }
         list.add( item );
      }
      this.items = list.toArray( new DicomObject[0] );
   }

   // ------------------------------------------------------------------ value getters

   /**
    * Gets the element's Value Representation.
    *
    * @return the VR.
    */
   public VR getVR( )
   {
      return this.vr;
   }

   /**
    * Gets the first value as text.
    *
    * @return the first value, with trailing spaces and NULs removed, or null if there is none.
    */
   public String getStringValue( )
   {
      String[] s = this.getStrings( );
      // The result is null for an empty element, including text that was only padding.
      return (s.length == 0) ? null : s[0];
   }

   /**
    * Gets all the values as text, separated by backslashes.
    *
    * @return the values, or "" if there are none.
    */
   public String getString( )
   {
      return String.join( "\\", this.getStrings( ) );
   }

   /**
    * Gets the values as text.
    *
    * @return the values.
    */
   private String[] getStrings( )
   {
      if ( this.strings != null )
         return this.strings;
      if ( this.items != null )
         return new String[]{"<sequence of " + this.items.length + " item(s)>"};
      if ( this.encapsulated != null )
         return new String[]{this.encapsulated.toString( )};
      if ( this.bytes == null )
         return new String[0];
      if ( this.isNumeric( ) )
      {
         double[] d = this.getNumbers( );
         String[] s = new String[d.length];
         for ( int i = 0; i < d.length; i++ )
            s[i] = (this.vr == VR.FLOATING_POINT_SINGLE || this.vr == VR.FLOATING_POINT_DOUBLE) ?
                    Double.toString( d[i] ) : Long.toString( (long) d[i] );
         return s;
      }
      return new String[]{"<" + this.bytes.length + " bytes>"};
   }

   /**
    * Gets the first value as an integer.
    *
    * @return the value, or null if there is none.
    * @throws BadVRException if the value is not a number.
    */
   public Long getLongValue( )
           throws BadVRException
   {
      long[] v = this.getLongValues( );
      return (v.length == 0) ? null : Long.valueOf( v[0] );
   }

   /**
    * Gets the values as integers.
    *
    * @return the values.
    * @throws BadVRException if a value is not a number.
    */
   public long[] getLongValues( )
           throws BadVRException
   {
      double[] d = this.getDoubleValues( );
      long[] v = new long[d.length];
      for ( int i = 0; i < d.length; i++ )
         v[i] = (long) d[i];
      return v;
   }

   /**
    * Gets the first value as a float.
    *
    * @return the value, or null if there is none.
    * @throws BadVRException if the value is not a number.
    */
   public Float getFloatValue( )
           throws BadVRException
   {
      double[] d = this.getDoubleValues( );
      return (d.length == 0) ? null : Float.valueOf( (float) d[0] );
   }

   /**
    * Gets the values as floats.
    *
    * @return the values.
    * @throws BadVRException if a value is not a number.
    */
   public float[] getFloatValues( )
           throws BadVRException
   {
      double[] d = this.getDoubleValues( );
      float[] v = new float[d.length];
      for ( int i = 0; i < d.length; i++ )
         v[i] = (float) d[i];
      return v;
   }

   /**
    * Gets the first value as a double.
    *
    * @return the value.
    * @throws BadVRException if there is no value, or it is not a number.
    */
   public double getDoubleValue( )
           throws BadVRException
   {
      double[] d = this.getDoubleValues( );
      if ( d.length == 0 )
         throw new BadVRException( "element " + this.tag + " has no value" );
      return d[0];
   }

   /**
    * Gets the values as doubles, from text (IS, DS, ...) or binary numbers.
    *
    * @return the values.
    * @throws BadVRException if a value is not a number.
    */
   private double[] getDoubleValues( )
           throws BadVRException
   {
      if ( this.strings != null )
      {
         List<Double> list = new ArrayList<>( );
         for ( String s : this.strings )
         {
            // Empty values are skipped, so "1\\3" gives two numbers and later values shift index.
            if ( s.trim( ).isEmpty( ) )
               continue;
            try
            {
               list.add( Double.valueOf( s.trim( ) ) );
            }
            catch ( NumberFormatException e )
            {
               throw new BadVRException( "value \"" + s + "\" of element " + this.tag + " is not a number" );
            }
         }
         double[] d = new double[list.size( )];
         for ( int i = 0; i < d.length; i++ )
            d[i] = list.get( i );
         return d;
      }
      // Only binary number VRs are decoded; OB and OW bytes are not numbers here.
      if ( this.bytes != null && this.isNumeric( ) )
         return this.getNumbers( );
      // Empty bytes, as in an empty query element, give no numbers rather than an error.
      if ( this.bytes != null && this.bytes.length == 0 )
         return new double[0];
      throw new BadVRException( "element " + this.tag + " (" + this.vr.getCode( ) + ") does not hold numbers" );
   }

   /**
    * Gets the value as a UID.
    *
    * @return the UID, or null if there is no value.
    * @throws BadVRException if the element is not a UID.
    */
   public Uid getUidValue( )
           throws BadVRException
   {
      if ( this.vr != VR.UID )
         throw new BadVRException( "element " + this.tag + " (" + this.vr.getCode( ) + ") is not a UID" );
      String s = this.getStringValue( );
      return (s == null) ? null : Uid.of( s, "UID" );
   }

   /**
    * Gets the first value.
    *
    * @return the first of {@link #getValues()}, or null if there is none.
    * @throws BadVRException if the value could not be decoded.
    */
   public Object getValue( )
           throws BadVRException
   {
      Object[] v = this.getValues( );
      return (v.length == 0) ? null : v[0];
   }

   /**
    * Gets the values: the strings of a text element, Long or Double objects for binary numbers, the
    * items (as one DicomObject[]) of a sequence, the EncapsulatedPixels of compressed pixel data, or
    * the bytes (as one byte[]) of other binary data.
    *
    * @return the values.
    */
   public Object[] getValues( )
   {
      // The order matters: items, then encapsulated data, then text, then bytes.
      if ( this.items != null )
         return new Object[]{this.items};
      if ( this.encapsulated != null )
         return new Object[]{this.encapsulated};
      if ( this.strings != null )
         return this.strings;
      if ( this.bytes != null && this.isNumeric( ) )
      {
         double[] d = this.getNumbers( );
         Object[] v = new Object[d.length];
         boolean floating = this.vr == VR.FLOATING_POINT_SINGLE || this.vr == VR.FLOATING_POINT_DOUBLE;
         for ( int i = 0; i < d.length; i++ )
            v[i] = floating ? (Object) Double.valueOf( d[i] ) : (Object) Long.valueOf( (long) d[i] );
         return v;
      }
      return (this.bytes == null) ? new Object[0] : new Object[]{this.bytes};
   }

   /**
    * Gets the value as bytes in a given byte order; binary numbers and words are swapped to it.
    *
    * @param order the byte order wanted.
    * @return the bytes of the value.
    * @throws BadVRException if the element is a sequence or encapsulated pixel data.
    */
   public byte[] getBytes( ByteOrder order )
           throws BadVRException
   {
      if ( this.bytes == null )
      {
         if ( this.strings != null )
            return this.encodeText( StandardCharsets.ISO_8859_1 );
         if ( this.items != null || this.encapsulated != null )
            throw new BadVRException( "element " + this.tag + " holds no plain bytes" );
         return new byte[0];
      }
      // Bytes are swapped per value: 2 for US, 4 for UL, 8 for FD. Little endian {02,01} becomes
      // {01,02}. When no swap is needed the internal array itself is returned, so callers must not
      // change it.
      int size = this.vr.getValueSize( );
      if ( size <= 1 || order == this.byteOrder )
         return this.bytes;
      byte[] b = new byte[this.bytes.length];
      for ( int i = 0; i + size <= b.length; i += size )
      {
         for ( int j = 0; j < size; j++ )
            b[i + j] = this.bytes[i + size - 1 - j];
      }
      return b;
   }

   /**
    * Gets the number of bytes the element took when it was read, or, for an element made in memory,
    * its length written with explicit VR little endian.
    *
    * @return the number of bytes.
    */
   public long getLength( )
   {
      // A read element reports the bytes it took, header included. One made in memory is measured
      // as explicit VR little endian with ISO-8859-1 text.
      if ( this.readLength > 0 )
         return this.readLength;
      try
      {
         return this.computeLength( Uid.EXPLICIT_VR_LITTLE_ENDIAN, StandardCharsets.ISO_8859_1 );
      }
      catch ( DicomSocketException e )
      {
         return 0;
      }
   }

   // ------------------------------------------------------------------ writing

   /**
    * Gets the value bytes to write, padded to an even length.
    *
    * @param transferSyntaxIn the transfer syntax.
    * @param charsetIn        the character set of text.
    * @return the bytes, or null for sequences and encapsulated pixel data.
    */
   private byte[] valueBytes( Uid transferSyntaxIn, Charset charsetIn )
   {
      if ( this.items != null || this.encapsulated != null )
         return null;
      byte[] b;
      try
      {
         b = (this.strings != null) ? this.encodeText( charsetIn ) : this.getBytes( transferSyntaxIn.getByteOrder( ) );
      }
      catch ( BadVRException e )
      {
         throw new InternalError( e.getMessage( ) ); // sequences and encapsulated data returned above
      }
      if ( b.length % 2 == 0 )
         return b;
      byte[] padded = new byte[b.length + 1];
      System.arraycopy( b, 0, padded, 0, b.length );
      // An odd length is padded to even: text with a space ("ABC" becomes "ABC "), UIDs and binary
      // data with a NUL.
      padded[b.length] = (this.strings != null && this.vr != VR.UID) ? (byte) ' ' : 0;
      return padded;
   }

   /**
    * Computes the number of bytes this element takes when written.
    *
    * @param transferSyntaxIn the transfer syntax.
    * @param charsetIn        the character set of text.
    * @return the number of bytes.
    * @throws DicomSocketException if an item could not be measured.
    */
   public int computeLength( Uid transferSyntaxIn, Charset charsetIn )
           throws DicomSocketException
   {
      // With explicit VR the header is 12 bytes for long-length VRs and for sequences and
      // encapsulated data, which are written with undefined length. Otherwise it is 8, as it
      // always is for implicit VR and delimiters.
      int header = (transferSyntaxIn.isExplicitVr( ) && !this.tag.isDelimiter( )) ? (this.vr.hasLongLength( ) || this.items != null || this.encapsulated != null ? 12 : 8) : 8;
      if ( this.items != null )
      {
         int len = header + 8; // and the sequence delimitation item
         for ( DicomObject item : this.items )
            len += 16 + item.computeLength( transferSyntaxIn ); // item and item delimitation
         return len;
      }
      if ( this.encapsulated != null )
      {
         // Each fragment adds 8 bytes of header plus its data padded to even: 101 bytes gives 8 +
         // 102 = 110.
         int len = header + 8 + 8; // offset table item, sequence delimitation
         for ( Object f : this.encapsulated.fragments )
            len += 8 + ((byte[]) f).length + (((byte[]) f).length % 2);
         return len;
      }
      return header + this.valueBytes( transferSyntaxIn, charsetIn ).length;
   }

   /**
    * Writes this element; sequences, items and encapsulated pixel data are written with undefined
    * lengths and delimitation items.
    *
    * @param os               the stream to write to.
    * @param transferSyntaxIn the transfer syntax.
    * @param charsetIn        the character set of text.
    * @return the number of bytes written.
    * @throws IOException          if writing failed.
    * @throws DicomSocketException if an item could not be written.
    */
   public long write( OutputStream os, Uid transferSyntaxIn, Charset charsetIn )
           throws IOException, DicomSocketException
   {
      ByteOrder order = transferSyntaxIn.getByteOrder( );
      // A null value means the undefined-length form, written with items and delimiters below.
      byte[] value = this.valueBytes( transferSyntaxIn, charsetIn );
      long len = this.tag.write( os, order );
      long valueLength = (value == null) ? UNDEFINED_LENGTH : value.length;
      if ( transferSyntaxIn.isExplicitVr( ) && !this.tag.isDelimiter( ) )
      {
         os.write( this.vr.getCode( ).getBytes( StandardCharsets.US_ASCII ) );
         // Undefined length (0xFFFFFFFF) needs the 32-bit length form, matching the 12-byte header
         // counted by computeLength.
         if ( this.vr.hasLongLength( ) || value == null )
         {
            // The two reserved bytes are written as zeros; with the VR and the length they give 8
            // bytes.
            os.write( new byte[2] );
            len += 4 + writeUInt( os, valueLength, order );
         }
         else
         {
            // The cast keeps only the low 16 bits, so a short-length VR must hold at most 65535
            // bytes.
            os.write( ByteBuffer.allocate( 2 ).order( order ).putShort( (short) valueLength ).array( ) );
            len += 4;
         }
      }
      else
         len += writeUInt( os, valueLength, order );

      if ( value != null )
      {
         os.write( value );
         return len + value.length;
      }
      if ( this.items != null )
      {
         for ( DicomObject item : this.items )
         {
            // Each item is written with undefined length and closed by an item delimitation of
            // length 0.
            len += DicomTag.ITEM.write( os, order ) + writeUInt( os, UNDEFINED_LENGTH, order );
            len += item.write( os, transferSyntaxIn );
            len += DicomTag.ITEM_DELIMITATION_ITEM.write( os, order ) + writeUInt( os, 0, order );
         }
      }
      else
      {
         // An item of length 0 is an empty Basic Offset Table.
         len += DicomTag.ITEM.write( os, order ) + writeUInt( os, 0, order ); // empty offset table
         for ( Object f : this.encapsulated.fragments )
         {
            byte[] fragment = (byte[]) f;
            // An odd fragment gets one zero byte, and the item length counts it.
            int padding = fragment.length % 2;
            len += DicomTag.ITEM.write( os, order ) + writeUInt( os, fragment.length + padding, order );
            os.write( fragment );
            os.write( new byte[padding] );
            len += fragment.length + padding;
         }
      }
      // The sequence delimitation item closes both sequences and encapsulated data.
      return len + DicomTag.SEQUENCE_DELIMITATION_ITEM.write( os, order ) + writeUInt( os, 0, order );
   }

   // ------------------------------------------------------------------ helpers

   /**
    * Tests whether this element holds binary numbers.
    *
    * @return true for US, SS, UL, SL, FL, FD, SV, UV and AT.
    */
   private boolean isNumeric( )
   {
      switch ( this.vr )
      {
         case UNSIGNED_SHORT:
         case SIGNED_SHORT:
         case UNSIGNED_LONG:
         case SIGNED_LONG:
         case FLOATING_POINT_SINGLE:
         case FLOATING_POINT_DOUBLE:
         case SIGNED_VERY_LONG:
         case UNSIGNED_VERY_LONG:
         // AT counts as numeric and is decoded as one unsigned 32-bit value.
         case ATTRIBUTE_TAG:
            return true;
         default:
            return false;
      }
   }

   /**
    * Decodes the binary numbers of this element.
    *
    * @return the numbers.
    */
   private double[] getNumbers( )
   {
      int size = this.vr.getValueSize( );
      ByteBuffer bb = ByteBuffer.wrap( this.bytes ).order( this.byteOrder );
      // Trailing bytes that do not fill a value are ignored: 5 bytes of US give 2 values.
      double[] d = new double[this.bytes.length / size];
      for ( int i = 0; i < d.length; i++ )
      {
         switch ( this.vr )
         {
            case UNSIGNED_SHORT:
               // The mask makes 0xFFFF read as 65535, not -1.
               d[i] = bb.getShort( ) & 0xffff;
               break;
            case SIGNED_SHORT:
               d[i] = bb.getShort( );
               break;
            case UNSIGNED_LONG:
            case ATTRIBUTE_TAG:
               d[i] = bb.getInt( ) & 0xffffffffL;
               break;
            case SIGNED_LONG:
               d[i] = bb.getInt( );
               break;
            case FLOATING_POINT_SINGLE:
               d[i] = bb.getFloat( );
               break;
            case FLOATING_POINT_DOUBLE:
               d[i] = bb.getDouble( );
               break;
            default:
               // SV and UV are read as signed 64-bit, so a UV above Long.MAX_VALUE comes out
               // negative, and doubles lose precision above 2^53.
               d[i] = bb.getLong( );
               break;
         }
      }
      return d;
   }

   /**
    * Stores numbers as the bytes of this element's binary VR, little endian.
    *
    * @param values the numbers.
    * @throws BadVRException if the VR does not hold binary numbers.
    */
   private void setNumbers( double[] values )
           throws BadVRException
   {
      // OB and OW may also take numbers.
      if ( !this.isNumeric( ) && this.vr != VR.OTHER_WORD && this.vr != VR.OTHER_BYTE )
         throw new BadVRException( "cannot store numbers in " + this.vr.getCode( ) + " element " + this.tag );
      // Every value takes at least one byte.
      int size = Math.max( 1, this.vr.getValueSize( ) );
      ByteBuffer bb = ByteBuffer.allocate( size * values.length ).order( ByteOrder.LITTLE_ENDIAN );
      for ( double v : values )
      {
         switch ( this.vr )
         {
            case FLOATING_POINT_SINGLE:
               bb.putFloat( (float) v );
               break;
            case FLOATING_POINT_DOUBLE:
               bb.putDouble( v );
               break;
            default:
               // Going through long keeps the low bits: UL 4294967295 stores as FF FF FF FF, where
               // (int) of the double would stop at 0x7FFFFFFF.
               if ( size == 1 )
                  bb.put( (byte) v );
               else if ( size == 2 )
                  bb.putShort( (short) (long) v );
               else if ( size == 4 )
                  bb.putInt( (int) (long) v );
               else
                  bb.putLong( (long) v );
               break;
         }
      }
      this.bytes = bb.array( );
      // Stored numbers are always little endian, whatever order the element had before.
      this.byteOrder = ByteOrder.LITTLE_ENDIAN;
   }

   /**
    * Encodes the text values, separated by backslashes.
    *
    * @param charsetIn the character set.
    * @return the bytes.
    */
   private byte[] encodeText( Charset charsetIn )
   {
      return String.join( "\\", this.strings ).getBytes( this.vr == VR.UID ? StandardCharsets.US_ASCII : charsetIn );
   }

   /**
    * Splits text into its values and removes the padding.
    *
    * @param s the text.
    * @return the values.
    */
   private String[] splitText( String s )
   {
      // Single-text VRs keep backslashes as part of the text.
      String[] parts = this.vr.isSingleText( ) ? new String[]{s} : s.split( "\\\\", -1 );
      for ( int i = 0; i < parts.length; i++ )
      {
         int end = parts[i].length( );
         // Only trailing spaces and NULs are removed; leading spaces stay.
         while ( end > 0 && (parts[i].charAt( end - 1 ) == ' ' || parts[i].charAt( end - 1 ) == '\0') )
            end--;
         parts[i] = parts[i].substring( 0, end );
      }
      // A single empty value means no value, so padding alone gives zero values, but "\" still
      // gives two empty ones.
      return (parts.length == 1 && parts[0].isEmpty( )) ? new String[0] : parts;
   }

   /**
    * Converts floats to doubles.
    *
    * @param f the floats.
    * @return the doubles.
    */
   private static double[] toDoubles( float[] f )
   {
      double[] d = new double[f.length];
      for ( int i = 0; i < f.length; i++ )
         d[i] = f[i];
      return d;
   }

   /**
    * Converts 16-bit words to little endian bytes.
    *
    * @param s the words.
    * @return the bytes.
    */
   private static byte[] shortsToBytes( short[] s )
   {
      ByteBuffer bb = ByteBuffer.allocate( 2 * s.length ).order( ByteOrder.LITTLE_ENDIAN );
      bb.asShortBuffer( ).put( s );
      return bb.array( );
   }

   /**
    * Reads bytes, in chunks, so that a wrong length cannot claim a huge buffer up front.
    *
    * @param in     the stream.
    * @param length the number of bytes.
    * @return the bytes.
    * @throws IOException     if the bytes could not be read.
    * @throws DicomException2 if the length is too large for an array, or the stream ends first.
    */
   private static byte[] readBytes( PushbackInputStream in, long length )
           throws IOException, DicomException2
   {
      // The limit keeps the length within what a Java array can hold.
      if ( length > Integer.MAX_VALUE - 8 )
         throw new DicomException2( "invalid element length: " + length );
      try
      {
         return EncapsulatedPixels.readFragment( in, (int) length );
      }
      catch ( EOFException e )
      {
         throw new DicomException( "truncated element: the stream ends within it" );
      }
   }

   /**
    * Reads an unsigned 16-bit number.
    *
    * @param in    the stream.
    * @param order the byte order.
    * @return the number.
    * @throws IOException     if the stream ends first.
    * @throws DicomException2 never.
    */
   private static int readUShort( PushbackInputStream in, ByteOrder order )
           throws IOException, DicomException2
   {
      // The mask makes the 16-bit length unsigned: 0xFFFF gives 65535.
      return ByteBuffer.wrap( readBytes( in, 2 ) ).order( order ).getShort( ) & 0xffff;
   }

   /**
    * Reads an unsigned 32-bit number.
    *
    * @param in    the stream.
    * @param order the byte order.
    * @return the number.
    * @throws IOException     if the stream ends first.
    * @throws DicomException2 never.
    */
   private static long readUInt( PushbackInputStream in, ByteOrder order )
           throws IOException, DicomException2
   {
      // The mask makes 0xFFFFFFFF read as 4294967295, equal to UNDEFINED_LENGTH, not -1.
      return ByteBuffer.wrap( readBytes( in, 4 ) ).order( order ).getInt( ) & 0xffffffffL;
   }

   /**
    * Writes an unsigned 32-bit number.
    *
    * @param os    the stream.
    * @param v     the number.
    * @param order the byte order.
    * @return 4, the number of bytes written.
    * @throws IOException if writing failed.
    */
   private static long writeUInt( OutputStream os, long v, ByteOrder order )
           throws IOException
   {
      // The cast keeps the low 32 bits, so UNDEFINED_LENGTH is written as FF FF FF FF.
      os.write( ByteBuffer.allocate( 4 ).order( order ).putInt( (int) v ).array( ) );
      return 4;
   }

   /**
    * Object.clone is shallow: the clone shares the value arrays, the items and the encapsulated
    * data.
    */
   @Override
   public Object clone( )
           throws CloneNotSupportedException
   {
      return super.clone( );
   }

   @Override
   public String toString( )
   {
      String name;
      try
      {
         name = Dictionary.forKind( DictionaryKind.DICOM ).lookup( this.tag ).getName( );
      }
      catch ( java.util.NoSuchElementException e )
      {
         // A tag missing from the dictionary is shown with the name "?".
         name = "?";
      }
      StringBuilder sb = new StringBuilder( this.tag.toString( ) ).append( ' ' ).append( this.vr.getCode( ) )
              .append( ' ' ).append( name ).append( ": " ).append( this.getString( ) );
      if ( this.items != null )
      {
         for ( DicomObject item : this.items )
            sb.append( System.lineSeparator( ) ).append( "  > " ).append( item.toString( ).replace( "\n", "\n  > " ) );
      }
      return sb.toString( );
   }
}
