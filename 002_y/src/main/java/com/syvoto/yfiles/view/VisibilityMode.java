package com.syvoto.yfiles.view;

/**
 * Provides different visibility modes for some special visuals.
 */
public enum VisibilityMode {
  /**
   * The visual will always be shown.
   */
  ALWAYS(0),

  /**
   * The visual will be shown only when focused.
   */
  ONLY_WHEN_FOCUSED(1);

  private final int value;

  VisibilityMode(final int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Linear search over the constants; any value other than 0 or 1 throws IllegalArgumentException.
   */
  public static final VisibilityMode fromValue(final int value) {
    for (final VisibilityMode v : values()) {
      try {
        if (value == v.value) {
          return v;
        }
      } catch (final IllegalArgumentException e) {
        throw e;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
