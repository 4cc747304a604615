package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomSocketException;

import java.io.DataOutputStream;

/**
 * A presentation context item of an A-ASSOCIATE PDU: an ID shared by both nodes, under which one
 * abstract syntax travels in one transfer syntax.
 */
public abstract class PresentationContext {
  /**
   * The presentation context ID (an odd number from 1 to 255).
   */
  public short presContextID;

  /**
   * Writes this item, its item header included.
   *
   * @param dos the stream to write to.
   * @throws DicomSocketException if writing fails.
   */
  abstract void write(DataOutputStream dos)
          throws DicomSocketException;

  /**
   * Gets the number of bytes of this item, its 4-byte item header included.
   *
   * @return the encoded length.
   */
  abstract int getEncodedLength();
} // class PresentationContext
