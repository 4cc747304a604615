package com.velsavia.dicom;

/**
 * DICOM Value Representations: how the value of an element is encoded.
 */
public enum VR
{
   /**
    * Each code appears once, so the order of the constants does not change what fromCode returns.
    */
   APPLICATION_ENTITY( "AE" ),
   AGE_STRING( "AS" ),
   ATTRIBUTE_TAG( "AT" ),
   CODE_STRING( "CS" ),
   DATE( "DA" ),
   DECIMAL_STRING( "DS" ),
   DATE_TIME( "DT" ),
   FLOATING_POINT_SINGLE( "FL" ),
   FLOATING_POINT_DOUBLE( "FD" ),
   INTEGER_STRING( "IS" ),
   LONG_STRING( "LO" ),
   LONG_TEXT( "LT" ),
   OTHER_BYTE( "OB" ),
   OTHER_DOUBLE( "OD" ),
   OTHER_FLOAT( "OF" ),
   OTHER_LONG( "OL" ),
   OTHER_VERY_LONG( "OV" ),
   OTHER_WORD( "OW" ),
   PERSON_NAME( "PN" ),
   SHORT_STRING( "SH" ),
   SIGNED_LONG( "SL" ),
   SEQUENCE( "SQ" ),
   SIGNED_SHORT( "SS" ),
   SHORT_TEXT( "ST" ),
   SIGNED_VERY_LONG( "SV" ),
   TIME( "TM" ),
   UNLIMITED_CHARACTERS( "UC" ),
   UID( "UI" ),
   UNSIGNED_LONG( "UL" ),
   UNKNOWN( "UN" ),
   URI( "UR" ),
   UNSIGNED_SHORT( "US" ),
   UNLIMITED_TEXT( "UT" ),
   UNSIGNED_VERY_LONG( "UV" );

   /**
    * The two-letter code written in explicit VR streams.
    */
   private final String code;

   VR( String code )
   {
      this.code = code;
   }

   /**
    * Gets the VR for a two-letter code.
    *
    * @param code the code, such as "US".
    * @return the VR.
    * @throws BadVRException if no VR has that code.
    */
   public static VR fromCode( String code )
           throws BadVRException
   {
      // A linear, case-sensitive scan: "us" is not found. A null code matches nothing and ends in
      // the exception.
      for ( VR vr : values( ) )
      {
         if ( vr.code.equals( code ) )
            return vr;
      }
      throw new BadVRException( "unknown value representation \"" + code + "\"" );
   }

   /**
    * Tests whether an explicit VR element of this VR has two reserved bytes and a 32-bit length.
    *
    * @return true for OB, OD, OF, OL, OV, OW, SQ, SV, UC, UN, UR, UT and UV.
    */
   boolean hasLongLength( )
   {
      // These VRs use the 12-byte explicit VR header (tag, VR, two reserved bytes, 32-bit length);
      // all others use 8 bytes with a 16-bit length.
      switch ( this )
      {
         case OTHER_BYTE:
         case OTHER_DOUBLE:
         case OTHER_FLOAT:
         case OTHER_LONG:
         case OTHER_VERY_LONG:
         case OTHER_WORD:
         case SEQUENCE:
         case SIGNED_VERY_LONG:
         case UNLIMITED_CHARACTERS:
         case UNKNOWN:
         case URI:
         case UNLIMITED_TEXT:
         case UNSIGNED_VERY_LONG:
            return true;
         default:
            return false;
      }
   }

   /**
    * Tests whether values of this VR are text.
    *
    * @return true for the string and text VRs.
    */
   boolean isText( )
   {
      // UC, UR and UT count as text even though they take the long header; OB, UN and SQ do not.
      switch ( this )
      {
         case APPLICATION_ENTITY:
         case AGE_STRING:
         case CODE_STRING:
         case DATE:
         case DECIMAL_STRING:
         case DATE_TIME:
         case INTEGER_STRING:
         case LONG_STRING:
         case LONG_TEXT:
         case PERSON_NAME:
         case SHORT_STRING:
         case SHORT_TEXT:
         case TIME:
         case UNLIMITED_CHARACTERS:
         case UID:
         case URI:
         case UNLIMITED_TEXT:
            return true;
         default:
            return false;
      }
   }

   /**
    * Tests whether a text value of this VR holds a single value, backslashes included.
    *
    * @return true for LT, ST, UR and UT.
    */
   boolean isSingleText( )
   {
      // In these VRs a backslash is part of the value, not a separator between values.
      return this == LONG_TEXT || this == SHORT_TEXT || this == URI || this == UNLIMITED_TEXT;
   }

   /**
    * Gets the size of one binary number of this VR.
    *
    * @return 2, 4 or 8 for the numeric binary VRs, 1 for OB and UN, 0 for text and sequences.
    */
   int getValueSize( )
   {
      // Dividing a value's length by this size gives the number of values, e.g. a 6-byte US value
      // holds 3. Text VRs and SQ return 0, so callers must not divide by it.
      switch ( this )
      {
         case SIGNED_SHORT:
         case UNSIGNED_SHORT:
         case OTHER_WORD:
            return 2;
         case SIGNED_LONG:
         case UNSIGNED_LONG:
         case FLOATING_POINT_SINGLE:
         case OTHER_FLOAT:
         case OTHER_LONG:
         // An AT value is a 2-byte group followed by a 2-byte element.
         case ATTRIBUTE_TAG:
            return 4;
         case FLOATING_POINT_DOUBLE:
         case OTHER_DOUBLE:
         case OTHER_VERY_LONG:
         case SIGNED_VERY_LONG:
         case UNSIGNED_VERY_LONG:
            return 8;
         case OTHER_BYTE:
         case UNKNOWN:
            return 1;
         default:
            return 0;
      }
   }

   /**
    * Gets the two-letter code of this VR.
    *
    * @return the code, such as "US".
    */
   public String getCode( )
   {
      return this.code;
   }
}
