package com.syvoto.yfiles.layout.genealogy;

/**
 * The kinds of nodes of a family tree.
 */
public enum FamilyType
{
  /**
   * A male person.
   */
  MALE(0),
  /**
   * A female person.
   */
  FEMALE(1),
  /**
   * A family node that links partners and their children.
   */
  FAMILY(2);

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
  public static final FamilyType fromOrdinal( int value )
  {
    // The search matches the value field and not the ordinal, so constants may be reordered as
    // long as the values stay unique.
    for (FamilyType item:FamilyType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Thrown for any value outside 0 to 2.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  private FamilyType(int value) {
    this.value = value;
  }

  private final int value;
}
