package com.syvoto.yfiles.view.input;

/**
 * Enumeration of the policies that determine whether edges are edited orthogonally.
 */
public enum OrthogonalEdgeEditingPolicy {
  /**
   * Decides automatically whether edges are edited orthogonally.
   */
  AUTO(0),
  /**
   * Edges are always edited orthogonally.
   */
  ALWAYS(1),
  /**
   * Edges are never edited orthogonally.
   */
  NEVER(2);
  
  /**
   * This value is the key fromOrdinal searches for: AUTO 0, ALWAYS 1, NEVER 2. It is not
   * necessarily the Java ordinal.
   */
  private final int value;
  OrthogonalEdgeEditingPolicy(int value) { this.value = value; }
  public int value() { return value; }
  
  /**
   * Looks a constant up by its value(); an unmatched value throws IllegalArgumentException rather
   * than returning null.
   */
  public static final OrthogonalEdgeEditingPolicy fromOrdinal(int n) {
    for (OrthogonalEdgeEditingPolicy x : OrthogonalEdgeEditingPolicy.values()) {
      if (n == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + n);
  }
}
