package y.H.B.C;

import y.H.B.A.e;

/**
 * Gives the description of the nesting of a graph that a write uses, if the graph has grouping
 * data.
 */
final class J {
  /**
   * No instances; only the static helper is used.
   */
  private J() {
  }

  /**
   * Returns the nesting of the graph as read from its grouping data, or null if the graph has none
   * (then the graph is written flat).
   */
  static e ā(final y.A.E graph) {
    return ProviderAdapter.create(graph);
  }
}
