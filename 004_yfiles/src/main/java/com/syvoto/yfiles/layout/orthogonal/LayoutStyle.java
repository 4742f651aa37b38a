/*
 * Orthogonal layout styles, each holding a fixed integer code that value returns.
 */
package com.syvoto.yfiles.layout.orthogonal;

/**
 * Style of the orthogonal layout.
 *
 * @see OrthogonalLayout
 */
public enum LayoutStyle {
  NORMAL(0),

  UNIFORM(1),

  BOX(2),

  MIXED(3),

  NORMAL_TREE(4),

  FIXED_MIXED(5),

  FIXED_BOX(6);

  private final int code;

  private LayoutStyle(int code){
    this.code = code;
  }

  public int value(){
    return code;
  }

  /**
   * Matches on the code, which here equals the ordinal for every constant; for example, 4 gives
   * NORMAL_TREE, and codes outside 0 to 6 throw.
   */
  public static final LayoutStyle fromOrdinal(final int ordinal) {
    for (LayoutStyle value : values()) {
      if (ordinal == value.code) {
        return value;
      }
    }
    
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
