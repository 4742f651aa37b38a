package com.syvoto.yfiles.view.input;

/**
 * Defines the direction of this snap line.
 */
public enum SnapLineOrientation
{
  /**
   * The horizontal orientation of the snap line.
   */
  HORIZONTAL(0),
  /**
   * The vertical direction of the snap line.
   */
  VERTICAL(1);

  /**
   * This value is independent of ordinal(): HORIZONTAL is 0 and VERTICAL is 1.
   */
  private final int value;

  SnapLineOrientation(int value) {this.value = value;}

  public int value()
  {
    return value;
  }

  /**
   * This matches on value, not ordinal(), and throws for any unknown number.
   */
  public static final  SnapLineOrientation fromOrdinal(int i) {
    for (SnapLineOrientation type : values()) {
      if (i == type.value) {
        return type;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + i);
  }
}
