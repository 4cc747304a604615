package com.velsavia.dicom.net;

import com.velsavia.dicom.AssociationRole;
import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.Command;
import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.dimse.EchoRequest;
import com.velsavia.dicom.dimse.ObjectHandler;
import com.velsavia.dicom.dimse.StoreResponse;
import com.velsavia.util.InvalidArgumentException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A class for maintaining an association between two DICOM nodes. Used by both requestors and acceptors of the association.
 */
public class Association {
  /**
   * The mode of this Association.
   */
  public AssociationRole role = null; // default is that we don't know: must be requestor or acceptor

  /**
   * The socket output for this association.
   */
  final DataOutputStream output;

  /**
   * The socket input for this association.
   */
  final DataInputStream input;

  /**
   * Where log messages go to, or null if no log required.
   */
  final PrintStream log;

  /**
   * The state of this Association.
   */
  AssociationState state = AssociationState.STATE1;

  /**
   * The maximum PDU length, in bytes.
   */
  long maxPduLength = 32768L;

  /**
   * The Association timer.
   */
  long timer;

  /**
   * The local Application Entity title.
   */
  String localAeTitle;

  /**
   * The remote Application Entity title.
   */
  String remoteAeTitle;

  /**
   * Input buffer.
   */
  byte buffer[] = new byte[32];

  /**
   * The data encoding.
   */
  DataEncoding encoding = DataEncoding.DEFAULT;

  /**
   * The array of presentation contexts offered (using P-Associate).
   */
  public PresentationContext[] offeredContexts = null;

  /**
   * Array of accepted presentation contexts.
   */
  public PresentationContext[] acceptedContexts = null;

  /**
   * The array of user items.
   */
  public UserItem[] userItems = null;

  /**
   * Where the bytes from the previous PDV go, when a DICOM object is sent in more than one PDV.
   */
  byte[] pendingBytes = null;

  /**
   * Flag set from the command flag of the last received PDV.
   */
  boolean lastFragment = false;

  /**
   * Flag indicating if the last received data fragment completed the DICOM object.
   */
  boolean messageComplete = false;

  /**
   * Data stream to handle incoming data.
   */
  private ByteArrayOutputStream dataBuffer = null;

  /**
   * The DIMSE command that has been received.
   */
  Command command = null;

  /**
   * The command message that has been received.
   */
  public DicomObject commandMessage = null;

  /**
   * The response message that has been received.
   */
  public DicomObject responseMessage = null;

  /**
   * The ObjectHandler to call when the DICOM object has been read in by handleData().
   */
  private ObjectHandler objectHandler = null;

  /**
   * The number of failed sub-operations, read from the command message when the C_GET command finshes.
   */
  private int failedSubOperations = 0;

  /**
   * Constructor for an Association between two DICOM nodes.
   *
   * @param localAeTitle the Application Entity title of this node.
   * @param input        the socket input for this association.
   * @param output       the socket for this association.
   * @param role         the role in the Association.
   * @param log          where to send log messages
   * @throws DicomSocketException if an error occurs.
   */
  Association(final String localAeTitle,
              final DataInputStream input,
              final DataOutputStream output,
              final AssociationRole role,
              final PrintStream log)
          throws DicomSocketException {
    // The streams are used as given; reads and writes for this association go through them.
    this.input = input;
    this.output = output;
    this.localAeTitle = localAeTitle;
    this.log = log;
    this.role = role;
    // Only a requestor gets offered contexts, and it shares the static default array itself. An
    // acceptor keeps offeredContexts null, which is why the SOP-class lookups below never read it
    // in acceptor mode.
    if (this.role == AssociationRole.REQUESTOR) {
      // set up the default Presentation Contexts that we offer
      this.offeredContexts = ContextItem.DEFAULT_CONTEXTS;
    }
  } // constructor

