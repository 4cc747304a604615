package com.velsavia.util;

/**
 * The version of this build of the suite. The major version is the one that licences name.
 */
public final class Build
{
	/** The major version. */
	private static final String MAJOR_VERSION = "1";

	/** The full version. */
	private static final String VERSION = MAJOR_VERSION + ".0";

	/**
	 * Not instantiable.
	 */
	private Build()
	{
	}

	/**
	 * Gets the full version, e.g. "1.0".
	 * @return the version.
	 */
	public static String getVersion()
	{
		// VERSION is built from MAJOR_VERSION, so the two cannot disagree. Changing the major
		// version changes which licences match.
		return VERSION;
	}

	/**
	 * Gets the major version, e.g. "1", as used in licences.
	 * @return the major version.
	 */
	public static String getMajorVersion()
	{
		return MAJOR_VERSION;
	}
}
