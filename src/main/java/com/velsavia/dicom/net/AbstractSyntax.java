package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The abstract syntax sub-item of a presentation context: the SOP class that the context carries.
 */
public class AbstractSyntax extends SyntaxItem {
  /**
   * Set once the remote node has accepted a presentation context with this abstract syntax.
   */
  private boolean supported = false;

  /**
   * Whether this node lets the SOP class be transmitted.
   */
  private final boolean allowed;

  /**
   * Creates an abstract syntax that this node allows.
   *
   * @param uid the SOP class UID.
   */
  AbstractSyntax(final String uid) {
    // Both constructors set allowed to true; isSupported stays false until setSupported is called.
    super(uid);
    this.allowed = true;
  }

  /**
   * Reads an abstract syntax sub-item, its type byte included.
   *
   * @param dis the stream to read from.
   * @throws DicomSocketException on end of input or a read error.
   */
  AbstractSyntax(final DataInputStream dis)
          throws DicomSocketException {
    super(dis);
    this.allowed = true;
  }

  /**
   * Tells whether the remote node accepted this SOP class.
   *
   * @return true if a context with this abstract syntax was accepted.
   */
  public boolean isSupported() {
    return this.supported;
  }

  /**
   * Records whether the remote node accepted this SOP class.
   *
   * @param supported true if a context with this abstract syntax was accepted.
   */
  void setSupported(final boolean supported) {
    this.supported = supported;
  }

  /**
   * Tells whether this node allows transmission of this SOP class.
   *
   * @return true if the SOP class may be sent or received.
   */
  public boolean isAllowed() {
    return this.allowed;
  }

  @Override
  void write(final DataOutputStream dos)
          throws DicomSocketException {
    try {
      // Sub-item layout: type, a reserved byte, a 16-bit big-endian length, then the UID in ASCII.
      dos.write(SyntaxItem.ABSTRACT_SYNTAX_TYPE);
      dos.write(0); // reserved
      // Only the low 16 bits of the length are written; for example, a length of 26 is written as
      // 0x001A.
      dos.writeShort((short) (this.length & 0xffff));
      dos.write(this.uid.getBytes("US-ASCII"));
    } catch (IOException ioe) {
      // The IOException is rethrown with its message only, labelled with this item.
      throw new DicomException(ioe.getMessage() + " writing Abstract Stx.");
    }
  }

  /**
   * Describes this item.
   *
   * @return a description of this abstract syntax.
   */
  @Override
  public String toString() {
    return "Abs Stx: length = " + this.length + " name = " + this.uid;
  }
} // class AbstractSyntax
