package com.velsavia.multisliceimage.Analyze;

/**
 * Switch for the debugging output of the Analyze and NIfTI format classes: on when the system property
 * <code>com.velsavia.multisliceimage.Analyze.debug</code> is true.
 */
public final class ANZDebug
{
	/** Not instantiated. */
	private ANZDebug()
	{
	}

	/**
	 * Returns whether debugging output is on.
	 * @return true if debugging output should be written.
	 */
	public static boolean isOn()
	{
		// Read on every call, so a change at run time takes effect at once. Absent or any value
		// but "true" (in any case) means off.
		return Boolean.getBoolean("com.velsavia.multisliceimage.Analyze.debug");
	}
}
