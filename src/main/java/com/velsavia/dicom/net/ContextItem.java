package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A proposed presentation context (item type 0x20 of an A-ASSOCIATE-RQ): an abstract syntax and
 * the transfer syntaxes that the requestor can use for it.
 */
public class ContextItem extends PresentationContext {
  /**
   * The item type of a proposed presentation context.
   */
  static final int ITEM_TYPE = 0x20;

  /**
   * The transfer syntaxes this node offers and accepts, in order of preference.
   */
  static final Uid[] TRANSFER_SYNTAXES = {
          Uid.EXPLICIT_VR_LITTLE_ENDIAN,
          Uid.IMPLICIT_VR_LITTLE_ENDIAN,
          Uid.EXPLICIT_VR_BIG_ENDIAN
  };

  /**
   * The SOP classes this node serves as an acceptor: verification and every storage SOP class
   * that Uid names, each with the transfer syntaxes above.
   */
  public static final ContextItem[] DEFAULT_CONTEXTS = defaultContexts();

  /**
   * The abstract syntax.
   */
  private final AbstractSyntax abstractSyntax;

  /**
   * The transfer syntaxes proposed.
   */
  final TransferSyntaxItem[] transferSyntaxes;

  /**
   * Creates a proposed presentation context.
   *
   * @param id               the presentation context ID.
   * @param sopClass         the SOP class UID.
   * @param transferSyntaxes the transfer syntaxes to propose.
   */
  ContextItem(final short id, final Uid sopClass, final Uid[] transferSyntaxes) {
    this.presContextID = id;
    this.abstractSyntax = new AbstractSyntax(sopClass.toString());
    this.transferSyntaxes = new TransferSyntaxItem[transferSyntaxes.length];
    for (int i = 0; i < transferSyntaxes.length; i++)
      this.transferSyntaxes[i] = new TransferSyntaxItem(transferSyntaxes[i]);
  }

  /**
   * Reads a proposed presentation context after its 4-byte item header.
   *
   * @param dis        the stream to read from.
   * @param itemLength the item length from the item header.
   * @throws DicomSocketException on a read error or a badly formed item.
   */
  ContextItem(final DataInputStream dis, final int itemLength)
          throws DicomSocketException {
    try {
      // An unsigned byte, 0 to 255, so the short is never negative.
      this.presContextID = (short) dis.readUnsignedByte();
      // The rest of the context's 4-byte header: one reserved byte, one result/reason byte, one
      // reserved byte.
      dis.skipBytes(3); // reserved
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " reading presentation context");
    }
    this.abstractSyntax = new AbstractSyntax(dis);
    // The 4 is the ID and the three reserved bytes. What remains holds only transfer syntax
    // sub-items.
    int remaining = itemLength - 4 - this.abstractSyntax.getEncodedLength();
    List list = new ArrayList();
    while (remaining > 0) {
      TransferSyntaxItem ts = new TransferSyntaxItem(dis);
      list.add(ts);
      remaining -= ts.getEncodedLength();
    }
    this.transferSyntaxes = (TransferSyntaxItem[]) list.toArray(new TransferSyntaxItem[0]);
  }

  /**
   * Gets the abstract syntax of this context.
   *
   * @return the abstract syntax.
   */
  public AbstractSyntax getAbstractSyntax() {
    return this.abstractSyntax;
  }

  @Override
  int getEncodedLength() {
    // 4 bytes of item header plus 4 bytes of ID and reserved, then the sub-items.
    int len = 4 + 4 + this.abstractSyntax.getEncodedLength();
    for (TransferSyntaxItem ts : this.transferSyntaxes)
      len += ts.getEncodedLength();
    return len;
  }

  @Override
  void write(final DataOutputStream dos)
          throws DicomSocketException {
    try {
      dos.write(ITEM_TYPE);
      dos.write(0);
      // The item length excludes the 4-byte item header.
      dos.writeShort(getEncodedLength() - 4);
      dos.write(this.presContextID);
      dos.write(new byte[3]);
    } catch (IOException e) {
      throw new DicomException(e.getMessage() + " writing presentation context");
    }
    this.abstractSyntax.write(dos);
    for (TransferSyntaxItem ts : this.transferSyntaxes)
      ts.write(dos);
  }

  /**
   * Builds presentation contexts with IDs 1, 3, 5, ... for a list of SOP classes.
   *
   * @param sopClasses       the SOP classes.
   * @param transferSyntaxes the transfer syntaxes offered for each.
   * @return the contexts.
   */
  static ContextItem[] forSopClasses(final List sopClasses, final Uid[] transferSyntaxes) {
    ContextItem[] contexts = new ContextItem[sopClasses.size()];
    for (int i = 0; i < contexts.length; i++)
      contexts[i] = new ContextItem((short) (2 * i + 1), (Uid) sopClasses.get(i), transferSyntaxes);
    return contexts;
  }

  /**
   * Lists every storage SOP class that Uid names.
   *
   * @return the storage SOP class UIDs.
   */
  static List storageSopClasses() {
    List list = new ArrayList();
    // getDeclaredFields has no fixed order, so storage class IDs can differ between runs. Fields
    // holding an equal Uid are listed once.
    for (Field field : Uid.class.getDeclaredFields()) {
      if (field.getType().equals(Uid.class) && Modifier.isStatic(field.getModifiers())
              && Modifier.isPublic(field.getModifiers())) {
        try {
          Uid uid = (Uid) field.get(null);
          if (uid.isStorage() && !list.contains(uid))
            list.add(uid);
        } catch (IllegalAccessException e) {
          // not a public constant
        }
      }
    }
    return list;
  }

  /**
   * Builds the default contexts.
   *
   * @return verification and all storage classes.
   */
  private static ContextItem[] defaultContexts() {
    List sopClasses = new ArrayList();
    // Verification comes first and so always gets ID 1.
    sopClasses.add(Uid.VERIFICATION_SOP_CLASS);
    sopClasses.addAll(storageSopClasses());
    // This runs during static initialisation. TRANSFER_SYNTAXES must stay declared above
    // DEFAULT_CONTEXTS, or it would still be null here.
    return forSopClasses(sopClasses, TRANSFER_SYNTAXES);
  }

  /**
   * Describes this item.
   *
   * @return a description of this context.
   */
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder("Pres Ctx " + this.presContextID + ": " + this.abstractSyntax);
    for (TransferSyntaxItem ts : this.transferSyntaxes)
      s.append("; ").append(ts);
    return s.toString();
  }
} // class ContextItem
