package com.velsavia.multisliceimage;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * A colour mapping (look-up table) of 256 slots that turns pixel values into colours: pixel
 * values are windowed to a slot, and the slot's colour is shown. The standard mappings are
 * grey scales, a step scale and a rainbow; others are made from a list of entries.
 */
public class ColourMapping implements Cloneable
{
	/** The number of slots in a mapping. */
	private static final int N_SLOTS = 256;
	/** The preferences node for the display settings. */
	private static final String PREFERENCES_NODE = "/com/velsavia/multisliceimage/ColourMapping";
	/** Preferences key of the minimum luminance. */
	private static final String MIN_LUMINANCE_KEY = "minLuminance";
	/** Preferences key of the maximum luminance. */
	private static final String MAX_LUMINANCE_KEY = "maxLuminance";
	/** Preferences key of the gamma. */
	private static final String GAMMA_KEY = "gamma";

	/** The display's luminance (cd/m2) for the lowest slot. */
	private static float minLuminance = Preferences.userRoot().node(PREFERENCES_NODE).getFloat(MIN_LUMINANCE_KEY, 0.0f);
	/** The display's luminance (cd/m2) for the highest slot. */
	private static float maxLuminance = Preferences.userRoot().node(PREFERENCES_NODE).getFloat(MAX_LUMINANCE_KEY, 1.0f);
	/** The display gamma. */
	private static float gamma = Preferences.userRoot().node(PREFERENCES_NODE).getFloat(GAMMA_KEY, 1.0f);

	/** Grey scale with black for the lowest values. */
	public static final ColourMapping MONOCHROME2 = new ColourMapping("MONOCHROME2", ColourMapping.grey(false));
	/** Grey scale with white for the lowest values. */
	public static final ColourMapping MONOCHROME1 = new ColourMapping("MONOCHROME1", ColourMapping.grey(true));
	/** Eight steps of distinct colours. */
	public static final ColourMapping STEP = new ColourMapping("STEP", ColourMapping.step());
	/** A rainbow from black through blue, green, yellow and red to white. */
	public static final ColourMapping RBOW2 = new ColourMapping("RBOW2", ColourMapping.rainbow());

	/** The colour model of the slots, for indexed images. */
	public IndexColorModel cm;
	/** The name of a standard mapping, or null. */
	private final String name;
	/** The colour of each slot, as 0xAARRGGBB. */
	private int[] entries;

	/**
	 * Creates a mapping.
	 * @param name the name of a standard mapping, or null.
	 * @param entries the colour of each slot, as 0xAARRGGBB.
	 */
	protected ColourMapping(final String name, final int[] entries)
	{
		this.name = name;
		this.entries = entries;
		// The index model uses 8 bits, so a mapping holds at most 256 slots; getInstance enforces
		// this. Alpha is taken from each entry, and -1 means no slot is marked transparent.
		this.cm = new IndexColorModel(8, entries.length, entries, 0, true, -1, java.awt.image.DataBuffer.TYPE_BYTE);
	}

	/**
	 * Makes a grey scale.
	 * @param inverted whether white is the lowest slot.
	 * @return the entries.
	 */
	private static int[] grey(final boolean inverted)
	{
		int[] e = new int[N_SLOTS];
		for (int i = 0; i < N_SLOTS; i++)
		{
			int g = inverted ? N_SLOTS - 1 - i : i;
			// Alpha is always opaque. When inverted, slot 0 gets g = 255 (white) and slot 255 gets
			// g = 0 (black).
			e[i] = 0xff000000 | (g << 16) | (g << 8) | g;
		}
		return e;
	}

	/**
	 * Makes eight steps of colour.
	 * @return the entries.
	 */
	private static int[] step()
	{
		int[] colours = {0x000000, 0x0000ff, 0x00ffff, 0x00ff00, 0xffff00, 0xff8000, 0xff0000, 0xffffff};
		int[] e = new int[N_SLOTS];
		for (int i = 0; i < N_SLOTS; i++)
		{
			// This gives i * 8 / 256 = i / 32, so each colour covers 32 slots. Slot 100 gives 800
			// / 256 = 3, which is green; slots 224 to 255 are white.
			e[i] = 0xff000000 | colours[i * colours.length / N_SLOTS];
		}
		return e;
	}

