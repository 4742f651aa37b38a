package com.syvoto.A.J;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the properties: a name, the type of the values and, optionally, the values to choose
 * from. Without an overridden writer the property is read-only.
 */
public abstract class R<T> implements E<T> {
  private final String name;
  private final Class<T> type;
  private String[] options;

  protected R(@NonNls @NotNull String name, @NotNull Class<T> type) {
    this.name = name;
    this.type = type;
  }

  @NotNull
  public String Ą() {
    return name;
  }

  @Nullable
  public E.B_2<T> ă() {
    return null;
  }

  /**
   * Sets the names of the values to choose from, in the order they are offered.
   */
  public void ā(@NotNull String[] options) {
    this.options = options.clone();
  }

  /**
   * Returns the type of the values.
   */
  @NotNull
  public Class<T> getType() {
    return type;
  }

  /**
   * Returns the names of the values to choose from, or <code>null</code> if any value may be
   * entered.
   */
  @Nullable
  public String[] getOptions() {
    return options == null ? null : options.clone();
  }
}
