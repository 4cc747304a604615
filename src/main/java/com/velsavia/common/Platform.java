package com.velsavia.common;

import com.velsavia.platform.Startup;

/**
 * The platform's line separator under the name that the diffusion code uses.
 */
public final class Platform
{
	/** The line separator of this platform (the same as {@link Startup#NEW_LINE}). */
	public static final String LINE_SEPARATOR = Startup.NEW_LINE;

	/**
	 * Not instantiable.
	 */
	private Platform()
	{
	}
}
