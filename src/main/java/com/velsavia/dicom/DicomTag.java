package com.velsavia.dicom;

import com.velsavia.io.ByteSwap;
import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteOrder;
import java.util.TreeSet;

/**
 * DICOM File Tag.
 */
public class DicomTag implements Comparable {

  // Must be initialised before any of the tag constants, whose constructors add to it.
  private static final TreeSet interned = new TreeSet();

  public static final DicomTag CP_24_4608 = new DicomTag((short) 0x0018, (short) 0x1200);
  public static final DicomTag CP_24_4705 = new DicomTag((short) 0x0018, (short) 0x1261);
  public static final DicomTag CP_24_24600 = new DicomTag((short) 0x0018, (short) 0x6018);
  public static final DicomTag code64_neg23406 = new DicomTag((short) 0x0040, (short) 0xa492);
  public static final DicomTag beamLimitMarker = new DicomTag((short) 0x300a, (short) 0x00b3);
  public static final DicomTag pixelData = new DicomTag((short) 0x7fe0, (short) 0x0010);
  public static final DicomTag Tag_Gm2_Em8192 = new DicomTag((short) 0xfffe, (short) 0xe000);
  public static final DicomTag Tag_Gm2_Em8179 = new DicomTag((short) 0xfffe, (short) 0xe00d);
  public static final DicomTag Tag_Gm2_Em7971 = new DicomTag((short) 0xfffe, (short) 0xe0dd);
  public static final DicomTag Tag_Gm257_E224 = new DicomTag((short) 0xfeff, (short) 0x00e0);
  public static final DicomTag CODE8193_4122 = new DicomTag((short) 0x2001, (short) 0x101a);

  /**
   * A tag is two 16-bit numbers, group then element.
   */
  static final int tagByteCount = 4;

  // Returns the interned instance for the given group and element numbers.
  static DicomTag of(short groupNumber, short elementNumber) {
    // Constructing the tag also interns it when its group and element pair is new. Because of
    // that, floor finds an entry that compares equal, and the call returns that shared instance.
    DicomTag tag = new DicomTag(groupNumber, elementNumber);

    DicomTag interned_tag;
    // Lookups synchronize on the set. The constructor adds to it without this lock.
    synchronized (interned) {
      interned_tag = (DicomTag) interned.floor(tag);
    }

    // All tags obtained here are shared instances, so identity checks such as those in isDelimiter
    // and readBounded work on them.
    return interned_tag;
  }

  private final short group;
  private final short element;

  /**
   * Private Tag constructor.
   *
   * @param groupNumber   the group number.
   * @param elementNumber the element number.
   */
  private DicomTag(short groupNumber, short elementNumber) {

    // The fields must be set before the set lookup below, because the TreeSet orders entries
    // through compareTo.
    this.group = groupNumber;
    this.element = elementNumber;

    // Membership is decided by compareTo, not by identity. The first instance built for a given
    // group and element stays interned. Any later construction with the same pair is not added, so
    // of() never returns that later instance.
    if (!interned.contains(this)) {
      interned.add(this);
    }
  }

  /**
   * Reads from the given input stream to determine the DICOM Tag for this data dictionary.
   *
   * @param in        the input stream.
   * @param byteOrder the byte ordering to be used when reading the tag.
   * @return the DicomTag created.
   * @throws EOFException       if end of file was reached before properly parsing the tag.
   * @throws DicomException     if the next tag was inconsistent in its order, i.e., is less than the previous tag found. This
   *                            will happen for example if we're trying to read a DICOMDIR which contains sub-headers in
   *                            directory records that we don't know about.
   * @throws DicomTruncationException if the stream should be truncated rather than parsing the rest.
   */
  static DicomTag read(PushbackInputStream in, ByteOrder byteOrder)
          throws EOFException,
          DicomTruncationException,
          DicomException {
    return readBounded(in, byteOrder, null, null);
  }

  /**
   * Reads one tag and checks it against optional bounds; a null lowerBound or upperBound disables
   * that bound. read passes null for both, so it never checks order.
   */
  static DicomTag readBounded(PushbackInputStream in, ByteOrder byteOrder, DicomTag lowerBound, DicomTag upperBound)
          throws EOFException,
          DicomTruncationException,
          DicomException {
    short gn, en;

    // An end of file at the group number is rethrown unchanged, so callers can tell a clean end
    // between tags from an error.
    try {
      // Masking and casting back to short keeps all 16 bits. For example, 0xfffe is held as the
      // short -2.
      gn = (short) (Input.UShort(in, byteOrder) & 0xffff);
    } catch (EOFException e) {
      throw e;
    } catch (IOException e) {
      throw new DicomException("I/O error reading DCM Tag: " + e.getMessage());
    }

    // An EOFException here is caught as an IOException, because it is a subclass of it. An end of
    // file between the group and element numbers therefore becomes a DicomException, not an
    // EOFException.
    try {
      en = (short) (Input.UShort(in, byteOrder) & 0xffff);
    } catch (IOException e) {
      throw new DicomException("I/O error reading DCM Tag: " + e.getMessage());
    }

    // looks for overshoot by comparing to lowerBound.
    // (Group number must be even - private ones seem to be in an arbitrary order).
    DicomTag tag = of(gn, en);
    // The tag is treated as an overshoot when it is at or below lowerBound, or above upperBound.
    // The second half of the test stops the check only when lowerBound has an odd group and its
    // group's low byte is not above gn. gn is a signed short here, so groups from 0x8000 upward
    // compare as negative.
    if (((lowerBound != null && lowerBound.compareTo(tag) >= 0) || (upperBound != null && tag.compareTo(upperBound) > 0)) &&
            (lowerBound == null || (lowerBound.getGroup() & 1) != 1 || ((lowerBound.getGroup() & 0xff) > gn))) {
      // A zero tag (0x0000, 0x0000) right after pixel data means the rest of the stream is to be
      // dropped. This check comes before the pushback, so those four bytes stay consumed.
      if (lowerBound != null &&
              lowerBound == pixelData &&
              gn == 0 && en == 0) {
        throw new DicomTruncationException("tag " + tag.toString() + " found after pixel data; truncating");
      }

      // The halves are built most significant byte first and then passed through ByteSwap with the
      // stream's order, so that unreading them gives back the bytes as they were read.
      byte[] gnbytes = {
              (byte) ((gn >> 8) & 0xff),
              (byte) (gn & 0xff)
      };
      byte[] enbytes = {
              (byte) ((en >> 8) & 0xff),
              (byte) (en & 0xff)
      };
      ByteSwap.swapBytes(gnbytes, byteOrder);
      ByteSwap.swapBytes(enbytes, byteOrder);

      try {
        // Element bytes are unread before group bytes so the group comes out first on the next
        // read. The stream's pushback buffer must hold at least 4 bytes, or unread fails and is
        // reported as a DicomException.
        in.unread(enbytes);
        in.unread(gnbytes);
      } catch (IOException e) {
        throw new DicomException("unexpected I/O error during pushback UShort: " + e.getMessage());
      }

      // The out-of-order test runs after the pushback, so a caller that catches this exception
      // finds the tag still unread in the stream.
      if (lowerBound != null && lowerBound.compareTo(tag) >= 0) {
        throw new DicomException("element out of order");
      }
      // Going past upperBound is reported as truncation rather than an error, and the tag bytes
      // are left in the stream.
      if (upperBound != null && tag.compareTo(upperBound) > 0) {
        throw new DicomTruncationException("stop-afer-tag exceeded");
      }
    }

    return tag;
  } // readBounded(PushbackInputStream, ByteOrder, DicomTag, DicomTag)

