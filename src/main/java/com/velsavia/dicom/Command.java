package com.velsavia.dicom;

import com.velsavia.util.InvalidArgumentException;

/**
 * The DIMSE commands (PS3.7 E.1), with the value of the Command Field (0000,0100) that carries each.
 */
public enum Command {
  /**
   * Each response code is its request code with bit 15 set, e.g. C-ECHO-RQ 0x0030 and C-ECHO-RSP
   * 0x8030.
   */
  C_STORE_RQ(0x0001, "C-STORE-RQ"),
  C_STORE_RSP(0x8001, "C-STORE-RSP"),
  C_GET_RQ(0x0010, "C-GET-RQ"),
  C_GET_RSP(0x8010, "C-GET-RSP"),
  C_FIND_RQ(0x0020, "C-FIND-RQ"),
  C_FIND_RSP(0x8020, "C-FIND-RSP"),
  C_MOVE_RQ(0x0021, "C-MOVE-RQ"),
  C_MOVE_RSP(0x8021, "C-MOVE-RSP"),
  C_ECHO_RQ(0x0030, "C-ECHO-RQ"),
  C_ECHO_RSP(0x8030, "C-ECHO-RSP"),
  N_EVENT_REPORT_RQ(0x0100, "N-EVENT-REPORT-RQ"),
  N_EVENT_REPORT_RSP(0x8100, "N-EVENT-REPORT-RSP"),
  N_GET_RQ(0x0110, "N-GET-RQ"),
  N_GET_RSP(0x8110, "N-GET-RSP"),
  N_SET_RQ(0x0120, "N-SET-RQ"),
  N_SET_RSP(0x8120, "N-SET-RSP"),
  N_ACTION_RQ(0x0130, "N-ACTION-RQ"),
  N_ACTION_RSP(0x8130, "N-ACTION-RSP"),
  N_CREATE_RQ(0x0140, "N-CREATE-RQ"),
  N_CREATE_RSP(0x8140, "N-CREATE-RSP"),
  N_DELETE_RQ(0x0150, "N-DELETE-RQ"),
  N_DELETE_RSP(0x8150, "N-DELETE-RSP"),
  /**
   * C-CANCEL has a request only; no response constant follows it.
   */
  C_CANCEL_RQ(0x0fff, "C-CANCEL-RQ");

  private final int code;
  /**
   * This field hides nothing of Enum.name(), which still gives "C_ECHO_RQ"; getName gives the
   * hyphenated form.
   */
  private final String name;

  Command(final int code, final String name) {
    this.code = code;
    this.name = name;
  }

  /**
   * Gets the value of the Command Field for this command.
   *
   * @return the command code.
   */
  public int getCode() {
    return this.code;
  }

  /**
   * Gets the name of this command as the standard writes it, such as "C-ECHO-RQ".
   *
   * @return the command name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Finds the command for a Command Field value.
   *
   * @param code the value of the Command Field.
   * @return the command.
   * @throws InvalidArgumentException if no command has that code.
   */
  public static Command fromCode(final int code)
          throws InvalidArgumentException {
    // The codes are distinct, so the first match is the only one.
    for (Command command : values())
      if (command.code == code)
        return command;
    // The hex has no padding: code 1 is reported as "0x1".
    throw new InvalidArgumentException("unknown DIMSE command code 0x" + Integer.toHexString(code));
  }
} // enum Command
