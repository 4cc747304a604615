package com.velsavia.multisliceimage;

/**
 * Pixel data types for {@link MultiSliceImage} instances. Not all of these are
 * necessarily supported by every type of image file.
 */
public enum PixelDataType
{
	/** undefined pixel data type (not a valid pixel data type) */
	UNDEFINED("undefined", 0, 0, 0.0, 0.0),
	/** binary data (1 bit), held as one boolean per pixel */
	BINARY("Binary (1-bit)", 1, 1, 0.0, 1.0),
	/** signed byte data (8 bits) */
	BYTE("Signed byte (8-bit)", 8, 1, -128.0, 127.0),
	/** unsigned byte data (8 bits) */
	UBYTE("Unsigned Byte (8-bit)", 8, 1, 0.0, 255.0),
	/** signed short (16 bits) data */
	SHORT("Signed Short (16-bit)", 16, 1, -32768.0, 32767.0),
	/** unsigned short (16 bits) data */
	USHORT("Unsigned Short (16-bit)", 16, 1, 0.0, 65535.0),
	/** signed int (32 bits) data */
	INT("Signed Int (32-bit)", 32, 1, -2147483648.0, 2147483647.0),
	/** unsigned int (32 bits) data */
	UINT("Unsigned Int (32-bit)", 32, 1, 0.0, 4294967295.0),
	/** float (32 bits) data */
	FLOAT("Float (32-bit)", 32, 1, -Float.MAX_VALUE, Float.MAX_VALUE),
	/** double (64 bits) data */
	DOUBLE("Double (64-bit)", 64, 1, -Double.MAX_VALUE, Double.MAX_VALUE),
	/** complex floating-point data (2 x 32bits) float[] array is as re0, im0, re1, im1 etc. */
	COMPLEX("Complex (2 x 32-bit)", 64, 2, -Float.MAX_VALUE, Float.MAX_VALUE),
	/** colour data packed into 4 bytes per pixel (R, G, B, A) */
	COLOURPACKED("Colour packed (R,G,B,A 32-bit)", 32, 4, 0, 255),
	/** RGB data packed into byte[] in order r0, r1, r2, ..., rn, g0, g1, ... gn, b0, b1, ... bn.  */
	RGB_BY_PLANE("R,G,B (24-bit) by plane", 24, 3, 0, 255),
	/** RGB data packed into byte[] in order r0, g0, b0, r1, g1, b1 etc. */
	RGB_INTERLACED("R,G,B (24-bit) interlaced", 24, 3, 0, 255),
	/** signed long int (64 bits) data */
	LONG("Signed Long Int (64-bit)", 64, 1, -9223372036854775808.0, 9223372036854775807.0),
	/** unsigned long int (64 bits) data */
	ULONG("Unigned Long Int (64-bit)", 64, 1, 0.0, 61.0),
	/** double complex floating-point data (2 x 64bits) double[] array is as re0, im0, re1, im1 etc. */
	DOUBLECOMPLEX("Double Complex (2 x 64-bit)", 128, 2, -Double.MAX_VALUE, Double.MAX_VALUE),
	/** double-double (128-bits) data */
	DOUBLEDOUBLE("Double Double (128-bit)", 128, 1, -Double.MAX_VALUE, Double.MAX_VALUE),
	/** double-double complex floating-point data (2 x 128bits) */
	DOUBLEDOUBLECOMPLEX("Double Double Complex (2 x 128-bit)", 256, 2, -Double.MAX_VALUE, Double.MAX_VALUE)
	;

	/** Description of this PixelType. */
	private final String description;
	/**
	 * Number of bits per pixel, effectively. There may be more components in the underlying
	 * primitive array (e.g. for RGB or Complex).
	 */
	private final int bitsPerPixel;
	/**
	 * Number of elements in the array to be allocated for each pixel (not for the array as a whole).
	 * For binary or complex pixel types, this is exactly analogous to bitsPerPixel. For RGB pixel
	 * types, bitsPerPixel will be 24, while arrayElementsPerPixel will be 3! It applies to all image
	 * types - not just complex and RGB types.
	 */
	private final int arrayElementsPerPixel;
	/** Minimum possible value associated with this pixel data type. */
	private final double rangeMin;
	/** Maximum possible value associated with this pixel data type. */
	private final double rangeMax;

	/**
	 * Private enum constructor.
	 *
	 * @param desc          description of this pixel type.
	 * @param bpp           number of bits per pixel, that this PixelDataType stores.
	 * @param elementsPerPix number of elements in the array to be allocated for each pixel.
	 * @param min           minimum value that this PixelDataType can take
	 * @param max           maximum value that this PixelDataType can take
	 */
	private PixelDataType(String desc,
						  int bpp,
						  int elementsPerPix,
						  double min,
						  double max)
	{
		this.description = desc;
		this.bitsPerPixel = bpp;
		this.arrayElementsPerPixel = elementsPerPix;
		this.rangeMin = min;
		this.rangeMax = max;
	}

	/**
	 * Gets the minimum permissible value of this pixel type.
	 *
	 * @return minimum possible value for an image pixel
	 */
	public double getRangeMin()
	{
		return this.rangeMin;
	}

	/**
	 * Gets the maximum permissible value of this pixel type.
	 *
	 * @return maximum possible value for an image pixel
	 */
	public double getRangeMax()
	{
		return this.rangeMax;
	}

	/**
	 * determines if this pixel type is a RGB colour type.
	 *
	 * @return {@code true} if this pixel type is a colour type;
	 * {@code false}) otherwise.
	 */
	public boolean isColourType()
	{
		// Only these three byte layouts count as colour. They decide the dispatch to convertColour
		// in coerce.
		switch (this)
		{
			case COLOURPACKED:
			case RGB_BY_PLANE:
			case RGB_INTERLACED:
				return true;

			default:
				return false;
		}
	}


	public boolean isIntegerType()
	{
		// Only these six types return true, so UINT, LONG and every floating type return false.
		switch (this)
		{
			case BINARY:
			case BYTE:
			case UBYTE:
			case SHORT:
			case USHORT:
			case INT:
				return true;

			default:
				return false;
		}
	}

	/**
	 * Gets a descriptive string for this pixel type.
	 *
	 * @return a String describing this pixel type.
	 */
	@Override
	public String toString()
	{
		return this.description;
	}

	/**
	 * Gets the number of bits per pixel that this PixelDataType stores.
	 * There may be more components in each pixel, but they are derived.
	 *
	 * @return the number of bits per pixel that this PixelDataType stores.
	 */
	public int getBitsPerPixel()
	{
		return this.bitsPerPixel;
	}

	/**
	 * Gets the number of elements in the array to be allocated for each pixel.
	 * For binary or complex pixel types, this is exactly analogous to bitsPerPixel.
	 * For RGB pixel types, bitsPerPixel will be 24, while arrayElementsPerPixel will be 3!
	 *
	 * @return the number of elements in the array to be allocated for each pixel.
	 */
	public int getArrayElementsPerPixel()
	{
		return this.arrayElementsPerPixel;
	}

	/**
	 * Determines if this is a complex pixel type.
	 *
	 * @return {@code true} if this pixel type is complex; {@code false} otherwise
	 */
	public boolean isComplex()
	{
		// Only COMPLEX and DOUBLECOMPLEX count as complex. DOUBLEDOUBLECOMPLEX does not.
		return (this == COMPLEX || this == DOUBLECOMPLEX);
	}

	/**
	 * Gets the number of pixels in the array, where 1 pixel may consist
	 * of 1, 3, or 4 bytes, 2 floats (if this PixelDataType is COMPLEX), etc.
	 *
	 * @param pixels data buffer to query
	 *
	 * @return the number of pixels in the passed array
	 * @throws IllegalArgumentException if the array is of the wrong primitive type for this PixelDataType.
	 */
	public int getNPixels(Object pixels)
			throws IllegalArgumentException
	{
		try
		{
			switch (this)
			{
				case RGB_INTERLACED:
				case RGB_BY_PLANE:
				case COLOURPACKED:
				case BYTE:
				case UBYTE:
					// The count is the element count divided by elements per pixel. For example,
					// an RGB array of 300 bytes holds 100 pixels, and a COMPLEX array of 20 floats
					// holds 10.
					return ((byte[]) pixels).length / this.getArrayElementsPerPixel();
				case BINARY:
					return ((boolean[]) pixels).length / this.getArrayElementsPerPixel();
				case SHORT:
				case USHORT:
					return ((short[]) pixels).length / this.getArrayElementsPerPixel();
				case INT:
				case UINT:
					return ((int[]) pixels).length / this.getArrayElementsPerPixel();
				case FLOAT:
				case COMPLEX:
					return ((float[]) pixels).length / this.getArrayElementsPerPixel();
				case DOUBLE:
				case DOUBLECOMPLEX:
					return ((double[]) pixels).length / this.getArrayElementsPerPixel();
				case LONG:
					return ((long[]) pixels).length / this.getArrayElementsPerPixel();
				// UNDEFINED, ULONG and the double-double types have no array layout here.
				default:
					throw new IllegalArgumentException("pixel type " + this.toString() +
							" is not supported in PixelDataType.getNPixels()");
			}
		}
		catch (ClassCastException ex)
		{
			// A ClassCastException from a mismatched array becomes an IllegalArgumentException,
			// matching the declared exception.
			throw new IllegalArgumentException("array is of wrong primitive type in PixelDataType.getNPixels(): " +
					ex.getMessage());
		}
	}