  /**
   * Gets a DICOM tag from an array of bytes.
   * The individual bytes of the tag must be in file order according to the byteOrder
   * parameter, with an increasing memory address order.
   *
   * @param b         the array of bytes.   The first 4 bytes are used to construct the DicomTag.
   * @param byteOrder the byte order used in the byte array.
   * @return the DicomTag.
   * @throws DicomException if the byte array cannot be parsed to build the DicomTag, for example, if it has fewer than 4 elements.
   */
  static DicomTag fromBytes(byte[] b, ByteOrder byteOrder)
          throws DicomException {
    // Only the first 4 bytes are read; any bytes after them are ignored.
    if (b.length < 4)
      throw new DicomException("cannot make a Tag from " + b.length + " bytes");
    byte[] bb = new byte[2];
    bb[0] = b[0];
    bb[1] = b[1];
    // Each half is decoded in the given order. For example, little-endian bytes 08 00 16 00 give
    // group 0x0008 and element 0x0016.
    short gn = (short) (ByteSwap.UShort(bb, byteOrder) & 0xffff);
    bb[0] = b[2];
    bb[1] = b[3];
    short en = (short) (ByteSwap.UShort(bb, byteOrder) & 0xffff);
    return of(gn, en);
  }

  /**
   * Gets a DicomTag from a String.
   * The String must be in the standard format:<br />
   * &lt;0x&lt;groupnumber&gt;, 0x&lt;elementnumber&gt;&gt;
   * with the Tag's group and elements written as 4 digit hex numbers.
   *
   * @param s the string form of the Tag.
   * @return the DicomTag.
   * @throws InstantiationException if the string cannot be parsed in the standard form.
   */
  static DicomTag parse(String s)
          throws InstantiationException {
    // Expects the form written by toString, for example "<0x0008, 0x0016>". The group digits run
    // from after "<0x" up to ", 0x". The element digits run from 4 characters after that up to the
    // first '>'.
    int groupStart = s.indexOf("<0x");
    int elementStart = s.indexOf(", 0x");
    int end = s.indexOf(">");
    // The markers must appear in this order. Otherwise the substrings below would be empty or
    // reversed.
    if (groupStart < 0 || elementStart <= groupStart || end <= elementStart)
      throw new InstantiationException("couldn't get Tag from " + s);

    // Text that is not hex makes parseInt throw NumberFormatException, which is not converted to
    // InstantiationException. Values above 0xffff are cut to their low 16 bits.
    return of((short) (Integer.parseInt(s.substring(groupStart + "<0x".length(), elementStart), 16) & 0xffff),
            (short) (Integer.parseInt(s.substring(elementStart + 4, end), 16) & 0xffff));
  } // parse()

  /**
   * Writes a DICOM Tag to an OutputStream with the byte order given by a UID.
   *
   * @param out       the OutputStream.
   * @param outputUid the UID that supplies the byte order in which the tag is to be written.
   * @return the number of bytes written.
   * @throws IOException if an I/O error occurs whilst writing the tag.
   */
  long write(OutputStream out, Uid outputUid)
          throws IOException {
    // Only the byte order of the UID is used here.
    return this.write(out, outputUid.getByteOrder());

  } // write(OutputStream, Uid)

  /**
   * Writes a DICOM Tag to an OutputStream with the given byte order.
   *
   * @param out       the OutputStream.
   * @param byteOrder the byte order in which the tag is to be written.
   * @return the number of bytes written.
   * @throws IOException if an I/O error occurs whilst writing the tag.
   */
  long write(OutputStream out, ByteOrder byteOrder)
          throws IOException {
    // Group is written before element, and the result is the sum of bytes from the two writes.
    return Output.UShort(group, out, byteOrder) +
            Output.UShort(element, out, byteOrder);

  } // write(OutputStream, ByteOrder)

  /**
   * Gets the group number from the DICOM Tag.
   *
   * @return the group number.
   */
  int getGroup() {
    // The mask undoes sign extension: a stored group of 0xfffe is returned as 65534, not -2.
    return ((int) group) & 0xffff;
  }

  /**
   * Gets the element number from the DICOM Tag.
   *
   * @return the element number.
   */
  int getElement() {
    return ((int) element) & 0xffff;
  }

  /**
   * Tests whether this DicomTag contains a delimiter.
   *
   * @return <code>true</code> if this DicomTag contains a delimiter, otherwise <code>false</code>.
   */
  boolean isDelimiter() {
    // This compares by identity, so it is true only for the interned constant instances.
    return this == Tag_Gm2_Em8192 || this == Tag_Gm257_E224 || this == Tag_Gm2_Em8179 || this == Tag_Gm2_Em7971;
  }

  @Override
  public int hashCode() {
    // Group goes in the high 16 bits and element in the low 16 bits. For example, (0x7fe0, 0x0010)
    // hashes to 0x7fe00010, so distinct tags never share a hash.
    int h = (((int) group) & 0xffff) << 16;
    h |= ((int) element) & 0xffff;

    return h;
  }

  /**
   * Compares this DicomTag with another.  For the comparison, group number takes precedence.
   *
   * @param o the Object to compare to.
   * @return a negative number, zero or a positive number as this DicomTag is less than, equal to, or greater than the <code>o</code> argument.
   * @throws ClassCastException if <code>o</code> is not a Tag.
   */
  @Override
  public int compareTo(Object o)
          throws ClassCastException {
    DicomTag b = (DicomTag) o;
    // Both fields are compared as unsigned values from 0 to 0xffff, so the difference always fits
    // in an int without overflow. Group 0xfffe therefore sorts after 0x7fe0.
    return this.group == b.group ?
            (this.element & 0xffff) - (b.element & 0xffff) :
            (this.group & 0xffff) - (b.group & 0xffff);
  } // compareTo()

