package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class StringExtensions
{
  private StringExtensions() {
  }

  /**
   * Whether the two strings are equal; two nulls are equal.
   */
  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Whether the string is null or has no characters.
   */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Splits the string at each occurrence of <code>separator</code>. Unlike {@link String#split(String)},
   * this keeps empty parts, also at the end, and treats the separator literally.
   */
  public static String[] split(String s, char separator) {
    List<String> parts = new ArrayList<>();
    int start = 0;
    // For example, "a,,b," split at ',' gives "a", "", "b" and "". An empty string gives one empty
    // part.
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == separator) {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    // The text after the last separator is always added, which keeps trailing empty parts.
    parts.add(s.substring(start));
    return parts.toArray(new String[0]);
  }

  /**
   * Replaces the placeholders <code>{0}</code>, <code>{1}</code>, ... in <code>format</code> by the
   * string forms of the corresponding arguments. <code>{{</code> and <code>}}</code> stand for single
   * braces. A placeholder without an argument is kept as it is.
   */
  public static String format(String format, Object... args) {
    StringBuilder result = new StringBuilder(format.length() + 16);
    int i = 0;
    while (i < format.length()) {
      char c = format.charAt(i);
      // Doubled braces are tested before placeholders, so "{{0}}" prints "{0}".
      if (c == '{' && i + 1 < format.length() && format.charAt(i + 1) == '{') {
        result.append('{');
        i += 2;
      } else if (c == '}' && i + 1 < format.length() && format.charAt(i + 1) == '}') {
        result.append('}');
        i += 2;
      } else if (c == '{') {
        // The first '}' after the brace ends the placeholder. If there is none, or the text is no
        // index, the brace is written literally and scanning continues at the next character.
        int end = format.indexOf('}', i);
        Integer index = end < 0 ? null : parseIndex(format.substring(i + 1, end));
        // An index past the arguments is kept, so "{1}" with one argument stays "{1}". A null
        // argument prints as "null".
        if (index != null && index < args.length) {
          result.append(args[index]);
          i = end + 1;
        } else {
          result.append(c);
          i++;
        }
      } else {
        result.append(c);
        i++;
      }
    }
    return result.toString();
  }

  private static Integer parseIndex(String text) {
    // Alignment and format parts after ',' or ':' are not supported and make the text literal.
    if (text.isEmpty() || text.length() > 9) {
      return null;
    }
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return null;
      }
    }
    return Integer.valueOf(text);
  }
}
