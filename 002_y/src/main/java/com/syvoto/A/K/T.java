package com.syvoto.A.K;

import com.syvoto.A.I_2;

import java.util.MissingResourceException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Looks up the texts of file choosers (descriptions of file types and the like) in resources.
 */
public final class T {
  private T() {
  }

  /**
   * Returns the text for the given key; a key without a text is returned as it is.
   */
  @NotNull
  public static String ā(@NotNull I_2 resources, @NonNls @NotNull String key) {
    try {
      return resources.ā(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Returns the description of a file type for the given key, looked up as {@link #ā(I_2, String)}
   * does.
   */
  @NotNull
  public static String Ă(@NotNull I_2 resources, @NonNls @NotNull String key) {
    // The same lookup, kept under its own name for file type descriptions.
    return ā(resources, key);
  }
}