  /**
   * Return String representation of this Tag, in the form &lt;0x&lt;group&gt;, 0x&lt;element&gt;&gt;.
   *
   * @see #parse
   */
  @Override
  public String toString() {
    return "<" + DicomTag.toHexString(group) + ", " + DicomTag.toHexString(element) + ">";

  } // toString()

  /**
   * Formats a DICOM Tag group or element as a hex string.
   *
   * @param v the short DICOM Tag group or element.
   * @return the 4 digit hex tag group/element, preceded by 0x.
   */
  static String toHexString(short v) {
    // The mask keeps negative shorts from producing a "-" sign. For example, (short) 0xfffe
    // becomes "0xfffe".
    return toHexString(v & 0xffff);
  }

  /**
   * Encodes a number as a four digit hex string.
   *
   * @param i the number to be encoded, normally 0 to 0xffff
   * @return a four digit hex string, preceded by 0x
   */
  static String toHexString(int i) {
    // Pads to four digits, for example 0x10 gives "0x0010". Input longer than four hex digits goes
    // to the default branch.
    String hexstring = Integer.toString(i, 16);  //hex digits, probably too short
    // pad with leading zeros, with 0x notation
    switch (4 - hexstring.length()) {
      case 0:
        return "0x" + hexstring;
      case 1:
        return "0x0" + hexstring;
      case 2:
        return "0x00" + hexstring;
      case 3:
        return "0x000" + hexstring;
      default:
        return "0x0000" + hexstring;
    }
  }

  /**
   * DICOM command group length tag.
   */
  public static final DicomTag commandGroupLength = new DicomTag((short) 0x0000, (short) 0x0000);

  /**
   * DICOM command length to end tag.
   */
  public static final DicomTag commandLengthToEnd = new DicomTag((short) 0x0000, (short) 0x0001);

  /**
   * DICOM command affected SOP class UID tag.
   */
  public static final DicomTag commandAffectedSopClass = new DicomTag((short) 0x0000, (short) 0x0002);

  /**
   * DICOM command requested SOP class UID tag.
   */
  public static final DicomTag commandRequestedSopClass = new DicomTag((short) 0x0000, (short) 0x0003);

  /**
   * DICOM command message identifier tag.
   */
  public static final DicomTag commandMessageId = new DicomTag((short) 0x0000, (short) 0x0010);

  /**
   * DICOM command priority tag.
   */
  public static final DicomTag commandPriority = new DicomTag((short) 0x0000, (short) 0x0100);

  /**
   * DICOM command data set type tag.
   */
  public static final DicomTag commandDataSetType = new DicomTag((short) 0x0000, (short) 0x0110);

  /**
   * DICOM command status tag.
   */
  public static final DicomTag commandStatus = new DicomTag((short) 0x0000, (short) 0x0120);

  /**
   * DICOM command affected SOP instance UID tag.
   */
  public static final DicomTag commandAffectedSopInstance = new DicomTag((short) 0x0000, (short) 0x0200);

  /**
   * DICOM command requested SOP instance UID tag.
   */
  public static final DicomTag commandRequestedSopInstance = new DicomTag((short) 0x0000, (short) 0x0300);

  /**
   * DICOM command move destination tag.
   */
  public static final DicomTag commandMoveDestination = new DicomTag((short) 0x0000, (short) 0x0400);

  /**
   * DICOM command response status tag.
   */
  public static final DicomTag commandResponseStatus = new DicomTag((short) 0x0000, (short) 0x0600);

  /**
   * DICOM command error comment tag.
   */
  public static final DicomTag commandErrorComment = new DicomTag((short) 0x0000, (short) 0x0700);

  /**
   * DICOM command error ID tag.
   */
  public static final DicomTag commandErrorId = new DicomTag((short) 0x0000, (short) 0x0800);

  /**
   * DICOM command attribute list tag.
   */
  public static final DicomTag commandAttributeList = new DicomTag((short) 0x0000, (short) 0x0850);

  /**
   * DICOM command number of remaining sub-operations tag.
   */
  public static final DicomTag commandNumberOfRemaining = new DicomTag((short) 0x0000, (short) 0x0860);

  /**
   * DICOM file meta information group length tag.
   */
  public static final DicomTag fileMetaInformationGroupLength = new DicomTag((short) 0x0000, (short) 0x0900);

  /**
   * DICOM file meta information version tag.
   */
  public static final DicomTag fileMetaInformationVersion = new DicomTag((short) 0x0000, (short) 0x0901);

  /**
   * DICOM media storage SOP class UID tag.
   */
  public static final DicomTag mediaStorageSopClass = new DicomTag((short) 0x0000, (short) 0x0902);

  /**
   * DICOM media storage SOP instance UID tag.
   */
  public static final DicomTag mediaStorageSopInstance = new DicomTag((short) 0x0000, (short) 0x0903);

  /**
   * DICOM transfer syntax tag.
   */
  public static final DicomTag transferSyntax = new DicomTag((short) 0x0000, (short) 0x1000);

  /**
   * DICOM implementation class UID tag.
   */
  public static final DicomTag implementationClassUid = new DicomTag((short) 0x0000, (short) 0x1001);

  /**
   * DICOM implementation version name tag.
   */
  public static final DicomTag implementationVersionName = new DicomTag((short) 0x0000, (short) 0x1002);

  /**
   * DICOM source application entity title tag.
   */
  public static final DicomTag sourceApplicationEntityTitle = new DicomTag((short) 0x0000, (short) 0x1005);

  /**
   * DICOM private information creator tag.
   */
  public static final DicomTag privateInformationCreator = new DicomTag((short) 0x0000, (short) 0x1008);

  /**
   * DICOM identifying group length tag.
   */
  public static final DicomTag identifyingGroupLength = new DicomTag((short) 0x0000, (short) 0x1020);

  /**
   * DICOM patient identifying group tag.
   */
  public static final DicomTag patientIdentifyingGroup = new DicomTag((short) 0x0000, (short) 0x1021);

  /**
   * DICOM patient sex tag.
   */
  public static final DicomTag patientSex = new DicomTag((short) 0x0000, (short) 0x1022);
  /**
   * DICOM patient age tag.
   */
  public static final DicomTag patientAge = new DicomTag((short) 0x0000, (short) 0x1023);

  /**
   * DICOM study date tag, from patient identifying group.
   */
  public static final DicomTag studyDate = new DicomTag((short) 0x0000, (short) 0x1030);

  /**
   * DICOM study time tag, from patient identifying group.
   */
  public static final DicomTag studyTime = new DicomTag((short) 0x0000, (short) 0x1031);

