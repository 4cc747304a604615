package com.velsavia.dicom;

/**
 * One entry of a data dictionary: a tag's Value Representation and keyword.
 */
public class TagEntry
{
   /**
    * The tag, with 'x' for any hex digit, as in "60xx,3000".
    */
   private final String tagPattern;

   /**
    * The Value Representation of the tag.
    */
   private final VR vr;

   /**
    * The keyword, such as "PatientName".
    */
   private final String name;

   /**
    * Creates an entry.
    *
    * @param tagPattern the tag, as group,element in hex.
    * @param vr         the VR.
    * @param name       the keyword.
    */
   TagEntry( String tagPattern, VR vr, String name )
   {
      // Within this class only toString reads the pattern; it is kept as given, 'x' digits
      // included.
      this.tagPattern = tagPattern;
      this.vr = vr;
      this.name = name;
   }

   /**
    * Gets the Value Representation of the tag.
    *
    * @return the VR.
    */
   public VR getVR( )
   {
      return this.vr;
   }

   /**
    * Gets the keyword of the tag.
    *
    * @return the keyword.
    */
   public String getName( )
   {
      return this.name;
   }

   @Override
   public String toString( )
   {
      // For example, "(0010,0010) PN PatientName"; a pattern such as "60xx,3000" is printed
      // unchanged.
      return "(" + this.tagPattern + ") " + this.vr.getCode( ) + " " + this.name;
   }
}
