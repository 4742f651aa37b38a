package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The directedness of the edges adjacent to a port or port owner, as the obfuscated graph code
 * refers to it; the bit patterns are those of {@link AdjacencyTypes}.
 */
public final class kB extends FlagsEnum<kB> {
  /**
   * The incoming edges.
   */
  public static final kB ƀ = new kB(1, "INCOMING");

  /**
   * The outgoing edges.
   */
  public static final kB Ƃ = new kB(2, "OUTGOING");

  /**
   * All adjacent edges, incoming and outgoing.
   */
  public static final kB ſ = new kB(3, "ALL");

  /**
   * fromOrdinal searches this order. ALL is 3, which is INCOMING 1 | OUTGOING 2, so bit tests
   * against 1 or 2 both match it.
   */
  private static final kB[] items = {ƀ, Ƃ, ſ};

  private kB(int value, String name) {
    super(value, name);
  }

  @Override
  protected final kB[] getItems() {
    return items;
  }

  @Override
  protected final kB fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern.
   */
  public static kB fromOrdinal(int ordinal) {
    for (kB item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // An unknown pattern, for example 0 or 4, gives a new unnamed constant and no error. It is not
    // added to items, so every call returns a fresh instance.
    return new kB(ordinal, null);
  }
}