  /**
   * DICOM group length group 10 tag.
   */
  public static final DicomTag groupLengthGroup10 = new DicomTag((short) 0x0000, (short) 0x4000);

  /**
   * DICOM patient name tag, patient identifying group.
   */
  public static final DicomTag patientName = new DicomTag((short) 0x0000, (short) 0x4010);

  /**
   * DICOM patient ID tag, patient identifying group.
   */
  public static final DicomTag patientId = new DicomTag((short) 0x0000, (short) 0x5010);

  /**
   * DICOM patient birth date tag, patient identifying group.
   */
  public static final DicomTag patientBirthDate = new DicomTag((short) 0x0000, (short) 0x5020);

  /**
   * DICOM patient birth time tag, patient identifying group.
   */
  public static final DicomTag patientBirthTime = new DicomTag((short) 0x0000, (short) 0x5110);

  /**
   * DICOM patient size tag, patient identifying group.
   */
  public static final DicomTag patientSize = new DicomTag((short) 0x0000, (short) 0x5120);

  /**
   * DICOM patient weight tag, patient identifying group.
   */
  public static final DicomTag patientWeight = new DicomTag((short) 0x0000, (short) 0x5130);

  /**
   * DICOM patient address tag, patient identifying group.
   */
  public static final DicomTag patientAddress = new DicomTag((short) 0x0000, (short) 0x5140);

  /**
   * DICOM patient mother's maiden name tag, patient identifying group.
   */
  public static final DicomTag patientMotherMaidenName = new DicomTag((short) 0x0000, (short) 0x5150);

  /**
   * DICOM patient comments tag, patient identifying group.
   */
  public static final DicomTag patientComments = new DicomTag((short) 0x0000, (short) 0x5160);

  /**
   * DICOM patient organ ID tag, patient identifying group.
   */
  public static final DicomTag patientOrganId = new DicomTag((short) 0x0000, (short) 0x5170);

  /**
   * DICOM patient study visit tag, patient identifying group.
   */
  public static final DicomTag patientStudyVisit = new DicomTag((short) 0x0000, (short) 0x5180);

  /**
   * DICOM patient occupation tag, patient identifying group.
   */
  public static final DicomTag patientOccupation = new DicomTag((short) 0x0000, (short) 0x5190);

  /**
   * DICOM patient additional history tag, patient identifying group.
   */
  public static final DicomTag patientAdditionalHistory = new DicomTag((short) 0x0000, (short) 0x51a0);

  /**
   * DICOM patient species description tag, patient identifying group.
   */
  public static final DicomTag patientSpeciesDescription = new DicomTag((short) 0x0000, (short) 0x51b0);

  // group 0x0002

  /**
   * DICOM record group length tag.
   */
  public static final DicomTag recordGroupLength = new DicomTag((short) 0x0002, (short) 0x0000);

  /**
   * DICOM record-specific character set tag.
   */
  public static final DicomTag recordSpecificCharacterSet = new DicomTag((short) 0x0002, (short) 0x0001);

  /**
   * DICOM record-length offset tag.
   */
  public static final DicomTag recordLengthOffset = new DicomTag((short) 0x0002, (short) 0x0002);

  /**
   * DICOM record descriptor tag.
   */
  public static final DicomTag recordDescriptor = new DicomTag((short) 0x0002, (short) 0x0003);

  /**
   * DICOM record instance number tag.
   */
  public static final DicomTag recordInstanceNumber = new DicomTag((short) 0x0002, (short) 0x0010);

  /**
   * DICOM record sequence number tag.
   */
  public static final DicomTag recordSequenceNumber = new DicomTag((short) 0x0002, (short) 0x0012);

  /**
   * DICOM record item number tag.
   */
  public static final DicomTag recordItemNumber = new DicomTag((short) 0x0002, (short) 0x0013);

  /**
   * DICOM record type index tag.
   */
  public static final DicomTag recordTypeIndex = new DicomTag((short) 0x0002, (short) 0x0016);

  /**
   * DICOM record link pointer tag.
   */
  public static final DicomTag recordLinkPointer = new DicomTag((short) 0x0002, (short) 0x0100);

  /**
   * DICOM record offset reference tag.
   */
  public static final DicomTag recordOffsetReference = new DicomTag((short) 0x0002, (short) 0x0102);

  // group 0x0004

  /**
   * DICOM directory group length tag.
   */
  public static final DicomTag directoryGroupLength = new DicomTag((short) 0x0004, (short) 0x1130);

  /**
   * DICOM directory record sequence tag.
   */
  public static final DicomTag directoryRecordSequence = new DicomTag((short) 0x0004, (short) 0x1141);

  /**
   * DICOM directory record offset tag.
   */
  public static final DicomTag directoryRecordOffset = new DicomTag((short) 0x0004, (short) 0x1142);

  /**
   * DICOM directory file set ID tag.
   */
  public static final DicomTag directoryFileSetId = new DicomTag((short) 0x0004, (short) 0x1200);

  /**
   * DICOM directory file set consistency tag.
   */
  public static final DicomTag directoryFileSetConsistency = new DicomTag((short) 0x0004, (short) 0x1202);

  /**
   * DICOM directory root directory entity tag.
   */
  public static final DicomTag directoryRootDirectoryEntity = new DicomTag((short) 0x0004, (short) 0x1212);

  /**
   * DICOM directory private descriptor tag.
   */
  public static final DicomTag directoryPrivateDescriptor = new DicomTag((short) 0x0004, (short) 0x1220);

  /**
   * DICOM directory study record tag.
   */
  public static final DicomTag directoryStudyRecord = new DicomTag((short) 0x0004, (short) 0x1400);

  /**
   * DICOM directory series record tag.
   */
  public static final DicomTag directorySeriesRecord = new DicomTag((short) 0x0004, (short) 0x1410);

  /**
   * DICOM directory image record tag.
   */
  public static final DicomTag directoryImageRecord = new DicomTag((short) 0x0004, (short) 0x1420);

  /**
   * DICOM directory overlay record tag.
   */
  public static final DicomTag directoryOverlayRecord = new DicomTag((short) 0x0004, (short) 0x1430);

  /**
   * DICOM directory modality record tag.
   */
  public static final DicomTag directoryModalityRecord = new DicomTag((short) 0x0004, (short) 0x1432);

  /**
   * DICOM directory private record tag.
   */
  public static final DicomTag directoryPrivateRecord = new DicomTag((short) 0x0004, (short) 0x1500);

  /**
   * DICOM directory file path tag.
   */
  public static final DicomTag directoryFilePath = new DicomTag((short) 0x0004, (short) 0x1504);

  /**
   * DICOM directory file ID tag.
   */
  public static final DicomTag directoryFileId = new DicomTag((short) 0x0004, (short) 0x1510);

