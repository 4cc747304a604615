package com.velsavia.util;

/**
 * A thread whose work can be cancelled: the work looks at its {@link #flag} and stops
 * when the flag has been set by {@link #cancel()}.
 */
public abstract class CancellableThread extends Thread
{
	/**
	 * A flag, shared between a piece of work and whoever may cancel it.
	 */
	public static class Flag
	{
		/** Whether the flag is set. */
		private volatile boolean set = false;

		/**
		 * Sets the flag, asking the work to stop.
		 */
		public void set()
		{
			// Volatile, so a set made on one thread is seen by the work's thread without locking.
			this.set = true;
		}

		/**
		 * Tells whether the flag has been set.
		 * @return true if the work should stop.
		 */
		public boolean isSet()
		{
			// The flag is never cleared, so once set, cancelled work stays cancelled.
			return this.set;
		}
	}

	/** The flag that cancels this thread's work. */
	protected final Flag flag = new Flag();

	/**
	 * Asks this thread's work to stop.
	 */
	public void cancel()
	{
		// This only sets the flag and does not interrupt the thread. Work that never checks the
		// flag runs to the end.
		this.flag.set();
	}
}
