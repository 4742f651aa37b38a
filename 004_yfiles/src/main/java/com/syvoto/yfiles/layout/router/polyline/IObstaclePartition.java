package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.List;

/**
 * A partition of an area whose cells follow the borders of rectangular {@link Obstacle}s: each
 * cell lies either completely inside or completely outside each obstacle.
 */
public interface IObstaclePartition extends IPartition {
  /**
   * Partitions the area by the borders of the obstacles.
   */
  void init(List<Object> obstacles, YRectangle bounds);

  /**
   * Returns the obstacles that cover the cell.
   */
  List<Object> getObstacles(PartitionCell cell);

  /**
   * Forgets the cells and obstacles.
   */
  void clear();
}
