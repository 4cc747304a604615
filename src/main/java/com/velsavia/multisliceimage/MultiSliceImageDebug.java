package com.velsavia.multisliceimage;

/**
 * Switch for the debugging output of the multisliceimage package: on when the system property
 * <code>com.velsavia.multisliceimage.debug</code> is true.
 */
public final class MultiSliceImageDebug
{
	/** Not instantiated. */
	private MultiSliceImageDebug()
	{
	}

	/**
	 * Returns whether debugging output is on.
	 * @return true if debugging output should be written.
	 */
	public static boolean isOn()
	{
		// Read on every call, so setting the property at run time takes effect; unset means off.
		return Boolean.getBoolean("com.velsavia.multisliceimage.debug");
	}
}
