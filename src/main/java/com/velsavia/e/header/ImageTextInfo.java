/*
 * Reads a fixed run of text fields from an image header into strings and offers them either as
 * key/value pairs in an InfoList or as an indented multi-line report. The constructor does all the
 * reading: it seeks to an absolute offset and then takes each field in turn with
 * FixedStringReader, so the order of the reads and the width constants together define the layout.
 * toInfoList and toString only format the fields the constructor filled, touch no file, and can be
 * called any number of times on a constructed instance.
 */
package com.velsavia.e.header;

import com.velsavia.platform.Startup;
import com.velsavia.util.InfoList;
import com.velsavia.util.InfoListException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to hold Group 0x51 information from an image header, relating to textual information in the image header.
 */
class ImageTextInfo
{
    /**
     * Field widths for the text block. Each LENGTH constant is passed to FixedStringReader.read by
     * exactly one constructor line, and the leading number in its name equals the width it holds.
     * Because the reads run back to back, changing one width changes where every later field
     * starts, while the other fields keep their own widths.
     */
    static final int LENGTH_12_1 = 12;
    static final int LENGTH_11_1 = 11;
    static final int LENGTH_11_2 = 11;
    static final int LENGTH_11_3 = 11;
    /**
     * Fixed label strings kept beside the widths. Their exact length matters as much as their
     * letters, because several are padded with spaces to a set size.
     */
    static final String IMAGE_TAG = "IMAGE";
    static final int LENGTH_5_1 = 5;
    static final int LENGTH_11_4 = 11;
    static final int LENGTH_5_2 = 5;
    static final int LENGTH_11_5 = 11;
    static final String TI_TAG = "TI";
    /**
     * This tag is three characters long, a trailing space after the two letters, unlike the
     * two-letter tags around it.
     */
    static final String TA_TAG = "TA ";
    static final int LENGTH_11_6 = 11;
    static final String AC_TAG = "AC";
    static final int LENGTH_26_1 = 26;
    static final int LENGTH_26_2 = 26;
    static final int LENGTH_26_3 = 26;
    static final int LENGTH_11_7 = 11;
    static final int LENGTH_11_8 = 11;
    static final int LENGTH_11_9 = 11;
    static final int LENGTH_11_10 = 11;
    static final String SCAN_TAG = "SCAN";
    static final int LENGTH_11_11 = 11;
    static final String TR_TAG = "TR";
    static final int LENGTH_11_12 = 11;
    static final String TE_TAG = "TE";
    static final int LENGTH_11_13 = 11;
    static final String TD_TAG = "TD";
    static final int LENGTH_11_14 = 11;
    static final String MA_TAG = "mA";
    static final int LENGTH_11_15 = 11;
    static final String KV_TAG = "kV";
    static final int LENGTH_11_16 = 11;
    static final String SL_TAG = "SL";
    static final int LENGTH_11_17 = 11;
    static final String SP_TAG = "SP";
    static final int LENGTH_11_18 = 11;
    static final int LENGTH_11_19 = 11;
    /**
     * The three three-letter tags Cor, Sag and Tra are declared together between the widths of the
     * two slice orientation slots and the field of view slot.
     */
    static final String COR_TAG = "Cor";
    static final String SAG_TAG = "Sag";
    static final String TRA_TAG = "Tra";
    static final int LENGTH_11_20 = 11;
    static final String FOV_TAG = "FoV";
    static final int LENGTH_11_21 = 11;
    static final String CE_TAG = "CE";
    /**
     * MF_TAG and MF_ALT_TAG further down hold the same two letters but are separate constants, so
     * changing one leaves the other unchanged.
     */
    static final String MF_TAG = "MF";
    static final int LENGTH_11_22 = 11;
    static final String GT_TAG = "GT";
    static final int LENGTH_11_23 = 11;
    static final String TP_TAG = "TP";
    static final int LENGTH_3_1 = 3;
    /**
     * Tags of three letters each. They are declared between the 3-wide slot and the three 15-wide
     * slots read for the MIP fields.
     */
    static final String VOI_TAG = "VOI";
    static final int LENGTH_15_1 = 15;
    static final String LIN_TAG = "Lin";
    static final int LENGTH_15_2 = 15;
    static final String COL_TAG = "Col";
    static final int LENGTH_15_3 = 15;
    static final String SLI_TAG = "Sli";
    static final int LENGTH_11_24 = 11;
    static final String STUDY_TAG = "STUDY";
    static final int LENGTH_5_3 = 5;
    /**
     * Each of these four tags is exactly five characters, the same as LENGTH_5_3 just above. The
     * trailing and all-blank padding makes them that length, so trimming them would change their
     * value.
     */
    static final String PLUS_C_IV_TAG = "+C IV";
    static final String PLUS_C_TAG    = "+C   ";
    static final String BLANK_TAG     = "     ";
    static final String OSTEO_TAG     = "Osteo";
    static final int LENGTH_11_25 = 11;
    static final int LENGTH_11_26 = 11;
    static final int LENGTH_11_27 = 11;
    /**
     * SAT is three letters, while the three tags after it are each padded or joined with a comma
     * to exactly five characters.
     */
    static final String SAT_TAG = "SAT";
    static final String FS_TAG  = "FS   ";
    static final String MT_TAG  = "MT   ";
    static final String FS_MT_TAG  = "FS,MT";
    static final int LENGTH_26_4 = 26;
    /**
     * STU, IMA and a single slash are kept as separate pieces rather than one combined string.
     */
    static final String STU_TAG = "STU";
    static final String IMA_TAG = "IMA";
    static final String SLASH = "/";
    static final int LENGTH_11_28 = 11;
    /**
     * Same text as MF_TAG above. Keeping a second constant lets the two uses be changed
     * independently.
     */
    static final String MF_ALT_TAG = "MF";
    static final int LENGTH_26_5 = 26;
    static final int LENGTH_26_6 = 26;
    /**
     * The last width, 8, is used only for the final field read by the constructor.
     */
    static final int LENGTH_8_1 = 8;

