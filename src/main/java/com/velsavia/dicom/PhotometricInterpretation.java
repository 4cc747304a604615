package com.velsavia.dicom;

import com.velsavia.loadableimage.InvalidImageException;

/**
 * DICOM Photometric Interpretation (0028,0004) values: how pixel samples give colours.
 */
public enum PhotometricInterpretation
{
   MONOCHROME1,
   MONOCHROME2,
   PALETTE_COLOR,
   RGB,
   HSV,
   ARGB,
   CMYK,
   YBR_FULL,
   YBR_FULL_422,
   YBR_PARTIAL_422,
   YBR_PARTIAL_420,
   YBR_ICT,
   YBR_RCT;

   /**
    * Gets the photometric interpretation of a DICOM object.
    *
    * @param obj the DICOM object.
    * @return its interpretation; MONOCHROME2 if the element is absent.
    * @throws InvalidImageException if the value is not a known interpretation.
    */
   public static PhotometricInterpretation getInstance( DicomObject obj )
           throws InvalidImageException
   {
      DicomElement e = obj.getElement( DicomTag.PHOTOMETRIC_INTERPRETATION );
      // An absent element, or one without a string value, is taken as MONOCHROME2.
      if ( e == null || e.getStringValue( ) == null )
         return MONOCHROME2;
      // Trimming drops DICOM padding. "PALETTE COLOR" becomes PALETTE_COLOR to match the name. The
      // match is case-sensitive.
      String value = e.getStringValue( ).trim( ).replace( ' ', '_' );
      for ( PhotometricInterpretation pi : values( ) )
      {
         if ( pi.name( ).equals( value ) )
            return pi;
      }
      throw new InvalidImageException( "unknown photometric interpretation \"" + value + "\"" );
   }

   /**
    * Gets the DICOM text of this interpretation.
    *
    * @return the value, such as "PALETTE COLOR".
    */
   @Override
   public String toString( )
   {
      // The inverse of the space-to-underscore mapping in getInstance.
      return (this == PALETTE_COLOR) ? "PALETTE COLOR" : this.name( );
   }
}
