package com.velsavia.dicom.net;

import com.velsavia.platform.Startup;
import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.dimse.DataSender;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A class which represents a P-Data-TF PDU fragment. This is a PDU which can contain a DICOM object or part thereof. DICOM objects bigger than the largest allowed for the receiving process are fragmented.
 */
public class PDataTFPDU extends Pdu {
  /**
   * The list of PDVs in the P-Data-TF-PDU.
   */
  List pdvs = new LinkedList();

  /**
   * Used when handling incoming P-Data-TF PDUs with more than one P_DV. Points to the next P_DV to handle.
   */
  private int pdvIndex = 0;

  /**
   * Constructor, reads in PDU from an input stream.
   *
   * @param association the Association to use for reading.
   * @param contents    the length of the contents of the PDU in bytes.
   * @throws DicomSocketException if an error occurs in reading the PDU.
   */
  PDataTFPDU(final Association association, final int contents)
          throws DicomSocketException {
    // PDVs are read until the declared contents length is used up, so the sum of the getLength()
    // values must match what the P_DVs actually consume from the stream. A contents value of 0
    // reads no PDVs.
    this.pduType = PduType.P_DATA_TF;
    this.length = contents;
    int remainingBytes = contents;
    P_DV currentPdv;
    while (remainingBytes > 0) {
      currentPdv = new P_DV(association.input);
      this.pdvs.add(currentPdv);
      remainingBytes -= currentPdv.getLength(); // updates number of bytes remaining
    }
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "read " + this.toString());
  } // constructor to read from an input stream

  /**
   * Constructor, sets up the PDU from an array of bytes to transmit.
   *
   * @param messageBytes  the bytes of the message to send.
   * @param startByte     the first index in the messageBytes to be sent.
   * @param endByte       the last (non-inclusive) index in the messageBytes to be sent.
   * @param presContextID the Presentation Context ID to be used to send the bytes.
   * @param isCommand     true if this is a command message, false if it isn't.
   * @param isLastPDV     true if this is the last PDV in the PDU, false if it isn't.
   * @throws DicomSocketException if an error occurs in creating the PDV.
   */
  private PDataTFPDU(final byte[] messageBytes,
                     final int startByte,
                     final int endByte,
                     final short presContextID,
                     final boolean isCommand,
                     final boolean isLastPDV)
          throws DicomSocketException {
    // An outgoing PDU always carries exactly one PDV, so the PDU length is that PDV's length.
    this.pduType = PduType.P_DATA_TF;
    P_DV currentPdv = new P_DV(messageBytes, startByte, endByte, presContextID, isCommand, isLastPDV);
    this.length = currentPdv.getLength();
    this.pdvs.add(currentPdv);
  } // constructor to create an object from message bytes

  /**
   * Static method to write a DICOM object to the Association. Fragments the object if necessary.
   * <p>
   * The method automatically fragments DICOM objects bigger than the maximum PDU size and encloses them into one or more P-DATA-TF PDUs, with one PDV (DICOM object fragment) per PDU.
   *
   * @param association    the Association to use for sending.
   * @param dob            the object to be sent.
   * @param transferSyntax the UID of the Transfer Syntax to be used for sending.
   * @param ctxID          the ID of the Presentation Context to be used, identifies how to process the DICOM object.
   * @param isCommand      true if this object is a command, false if it is data.
   * @throws DicomSocketException if an error occurs when writing the object.
   */
  public static void writeObject(final Association association,
                                 final DicomObject dob,
                                 final Uid transferSyntax,
                                 final short ctxID,
                                 final boolean isCommand)
          throws DicomSocketException {
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED) {
      DebugOptions.print("DUL", "writing object: ");
      DebugOptions.print("DUL", dob.toString());
    }
    // get the bytes from the DICOM object
    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    try {
      // The whole object is serialised into memory before any fragment is sent.
      dob.write(dataBuffer, transferSyntax);
    } catch (IOException e) {
      //noinspection ConstantConditions,ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "couldn't create data buffer in PDataTFPDU.writeObject()");
      throw new DicomException("couldn't create data buffer in PDataTFPDU.writeObject()");
    }
    byte[] dataBytes = dataBuffer.toByteArray();
    int dataLength = dataBytes.length;

    int startByte = 0; // the first byte to send
    int endByte = dataLength; // the last byte +1 to send
    // Each PDV carries at most maxPduLength bytes of the object. For example, 70000 bytes with a
    // maximum of 32768 are sent as [0,32768), [32768,65536) and [65536,70000), and only the third
    // fragment is flagged as last.
    if (endByte > association.maxPduLength) // the DICOM object needs to be fragmented
      endByte = (int) association.maxPduLength;
    PDataTFPDU pdu = null;
    boolean messageComplete = false; // flags that we've finished sending the whole message
    int countPdus = 0;
    do { // for each sub-sequence within the DICOM object
      // This is tested before sending so that the final PDV carries the last flag. Because of
      // do/while, an empty object still goes out as one empty PDV flagged last.
      messageComplete = (endByte == dataLength);
      // create a PDU for the send
      pdu = new PDataTFPDU(dataBytes, startByte, endByte, ctxID, isCommand, messageComplete);
      // write it
      pdu.write(association);
      // progress is shown for data only, not for commands
      if (!isCommand && association.log != null) {
        // One dot is printed per 20 PDUs. When countPdus reaches 1000, that is after 50 dots, a
        // newline is printed, the count resets and "Send in progress " starts a new line.
        if ((countPdus % 20) == 0) { // one dot every 20 PDUs; a new line after 50 dots
          if (countPdus / 20 == 50) {
            association.log.println();
            countPdus = 0;
          }
          if (countPdus == 0) // start a new sequence
            association.log.print("Send in progress ");
          association.log.print(".");
        }
      }
      // recalculate limits of next fragment
      startByte += association.maxPduLength;
      endByte += association.maxPduLength;
      if (endByte > dataLength)
        endByte = dataLength;
      countPdus++;
    } while (!messageComplete);
    if (!isCommand && association.log != null)
      association.log.println();
  } // writeObject()

  @Override
  void handleIncoming(final Association association)
          throws DicomSocketException {
    // Incoming data is accepted only in STATE6 or STATE7.
    if (association.getState() != AssociationState.STATE6 && association.getState() != AssociationState.STATE7) {
      //noinspection ConstantConditions
      if (DebugOptions.ENABLED)
        //noinspection ConstantConditions
        DebugOptions.print("DUL", "unexpected association state: " + association.getState() +
                "; expected " + AssociationState.STATE6.toString() +
                " or " + AssociationState.STATE7.toString());
      throw new DicomException("unexpected association state: " + association.getState() +
              "; expected " + AssociationState.STATE6.toString() +
              " or " + AssociationState.STATE7.toString());
    }
    DicomObject dob = null;
    Uid transferSyntax;

    // read out each DICOM object in sequence
    short ctxID = ((P_DV) this.pdvs.get(0)).presContextID;
    transferSyntax = association.getTransferSyntax(ctxID);
    if (transferSyntax == null) {
      //noinspection ConstantConditions,ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "no Tx syntax defined in presentation context");
      throw new DicomException("no Tx syntax defined in presentation context");
    }
    byte[] messageBytes = this.nextFragment(association);
    // With no fragment left but the previous one having completed the object, handleData is still
    // called, with null data, so its last-segment handling runs.
    if (messageBytes == null && !association.lastFragment && association.messageComplete) {
      // no message bytes
      //noinspection ConstantConditions,ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "acting on Data Segment");
      association.handleData(messageBytes, ctxID, transferSyntax, association.messageComplete);
    } else
      // there must be some message bytes to process
      // get the rest of them
      while (messageBytes != null) {
        // lastFragment holds the command bit of the PDV. Command bytes go to DataSender only when
        // complete, and incomplete ones wait in pendingBytes. Data PDVs go to handleData one by
        // one, which accumulates them itself.
        if (association.lastFragment) {
          if (association.messageComplete) { // the whole object has been received
            DataSender.process(association, messageBytes, transferSyntax, ctxID);
          }
        } else {
          //noinspection ConstantConditions,ConstantConditions
          if (DebugOptions.ENABLED)
            DebugOptions.print("DUL", "acting on Data Segment");
          // call the Association to handle the data
          association.handleData(messageBytes, ctxID, transferSyntax, association.messageComplete);
        }
        messageBytes = this.nextFragment(association);
      }

  } // handleIncoming()

  /**
   * Returns the next fragment. Handles the appending of pending bytes.
   *
   * @param association the Association being used for reading.
   * @return the next fragment (P_DV), or null if there are none.
   */
  byte[] nextFragment(final Association association) {
    // pdvIndex is never reset, so successive calls walk this PDU's PDVs once and then return null.
    if (this.pdvIndex >= this.pdvs.size())
      return (byte[]) null;
    P_DV pdv = (P_DV) this.pdvs.get(this.pdvIndex);
    this.pdvIndex++;
    byte[] messageBytes;
    // append any pending bytes to the front of the buffer
    if (association.pendingBytes != null) {
      messageBytes = new byte[association.pendingBytes.length + pdv.data.length];
      int j = 0;
      for (int i = 0; i < association.pendingBytes.length; i++, j++)
        messageBytes[j] = association.pendingBytes[i];
      for (int i = 0; i < pdv.data.length; i++, j++)
        messageBytes[j] = pdv.data[i];
    } else
      // normal (non appending) case
      messageBytes = pdv.data;
    association.lastFragment = pdv.isCommand(); // set flag for lastFragment
    // The last PDV clears pending bytes. Only incomplete command PDVs are kept, because data
    // fragments are collected in the Association's own buffer instead.
    if (pdv.isLast()) { // if this is the last fragment
      association.pendingBytes = null; // clear any pending bytes
      association.messageComplete = true; // reset flag for complete object
    } else { // this is a fragment - so there must be more fragments to come
      if (pdv.isCommand()) {
        association.pendingBytes = messageBytes; // store the bytes up so far
      } else
        association.pendingBytes = null;
      association.messageComplete = false; // reset flag for complete object
    }
    return messageBytes;
  } // nextFragment()

  /**
   * Writes the PDU to the Association.
   *
   * @param association the Association to use for sending.
   * @throws DicomSocketException if an error occurs when writing the object.
   */
  void write(final Association association)
          throws DicomSocketException {
    // Writing is allowed only in STATE6.
    if (association.getState() != AssociationState.STATE6)
      throw new DicomException("unexpected state writing PDataTFPDU: " + association.getState());
    final DataOutputStream os = association.output;
    // write out the header
    super.writeHeader(os);
    // then write out the PDU-specific fields
    P_DV currentPDV;
    // The header is written first, then the PDVs in list order.
    for (int i = 0; i < this.pdvs.size(); i++) {
      currentPDV = (P_DV) this.pdvs.get(i);
      currentPDV.write(os);
    }
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "wrote PDU: " + this.toString());
  } // write()

  /**
   * Converts this PDataTFPDU to a String.
   *
   * @return this object as a String.
   */
  @Override
  public String toString() {
    StringBuilder theString = new StringBuilder("P-Data-TF PDU length " + this.length + " number of PDVs = " + this.pdvs.size());
    for (int i = 0; i < this.pdvs.size(); i++)
      theString.append(Startup.NEW_LINE + ((P_DV) this.pdvs.get(i)).toString());
    return theString.toString();
  } // toString()

} // class PDataTFPDU