    /**
     * Each field holds whatever FixedStringReader returned for its slot, with no parsing. Values
     * that look numeric, such as echoTime, tubeCurrent or sliceThickness, therefore stay text, and
     * callers must convert them themselves.
     */
    String patientNumber;        // Text for patient number
    String patientSexAndAge;     // Text for patient sex and age
    String patientPosition;      // Text for patient position
    String imageNumber;          // Text for image number
    String label;                // Text for label
    /**
     * measurementDate is read from an 11-wide slot, while measurementTime just after it comes from
     * only a 5-wide one.
     */
    String measurementDate;      // Text for date of measurement
    String measurementTime;      // Text for time of measurement
    String acquisitionTime;      // Text for time of acquisition
    /**
     * This is kept as text rather than an int, so a blank or padded slot is passed on unchanged
     * instead of failing a number conversion.
     */
    String acquisitionCount;     // Text for number of acquisitions
    String comment1;             // Text for comment no. 1
    String comment2;             // Text for comment no. 2
    String installationName;     // Text for installation name
    String softwareVersion;      // Text for software version
    String matrix;               // Text for matrix
    String measurementType;      // Text for type of measurement
    String scanNumber;           // Text for scan number
    String repetitionTime;       // Text for repetition time
    String echoTime;             // Text for echo time
    String gatingAndTrigger;     // Text for gating and trigger information
    String tubeCurrent;          // Text for tube current
    String tubeVoltage;          // Text for tube voltage
    String sliceThickness;       // Text for slice thickness
    String slicePosition;        // Text for slice position
    /**
     * Two orientation slots of 11 each, read one straight after the other.
     */
    String sliceOrientation1;    // Text for slice orientation no. 1
    String sliceOrientation2;    // Text for slice orientation no. 2
    String fieldOfView;          // Text for field of view
    String zoomCenter;           // Text for zoom center
    String gantryTilt;           // Text for gantry tilt
    String tablePosition;        // Text for table position
    /**
     * The four MIP fields come from one 3-wide slot followed by three 15-wide slots, in this
     * declared order.
     */
    String mipHeadLine;          // Text for MIP header line
    String mipLine;              // Text for MIP line
    String mipColumn;            // Text for MIP column
    String mipSlice;             // Text for MIP slice
    String studyNumber;          // Text for study number
    String contrast;             // Text for contrast
    String patientBirthdate;     // Text for patient birthdate
    String sequenceInformation;  // Text for sequence information
    String saturationRegions;    // Text for saturation regions
    String dataSetId;            // Text for data set id
    String magnificationFactor;  // Text for magnification factor
    String manufacturerModel;    // Text for manufacturer model
    String patientName;          // Text for patient name
    String scanTime;             // Text for time of scanning

