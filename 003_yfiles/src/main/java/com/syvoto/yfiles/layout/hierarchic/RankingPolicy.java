package com.syvoto.yfiles.layout.hierarchic;

/**
 * Specifies the method of re-ranking nodes, that is, how nodes are assigned to layers.
 */
public enum RankingPolicy
{
  /**
   * No re-ranking is performed.
   */
  NO_RERANKING(0),
  /**
   * Nodes are shifted down.
   */
  DOWN_SHIFT(1),
  /**
   * Nodes are re-ranked using a tight tree.
   */
  TIGHT_TREE(2);

  /**
   * Returns the value given in the constructor: 0, 1 or 2 in declaration order.
   */
  public int value( )
  {
    return value;
  }

  /**
   * Looks up a constant by its assigned value; throws IllegalArgumentException when no constant
   * has it.
   */
  public static final RankingPolicy fromOrdinal( int value )
  {
    /*
     * Linear search over all constants, equivalent to a map lookup by value.
     */
    for (RankingPolicy item: RankingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /**
   * The values are kept dense from zero, so they match the declaration order.
   */
  private RankingPolicy(int value) {
    this.value = value;
  }

  /*
   * The integer value of this constant.
   */
  private final int value;
}
