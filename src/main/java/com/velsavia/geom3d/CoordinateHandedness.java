package com.velsavia.geom3d;

/**
 * The handedness of the coordinate system in which a 3-D object is described.
 */
public enum CoordinateHandedness
{
	/** A right-handed coordinate system. */
	RIGHT_HANDED("right-handed"),
	/** A left-handed coordinate system. */
	LEFT_HANDED("left-handed"),
	/** The handedness is not known. */
	UNKNOWN("unknown");

	/** The text shown to the user. */
	private final String label;

	/**
	 * Creates a handedness.
	 * @param label the text shown to the user.
	 */
	CoordinateHandedness(String label)
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		// The label is returned, so lists and boxes show the user text, not the constant name.
		return this.label;
	}
}
