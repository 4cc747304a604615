/*
 * Decodes one fixed-layout binary image header from a RandomAccessFile into final fields, then
 * offers them as a key/value InfoList or as a multi-line text dump. The constructor seeks to the
 * given offset and reads each field strictly in file order, big-endian as RandomAccessFile always
 * reads, so the order of reads is the layout itself. Many coded shorts become text labels through
 * switch tables whose default is "unknown". One bit mask becomes a comma-separated option list,
 * and one code also fills a scanning-sequence and a sequence-variant enum. The version-5 flag
 * inserts reserved gaps at fixed points and raises headerSize from 1022 to 1048, which
 * getHeaderSize reports; toInfoList and toString only read the fields, so they can be called any
 * number of times after construction.
 */
package com.velsavia.genesis;

import com.velsavia.dicom.ScanningSequence;
import com.velsavia.dicom.SequenceVariant;
import com.velsavia.platform.Startup;
import com.velsavia.util.InfoList;
import com.velsavia.util.InfoListException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Contains "experimental" information about a single Genesis image.
 * <p>
 * This class reads header information from Genesis files.<br>
 * Version 5 headers contain extra reserved bytes, which are skipped.
 * <p><b>Note:</b> Some of the fields defined in the header are skipped in this implementation.
 */
class GenesisImageHeader
{
   /**
    * The size in bytes of the image header.
    */
   int headerSize = 1022;

   public static final int reservedLength = 30;

   /**
    * Width handed to RawFieldReader.readString for the two contrast-agent text fields. The coil
    * name further down uses the same width, 17, written as a literal rather than through this
    * constant, so changing this value moves only the two contrast-agent reads and every field
    * after them.
    */
   public static final int stringFieldLength = 17;

   /*
    * Fields from the image header.
    */
   final String imageSuiteId;
   /**
    * The study, series and image numbers are read as 16-bit values masked with 0xFFFF and stored
    * in ints, so they always lie in 0 to 65535. A raw 0xFFFF therefore gives 65535 rather than the
    * -1 that a plain readShort would return.
    */
   final int imageStudyNumber;
   final int imageSeriesNumber;
   final int imageNumber;
   /**
    * Both image timestamps, like the PSD creation and last-change times below, come from
    * DateTimeDecoder.decode applied to a 4-byte integer. Whatever that decoder returns is stored
    * as is; the output methods pass them through String.valueOf or StringBuilder.append, which
    * print a null reference as "null".
    */
   final Date allocatedImageDateTime;
   final Date actualImageDateTime;
   final float totalScanTime;
   final float sliceThickness;
   /**
    * Matrix sizes are raw signed shorts with no mask, unlike the study, series and image numbers,
    * so a stored value above 32767 shows up as a negative number here and in the output.
    */
   final short matrixX;
   final short matrixY;
   final float fovX;
   final float fovY;
   final float imageDimensionX;
   final float imageDimensionY;
   final float pixelSizeX;
   final float pixelSizeY;
   /**
    * The contrast-agent strings are free text of the fixed width stringFieldLength;
    * imageContrastMode, by contrast, is a label chosen from a numeric code, and the code itself is
    * not kept.
    */
   final String ivContrastAgentUsed;
   final String oralContrastAgentUsed;
   final String imageContrastMode;
   /**
    * Stored exactly as read from the file; these three shorts carry no decoding, so their meaning
    * is whatever the caller attaches to the raw numbers.
    */
   final short seriesPrescribedFrom;
   final short imagePrescribedFrom;
   final short screenFormat;
   /**
    * Text label picked by an exact-match table of codes; the raw code is discarded once the label
    * is chosen, so only the label is available afterwards.
    */
   final String planeType;
   final float scanSpacingMm;
   /**
    * Set from CompressionCode.fromCode on the raw short. Both toInfoList and toString call
    * toString() on it to produce text rather than passing the object itself.
    */
   final CompressionCode imageCompression;
   final String scoutType;
   final String rasLetter;
   final float imageLocation;
   final float rCenterCoordinate;
   final float aCenterCoordinate;
   final float sCenterCoordinate;
   final float rNormalCoordinate;
   final float aNormalCoordinate;
   final float sNormalCoordinate;
   final float topLeftRLocation;
   final float topLeftALocation;
   final float topLeftSLocation;
   final float topRightRLocation;
   final float topRightALocation;
   final float topRightSLocation;
   final float bottomRightRLocation;
   final float bottomRightALocation;
   final float bottomRightSLocation;
   final String foreignImageRevision;
   final int repetitionTime;
   final int inversionTime;
   final int echoTime;
   final int echoTime2;
   final short numberOfEchoes;
   final short echoNumber;
   final float tableDelta;
   final float numberOfExcitations;
   final String contiguousSlices;
   final short cardiacHeartRate;
   final int delayAfterTrigger;
   final float averageSar;
   final float peakSar;
   final String sarMonitored;
   final short triggerWindow;
   final float cardiacTr;
   final short imagesPerCardiacCycle;
   final short transmitterGain;
   final short attenuatorR1;
   final short attenuatorR2;
   final short flipAngle;
   final int minimumDelayAfterTrigger;
   final short totalCardiacPhases;
   final String frequencyPhaseSwapped;
   final short pauseInterval;
   final float pauseTime;
   /**
    * Uses the same label table as planeType, but its code is a 4-byte int rather than a 2-byte
    * short, which matters for where every following field starts.
    */
   final String obliquePlane;
   final int imageOffset;
   final int centerFrequency;
   final int autoCenterFrequency;
   final short autoTransmitGain;
   final short autoAttenuatorR1;
   final short autoAttenuatorR2;
   /**
    * Raw 32-bit value kept as read. Unlike the imaging-options mask it is not split into flag
    * names, so toInfoList and toString show it as a plain number.
    */
   final int userCvBitmap;
   final short centerFrequencyMethod;
   final String imagingMode;
   /**
    * Comma-separated names of the flags set among the low 16 bits of a 32-bit mask, or "None" when
    * none of those bits is set.
    */
   final String imagingOptions;
   /**
    * This label and the two enum fields below are all filled by the same switch on one code. Every
    * branch, including the default, sets both enums, so they are never left unset; neither enum is
    * written by toInfoList or toString, so callers read them from the fields directly.
    */
   final String pulseSequenceType;
   final ScanningSequence scanningSequence;
   final SequenceVariant sequenceVariant;
   final String pulseSequenceMode;
   final String pulseSequenceName;
   final Date psdCreationDateTime;
   final String pulseSequenceNameInPsd;
   final String coilType;
   final String coilName;
   final short surfaceCoilType;
   final String extremityCoil;
   final int rawDataRunNumber;
   /**
    * Held as a long because the 32-bit field is read as unsigned: a stored 0xFFFFFFFF becomes
    * 4294967295 instead of -1.
    */
   final long calibratedFieldStrength;
   final String saturation;
   final float variableBandwidth;
   final short numberOfSlicesInScanGroup;
   final String graphicallyPrescribed;
   final int interImageLocationDelay;
   /**
    * User variables 0 to 22 are consecutive floats in the file; variables 23 and 24 sit much
    * later, after the collapse-image code, and keep their own fields.
    */
   final float userVariable0;
   final float userVariable1;
   final float userVariable2;
   final float userVariable3;
   final float userVariable4;
   final float userVariable5;
   final float userVariable6;
   final float userVariable7;
   final float userVariable8;
   final float userVariable9;
   final float userVariable10;
   final float userVariable11;
   final float userVariable12;
   final float userVariable13;
   final float userVariable14;
   final float userVariable15;
   final float userVariable16;
   final float userVariable17;
   final float userVariable18;
   final float userVariable19;
   final float userVariable20;
   final float userVariable21;
   final float userVariable22;
   final float projectionAngle;
   final float concatSatType;
   final String imageAllocationKey;
   final Date lastChangeDateTime;
   final String creatingGenesisVersion;
   final String currentGenesisVersion;
   /**
    * The three pixel-data sizes are raw 32-bit ints stored with no checks against each other or
    * against the matrix size.
    */
   final int pixelDataSizeAsStored;
   final int compressedPixelDataSize;
   final int pixelDataSizeUncompressed;
   final String satAnnotation;
   final String intensityCorrection;
   final short rSatLocation;
   final short lSatLocation;
   final short aSatLocation;
   final short pSatLocation;
   final short sSatLocation;
   final short iSatLocation;
   final short xSatThickness;
   final short ySatThickness;
   final short zSatThickness;
   final String phaseContrastFlowAxis;
   final short phaseContrastVelocityEncoding;
   final String sliceThicknessDisclaimer;
   final String autoManualPrescan;
   final String prescanChanges;
   final String imageType;
   final String collapseImage;
   final float userVariable23;
   final float userVariable24;
   final String projectionAlgorithm;
   final String projectionAlgorithmName;
   final float xRotation;
   final float yRotation;
   final float zRotation;
   final int thresholdMin1;
   final int thresholdMax1;
   final int thresholdMin2;
   final int thresholdMax2;
   final short echoTrainLength;
   final String echoType;
   final String preparatoryPulse;
   final short cardiacPhaseNumber;
   final String variableEcho;
   final String referenceImage;
   final String summaryImage;
   /**
    * Window and level are read differently: the window is masked to an unsigned 0 to 65535 int,
    * the level stays a signed short.
    */
   final int defaultWindow;
   final short defaultLevel;
   final int intSlop1;
   final int intSlop2;
   final int intSlop3;
   final int intSlop4;
   final int intSlop5;
   final float floatSlop1;
   final float floatSlop2;
   final float floatSlop3;
   final float floatSlop4;
   final float floatSlop5;
   final String stringSlop1;
   final String stringSlop2;
   final short scanAcquisitionNumber;
   final short magnitudeWeightingFlag;
   final float scaleWeightedVenc;
   final short geImageIntegrity;
   final int numberOfPhases;
   final short frequencyDirection;
   final short vacularMode;

