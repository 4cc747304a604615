/*
 * Maps each output pixel type a user can pick onto the PixelDataType that a given image format
 * class will store, and rejects pairings the format cannot hold. InputDataType calls
 * pixelDataTypeFor with either the user's choice or the input type's default. Each constant's
 * override first chooses a candidate PixelDataType, widening it for UNCImage where needed, then
 * hands it to resolvePixelDataType. That method checks the candidate against the format's own
 * pixel-format table and turns every refusal into an InvalidArgumentException with one shared
 * message.
 */
package com.velsavia.apps.rawconvert;

import com.velsavia.multisliceimage.Analyze.ANZException;
import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.Analyze75Image;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.util.InvalidArgumentException;

/**
 * RawConvert supported output types.
 */
public enum OutputType
{
	Binary("Binary (1-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			// For UNCImage, binary output is stored as unsigned bytes; every other format is asked
			// for BINARY directly.
			if (imageClass == UNCImage.class)
				return resolvePixelDataType(this, PixelDataType.UBYTE, imageClass);
			else
				return resolvePixelDataType(this, PixelDataType.BINARY, imageClass);
		}
	},

	UByte("Unsigned Byte (8-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.UBYTE, imageClass);
		}
	},

	Byte("Signed Byte (8-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			// For UNCImage, signed bytes are widened to SHORT before the format lookup, so a Byte
			// request never reaches UNCPixFormat as BYTE.
			if (imageClass == UNCImage.class)
				return resolvePixelDataType(this, PixelDataType.SHORT, imageClass);
			else
				return resolvePixelDataType(this, PixelDataType.BYTE, imageClass);
		}
	},

	UShort("Unsigned Short (16-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			// For UNCImage, unsigned shorts go to INT, a signed type wide enough to hold every
			// 16-bit unsigned value.
			if (imageClass == UNCImage.class)
				return resolvePixelDataType(this, PixelDataType.INT, imageClass);
			else
				return resolvePixelDataType(this, PixelDataType.USHORT, imageClass);
		}
	},

	Short("Signed Short (16-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.SHORT, imageClass);
		}
	},

	UInt("Unsigned Int (32-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			// For UNCImage, unsigned 32-bit ints are sent as FLOAT, not as a wider integer type.
			if (imageClass == UNCImage.class)
				return resolvePixelDataType(this, PixelDataType.FLOAT, imageClass);
			else
				return resolvePixelDataType(this, PixelDataType.UINT, imageClass);
		}
	},

	Int("Signed Int (32-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.INT, imageClass);
		}
	},

	Long("Signed Long (64-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			// For UNCImage, longs also become FLOAT, so UInt and Long requests resolve to the same
			// UNC type.
			if (imageClass == UNCImage.class)
				return resolvePixelDataType(this, PixelDataType.FLOAT, imageClass);
			else
				return resolvePixelDataType(this, PixelDataType.LONG, imageClass);
		}
	},

	RGB("R,G,B Colour")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			// Colour has a different candidate per format: packed colour for UNC and
			// plane-separated RGB for Analyze 7.5 and NIfTI. Any other class is refused here,
			// before resolvePixelDataType is reached.
			if (imageClass.equals(UNCImage.class))
				return resolvePixelDataType(this, PixelDataType.COLOURPACKED, imageClass);
			else if (imageClass == Analyze75Image.class || imageClass == NIFTIImage.class)
				return resolvePixelDataType(this, PixelDataType.RGB_BY_PLANE, imageClass);
			else
				throw new InvalidArgumentException("output type " + this +
					" is not supported by image format " + imageClass.getSimpleName());
		}
	},

	Float("Float (32-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.FLOAT, imageClass);
		}
	},

	Double("Double (64-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.DOUBLE, imageClass);
		}
	},

	Complex("Complex (2 x 32-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.COMPLEX, imageClass);
		}
	},

	DoubleComplex("Complex (2 x 64-bit)")
	{
		public PixelDataType pixelDataTypeFor(Class imageClass)
			throws InvalidArgumentException
		{
			return resolvePixelDataType(this, PixelDataType.DOUBLECOMPLEX, imageClass);
		}
	};

	/**
	 * Returns a copy of the list of OutputTypes that are defined.
	 */
	public static OutputType[] all()
	{
		OutputType[] types = OutputType.values();

		// Callers get their own array, so changing its entries does not affect any other caller.
		return types.clone();
	}

	/**
	 * Tries to resolve a PixelDataType from an output type.
	 *
	 * @param outputType enumerated output type.
	 * @param original   the original pixel data type
	 * @param imageClass class of the image format we want to write
	 * @return the desired pixel data type.
	 * @throws InvalidArgumentException if the image format doesn't support the PixelDataType specified.
	 */
	private static PixelDataType resolvePixelDataType(OutputType outputType, PixelDataType original, Class imageClass)
		throws InvalidArgumentException
	{
		// Both format lookups below can throw their own checked exceptions; the catch blocks turn
		// them into the one exception type the callers declare.
		try
		{
			// For UNC the result is whatever type UNCPixFormat reports for the candidate, which
			// need not be the candidate itself.
			if (imageClass == UNCImage.class)
				return UNCPixFormat.getFormat(original).getPixelDataType();
			else if (imageClass == Analyze75Image.class || imageClass == NIFTIImage.class)
			{
				// Analyze 7.5 and NIfTI share one format table, so one lookup serves both classes.
				final ANZPixFormat pf = ANZPixFormat.getFormat(original);
				// A type found in the shared table is accepted for NIfTI as is, but for Analyze
				// 7.5 only when isAnalyze() holds. For example, Binary written as NIFTIImage
				// resolves to whatever the table reports for BINARY, while the same request for
				// Analyze75Image fails if that entry is not an Analyze format.
				if (imageClass == Analyze75Image.class &&
					!pf.isAnalyze())
					throw new InvalidArgumentException("output type " + outputType +
						" is not supported by image format " + imageClass.getSimpleName());
				else
					return pf.getPixelDataType();
			}
			else
				throw new InvalidArgumentException("output type " + outputType +
					" is not supported by image format " + imageClass.getSimpleName());
		}
		catch (ANZException e)
		{
			// Failed lookups raise the same message as an unsupported format, so callers cannot
			// tell the two cases apart.
			throw new InvalidArgumentException("output type " + outputType +
				" is not supported by image format " + imageClass.getSimpleName());
		}
		catch (UNCException e)
		{
			throw new InvalidArgumentException("output type " + outputType +
				" is not supported by image format " + imageClass.getSimpleName());
		}
	}

	/**
	 * Sub-classes to return the PixelDataType enum corresponding to this OutputType.
	 *
	 * @param imageClass type of image format to make data for
	 */
	public abstract PixelDataType pixelDataTypeFor(Class imageClass)
		throws InvalidArgumentException;

	/**
	 * Constructor.
	 *
	 * @param description a human-readable description of the output type.
	 */
	private OutputType(String description)
	{
		this.description = description;
	}

	/**
	 * Returns a human-readable description of this OutputType.
	 *
	 * @return a human-readable description of this OutputType.
	 */
	public String toString()
	{
		return this.description;
	}

	/**
	 * Set only in the constructor and returned by toString, so the human-readable label, not the
	 * constant name, shows wherever an OutputType is printed.
	 */
	private String description;
}
