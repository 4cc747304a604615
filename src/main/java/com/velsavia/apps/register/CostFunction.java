package com.velsavia.apps.register;

import java.util.Arrays;
import java.util.List;

/**
 * The cost functions that a registration can minimise.
 */
public enum CostFunction
{
  /** The root-mean-square difference of the base and the transformed image. */
  RMS_DIFF("rms", "RMS difference"),
  /** The standard deviation of the ratio of the two images. */
  STDDEV_RATIO("sdr", "SD of ratio"),
  /** The mutual information of the two images (maximised). */
  MUTUAL_INFO("mi", "mutual information");

  /**
   * The short name, as given on the command line.
   */
  private final String shortName;

  /**
   * The long name.
   */
  private final String longName;

  /**
   * Creates a cost function constant.
   *
   * @param shortName the short name.
   * @param longName  the long name.
   */
  CostFunction(final String shortName, final String longName)
  {
    this.shortName = shortName;
    this.longName = longName;
  }

  /**
   * Returns the short name, as given on the command line.
   *
   * @return the short name.
   */
  public String getShortName()
  {
    return this.shortName;
  }

  /**
   * Returns the long name.
   */
  @Override
  public String toString()
  {
    // Printing shows the long name, but valueOf still expects the constant name, such as RMS_DIFF.
    return this.longName;
  }

  /**
   * Returns all the cost functions.
   *
   * @return the cost functions.
   */
  public static List<CostFunction> getCostFunctions()
  {
    // The list keeps declaration order and is fixed-size, backed by a fresh copy of values(), so
    // callers can replace entries without affecting the enum but cannot add or remove any.
    return Arrays.asList(CostFunction.values());
  }
} // enum CostFunction
