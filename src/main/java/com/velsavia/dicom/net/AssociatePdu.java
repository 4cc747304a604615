package com.velsavia.dicom.net;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An A-ASSOCIATE-RQ or A-ASSOCIATE-AC PDU (PS3.8 9.3.2 and 9.3.3): the protocol version, the called
 * and calling AE titles, the application context, the presentation contexts and the user
 * information.
 */
class AssociatePdu extends Pdu {
  /**
   * The item type of the application context item.
   */
  private static final int APPLICATION_CONTEXT_TYPE = 0x10;

  /**
   * The largest P-DATA-TF PDU body this node asks to receive.
   */
  static final int MAX_RECEIVE_LENGTH = 32768;

  /**
   * The called AE title, as on the wire (16 characters, space padded).
   */
  final String calledAeTitle;

  /**
   * The calling AE title, as on the wire.
   */
  final String callingAeTitle;

  /**
   * The presentation contexts: ContextItems in a request, AcceptedContexts in an answer.
   */
  final PresentationContext[] contexts;

  /**
   * The user information sub-items.
   */
  final UserItem[] userItems;

  /**
   * Creates a PDU to send.
   *
   * @param type           A_ASSOCIATE_RQ or A_ASSOCIATE_AC.
   * @param calledAeTitle  the AE title of the acceptor.
   * @param callingAeTitle the AE title of the requestor.
   * @param contexts       the presentation contexts.
   * @param userItems      the user information sub-items.
   */
  AssociatePdu(final PduType type,
               final String calledAeTitle,
               final String callingAeTitle,
               final PresentationContext[] contexts,
               final UserItem[] userItems) {
    this.pduType = type;
    this.calledAeTitle = calledAeTitle;
    this.callingAeTitle = callingAeTitle;
    this.contexts = contexts;
    this.userItems = userItems;
    // Fixed part of the body: version 2, reserved 2, called title 16, calling title 16, reserved
    // 32, giving 68 bytes. Then the 4-byte application context item header and the name. With a
    // 21-character name that is 68 + 4 + 21 = 93 bytes before the presentation contexts. Counting
    // characters works because write sends the name as US-ASCII, one byte per character.
    int len = 2 + 2 + 16 + 16 + 32 + 4 + Uid.DICOM_APPLICATION_CONTEXT_NAME.toString().length();
    for (PresentationContext pc : contexts)
      len += pc.getEncodedLength();
    // The length excludes the 6-byte PDU header. It must equal what write emits, or the remote
    // node misreads every PDU after this one.
    this.length = len + UserItem.encodedLength(userItems);
  }

  /**
   * Reads the body of a PDU whose header has been read.
   *
   * @param type   A_ASSOCIATE_RQ or A_ASSOCIATE_AC.
   * @param dis    the stream to read from.
   * @param length the PDU length from the header.
   * @throws DicomSocketException on a read error or a badly formed PDU.
   */
  AssociatePdu(final PduType type, final DataInputStream dis, final int length)
          throws DicomSocketException {
    this.pduType = type;
    this.length = length;
    List pcs = new ArrayList();
    UserItem[] users = new UserItem[0];
    try {
      int version = dis.readUnsignedShort();
      dis.skipBytes(2);
      byte[] title = new byte[16];
      dis.readFully(title);
      this.calledAeTitle = new String(title, StandardCharsets.US_ASCII);
      dis.readFully(title);
      this.callingAeTitle = new String(title, StandardCharsets.US_ASCII);
      dis.skipBytes(32);
      // The check comes after all 68 fixed bytes have been read. Only bit 0 of the version is
      // tested, and it is the bit write sets.
      if ((version & 1) == 0)
        throw new DicomException("unsupported protocol version " + version);
      // The 68 fixed bytes are consumed. Each variable item costs its 4-byte header (type,
      // reserved, 2-byte length) plus its length.
      int remaining = length - 68;
      while (remaining > 0) {
        int itemType = dis.readUnsignedByte();
        // Reserved byte of the item header.
        dis.read();
        int itemLength = dis.readUnsignedShort();
        if (itemType == ContextItem.ITEM_TYPE)
          pcs.add(new ContextItem(dis, itemLength));
        else if (itemType == AcceptedContext.ITEM_TYPE)
          pcs.add(new AcceptedContext(dis, itemLength));
        else if (itemType == UserItem.USER_INFORMATION_TYPE)
          users = UserItem.readUserInformation(dis, itemLength);
        else
          dis.skipBytes(itemLength); // application context, or an item not known here
        remaining -= 4 + itemLength;
      }
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading " + type);
    }
    // Contexts keep the order in which they arrived.
    this.contexts = (PresentationContext[]) pcs.toArray(new PresentationContext[0]);
    this.userItems = users;
  }

