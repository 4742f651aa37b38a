package com.syvoto.yfiles.layout.hierarchic;

/**
 * The quality of one node order of the layers: the weighted cost of the edge crossings and their
 * number. Lower is better.
 */
class PermutationResult {

  private final double crossingCost;
  private final int crossings;

  /**
   * Creates the result that stands for "no order yet": every real order is better than it.
   */
  PermutationResult() {
    // An infinite cost compares higher than any finite cost in isBetterThan.
    this(Double.POSITIVE_INFINITY, Integer.MAX_VALUE);
  }

  PermutationResult(double crossingCost, int crossings) {
    this.crossingCost = crossingCost;
    this.crossings = crossings;
  }

  /** Returns the weighted cost of the crossings. */
  double getCrossingCost() {
    return crossingCost;
  }

  /** Returns the number of crossings. */
  int getCrossings() {
    return crossings;
  }

  /**
   * Whether another order could still be better, that is, whether this one has crossings.
   */
  boolean canImprove() {
    // The sentinel from the no-argument constructor also reports true.
    return crossings > 0;
  }

  /**
   * Whether this order is better than the other one: it has lower crossing costs, or equal costs
   * and fewer crossings.
   */
  boolean isBetterThan(PermutationResult other) {
    // Null counts as worse than any result, so the first result always replaces having none.
    if (other == null) {
      return true;
    }
    // Costs are compared exactly, and crossings only break exact ties. Cost 3.0 with 5 crossings
    // beats cost 3.5 with 1.
    if (crossingCost != other.crossingCost) {
      return crossingCost < other.crossingCost;
    }
    return crossings < other.crossings;
  }

  @Override
  public String toString() {
    return "PermutationResult[cost=" + crossingCost + ", crossings=" + crossings + "]";
  }
}
