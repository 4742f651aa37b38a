package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Indicates how text should be wrapped.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public enum TextWrapping {
  /**
   * With this setting no line-wrapping will be performed.
   */
  NO_WRAP(1),
  /**
   * With this setting text will be wrapped.
   */
  WRAP(2);

  /**
   * The values start at one, so fromOrdinal(0) throws even though NO_WRAP is the first constant.
   */
  private final int value;

  private TextWrapping(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Finds the constant by its stored value; an unknown number such as zero throws
   * IllegalArgumentException.
   */
  public static final TextWrapping fromOrdinal(int value) {
    for (TextWrapping v : values()) {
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
