package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link OrthogonalSnapLine} that belongs to a point, e.g. the grid point or the corner of a
 * node that it was created for.
 */
public class PointBasedSnapLine extends OrthogonalSnapLine {
  /**
   * Holds the IPoint exactly as it was passed in. If that point changes, getLocation follows it,
   * while the coordinates the line runs through stay as they were given.
   */
  private final IPoint location;

  /**
   * Creates a snap line through <code>coordinates</code> that spans the whole axis.
   * @param location The point the line belongs to.
   */
  public PointBasedSnapLine(@Nonnull IPoint location, @Nonnull SnapLineOrientation orientation, @Nonnull SnapLineSnapTypes snapType,
                            @Nonnull ResourceKey resourceKey, @Nonnull PointD coordinates, @Nullable Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, tag, weight);
    this.location = location;
  }

  /**
   * Creates a snap line through <code>coordinates</code> that runs from <code>from</code> to
   * <code>to</code> along its orientation.
   * @param location The point the line belongs to.
   */
  public PointBasedSnapLine(@Nonnull IPoint location, @Nonnull SnapLineOrientation orientation, @Nonnull SnapLineSnapTypes snapType,
                            @Nonnull ResourceKey resourceKey, @Nonnull PointD coordinates, double from, double to,
                            @Nullable Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, from, to, tag, weight);
    this.location = location;
  }

  /**
   * Gets the point the line belongs to.
   */
  @Nonnull
  public final IPoint getLocation() {
    return location;
  }
}
