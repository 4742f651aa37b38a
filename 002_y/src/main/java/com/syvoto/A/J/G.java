package com.syvoto.A.J;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings for the editor of a property, by key, for example the smallest value allowed.
 */
public class G {
  private final Map<String, Object> values;

  public G() {
    this(new HashMap<String, Object>());
  }

  /**
   * Creates settings that start with a copy of the given ones.
   */
  public G(@NotNull Map<String, Object> values) {
    // The map is copied, so later changes to the caller's map do not reach these settings, and the
    // reverse.
    this.values = new HashMap<String, Object>(values);
  }

  /**
   * Stores a setting.
   */
  public void ā(@NonNls @NotNull String key, @Nullable Object value) {
    // A null value is stored, and reads back the same as an unset key.
    values.put(key, value);
  }

  /**
   * Returns a setting, or <code>null</code> if it is not set.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <V> V ā(@NonNls @NotNull String key) {
    return (V) values.get(key);
  }

  /**
   * Returns whether a flag is set: the setting is {@link Boolean#TRUE} or the text "true".
   */
  public boolean Ą(@NonNls @NotNull String key) {
    final Object value = values.get(key);
    // Text is matched ignoring case, so "TRUE" counts. Other types, such as the number 1, do not.
    return Boolean.TRUE.equals(value) || (value instanceof String && Boolean.parseBoolean((String) value));
  }
}