  /**
   * DICOM directory referenced SOP class ID tag.
   */
  public static final DicomTag directoryReferencedSopClass = new DicomTag((short) 0x0004, (short) 0x1511);

  /**
   * DICOM directory referenced SOP instance ID tag.
   */
  public static final DicomTag directoryReferencedSopInstance = new DicomTag((short) 0x0004, (short) 0x1512);

  /**
   * DICOM directory referenced transfer syntax tag.
   */
  public static final DicomTag directoryReferencedTransfer = new DicomTag((short) 0x0004, (short) 0x151a);

  /**
   * DICOM directory offset table tag.
   */
  public static final DicomTag directoryOffsetTable = new DicomTag((short) 0x0004, (short) 0x1600);

  // group 0x0008

  /**
   * DICOM identifying group length tag, group 8.
   */
  public static final DicomTag identifyingGroupLengthGroup8 = new DicomTag((short) 0x0008, (short) 0x0000);

  /**
   * DICOM specific character set tag.
   */
  public static final DicomTag specificCharacterSet = new DicomTag((short) 0x0008, (short) 0x0001);

  /**
   * DICOM language code sequence tag.
   */
  public static final DicomTag languageCodeSequence = new DicomTag((short) 0x0008, (short) 0x0005);

  /**
   * DICOM image type tag.
   */
  public static final DicomTag imageType = new DicomTag((short) 0x0008, (short) 0x0008);

  /**
   * DICOM recognition code tag.
   */
  public static final DicomTag recognitionCode = new DicomTag((short) 0x0008, (short) 0x0010);

  /**
   * DICOM instance creation date tag.
   */
  public static final DicomTag instanceCreationDate = new DicomTag((short) 0x0008, (short) 0x0012);
  /**
   * DICOM instance creation time tag.
   */
  public static final DicomTag instanceCreationTime = new DicomTag((short) 0x0008, (short) 0x0013);

  /**
   * DICOM instance creator UID tag.
   */
  public static final DicomTag instanceCreatorUid = new DicomTag((short) 0x0008, (short) 0x0014);

  /**
   * DICOM SOP class UID tag.
   */
  public static final DicomTag sopClassUid = new DicomTag((short) 0x0008, (short) 0x0016);

  /**
   * DICOM SOP instance UID tag.
   */
  public static final DicomTag sopInstanceUid = new DicomTag((short) 0x0008, (short) 0x0018);

  /**
   * DICOM study date stamp tag.
   */
  public static final DicomTag studyDateStamp = new DicomTag((short) 0x0008, (short) 0x001a);
  /**
   * DICOM series date stamp tag.
   */
  public static final DicomTag seriesDateStamp = new DicomTag((short) 0x0008, (short) 0x001b);
  /**
   * DICOM acquisition date stamp tag.
   */
  public static final DicomTag acquisitionDateStamp = new DicomTag((short) 0x0008, (short) 0x0020);
  /**
   * DICOM content date stamp tag.
   */
  public static final DicomTag contentDateStamp = new DicomTag((short) 0x0008, (short) 0x0021);
  /**
   * DICOM overlay date stamp tag.
   */
  public static final DicomTag overlayDateStamp = new DicomTag((short) 0x0008, (short) 0x0022);
  /**
   * DICOM curve date stamp tag.
   */
  public static final DicomTag curveDateStamp = new DicomTag((short) 0x0008, (short) 0x0023);
  /**
   * DICOM acquisition date-time tag.
   */
  public static final DicomTag acquisitionDatetime = new DicomTag((short) 0x0008, (short) 0x0024);

  /**
   * DICOM overlay date-time tag.
   */
  public static final DicomTag overlayDatetime = new DicomTag((short) 0x0008, (short) 0x0025);

  /**
   * DICOM modality date stamp tag.
   */
  public static final DicomTag modalityDateStamp = new DicomTag((short) 0x0008, (short) 0x002a);

  /**
   * DICOM study ID tag.
   */
  public static final DicomTag studyId = new DicomTag((short) 0x0008, (short) 0x0030);
  /**
   * DICOM series number tag.
   */
  public static final DicomTag seriesNumber = new DicomTag((short) 0x0008, (short) 0x0031);
  /**
   * DICOM acquisition number tag.
   */
  public static final DicomTag acquisitionNumber = new DicomTag((short) 0x0008, (short) 0x0032);
  /**
   * DICOM instance number tag.
   */
  public static final DicomTag instanceNumber = new DicomTag((short) 0x0008, (short) 0x0033);
  /**
   * DICOM item number tag.
   */
  public static final DicomTag itemNumber = new DicomTag((short) 0x0008, (short) 0x0034);
  /**
   * DICOM patient orientation tag.
   */
  public static final DicomTag patientOrientation = new DicomTag((short) 0x0008, (short) 0x0035);

  /**
   * DICOM image comments tag.
   */
  public static final DicomTag imageComments = new DicomTag((short) 0x0008, (short) 0x0040);
  /**
   * DICOM image date tag.
   */
  public static final DicomTag imageDate = new DicomTag((short) 0x0008, (short) 0x0041);
  /**
   * DICOM image time tag.
   */
  public static final DicomTag imageTime = new DicomTag((short) 0x0008, (short) 0x0042);

  /**
   * DICOM referenced study component tag.
   */
  public static final DicomTag referencedStudyComponent = new DicomTag((short) 0x0008, (short) 0x0050);

  /**
   * DICOM source image sequence tag.
   */
  public static final DicomTag sourceImageSequence = new DicomTag((short) 0x0008, (short) 0x0052);

  /**
   * DICOM referenced frame number tag.
   */
  public static final DicomTag referencedFrameNumber = new DicomTag((short) 0x0008, (short) 0x0054);

  /**
   * DICOM referenced performed procedure step tag.
   */
  public static final DicomTag referencedPerformedProcedureStep = new DicomTag((short) 0x0008, (short) 0x0056);

  /**
   * DICOM referenced series sequence tag.
   */
  public static final DicomTag referencedSeriesSequence = new DicomTag((short) 0x0008, (short) 0x0058);

  /**
   * DICOM referenced lossy image compression tag.
   */
  public static final DicomTag referencedLossyImageCompression = new DicomTag((short) 0x0008, (short) 0x0060);
  /**
   * DICOM derivation description tag.
   */
  public static final DicomTag derivationDescription = new DicomTag((short) 0x0008, (short) 0x0061);
  /**
   * DICOM source image sequence tag, derivation group.
   */
  public static final DicomTag sourceImageSequenceDerivation = new DicomTag((short) 0x0008, (short) 0x0062);