	/**
	 * Gets an array of pixels of the primitive type determined by this PixelDataType.
	 *
	 * @param pixels  optional array to be reused as the return value.
	 * @param nPixels the desired number of pixels
	 *
	 * @return array of the correct primitive type for this PixelDataType.
	 * <p>
	 * If a non-{@code null} pixels argument was supplied and it is
	 * of the correct type and size, then the value returned will be the same object.
	 * If the pixels argument was {@code null}, a new array is allocated.
	 * @throws MultiSliceImageException if the array supplied isn't of the right primitive type,
	 *                                  or if its length is incorrect.
	 */
	public Object getPixels(Object pixels,
							int nPixels)
			throws MultiSliceImageException
	{
		// The length counts array elements, not pixels. For example, 10 COMPLEX pixels need 20
		// floats and 10 COLOURPACKED pixels need 40 bytes.
		int length = nPixels * this.getArrayElementsPerPixel();
		switch (this)
		{
			case RGB_INTERLACED:
			case RGB_BY_PLANE:
			case COLOURPACKED:
			case BYTE:
			case UBYTE:
				// A null argument always gets a new zero-filled array. A non-null one is returned
				// unchanged only if its type and length both match.
				if (pixels == null)
				{
					pixels = new byte[length];
				}
				else if (!(pixels instanceof byte[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((byte[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((byte[]) pixels).length);
				}
				break;
			case BINARY:
				if (pixels == null)
				{
					pixels = new boolean[length];
				}
				else if (!(pixels instanceof boolean[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((boolean[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((boolean[]) pixels).length);
				}
				break;
			case SHORT:
			case USHORT:
				if (pixels == null)
				{
					pixels = new short[length];
				}
				else if (!(pixels instanceof short[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((short[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((short[]) pixels).length);
				}
				break;
			case INT:
			case UINT:
				if (pixels == null)
				{
					pixels = new int[length];
				}
				else if (!(pixels instanceof int[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((int[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((int[]) pixels).length);
				}
				break;
			case FLOAT:
			case COMPLEX:
				if (pixels == null)
				{
					pixels = new float[length];
				}
				else if (!(pixels instanceof float[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((float[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((float[]) pixels).length);
				}
				break;
			case DOUBLE:
			case DOUBLECOMPLEX:
				if (pixels == null)
				{
					pixels = new double[length];
				}
				else if (!(pixels instanceof double[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((double[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((double[]) pixels).length);
				}
				break;
			case LONG:
				if (pixels == null)
				{
					pixels = new long[length];
				}
				else if (!(pixels instanceof long[]))
				{
					throw new MultiSliceImageException("supplied array is of the wrong type for a " +
							this.toString() + " image");
				}
				else if (((long[]) pixels).length != length)
				{
					throw new MultiSliceImageException("supplied array is of the wrong length; " +
							"expected " + length + " elements, got " + ((long[]) pixels).length);
				}
				break;
			default:
				throw new MultiSliceImageException("pixel type " + this.toString() + " is not supported in PixelDataType.getPixels()");
		}

		return pixels;
	}

	/**
	 * Copies all elements from the pixels array into an array of the
	 * correct primitive type for this PixelDataType.
	 *
	 * @param pixels input object array.
	 *
	 * @return array of the correct primitive type for this PixelDataType.
	 * @throws MultiSliceImageException if this pixel type is not supported or the
	 *                                  array is of the wrong primitive type.
	 */
	public Object copyPixels(final Object pixels)
			throws MultiSliceImageException
	{
		// Passing no destination makes the three-argument overload always allocate.
		return this.copyPixels(pixels,
				(Object) null);
	}

	/**
	 * Copies all elements from the source array into the destination
	 * array.
	 * <b>Note:</b> the destination array is only reused if it has the right
	 * primitive type and length; otherwise a new array is allocated and returned.
	 *
	 * @param source input object array.
	 * @param dest   destination array.
	 *
	 * @return destination array.
	 *
	 * @throws MultiSliceImageException if this pixel type is not supported or the
	 *                                  array is of the wrong primitive type.
	 */
	public Object copyPixels(final Object source,
							 Object dest)
			throws MultiSliceImageException
	{
		// Allocate locally if needed
		try
		{
			// A null source skips allocation and reaches the final copy, which returns dest as it
			// is.
			if (source != null)
			{
				switch (this)
				{
					case RGB_INTERLACED:
					case RGB_BY_PLANE:
					case COLOURPACKED:
					case BYTE:
					case UBYTE:
						int sourceLength = ((byte[]) source).length;
						// A destination of the wrong type or length is not an error here. It is
						// replaced by a new array the size of the source, so callers must use the
						// returned object.
						if ((dest == null) || !(dest instanceof byte[]))
						{
							dest = new byte[sourceLength];
						}
						else if (((byte[]) dest).length != sourceLength)
						{
							dest = new byte[sourceLength];
						}
						break;
					case BINARY:
						sourceLength = ((boolean[]) source).length;
						if ((dest == null) || !(dest instanceof boolean[]))
						{
							dest = new boolean[sourceLength];
						}
						else if (((boolean[]) dest).length != sourceLength)
						{
							dest = new boolean[sourceLength];
						}
						break;
					case SHORT:
					case USHORT:
						sourceLength = ((short[]) source).length;
						if ((dest == null) || !(dest instanceof short[]))
						{
							dest = new short[sourceLength];
						}
						else if (((short[]) dest).length != sourceLength)
						{
							dest = new short[sourceLength];
						}
						break;
					case INT:
					case UINT:
						sourceLength = ((int[]) source).length;
						if ((dest == null) || !(dest instanceof int[]))
						{
							dest = new int[sourceLength];
						}
						else if (((int[]) dest).length != sourceLength)
						{
							dest = new int[sourceLength];
						}
						break;
					case FLOAT:
					case COMPLEX:
						sourceLength = ((float[]) source).length;
						if ((dest == null) || !(dest instanceof float[]))
						{
							dest = new float[sourceLength];
						}
						else if (((float[]) dest).length != sourceLength)
						{
							dest = new float[sourceLength];
						}
						break;
					case DOUBLE:
					case DOUBLECOMPLEX:
						sourceLength = ((double[]) source).length;
						if ((dest == null) || !(dest instanceof double[]))
						{
							dest = new double[sourceLength];
						}
						else if (((double[]) dest).length != sourceLength)
						{
							dest = new double[sourceLength];
						}
						break;
					case LONG:
						sourceLength = ((long[]) source).length;
						if ((dest == null) || !(dest instanceof long[]))
						{
							dest = new long[sourceLength];
						}
						else if (((long[]) dest).length != sourceLength)
						{
							dest = new long[sourceLength];
						}
						break;
					default:
						throw new MultiSliceImageException("pixel type " + this.toString() + " is not supported in PixelDataType.copyPixels(Object, Object)");

				}
			}
		}
		catch (ClassCastException ex)
		{
			throw new MultiSliceImageException("array is of wrong primitive type in PixelDataType.copyPixels(Object, Object): " +
					ex.getMessage());
		}

		// dest now has exactly the source length, so copying to pixel offset 0 fills it
		// completely.
		return this.copyPixels(source,
				dest,
				0);
	}

	/**
	 * Fills the destination array with elements from the source array,
	 * starting at a specified pixel of the source.
	 *
	 * @param source    input object array.
	 * @param sourceFrom index of the pixel in the source array at which to start the copy.
	 * @param dest      destination array.
	 *
	 * @return same as dest.
	 * @throws MultiSliceImageException if array types don't match.
	 */
	public Object copyPixels(final Object source,
							 final int sourceFrom,
							 final Object dest)
			throws MultiSliceImageException
	{
		try
		{
			if (source != null)
			{
				int pixelOffset = sourceFrom;
				switch (this)
				{
					case RGB_INTERLACED:
					case COLOURPACKED:
					case BYTE:
					case UBYTE:
						// The pixel offset becomes a byte offset: 3 bytes per interlaced pixel and
						// 4 per packed pixel. The destination length sets how many bytes are
						// copied.
						if (this == RGB_INTERLACED)
							pixelOffset *= 3;
						else if (this == COLOURPACKED)
							pixelOffset *= 4;
						byte[] srcBytes = (byte[]) source;
						byte[] destBytes = (byte[]) dest;
						for (int i = 0; i < destBytes.length; i++)
						{
							destBytes[i] = srcBytes[i + pixelOffset];
						}
						return dest;
					case RGB_BY_PLANE:
						// copy each colour plane separately
						srcBytes = (byte[]) source;
						destBytes = (byte[]) dest;
						// Each plane is one third of its array. The same pixel offset applies
						// inside every plane, so the source must hold at least sourceFrom +
						// dstPlaneLength pixels per plane.
						int srcPlaneLength = srcBytes.length / 3;
						int dstPlaneLength = destBytes.length / 3;
						for (int i = 0; i < dstPlaneLength; i++) // sourceFrom is the pixel offset within each plane
						{
							destBytes[i] = srcBytes[i + pixelOffset];
							destBytes[i + dstPlaneLength] = srcBytes[i + pixelOffset + srcPlaneLength];
							destBytes[i + 2 * dstPlaneLength] = srcBytes[i + pixelOffset + 2 * srcPlaneLength];
						}
						return dest;
					case BINARY:
						boolean[] srcBools = (boolean[]) source;
						boolean[] destBools = (boolean[]) dest;
						for (int i = 0; i < destBools.length; i++)
						{
							destBools[i] = srcBools[i + pixelOffset];
						}
						return dest;
					case SHORT:
					case USHORT:
						short[] srcShort = (short[]) source;
						short[] destShort = (short[]) dest;
						for (int i = 0; i < destShort.length; i++)
						{
							destShort[i] = srcShort[i + pixelOffset];
						}
						return dest;
					case INT:
					case UINT:
						int[] srcInts = (int[]) source;
						int[] destInts = (int[]) dest;
						for (int i = 0; i < destInts.length; i++)
						{
							destInts[i] = srcInts[i + pixelOffset];
						}
						return dest;
					case COMPLEX:
						// Complex pixels are two elements wide, so pixel 5 starts at element 10.
						pixelOffset *= 2;
						// and fall through!
					case FLOAT:
						float[] srcFloat = (float[]) source;
						float[] destFloat = (float[]) dest;
						for (int i = 0; i < destFloat.length; i++)
						{
							destFloat[i] = srcFloat[i + pixelOffset];
						}
						return dest;
					case DOUBLECOMPLEX:
						pixelOffset *= 2;
						// and fall through!
					case DOUBLE:
						double[] srcDouble = (double[]) source;
						double[] destDouble = (double[]) dest;
						for (int i = 0; i < destDouble.length; i++)
						{
							destDouble[i] = srcDouble[i + pixelOffset];
						}
						return dest;
					case LONG:
						long[] srcLong = (long[]) source;
						long[] destLong = (long[]) dest;
						for (int i = 0; i < destLong.length; i++)
						{
							destLong[i] = srcLong[i + pixelOffset];
						}
						return dest;
					default:
						throw new MultiSliceImageException("pixel type " + this.toString() +
								" is not supported in PixelDataType.copyPixels(Object, int, Object)");
				}
			}
			else
				return dest;
		}
		catch (ClassCastException ex)
		{
			throw new MultiSliceImageException("array is of wrong primitive type in PixelDataType.copyPixels(Object, int, Object): " +
					ex.getMessage());
		}
	}

	/**
	 * Copies elements from the source array into the correct position
	 * in the destination array, starting at a specified pixel.
	 *
	 * @param source input object array.
	 * @param dest   destination array.
	 * @param destTo index of the pixel in the dest array at which to start the copy.
	 *
	 * @return same as dest.
	 * @throws MultiSliceImageException if array types don't match.
	 */
	public Object copyPixels(final Object source,
							 final Object dest,
							 final int destTo)
			throws MultiSliceImageException
	{
		try
		{
			if (source != null)
			{
				int pixelOffset = destTo;
				switch (this)
				{
					case RGB_INTERLACED:
					case COLOURPACKED:
					case BYTE:
					case UBYTE:
						// The pixel offset becomes a byte offset, and the whole source is written
						// from there. The destination must have room for that many bytes.
						if (this == RGB_INTERLACED)
							pixelOffset *= 3;
						else if (this == COLOURPACKED)
							pixelOffset *= 4;
						byte[] srcBytes = (byte[]) source;
						byte[] destBytes = (byte[]) dest;
						for (int i = 0; i < srcBytes.length; i++)
						{
							destBytes[i + pixelOffset] = srcBytes[i];
						}
						return dest;
					case RGB_BY_PLANE:
						// copy each colour plane separately
						srcBytes = (byte[]) source;
						destBytes = (byte[]) dest;
						// Each source plane goes into the matching destination plane, at destTo
						// pixels into that plane.
						int srcPlaneLength = srcBytes.length / 3;
						int dstPlaneLength = destBytes.length / 3;
						for (int i = 0; i < srcPlaneLength; i++) // destTo is the pixel offset within each plane
						{
							destBytes[i + pixelOffset] = srcBytes[i];
							destBytes[i + pixelOffset + dstPlaneLength] = srcBytes[i + srcPlaneLength];
							destBytes[i + pixelOffset + 2 * dstPlaneLength] = srcBytes[i + 2 * srcPlaneLength];
						}
						return dest;
					case BINARY:
						boolean[] srcBools = (boolean[]) source;
						boolean[] destBools = (boolean[]) dest;
						for (int i = 0; i < srcBools.length; i++)
						{
							destBools[i + pixelOffset] = srcBools[i];
						}
						return dest;
					case SHORT:
					case USHORT:
						short[] srcShort = (short[]) source;
						short[] destShort = (short[]) dest;
						for (int i = 0; i < srcShort.length; i++)
						{
							destShort[i + pixelOffset] = srcShort[i];
						}
						return dest;
					case INT:
					case UINT:
						int[] srcInts = (int[]) source;
						int[] destInts = (int[]) dest;
						for (int i = 0; i < srcInts.length; i++)
						{
							destInts[i + pixelOffset] = srcInts[i];
						}
						return dest;
					case COMPLEX:
						// Complex pixels are two elements wide, so a destination pixel offset of 5
						// starts at element 10.
						pixelOffset *= 2;
						// and fall through!
					case FLOAT:
						float[] srcFloat = (float[]) source;
						float[] destFloat = (float[]) dest;
						for (int i = 0; i < srcFloat.length; i++)
						{
							destFloat[i + pixelOffset] = srcFloat[i];
						}
						return dest;
					case DOUBLECOMPLEX:
						pixelOffset *= 2;
						// and fall through!
					case DOUBLE:
						double[] srcDouble = (double[]) source;
						double[] destDouble = (double[]) dest;
						for (int i = 0; i < srcDouble.length; i++)
						{
							destDouble[i + pixelOffset] = srcDouble[i];
						}
						return dest;
					case LONG:
						long[] srcLong = (long[]) source;
						long[] destLong = (long[]) dest;
						for (int i = 0; i < srcLong.length; i++)
						{
							destLong[i + pixelOffset] = srcLong[i];
						}
						return dest;
					default:
						throw new MultiSliceImageException("pixel type " + this.toString() +
								" is not supported in PixelDataType.copyPixels(Object, Object, int)");
				}
			}
			else
				return dest;
		}
		catch (ClassCastException ex)
		{
			throw new MultiSliceImageException("array is of wrong primitive type in PixelDataType.copyPixels(Object, Object, int): " +
					ex.getMessage());
		}
	}

	/**
	 * Sets all elements in the supplied destination array to the
	 * values from the supplied source array. The source and destination
	 * arrays must be of the right primitive type, and of the same
	 * size.
	 *
	 * @param source input object array.
	 * @param dest   destination array.
	 *
	 * @throws MultiSliceImageException if array types are invalid.
	 */
	public void setPixels(final Object source,
						  final Object dest)
			throws MultiSliceImageException
	{
		try
		{
			switch (this)
			{
				case RGB_INTERLACED:
				case RGB_BY_PLANE:
				case COLOURPACKED:
				case BYTE:
				case UBYTE:
					byte[] srcBytes = (byte[]) source;
					byte[] destBytes = (byte[]) dest;
					int length = srcBytes.length;
					// The lengths must match exactly. A shorter destination is rejected rather
					// than partly filled.
					if (destBytes.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destBytes[i] = srcBytes[i];
					}
					break;
				case BINARY:
					boolean[] srcBools = (boolean[]) source;
					boolean[] destBools = (boolean[]) dest;
					length = srcBools.length;
					if (destBools.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destBools[i] = srcBools[i];
					}
					break;
				case SHORT:
				case USHORT:
					short[] srcShort = (short[]) source;
					short[] destShort = (short[]) dest;
					length = srcShort.length;
					if (destShort.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destShort[i] = srcShort[i];
					}
					break;
				case INT:
				case UINT:
					int[] srcInt = (int[]) source;
					int[] destInt = (int[]) dest;
					length = srcInt.length;
					if (destInt.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destInt[i] = srcInt[i];
					}
					break;
				case FLOAT:
				case COMPLEX:
					float[] srcFloat = (float[]) source;
					float[] destFloat = (float[]) dest;
					length = srcFloat.length;
					if (destFloat.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destFloat[i] = srcFloat[i];
					}
					break;
				case DOUBLE:
				case DOUBLECOMPLEX:
					double[] srcDouble = (double[]) source;
					double[] destDouble = (double[]) dest;
					length = srcDouble.length;
					if (destDouble.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destDouble[i] = srcDouble[i];
					}
					break;
				case LONG:
					long[] srcLong = (long[]) source;
					long[] destLong = (long[]) dest;
					length = srcLong.length;
					if (destLong.length != length)
					{
						throw new MultiSliceImageException("source and destination arrays are different sizes");
					}
					for (int i = 0; i < length; i++)
					{
						destLong[i] = srcLong[i];
					}
					break;
				default:
					throw new MultiSliceImageException("pixel type " + this.toString() + " is not supported in PixelDataType.setPixels()");
			}
		}
		catch (ClassCastException ex)
		{
			throw new MultiSliceImageException("array is of wrong primitive type in PixelDataType.setPixels(): " +
					ex.getMessage());
		}
	}

	/**
	 * Gets all the pixels in a pixel array as floats, little matter what their pixel type.
	 *
	 * @param pixels input pixel array.
	 *
	 * @return float array containing all the pixels in any supported pixel array.
	 * @throws MultiSliceImageException if {@code pixels} is of an unsupported type.
	 */
	public float[] getPixelsAsFloat(final Object pixels)
			throws MultiSliceImageException
	{
		// This coerces to FLOAT with clamping, so complex input gives its magnitude and doubles
		// beyond the float range are clamped.
		return (float[]) this.coerce(pixels, FLOAT, true);
	}

	/**
	 * Gets a set of pixels in a pixel array as floats, little matter what their pixel type.
	 *
	 * @param pixels       input pixel array.
	 * @param startElement index of first element in the input pixel array that is to be included.
	 * @param length       number of pixels to be retrieved.
	 *
	 * @return float array containing all the pixels in any supported pixel array.
	 * @throws MultiSliceImageException if {@code pixels} is of an unsupported type.
	 */
	public float[] getPixelsAsFloat(final Object pixels,
									final int startElement,
									final int length)
			throws MultiSliceImageException
	{
		// startElement is passed as a pixel index and length as a pixel count. Complex input
		// becomes its magnitude.
		return (float[]) this.coerce(pixels,
				FLOAT,
				startElement,
				length,
				ComplexMode.MAGNITUDE,
				true);
	}

	/** Gets a pixel value as a generic double. This is helpful if you want to cast it into a generic pixel type. 
	 * @param pixels array
	 * @param index index
	 * @return double value of pixel 
	 * @throws MultiSliceImageException if the suppied pixels array is not the correct type for this data
	 */
	public double getValue(final Object pixels,
						   final int index) throws MultiSliceImageException 
	{
		try {
			switch (this) 
			{
				case BINARY:
					// A BINARY pixel reads as 1.0 or 0.0.
					return (((boolean[]) pixels)[index] ? 1.0d:0.0d);
				case BYTE:
					return ((double) ((byte[]) pixels)[index]);
				case UBYTE:
					// The mask reads the byte as unsigned, so a stored -1 reads as 255.0.
					return ((double) (((byte[]) pixels)[index] & 0xff) );
				case SHORT:
					return ((double) ((short[]) pixels)[index]);
				case USHORT:
					// The mask reads the short as unsigned, so a stored -1 reads as 65535.0.
					return ((double) (((short[]) pixels)[index] & 0xffff));
				case INT:
					return ((double) ((int[]) pixels)[index]);
				case UINT:
					// The long mask keeps all 32 bits, so a stored -1 reads as 4294967295.0 rather
					// than -1.
					return ((double) (((int[]) pixels)[index] & 0xffffffffL));
				case FLOAT:
					return ((double) ((float[]) pixels)[index]);
				case DOUBLE:
					return ((double) ((double[]) pixels)[index]);
				case LONG:
					// Longs beyond 2^53 lose low-order bits when converted to double.
					return ((double) ((long[]) pixels)[index]);
				// Complex, colour, ULONG and the double-double types have no single scalar per
				// index, so they are rejected.
				default:
					throw new MultiSliceImageException("pixel type " + this.toString() + " is not supported in PixelDataType.getValue()");
			}
		} catch (ClassCastException ex) {
			throw new MultiSliceImageException("array is of wrong primitive type in PixelDataType.getValue(): " +
					ex.getMessage());
		}
	}

	/** Sets a pixel to the rounded version of a generic double. This is helpful if you want to cast it from a generic pixel type. 
	 * @param pixels array
	 * @param index index
	 * @param value double
	 * @throws MultiSliceImageException if the suppied pixels array is not the correct type for this data
	 */
	public void setValue(final Object pixels,
						 final int index,
						 final double value) throws MultiSliceImageException 
	{
		try 
		{
			switch (this) 
			{
				// A value of 0.5 or more sets the bit, matching the threshold coerce uses for
				// floating sources.
				case BINARY:
					((boolean[]) pixels)[index] = (value >= 0.5);
					break;
				case BYTE:
					// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2. The range
					// tests run on the rounded value, so 127.4 is stored as 127 but 127.6 is
					// clamped to 127.
					double roundedDouble = Math.round(value);
					if ( roundedDouble < -128.0 )
						((byte[]) pixels)[index] = -128;
					else if ( roundedDouble > 127.0 )
						((byte[]) pixels)[index] = 127;
					else
						((byte[]) pixels)[index] = (byte) roundedDouble;
					break;
				case UBYTE:
					// Values above 127 are stored through the (byte) cast as their
					// two's-complement pattern, for example 200 as -56. getValue masks with 0xff
					// to read them back as 200.
					roundedDouble = Math.round(value);
					if ( roundedDouble < 0 )
						((byte[]) pixels)[index] = 0;
					else if ( roundedDouble > 255 )
						((byte[]) pixels)[index] = (byte) 255;
					else
						((byte[]) pixels)[index] = (byte) (roundedDouble);
					break;
				case SHORT:
					roundedDouble = Math.round(value);
					if ( roundedDouble < -32768.0 )
						((short[]) pixels)[index] = -32768;
					else if ( roundedDouble > 32767.0 )
						((short[]) pixels)[index] = 32767;
					else
						((short[]) pixels)[index] = (short) roundedDouble;
					break;
				case USHORT:
					roundedDouble = Math.round(value);
					if ( roundedDouble < 0 )
						((short[]) pixels)[index] = 0;
					else if ( roundedDouble > 65535 )
						((short[]) pixels)[index] = (short) 65535;
					else
						((short[]) pixels)[index] = (short) (roundedDouble);
					break;
				case INT:
					roundedDouble = Math.round(value);
					if ( roundedDouble < -2147483648.0 )
						((int[]) pixels)[index] = -2147483648;
					else if ( roundedDouble > 2147483647.0 )
						((int[]) pixels)[index] = 2147483647;
					else
						((int[]) pixels)[index] = (int) roundedDouble;
					break;
				case UINT:
					// The value goes through long to keep the full unsigned 32-bit range. For
					// example, 3000000000 is stored as the int bit pattern -1294967296 and reads
					// back through getValue as 3000000000.
					roundedDouble = Math.round(value);
					if ( roundedDouble < 0 )
						((int[]) pixels)[index] = 0;
					else if ( roundedDouble > 4294967295.0 )
						((int[]) pixels)[index] = (int) 4294967295L;
					else
						((int[]) pixels)[index] = (int) ((long) roundedDouble & 0xffffffffL);
					break;
				// FLOAT narrows without a range check, so a magnitude beyond Float.MAX_VALUE
				// becomes an infinity.
				case FLOAT:
					((float[]) pixels)[index] = (float) value;
					break;
				case DOUBLE:
					((double[]) pixels)[index] = value;
					break;
				case LONG:
					roundedDouble = Math.round(value);
					// Math.round(double) already saturates at the long limits, so these tests only
					// guard the cast.
					if ( roundedDouble < -9223372036854775808.0 )
						((long[]) pixels)[index] = -9223372036854775808L;
					else if ( roundedDouble > 9223372036854775807.0 )
						((long[]) pixels)[index] = 9223372036854775807L;
					else
						((long[]) pixels)[index] = (long) roundedDouble;
					break;
				default:
					throw new MultiSliceImageException("pixel type " + this + " is not supported in PixelDataType.setValue()");
			}
		} catch (ClassCastException ex) {
			throw new MultiSliceImageException("array is of wrong primitive type in PixelDataType.setValue(): " +
					ex.getMessage());
		}
	}
	
	/**
	 * Gets the array of pixels, coerced to a new pixel data type. Values outside the dynamic
	 * range of the new pixel data type are either clamped, or result in an IllegalArgumentException
	 * being thrown.
	 * <p>Complex values will be converted to their magnitude.
	 *
	 * @param inputPixels   array of the relevant primitive type for this pixel data type
	 * @param newType       the pixel data type that the input pixel array is to be coerced to
	 * @param clamp         whether values that would exceed the pixel data type range are to be clamped.
	 *                      If false, an exception is thrown for such values. NOTE: if {@code clamp} is {@code true} then all input values
	 *                      outside the range of the new type will just  be set to the minimum or maximum possible value of the new type.
	 *
	 * @return The pixel array, coerced to the new pixel data type.
	 * @throws IllegalArgumentException if {@code clamp} is {@code false} and the
	 *                                  input data exceeds the dynamic range of the new pixel type.
	 * @see PixelDataType#getPixels(Object, int)
	 */
	public Object coerce(final Object inputPixels,
						 final PixelDataType newType,
						 final boolean clamp)
			throws IllegalArgumentException
	{
		return this.coerce(inputPixels,
				newType,
				ComplexMode.MAGNITUDE,
				clamp);
	}

	/**
	 * Gets the array of pixels, coerced to a new pixel data type. Values outside the dynamic
	 * range of the new pixel data type are either clamped, or result in an IllegalArgumentException
	 * being thrown.
	 *
	 * @param inputPixels   array of the relevant primitive type for this pixel data type
	 * @param newType       the pixel data type that the input pixel array is to be coerced to
	 * @param complexMode   the mode with which pixels of a Complex data type are to be converted
	 *                      to real data. This is ignored for non-complex input or output PixelDataTypes.
	 * @param clamp         whether values that would exceed the pixel data type range are to be clamped.
	 *                      If false, an exception is thrown for such values. NOTE: if {@code clamp} is {@code true} then all input values
	 *                      outside the range of the new type will just  be set to the minimum or maximum possible value of the new type.
	 *
	 * @return The pixel array, coerced to the new pixel data type.
	 * @throws IllegalArgumentException if {@code clamp} is {@code false} and the
	 *                                  input data exceeds the dynamic range of the new pixel type.
	 * @see PixelDataType#getPixels(Object, int)
	 */
	public Object coerce(final Object inputPixels,
						 final PixelDataType newType,
						 final ComplexMode complexMode,
						 final boolean clamp)
			throws IllegalArgumentException
	{
		// The full-array overloads cover every pixel, with the count taken from getNPixels. That
		// call throws IllegalArgumentException for layouts it does not support.
		return this.coerce(inputPixels,
				newType,
				0,
				this.getNPixels(inputPixels),
				complexMode,
				clamp);
	}

	/**
	 * Gets the array of pixels, coerced to a new pixel data type. Values outside the dynamic
	 * range of the new pixel data type are either clamped, or result in an IllegalArgumentException
	 * being thrown.
	 * <p>The output array will be newly allocated, of the correct primitive type for the new data type.
	 *
	 * @param inputPixels        array of the relevant primitive type for this pixel data type
	 * @param newType            the pixel data type that the input pixel array is to be coerced to
	 * @param startPixel         the first pixel in the array to be included
	 * @param nPixels            the number of pixels in the array to be included
	 * @param complexMode        the mode with which pixels of a Complex data type are to be converted
	 *                           to real data. This is ignored for non-complex input or output PixelDataTypes.
	 * @param clamp              whether values that would exceed the pixel data type range are to be clamped.
	 *                           If false, an exception is thrown for such values. NOTE: if {@code clamp} is {@code true} then all input values
	 *                           outside the range of the new type will just  be set to the minimum or maximum possible value of the new type.
	 *
	 * @return The pixel array, coerced to the new pixel data type.
	 * @throws IllegalArgumentException if {@code clamp} is {@code false} and the
	 *                                  input data exceeds the dynamic range of the new pixel type.
	 * @see PixelDataType#getPixels(Object, int)
	 */
	public Object coerce(final Object inputPixels,
						 final PixelDataType newType,
						 final int startPixel,
						 final int nPixels,
						 final ComplexMode complexMode,
						 final boolean clamp)
			throws IllegalArgumentException
	{
		Object outputPixels;    // the converted pixel array

		// trivial case
		if (this == newType)
		{
			try
			{
				// copyPixels(source, sourceFrom, dest) copies as many elements as the freshly
				// sized destination holds. The source must therefore have at least startPixel +
				// nPixels pixels.
				outputPixels = this.copyPixels(inputPixels,
						startPixel,
						this.getPixels(null, nPixels));
			}
			catch (MultiSliceImageException ex)
			{
				// A MultiSliceImageException from the copy is wrapped, so every coerce overload
				// fails only with an IllegalArgumentException.
				throw new IllegalArgumentException(ex);
			}
			return outputPixels;
		}

		// Colour input is dispatched before the complex check and before the output-type switch. A
		// colour source therefore never reaches the primitive casts below, which have no colour
		// case.
		if (this.isColourType())
			return this.convertColour(inputPixels,
					newType,
					startPixel,
					nPixels,
					clamp);

		// get non-Complex data if necessary
		if (this.isComplex())
		{
			return this.coerceFromComplex(inputPixels,
					newType,
					startPixel,
					nPixels,
					complexMode,
					clamp);
		}

		// Only non-colour, non-complex sources reach here. They go to UBYTE first and are then
		// replicated into the colour channels.
		if (newType.isColourType())
		{
			// first convert to unsigned byte, then to colour
			byte[] ubytePixels = (byte[]) this.coerce(inputPixels,
					UBYTE,
					(ComplexMode) null,
					clamp);
			return expandToColour(ubytePixels,
					newType,
					startPixel,
					nPixels);
		}

		// Conversion between non-colour types
		int elementsPerPixel = newType.getArrayElementsPerPixel();
		short[] shortDataArray;
		int[] intDataArray;
		long[] longDataArray;
		byte[] byteDataArray;
		float[] floatDataArray;
		double[] doubleDataArray;
		boolean[] binaryDataArray;

		// cast to correct primitive array (no data conversion here)
		// each input data type may potentially be cast to several output data types
		binaryDataArray = null;
		byteDataArray = null;
		shortDataArray = null;
		intDataArray = null;
		longDataArray = null;
		floatDataArray = null;
		doubleDataArray = null;
		// These casts throw ClassCastException when inputPixels does not match this type. That
		// exception is not wrapped here.
		switch (this)
		{
			case BINARY:
				binaryDataArray = (boolean[]) inputPixels;
				break;
			case BYTE:
			case UBYTE:
				byteDataArray = (byte[]) inputPixels;
				break;
			case SHORT:
			case USHORT:
				shortDataArray = (short[]) inputPixels;
				break;
			case INT:
			case UINT:
				intDataArray = (int[]) inputPixels;
				break;
			case FLOAT:
				floatDataArray = (float[]) inputPixels;
				break;
			case DOUBLE:
				doubleDataArray = (double[]) inputPixels;
				break;
			case LONG:
			case ULONG:
				longDataArray = (long[]) inputPixels;
				break;
			default:
				throw new IllegalArgumentException("input pixel type " + this + " is not supported");
		}

		// convert to the required output type
		switch (newType)
		{
			// Integer sources count as set when they are at least 1, so zero and every negative
			// value give false. FLOAT and DOUBLE sources use a threshold of 0.5, the same one
			// setValue uses.
			case BINARY:
				outputPixels = new boolean[nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					switch (this)
					{
						case BYTE:
							((boolean[]) outputPixels)[dest] = (byteDataArray[src] >= 1);
							break;
						case UBYTE:
							((boolean[]) outputPixels)[dest] = ((byteDataArray[src] & 0xff) >= 1);
							break;
						case SHORT:
							((boolean[]) outputPixels)[dest] = (shortDataArray[src] >= 1);
							break;
						case USHORT:
							((boolean[]) outputPixels)[dest] = ((shortDataArray[src] & 0xffff) >= 1);
							break;
						case INT:
							((boolean[]) outputPixels)[dest] = (intDataArray[src] >= 1);
							break;
						case UINT:
							((boolean[]) outputPixels)[dest] = ((intDataArray[src] & 0xffffffffL) >= 1L);
							break;
						case FLOAT:
							((boolean[]) outputPixels)[dest] = ((floatDataArray[src]) >= 0.5f);
							break;
						case DOUBLE:
							((boolean[]) outputPixels)[dest] = ((doubleDataArray[src]) >= 0.5d);
							break;
						case LONG:
							((boolean[]) outputPixels)[dest] = ((longDataArray[src]) >= 1l);
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (this)
				}
				break;

			case BYTE:
			case UBYTE:
				outputPixels = new byte[nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					// The intermediate is a long so every integer source fits before range checks:
					// a UINT of 4294967295 or a LONG is compared against the output limits without
					// wrapping. FLOAT and DOUBLE inputs are rounded first, so 2.5 becomes 3 and
					// -2.5 becomes -2.
					long tempLong; // have to cast to long first for UInts
					switch (this)
					{
						case BINARY:
							tempLong = (binaryDataArray[src]) ? 1l : 0l;
							break;
						case BYTE:
							tempLong = byteDataArray[src];
							break;
						case UBYTE:
							tempLong = (short) (byteDataArray[src] & 0xff);
							break;
						case SHORT:
							tempLong = shortDataArray[src];
							break;
						case USHORT:
							tempLong = (shortDataArray[src] & 0xffff);
							break;
						case INT:
							tempLong = intDataArray[src];
							break;
						case UINT:
							tempLong = (intDataArray[src] & 0xffffffffL);
							break;
						case FLOAT:
							tempLong = (long) (Math.round(floatDataArray[src]));
							break;
						case DOUBLE:
							tempLong = (long) (Math.round(doubleDataArray[src]));
							break;
						case LONG:
							tempLong = longDataArray[src];
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);
					}
					switch (newType)
					{
						case BYTE:
							if (tempLong > 127l)
								if (clamp)
									((byte[]) outputPixels)[dest] = (byte) 127;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (tempLong < -128l)
								if (clamp)
									((byte[]) outputPixels)[dest] = (byte) (-128);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((byte[]) outputPixels)[dest] = (byte) tempLong;
							break;
						case UBYTE:
							if (tempLong > 255l)
								if (clamp)
									((byte[]) outputPixels)[dest] = (byte) (255);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (tempLong < 0l)
								if (clamp)
									((byte[]) outputPixels)[dest] = (byte) (0);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((byte[]) outputPixels)[dest] = (byte) (tempLong & 0xffl);
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (newType)
				} // for src/dest...
				break;

			case SHORT:
			case USHORT:
				outputPixels = new short[nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					// A long holds every integer source here, including UINT values up to
					// 4294967295, so the SHORT and USHORT range checks below compare true
					// magnitudes rather than wrapped ones.
					long tempLong; // have to cast to long first for UInts
					switch (this)
					{
						case BINARY:
							tempLong = (binaryDataArray[src]) ? 1l : 0l;
							break;
						case BYTE:
							tempLong = byteDataArray[src];
							break;
						case UBYTE:
							tempLong = (short) (byteDataArray[src] & 0xff);
							break;
						case SHORT:
							tempLong = shortDataArray[src];
							break;
						case USHORT:
							tempLong = (shortDataArray[src] & 0xffff);
							break;
						case INT:
							tempLong = intDataArray[src];
							break;
						case UINT:
							tempLong = (intDataArray[src] & 0xffffffffL);
							break;
						case FLOAT:
							tempLong = (long) (Math.round(floatDataArray[src]));
							break;
						case DOUBLE:
							tempLong = (long) (Math.round(doubleDataArray[src]));
							break;
						case LONG:
							tempLong = longDataArray[src];
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (this)
					switch (newType)
					{
						case SHORT:
							if (tempLong > 32767l)
								if (clamp)
									((short[]) outputPixels)[dest] = (short) 32767;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (tempLong < -32768l)
								if (clamp)
									((short[]) outputPixels)[dest] = (short) (-32768);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((short[]) outputPixels)[dest] = (short) tempLong;
							break;
						case USHORT:
							if (tempLong > 65535l)
								if (clamp)
									((short[]) outputPixels)[dest] = (short) (65535);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (tempLong < 0l)
								if (clamp)
									((short[]) outputPixels)[dest] = (short) (0);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((short[]) outputPixels)[dest] = (short) (tempLong & 0xffffl);
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (newType)
				} // for src/dest...
				break;

			case INT:
			case UINT:
				outputPixels = new int[nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					// A long holds every integer source here, so a UINT of 4294967295 still
					// compares as greater than 2147483647 when the target is INT.
					long tempLong; // have to cast to long first for UInts
					switch (this)
					{
						case BINARY:
							tempLong = (binaryDataArray[src]) ? 1l : 0l;
							break;
						case BYTE:
							tempLong = byteDataArray[src];
							break;
						case UBYTE:
							tempLong = (short) (byteDataArray[src] & 0xff);
							break;
						case SHORT:
							tempLong = shortDataArray[src];
							break;
						case USHORT:
							tempLong = (shortDataArray[src] & 0xffff);
							break;
						case INT:
							tempLong = intDataArray[src];
							break;
						case UINT:
							tempLong = (intDataArray[src] & 0xffffffffL);
							break;
						case FLOAT:
							tempLong = (long) (Math.round(floatDataArray[src]));
							break;
						case DOUBLE:
							tempLong = (long) (Math.round(doubleDataArray[src]));
							break;
						case LONG:
							tempLong = longDataArray[src];
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (this)
					switch (newType)
					{
						case INT:
							if (tempLong > 2147483647l)
								if (clamp)
									((int[]) outputPixels)[dest] = 2147483647;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (tempLong < -2147483648l)
								if (clamp)
									((int[]) outputPixels)[dest] = (-2147483648);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((int[]) outputPixels)[dest] = (int) tempLong;
							break;
						case UINT:
							// A UINT output keeps the low 32 bits of the value. The clamp writes
							// (int) 4294967295L, whose bit pattern is all ones, which reads back
							// as 4294967295 through the 0xffffffffL mask.
							if (tempLong > 4294967295l)
								if (clamp)
									((int[]) outputPixels)[dest] = (int) 4294967295L;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (tempLong < 0l)
								if (clamp)
									((int[]) outputPixels)[dest] = (int) (0);
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((int[]) outputPixels)[dest] = (int) (tempLong & 0xffffffffL);
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (newType)
				} // for src/dest...
				break;

			case FLOAT:
			case COMPLEX:
				// For a COMPLEX or DOUBLECOMPLEX target, elementsPerPixel is 2, so 10 pixels give
				// 20 elements. Each real input goes into the real slot at dest * 2, and the
				// imaginary slot stays at its default of 0.
				outputPixels = new float[nPixels * elementsPerPixel];
				switch (this)
				{
					case BINARY:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = (binaryDataArray[src]) ? 1.0f : 0.0f;
						break;
					case BYTE:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							// remember, to coerce the values, we need to write to the first element in each complex pair
							((float[]) outputPixels)[dest * elementsPerPixel] = byteDataArray[src];
						break;
					case UBYTE:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = (byteDataArray[src] & 0xff);
						break;
					case SHORT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = shortDataArray[src];
						break;
					case USHORT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = (shortDataArray[src] & 0xffff);
						break;
					case INT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = intDataArray[src];
						break;
					case UINT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = (intDataArray[src] & 0xffffffffL);
						break;
					case FLOAT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = floatDataArray[src];
						break;
					case DOUBLE:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
						{
							// A double outside plus or minus Float.MAX_VALUE would become an
							// infinity when cast, so it is clamped or rejected instead. Values
							// inside that range keep only float precision.
							if (doubleDataArray[src] > (double) Float.MAX_VALUE)
								if (clamp)
									((float[]) outputPixels)[dest * elementsPerPixel] = Float.MAX_VALUE;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (doubleDataArray[src] < (double) -Float.MAX_VALUE)
								if (clamp)
									((float[]) outputPixels)[dest * elementsPerPixel] = -Float.MAX_VALUE;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((float[]) outputPixels)[dest * elementsPerPixel] = (float) doubleDataArray[src];
						}
						break;
					case LONG:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((float[]) outputPixels)[dest * elementsPerPixel] = longDataArray[src];
						break;
					default:
						throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

				} // switch (this)
				break;

			case DOUBLE:
			case DOUBLECOMPLEX:
				outputPixels = new double[nPixels * elementsPerPixel];
				switch (this)
				{
					case BINARY:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = (binaryDataArray[src]) ? 1.0d : 0.0d;
						break;
					case BYTE:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							// remember, to coerce the values, we need to write to the first element in each complex pair
							((double[]) outputPixels)[dest * elementsPerPixel] = byteDataArray[src];
						break;
					case UBYTE:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = (byteDataArray[src] & 0xff);
						break;
					case SHORT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = shortDataArray[src];
						break;
					case USHORT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = (shortDataArray[src] & 0xffff);
						break;
					case INT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = intDataArray[src];
						break;
					case UINT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = (intDataArray[src] & 0xffffffffL);
						break;
					case FLOAT:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = floatDataArray[src];
						break;
					case DOUBLE:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							// remember, to coerce the values, we need to write to the first element in each complex pair
							((double[]) outputPixels)[dest * elementsPerPixel] = doubleDataArray[src];
						break;
					case LONG:
						for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							((double[]) outputPixels)[dest * elementsPerPixel] = longDataArray[src];
						break;
					default:
						throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

				} // switch (this)
				break;

			case LONG:
				outputPixels = new long[nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					switch (this)
					{
						case BINARY:
							((long[]) outputPixels)[dest] = (binaryDataArray[src]) ? 1l : 0l;
							break;
						case BYTE:
							((long[]) outputPixels)[dest] = byteDataArray[src];
							break;
						case UBYTE:
							((long[]) outputPixels)[dest] = (short) (byteDataArray[src] & 0xff);
							break;
						case SHORT:
							((long[]) outputPixels)[dest] = shortDataArray[src];
							break;
						case USHORT:
							((long[]) outputPixels)[dest] = (shortDataArray[src] & 0xffff);
							break;
						case INT:
							((long[]) outputPixels)[dest] = intDataArray[src];
							break;
						case UINT:
							((long[]) outputPixels)[dest] = (intDataArray[src] & 0xffffffffL);
							break;
						case FLOAT:
							// (float) Long.MAX_VALUE rounds up to 2^63, so this test and the lower
							// one treat the full float range beyond the long limits as out of
							// range. A value equal to the bound goes through Math.round, which
							// saturates at the long limits.
							if (floatDataArray[src] > (float) Long.MAX_VALUE)
								if (clamp)
									((long[]) outputPixels)[dest] = Long.MAX_VALUE;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (floatDataArray[src] < (float) -Long.MAX_VALUE)
								if (clamp)
									((long[]) outputPixels)[dest] = Long.MIN_VALUE;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((long[]) outputPixels)[dest] = (long) (Math.round(floatDataArray[src]));
							break;
						case DOUBLE:
							// As in the FLOAT case, (double) Long.MAX_VALUE is 2^63. The clamp
							// targets are the exact long limits.
							if (doubleDataArray[src] > (double) Long.MAX_VALUE)
								if (clamp)
									((long[]) outputPixels)[dest] = Long.MAX_VALUE;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else if (doubleDataArray[src] < (double) -Long.MAX_VALUE)
								if (clamp)
									((long[]) outputPixels)[dest] = Long.MIN_VALUE;
								else
									throw new IllegalArgumentException("input data exceeds dynamic range of output data type");
							else
								((long[]) outputPixels)[dest] = (long) (Math.round(doubleDataArray[src]));
							break;
						case LONG:
							((long[]) outputPixels)[dest] = longDataArray[src];
							break;
						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					} // switch (this)
				}
				break;
			default:
				throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

		} // switch (newType)

		return outputPixels;

	} // coerce


	/**
	 * Converts colour data to luminance or vice versa, depending on the type of the original and the new pixel data type.
	 *
	 * @param pixelArray the array of pixels to be converted.
	 * @param newType    the pixel data type to which the pixels are to be converted.
	 * @param startPixel the index of the first pixel in the array to be converted.
	 * @param nPixels    the nuimber of pixels to be converted.
	 * @param clamp      if the input data exceeds the capacity of the output data, clamp it to the range of the new data.
	 *
	 * @return The converted array of pixels.
	 * @throws IllegalArgumentException if the new type is not a colour type and the clamp is {@code false} and the
	 *                                  input data exceeds the capacity of the output data type.
	 */
	private Object convertColour(final Object pixelArray,
								 final PixelDataType newType,
								 final int startPixel,
								 final int nPixels,
								 final boolean clamp)
			throws IllegalArgumentException
	{
		// Every colour type stores its pixels in a byte[]. A mismatched array fails here with
		// ClassCastException.
		byte[] inputPixels = (byte[]) pixelArray,
				outputPixels;

		if (newType.isColourType())
		{   // Simple conversion between RGB types
			switch (newType)
			{
				case RGB_INTERLACED:
					outputPixels = new byte[3 * nPixels];
					switch (this)
					{
						case RGB_BY_PLANE:
							// move R, G and B data
							for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							{
								outputPixels[3 * dest] = inputPixels[src];
								// In RGB_BY_PLANE the green plane starts at nPixels and the blue
								// plane at 2 * nPixels. These offsets assume the input holds
								// exactly nPixels pixels per plane.
								outputPixels[3 * dest + 1] = inputPixels[nPixels + src];
								outputPixels[3 * dest + 2] = inputPixels[nPixels + nPixels + src];
							}
							break;

						case COLOURPACKED:
							// move R, G and B data
							for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							{
								// A COLOURPACKED pixel occupies 4 bytes, and only the first three
								// (R, G, B) are carried over. The fourth byte is dropped.
								outputPixels[3 * dest] = inputPixels[4 * src];
								outputPixels[3 * dest + 1] = inputPixels[4 * src + 1];
								outputPixels[3 * dest + 2] = inputPixels[4 * src + 2];
							}
							break;

						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);
					}
					break;

				case RGB_BY_PLANE:
					outputPixels = new byte[3 * nPixels];
					switch (this)
					{
						case RGB_INTERLACED:
							// move R, G and B data
							for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							{
								outputPixels[dest] = inputPixels[3 * src];
								outputPixels[nPixels + dest] = inputPixels[3 * src + 1];
								outputPixels[nPixels + nPixels + dest] = inputPixels[3 * src + 2];
							}
							break;

						case COLOURPACKED:
							// move R, G and B data
							for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							{
								outputPixels[dest] = inputPixels[4 * src];
								outputPixels[nPixels + dest] = inputPixels[4 * src + 1];
								outputPixels[nPixels + nPixels + dest] = inputPixels[4 * src + 2];
							}
							break;

						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);
					}
					break;

				case COLOURPACKED:
					outputPixels = new byte[4 * nPixels];
					switch (this)
					{
						case RGB_INTERLACED:
							// move R, G and B data
							for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							{
								outputPixels[4 * dest] = inputPixels[3 * src];
								outputPixels[4 * dest + 1] = inputPixels[3 * src + 1];
								outputPixels[4 * dest + 2] = inputPixels[3 * src + 2];
								// The fourth packed byte is always written as 0 when converting to
								// COLOURPACKED.
								outputPixels[4 * dest + 3] = 0;
							}
							break;

						case RGB_BY_PLANE:
							// move R, G and B data
							for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
							{
								outputPixels[4 * dest] = inputPixels[src];
								outputPixels[4 * dest + 1] = inputPixels[nPixels + src];
								outputPixels[4 * dest + 2] = inputPixels[nPixels + nPixels + src];
								outputPixels[4 * dest + 3] = 0;
							}
							break;

						default:
							throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);

					}
					break;

				default:
					throw new IllegalArgumentException("pixel type " + this + " cannot be converted to " + newType);
			}
		}
		else
		{
			// Convert colour to luminance (grey).
			// First get a luminance, then coerce it to the appropriate data type.
			outputPixels = new byte[nPixels];
			// Grey output is produced as UBYTE luminance in the range 0 to 255 and then coerced to
			// newType. Clamping therefore matters only for targets narrower than 0 to 255, such as
			// BYTE.
			switch (this)
			{
				case RGB_INTERLACED:
					for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
					{
						outputPixels[dest] = (byte) (toLuminance(inputPixels[3 * src],
								inputPixels[3 * src + 1],
								inputPixels[3 * src + 2]) & 0xff);
					}
					break;

				case RGB_BY_PLANE:

					// now go through the array...
					for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
					{
						outputPixels[dest] = (byte) (toLuminance(inputPixels[src],
								inputPixels[src + nPixels],
								inputPixels[src + nPixels + nPixels]) & 0xff);
					}
					break;

				case COLOURPACKED:

					// now go through the array...
					for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
					{
						outputPixels[dest] = (byte) (toLuminance(inputPixels[4 * src],
								inputPixels[4 * src + 1],
								inputPixels[4 * src + 2]) & 0xff);
					}
					break;

				default:
					throw new IllegalArgumentException("input pixel type " + this + " is not supported");
			}
			// The luminance array already holds only the selected pixels, so this coerce covers
			// all of them from index 0.
			return UBYTE.coerce(outputPixels,
					newType,
					(ComplexMode) null,
					clamp);
		}
		// Only colour-to-colour conversions reach this return. The grey path returns from inside
		// the else branch.
		return outputPixels;
	} // convertColour()

	/**
	 * Gets a colour pixel array from the supplied byte array.
	 *
	 * @throws IllegalArgumentException if the new type is not a colour type.
	 */
	private static byte[] expandToColour(final byte[] pixels,
										 final PixelDataType newType,
										 final int startPixel,
										 final int nPixels)
			throws IllegalArgumentException
	{
		byte[] outputPixels;

		switch (newType)
		{
			case RGB_INTERLACED:
				outputPixels = new byte[3 * nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					// The same grey byte is written to R, G and B, so the result shows the same
					// intensity as the input. For COLOURPACKED the fourth byte stays 0 from
					// allocation.
					byte val = pixels[src];
					outputPixels[3 * dest + 2] = val;
					outputPixels[3 * dest + 1] = val;
					outputPixels[3 * dest] = val;
				}
				break;
			case RGB_BY_PLANE:
				outputPixels = new byte[3 * nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					byte val = pixels[src];
					// In RGB_BY_PLANE the three planes each hold nPixels bytes, so a pixel's
					// channels are nPixels apart.
					outputPixels[dest + 2 * nPixels] = val;
					outputPixels[dest + nPixels] = val;
					outputPixels[dest] = val;
				}
				break;
			case COLOURPACKED:
				outputPixels = new byte[4 * nPixels];
				for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
				{
					byte val = pixels[src];
					outputPixels[4 * dest + 2] = val;
					outputPixels[4 * dest + 1] = val;
					outputPixels[4 * dest] = val;
				}
				break;
			default:
				throw new IllegalArgumentException("output pixel type " + newType + " is not supported");
		}

		return outputPixels;
	} // expandToColour(inputPixels)

	/**
	 * Coerce pixels from a complex data type to some other type.
	 * For complex output types, both parts are copied; otherwise the complexMode
	 * determines how each complex value is converted to a real value.
	 * startPixel and nPixels count complex pixels.
	 *
	 * @param pixels     input (complex) data
	 * @param newType    new PixelDataType
	 * @param startPixel index of first pixel in input data to be included
	 * @param nPixels    number of pixels to be included
	 * @param complexMode   the mode with which pixels of a Complex data type are to be converted
	 *                      to real data. This is ignored for complex output PixelDataTypes.
	 * @param clamp      whether values that would exceed the pixel data type range are to be clamped.
	 *                   If false, an exception is thrown for such values. NOTE: if {@code clamp} is {@code true} then all input values
	 *                   outside the range of the new type will just  be set to the minimum or maximum possible value of the new type.
	 *
	 * @return coerced data
	 * @throws IllegalArgumentException if complex data cannot be coerced to the new type without
	 *                                  exceeding the dynamic range of the data, if clamp is false.
	 */
	private Object coerceFromComplex(final Object pixels,
									 final PixelDataType newType,
									 final int startPixel,
									 final int nPixels,
									 final ComplexMode complexMode,
									 final boolean clamp)
			throws IllegalArgumentException
	{
		// Complex-to-complex here only changes precision. Same-type requests return earlier in
		// coerce, so COMPLEX goes to doubles and DOUBLECOMPLEX goes to floats, copying both parts
		// of each pixel.
		if (newType.isComplex())
		{
			// here we are dealing with a pixel type with 2 components
			switch (this)
			{
				case COMPLEX:
					float[] floatPixels = (float[]) pixels;
					double[] convertedPixels = new double[2 * nPixels];
					// The bounds are in array elements, twice the pixel index. For example,
					// startPixel 3 and nPixels 2 copy elements 6 to 9.
					for (int src = 2 * startPixel, dest = 0; src < 2 * (startPixel + nPixels); src++, dest++)
						convertedPixels[dest] = floatPixels[src];
					return convertedPixels;

				case DOUBLECOMPLEX:
					double[] doubleDataArray = (double[]) pixels;
					float[] convertedFloats = new float[2 * nPixels];
					for (int src = 2 * startPixel, dest = 0; src < 2 * (startPixel + nPixels); src++, dest++)
						convertedFloats[dest] = (float) doubleDataArray[src];
					return convertedFloats;

				default:
					throw new IllegalArgumentException("input pixel type " + this + " is not supported");
			}
		}
		else
		{
			// Real output needs a rule for combining the two parts. A null mode is rejected here
			// rather than failing inside the switch.
			if (complexMode == null)
				throw new IllegalArgumentException("ComplexMode must be non-null to coerce Complex values to " + newType);
			double[] doublePixels;
			float[] floatPixels, inputPixels;

			switch (this)
			{
				case COMPLEX:
					inputPixels = (float[]) pixels;
					floatPixels = new float[nPixels];

					// here we are dealing with a pixel type with just one component
					for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
					{
						switch (complexMode)
						{
							case REAL:
								floatPixels[dest] = inputPixels[2 * src];
								break;

							case IMAGINARY:
								floatPixels[dest] = inputPixels[2 * src + 1];
								break;

							case MAGNITUDE:
								// The magnitude is sqrt(re^2 + im^2), so re 3 and im 4 give 5. The
								// phase uses atan2(im, re) and lies between -pi and pi radians.
								floatPixels[dest] = (float) StrictMath.sqrt(inputPixels[2 * src] * inputPixels[2 * src] +
										inputPixels[2 * src + 1] * inputPixels[2 * src + 1]);
								break;

							case PHASE:
								floatPixels[dest] = (float) StrictMath.atan2(inputPixels[2 * src + 1], inputPixels[2 * src]);
								break;
						}
					}
					// now call coerce again to bring it to the right data type
					return FLOAT.coerce(floatPixels,
							newType,
							(ComplexMode) null,
							clamp);

				case DOUBLECOMPLEX:
					doublePixels = new double[nPixels];
					double[] doubleDataArray = (double[]) pixels;

					// here we are dealing with a pixel type with just one component
					for (int src = startPixel, dest = 0; src < startPixel + nPixels; src++, dest++)
					{
						switch (complexMode)
						{
							case REAL:
								doublePixels[dest] = doubleDataArray[2 * src];
								break;

							case IMAGINARY:
								doublePixels[dest] = doubleDataArray[2 * src + 1];
								break;

							case MAGNITUDE:
								doublePixels[dest] = StrictMath.sqrt(doubleDataArray[2 * src] * doubleDataArray[2 * src] +
										doubleDataArray[2 * src + 1] * doubleDataArray[2 * src + 1]);
								break;

							case PHASE:
								doublePixels[dest] = StrictMath.atan2(doubleDataArray[2 * src + 1], doubleDataArray[2 * src]);
								break;
						}
					}
					// now call coerce again to bring it to the right data type
					return DOUBLE.coerce(doublePixels,
							newType,
							(ComplexMode) null,
							clamp);

				default:
					throw new IllegalArgumentException("input pixel type " + this + " is not supported");
			}
		}
	} // coerceFromComplex

	/**
	 * Method to multiply all pixels by a scale factor. If the pixel values are out of dynamic range after scaling, they will be clamped.
	 * If an attempt is made to scale an invalid type (i.e. DOUBLEDOUBLE, DOUBLEDOUBLECOMPLEX or UNDEFINED) an exception will be
	 * thrown.
	 *
	 * @param array       the pixel array to scale
	 * @param scaleFactor the factor by which to scale the values
	 *
	 * @throws IllegalArgumentException if the supplied array is not compatible with this type of data.
	 */
	public void scale(final Object array,
					  final double scaleFactor)
			throws IllegalArgumentException
	{
		this.scale(array,
				scaleFactor,
				0,
				this.getNPixels(array));
	}

	/**
	 * Method to multiply pixels by a scale factor. If the pixel values are out of dynamic range after scaling, they will be clamped.
	 * If an attempt is made to scale an invalid type (i.e. DOUBLEDOUBLE, DOUBLEDOUBLECOMPLEX or UNDEFINED) an exception will be
	 * thrown.
	 *
	 * @param array       the pixel array to scale
	 * @param scaleFactor the factor by which to scale the values
	 * @param startPixel  the first pixel in the array to scale
	 * @param nPixels     the number of pixels to scale
	 *
	 * @throws IllegalArgumentException if the supplied array is not compatible with this type of data.
	 */
	public void scale(final Object array,
					  final double scaleFactor,
					  int startPixel,
					  final int nPixels)
			throws IllegalArgumentException
	{
		// endPixel is exclusive. For multi-element types, both bounds are rescaled to array
		// elements below.
		int endPixel = startPixel + nPixels;
		double temp; // temporary value
		switch (this)
		{
			case RGB_INTERLACED:
			case RGB_BY_PLANE:
			case COLOURPACKED:
				// The colour cases fall through into the UBYTE loop with their start and end
				// indices scaled to byte positions. Every byte is then treated as an unsigned 0 to
				// 255 value and clamped to that range.
				startPixel *= this.getArrayElementsPerPixel();
				endPixel *= this.getArrayElementsPerPixel();
			case UBYTE:  // allow this, in case a colour array came in as byte[]
				byte[] bytes = (byte[]) array; // mask to treat the bytes as unsigned
				for (int i = startPixel; i < endPixel; i++)
				{
					// Each value is masked to unsigned, scaled, rounded and clamped to 0 to 255.
					// For example, 200 scaled by 1.5 gives 300, which is stored as 255.
					temp = Math.round((float) (bytes[i] & 0xff) * scaleFactor);
					if (temp < 0.0d)
						temp = 0.0d;
					if (temp > 255.0d)
						temp = 255.0d;
					bytes[i] = (byte) ((short) temp & 0xff);
				}
				break;
			case BINARY:
				// Only factors below 0.5 change a binary image, and they clear every pixel in
				// range. Any larger factor leaves the values as they are.
				if (scaleFactor < 0.5d)
				{
					boolean[] booleans = (boolean[]) array;
					// every value should now be 0
					for (int i = startPixel; i < endPixel; i++)
						booleans[i] = false;
				}
				break;
			case BYTE:
				bytes = (byte[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					temp = Math.round((float) bytes[i] * scaleFactor);
					if (temp < -128.0d)
						temp = -128.0d;
					if (temp > 127.0d)
						temp = 127.0d;
					bytes[i] = (byte) temp;
				}
				break;
			case SHORT:
				short[] shorts = (short[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					temp = Math.round((float) shorts[i] * scaleFactor);
					if (temp < -32768.0d)
						temp = -32768.0d;
					if (temp > 32767.0d)
						temp = 32767.0d;
					shorts[i] = (short) temp;
				}
				break;
			case USHORT:
				shorts = (short[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					temp = Math.round((float) (shorts[i] & 0xffff) * scaleFactor);
					if (temp < 0.0d)
						temp = 0.0d;
					if (temp > 65535.0d)
						temp = 65535.0d;
					// The value is clamped to 0 to 65535 and then masked to 16 bits, so 65535 is
					// stored as the short -1 and reads back unsigned as 65535.
					shorts[i] = (short) ((int) temp & 0xffff);
				}
				break;
			case INT:
				int[] ints = (int[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					temp = Math.round((double) ints[i] * scaleFactor);
					if (temp < -2147483648.0d)
						temp = -2147483648.0d;
					if (temp > 2147483647.0d)
						temp = 2147483647.0d;
					ints[i] = (int) temp;
				}
				break;
			case UINT:
				ints = (int[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					temp = Math.round((double) (ints[i] & 0xffffffffL) * scaleFactor);
					if (temp < 0.0d)
						temp = 0.0d;
					if (temp > 4294967295.0d)
						temp = 4294967295.0d;
					// The value goes through long so that results up to 4294967295 keep their bit
					// pattern in the int.
					ints[i] = (int) ((long) temp & 0xffffffffL);
				}
				break;
			case COMPLEX:
				// Complex arrays hold two floats per pixel, so the pixel bounds are doubled and
				// both the real and imaginary parts are multiplied.
				startPixel *= 2;
				endPixel *= 2;
			case FLOAT:
				float[] floats = (float[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					// Floating types are not clamped, so an overflow gives an infinity.
					floats[i] *= scaleFactor;
				}
				break;
			case DOUBLECOMPLEX:
				startPixel *= 2;
				endPixel *= 2;
			case DOUBLE:
				double[] doubles = (double[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					doubles[i] *= scaleFactor;
				}
				break;
			case LONG:
				long[] longs = (long[]) array;
				for (int i = startPixel; i < endPixel; i++)
				{
					// Scaling goes through double, so longs beyond 2^53 lose precision.
					temp = Math.round((double) longs[i] * scaleFactor);
					if (temp < -9223372036854775808.0d)
						temp = -9223372036854775808.0d;
					if (temp > 9223372036854775807.0d)
						temp = 9223372036854775807.0d;
					longs[i] = (long) temp;
				}
				break;
			default:
				throw new IllegalArgumentException("cannot rescale " + this + " pixels");
		}
	}

	/**
	 * Converts supplied RGB values to a luminance value from 0 to 255,
	 * using the weighted sum 0.299 R + 0.587 G + 0.114 B.
	 *
	 * @param r red value
	 * @param g green value
	 * @param b blue value
	 *
	 * @return a luminance value from (0 to 255).
	 */
	public static short toLuminance(final byte r,
									final byte g,
									final byte b)
	{
		// Each channel is masked to 0 to 255 before weighting. For example, pure red 255 gives
		// round(76.245) = 76 and white gives 255, so the result always fits an unsigned byte.
		return (short) Math.round(0.299f * (r & 0xff) +
				0.587f * (g & 0xff) +
				0.114f * (b & 0xff));
	}

	/**
	 * Utility method to reverse the order of the rows in each slice, such that the first row becomes the last,
	 * and so on to the last row, which becomes the first.
	 *
	 * @param pixels     the pixel array to flip
	 * @param nCols      the numer of columns per row.
	 * @param nSlicesMax the number of rows per slice.
	 *
	 * @throws MultiSliceImageException if the pixel array size is not a whole number of slices,
	 *                                  or the pixel type is not supported.
	 */
	public void flipX(final Object pixels,
					  final int nCols,
					  final int nSlicesMax)
			throws MultiSliceImageException
	{
		if (pixels instanceof boolean[])
		{
			boolean[] boolArray = (boolean[]) pixels;

			// Here nSlicesMax is the number of rows per slice. The array must be a whole number of
			// nCols by nSlicesMax slices; for example, 4 columns and 3 rows need a length that is
			// a multiple of 12.
			int nActualSlices = boolArray.length / nSlicesMax / nCols;
			if (nActualSlices * nSlicesMax * nCols != boolArray.length)
				throw new MultiSliceImageException("can't flip a partial slice");

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * nSlicesMax * nCols;
				// Only the first half of the rows is walked, each swapped with its mirror. With an
				// odd row count the middle row stays in place.
				for (int row = 0; row < nSlicesMax / 2; row++)
				{
					// swap the bits on the 2 rows
					int top = sliceBeg + row * nCols;
					int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

					for (int col = 0; col < nCols; col++)
					{
						boolean temp = boolArray[bottom + col];
						boolArray[bottom + col] = boolArray[top + col];
						boolArray[top + col] = temp;
					}
				}
			}
		}
		else if (pixels instanceof byte[])
		{
			byte[] pixArray = (byte[]) pixels;
			if (this == UBYTE || this == BYTE)
			{
				int nActualSlices = pixArray.length / nSlicesMax / nCols;
				if (nActualSlices * nSlicesMax * nCols != pixArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nSlicesMax * nCols;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

						for (int col = 0; col < nCols; col++)
						{
							byte temp = pixArray[bottom + col];
							pixArray[bottom + col] = pixArray[top + col];
							pixArray[top + col] = temp;
						}
					}
				}
			}
			else if (this == RGB_BY_PLANE)
			{
				// In RGB_BY_PLANE each colour plane is one third of the array. The same row swap
				// is applied in all three planes at offset band * nPix.
				int nPix = pixArray.length / 3;
				int nActualSlices = nPix / nSlicesMax / nCols;
				if (nActualSlices * nSlicesMax * nCols * 3 != pixArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nSlicesMax * nCols;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

						for (int col = 0; col < nCols; col++)
						{
							// this will look after RGB
							for (int band = 0; band < 3; band++)
							{
								byte temp = pixArray[bottom + col + band * nPix];
								pixArray[bottom + col + band * nPix] = pixArray[top + col + band * nPix];
								pixArray[top + col + band * nPix] = temp;
							}
						}
					}
				}
			}
			else if (this == RGB_INTERLACED || this == COLOURPACKED)
			{
				int bytesPerPix = 3;
				if (this == COLOURPACKED) bytesPerPix = 4;
				int nActualSlices = pixArray.length / bytesPerPix / nSlicesMax / nCols;
				if (nActualSlices * nSlicesMax * nCols * bytesPerPix != pixArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					// Interlaced and packed rows are nCols * bytesPerPix bytes long. Whole pixels,
					// including the fourth packed byte, are swapped together.
					int sliceBeg = slice * nSlicesMax * nCols * bytesPerPix;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols * bytesPerPix;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols * bytesPerPix;

						for (int col = 0; col < nCols; col++)
						{
							for (int band = 0; band < bytesPerPix; band++)
							{
								byte temp = pixArray[bottom + col * bytesPerPix + band];
								pixArray[bottom + col * bytesPerPix + band] = pixArray[top + col * bytesPerPix + band];
								pixArray[top + col * bytesPerPix + band] = temp;
							}
						}
					}
				}
			}
			else
				throw new MultiSliceImageException("cannot flip images of type " + this.toString());
		}
		else if (pixels instanceof short[])
		{
			short[] shortArray = (short[]) pixels;
			int nActualSlices = shortArray.length / nSlicesMax / nCols;
			if (nActualSlices * nSlicesMax * nCols != shortArray.length)
				throw new MultiSliceImageException("can't flip a partial slice");

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * nSlicesMax * nCols;
				for (int row = 0; row < nSlicesMax / 2; row++)
				{
					// swap the shorts on the 2 rows
					int top = sliceBeg + row * nCols;
					int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

					for (int col = 0; col < nCols; col++)
					{
						short temp = shortArray[bottom + col];
						shortArray[bottom + col] = shortArray[top + col];
						shortArray[top + col] = temp;
					}
				}
			}
		}
		else if (pixels instanceof int[])
		{
			int[] intArray = (int[]) pixels;
			int nActualSlices = intArray.length / nSlicesMax / nCols;
			if (nActualSlices * nSlicesMax * nCols != intArray.length)
				throw new MultiSliceImageException("can't flip a partial slice");

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * nSlicesMax * nCols;
				for (int row = 0; row < nSlicesMax / 2; row++)
				{
					// swap the rows
					int top = sliceBeg + row * nCols;
					int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

					for (int col = 0; col < nCols; col++)
					{
						int temp = intArray[bottom + col];
						intArray[bottom + col] = intArray[top + col];
						intArray[top + col] = temp;
					}
				}
			}
		}
		else if (pixels instanceof long[])
		{
			long[] longArray = (long[]) pixels;
			int nActualSlices = longArray.length / nSlicesMax / nCols;
			if (nActualSlices * nSlicesMax * nCols != longArray.length)
				throw new MultiSliceImageException("can't flip a partial slice");

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * nSlicesMax * nCols;
				for (int row = 0; row < nSlicesMax / 2; row++)
				{
					// swap the rows
					int top = sliceBeg + row * nCols;
					int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;
					for (int col = 0; col < nCols; col++)
					{
						long temp = longArray[bottom + col];
						longArray[bottom + col] = longArray[top + col];
						longArray[top + col] = temp;
					}
				}
			}
		}
		else if (pixels instanceof float[])
		{
			float[] floatArray = (float[]) pixels;
			if (this == FLOAT)
			{
				int nActualSlices = floatArray.length / nSlicesMax / nCols;
				if (nActualSlices * nSlicesMax * nCols != floatArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nSlicesMax * nCols;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

						for (int col = 0; col < nCols; col++)
						{
							float temp = floatArray[bottom + col];
							floatArray[bottom + col] = floatArray[top + col];
							floatArray[top + col] = temp;
						}
					}
				}
			}
			else if (this == COMPLEX)
			{
				// A complex pixel is two elements, so slice and row offsets are doubled. The real
				// and imaginary parts move together.
				int nActualSlices = floatArray.length / nSlicesMax / nCols / 2;
				if (nActualSlices * nSlicesMax * nCols * 2 != floatArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nSlicesMax * nCols * 2;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols * 2;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols * 2;

						for (int col = 0; col < nCols; col++)
						{
							float temp = floatArray[bottom + col * 2];
							floatArray[bottom + col * 2] = floatArray[top + col * 2];
							floatArray[top + col * 2] = temp;

							temp = floatArray[bottom + col * 2 + 1];
							floatArray[bottom + col * 2 + 1] = floatArray[top + col * 2 + 1];
							floatArray[top + col * 2 + 1] = temp;
						}
					}
				}
			}
			else
				throw new MultiSliceImageException("cannot flip images of type " + this.toString());
		}
		else if (pixels instanceof double[])
		{
			double[] doubleArray = (double[]) pixels;
			if (this == DOUBLE)
			{
				int nActualSlices = doubleArray.length / nSlicesMax / nCols;
				if (nActualSlices * nSlicesMax * nCols != doubleArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nSlicesMax * nCols;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols;

						for (int col = 0; col < nCols; col++)
						{
							double temp = doubleArray[bottom + col];
							doubleArray[bottom + col] = doubleArray[top + col];
							doubleArray[top + col] = temp;
						}
					}
				}
			}
			else if (this == DOUBLECOMPLEX)
			{
				int nActualSlices = doubleArray.length / nSlicesMax / nCols / 2;
				if (nActualSlices * nSlicesMax * nCols * 2 != doubleArray.length)
					throw new MultiSliceImageException("can't flip a partial slice");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nSlicesMax * nCols * 2;
					for (int row = 0; row < nSlicesMax / 2; row++)
					{
						// swap the rows
						int top = sliceBeg + row * nCols * 2;
						int bottom = sliceBeg + (nSlicesMax - row - 1) * nCols * 2;

						for (int col = 0; col < nCols; col++)
						{
							double temp = doubleArray[bottom + col * 2];
							doubleArray[bottom + col * 2] = doubleArray[top + col * 2];
							doubleArray[top + col * 2] = temp;

							temp = doubleArray[bottom + col * 2 + 1];
							doubleArray[bottom + col * 2 + 1] = doubleArray[top + col * 2 + 1];
							doubleArray[top + col * 2 + 1] = temp;
						}
					}
				}
			}
			else
				throw new MultiSliceImageException("cannot flip images of type " + this.toString());
		}
		else
			throw new MultiSliceImageException("cannot flip images of type " + this.toString());
	}

	/**
	 * Utility method to reverse the order of the pixels in each row, such that the first pixel becomes the last,
	 * and so on to the last pixel, which becomes the first.
	 *
	 * @param pixels the pixel array to flip
	 * @param nCols  the numer of columns per row.
	 *
	 * @throws MultiSliceImageException if the pixel array size is not a whole number of rows,
	 *                                  or the pixel type is not supported.
	 */
	public void flipY(final Object pixels,
					  final int nCols)
			throws MultiSliceImageException
	{
		if (pixels instanceof boolean[])
		{
			boolean[] boolArray = (boolean[]) pixels;

			int nActualRows = boolArray.length / nCols;
			if (nActualRows * nCols != boolArray.length)
				throw new MultiSliceImageException("can't flip a partial row");

			for (int row = 0; row < nActualRows; row++)
			{
				int rowBeg = row * nCols;

				// Only the first half of each row is walked, so a middle column in an odd-width
				// row stays in place.
				for (int col = 0; col < nCols / 2; col++)
				{
					// swap the bits in the row
					boolean temp = boolArray[rowBeg + nCols - col - 1];
					boolArray[rowBeg + nCols - col - 1] = boolArray[rowBeg + col];
					boolArray[rowBeg + col] = temp;
				}
			}
		}
		else if (pixels instanceof byte[])
		{
			byte[] pixArray = (byte[]) pixels;
			if (this == UBYTE || this == BYTE)
			{
				int nActualRows = pixArray.length / nCols;
				if (nActualRows * nCols != pixArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int row = 0; row < nActualRows; row++)
				{
					int rowBeg = row * nCols;

					for (int col = 0; col < nCols / 2; col++)
					{
						// swap the bytes in the row
						byte temp = pixArray[rowBeg + nCols - col - 1];
						pixArray[rowBeg + nCols - col - 1] = pixArray[rowBeg + col];
						pixArray[rowBeg + col] = temp;
					}
				}
			}
			else if (this == RGB_BY_PLANE)
			{
				int nPix = pixArray.length / 3;
				int nActualRows = nPix / nCols;
				if (nActualRows * nCols * 3 != pixArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int row = 0; row < nActualRows; row++)
				{
					int rowBeg = row * nCols;

					for (int col = 0; col < nCols / 2; col++)
					{
						// this will look after RGB
						for (int band = 0; band < 3; band++)
						{
							byte temp = pixArray[rowBeg + nCols - col - 1 + band * nPix];
							pixArray[rowBeg + nCols - col - 1 + band * nPix] = pixArray[rowBeg + col + band * nPix];
							pixArray[rowBeg + col + band * nPix] = temp;
						}
					}
				}
			}
			else if (this == RGB_INTERLACED || this == COLOURPACKED)
			{
				int bytesPerPix = 3;
				if (this == COLOURPACKED) bytesPerPix = 4;
				// Each "slice" here is one row of nCols pixels of bytesPerPix bytes.
				int nActualSlices = pixArray.length / bytesPerPix / nCols;
				if (nActualSlices * nCols * bytesPerPix != pixArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * nCols * bytesPerPix;
					for (int col = 0; col < nCols / 2; col++)
					{
						for (int band = 0; band < bytesPerPix; band++)
						{
							// swap the pixels
							byte temp = pixArray[sliceBeg + (nCols - col - 1) * bytesPerPix + band];
							pixArray[sliceBeg + (nCols - col - 1) * bytesPerPix + band] = pixArray[sliceBeg + col * bytesPerPix + band];
							pixArray[sliceBeg + col * bytesPerPix + band] = temp;
						}
					}
				}
			}
			else
				throw new MultiSliceImageException("cannot flip images of type " + this.toString());
		}
		else if (pixels instanceof short[])
		{
			short[] shortArray = (short[]) pixels;
			int nActualRows = shortArray.length / nCols;
			if (nActualRows * nCols != shortArray.length)
				throw new MultiSliceImageException("can't flip a partial row");

			for (int row = 0; row < nActualRows; row++)
			{
				int rowBeg = row * nCols;

				for (int col = 0; col < nCols / 2; col++)
				{
					// swap the shorts on the row
					short temp = shortArray[rowBeg + nCols - col - 1];
					shortArray[rowBeg + nCols - col - 1] = shortArray[rowBeg + col];
					shortArray[rowBeg + col] = temp;
				}
			}
		}
		else if (pixels instanceof int[])
		{
			int[] intArray = (int[]) pixels;
			int nActualRows = intArray.length / nCols;
			if (nActualRows * nCols != intArray.length)
				throw new MultiSliceImageException("can't flip a partial row");

			for (int row = 0; row < nActualRows; row++)
			{
				int rowBeg = row * nCols;

				for (int col = 0; col < nCols / 2; col++)
				{
					// swap the ints on the row
					int temp = intArray[rowBeg + nCols - col - 1];
					intArray[rowBeg + nCols - col - 1] = intArray[rowBeg + col];
					intArray[rowBeg + col] = temp;
				}
			}
		}
		else if (pixels instanceof long[])
		{
			long[] longArray = (long[]) pixels;
			int nActualRows = longArray.length / nCols;
			if (nActualRows * nCols != longArray.length)
				throw new MultiSliceImageException("can't flip a partial row");

			for (int row = 0; row < nActualRows; row++)
			{
				int rowBeg = row * nCols;

				for (int col = 0; col < nCols / 2; col++)
				{
					// swap the longs on the row
					long temp = longArray[rowBeg + nCols - col - 1];
					longArray[rowBeg + nCols - col - 1] = longArray[rowBeg + col];
					longArray[rowBeg + col] = temp;
				}
			}
		}
		else if (pixels instanceof float[])
		{
			float[] floatArray = (float[]) pixels;
			if (this == FLOAT)
			{
				int nActualRows = floatArray.length / nCols;
				if (nActualRows * nCols != floatArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int row = 0; row < nActualRows; row++)
				{
					int rowBeg = row * nCols;

					for (int col = 0; col < nCols / 2; col++)
					{
						// swap the pixels on the row
						float temp = floatArray[rowBeg + nCols - col - 1];
						floatArray[rowBeg + nCols - col - 1] = floatArray[rowBeg + col];
						floatArray[rowBeg + col] = temp;
					}
				}
			}
			else if (this == COMPLEX)
			{
				// A complex row is 2 * nCols elements. Each pixel's two parts are swapped as a
				// pair.
				int nActualRows = floatArray.length / nCols / 2;
				if (nActualRows * nCols * 2 != floatArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int row = 0; row < nActualRows; row++)
				{
					int rowBeg = row * nCols * 2;

					for (int col = 0; col < nCols / 2; col++)
					{
						// swap the pixels on the row
						float temp = floatArray[rowBeg + (nCols - col - 1) * 2];
						floatArray[rowBeg + (nCols - col - 1) * 2] = floatArray[rowBeg + col * 2];
						floatArray[rowBeg + col * 2] = temp;
						temp = floatArray[rowBeg + (nCols - col - 1) * 2 + 1];
						floatArray[rowBeg + (nCols - col - 1) * 2 + 1] = floatArray[rowBeg + col * 2 + 1];
						floatArray[rowBeg + col * 2 + 1] = temp;
					}
				}
			}
			else
				throw new MultiSliceImageException("cannot flip images of type " + this.toString());
		}
		else if (pixels instanceof double[])
		{
			double[] doubleArray = (double[]) pixels;
			if (this == DOUBLE)
			{
				int nActualRows = doubleArray.length / nCols;
				if (nActualRows * nCols != doubleArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int row = 0; row < nActualRows; row++)
				{
					int rowBeg = row * nCols;

					for (int col = 0; col < nCols / 2; col++)
					{
						// swap the doubles on the row
						double temp = doubleArray[rowBeg + nCols - col - 1];
						doubleArray[rowBeg + nCols - col - 1] = doubleArray[rowBeg + col];
						doubleArray[rowBeg + col] = temp;
					}
				}
			}
			else if (this == DOUBLECOMPLEX)
			{
				int nActualRows = doubleArray.length / nCols / 2;
				if (nActualRows * nCols * 2 != doubleArray.length)
					throw new MultiSliceImageException("can't flip a partial row");

				for (int row = 0; row < nActualRows; row++)
				{
					int rowBeg = row * nCols * 2;

					for (int col = 0; col < nCols / 2; col++)
					{
						// swap the pixels on the row
						double temp = doubleArray[rowBeg + (nCols - col - 1) * 2];
						doubleArray[rowBeg + (nCols - col - 1) * 2] = doubleArray[rowBeg + col * 2];
						doubleArray[rowBeg + col * 2] = temp;

						temp = doubleArray[rowBeg + (nCols - col - 1) * 2 + 1];
						doubleArray[rowBeg + (nCols - col - 1) * 2 + 1] = doubleArray[rowBeg + col * 2 + 1];
						doubleArray[rowBeg + col * 2 + 1] = temp;
					}
				}
			}
			else
				throw new MultiSliceImageException("cannot flip images of type " + this.toString());
		}
		else
			throw new MultiSliceImageException("cannot flip images of type " + this.toString());
	}

	/**
	 * Utility method to transpose an array, such that the rows become the columns and vice versa.
	 *
	 * @param pixels     the pixel array to transpose
	 * @param nCols      the numer of columns per row.
	 * @param nSlicesMax the number of rows per slice.
	 *
	 * @throws MultiSliceImageException if the pixel array size is not a whole number of slices,
	 *                                  or the pixel type is not supported.
	 */
	public void transpose(final Object pixels,
						  final int nCols,
						  final int nSlicesMax)
			throws MultiSliceImageException
	{
		// The transposed slice has nSlicesMax columns and nCols rows. Element (row, col) moves to
		// col * nSlicesMax + row.
		int sliceSize = nCols * nSlicesMax;

		if (pixels instanceof boolean[])
		{
			boolean[] boolArray = (boolean[]) pixels;

			int nActualSlices = boolArray.length / sliceSize;
			if (sliceSize * nActualSlices != boolArray.length)
				throw new MultiSliceImageException("can't transpose a partial slice");

			// A scratch slice is needed because in-place writes would overwrite values not yet
			// read when the slice is not square. It is reused for every slice.
			boolean[] tempBitArray = new boolean[sliceSize];

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * sliceSize;
				for (int row = 0; row < nSlicesMax; row++)
				{
					for (int col = 0; col < nCols; col++)
					{
						tempBitArray[col * nSlicesMax + row] = boolArray[sliceBeg + row * nCols + col];
					}
				}
				System.arraycopy(tempBitArray, 0, boolArray, sliceBeg, tempBitArray.length);
			}
		}
		else if (pixels instanceof byte[])
		{
			byte[] pixArray = (byte[]) pixels;
			if (this == UBYTE || this == BYTE)
			{
				int nActualSlices = pixArray.length / sliceSize;
				if (sliceSize * nActualSlices != pixArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				byte[] tempArray = new byte[sliceSize];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * sliceSize;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							tempArray[col * nSlicesMax + row] = pixArray[sliceBeg + row * nCols + col];
						}
					}
					System.arraycopy(tempArray, 0, pixArray, sliceBeg, tempArray.length);
				}
			}
			else if (this == RGB_BY_PLANE)
			{
				int nPix = pixArray.length / 3;
				int nActualSlices = nPix / sliceSize;
				if (sliceSize * nActualSlices * 3 != pixArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				// The scratch buffer holds one slice for each of the three planes, with plane band
				// starting at band * sliceSize. Each plane is copied back to its own place in the
				// whole-array plane at band * nPix.
				byte[] tempArray = new byte[sliceSize * 3];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * sliceSize;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							for (int band = 0; band < 3; band++)
								tempArray[col * nSlicesMax + row + band * sliceSize] = pixArray[sliceBeg + row * nCols + col + band * nPix];
						}
					}
					for (int band = 0; band < 3; band++)
						System.arraycopy(tempArray, band * sliceSize, pixArray, sliceBeg + band * nPix, tempArray.length / 3);
				}
			}
			else if (this == RGB_INTERLACED || this == COLOURPACKED)
			{
				int bytesPerPix = 3;
				if (this == COLOURPACKED) bytesPerPix = 4;
				int nActualSlices = pixArray.length / bytesPerPix / sliceSize;
				if (sliceSize * nActualSlices * bytesPerPix != pixArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				byte[] tempArray = new byte[sliceSize * bytesPerPix];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					// For interlaced and packed data, the slice start and each pixel index are
					// scaled by bytesPerPix so whole pixels move.
					int sliceBeg = slice * sliceSize * bytesPerPix;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							for (int band = 0; band < bytesPerPix; band++)
								tempArray[(col * nSlicesMax + row) * bytesPerPix + band] = pixArray[sliceBeg + (row * nCols + col) * bytesPerPix + band];
						}
					}
					System.arraycopy(tempArray, 0, pixArray, sliceBeg, tempArray.length);
				}
			}
			else
				throw new MultiSliceImageException("cannot transpose images of type " + this.toString());
		}
		else if (pixels instanceof short[])
		{
			short[] shortArray = (short[]) pixels;

			int nActualSlices = shortArray.length / sliceSize;
			if (sliceSize * nActualSlices != shortArray.length)
				throw new MultiSliceImageException("can't transpose a partial slice");

			short[] tempShortArray = new short[sliceSize];

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * sliceSize;
				for (int row = 0; row < nSlicesMax; row++)
				{
					for (int col = 0; col < nCols; col++)
					{
						tempShortArray[col * nSlicesMax + row] = shortArray[sliceBeg + row * nCols + col];
					}
				}
				System.arraycopy(tempShortArray, 0, shortArray, sliceBeg, tempShortArray.length);
			}
		}
		else if (pixels instanceof int[])
		{
			int[] intArray = (int[]) pixels;

			int nActualSlices = intArray.length / sliceSize;
			if (sliceSize * nActualSlices != intArray.length)
				throw new MultiSliceImageException("can't transpose a partial slice");

			int[] tempIntArray = new int[sliceSize];

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * sliceSize;
				for (int row = 0; row < nSlicesMax; row++)
				{
					for (int col = 0; col < nCols; col++)
					{
						tempIntArray[col * nSlicesMax + row] = intArray[sliceBeg + row * nCols + col];
					}
				}
				System.arraycopy(tempIntArray, 0, intArray, sliceBeg, tempIntArray.length);
			}
		}
		else if (pixels instanceof long[])
		{
			long[] longArray = (long[]) pixels;

			int nActualSlices = longArray.length / sliceSize;
			if (sliceSize * nActualSlices != longArray.length)
				throw new MultiSliceImageException("can't transpose a partial slice");

			long[] tempLongArray = new long[sliceSize];

			for (int slice = 0; slice < nActualSlices; slice++)
			{
				int sliceBeg = slice * sliceSize;
				for (int row = 0; row < nSlicesMax; row++)
				{
					for (int col = 0; col < nCols; col++)
					{
						tempLongArray[col * nSlicesMax + row] = longArray[sliceBeg + row * nCols + col];
					}
				}
				System.arraycopy(tempLongArray, 0, longArray, sliceBeg, tempLongArray.length);
			}
		}
		else if (pixels instanceof float[])
		{
			float[] floatArray = (float[]) pixels;
			if (this == FLOAT)
			{
				int nActualSlices = floatArray.length / sliceSize;
				if (sliceSize * nActualSlices != floatArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				float[] tempFloatArray = new float[sliceSize];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * sliceSize;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							tempFloatArray[col * nSlicesMax + row] = floatArray[sliceBeg + row * nCols + col];
						}
					}
					System.arraycopy(tempFloatArray, 0, floatArray, sliceBeg, tempFloatArray.length);
				}
			}
			else if (this == COMPLEX)
			{
				int nActualSlices = floatArray.length / sliceSize / 2;
				if (sliceSize * nActualSlices * 2 != floatArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				float[] tempFloatArray = new float[sliceSize * 2];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					// A complex slice is 2 * sliceSize elements, and each pixel's real and
					// imaginary parts move together.
					int sliceBeg = slice * sliceSize * 2;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							tempFloatArray[(col * nSlicesMax + row) * 2] = floatArray[sliceBeg + (row * nCols + col) * 2];
							tempFloatArray[(col * nSlicesMax + row) * 2 + 1] = floatArray[sliceBeg + (row * nCols + col) * 2 + 1];
						}
					}
					System.arraycopy(tempFloatArray, 0, floatArray, sliceBeg, tempFloatArray.length);
				}
			}
			else
				throw new MultiSliceImageException("cannot transpose images of type " + this.toString());
		}
		else if (pixels instanceof double[])
		{
			double[] doubleArray = (double[]) pixels;
			if (this == DOUBLE)
			{
				int nActualSlices = doubleArray.length / sliceSize;
				if (sliceSize * nActualSlices != doubleArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				double[] tempDoubleArray = new double[sliceSize];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * sliceSize;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							tempDoubleArray[col * nSlicesMax + row] = doubleArray[sliceBeg + row * nCols + col];
						}
					}
					System.arraycopy(tempDoubleArray, 0, doubleArray, sliceBeg, tempDoubleArray.length);
				}
			}
			else if (this == DOUBLECOMPLEX)
			{
				int nActualSlices = doubleArray.length / sliceSize / 2;
				if (sliceSize * nActualSlices * 2 != doubleArray.length)
					throw new MultiSliceImageException("can't transpose a partial slice");

				double[] tempDoubleArray = new double[sliceSize * 2];

				for (int slice = 0; slice < nActualSlices; slice++)
				{
					int sliceBeg = slice * sliceSize * 2;
					for (int row = 0; row < nSlicesMax; row++)
					{
						for (int col = 0; col < nCols; col++)
						{
							tempDoubleArray[(col * nSlicesMax + row) * 2] = doubleArray[sliceBeg + (row * nCols + col) * 2];
							tempDoubleArray[(col * nSlicesMax + row) * 2 + 1] = doubleArray[sliceBeg + (row * nCols + col) * 2 + 1];
						}
					}
					System.arraycopy(tempDoubleArray, 0, doubleArray, sliceBeg, tempDoubleArray.length);
				}
			}
			else
				throw new MultiSliceImageException("cannot transpose images of type " + this.toString());
		}
		else
			throw new MultiSliceImageException("cannot transpose images of type " + this.toString() + " (primitive type=" + pixels.getClass() + ")");
	}

	/**
	 * Resample. This method is implemented separately for each PixelType.
	 *
	 * @param factor          by which dimensions are scaled.
	 * @param input           input pixel array
	 * @param output          optional output pixel array to be reused
	 * @param interpolatorKey interpolation type to be used to recompute pixel values -- not used for Fourier subsampling
	 * @param subSampleType   type of subsampling -- only used to sub-sample (factor > 1).
	 *
	 * @throws MultiSliceImageException if the supplied array is not compatible with this type of data.
	 */
	Object resample(final double factor,
					final Object input,
					final Object output,
					final InterpolationType interpolatorKey,
					final SubSampleType subSampleType)
			throws MultiSliceImageException
	{
		// Each pixel type is handed to its own array class. Only the types listed here can be
		// resampled.
		switch (this)
		{
			case RGB_INTERLACED:
				return RGBInterlacedPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case RGB_BY_PLANE:
				return RGBByPlanePixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case COLOURPACKED:
				return ColourPackedPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case BINARY:
				return BinaryPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case BYTE:
				return BytePixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case UBYTE:
				return UBytePixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case SHORT:
				return ShortPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case USHORT:
				return UShortPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case INT:
				return IntPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case UINT:
				return UIntPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case FLOAT:
				return FloatPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case COMPLEX:
				return ComplexPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case DOUBLE:
				return DoublePixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case DOUBLECOMPLEX:
				return DoubleComplexPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			case LONG:
				return LongPixArray.resample(factor,
						input,
						output,
						interpolatorKey,
						subSampleType);
			default:
				throw new MultiSliceImageException("resampling of pixel type " +
						this.toString() +
						" is not implemented");
		}
	}
} // class PixelDataType
