package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.ResourceKey;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap result that gives a reshaped item the same width or height as other items. It is shown by
 * marking the rectangles of the items of equal size.
 */
class SameSizeSnapResult extends SnapResult {
  private final PointD snapTranslation;
  /**
   * Copied into a list of its own, so later changes to the iterable passed in do not change what
   * is drawn.
   */
  private final List<IRectangle> rectangles = new ArrayList<>();
  private final double size;
  private final SnapLineOrientation orientation;
  private final ResourceKey resourceKey;

  /**
   * Creates the result.
   * @param weight The weight of the result.
   * @param snapTranslation The move that reaches the size.
   * @param tag The tag of the result.
   * @param rectangles The bounds of the items of equal size, including the reshaped item.
   * @param size The size reached.
   * @param orientation {@link SnapLineOrientation#HORIZONTAL} for the width, else the height.
   * @param resourceKey The key of the visualization.
   */
  SameSizeSnapResult(double weight, @Nonnull PointD snapTranslation, @Nullable Object tag, @Nonnull Iterable<? extends IRectangle> rectangles,
                     double size, @Nonnull SnapLineOrientation orientation, @Nonnull ResourceKey resourceKey) {
    setWeight(weight);
    setTag(tag);
    this.snapTranslation = snapTranslation;
    for (IRectangle rectangle : rectangles) {
      this.rectangles.add(rectangle);
    }
    this.size = size;
    this.orientation = orientation;
    this.resourceKey = resourceKey;
  }

  @Override
  public void snap(@Nonnull PointD unsnappedPosition, @Nonnull SnapState state) {
    // A width match moves only x and a height match only y; the other axis stays as other results
    // left it.
    if (orientation == SnapLineOrientation.HORIZONTAL) {
      state.snapX(unsnappedPosition.x + snapTranslation.x);
    } else {
      state.snapY(unsnappedPosition.y + snapTranslation.y);
    }
  }

  @Override
  public boolean isSnapped(@Nonnull PointD unsnappedPosition, @Nonnull SnapState state) {
    if (orientation == SnapLineOrientation.HORIZONTAL) {
      // Both checks are needed: x must be snapped at all, and to exactly this target, since
      // another result may have snapped x elsewhere. E.g. unsnapped x 100 with translation 7.5
      // must give 107.5, the same sum snap computes.
      return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_X))
          && state.getLocation().x == unsnappedPosition.x + snapTranslation.x;
    }
    return !SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_Y))
        && state.getLocation().y == unsnappedPosition.y + snapTranslation.y;
  }

  @Override
  public IVisualCreator getVisualCreator(@Nonnull IRenderContext context) {
    // The rectangles are marked the way a snap line result marks the rectangles it aligns.
    double offset = orientation == SnapLineOrientation.HORIZONTAL ? snapTranslation.x : snapTranslation.y;
    // A new SnapLineResult is built on every call only to reuse its drawing; it gets the
    // translation along the snapped axis as its offset.
    return new SnapLineResult(getWeight(), offset, getTag(), rectangles, size, orientation, resourceKey).getVisualCreator(context);
  }
}
