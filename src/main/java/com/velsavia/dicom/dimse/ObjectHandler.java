package com.velsavia.dicom.dimse;

import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Receives the data set that follows a DIMSE command once the whole of it has arrived.
 */
public interface ObjectHandler {
  /**
   * Handles a data set.
   *
   * @param command        the command message that the data set follows.
   * @param data           the encoded data set.
   * @param transferSyntax the transfer syntax of the encoded data set.
   * @throws DicomSocketException if the data set cannot be handled.
   * @throws IOException          if the data set cannot be stored.
   */
  void handleObject(DicomObject command, ByteArrayOutputStream data, Uid transferSyntax)
          throws DicomSocketException, IOException;
} // interface ObjectHandler
