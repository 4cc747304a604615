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

  public static final DicomTag dateOfLastCalibration = new DicomTag((short) 0x0018, (short) 0x1200);
  public static final DicomTag phosphorType = new DicomTag((short) 0x0018, (short) 0x1261);
  public static final DicomTag regionLocationMinX0 = new DicomTag((short) 0x0018, (short) 0x6018);
  public static final DicomTag completionFlagDescription = new DicomTag((short) 0x0040, (short) 0xa492);
  public static final DicomTag primaryDosimeterUnit = new DicomTag((short) 0x300a, (short) 0x00b3);
  public static final DicomTag pixelData = new DicomTag((short) 0x7fe0, (short) 0x0010);
  public static final DicomTag item = new DicomTag((short) 0xfffe, (short) 0xe000);
  public static final DicomTag itemDelimitationItem = new DicomTag((short) 0xfffe, (short) 0xe00d);
  public static final DicomTag sequenceDelimitationItem = new DicomTag((short) 0xfffe, (short) 0xe0dd);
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

    DicomTag internedTag;
    // Lookups synchronize on the set. The constructor adds to it under the same lock.
    synchronized (interned) {
      internedTag = (DicomTag) interned.floor(tag);
    }

    // All tags obtained here are shared instances, so identity checks such as those in isDelimiter
    // and readBounded work on them.
    return internedTag;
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
    if (b.length < tagByteCount)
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
    return group & 0xffff;
  }

  /**
   * Gets the element number from the DICOM Tag.
   *
   * @return the element number.
   */
  int getElement() {
    return element & 0xffff;
  }

  /**
   * Tests whether this DicomTag contains a delimiter.
   *
   * @return <code>true</code> if this DicomTag contains a delimiter, otherwise <code>false</code>.
   */
  boolean isDelimiter() {
    // This compares by identity, so it is true only for the interned constant instances.
    return this == item || this == Tag_Gm257_E224 || this == itemDelimitationItem || this == sequenceDelimitationItem;
  }

  @Override
  public int hashCode() {
    // Group goes in the high 16 bits and element in the low 16 bits. For example, (0x7fe0, 0x0010)
    // hashes to 0x7fe00010, so distinct tags never share a hash.
    int h = (group & 0xffff) << 16;
    h |= element & 0xffff;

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
   * DICOM command recognition code tag.
   */
  public static final DicomTag commandRecognitionCode = new DicomTag((short) 0x0000, (short) 0x0010);

  /**
   * DICOM command field tag.
   */
  public static final DicomTag commandField = new DicomTag((short) 0x0000, (short) 0x0100);

  /**
   * DICOM message ID tag.
   */
  public static final DicomTag messageId = new DicomTag((short) 0x0000, (short) 0x0110);

  /**
   * DICOM message ID being responded to tag.
   */
  public static final DicomTag messageIdBeingRespondedTo = new DicomTag((short) 0x0000, (short) 0x0120);

  /**
   * DICOM initiator tag.
   */
  public static final DicomTag initiator = new DicomTag((short) 0x0000, (short) 0x0200);

  /**
   * DICOM receiver tag.
   */
  public static final DicomTag receiver = new DicomTag((short) 0x0000, (short) 0x0300);

  /**
   * DICOM find location tag.
   */
  public static final DicomTag findLocation = new DicomTag((short) 0x0000, (short) 0x0400);

  /**
   * DICOM move destination tag.
   */
  public static final DicomTag moveDestination = new DicomTag((short) 0x0000, (short) 0x0600);

  /**
   * DICOM priority tag.
   */
  public static final DicomTag priority = new DicomTag((short) 0x0000, (short) 0x0700);

  /**
   * DICOM command data set type tag.
   */
  public static final DicomTag commandDataSetType = new DicomTag((short) 0x0000, (short) 0x0800);

  /**
   * DICOM number of matches tag.
   */
  public static final DicomTag numberOfMatches = new DicomTag((short) 0x0000, (short) 0x0850);

  /**
   * DICOM response sequence number tag.
   */
  public static final DicomTag responseSequenceNumber = new DicomTag((short) 0x0000, (short) 0x0860);

  /**
   * DICOM status tag.
   */
  public static final DicomTag status = new DicomTag((short) 0x0000, (short) 0x0900);

  /**
   * DICOM offending element tag.
   */
  public static final DicomTag offendingElement = new DicomTag((short) 0x0000, (short) 0x0901);

  /**
   * DICOM error comment tag.
   */
  public static final DicomTag errorComment = new DicomTag((short) 0x0000, (short) 0x0902);

  /**
   * DICOM error ID tag.
   */
  public static final DicomTag errorId = new DicomTag((short) 0x0000, (short) 0x0903);

  /**
   * DICOM affected SOP instance UID tag.
   */
  public static final DicomTag affectedSopInstanceUid = new DicomTag((short) 0x0000, (short) 0x1000);

  /**
   * DICOM requested SOP instance UID tag.
   */
  public static final DicomTag requestedSopInstanceUid = new DicomTag((short) 0x0000, (short) 0x1001);

  /**
   * DICOM event type ID tag.
   */
  public static final DicomTag eventTypeId = new DicomTag((short) 0x0000, (short) 0x1002);

  /**
   * DICOM attribute identifier list tag.
   */
  public static final DicomTag attributeIdentifierList = new DicomTag((short) 0x0000, (short) 0x1005);

  /**
   * DICOM action type ID tag.
   */
  public static final DicomTag actionTypeId = new DicomTag((short) 0x0000, (short) 0x1008);

  /**
   * DICOM number of remaining suboperations tag.
   */
  public static final DicomTag numberOfRemainingSuboperations = new DicomTag((short) 0x0000, (short) 0x1020);

  /**
   * DICOM number of completed suboperations tag.
   */
  public static final DicomTag numberOfCompletedSuboperations = new DicomTag((short) 0x0000, (short) 0x1021);

  /**
   * DICOM number of failed suboperations tag.
   */
  public static final DicomTag numberOfFailedSuboperations = new DicomTag((short) 0x0000, (short) 0x1022);
  /**
   * DICOM number of warning suboperations tag.
   */
  public static final DicomTag numberOfWarningSuboperations = new DicomTag((short) 0x0000, (short) 0x1023);

  /**
   * DICOM move originator application entity title tag.
   */
  public static final DicomTag moveOriginatorApplicationEntityTitle = new DicomTag((short) 0x0000, (short) 0x1030);

  /**
   * DICOM move originator message ID tag.
   */
  public static final DicomTag moveOriginatorMessageId = new DicomTag((short) 0x0000, (short) 0x1031);

  /**
   * DICOM dialog receiver tag.
   */
  public static final DicomTag dialogReceiver = new DicomTag((short) 0x0000, (short) 0x4000);

  /**
   * DICOM terminal type tag.
   */
  public static final DicomTag terminalType = new DicomTag((short) 0x0000, (short) 0x4010);

  /**
   * DICOM message set ID tag.
   */
  public static final DicomTag messageSetId = new DicomTag((short) 0x0000, (short) 0x5010);

  /**
   * DICOM end message ID tag.
   */
  public static final DicomTag endMessageId = new DicomTag((short) 0x0000, (short) 0x5020);

  /**
   * DICOM display format tag.
   */
  public static final DicomTag displayFormat = new DicomTag((short) 0x0000, (short) 0x5110);

  /**
   * DICOM page position ID tag.
   */
  public static final DicomTag pagePositionId = new DicomTag((short) 0x0000, (short) 0x5120);

  /**
   * DICOM text format ID tag.
   */
  public static final DicomTag textFormatId = new DicomTag((short) 0x0000, (short) 0x5130);

  /**
   * DICOM normal reverse tag.
   */
  public static final DicomTag normalReverse = new DicomTag((short) 0x0000, (short) 0x5140);

  /**
   * DICOM add gray scale tag.
   */
  public static final DicomTag addGrayScale = new DicomTag((short) 0x0000, (short) 0x5150);

  /**
   * DICOM borders tag.
   */
  public static final DicomTag borders = new DicomTag((short) 0x0000, (short) 0x5160);

  /**
   * DICOM copies tag.
   */
  public static final DicomTag copies = new DicomTag((short) 0x0000, (short) 0x5170);

  /**
   * DICOM command magnification type tag.
   */
  public static final DicomTag commandMagnificationType = new DicomTag((short) 0x0000, (short) 0x5180);

  /**
   * DICOM erase tag.
   */
  public static final DicomTag erase = new DicomTag((short) 0x0000, (short) 0x5190);

  /**
   * DICOM print tag.
   */
  public static final DicomTag print = new DicomTag((short) 0x0000, (short) 0x51a0);

  /**
   * DICOM overlays tag.
   */
  public static final DicomTag overlays = new DicomTag((short) 0x0000, (short) 0x51b0);

  // group 0x0002

  /**
   * DICOM file meta information group length tag.
   */
  public static final DicomTag fileMetaInformationGroupLength = new DicomTag((short) 0x0002, (short) 0x0000);

  /**
   * DICOM file meta information version tag.
   */
  public static final DicomTag fileMetaInformationVersion = new DicomTag((short) 0x0002, (short) 0x0001);

  /**
   * DICOM media storage SOP class UID tag.
   */
  public static final DicomTag mediaStorageSopClassUid = new DicomTag((short) 0x0002, (short) 0x0002);

  /**
   * DICOM media storage SOP instance UID tag.
   */
  public static final DicomTag mediaStorageSopInstanceUid = new DicomTag((short) 0x0002, (short) 0x0003);

  /**
   * DICOM transfer syntax UID tag.
   */
  public static final DicomTag transferSyntaxUid = new DicomTag((short) 0x0002, (short) 0x0010);

  /**
   * DICOM implementation class UID tag.
   */
  public static final DicomTag implementationClassUid = new DicomTag((short) 0x0002, (short) 0x0012);

  /**
   * DICOM implementation version name tag.
   */
  public static final DicomTag implementationVersionName = new DicomTag((short) 0x0002, (short) 0x0013);

  /**
   * DICOM source application entity title tag.
   */
  public static final DicomTag sourceApplicationEntityTitle = new DicomTag((short) 0x0002, (short) 0x0016);

  /**
   * DICOM private information creator UID tag.
   */
  public static final DicomTag privateInformationCreatorUid = new DicomTag((short) 0x0002, (short) 0x0100);

  /**
   * DICOM private information tag.
   */
  public static final DicomTag privateInformation = new DicomTag((short) 0x0002, (short) 0x0102);

  // group 0x0004

  /**
   * DICOM file set ID tag.
   */
  public static final DicomTag fileSetId = new DicomTag((short) 0x0004, (short) 0x1130);

  /**
   * DICOM file set descriptor file ID tag.
   */
  public static final DicomTag fileSetDescriptorFileId = new DicomTag((short) 0x0004, (short) 0x1141);

  /**
   * DICOM specific character set of file set descriptor file tag.
   */
  public static final DicomTag specificCharacterSetOfFileSetDescriptorFile = new DicomTag((short) 0x0004, (short) 0x1142);

  /**
   * DICOM offset of the first directory record of the root directory entity tag.
   */
  public static final DicomTag offsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity = new DicomTag((short) 0x0004, (short) 0x1200);

  /**
   * DICOM offset of the last directory record of the root directory entity tag.
   */
  public static final DicomTag offsetOfTheLastDirectoryRecordOfTheRootDirectoryEntity = new DicomTag((short) 0x0004, (short) 0x1202);

  /**
   * DICOM file set consistency flag tag.
   */
  public static final DicomTag fileSetConsistencyFlag = new DicomTag((short) 0x0004, (short) 0x1212);

  /**
   * DICOM directory record sequence tag.
   */
  public static final DicomTag directoryRecordSequence = new DicomTag((short) 0x0004, (short) 0x1220);

  /**
   * DICOM offset of the next directory record tag.
   */
  public static final DicomTag offsetOfTheNextDirectoryRecord = new DicomTag((short) 0x0004, (short) 0x1400);

  /**
   * DICOM record in use flag tag.
   */
  public static final DicomTag recordInUseFlag = new DicomTag((short) 0x0004, (short) 0x1410);

  /**
   * DICOM offset of referenced lower level directory entity tag.
   */
  public static final DicomTag offsetOfReferencedLowerLevelDirectoryEntity = new DicomTag((short) 0x0004, (short) 0x1420);

  /**
   * DICOM directory record type tag.
   */
  public static final DicomTag directoryRecordType = new DicomTag((short) 0x0004, (short) 0x1430);

  /**
   * DICOM private record UID tag.
   */
  public static final DicomTag privateRecordUid = new DicomTag((short) 0x0004, (short) 0x1432);

  /**
   * DICOM referenced file ID tag.
   */
  public static final DicomTag referencedFileId = new DicomTag((short) 0x0004, (short) 0x1500);

  /**
   * DICOM MRDR directory record offset tag.
   */
  public static final DicomTag mrdrDirectoryRecordOffset = new DicomTag((short) 0x0004, (short) 0x1504);

  /**
   * DICOM referenced SOP class UID in file tag.
   */
  public static final DicomTag referencedSopClassUidInFile = new DicomTag((short) 0x0004, (short) 0x1510);

  /**
   * DICOM referenced SOP instance UID in file tag.
   */
  public static final DicomTag referencedSopInstanceUidInFile = new DicomTag((short) 0x0004, (short) 0x1511);

  /**
   * DICOM referenced transfer syntax UID in file tag.
   */
  public static final DicomTag referencedTransferSyntaxUidInFile = new DicomTag((short) 0x0004, (short) 0x1512);

  /**
   * DICOM referenced related general SOP class UID in file tag.
   */
  public static final DicomTag referencedRelatedGeneralSopClassUidInFile = new DicomTag((short) 0x0004, (short) 0x151a);

  /**
   * DICOM number of references tag.
   */
  public static final DicomTag numberOfReferences = new DicomTag((short) 0x0004, (short) 0x1600);

  // group 0x0008

  /**
   * DICOM identifying group length tag, group 8.
   */
  public static final DicomTag identifyingGroupLengthGroup8 = new DicomTag((short) 0x0008, (short) 0x0000);

  /**
   * DICOM length to end tag.
   */
  public static final DicomTag lengthToEnd = new DicomTag((short) 0x0008, (short) 0x0001);

  /**
   * DICOM specific character set tag.
   */
  public static final DicomTag specificCharacterSet = new DicomTag((short) 0x0008, (short) 0x0005);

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
   * DICOM related general SOP class UID tag.
   */
  public static final DicomTag relatedGeneralSopClassUid = new DicomTag((short) 0x0008, (short) 0x001a);
  /**
   * DICOM original specialized SOP class UID tag.
   */
  public static final DicomTag originalSpecializedSopClassUid = new DicomTag((short) 0x0008, (short) 0x001b);
  /**
   * DICOM study date tag.
   */
  public static final DicomTag studyDate = new DicomTag((short) 0x0008, (short) 0x0020);
  /**
   * DICOM series date tag.
   */
  public static final DicomTag seriesDate = new DicomTag((short) 0x0008, (short) 0x0021);
  /**
   * DICOM acquisition date tag.
   */
  public static final DicomTag acquisitionDate = new DicomTag((short) 0x0008, (short) 0x0022);
  /**
   * DICOM content date tag.
   */
  public static final DicomTag contentDate = new DicomTag((short) 0x0008, (short) 0x0023);
  /**
   * DICOM overlay date tag.
   */
  public static final DicomTag overlayDate = new DicomTag((short) 0x0008, (short) 0x0024);

  /**
   * DICOM curve date tag.
   */
  public static final DicomTag curveDate = new DicomTag((short) 0x0008, (short) 0x0025);

  /**
   * DICOM acquisition date time tag.
   */
  public static final DicomTag acquisitionDateTime = new DicomTag((short) 0x0008, (short) 0x002a);

  /**
   * DICOM study time tag.
   */
  public static final DicomTag studyTime = new DicomTag((short) 0x0008, (short) 0x0030);
  /**
   * DICOM series time tag.
   */
  public static final DicomTag seriesTime = new DicomTag((short) 0x0008, (short) 0x0031);
  /**
   * DICOM acquisition time tag.
   */
  public static final DicomTag acquisitionTime = new DicomTag((short) 0x0008, (short) 0x0032);
  /**
   * DICOM content time tag.
   */
  public static final DicomTag contentTime = new DicomTag((short) 0x0008, (short) 0x0033);
  /**
   * DICOM overlay time tag.
   */
  public static final DicomTag overlayTime = new DicomTag((short) 0x0008, (short) 0x0034);
  /**
   * DICOM curve time tag.
   */
  public static final DicomTag curveTime = new DicomTag((short) 0x0008, (short) 0x0035);

  /**
   * DICOM data set type tag.
   */
  public static final DicomTag dataSetType = new DicomTag((short) 0x0008, (short) 0x0040);
  /**
   * DICOM data set subtype tag.
   */
  public static final DicomTag dataSetSubtype = new DicomTag((short) 0x0008, (short) 0x0041);
  /**
   * DICOM nuclear medicine series type tag.
   */
  public static final DicomTag nuclearMedicineSeriesType = new DicomTag((short) 0x0008, (short) 0x0042);

  /**
   * DICOM accession number tag.
   */
  public static final DicomTag accessionNumber = new DicomTag((short) 0x0008, (short) 0x0050);

  /**
   * DICOM query retrieve level tag.
   */
  public static final DicomTag queryRetrieveLevel = new DicomTag((short) 0x0008, (short) 0x0052);

  /**
   * DICOM retrieve AE title tag.
   */
  public static final DicomTag retrieveAeTitle = new DicomTag((short) 0x0008, (short) 0x0054);

  /**
   * DICOM instance availability tag.
   */
  public static final DicomTag instanceAvailability = new DicomTag((short) 0x0008, (short) 0x0056);

  /**
   * DICOM failed SOP instance UID list tag.
   */
  public static final DicomTag failedSopInstanceUidList = new DicomTag((short) 0x0008, (short) 0x0058);

  /**
   * DICOM modality tag.
   */
  public static final DicomTag modality = new DicomTag((short) 0x0008, (short) 0x0060);
  /**
   * DICOM modalities in study tag.
   */
  public static final DicomTag modalitiesInStudy = new DicomTag((short) 0x0008, (short) 0x0061);
  /**
   * DICOM SOP classes in study tag.
   */
  public static final DicomTag sopClassesInStudy = new DicomTag((short) 0x0008, (short) 0x0062);

  /**
   * DICOM conversion type tag.
   */
  public static final DicomTag conversionType = new DicomTag((short) 0x0008, (short) 0x0064);
  /**
   * DICOM presentation intent type tag.
   */
  public static final DicomTag presentationIntentType = new DicomTag((short) 0x0008, (short) 0x0068);
  /**
   * DICOM manufacturer tag.
   */
  public static final DicomTag manufacturer = new DicomTag((short) 0x0008, (short) 0x0070);

  /**
   * DICOM institution name tag.
   */
  public static final DicomTag institutionName = new DicomTag((short) 0x0008, (short) 0x0080);
  /**
   * DICOM institution address tag.
   */
  public static final DicomTag institutionAddress = new DicomTag((short) 0x0008, (short) 0x0081);
  /**
   * DICOM institution code sequence tag.
   */
  public static final DicomTag institutionCodeSequence = new DicomTag((short) 0x0008, (short) 0x0082);

  /**
   * DICOM referring physician name tag.
   */
  public static final DicomTag referringPhysicianName = new DicomTag((short) 0x0008, (short) 0x0090);
  /**
   * DICOM referring physician address tag.
   */
  public static final DicomTag referringPhysicianAddress = new DicomTag((short) 0x0008, (short) 0x0092);
  /**
   * DICOM referring physician telephone numbers tag.
   */
  public static final DicomTag referringPhysicianTelephoneNumbers = new DicomTag((short) 0x0008, (short) 0x0094);

  /**
   * DICOM referring physician identification sequence tag.
   */
  public static final DicomTag referringPhysicianIdentificationSequence = new DicomTag((short) 0x0008, (short) 0x0096);
  /**
   * DICOM code value tag.
   */
  public static final DicomTag codeValue = new DicomTag((short) 0x0008, (short) 0x0100);
  /**
   * DICOM coding scheme designator tag.
   */
  public static final DicomTag codingSchemeDesignator = new DicomTag((short) 0x0008, (short) 0x0102);
  /**
   * DICOM coding scheme version tag.
   */
  public static final DicomTag codingSchemeVersion = new DicomTag((short) 0x0008, (short) 0x0103);
  /**
   * DICOM code meaning tag.
   */
  public static final DicomTag codeMeaning = new DicomTag((short) 0x0008, (short) 0x0104);
  /**
   * DICOM mapping resource tag.
   */
  public static final DicomTag mappingResource = new DicomTag((short) 0x0008, (short) 0x0105);
  /**
   * DICOM context group version tag.
   */
  public static final DicomTag contextGroupVersion = new DicomTag((short) 0x0008, (short) 0x0106);
  /**
   * DICOM context group local version tag.
   */
  public static final DicomTag contextGroupLocalVersion = new DicomTag((short) 0x0008, (short) 0x0107);
  /**
   * DICOM context group extension flag tag.
   */
  public static final DicomTag contextGroupExtensionFlag = new DicomTag((short) 0x0008, (short) 0x010b);
  /**
   * DICOM coding scheme UID tag.
   */
  public static final DicomTag codingSchemeUid = new DicomTag((short) 0x0008, (short) 0x010c);

  /**
   * DICOM context group extension creator UID tag.
   */
  public static final DicomTag contextGroupExtensionCreatorUid = new DicomTag((short) 0x0008, (short) 0x010d);

  /**
   * DICOM context identifier tag.
   */
  public static final DicomTag contextIdentifier = new DicomTag((short) 0x0008, (short) 0x010f);

  /**
   * DICOM coding scheme identification sequence tag.
   */
  public static final DicomTag codingSchemeIdentificationSequence = new DicomTag((short) 0x0008, (short) 0x0110);
  /**
   * DICOM coding scheme registry tag.
   */
  public static final DicomTag codingSchemeRegistry = new DicomTag((short) 0x0008, (short) 0x0112);
  /**
   * DICOM coding scheme external ID tag.
   */
  public static final DicomTag codingSchemeExternalId = new DicomTag((short) 0x0008, (short) 0x0114);
  /**
   * DICOM coding scheme name tag.
   */
  public static final DicomTag codingSchemeName = new DicomTag((short) 0x0008, (short) 0x0115);
  /**
   * DICOM coding scheme responsible organization tag.
   */
  public static final DicomTag codingSchemeResponsibleOrganization = new DicomTag((short) 0x0008, (short) 0x0116);

  /**
   * DICOM timezone offset from UTC tag.
   */
  public static final DicomTag timezoneOffsetFromUtc = new DicomTag((short) 0x0008, (short) 0x0201);
  /**
   * DICOM network ID tag.
   */
  public static final DicomTag networkId = new DicomTag((short) 0x0008, (short) 0x1000);
  /**
   * DICOM station name tag.
   */
  public static final DicomTag stationName = new DicomTag((short) 0x0008, (short) 0x1010);

  /**
   * DICOM study description tag.
   */
  public static final DicomTag studyDescription = new DicomTag((short) 0x0008, (short) 0x1030);

  /**
   * DICOM procedure code sequence tag.
   */
  public static final DicomTag procedureCodeSequence = new DicomTag((short) 0x0008, (short) 0x1032);

  /**
   * DICOM series description tag.
   */
  public static final DicomTag seriesDescription = new DicomTag((short) 0x0008, (short) 0x103e);

  /**
   * DICOM institutional department name tag.
   */
  public static final DicomTag institutionalDepartmentName = new DicomTag((short) 0x0008, (short) 0x1040);
  /**
   * DICOM physicians of record tag.
   */
  public static final DicomTag physiciansOfRecord = new DicomTag((short) 0x0008, (short) 0x1048);
  /**
   * DICOM physicians of record identification sequence tag.
   */
  public static final DicomTag physiciansOfRecordIdentificationSequence = new DicomTag((short) 0x0008, (short) 0x1049);
  /**
   * DICOM performing physician name tag.
   */
  public static final DicomTag performingPhysicianName = new DicomTag((short) 0x0008, (short) 0x1050);
  /**
   * DICOM performing physician identification sequence tag.
   */
  public static final DicomTag performingPhysicianIdentificationSequence = new DicomTag((short) 0x0008, (short) 0x1052);
  /**
   * DICOM name of physicians reading study tag.
   */
  public static final DicomTag nameOfPhysiciansReadingStudy = new DicomTag((short) 0x0008, (short) 0x1060);
  /**
   * DICOM physicians reading study identification sequence tag.
   */
  public static final DicomTag physiciansReadingStudyIdentificationSequence = new DicomTag((short) 0x0008, (short) 0x1062);
  /**
   * DICOM operators name tag.
   */
  public static final DicomTag operatorsName = new DicomTag((short) 0x0008, (short) 0x1070);
  /**
   * DICOM admitting diagnoses description tag.
   */
  public static final DicomTag admittingDiagnosesDescription = new DicomTag((short) 0x0008, (short) 0x1080);
  /**
   * DICOM admitting diagnoses code sequence tag.
   */
  public static final DicomTag admittingDiagnosesCodeSequence = new DicomTag((short) 0x0008, (short) 0x1084);
  /**
   * DICOM manufacturer model name tag.
   */
  public static final DicomTag manufacturerModelName = new DicomTag((short) 0x0008, (short) 0x1090);

  /**
   * DICOM referenced results sequence tag.
   */
  public static final DicomTag referencedResultsSequence = new DicomTag((short) 0x0008, (short) 0x1100);
  /**
   * DICOM referenced study sequence tag.
   */
  public static final DicomTag referencedStudySequence = new DicomTag((short) 0x0008, (short) 0x1110);
  /**
   * DICOM referenced performed procedure step sequence tag.
   */
  public static final DicomTag referencedPerformedProcedureStepSequence = new DicomTag((short) 0x0008, (short) 0x1111);
  /**
   * DICOM referenced series sequence tag.
   */
  public static final DicomTag referencedSeriesSequence = new DicomTag((short) 0x0008, (short) 0x1115);
  /**
   * DICOM referenced patient sequence tag.
   */
  public static final DicomTag referencedPatientSequence = new DicomTag((short) 0x0008, (short) 0x1120);

  /**
   * DICOM referenced visit sequence tag.
   */
  public static final DicomTag referencedVisitSequence = new DicomTag((short) 0x0008, (short) 0x1125);

  /**
   * DICOM referenced overlay sequence tag.
   */
  public static final DicomTag referencedOverlaySequence = new DicomTag((short) 0x0008, (short) 0x1130);

  /**
   * DICOM referenced waveform sequence tag.
   */
  public static final DicomTag referencedWaveformSequence = new DicomTag((short) 0x0008, (short) 0x113a);
  /**
   * DICOM referenced image sequence tag.
   */
  public static final DicomTag referencedImageSequence = new DicomTag((short) 0x0008, (short) 0x1140);
  /**
   * DICOM referenced curve sequence tag.
   */
  public static final DicomTag referencedCurveSequence = new DicomTag((short) 0x0008, (short) 0x1145);
  /**
   * DICOM referenced instance sequence tag.
   */
  public static final DicomTag referencedInstanceSequence = new DicomTag((short) 0x0008, (short) 0x114a);
  /**
   * DICOM referenced real world value mapping instance sequence tag.
   */
  public static final DicomTag referencedRealWorldValueMappingInstanceSequence = new DicomTag((short) 0x0008, (short) 0x114b);
  /**
   * DICOM referenced SOP class UID tag.
   */
  public static final DicomTag referencedSopClassUid = new DicomTag((short) 0x0008, (short) 0x1150);
  /**
   * DICOM referenced SOP instance UID tag.
   */
  public static final DicomTag referencedSopInstanceUid = new DicomTag((short) 0x0008, (short) 0x1155);
  /**
   * DICOM SOP classes supported tag.
   */
  public static final DicomTag sopClassesSupported = new DicomTag((short) 0x0008, (short) 0x115a);
  /**
   * DICOM referenced frame number tag.
   */
  public static final DicomTag referencedFrameNumber = new DicomTag((short) 0x0008, (short) 0x1160);
  /**
   * DICOM transaction UID tag.
   */
  public static final DicomTag transactionUid = new DicomTag((short) 0x0008, (short) 0x1195);

  /**
   * DICOM failure reason tag.
   */
  public static final DicomTag failureReason = new DicomTag((short) 0x0008, (short) 0x1197);

  /**
   * DICOM failed SOP sequence tag.
   */
  public static final DicomTag failedSopSequence = new DicomTag((short) 0x0008, (short) 0x1198);
  /**
   * DICOM referenced SOP sequence tag.
   */
  public static final DicomTag referencedSopSequence = new DicomTag((short) 0x0008, (short) 0x1199);

  /**
   * DICOM studies containing other referenced instances sequence tag.
   */
  public static final DicomTag studiesContainingOtherReferencedInstancesSequence = new DicomTag((short) 0x0008, (short) 0x1200);
  /**
   * DICOM related series sequence tag.
   */
  public static final DicomTag relatedSeriesSequence = new DicomTag((short) 0x0008, (short) 0x1250);
  /**
   * DICOM lossy image compression retired tag.
   */
  public static final DicomTag lossyImageCompressionRetired = new DicomTag((short) 0x0008, (short) 0x2110);
  /**
   * DICOM derivation description tag.
   */
  public static final DicomTag derivationDescription = new DicomTag((short) 0x0008, (short) 0x2111);
  /**
   * DICOM source image sequence tag.
   */
  public static final DicomTag sourceImageSequence = new DicomTag((short) 0x0008, (short) 0x2112);
  /**
   * DICOM stage name tag.
   */
  public static final DicomTag stageName = new DicomTag((short) 0x0008, (short) 0x2120);
  /**
   * DICOM stage number tag.
   */
  public static final DicomTag stageNumber = new DicomTag((short) 0x0008, (short) 0x2122);
  /**
   * DICOM number of stages tag.
   */
  public static final DicomTag numberOfStages = new DicomTag((short) 0x0008, (short) 0x2124);
  /**
   * DICOM view name tag.
   */
  public static final DicomTag viewName = new DicomTag((short) 0x0008, (short) 0x2127);
  /**
   * DICOM view number tag.
   */
  public static final DicomTag viewNumber = new DicomTag((short) 0x0008, (short) 0x2128);
  /**
   * DICOM number of event timers tag.
   */
  public static final DicomTag numberOfEventTimers = new DicomTag((short) 0x0008, (short) 0x2129);
  /**
   * DICOM number of views in stage tag.
   */
  public static final DicomTag numberOfViewsInStage = new DicomTag((short) 0x0008, (short) 0x212a);
  /**
   * DICOM event elapsed times tag.
   */
  public static final DicomTag eventElapsedTimes = new DicomTag((short) 0x0008, (short) 0x2130);
  /**
   * DICOM event timer names tag.
   */
  public static final DicomTag eventTimerNames = new DicomTag((short) 0x0008, (short) 0x2132);
  /**
   * DICOM start trim tag.
   */
  public static final DicomTag startTrim = new DicomTag((short) 0x0008, (short) 0x2142);
  /**
   * DICOM stop trim tag.
   */
  public static final DicomTag stopTrim = new DicomTag((short) 0x0008, (short) 0x2143);
  /**
   * DICOM recommended display frame rate tag.
   */
  public static final DicomTag recommendedDisplayFrameRate = new DicomTag((short) 0x0008, (short) 0x2144);
  /**
   * DICOM transducer position tag.
   */
  public static final DicomTag transducerPosition = new DicomTag((short) 0x0008, (short) 0x2200);
  /**
   * DICOM transducer orientation tag.
   */
  public static final DicomTag transducerOrientation = new DicomTag((short) 0x0008, (short) 0x2204);
  /**
   * DICOM anatomic structure tag.
   */
  public static final DicomTag anatomicStructure = new DicomTag((short) 0x0008, (short) 0x2208);
  /**
   * DICOM anatomic region sequence tag.
   */
  public static final DicomTag anatomicRegionSequence = new DicomTag((short) 0x0008, (short) 0x2218);
  /**
   * DICOM anatomic region modifier sequence tag.
   */
  public static final DicomTag anatomicRegionModifierSequence = new DicomTag((short) 0x0008, (short) 0x2220);
  /**
   * DICOM primary anatomic structure sequence tag.
   */
  public static final DicomTag primaryAnatomicStructureSequence = new DicomTag((short) 0x0008, (short) 0x2228);
  /**
   * DICOM anatomic structure space or region sequence tag.
   */
  public static final DicomTag anatomicStructureSpaceOrRegionSequence = new DicomTag((short) 0x0008, (short) 0x2229);
  /**
   * DICOM primary anatomic structure modifier sequence tag.
   */
  public static final DicomTag primaryAnatomicStructureModifierSequence = new DicomTag((short) 0x0008, (short) 0x2230);
  /**
   * DICOM transducer position sequence tag.
   */
  public static final DicomTag transducerPositionSequence = new DicomTag((short) 0x0008, (short) 0x2240);
  /**
   * DICOM transducer position modifier sequence tag.
   */
  public static final DicomTag transducerPositionModifierSequence = new DicomTag((short) 0x0008, (short) 0x2242);
  /**
   * DICOM transducer orientation sequence tag.
   */
  public static final DicomTag transducerOrientationSequence = new DicomTag((short) 0x0008, (short) 0x2244);
  /**
   * DICOM transducer orientation modifier sequence tag.
   */
  public static final DicomTag transducerOrientationModifierSequence = new DicomTag((short) 0x0008, (short) 0x2246);
  /**
   * DICOM alternate representation sequence tag.
   */
  public static final DicomTag alternateRepresentationSequence = new DicomTag((short) 0x0008, (short) 0x3001);
  /**
   * DICOM irradiation event UID tag.
   */
  public static final DicomTag irradiationEventUid = new DicomTag((short) 0x0008, (short) 0x3010);

  /**
   * DICOM identifying comments tag.
   */
  public static final DicomTag identifyingComments = new DicomTag((short) 0x0008, (short) 0x4000);

  /**
   * DICOM frame type tag.
   */
  public static final DicomTag frameType = new DicomTag((short) 0x0008, (short) 0x9007);

  /**
   * DICOM referenced image evidence sequence tag.
   */
  public static final DicomTag referencedImageEvidenceSequence = new DicomTag((short) 0x0008, (short) 0x9092);

  /**
   * DICOM referenced raw data sequence tag.
   */
  public static final DicomTag referencedRawDataSequence = new DicomTag((short) 0x0008, (short) 0x9121);

  /**
   * DICOM creator version UID tag.
   */
  public static final DicomTag creatorVersionUid = new DicomTag((short) 0x0008, (short) 0x9123);

  /**
   * DICOM derivation image sequence tag.
   */
  public static final DicomTag derivationImageSequence = new DicomTag((short) 0x0008, (short) 0x9124);

  /**
   * DICOM source image evidence sequence tag.
   */
  public static final DicomTag sourceImageEvidenceSequence = new DicomTag((short) 0x0008, (short) 0x9154);

  /**
   * DICOM pixel presentation tag.
   */
  public static final DicomTag pixelPresentation = new DicomTag((short) 0x0008, (short) 0x9205);

  /**
   * DICOM volumetric properties tag.
   */
  public static final DicomTag volumetricProperties = new DicomTag((short) 0x0008, (short) 0x9206);
  /**
   * DICOM volume based calculation technique tag.
   */
  public static final DicomTag volumeBasedCalculationTechnique = new DicomTag((short) 0x0008, (short) 0x9207);
  /**
   * DICOM complex image component tag.
   */
  public static final DicomTag complexImageComponent = new DicomTag((short) 0x0008, (short) 0x9208);
  /**
   * DICOM acquisition contrast tag.
   */
  public static final DicomTag acquisitionContrast = new DicomTag((short) 0x0008, (short) 0x9209);
  /**
   * DICOM derivation code sequence tag.
   */
  public static final DicomTag derivationCodeSequence = new DicomTag((short) 0x0008, (short) 0x9215);
  /**
   * DICOM referenced presentation state sequence tag.
   */
  public static final DicomTag referencedPresentationStateSequence = new DicomTag((short) 0x0008, (short) 0x9237);
  /**
   * DICOM referenced other plane sequence tag.
   */
  public static final DicomTag referencedOtherPlaneSequence = new DicomTag((short) 0x0008, (short) 0x9410);
  /**
   * DICOM frame display sequence tag.
   */
  public static final DicomTag frameDisplaySequence = new DicomTag((short) 0x0008, (short) 0x9458);
  /**
   * DICOM recommended display frame rate in float tag.
   */
  public static final DicomTag recommendedDisplayFrameRateInFloat = new DicomTag((short) 0x0008, (short) 0x9459);
  /**
   * DICOM skip frame range flag tag.
   */
  public static final DicomTag skipFrameRangeFlag = new DicomTag((short) 0x0008, (short) 0x9460);

  // group 0x0010

  /**
   * DICOM group length tag, group 0x0010.
   */
  public static final DicomTag groupLength0010 = new DicomTag((short) 0x0010, (short) 0x0000);

  /**
   * DICOM patient name tag.
   */
  public static final DicomTag patientName = new DicomTag((short) 0x0010, (short) 0x0010);
  /**
   * DICOM patient ID tag.
   */
  public static final DicomTag patientId = new DicomTag((short) 0x0010, (short) 0x0020);
  /**
   * DICOM issuer of patient ID tag.
   */
  public static final DicomTag issuerOfPatientId = new DicomTag((short) 0x0010, (short) 0x0021);
  /**
   * DICOM type of patient ID tag.
   */
  public static final DicomTag typeOfPatientId = new DicomTag((short) 0x0010, (short) 0x0022);
  /**
   * DICOM patient birth date tag.
   */
  public static final DicomTag patientBirthDate = new DicomTag((short) 0x0010, (short) 0x0030);
  /**
   * DICOM patient birth time tag.
   */
  public static final DicomTag patientBirthTime = new DicomTag((short) 0x0010, (short) 0x0032);
  /**
   * DICOM patient sex tag.
   */
  public static final DicomTag patientSex = new DicomTag((short) 0x0010, (short) 0x0040);
  /**
   * DICOM data attribute descriptor tag.
   */
  public static final DicomTag dataAttributeDescriptor = new DicomTag((short) 0x0010, (short) 0x0042);
  /**
   * DICOM patient insurance plan code sequence tag.
   */
  public static final DicomTag patientInsurancePlanCodeSequence = new DicomTag((short) 0x0010, (short) 0x0050);
  /**
   * DICOM patient primary language code sequence tag.
   */
  public static final DicomTag patientPrimaryLanguageCodeSequence = new DicomTag((short) 0x0010, (short) 0x0101);
  /**
   * DICOM patient primary language modifier code sequence tag.
   */
  public static final DicomTag patientPrimaryLanguageModifierCodeSequence = new DicomTag((short) 0x0010, (short) 0x0102);



  // ---- tags (0010-0018) ----
  /** Pre-defined DICOM tags. */
  // CSOFF: RightCurly
  public final static DicomTag

    otherPatientIds = new DicomTag((short)0x0010, (short)0x1000),
    otherPatientNames = new DicomTag((short)0x0010, (short)0x1001),
    otherPatientIdsSequence = new DicomTag((short)0x0010, (short)0x1002),
    patientBirthName = new DicomTag((short)0x0010, (short)0x1005),
    patientAge = new DicomTag((short)0x0010, (short)0x1010),
    patientSize = new DicomTag((short)0x0010, (short)0x1020),
    patientWeight = new DicomTag((short)0x0010, (short)0x1030),
    patientAddress = new DicomTag((short)0x0010, (short)0x1040),
    insurancePlanIdentification = new DicomTag((short)0x0010, (short)0x1050),
    patientMotherBirthName = new DicomTag((short)0x0010, (short)0x1060),
    militaryRank = new DicomTag((short)0x0010, (short)0x1080),
    branchOfService = new DicomTag((short)0x0010, (short)0x1081),
    medicalRecordLocator = new DicomTag((short)0x0010, (short)0x1090),
    medicalAlerts = new DicomTag((short)0x0010, (short)0x2000),
    allergies = new DicomTag((short)0x0010, (short)0x2110),
    countryOfResidence = new DicomTag((short)0x0010, (short)0x2150),
    regionOfResidence = new DicomTag((short)0x0010, (short)0x2152),
    patientTelephoneNumbers = new DicomTag((short)0x0010, (short)0x2154),
    ethnicGroup = new DicomTag((short)0x0010, (short)0x2160),
    occupation = new DicomTag((short)0x0010, (short)0x2180),
    smokingStatus = new DicomTag((short)0x0010, (short)0x21A0),
    additionalPatientHistory = new DicomTag((short)0x0010, (short)0x21B0),
    pregnancyStatus = new DicomTag((short)0x0010, (short)0x21C0),
    lastMenstrualDate = new DicomTag((short)0x0010, (short)0x21D0),
    patientReligiousPreference = new DicomTag((short)0x0010, (short)0x21F0),
    patientSpeciesDescription = new DicomTag((short)0x0010, (short)0x2201),
    patientSpeciesCodeSequence = new DicomTag((short)0x0010, (short)0x2202),
    patientSexNeutered = new DicomTag((short)0x0010, (short)0x2203),
    patientBreedDescription = new DicomTag((short)0x0010, (short)0x2292),
    patientBreedCodeSequence = new DicomTag((short)0x0010, (short)0x2293),
    breedRegistrationSequence = new DicomTag((short)0x0010, (short)0x2294),
    breedRegistrationNumber = new DicomTag((short)0x0010, (short)0x2295),
    breedRegistryCodeSequence = new DicomTag((short)0x0010, (short)0x2296),
    responsiblePerson = new DicomTag((short)0x0010, (short)0x2297),
    responsiblePersonRole = new DicomTag((short)0x0010, (short)0x2298),
    responsibleOrganization = new DicomTag((short)0x0010, (short)0x2299),
    patientComments = new DicomTag((short)0x0010, (short)0x4000),
    examinedBodyThickness = new DicomTag((short)0x0010, (short)0x9431),

    groupLength0012 = new DicomTag((short)0x0012, (short)0x0000),
    clinicalTrialSponsorName = new DicomTag((short)0x0012, (short)0x0010),
    clinicalTrialProtocolId = new DicomTag((short)0x0012, (short)0x0020),
    clinicalTrialProtocolName = new DicomTag((short)0x0012, (short)0x0021),
    clinicalTrialSiteId = new DicomTag((short)0x0012, (short)0x0030),
    clinicalTrialSiteName = new DicomTag((short)0x0012, (short)0x0031),
    clinicalTrialSubjectId = new DicomTag((short)0x0012, (short)0x0040),
    clinicalTrialSubjectReadingId = new DicomTag((short)0x0012, (short)0x0042),
    clinicalTrialTimePointId = new DicomTag((short)0x0012, (short)0x0050),
    clinicalTrialTimePointDescription = new DicomTag((short)0x0012, (short)0x0051),
    clinicalTrialCoordinatingCenterName = new DicomTag((short)0x0012, (short)0x0060),
    patientIdentityRemoved = new DicomTag((short)0x0012, (short)0x0062),
    deidentificationMethod = new DicomTag((short)0x0012, (short)0x0063),
    deidentificationMethodCodeSequence = new DicomTag((short)0x0012, (short)0x0064),

    groupLength0018 = new DicomTag((short)0x0018, (short)0x0000),
    contrastBolusAgent = new DicomTag((short)0x0018, (short)0x0010),
    contrastBolusAgentSequence = new DicomTag((short)0x0018, (short)0x0012),
    contrastBolusAdministrationRouteSequence = new DicomTag((short)0x0018, (short)0x0014),
    bodyPartExamined = new DicomTag((short)0x0018, (short)0x0015),
    scanningSequence = new DicomTag((short)0x0018, (short)0x0020),
    sequenceVariant = new DicomTag((short)0x0018, (short)0x0021),
    scanOptions = new DicomTag((short)0x0018, (short)0x0022),
    mrAcquisitionType = new DicomTag((short)0x0018, (short)0x0023),
    sequenceName = new DicomTag((short)0x0018, (short)0x0024),
    angioFlag = new DicomTag((short)0x0018, (short)0x0025),
    interventionDrugInformationSequence = new DicomTag((short)0x0018, (short)0x0026),
    interventionDrugStopTime = new DicomTag((short)0x0018, (short)0x0027),
    interventionDrugDose = new DicomTag((short)0x0018, (short)0x0028),
    interventionDrugCodeSequence = new DicomTag((short)0x0018, (short)0x0029),
    additionalDrugSequence = new DicomTag((short)0x0018, (short)0x002A),
    radionuclide = new DicomTag((short)0x0018, (short)0x0030),
    radiopharmaceutical = new DicomTag((short)0x0018, (short)0x0031),
    energyWindowCenterline = new DicomTag((short)0x0018, (short)0x0032),
    energyWindowTotalWidth = new DicomTag((short)0x0018, (short)0x0033),
    interventionDrugName = new DicomTag((short)0x0018, (short)0x0034),
    interventionDrugStartTime = new DicomTag((short)0x0018, (short)0x0035),
    interventionSequence = new DicomTag((short)0x0018, (short)0x0036),
    therapyType = new DicomTag((short)0x0018, (short)0x0037),
    interventionStatus = new DicomTag((short)0x0018, (short)0x0038),
    therapyDescription = new DicomTag((short)0x0018, (short)0x0039),
    interventionDescription = new DicomTag((short)0x0018, (short)0x003A),
    cineRate = new DicomTag((short)0x0018, (short)0x0040),
    sliceThickness = new DicomTag((short)0x0018, (short)0x0050),
    kvp = new DicomTag((short)0x0018, (short)0x0060),
    countsAccumulated = new DicomTag((short)0x0018, (short)0x0070),
    acquisitionTerminationCondition = new DicomTag((short)0x0018, (short)0x0071),
    effectiveDuration = new DicomTag((short)0x0018, (short)0x0072),
    acquisitionStartCondition = new DicomTag((short)0x0018, (short)0x0073),
    acquisitionStartConditionData = new DicomTag((short)0x0018, (short)0x0074),
    acquisitionTerminationConditionData = new DicomTag((short)0x0018, (short)0x0075),
    repetitionTime = new DicomTag((short)0x0018, (short)0x0080),
    echoTime = new DicomTag((short)0x0018, (short)0x0081),
    inversionTime = new DicomTag((short)0x0018, (short)0x0082),
    numberOfAverages = new DicomTag((short)0x0018, (short)0x0083),
    imagingFrequency = new DicomTag((short)0x0018, (short)0x0084),
    imagedNucleus = new DicomTag((short)0x0018, (short)0x0085),
    echoNumbers = new DicomTag((short)0x0018, (short)0x0086),
    magneticFieldStrength = new DicomTag((short)0x0018, (short)0x0087),
    spacingBetweenSlices = new DicomTag((short)0x0018, (short)0x0088),
    numberOfPhaseEncodingSteps = new DicomTag((short)0x0018, (short)0x0089),
    dataCollectionDiameter = new DicomTag((short)0x0018, (short)0x0090),
    echoTrainLength = new DicomTag((short)0x0018, (short)0x0091),
    percentSampling = new DicomTag((short)0x0018, (short)0x0093),
    percentPhaseFieldOfView = new DicomTag((short)0x0018, (short)0x0094),
    pixelBandwidth = new DicomTag((short)0x0018, (short)0x0095),
    deviceSerialNumber = new DicomTag((short)0x0018, (short)0x1000),
    deviceUid = new DicomTag((short)0x0018, (short)0x1002),
    deviceId = new DicomTag((short)0x0018, (short)0x1003),
    plateId = new DicomTag((short)0x0018, (short)0x1004),
    generatorId = new DicomTag((short)0x0018, (short)0x1005),
      gridId = new DicomTag((short)0x0018, (short)0x1006),
    cassetteId = new DicomTag((short)0x0018, (short)0x1007),
    gantryId = new DicomTag((short)0x0018, (short)0x1008),
    secondaryCaptureDeviceId = new DicomTag((short)0x0018, (short)0x1010),
    hardcopyCreationDeviceId = new DicomTag((short)0x0018, (short)0x1011),
    dateOfSecondaryCapture = new DicomTag((short)0x0018, (short)0x1012),
    timeOfSecondaryCapture = new DicomTag((short)0x0018, (short)0x1014),
    secondaryCaptureDeviceManufacturer = new DicomTag((short)0x0018, (short)0x1016),
    hardcopyDeviceManufacturer = new DicomTag((short)0x0018, (short)0x1017),
    secondaryCaptureDeviceManufacturerModelName = new DicomTag((short)0x0018, (short)0x1018),
    secondaryCaptureDeviceSoftwareVersions = new DicomTag((short)0x0018, (short)0x1019),
    hardcopyDeviceSoftwareVersion = new DicomTag((short)0x0018, (short)0x101A),
    hardcopyDeviceManufacturerModelName = new DicomTag((short)0x0018, (short)0x101B),
    softwareVersions = new DicomTag((short)0x0018, (short)0x1020),
    videoImageFormatAcquired = new DicomTag((short)0x0018, (short)0x1022),
    digitalImageFormatAcquired = new DicomTag((short)0x0018, (short)0x1023),
    protocolName = new DicomTag((short)0x0018, (short)0x1030),
    contrastBolusRoute = new DicomTag((short)0x0018, (short)0x1040),
    contrastBolusVolume = new DicomTag((short)0x0018, (short)0x1041),
    contrastBolusStartTime = new DicomTag((short)0x0018, (short)0x1042),
    contrastBolusStopTime = new DicomTag((short)0x0018, (short)0x1043),
    contrastBolusTotalDose = new DicomTag((short)0x0018, (short)0x1044),
    syringeCounts = new DicomTag((short)0x0018, (short)0x1045),
    contrastFlowRate = new DicomTag((short)0x0018, (short)0x1046),
    contrastFlowDuration = new DicomTag((short)0x0018, (short)0x1047),
    contrastBolusIngredient = new DicomTag((short)0x0018, (short)0x1048),
    contrastBolusIngredientConcentration = new DicomTag((short)0x0018, (short)0x1049),
    spatialResolution = new DicomTag((short)0x0018, (short)0x1050),
    triggerTime = new DicomTag((short)0x0018, (short)0x1060),
    triggerSourceOrType = new DicomTag((short)0x0018, (short)0x1061),
    nominalInterval = new DicomTag((short)0x0018, (short)0x1062),
    frameTime = new DicomTag((short)0x0018, (short)0x1063),
    cardiacFramingType = new DicomTag((short)0x0018, (short)0x1064),
    frameTimeVector = new DicomTag((short)0x0018, (short)0x1065),
    frameDelay = new DicomTag((short)0x0018, (short)0x1066),
    imageTriggerDelay = new DicomTag((short)0x0018, (short)0x1067),
    multiplexGroupTimeOffset = new DicomTag((short)0x0018, (short)0x1068),
    triggerTimeOffset = new DicomTag((short)0x0018, (short)0x1069),
    synchronizationTrigger = new DicomTag((short)0x0018, (short)0x106A),
    synchronizationChannel = new DicomTag((short)0x0018, (short)0x106C),
    triggerSamplePosition = new DicomTag((short)0x0018, (short)0x106E),
    radiopharmaceuticalRoute = new DicomTag((short)0x0018, (short)0x1070),
    radiopharmaceuticalVolume = new DicomTag((short)0x0018, (short)0x1071),
    radiopharmaceuticalStartTime = new DicomTag((short)0x0018, (short)0x1072),
    radiopharmaceuticalStopTime = new DicomTag((short)0x0018, (short)0x1073),
    radionuclideTotalDose = new DicomTag((short)0x0018, (short)0x1074),
    radionuclideHalfLife = new DicomTag((short)0x0018, (short)0x1075),
    radionuclidePositronFraction = new DicomTag((short)0x0018, (short)0x1076),
    radiopharmaceuticalSpecificActivity = new DicomTag((short)0x0018, (short)0x1077),
    radiopharmaceuticalStartDateTime = new DicomTag((short)0x0018, (short)0x1078),
    radiopharmaceuticalStopDateTime = new DicomTag((short)0x0018, (short)0x1079),
    beatRejectionFlag = new DicomTag((short)0x0018, (short)0x1080),
    lowRrValue = new DicomTag((short)0x0018, (short)0x1081),
    highRrValue = new DicomTag((short)0x0018, (short)0x1082),
    intervalsAcquired = new DicomTag((short)0x0018, (short)0x1083),
    intervalsRejected = new DicomTag((short)0x0018, (short)0x1084),
    pvcRejection = new DicomTag((short)0x0018, (short)0x1085),
    skipBeats = new DicomTag((short)0x0018, (short)0x1086),
    heartRate = new DicomTag((short)0x0018, (short)0x1088),
    cardiacNumberOfImages = new DicomTag((short)0x0018, (short)0x1090),
    triggerWindow = new DicomTag((short)0x0018, (short)0x1094),

    reconstructionDiameter = new DicomTag((short)0x0018, (short)0x1100),
    distanceSourceToDetector = new DicomTag((short)0x0018, (short)0x1110),
    distanceSourceToPatient = new DicomTag((short)0x0018, (short)0x1111),
    estimatedRadiographicMagnificationFactor = new DicomTag((short)0x0018, (short)0x1114),
    gantryDetectorTilt = new DicomTag((short)0x0018, (short)0x1120),
    gantryDetectorSlew = new DicomTag((short)0x0018, (short)0x1121),
    tableHeight = new DicomTag((short)0x0018, (short)0x1130),
    tableTraverse = new DicomTag((short)0x0018, (short)0x1131),
    tableMotion = new DicomTag((short)0x0018, (short)0x1134),
    tableVerticalIncrement = new DicomTag((short)0x0018, (short)0x1135),
    tableLateralIncrement = new DicomTag((short)0x0018, (short)0x1136),
    tableLongitudinalIncrement = new DicomTag((short)0x0018, (short)0x1137),
    tableAngle = new DicomTag((short)0x0018, (short)0x1138),
    tableType = new DicomTag((short)0x0018, (short)0x113A),
    rotationDirection = new DicomTag((short)0x0018, (short)0x1140),
    angularPosition = new DicomTag((short)0x0018, (short)0x1141),
    radialPosition = new DicomTag((short)0x0018, (short)0x1142),
    scanArc = new DicomTag((short)0x0018, (short)0x1143),
    angularStep = new DicomTag((short)0x0018, (short)0x1144),
    centerOfRotationOffset = new DicomTag((short)0x0018, (short)0x1145),
    rotationOffset = new DicomTag((short)0x0018, (short)0x1146),
    fieldOfViewShape = new DicomTag((short)0x0018, (short)0x1147),
    fieldOfViewDimensions = new DicomTag((short)0x0018, (short)0x1149),
    exposureTime = new DicomTag((short)0x0018, (short)0x1150),
    xRayTubeCurrent = new DicomTag((short)0x0018, (short)0x1151),
    exposure = new DicomTag((short)0x0018, (short)0x1152),
    exposureInuAs = new DicomTag((short)0x0018, (short)0x1153),
    averagePulseWidth = new DicomTag((short)0x0018, (short)0x1154),
    radiationSetting = new DicomTag((short)0x0018, (short)0x1155),
    rectificationType = new DicomTag((short)0x0018, (short)0x1156),
    radiationMode = new DicomTag((short)0x0018, (short)0x115A),
    imageAndFluoroscopyAreaDoseProduct = new DicomTag((short)0x0018, (short)0x115E),
    filterType = new DicomTag((short)0x0018, (short)0x1160),
    typeOfFilters = new DicomTag((short)0x0018, (short)0x1161),
    intensifierSize = new DicomTag((short)0x0018, (short)0x1162),
    imagerPixelSpacing = new DicomTag((short)0x0018, (short)0x1164),
    grid = new DicomTag((short)0x0018, (short)0x1166),
    generatorPower = new DicomTag((short)0x0018, (short)0x1170),
    collimatorGridName = new DicomTag((short)0x0018, (short)0x1180),
    collimatorType = new DicomTag((short)0x0018, (short)0x1181),
    focalDistance = new DicomTag((short)0x0018, (short)0x1182),
    xFocusCenter = new DicomTag((short)0x0018, (short)0x1183),
    yFocusCenter = new DicomTag((short)0x0018, (short)0x1184),
    focalSpots = new DicomTag((short)0x0018, (short)0x1190),
    anodeTargetMaterial = new DicomTag((short)0x0018, (short)0x1191),
    bodyPartThickness = new DicomTag((short)0x0018, (short)0x11A0),
    compressionForce = new DicomTag((short)0x0018, (short)0x11A2),
    timeOfLastCalibration = new DicomTag((short)0x0018, (short)0x1201),
    convolutionKernel = new DicomTag((short)0x0018, (short)0x1210),
    upperLowerPixelValues = new DicomTag((short)0x0018, (short)0x1240),
    actualFrameDuration = new DicomTag((short)0x0018, (short)0x1242),
    countRate = new DicomTag((short)0x0018, (short)0x1243),
    preferredPlaybackSequencing = new DicomTag((short)0x0018, (short)0x1244),
    receiveCoilName = new DicomTag((short)0x0018, (short)0x1250),
    transmitCoilName = new DicomTag((short)0x0018, (short)0x1251),
    plateType = new DicomTag((short)0x0018, (short)0x1260),

    scanVelocity = new DicomTag((short)0x0018, (short)0x1300),
    wholeBodyTechnique = new DicomTag((short)0x0018, (short)0x1301),
    scanLength = new DicomTag((short)0x0018, (short)0x1302),
    acquisitionMatrix = new DicomTag((short)0x0018, (short)0x1310),
    inPlanePhaseEncodingDirection = new DicomTag((short)0x0018, (short)0x1312),
    flipAngle = new DicomTag((short)0x0018, (short)0x1314),
    variableFlipAngleFlag = new DicomTag((short)0x0018, (short)0x1315),
    sar = new DicomTag((short)0x0018, (short)0x1316),
    dBdt = new DicomTag((short)0x0018, (short)0x1318),

    acquisitionDeviceProcessingDescription = new DicomTag((short)0x0018, (short)0x1400),
    acquisitionDeviceProcessingCode = new DicomTag((short)0x0018, (short)0x1401),
    cassetteOrientation = new DicomTag((short)0x0018, (short)0x1402),
    cassetteSize = new DicomTag((short)0x0018, (short)0x1403),
    exposuresOnPlate = new DicomTag((short)0x0018, (short)0x1404),
    relativeXRayExposure = new DicomTag((short)0x0018, (short)0x1405),
    columnAngulation = new DicomTag((short)0x0018, (short)0x1450),
    tomoLayerHeight = new DicomTag((short)0x0018, (short)0x1460),
    tomoAngle = new DicomTag((short)0x0018, (short)0x1470),
    tomoTime = new DicomTag((short)0x0018, (short)0x1480),
    tomoType = new DicomTag((short)0x0018, (short)0x1490),
    tomoClass = new DicomTag((short)0x0018, (short)0x1491),
    numberOfTomosynthesisSourceImages = new DicomTag((short)0x0018, (short)0x1495),
    positionerMotion = new DicomTag((short)0x0018, (short)0x1500),
    positionerType = new DicomTag((short)0x0018, (short)0x1508),
    positionerPrimaryAngle = new DicomTag((short)0x0018, (short)0x1510),
    positionerSecondaryAngle = new DicomTag((short)0x0018, (short)0x1511),
    positionerPrimaryAngleIncrement = new DicomTag((short)0x0018, (short)0x1520),
    positionerSecondaryAngleIncrement = new DicomTag((short)0x0018, (short)0x1521),
    detectorPrimaryAngle = new DicomTag((short)0x0018, (short)0x1530),
    detectorSecondaryAngle = new DicomTag((short)0x0018, (short)0x1531),

    shutterShape = new DicomTag((short)0x0018, (short)0x1600),
    shutterLeftVerticalEdge = new DicomTag((short)0x0018, (short)0x1602),
    shutterRightVerticalEdge = new DicomTag((short)0x0018, (short)0x1604),
    shutterUpperHorizontalEdge = new DicomTag((short)0x0018, (short)0x1606),
    shutterLowerHorizontalEdge = new DicomTag((short)0x0018, (short)0x1608),
    centerOfCircularShutter = new DicomTag((short)0x0018, (short)0x1610),
    radiusOfCircularShutter = new DicomTag((short)0x0018, (short)0x1612),
    verticesOfThePolygonalShutter = new DicomTag((short)0x0018, (short)0x1620),
    shutterPresentationValue = new DicomTag((short)0x0018, (short)0x1622),
    shutterOverlayGroup = new DicomTag((short)0x0018, (short)0x1623),
    shutterPresentationColorCieLabValue = new DicomTag((short)0x0018, (short)0x1624),

    collimatorShape = new DicomTag((short)0x0018, (short)0x1700),
    collimatorLeftVerticalEdge = new DicomTag((short)0x0018, (short)0x1702),
    collimatorRightVerticalEdge = new DicomTag((short)0x0018, (short)0x1704),
    collimatorUpperHorizontalEdge = new DicomTag((short)0x0018, (short)0x1706),
    collimatorLowerHorizontalEdge = new DicomTag((short)0x0018, (short)0x1708),
    centerOfCircularCollimator = new DicomTag((short)0x0018, (short)0x1710),
    radiusOfCircularCollimator = new DicomTag((short)0x0018, (short)0x1712),
    verticesOfThePolygonalCollimator = new DicomTag((short)0x0018, (short)0x1720),

    acquisitionTimeSynchronized = new DicomTag((short)0x0018, (short)0x1800),
    timeSource = new DicomTag((short)0x0018, (short)0x1801),
    timeDistributionProtocol = new DicomTag((short)0x0018, (short)0x1802),
    ntpSourceAddress = new DicomTag((short)0x0018, (short)0x1803),

    pageNumberVector = new DicomTag((short)0x0018, (short)0x2001),
    frameLabelVector = new DicomTag((short)0x0018, (short)0x2002),
    framePrimaryAngleVector = new DicomTag((short)0x0018, (short)0x2003),
    frameSecondaryAngleVector = new DicomTag((short)0x0018, (short)0x2004),
    sliceLocationVector = new DicomTag((short)0x0018, (short)0x2005),
    displayWindowLabelVector = new DicomTag((short)0x0018, (short)0x2006),
    nominalScannedPixelSpacing = new DicomTag((short)0x0018, (short)0x2010),
    digitizingDeviceTransportDirection = new DicomTag((short)0x0018, (short)0x2020),
    rotationOfScannedFilm = new DicomTag((short)0x0018, (short)0x2030),

    ivusAcquisition = new DicomTag((short)0x0018, (short)0x3100),
    ivusPullbackRate = new DicomTag((short)0x0018, (short)0x3101),
    ivusGatedRate = new DicomTag((short)0x0018, (short)0x3102),
    ivusPullbackStartFrameNumber = new DicomTag((short)0x0018, (short)0x3103),
    ivusPullbackStopFrameNumber = new DicomTag((short)0x0018, (short)0x3104),
    lesionNumber = new DicomTag((short)0x0018, (short)0x3105),

    acquisitionComments = new DicomTag((short)0x0018, (short)0x4000),

    outputPower = new DicomTag((short)0x0018, (short)0x5000),
    transducerData = new DicomTag((short)0x0018, (short)0x5010),
    focusDepth = new DicomTag((short)0x0018, (short)0x5012),
    processingFunction = new DicomTag((short)0x0018, (short)0x5020),
    postprocessingFunction = new DicomTag((short)0x0018, (short)0x5021),
    mechanicalIndex = new DicomTag((short)0x0018, (short)0x5022),
    boneThermalIndex = new DicomTag((short)0x0018, (short)0x5024),
    cranialThermalIndex = new DicomTag((short)0x0018, (short)0x5026),
    softTissueThermalIndex = new DicomTag((short)0x0018, (short)0x5027),
    softTissueFocusThermalIndex = new DicomTag((short)0x0018, (short)0x5028),
    softTissueSurfaceThermalIndex = new DicomTag((short)0x0018, (short)0x5029),
    dynamicRange = new DicomTag((short)0x0018, (short)0x5030),
    totalGain = new DicomTag((short)0x0018, (short)0x5040),
    depthOfScanField = new DicomTag((short)0x0018, (short)0x5050),
    patientPosition = new DicomTag((short)0x0018, (short)0x5100),
    viewPosition = new DicomTag((short)0x0018, (short)0x5101),
    projectionEponymousNameCodeSequence = new DicomTag((short)0x0018, (short)0x5104),
    imageTransformationMatrix = new DicomTag((short)0x0018, (short)0x5210),
    imageTranslationVector = new DicomTag((short)0x0018, (short)0x5212),

    sensitivity = new DicomTag((short)0x0018, (short)0x6000),
    sequenceOfUltrasoundRegions = new DicomTag((short)0x0018, (short)0x6011),
    regionSpatialFormat = new DicomTag((short)0x0018, (short)0x6012),
    regionDataType = new DicomTag((short)0x0018, (short)0x6014),
    regionFlags = new DicomTag((short)0x0018, (short)0x6016),
    regionLocationMinY0 = new DicomTag((short)0x0018, (short)0x601A),
    regionLocationMaxX1 = new DicomTag((short)0x0018, (short)0x601C),
    regionLocationMaxY1 = new DicomTag((short)0x0018, (short)0x601E),
    referencePixelX0 = new DicomTag((short)0x0018, (short)0x6020),
    referencePixelY0 = new DicomTag((short)0x0018, (short)0x6022),
    physicalUnitsXDirection = new DicomTag((short)0x0018, (short)0x6024);
  // CSON: RightCurly

  // ---- tags (0018-0020) ----
  // Class variables:

  // Tags in group 0x0018
  public static final DicomTag physicalUnitsYDirection = new DicomTag((short)0x18, (short)0x6026);
  /**
   * DICOM reference pixel physical value X tag.
   */
  public static final DicomTag referencePixelPhysicalValueX = new DicomTag((short)0x18, (short)0x6028);
  public static final DicomTag referencePixelPhysicalValueY = new DicomTag((short)0x18, (short)0x602a);
  public static final DicomTag physicalDeltaX = new DicomTag((short)0x18, (short)0x602c);
  public static final DicomTag physicalDeltaY = new DicomTag((short)0x18, (short)0x602e);
  public static final DicomTag transducerFrequency = new DicomTag((short)0x18, (short)0x6030);
  /**
   * Element codes in this run are mostly even, but odd ones such as 0x6031 appear too. Do not
   * assume any step between neighbouring constants; each line stands on its own.
   */
  public static final DicomTag transducerType = new DicomTag((short)0x18, (short)0x6031);
  public static final DicomTag pulseRepetitionFrequency = new DicomTag((short)0x18, (short)0x6032);
  public static final DicomTag dopplerCorrectionAngle = new DicomTag((short)0x18, (short)0x6034);
  public static final DicomTag steeringAngle = new DicomTag((short)0x18, (short)0x6036);
  public static final DicomTag dopplerSampleVolumeXPositionRetired = new DicomTag((short)0x18, (short)0x6038);
  public static final DicomTag dopplerSampleVolumeXPosition = new DicomTag((short)0x18, (short)0x6039);
  public static final DicomTag dopplerSampleVolumeYPositionRetired = new DicomTag((short)0x18, (short)0x603a);
  public static final DicomTag dopplerSampleVolumeYPosition = new DicomTag((short)0x18, (short)0x603b);
  public static final DicomTag tmLinePositionX0Retired = new DicomTag((short)0x18, (short)0x603c);
  public static final DicomTag tmLinePositionX0 = new DicomTag((short)0x18, (short)0x603d);
  public static final DicomTag tmLinePositionY0Retired = new DicomTag((short)0x18, (short)0x603e);
  public static final DicomTag tmLinePositionY0 = new DicomTag((short)0x18, (short)0x603f);
  public static final DicomTag tmLinePositionX1Retired = new DicomTag((short)0x18, (short)0x6040);
  public static final DicomTag tmLinePositionX1 = new DicomTag((short)0x18, (short)0x6041);
  public static final DicomTag tmLinePositionY1Retired = new DicomTag((short)0x18, (short)0x6042);
  public static final DicomTag tmLinePositionY1 = new DicomTag((short)0x18, (short)0x6043);
  public static final DicomTag pixelComponentOrganization = new DicomTag((short)0x18, (short)0x6044);
  public static final DicomTag pixelComponentMask = new DicomTag((short)0x18, (short)0x6046);
  public static final DicomTag pixelComponentRangeStart = new DicomTag((short)0x18, (short)0x6048);
  public static final DicomTag pixelComponentRangeStop = new DicomTag((short)0x18, (short)0x604a);
  public static final DicomTag pixelComponentPhysicalUnits = new DicomTag((short)0x18, (short)0x604c);
  public static final DicomTag pixelComponentDataType = new DicomTag((short)0x18, (short)0x604e);
  public static final DicomTag numberOfTableBreakPoints = new DicomTag((short)0x18, (short)0x6050);
  public static final DicomTag tableOfXBreakPoints = new DicomTag((short)0x18, (short)0x6052);
  public static final DicomTag tableOfYBreakPoints = new DicomTag((short)0x18, (short)0x6054);
  public static final DicomTag numberOfTableEntries = new DicomTag((short)0x18, (short)0x6056);
  public static final DicomTag tableOfPixelValues = new DicomTag((short)0x18, (short)0x6058);
  public static final DicomTag tableOfParameterValues = new DicomTag((short)0x18, (short)0x605a);
  /**
   * Any element code from 0x0000 to 0x7fff fits in a short unchanged, so the (short) cast leaves
   * its value as written. For example, 0x6060 stays 24672.
   */
  public static final DicomTag rWaveTimeVector = new DicomTag((short)0x18, (short)0x6060);

  /**
   * This starts a run of elements at 0x7000 and above. 0x7000 is 28672, which is still below the
   * short limit of 32767, so these values stay positive.
   */
  public static final DicomTag detectorConditionsNominalFlag = new DicomTag((short)0x18, (short)0x7000);
  public static final DicomTag detectorTemperature = new DicomTag((short)0x18, (short)0x7001);
  public static final DicomTag detectorType = new DicomTag((short)0x18, (short)0x7004);
  public static final DicomTag detectorConfiguration = new DicomTag((short)0x18, (short)0x7005);
  public static final DicomTag detectorDescription = new DicomTag((short)0x18, (short)0x7006);
  public static final DicomTag detectorMode = new DicomTag((short)0x18, (short)0x7008);
  public static final DicomTag detectorId = new DicomTag((short)0x18, (short)0x700a);
  public static final DicomTag dateOfLastDetectorCalibration = new DicomTag((short)0x18, (short)0x700c);
  public static final DicomTag timeOfLastDetectorCalibration = new DicomTag((short)0x18, (short)0x700e);
  public static final DicomTag exposuresOnDetectorSinceLastCalibration = new DicomTag((short)0x18, (short)0x7010);
  public static final DicomTag exposuresOnDetectorSinceManufactured = new DicomTag((short)0x18, (short)0x7011);
  public static final DicomTag detectorTimeSinceLastExposure = new DicomTag((short)0x18, (short)0x7012);
  public static final DicomTag detectorActiveTime = new DicomTag((short)0x18, (short)0x7014);
  public static final DicomTag detectorActivationOffsetFromExposure = new DicomTag((short)0x18, (short)0x7016);
  public static final DicomTag detectorBinning = new DicomTag((short)0x18, (short)0x701a);
  public static final DicomTag detectorElementPhysicalSize = new DicomTag((short)0x18, (short)0x7020);
  public static final DicomTag detectorElementSpacing = new DicomTag((short)0x18, (short)0x7022);
  public static final DicomTag detectorActiveShape = new DicomTag((short)0x18, (short)0x7024);
  public static final DicomTag detectorActiveDimensions = new DicomTag((short)0x18, (short)0x7026);
  public static final DicomTag detectorActiveOrigin = new DicomTag((short)0x18, (short)0x7028);
  public static final DicomTag detectorManufacturerName = new DicomTag((short)0x18, (short)0x702a);
  public static final DicomTag detectorManufacturerModelName = new DicomTag((short)0x18, (short)0x702b);
  public static final DicomTag fieldOfViewOrigin = new DicomTag((short)0x18, (short)0x7030);
  public static final DicomTag fieldOfViewRotation = new DicomTag((short)0x18, (short)0x7032);
  public static final DicomTag fieldOfViewHorizontalFlip = new DicomTag((short)0x18, (short)0x7034);
  /**
   * DICOM grid absorbing material tag.
   */
  public static final DicomTag gridAbsorbingMaterial = new DicomTag((short)0x18, (short)0x7040);
  public static final DicomTag gridSpacingMaterial = new DicomTag((short)0x18, (short)0x7041);
  public static final DicomTag gridThickness = new DicomTag((short)0x18, (short)0x7042);
  public static final DicomTag gridPitch = new DicomTag((short)0x18, (short)0x7044);
  public static final DicomTag gridAspectRatio = new DicomTag((short)0x18, (short)0x7046);
  public static final DicomTag gridPeriod = new DicomTag((short)0x18, (short)0x7048);
  public static final DicomTag gridFocalDistance = new DicomTag((short)0x18, (short)0x704c);
  public static final DicomTag filterMaterial = new DicomTag((short)0x18, (short)0x7050);
  public static final DicomTag filterThicknessMinimum = new DicomTag((short)0x18, (short)0x7052);
  public static final DicomTag filterThicknessMaximum = new DicomTag((short)0x18, (short)0x7054);
  public static final DicomTag exposureControlMode = new DicomTag((short)0x18, (short)0x7060);
  public static final DicomTag exposureControlModeDescription = new DicomTag((short)0x18, (short)0x7062);
  public static final DicomTag exposureStatus = new DicomTag((short)0x18, (short)0x7064);
  /**
   * 0x7065 is 28773. This is the last positive element in group 0x0018 shown here. Every element
   * from 0x8000 up is negative once it is cast to a short.
   */
  public static final DicomTag phototimerSetting = new DicomTag((short)0x18, (short)0x7065);

  /**
   * From here on the element codes are above 32767, so the explicit (short) cast is required. The
   * hex literal is an int, and without the cast it would not narrow to a short. The cast keeps
   * the low 16 bits, so the stored value is the code minus 65536. For example, 0x8150 = 33104,
   * and 33104 - 65536 = -32432.
   */
  public static final DicomTag exposureTimeInuS = new DicomTag((short)0x18, (short)0x8150);
  public static final DicomTag xRayTubeCurrentInuA = new DicomTag((short)0x18, (short)0x8151);
  /**
   * Worked example of the same rule: 0x9004 = 36868, and 36868 - 65536 = -28668. Because the
   * stored values are negative, a larger unsigned element gives a less negative number.
   */
  public static final DicomTag contentQualification = new DicomTag((short)0x18, (short)0x9004);
  public static final DicomTag pulseSequenceName = new DicomTag((short)0x18, (short)0x9005);
  public static final DicomTag mrImagingModifierSequence = new DicomTag((short)0x18, (short)0x9006);
  public static final DicomTag echoPulseSequence = new DicomTag((short)0x18, (short)0x9008);
  public static final DicomTag inversionRecovery = new DicomTag((short)0x18, (short)0x9009);
  public static final DicomTag flowCompensation = new DicomTag((short)0x18, (short)0x9010);
  public static final DicomTag multipleSpinEcho = new DicomTag((short)0x18, (short)0x9011);
  public static final DicomTag multiPlanarExcitation = new DicomTag((short)0x18, (short)0x9012);
  public static final DicomTag phaseContrast = new DicomTag((short)0x18, (short)0x9014);
  public static final DicomTag timeOfFlightContrast = new DicomTag((short)0x18, (short)0x9015);
  public static final DicomTag spoiling = new DicomTag((short)0x18, (short)0x9016);
  public static final DicomTag steadyStatePulseSequence = new DicomTag((short)0x18, (short)0x9017);
  public static final DicomTag echoPlanarPulseSequence = new DicomTag((short)0x18, (short)0x9018);
  public static final DicomTag tagAngleFirstAxis = new DicomTag((short)0x18, (short)0x9019);
  /**
   * DICOM magnetization transfer tag.
   */
  public static final DicomTag magnetizationTransfer = new DicomTag((short)0x18, (short)0x9020);
  public static final DicomTag t2Preparation = new DicomTag((short)0x18, (short)0x9021);
  public static final DicomTag bloodSignalNulling = new DicomTag((short)0x18, (short)0x9022);
  public static final DicomTag saturationRecovery = new DicomTag((short)0x18, (short)0x9024);
  public static final DicomTag spectrallySelectedSuppression = new DicomTag((short)0x18, (short)0x9025);
  public static final DicomTag spectrallySelectedExcitation = new DicomTag((short)0x18, (short)0x9026);
  public static final DicomTag spatialPresaturation = new DicomTag((short)0x18, (short)0x9027);
  public static final DicomTag tagging = new DicomTag((short)0x18, (short)0x9028);
  public static final DicomTag oversamplingPhase = new DicomTag((short)0x18, (short)0x9029);
  public static final DicomTag tagSpacingFirstDimension = new DicomTag((short)0x18, (short)0x9030);
  public static final DicomTag geometryOfKSpaceTraversal = new DicomTag((short)0x18, (short)0x9032);
  public static final DicomTag segmentedKSpaceTraversal = new DicomTag((short)0x18, (short)0x9033);
  public static final DicomTag rectilinearPhaseEncodeReordering = new DicomTag((short)0x18, (short)0x9034);
  public static final DicomTag tagThickness = new DicomTag((short)0x18, (short)0x9035);
  public static final DicomTag partialFourierDirection = new DicomTag((short)0x18, (short)0x9036);
  public static final DicomTag cardiacSynchronizationTechnique = new DicomTag((short)0x18, (short)0x9037);
  public static final DicomTag receiveCoilManufacturerName = new DicomTag((short)0x18, (short)0x9041);
  public static final DicomTag mrReceiveCoilSequence = new DicomTag((short)0x18, (short)0x9042);
  public static final DicomTag receiveCoilType = new DicomTag((short)0x18, (short)0x9043);
  public static final DicomTag quadratureReceiveCoil = new DicomTag((short)0x18, (short)0x9044);
  public static final DicomTag multiCoilDefinitionSequence = new DicomTag((short)0x18, (short)0x9045);
  public static final DicomTag multiCoilConfiguration = new DicomTag((short)0x18, (short)0x9046);
  public static final DicomTag multiCoilElementName = new DicomTag((short)0x18, (short)0x9047);
  public static final DicomTag multiCoilElementUsed = new DicomTag((short)0x18, (short)0x9048);
  public static final DicomTag mrTransmitCoilSequence = new DicomTag((short)0x18, (short)0x9049);
  public static final DicomTag transmitCoilManufacturerName = new DicomTag((short)0x18, (short)0x9050);
  public static final DicomTag transmitCoilType = new DicomTag((short)0x18, (short)0x9051);
  public static final DicomTag spectralWidth = new DicomTag((short)0x18, (short)0x9052);
  public static final DicomTag chemicalShiftReference = new DicomTag((short)0x18, (short)0x9053);
  public static final DicomTag volumeLocalizationTechnique = new DicomTag((short)0x18, (short)0x9054);
  public static final DicomTag mrAcquisitionFrequencyEncodingSteps = new DicomTag((short)0x18, (short)0x9058);
  public static final DicomTag decoupling = new DicomTag((short)0x18, (short)0x9059);
  public static final DicomTag decoupledNucleus = new DicomTag((short)0x18, (short)0x9060);
  public static final DicomTag decouplingFrequency = new DicomTag((short)0x18, (short)0x9061);
  public static final DicomTag decouplingMethod = new DicomTag((short)0x18, (short)0x9062);
  public static final DicomTag decouplingChemicalShiftReference = new DicomTag((short)0x18, (short)0x9063);
  public static final DicomTag kSpaceFiltering = new DicomTag((short)0x18, (short)0x9064);
  public static final DicomTag timeDomainFiltering = new DicomTag((short)0x18, (short)0x9065);
  public static final DicomTag numberOfZeroFills = new DicomTag((short)0x18, (short)0x9066);
  public static final DicomTag baselineCorrection = new DicomTag((short)0x18, (short)0x9067);
  public static final DicomTag parallelReductionFactorInPlane = new DicomTag((short)0x18, (short)0x9069);
  public static final DicomTag cardiacRrIntervalSpecified = new DicomTag((short)0x18, (short)0x9070);
  public static final DicomTag acquisitionDuration = new DicomTag((short)0x18, (short)0x9073);
  public static final DicomTag frameAcquisitionDateTime = new DicomTag((short)0x18, (short)0x9074);
  public static final DicomTag diffusionDirectionality = new DicomTag((short)0x18, (short)0x9075);
  public static final DicomTag diffusionGradientDirectionSequence = new DicomTag((short)0x18, (short)0x9076);
  public static final DicomTag parallelAcquisition = new DicomTag((short)0x18, (short)0x9077);
  public static final DicomTag parallelAcquisitionTechnique = new DicomTag((short)0x18, (short)0x9078);
  public static final DicomTag inversionTimes = new DicomTag((short)0x18, (short)0x9079);
  public static final DicomTag metaboliteMapDescription = new DicomTag((short)0x18, (short)0x9080);
  public static final DicomTag partialFourier = new DicomTag((short)0x18, (short)0x9081);
  public static final DicomTag effectiveEchoTime = new DicomTag((short)0x18, (short)0x9082);
  public static final DicomTag metaboliteMapCodeSequence = new DicomTag((short)0x18, (short)0x9083);
  public static final DicomTag chemicalShiftSequence = new DicomTag((short)0x18, (short)0x9084);
  public static final DicomTag cardiacSignalSource = new DicomTag((short)0x18, (short)0x9085);
  public static final DicomTag diffusionBValue = new DicomTag((short)0x18, (short)0x9087);
  public static final DicomTag diffusionGradientOrientation = new DicomTag((short)0x18, (short)0x9089);
  public static final DicomTag velocityEncodingDirection = new DicomTag((short)0x18, (short)0x9090);
  public static final DicomTag velocityEncodingMinimumValue = new DicomTag((short)0x18, (short)0x9091);
  public static final DicomTag numberOfKSpaceTrajectories = new DicomTag((short)0x18, (short)0x9093);
  public static final DicomTag coverageOfKSpace = new DicomTag((short)0x18, (short)0x9094);
  public static final DicomTag spectroscopyAcquisitionPhaseRows = new DicomTag((short)0x18, (short)0x9095);
  public static final DicomTag transmitterFrequency = new DicomTag((short)0x18, (short)0x9098);
  /**
   * 0x9100 = 37120, and 37120 - 65536 = -28416. The gap from the previous constant (0x9098) is
   * 0x68, which is 104.
   */
  public static final DicomTag resonantNucleus = new DicomTag((short)0x18, (short)0x9100);
  public static final DicomTag frequencyCorrection = new DicomTag((short)0x18, (short)0x9101);
  public static final DicomTag mrSpectroscopyFovGeometrySequence = new DicomTag((short)0x18, (short)0x9103);
  public static final DicomTag slabThickness = new DicomTag((short)0x18, (short)0x9104);
  public static final DicomTag slabOrientation = new DicomTag((short)0x18, (short)0x9105);
  public static final DicomTag midSlabPosition = new DicomTag((short)0x18, (short)0x9106);
  public static final DicomTag mrSpatialSaturationSequence = new DicomTag((short)0x18, (short)0x9107);
  public static final DicomTag mrTimingAndRelatedParametersSequence = new DicomTag((short)0x18, (short)0x9112);
  public static final DicomTag mrEchoSequence = new DicomTag((short)0x18, (short)0x9114);
  public static final DicomTag mrModifierSequence = new DicomTag((short)0x18, (short)0x9115);
  public static final DicomTag mrDiffusionSequence = new DicomTag((short)0x18, (short)0x9117);
  public static final DicomTag cardiacSynchronizationSequence = new DicomTag((short)0x18, (short)0x9118);
  public static final DicomTag mrAveragesSequence = new DicomTag((short)0x18, (short)0x9119);
  public static final DicomTag mrfovGeometrySequence = new DicomTag((short)0x18, (short)0x9125);
  public static final DicomTag volumeLocalizationSequence = new DicomTag((short)0x18, (short)0x9126);
  public static final DicomTag spectroscopyAcquisitionDataColumns = new DicomTag((short)0x18, (short)0x9127);
  public static final DicomTag diffusionAnisotropyType = new DicomTag((short)0x18, (short)0x9147);
  public static final DicomTag frameReferenceDateTime = new DicomTag((short)0x18, (short)0x9151);
  public static final DicomTag mrMetaboliteMapSequence = new DicomTag((short)0x18, (short)0x9152);
  public static final DicomTag parallelReductionFactorOutOfPlane = new DicomTag((short)0x18, (short)0x9155);
  public static final DicomTag spectroscopyAcquisitionOutOfPlanePhaseSteps = new DicomTag((short)0x18, (short)0x9159);
  public static final DicomTag bulkMotionStatus = new DicomTag((short)0x18, (short)0x9166);
  public static final DicomTag parallelReductionFactorSecondInPlane = new DicomTag((short)0x18, (short)0x9168);
  public static final DicomTag cardiacBeatRejectionTechnique = new DicomTag((short)0x18, (short)0x9169);
  public static final DicomTag respiratoryMotionCompensationTechnique = new DicomTag((short)0x18, (short)0x9170);
  public static final DicomTag respiratorySignalSource = new DicomTag((short)0x18, (short)0x9171);
  public static final DicomTag bulkMotionCompensationTechnique = new DicomTag((short)0x18, (short)0x9172);
  public static final DicomTag bulkMotionSignalSource = new DicomTag((short)0x18, (short)0x9173);
  public static final DicomTag applicableSafetyStandardAgency = new DicomTag((short)0x18, (short)0x9174);
  public static final DicomTag applicableSafetyStandardDescription = new DicomTag((short)0x18, (short)0x9175);
  public static final DicomTag operatingModeSequence = new DicomTag((short)0x18, (short)0x9176);
  public static final DicomTag operatingModeType = new DicomTag((short)0x18, (short)0x9177);
  public static final DicomTag operatingMode = new DicomTag((short)0x18, (short)0x9178);
  public static final DicomTag specificAbsorptionRateDefinition = new DicomTag((short)0x18, (short)0x9179);
  public static final DicomTag gradientOutputType = new DicomTag((short)0x18, (short)0x9180);
  public static final DicomTag specificAbsorptionRateValue = new DicomTag((short)0x18, (short)0x9181);
  public static final DicomTag gradientOutput = new DicomTag((short)0x18, (short)0x9182);
  public static final DicomTag flowCompensationDirection = new DicomTag((short)0x18, (short)0x9183);
  public static final DicomTag taggingDelay = new DicomTag((short)0x18, (short)0x9184);
  public static final DicomTag respiratoryMotionCompensationTechniqueDescription = new DicomTag((short)0x18, (short)0x9185);
  public static final DicomTag respiratorySignalSourceId = new DicomTag((short)0x18, (short)0x9186);
  public static final DicomTag chemicalShiftMinimumIntegrationLimitInHz = new DicomTag((short)0x18, (short)0x9195);
  public static final DicomTag chemicalShiftMaximumIntegrationLimitInHz = new DicomTag((short)0x18, (short)0x9196);
  public static final DicomTag mrVelocityEncodingSequence = new DicomTag((short)0x18, (short)0x9197);
  public static final DicomTag firstOrderPhaseCorrection = new DicomTag((short)0x18, (short)0x9198);
  public static final DicomTag waterReferencedPhaseCorrection = new DicomTag((short)0x18, (short)0x9199);
  /**
   * 0x9200 = 37376, which gives -28160. Any code that reads these values back as unsigned 16-bit
   * numbers has to add 65536 to a negative short, or mask it with 0xffff, to get the true element
   * code again.
   */
  public static final DicomTag mrSpectroscopyAcquisitionType = new DicomTag((short)0x18, (short)0x9200);
  public static final DicomTag respiratoryCyclePosition = new DicomTag((short)0x18, (short)0x9214);
  public static final DicomTag velocityEncodingMaximumValue = new DicomTag((short)0x18, (short)0x9217);
  public static final DicomTag tagSpacingSecondDimension = new DicomTag((short)0x18, (short)0x9218);
  public static final DicomTag tagAngleSecondAxis = new DicomTag((short)0x18, (short)0x9219);
  public static final DicomTag frameAcquisitionDuration = new DicomTag((short)0x18, (short)0x9220);
  public static final DicomTag mrImageFrameTypeSequence = new DicomTag((short)0x18, (short)0x9226);
  public static final DicomTag mrSpectroscopyFrameTypeSequence = new DicomTag((short)0x18, (short)0x9227);
  public static final DicomTag mrAcquisitionPhaseEncodingStepsInPlane = new DicomTag((short)0x18, (short)0x9231);
  public static final DicomTag mrAcquisitionPhaseEncodingStepsOutOfPlane = new DicomTag((short)0x18, (short)0x9232);
  public static final DicomTag spectroscopyAcquisitionPhaseColumns = new DicomTag((short)0x18, (short)0x9234);
  public static final DicomTag cardiacCyclePosition = new DicomTag((short)0x18, (short)0x9236);
  public static final DicomTag specificAbsorptionRateSequence = new DicomTag((short)0x18, (short)0x9239);
  public static final DicomTag rfEchoTrainLength = new DicomTag((short)0x18, (short)0x9240);
  public static final DicomTag gradientEchoTrainLength = new DicomTag((short)0x18, (short)0x9241);
  public static final DicomTag chemicalShiftMinimumIntegrationLimitInppm = new DicomTag((short)0x18, (short)0x9295);
  public static final DicomTag chemicalShiftMaximumIntegrationLimitInppm = new DicomTag((short)0x18, (short)0x9296);
  /**
   * 0x9301 = 37633, and 37633 - 65536 = -27903.
   */
  public static final DicomTag ctAcquisitionTypeSequence = new DicomTag((short)0x18, (short)0x9301);
  public static final DicomTag acquisitionType = new DicomTag((short)0x18, (short)0x9302);
  public static final DicomTag tubeAngle = new DicomTag((short)0x18, (short)0x9303);
  public static final DicomTag ctAcquisitionDetailsSequence = new DicomTag((short)0x18, (short)0x9304);
  public static final DicomTag revolutionTime = new DicomTag((short)0x18, (short)0x9305);
  public static final DicomTag singleCollimationWidth = new DicomTag((short)0x18, (short)0x9306);
  public static final DicomTag totalCollimationWidth = new DicomTag((short)0x18, (short)0x9307);
  public static final DicomTag ctTableDynamicsSequence = new DicomTag((short)0x18, (short)0x9308);
  public static final DicomTag tableSpeed = new DicomTag((short)0x18, (short)0x9309);
  public static final DicomTag tableFeedPerRotation = new DicomTag((short)0x18, (short)0x9310);
  public static final DicomTag spiralPitchFactor = new DicomTag((short)0x18, (short)0x9311);
  public static final DicomTag ctGeometrySequence = new DicomTag((short)0x18, (short)0x9312);
  public static final DicomTag dataCollectionCenterPatient = new DicomTag((short)0x18, (short)0x9313);
  public static final DicomTag ctReconstructionSequence = new DicomTag((short)0x18, (short)0x9314);
  public static final DicomTag reconstructionAlgorithm = new DicomTag((short)0x18, (short)0x9315);
  public static final DicomTag convolutionKernelGroup = new DicomTag((short)0x18, (short)0x9316);
  public static final DicomTag reconstructionFieldOfView = new DicomTag((short)0x18, (short)0x9317);
  public static final DicomTag reconstructionTargetCenterPatient = new DicomTag((short)0x18, (short)0x9318);
  public static final DicomTag reconstructionAngle = new DicomTag((short)0x18, (short)0x9319);
  public static final DicomTag imageFilter = new DicomTag((short)0x18, (short)0x9320);
  public static final DicomTag ctExposureSequence = new DicomTag((short)0x18, (short)0x9321);
  public static final DicomTag reconstructionPixelSpacing = new DicomTag((short)0x18, (short)0x9322);
  public static final DicomTag exposureModulationType = new DicomTag((short)0x18, (short)0x9323);
  public static final DicomTag estimatedDoseSaving = new DicomTag((short)0x18, (short)0x9324);
  public static final DicomTag ctxRayDetailsSequence = new DicomTag((short)0x18, (short)0x9325);
  public static final DicomTag ctPositionSequence = new DicomTag((short)0x18, (short)0x9326);
  public static final DicomTag tablePosition = new DicomTag((short)0x18, (short)0x9327);
  public static final DicomTag exposureTimeInms = new DicomTag((short)0x18, (short)0x9328);
  public static final DicomTag ctImageFrameTypeSequence = new DicomTag((short)0x18, (short)0x9329);
  public static final DicomTag xRayTubeCurrentInmA = new DicomTag((short)0x18, (short)0x9330);
  public static final DicomTag exposureInmAs = new DicomTag((short)0x18, (short)0x9332);
  public static final DicomTag constantVolumeFlag = new DicomTag((short)0x18, (short)0x9333);
  public static final DicomTag fluoroscopyFlag = new DicomTag((short)0x18, (short)0x9334);
  public static final DicomTag distanceSourceToDataCollectionCenter = new DicomTag((short)0x18, (short)0x9335);
  public static final DicomTag contrastBolusAgentNumber = new DicomTag((short)0x18, (short)0x9337);
  public static final DicomTag contrastBolusIngredientCodeSequence = new DicomTag((short)0x18, (short)0x9338);
  public static final DicomTag contrastAdministrationProfileSequence = new DicomTag((short)0x18, (short)0x9340);
  public static final DicomTag contrastBolusUsageSequence = new DicomTag((short)0x18, (short)0x9341);
  public static final DicomTag contrastBolusAgentAdministered = new DicomTag((short)0x18, (short)0x9342);
  public static final DicomTag contrastBolusAgentDetected = new DicomTag((short)0x18, (short)0x9343);
  public static final DicomTag contrastBolusAgentPhase = new DicomTag((short)0x18, (short)0x9344);
  public static final DicomTag ctdIvol = new DicomTag((short)0x18, (short)0x9345);
  /**
   * 0x9401 = 37889, which gives -27647. Gaps in the element codes, such as from 0x9345 to 0x9401,
   * are simply tags that have no constant here; no code depends on the elements being contiguous.
   */
  public static final DicomTag projectionPixelCalibrationSequence = new DicomTag((short)0x18, (short)0x9401);
  public static final DicomTag distanceSourceToIsocenter = new DicomTag((short)0x18, (short)0x9402);
  public static final DicomTag distanceObjectToTableTop = new DicomTag((short)0x18, (short)0x9403);
  public static final DicomTag objectPixelSpacingInCenterOfBeam = new DicomTag((short)0x18, (short)0x9404);
  public static final DicomTag positionerPositionSequence = new DicomTag((short)0x18, (short)0x9405);
  public static final DicomTag tablePositionSequence = new DicomTag((short)0x18, (short)0x9406);
  public static final DicomTag collimatorShapeSequence = new DicomTag((short)0x18, (short)0x9407);
  public static final DicomTag xaxrfFrameCharacteristicsSequence = new DicomTag((short)0x18, (short)0x9412);
  public static final DicomTag frameAcquisitionSequence = new DicomTag((short)0x18, (short)0x9417);
  public static final DicomTag xRayReceptorType = new DicomTag((short)0x18, (short)0x9420);
  public static final DicomTag acquisitionProtocolName = new DicomTag((short)0x18, (short)0x9423);
  public static final DicomTag acquisitionProtocolDescription = new DicomTag((short)0x18, (short)0x9424);
  public static final DicomTag contrastBolusIngredientOpaque = new DicomTag((short)0x18, (short)0x9425);
  public static final DicomTag distanceReceptorPlaneToDetectorHousing = new DicomTag((short)0x18, (short)0x9426);
  public static final DicomTag intensifierActiveShape = new DicomTag((short)0x18, (short)0x9427);
  public static final DicomTag intensifierActiveDimensions = new DicomTag((short)0x18, (short)0x9428);
  public static final DicomTag physicalDetectorSize = new DicomTag((short)0x18, (short)0x9429);
  public static final DicomTag positionOfIsocenterProjection = new DicomTag((short)0x18, (short)0x9430);
  public static final DicomTag fieldOfViewSequence = new DicomTag((short)0x18, (short)0x9432);
  public static final DicomTag fieldOfViewDescription = new DicomTag((short)0x18, (short)0x9433);
  public static final DicomTag exposureControlSensingRegionsSequence = new DicomTag((short)0x18, (short)0x9434);
  public static final DicomTag exposureControlSensingRegionShape = new DicomTag((short)0x18, (short)0x9435);
  public static final DicomTag exposureControlSensingRegionLeftVerticalEdge = new DicomTag((short)0x18, (short)0x9436);
  public static final DicomTag exposureControlSensingRegionRightVerticalEdge = new DicomTag((short)0x18, (short)0x9437);
  public static final DicomTag exposureControlSensingRegionUpperHorizontalEdge = new DicomTag((short)0x18, (short)0x9438);
  public static final DicomTag exposureControlSensingRegionLowerHorizontalEdge = new DicomTag((short)0x18, (short)0x9439);
  public static final DicomTag centerOfCircularExposureControlSensingRegion = new DicomTag((short)0x18, (short)0x9440);
  public static final DicomTag radiusOfCircularExposureControlSensingRegion = new DicomTag((short)0x18, (short)0x9441);
  public static final DicomTag verticesOfThePolygonalExposureControlSensingRegion = new DicomTag((short)0x18, (short)0x9442);
  public static final DicomTag columnAngulationPatient = new DicomTag((short)0x18, (short)0x9447);
  public static final DicomTag beamAngle = new DicomTag((short)0x18, (short)0x9449);
  public static final DicomTag frameDetectorParametersSequence = new DicomTag((short)0x18, (short)0x9451);
  public static final DicomTag calculatedAnatomyThickness = new DicomTag((short)0x18, (short)0x9452);
  public static final DicomTag calibrationSequence = new DicomTag((short)0x18, (short)0x9455);
  public static final DicomTag objectThicknessSequence = new DicomTag((short)0x18, (short)0x9456);
  public static final DicomTag planeIdentification = new DicomTag((short)0x18, (short)0x9457);
  public static final DicomTag fieldOfViewDimensionsInFloat = new DicomTag((short)0x18, (short)0x9461);
  public static final DicomTag isocenterReferenceSystemSequence = new DicomTag((short)0x18, (short)0x9462);
  public static final DicomTag positionerIsocenterPrimaryAngle = new DicomTag((short)0x18, (short)0x9463);
  public static final DicomTag positionerIsocenterSecondaryAngle = new DicomTag((short)0x18, (short)0x9464);
  public static final DicomTag positionerIsocenterDetectorRotationAngle = new DicomTag((short)0x18, (short)0x9465);
  public static final DicomTag tableXPositionToIsocenter = new DicomTag((short)0x18, (short)0x9466);
  public static final DicomTag tableYPositionToIsocenter = new DicomTag((short)0x18, (short)0x9467);
  public static final DicomTag tableZPositionToIsocenter = new DicomTag((short)0x18, (short)0x9468);
  public static final DicomTag tableHorizontalRotationAngle = new DicomTag((short)0x18, (short)0x9469);
  public static final DicomTag tableHeadTiltAngle = new DicomTag((short)0x18, (short)0x9470);
  public static final DicomTag tableCradleTiltAngle = new DicomTag((short)0x18, (short)0x9471);
  public static final DicomTag frameDisplayShutterSequence = new DicomTag((short)0x18, (short)0x9472);
  public static final DicomTag acquiredImageAreaDoseProduct = new DicomTag((short)0x18, (short)0x9473);
  public static final DicomTag cArmPositionerTabletopRelationship = new DicomTag((short)0x18, (short)0x9474);
  public static final DicomTag xRayGeometrySequence = new DicomTag((short)0x18, (short)0x9476);
  public static final DicomTag irradiationEventIdentificationSequence = new DicomTag((short)0x18, (short)0x9477);
  /**
   * 0xa001 = 40961, and 40961 - 65536 = -24575. Elements as high as 0xffff follow the same rule,
   * with 0xffff mapping to -1, as in the class comment.
   */
  public static final DicomTag contributingEquipmentSequence = new DicomTag((short)0x18, (short)0xa001);
  public static final DicomTag contributionDateTime = new DicomTag((short)0x18, (short)0xa002);
  public static final DicomTag contributionDescription = new DicomTag((short)0x18, (short)0xa003);

  // Tags in group 0x0020
  public static final DicomTag groupLength0020 = new DicomTag((short)0x20, (short)0x00);
  /**
   * DICOM study instance UID tag.
   */
  public static final DicomTag studyInstanceUid = new DicomTag((short)0x20, (short)0xd);
  public static final DicomTag seriesInstanceUid = new DicomTag((short)0x20, (short)0xe);
  /**
   * DICOM study ID tag.
   */
  public static final DicomTag studyId = new DicomTag((short)0x20, (short)0x10);
  public static final DicomTag seriesNumber = new DicomTag((short)0x20, (short)0x11);
  public static final DicomTag acquisitionNumber = new DicomTag((short)0x20, (short)0x12);
  public static final DicomTag instanceNumber = new DicomTag((short)0x20, (short)0x13);
  public static final DicomTag isotopeNumber = new DicomTag((short)0x20, (short)0x14);
  public static final DicomTag phaseNumber = new DicomTag((short)0x20, (short)0x15);
  public static final DicomTag intervalNumber = new DicomTag((short)0x20, (short)0x16);
  public static final DicomTag timeSlotNumber = new DicomTag((short)0x20, (short)0x17);
  /**
   * 0x18 is the element code 24 here, in group 32. This is not the same as group 0x0018 above: a
   * tag is identified by its group and element pair, never by either code alone.
   */
  public static final DicomTag angleNumber = new DicomTag((short)0x20, (short)0x18);

  // ---- tags (0020-0040) ----
  /**
   * The (20, 19) group tag.
   */
  public static final DicomTag itemNumber = new DicomTag((short) 0x0020, (short) 0x0019);
  /**
   * The (20, 20) group tag.
   */
  public static final DicomTag patientOrientation = new DicomTag((short) 0x0020, (short) 0x0020);
  /**
   * The (20, 22) group tag.
   */
  public static final DicomTag overlayNumber = new DicomTag((short) 0x0020, (short) 0x0022);
  /**
   * The (20, 24) group tag.
   */
  public static final DicomTag curveNumber = new DicomTag((short) 0x0020, (short) 0x0024);
  /**
   * The (20, 26) group tag.
   */
  public static final DicomTag lutNumber = new DicomTag((short) 0x0020, (short) 0x0026);
  /**
   * The (20, 30) group tag.
   */
  public static final DicomTag imagePosition = new DicomTag((short) 0x0020, (short) 0x0030);
  /**
   * The (20, 32) group tag.
   */
  public static final DicomTag imagePositionPatient = new DicomTag((short) 0x0020, (short) 0x0032);
  /**
   * The (20, 35) group tag.
   */
  public static final DicomTag imageOrientation = new DicomTag((short) 0x0020, (short) 0x0035);
  /**
   * The (20, 37) group tag.
   */
  public static final DicomTag imageOrientationPatient = new DicomTag((short) 0x0020, (short) 0x0037);
  /**
   * The (20, 50) group tag.
   */
  public static final DicomTag location = new DicomTag((short) 0x0020, (short) 0x0050);
  /**
   * The (20, 52) group tag.
   */
  public static final DicomTag frameOfReferenceUid = new DicomTag((short) 0x0020, (short) 0x0052);
  /**
   * The (20, 60) group tag.
   */
  public static final DicomTag laterality = new DicomTag((short) 0x0020, (short) 0x0060);
  /**
   * The (20, 62) group tag.
   */
  public static final DicomTag imageLaterality = new DicomTag((short) 0x0020, (short) 0x0062);
  /**
   * The (20, 70) group tag.
   */
  public static final DicomTag imageGeometryType = new DicomTag((short) 0x0020, (short) 0x0070);
  /**
   * The (20, 80) group tag.
   */
  public static final DicomTag maskingImage = new DicomTag((short) 0x0020, (short) 0x0080);
  /**
   * The (20, 100) group tag.
   */
  public static final DicomTag temporalPositionIdentifier = new DicomTag((short) 0x0020, (short) 0x0100);
  /**
   * The (20, 105) group tag.
   */
  public static final DicomTag numberOfTemporalPositions = new DicomTag((short) 0x0020, (short) 0x0105);
  /**
   * The (20, 110) group tag.
   */
  public static final DicomTag temporalResolution = new DicomTag((short) 0x0020, (short) 0x0110);
  /**
   * The (20, 200) group tag.
   */
  public static final DicomTag synchronizationFrameOfReferenceUid = new DicomTag((short) 0x0020, (short) 0x0200);
  /**
   * The (20, 1000) group tag.
   */
  public static final DicomTag seriesInStudy = new DicomTag((short) 0x0020, (short) 0x1000);
  /**
   * The (20, 1001) group tag.
   */
  public static final DicomTag acquisitionsInSeries = new DicomTag((short) 0x0020, (short) 0x1001);
  /**
   * The (20, 1002) group tag.
   */
  public static final DicomTag imagesInAcquisition = new DicomTag((short) 0x0020, (short) 0x1002);
  /**
   * The (20, 1003) group tag.
   */
  public static final DicomTag imagesInSeries = new DicomTag((short) 0x0020, (short) 0x1003);
  /**
   * The (20, 1004) group tag.
   */
  public static final DicomTag acquisitionsInStudy = new DicomTag((short) 0x0020, (short) 0x1004);
  /**
   * The (20, 1005) group tag.
   */
  public static final DicomTag imagesInStudy = new DicomTag((short) 0x0020, (short) 0x1005);
  /**
   * The (20, 1020) group tag.
   */
  public static final DicomTag reference = new DicomTag((short) 0x0020, (short) 0x1020);
  /**
   * The (20, 1040) group tag.
   */
  public static final DicomTag positionReferenceIndicator = new DicomTag((short) 0x0020, (short) 0x1040);
  /**
   * The (20, 1041) group tag.
   */
  public static final DicomTag sliceLocation = new DicomTag((short) 0x0020, (short) 0x1041);
  /**
   * The (20, 1070) group tag.
   */
  public static final DicomTag otherStudyNumbers = new DicomTag((short) 0x0020, (short) 0x1070);
  /**
   * The (20, 1200) group tag.
   */
  public static final DicomTag numberOfPatientRelatedStudies = new DicomTag((short) 0x0020, (short) 0x1200);
  /**
   * The (20, 1202) group tag.
   */
  public static final DicomTag numberOfPatientRelatedSeries = new DicomTag((short) 0x0020, (short) 0x1202);
  /**
   * The (20, 1204) group tag.
   */
  public static final DicomTag numberOfPatientRelatedInstances = new DicomTag((short) 0x0020, (short) 0x1204);
  /**
   * The (20, 1206) group tag.
   */
  public static final DicomTag numberOfStudyRelatedSeries = new DicomTag((short) 0x0020, (short) 0x1206);
  /**
   * The (20, 1208) group tag.
   */
  public static final DicomTag numberOfStudyRelatedInstances = new DicomTag((short) 0x0020, (short) 0x1208);
  /**
   * The (20, 1209) group tag.
   */
  public static final DicomTag numberOfSeriesRelatedInstances = new DicomTag((short) 0x0020, (short) 0x1209);
  /**
   * The (20, 3100) group tag.
   */
  public static final DicomTag sourceImageIds = new DicomTag((short) 0x0020, (short) 0x3100);
  /**
   * The (20, 3401) group tag.
   */
  public static final DicomTag modifyingDeviceId = new DicomTag((short) 0x0020, (short) 0x3401);
  /**
   * The (20, 3402) group tag.
   */
  public static final DicomTag modifiedImageId = new DicomTag((short) 0x0020, (short) 0x3402);
  /**
   * The (20, 3403) group tag.
   */
  public static final DicomTag modifiedImageDate = new DicomTag((short) 0x0020, (short) 0x3403);
  /**
   * The (20, 3404) group tag.
   */
  public static final DicomTag modifyingDeviceManufacturer = new DicomTag((short) 0x0020, (short) 0x3404);
  /**
   * The (20, 3405) group tag.
   */
  public static final DicomTag modifiedImageTime = new DicomTag((short) 0x0020, (short) 0x3405);
  /**
   * The (20, 3406) group tag.
   */
  public static final DicomTag modifiedImageDescription = new DicomTag((short) 0x0020, (short) 0x3406);
  /**
   * The (20, 4000) group tag.
   */
  public static final DicomTag imageComments = new DicomTag((short) 0x0020, (short) 0x4000);
  /**
   * The (20, 5000) group tag.
   */
  public static final DicomTag originalImageIdentification = new DicomTag((short) 0x0020, (short) 0x5000);
  /**
   * The (20, 5002) group tag.
   */
  public static final DicomTag originalImageIdentificationNomenclature = new DicomTag((short) 0x0020, (short) 0x5002);
  /**
   * The (20, 9056) group tag.
   */
  public static final DicomTag stackId = new DicomTag((short) 0x0020, (short) 0x9056);
  /**
   * The (20, 9057) group tag.
   */
  public static final DicomTag inStackPositionNumber = new DicomTag((short) 0x0020, (short) 0x9057);
  /**
   * The (20, 9071) group tag.
   */
  public static final DicomTag frameAnatomySequence = new DicomTag((short) 0x0020, (short) 0x9071);
  /**
   * The (20, 9072) group tag.
   */
  public static final DicomTag frameLaterality = new DicomTag((short) 0x0020, (short) 0x9072);
  /**
   * The (20, 9111) group tag.
   */
  public static final DicomTag frameContentSequence = new DicomTag((short) 0x0020, (short) 0x9111);
  /**
   * The (20, 9113) group tag.
   */
  public static final DicomTag planePositionSequence = new DicomTag((short) 0x0020, (short) 0x9113);
  /**
   * The (20, 9116) group tag.
   */
  public static final DicomTag planeOrientationSequence = new DicomTag((short) 0x0020, (short) 0x9116);
  /**
   * The (20, 9128) group tag.
   */
  public static final DicomTag temporalPositionIndex = new DicomTag((short) 0x0020, (short) 0x9128);
  /**
   * The (20, 9153) group tag.
   */
  public static final DicomTag nominalCardiacTriggerDelayTime = new DicomTag((short) 0x0020, (short) 0x9153);
  /**
   * The (20, 9156) group tag.
   */
  public static final DicomTag frameAcquisitionNumber = new DicomTag((short) 0x0020, (short) 0x9156);
  /**
   * The (20, 9157) group tag.
   */
  public static final DicomTag dimensionIndexValues = new DicomTag((short) 0x0020, (short) 0x9157);
  /**
   * The (20, 9158) group tag.
   */
  public static final DicomTag frameComments = new DicomTag((short) 0x0020, (short) 0x9158);
  /**
   * The (20, 9161) group tag.
   */
  public static final DicomTag concatenationUid = new DicomTag((short) 0x0020, (short) 0x9161);
  /**
   * The (20, 9162) group tag.
   */
  public static final DicomTag inConcatenationNumber = new DicomTag((short) 0x0020, (short) 0x9162);
  /**
   * The (20, 9163) group tag.
   */
  public static final DicomTag inConcatenationTotalNumber = new DicomTag((short) 0x0020, (short) 0x9163);
  /**
   * The (20, 9164) group tag.
   */
  public static final DicomTag dimensionOrganizationUid = new DicomTag((short) 0x0020, (short) 0x9164);
  /**
   * The (20, 9165) group tag.
   */
  public static final DicomTag dimensionIndexPointer = new DicomTag((short) 0x0020, (short) 0x9165);
  /**
   * The (20, 9167) group tag.
   */
  public static final DicomTag functionalGroupPointer = new DicomTag((short) 0x0020, (short) 0x9167);
  /**
   * The (20, 9213) group tag.
   */
  public static final DicomTag dimensionIndexPrivateCreator = new DicomTag((short) 0x0020, (short) 0x9213);
  /**
   * The (20, 9221) group tag.
   */
  public static final DicomTag dimensionOrganizationSequence = new DicomTag((short) 0x0020, (short) 0x9221);
  /**
   * The (20, 9222) group tag.
   */
  public static final DicomTag dimensionIndexSequence = new DicomTag((short) 0x0020, (short) 0x9222);
  /**
   * The (20, 9228) group tag.
   */
  public static final DicomTag concatenationFrameOffsetNumber = new DicomTag((short) 0x0020, (short) 0x9228);
  /**
   * The (20, 9238) group tag.
   */
  public static final DicomTag functionalGroupPrivateCreator = new DicomTag((short) 0x0020, (short) 0x9238);
  /**
   * The (20, 9251) group tag.
   */
  public static final DicomTag rrIntervalTimeNominal = new DicomTag((short) 0x0020, (short) 0x9251);
  /**
   * The (20, 9253) group tag.
   */
  public static final DicomTag respiratorySynchronizationSequence = new DicomTag((short) 0x0020, (short) 0x9253);
  /**
   * The (20, 9254) group tag.
   */
  public static final DicomTag respiratoryIntervalTime = new DicomTag((short) 0x0020, (short) 0x9254);
  /**
   * The (20, 9255) group tag.
   */
  public static final DicomTag nominalRespiratoryTriggerDelayTime = new DicomTag((short) 0x0020, (short) 0x9255);
  /**
   * The (20, 9256) group tag.
   */
  public static final DicomTag respiratoryTriggerDelayThreshold = new DicomTag((short) 0x0020, (short) 0x9256);
  /**
   * The (20, 9421) group tag.
   */
  public static final DicomTag dimensionDescriptionLabel = new DicomTag((short) 0x0020, (short) 0x9421);
  /**
   * The (20, 9450) group tag.
   */
  public static final DicomTag patientOrientationInFrameSequence = new DicomTag((short) 0x0020, (short) 0x9450);
  /**
   * The (20, 9453) group tag.
   */
  public static final DicomTag frameLabel = new DicomTag((short) 0x0020, (short) 0x9453);
  /**
   * The (22, 0) group tag.
   */
  public static final DicomTag groupLength0022 = new DicomTag((short) 0x0022, (short) 0x0000);
  /**
   * The (22, 1) group tag.
   */
  public static final DicomTag lightPathFilterPassThroughWavelength = new DicomTag((short) 0x0022, (short) 0x0001);
  /**
   * The (22, 2) group tag.
   */
  public static final DicomTag lightPathFilterPassBand = new DicomTag((short) 0x0022, (short) 0x0002);
  /**
   * The (22, 3) group tag.
   */
  public static final DicomTag imagePathFilterPassThroughWavelength = new DicomTag((short) 0x0022, (short) 0x0003);
  /**
   * The (22, 4) group tag.
   */
  public static final DicomTag imagePathFilterPassBand = new DicomTag((short) 0x0022, (short) 0x0004);
  /**
   * The (22, 5) group tag.
   */
  public static final DicomTag patientEyeMovementCommanded = new DicomTag((short) 0x0022, (short) 0x0005);
  /**
   * The (22, 6) group tag.
   */
  public static final DicomTag patientEyeMovementCommandCodeSequence = new DicomTag((short) 0x0022, (short) 0x0006);
  /**
   * The (22, 7) group tag.
   */
  public static final DicomTag sphericalLensPower = new DicomTag((short) 0x0022, (short) 0x0007);
  /**
   * The (22, 8) group tag.
   */
  public static final DicomTag cylinderLensPower = new DicomTag((short) 0x0022, (short) 0x0008);
  /**
   * The (22, 9) group tag.
   */
  public static final DicomTag cylinderAxis = new DicomTag((short) 0x0022, (short) 0x0009);
  /**
   * The (22, a) group tag.
   */
  public static final DicomTag emmetropicMagnification = new DicomTag((short) 0x0022, (short) 0x000a);
  /**
   * The (22, b) group tag.
   */
  public static final DicomTag intraOcularPressure = new DicomTag((short) 0x0022, (short) 0x000b);
  /**
   * The (22, c) group tag.
   */
  public static final DicomTag horizontalFieldOfView = new DicomTag((short) 0x0022, (short) 0x000c);
  /**
   * The (22, d) group tag.
   */
  public static final DicomTag pupilDilated = new DicomTag((short) 0x0022, (short) 0x000d);
  /**
   * The (22, e) group tag.
   */
  public static final DicomTag degreeOfDilation = new DicomTag((short) 0x0022, (short) 0x000e);
  /**
   * The (22, 10) group tag.
   */
  public static final DicomTag stereoBaselineAngle = new DicomTag((short) 0x0022, (short) 0x0010);
  /**
   * The (22, 11) group tag.
   */
  public static final DicomTag stereoBaselineDisplacement = new DicomTag((short) 0x0022, (short) 0x0011);
  /**
   * The (22, 12) group tag.
   */
  public static final DicomTag stereoHorizontalPixelOffset = new DicomTag((short) 0x0022, (short) 0x0012);
  /**
   * The (22, 13) group tag.
   */
  public static final DicomTag stereoVerticalPixelOffset = new DicomTag((short) 0x0022, (short) 0x0013);
  /**
   * The (22, 14) group tag.
   */
  public static final DicomTag stereoRotation = new DicomTag((short) 0x0022, (short) 0x0014);
  /**
   * The (22, 15) group tag.
   */
  public static final DicomTag acquisitionDeviceTypeCodeSequence = new DicomTag((short) 0x0022, (short) 0x0015);
  /**
   * The (22, 16) group tag.
   */
  public static final DicomTag illuminationTypeCodeSequence = new DicomTag((short) 0x0022, (short) 0x0016);
  /**
   * The (22, 17) group tag.
   */
  public static final DicomTag lightPathFilterTypeStackCodeSequence = new DicomTag((short) 0x0022, (short) 0x0017);
  /**
   * The (22, 18) group tag.
   */
  public static final DicomTag imagePathFilterTypeStackCodeSequence = new DicomTag((short) 0x0022, (short) 0x0018);
  /**
   * The (22, 19) group tag.
   */
  public static final DicomTag lensesCodeSequence = new DicomTag((short) 0x0022, (short) 0x0019);
  /**
   * The (22, 1a) group tag.
   */
  public static final DicomTag channelDescriptionCodeSequence = new DicomTag((short) 0x0022, (short) 0x001a);
  /**
   * The (22, 1b) group tag.
   */
  public static final DicomTag refractiveStateSequence = new DicomTag((short) 0x0022, (short) 0x001b);
  /**
   * The (22, 1c) group tag.
   */
  public static final DicomTag mydriaticAgentCodeSequence = new DicomTag((short) 0x0022, (short) 0x001c);
  /**
   * The (22, 1d) group tag.
   */
  public static final DicomTag relativeImagePositionCodeSequence = new DicomTag((short) 0x0022, (short) 0x001d);
  /**
   * The (22, 20) group tag.
   */
  public static final DicomTag stereoPairsSequence = new DicomTag((short) 0x0022, (short) 0x0020);
  /**
   * The (22, 21) group tag.
   */
  public static final DicomTag leftImageSequence = new DicomTag((short) 0x0022, (short) 0x0021);
  /**
   * The (22, 22) group tag.
   */
  public static final DicomTag rightImageSequence = new DicomTag((short) 0x0022, (short) 0x0022);
  /**
   * The (28, 0) group tag.
   */
  public static final DicomTag groupLength0028 = new DicomTag((short) 0x0028, (short) 0x0000);
  /**
   * The (28, 2) group tag.
   */
  public static final DicomTag samplesPerPixel = new DicomTag((short) 0x0028, (short) 0x0002);
  /**
   * The (28, 3) group tag.
   */
  public static final DicomTag samplesPerPixelUsed = new DicomTag((short) 0x0028, (short) 0x0003);
  /**
   * The (28, 4) group tag.
   */
  public static final DicomTag photometricInterpretation = new DicomTag((short) 0x0028, (short) 0x0004);
  /**
   * The (28, 5) group tag.
   */
  public static final DicomTag imageDimensions = new DicomTag((short) 0x0028, (short) 0x0005);
  /**
   * The (28, 6) group tag.
   */
  public static final DicomTag planarConfiguration = new DicomTag((short) 0x0028, (short) 0x0006);
  /**
   * The (28, 8) group tag.
   */
  public static final DicomTag numberOfFrames = new DicomTag((short) 0x0028, (short) 0x0008);
  /**
   * The (28, 9) group tag.
   */
  public static final DicomTag frameIncrementPointer = new DicomTag((short) 0x0028, (short) 0x0009);
  /**
   * The (28, a) group tag.
   */
  public static final DicomTag frameDimensionPointer = new DicomTag((short) 0x0028, (short) 0x000a);
  /**
   * The (28, 10) group tag.
   */
  public static final DicomTag rows = new DicomTag((short) 0x0028, (short) 0x0010);
  /**
   * The (28, 11) group tag.
   */
  public static final DicomTag columns = new DicomTag((short) 0x0028, (short) 0x0011);
  /**
   * The (28, 12) group tag.
   */
  public static final DicomTag planes = new DicomTag((short) 0x0028, (short) 0x0012);
  /**
   * The (28, 14) group tag.
   */
  public static final DicomTag ultrasoundColorDataPresent = new DicomTag((short) 0x0028, (short) 0x0014);
  /**
   * The (28, 30) group tag.
   */
  public static final DicomTag pixelSpacing = new DicomTag((short) 0x0028, (short) 0x0030);
  /**
   * The (28, 31) group tag.
   */
  public static final DicomTag zoomFactor = new DicomTag((short) 0x0028, (short) 0x0031);
  /**
   * The (28, 32) group tag.
   */
  public static final DicomTag zoomCenter = new DicomTag((short) 0x0028, (short) 0x0032);
  /**
   * The (28, 34) group tag.
   */
  public static final DicomTag pixelAspectRatio = new DicomTag((short) 0x0028, (short) 0x0034);
  /**
   * The (28, 40) group tag.
   */
  public static final DicomTag imageFormat = new DicomTag((short) 0x0028, (short) 0x0040);
  /**
   * The (28, 50) group tag.
   */
  public static final DicomTag manipulatedImage = new DicomTag((short) 0x0028, (short) 0x0050);
  /**
   * The (28, 51) group tag.
   */
  public static final DicomTag correctedImage = new DicomTag((short) 0x0028, (short) 0x0051);
  /**
   * The (28, 5f) group tag.
   */
  public static final DicomTag compressionRecognitionCode = new DicomTag((short) 0x0028, (short) 0x005f);
  /**
   * The (28, 60) group tag.
   */
  public static final DicomTag compressionCode = new DicomTag((short) 0x0028, (short) 0x0060);
  /**
   * The (28, 61) group tag.
   */
  public static final DicomTag compressionOriginator = new DicomTag((short) 0x0028, (short) 0x0061);
  /**
   * The (28, 62) group tag.
   */
  public static final DicomTag compressionLabel = new DicomTag((short) 0x0028, (short) 0x0062);
  /**
   * The (28, 63) group tag.
   */
  public static final DicomTag compressionDescription = new DicomTag((short) 0x0028, (short) 0x0063);
  /**
   * The (28, 65) group tag.
   */
  public static final DicomTag compressionSequence = new DicomTag((short) 0x0028, (short) 0x0065);
  /**
   * The (28, 66) group tag.
   */
  public static final DicomTag compressionStepPointers = new DicomTag((short) 0x0028, (short) 0x0066);
  /**
   * The (28, 68) group tag.
   */
  public static final DicomTag repeatInterval = new DicomTag((short) 0x0028, (short) 0x0068);
  /**
   * The (28, 69) group tag.
   */
  public static final DicomTag bitsGrouped = new DicomTag((short) 0x0028, (short) 0x0069);
  /**
   * The (28, 70) group tag.
   */
  public static final DicomTag perimeterTable = new DicomTag((short) 0x0028, (short) 0x0070);
  /**
   * The (28, 71) group tag.
   */
  public static final DicomTag perimeterValue = new DicomTag((short) 0x0028, (short) 0x0071);
  /**
   * The (28, 80) group tag.
   */
  public static final DicomTag predictorRows = new DicomTag((short) 0x0028, (short) 0x0080);
  /**
   * The (28, 81) group tag.
   */
  public static final DicomTag predictorColumns = new DicomTag((short) 0x0028, (short) 0x0081);
  /**
   * The (28, 82) group tag.
   */
  public static final DicomTag predictorConstants = new DicomTag((short) 0x0028, (short) 0x0082);
  /**
   * The (28, 90) group tag.
   */
  public static final DicomTag blockedPixels = new DicomTag((short) 0x0028, (short) 0x0090);
  /**
   * The (28, 91) group tag.
   */
  public static final DicomTag blockRows = new DicomTag((short) 0x0028, (short) 0x0091);
  /**
   * The (28, 92) group tag.
   */
  public static final DicomTag blockColumns = new DicomTag((short) 0x0028, (short) 0x0092);
  /**
   * The (28, 93) group tag.
   */
  public static final DicomTag rowOverlap = new DicomTag((short) 0x0028, (short) 0x0093);
  /**
   * The (28, 94) group tag.
   */
  public static final DicomTag columnOverlap = new DicomTag((short) 0x0028, (short) 0x0094);
  /**
   * The (28, 100) group tag.
   */
  public static final DicomTag bitsAllocated = new DicomTag((short) 0x0028, (short) 0x0100);
  /**
   * The (28, 101) group tag.
   */
  public static final DicomTag bitsStored = new DicomTag((short) 0x0028, (short) 0x0101);
  /**
   * The (28, 102) group tag.
   */
  public static final DicomTag highBit = new DicomTag((short) 0x0028, (short) 0x0102);
  /**
   * The (28, 103) group tag.
   */
  public static final DicomTag pixelRepresentation = new DicomTag((short) 0x0028, (short) 0x0103);
  /**
   * The (28, 104) group tag.
   */
  public static final DicomTag smallestValidPixelValue = new DicomTag((short) 0x0028, (short) 0x0104);
  /**
   * The (28, 105) group tag.
   */
  public static final DicomTag largestValidPixelValue = new DicomTag((short) 0x0028, (short) 0x0105);
  /**
   * The (28, 106) group tag.
   */
  public static final DicomTag smallestImagePixelValue = new DicomTag((short) 0x0028, (short) 0x0106);
  /**
   * The (28, 107) group tag.
   */
  public static final DicomTag largestImagePixelValue = new DicomTag((short) 0x0028, (short) 0x0107);
  /**
   * The (28, 108) group tag.
   */
  public static final DicomTag smallestPixelValueInSeries = new DicomTag((short) 0x0028, (short) 0x0108);
  /**
   * The (28, 109) group tag.
   */
  public static final DicomTag largestPixelValueInSeries = new DicomTag((short) 0x0028, (short) 0x0109);
  /**
   * The (28, 110) group tag.
   */
  public static final DicomTag smallestImagePixelValueInPlane = new DicomTag((short) 0x0028, (short) 0x0110);
  /**
   * The (28, 111) group tag.
   */
  public static final DicomTag largestImagePixelValueInPlane = new DicomTag((short) 0x0028, (short) 0x0111);
  /**
   * The (28, 120) group tag.
   */
  public static final DicomTag pixelPaddingValue = new DicomTag((short) 0x0028, (short) 0x0120);
  /**
   * The (28, 200) group tag.
   */
  public static final DicomTag imageLocation = new DicomTag((short) 0x0028, (short) 0x0200);
  /**
   * The (28, 300) group tag.
   */
  public static final DicomTag qualityControlImage = new DicomTag((short) 0x0028, (short) 0x0300);
  /**
   * The (28, 301) group tag.
   */
  public static final DicomTag burnedInAnnotation = new DicomTag((short) 0x0028, (short) 0x0301);
  /**
   * The (28, 402) group tag.
   */
  public static final DicomTag numberOfTransformSteps = new DicomTag((short) 0x0028, (short) 0x0402);
  /**
   * The (28, 404) group tag.
   */
  public static final DicomTag detailsOfCoefficients = new DicomTag((short) 0x0028, (short) 0x0404);
  /**
   * The (28, 1040) group tag.
   */
  public static final DicomTag pixelIntensityRelationship = new DicomTag((short) 0x0028, (short) 0x1040);
  /**
   * The (28, 1041) group tag.
   */
  public static final DicomTag pixelIntensityRelationshipSign = new DicomTag((short) 0x0028, (short) 0x1041);
  /**
   * The (28, 1050) group tag.
   */
  public static final DicomTag windowCenter = new DicomTag((short) 0x0028, (short) 0x1050);
  /**
   * The (28, 1051) group tag.
   */
  public static final DicomTag windowWidth = new DicomTag((short) 0x0028, (short) 0x1051);
  /**
   * The (28, 1052) group tag.
   */
  public static final DicomTag rescaleIntercept = new DicomTag((short) 0x0028, (short) 0x1052);
  /**
   * The (28, 1053) group tag.
   */
  public static final DicomTag rescaleSlope = new DicomTag((short) 0x0028, (short) 0x1053);
  /**
   * The (28, 1054) group tag.
   */
  public static final DicomTag rescaleType = new DicomTag((short) 0x0028, (short) 0x1054);
  /**
   * The (28, 1055) group tag.
   */
  public static final DicomTag windowCenterWidthExplanation = new DicomTag((short) 0x0028, (short) 0x1055);
  /**
   * The (28, 1056) group tag.
   */
  public static final DicomTag voilutFunction = new DicomTag((short) 0x0028, (short) 0x1056);
  /**
   * The (28, 1080) group tag.
   */
  public static final DicomTag grayScale = new DicomTag((short) 0x0028, (short) 0x1080);
  /**
   * The (28, 1090) group tag.
   */
  public static final DicomTag recommendedViewingMode = new DicomTag((short) 0x0028, (short) 0x1090);
  /**
   * The (28, 1100) group tag.
   */
  public static final DicomTag grayLookupTableDescriptor = new DicomTag((short) 0x0028, (short) 0x1100);
  /**
   * The (28, 1101) group tag.
   */
  public static final DicomTag redPaletteColorLookupTableDescriptor = new DicomTag((short) 0x0028, (short) 0x1101);
  /**
   * The (28, 1102) group tag.
   */
  public static final DicomTag greenPaletteColorLookupTableDescriptor = new DicomTag((short) 0x0028, (short) 0x1102);
  /**
   * The (28, 1103) group tag.
   */
  public static final DicomTag bluePaletteColorLookupTableDescriptor = new DicomTag((short) 0x0028, (short) 0x1103);
  /**
   * The (28, 1200) group tag.
   */
  public static final DicomTag grayLookupTableData = new DicomTag((short) 0x0028, (short) 0x1200);
  /**
   * The (28, 1201) group tag.
   */
  public static final DicomTag redPaletteColorLookupTableData = new DicomTag((short) 0x0028, (short) 0x1201);
  /**
   * The (28, 1202) group tag.
   */
  public static final DicomTag greenPaletteColorLookupTableData = new DicomTag((short) 0x0028, (short) 0x1202);
  /**
   * The (28, 1203) group tag.
   */
  public static final DicomTag bluePaletteColorLookupTableData = new DicomTag((short) 0x0028, (short) 0x1203);
  /**
   * The (28, 1221) group tag.
   */
  public static final DicomTag segmentedRedPaletteColorLookupTableData = new DicomTag((short) 0x0028, (short) 0x1221);
  /**
   * The (28, 1222) group tag.
   */
  public static final DicomTag segmentedGreenPaletteColorLookupTableData = new DicomTag((short) 0x0028, (short) 0x1222);
  /**
   * The (28, 1223) group tag.
   */
  public static final DicomTag segmentedBluePaletteColorLookupTableData = new DicomTag((short) 0x0028, (short) 0x1223);
  /**
   * The (28, 1300) group tag.
   */
  public static final DicomTag breastImplantPresent = new DicomTag((short) 0x0028, (short) 0x1300);
  /**
   * The (28, 1350) group tag.
   */
  public static final DicomTag partialView = new DicomTag((short) 0x0028, (short) 0x1350);
  /**
   * The (28, 1351) group tag.
   */
  public static final DicomTag partialViewDescription = new DicomTag((short) 0x0028, (short) 0x1351);
  /**
   * The (28, 1352) group tag.
   */
  public static final DicomTag partialViewCodeSequence = new DicomTag((short) 0x0028, (short) 0x1352);
  /**
   * The (28, 135a) group tag.
   */
  public static final DicomTag spatialLocationsPreserved = new DicomTag((short) 0x0028, (short) 0x135a);
  /**
   * The (28, 2000) group tag.
   */
  public static final DicomTag iccProfile = new DicomTag((short) 0x0028, (short) 0x2000);
  /**
   * The (28, 2110) group tag.
   */
  public static final DicomTag lossyImageCompression = new DicomTag((short) 0x0028, (short) 0x2110);
  /**
   * The (28, 2112) group tag.
   */
  public static final DicomTag lossyImageCompressionRatio = new DicomTag((short) 0x0028, (short) 0x2112);
  /**
   * The (28, 2114) group tag.
   */
  public static final DicomTag lossyImageCompressionMethod = new DicomTag((short) 0x0028, (short) 0x2114);
  /**
   * The (28, 3000) group tag.
   */
  public static final DicomTag modalityLutSequence = new DicomTag((short) 0x0028, (short) 0x3000);
  /**
   * The (28, 3002) group tag.
   */
  public static final DicomTag lutDescriptor = new DicomTag((short) 0x0028, (short) 0x3002);
  /**
   * The (28, 3003) group tag.
   */
  public static final DicomTag lutExplanation = new DicomTag((short) 0x0028, (short) 0x3003);
  /**
   * The (28, 3004) group tag.
   */
  public static final DicomTag modalityLutType = new DicomTag((short) 0x0028, (short) 0x3004);
  /**
   * The (28, 3006) group tag.
   */
  public static final DicomTag lutData = new DicomTag((short) 0x0028, (short) 0x3006);
  /**
   * The (28, 3010) group tag.
   */
  public static final DicomTag voilutSequence = new DicomTag((short) 0x0028, (short) 0x3010);
  /**
   * The (28, 3110) group tag.
   */
  public static final DicomTag softcopyVoilutSequence = new DicomTag((short) 0x0028, (short) 0x3110);
  /**
   * The (28, 4000) group tag.
   */
  public static final DicomTag imagePresentationComments = new DicomTag((short) 0x0028, (short) 0x4000);
  /**
   * The (28, 5000) group tag.
   */
  public static final DicomTag biPlaneAcquisitionSequence = new DicomTag((short) 0x0028, (short) 0x5000);
  /**
   * The (28, 6010) group tag.
   */
  public static final DicomTag representativeFrameNumber = new DicomTag((short) 0x0028, (short) 0x6010);
  /**
   * The (28, 6020) group tag.
   */
  public static final DicomTag frameNumbersOfInterest = new DicomTag((short) 0x0028, (short) 0x6020);
  /**
   * The (28, 6022) group tag.
   */
  public static final DicomTag frameOfInterestDescription = new DicomTag((short) 0x0028, (short) 0x6022);
  /**
   * The (28, 6023) group tag.
   */
  public static final DicomTag frameOfInterestType = new DicomTag((short) 0x0028, (short) 0x6023);
  /**
   * The (28, 6030) group tag.
   */
  public static final DicomTag maskPointers = new DicomTag((short) 0x0028, (short) 0x6030);
  /**
   * The (28, 6040) group tag.
   */
  public static final DicomTag rWavePointer = new DicomTag((short) 0x0028, (short) 0x6040);
  /**
   * The (28, 6100) group tag.
   */
  public static final DicomTag maskSubtractionSequence = new DicomTag((short) 0x0028, (short) 0x6100);
  /**
   * The (28, 6101) group tag.
   */
  public static final DicomTag maskOperation = new DicomTag((short) 0x0028, (short) 0x6101);
  /**
   * The (28, 6102) group tag.
   */
  public static final DicomTag applicableFrameRange = new DicomTag((short) 0x0028, (short) 0x6102);
  /**
   * The (28, 6110) group tag.
   */
  public static final DicomTag maskFrameNumbers = new DicomTag((short) 0x0028, (short) 0x6110);
  /**
   * The (28, 6112) group tag.
   */
  public static final DicomTag contrastFrameAveraging = new DicomTag((short) 0x0028, (short) 0x6112);
  /**
   * The (28, 6114) group tag.
   */
  public static final DicomTag maskSubPixelShift = new DicomTag((short) 0x0028, (short) 0x6114);
  /**
   * The (28, 6120) group tag.
   */
  public static final DicomTag tidOffset = new DicomTag((short) 0x0028, (short) 0x6120);
  /**
   * The (28, 6190) group tag.
   */
  public static final DicomTag maskOperationExplanation = new DicomTag((short) 0x0028, (short) 0x6190);
  /**
   * The (28, 7fe0) group tag.
   */
  public static final DicomTag pixelDataProviderUrl = new DicomTag((short) 0x0028, (short) 0x7fe0);
  /**
   * The (28, 9001) group tag.
   */
  public static final DicomTag dataPointRows = new DicomTag((short) 0x0028, (short) 0x9001);
  /**
   * The (28, 9002) group tag.
   */
  public static final DicomTag dataPointColumns = new DicomTag((short) 0x0028, (short) 0x9002);
  /**
   * The (28, 9003) group tag.
   */
  public static final DicomTag signalDomainColumns = new DicomTag((short) 0x0028, (short) 0x9003);
  /**
   * The (28, 9099) group tag.
   */
  public static final DicomTag largestMonochromePixelValue = new DicomTag((short) 0x0028, (short) 0x9099);
  /**
   * The (28, 9108) group tag.
   */
  public static final DicomTag dataRepresentation = new DicomTag((short) 0x0028, (short) 0x9108);
  /**
   * The (28, 9110) group tag.
   */
  public static final DicomTag pixelMeasuresSequence = new DicomTag((short) 0x0028, (short) 0x9110);
  /**
   * The (28, 9132) group tag.
   */
  public static final DicomTag frameVoilutSequence = new DicomTag((short) 0x0028, (short) 0x9132);
  /**
   * The (28, 9145) group tag.
   */
  public static final DicomTag pixelValueTransformationSequence = new DicomTag((short) 0x0028, (short) 0x9145);
  /**
   * The (28, 9235) group tag.
   */
  public static final DicomTag signalDomainRows = new DicomTag((short) 0x0028, (short) 0x9235);
  /**
   * The (28, 9411) group tag.
   */
  public static final DicomTag displayFilterPercentage = new DicomTag((short) 0x0028, (short) 0x9411);
  /**
   * The (28, 9415) group tag.
   */
  public static final DicomTag framePixelShiftSequence = new DicomTag((short) 0x0028, (short) 0x9415);
  /**
   * The (28, 9416) group tag.
   */
  public static final DicomTag subtractionItemId = new DicomTag((short) 0x0028, (short) 0x9416);
  /**
   * The (28, 9422) group tag.
   */
  public static final DicomTag pixelIntensityRelationshipLutSequence = new DicomTag((short) 0x0028, (short) 0x9422);
  /**
   * The (28, 9443) group tag.
   */
  public static final DicomTag framePixelDataPropertiesSequence = new DicomTag((short) 0x0028, (short) 0x9443);
  /**
   * The (28, 9444) group tag.
   */
  public static final DicomTag geometricalProperties = new DicomTag((short) 0x0028, (short) 0x9444);
  /**
   * The (28, 9445) group tag.
   */
  public static final DicomTag geometricMaximumDistortion = new DicomTag((short) 0x0028, (short) 0x9445);
  /**
   * The (28, 9446) group tag.
   */
  public static final DicomTag imageProcessingApplied = new DicomTag((short) 0x0028, (short) 0x9446);
  /**
   * The (28, 9454) group tag.
   */
  public static final DicomTag maskSelectionMode = new DicomTag((short) 0x0028, (short) 0x9454);
  /**
   * The (28, 9475) group tag.
   */
  public static final DicomTag Tag_G40_EN27531 = new DicomTag((short) 0x0028, (short) 0x9475);
  /**
   * The (32, 0) group tag.
   */
  public static final DicomTag groupLength0032 = new DicomTag((short) 0x0032, (short) 0x0000);
  /**
   * The (32, a) group tag.
   */
  public static final DicomTag studyStatusId = new DicomTag((short) 0x0032, (short) 0x000a);
  /**
   * The (32, c) group tag.
   */
  public static final DicomTag studyPriorityId = new DicomTag((short) 0x0032, (short) 0x000c);
  /**
   * The (32, 12) group tag.
   */
  public static final DicomTag studyIdIssuer = new DicomTag((short) 0x0032, (short) 0x0012);
  /**
   * The (32, 32) group tag.
   */
  public static final DicomTag studyVerifiedDate = new DicomTag((short) 0x0032, (short) 0x0032);
  /**
   * The (32, 33) group tag.
   */
  public static final DicomTag studyVerifiedTime = new DicomTag((short) 0x0032, (short) 0x0033);
  /**
   * The (32, 34) group tag.
   */
  public static final DicomTag studyReadDate = new DicomTag((short) 0x0032, (short) 0x0034);
  /**
   * The (32, 35) group tag.
   */
  public static final DicomTag studyReadTime = new DicomTag((short) 0x0032, (short) 0x0035);
  /**
   * The (32, 1000) group tag.
   */
  public static final DicomTag scheduledStudyStartDate = new DicomTag((short) 0x0032, (short) 0x1000);
  /**
   * The (32, 1001) group tag.
   */
  public static final DicomTag scheduledStudyStartTime = new DicomTag((short) 0x0032, (short) 0x1001);
  /**
   * The (32, 1010) group tag.
   */
  public static final DicomTag scheduledStudyStopDate = new DicomTag((short) 0x0032, (short) 0x1010);
  /**
   * The (32, 1011) group tag.
   */
  public static final DicomTag scheduledStudyStopTime = new DicomTag((short) 0x0032, (short) 0x1011);
  /**
   * The (32, 1020) group tag.
   */
  public static final DicomTag scheduledStudyLocation = new DicomTag((short) 0x0032, (short) 0x1020);
  /**
   * The (32, 1021) group tag.
   */
  public static final DicomTag scheduledStudyLocationAeTitle = new DicomTag((short) 0x0032, (short) 0x1021);
  /**
   * The (32, 1030) group tag.
   */
  public static final DicomTag reasonForStudy = new DicomTag((short) 0x0032, (short) 0x1030);
  /**
   * The (32, 1032) group tag.
   */
  public static final DicomTag requestingPhysician = new DicomTag((short) 0x0032, (short) 0x1032);
  /**
   * The (32, 1033) group tag.
   */
  public static final DicomTag requestingService = new DicomTag((short) 0x0032, (short) 0x1033);
  /**
   * The (32, 1040) group tag.
   */
  public static final DicomTag studyArrivalDate = new DicomTag((short) 0x0032, (short) 0x1040);
  /**
   * The (32, 1041) group tag.
   */
  public static final DicomTag studyArrivalTime = new DicomTag((short) 0x0032, (short) 0x1041);
  /**
   * The (32, 1050) group tag.
   */
  public static final DicomTag studyCompletionDate = new DicomTag((short) 0x0032, (short) 0x1050);
  /**
   * The (32, 1051) group tag.
   */
  public static final DicomTag studyCompletionTime = new DicomTag((short) 0x0032, (short) 0x1051);
  /**
   * The (32, 1055) group tag.
   */
  public static final DicomTag studyComponentStatusId = new DicomTag((short) 0x0032, (short) 0x1055);
  /**
   * The (32, 1060) group tag.
   */
  public static final DicomTag requestedProcedureDescription = new DicomTag((short) 0x0032, (short) 0x1060);
  /**
   * The (32, 1064) group tag.
   */
  public static final DicomTag requestedProcedureCodeSequence = new DicomTag((short) 0x0032, (short) 0x1064);
  /**
   * The (32, 1070) group tag.
   */
  public static final DicomTag requestedContrastAgent = new DicomTag((short) 0x0032, (short) 0x1070);
  /**
   * The (32, 4000) group tag.
   */
  public static final DicomTag studyComments = new DicomTag((short) 0x0032, (short) 0x4000);
  /**
   * The (38, 0) group tag.
   */
  public static final DicomTag groupLength0038 = new DicomTag((short) 0x0038, (short) 0x0000);
  /**
   * The (38, 4) group tag.
   */
  public static final DicomTag referencedPatientAliasSequence = new DicomTag((short) 0x0038, (short) 0x0004);
  /**
   * The (38, 8) group tag.
   */
  public static final DicomTag visitStatusId = new DicomTag((short) 0x0038, (short) 0x0008);
  /**
   * The (38, 10) group tag.
   */
  public static final DicomTag admissionId = new DicomTag((short) 0x0038, (short) 0x0010);
  /**
   * The (38, 11) group tag.
   */
  public static final DicomTag issuerOfAdmissionId = new DicomTag((short) 0x0038, (short) 0x0011);
  /**
   * The (38, 16) group tag.
   */
  public static final DicomTag routeOfAdmissions = new DicomTag((short) 0x0038, (short) 0x0016);
  /**
   * The (38, 1a) group tag.
   */
  public static final DicomTag scheduledAdmissionDate = new DicomTag((short) 0x0038, (short) 0x001a);
  /**
   * The (38, 1b) group tag.
   */
  public static final DicomTag scheduledAdmissionTime = new DicomTag((short) 0x0038, (short) 0x001b);
  /**
   * The (38, 1c) group tag.
   */
  public static final DicomTag scheduledDischargeDate = new DicomTag((short) 0x0038, (short) 0x001c);
  /**
   * The (38, 1d) group tag.
   */
  public static final DicomTag scheduledDischargeTime = new DicomTag((short) 0x0038, (short) 0x001d);
  /**
   * The (38, 1e) group tag.
   */
  public static final DicomTag scheduledPatientInstitutionResidence = new DicomTag((short) 0x0038, (short) 0x001e);
  /**
   * The (38, 20) group tag.
   */
  public static final DicomTag admittingDate = new DicomTag((short) 0x0038, (short) 0x0020);
  /**
   * The (38, 21) group tag.
   */
  public static final DicomTag admittingTime = new DicomTag((short) 0x0038, (short) 0x0021);
  /**
   * The (38, 30) group tag.
   */
  public static final DicomTag dischargeDate = new DicomTag((short) 0x0038, (short) 0x0030);
  /**
   * The (38, 32) group tag.
   */
  public static final DicomTag dischargeTime = new DicomTag((short) 0x0038, (short) 0x0032);
  /**
   * The (38, 40) group tag.
   */
  public static final DicomTag dischargeDiagnosisDescription = new DicomTag((short) 0x0038, (short) 0x0040);
  /**
   * The (38, 44) group tag.
   */
  public static final DicomTag dischargeDiagnosisCodeSequence = new DicomTag((short) 0x0038, (short) 0x0044);
  /**
   * The (38, 50) group tag.
   */
  public static final DicomTag specialNeeds = new DicomTag((short) 0x0038, (short) 0x0050);
  /**
   * The (38, 100) group tag.
   */
  public static final DicomTag pertinentDocumentsSequence = new DicomTag((short) 0x0038, (short) 0x0100);
  /**
   * The (38, 300) group tag.
   */
  public static final DicomTag currentPatientLocation = new DicomTag((short) 0x0038, (short) 0x0300);
  /**
   * The (38, 400) group tag.
   */
  public static final DicomTag patientInstitutionResidence = new DicomTag((short) 0x0038, (short) 0x0400);
  /**
   * The (38, 500) group tag.
   */
  public static final DicomTag patientState = new DicomTag((short) 0x0038, (short) 0x0500);
  /**
   * The (38, 502) group tag.
   */
  public static final DicomTag patientClinicalTrialParticipationSequence = new DicomTag((short) 0x0038, (short) 0x0502);
  /**
   * The (38, 4000) group tag.
   */
  public static final DicomTag visitComments = new DicomTag((short) 0x0038, (short) 0x4000);
  /**
   * The (3a, 0) group tag.
   */
  public static final DicomTag groupLength003A = new DicomTag((short) 0x003a, (short) 0x0000);
  /**
   * The (3a, 4) group tag.
   */
  public static final DicomTag waveformOriginality = new DicomTag((short) 0x003a, (short) 0x0004);
  /**
   * The (3a, 5) group tag.
   */
  public static final DicomTag numberOfWaveformChannels = new DicomTag((short) 0x003a, (short) 0x0005);
  /**
   * The (3a, 10) group tag.
   */
  public static final DicomTag numberOfWaveformSamples = new DicomTag((short) 0x003a, (short) 0x0010);
  /**
   * The (3a, 1a) group tag.
   */
  public static final DicomTag samplingFrequency = new DicomTag((short) 0x003a, (short) 0x001a);
  /**
   * The (3a, 20) group tag.
   */
  public static final DicomTag multiplexGroupLabel = new DicomTag((short) 0x003a, (short) 0x0020);
  /**
   * The (3a, 200) group tag.
   */
  public static final DicomTag channelDefinitionSequence = new DicomTag((short) 0x003a, (short) 0x0200);
  /**
   * The (3a, 202) group tag.
   */
  public static final DicomTag waveformChannelNumber = new DicomTag((short) 0x003a, (short) 0x0202);
  /**
   * The (3a, 203) group tag.
   */
  public static final DicomTag channelLabel = new DicomTag((short) 0x003a, (short) 0x0203);
  /**
   * The (3a, 205) group tag.
   */
  public static final DicomTag channelStatus = new DicomTag((short) 0x003a, (short) 0x0205);
  /**
   * The (3a, 208) group tag.
   */
  public static final DicomTag channelSourceSequence = new DicomTag((short) 0x003a, (short) 0x0208);
  /**
   * The (3a, 209) group tag.
   */
  public static final DicomTag channelSourceModifiersSequence = new DicomTag((short) 0x003a, (short) 0x0209);
  /**
   * The (3a, 20a) group tag.
   */
  public static final DicomTag sourceWaveformSequence = new DicomTag((short) 0x003a, (short) 0x020a);
  /**
   * The (3a, 20c) group tag.
   */
  public static final DicomTag channelDerivationDescription = new DicomTag((short) 0x003a, (short) 0x020c);
  /**
   * The (3a, 210) group tag.
   */
  public static final DicomTag channelSensitivity = new DicomTag((short) 0x003a, (short) 0x0210);
  /**
   * The (3a, 211) group tag.
   */
  public static final DicomTag channelSensitivityUnitsSequence = new DicomTag((short) 0x003a, (short) 0x0211);
  /**
   * The (3a, 212) group tag.
   */
  public static final DicomTag channelSensitivityCorrectionFactor = new DicomTag((short) 0x003a, (short) 0x0212);
  /**
   * The (3a, 213) group tag.
   */
  public static final DicomTag channelBaseline = new DicomTag((short) 0x003a, (short) 0x0213);
  /**
   * The (3a, 214) group tag.
   */
  public static final DicomTag channelTimeSkew = new DicomTag((short) 0x003a, (short) 0x0214);
  /**
   * The (3a, 215) group tag.
   */
  public static final DicomTag channelSampleSkew = new DicomTag((short) 0x003a, (short) 0x0215);
  /**
   * The (3a, 218) group tag.
   */
  public static final DicomTag channelOffset = new DicomTag((short) 0x003a, (short) 0x0218);
  /**
   * The (3a, 21a) group tag.
   */
  public static final DicomTag waveformBitsStored = new DicomTag((short) 0x003a, (short) 0x021a);
  /**
   * The (3a, 220) group tag.
   */
  public static final DicomTag filterLowFrequency = new DicomTag((short) 0x003a, (short) 0x0220);
  /**
   * The (3a, 221) group tag.
   */
  public static final DicomTag filterHighFrequency = new DicomTag((short) 0x003a, (short) 0x0221);
  /**
   * The (3a, 222) group tag.
   */
  public static final DicomTag notchFilterFrequency = new DicomTag((short) 0x003a, (short) 0x0222);
  /**
   * The (3a, 223) group tag.
   */
  public static final DicomTag notchFilterBandwidth = new DicomTag((short) 0x003a, (short) 0x0223);
  /**
   * The (3a, 300) group tag.
   */
  public static final DicomTag multiplexedAudioChannelsDescriptionCodeSequence = new DicomTag((short) 0x003a, (short) 0x0300);
  /**
   * The (3a, 301) group tag.
   */
  public static final DicomTag channelIdentificationCode = new DicomTag((short) 0x003a, (short) 0x0301);
  /**
   * The (3a, 302) group tag.
   */
  public static final DicomTag channelMode = new DicomTag((short) 0x003a, (short) 0x0302);
  /**
   * The (40, 0) group tag.
   */
  public static final DicomTag groupLength0040 = new DicomTag((short) 0x0040, (short) 0x0000);
  /**
   * The (40, 1) group tag.
   */
  public static final DicomTag scheduledStationAeTitle = new DicomTag((short) 0x0040, (short) 0x0001);
  /**
   * The (40, 2) group tag.
   */
  public static final DicomTag scheduledProcedureStepStartDate = new DicomTag((short) 0x0040, (short) 0x0002);
  /**
   * The (40, 3) group tag.
   */
  public static final DicomTag scheduledProcedureStepStartTime = new DicomTag((short) 0x0040, (short) 0x0003);
  /**
   * The (40, 4) group tag.
   */
  public static final DicomTag scheduledProcedureStepEndDate = new DicomTag((short) 0x0040, (short) 0x0004);
  /**
   * The (40, 5) group tag.
   */
  public static final DicomTag scheduledProcedureStepEndTime = new DicomTag((short) 0x0040, (short) 0x0005);
  /**
   * The (40, 6) group tag.
   */
  public static final DicomTag scheduledPerformingPhysicianName = new DicomTag((short) 0x0040, (short) 0x0006);
  /**
   * The (40, 7) group tag.
   */
  public static final DicomTag scheduledProcedureStepDescription = new DicomTag((short) 0x0040, (short) 0x0007);
  /**
   * The (40, 8) group tag.
   */
  public static final DicomTag scheduledProtocolCodeSequence = new DicomTag((short) 0x0040, (short) 0x0008);
  /**
   * The (40, 9) group tag.
   */
  public static final DicomTag scheduledProcedureStepId = new DicomTag((short) 0x0040, (short) 0x0009);
  /**
   * The (40, a) group tag.
   */
  public static final DicomTag stageCodeSequence = new DicomTag((short) 0x0040, (short) 0x000a);
  /**
   * The (40, b) group tag.
   */
  public static final DicomTag scheduledPerformingPhysicianIdentificationSequence = new DicomTag((short) 0x0040, (short) 0x000b);

  // ---- tags (0040-0070) ----
  /**
   * All constants in this run share group 64, which is 0x0040. Element 16 is 0x0010. The
   * declarations are in ascending order of group and then of signed element value. That is why
   * the wrapped negative elements come last in each group.
   */
  public static final DicomTag scheduledStationName = new DicomTag((short)64, (short)16);

  public static final DicomTag scheduledProcedureStepLocation = new DicomTag((short)64, (short)17);

  public static final DicomTag preMedication = new DicomTag((short)64, (short)18);

  public static final DicomTag scheduledProcedureStepStatus = new DicomTag((short)64, (short)32);

  public static final DicomTag scheduledProcedureStepSequence = new DicomTag((short)64, (short)256);

  public static final DicomTag referencedNonImageCompositeSopInstanceSequence = new DicomTag((short)64, (short)544);

  public static final DicomTag performedStationAeTitle = new DicomTag((short)64, (short)577);

  public static final DicomTag performedStationName = new DicomTag((short)64, (short)578);

  public static final DicomTag performedLocation = new DicomTag((short)64, (short)579);

  public static final DicomTag performedProcedureStepStartDate = new DicomTag((short)64, (short)580);

  public static final DicomTag performedProcedureStepStartTime = new DicomTag((short)64, (short)581);

  public static final DicomTag performedProcedureStepEndDate = new DicomTag((short)64, (short)592);

  public static final DicomTag performedProcedureStepEndTime = new DicomTag((short)64, (short)593);

  public static final DicomTag performedProcedureStepStatus = new DicomTag((short)64, (short)594);

  public static final DicomTag performedProcedureStepId = new DicomTag((short)64, (short)595);

  public static final DicomTag performedProcedureStepDescription = new DicomTag((short)64, (short)596);

  public static final DicomTag performedProcedureTypeDescription = new DicomTag((short)64, (short)597);

  public static final DicomTag performedProtocolCodeSequence = new DicomTag((short)64, (short)608);

  public static final DicomTag scheduledStepAttributesSequence = new DicomTag((short)64, (short)624);

  public static final DicomTag requestAttributesSequence = new DicomTag((short)64, (short)629);

  public static final DicomTag commentsOnThePerformedProcedureStep = new DicomTag((short)64, (short)640);

  public static final DicomTag performedProcedureStepDiscontinuationReasonCodeSequence = new DicomTag((short)64, (short)641);

  public static final DicomTag quantitySequence = new DicomTag((short)64, (short)659);

  public static final DicomTag quantity = new DicomTag((short)64, (short)660);

  public static final DicomTag measuringUnitsSequence = new DicomTag((short)64, (short)661);

  public static final DicomTag billingItemSequence = new DicomTag((short)64, (short)662);

  public static final DicomTag totalTimeOfFluoroscopy = new DicomTag((short)64, (short)768);

  public static final DicomTag totalNumberOfExposures = new DicomTag((short)64, (short)769);

  public static final DicomTag entranceDose = new DicomTag((short)64, (short)770);

  public static final DicomTag exposedArea = new DicomTag((short)64, (short)771);

  public static final DicomTag distanceSourceToEntrance = new DicomTag((short)64, (short)774);

  public static final DicomTag distanceSourceToSupport = new DicomTag((short)64, (short)775);

  public static final DicomTag exposureDoseSequence = new DicomTag((short)64, (short)782);

  public static final DicomTag commentsOnRadiationDose = new DicomTag((short)64, (short)784);

  public static final DicomTag xRayOutput = new DicomTag((short)64, (short)786);

  public static final DicomTag halfValueLayer = new DicomTag((short)64, (short)788);

  public static final DicomTag organDose = new DicomTag((short)64, (short)790);

  public static final DicomTag organExposed = new DicomTag((short)64, (short)792);

  public static final DicomTag billingProcedureStepSequence = new DicomTag((short)64, (short)800);

  public static final DicomTag filmConsumptionSequence = new DicomTag((short)64, (short)801);

  public static final DicomTag billingSuppliesAndDevicesSequence = new DicomTag((short)64, (short)804);

  public static final DicomTag referencedProcedureStepSequence = new DicomTag((short)64, (short)816);

  public static final DicomTag performedSeriesSequence = new DicomTag((short)64, (short)832);

  /**
   * Element 1024 is 0x0400.
   */
  public static final DicomTag commentsOnTheScheduledProcedureStep = new DicomTag((short)64, (short)1024);

  public static final DicomTag protocolContextSequence = new DicomTag((short)64, (short)1088);

  public static final DicomTag contentItemModifierSequence = new DicomTag((short)64, (short)1089);

  public static final DicomTag specimenAccessionNumber = new DicomTag((short)64, (short)1290);

  public static final DicomTag specimenSequence = new DicomTag((short)64, (short)1360);

  public static final DicomTag specimenIdentifier = new DicomTag((short)64, (short)1361);

  public static final DicomTag acquisitionContextSequence = new DicomTag((short)64, (short)1365);

  public static final DicomTag acquisitionContextDescription = new DicomTag((short)64, (short)1366);

  public static final DicomTag specimenTypeCodeSequence = new DicomTag((short)64, (short)1434);

  public static final DicomTag slideIdentifier = new DicomTag((short)64, (short)1786);

  public static final DicomTag imageCenterPointCoordinatesSequence = new DicomTag((short)64, (short)1818);

  public static final DicomTag xOffsetInSlideCoordinateSystem = new DicomTag((short)64, (short)1834);

  public static final DicomTag yOffsetInSlideCoordinateSystem = new DicomTag((short)64, (short)1850);

  public static final DicomTag zOffsetInSlideCoordinateSystem = new DicomTag((short)64, (short)1866);

  public static final DicomTag pixelSpacingSequence = new DicomTag((short)64, (short)2264);

  public static final DicomTag coordinateSystemAxisCodeSequence = new DicomTag((short)64, (short)2266);

  public static final DicomTag measurementUnitsCodeSequence = new DicomTag((short)64, (short)2282);

  /**
   * Element 4097 is 0x1001. The elements from here up to 4106 (0x100A) are consecutive.
   */
  public static final DicomTag requestedProcedureId = new DicomTag((short)64, (short)4097);

  public static final DicomTag reasonForTheRequestedProcedure = new DicomTag((short)64, (short)4098);

  public static final DicomTag requestedProcedurePriority = new DicomTag((short)64, (short)4099);

  public static final DicomTag patientTransportArrangements = new DicomTag((short)64, (short)4100);

  public static final DicomTag requestedProcedureLocation = new DicomTag((short)64, (short)4101);

  public static final DicomTag placerOrderNumberProcedure = new DicomTag((short)64, (short)4102);

  public static final DicomTag fillerOrderNumberProcedure = new DicomTag((short)64, (short)4103);

  public static final DicomTag confidentialityCode = new DicomTag((short)64, (short)4104);

  public static final DicomTag reportingPriority = new DicomTag((short)64, (short)4105);

  public static final DicomTag reasonForRequestedProcedureCodeSequence = new DicomTag((short)64, (short)4106);

  public static final DicomTag namesOfIntendedRecipientsOfResults = new DicomTag((short)64, (short)4112);

  public static final DicomTag intendedRecipientsOfResultsIdentificationSequence = new DicomTag((short)64, (short)4113);

  public static final DicomTag personIdentificationCodeSequence = new DicomTag((short)64, (short)4353);

  public static final DicomTag personAddress = new DicomTag((short)64, (short)4354);

  public static final DicomTag personTelephoneNumbers = new DicomTag((short)64, (short)4355);

  public static final DicomTag requestedProcedureComments = new DicomTag((short)64, (short)5120);

  /**
   * Element 8193 is 0x2001. Numbers in the 0x2000 range are still below 0x8000, so they stay
   * positive shorts.
   */
  public static final DicomTag reasonForTheImagingServiceRequest = new DicomTag((short)64, (short)8193);

  public static final DicomTag issueDateOfImagingServiceRequest = new DicomTag((short)64, (short)8196);

  public static final DicomTag issueTimeOfImagingServiceRequest = new DicomTag((short)64, (short)8197);

  public static final DicomTag placerOrderNumberImagingServiceRequestRetired = new DicomTag((short)64, (short)8198);

  public static final DicomTag fillerOrderNumberImagingServiceRequestRetired = new DicomTag((short)64, (short)8199);

  public static final DicomTag orderEnteredBy = new DicomTag((short)64, (short)8200);

  public static final DicomTag orderEntererLocation = new DicomTag((short)64, (short)8201);

  public static final DicomTag orderCallbackPhoneNumber = new DicomTag((short)64, (short)8208);

  public static final DicomTag placerOrderNumberImagingServiceRequest = new DicomTag((short)64, (short)8214);

  public static final DicomTag fillerOrderNumberImagingServiceRequest = new DicomTag((short)64, (short)8215);

  public static final DicomTag imagingServiceRequestComments = new DicomTag((short)64, (short)9216);

  public static final DicomTag confidentialityConstraintOnPatientDataDescription = new DicomTag((short)64, (short)12289);

  /**
   * Element 16385 is 0x4001. This is the start of the 0x40xx run within group 0x0040.
   */
  public static final DicomTag generalPurposeScheduledProcedureStepStatus = new DicomTag((short)64, (short)16385);

  public static final DicomTag generalPurposePerformedProcedureStepStatus = new DicomTag((short)64, (short)16386);

  public static final DicomTag generalPurposeScheduledProcedureStepPriority = new DicomTag((short)64, (short)16387);

  public static final DicomTag scheduledProcessingApplicationsCodeSequence = new DicomTag((short)64, (short)16388);

  public static final DicomTag scheduledProcedureStepStartDateTime = new DicomTag((short)64, (short)16389);

  public static final DicomTag multipleCopiesFlag = new DicomTag((short)64, (short)16390);

  public static final DicomTag performedProcessingApplicationsCodeSequence = new DicomTag((short)64, (short)16391);

  public static final DicomTag humanPerformerCodeSequence = new DicomTag((short)64, (short)16393);

  public static final DicomTag scheduledProcedureStepModificationDateTime = new DicomTag((short)64, (short)16400);

  public static final DicomTag expectedCompletionDateTime = new DicomTag((short)64, (short)16401);

  public static final DicomTag resultingGeneralPurposePerformedProcedureStepsSequence = new DicomTag((short)64, (short)16405);

  public static final DicomTag referencedGeneralPurposeScheduledProcedureStepSequence = new DicomTag((short)64, (short)16406);

  public static final DicomTag scheduledWorkitemCodeSequence = new DicomTag((short)64, (short)16408);

  public static final DicomTag performedWorkitemCodeSequence = new DicomTag((short)64, (short)16409);

  public static final DicomTag inputAvailabilityFlag = new DicomTag((short)64, (short)16416);

  public static final DicomTag inputInformationSequence = new DicomTag((short)64, (short)16417);

  public static final DicomTag relevantInformationSequence = new DicomTag((short)64, (short)16418);

  public static final DicomTag referencedGeneralPurposeScheduledProcedureStepTransactionUid = new DicomTag((short)64, (short)16419);

  public static final DicomTag scheduledStationNameCodeSequence = new DicomTag((short)64, (short)16421);

  public static final DicomTag scheduledStationClassCodeSequence = new DicomTag((short)64, (short)16422);

  public static final DicomTag scheduledStationGeographicLocationCodeSequence = new DicomTag((short)64, (short)16423);

  public static final DicomTag performedStationNameCodeSequence = new DicomTag((short)64, (short)16424);

  public static final DicomTag performedStationClassCodeSequence = new DicomTag((short)64, (short)16425);

  public static final DicomTag performedStationGeographicLocationCodeSequence = new DicomTag((short)64, (short)16432);

  public static final DicomTag requestedSubsequentWorkitemCodeSequence = new DicomTag((short)64, (short)16433);

  public static final DicomTag nonDicomOutputCodeSequence = new DicomTag((short)64, (short)16434);

  public static final DicomTag outputInformationSequence = new DicomTag((short)64, (short)16435);

  public static final DicomTag scheduledHumanPerformersSequence = new DicomTag((short)64, (short)16436);

  public static final DicomTag actualHumanPerformersSequence = new DicomTag((short)64, (short)16437);

  public static final DicomTag humanPerformerOrganization = new DicomTag((short)64, (short)16438);

  public static final DicomTag humanPerformerName = new DicomTag((short)64, (short)16439);

  /**
   * Element numbers above 32767 do not fit a signed short, so they are written as the negative
   * value with the same 16 bits. For example, (short)-31998 holds the bits of unsigned 33538,
   * which is 0x8302. This tag is therefore element 0x8302 of group 0x0040.
   */
  public static final DicomTag entranceDoseInmGy = new DicomTag((short)64, (short)-31998);

  public static final DicomTag referencedImageRealWorldValueMappingSequence = new DicomTag((short)64, (short)-28524);

  public static final DicomTag realWorldValueMappingSequence = new DicomTag((short)64, (short)-28522);

  public static final DicomTag pixelValueMappingCodeSequence = new DicomTag((short)64, (short)-28520);

  public static final DicomTag lutLabel = new DicomTag((short)64, (short)-28144);

  public static final DicomTag realWorldValueLastValueMapped = new DicomTag((short)64, (short)-28143);

  public static final DicomTag realWorldValueLutData = new DicomTag((short)64, (short)-28142);

  public static final DicomTag realWorldValueFirstValueMapped = new DicomTag((short)64, (short)-28138);

  public static final DicomTag realWorldValueIntercept = new DicomTag((short)64, (short)-28124);

  public static final DicomTag realWorldValueSlope = new DicomTag((short)64, (short)-28123);

  /**
   * This is where the block of wrapped negative elements for group 0x0040 continues. For
   * example, -24560 + 65536 = 40976, which is 0x A010 written without the space, i.e. 0xA010.
   * When adding a tag here, take the element's hex value, subtract 65536 if it exceeds 0x7FFF,
   * and use that as the short literal.
   */
  public static final DicomTag relationshipType = new DicomTag((short)64, (short)-24560);

  public static final DicomTag verifyingOrganization = new DicomTag((short)64, (short)-24537);

  public static final DicomTag verificationDateTime = new DicomTag((short)64, (short)-24528);

  public static final DicomTag observationDateTime = new DicomTag((short)64, (short)-24526);

  public static final DicomTag valueType = new DicomTag((short)64, (short)-24512);

  public static final DicomTag conceptNameCodeSequence = new DicomTag((short)64, (short)-24509);

  public static final DicomTag continuityOfContent = new DicomTag((short)64, (short)-24496);

  public static final DicomTag verifyingObserverSequence = new DicomTag((short)64, (short)-24461);

  public static final DicomTag verifyingObserverName = new DicomTag((short)64, (short)-24459);

  public static final DicomTag authorObserverSequence = new DicomTag((short)64, (short)-24456);

  public static final DicomTag participantSequence = new DicomTag((short)64, (short)-24454);

  public static final DicomTag custodialOrganizationSequence = new DicomTag((short)64, (short)-24452);

  public static final DicomTag participationType = new DicomTag((short)64, (short)-24448);

  public static final DicomTag participationDateTime = new DicomTag((short)64, (short)-24446);

  public static final DicomTag observerType = new DicomTag((short)64, (short)-24444);

  public static final DicomTag verifyingObserverIdentificationCodeSequence = new DicomTag((short)64, (short)-24440);

  public static final DicomTag equivalentCdaDocumentSequence = new DicomTag((short)64, (short)-24432);

  public static final DicomTag referencedWaveformChannels = new DicomTag((short)64, (short)-24400);

  public static final DicomTag dateTime = new DicomTag((short)64, (short)-24288);

  public static final DicomTag date = new DicomTag((short)64, (short)-24287);

  public static final DicomTag time = new DicomTag((short)64, (short)-24286);

  public static final DicomTag personName = new DicomTag((short)64, (short)-24285);

  public static final DicomTag uid = new DicomTag((short)64, (short)-24284);

  public static final DicomTag temporalRangeType = new DicomTag((short)64, (short)-24272);

  public static final DicomTag referencedSamplePositions = new DicomTag((short)64, (short)-24270);

  public static final DicomTag referencedFrameNumbers = new DicomTag((short)64, (short)-24266);

  public static final DicomTag referencedTimeOffsets = new DicomTag((short)64, (short)-24264);

  public static final DicomTag referencedDateTime = new DicomTag((short)64, (short)-24262);

  public static final DicomTag textValue = new DicomTag((short)64, (short)-24224);

  public static final DicomTag conceptCodeSequence = new DicomTag((short)64, (short)-24216);

  public static final DicomTag purposeOfReferenceCodeSequence = new DicomTag((short)64, (short)-24208);

  public static final DicomTag annotationGroupNumber = new DicomTag((short)64, (short)-24192);

  public static final DicomTag modifierCodeSequence = new DicomTag((short)64, (short)-24171);

  public static final DicomTag measuredValueSequence = new DicomTag((short)64, (short)-23808);

  public static final DicomTag numericValueQualifierCodeSequence = new DicomTag((short)64, (short)-23807);

  public static final DicomTag numericValue = new DicomTag((short)64, (short)-23798);

  public static final DicomTag predecessorDocumentsSequence = new DicomTag((short)64, (short)-23712);

  public static final DicomTag referencedRequestSequence = new DicomTag((short)64, (short)-23696);

  public static final DicomTag performedProcedureCodeSequence = new DicomTag((short)64, (short)-23694);

  public static final DicomTag currentRequestedProcedureEvidenceSequence = new DicomTag((short)64, (short)-23691);

  public static final DicomTag pertinentOtherEvidenceSequence = new DicomTag((short)64, (short)-23675);

  public static final DicomTag hl7StructuredDocumentReferenceSequence = new DicomTag((short)64, (short)-23664);

  public static final DicomTag completionFlag = new DicomTag((short)64, (short)-23407);

  public static final DicomTag verificationFlag = new DicomTag((short)64, (short)-23405);

  public static final DicomTag contentTemplateSequence = new DicomTag((short)64, (short)-23292);

  public static final DicomTag identicalDocumentsSequence = new DicomTag((short)64, (short)-23259);

  public static final DicomTag contentSequence = new DicomTag((short)64, (short)-22736);

  public static final DicomTag waveformAnnotationSequence = new DicomTag((short)64, (short)-20448);

  /**
   * Here -9472 + 65536 = 56064, which is 0xDB00. Before any comparison or hex formatting, the
   * element must be read back as unsigned with (element & 0xFFFF). A plain widening to int would
   * give -9472 and order this tag before element 0x0010.
   */
  public static final DicomTag templateIdentifier = new DicomTag((short)64, (short)-9472);

  public static final DicomTag templateVersion = new DicomTag((short)64, (short)-9466);

  public static final DicomTag templateLocalVersion = new DicomTag((short)64, (short)-9465);

  public static final DicomTag templateExtensionFlag = new DicomTag((short)64, (short)-9461);

  public static final DicomTag templateExtensionOrganizationUid = new DicomTag((short)64, (short)-9460);

  public static final DicomTag templateExtensionCreatorUid = new DicomTag((short)64, (short)-9459);

  public static final DicomTag referencedContentItemIdentifier = new DicomTag((short)64, (short)-9357);

  /**
   * Here -8191 + 65536 = 57345, which is 0xE001. Taken as unsigned, this is the largest group
   * 0x0040 element in this list. Taken as signed, it sits among the smallest.
   */
  public static final DicomTag hl7InstanceIdentifier = new DicomTag((short)64, (short)-8191);

  public static final DicomTag hl7DocumentEffectiveTime = new DicomTag((short)64, (short)-8188);

  public static final DicomTag hl7DocumentTypeCodeSequence = new DicomTag((short)64, (short)-8186);

  public static final DicomTag retrieveUri = new DicomTag((short)64, (short)-8176);

  /**
   * Group 66 is 0x0042. In DICOM, element 0 of a group is that group's length element, not a
   * data element.
   */
  public static final DicomTag groupLength0042 = new DicomTag((short)66, (short)0);

  public static final DicomTag documentTitle = new DicomTag((short)66, (short)16);

  public static final DicomTag encapsulatedDocument = new DicomTag((short)66, (short)17);

  public static final DicomTag mimeTypeOfEncapsulatedDocument = new DicomTag((short)66, (short)18);

  public static final DicomTag sourceInstanceSequence = new DicomTag((short)66, (short)19);

  /**
   * Group 80 is 0x0050. Element 0 here is the group length element.
   */
  public static final DicomTag groupLength0050 = new DicomTag((short)80, (short)0);

  public static final DicomTag calibrationImage = new DicomTag((short)80, (short)4);

  public static final DicomTag deviceSequence = new DicomTag((short)80, (short)16);

  public static final DicomTag containerComponentTypeCodeSequence = new DicomTag((short)80, (short)18);

  public static final DicomTag deviceLength = new DicomTag((short)80, (short)20);

  public static final DicomTag deviceDiameter = new DicomTag((short)80, (short)22);

  public static final DicomTag deviceDiameterUnits = new DicomTag((short)80, (short)23);

  public static final DicomTag deviceVolume = new DicomTag((short)80, (short)24);

  public static final DicomTag interMarkerDistance = new DicomTag((short)80, (short)25);

  public static final DicomTag deviceDescription = new DicomTag((short)80, (short)32);

  public static final DicomTag code80_48 = new DicomTag((short)80, (short)48);

  /**
   * Group 84 is 0x0054. Every element in this group is below 0x8000, so none of them needs the
   * negative short form.
   */
  public static final DicomTag groupLength0054 = new DicomTag((short)84, (short)0);

  public static final DicomTag energyWindowVector = new DicomTag((short)84, (short)16);

  public static final DicomTag numberOfEnergyWindows = new DicomTag((short)84, (short)17);

  public static final DicomTag energyWindowInformationSequence = new DicomTag((short)84, (short)18);

  public static final DicomTag energyWindowRangeSequence = new DicomTag((short)84, (short)19);

  public static final DicomTag energyWindowLowerLimit = new DicomTag((short)84, (short)20);

  public static final DicomTag energyWindowUpperLimit = new DicomTag((short)84, (short)21);

  public static final DicomTag radiopharmaceuticalInformationSequence = new DicomTag((short)84, (short)22);

  public static final DicomTag residualSyringeCounts = new DicomTag((short)84, (short)23);

  public static final DicomTag energyWindowName = new DicomTag((short)84, (short)24);

  public static final DicomTag detectorVector = new DicomTag((short)84, (short)32);

  public static final DicomTag numberOfDetectors = new DicomTag((short)84, (short)33);

  public static final DicomTag detectorInformationSequence = new DicomTag((short)84, (short)34);

  public static final DicomTag phaseVector = new DicomTag((short)84, (short)48);

  public static final DicomTag numberOfPhases = new DicomTag((short)84, (short)49);

  public static final DicomTag phaseInformationSequence = new DicomTag((short)84, (short)50);

  public static final DicomTag numberOfFramesInPhase = new DicomTag((short)84, (short)51);

  public static final DicomTag phaseDelay = new DicomTag((short)84, (short)54);

  public static final DicomTag pauseBetweenFrames = new DicomTag((short)84, (short)56);

  public static final DicomTag phaseDescription = new DicomTag((short)84, (short)57);

  public static final DicomTag rotationVector = new DicomTag((short)84, (short)80);

  public static final DicomTag numberOfRotations = new DicomTag((short)84, (short)81);

  public static final DicomTag rotationInformationSequence = new DicomTag((short)84, (short)82);

  public static final DicomTag numberOfFramesInRotation = new DicomTag((short)84, (short)83);

  public static final DicomTag rrIntervalVector = new DicomTag((short)84, (short)96);

  public static final DicomTag numberOfRrIntervals = new DicomTag((short)84, (short)97);

  public static final DicomTag gatedInformationSequence = new DicomTag((short)84, (short)98);

  public static final DicomTag dataInformationSequence = new DicomTag((short)84, (short)99);

  public static final DicomTag timeSlotVector = new DicomTag((short)84, (short)112);

  public static final DicomTag numberOfTimeSlots = new DicomTag((short)84, (short)113);

  public static final DicomTag timeSlotInformationSequence = new DicomTag((short)84, (short)114);

  public static final DicomTag timeSlotTime = new DicomTag((short)84, (short)115);

  public static final DicomTag sliceVector = new DicomTag((short)84, (short)128);

  public static final DicomTag numberOfSlices = new DicomTag((short)84, (short)129);

  public static final DicomTag angularViewVector = new DicomTag((short)84, (short)144);

  public static final DicomTag timeSliceVector = new DicomTag((short)84, (short)256);

  public static final DicomTag numberOfTimeSlices = new DicomTag((short)84, (short)257);

  public static final DicomTag startAngle = new DicomTag((short)84, (short)512);

  public static final DicomTag typeOfDetectorMotion = new DicomTag((short)84, (short)514);

  public static final DicomTag triggerVector = new DicomTag((short)84, (short)528);

  public static final DicomTag numberOfTriggersInPhase = new DicomTag((short)84, (short)529);

  public static final DicomTag viewCodeSequence = new DicomTag((short)84, (short)544);

  public static final DicomTag viewModifierCodeSequence = new DicomTag((short)84, (short)546);

  public static final DicomTag radionuclideCodeSequence = new DicomTag((short)84, (short)768);

  public static final DicomTag administrationRouteCodeSequence = new DicomTag((short)84, (short)770);

  public static final DicomTag radiopharmaceuticalCodeSequence = new DicomTag((short)84, (short)772);

  public static final DicomTag calibrationDataSequence = new DicomTag((short)84, (short)774);

  public static final DicomTag energyWindowNumber = new DicomTag((short)84, (short)776);

  public static final DicomTag imageId = new DicomTag((short)84, (short)1024);

  public static final DicomTag patientOrientationCodeSequence = new DicomTag((short)84, (short)1040);

  public static final DicomTag patientOrientationModifierCodeSequence = new DicomTag((short)84, (short)1042);

  public static final DicomTag patientGantryRelationshipCodeSequence = new DicomTag((short)84, (short)1044);

  public static final DicomTag sliceProgressionDirection = new DicomTag((short)84, (short)1280);

  public static final DicomTag seriesType = new DicomTag((short)84, (short)4096);

  public static final DicomTag units = new DicomTag((short)84, (short)4097);

  public static final DicomTag countsSource = new DicomTag((short)84, (short)4098);

  public static final DicomTag reprojectionMethod = new DicomTag((short)84, (short)4100);

  public static final DicomTag randomsCorrectionMethod = new DicomTag((short)84, (short)4352);

  public static final DicomTag attenuationCorrectionMethod = new DicomTag((short)84, (short)4353);

  public static final DicomTag decayCorrection = new DicomTag((short)84, (short)4354);

  public static final DicomTag reconstructionMethod = new DicomTag((short)84, (short)4355);

  public static final DicomTag detectorLinesOfResponseUsed = new DicomTag((short)84, (short)4356);

  public static final DicomTag scatterCorrectionMethod = new DicomTag((short)84, (short)4357);

  public static final DicomTag axialAcceptance = new DicomTag((short)84, (short)4608);

  public static final DicomTag axialMash = new DicomTag((short)84, (short)4609);

  public static final DicomTag transverseMash = new DicomTag((short)84, (short)4610);

  public static final DicomTag detectorElementSize = new DicomTag((short)84, (short)4611);

  public static final DicomTag coincidenceWindowWidth = new DicomTag((short)84, (short)4624);

  public static final DicomTag secondaryCountsType = new DicomTag((short)84, (short)4640);

  public static final DicomTag frameReferenceTime = new DicomTag((short)84, (short)4864);

  public static final DicomTag primaryPromptsCountsAccumulated = new DicomTag((short)84, (short)4880);

  public static final DicomTag secondaryCountsAccumulated = new DicomTag((short)84, (short)4881);

  public static final DicomTag sliceSensitivityFactor = new DicomTag((short)84, (short)4896);

  public static final DicomTag decayFactor = new DicomTag((short)84, (short)4897);

  public static final DicomTag doseCalibrationFactor = new DicomTag((short)84, (short)4898);

  public static final DicomTag scatterFractionFactor = new DicomTag((short)84, (short)4899);

  public static final DicomTag deadTimeFactor = new DicomTag((short)84, (short)4900);

  public static final DicomTag imageIndex = new DicomTag((short)84, (short)4912);

  public static final DicomTag countsIncluded = new DicomTag((short)84, (short)5120);

  public static final DicomTag deadTimeCorrectionFlag = new DicomTag((short)84, (short)5121);

  /**
   * Group 96 is 0x0060. Element 12288 is 0x3000, and the elements after it step up from there in
   * hex: 0x3002, 0x3004, and so on.
   */
  public static final DicomTag groupLength0060 = new DicomTag((short)96, (short)0);

  public static final DicomTag histogramSequence = new DicomTag((short)96, (short)12288);

  public static final DicomTag histogramNumberOfBins = new DicomTag((short)96, (short)12290);

  public static final DicomTag histogramFirstBinValue = new DicomTag((short)96, (short)12292);

  public static final DicomTag histogramLastBinValue = new DicomTag((short)96, (short)12294);

  public static final DicomTag histogramBinWidth = new DicomTag((short)96, (short)12296);

  public static final DicomTag histogramExplanation = new DicomTag((short)96, (short)12304);

  public static final DicomTag histogramData = new DicomTag((short)96, (short)12320);

  /**
   * Group 98 is 0x0062. Elements 0 to 16 map directly to hex 0x0000 to 0x0010.
   */
  public static final DicomTag groupLength0062 = new DicomTag((short)98, (short)0);

  public static final DicomTag segmentationType = new DicomTag((short)98, (short)1);

  public static final DicomTag segmentSequence = new DicomTag((short)98, (short)2);

  public static final DicomTag segmentedPropertyCategoryCodeSequence = new DicomTag((short)98, (short)3);

  public static final DicomTag segmentNumber = new DicomTag((short)98, (short)4);

  public static final DicomTag segmentLabel = new DicomTag((short)98, (short)5);

  public static final DicomTag segmentDescription = new DicomTag((short)98, (short)6);

  public static final DicomTag segmentAlgorithmType = new DicomTag((short)98, (short)8);

  public static final DicomTag segmentAlgorithmName = new DicomTag((short)98, (short)9);

  public static final DicomTag segmentIdentificationSequence = new DicomTag((short)98, (short)10);

  public static final DicomTag referencedSegmentNumber = new DicomTag((short)98, (short)11);

  public static final DicomTag recommendedDisplayGrayscaleValue = new DicomTag((short)98, (short)12);

  public static final DicomTag recommendedDisplayCieLabValue = new DicomTag((short)98, (short)13);

  public static final DicomTag maximumFractionalValue = new DicomTag((short)98, (short)14);

  public static final DicomTag segmentedPropertyTypeCodeSequence = new DicomTag((short)98, (short)15);

  public static final DicomTag segmentationFractionalType = new DicomTag((short)98, (short)16);

  /**
   * Group 100 is 0x0064.
   */
  public static final DicomTag groupLength0064 = new DicomTag((short)100, (short)0);

  public static final DicomTag deformableRegistrationSequence = new DicomTag((short)100, (short)2);

  public static final DicomTag sourceFrameOfReferenceUid = new DicomTag((short)100, (short)3);

  public static final DicomTag deformableRegistrationGridSequence = new DicomTag((short)100, (short)5);

  public static final DicomTag gridDimensions = new DicomTag((short)100, (short)7);

  public static final DicomTag gridResolution = new DicomTag((short)100, (short)8);

  public static final DicomTag vectorGridData = new DicomTag((short)100, (short)9);

  public static final DicomTag preDeformationMatrixRegistrationSequence = new DicomTag((short)100, (short)15);

  public static final DicomTag postDeformationMatrixRegistrationSequence = new DicomTag((short)100, (short)16);

  /**
   * Group 112 is 0x0070. Element 0 is the group length element.
   */
  public static final DicomTag groupLength0070 = new DicomTag((short)112, (short)0);

  public static final DicomTag graphicAnnotationSequence = new DicomTag((short)112, (short)1);

  public static final DicomTag graphicLayer = new DicomTag((short)112, (short)2);

  public static final DicomTag boundingBoxAnnotationUnits = new DicomTag((short)112, (short)3);

  public static final DicomTag anchorPointAnnotationUnits = new DicomTag((short)112, (short)4);

  public static final DicomTag graphicAnnotationUnits = new DicomTag((short)112, (short)5);

  public static final DicomTag unformattedTextValue = new DicomTag((short)112, (short)6);

  public static final DicomTag textObjectSequence = new DicomTag((short)112, (short)8);

  public static final DicomTag graphicObjectSequence = new DicomTag((short)112, (short)9);

  public static final DicomTag boundingBoxTopLeftHandCorner = new DicomTag((short)112, (short)16);

  public static final DicomTag boundingBoxBottomRightHandCorner = new DicomTag((short)112, (short)17);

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
  public static final DicomTag boundingBoxTextHorizontalJustification = new DicomTag((short) 112, (short) 18);
  public static final DicomTag anchorPoint = new DicomTag((short) 112, (short) 20);
  public static final DicomTag anchorPointVisibility = new DicomTag((short) 112, (short) 21);
  public static final DicomTag graphicDimensions = new DicomTag((short) 112, (short) 32);
  public static final DicomTag numberOfGraphicPoints = new DicomTag((short) 112, (short) 33);
  public static final DicomTag graphicData = new DicomTag((short) 112, (short) 34);
  public static final DicomTag graphicType = new DicomTag((short) 112, (short) 35);
  public static final DicomTag graphicFilled = new DicomTag((short) 112, (short) 36);
  public static final DicomTag imageHorizontalFlip = new DicomTag((short) 112, (short) 65);
  public static final DicomTag imageRotation = new DicomTag((short) 112, (short) 66);
  public static final DicomTag displayedAreaTopLeftHandCorner = new DicomTag((short) 112, (short) 82);
  public static final DicomTag displayedAreaBottomRightHandCorner = new DicomTag((short) 112, (short) 83);
  public static final DicomTag displayedAreaSelectionSequence = new DicomTag((short) 112, (short) 90);
  public static final DicomTag graphicLayerSequence = new DicomTag((short) 112, (short) 96);
  public static final DicomTag graphicLayerOrder = new DicomTag((short) 112, (short) 98);
  public static final DicomTag graphicLayerRecommendedDisplayGrayscaleValue = new DicomTag((short) 112, (short) 102);
  public static final DicomTag graphicLayerRecommendedDisplayRgbValue = new DicomTag((short) 112, (short) 103);
  public static final DicomTag graphicLayerDescription = new DicomTag((short) 112, (short) 104);
  public static final DicomTag contentLabel = new DicomTag((short) 112, (short) 128);
  public static final DicomTag contentDescription = new DicomTag((short) 112, (short) 129);
  public static final DicomTag presentationCreationDate = new DicomTag((short) 112, (short) 130);
  public static final DicomTag presentationCreationTime = new DicomTag((short) 112, (short) 131);
  public static final DicomTag contentCreatorName = new DicomTag((short) 112, (short) 132);
  public static final DicomTag contentCreatorIdentificationCodeSequence = new DicomTag((short) 112, (short) 134);
  public static final DicomTag presentationSizeMode = new DicomTag((short) 112, (short) 256);
  public static final DicomTag presentationPixelSpacing = new DicomTag((short) 112, (short) 257);
  public static final DicomTag presentationPixelAspectRatio = new DicomTag((short) 112, (short) 258);
  public static final DicomTag presentationPixelMagnificationRatio = new DicomTag((short) 112, (short) 259);
  public static final DicomTag shapeType = new DicomTag((short) 112, (short) 774);
  public static final DicomTag registrationSequence = new DicomTag((short) 112, (short) 776);
  public static final DicomTag matrixRegistrationSequence = new DicomTag((short) 112, (short) 777);
  public static final DicomTag matrixSequence = new DicomTag((short) 112, (short) 778);
  public static final DicomTag frameOfReferenceTransformationMatrixType = new DicomTag((short) 112, (short) 780);
  public static final DicomTag registrationTypeCodeSequence = new DicomTag((short) 112, (short) 781);
  public static final DicomTag fiducialDescription = new DicomTag((short) 112, (short) 783);
  public static final DicomTag fiducialIdentifier = new DicomTag((short) 112, (short) 784);
  public static final DicomTag fiducialIdentifierCodeSequence = new DicomTag((short) 112, (short) 785);
  public static final DicomTag contourUncertaintyRadius = new DicomTag((short) 112, (short) 786);
  public static final DicomTag usedFiducialsSequence = new DicomTag((short) 112, (short) 788);
  public static final DicomTag graphicCoordinatesDataSequence = new DicomTag((short) 112, (short) 792);
  public static final DicomTag fiducialUid = new DicomTag((short) 112, (short) 794);
  public static final DicomTag fiducialSetSequence = new DicomTag((short) 112, (short) 796);
  public static final DicomTag fiducialSequence = new DicomTag((short) 112, (short) 798);
  public static final DicomTag graphicLayerRecommendedDisplayCieLabValue = new DicomTag((short) 112, (short) 1025);
  public static final DicomTag blendingSequence = new DicomTag((short) 112, (short) 1026);
  public static final DicomTag relativeOpacity = new DicomTag((short) 112, (short) 1027);
  public static final DicomTag referencedSpatialRegistrationSequence = new DicomTag((short) 112, (short) 1028);
  public static final DicomTag blendingPosition = new DicomTag((short) 112, (short) 1029);
  /**
   * 114 is group 0x0072. Its elements here are all even, in steps of 2, so a gap in the run is a
   * tag that is not declared rather than a slip in counting.
   */
  public static final DicomTag groupLength0072 = new DicomTag((short) 114, (short) 0);
  public static final DicomTag hangingProtocolName = new DicomTag((short) 114, (short) 2);
  public static final DicomTag hangingProtocolDescription = new DicomTag((short) 114, (short) 4);
  public static final DicomTag hangingProtocolLevel = new DicomTag((short) 114, (short) 6);
  public static final DicomTag hangingProtocolCreator = new DicomTag((short) 114, (short) 8);
  public static final DicomTag hangingProtocolCreationDateTime = new DicomTag((short) 114, (short) 10);
  public static final DicomTag hangingProtocolDefinitionSequence = new DicomTag((short) 114, (short) 12);
  public static final DicomTag hangingProtocolUserIdentificationCodeSequence = new DicomTag((short) 114, (short) 14);
  public static final DicomTag hangingProtocolUserGroupName = new DicomTag((short) 114, (short) 16);
  public static final DicomTag sourceHangingProtocolSequence = new DicomTag((short) 114, (short) 18);
  public static final DicomTag numberOfPriorsReferenced = new DicomTag((short) 114, (short) 20);
  public static final DicomTag imageSetsSequence = new DicomTag((short) 114, (short) 32);
  public static final DicomTag imageSetSelectorSequence = new DicomTag((short) 114, (short) 34);
  public static final DicomTag imageSetSelectorUsageFlag = new DicomTag((short) 114, (short) 36);
  public static final DicomTag selectorAttribute = new DicomTag((short) 114, (short) 38);
  public static final DicomTag selectorValueNumber = new DicomTag((short) 114, (short) 40);
  public static final DicomTag timeBasedImageSetsSequence = new DicomTag((short) 114, (short) 48);
  public static final DicomTag imageSetNumber = new DicomTag((short) 114, (short) 50);
  public static final DicomTag imageSetSelectorCategory = new DicomTag((short) 114, (short) 52);
  public static final DicomTag relativeTime = new DicomTag((short) 114, (short) 56);
  public static final DicomTag relativeTimeUnits = new DicomTag((short) 114, (short) 58);
  public static final DicomTag abstractPriorValue = new DicomTag((short) 114, (short) 60);
  public static final DicomTag abstractPriorCodeSequence = new DicomTag((short) 114, (short) 62);
  public static final DicomTag imageSetLabel = new DicomTag((short) 114, (short) 64);
  public static final DicomTag selectorAttributeVr = new DicomTag((short) 114, (short) 80);
  public static final DicomTag selectorSequencePointer = new DicomTag((short) 114, (short) 82);
  public static final DicomTag selectorSequencePointerPrivateCreator = new DicomTag((short) 114, (short) 84);
  public static final DicomTag selectorAttributePrivateCreator = new DicomTag((short) 114, (short) 86);
  public static final DicomTag selectorAtValue = new DicomTag((short) 114, (short) 96);
  public static final DicomTag selectorCsValue = new DicomTag((short) 114, (short) 98);
  public static final DicomTag selectorIsValue = new DicomTag((short) 114, (short) 100);
  public static final DicomTag selectorLoValue = new DicomTag((short) 114, (short) 102);
  public static final DicomTag selectorLtValue = new DicomTag((short) 114, (short) 104);
  public static final DicomTag selectorPnValue = new DicomTag((short) 114, (short) 106);
  public static final DicomTag selectorShValue = new DicomTag((short) 114, (short) 108);
  public static final DicomTag selectorStValue = new DicomTag((short) 114, (short) 110);
  public static final DicomTag selectorUtValue = new DicomTag((short) 114, (short) 112);
  public static final DicomTag selectorDsValue = new DicomTag((short) 114, (short) 114);
  public static final DicomTag selectorFdValue = new DicomTag((short) 114, (short) 116);
  public static final DicomTag selectorFlValue = new DicomTag((short) 114, (short) 118);
  public static final DicomTag selectorUlValue = new DicomTag((short) 114, (short) 120);
  public static final DicomTag selectorUsValue = new DicomTag((short) 114, (short) 122);
  public static final DicomTag selectorSlValue = new DicomTag((short) 114, (short) 124);
  public static final DicomTag selectorSsValue = new DicomTag((short) 114, (short) 126);
  public static final DicomTag selectorCodeSequenceValue = new DicomTag((short) 114, (short) 128);
  public static final DicomTag numberOfScreens = new DicomTag((short) 114, (short) 256);
  public static final DicomTag nominalScreenDefinitionSequence = new DicomTag((short) 114, (short) 258);
  public static final DicomTag numberOfVerticalPixels = new DicomTag((short) 114, (short) 260);
  public static final DicomTag numberOfHorizontalPixels = new DicomTag((short) 114, (short) 262);
  public static final DicomTag displayEnvironmentSpatialPosition = new DicomTag((short) 114, (short) 264);
  public static final DicomTag screenMinimumGrayscaleBitDepth = new DicomTag((short) 114, (short) 266);
  public static final DicomTag screenMinimumColorBitDepth = new DicomTag((short) 114, (short) 268);
  public static final DicomTag applicationMaximumRepaintTime = new DicomTag((short) 114, (short) 270);
  public static final DicomTag displaySetsSequence = new DicomTag((short) 114, (short) 512);
  public static final DicomTag displaySetNumber = new DicomTag((short) 114, (short) 514);
  public static final DicomTag displaySetPresentationGroup = new DicomTag((short) 114, (short) 516);
  public static final DicomTag displaySetPresentationGroupDescription = new DicomTag((short) 114, (short) 518);
  public static final DicomTag partialDataDisplayHandling = new DicomTag((short) 114, (short) 520);
  public static final DicomTag synchronizedScrollingSequence = new DicomTag((short) 114, (short) 528);
  public static final DicomTag displaySetScrollingGroup = new DicomTag((short) 114, (short) 530);
  public static final DicomTag navigationIndicatorSequence = new DicomTag((short) 114, (short) 532);
  public static final DicomTag navigationDisplaySet = new DicomTag((short) 114, (short) 534);
  public static final DicomTag referenceDisplaySets = new DicomTag((short) 114, (short) 536);
  public static final DicomTag imageBoxesSequence = new DicomTag((short) 114, (short) 768);
  public static final DicomTag imageBoxNumber = new DicomTag((short) 114, (short) 770);
  public static final DicomTag imageBoxLayoutType = new DicomTag((short) 114, (short) 772);
  public static final DicomTag imageBoxTileHorizontalDimension = new DicomTag((short) 114, (short) 774);
  public static final DicomTag imageBoxTileVerticalDimension = new DicomTag((short) 114, (short) 776);
  public static final DicomTag imageBoxScrollDirection = new DicomTag((short) 114, (short) 784);
  public static final DicomTag imageBoxSmallScrollType = new DicomTag((short) 114, (short) 786);
  public static final DicomTag imageBoxSmallScrollAmount = new DicomTag((short) 114, (short) 788);
  public static final DicomTag imageBoxLargeScrollType = new DicomTag((short) 114, (short) 790);
  public static final DicomTag imageBoxLargeScrollAmount = new DicomTag((short) 114, (short) 792);
  public static final DicomTag imageBoxOverlapPriority = new DicomTag((short) 114, (short) 800);
  public static final DicomTag cineRelativeToRealTime = new DicomTag((short) 114, (short) 816);
  public static final DicomTag filterOperationsSequence = new DicomTag((short) 114, (short) 1024);
  public static final DicomTag filterByCategory = new DicomTag((short) 114, (short) 1026);
  public static final DicomTag filterByAttributePresence = new DicomTag((short) 114, (short) 1028);
  public static final DicomTag filterByOperator = new DicomTag((short) 114, (short) 1030);
  public static final DicomTag blendingOperationType = new DicomTag((short) 114, (short) 1280);
  public static final DicomTag reformattingOperationType = new DicomTag((short) 114, (short) 1296);
  public static final DicomTag reformattingThickness = new DicomTag((short) 114, (short) 1298);
  public static final DicomTag reformattingInterval = new DicomTag((short) 114, (short) 1300);
  public static final DicomTag reformattingOperationInitialViewDirection = new DicomTag((short) 114, (short) 1302);
  public static final DicomTag threeDRenderingType = new DicomTag((short) 114, (short) 1312);
  public static final DicomTag sortingOperationsSequence = new DicomTag((short) 114, (short) 1536);
  public static final DicomTag sortByCategory = new DicomTag((short) 114, (short) 1538);
  public static final DicomTag sortingDirection = new DicomTag((short) 114, (short) 1540);
  public static final DicomTag displaySetPatientOrientation = new DicomTag((short) 114, (short) 1792);
  public static final DicomTag voiType = new DicomTag((short) 114, (short) 1794);
  public static final DicomTag pseudoColorType = new DicomTag((short) 114, (short) 1796);
  public static final DicomTag showGrayscaleInverted = new DicomTag((short) 114, (short) 1798);
  public static final DicomTag showImageTrueSizeFlag = new DicomTag((short) 114, (short) 1808);
  public static final DicomTag showGraphicAnnotationFlag = new DicomTag((short) 114, (short) 1810);
  public static final DicomTag showPatientDemographicsFlag = new DicomTag((short) 114, (short) 1812);
  public static final DicomTag showAcquisitionTechniquesFlag = new DicomTag((short) 114, (short) 1814);
  public static final DicomTag displaySetHorizontalJustification = new DicomTag((short) 114, (short) 1815);
  public static final DicomTag displaySetVerticalJustification = new DicomTag((short) 114, (short) 1816);
  /**
   * Element 0 is the group length element in DICOM. The same group-length pattern appears for
   * 136, 256, 1024 and the 8192-range groups below. 136 is group 0x0088.
   */
  public static final DicomTag groupLength0088 = new DicomTag((short) 136, (short) 0);
  public static final DicomTag storageMediaFileSetId = new DicomTag((short) 136, (short) 304);
  public static final DicomTag storageMediaFileSetUid = new DicomTag((short) 136, (short) 320);
  public static final DicomTag iconImageSequence = new DicomTag((short) 136, (short) 512);
  public static final DicomTag topicTitle = new DicomTag((short) 136, (short) 2308);
  public static final DicomTag topicSubject = new DicomTag((short) 136, (short) 2310);
  public static final DicomTag topicAuthor = new DicomTag((short) 136, (short) 2320);
  public static final DicomTag topicKeywords = new DicomTag((short) 136, (short) 2322);
  public static final DicomTag groupLength0100 = new DicomTag((short) 256, (short) 0);
  public static final DicomTag sopInstanceStatus = new DicomTag((short) 256, (short) 1040);
  public static final DicomTag sopAuthorizationDateTime = new DicomTag((short) 256, (short) 1056);
  public static final DicomTag sopAuthorizationComment = new DicomTag((short) 256, (short) 1060);
  public static final DicomTag authorizationEquipmentCertificationNumber = new DicomTag((short) 256, (short) 1062);
  /**
   * 1024 is group 0x0400. Elements such as 1377 (0x0561) are written in decimal like the rest,
   * so check the hex form against the tag list before changing one.
   */
  public static final DicomTag groupLength0400 = new DicomTag((short) 1024, (short) 0);
  public static final DicomTag macidNumber = new DicomTag((short) 1024, (short) 5);
  public static final DicomTag macCalculationTransferSyntaxUid = new DicomTag((short) 1024, (short) 16);
  public static final DicomTag macAlgorithm = new DicomTag((short) 1024, (short) 21);
  public static final DicomTag dataElementsSigned = new DicomTag((short) 1024, (short) 32);
  public static final DicomTag digitalSignatureUid = new DicomTag((short) 1024, (short) 256);
  public static final DicomTag digitalSignatureDateTime = new DicomTag((short) 1024, (short) 261);
  public static final DicomTag certificateType = new DicomTag((short) 1024, (short) 272);
  public static final DicomTag certificateOfSigner = new DicomTag((short) 1024, (short) 277);
  public static final DicomTag signature = new DicomTag((short) 1024, (short) 288);
  public static final DicomTag certifiedTimestampType = new DicomTag((short) 1024, (short) 773);
  public static final DicomTag certifiedTimestamp = new DicomTag((short) 1024, (short) 784);
  public static final DicomTag digitalSignaturePurposeCodeSequence = new DicomTag((short) 1024, (short) 1025);
  public static final DicomTag referencedDigitalSignatureSequence = new DicomTag((short) 1024, (short) 1026);
  public static final DicomTag referencedSopInstanceMacSequence = new DicomTag((short) 1024, (short) 1027);
  public static final DicomTag mac = new DicomTag((short) 1024, (short) 1028);
  public static final DicomTag encryptedAttributesSequence = new DicomTag((short) 1024, (short) 1280);
  public static final DicomTag encryptedContentTransferSyntaxUid = new DicomTag((short) 1024, (short) 1296);
  public static final DicomTag encryptedContent = new DicomTag((short) 1024, (short) 1312);
  public static final DicomTag modifiedAttributesSequence = new DicomTag((short) 1024, (short) 1360);
  public static final DicomTag originalAttributesSequence = new DicomTag((short) 1024, (short) 1377);
  public static final DicomTag attributeModificationDateTime = new DicomTag((short) 1024, (short) 1378);
  public static final DicomTag modifyingSystem = new DicomTag((short) 1024, (short) 1379);
  public static final DicomTag sourceOfPreviousValues = new DicomTag((short) 1024, (short) 1380);
  public static final DicomTag reasonForTheAttributeModification = new DicomTag((short) 1024, (short) 1381);
  /**
   * 8192 is group 0x2000, and each later group here steps by 16 (0x10): 8208 is 0x2010, 8224 is
   * 0x2020, and so on, up to 8496, which is 0x2130.
   */
  public static final DicomTag groupLength2000 = new DicomTag((short) 8192, (short) 0);
  public static final DicomTag numberOfCopies = new DicomTag((short) 8192, (short) 16);
  public static final DicomTag printerConfigurationSequence = new DicomTag((short) 8192, (short) 30);
  public static final DicomTag printPriority = new DicomTag((short) 8192, (short) 32);
  public static final DicomTag mediumType = new DicomTag((short) 8192, (short) 48);
  public static final DicomTag filmDestination = new DicomTag((short) 8192, (short) 64);
  public static final DicomTag filmSessionLabel = new DicomTag((short) 8192, (short) 80);
  public static final DicomTag memoryAllocation = new DicomTag((short) 8192, (short) 96);
  public static final DicomTag maximumMemoryAllocation = new DicomTag((short) 8192, (short) 97);
  public static final DicomTag colorImagePrintingFlag = new DicomTag((short) 8192, (short) 98);
  public static final DicomTag collationFlag = new DicomTag((short) 8192, (short) 99);
  public static final DicomTag annotationFlag = new DicomTag((short) 8192, (short) 101);
  public static final DicomTag imageOverlayFlag = new DicomTag((short) 8192, (short) 103);
  public static final DicomTag presentationLutFlag = new DicomTag((short) 8192, (short) 105);
  public static final DicomTag imageBoxPresentationLutFlag = new DicomTag((short) 8192, (short) 106);
  public static final DicomTag memoryBitDepth = new DicomTag((short) 8192, (short) 160);
  public static final DicomTag printingBitDepth = new DicomTag((short) 8192, (short) 161);
  public static final DicomTag mediaInstalledSequence = new DicomTag((short) 8192, (short) 162);
  public static final DicomTag otherMediaAvailableSequence = new DicomTag((short) 8192, (short) 164);
  public static final DicomTag supportedImageDisplayFormatsSequence = new DicomTag((short) 8192, (short) 168);
  public static final DicomTag referencedFilmBoxSequence = new DicomTag((short) 8192, (short) 1280);
  public static final DicomTag referencedStoredPrintSequence = new DicomTag((short) 8192, (short) 1296);
  public static final DicomTag groupLength2010 = new DicomTag((short) 8208, (short) 0);
  public static final DicomTag imageDisplayFormat = new DicomTag((short) 8208, (short) 16);
  public static final DicomTag annotationDisplayFormatId = new DicomTag((short) 8208, (short) 48);
  public static final DicomTag filmOrientation = new DicomTag((short) 8208, (short) 64);
  public static final DicomTag filmSizeId = new DicomTag((short) 8208, (short) 80);
  public static final DicomTag printerResolutionId = new DicomTag((short) 8208, (short) 82);
  public static final DicomTag defaultPrinterResolutionId = new DicomTag((short) 8208, (short) 84);
  public static final DicomTag magnificationType = new DicomTag((short) 8208, (short) 96);
  public static final DicomTag smoothingType = new DicomTag((short) 8208, (short) 128);
  public static final DicomTag defaultMagnificationType = new DicomTag((short) 8208, (short) 166);
  public static final DicomTag otherMagnificationTypesAvailable = new DicomTag((short) 8208, (short) 167);
  public static final DicomTag defaultSmoothingType = new DicomTag((short) 8208, (short) 168);
  public static final DicomTag otherSmoothingTypesAvailable = new DicomTag((short) 8208, (short) 169);
  public static final DicomTag borderDensity = new DicomTag((short) 8208, (short) 256);
  public static final DicomTag emptyImageDensity = new DicomTag((short) 8208, (short) 272);
  public static final DicomTag minDensity = new DicomTag((short) 8208, (short) 288);
  public static final DicomTag maxDensity = new DicomTag((short) 8208, (short) 304);
  public static final DicomTag trim = new DicomTag((short) 8208, (short) 320);
  public static final DicomTag configurationInformation = new DicomTag((short) 8208, (short) 336);
  public static final DicomTag configurationInformationDescription = new DicomTag((short) 8208, (short) 338);
  public static final DicomTag maximumCollatedFilms = new DicomTag((short) 8208, (short) 340);
  public static final DicomTag illumination = new DicomTag((short) 8208, (short) 350);
  public static final DicomTag reflectedAmbientLight = new DicomTag((short) 8208, (short) 352);
  public static final DicomTag printerPixelSpacing = new DicomTag((short) 8208, (short) 886);
  public static final DicomTag referencedFilmSessionSequence = new DicomTag((short) 8208, (short) 1280);
  public static final DicomTag referencedImageBoxSequence = new DicomTag((short) 8208, (short) 1296);
  public static final DicomTag referencedBasicAnnotationBoxSequence = new DicomTag((short) 8208, (short) 1312);
  public static final DicomTag groupLength2020 = new DicomTag((short) 8224, (short) 0);
  public static final DicomTag imageBoxPosition = new DicomTag((short) 8224, (short) 16);
  public static final DicomTag polarity = new DicomTag((short) 8224, (short) 32);
  public static final DicomTag requestedImageSize = new DicomTag((short) 8224, (short) 48);
  public static final DicomTag requestedDecimateCropBehavior = new DicomTag((short) 8224, (short) 64);
  public static final DicomTag requestedResolutionId = new DicomTag((short) 8224, (short) 80);
  public static final DicomTag requestedImageSizeFlag = new DicomTag((short) 8224, (short) 160);
  public static final DicomTag decimateCropResult = new DicomTag((short) 8224, (short) 162);
  public static final DicomTag basicGrayscaleImageSequence = new DicomTag((short) 8224, (short) 272);
  public static final DicomTag basicColorImageSequence = new DicomTag((short) 8224, (short) 273);
  public static final DicomTag referencedImageOverlayBoxSequence = new DicomTag((short) 8224, (short) 304);
  public static final DicomTag referencedVoilutBoxSequence = new DicomTag((short) 8224, (short) 320);
  public static final DicomTag groupLength2030 = new DicomTag((short) 8240, (short) 0);
  public static final DicomTag annotationPosition = new DicomTag((short) 8240, (short) 16);
  public static final DicomTag textString = new DicomTag((short) 8240, (short) 32);
  public static final DicomTag groupLength2040 = new DicomTag((short) 8256, (short) 0);
  public static final DicomTag referencedOverlayPlaneSequence = new DicomTag((short) 8256, (short) 16);
  public static final DicomTag referencedOverlayPlaneGroups = new DicomTag((short) 8256, (short) 17);
  public static final DicomTag overlayPixelDataSequence = new DicomTag((short) 8256, (short) 32);
  public static final DicomTag overlayMagnificationType = new DicomTag((short) 8256, (short) 96);
  public static final DicomTag overlaySmoothingType = new DicomTag((short) 8256, (short) 112);
  public static final DicomTag overlayOrImageMagnification = new DicomTag((short) 8256, (short) 114);
  public static final DicomTag magnifyToNumberOfColumns = new DicomTag((short) 8256, (short) 116);
  public static final DicomTag overlayForegroundDensity = new DicomTag((short) 8256, (short) 128);
  public static final DicomTag overlayBackgroundDensity = new DicomTag((short) 8256, (short) 130);
  public static final DicomTag overlayMode = new DicomTag((short) 8256, (short) 144);
  public static final DicomTag thresholdDensity = new DicomTag((short) 8256, (short) 256);
  public static final DicomTag referencedImageBoxSequenceRetired = new DicomTag((short) 8256, (short) 1280);
  public static final DicomTag groupLength2050 = new DicomTag((short) 8272, (short) 0);
  public static final DicomTag presentationLutSequence = new DicomTag((short) 8272, (short) 16);
  public static final DicomTag presentationLutShape = new DicomTag((short) 8272, (short) 32);
  public static final DicomTag referencedPresentationLutSequence = new DicomTag((short) 8272, (short) 1280);
  public static final DicomTag groupLength2100 = new DicomTag((short) 8448, (short) 0);
  public static final DicomTag printJobId = new DicomTag((short) 8448, (short) 16);
  public static final DicomTag executionStatus = new DicomTag((short) 8448, (short) 32);
  public static final DicomTag executionStatusInfo = new DicomTag((short) 8448, (short) 48);
  public static final DicomTag creationDate = new DicomTag((short) 8448, (short) 64);
  public static final DicomTag creationTime = new DicomTag((short) 8448, (short) 80);
  public static final DicomTag originator = new DicomTag((short) 8448, (short) 112);
  public static final DicomTag destinationAe = new DicomTag((short) 8448, (short) 320);
  public static final DicomTag ownerId = new DicomTag((short) 8448, (short) 352);
  public static final DicomTag numberOfFilms = new DicomTag((short) 8448, (short) 368);
  public static final DicomTag referencedPrintJobSequencePullStoredPrint = new DicomTag((short) 8448, (short) 1280);
  public static final DicomTag groupLength2110 = new DicomTag((short) 8464, (short) 0);
  public static final DicomTag printerStatus = new DicomTag((short) 8464, (short) 16);
  public static final DicomTag printerStatusInfo = new DicomTag((short) 8464, (short) 32);
  public static final DicomTag printerName = new DicomTag((short) 8464, (short) 48);
  public static final DicomTag printQueueId = new DicomTag((short) 8464, (short) 153);
  public static final DicomTag groupLength2120 = new DicomTag((short) 8480, (short) 0);
  public static final DicomTag queueStatus = new DicomTag((short) 8480, (short) 16);
  public static final DicomTag printJobDescriptionSequence = new DicomTag((short) 8480, (short) 80);
  public static final DicomTag referencedPrintJobSequence = new DicomTag((short) 8480, (short) 112);
  public static final DicomTag groupLength2130 = new DicomTag((short) 8496, (short) 0);
  public static final DicomTag printManagementCapabilitiesSequence = new DicomTag((short) 8496, (short) 16);
  public static final DicomTag printerCharacteristicsSequence = new DicomTag((short) 8496, (short) 21);
  public static final DicomTag filmBoxContentSequence = new DicomTag((short) 8496, (short) 48);
  public static final DicomTag imageBoxContentSequence = new DicomTag((short) 8496, (short) 64);
  public static final DicomTag annotationContentSequence = new DicomTag((short) 8496, (short) 80);
  public static final DicomTag imageOverlayBoxContentSequence = new DicomTag((short) 8496, (short) 96);
  public static final DicomTag presentationLutContentSequence = new DicomTag((short) 8496, (short) 128);
  public static final DicomTag proposedStudySequence = new DicomTag((short) 8496, (short) 160);
  public static final DicomTag originalImageSequence = new DicomTag((short) 8496, (short) 192);
  /**
   * 8704 is group 0x2200. Its elements 1 to 15 run without gaps, as 0x0001 to 0x000F, with
   * element 32 (0x0020) after them.
   */
  public static final DicomTag groupLength2200 = new DicomTag((short) 8704, (short) 0);
  public static final DicomTag labelUsingInformationExtractedFromInstances = new DicomTag((short) 8704, (short) 1);
  public static final DicomTag labelText = new DicomTag((short) 8704, (short) 2);
  public static final DicomTag labelStyleSelection = new DicomTag((short) 8704, (short) 3);
  public static final DicomTag mediaDisposition = new DicomTag((short) 8704, (short) 4);
  public static final DicomTag barcodeValue = new DicomTag((short) 8704, (short) 5);
  public static final DicomTag barcodeSymbology = new DicomTag((short) 8704, (short) 6);
  public static final DicomTag allowMediaSplitting = new DicomTag((short) 8704, (short) 7);
  public static final DicomTag includeNonDicomObjects = new DicomTag((short) 8704, (short) 8);
  public static final DicomTag includeDisplayApplication = new DicomTag((short) 8704, (short) 9);
  public static final DicomTag preserveCompositeInstancesAfterMediaCreation = new DicomTag((short) 8704, (short) 10);
  public static final DicomTag totalNumberOfPiecesOfMediaCreated = new DicomTag((short) 8704, (short) 11);
  public static final DicomTag requestedMediaApplicationProfile = new DicomTag((short) 8704, (short) 12);
  public static final DicomTag referencedStorageMediaSequence = new DicomTag((short) 8704, (short) 13);
  public static final DicomTag failureAttributes = new DicomTag((short) 8704, (short) 14);
  public static final DicomTag allowLossyCompression = new DicomTag((short) 8704, (short) 15);
  public static final DicomTag requestPriority = new DicomTag((short) 8704, (short) 32);
  /**
   * 12290 is group 0x3002, the highest group here. It is still below 32767, so every literal in
   * this table fits in a positive short, and the (short) casts never change a value's sign.
   */
  public static final DicomTag groupLength3002 = new DicomTag((short) 12290, (short) 0);
  public static final DicomTag rtImageLabel = new DicomTag((short) 12290, (short) 2);
  public static final DicomTag rtImageName = new DicomTag((short) 12290, (short) 3);
  public static final DicomTag rtImageDescription = new DicomTag((short) 12290, (short) 4);
  public static final DicomTag reportedValuesOrigin = new DicomTag((short) 12290, (short) 10);
  public static final DicomTag rtImagePlane = new DicomTag((short) 12290, (short) 12);
  public static final DicomTag xRayImageReceptorTranslation = new DicomTag((short) 12290, (short) 13);
  public static final DicomTag xRayImageReceptorAngle = new DicomTag((short) 12290, (short) 14);
  public static final DicomTag rtImageOrientation = new DicomTag((short) 12290, (short) 16);
  public static final DicomTag imagePlanePixelSpacing = new DicomTag((short) 12290, (short) 17);
  public static final DicomTag rtImagePosition = new DicomTag((short) 12290, (short) 18);
  public static final DicomTag radiationMachineName = new DicomTag((short) 12290, (short) 32);
  public static final DicomTag radiationMachineSad = new DicomTag((short) 12290, (short) 34);
  public static final DicomTag radiationMachineSsd = new DicomTag((short) 12290, (short) 36);
  public static final DicomTag rtImageSid = new DicomTag((short) 12290, (short) 38);
  public static final DicomTag sourceToReferenceObjectDistance = new DicomTag((short) 12290, (short) 40);

  // ---- tags (3002-300a) ----
  /**
   * DICOM fraction number tag.
   */
  public static final DicomTag fractionNumber = new DicomTag((short)12290, (short)41);
  public static final DicomTag exposureSequence = new DicomTag((short)12290, (short)48);
  public static final DicomTag metersetExposure = new DicomTag((short)12290, (short)50);
  public static final DicomTag diaphragmPosition = new DicomTag((short)12290, (short)52);
  public static final DicomTag fluenceMapSequence = new DicomTag((short)12290, (short)64);
  public static final DicomTag fluenceDataSource = new DicomTag((short)12290, (short)65);
  public static final DicomTag fluenceDataScale = new DicomTag((short)12290, (short)66);
  /**
   * Group 12292 is 0x3004 in hex.
   */
  public static final DicomTag groupLength3004 = new DicomTag((short)12292, (short)0);
  public static final DicomTag dvhType = new DicomTag((short)12292, (short)1);
  public static final DicomTag doseUnits = new DicomTag((short)12292, (short)2);
  public static final DicomTag doseType = new DicomTag((short)12292, (short)4);
  public static final DicomTag doseComment = new DicomTag((short)12292, (short)6);
  public static final DicomTag normalizationPoint = new DicomTag((short)12292, (short)8);
  public static final DicomTag doseSummationType = new DicomTag((short)12292, (short)10);
  public static final DicomTag gridFrameOffsetVector = new DicomTag((short)12292, (short)12);
  public static final DicomTag doseGridScaling = new DicomTag((short)12292, (short)14);
  public static final DicomTag rtDoseRoiSequence = new DicomTag((short)12292, (short)16);
  public static final DicomTag doseValue = new DicomTag((short)12292, (short)18);
  public static final DicomTag tissueHeterogeneityCorrection = new DicomTag((short)12292, (short)20);
  public static final DicomTag dvhNormalizationPoint = new DicomTag((short)12292, (short)64);
  public static final DicomTag dvhNormalizationDoseValue = new DicomTag((short)12292, (short)66);
  public static final DicomTag dvhSequence = new DicomTag((short)12292, (short)80);
  public static final DicomTag dvhDoseScaling = new DicomTag((short)12292, (short)82);
  public static final DicomTag dvhVolumeUnits = new DicomTag((short)12292, (short)84);
  public static final DicomTag dvhNumberOfBins = new DicomTag((short)12292, (short)86);
  public static final DicomTag dvhData = new DicomTag((short)12292, (short)88);
  public static final DicomTag dvhReferencedRoiSequence = new DicomTag((short)12292, (short)96);
  public static final DicomTag dvhroiContributionType = new DicomTag((short)12292, (short)98);
  public static final DicomTag dvhMinimumDose = new DicomTag((short)12292, (short)112);
  public static final DicomTag dvhMaximumDose = new DicomTag((short)12292, (short)114);
  public static final DicomTag dvhMeanDose = new DicomTag((short)12292, (short)116);
  /**
   * Group 12294 is 0x3006 in hex. Element 133, for example, is 0x0085.
   */
  public static final DicomTag groupLength3006 = new DicomTag((short)12294, (short)0);
  public static final DicomTag structureSetLabel = new DicomTag((short)12294, (short)2);
  public static final DicomTag structureSetName = new DicomTag((short)12294, (short)4);
  public static final DicomTag structureSetDescription = new DicomTag((short)12294, (short)6);
  public static final DicomTag structureSetDate = new DicomTag((short)12294, (short)8);
  public static final DicomTag structureSetTime = new DicomTag((short)12294, (short)9);
  public static final DicomTag referencedFrameOfReferenceSequence = new DicomTag((short)12294, (short)16);
  public static final DicomTag rtReferencedStudySequence = new DicomTag((short)12294, (short)18);
  public static final DicomTag rtReferencedSeriesSequence = new DicomTag((short)12294, (short)20);
  public static final DicomTag contourImageSequence = new DicomTag((short)12294, (short)22);
  public static final DicomTag structureSetRoiSequence = new DicomTag((short)12294, (short)32);
  public static final DicomTag roiNumber = new DicomTag((short)12294, (short)34);
  public static final DicomTag referencedFrameOfReferenceUid = new DicomTag((short)12294, (short)36);
  public static final DicomTag roiName = new DicomTag((short)12294, (short)38);
  public static final DicomTag roiDescription = new DicomTag((short)12294, (short)40);
  public static final DicomTag roiDisplayColor = new DicomTag((short)12294, (short)42);
  public static final DicomTag roiVolume = new DicomTag((short)12294, (short)44);
  public static final DicomTag rtRelatedRoiSequence = new DicomTag((short)12294, (short)48);
  public static final DicomTag rtroiRelationship = new DicomTag((short)12294, (short)51);
  public static final DicomTag roiGenerationAlgorithm = new DicomTag((short)12294, (short)54);
  public static final DicomTag roiGenerationDescription = new DicomTag((short)12294, (short)56);
  public static final DicomTag roiContourSequence = new DicomTag((short)12294, (short)57);
  public static final DicomTag contourSequence = new DicomTag((short)12294, (short)64);
  public static final DicomTag contourGeometricType = new DicomTag((short)12294, (short)66);
  public static final DicomTag contourSlabThickness = new DicomTag((short)12294, (short)68);
  public static final DicomTag contourOffsetVector = new DicomTag((short)12294, (short)69);
  public static final DicomTag numberOfContourPoints = new DicomTag((short)12294, (short)70);
  public static final DicomTag contourNumber = new DicomTag((short)12294, (short)72);
  public static final DicomTag attachedContours = new DicomTag((short)12294, (short)73);
  public static final DicomTag contourData = new DicomTag((short)12294, (short)80);
  public static final DicomTag rtroiObservationsSequence = new DicomTag((short)12294, (short)128);
  public static final DicomTag observationNumber = new DicomTag((short)12294, (short)130);
  public static final DicomTag referencedRoiNumber = new DicomTag((short)12294, (short)132);
  public static final DicomTag roiObservationLabel = new DicomTag((short)12294, (short)133);
  public static final DicomTag rtroiIdentificationCodeSequence = new DicomTag((short)12294, (short)134);
  public static final DicomTag roiObservationDescription = new DicomTag((short)12294, (short)136);
  public static final DicomTag relatedRtroiObservationsSequence = new DicomTag((short)12294, (short)160);
  public static final DicomTag rtroiInterpretedType = new DicomTag((short)12294, (short)164);
  public static final DicomTag roiInterpreter = new DicomTag((short)12294, (short)166);
  public static final DicomTag roiPhysicalPropertiesSequence = new DicomTag((short)12294, (short)176);
  public static final DicomTag roiPhysicalProperty = new DicomTag((short)12294, (short)178);
  public static final DicomTag roiPhysicalPropertyValue = new DicomTag((short)12294, (short)180);
  public static final DicomTag frameOfReferenceRelationshipSequence = new DicomTag((short)12294, (short)192);
  public static final DicomTag relatedFrameOfReferenceUid = new DicomTag((short)12294, (short)194);
  public static final DicomTag frameOfReferenceTransformationType = new DicomTag((short)12294, (short)196);
  public static final DicomTag frameOfReferenceTransformationMatrix = new DicomTag((short)12294, (short)198);
  public static final DicomTag frameOfReferenceTransformationComment = new DicomTag((short)12294, (short)200);
  /**
   * Group 12296 is 0x3008 in hex. Elements in this group go above 255: element 593 is 0x0251. The
   * short cast still leaves those values unchanged.
   */
  public static final DicomTag groupLength3008 = new DicomTag((short)12296, (short)0);
  public static final DicomTag measuredDoseReferenceSequence = new DicomTag((short)12296, (short)16);
  public static final DicomTag measuredDoseDescription = new DicomTag((short)12296, (short)18);
  public static final DicomTag measuredDoseType = new DicomTag((short)12296, (short)20);
  public static final DicomTag measuredDoseValue = new DicomTag((short)12296, (short)22);
  public static final DicomTag treatmentSessionBeamSequence = new DicomTag((short)12296, (short)32);
  public static final DicomTag treatmentSessionIonBeamSequence = new DicomTag((short)12296, (short)33);
  public static final DicomTag currentFractionNumber = new DicomTag((short)12296, (short)34);
  public static final DicomTag treatmentControlPointDate = new DicomTag((short)12296, (short)36);
  public static final DicomTag treatmentControlPointTime = new DicomTag((short)12296, (short)37);
  public static final DicomTag treatmentTerminationStatus = new DicomTag((short)12296, (short)42);
  public static final DicomTag treatmentTerminationCode = new DicomTag((short)12296, (short)43);
  public static final DicomTag treatmentVerificationStatus = new DicomTag((short)12296, (short)44);
  public static final DicomTag referencedTreatmentRecordSequence = new DicomTag((short)12296, (short)48);
  public static final DicomTag specifiedPrimaryMeterset = new DicomTag((short)12296, (short)50);
  public static final DicomTag specifiedSecondaryMeterset = new DicomTag((short)12296, (short)51);
  public static final DicomTag deliveredPrimaryMeterset = new DicomTag((short)12296, (short)54);
  public static final DicomTag deliveredSecondaryMeterset = new DicomTag((short)12296, (short)55);
  public static final DicomTag specifiedTreatmentTime = new DicomTag((short)12296, (short)58);
  public static final DicomTag deliveredTreatmentTime = new DicomTag((short)12296, (short)59);
  public static final DicomTag controlPointDeliverySequence = new DicomTag((short)12296, (short)64);
  public static final DicomTag ionControlPointDeliverySequence = new DicomTag((short)12296, (short)65);
  public static final DicomTag specifiedMeterset = new DicomTag((short)12296, (short)66);
  public static final DicomTag deliveredMeterset = new DicomTag((short)12296, (short)68);
  public static final DicomTag metersetRateSet = new DicomTag((short)12296, (short)69);
  public static final DicomTag metersetRateDelivered = new DicomTag((short)12296, (short)70);
  public static final DicomTag scanSpotMetersetsDelivered = new DicomTag((short)12296, (short)71);
  public static final DicomTag doseRateDelivered = new DicomTag((short)12296, (short)72);
  public static final DicomTag treatmentSummaryCalculatedDoseReferenceSequence = new DicomTag((short)12296, (short)80);
  public static final DicomTag cumulativeDoseToDoseReference = new DicomTag((short)12296, (short)82);
  public static final DicomTag firstTreatmentDate = new DicomTag((short)12296, (short)84);
  public static final DicomTag mostRecentTreatmentDate = new DicomTag((short)12296, (short)86);
  public static final DicomTag numberOfFractionsDelivered = new DicomTag((short)12296, (short)90);
  public static final DicomTag overrideSequence = new DicomTag((short)12296, (short)96);
  public static final DicomTag parameterSequencePointer = new DicomTag((short)12296, (short)97);
  public static final DicomTag overrideParameterPointer = new DicomTag((short)12296, (short)98);
  public static final DicomTag parameterItemIndex = new DicomTag((short)12296, (short)99);
  public static final DicomTag measuredDoseReferenceNumber = new DicomTag((short)12296, (short)100);
  public static final DicomTag parameterPointer = new DicomTag((short)12296, (short)101);
  public static final DicomTag overrideReason = new DicomTag((short)12296, (short)102);
  public static final DicomTag correctedParameterSequence = new DicomTag((short)12296, (short)104);
  public static final DicomTag correctionValue = new DicomTag((short)12296, (short)106);
  public static final DicomTag calculatedDoseReferenceSequence = new DicomTag((short)12296, (short)112);
  public static final DicomTag calculatedDoseReferenceNumber = new DicomTag((short)12296, (short)114);
  public static final DicomTag calculatedDoseReferenceDescription = new DicomTag((short)12296, (short)116);
  public static final DicomTag calculatedDoseReferenceDoseValue = new DicomTag((short)12296, (short)118);
  public static final DicomTag startMeterset = new DicomTag((short)12296, (short)120);
  public static final DicomTag endMeterset = new DicomTag((short)12296, (short)122);
  public static final DicomTag referencedMeasuredDoseReferenceSequence = new DicomTag((short)12296, (short)128);
  public static final DicomTag referencedMeasuredDoseReferenceNumber = new DicomTag((short)12296, (short)130);
  public static final DicomTag referencedCalculatedDoseReferenceSequence = new DicomTag((short)12296, (short)144);
  public static final DicomTag referencedCalculatedDoseReferenceNumber = new DicomTag((short)12296, (short)146);
  public static final DicomTag beamLimitingDeviceLeafPairsSequence = new DicomTag((short)12296, (short)160);
  public static final DicomTag recordedWedgeSequence = new DicomTag((short)12296, (short)176);
  public static final DicomTag recordedCompensatorSequence = new DicomTag((short)12296, (short)192);
  public static final DicomTag recordedBlockSequence = new DicomTag((short)12296, (short)208);
  public static final DicomTag treatmentSummaryMeasuredDoseReferenceSequence = new DicomTag((short)12296, (short)224);
  public static final DicomTag recordedSnoutSequence = new DicomTag((short)12296, (short)240);
  public static final DicomTag recordedRangeShifterSequence = new DicomTag((short)12296, (short)242);
  public static final DicomTag recordedLateralSpreadingDeviceSequence = new DicomTag((short)12296, (short)244);
  public static final DicomTag recordedRangeModulatorSequence = new DicomTag((short)12296, (short)246);
  public static final DicomTag recordedSourceSequence = new DicomTag((short)12296, (short)256);
  public static final DicomTag sourceSerialNumber = new DicomTag((short)12296, (short)261);
  public static final DicomTag treatmentSessionApplicationSetupSequence = new DicomTag((short)12296, (short)272);
  public static final DicomTag applicationSetupCheck = new DicomTag((short)12296, (short)278);
  public static final DicomTag recordedBrachyAccessoryDeviceSequence = new DicomTag((short)12296, (short)288);
  public static final DicomTag referencedBrachyAccessoryDeviceNumber = new DicomTag((short)12296, (short)290);
  public static final DicomTag recordedChannelSequence = new DicomTag((short)12296, (short)304);
  public static final DicomTag specifiedChannelTotalTime = new DicomTag((short)12296, (short)306);
  public static final DicomTag deliveredChannelTotalTime = new DicomTag((short)12296, (short)308);
  public static final DicomTag specifiedNumberOfPulses = new DicomTag((short)12296, (short)310);
  public static final DicomTag deliveredNumberOfPulses = new DicomTag((short)12296, (short)312);
  public static final DicomTag specifiedPulseRepetitionInterval = new DicomTag((short)12296, (short)314);
  public static final DicomTag deliveredPulseRepetitionInterval = new DicomTag((short)12296, (short)316);
  public static final DicomTag recordedSourceApplicatorSequence = new DicomTag((short)12296, (short)320);
  public static final DicomTag referencedSourceApplicatorNumber = new DicomTag((short)12296, (short)322);
  public static final DicomTag recordedChannelShieldSequence = new DicomTag((short)12296, (short)336);
  public static final DicomTag referencedChannelShieldNumber = new DicomTag((short)12296, (short)338);
  public static final DicomTag brachyControlPointDeliveredSequence = new DicomTag((short)12296, (short)352);
  public static final DicomTag safePositionExitDate = new DicomTag((short)12296, (short)354);
  public static final DicomTag safePositionExitTime = new DicomTag((short)12296, (short)356);
  public static final DicomTag safePositionReturnDate = new DicomTag((short)12296, (short)358);
  public static final DicomTag safePositionReturnTime = new DicomTag((short)12296, (short)360);
  public static final DicomTag currentTreatmentStatus = new DicomTag((short)12296, (short)512);
  public static final DicomTag treatmentStatusComment = new DicomTag((short)12296, (short)514);
  public static final DicomTag fractionGroupSummarySequence = new DicomTag((short)12296, (short)544);
  public static final DicomTag referencedFractionNumber = new DicomTag((short)12296, (short)547);
  public static final DicomTag fractionGroupType = new DicomTag((short)12296, (short)548);
  public static final DicomTag beamStopperPosition = new DicomTag((short)12296, (short)560);
  public static final DicomTag fractionStatusSummarySequence = new DicomTag((short)12296, (short)576);
  public static final DicomTag treatmentDate = new DicomTag((short)12296, (short)592);
  public static final DicomTag treatmentTime = new DicomTag((short)12296, (short)593);
  /**
   * Group 12298 is 0x300A in hex. This is the largest group listed, and it holds the most
   * constants.
   */
  public static final DicomTag groupLength300A = new DicomTag((short)12298, (short)0);
  public static final DicomTag rtPlanLabel = new DicomTag((short)12298, (short)2);
  public static final DicomTag rtPlanName = new DicomTag((short)12298, (short)3);
  public static final DicomTag rtPlanDescription = new DicomTag((short)12298, (short)4);
  public static final DicomTag rtPlanDate = new DicomTag((short)12298, (short)6);
  public static final DicomTag rtPlanTime = new DicomTag((short)12298, (short)7);
  public static final DicomTag treatmentProtocols = new DicomTag((short)12298, (short)9);
  public static final DicomTag planIntent = new DicomTag((short)12298, (short)10);
  public static final DicomTag treatmentSites = new DicomTag((short)12298, (short)11);
  public static final DicomTag rtPlanGeometry = new DicomTag((short)12298, (short)12);
  public static final DicomTag prescriptionDescription = new DicomTag((short)12298, (short)14);
  public static final DicomTag doseReferenceSequence = new DicomTag((short)12298, (short)16);
  public static final DicomTag doseReferenceNumber = new DicomTag((short)12298, (short)18);
  public static final DicomTag doseReferenceUid = new DicomTag((short)12298, (short)19);
  public static final DicomTag doseReferenceStructureType = new DicomTag((short)12298, (short)20);
  public static final DicomTag nominalBeamEnergyUnit = new DicomTag((short)12298, (short)21);
  public static final DicomTag doseReferenceDescription = new DicomTag((short)12298, (short)22);
  public static final DicomTag doseReferencePointCoordinates = new DicomTag((short)12298, (short)24);
  public static final DicomTag nominalPriorDose = new DicomTag((short)12298, (short)26);
  public static final DicomTag doseReferenceType = new DicomTag((short)12298, (short)32);
  public static final DicomTag constraintWeight = new DicomTag((short)12298, (short)33);
  public static final DicomTag deliveryWarningDose = new DicomTag((short)12298, (short)34);
  public static final DicomTag deliveryMaximumDose = new DicomTag((short)12298, (short)35);
  public static final DicomTag targetMinimumDose = new DicomTag((short)12298, (short)37);
  public static final DicomTag targetPrescriptionDose = new DicomTag((short)12298, (short)38);
  public static final DicomTag targetMaximumDose = new DicomTag((short)12298, (short)39);
  public static final DicomTag targetUnderdoseVolumeFraction = new DicomTag((short)12298, (short)40);
  public static final DicomTag organAtRiskFullVolumeDose = new DicomTag((short)12298, (short)42);
  public static final DicomTag organAtRiskLimitDose = new DicomTag((short)12298, (short)43);
  public static final DicomTag organAtRiskMaximumDose = new DicomTag((short)12298, (short)44);
  public static final DicomTag organAtRiskOverdoseVolumeFraction = new DicomTag((short)12298, (short)45);
  public static final DicomTag toleranceTableSequence = new DicomTag((short)12298, (short)64);
  public static final DicomTag toleranceTableNumber = new DicomTag((short)12298, (short)66);
  public static final DicomTag toleranceTableLabel = new DicomTag((short)12298, (short)67);
  public static final DicomTag gantryAngleTolerance = new DicomTag((short)12298, (short)68);
  public static final DicomTag beamLimitingDeviceAngleTolerance = new DicomTag((short)12298, (short)70);
  public static final DicomTag beamLimitingDeviceToleranceSequence = new DicomTag((short)12298, (short)72);
  public static final DicomTag beamLimitingDevicePositionTolerance = new DicomTag((short)12298, (short)74);
  public static final DicomTag snoutPositionTolerance = new DicomTag((short)12298, (short)75);
  public static final DicomTag patientSupportAngleTolerance = new DicomTag((short)12298, (short)76);
  public static final DicomTag tableTopEccentricAngleTolerance = new DicomTag((short)12298, (short)78);
  public static final DicomTag tableTopPitchAngleTolerance = new DicomTag((short)12298, (short)79);
  public static final DicomTag tableTopRollAngleTolerance = new DicomTag((short)12298, (short)80);
  public static final DicomTag tableTopVerticalPositionTolerance = new DicomTag((short)12298, (short)81);
  public static final DicomTag tableTopLongitudinalPositionTolerance = new DicomTag((short)12298, (short)82);
  public static final DicomTag tableTopLateralPositionTolerance = new DicomTag((short)12298, (short)83);
  public static final DicomTag rtPlanRelationship = new DicomTag((short)12298, (short)85);
  public static final DicomTag fractionGroupSequence = new DicomTag((short)12298, (short)112);
  public static final DicomTag fractionGroupNumber = new DicomTag((short)12298, (short)113);
  public static final DicomTag fractionGroupDescription = new DicomTag((short)12298, (short)114);
  public static final DicomTag numberOfFractionsPlanned = new DicomTag((short)12298, (short)120);
  public static final DicomTag numberOfFractionPatternDigitsPerDay = new DicomTag((short)12298, (short)121);
  public static final DicomTag repeatFractionCycleLength = new DicomTag((short)12298, (short)122);
  public static final DicomTag fractionPattern = new DicomTag((short)12298, (short)123);
  public static final DicomTag numberOfBeams = new DicomTag((short)12298, (short)128);
  public static final DicomTag beamDoseSpecificationPoint = new DicomTag((short)12298, (short)130);
  public static final DicomTag beamDose = new DicomTag((short)12298, (short)132);
  public static final DicomTag beamMeterset = new DicomTag((short)12298, (short)134);
  public static final DicomTag beamDosePointDepth = new DicomTag((short)12298, (short)136);
  public static final DicomTag beamDosePointEquivalentDepth = new DicomTag((short)12298, (short)137);
  public static final DicomTag beamDosePointSsd = new DicomTag((short)12298, (short)138);
  public static final DicomTag numberOfBrachyApplicationSetups = new DicomTag((short)12298, (short)160);
  public static final DicomTag brachyApplicationSetupDoseSpecificationPoint = new DicomTag((short)12298, (short)162);
  public static final DicomTag brachyApplicationSetupDose = new DicomTag((short)12298, (short)164);
  public static final DicomTag beamSequence = new DicomTag((short)12298, (short)176);
  public static final DicomTag treatmentMachineName = new DicomTag((short)12298, (short)178);
  public static final DicomTag sourceAxisDistance = new DicomTag((short)12298, (short)180);
  public static final DicomTag beamLimitingDeviceSequence = new DicomTag((short)12298, (short)182);
  public static final DicomTag rtBeamLimitingDeviceType = new DicomTag((short)12298, (short)184);
  public static final DicomTag sourceToBeamLimitingDeviceDistance = new DicomTag((short)12298, (short)186);
  public static final DicomTag isocenterToBeamLimitingDeviceDistance = new DicomTag((short)12298, (short)187);
  public static final DicomTag numberOfLeafJawPairs = new DicomTag((short)12298, (short)188);
  public static final DicomTag leafPositionBoundaries = new DicomTag((short)12298, (short)190);
  public static final DicomTag beamNumber = new DicomTag((short)12298, (short)192);
  public static final DicomTag beamName = new DicomTag((short)12298, (short)194);
  public static final DicomTag beamDescription = new DicomTag((short)12298, (short)195);
  public static final DicomTag beamType = new DicomTag((short)12298, (short)196);
  public static final DicomTag radiationType = new DicomTag((short)12298, (short)198);
  public static final DicomTag highDoseTechniqueType = new DicomTag((short)12298, (short)199);
  public static final DicomTag referenceImageNumber = new DicomTag((short)12298, (short)200);
  public static final DicomTag plannedVerificationImageSequence = new DicomTag((short)12298, (short)202);
  public static final DicomTag imagingDeviceSpecificAcquisitionParameters = new DicomTag((short)12298, (short)204);
  public static final DicomTag treatmentDeliveryType = new DicomTag((short)12298, (short)206);
  public static final DicomTag numberOfWedges = new DicomTag((short)12298, (short)208);
  public static final DicomTag wedgeSequence = new DicomTag((short)12298, (short)209);
  public static final DicomTag wedgeNumber = new DicomTag((short)12298, (short)210);
  public static final DicomTag wedgeType = new DicomTag((short)12298, (short)211);
  public static final DicomTag wedgeId = new DicomTag((short)12298, (short)212);
  public static final DicomTag wedgeAngle = new DicomTag((short)12298, (short)213);
  public static final DicomTag wedgeFactor = new DicomTag((short)12298, (short)214);
  public static final DicomTag totalWedgeTrayWaterEquivalentThickness = new DicomTag((short)12298, (short)215);
  public static final DicomTag wedgeOrientation = new DicomTag((short)12298, (short)216);
  public static final DicomTag isocenterToWedgeTrayDistance = new DicomTag((short)12298, (short)217);
  public static final DicomTag sourceToWedgeTrayDistance = new DicomTag((short)12298, (short)218);
  public static final DicomTag wedgeThinEdgePosition = new DicomTag((short)12298, (short)219);
  public static final DicomTag bolusId = new DicomTag((short)12298, (short)220);
  public static final DicomTag bolusDescription = new DicomTag((short)12298, (short)221);
  public static final DicomTag numberOfCompensators = new DicomTag((short)12298, (short)224);
  public static final DicomTag materialId = new DicomTag((short)12298, (short)225);
  public static final DicomTag totalCompensatorTrayFactor = new DicomTag((short)12298, (short)226);
  public static final DicomTag compensatorSequence = new DicomTag((short)12298, (short)227);
  public static final DicomTag compensatorNumber = new DicomTag((short)12298, (short)228);
  public static final DicomTag compensatorId = new DicomTag((short)12298, (short)229);
  public static final DicomTag sourceToCompensatorTrayDistance = new DicomTag((short)12298, (short)230);
  public static final DicomTag compensatorRows = new DicomTag((short)12298, (short)231);
  public static final DicomTag compensatorColumns = new DicomTag((short)12298, (short)232);
  public static final DicomTag compensatorPixelSpacing = new DicomTag((short)12298, (short)233);
  public static final DicomTag compensatorPosition = new DicomTag((short)12298, (short)234);
  public static final DicomTag compensatorTransmissionData = new DicomTag((short)12298, (short)235);
  public static final DicomTag compensatorThicknessData = new DicomTag((short)12298, (short)236);
  public static final DicomTag numberOfBoli = new DicomTag((short)12298, (short)237);
  public static final DicomTag compensatorType = new DicomTag((short)12298, (short)238);
  public static final DicomTag numberOfBlocks = new DicomTag((short)12298, (short)240);
  public static final DicomTag totalBlockTrayFactor = new DicomTag((short)12298, (short)242);
  public static final DicomTag totalBlockTrayWaterEquivalentThickness = new DicomTag((short)12298, (short)243);
  public static final DicomTag blockSequence = new DicomTag((short)12298, (short)244);
  public static final DicomTag blockTrayId = new DicomTag((short)12298, (short)245);
  public static final DicomTag sourceToBlockTrayDistance = new DicomTag((short)12298, (short)246);
  public static final DicomTag isocenterToBlockTrayDistance = new DicomTag((short)12298, (short)247);
  public static final DicomTag blockType = new DicomTag((short)12298, (short)248);
  public static final DicomTag accessoryCode = new DicomTag((short)12298, (short)249);
  public static final DicomTag blockDivergence = new DicomTag((short)12298, (short)250);
  public static final DicomTag blockMountingPosition = new DicomTag((short)12298, (short)251);
  public static final DicomTag blockNumber = new DicomTag((short)12298, (short)252);
  public static final DicomTag blockName = new DicomTag((short)12298, (short)254);
  public static final DicomTag blockThickness = new DicomTag((short)12298, (short)256);
  public static final DicomTag blockTransmission = new DicomTag((short)12298, (short)258);
  public static final DicomTag blockNumberOfPoints = new DicomTag((short)12298, (short)260);
  public static final DicomTag blockData = new DicomTag((short)12298, (short)262);
  public static final DicomTag applicatorSequence = new DicomTag((short)12298, (short)263);
  public static final DicomTag applicatorId = new DicomTag((short)12298, (short)264);
  public static final DicomTag applicatorType = new DicomTag((short)12298, (short)265);
  public static final DicomTag applicatorDescription = new DicomTag((short)12298, (short)266);
  public static final DicomTag cumulativeDoseReferenceCoefficient = new DicomTag((short)12298, (short)268);
  public static final DicomTag finalCumulativeMetersetWeight = new DicomTag((short)12298, (short)270);
  public static final DicomTag numberOfControlPoints = new DicomTag((short)12298, (short)272);
  public static final DicomTag controlPointSequence = new DicomTag((short)12298, (short)273);
  public static final DicomTag controlPointIndex = new DicomTag((short)12298, (short)274);
  public static final DicomTag nominalBeamEnergy = new DicomTag((short)12298, (short)276);
  public static final DicomTag doseRateSet = new DicomTag((short)12298, (short)277);
  public static final DicomTag wedgePositionSequence = new DicomTag((short)12298, (short)278);
  public static final DicomTag wedgePosition = new DicomTag((short)12298, (short)280);
  public static final DicomTag beamLimitingDevicePositionSequence = new DicomTag((short)12298, (short)282);
  public static final DicomTag leafJawPositions = new DicomTag((short)12298, (short)284);
  public static final DicomTag gantryAngle = new DicomTag((short)12298, (short)286);
  public static final DicomTag gantryRotationDirection = new DicomTag((short)12298, (short)287);
  public static final DicomTag beamLimitingDeviceAngle = new DicomTag((short)12298, (short)288);
  public static final DicomTag beamLimitingDeviceRotationDirection = new DicomTag((short)12298, (short)289);
  public static final DicomTag patientSupportAngle = new DicomTag((short)12298, (short)290);
  public static final DicomTag patientSupportRotationDirection = new DicomTag((short)12298, (short)291);
  public static final DicomTag tableTopEccentricAxisDistance = new DicomTag((short)12298, (short)292);
  public static final DicomTag tableTopEccentricAngle = new DicomTag((short)12298, (short)293);
  /**
   * Each constant is built once, when the class loads, in the order written here. Two instances
   * built with the same numbers are separate objects, so comparisons should go through compareTo
   * or equals rather than ==, unless the code that creates and matches tags is known to reuse
   * these constants.
   */
  public static final DicomTag tableTopEccentricRotationDirection = new DicomTag((short)12298, (short)294);

  // ---- tags (300a-7fe0, fffa) ----
  /**
   * The group 12298 is 0x300A in hex, the form tags are usually printed in. The elements from
   * here to 1040 all fit in a positive short, so their decimal literals equal their unsigned
   * values.
   */
  public static final DicomTag tableTopVerticalPosition = new DicomTag((short)12298, (short)296);
  public static final DicomTag tableTopLongitudinalPosition = new DicomTag((short)12298, (short)297);
  public static final DicomTag tableTopLateralPosition = new DicomTag((short)12298, (short)298);
  public static final DicomTag isocenterPosition = new DicomTag((short)12298, (short)300);
  public static final DicomTag surfaceEntryPoint = new DicomTag((short)12298, (short)302);
  public static final DicomTag sourceToSurfaceDistance = new DicomTag((short)12298, (short)304);
  public static final DicomTag cumulativeMetersetWeight = new DicomTag((short)12298, (short)308);
  public static final DicomTag tableTopPitchAngle = new DicomTag((short)12298, (short)320);
  public static final DicomTag tableTopPitchRotationDirection = new DicomTag((short)12298, (short)322);
  public static final DicomTag tableTopRollAngle = new DicomTag((short)12298, (short)324);
  public static final DicomTag tableTopRollRotationDirection = new DicomTag((short)12298, (short)326);
  public static final DicomTag headFixationAngle = new DicomTag((short)12298, (short)328);
  public static final DicomTag gantryPitchAngle = new DicomTag((short)12298, (short)330);
  public static final DicomTag gantryPitchRotationDirection = new DicomTag((short)12298, (short)332);
  public static final DicomTag gantryPitchAngleTolerance = new DicomTag((short)12298, (short)334);
  public static final DicomTag patientSetupSequence = new DicomTag((short)12298, (short)384);
  public static final DicomTag patientSetupNumber = new DicomTag((short)12298, (short)386);
  public static final DicomTag patientSetupLabel = new DicomTag((short)12298, (short)387);
  public static final DicomTag patientAdditionalPosition = new DicomTag((short)12298, (short)388);
  public static final DicomTag fixationDeviceSequence = new DicomTag((short)12298, (short)400);
  public static final DicomTag fixationDeviceType = new DicomTag((short)12298, (short)402);
  public static final DicomTag fixationDeviceLabel = new DicomTag((short)12298, (short)404);
  public static final DicomTag fixationDeviceDescription = new DicomTag((short)12298, (short)406);
  public static final DicomTag fixationDevicePosition = new DicomTag((short)12298, (short)408);
  public static final DicomTag fixationDevicePitchAngle = new DicomTag((short)12298, (short)409);
  public static final DicomTag fixationDeviceRollAngle = new DicomTag((short)12298, (short)410);
  public static final DicomTag shieldingDeviceSequence = new DicomTag((short)12298, (short)416);
  public static final DicomTag shieldingDeviceType = new DicomTag((short)12298, (short)418);
  public static final DicomTag shieldingDeviceLabel = new DicomTag((short)12298, (short)420);
  public static final DicomTag shieldingDeviceDescription = new DicomTag((short)12298, (short)422);
  public static final DicomTag shieldingDevicePosition = new DicomTag((short)12298, (short)424);
  public static final DicomTag setupTechnique = new DicomTag((short)12298, (short)432);
  public static final DicomTag setupTechniqueDescription = new DicomTag((short)12298, (short)434);
  public static final DicomTag setupDeviceSequence = new DicomTag((short)12298, (short)436);
  public static final DicomTag setupDeviceType = new DicomTag((short)12298, (short)438);
  public static final DicomTag setupDeviceLabel = new DicomTag((short)12298, (short)440);
  public static final DicomTag setupDeviceDescription = new DicomTag((short)12298, (short)442);
  public static final DicomTag setupDeviceParameter = new DicomTag((short)12298, (short)444);
  public static final DicomTag setupReferenceDescription = new DicomTag((short)12298, (short)464);
  public static final DicomTag tableTopVerticalSetupDisplacement = new DicomTag((short)12298, (short)466);
  public static final DicomTag tableTopLongitudinalSetupDisplacement = new DicomTag((short)12298, (short)468);
  public static final DicomTag tableTopLateralSetupDisplacement = new DicomTag((short)12298, (short)470);
  public static final DicomTag brachyTreatmentTechnique = new DicomTag((short)12298, (short)512);
  public static final DicomTag brachyTreatmentType = new DicomTag((short)12298, (short)514);
  public static final DicomTag treatmentMachineSequence = new DicomTag((short)12298, (short)518);
  public static final DicomTag sourceSequence = new DicomTag((short)12298, (short)528);
  public static final DicomTag sourceNumber = new DicomTag((short)12298, (short)530);
  public static final DicomTag sourceType = new DicomTag((short)12298, (short)532);
  public static final DicomTag sourceManufacturer = new DicomTag((short)12298, (short)534);
  public static final DicomTag activeSourceDiameter = new DicomTag((short)12298, (short)536);
  public static final DicomTag activeSourceLength = new DicomTag((short)12298, (short)538);
  public static final DicomTag sourceEncapsulationNominalThickness = new DicomTag((short)12298, (short)546);
  public static final DicomTag sourceEncapsulationNominalTransmission = new DicomTag((short)12298, (short)548);
  public static final DicomTag sourceIsotopeName = new DicomTag((short)12298, (short)550);
  public static final DicomTag sourceIsotopeHalfLife = new DicomTag((short)12298, (short)552);
  public static final DicomTag sourceStrengthUnits = new DicomTag((short)12298, (short)553);
  public static final DicomTag referenceAirKermaRate = new DicomTag((short)12298, (short)554);
  public static final DicomTag sourceStrengthReferenceDate = new DicomTag((short)12298, (short)556);
  public static final DicomTag sourceStrengthReferenceTime = new DicomTag((short)12298, (short)558);
  public static final DicomTag applicationSetupSequence = new DicomTag((short)12298, (short)560);
  public static final DicomTag applicationSetupType = new DicomTag((short)12298, (short)562);
  public static final DicomTag applicationSetupNumber = new DicomTag((short)12298, (short)564);
  public static final DicomTag applicationSetupName = new DicomTag((short)12298, (short)566);
  public static final DicomTag applicationSetupManufacturer = new DicomTag((short)12298, (short)568);
  public static final DicomTag templateNumber = new DicomTag((short)12298, (short)576);
  public static final DicomTag templateType = new DicomTag((short)12298, (short)578);
  public static final DicomTag templateName = new DicomTag((short)12298, (short)580);
  public static final DicomTag totalReferenceAirKerma = new DicomTag((short)12298, (short)592);
  public static final DicomTag brachyAccessoryDeviceSequence = new DicomTag((short)12298, (short)608);
  public static final DicomTag brachyAccessoryDeviceNumber = new DicomTag((short)12298, (short)610);
  public static final DicomTag brachyAccessoryDeviceId = new DicomTag((short)12298, (short)611);
  public static final DicomTag brachyAccessoryDeviceType = new DicomTag((short)12298, (short)612);
  public static final DicomTag brachyAccessoryDeviceName = new DicomTag((short)12298, (short)614);
  public static final DicomTag brachyAccessoryDeviceNominalThickness = new DicomTag((short)12298, (short)618);
  public static final DicomTag brachyAccessoryDeviceNominalTransmission = new DicomTag((short)12298, (short)620);
  public static final DicomTag channelSequence = new DicomTag((short)12298, (short)640);
  public static final DicomTag channelNumber = new DicomTag((short)12298, (short)642);
  public static final DicomTag channelLength = new DicomTag((short)12298, (short)644);
  public static final DicomTag channelTotalTime = new DicomTag((short)12298, (short)646);
  public static final DicomTag sourceMovementType = new DicomTag((short)12298, (short)648);
  public static final DicomTag numberOfPulses = new DicomTag((short)12298, (short)650);
  public static final DicomTag pulseRepetitionInterval = new DicomTag((short)12298, (short)652);
  public static final DicomTag sourceApplicatorNumber = new DicomTag((short)12298, (short)656);
  public static final DicomTag sourceApplicatorId = new DicomTag((short)12298, (short)657);
  public static final DicomTag sourceApplicatorType = new DicomTag((short)12298, (short)658);
  public static final DicomTag sourceApplicatorName = new DicomTag((short)12298, (short)660);
  public static final DicomTag sourceApplicatorLength = new DicomTag((short)12298, (short)662);
  public static final DicomTag sourceApplicatorManufacturer = new DicomTag((short)12298, (short)664);
  public static final DicomTag sourceApplicatorWallNominalThickness = new DicomTag((short)12298, (short)668);
  public static final DicomTag sourceApplicatorWallNominalTransmission = new DicomTag((short)12298, (short)670);
  public static final DicomTag sourceApplicatorStepSize = new DicomTag((short)12298, (short)672);
  public static final DicomTag transferTubeNumber = new DicomTag((short)12298, (short)674);
  public static final DicomTag transferTubeLength = new DicomTag((short)12298, (short)676);
  public static final DicomTag channelShieldSequence = new DicomTag((short)12298, (short)688);
  public static final DicomTag channelShieldNumber = new DicomTag((short)12298, (short)690);
  public static final DicomTag channelShieldId = new DicomTag((short)12298, (short)691);
  public static final DicomTag channelShieldName = new DicomTag((short)12298, (short)692);
  public static final DicomTag channelShieldNominalThickness = new DicomTag((short)12298, (short)696);
  public static final DicomTag channelShieldNominalTransmission = new DicomTag((short)12298, (short)698);
  public static final DicomTag finalCumulativeTimeWeight = new DicomTag((short)12298, (short)712);
  public static final DicomTag brachyControlPointSequence = new DicomTag((short)12298, (short)720);
  public static final DicomTag controlPointRelativePosition = new DicomTag((short)12298, (short)722);
  public static final DicomTag controlPoint3DPosition = new DicomTag((short)12298, (short)724);
  public static final DicomTag cumulativeTimeWeight = new DicomTag((short)12298, (short)726);
  public static final DicomTag compensatorDivergence = new DicomTag((short)12298, (short)736);
  public static final DicomTag compensatorMountingPosition = new DicomTag((short)12298, (short)737);
  public static final DicomTag sourceToCompensatorDistance = new DicomTag((short)12298, (short)738);
  public static final DicomTag totalCompensatorTrayWaterEquivalentThickness = new DicomTag((short)12298, (short)739);
  public static final DicomTag isocenterToCompensatorTrayDistance = new DicomTag((short)12298, (short)740);
  public static final DicomTag compensatorColumnOffset = new DicomTag((short)12298, (short)741);
  public static final DicomTag isocenterToCompensatorDistances = new DicomTag((short)12298, (short)742);
  public static final DicomTag compensatorRelativeStoppingPowerRatio = new DicomTag((short)12298, (short)743);
  public static final DicomTag compensatorMillingToolDiameter = new DicomTag((short)12298, (short)744);
  public static final DicomTag ionRangeCompensatorSequence = new DicomTag((short)12298, (short)746);
  public static final DicomTag radiationMassNumber = new DicomTag((short)12298, (short)770);
  public static final DicomTag radiationAtomicNumber = new DicomTag((short)12298, (short)772);
  public static final DicomTag radiationChargeState = new DicomTag((short)12298, (short)774);
  public static final DicomTag scanMode = new DicomTag((short)12298, (short)776);
  public static final DicomTag virtualSourceAxisDistances = new DicomTag((short)12298, (short)778);
  public static final DicomTag snoutSequence = new DicomTag((short)12298, (short)780);
  public static final DicomTag snoutPosition = new DicomTag((short)12298, (short)781);
  public static final DicomTag snoutId = new DicomTag((short)12298, (short)783);
  public static final DicomTag numberOfRangeShifters = new DicomTag((short)12298, (short)786);
  public static final DicomTag rangeShifterSequence = new DicomTag((short)12298, (short)788);
  public static final DicomTag rangeShifterNumber = new DicomTag((short)12298, (short)790);
  public static final DicomTag rangeShifterId = new DicomTag((short)12298, (short)792);
  public static final DicomTag rangeShifterType = new DicomTag((short)12298, (short)800);
  public static final DicomTag rangeShifterDescription = new DicomTag((short)12298, (short)802);
  public static final DicomTag numberOfLateralSpreadingDevices = new DicomTag((short)12298, (short)816);
  public static final DicomTag lateralSpreadingDeviceSequence = new DicomTag((short)12298, (short)818);
  public static final DicomTag lateralSpreadingDeviceNumber = new DicomTag((short)12298, (short)820);
  public static final DicomTag lateralSpreadingDeviceId = new DicomTag((short)12298, (short)822);
  public static final DicomTag lateralSpreadingDeviceType = new DicomTag((short)12298, (short)824);
  public static final DicomTag lateralSpreadingDeviceDescription = new DicomTag((short)12298, (short)826);
  public static final DicomTag lateralSpreadingDeviceWaterEquivalentThickness = new DicomTag((short)12298, (short)828);
  public static final DicomTag numberOfRangeModulators = new DicomTag((short)12298, (short)832);
  public static final DicomTag rangeModulatorSequence = new DicomTag((short)12298, (short)834);
  public static final DicomTag rangeModulatorNumber = new DicomTag((short)12298, (short)836);
  public static final DicomTag rangeModulatorId = new DicomTag((short)12298, (short)838);
  public static final DicomTag rangeModulatorType = new DicomTag((short)12298, (short)840);
  public static final DicomTag rangeModulatorDescription = new DicomTag((short)12298, (short)842);
  public static final DicomTag beamCurrentModulationId = new DicomTag((short)12298, (short)844);
  public static final DicomTag patientSupportType = new DicomTag((short)12298, (short)848);
  public static final DicomTag patientSupportId = new DicomTag((short)12298, (short)850);
  public static final DicomTag patientSupportAccessoryCode = new DicomTag((short)12298, (short)852);
  public static final DicomTag fixationLightAzimuthalAngle = new DicomTag((short)12298, (short)854);
  public static final DicomTag fixationLightPolarAngle = new DicomTag((short)12298, (short)856);
  public static final DicomTag metersetRate = new DicomTag((short)12298, (short)858);
  public static final DicomTag rangeShifterSettingsSequence = new DicomTag((short)12298, (short)864);
  public static final DicomTag rangeShifterSetting = new DicomTag((short)12298, (short)866);
  public static final DicomTag isocenterToRangeShifterDistance = new DicomTag((short)12298, (short)868);
  public static final DicomTag rangeShifterWaterEquivalentThickness = new DicomTag((short)12298, (short)870);
  public static final DicomTag lateralSpreadingDeviceSettingsSequence = new DicomTag((short)12298, (short)880);
  public static final DicomTag lateralSpreadingDeviceSetting = new DicomTag((short)12298, (short)882);
  public static final DicomTag isocenterToLateralSpreadingDeviceDistance = new DicomTag((short)12298, (short)884);
  public static final DicomTag rangeModulatorSettingsSequence = new DicomTag((short)12298, (short)896);
  public static final DicomTag rangeModulatorGatingStartValue = new DicomTag((short)12298, (short)898);
  public static final DicomTag rangeModulatorGatingStopValue = new DicomTag((short)12298, (short)900);
  public static final DicomTag rangeModulatorGatingStartWaterEquivalentThickness = new DicomTag((short)12298, (short)902);
  public static final DicomTag rangeModulatorGatingStopWaterEquivalentThickness = new DicomTag((short)12298, (short)904);
  public static final DicomTag isocenterToRangeModulatorDistance = new DicomTag((short)12298, (short)906);
  public static final DicomTag scanSpotTuneId = new DicomTag((short)12298, (short)912);
  public static final DicomTag numberOfScanSpotPositions = new DicomTag((short)12298, (short)914);
  public static final DicomTag scanSpotPositionMap = new DicomTag((short)12298, (short)916);
  public static final DicomTag scanSpotMetersetWeights = new DicomTag((short)12298, (short)918);
  public static final DicomTag scanningSpotSize = new DicomTag((short)12298, (short)920);
  public static final DicomTag numberOfPaintings = new DicomTag((short)12298, (short)922);
  public static final DicomTag ionToleranceTableSequence = new DicomTag((short)12298, (short)928);
  public static final DicomTag ionBeamSequence = new DicomTag((short)12298, (short)930);
  public static final DicomTag ionBeamLimitingDeviceSequence = new DicomTag((short)12298, (short)932);
  public static final DicomTag ionBlockSequence = new DicomTag((short)12298, (short)934);
  public static final DicomTag ionControlPointSequence = new DicomTag((short)12298, (short)936);
  public static final DicomTag ionWedgeSequence = new DicomTag((short)12298, (short)938);
  public static final DicomTag ionWedgePositionSequence = new DicomTag((short)12298, (short)940);
  public static final DicomTag referencedSetupImageSequence = new DicomTag((short)12298, (short)1025);
  public static final DicomTag setupImageComment = new DicomTag((short)12298, (short)1026);
  public static final DicomTag motionSynchronizationSequence = new DicomTag((short)12298, (short)1040);
  /**
   * The group 12300 is 0x300C. The element 0 in this and in the other group length constants
   * that follow is a real element number, not a missing value.
   */
  public static final DicomTag groupLength300C = new DicomTag((short)12300, (short)0);
  public static final DicomTag referencedRtPlanSequence = new DicomTag((short)12300, (short)2);
  public static final DicomTag referencedBeamSequence = new DicomTag((short)12300, (short)4);
  public static final DicomTag referencedBeamNumber = new DicomTag((short)12300, (short)6);
  public static final DicomTag referencedReferenceImageNumber = new DicomTag((short)12300, (short)7);
  public static final DicomTag startCumulativeMetersetWeight = new DicomTag((short)12300, (short)8);
  public static final DicomTag endCumulativeMetersetWeight = new DicomTag((short)12300, (short)9);
  public static final DicomTag referencedBrachyApplicationSetupSequence = new DicomTag((short)12300, (short)10);
  public static final DicomTag referencedBrachyApplicationSetupNumber = new DicomTag((short)12300, (short)12);
  public static final DicomTag referencedSourceNumber = new DicomTag((short)12300, (short)14);
  public static final DicomTag referencedFractionGroupSequence = new DicomTag((short)12300, (short)32);
  public static final DicomTag referencedFractionGroupNumber = new DicomTag((short)12300, (short)34);
  public static final DicomTag referencedVerificationImageSequence = new DicomTag((short)12300, (short)64);
  public static final DicomTag referencedReferenceImageSequence = new DicomTag((short)12300, (short)66);
  public static final DicomTag referencedDoseReferenceSequence = new DicomTag((short)12300, (short)80);
  public static final DicomTag referencedDoseReferenceNumber = new DicomTag((short)12300, (short)81);
  public static final DicomTag brachyReferencedDoseReferenceSequence = new DicomTag((short)12300, (short)85);
  public static final DicomTag referencedStructureSetSequence = new DicomTag((short)12300, (short)96);
  public static final DicomTag referencedPatientSetupNumber = new DicomTag((short)12300, (short)106);
  public static final DicomTag referencedDoseSequence = new DicomTag((short)12300, (short)128);
  public static final DicomTag referencedToleranceTableNumber = new DicomTag((short)12300, (short)160);
  public static final DicomTag referencedBolusSequence = new DicomTag((short)12300, (short)176);
  public static final DicomTag referencedWedgeNumber = new DicomTag((short)12300, (short)192);
  public static final DicomTag referencedCompensatorNumber = new DicomTag((short)12300, (short)208);
  public static final DicomTag referencedBlockNumber = new DicomTag((short)12300, (short)224);
  public static final DicomTag referencedControlPointIndex = new DicomTag((short)12300, (short)240);
  public static final DicomTag referencedControlPointSequence = new DicomTag((short)12300, (short)242);
  public static final DicomTag referencedStartControlPointIndex = new DicomTag((short)12300, (short)244);
  public static final DicomTag referencedStopControlPointIndex = new DicomTag((short)12300, (short)246);
  public static final DicomTag referencedRangeShifterNumber = new DicomTag((short)12300, (short)256);
  public static final DicomTag referencedLateralSpreadingDeviceNumber = new DicomTag((short)12300, (short)258);
  public static final DicomTag referencedRangeModulatorNumber = new DicomTag((short)12300, (short)260);
  /**
   * The group 12302 is 0x300E.
   */
  public static final DicomTag groupLength300E = new DicomTag((short)12302, (short)0);
  public static final DicomTag approvalStatus = new DicomTag((short)12302, (short)2);
  public static final DicomTag reviewDate = new DicomTag((short)12302, (short)4);
  public static final DicomTag reviewTime = new DicomTag((short)12302, (short)5);
  public static final DicomTag reviewerName = new DicomTag((short)12302, (short)8);
  /**
   * The group 16384 is 0x4000. It is still below 32768, so no sign wrap happens for this group.
   */
  public static final DicomTag groupLength4000 = new DicomTag((short)16384, (short)0);
  public static final DicomTag arbitrary = new DicomTag((short)16384, (short)16);
  /**
   * The element 16384 (0x4000) matches the group number but is stored in the element slot.
   * Swapping the two arguments anywhere in this table would give a different tag.
   */
  public static final DicomTag textComments = new DicomTag((short)16384, (short)16384);
  public static final DicomTag groupLength4008 = new DicomTag((short)16392, (short)0);
  public static final DicomTag resultsId = new DicomTag((short)16392, (short)64);
  public static final DicomTag resultsIdIssuer = new DicomTag((short)16392, (short)66);
  public static final DicomTag referencedInterpretationSequence = new DicomTag((short)16392, (short)80);
  public static final DicomTag interpretationRecordedDate = new DicomTag((short)16392, (short)256);
  public static final DicomTag interpretationRecordedTime = new DicomTag((short)16392, (short)257);
  public static final DicomTag interpretationRecorder = new DicomTag((short)16392, (short)258);
  public static final DicomTag referenceToRecordedSound = new DicomTag((short)16392, (short)259);
  public static final DicomTag interpretationTranscriptionDate = new DicomTag((short)16392, (short)264);
  public static final DicomTag interpretationTranscriptionTime = new DicomTag((short)16392, (short)265);
  public static final DicomTag interpretationTranscriber = new DicomTag((short)16392, (short)266);
  public static final DicomTag interpretationText = new DicomTag((short)16392, (short)267);
  public static final DicomTag interpretationAuthor = new DicomTag((short)16392, (short)268);
  public static final DicomTag interpretationApproverSequence = new DicomTag((short)16392, (short)273);
  public static final DicomTag interpretationApprovalDate = new DicomTag((short)16392, (short)274);
  public static final DicomTag interpretationApprovalTime = new DicomTag((short)16392, (short)275);
  public static final DicomTag physicianApprovingInterpretation = new DicomTag((short)16392, (short)276);
  public static final DicomTag interpretationDiagnosisDescription = new DicomTag((short)16392, (short)277);
  public static final DicomTag interpretationDiagnosisCodeSequence = new DicomTag((short)16392, (short)279);
  public static final DicomTag resultsDistributionListSequence = new DicomTag((short)16392, (short)280);
  public static final DicomTag distributionName = new DicomTag((short)16392, (short)281);
  public static final DicomTag distributionAddress = new DicomTag((short)16392, (short)282);
  public static final DicomTag interpretationId = new DicomTag((short)16392, (short)512);
  public static final DicomTag interpretationIdIssuer = new DicomTag((short)16392, (short)514);
  public static final DicomTag interpretationTypeId = new DicomTag((short)16392, (short)528);
  public static final DicomTag interpretationStatusId = new DicomTag((short)16392, (short)530);
  public static final DicomTag impressions = new DicomTag((short)16392, (short)768);
  public static final DicomTag resultsComments = new DicomTag((short)16392, (short)16384);
  /**
   * The group 20478 is 0x4FFE. The element values 0 and 1 here are small unsigned numbers with
   * no sign issue.
   */
  public static final DicomTag groupLength4FFE = new DicomTag((short)20478, (short)0);
  public static final DicomTag macParametersSequence = new DicomTag((short)20478, (short)1);
  public static final DicomTag groupLength5000 = new DicomTag((short)20480, (short)0);
  public static final DicomTag curveDimensions = new DicomTag((short)20480, (short)5);
  public static final DicomTag numberOfPoints = new DicomTag((short)20480, (short)16);
  public static final DicomTag typeOfData = new DicomTag((short)20480, (short)32);
  public static final DicomTag curveDescription = new DicomTag((short)20480, (short)34);
  public static final DicomTag axisUnits = new DicomTag((short)20480, (short)48);
  public static final DicomTag axisLabels = new DicomTag((short)20480, (short)64);
  public static final DicomTag dataValueRepresentation = new DicomTag((short)20480, (short)259);
  public static final DicomTag minimumCoordinateValue = new DicomTag((short)20480, (short)260);
  public static final DicomTag maximumCoordinateValue = new DicomTag((short)20480, (short)261);
  public static final DicomTag curveRange = new DicomTag((short)20480, (short)262);
  public static final DicomTag curveDataDescriptor = new DicomTag((short)20480, (short)272);
  public static final DicomTag coordinateStartValue = new DicomTag((short)20480, (short)274);
  public static final DicomTag coordinateStepValue = new DicomTag((short)20480, (short)276);
  public static final DicomTag curveActivationLayer = new DicomTag((short)20480, (short)4097);
  public static final DicomTag audioType = new DicomTag((short)20480, (short)8192);
  public static final DicomTag audioSampleFormat = new DicomTag((short)20480, (short)8194);
  public static final DicomTag numberOfChannels = new DicomTag((short)20480, (short)8196);
  public static final DicomTag numberOfSamples = new DicomTag((short)20480, (short)8198);
  public static final DicomTag sampleRate = new DicomTag((short)20480, (short)8200);
  public static final DicomTag totalTime = new DicomTag((short)20480, (short)8202);
  public static final DicomTag audioSampleData = new DicomTag((short)20480, (short)8204);
  public static final DicomTag audioComments = new DicomTag((short)20480, (short)8206);
  public static final DicomTag curveLabel = new DicomTag((short)20480, (short)9472);
  public static final DicomTag curveReferencedOverlaySequence = new DicomTag((short)20480, (short)9728);
  public static final DicomTag curveReferencedOverlayGroup = new DicomTag((short)20480, (short)9744);
  public static final DicomTag curveData = new DicomTag((short)20480, (short)12288);
  public static final DicomTag groupLength5200 = new DicomTag((short)20992, (short)0);
  /**
   * (short)-28119 holds the bit pattern 0x9229, which is 37417 unsigned (-28119 + 65536). Code
   * that compares, sorts or prints this element as a number must mask it with 0xFFFF first.
   * Otherwise it sees a negative value below element 0.
   */
  public static final DicomTag sharedFunctionalGroupsSequence = new DicomTag((short)20992, (short)-28119);
  /**
   * (short)-28112 holds 0x9230, which is 37424 unsigned (-28112 + 65536). Read without a 0xFFFF
   * mask, it also comes out negative, like the line above.
   */
  public static final DicomTag perFrameFunctionalGroupsSequence = new DicomTag((short)20992, (short)-28112);
  public static final DicomTag groupLength5400 = new DicomTag((short)21504, (short)0);
  public static final DicomTag waveformSequence = new DicomTag((short)21504, (short)256);
  public static final DicomTag channelMinimumValue = new DicomTag((short)21504, (short)272);
  public static final DicomTag channelMaximumValue = new DicomTag((short)21504, (short)274);
  public static final DicomTag waveformBitsAllocated = new DicomTag((short)21504, (short)4100);
  public static final DicomTag waveformSampleInterpretation = new DicomTag((short)21504, (short)4102);
  public static final DicomTag waveformPaddingValue = new DicomTag((short)21504, (short)4106);
  public static final DicomTag waveformData = new DicomTag((short)21504, (short)4112);
  public static final DicomTag groupLength5600 = new DicomTag((short)22016, (short)0);
  public static final DicomTag firstOrderPhaseCorrectionAngle = new DicomTag((short)22016, (short)16);
  public static final DicomTag spectroscopyData = new DicomTag((short)22016, (short)32);
  public static final DicomTag groupLength6000 = new DicomTag((short)24576, (short)0);
  public static final DicomTag overlayRows = new DicomTag((short)24576, (short)16);
  public static final DicomTag overlayColumns = new DicomTag((short)24576, (short)17);
  public static final DicomTag overlayPlanes = new DicomTag((short)24576, (short)18);
  public static final DicomTag numberOfFramesInOverlay = new DicomTag((short)24576, (short)21);
  public static final DicomTag overlayDescription = new DicomTag((short)24576, (short)34);
  public static final DicomTag overlayType = new DicomTag((short)24576, (short)64);
  public static final DicomTag overlaySubtype = new DicomTag((short)24576, (short)69);
  public static final DicomTag overlayOrigin = new DicomTag((short)24576, (short)80);
  public static final DicomTag imageFrameOrigin = new DicomTag((short)24576, (short)81);
  public static final DicomTag overlayPlaneOrigin = new DicomTag((short)24576, (short)82);
  public static final DicomTag overlayCompressionCode = new DicomTag((short)24576, (short)96);
  public static final DicomTag overlayBitsAllocated = new DicomTag((short)24576, (short)256);
  public static final DicomTag overlayBitPosition = new DicomTag((short)24576, (short)258);
  public static final DicomTag overlayFormat = new DicomTag((short)24576, (short)272);
  public static final DicomTag overlayLocation = new DicomTag((short)24576, (short)512);
  public static final DicomTag overlayActivationLayer = new DicomTag((short)24576, (short)4097);
  public static final DicomTag overlayDescriptorGray = new DicomTag((short)24576, (short)4352);
  public static final DicomTag overlayDescriptorRed = new DicomTag((short)24576, (short)4353);
  public static final DicomTag overlayDescriptorGreen = new DicomTag((short)24576, (short)4354);
  public static final DicomTag overlayDescriptorBlue = new DicomTag((short)24576, (short)4355);
  public static final DicomTag overlaysGray = new DicomTag((short)24576, (short)4608);
  public static final DicomTag overlaysRed = new DicomTag((short)24576, (short)4609);
  public static final DicomTag overlaysGreen = new DicomTag((short)24576, (short)4610);
  public static final DicomTag overlaysBlue = new DicomTag((short)24576, (short)4611);
  public static final DicomTag roiArea = new DicomTag((short)24576, (short)4865);
  public static final DicomTag roiMean = new DicomTag((short)24576, (short)4866);
  public static final DicomTag roiStandardDeviation = new DicomTag((short)24576, (short)4867);
  public static final DicomTag overlayLabel = new DicomTag((short)24576, (short)5376);
  public static final DicomTag overlayData = new DicomTag((short)24576, (short)12288);
  public static final DicomTag overlayComments = new DicomTag((short)24576, (short)16384);
  public static final DicomTag groupLength7FE0 = new DicomTag((short)32736, (short)0);
  /**
   * (short)-6 holds 0xFFFA, which is 65530 unsigned. This is the only constant whose group is
   * written negative. Masking the group with 0xFFFF puts it last among these groups, while a
   * signed comparison puts it first.
   */
  public static final DicomTag groupLengthFFFA = new DicomTag((short)-6, (short)0);

  // ---- tags (private groups and delimiters) ----
  /**
   * Negative literals are the two's-complement form of high unsigned numbers. For example,
   * (short)-6 has the bit pattern 0xFFFA and (short)-4 has 0xFFFC. Callers comparing against
   * unsigned values must mask with 0xFFFF first.
   */
  public static final DicomTag digitalSignaturesSequence = new DicomTag((short)-6, (short)-6);

  public static final DicomTag dataSetTrailingPadding = new DicomTag((short)-4, (short)-4);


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
  public static final DicomTag ACQUISITION_DATE = acquisitionDate;
  public static final DicomTag ACQUISITION_NUMBER = acquisitionNumber;
  public static final DicomTag ACQUISITION_TIME = acquisitionTime;
  public static final DicomTag ACTUAL_FRAME_DURATION = actualFrameDuration;
  public static final DicomTag BITS_ALLOCATED = bitsAllocated;
  public static final DicomTag BITS_STORED = bitsStored;
  public static final DicomTag BLUE_PALETTE_LUT_DATA = bluePaletteColorLookupTableData;
  public static final DicomTag BLUE_PALETTE_LUT_DESCRIPTOR = bluePaletteColorLookupTableDescriptor;
  public static final DicomTag BODY_PART_EXAMINED = bodyPartExamined;
  public static final DicomTag COLUMNS = columns;
  public static final DicomTag CONTENT_DATE = contentDate;
  public static final DicomTag CONTENT_TIME = contentTime;
  public static final DicomTag ECHO_TIME = echoTime;
  public static final DicomTag EFFECTIVE_ECHO_TIME = effectiveEchoTime;
  public static final DicomTag FLIP_ANGLE = flipAngle;
  public static final DicomTag FRAME_TIME = frameTime;
  public static final DicomTag GREEN_PALETTE_LUT_DATA = greenPaletteColorLookupTableData;
  public static final DicomTag GREEN_PALETTE_LUT_DESCRIPTOR = greenPaletteColorLookupTableDescriptor;
  public static final DicomTag HIGH_BIT = highBit;
  public static final DicomTag IMAGE_ORIENTATION = imageOrientation;
  public static final DicomTag IMAGE_ORIENTATION_PATIENT = imageOrientationPatient;
  public static final DicomTag IMAGE_POSITION = imagePosition;
  public static final DicomTag IMAGE_POSITION_PATIENT = imagePositionPatient;
  public static final DicomTag IMAGE_TYPE = imageType;
  public static final DicomTag INSTANCE_CREATION_DATE = instanceCreationDate;
  public static final DicomTag INSTANCE_CREATION_TIME = instanceCreationTime;
  public static final DicomTag INSTANCE_NUMBER = instanceNumber;
  static final DicomTag INTENSITY_NORMALISATION_FACTOR = Tag_G41_E4178;
  public static final DicomTag INVERSION_TIME = inversionTime;
  public static final DicomTag ITEM = item;
  public static final DicomTag ITEM_DELIMITATION_ITEM = itemDelimitationItem;
  public static final DicomTag MANUFACTURER = manufacturer;
  public static final DicomTag MODALITY = modality;
  public static final DicomTag MR_ECHO_SEQUENCE = mrEchoSequence;
  public static final DicomTag MR_TIMING_SEQUENCE = mrTimingAndRelatedParametersSequence;
  static final DicomTag NOMINAL_MAX_INTENSITY = Tag_G41_E4179;
  public static final DicomTag NUMBER_OF_FRAMES = numberOfFrames;
  public static final DicomTag NUMBER_OF_INSTANCE_RELATED_IMAGES = imagesInAcquisition;
  public static final DicomTag NUMBER_OF_SERIES_RELATED_IMAGES = numberOfSeriesRelatedInstances;
  public static final DicomTag NUMBER_OF_STUDY_RELATED_SERIES = numberOfStudyRelatedSeries;
  public static final DicomTag PATIENT_BIRTH_DATE = patientBirthDate;
  public static final DicomTag PATIENT_ID = patientId;
  public static final DicomTag PATIENT_NAME = patientName;
  public static final DicomTag PATIENT_POSITION = patientPosition;
  public static final DicomTag PATIENT_SEX = patientSex;
  public static final DicomTag PER_FRAME_FUNCTIONAL_GROUPS_SEQUENCE = perFrameFunctionalGroupsSequence;
  public static final DicomTag PHOTOMETRIC_INTERPRETATION = photometricInterpretation;
  public static final DicomTag PIXEL_ASPECT_RATIO = pixelAspectRatio;
  public static final DicomTag PIXEL_DATA = pixelData;
  static final DicomTag PIXEL_DATA_LENGTH = groupLength7FE0;
  public static final DicomTag PIXEL_MEASURES_SEQUENCE = pixelMeasuresSequence;
  public static final DicomTag PIXEL_REPRESENTATION = pixelRepresentation;
  public static final DicomTag PIXEL_SPACING = pixelSpacing;
  public static final DicomTag PIXEL_VALUE_TRANSFORMATION_SEQUENCE = pixelValueTransformationSequence;
  public static final DicomTag PLANAR_CONFIGURATION = planarConfiguration;
  public static final DicomTag PLANE_ORIENTATION_SEQUENCE = planeOrientationSequence;
  public static final DicomTag PLANE_POSITION_SEQUENCE = planePositionSequence;
  static final DicomTag PRIVATE_DATA_GROUP = Tag_G3247_E16;
  static final DicomTag PRIVATE_ROI_DATA = Tag_G3247_E4097;
  public static final DicomTag PULSE_SEQUENCE_NAME = pulseSequenceName;
  public static final DicomTag QUERY_RETRIEVE_LEVEL = queryRetrieveLevel;
  public static final DicomTag RECOGNITION_CODE = recognitionCode;
  public static final DicomTag RECOMMENDED_DISPLAY_FRAME_RATE = recommendedDisplayFrameRate;
  public static final DicomTag RED_PALETTE_LUT_DATA = redPaletteColorLookupTableData;
  public static final DicomTag RED_PALETTE_LUT_DESCRIPTOR = redPaletteColorLookupTableDescriptor;
  public static final DicomTag REFERRING_PHYSICIAN_NAME = referringPhysicianName;
  public static final DicomTag REPETITION_TIME = repetitionTime;
  public static final DicomTag RESCALE_INTERCEPT = rescaleIntercept;
  public static final DicomTag RESCALE_SLOPE = rescaleSlope;
  public static final DicomTag RESCALE_UNITS = rescaleType;
  static final DicomTag RICE_PIXEL_DATA = Tag_G1953_E4106;
  public static final DicomTag ROWS = rows;
  public static final DicomTag SAMPLES_PER_PIXEL = samplesPerPixel;
  public static final DicomTag SCANNING_SEQUENCE = scanningSequence;
  public static final DicomTag SECONDARY_CAPTURE_DEVICE_MANUFACTURER = secondaryCaptureDeviceManufacturer;
  public static final DicomTag SECONDARY_CAPTURE_DEVICE_MODEL_NAME = secondaryCaptureDeviceManufacturerModelName;
  public static final DicomTag SECONDARY_CAPTURE_DEVICE_SOFTWARE_VERSIONS = secondaryCaptureDeviceSoftwareVersions;
  public static final DicomTag SEQUENCE_DELIMITATION_ITEM = sequenceDelimitationItem;
  public static final DicomTag SEQUENCE_VARIANT = sequenceVariant;
  public static final DicomTag SERIES_DESCRIPTION = seriesDescription;
  public static final DicomTag SERIES_INSTANCE_UID = seriesInstanceUid;
  public static final DicomTag SERIES_NUMBER = seriesNumber;
  public static final DicomTag SHARED_FUNCTIONAL_GROUPS_SEQUENCE = sharedFunctionalGroupsSequence;
  public static final DicomTag SLICE_THICKNESS = sliceThickness;
  public static final DicomTag SOFTWARE_NAME = softwareVersions;
  public static final DicomTag SOP_CLASS_UID = sopClassUid;
  public static final DicomTag SOP_INSTANCE_UID = sopInstanceUid;
  public static final DicomTag SPACING_BETWEEN_SLICES = spacingBetweenSlices;
  public static final DicomTag SPATIAL_RESOLUTION = spatialResolution;
  public static final DicomTag SPECIFIC_CHARACTER_SET = specificCharacterSet;
  public static final DicomTag STUDY_DATE = studyDate;
  public static final DicomTag STUDY_DESCRIPTION = studyDescription;
  public static final DicomTag STUDY_INSTANCE_UID = studyInstanceUid;
  public static final DicomTag STUDY_TIME = studyTime;
  public static final DicomTag STUDY_VERIFIED_DATE = studyVerifiedDate;
  public static final DicomTag STUDY_VERIFIED_TIME = studyVerifiedTime;
  public static final DicomTag TEMPORAL_POSITION_INDEX = temporalPositionIndex;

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
          catch (NoSuchElementException e)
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
