package com.velsavia.multisliceimage.roi;

import com.velsavia.util.OperatorID;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One event in the audit trail of an ROI: what happened, when, and who did it.
 * It is written to ROI files as, e.g.,
 * <code>Created  "14 Oct 2003 14:31:43.651 British Summer Time" by Operator ID="analyst"</code>.
 */
public class HistoryItem implements Cloneable
{
    /** The date format of history items in ROI files. */
    static final DateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS zzzz", Locale.ENGLISH);

    /** The date format of history items in ROI files of the first version. */
    static final DateFormat dateTimeFormatVersion1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);

    /** The kind of event. */
    private final HistoryType type;

    /** When the event happened; {@code null} if not known. */
    private final Date date;

    /** Who made the event happen. */
    private final String operatorID;

    /**
     * Constructor for an event happening now, by the current operator.
     *
     * @param type the kind of event.
     */
    public HistoryItem(HistoryType type)
    {
        // Stamped with the time and operator at construction, not when the item is written.
        this(type, new Date(), OperatorID.getOperatorID());
    }

    /**
     * Constructor.
     *
     * @param type       the kind of event.
     * @param date       when the event happened; may be {@code null} if not known.
     * @param operatorID who made the event happen.
     */
    public HistoryItem(HistoryType type,
                       Date date,
                       String operatorID)
    {
        this.type = type;
        this.date = date;
        this.operatorID = operatorID;
    }

    /**
     * Gets the kind of event.
     *
     * @return the kind of event.
     */
    public HistoryType getType()
    {
        return this.type;
    }

    /**
     * Gets the date of the event.
     *
     * @return the date, or {@code null} if not known.
     */
    public Date getDate()
    {
        return this.date;
    }

    /**
     * Gets the operator ID of the event.
     *
     * @return the operator ID.
     */
    public String getOperatorID()
    {
        return this.operatorID;
    }

    /**
     * Returns a copy of this item.
     *
     * @return a copy of this item.
     */
    @Override
    public Object clone()
    {
        try
        {
            // The copy is shallow: it shares the same Date, and getDate returns that same object.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        { throw new InternalError(e.getMessage()); /* cannot happen */ }
    }

    /**
     * Returns the item as written to an ROI file.
     *
     * @return the item as a line of an ROI file, without indent or newline.
     */
    @Override
    public String toString()
    {
        String dateString;
        // A null date is written as "unknown".
        if (this.date == null)
            dateString = "unknown";
        else
            synchronized (dateTimeFormat)
            {
                // SimpleDateFormat is not thread-safe and this instance is shared, so every use
                // must lock on it. Times are written in the default time zone.
                dateString = dateTimeFormat.format(this.date);
            }
        // The labels end with padding, so "Created " plus the opening space gives the two spaces
        // seen in the file example. A null operator ID is written as "null".
        return this.type.toString() + " \"" + dateString + "\" by Operator ID=\"" + this.operatorID + "\"";
    }
}
