package com.velsavia.anonymise;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The values that anonymisation puts in place of a patient's details.
 */
public final class AnonymousDefaults
{
   /**
    * The anonymous birth date, 1 January 1970.
    */
   public static final Date BIRTH_DATE = new GregorianCalendar( 1970, 0, 1 ).getTime( );

   /**
    * Not to be instantiated.
    */
   private AnonymousDefaults( )
   {
   }
}
