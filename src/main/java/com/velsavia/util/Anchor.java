package com.velsavia.util;

/**
 * Where a piece of text (e.g. an ROI's annotation) is anchored relative to its point.
 */
public enum Anchor
{
	/** above and to the left */
	NORTHWEST,
	/** above */
	NORTH,
	/** above and to the right */
	NORTHEAST,
	/** to the right */
	EAST,
	/** below and to the right */
	SOUTHEAST,
	/** below */
	SOUTH,
	/** below and to the left */
	SOUTHWEST,
	/** to the left */
	WEST,
	/** centred */
	CENTRE
}
