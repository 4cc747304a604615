package com.velsavia.platform;

/**
 * Facts about the operating system under which this Java virtual machine runs.
 */
public final class OperatingSystem
{
	/**
	 * Not instantiable.
	 */
	private OperatingSystem()
	{
	}

	/**
	 * Gets the name and version of the operating system, e.g. "Linux 6.1.0 (amd64)".
	 * @return the operating system's name, version and architecture.
	 */
	public static String getOsName()
	{
		// A property that is not set appears as "null" in the text.
		return System.getProperty("os.name") + " " + System.getProperty("os.version")
			+ " (" + System.getProperty("os.arch") + ")";
	}

	/**
	 * Tells whether the operating system is Linux.
	 * @return true on Linux.
	 */
	public static boolean isLinux()
	{
		// The "" default gives false rather than failing when os.name is not set.
		return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
	}

}
