package com.velsavia.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CancelledException extends Exception
{
	/** What had been done when the operation was cancelled, or null. */
	private final transient Object userObject;

	/**
	 * Creates the exception with the message "cancelled".
	 */
	public CancelledException()
	{
		this("cancelled");
	}

	/**
	 * Creates the exception with a message.
	 * @param message the detail message.
	 */
	public CancelledException(String message)
	{
		// The user object is null when none is given.
		this(message, null);
	}

	/**
	 * Creates the exception with a message and what had been done when the operation was
	 * cancelled (e.g. the ROIs already pasted).
	 * @param message the detail message.
	 * @param userObject what had been done, or null.
	 */
	public CancelledException(String message, Object userObject)
	{
		super(message);
		// Transient, so the user object is null after the exception is serialized and read back.
		this.userObject = userObject;
	}

	/**
	 * Gets what had been done when the operation was cancelled.
	 * @return the object given when the exception was made, or null.
	 */
	public Object getUserObject()
	{
		return this.userObject;
	}
}
