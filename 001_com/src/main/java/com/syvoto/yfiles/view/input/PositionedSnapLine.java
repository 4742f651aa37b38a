package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nonnull;

/**
 * Extends PointBasedSnapLine with a Position property
 * and implements {@link Comparable} by comparing the positions.
 */
class PositionedSnapLine extends PointBasedSnapLine
  implements Comparable<PositionedSnapLine>
{
  /**
   * Creates a snap line based on a fixed point.
   * @param location The Location of the SnapLine.
   * @param orientation Defines whether only snapping x-coordinates, y-coordinates or both is enabled by this snap line.
   * @param type The SnapType of this snap line.
   * @param sourceLineResourceKey The resource key of the snap line.
   * @param normal A point defining the normal of the line.
   * @param movementInfo The type of movement that requires snapping with this snap line.
   * @param amount The amount passed on to the base snap line.
   * @param position The position used to compare this snap line with others.
   */
  public PositionedSnapLine(IPoint location,
                            @Nonnull SnapLineOrientation orientation,
                            @Nonnull SnapLineSnapTypes type,
                            ResourceKey sourceLineResourceKey,
                            @Nonnull PointD normal,
                            MovementInfo movementInfo,
                            double amount,
                            double position)
  {
    super(location, orientation, type, sourceLineResourceKey, normal, movementInfo, amount);
    // The position is used only for ordering. It is independent of the location and the amount
    // passed to the base line.
    this.position = position;
  }

  public final double getPosition()
  {
    return position;
  }

  @Override
  public final int compareTo(PositionedSnapLine other)
  {
    // Ordering uses only the position, so lines at the same position compare as 0 even when every
    // other property differs. Ascending sorts put 5.0 before 12.5. Double.compare places -0.0
    // before 0.0 and NaN after every other value.
    return Double.compare(position, other.position);
  }

  private final double position;
}
