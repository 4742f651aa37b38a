package com.syvoto.A;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * An unchecked exception whose message is a resource key, resolved and filled with arguments
 * through the given resources.
 */
public class c_2 extends RuntimeException {
  public c_2(@NotNull I_2 resources, @NotNull String key, Object... args) {
    super(format(resources, key, args));
  }

  public c_2(@NotNull I_2 resources, Throwable cause, @NotNull String key, Object... args) {
    super(format(resources, key, args), cause);
  }

  private static String format(I_2 resources, String key, Object[] args) {
    final String pattern = resources.ā(key);
    // Without arguments the text is returned as stored, so apostrophes and braces in it are not
    // treated as pattern syntax.
    if (args == null || args.length == 0) {
      return pattern;
    }
    try {
      // Arguments are filled in with the default locale's number and date formats.
      return MessageFormat.format(pattern, args);
    } catch (IllegalArgumentException e) {
      // a text that is no valid pattern is shown as it is
      return pattern;
    }
  }
}
