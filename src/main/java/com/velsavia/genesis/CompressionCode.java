package com.velsavia.genesis;

/**
 * The image compression codes of a Genesis image header.
 */
enum CompressionCode
{
   NONE(1, "Not compressed"),
   RECTANGULAR(2, "Rectangular"),
   PACKED(3, "Packed"),
   COMPRESSED(4, "Compressed"),
   COMPRESSED_PACKED(5, "Compressed and packed"),
   /**
    * UNKNOWN carries code 0 but fromCode never matches it; a stored 0 still ends as UNKNOWN
    * through the fallback.
    */
   UNKNOWN(0, "Unknown");

   /** The code stored in the header. */
   private final int code;
   /** The text shown for the code. */
   private final String label;

   CompressionCode(int code, String label)
   {
      this.code = code;
      this.label = label;
   }

   /**
    * Gets the compression of a header code.
    *
    * @param code the code.
    * @return the compression, or UNKNOWN for a code not listed.
    */
   static CompressionCode fromCode(short code)
   {
      for (CompressionCode c : values())
      {
         // The short is widened to int, so a negative code matches nothing and gives UNKNOWN.
         if (c.code == code && c != UNKNOWN)
            return c;
      }
      return UNKNOWN;
   }

   /**
    * Returns the text of the compression.
    */
   @Override
   public String toString()
   {
      return this.label;
   }
}
