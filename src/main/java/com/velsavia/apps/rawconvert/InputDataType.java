package com.velsavia.apps.rawconvert;

import com.velsavia.io.Input;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.InvalidArgumentException;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteOrder;

/*
 * Supported input pixel types.
 */
public enum InputDataType
{
	/**
	 * signed byte (8-bit) data
	 */
	Byte("Signed Byte (8-bit)", OutputType.Byte)
	{
		// Only -1 or 1 is returned. Negative means the output cannot hold every input value,
		// either because it is narrower or because its sign range differs.
		int conversionRank(OutputType outputType)
		{
			if (outputType == OutputType.Binary ||
				outputType == OutputType.UByte ||
				outputType == OutputType.UShort ||
				outputType == OutputType.UInt)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * unsigned byte (8-bit) data
	 */
	UByte("Unsigned Byte (8-bit)", OutputType.UByte)
	{
		int conversionRank(OutputType outputType)
		{
			// Signed byte cannot hold 128 to 255, and Binary cannot hold more than two values, so
			// both are refused. Every wider type is accepted.
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * signed short (16-bit) data
	 */
	Short("Signed Short (16-bit)", OutputType.Short)
	{
		int conversionRank(OutputType outputType)
		{
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.UShort ||
				outputType == OutputType.UInt)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * unsigned short (16-bit) data
	 */
	UShort("Unsigned Short (16-bit)", OutputType.UShort)
	{
		int conversionRank(OutputType outputType)
		{
			// Signed Short is refused because it cannot hold 32768 to 65535, even though it has
			// the same width.
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.Short)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * signed int (32-bit) data
	 */
	Int("Signed Int (32-bit)", OutputType.Int)
	{
		int conversionRank(OutputType outputType)
		{
			// UInt is refused for signed input because negative values have no place in it.
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.Short ||
				outputType == OutputType.UShort ||
				outputType == OutputType.UInt)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * unsigned int (32-bit) data
	 */
	UInt("Unsigned Int (32-bit)", OutputType.UInt)
	{
		int conversionRank(OutputType outputType)
		{
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.Short ||
				outputType == OutputType.UShort ||
				outputType == OutputType.Int)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * signed long (64-bit) data
	 */
	Long("Signed Long (64-bit)", OutputType.Long)
	{
		int conversionRank(OutputType outputType)
		{
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.Short ||
				outputType == OutputType.UShort ||
				outputType == OutputType.Int ||
				outputType == OutputType.UInt)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * 3 x unsigned byte (24-bit) data
	 */
	RGB("R,G,B (3 x 8-bit)", OutputType.RGB)
	{
		int conversionRank(OutputType outputType)
		{
			// Colour input can only go to colour output, and colour output only accepts colour
			// input.
			if (outputType == OutputType.RGB)
				return 1;
			else
				return -1;
		}
	},

	/**
	 * 3 x unsigned byte (24-bit) data
	 */
	BGR("B,G,R (3 x 8-bit)", OutputType.RGB)
	{
		int conversionRank(OutputType outputType)
		{
			if (outputType == OutputType.RGB)
				return 1;
			else
				return -1;
		}
	},


	/**
	 * signed float (32-bit) data
	 */
	Float("Float (32-bit)", OutputType.Float)
	{
		int conversionRank(OutputType outputType)
		{
			// Every integer output is refused because it would truncate fractions; Double and RGB
			// are refused too, since coerceData cannot produce them from float input.
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.Short ||
				outputType == OutputType.UShort ||
				outputType == OutputType.Int ||
				outputType == OutputType.UInt ||
				outputType == OutputType.Long ||
				outputType == OutputType.Double ||
				outputType == OutputType.RGB)
				return -1;
			else
				return 1;
		}
	},

	/**
	 * signed double (64-bit) data
	 */
	Double("Double (64-bit)", OutputType.Double)
	{
		int conversionRank(OutputType outputType)
		{
			// Float is refused as well, since narrowing a double loses precision.
			if (outputType == OutputType.Binary ||
				outputType == OutputType.Byte ||
				outputType == OutputType.UByte ||
				outputType == OutputType.Short ||
				outputType == OutputType.UShort ||
				outputType == OutputType.Int ||
				outputType == OutputType.UInt ||
				outputType == OutputType.Long ||
				outputType == OutputType.Float ||
				outputType == OutputType.RGB)
				return -1;
			else
				return 1;
		}
	};

	/**
	 * Returns a copy of the list of InputDataTypes that are defined.
	 */
	public static InputDataType[] all()
	{
		InputDataType[] types = InputDataType.values();

		return types.clone();
	}

	/**
	 * Sub-classes to return the conversion rank of this input type to the desired output type.
	 *
	 * @param outputType desired output type.
	 * @return a value > 0 if this input type can be converted to the desired output type, else a value < 0.
	 */
	abstract int conversionRank(OutputType outputType);

	/**
	 * Constructor.
	 *
	 * @param description a human-readable description of the input type.
	 * @param defaultOutputType the output type used when none is selected.
	 */
	private InputDataType(final String description, final OutputType defaultOutputType)
	{
		this.description = description;
		this.defaultOutputType = defaultOutputType;
	}

	/**
	 * Gets a PixelDataType matching this input data type, subject to restrictions implied by image class.
	 *
	 * @param inputType   input data
	 * @param outputType  desired output type, or null if no explicit selection made by user.
	 * @param imageClass  class of image format we intend to write
	 * @return a PixelDataType that this input data type can be converted to, that is supported by the image format.
	 * @throws InvalidArgumentException if no such output type can be found.
	 */
	PixelDataType getPixelDataType(final InputDataType inputType,
								   final OutputType outputType,
								   final Class imageClass)
		throws InvalidArgumentException
	{
		// The inputType argument is never read here. The enum constant this method is called on
		// chooses the default.
		if (outputType == null)
			// user did not select any output type: return most suitable for this input type & image format
			return this.defaultOutputType.pixelDataTypeFor(imageClass);
		else
			// user selected an output type: return most suitable for this and image format
			return outputType.pixelDataTypeFor(imageClass);
	}

	/**
	 * Reads a 1D array of this pixel type.
	 *
	 * @param dis       the DataInputStream to read from.
	 * @param n         number of pixels to read.
	 * @param byteOrder byte order of data in stream.
	 * @return an Object of the correct array type.
	 */
	Object readArray(DataInputStream dis, int n, ByteOrder byteOrder)
		throws IOException
	{
		switch (this)
		{
			case UByte:
			case Byte:
				// One byte per pixel. Byte order does not matter here, so byteOrder is ignored.
				byte[] bArray = new byte[n];
				dis.readFully(bArray);
				return bArray;

			case RGB:
			case BGR:
				// Colour pixels are stored as three interleaved bytes. For example, n = 100 reads
				// 300 bytes.
				bArray = new byte[3 * n];
				dis.readFully(bArray);
				return bArray;

			case UShort:
			case Short:
				// Signed and unsigned types share the same reader because the bits are identical.
				// Whether they are signed only matters later, in coerceData.
				return Input.ShortArray(dis, byteOrder, n);

			case UInt:
			case Int:
				return Input.IntArray(dis, byteOrder, n);

			case Long:
				return Input.LongArray(dis, byteOrder, n);

			case Float:
				return Input.FloatArray(dis, byteOrder, n);

			case Double:
				return Input.DoubleArray(dis, byteOrder, n);
		} // switch

		// This is reached only if an enum constant is added without a matching case above. All the
		// current constants return before this point.
		throw new IOException("pixel type " + this.toString() +
			" is not supported in InputDataType.read()");
	}

	/**
	 * Coerces an Object of this input pixel type into an Object of a specified PixelDataType.
	 *
	 * @param inputObject     the original object.
	 * @param pixelDataType   the required PixelDataType.
	 * @param rescaleToFullScale  rescale to the full dynamic range of the pixel data type.
	 * @return a converted Object of the specified PixelDataType.
	 */
	Object coerceData(Object inputObject,
					  PixelDataType pixelDataType,
					  boolean rescaleToFullScale)
		throws InvalidArgumentException
	{
		switch (this)
		{
			case BGR:
				byte[] bytes = (byte[]) inputObject;
				// Trailing bytes that do not make up a full pixel (length not a multiple of 3) are
				// left untouched.
				final int nPixels = bytes.length / 3;
				for (int p = 0; p < nPixels; p++)
				{ // swap blue and red channel
					byte tmp = bytes[3 * p];
					bytes[3 * p] = bytes[3 * p + 2];
					bytes[3 * p + 2] = tmp;
				}
				// Once the swap is done, the data uses the RGB layout and can share its coercion
				// path.
				return PixelDataType.RGB_INTERLACED.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case RGB:
				return PixelDataType.RGB_INTERLACED.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case Float:
				// Float input can only go to FLOAT or COMPLEX. Any other target is refused here,
				// even though conversionRank may allow it.
				if (pixelDataType == PixelDataType.FLOAT)
					return PixelDataType.FLOAT.coerce(inputObject, pixelDataType, rescaleToFullScale);
				else if (pixelDataType == PixelDataType.COMPLEX)
					return PixelDataType.COMPLEX.coerce(inputObject, pixelDataType, rescaleToFullScale);
				else
					throw new InvalidArgumentException("input pixel type " + this + " is not supported");

			case Double:
				if (pixelDataType == PixelDataType.DOUBLE)
					return PixelDataType.DOUBLE.coerce(inputObject, pixelDataType, rescaleToFullScale);
				else if (pixelDataType == PixelDataType.DOUBLECOMPLEX)
					return PixelDataType.DOUBLECOMPLEX.coerce(inputObject, pixelDataType, rescaleToFullScale);
				else
					throw new InvalidArgumentException("input pixel type " + this + " is not supported");

			case Int:
				return PixelDataType.INT.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case UInt:
				return PixelDataType.UINT.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case Long:
				return PixelDataType.LONG.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case Short:
				return PixelDataType.SHORT.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case UShort:
				return PixelDataType.USHORT.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case Byte:
				return PixelDataType.BYTE.coerce(inputObject, pixelDataType, rescaleToFullScale);

			case UByte:
				return PixelDataType.UBYTE.coerce(inputObject, pixelDataType, rescaleToFullScale);

			default:
				throw new InvalidArgumentException("input pixel type " + this + " is not supported");

		} // switch
	}

	/**
	 * Returns the InputDataType enumeration corresponding to a name
	 *
	 * @param name the InputDataType name (not human-readable description)
	 * @return the InputDataType enumeration corresponding to the String
	 * @throws InvalidArgumentException if name does not match any InputDataType name.
	 */
	static InputDataType forName(String name)
		throws InvalidArgumentException
	{
		// Matching is done on the constant name, ignoring case, not on the description. So
		// "ushort" selects UShort. A null name throws NullPointerException.
		for (InputDataType inputType : InputDataType.all())
			if (inputType.name().compareToIgnoreCase(name) == 0)
				return inputType;

		throw new InvalidArgumentException("unknown input data type: " + name);
	}

	/**
	 * Returns a human-readable description of this InputDataType.
	 *
	 * @return a human-readable description of this InputDataType.
	 */
	public String toString()
	{
		return this.description;
	}

	/**
	 * description of this input type: to be human-readable.
	 */
	private String description;

	/**
	 * the default output type
	 */
	private OutputType defaultOutputType;

}
