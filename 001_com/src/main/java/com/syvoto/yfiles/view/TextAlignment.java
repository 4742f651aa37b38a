/*
 * Pairs each text alignment with a fixed integer code and converts codes back to constants by
 * linear search.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Enumerator type describing how a line of text should align within its layout box.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public enum TextAlignment {
  CENTER(0),
  LEFT(1),
  RIGHT(2);

  private final int value;

  private TextAlignment(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Returns the constant whose stored code equals value, so 1 yields LEFT; a code outside 0 to 2
   * throws IllegalArgumentException naming the value.
   */
  public static final TextAlignment fromOrdinal(int value) {
    for (TextAlignment v : values()) {
      try {
        if (value == v.value) {
          return v;
        }
      } catch (IllegalArgumentException e) {
        throw rethrow(e);
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }


  private static IllegalArgumentException rethrow(IllegalArgumentException t) {
    return t;
  }
}
