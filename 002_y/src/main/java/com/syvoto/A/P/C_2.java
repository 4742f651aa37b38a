package com.syvoto.A.P;

import org.jetbrains.annotations.NotNull;

/**
 * Encodes text so that it can be stored in an XML attribute whatever characters it contains, and
 * decodes it again. Characters that XML does not allow, and '%', become '%' and four hex digits.
 */
public class C_2 {
  /**
   * Returns the shared instance.
   */
  @NotNull
  public static C_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(C_2.class);
  }

  /**
   * Encodes the text.
   */
  @NotNull
  public String Ă(@NotNull String text) {
    final StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      // Surrogates pass one by one, so a valid pair keeps its supplementary character. 0xFFFE and
      // 0xFFFF are escaped.
      final boolean allowed = c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF)
          || (c >= 0xE000 && c <= 0xFFFD) || Character.isSurrogate(c);
      if (c == '%' || !allowed) {
        // '%' becomes "%0025" and 0x01 becomes "%0001", so decoding always reads exactly four
        // digits.
        sb.append('%').append(String.format("%04X", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Decodes text made by {@link #Ă(String)}; <code>null</code> stays <code>null</code>.
   *
   * @throws IllegalArgumentException if an escape is incomplete
   */
  public String ā(String text) {
    if (text == null || text.indexOf('%') < 0) {
      return text;
    }
    final StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '%') {
        // An escape needs four digits after '%', so "%002" at the end of the text throws.
        if (i + 4 >= text.length()) {
          throw new IllegalArgumentException("incomplete escape in " + text);
        }
        // Integer.parseInt throws NumberFormatException, an IllegalArgumentException, for a digit
        // that is not hex.
        sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