  /**
   * DICOM reference SOP class UID tag.
   */
  public static final DicomTag referenceSopClassUid = new DicomTag((short) 0x0008, (short) 0x0064);
  /**
   * DICOM reference SOP instance UID tag.
   */
  public static final DicomTag referenceSopInstanceUid = new DicomTag((short) 0x0008, (short) 0x0068);
  /**
   * DICOM study UID code sequence tag.
   */
  public static final DicomTag studyUidCodeSequence = new DicomTag((short) 0x0008, (short) 0x0070);

  /**
   * DICOM modality tag.
   */
  public static final DicomTag modality = new DicomTag((short) 0x0008, (short) 0x0080);
  /**
   * DICOM modality subtype tag.
   */
  public static final DicomTag modalitySubtype = new DicomTag((short) 0x0008, (short) 0x0081);
  /**
   * DICOM series type tag.
   */
  public static final DicomTag seriesType = new DicomTag((short) 0x0008, (short) 0x0082);

  /**
   * DICOM manufacturer tag.
   */
  public static final DicomTag manufacturer = new DicomTag((short) 0x0008, (short) 0x0090);
  /**
   * DICOM institution name tag.
   */
  public static final DicomTag institutionName = new DicomTag((short) 0x0008, (short) 0x0092);
  /**
   * DICOM institution address tag.
   */
  public static final DicomTag institutionAddress = new DicomTag((short) 0x0008, (short) 0x0094);

  /**
   * DICOM station name tag.
   */
  public static final DicomTag stationName = new DicomTag((short) 0x0008, (short) 0x0096);
  /**
   * DICOM study description tag.
   */
  public static final DicomTag studyDescription = new DicomTag((short) 0x0008, (short) 0x0100);
  /**
   * DICOM series description tag.
   */
  public static final DicomTag seriesDescription = new DicomTag((short) 0x0008, (short) 0x0102);
  /**
   * DICOM institutional department name tag.
   */
  public static final DicomTag institutionalDepartmentName = new DicomTag((short) 0x0008, (short) 0x0103);
  /**
   * DICOM physician of record tag.
   */
  public static final DicomTag physicianOfRecord = new DicomTag((short) 0x0008, (short) 0x0104);
  /**
   * DICOM performing physician's name tag.
   */
  public static final DicomTag performingPhysicianName = new DicomTag((short) 0x0008, (short) 0x0105);
  /**
   * DICOM physician reading study tag.
   */
  public static final DicomTag physicianReadingStudy = new DicomTag((short) 0x0008, (short) 0x0106);
  /**
   * DICOM operator's name tag.
   */
  public static final DicomTag operatorName = new DicomTag((short) 0x0008, (short) 0x0107);
  /**
   * DICOM administering physician name tag.
   */
  public static final DicomTag administeringPhysicianName = new DicomTag((short) 0x0008, (short) 0x010b);
  /**
   * DICOM manufacturer's model name tag.
   */
  public static final DicomTag manufacturerModelName = new DicomTag((short) 0x0008, (short) 0x010c);

  /**
   * DICOM referenced results description tag.
   */
  public static final DicomTag referencedResultsDescription = new DicomTag((short) 0x0008, (short) 0x010d);

  /**
   * DICOM referenced study description tag.
   */
  public static final DicomTag referencedStudyDescription = new DicomTag((short) 0x0008, (short) 0x010f);

  /**
   * DICOM device serial number tag.
   */
  public static final DicomTag deviceSerialNumber = new DicomTag((short) 0x0008, (short) 0x0110);
  /**
   * DICOM software version tag.
   */
  public static final DicomTag softwareVersion = new DicomTag((short) 0x0008, (short) 0x0112);
  /**
   * DICOM protocol name tag.
   */
  public static final DicomTag protocolName = new DicomTag((short) 0x0008, (short) 0x0114);
  /**
   * DICOM referenced SOP instance annotation tag.
   */
  public static final DicomTag referencedSopInstanceAnnotation = new DicomTag((short) 0x0008, (short) 0x0115);
  /**
   * DICOM gantry ID tag.
   */
  public static final DicomTag gantryId = new DicomTag((short) 0x0008, (short) 0x0116);

  /**
   * DICOM pixel padding value tag.
   */
  public static final DicomTag pixelPaddingValue = new DicomTag((short) 0x0008, (short) 0x0201);
  /**
   * DICOM contrast agent tag.
   */
  public static final DicomTag contrastAgent = new DicomTag((short) 0x0008, (short) 0x1000);
  /**
   * DICOM contrast agent code tag.
   */
  public static final DicomTag contrastAgentCode = new DicomTag((short) 0x0008, (short) 0x1010);

  /**
   * DICOM slice position tag.
   */
  public static final DicomTag slicePosition = new DicomTag((short) 0x0008, (short) 0x1030);

  /**
   * DICOM slice thickness tag.
   */
  public static final DicomTag sliceThickness = new DicomTag((short) 0x0008, (short) 0x1030);
  /**
   * DICOM slice spacing tag.
   */
  public static final DicomTag sliceSpacing = new DicomTag((short) 0x0008, (short) 0x1032);

  /**
   * DICOM slice location tag.
   */
  public static final DicomTag sliceLocation = new DicomTag((short) 0x0008, (short) 0x103e);

  /**
   * DICOM KVP setting tag.
   */
  public static final DicomTag kvpSetting = new DicomTag((short) 0x0008, (short) 0x1040);
  /**
   * DICOM exposure time tag.
   */
  public static final DicomTag exposureTime = new DicomTag((short) 0x0008, (short) 0x1048);
  /**
   * DICOM exposure current tag.
   */
  public static final DicomTag exposureCurrent = new DicomTag((short) 0x0008, (short) 0x1049);
  /**
   * DICOM exposure dose tag.
   */
  public static final DicomTag exposureDose = new DicomTag((short) 0x0008, (short) 0x1050);
  /**
   * DICOM exposure repetition time tag.
   */
  public static final DicomTag exposureRepetitionTime = new DicomTag((short) 0x0008, (short) 0x1052);
  /**
   * DICOM echo time tag.
   */
  public static final DicomTag echoTime = new DicomTag((short) 0x0008, (short) 0x1060);
  /**
   * DICOM inversion time tag.
   */
  public static final DicomTag inversionTime = new DicomTag((short) 0x0008, (short) 0x1062);
  /**
   * DICOM trigger time tag.
   */
  public static final DicomTag triggerTime = new DicomTag((short) 0x0008, (short) 0x1070);
  /**
   * DICOM flip angle tag.
   */
  public static final DicomTag flipAngle = new DicomTag((short) 0x0008, (short) 0x1080);
  /**
   * DICOM sequence name tag.
   */
  public static final DicomTag sequenceName = new DicomTag((short) 0x0008, (short) 0x1084);
  /**
   * DICOM protocol data block tag.
   */
  public static final DicomTag protocolDataBlock = new DicomTag((short) 0x0008, (short) 0x1090);