  @Override
  void write(final Association association)
          throws DicomSocketException {
    final DataOutputStream os = association.output;
    writeHeader(os);
    try {
      // Version 1 sets the bit that the reading constructor requires.
      os.writeShort(1); // protocol version
      os.writeShort(0);
      os.write(pad(this.calledAeTitle));
      os.write(pad(this.callingAeTitle));
      os.write(new byte[32]);
      String appContext = Uid.DICOM_APPLICATION_CONTEXT_NAME.toString();
      // The application context item is written before the presentation contexts and the user
      // information, in the order the constructor counted.
      os.write(APPLICATION_CONTEXT_TYPE);
      os.write(0);
      os.writeShort(appContext.length());
      os.write(appContext.getBytes(StandardCharsets.US_ASCII));
      for (PresentationContext pc : this.contexts)
        pc.write(os);
      UserItem.writeUserInformation(os, this.userItems);
      // Flushed so the whole PDU reaches the remote node before this node waits for its answer.
      os.flush();
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing " + this.pduType);
    }
    //noinspection ConstantConditions
    if (DebugOptions.ENABLED)
      DebugOptions.print("DUL", "wrote " + this);
  }

  /**
   * Pads an AE title with spaces to the 16 bytes of its field.
   *
   * @param aeTitle the AE title.
   * @return the 16 bytes.
   */
  private static byte[] pad(final String aeTitle) {
    byte[] field = new byte[16];
    // Shorter titles are space padded and longer ones are cut at 16 bytes. Characters outside
    // US-ASCII are encoded by getBytes as '?'.
    java.util.Arrays.fill(field, (byte) ' ');
    byte[] title = aeTitle.getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(title, 0, field, 0, Math.min(16, title.length));
    return field;
  }

  /**
   * Gets the user information sub-items this node sends.
   *
   * @param extra further sub-items, such as role selections.
   * @return the sub-items.
   */
  static UserItem[] localUserItems(final List extra) {
    List items = new ArrayList();
    items.add(UserItem.maximumLength(MAX_RECEIVE_LENGTH));
    items.add(UserItem.text(UserItem.IMPLEMENTATION_CLASS_UID, UserItem.IMPLEMENTATION_UID));
    // A null list adds nothing. Extra items go between the implementation class UID and the
    // version name, and the maximum length item always comes first.
    if (extra != null)
      items.addAll(extra);
    items.add(UserItem.text(UserItem.IMPLEMENTATION_VERSION_NAME, UserItem.IMPLEMENTATION_VERSION));
    return (UserItem[]) items.toArray(new UserItem[0]);
  }

  /**
   * Takes the remote node's maximum PDU length from its user information: data is then sent in
   * fragments that fit it.
   *
   * @param association the Association.
   */
  private void applyMaximumLength(final Association association) {
    association.userItems = this.userItems;
    for (UserItem item : this.userItems) {
      // The fragment is the body less 6 bytes: the 4-byte PDV item length, the context ID byte and
      // the control header byte. A limit of 16384 allows fragments of 16378 bytes. A value of 6 or
      // less, zero included, leaves maxPduLength as it was. If several items qualify, the last one
      // wins.
      long max = item.getMaximumLength();
      if (max > 6) // the fragment is the PDU body less the PDV item header
        association.maxPduLength = max - 6;
    }
  }

