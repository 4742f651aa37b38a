/*
 * Enumerates two node-weighting heuristics, each carrying a fixed integer code that value()
 * returns and fromOrdinal maps back to its constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Heuristics for weighting nodes.
 */
public enum WeightHeuristic {
  /**
   * Barycenter heuristic.
   */
  BARYCENTER(0),
  /**
   * Median heuristic.
   */
  MEDIAN(1);

  private final int heuristicValue;

  WeightHeuristic(int heuristicValue) {
    this.heuristicValue = heuristicValue;
  }

  public int value() {
    return this.heuristicValue;
  }

  /**
   * Matches on the stored code rather than Java's ordinal, though the two coincide here: 1 yields
   * MEDIAN, while 2 throws IllegalArgumentException.
   */
  public static final WeightHeuristic fromOrdinal(int heuristicValue) {
    for (WeightHeuristic heuristic : values()) {
      if (heuristicValue == heuristic.value()) {
        return heuristic;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + heuristicValue);
  }
}
