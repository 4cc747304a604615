package com.velsavia.imagetree;

/**
 * An item of the image tree (a patient, series or acquisition), ordered so that equivalent
 * items are merged when the tree is built.
 */
public abstract class TreeItem implements Comparable
{
	/**
	 * Compares this item with another, for ordering and merging.
	 * @param o the other item.
	 * @return negative, zero or positive as this item sorts before, with or after the other.
	 */
	@Override
	public abstract int compareTo(Object o);

	/**
	 * Gets a key that labels the item uniquely.
	 * @param anonymised whether patient details are to be left out of the key.
	 * @return the key.
	 */
	public abstract String getKey(boolean anonymised);

	/**
	 * Gets a hash code that depends only on the class, for subclasses to add their fields to.
	 * @return the hash code.
	 */
	@Override
	public int hashCode()
	{
		// Hashing the class name rather than the object's identity lets equal items of the same
		// class start from the same value, so they can hash alike.
		return this.getClass().getName().hashCode();
	}
}
