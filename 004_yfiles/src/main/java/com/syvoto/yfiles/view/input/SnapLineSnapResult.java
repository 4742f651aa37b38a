package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap result that snaps onto a snap line along the axes its snap type names: x, y or both.
 */
class SnapLineSnapResult extends SnapLineResult2 {
  private final SnapTypes snapType;

  /**
   * Creates the result.
   * @param weight The weight of the result.
   * @param offset The move that reaches the line.
   * @param tag The tag of the result.
   * @param snapLine The line snapped to.
   * @param snapPoint The point on the line the location snaps to.
   * @param tagValue The item the result was created for.
   * @param snapType The axes that are snapped.
   */
  SnapLineSnapResult(double weight, @Nonnull PointD offset, @Nullable Object tag, @Nonnull SnapLine snapLine, @Nonnull PointD snapPoint,
                     @Nullable Object tagValue, @Nonnull SnapTypes snapType) {
    super(weight, offset, tag, snapLine, snapPoint, tagValue);
    this.snapType = snapType;
  }

  @Override
  public void snap(PointD locationToSnap, SnapState state) {
    // Compared with ==, so only a snap type of exactly SNAPPED_X or SNAPPED_Y snaps a single axis;
    // every other value snaps the whole point.
    if (snapType == SnapTypes.SNAPPED_X) {
      state.snapX(locationToSnap.x + getOffset().x);
    } else if (snapType == SnapTypes.SNAPPED_Y) {
      state.snapY(locationToSnap.y + getOffset().y);
    } else {
      state.snapTo(PointD.add(locationToSnap, getOffset()));
    }
  }

  @Override
  public boolean isSnapped(PointD locationToSnap, SnapState state) {
    if (snapType == SnapTypes.SNAPPED_X) {
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_X))
          && state.getLocation().x == locationToSnap.x + getOffset().x;
    } else if (snapType == SnapTypes.SNAPPED_Y) {
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_Y))
          && state.getLocation().y == locationToSnap.y + getOffset().y;
    }
    // For the whole point the location must equal the target exactly; the snap type of the state
    // is not checked here.
    return PointD.equals(state.getLocation(), PointD.add(locationToSnap, getOffset()));
  }
}
