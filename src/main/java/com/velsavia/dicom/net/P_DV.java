package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Presentation Data Value item of a P-DATA-TF PDU (PS3.8 9.3.5.1): a 4-byte item length, the
 * presentation context ID, the message control header and a fragment of a command or data set.
 */
class P_DV {
  /**
   * The presentation context ID under which the fragment travels.
   */
  short presContextID;

  /**
   * The fragment of the message.
   */
  byte[] data;

  /**
   * The message control header: command or data set, last fragment or not.
   */
  private final MessageControlHeader header;

  /**
   * Reads a PDV item from an input stream.
   *
   * @param is the stream to read from.
   * @throws DicomSocketException on end of input or a reading error.
   */
  P_DV(final DataInputStream is)
          throws DicomSocketException {
    try {
      // The length counts the context ID and control header bytes plus the data. 1000 data bytes
      // give 1002, so anything below 2 cannot be a PDV.
      final int itemLength = is.readInt();
      if (itemLength < 2)
        throw new DicomException("invalid PDV item length " + itemLength);
      this.presContextID = (short) is.readUnsignedByte();
      this.header = new MessageControlHeader(is);
      this.data = new byte[itemLength - 2];
      is.readFully(this.data);
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading PDV");
    }
  } // constructor to read from a stream

  /**
   * Creates a PDV holding part of a message.
   *
   * @param messageBytes  the bytes of the whole message.
   * @param startByte     the first index to send.
   * @param endByte       the index after the last to send.
   * @param presContextID the presentation context ID.
   * @param isCommand     true for a command fragment, false for a data set fragment.
   * @param isLast        true if this is the last fragment of the message.
   */
  P_DV(final byte[] messageBytes,
       final int startByte,
       final int endByte,
       final short presContextID,
       final boolean isCommand,
       final boolean isLast) {
    this.presContextID = presContextID;
    this.header = new MessageControlHeader(isCommand, isLast);
    // endByte is exclusive: start 0 and end 16378 copy 16378 bytes.
    this.data = new byte[endByte - startByte];
    System.arraycopy(messageBytes, startByte, this.data, 0, this.data.length);
  } // constructor from message bytes

  /**
   * Gets the number of bytes this item takes in the PDU, its length field included.
   *
   * @return the encoded length of the item.
   */
  int getLength() {
    // This count includes the 4-byte length field and write's count does not. 100 data bytes give
    // 106 here and 102 on the wire.
    return 4 + 2 + this.data.length;
  }

  /**
   * Tells whether the fragment is part of a command.
   *
   * @return true for a command fragment, false for a data set fragment.
   */
  boolean isCommand() {
    return this.header.isCommand();
  }

  /**
   * Tells whether the fragment is the last of its message.
   *
   * @return true if this is the last fragment.
   */
  boolean isLast() {
    return this.header.isLastFragment();
  }

  /**
   * Writes this item.
   *
   * @param os the stream to write to.
   * @throws DicomSocketException if writing fails.
   */
  void write(final DataOutputStream os)
          throws DicomSocketException {
    try {
      os.writeInt(2 + this.data.length);
      // write(int) sends the low 8 bits, the one-byte context ID.
      os.write(this.presContextID);
      this.header.write(os);
      os.write(this.data);
      os.flush();
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing PDV");
    }
  } // write()

  /**
   * Describes this item.
   *
   * @return a description of this PDV.
   */
  @Override
  public String toString() {
    return "PDV: ctx ID " + this.presContextID + ", " + this.data.length + " bytes, " + this.header;
  }
} // class P_DV
