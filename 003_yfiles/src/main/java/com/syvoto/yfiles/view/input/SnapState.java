package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.StringExtensions;

import javax.annotation.Nonnull;

/**
 * The current snapping state.
 */
public final class SnapState {
  private PointD location;

  /**
   * Gets the snapped location.
   */
  @Nonnull
  public final PointD getLocation() {
    return location;
  }

  /**
   * The flags start unsnapped, and the snap methods change them.
   */
  private SnapTypes snapType = SnapTypes.NOT_SNAPPED;

  /**
   * Gets the type of the resulting snapping operation.
   */
  @Nonnull
  public final SnapTypes getSnapType() {
    return snapType;
  }

  /**
   * Sets a new type of the resulting snapping operation.
   */
  public final void setSnapType(@Nonnull SnapTypes value) {
    this.snapType = value;
  }

  /**
   * Initializes a new instance of the {@link SnapState} with the snapped coordinates.
   * @param location The new location that snapping will be based on.
   */
  public SnapState(@Nonnull PointD location) {
    // A location passed here counts as unsnapped until one of the snap methods runs.
    this(location, SnapTypes.NOT_SNAPPED);
  }

  /**
   * Initializes a new instance of the {@link SnapState} with the snapped coordinates.
   * @param location The new location that snapping will be based on.
   * @param snapType The current snap type.
   */
  public SnapState(@Nonnull PointD location, @Nonnull SnapTypes snapType) {
    super();

    this.location = location;
    this.setSnapType(snapType);
  }

  /**
   * Returns a message which describes the instance of this {@link SnapState}.
   */
  @Override
  public String toString() {
    return StringExtensions
        .format("Location: {0}, SnapType: {1}", getLocation(), getSnapType());
  }

  /**
   * Snaps the y value and adds the corresponding flag.
   */
  public final void snapY(double canvasY) {
    this.location = new PointD(this.location.x, canvasY);
    // The OR keeps an earlier X snap, so calling snapX and then snapY gives 1 | 2 = 3, which is
    // SNAPPED_XY.
    this.setSnapType(getSnapType().or(SnapTypes.SNAPPED_Y));
  }

  /**
   * Snaps the x value and adds the corresponding flag.
   */
  public final void snapX(double canvasX) {
    this.location = new PointD(canvasX, this.location.y);
    this.setSnapType(getSnapType().or(SnapTypes.SNAPPED_X));
  }

  /**
   * Snaps the x and y value and sets the corresponding flag.
   */
  public final void snapTo(@Nonnull PointD location) {
    this.location = location;
    // This replaces the flags instead of adding to them, so the state ends as SNAPPED_XY whatever
    // it was before.
    this.setSnapType(SnapTypes.SNAPPED_XY);
  }
}
