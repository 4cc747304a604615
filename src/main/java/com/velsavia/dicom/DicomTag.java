package com.velsavia.dicom;

import com.velsavia.io.ByteSwap;
import com.velsavia.io.Input;
import com.velsavia.io.Output;
import com.velsavia.platform.ExitCode;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.NoSuchElementException;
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
    // Lookups synchronize on the set. The constructor adds to it under the same lock.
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
    synchronized (interned) {
      if (!interned.contains(this)) {
        interned.add(this);
      }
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
  public int getGroup() {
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
  public static final DicomTag sliceThickness = slicePosition;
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



  // ---- tags (0010-0018) ----
  /** Pre-defined DICOM tags. */
  // CSOFF: RightCurly
  public final static DicomTag

    CP_16_4096 = new DicomTag((short)0x0010, (short)0x1000),
    CP_16_4097 = new DicomTag((short)0x0010, (short)0x1001),
    CP_16_4098 = new DicomTag((short)0x0010, (short)0x1002),
    CP_16_4101 = new DicomTag((short)0x0010, (short)0x1005),
    CP_16_4112 = new DicomTag((short)0x0010, (short)0x1010),
    CP_16_4128 = new DicomTag((short)0x0010, (short)0x1020),
    CP_16_4144 = new DicomTag((short)0x0010, (short)0x1030),
    CP_16_4160 = new DicomTag((short)0x0010, (short)0x1040),
    CP_16_4176 = new DicomTag((short)0x0010, (short)0x1050),
    CP_16_4192 = new DicomTag((short)0x0010, (short)0x1060),
    CP_16_4224 = new DicomTag((short)0x0010, (short)0x1080),
    CP_16_4225 = new DicomTag((short)0x0010, (short)0x1081),
    CP_16_4240 = new DicomTag((short)0x0010, (short)0x1090),
    CP_16_8192 = new DicomTag((short)0x0010, (short)0x2000),
    CP_16_8464 = new DicomTag((short)0x0010, (short)0x2110),
    CP_16_8528 = new DicomTag((short)0x0010, (short)0x2150),
    CP_16_8530 = new DicomTag((short)0x0010, (short)0x2152),
    CP_16_8532 = new DicomTag((short)0x0010, (short)0x2154),
    CP_16_8544 = new DicomTag((short)0x0010, (short)0x2160),
    CP_16_8576 = new DicomTag((short)0x0010, (short)0x2180),
    CP_16_8608 = new DicomTag((short)0x0010, (short)0x21A0),
    CP_16_8624 = new DicomTag((short)0x0010, (short)0x21B0),
    CP_16_8640 = new DicomTag((short)0x0010, (short)0x21C0),
    CP_16_8656 = new DicomTag((short)0x0010, (short)0x21D0),
    CP_16_8688 = new DicomTag((short)0x0010, (short)0x21F0),
    CP_16_8705 = new DicomTag((short)0x0010, (short)0x2201),
    CP_16_8706 = new DicomTag((short)0x0010, (short)0x2202),
    CP_16_8707 = new DicomTag((short)0x0010, (short)0x2203),
    CP_16_8850 = new DicomTag((short)0x0010, (short)0x2292),
    CP_16_8851 = new DicomTag((short)0x0010, (short)0x2293),
    CP_16_8852 = new DicomTag((short)0x0010, (short)0x2294),
    CP_16_8853 = new DicomTag((short)0x0010, (short)0x2295),
    CP_16_8854 = new DicomTag((short)0x0010, (short)0x2296),
    CP_16_8855 = new DicomTag((short)0x0010, (short)0x2297),
    CP_16_8856 = new DicomTag((short)0x0010, (short)0x2298),
    CP_16_8857 = new DicomTag((short)0x0010, (short)0x2299),
    CP_16_16384 = new DicomTag((short)0x0010, (short)0x4000),
    CP_16_NEG27599 = new DicomTag((short)0x0010, (short)0x9431),

    CP_18_0 = new DicomTag((short)0x0012, (short)0x0000),
    CP_18_16 = new DicomTag((short)0x0012, (short)0x0010),
    CP_18_32 = new DicomTag((short)0x0012, (short)0x0020),
    CP_18_33 = new DicomTag((short)0x0012, (short)0x0021),
    CP_18_48 = new DicomTag((short)0x0012, (short)0x0030),
    CP_18_49 = new DicomTag((short)0x0012, (short)0x0031),
    CP_18_64 = new DicomTag((short)0x0012, (short)0x0040),
    CP_18_66 = new DicomTag((short)0x0012, (short)0x0042),
    CP_18_80 = new DicomTag((short)0x0012, (short)0x0050),
    CP_18_81 = new DicomTag((short)0x0012, (short)0x0051),
    CP_18_96 = new DicomTag((short)0x0012, (short)0x0060),
    CP_18_98 = new DicomTag((short)0x0012, (short)0x0062),
    CP_18_99 = new DicomTag((short)0x0012, (short)0x0063),
    CP_18_100 = new DicomTag((short)0x0012, (short)0x0064),

    CP_24_0 = new DicomTag((short)0x0018, (short)0x0000),
    CP_24_16 = new DicomTag((short)0x0018, (short)0x0010),
    CP_24_18 = new DicomTag((short)0x0018, (short)0x0012),
    CP_24_20 = new DicomTag((short)0x0018, (short)0x0014),
    CP_24_21 = new DicomTag((short)0x0018, (short)0x0015),
    CP_24_32 = new DicomTag((short)0x0018, (short)0x0020),
    CP_24_33 = new DicomTag((short)0x0018, (short)0x0021),
    CP_24_34 = new DicomTag((short)0x0018, (short)0x0022),
    CP_24_35 = new DicomTag((short)0x0018, (short)0x0023),
    CP_24_36 = new DicomTag((short)0x0018, (short)0x0024),
    CP_24_37 = new DicomTag((short)0x0018, (short)0x0025),
    CP_24_38 = new DicomTag((short)0x0018, (short)0x0026),
    CP_24_39 = new DicomTag((short)0x0018, (short)0x0027),
    CP_24_40 = new DicomTag((short)0x0018, (short)0x0028),
    CP_24_41 = new DicomTag((short)0x0018, (short)0x0029),
    CP_24_42 = new DicomTag((short)0x0018, (short)0x002A),
    CP_24_48 = new DicomTag((short)0x0018, (short)0x0030),
    CP_24_49 = new DicomTag((short)0x0018, (short)0x0031),
    CP_24_50 = new DicomTag((short)0x0018, (short)0x0032),
    CP_24_51 = new DicomTag((short)0x0018, (short)0x0033),
    CP_24_52 = new DicomTag((short)0x0018, (short)0x0034),
    CP_24_53 = new DicomTag((short)0x0018, (short)0x0035),
    CP_24_54 = new DicomTag((short)0x0018, (short)0x0036),
    CP_24_55 = new DicomTag((short)0x0018, (short)0x0037),
    CP_24_56 = new DicomTag((short)0x0018, (short)0x0038),
    CP_24_57 = new DicomTag((short)0x0018, (short)0x0039),
    CP_24_58 = new DicomTag((short)0x0018, (short)0x003A),
    CP_24_64 = new DicomTag((short)0x0018, (short)0x0040),
    CP_24_80 = new DicomTag((short)0x0018, (short)0x0050),
    CP_24_96 = new DicomTag((short)0x0018, (short)0x0060),
    CP_24_112 = new DicomTag((short)0x0018, (short)0x0070),
    CP_24_113 = new DicomTag((short)0x0018, (short)0x0071),
    CP_24_114 = new DicomTag((short)0x0018, (short)0x0072),
    CP_24_115 = new DicomTag((short)0x0018, (short)0x0073),
    CP_24_116 = new DicomTag((short)0x0018, (short)0x0074),
    CP_24_117 = new DicomTag((short)0x0018, (short)0x0075),
    CP_24_128 = new DicomTag((short)0x0018, (short)0x0080),
    CP_24_129 = new DicomTag((short)0x0018, (short)0x0081),
    CP_24_130 = new DicomTag((short)0x0018, (short)0x0082),
    CP_24_131 = new DicomTag((short)0x0018, (short)0x0083),
    CP_24_132 = new DicomTag((short)0x0018, (short)0x0084),
    CP_24_133 = new DicomTag((short)0x0018, (short)0x0085),
    CP_24_134 = new DicomTag((short)0x0018, (short)0x0086),
    CP_24_135 = new DicomTag((short)0x0018, (short)0x0087),
    CP_24_136 = new DicomTag((short)0x0018, (short)0x0088),
    CP_24_137 = new DicomTag((short)0x0018, (short)0x0089),
    CP_24_144 = new DicomTag((short)0x0018, (short)0x0090),
    CP_24_145 = new DicomTag((short)0x0018, (short)0x0091),
    CP_24_147 = new DicomTag((short)0x0018, (short)0x0093),
    CP_24_148 = new DicomTag((short)0x0018, (short)0x0094),
    CP_24_149 = new DicomTag((short)0x0018, (short)0x0095),
    CP_24_4096 = new DicomTag((short)0x0018, (short)0x1000),
    CP_24_4098 = new DicomTag((short)0x0018, (short)0x1002),
    CP_24_4099 = new DicomTag((short)0x0018, (short)0x1003),
    CP_24_4100 = new DicomTag((short)0x0018, (short)0x1004),
    CP_24_4101 = new DicomTag((short)0x0018, (short)0x1005),
      CP_24_4102 = new DicomTag((short)0x0018, (short)0x1006),
    CP_24_4103 = new DicomTag((short)0x0018, (short)0x1007),
    CP_24_4104 = new DicomTag((short)0x0018, (short)0x1008),
    CP_24_4112 = new DicomTag((short)0x0018, (short)0x1010),
    CP_24_4113 = new DicomTag((short)0x0018, (short)0x1011),
    CP_24_4114 = new DicomTag((short)0x0018, (short)0x1012),
    CP_24_4116 = new DicomTag((short)0x0018, (short)0x1014),
    CP_24_4118 = new DicomTag((short)0x0018, (short)0x1016),
    CP_24_4119 = new DicomTag((short)0x0018, (short)0x1017),
    CP_24_4120 = new DicomTag((short)0x0018, (short)0x1018),
    CP_24_4121 = new DicomTag((short)0x0018, (short)0x1019),
    CP_24_4122 = new DicomTag((short)0x0018, (short)0x101A),
    CP_24_4123 = new DicomTag((short)0x0018, (short)0x101B),
    CP_24_4128 = new DicomTag((short)0x0018, (short)0x1020),
    CP_24_4130 = new DicomTag((short)0x0018, (short)0x1022),
    CP_24_4131 = new DicomTag((short)0x0018, (short)0x1023),
    CP_24_4144 = new DicomTag((short)0x0018, (short)0x1030),
    CP_24_4160 = new DicomTag((short)0x0018, (short)0x1040),
    CP_24_4161 = new DicomTag((short)0x0018, (short)0x1041),
    CP_24_4162 = new DicomTag((short)0x0018, (short)0x1042),
    CP_24_4163 = new DicomTag((short)0x0018, (short)0x1043),
    CP_24_4164 = new DicomTag((short)0x0018, (short)0x1044),
    CP_24_4165 = new DicomTag((short)0x0018, (short)0x1045),
    CP_24_4166 = new DicomTag((short)0x0018, (short)0x1046),
    CP_24_4167 = new DicomTag((short)0x0018, (short)0x1047),
    CP_24_4168 = new DicomTag((short)0x0018, (short)0x1048),
    CP_24_4169 = new DicomTag((short)0x0018, (short)0x1049),
    CP_24_4176 = new DicomTag((short)0x0018, (short)0x1050),
    CP_24_4192 = new DicomTag((short)0x0018, (short)0x1060),
    CP_24_4193 = new DicomTag((short)0x0018, (short)0x1061),
    CP_24_4194 = new DicomTag((short)0x0018, (short)0x1062),
    CP_24_4195 = new DicomTag((short)0x0018, (short)0x1063),
    CP_24_4196 = new DicomTag((short)0x0018, (short)0x1064),
    CP_24_4197 = new DicomTag((short)0x0018, (short)0x1065),
    CP_24_4198 = new DicomTag((short)0x0018, (short)0x1066),
    CP_24_4199 = new DicomTag((short)0x0018, (short)0x1067),
    CP_24_4200 = new DicomTag((short)0x0018, (short)0x1068),
    CP_24_4201 = new DicomTag((short)0x0018, (short)0x1069),
    CP_24_4202 = new DicomTag((short)0x0018, (short)0x106A),
    CP_24_4204 = new DicomTag((short)0x0018, (short)0x106C),
    CP_24_4206 = new DicomTag((short)0x0018, (short)0x106E),
    CP_24_4208 = new DicomTag((short)0x0018, (short)0x1070),
    CP_24_4209 = new DicomTag((short)0x0018, (short)0x1071),
    CP_24_4210 = new DicomTag((short)0x0018, (short)0x1072),
    CP_24_4211 = new DicomTag((short)0x0018, (short)0x1073),
    CP_24_4212 = new DicomTag((short)0x0018, (short)0x1074),
    CP_24_4213 = new DicomTag((short)0x0018, (short)0x1075),
    CP_24_4214 = new DicomTag((short)0x0018, (short)0x1076),
    CP_24_4215 = new DicomTag((short)0x0018, (short)0x1077),
    CP_24_4216 = new DicomTag((short)0x0018, (short)0x1078),
    CP_24_4217 = new DicomTag((short)0x0018, (short)0x1079),
    CP_24_4224 = new DicomTag((short)0x0018, (short)0x1080),
    CP_24_4225 = new DicomTag((short)0x0018, (short)0x1081),
    CP_24_4226 = new DicomTag((short)0x0018, (short)0x1082),
    CP_24_4227 = new DicomTag((short)0x0018, (short)0x1083),
    CP_24_4228 = new DicomTag((short)0x0018, (short)0x1084),
    CP_24_4229 = new DicomTag((short)0x0018, (short)0x1085),
    CP_24_4230 = new DicomTag((short)0x0018, (short)0x1086),
    CP_24_4232 = new DicomTag((short)0x0018, (short)0x1088),
    CP_24_4240 = new DicomTag((short)0x0018, (short)0x1090),
    CP_24_4244 = new DicomTag((short)0x0018, (short)0x1094),

    CP_24_4352 = new DicomTag((short)0x0018, (short)0x1100),
    CP_24_4368 = new DicomTag((short)0x0018, (short)0x1110),
    CP_24_4369 = new DicomTag((short)0x0018, (short)0x1111),
    CP_24_4372 = new DicomTag((short)0x0018, (short)0x1114),
    CP_24_4384 = new DicomTag((short)0x0018, (short)0x1120),
    CP_24_4385 = new DicomTag((short)0x0018, (short)0x1121),
    CP_24_4400 = new DicomTag((short)0x0018, (short)0x1130),
    CP_24_4401 = new DicomTag((short)0x0018, (short)0x1131),
    CP_24_4404 = new DicomTag((short)0x0018, (short)0x1134),
    CP_24_4405 = new DicomTag((short)0x0018, (short)0x1135),
    CP_24_4406 = new DicomTag((short)0x0018, (short)0x1136),
    CP_24_4407 = new DicomTag((short)0x0018, (short)0x1137),
    CP_24_4408 = new DicomTag((short)0x0018, (short)0x1138),
    CP_24_4410 = new DicomTag((short)0x0018, (short)0x113A),
    CP_24_4416 = new DicomTag((short)0x0018, (short)0x1140),
    CP_24_4417 = new DicomTag((short)0x0018, (short)0x1141),
    CP_24_4418 = new DicomTag((short)0x0018, (short)0x1142),
    CP_24_4419 = new DicomTag((short)0x0018, (short)0x1143),
    CP_24_4420 = new DicomTag((short)0x0018, (short)0x1144),
    CP_24_4421 = new DicomTag((short)0x0018, (short)0x1145),
    CP_24_4422 = new DicomTag((short)0x0018, (short)0x1146),
    CP_24_4423 = new DicomTag((short)0x0018, (short)0x1147),
    CP_24_4425 = new DicomTag((short)0x0018, (short)0x1149),
    CP_24_4432 = new DicomTag((short)0x0018, (short)0x1150),
    CP_24_4433 = new DicomTag((short)0x0018, (short)0x1151),
    CP_24_4434 = new DicomTag((short)0x0018, (short)0x1152),
    CP_24_4435 = new DicomTag((short)0x0018, (short)0x1153),
    CP_24_4436 = new DicomTag((short)0x0018, (short)0x1154),
    CP_24_4437 = new DicomTag((short)0x0018, (short)0x1155),
    CP_24_4438 = new DicomTag((short)0x0018, (short)0x1156),
    CP_24_4442 = new DicomTag((short)0x0018, (short)0x115A),
    CP_24_4446 = new DicomTag((short)0x0018, (short)0x115E),
    CP_24_4448 = new DicomTag((short)0x0018, (short)0x1160),
    CP_24_4449 = new DicomTag((short)0x0018, (short)0x1161),
    CP_24_4450 = new DicomTag((short)0x0018, (short)0x1162),
    CP_24_4452 = new DicomTag((short)0x0018, (short)0x1164),
    CP_24_4454 = new DicomTag((short)0x0018, (short)0x1166),
    CP_24_4464 = new DicomTag((short)0x0018, (short)0x1170),
    CP_24_4480 = new DicomTag((short)0x0018, (short)0x1180),
    CP_24_4481 = new DicomTag((short)0x0018, (short)0x1181),
    CP_24_4482 = new DicomTag((short)0x0018, (short)0x1182),
    CP_24_4483 = new DicomTag((short)0x0018, (short)0x1183),
    CP_24_4484 = new DicomTag((short)0x0018, (short)0x1184),
    CP_24_4496 = new DicomTag((short)0x0018, (short)0x1190),
    CP_24_4497 = new DicomTag((short)0x0018, (short)0x1191),
    CP_24_4512 = new DicomTag((short)0x0018, (short)0x11A0),
    CP_24_4514 = new DicomTag((short)0x0018, (short)0x11A2),
    CP_24_4609 = new DicomTag((short)0x0018, (short)0x1201),
    CP_24_4624 = new DicomTag((short)0x0018, (short)0x1210),
    CP_24_4672 = new DicomTag((short)0x0018, (short)0x1240),
    CP_24_4674 = new DicomTag((short)0x0018, (short)0x1242),
    CP_24_4675 = new DicomTag((short)0x0018, (short)0x1243),
    CP_24_4676 = new DicomTag((short)0x0018, (short)0x1244),
    CP_24_4688 = new DicomTag((short)0x0018, (short)0x1250),
    CP_24_4689 = new DicomTag((short)0x0018, (short)0x1251),
    CP_24_4704 = new DicomTag((short)0x0018, (short)0x1260),

    CP_24_4864 = new DicomTag((short)0x0018, (short)0x1300),
    CP_24_4865 = new DicomTag((short)0x0018, (short)0x1301),
    CP_24_4866 = new DicomTag((short)0x0018, (short)0x1302),
    CP_24_4880 = new DicomTag((short)0x0018, (short)0x1310),
    CP_24_4882 = new DicomTag((short)0x0018, (short)0x1312),
    CP_24_4884 = new DicomTag((short)0x0018, (short)0x1314),
    CP_24_4885 = new DicomTag((short)0x0018, (short)0x1315),
    CP_24_4886 = new DicomTag((short)0x0018, (short)0x1316),
    CP_24_4888 = new DicomTag((short)0x0018, (short)0x1318),

    CP_24_5120 = new DicomTag((short)0x0018, (short)0x1400),
    CP_24_5121 = new DicomTag((short)0x0018, (short)0x1401),
    CP_24_5122 = new DicomTag((short)0x0018, (short)0x1402),
    CP_24_5123 = new DicomTag((short)0x0018, (short)0x1403),
    CP_24_5124 = new DicomTag((short)0x0018, (short)0x1404),
    CP_24_5125 = new DicomTag((short)0x0018, (short)0x1405),
    CP_24_5200 = new DicomTag((short)0x0018, (short)0x1450),
    CP_24_5216 = new DicomTag((short)0x0018, (short)0x1460),
    CP_24_5232 = new DicomTag((short)0x0018, (short)0x1470),
    CP_24_5248 = new DicomTag((short)0x0018, (short)0x1480),
    CP_24_5264 = new DicomTag((short)0x0018, (short)0x1490),
    CP_24_5265 = new DicomTag((short)0x0018, (short)0x1491),
    CP_24_5269 = new DicomTag((short)0x0018, (short)0x1495),
    CP_24_5376 = new DicomTag((short)0x0018, (short)0x1500),
    CP_24_5384 = new DicomTag((short)0x0018, (short)0x1508),
    CP_24_5392 = new DicomTag((short)0x0018, (short)0x1510),
    CP_24_5393 = new DicomTag((short)0x0018, (short)0x1511),
    CP_24_5408 = new DicomTag((short)0x0018, (short)0x1520),
    CP_24_5409 = new DicomTag((short)0x0018, (short)0x1521),
    CP_24_5424 = new DicomTag((short)0x0018, (short)0x1530),
    CP_24_5425 = new DicomTag((short)0x0018, (short)0x1531),

    CP_24_5632 = new DicomTag((short)0x0018, (short)0x1600),
    CP_24_5634 = new DicomTag((short)0x0018, (short)0x1602),
    CP_24_5636 = new DicomTag((short)0x0018, (short)0x1604),
    CP_24_5638 = new DicomTag((short)0x0018, (short)0x1606),
    CP_24_5640 = new DicomTag((short)0x0018, (short)0x1608),
    CP_24_5648 = new DicomTag((short)0x0018, (short)0x1610),
    CP_24_5650 = new DicomTag((short)0x0018, (short)0x1612),
    CP_24_5664 = new DicomTag((short)0x0018, (short)0x1620),
    CP_24_5666 = new DicomTag((short)0x0018, (short)0x1622),
    CP_24_5667 = new DicomTag((short)0x0018, (short)0x1623),
    CP_24_5668 = new DicomTag((short)0x0018, (short)0x1624),

    CP_24_5888 = new DicomTag((short)0x0018, (short)0x1700),
    CP_24_5890 = new DicomTag((short)0x0018, (short)0x1702),
    CP_24_5892 = new DicomTag((short)0x0018, (short)0x1704),
    CP_24_5894 = new DicomTag((short)0x0018, (short)0x1706),
    CP_24_5896 = new DicomTag((short)0x0018, (short)0x1708),
    CP_24_5904 = new DicomTag((short)0x0018, (short)0x1710),
    CP_24_5906 = new DicomTag((short)0x0018, (short)0x1712),
    CP_24_5920 = new DicomTag((short)0x0018, (short)0x1720),

    CP_24_6144 = new DicomTag((short)0x0018, (short)0x1800),
    CP_24_6145 = new DicomTag((short)0x0018, (short)0x1801),
    CP_24_6146 = new DicomTag((short)0x0018, (short)0x1802),
    CP_24_6147 = new DicomTag((short)0x0018, (short)0x1803),

    CP_24_8193 = new DicomTag((short)0x0018, (short)0x2001),
    CP_24_8194 = new DicomTag((short)0x0018, (short)0x2002),
    CP_24_8195 = new DicomTag((short)0x0018, (short)0x2003),
    CP_24_8196 = new DicomTag((short)0x0018, (short)0x2004),
    CP_24_8197 = new DicomTag((short)0x0018, (short)0x2005),
    CP_24_8198 = new DicomTag((short)0x0018, (short)0x2006),
    CP_24_8208 = new DicomTag((short)0x0018, (short)0x2010),
    CP_24_8224 = new DicomTag((short)0x0018, (short)0x2020),
    CP_24_8240 = new DicomTag((short)0x0018, (short)0x2030),

    CP_24_12544 = new DicomTag((short)0x0018, (short)0x3100),
    CP_24_12545 = new DicomTag((short)0x0018, (short)0x3101),
    CP_24_12546 = new DicomTag((short)0x0018, (short)0x3102),
    CP_24_12547 = new DicomTag((short)0x0018, (short)0x3103),
    CP_24_12548 = new DicomTag((short)0x0018, (short)0x3104),
    CP_24_12549 = new DicomTag((short)0x0018, (short)0x3105),

    CP_24_16384 = new DicomTag((short)0x0018, (short)0x4000),

    CP_24_20480 = new DicomTag((short)0x0018, (short)0x5000),
    CP_24_20496 = new DicomTag((short)0x0018, (short)0x5010),
    CP_24_20498 = new DicomTag((short)0x0018, (short)0x5012),
    CP_24_20512 = new DicomTag((short)0x0018, (short)0x5020),
    CP_24_20513 = new DicomTag((short)0x0018, (short)0x5021),
    CP_24_20514 = new DicomTag((short)0x0018, (short)0x5022),
    CP_24_20516 = new DicomTag((short)0x0018, (short)0x5024),
    CP_24_20518 = new DicomTag((short)0x0018, (short)0x5026),
    CP_24_20519 = new DicomTag((short)0x0018, (short)0x5027),
    CP_24_20520 = new DicomTag((short)0x0018, (short)0x5028),
    CP_24_20521 = new DicomTag((short)0x0018, (short)0x5029),
    CP_24_20528 = new DicomTag((short)0x0018, (short)0x5030),
    CP_24_20544 = new DicomTag((short)0x0018, (short)0x5040),
    CP_24_20560 = new DicomTag((short)0x0018, (short)0x5050),
    CP_24_20736 = new DicomTag((short)0x0018, (short)0x5100),
    CP_24_20737 = new DicomTag((short)0x0018, (short)0x5101),
    CP_24_20740 = new DicomTag((short)0x0018, (short)0x5104),
    CP_24_21008 = new DicomTag((short)0x0018, (short)0x5210),
    CP_24_21010 = new DicomTag((short)0x0018, (short)0x5212),

    CP_24_24576 = new DicomTag((short)0x0018, (short)0x6000),
    CP_24_24593 = new DicomTag((short)0x0018, (short)0x6011),
    CP_24_24594 = new DicomTag((short)0x0018, (short)0x6012),
    CP_24_24596 = new DicomTag((short)0x0018, (short)0x6014),
    CP_24_24598 = new DicomTag((short)0x0018, (short)0x6016),
    CP_24_24602 = new DicomTag((short)0x0018, (short)0x601A),
    CP_24_24604 = new DicomTag((short)0x0018, (short)0x601C),
    CP_24_24606 = new DicomTag((short)0x0018, (short)0x601E),
    CP_24_24608 = new DicomTag((short)0x0018, (short)0x6020),
    CP_24_24610 = new DicomTag((short)0x0018, (short)0x6022),
    CP_24_24612 = new DicomTag((short)0x0018, (short)0x6024);
  // CSON: RightCurly

  // ---- tags (0018-0020) ----
  // Class variables:

  // Tags in group 0x0018
  public static final DicomTag CODE24_24614 = new DicomTag((short)0x18, (short)0x6026);
  /**
   * Each constant name is built from the group and element codes written in decimal, not hex.
   * Here group 0x18 is 24 and element 0x6028 is 24616, which gives CODE24_24616. When adding a
   * tag, derive the name the same way, so that a name can be checked against its codes by
   * converting back.
   */
  public static final DicomTag CODE24_24616 = new DicomTag((short)0x18, (short)0x6028);
  public static final DicomTag CODE24_24618 = new DicomTag((short)0x18, (short)0x602a);
  public static final DicomTag CODE24_24620 = new DicomTag((short)0x18, (short)0x602c);
  public static final DicomTag CODE24_24622 = new DicomTag((short)0x18, (short)0x602e);
  public static final DicomTag CODE24_24624 = new DicomTag((short)0x18, (short)0x6030);
  /**
   * Element codes in this run are mostly even, but odd ones such as 0x6031 appear too. Do not
   * assume any step between neighbouring constants; each line stands on its own.
   */
  public static final DicomTag CODE24_24625 = new DicomTag((short)0x18, (short)0x6031);
  public static final DicomTag CODE24_24626 = new DicomTag((short)0x18, (short)0x6032);
  public static final DicomTag CODE24_24628 = new DicomTag((short)0x18, (short)0x6034);
  public static final DicomTag CODE24_24630 = new DicomTag((short)0x18, (short)0x6036);
  public static final DicomTag CODE24_24632 = new DicomTag((short)0x18, (short)0x6038);
  public static final DicomTag CODE24_24633 = new DicomTag((short)0x18, (short)0x6039);
  public static final DicomTag CODE24_24634 = new DicomTag((short)0x18, (short)0x603a);
  public static final DicomTag CODE24_24635 = new DicomTag((short)0x18, (short)0x603b);
  public static final DicomTag CODE24_24636 = new DicomTag((short)0x18, (short)0x603c);
  public static final DicomTag CODE24_24637 = new DicomTag((short)0x18, (short)0x603d);
  public static final DicomTag CODE24_24638 = new DicomTag((short)0x18, (short)0x603e);
  public static final DicomTag CODE24_24639 = new DicomTag((short)0x18, (short)0x603f);
  public static final DicomTag CODE24_24640 = new DicomTag((short)0x18, (short)0x6040);
  public static final DicomTag CODE24_24641 = new DicomTag((short)0x18, (short)0x6041);
  public static final DicomTag CODE24_24642 = new DicomTag((short)0x18, (short)0x6042);
  public static final DicomTag CODE24_24643 = new DicomTag((short)0x18, (short)0x6043);
  public static final DicomTag CODE24_24644 = new DicomTag((short)0x18, (short)0x6044);
  public static final DicomTag CODE24_24646 = new DicomTag((short)0x18, (short)0x6046);
  public static final DicomTag CODE24_24648 = new DicomTag((short)0x18, (short)0x6048);
  public static final DicomTag CODE24_24650 = new DicomTag((short)0x18, (short)0x604a);
  public static final DicomTag CODE24_24652 = new DicomTag((short)0x18, (short)0x604c);
  public static final DicomTag CODE24_24654 = new DicomTag((short)0x18, (short)0x604e);
  public static final DicomTag CODE24_24656 = new DicomTag((short)0x18, (short)0x6050);
  public static final DicomTag CODE24_24658 = new DicomTag((short)0x18, (short)0x6052);
  public static final DicomTag CODE24_24660 = new DicomTag((short)0x18, (short)0x6054);
  public static final DicomTag CODE24_24662 = new DicomTag((short)0x18, (short)0x6056);
  public static final DicomTag CODE24_24664 = new DicomTag((short)0x18, (short)0x6058);
  public static final DicomTag CODE24_24666 = new DicomTag((short)0x18, (short)0x605a);
  /**
   * Any element code from 0x0000 to 0x7fff fits in a short unchanged, so the (short) cast leaves
   * its value as written. For example, 0x6060 stays 24672, and the name carries no 'N'.
   */
  public static final DicomTag CODE24_24672 = new DicomTag((short)0x18, (short)0x6060);

  /**
   * This starts a run of elements at 0x7000 and above. 0x7000 is 28672, which is still below the
   * short limit of 32767, so these names stay positive.
   */
  public static final DicomTag CODE24_28672 = new DicomTag((short)0x18, (short)0x7000);
  public static final DicomTag CODE24_28673 = new DicomTag((short)0x18, (short)0x7001);
  public static final DicomTag CODE24_28676 = new DicomTag((short)0x18, (short)0x7004);
  public static final DicomTag CODE24_28677 = new DicomTag((short)0x18, (short)0x7005);
  public static final DicomTag CODE24_28678 = new DicomTag((short)0x18, (short)0x7006);
  public static final DicomTag CODE24_28680 = new DicomTag((short)0x18, (short)0x7008);
  public static final DicomTag CODE24_28682 = new DicomTag((short)0x18, (short)0x700a);
  public static final DicomTag CODE24_28684 = new DicomTag((short)0x18, (short)0x700c);
  public static final DicomTag CODE24_28686 = new DicomTag((short)0x18, (short)0x700e);
  public static final DicomTag CODE24_28688 = new DicomTag((short)0x18, (short)0x7010);
  public static final DicomTag CODE24_28689 = new DicomTag((short)0x18, (short)0x7011);
  public static final DicomTag CODE24_28690 = new DicomTag((short)0x18, (short)0x7012);
  public static final DicomTag CODE24_28692 = new DicomTag((short)0x18, (short)0x7014);
  public static final DicomTag CODE24_28694 = new DicomTag((short)0x18, (short)0x7016);
  public static final DicomTag CODE24_28698 = new DicomTag((short)0x18, (short)0x701a);
  public static final DicomTag CODE24_28704 = new DicomTag((short)0x18, (short)0x7020);
  public static final DicomTag CODE24_28706 = new DicomTag((short)0x18, (short)0x7022);
  public static final DicomTag CODE24_28708 = new DicomTag((short)0x18, (short)0x7024);
  public static final DicomTag CODE24_28710 = new DicomTag((short)0x18, (short)0x7026);
  public static final DicomTag CODE24_28712 = new DicomTag((short)0x18, (short)0x7028);
  public static final DicomTag CODE24_28714 = new DicomTag((short)0x18, (short)0x702a);
  public static final DicomTag CODE24_28715 = new DicomTag((short)0x18, (short)0x702b);
  public static final DicomTag CODE24_28720 = new DicomTag((short)0x18, (short)0x7030);
  public static final DicomTag CODE24_28722 = new DicomTag((short)0x18, (short)0x7032);
  public static final DicomTag CODE24_28724 = new DicomTag((short)0x18, (short)0x7034);
  /**
   * The decimal part of each name must match the hex element exactly. Here 0x7040 is 7*4096 +
   * 4*16 = 28736. A mismatch would not be caught by the compiler, because the names are just
   * identifiers.
   */
  public static final DicomTag CODE24_28736 = new DicomTag((short)0x18, (short)0x7040);
  public static final DicomTag CODE24_28737 = new DicomTag((short)0x18, (short)0x7041);
  public static final DicomTag CODE24_28738 = new DicomTag((short)0x18, (short)0x7042);
  public static final DicomTag CODE24_28740 = new DicomTag((short)0x18, (short)0x7044);
  public static final DicomTag CODE24_28742 = new DicomTag((short)0x18, (short)0x7046);
  public static final DicomTag CODE24_28744 = new DicomTag((short)0x18, (short)0x7048);
  public static final DicomTag CODE24_28748 = new DicomTag((short)0x18, (short)0x704c);
  public static final DicomTag CODE24_28752 = new DicomTag((short)0x18, (short)0x7050);
  public static final DicomTag CODE24_28754 = new DicomTag((short)0x18, (short)0x7052);
  public static final DicomTag CODE24_28756 = new DicomTag((short)0x18, (short)0x7054);
  public static final DicomTag CODE24_28768 = new DicomTag((short)0x18, (short)0x7060);
  public static final DicomTag CODE24_28770 = new DicomTag((short)0x18, (short)0x7062);
  public static final DicomTag CODE24_28772 = new DicomTag((short)0x18, (short)0x7064);
  /**
   * 0x7065 is 28773. This is the last positive element in group 0x0018 shown here. Every element
   * from 0x8000 up is negative once it is cast to a short.
   */
  public static final DicomTag CODE24_28773 = new DicomTag((short)0x18, (short)0x7065);

  /**
   * From here on the element codes are above 32767, so the explicit (short) cast is required. The
   * hex literal is an int, and without the cast it would not narrow to a short. The cast keeps
   * the low 16 bits, so the stored value is the code minus 65536. For example, 0x8150 = 33104,
   * and 33104 - 65536 = -32432, hence the name CODE24_N32432. The 'N' marks that minus sign, as
   * the class comment describes.
   */
  public static final DicomTag CODE24_N32432 = new DicomTag((short)0x18, (short)0x8150);
  public static final DicomTag CODE24_N32431 = new DicomTag((short)0x18, (short)0x8151);
  /**
   * Worked example of the same rule: 0x9004 = 36868, and 36868 - 65536 = -28668, which gives
   * CODE24_N28668. Because the stored values are negative, a larger unsigned element gives a less
   * negative number. That is why the numbers in the names shrink in size as the hex codes grow.
   */
  public static final DicomTag CODE24_N28668 = new DicomTag((short)0x18, (short)0x9004);
  public static final DicomTag CODE24_N28667 = new DicomTag((short)0x18, (short)0x9005);
  public static final DicomTag CODE24_N28666 = new DicomTag((short)0x18, (short)0x9006);
  public static final DicomTag CODE24_N28664 = new DicomTag((short)0x18, (short)0x9008);
  public static final DicomTag CODE24_N28663 = new DicomTag((short)0x18, (short)0x9009);
  public static final DicomTag CODE24_N28656 = new DicomTag((short)0x18, (short)0x9010);
  public static final DicomTag CODE24_N28655 = new DicomTag((short)0x18, (short)0x9011);
  public static final DicomTag CODE24_N28654 = new DicomTag((short)0x18, (short)0x9012);
  public static final DicomTag CODE24_N28652 = new DicomTag((short)0x18, (short)0x9014);
  public static final DicomTag CODE24_N28651 = new DicomTag((short)0x18, (short)0x9015);
  public static final DicomTag CODE24_N28650 = new DicomTag((short)0x18, (short)0x9016);
  public static final DicomTag CODE24_N28649 = new DicomTag((short)0x18, (short)0x9017);
  public static final DicomTag CODE24_N28648 = new DicomTag((short)0x18, (short)0x9018);
  public static final DicomTag CODE24_N28647 = new DicomTag((short)0x18, (short)0x9019);
  /**
   * The jump from 0x9019 to 0x9020 is 7 in decimal, not 1, because these are hex codes. That is
   * why the name goes from N28647 to N28640. Check each new name by doing the subtraction from
   * 65536, not by counting on from a neighbour.
   */
  public static final DicomTag CODE24_N28640 = new DicomTag((short)0x18, (short)0x9020);
  public static final DicomTag CODE24_N28639 = new DicomTag((short)0x18, (short)0x9021);
  public static final DicomTag CODE24_N28638 = new DicomTag((short)0x18, (short)0x9022);
  public static final DicomTag CODE24_N28636 = new DicomTag((short)0x18, (short)0x9024);
  public static final DicomTag CODE24_N28635 = new DicomTag((short)0x18, (short)0x9025);
  public static final DicomTag CODE24_N28634 = new DicomTag((short)0x18, (short)0x9026);
  public static final DicomTag CODE24_N28633 = new DicomTag((short)0x18, (short)0x9027);
  public static final DicomTag CODE24_N28632 = new DicomTag((short)0x18, (short)0x9028);
  public static final DicomTag CODE24_N28631 = new DicomTag((short)0x18, (short)0x9029);
  public static final DicomTag CODE24_N28624 = new DicomTag((short)0x18, (short)0x9030);
  public static final DicomTag CODE24_N28622 = new DicomTag((short)0x18, (short)0x9032);
  public static final DicomTag CODE24_N28621 = new DicomTag((short)0x18, (short)0x9033);
  public static final DicomTag CODE24_N28620 = new DicomTag((short)0x18, (short)0x9034);
  public static final DicomTag CODE24_N28619 = new DicomTag((short)0x18, (short)0x9035);
  public static final DicomTag CODE24_N28618 = new DicomTag((short)0x18, (short)0x9036);
  public static final DicomTag CODE24_N28617 = new DicomTag((short)0x18, (short)0x9037);
  public static final DicomTag CODE24_N28607 = new DicomTag((short)0x18, (short)0x9041);
  public static final DicomTag CODE24_N28606 = new DicomTag((short)0x18, (short)0x9042);
  public static final DicomTag CODE24_N28605 = new DicomTag((short)0x18, (short)0x9043);
  public static final DicomTag CODE24_N28604 = new DicomTag((short)0x18, (short)0x9044);
  public static final DicomTag CODE24_N28603 = new DicomTag((short)0x18, (short)0x9045);
  public static final DicomTag CODE24_N28602 = new DicomTag((short)0x18, (short)0x9046);
  public static final DicomTag CODE24_N28601 = new DicomTag((short)0x18, (short)0x9047);
  public static final DicomTag CODE24_N28600 = new DicomTag((short)0x18, (short)0x9048);
  public static final DicomTag CODE24_N28599 = new DicomTag((short)0x18, (short)0x9049);
  public static final DicomTag CODE24_N28592 = new DicomTag((short)0x18, (short)0x9050);
  public static final DicomTag CODE24_N28591 = new DicomTag((short)0x18, (short)0x9051);
  public static final DicomTag CODE24_N28590 = new DicomTag((short)0x18, (short)0x9052);
  public static final DicomTag CODE24_N28589 = new DicomTag((short)0x18, (short)0x9053);
  public static final DicomTag CODE24_N28588 = new DicomTag((short)0x18, (short)0x9054);
  public static final DicomTag CODE24_N28584 = new DicomTag((short)0x18, (short)0x9058);
  public static final DicomTag CODE24_N28583 = new DicomTag((short)0x18, (short)0x9059);
  public static final DicomTag CODE24_N28576 = new DicomTag((short)0x18, (short)0x9060);
  public static final DicomTag CODE24_N28575 = new DicomTag((short)0x18, (short)0x9061);
  public static final DicomTag CODE24_N28574 = new DicomTag((short)0x18, (short)0x9062);
  public static final DicomTag CODE24_N28573 = new DicomTag((short)0x18, (short)0x9063);
  public static final DicomTag CODE24_N28572 = new DicomTag((short)0x18, (short)0x9064);
  public static final DicomTag CODE24_N28571 = new DicomTag((short)0x18, (short)0x9065);
  public static final DicomTag CODE24_N28570 = new DicomTag((short)0x18, (short)0x9066);
  public static final DicomTag CODE24_N28569 = new DicomTag((short)0x18, (short)0x9067);
  public static final DicomTag CODE24_N28567 = new DicomTag((short)0x18, (short)0x9069);
  public static final DicomTag CODE24_N28560 = new DicomTag((short)0x18, (short)0x9070);
  public static final DicomTag CODE24_N28557 = new DicomTag((short)0x18, (short)0x9073);
  public static final DicomTag CODE24_N28556 = new DicomTag((short)0x18, (short)0x9074);
  public static final DicomTag CODE24_N28555 = new DicomTag((short)0x18, (short)0x9075);
  public static final DicomTag CODE24_N28554 = new DicomTag((short)0x18, (short)0x9076);
  public static final DicomTag CODE24_N28553 = new DicomTag((short)0x18, (short)0x9077);
  public static final DicomTag CODE24_N28552 = new DicomTag((short)0x18, (short)0x9078);
  public static final DicomTag CODE24_N28551 = new DicomTag((short)0x18, (short)0x9079);
  public static final DicomTag CODE24_N28544 = new DicomTag((short)0x18, (short)0x9080);
  public static final DicomTag CODE24_N28543 = new DicomTag((short)0x18, (short)0x9081);
  public static final DicomTag CODE24_N28542 = new DicomTag((short)0x18, (short)0x9082);
  public static final DicomTag CODE24_N28541 = new DicomTag((short)0x18, (short)0x9083);
  public static final DicomTag CODE24_N28540 = new DicomTag((short)0x18, (short)0x9084);
  public static final DicomTag CODE24_N28539 = new DicomTag((short)0x18, (short)0x9085);
  public static final DicomTag CODE24_N28537 = new DicomTag((short)0x18, (short)0x9087);
  public static final DicomTag CODE24_N28535 = new DicomTag((short)0x18, (short)0x9089);
  public static final DicomTag CODE24_N28528 = new DicomTag((short)0x18, (short)0x9090);
  public static final DicomTag CODE24_N28527 = new DicomTag((short)0x18, (short)0x9091);
  public static final DicomTag CODE24_N28525 = new DicomTag((short)0x18, (short)0x9093);
  public static final DicomTag CODE24_N28524 = new DicomTag((short)0x18, (short)0x9094);
  public static final DicomTag CODE24_N28523 = new DicomTag((short)0x18, (short)0x9095);
  public static final DicomTag CODE24_N28520 = new DicomTag((short)0x18, (short)0x9098);
  /**
   * 0x9100 = 37120, and 37120 - 65536 = -28416. The gap from the previous constant (0x9098) is
   * 0x68, which is 104, and the names differ by that same amount.
   */
  public static final DicomTag CODE24_N28416 = new DicomTag((short)0x18, (short)0x9100);
  public static final DicomTag CODE24_N28415 = new DicomTag((short)0x18, (short)0x9101);
  public static final DicomTag CODE24_N28413 = new DicomTag((short)0x18, (short)0x9103);
  public static final DicomTag CODE24_N28412 = new DicomTag((short)0x18, (short)0x9104);
  public static final DicomTag CODE24_N28411 = new DicomTag((short)0x18, (short)0x9105);
  public static final DicomTag CODE24_N28410 = new DicomTag((short)0x18, (short)0x9106);
  public static final DicomTag CODE24_N28409 = new DicomTag((short)0x18, (short)0x9107);
  public static final DicomTag CODE24_N28398 = new DicomTag((short)0x18, (short)0x9112);
  public static final DicomTag CODE24_N28396 = new DicomTag((short)0x18, (short)0x9114);
  public static final DicomTag CODE24_N28395 = new DicomTag((short)0x18, (short)0x9115);
  public static final DicomTag CODE24_N28393 = new DicomTag((short)0x18, (short)0x9117);
  public static final DicomTag CODE24_N28392 = new DicomTag((short)0x18, (short)0x9118);
  public static final DicomTag CODE24_N28391 = new DicomTag((short)0x18, (short)0x9119);
  public static final DicomTag CODE24_N28379 = new DicomTag((short)0x18, (short)0x9125);
  public static final DicomTag CODE24_N28378 = new DicomTag((short)0x18, (short)0x9126);
  public static final DicomTag CODE24_N28377 = new DicomTag((short)0x18, (short)0x9127);
  public static final DicomTag CODE24_N28345 = new DicomTag((short)0x18, (short)0x9147);
  public static final DicomTag CODE24_N28335 = new DicomTag((short)0x18, (short)0x9151);
  public static final DicomTag CODE24_N28334 = new DicomTag((short)0x18, (short)0x9152);
  public static final DicomTag CODE24_N28331 = new DicomTag((short)0x18, (short)0x9155);
  public static final DicomTag CODE24_N28327 = new DicomTag((short)0x18, (short)0x9159);
  public static final DicomTag CODE24_N28314 = new DicomTag((short)0x18, (short)0x9166);
  public static final DicomTag CODE24_N28312 = new DicomTag((short)0x18, (short)0x9168);
  public static final DicomTag CODE24_N28311 = new DicomTag((short)0x18, (short)0x9169);
  public static final DicomTag CODE24_N28304 = new DicomTag((short)0x18, (short)0x9170);
  public static final DicomTag CODE24_N28303 = new DicomTag((short)0x18, (short)0x9171);
  public static final DicomTag CODE24_N28302 = new DicomTag((short)0x18, (short)0x9172);
  public static final DicomTag CODE24_N28301 = new DicomTag((short)0x18, (short)0x9173);
  public static final DicomTag CODE24_N28300 = new DicomTag((short)0x18, (short)0x9174);
  public static final DicomTag CODE24_N28299 = new DicomTag((short)0x18, (short)0x9175);
  public static final DicomTag CODE24_N28298 = new DicomTag((short)0x18, (short)0x9176);
  public static final DicomTag CODE24_N28297 = new DicomTag((short)0x18, (short)0x9177);
  public static final DicomTag CODE24_N28296 = new DicomTag((short)0x18, (short)0x9178);
  public static final DicomTag CODE24_N28295 = new DicomTag((short)0x18, (short)0x9179);
  public static final DicomTag CODE24_N28288 = new DicomTag((short)0x18, (short)0x9180);
  public static final DicomTag CODE24_N28287 = new DicomTag((short)0x18, (short)0x9181);
  public static final DicomTag CODE24_N28286 = new DicomTag((short)0x18, (short)0x9182);
  public static final DicomTag CODE24_N28285 = new DicomTag((short)0x18, (short)0x9183);
  public static final DicomTag CODE24_N28284 = new DicomTag((short)0x18, (short)0x9184);
  public static final DicomTag CODE24_N28283 = new DicomTag((short)0x18, (short)0x9185);
  public static final DicomTag CODE24_N28282 = new DicomTag((short)0x18, (short)0x9186);
  public static final DicomTag CODE24_N28267 = new DicomTag((short)0x18, (short)0x9195);
  public static final DicomTag CODE24_N28266 = new DicomTag((short)0x18, (short)0x9196);
  public static final DicomTag CODE24_N28265 = new DicomTag((short)0x18, (short)0x9197);
  public static final DicomTag CODE24_N28264 = new DicomTag((short)0x18, (short)0x9198);
  public static final DicomTag CODE24_N28263 = new DicomTag((short)0x18, (short)0x9199);
  /**
   * 0x9200 = 37376, which gives -28160. Any code that reads these values back as unsigned 16-bit
   * numbers has to add 65536 to a negative short, or mask it with 0xffff, to get the true element
   * code again.
   */
  public static final DicomTag CODE24_N28160 = new DicomTag((short)0x18, (short)0x9200);
  public static final DicomTag CODE24_N28140 = new DicomTag((short)0x18, (short)0x9214);
  public static final DicomTag CODE24_N28137 = new DicomTag((short)0x18, (short)0x9217);
  public static final DicomTag CODE24_N28136 = new DicomTag((short)0x18, (short)0x9218);
  public static final DicomTag CODE24_N28135 = new DicomTag((short)0x18, (short)0x9219);
  public static final DicomTag CODE24_N28128 = new DicomTag((short)0x18, (short)0x9220);
  public static final DicomTag CODE24_N28122 = new DicomTag((short)0x18, (short)0x9226);
  public static final DicomTag CODE24_N28121 = new DicomTag((short)0x18, (short)0x9227);
  public static final DicomTag CODE24_N28111 = new DicomTag((short)0x18, (short)0x9231);
  public static final DicomTag CODE24_N28110 = new DicomTag((short)0x18, (short)0x9232);
  public static final DicomTag CODE24_N28108 = new DicomTag((short)0x18, (short)0x9234);
  public static final DicomTag CODE24_N28106 = new DicomTag((short)0x18, (short)0x9236);
  public static final DicomTag CODE24_N28103 = new DicomTag((short)0x18, (short)0x9239);
  public static final DicomTag CODE24_N28096 = new DicomTag((short)0x18, (short)0x9240);
  public static final DicomTag CODE24_N28095 = new DicomTag((short)0x18, (short)0x9241);
  public static final DicomTag CODE24_N28011 = new DicomTag((short)0x18, (short)0x9295);
  public static final DicomTag CODE24_N28010 = new DicomTag((short)0x18, (short)0x9296);
  /**
   * 0x9301 = 37633, and 37633 - 65536 = -27903. The rule is the same for every N constant: name
   * number = 65536 - element code.
   */
  public static final DicomTag CODE24_N27903 = new DicomTag((short)0x18, (short)0x9301);
  public static final DicomTag CODE24_N27902 = new DicomTag((short)0x18, (short)0x9302);
  public static final DicomTag CODE24_N27901 = new DicomTag((short)0x18, (short)0x9303);
  public static final DicomTag CODE24_N27900 = new DicomTag((short)0x18, (short)0x9304);
  public static final DicomTag CODE24_N27899 = new DicomTag((short)0x18, (short)0x9305);
  public static final DicomTag CODE24_N27898 = new DicomTag((short)0x18, (short)0x9306);
  public static final DicomTag CODE24_N27897 = new DicomTag((short)0x18, (short)0x9307);
  public static final DicomTag CODE24_N27896 = new DicomTag((short)0x18, (short)0x9308);
  public static final DicomTag CODE24_N27895 = new DicomTag((short)0x18, (short)0x9309);
  public static final DicomTag CODE24_N27888 = new DicomTag((short)0x18, (short)0x9310);
  public static final DicomTag CODE24_N27887 = new DicomTag((short)0x18, (short)0x9311);
  public static final DicomTag CODE24_N27886 = new DicomTag((short)0x18, (short)0x9312);
  public static final DicomTag CODE24_N27885 = new DicomTag((short)0x18, (short)0x9313);
  public static final DicomTag CODE24_N27884 = new DicomTag((short)0x18, (short)0x9314);
  public static final DicomTag CODE24_N27883 = new DicomTag((short)0x18, (short)0x9315);
  public static final DicomTag CODE24_N27882 = new DicomTag((short)0x18, (short)0x9316);
  public static final DicomTag CODE24_N27881 = new DicomTag((short)0x18, (short)0x9317);
  public static final DicomTag CODE24_N27880 = new DicomTag((short)0x18, (short)0x9318);
  public static final DicomTag CODE24_N27879 = new DicomTag((short)0x18, (short)0x9319);
  public static final DicomTag CODE24_N27872 = new DicomTag((short)0x18, (short)0x9320);
  public static final DicomTag CODE24_N27871 = new DicomTag((short)0x18, (short)0x9321);
  public static final DicomTag CODE24_N27870 = new DicomTag((short)0x18, (short)0x9322);
  public static final DicomTag CODE24_N27869 = new DicomTag((short)0x18, (short)0x9323);
  public static final DicomTag CODE24_N27868 = new DicomTag((short)0x18, (short)0x9324);
  public static final DicomTag CODE24_N27867 = new DicomTag((short)0x18, (short)0x9325);
  public static final DicomTag CODE24_N27866 = new DicomTag((short)0x18, (short)0x9326);
  public static final DicomTag CODE24_N27865 = new DicomTag((short)0x18, (short)0x9327);
  public static final DicomTag CODE24_N27864 = new DicomTag((short)0x18, (short)0x9328);
  public static final DicomTag CODE24_N27863 = new DicomTag((short)0x18, (short)0x9329);
  public static final DicomTag CODE24_N27856 = new DicomTag((short)0x18, (short)0x9330);
  public static final DicomTag CODE24_N27854 = new DicomTag((short)0x18, (short)0x9332);
  public static final DicomTag CODE24_N27853 = new DicomTag((short)0x18, (short)0x9333);
  public static final DicomTag CODE24_N27852 = new DicomTag((short)0x18, (short)0x9334);
  public static final DicomTag CODE24_N27851 = new DicomTag((short)0x18, (short)0x9335);
  public static final DicomTag CODE24_N27849 = new DicomTag((short)0x18, (short)0x9337);
  public static final DicomTag CODE24_N27848 = new DicomTag((short)0x18, (short)0x9338);
  public static final DicomTag CODE24_N27840 = new DicomTag((short)0x18, (short)0x9340);
  public static final DicomTag CODE24_N27839 = new DicomTag((short)0x18, (short)0x9341);
  public static final DicomTag CODE24_N27838 = new DicomTag((short)0x18, (short)0x9342);
  public static final DicomTag CODE24_N27837 = new DicomTag((short)0x18, (short)0x9343);
  public static final DicomTag CODE24_N27836 = new DicomTag((short)0x18, (short)0x9344);
  public static final DicomTag CODE24_N27835 = new DicomTag((short)0x18, (short)0x9345);
  /**
   * 0x9401 = 37889, which gives -27647. Gaps in the element codes, such as from 0x9345 to 0x9401,
   * are simply tags that have no constant here; no code depends on the elements being contiguous.
   */
  public static final DicomTag CODE24_N27647 = new DicomTag((short)0x18, (short)0x9401);
  public static final DicomTag CODE24_N27646 = new DicomTag((short)0x18, (short)0x9402);
  public static final DicomTag CODE24_N27645 = new DicomTag((short)0x18, (short)0x9403);
  public static final DicomTag CODE24_N27644 = new DicomTag((short)0x18, (short)0x9404);
  public static final DicomTag CODE24_N27643 = new DicomTag((short)0x18, (short)0x9405);
  public static final DicomTag CODE24_N27642 = new DicomTag((short)0x18, (short)0x9406);
  public static final DicomTag CODE24_N27641 = new DicomTag((short)0x18, (short)0x9407);
  public static final DicomTag CODE24_N27630 = new DicomTag((short)0x18, (short)0x9412);
  public static final DicomTag CODE24_N27625 = new DicomTag((short)0x18, (short)0x9417);
  public static final DicomTag CODE24_N27616 = new DicomTag((short)0x18, (short)0x9420);
  public static final DicomTag CODE24_N27613 = new DicomTag((short)0x18, (short)0x9423);
  public static final DicomTag CODE24_N27612 = new DicomTag((short)0x18, (short)0x9424);
  public static final DicomTag CODE24_N27611 = new DicomTag((short)0x18, (short)0x9425);
  public static final DicomTag CODE24_N27610 = new DicomTag((short)0x18, (short)0x9426);
  public static final DicomTag CODE24_N27609 = new DicomTag((short)0x18, (short)0x9427);
  public static final DicomTag CODE24_N27608 = new DicomTag((short)0x18, (short)0x9428);
  public static final DicomTag CODE24_N27607 = new DicomTag((short)0x18, (short)0x9429);
  public static final DicomTag CODE24_N27600 = new DicomTag((short)0x18, (short)0x9430);
  public static final DicomTag CODE24_N27598 = new DicomTag((short)0x18, (short)0x9432);
  public static final DicomTag CODE24_N27597 = new DicomTag((short)0x18, (short)0x9433);
  public static final DicomTag CODE24_N27596 = new DicomTag((short)0x18, (short)0x9434);
  public static final DicomTag CODE24_N27595 = new DicomTag((short)0x18, (short)0x9435);
  public static final DicomTag CODE24_N27594 = new DicomTag((short)0x18, (short)0x9436);
  public static final DicomTag CODE24_N27593 = new DicomTag((short)0x18, (short)0x9437);
  public static final DicomTag CODE24_N27592 = new DicomTag((short)0x18, (short)0x9438);
  public static final DicomTag CODE24_N27591 = new DicomTag((short)0x18, (short)0x9439);
  public static final DicomTag CODE24_N27584 = new DicomTag((short)0x18, (short)0x9440);
  public static final DicomTag CODE24_N27583 = new DicomTag((short)0x18, (short)0x9441);
  public static final DicomTag CODE24_N27582 = new DicomTag((short)0x18, (short)0x9442);
  public static final DicomTag CODE24_N27577 = new DicomTag((short)0x18, (short)0x9447);
  public static final DicomTag CODE24_N27575 = new DicomTag((short)0x18, (short)0x9449);
  public static final DicomTag CODE24_N27567 = new DicomTag((short)0x18, (short)0x9451);
  public static final DicomTag CODE24_N27566 = new DicomTag((short)0x18, (short)0x9452);
  public static final DicomTag CODE24_N27563 = new DicomTag((short)0x18, (short)0x9455);
  public static final DicomTag CODE24_N27562 = new DicomTag((short)0x18, (short)0x9456);
  public static final DicomTag CODE24_N27561 = new DicomTag((short)0x18, (short)0x9457);
  public static final DicomTag CODE24_N27551 = new DicomTag((short)0x18, (short)0x9461);
  public static final DicomTag CODE24_N27550 = new DicomTag((short)0x18, (short)0x9462);
  public static final DicomTag CODE24_N27549 = new DicomTag((short)0x18, (short)0x9463);
  public static final DicomTag CODE24_N27548 = new DicomTag((short)0x18, (short)0x9464);
  public static final DicomTag CODE24_N27547 = new DicomTag((short)0x18, (short)0x9465);
  public static final DicomTag CODE24_N27546 = new DicomTag((short)0x18, (short)0x9466);
  public static final DicomTag CODE24_N27545 = new DicomTag((short)0x18, (short)0x9467);
  public static final DicomTag CODE24_N27544 = new DicomTag((short)0x18, (short)0x9468);
  public static final DicomTag CODE24_N27543 = new DicomTag((short)0x18, (short)0x9469);
  public static final DicomTag CODE24_N27536 = new DicomTag((short)0x18, (short)0x9470);
  public static final DicomTag CODE24_N27535 = new DicomTag((short)0x18, (short)0x9471);
  public static final DicomTag CODE24_N27534 = new DicomTag((short)0x18, (short)0x9472);
  public static final DicomTag CODE24_N27533 = new DicomTag((short)0x18, (short)0x9473);
  public static final DicomTag CODE24_N27532 = new DicomTag((short)0x18, (short)0x9474);
  public static final DicomTag CODE24_N27530 = new DicomTag((short)0x18, (short)0x9476);
  public static final DicomTag CODE24_N27529 = new DicomTag((short)0x18, (short)0x9477);
  /**
   * 0xa001 = 40961, and 40961 - 65536 = -24575. Elements as high as 0xffff follow the same rule,
   * with 0xffff mapping to -1, as in the class comment.
   */
  public static final DicomTag CODE24_N24575 = new DicomTag((short)0x18, (short)0xa001);
  public static final DicomTag CODE24_N24574 = new DicomTag((short)0x18, (short)0xa002);
  public static final DicomTag CODE24_N24573 = new DicomTag((short)0x18, (short)0xa003);

  // Tags in group 0x0020
  public static final DicomTag CODE32_0 = new DicomTag((short)0x20, (short)0x00);
  /**
   * Group 0x20 is 32 in decimal, so these names begin CODE32_. The group code is well below
   * 32767, so no group in this file needs the negative form; only element codes reach past the
   * short range here.
   */
  public static final DicomTag CODE32_13 = new DicomTag((short)0x20, (short)0xd);
  public static final DicomTag CODE32_14 = new DicomTag((short)0x20, (short)0xe);
  /**
   * 0x10 is 16 in decimal, so the name is CODE32_16, not CODE32_10. Names for small elements are
   * the easiest place to slip into copying the hex digits.
   */
  public static final DicomTag CODE32_16 = new DicomTag((short)0x20, (short)0x10);
  public static final DicomTag CODE32_17 = new DicomTag((short)0x20, (short)0x11);
  public static final DicomTag CODE32_18 = new DicomTag((short)0x20, (short)0x12);
  public static final DicomTag CODE32_19 = new DicomTag((short)0x20, (short)0x13);
  public static final DicomTag CODE32_20 = new DicomTag((short)0x20, (short)0x14);
  public static final DicomTag CODE32_21 = new DicomTag((short)0x20, (short)0x15);
  public static final DicomTag CODE32_22 = new DicomTag((short)0x20, (short)0x16);
  public static final DicomTag CODE32_23 = new DicomTag((short)0x20, (short)0x17);
  /**
   * 0x18 is the element code 24 here, in group 32. This is not the same as group 0x0018 above: a
   * tag is identified by its group and element pair, never by either code alone.
   */
  public static final DicomTag CODE32_24 = new DicomTag((short)0x20, (short)0x18);

  // ---- tags (0020-0040) ----
  /**
   * The (20, 19) group tag.
   */
  public static final DicomTag Tag_G32_E25 = new DicomTag((short) 0x0020, (short) 0x0019);
  /**
   * The (20, 20) group tag.
   */
  public static final DicomTag Tag_G32_E32 = new DicomTag((short) 0x0020, (short) 0x0020);
  /**
   * The (20, 22) group tag.
   */
  public static final DicomTag Tag_G32_E34 = new DicomTag((short) 0x0020, (short) 0x0022);
  /**
   * The (20, 24) group tag.
   */
  public static final DicomTag Tag_G32_E36 = new DicomTag((short) 0x0020, (short) 0x0024);
  /**
   * The (20, 26) group tag.
   */
  public static final DicomTag Tag_G32_E38 = new DicomTag((short) 0x0020, (short) 0x0026);
  /**
   * The (20, 30) group tag.
   */
  public static final DicomTag Tag_G32_E48 = new DicomTag((short) 0x0020, (short) 0x0030);
  /**
   * The (20, 32) group tag.
   */
  public static final DicomTag Tag_G32_E50 = new DicomTag((short) 0x0020, (short) 0x0032);
  /**
   * The (20, 35) group tag.
   */
  public static final DicomTag Tag_G32_E53 = new DicomTag((short) 0x0020, (short) 0x0035);
  /**
   * The (20, 37) group tag.
   */
  public static final DicomTag Tag_G32_E55 = new DicomTag((short) 0x0020, (short) 0x0037);
  /**
   * The (20, 50) group tag.
   */
  public static final DicomTag Tag_G32_E80 = new DicomTag((short) 0x0020, (short) 0x0050);
  /**
   * The (20, 52) group tag.
   */
  public static final DicomTag Tag_G32_E82 = new DicomTag((short) 0x0020, (short) 0x0052);
  /**
   * The (20, 60) group tag.
   */
  public static final DicomTag Tag_G32_E96 = new DicomTag((short) 0x0020, (short) 0x0060);
  /**
   * The (20, 62) group tag.
   */
  public static final DicomTag Tag_G32_E98 = new DicomTag((short) 0x0020, (short) 0x0062);
  /**
   * The (20, 70) group tag.
   */
  public static final DicomTag Tag_G32_E112 = new DicomTag((short) 0x0020, (short) 0x0070);
  /**
   * The (20, 80) group tag.
   */
  public static final DicomTag Tag_G32_E128 = new DicomTag((short) 0x0020, (short) 0x0080);
  /**
   * The (20, 100) group tag.
   */
  public static final DicomTag Tag_G32_E256 = new DicomTag((short) 0x0020, (short) 0x0100);
  /**
   * The (20, 105) group tag.
   */
  public static final DicomTag Tag_G32_E261 = new DicomTag((short) 0x0020, (short) 0x0105);
  /**
   * The (20, 110) group tag.
   */
  public static final DicomTag Tag_G32_E272 = new DicomTag((short) 0x0020, (short) 0x0110);
  /**
   * The (20, 200) group tag.
   */
  public static final DicomTag Tag_G32_E512 = new DicomTag((short) 0x0020, (short) 0x0200);
  /**
   * The (20, 1000) group tag.
   */
  public static final DicomTag Tag_G32_E4096 = new DicomTag((short) 0x0020, (short) 0x1000);
  /**
   * The (20, 1001) group tag.
   */
  public static final DicomTag Tag_G32_E4097 = new DicomTag((short) 0x0020, (short) 0x1001);
  /**
   * The (20, 1002) group tag.
   */
  public static final DicomTag Tag_G32_E4098 = new DicomTag((short) 0x0020, (short) 0x1002);
  /**
   * The (20, 1003) group tag.
   */
  public static final DicomTag Tag_G32_E4099 = new DicomTag((short) 0x0020, (short) 0x1003);
  /**
   * The (20, 1004) group tag.
   */
  public static final DicomTag Tag_G32_E4100 = new DicomTag((short) 0x0020, (short) 0x1004);
  /**
   * The (20, 1005) group tag.
   */
  public static final DicomTag Tag_G32_E4101 = new DicomTag((short) 0x0020, (short) 0x1005);
  /**
   * The (20, 1020) group tag.
   */
  public static final DicomTag Tag_G32_E4128 = new DicomTag((short) 0x0020, (short) 0x1020);
  /**
   * The (20, 1040) group tag.
   */
  public static final DicomTag Tag_G32_E4160 = new DicomTag((short) 0x0020, (short) 0x1040);
  /**
   * The (20, 1041) group tag.
   */
  public static final DicomTag Tag_G32_E4161 = new DicomTag((short) 0x0020, (short) 0x1041);
  /**
   * The (20, 1070) group tag.
   */
  public static final DicomTag Tag_G32_E4208 = new DicomTag((short) 0x0020, (short) 0x1070);
  /**
   * The (20, 1200) group tag.
   */
  public static final DicomTag Tag_G32_E4608 = new DicomTag((short) 0x0020, (short) 0x1200);
  /**
   * The (20, 1202) group tag.
   */
  public static final DicomTag Tag_G32_E4610 = new DicomTag((short) 0x0020, (short) 0x1202);
  /**
   * The (20, 1204) group tag.
   */
  public static final DicomTag Tag_G32_E4612 = new DicomTag((short) 0x0020, (short) 0x1204);
  /**
   * The (20, 1206) group tag.
   */
  public static final DicomTag Tag_G32_E4614 = new DicomTag((short) 0x0020, (short) 0x1206);
  /**
   * The (20, 1208) group tag.
   */
  public static final DicomTag Tag_G32_E4616 = new DicomTag((short) 0x0020, (short) 0x1208);
  /**
   * The (20, 1209) group tag.
   */
  public static final DicomTag Tag_G32_E4617 = new DicomTag((short) 0x0020, (short) 0x1209);
  /**
   * The (20, 3100) group tag.
   */
  public static final DicomTag Tag_G32_E12544 = new DicomTag((short) 0x0020, (short) 0x3100);
  /**
   * The (20, 3401) group tag.
   */
  public static final DicomTag Tag_G32_E13313 = new DicomTag((short) 0x0020, (short) 0x3401);
  /**
   * The (20, 3402) group tag.
   */
  public static final DicomTag Tag_G32_E13314 = new DicomTag((short) 0x0020, (short) 0x3402);
  /**
   * The (20, 3403) group tag.
   */
  public static final DicomTag Tag_G32_E13315 = new DicomTag((short) 0x0020, (short) 0x3403);
  /**
   * The (20, 3404) group tag.
   */
  public static final DicomTag Tag_G32_E13316 = new DicomTag((short) 0x0020, (short) 0x3404);
  /**
   * The (20, 3405) group tag.
   */
  public static final DicomTag Tag_G32_E13317 = new DicomTag((short) 0x0020, (short) 0x3405);
  /**
   * The (20, 3406) group tag.
   */
  public static final DicomTag Tag_G32_E13318 = new DicomTag((short) 0x0020, (short) 0x3406);
  /**
   * The (20, 4000) group tag.
   */
  public static final DicomTag Tag_G32_E16384 = new DicomTag((short) 0x0020, (short) 0x4000);
  /**
   * The (20, 5000) group tag.
   */
  public static final DicomTag Tag_G32_E20480 = new DicomTag((short) 0x0020, (short) 0x5000);
  /**
   * The (20, 5002) group tag.
   */
  public static final DicomTag Tag_G32_E20482 = new DicomTag((short) 0x0020, (short) 0x5002);
  /**
   * The (20, 9056) group tag.
   */
  public static final DicomTag Tag_G32_EN28586 = new DicomTag((short) 0x0020, (short) 0x9056);
  /**
   * The (20, 9057) group tag.
   */
  public static final DicomTag Tag_G32_EN28585 = new DicomTag((short) 0x0020, (short) 0x9057);
  /**
   * The (20, 9071) group tag.
   */
  public static final DicomTag Tag_G32_EN28559 = new DicomTag((short) 0x0020, (short) 0x9071);
  /**
   * The (20, 9072) group tag.
   */
  public static final DicomTag Tag_G32_EN28558 = new DicomTag((short) 0x0020, (short) 0x9072);
  /**
   * The (20, 9111) group tag.
   */
  public static final DicomTag Tag_G32_EN28399 = new DicomTag((short) 0x0020, (short) 0x9111);
  /**
   * The (20, 9113) group tag.
   */
  public static final DicomTag Tag_G32_EN28397 = new DicomTag((short) 0x0020, (short) 0x9113);
  /**
   * The (20, 9116) group tag.
   */
  public static final DicomTag Tag_G32_EN28394 = new DicomTag((short) 0x0020, (short) 0x9116);
  /**
   * The (20, 9128) group tag.
   */
  public static final DicomTag Tag_G32_EN28376 = new DicomTag((short) 0x0020, (short) 0x9128);
  /**
   * The (20, 9153) group tag.
   */
  public static final DicomTag Tag_G32_EN28333 = new DicomTag((short) 0x0020, (short) 0x9153);
  /**
   * The (20, 9156) group tag.
   */
  public static final DicomTag Tag_G32_EN28330 = new DicomTag((short) 0x0020, (short) 0x9156);
  /**
   * The (20, 9157) group tag.
   */
  public static final DicomTag Tag_G32_EN28329 = new DicomTag((short) 0x0020, (short) 0x9157);
  /**
   * The (20, 9158) group tag.
   */
  public static final DicomTag Tag_G32_EN28328 = new DicomTag((short) 0x0020, (short) 0x9158);
  /**
   * The (20, 9161) group tag.
   */
  public static final DicomTag Tag_G32_EN28319 = new DicomTag((short) 0x0020, (short) 0x9161);
  /**
   * The (20, 9162) group tag.
   */
  public static final DicomTag Tag_G32_EN28318 = new DicomTag((short) 0x0020, (short) 0x9162);
  /**
   * The (20, 9163) group tag.
   */
  public static final DicomTag Tag_G32_EN28317 = new DicomTag((short) 0x0020, (short) 0x9163);
  /**
   * The (20, 9164) group tag.
   */
  public static final DicomTag Tag_G32_EN28316 = new DicomTag((short) 0x0020, (short) 0x9164);
  /**
   * The (20, 9165) group tag.
   */
  public static final DicomTag Tag_G32_EN28315 = new DicomTag((short) 0x0020, (short) 0x9165);
  /**
   * The (20, 9167) group tag.
   */
  public static final DicomTag Tag_G32_EN28313 = new DicomTag((short) 0x0020, (short) 0x9167);
  /**
   * The (20, 9213) group tag.
   */
  public static final DicomTag Tag_G32_EN28141 = new DicomTag((short) 0x0020, (short) 0x9213);
  /**
   * The (20, 9221) group tag.
   */
  public static final DicomTag Tag_G32_EN28127 = new DicomTag((short) 0x0020, (short) 0x9221);
  /**
   * The (20, 9222) group tag.
   */
  public static final DicomTag Tag_G32_EN28126 = new DicomTag((short) 0x0020, (short) 0x9222);
  /**
   * The (20, 9228) group tag.
   */
  public static final DicomTag Tag_G32_EN28120 = new DicomTag((short) 0x0020, (short) 0x9228);
  /**
   * The (20, 9238) group tag.
   */
  public static final DicomTag Tag_G32_EN28104 = new DicomTag((short) 0x0020, (short) 0x9238);
  /**
   * The (20, 9251) group tag.
   */
  public static final DicomTag Tag_G32_EN28079 = new DicomTag((short) 0x0020, (short) 0x9251);
  /**
   * The (20, 9253) group tag.
   */
  public static final DicomTag Tag_G32_EN28077 = new DicomTag((short) 0x0020, (short) 0x9253);
  /**
   * The (20, 9254) group tag.
   */
  public static final DicomTag Tag_G32_EN28076 = new DicomTag((short) 0x0020, (short) 0x9254);
  /**
   * The (20, 9255) group tag.
   */
  public static final DicomTag Tag_G32_EN28075 = new DicomTag((short) 0x0020, (short) 0x9255);
  /**
   * The (20, 9256) group tag.
   */
  public static final DicomTag Tag_G32_EN28074 = new DicomTag((short) 0x0020, (short) 0x9256);
  /**
   * The (20, 9421) group tag.
   */
  public static final DicomTag Tag_G32_EN27615 = new DicomTag((short) 0x0020, (short) 0x9421);
  /**
   * The (20, 9450) group tag.
   */
  public static final DicomTag Tag_G32_EN27568 = new DicomTag((short) 0x0020, (short) 0x9450);
  /**
   * The (20, 9453) group tag.
   */
  public static final DicomTag Tag_G32_EN27565 = new DicomTag((short) 0x0020, (short) 0x9453);
  /**
   * The (22, 0) group tag.
   */
  public static final DicomTag Tag_G34_E0 = new DicomTag((short) 0x0022, (short) 0x0000);
  /**
   * The (22, 1) group tag.
   */
  public static final DicomTag Tag_G34_E1 = new DicomTag((short) 0x0022, (short) 0x0001);
  /**
   * The (22, 2) group tag.
   */
  public static final DicomTag Tag_G34_E2 = new DicomTag((short) 0x0022, (short) 0x0002);
  /**
   * The (22, 3) group tag.
   */
  public static final DicomTag Tag_G34_E3 = new DicomTag((short) 0x0022, (short) 0x0003);
  /**
   * The (22, 4) group tag.
   */
  public static final DicomTag Tag_G34_E4 = new DicomTag((short) 0x0022, (short) 0x0004);
  /**
   * The (22, 5) group tag.
   */
  public static final DicomTag Tag_G34_E5 = new DicomTag((short) 0x0022, (short) 0x0005);
  /**
   * The (22, 6) group tag.
   */
  public static final DicomTag Tag_G34_E6 = new DicomTag((short) 0x0022, (short) 0x0006);
  /**
   * The (22, 7) group tag.
   */
  public static final DicomTag Tag_G34_E7 = new DicomTag((short) 0x0022, (short) 0x0007);
  /**
   * The (22, 8) group tag.
   */
  public static final DicomTag Tag_G34_E8 = new DicomTag((short) 0x0022, (short) 0x0008);
  /**
   * The (22, 9) group tag.
   */
  public static final DicomTag Tag_G34_E9 = new DicomTag((short) 0x0022, (short) 0x0009);
  /**
   * The (22, a) group tag.
   */
  public static final DicomTag Tag_G34_E10 = new DicomTag((short) 0x0022, (short) 0x000a);
  /**
   * The (22, b) group tag.
   */
  public static final DicomTag Tag_G34_E11 = new DicomTag((short) 0x0022, (short) 0x000b);
  /**
   * The (22, c) group tag.
   */
  public static final DicomTag Tag_G34_E12 = new DicomTag((short) 0x0022, (short) 0x000c);
  /**
   * The (22, d) group tag.
   */
  public static final DicomTag Tag_G34_E13 = new DicomTag((short) 0x0022, (short) 0x000d);
  /**
   * The (22, e) group tag.
   */
  public static final DicomTag Tag_G34_E14 = new DicomTag((short) 0x0022, (short) 0x000e);
  /**
   * The (22, 10) group tag.
   */
  public static final DicomTag Tag_G34_E16 = new DicomTag((short) 0x0022, (short) 0x0010);
  /**
   * The (22, 11) group tag.
   */
  public static final DicomTag Tag_G34_E17 = new DicomTag((short) 0x0022, (short) 0x0011);
  /**
   * The (22, 12) group tag.
   */
  public static final DicomTag Tag_G34_E18 = new DicomTag((short) 0x0022, (short) 0x0012);
  /**
   * The (22, 13) group tag.
   */
  public static final DicomTag Tag_G34_E19 = new DicomTag((short) 0x0022, (short) 0x0013);
  /**
   * The (22, 14) group tag.
   */
  public static final DicomTag Tag_G34_E20 = new DicomTag((short) 0x0022, (short) 0x0014);
  /**
   * The (22, 15) group tag.
   */
  public static final DicomTag Tag_G34_E21 = new DicomTag((short) 0x0022, (short) 0x0015);
  /**
   * The (22, 16) group tag.
   */
  public static final DicomTag Tag_G34_E22 = new DicomTag((short) 0x0022, (short) 0x0016);
  /**
   * The (22, 17) group tag.
   */
  public static final DicomTag Tag_G34_E23 = new DicomTag((short) 0x0022, (short) 0x0017);
  /**
   * The (22, 18) group tag.
   */
  public static final DicomTag Tag_G34_E24 = new DicomTag((short) 0x0022, (short) 0x0018);
  /**
   * The (22, 19) group tag.
   */
  public static final DicomTag Tag_G34_E25 = new DicomTag((short) 0x0022, (short) 0x0019);
  /**
   * The (22, 1a) group tag.
   */
  public static final DicomTag Tag_G34_E26 = new DicomTag((short) 0x0022, (short) 0x001a);
  /**
   * The (22, 1b) group tag.
   */
  public static final DicomTag Tag_G34_E27 = new DicomTag((short) 0x0022, (short) 0x001b);
  /**
   * The (22, 1c) group tag.
   */
  public static final DicomTag Tag_G34_E28 = new DicomTag((short) 0x0022, (short) 0x001c);
  /**
   * The (22, 1d) group tag.
   */
  public static final DicomTag Tag_G34_E29 = new DicomTag((short) 0x0022, (short) 0x001d);
  /**
   * The (22, 20) group tag.
   */
  public static final DicomTag Tag_G34_E32 = new DicomTag((short) 0x0022, (short) 0x0020);
  /**
   * The (22, 21) group tag.
   */
  public static final DicomTag Tag_G34_E33 = new DicomTag((short) 0x0022, (short) 0x0021);
  /**
   * The (22, 22) group tag.
   */
  public static final DicomTag Tag_G34_E34 = new DicomTag((short) 0x0022, (short) 0x0022);
  /**
   * The (28, 0) group tag.
   */
  public static final DicomTag Tag_G40_E0 = new DicomTag((short) 0x0028, (short) 0x0000);
  /**
   * The (28, 2) group tag.
   */
  public static final DicomTag Tag_G40_E2 = new DicomTag((short) 0x0028, (short) 0x0002);
  /**
   * The (28, 3) group tag.
   */
  public static final DicomTag Tag_G40_E3 = new DicomTag((short) 0x0028, (short) 0x0003);
  /**
   * The (28, 4) group tag.
   */
  public static final DicomTag Tag_G40_E4 = new DicomTag((short) 0x0028, (short) 0x0004);
  /**
   * The (28, 5) group tag.
   */
  public static final DicomTag Tag_G40_E5 = new DicomTag((short) 0x0028, (short) 0x0005);
  /**
   * The (28, 6) group tag.
   */
  public static final DicomTag Tag_G40_E6 = new DicomTag((short) 0x0028, (short) 0x0006);
  /**
   * The (28, 8) group tag.
   */
  public static final DicomTag Tag_G40_E8 = new DicomTag((short) 0x0028, (short) 0x0008);
  /**
   * The (28, 9) group tag.
   */
  public static final DicomTag Tag_G40_E9 = new DicomTag((short) 0x0028, (short) 0x0009);
  /**
   * The (28, a) group tag.
   */
  public static final DicomTag Tag_G40_E10 = new DicomTag((short) 0x0028, (short) 0x000a);
  /**
   * The (28, 10) group tag.
   */
  public static final DicomTag Tag_G40_E16 = new DicomTag((short) 0x0028, (short) 0x0010);
  /**
   * The (28, 11) group tag.
   */
  public static final DicomTag Tag_G40_E17 = new DicomTag((short) 0x0028, (short) 0x0011);
  /**
   * The (28, 12) group tag.
   */
  public static final DicomTag Tag_G40_E18 = new DicomTag((short) 0x0028, (short) 0x0012);
  /**
   * The (28, 14) group tag.
   */
  public static final DicomTag Tag_G40_E20 = new DicomTag((short) 0x0028, (short) 0x0014);
  /**
   * The (28, 30) group tag.
   */
  public static final DicomTag Tag_G40_E48 = new DicomTag((short) 0x0028, (short) 0x0030);
  /**
   * The (28, 31) group tag.
   */
  public static final DicomTag Tag_G40_E49 = new DicomTag((short) 0x0028, (short) 0x0031);
  /**
   * The (28, 32) group tag.
   */
  public static final DicomTag Tag_G40_E50 = new DicomTag((short) 0x0028, (short) 0x0032);
  /**
   * The (28, 34) group tag.
   */
  public static final DicomTag Tag_G40_E52 = new DicomTag((short) 0x0028, (short) 0x0034);
  /**
   * The (28, 40) group tag.
   */
  public static final DicomTag Tag_G40_E64 = new DicomTag((short) 0x0028, (short) 0x0040);
  /**
   * The (28, 50) group tag.
   */
  public static final DicomTag Tag_G40_E80 = new DicomTag((short) 0x0028, (short) 0x0050);
  /**
   * The (28, 51) group tag.
   */
  public static final DicomTag Tag_G40_E81 = new DicomTag((short) 0x0028, (short) 0x0051);
  /**
   * The (28, 5f) group tag.
   */
  public static final DicomTag Tag_G40_E95 = new DicomTag((short) 0x0028, (short) 0x005f);
  /**
   * The (28, 60) group tag.
   */
  public static final DicomTag Tag_G40_E96 = new DicomTag((short) 0x0028, (short) 0x0060);
  /**
   * The (28, 61) group tag.
   */
  public static final DicomTag Tag_G40_E97 = new DicomTag((short) 0x0028, (short) 0x0061);
  /**
   * The (28, 62) group tag.
   */
  public static final DicomTag Tag_G40_E98 = new DicomTag((short) 0x0028, (short) 0x0062);
  /**
   * The (28, 63) group tag.
   */
  public static final DicomTag Tag_G40_E99 = new DicomTag((short) 0x0028, (short) 0x0063);
  /**
   * The (28, 65) group tag.
   */
  public static final DicomTag Tag_G40_E101 = new DicomTag((short) 0x0028, (short) 0x0065);
  /**
   * The (28, 66) group tag.
   */
  public static final DicomTag Tag_G40_E102 = new DicomTag((short) 0x0028, (short) 0x0066);
  /**
   * The (28, 68) group tag.
   */
  public static final DicomTag Tag_G40_E104 = new DicomTag((short) 0x0028, (short) 0x0068);
  /**
   * The (28, 69) group tag.
   */
  public static final DicomTag Tag_G40_E105 = new DicomTag((short) 0x0028, (short) 0x0069);
  /**
   * The (28, 70) group tag.
   */
  public static final DicomTag Tag_G40_E112 = new DicomTag((short) 0x0028, (short) 0x0070);
  /**
   * The (28, 71) group tag.
   */
  public static final DicomTag Tag_G40_E113 = new DicomTag((short) 0x0028, (short) 0x0071);
  /**
   * The (28, 80) group tag.
   */
  public static final DicomTag Tag_G40_E128 = new DicomTag((short) 0x0028, (short) 0x0080);
  /**
   * The (28, 81) group tag.
   */
  public static final DicomTag Tag_G40_E129 = new DicomTag((short) 0x0028, (short) 0x0081);
  /**
   * The (28, 82) group tag.
   */
  public static final DicomTag Tag_G40_E130 = new DicomTag((short) 0x0028, (short) 0x0082);
  /**
   * The (28, 90) group tag.
   */
  public static final DicomTag Tag_G40_E144 = new DicomTag((short) 0x0028, (short) 0x0090);
  /**
   * The (28, 91) group tag.
   */
  public static final DicomTag Tag_G40_E145 = new DicomTag((short) 0x0028, (short) 0x0091);
  /**
   * The (28, 92) group tag.
   */
  public static final DicomTag Tag_G40_E146 = new DicomTag((short) 0x0028, (short) 0x0092);
  /**
   * The (28, 93) group tag.
   */
  public static final DicomTag Tag_G40_E147 = new DicomTag((short) 0x0028, (short) 0x0093);
  /**
   * The (28, 94) group tag.
   */
  public static final DicomTag Tag_G40_E148 = new DicomTag((short) 0x0028, (short) 0x0094);
  /**
   * The (28, 100) group tag.
   */
  public static final DicomTag Tag_G40_E256 = new DicomTag((short) 0x0028, (short) 0x0100);
  /**
   * The (28, 101) group tag.
   */
  public static final DicomTag Tag_G40_E257 = new DicomTag((short) 0x0028, (short) 0x0101);
  /**
   * The (28, 102) group tag.
   */
  public static final DicomTag Tag_G40_E258 = new DicomTag((short) 0x0028, (short) 0x0102);
  /**
   * The (28, 103) group tag.
   */
  public static final DicomTag Tag_G40_E259 = new DicomTag((short) 0x0028, (short) 0x0103);
  /**
   * The (28, 104) group tag.
   */
  public static final DicomTag Tag_G40_E260 = new DicomTag((short) 0x0028, (short) 0x0104);
  /**
   * The (28, 105) group tag.
   */
  public static final DicomTag Tag_G40_E261 = new DicomTag((short) 0x0028, (short) 0x0105);
  /**
   * The (28, 106) group tag.
   */
  public static final DicomTag Tag_G40_E262 = new DicomTag((short) 0x0028, (short) 0x0106);
  /**
   * The (28, 107) group tag.
   */
  public static final DicomTag Tag_G40_E263 = new DicomTag((short) 0x0028, (short) 0x0107);
  /**
   * The (28, 108) group tag.
   */
  public static final DicomTag Tag_G40_E264 = new DicomTag((short) 0x0028, (short) 0x0108);
  /**
   * The (28, 109) group tag.
   */
  public static final DicomTag Tag_G40_E265 = new DicomTag((short) 0x0028, (short) 0x0109);
  /**
   * The (28, 110) group tag.
   */
  public static final DicomTag Tag_G40_E272 = new DicomTag((short) 0x0028, (short) 0x0110);
  /**
   * The (28, 111) group tag.
   */
  public static final DicomTag Tag_G40_E273 = new DicomTag((short) 0x0028, (short) 0x0111);
  /**
   * The (28, 120) group tag.
   */
  public static final DicomTag Tag_G40_E288 = new DicomTag((short) 0x0028, (short) 0x0120);
  /**
   * The (28, 200) group tag.
   */
  public static final DicomTag Tag_G40_E512 = new DicomTag((short) 0x0028, (short) 0x0200);
  /**
   * The (28, 300) group tag.
   */
  public static final DicomTag Tag_G40_E768 = new DicomTag((short) 0x0028, (short) 0x0300);
  /**
   * The (28, 301) group tag.
   */
  public static final DicomTag Tag_G40_E769 = new DicomTag((short) 0x0028, (short) 0x0301);
  /**
   * The (28, 402) group tag.
   */
  public static final DicomTag Tag_G40_E1026 = new DicomTag((short) 0x0028, (short) 0x0402);
  /**
   * The (28, 404) group tag.
   */
  public static final DicomTag Tag_G40_E1028 = new DicomTag((short) 0x0028, (short) 0x0404);
  /**
   * The (28, 1040) group tag.
   */
  public static final DicomTag Tag_G40_E4160 = new DicomTag((short) 0x0028, (short) 0x1040);
  /**
   * The (28, 1041) group tag.
   */
  public static final DicomTag Tag_G40_E4161 = new DicomTag((short) 0x0028, (short) 0x1041);
  /**
   * The (28, 1050) group tag.
   */
  public static final DicomTag Tag_G40_E4176 = new DicomTag((short) 0x0028, (short) 0x1050);
  /**
   * The (28, 1051) group tag.
   */
  public static final DicomTag Tag_G40_E4177 = new DicomTag((short) 0x0028, (short) 0x1051);
  /**
   * The (28, 1052) group tag.
   */
  public static final DicomTag Tag_G40_E4178 = new DicomTag((short) 0x0028, (short) 0x1052);
  /**
   * The (28, 1053) group tag.
   */
  public static final DicomTag Tag_G40_E4179 = new DicomTag((short) 0x0028, (short) 0x1053);
  /**
   * The (28, 1054) group tag.
   */
  public static final DicomTag Tag_G40_E4180 = new DicomTag((short) 0x0028, (short) 0x1054);
  /**
   * The (28, 1055) group tag.
   */
  public static final DicomTag Tag_G40_E4181 = new DicomTag((short) 0x0028, (short) 0x1055);
  /**
   * The (28, 1056) group tag.
   */
  public static final DicomTag Tag_G40_E4182 = new DicomTag((short) 0x0028, (short) 0x1056);
  /**
   * The (28, 1080) group tag.
   */
  public static final DicomTag Tag_G40_E4224 = new DicomTag((short) 0x0028, (short) 0x1080);
  /**
   * The (28, 1090) group tag.
   */
  public static final DicomTag Tag_G40_E4240 = new DicomTag((short) 0x0028, (short) 0x1090);
  /**
   * The (28, 1100) group tag.
   */
  public static final DicomTag Tag_G40_E4352 = new DicomTag((short) 0x0028, (short) 0x1100);
  /**
   * The (28, 1101) group tag.
   */
  public static final DicomTag Tag_G40_E4353 = new DicomTag((short) 0x0028, (short) 0x1101);
  /**
   * The (28, 1102) group tag.
   */
  public static final DicomTag Tag_G40_E4354 = new DicomTag((short) 0x0028, (short) 0x1102);
  /**
   * The (28, 1103) group tag.
   */
  public static final DicomTag Tag_G40_E4355 = new DicomTag((short) 0x0028, (short) 0x1103);
  /**
   * The (28, 1200) group tag.
   */
  public static final DicomTag Tag_G40_E4608 = new DicomTag((short) 0x0028, (short) 0x1200);
  /**
   * The (28, 1201) group tag.
   */
  public static final DicomTag Tag_G40_E4609 = new DicomTag((short) 0x0028, (short) 0x1201);
  /**
   * The (28, 1202) group tag.
   */
  public static final DicomTag Tag_G40_E4610 = new DicomTag((short) 0x0028, (short) 0x1202);
  /**
   * The (28, 1203) group tag.
   */
  public static final DicomTag Tag_G40_E4611 = new DicomTag((short) 0x0028, (short) 0x1203);
  /**
   * The (28, 1221) group tag.
   */
  public static final DicomTag Tag_G40_E4641 = new DicomTag((short) 0x0028, (short) 0x1221);
  /**
   * The (28, 1222) group tag.
   */
  public static final DicomTag Tag_G40_E4642 = new DicomTag((short) 0x0028, (short) 0x1222);
  /**
   * The (28, 1223) group tag.
   */
  public static final DicomTag Tag_G40_E4643 = new DicomTag((short) 0x0028, (short) 0x1223);
  /**
   * The (28, 1300) group tag.
   */
  public static final DicomTag Tag_G40_E4864 = new DicomTag((short) 0x0028, (short) 0x1300);
  /**
   * The (28, 1350) group tag.
   */
  public static final DicomTag Tag_G40_E4944 = new DicomTag((short) 0x0028, (short) 0x1350);
  /**
   * The (28, 1351) group tag.
   */
  public static final DicomTag Tag_G40_E4945 = new DicomTag((short) 0x0028, (short) 0x1351);
  /**
   * The (28, 1352) group tag.
   */
  public static final DicomTag Tag_G40_E4946 = new DicomTag((short) 0x0028, (short) 0x1352);
  /**
   * The (28, 135a) group tag.
   */
  public static final DicomTag Tag_G40_E4954 = new DicomTag((short) 0x0028, (short) 0x135a);
  /**
   * The (28, 2000) group tag.
   */
  public static final DicomTag Tag_G40_E8192 = new DicomTag((short) 0x0028, (short) 0x2000);
  /**
   * The (28, 2110) group tag.
   */
  public static final DicomTag Tag_G40_E8464 = new DicomTag((short) 0x0028, (short) 0x2110);
  /**
   * The (28, 2112) group tag.
   */
  public static final DicomTag Tag_G40_E8466 = new DicomTag((short) 0x0028, (short) 0x2112);
  /**
   * The (28, 2114) group tag.
   */
  public static final DicomTag Tag_G40_E8468 = new DicomTag((short) 0x0028, (short) 0x2114);
  /**
   * The (28, 3000) group tag.
   */
  public static final DicomTag Tag_G40_E12288 = new DicomTag((short) 0x0028, (short) 0x3000);
  /**
   * The (28, 3002) group tag.
   */
  public static final DicomTag Tag_G40_E12290 = new DicomTag((short) 0x0028, (short) 0x3002);
  /**
   * The (28, 3003) group tag.
   */
  public static final DicomTag Tag_G40_E12291 = new DicomTag((short) 0x0028, (short) 0x3003);
  /**
   * The (28, 3004) group tag.
   */
  public static final DicomTag Tag_G40_E12292 = new DicomTag((short) 0x0028, (short) 0x3004);
  /**
   * The (28, 3006) group tag.
   */
  public static final DicomTag Tag_G40_E12294 = new DicomTag((short) 0x0028, (short) 0x3006);
  /**
   * The (28, 3010) group tag.
   */
  public static final DicomTag Tag_G40_E12304 = new DicomTag((short) 0x0028, (short) 0x3010);
  /**
   * The (28, 3110) group tag.
   */
  public static final DicomTag Tag_G40_E12560 = new DicomTag((short) 0x0028, (short) 0x3110);
  /**
   * The (28, 4000) group tag.
   */
  public static final DicomTag Tag_G40_E16384 = new DicomTag((short) 0x0028, (short) 0x4000);
  /**
   * The (28, 5000) group tag.
   */
  public static final DicomTag Tag_G40_E20480 = new DicomTag((short) 0x0028, (short) 0x5000);
  /**
   * The (28, 6010) group tag.
   */
  public static final DicomTag Tag_G40_E24592 = new DicomTag((short) 0x0028, (short) 0x6010);
  /**
   * The (28, 6020) group tag.
   */
  public static final DicomTag Tag_G40_E24608 = new DicomTag((short) 0x0028, (short) 0x6020);
  /**
   * The (28, 6022) group tag.
   */
  public static final DicomTag Tag_G40_E24610 = new DicomTag((short) 0x0028, (short) 0x6022);
  /**
   * The (28, 6023) group tag.
   */
  public static final DicomTag Tag_G40_E24611 = new DicomTag((short) 0x0028, (short) 0x6023);
  /**
   * The (28, 6030) group tag.
   */
  public static final DicomTag Tag_G40_E24624 = new DicomTag((short) 0x0028, (short) 0x6030);
  /**
   * The (28, 6040) group tag.
   */
  public static final DicomTag Tag_G40_E24640 = new DicomTag((short) 0x0028, (short) 0x6040);
  /**
   * The (28, 6100) group tag.
   */
  public static final DicomTag Tag_G40_E24832 = new DicomTag((short) 0x0028, (short) 0x6100);
  /**
   * The (28, 6101) group tag.
   */
  public static final DicomTag Tag_G40_E24833 = new DicomTag((short) 0x0028, (short) 0x6101);
  /**
   * The (28, 6102) group tag.
   */
  public static final DicomTag Tag_G40_E24834 = new DicomTag((short) 0x0028, (short) 0x6102);
  /**
   * The (28, 6110) group tag.
   */
  public static final DicomTag Tag_G40_E24848 = new DicomTag((short) 0x0028, (short) 0x6110);
  /**
   * The (28, 6112) group tag.
   */
  public static final DicomTag Tag_G40_E24850 = new DicomTag((short) 0x0028, (short) 0x6112);
  /**
   * The (28, 6114) group tag.
   */
  public static final DicomTag Tag_G40_E24852 = new DicomTag((short) 0x0028, (short) 0x6114);
  /**
   * The (28, 6120) group tag.
   */
  public static final DicomTag Tag_G40_E24864 = new DicomTag((short) 0x0028, (short) 0x6120);
  /**
   * The (28, 6190) group tag.
   */
  public static final DicomTag Tag_G40_E24976 = new DicomTag((short) 0x0028, (short) 0x6190);
  /**
   * The (28, 7fe0) group tag.
   */
  public static final DicomTag Tag_G40_E32736 = new DicomTag((short) 0x0028, (short) 0x7fe0);
  /**
   * The (28, 9001) group tag.
   */
  public static final DicomTag Tag_G40_EN28671 = new DicomTag((short) 0x0028, (short) 0x9001);
  /**
   * The (28, 9002) group tag.
   */
  public static final DicomTag Tag_G40_EN28670 = new DicomTag((short) 0x0028, (short) 0x9002);
  /**
   * The (28, 9003) group tag.
   */
  public static final DicomTag Tag_G40_EN28669 = new DicomTag((short) 0x0028, (short) 0x9003);
  /**
   * The (28, 9099) group tag.
   */
  public static final DicomTag Tag_G40_EN28519 = new DicomTag((short) 0x0028, (short) 0x9099);
  /**
   * The (28, 9108) group tag.
   */
  public static final DicomTag Tag_G40_EN28408 = new DicomTag((short) 0x0028, (short) 0x9108);
  /**
   * The (28, 9110) group tag.
   */
  public static final DicomTag Tag_G40_EN28400 = new DicomTag((short) 0x0028, (short) 0x9110);
  /**
   * The (28, 9132) group tag.
   */
  public static final DicomTag Tag_G40_EN28366 = new DicomTag((short) 0x0028, (short) 0x9132);
  /**
   * The (28, 9145) group tag.
   */
  public static final DicomTag Tag_G40_EN28347 = new DicomTag((short) 0x0028, (short) 0x9145);
  /**
   * The (28, 9235) group tag.
   */
  public static final DicomTag Tag_G40_EN28107 = new DicomTag((short) 0x0028, (short) 0x9235);
  /**
   * The (28, 9411) group tag.
   */
  public static final DicomTag Tag_G40_EN27631 = new DicomTag((short) 0x0028, (short) 0x9411);
  /**
   * The (28, 9415) group tag.
   */
  public static final DicomTag Tag_G40_EN27627 = new DicomTag((short) 0x0028, (short) 0x9415);
  /**
   * The (28, 9416) group tag.
   */
  public static final DicomTag Tag_G40_EN27626 = new DicomTag((short) 0x0028, (short) 0x9416);
  /**
   * The (28, 9422) group tag.
   */
  public static final DicomTag Tag_G40_EN27614 = new DicomTag((short) 0x0028, (short) 0x9422);
  /**
   * The (28, 9443) group tag.
   */
  public static final DicomTag Tag_G40_EN27581 = new DicomTag((short) 0x0028, (short) 0x9443);
  /**
   * The (28, 9444) group tag.
   */
  public static final DicomTag Tag_G40_EN27580 = new DicomTag((short) 0x0028, (short) 0x9444);
  /**
   * The (28, 9445) group tag.
   */
  public static final DicomTag Tag_G40_EN27579 = new DicomTag((short) 0x0028, (short) 0x9445);
  /**
   * The (28, 9446) group tag.
   */
  public static final DicomTag Tag_G40_EN27578 = new DicomTag((short) 0x0028, (short) 0x9446);
  /**
   * The (28, 9454) group tag.
   */
  public static final DicomTag Tag_G40_EN27564 = new DicomTag((short) 0x0028, (short) 0x9454);
  /**
   * The (28, 9475) group tag.
   */
  public static final DicomTag Tag_G40_EN27531 = new DicomTag((short) 0x0028, (short) 0x9475);
  /**
   * The (32, 0) group tag.
   */
  public static final DicomTag Tag_G50_E0 = new DicomTag((short) 0x0032, (short) 0x0000);
  /**
   * The (32, a) group tag.
   */
  public static final DicomTag Tag_G50_E10 = new DicomTag((short) 0x0032, (short) 0x000a);
  /**
   * The (32, c) group tag.
   */
  public static final DicomTag Tag_G50_E12 = new DicomTag((short) 0x0032, (short) 0x000c);
  /**
   * The (32, 12) group tag.
   */
  public static final DicomTag Tag_G50_E18 = new DicomTag((short) 0x0032, (short) 0x0012);
  /**
   * The (32, 32) group tag.
   */
  public static final DicomTag Tag_G50_E50 = new DicomTag((short) 0x0032, (short) 0x0032);
  /**
   * The (32, 33) group tag.
   */
  public static final DicomTag Tag_G50_E51 = new DicomTag((short) 0x0032, (short) 0x0033);
  /**
   * The (32, 34) group tag.
   */
  public static final DicomTag Tag_G50_E52 = new DicomTag((short) 0x0032, (short) 0x0034);
  /**
   * The (32, 35) group tag.
   */
  public static final DicomTag Tag_G50_E53 = new DicomTag((short) 0x0032, (short) 0x0035);
  /**
   * The (32, 1000) group tag.
   */
  public static final DicomTag Tag_G50_E4096 = new DicomTag((short) 0x0032, (short) 0x1000);
  /**
   * The (32, 1001) group tag.
   */
  public static final DicomTag Tag_G50_E4097 = new DicomTag((short) 0x0032, (short) 0x1001);
  /**
   * The (32, 1010) group tag.
   */
  public static final DicomTag Tag_G50_E4112 = new DicomTag((short) 0x0032, (short) 0x1010);
  /**
   * The (32, 1011) group tag.
   */
  public static final DicomTag Tag_G50_E4113 = new DicomTag((short) 0x0032, (short) 0x1011);
  /**
   * The (32, 1020) group tag.
   */
  public static final DicomTag Tag_G50_E4128 = new DicomTag((short) 0x0032, (short) 0x1020);
  /**
   * The (32, 1021) group tag.
   */
  public static final DicomTag Tag_G50_E4129 = new DicomTag((short) 0x0032, (short) 0x1021);
  /**
   * The (32, 1030) group tag.
   */
  public static final DicomTag Tag_G50_E4144 = new DicomTag((short) 0x0032, (short) 0x1030);
  /**
   * The (32, 1032) group tag.
   */
  public static final DicomTag Tag_G50_E4146 = new DicomTag((short) 0x0032, (short) 0x1032);
  /**
   * The (32, 1033) group tag.
   */
  public static final DicomTag Tag_G50_E4147 = new DicomTag((short) 0x0032, (short) 0x1033);
  /**
   * The (32, 1040) group tag.
   */
  public static final DicomTag Tag_G50_E4160 = new DicomTag((short) 0x0032, (short) 0x1040);
  /**
   * The (32, 1041) group tag.
   */
  public static final DicomTag Tag_G50_E4161 = new DicomTag((short) 0x0032, (short) 0x1041);
  /**
   * The (32, 1050) group tag.
   */
  public static final DicomTag Tag_G50_E4176 = new DicomTag((short) 0x0032, (short) 0x1050);
  /**
   * The (32, 1051) group tag.
   */
  public static final DicomTag Tag_G50_E4177 = new DicomTag((short) 0x0032, (short) 0x1051);
  /**
   * The (32, 1055) group tag.
   */
  public static final DicomTag Tag_G50_E4181 = new DicomTag((short) 0x0032, (short) 0x1055);
  /**
   * The (32, 1060) group tag.
   */
  public static final DicomTag Tag_G50_E4192 = new DicomTag((short) 0x0032, (short) 0x1060);
  /**
   * The (32, 1064) group tag.
   */
  public static final DicomTag Tag_G50_E4196 = new DicomTag((short) 0x0032, (short) 0x1064);
  /**
   * The (32, 1070) group tag.
   */
  public static final DicomTag Tag_G50_E4208 = new DicomTag((short) 0x0032, (short) 0x1070);
  /**
   * The (32, 4000) group tag.
   */
  public static final DicomTag Tag_G50_E16384 = new DicomTag((short) 0x0032, (short) 0x4000);
  /**
   * The (38, 0) group tag.
   */
  public static final DicomTag Tag_G56_E0 = new DicomTag((short) 0x0038, (short) 0x0000);
  /**
   * The (38, 4) group tag.
   */
  public static final DicomTag Tag_G56_E4 = new DicomTag((short) 0x0038, (short) 0x0004);
  /**
   * The (38, 8) group tag.
   */
  public static final DicomTag Tag_G56_E8 = new DicomTag((short) 0x0038, (short) 0x0008);
  /**
   * The (38, 10) group tag.
   */
  public static final DicomTag Tag_G56_E16 = new DicomTag((short) 0x0038, (short) 0x0010);
  /**
   * The (38, 11) group tag.
   */
  public static final DicomTag Tag_G56_E17 = new DicomTag((short) 0x0038, (short) 0x0011);
  /**
   * The (38, 16) group tag.
   */
  public static final DicomTag Tag_G56_E22 = new DicomTag((short) 0x0038, (short) 0x0016);
  /**
   * The (38, 1a) group tag.
   */
  public static final DicomTag Tag_G56_E26 = new DicomTag((short) 0x0038, (short) 0x001a);
  /**
   * The (38, 1b) group tag.
   */
  public static final DicomTag Tag_G56_E27 = new DicomTag((short) 0x0038, (short) 0x001b);
  /**
   * The (38, 1c) group tag.
   */
  public static final DicomTag Tag_G56_E28 = new DicomTag((short) 0x0038, (short) 0x001c);
  /**
   * The (38, 1d) group tag.
   */
  public static final DicomTag Tag_G56_E29 = new DicomTag((short) 0x0038, (short) 0x001d);
  /**
   * The (38, 1e) group tag.
   */
  public static final DicomTag Tag_G56_E30 = new DicomTag((short) 0x0038, (short) 0x001e);
  /**
   * The (38, 20) group tag.
   */
  public static final DicomTag Tag_G56_E32 = new DicomTag((short) 0x0038, (short) 0x0020);
  /**
   * The (38, 21) group tag.
   */
  public static final DicomTag Tag_G56_E33 = new DicomTag((short) 0x0038, (short) 0x0021);
  /**
   * The (38, 30) group tag.
   */
  public static final DicomTag Tag_G56_E48 = new DicomTag((short) 0x0038, (short) 0x0030);
  /**
   * The (38, 32) group tag.
   */
  public static final DicomTag Tag_G56_E50 = new DicomTag((short) 0x0038, (short) 0x0032);
  /**
   * The (38, 40) group tag.
   */
  public static final DicomTag Tag_G56_E64 = new DicomTag((short) 0x0038, (short) 0x0040);
  /**
   * The (38, 44) group tag.
   */
  public static final DicomTag Tag_G56_E68 = new DicomTag((short) 0x0038, (short) 0x0044);
  /**
   * The (38, 50) group tag.
   */
  public static final DicomTag Tag_G56_E80 = new DicomTag((short) 0x0038, (short) 0x0050);
  /**
   * The (38, 100) group tag.
   */
  public static final DicomTag Tag_G56_E256 = new DicomTag((short) 0x0038, (short) 0x0100);
  /**
   * The (38, 300) group tag.
   */
  public static final DicomTag Tag_G56_E768 = new DicomTag((short) 0x0038, (short) 0x0300);
  /**
   * The (38, 400) group tag.
   */
  public static final DicomTag Tag_G56_E1024 = new DicomTag((short) 0x0038, (short) 0x0400);
  /**
   * The (38, 500) group tag.
   */
  public static final DicomTag Tag_G56_E1280 = new DicomTag((short) 0x0038, (short) 0x0500);
  /**
   * The (38, 502) group tag.
   */
  public static final DicomTag Tag_G56_E1282 = new DicomTag((short) 0x0038, (short) 0x0502);
  /**
   * The (38, 4000) group tag.
   */
  public static final DicomTag Tag_G56_E16384 = new DicomTag((short) 0x0038, (short) 0x4000);
  /**
   * The (3a, 0) group tag.
   */
  public static final DicomTag Tag_G58_E0 = new DicomTag((short) 0x003a, (short) 0x0000);
  /**
   * The (3a, 4) group tag.
   */
  public static final DicomTag Tag_G58_E4 = new DicomTag((short) 0x003a, (short) 0x0004);
  /**
   * The (3a, 5) group tag.
   */
  public static final DicomTag Tag_G58_E5 = new DicomTag((short) 0x003a, (short) 0x0005);
  /**
   * The (3a, 10) group tag.
   */
  public static final DicomTag Tag_G58_E16 = new DicomTag((short) 0x003a, (short) 0x0010);
  /**
   * The (3a, 1a) group tag.
   */
  public static final DicomTag Tag_G58_E26 = new DicomTag((short) 0x003a, (short) 0x001a);
  /**
   * The (3a, 20) group tag.
   */
  public static final DicomTag Tag_G58_E32 = new DicomTag((short) 0x003a, (short) 0x0020);
  /**
   * The (3a, 200) group tag.
   */
  public static final DicomTag Tag_G58_E512 = new DicomTag((short) 0x003a, (short) 0x0200);
  /**
   * The (3a, 202) group tag.
   */
  public static final DicomTag Tag_G58_E514 = new DicomTag((short) 0x003a, (short) 0x0202);
  /**
   * The (3a, 203) group tag.
   */
  public static final DicomTag Tag_G58_E515 = new DicomTag((short) 0x003a, (short) 0x0203);
  /**
   * The (3a, 205) group tag.
   */
  public static final DicomTag Tag_G58_E517 = new DicomTag((short) 0x003a, (short) 0x0205);
  /**
   * The (3a, 208) group tag.
   */
  public static final DicomTag Tag_G58_E520 = new DicomTag((short) 0x003a, (short) 0x0208);
  /**
   * The (3a, 209) group tag.
   */
  public static final DicomTag Tag_G58_E521 = new DicomTag((short) 0x003a, (short) 0x0209);
  /**
   * The (3a, 20a) group tag.
   */
  public static final DicomTag Tag_G58_E522 = new DicomTag((short) 0x003a, (short) 0x020a);
  /**
   * The (3a, 20c) group tag.
   */
  public static final DicomTag Tag_G58_E524 = new DicomTag((short) 0x003a, (short) 0x020c);
  /**
   * The (3a, 210) group tag.
   */
  public static final DicomTag Tag_G58_E528 = new DicomTag((short) 0x003a, (short) 0x0210);
  /**
   * The (3a, 211) group tag.
   */
  public static final DicomTag Tag_G58_E529 = new DicomTag((short) 0x003a, (short) 0x0211);
  /**
   * The (3a, 212) group tag.
   */
  public static final DicomTag Tag_G58_E530 = new DicomTag((short) 0x003a, (short) 0x0212);
  /**
   * The (3a, 213) group tag.
   */
  public static final DicomTag Tag_G58_E531 = new DicomTag((short) 0x003a, (short) 0x0213);
  /**
   * The (3a, 214) group tag.
   */
  public static final DicomTag Tag_G58_E532 = new DicomTag((short) 0x003a, (short) 0x0214);
  /**
   * The (3a, 215) group tag.
   */
  public static final DicomTag Tag_G58_E533 = new DicomTag((short) 0x003a, (short) 0x0215);
  /**
   * The (3a, 218) group tag.
   */
  public static final DicomTag Tag_G58_E536 = new DicomTag((short) 0x003a, (short) 0x0218);
  /**
   * The (3a, 21a) group tag.
   */
  public static final DicomTag Tag_G58_E538 = new DicomTag((short) 0x003a, (short) 0x021a);
  /**
   * The (3a, 220) group tag.
   */
  public static final DicomTag Tag_G58_E544 = new DicomTag((short) 0x003a, (short) 0x0220);
  /**
   * The (3a, 221) group tag.
   */
  public static final DicomTag Tag_G58_E545 = new DicomTag((short) 0x003a, (short) 0x0221);
  /**
   * The (3a, 222) group tag.
   */
  public static final DicomTag Tag_G58_E546 = new DicomTag((short) 0x003a, (short) 0x0222);
  /**
   * The (3a, 223) group tag.
   */
  public static final DicomTag Tag_G58_E547 = new DicomTag((short) 0x003a, (short) 0x0223);
  /**
   * The (3a, 300) group tag.
   */
  public static final DicomTag Tag_G58_E768 = new DicomTag((short) 0x003a, (short) 0x0300);
  /**
   * The (3a, 301) group tag.
   */
  public static final DicomTag Tag_G58_E769 = new DicomTag((short) 0x003a, (short) 0x0301);
  /**
   * The (3a, 302) group tag.
   */
  public static final DicomTag Tag_G58_E770 = new DicomTag((short) 0x003a, (short) 0x0302);
  /**
   * The (40, 0) group tag.
   */
  public static final DicomTag Tag_G64_E0 = new DicomTag((short) 0x0040, (short) 0x0000);
  /**
   * The (40, 1) group tag.
   */
  public static final DicomTag Tag_G64_E1 = new DicomTag((short) 0x0040, (short) 0x0001);
  /**
   * The (40, 2) group tag.
   */
  public static final DicomTag Tag_G64_E2 = new DicomTag((short) 0x0040, (short) 0x0002);
  /**
   * The (40, 3) group tag.
   */
  public static final DicomTag Tag_G64_E3 = new DicomTag((short) 0x0040, (short) 0x0003);
  /**
   * The (40, 4) group tag.
   */
  public static final DicomTag Tag_G64_E4 = new DicomTag((short) 0x0040, (short) 0x0004);
  /**
   * The (40, 5) group tag.
   */
  public static final DicomTag Tag_G64_E5 = new DicomTag((short) 0x0040, (short) 0x0005);
  /**
   * The (40, 6) group tag.
   */
  public static final DicomTag Tag_G64_E6 = new DicomTag((short) 0x0040, (short) 0x0006);
  /**
   * The (40, 7) group tag.
   */
  public static final DicomTag Tag_G64_E7 = new DicomTag((short) 0x0040, (short) 0x0007);
  /**
   * The (40, 8) group tag.
   */
  public static final DicomTag Tag_G64_E8 = new DicomTag((short) 0x0040, (short) 0x0008);
  /**
   * The (40, 9) group tag.
   */
  public static final DicomTag Tag_G64_E9 = new DicomTag((short) 0x0040, (short) 0x0009);
  /**
   * The (40, a) group tag.
   */
  public static final DicomTag Tag_G64_E10 = new DicomTag((short) 0x0040, (short) 0x000a);
  /**
   * The (40, b) group tag.
   */
  public static final DicomTag Tag_G64_E11 = new DicomTag((short) 0x0040, (short) 0x000b);

  // ---- tags (0040-0070) ----
  /**
   * All constants in this run share group 64, which is 0x0040. Element 16 is 0x0010. The
   * declarations are in ascending order of group and then of signed element value. That is why
   * the wrapped negative elements come last in each group.
   */
  public static final DicomTag code64_16 = new DicomTag((short)64, (short)16);

  public static final DicomTag code64_17 = new DicomTag((short)64, (short)17);

  public static final DicomTag code64_18 = new DicomTag((short)64, (short)18);

  public static final DicomTag code64_32 = new DicomTag((short)64, (short)32);

  public static final DicomTag code64_256 = new DicomTag((short)64, (short)256);

  public static final DicomTag code64_544 = new DicomTag((short)64, (short)544);

  public static final DicomTag code64_577 = new DicomTag((short)64, (short)577);

  public static final DicomTag code64_578 = new DicomTag((short)64, (short)578);

  public static final DicomTag code64_579 = new DicomTag((short)64, (short)579);

  public static final DicomTag code64_580 = new DicomTag((short)64, (short)580);

  public static final DicomTag code64_581 = new DicomTag((short)64, (short)581);

  public static final DicomTag code64_592 = new DicomTag((short)64, (short)592);

  public static final DicomTag code64_593 = new DicomTag((short)64, (short)593);

  public static final DicomTag code64_594 = new DicomTag((short)64, (short)594);

  public static final DicomTag code64_595 = new DicomTag((short)64, (short)595);

  public static final DicomTag code64_596 = new DicomTag((short)64, (short)596);

  public static final DicomTag code64_597 = new DicomTag((short)64, (short)597);

  public static final DicomTag code64_608 = new DicomTag((short)64, (short)608);

  public static final DicomTag code64_624 = new DicomTag((short)64, (short)624);

  public static final DicomTag code64_629 = new DicomTag((short)64, (short)629);

  public static final DicomTag code64_640 = new DicomTag((short)64, (short)640);

  public static final DicomTag code64_641 = new DicomTag((short)64, (short)641);

  public static final DicomTag code64_659 = new DicomTag((short)64, (short)659);

  public static final DicomTag code64_660 = new DicomTag((short)64, (short)660);

  public static final DicomTag code64_661 = new DicomTag((short)64, (short)661);

  public static final DicomTag code64_662 = new DicomTag((short)64, (short)662);

  public static final DicomTag code64_768 = new DicomTag((short)64, (short)768);

  public static final DicomTag code64_769 = new DicomTag((short)64, (short)769);

  public static final DicomTag code64_770 = new DicomTag((short)64, (short)770);

  public static final DicomTag code64_771 = new DicomTag((short)64, (short)771);

  public static final DicomTag code64_774 = new DicomTag((short)64, (short)774);

  public static final DicomTag code64_775 = new DicomTag((short)64, (short)775);

  public static final DicomTag code64_782 = new DicomTag((short)64, (short)782);

  public static final DicomTag code64_784 = new DicomTag((short)64, (short)784);

  public static final DicomTag code64_786 = new DicomTag((short)64, (short)786);

  public static final DicomTag code64_788 = new DicomTag((short)64, (short)788);

  public static final DicomTag code64_790 = new DicomTag((short)64, (short)790);

  public static final DicomTag code64_792 = new DicomTag((short)64, (short)792);

  public static final DicomTag code64_800 = new DicomTag((short)64, (short)800);

  public static final DicomTag code64_801 = new DicomTag((short)64, (short)801);

  public static final DicomTag code64_804 = new DicomTag((short)64, (short)804);

  public static final DicomTag code64_816 = new DicomTag((short)64, (short)816);

  public static final DicomTag code64_832 = new DicomTag((short)64, (short)832);

  /**
   * Element 1024 is 0x0400.
   */
  public static final DicomTag code64_1024 = new DicomTag((short)64, (short)1024);

  public static final DicomTag code64_1088 = new DicomTag((short)64, (short)1088);

  public static final DicomTag code64_1089 = new DicomTag((short)64, (short)1089);

  public static final DicomTag code64_1290 = new DicomTag((short)64, (short)1290);

  public static final DicomTag code64_1360 = new DicomTag((short)64, (short)1360);

  public static final DicomTag code64_1361 = new DicomTag((short)64, (short)1361);

  public static final DicomTag code64_1365 = new DicomTag((short)64, (short)1365);

  public static final DicomTag code64_1366 = new DicomTag((short)64, (short)1366);

  public static final DicomTag code64_1434 = new DicomTag((short)64, (short)1434);

  public static final DicomTag code64_1786 = new DicomTag((short)64, (short)1786);

  public static final DicomTag code64_1818 = new DicomTag((short)64, (short)1818);

  public static final DicomTag code64_1834 = new DicomTag((short)64, (short)1834);

  public static final DicomTag code64_1850 = new DicomTag((short)64, (short)1850);

  public static final DicomTag code64_1866 = new DicomTag((short)64, (short)1866);

  public static final DicomTag code64_2264 = new DicomTag((short)64, (short)2264);

  public static final DicomTag code64_2266 = new DicomTag((short)64, (short)2266);

  public static final DicomTag code64_2282 = new DicomTag((short)64, (short)2282);

  /**
   * Element 4097 is 0x1001. The elements from here up to 4106 (0x100A) are consecutive.
   */
  public static final DicomTag code64_4097 = new DicomTag((short)64, (short)4097);

  public static final DicomTag code64_4098 = new DicomTag((short)64, (short)4098);

  public static final DicomTag code64_4099 = new DicomTag((short)64, (short)4099);

  public static final DicomTag code64_4100 = new DicomTag((short)64, (short)4100);

  public static final DicomTag code64_4101 = new DicomTag((short)64, (short)4101);

  public static final DicomTag code64_4102 = new DicomTag((short)64, (short)4102);

  public static final DicomTag code64_4103 = new DicomTag((short)64, (short)4103);

  public static final DicomTag code64_4104 = new DicomTag((short)64, (short)4104);

  public static final DicomTag code64_4105 = new DicomTag((short)64, (short)4105);

  public static final DicomTag code64_4106 = new DicomTag((short)64, (short)4106);

  public static final DicomTag code64_4112 = new DicomTag((short)64, (short)4112);

  public static final DicomTag code64_4113 = new DicomTag((short)64, (short)4113);

  public static final DicomTag code64_4353 = new DicomTag((short)64, (short)4353);

  public static final DicomTag code64_4354 = new DicomTag((short)64, (short)4354);

  public static final DicomTag code64_4355 = new DicomTag((short)64, (short)4355);

  public static final DicomTag code64_5120 = new DicomTag((short)64, (short)5120);

  /**
   * Element 8193 is 0x2001. Numbers in the 0x2000 range are still below 0x8000, so they stay
   * positive shorts.
   */
  public static final DicomTag code64_8193 = new DicomTag((short)64, (short)8193);

  public static final DicomTag code64_8196 = new DicomTag((short)64, (short)8196);

  public static final DicomTag code64_8197 = new DicomTag((short)64, (short)8197);

  public static final DicomTag code64_8198 = new DicomTag((short)64, (short)8198);

  public static final DicomTag code64_8199 = new DicomTag((short)64, (short)8199);

  public static final DicomTag code64_8200 = new DicomTag((short)64, (short)8200);

  public static final DicomTag code64_8201 = new DicomTag((short)64, (short)8201);

  public static final DicomTag code64_8208 = new DicomTag((short)64, (short)8208);

  public static final DicomTag code64_8214 = new DicomTag((short)64, (short)8214);

  public static final DicomTag code64_8215 = new DicomTag((short)64, (short)8215);

  public static final DicomTag code64_9216 = new DicomTag((short)64, (short)9216);

  public static final DicomTag code64_12289 = new DicomTag((short)64, (short)12289);

  /**
   * Element 16385 is 0x4001. This is the start of the 0x40xx run within group 0x0040.
   */
  public static final DicomTag code64_16385 = new DicomTag((short)64, (short)16385);

  public static final DicomTag code64_16386 = new DicomTag((short)64, (short)16386);

  public static final DicomTag code64_16387 = new DicomTag((short)64, (short)16387);

  public static final DicomTag code64_16388 = new DicomTag((short)64, (short)16388);

  public static final DicomTag code64_16389 = new DicomTag((short)64, (short)16389);

  public static final DicomTag code64_16390 = new DicomTag((short)64, (short)16390);

  public static final DicomTag code64_16391 = new DicomTag((short)64, (short)16391);

  public static final DicomTag code64_16393 = new DicomTag((short)64, (short)16393);

  public static final DicomTag code64_16400 = new DicomTag((short)64, (short)16400);

  public static final DicomTag code64_16401 = new DicomTag((short)64, (short)16401);

  public static final DicomTag code64_16405 = new DicomTag((short)64, (short)16405);

  public static final DicomTag code64_16406 = new DicomTag((short)64, (short)16406);

  public static final DicomTag code64_16408 = new DicomTag((short)64, (short)16408);

  public static final DicomTag code64_16409 = new DicomTag((short)64, (short)16409);

  public static final DicomTag code64_16416 = new DicomTag((short)64, (short)16416);

  public static final DicomTag code64_16417 = new DicomTag((short)64, (short)16417);

  public static final DicomTag code64_16418 = new DicomTag((short)64, (short)16418);

  public static final DicomTag code64_16419 = new DicomTag((short)64, (short)16419);

  public static final DicomTag code64_16421 = new DicomTag((short)64, (short)16421);

  public static final DicomTag code64_16422 = new DicomTag((short)64, (short)16422);

  public static final DicomTag code64_16423 = new DicomTag((short)64, (short)16423);

  public static final DicomTag code64_16424 = new DicomTag((short)64, (short)16424);

  public static final DicomTag code64_16425 = new DicomTag((short)64, (short)16425);

  public static final DicomTag code64_16432 = new DicomTag((short)64, (short)16432);

  public static final DicomTag code64_16433 = new DicomTag((short)64, (short)16433);

  public static final DicomTag code64_16434 = new DicomTag((short)64, (short)16434);

  public static final DicomTag code64_16435 = new DicomTag((short)64, (short)16435);

  public static final DicomTag code64_16436 = new DicomTag((short)64, (short)16436);

  public static final DicomTag code64_16437 = new DicomTag((short)64, (short)16437);

  public static final DicomTag code64_16438 = new DicomTag((short)64, (short)16438);

  public static final DicomTag code64_16439 = new DicomTag((short)64, (short)16439);

  /**
   * Element numbers above 32767 do not fit a signed short, so they are written as the negative
   * value with the same 16 bits. For example, (short)-31998 holds the bits of unsigned 33538,
   * which is 0x8302. This tag is therefore element 0x8302 of group 0x0040.
   */
  public static final DicomTag code64_neg31998 = new DicomTag((short)64, (short)-31998);

  public static final DicomTag code64_neg28524 = new DicomTag((short)64, (short)-28524);

  public static final DicomTag code64_neg28522 = new DicomTag((short)64, (short)-28522);

  public static final DicomTag code64_neg28520 = new DicomTag((short)64, (short)-28520);

  public static final DicomTag code64_neg28144 = new DicomTag((short)64, (short)-28144);

  public static final DicomTag code64_neg28143 = new DicomTag((short)64, (short)-28143);

  public static final DicomTag code64_neg28142 = new DicomTag((short)64, (short)-28142);

  public static final DicomTag code64_neg28138 = new DicomTag((short)64, (short)-28138);

  public static final DicomTag code64_neg28124 = new DicomTag((short)64, (short)-28124);

  public static final DicomTag code64_neg28123 = new DicomTag((short)64, (short)-28123);

  /**
   * This is where the block of wrapped negative elements for group 0x0040 continues. For
   * example, -24560 + 65536 = 40976, which is 0x A010 written without the space, i.e. 0xA010.
   * When adding a tag here, take the element's hex value, subtract 65536 if it exceeds 0x7FFF,
   * and use that as the short literal.
   */
  public static final DicomTag code64_neg24560 = new DicomTag((short)64, (short)-24560);

  public static final DicomTag code64_neg24537 = new DicomTag((short)64, (short)-24537);

  public static final DicomTag code64_neg24528 = new DicomTag((short)64, (short)-24528);

  public static final DicomTag code64_neg24526 = new DicomTag((short)64, (short)-24526);

  public static final DicomTag code64_neg24512 = new DicomTag((short)64, (short)-24512);

  public static final DicomTag code64_neg24509 = new DicomTag((short)64, (short)-24509);

  public static final DicomTag code64_neg24496 = new DicomTag((short)64, (short)-24496);

  public static final DicomTag code64_neg24461 = new DicomTag((short)64, (short)-24461);

  public static final DicomTag code64_neg24459 = new DicomTag((short)64, (short)-24459);

  public static final DicomTag code64_neg24456 = new DicomTag((short)64, (short)-24456);

  public static final DicomTag code64_neg24454 = new DicomTag((short)64, (short)-24454);

  public static final DicomTag code64_neg24452 = new DicomTag((short)64, (short)-24452);

  public static final DicomTag code64_neg24448 = new DicomTag((short)64, (short)-24448);

  public static final DicomTag code64_neg24446 = new DicomTag((short)64, (short)-24446);

  public static final DicomTag code64_neg24444 = new DicomTag((short)64, (short)-24444);

  public static final DicomTag code64_neg24440 = new DicomTag((short)64, (short)-24440);

  public static final DicomTag code64_neg24432 = new DicomTag((short)64, (short)-24432);

  /**
   * A second name for code64_neg24432, (0040,A090) (-24432 + 65536 = 41104): the same object, so
   * == matches either name.
   */
  public static final DicomTag code64_neg24432b = code64_neg24432;

  public static final DicomTag code64_neg24400 = new DicomTag((short)64, (short)-24400);

  public static final DicomTag code64_neg24288 = new DicomTag((short)64, (short)-24288);

  public static final DicomTag code64_neg24287 = new DicomTag((short)64, (short)-24287);

  public static final DicomTag code64_neg24286 = new DicomTag((short)64, (short)-24286);

  public static final DicomTag code64_neg24285 = new DicomTag((short)64, (short)-24285);

  public static final DicomTag code64_neg24284 = new DicomTag((short)64, (short)-24284);

  public static final DicomTag code64_neg24272 = new DicomTag((short)64, (short)-24272);

  public static final DicomTag code64_neg24270 = new DicomTag((short)64, (short)-24270);

  public static final DicomTag code64_neg24266 = new DicomTag((short)64, (short)-24266);

  public static final DicomTag code64_neg24264 = new DicomTag((short)64, (short)-24264);

  public static final DicomTag code64_neg24262 = new DicomTag((short)64, (short)-24262);

  public static final DicomTag code64_neg24224 = new DicomTag((short)64, (short)-24224);

  public static final DicomTag code64_neg24216 = new DicomTag((short)64, (short)-24216);

  public static final DicomTag code64_neg24208 = new DicomTag((short)64, (short)-24208);

  public static final DicomTag code64_neg24192 = new DicomTag((short)64, (short)-24192);

  public static final DicomTag code64_neg24171 = new DicomTag((short)64, (short)-24171);

  public static final DicomTag code64_neg23808 = new DicomTag((short)64, (short)-23808);

  public static final DicomTag code64_neg23807 = new DicomTag((short)64, (short)-23807);

  public static final DicomTag code64_neg23798 = new DicomTag((short)64, (short)-23798);

  public static final DicomTag code64_neg23712 = new DicomTag((short)64, (short)-23712);

  public static final DicomTag code64_neg23696 = new DicomTag((short)64, (short)-23696);

  public static final DicomTag code64_neg23694 = new DicomTag((short)64, (short)-23694);

  public static final DicomTag code64_neg23691 = new DicomTag((short)64, (short)-23691);

  public static final DicomTag code64_neg23675 = new DicomTag((short)64, (short)-23675);

  public static final DicomTag code64_neg23664 = new DicomTag((short)64, (short)-23664);

  public static final DicomTag code64_neg23407 = new DicomTag((short)64, (short)-23407);

  public static final DicomTag code64_neg23405 = new DicomTag((short)64, (short)-23405);

  public static final DicomTag code64_neg23292 = new DicomTag((short)64, (short)-23292);

  public static final DicomTag code64_neg23259 = new DicomTag((short)64, (short)-23259);

  public static final DicomTag code64_neg22736 = new DicomTag((short)64, (short)-22736);

  public static final DicomTag code64_neg20448 = new DicomTag((short)64, (short)-20448);

  /**
   * Here -9472 + 65536 = 56064, which is 0xDB00. Before any comparison or hex formatting, the
   * element must be read back as unsigned with (element & 0xFFFF). A plain widening to int would
   * give -9472 and order this tag before element 0x0010.
   */
  public static final DicomTag code64_neg9472 = new DicomTag((short)64, (short)-9472);

  public static final DicomTag code64_neg9466 = new DicomTag((short)64, (short)-9466);

  public static final DicomTag code64_neg9465 = new DicomTag((short)64, (short)-9465);

  public static final DicomTag code64_neg9461 = new DicomTag((short)64, (short)-9461);

  public static final DicomTag code64_neg9460 = new DicomTag((short)64, (short)-9460);

  public static final DicomTag code64_neg9459 = new DicomTag((short)64, (short)-9459);

  public static final DicomTag code64_neg9357 = new DicomTag((short)64, (short)-9357);

  /**
   * Here -8191 + 65536 = 57345, which is 0xE001. Taken as unsigned, this is the largest group
   * 0x0040 element in this list. Taken as signed, it sits among the smallest.
   */
  public static final DicomTag code64_neg8191 = new DicomTag((short)64, (short)-8191);

  public static final DicomTag code64_neg8188 = new DicomTag((short)64, (short)-8188);

  public static final DicomTag code64_neg8186 = new DicomTag((short)64, (short)-8186);

  public static final DicomTag code64_neg8176 = new DicomTag((short)64, (short)-8176);

  /**
   * Group 66 is 0x0042. In DICOM, element 0 of a group is that group's length element, not a
   * data element.
   */
  public static final DicomTag code66_0 = new DicomTag((short)66, (short)0);

  public static final DicomTag code66_16 = new DicomTag((short)66, (short)16);

  public static final DicomTag code66_17 = new DicomTag((short)66, (short)17);

  public static final DicomTag code66_18 = new DicomTag((short)66, (short)18);

  public static final DicomTag code66_19 = new DicomTag((short)66, (short)19);

  /**
   * Group 80 is 0x0050. Element 0 here is the group length element.
   */
  public static final DicomTag code80_0 = new DicomTag((short)80, (short)0);

  public static final DicomTag code80_4 = new DicomTag((short)80, (short)4);

  public static final DicomTag code80_16 = new DicomTag((short)80, (short)16);

  public static final DicomTag code80_18 = new DicomTag((short)80, (short)18);

  public static final DicomTag code80_20 = new DicomTag((short)80, (short)20);

  public static final DicomTag code80_22 = new DicomTag((short)80, (short)22);

  public static final DicomTag code80_23 = new DicomTag((short)80, (short)23);

  public static final DicomTag code80_24 = new DicomTag((short)80, (short)24);

  public static final DicomTag code80_25 = new DicomTag((short)80, (short)25);

  public static final DicomTag code80_32 = new DicomTag((short)80, (short)32);

  public static final DicomTag code80_48 = new DicomTag((short)80, (short)48);

  /**
   * Group 84 is 0x0054. Every element in this group is below 0x8000, so none of them needs the
   * negative short form.
   */
  public static final DicomTag code84_0 = new DicomTag((short)84, (short)0);

  public static final DicomTag code84_16 = new DicomTag((short)84, (short)16);

  public static final DicomTag code84_17 = new DicomTag((short)84, (short)17);

  public static final DicomTag code84_18 = new DicomTag((short)84, (short)18);

  public static final DicomTag code84_19 = new DicomTag((short)84, (short)19);

  public static final DicomTag code84_20 = new DicomTag((short)84, (short)20);

  public static final DicomTag code84_21 = new DicomTag((short)84, (short)21);

  public static final DicomTag code84_22 = new DicomTag((short)84, (short)22);

  public static final DicomTag code84_23 = new DicomTag((short)84, (short)23);

  public static final DicomTag code84_24 = new DicomTag((short)84, (short)24);

  public static final DicomTag code84_32 = new DicomTag((short)84, (short)32);

  public static final DicomTag code84_33 = new DicomTag((short)84, (short)33);

  public static final DicomTag code84_34 = new DicomTag((short)84, (short)34);

  public static final DicomTag code84_48 = new DicomTag((short)84, (short)48);

  public static final DicomTag code84_49 = new DicomTag((short)84, (short)49);

  public static final DicomTag code84_50 = new DicomTag((short)84, (short)50);

  public static final DicomTag code84_51 = new DicomTag((short)84, (short)51);

  public static final DicomTag code84_54 = new DicomTag((short)84, (short)54);

  public static final DicomTag code84_56 = new DicomTag((short)84, (short)56);

  public static final DicomTag code84_57 = new DicomTag((short)84, (short)57);

  public static final DicomTag code84_80 = new DicomTag((short)84, (short)80);

  public static final DicomTag code84_81 = new DicomTag((short)84, (short)81);

  public static final DicomTag code84_82 = new DicomTag((short)84, (short)82);

  public static final DicomTag code84_83 = new DicomTag((short)84, (short)83);

  public static final DicomTag code84_96 = new DicomTag((short)84, (short)96);

  public static final DicomTag code84_97 = new DicomTag((short)84, (short)97);

  public static final DicomTag code84_98 = new DicomTag((short)84, (short)98);

  public static final DicomTag code84_99 = new DicomTag((short)84, (short)99);

  public static final DicomTag code84_112 = new DicomTag((short)84, (short)112);

  public static final DicomTag code84_113 = new DicomTag((short)84, (short)113);

  public static final DicomTag code84_114 = new DicomTag((short)84, (short)114);

  public static final DicomTag code84_115 = new DicomTag((short)84, (short)115);

  public static final DicomTag code84_128 = new DicomTag((short)84, (short)128);

  public static final DicomTag code84_129 = new DicomTag((short)84, (short)129);

  public static final DicomTag code84_144 = new DicomTag((short)84, (short)144);

  public static final DicomTag code84_256 = new DicomTag((short)84, (short)256);

  public static final DicomTag code84_257 = new DicomTag((short)84, (short)257);

  public static final DicomTag code84_512 = new DicomTag((short)84, (short)512);

  public static final DicomTag code84_514 = new DicomTag((short)84, (short)514);

  public static final DicomTag code84_528 = new DicomTag((short)84, (short)528);

  public static final DicomTag code84_529 = new DicomTag((short)84, (short)529);

  public static final DicomTag code84_544 = new DicomTag((short)84, (short)544);

  public static final DicomTag code84_546 = new DicomTag((short)84, (short)546);

  public static final DicomTag code84_768 = new DicomTag((short)84, (short)768);

  public static final DicomTag code84_770 = new DicomTag((short)84, (short)770);

  public static final DicomTag code84_772 = new DicomTag((short)84, (short)772);

  public static final DicomTag code84_774 = new DicomTag((short)84, (short)774);

  public static final DicomTag code84_776 = new DicomTag((short)84, (short)776);

  public static final DicomTag code84_1024 = new DicomTag((short)84, (short)1024);

  public static final DicomTag code84_1040 = new DicomTag((short)84, (short)1040);

  public static final DicomTag code84_1042 = new DicomTag((short)84, (short)1042);

  public static final DicomTag code84_1044 = new DicomTag((short)84, (short)1044);

  public static final DicomTag code84_1280 = new DicomTag((short)84, (short)1280);

  public static final DicomTag code84_4096 = new DicomTag((short)84, (short)4096);

  public static final DicomTag code84_4097 = new DicomTag((short)84, (short)4097);

  public static final DicomTag code84_4098 = new DicomTag((short)84, (short)4098);

  public static final DicomTag code84_4100 = new DicomTag((short)84, (short)4100);

  public static final DicomTag code84_4352 = new DicomTag((short)84, (short)4352);

  public static final DicomTag code84_4353 = new DicomTag((short)84, (short)4353);

  public static final DicomTag code84_4354 = new DicomTag((short)84, (short)4354);

  public static final DicomTag code84_4355 = new DicomTag((short)84, (short)4355);

  public static final DicomTag code84_4356 = new DicomTag((short)84, (short)4356);

  public static final DicomTag code84_4357 = new DicomTag((short)84, (short)4357);

  public static final DicomTag code84_4608 = new DicomTag((short)84, (short)4608);

  public static final DicomTag code84_4609 = new DicomTag((short)84, (short)4609);

  public static final DicomTag code84_4610 = new DicomTag((short)84, (short)4610);

  public static final DicomTag code84_4611 = new DicomTag((short)84, (short)4611);

  public static final DicomTag code84_4624 = new DicomTag((short)84, (short)4624);

  public static final DicomTag code84_4640 = new DicomTag((short)84, (short)4640);

  public static final DicomTag code84_4864 = new DicomTag((short)84, (short)4864);

  public static final DicomTag code84_4880 = new DicomTag((short)84, (short)4880);

  public static final DicomTag code84_4881 = new DicomTag((short)84, (short)4881);

  public static final DicomTag code84_4896 = new DicomTag((short)84, (short)4896);

  public static final DicomTag code84_4897 = new DicomTag((short)84, (short)4897);

  public static final DicomTag code84_4898 = new DicomTag((short)84, (short)4898);

  public static final DicomTag code84_4899 = new DicomTag((short)84, (short)4899);

  public static final DicomTag code84_4900 = new DicomTag((short)84, (short)4900);

  public static final DicomTag code84_4912 = new DicomTag((short)84, (short)4912);

  public static final DicomTag code84_5120 = new DicomTag((short)84, (short)5120);

  public static final DicomTag code84_5121 = new DicomTag((short)84, (short)5121);

  /**
   * Group 96 is 0x0060. Element 12288 is 0x3000, and the elements after it step up from there in
   * hex: 0x3002, 0x3004, and so on.
   */
  public static final DicomTag code96_0 = new DicomTag((short)96, (short)0);

  public static final DicomTag code96_12288 = new DicomTag((short)96, (short)12288);

  public static final DicomTag code96_12290 = new DicomTag((short)96, (short)12290);

  public static final DicomTag code96_12292 = new DicomTag((short)96, (short)12292);

  public static final DicomTag code96_12294 = new DicomTag((short)96, (short)12294);

  public static final DicomTag code96_12296 = new DicomTag((short)96, (short)12296);

  public static final DicomTag code96_12304 = new DicomTag((short)96, (short)12304);

  public static final DicomTag code96_12320 = new DicomTag((short)96, (short)12320);

  /**
   * Group 98 is 0x0062. Elements 0 to 16 map directly to hex 0x0000 to 0x0010.
   */
  public static final DicomTag code98_0 = new DicomTag((short)98, (short)0);

  public static final DicomTag code98_1 = new DicomTag((short)98, (short)1);

  public static final DicomTag code98_2 = new DicomTag((short)98, (short)2);

  public static final DicomTag code98_3 = new DicomTag((short)98, (short)3);

  public static final DicomTag code98_4 = new DicomTag((short)98, (short)4);

  public static final DicomTag code98_5 = new DicomTag((short)98, (short)5);

  public static final DicomTag code98_6 = new DicomTag((short)98, (short)6);

  public static final DicomTag code98_8 = new DicomTag((short)98, (short)8);

  public static final DicomTag code98_9 = new DicomTag((short)98, (short)9);

  public static final DicomTag code98_10 = new DicomTag((short)98, (short)10);

  public static final DicomTag code98_11 = new DicomTag((short)98, (short)11);

  public static final DicomTag code98_12 = new DicomTag((short)98, (short)12);

  public static final DicomTag code98_13 = new DicomTag((short)98, (short)13);

  public static final DicomTag code98_14 = new DicomTag((short)98, (short)14);

  public static final DicomTag code98_15 = new DicomTag((short)98, (short)15);

  public static final DicomTag code98_16 = new DicomTag((short)98, (short)16);

  /**
   * Group 100 is 0x0064.
   */
  public static final DicomTag code100_0 = new DicomTag((short)100, (short)0);

  public static final DicomTag code100_2 = new DicomTag((short)100, (short)2);

  public static final DicomTag code100_3 = new DicomTag((short)100, (short)3);

  public static final DicomTag code100_5 = new DicomTag((short)100, (short)5);

  public static final DicomTag code100_7 = new DicomTag((short)100, (short)7);

  public static final DicomTag code100_8 = new DicomTag((short)100, (short)8);

  public static final DicomTag code100_9 = new DicomTag((short)100, (short)9);

  public static final DicomTag code100_15 = new DicomTag((short)100, (short)15);

  public static final DicomTag code100_16 = new DicomTag((short)100, (short)16);

  /**
   * Group 112 is 0x0070. Element 0 is the group length element.
   */
  public static final DicomTag code112_0 = new DicomTag((short)112, (short)0);

  public static final DicomTag code112_1 = new DicomTag((short)112, (short)1);

  public static final DicomTag code112_2 = new DicomTag((short)112, (short)2);

  public static final DicomTag code112_3 = new DicomTag((short)112, (short)3);

  public static final DicomTag code112_4 = new DicomTag((short)112, (short)4);

  public static final DicomTag code112_5 = new DicomTag((short)112, (short)5);

  public static final DicomTag code112_6 = new DicomTag((short)112, (short)6);

  public static final DicomTag code112_8 = new DicomTag((short)112, (short)8);

  public static final DicomTag code112_9 = new DicomTag((short)112, (short)9);

  public static final DicomTag code112_16 = new DicomTag((short)112, (short)16);

  public static final DicomTag code112_17 = new DicomTag((short)112, (short)17);

  // ---- tags (0070-3002) ----
  /**
   * Group and element are given in decimal, while DICOM tags are usually written in hex: 8193 is
   * 0x2001 and 4122 is 0x101A, so this tag reads (2001,101A). The field names follow the decimal
   * form, so look a constant up by its decimal numbers, not by the hex tag. This is a second name
   * for CODE8193_4122, the same object.
   */
  public static final DicomTag pair8193_4122 = CODE8193_4122;
  /**
   * The constants from here on are ordered by group, then by element. Keep that order when
   * adding a tag, so that a tag can be found, and duplicates spotted, by scanning. For example,
   * 112 is group 0x0070 and 18 is element 0x0012, giving (0070,0012).
   */
  public static final DicomTag pair112_18 = new DicomTag((short) 112, (short) 18);
  public static final DicomTag pair112_20 = new DicomTag((short) 112, (short) 20);
  public static final DicomTag pair112_21 = new DicomTag((short) 112, (short) 21);
  public static final DicomTag pair112_32 = new DicomTag((short) 112, (short) 32);
  public static final DicomTag pair112_33 = new DicomTag((short) 112, (short) 33);
  public static final DicomTag pair112_34 = new DicomTag((short) 112, (short) 34);
  public static final DicomTag pair112_35 = new DicomTag((short) 112, (short) 35);
  public static final DicomTag pair112_36 = new DicomTag((short) 112, (short) 36);
  public static final DicomTag pair112_65 = new DicomTag((short) 112, (short) 65);
  public static final DicomTag pair112_66 = new DicomTag((short) 112, (short) 66);
  public static final DicomTag pair112_82 = new DicomTag((short) 112, (short) 82);
  public static final DicomTag pair112_83 = new DicomTag((short) 112, (short) 83);
  public static final DicomTag pair112_90 = new DicomTag((short) 112, (short) 90);
  public static final DicomTag pair112_96 = new DicomTag((short) 112, (short) 96);
  public static final DicomTag pair112_98 = new DicomTag((short) 112, (short) 98);
  public static final DicomTag pair112_102 = new DicomTag((short) 112, (short) 102);
  public static final DicomTag pair112_103 = new DicomTag((short) 112, (short) 103);
  public static final DicomTag pair112_104 = new DicomTag((short) 112, (short) 104);
  public static final DicomTag pair112_128 = new DicomTag((short) 112, (short) 128);
  public static final DicomTag pair112_129 = new DicomTag((short) 112, (short) 129);
  public static final DicomTag pair112_130 = new DicomTag((short) 112, (short) 130);
  public static final DicomTag pair112_131 = new DicomTag((short) 112, (short) 131);
  public static final DicomTag pair112_132 = new DicomTag((short) 112, (short) 132);
  public static final DicomTag pair112_134 = new DicomTag((short) 112, (short) 134);
  public static final DicomTag pair112_256 = new DicomTag((short) 112, (short) 256);
  public static final DicomTag pair112_257 = new DicomTag((short) 112, (short) 257);
  public static final DicomTag pair112_258 = new DicomTag((short) 112, (short) 258);
  public static final DicomTag pair112_259 = new DicomTag((short) 112, (short) 259);
  public static final DicomTag pair112_774 = new DicomTag((short) 112, (short) 774);
  public static final DicomTag pair112_776 = new DicomTag((short) 112, (short) 776);
  public static final DicomTag pair112_777 = new DicomTag((short) 112, (short) 777);
  public static final DicomTag pair112_778 = new DicomTag((short) 112, (short) 778);
  public static final DicomTag pair112_780 = new DicomTag((short) 112, (short) 780);
  public static final DicomTag pair112_781 = new DicomTag((short) 112, (short) 781);
  public static final DicomTag pair112_783 = new DicomTag((short) 112, (short) 783);
  public static final DicomTag pair112_784 = new DicomTag((short) 112, (short) 784);
  public static final DicomTag pair112_785 = new DicomTag((short) 112, (short) 785);
  public static final DicomTag pair112_786 = new DicomTag((short) 112, (short) 786);
  public static final DicomTag pair112_788 = new DicomTag((short) 112, (short) 788);
  public static final DicomTag pair112_792 = new DicomTag((short) 112, (short) 792);
  public static final DicomTag pair112_794 = new DicomTag((short) 112, (short) 794);
  public static final DicomTag pair112_796 = new DicomTag((short) 112, (short) 796);
  public static final DicomTag pair112_798 = new DicomTag((short) 112, (short) 798);
  public static final DicomTag pair112_1025 = new DicomTag((short) 112, (short) 1025);
  public static final DicomTag pair112_1026 = new DicomTag((short) 112, (short) 1026);
  public static final DicomTag pair112_1027 = new DicomTag((short) 112, (short) 1027);
  public static final DicomTag pair112_1028 = new DicomTag((short) 112, (short) 1028);
  public static final DicomTag pair112_1029 = new DicomTag((short) 112, (short) 1029);
  /**
   * 114 is group 0x0072. Its elements here are all even, in steps of 2, so a gap in the run is a
   * tag that is not declared rather than a slip in counting.
   */
  public static final DicomTag pair114_0 = new DicomTag((short) 114, (short) 0);
  public static final DicomTag pair114_2 = new DicomTag((short) 114, (short) 2);
  public static final DicomTag pair114_4 = new DicomTag((short) 114, (short) 4);
  public static final DicomTag pair114_6 = new DicomTag((short) 114, (short) 6);
  public static final DicomTag pair114_8 = new DicomTag((short) 114, (short) 8);
  public static final DicomTag pair114_10 = new DicomTag((short) 114, (short) 10);
  public static final DicomTag pair114_12 = new DicomTag((short) 114, (short) 12);
  public static final DicomTag pair114_14 = new DicomTag((short) 114, (short) 14);
  public static final DicomTag pair114_16 = new DicomTag((short) 114, (short) 16);
  public static final DicomTag pair114_18 = new DicomTag((short) 114, (short) 18);
  public static final DicomTag pair114_20 = new DicomTag((short) 114, (short) 20);
  public static final DicomTag pair114_32 = new DicomTag((short) 114, (short) 32);
  public static final DicomTag pair114_34 = new DicomTag((short) 114, (short) 34);
  public static final DicomTag pair114_36 = new DicomTag((short) 114, (short) 36);
  public static final DicomTag pair114_38 = new DicomTag((short) 114, (short) 38);
  public static final DicomTag pair114_40 = new DicomTag((short) 114, (short) 40);
  public static final DicomTag pair114_48 = new DicomTag((short) 114, (short) 48);
  public static final DicomTag pair114_50 = new DicomTag((short) 114, (short) 50);
  public static final DicomTag pair114_52 = new DicomTag((short) 114, (short) 52);
  public static final DicomTag pair114_56 = new DicomTag((short) 114, (short) 56);
  public static final DicomTag pair114_58 = new DicomTag((short) 114, (short) 58);
  public static final DicomTag pair114_60 = new DicomTag((short) 114, (short) 60);
  public static final DicomTag pair114_62 = new DicomTag((short) 114, (short) 62);
  public static final DicomTag pair114_64 = new DicomTag((short) 114, (short) 64);
  public static final DicomTag pair114_80 = new DicomTag((short) 114, (short) 80);
  public static final DicomTag pair114_82 = new DicomTag((short) 114, (short) 82);
  public static final DicomTag pair114_84 = new DicomTag((short) 114, (short) 84);
  public static final DicomTag pair114_86 = new DicomTag((short) 114, (short) 86);
  public static final DicomTag pair114_96 = new DicomTag((short) 114, (short) 96);
  public static final DicomTag pair114_98 = new DicomTag((short) 114, (short) 98);
  public static final DicomTag pair114_100 = new DicomTag((short) 114, (short) 100);
  public static final DicomTag pair114_102 = new DicomTag((short) 114, (short) 102);
  public static final DicomTag pair114_104 = new DicomTag((short) 114, (short) 104);
  public static final DicomTag pair114_106 = new DicomTag((short) 114, (short) 106);
  public static final DicomTag pair114_108 = new DicomTag((short) 114, (short) 108);
  public static final DicomTag pair114_110 = new DicomTag((short) 114, (short) 110);
  public static final DicomTag pair114_112 = new DicomTag((short) 114, (short) 112);
  public static final DicomTag pair114_114 = new DicomTag((short) 114, (short) 114);
  public static final DicomTag pair114_116 = new DicomTag((short) 114, (short) 116);
  public static final DicomTag pair114_118 = new DicomTag((short) 114, (short) 118);
  public static final DicomTag pair114_120 = new DicomTag((short) 114, (short) 120);
  public static final DicomTag pair114_122 = new DicomTag((short) 114, (short) 122);
  public static final DicomTag pair114_124 = new DicomTag((short) 114, (short) 124);
  public static final DicomTag pair114_126 = new DicomTag((short) 114, (short) 126);
  public static final DicomTag pair114_128 = new DicomTag((short) 114, (short) 128);
  public static final DicomTag pair114_256 = new DicomTag((short) 114, (short) 256);
  public static final DicomTag pair114_258 = new DicomTag((short) 114, (short) 258);
  public static final DicomTag pair114_260 = new DicomTag((short) 114, (short) 260);
  public static final DicomTag pair114_262 = new DicomTag((short) 114, (short) 262);
  public static final DicomTag pair114_264 = new DicomTag((short) 114, (short) 264);
  public static final DicomTag pair114_266 = new DicomTag((short) 114, (short) 266);
  public static final DicomTag pair114_268 = new DicomTag((short) 114, (short) 268);
  public static final DicomTag pair114_270 = new DicomTag((short) 114, (short) 270);
  public static final DicomTag pair114_512 = new DicomTag((short) 114, (short) 512);
  public static final DicomTag pair114_514 = new DicomTag((short) 114, (short) 514);
  public static final DicomTag pair114_516 = new DicomTag((short) 114, (short) 516);
  public static final DicomTag pair114_518 = new DicomTag((short) 114, (short) 518);
  public static final DicomTag pair114_520 = new DicomTag((short) 114, (short) 520);
  public static final DicomTag pair114_528 = new DicomTag((short) 114, (short) 528);
  public static final DicomTag pair114_530 = new DicomTag((short) 114, (short) 530);
  public static final DicomTag pair114_532 = new DicomTag((short) 114, (short) 532);
  public static final DicomTag pair114_534 = new DicomTag((short) 114, (short) 534);
  public static final DicomTag pair114_536 = new DicomTag((short) 114, (short) 536);
  public static final DicomTag pair114_768 = new DicomTag((short) 114, (short) 768);
  public static final DicomTag pair114_770 = new DicomTag((short) 114, (short) 770);
  public static final DicomTag pair114_772 = new DicomTag((short) 114, (short) 772);
  public static final DicomTag pair114_774 = new DicomTag((short) 114, (short) 774);
  public static final DicomTag pair114_776 = new DicomTag((short) 114, (short) 776);
  public static final DicomTag pair114_784 = new DicomTag((short) 114, (short) 784);
  public static final DicomTag pair114_786 = new DicomTag((short) 114, (short) 786);
  public static final DicomTag pair114_788 = new DicomTag((short) 114, (short) 788);
  public static final DicomTag pair114_790 = new DicomTag((short) 114, (short) 790);
  public static final DicomTag pair114_792 = new DicomTag((short) 114, (short) 792);
  public static final DicomTag pair114_800 = new DicomTag((short) 114, (short) 800);
  public static final DicomTag pair114_816 = new DicomTag((short) 114, (short) 816);
  public static final DicomTag pair114_1024 = new DicomTag((short) 114, (short) 1024);
  public static final DicomTag pair114_1026 = new DicomTag((short) 114, (short) 1026);
  public static final DicomTag pair114_1028 = new DicomTag((short) 114, (short) 1028);
  public static final DicomTag pair114_1030 = new DicomTag((short) 114, (short) 1030);
  public static final DicomTag pair114_1280 = new DicomTag((short) 114, (short) 1280);
  public static final DicomTag pair114_1296 = new DicomTag((short) 114, (short) 1296);
  public static final DicomTag pair114_1298 = new DicomTag((short) 114, (short) 1298);
  public static final DicomTag pair114_1300 = new DicomTag((short) 114, (short) 1300);
  public static final DicomTag pair114_1302 = new DicomTag((short) 114, (short) 1302);
  public static final DicomTag pair114_1312 = new DicomTag((short) 114, (short) 1312);
  public static final DicomTag pair114_1536 = new DicomTag((short) 114, (short) 1536);
  public static final DicomTag pair114_1538 = new DicomTag((short) 114, (short) 1538);
  public static final DicomTag pair114_1540 = new DicomTag((short) 114, (short) 1540);
  public static final DicomTag pair114_1792 = new DicomTag((short) 114, (short) 1792);
  public static final DicomTag pair114_1794 = new DicomTag((short) 114, (short) 1794);
  public static final DicomTag pair114_1796 = new DicomTag((short) 114, (short) 1796);
  public static final DicomTag pair114_1798 = new DicomTag((short) 114, (short) 1798);
  public static final DicomTag pair114_1808 = new DicomTag((short) 114, (short) 1808);
  public static final DicomTag pair114_1810 = new DicomTag((short) 114, (short) 1810);
  public static final DicomTag pair114_1812 = new DicomTag((short) 114, (short) 1812);
  public static final DicomTag pair114_1814 = new DicomTag((short) 114, (short) 1814);
  public static final DicomTag pair114_1815 = new DicomTag((short) 114, (short) 1815);
  public static final DicomTag pair114_1816 = new DicomTag((short) 114, (short) 1816);
  /**
   * Element 0 is the group length element in DICOM. The same group-length pattern appears for
   * 136, 256, 1024 and the 8192-range groups below. 136 is group 0x0088.
   */
  public static final DicomTag pair136_0 = new DicomTag((short) 136, (short) 0);
  public static final DicomTag pair136_304 = new DicomTag((short) 136, (short) 304);
  public static final DicomTag pair136_320 = new DicomTag((short) 136, (short) 320);
  public static final DicomTag pair136_512 = new DicomTag((short) 136, (short) 512);
  public static final DicomTag pair136_2308 = new DicomTag((short) 136, (short) 2308);
  public static final DicomTag pair136_2310 = new DicomTag((short) 136, (short) 2310);
  public static final DicomTag pair136_2320 = new DicomTag((short) 136, (short) 2320);
  public static final DicomTag pair136_2322 = new DicomTag((short) 136, (short) 2322);
  public static final DicomTag pair256_0 = new DicomTag((short) 256, (short) 0);
  public static final DicomTag pair256_1040 = new DicomTag((short) 256, (short) 1040);
  public static final DicomTag pair256_1056 = new DicomTag((short) 256, (short) 1056);
  public static final DicomTag pair256_1060 = new DicomTag((short) 256, (short) 1060);
  public static final DicomTag pair256_1062 = new DicomTag((short) 256, (short) 1062);
  /**
   * 1024 is group 0x0400. Elements such as 1377 (0x0561) are written in decimal like the rest,
   * so check the hex form against the tag list before changing one.
   */
  public static final DicomTag pair1024_0 = new DicomTag((short) 1024, (short) 0);
  public static final DicomTag pair1024_5 = new DicomTag((short) 1024, (short) 5);
  public static final DicomTag pair1024_16 = new DicomTag((short) 1024, (short) 16);
  public static final DicomTag pair1024_21 = new DicomTag((short) 1024, (short) 21);
  public static final DicomTag pair1024_32 = new DicomTag((short) 1024, (short) 32);
  public static final DicomTag pair1024_256 = new DicomTag((short) 1024, (short) 256);
  public static final DicomTag pair1024_261 = new DicomTag((short) 1024, (short) 261);
  public static final DicomTag pair1024_272 = new DicomTag((short) 1024, (short) 272);
  public static final DicomTag pair1024_277 = new DicomTag((short) 1024, (short) 277);
  public static final DicomTag pair1024_288 = new DicomTag((short) 1024, (short) 288);
  public static final DicomTag pair1024_773 = new DicomTag((short) 1024, (short) 773);
  public static final DicomTag pair1024_784 = new DicomTag((short) 1024, (short) 784);
  public static final DicomTag pair1024_1025 = new DicomTag((short) 1024, (short) 1025);
  public static final DicomTag pair1024_1026 = new DicomTag((short) 1024, (short) 1026);
  public static final DicomTag pair1024_1027 = new DicomTag((short) 1024, (short) 1027);
  public static final DicomTag pair1024_1028 = new DicomTag((short) 1024, (short) 1028);
  public static final DicomTag pair1024_1280 = new DicomTag((short) 1024, (short) 1280);
  public static final DicomTag pair1024_1296 = new DicomTag((short) 1024, (short) 1296);
  public static final DicomTag pair1024_1312 = new DicomTag((short) 1024, (short) 1312);
  public static final DicomTag pair1024_1360 = new DicomTag((short) 1024, (short) 1360);
  public static final DicomTag pair1024_1377 = new DicomTag((short) 1024, (short) 1377);
  public static final DicomTag pair1024_1378 = new DicomTag((short) 1024, (short) 1378);
  public static final DicomTag pair1024_1379 = new DicomTag((short) 1024, (short) 1379);
  public static final DicomTag pair1024_1380 = new DicomTag((short) 1024, (short) 1380);
  public static final DicomTag pair1024_1381 = new DicomTag((short) 1024, (short) 1381);
  /**
   * 8192 is group 0x2000, and each later group here steps by 16 (0x10): 8208 is 0x2010, 8224 is
   * 0x2020, and so on, up to 8496, which is 0x2130.
   */
  public static final DicomTag pair8192_0 = new DicomTag((short) 8192, (short) 0);
  public static final DicomTag pair8192_16 = new DicomTag((short) 8192, (short) 16);
  public static final DicomTag pair8192_30 = new DicomTag((short) 8192, (short) 30);
  public static final DicomTag pair8192_32 = new DicomTag((short) 8192, (short) 32);
  public static final DicomTag pair8192_48 = new DicomTag((short) 8192, (short) 48);
  public static final DicomTag pair8192_64 = new DicomTag((short) 8192, (short) 64);
  public static final DicomTag pair8192_80 = new DicomTag((short) 8192, (short) 80);
  public static final DicomTag pair8192_96 = new DicomTag((short) 8192, (short) 96);
  public static final DicomTag pair8192_97 = new DicomTag((short) 8192, (short) 97);
  public static final DicomTag pair8192_98 = new DicomTag((short) 8192, (short) 98);
  public static final DicomTag pair8192_99 = new DicomTag((short) 8192, (short) 99);
  public static final DicomTag pair8192_101 = new DicomTag((short) 8192, (short) 101);
  public static final DicomTag pair8192_103 = new DicomTag((short) 8192, (short) 103);
  public static final DicomTag pair8192_105 = new DicomTag((short) 8192, (short) 105);
  public static final DicomTag pair8192_106 = new DicomTag((short) 8192, (short) 106);
  public static final DicomTag pair8192_160 = new DicomTag((short) 8192, (short) 160);
  public static final DicomTag pair8192_161 = new DicomTag((short) 8192, (short) 161);
  public static final DicomTag pair8192_162 = new DicomTag((short) 8192, (short) 162);
  public static final DicomTag pair8192_164 = new DicomTag((short) 8192, (short) 164);
  public static final DicomTag pair8192_168 = new DicomTag((short) 8192, (short) 168);
  public static final DicomTag pair8192_1280 = new DicomTag((short) 8192, (short) 1280);
  public static final DicomTag pair8192_1296 = new DicomTag((short) 8192, (short) 1296);
  public static final DicomTag pair8208_0 = new DicomTag((short) 8208, (short) 0);
  public static final DicomTag pair8208_16 = new DicomTag((short) 8208, (short) 16);
  public static final DicomTag pair8208_48 = new DicomTag((short) 8208, (short) 48);
  public static final DicomTag pair8208_64 = new DicomTag((short) 8208, (short) 64);
  public static final DicomTag pair8208_80 = new DicomTag((short) 8208, (short) 80);
  public static final DicomTag pair8208_82 = new DicomTag((short) 8208, (short) 82);
  public static final DicomTag pair8208_84 = new DicomTag((short) 8208, (short) 84);
  public static final DicomTag pair8208_96 = new DicomTag((short) 8208, (short) 96);
  public static final DicomTag pair8208_128 = new DicomTag((short) 8208, (short) 128);
  public static final DicomTag pair8208_166 = new DicomTag((short) 8208, (short) 166);
  public static final DicomTag pair8208_167 = new DicomTag((short) 8208, (short) 167);
  public static final DicomTag pair8208_168 = new DicomTag((short) 8208, (short) 168);
  public static final DicomTag pair8208_169 = new DicomTag((short) 8208, (short) 169);
  public static final DicomTag pair8208_256 = new DicomTag((short) 8208, (short) 256);
  public static final DicomTag pair8208_272 = new DicomTag((short) 8208, (short) 272);
  public static final DicomTag pair8208_288 = new DicomTag((short) 8208, (short) 288);
  public static final DicomTag pair8208_304 = new DicomTag((short) 8208, (short) 304);
  public static final DicomTag pair8208_320 = new DicomTag((short) 8208, (short) 320);
  public static final DicomTag pair8208_336 = new DicomTag((short) 8208, (short) 336);
  public static final DicomTag pair8208_338 = new DicomTag((short) 8208, (short) 338);
  public static final DicomTag pair8208_340 = new DicomTag((short) 8208, (short) 340);
  public static final DicomTag pair8208_350 = new DicomTag((short) 8208, (short) 350);
  public static final DicomTag pair8208_352 = new DicomTag((short) 8208, (short) 352);
  public static final DicomTag pair8208_886 = new DicomTag((short) 8208, (short) 886);
  public static final DicomTag pair8208_1280 = new DicomTag((short) 8208, (short) 1280);
  public static final DicomTag pair8208_1296 = new DicomTag((short) 8208, (short) 1296);
  public static final DicomTag pair8208_1312 = new DicomTag((short) 8208, (short) 1312);
  public static final DicomTag pair8224_0 = new DicomTag((short) 8224, (short) 0);
  public static final DicomTag pair8224_16 = new DicomTag((short) 8224, (short) 16);
  public static final DicomTag pair8224_32 = new DicomTag((short) 8224, (short) 32);
  public static final DicomTag pair8224_48 = new DicomTag((short) 8224, (short) 48);
  public static final DicomTag pair8224_64 = new DicomTag((short) 8224, (short) 64);
  public static final DicomTag pair8224_80 = new DicomTag((short) 8224, (short) 80);
  public static final DicomTag pair8224_160 = new DicomTag((short) 8224, (short) 160);
  public static final DicomTag pair8224_162 = new DicomTag((short) 8224, (short) 162);
  public static final DicomTag pair8224_272 = new DicomTag((short) 8224, (short) 272);
  public static final DicomTag pair8224_273 = new DicomTag((short) 8224, (short) 273);
  public static final DicomTag pair8224_304 = new DicomTag((short) 8224, (short) 304);
  public static final DicomTag pair8224_320 = new DicomTag((short) 8224, (short) 320);
  public static final DicomTag pair8240_0 = new DicomTag((short) 8240, (short) 0);
  public static final DicomTag pair8240_16 = new DicomTag((short) 8240, (short) 16);
  public static final DicomTag pair8240_32 = new DicomTag((short) 8240, (short) 32);
  public static final DicomTag pair8256_0 = new DicomTag((short) 8256, (short) 0);
  public static final DicomTag pair8256_16 = new DicomTag((short) 8256, (short) 16);
  public static final DicomTag pair8256_17 = new DicomTag((short) 8256, (short) 17);
  public static final DicomTag pair8256_32 = new DicomTag((short) 8256, (short) 32);
  public static final DicomTag pair8256_96 = new DicomTag((short) 8256, (short) 96);
  public static final DicomTag pair8256_112 = new DicomTag((short) 8256, (short) 112);
  public static final DicomTag pair8256_114 = new DicomTag((short) 8256, (short) 114);
  public static final DicomTag pair8256_116 = new DicomTag((short) 8256, (short) 116);
  public static final DicomTag pair8256_128 = new DicomTag((short) 8256, (short) 128);
  public static final DicomTag pair8256_130 = new DicomTag((short) 8256, (short) 130);
  public static final DicomTag pair8256_144 = new DicomTag((short) 8256, (short) 144);
  public static final DicomTag pair8256_256 = new DicomTag((short) 8256, (short) 256);
  public static final DicomTag pair8256_1280 = new DicomTag((short) 8256, (short) 1280);
  public static final DicomTag pair8272_0 = new DicomTag((short) 8272, (short) 0);
  public static final DicomTag pair8272_16 = new DicomTag((short) 8272, (short) 16);
  public static final DicomTag pair8272_32 = new DicomTag((short) 8272, (short) 32);
  public static final DicomTag pair8272_1280 = new DicomTag((short) 8272, (short) 1280);
  public static final DicomTag pair8448_0 = new DicomTag((short) 8448, (short) 0);
  public static final DicomTag pair8448_16 = new DicomTag((short) 8448, (short) 16);
  public static final DicomTag pair8448_32 = new DicomTag((short) 8448, (short) 32);
  public static final DicomTag pair8448_48 = new DicomTag((short) 8448, (short) 48);
  public static final DicomTag pair8448_64 = new DicomTag((short) 8448, (short) 64);
  public static final DicomTag pair8448_80 = new DicomTag((short) 8448, (short) 80);
  public static final DicomTag pair8448_112 = new DicomTag((short) 8448, (short) 112);
  public static final DicomTag pair8448_320 = new DicomTag((short) 8448, (short) 320);
  public static final DicomTag pair8448_352 = new DicomTag((short) 8448, (short) 352);
  public static final DicomTag pair8448_368 = new DicomTag((short) 8448, (short) 368);
  public static final DicomTag pair8448_1280 = new DicomTag((short) 8448, (short) 1280);
  public static final DicomTag pair8464_0 = new DicomTag((short) 8464, (short) 0);
  public static final DicomTag pair8464_16 = new DicomTag((short) 8464, (short) 16);
  public static final DicomTag pair8464_32 = new DicomTag((short) 8464, (short) 32);
  public static final DicomTag pair8464_48 = new DicomTag((short) 8464, (short) 48);
  public static final DicomTag pair8464_153 = new DicomTag((short) 8464, (short) 153);
  public static final DicomTag pair8480_0 = new DicomTag((short) 8480, (short) 0);
  public static final DicomTag pair8480_16 = new DicomTag((short) 8480, (short) 16);
  public static final DicomTag pair8480_80 = new DicomTag((short) 8480, (short) 80);
  public static final DicomTag pair8480_112 = new DicomTag((short) 8480, (short) 112);
  public static final DicomTag pair8496_0 = new DicomTag((short) 8496, (short) 0);
  public static final DicomTag pair8496_16 = new DicomTag((short) 8496, (short) 16);
  public static final DicomTag pair8496_21 = new DicomTag((short) 8496, (short) 21);
  public static final DicomTag pair8496_48 = new DicomTag((short) 8496, (short) 48);
  public static final DicomTag pair8496_64 = new DicomTag((short) 8496, (short) 64);
  public static final DicomTag pair8496_80 = new DicomTag((short) 8496, (short) 80);
  public static final DicomTag pair8496_96 = new DicomTag((short) 8496, (short) 96);
  public static final DicomTag pair8496_128 = new DicomTag((short) 8496, (short) 128);
  public static final DicomTag pair8496_160 = new DicomTag((short) 8496, (short) 160);
  public static final DicomTag pair8496_192 = new DicomTag((short) 8496, (short) 192);
  /**
   * 8704 is group 0x2200. Its elements 1 to 15 run without gaps, as 0x0001 to 0x000F, with
   * element 32 (0x0020) after them.
   */
  public static final DicomTag pair8704_0 = new DicomTag((short) 8704, (short) 0);
  public static final DicomTag pair8704_1 = new DicomTag((short) 8704, (short) 1);
  public static final DicomTag pair8704_2 = new DicomTag((short) 8704, (short) 2);
  public static final DicomTag pair8704_3 = new DicomTag((short) 8704, (short) 3);
  public static final DicomTag pair8704_4 = new DicomTag((short) 8704, (short) 4);
  public static final DicomTag pair8704_5 = new DicomTag((short) 8704, (short) 5);
  public static final DicomTag pair8704_6 = new DicomTag((short) 8704, (short) 6);
  public static final DicomTag pair8704_7 = new DicomTag((short) 8704, (short) 7);
  public static final DicomTag pair8704_8 = new DicomTag((short) 8704, (short) 8);
  public static final DicomTag pair8704_9 = new DicomTag((short) 8704, (short) 9);
  public static final DicomTag pair8704_10 = new DicomTag((short) 8704, (short) 10);
  public static final DicomTag pair8704_11 = new DicomTag((short) 8704, (short) 11);
  public static final DicomTag pair8704_12 = new DicomTag((short) 8704, (short) 12);
  public static final DicomTag pair8704_13 = new DicomTag((short) 8704, (short) 13);
  public static final DicomTag pair8704_14 = new DicomTag((short) 8704, (short) 14);
  public static final DicomTag pair8704_15 = new DicomTag((short) 8704, (short) 15);
  public static final DicomTag pair8704_32 = new DicomTag((short) 8704, (short) 32);
  /**
   * 12290 is group 0x3002, the highest group here. It is still below 32767, so every literal in
   * this table fits in a positive short, and the (short) casts never change a value's sign.
   */
  public static final DicomTag pair12290_0 = new DicomTag((short) 12290, (short) 0);
  public static final DicomTag pair12290_2 = new DicomTag((short) 12290, (short) 2);
  public static final DicomTag pair12290_3 = new DicomTag((short) 12290, (short) 3);
  public static final DicomTag pair12290_4 = new DicomTag((short) 12290, (short) 4);
  public static final DicomTag pair12290_10 = new DicomTag((short) 12290, (short) 10);
  public static final DicomTag pair12290_12 = new DicomTag((short) 12290, (short) 12);
  public static final DicomTag pair12290_13 = new DicomTag((short) 12290, (short) 13);
  public static final DicomTag pair12290_14 = new DicomTag((short) 12290, (short) 14);
  public static final DicomTag pair12290_16 = new DicomTag((short) 12290, (short) 16);
  public static final DicomTag pair12290_17 = new DicomTag((short) 12290, (short) 17);
  public static final DicomTag pair12290_18 = new DicomTag((short) 12290, (short) 18);
  public static final DicomTag pair12290_32 = new DicomTag((short) 12290, (short) 32);
  public static final DicomTag pair12290_34 = new DicomTag((short) 12290, (short) 34);
  public static final DicomTag pair12290_36 = new DicomTag((short) 12290, (short) 36);
  public static final DicomTag pair12290_38 = new DicomTag((short) 12290, (short) 38);
  public static final DicomTag pair12290_40 = new DicomTag((short) 12290, (short) 40);

  // ---- tags (3002-300a) ----
  /**
   * The remaining names follow the pattern cp<group>_<element>, with both numbers in decimal. For
   * example, cp12290_41 is group 12290 (0x3002) and element 41 (0x0029).
   */
  public static final DicomTag cp12290_41 = new DicomTag((short)12290, (short)41);
  public static final DicomTag cp12290_48 = new DicomTag((short)12290, (short)48);
  public static final DicomTag cp12290_50 = new DicomTag((short)12290, (short)50);
  public static final DicomTag cp12290_52 = new DicomTag((short)12290, (short)52);
  public static final DicomTag cp12290_64 = new DicomTag((short)12290, (short)64);
  public static final DicomTag cp12290_65 = new DicomTag((short)12290, (short)65);
  public static final DicomTag cp12290_66 = new DicomTag((short)12290, (short)66);
  /**
   * Group 12292 is 0x3004 in hex.
   */
  public static final DicomTag cp12292_0 = new DicomTag((short)12292, (short)0);
  public static final DicomTag cp12292_1 = new DicomTag((short)12292, (short)1);
  public static final DicomTag cp12292_2 = new DicomTag((short)12292, (short)2);
  public static final DicomTag cp12292_4 = new DicomTag((short)12292, (short)4);
  public static final DicomTag cp12292_6 = new DicomTag((short)12292, (short)6);
  public static final DicomTag cp12292_8 = new DicomTag((short)12292, (short)8);
  public static final DicomTag cp12292_10 = new DicomTag((short)12292, (short)10);
  public static final DicomTag cp12292_12 = new DicomTag((short)12292, (short)12);
  public static final DicomTag cp12292_14 = new DicomTag((short)12292, (short)14);
  public static final DicomTag cp12292_16 = new DicomTag((short)12292, (short)16);
  public static final DicomTag cp12292_18 = new DicomTag((short)12292, (short)18);
  public static final DicomTag cp12292_20 = new DicomTag((short)12292, (short)20);
  public static final DicomTag cp12292_64 = new DicomTag((short)12292, (short)64);
  public static final DicomTag cp12292_66 = new DicomTag((short)12292, (short)66);
  public static final DicomTag cp12292_80 = new DicomTag((short)12292, (short)80);
  public static final DicomTag cp12292_82 = new DicomTag((short)12292, (short)82);
  public static final DicomTag cp12292_84 = new DicomTag((short)12292, (short)84);
  public static final DicomTag cp12292_86 = new DicomTag((short)12292, (short)86);
  public static final DicomTag cp12292_88 = new DicomTag((short)12292, (short)88);
  public static final DicomTag cp12292_96 = new DicomTag((short)12292, (short)96);
  public static final DicomTag cp12292_98 = new DicomTag((short)12292, (short)98);
  public static final DicomTag cp12292_112 = new DicomTag((short)12292, (short)112);
  public static final DicomTag cp12292_114 = new DicomTag((short)12292, (short)114);
  public static final DicomTag cp12292_116 = new DicomTag((short)12292, (short)116);
  /**
   * Group 12294 is 0x3006 in hex. Element 133, for example, is 0x0085.
   */
  public static final DicomTag cp12294_0 = new DicomTag((short)12294, (short)0);
  public static final DicomTag cp12294_2 = new DicomTag((short)12294, (short)2);
  public static final DicomTag cp12294_4 = new DicomTag((short)12294, (short)4);
  public static final DicomTag cp12294_6 = new DicomTag((short)12294, (short)6);
  public static final DicomTag cp12294_8 = new DicomTag((short)12294, (short)8);
  public static final DicomTag cp12294_9 = new DicomTag((short)12294, (short)9);
  public static final DicomTag cp12294_16 = new DicomTag((short)12294, (short)16);
  public static final DicomTag cp12294_18 = new DicomTag((short)12294, (short)18);
  public static final DicomTag cp12294_20 = new DicomTag((short)12294, (short)20);
  public static final DicomTag cp12294_22 = new DicomTag((short)12294, (short)22);
  public static final DicomTag cp12294_32 = new DicomTag((short)12294, (short)32);
  public static final DicomTag cp12294_34 = new DicomTag((short)12294, (short)34);
  public static final DicomTag cp12294_36 = new DicomTag((short)12294, (short)36);
  public static final DicomTag cp12294_38 = new DicomTag((short)12294, (short)38);
  public static final DicomTag cp12294_40 = new DicomTag((short)12294, (short)40);
  public static final DicomTag cp12294_42 = new DicomTag((short)12294, (short)42);
  public static final DicomTag cp12294_44 = new DicomTag((short)12294, (short)44);
  public static final DicomTag cp12294_48 = new DicomTag((short)12294, (short)48);
  public static final DicomTag cp12294_51 = new DicomTag((short)12294, (short)51);
  public static final DicomTag cp12294_54 = new DicomTag((short)12294, (short)54);
  public static final DicomTag cp12294_56 = new DicomTag((short)12294, (short)56);
  public static final DicomTag cp12294_57 = new DicomTag((short)12294, (short)57);
  public static final DicomTag cp12294_64 = new DicomTag((short)12294, (short)64);
  public static final DicomTag cp12294_66 = new DicomTag((short)12294, (short)66);
  public static final DicomTag cp12294_68 = new DicomTag((short)12294, (short)68);
  public static final DicomTag cp12294_69 = new DicomTag((short)12294, (short)69);
  public static final DicomTag cp12294_70 = new DicomTag((short)12294, (short)70);
  public static final DicomTag cp12294_72 = new DicomTag((short)12294, (short)72);
  public static final DicomTag cp12294_73 = new DicomTag((short)12294, (short)73);
  public static final DicomTag cp12294_80 = new DicomTag((short)12294, (short)80);
  public static final DicomTag cp12294_128 = new DicomTag((short)12294, (short)128);
  public static final DicomTag cp12294_130 = new DicomTag((short)12294, (short)130);
  public static final DicomTag cp12294_132 = new DicomTag((short)12294, (short)132);
  public static final DicomTag cp12294_133 = new DicomTag((short)12294, (short)133);
  public static final DicomTag cp12294_134 = new DicomTag((short)12294, (short)134);
  public static final DicomTag cp12294_136 = new DicomTag((short)12294, (short)136);
  public static final DicomTag cp12294_160 = new DicomTag((short)12294, (short)160);
  public static final DicomTag cp12294_164 = new DicomTag((short)12294, (short)164);
  public static final DicomTag cp12294_166 = new DicomTag((short)12294, (short)166);
  public static final DicomTag cp12294_176 = new DicomTag((short)12294, (short)176);
  public static final DicomTag cp12294_178 = new DicomTag((short)12294, (short)178);
  public static final DicomTag cp12294_180 = new DicomTag((short)12294, (short)180);
  public static final DicomTag cp12294_192 = new DicomTag((short)12294, (short)192);
  public static final DicomTag cp12294_194 = new DicomTag((short)12294, (short)194);
  public static final DicomTag cp12294_196 = new DicomTag((short)12294, (short)196);
  public static final DicomTag cp12294_198 = new DicomTag((short)12294, (short)198);
  public static final DicomTag cp12294_200 = new DicomTag((short)12294, (short)200);
  /**
   * Group 12296 is 0x3008 in hex. Elements in this group go above 255: element 593 is 0x0251. The
   * short cast still leaves those values unchanged.
   */
  public static final DicomTag cp12296_0 = new DicomTag((short)12296, (short)0);
  public static final DicomTag cp12296_16 = new DicomTag((short)12296, (short)16);
  public static final DicomTag cp12296_18 = new DicomTag((short)12296, (short)18);
  public static final DicomTag cp12296_20 = new DicomTag((short)12296, (short)20);
  public static final DicomTag cp12296_22 = new DicomTag((short)12296, (short)22);
  public static final DicomTag cp12296_32 = new DicomTag((short)12296, (short)32);
  public static final DicomTag cp12296_33 = new DicomTag((short)12296, (short)33);
  public static final DicomTag cp12296_34 = new DicomTag((short)12296, (short)34);
  public static final DicomTag cp12296_36 = new DicomTag((short)12296, (short)36);
  public static final DicomTag cp12296_37 = new DicomTag((short)12296, (short)37);
  public static final DicomTag cp12296_42 = new DicomTag((short)12296, (short)42);
  public static final DicomTag cp12296_43 = new DicomTag((short)12296, (short)43);
  public static final DicomTag cp12296_44 = new DicomTag((short)12296, (short)44);
  public static final DicomTag cp12296_48 = new DicomTag((short)12296, (short)48);
  public static final DicomTag cp12296_50 = new DicomTag((short)12296, (short)50);
  public static final DicomTag cp12296_51 = new DicomTag((short)12296, (short)51);
  public static final DicomTag cp12296_54 = new DicomTag((short)12296, (short)54);
  public static final DicomTag cp12296_55 = new DicomTag((short)12296, (short)55);
  public static final DicomTag cp12296_58 = new DicomTag((short)12296, (short)58);
  public static final DicomTag cp12296_59 = new DicomTag((short)12296, (short)59);
  public static final DicomTag cp12296_64 = new DicomTag((short)12296, (short)64);
  public static final DicomTag cp12296_65 = new DicomTag((short)12296, (short)65);
  public static final DicomTag cp12296_66 = new DicomTag((short)12296, (short)66);
  public static final DicomTag cp12296_68 = new DicomTag((short)12296, (short)68);
  public static final DicomTag cp12296_69 = new DicomTag((short)12296, (short)69);
  public static final DicomTag cp12296_70 = new DicomTag((short)12296, (short)70);
  public static final DicomTag cp12296_71 = new DicomTag((short)12296, (short)71);
  public static final DicomTag cp12296_72 = new DicomTag((short)12296, (short)72);
  public static final DicomTag cp12296_80 = new DicomTag((short)12296, (short)80);
  public static final DicomTag cp12296_82 = new DicomTag((short)12296, (short)82);
  public static final DicomTag cp12296_84 = new DicomTag((short)12296, (short)84);
  public static final DicomTag cp12296_86 = new DicomTag((short)12296, (short)86);
  public static final DicomTag cp12296_90 = new DicomTag((short)12296, (short)90);
  public static final DicomTag cp12296_96 = new DicomTag((short)12296, (short)96);
  public static final DicomTag cp12296_97 = new DicomTag((short)12296, (short)97);
  public static final DicomTag cp12296_98 = new DicomTag((short)12296, (short)98);
  public static final DicomTag cp12296_99 = new DicomTag((short)12296, (short)99);
  public static final DicomTag cp12296_100 = new DicomTag((short)12296, (short)100);
  public static final DicomTag cp12296_101 = new DicomTag((short)12296, (short)101);
  public static final DicomTag cp12296_102 = new DicomTag((short)12296, (short)102);
  public static final DicomTag cp12296_104 = new DicomTag((short)12296, (short)104);
  public static final DicomTag cp12296_106 = new DicomTag((short)12296, (short)106);
  public static final DicomTag cp12296_112 = new DicomTag((short)12296, (short)112);
  public static final DicomTag cp12296_114 = new DicomTag((short)12296, (short)114);
  public static final DicomTag cp12296_116 = new DicomTag((short)12296, (short)116);
  public static final DicomTag cp12296_118 = new DicomTag((short)12296, (short)118);
  public static final DicomTag cp12296_120 = new DicomTag((short)12296, (short)120);
  public static final DicomTag cp12296_122 = new DicomTag((short)12296, (short)122);
  public static final DicomTag cp12296_128 = new DicomTag((short)12296, (short)128);
  public static final DicomTag cp12296_130 = new DicomTag((short)12296, (short)130);
  public static final DicomTag cp12296_144 = new DicomTag((short)12296, (short)144);
  public static final DicomTag cp12296_146 = new DicomTag((short)12296, (short)146);
  public static final DicomTag cp12296_160 = new DicomTag((short)12296, (short)160);
  public static final DicomTag cp12296_176 = new DicomTag((short)12296, (short)176);
  public static final DicomTag cp12296_192 = new DicomTag((short)12296, (short)192);
  public static final DicomTag cp12296_208 = new DicomTag((short)12296, (short)208);
  public static final DicomTag cp12296_224 = new DicomTag((short)12296, (short)224);
  public static final DicomTag cp12296_240 = new DicomTag((short)12296, (short)240);
  public static final DicomTag cp12296_242 = new DicomTag((short)12296, (short)242);
  public static final DicomTag cp12296_244 = new DicomTag((short)12296, (short)244);
  public static final DicomTag cp12296_246 = new DicomTag((short)12296, (short)246);
  public static final DicomTag cp12296_256 = new DicomTag((short)12296, (short)256);
  public static final DicomTag cp12296_261 = new DicomTag((short)12296, (short)261);
  public static final DicomTag cp12296_272 = new DicomTag((short)12296, (short)272);
  public static final DicomTag cp12296_278 = new DicomTag((short)12296, (short)278);
  public static final DicomTag cp12296_288 = new DicomTag((short)12296, (short)288);
  public static final DicomTag cp12296_290 = new DicomTag((short)12296, (short)290);
  public static final DicomTag cp12296_304 = new DicomTag((short)12296, (short)304);
  public static final DicomTag cp12296_306 = new DicomTag((short)12296, (short)306);
  public static final DicomTag cp12296_308 = new DicomTag((short)12296, (short)308);
  public static final DicomTag cp12296_310 = new DicomTag((short)12296, (short)310);
  public static final DicomTag cp12296_312 = new DicomTag((short)12296, (short)312);
  public static final DicomTag cp12296_314 = new DicomTag((short)12296, (short)314);
  public static final DicomTag cp12296_316 = new DicomTag((short)12296, (short)316);
  public static final DicomTag cp12296_320 = new DicomTag((short)12296, (short)320);
  public static final DicomTag cp12296_322 = new DicomTag((short)12296, (short)322);
  public static final DicomTag cp12296_336 = new DicomTag((short)12296, (short)336);
  public static final DicomTag cp12296_338 = new DicomTag((short)12296, (short)338);
  public static final DicomTag cp12296_352 = new DicomTag((short)12296, (short)352);
  public static final DicomTag cp12296_354 = new DicomTag((short)12296, (short)354);
  public static final DicomTag cp12296_356 = new DicomTag((short)12296, (short)356);
  public static final DicomTag cp12296_358 = new DicomTag((short)12296, (short)358);
  public static final DicomTag cp12296_360 = new DicomTag((short)12296, (short)360);
  public static final DicomTag cp12296_512 = new DicomTag((short)12296, (short)512);
  public static final DicomTag cp12296_514 = new DicomTag((short)12296, (short)514);
  public static final DicomTag cp12296_544 = new DicomTag((short)12296, (short)544);
  public static final DicomTag cp12296_547 = new DicomTag((short)12296, (short)547);
  public static final DicomTag cp12296_548 = new DicomTag((short)12296, (short)548);
  public static final DicomTag cp12296_560 = new DicomTag((short)12296, (short)560);
  public static final DicomTag cp12296_576 = new DicomTag((short)12296, (short)576);
  public static final DicomTag cp12296_592 = new DicomTag((short)12296, (short)592);
  public static final DicomTag cp12296_593 = new DicomTag((short)12296, (short)593);
  /**
   * Group 12298 is 0x300A in hex. This is the largest group listed, and it holds the most
   * constants.
   */
  public static final DicomTag cp12298_0 = new DicomTag((short)12298, (short)0);
  public static final DicomTag cp12298_2 = new DicomTag((short)12298, (short)2);
  public static final DicomTag cp12298_3 = new DicomTag((short)12298, (short)3);
  public static final DicomTag cp12298_4 = new DicomTag((short)12298, (short)4);
  public static final DicomTag cp12298_6 = new DicomTag((short)12298, (short)6);
  public static final DicomTag cp12298_7 = new DicomTag((short)12298, (short)7);
  public static final DicomTag cp12298_9 = new DicomTag((short)12298, (short)9);
  public static final DicomTag cp12298_10 = new DicomTag((short)12298, (short)10);
  public static final DicomTag cp12298_11 = new DicomTag((short)12298, (short)11);
  public static final DicomTag cp12298_12 = new DicomTag((short)12298, (short)12);
  public static final DicomTag cp12298_14 = new DicomTag((short)12298, (short)14);
  public static final DicomTag cp12298_16 = new DicomTag((short)12298, (short)16);
  public static final DicomTag cp12298_18 = new DicomTag((short)12298, (short)18);
  public static final DicomTag cp12298_19 = new DicomTag((short)12298, (short)19);
  public static final DicomTag cp12298_20 = new DicomTag((short)12298, (short)20);
  public static final DicomTag cp12298_21 = new DicomTag((short)12298, (short)21);
  public static final DicomTag cp12298_22 = new DicomTag((short)12298, (short)22);
  public static final DicomTag cp12298_24 = new DicomTag((short)12298, (short)24);
  public static final DicomTag cp12298_26 = new DicomTag((short)12298, (short)26);
  public static final DicomTag cp12298_32 = new DicomTag((short)12298, (short)32);
  public static final DicomTag cp12298_33 = new DicomTag((short)12298, (short)33);
  public static final DicomTag cp12298_34 = new DicomTag((short)12298, (short)34);
  public static final DicomTag cp12298_35 = new DicomTag((short)12298, (short)35);
  public static final DicomTag cp12298_37 = new DicomTag((short)12298, (short)37);
  public static final DicomTag cp12298_38 = new DicomTag((short)12298, (short)38);
  public static final DicomTag cp12298_39 = new DicomTag((short)12298, (short)39);
  public static final DicomTag cp12298_40 = new DicomTag((short)12298, (short)40);
  public static final DicomTag cp12298_42 = new DicomTag((short)12298, (short)42);
  public static final DicomTag cp12298_43 = new DicomTag((short)12298, (short)43);
  public static final DicomTag cp12298_44 = new DicomTag((short)12298, (short)44);
  public static final DicomTag cp12298_45 = new DicomTag((short)12298, (short)45);
  public static final DicomTag cp12298_64 = new DicomTag((short)12298, (short)64);
  public static final DicomTag cp12298_66 = new DicomTag((short)12298, (short)66);
  public static final DicomTag cp12298_67 = new DicomTag((short)12298, (short)67);
  public static final DicomTag cp12298_68 = new DicomTag((short)12298, (short)68);
  public static final DicomTag cp12298_70 = new DicomTag((short)12298, (short)70);
  public static final DicomTag cp12298_72 = new DicomTag((short)12298, (short)72);
  public static final DicomTag cp12298_74 = new DicomTag((short)12298, (short)74);
  public static final DicomTag cp12298_75 = new DicomTag((short)12298, (short)75);
  public static final DicomTag cp12298_76 = new DicomTag((short)12298, (short)76);
  public static final DicomTag cp12298_78 = new DicomTag((short)12298, (short)78);
  public static final DicomTag cp12298_79 = new DicomTag((short)12298, (short)79);
  public static final DicomTag cp12298_80 = new DicomTag((short)12298, (short)80);
  public static final DicomTag cp12298_81 = new DicomTag((short)12298, (short)81);
  public static final DicomTag cp12298_82 = new DicomTag((short)12298, (short)82);
  public static final DicomTag cp12298_83 = new DicomTag((short)12298, (short)83);
  public static final DicomTag cp12298_85 = new DicomTag((short)12298, (short)85);
  public static final DicomTag cp12298_112 = new DicomTag((short)12298, (short)112);
  public static final DicomTag cp12298_113 = new DicomTag((short)12298, (short)113);
  public static final DicomTag cp12298_114 = new DicomTag((short)12298, (short)114);
  public static final DicomTag cp12298_120 = new DicomTag((short)12298, (short)120);
  public static final DicomTag cp12298_121 = new DicomTag((short)12298, (short)121);
  public static final DicomTag cp12298_122 = new DicomTag((short)12298, (short)122);
  public static final DicomTag cp12298_123 = new DicomTag((short)12298, (short)123);
  public static final DicomTag cp12298_128 = new DicomTag((short)12298, (short)128);
  public static final DicomTag cp12298_130 = new DicomTag((short)12298, (short)130);
  public static final DicomTag cp12298_132 = new DicomTag((short)12298, (short)132);
  public static final DicomTag cp12298_134 = new DicomTag((short)12298, (short)134);
  public static final DicomTag cp12298_136 = new DicomTag((short)12298, (short)136);
  public static final DicomTag cp12298_137 = new DicomTag((short)12298, (short)137);
  public static final DicomTag cp12298_138 = new DicomTag((short)12298, (short)138);
  public static final DicomTag cp12298_160 = new DicomTag((short)12298, (short)160);
  public static final DicomTag cp12298_162 = new DicomTag((short)12298, (short)162);
  public static final DicomTag cp12298_164 = new DicomTag((short)12298, (short)164);
  public static final DicomTag cp12298_176 = new DicomTag((short)12298, (short)176);
  public static final DicomTag cp12298_178 = new DicomTag((short)12298, (short)178);
  public static final DicomTag cp12298_180 = new DicomTag((short)12298, (short)180);
  public static final DicomTag cp12298_182 = new DicomTag((short)12298, (short)182);
  public static final DicomTag cp12298_184 = new DicomTag((short)12298, (short)184);
  public static final DicomTag cp12298_186 = new DicomTag((short)12298, (short)186);
  public static final DicomTag cp12298_187 = new DicomTag((short)12298, (short)187);
  public static final DicomTag cp12298_188 = new DicomTag((short)12298, (short)188);
  public static final DicomTag cp12298_190 = new DicomTag((short)12298, (short)190);
  public static final DicomTag cp12298_192 = new DicomTag((short)12298, (short)192);
  public static final DicomTag cp12298_194 = new DicomTag((short)12298, (short)194);
  public static final DicomTag cp12298_195 = new DicomTag((short)12298, (short)195);
  public static final DicomTag cp12298_196 = new DicomTag((short)12298, (short)196);
  public static final DicomTag cp12298_198 = new DicomTag((short)12298, (short)198);
  public static final DicomTag cp12298_199 = new DicomTag((short)12298, (short)199);
  public static final DicomTag cp12298_200 = new DicomTag((short)12298, (short)200);
  public static final DicomTag cp12298_202 = new DicomTag((short)12298, (short)202);
  public static final DicomTag cp12298_204 = new DicomTag((short)12298, (short)204);
  public static final DicomTag cp12298_206 = new DicomTag((short)12298, (short)206);
  public static final DicomTag cp12298_208 = new DicomTag((short)12298, (short)208);
  public static final DicomTag cp12298_209 = new DicomTag((short)12298, (short)209);
  public static final DicomTag cp12298_210 = new DicomTag((short)12298, (short)210);
  public static final DicomTag cp12298_211 = new DicomTag((short)12298, (short)211);
  public static final DicomTag cp12298_212 = new DicomTag((short)12298, (short)212);
  public static final DicomTag cp12298_213 = new DicomTag((short)12298, (short)213);
  public static final DicomTag cp12298_214 = new DicomTag((short)12298, (short)214);
  public static final DicomTag cp12298_215 = new DicomTag((short)12298, (short)215);
  public static final DicomTag cp12298_216 = new DicomTag((short)12298, (short)216);
  public static final DicomTag cp12298_217 = new DicomTag((short)12298, (short)217);
  public static final DicomTag cp12298_218 = new DicomTag((short)12298, (short)218);
  public static final DicomTag cp12298_219 = new DicomTag((short)12298, (short)219);
  public static final DicomTag cp12298_220 = new DicomTag((short)12298, (short)220);
  public static final DicomTag cp12298_221 = new DicomTag((short)12298, (short)221);
  public static final DicomTag cp12298_224 = new DicomTag((short)12298, (short)224);
  public static final DicomTag cp12298_225 = new DicomTag((short)12298, (short)225);
  public static final DicomTag cp12298_226 = new DicomTag((short)12298, (short)226);
  public static final DicomTag cp12298_227 = new DicomTag((short)12298, (short)227);
  public static final DicomTag cp12298_228 = new DicomTag((short)12298, (short)228);
  public static final DicomTag cp12298_229 = new DicomTag((short)12298, (short)229);
  public static final DicomTag cp12298_230 = new DicomTag((short)12298, (short)230);
  public static final DicomTag cp12298_231 = new DicomTag((short)12298, (short)231);
  public static final DicomTag cp12298_232 = new DicomTag((short)12298, (short)232);
  public static final DicomTag cp12298_233 = new DicomTag((short)12298, (short)233);
  public static final DicomTag cp12298_234 = new DicomTag((short)12298, (short)234);
  public static final DicomTag cp12298_235 = new DicomTag((short)12298, (short)235);
  public static final DicomTag cp12298_236 = new DicomTag((short)12298, (short)236);
  public static final DicomTag cp12298_237 = new DicomTag((short)12298, (short)237);
  public static final DicomTag cp12298_238 = new DicomTag((short)12298, (short)238);
  public static final DicomTag cp12298_240 = new DicomTag((short)12298, (short)240);
  public static final DicomTag cp12298_242 = new DicomTag((short)12298, (short)242);
  public static final DicomTag cp12298_243 = new DicomTag((short)12298, (short)243);
  public static final DicomTag cp12298_244 = new DicomTag((short)12298, (short)244);
  public static final DicomTag cp12298_245 = new DicomTag((short)12298, (short)245);
  public static final DicomTag cp12298_246 = new DicomTag((short)12298, (short)246);
  public static final DicomTag cp12298_247 = new DicomTag((short)12298, (short)247);
  public static final DicomTag cp12298_248 = new DicomTag((short)12298, (short)248);
  public static final DicomTag cp12298_249 = new DicomTag((short)12298, (short)249);
  public static final DicomTag cp12298_250 = new DicomTag((short)12298, (short)250);
  public static final DicomTag cp12298_251 = new DicomTag((short)12298, (short)251);
  public static final DicomTag cp12298_252 = new DicomTag((short)12298, (short)252);
  public static final DicomTag cp12298_254 = new DicomTag((short)12298, (short)254);
  public static final DicomTag cp12298_256 = new DicomTag((short)12298, (short)256);
  public static final DicomTag cp12298_258 = new DicomTag((short)12298, (short)258);
  public static final DicomTag cp12298_260 = new DicomTag((short)12298, (short)260);
  public static final DicomTag cp12298_262 = new DicomTag((short)12298, (short)262);
  public static final DicomTag cp12298_263 = new DicomTag((short)12298, (short)263);
  public static final DicomTag cp12298_264 = new DicomTag((short)12298, (short)264);
  public static final DicomTag cp12298_265 = new DicomTag((short)12298, (short)265);
  public static final DicomTag cp12298_266 = new DicomTag((short)12298, (short)266);
  public static final DicomTag cp12298_268 = new DicomTag((short)12298, (short)268);
  public static final DicomTag cp12298_270 = new DicomTag((short)12298, (short)270);
  public static final DicomTag cp12298_272 = new DicomTag((short)12298, (short)272);
  public static final DicomTag cp12298_273 = new DicomTag((short)12298, (short)273);
  public static final DicomTag cp12298_274 = new DicomTag((short)12298, (short)274);
  public static final DicomTag cp12298_276 = new DicomTag((short)12298, (short)276);
  public static final DicomTag cp12298_277 = new DicomTag((short)12298, (short)277);
  public static final DicomTag cp12298_278 = new DicomTag((short)12298, (short)278);
  public static final DicomTag cp12298_280 = new DicomTag((short)12298, (short)280);
  public static final DicomTag cp12298_282 = new DicomTag((short)12298, (short)282);
  public static final DicomTag cp12298_284 = new DicomTag((short)12298, (short)284);
  public static final DicomTag cp12298_286 = new DicomTag((short)12298, (short)286);
  public static final DicomTag cp12298_287 = new DicomTag((short)12298, (short)287);
  public static final DicomTag cp12298_288 = new DicomTag((short)12298, (short)288);
  public static final DicomTag cp12298_289 = new DicomTag((short)12298, (short)289);
  public static final DicomTag cp12298_290 = new DicomTag((short)12298, (short)290);
  public static final DicomTag cp12298_291 = new DicomTag((short)12298, (short)291);
  public static final DicomTag cp12298_292 = new DicomTag((short)12298, (short)292);
  public static final DicomTag cp12298_293 = new DicomTag((short)12298, (short)293);
  /**
   * Each constant is built once, when the class loads, in the order written here. Two instances
   * built with the same numbers are separate objects, so comparisons should go through compareTo
   * or equals rather than ==, unless the code that creates and matches tags is known to reuse
   * these constants.
   */
  public static final DicomTag cp12298_294 = new DicomTag((short)12298, (short)294);

  // ---- tags (300a-7fe0, fffa) ----
  /**
   * The group 12298 is 0x300A in hex, the form tags are usually printed in. The elements from
   * here to 1040 all fit in a positive short, so their decimal literals equal their unsigned
   * values.
   */
  public static final DicomTag tag_12298_296 = new DicomTag((short)12298, (short)296);
  public static final DicomTag tag_12298_297 = new DicomTag((short)12298, (short)297);
  public static final DicomTag tag_12298_298 = new DicomTag((short)12298, (short)298);
  public static final DicomTag tag_12298_300 = new DicomTag((short)12298, (short)300);
  public static final DicomTag tag_12298_302 = new DicomTag((short)12298, (short)302);
  public static final DicomTag tag_12298_304 = new DicomTag((short)12298, (short)304);
  public static final DicomTag tag_12298_308 = new DicomTag((short)12298, (short)308);
  public static final DicomTag tag_12298_320 = new DicomTag((short)12298, (short)320);
  public static final DicomTag tag_12298_322 = new DicomTag((short)12298, (short)322);
  public static final DicomTag tag_12298_324 = new DicomTag((short)12298, (short)324);
  public static final DicomTag tag_12298_326 = new DicomTag((short)12298, (short)326);
  public static final DicomTag tag_12298_328 = new DicomTag((short)12298, (short)328);
  public static final DicomTag tag_12298_330 = new DicomTag((short)12298, (short)330);
  public static final DicomTag tag_12298_332 = new DicomTag((short)12298, (short)332);
  public static final DicomTag tag_12298_334 = new DicomTag((short)12298, (short)334);
  public static final DicomTag tag_12298_384 = new DicomTag((short)12298, (short)384);
  public static final DicomTag tag_12298_386 = new DicomTag((short)12298, (short)386);
  public static final DicomTag tag_12298_387 = new DicomTag((short)12298, (short)387);
  public static final DicomTag tag_12298_388 = new DicomTag((short)12298, (short)388);
  public static final DicomTag tag_12298_400 = new DicomTag((short)12298, (short)400);
  public static final DicomTag tag_12298_402 = new DicomTag((short)12298, (short)402);
  public static final DicomTag tag_12298_404 = new DicomTag((short)12298, (short)404);
  public static final DicomTag tag_12298_406 = new DicomTag((short)12298, (short)406);
  public static final DicomTag tag_12298_408 = new DicomTag((short)12298, (short)408);
  public static final DicomTag tag_12298_409 = new DicomTag((short)12298, (short)409);
  public static final DicomTag tag_12298_410 = new DicomTag((short)12298, (short)410);
  public static final DicomTag tag_12298_416 = new DicomTag((short)12298, (short)416);
  public static final DicomTag tag_12298_418 = new DicomTag((short)12298, (short)418);
  public static final DicomTag tag_12298_420 = new DicomTag((short)12298, (short)420);
  public static final DicomTag tag_12298_422 = new DicomTag((short)12298, (short)422);
  public static final DicomTag tag_12298_424 = new DicomTag((short)12298, (short)424);
  public static final DicomTag tag_12298_432 = new DicomTag((short)12298, (short)432);
  public static final DicomTag tag_12298_434 = new DicomTag((short)12298, (short)434);
  public static final DicomTag tag_12298_436 = new DicomTag((short)12298, (short)436);
  public static final DicomTag tag_12298_438 = new DicomTag((short)12298, (short)438);
  public static final DicomTag tag_12298_440 = new DicomTag((short)12298, (short)440);
  public static final DicomTag tag_12298_442 = new DicomTag((short)12298, (short)442);
  public static final DicomTag tag_12298_444 = new DicomTag((short)12298, (short)444);
  public static final DicomTag tag_12298_464 = new DicomTag((short)12298, (short)464);
  public static final DicomTag tag_12298_466 = new DicomTag((short)12298, (short)466);
  public static final DicomTag tag_12298_468 = new DicomTag((short)12298, (short)468);
  public static final DicomTag tag_12298_470 = new DicomTag((short)12298, (short)470);
  public static final DicomTag tag_12298_512 = new DicomTag((short)12298, (short)512);
  public static final DicomTag tag_12298_514 = new DicomTag((short)12298, (short)514);
  public static final DicomTag tag_12298_518 = new DicomTag((short)12298, (short)518);
  public static final DicomTag tag_12298_528 = new DicomTag((short)12298, (short)528);
  public static final DicomTag tag_12298_530 = new DicomTag((short)12298, (short)530);
  public static final DicomTag tag_12298_532 = new DicomTag((short)12298, (short)532);
  public static final DicomTag tag_12298_534 = new DicomTag((short)12298, (short)534);
  public static final DicomTag tag_12298_536 = new DicomTag((short)12298, (short)536);
  public static final DicomTag tag_12298_538 = new DicomTag((short)12298, (short)538);
  public static final DicomTag tag_12298_546 = new DicomTag((short)12298, (short)546);
  public static final DicomTag tag_12298_548 = new DicomTag((short)12298, (short)548);
  public static final DicomTag tag_12298_550 = new DicomTag((short)12298, (short)550);
  public static final DicomTag tag_12298_552 = new DicomTag((short)12298, (short)552);
  public static final DicomTag tag_12298_553 = new DicomTag((short)12298, (short)553);
  public static final DicomTag tag_12298_554 = new DicomTag((short)12298, (short)554);
  public static final DicomTag tag_12298_556 = new DicomTag((short)12298, (short)556);
  public static final DicomTag tag_12298_558 = new DicomTag((short)12298, (short)558);
  public static final DicomTag tag_12298_560 = new DicomTag((short)12298, (short)560);
  public static final DicomTag tag_12298_562 = new DicomTag((short)12298, (short)562);
  public static final DicomTag tag_12298_564 = new DicomTag((short)12298, (short)564);
  public static final DicomTag tag_12298_566 = new DicomTag((short)12298, (short)566);
  public static final DicomTag tag_12298_568 = new DicomTag((short)12298, (short)568);
  public static final DicomTag tag_12298_576 = new DicomTag((short)12298, (short)576);
  public static final DicomTag tag_12298_578 = new DicomTag((short)12298, (short)578);
  public static final DicomTag tag_12298_580 = new DicomTag((short)12298, (short)580);
  public static final DicomTag tag_12298_592 = new DicomTag((short)12298, (short)592);
  public static final DicomTag tag_12298_608 = new DicomTag((short)12298, (short)608);
  public static final DicomTag tag_12298_610 = new DicomTag((short)12298, (short)610);
  public static final DicomTag tag_12298_611 = new DicomTag((short)12298, (short)611);
  public static final DicomTag tag_12298_612 = new DicomTag((short)12298, (short)612);
  public static final DicomTag tag_12298_614 = new DicomTag((short)12298, (short)614);
  public static final DicomTag tag_12298_618 = new DicomTag((short)12298, (short)618);
  public static final DicomTag tag_12298_620 = new DicomTag((short)12298, (short)620);
  public static final DicomTag tag_12298_640 = new DicomTag((short)12298, (short)640);
  public static final DicomTag tag_12298_642 = new DicomTag((short)12298, (short)642);
  public static final DicomTag tag_12298_644 = new DicomTag((short)12298, (short)644);
  public static final DicomTag tag_12298_646 = new DicomTag((short)12298, (short)646);
  public static final DicomTag tag_12298_648 = new DicomTag((short)12298, (short)648);
  public static final DicomTag tag_12298_650 = new DicomTag((short)12298, (short)650);
  public static final DicomTag tag_12298_652 = new DicomTag((short)12298, (short)652);
  public static final DicomTag tag_12298_656 = new DicomTag((short)12298, (short)656);
  public static final DicomTag tag_12298_657 = new DicomTag((short)12298, (short)657);
  public static final DicomTag tag_12298_658 = new DicomTag((short)12298, (short)658);
  public static final DicomTag tag_12298_660 = new DicomTag((short)12298, (short)660);
  public static final DicomTag tag_12298_662 = new DicomTag((short)12298, (short)662);
  public static final DicomTag tag_12298_664 = new DicomTag((short)12298, (short)664);
  public static final DicomTag tag_12298_668 = new DicomTag((short)12298, (short)668);
  public static final DicomTag tag_12298_670 = new DicomTag((short)12298, (short)670);
  public static final DicomTag tag_12298_672 = new DicomTag((short)12298, (short)672);
  public static final DicomTag tag_12298_674 = new DicomTag((short)12298, (short)674);
  public static final DicomTag tag_12298_676 = new DicomTag((short)12298, (short)676);
  public static final DicomTag tag_12298_688 = new DicomTag((short)12298, (short)688);
  public static final DicomTag tag_12298_690 = new DicomTag((short)12298, (short)690);
  public static final DicomTag tag_12298_691 = new DicomTag((short)12298, (short)691);
  public static final DicomTag tag_12298_692 = new DicomTag((short)12298, (short)692);
  public static final DicomTag tag_12298_696 = new DicomTag((short)12298, (short)696);
  public static final DicomTag tag_12298_698 = new DicomTag((short)12298, (short)698);
  public static final DicomTag tag_12298_712 = new DicomTag((short)12298, (short)712);
  public static final DicomTag tag_12298_720 = new DicomTag((short)12298, (short)720);
  public static final DicomTag tag_12298_722 = new DicomTag((short)12298, (short)722);
  public static final DicomTag tag_12298_724 = new DicomTag((short)12298, (short)724);
  public static final DicomTag tag_12298_726 = new DicomTag((short)12298, (short)726);
  public static final DicomTag tag_12298_736 = new DicomTag((short)12298, (short)736);
  public static final DicomTag tag_12298_737 = new DicomTag((short)12298, (short)737);
  public static final DicomTag tag_12298_738 = new DicomTag((short)12298, (short)738);
  public static final DicomTag tag_12298_739 = new DicomTag((short)12298, (short)739);
  public static final DicomTag tag_12298_740 = new DicomTag((short)12298, (short)740);
  public static final DicomTag tag_12298_741 = new DicomTag((short)12298, (short)741);
  public static final DicomTag tag_12298_742 = new DicomTag((short)12298, (short)742);
  public static final DicomTag tag_12298_743 = new DicomTag((short)12298, (short)743);
  public static final DicomTag tag_12298_744 = new DicomTag((short)12298, (short)744);
  public static final DicomTag tag_12298_746 = new DicomTag((short)12298, (short)746);
  public static final DicomTag tag_12298_770 = new DicomTag((short)12298, (short)770);
  public static final DicomTag tag_12298_772 = new DicomTag((short)12298, (short)772);
  public static final DicomTag tag_12298_774 = new DicomTag((short)12298, (short)774);
  public static final DicomTag tag_12298_776 = new DicomTag((short)12298, (short)776);
  public static final DicomTag tag_12298_778 = new DicomTag((short)12298, (short)778);
  public static final DicomTag tag_12298_780 = new DicomTag((short)12298, (short)780);
  public static final DicomTag tag_12298_781 = new DicomTag((short)12298, (short)781);
  public static final DicomTag tag_12298_783 = new DicomTag((short)12298, (short)783);
  public static final DicomTag tag_12298_786 = new DicomTag((short)12298, (short)786);
  public static final DicomTag tag_12298_788 = new DicomTag((short)12298, (short)788);
  public static final DicomTag tag_12298_790 = new DicomTag((short)12298, (short)790);
  public static final DicomTag tag_12298_792 = new DicomTag((short)12298, (short)792);
  public static final DicomTag tag_12298_800 = new DicomTag((short)12298, (short)800);
  public static final DicomTag tag_12298_802 = new DicomTag((short)12298, (short)802);
  public static final DicomTag tag_12298_816 = new DicomTag((short)12298, (short)816);
  public static final DicomTag tag_12298_818 = new DicomTag((short)12298, (short)818);
  public static final DicomTag tag_12298_820 = new DicomTag((short)12298, (short)820);
  public static final DicomTag tag_12298_822 = new DicomTag((short)12298, (short)822);
  public static final DicomTag tag_12298_824 = new DicomTag((short)12298, (short)824);
  public static final DicomTag tag_12298_826 = new DicomTag((short)12298, (short)826);
  public static final DicomTag tag_12298_828 = new DicomTag((short)12298, (short)828);
  public static final DicomTag tag_12298_832 = new DicomTag((short)12298, (short)832);
  public static final DicomTag tag_12298_834 = new DicomTag((short)12298, (short)834);
  public static final DicomTag tag_12298_836 = new DicomTag((short)12298, (short)836);
  public static final DicomTag tag_12298_838 = new DicomTag((short)12298, (short)838);
  public static final DicomTag tag_12298_840 = new DicomTag((short)12298, (short)840);
  public static final DicomTag tag_12298_842 = new DicomTag((short)12298, (short)842);
  public static final DicomTag tag_12298_844 = new DicomTag((short)12298, (short)844);
  public static final DicomTag tag_12298_848 = new DicomTag((short)12298, (short)848);
  public static final DicomTag tag_12298_850 = new DicomTag((short)12298, (short)850);
  public static final DicomTag tag_12298_852 = new DicomTag((short)12298, (short)852);
  public static final DicomTag tag_12298_854 = new DicomTag((short)12298, (short)854);
  public static final DicomTag tag_12298_856 = new DicomTag((short)12298, (short)856);
  public static final DicomTag tag_12298_858 = new DicomTag((short)12298, (short)858);
  public static final DicomTag tag_12298_864 = new DicomTag((short)12298, (short)864);
  public static final DicomTag tag_12298_866 = new DicomTag((short)12298, (short)866);
  public static final DicomTag tag_12298_868 = new DicomTag((short)12298, (short)868);
  public static final DicomTag tag_12298_870 = new DicomTag((short)12298, (short)870);
  public static final DicomTag tag_12298_880 = new DicomTag((short)12298, (short)880);
  public static final DicomTag tag_12298_882 = new DicomTag((short)12298, (short)882);
  public static final DicomTag tag_12298_884 = new DicomTag((short)12298, (short)884);
  public static final DicomTag tag_12298_896 = new DicomTag((short)12298, (short)896);
  public static final DicomTag tag_12298_898 = new DicomTag((short)12298, (short)898);
  public static final DicomTag tag_12298_900 = new DicomTag((short)12298, (short)900);
  public static final DicomTag tag_12298_902 = new DicomTag((short)12298, (short)902);
  public static final DicomTag tag_12298_904 = new DicomTag((short)12298, (short)904);
  public static final DicomTag tag_12298_906 = new DicomTag((short)12298, (short)906);
  public static final DicomTag tag_12298_912 = new DicomTag((short)12298, (short)912);
  public static final DicomTag tag_12298_914 = new DicomTag((short)12298, (short)914);
  public static final DicomTag tag_12298_916 = new DicomTag((short)12298, (short)916);
  public static final DicomTag tag_12298_918 = new DicomTag((short)12298, (short)918);
  public static final DicomTag tag_12298_920 = new DicomTag((short)12298, (short)920);
  public static final DicomTag tag_12298_922 = new DicomTag((short)12298, (short)922);
  public static final DicomTag tag_12298_928 = new DicomTag((short)12298, (short)928);
  public static final DicomTag tag_12298_930 = new DicomTag((short)12298, (short)930);
  public static final DicomTag tag_12298_932 = new DicomTag((short)12298, (short)932);
  public static final DicomTag tag_12298_934 = new DicomTag((short)12298, (short)934);
  public static final DicomTag tag_12298_936 = new DicomTag((short)12298, (short)936);
  public static final DicomTag tag_12298_938 = new DicomTag((short)12298, (short)938);
  public static final DicomTag tag_12298_940 = new DicomTag((short)12298, (short)940);
  public static final DicomTag tag_12298_1025 = new DicomTag((short)12298, (short)1025);
  public static final DicomTag tag_12298_1026 = new DicomTag((short)12298, (short)1026);
  public static final DicomTag tag_12298_1040 = new DicomTag((short)12298, (short)1040);
  /**
   * The group 12300 is 0x300C. The element 0 in this and in the tag_*_0 constants that follow is
   * a real element number, not a missing value.
   */
  public static final DicomTag tag_12300_0 = new DicomTag((short)12300, (short)0);
  public static final DicomTag tag_12300_2 = new DicomTag((short)12300, (short)2);
  public static final DicomTag tag_12300_4 = new DicomTag((short)12300, (short)4);
  public static final DicomTag tag_12300_6 = new DicomTag((short)12300, (short)6);
  public static final DicomTag tag_12300_7 = new DicomTag((short)12300, (short)7);
  public static final DicomTag tag_12300_8 = new DicomTag((short)12300, (short)8);
  public static final DicomTag tag_12300_9 = new DicomTag((short)12300, (short)9);
  public static final DicomTag tag_12300_10 = new DicomTag((short)12300, (short)10);
  public static final DicomTag tag_12300_12 = new DicomTag((short)12300, (short)12);
  public static final DicomTag tag_12300_14 = new DicomTag((short)12300, (short)14);
  public static final DicomTag tag_12300_32 = new DicomTag((short)12300, (short)32);
  public static final DicomTag tag_12300_34 = new DicomTag((short)12300, (short)34);
  public static final DicomTag tag_12300_64 = new DicomTag((short)12300, (short)64);
  public static final DicomTag tag_12300_66 = new DicomTag((short)12300, (short)66);
  public static final DicomTag tag_12300_80 = new DicomTag((short)12300, (short)80);
  public static final DicomTag tag_12300_81 = new DicomTag((short)12300, (short)81);
  public static final DicomTag tag_12300_85 = new DicomTag((short)12300, (short)85);
  public static final DicomTag tag_12300_96 = new DicomTag((short)12300, (short)96);
  public static final DicomTag tag_12300_106 = new DicomTag((short)12300, (short)106);
  public static final DicomTag tag_12300_128 = new DicomTag((short)12300, (short)128);
  public static final DicomTag tag_12300_160 = new DicomTag((short)12300, (short)160);
  public static final DicomTag tag_12300_176 = new DicomTag((short)12300, (short)176);
  public static final DicomTag tag_12300_192 = new DicomTag((short)12300, (short)192);
  public static final DicomTag tag_12300_208 = new DicomTag((short)12300, (short)208);
  public static final DicomTag tag_12300_224 = new DicomTag((short)12300, (short)224);
  public static final DicomTag tag_12300_240 = new DicomTag((short)12300, (short)240);
  public static final DicomTag tag_12300_242 = new DicomTag((short)12300, (short)242);
  public static final DicomTag tag_12300_244 = new DicomTag((short)12300, (short)244);
  public static final DicomTag tag_12300_246 = new DicomTag((short)12300, (short)246);
  public static final DicomTag tag_12300_256 = new DicomTag((short)12300, (short)256);
  public static final DicomTag tag_12300_258 = new DicomTag((short)12300, (short)258);
  public static final DicomTag tag_12300_260 = new DicomTag((short)12300, (short)260);
  /**
   * The group 12302 is 0x300E.
   */
  public static final DicomTag tag_12302_0 = new DicomTag((short)12302, (short)0);
  public static final DicomTag tag_12302_2 = new DicomTag((short)12302, (short)2);
  public static final DicomTag tag_12302_4 = new DicomTag((short)12302, (short)4);
  public static final DicomTag tag_12302_5 = new DicomTag((short)12302, (short)5);
  public static final DicomTag tag_12302_8 = new DicomTag((short)12302, (short)8);
  /**
   * The group 16384 is 0x4000. It is still below 32768, so no sign wrap happens for this group.
   */
  public static final DicomTag tag_16384_0 = new DicomTag((short)16384, (short)0);
  public static final DicomTag tag_16384_16 = new DicomTag((short)16384, (short)16);
  /**
   * The element 16384 (0x4000) matches the group number but is stored in the element slot.
   * Swapping the two arguments anywhere in this table would give a different tag.
   */
  public static final DicomTag tag_16384_16384 = new DicomTag((short)16384, (short)16384);
  public static final DicomTag tag_16392_0 = new DicomTag((short)16392, (short)0);
  public static final DicomTag tag_16392_64 = new DicomTag((short)16392, (short)64);
  public static final DicomTag tag_16392_66 = new DicomTag((short)16392, (short)66);
  public static final DicomTag tag_16392_80 = new DicomTag((short)16392, (short)80);
  public static final DicomTag tag_16392_256 = new DicomTag((short)16392, (short)256);
  public static final DicomTag tag_16392_257 = new DicomTag((short)16392, (short)257);
  public static final DicomTag tag_16392_258 = new DicomTag((short)16392, (short)258);
  public static final DicomTag tag_16392_259 = new DicomTag((short)16392, (short)259);
  public static final DicomTag tag_16392_264 = new DicomTag((short)16392, (short)264);
  public static final DicomTag tag_16392_265 = new DicomTag((short)16392, (short)265);
  public static final DicomTag tag_16392_266 = new DicomTag((short)16392, (short)266);
  public static final DicomTag tag_16392_267 = new DicomTag((short)16392, (short)267);
  public static final DicomTag tag_16392_268 = new DicomTag((short)16392, (short)268);
  public static final DicomTag tag_16392_273 = new DicomTag((short)16392, (short)273);
  public static final DicomTag tag_16392_274 = new DicomTag((short)16392, (short)274);
  public static final DicomTag tag_16392_275 = new DicomTag((short)16392, (short)275);
  public static final DicomTag tag_16392_276 = new DicomTag((short)16392, (short)276);
  public static final DicomTag tag_16392_277 = new DicomTag((short)16392, (short)277);
  public static final DicomTag tag_16392_279 = new DicomTag((short)16392, (short)279);
  public static final DicomTag tag_16392_280 = new DicomTag((short)16392, (short)280);
  public static final DicomTag tag_16392_281 = new DicomTag((short)16392, (short)281);
  public static final DicomTag tag_16392_282 = new DicomTag((short)16392, (short)282);
  public static final DicomTag tag_16392_512 = new DicomTag((short)16392, (short)512);
  public static final DicomTag tag_16392_514 = new DicomTag((short)16392, (short)514);
  public static final DicomTag tag_16392_528 = new DicomTag((short)16392, (short)528);
  public static final DicomTag tag_16392_530 = new DicomTag((short)16392, (short)530);
  public static final DicomTag tag_16392_768 = new DicomTag((short)16392, (short)768);
  public static final DicomTag tag_16392_16384 = new DicomTag((short)16392, (short)16384);
  /**
   * The group 20478 is 0x4FFE. The element values 0 and 1 here are small unsigned numbers with
   * no sign issue.
   */
  public static final DicomTag tag_20478_0 = new DicomTag((short)20478, (short)0);
  public static final DicomTag tag_20478_1 = new DicomTag((short)20478, (short)1);
  public static final DicomTag tag_20480_0 = new DicomTag((short)20480, (short)0);
  public static final DicomTag tag_20480_5 = new DicomTag((short)20480, (short)5);
  public static final DicomTag tag_20480_16 = new DicomTag((short)20480, (short)16);
  public static final DicomTag tag_20480_32 = new DicomTag((short)20480, (short)32);
  public static final DicomTag tag_20480_34 = new DicomTag((short)20480, (short)34);
  public static final DicomTag tag_20480_48 = new DicomTag((short)20480, (short)48);
  public static final DicomTag tag_20480_64 = new DicomTag((short)20480, (short)64);
  public static final DicomTag tag_20480_259 = new DicomTag((short)20480, (short)259);
  public static final DicomTag tag_20480_260 = new DicomTag((short)20480, (short)260);
  public static final DicomTag tag_20480_261 = new DicomTag((short)20480, (short)261);
  public static final DicomTag tag_20480_262 = new DicomTag((short)20480, (short)262);
  public static final DicomTag tag_20480_272 = new DicomTag((short)20480, (short)272);
  public static final DicomTag tag_20480_274 = new DicomTag((short)20480, (short)274);
  public static final DicomTag tag_20480_276 = new DicomTag((short)20480, (short)276);
  public static final DicomTag tag_20480_4097 = new DicomTag((short)20480, (short)4097);
  public static final DicomTag tag_20480_8192 = new DicomTag((short)20480, (short)8192);
  public static final DicomTag tag_20480_8194 = new DicomTag((short)20480, (short)8194);
  public static final DicomTag tag_20480_8196 = new DicomTag((short)20480, (short)8196);
  public static final DicomTag tag_20480_8198 = new DicomTag((short)20480, (short)8198);
  public static final DicomTag tag_20480_8200 = new DicomTag((short)20480, (short)8200);
  public static final DicomTag tag_20480_8202 = new DicomTag((short)20480, (short)8202);
  public static final DicomTag tag_20480_8204 = new DicomTag((short)20480, (short)8204);
  public static final DicomTag tag_20480_8206 = new DicomTag((short)20480, (short)8206);
  public static final DicomTag tag_20480_9472 = new DicomTag((short)20480, (short)9472);
  public static final DicomTag tag_20480_9728 = new DicomTag((short)20480, (short)9728);
  public static final DicomTag tag_20480_9744 = new DicomTag((short)20480, (short)9744);
  public static final DicomTag tag_20480_12288 = new DicomTag((short)20480, (short)12288);
  public static final DicomTag tag_20992_0 = new DicomTag((short)20992, (short)0);
  /**
   * (short)-28119 holds the bit pattern 0x9229, which is 37417 unsigned (-28119 + 65536). Code
   * that compares, sorts or prints this element as a number must mask it with 0xFFFF first.
   * Otherwise it sees a negative value below element 0.
   */
  public static final DicomTag tag_20992_m28119 = new DicomTag((short)20992, (short)-28119);
  /**
   * (short)-28112 holds 0x9230, which is 37424 unsigned (-28112 + 65536). Read without a 0xFFFF
   * mask, it also comes out negative, like the line above.
   */
  public static final DicomTag tag_20992_m28112 = new DicomTag((short)20992, (short)-28112);
  public static final DicomTag tag_21504_0 = new DicomTag((short)21504, (short)0);
  public static final DicomTag tag_21504_256 = new DicomTag((short)21504, (short)256);
  public static final DicomTag tag_21504_272 = new DicomTag((short)21504, (short)272);
  public static final DicomTag tag_21504_274 = new DicomTag((short)21504, (short)274);
  public static final DicomTag tag_21504_4100 = new DicomTag((short)21504, (short)4100);
  public static final DicomTag tag_21504_4102 = new DicomTag((short)21504, (short)4102);
  public static final DicomTag tag_21504_4106 = new DicomTag((short)21504, (short)4106);
  public static final DicomTag tag_21504_4112 = new DicomTag((short)21504, (short)4112);
  public static final DicomTag tag_22016_0 = new DicomTag((short)22016, (short)0);
  public static final DicomTag tag_22016_16 = new DicomTag((short)22016, (short)16);
  public static final DicomTag tag_22016_32 = new DicomTag((short)22016, (short)32);
  public static final DicomTag tag_24576_0 = new DicomTag((short)24576, (short)0);
  public static final DicomTag tag_24576_16 = new DicomTag((short)24576, (short)16);
  public static final DicomTag tag_24576_17 = new DicomTag((short)24576, (short)17);
  public static final DicomTag tag_24576_18 = new DicomTag((short)24576, (short)18);
  public static final DicomTag tag_24576_21 = new DicomTag((short)24576, (short)21);
  public static final DicomTag tag_24576_34 = new DicomTag((short)24576, (short)34);
  public static final DicomTag tag_24576_64 = new DicomTag((short)24576, (short)64);
  public static final DicomTag tag_24576_69 = new DicomTag((short)24576, (short)69);
  public static final DicomTag tag_24576_80 = new DicomTag((short)24576, (short)80);
  public static final DicomTag tag_24576_81 = new DicomTag((short)24576, (short)81);
  public static final DicomTag tag_24576_82 = new DicomTag((short)24576, (short)82);
  public static final DicomTag tag_24576_96 = new DicomTag((short)24576, (short)96);
  public static final DicomTag tag_24576_256 = new DicomTag((short)24576, (short)256);
  public static final DicomTag tag_24576_258 = new DicomTag((short)24576, (short)258);
  public static final DicomTag tag_24576_272 = new DicomTag((short)24576, (short)272);
  public static final DicomTag tag_24576_512 = new DicomTag((short)24576, (short)512);
  public static final DicomTag tag_24576_4097 = new DicomTag((short)24576, (short)4097);
  public static final DicomTag tag_24576_4352 = new DicomTag((short)24576, (short)4352);
  public static final DicomTag tag_24576_4353 = new DicomTag((short)24576, (short)4353);
  public static final DicomTag tag_24576_4354 = new DicomTag((short)24576, (short)4354);
  public static final DicomTag tag_24576_4355 = new DicomTag((short)24576, (short)4355);
  public static final DicomTag tag_24576_4608 = new DicomTag((short)24576, (short)4608);
  public static final DicomTag tag_24576_4609 = new DicomTag((short)24576, (short)4609);
  public static final DicomTag tag_24576_4610 = new DicomTag((short)24576, (short)4610);
  public static final DicomTag tag_24576_4611 = new DicomTag((short)24576, (short)4611);
  public static final DicomTag tag_24576_4865 = new DicomTag((short)24576, (short)4865);
  public static final DicomTag tag_24576_4866 = new DicomTag((short)24576, (short)4866);
  public static final DicomTag tag_24576_4867 = new DicomTag((short)24576, (short)4867);
  public static final DicomTag tag_24576_5376 = new DicomTag((short)24576, (short)5376);
  public static final DicomTag tag_24576_12288 = new DicomTag((short)24576, (short)12288);
  public static final DicomTag tag_24576_16384 = new DicomTag((short)24576, (short)16384);
  public static final DicomTag tag_32736_0 = new DicomTag((short)32736, (short)0);
  /**
   * (short)-6 holds 0xFFFA, which is 65530 unsigned. This is the only constant whose group is
   * written negative. Masking the group with 0xFFFF puts it last among these groups, while a
   * signed comparison puts it first.
   */
  public static final DicomTag tag_m6_0 = new DicomTag((short)-6, (short)0);

  // ---- tags (private groups and delimiters) ----
  /**
   * Negative literals are the two's-complement form of high unsigned numbers. For example,
   * (short)-6 has the bit pattern 0xFFFA and (short)-4 has 0xFFFC. Callers comparing against
   * unsigned values must mask with 0xFFFF first.
   */
  public static final DicomTag Tag_Gm6_Em6 = new DicomTag((short)-6, (short)-6);

  public static final DicomTag Tag_Gm4_Em4 = new DicomTag((short)-4, (short)-4);


  public static final DicomTag Tag_G9_E0 = new DicomTag((short)9, (short)0);

  public static final DicomTag Tag_G9_E16 = new DicomTag((short)9, (short)16);

  public static final DicomTag Tag_G9_E4097 = new DicomTag((short)9, (short)'\u1001');

  public static final DicomTag Tag_G9_E4098 = new DicomTag((short)9, (short)'\u1002');

  public static final DicomTag Tag_G9_E4100 = new DicomTag((short)9, (short)'\u1004');

  public static final DicomTag Tag_G9_E4135 = new DicomTag((short)9, (short)'\u1027');

  public static final DicomTag Tag_G9_E4144 = new DicomTag((short)9, (short)'\u1030');

  public static final DicomTag Tag_G9_E4145 = new DicomTag((short)9, (short)'\u1031');

  public static final DicomTag Tag_G9_E4323 = new DicomTag((short)9, (short)4323);

  public static final DicomTag Tag_G9_E4326 = new DicomTag((short)9, (short)4326);

  public static final DicomTag Tag_G9_E4327 = new DicomTag((short)9, (short)4327);

  public static final DicomTag Tag_G9_E4329 = new DicomTag((short)9, (short)4329);

  public static final DicomTag Tag_G17_E0 = new DicomTag((short)17, (short)0);

  public static final DicomTag Tag_G17_E16 = new DicomTag((short)17, (short)16);

  public static final DicomTag Tag_G17_E4112 = new DicomTag((short)17, (short)4112);

  public static final DicomTag Tag_G25_E0 = new DicomTag((short)25, (short)0);

  public static final DicomTag Tag_G25_E16 = new DicomTag((short)25, (short)16);

  public static final DicomTag Tag_G25_E4111 = new DicomTag((short)25, (short)4111);

  public static final DicomTag Tag_G25_E4113 = new DicomTag((short)25, (short)4113);

  public static final DicomTag Tag_G25_E4114 = new DicomTag((short)25, (short)4114);

  public static final DicomTag Tag_G25_E4119 = new DicomTag((short)25, (short)4119);

  public static final DicomTag Tag_G25_E4120 = new DicomTag((short)25, (short)4120);

  public static final DicomTag Tag_G25_E4121 = new DicomTag((short)25, (short)4121);

  public static final DicomTag Tag_G25_E4122 = new DicomTag((short)25, (short)4122);

  public static final DicomTag Tag_G25_E4123 = new DicomTag((short)25, (short)4123);

  public static final DicomTag Tag_G25_E4126 = new DicomTag((short)25, (short)4126);

  public static final DicomTag Tag_G25_E4186 = new DicomTag((short)25, (short)4186);

  public static final DicomTag Tag_G25_E4221 = new DicomTag((short)25, (short)4221);

  public static final DicomTag Tag_G25_E4222 = new DicomTag((short)25, (short)4222);

  public static final DicomTag Tag_G25_E4223 = new DicomTag((short)25, (short)4223);

  public static final DicomTag Tag_G25_E4225 = new DicomTag((short)25, (short)4225);

  public static final DicomTag Tag_G25_E4228 = new DicomTag((short)25, (short)4228);

  public static final DicomTag Tag_G25_E4229 = new DicomTag((short)25, (short)4229);

  public static final DicomTag Tag_G25_E4231 = new DicomTag((short)25, (short)4231);

  public static final DicomTag Tag_G25_E4232 = new DicomTag((short)25, (short)4232);

  public static final DicomTag Tag_G25_E4234 = new DicomTag((short)25, (short)4234);

  public static final DicomTag Tag_G25_E4235 = new DicomTag((short)25, (short)4235);

  public static final DicomTag Tag_G25_E4237 = new DicomTag((short)25, (short)4237);

  public static final DicomTag Tag_G25_E4239 = new DicomTag((short)25, (short)4239);

  public static final DicomTag Tag_G25_E4240 = new DicomTag((short)25, (short)4240);

  public static final DicomTag Tag_G25_E4241 = new DicomTag((short)25, (short)4241);

  public static final DicomTag Tag_G25_E4242 = new DicomTag((short)25, (short)4242);

  public static final DicomTag Tag_G25_E4243 = new DicomTag((short)25, (short)4243);

  public static final DicomTag Tag_G25_E4244 = new DicomTag((short)25, (short)4244);

  public static final DicomTag Tag_G25_E4245 = new DicomTag((short)25, (short)4245);

  public static final DicomTag Tag_G25_E4246 = new DicomTag((short)25, (short)4246);

  public static final DicomTag Tag_G25_E4247 = new DicomTag((short)25, (short)4247);

  public static final DicomTag Tag_G25_E4248 = new DicomTag((short)25, (short)4248);

  public static final DicomTag Tag_G25_E4251 = new DicomTag((short)25, (short)4251);

  public static final DicomTag Tag_G25_E4252 = new DicomTag((short)25, (short)4252);

  public static final DicomTag Tag_G25_E4253 = new DicomTag((short)25, (short)4253);

  public static final DicomTag Tag_G25_E4254 = new DicomTag((short)25, (short)4254);

  public static final DicomTag Tag_G25_E4255 = new DicomTag((short)25, (short)4255);

  public static final DicomTag Tag_G25_E4256 = new DicomTag((short)25, (short)4256);

  public static final DicomTag Tag_G25_E4257 = new DicomTag((short)25, (short)4257);

  public static final DicomTag Tag_G25_E4258 = new DicomTag((short)25, (short)4258);

  public static final DicomTag Tag_G25_E4259 = new DicomTag((short)25, (short)4259);

  public static final DicomTag Tag_G25_E4260 = new DicomTag((short)25, (short)4260);

  public static final DicomTag Tag_G25_E4261 = new DicomTag((short)25, (short)4261);

  public static final DicomTag Tag_G25_E4263 = new DicomTag((short)25, (short)4263);

  public static final DicomTag Tag_G25_E4264 = new DicomTag((short)25, (short)4264);

  public static final DicomTag Tag_G25_E4265 = new DicomTag((short)25, (short)4265);

  public static final DicomTag Tag_G25_E4266 = new DicomTag((short)25, (short)4266);

  public static final DicomTag Tag_G25_E4267 = new DicomTag((short)25, (short)4267);

  public static final DicomTag Tag_G25_E4268 = new DicomTag((short)25, (short)4268);

  public static final DicomTag Tag_G25_E4269 = new DicomTag((short)25, (short)4269);

  public static final DicomTag Tag_G25_E4270 = new DicomTag((short)25, (short)4270);

  public static final DicomTag Tag_G25_E4271 = new DicomTag((short)25, (short)4271);

  public static final DicomTag Tag_G25_E4272 = new DicomTag((short)25, (short)4272);

  public static final DicomTag Tag_G25_E4273 = new DicomTag((short)25, (short)4273);

  public static final DicomTag Tag_G25_E4274 = new DicomTag((short)25, (short)4274);

  public static final DicomTag Tag_G25_E4275 = new DicomTag((short)25, (short)4275);

  public static final DicomTag Tag_G25_E4276 = new DicomTag((short)25, (short)4276);

  public static final DicomTag Tag_G25_E4277 = new DicomTag((short)25, (short)4277);

  public static final DicomTag Tag_G25_E4278 = new DicomTag((short)25, (short)4278);

  public static final DicomTag Tag_G25_E4279 = new DicomTag((short)25, (short)4279);

  public static final DicomTag Tag_G25_E4280 = new DicomTag((short)25, (short)4280);

  public static final DicomTag Tag_G25_E4281 = new DicomTag((short)25, (short)4281);

  public static final DicomTag Tag_G25_E4282 = new DicomTag((short)25, (short)4282);

  public static final DicomTag Tag_G25_E4283 = new DicomTag((short)25, (short)4283);

  public static final DicomTag Tag_G25_E4284 = new DicomTag((short)25, (short)4284);

  public static final DicomTag Tag_G25_E4285 = new DicomTag((short)25, (short)4285);

  public static final DicomTag Tag_G25_E4286 = new DicomTag((short)25, (short)4286);

  public static final DicomTag Tag_G25_E4288 = new DicomTag((short)25, (short)4288);

  public static final DicomTag Tag_G25_E4289 = new DicomTag((short)25, (short)4289);

  public static final DicomTag Tag_G25_E4290 = new DicomTag((short)25, (short)4290);

  public static final DicomTag Tag_G25_E4291 = new DicomTag((short)25, (short)4291);

  public static final DicomTag Tag_G25_E4292 = new DicomTag((short)25, (short)4292);

  public static final DicomTag Tag_G25_E4293 = new DicomTag((short)25, (short)4293);

  public static final DicomTag Tag_G25_E4294 = new DicomTag((short)25, (short)4294);

  public static final DicomTag Tag_G25_E4295 = new DicomTag((short)25, (short)4295);

  public static final DicomTag Tag_G25_E4296 = new DicomTag((short)25, (short)4296);

  public static final DicomTag Tag_G25_E4297 = new DicomTag((short)25, (short)4297);

  public static final DicomTag Tag_G25_E4298 = new DicomTag((short)25, (short)4298);

  public static final DicomTag Tag_G25_E4299 = new DicomTag((short)25, (short)4299);

  public static final DicomTag Tag_G25_E4300 = new DicomTag((short)25, (short)4300);

  public static final DicomTag Tag_G25_E4301 = new DicomTag((short)25, (short)4301);

  public static final DicomTag Tag_G25_E4302 = new DicomTag((short)25, (short)4302);

  public static final DicomTag Tag_G25_E4303 = new DicomTag((short)25, (short)4303);

  public static final DicomTag Tag_G25_E4304 = new DicomTag((short)25, (short)4304);

  public static final DicomTag Tag_G25_E4306 = new DicomTag((short)25, (short)4306);

  public static final DicomTag Tag_G25_E4307 = new DicomTag((short)25, (short)4307);

  public static final DicomTag Tag_G25_E4309 = new DicomTag((short)25, (short)4309);

  public static final DicomTag Tag_G25_E4310 = new DicomTag((short)25, (short)4310);

  public static final DicomTag Tag_G25_E4311 = new DicomTag((short)25, (short)4311);

  public static final DicomTag Tag_G25_E4312 = new DicomTag((short)25, (short)4312);

  public static final DicomTag Tag_G25_E4313 = new DicomTag((short)25, (short)4313);

  public static final DicomTag Tag_G25_E4319 = new DicomTag((short)25, (short)4319);

  public static final DicomTag Tag_G25_E4320 = new DicomTag((short)25, (short)4320);

  public static final DicomTag Tag_G25_E4322 = new DicomTag((short)25, (short)4322);

  public static final DicomTag Tag_G25_E4338 = new DicomTag((short)25, (short)4338);

  public static final DicomTag Tag_G25_E4345 = new DicomTag((short)25, (short)'\u10f9');

  public static final DicomTag Tag_G33_E0 = new DicomTag((short)33, (short)0);

  public static final DicomTag Tag_G33_E16 = new DicomTag((short)33, (short)16);

  public static final DicomTag Tag_G33_E4099 = new DicomTag((short)33, (short)4099);

  public static final DicomTag Tag_G33_E4101 = new DicomTag((short)33, (short)'\u1005');

  public static final DicomTag Tag_G33_E4103 = new DicomTag((short)33, (short)'\u1007');

  public static final DicomTag Tag_G33_E4120 = new DicomTag((short)33, (short)'\u1018');

  public static final DicomTag Tag_G33_E4121 = new DicomTag((short)33, (short)'\u1019');

  public static final DicomTag Tag_G33_E4128 = new DicomTag((short)33, (short)'\u1020');

  public static final DicomTag Tag_G33_E4149 = new DicomTag((short)33, (short)4149);

  public static final DicomTag Tag_G33_E4150 = new DicomTag((short)33, (short)4150);

  public static final DicomTag Tag_G33_E4151 = new DicomTag((short)33, (short)4151);

  public static final DicomTag Tag_G33_E4175 = new DicomTag((short)33, (short)4175);

  public static final DicomTag Tag_G33_E4176 = new DicomTag((short)33, (short)4176);

  public static final DicomTag Tag_G33_E4177 = new DicomTag((short)33, (short)4177);

  public static final DicomTag Tag_G33_E4178 = new DicomTag((short)33, (short)4178);

  public static final DicomTag Tag_G33_E4179 = new DicomTag((short)33, (short)4179);

  public static final DicomTag Tag_G33_E4180 = new DicomTag((short)33, (short)4180);

  public static final DicomTag Tag_G33_E4181 = new DicomTag((short)33, (short)4181);

  public static final DicomTag Tag_G33_E4182 = new DicomTag((short)33, (short)4182);

  public static final DicomTag Tag_G33_E4183 = new DicomTag((short)33, (short)4183);

  public static final DicomTag Tag_G33_E4184 = new DicomTag((short)33, (short)4184);

  public static final DicomTag Tag_G33_E4185 = new DicomTag((short)33, (short)4185);

  public static final DicomTag Tag_G33_E4186 = new DicomTag((short)33, (short)4186);

  public static final DicomTag Tag_G33_E4187 = new DicomTag((short)33, (short)4187);

  public static final DicomTag Tag_G33_E4188 = new DicomTag((short)33, (short)4188);

  public static final DicomTag Tag_G33_E4189 = new DicomTag((short)33, (short)4189);

  public static final DicomTag Tag_G33_E4190 = new DicomTag((short)33, (short)4190);

  public static final DicomTag Tag_G33_E4191 = new DicomTag((short)33, (short)4191);

  public static final DicomTag Tag_G33_E4225 = new DicomTag((short)33, (short)4225);

  public static final DicomTag Tag_G33_E4226 = new DicomTag((short)33, (short)4226);

  public static final DicomTag Tag_G33_E4227 = new DicomTag((short)33, (short)4227);

  public static final DicomTag Tag_G33_E4228 = new DicomTag((short)33, (short)4228);

  public static final DicomTag Tag_G35_E0 = new DicomTag((short)35, (short)0);

  public static final DicomTag Tag_G35_E16 = new DicomTag((short)35, (short)16);

  public static final DicomTag Tag_G35_E4097 = new DicomTag((short)35, (short)'\u1001');

  public static final DicomTag Tag_G35_E4098 = new DicomTag((short)35, (short)'\u1002');

  public static final DicomTag Tag_G35_E4112 = new DicomTag((short)35, (short)'\u1010');

  public static final DicomTag Tag_G35_E4176 = new DicomTag((short)35, (short)4176);

  public static final DicomTag Tag_G35_E4208 = new DicomTag((short)35, (short)4208);

  public static final DicomTag Tag_G35_E4212 = new DicomTag((short)35, (short)4212);

  public static final DicomTag Tag_G35_E4221 = new DicomTag((short)35, (short)4221);

  public static final DicomTag Tag_G37_E0 = new DicomTag((short)37, (short)0);

  public static final DicomTag Tag_G37_E16 = new DicomTag((short)37, (short)16);

  public static final DicomTag Tag_G37_E4102 = new DicomTag((short)37, (short)'\u1006');

  public static final DicomTag Tag_G37_E4103 = new DicomTag((short)37, (short)'\u1007');

  public static final DicomTag Tag_G37_E4112 = new DicomTag((short)37, (short)'\u1010');

  public static final DicomTag Tag_G37_E4113 = new DicomTag((short)37, (short)'\u1011');

  public static final DicomTag Tag_G37_E4116 = new DicomTag((short)37, (short)'\u1014');

  public static final DicomTag Tag_G37_E4119 = new DicomTag((short)37, (short)'\u1017');

  public static final DicomTag Tag_G37_E4120 = new DicomTag((short)37, (short)'\u1018');

  public static final DicomTag Tag_G37_E4121 = new DicomTag((short)37, (short)'\u1019');

  public static final DicomTag Tag_G37_E4122 = new DicomTag((short)37, (short)'\u101a');

  public static final DicomTag Tag_G39_E0 = new DicomTag((short)39, (short)0);

  public static final DicomTag Tag_G39_E16 = new DicomTag((short)39, (short)16);

  public static final DicomTag Tag_G39_E4102 = new DicomTag((short)39, (short)'\u1006');

  public static final DicomTag Tag_G39_E4112 = new DicomTag((short)39, (short)'\u1010');

  public static final DicomTag Tag_G39_E4144 = new DicomTag((short)39, (short)'\u1030');

  public static final DicomTag Tag_G39_E4145 = new DicomTag((short)39, (short)'\u1031');

  public static final DicomTag Tag_G39_E4146 = new DicomTag((short)39, (short)'\u1032');

  public static final DicomTag Tag_G39_E4147 = new DicomTag((short)39, (short)'\u1033');

  public static final DicomTag Tag_G39_E4149 = new DicomTag((short)39, (short)'\u1035');

  public static final DicomTag Tag_G39_E4150 = new DicomTag((short)39, (short)'\u1036');

  public static final DicomTag Tag_G39_E4160 = new DicomTag((short)39, (short)'\u1040');

  public static final DicomTag Tag_G39_E4161 = new DicomTag((short)39, (short)'\u1041');

  public static final DicomTag Tag_G39_E4162 = new DicomTag((short)39, (short)'\u1042');

  public static final DicomTag Tag_G39_E4163 = new DicomTag((short)39, (short)'\u1043');

  public static final DicomTag Tag_G39_E4164 = new DicomTag((short)39, (short)'\u1044');

  public static final DicomTag Tag_G39_E4165 = new DicomTag((short)39, (short)'\u1045');

  public static final DicomTag Tag_G39_E4166 = new DicomTag((short)39, (short)'\u1046');

  public static final DicomTag Tag_G39_E4167 = new DicomTag((short)39, (short)'\u1047');

  public static final DicomTag Tag_G39_E4168 = new DicomTag((short)39, (short)'\u1048');

  public static final DicomTag Tag_G39_E4169 = new DicomTag((short)39, (short)'\u1049');

  public static final DicomTag Tag_G39_E4170 = new DicomTag((short)39, (short)'\u104a');

  public static final DicomTag Tag_G39_E4171 = new DicomTag((short)39, (short)'\u104b');

  public static final DicomTag Tag_G39_E4172 = new DicomTag((short)39, (short)'\u104c');

  public static final DicomTag Tag_G39_E4173 = new DicomTag((short)39, (short)'\u104d');

  public static final DicomTag Tag_G39_E4192 = new DicomTag((short)39, (short)'\u1060');

  public static final DicomTag Tag_G39_E4193 = new DicomTag((short)39, (short)'\u1061');

  public static final DicomTag Tag_G39_E4194 = new DicomTag((short)39, (short)'\u1062');

  public static final DicomTag Tag_G41_E0 = new DicomTag((short)41, (short)0);

  public static final DicomTag Tag_G41_E16 = new DicomTag((short)41, (short)16);

  public static final DicomTag Tag_G41_E4117 = new DicomTag((short)41, (short)4117);

  public static final DicomTag Tag_G41_E4118 = new DicomTag((short)41, (short)4118);

  public static final DicomTag Tag_G41_E4119 = new DicomTag((short)41, (short)4119);

  public static final DicomTag Tag_G41_E4120 = new DicomTag((short)41, (short)4120);

  public static final DicomTag Tag_G41_E4122 = new DicomTag((short)41, (short)4122);

  public static final DicomTag Tag_G41_E4134 = new DicomTag((short)41, (short)4134);

  public static final DicomTag Tag_G41_E4148 = new DicomTag((short)41, (short)'\u1034');

  public static final DicomTag Tag_G41_E4149 = new DicomTag((short)41, (short)'\u1035');

  public static final DicomTag Tag_G67_E0 = new DicomTag((short)67, (short)0);

  public static final DicomTag Tag_G67_E16 = new DicomTag((short)67, (short)16);

  public static final DicomTag Tag_G67_E4097 = new DicomTag((short)67, (short)'\u1001');

  public static final DicomTag Tag_G67_E4098 = new DicomTag((short)67, (short)'\u1002');

  public static final DicomTag Tag_G67_E4099 = new DicomTag((short)67, (short)'\u1003');

  public static final DicomTag Tag_G67_E4100 = new DicomTag((short)67, (short)'\u1004');

  public static final DicomTag Tag_G67_E4101 = new DicomTag((short)67, (short)'\u1005');

  public static final DicomTag Tag_G67_E4102 = new DicomTag((short)67, (short)'\u1006');

  public static final DicomTag Tag_G67_E4103 = new DicomTag((short)67, (short)'\u1007');

  public static final DicomTag Tag_G67_E4104 = new DicomTag((short)67, (short)'\u1008');

  public static final DicomTag Tag_G67_E4105 = new DicomTag((short)67, (short)'\u1009');

  public static final DicomTag Tag_G67_E4106 = new DicomTag((short)67, (short)'\u100a');

  public static final DicomTag Tag_G67_E4107 = new DicomTag((short)67, (short)'\u100b');

  public static final DicomTag Tag_G67_E4108 = new DicomTag((short)67, (short)'\u100c');

  public static final DicomTag Tag_G67_E4109 = new DicomTag((short)67, (short)'\u100d');

  public static final DicomTag Tag_G67_E4110 = new DicomTag((short)67, (short)'\u100e');

  public static final DicomTag Tag_G67_E4111 = new DicomTag((short)67, (short)'\u100f');

  public static final DicomTag Tag_G67_E4112 = new DicomTag((short)67, (short)'\u1010');

  public static final DicomTag Tag_G67_E4124 = new DicomTag((short)67, (short)'\u101c');

  public static final DicomTag Tag_G67_E4125 = new DicomTag((short)67, (short)'\u101d');

  public static final DicomTag Tag_G67_E4136 = new DicomTag((short)67, (short)'\u1028');

  public static final DicomTag Tag_G67_E4137 = new DicomTag((short)67, (short)'\u1029');

  public static final DicomTag Tag_G67_E4138 = new DicomTag((short)67, (short)'\u102a');

  public static final DicomTag Tag_G67_E4139 = new DicomTag((short)67, (short)'\u102b');

  public static final DicomTag Tag_G67_E4140 = new DicomTag((short)67, (short)'\u102c');

  public static final DicomTag Tag_G67_E4141 = new DicomTag((short)67, (short)'\u102d');

  public static final DicomTag Tag_G67_E4142 = new DicomTag((short)67, (short)'\u102e');

  public static final DicomTag Tag_G67_E4143 = new DicomTag((short)67, (short)'\u102f');

  public static final DicomTag Tag_G67_E4144 = new DicomTag((short)67, (short)'\u1030');

  public static final DicomTag Tag_G67_E4145 = new DicomTag((short)67, (short)'\u1031');

  public static final DicomTag Tag_G67_E4146 = new DicomTag((short)67, (short)'\u1032');

  public static final DicomTag Tag_G67_E4147 = new DicomTag((short)67, (short)'\u1033');

  public static final DicomTag Tag_G67_E4148 = new DicomTag((short)67, (short)'\u1034');

  public static final DicomTag Tag_G67_E4149 = new DicomTag((short)67, (short)'\u1035');

  public static final DicomTag Tag_G67_E4150 = new DicomTag((short)67, (short)'\u1036');

  public static final DicomTag Tag_G67_E4151 = new DicomTag((short)67, (short)'\u1037');

  public static final DicomTag Tag_G67_E4152 = new DicomTag((short)67, (short)'\u1038');

  public static final DicomTag Tag_G67_E4153 = new DicomTag((short)67, (short)'\u1039');

  /**
   * main() also skips this constant by identity. It therefore passes the self-test even if no
   * dictionary knows it.
   */
  public static final DicomTag Tag_G1953_E4106 = new DicomTag((short)1953, (short)'\u100a');

  /**
   * A second name for Tag_G41_E16: the same object, so == matches either name.
   */
  public static final DicomTag Tag_G41_E16_Alt = Tag_G41_E16;

  public static final DicomTag Tag_G41_E4178 = new DicomTag((short)41, (short)4178);

  public static final DicomTag Tag_G41_E4179 = new DicomTag((short)41, (short)4179);

  /**
   * Group 8193 is 0x2001, which is still positive as a short.
   */
  public static final DicomTag Tag_G8193_E16 = new DicomTag((short)8193, (short)16);

  public static final DicomTag Tag_G8193_E4097 = new DicomTag((short)8193, (short)'\u1001');

  public static final DicomTag Tag_G8193_E4098 = new DicomTag((short)8193, (short)'\u1002');

  public static final DicomTag Tag_G8193_E4099 = new DicomTag((short)8193, (short)'\u1003');

  public static final DicomTag Tag_G8193_E4100 = new DicomTag((short)8193, (short)'\u1004');

  public static final DicomTag Tag_G8193_E4102 = new DicomTag((short)8193, (short)'\u1006');

  public static final DicomTag Tag_G8193_E4103 = new DicomTag((short)8193, (short)'\u1007');

  public static final DicomTag Tag_G8193_E4104 = new DicomTag((short)8193, (short)'\u1008');

  public static final DicomTag Tag_G8193_E4106 = new DicomTag((short)8193, (short)'\u100a');

  public static final DicomTag Tag_G8193_E4113 = new DicomTag((short)8193, (short)'\u1011');

  public static final DicomTag Tag_G8193_E4114 = new DicomTag((short)8193, (short)'\u1012');

  public static final DicomTag Tag_G8193_E4115 = new DicomTag((short)8193, (short)'\u1013');

  public static final DicomTag Tag_G8193_E4116 = new DicomTag((short)8193, (short)'\u1014');

  public static final DicomTag Tag_G8193_E4117 = new DicomTag((short)8193, (short)'\u1015');

  public static final DicomTag Tag_G8193_E4118 = new DicomTag((short)8193, (short)'\u1016');

  public static final DicomTag Tag_G8193_E4119 = new DicomTag((short)8193, (short)'\u1017');

  public static final DicomTag Tag_G8193_E4120 = new DicomTag((short)8193, (short)'\u1018');

  public static final DicomTag Tag_G8193_E4121 = new DicomTag((short)8193, (short)'\u1019');


  public static final DicomTag Tag_G8193_E4123 = new DicomTag((short)8193, (short)'\u101b');

  public static final DicomTag Tag_G8193_E4124 = new DicomTag((short)8193, (short)'\u101c');

  public static final DicomTag Tag_G8193_E4125 = new DicomTag((short)8193, (short)'\u101d');

  public static final DicomTag Tag_G8193_E4127 = new DicomTag((short)8193, (short)'\u101f');

  public static final DicomTag Tag_G8193_E4129 = new DicomTag((short)8193, (short)'\u1021');

  public static final DicomTag Tag_G8193_E4130 = new DicomTag((short)8193, (short)'\u1022');

  public static final DicomTag Tag_G8193_E4131 = new DicomTag((short)8193, (short)'\u1023');

  public static final DicomTag Tag_G8193_E4133 = new DicomTag((short)8193, (short)'\u1025');

  public static final DicomTag Tag_G8193_E4141 = new DicomTag((short)8193, (short)'\u102d');

  public static final DicomTag Tag_G8193_E4146 = new DicomTag((short)8193, (short)'\u1032');

  public static final DicomTag Tag_G8193_E4147 = new DicomTag((short)8193, (short)'\u1033');

  public static final DicomTag Tag_G8193_E4149 = new DicomTag((short)8193, (short)'\u1035');

  public static final DicomTag Tag_G8193_E4150 = new DicomTag((short)8193, (short)'\u1036');

  public static final DicomTag Tag_G8193_E4195 = new DicomTag((short)8193, (short)'\u1063');

  /**
   * Declaration order here does not follow element order, since 4195 comes before 4191. Nothing
   * shown depends on the order of the fields.
   */
  public static final DicomTag Tag_G8193_E4191 = new DicomTag((short)8193, (short)'\u105f');

  public static final DicomTag Tag_G8193_E4192 = new DicomTag((short)8193, (short)'\u1060');

  public static final DicomTag Tag_G8193_E4225 = new DicomTag((short)8193, (short)'\u1081');

  public static final DicomTag Tag_G8193_E4219 = new DicomTag((short)8193, (short)4219);

  public static final DicomTag Tag_G8193_E4337 = new DicomTag((short)8193, (short)4337);

  public static final DicomTag Tag_G8193_E4338 = new DicomTag((short)8193, (short)4338);

  public static final DicomTag Tag_G8197_E16 = new DicomTag((short)8197, (short)16);

  public static final DicomTag Tag_G8197_E4128 = new DicomTag((short)8197, (short)'\u1020');

  public static final DicomTag Tag_G8197_E4257 = new DicomTag((short)8197, (short)4257);

  public static final DicomTag Tag_G8197_E4272 = new DicomTag((short)8197, (short)4272);

  public static final DicomTag Tag_G8197_E4273 = new DicomTag((short)8197, (short)4273);

  public static final DicomTag Tag_G8197_E4274 = new DicomTag((short)8197, (short)4274);

  /**
   * These constants are package-private, so Class.getFields() does not return them. main() never
   * checks them against the dictionaries.
   */
  static final DicomTag Tag_G3247_E16 = new DicomTag((short)3247, (short)16);

  static final DicomTag Tag_G3247_E4097 = new DicomTag((short)3247, (short)'\u1001');

  // ---- standard names: each is a second name for the constant above with the same tag ----
  // (the same interned object, so == matches either name). The product's own and vendor tags
  // among them (package-private) are RICE_PIXEL_DATA, PRIVATE_DATA_GROUP, PRIVATE_ROI_DATA,
  // PIXEL_DATA_LENGTH and the Philips INTENSITY_NORMALISATION_FACTOR / NOMINAL_MAX_INTENSITY.
  public static final DicomTag ACQUISITION_DATE = overlayDateStamp;
  public static final DicomTag ACQUISITION_NUMBER = CODE32_18;
  public static final DicomTag ACQUISITION_TIME = acquisitionNumber;
  public static final DicomTag ACTUAL_FRAME_DURATION = CP_24_4674;
  public static final DicomTag BITS_ALLOCATED = Tag_G40_E256;
  public static final DicomTag BITS_STORED = Tag_G40_E257;
  public static final DicomTag BLUE_PALETTE_LUT_DATA = Tag_G40_E4611;
  public static final DicomTag BLUE_PALETTE_LUT_DESCRIPTOR = Tag_G40_E4355;
  public static final DicomTag BODY_PART_EXAMINED = CP_24_21;
  public static final DicomTag COLUMNS = Tag_G40_E17;
  public static final DicomTag CONTENT_DATE = curveDateStamp;
  public static final DicomTag CONTENT_TIME = instanceNumber;
  public static final DicomTag ECHO_TIME = CP_24_129;
  public static final DicomTag EFFECTIVE_ECHO_TIME = CODE24_N28542;
  public static final DicomTag FLIP_ANGLE = CP_24_4884;
  public static final DicomTag FRAME_TIME = CP_24_4195;
  public static final DicomTag GREEN_PALETTE_LUT_DATA = Tag_G40_E4610;
  public static final DicomTag GREEN_PALETTE_LUT_DESCRIPTOR = Tag_G40_E4354;
  public static final DicomTag HIGH_BIT = Tag_G40_E258;
  public static final DicomTag IMAGE_ORIENTATION = Tag_G32_E53;
  public static final DicomTag IMAGE_ORIENTATION_PATIENT = Tag_G32_E55;
  public static final DicomTag IMAGE_POSITION = Tag_G32_E48;
  public static final DicomTag IMAGE_POSITION_PATIENT = Tag_G32_E50;
  public static final DicomTag IMAGE_TYPE = imageType;
  public static final DicomTag INSTANCE_CREATION_DATE = instanceCreationDate;
  public static final DicomTag INSTANCE_CREATION_TIME = instanceCreationTime;
  public static final DicomTag INSTANCE_NUMBER = CODE32_19;
  static final DicomTag INTENSITY_NORMALISATION_FACTOR = Tag_G41_E4178;
  public static final DicomTag INVERSION_TIME = CP_24_130;
  public static final DicomTag ITEM = Tag_Gm2_Em8192;
  public static final DicomTag ITEM_DELIMITATION_ITEM = Tag_Gm2_Em8179;
  public static final DicomTag MANUFACTURER = studyUidCodeSequence;
  public static final DicomTag MODALITY = referencedLossyImageCompression;
  public static final DicomTag MR_ECHO_SEQUENCE = CODE24_N28396;
  public static final DicomTag MR_TIMING_SEQUENCE = CODE24_N28398;
  static final DicomTag NOMINAL_MAX_INTENSITY = Tag_G41_E4179;
  public static final DicomTag NUMBER_OF_FRAMES = Tag_G40_E8;
  public static final DicomTag NUMBER_OF_INSTANCE_RELATED_IMAGES = Tag_G32_E4098;
  public static final DicomTag NUMBER_OF_SERIES_RELATED_IMAGES = Tag_G32_E4617;
  public static final DicomTag NUMBER_OF_STUDY_RELATED_SERIES = Tag_G32_E4614;
  public static final DicomTag PATIENT_BIRTH_DATE = dataSequenceLength;
  public static final DicomTag PATIENT_ID = dataValueRepresentation;
  public static final DicomTag PATIENT_NAME = dataSpecificCharacterSet;
  public static final DicomTag PATIENT_POSITION = CP_24_20736;
  public static final DicomTag PATIENT_SEX = dataIdentifier;
  public static final DicomTag PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE = tag_20992_m28112;
  public static final DicomTag PHOTOMETRIC_INTERPRETATION = Tag_G40_E4;
  public static final DicomTag PIXEL_ASPECT_RATIO = Tag_G40_E52;
  public static final DicomTag PIXEL_DATA = pixelData;
  static final DicomTag PIXEL_DATA_LENGTH = tag_32736_0;
  public static final DicomTag PIXEL_MEASURES_SEQUENCE = Tag_G40_EN28400;
  public static final DicomTag PIXEL_REPRESENTATION = Tag_G40_E259;
  public static final DicomTag PIXEL_SPACING = Tag_G40_E48;
  public static final DicomTag PIXEL_VALUE_TRANSFORMATION_SEQUENCE = Tag_G40_EN28347;
  public static final DicomTag PLANAR_CONFIGURATION = Tag_G40_E6;
  public static final DicomTag PLANE_ORIENTATION_SEQUENCE = Tag_G32_EN28394;
  public static final DicomTag PLANE_POSITION_SEQUENCE = Tag_G32_EN28397;
  static final DicomTag PRIVATE_DATA_GROUP = Tag_G3247_E16;
  static final DicomTag PRIVATE_ROI_DATA = Tag_G3247_E4097;
  public static final DicomTag PULSE_SEQUENCE_NAME = CODE24_N28667;
  public static final DicomTag QUERY_RETRIEVE_LEVEL = sourceImageSequence;
  public static final DicomTag RECOGNITION_CODE = recognitionCode;
  public static final DicomTag RECOMMENDED_DISPLAY_FRAME_RATE = bluePaletteColorLut;
  public static final DicomTag RED_PALETTE_LUT_DATA = Tag_G40_E4609;
  public static final DicomTag RED_PALETTE_LUT_DESCRIPTOR = Tag_G40_E4353;
  public static final DicomTag REFERRING_PHYSICIAN_NAME = manufacturer;
  public static final DicomTag REPETITION_TIME = CP_24_128;
  public static final DicomTag RESCALE_INTERCEPT = Tag_G40_E4178;
  public static final DicomTag RESCALE_SLOPE = Tag_G40_E4179;
  public static final DicomTag RESCALE_UNITS = Tag_G40_E4180;
  static final DicomTag RICE_PIXEL_DATA = Tag_G1953_E4106;
  public static final DicomTag ROWS = Tag_G40_E16;
  public static final DicomTag SAMPLES_PER_PIXEL = Tag_G40_E2;
  public static final DicomTag SCANNING_SEQUENCE = CP_24_32;
  public static final DicomTag SECONDARY_CAPTURE_DEVICE_MANUFACTURER = CP_24_4118;
  public static final DicomTag SECONDARY_CAPTURE_DEVICE_MODEL_NAME = CP_24_4120;
  public static final DicomTag SECONDARY_CAPTURE_DEVICE_SOFTWARE_VERSIONS = CP_24_4121;
  public static final DicomTag SEQUENCE_DELIMITATION_ITEM = Tag_Gm2_Em7971;
  public static final DicomTag SEQUENCE_VARIANT = CP_24_33;
  public static final DicomTag SERIES_DESCRIPTION = sliceLocation;
  public static final DicomTag SERIES_INSTANCE_UID = CODE32_14;
  public static final DicomTag SERIES_NUMBER = CODE32_17;
  public static final DicomTag SHARED_FUNCTIONAL_GROUPS_SEQUENCE = tag_20992_m28119;
  public static final DicomTag SLICE_THICKNESS = CP_24_80;
  public static final DicomTag SOFTWARE_NAME = CP_24_4128;
  public static final DicomTag SOP_CLASS_UID = sopClassUid;
  public static final DicomTag SOP_INSTANCE_UID = sopInstanceUid;
  public static final DicomTag SPACING_BETWEEN_SLICES = CP_24_136;
  public static final DicomTag SPATIAL_RESOLUTION = CP_24_4176;
  public static final DicomTag SPECIFIC_CHARACTER_SET = languageCodeSequence;
  public static final DicomTag STUDY_DATE = acquisitionDateStamp;
  public static final DicomTag STUDY_DESCRIPTION = slicePosition;
  public static final DicomTag STUDY_INSTANCE_UID = CODE32_13;
  public static final DicomTag STUDY_TIME = studyId;
  public static final DicomTag STUDY_VERIFIED_DATE = Tag_G50_E50;
  public static final DicomTag STUDY_VERIFIED_TIME = Tag_G50_E51;
  public static final DicomTag TEMPORAL_POSITION_INDEX = Tag_G32_EN28376;
  public static final DicomTag numberOfSeriesRelatedInstances = Tag_G32_E4617;

  /**
   * Gets the shared tag for a group and element number; the same as {@link #of}.
   *
   * @param groupNumber   the group number.
   * @param elementNumber the element number.
   * @return the interned DicomTag.
   */
  public static DicomTag getTag(short groupNumber, short elementNumber) {
    return of(groupNumber, elementNumber);
  }

  /**
   * Formats a group number as a four digit hex string.
   *
   * @param groupNumber the group number.
   * @return the group as 0x and four hex digits.
   */
  static String groupToString(short groupNumber) {
    return toHexString(groupNumber);
  }

  /**
   * Gets the element number from the DICOM Tag; the same as {@link #getElement}.
   *
   * @return the element number.
   */
  int getElementNumber() {
    return getElement();
  }

  /**
   * Tests whether another object is a DicomTag with the same group and element, as compareTo does.
   *
   * @param o the object to compare to.
   * @return true if o is a DicomTag with the same group and element.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof DicomTag && compareTo(o) == 0;
  }

  /**
   * Checks that every public tag constant can be found in one of the dictionaries.
   */
  public static void main(String[] args)
  {
  // main() only reads public fields through reflection. Every public field of this class must
  // therefore be a DicomTag. Any other public field type would make the cast below throw
  // ClassCastException, which lands in the catch block and reports a failure.
  Class<? extends DicomTag> cls = DicomTag.class;

  // The array is sized from DictionaryKind.all(), and each slot is filled in order. Entries may
  // end up null, and the lookup loop skips those.
  Dictionary[] dictionaries = new Dictionary[DictionaryKind.all().length];
  int count = 0;
  for (DictionaryKind kind : DictionaryKind.all())
  {
    // Dictionary.forKind is called once per kind before any lookups, so each dictionary is built a
    // single time rather than once per tag.
    dictionaries[count++] = Dictionary.forKind(kind);
  }

  System.out.println("Testing " + cls.getName());
  try
  {
    // getFields returns public fields only, inherited ones included. Any new public tag constant
    // is picked up automatically and must resolve in some dictionary, or the test exits with a
    // failure code.
    Field[] fields = cls.getFields();
    for (Field f : fields)
    {
      // For a static field, Field.get ignores its argument, so any DicomTag, or null, would do
      // here.
      DicomTag tag = (DicomTag)f.get(DicomTag.of((short)0,(short)0));  // the instance is ignored for static fields
      // The exclusions use reference equality with the named constants. A new constant with the
      // same group and element would not be skipped by this check.
      if (tag == DicomTag.Tag_Gm257_E224 ||
          tag == DicomTag.Tag_G1953_E4106)
          continue;
      System.out.print("Looking up " + tag + " in dictionary: ");
      TagEntry tagEntry = null;

      // Every non-null dictionary is tried for every tag, and the loop does not stop early. A
      // lookup that throws leaves tagEntry with whatever an earlier dictionary produced.
      for (Dictionary dictionary : dictionaries)
      {
        if (dictionary != null)
        {
          try
          {
            // Dictionary.lookup signals an absent tag by throwing NoSuchElementException. Treating
            // that as "not here" lets the search continue with the remaining dictionaries.
            tagEntry = dictionary.lookup(tag);
          }
          catch (NoSuchElementException neee)
          {
            // The exception is swallowed deliberately. A miss in one dictionary is not a failure;
            // only a miss in all of them is.
            ;
          }
        }
      }

      // A non-null entry means at least one dictionary resolved the tag.
      if (tagEntry != null)
      {
        System.out.println(" => " + tagEntry);
      }
      else
      {
        // The first unresolved tag ends the whole run. Later tags are not reported, so fixing one
        // missing entry may uncover the next.
        System.out.println("could not find tag " + tag + " in any dictionary");
        System.out.println(cls.getName() + " *** FAILED ***");
        // The non-zero exit code from ExitCode.UNIT_TEST_FAIL lets a build script detect the
        // failure. System.exit stops the JVM before the PASSED line can print.
        System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
    }
  }
  catch (Exception ex)
  {
    // Any reflection error or unexpected runtime exception is also reported as a test failure,
    // with the same exit code as a missing tag.
    ex.printStackTrace();
    System.out.println(cls.getName() + " *** FAILED ***");
    System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
  }

  // if we got here, then everything must have been OK
  System.out.println(cls.getName() + " *** PASSED ***");

  }   // end of main()
} // class DicomTag