    /**
     * If a read fails or the file ends partway, the exception leaves the constructor and no object
     * is returned, so a caller never sees a half-filled instance.
     */
    public ImageTextInfo(final RandomAccessFile raf)
            throws InvalidCodeException, IOException
    {
        // Seeking to an absolute offset first makes the result independent of where the caller
        // left the file pointer. The caller's position is not restored, and the pointer is left
        // wherever the last read stops.
        raf.seek(5504L);
        // Fields are read strictly in file order. Swapping two lines swaps which slot feeds which
        // field, and adding or removing a read shifts every field after it.
        this.patientNumber =        FixedStringReader.read(raf, LENGTH_12_1);
        this.patientSexAndAge =     FixedStringReader.read(raf, LENGTH_11_1);
        this.patientPosition =      FixedStringReader.read(raf, LENGTH_11_2);
        this.imageNumber =         FixedStringReader.read(raf, LENGTH_11_3);
        // The label slot is only 5 wide, the narrowest so far, sitting between the 11-wide image
        // number and measurement date slots.
        this.label =               FixedStringReader.read(raf, LENGTH_5_1);
        this.measurementDate =     FixedStringReader.read(raf, LENGTH_11_4);
        // measurementTime uses a 5-wide slot, while acquisitionTime on the next line uses an
        // 11-wide one, so the two cannot share a width constant.
        this.measurementTime =     FixedStringReader.read(raf, LENGTH_5_2);
        this.acquisitionTime =     FixedStringReader.read(raf, LENGTH_11_5);
        this.acquisitionCount =   FixedStringReader.read(raf, LENGTH_11_6);
        // Three 26-wide slots in a row: two comments and then the installation name.
        this.comment1 =     FixedStringReader.read(raf, LENGTH_26_1);
        this.comment2 =     FixedStringReader.read(raf, LENGTH_26_2);
        this.installationName =   FixedStringReader.read(raf, LENGTH_26_3);
        // A long run of 11-wide slots begins here. Every read from softwareVersion through
        // tablePosition uses an 11 constant.
        this.softwareVersion =      FixedStringReader.read(raf, LENGTH_11_7);
        this.matrix =            FixedStringReader.read(raf, LENGTH_11_8);
        this.measurementType =          FixedStringReader.read(raf, LENGTH_11_9);
        this.scanNumber =         FixedStringReader.read(raf, LENGTH_11_10);
        this.repetitionTime =           FixedStringReader.read(raf, LENGTH_11_11);
        this.echoTime =             FixedStringReader.read(raf, LENGTH_11_12);
        this.gatingAndTrigger =         FixedStringReader.read(raf, LENGTH_11_13);
        this.tubeCurrent =        FixedStringReader.read(raf, LENGTH_11_14);
        this.tubeVoltage =          FixedStringReader.read(raf, LENGTH_11_15);
        this.sliceThickness =       FixedStringReader.read(raf, LENGTH_11_16);
        this.slicePosition =        FixedStringReader.read(raf, LENGTH_11_17);
        // The two orientation slots are read consecutively with separate constants, so each can be
        // resized on its own.
        this.sliceOrientation1    =  FixedStringReader.read(raf, LENGTH_11_18);
        this.sliceOrientation2    =  FixedStringReader.read(raf, LENGTH_11_19);
        this.fieldOfView =        FixedStringReader.read(raf, LENGTH_11_20);
        this.zoomCenter =             FixedStringReader.read(raf, LENGTH_11_21);
        this.gantryTilt =          FixedStringReader.read(raf, LENGTH_11_22);
        this.tablePosition =      FixedStringReader.read(raf, LENGTH_11_23);
        // The MIP head line slot is the narrowest in the block, at 3. The three MIP position slots
        // after it are 15 each.
        this.mipHeadLine =          FixedStringReader.read(raf, LENGTH_3_1);
        this.mipLine =              FixedStringReader.read(raf, LENGTH_15_1);
        this.mipColumn =            FixedStringReader.read(raf, LENGTH_15_2);
        this.mipSlice =             FixedStringReader.read(raf, LENGTH_15_3);
        this.studyNumber      =  FixedStringReader.read(raf, LENGTH_11_24);
        // contrast is read from a 5-wide slot, the same width as the five-character tags declared
        // above.
        this.contrast =          FixedStringReader.read(raf, LENGTH_5_3);
        this.patientBirthdate =   FixedStringReader.read(raf, LENGTH_11_25);
        this.sequenceInformation =  FixedStringReader.read(raf, LENGTH_11_26);
        this.saturationRegions =        FixedStringReader.read(raf, LENGTH_11_27);
        // dataSetId breaks the run of 11-wide slots with a 26-wide one before magnificationFactor
        // returns to 11.
        this.dataSetId =       FixedStringReader.read(raf, LENGTH_26_4);
        this.magnificationFactor =              FixedStringReader.read(raf, LENGTH_11_28);
        // The manufacturer model and patient name both use 26-wide slots.
        this.manufacturerModel =       FixedStringReader.read(raf, LENGTH_26_5);
        this.patientName =       FixedStringReader.read(raf, LENGTH_26_6);
        // scanTime is the last slot read and the only one 8 wide.
        this.scanTime =       FixedStringReader.read(raf, LENGTH_8_1);
    } // constructor


