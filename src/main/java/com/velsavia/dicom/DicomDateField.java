package com.velsavia.dicom;

/**
 * A date entry panel that gives its date as a DICOM query date range: a {@link DatePanel}.
 */
public class DicomDateField extends DatePanel
{
	/**
	 * Creates an empty field.
	 */
	public DicomDateField()
	{
		// Every behaviour comes from DatePanel.
		super();
	}

	/**
	 * Gets the date entered as a DICOM date range; the same as {@link #getDateRangeString()}.
	 *
	 * @return the range, such as "20190201-20190228", or "" when nothing is entered.
	 * @throws DicomException if the entry is not a valid date.
	 */
	public String getDateString()
		throws DicomException
	{
		// This is only an alias of getDateRangeString.
		return this.getDateRangeString();
	}
}
