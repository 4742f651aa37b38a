package com.syvoto.A.K;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
    this.values = Collections.unmodifiableList(Arrays.asList(values.clone()));
  }

  /**
   * Returns the values, in the order given.
   */
  @NotNull
  public List<String> ā() {
    return values;
  }

  /**
   * Returns the description.
   */
  @Override
  public String toString() {
    return description;
  }
}
