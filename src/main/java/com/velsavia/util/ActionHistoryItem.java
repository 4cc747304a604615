package com.velsavia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An entry of an audit history: what was done, when and by whom. Its text serves as the
 * name of an audit item in an image's information, so each entry is stamped to the
 * millisecond.
 */
public class ActionHistoryItem
{
	/** The form of the time stamp. */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	/** What was done. */
	private final String action;

	/** When it was done. */
	private final Date date = new Date();

	/** The user who did it. */
	private final String user = System.getProperty("user.name", "unknown");

	/**
	 * Creates an entry for an action done now by the current user.
	 * @param action what was done.
	 */
	public ActionHistoryItem(String action)
	{
		// The time and user are taken when the entry is created, not when it is printed.
		this.action = action;
	}

	/**
	 * Gives the entry as "time stamp user: action".
	 * @return the text of the entry.
	 */
	@Override
	public String toString()
	{
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits and stamp fixed.
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(this.date) + " " + this.user + ": " + this.action;
	}
}
