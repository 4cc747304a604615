package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The answer to a proposed presentation context (item type 0x21 of an A-ASSOCIATE-AC): the result
 * and, when accepted, the one transfer syntax chosen.
 */
public class AcceptedContext extends PresentationContext {
  /**
   * The item type of a presentation context answer.
   */
  static final int ITEM_TYPE = 0x21;

  /**
   * Result: acceptance.
   */
  static final int ACCEPTANCE = 0;

  /**
   * Result: abstract syntax not supported (provider rejection).
   */
  static final int ABSTRACT_SYNTAX_NOT_SUPPORTED = 3;

  /**
   * Result: transfer syntaxes not supported (provider rejection).
   */
  static final int TRANSFER_SYNTAXES_NOT_SUPPORTED = 4;

  /**
   * The result/reason byte.
   */
  final int result;

  /**
   * The transfer syntax chosen.
   */
  private final TransferSyntaxItem transferSyntax;

  /**
   * The abstract syntax of the proposed context this answers, or null if not known.
   */
  Uid abstractSyntax = null;

  /**
   * Creates an answer to a proposed context.
   *
   * @param id             the presentation context ID.
   * @param result         the result/reason byte.
   * @param transferSyntax the transfer syntax chosen.
   */
  AcceptedContext(final short id, final int result, final Uid transferSyntax) {
    this.presContextID = id;
    this.result = result;
    this.transferSyntax = new TransferSyntaxItem(transferSyntax);
  }

  /**
   * Reads an answer after its 4-byte item header.
   *
   * @param dis        the stream to read from.
   * @param itemLength the item length from the item header.
   * @throws DicomSocketException on a read error.
   */
  AcceptedContext(final DataInputStream dis, final int itemLength)
          throws DicomSocketException {
    try {
      // After the item header come the ID, a reserved byte, the result and a reserved byte, each
      // read as 0 to 255.
      this.presContextID = (short) dis.readUnsignedByte();
      dis.read(); // reserved
      this.result = dis.readUnsignedByte();
      dis.read(); // reserved
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading presentation context answer");
    }
    // An item of only those four bytes has no transfer syntax sub-item, so none is read from the
    // stream.
    this.transferSyntax = itemLength > 4 ? new TransferSyntaxItem(dis) : new TransferSyntaxItem("");
  }

  /**
   * Tells whether the context was accepted.
   *
   * @return true if the result is acceptance.
   */
  boolean isAccepted() {
    return this.result == ACCEPTANCE;
  }

  /**
   * Gets the transfer syntax chosen for this context.
   *
   * @return the transfer syntax UID.
   */
  public Uid getTransferSyntax() {
    return this.transferSyntax.asTransferUid();
  }

  @Override
  int getEncodedLength() {
    // The 4-byte item header plus the 4 fixed bytes plus the sub-item; a 21-byte sub-item gives
    // 29.
    return 4 + 4 + this.transferSyntax.getEncodedLength();
  }

  @Override
  void write(final DataOutputStream dos)
          throws DicomSocketException {
    try {
      dos.write(ITEM_TYPE);
      dos.write(0);
      // The length field excludes the 4-byte item header: 25 for a 29-byte item.
      dos.writeShort(getEncodedLength() - 4);
      // DataOutputStream.write(int) writes only the low 8 bits of the ID and of the result.
      dos.write(this.presContextID);
      dos.write(0);
      dos.write(this.result);
      dos.write(0);
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing presentation context answer");
    }
    // The sub-item is written after the fixed bytes, as the item length counts it.
    this.transferSyntax.write(dos);
  }

  /**
   * Describes this item.
   *
   * @return a description of this answer.
   */
  @Override
  public String toString() {
    return "Accepted Ctx " + this.presContextID + ": result " + this.result + ", " + this.transferSyntax;
  }
} // class AcceptedContext
