package com.velsavia.dicom;

/**
 * DICOM Scanning Sequence (0018,0020) values.
 */
public enum ScanningSequence
{
   /** Spin echo. */
   SE,
   /** Inversion recovery. */
   IR,
   /** Gradient recalled. */
   GR,
   /** Echo planar. */
   EP,
   /** Research mode. */
   RM;

   /**
    * Gets every scanning sequence.
    *
    * @return all values.
    */
   public static ScanningSequence[] getAll( )
   {
      // values() returns a new array on each call, so callers may change it.
      return values( );
   }

   /**
    * Gets every scanning sequence; the same as {@link #getAll}.
    *
    * @return all values.
    */
   public static ScanningSequence[] all( )
   {
      return values( );
   }
}