   /**
    * Constructor: read the GenesisImageHeader information from a Genesis file.
    *
    * @param f       The RandomAccessFile to read from.
    * @param offset  The byte offset within the file that the header information starts.
    * @param version5 Flag indicating that this header has come from a version 5 file.
    */
   GenesisImageHeader(RandomAccessFile f,
                      long offset,
                      boolean version5)
      throws IOException
   {
      // read in the image header
      f.seek(offset);
      // The seek above fixes the start; from here every read advances the file pointer, so
      // inserting, removing, resizing or reordering any read shifts every later field. The suite
      // ID is a 4-character field followed by four bytes that are skipped and not stored.
      this.imageSuiteId = RawFieldReader.readString(f, 4);
      f.skipBytes(4);
      // readShort returns a signed value; masking with 0xFFFF keeps the 16 bits as an unsigned
      // number in the int, e.g. raw bytes 0x80 0x00 give 32768 rather than -32768.
      this.imageStudyNumber = f.readShort() & 0xFFFF;
      this.imageSeriesNumber = f.readShort() & 0xFFFF;
      this.imageNumber = f.readShort() & 0xFFFF;
      // Version-5 headers carry two reserved bytes here; they are read and thrown away and
      // headerSize grows by 2. Counting the seven amending blocks in the constructor, the size
      // grows by 2+4+4+2+2+2+10 = 26, so a version-5 header reports 1048 instead of 1022.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.readShort(); // two reserved bytes
         this.headerSize += 2;
      }
      // The allocated and actual timestamps are two consecutive 4-byte integers; each is turned
      // into a Date by DateTimeDecoder, which holds the encoding rule.
      this.allocatedImageDateTime = DateTimeDecoder.decode(f.readInt());
      this.actualImageDateTime = DateTimeDecoder.decode(f.readInt());
      // From here floats and shorts are taken exactly as RandomAccessFile reads them, big-endian
      // with no scaling or unit conversion.
      this.totalScanTime = f.readFloat();
      this.sliceThickness = f.readFloat();
      this.matrixX = f.readShort();
      this.matrixY = f.readShort();
      this.fovX = f.readFloat();
      this.fovY = f.readFloat();
      this.imageDimensionX = f.readFloat();
      this.imageDimensionY = f.readFloat();
      this.pixelSizeX = f.readFloat();
      this.pixelSizeY = f.readFloat();
      // Fourteen bytes between the pixel sizes and the contrast-agent text are skipped and not
      // stored; the skip must stay so that the text fields start at the right place.
      f.skipBytes(14);
      this.ivContrastAgentUsed = RawFieldReader.readString(f, stringFieldLength);
      this.oralContrastAgentUsed = RawFieldReader.readString(f, stringFieldLength);
      // Each switch reads its code inside the switch expression, so exactly one read happens at
      // this position whichever branch is taken. The default branch gives "unknown" and also lets
      // the compiler see the final field assigned on every path; removing a default would stop the
      // class compiling.
      switch (f.readShort())
      {
         case 0:
            this.imageContrastMode = "No contrast";
            break;
         case 1:
            this.imageContrastMode = "Oral";
            break;
         case 2:
            this.imageContrastMode = "Intravenous";
            break;
         case 3:
            this.imageContrastMode = "Intravenous and oral";
            break;
         default:
            this.imageContrastMode = "unknown";
            break;
      }
      // Three raw shorts stored as read, with no decoding or range check.
      this.seriesPrescribedFrom = f.readShort();
      this.imagePrescribedFrom = f.readShort();
      this.screenFormat = f.readShort();
      // Exact-match table of codes: composite values work only where listed, so 18 (16+2) gives
      // "Oblique Axial" and 24 (16+8) gives "Oblique Coronal", while 10 (8+2), 0 or 512 all fall
      // to "unknown".
      switch (f.readShort())
      {
         case 1:
            this.planeType = "Scout";
            break;
         case 2:
            this.planeType = "Axial";
            break;
         case 4:
            this.planeType = "Sagittal";
            break;
         case 8:
            this.planeType = "Coronal";
            break;
         case 16:
            this.planeType = "Oblique";
            break;
         case 18:
            this.planeType = "Oblique Axial";
            break;
         case 20:
            this.planeType = "Oblique Sagittal";
            break;
         case 24:
            this.planeType = "Oblique Coronal";
            break;
         case 32:
            this.planeType = "ParAxial";
            break;
         case 64:
            this.planeType = "Reformated";
            break;
         case 128:
            this.planeType = "Projected";
            break;
         case 256:
            this.planeType = "Mixed";
            break;
         default:
            this.planeType = "unknown";
            break;
      }
      // Scan spacing float followed by the compression code; the code is handed straight to
      // CompressionCode.fromCode, which decides what unlisted codes become.
      this.scanSpacingMm = f.readFloat();
      this.imageCompression = CompressionCode.fromCode(f.readShort());
      // Only 1 and 2 are known here; 0, like any other value, yields "unknown".
      switch (f.readShort())
      {
         case 1:
            this.scoutType = "Vertical";
            break;
         case 2:
            this.scoutType = "Horizontal";
            break;
         default:
            this.scoutType = "unknown";
            break;
      }
      // One-character field followed by one byte that is skipped before the location floats start;
      // dropping the skip would shift all sixteen floats by one byte.
      this.rasLetter = RawFieldReader.readString(f, 1);
      f.skipBytes(1);
      // Sixteen consecutive floats: the image location, then R, A and S values for the centre, the
      // normal and three corners (top left, top right, bottom right), always in that R, A, S
      // order.
      this.imageLocation = f.readFloat();
      this.rCenterCoordinate = f.readFloat();
      this.aCenterCoordinate = f.readFloat();
      this.sCenterCoordinate = f.readFloat();
      this.rNormalCoordinate = f.readFloat();
      this.aNormalCoordinate = f.readFloat();
      this.sNormalCoordinate = f.readFloat();
      this.topLeftRLocation = f.readFloat();
      this.topLeftALocation = f.readFloat();
      this.topLeftSLocation = f.readFloat();
      this.topRightRLocation = f.readFloat();
      this.topRightALocation = f.readFloat();
      this.topRightSLocation = f.readFloat();
      this.bottomRightRLocation = f.readFloat();
      this.bottomRightALocation = f.readFloat();
      this.bottomRightSLocation = f.readFloat();
      // Second version-5 gap: four reserved bytes read as an int and discarded, adding 4 to
      // headerSize.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.readInt(); // 4 reserved bytes
         this.headerSize += 4;
      }
      // A 4-character revision field, then repetition, inversion and both echo times as raw 32-bit
      // ints with no unit conversion.
      this.foreignImageRevision = RawFieldReader.readString(f, 4);
      this.repetitionTime = f.readInt();
      this.inversionTime = f.readInt();
      this.echoTime = f.readInt();
      this.echoTime2 = f.readInt();
      // Echo count and echo number are signed shorts; table delta and number of excitations are
      // floats taken as read.
      this.numberOfEchoes = f.readShort();
      this.echoNumber = f.readShort();
      this.tableDelta = f.readFloat();
      this.numberOfExcitations = f.readFloat();
      // Yes/No flag: 0 and 1 map to text, anything else, e.g. 2 or -1, gives "unknown". The same
      // three-way pattern is used for SAR monitoring, frequency/phase swap, extremity coil,
      // slice-thickness disclaimer and similar flags below.
      switch (f.readShort())
      {
         case 0:
            this.contiguousSlices = "No";
            break;
         case 1:
            this.contiguousSlices = "Yes";
            break;
         default:
            this.contiguousSlices = "unknown";
            break;
      }
      // Heart rate is a short but the delay after trigger is a 4-byte int; the widths here must
      // match the file exactly or the SAR floats that follow would be misread.
      this.cardiacHeartRate = f.readShort();
      this.delayAfterTrigger = f.readInt();
      this.averageSar = f.readFloat();
      this.peakSar = f.readFloat();
      switch (f.readShort())
      {
         case 0:
            this.sarMonitored = "No";
            break;
         case 1:
            this.sarMonitored = "Yes";
            break;
         default:
            this.sarMonitored = "unknown";
            break;
      }
      // Trigger window, images per cycle, gain, both attenuators and flip angle are raw shorts;
      // only the minimum trigger delay between them is a 4-byte int.
      this.triggerWindow = f.readShort();
      this.cardiacTr = f.readFloat();
      this.imagesPerCardiacCycle = f.readShort();
      this.transmitterGain = f.readShort();
      this.attenuatorR1 = f.readShort();
      this.attenuatorR2 = f.readShort();
      this.flipAngle = f.readShort();
      this.minimumDelayAfterTrigger = f.readInt();
      this.totalCardiacPhases = f.readShort();
      switch (f.readShort())
      {
         case 0:
            this.frequencyPhaseSwapped = "No";
            break;
         case 1:
            this.frequencyPhaseSwapped = "Yes";
            break;
         default:
            this.frequencyPhaseSwapped = "unknown";
            break;
      }
      // Pause interval is a short and pause time a float, read in that order just before the
      // 4-byte oblique-plane code.
      this.pauseInterval = f.readShort();
      this.pauseTime = f.readFloat();
      // The label table matches planeType's, but this code is read with readInt, four bytes wide;
      // changing it to readShort would misplace every field after it.
      switch (f.readInt())
      {
         case 1:
            this.obliquePlane = "Scout";
            break;
         case 2:
            this.obliquePlane = "Axial";
            break;
         case 4:
            this.obliquePlane = "Sagittal";
            break;
         case 8:
            this.obliquePlane = "Coronal";
            break;
         case 16:
            this.obliquePlane = "Oblique";
            break;
         case 18:
            this.obliquePlane = "Oblique Axial";
            break;
         case 20:
            this.obliquePlane = "Oblique Sagittal";
            break;
         case 24:
            this.obliquePlane = "Oblique Coronal";
            break;
         case 32:
            this.obliquePlane = "ParAxial";
            break;
         case 64:
            this.obliquePlane = "Reformated";
            break;
         case 128:
            this.obliquePlane = "Projected";
            break;
         case 256:
            this.obliquePlane = "Mixed";
            break;
         default:
            this.obliquePlane = "unknown";
            break;
      }
      // Image offset and the two centre frequencies are raw 32-bit ints, followed by three
      // auto-prescan shorts.
      this.imageOffset = f.readInt();
      this.centerFrequency = f.readInt();
      this.autoCenterFrequency = f.readInt();
      this.autoTransmitGain = f.readShort();
      this.autoAttenuatorR1 = f.readShort();
      this.autoAttenuatorR2 = f.readShort();
      // The user CV bitmap is kept as a whole int and the centre-frequency method as a raw short;
      // neither is decoded.
      this.userCvBitmap = f.readInt();
      this.centerFrequencyMethod = f.readShort();
      // Third version-5 gap: four reserved bytes skipped before the imaging-mode code, adding 4 to
      // headerSize.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.skipBytes(4); // 4 bytes reserved
         this.headerSize += 4;
      }
      // Imaging mode codes 1 to 8 have labels; 0 and any other value give "unknown".
      switch (f.readShort())
      {
         case 1:
            this.imagingMode = "2D";
            break;
         case 2:
            this.imagingMode = "3D Volume";
            break;
         case 3:
            this.imagingMode = "3D Fourier";
            break;
         case 4:
            this.imagingMode = "Cine";
            break;
         case 5:
            this.imagingMode = "Angiography";
            break;
         case 6:
            this.imagingMode = "Spectroscopy";
            break;
         case 7:
            this.imagingMode = "Flouroscopy";
            break;
         case 8:
            this.imagingMode = "Research Mode";
            break;
         default:
            this.imagingMode = "unknown";
            break;
      }
      // The options word is 32 bits but only the low 16 flags are tested, so higher bits are
      // ignored. Each test compares with > 0, which holds for every mask because all of them are
      // positive and below the sign bit.
      int bitMask = f.readInt();
      // Each matching flag appends its name plus ", " in ascending bit order, so the output order
      // is fixed by the order of these tests, not by the file.
      String imagingOptionsString = "";
      if ((bitMask & 0x0001) > 0)
         imagingOptionsString += "EG, ";
      if ((bitMask & 0x0002) > 0)
         imagingOptionsString += "RESP, ";
      if ((bitMask & 0x0004) > 0)
         imagingOptionsString += "RC, ";
      if ((bitMask & 0x0008) > 0)
         imagingOptionsString += "FC, ";
      if ((bitMask & 0x0010) > 0)
         imagingOptionsString += "CL, ";
      if ((bitMask & 0x0020) > 0)
         imagingOptionsString += "ST, ";
      if ((bitMask & 0x0040) > 0)
         imagingOptionsString += "PG, ";
      if ((bitMask & 0x0080) > 0)
         imagingOptionsString += "NP, ";
      if ((bitMask & 0x0100) > 0)
         imagingOptionsString += "NF, ";
      if ((bitMask & 0x0200) > 0)
         imagingOptionsString += "RT, ";
      if ((bitMask & 0x0400) > 0)
         imagingOptionsString += "VB, ";
      if ((bitMask & 0x0800) > 0)
         imagingOptionsString += "ED, ";
      if ((bitMask & 0x1000) > 0)
         imagingOptionsString += "PM, ";
      if ((bitMask & 0x2000) > 0)
         imagingOptionsString += "SQ, ";
      if ((bitMask & 0x4000) > 0)
         imagingOptionsString += "CS, ";
      if ((bitMask & 0x8000) > 0)
         imagingOptionsString += "MP, ";
      // A trailing ", " exists only if at least one flag matched, and it is cut off. Example:
      // bitMask 0x0005 collects "EG, RC, " and stores "EG, RC"; bitMask 0 or 0x10000 collects
      // nothing and stores "None".
      if (imagingOptionsString.endsWith(", "))
         this.imagingOptions = imagingOptionsString.substring(0, imagingOptionsString.length() - 2);
      else
         this.imagingOptions = "None";

      // Fourth version-5 gap: two reserved bytes before the pulse-sequence code, adding 2 to
      // headerSize.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.skipBytes(2); // 2 bytes reserved
         this.headerSize += 2;
      }
      // One code sets three fields at once. For example 10 gives the label "SPGR", scanning
      // sequence GR and variant SP; 6 gives "MPIR seq", IR and MP; 12 gives "TOF" with SE and
      // NONE. Codes outside 0 to 25 fall back to "unknown" with SE and NONE, so both enum fields
      // always end up assigned.
      switch (f.readShort())
      {
         case 0:
            this.pulseSequenceType = "SE";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 1:
            this.pulseSequenceType = "IR";
            this.scanningSequence = ScanningSequence.IR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 2:
            this.pulseSequenceType = "RM";
            this.scanningSequence = ScanningSequence.RM;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 3:
            this.pulseSequenceType = "RMGE";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 4:
            this.pulseSequenceType = "GRE";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 5:
            this.pulseSequenceType = "MPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.MP;
            break;
         case 6:
            this.pulseSequenceType = "MPIR seq";
            this.scanningSequence = ScanningSequence.IR;
            this.sequenceVariant = SequenceVariant.MP;
            break;
         case 7:
            this.pulseSequenceType = "MPIR interlv";
            this.scanningSequence = ScanningSequence.IR;
            this.sequenceVariant = SequenceVariant.MP;
            break;
         case 8:
            this.pulseSequenceType = "3D GRE";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 9:
            this.pulseSequenceType = "Cine GRE";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 10:
            this.pulseSequenceType = "SPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.SP;
            break;
         case 11:
            this.pulseSequenceType = "SSFP";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.SS;
            break;
         case 12:
            this.pulseSequenceType = "TOF";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 13:
            this.pulseSequenceType = "PC";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 14:
            this.pulseSequenceType = "Cine SPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.SP;
            break;
         case 15:
            this.pulseSequenceType = "TOF GR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 16:
            this.pulseSequenceType = "TOF SPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.SP;
            break;
         case 17:
            this.pulseSequenceType = "PC GR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 18:
            this.pulseSequenceType = "PC SPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.SP;
            break;
         case 19:
            this.pulseSequenceType = "FSE";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 20:
            this.pulseSequenceType = "FGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 21:
            this.pulseSequenceType = "FMPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.MP;
            break;
         case 22:
            this.pulseSequenceType = "FSPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.SP;
            break;
         case 23:
            this.pulseSequenceType = "FMPSPGR";
            this.scanningSequence = ScanningSequence.GR;
            this.sequenceVariant = SequenceVariant.MP;
            break;
         case 24:
            this.pulseSequenceType = "SPECT";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         case 25:
            this.pulseSequenceType = "Mixed";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
         default:
            this.pulseSequenceType = "unknown";
            this.scanningSequence = ScanningSequence.SE;
            this.sequenceVariant = SequenceVariant.NONE;
            break;
      }
      // Pulse-sequence mode codes 1 to 3 have labels; 0 and any other value become "unknown".
      switch (f.readShort())
      {
         case 1:
            this.pulseSequenceMode = "Product";
            break;
         case 2:
            this.pulseSequenceMode = "Research Mode";
            break;
         case 3:
            this.pulseSequenceMode = "Research Mode GE";
            break;
         default:
            this.pulseSequenceMode = "unknown";
            break;
      }
      // The sequence name is a 33-character field followed by one skipped byte, then the 4-byte
      // PSD creation timestamp.
      this.pulseSequenceName = RawFieldReader.readString(f, 33);
      f.skipBytes(1);
      this.psdCreationDateTime = DateTimeDecoder.decode(f.readInt());
      // Fifth version-5 gap: two reserved bytes after the PSD timestamp, adding 2 to headerSize.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.skipBytes(2); // 2 bytes reserved
         this.headerSize += 2;
      }
      // 13-character name plus one skipped byte; the coil-type code follows immediately after the
      // skip.
      this.pulseSequenceNameInPsd = RawFieldReader.readString(f, 13);
      f.skipBytes(1);
      // Coil type codes 1 to 3 map to Head, Body and Surface; anything else is "unknown".
      switch (f.readShort())
      {
         case 1:
            this.coilType = "Head";
            break;
         case 2:
            this.coilType = "Body";
            break;
         case 3:
            this.coilType = "Surface";
            break;
         default:
            this.coilType = "unknown";
            break;
      }
      // The coil name is a 17-character field, again followed by one skipped byte before the
      // surface-coil short.
      this.coilName = RawFieldReader.readString(f, 17);
      f.skipBytes(1);
      this.surfaceCoilType = f.readShort();
      switch (f.readShort())
      {
         case 0:
            this.extremityCoil = "No";
            break;
         case 1:
            this.extremityCoil = "Yes";
            break;
         default:
            this.extremityCoil = "unknown";
            break;
      }
      // The run number stays a signed int; the field strength next to it is read as unsigned.
      this.rawDataRunNumber = f.readInt();
      // The int is cast to long, which sign-extends, and the 0xFFFFFFFFL mask then keeps only the
      // low 32 bits, so raw -1 becomes 4294967295 and never a negative number.
      this.calibratedFieldStrength = ((long) f.readInt()) & 0xFFFFFFFFL;
      // Saturation codes 0 to 2 map to None, Fat and Water; any other value is "unknown".
      switch (f.readShort())
      {
         case 0:
            this.saturation = "None";
            break;
         case 1:
            this.saturation = "Fat";
            break;
         case 2:
            this.saturation = "Water";
            break;
         default:
            this.saturation = "unknown";
            break;
      }
      if (version5)
      { // skip reserved bytes in version 5 files; the header size is left unchanged
         f.skipBytes(2); // 2 bytes reserved
      }
      // Bandwidth float read between the two version-5 skips; in version-4 files it directly
      // follows the saturation code.
      this.variableBandwidth = f.readFloat();
      if (version5)
      { // skip reserved bytes in version 5 files; the header size is left unchanged
         f.skipBytes(2); // 2 bytes reserved
      }
      // Number of slices is a raw short, followed by the graphic-prescription code.
      this.numberOfSlicesInScanGroup = f.readShort();
      // Codes 0 to 2 give a fixed label; any other value yields "unknown".
      switch (f.readShort())
      {
         case 0:
            this.graphicallyPrescribed = "No GRX";
            break;
         case 1:
            this.graphicallyPrescribed = "GRX 1 localiser";
            break;
         case 2:
            this.graphicallyPrescribed = "GRX 2 localisers";
            break;
         default:
            this.graphicallyPrescribed = "unknown";
            break;
      }
      // The inter-image delay is a 4-byte int, then user variables 0 to 22 follow as twenty-three
      // consecutive floats.
      this.interImageLocationDelay = f.readInt();
      this.userVariable0 = f.readFloat();
      this.userVariable1 = f.readFloat();
      this.userVariable2 = f.readFloat();
      this.userVariable3 = f.readFloat();
      this.userVariable4 = f.readFloat();
      this.userVariable5 = f.readFloat();
      this.userVariable6 = f.readFloat();
      this.userVariable7 = f.readFloat();
      this.userVariable8 = f.readFloat();
      this.userVariable9 = f.readFloat();
      this.userVariable10 = f.readFloat();
      this.userVariable11 = f.readFloat();
      this.userVariable12 = f.readFloat();
      this.userVariable13 = f.readFloat();
      this.userVariable14 = f.readFloat();
      this.userVariable15 = f.readFloat();
      this.userVariable16 = f.readFloat();
      this.userVariable17 = f.readFloat();
      this.userVariable18 = f.readFloat();
      this.userVariable19 = f.readFloat();
      this.userVariable20 = f.readFloat();
      this.userVariable21 = f.readFloat();
      this.userVariable22 = f.readFloat();
      // Two more floats, then a 13-character allocation key followed by one skipped byte.
      this.projectionAngle = f.readFloat();
      this.concatSatType = f.readFloat();
      this.imageAllocationKey = RawFieldReader.readString(f, 13);
      f.skipBytes(1);
      // Sixth version-5 gap: two reserved bytes before the last-change timestamp, adding 2 to
      // headerSize.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.skipBytes(2); // 2 bytes reserved
         this.headerSize += 2;
      }
      // Last-change timestamp, then two 2-character version fields read back to back with no skip
      // between them.
      this.lastChangeDateTime = DateTimeDecoder.decode(f.readInt());
      this.creatingGenesisVersion = RawFieldReader.readString(f, 2);
      this.currentGenesisVersion = RawFieldReader.readString(f, 2);
      // Three 32-bit pixel-data sizes stored as read, followed by twelve bytes that are skipped
      // and not kept.
      this.pixelDataSizeAsStored = f.readInt();
      this.compressedPixelDataSize = f.readInt();
      this.pixelDataSizeUncompressed = f.readInt();
      f.skipBytes(12);
      // Sat annotation codes 0, 1 and 2 become "S", "I" and "R"; anything else is "unknown".
      switch (f.readShort())
      {
         case 0:
            this.satAnnotation = "S";
            break;
         case 1:
            this.satAnnotation = "I";
            break;
         case 2:
            this.satAnnotation = "R";
            break;
         default:
            this.satAnnotation = "unknown";
            break;
      }
      // Intensity correction 0 is "Off", 1 is "On", any other value "unknown".
      switch (f.readShort())
      {
         case 0:
            this.intensityCorrection = "Off";
            break;
         case 1:
            this.intensityCorrection = "On";
            break;
         default:
            this.intensityCorrection = "unknown";
            break;
      }
      // Seventh and last version-5 gap, ten reserved bytes, the largest; it completes the total
      // growth of 26 bytes in headerSize.
      if (version5)
      { // amend the header size for version 5 of the file format
         f.skipBytes(10);
         this.headerSize += 10;
      }
      this.rSatLocation = f.readShort();
      this.lSatLocation = f.readShort();
      this.aSatLocation = f.readShort();
      this.pSatLocation = f.readShort();
      this.sSatLocation = f.readShort();
      this.iSatLocation = f.readShort();
      this.xSatThickness = f.readShort();
      this.ySatThickness = f.readShort();
      this.zSatThickness = f.readShort();
      // Exact-match table where "All" is 7 (1+2+4); partial combinations such as 3 or 6 are not
      // listed and give "unknown".
      switch (f.readShort())
      {
         case 0:
            this.phaseContrastFlowAxis = "None";
            break;
         case 1:
            this.phaseContrastFlowAxis = "S/I";
            break;
         case 2:
            this.phaseContrastFlowAxis = "A/P";
            break;
         case 4:
            this.phaseContrastFlowAxis = "R/L";
            break;
         case 7:
            this.phaseContrastFlowAxis = "All";
            break;
         default:
            this.phaseContrastFlowAxis = "unknown";
            break;
      }
      // Velocity encoding is a raw signed short with no scaling.
      this.phaseContrastVelocityEncoding = f.readShort();
      switch (f.readShort())
      {
         case 0:
            this.sliceThicknessDisclaimer = "No";
            break;
         case 1:
            this.sliceThicknessDisclaimer = "Yes";
            break;
         default:
            this.sliceThicknessDisclaimer = "unknown";
            break;
      }
      // Prescan codes 0 to 5 map to short text labels; other values give "unknown".
      switch (f.readShort())
      {
         case 0:
            this.autoManualPrescan = "None";
            break;
         case 1:
            this.autoManualPrescan = "a";
            break;
         case 2:
            this.autoManualPrescan = "A";
            break;
         case 3:
            this.autoManualPrescan = "M";
            break;
         case 4:
            this.autoManualPrescan = "aM";
            break;
         case 5:
            this.autoManualPrescan = "AM";
            break;
         default:
            this.autoManualPrescan = "unknown";
            break;
      }
      // Only the single values 1, 2, 4 and 8 are matched; 0 and combined values such as 3 (1+2)
      // give "unknown" rather than a list of names.
      switch (f.readShort())
      {
         case 1:
            this.prescanChanges = "CF";
            break;
         case 2:
            this.prescanChanges = "TA";
            break;
         case 4:
            this.prescanChanges = "R1";
            break;
         case 8:
            this.prescanChanges = "R2";
            break;
         default:
            this.prescanChanges = "unknown";
            break;
      }
      // Image type codes 0 to 3 map to Magnitude, Phase, Real and Imaginary; anything else is
      // "unknown".
      switch (f.readShort())
      {
         case 0:
            this.imageType = "Magnitude";
            break;
         case 1:
            this.imageType = "Phase";
            break;
         case 2:
            this.imageType = "Real";
            break;
         case 3:
            this.imageType = "Imaginary";
            break;
         default:
            this.imageType = "unknown";
            break;
      }
      // Collapse codes 0 to 7 each have a label; any other value is "unknown".
      switch (f.readShort())
      {
         case 0:
            this.collapseImage = "None";
            break;
         case 1:
            this.collapseImage = "COL";
            break;
         case 2:
            this.collapseImage = "MAG";
            break;
         case 3:
            this.collapseImage = "R/L";
            break;
         case 4:
            this.collapseImage = "A/P";
            break;
         case 5:
            this.collapseImage = "S/I";
            break;
         case 6:
            this.collapseImage = "PJN";
            break;
         case 7:
            this.collapseImage = "All";
            break;
         default:
            this.collapseImage = "unknown";
            break;
      }
      // User variables 23 and 24 are read here, far from variables 0 to 22, because this is where
      // they sit in the file.
      this.userVariable23 = f.readFloat();
      this.userVariable24 = f.readFloat();
      // Projection-algorithm codes 0 to 3 map to labels; other values give "unknown".
      switch (f.readShort())
      {
         case 0:
            this.projectionAlgorithm = "None";
            break;
         case 1:
            this.projectionAlgorithm = "Prototype";
            break;
         case 2:
            this.projectionAlgorithm = "Min. Pixel";
            break;
         case 3:
            this.projectionAlgorithm = "Max. Pixel";
            break;
         default:
            this.projectionAlgorithm = "unknown";
            break;
      }
      // A 13-character algorithm name followed by one skipped byte before the rotation floats.
      this.projectionAlgorithmName = RawFieldReader.readString(f,13);
      f.skipBytes(1);

      // Three rotation floats, then four threshold ints in min1, max1, min2, max2 order.
      this.xRotation = f.readFloat();
      this.yRotation = f.readFloat();
      this.zRotation = f.readFloat();
      this.thresholdMin1 = f.readInt();
      this.thresholdMax1 = f.readInt();
      this.thresholdMin2 = f.readInt();
      this.thresholdMax2 = f.readInt();
      // Echo train length is a raw short, followed by the echo-type code.
      this.echoTrainLength = f.readShort();
      // Echo-type codes 0 to 3 map to labels; anything else is "unknown".
      switch (f.readShort())
      {
         case 0:
            this.echoType = "Normal";
            break;
         case 1:
            this.echoType = "Fractional";
            break;
         case 2:
            this.echoType = "Effective";
            break;
         case 3:
            this.echoType = "Effective Fractional";
            break;
         default:
            this.echoType = "unknown";
            break;
      }
      // Preparatory-pulse codes 0 to 2 map to None, IR and DE; anything else is "unknown".
      switch (f.readShort())
      {
         case 0:
            this.preparatoryPulse = "None";
            break;
         case 1:
            this.preparatoryPulse = "IR";
            break;
         case 2:
            this.preparatoryPulse = "DE";
            break;
         default:
            this.preparatoryPulse = "unknown";
            break;
      }
      // Cardiac phase number is a raw short, then the variable-echo on/off code.
      this.cardiacPhaseNumber = f.readShort();
      switch (f.readShort())
      {
         case 0:
            this.variableEcho = "Off";
            break;
         case 1:
            this.variableEcho = "On";
            break;
         default:
            this.variableEcho = "unknown";
            break;
      }
      // Two one-character fields read back to back, with no skipped byte between or after them.
      this.referenceImage = RawFieldReader.readString(f, 1);
      this.summaryImage = RawFieldReader.readString(f, 1);
      // The window is masked to 0 to 65535 while the level stays signed, so raw 0x8000 gives
      // window 32768 but level -32768.
      this.defaultWindow = f.readShort() & 0xFFFF;
      this.defaultLevel = f.readShort();
      // Five ints, five floats and two 16-character strings, each stored exactly as read with no
      // decoding.
      this.intSlop1 = f.readInt();
      this.intSlop2 = f.readInt();
      this.intSlop3 = f.readInt();
      this.intSlop4 = f.readInt();
      this.intSlop5 = f.readInt();
      this.floatSlop1 = f.readFloat();
      this.floatSlop2 = f.readFloat();
      this.floatSlop3 = f.readFloat();
      this.floatSlop4 = f.readFloat();
      this.floatSlop5 = f.readFloat();
      this.stringSlop1 = RawFieldReader.readString(f, 16);
      this.stringSlop2 = RawFieldReader.readString(f, 16);
      // The final group of raw values; after the last short the file pointer rests just past it,
      // and the constructor neither seeks back nor compares its position with headerSize.
      this.scanAcquisitionNumber = f.readShort();
      this.magnitudeWeightingFlag = f.readShort();
      this.scaleWeightedVenc = f.readFloat();
      this.geImageIntegrity = f.readShort();
      this.numberOfPhases = f.readInt();
      this.frequencyDirection = f.readShort();
      this.vacularMode = f.readShort();
   }

   /**
    * Returns the size in bytes of the image header.
    */
   public int getHeaderSize()
   {
      // Returns the value built up by the constructor: 1022 for a header read with version5 false,
      // 1048 when it was true.
      return this.headerSize;
   }

   /**
    * Combine all the header information into an InfoList.
    *
    * @throws InfoListException If it is not possible to store this information in an InfoList.
    */
   public InfoList toInfoList()
      throws InfoListException
   {
      // Builds a fresh list on every call, so changes to the returned list do not affect this
      // object. Entries go in with their own Java types through putInfo; dates and the compression
      // code are turned into strings first. The order differs from the file order, and the study
      // and series numbers are not added, appearing only in toString.
      InfoList info = new InfoList();
      info.putInfo("image_suite_ID", this.imageSuiteId);
      info.putInfo("total_scan_time", this.totalScanTime);
      info.putInfo("slice_thickness", this.sliceThickness);
      info.putInfo("matrix_in_x_direction", this.matrixX);
      info.putInfo("matrix_in_y_direction", this.matrixY);
      info.putInfo("FoV_x_direction", this.fovX);
      info.putInfo("FoV_y_direction", this.fovY);
      info.putInfo("image_dimension_x_direction", this.imageDimensionX);
      info.putInfo("image_dimension_y_direction", this.imageDimensionY);
      info.putInfo("pixel_size_x_direction", this.pixelSizeX);
      info.putInfo("pixel_size_y_direction", this.pixelSizeY);
      info.putInfo("IV_contrast+agent_used", this.ivContrastAgentUsed);
      info.putInfo("oral_contrast_agent_used", this.oralContrastAgentUsed);
      info.putInfo("image_contrast_mode", this.imageContrastMode);
      info.putInfo("series_this_image_was_prescribed_from", this.seriesPrescribedFrom);
      info.putInfo("image_this_image_was_prescribed_from", this.imagePrescribedFrom);
      info.putInfo("screen_format", this.screenFormat);
      info.putInfo("scan_spacing_mm", this.scanSpacingMm);
      // Uses the compression object's own text form, the same text toString shows.
      info.putInfo("image_compression", this.imageCompression.toString());
      info.putInfo("scout_type", this.scoutType);
      info.putInfo("foreign_image_revision", this.foreignImageRevision);
      info.putInfo("repetition_time", this.repetitionTime);
      info.putInfo("inversion_time", this.inversionTime);
      info.putInfo("echo_time_2", this.echoTime2);
      info.putInfo("number_of_echoes", this.numberOfEchoes);
      info.putInfo("table_delta", this.tableDelta);
      info.putInfo("number_of_excitations", this.numberOfExcitations);
      info.putInfo("contiguous_slices", this.contiguousSlices);
      info.putInfo("cardiac_heart_rate", this.cardiacHeartRate);
      info.putInfo("delay_after_trigger", this.delayAfterTrigger);
      info.putInfo("average_SAR", this.averageSar);
      info.putInfo("peak_SAR", this.peakSar);
      info.putInfo("SAR_monitored", this.sarMonitored);
      info.putInfo("trigger_window", this.triggerWindow);
      info.putInfo("cardiac_TR", this.cardiacTr);
      info.putInfo("images_per_cardiac_cycle", this.imagesPerCardiacCycle);
      info.putInfo("transmitter_gain", this.transmitterGain);
      info.putInfo("attenuator_R1", this.attenuatorR1);
      info.putInfo("attenuator_R2", this.attenuatorR2);
      info.putInfo("flip_angle", this.flipAngle);
      info.putInfo("minimum_delay_after_trigger", this.minimumDelayAfterTrigger);
      info.putInfo("total_number_of_cardiac_phases", this.totalCardiacPhases);
      info.putInfo("frequency_phase_swapped", this.frequencyPhaseSwapped);
      info.putInfo("pause_interval", this.pauseInterval);
      info.putInfo("pause_time", this.pauseTime);
      info.putInfo("oblique_plane", this.obliquePlane);
      info.putInfo("image_offset", this.imageOffset);
      info.putInfo("center_frequency", this.centerFrequency);
      info.putInfo("auto_center_frequency", this.autoCenterFrequency);
      info.putInfo("auto_transmit_gain", this.autoTransmitGain);
      info.putInfo("auto_attenuator_R1", this.autoAttenuatorR1);
      info.putInfo("auto_attenuator_R2", this.autoAttenuatorR2);
      info.putInfo("user_CV bitmap", this.userCvBitmap);
      info.putInfo("center_frequency_method", this.centerFrequencyMethod);
      info.putInfo("imaging_mode", this.imagingMode);
      info.putInfo("imaging_options", this.imagingOptions);
      info.putInfo("pulse_sequence_type", this.pulseSequenceType);
      info.putInfo("pulse_sequence_mode", this.pulseSequenceMode);
      info.putInfo("pulse_sequence_name", this.pulseSequenceName);
      // String.valueOf prints a null Date as "null" instead of throwing, so the entry is always a
      // string.
      info.putInfo("PSD_creation_date_time", String.valueOf(this.psdCreationDateTime));
      info.putInfo("pulse_sequnce_name_in_PSD", this.pulseSequenceNameInPsd);
      info.putInfo("coil_type", this.coilType);
      info.putInfo("coil_name", this.coilName);
      info.putInfo("surface_coil_type", this.surfaceCoilType);
      info.putInfo("extremity_coil", this.extremityCoil);
      info.putInfo("raw_data_run_number", this.rawDataRunNumber);
      // Passed as a long, keeping the unsigned value decoded in the constructor.
      info.putInfo("calibrated_field_strength", this.calibratedFieldStrength);
      info.putInfo("saturation", this.saturation);
      info.putInfo("variable_bandwidth", this.variableBandwidth);
      info.putInfo("number_of_slices_in_scan_group", this.numberOfSlicesInScanGroup);
      info.putInfo("graphically_prescribed", this.graphicallyPrescribed);
      info.putInfo("inter_image_location_delay", this.interImageLocationDelay);
      info.putInfo("user_defined_variable_0", this.userVariable0);
      info.putInfo("user_defined_variable_1", this.userVariable1);
      info.putInfo("user_defined_variable_2", this.userVariable2);
      info.putInfo("user_defined_variable_3", this.userVariable3);
      info.putInfo("user_defined_variable_4", this.userVariable4);
      info.putInfo("user_defined_variable_5", this.userVariable5);
      info.putInfo("user_defined_variable_6", this.userVariable6);
      info.putInfo("user_defined_variable_7", this.userVariable7);
      info.putInfo("user_defined_variable_8", this.userVariable8);
      info.putInfo("user_defined_variable_9", this.userVariable9);
      info.putInfo("user_defined_variable_10", this.userVariable10);
      info.putInfo("user_defined_variable_11", this.userVariable11);
      info.putInfo("user_defined_variable_12", this.userVariable12);
      info.putInfo("user_defined_variable_13", this.userVariable13);
      info.putInfo("user_defined_variable_14", this.userVariable14);
      info.putInfo("user_defined_variable_15", this.userVariable15);
      info.putInfo("user_defined_variable_16", this.userVariable16);
      info.putInfo("user_defined_variable_17", this.userVariable17);
      info.putInfo("user_defined_variable_18", this.userVariable18);
      info.putInfo("user_defined_variable_19", this.userVariable19);
      info.putInfo("user_defined_variable_20", this.userVariable20);
      info.putInfo("user_defined_variable_21", this.userVariable21);
      info.putInfo("user_defined_variable_22", this.userVariable22);
      info.putInfo("projection_angle", this.projectionAngle);
      info.putInfo("concat_sat_type", this.concatSatType);
      info.putInfo("image_allocation_key", this.imageAllocationKey);
      info.putInfo("creating_genesis_version", this.creatingGenesisVersion);
      info.putInfo("current_genesis_version", this.currentGenesisVersion);
      info.putInfo("sat_annotation", this.satAnnotation);
      info.putInfo("intensity_correction", this.intensityCorrection);
      info.putInfo("R_sat_location", this.rSatLocation);
      info.putInfo("L_sat_location", this.lSatLocation);
      info.putInfo("A_sat_location", this.aSatLocation);
      info.putInfo("P_sat_location", this.pSatLocation);
      info.putInfo("S_sat_location", this.sSatLocation);
      info.putInfo("I_sat_location", this.iSatLocation);
      info.putInfo("X_sat_thickness", this.xSatThickness);
      info.putInfo("Y_sat_thickness", this.ySatThickness);
      info.putInfo("Z_sat_thickness", this.zSatThickness);
      info.putInfo("phase_contrast_flow axis", this.phaseContrastFlowAxis);
      info.putInfo("phase_contrast_velocity_encoding", this.phaseContrastVelocityEncoding);
      info.putInfo("slice_thickness_disclaimer", this.sliceThicknessDisclaimer);
      info.putInfo("auto_manual_prescan", this.autoManualPrescan);
      info.putInfo("prescan_changes", this.prescanChanges);
      info.putInfo("image_type", this.imageType);
      info.putInfo("collapse_image", this.collapseImage);
      info.putInfo("user_defined_variable_23", this.userVariable23);
      info.putInfo("user_defined_variable_24", this.userVariable24);
      info.putInfo("projection_algorithm", this.projectionAlgorithm);
      info.putInfo("projection_algorithm_name", this.projectionAlgorithmName);
      info.putInfo("X_rotation", this.xRotation);
      info.putInfo("Y_rotation", this.yRotation);
      info.putInfo("Z_rotation", this.zRotation);
      info.putInfo("threshold_min_1", this.thresholdMin1);
      info.putInfo("threshold_max_1", this.thresholdMax1);
      info.putInfo("threshold_min_2", this.thresholdMin2);
      info.putInfo("threshold_max_2", this.thresholdMax2);
      info.putInfo("echo_train_length", this.echoTrainLength);
      info.putInfo("echo_type", this.echoType);
      info.putInfo("preparatory_pulse", this.preparatoryPulse);
      info.putInfo("cardiac_phase_number", this.cardiacPhaseNumber);
      info.putInfo("variable_echo", this.variableEcho);
      info.putInfo("reference_image", this.referenceImage);
      info.putInfo("summary_image", this.summaryImage);
      info.putInfo("default_window", this.defaultWindow);
      info.putInfo("default_level", this.defaultLevel);
      info.putInfo("int_slop_1", this.intSlop1);
      info.putInfo("int_slop_2", this.intSlop2);
      info.putInfo("int_slop_3", this.intSlop3);
      info.putInfo("int_slop_4", this.intSlop4);
      info.putInfo("int_slop_5", this.intSlop5);
      info.putInfo("float_slop_1", this.floatSlop1);
      info.putInfo("float_slop_2", this.floatSlop2);
      info.putInfo("float_slop_3", this.floatSlop3);
      info.putInfo("float_slop_4", this.floatSlop4);
      info.putInfo("float_slop_5", this.floatSlop5);
      info.putInfo("string_slop_1", this.stringSlop1);
      info.putInfo("string_slop_2", this.stringSlop2);
      info.putInfo("scan_acquisition_number", this.scanAcquisitionNumber);
      info.putInfo("magnitude_weighting_flag", this.magnitudeWeightingFlag);
      info.putInfo("scale_weighted_VENC", this.scaleWeightedVenc);
      info.putInfo("GE_image_integrity", this.geImageIntegrity);
      info.putInfo("number_of_phases", this.numberOfPhases);
      info.putInfo("frequency_direction", this.frequencyDirection);
      info.putInfo("vacular_mode", this.vacularMode);
      // The image number, the three timestamps and the geometry values are added after the bulk of
      // fields; their place here has no effect on how they are stored in the file.
      info.putInfo("image_number", this.imageNumber);
      info.putInfo("allocated_image_date_time", String.valueOf(this.allocatedImageDateTime));
      info.putInfo("actual_image_date_time", String.valueOf(this.actualImageDateTime));
      info.putInfo("last_change_date_time", String.valueOf(this.lastChangeDateTime));
      info.putInfo("plane_type", this.planeType);
      info.putInfo("RAS_letter", this.rasLetter);
      info.putInfo("image_location", this.imageLocation);
      info.putInfo("R_center_coordinate", this.rCenterCoordinate);
      info.putInfo("A_center_coordinate", this.aCenterCoordinate);
      info.putInfo("S_center_coordinate", this.sCenterCoordinate);
      info.putInfo("R_Normal_coordinate", this.rNormalCoordinate);
      info.putInfo("A_Normal_coordinate", this.aNormalCoordinate);
      info.putInfo("S_Normal_coordinate", this.sNormalCoordinate);
      info.putInfo("top_left_hand_corner_R_location", this.topLeftRLocation);
      info.putInfo("top_left_hand_corner_A_location", this.topLeftALocation);
      info.putInfo("top_left_hand_corner_S_location", this.topLeftSLocation);
      info.putInfo("top_right_hand_corner_R_location", this.topRightRLocation);
      info.putInfo("top_right_hand_corner_A_location", this.topRightALocation);
      info.putInfo("top_right_hand_corner_S_location", this.topRightSLocation);
      info.putInfo("bottom_right_hand_corner_R_location", this.bottomRightRLocation);
      info.putInfo("bottom_right_hand_corner_A_location", this.bottomRightALocation);
      info.putInfo("bottom_right_hand_corner_S_location", this.bottomRightSLocation);
      // Echo time, echo number and the three pixel-data sizes come last.
      info.putInfo("echo_time", this.echoTime);
      info.putInfo("echo_number", this.echoNumber);
      info.putInfo("pixel_data_size_as_stored", this.pixelDataSizeAsStored);
      info.putInfo("compressed_pixel_data_size_compressed", this.compressedPixelDataSize);
      info.putInfo("pixel_data_size_uncompressed", this.pixelDataSizeUncompressed);
      // The list is complete here; an InfoListException from any putInfo call stops the method
      // before this return.
      return info;
   }

   /**
    * Returns a String representation of this object.
    */
   @Override
   public String toString()
   {
      // Builds one line per field, each a two-space indent, a label, " = ", the value and
      // Startup.NEW_LINE, in file order. StringBuilder prints primitives in Java's default form
      // and objects through toString, with a null reference printed as "null". Unlike toInfoList
      // it includes the study and series numbers, but, like it, leaves out the two sequence enums.
      StringBuilder s = new StringBuilder("Image Header:" + Startup.NEW_LINE)
         .append("  Image suite ID = ").append(this.imageSuiteId).append(Startup.NEW_LINE)
         .append("  Image study number = ").append(this.imageStudyNumber).append(Startup.NEW_LINE)
         .append("  Image series number = ").append(this.imageSeriesNumber).append(Startup.NEW_LINE)
         .append("  Image number = ").append(this.imageNumber).append(Startup.NEW_LINE)
         .append("  Allocated Image date/time = ").append(this.allocatedImageDateTime).append(Startup.NEW_LINE)
         .append("  Actual Image date/time = ").append(this.actualImageDateTime).append(Startup.NEW_LINE)
         .append("  Total scan time = ").append(this.totalScanTime).append(Startup.NEW_LINE)
         .append("  Slice thickness = ").append(this.sliceThickness).append(Startup.NEW_LINE)
         .append("  Matrix in the x-direction = ").append(this.matrixX).append(Startup.NEW_LINE)
         .append("  Matrix in the y-direction = ").append(this.matrixY).append(Startup.NEW_LINE)
         .append("  Field of view in the x-direction = ").append(this.fovX).append(Startup.NEW_LINE)
         .append("  Field of view in the y-direction = ").append(this.fovY).append(Startup.NEW_LINE)
         .append("  Image dimension in the x-direction = ").append(this.imageDimensionX).append(Startup.NEW_LINE)
         .append("  Image dimension in the y-direction = ").append(this.imageDimensionY).append(Startup.NEW_LINE)
         .append("  Pixel size in the x-direction = ").append(this.pixelSizeX).append(Startup.NEW_LINE)
         .append("  Pixel size in the y-direction = ").append(this.pixelSizeY).append(Startup.NEW_LINE)
         .append("  IV contrast agent used = ").append(this.ivContrastAgentUsed).append(Startup.NEW_LINE)
         .append("  Oral contrast agent used = ").append(this.oralContrastAgentUsed).append(Startup.NEW_LINE)
         .append("  Image contrast mode = ").append(this.imageContrastMode).append(Startup.NEW_LINE)
         .append("  Series this image was prescribed from = ").append(this.seriesPrescribedFrom).append(Startup.NEW_LINE)
         .append("  Image this image was prescribed from = ").append(this.imagePrescribedFrom).append(Startup.NEW_LINE)
         .append("  Screen format = ").append(this.screenFormat).append(Startup.NEW_LINE)
         .append("  Plane type of this image = ").append(this.planeType).append(Startup.NEW_LINE)
         .append("  Scan spacing (in mm) = ").append(this.scanSpacingMm).append(Startup.NEW_LINE)
         .append("  Image compression = ").append(this.imageCompression.toString()).append(Startup.NEW_LINE)
         .append("  Scout type = ").append(this.scoutType).append(Startup.NEW_LINE)
         .append("  RAS letter = ").append(this.rasLetter).append(Startup.NEW_LINE)
         .append("  Image location = ").append(this.imageLocation).append(Startup.NEW_LINE)
         .append("  R center coordinate location = ").append(this.rCenterCoordinate).append(Startup.NEW_LINE)
         .append("  A center coordinate location = ").append(this.aCenterCoordinate).append(Startup.NEW_LINE)
         .append("  S center coordinate location = ").append(this.sCenterCoordinate).append(Startup.NEW_LINE)
         .append("  R Normal coordinate = ").append(this.rNormalCoordinate).append(Startup.NEW_LINE)
         .append("  A Normal coordinate = ").append(this.aNormalCoordinate).append(Startup.NEW_LINE)
         .append("  S Normal coordinate = ").append(this.sNormalCoordinate).append(Startup.NEW_LINE)
         .append("  Top left hand corner R location = ").append(this.topLeftRLocation).append(Startup.NEW_LINE)
         .append("  Top left hand corner A location = ").append(this.topLeftALocation).append(Startup.NEW_LINE)
         .append("  Top left hand corner S location = ").append(this.topLeftSLocation).append(Startup.NEW_LINE)
         .append("  Top right hand corner R location = ").append(this.topRightRLocation).append(Startup.NEW_LINE)
         .append("  Top right hand corner A location = ").append(this.topRightALocation).append(Startup.NEW_LINE)
         .append("  Top right hand corner S location = ").append(this.topRightSLocation).append(Startup.NEW_LINE)
         .append("  Bottom right hand corner R location = ").append(this.bottomRightRLocation).append(Startup.NEW_LINE)
         .append("  Bottom right hand corner A location = ").append(this.bottomRightALocation).append(Startup.NEW_LINE)
         .append("  Bottom right hand corner S location = ").append(this.bottomRightSLocation).append(Startup.NEW_LINE)
         .append("  Foreign image revision = ").append(this.foreignImageRevision).append(Startup.NEW_LINE)
         .append("  Repetition time = ").append(this.repetitionTime).append(Startup.NEW_LINE)
         .append("  Inversion time = ").append(this.inversionTime).append(Startup.NEW_LINE)
         .append("  Echo time = ").append(this.echoTime).append(Startup.NEW_LINE)
         .append("  Echo time 2 = ").append(this.echoTime2).append(Startup.NEW_LINE)
         .append("  Number of echoes = ").append(this.numberOfEchoes).append(Startup.NEW_LINE)
         .append("  Echo number = ").append(this.echoNumber).append(Startup.NEW_LINE)
         .append("  Table delta = ").append(this.tableDelta).append(Startup.NEW_LINE)
         .append("  Number of excitations = ").append(this.numberOfExcitations).append(Startup.NEW_LINE)
         .append("  Contiguous slices = ").append(this.contiguousSlices).append(Startup.NEW_LINE)
         .append("  Cardiac heart rate = ").append(this.cardiacHeartRate).append(Startup.NEW_LINE)
         .append("  Delay after trigger = ").append(this.delayAfterTrigger).append(Startup.NEW_LINE)
         .append("  Average SAR = ").append(this.averageSar).append(Startup.NEW_LINE)
         .append("  Peak SAR = ").append(this.peakSar).append(Startup.NEW_LINE)
         .append("  SAR monitored = ").append(this.sarMonitored).append(Startup.NEW_LINE)
         .append("  Trigger window = ").append(this.triggerWindow).append(Startup.NEW_LINE)
         .append("  Cardiac TR = ").append(this.cardiacTr).append(Startup.NEW_LINE)
         .append("  Images per cardiac cycle = ").append(this.imagesPerCardiacCycle).append(Startup.NEW_LINE)
         .append("  Transmitter gain = ").append(this.transmitterGain).append(Startup.NEW_LINE)
         .append("  Attenuator R1 = ").append(this.attenuatorR1).append(Startup.NEW_LINE)
         .append("  Attenuator R2 = ").append(this.attenuatorR2).append(Startup.NEW_LINE)
         .append("  Flip angle = ").append(this.flipAngle).append(Startup.NEW_LINE)
         .append("  Minimum delay after trigger = ").append(this.minimumDelayAfterTrigger).append(Startup.NEW_LINE)
         .append("  Total number of cardiac phases = ").append(this.totalCardiacPhases).append(Startup.NEW_LINE)
         .append("  Frequency phase swapped = ").append(this.frequencyPhaseSwapped).append(Startup.NEW_LINE)
         .append("  Pause interval = ").append(this.pauseInterval).append(Startup.NEW_LINE)
         .append("  Pause time = ").append(this.pauseTime).append(Startup.NEW_LINE)
         .append("  Oblique plane = ").append(this.obliquePlane).append(Startup.NEW_LINE)
         .append("  Image offset = ").append(this.imageOffset).append(Startup.NEW_LINE)
         .append("  Center frequency = ").append(this.centerFrequency).append(Startup.NEW_LINE)
         .append("  Auto center frequency = ").append(this.autoCenterFrequency).append(Startup.NEW_LINE)
         .append("  Auto transmit gain = ").append(this.autoTransmitGain).append(Startup.NEW_LINE)
         .append("  Auto attenuator R1 = ").append(this.autoAttenuatorR1).append(Startup.NEW_LINE)
         .append("  Auto attenuator R2 = ").append(this.autoAttenuatorR2).append(Startup.NEW_LINE)
         .append("  User CV bitmap = ").append(this.userCvBitmap).append(Startup.NEW_LINE)
         .append("  Center frequency method = ").append(this.centerFrequencyMethod).append(Startup.NEW_LINE)
         .append("  Imaging mode = ").append(this.imagingMode).append(Startup.NEW_LINE)
         .append("  Imaging options = ").append(this.imagingOptions).append(Startup.NEW_LINE)
         .append("  Pulse sequence type = ").append(this.pulseSequenceType).append(Startup.NEW_LINE)
         .append("  Pulse sequence mode = ").append(this.pulseSequenceMode).append(Startup.NEW_LINE)
         .append("  Pulse sequence name = ").append(this.pulseSequenceName).append(Startup.NEW_LINE)
         .append("  PSD creation date/time = ").append(this.psdCreationDateTime).append(Startup.NEW_LINE)
         .append("  Pulse sequnce name in PSD = ").append(this.pulseSequenceNameInPsd).append(Startup.NEW_LINE)
         .append("  Coil type = ").append(this.coilType).append(Startup.NEW_LINE)
         .append("  Coil name = ").append(this.coilName).append(Startup.NEW_LINE)
         .append("  Surface coil type = ").append(this.surfaceCoilType).append(Startup.NEW_LINE)
         .append("  Extremity coil = ").append(this.extremityCoil).append(Startup.NEW_LINE)
         .append("  Raw data run number = ").append(this.rawDataRunNumber).append(Startup.NEW_LINE)
         .append("  Calibrated field strength = ").append(this.calibratedFieldStrength).append(Startup.NEW_LINE)
         .append("  Saturation = ").append(this.saturation).append(Startup.NEW_LINE)
         .append("  Variable bandwidth = ").append(this.variableBandwidth).append(Startup.NEW_LINE)
         .append("  Number of slices in scan group = ").append(this.numberOfSlicesInScanGroup).append(Startup.NEW_LINE)
         .append("  Graphically prescribed = ").append(this.graphicallyPrescribed).append(Startup.NEW_LINE)
         .append("  Inter-image location delay = ").append(this.interImageLocationDelay).append(Startup.NEW_LINE)
         .append("  User defined variable 0 = ").append(this.userVariable0).append(Startup.NEW_LINE)
         .append("  User defined variable 1 = ").append(this.userVariable1).append(Startup.NEW_LINE)
         .append("  User defined variable 2 = ").append(this.userVariable2).append(Startup.NEW_LINE)
         .append("  User defined variable 3 = ").append(this.userVariable3).append(Startup.NEW_LINE)
         .append("  User defined variable 4 = ").append(this.userVariable4).append(Startup.NEW_LINE)
         .append("  User defined variable 5 = ").append(this.userVariable5).append(Startup.NEW_LINE)
         .append("  User defined variable 6 = ").append(this.userVariable6).append(Startup.NEW_LINE)
         .append("  User defined variable 7 = ").append(this.userVariable7).append(Startup.NEW_LINE)
         .append("  User defined variable 8 = ").append(this.userVariable8).append(Startup.NEW_LINE)
         .append("  User defined variable 9 = ").append(this.userVariable9).append(Startup.NEW_LINE)
         .append("  User defined variable 10 = ").append(this.userVariable10).append(Startup.NEW_LINE)
         .append("  User defined variable 11 = ").append(this.userVariable11).append(Startup.NEW_LINE)
         .append("  User defined variable 12 = ").append(this.userVariable12).append(Startup.NEW_LINE)
         .append("  User defined variable 13 = ").append(this.userVariable13).append(Startup.NEW_LINE)
         .append("  User defined variable 14 = ").append(this.userVariable14).append(Startup.NEW_LINE)
         .append("  User defined variable 15 = ").append(this.userVariable15).append(Startup.NEW_LINE)
         .append("  User defined variable 16 = ").append(this.userVariable16).append(Startup.NEW_LINE)
         .append("  User defined variable 17 = ").append(this.userVariable17).append(Startup.NEW_LINE)
         .append("  User defined variable 18 = ").append(this.userVariable18).append(Startup.NEW_LINE)
         .append("  User defined variable 19 = ").append(this.userVariable19).append(Startup.NEW_LINE)
         .append("  User defined variable 20 = ").append(this.userVariable20).append(Startup.NEW_LINE)
         .append("  User defined variable 21 = ").append(this.userVariable21).append(Startup.NEW_LINE)
         .append("  User defined variable 22 = ").append(this.userVariable22).append(Startup.NEW_LINE)
         .append("  Projection angle = ").append(this.projectionAngle).append(Startup.NEW_LINE)
         .append("  Concat sat type = ").append(this.concatSatType).append(Startup.NEW_LINE)
         .append("  Image allocation key = ").append(this.imageAllocationKey).append(Startup.NEW_LINE)
         .append("  Last change date/time for this image = ").append(this.lastChangeDateTime).append(Startup.NEW_LINE)
         .append("  Genesis version that created this image = ").append(this.creatingGenesisVersion).append(Startup.NEW_LINE)
         .append("  Current Genesis version = ").append(this.currentGenesisVersion).append(Startup.NEW_LINE)
         .append("  Pixel data size as stored = ").append(this.pixelDataSizeAsStored).append(Startup.NEW_LINE)
         .append("  Compressed pixel data size compressed = ").append(this.compressedPixelDataSize).append(Startup.NEW_LINE)
         .append("  Pixel data size uncompressed = ").append(this.pixelDataSizeUncompressed).append(Startup.NEW_LINE)
         .append("  Sat annotation = ").append(this.satAnnotation).append(Startup.NEW_LINE)
         .append("  Intensity correction = ").append(this.intensityCorrection).append(Startup.NEW_LINE)
         .append("  R sat location = ").append(this.rSatLocation).append(Startup.NEW_LINE)
         .append("  L sat location = ").append(this.lSatLocation).append(Startup.NEW_LINE)
         .append("  A sat location = ").append(this.aSatLocation).append(Startup.NEW_LINE)
         .append("  P sat location = ").append(this.pSatLocation).append(Startup.NEW_LINE)
         .append("  S sat location = ").append(this.sSatLocation).append(Startup.NEW_LINE)
         .append("  I sat location = ").append(this.iSatLocation).append(Startup.NEW_LINE)
         .append("  X sat thickness = ").append(this.xSatThickness).append(Startup.NEW_LINE)
         .append("  Y sat thickness = ").append(this.ySatThickness).append(Startup.NEW_LINE)
         .append("  Z sat thickness = ").append(this.zSatThickness).append(Startup.NEW_LINE)
         .append("  Phase contrast flow axis = ").append(this.phaseContrastFlowAxis).append(Startup.NEW_LINE)
         .append("  Phase contrast velocity encoding = ").append(this.phaseContrastVelocityEncoding).append(Startup.NEW_LINE)
         .append("  Slice thickness disclaimer = ").append(this.sliceThicknessDisclaimer).append(Startup.NEW_LINE)
         .append("  Auto/manual prescan = ").append(this.autoManualPrescan).append(Startup.NEW_LINE)
         .append("  Prescan changes = ").append(this.prescanChanges).append(Startup.NEW_LINE)
         .append("  Image type = ").append(this.imageType).append(Startup.NEW_LINE)
         .append("  Collapse image = ").append(this.collapseImage).append(Startup.NEW_LINE)
         .append("  User defined variable 23 = ").append(this.userVariable23).append(Startup.NEW_LINE)
         .append("  User defined variable 24 = ").append(this.userVariable24).append(Startup.NEW_LINE)
         .append("  Projection algorithm = ").append(this.projectionAlgorithm).append(Startup.NEW_LINE)
         .append("  Projection algorithm name = ").append(this.projectionAlgorithmName).append(Startup.NEW_LINE)
         .append("  X rotation = ").append(this.xRotation).append(Startup.NEW_LINE)
         .append("  Y rotation = ").append(this.yRotation).append(Startup.NEW_LINE)
         .append("  Z rotation = ").append(this.zRotation).append(Startup.NEW_LINE)
         .append("  Threshold min 1 = ").append(this.thresholdMin1).append(Startup.NEW_LINE)
         .append("  Threshold max 1 = ").append(this.thresholdMax1).append(Startup.NEW_LINE)
         .append("  Threshold min 2 = ").append(this.thresholdMin2).append(Startup.NEW_LINE)
         .append("  Threshold max 2 = ").append(this.thresholdMax2).append(Startup.NEW_LINE)
         .append("  Echo train length = ").append(this.echoTrainLength).append(Startup.NEW_LINE)
         .append("  Echo type = ").append(this.echoType).append(Startup.NEW_LINE)
         .append("  Preparatory pulse = ").append(this.preparatoryPulse).append(Startup.NEW_LINE)
         .append("  Cardiac phase number = ").append(this.cardiacPhaseNumber).append(Startup.NEW_LINE)
         .append("  Variable echo = ").append(this.variableEcho).append(Startup.NEW_LINE)
         .append("  Reference image = ").append(this.referenceImage).append(Startup.NEW_LINE)
         .append("  Summary image = ").append(this.summaryImage).append(Startup.NEW_LINE)
         .append("  Default window = ").append(this.defaultWindow).append(Startup.NEW_LINE)
         .append("  Default level = ").append(this.defaultLevel).append(Startup.NEW_LINE)
         .append("  Int slop 1 = ").append(this.intSlop1).append(Startup.NEW_LINE)
         .append("  Int slop 2 = ").append(this.intSlop2).append(Startup.NEW_LINE)
         .append("  Int slop 3 = ").append(this.intSlop3).append(Startup.NEW_LINE)
         .append("  Int slop 4 = ").append(this.intSlop4).append(Startup.NEW_LINE)
         .append("  Int slop 5 = ").append(this.intSlop5).append(Startup.NEW_LINE)
         .append("  Float slop 1 = ").append(this.floatSlop1).append(Startup.NEW_LINE)
         .append("  Float slop 2 = ").append(this.floatSlop2).append(Startup.NEW_LINE)
         .append("  Float slop 3 = ").append(this.floatSlop3).append(Startup.NEW_LINE)
         .append("  Float slop 4 = ").append(this.floatSlop4).append(Startup.NEW_LINE)
         .append("  Float slop 5 = ").append(this.floatSlop5).append(Startup.NEW_LINE)
         .append("  String slop 1 = ").append(this.stringSlop1).append(Startup.NEW_LINE)
         .append("  String slop 2 = ").append(this.stringSlop2).append(Startup.NEW_LINE)
         .append("  Scan acquisition number = ").append(this.scanAcquisitionNumber).append(Startup.NEW_LINE)
         .append("  Magnitude weighting flag = ").append(this.magnitudeWeightingFlag).append(Startup.NEW_LINE)
         .append("  Scale weighted VENC = ").append(this.scaleWeightedVenc).append(Startup.NEW_LINE)
         .append("  GE Image integrity = ").append(this.geImageIntegrity).append(Startup.NEW_LINE)
         .append("  Number of phases = ").append(this.numberOfPhases).append(Startup.NEW_LINE)
         .append("  Frequency direction = ").append(this.frequencyDirection).append(Startup.NEW_LINE)
         .append("  Vacular mode = ").append(this.vacularMode).append(Startup.NEW_LINE);

      // The builder is used once, so each call rebuilds the full text from the current field
      // values.
      return s.toString();
   } // toString()

} // class GenesisImageHeader
