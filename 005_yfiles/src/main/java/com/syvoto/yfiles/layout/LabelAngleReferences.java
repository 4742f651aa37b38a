package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Describes the reference direction to which the label angle
 * for an edge label candidate is related to.
 * For example a {@code #ABSOLUTE} defines that the angle is independent from the
 * flow of the edge.
 * A {@code #RELATIVE_TO_EDGE_FLOW} aligns the angle of the candidate to the direction of the edge.
 */
public final class LabelAngleReferences extends FlagsEnum<LabelAngleReferences> {

  /**
   * Defines the candidates within an absolute coordinate system.
   */
  public static final LabelAngleReferences ABSOLUTE = new LabelAngleReferences(1, "ABSOLUTE");

  /**
   * Relates the candidates to the edge direction.
   */
  public static final LabelAngleReferences RELATIVE_TO_EDGE_FLOW = new LabelAngleReferences(2, "RELATIVE_TO_EDGE_FLOW");
  
  /**
   * Lookup order for fromName; getItems exposes this same array.
   */
  private static final LabelAngleReferences[] values = {
      ABSOLUTE,
      RELATIVE_TO_EDGE_FLOW
    };
  
  @Override
  protected final LabelAngleReferences[] getItems() {
    return values;
  }

  private LabelAngleReferences(int value, String name) {
    super(value, name);
  }

  @Override
  protected final LabelAngleReferences fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Ordinals other than 1 and 2 yield a new unnamed instance rather than null or an error, so a
   * combined value such as 3 can still be represented.
   */
  public static final LabelAngleReferences fromOrdinal(int ordinal) {
    switch(ordinal) {
      case 1:
        return ABSOLUTE;
      case 2:
        return RELATIVE_TO_EDGE_FLOW;
      default:
        return new LabelAngleReferences(ordinal, null);
    }
  }

  /**
   * Case-insensitive match on toString. Returns null when no name matches.
   */
  public static final LabelAngleReferences fromName(String name) {
    LabelAngleReferences[] values = LabelAngleReferences.values;
    final boolean stopAfterFirst = AbstractLayoutStage.c();
    for (int i = 0, length = values.length; i < length; i++) {
      LabelAngleReferences item = values[i];
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
      if (stopAfterFirst) {
        break;
      }
    }
    return null;
  }

  public int value() {
    return ordinal();
  }
}
