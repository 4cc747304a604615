package com.velsavia.dicom;

/**
 * The root of the UIDs that this suite makes: {@link Uid#PRIVATE_ROOT}.
 */
public final class UidRoot
{
   /**
    * The suite's UID root.
    */
   public static final String COMPANY = Uid.PRIVATE_ROOT;

   /**
    * The suite's UID root; the same as {@link #COMPANY}.
    */
   public static final String ROOT = Uid.PRIVATE_ROOT;

   /**
    * Not to be instantiated.
    */
   private UidRoot( )
   {
   }
}
