package com.velsavia.dicom.net;

/**
 * Confirms receipt of a response to a request this node made (C-ECHO-RSP, C-STORE-RSP, the final
 * C-FIND-RSP or C-GET-RSP): the response becomes the Association's response message, which ends
 * the wait for it.
 */
class EchoResponse {
  /**
   * Records the Association's current command message as the response to its request.
   *
   * @param association the Association on which the response arrived.
   */
  void write(final Association association) {
    // The message just read becomes the response. It must run only after commandMessage holds this
    // response.
    association.responseMessage = association.commandMessage;
  }
} // class EchoResponse
