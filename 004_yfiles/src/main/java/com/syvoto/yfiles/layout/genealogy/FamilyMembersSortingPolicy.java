package com.syvoto.yfiles.layout.genealogy;

/**
 * How the partners of a family are ordered in a family tree layout.
 */
public enum FamilyMembersSortingPolicy
{
  /**
   * The order of the graph is kept.
   */
  NO_SORTING(0),
  /**
   * The female partner comes first where this causes no extra crossings.
   */
  FEMALE_FIRST(1),
  /**
   * The female partner always comes first.
   */
  FEMALE_ALWAYS_FIRST(2),
  /**
   * The male partner comes first where this causes no extra crossings.
   */
  MALE_FIRST(3),
  /**
   * The male partner always comes first.
   */
  MALE_ALWAYS_FIRST(4);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    // This value, not the ordinal, is what fromOrdinal matches.
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final FamilyMembersSortingPolicy fromOrdinal( int value )
  {
    // The search matches the value field and not the ordinal, so reordering constants is harmless
    // as long as the values stay unique. values() returns a fresh array on each call.
    for (FamilyMembersSortingPolicy item:FamilyMembersSortingPolicy.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Thrown for any value outside 0 to 4.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private FamilyMembersSortingPolicy(int value) {
    this.value = value;
  }

  private final int value;
}
