package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;

/**
 * The path search extension of the {@link EdgeRouter} that adds the minimum first/last segment
 * length penalty to paths whose first segment, from the source to the first bend, or whose last
 * segment, from the last bend to the target, is shorter than the minimum first or last segment
 * length of the edge's {@link EdgeLayoutDescriptor}. A bend is taken to lie at the center of the
 * cell in which the path turns.
 */
class vb extends PathSearchExtension {
  private double penalty;
  private double minimumFirstSegmentLength;
  private double minimumLastSegmentLength;
  private YRectangle sourceBounds;
  private YRectangle targetBounds;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    sourceBounds = null;
    targetBounds = null;
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    EdgeLayoutDescriptor descriptor = context.getCurrentEdgeLayoutDescriptor();
    penalty = descriptor.getPenaltySettings().getMinimumFirstLastSegmentLengthPenalty();
    minimumFirstSegmentLength = descriptor.getMinimumFirstSegmentLength();
    minimumLastSegmentLength = descriptor.getMinimumLastSegmentLength();
  }

  @Override
  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);
    // The bounds are null when there are no source or target cells, which turns off that side's
    // check.
    sourceBounds = context.sourceCellCount() > 0 ? context.getCombinedSourceCell().getBounds() : null;
    targetBounds = context.targetCellCount() > 0 ? context.getCombinedTargetCell().getBounds() : null;
  }

  @Override
  protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval,
                                  EdgeCellInfo info, double maxAllowedCosts) {
    if (penalty <= 0) {
      return 0;
    }
    Direction direction = PathSearch.directionBetween(entrance.getCell(), cell);
    if (direction == null) {
      return 0;
    }
    double costs = 0;

    // the path turns in the cell of the entrance for the first time: the first segment ends there
    Direction enter = entrance.getEnterDirection();
    // enter != direction means the path turns in the entrance cell. Example: a source bottom at
    // y=30, a turn after moving DOWN in a cell with minY 40 and height 20 (center 50) gives a
    // length of 20; with a minimum of 25 this is penalized.
    if (minimumFirstSegmentLength > 0 && sourceBounds != null && enter != null && enter != direction
        && !entrance.d()
        && lengthFromBounds(sourceBounds, entrance.getCell(), enter) < minimumFirstSegmentLength) {
      costs += penalty;
    }

    // the path reaches the target: the last segment starts at the last turn
    if (minimumLastSegmentLength > 0 && targetBounds != null && getContext().isTargetCell(cell)
        && !getContext().isTargetCell(entrance.getCell())) {
      CellEntrance bend = entrance;
      // This walks back over the entrances that already moved in the final direction, to the one
      // where the path turned into it.
      while (bend != null && bend.getEnterDirection() == direction) {
        bend = bend.getPreviousEntrance();
      }
      // a path that never turned has no last segment of its own
      if (bend != null && bend.getEnterDirection() != null
          && lengthToBounds(bend.getCell(), targetBounds, direction) < minimumLastSegmentLength) {
        costs += penalty;
      }
    }

    b("punish short first/last segments", costs, false);
    return costs;
  }

  /**
   * The distance from the side of the bounds that a path leaves in the direction to the center of
   * the cell.
   */
  private static double lengthFromBounds(YRectangle bounds, PartitionCell cell, Direction direction) {
    double centerX = cell.getMinX() + cell.getWidth() / 2;
    double centerY = cell.getMinY() + cell.getHeight() / 2;
    switch (direction) {
      case UP:
        // A center inside or behind the bounds yields 0, which is below any positive minimum.
        return Math.max(0, bounds.getY() - centerY);
      case DOWN:
        return Math.max(0, centerY - (bounds.getY() + bounds.getHeight()));
      case LEFT:
        return Math.max(0, bounds.getX() - centerX);
      default:
        return Math.max(0, centerX - (bounds.getX() + bounds.getWidth()));
    }
  }

  /**
   * The distance from the center of the cell to the side of the bounds that a path moving in the
   * direction reaches.
   */
  private static double lengthToBounds(PartitionCell cell, YRectangle bounds, Direction direction) {
    // The mirror measures to the near side of the target. For example, moving DOWN compares
    // against the target's top: with a top of 70 and a center y of 50, the length is 20.
    return lengthFromBounds(bounds, cell, direction.getMirror());
  }
}
