package com.syvoto.yfiles.utils;

/**
 * String helpers.
 */
@Internal
public final class KA
{
  private KA() {
  }

  /**
   * Tests two strings for equality; two nulls are equal.
   */
  public static boolean ā(String a, String b) {
    return StringExtensions.equals(a, b);
  }

  /**
   * Tests whether the string is null or empty.
   */
  public static boolean Ă(String s) {
    return StringExtensions.isNullOrEmpty(s);
  }

  /**
   * Splits the string at each occurrence of the separator.
   */
  public static String[] ā(String s, char separator) {
    return StringExtensions.split(s, separator);
  }

  /**
   * Replaces the placeholders <code>{0}</code>, <code>{1}</code>, ... in <code>format</code> by the
   * given arguments.
   */
  public static String ā(String format, Object[] args) {
    return StringExtensions.format(format, args);
  }
}
