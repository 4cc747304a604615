package com.velsavia.dicom.net;

import com.velsavia.dicom.AssociationRole;
import com.velsavia.dicom.Command;
import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.dimse.DimseRequest;
import com.velsavia.dicom.handler.DicomResponseHandler;
import com.velsavia.dicom.handler.DiskImageHandler;
import com.velsavia.util.MonitorWorker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A socket that carries one DICOM Association. On the server side DicomServerSocket accepts it and
 * {@link #process()} serves the remote requestor (C-ECHO, C-STORE to the data directory). On the
 * client side the constructors open an Association to a remote node, on which this node asks for
 * C-ECHO, C-STORE, C-FIND or C-GET.
 */
public class ServerAssociation extends Socket {
  /**
   * The most presentation contexts an A-ASSOCIATE-RQ can hold (IDs 1, 3, ..., 255).
   */
  private static final int MAX_CONTEXTS = 128;

  private String aeTitle = null;
  private AssociationRole role = null;
  private File dataDirectory = null;
  private PrintStream log = null;

  /**
   * The Association carried by this socket.
   */
  private Association association = null;

  /**
   * The worker whose cancellation stops a query, or null.
   */
  private MonitorWorker worker = null;

  /**
   * Creates an unconnected socket for DicomServerSocket to accept a connection into.
   */
  ServerAssociation() {
    super();
  }

  /**
   * Opens an Association with a remote node, offering a set of SOP classes.
   *
   * @param remote       the remote node.
   * @param timeout      the connection and response timeout in milliseconds.
   * @param localAeTitle this node's AE title.
   * @param sopClasses   the SOP classes to offer.
   * @param retrieving   true to offer the storage SOP classes with this node as SCP, so that the
   *                     remote node can send the images of a C-GET.
   * @param log          where to report progress, or null.
   * @throws DicomSocketException if the remote node rejects the Association or breaks the protocol.
   * @throws IOException          if the remote node cannot be reached.
   */
  public ServerAssociation(final DicomNode remote,
                           final int timeout,
                           final String localAeTitle,
                           final Uid[] sopClasses,
                           final boolean retrieving,
                           final PrintStream log)
          throws DicomSocketException, IOException {
    super();
    this.log = log;
    this.role = AssociationRole.REQUESTOR;
    this.aeTitle = localAeTitle;
    // If negotiating fails, the caller never gets this socket, so it is closed here before the
    // exception propagates.
    boolean done = false;
    try {
      open(remote, timeout, sopClasses, retrieving);
      done = true;
    } finally {
      if (!done)
        close();
    }
  } // client constructor

  /**
   * Runs a query (C-FIND) or retrieve (C-GET) against a remote node, from association to release.
   *
   * @param remote   the remote node.
   * @param timeout  the connection and response timeout in milliseconds.
   * @param local    this node; its AE title is the calling AE title.
   * @param results  a list to which each C-FIND match is added, or null.
   * @param handler  receives the matches and the retrieved images.
   * @param sopClass the query/retrieve SOP class, such as Uid.STUDY_ROOT_QR_FIND.
   * @param query    the identifier: the keys to match and to return.
   * @param worker   the worker running the query, whose cancellation aborts it; or null.
   * @param log      where to report progress, or null.
   * @throws DicomSocketException if the remote node reports a failure or breaks the protocol.
   * @throws IOException          if the remote node cannot be reached.
   */
  public ServerAssociation(final DicomNode remote,
                           final int timeout,
                           final DicomNode local,
                           final List results,
                           final DicomResponseHandler handler,
                           final Uid sopClass,
                           final DicomObject query,
                           final MonitorWorker worker,
                           final PrintStream log)
          throws DicomSocketException, IOException {
    // Storage contexts are offered only for the two C-GET classes. The remote node sends C-GET
    // images back as C-STORE sub-operations on this same Association.
    this(remote, timeout, checkLocal(local).getAeTitle(), new Uid[]{sopClass},
            sopClass.compareTo(Uid.STUDY_ROOT_QR_GET) == 0 || sopClass.compareTo(Uid.PATIENT_ROOT_QR_GET) == 0, log);
    this.worker = worker;
    try {
      final Association a = this.association;
      // Each received message is dispatched on the command of the current message. A C-FIND-RSP
      // carries one match, and a C-STORE-RQ during C-GET carries one retrieved image. Any other
      // command goes to handleMoveResponse.
      a.setObjectHandler((command, data, transferSyntax) -> {
        if (a.getCommand() == Command.C_FIND_RSP) {
          DicomObject match;
          try {
            // The match is decoded in the transfer syntax of its presentation context. A decoding
            // failure is rethrown as a DicomException so that it ends the query.
            match = new DicomObject(new ByteArrayInputStream(data.toByteArray()), transferSyntax);
          } catch (DicomException2 e) {
            throw new DicomException("cannot decode C-FIND response: " + e.getMessage());
          }
          if (results != null)
            results.add(match);
          handler.handleFindResponse(match);
        } else if (a.getCommand() == Command.C_STORE_RQ)
          handler.handleRetrievedImage(command, data, transferSyntax);
        else
          handler.handleMoveResponse(command, data, transferSyntax);
      });
      // This repeats the test made for the retrieving argument above, so that C-GET-RQ is sent
      // exactly when storage contexts were offered.
      boolean get = sopClass.compareTo(Uid.STUDY_ROOT_QR_GET) == 0 || sopClass.compareTo(Uid.PATIENT_ROOT_QR_GET) == 0;
      short ctx = contextFor(sopClass);
      new DimseRequest(a, ctx, get ? Command.C_GET_RQ : Command.C_FIND_RQ, sopClass, null, true)
              .send(query, a.getTransferSyntax(ctx));
      awaitResponse();
      // The failed count is read only after the final response, because the sub-operation counts
      // come with the responses.
      if (get && a.getFailedSubOperations() > 0)
        handler.reportSubOperationsFailed(a.getFailedSubOperations());
      release();
    } finally {
      // This runs on every outcome. Socket.close has no effect on a socket that release has
      // already closed.
      close();
    }
  } // query constructor

  /**
   * Checks that the local node is known.
   *
   * @param local the local node.
   * @return the local node.
   * @throws DicomSocketException if it is null.
   */
  private static DicomNode checkLocal(final DicomNode local)
          throws DicomSocketException {
    // This runs while the this(...) arguments are evaluated, so a null local node fails before any
    // connection is made.
    if (local == null)
      throw new DicomException("local node has not been set");
    return local;
  }

  /**
   * Connects to the remote node and negotiates the Association.
   */
  private void open(final DicomNode remote, final int timeout, final Uid[] sopClasses, final boolean retrieving)
          throws DicomSocketException, IOException {
    // The requested SOP classes come first, so the MAX_CONTEXTS cap can only drop storage classes.
    List classes = new ArrayList();
    for (Uid uid : sopClasses)
      classes.add(uid);
    List roles = new ArrayList();
    if (retrieving) {
      for (Object uid : ContextItem.storageSopClasses())
        if (classes.size() < MAX_CONTEXTS && !classes.contains(uid)) {
          classes.add(uid);
          roles.add(UserItem.roleSelection(uid.toString(), false, true));
        }
    }
    ContextItem[] contexts = ContextItem.forSopClasses(classes, ContextItem.TRANSFER_SYNTAXES);

    // The same timeout bounds the connect and every later blocking read.
    connect(new InetSocketAddress(remote.getAddress(), remote.getPort()), timeout);
    setSoTimeout(timeout);
    this.association = new Association(this.aeTitle,
            new DataInputStream(new BufferedInputStream(getInputStream())),
            new DataOutputStream(new BufferedOutputStream(getOutputStream())),
            AssociationRole.REQUESTOR, this.log);
    this.association.offeredContexts = contexts;
    this.association.remoteAeTitle = remote.getAeTitle();
    // The state is set before the request is written, so the reply is handled as the answer to it.
    this.association.setState(AssociationState.STATE5);
    new AssociatePdu(PduType.A_ASSOCIATE_RQ, remote.getAeTitle(), this.aeTitle, contexts,
            AssociatePdu.localUserItems(roles)).write(this.association);
    Pdu reply = Pdu.read(this.association);
    // A-ASSOCIATE-RJ and A-ABORT are valid answers and are left to handleIncoming. Any other PDU
    // is a protocol error here.
    if (reply.pduType != PduType.A_ASSOCIATE_AC && reply.pduType != PduType.A_ASSOCIATE_RJ
            && reply.pduType != PduType.A_ABORT)
      throw new DicomException("unexpected " + reply.pduType + " in answer to A-ASSOCIATE-RQ");
    reply.handleIncoming(this.association);
    if (this.log != null)
      this.log.println("Association accepted by " + remote.getAeTitle() + " at " +
              remote.getAddress().getHostAddress() + ":" + remote.getPort() + ".");
  } // open()

  /**
   * Finds the accepted presentation context of a SOP class.
   *
   * @param sopClass the SOP class.
   * @return the presentation context ID.
   * @throws DicomSocketException if the remote node did not accept the SOP class.
   */
  private short contextFor(final Uid sopClass)
          throws DicomSocketException {
    // The first accepted context whose abstract syntax matches wins. Contexts the remote node
    // refused are passed over.
    for (PresentationContext pc : this.association.acceptedContexts) {
      AcceptedContext ac = (AcceptedContext) pc;
      if (ac.isAccepted() && ac.abstractSyntax != null && ac.abstractSyntax.compareTo(sopClass) == 0)
        return ac.presContextID;
    }
    throw new DicomException("remote node does not support " + sopClass.getDescription());
  }

  /**
   * Reads PDUs until the response to the last request has arrived.
   *
   * @return the response command.
   * @throws DicomSocketException if the remote node reports a failure or breaks the protocol.
   */
  private DicomObject awaitResponse()
          throws DicomSocketException {
    // This is cleared first, so that a response left from an earlier request is not taken as the
    // answer to this one.
    this.association.responseMessage = null;
    while (this.association.responseMessage == null) {
      // Cancellation is checked only between PDUs, so a pending read completes or times out first.
      // A-ABORT has no reply, so the state is dropped to STATE1 at once.
      if (this.worker != null && this.worker.isCancelled()) {
        new ControlPdu(PduType.A_ABORT, 0, 0, 0).write(this.association);
        this.association.setState(AssociationState.STATE1);
        throw new DicomException("cancelled");
      }
      // Any state but STATE6 means the remote node released or aborted before answering.
      if (this.association.getState() != AssociationState.STATE6)
        throw new DicomException("association closed before the response arrived");
      Pdu.read(this.association).handleIncoming(this.association);
    }
    return this.association.responseMessage;
  }

  /**
   * Sends a C-ECHO-RQ and waits for the answer.
   *
   * @throws DicomSocketException if the echo fails.
   */
  public void echo()
          throws DicomSocketException {
    short ctx = contextFor(Uid.VERIFICATION_SOP_CLASS);
    new DimseRequest(this.association, ctx, Command.C_ECHO_RQ, Uid.VERIFICATION_SOP_CLASS, null, false)
            .send(null, null);
    awaitResponse();
  }

  /**
   * Sends a C-STORE-RQ for an image and waits for the answer.
   *
   * @param image the image data set (without file meta information).
   * @return the status of the C-STORE-RSP: 0 for success.
   * @throws DicomSocketException if the image has no SOP class or instance, or the store fails.
   */
  public int store(final DicomObject image)
          throws DicomSocketException {
    final Uid sopClass;
    final Uid sopInstance;
    try {
      DicomElement classElement = image.getElement(DicomTag.sopClassUid);
      DicomElement instanceElement = image.getElement(DicomTag.sopInstanceUid);
      if (classElement == null || instanceElement == null)
        throw new DicomException("image has no SOP class or SOP instance UID");
      sopClass = classElement.getUidValue();
      sopInstance = instanceElement.getUidValue();
    } catch (com.velsavia.dicom.BadVRException e) {
      throw new DicomException("bad SOP class or instance UID: " + e.getMessage());
    }
    // the data set goes without the file meta information (group 0002) of a file
    DicomObject dataSet = new DicomObject();
    dataSet.setCharset(image.getCharset());
    // (0003,0000) is the first tag after group 0002. Keeping tags at or above it drops every
    // element of groups 0000 to 0002.
    DicomTag afterMeta = DicomTag.getTag((short) 3, (short) 0);
    for (Object element : image.getElements())
      if (((DicomElement) element).tag.compareTo(afterMeta) >= 0)
        dataSet.insertElement((DicomElement) element);
    short ctx = contextFor(sopClass);
    new DimseRequest(this.association, ctx, Command.C_STORE_RQ, sopClass, sopInstance, true)
            .send(dataSet, this.association.getTransferSyntax(ctx));
    DicomObject response = awaitResponse();
    try {
      // Only the status value is returned. Warning and failure statuses reach the caller as
      // numbers, not as exceptions.
      return response.getElement(DicomTag.status).getLongValue().intValue();
    } catch (com.velsavia.dicom.BadVRException e) {
      throw new DicomException("status does not have integer value");
    }
  }

  /**
   * Releases the Association and closes the socket.
   *
   * @throws DicomSocketException if the release fails.
   */
  public void release()
          throws DicomSocketException {
    try {
      new ControlPdu(PduType.A_RELEASE_RQ, 0, 0, 0).write(this.association);
      // handleIncoming is expected to move the state out of STATE7 when the A-RELEASE-RP arrives;
      // until then PDUs keep being read.
      this.association.setState(AssociationState.STATE7);
      while (this.association.getState() == AssociationState.STATE7)
        Pdu.read(this.association).handleIncoming(this.association);
    } finally {
      // The socket is closed even if the release failed. An IOException from closing is dropped so
      // that it does not hide the release failure.
      try {
        close();
      } catch (IOException e) {
        // closing anyway
      }
    }
  }

  /**
   * Sets the AE title this node answers to.
   *
   * @param aeTitle the AE title.
   */
  void setAeTitle(final String aeTitle) {
    this.aeTitle = aeTitle;
  }

  /**
   * Sets this node's role in the Association.
   *
   * @param role the role.
   */
  void setRole(final AssociationRole role) {
    this.role = role;
  }

  /**
   * Sets the directory in which received images are written.
   *
   * @param dataDirectory the directory.
   */
  void setDataDirectory(final File dataDirectory) {
    this.dataDirectory = dataDirectory;
  }

  /**
   * Sets where to report progress.
   *
   * @param log the log stream, or null.
   */
  void setLog(final PrintStream log) {
    this.log = log;
  }

  /**
   * Serves the remote requestor: accepts or rejects its Association, answers C-ECHO and C-STORE
   * requests, writing each image received to the data directory, until the Association is released
   * or aborted. The socket is closed at the end.
   *
   * @throws DicomSocketException if the Association is rejected or the protocol broken.
   * @throws IOException          on a socket error.
   */
  public void process()
          throws DicomSocketException, IOException {
    try {
      this.association = new Association(this.aeTitle,
              new DataInputStream(new BufferedInputStream(getInputStream())),
              new DataOutputStream(new BufferedOutputStream(getOutputStream())),
              this.role, this.log);
      final DiskImageHandler disk = new DiskImageHandler(this.dataDirectory, this.log);
      this.association.setObjectHandler((command, data, transferSyntax) -> disk.handleImage(command, data, transferSyntax));
      // STATE2 is the state in which only an A-ASSOCIATE-RQ may arrive.
      this.association.setState(AssociationState.STATE2);
      Pdu request = Pdu.read(this.association);
      if (request.pduType != PduType.A_ASSOCIATE_RQ) {
        // The abort is sent with source 2 (service provider) and reason 2 (unexpected PDU).
        new ControlPdu(PduType.A_ABORT, 0, 2, 2).write(this.association); // unexpected PDU
        throw new DicomException("expected A-ASSOCIATE-RQ, got " + request.pduType);
      }
      try {
        request.handleIncoming(this.association);
      } catch (DicomSocketException e) {
        if (this.log != null)
          this.log.println("Association from " + getInetAddress().getHostAddress() + " rejected: " + e.getMessage() + ".");
        throw e;
      }
      if (this.log != null)
        this.log.println("Association accepted from " + this.association.remoteAeTitle + " at " +
                getInetAddress().getHostAddress() + ".");
      // Requests are served until handleIncoming moves the state out of STATE6, on release or
      // abort.
      while (this.association.getState() == AssociationState.STATE6)
        Pdu.read(this.association).handleIncoming(this.association);
      if (this.log != null)
        this.log.println("Association with " + this.association.remoteAeTitle + " released.");
    } finally {
      //noinspection ConstantConditions
      if (DebugOptions.ENABLED)
        DebugOptions.print("DUL", "closing connection " + this);
      // The socket is closed on every outcome, whether the Association was released, rejected or
      // broken.
      close();
    }
  } // process()

} // class ServerAssociation
