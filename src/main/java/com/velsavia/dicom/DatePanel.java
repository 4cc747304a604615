package com.velsavia.dicom;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel for holding a Date value.
 *
 */
public class DatePanel extends JPanel
{
	/**
	 * Key for the date in the Preferences.
	 */
	private static final String DATE_PREF_KEY = "date";

	/**
	 * Built with the default locale, so the month names shown in the tooltip and accepted by
	 * parseMonth follow that locale.
	 */
	private static final DateFormatSymbols dateSymbols = new DateFormatSymbols();
	private static final String[] monthNames = dateSymbols.getMonths();
	private static final String[] shortMonthNames = dateSymbols.getShortMonths();

	JTextField dayField = new JTextField(2);
	JTextField monthField = new JTextField(6);
	JTextField yearField = new JTextField(4);

	/**
	 * Creates a new <code>DatePanel</code> with no date set.
	 */
	public DatePanel()
	{
		this(null);
	}

	/**
	 * Creates a new <code>DatePanel</code> with the date set.
	 *
	 * @param date the date to put in the panel. If <code>null</code>, no date is set.
	 */
	public DatePanel(Date date)
	{
		super();
		this.setLayout(new GridBagLayout());
		JLabel dayLabel = new JLabel("Day");
		JLabel monthLabel = new JLabel("Month");
		JLabel yearLabel = new JLabel("Year");
		this.dayField.setToolTipText("Enter the day of the month");
		// Entries 0 and 11 are the short names of the first and last months in the default locale.
		this.monthField.setToolTipText("Enter the month [1..12, or " + DatePanel.shortMonthNames[0] + ".." + DatePanel.shortMonthNames[11] + "]");
		this.yearField.setToolTipText("Enter the year (e.g. 1961)");
		GridBagConstrainer.constrain(this, dayLabel, 1, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.dayField, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, monthLabel, 3, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.monthField, 4, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, yearLabel, 5, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, this.yearField, 6, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		// Called last, after the fields exist and are laid out. A null date leaves all three
		// fields blank.
		this.setDate(date);
	}

	/**
	 * Set the date into this Panel.
	 *
	 * @param date the date. If <code>null</code>, set no date.
	 */
	public void setDate(final Date date)
	{
		if (date != null)
		{
			// Calendar.getInstance uses the default time zone, so the day shown is the local-time
			// day of the instant.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			this.dayField.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
			// Calendar.MONTH is zero-based. Adding 1 gives the 1..12 range that parseMonth reads
			// back.
			this.monthField.setText(Integer.toString(calendar.get(Calendar.MONTH) + 1));
			this.yearField.setText(Integer.toString(calendar.get(Calendar.YEAR)));
		}
		else
		{
			this.dayField.setText("");
			this.monthField.setText("");
			this.yearField.setText("");
		}
	}

	/**
	 * Get the date in this <code>DatePanel</code>.
	 *
	 * @return the date, or <code>null</code> if the <code>DatePanel</code> is set to no date.
	 * @throws DateFormatException if the date is in a bad format.
	 */
	public Date getDate()
		throws DateFormatException
	{
		// All three fields are parsed before any check, so a malformed field throws even when the
		// others are empty.
		Integer day = this.parseDay();
		Integer month = this.parseMonth();
		Integer year = this.parseYear();

		// All three empty means no date. A partly filled date is an error.
		if (day == null &&
			month == null &&
			year == null)
			return null; // no date
		if (day == null) throw new DateFormatException("day is unset");
		if (month == null) throw new DateFormatException("month is unset");
		if (year == null) throw new DateFormatException("year is unset");

		// This check is needed because a lenient GregorianCalendar would roll an out-of-range day
		// forward, e.g. 31 April into 1 May.
		this.checkDayOfMonth(day, month, year);

		// The GregorianCalendar month argument is zero-based. The time is midnight, local time.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/**
	 * Return a string for specifying a Date range in the DICOM Date format.
	 *
	 * @return a string containing the date range compatible with the DICOM format, where the optional day and month are set to the minimum or maximum
	 * values, as indicated, e.g.
	 * <ul>
	 * <li> if no values are set, return a blank string.
	 * <li>if year is set to 2019, the string will be 20190101-20191231.
	 * <li> if year is set to 2019 and month is set to 12, then the string will be 20191201-20191231
	 * <li> if the year is set to 2019, and the month is set to 2, then the string will be 20190201-20190228.
	 * <li> if year is set to 2019, month is set to 2, and day is set to 7, the string will be 20190207-20190207
	 * </ul>
	 *
	 * @throws DateFormatException if the date is not in a valid format.
	 */
	public String getDateRangeString()
		throws DateFormatException
	{
		Integer day = this.parseDay();
		Integer month = this.parseMonth();
		Integer year = this.parseYear();

		// get the empty values right
		if (month != null &&
			year == null)
			throw new DateFormatException("year is unset");

		// Checks run in order: month without year, then day without month. Day and year with no
		// month is therefore rejected.
		if (day != null &&
			month == null)
			throw new DateFormatException("month is unset");

		// Reached with day and month also empty, giving an empty string rather than a range.
		if (year == null) return ""; // if the year is not set, set the entire range empty

		// Example: year 2019, month 3, no day gives "20190301-20190331". Every part is padded to
		// two digits, so each end is always 8 characters, YYYYMMDD.
		String fromDate = year.toString(), toDate = year.toString(); // set up the from and to strings as we go along
		if (month == null)
			fromDate += "01"; // set the from date to the first day of the year
		else
		{
			// the month is set
			if (month < 10) fromDate += "0";
			fromDate += month;
		}
		if (month == null)
			toDate += "12"; // default to end of the year
		else
		{
			// the month is set
			if (month < 10) toDate += "0";
			toDate += month;
		}

		if (day == null)
		{
			// determine the end of the month from the month and year
			fromDate += "01"; // beginning of the month
			// No month means the whole year, e.g. 20190101-20191231.
			if (month == null)
				toDate += "31"; // end of the year
			else
			{
				// the month is set
				switch (month)
				{
					case 2: // Feb
					{
						// Years are limited to 1880..2100 by parseYear, so Gregorian leap rules
						// apply: 2020 gives 29 and 2100 gives 28.
						if (new GregorianCalendar().isLeapYear(year))
							toDate += "29";
						else
							toDate += "28";
						break;
					}
					case 4: // April
					case 6: // June
					case 9: // September
					case 11: // November
					{
						toDate += "30";
						break;
					}
					default:
						toDate += "31";
				}
			}
		}
		else
		{
			// the day is set
			this.checkDayOfMonth(day, month, year);
			// The day is validated against the month length before padding. 7 becomes "07" in both
			// ends.
			if (day < 10)
			{ // prepend a 0
				fromDate += "0";
				toDate += "0";
			}
			fromDate += day.toString();
			toDate += day.toString();
		}

		return fromDate + "-" + toDate;
	}

	/**
	 * Parse the day of the month field.
	 *
	 * @return the day of the month as an int, or or null if the field is empty.
	 * @throws DateFormatException if the date is in a bad format.
	 */
	private Integer parseDay() throws DateFormatException
	{
		/* Get the day. */
		Integer day = null;
		String text = this.dayField.getText();
		if (text != null)
		{
			// Surrounding whitespace is dropped, so a field holding only spaces counts as empty.
			text = text.trim();
			if (text.length() != 0)
			{
				try
				{
					day = new Integer(text);
					// Only 1..31 is checked here; the per-month limit is left to checkDayOfMonth.
					// The DateFormatException is not a NumberFormatException, so the catch below
					// does not intercept it.
					if (day < 1 || day > 31)
						throw new DateFormatException("invalid day: " + text);
				}
				catch (NumberFormatException nfe)
				{
					throw new DateFormatException("invalid day: " + text);
				}
			}
		}

		return day;

	} // private day parse

	/**
	 * Parse the month field.
	 *
	 * @return the month of the year as an int, or null if the field is empty.
	 * @throws DateFormatException if the date is in a bad format.
	 */
	private Integer parseMonth() throws DateFormatException
	{
		/* Get the month. */
		Integer month = null;
		String text = this.monthField.getText();
		if (text != null)
		{
			text = text.trim();
			if (text.length() != 0)
			{
				try
				{
					month = new Integer(text);
					// Numeric text must be 1..12. Only text that is not a number falls through to
					// name matching.
					if (month < 1 || month > 12)
						throw new DateFormatException("invalid month: " + text);
				}
				catch (NumberFormatException nfe)
				{
					// Matching ignores case and tries both full and short names, e.g. "mar" or
					// "MARCH" gives 3 in an English locale.
					for (int i = 0; i < DatePanel.monthNames.length; i++)
					{
						if (text.compareToIgnoreCase(DatePanel.monthNames[i]) == 0 ||
							text.compareToIgnoreCase(DatePanel.shortMonthNames[i]) == 0)
							month = i + 1;
					}
					if (month == null)
						throw new DateFormatException("invalid month: " + text);
				}
			}
		}

		return month;

	} // private month parse

	/**
	 * Parse the year field.
	 *
	 * @return the year as an int, or null if the year is not set.
	 * @throws DateFormatException if the date is in a bad format.
	 */
	private Integer parseYear() throws DateFormatException
	{
		/* Get the year. */
		Integer year = null;
		String text = this.yearField.getText();
		if (text != null)
		{
			text = text.trim();
			if (text.length() != 0)
			{
				try
				{
					year = new Integer(text);
					// Years outside 1880..2100 are rejected.
					if (year < 1880 || year > 2100)
						throw new DateFormatException("invalid year: " + text);
				}
				catch (NumberFormatException nfe)
				{
					throw new DateFormatException("invalid year: " + text);
				}
			}
		}

		return year;

	} // private year parse

	/**
	 * Validate the day of the month
	 *
	 * @param day   the day of the month
	 * @param month the month of the year
	 * @param year  the year
	 * @throws DateFormatException if the day of the month is invalid.
	 */
	private void checkDayOfMonth(Integer day, Integer month, Integer year) throws DateFormatException
	{

		// Only the upper limit for the month is checked. The month is unboxed here, so both
		// callers test it for null first.
		switch (month)
	{
		case (2) : // Feb
		{
			if (new GregorianCalendar().isLeapYear(year))
			{
				if (day > 29)
					throw new DateFormatException("invalid day");
			}

			else
			{
				if (day > 28)
					throw new DateFormatException("invalid day");
			}
			break;
		}
		case (4) : // April
		case (6) : // June
		case (9) : // September
		case (11) : // November
		{
			if (day > 30)
				throw new DateFormatException("invalid day");
			break;
		}
		default :
			if (day > 31)
				throw new DateFormatException("invalid day");
	}
	}

	/**
	 * Load previously saved values from the Preferences.
	 * <p>
	 * If no date preference exists, then use the default date.
	 *
	 * @param preferences the Preferences containing the pre-saved values.
	 * @param defaultDate the default date.
	 */
	public void loadFromPreferences(Preferences preferences,
									Date defaultDate)
	{
		// Without a stored value, the formatted default date is parsed instead. When parsing
		// yields null, the fields keep their current contents.
		Date date = DicomDates.parse(preferences.get(DatePanel.DATE_PREF_KEY, DicomDates.format(defaultDate)), (String) null);
		if (date != null)
			this.setDate(date);
	}

	/**
	 * Save the values in the <code>dateField</code> to the <code>Preferences</code>.
	 *
	 * @param preferences the Preferences to store the values in.
	 * @throws InvalidArgumentException if the values to be stored are invalid.
	 */
	public void saveToPreferences(final Preferences preferences)
		throws InvalidArgumentException
	{
		try
		{
			// An invalid or partial date is swallowed and the stored preference stays unchanged.
			// This body never throws InvalidArgumentException.
			preferences.put(DATE_PREF_KEY, DicomDates.format(this.getDate()));
		}
		catch (DateFormatException dfe)
		{
			// no action
		}
	}

} // end of DatePanel class
