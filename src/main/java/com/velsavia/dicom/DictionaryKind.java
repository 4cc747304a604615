package com.velsavia.dicom;

/**
 * The data dictionaries: the DICOM standard one and the private ones of GE, Philips and this suite.
 * The name of a kind is also the private creator code of its private elements.
 */
public enum DictionaryKind
{
   /**
    * all() returns values(), so DICOM must stay declared first.
    */
   DICOM,
   GEMS,
   PHILIPS,
   VELSAVIA;

   /**
    * Gets every kind of dictionary.
    *
    * @return all kinds, DICOM first.
    */
   public static DictionaryKind[] all( )
   {
      return values( );
   }
}
