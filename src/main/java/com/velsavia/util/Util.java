package com.velsavia.util;

import java.io.File;

/**
 * Miscellaneous utilities for the programs.
 */
public final class Util
{
	/**
	 * Not instantiable.
	 */
	private Util()
	{
	}

	/**
	 * Gets the directory in which the windowed programs start browsing for files: the
	 * user's home directory.
	 * @return the directory, or null if the home directory is not known.
	 */
	public static File getPreferredStartupDirectory()
	{
		String home = System.getProperty("user.home");
		// The directory is not checked for existence.
		return (home == null) ? null : new File(home);
	}
}
