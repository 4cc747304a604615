package com.velsavia.dicom.net;

/**
 * The states of the DICOM Upper Layer state machine (PS3.8 table 9-10).
 */
enum AssociationState {
  /**
   * The constants are in standard order, so ordinal() + 1 is the Sta number. Keep the order.
   */
  STATE1("Sta1: idle"),
  STATE2("Sta2: transport connection open, awaiting A-ASSOCIATE-RQ PDU"),
  STATE3("Sta3: awaiting local A-ASSOCIATE response primitive"),
  STATE4("Sta4: awaiting transport connection opening to complete"),
  STATE5("Sta5: awaiting A-ASSOCIATE-AC or A-ASSOCIATE-RJ PDU"),
  STATE6("Sta6: association established and ready for data transfer"),
  STATE7("Sta7: awaiting A-RELEASE-RP PDU"),
  STATE8("Sta8: awaiting local A-RELEASE response primitive"),
  STATE9("Sta9: release collision requestor side; awaiting A-RELEASE response"),
  STATE10("Sta10: release collision acceptor side; awaiting A-RELEASE-RP PDU"),
  STATE11("Sta11: release collision requestor side; awaiting A-RELEASE-RP PDU"),
  STATE12("Sta12: release collision acceptor side; awaiting A-RELEASE response primitive"),
  STATE13("Sta13: awaiting transport connection close");

  private final String description;

  AssociationState(final String description) {
    this.description = description;
  }

  /**
   * Gets the state as the standard describes it.
   *
   * @return the description of this state.
   */
  @Override
  public String toString() {
    // Log and exception messages such as "in state ..." show this text, not the constant name.
    return this.description;
  }
} // enum AssociationState
