package com.velsavia.dicom.dimse;

import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.Command;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.net.Association;
import com.velsavia.dicom.net.PDataTFPDU;

/**
 * A DIMSE command message (PS3.7 9.3 and 9.1): builds the command set and sends it, and its data set
 * if it has one, on an Association.
 */
public class DimseRequest {
  /*
   * The command elements (PS3.7 E.1).
   */
  static final DicomTag COMMAND_GROUP_LENGTH = DicomTag.commandGroupLength;           // (0000,0000)
  static final DicomTag AFFECTED_SOP_CLASS_UID = DicomTag.commandAffectedSopClass;    // (0000,0002)
  static final DicomTag COMMAND_FIELD = DicomTag.commandField;                        // (0000,0100)
  static final DicomTag MESSAGE_ID = DicomTag.messageId;                              // (0000,0110)
  static final DicomTag MESSAGE_ID_RESPONDED_TO = DicomTag.messageIdBeingRespondedTo;  // (0000,0120)
  static final DicomTag PRIORITY = DicomTag.priority;                                 // (0000,0700)
  static final DicomTag DATA_SET_TYPE = DicomTag.commandDataSetType;                  // (0000,0800)
  static final DicomTag STATUS = DicomTag.status;                                     // (0000,0900)
  static final DicomTag ERROR_COMMENT = DicomTag.errorComment;                        // (0000,0902)
  static final DicomTag AFFECTED_SOP_INSTANCE_UID = DicomTag.affectedSopInstanceUid;  // (0000,1000)

  /**
   * The Command Data Set Type value that says no data set follows.
   */
  static final int NO_DATA_SET = 0x0101;

  /**
   * The message ID of the last request sent from this program.
   */
  private static int lastMessageId = 0;

  /**
   * Message IDs come from one counter shared by all requests and Associations of this program;
   * nextMessageId is synchronized so concurrent calls each take their own step of it.
   */
  private final Association association;
  private final short contextId;
  private final DicomObject command = new DicomObject();

  /**
   * Creates a request.
   *
   * @param association    the Association to send on.
   * @param contextId      the presentation context of the SOP class.
   * @param requestCommand the command, such as C_STORE_RQ.
   * @param sopClass       the affected SOP class.
   * @param sopInstance    the affected SOP instance (C-STORE), or null.
   * @param hasDataSet     true if a data set follows the command.
   * @throws DicomSocketException if the command cannot be built.
   */
  public DimseRequest(final Association association,
                      final short contextId,
                      final Command requestCommand,
                      final Uid sopClass,
                      final Uid sopInstance,
                      final boolean hasDataSet)
          throws DicomSocketException {
    this.association = association;
    this.contextId = contextId;
    try {
      add(this.command, new DicomElement(AFFECTED_SOP_CLASS_UID, sopClass));
      add(this.command, new DicomElement(COMMAND_FIELD, requestCommand.getCode()));
      // Each request takes a new ID; its response refers back to it through Message ID Being
      // Responded To.
      add(this.command, new DicomElement(MESSAGE_ID, nextMessageId()));
      // C-ECHO-RQ has no Priority field; every other request is sent with medium priority, 0.
      if (requestCommand != Command.C_ECHO_RQ)
        add(this.command, new DicomElement(PRIORITY, 0)); // medium
      // 0x0101 tells the receiver that no data set follows; 0 is used whenever one does.
      add(this.command, new DicomElement(DATA_SET_TYPE, hasDataSet ? 0 : NO_DATA_SET));
      if (sopInstance != null)
        add(this.command, new DicomElement(AFFECTED_SOP_INSTANCE_UID, sopInstance));
    } catch (BadVRException e) {
      throw new DicomException("cannot build " + requestCommand.getName() + ": " + e.getMessage());
    }
  }

  /**
   * Gets a new message ID.
   *
   * @return the next message ID, from 1 to 65535.
   */
  private static synchronized int nextMessageId() {
    // Runs 1, 2, ..., 65535, then back to 1, since 65535 % 65535 + 1 = 1; 0 is never returned.
    lastMessageId = lastMessageId % 0xffff + 1;
    return lastMessageId;
  }