	/**
	 * Makes a rainbow by linear interpolation between key colours.
	 * @return the entries.
	 */
	private static int[] rainbow()
	{
		int[][] keys = {{0, 0, 0}, {0, 0, 255}, {0, 255, 255}, {0, 255, 0}, {255, 255, 0}, {255, 0, 0}, {255, 255, 255}};
		int[] e = new int[N_SLOTS];
		for (int i = 0; i < N_SLOTS; i++)
		{
			// pos runs from 0.0 at slot 0 to 6.0 at slot 255. Slot 128 gives 128 * 6 / 255 =
			// 3.0118, so k = 3 and f = 0.0118.
			double pos = (double) i * (keys.length - 1) / (N_SLOTS - 1);
			// At slot 255, pos is 6.0, so k is held to 5 and f becomes 1. The last key is then
			// reached exactly, without reading keys[7].
			int k = Math.min((int) pos, keys.length - 2);
			double f = pos - k;
			int[] rgb = new int[3];
			for (int c = 0; c < 3; c++)
			{
				// Interpolating between components in 0 to 255 keeps the result in 0 to 255, so no
				// clamp is needed.
				rgb[c] = (int) Math.round(keys[k][c] + f * (keys[k + 1][c] - keys[k][c]));
			}
			e[i] = 0xff000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
		}
		return e;
	}

