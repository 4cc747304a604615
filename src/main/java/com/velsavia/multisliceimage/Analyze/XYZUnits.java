package com.velsavia.multisliceimage.Analyze;

/**
 * The NIfTI-1 units of length: the low three bits of <code>xyzt_units</code>.
 */
public enum XYZUnits
{
	/** Units not given: taken as mm. */
	UNKNOWN((byte)0, "unknown", 1.0f),
	/** Metres. */
	METER((byte)1, "m", 1000.0f),
	/** Millimetres. */
	MM((byte)2, "mm", 1.0f),
	/** Micrometres. */
	MICRON((byte)3, "micron", 0.001f);

	/** Mask of the bits of <code>xyzt_units</code> that hold the length units. */
	private static final byte MASK = 0x07;
	/** The bits in <code>xyzt_units</code>. */
	private final byte bits;
	/** The name. */
	private final String name;
	/** The factor that converts a length in these units to mm. */
	private final float scalingFactor;

	/**
	 * Creates a unit.
	 * @param bits the header bits.
	 * @param name the name.
	 * @param scalingFactor the factor to mm.
	 */
	XYZUnits(final byte bits, final String name, final float scalingFactor)
	{
		this.bits = bits;
		this.name = name;
		this.scalingFactor = scalingFactor;
	}

	/**
	 * Returns the length units held in an <code>xyzt_units</code> byte.
	 * @param xyztUnits the header byte.
	 * @return the units; unknown bits give UNKNOWN.
	 */
	public static XYZUnits getUnits(final byte xyztUnits)
	{
		for (XYZUnits units : XYZUnits.values())
		{
			// Masking drops the time bits held in the same byte. For example 0x12 (mm plus ms)
			// masks to 2, giving MM.
			if (units.bits == (xyztUnits & MASK))
			{
				return units;
			}
		}
		// Masked values 4 to 7 reach here, since they have no constant.
		return UNKNOWN;
	}

	/**
	 * Returns the bits of <code>xyzt_units</code> for these units.
	 * @return the bits.
	 */
	public byte getBits()
	{
		return this.bits;
	}

	/**
	 * Returns the factor that converts a length in these units to mm.
	 * @return the factor.
	 */
	public float getScalingFactor()
	{
		// For example, 0.5 m times 1000 gives 500 mm.
		return this.scalingFactor;
	}

	/**
	 * Returns the name of the units.
	 * @return the name.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}
}
