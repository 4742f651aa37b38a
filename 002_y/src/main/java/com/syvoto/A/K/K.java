/*
 * An immutable pairing of a description with a list of values, which C_2 uses as file types: the
 * values are extensions, matched without regard to case.
 */
package com.syvoto.A.K;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * A described list of values, for example a file type: its description and its file name
 * extensions.
 */
public class K {
  private final String description;
  private final List<String> values;

  public K(@NotNull String description, @NotNull String... values) {
    this.description = description;
    // The array is cloned and wrapped as unmodifiable, so later changes to the caller's array
    // cannot change the values, and getValues() cannot be used to modify them.
    this.values = Collections.unmodifiableList(Arrays.asList(values.clone()));
  }

  /**
   * Returns the values, in the order given.
   */
  @NotNull
  public List<String> getValues() {
    return values;
  }

  /**
   * Returns whether the given file has one of the values as its extension; the value
   * <code>*</code> accepts every file.
   */
  public boolean ā(@NotNull File file) {
    final String name = file.getName().toLowerCase(Locale.ENGLISH);
    for (String value : values) {
      // Example: the value "png" matches "Photo.PNG", because ".png" is checked, but it does not
      // match a file named just "png".
      if ("*".equals(value) || name.endsWith('.' + value.toLowerCase(Locale.ENGLISH))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the description.
   */
  @Override
  public String toString() {
    return description;
  }
}
