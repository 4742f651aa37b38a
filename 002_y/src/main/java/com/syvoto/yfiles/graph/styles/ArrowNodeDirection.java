package com.syvoto.yfiles.graph.styles;

/**
 * Describes the direction in which the arrow tip points.
 */
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
public enum ArrowNodeDirection {
  /**
   * Specifies that the arrows' tip points to the left.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  LEFT(0),
  /**
   * Specifies that the arrows' tip points up.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  UP(1),
  /**
   * Specifies that the arrows' tip points to the right.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  RIGHT(2),
  /**
   * Specifies that the arrows' tip points down.
   */
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  DOWN(3);
  /**
   * Explicit values 0 to 3 form the numeric form used by fromValue.
   */
  private final int value;

  /** Private constructor for ArrowNodeDirection.*/
  private ArrowNodeDirection( final int value ) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Linear search over the four constants; any value outside 0 to 3 throws
   * IllegalArgumentException.
   */
  public static final ArrowNodeDirection fromValue( final int value ) {
    for ( final ArrowNodeDirection val : ArrowNodeDirection.values() ) {
      if (value==val.value) {
        return val;
      }
    }
    throw new IllegalArgumentException("Enum has no value "+value);
  }

}
