package com.velsavia.platform;

/**
 * Constants shared by the programs.
 */
public final class Const
{
	/** The line separator of this platform (the same as {@link Startup#NEW_LINE}). */
	public static final String NEWLINE = Startup.NEW_LINE;

	/**
	 * Not instantiable.
	 */
	private Const()
	{
	}
}
