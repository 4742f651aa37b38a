package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;

/**
 * A size whose width and height can be changed.
 */
public final class MutableSize implements IMutableSize, ICloneable {
  private double width;
  private double height;

  /**
   * Creates a size with the given width and height.
   */
  public MutableSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Creates a size with the values of the given size.
   */
  public MutableSize(@Nonnull ISize size) {
    // Copies the values once; later changes to the given size are not reflected.
    this(size.getWidth(), size.getHeight());
  }

  /**
   * Creates the size 0 x 0.
   */
  public MutableSize() {
    this(0d, 0d);
  }

  @Override
  public final double getWidth() {
    return width;
  }

  @Override
  public final void setWidth(double width) {
    this.width = width;
  }

  @Override
  public final double getHeight() {
    return height;
  }

  @Override
  public final void setHeight(double height) {
    this.height = height;
  }

  /**
   * Tells whether the size is empty (negative width or height).
   */
  public final boolean isEmpty() {
    // A width or height of 0 is not empty.
    return width < 0 || height < 0;
  }

  @Override
  @Nonnull
  public final MutableSize clone() {
    return new MutableSize(width, height);
  }

  @Override
  public String toString() {
    return "Size[" + width + ", " + height + "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MutableSize that = (MutableSize) o;
    return Double.compare(width, that.width) == 0 && Double.compare(height, that.height) == 0;
  }

  @Override
  public int hashCode() {
    // Multiplication binds tighter than XOR, so width is weighted by 397 and swapped values
    // usually hash differently. The hash changes with every setter call, so a size must not change
    // while it is a key in a hash-based collection.
    return 397 * NumberExtensions.hashCode(width) ^ NumberExtensions.hashCode(height);
  }
}
