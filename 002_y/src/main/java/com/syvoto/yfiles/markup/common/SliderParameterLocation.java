package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Where a slider label parameter is anchored on an edge: counted from the source or from the
 * target end, and on which side of the edge. The values are flags that are combined, e.g.
 * {@link #FROM_SOURCE} with {@link #LEFT}.
 */
public final class SliderParameterLocation extends FlagsEnum<SliderParameterLocation> {
  /**
   * Counted from the source end of the edge.
   */
  public static final SliderParameterLocation FROM_SOURCE = new SliderParameterLocation(1, "FROM_SOURCE");

  /**
   * Counted from the target end of the edge.
   */
  public static final SliderParameterLocation FROM_TARGET = new SliderParameterLocation(2, "FROM_TARGET");

  /**
   * On the left side of the edge.
   */
  public static final SliderParameterLocation LEFT = new SliderParameterLocation(4, "LEFT");

  /**
   * On the right side of the edge.
   */
  public static final SliderParameterLocation RIGHT = new SliderParameterLocation(8, "RIGHT");

  /**
   * This lists only the single flags. Combined bit patterns never match an entry, so they are
   * never named.
   */
  private static final SliderParameterLocation[] items = {FROM_SOURCE, FROM_TARGET, LEFT, RIGHT};

  private SliderParameterLocation(int value, String name) {
    super(value, name);
  }

  @Override
  protected final SliderParameterLocation[] getItems() {
    return items;
  }

  /**
   * This delegates to fromOrdinal, so combined values get the same unnamed treatment as there.
   */
  @Override
  protected final SliderParameterLocation fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern; a combination yields a new unnamed constant.
   */
  public static SliderParameterLocation fromOrdinal(int ordinal) {
    // For example, FROM_TARGET with LEFT is 2 | 4 = 6. That matches no item, so a new constant
    // with a null name is returned. Each call creates another instance, so == fails for
    // combinations.
    for (SliderParameterLocation item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    return new SliderParameterLocation(ordinal, null);
  }

  /**
   * Gets the flags that are set in both this value and <code>other</code>.
   */
  public final SliderParameterLocation Ą(SliderParameterLocation other) {
    // For example, (FROM_SOURCE with LEFT) and LEFT gives 4, which is the named LEFT.
    return and(other);
  }

  /**
   * Gets the flags that are set in this value or in <code>other</code>.
   */
  public final SliderParameterLocation ć(SliderParameterLocation other) {
    // For example, FROM_SOURCE with RIGHT gives 1 | 8 = 9, a new unnamed constant.
    return or(other);
  }
}
