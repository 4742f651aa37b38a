package com.syvoto.yfiles.layout.orthogonal;

/**
 * How the tree layout tool arranges chains of trees. {@link #NONE} leaves chains to the surrounding
 * layout: no path is taken as a chain candidate.
 *
 * @see AbstractTreeLayoutTool
 */
public enum ChainLayoutStyle {
  /**
   * fromOrdinal matches this code, not the Java ordinal; both are 0 here, so another constant
   * needs its own code.
   */
  NONE(0);

  private final int code;

  private ChainLayoutStyle(int code){
    this.code = code;
  }

  public int value(){
    return code;
  }

  /**
   * Looks up by the stored code, not by Java's ordinal(); an unknown code throws.
   */
  public static final ChainLayoutStyle fromOrdinal(final int ordinal) {
    for (ChainLayoutStyle value : values()) {
      if (ordinal == value.code) {
        return value;
      }
    }

    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
