package com.velsavia.util;

/**
 * A text-mode progress indicator: a bar on the standard error stream that turns by an
 * eighth of a circle at each step.
 */
public class Twiddler
{
	/** The characters of the turning bar. */
	private static final char[] BARS = {'|', '/', '-', '\\'};

	/** The number of steps so far. */
	private int step = 0;

	/**
	 * Creates the indicator (nothing is shown until the first step).
	 */
	public Twiddler()
	{
	}

	/**
	 * Turns the bar by one step.
	 */
	public void twiddle()
	{
		// The backspace steps back over the character drawn at the last step; at the first step
		// nothing has been drawn yet.
		if (this.step > 0)
			System.err.print('\b');
		// Cycles through four characters; for example, step 5 shows '/'.
		System.err.print(BARS[this.step % BARS.length]);
		System.err.flush();
		this.step++;
	}

	/**
	 * Removes the bar, at the end of the work.
	 */
	public void done()
	{
		if (this.step > 0)
			System.err.print("\b \b");
		System.err.flush();
		// Reset so that the next twiddle does not backspace over text that is not the bar.
		this.step = 0;
	}
}
