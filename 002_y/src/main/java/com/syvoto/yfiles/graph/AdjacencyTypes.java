package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Which edges at an item are meant: incoming, outgoing or both, as flags that can be combined.
 */
public final class AdjacencyTypes extends FlagsEnum<AdjacencyTypes> {
  /**
   * No edges.
   */
  public static final AdjacencyTypes NONE = new AdjacencyTypes(0, "NONE");

  /**
   * The edges that end at the item.
   */
  public static final AdjacencyTypes INCOMING = new AdjacencyTypes(1, "INCOMING");

  /**
   * The edges that start at the item.
   */
  public static final AdjacencyTypes OUTGOING = new AdjacencyTypes(2, "OUTGOING");

  /**
   * All edges at the item.
   */
  public static final AdjacencyTypes ALL = new AdjacencyTypes(3, "ALL");

  /**
   * These are the named constants fromOrdinal searches. ALL is INCOMING and OUTGOING combined: 1 |
   * 2 = 3.
   */
  private static final AdjacencyTypes[] items = {NONE, INCOMING, OUTGOING, ALL};

  private AdjacencyTypes(int value, String name) {
    super(value, name);
  }

  @Override
  protected final AdjacencyTypes[] getItems() {
    return items;
  }

  @Override
  protected final AdjacencyTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern.
   */
  public static AdjacencyTypes fromOrdinal(int ordinal) {
    for (AdjacencyTypes item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // A pattern with no named constant, such as 4, gives a new unnamed instance on each call.
    return new AdjacencyTypes(ordinal, null);
  }

  /**
   * Gets the bit pattern of this constant.
   */
  public int value() {
    // The ordinal is the bit pattern itself, not a position in items.
    return ordinal();
  }
}
