package com.velsavia.apps.register;

import org.apache.commons.cli.Option;

/**
 * Options of time-series registration (TimeSeriesRegistration).
 */
public final class TSRegister
{
  /**
   * Option that sets the time point to which the ROIs correspond, when the time points are in
   * separate images.
   */
  public static final Option TIME_POINT_OPTION;

  /**
   * A static block is needed because setArgName can only be called after the Option is built. The
   * argument then appears as n in usage text.
   */
  static
  {
    TIME_POINT_OPTION = new Option("t", "time-point", true,
                                   "Sets the time point (counted from 0) to which the ROIs correspond.");
    TIME_POINT_OPTION.setArgName("n");
  }

  /**
   * Not instantiated.
   */
  private TSRegister()
  {
  }
} // class TSRegister
