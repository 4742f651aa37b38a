package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;

/**
 * Describes the position and spacing of the grid lines of the background grid.
 */
public class GridInfo {
  private double horizontalSpacing;
  private double verticalSpacing;
  /**
   * The constructors overwrite this through setOrigin.
   */
  private PointD origin = new PointD();

  /**
   * Creates a default instance of this class.
   */
  public GridInfo() {
    // The default spacing of 25 matches the DefaultValue annotations on the spacing properties.
    this(25d);
  }

  /**
   * Creates the information for a grid with the specified spacing
   * @param spacing The spacing between the grid lines
   */
  public GridInfo(double spacing) { this(spacing, spacing, PointD.ORIGIN); }

  /**
   * Creates the information for a grid with the specified spacing
   * @param spacingHorizontal The horizontal spacing between the grid lines
   * @param spacingVertical The vertical spacing between the grid lines
   * @param origin The origin which is used to determine the position of the grid lines
   */
  public GridInfo(double spacingHorizontal,
      double spacingVertical,
      @Nonnull PointD origin) {
    // Both spacings go through the setters, so a zero or negative spacing fails construction.
    setHorizontalSpacing(spacingHorizontal);
    setVerticalSpacing(spacingVertical);
    setOrigin(origin);
  }

  /**
   * Gets or sets the spacing between the horizontal grid lines.
   * <p>
   * The value must be positive.
   * </p>
   *
   * @see #setHorizontalSpacing(double)
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getHorizontalSpacing() {
    return horizontalSpacing;
  }

  /**
   * Gets or sets the spacing between the horizontal grid lines.
   * <p>
   * The value must be positive.
   * </p>
   *
   * @see #getHorizontalSpacing()
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setHorizontalSpacing(double spacing) {
    // Zero is rejected as well as negatives; NaN passes this check because the comparison is
    // false.
    if (spacing <= 0) {
      throw ExceptionHelper.createArgumentNullException("value","Value must be positive.");
    }
    this.horizontalSpacing = spacing;
  }

  /**
   * Gets or sets the spacing between the vertical grid lines.
   * <p>
   * The value must be positive.
   * </p>
   *
   * @see #setVerticalSpacing(double)
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getVerticalSpacing() {
    return verticalSpacing;
  }

  /**
   * Gets or sets the spacing between the vertical grid lines.
   * <p>
   * The value must be positive.
   * </p>
   *
   * @see #getVerticalSpacing()
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setVerticalSpacing(double spacing) {
    if (spacing <= 0) {
      throw ExceptionHelper.createArgumentNullException("value","Value must be positive.");
    }
    this.verticalSpacing = spacing;
  }

  /**
   * Gets or sets the origin which is used to determine the position of the grid lines.
   * The grid will be shifted accordingly.
   * @see #setOrigin(PointD)
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @Nonnull
  public final PointD getOrigin() {
    return origin;
  }

  /**
   * Gets or sets the origin which is used to determine the position of the grid lines.
   * The grid will be shifted accordingly.
   * @see #getOrigin()
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setOrigin(@Nonnull PointD value) {
    this.origin = value;
  }

  /**
   * Gets the origin of the grid; the same as {@link #getOrigin()}.
   */
  @Nonnull
  public final PointD Ă() {
    return getOrigin();
  }

  /**
   * Gets the horizontal distance between the grid points; the same as
   * {@link #getHorizontalSpacing()}.
   */
  public final double ă() {
    return getHorizontalSpacing();
  }

  /**
   * Gets the vertical distance between the grid points; the same as
   * {@link #getVerticalSpacing()}.
   */
  public final double ā() {
    return getVerticalSpacing();
  }

  /**
   * Equality compares the spacings and the origin; hashCode is consistent with it.
   */
  @Override
  public boolean equals(Object other) {
    if(this == other)
         return true;
    if(other == null || getClass() != other.getClass())
         return false;
    GridInfo tmpGridInfo = (GridInfo) other;
    // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, unlike ==.
    if(Double.compare(tmpGridInfo.horizontalSpacing, horizontalSpacing) != 0)
         return false;
    if(Double.compare(tmpGridInfo.verticalSpacing, verticalSpacing) != 0)
         return false;
    // The origin is compared by value.
    return origin.equals(tmpGridInfo.origin);
   }

  @Override
  public int hashCode() {
    int result = Double.hashCode(horizontalSpacing);
    result = 31 * result + Double.hashCode(verticalSpacing);
    result = 31 * result + origin.hashCode();
    return result;
  }

}
