/*
 * Reads a group of identifying values from an image header: a subtype, a measurement count, a
 * storage mode, a mask, the date and time of the last move, seven labels and a version string. It
 * then exposes them as an InfoList or as a printable report. The constructor seeks to a fixed
 * offset and reads each value in sequence, handing typed values to their own readers, and
 * toInfoList and toString only format what it stored.
 */
package com.velsavia.e.header;

import com.velsavia.platform.Startup;
import com.velsavia.util.InfoList;
import com.velsavia.util.InfoListException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to hold Group 0x9 shadow identifying information from an image header.
 */
class ShadowIdentInfo
{
    DataObjectSubtype subtype;
    int measurementCount; // Number of measurements defining this data set
    StorageMode storageMode; // Storage mode of this data set
    /**
     * The mask is kept as a raw int and is never decoded into individual flags here.
     */
    int evaluationMask;
    /**
     * ExamDate rejects out-of-range years, months and negative days with an InvalidCodeException.
     * When printed, it shows "Unset" if any part equals -19222.
     */
    ExamDate lastMoveDate; // date and time of last move
    MoveTime lastMoveTime;
    String generatorLabel;
    String gantryLabel;
    String tubeLabel;
    String detectorLabel;
    String dasLabel;
    String smiLabel;
    String cpuLabel;
    String headerVersion;

    /**
     * The constructor declares InvalidCodeException because the ExamDate read can raise it. Any
     * exception means no instance is returned.
     */
    public ShadowIdentInfo(final RandomAccessFile raf)
            throws InvalidCodeException, IOException
    {
        // Seeks to an absolute offset, so earlier reads on the same file do not affect the result.
        // The file pointer is not restored afterwards.
        raf.seek(384L);
        this.subtype          =     new DataObjectSubtype(raf);
        this.measurementCount =     raf.readInt();
        this.storageMode      =     StorageMode.readFrom(raf);
        this.evaluationMask   =     raf.readInt();
        // skipBytes may skip fewer than 4 bytes near the end of the file without throwing. In that
        // case the ExamDate read that follows fails with an EOFException.
        raf.skipBytes(4); // 4 bytes that are not read
        // The date must be read before the time because both advance the same file pointer. The
        // date alone consumes three ints: year, month and day.
        this.lastMoveDate  =        new ExamDate(raf);
        this.lastMoveTime  =        new MoveTime(raf);
        // Seven 26-wide label slots are followed by an 8-wide version slot, read in this fixed
        // order.
        this.generatorLabel        =     FixedStringReader.read(raf, 26);
        this.gantryLabel      =     FixedStringReader.read(raf, 26);
        this.tubeLabel        =     FixedStringReader.read(raf, 26);
        this.detectorLabel    =     FixedStringReader.read(raf, 26);
        this.dasLabel     =     FixedStringReader.read(raf, 26);
        this.smiLabel        =     FixedStringReader.read(raf, 26);
        this.cpuLabel     =     FixedStringReader.read(raf, 26);
        this.headerVersion    =     FixedStringReader.read(raf, 8);
    } // constructor


    /**
     * Method to fill an image info list with the general information from this header.
     *
     * @return an image info list.
     *
     * @throws InfoListException if there was a problem putting the data in an info list.
     */
    public InfoList toInfoList()
            throws InfoListException
    {
        InfoList il = new InfoList();
        // Composite and coded values are stored as their toString text, while measurementCount and
        // evaluationMask are passed as ints.
        il.putInfo("data_object_subtype",                    this.subtype.toString());
        il.putInfo("number_of_measurements",                 this.measurementCount);
        il.putInfo("storage_mode",                           this.storageMode.toString());
        il.putInfo("evaluation_mask",                        this.evaluationMask);
        // This gives "Unset" or day-month-year with no zero padding, for example day 5, month 3,
        // year 2001 becomes "5-3-2001".
        il.putInfo("last_move_date",                         this.lastMoveDate.toString());
        il.putInfo("last_move_time",                         this.lastMoveTime.toString());
        il.putInfo("generator_identification_label",         this.generatorLabel);
        il.putInfo("gantry_identification_label",            this.gantryLabel);
        il.putInfo("x-ray_tube_identification_label",        this.tubeLabel);
        il.putInfo("detector_identification_label",          this.detectorLabel);
        il.putInfo("DAS_identification_label",               this.dasLabel);
        il.putInfo("SMI_identification_label",               this.smiLabel);
        il.putInfo("CPU_identification_label",               this.cpuLabel);
        il.putInfo("header_version",                         this.headerVersion);
        return il;
    } // toInfoList()


    /**
     * Method to output the ShadowIdentInfo
     * as a String for human consumption.
     *
     * @return the ShadowIdentInfo as a String.
     */
    @Override
    public String toString()
    {
        // String concatenation calls toString on subtype, storageMode and the date and time
        // objects. Every line, including the last, ends with Startup.NEWLINE.
        return "Shadow Identifying Information (Group 0x9):" + Startup.NEWLINE +
                "  Data object subtype = "  +
                this.subtype + Startup.NEWLINE +
                "  Number of measurements = " + this.measurementCount + Startup.NEWLINE +
                "  Storage mode = " + this.storageMode + Startup.NEWLINE +
                "  Evaluation mask = " + this.evaluationMask + Startup.NEWLINE +
                "  Last move date = " + this.lastMoveDate + Startup.NEWLINE +
                "  Last move time = " + this.lastMoveTime + Startup.NEWLINE +
                "  Generator identification label = " + this.generatorLabel + Startup.NEWLINE +
                "  Gantry identification label = " +
                this.gantryLabel + Startup.NEWLINE +
                "  X-ray tube identification label = " +
                this.tubeLabel + Startup.NEWLINE +
                "  Detector identification label = " +
                this.detectorLabel + Startup.NEWLINE +
                "  DAS identification label = " + this.dasLabel + Startup.NEWLINE +
                "  SMI identification label = " +
                this.smiLabel + Startup.NEWLINE +
                "  CPU identification label = " + this.cpuLabel + Startup.NEWLINE +
                "  Header version = " + this.headerVersion + Startup.NEWLINE;
    } // toString()


} // class ShadowIdentInfo
