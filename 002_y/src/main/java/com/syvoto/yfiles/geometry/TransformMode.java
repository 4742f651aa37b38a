/*
 * Says on which side a transform is combined into a Matrix2D, and maps each constant to a fixed
 * integer code.
 */
package com.syvoto.yfiles.geometry;

public enum TransformMode {
  PREPEND(0),
  APPEND(1);

  private final int value;

  TransformMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * A linear scan over the constants: fromValue(1) returns APPEND, and a code with no match, such
   * as 2, throws IllegalArgumentException.
   */
  public static final TransformMode fromValue(int value) {
    TransformMode[] modes = values();
    int length = modes.length;

    TransformMode transformMode;
    try {
      for (int i = 0; i < length; ++i) {
        transformMode = modes[i];
        if (value == transformMode.value) {
          return transformMode;
        }
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }

    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
