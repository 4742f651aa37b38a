package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of enumerations whose constants are bit flags that can be combined.
 * <p>
 * Each constant has an ordinal, its bit pattern. Combining constants yields the constant with the
 * resulting pattern, as the subclass's {@link #fromOrdinalImpl(int)} provides it.
 * </p>
 * @param <T> The concrete enumeration type.
 */
public abstract class FlagsEnum<T extends FlagsEnum<T>>
{
  private final int ordinal;
  private final String name;

  /**
   * Creates a constant.
   * @param ordinal The bit pattern of the constant.
   * @param name The name of the constant, or null for a combination without a name of its own.
   */
  protected FlagsEnum(int ordinal, String name) {
    this.ordinal = ordinal;
    this.name = name;
  }

  /**
   * Gets the named constants of the enumeration.
   */
  protected abstract T[] getItems();

  /**
   * Gets the constant with the given bit pattern.
   */
  protected abstract T fromOrdinalImpl(int ordinal);

  /**
   * Gets the bit pattern of this constant.
   */
  public final int ordinal() {
    return ordinal;
  }

  /**
   * Gets the constant with the flags that are set both in this one and in <code>other</code>.
   */
  public final T and(T other) {
    // Example: patterns 3 and 6 give the constant for 2.
    return fromOrdinalImpl(ordinal & other.ordinal());
  }

  /**
   * Gets the constant with the flags that are set in this one or in <code>other</code>.
   */
  public final T or(T other) {
    return fromOrdinalImpl(ordinal | other.ordinal());
  }

  /**
   * Gets the constant with the flags that are set in <code>a</code> or in <code>b</code>.
   */
  public static <T extends FlagsEnum<T>> T or(T a, T b) {
    return a.or(b);
  }

  /**
   * Gets the constant with the flags of this one removed from all flags of the enumeration.
   */
  public final T inverse() {
    int all = 0;
    for (T item : getItems()) {
      all |= item.ordinal();
    }
    // Example: items 1, 2 and 4 give all = 7, so the inverse of 1 is 6.
    return fromOrdinalImpl(all & ~ordinal);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality uses class and pattern, so two instances with equal bits are equal; hashCode
    // agrees.
    return obj != null && obj.getClass() == getClass() && ((FlagsEnum<?>) obj).ordinal == ordinal;
  }

  @Override
  public int hashCode() {
    return ordinal;
  }

  /**
   * Gets the name of the constant; a combination without a name of its own is written as the names
   * of the single-flag constants it contains, separated by " | ".
   */
  @Override
  public String toString() {
    if (name != null) {
      return name;
    }
    List<String> parts = new ArrayList<>();
    int rest = ordinal;
    for (T item : getItems()) {
      int bits = item.ordinal();
      // Only single-bit constants are listed, so a named multi-bit combination does not repeat
      // flags.
      if (Integer.bitCount(bits) == 1 && (ordinal & bits) == bits) {
        parts.add(item.toString());
        rest &= ~bits;
      }
    }
    // Example: 9 with only flag 1 named "A" gives "A | 8"; 0 with none set gives "0".
    if (rest != 0 || parts.isEmpty()) {
      parts.add(Integer.toString(rest));
    }
    return String.join(" | ", parts);
  }
}
