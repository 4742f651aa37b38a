package com.syvoto.yfiles.utils;

import java.text.NumberFormat;
import java.util.Locale;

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

  /**
   * Replaces the placeholders <code>{0}</code>, <code>{1}</code>, ... in <code>format</code> by the
   * given arguments; numbers are written as <code>locale</code> writes them (without grouping).
   */
  public static String ā(Locale locale, String format, Object[] args) {
    NumberFormat numberFormat = NumberFormat.getInstance(locale);
    // Grouping is off so that 12345 is not written as "12,345" under an English locale.
    numberFormat.setGroupingUsed(false);
    // This many fraction digits are enough for the smallest double, so no value is rounded; 0.1
    // still prints as 0.1.
    numberFormat.setMaximumFractionDigits(340);
    Object[] localized = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      // Only these boxed types are localized; under a German locale 1.5 becomes "1,5". BigDecimal
      // and other Number types keep their toString form.
      boolean plainNumber = arg instanceof Double || arg instanceof Float || arg instanceof Integer
          || arg instanceof Long || arg instanceof Short || arg instanceof Byte;
      localized[i] = plainNumber ? numberFormat.format(arg) : arg;
    }
    return StringExtensions.format(format, localized);
  }
}