  @Override
  void handleIncoming(final Association association)
          throws DicomSocketException {
    // A request names the remote node as caller and an answer names it as callee. The space
    // padding is trimmed.
    association.remoteAeTitle = (this.pduType == PduType.A_ASSOCIATE_RQ ? this.callingAeTitle : this.calledAeTitle).trim();
    applyMaximumLength(association);
    if (this.pduType == PduType.A_ASSOCIATE_AC) {
      if (association.getState() != AssociationState.STATE5)
        throw new DicomException("unexpected A-ASSOCIATE-AC in state " + association.getState());
      association.acceptedContexts = this.contexts;
      boolean any = false;
      for (PresentationContext pc : this.contexts) {
        // An A-ASSOCIATE-AC carries only AcceptedContexts. They hold no abstract syntax, so it is
        // taken from the offered context with the same ID.
        AcceptedContext ac = (AcceptedContext) pc;
        for (PresentationContext offered : association.offeredContexts)
          if (offered.presContextID == ac.presContextID) {
            ((ContextItem) offered).getAbstractSyntax().setSupported(ac.isAccepted());
            ac.abstractSyntax = ((ContextItem) offered).getAbstractSyntax().asHeaderUid();
          }
        any |= ac.isAccepted();
      }
      // An association on which every context was refused cannot carry any message, so it is not
      // entered.
      if (!any)
        throw new DicomException("remote node accepted none of the presentation contexts offered");
      association.setState(AssociationState.STATE6);
      return;
    }

    // an A-ASSOCIATE-RQ: we are the acceptor
    if (association.getState() != AssociationState.STATE2)
      throw new DicomException("unexpected A-ASSOCIATE-RQ in state " + association.getState());
    // Sta3 holds while this node decides whether to accept.
    association.setState(AssociationState.STATE3);
    // The comparison ignores padding but is case sensitive.
    if (this.calledAeTitle.trim().compareTo(association.localAeTitle.trim()) != 0) {
      // Result 1 (permanent), source 1, reason 7, which rejectReason reads as "called AE title not
      // recognised". The state moves to Sta13 before the exception leaves.
      new ControlPdu(PduType.A_ASSOCIATE_RJ, 1, 1, 7).write(association); // called AE title not recognised
      association.setState(AssociationState.STATE13);
      throw new DicomException("association rejected: called AE title \"" + this.calledAeTitle.trim() +
              "\" is not \"" + association.localAeTitle.trim() + "\"");
    }
    AcceptedContext[] answers = new AcceptedContext[this.contexts.length];
    for (int i = 0; i < this.contexts.length; i++) {
      ContextItem proposed = (ContextItem) this.contexts[i];
      String sopClass = proposed.getAbstractSyntax().getUid();
      Uid chosen = null;
      // The outer loop runs over this node's preference order, so its preference wins over the
      // order the requestor proposed. Only the first match is kept.
      for (Uid ts : ContextItem.TRANSFER_SYNTAXES)
        for (TransferSyntaxItem offered : proposed.transferSyntaxes)
          if (chosen == null && offered.getUid().compareTo(ts.toString()) == 0)
            chosen = ts;
      // An unsupported SOP class is refused even if a transfer syntax matched. Refused contexts
      // still need a transfer syntax in the answer, so implicit VR little endian fills it.
      if (!association.allowsSopClass(sopClass))
        answers[i] = new AcceptedContext(proposed.presContextID, AcceptedContext.ABSTRACT_SYNTAX_NOT_SUPPORTED,
                Uid.IMPLICIT_VR_LITTLE_ENDIAN);
      else if (chosen == null)
        answers[i] = new AcceptedContext(proposed.presContextID, AcceptedContext.TRANSFER_SYNTAXES_NOT_SUPPORTED,
                Uid.IMPLICIT_VR_LITTLE_ENDIAN);
      else
        answers[i] = new AcceptedContext(proposed.presContextID, AcceptedContext.ACCEPTANCE, chosen);
      answers[i].abstractSyntax = proposed.getAbstractSyntax().asHeaderUid();
    }
    // Both lists are stored before the answer is written, so the Association has them once the
    // answer reaches the requestor.
    association.offeredContexts = this.contexts;
    association.acceptedContexts = answers;
    // The answer repeats the titles as received; pad reproduces their 16-byte form.
    new AssociatePdu(PduType.A_ASSOCIATE_AC, this.calledAeTitle, this.callingAeTitle, answers,
            localUserItems(null)).write(association);
    association.setState(AssociationState.STATE6);
  } // handleIncoming()

  /**
   * Describes this PDU.
   *
   * @return a description.
   */
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder(this.pduType + ": called \"" + this.calledAeTitle.trim() +
            "\", calling \"" + this.callingAeTitle.trim() + "\"");
    for (PresentationContext pc : this.contexts)
      s.append("\n  ").append(pc);
    return s.toString();
  }
} // class AssociatePdu
