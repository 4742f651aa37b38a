package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * Flags that select the members of a type by visibility, static-ness and declaring type, for the
 * member lookups of {@link MemberScanner}.
 */
final class MemberFilterFlags extends FlagsEnum<MemberFilterFlags>
{
  /**
   * No restriction.
   */
  static final MemberFilterFlags NONE = new MemberFilterFlags(0, "NONE");

  /**
   * Only public members.
   */
  static final MemberFilterFlags PUBLIC = new MemberFilterFlags(1, "PUBLIC");

  /**
   * Only members that are not public.
   */
  static final MemberFilterFlags NON_PUBLIC = new MemberFilterFlags(2, "NON_PUBLIC");

  /**
   * Only static members.
   */
  static final MemberFilterFlags STATIC = new MemberFilterFlags(4, "STATIC");

  /**
   * Only instance members.
   */
  static final MemberFilterFlags INSTANCE = new MemberFilterFlags(8, "INSTANCE");

  /**
   * Only the members that the type itself declares, of any visibility.
   */
  static final MemberFilterFlags DECLARED_ONLY = new MemberFilterFlags(16, "DECLARED_ONLY");

  /**
   * Also the members inherited from the ancestor types.
   */
  static final MemberFilterFlags FLATTEN_HIERARCHY = new MemberFilterFlags(32, "FLATTEN_HIERARCHY");

  /**
   * Must stay below the constants: static initializers run in text order, and above them the array
   * would hold nulls. fromOrdinalImpl searches this array.
   */
  private static final MemberFilterFlags[] items = {NONE, PUBLIC, NON_PUBLIC, STATIC, INSTANCE, DECLARED_ONLY, FLATTEN_HIERARCHY};

  /**
   * Each value is a distinct power of two, so flags combine by bitwise OR.
   */
  private MemberFilterFlags(int value, String name) {
    super(value, name);
  }

  @Override
  protected MemberFilterFlags[] getItems() {
    return items;
  }

  /**
   * Gets the named constant with the given bit pattern, so that single flags compare by identity;
   * other combinations yield a new unnamed constant.
   */
  @Override
  protected MemberFilterFlags fromOrdinalImpl(int ordinal) {
    for (MemberFilterFlags item : items) {
      // Only NONE and single flags match; e.g. PUBLIC.or(STATIC) has the pattern 1|4 = 5 and falls
      // through.
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // Unnamed and new on each call, so combined flags must not be compared by identity.
    return new MemberFilterFlags(ordinal, null);
  }

  /**
   * Gets the bit pattern of the flags.
   */
  int intValue() {
    return ordinal();
  }
}
