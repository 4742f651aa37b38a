/*
 * Defines bit flags for the discrete places where an edge label can sit. Nine constants each hold
 * a single bit, and four more hold unions of those bits. fromOrdinal turns an int back into a
 * constant, and it makes a new unnamed instance when the int matches none of them. fromName finds
 * a constant by comparing its name without regard to case.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Flags for the discrete positions of an edge label relative to its edge.
*/
public final class DiscreteEdgeLabelPositions extends FlagsEnum<DiscreteEdgeLabelPositions> {
  /**
   * Each single position uses its own bit, from 0x1 to 0x100, so positions can be ORed into sets.
   */
  public final static DiscreteEdgeLabelPositions SOURCE_HEAD = new DiscreteEdgeLabelPositions(0x1, "SOURCE_HEAD");
  public final static DiscreteEdgeLabelPositions HEAD = new DiscreteEdgeLabelPositions(0x2, "HEAD");
  public final static DiscreteEdgeLabelPositions TARGET_HEAD = new DiscreteEdgeLabelPositions(0x4, "TARGET_HEAD");
  public final static DiscreteEdgeLabelPositions SOURCE_TAIL = new DiscreteEdgeLabelPositions(0x8, "SOURCE_TAIL");
  public final static DiscreteEdgeLabelPositions TAIL = new DiscreteEdgeLabelPositions(0x10, "TAIL");
  public final static DiscreteEdgeLabelPositions TARGET_TAIL = new DiscreteEdgeLabelPositions(0x20, "TARGET_TAIL");
  public final static DiscreteEdgeLabelPositions SOURCE_CENTER = new DiscreteEdgeLabelPositions(0x40, "SOURCE_CENTER");
  public final static DiscreteEdgeLabelPositions CENTER = new DiscreteEdgeLabelPositions(0x80, "CENTER");
  public final static DiscreteEdgeLabelPositions TARGET_CENTER = new DiscreteEdgeLabelPositions(0x100, "TARGET_CENTER");
  /**
   * Combinations are ORed from the single flags, so they must be declared after them: TWO_POS is
   * 0x2|0x10 = 0x12, SIX_POS is 0x3f, THREE_CENTER is 0x40|0x80|0x100 = 0x1c0, and CENTERED has
   * the same value 0x80 as CENTER.
   */
  public final static DiscreteEdgeLabelPositions TWO_POS = new DiscreteEdgeLabelPositions(HEAD.value()|TAIL.value(), "TWO_POS");
  public final static DiscreteEdgeLabelPositions CENTERED = new DiscreteEdgeLabelPositions(CENTER.value(), "CENTERED");
  public final static DiscreteEdgeLabelPositions SIX_POS = new DiscreteEdgeLabelPositions(SOURCE_HEAD.value()|HEAD.value()|TARGET_HEAD.value()|SOURCE_TAIL.value()|TAIL.value()|TARGET_TAIL.value(), "SIX_POS");
  public final static DiscreteEdgeLabelPositions THREE_CENTER = new DiscreteEdgeLabelPositions(SOURCE_CENTER.value()|CENTER.value()|TARGET_CENTER.value(), "THREE_CENTER");
  /**
   * Must come after every constant, or static initialization order would fill it with nulls;
   * fromName scans it in this order and returns the first match.
   */
  private final static DiscreteEdgeLabelPositions[] ALL_POSITIONS = { 
     SOURCE_HEAD, HEAD, TARGET_HEAD, SOURCE_TAIL, TAIL, TARGET_TAIL, SOURCE_CENTER, CENTER, TARGET_CENTER, TWO_POS, CENTERED, SIX_POS, THREE_CENTER
  };

  protected final DiscreteEdgeLabelPositions[] getItems() {
    return ALL_POSITIONS;
  }
  private DiscreteEdgeLabelPositions(int value, String name) {
    super(value, name);
  }


  protected final DiscreteEdgeLabelPositions fromOrdinalImpl(int value) {
    return fromOrdinal(value);
  }

  /**
   * Value 0x80 returns CENTER, never CENTERED. Any unlisted value, such as 0x3 (SOURCE_HEAD|HEAD),
   * yields a new instance with a null name on each call.
   */
  public final static DiscreteEdgeLabelPositions fromOrdinal(int value) {
    switch (value) {
      case 0x1: return SOURCE_HEAD;
      case 0x2: return HEAD;
      case 0x4: return TARGET_HEAD;
      case 0x8: return SOURCE_TAIL;
      case 0x10: return TAIL;
      case 0x12: return TWO_POS;
      case 0x20: return TARGET_TAIL;
      case 0x3f: return SIX_POS;
      case 0x40: return SOURCE_CENTER;
      case 0x80: return CENTER;
      case 0x100: return TARGET_CENTER;
      case 0x1c0: return THREE_CENTER;
    }
    final DiscreteEdgeLabelPositions result = new DiscreteEdgeLabelPositions(value, null);
    return result;
  }

  /**
   * Compares against each item's toString ignoring case and returns null when nothing matches; a
   * null name throws NullPointerException from compareToIgnoreCase.
   */
  public final static DiscreteEdgeLabelPositions fromName(String name) {
    boolean guard = AbstractLayoutStage.b();
    for(DiscreteEdgeLabelPositions item : DiscreteEdgeLabelPositions.ALL_POSITIONS) {
      if(item.toString().compareToIgnoreCase(name) == 0) return item;
      if (!guard) break;
    }
    return null;
  }

  /**
   * The combined constants above are built from this value of the single flags.
   */
  public int value() {
    return ordinal();
  }
}
