package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;

import javax.annotation.Nonnull;

/**
 A structure representing width and height of a rectangle.
 Instances of this class are immutable.
 @see com.syvoto.yfiles.geometry.MutableSize
 */
@GraphML(name = "SizeD", valueSerializer = SizeDValueSerializer.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class SizeD implements IStruct, ISize {

  /**
   A default constant representing the empty size.
   */
  @GraphML(name = "Empty")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final SizeD EMPTY = new SizeD(-1.0, -1.0);

  /**
   A default constant representing the size 0,0.
   */
  @GraphML(name = "Zero")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final SizeD ZERO = new SizeD(0.0, 0.0);

  /**
   A default constant representing the infinite size.
   */
  @GraphML(name = "Infinite")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final SizeD INFINITE = new SizeD(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  /**
   The width. The value may actually be infinite or even NaN.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double width;

  /**
   The height. The value may actually be infinite or even NaN.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double height;

  /**
   Creates a size with zero width and height.
   */
  public SizeD() {
    this(0, 0);
  }

  /**
   Initializes a size instance to the given values.
   @param width the width of the size
   @param height the height of the size
   */
  public SizeD(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /**
   Initializes a size instance to the given size.
   @param size The size to copy the parameters from.
   */
  public SizeD(@Nonnull ISize size) {
    this(size.getWidth(), size.getHeight());
  }

  /**
   Returns the area of this SizeD, i.e. width * height.
   */
  public final double getArea() {
    // EMPTY yields 1, since both factors are negative; check isEmpty before relying on the area.
    return width * height;
  }

  /**
   Returns a value that determines whether this instance describes an empty {@link com.syvoto.yfiles.geometry.ISize size}.
   <p>
   This is the case if either {@link #getWidth() Width} or {@link #getHeight() Height} is negative.
   </p>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isEmpty() {
    return width < 0 || height < 0;
  }

  /**
   Gets whether this instance represents a finite {@link com.syvoto.yfiles.geometry.ISize size}.
   @return true if this size represents a finite size.
   <p>
   This is the case if and only if it is not empty, and neither {@link #getWidth() Width} nor
   {@link #getHeight() Height} are positively infinite.
   </p>
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isFinite() {
    // NaN sizes are neither empty nor positive infinity, so they count as finite here.
    return !isEmpty() && !NumberExtensions.isPositiveInfinity(width) && !NumberExtensions.isPositiveInfinity(height);
  }

  /**
   Converts this immutable size to a mutable instance.
   */
  @Nonnull
  public final MutableSize toMutableSize() {
    return new MutableSize(width, height);
  }

  /**
   Converts the given {@link com.syvoto.yfiles.geometry.MutableSize} to an immutable {@link com.syvoto.yfiles.geometry.SizeD}.
   @param mutableSize The MutableSize instance.
   @return the SizeD instance representing the same size.
   */
  public static final SizeD convertFrom(@Nonnull MutableSize mutableSize) {
    return new SizeD(mutableSize.getWidth(), mutableSize.getHeight());
  }

  /**
   Converts the given {@link com.syvoto.yfiles.geometry.SizeD} to a {@link com.syvoto.yfiles.geometry.MutableSize}.
   @param value The struct instance.
   @return the MutableSize instance representing the same size.
   */
  public static final MutableSize convertToMutableSize(@Nonnull SizeD value) {
    return new MutableSize(value.width, value.height);
  }

  /**
   Test for equality
   @param size1 Any {@link com.syvoto.yfiles.geometry.SizeD size}.
   @param size2 Any other {@link com.syvoto.yfiles.geometry.SizeD size}.
   @return true if size1 is equal to size2; false if not.
   */
  public static final boolean equals(@Nonnull SizeD size1, @Nonnull SizeD size2) {
    // Plain == comparison: NaN never equals itself, and 0.0 equals -0.0.
    return size1.width == size2.width && size1.height == size2.height;
  }

  @Deprecated
  @Internal
  public static final SizeD times(@Nonnull SizeD size1, double factor) {
    return new SizeD(size1.width * factor, size1.height * factor);
  }

  @Deprecated
  @Internal
  public static final SizeD times(double factor, @Nonnull SizeD size1) {
    return new SizeD(size1.width * factor, size1.height * factor);
  }

  @Deprecated
  @Internal
  public static final SizeD div(@Nonnull SizeD value1, double divisor) {
    return new SizeD(value1.width / divisor, value1.height / divisor);
  }

  /**
   Test for inequality
   @param size1 Any {@link com.syvoto.yfiles.geometry.SizeD size}.
   @param size2 Any other {@link com.syvoto.yfiles.geometry.SizeD size}.
   @return true if size1 is not equal to size2; false if not.
   */
  @Deprecated
  @Internal

  public static final boolean notEquals(@Nonnull SizeD size1, @Nonnull SizeD size2) {
    return !equals(size1, size2);
  }

  @Override
  public String toString() {
    return StringExtensions.format("SizeD [Width: {0}, Height: {1}]", width, height);
  }

  private boolean hasSameSize(@Nonnull SizeD pair) {
    return pair.width == width && pair.height == height;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Exact class match only; ISize implementations with the same size are not equal.
    return obj.getClass() == SizeD.class && hasSameSize((SizeD) obj);
  }

  @Override
  public int hashCode() {
    // Multiplication binds tighter than XOR, so this is (hash(width) * 397) ^ hash(height).
    return NumberExtensions.hashCode(width) * 397 ^ NumberExtensions.hashCode(height);
  }

  @Deprecated
  @Nonnull
  @Internal
  public static final SizeD max(@Nonnull SizeD sz1, @Nonnull SizeD sz2) {
    // Math.max and Math.min propagate NaN from either operand.
    return new SizeD(Math.max(sz1.width, sz2.width), Math.max(sz1.height, sz2.height));
  }

  @Nonnull
  @Deprecated
  @Internal

  public static final SizeD min(@Nonnull SizeD sz1, @Nonnull SizeD sz2) {
    return new SizeD(Math.min(sz1.width, sz2.width), Math.min(sz1.height, sz2.height));
  }

  @Override
  public final double getWidth() {
    return width;
  }

  @Override
  public final double getHeight() {
    return height;
  }

  @Override
  public SizeD toSizeD() {
    return this;
  }

  public static SizeD fromYDimension(YDimension dim) {
    return new SizeD(dim.getWidth(), dim.getHeight());
  }

  /**
   * Same as {@link #notEquals(SizeD, SizeD)}.
   */
  public static final boolean Ą(@Nonnull SizeD size1, @Nonnull SizeD size2) {
    return notEquals(size1, size2);
  }

  /**
   * Same as {@link #min(SizeD, SizeD)}.
   */
  @Nonnull
  public static final SizeD ă(@Nonnull SizeD sz1, @Nonnull SizeD sz2) {
    return min(sz1, sz2);
  }

  /**
   * Same as {@link #max(SizeD, SizeD)}.
   */
  @Nonnull
  public static final SizeD Ă(@Nonnull SizeD sz1, @Nonnull SizeD sz2) {
    return max(sz1, sz2);
  }
}
