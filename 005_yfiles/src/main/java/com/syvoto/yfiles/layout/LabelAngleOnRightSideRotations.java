package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Describes the rotation direction for a label which is located
 * on the right hand side at an edge. The label angle of such a label
 * is described relative to the direction of the edge.
 */
public final class LabelAngleOnRightSideRotations extends FlagsEnum<LabelAngleOnRightSideRotations> {

  /**
   * The label is rotated clockwise in case it is located on the right hand side of the edge.
   */
  public static final LabelAngleOnRightSideRotations CLOCKWISE = new LabelAngleOnRightSideRotations(1, "CLOCKWISE");

  /**
   * The label is rotated counter-clockwise in case it is located on the right hand side of the edge.
   */
  public static final LabelAngleOnRightSideRotations COUNTER_CLOCKWISE = new LabelAngleOnRightSideRotations(2, "COUNTER_CLOCKWISE");
  
  /**
   * Lookup order for fromName; getItems exposes this same array.
   */
  private static final LabelAngleOnRightSideRotations[] values = {
      CLOCKWISE,
      COUNTER_CLOCKWISE
    };
  
  @Override
  protected final LabelAngleOnRightSideRotations[] getItems() {
    return values;
  }

  private LabelAngleOnRightSideRotations(int value, String name) {
    super(value, name);
  }

  @Override
  protected final LabelAngleOnRightSideRotations fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Ordinals other than 1 and 2 yield a new unnamed instance rather than null or an error, so a
   * combined value such as 3 (1 | 2) can still be represented.
   */
  public static final LabelAngleOnRightSideRotations fromOrdinal(int ordinal) {
    switch(ordinal) {
      case 1:
        return CLOCKWISE;
      case 2:
        return COUNTER_CLOCKWISE;
      default:
        return new LabelAngleOnRightSideRotations(ordinal, null);
    }
  }

  /**
   * Case-insensitive match on toString. Returns null when no name matches, including for the
   * unnamed instances.
   */
  public static final LabelAngleOnRightSideRotations fromName(String name) {
    LabelAngleOnRightSideRotations[] values = LabelAngleOnRightSideRotations.values;
    final boolean stopAfterFirst = AbstractLayoutStage.c();
    for (int i = 0, length = values.length; i < length; i++) {
      LabelAngleOnRightSideRotations item = values[i];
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