  /**
   * Gets the transfer syntax for the specified presentation context ID.
   *
   * @param contextID the presentation context ID to search the accepted presentation contexts for.
   * @return the corresponding TransferSyntaxUID.
   * @throws DicomSocketException if the TransferSyntaxUID for that context ID cannot be found.
   */
  Uid getTransferSyntax(final short contextID)
          throws DicomSocketException {
    // Linear search, first match wins. acceptedContexts must already be filled in, and any entry
    // whose ID matches must be an AcceptedContext, because it is cast without a check.
    for (int i = 0; i < this.acceptedContexts.length; i++)
      if (this.acceptedContexts[i].presContextID == contextID)
        return ((AcceptedContext) this.acceptedContexts[i]).getTransferSyntax();
    // we drop through to here if the context has not been found
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "transfer syntax for ctx ID " + contextID + " not found in Association");
    // An unknown context ID always ends in an exception, so this method never returns null for an
    // ID that is not found.
    throw new DicomException("transfer syntax for ctx ID " + contextID + " not found in Association");
  } // getTransferSyntax()

  /**
   * Gets the Association state.
   *
   * @return the Association state.
   */
  synchronized AssociationState getState() {
    // Synchronized with setState so that a state change made on one thread is seen by readers on
    // another.
    return this.state;
  } // getState()

  /**
   * Sets the Association state.
   *
   * @param state the new Association state; if the new state is the same as the old one, no change occurs.
   */
  synchronized void setState(final AssociationState state) {
    // Setting the current state again does nothing, so the debug log records only real
    // transitions.
    if (!this.state.equals(state)) {
      //noinspection ConstantConditions,ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "Changing Assoc State: old state = " + this.state.toString() + "; new state = " + state.toString());
      this.state = state;
    }
  } // setState()

  /**
   * Set the ObjectHandler that will handle incoming DICOM datasets.
   *
   * @param objectHandler the object handler to handle incoming datasets.
   */
  synchronized void setObjectHandler(final ObjectHandler objectHandler) {
    this.objectHandler = objectHandler;
  } // setObjectHandler()

  /**
   * Find out if this Association is between a Requestor and an Acceptor.
   *
   * @return true if we are the Requestor and the remote node is the Acceptor, false otherwise.
   */
  public boolean isRequestor() {
    // A null role counts as not being the requestor.
    return (role == AssociationRole.REQUESTOR);
  } // isRequestor()

  /**
   * Gets the local AE title.
   *
   * @return the local AE title.
   */
  public String getLocalAeTitle() {
    return this.localAeTitle;
  } // getLocalAeTitle()

  /**
   * Gets the current command.
   *
   * @return the current command.
   */
  public Command getCommand() {
    return this.command;
  } // getCommand()

  /**
   * Finds out if this Association has agreed to support a particular SOP class.
   *
   * @param sopClassUID the SOP class UID we are asking about.
   * @return true if the remote application entity supports the SOP class, false otherwise.
   */
  public boolean supportsSopClass(final String sopClassUID) {
    // first find a presentation context with that SOP Class
    if (isRequestor()) { // if we are a DICOM requestor
      // The match is on the exact UID string, and the first offered context with that UID decides
      // the answer. A UID that was never offered gives false.
      for (int i = 0; i < this.offeredContexts.length; i++) {
        AbstractSyntax as = ((ContextItem) this.offeredContexts[i]).getAbstractSyntax();
        if (as.getUid().compareTo(sopClassUID) == 0) // found it
          return as.isSupported();
      }
      return false;
    } else { // we are an acceptor
      // An acceptor answers true for any UID without looking at any context list.
      return true; // we agree to support anything - remote node will ask for what it wants
    }
  } // supportsSopClass()

  /**
   * Finds out if this Association has agreed to allow transmission of a particular SOP class.
   *
   * @param sopClassUID the SOP class UID we are asking about.
   * @return true if the remote application entity allows transmission of the SOP class, false otherwise.
   */
  public boolean allowsSopClass(final String sopClassUID) {
    // first find a presentation context with that SOP Class
    if (isRequestor()) { // if we are a DICOM requestor
      for (int i = 0; i < this.offeredContexts.length; i++) {
        AbstractSyntax as = ((ContextItem) this.offeredContexts[i]).getAbstractSyntax();
        if (as.getUid().compareTo(sopClassUID) == 0) // found it
          return as.isAllowed();
      }
      return false;
    } else { // we are an acceptor
      // An acceptor checks the static default contexts, not the contexts negotiated on this
      // association.
      for (int i = 0; i < ContextItem.DEFAULT_CONTEXTS.length; i++) {
        AbstractSyntax as = ContextItem.DEFAULT_CONTEXTS[i].getAbstractSyntax();
        if (as.getUid().compareTo(sopClassUID) == 0) // found it
          return as.isAllowed();
      }
      return false;
    }
  } // allowsSopClass()

  /**
   * Handles an incoming DICOM command, including associated data, if appropriate.
   *
   * @param commandMessage the DicomObject representing the command.
   * @param ctxId          the Presentation Context ID.
   * @param uid            the transfer syntax UID of the command object in the PDU.
   * @throws DicomSocketException if an error occurs.
   */
  public void handleCommand(final DicomObject commandMessage, final short ctxId, final Uid uid)
          throws DicomSocketException {
    // Reset for every command, so a count from an earlier C_GET_RSP cannot be reported for a later
    // one.
    failedSubOperations = 0;
    this.commandMessage = commandMessage;
    try {
      // read the command field
      DicomElement elem = this.commandMessage.getElement(DicomTag.commandField);
      if (elem == null) {
        //noinspection ConstantConditions,ConstantConditions
        if (DebugOptions.ENABLED)
          DebugOptions.print("DUL", "command field not present in Message.");
        throw new DicomException("command field not present in Message");
      }
      // getLongValue can return null, so the null case is checked separately from a missing
      // element.
      Long longNum = elem.getLongValue();
      if (longNum == null) {
        //noinspection ConstantConditions,ConstantConditions
        if (DebugOptions.ENABLED)
          DebugOptions.print("DUL", "Command Field has null value");
        throw new DicomException("Command Field has null value");
      }
      try {
        // intValue() keeps only the low 32 bits. Codes that Command does not know come back as
        // InvalidArgumentException and are rethrown as DicomException.
        this.command = Command.fromCode(longNum.intValue());
      } catch (InvalidArgumentException e) {
        //noinspection ConstantConditions,ConstantConditions
        if (DebugOptions.ENABLED)
          DebugOptions.print("DUL", "Command Field has illegal value: " + longNum);
        throw new DicomException("Command Field has illegal value: " + longNum);
      }
    } catch (BadVRException e) {
      //noinspection ConstantConditions,ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "Command Field does not have integer value: " + e.getMessage());
      // BadVRException is raised when the command field is not an integer type.
      throw new DicomException("Command Field does not have integer value");
    }
    //noinspection ConstantConditions,ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "*** " + this.command.getName() + " ***.");
    switch (this.command) {
      case C_ECHO_RQ:
        // An incoming C_ECHO_RQ is answered at once by sending an EchoRequest on the same
        // presentation context.
        new EchoRequest(this, ctxId).send();
        break;
      case C_ECHO_RSP:
        new EchoResponse().write(this);
        break;
      // No reply is sent yet. The dataset follows in later PDVs and handleData collects it into
      // this buffer. The StoreResponse is sent from handleData once the last segment has arrived.
      // The initial capacity equals the default maxPduLength, and the buffer grows as needed.
      case C_STORE_RQ:
        // prepare to receive the data on the incoming Association
        // create a buffer to hold the data
        this.dataBuffer = new ByteArrayOutputStream(32768);

        //noinspection ConstantConditions,ConstantConditions
        if (DebugOptions.ENABLED)
          DebugOptions.print("DUL", "created byte[] output stream to handle data.");
        break;
      case C_STORE_RSP:
        // acknowledge a store message: this is with reference to the C_STORE_REQUEST
        // which we must have sent earlier
        try {
          // The status element is assumed to be present. A non-integer status is caught below as
          // BadVRException.
          int i = this.commandMessage.getElement(DicomTag.status).getLongValue().intValue();
          DicomElement elem = this.commandMessage.getElement(DicomTag.errorComment);
          String errorComment = null;
          if (elem != null)
            errorComment = elem.getStringValue();
          // For C_STORE_RSP the status only selects the log text. No status throws, and every
          // branch ends with the EchoResponse below.
          switch (i) {
            case 0:
              if (this.log != null)
                this.log.println("Send successful.");
              //noinspection ConstantConditions,ConstantConditions
              if (DebugOptions.ENABLED)
                DebugOptions.print("DUL", "store successful.");
              break;
            case 0xa700:
              if (this.log != null) {
                this.log.println("Send failed. Out of resources on remote node.");
                if (errorComment != null && errorComment.length() > 0)
                  this.log.println("Remote node commented: " + errorComment);
              }
              //noinspection ConstantConditions,ConstantConditions
              if (DebugOptions.ENABLED) {
                DebugOptions.print("DUL", "store failed: out of resources on remote node.");
                if (errorComment != null && errorComment.length() > 0)
                  DebugOptions.print("DUL", "remote node commented: " + errorComment);
              }
              break;
            case 0xa800:
              if (this.log != null) {
                this.log.println("Send failed. Operation not supported on remote node.");
                if (errorComment != null && errorComment.length() > 0)
                  this.log.println("Remote node commented: " + errorComment);
              }
              //noinspection ConstantConditions,ConstantConditions
              if (DebugOptions.ENABLED) {
                DebugOptions.print("DUL", "store failed: SOP class not supported on remote node.");
                if (errorComment != null && errorComment.length() > 0)
                  DebugOptions.print("DUL", "remote node commented: " + errorComment);
              }
              break;
            case 0xa900:
              if (this.log != null) {
                this.log.println("Send failed. Dataset mismatch.");
                if (errorComment != null && errorComment.length() > 0)
                  this.log.println("Remote node commented: " + errorComment);
              }
              //noinspection ConstantConditions,ConstantConditions
              if (DebugOptions.ENABLED) {
                DebugOptions.print("DUL", "store failed: dataset not matched to SOP class.");
                if (errorComment != null && errorComment.length() > 0)
                  DebugOptions.print("DUL", "remote node commented: " + errorComment);
              }
              break;
            case 0xc000:
              if (this.log != null) {
                this.log.println("Send failed. Remote node did not understand request.");
                if (errorComment != null && errorComment.length() > 0)
                  this.log.println("Remote node commented: " + errorComment);
              }
              //noinspection ConstantConditions,ConstantConditions
              if (DebugOptions.ENABLED) {
                DebugOptions.print("DUL", "store failed: remote node reports that it cannot understand the command.");
                if (errorComment != null && errorComment.length() > 0)
                  DebugOptions.print("DUL", "remote node commented: " + errorComment);
              }
              break;
            default:
              if (this.log != null) {
                this.log.println("Send failed. ");
                if (errorComment != null && errorComment.length() > 0)
                  this.log.println("Remote node commented: " + errorComment);
              }
              //noinspection ConstantConditions,ConstantConditions
              if (DebugOptions.ENABLED)
                DebugOptions.print("DUL", "store failed (unknown reason: " + i + ").");
              if (errorComment != null && errorComment.length() > 0)
                DebugOptions.print("DUL", "remote node commented: " + errorComment);
              break;
          } // switch
          // Written after every C_STORE_RSP, whether the store succeeded or failed.
          new EchoResponse().write(this); // confirm receipt of this
          break;
        } catch (BadVRException e) {
          //noinspection ConstantConditions,ConstantConditions
          if (DebugOptions.ENABLED)
            DebugOptions.print("DUL", "status does not have integer value");
          throw new DicomException("status does not have integer value");
        }
      // C_FIND_RSP shares this handling. Only C_GET_RSP reads the failed sub-operation count.
      case C_FIND_RSP: // fall through to C_GET_RSP
      case C_GET_RSP:
        try {
          int i = this.commandMessage.getElement(DicomTag.status).getLongValue().intValue();
          switch (i) {
            case 0:
              if (this.command == Command.C_GET_RSP) {
                try {
                  // If the count is missing or not an integer, failedSubOperations stays at the 0
                  // set when the command arrived.
                  DicomElement elem = this.commandMessage.getElement(DicomTag.numberOfFailedSuboperations);
                  if (elem == null) {
                    //noinspection ConstantConditions
                    if (DebugOptions.ENABLED)
                      //noinspection ConstantConditions
                      DebugOptions.print("DUL", "number of failed sub-operations not present in Message.");
                  } else
                    this.failedSubOperations = elem.getLongValue().intValue();
                } catch (BadVRException e) {
                  //noinspection ConstantConditions
                  if (DebugOptions.ENABLED)
                    //noinspection ConstantConditions
                    DebugOptions.print("DUL", "number of failed sub-operations does not have integer value");
                }
              }
              new EchoResponse().write(this); // confirm receipt of this
              break;
            // Each of these failure statuses aborts with an exception, and no EchoResponse is
            // written for it.
            case 0xa701:
              throw new DicomException("remote node reports \"unable to calculate match count\"");
            case 0xa702:
              throw new DicomException("remote node reports \"unable to perform sub-operations\"");
            case 0xa900:
              throw new DicomException("remote node reports \"identifier does not match SOP class\"");
            case 0xa800:
              throw new DicomException("remote node reports \"SOP class not supported\"");
            case 0xc000:
              throw new DicomException("remote node reports \"unable to process\"");
            case 0xfe00:
              throw new DicomException("remote node reports \"sub-operations cancelled\"");
            // These statuses mean a dataset follows. A fresh buffer replaces any earlier one, and
            // handleData passes the data to the objectHandler when the last segment arrives. No
            // acknowledgement is written here.
            case 0xff00:
            case 0xff01: // get some data: prepare to receive it
              this.dataBuffer = new ByteArrayOutputStream(32768);
              //noinspection ConstantConditions
              if (DebugOptions.ENABLED)
                DebugOptions.print("DUL", "created byte[] output stream to handle data.");
              break;
            // Any status not listed above is acknowledged in the same way as success.
            default: // any other status
              new EchoResponse().write(this); // confirm receipt of this
              break;
          } // switch (int)
        } catch (BadVRException e) {
          //noinspection ConstantConditions
          if (DebugOptions.ENABLED)
            DebugOptions.print("DUL", "status does not have integer value");
          throw new DicomException("status does not have integer value");
        }
        break;
      default:
        //noinspection ConstantConditions,ConstantConditions
        if (DebugOptions.ENABLED)
          DebugOptions.print("DUL", this.command.getName() + " is not implemented in Association.");
        // Commands not listed in this switch are rejected.
        throw new DicomException("Action command " + this.command.getName() + " is not implemented in Association.");
    } // switch (action)
  } // handleCommand()

  /**
   * Handles incoming DICOM data in the form of a byte array.
   *
   * @param data             the DICOM data to handle.
   * @param ctxID            the Presentation Context ID.
   * @param transferSyntax   the Transfer Syntax, used to decode the data.
   * @param lastStoreSegment true if this is the last segment of the data.
   * @throws DicomSocketException if an error occurs.
   */
  void handleData(final byte[] data,
                  final short ctxID,
                  final Uid transferSyntax,
                  final boolean lastStoreSegment)
          throws DicomSocketException {
    // The buffer exists only after handleCommand has seen a C_STORE_RQ or a C_FIND_RSP/C_GET_RSP
    // with status 0xff00 or 0xff01. Data that arrives at any other time is an error.
    if (this.dataBuffer == null) {
      // that's bad - we haven't got anywhere to put the incoming data
      //noinspection ConstantConditions,ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "data output stream has not been established in Association.handleData()");
      throw new DicomException("data output stream has not been established in Association.handleData()");
    }
    //noinspection ConstantConditions
    if (DebugOptions.ENABLED)
      if (data != null)
        DebugOptions.print("DUL", "writing " + data.length + " bytes of data");
      else
        DebugOptions.print("DUL", "writing 0 bytes of data");
    // Null data appends nothing, but a last segment still triggers the handling below.
    if (data != null)
      try {
        // write(byte[]) is inherited from OutputStream, which declares IOException, so the catch
        // is required even though the buffer is in memory.
        this.dataBuffer.write(data);
      } catch (IOException e) {
        //noinspection ConstantConditions
        if (DebugOptions.ENABLED)
          DebugOptions.print("DUL", e.getMessage() + " in Association.handleData()");
        throw new DicomException(e.getMessage() + " in Association.handleData()");
      }
    // Data accumulates across calls. It is handed on only when the caller marks the last segment.
    if (lastStoreSegment) {
      // action various kinds of messages which have data segments when they arrive
      switch (this.command) {
        case C_STORE_RQ:
          try {
            // The handler must be set with setObjectHandler before data arrives. It receives the
            // whole accumulated buffer.
            if (this.objectHandler == null)
              throw new DicomException("null ObjectHandler in Association (command " + this.command.getName() + ")");
            this.objectHandler.handleObject(this.commandMessage, this.dataBuffer, transferSyntax);
            // acknowledge the successful receipt of this image
            new StoreResponse(this, ctxID, 0, (String) null).send();
          } catch (DicomSocketException e) {
            // A response is sent before the exception is rethrown, so the remote node always gets
            // a reply. 42752 is 0xA700, the same status that C_STORE_RSP handling logs as out of
            // resources.
            if (this.log != null)
              this.log.println("Image creation failed: " + e.getMessage() + ".");
            // tell the remote node that we couldn't handle this image
            new StoreResponse(this, ctxID, 42752, e.getMessage()).send();
            throw e;
          } catch (IOException e) {
            if (this.log != null)
              this.log.println("Image creation failed: " + e.getMessage() + ". ");
            //noinspection ConstantConditions
            if (DebugOptions.ENABLED)
              DebugOptions.print("DUL", e.getMessage() + " in Association.handleData()");
            // tell the remote node that we couldn't handle this image
            new StoreResponse(this, ctxID, 42752, e.getMessage()).send();
            throw new DicomException(e.getMessage() + " in Association.handleData()");
          }
          break;
        // this c_store_rq can complete normally
        case C_FIND_RSP:
        // Find and get responses send no StoreResponse. A DicomSocketException from the handler
        // propagates unchanged, and only an IOException is wrapped.
        case C_GET_RSP:
          try {
            if (this.objectHandler == null)
              throw new DicomException("null ObjectHandler in Association (command " + this.command.getName() + ")");
            this.objectHandler.handleObject(this.commandMessage, this.dataBuffer, transferSyntax);
          } catch (IOException e) {
            if (this.log != null)
              this.log.println("Image creation failed: " + e.getMessage() + ".");
            //noinspection ConstantConditions
            if (DebugOptions.ENABLED)
              DebugOptions.print("DUL", e.getMessage() + " in Association.handleData()");
            throw new DicomException(e.getMessage() + " in Association.handleData()");
          }
          break;
        // Any other command that carries data is rejected.
        default: // don't need to handle data for any other kind of message
          if (this.log != null)
            this.log.println("Association: Action command " + this.command.getName() + " is not implemented.");
          //noinspection ConstantConditions,ConstantConditions
          if (DebugOptions.ENABLED)
            DebugOptions.print("DUL", "Action command " + this.command.getName() + " is not implemented in association.handleData().");
          throw new DicomException("Action command " + this.command.getName() + " is not implemented in association.handleData().");
      } // switch (action)
    }
  } // handleData()

  /**
   * Gets the number of failed sub-operations.
   */
  int getFailedSubOperations() {
    // This is 0 unless the most recent C_GET_RSP had status 0 and carried an integer count.
    return this.failedSubOperations;
  }

  /**
   * Converts this Association to a String.
   *
   * @return this Association as a String.
   */
  @Override
  public String toString() {
    // remoteAeTitle is not set in this class, so it prints as "null" unless something else assigns
    // it.
    return "remote AE=" + this.remoteAeTitle + " ,  mode=" + this.role;
  } // toString()

} // class Association
