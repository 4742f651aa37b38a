package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of the snap result for a snap line: it moves the snapped location by its
 * offset, along the coordinates its {@link aC snap type} names.
 */
public class pD extends SnapLineSnapResult {
  /**
   * Creates the result.
   * @param weight the weight of the result; results with a higher weight win
   * @param offset the offset that moves the location onto the snap line
   * @param tag the tag of the result, e.g. the resource key of its visualization
   * @param snapLine the snap line that is snapped to
   * @param snapPoint the point on the snap line that is snapped to
   * @param tagValue the item that snaps
   * @param snapType the coordinates the result fixes
   */
  public pD(double weight, @Nonnull PointD offset, @Nullable Object tag, @Nonnull SnapLine snapLine, @Nonnull PointD snapPoint,
            @Nullable Object tagValue, @Nonnull aC snapType) {
    // The snap type is converted by its ordinal. Each aC value must therefore have the same flag
    // value as the SnapTypes value it stands for, and all other arguments pass through unchanged.
    super(weight, offset, tag, snapLine, snapPoint, tagValue, SnapTypes.fromOrdinal(snapType.ordinal()));
  }
}
