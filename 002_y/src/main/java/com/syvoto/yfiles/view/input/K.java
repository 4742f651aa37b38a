package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An orthogonal snap line of fixed extent, as the obfuscated snap handlers create it: it runs
 * through <code>location</code> from <code>from</code> to <code>to</code> along its orientation.
 */
public class K extends OrthogonalSnapLine {
  /**
   * Creates the snap line.
   * @param location a point on the line
   * @param orientation the orientation of the line
   * @param snapTypes the sides of the items that snap to the line
   * @param resourceKey the key of the visualization of the line
   * @param hintPoint the point of the line the snap was found at; the line is shown along its whole extent
   * @param from the coordinate along the line where it starts
   * @param to the coordinate along the line where it ends
   * @param tag an object that identifies the line
   * @param weight the weight of the line
   */
  public K(@Nonnull V location, @Nonnull QD orientation, @Nonnull iA snapTypes, @Nonnull ResourceKey resourceKey,
           @Nonnull PointD hintPoint, double from, double to, @Nullable Object tag, double weight) {
    // The enums are mapped by name and by ordinal, so the names of QD must match those of
    // SnapLineOrientation and the order of iA must match SnapLineSnapTypes; valueOf throws
    // IllegalArgumentException for a name it lacks.
    super(SnapLineOrientation.valueOf(orientation.name()), SnapLineSnapTypes.fromOrdinal(snapTypes.ordinal()), resourceKey,
        new PointD(location.ڊ(), location.ڈ()), from, to, tag, weight);
  }
}
