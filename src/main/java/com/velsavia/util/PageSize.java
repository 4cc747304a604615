package com.velsavia.util;

import com.lowagie.text.Rectangle;

/**
 * A named paper size for reports, usable wherever iText takes a page size.
 */
public class PageSize extends Rectangle
{
	/** ISO A4, 210 x 297 mm. */
	public static final PageSize A4 = new PageSize("A4", com.lowagie.text.PageSize.A4);

	/** US Letter, 8.5 x 11 inches. */
	public static final PageSize LETTER = new PageSize("Letter", com.lowagie.text.PageSize.LETTER);

	/** The sizes known by name. */
	private static final PageSize[] SIZES = {A4, LETTER};

	/** The name. */
	private final String name;

	/**
	 * Creates a named page size.
	 * @param name the name.
	 * @param size the size, in points.
	 */
	private PageSize(String name, Rectangle size)
	{
		// Copies only the dimensions, in points of 1/72 inch, e.g. about 595 x 842 for A4.
		super(size.getWidth(), size.getHeight());
		this.name = name;
	}

	/**
	 * Gets the page size of a name (as given by {@link #toString()}).
	 * @param name the name, in any case.
	 * @return the page size.
	 * @throws InvalidArgumentException if the name is not that of a known size.
	 */
	public static PageSize getPageSize(String name)
		throws InvalidArgumentException
	{
		// Matching ignores case, so "a4" finds A4; a null name matches nothing and is reported as
		// unknown.
		for (PageSize size : SIZES)
			if (size.name.equalsIgnoreCase(name))
				return size;
		throw new InvalidArgumentException("unknown page size \"" + name + "\"");
	}

	/**
	 * Gets the name of this size.
	 * @return the name, e.g. "A4".
	 */
	@Override
	public String toString()
	{
		// This is the name getPageSize reads back, so a stored name finds the same size again.
		return this.name;
	}
}