    /**
     * Method to fill an image info list with the imageTextInfo from this header.
     *
     * @return an image info list.
     *
     * @throws InfoListException if there was a problem putting the data in an info list.
     */
    public InfoList toInfoList()
            throws InfoListException
    {
        // A new InfoList is built on every call, so separate calls never share a list.
        InfoList il = new InfoList();
        // Every key carries the text_ prefix and the entries follow the constructor's read order.
        // Values are passed exactly as stored, so any padding FixedStringReader kept reaches the
        // list too.
        il.putInfo("text_patient_number",               this.patientNumber);
        il.putInfo("text_patient_sex_and_age",              this.patientSexAndAge);
        il.putInfo("text_patient_position",               this.patientPosition);
        il.putInfo("text_image_number",                this.imageNumber);
        il.putInfo("text_label",                      this.label);
        il.putInfo("text_date_of_measurement",        this.measurementDate);
        il.putInfo("text_time_of_measurement",            this.measurementTime);
        il.putInfo("text_time_of_acquisition",            this.acquisitionTime);
        il.putInfo("text_number_of_acquisitions",       this.acquisitionCount);
        il.putInfo("text_comment_no_1",           this.comment1);
        il.putInfo("text_comment_no_2",           this.comment2);
        il.putInfo("text_installation_name",             this.installationName);
        il.putInfo("text_software_version",                this.softwareVersion);
        il.putInfo("text_matrix",                   this.matrix);
        il.putInfo("text_type_of_measurement",            this.measurementType);
        il.putInfo("text_scan_number",                this.scanNumber);
        il.putInfo("text_repetition_time",                  this.repetitionTime);
        il.putInfo("text_echo_time",                    this.echoTime);
        il.putInfo("text_gating_and_trigger",                this.gatingAndTrigger);
        il.putInfo("text_tube_current",               this.tubeCurrent);
        il.putInfo("text_tube_voltage",                 this.tubeVoltage);
        il.putInfo("text_slice_thickness",                this.sliceThickness);
        il.putInfo("text_slice_position",                 this.slicePosition);
        il.putInfo("text_slice_orientation_no_1",           this.sliceOrientation1);
        il.putInfo("text_slice_orientation_no_2",           this.sliceOrientation2);
        il.putInfo("text_field_of_view",              this.fieldOfView);
        il.putInfo("text_zoom_center",                   this.zoomCenter);
        il.putInfo("text_gantry_tilt",                this.gantryTilt);
        il.putInfo("text_table_position",             this.tablePosition);
        // This key keeps a capital L, unlike its lower-case neighbours, so anything looking it up
        // in the list must use that exact case.
        il.putInfo("text_mip_head_Line",                 this.mipHeadLine);
        il.putInfo("text_mip_line",                     this.mipLine);
        il.putInfo("text_mip_column",                   this.mipColumn);
        il.putInfo("text_mip_slice",                    this.mipSlice);
        il.putInfo("text_study_number",             this.studyNumber);
        il.putInfo("text_contrast",                 this.contrast);
        il.putInfo("text_patient_birthdate",              this.patientBirthdate);
        il.putInfo("text_sequence_information",             this.sequenceInformation);
        il.putInfo("text_saturation_regions",               this.saturationRegions);
        il.putInfo("text_data_set_id",              this.dataSetId);
        // The last four entries keep the same order as the last four reads in the constructor.
        il.putInfo("text_magnification_factor",                     this.magnificationFactor);
        il.putInfo("text_manufacturer_model",                     this.manufacturerModel);
        il.putInfo("text_patient_name",                     this.patientName);
        il.putInfo("text_time_of_scanning",                     this.scanTime);
        // The list is returned only after all fields have been added. If putInfo throws an
        // InfoListException partway, no list is returned at all.
        return il;
    } // toInfoList()


