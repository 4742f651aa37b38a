package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.List;

/**
 * A partition of a rectangular area into {@link PartitionCell}s that do not overlap.
 */
public interface IPartition {
  /**
   * Returns the cells that overlap the given rectangle.
   */
  List<Object> getCells(YRectangle rectangle);

  /**
   * Returns the cells that share a border piece with the given cell.
   */
  List<Object> getNeighbors(PartitionCell cell);
}
