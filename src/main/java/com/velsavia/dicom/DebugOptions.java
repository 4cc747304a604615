package com.velsavia.dicom;

import org.apache.commons.cli.Option;

/**
 * Debug output of the DICOM code, by category: DCM (objects and elements), DUL (the upper layer
 * protocol: associations and PDUs) and SRV (the services). Messages go to standard error.
 */
public final class DebugOptions
{
   /**
    * Whether debug output is built in; callers skip costly messages when it is not.
    */
   public static final boolean ENABLED = true;

   /**
    * The same as {@link #ENABLED}.
    */
   public static final boolean enabled = ENABLED;

   /**
    * The <b>-g</b> option: switch on debug output of every category.
    */
   public static final Option debugOption = new Option( "g", "debug", false, "Prints debugging messages." );

   /**
    * The <b>-T</b> option: switch on debug output with a stack trace to each message.
    */
   public static final Option traceOption = new Option( "T", "trace", false, "Prints debugging messages with their origin." );

   /** DCM category on. */
   private static boolean dcmDebug = false;
   /** DUL category on. */
   private static boolean dulDebug = false;
   /** SRV category on. */
   private static boolean srvDebug = false;
   /** Trace on. */
   private static boolean trace = false;

   /**
    * Not to be instantiated.
    */
   private DebugOptions( )
   {
   }

   /**
    * Switches debug output of every category on or off.
    *
    * @param on true to switch on.
    */
   public static void setDebug( boolean on )
   {
      // Only the three categories are set; the trace flag is left as it is.
      dcmDebug = on;
      dulDebug = on;
      srvDebug = on;
   }

   /**
    * Switches tracing (debug output of every category, with the origin of each message) on or off.
    *
    * @param on true to switch on.
    */
   public static void setTrace( boolean on )
   {
      // Switching trace on also switches every category on. Switching it off leaves the categories
      // as they are.
      trace = on;
      if ( on )
         setDebug( true );
   }

   /**
    * Switches the DCM category on or off.
    *
    * @param on true to switch on.
    */
   public static void setDCMDebug( boolean on )
   {
      // A category setter never touches trace, so trace with every category off prints nothing.
      dcmDebug = on;
   }

   /**
    * Switches the DUL category on or off.
    *
    * @param on true to switch on.
    */
   public static void setDULDebug( boolean on )
   {
      dulDebug = on;
   }

   /**
    * Switches the SRV category on or off.
    *
    * @param on true to switch on.
    */
   public static void setSRVDebug( boolean on )
   {
      srvDebug = on;
   }

   /**
    * Tests the DCM category.
    *
    * @return true if on.
    */
   public static boolean isDCMDebug( )
   {
      return dcmDebug;
   }

   /**
    * Tests the DUL category.
    *
    * @return true if on.
    */
   public static boolean isDULDebug( )
   {
      return dulDebug;
   }

   /**
    * Tests the SRV category.
    *
    * @return true if on.
    */
   public static boolean isSRVDebug( )
   {
      return srvDebug;
   }

   /**
    * Prints a message if its category is on.
    *
    * @param category "DCM", "DUL" or "SRV".
    * @param message  the message.
    */
   public static void print( String category, String message )
   {
      // Categories are compared case-sensitively; a null or unknown category prints nothing.
      boolean on = ("DCM".equals( category ) && dcmDebug) || ("DUL".equals( category ) && dulDebug) ||
              ("SRV".equals( category ) && srvDebug);
      if ( on )
      {
         System.err.println( category + ": " + message );
         // The stack trace belongs to a Throwable made inside print, so the caller appears a frame
         // or two below print, println or log.
         if ( trace )
            new Throwable( "at" ).printStackTrace( );
      }
   }

   /**
    * Prints a message if its category is on; the same as {@link #print}.
    *
    * @param category the category.
    * @param message  the message.
    */
   public static void println( String category, String message )
   {
      // This is only an alias of print.
      print( category, message );
   }

   /**
    * Prints a message if its category is on; the same as {@link #print}.
    *
    * @param category the category.
    * @param message  the message.
    */
   public static void log( String category, String message )
   {
      // This is only an alias of print.
      print( category, message );
   }
}
