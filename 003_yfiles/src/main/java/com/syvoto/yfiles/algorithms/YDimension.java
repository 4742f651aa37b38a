package com.syvoto.yfiles.algorithms;

/**
 * An immutable size with double precision width and height.
 */
public class YDimension {
  /**
   * The width.
   */
  public final double width;

  /**
   * The height.
   */
  public final double height;

  /**
   * Creates a size with the given width and height.
   */
  public YDimension(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Returns the width.
   */
  public final double getWidth() {
    return width;
  }

  /**
   * Returns the height.
   */
  public final double getHeight() {
    return height;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // a rectangle is only equal to a rectangle, see YRectangle#equals
    if (!(o instanceof YDimension) || (o instanceof YRectangle) != (this instanceof YRectangle)) {
      return false;
    }
    YDimension d = (YDimension) o;
    return width == d.width && height == d.height;
  }

  @Override
  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0. Since 0.0 == -0.0 makes such sizes equal, they must also
    // hash alike.
    long bits = Double.doubleToLongBits(width + 0.0);
    bits = bits * 31 + Double.doubleToLongBits(height + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "W: " + width + " H: " + height;
  }
}
