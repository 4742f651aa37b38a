/*
 * Lists the two smoothing policies. Each carries an int code, ASYMMETRIC 0 and SYMMETRIC 1, which
 * value() returns and fromOrdinal maps back to the constant.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 Defines the smoothing algorithm to use.
 */
@GraphML(name = "SmoothingPolicy")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public enum SmoothingPolicy {
  @GraphML(name = "Asymmetric")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  ASYMMETRIC(0),

  @GraphML(name = "Symmetric")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  SYMMETRIC(1);

  private final int code;

  SmoothingPolicy(int code) {
    this.code = code;
  }

  public int value() {
    return code;
  }

  /**
   * Matches on the stored code rather than Java's ordinal(). A code that matches no constant, such
   * as 2, ends in an IllegalArgumentException.
   */
  public static final SmoothingPolicy fromOrdinal(int ordinal) {
    GraphObject[] graphObjects = PointD.getGraphObjects();
    for (SmoothingPolicy item : values()) {
      if (ordinal == item.code) {
        return item;
      }
      if (graphObjects == null) {
        break;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
