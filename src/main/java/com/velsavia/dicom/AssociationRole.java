package com.velsavia.dicom;

/**
 * The role a DICOM node plays in an Association: the requestor opens it, the acceptor answers it.
 */
public enum AssociationRole {
  /**
   * The node that asked for the Association (the calling AE).
   */
  REQUESTOR,

  /**
   * The node that accepted the Association (the called AE).
   */
  ACCEPTOR
} // enum AssociationRole
