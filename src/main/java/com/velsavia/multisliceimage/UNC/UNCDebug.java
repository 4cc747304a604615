package com.velsavia.multisliceimage.UNC;

/**
 * Switch for the debugging output of the UNC format classes: on when the system property
 * <code>com.velsavia.multisliceimage.UNC.debug</code> is true.
 */
public final class UNCDebug
{
	/** Not instantiated. */
	private UNCDebug()
	{
	}

	/**
	 * Returns whether debugging output is on.
	 * @return true if debugging output should be written.
	 */
	public static boolean isOn()
	{
		// The property is read on every call, so a change at run time takes effect at once. It is
		// off unless the value is "true", in any case.
		return Boolean.getBoolean("com.velsavia.multisliceimage.UNC.debug");
	}
}
