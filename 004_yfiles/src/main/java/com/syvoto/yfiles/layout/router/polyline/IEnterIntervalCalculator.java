package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * Computes the intervals through which a path may enter a cell, for the path search.
 */
public interface IEnterIntervalCalculator {
  /**
   * Adds to <code>result</code> the intervals within <code>enterInterval</code> through which a
   * path that arrives at the entrance may enter the cell.
   */
  void appendEnterIntervals(CellEntrance entrance, PartitionCell cell, OrthogonalInterval enterInterval,
                            List<Object> result, PathSearchContext context);
}
