package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * This enumeration describes the offsets of the label angle
 * for labels that are placed on the right side of an edge.
 */
public final class LabelAngleOnRightSideOffsets extends FlagsEnum<LabelAngleOnRightSideOffsets> {

  /**
   * No offset angle for the case that the label is placed on the right side.
   */
  public static final LabelAngleOnRightSideOffsets NONE = new LabelAngleOnRightSideOffsets(1, "NONE");

  /**
   * A semi offset angle for the case that the label is placed on the right side.
   */
  public static final LabelAngleOnRightSideOffsets SEMI = new LabelAngleOnRightSideOffsets(2, "SEMI");
  
  /**
   * Lookup order for fromName; getItems exposes this same array.
   */
  private static final LabelAngleOnRightSideOffsets[] values = {
      NONE,
      SEMI
    };
  
  @Override
  protected final LabelAngleOnRightSideOffsets[] getItems() {
    return values;
  }

  private LabelAngleOnRightSideOffsets(int value, String name) {
    super(value, name);
  }

  @Override
  protected final LabelAngleOnRightSideOffsets fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Ordinals other than 1 and 2 yield a new unnamed instance rather than null or an error, so a
   * combined value such as 3 can still be represented.
   */
  public static final LabelAngleOnRightSideOffsets fromOrdinal(int ordinal) {
    switch(ordinal) {
      case 1:
        return NONE;
      case 2:
        return SEMI;
      default:
        return new LabelAngleOnRightSideOffsets(ordinal, null);
    }
  }

  /**
   * Case-insensitive match on toString. Returns null when no name matches.
   */
  public static final LabelAngleOnRightSideOffsets fromName(String name) {
    LabelAngleOnRightSideOffsets[] values = LabelAngleOnRightSideOffsets.values;
    final boolean processAll = AbstractLayoutStage.b();
    for (int i = 0, length = values.length; i < length; i++) {
      LabelAngleOnRightSideOffsets item = values[i];
      if (item.toString().compareToIgnoreCase(name) == 0) {
        return item;
      }
      if (!processAll) {
        break;
      }
    }
    return null;
  }

  public int value() {
    return ordinal();
  }
}
