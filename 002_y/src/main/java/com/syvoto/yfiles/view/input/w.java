package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated factory methods of {@link SnapResult}.
 */
public final class w {
  private w() {
  }

  /**
   * Creates a result that snaps to <code>location</code>, along the coordinates
   * <code>snapType</code> names; the same as
   * {@link SnapResult#createPointSnapResult(PointD, double, Object, IVisualCreator, SnapTypes)}.
   */
  @Nonnull
  public static SnapResult ā(@Nonnull PointD location, double weight, @Nullable Object tag,
                             @Nonnull IVisualCreator visualCreator, @Nonnull aC snapType) {
    // The snap type is mapped by ordinal, so aC and SnapTypes must declare their constants in the
    // same order.
    return SnapResult.createPointSnapResult(location, weight, tag, visualCreator, SnapTypes.fromOrdinal(snapType.ordinal()));
  }
}
