package com.velsavia.multisliceimage.Analyze;

/**
 * The NIfTI-1 units of time (or frequency): bits 3 to 5 of <code>xyzt_units</code>.
 */
public enum TUnits
{
	/** Units not given: taken as seconds. */
	UNKNOWN((byte)0, "unknown", 1.0f),
	/** Seconds. */
	SEC((byte)8, "s", 1.0f),
	/** Milliseconds. */
	MSEC((byte)16, "ms", 0.001f),
	/** Microseconds. */
	USEC((byte)24, "us", 0.000001f),
	/** Hertz. */
	HZ((byte)32, "Hz", 1.0f),
	/** Parts per million. */
	PPM((byte)40, "ppm", 1.0f),
	/** Radians per second. */
	RADS((byte)48, "rad/s", 1.0f);

	/** Mask of the bits of <code>xyzt_units</code> that hold the time units. */
	private static final byte MASK = 0x38;
	/** The bits in <code>xyzt_units</code>. */
	private final byte bits;
	/** The name. */
	private final String name;
	/** The factor that converts a time in these units to seconds. */
	private final float scalingFactor;

	/**
	 * Creates a unit.
	 * @param bits the header bits.
	 * @param name the name.
	 * @param scalingFactor the factor to seconds.
	 */
	TUnits(final byte bits, final String name, final float scalingFactor)
	{
		this.bits = bits;
		this.name = name;
		this.scalingFactor = scalingFactor;
	}

	/**
	 * Returns the time units held in an <code>xyzt_units</code> byte.
	 * @param xyztUnits the header byte.
	 * @return the units; unknown bits give UNKNOWN.
	 */
	public static TUnits getUnits(final byte xyztUnits)
	{
		for (TUnits units : TUnits.values())
		{
			// Masking drops the length bits held in the same byte. For example 0x12 (mm plus ms)
			// masks to 0x10, which is 16, giving MSEC.
			if (units.bits == (xyztUnits & MASK))
			{
				return units;
			}
		}
		// Only 0x38 reaches here, the one masked value with no constant. It is treated like units
		// not given.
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
	 * Returns the factor that converts a time in these units to seconds.
	 * @return the factor.
	 */
	public float getScalingFactor()
	{
		// For example, 250 ms times 0.001 gives 0.25 s.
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
