package com.velsavia.dicom.handler;

import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.Uid;

import java.io.ByteArrayOutputStream;

/**
 * Receives what a query/retrieve node sends back: C-FIND matches, images retrieved by C-GET, C-MOVE
 * responses and the count of failed sub-operations.
 */
public interface DicomResponseHandler {
  /**
   * Handles one C-FIND match.
   *
   * @param object the identifier of the match.
   */
  void handleFindResponse(DicomObject object);

  /**
   * Handles one image retrieved by C-GET.
   *
   * @param object         the C-STORE command that brought it.
   * @param bytes          the encoded image data set.
   * @param transferSyntax the transfer syntax of the data set.
   */
  void handleRetrievedImage(DicomObject object, ByteArrayOutputStream bytes, Uid transferSyntax);

  /**
   * Handles a C-MOVE response.
   *
   * @param object         the response command.
   * @param bytes          the data set that followed it.
   * @param transferSyntax the transfer syntax of the data set.
   */
  void handleMoveResponse(DicomObject object, ByteArrayOutputStream bytes, Uid transferSyntax);

  /**
   * Reports how many C-GET sub-operations failed.
   *
   * @param numFailures the number of failed sub-operations.
   */
  void reportSubOperationsFailed(int numFailures);
} // interface DicomResponseHandler
