package com.velsavia.dicom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A DICOM data dictionary, giving the Value Representation and keyword of each tag. The entries of
 * every kind are read once from the resource dictionary.txt beside this class.
 */
public class Dictionary
{
   /**
    * The dictionaries, one per kind, filled on first use.
    */
   private static Map<DictionaryKind, Dictionary> dictionaries = null;

   /**
    * The entries, keyed by group and element in hex ("0010,0010"); 'x' stands for any digit.
    */
   private final Map<String, TagEntry> entries = new HashMap<>( );

   /**
    * Gets the dictionary of a kind.
    *
    * @param kind the kind of dictionary.
    * @return the dictionary.
    */
   public static synchronized Dictionary forKind( DictionaryKind kind )
   {
      // Loaded once under the class lock, so concurrent first calls read the resource only once.
      if ( dictionaries == null )
      {
         dictionaries = new EnumMap<>( DictionaryKind.class );
         for ( DictionaryKind k : DictionaryKind.all( ) )
            dictionaries.put( k, new Dictionary( ) );
         // With no resource, every kind keeps an empty dictionary, and lookups then only resolve
         // group lengths and private creators.
         InputStream is = Dictionary.class.getResourceAsStream( "dictionary.txt" );
         if ( is != null )
         {
            try ( BufferedReader r = new BufferedReader( new InputStreamReader( is, StandardCharsets.US_ASCII ) ) )
            {
               String line;
               while ( (line = r.readLine( )) != null )
               {
                  if ( line.startsWith( "#" ) || line.isEmpty( ) )
                     continue;
                  // Tab-separated fields: kind, group, element, VR code, keyword.
                  String[] f = line.split( "\t" );
                  // A later line with the same kind and key replaces the earlier entry.
                  String key = f[1] + "," + f[2];
                  dictionaries.get( DictionaryKind.valueOf( f[0] ) ).entries.put( key,
                          new TagEntry( key, VR.fromCode( f[3] ), f[4] ) );
               }
            }
            catch ( IOException | BadVRException e )
            {
               // A read error is only logged, and the entries read before it stay in use.
               DebugOptions.println( "DCM", "error reading the DICOM dictionary: " + e.getMessage( ) );
            }
         }
      }
      return dictionaries.get( kind );
   }

   /**
    * Looks a tag up. Besides its own entries, every dictionary knows group lengths (gggg,0000) and,
    * in odd groups, private creators (gggg,0010-00ff).
    *
    * @param tag the tag.
    * @return the entry of the tag.
    * @throws NoSuchElementException if the tag is not in this dictionary.
    */
   public TagEntry lookup( DicomTag tag )
           throws NoSuchElementException
   {
      String g = String.format( "%04x", tag.getGroup( ) );
      String e = String.format( "%04x", tag.getElement( ) );
      // Tried in this order: exact, element wildcard, group wildcard, both. For (6001,3000) the
      // keys are "6001,3000", "6001,30xx", "60xx,3000" and "60xx,30xx".
      String[] groups = {g, g.substring( 0, 2 ) + "xx"};
      String[] elements = {e, e.substring( 0, 2 ) + "xx"};
      for ( String gg : groups )
      {
         for ( String ee : elements )
         {
            TagEntry entry = this.entries.get( gg + "," + ee );
            if ( entry != null )
               return entry;
         }
      }
      // Fallbacks apply only when no entry matched, so a dictionary line may override them.
      if ( tag.getElement( ) == 0 )
         return new TagEntry( g + "," + e, VR.UNSIGNED_LONG, "GroupLength" );
      if ( (tag.getGroup( ) & 1) == 1 && tag.getElement( ) >= 0x10 && tag.getElement( ) <= 0xff )
         return new TagEntry( g + "," + e, VR.LONG_STRING, "PrivateCreator" );
      throw new NoSuchElementException( "tag " + tag + " is not in the dictionary" );
   }

   /**
    * Gets the VR of a tag from the dictionary of a kind, falling back to the standard one.
    *
    * @param tag  the tag.
    * @param kind the dictionary to try first.
    * @return the VR, or UNKNOWN if no dictionary knows the tag.
    */
   static VR getVR( DicomTag tag, DictionaryKind kind )
   {
      // The given kind is tried first, then the standard dictionary.
      for ( DictionaryKind k : new DictionaryKind[]{kind, DictionaryKind.DICOM} )
      {
         try
         {
            return forKind( k ).lookup( tag ).getVR( );
         }
         catch ( NoSuchElementException ignored )
         {
         }
      }
      return VR.UNKNOWN;
   }
}
