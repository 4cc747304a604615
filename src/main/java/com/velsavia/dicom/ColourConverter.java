package com.velsavia.dicom;

import java.awt.Color;

/**
 * Converts a YCbCr (YBR) sample triple to an RGB colour (ITU-R BT.601, full range).
 */
class ColourConverter
{
   /** The luminance, 0 to 255. */
   private final int y;
   /** The blue chrominance, 0 to 255. */
   private final int cb;
   /** The red chrominance, 0 to 255. */
   private final int cr;

   /**
    * Creates a converter for one sample triple.
    *
    * @param yIn  the luminance byte.
    * @param cbIn the blue chrominance byte.
    * @param crIn the red chrominance byte.
    */
   ColourConverter( byte yIn, byte cbIn, byte crIn )
   {
      // The masks read bytes above 127 as 128 to 255 rather than as negative numbers.
      this.y = yIn & 0xff;
      this.cb = cbIn & 0xff;
      this.cr = crIn & 0xff;
   }

   /**
    * Gets the RGB colour.
    *
    * @return the colour, each component clamped to 0..255.
    */
   Color toColor( )
   {
      // Chrominance is centred on 128. For example, Y=128, Cb=128, Cr=255 gives r = 128 + 1.402 *
      // 127 ≈ 306, which clamps to 255.
      double r = this.y + 1.402 * (this.cr - 128);
      double g = this.y - 0.344136 * (this.cb - 128) - 0.714136 * (this.cr - 128);
      double b = this.y + 1.772 * (this.cb - 128);
      return new Color( clamp( r ), clamp( g ), clamp( b ) );
   }

   /**
    * Rounds and clamps a component.
    *
    * @param v the component.
    * @return the component, 0 to 255.
    */
   private static int clamp( double v )
   {
      // Math.round gives a long, and it is clamped before the narrowing cast.
      return (int) Math.max( 0, Math.min( 255, Math.round( v ) ) );
   }
}
