package com.velsavia.util;

/**
 * One named item of information (a name and a string value) in an {@link InfoList}.
 */
public class InfoItem
{
	/** The name. */
	private final String name;

	/** The value. */
	private final String value;

	/**
	 * Creates an item.
	 * @param name the name.
	 * @param value the value.
	 */
	public InfoItem(String name, String value)
	{
		// Both parts must be non-null: InfoList writes, compares and escapes them.
		this.name = name;
		this.value = value;
	}

	/**
	 * Gets the name.
	 * @return the name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Gets the value.
	 * @return the value.
	 */
	public String getValue()
	{
		return this.value;
	}
}