  /**
   * DICOM image sequence type tag.
   */
  public static final DicomTag imageSequenceType = new DicomTag((short) 0x0008, (short) 0x1100);
  /**
   * DICOM image type value tag.
   */
  public static final DicomTag imageTypeValue = new DicomTag((short) 0x0008, (short) 0x1110);
  /**
   * DICOM image identification tag.
   */
  public static final DicomTag imageIdentification = new DicomTag((short) 0x0008, (short) 0x1111);
  /**
   * DICOM image acquisition number tag.
   */
  public static final DicomTag imageAcquisitionNumber = new DicomTag((short) 0x0008, (short) 0x1115);
  /**
   * DICOM image orientation tag.
   */
  public static final DicomTag imageOrientation = new DicomTag((short) 0x0008, (short) 0x1120);

  /**
   * DICOM image position tag.
   */
  public static final DicomTag imagePosition = new DicomTag((short) 0x0008, (short) 0x1125);

  /**
   * DICOM pixel spacing tag.
   */
  public static final DicomTag pixelSpacing = new DicomTag((short) 0x0008, (short) 0x1130);

  /**
   * DICOM imager pixel spacing tag.
   */
  public static final DicomTag imagerPixelSpacing = new DicomTag((short) 0x0008, (short) 0x113a);
  /**
   * DICOM image coordinates tag.
   */
  public static final DicomTag imageCoordinates = new DicomTag((short) 0x0008, (short) 0x1140);
  /**
   * DICOM samples per pixel tag.
   */
  public static final DicomTag samplesPerPixel = new DicomTag((short) 0x0008, (short) 0x1145);
  /**
   * DICOM photometric interpretation tag.
   */
  public static final DicomTag photometricInterpretation = new DicomTag((short) 0x0008, (short) 0x114a);
  /**
   * DICOM planar configuration tag.
   */
  public static final DicomTag planarConfiguration = new DicomTag((short) 0x0008, (short) 0x114b);
  /**
   * DICOM rows tag.
   */
  public static final DicomTag rows = new DicomTag((short) 0x0008, (short) 0x1150);
  /**
   * DICOM columns tag.
   */
  public static final DicomTag columns = new DicomTag((short) 0x0008, (short) 0x1155);
  /**
   * DICOM bits allocated tag.
   */
  public static final DicomTag bitsAllocated = new DicomTag((short) 0x0008, (short) 0x115a);
  /**
   * DICOM bits stored tag.
   */
  public static final DicomTag bitsStored = new DicomTag((short) 0x0008, (short) 0x1160);
  /**
   * DICOM high bit tag.
   */
  public static final DicomTag highBit = new DicomTag((short) 0x0008, (short) 0x1195);

  /**
   * DICOM pixel representation tag.
   */
  public static final DicomTag pixelRepresentation = new DicomTag((short) 0x0008, (short) 0x1197);

  /**
   * DICOM smallest pixel value tag.
   */
  public static final DicomTag smallestPixelValue = new DicomTag((short) 0x0008, (short) 0x1198);
  /**
   * DICOM largest pixel value tag.
   */
  public static final DicomTag largestPixelValue = new DicomTag((short) 0x0008, (short) 0x1199);

  /**
   * DICOM window center tag.
   */
  public static final DicomTag windowCenter = new DicomTag((short) 0x0008, (short) 0x1200);
  /**
   * DICOM window width tag.
   */
  public static final DicomTag windowWidth = new DicomTag((short) 0x0008, (short) 0x1250);
  /**
   * DICOM rescale intercept tag.
   */
  public static final DicomTag rescaleIntercept = new DicomTag((short) 0x0008, (short) 0x2110);
  /**
   * DICOM rescale slope tag.
   */
  public static final DicomTag rescaleSlope = new DicomTag((short) 0x0008, (short) 0x2111);
  /**
   * DICOM rescale type tag.
   */
  public static final DicomTag rescaleType = new DicomTag((short) 0x0008, (short) 0x2112);
  /**
   * DICOM LUT descriptor tag.
   */
  public static final DicomTag lutDescriptor = new DicomTag((short) 0x0008, (short) 0x2120);
  /**
   * DICOM LUT explanation tag.
   */
  public static final DicomTag lutExplanation = new DicomTag((short) 0x0008, (short) 0x2122);
  /**
   * DICOM LUT data tag.
   */
  public static final DicomTag lutData = new DicomTag((short) 0x0008, (short) 0x2124);
  /**
   * DICOM lossy image compression tag.
   */
  public static final DicomTag lossyImageCompression = new DicomTag((short) 0x0008, (short) 0x2127);
  /**
   * DICOM lossy image compression ratio tag.
   */
  public static final DicomTag lossyImageCompressionRatio = new DicomTag((short) 0x0008, (short) 0x2128);
  /**
   * DICOM modality LUT sequence tag.
   */
  public static final DicomTag modalityLutSequence = new DicomTag((short) 0x0008, (short) 0x2129);
  /**
   * DICOM VOI LUT sequence tag.
   */
  public static final DicomTag voiLutSequence = new DicomTag((short) 0x0008, (short) 0x212a);
  /**
   * DICOM image LUT sequence tag.
   */
  public static final DicomTag imageLutSequence = new DicomTag((short) 0x0008, (short) 0x2130);
  /**
   * DICOM image presentation tag.
   */
  public static final DicomTag imagePresentationState = new DicomTag((short) 0x0008, (short) 0x2132);
  /**
   * DICOM red palette color lookup table tag.
   */
  public static final DicomTag redPaletteColorLut = new DicomTag((short) 0x0008, (short) 0x2142);
  /**
   * DICOM green palette color lookup table tag.
   */
  public static final DicomTag greenPaletteColorLut = new DicomTag((short) 0x0008, (short) 0x2143);
  /**
   * DICOM blue palette color lookup table tag.
   */
  public static final DicomTag bluePaletteColorLut = new DicomTag((short) 0x0008, (short) 0x2144);
  /**
   * DICOM segmented red palette color lookup table tag.
   */
  public static final DicomTag segmentedRedPaletteLut = new DicomTag((short) 0x0008, (short) 0x2200);
  /**
   * DICOM segmented green palette color lookup table tag.
   */
  public static final DicomTag segmentedGreenPaletteLut = new DicomTag((short) 0x0008, (short) 0x2204);
  /**
   * DICOM segmented blue palette color lookup table tag.
   */
  public static final DicomTag segmentedBluePaletteLut = new DicomTag((short) 0x0008, (short) 0x2208);
  /**
   * DICOM implant template tag.
   */
  public static final DicomTag implantTemplateGroup = new DicomTag((short) 0x0008, (short) 0x2218);
  /**
   * DICOM implant cassette size tag.
   */
  public static final DicomTag implantCassetteSize = new DicomTag((short) 0x0008, (short) 0x2220);
  /**
   * DICOM implant size tag.
   */
  public static final DicomTag implantSize = new DicomTag((short) 0x0008, (short) 0x2228);
  /**
   * DICOM implant size range tag.
   */
  public static final DicomTag implantSizeRange = new DicomTag((short) 0x0008, (short) 0x2229);
  /**
   * DICOM specific template tag.
   */
  public static final DicomTag implantSpecificTemplate = new DicomTag((short) 0x0008, (short) 0x2230);
  /**
   * DICOM assembly template tag.
   */
  public static final DicomTag implantAssemblyTemplate = new DicomTag((short) 0x0008, (short) 0x2240);
  /**
   * DICOM implant template version tag.
   */
  public static final DicomTag implantTemplateVersion = new DicomTag((short) 0x0008, (short) 0x2242);
  /**
   * DICOM replaced implant template tag.
   */
  public static final DicomTag replacedImplantTemplate = new DicomTag((short) 0x0008, (short) 0x2244);
  /**
   * DICOM implant template parent tag.
   */
  public static final DicomTag implantTemplateParent = new DicomTag((short) 0x0008, (short) 0x2246);
  /**
   * DICOM data set trailing padding tag.
   */
  public static final DicomTag dataSetTrailingPadding = new DicomTag((short) 0x0008, (short) 0x3001);
  /**
   * DICOM data set content information tag.
   */
  public static final DicomTag dataSetContentInformation = new DicomTag((short) 0x0008, (short) 0x3010);

