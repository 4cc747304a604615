package com.velsavia.dicom.net;

/**
 * The encoding of the PDU fields on the wire. The Upper Layer protocol fixes one: big-endian fields
 * and ISO 646 (ASCII) text (PS3.8 9.3.1).
 */
enum DataEncoding {
  /**
   * Big-endian binary fields and ASCII text, as PS3.8 prescribes.
   */
  DEFAULT
} // enum DataEncoding
