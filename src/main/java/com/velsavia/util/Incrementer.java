package com.velsavia.util;

/**
 * A counter that is passed to methods (e.g. recursive ones) which count up a shared total.
 */
public class Incrementer
{
	/** The count. */
	private int value;

	/**
	 * Creates a counter starting at zero.
	 */
	public Incrementer()
	{
		this(0);
	}

	/**
	 * Creates a counter.
	 * @param value the starting count.
	 */
	public Incrementer(int value)
	{
		this.value = value;
	}

	/**
	 * Adds one to the count.
	 */
	public void increment()
	{
		// This is int arithmetic: incrementing past Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
		this.value++;
	}

	/**
	 * Gets the count.
	 * @return the count.
	 */
	public int getValue()
	{
		return this.value;
	}
}
