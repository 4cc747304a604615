package com.velsavia.genesis;

import java.util.Date;

/**
 * Decodes the date and time fields of a Genesis header: seconds since 1 January 1970 UTC.
 */
final class DateTimeDecoder
{
   /**
    * Not to be instantiated.
    */
   private DateTimeDecoder()
   {
   }

   /**
    * Decodes a date and time.
    *
    * @param seconds the seconds since 1 January 1970 UTC.
    * @return the date.
    */
   static Date decode(int seconds)
   {
      // The 1000L makes the product long, so 2000000000 s becomes 2000000000000 ms without int
      // overflow.
      return new Date(seconds * 1000L);
   }
}