    /**
     * Method to output the imageTextInfo part
     * to a String for human consumption.
     *
     * @return the ImageTextInfo as a String.
     */
    @Override
    public String toString()
    {
        // Builds a header line and then one indented "  Text ... = value" line for each field, in
        // read order. Each line, including the last, ends with Startup.NEWLINE, so several reports
        // can be joined with no extra separator. For example, a patientNumber of "12345" gives the
        // line "  Text patient number = 12345".
        return "Image Text (Group 0x51):" + Startup.NEWLINE +
                "  Text patient number = " + this.patientNumber + Startup.NEWLINE +
                "  Text patient sex and age = " +
                this.patientSexAndAge + Startup.NEWLINE +
                "  Text patient position = " + this.patientPosition + Startup.NEWLINE +
                "  Text image number = " + this.imageNumber + Startup.NEWLINE +
                "  Text label = " + this.label + Startup.NEWLINE +
                "  Text date of measurement = " +
                this.measurementDate + Startup.NEWLINE +
                "  Text time of measurement = " + this.measurementTime + Startup.NEWLINE +
                "  Text time of acquisition = " + this.acquisitionTime + Startup.NEWLINE +
                "  Text number of acquisitions = " +
                this.acquisitionCount + Startup.NEWLINE +
                "  Text comment no 1 = " + this.comment1 + Startup.NEWLINE +
                "  Text comment no 2 = " + this.comment2 + Startup.NEWLINE +
                "  Text installation name = " + this.installationName + Startup.NEWLINE +
                "  Text software version = " + this.softwareVersion + Startup.NEWLINE +
                "  Text matrix = " + this.matrix + Startup.NEWLINE +
                "  Text type of measurement = " + this.measurementType + Startup.NEWLINE +
                "  Text scan number = " + this.scanNumber + Startup.NEWLINE +
                "  Text repetition time = " +
                this.repetitionTime + Startup.NEWLINE +
                "  Text echo time = " +
                this.echoTime + Startup.NEWLINE +
                "  Text gating and trigger = " +
                this.gatingAndTrigger + Startup.NEWLINE +
                "  Text tube current = " + this.tubeCurrent + Startup.NEWLINE +
                "  Text tube voltage = " + this.tubeVoltage + Startup.NEWLINE +
                "  Text slice thickness = " + this.sliceThickness + Startup.NEWLINE +
                "  Text slice position = " + this.slicePosition + Startup.NEWLINE +
                "  Text slice orientation no 1 = " +
                this.sliceOrientation1 + Startup.NEWLINE +
                "  Text slice orientation no 2 = " +
                this.sliceOrientation2 + Startup.NEWLINE +
                "  Text field of view = " + this.fieldOfView + Startup.NEWLINE +
                "  Text zoom center = " + this.zoomCenter + Startup.NEWLINE +
                "  Text gantry tilt = " + this.gantryTilt + Startup.NEWLINE +
                "  Text table position = " + this.tablePosition + Startup.NEWLINE +
                "  Text mip head line = " + this.mipHeadLine + Startup.NEWLINE +
                "  Text mip line = " + this.mipLine + Startup.NEWLINE +
                "  Text mip column = " + this.mipColumn + Startup.NEWLINE +
                "  Text mip slice = " + this.mipSlice + Startup.NEWLINE +
                "  Text study number = " + this.studyNumber + Startup.NEWLINE +
                "  Text contrast = " + this.contrast + Startup.NEWLINE +
                "  Text patient birthdate = " + this.patientBirthdate + Startup.NEWLINE +
                "  Text sequence information = " + this.sequenceInformation + Startup.NEWLINE +
                "  Text saturation regions = " + this.saturationRegions + Startup.NEWLINE +
                "  Text data set ID = " + this.dataSetId + Startup.NEWLINE +
                "  Text magnification factor = " + this.magnificationFactor + Startup.NEWLINE +
                "  Text manufacturer model = " + this.manufacturerModel + Startup.NEWLINE +
                "  Text patient name = " + this.patientName + Startup.NEWLINE +
                "  Text time of scanning = " + this.scanTime + Startup.NEWLINE;
    } // toString()


} // class ImageTextInfo
