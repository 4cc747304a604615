package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A sub-item of the User Information item (0x50) of an A-ASSOCIATE PDU (PS3.7 D.3.3): the maximum
 * length (0x51), the implementation class UID (0x52), an SCP/SCU role selection (0x54) or the
 * implementation version name (0x55). Other sub-items are read and kept as raw bytes.
 */
public class UserItem {
  /**
   * The item type of the User Information item that holds the sub-items.
   */
  static final int USER_INFORMATION_TYPE = 0x50;

  static final int MAXIMUM_LENGTH = 0x51;
  static final int IMPLEMENTATION_CLASS_UID = 0x52;
  static final int ROLE_SELECTION = 0x54;
  static final int IMPLEMENTATION_VERSION_NAME = 0x55;

  /**
   * The implementation class UID of this software.
   */
  static final String IMPLEMENTATION_UID = Uid.PRIVATE_ROOT + ".1.1";

  /**
   * The implementation version name of this software (at most 16 characters).
   */
  static final String IMPLEMENTATION_VERSION = "VELSAVIA_1";

  /**
   * The sub-item type.
   */
  final int type;

  /**
   * The sub-item value.
   */
  final byte[] value;

  private UserItem(final int type, final byte[] value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Creates a maximum-length sub-item: the largest P-DATA-TF PDU body this node receives.
   *
   * @param maxLength the maximum length, 0 for no limit.
   * @return the sub-item.
   */
  static UserItem maximumLength(final int maxLength) {
    // The length is written big-endian in four bytes. For example, 16384 becomes 00 00 40 00.
    return new UserItem(MAXIMUM_LENGTH, new byte[]{(byte) (maxLength >>> 24), (byte) (maxLength >>> 16),
            (byte) (maxLength >>> 8), (byte) maxLength});
  }

  /**
   * Creates a text sub-item, such as the implementation class UID or version name.
   *
   * @param type  the sub-item type.
   * @param value the text.
   * @return the sub-item.
   */
  static UserItem text(final int type, final String value) {
    // US-ASCII is used because UIDs and version names are ASCII. Any other character is encoded as
    // '?'.
    return new UserItem(type, value.getBytes(StandardCharsets.US_ASCII));
  }

  /**
   * Creates an SCP/SCU role selection sub-item for a SOP class.
   *
   * @param sopClass the SOP class UID.
   * @param scu      true if the requestor may act as SCU.
   * @param scp      true if the requestor may act as SCP.
   * @return the sub-item.
   */
  static UserItem roleSelection(final String sopClass, final boolean scu, final boolean scp) {
    byte[] uid = sopClass.getBytes(StandardCharsets.US_ASCII);
    // The value holds a 2-byte UID length, the UID, then one SCU and one SCP byte. For example, a
    // 17-character UID gives 21 bytes.
    byte[] value = new byte[uid.length + 4];
    value[0] = (byte) (uid.length >>> 8);
    value[1] = (byte) uid.length;
    System.arraycopy(uid, 0, value, 2, uid.length);
    value[uid.length + 2] = (byte) (scu ? 1 : 0);
    value[uid.length + 3] = (byte) (scp ? 1 : 0);
    return new UserItem(ROLE_SELECTION, value);
  }

  /**
   * Gets the maximum length held in a maximum-length sub-item.
   *
   * @return the maximum length, or -1 if this is another kind of sub-item.
   */
  long getMaximumLength() {
    // A maximum-length sub-item whose value is not exactly 4 bytes also gives -1.
    if (this.type != MAXIMUM_LENGTH || this.value.length != 4)
      return -1;
    // The first byte is widened to long, so a length of 2^31 or more stays positive. For example,
    // FF FF FF FF gives 4294967295.
    return ((this.value[0] & 0xffL) << 24) | ((this.value[1] & 0xff) << 16) | ((this.value[2] & 0xff) << 8) | (this.value[3] & 0xff);
  }

  /**
   * Writes a whole User Information item holding some sub-items.
   *
   * @param dos   the stream to write to.
   * @param items the sub-items.
   * @throws DicomSocketException if writing fails.
   */
  static void writeUserInformation(final DataOutputStream dos, final UserItem[] items)
          throws DicomSocketException {
    try {
      // The sub-items are buffered first, because the item length must be written before them.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream body = new DataOutputStream(bytes);
      for (UserItem item : items) {
        // Each sub-item header is its type, a reserved zero byte and a 2-byte value length.
        body.write(item.type);
        body.write(0);
        body.writeShort(item.value.length);
        body.write(item.value);
      }
      dos.write(USER_INFORMATION_TYPE);
      dos.write(0);
      dos.writeShort(bytes.size());
      bytes.writeTo(dos);
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing user information");
    }
  }

  /**
   * Gets the encoded length of a User Information item holding some sub-items.
   *
   * @param items the sub-items.
   * @return the length, item header included.
   */
  static int encodedLength(final UserItem[] items) {
    // The count is a 4-byte item header plus 4 header bytes and the value for each sub-item. For
    // example, one maximum-length sub-item gives 4 + 8 = 12.
    int len = 4;
    for (UserItem item : items)
      len += 4 + item.value.length;
    return len;
  }

  /**
   * Reads the sub-items of a User Information item after its 4-byte item header.
   *
   * @param dis        the stream to read from.
   * @param itemLength the item length.
   * @return the sub-items.
   * @throws DicomSocketException on a read error.
   */
  static UserItem[] readUserInformation(final DataInputStream dis, final int itemLength)
          throws DicomSocketException {
    java.util.List list = new java.util.ArrayList();
    try {
      int remaining = itemLength;
      // Fewer than 4 remaining bytes cannot hold a sub-item header, so they are skipped below.
      while (remaining >= 4) {
        int type = dis.readUnsignedByte();
        // The reserved byte is read and ignored.
        dis.read();
        int len = dis.readUnsignedShort();
        byte[] value = new byte[len];
        dis.readFully(value);
        list.add(new UserItem(type, value));
        remaining -= 4 + len;
      }
      if (remaining > 0)
        dis.skipBytes(remaining);
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading user information");
    }
    return (UserItem[]) list.toArray(new UserItem[0]);
  }

  /**
   * Describes this sub-item.
   *
   * @return a description.
   */
  @Override
  public String toString() {
    return "User item 0x" + Integer.toHexString(this.type) + " (" + this.value.length + " bytes)";
  }
} // class UserItem
