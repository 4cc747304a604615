package com.velsavia.dicom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * Conversions between dates and the DICOM date (DA, "yyyyMMdd") and time (TM, "HHmmss.ffffff") texts.
 */
public final class DicomDates
{
   /**
    * Not to be instantiated.
    */
   private DicomDates( )
   {
   }

   /**
    * Gets the date held by a date element and, optionally, a time element of a DICOM object.
    *
    * @param obj     the DICOM object.
    * @param dateTag the tag of the date (DA) element.
    * @param timeTag the tag of the time (TM) element, or null.
    * @return the date and time.
    * @throws NoSuchElementException if the date element is missing or its date cannot be read.
    */
   public static Date getDate( DicomObject obj, DicomTag dateTag, DicomTag timeTag )
           throws NoSuchElementException
   {
      // A missing element and an element with no value are both reported as missing.
      DicomElement d = obj.getElement( dateTag );
      if ( d == null || d.getStringValue( ) == null )
         throw new NoSuchElementException( "no date element " + dateTag );
      // With no time tag, or no time element, the time is midnight.
      DicomElement t = (timeTag == null) ? null : obj.getElement( timeTag );
      Date date = parse( d.getStringValue( ), (t == null) ? null : t.getStringValue( ) );
      if ( date == null )
         throw new NoSuchElementException( "invalid date \"" + d.getStringValue( ) + "\" in " + dateTag );
      return date;
   }

   /**
    * Reads a DICOM date and an optional time. The old form "yyyy.MM.dd" is accepted too.
    *
    * @param date the date text.
    * @param time the time text ("HH", "HHmm", "HHmmss" with optional fraction, or "HH:mm:ss"), or null.
    * @return the date, or null if the text is not a valid date or time.
    */
   public static Date parse( String date, String time )
   {
      if ( date == null )
         return null;
      // Dots and hyphens are removed, so "2019.02.01" and "2019-02-01" both become "20190201".
      // What remains must be exactly 8 digits.
      String d = date.trim( ).replace( ".", "" ).replace( "-", "" );
      if ( !d.matches( "\\d{8}" ) )
         return null;
      // Colons are removed, so "12:30:45" becomes "123045".
      String t = (time == null) ? "" : time.trim( ).replace( ":", "" );
      int dot = t.indexOf( '.' );
      String fraction = (dot >= 0) ? t.substring( dot + 1 ) : "";
      if ( dot >= 0 )
         t = t.substring( 0, dot );
      // The time must have 0, 2, 4 or 6 digits. The fraction may be empty.
      if ( !t.matches( "(\\d\\d){0,3}" ) || !fraction.matches( "\\d*" ) )
         return null;
      // Missing minutes and seconds are zero-filled: "12" becomes "120000".
      while ( t.length( ) < 6 )
         t += "00";
      // The fraction is cut, not rounded, to milliseconds: ".123456" gives "123" and ".5" gives
      // "500".
      fraction = (fraction + "000").substring( 0, 3 );
      // SimpleDateFormat is not thread-safe, so each call makes its own. It uses the default time
      // zone.
      SimpleDateFormat f = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
      // Without leniency an impossible date such as "20190230" fails instead of rolling over into
      // March.
      f.setLenient( false );
      try
      {
         return f.parse( d + t + fraction );
      }
      catch ( ParseException e )
      {
         return null;
      }
   }

   /**
    * Writes a date as a DICOM date.
    *
    * @param date the date.
    * @return the text "yyyyMMdd".
    */
   public static String toDateString( Date date )
   {
      return new SimpleDateFormat( "yyyyMMdd" ).format( date );
   }

   /**
    * Writes the time of a date as a DICOM time.
    *
    * @param date the date.
    * @return the text "HHmmss.SSS".
    */
   public static String toTimeString( Date date )
   {
      // Only milliseconds are written, in the default time zone.
      return new SimpleDateFormat( "HHmmss.SSS" ).format( date );
   }

   /**
    * Writes a date as a DICOM date; the form read back by {@link #parse}.
    *
    * @param date the date.
    * @return the text "yyyyMMdd".
    */
   public static String format( Date date )
   {
      return toDateString( date );
   }

   /**
    * Writes a date for people to read, in the default locale.
    *
    * @param date the date, or null.
    * @return the text, or "" for null.
    */
   public static String toText( Date date )
   {
      // The result depends on the default locale and time zone.
      return (date == null) ? "" : DateFormat.getDateInstance( DateFormat.MEDIUM ).format( date );
   }

   /**
    * Writes a date in the ISO 8601 form.
    *
    * @param date the date, or null.
    * @return the text "yyyy-MM-dd", or "" for null.
    */
   public static String toIsoText( Date date )
   {
      return (date == null) ? "" : new SimpleDateFormat( "yyyy-MM-dd" ).format( date );
   }
}
