package com.syvoto.yfiles.layout.router.polyline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a first, rough routing of an edge found: the cells its route passes, how many crossings
 * it has in each cell, and the nodes it was allowed to cross.
 */
public class PreRoutingResult {
  private final Set<PartitionCell> routeCells = new HashSet<>();
  private final Map<PartitionCell, Integer> crossingCounts = new HashMap<>();
  private final Set<Object> ignoredNodes = new HashSet<>();

  /**
   * Records that the route passes the cell with the given number of crossings in it.
   */
  public void addCell(PartitionCell cell, int crossingCount) {
    routeCells.add(cell);
    // Counts for the same cell add up, e.g. 2 and then 3 give 5.
    crossingCounts.merge(cell, crossingCount, Integer::sum);
  }

  /**
   * Records that the route may cross the node.
   */
  public void addIgnoredNode(Object node) {
    ignoredNodes.add(node);
  }

  /**
   * Tells whether the route passes the cell.
   */
  public boolean isOnRoute(PartitionCell cell) {
    return routeCells.contains(cell);
  }

  /**
   * Returns the number of crossings of the route in the cell.
   */
  public int getCrossingCount(PartitionCell cell) {
    Integer count = crossingCounts.get(cell);
    // A cell that was never added has no crossings.
    return count != null ? count : 0;
  }

  /**
   * Tells whether the route may cross all of the given nodes.
   */
  public boolean ignoresNodes(List<Object> nodes) {
    // A null list gives false; an empty list gives true.
    return nodes != null && ignoredNodes.containsAll(nodes);
  }
}
