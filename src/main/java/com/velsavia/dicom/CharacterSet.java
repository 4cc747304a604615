package com.velsavia.dicom;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * DICOM Specific Character Sets (0008,0005) and the Java character sets they stand for.
 */
public enum CharacterSet
{
   /** The default repertoire (ISO-IR 6, ASCII). */
   DEFAULT( "ISO_IR 6", "US-ASCII" ),
   /** Latin alphabet No. 1. */
   ISO_IR_100( "ISO_IR 100", "ISO-8859-1" ),
   /** Latin alphabet No. 2. */
   ISO_IR_101( "ISO_IR 101", "ISO-8859-2" ),
   /** Cyrillic. */
   ISO_IR_144( "ISO_IR 144", "ISO-8859-5" ),
   /** Greek. */
   ISO_IR_126( "ISO_IR 126", "ISO-8859-7" ),
   /** Unicode in UTF-8. */
   ISO_IR_192( "ISO_IR 192", "UTF-8" );

   /**
    * The DICOM defined term.
    */
   private final String term;

   /**
    * The Java name of the character set.
    */
   private final String javaName;

   /**
    * The term must match the element's value exactly. The Java name is only resolved when
    * getCharset is called.
    */
   CharacterSet( String term, String javaName )
   {
      this.term = term;
      this.javaName = javaName;
   }

   /**
    * Gets the character set named by a Specific Character Set element (its first value).
    *
    * @param e the element.
    * @return the character set; DEFAULT for an empty value.
    * @throws UnsupportedCharsetException if the term is not known.
    */
   public static CharacterSet fromElement( DicomElement e )
           throws UnsupportedCharsetException
   {
      String value = e.getStringValue( );
      // A missing or blank value selects the default repertoire.
      if ( value == null || value.trim( ).isEmpty( ) )
         return DEFAULT;
      for ( CharacterSet cs : values( ) )
      {
         // The comparison is exact and case-sensitive, and only the first value of the element is
         // checked.
         if ( cs.term.equals( value.trim( ) ) )
            return cs;
      }
      // The message carries the value as read, untrimmed.
      throw new UnsupportedCharsetException( value );
   }

   /**
    * Gets the Java character set.
    *
    * @return the character set.
    * @throws UnsupportedCharsetException if Java does not support it.
    */
   public Charset getCharset( )
           throws UnsupportedCharsetException
   {
      // The name is resolved on every call; a JVM without that charset throws here.
      return Charset.forName( this.javaName );
   }

   /**
    * Gets the DICOM defined term.
    *
    * @return the term, such as "ISO_IR 100".
    */
   @Override
   public String toString( )
   {
      return this.term;
   }
}
