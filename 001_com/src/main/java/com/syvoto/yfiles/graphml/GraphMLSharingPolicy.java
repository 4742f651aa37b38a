package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Whether an object that is used more than once is written once and referenced elsewhere.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public enum GraphMLSharingPolicy
{
  /**
   * The writer decides.
   */
  AUTO(0),
  /**
   * The object is written at each place it is used.
   */
  NEVER(1),
  /**
   * The object is written once and referenced elsewhere.
   */
  ALWAYS(2);

  /**
   * The numeric value is kept apart from the ordinal, so reordering the constants does not change
   * the number.
   */
  private final int value;

  private GraphMLSharingPolicy(int value)
  {
    // The values 0, 1 and 2 follow the declaration order of AUTO, NEVER and ALWAYS.
    this.value = value;
  }

  /**
   * Gets the numeric value of the constant.
   */
  public int value()
  {
    return value;
  }
}
