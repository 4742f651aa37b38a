/*
 * Pairs each trimming mode with a fixed integer code, which value() exposes and fromOrdinal
 * reverses.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Describes how a block of text that is too long should be trimmed.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public enum TextTrimming {
  NONE(0),
  CHARACTER_ELLIPSIS(1),
  WORD_ELLIPSIS(2);

  private final int value;

  private TextTrimming(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Searches the constants by stored code: 2 yields WORD_ELLIPSIS, and a code with no constant,
   * such as 5, throws IllegalArgumentException with that value in the message.
   */
  public static final TextTrimming fromOrdinal(int value) {
    for (TextTrimming v : values()) {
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