  /**
   * DICOM overlay rows tag.
   */
  public static final DicomTag overlayRows = new DicomTag((short) 0x0008, (short) 0x4000);

  /**
   * DICOM overlay columns tag.
   */
  public static final DicomTag overlayColumns = new DicomTag((short) 0x0008, (short) 0x9007);

  /**
   * DICOM overlay type tag.
   */
  public static final DicomTag overlayType = new DicomTag((short) 0x0008, (short) 0x9092);

  /**
   * DICOM overlay origin tag.
   */
  public static final DicomTag overlayOrigin = new DicomTag((short) 0x0008, (short) 0x9121);

  /**
   * DICOM overlay bits allocated tag.
   */
  public static final DicomTag overlayBitsAllocated = new DicomTag((short) 0x0008, (short) 0x9123);

  /**
   * DICOM overlay bit position tag.
   */
  public static final DicomTag overlayBitPosition = new DicomTag((short) 0x0008, (short) 0x9124);

  /**
   * DICOM overlay data tag.
   */
  public static final DicomTag overlayData = new DicomTag((short) 0x0008, (short) 0x9154);

  /**
   * DICOM overlay description tag.
   */
  public static final DicomTag overlayDescription = new DicomTag((short) 0x0008, (short) 0x9205);

  /**
   * DICOM overlay subtype tag.
   */
  public static final DicomTag overlaySubtype = new DicomTag((short) 0x0008, (short) 0x9206);
  /**
   * DICOM overlay label tag.
   */
  public static final DicomTag overlayLabel = new DicomTag((short) 0x0008, (short) 0x9207);
  /**
   * DICOM overlay ROI area tag.
   */
  public static final DicomTag overlayRoiArea = new DicomTag((short) 0x0008, (short) 0x9208);
  /**
   * DICOM overlay ROI mean tag.
   */
  public static final DicomTag overlayRoiMean = new DicomTag((short) 0x0008, (short) 0x9209);
  /**
   * DICOM overlay ROI standard deviation tag.
   */
  public static final DicomTag overlayRoiStandardDeviation = new DicomTag((short) 0x0008, (short) 0x9215);
  /**
   * DICOM curve data group tag.
   */
  public static final DicomTag curveDataGroup = new DicomTag((short) 0x0008, (short) 0x9237);
  /**
   * DICOM curve dimensions tag.
   */
  public static final DicomTag curveDimensions = new DicomTag((short) 0x0008, (short) 0x9410);
  /**
   * DICOM curve number of points tag.
   */
  public static final DicomTag curveNumberOfPoints = new DicomTag((short) 0x0008, (short) 0x9458);
  /**
   * DICOM curve type code tag.
   */
  public static final DicomTag curveTypeCode = new DicomTag((short) 0x0008, (short) 0x9459);
  /**
   * DICOM curve data description tag.
   */
  public static final DicomTag curveDataDescription = new DicomTag((short) 0x0008, (short) 0x9460);

  // group 0x0010

  /**
   * DICOM data group length tag.
   */
  public static final DicomTag dataGroupLength = new DicomTag((short) 0x0010, (short) 0x0000);

  /**
   * DICOM data specific character set tag.
   */
  public static final DicomTag dataSpecificCharacterSet = new DicomTag((short) 0x0010, (short) 0x0010);
  /**
   * DICOM data value representation tag.
   */
  public static final DicomTag dataValueRepresentation = new DicomTag((short) 0x0010, (short) 0x0020);
  /**
   * DICOM data extended information tag.
   */
  public static final DicomTag dataExtendedInformation = new DicomTag((short) 0x0010, (short) 0x0021);
  /**
   * DICOM data sequence item tag.
   */
  public static final DicomTag dataSequenceItem = new DicomTag((short) 0x0010, (short) 0x0022);
  /**
   * DICOM data sequence length tag.
   */
  public static final DicomTag dataSequenceLength = new DicomTag((short) 0x0010, (short) 0x0030);
  /**
   * DICOM data declaration tag.
   */
  public static final DicomTag dataDeclaration = new DicomTag((short) 0x0010, (short) 0x0032);
  /**
   * DICOM data identifier tag.
   */
  public static final DicomTag dataIdentifier = new DicomTag((short) 0x0010, (short) 0x0040);
  /**
   * DICOM data attribute descriptor tag.
   */
  public static final DicomTag dataAttributeDescriptor = new DicomTag((short) 0x0010, (short) 0x0042);
  /**
   * DICOM data content description tag.
   */
  public static final DicomTag dataContentDescription = new DicomTag((short) 0x0010, (short) 0x0050);
  /**
   * DICOM data private number tag.
   */
  public static final DicomTag dataPrivateNumber = new DicomTag((short) 0x0010, (short) 0x0101);
  /**
   * DICOM data private record tag.
   */
  public static final DicomTag dataPrivateRecord = new DicomTag((short) 0x0010, (short) 0x0102);


} // class DicomTag
