package com.velsavia.dicom.dimse;

import com.velsavia.dicom.Command;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.net.Association;

/**
 * The C-STORE-RSP that answers the C-STORE-RQ that is the Association's current command.
 */
public class StoreResponse {
  private final Association association;
  private final short contextId;
  private final int status;
  private final String errorComment;

  /**
   * Prepares a response.
   *
   * @param association  the Association on which the request arrived.
   * @param contextId    the presentation context of the request.
   * @param status       the status: 0 for success, 0xA700 (42752) for out of resources, ...
   * @param errorComment a comment on a failure, or null.
   */
  public StoreResponse(final Association association, final short contextId, final int status,
                       final String errorComment) {
    // The status is passed to the response as given; a null or empty comment is left out, a long
    // one cut to 64 characters.
    this.association = association;
    this.contextId = contextId;
    this.status = status;
    this.errorComment = errorComment;
  }

  /**
   * Sends the response.
   *
   * @throws DicomSocketException if sending fails.
   */
  public void send()
          throws DicomSocketException {
    // The Association's current command must still be the C-STORE-RQ being answered when this
    // runs, since its message ID and UIDs are copied from it.
    DimseRequest.sendCommand(this.association,
            DimseRequest.buildResponse(this.association.commandMessage, Command.C_STORE_RSP, this.status,
                    this.errorComment),
            this.contextId);
  }
} // class StoreResponse