	/**
	 * Gets a mapping from the name of a standard mapping, or from an entries string as made by
	 * {@link #getEntriesString()}.
	 * @param description the name or entries string.
	 * @return the mapping.
	 * @throws InvalidColourMappingException if the description is not valid.
	 */
	public static ColourMapping getInstance(final String description)
					throws InvalidColourMappingException
	{
		if (description == null)
		{
			throw new InvalidColourMappingException("no colour mapping given");
		}
		String d = description.trim();
		for (ColourMapping standard : new ColourMapping[] {MONOCHROME2, MONOCHROME1, STEP, RBOW2})
		{
			// Standard names match in any case, after surrounding spaces are trimmed.
			if (standard.name.equalsIgnoreCase(d))
			{
				return standard;
			}
		}
		// split drops trailing empty strings, so "0,0,0;9,9,9;" gives 2 parts. A single entry, or
		// more than 256, is rejected because the model holds at most 256 slots.
		String[] parts = d.split(";");
		if (parts.length < 2 || parts.length > N_SLOTS)
		{
			throw new InvalidColourMappingException("invalid colour mapping: \"" + description + "\"");
		}
		int[] e = new int[parts.length];
		try
		{
			for (int i = 0; i < parts.length; i++)
			{
				String[] rgb = parts[i].trim().split(",");
				if (rgb.length != 3)
				{
					throw new InvalidColourMappingException("invalid colour mapping entry: \"" + parts[i] + "\"");
				}
				int r = Integer.parseInt(rgb[0].trim());
				int g = Integer.parseInt(rgb[1].trim());
				int b = Integer.parseInt(rgb[2].trim());
				// Color throws IllegalArgumentException for a component outside 0 to 255. The
				// catch below handles that, and also NumberFormatException, which is a subclass.
				e[i] = new Color(r, g, b).getRGB();
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new InvalidColourMappingException("invalid colour mapping entry: " + ex.getMessage());
		}
		return new ColourMapping(null, e);
	}

	/**
	 * Gets a copy of the slot colours of the mapping that a description gives.
	 * @param description the name or entries string.
	 * @return the colour of each slot, as 0xAARRGGBB.
	 * @throws InvalidColourMappingException if the description is not valid.
	 */
	protected static int[] parseEntries(final String description)
					throws InvalidColourMappingException
	{
		// Standard mappings are shared constants, so a copy is returned to keep callers from
		// altering their slots.
		return ColourMapping.getInstance(description).entries.clone();
	}

	/**
	 * Gets the text that {@link #getInstance(String)} reads back: the name of a standard
	 * mapping, otherwise the slots' colours as "r,g,b;r,g,b;...".
	 * @return the entries string.
	 */
	public String getEntriesString()
	{
		// A standard mapping is written only as its name, even a copy made by makeTransparent, so
		// its alpha is not written.
		if (this.name != null)
		{
			return this.name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.entries.length; i++)
		{
			// Color(int) ignores the alpha byte, so only red, green and blue are written. A
			// mapping read back from this text is opaque.
			Color c = new Color(this.entries[i]);
			sb.append(i == 0 ? "" : ";").append(c.getRed()).append(',').append(c.getGreen()).append(',').append(c.getBlue());
		}
		return sb.toString();
	}

	/**
	 * Returns the number of colour slots.
	 * @return the number of slots.
	 */
	public int getNSlots()
	{
		return this.entries.length;
	}

	/**
	 * Returns the colour of a slot.
	 * @param slot the slot, 0 to getNSlots() - 1.
	 * @return the colour.
	 */
	public Color getColour(final short slot)
	{
		// The true flag keeps the slot's alpha. A slot outside the array throws
		// ArrayIndexOutOfBoundsException.
		return new Color(this.entries[slot], true);
	}

	/**
	 * Makes a copy of this mapping with a uniform opacity, and the lowest slot fully
	 * transparent if asked.
	 * @param alpha the opacity, 0 to 255 as an unsigned byte.
	 * @param transparentBackground whether the lowest slot is fully transparent.
	 * @return the copy.
	 */
	public ColourMapping makeTransparent(final byte alpha, final boolean transparentBackground)
	{
		int[] e = new int[this.entries.length];
		for (int i = 0; i < e.length; i++)
		{
			// The mask turns the signed byte into 0 to 255; for example, (byte) -1 becomes 255.
			int a = (i == 0 && transparentBackground) ? 0 : (alpha & 0xff);
			e[i] = (a << 24) | (this.entries[i] & 0x00ffffff);
		}
		// The name is kept, so toString and getEntriesString still report the standard mapping.
		return new ColourMapping(this.name, e);
	}

	/**
	 * Maps a value in the window to a slot, with the display luminance range and gamma applied.
	 * @param value the value.
	 * @param low the value at the bottom of the window.
	 * @param width the width of the window.
	 * @param invert whether the scale runs the other way.
	 * @param nSlots the number of slots.
	 * @return the slot.
	 */
	private static int slot(final double value, final double low, final double width, final boolean invert,
							final int nSlots)
	{
		// A zero or negative width makes a hard step at low: values at or above low go to the top,
		// values below go to the bottom.
		double t = (width > 0.0) ? (value - low) / width : (value >= low ? 1.0 : 0.0);
		t = Math.max(0.0, Math.min(1.0, t));
		if (invert)
		{
			t = 1.0 - t;
		}
		// Gamma 1 would leave t unchanged, so the pow call is skipped.
		if (gamma != 1.0f)
		{
			t = Math.pow(t, 1.0 / gamma);
		}
		// the share of the display's highest luminance
		t = (minLuminance + (maxLuminance - minLuminance) * t) / maxLuminance;
		// With the defaults (minimum 0, maximum 1) t is unchanged. With minimum 0.5 and maximum
		// 100, t = 0 becomes 0.005, which is slot round(0.005 * 255) = 1.
		return (int) Math.round(t * (nSlots - 1));
	}

	/**
	 * Turns a slice of pixel values into slot numbers for an indexed image.
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param pixels the pixel array.
	 * @param offset the index of the slice's first pixel in the array.
	 * @param type the pixel data type.
	 * @param out the slot numbers, nCols x nRows, or twice each if doubleSize.
	 * @param windowCentre the value at the centre of the window.
	 * @param windowWidth the width of the window.
	 * @param invert whether the scale runs the other way.
	 * @param mask the pixels to show, or null for all; others get the lowest slot.
	 * @param doubleSize whether each pixel fills 2 x 2 output pixels.
	 * @param complexMode how complex values are shown.
	 */
	public void colourLookup(final int nCols, final int nRows, final Object pixels, final int offset,
							 final PixelDataType type, final byte[] out, final double windowCentre,
							 final double windowWidth, final boolean invert, final boolean[] mask,
							 final boolean doubleSize, final ComplexMode complexMode)
	{
		int nPixels = type.getNPixels(pixels);
		double low = windowCentre - windowWidth / 2.0;
		// A null mode is shown as magnitude.
		ComplexMode mode = (complexMode == null) ? ComplexMode.MAGNITUDE : complexMode;
		int nSlots = this.getNSlots();
		for (int r = 0; r < nRows; r++)
		{
			for (int c = 0; c < nCols; c++)
			{
				// This is the index within the slice, used for the mask. The pixel array is read
				// at offset + i.
				int i = r * nCols + c;
				// Masked-out pixels keep the lowest slot.
				int s = 0;
				if (mask == null || mask[i])
				{
					try
					{
						s = ColourMapping.slot(SubPixArray.pixelValue(pixels, type, nPixels, offset + i, mode),
											   low, windowWidth, invert, nSlots);
					}
					catch (MultiSliceImageException e)
					{
						// This method declares no checked exception, so the failure is passed on
						// unchecked with its cause.
						throw new IllegalArgumentException(e.getMessage(), e);
					}
				}
				// Slots 128 to 255 become negative bytes. The 8-bit model reads them back as
				// unsigned.
				ColourMapping.put(out, null, nCols, r, c, doubleSize, (byte) s, 0);
			}
		}
	}

	/**
	 * Stores one output pixel, or a 2 x 2 block of them.
	 * @param bytes the byte output, or null.
	 * @param ints the int output, or null.
	 * @param nCols the number of columns of the slice.
	 * @param r the row.
	 * @param c the column.
	 * @param doubleSize whether a 2 x 2 block is stored.
	 * @param b the byte value.
	 * @param i the int value.
	 */
	private static void put(final byte[] bytes, final int[] ints, final int nCols, final int r, final int c,
							final boolean doubleSize, final byte b, final int i)
	{
		// When doubled, the output row is 2 * nCols wide and pixel (r, c) fills rows 2r and 2r+1,
		// columns 2c and 2c+1. With nCols = 3, pixel (1, 2) fills 16, 17, 22 and 23.
		int[] indices = doubleSize
			? new int[] {2 * r * 2 * nCols + 2 * c, 2 * r * 2 * nCols + 2 * c + 1,
						 (2 * r + 1) * 2 * nCols + 2 * c, (2 * r + 1) * 2 * nCols + 2 * c + 1}
			: new int[] {r * nCols + c};
		for (int index : indices)
		{
			// The byte output is used whenever it is given; otherwise the int output must be
			// non-null.
			if (bytes != null)
			{
				bytes[index] = b;
			}
			else
			{
				ints[index] = i;
			}
		}
	}

	/**
	 * Turns a slice of colour pixels into ARGB values, windowing each component.
	 * @param nCols the number of columns.
	 * @param nRows the number of rows.
	 * @param pixels the byte pixels.
	 * @param offset the index of the slice's first pixel.
	 * @param argb the output, nCols x nRows, or twice each if doubleSize.
	 * @param windowCentre the component value at the centre of the window.
	 * @param windowWidth the width of the window.
	 * @param invert whether the scale runs the other way.
	 * @param mask the pixels to show, or null for all; others are black.
	 * @param doubleSize whether each pixel fills 2 x 2 output pixels.
	 * @param alpha the opacity, 0 to 255 as an unsigned byte.
	 * @param transparentBackground whether black pixels are fully transparent.
	 * @param type the colour layout.
	 */
	private static void colourLookupRGB(final int nCols, final int nRows, final byte[] pixels, final int offset,
										final int[] argb, final short windowCentre, final short windowWidth,
										final boolean invert, final boolean[] mask, final boolean doubleSize,
										final byte alpha, final boolean transparentBackground,
										final PixelDataType type)
	{
		// Halving in double keeps the fraction of an odd width: centre 128 and width 255 give low
		// = 0.5.
		double low = windowCentre - windowWidth / 2.0;
		int epp = type.getArrayElementsPerPixel();
		// For by-plane data the array is taken to hold exactly three planes, with p indexing
		// within a plane.
		int plane = pixels.length / 3;
		for (int r = 0; r < nRows; r++)
		{
			for (int c = 0; c < nCols; c++)
			{
				int i = r * nCols + c;
				int p = offset + i;
				int value = 0;
				if (mask == null || mask[i])
				{
					int[] rgb = new int[3];
					for (int k = 0; k < 3; k++)
					{
						// Components are read as unsigned. Only the first three elements of each
						// pixel are read, so a fourth byte in the pixel is ignored.
						int b = (type == PixelDataType.RGB_BY_PLANE) ? pixels[k * plane + p] & 0xff : pixels[epp * p + k] & 0xff;
						double t = (windowWidth > 0) ? (b - low) / windowWidth : (b >= low ? 1.0 : 0.0);
						t = Math.max(0.0, Math.min(1.0, t));
						rgb[k] = (int) Math.round((invert ? 1.0 - t : t) * 255.0);
					}
					value = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
				}
				// Any pixel whose result is black becomes fully transparent, including masked-out
				// pixels and pixels that window to black.
				int a = (transparentBackground && value == 0) ? 0 : (alpha & 0xff);
				ColourMapping.put(null, argb, nCols, r, c, doubleSize, (byte) 0, (a << 24) | value);
			}
		}
	}

	/**
	 * Turns a slice of RGB interlaced pixels into ARGB values.
	 * @see #colourLookupRGB
	 */
	public static void colourLookupRGBInterlaced(final int nCols, final int nRows, final byte[] pixels,
												 final int offset, final int[] argb, final short windowCentre,
												 final short windowWidth, final boolean invert, final boolean[] mask,
												 final boolean doubleSize, final byte alpha,
												 final boolean transparentBackground)
	{
		ColourMapping.colourLookupRGB(nCols, nRows, pixels, offset, argb, windowCentre, windowWidth, invert, mask,
									  doubleSize, alpha, transparentBackground, PixelDataType.RGB_INTERLACED);
	}

	/**
	 * Turns a slice of RGB by-plane pixels into ARGB values.
	 * @see #colourLookupRGB
	 */
	public static void colourLookupRGBByPlane(final int nCols, final int nRows, final byte[] pixels,
											  final int offset, final int[] argb, final short windowCentre,
											  final short windowWidth, final boolean invert, final boolean[] mask,
											  final boolean doubleSize, final byte alpha,
											  final boolean transparentBackground)
	{
		ColourMapping.colourLookupRGB(nCols, nRows, pixels, offset, argb, windowCentre, windowWidth, invert, mask,
									  doubleSize, alpha, transparentBackground, PixelDataType.RGB_BY_PLANE);
	}

	/**
	 * Turns a slice of packed colour pixels into ARGB values.
	 * @see #colourLookupRGB
	 */
	public static void colourLookupColourPacked(final int nCols, final int nRows, final byte[] pixels,
												final int offset, final int[] argb, final short windowCentre,
												final short windowWidth, final boolean invert, final boolean[] mask,
												final boolean doubleSize, final byte alpha,
												final boolean transparentBackground)
	{
		ColourMapping.colourLookupRGB(nCols, nRows, pixels, offset, argb, windowCentre, windowWidth, invert, mask,
									  doubleSize, alpha, transparentBackground, PixelDataType.COLOURPACKED);
	}

	/**
	 * Returns the luminance shown for the lowest slot.
	 * @return the minimum luminance, in cd/m2.
	 */
	public static float getMinLuminance()
	{
		return minLuminance;
	}

	/**
	 * Returns the luminance shown for the highest slot.
	 * @return the maximum luminance, in cd/m2.
	 */
	public static float getMaxLuminance()
	{
		return maxLuminance;
	}

	/**
	 * Returns the display gamma.
	 * @return the gamma.
	 */
	public static float getGamma()
	{
		return gamma;
	}

	/**
	 * Sets the display luminance range and gamma used by every mapping.
	 * @param minLum the minimum luminance, in cd/m2 (as DisplaySettingsDialog takes it), 0 or more.
	 * @param maxLum the maximum luminance, in cd/m2, above the minimum.
	 * @param newGamma the gamma, above 0.
	 * @throws InvalidColourMappingException if the settings are not valid.
	 */
	public static void setDisplaySettings(final float minLum, final float maxLum, final float newGamma)
					throws InvalidColourMappingException
	{
		// Requiring maximum > minimum >= 0 makes the maximum positive, which slot() divides by.
		if (minLum < 0.0f || minLum >= maxLum)
		{
			throw new InvalidColourMappingException("luminance must not be negative, minimum below maximum");
		}
		// The negated test also rejects NaN.
		if (!(newGamma > 0.0f))
		{
			throw new InvalidColourMappingException("gamma must be greater than 0");
		}
		// The settings change only after both checks pass, so a failed call changes nothing. They
		// take effect in every later slot() call.
		minLuminance = minLum;
		maxLuminance = maxLum;
		gamma = newGamma;
	}

	/**
	 * Saves the display settings in the user preferences.
	 */
	public static void savePreferences()
	{
		// Saved values are read back only when the class is loaded.
		Preferences node = Preferences.userRoot().node(PREFERENCES_NODE);
		node.putFloat(MIN_LUMINANCE_KEY, minLuminance);
		node.putFloat(MAX_LUMINANCE_KEY, maxLuminance);
		node.putFloat(GAMMA_KEY, gamma);
	}

	/**
	 * Copies the mapping, with its own entries.
	 * @return the copy.
	 */
	@Override
	public Object clone()
	{
		// The copy gets its own entries and its own colour model built from them.
		return new ColourMapping(this.name, this.entries.clone());
	}

	/**
	 * Returns the name of the mapping, or "custom".
	 * @return the name.
	 */
	@Override
	public String toString()
	{
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		return (this.name == null) ? "custom" : this.name.toLowerCase(Locale.ROOT);
	}
}
