package com.velsavia.e.header;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class to hold an examination date.
 */
class ExamDate
{
    int year;
    int month;
    int day;

    /**
     * Taken once, when the class loads; the upper year bound does not move while the program runs.
     */
    private static final int currentYear;
    static
    {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());
        currentYear = current.get(Calendar.YEAR);
    }

    /**
     * Class constructor from a header.
     *
     * @param raf a RandomAccessFile pointing to the header.
     *
     * @throws InvalidCodeException if there were nonsensical values for the date held in the header.
     * @throws IOException          if there was an error reading from the file.
     */
    ExamDate(final RandomAccessFile raf)
            throws InvalidCodeException, IOException
    {
        // Reads year, month and day as three big-endian ints, and stops reading as soon as a value
        // is rejected.
        this.year = raf.readInt();
        // Accepts years 0 to currentYear + 100, or -19222 for unset; for example in 2025 anything
        // above 2125 is rejected.
        if ((this.year >= 0 && this.year <= currentYear + 100) ||
                this.year == -19222)
        {
            this.month = raf.readInt();
            // An unset year (-19222) makes any month acceptable, so unset dates are never rejected
            // on the month.
            if ((this.month >= 0 && this.month <= 12) ||
                    this.month == -19222 ||
                    this.year == -19222)
            {
                this.day = raf.readInt();
                // Only negative days other than -19222 are rejected; there is no upper bound, so
                // 40 passes here.
                if ((this.day >= 0) ||
                        this.day == -19222 ||
                        this.year == -19222 ||
                        this.year == -19222)
                    return;

                // The pointer has already moved past all three ints when this is thrown.
                throw new InvalidCodeException("invalid day-of-month: " + this.day);
            }
            throw new InvalidCodeException("invalid month: " + this.month);
        }

        throw new InvalidCodeException("invalid year: " + this.year);
    } // constructor


    /**
     * Returns this ExamDate as a date, with 1 second past midnight.
     *
     * @return this ExamDate as a date, with 1 second past midnight.
     */
    Date toDate()
    {
        // Month is 1-based in the file, hence the -1; a lenient calendar rolls values such as day
        // 40 into the next month.
        return new GregorianCalendar(this.year, this.month - 1, this.day, 0, 0, 1).getTime();
    } // toDate()


    /** Returns a String representation of the ExamDate. */
    @Override
    public String toString()
    {
        // Any unset component makes the whole date print as "Unset" rather than showing -19222.
        if (this.year == -19222 ||
            this.month == -19222 ||
            this.day == -19222)
            return "Unset";
        return Integer.toString(this.day) +
                "-" + Integer.toString(this.month) +
                "-" + Integer.toString(this.year);
    } // toString()


    /**
     * Populates a calendar.
     */
    void fillCalendar(final Calendar cal)
    {
        // Calendar months are zero-based.
        cal.set(this.year, this.month - 1, this.day);
    } // fillCalendar(..)

} // class ExamDate
