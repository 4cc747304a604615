package com.velsavia.dicom.net;

/**
 * The kinds of Protocol Data Unit of the DICOM Upper Layer (PS3.8 9.3), with the type byte of each.
 */
enum PduType {
  A_ASSOCIATE_RQ(0x01),
  A_ASSOCIATE_AC(0x02),
  A_ASSOCIATE_RJ(0x03),
  P_DATA_TF(0x04),
  A_RELEASE_RQ(0x05),
  A_RELEASE_RP(0x06),
  A_ABORT(0x07);

  private final int code;

  PduType(final int code) {
    this.code = code;
  }

  /**
   * Gets the PDU-type byte.
   *
   * @return the type code.
   */
  int getCode() {
    return this.code;
  }

  /**
   * Finds the PDU type for a type byte.
   *
   * @param code the type byte read from the wire.
   * @return the PDU type, or null if the byte names no PDU.
   */
  static PduType fromCode(final int code) {
    // A linear search over the seven types. Returning null rather than throwing lets the caller
    // decide how to answer a type byte it does not know.
    for (PduType type : values())
      if (type.code == code)
        return type;
    return null;
  }
} // enum PduType
