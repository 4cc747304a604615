package com.velsavia.e.header;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to hold a time of day: hour, minute, second and millisecond, four big-endian ints.
 */
class MoveTime
{
    int hour;
    int minute;
    int second;
    int millisecond;

    /**
     * Class constructor from a header; reads from the current position.
     *
     * @param raf a RandomAccessFile pointing to the time.
     *
     * @throws InvalidCodeException if a value is out of range (the unset value -19222 is allowed).
     * @throws IOException          if there was an error reading from the file.
     */
    MoveTime(final RandomAccessFile raf)
            throws InvalidCodeException, IOException
    {
        // The four fields take 16 bytes in this order. The first bad value throws, and the file is
        // left part-way through the time.
        this.hour = check(raf.readInt(), 23, "hour");
        this.minute = check(raf.readInt(), 59, "minute");
        this.second = check(raf.readInt(), 59, "second");
        this.millisecond = check(raf.readInt(), 999, "millisecond");
    } // constructor


    /**
     * A value is accepted when it lies in 0..max inclusive, or when it is the unset value -19222.
     */
    private static int check(final int value, final int max, final String what)
            throws InvalidCodeException
    {
        // For example, hour 23 is accepted, and hour 24 or -1 throws.
        if ((value < 0 || value > max) && value != -19222)
            throw new InvalidCodeException("invalid " + what + ": " + value);
        return value;
    } // check(...)


    /**
     * Returns the time as a String, HH:MM:SS.mmm.
     *
     * @return the time as a String.
     */
    @Override
    public String toString()
    {
        // Only the hour decides whether the time is shown as Undefined.
        if (this.hour == -19222)
            return "Undefined";
        // For example, 9, 5, 3 and 7 give "09:05:03.007".
        return String.format("%02d:%02d:%02d.%03d", this.hour, this.minute, this.second, this.millisecond);
    } // toString()


} // class MoveTime
