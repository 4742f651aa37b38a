package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;

/**
 * A container for information about the grid layout.
 */
public class GridInfo {
  private double horizontalSpacing;
  private double verticalSpacing;
  private PointD origin = new PointD();

  /**
   * Initializes a new instance of this class with a default spacing of 25.
   */
  public GridInfo() {
    // Both spacings default to 25 and the origin to (0,0), matching the DefaultValue annotations.
    this(25.0);
  }

  /**
   * Initializes a new instance of this class with the specified spacing in both directions.
   *
   * @param spacing the spacing of this grid.
   */
  public GridInfo(double spacing) {
    this(spacing, spacing, PointD.ORIGIN);
  }

  /**
   * Initializes a new instance of this class.
   *
   * @param horizontalSpacing the horizontal spacing
   * @param verticalSpacing   the vertical spacing
   * @param origin            the origin of the grid
   */
  public GridInfo(double horizontalSpacing, double verticalSpacing, @Nonnull PointD origin) {
    setHorizontalSpacing(horizontalSpacing);
    setVerticalSpacing(verticalSpacing);
    // Goes through the setters, so non-positive spacings are rejected at construction as well.
    setOrigin(origin);
  }

  /**
   * Gets the horizontal spacing of the grid.
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getHorizontalSpacing() {
    return horizontalSpacing;
  }

  /**
   * Sets the horizontal spacing of the grid.
   * @param horizontalSpacing The horizontal spacing. Must be positive.
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setHorizontalSpacing(double horizontalSpacing) {
    // Zero and negative spacings are refused; NaN passes this test, because every comparison with
    // NaN is false.
    if (horizontalSpacing <= 0d) {
      // Spacing errors are reported through the argument-null helper with parameter name "value",
      // even though the value is not null.
      throw ExceptionHelper.createArgumentNullException("value", "Value must be positive.");
    }
    this.horizontalSpacing = horizontalSpacing;
  }

  /**
   * Gets the vertical spacing of the grid.
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getVerticalSpacing() {
    return verticalSpacing;
  }

  /**
   * Sets the vertical spacing of the grid.
   * @param verticalSpacing The vertical spacing. Must be positive.
   */
  @DefaultValue(doubleValue = 25, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setVerticalSpacing(double verticalSpacing) {
    if (verticalSpacing <= 0d) {
      throw ExceptionHelper.createArgumentNullException("value", "Value must be positive.");
    }
    this.verticalSpacing = verticalSpacing;
  }

  /**
   * Gets the position of the origin of the grid.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @Nonnull
  public final PointD getOrigin() {
    return origin;
  }

  /**
   * Sets the position of the origin of the grid.
   * @param origin The origin of the grid.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  public final void setOrigin(@Nonnull PointD origin) {
    // The given PointD is stored as passed, without a null check.
    this.origin = origin;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    GridInfo gridInfo = (GridInfo) obj;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    if (Double.compare(gridInfo.horizontalSpacing, horizontalSpacing) != 0) {
      return false;
    }
    if (Double.compare(gridInfo.verticalSpacing, verticalSpacing) != 0) {
      return false;
    }
    // Origins are compared by value through PointD.equals. hashCode uses the same fields, so
    // equal GridInfo instances hash alike.
    if (!origin.equals(gridInfo.origin)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = NumberExtensions.hashCode(horizontalSpacing);
    result = 31 * result + NumberExtensions.hashCode(verticalSpacing);
    result = 31 * result + origin.hashCode();
    return result;
  }
}
