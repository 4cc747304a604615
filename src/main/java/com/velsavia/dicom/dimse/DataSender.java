package com.velsavia.dicom.dimse;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.net.Association;

import java.io.ByteArrayInputStream;

/**
 * Passes a complete command message that has arrived on an Association up to the Association.
 */
public class DataSender {
  /**
   * Decodes a command set, always implicit VR little endian (PS3.7 6.3.1), and lets the
   * Association act on it.
   *
   * @param association    the Association on which the command arrived.
   * @param commandBytes   the encoded command set.
   * @param transferSyntax the transfer syntax of the presentation context, for the data set that
   *                       may follow.
   * @param contextId      the presentation context ID.
   * @throws DicomSocketException if the command cannot be decoded or handled.
   */
  public static void process(final Association association,
                             final byte[] commandBytes,
                             final Uid transferSyntax,
                             final short contextId)
          throws DicomSocketException {
    DicomObject command;
    try {
      // The command set is decoded as implicit VR little endian whatever the context's transfer
      // syntax; that syntax is passed on only for the data set.
      command = new DicomObject(new ByteArrayInputStream(commandBytes), Uid.IMPLICIT_VR_LITTLE_ENDIAN);
    } catch (DicomException2 e) {
      // Only the message of the decoding error is kept.
      throw new DicomException("cannot decode command: " + e.getMessage());
    }
    // Reached only when the whole command set has decoded.
    association.handleCommand(command, contextId, transferSyntax);
  }
} // class DataSender
