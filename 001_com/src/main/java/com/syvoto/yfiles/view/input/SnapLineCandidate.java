package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap result that snaps a location onto a {@link SnapLine}: along x, y or both, as its snap type
 * says.
 */
class SnapLineCandidate extends SnapResult {
  private final SnapLine snapLine;
  private final PointD offset;
  private final PointD snapPoint;
  private final Object tagValue;
  private final SnapTypes snapType;
  private ISnapLineVisualCreator visualCreator;

  /**
   * Creates a candidate.
   * @param weight The weight of the result.
   * @param orthogonalOffset The distance to move along the snapped axis: x for {@link SnapTypes#SNAPPED_X},
   * y otherwise.
   * @param tag The tag of the result.
   * @param snapLine The line snapped to.
   * @param snapPoint The point on the line the location snaps to.
   * @param tagValue The item the result was created for.
   * @param snapType The axes that are snapped.
   */
  SnapLineCandidate(double weight, double orthogonalOffset, @Nullable Object tag, @Nonnull SnapLine snapLine,
                    @Nonnull PointD snapPoint, @Nullable Object tagValue, @Nonnull SnapTypes snapType) {
    setWeight(weight);
    setTag(tag);
    this.snapLine = snapLine;
    // The offset lies only on the snapped axis. SNAPPED_X with offset 5 gives (5, 0); SNAPPED_Y
    // and every other type give (0, 5).
    this.offset = snapType == SnapTypes.SNAPPED_X ? new PointD(orthogonalOffset, 0) : new PointD(0, orthogonalOffset);
    this.snapPoint = snapPoint;
    this.tagValue = tagValue;
    this.snapType = snapType;
  }

  /**
   * Gets the line snapped to.
   */
  @Nonnull
  public final SnapLine getSnapLine() {
    return snapLine;
  }

  /**
   * Gets the point on the line the location snaps to.
   */
  @Nonnull
  public final PointD getSnapPoint() {
    return snapPoint;
  }

  /**
   * Gets the item the result was created for.
   */
  @Nullable
  public final Object getTagValue() {
    return tagValue;
  }

  @Override
  public void snap(@Nonnull PointD unsnappedPosition, @Nonnull SnapState state) {
    if (snapType == SnapTypes.SNAPPED_X) {
      state.snapX(unsnappedPosition.x + offset.x);
    } else if (snapType == SnapTypes.SNAPPED_Y) {
      state.snapY(unsnappedPosition.y + offset.y);
    } else {
      // Types other than SNAPPED_X and SNAPPED_Y snap the whole point. The offset's x is 0 here,
      // so only y changes.
      state.snapTo(PointD.add(unsnappedPosition, offset));
    }
  }

  @Override
  public boolean isSnapped(@Nonnull PointD unsnappedPosition, @Nonnull SnapState state) {
    if (snapType == SnapTypes.SNAPPED_X) {
      // Snapped only if the state carries the X flag and its x is exactly the sum that snap()
      // sets.
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_X))
          && state.getLocation().x == unsnappedPosition.x + offset.x;
    } else if (snapType == SnapTypes.SNAPPED_Y) {
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_Y))
          && state.getLocation().y == unsnappedPosition.y + offset.y;
    }
    // Compares the whole point with the shifted position, as the branch in snap() sets it.
    return PointD.equals(state.getLocation(), PointD.add(unsnappedPosition, offset));
  }

  @Override
  public IVisualCreator getVisualCreator(@Nonnull IRenderContext context) {
    // Created once per candidate and reused afterwards. Its context is set again on every call.
    if (visualCreator == null) {
      visualCreator = new SnapLineVisualCreator();
    }
    visualCreator.setSnapContext(this);
    return visualCreator;
  }
}
