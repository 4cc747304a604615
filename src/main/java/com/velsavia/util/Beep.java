package com.velsavia.util;

import java.awt.Toolkit;

/**
 * Sounds the system beep, to draw the user's attention to an error.
 */
public final class Beep
{
	/**
	 * Not instantiable.
	 */
	private Beep()
	{
	}

	/**
	 * Sounds the system beep.
	 */
	public static void boop()
	{
		// This uses the platform's own alert sound; the suite sets no tone or volume.
		Toolkit.getDefaultToolkit().beep();
	}
}