  /**
   * Sends the command, then its data set if one is given.
   *
   * @param dataSet        the data set, or null.
   * @param transferSyntax the transfer syntax of the presentation context.
   * @throws DicomSocketException if sending fails.
   */
  public void send(final DicomObject dataSet, final Uid transferSyntax)
          throws DicomSocketException {
    // The command goes first so the receiver knows what the data set that follows belongs to.
    sendCommand(this.association, this.command, this.contextId);
    if (dataSet != null)
      PDataTFPDU.writeObject(this.association, dataSet, transferSyntax, this.contextId, false);
  }

  /**
   * Adds the command group length and sends a command set, which is always encoded in implicit VR
   * little endian (PS3.7 6.3.1).
   *
   * @param association the Association to send on.
   * @param command     the command set.
   * @param contextId   the presentation context.
   * @throws DicomSocketException if sending fails.
   */
  static void sendCommand(final Association association, final DicomObject command, final short contextId)
          throws DicomSocketException {
    // The length is measured before the group length element is added, so it covers only the
    // elements after (0000,0000), as that element requires. The element is added to the caller's
    // object.
    int length = command.computeLength(Uid.IMPLICIT_VR_LITTLE_ENDIAN);
    try {
      add(command, new DicomElement(COMMAND_GROUP_LENGTH, length));
    } catch (BadVRException e) {
      throw new DicomException("cannot build command group length: " + e.getMessage());
    }
    PDataTFPDU.writeObject(association, command, Uid.IMPLICIT_VR_LITTLE_ENDIAN, contextId, true);
  }

  /**
   * Adds an element to a command set.
   *
   * @param command the command set.
   * @param element the element.
   */
  static void add(final DicomObject command, final DicomElement element) {
    command.insertElement(element);
  }

  /**
   * Builds the common part of a response: the SOP class and instance, the message ID responded to,
   * the status and no data set.
   *
   * @param request      the request being answered.
   * @param response     the response command.
   * @param status       the status.
   * @param errorComment an error comment, or null.
   * @return the response command set, without its group length.
   * @throws DicomSocketException if the response cannot be built.
   */
  static DicomObject buildResponse(final DicomObject request, final Command response, final int status,
                                   final String errorComment)
          throws DicomSocketException {
    DicomObject command = new DicomObject();
    try {
      // Each field copied from the request is left out when the request lacks it, rather than
      // failing.
      DicomElement sopClass = request.getElement(AFFECTED_SOP_CLASS_UID);
      if (sopClass != null)
        add(command, new DicomElement(AFFECTED_SOP_CLASS_UID, sopClass.getUidValue()));
      add(command, new DicomElement(COMMAND_FIELD, response.getCode()));
      DicomElement messageId = request.getElement(MESSAGE_ID);
      if (messageId != null)
        add(command, new DicomElement(MESSAGE_ID_RESPONDED_TO, messageId.getLongValue().intValue()));
      // Responses built here always say that no data set follows.
      add(command, new DicomElement(DATA_SET_TYPE, NO_DATA_SET));
      add(command, new DicomElement(STATUS, status));
      // An empty comment is omitted; a longer one is cut to its first 64 characters, the LO limit,
      // so a 100-character comment keeps 64.
      if (errorComment != null && errorComment.length() > 0)
        add(command, new DicomElement(ERROR_COMMENT, errorComment.length() > 64 ? errorComment.substring(0, 64) : errorComment));
      DicomElement sopInstance = request.getElement(AFFECTED_SOP_INSTANCE_UID);
      if (sopInstance != null)
        add(command, new DicomElement(AFFECTED_SOP_INSTANCE_UID, sopInstance.getUidValue()));
    } catch (BadVRException e) {
      throw new DicomException("cannot build " + response.getName() + ": " + e.getMessage());
    }
    return command;
  }
} // class DimseRequest
