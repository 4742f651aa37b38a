package com.syvoto.yfiles.layout.orthogonal;

/**
 * How the tree layout tool arranges the tree structures it finds: with the default node placer, as
 * part of the surrounding orthogonal layout, compactly, or within an aspect ratio.
 *
 * @see AbstractTreeLayoutTool
 */
public enum TreeLayoutStyle {
  DEFAULT(0),

  INTEGRATED(1),

  COMPACT(2),

  ASPECT_RATIO(3);

  private final int code;

  private TreeLayoutStyle(int code){
    this.code = code;
  }

  public int value(){
    return code;
  }

  /**
   * Looks up by the stored code, not by Java's ordinal(); an unknown code throws.
   */
  public static final TreeLayoutStyle fromOrdinal(final int ordinal) {
    // A linear scan over four values. It does not depend on declaration order, even though the
    // codes match it here.
    for (TreeLayoutStyle value : values()) {
      if (ordinal == value.code) {
        return value;
      }
    }

    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
