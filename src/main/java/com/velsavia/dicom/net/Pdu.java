package com.velsavia.dicom.net;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * A DICOM Upper Layer Protocol Data Unit (PS3.8 9.3). Every PDU starts with a 6-byte header: the
 * PDU-type byte, a reserved byte and the 4-byte big-endian length of the rest of the PDU.
 */
abstract class Pdu {
  /**
   * The kind of this PDU.
   */
  PduType pduType;

  /**
   * The length of the PDU after the 6-byte header, in bytes.
   */
  int length;

  /**
   * Writes the 6-byte PDU header.
   *
   * @param os the stream to write to.
   * @throws DicomSocketException if writing fails.
   */
  void writeHeader(final DataOutputStream os)
          throws DicomSocketException {
    // The header is the type byte, one reserved byte, then the length as a 4-byte big-endian int.
    try {
      os.write(this.pduType.getCode());
      os.write(0); // reserved
      os.writeInt(this.length);
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing PDU header");
    }
  } // writeHeader()

  /**
   * Acts on this PDU once it has been read from the remote node.
   *
   * @param association the Association on which the PDU arrived.
   * @throws DicomSocketException if the PDU cannot be handled in the current state.
   */
  abstract void handleIncoming(Association association)
          throws DicomSocketException;

  /**
   * Writes this whole PDU to the remote node.
   *
   * @param association the Association to write on.
   * @throws DicomSocketException if writing fails.
   */
  abstract void write(Association association)
          throws DicomSocketException;

  /**
   * Reads the next PDU from the Association's input.
   *
   * @param association the Association to read from.
   * @return the PDU read.
   * @throws DicomSocketException on end of input, a timeout, a read error or an unknown PDU type.
   */
  static Pdu read(final Association association)
          throws DicomSocketException {
    final DataInputStream is = association.input;
    final int type;
    final int length;
    try {
      type = is.read();
      // -1 before any byte means the remote node closed the connection cleanly.
      if (type < 0)
        throw new DicomException("connection closed by remote node");
      is.read(); // reserved
      // readInt is big-endian, as the PDU header requires.
      length = is.readInt();
    } catch (SocketTimeoutException e) {
      throw new DicomException("timed out waiting for remote node");
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading PDU header");
    }
    final PduType pduType = PduType.fromCode(type);
    //noinspection ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "reading PDU type " + pduType + " length " + length);
    // The debug line comes first so unknown types are still logged.
    if (pduType == null)
      throw new DicomException("unknown PDU type 0x" + Integer.toHexString(type));
    switch (pduType) {
      case P_DATA_TF:
        // A P-DATA-TF body is read by PDataTFPDU with the Association.
        return new PDataTFPDU(association, length);
      case A_ASSOCIATE_RQ:
      case A_ASSOCIATE_AC:
        return new AssociatePdu(pduType, is, length);
      default:
        // A-ASSOCIATE-RJ, A-RELEASE-RQ, A-RELEASE-RP and A-ABORT all have 4-byte bodies.
        return new ControlPdu(pduType, is, length);
    }
  } // read()

} // class Pdu
