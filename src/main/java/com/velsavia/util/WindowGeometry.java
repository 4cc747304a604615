package com.velsavia.util;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.Option;

/**
 * The size and, optionally, the position of a window, given in the X11 form
 * {@code WIDTHxHEIGHT[{+-}XOFF{+-}YOFF]}, e.g. "512x512+10-20". A '+' offset is measured
 * from the left (top) of the screen, a '-' offset from the right (bottom).
 */
public class WindowGeometry
{
	/** -g/--geometry: the geometry of the program's main window. */
	public static final Option OPTION = CommonOptions.option("g", "geometry", "geom", false,
		"Sets the geometry of the main window; format: " + WindowGeometry.getFormat() + ".");

	/** The pattern of a geometry string. */
	private static final Pattern PATTERN = Pattern.compile("(\\d+)[xX](\\d+)(?:([+-])(\\d+)([+-])(\\d+))?");

	/** The width in pixels. */
	private final int width;

	/** The height in pixels. */
	private final int height;

	/** Whether a position was given. */
	private final boolean positioned;

	/** The horizontal offset in pixels. */
	private final int x;

	/** The vertical offset in pixels. */
	private final int y;

	/** Whether x is measured from the right of the screen. */
	private final boolean fromRight;

	/** Whether y is measured from the bottom of the screen. */
	private final boolean fromBottom;

	/**
	 * Creates an empty geometry (no size, no position); used as the type of a geometry
	 * option.
	 */
	public WindowGeometry()
	{
		// The geometry is 0x0, which the parsing constructor would reject if read back from
		// toString.
		this.width = 0;
		this.height = 0;
		this.positioned = false;
		this.x = 0;
		this.y = 0;
		this.fromRight = false;
		this.fromBottom = false;
	}

	/**
	 * Parses a geometry string.
	 * @param geometry the geometry, in the form {@link #getFormat()}.
	 * @throws InvalidArgumentException if the string is not of that form, or the size is zero.
	 */
	public WindowGeometry(String geometry)
		throws InvalidArgumentException
	{
		// Null becomes the empty string, which fails the match and gives the usual message;
		// trimming allows spaces around the geometry.
		Matcher m = PATTERN.matcher(geometry == null ? "" : geometry.trim());
		// The whole string must match, and either both offsets are given or neither.
		if (!m.matches())
			throw new InvalidArgumentException("window geometry \"" + geometry + "\" is not of the form " + getFormat());
		try
		{
			// The groups hold only digits, so parsing fails only for a number beyond the int
			// range, e.g. "99999999999x10".
			this.width = Integer.parseInt(m.group(1));
			this.height = Integer.parseInt(m.group(2));
			this.positioned = m.group(3) != null;
			// With no position, group 3 is null and both flags are false.
			this.fromRight = "-".equals(m.group(3));
			this.x = this.positioned ? Integer.parseInt(m.group(4)) : 0;
			this.fromBottom = "-".equals(m.group(5));
			this.y = this.positioned ? Integer.parseInt(m.group(6)) : 0;
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("window geometry \"" + geometry + "\" has a number out of range");
		}
		// The pattern accepts "0x10", so zero is rejected here; negative sizes cannot match.
		if (this.width < 1 || this.height < 1)
			throw new InvalidArgumentException("window geometry \"" + geometry + "\" has a zero size");
	}

	/**
	 * Gets the form of a geometry string, for help messages.
	 * @return the form.
	 */
	public static String getFormat()
	{
		return "WIDTHxHEIGHT[{+-}XOFF{+-}YOFF]";
	}

	/**
	 * Gets the width.
	 * @return the width in pixels.
	 */
	public int getWidth()
	{
		return this.width;
	}

	/**
	 * Gets the height.
	 * @return the height in pixels.
	 */
	public int getHeight()
	{
		return this.height;
	}

	/**
	 * Moves a window to the position of this geometry, if it has one; a '-' offset places
	 * the window's right (bottom) edge that far from the screen's right (bottom) edge.
	 * @param window the window.
	 */
	public void setLocation(Window window)
	{
		if (!this.positioned)
			return;
		// The screen is the one the window is on, or the default screen if the window has no
		// graphics configuration yet.
		Rectangle screen = (window.getGraphicsConfiguration() != null)
			? window.getGraphicsConfiguration().getBounds()
			: GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		// This uses the window's current size, so the size must be set first. For example, on a
		// 1920-pixel-wide screen at x=0, a 500-pixel window with "-20" gets left = 1920 - 500 - 20
		// = 1400.
		int left = this.fromRight ? screen.x + screen.width - window.getWidth() - this.x : screen.x + this.x;
		int top = this.fromBottom ? screen.y + screen.height - window.getHeight() - this.y : screen.y + this.y;
		window.setLocation(left, top);
	}

	/**
	 * Gives the geometry as a string that the parsing constructor reads back.
	 * @return the geometry string, e.g. "512x512+10-20".
	 */
	@Override
	public String toString()
	{
		// Reads back through the parsing constructor to an equal geometry: a zero offset stays
		// "+0" or "-0", and the separator is always a lower-case x.
		String s = this.width + "x" + this.height;
		if (this.positioned)
			s += (this.fromRight ? "-" : "+") + this.x + (this.fromBottom ? "-" : "+") + this.y;
		return s;
	}
}
