package com.syvoto.yfiles.view.input;

/**
 * Specifies policies how to adjust the {@link GraphEditorInputMode#setContentRect Graph Editor Input Mode's content rect} after adding new graph items.
 *
 */
public enum AdjustContentRectPolicy {
  /**
   * Don't adjust the content rect.
   */
  NEVER(0x00),
  /**
   * Adjust the content rect if the element does not fit into the current content rect.
   */
  UNION(0x01),
  /**
   * Always adjust the content rect.
   */
  ALWAYS(0x02);

  private final int value;

  AdjustContentRectPolicy(final int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Matches on the stored value and not on ordinal(). For example, 0x02 gives ALWAYS, and any
   * other number throws.
   */
  public static final AdjustContentRectPolicy fromOrdinal(int value) {
    for (AdjustContentRectPolicy policy : values()) {
      if (value == policy.value) {
        return policy;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
