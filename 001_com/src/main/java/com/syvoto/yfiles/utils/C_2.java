package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link FlagsEnum}: the base of enumerations whose values are bit flags
 * that can be combined.
 * @param <T> The enumeration type.
 */
public abstract class C_2<T extends C_2<T>> extends FlagsEnum<T>
{
  /**
   * Creates a value with the given bit pattern and name.
   */
  protected C_2(int ordinal, String name) {
    // The ordinal carries the flag's bit pattern, not a position.
    super(ordinal, name);
  }

  /**
   * Combines two values of a flags enumeration: the result has the flags of both.
   */
  public static <T extends FlagsEnum<T>> T ā(T a, T b) {
    // The result carries both values' flags, e.g. flags 1 and 4 combine to 5.
    return FlagsEnum.or(a, b);
  }
}
