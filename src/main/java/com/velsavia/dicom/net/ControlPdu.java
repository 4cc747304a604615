package com.velsavia.dicom.net;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A PDU whose body is 4 bytes: A-ASSOCIATE-RJ (reserved, result, source, reason), A-RELEASE-RQ,
 * A-RELEASE-RP (all reserved) or A-ABORT (reserved, reserved, source, reason); PS3.8 9.3.4, 9.3.6
 * to 9.3.8.
 */
class ControlPdu extends Pdu {
  /**
   * The result field of an A-ASSOCIATE-RJ (1 permanent, 2 transient).
   */
  final int result;

  /**
   * The source field of an A-ASSOCIATE-RJ or A-ABORT.
   */
  final int source;

  /**
   * The reason/diagnostic field of an A-ASSOCIATE-RJ or A-ABORT.
   */
  final int reason;

  /**
   * Creates a PDU to send.
   *
   * @param type   the PDU type.
   * @param result the result field (A-ASSOCIATE-RJ only).
   * @param source the source field.
   * @param reason the reason field.
   */
  ControlPdu(final PduType type, final int result, final int source, final int reason) {
    this.pduType = type;
    this.length = 4;
    this.result = result;
    this.source = source;
    this.reason = reason;
  }

  /**
   * Reads the body of a PDU whose header has been read.
   *
   * @param type   the PDU type.
   * @param dis    the stream to read from.
   * @param length the PDU length from the header.
   * @throws DicomSocketException on a read error.
   */
  ControlPdu(final PduType type, final DataInputStream dis, final int length)
          throws DicomSocketException {
    this.pduType = type;
    this.length = length;
    try {
      // The whole body is consumed whatever its length, so the next PDU starts in the right place.
      // Fields beyond a short body read as 0. Byte 0 is reserved, then come result, source and
      // reason.
      byte[] body = new byte[length];
      dis.readFully(body);
      this.result = length > 1 ? body[1] & 0xff : 0;
      this.source = length > 2 ? body[2] & 0xff : 0;
      this.reason = length > 3 ? body[3] & 0xff : 0;
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading " + type);
    }
  }

  @Override
  void write(final Association association)
          throws DicomSocketException {
    final DataOutputStream os = association.output;
    writeHeader(os);
    try {
      os.write(0);
      // Only A-ASSOCIATE-RJ has a result. A release or abort sends a reserved zero in that byte.
      os.write(this.pduType == PduType.A_ASSOCIATE_RJ ? this.result : 0);
      os.write(this.source);
      os.write(this.reason);
      os.flush();
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing " + this.pduType);
    }
    //noinspection ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "wrote " + this);
  }

  @Override
  void handleIncoming(final Association association)
          throws DicomSocketException {
    switch (this.pduType) {
      case A_ASSOCIATE_RJ:
        // A rejection returns to idle before the exception is thrown.
        association.setState(AssociationState.STATE1);
        throw new DicomException("association rejected by remote node: " + rejectReason());
      case A_RELEASE_RQ:
        // A release request is answered at once. The state then waits for the transport to close.
        new ControlPdu(PduType.A_RELEASE_RP, 0, 0, 0).write(association);
        association.setState(AssociationState.STATE13);
        break;
      case A_RELEASE_RP:
        association.setState(AssociationState.STATE1);
        break;
      // Pdu.read sends P-DATA and associate PDUs elsewhere, so only A-ABORT arrives here.
      default: // A_ABORT
        association.setState(AssociationState.STATE1);
        throw new DicomException("association aborted by remote node (source " + this.source +
                ", reason " + this.reason + ")");
    }
  }

  /**
   * Describes the reason of an A-ASSOCIATE-RJ (PS3.8 table 9-21).
   *
   * @return the reason as text.
   */
  String rejectReason() {
    // Source 1 has its own reasons, and source 2 knows only reason 2. Any other source falls to
    // the last branch, where reason 1 means congestion and every other reason means local limit.
    if (this.source == 1) {
      switch (this.reason) {
        case 2:
          return "application context name not supported";
        case 3:
          return "calling AE title not recognised";
        case 7:
          return "called AE title not recognised";
        default:
          return "no reason given";
      }
    } else if (this.source == 2)
      return this.reason == 2 ? "protocol version not supported" : "no reason given";
    else
      return this.reason == 1 ? "temporary congestion" : "local limit exceeded";
  }

  /**
   * Describes this PDU.
   *
   * @return a description.
   */
  @Override
  public String toString() {
    return this.pduType + " (result " + this.result + ", source " + this.source + ", reason " + this.reason + ")";
  }
} // class ControlPdu
