package com.velsavia.dicom.dimse;

import com.velsavia.dicom.Command;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.net.Association;

/**
 * Answers a C-ECHO-RQ that has arrived on an Association with a successful C-ECHO-RSP.
 */
public class EchoRequest {
  private final Association association;
  private final short contextId;

  /**
   * Prepares the answer to the echo request that is the Association's current command.
   *
   * @param association the Association on which the request arrived.
   * @param contextId   the presentation context of the request.
   */
  public EchoRequest(final Association association, final short contextId) {
    // The request itself is not kept; send() reads the Association's current command when it runs.
    this.association = association;
    this.contextId = contextId;
  }

  /**
   * Sends the C-ECHO-RSP with status success.
   *
   * @throws DicomSocketException if sending fails.
   */
  public void send()
          throws DicomSocketException {
    // Status 0 is success; no error comment is sent, and the request's message ID is copied if it
    // has one.
    DimseRequest.sendCommand(this.association,
            DimseRequest.buildResponse(this.association.commandMessage, Command.C_ECHO_RSP, 0, null),
            this.contextId);
  }
} // class EchoRequest
