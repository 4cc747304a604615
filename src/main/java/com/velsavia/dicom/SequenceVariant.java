package com.velsavia.dicom;

/**
 * DICOM Sequence Variant (0018,0021) values.
 */
public enum SequenceVariant
{
   /** No variant. */
   NONE,
   /** Segmented k-space. */
   SK,
   /** Magnetization transfer contrast. */
   MTC,
   /** Steady state. */
   SS,
   /** Time reversed steady state. */
   TRSS,
   /** Spoiled. */
   SP,
   /** MAG prepared. */
   MP,
   /** Oversampling phase. */
   OSP;

   /**
    * Gets every sequence variant.
    *
    * @return all values.
    */
   public static SequenceVariant[] getAll( )
   {
      // values() returns a new array on each call, so a caller may change it without affecting
      // other callers.
      return values( );
   }
}
