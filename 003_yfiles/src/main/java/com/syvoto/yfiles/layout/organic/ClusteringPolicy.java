package com.syvoto.yfiles.layout.organic;

/**
 * How the organic layout groups the nodes into clusters.
 */
public enum ClusteringPolicy
{
  /**
   * The nodes are not clustered.
   */
  NONE(0),
  /**
   * The clusters maximize the modularity of the graph, found by the Louvain method.
   */
  LOUVAIN_MODULARITY(1);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final ClusteringPolicy fromOrdinal( int value )
  {
    // Lookup goes by the stored value, not the ordinal; only 0 and 1 are known.
    for (ClusteringPolicy item:ClusteringPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Any other value throws here instead of falling back to NONE.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private ClusteringPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
