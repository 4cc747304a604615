package com.velsavia.e.header;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to hold calibration information in an image header.
 */
class Calibration
{
    /**
     * Three consecutive 8-byte big-endian doubles, 24 bytes in all, read from the caller's current
     * position.
     */
    double limit;              // upper limit and calibration factor and detection
    double calibration;
    double detection;

    public Calibration(final RandomAccessFile raf)
            throws InvalidCodeException, IOException
    {
        // Has no seek of its own, so the caller must position the file first.
        this.limit =        raf.readDouble();
        this.calibration =  raf.readDouble();
        this.detection =    raf.readDouble();
    } // constructor


    /**
     * Method to output the Calibration as a String for human consumption.
     *
     * @return the Calibration as a String.
     */
    @Override
    public String toString()
    {
        // Compact single-line form, suitable for embedding in a larger header dump.
        return "lim:" + this.limit + ",cal:" + this.calibration + ",det:" + this.detection;
    } // toString()


} // class Calibration
